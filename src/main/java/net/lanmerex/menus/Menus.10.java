package net.lanmerex.menus;

import com.dalmedex.dimensions.debug.DimensionDebugPanel;
import com.dalmedex.icebox.engine3d.multiplayer.LobbyWindow;
import com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.environment.debug.EnvironmentDebugPanel;
import com.dalmedex.icebox.icecore.kingmaker.utils.wizard.CreateNewAccessoryItemAction;
import com.dalmedex.icebox.icecore.notifications.AuthoredNotificationUtilities;
import com.dalmedex.icebox.icecore.notifications.ui.AuthoredNotificationViewDialog;
import com.dalmedex.icebox.icecore.ui.ZoomToEntitySettingsDialog;
import com.inzoom.comjni.ComJniException;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import jcw.AutoCAD.IAcadBlockReference;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.IceCheckBox;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icecomponents.box.IceBoxCheckBox;
import net.lanmerex.icecomponents.cad.IceCadAction;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.dataimport.InstaBlocker;
import net.lanmerex.icelib.main.CADUtilities;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.PasteReplaceCommand;
import net.lanmerex.icelib.main.commandmodules.SwapCatalogPartAction;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.SetMeasurementUnitDialog;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.catalogs.cableSystem.ElectricalSchedule;
import net.dalmedex.catalogs.cableSystem.circuiting.CircuitEditor;
import net.dalmedex.icebox.actions.AddPinAction;
import net.dalmedex.icebox.actions.PreviouslyExistingAction;
import net.dalmedex.icebox.actions.RemovePinAction;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;
import net.dalmedex.icecore.basemodule.baseclasses.floor.commands.EditFloorComponentsMode;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerPointersDebug;
import net.dalmedex.icecore.basemodule.util.Model3DCompareDebug;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;
import org.apache.log4j.Logger;

public class Menus {

    public static Logger logger = Logger.getLogger(Menus.class);
    
    public IceBoxAction editFloorComponents = new IceBoxAction("Modify Floor Components", null) {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            logger.info("Executing edit floor components action: " + getActionInfo());
            new EditFloorComponentsMode(mainPanel).init();
        }
    };
    
    public IceBoxAction editFloorPoints = new IceBoxAction("Modify Floor Shape", null) {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            // A null floor means no selection was found to edit, and the action then does nothing.
            BasicFloor floor = IEExpertUtilities.getSelectedFloorFromConnectorForEditing(mainPanel.getSolution());
            if (floor != null) {
                getCommandModule(mainPanel).executeModifyFloorPathCommand(mainPanel, floor);
            }
        }
    };
    
    /**
     * The selected floor only gates the action. The command receives the "Floor Origin" layer, not
     * the floor.
     */
    public IceBoxAction showFloorOrigin = new IceBoxAction("Show Floor Origin", null) {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            BasicFloor floor = IEExpertUtilities.getSelectedFloorFromConnectorForEditing(mainPanel.getSolution());
            if (floor != null) {
                // getLayerByName is looked up by exact name, and its result is passed on without a
                // null check.
                Ice2DLayerNode layer = mainPanel.getLayerControl().getLayerByName("Floor Origin");
                getCommandModule(mainPanel).executeShowFloorOriginCommand(mainPanel, layer);
            }
        }
    };
   
    /**<code>IceAction</code> for re-solving the selected 
     * <code>IceEntity</code>s.
     */
    public IceAction resolveSelected = new IceAction("Refresh selected items", null) {
        // The AppView entry point only logs. The re-solve runs only through boxActionPerformed.
        @Override
        public void actionPerformed(final AppView mainView) {
            logger.info("Executing action: " + getActionInfo());
        }
        /**
         * Schedules a command that re-solves the selected items and repaints the panel.
         */
        @Override
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            
            // The command's second constructor argument is true. Re-solving and firing model
            // events happen inside the command, not directly on the menu call.
            new Command(mainPanel.getSolution(), true) {
                @Override
                protected boolean doAction() throws CommandException {
                    mainPanel.getSolution().reSolveSelectedEntities();
                    solution.fireModelEvents();
                    
                    // The repaint is posted to the Swing event queue rather than called from
                    // inside the command body.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            mainPanel.repaint();
                        }});
                    
                    return true;
                }}.scheduleExecute(CommandModule.getIceConsole());
        }
    };
    
    /**
     * Lets the user change the grid spacing.
     */
    public IceBoxAction setGridSpacing = new IceBoxAction("Grid spacing...", null) {
        // As with the other settings actions, the AppView entry point only logs. The dialog is
        // opened through the box panel.
        public void actionPerformed(AppView mainView) {
            logger.info("Executing action: " + getActionInfo());
        }
        
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            mainPanel.setGridSize();
        }
    };
    
    /**
     * Lets the user change the ortho snap angle.
     */
    public IceBoxAction setOrthoAngle = new IceBoxAction("Ortho snap angle...", null) {
        public void actionPerformed(AppView mainView) {
            logger.info("Executing action: " + getActionInfo());
        }
        
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            mainPanel.setDesiredRotation();
        }
    };

    /**
     * Lets the user change the snap radius.
     */
    public IceBoxAction setSnapRadius = new IceBoxAction("Snap radius...", null) {
        public void actionPerformed(AppView mainView) {
            logger.info("Executing action: " + getActionInfo());
        }
        
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            mainPanel.changeThreshold();
        }  
    };

    /** Stores recent files. */
    public static ArrayList<String> recentFilesListVector = new ArrayList<String>();

    /** Placeholder <code>IceBoxAction</code> shown when there are no recent files. */
    public static IceBoxAction noRecentFilesAction = new IceBoxAction("No Recent Items", null) {
        // Selecting the placeholder does nothing.
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            // intentionally left blank
        }
    };

    /**
     * Calls <code>moveEntities(0, 0)</code> on the main 2D view.
     */
    public static IceBoxAction moveAction = new IceBoxAction("Move", null) {
        public void actionPerformed(AppView mainView) { }
        
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            // Zero offsets pass no displacement to the view's move tool.
            mainPanel.panel2d.getMainView2D().moveEntities(0.0F, 0.0F);
        }
    };

    /**
     * Starts the rotate tool on the main 2D view.
     */
    public static IceBoxAction rotateAction = new IceBoxAction("Rotate", null) {
        public void actionPerformed(AppView mainView) { }
        
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            mainPanel.panel2d.getMainView2D().rotate();
        }
    };

    /**
     * Starts the offset tool on the main 2D view.
     */
    public static IceBoxAction offsetAction = new IceBoxAction("Offset ILine", null) {
        public void actionPerformed(AppView mainView) { }
        
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            mainPanel.panel2d.getMainView2D().offSet();
        }
    };
    public static IceBoxAction dimensionAction = new IceBoxAction("Dimension", null) {
        public void actionPerformed(AppView mainView) { }
        
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            mainPanel.panel2d.getMainView2D().initializeDimensionTool();
        }
    };

    /** 
     * Opens the measurement unit dialog.
     */
    public static IceBoxAction measurementUnitAction = new IceBoxAction("Measurement units...", null) {
        public void actionPerformed(AppView mainView) { }
        
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            new SetMeasurementUnitDialog(mainPanel.parentFrame, true);
        }
    };
    
    public IceAction swapCatalogPartAction = new IceAction("Use equivalent part...", null) {

        public void actionPerformed(AppView mainView) {
            // The action's box text serves as both the delegate's name and the event's command
            // string, and the event source is this IceAction.
            SwapCatalogPartAction action = new SwapCatalogPartAction(swapCatalogPartAction.getBoxText(), mainView.getSolution(), mainView.getMainFrame());
            action.actionPerformed(new ActionEvent(this, 0, swapCatalogPartAction.getBoxText()));
        }
    };

    public IceCadAction setupModel3DDebugOnCadBlock = new IceCadAction("Setup Model 3D debug on cad block") {

        @Override
        public void cadActionPerformed(ICadIceDocumentListener cadListener) {
            logger.info("Executing action: " + this.getActionInfo());
            // The try wraps the whole loop, so a ComJniException on one block stops the blocks
            // after it. Debug entities already set up stay in place.
            try {
            for (IAcadBlockReference bref : cadListener.getDocController().getSelectedBlocks()) {
                Collection blockVertices;
                
                Point3f blockBasePoint = ConversionUtilities.getIcePoint(bref.getInsertionPoint());
                float blockRotation = (float) bref.getRotation();
                // The block's vertices come from its definition, looked up by name. They are
                // combined with this reference's own insertion point and rotation.
                blockVertices = CADUtilities.getBlockVertices(CADUtilities.getBlocksInDoc(cadListener), bref.getName(), cadListener);
                
                Model3DCompareDebug.setupDebugEntity(cadListener.getSolution(), blockBasePoint, blockRotation, blockVertices);
            }
            } catch (ComJniException e) {
                e.printStackTrace();
            }
        }

        // Adds nothing to the CAD popup menu.
        public void populateView(IceCadPopupMenuContainer popupMenuContainer) {  }
        
        @Override
        public void cadDotNetActionPerformed(IceCadIceApp cadApp) {
            // This action only supports the COM-based CAD listener path.
            throw new IllegalStateException("Should not be called from .Net ICEcad");
        }
    };
    
    public IceAction setupModel3DDebugOnIceEntity = new IceAction("Setup Model 3D debug on ice entity", null) {

        @Override
        public void actionPerformed(AppView mainView) {
        
            Solution sx = mainView.getSolution();
            
            // One debug entity is set up per selected TransformableEntity. With nothing selected,
            // nothing happens.
            for ( TransformableEntity e : sx.getSelectedEntitiesByClass(TransformableEntity.class, true) ) {

                Point3f basePoint3f = e.getBasePoint3f();
                float rotation = e.getRotation();
                Collection vertices = Utility3D.getVerticesFromModel(e);
                
                Model3DCompareDebug.setupDebugEntity(mainView.getSolution(), basePoint3f, rotation, vertices);
            }
        }

    };
    
    /**
     * The action inverts the static flag without reading the checkbox. The two stay in step only
     * while every change to the flag also updates the box.
     */
    public IceCheckBox toggleAllowTranslationAdjustmentsOnInstablock = new IceCheckBox("Toggle Allow Translation Adjustments on Instablock") {
        public void actionPerformed(AppView mainView) {
            InstaBlocker.allowTranslationAdjustmentsOnInstablock = !InstaBlocker.allowTranslationAdjustmentsOnInstablock;
        }
        // The initial state is read from the static flag, so it reflects changes made by any other
        // code that writes the flag.
        public boolean getInitialCheckBoxState(AppView mainView) {
            return InstaBlocker.allowTranslationAdjustmentsOnInstablock;
        }
    };
    
    public IceCheckBox toggleForceTranslationAdjustmentsOnInstablock = new IceCheckBox("Toggle Force Translation Adjustments on Instablock") {
        public void actionPerformed(AppView mainView) {
            InstaBlocker.forceTranslationAdjustmentsOnInstablock = !InstaBlocker.forceTranslationAdjustmentsOnInstablock;
        }
        public boolean getInitialCheckBoxState(AppView mainView) {
            return InstaBlocker.forceTranslationAdjustmentsOnInstablock;
        }
    };
    
    public IceAction printTriggerPointerCounts = new IceAction("Print Trigger Pointer Counts", null) {
        @Override
        public void actionPerformed(AppView mainView) {
            new TriggerPointersDebug(mainView.getSolution()).printPointerCounts();
        }
    };

    public IceAction showZoomToEntitySettingsDialog = new IceAction("Zoom To Entity Settings", null) {
        @Override
        public void actionPerformed(AppView mainView) {
            ZoomToEntitySettingsDialog.showDialog();
        }
    };
    
    public IceAction playerConnectionsWindowAction = new IceAction("ICEreality Connections", null) {
        public void actionPerformed(AppView mainView) {
            LobbyWindow.open(IceBoxApp.getCurrentSolution());
        }
    };
    
    /**
     * <code>IceBoxAction</code> which opens the circuit editor through
     * <code>CircuitEditor.show</code>; visible only when the SAT is visible.
     */
    public IceBoxAction showCircuitEditor = new IceBoxAction("Circuit Editor", null) {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            CircuitEditor.show(mainPanel);
        }
        // Hidden whenever the SAT is not visible, even if the base action would show.
        public boolean isVisible() {
            return super.isVisible() && IceBoxApp.isSATVisible();
        }
    };
    
    public IceAction exportElectricalSchduleToCSV = new IceAction("Export Electrical Schedule To CSV", null) {
        @Override
        public void actionPerformed(final AppView mainView) {
            logger.info("Executing action: " + getActionInfo());
            ElectricalSchedule es = ElectricalSchedule.getElectricalScheduleForCommand(mainView.getSolution());
            // With no schedule for the current solution, nothing is saved and no message appears.
            if (es != null) {
                es.saveToCSV(mainView.getMainFrame());
            }
        }
        @Override
        public boolean isVisible() {
            return super.isVisible() && IceBoxApp.displaySAT() && IceBoxConfiguration.isCostView();
        }    
    };
    
    
    /**
     * Paste replace waits for the scheduled command to finish, and the completion dialog appears
     * only when it reports success.
     */
    public IceBoxAction pasteReplaceAction = new IceBoxAction("Paste replace", null) {

        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());

            PasteReplaceCommand paste = new PasteReplaceCommand(mainPanel, mainPanel, true);
            // A false result from the command shows nothing, so a failed or cancelled paste stays
            // silent here.
            if (paste.scheduleExecuteAndWait(CommandModule.getIceConsole())) {
                paste.showCompletedDialog();
            }
        }
    };
    
    public IceAction addPin = new AddPinAction("Add Pin(s)", null);
    
    public IceAction removePin = new RemovePinAction("Remove Pin(s)", null);
    
    public IceAction setPreviouslyExistingTrue = new PreviouslyExistingAction("Mark as Pre Existing", null);
    
    public IceBoxAction dimensionNode3DDebug = new IceBoxAction("Dimension Node 3D Debug Panel", null) {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            new DimensionDebugPanel(mainPanel.getSolution()).open(mainPanel);
        }
    };
    
    public static boolean enableZoomThumbnail = false;
    /**
     * enableZoomThumbnail is static and starts false, so the setting is shared by every Menus
     * instance and lasts only for the session.
     */
    public IceBoxCheckBox toggleZoomThumbnailFeatureAction = new IceBoxCheckBox("Enable Zoom Thumbnail (Press M in 2D)") {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            enableZoomThumbnail = !enableZoomThumbnail;
        }
    
        public boolean getInitialCheckBoxState(AppView mainView) {            
            return enableZoomThumbnail;
        }
    };

    /**
     * Same invert-and-read pattern as the other solve toggles, using a static flag on
     * IceBoxMainPanel shared by all panels.
     */
    public IceBoxCheckBox toggleEnableSolveInternalCoincidencesAction = new IceBoxCheckBox("Enable solveInternalCoincidences solve") {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            IceBoxMainPanel.allowSolveInternalCoincidences = !IceBoxMainPanel.allowSolveInternalCoincidences;
        }
    
        public boolean getInitialCheckBoxState(AppView mainView) {            
            return IceBoxMainPanel.allowSolveInternalCoincidences;
        }
    };

    public IceBoxCheckBox toggleEnablePrimarySnapSolveAction = new IceBoxCheckBox("Enable primarySnap solve") {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            IceBoxMainPanel.allowSolvePrimarySnap = !IceBoxMainPanel.allowSolvePrimarySnap;
        }
    
        public boolean getInitialCheckBoxState(AppView mainView) {     
            return IceBoxMainPanel.allowSolvePrimarySnap;
        }
    };
    
    public IceBoxCheckBox toggleEnableSecondarySnapSolveAction = new IceBoxCheckBox("Enable secondarySnap solve") {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            IceBoxMainPanel.allowSolveSecondarySnap = !IceBoxMainPanel.allowSolveSecondarySnap;
        }
    
        public boolean getInitialCheckBoxState(AppView mainView) {   
            return IceBoxMainPanel.allowSolveSecondarySnap;
        }
    };
    
    public IceBoxCheckBox toggleEnableSimpleSnapSolveAction = new IceBoxCheckBox("Enable simpleSnap solve") {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            IceBoxMainPanel.allowSolveSimpleSnap = !IceBoxMainPanel.allowSolveSimpleSnap;
        }
    
        public boolean getInitialCheckBoxState(AppView mainView) {                               
            return IceBoxMainPanel.allowSolveSimpleSnap;
        }
    };
    
    /**
     * The static flags are set directly instead of going through the toggles, because each toggle
     * inverts its flag and would flip any flag that is already off. The four checkboxes are then
     * set by hand so their shown state matches the flags.
     */
    public IceAction toggleOffAllSnapSolveAction = new IceAction("Turn all solve snaps off", null) {
        public void actionPerformed(AppView mainView) {
            IceBoxMainPanel.allowSolveInternalCoincidences = false;
            IceBoxMainPanel.allowSolvePrimarySnap = false;
            IceBoxMainPanel.allowSolveSecondarySnap = false;
            IceBoxMainPanel.allowSolveSimpleSnap = false;
            toggleEnableSimpleSnapSolveAction.setChecked(false);
            toggleEnableSecondarySnapSolveAction.setChecked(false);
            toggleEnableSolveInternalCoincidencesAction.setChecked(false);
            toggleEnablePrimarySnapSolveAction.setChecked(false);
        }
    };
    
    /**
     * Mirror of the off action. The flags and the checkbox states must be changed together so each
     * toggle's next inversion starts from the shown state.
     */
    public IceAction toggleOnAllSnapSolveAction = new IceAction("Turn all solve snaps on", null) {
        public void actionPerformed(AppView mainView) {
            IceBoxMainPanel.allowSolveInternalCoincidences = true;
            IceBoxMainPanel.allowSolvePrimarySnap = true;
            IceBoxMainPanel.allowSolveSecondarySnap = true;
            IceBoxMainPanel.allowSolveSimpleSnap = true;
            toggleEnableSimpleSnapSolveAction.setChecked(true);
            toggleEnableSecondarySnapSolveAction.setChecked(true);
            toggleEnableSolveInternalCoincidencesAction.setChecked(true);
            toggleEnablePrimarySnapSolveAction.setChecked(true);
        }
    };
    
    public IceBoxAction launchNotificationEditor = new IceBoxAction("Author Notifications", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            // Notifications are loaded on the calling thread. Only the dialog is built on the
            // Swing event queue.
            final List notifications = AuthoredNotificationUtilities.getAllNotifications();
           
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    AuthoredNotificationViewDialog dialog = new AuthoredNotificationViewDialog(mainPanel.getMainFrame(), notifications);
                    dialog.setVisible(true);
                    dialog.setLocationRelativeTo(mainPanel.getMainFrame());
                }
            });
        }    
    };

    public IceAction showEnvironmentDebugPanel = new IceAction("Show Environment Debug Panel", null) {
        
        public void actionPerformed(final AppView mainView) {
            // The panel comes from EnvironmentDebugPanel.instance, and it is created and shown on
            // the Swing event queue.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    EnvironmentDebugPanel debugPanel = EnvironmentDebugPanel.instance(IceBoxApp.getAAppFrame());
                    debugPanel.showPanel();
                }
            });
        }
    };

    public IceBoxAction createNewCustomAccessoryItem = new CreateNewAccessoryItemAction();
    
    /**
     * Two-way audit between the entity tree and the solution's registry, reporting only the two
     * counts. For example, tree IDs {A, B} and registry IDs {B, C} report one entity missing a
     * reference (A) and one reference missing its entity (C).
     */
    public IceBoxAction entityReferenceDebug = new IceBoxAction("Audit Entity References", null) {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            
            Solution sx = mainPanel.getSolution();
            
            Map<String, IceEntity> entitiesMissingReferencesInSolution = new HashMap<String, IceEntity>(); // key is entityID, value is entity
            Map<String, IceEntity> referencesMissingEntitiesInSolution = new HashMap<String, IceEntity>();  // key is entityID, value is entity
            Set<String> entityIdsInSolution = new HashSet<String>();            
            // Integer.MAX_VALUE as the depth limit takes every nested IceEntity, not just direct
            // children.
            List<IceEntity> entities = NodeAspectUtilities.getFilteredChildren(sx, new EntityClassFilter(IceEntity.class), Integer.MAX_VALUE);
            
            for ( IceEntity entity : entities ) {
                SolutionOccupantAspect aspect = entity.findAspect(SolutionOccupantAspect.class);
                // Entities without a SolutionOccupantAspect have no ID, so they are left out of
                // both checks. A registered ID belonging to such an entity is counted as a
                // reference missing from the solution.
                if ( aspect != null ) {
                    String entityId = aspect.getOccupantID();
                    // Keyed by ID, so if two entities share an ID the map keeps the later one and
                    // the count drops by one.
                    entityIdsInSolution.add(entityId);
                    
                    // find refs missing 
                    IceEntity reference = sx.getRegisteredEntity(entityId);
                    if ( reference == null ) {
                        entitiesMissingReferencesInSolution.put(entityId, entity);
                    }
                }
            }
            
            // The set of solution IDs must be complete before this pass, which is why the two
            // loops cannot be merged.
            Map<String, IceEntity> entitiesInReference = sx.getAllRegisteredEntitiesCopy();
            for ( String entityIdInReference : entitiesInReference.keySet() ) {
                if ( !entityIdsInSolution.contains(entityIdInReference)) {
                    referencesMissingEntitiesInSolution.put(entityIdInReference, entitiesInReference.get(entityIdInReference));
                }
            }
            
            if ( entitiesMissingReferencesInSolution.isEmpty() && referencesMissingEntitiesInSolution.isEmpty() ) {
                JOptionPane.showMessageDialog(mainPanel.getMainFrame(), "No missing references found.");
            } else {
                
                String countsInSolutionMsg = "Entities in solution missing references : " + entitiesMissingReferencesInSolution.size();
                String countsInReferenceMsg = "Entities in reference missing in solution : " + referencesMissingEntitiesInSolution.size();
                JOptionPane.showMessageDialog(mainPanel.getMainFrame(), countsInSolutionMsg + "\n" + countsInReferenceMsg);
            }
        }
    };
    
}
