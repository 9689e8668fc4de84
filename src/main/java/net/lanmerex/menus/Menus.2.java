package net.lanmerex.menus;

import com.dalmedex.icebox.engine3d.neuron.interaction.NeuronDrawWallCommand;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;
import com.dalmedex.icebox.icecore.areatool.SelectionAreaManagerEntity;
import com.dalmedex.icebox.icecore.areatool.SelectionAreaPolygonEntity;
import com.dalmedex.icebox.icecore.areatool.utils.SelectionAreaUtils;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.ICEDebugTree;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.MemoryUI;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.IceSeparator;
import net.lanmerex.icecomponents.SolutionSettingIceCheckBox;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icecomponents.box.PropertyIceBoxCheckBox;
import net.lanmerex.icecomponents.cad.IceCadCheckBox;
import net.lanmerex.icecomponents.cad.SolutionSettingIceCadCheckBox;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.DealerProperties;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.AddElectricalScheduleCommand;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.DrawCablePathCommand;
import net.lanmerex.icelib.main.commandmodules.RecreateIntersectionDetailsCommand;
import net.lanmerex.icelib.main.commandmodules.ResetReportsCommand;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.main.commandmodules.precommands.ClusterElevationPreCommand;
import net.lanmerex.icelib.main.custom.ui.NonVisibleItemList;
import net.lanmerex.icelib.ui.ElevationMarkerCountDialog;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.menus.actions.CommandIceAction;
import net.lanmerex.menus.actions.SolveSolutionAction;
import net.lanmerex.utilities.ElevationCompareCredentials;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.ElectricalPanel;
import net.dalmedex.catalogs.cableSystem.circuiting.ElectricalPanelEditor;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.action.ExportIceCadDwgAction;
import net.dalmedex.icecore.icecad.ice.action.RemoveIceCadDwgAction;
import org.apache.log4j.Logger;

/**
 * Holds the application's menu actions as fields, each an anonymous subclass that overrides only
 * the hooks it needs. Most are per instance, but showIceScapes and showIceScapesExternal are
 * static, so every Menus instance shares those two objects.
 */
public class Menus {

	/**
	 * Shared by every action below. Most of them log getActionInfo() before doing any work.
	 */
	public static Logger logger = Logger.getLogger(Menus.class);
	public IceAction zoomToIn2D = new CommandIceAction("Locate in Plan View", null) {

		@Override
		public boolean commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			Solution solution = appView.getSolution();
			
			// Model events fire after the editor call returns, so listeners refresh with whatever
			// the editor changed. The true return differs from clusterElevationAction, which
			// returns false.
			NonVisibleItemList.showEditor(solution);
			solution.fireModelEvents();
			return true;
		}
	};

	public IceAction show3D = new IceAction("ICE3D", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0)) {

		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());

			// This is null when the view is not an IceBoxMainPanel, and show3DView is then called
			// with null.
			final IceBoxMainPanel icb = (appView instanceof IceBoxMainPanel ? (IceBoxMainPanel)appView : null);
			// Without factories only the error message is shown and no 3D view opens.
			if(IceBoxApp.FACTORIES == false){
				GuiUtilities.showErrorMsg(appView.getMainWindow(), "factories where not loaded, set the property \"factory\" to true. You can find the Properties file in net.lanmerex.icebox.messages.properties ");
			}
			else{
				Render3D.show3DView(appView.getSolution(), 935, 625, true, icb);
			}
		}
	};
	
	public IceAction showStagesAndViewpoints = new IceAction("Stages and Viewpoints...", null) {

        public void actionPerformed(AppView appView) {
            // Opens on IceBoxApp's current solution, not on appView's solution.
            VRMovementDialog.open(IceBoxApp.getCurrentSolution());
        }
    };

	public IceAction showIceReality = new IceAction("ICEreality", null) {

		@Override
		public void actionPerformed(AppView appView) {
			executeShowIceReality();
		}
	};

	public IceAction showVR = new IceAction("ICEvr", null) {

		@Override
		public void actionPerformed(AppView appView) {
			executeShowIceVR(false);
		}
	};

	public IceAction showVRExternal = new IceAction("ICEvr - Unity", null) {

		@Override
		public void actionPerformed(AppView appView) {
			executeShowIceVR(true);
		}
	};

	private static boolean iceScapesButtonFrozen = false;
	/**
	 * This is static, so it is created once for the class rather than once per Menus instance.
	 */
	public static IceAction showIceScapes = new IceAction("ICEscapes", null) {

		@Override
		public void actionPerformed(AppView appView) {
			executeShowIceScapes(false);
		}
	};

	public static IceAction showIceScapesExternal = new IceAction("ICEscapes - Unity", null) {

		@Override
		public void actionPerformed(AppView appView) {
			executeShowIceScapes(true);
		}
	};

	private static boolean vrButtonFrozen = false;
	public final IceBoxAction exportIceCadDwg = new ExportIceCadDwgAction();

	public final IceBoxAction removeIceCadDwg = new RemoveIceCadDwgAction();

	public IceAction resetAllReports = new IceAction("Reset all reports", null) {
		@Override
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			// The reset is scheduled on the console, not run inside this handler.
			new ResetReportsCommand(appView.getSolution(), true).scheduleExecute(CommandModule.getIceConsole());
		}
	};


	
	public IceAction viewConsoleAction = new IceAction("Console", null){
		@Override public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			CommandModule.getIceConsole().setVisible(true);
		}
	};
	
	public IceSeparator consoleSeparator = new IceSeparator() {
		@Override public boolean isVisible() {
			// Hidden whenever the console is disabled, even if the base class would show it.
			return super.isVisible() && IceBoxApp.ENABLE_CONSOLE;		
		}
	};




	public IceAction resolveSolution = new IceAction("Refresh drawing", null) {

		@Override
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			getCommandModule(appView).executeResolveSolution(appView);
		}
	};
	
	public IceAction solveSolution = new SolveSolutionAction("Solve Solution", null);
	
	/**
	 * The number is passed to the base class with the label. The checkboxes in this class use 0,
	 * 2, 7, 10, 12, 13, 18 and 26, with no number repeated.
	 */
	public SolutionSettingIceCheckBox showUserTagAction = new SolutionSettingIceCheckBox("User tags", 2){
		@Override public void commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			// The base handler runs first, so the redraw flag and model events come after the
			// setting has changed.
			super.commandActionPerformed(appView);
			Solution s = appView.getSolution();
			s.setDirtyForSolutionRedraw();
			s.fireModelEvents();
		}
	};
	
	public SolutionSettingIceCadCheckBox iceCadMetric = new SolutionSettingIceCadCheckBox("Metric", 7) {
		@Override
		public void cadActionPerformed(final ICadIceDocumentListener cadPanel) {
			// The base handler runs before the CAD view is rebuilt or refreshed, so the refresh
			// picks up the new unit setting.
			super.cadActionPerformed(cadPanel);
			cadPanel.reconstruct();
		}
		@Override
		public void cadDotNetActionPerformed(final IceCadIceApp cadDocument) {
			super.cadDotNetActionPerformed(cadDocument);
			cadDocument.getIceCadDataModelListener().refreshCad(true, true);
		}
	};

	public IceCadCheckBox autoInstaADT = new IceCadCheckBox("Auto ADT") {
		@Override public void cadActionPerformed(final ICadIceDocumentListener cadPanel) {
			logger.info("Executing action: "+getActionInfo());
			// Flips the panel's current ADT flag rather than reading the checkbox state. The two
			// can drift apart if the flag is changed elsewhere.
			cadPanel.setAutoADT(!cadPanel.isAutoADT());
		}
		// Starts checked for every view.
		@Override public boolean getInitialCheckBoxState(AppView appView) {return true;}
	};

	public PropertyIceBoxCheckBox showElevationMarkerAction = new PropertyIceBoxCheckBox("Elevation markers", "Elevation_Markers_State") {
		// Does nothing. The checkbox state comes from getInitialCheckBoxState, which reads the
		// same property key that the command toggles.
		@Override public void propertyChanged(PropertyChangedEvent evt) {}

		public boolean getInitialCheckBoxState(AppView appView) {
			return UserConfigurationProperties.getInstance().getBooleanValue("Elevation_Markers_State");
		} 
		
		public void boxActionPerformed(final IceBoxMainPanel icb) {
			logger.info("Executing action: "+getActionInfo());
			(new Command(icb.getSolution(), true) {
				// The toggle runs inside a scheduled Command rather than directly in the handler.
				// The redraw and events follow only after the property has flipped.
				protected boolean doAction() throws CommandException {
					UserConfigurationProperties.getInstance().toggleBooleanValue("Elevation_Markers_State");

					Solution s = icb.getSolution();
					s.setDirtyForSolutionRedraw();
					s.fireModelEvents();

					return true;
				}
			}).scheduleExecute(CommandModule.getIceConsole());
		}
	};

	public SolutionSettingIceCheckBox showElevationDimensionsAction = new SolutionSettingIceCheckBox("Elevation dimensions", 10){
		@Override public void commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			super.commandActionPerformed(appView);
			Solution s = appView.getSolution();
			s.setDirtyForSolutionRedraw();
			// Unlike the other setting checkboxes, this one re-solves the solution before firing
			// events, because dimensions must be recomputed and not just redrawn.
			s.reSolveSolution();
			s.fireModelEvents();
		}
	};
	
	public SolutionSettingIceCheckBox showElectricalInElevationAction = new SolutionSettingIceCheckBox("Show cables in elevations", 13){
		@Override public void commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			super.commandActionPerformed(appView);
			Solution s = appView.getSolution();
			s.setDirtyForSolutionRedraw();
			// Re-solves for the same reason as the elevation dimensions checkbox before firing
			// events.
			s.reSolveSolution();
			s.fireModelEvents();
		}
	};


	public SolutionSettingIceCheckBox cadDxfCheckBoxAction = new SolutionSettingIceCheckBox("Show DXF in ICEcad", 18) {

		@Override public void commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			super.commandActionPerformed(appView);
			Solution s = appView.getSolution();
			s.setDirtyForSolutionRedraw();
			s.fireModelEvents();
		}
		
		@Override public boolean isVisible() {
			// Also hidden when the CAD button is not in use.
			return super.isVisible() && IceBoxMainPanel.useCADButton();
		}
		
	};
	
	public SolutionSettingIceCheckBox showDimensionTextAction = new SolutionSettingIceCheckBox("Dimension text", 12){
		@Override public void commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			super.commandActionPerformed(appView);
			Solution s = appView.getSolution();
			s.setDirtyForSolutionRedraw();
			s.fireModelEvents();
		}
	};
	
	private SolutionSettingIceCheckBox showSelectionAreasAction = new SolutionSettingIceCheckBox("Selection Areas", 26) {
        @Override public void commandActionPerformed(AppView appView) {
            logger.info("Executing action: "+getActionInfo());
            super.commandActionPerformed(appView);
            Solution s = appView.getSolution();
            
            // Paste stays disabled while there is no paste solution.
            boolean enablePaste = IEExpertUtilities.getPasteSolution() != null;
            
            IEExpertUtilities.setActionsEnable(IceBoxApp.getMainPanel(), s, enablePaste);
            Iterator iterator = NodeAspectUtilities.getFilteredChildren(s, new EntityClassFilter(SelectionAreaManagerEntity.class)).iterator();

            // only the first selection area manager is refreshed
            if (iterator.hasNext()) {
                for (SelectionAreaPolygonEntity selectionPolygon : ((SelectionAreaManagerEntity) iterator.next()).getSelectionAreaPolygons()) {
                    SelectionAreaUtils.refresSelectionAreaPolygon(selectionPolygon, s);
                }
            }
            // This checkbox marks the file as modified instead of setting the redraw flag and
            // firing model events as the others do.
            s.setIceFileModified(true);
        }
    };

	public SolutionSettingIceCheckBox showElevationLabelAction = new SolutionSettingIceCheckBox("Elevation labels", 0) {
		@Override public void commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			Solution s = appView.getSolution();
			super.commandActionPerformed(appView);
			s.setDirtyForSolutionRedraw();
			s.fireModelEvents();
		}
		@Override
		public boolean isVisible() {
			// Shown only in the manufacturing tag view.
			return super.isVisible() && IceBoxConfiguration.isManufacturingTagView();
		}
	};

	public IceCadCheckBox referenceLineMode = new IceCadCheckBox("Reference Line Mode") {
		@Override public void cadActionPerformed(final ICadIceDocumentListener cadPanel) {
			logger.info("Executing action: "+getActionInfo());
			cadPanel.reconstruct();
		}
	};
	
	/**
	 * Empties the undo history and leaves a fresh turn open.
	 */
	public IceAction clearUndoStackAction = new IceAction("Clear Undo history", null) {

		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
		    Solution solution = appView.getSolution();
			
			// Clear the undo stack.
			 UndoManager.getInstance(solution).clearUndoManager();
			
			// Clear the current Turn.
			TurnManager.getInstance().clearCurrentTurn();
			
			// Start a new Turn.
			TurnManager.getInstance().startNewTurn(null);
			
			// This runs after the stack is cleared, so the undo action's state matches the
			// now-empty history.
			IceBoxMainPanel.refreshUndoAction(solution);
		}
		
		@Override
		public boolean isVisible() {
		    return super.isVisible() && UndoManager.isUndoEnabled();
		}

	};
	
	public IceAction iceMemory = new IceAction("Configure ICE Memory...",null){
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			// The memory dialog opens only in release builds. Any other build gets an
			// informational message instead.
			if(IceApp.IS_RELEASE_VERSION) {
				new MemoryUI('b');		
			}else {
				IceOptionPane.showMessageDialog(appView.getMainWindow(), "This feature is only available in release versions of ICE.", "Feature Unavailable", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	};
	
	public IceAction editPartnerInfoAction = new IceAction("Partner info...",null){
        public void actionPerformed(AppView appView) {
            logger.info("Executing action: "+getActionInfo());
            DealerProperties.getInstance(appView.getSolution()).showGui(appView.getMainFrame());
        }
    };

	public IceAction elevationMarkerCounter = new IceAction("Elevation marker counter...",null){
        public void actionPerformed(AppView appView) {
            logger.info("Executing action: "+getActionInfo());
            ElevationMarkerCountDialog.showDialog(appView.getSolution());
        }
    }; 
	
	public IceAction drawCablePath = new IceAction("Draw Cable Path", null){
		public void actionPerformed(AppView appView) {
			 logger.info("Executing action: "+getActionInfo());
			Cable cable = DrawCablePathCommand.getCableForCommand(appView.getSolution());
			
			// When no cable is found, nothing happens and no message is shown.
			if(cable != null){
				// execute the command on the command module
				getCommandModule(appView).executeDrawCablePathCommand(appView, cable);
			}
		}
	};
	
	public IceAction addElectricalSchedule = new IceAction("Add Electrical Schedule", null){
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			ElectricalPanel panel = AddElectricalScheduleCommand.getElectricalPanelForCommand(appView.getSolution());
			
			// When no panel is found, the action silently does nothing.
			if(panel != null){
				// execute the command on the command module
				getCommandModule(appView).executeAddElectricalScheduleCommand(appView, panel);
			}
			
		}
	};
	
	public IceAction editElectricalPanel = new IceAction("Edit Electrical Panel", null){
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			ElectricalPanel panel = ElectricalPanelEditor.getElectricalPanelForCommand(appView.getSolution());
			// When no panel is found, no editor opens and no message is shown.
			if(panel != null){
				// open the editor for the panel
				ElectricalPanelEditor.show(appView.getMainFrame(), panel);
			}
			
		}
	};
	
	public IceAction neuronAction = new IceAction("Neuron action", null){
		public void actionPerformed(final AppView appView) {
			// The command is created and scheduled from a task on ICEEventQueue, not on the
			// calling thread. This action writes no log line.
			ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
				@Override
				public void executeTask() {
					new NeuronDrawWallCommand(appView.getSolution()).scheduleExecute(CommandModule.getIceConsole());
				} });
		}
	};
	
	

	public IceAction multipleElevationAction = new IceAction("Multiple elevations", null) {
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			// The plan-view path passes false as the last argument and the CAD .NET path passes
			// true. Both pass false as the second.
			getCommandModule(appView).executeAddMultipleElevationsCommand(appView, false, false);
		}
		@Override
		public void cadDotNetActionPerformed(IceCadIceApp cadDotNetDocument) {
			logger.info("Executing action: "+getActionInfo());
			// Uses the CAD document's own app view for both the command module and the command.
			getCommandModule(cadDotNetDocument.getIceCadAppView()).executeAddMultipleElevationsCommand(cadDotNetDocument.getIceCadAppView(), false, true);
		}
	};
	
	public IceAction clusterElevationAction = new CommandIceAction("Create Elevation Set", null) {
		public boolean commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			// Passes null as the first argument and returns false, unlike zoomToIn2D, which
			// returns true.
			ClusterElevationPreCommand.execute(null, appView, appView.getMainWindow());
			return false;
		}
    };
	
	public IceAction multipleIntersectionDetailsActionArrayDuplicates = new IceAction("Create Multiple Intersection Details (array duplicates)", null) {
		public void actionPerformed(AppView appView) {
			// Logging and execution share this one line.
			logger.info("Executing action: "+getActionInfo());getCommandModule(appView).executeAddMultipleIntersectionDetailsCommand(appView, false);
		}
		@Override
		public boolean isVisible() {
			// All four intersection-detail actions are hidden unless multiple intersection details
			// are allowed.
			return super.isVisible() && IceBoxApp.ALLOW_MULTIPLE_INTERSECTION_DETAILS;
		}
	};
	
	public IceAction recreateDuplicateIntersectionDetailsActionArrayDuplicates = new IceAction("Re-Create Duplicate Intersection Details (array duplicates)", null) {
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			// Works on duplicate details with false. The selected-details variants pass true (hide
			// duplicates) or false (array duplicates).
			getCommandModule(appView).executeRecreateIntersectionDetailsCommand(
			        appView, 
			        false, 
			        RecreateIntersectionDetailsCommand.getDuplicateIntersectionDetails(appView.getSolution())
			);
		}
		@Override
		public boolean isVisible() {
			return super.isVisible() && IceBoxApp.ALLOW_MULTIPLE_INTERSECTION_DETAILS;
		}
	};
	
	public IceAction recreateSelectedIntersectionDetailsActionHideDuplicates = new IceAction("Re-Create Multiple Intersection Details", null) {
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			// True is the only difference from
			// recreateSelectedIntersectionDetailsActionArrayDuplicates, which passes false.
			getCommandModule(appView).executeRecreateIntersectionDetailsCommand(
			        appView, 
			        true, 
			        RecreateIntersectionDetailsCommand.getSelectedIntersectionDetails(appView.getSolution())
			);
		}
		@Override
		public boolean isVisible() {
			return super.isVisible() && IceBoxApp.ALLOW_MULTIPLE_INTERSECTION_DETAILS;
		}
	};
	
	public IceAction recreateSelectedIntersectionDetailsActionArrayDuplicates = new IceAction("Re-Create Multiple Intersection Details (array duplicates)", null) {
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			getCommandModule(appView).executeRecreateIntersectionDetailsCommand(
			        appView, 
			        false, 
			        RecreateIntersectionDetailsCommand.getSelectedIntersectionDetails(appView.getSolution())
			);
		}
		@Override
		public boolean isVisible() {
			return super.isVisible() && IceBoxApp.ALLOW_MULTIPLE_INTERSECTION_DETAILS;
		}
	};

	public IceAction consolideElevationsAction = new IceAction("Consolidate Elevations", null) {
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			// The instance is fetched again here rather than reused from isVisible. The menu item
			// is hidden only while that instance is null.
			runConsolidateElevationsCommand(appView, ElevationCompareCredentials.getInstance(), false);
		}
		public boolean isVisible() {
            return super.isVisible() && ElevationCompareCredentials.getInstance() != null;
        }
	};
	
	public IceAction consolideElevationsAndSymmetricalWallsAction = new IceAction("Consolidate Elevations (Include Symmetrical Walls)", null) {
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			// True is the only difference from consolideElevationsAction, which passes false.
			runConsolidateElevationsCommand(appView, ElevationCompareCredentials.getInstance(), true);
		}
		public boolean isVisible() {
            return super.isVisible() && ElevationCompareCredentials.getInstance() != null;
        }
	};
	
	public IceAction currentSolutionAction = new IceAction("Current Solution", null){
		@Override
		public void actionPerformed(final AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			// The debug tree is a Swing window, so it is built on the event dispatch thread. That
			// is why appView is declared final.
			GuiUtilities.runInEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					new ICEDebugTree(appView.getMainFrame(), "Current Solution", appView.getSolution(), false).setExpandsSelectedPaths(true);
				}
				});
		}
	};
	
	
}
