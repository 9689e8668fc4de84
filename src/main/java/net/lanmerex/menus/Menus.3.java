package net.lanmerex.menus;

import java.util.Iterator;
import java.util.Vector;
import javax.swing.JMenuItem;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.ICEDebugTree;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.SampleSolutionCreator;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.IceCheckBox;
import net.lanmerex.icecomponents.box.IceBoxCheckBox;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceTimeDebug;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.ui.DataViewer;
import net.lanmerex.icelib.ui.PropertyEditorUtilities;
import net.lanmerex.icelib.ui.SelectionDisplayFrame;
import net.lanmerex.icelib.ui.SolutionDisplayFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.matrixViewer.MatrixViewer;
import net.lanmerex.icelib.undo.UndoDebugFrame;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.warnings.AutoFixableWarning;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.ClassDebugInfo;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.StaticTimerPanel;
import net.lanmerex.utilities.StaticTimers;
import net.dalmedex.icebox.ui.events.DataModelListenerPanel;
import net.dalmedex.icebox.ui.events.IceEventQueuePanel;
import org.apache.log4j.Logger;

/**
 * Debug menu actions, each held as an instance field and built when a Menus is created. Every
 * action logs its own info before doing anything, so the log shows which debug command ran.
 */
public class Menus {
	public static Logger logger = Logger.getLogger(Menus.class);

	public IceAction createSampleSolution = new IceAction("Create Sample Solution", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			// A fresh empty Solution is given to the creator, so the current view's solution is
			// not touched.
			new SampleSolutionCreator(view.getMainFrame(), "Create Sample Solution", new Solution(), false);
		}
	};

	public IceAction currentSolutionDisplayFrameAction = new IceAction("Current Solution (frame)", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			new SolutionDisplayFrame(view.getSolution(), "Current Solution");
		}
	};

	public IceAction currentSolutionOnSelectedEntities = new IceAction("Current Solution On Selected Entities", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			// Iterate through all the selected EntityObjects and open a tree
			// view of each with their selected paths expanded
			for (EntityObject curEntity : EntityObject.filterRelatedEntityObjects(view.getSolution().getSelectedEntities())) {
				ICEDebugTree tree = new ICEDebugTree(null, "Current Entity: " + curEntity.getOptionId(), curEntity, false);
				tree.setExpandsSelectedPaths(true);
			}
		}
	};
	
	public IceAction openSelectedEntityInSculptor = new IceAction("Open Selected Entities in Ice Sculptor", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			// Open the current option of each selected typeable entity in Ice Sculptor
			for (EntityObject curEntity : EntityObject.filterRelatedEntityObjects(view.getSolution().getSelectedEntities())) {
				if (curEntity instanceof TypeableEntity) {
					// Only typeable entities can be opened. Others in the selection are skipped
					// without notice.
					DataEditorMainFrame deMainFrame = DataEditorMainFrame.getInstance(view.getSolution());
					deMainFrame.openView(((TypeableEntity) curEntity).getCurrentOption());
				}
			}
		}
	};
	
	
	public IceAction openFinishEditorPrototype = new IceAction("Open Finish Editor Prototype", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			PropertyEditorUtilities.createJFrame(view.getSolution().getSelectedEntities());
		}
	};
	
	public IceAction matrixDebugAction = new IceAction("Matrix View", null) {
		// This field lives on the single action instance and outlives each call.
		Render2D view2D;

		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			if (view instanceof IceBoxMainPanel) {
				view2D = ((IceBoxMainPanel) view).getRender2D();
			}
			else {
				// Reset on every call, so a Render2D from an earlier IceBoxMainPanel is never
				// handed to a viewer opened from another kind of view.
				view2D = null;
			}
			MatrixViewer.startNewViewer(view.getSolution(), view2D, view.getMainFrame());
		}
	};
	public IceAction cutSolutionDisplayFrameAction = new IceAction("Cut Solution Debug", null) {
		@Override
		public void actionPerformed(final AppView appView) {
			logger.info("Executing action: " + getActionInfo());
			final Solution sol = IEExpertUtilities.getPasteSolution();
			// With nothing to paste, no window opens and nothing is reported.
			if (sol != null) {
				// The tree is built and shown on the event dispatch thread, since it is a Swing
				// window.
				GuiUtilities.runInEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						ICEDebugTree tree = new ICEDebugTree(appView.getMainFrame(), "Current Solution", sol, false);
						tree.setExpandsSelectedPaths(true);
						tree.setVisible(true);
					}
				});
			}
		}
	};
	public IceAction sampleSolutionAction = new IceAction("Sample Solution", null) {
		@Override
		public void actionPerformed(final AppView appView) {
			logger.info("Executing action: " + getActionInfo());
			GuiUtilities.runInEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					new ICEDebugTree(appView.getMainFrame(), "Sample Solution", Solution.getWorldSolution(), false).setVisible(true);
				}
			});
		}
	};
	public IceAction iLineSolutionAction = new IceAction("ILine Entities", null) {
		@Override
		public void actionPerformed(final AppView appView) {
			logger.info("Executing action: " + getActionInfo());
			GuiUtilities.runInEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					new ICEDebugTree(appView.getMainFrame(), "Sample Solution", Solution.getILineSolution(), false).setVisible(true);
				}
			});
		}
	};
	public IceAction selectedEntitiesAction = new IceAction("Selected Entities", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			new SelectionDisplayFrame(view.getSolution());
		}
	};
	public IceAction dataViewerAction = new IceAction("Data Viewer", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			GuiUtilities.runInEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					DataViewer.getInstance().setVisible(true);
				}
			});
		}
	};
	public IceAction dataEditorAction = new IceAction("Ice Sculptor", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			DataEditorMainFrame deMainFrame = DataEditorMainFrame.getInstance();
			// The editor is pointed at this view's solution every time, even when it is already
			// open. It is only made visible when hidden.
			deMainFrame.setSolution(view.getSolution());
			if (!deMainFrame.isVisible()) {
				deMainFrame.setVisible(true);
			}
		}
	};

	/**
	 * Only the first fix of each warning is applied. Fixes are gathered into a separate list
	 * first, so the scan over angry entities ends before any fix command runs. A null angry list
	 * means nothing is executed. The first fix is cast to AutoFixableWarning, so any other kind in
	 * that slot throws here.
	 */
	private IceAction autoFixWarnings = new IceAction("Auto Fix All Warnings", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			Solution solution = view.getSolution();
			Vector<EntityObject> angryEntities = solution.getAllAngryEntities();
			Vector<AutoFixableWarning> fixes = new Vector<AutoFixableWarning>();
			CommandModule cM = CommandModule.getInstance(solution);

			if (angryEntities != null) {
				Iterator<EntityObject> iterator = angryEntities.iterator();
				while (iterator.hasNext()) {
					for (WarningReason reason : iterator.next().getWarning().getWarnings()) {
						// hasFixes() guards elementAt(0) against an empty fix list, and warnings
						// whose first fix is null are skipped.
						if (reason.hasFixes() && reason.getFixes().elementAt(0) != null) {
							fixes.add((AutoFixableWarning) reason.getFixes().elementAt(0));
						}
					}
				}
			}

			// execute the first fix of every warning
			for (AutoFixableWarning curFix : fixes) {
				cM.executeAutoFixWarningCommand(solution, curFix, false);
			}
		}
	};
	public IceAction testAssetsAction = new IceAction("TestAssets", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			Solution.testOptionAssets();
		}
	};
	public IceAction displayQuoteTreeAction = new IceAction("Quote Tree", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			showReportTreeViewer(view, ReportType.StaticReport.QUOTE_RCS.getId(), "Quote Report Tree Debug");
		}
	};
	public IceAction printStatisticsAction = new IceAction("Print Statistics", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			view.getSolution().createStatReport();
		}
	};
	public IceBoxCheckBox debugQuoteAction = new IceBoxCheckBox("Debug Quote") {
		@Override
		public void boxActionPerformed(IceBoxMainPanel panel) {
			logger.info("Executing action: " + getActionInfo());
			// The flag is flipped first and the check mark is then set from it, so the box always
			// shows the flag's real value.
			IceBoxApp.QUOTE_DEBUG = !IceBoxApp.QUOTE_DEBUG;
			setChecked(IceBoxApp.QUOTE_DEBUG);
		}

		@Override
		public boolean getInitialCheckBoxState(AppView view) {
			return IceBoxApp.QUOTE_DEBUG;
		}
	};
	public IceAction timeDebugStartStopAction = new IceAction("Start Time Debug", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			IceTimeDebug.isTimeDebug = !IceTimeDebug.isTimeDebug;
			// Stopping time debug clears both the normal and the debug timers, so the next start
			// counts from zero.
			if (IceTimeDebug.isTimeDebug)
				setText("Stop Time Debug");
			else {
				setText("Start Time Debug");
				StaticTimers.resetTimers();
				StaticTimers.resetDebugTimers();
			}
		}

		// Opts out of the static timer. The timing tools in this menu all do this, so they are not
		// timed themselves. The solve-to-console toggle below keeps the default.
		@Override
		protected boolean actionAllowsStaticTimer() {
			return false;
		}
	};
	public IceAction warningTimeDebugStartStopAction = new IceAction("Start Warning Time Debug", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			IceTimeDebug.isWarningTimeDebug = !IceTimeDebug.isWarningTimeDebug;
			if (IceTimeDebug.isWarningTimeDebug)
				setText("Stop Warning Time Debug");
			else {
				setText("Start Warning Time Debug");
			}
		}

		@Override
		protected boolean actionAllowsStaticTimer() {
			return false;
		}
	};
	public IceAction resetTimerAction = new IceAction("Reset Timer", null) {
		@Override
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: " + getActionInfo());
			appView.getSolution().resetTimeInfo();
			StaticTimers.resetTimers();
			StaticTimers.resetDebugTimers();
		}

		@Override
		protected boolean actionAllowsStaticTimer() {
			return false;
		}
	};
	public IceAction timerPanelAction = new IceAction("Show Timer Panel", null) {
		@Override
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: " + getActionInfo());
			StaticTimerPanel.showStaticTimerPanel();
		}

		@Override
		protected boolean actionAllowsStaticTimer() {
			return false;
		}
	};
	public IceAction IceQueuePanelAction = new IceAction("Show ICE Queue Panel", null) {
		@Override
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: " + getActionInfo());
			IceEventQueuePanel.showPanel();
		}

		@Override
		protected boolean actionAllowsStaticTimer() {
			return false;
		}
	};

	public IceAction DMLPanelAction = new IceAction("Show DataModelListener Panel", null) {
		@Override
		public void actionPerformed(final AppView appView) {
			logger.info("Executing action: " + getActionInfo());
			DataModelListenerPanel.showPanel(appView.getSolution());
		}

		@Override
		protected boolean actionAllowsStaticTimer() {
			return false;
		}
	};

	public IceCheckBox timeRender2DDebugAction = new IceCheckBox("Show Render2D Time Debug") {
		@Override
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: " + getActionInfo());
			IceTimeDebug.showRender2DTimeDebug = !IceTimeDebug.showRender2DTimeDebug;
			if (IceTimeDebug.showRender2DTimeDebug)
				setText("Hide Render2D Time Debug");
			else
				setText("Show Render2D Time Debug");
		}

		@Override
		protected boolean actionAllowsStaticTimer() {
			return false;
		}
	};
	public IceCheckBox timeSolutionDebugAction = new IceCheckBox("Output Solution Solve To Console") {
		@Override
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: " + getActionInfo());
			IceTimeDebug.outputToConsole = !IceTimeDebug.outputToConsole;
			if (IceTimeDebug.outputToConsole)
				setText("Hide Solution Solve From Console");
			else
				setText("Output Solution Solve To Console");
		}
	};
	public IceAction printTimes = new IceAction("Print Times", null) {
		@Override
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: " + getActionInfo());
			StaticTimers.printTimes();
		}

		@Override
		protected boolean actionAllowsStaticTimer() {
			return false;
		}
	};
	public IceAction showEntityClassInfoAction = new IceAction("Show Entity Class Information", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			ClassDebugInfo.showEntityClassInfo(view.getSolution(), view.getMainWindow());
		}
	};
	public IceAction printEntityClassInfo = new IceAction("Print all Entity class information in tree hierarchy", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			ClassDebugInfo.printAllEntityClassInformation(view.getSolution(), view.getMainWindow());
		}
	};
	public IceAction printEntityClassInfoSortedBySolveTime = new IceAction("Print all Entity class information sorted by total solve time", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			
			ClassDebugInfo.printAllEntityClassInformationSortedByTotalSolveTime(view.getSolution(), view.getMainWindow());
		}
	};
	
	public IceAction printEntityClassInfoSortedByClassCount = new IceAction("Print all Entity class information sorted by class count", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			
			ClassDebugInfo.printAllEntityClassInformationSortedByClassCount(view.getSolution(), view.getMainWindow());
		}
	};
	
	public IceAction showUndoDebugFrameAction = new IceAction("Show Undo Debug Frame", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			new UndoDebugFrame(view.getSolution());
		}
	};

	public IceCheckBox undoSwitchAction = new IceCheckBox("Undo ON/OFF") {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			// The new state is the opposite of the manager's current state, not of the check box.
			// This keeps the two in step even if undo was switched elsewhere.
			boolean isEnabled = !UndoManager.isUndoEnabled();
			UndoManager.setUndoEnabled(isEnabled);
			setChecked(isEnabled);

			IceBoxMainPanel.refreshUndoAction(view.getSolution());
			// The main-panel refresh is skipped when no main panel exists. The undo action and the
			// views are still rebuilt.
			if (IceBoxApp.getMainPanel() != null) {
				IceBoxApp.getMainPanel().refreshUndoMenuAndKeys();
				((JMenuItem) IceBoxApp.getMainPanel().panel2d.undoToolBar.getMenuItem()).setSelected(isEnabled);
				IceBoxApp.getMainPanel().panel2d.rebuildToolBar();
			}
			
			// All views are rebuilt last, after the undo flag and every undo control have been
			// updated.
			getInstance().rebuildAllViews();
		}

		@Override
		public boolean getInitialCheckBoxState(AppView view) {
			return UndoManager.isUndoEnabled();
		}
	};

	public IceCheckBox toggleUndoDetailDebugAction = new IceCheckBox("Undo Detail ON/OFF") {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			// Only the flag is flipped here. The check mark's initial state is read from the same
			// flag.
			UndoManager.enableDetailDebug = !UndoManager.enableDetailDebug;
		}

		@Override
		public boolean getInitialCheckBoxState(AppView view) {
			return UndoManager.enableDetailDebug;
		}
	};

	public IceAction togglePrintUndoDebugToConsoleAction = new IceAction("Print Undo Detail To Console", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			UndoManager.printDebugToConsole = !UndoManager.printDebugToConsole;
		}
	};

	public IceCheckBox showManufactureAssemblyTypeTagAction = new IceCheckBox("Show Old MGR Tag") {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			// The setting is toggled on the solution itself. Model events are then fired so that
			// views which draw the tag update.
			view.getSolution().getSolutionSetting().setShownManufactureAssemblyTypeTag(!view.getSolution().getSolutionSetting().isShownManufactureAssemblyTypeTag());
			fireModelEventsOnCommandThread(view.getSolution());
		}

		@Override
		public boolean getInitialCheckBoxState(AppView view) {
			return !IceBoxApp.USE_NEW_TAGS;
		}
	};
	
	public IceAction showManufactureGroupReport = new IceAction("Manufacturing Group Report", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			// Passes true as the third argument, unlike the Quote Tree action, which goes through
			// showReportTreeViewer.
			Quote.showQuote(7, view.getSolution(), true);
		}

	};
	
	public IceAction printWasModifiedEntities = new IceAction("Print was modified entities", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			// The banners are logged at debug level, so they appear only when this logger has
			// debug enabled. The entity list in between does not depend on that.
			logger.debug("*********************All Entities that solved modified since last clear**************************");
			// An empty string is passed as the starting argument for the printout.
			view.getSolution().printWasModifiedEntities("");
			logger.debug("*************************************************************************************************");
		}
	};
	
	public IceAction setWasModifiedEntitiesSelected = new IceAction("Set was modified entities selected", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			view.getSolution().setWasModifiedEntitiesSelected();
		}
	};
	
	public IceAction setModifiedEntitiesSelected = new IceAction("Set all modified entities selected", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			view.getSolution().setModifiedEntitiesSelected();
		}
	};
	
	public IceAction clearWasModifiedEntities = new IceAction("Clear was modified entities", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			view.getSolution().clearWasModifiedEntities();
		}
	};
	
	public IceAction setDebugSetModifiedDumpEntity = new IceAction("Set entity to dump stack on setModified", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			// The current hash is offered as the default. Any failure, such as non-numeric text,
			// leaves the stored hash unchanged and shows an error dialog.
			try {
				EntityObject.debugSetModifiedDumpHash = Integer.parseInt(
						IceOptionPane.showInputDialog(view.getMainWindow(), "Enter entity hashcode: ", Integer.valueOf(EntityObject.debugSetModifiedDumpHash)));
			}
			catch (Exception ex) {
				System.out.println("Automatically Generated Exception Log(Menus.java,3537)[" + ex.getClass() + "]: " + ex.getMessage());
				ex.printStackTrace();
				IceOptionPane.showMessageDialog(view.getMainWindow(), "Error try again!");
			}
		}
	};
	
	public IceAction setDebugEntityHashCode = new IceAction("Set debug entity hash code", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			try {
				// The setter runs only once parsing succeeds. On any exception the old debug hash
				// code stays in place.
				EntityObject.setDebugEntityHashCode(Integer.parseInt(IceOptionPane.showInputDialog(view.getMainWindow(), "Enter entity hashcode: ", Integer.valueOf(EntityObject.getDebugEntityHashCode()))));
			}
			catch (Exception ex) {
				System.out.println("Automatically Generated Exception Log(Menus.java,3551)[" + ex.getClass() + "]: " + ex.getMessage());
				ex.printStackTrace();
				IceOptionPane.showMessageDialog(view.getMainWindow(), "Error try again!");
			}
		}
	};
	
	public IceAction setDebugAttributeID = new IceAction("Set debug attribute ID", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			try {
				// The text is stored exactly as entered, without parsing or trimming.
				EntityObject.REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID = IceOptionPane.showInputDialog(view.getMainWindow(), "Enter attribute ID: ", EntityObject.REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID);
			}
			catch (Exception ex) {
				System.out.println("Automatically Generated Exception Log(Menus.java,3565)[" + ex.getClass() + "]: " + ex.getMessage());
				ex.printStackTrace();
				IceOptionPane.showMessageDialog(view.getMainWindow(), "Error try again!");
			}
		}
	};
}
