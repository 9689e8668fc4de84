package net.lanmerex.icecad;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.event.MenuListener;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.StampableSolutionInterface;
import net.lanmerex.icebox.ice2dViewer.IceToolBar;
import net.lanmerex.icebox.ice2dViewer.IceToolbarButton;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.LightingOptionsListener;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.dalmedex.IceRender;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.icebox.ui.MoreButton;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.Ice3DBottomToolBarButtonAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.Ice3DTopToolBarButtonAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.Ice3dMenuAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMenu3DAdapter;

public class Render3D extends JFrame implements Runnable, WindowListener, MenuListener, ComponentListener,
        FocusListener, ActionListener, SelectionListener, StampableSolutionInterface, PropertyChangedListener,
        WindowConfigurable, MouseMotionListener, LightingOptionsListener, MouseListener {


    private JButton saveScreenShotButton;
    private JButton saveAllBookmarksButton;
    private JButton copyAttributesButton;
    private JButton pasteAttributesButton;
   
    private JMenu toolMenu;
    
    /**
     * This is null until initTopToolBar assigns it.
     */
    public IceToolBar undoToolBar = null;

    private JLabel lblSpeed;

    private JLabel pickedInfoPointLabel;
   public static final String SCENES_OR_BOOKMARKS_STRING;


   private JButton exportButton;
   
   private JButton eraseButton;
   private JButton undoButton;
   private JButton redoButton;
   private JButton resolveButton;
   
   private IceToolbarButton levelViewButton;
   private IceToolbarButton overheadViewButton;
   private IceToolbarButton resetViewButton;
   
   private IceToolbarButton iceRenderAutoButton;
   private IceToolbarButton iceRenderAutoPresetsMenuButton;
   private IceToolbarButton iceRenderButton;
   private IceToolbarButton iceRenderSettingsButton;
   private IceToolbarButton iceRenderPresetsMenuButton;
   
   private JPopupMenu iceRenderPresetsMenu;
   private JPopupMenu iceRenderAutoPresetsMenu;
   private ArrayList<JCheckBoxMenuItem> iceRenderPresetCheckMenuItem = new ArrayList<JCheckBoxMenuItem>();
   private ArrayList<JCheckBoxMenuItem> iceRenderAutoPresetCheckMenuItem = new ArrayList<JCheckBoxMenuItem>();
   
   private IceToolbarButton spinButton;
   
   private IceToolbarButton switchSidesButton;
   private JButton horizontalSplitButton;
   private JButton verticalSplitButton;

   private IceToolbarButton properties1Button;
   private IceToolbarButton properties2Button;
   private IceToolbarButton properties3Button;
   private IceToolbarButton finishes2Button;
   private IceToolbarButton finishes3Button;

   private IceToolbarButton layersButton;
   private JToolBar ice3dTopToolBar;
   private JToolBar ice3dBottomToolBar;
   private JPanel toolBarPanel;
   private JButton skyButton;
   private JButton floorButton;
   
   private JButton clayModelModeButton;
   private JButton clayModelColorButton;
   private JButton lightingButton;

	private IceToolbarButton bookmarkButton;
	private IceToolbarButton playButton;
	private IceToolbarButton stopButton;
	private ControlView3D controlView3D;
	private JButton toggleCamControlsPictureButton;
   
   private IceToolbarButton viveButton;
   private IceToolbarButton vrButton;
   private IceToolbarButton vrButtonExternal;
   private IceToolbarButton iceRealityButton;
   
   
   private void populateToolsMenuFromPlugin() {
	    // Actions from Ice3dMenuAdapter come first, then items from IceMenu3DAdapter; an adapter
	    // returning null adds nothing.
	    for (Ice3dMenuAdapter ice3dAdapater : PluginManager.getMenus3dCustomizer().getIceMenuAdapters()) {
	        List<AbstractAction> menuItems = ice3dAdapater.buildToolsMenu();
	        if (menuItems != null) {
	            for (AbstractAction menuItem : menuItems) {
	            	toolMenu.add(menuItem);
	            }
	        }
	    }
	    
	    for (IceMenu3DAdapter ice3DMenuAdapter : PluginManager.getMenus3dCustomizer().getIceMenu3DAdapters()) {
	        List<JMenuItem> menuItems = ice3DMenuAdapter.buildToolsMenu();
	        if(menuItems != null) {
	            for (JMenuItem menuItem : menuItems) {
	            	toolMenu.add(menuItem);
	            }
	        }
	    }
	}
   
   private static boolean checkPluginsFor3DElectricalWires() {
       
       boolean isEnabled = false;
       
       for (IceCoreFeatureAdapter featureAdapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
           // The |= asks every adapter, with no short-circuit, and the result is true if any one
           // enables cables; with no adapters it stays false.
           isEnabled |= featureAdapter.enableShow3DElectricalCables();
       }
       
       return isEnabled;
   }
   
   private void populateDevelopersMenuFromAdapter(JMenu developersMenu) {
	   for (Ice3dMenuAdapter ice3dAdapater : PluginManager.getMenus3dCustomizer().getIceMenuAdapters()) {
	        List<JMenuItem> menuItems = ice3dAdapater.buildDeveloperMenu();
	        loadPluginMenuItems(developersMenu, menuItems);
	    }
   }
   
   protected void loadPluginMenuItems(JMenu developersMenu, List<JMenuItem> menuItems) {
	    boolean isAdded = false;

	    if (menuItems != null) {

	        for (JMenuItem menuItem : menuItems) {
	            isAdded = true;
	            developersMenu.add(menuItem);
	        }
	    }

	    // The separator is added only when at least one item was added, so a null or empty list
	    // leaves the menu unchanged.
	    if (isAdded) {
	    	developersMenu.addSeparator();
	    }
	}   
   
   public void addPresetsToIceRenderMenu(){
	   
	   
	   int startPresetNumber = -1;
	   
	   // The menu and its check-item list are both cleared first, so repeated calls rebuild the
	   // list instead of appending duplicates.
	   iceRenderPresetsMenu.removeAll();
	   
	   iceRenderPresetCheckMenuItem.clear();
	   String[] presets = IceRender.getPresetNames();
	   for (int i = 0; i < presets.length; i ++){
		   JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(presets[i]);

		   // Only the first preset is shown in italics.
		   if (i == 0){
			   menuItem.setFont(iceRenderPresetsMenu.getFont().deriveFont(Font.ITALIC));
		   }
		   iceRenderPresetCheckMenuItem.add(menuItem);
		   	// startPresetNumber is -1, so preset i goes to index i: the first preset at 0 and the
		   	// third at 2, in the order getPresetNames returns.
		   	iceRenderPresetsMenu.insert(menuItem, startPresetNumber + 1 + i);
			menuItem.addActionListener(presetAction);
	   }
	   
   }
   
   private void updateAutoPresetsMenu(){
	   
	   iceRenderPresetCheckMenuItem.clear();
	   JCheckBoxMenuItem smallAuto = new JCheckBoxMenuItem("Small (640x480)");
	   // Small is the only auto preset that starts checked.
	   smallAuto.setSelected(true);
	   smallAuto.addActionListener(autoPresetAction);
	   iceRenderAutoPresetCheckMenuItem.add(smallAuto);
	   iceRenderAutoPresetsMenu.add(smallAuto);
	   
	   JCheckBoxMenuItem mediumAuto = new JCheckBoxMenuItem("Medium (1280x720)");
	   mediumAuto.addActionListener(autoPresetAction);
	   iceRenderAutoPresetCheckMenuItem.add(mediumAuto);
	   iceRenderAutoPresetsMenu.add(mediumAuto);
	   
	   JCheckBoxMenuItem largeAuto = new JCheckBoxMenuItem("Large (1920x1080)");
	   largeAuto.addActionListener(autoPresetAction);
	   iceRenderAutoPresetCheckMenuItem.add(largeAuto);
	   iceRenderAutoPresetsMenu.add(largeAuto);
	   
	   JCheckBoxMenuItem customAuto = new JCheckBoxMenuItem("Custom");
	   customAuto.addActionListener(autoPresetAction);
	   // Custom is italicized to set it apart from the fixed sizes.
	   customAuto.setFont(iceRenderAutoPresetsMenu.getFont().deriveFont(Font.ITALIC));
	   iceRenderAutoPresetCheckMenuItem.add(customAuto);
	   iceRenderAutoPresetsMenu.add(customAuto);

   }
   
	private void initTopToolBar() {
		
		// This switches tooltips app-wide to heavyweight popups, which can draw over heavyweight
		// components; lightweight ones would be painted beneath them.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

		ice3dTopToolBar = new JToolBar();

		// File Toolbar
		JComponent[] widgets = { saveScreenShotButton, saveAllBookmarksButton };
		IceToolBar fileToolBar = new IceToolBar("File Toolbar", widgets, this);
		ice3dTopToolBar.add(fileToolBar);

		// The edit toolbar is present only for prototype testers.
		if (IceBoxConfiguration.isPrototypeTester()) {

			// Edit Toolbar //
			JComponent[] widgets1 = { copyAttributesButton, pasteAttributesButton };
			IceToolBar editToolBar = new IceToolBar("Edit Toolbar", widgets1, this);
			ice3dTopToolBar.add(editToolBar);
		}
		
		JComponent[] widgets2 = { undoButton, redoButton, eraseButton , resolveButton};
		undoToolBar = new IceToolBar("Undo Toolbar", widgets2, this);
		ice3dTopToolBar.add(undoToolBar);

		JComponent[] widgets3 = { properties1Button, properties2Button, properties3Button, finishes2Button, finishes3Button };
		IceToolBar toolBar3 = new IceToolBar("Properties ToolBar", widgets3, this);
		ice3dTopToolBar.add(toolBar3);

		JComponent toolBar5Widgets[];
		// When IceVision is enabled, only the bookmark button is shown, without play and stop.
		if (!IceBoxConfiguration.isIceVisionEnabled()) {
			toolBar5Widgets = new JComponent[] {bookmarkButton,playButton,stopButton};
		} else {
			toolBar5Widgets = new JComponent[] {bookmarkButton};
		}
		IceToolBar toolBar5 = new IceToolBar(SCENES_OR_BOOKMARKS_STRING + " ToolBar", toolBar5Widgets, this);
		ice3dTopToolBar.add(toolBar5);
			
			JComponent[] modelManWidgets = { clayModelModeButton , clayModelColorButton };
			IceToolBar modelManToolBar = new IceToolBar("Clay Model ToolBar", modelManWidgets, this);
			ice3dTopToolBar.add(modelManToolBar);
			
				if (lightingButton != null){
					JComponent[] widgets10 = { lightingButton };
					IceToolBar toolBar11 = new IceToolBar("3D Styles ToolBar", widgets10, this);
					ice3dTopToolBar.add(toolBar11);					
				}
		
		// The camera-controls toggle needs both the renderer enabled and the button created.
		if(IceBoxConfiguration.isRendererEnabled()  && toggleCamControlsPictureButton!=null) {
		    
		    JComponent[] widgets6 = { toggleCamControlsPictureButton };
	         IceToolBar toggleCamControlsPictureToolBar = new IceToolBar("Camera Controls", widgets6, this);
	         ice3dTopToolBar.add(toggleCamControlsPictureToolBar);
        }
		
		// Flatten the grouped toolbars into one list of components
		Vector<Component> componentList = new Vector<Component>();
		IceToolBar.createComponentList(ice3dTopToolBar, componentList);
		// The components must be collected before removeAll, because removeAll detaches the
		// grouped toolbars they are gathered from.
		ice3dTopToolBar.removeAll();

		for (Component component : componentList) {
			ice3dTopToolBar.add(component);
		}

		// The glue pushes everything added after it (plugin buttons, VR buttons and render
		// buttons) to the right end of the bar.
		ice3dTopToolBar.add(Box.createHorizontalGlue());

		for (Ice3DTopToolBarButtonAdapter ice3dTopToolBarAdapter : PluginManager.getIce3DToolBarButtonCustomizer()
				.getIce3DTopToolBarButtonAdapters()) {
			ice3dTopToolBarAdapter.populate3DTopToolBar(ice3dTopToolBar, this);
		}

		// The VR group appears only when registration bit 65 is on; the Vive and external VR
		// buttons also require demosAndShows.
		if (IceBoxConfiguration.isRegistrationBitOn(65)) {
			if(IceApp.demosAndShows) {
				ice3dTopToolBar.add(viveButton);
			}
			ice3dTopToolBar.add(vrButton);
			if(IceApp.demosAndShows) {
				ice3dTopToolBar.add(vrButtonExternal);
			}
			
			// The IceReality button needs both bit 65 and its own license bit.
			if (IceBoxConfiguration.isRegistrationBitOn(SceneGraphTransmitter.ICE_REALITY_LICENSE_BIT)) {
				ice3dTopToolBar.add(iceRealityButton);
			}
		}

		// Render buttons come last, so they stay at the far right after plugin and VR buttons.
		if (IceBoxConfiguration.isRendererEnabled()) {
			ice3dTopToolBar.add(iceRenderAutoButton);
			ice3dTopToolBar.add(iceRenderAutoPresetsMenuButton);
			ice3dTopToolBar.add(iceRenderSettingsButton);
			ice3dTopToolBar.add(iceRenderButton);
			ice3dTopToolBar.add(iceRenderPresetsMenuButton);
		}

		ice3dTopToolBar.setFloatable(false);
		
		toolBarPanel.add(MoreButton.wrapToolBar(ice3dTopToolBar), BorderLayout.NORTH);
	}

	private void initBottomToolBar() {
		ice3dBottomToolBar = new JToolBar();
		
		// lanmerexVisible is always false while TURN_ON_ONE_ICE is set.
		boolean lanmerexVisible = IceBoxApp.isLANMEREXVisible() && !IceApp.TURN_ON_ONE_ICE;
		
		JComponent[] widgets0 = { exportButton };
		IceToolBar fileToolBar = new IceToolBar("File Toolbar", widgets0, this);
		
		ice3dBottomToolBar.add(fileToolBar);
		
		JComponent[] widgets1 = { resetViewButton, levelViewButton, overheadViewButton, spinButton };
		IceToolBar toolBar1 = new IceToolBar("View ToolBar", widgets1, this);
		ice3dBottomToolBar.add(toolBar1);

			JComponent[] widgets2 = { switchSidesButton };
			// The split buttons are added only when lanmerexVisible is false; otherwise the toolbar
			// holds only switchSidesButton.
			if(!lanmerexVisible){
				widgets2 = new JComponent[] { switchSidesButton, horizontalSplitButton, verticalSplitButton };
			}
			IceToolBar toolBar2 = new IceToolBar("Add Toolbar", widgets2, this);
			ice3dBottomToolBar.add(toolBar2);			
		
		// floorButton must already exist here; it is disabled when SHOW_FLOOR is off.
		if(!IceApp.SHOW_FLOOR){
			floorButton.setEnabled(false);
		}
		
			JComponent[] widgets4 = { layersButton, skyButton };
			IceToolBar toolBar4 = new IceToolBar("Background ToolBar", widgets4, this);
			ice3dBottomToolBar.add(toolBar4);

		Vector<Component> componentList = new Vector<Component>();
		IceToolBar.createComponentList(ice3dBottomToolBar, componentList);
		ice3dBottomToolBar.removeAll();

		for (Component component : componentList) {
			ice3dBottomToolBar.add(component);
		}

		// Plugin bottom toolbars are added after the flattening step, so each stays a grouped
		// IceToolBar; being added before the glue, they sit on the left with the built-in buttons.
		loadBottomToolBarButtonsFromPlugins();
		
		ice3dBottomToolBar.add(Box.createHorizontalGlue());

		// These labels follow the glue, so they sit at the right end of the bottom bar.
		ice3dBottomToolBar.add(pickedInfoPointLabel);
		ice3dBottomToolBar.add(lblSpeed);
		ice3dBottomToolBar.setFloatable(false);
		
		toolBarPanel.add(MoreButton.wrapToolBar(ice3dBottomToolBar), BorderLayout.SOUTH);
	}

	/**
	 * The bottom-toolbar customizer's adapters are read first, then the bottom adapters of the
	 * general toolbar customizer.
	 */
	private void loadBottomToolBarButtonsFromPlugins() {
		for (Ice3DBottomToolBarButtonAdapter bottomToolBarAdapter : PluginManager.getIce3DBottomToolBarButtonCustomizer().getIce3DBottomToolBarButtonAdapter()) {
			populateBottomToolBarButtonsFromAdapter(bottomToolBarAdapter);
		}
		
		for (Ice3DBottomToolBarButtonAdapter bottomToolBarAdapter : PluginManager.getIce3DToolBarButtonCustomizer().getIce3DBottomToolBarButtonAdapters()) {
			populateBottomToolBarButtonsFromAdapter(bottomToolBarAdapter);
		}		
	}

	private void populateBottomToolBarButtonsFromAdapter(Ice3DBottomToolBarButtonAdapter adapter) {
		JComponent[] toolbarWidgets = adapter.buildIce3DBottomToolBars(controlView3D);
		// A null result means the adapter adds no toolbar.
		if (toolbarWidgets != null) {
			IceToolBar toolBar = new IceToolBar(adapter.toolBarName(), toolbarWidgets, this);
			ice3dBottomToolBar.add(toolBar);
		}
	}
}
