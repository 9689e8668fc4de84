package net.lanmerex.menus;

import com.dalmedex.icebox.icecore.plandetails.PlanDetailConstructor;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.LogConsole;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DColorPallet;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.LayerControl;
import net.lanmerex.icebox.iceoutput.core.newplot.IceNewPlotCommand;
import net.lanmerex.icebox.icequote.CostReport;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.IceCheckBox;
import net.lanmerex.icecomponents.IceSeparator;
import net.lanmerex.icecomponents.PropertyIceCheckBox;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icecomponents.box.IceBoxCheckBox;
import net.lanmerex.icecomponents.box.PropertyIceBoxCheckBox;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.SQLConsole;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.pricing.PricingFrame;
import net.lanmerex.icelib.ui.userpreferences.IceBooleanProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.menus.actions.DropEntityInSolutionViaTypeIDAction;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.LogUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import org.apache.log4j.Logger;

/**
 * Holds menu actions as public instance fields. Each one is an anonymous subclass that supplies
 * its label, initial check state and handler.
 */
public class Menus {
  
  public static Logger logger = Logger.getLogger(Menus.class);
  
  public IceAction resolveSolution = new IceAction("Refresh drawing", null){
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      getCommandModule(appView).executeResolveSolution(appView);
    }
  };
  
  public IceAction exportDXF = new IceAction("2D DXF file...", null) {
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      getCommandModule(appView).executeExportExportDXFCommand(appView.getSolution());      
    }  
  };
  
  /**
   * Shares the "Plot..." label with newPlot below. Only this one has the Ctrl+Shift+P shortcut and
   * goes through the command module.
   */
  public IceAction plot = new IceAction("Plot...", KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK)) {
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      LayerControl layerControl = null;
      // Only the main panel has a layer control. Other views pass null.
      if (appView instanceof IceBoxMainPanel) {
        layerControl = ((IceBoxMainPanel) appView).getLayerControl();
      }
      getCommandModule(appView).executePlotCommand(appView.getSolution(), layerControl);
    }
  };
  
  public IceAction newPlot = new IceAction("Plot...", null) {
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      LayerControl layerControl = null;
      if (appView instanceof IceBoxMainPanel) {
        layerControl = ((IceBoxMainPanel) appView).getLayerControl();
      }
      // Builds the plot command directly instead of going through the command module. The main
      // panel's layer control is passed the same way as in plot above.
      IceNewPlotCommand plotCommand = new IceNewPlotCommand(appView.getSolution(), layerControl);
      plotCommand.scheduleExecuteAndWait(null);
    }
  };
  
  public IceBoxAction reset2DViewAction = new IceBoxAction("Reset view", null) {
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      iceBoxView.reset2DView();
    }
  };
  
  public IceBoxCheckBox memoryDebugDebugAction = new IceBoxCheckBox("Memory usage") {
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      iceBoxView.setMemoryDebug();
    }
    // The box always starts unchecked, even when populateView below has just turned memory debug
    // on because IceApp.MEMORY_DEBUG is set.
    public boolean getInitialCheckBoxState(AppView appView){
      return false;
    }
    public void populateView(JMenu viewMenu, IceBoxMainPanel iceBoxView) {
      super.populateView(viewMenu, iceBoxView);
      if (IceApp.MEMORY_DEBUG) {
        iceBoxView.setMemoryDebug();
      }
    }
  };
  
  public IceBoxAction switchContrast = new IceBoxAction("Switch contrast", null){
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      Ice2DColorPallet.switchContrast();
      iceBoxView.getRender2D().setBackground(Ice2DColorPallet.COLORA);
      iceBoxView.getRender2D().repaint();
    }
  };
  
  public PropertyIceBoxCheckBox gridAction = new PropertyIceBoxCheckBox("Grid", "Display_Grid"){
    // Only the stored property is toggled here. The static mirror and the check mark change in
    // propertyChanged when the property event arrives. The other property-backed boxes below
    // follow the same pattern.
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      UserConfigurationProperties.getInstance().toggleBooleanValue("Display_Grid");
    }
    
    public boolean getInitialCheckBoxState(AppView appView){
      // Reading the initial state also loads the static mirror in IceBoxMainPanel, so that flag
      // matches the stored value from the moment the menu is populated.
      IceBoxMainPanel.gridState = UserConfigurationProperties.getInstance().getBooleanValue("Display_Grid");
      return IceBoxMainPanel.gridState;
    }
    
    public void propertyChanged(PropertyChangedEvent event) {
      IceBoxMainPanel.gridState = ((IceBooleanProperty) event.getSource()).getValue();
      setChecked(IceBoxMainPanel.gridState);
    }
  };
  
  public PropertyIceBoxCheckBox orthoAction = new PropertyIceBoxCheckBox("Ortho", "Ortho"){
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      UserConfigurationProperties.getInstance().toggleBooleanValue("Ortho");
    }
    public boolean getInitialCheckBoxState(AppView appView){
      IceBoxMainPanel.orthoState = UserConfigurationProperties.getInstance().getBooleanValue("Ortho");
      return IceBoxMainPanel.orthoState;
    }
    
    public void propertyChanged(PropertyChangedEvent event) {
      IceBoxMainPanel.orthoState = ((IceBooleanProperty) event.getSource()).getValue();
      setChecked(IceBoxMainPanel.orthoState);
    }
  };
  
  public PropertyIceBoxCheckBox warningUndefinedAction = new PropertyIceBoxCheckBox("Warning", "Warnings"){
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      UserConfigurationProperties.getInstance().toggleBooleanValue("Warnings");
      // Turning warnings on or off resolves the CAD view's solution again, but only when an
      // IceCadIceApp instance exists. With no instance, only the property changes.
      if (IceCadIceApp.getInstance() != null){
        getInstance().resolveSolution.actionPerformed(IceCadIceApp.getInstance().getIceCadAppView());
      }
    }
    public boolean getInitialCheckBoxState(AppView appView){
      IceBoxMainPanel.warningUndefinedState = UserConfigurationProperties.getInstance().getBooleanValue("Warnings");
      return IceBoxMainPanel.warningUndefinedState;
    }
    
    public void propertyChanged(PropertyChangedEvent event) {
      IceBoxMainPanel.warningUndefinedState = ((IceBooleanProperty) event.getSource()).getValue();
      setChecked(IceBoxMainPanel.warningUndefinedState);
    }
  };
  
  public PropertyIceBoxCheckBox warningSoftAction = new PropertyIceBoxCheckBox("Soft Warning", "Soft_Warnings") {
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      UserConfigurationProperties.getInstance().toggleBooleanValue("Soft_Warnings");
    }
    
    public boolean getInitialCheckBoxState(AppView appView) {
      // When multiple warning states are off, soft warnings are always on. The box starts checked,
      // property events force the static state to true, and the check mark is left as it is.
      if (IceBoxMainPanel.useMultipleWarningState()) {
        IceBoxMainPanel.warningSoftState = UserConfigurationProperties.getInstance().getBooleanValue("Soft_Warnings");
        return IceBoxMainPanel.warningSoftState;
      }
      return true;
    }
    
    public void propertyChanged(PropertyChangedEvent event) {
      if (IceBoxMainPanel.useMultipleWarningState()) {
        IceBoxMainPanel.warningSoftState = ((IceBooleanProperty) event.getSource()).getValue();
        setChecked(IceBoxMainPanel.warningSoftState);
      }
      else {
        IceBoxMainPanel.warningSoftState = true;
      }
    }
  };
  
  public PropertyIceBoxCheckBox questionAction = new PropertyIceBoxCheckBox("Question", "Question"){
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      UserConfigurationProperties.getInstance().toggleBooleanValue("Question");
    }
    public boolean getInitialCheckBoxState(AppView appView){
      IceBoxMainPanel.questionState = UserConfigurationProperties.getInstance().getBooleanValue("Question");
      return IceBoxMainPanel.questionState;
    }
    
    public void propertyChanged(PropertyChangedEvent event) {
      IceBoxMainPanel.questionState = ((IceBooleanProperty) event.getSource()).getValue();
      setChecked(IceBoxMainPanel.questionState);
    }
  };
  
  public PropertyIceBoxCheckBox partsAction = new PropertyIceBoxCheckBox("Parts", "Parts"){
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      UserConfigurationProperties.getInstance().toggleBooleanValue("Parts");
    }
    public boolean getInitialCheckBoxState(AppView appView){
      IceBoxMainPanel.partsState = UserConfigurationProperties.getInstance().getBooleanValue("Parts");
      return IceBoxMainPanel.partsState;
    }
    
    public void propertyChanged(PropertyChangedEvent event) {
      IceBoxMainPanel.partsState = ((IceBooleanProperty) event.getSource()).getValue();
      setChecked(IceBoxMainPanel.partsState);
    }
  };
  
  public PropertyIceCheckBox showKeyAlikeAction = new PropertyIceCheckBox("Key Alike", "Key Alike", "Key Alike"){
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      // Unlike the other boxes, this toggles the static flag directly rather than a stored
      // property. Model events are then fired on the command thread so views pick up the change.
      IceBoxMainPanel.keyAlikeState = !IceBoxMainPanel.keyAlikeState;
      fireModelEventsOnCommandThread(appView.getSolution());
    }
    public boolean getInitialCheckBoxState(AppView appView){
      return IceBoxMainPanel.keyAlikeState;
    }
    public void populateView(JMenu viewMenu, IceBoxMainPanel iceBoxView) {
      // The check mark is set from the static flag before the base class populates the view, so a
      // rebuilt menu shows the current state even though no property event fired.
      setChecked(IceBoxMainPanel.keyAlikeState);
      super.populateView(viewMenu, iceBoxView);
    }    
    public void propertyChanged(PropertyChangedEvent event) {
      IceBoxMainPanel.keyAlikeState = ((IceBooleanProperty) event.getSource()).getValue();
      setChecked(IceBoxMainPanel.keyAlikeState);
    }
  };
  
  public PropertyIceCheckBox snapAction = new PropertyIceCheckBox("Snap", "Ice Snap", "Snap"){
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      UserConfigurationProperties.getInstance().toggleBooleanValue("Snap");
    }
    
    public void propertyChanged(PropertyChangedEvent event) {
      IceBoxMainPanel.snapState = ((IceBooleanProperty) event.getSource()).getValue();
      setChecked(IceBoxMainPanel.snapState);
    }
    
    public boolean getInitialCheckBoxState(AppView appView){
      IceBoxMainPanel.snapState = UserConfigurationProperties.getInstance().getBooleanValue("Snap");
      return  IceBoxMainPanel.snapState;
    }
  };
  
  public PropertyIceBoxCheckBox confirmAction = new PropertyIceBoxCheckBox("Confirm change", "Confirm"){
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      UserConfigurationProperties.getInstance().toggleBooleanValue("Confirm");
    }
    
    public void propertyChanged(PropertyChangedEvent event){
      // This box mirrors its state into IceBoxApp.confirmMode rather than into IceBoxMainPanel.
      IceBoxApp.confirmMode = ((IceBooleanProperty) event.getSource()).getValue();
      setChecked(IceBoxApp.confirmMode);
    }
    
    public boolean getInitialCheckBoxState(AppView appView){
      IceBoxApp.confirmMode = UserConfigurationProperties.getInstance().getBooleanValue("Confirm");
      return IceBoxApp.confirmMode;
    }
  };
  
  public IceAction showLogFileAction = new IceAction("Log Files...", null) {
    public boolean isVisible() {
      // Offered only in release builds. When no log path is found, a message replaces the log
      // console.
      return super.isVisible() && IceApp.IS_RELEASE_VERSION;
    }
    
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      
      String logPath = LogUtilities.getLogPath();
      if (logPath != null) {
        LogConsole.showLog(logPath);
      }
      else {
        IceOptionPane.showMessageDialog(appView.getMainWindow(), "No log file found");
      }
    }
  };
  
  public IceSeparator logFileSeparator = new IceSeparator() {
    @Override
    public boolean isVisible() {
      // Uses the same condition as the log files item, so the separator and the item are shown or
      // hidden together.
      return super.isVisible() && IceApp.IS_RELEASE_VERSION;
    }
  };
  
  public IceAction addElevation = new IceAction("Elevation", "Elevation", "ICEELEV", null){
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      getCommandModule(appView).executeAddElevationCommand(appView);
      
    }
  };
  public IceAction addPlanDetail = new IceAction("Create Detail", "Create Detail", "ICEDETAIL", null){
    public boolean isVisible() {
      // Hidden whenever the configuration view checked here is active.
      return super.isVisible() && !IceBoxConfiguration.isAllsteelView();
    }
    
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      // The main panel creates the detail itself with a new PlanDetailConstructor. Other views go
      // through the command module.
      if (appView instanceof IceBoxMainPanel) {
        IceBoxMainPanel iceBoxView = (IceBoxMainPanel) appView;      
        iceBoxView.getPlanDetail(new PlanDetailConstructor());
      }
      else {
        getCommandModule(appView).executeAddPlanDetailCommand(appView);
        
      }
    }
  };


  public IceCheckBox ignoreZeroPricingAction = new IceCheckBox("Display prices not \"call \"") {

    @Override
    public boolean isVisible() {
      // Shown only when the zero-pricing feature is available and dealer price view is on.
      // Toggling dealer price view rebuilds the views, which re-evaluates this.
      return super.isVisible() && populateEnableExpiredAndZeroPricingCoreFeature() && IceBoxConfiguration.isDealerPriceView();
    }
    
    public boolean getInitialCheckBoxState(AppView appView){
      return IceBoxConfiguration.isIgnoreZeroPricing();
    }
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " +getActionInfo());
      IceBoxConfiguration.setIgnoreZeroPricing(!IceBoxConfiguration.isIgnoreZeroPricing());
      // The setting is read back after toggling, so the CAD side gets the new value.
      reflectInCAD(IceBoxConfiguration.isIgnoreZeroPricing());
    } 
  };
  
  public IceCheckBox showExpiredandZeroPriceAction = new IceCheckBox("Show expired as zero price") {

    @Override
    public boolean isVisible() {
      return super.isVisible() && populateEnableExpiredAndZeroPricingCoreFeature()  && IceBoxConfiguration.isDealerPriceView();
    }
    
    public boolean getInitialCheckBoxState(AppView appView){
      return IceBoxConfiguration.showExpiredAndZeroItemPrice();
    }
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " +getActionInfo());
      IceBoxConfiguration.setExpiredAndZeroItemPrice(!IceBoxConfiguration.showExpiredAndZeroItemPrice());
      reflectInCAD(IceBoxConfiguration.showExpiredAndZeroItemPrice());
    } 
  };
  
  /**
   * Dealer Price View check box
   */
  public IceCheckBox dealerPriceViewCheckBoxAction = new IceCheckBox("Enable Dealer Price View" ){

    @Override
    public boolean isVisible() {
      return super.isVisible() && IceBoxConfiguration.isRegistrationBitOn(10);
    }

    public boolean getInitialCheckBoxState(AppView appView){
      return IceBoxConfiguration.isDealerPriceView();
    }
    
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " +getActionInfo());
      IceBoxConfiguration.setDealerPriceView(!IceBoxConfiguration.isDealerPriceView());
      // Menus are rebuilt before reflectInCAD because both zero-pricing check boxes test
      // isDealerPriceView() in isVisible(). Without the rebuild they would keep their old
      // visibility.
      getInstance().rebuildAllViews();
      reflectInCAD(IceBoxConfiguration.isDealerPriceView());
    }
    
  };

  /**
   * Prints the cost breakdown of the selected items
   */
  public IceAction showCostBreakdown = new IceAction("Show Cost Breakdown (Selected Items)", null) {
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      // Works only in cost view. Otherwise the request is logged at trace level and nothing is
      // shown.
      if(IceBoxConfiguration.isCostView()) {
        CostReport.printCosts(appView.getSolution().getSelectedEntities());
      }
      else {
        logger.trace("Permission denied on CostBreakdown");
      }
    }
  };
  
  public IceAction showPricingUIByClass = new IceAction("Show Pricing UI", null) {
    public void actionPerformed(final AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      if(IceBoxConfiguration.isCostView()) {
        GuiUtilities.runInEventDispatchThread(new Runnable() {
          public void run() {
            // The dialog and the pricing frame are built on the event dispatch thread. A null
            // result means the dialog was cancelled and nothing opens.
            String className = IceOptionPane.showInputDialog(appView.getMainWindow(), 
                "Please enter full name of the class " +
                "\n\nFor example: 'net.lanmerex.icelib.lanmerex.wall.frame.DoorHardware'", "Pricing By Class", JOptionPane.INFORMATION_MESSAGE);
            if (className != null) {
              try {
                // Loads the class named by the user. An unknown name is only logged and the user
                // gets no message.
                Class class1 = Class.forName(className);
                
                PricingFrame pricingView = new PricingFrame();
                pricingView.setSolution(appView.getSolution());
                pricingView.setCostsFromClass(class1);
                pricingView.setSize(new Dimension(800, 600));
                GuiUtilities.setLocationToCenter(pricingView);
                pricingView.setVisible(true);
                
              } 
              catch (ClassNotFoundException e) {
                logger.error("Class not found for name " + className);
              }
            }
          }
        });
      }
      else {
        logger.trace("Permission denied on CostBreakdown");
      }
    }
  };
  
  /**
   * Opens the SQL console
   */
  public IceAction dataSQLCommandAction = new IceAction("SQL Command Interface", null){
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      new SQLConsole(); 
    } 
  };
  
  /**
   * Cost view check box
   */
  public IceCheckBox costViewCheckBoxAction = new IceCheckBox("Enable Cost View" ){

    @Override
    public boolean isVisible() {
      return super.isVisible() && IceBoxConfiguration.isRegistrationBitOn(10);
    }

    public boolean getInitialCheckBoxState(AppView appView){
      return IceBoxConfiguration.isCostView();
    }
    
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " +getActionInfo());
      IceBoxConfiguration.setCostView(!IceBoxConfiguration.isCostView());
      // Rebuilt so items that depend on cost view match the new setting. Cost view uses the same
      // registration bit 10 as dealer price view.
      getInstance().rebuildAllViews();
      reflectInCAD(IceBoxConfiguration.isCostView());
    }
    
  };
  
  /**
   * Pricing view check box  
   */
  public IceCheckBox pricingViewCheckBoxAction = new IceCheckBox("Enable Pricing" ){

    @Override
    public boolean isVisible() {
      // Shown if either currency bit is on, matching the two bits the toggle reads when it enables
      // pricing.
      return super.isVisible() && 
          (IceBoxConfiguration.isRegistrationBitOn(36) || IceBoxConfiguration.isRegistrationBitOn(35));
    }
    
    @Override
    public void actionPerformed(final AppView appView) {
      ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
        @Override
        public void executeTask() {
          // The toggle runs as a Command on the ICE event queue, so the pricing flags, the stored
          // property, the view rebuild and the model events all change together on that queue
          // rather than on the thread that fired the menu item.
          new Command(appView.getCommandIteractor(), true) {
            
            @Override
            protected boolean doAction() throws CommandException {
              logger.info("Executing action: " +getActionInfo());
              //toggle pricing logic
              boolean enablePricing = !IceBoxProperties.getBooleanPropertyValue("Enable_Pricing", true);
              
              // Enabling turns on each currency only if its registration bit is on. Disabling
              // clears both. For example, with bit 36 on, bit 35 off and the property false,
              // enablePricing is true, so CAN pricing goes on and USD stays off.
              IceBoxConfiguration.setCANPricing(enablePricing ? IceBoxConfiguration.isRegistrationBitOn(36) : false);
              IceBoxConfiguration.setUSDPricing(enablePricing ? IceBoxConfiguration.isRegistrationBitOn(35) : false);
            
              // The property is written after the currency flags, so the next toggle negates this
              // value. A missing property counts as true, so the first toggle disables pricing.
              IceBoxProperties.setBooleanProperty("Enable_Pricing", enablePricing);

              // Views are rebuilt before the model events fire, so listeners see the rebuilt views
              // with the new pricing state.
              getInstance().rebuildAllViews();

              //now fire the model events
              appView.getSolution().fireModelEvents();
              
              reflectInCAD(enablePricing);
              return true;
            }
            
          }.scheduleExecuteAndWait(CommandModule.getIceConsole());
        }
      });
    }
    
    public boolean getInitialCheckBoxState(AppView appView){
      return IceBoxProperties.getBooleanPropertyValue("Enable_Pricing", true);
    }
    
  };
  
  public IceAction dropEntityInSolutionViaTypeID = new DropEntityInSolutionViaTypeIDAction("Drop Entity in Solution via Type ID",null);

  
}
