package net.lanmerex.menus;
import java.io.File;
import java.util.List;
import java.util.Set;
import javax.swing.SwingUtilities;
import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.IceLayerDefinitions;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.log.reporter.IceSupportDialog;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icecomponents.box.IceBoxCheckBox;
import net.lanmerex.icehelp.IceHelpLoadFrame;
import net.lanmerex.icehelp.WhatsNewDialog;
import net.lanmerex.icelib.main.SimpleSpreadsheetExporter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.Spreadsheet;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.ui.dataEditor.MatrixViewFrame;
import net.lanmerex.icelib.utils.GVTLibrary;
import net.lanmerex.menus.actions.InsertPanelScheduleAction;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.catalogs.authoring.tools.SelectionEnhancerTool;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.ui.search.PNPlacer;
import net.dalmedex.icebox.utilities.SIFOutputValidation;
import net.dalmedex.icecore.icecad.ice.util.AcadCommandFlags;
import net.dalmedex.test.icelib.main.wasmodified.ModifiedEntityCount;
import net.dalmedex.test.icelib.quote.TestQuote.furniture.GeneralQuoteTestCase;
import org.apache.log4j.Logger;

/**
 * Menu actions kept as public fields. IceAction handlers receive the AppView, while IceBoxAction
 * and IceBoxCheckBox handlers receive the IceBoxMainPanel. Every handler first logs its action
 * info through the shared logger.
 */
public class Menus {

	public static Logger logger = Logger.getLogger(Menus.class);

	public IceAction validateSIF = new IceAction("Validate SIF", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceFileChooser fileChooser = new IceFileChooser();
			fileChooser.showOpenDialog(av.getMainWindow());
			File file = fileChooser.getSelectedFile();
			if (file != null) {
				SIFOutputValidation validation = new SIFOutputValidation(file);
				List messages = validation.isValid();
				String message = messages.size() > 0 ?
						"SIF file is valid" :
						"SIF file is NOT valid!";
				IceOptionPane.showMessageDialog(av.getMainWindow(), message);
			}
		}
	};

	public IceAction createFurnitureTest = new IceAction("Create Furniture Test", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			// The quote is looked up among the stage-1 data model listeners first, then among the
			// report listeners. It counts as "not open" only when both lookups return null.
			GeneralQuote report = (GeneralQuote) av.getSolution().getStage1DataModelListenerByClass(GeneralQuote.class);
			if (report == null) {
				report = (GeneralQuote) av.getSolution().getReportDataModelListenerByClass(GeneralQuote.class);
			}
			if (report == null) {
				IceOptionPane.showMessageDialog(av.getMainWindow(), "You have to open quote first");
			} else {
				IceFileChooser fileChooser = new IceFileChooser();
				// This relative path, with Windows separators, resolves against the process
				// working directory.
				fileChooser.setCurrentDirectory(new File("tests\\quality\\Furniture Tests\\"));
				fileChooser.showSaveDialog(av.getMainWindow());
				File file = fileChooser.getSelectedFile();
				if (file != null) {
					// strip the known extensions literally, not as regular expressions
					String filePath = file.getAbsolutePath().replace(".ice", "").replace(".csv", "").replace(".sif", "");
					// All three files share the stripped base name, so "Desk" yields Desk.csv,
					// Desk.sif and Desk.ice. The CSV columns come from the headings of the
					// furniture test case.
					IceFileUtilities.writeTextFile(filePath + ".csv", report.getCSVContents(GeneralQuoteTestCase.getHeadings()));
					report.saveToSIF(new File(filePath + ".sif"), true);
					// The solution is saved last, through the command module rather than written
					// directly, using the same base name as the CSV and SIF files.
					CommandModule commandModule = Menus.getCommandModule(av);
					commandModule.executeSaveCommand(av.getCommandIteractor(), av.getMainWindow(), new File(filePath + ".ice"), false);
				}
			}
		}
	};

	public IceAction createModifiedEntityCountTest = new IceAction("Create ModifiedEntityCount Test", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceFileChooser fileChooser = new IceFileChooser();
			fileChooser.setCurrentDirectory(new File("tests\\quality\\"));
			fileChooser.showSaveDialog(av.getMainWindow());
			File file = fileChooser.getSelectedFile();

			if (file != null) {
				// The shared instance is pointed at the current solution before saving, so the CSV
				// reflects this view's solution.
				ModifiedEntityCount mecListener = ModifiedEntityCount.getInstance();
				mecListener.setSolution(av.getSolution());
				// strip the known extensions literally, not as regular expressions
				String filePath = file.getAbsolutePath().replace(".ice", "").replace(".csv", "").replace(".sif", "");
				// For a base of "Plan", the CSV is named "Plan_" plus the short string plus
				// ".csv", while the solution is saved as "Plan.ice".
				mecListener.saveToCSV(filePath + "_" + ModifiedEntityCount.getShortString() + ".csv");
				CommandModule commandModule = Menus.getCommandModule(av);
				commandModule.executeSaveCommand(av.getCommandIteractor(), av.getMainWindow(), new File(filePath + ".ice"), false);
			}
		}
	};

	public IceAction clearUserTags = new IceAction("Clear user tags from selected level down...", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			av.getSolution();
			CommandModule commandModule = Menus.getCommandModule(av);
			commandModule.executeTagSetterCommand(av.getCommandIteractor(), av.getMainFrame());
		}

		public boolean isVisible() {
			return super.isVisible();
		}
	};

	public IceAction shortCutsAction = new IceAction("ICE Shortcut Keys", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxMainPanel.load3DShortCutsDocument();
		}
	};

	public IceAction infoAction = new IceAction("Information", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			Menus.getCommandModule(av).executeShowInformationCommand(av.getCommandIteractor(), av.getMainFrame());
		}

		// Adds the Redraw flag to the flags the superclass reports for this command.
		protected Set<AcadCommandFlags> getAcadCommandFlags() {
			Set<AcadCommandFlags> acadCommandFlags = super.getAcadCommandFlags();
			acadCommandFlags.add(AcadCommandFlags.Redraw);
			return acadCommandFlags;
		}
	};

	public IceAction openSupportPanelAction = new IceAction("Send Logs to IceSupport", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			// The dialog is created and shown through the event dispatch thread helper, since
			// Swing components are to be built on that thread.
			GuiUtilities.runInEventDispatchThread(new Runnable() {

				public void run() {
					new IceSupportDialog(IceApp.getAAppFrame(), true).setVisible(true);
				}
			});
		}
	};

	public IceAction helpAction = new IceAction("ICE Help", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceHelpLoadFrame.loadHelpICE("index.html");
		}
	};

	public IceAction whatsNew = new IceAction("What's new in ICE", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			WhatsNewDialog.showWhatsNewDialog(false);
		}

		public boolean isVisible() {
			return super.isVisible();
		}
	};

	public IceAction licenseAgreementAction = new IceAction("View License Agreement", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxMainPanel.showLicenceAgreement();
		}
	};

	public IceAction aboutAction = new IceAction("About ICEbox", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxMainPanel.showAboutPanel();
		}
	};

	public IceAction insertPanelSchedule = new InsertPanelScheduleAction("Insert Panel Schedule", null);

	public IceBoxCheckBox newRender2DDebugAction = new IceBoxCheckBox("Render 2D debug") {

		// The new state is the negation of the static Render2D debug state, not of this checkbox.
		// The toggle therefore follows the global flag.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			Render2D mainView2D = callingPanel.panel2d.getMainView2D();
			callingPanel.panel2d.getMainView2D();
			mainView2D.setBasicDebug(!Render2D.isBasicDebug());
		}
	};

	public IceBoxAction debug2DTreeAction = new IceBoxAction("Debug 2D tree", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			callingPanel.panel2d.getMainView2D().showTreeDebug();
		}
	};

	public IceBoxAction printGVTLibraryAction = new IceBoxAction("Print GVTLibrary Debug", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			// Output goes to standard out, not to the logger.
			GVTLibrary.printDebug(System.out);
		}

	};

	public IceBoxAction printGVTStampHashMapAction = new IceBoxAction("Print GVT Stamps", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			// The dump is of the current solution's 2D node and goes to standard out.
			callingPanel.getSolution().get2DNode().printGVTStampHashMap(System.out);
		}

	};

	public IceBoxAction printElevationImageHashMapAction = new IceBoxAction("Print Elevation Images", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			callingPanel.getSolution().get2DNode().printElevationImageHashMap(System.out);
		}

	};

	public IceBoxAction printElevationSearchHashMapAction = new IceBoxAction("Print Elevation Search Map", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			Solution.printElevationSearchMap(callingPanel);
		}

	};

	public IceBoxCheckBox render2DSimpleDebugAction = new IceBoxCheckBox("Simple 2D debug") {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			callingPanel.panel2d.getMainView2D().setSimpleDebug();
		}
	};

	public IceBoxCheckBox antiAliasAction = new IceBoxCheckBox("2D AntiAlias") {

		// The checkbox starts from the current application-wide anti-alias flag.
		public boolean getInitialCheckBoxState(AppView av) {
			return IceApp.ANTIALIAS_2D;

		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			// The flag is flipped first, and the main 2D view then receives the new value, so the
			// view and the flag stay in step.
			IceApp.flipAntiAlias();
			callingPanel.panel2d.getMainView2D().setAntiAlias(IceApp.ANTIALIAS_2D);

		}
	};

	public IceBoxCheckBox verboseLinesAction = new IceBoxCheckBox("Toggle Wall Debug") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.VERBOSE_LINES;
		}

		// The pattern used by the debug checkboxes below is to invert the static IceBoxApp flag,
		// then set the checked state from the flag. The box therefore shows the flag's value even
		// if it drifted from the box.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.VERBOSE_LINES = !IceBoxApp.VERBOSE_LINES;
			setChecked(IceBoxApp.VERBOSE_LINES);
		}
	};

	public IceBoxCheckBox subWallDebugAction = new IceBoxCheckBox("Toggle SubWall Debug") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.SUBWALL_DEBUG;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.SUBWALL_DEBUG = !IceBoxApp.SUBWALL_DEBUG;
			setChecked(IceBoxApp.SUBWALL_DEBUG);
		}
	};

	public IceBoxCheckBox verboseBoxesAction = new IceBoxCheckBox("Toggle Box Debug") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.VERBOSE_BOXES;
		}

		// The flag is flipped before the box debug display and the solution resolve, so both run
		// with the new setting.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.VERBOSE_BOXES = !IceBoxApp.VERBOSE_BOXES;
			callingPanel.panel2d.getMainView2D().showBoxDebug();
			// The solution is resolved again so that the changed box debug flag takes effect.
			Menus.getCommandModule(callingPanel).executeResolveSolution(callingPanel);
			setChecked(IceBoxApp.VERBOSE_BOXES);
		}
	};

	public IceBoxCheckBox namedPointsDebugAction = new IceBoxCheckBox("Toggle Named Points Debug") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.NAMED_POINTS_DEBUG;
		}

		// The flag changes first, then the named points display and the resolve run with the new
		// value.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.NAMED_POINTS_DEBUG = !IceBoxApp.NAMED_POINTS_DEBUG;
			callingPanel.panel2d.getMainView2D().showNamedPoints();
			Menus.getCommandModule(callingPanel).executeResolveSolution(callingPanel);
			setChecked(IceBoxApp.NAMED_POINTS_DEBUG);
		}
	};

	public IceBoxCheckBox snapSetDebugAction = new IceBoxCheckBox("SnapSet Debug") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.SNAPSET_DEBUG;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.SNAPSET_DEBUG = !IceBoxApp.SNAPSET_DEBUG;
			setChecked(IceBoxApp.SNAPSET_DEBUG);
		}
	};

	public IceBoxCheckBox snappingDebugAction = new IceBoxCheckBox("Snapping Debug") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.SNAPPING_DEBUG;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.SNAPPING_DEBUG = !IceBoxApp.SNAPPING_DEBUG;
			setChecked(IceBoxApp.SNAPPING_DEBUG);
		}
	};

	public IceBoxCheckBox wallAnchorArea = new IceBoxCheckBox("Toggle Wall Anchor Area") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.SHOW_WALL_ANCHOR_AREA;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.SHOW_WALL_ANCHOR_AREA = !IceBoxApp.SHOW_WALL_ANCHOR_AREA;
			setChecked(IceBoxApp.SHOW_WALL_ANCHOR_AREA);
		}
	};

	public IceBoxCheckBox intersectionDebugAction = new IceBoxCheckBox("Intersection Debug Info") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.INTERSECTION_DEBUG;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.INTERSECTION_DEBUG = !IceBoxApp.INTERSECTION_DEBUG;
			setChecked(IceBoxApp.INTERSECTION_DEBUG);
		}
	};

	public IceBoxCheckBox comparenodeDebugAction = new IceBoxCheckBox("CompareNode Debug Info") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.DEBUG_COMPARENODES;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.DEBUG_COMPARENODES = !IceBoxApp.DEBUG_COMPARENODES;
			setChecked(IceBoxApp.DEBUG_COMPARENODES);
		}
	};

	public IceBoxCheckBox smoothWireCorners = new IceBoxCheckBox("Smooth Wire Corners") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.SMOOTH_WIRE_CORNERS;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.SMOOTH_WIRE_CORNERS = !IceBoxApp.SMOOTH_WIRE_CORNERS;
			// Wire corners depend on this flag, so the solution is resolved again after flipping
			// it.
			Menus.getCommandModule(callingPanel).executeResolveSolution(callingPanel);
			setChecked(IceBoxApp.SMOOTH_WIRE_CORNERS);
		}
	};

	public IceBoxCheckBox zipperDebugToggle = new IceBoxCheckBox("Zipper Debug") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.ZIPPER_DEBUG;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.ZIPPER_DEBUG = !IceBoxApp.ZIPPER_DEBUG;
			setChecked(IceBoxApp.ZIPPER_DEBUG);
		}
	};

	public IceBoxCheckBox protectedStyleDebugToggle = new IceBoxCheckBox("Protected Style Debug") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.SHOW_LOCK_ON_PROTECTED_STYLES;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.SHOW_LOCK_ON_PROTECTED_STYLES = !IceBoxApp.SHOW_LOCK_ON_PROTECTED_STYLES;
			setChecked(IceBoxApp.SHOW_LOCK_ON_PROTECTED_STYLES);
		}
	};

	public IceBoxAction printScreenInfoAction = new IceBoxAction("Screen Info", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.printScreenInfo();
		}

	};

	public IceBoxAction layerDebug = new IceBoxAction("Layer Debug", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceLayerDefinitions.printValidChoices();
		}

	};

	public IceBoxAction selectionEnhancer = new IceBoxAction("Selection Enhancement Tool", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			SelectionEnhancerTool.open();
		}

	};

	public IceBoxAction importSpreadsheet = new IceBoxAction("Import Simple Spreadsheet", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			Spreadsheet.importSpreadsheetAction();
		}

	};

	public IceBoxAction exportSpreadsheet = new IceBoxAction("Export Simple Spreadsheet", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			SimpleSpreadsheetExporter.exportData();
		}

	};

	public IceBoxAction pnPlacer = new IceBoxAction("PN Placer", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			// The placer object is not kept; constructing it is the whole action.
			new PNPlacer();
		}

	};

	public IceBoxAction matrixViewer = new IceBoxAction("Matrix Viewer", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());

			// The matrix viewer window is obtained and shown later on the event dispatch thread,
			// not inside this handler.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					MatrixViewFrame window = MatrixViewFrame.getInstance();
					window.setVisible(true);
				}
			});
		}

	};

	public IceBoxCheckBox textureDebugToggle = new IceBoxCheckBox("3D Texture Debug") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.TEXTURE_DEBUG;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.TEXTURE_DEBUG = !IceBoxApp.TEXTURE_DEBUG;
			setChecked(IceBoxApp.TEXTURE_DEBUG);
		}
	};
}
