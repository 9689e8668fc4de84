/*
 * Builds and runs the main editing window for one Solution. The constructor assembles a top
 * toolbar, then a secondary toolbar, then the central Ice2dPanel. The top toolbar holds the 2D
 * panel's left toolbar, glue, and the plugin, VR, 3D, quote and ICEcad buttons; the secondary
 * toolbar holds the grid, ortho, snap, confirm, unit, currency and notification toggles. The
 * constructor then hooks up the menu bar and the selection, command-state, property and progress
 * listeners. Most action fields either forward to the Render2D returned by
 * panel2d.getMainView2D(), or wrap work in an IceQueueExecutable and run it as a Command through
 * the solution's CommandModule. Static toggle flags such as gridState and snapState are shared by
 * every panel; propertyChanged writes them from UserConfigurationProperties and pushes them onto
 * the buttons on the event dispatch thread.
 */
package net.lanmerex.icebox;

import com.dalmedex.connectors.ui.ConnectionsDialog;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.engine3d.entities.AvatarEntity;
import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;
import com.dalmedex.icebox.icecore.actions.ZoomToEntityAction;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.dimensions.AlignCommand;
import com.dalmedex.icebox.icecore.kingmaker.actions.LaunchKingMakerCustomizationEditorAction;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;
import com.dalmedex.icebox.icecore.plandetails.PlanDetailConstructor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.PartnerPoints;
import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DDXFNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTNode;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.LayerControl;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icebox.canvas2d.userinteraction.PlanHandler;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icebox.ice2dViewer.IceToolBar;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icecomponents.ICEProgressBar;
import net.lanmerex.icecomponents.ICEProgressState;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icehelp.IceHelpFrame;
import net.lanmerex.icehelp.IceHelpLoadFrame;
import net.lanmerex.icelib.StatObject;
import net.lanmerex.icelib.config.IceCurrency;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.custom.CustomImageTexturable;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.filehandling.FileFilters.CSVFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.TXTFileFilter;
import net.lanmerex.icelib.filehandling.SifFileFilter;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.filehandling.WriteSIFfiles;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntityFilter;
import net.lanmerex.icelib.main.DXFUtilities.DXFBref;
import net.lanmerex.icelib.main.DesignEntity;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.ElevationClusterUtilities;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LayerListItem;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.WarningQuestionPartCounter;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateEvent;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.commandmodules.CopyPanelStyleCommand;
import net.lanmerex.icelib.main.commandmodules.ExplodeEntityProxyCommand;
import net.lanmerex.icelib.main.commandmodules.ExplodeEntityProxyParentCommand;
import net.lanmerex.icelib.main.commandmodules.IceViews;
import net.lanmerex.icelib.main.commandmodules.KeyAlikeCommand;
import net.lanmerex.icelib.main.commandmodules.NewCommand;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;
import net.lanmerex.icelib.main.commandmodules.PastePanelStyleCommand;
import net.lanmerex.icelib.main.commandmodules.ReferenceCopyAddCommand;
import net.lanmerex.icelib.main.commandmodules.ReferenceCopyCommand;
import net.lanmerex.icelib.main.commandmodules.SaveCommand;
import net.lanmerex.icelib.main.commandmodules.ShowEntityInAllViewsCommand;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.quote.JDICBrowserPanel;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.viewers.IEViewer;
import net.lanmerex.icelib.report.viewers.ReportIEViewer;
import net.lanmerex.icelib.report.viewers.ReportTreeViewer;
import net.lanmerex.icelib.ui.SetMeasurementUnitDialog;
import net.lanmerex.icelib.ui.SolutionDisplayFrame;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.userpreferences.IceBooleanProperty;
import net.lanmerex.icelib.ui.userpreferences.IceFloatProperty;
import net.lanmerex.icelib.ui.userpreferences.IceOptionProperty;
import net.lanmerex.icelib.ui.userpreferences.IceProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.utils.HTMLViewerPane;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.WarningType;
import net.lanmerex.icelib.warnings.underwood.OpenReviewBoardCommand;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.lanmerex.menus.Menus;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.InputDialog;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.MemoryDebug;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.utilities.StaticTimers;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.catalogs.authoring.tools.SelectionEnhancerTool;
import net.dalmedex.catalogs.cableSystem.utils.AutoCableStampAssistant;
import net.dalmedex.icebox.actions.CloseWindowAction;
import net.dalmedex.icebox.actions.CreateTypicalAction;
import net.dalmedex.icebox.audit.catalog.FinishAuditor;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.ui.HelpAboutPluginTableModel;
import net.dalmedex.icebox.ui.MoreButton;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.XYMirror;
import net.dalmedex.icecore.icecad.ice.action.ConnectToIceCadDocumentAction;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceBoxToolbarAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMarginPopupMenuAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceVersionAdapter;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class IceBoxMainPanel extends JPanel implements WindowListener, IceBoxConstants, MouseListener, CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, AppView, CommandInterator, SelectionListener, IceViews {

    /**
     * Written only at trace level, around the save-confirm answer and around partner-point
     * changes.
     */
    private static Logger logger = Logger.getLogger(IceBoxMainPanel.class);

    /**
     * Frame title and help-relative HTML path that showLicenceAgreement passes to the shared
     * HTMLViewerPane.
     */
    public static final String LICENSE_AGREEMENT_FRAME_TITLE = "License Agreement";
    public static final String LICENSE_AGREEMENT_HTML = "manual/01504/t01504.html";

    /**
     * Kind codes for ListenForRightClick. Only DEBUG, SAMPLE_SOLUTIONS, ENTITY and TOOLBAR make
     * its constructor build a menu; the other codes leave its popup null, so no menu appears.
     * These fields are static but not final, so reassigning one changes which branch matches.
     */
    public static int DEFAULT_POPUP = 0;
    public static int DEBUG_POPUP = 1;
    public static int SAMPLE_SOLUTIONS_POPUP = 2;
    public static int CLONE_SOLUTION_POPUP = 3;
    public static int ENTITY_POPUP = 4;
    public static int TOOLBAR_POPUP = 5;
    public static int MENUBAR_POPUP = 6;
    /**
     * Holds one item per quote adapter whose action is visible. It is shown from the arrow button,
     * which the constructor adds only when more than one such adapter exists.
     */
    private JPopupMenu quotePopupMenu;
    /**
     * Set through setMainApp. closeIceBoxView removes it from IceApp.iceApps, keeps it as
     * IceApp.inactiveApp and drops its property listeners.
     */
    private IceBoxApp app;
    /**
     * Cursor saved when a solving command starts and restored when it ends. Null means nothing is
     * saved, and commandModuleStateChanged tests for null so repeated start events do not
     * overwrite the saved cursor.
     */
    private Cursor oldCursor;
    /**
     * Model edited by this panel. It is package-private, and the anonymous actions and queued
     * tasks read it when they run, not when they are built.
     */
    Solution solution;
    private LayerControl layerControl;

    protected static String version = "$Revision$";

    private static final String COPYRIGHT_TEXT = "  " + IceBoxConstants.LabelCopyright_Text;

    /**
     * Static, so viewers are shared across all panels and keyed by the caller's key string.
     * displayReport reuses a visible viewer for a key and replaces a missing or hidden one.
     */
    private static Map<String, ReportTreeViewer> reportTreeViewers = new HashMap<String, ReportTreeViewer>();

    JMenuBar menuBar;

    private ReportIEViewer reportViewer = ReportIEViewer.getInstance();
    private IEViewer ieViewer = null;

    public JFrame parentFrame;

    public Ice2dPanel panel2d;
    /**
     * Static and shared by every panel; the constructor writes "Zoom: <scale> X" into it from the
     * 2D view's current scale.
     */
    public static JLabel scaleLabel = new JLabel();

    /**
     * Mouse-over text set by setMouseOverLabel; it sits in column 9, row 1 of labelPanel's grid.
     */
    JLabel cursorLabelDistance;

    /**
     * Starts with the home currency text. Its right-click chooser only works when the constructor
     * attaches this panel as a mouse listener.
     */
    private JLabel lblCurrency = new JLabel(IceBoxConfiguration.getHomeCurrency());

    /**
     * These buttons stay null when the constructor's license or configuration checks skip them, so
     * the reset and freeze methods test each one for null.
     */
    public JToggleButton ice2DButton; //to view console
    public JToggleButton ice3DButton;
    public JToggleButton realityButton;
    public JToggleButton vrButton;
    public JToggleButton vrButtonExternal;
    public JToggleButton iceScapes3DButton;
    public JToggleButton iceScapes3DButtonExternal;

    private JToggleButton cadButton;
    private JPopupMenu cadPopupMenu;
    private JMenuItem iceCadExportAction;
    private JMenuItem iceCadRemoveDwgAction;

    /**
     * When several quote adapters are visible, the button of the last one wins. It stays null when
     * none is visible.
     */
    public JToggleButton quoteButton;
    public JToolBar rightTopToolBar;
    JToggleButton rulesButton;
    JToggleButton scrollButton;
    JToggleButton snapButton;
    JToggleButton warningUndefinedButton;
    JToggleButton warningSoftButton;
    JToggleButton questionButton;
    JToggleButton partsButton;
    JToggleButton gridButton;
    JToggleButton orthoButton;
    JToggleButton confirmButton;
    JToggleButton autoCableButton;
    private JButton measurementUnitButton;

    JToolBar quickButtonBar;
    /**
     * setProgressBarVisible shows exactly one of progressBar and labelPanel at a time.
     * memoryDebugBar stays hidden until setMemoryDebug starts it.
     */
    ICEProgressBar progressBar = new ICEProgressBar();
    ICEProgressBar memoryDebugBar = new ICEProgressBar(false);
    JPanel labelPanel = new JPanel();

    /**
     * Menu item that carries the checkmark. createQuoteOption points it at each new item, so after
     * construction it is the last quote item, matching the last adapter whose button became
     * quoteButton.
     */
    private JMenuItem selectedQuoteOption;
    //**********************************************************************
    // IceBox Settings
    //**********************************************************************

    public static boolean allowSolveInternalCoincidences = true;
    public static boolean allowSolvePrimarySnap = true;
    public static boolean allowSolveSecondarySnap = true;
    public static boolean allowSolveSimpleSnap = true;

    //**********************************************************************
    // IceBox Actions
    //**********************************************************************

    //Box Menu Rebuild Status
    public int boxMenuRebuildStatus = 0;

    //******************************************************************
    // general Actions
    //******************************************************************

    public AbstractAction closeAction = new AbstractAction("Close") {
        // Reaches getCloseAction, which only shows the not-implemented message. Closing the window
        // goes through windowClosing and getCloseWindow instead.
        public void actionPerformed(ActionEvent ae) {
            getCloseAction();
        }
    };


    /**
     * Opens SetMeasurementUnitDialog over the parent frame. resetMeasurementUnit is what refreshes
     * this panel's unit button label afterwards.
     */
    private AbstractAction measurementUnitAction = new AbstractAction("Set Measurement Unit") {
        public void actionPerformed(ActionEvent ae) {
            new SetMeasurementUnitDialog(parentFrame, true);
        }
    };

    /**
     * Static and shared by all panels. Each run of freezeIceAction inverts it directly on the
     * calling thread, without going through the ICE event queue.
     */
    public static boolean iceFreeze = false;
    public static boolean showTermsForSFN = true;

    //******************************************************************
    // Edit Actions
    //******************************************************************

    private AbstractAction freezeIceAction = new AbstractAction("Freeze ICE Solving") {
        public void actionPerformed(ActionEvent ae) {
            iceFreeze = !iceFreeze;
        }
    };

    /**
     * Null until initializeAbstractActions runs early in the constructor, before Ice2dPanel is
     * built.
     */
    public IceEventAction escapeAction = null;

    public AbstractAction flipAction = null;
    /**
     * Static, yet created per panel in initializeAbstractActions. Each newly built panel therefore
     * replaces these actions, and eraseAction, with ones bound to its own panel2d.
     */
    public static IceEventAction raiseHeightAction = null;
    public static IceEventAction lowerHeightAction = null;

    public AbstractAction previewSwitchAction = null;


    /**
     * Forwards to getElevation, which hands elevation creation to the 2D view.
     */
    public AbstractAction elevationAction = new AbstractAction("Create Elevation") {
        public void actionPerformed(ActionEvent ae) {
            getElevation();
        }
    };

    public static IceEventAction eraseAction = null;

    public AbstractAction debugAction = new AbstractAction("debug") {
        public void actionPerformed(ActionEvent ae) {
            panel2d.getMainView2D().showTreeDebug();
        }
    };

    public AbstractAction nextBetterSnapAction = new AbstractAction("nextBetterSnap") {
        public void actionPerformed(ActionEvent ae) {
            panel2d.getMainView2D().nextBetterSnap();
        }
    };


    public AbstractAction renderScaleAction = new AbstractAction("RenderScaleToggle") {
        public void actionPerformed(ActionEvent ae) {
            panel2d.getMainView2D().toggleRenderScaleMultiplier();
        }
    };

    /**
     * An IceEventAction, so the work goes in iceEventActionPerformed. It asks the solution's
     * CommandModule to toggle snapped freestanding worksurfaces.
     */
    public IceEventAction FreestandingSnappedWSAction = new IceEventAction("FreestandingSnappedWSToggle") {
        public void iceEventActionPerformed(ActionEvent ae) {
            getToggleFreestandingSnappedWorksurfaces();
        }
    };

    public AbstractAction minimumStampAction = new AbstractAction("MinimumStampAction") {
        public void actionPerformed(ActionEvent ae) {
            // toggleMinimumStampDimension changes a static setting on Ice2DGVTNode and returns the
            // new value. That value is shown as cursor text, and the repaint makes the text appear
            // at once.
            float x = Ice2DGVTNode.toggleMinimumStampDimension();
            panel2d.getMainView2D().setCursorText("" + x);
            panel2d.getMainView2D().repaint();
        }
    };

//	*********************************************
//	Tool Bar Actions
//	*********************************************

    public AbstractAction panAction = new AbstractAction("Pan") {
        public void actionPerformed(ActionEvent ae) {
            getPanAction();
        }
    };
    public AbstractAction moveAction = new AbstractAction("Move") {
        public void actionPerformed(ActionEvent ae) {
            // Calls moveEntities with zero offsets on both axes. createRightClickMenu enables this
            // action only when the selection is non-empty.
            panel2d.getMainView2D().moveEntities(0, 0);
        }
    };

    public AbstractAction equalizeSegmentsAction = new AbstractAction("Equalize Segments") {
        public void actionPerformed(ActionEvent ae) {
            panel2d.getMainView2D().fixSegmentsDialog();
        }
    };
    public AbstractAction measureAction = new AbstractAction("Measure Tool") {
        public void actionPerformed(ActionEvent ae) {
            panel2d.getMainView2D().initializeMeasureTool();
        }
    };
    public AbstractAction dimensionAction = new AbstractAction("Dimension Tool") {
        public void actionPerformed(ActionEvent ae) {
            panel2d.getMainView2D().initializeDimensionTool();
        }
    };
    public AbstractAction angularDimensionAction = new AbstractAction("Angular Dimension Tool") {
        public void actionPerformed(ActionEvent ae) {
            panel2d.getMainView2D().initializeAngularDimensionTool();
        }
    };
    public AbstractAction offsetAction = new AbstractAction("Offset") {
        public void actionPerformed(ActionEvent ae) {
            panel2d.getMainView2D().offSet();
        }
    };
    /**
     * Field initializers run before the constructor body, so CreateTypicalAction receives this
     * panel while solution and panel2d are still null.
     */
    public AbstractAction typicalSolutionAction = new CreateTypicalAction(this);

    public AbstractAction planDetailAction = new AbstractAction("Create Plan Detail") {
        public void actionPerformed(ActionEvent ae) {
            getPlanDetail(new PlanDetailConstructor());
        }
    };

    public AbstractAction horizontalSplitAction = new AbstractAction("Split Horizontally") {
        public void actionPerformed(ActionEvent ae) {
            // The split runs later on the ICE event queue and reads the solution field at that
            // time.
            ICEEventQueue.scheduleEvent(new IceQueueExecutable("Horizontal Split") {
                public void executeTask() {
                    getCommandModule().executeSplitTileHorizontalCommand(solution);
                }
            });

            // Enable state is refreshed on the calling thread right after scheduling. The third
            // argument is true when a paste solution exists.
            IEExpertUtilities.setActionsEnable(IceBoxMainPanel.this, solution, IEExpertUtilities.getPasteSolution() != null);
        }
    };
    public AbstractAction verticalSplitAction = new AbstractAction("Split Vertically") {
        public void actionPerformed(ActionEvent ae) {
            // Same flow as horizontalSplitAction, using the vertical split command.
            ICEEventQueue.scheduleEvent(new IceQueueExecutable("Vertical Split") {
                public void executeTask() {
                    getCommandModule().executeSplitTileVerticalCommand(solution);
                }
            });

            IEExpertUtilities.setActionsEnable(IceBoxMainPanel.this, solution, IEExpertUtilities.getPasteSolution() != null);
        }
    };

    public AbstractAction addWireAction = new IceEventAction("Add Wire") {
        public void iceEventActionPerformed(ActionEvent ae) {
            panel2d.getMainView2D().handlePressedWireTool();
        }
    };

    public AbstractAction autoDimensionAction = new IceEventAction("Auto Dimension") {
        public void iceEventActionPerformed(ActionEvent ae) {
            getCommandModule().executeAutoDimensionCommand(solution);
        }
    };

    //******************************************************************
    // Menu Actions(File Actions)
    //******************************************************************
    public AbstractAction recentAction = new AbstractAction("Recent Files") {
        public void actionPerformed(ActionEvent ae) {
            getRecentAction();
        }
    };


    //******************************************************************
    // Menu Actions(View Actions)
    //******************************************************************
    public AbstractAction rotateAction = new AbstractAction("Rotate") {
        public void actionPerformed(ActionEvent ae) {
            getRotate();
        }
    };

    public ZoomToEntityAction zoomToIn3D = new ZoomToEntityAction();

    public AbstractAction zoomToIn2D = new AbstractAction("Zoom to in Plan View") {

        // Overridden instead of relying on the stored enabled flag, so every query recomputes the
        // answer from the current TransformableEntity selection.
        public boolean isEnabled() {
            List<TransformableEntity> selected = solution.getSelectedEntitiesByClass(TransformableEntity.class, true);
            return selected != null && selected.size() > 0;
        }

        public void actionPerformed(ActionEvent ae) {
            final List<TransformableEntity> selected = solution.getSelectedEntitiesByClass(TransformableEntity.class, true);
            // The selection is checked again when the action fires; a null or empty selection does
            // nothing.
            if (selected != null && selected.size() > 0) {
                // The view list holds only ICE_2D_VIEW, so ShowEntityInAllViewsCommand acts in the
                // plan view alone.
                final Collection<ICE_VIEW> views = new Vector<ICE_VIEW>();
                views.add(ICE_VIEW.ICE_2D_VIEW);
                // The command is built and scheduled from inside a queued task, using the
                // selection captured when the action fired.
                ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
                    public void executeTask() {
                        new ShowEntityInAllViewsCommand(solution, selected, IceBoxApp.getMainPanel(), views, true).scheduleExecute(CommandModule.getIceConsole());
                    }
                });
            }
        }
    };

    /**
     * Attaches the topmost parent of the first selected entity to the avatar.
     */
    public AbstractAction attachToAvatar = new AbstractAction("Attach to Avatar") {

        // Same live-selection rule as zoomToIn2D.
        public boolean isEnabled() {
            List<TransformableEntity> selected = solution.getSelectedEntitiesByClass(TransformableEntity.class, true);
            return selected != null && selected.size() > 0;
        }

        public void actionPerformed(ActionEvent e) {
            // Reads the selection of the solution behind IceBoxApp.getMainPanel() rather than this
            // panel's own field, so it follows whichever panel the app reports as main.
            List<TransformableEntity> selected = IceBoxApp.getMainPanel().getSolution().getSelectedEntitiesByClass(TransformableEntity.class, true);
            if (selected == null || selected.isEmpty())
                return;
            for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                // Every avenue receives the unique id of the first selected entity's topmost
                // parent; with several entities selected, only the first counts. The boolean true
                // marks an attach request.
                avenue.attachEntityToAvatar(null, selected.get(0).getTopmostParentEntity().getUniqueId(), true);
            }
        }
    };

    /**
     * Detaches any entity currently attached to the avatar.
     */
    public AbstractAction detachFromAvatar = new AbstractAction("Detach from Avatar") {
        public void actionPerformed(ActionEvent e) {
            // An id of 0 with false is the detach request, sent to every avenue.
            for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                avenue.attachEntityToAvatar(null, 0L, false);
            }
        }
    };


    /**
     * Built in the constructor once panel2d exists, since each of these actions takes it as an
     * argument.
     */
    public OtherKeyDispatchAction otherKeyDispatchAction;
    public FlipOnYAction flipLeft90Action;
    public FlipOnYAction flipRight90Action;
    public MirrorAction mirrorActionX;
    public MirrorAction mirrorActionY;
    public MirrorAction mirrorActionXY;

    //******************************************************************
    // Menu Actions(Settings Actions)
    //******************************************************************

    public AbstractAction rulesAction = new AbstractAction("Page Rules") {
        public void actionPerformed(ActionEvent ae) {
            getRulesAction();
        }
    };
    public AbstractAction scrollAction = new AbstractAction("Scroll Bars") {
        public void actionPerformed(ActionEvent ae) {
            getScrollAction();
        }
    };

    //******************************************************************
    // Tool Bar Actions
    //******************************************************************

    public AbstractAction selectAction = new AbstractAction("Select") {
        public void actionPerformed(ActionEvent ae) {
            getSelectAction();
        }
    };

    public AbstractAction trimAction = new AbstractAction("Trim") {
        public void actionPerformed(ActionEvent ae) {
            getTrimAction();
        }
    };


    public AbstractAction view2dAction = new AbstractAction("2D") {
        public void actionPerformed(ActionEvent ae) {
            setPanel2dView();
        }
    };

    public AbstractAction currencyEditAction = new AbstractAction("Edit currency rates") {
        public void actionPerformed(ActionEvent ae) {
            // Only shows a fixed text message over the main frame.
            IceOptionPane.showMessageDialog(getMainFrame(), "Soon in theaters near you!");
        }
    };

    /**
     * Static. postCommand sets it true after an open command and false after a new-solution
     * command.
     */
    public static boolean showSavedLayerSettings = false;

    //******************************************************************
    // Menu Actions(Tools Actions)
    //******************************************************************


    public AbstractAction showStats = new AbstractAction("Show Statistics") {

        public void actionPerformed(ActionEvent ae) {
            // A fresh StatObject is filled by runStatistics and rendered as text.
            // displayStatistics does the same but parents the dialog on IceApp's main window.
            StatObject statObject = new StatObject(false);
            solution.runStatistics(statObject);
            IceOptionPane.showMessageDialog(getMainFrame(), statObject.getVisualStatisticsString());
        }
    };

    public AbstractAction viewCostBreakdownAction = new AbstractAction("Cost Breakdown") {
        public void actionPerformed(ActionEvent ae) {
        }
    };

    public AbstractAction setZoomToolAction = new AbstractAction("Zoom") {
        public void actionPerformed(ActionEvent ae) {
            panel2d.getMainView2D().resetTool();
            panel2d.showZoomPanel();
        }
    };

    public AbstractAction setZoomAllToolAction = new AbstractAction("Zoom all") {
        public void actionPerformed(ActionEvent ae) {
            doZoomAll();
        }
    };

    public AbstractAction setZoomInToolAction = new AbstractAction("Zoom In") {
        public void actionPerformed(ActionEvent ae) {
            panel2d.getMainView2D().setZoomIn();
        }
    };

    public AbstractAction setZoomOutToolAction = new AbstractAction("Zoom Out") {
        public void actionPerformed(ActionEvent ae) {
            panel2d.getMainView2D().setZoomOut();
        }
    };

    /**
     * Unlike setZoomInToolAction, which calls setZoomIn, these two call Render2D's
     * handlePressedZoomIn and handlePressedZoomOut entry points.
     */
    public AbstractAction zoomInAction = new AbstractAction("Zoom In") {
        public void actionPerformed(ActionEvent ae) {
            getRender2D().handlePressedZoomIn();
        }
    };

    public AbstractAction zoomOutAction = new AbstractAction("Zoom Out") {
        public void actionPerformed(ActionEvent ae) {
            getRender2D().handlePressedZoomOut();
        }
    };

    public AbstractAction switchBetweenILineAndStampSolutions = new AbstractAction("switchBetweenILineAndStampSolutions") {
        public void actionPerformed(ActionEvent ae) {
            // A switch to the resulting draw mode is queued only when toggleDrawMode returns true.
            if (getRender2D().toggleDrawMode()) {
                getRender2D().queueSwitchDrawMode(getRender2D().getDrawMode());
            }
        }
    };

    public AbstractAction showWarningDetailsMouseOverAction = new AbstractAction("showWarningDetailsMouseOverAction") {
        public void actionPerformed(ActionEvent ae) {
            // getRender2D returns null when panel2d is null, as in a panel made by the private
            // constructor; this check skips the call in that case.
            if (getRender2D() != null)
                getRender2D().showWarningDialogMouseOver();
        }
    };

    /**
     * insertAction queues STAMP and drawAction queues DRAW. toggleInsertDrawAction and
     * switchBetweenILineAndStampSolutions leave the choice to toggleDrawMode.
     */
    public AbstractAction insertAction = new AbstractAction("Insert") {
        public void actionPerformed(ActionEvent ae) {
            getRender2D().queueSwitchDrawMode(DrawMode.STAMP);
        }
    };

    public AbstractAction toggleInsertDrawAction = new AbstractAction("ToggleInsertDraw") {
        public void actionPerformed(ActionEvent ae) {
            if (getRender2D().toggleDrawMode()) {
                getRender2D().queueSwitchDrawMode(getRender2D().getDrawMode());
            }
        }
    };

    public AbstractAction drawAction = new AbstractAction("Draw") {
        public void actionPerformed(ActionEvent ae) {
            getRender2D().queueSwitchDrawMode(DrawMode.DRAW);
        }
    };

    public AbstractAction nextUnfinishedMapping = new AbstractAction("Next") {
        @SuppressWarnings("unchecked")
        public void actionPerformed(ActionEvent ae) {
            // The search runs on its own named thread, so the event dispatch thread stays free
            // while the catalog tree is walked.
            new Thread("Unfinished.Searcher") {
                public void run() {
                    // Walks the world catalog tree depth-first from its root.
                    // FinishAuditor.getNextEntity returns the DumbSolution to move to, or null
                    // when there is none.
                    DumbSolution nextDumb = FinishAuditor.getNextEntity(((DefaultMutableTreeNode) Ice2dPanel.getWorldCatalogTree().getModel().getRoot()).depthFirstEnumeration());
                    // When nothing is found, the thread ends without any visible change.
                    if (nextDumb != null) {
                        FinishAuditor.setSolution(nextDumb);
                        // The tree path is built here, off the dispatch thread, from the parent
                        // solution set's path.
                        final TreePath treePath = new TreePath(nextDumb.getParentSolutionSet().getPath());
                        // Tree selection is Swing state, so it is changed through invokeLater on
                        // the event dispatch thread.
                        SwingUtilities.invokeLater(
                                new Runnable() {
                                    public void run() {
                                        Ice2dPanel.getWorldCatalogTree().setSelectionPath(treePath);
                                    }
                                }
                        );
                    }
                }
            }.start();
        }
    };
    public AbstractAction prevUnfinishedMapping = new AbstractAction("Previous") {
        public void actionPerformed(ActionEvent ae) {
        }
    };

    public AbstractAction setZoomSelectToolAction = new AbstractAction("Zoom Select") {
        public void actionPerformed(ActionEvent ae) {
            getZoomSelectAction();
        }
    };

    /**
     * The four layout actions pass options 1 to 4 to iceBoxLayout.
     */
    public AbstractAction showOnlyIceBox = new AbstractAction("onlyIceBox") {
        public void actionPerformed(ActionEvent ae) {
            iceBoxLayout(1);
        }
    };

    public AbstractAction showIceBoxAndThreeD = new AbstractAction("iceBoxAndThreeD") {
        public void actionPerformed(ActionEvent ae) {
            iceBoxLayout(2);
        }
    };

    public AbstractAction showIceBoxQuoteThreeD = new AbstractAction("iceBoxQuoteThreeD") {
        public void actionPerformed(ActionEvent ae) {
            iceBoxLayout(3);
        }
    };
    public AbstractAction showIceBoxASTQuoteThreeD = new AbstractAction("iceBoxASTQuoteThreeD") {
        public void actionPerformed(ActionEvent ae) {
            iceBoxLayout(4);
        }
    };

    public AbstractAction redrawAction = new IceEventAction("Redraw") {
        public void iceEventActionPerformed(ActionEvent ae) {
            repaintSolution();
        }
    };

    public AbstractAction splitSegmentVerticallyAction = new AbstractAction("Split Segment Vertically") {
        public void actionPerformed(ActionEvent ae) {

        }
    };

    /**
     * Cached ortho step in radians. Null until getOrthoAngle loads it or updateOrthoAngle sets it.
     */
    private static Float orthoAngle = null;

    public AbstractAction searchAction = new AbstractAction("Search...") {
        public void actionPerformed(ActionEvent ae) {
            getSearchAction();
        }
    };

    public AbstractAction searchAttributeAction = new AbstractAction("Add/Delete Search Attribute") {
        public void actionPerformed(ActionEvent ae) {
            getSearchAttributeAction();
        }
    };
    /**
     * Static flags shared by every panel. Toggle buttons take their initial selection from these,
     * and propertyChanged overwrites most of them from user settings.
     */
    public static boolean pasteAttributesPossible = false;
    public static boolean copyAttributesPossible = false;
    public static boolean keyAlikeState = true;


    public static boolean gridState = false;
    public static boolean snapState = true;
    public static boolean orthoState = true;
    public static boolean warningOnOffState = true;
    public static boolean warningReviewableState = true;
    public static boolean warningUndefinedState = true;
    public static boolean warningSoftState = true;
    public static boolean questionState = true;
    public static boolean partsState = true;
    public static boolean autoCableState = false;
    public static boolean confirmState = false;

    /**
     * Order matters here. The actions come first because eraseAction.setEnabled is called below.
     * Then panel2d is built, because the flip, mirror and key actions and the toolbar code read
     * it. Menus and listeners come last, once every button exists.
     */
    public IceBoxMainPanel(JFrame parentFrame_, boolean only3D, Solution solution) {
        this.parentFrame = parentFrame_;
        this.solution = solution;

        //************************************************************
        //Create Abstract Actions(before panel2d is created)
        //************************************************************
        initializeAbstractActions();
        //************************************************************
        //Create the 2D panel
        //************************************************************
        this.panel2d = new Ice2dPanel(solution, this);
        otherKeyDispatchAction = new OtherKeyDispatchAction(panel2d);
        // 90 degrees is about 1.5708 radians. The left flip gets the positive value and the right
        // flip the negative one.
        double d = Math.toRadians(90);
        flipLeft90Action = new FlipOnYAction((float) d, panel2d);
        flipRight90Action = new FlipOnYAction((float) -d, panel2d);
        // The XYMirror flags pick the axes: X only, Y only, then both.
        mirrorActionX = new MirrorAction(new XYMirror(true, false), panel2d);
        mirrorActionY = new MirrorAction(new XYMirror(false, true), panel2d);
        mirrorActionXY = new MirrorAction(new XYMirror(true, true), panel2d);


        // The frame no longer closes by itself. Closing goes through windowClosing, which
        // schedules CloseWindowAction, provided this panel is registered as the frame's window
        // listener.
        parentFrame_.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        cursorLabelDistance = new JLabel("");
        rightTopToolBar = new JToolBar();
        rightTopToolBar.setFloatable(false);

        // Plugin toolbar adapters fill rightTopToolBar first, so their components come before the
        // built-in VR, 3D, quote and ICEcad buttons.
        Iterator<IceBoxToolbarAdapter> toolbarAdapterIterator = PluginManager.getIceBoxMainPanelCustomizer().getIceBoxToolbarAdapters().iterator();
        while (toolbarAdapterIterator.hasNext()) {
            toolbarAdapterIterator.next().populateTopRightToolbarArea(rightTopToolBar, this);
        }

        if (IceBoxApp.ENABLE_CONSOLE)
            ice2DButton = GuiUtilities.createIconJToggleButton("View IceConsole", IconConstants.TWO_D_ICON, Menus.getInstance().viewConsoleAction.getIceBoxMainPanelAction(this));

        // The VR buttons depend on a registration bit. The external VR button also needs
        // IceApp.demosAndShows, and the reality button needs a second registration bit.
        if (IceBoxConfiguration.isRegistrationBitOn(65)) {
            vrButton = GuiUtilities.createIconJToggleButton("ICEvr", IconConstants.VR_ICON, Menus.getInstance().showVR.getIceBoxMainPanelAction(this));
            rightTopToolBar.add(vrButton);
            if (IceApp.demosAndShows) {
                vrButtonExternal = GuiUtilities.createIconJToggleButton("ICEvr - Unity", IconConstants.VR_G_ICON, Menus.getInstance().showVRExternal.getIceBoxMainPanelAction(this));
                rightTopToolBar.add(vrButtonExternal);
            }
            if (IceBoxConfiguration.isRegistrationBitOn(SceneGraphTransmitter.ICE_REALITY_LICENSE_BIT)) {
                realityButton = GuiUtilities.createIconJToggleButton("ICEreality", IconConstants.ICEREALITY_ICON, Menus.getInstance().showIceReality.getIceBoxMainPanelAction(this));
                rightTopToolBar.add(realityButton);
            }
        }
        // The 3D button is added in every configuration.
        ice3DButton = GuiUtilities.createIconJToggleButton("View 3D", IconConstants.THREE_D_ICON, Menus.getInstance().show3D.getIceBoxMainPanelAction(this));
        rightTopToolBar.add(ice3DButton);

        Menus menus = Menus.getInstance();
        int numberOfQuoteAdapters = 0;
        quotePopupMenu = new JPopupMenu("Quote Menu");
        Collection<IceQuoteAdapter> adapters = PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters();
        // Adapters without an action, or whose action is not visible, add neither a button nor a
        // menu item.
        for (IceQuoteAdapter iceQuoteAdapter : adapters) {
            IceAction quoteAction = iceQuoteAdapter.getQuoteAction();
            if (quoteAction != null && quoteAction.isVisible()) {
                // Each visible adapter creates a new toggle button and overwrites quoteButton;
                // only the final one is added to the toolbar below.
                quoteButton = GuiUtilities.createIconJToggleButton(iceQuoteAdapter.getQuoteMenuName(), iceQuoteAdapter.getQuoteIcon(), quoteAction.getIceBoxMainPanelAction(this));
                // Every visible adapter also gets an entry in quotePopupMenu. As a side effect,
                // createQuoteOption records that entry as selectedQuoteOption.
                quotePopupMenu.add(createQuoteOption(iceQuoteAdapter.getQuoteAction().getIceBoxMainPanelAction(this)));
                numberOfQuoteAdapters++;
            }
        }
        if (quoteButton != null) {
            // In dealer price view this panel listens on the button, so a right-click opens the
            // margin popup through mouseClicked.
            if (IceBoxConfiguration.isDealerPriceView()) {
                quoteButton.addMouseListener(this);
            }
            // With two or more adapters, the button shows the generic quote icon instead of the
            // last adapter's icon.
            if (numberOfQuoteAdapters > 1) {
                quoteButton.setIcon(IconConstants.QUOTE_ICON);
            }
            // Presentation mode keeps the quote button and its menu arrow off the toolbar,
            // although quoteButton itself still exists.
            if (!IceBoxConfiguration.isPresentationICE()) {
                rightTopToolBar.add(quoteButton);

                if (numberOfQuoteAdapters > 1) {
                    // selectedQuoteOption is set here because more than one adapter means
                    // createQuoteOption ran; the last quote item gets the checkmark.
                    selectedQuoteOption.setIcon(IconConstants.BLACK_CHECKMARK);
                    JButton quoteMenuOptionButton = GuiUtilities.createIconJButton("Quote Menu", IconConstants.MENU_ARROW, null);
                    // Only a left-button click on the arrow button opens quotePopupMenu, at the
                    // click point.
                    quoteMenuOptionButton.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            showPopup(e);
                        }

                        private void showPopup(MouseEvent e) {
                            if (e.getButton() == MouseEvent.BUTTON1) {
                                Component component = e.getComponent();
                                quotePopupMenu.show(component, e.getX(), e.getY());
                            }
                        }
                    });
                    rightTopToolBar.add(quoteMenuOptionButton);
                }
            }
        }


        // useCADButton is static and returns true when the configuration has the CAD view or
        // IceApp.TURN_ON_ONE_ICE is set. The legacy ICEcad save flag suppresses the button.
        if (this.useCADButton() && !IceApp.USE_LEGACY_ICECAD_SAVE) {
            AbstractAction iceBoxMainPanelAction = (new ConnectToIceCadDocumentAction()).getIceBoxMainPanelAction(this);
            cadButton = GuiUtilities.createIconJToggleButton("Start ICEcad", IconConstants.CAD_ICON, iceBoxMainPanelAction);
            cadPopupMenu = new JPopupMenu("ICEcad Context Menu");
            cadPopupMenu.addMouseListener(this);
            iceCadExportAction = createCadOption(menus.exportIceCadDwg.getIceBoxMainPanelAction(this));
            iceCadRemoveDwgAction = createCadOption(menus.removeIceCadDwg.getIceBoxMainPanelAction(this));
            cadPopupMenu.add(iceCadExportAction);
            cadPopupMenu.add(iceCadRemoveDwgAction);
            // A right-click (BUTTON3) on the ICEcad button shows the export and remove items. A
            // left click runs ConnectToIceCadDocumentAction through the button's own action.
            cadButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        cadPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });

            rightTopToolBar.add(cadButton);
        }

        // The notification buttons take their selection from the static states and register this
        // panel, so mouseClicked can open the review board on a right-click.
        warningUndefinedButton = GuiUtilities.createToolBarJToggleImageButton(
                IconConstants.WARNING_UNDEFINED_ICON,
                "",
                "Toggle Action Required Notification On/Off",
                menus.warningUndefinedAction.getIceBoxMainPanelAction(this));

        warningUndefinedButton.setSelected(warningUndefinedState);
        warningUndefinedButton.addMouseListener(this);

        warningSoftButton = GuiUtilities.createToolBarJToggleImageButton(
                IconConstants.WARNING_SOFT_ICON,
                "",
                "Toggle FYI Notification On/Off",
                menus.warningSoftAction.getIceBoxMainPanelAction(this));

        warningSoftButton.setSelected(warningSoftState);
        warningSoftButton.addMouseListener(this);

        questionButton = GuiUtilities.createToolBarJToggleImageButton(
                IconConstants.QUESTION_ICON,
                "",
                "Hide/Show Tension notifications",
                menus.questionAction.getIceBoxMainPanelAction(this));

        questionButton.setSelected(questionState);
        questionButton.addMouseListener(this);

        partsButton = GuiUtilities.createToolBarJToggleImageButton(
                IconConstants.PARTS_ICON,
                "",
                "Toggle Parts On/Off",
                menus.partsAction.getIceBoxMainPanelAction(this));

        partsButton.setSelected(partsState);
        partsButton.addMouseListener(this);


        // The 2D view's grid is set from gridState directly, so it matches the button from the
        // start.
        gridButton = GuiUtilities.createToolBarJToggleButton("   Grid   ", "Toggle Grid On/Off",
                menus.gridAction.getIceBoxMainPanelAction(this));

        gridButton.setSelected(gridState);
        gridButton.addMouseListener(this);
        panel2d.getMainView2D().setGridVisible(gridState);

        snapButton = GuiUtilities.createToolBarJToggleButton("   Snap   ", "Toggle Object Snapping On/Off",
                menus.snapAction.getIceBoxMainPanelAction(this));
        snapButton.setSelected(snapState);
        snapButton.addMouseListener(this);


        orthoButton = GuiUtilities.createToolBarJToggleButton("  Ortho  ", "Toggle Ortho On/Off",
                menus.orthoAction.getIceBoxMainPanelAction(this));
        orthoButton.setSelected(orthoState);
        orthoButton.addMouseListener(this);

        // Without ALLOW_AUTO_CABLE, autoCableButton stays null; getSecondaryToolbar checks the
        // same flag before adding it.
        if (IceBoxApp.ALLOW_AUTO_CABLE) {
            autoCableButton = GuiUtilities.createToolBarJToggleButton("  Auto Cable  ", "Toggle Auto Cable On/Off",
                    menus.autoCableAction.getIceBoxMainPanelAction(this));
            autoCableButton.setSelected(autoCableState);
        }

        confirmButton = GuiUtilities.createToolBarJToggleButton("  Confirm  ", "Toggle Confirm On/Off",
                menus.confirmAction.getIceBoxMainPanelAction(this));
        // Selection comes from IceBoxApp.confirmMode rather than confirmState; setConfirmMode
        // later keeps both equal.
        confirmButton.setSelected(IceBoxApp.confirmMode);

        // Right-click currency switching is wired in two cases: when USD and CAN pricing are both
        // on and the toggle is not disabled, or when the separate currency-system check is on.
        if ((IceBoxConfiguration.isUSDPricingEnabled() && IceBoxConfiguration.isCANPricingEnabled() && !IceBoxApp.isCurrencyToggleButtonDiabled()) || IceBoxConfiguration.isCurrencySystemFor3FormEuropeEnabled()) {
            lblCurrency.addMouseListener(this);
        }
        // The label panel is emptied and rebuilt with 15 columns and 3 rows. Only column 10 takes
        // extra width, and only the middle row stretches.
        labelPanel.removeAll();
        final GridBagLayout gbl_labelPanel = new GridBagLayout();
        gbl_labelPanel.columnWidths = new int[]{10, 0, 3, 50, 3, 0, 3, 50, 3, 0, 3, 55, 3, 0, 10};
        gbl_labelPanel.rowHeights = new int[]{0, 10, 0};
        gbl_labelPanel.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0};
        gbl_labelPanel.rowWeights = new double[]{0.0, 1.0, 0.0};
        labelPanel.setLayout(gbl_labelPanel);
        final GridBagConstraints c_cursorLabelDistance = new GridBagConstraints();
        c_cursorLabelDistance.gridy = 1;
        c_cursorLabelDistance.fill = GridBagConstraints.BOTH;
        // Cell (9, 1) holds the mouse-over label, just left of the stretching column.
        c_cursorLabelDistance.gridx = 9;
        labelPanel.add(cursorLabelDistance, c_cursorLabelDistance);
        // Sized between 40x20 and 60x32, with a 50x20 preference, for the right end of the
        // secondary toolbar.
        memoryDebugBar.setVisible(false);
        memoryDebugBar.setMaximumSize(new Dimension(60, 32));
        memoryDebugBar.setMinimumSize(new Dimension(40, 20));
        memoryDebugBar.setPreferredSize(new Dimension(50, 20));
        // Starts with the label panel showing and the progress bar hidden.
        setProgressBarVisible(false);

        //************************************************************
        //Menus
        //************************************************************

        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

        // Nothing is selected at construction, so the edit actions start disabled.
        // selectionChanged later re-evaluates them through IEExpertUtilities.setActionsEnable.
        menus.cut.setEnabled(false, solution);
        menus.copy.setEnabled(false, solution);
        menus.paste.setEnabled(false, solution);

        eraseAction.setEnabled(false);
        menus.delete.setEnabled(false, solution);
        // This panel becomes the frame's content pane before its own layout is filled in below.
        this.parentFrame.setContentPane(this);

        // Reads the current scale from the 2D view into the shared static label.
        scaleLabel.setText("Zoom: " + panel2d.getMainView2D().getScale() + " X");

        //************************************************************
        //Main Panel
        //************************************************************

        JPanel mainPanel = new JPanel();

        panel2d.setVisible(true);

        // A 3x3 grid with 5-pixel margins. Only the centre cell stretches, and panel2d fills it.
        final GridBagLayout gridBagLayout_1 = new GridBagLayout();
        gridBagLayout_1.columnWidths = new int[]{5, 10, 5};
        gridBagLayout_1.rowHeights = new int[]{5, 10, 5};
        gridBagLayout_1.columnWeights = new double[]{0.0, 1.0, 0.0};
        gridBagLayout_1.rowWeights = new double[]{0.0, 1.0, 0.0};
        mainPanel.setLayout(gridBagLayout_1);
        final GridBagConstraints panel2dGridBagConstraints = new GridBagConstraints();
        panel2dGridBagConstraints.gridx = 1;
        panel2dGridBagConstraints.gridy = 1;
        panel2dGridBagConstraints.fill = GridBagConstraints.BOTH;
        panel2dGridBagConstraints.fill = GridBagConstraints.BOTH;

        // In only-3D mode the 2D panel is left out of the layout, and a 3D view of 935 by 625
        // pixels is opened instead.
        if (!only3D)
            mainPanel.add(panel2d, panel2dGridBagConstraints);


        if (!only3D) {
            setPanel2dView();
        } else {
            Render3D.show3DView(this.solution, 935, 625, true, this);
        }

        //************************************************************************************************
        final JPanel rightToolBarPanel = new JPanel();
        final GridBagLayout GridBagLayout1 = new GridBagLayout();
        GridBagLayout1.columnWidths = new int[]{10, 5, 10};
        GridBagLayout1.rowHeights = new int[]{10, 10, 10};
        GridBagLayout1.columnWeights = new double[]{0.0, 0.0, 1.0};
        GridBagLayout1.rowWeights = new double[]{1.0, 1.0, 1.0};
        rightToolBarPanel.setLayout(GridBagLayout1);
        final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.fill = GridBagConstraints.BOTH;
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 0;

        gridBagConstraints_1.gridx = 2;
        gridBagConstraints_1.gridy = 0;
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 1;
        gridBagConstraints_1.gridx = 2;
        gridBagConstraints_1.gridy = 1;
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 2;
        gridBagConstraints_1.gridwidth = 3;

        final JScrollPane unusedScrollPane = new JScrollPane();

        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.getVerticalScrollBar().setBlockIncrement(48);
        scrollPane.getVerticalScrollBar().setUnitIncrement(24);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        JSplitPane splitPane_1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setLeftComponent(splitPane_1);
        splitPane_1.setTopComponent(rightToolBarPanel);
        splitPane_1.setBottomComponent(scrollPane);

        // If building the menu bar throws, the trace is printed, menuBar stays null and
        // construction continues.
        try {
            this.menuBar = menus.rootMenu.getIceBoxMainPanelMenuBar(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        GuiUtilities.setQuickKeys(this, this);

        parentFrame_.setJMenuBar(menuBar);

        //************************************************************
        //Top Toolbar
        //************************************************************

        JToolBar topToolBar = new JToolBar();

        // Components are copied out of the 2D panel's left toolbar and out of rightTopToolBar into
        // one toolbar. The horizontal glue between the two groups pushes the right-hand group to
        // the far edge.
        Vector<Component> panel2dToolBar = new Vector<Component>();
        IceToolBar.createComponentList(panel2d.getTopLeftToolbar(), panel2dToolBar);
        Vector<Component> componentsToRight = new Vector<Component>();
        IceToolBar.createComponentList(rightTopToolBar, componentsToRight);

        for (Component current : panel2dToolBar) {
            topToolBar.add(current);
        }
        topToolBar.add(Box.createHorizontalGlue());
        for (Component current : componentsToRight) {
            topToolBar.add(current);
        }

        topToolBar.setFloatable(false);


        // One column. Row 0 holds the top toolbar at its natural height, and row 1 takes all the
        // extra height.
        final GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{100};
        gridBagLayout.rowHeights = new int[]{10, 100};
        gridBagLayout.columnWeights = new double[]{1.0};
        gridBagLayout.rowWeights = new double[]{0.0, 1.0};
        setLayout(gridBagLayout);
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The top toolbar is wrapped by MoreButton.wrapToolBar before it is added.
        this.add(MoreButton.wrapToolBar(topToolBar), gridBagConstraints);
        //************************************************************
        //Second Level Toolbar
        //************************************************************
        final JPanel panel = new JPanel();
        // Row 1 holds a BorderLayout panel with the secondary toolbar at the north and mainPanel
        // in the centre.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        this.add(panel, gridBagConstraints);
        panel.setLayout(new BorderLayout());
        final JToolBar SecondaryToolBar = new JToolBar();

        Vector<Component> secondaryToolbarComponents = new Vector<Component>();

        // getSecondaryToolbar reads the buttons created above, so it has to run after them.
        IceToolBar.createComponentList(getSecondaryToolbar(), secondaryToolbarComponents);


        for (Component current : secondaryToolbarComponents) {
            SecondaryToolBar.add(current);
        }


        //***************************************************************************
        SecondaryToolBar.add(Box.createHorizontalGlue());
        // The glue added just before keeps memoryDebugBar at the right end of the secondary
        // toolbar.
        SecondaryToolBar.add(memoryDebugBar);
        SecondaryToolBar.setFloatable(false);
        panel.add(MoreButton.wrapToolBar(SecondaryToolBar), BorderLayout.NORTH);


        panel.add(mainPanel, BorderLayout.CENTER);

        // Lets commandModuleStateChanged switch to the wait cursor while solving commands run.
        CommandModule.getInstance(solution).addComandModuleStateListener(this);

        // initPopups attaches a listener to menuBar, so it relies on the menu bar built above.
        initPopups();
        //************************************************************
        //Set Debug Settings
        //************************************************************

        checkDebugSettings();

        // Registers this panel for the property names that propertyChanged handles.
        addPropertyChangedEventTypes();

        //************************************************************
        //Update Menu and Tool Bar for Selections
        //************************************************************
        this.solution.addSelectionListener(this);

        // The same solution is registered with the selection enhancer, the connections dialog and
        // the VR movement dialog.
        SelectionEnhancerTool.registerSolution(solution);
        ConnectionsDialog.registerSolution(solution);
        VRMovementDialog.registerSolution(solution);

        // Registers this view with Menus and fills its menus, which also sets action enable states
        // for the current selection.
        createBoxMenus();
        // In that currency system the label shows the selected currency's symbol rather than the
        // home currency text.
        if (IceBoxConfiguration.isCurrencySystemFor3FormEuropeEnabled())
            lblCurrency.setText(IceBoxConfiguration.getSelectedCurrency().getSymbol());
        // Progress status changes reach displayMessage, startProgress and endStatusDisplay, which
        // swap the progress bar and the label panel.
        IceProgressManager.addStatusListener(this);
    }

    /**
     * Each action body reads panel2d only when it runs, so the actions can be created before
     * panel2d exists. Only escape, raise height and lower height are marked with
     * setSpawnedChildIceEventQueueExecAllow(true).
     */
    private void initializeAbstractActions() {

        eraseAction = new IceEventAction("Erase") {
            public void iceEventActionPerformed(ActionEvent ae) {
                getEraseAction();
            }
        };

        flipAction = new IceEventAction("Flip") {
            public void iceEventActionPerformed(ActionEvent ae) {
                panel2d.getMainView2D().handleFlip();
            }
        };

        escapeAction = new IceEventAction("Escape") {
            public void iceEventActionPerformed(ActionEvent ae) {

                // The active tool is cancelled first; then a synthetic Escape key press is sent to
                // the 2D view's key listeners.
                panel2d.getMainView2D().handleCancel();
                // The synthetic event has this panel as its source, the current time, no
                // modifiers, key code VK_ESCAPE and no character.
                KeyEvent keyevents = new KeyEvent(IceBoxMainPanel.this,
                        KeyEvent.VK_ESCAPE, System.currentTimeMillis(),
                        0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);

                panel2d.getMainView2D().fireKeyPressedEvents(keyevents);

            }
        };

        escapeAction.setSpawnedChildIceEventQueueExecAllow(true);

        raiseHeightAction = new IceEventAction("Raise Height Action") {
            public void iceEventActionPerformed(ActionEvent ae) {
                panel2d.getMainView2D().handleKeyPressedHeightChange(true);
            }
        };

        raiseHeightAction.setSpawnedChildIceEventQueueExecAllow(true);

        lowerHeightAction = new IceEventAction("Lower Height Action") {
            public void iceEventActionPerformed(ActionEvent ae) {
                panel2d.getMainView2D().handleKeyPressedHeightChange(false);
            }
        };

        lowerHeightAction.setSpawnedChildIceEventQueueExecAllow(true);

        previewSwitchAction = new IceEventAction("Preview Switch Action") {

            public void iceEventActionPerformed(ActionEvent ae) {

                panel2d.getMainView2D().handlePreviewSwitch();
            }
        };
    }

    /**
     * Built from the buttons made in the constructor. Grid, ortho, snap, optional auto cable and
     * confirm, plus the unit button and currency label, form one inner toolbar; the four
     * notification buttons form another.
     */
    private JToolBar getSecondaryToolbar() {

        JToolBar viewToolBar = new JToolBar();
        viewToolBar.setFloatable(false);


        viewToolBar.add(gridButton);
        viewToolBar.add(orthoButton);
        viewToolBar.add(snapButton);
        if (IceBoxApp.ALLOW_AUTO_CABLE) {
            viewToolBar.add(autoCableButton);
        }
        viewToolBar.add(confirmButton);


        // Uses the same " Unit: <nickname> " text as resetMeasurementUnit, so a later refresh
        // keeps this format.
        measurementUnitButton = GuiUtilities.createJButton(" Unit: " + MeasurementUtility.getMeasurementUnitNickName() + " ", "Set Measurement Unit", measurementUnitAction);
        measurementUnitButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        viewToolBar.add(measurementUnitButton);
        viewToolBar.add(lblCurrency);

        JToolBar warningToolBar = new JToolBar();
        warningToolBar.setFloatable(false);

        warningToolBar.add(warningUndefinedButton);
        warningToolBar.add(warningSoftButton);
        warningToolBar.add(questionButton);
        warningToolBar.add(partsButton);
        JToolBar toolBar = new JToolBar();
        toolBar.setName("SecondaryToolbar");
        toolBar.putClientProperty("Synthetica.background", Color.RED);
        final GridBagLayout gridbaglArrangement = new GridBagLayout();
        // Nine columns, of which only column 6 stretches. The view group goes in column 1 and the
        // notification group in column 3.
        final int[] columnWidths = new int[]{5, 40, 10, 40, 10, 100, 10, 100, 5};
        gridbaglArrangement.columnWidths = columnWidths;
        final double[] columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0};
        gridbaglArrangement.columnWeights = columnWeights;
        toolBar.setLayout(gridbaglArrangement);
        final GridBagConstraints giconstraints = new GridBagConstraints();

        giconstraints.gridx = 1;
        toolBar.add(viewToolBar, giconstraints);
        giconstraints.gridx = 3;
        toolBar.add(warningToolBar, giconstraints);


        giconstraints.gridx = 5;
        // The 2D panel's secondary right toolbar is added with the layout's default constraints.
        toolBar.add(panel2d.getSecondaryRightPartToolbar());
        giconstraints.gridx = 7;
        giconstraints.anchor = GridBagConstraints.EAST;
        toolBar.setFloatable(false);
        return toolBar;
    }

    /**
     * Besides building the item with a blank arrow icon, this records the item as
     * selectedQuoteOption.
     */
    private JMenuItem createQuoteOption(AbstractAction action) {
        JMenuItem item = new JMenuItem(action);
        item.setIcon(IconConstants.BLANK_MENU_ARROW);
        selectedQuoteOption = item;
        return item;
    }

    private JMenuItem createCadOption(AbstractAction action) {
        JMenuItem item = new JMenuItem(action);
        item.setIcon(IconConstants.BLANK_MENU_ARROW);
        return item;
    }

    /**
     * Matches items by exact text, and each match moves the checkmark. With duplicate names the
     * last match ends up checked; an unknown name changes nothing.
     */
    public void changeQuoteOption(String quoteName) {
        for (MenuElement menuElement : quotePopupMenu.getSubElements()) {
            if (menuElement instanceof JMenuItem) {
                if (((JMenuItem) menuElement).getText().equals(quoteName)) {
                    selectedQuoteOption.setIcon(IconConstants.BLANK_MENU_ARROW);
                    selectedQuoteOption = (JMenuItem) menuElement;
                    selectedQuoteOption.setIcon(IconConstants.BLACK_CHECKMARK);
                }
            }
        }
    }

    /**
     * The label update is posted to the event dispatch thread, so this can be called from any
     * thread.
     */
    public void resetMeasurementUnit() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                measurementUnitButton.setText(" Unit: " + MeasurementUtility.getMeasurementUnitNickName() + " ");
            }
        });
    }

    /**
     * Must run after the toolbars exist, since rebuildMenus also sets action enable states.
     */
    public void createBoxMenus() {
        Menus menus = Menus.getInstance();
        menus.registerView(this);

        this.rebuildMenus();
    }

    //Populates the menus of this view
    public void rebuildMenus() {
        try {
            boxMenuRebuildStatus = 0;
            // The progress total is the number of menu items for this view; the same owner id is
            // used later to hide the status window.
            IceProgressManager.startProgressStatus("Updating IceBox Menus",
                    Menus.getInstance().rootMenu.getCountOfMenuItems(this), IceProgressManager.ICEProgressStatusOwnerID.BOX_MENU_REBUILD);

            // populateView fills this view's menus from the root menu.
            Menus.getInstance().rootMenu.populateView(this);

            // Enable states are then set for the current selection, with the paste flag true when
            // a paste solution exists.
            IEExpertUtilities.setActionsEnable(this, solution, IEExpertUtilities.getPasteSolution() != null);

            revalidate();
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.BOX_MENU_REBUILD);
        } catch (Exception ex) {
            System.out.println("Automatically Generated Exception Log(IceBoxMainPanel.java,1082)[" + ex.getClass() + "]: " + ex.getMessage());
            ex.printStackTrace();
        }

    }

    public static void setUndoSizeLabel() {
    }


    //Debug settings for testing.
    private void checkDebugSettings() {
        // Each debug flag opens its display action as if it were chosen from this view; several
        // flags can be on together.
        if (IceBoxApp.SHOW_CURRENT_SOLUTION) {
            Menus.getInstance().currentSolutionAction.actionPerformed(this);
        }
        if (IceBoxApp.SHOW_CURRENT_SOLUTION_WITH_FRAME) {
            Menus.getInstance().currentSolutionDisplayFrameAction.actionPerformed(this);
        }
        if (IceBoxApp.SHOW_SAMPLE_SOLUTION) {
            Menus.getInstance().sampleSolutionAction.actionPerformed(this);
        }
        if (IceBoxApp.SHOW_SELECTED_ENTITIES) {
            Menus.getInstance().currentSolutionOnSelectedEntities.actionPerformed(this);
        }

        if (IceBoxApp.SHOW_CUT_SOLUTION) {
            Menus.getInstance().cutSolutionDisplayFrameAction.actionPerformed(this);
        }

    }

    public void initRenderer() {
    }

    //Mouse Actions
    public void setMouseOverLabel(DesignEntity entity) {
        // A null entity clears the label; otherwise the label shows "MouseOver: " followed by the
        // entity's toString.
        cursorLabelDistance.setText(entity != null ? "MouseOver: " + entity.toString() : "");
    }

    public void windowActivated(WindowEvent e) {
        IceBoxApp.fireWindowStateEvents(e);
    }

    public void windowClosed(WindowEvent e) {
        IceBoxApp.fireWindowStateEvents(e);
    }

    /**
     * Like the other window events, closing is forwarded to IceBoxApp; in addition, closing
     * schedules the close action.
     */
    public void windowClosing(WindowEvent e) {
        IceBoxApp.fireWindowStateEvents(e);
        getCloseWindow();
    }

    public void windowDeactivated(WindowEvent e) {
        IceBoxApp.fireWindowStateEvents(e);
        // When the window loses focus while the 3D view is active, the 3D button stays selected.
        if ((getRender3D() != null) && (getRender3D().isActive())) {
            ice3DButton.setSelected(true);
        }
    }

    public void windowDeiconified(WindowEvent e) {
        IceBoxApp.fireWindowStateEvents(e);
    }

    public void windowIconified(WindowEvent e) {
        IceBoxApp.fireWindowStateEvents(e);
    }

    public void windowOpened(WindowEvent e) {
        IceBoxApp.fireWindowStateEvents(e);
    }

    public static void showLicenceAgreement() {
        // The viewer is set up on the event dispatch thread, so this can be called from any
        // thread.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        HTMLViewerPane licenseAgreement = HTMLViewerPane.getInstance();
                        licenseAgreement.setFrameTitle(LICENSE_AGREEMENT_FRAME_TITLE);
                        licenseAgreement.showHTMLFile(LICENSE_AGREEMENT_HTML);
                    }
                }
        );
    }

    public void doUndoAction() {
        getUndo();
    }

    /**
     * While undo is enabled, Ctrl+Z and Ctrl+Y are bound in the ancestor input map to the undo and
     * redo menu actions.
     */
    public void refreshUndoMenuAndKeys() {
        // When undo is disabled, only the action-map entries are removed. The key strokes stay
        // mapped to names with no action, so pressing them does nothing.
        if (UndoManager.isUndoEnabled()) {
            (this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
            (this.getActionMap()).put("undo", Menus.getInstance().undo.getIceBoxMainPanelAction(this));
            (this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
            (this.getActionMap()).put("redo", Menus.getInstance().redo.getIceBoxMainPanelAction(this));
        } else {
            (this.getActionMap()).remove("undo");
            (this.getActionMap()).remove("redo");
        }
    }

    /**
     * Case-insensitive name test. Each element must be a LayerListItem, and an empty vector gives
     * false.
     */
    public boolean layerNameExistsInVector(Vector layers, String name) {
        for (int i = 0; i < layers.size(); i++) {
            if (((LayerListItem) layers.get(i)).getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }


    public IceBoxMainPanel getMainPanel() {
        return this;
    }

    /**
     * Builds a fresh StatObject for the given solution and shows its text over IceApp's main
     * window.
     */
    public static void displayStatistics(Solution solution) {
        StatObject statObject = new StatObject(false);
        solution.runStatistics(statObject);
        IceOptionPane.showMessageDialog(IceApp.getAMainWindow(), statObject.getVisualStatisticsString());
    }


    // Shows the requested report in the "Glass Report" IEViewer.
    public static void showReportWithIEViewer(int type, String name, Solution solution) {

        // Uses the viewer instance named "Glass Report" whatever report type is requested.
        IEViewer iev = IEViewer.getInstance("Glass Report");

        ReportIEViewer riev = ReportIEViewer.getInstance();

        riev.setSolution(solution);
        riev.setReportType(type);

        Report report = solution.getReport(type);

        // A stored report is reused; otherwise an uncompiled one is built for the type.
        if (report == null)
            report = solution.buildUnCompiledReport(type);

        iev.setCurrentReport(report);
        // The viewer subscribes to change events of the report it now shows.
        report.addReportChangedEvent(iev);
        iev.setVisible(true);
    }

    public static void findElevation(AppView view) {
        String tag = IceOptionPane.showInputDialog(view.getMainWindow(), "Enter MSGR_TAG:", "Elevation Search",
                IceOptionPane.QUESTION_MESSAGE);

        // A cancelled or empty answer does nothing.
        if (tag != null && tag.length() > 0) {
            // The elevation map is rebuilt on each search. A value under the "SR-Off" key means
            // the shippable report has not been generated, and the search stops with an error.
            TreeMap<String, String> elevationMap = view.getSolution().registerElevationTags();
            if (elevationMap.get("SR-Off") != null) {
                IceOptionPane.showMessageDialog(view.getMainWindow(), "The Shippable Report must be generated first.", "Shippable Report not generated", IceOptionPane.ERROR_MESSAGE);
                return;
            } else {
                // Otherwise the tag is looked up exactly as typed, case included.
                String elevation = elevationMap.get(tag);
                if (elevation != null) {
                    IceOptionPane.showMessageDialog(view.getMainWindow(), "Elevation for tag: " + tag + " is: " + elevation, "Found Elevation", IceOptionPane.INFORMATION_MESSAGE);
                } else {
                    IceOptionPane.showMessageDialog(view.getMainWindow(), "No elevation found for: " + tag, "Elevation Not Found", IceOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
    }

    /**
     * Sizes come from the screen holding the parent frame, less 68 pixels of height. On a
     * 1920x1080 screen at (0,0): option 1 gives a 1920x1012 frame. Option 2 gives a 1152x1012
     * frame plus a 768x1012 3D view at x 1152. Option 3 gives a 1152x506 frame, the quote at
     * (0,506) sized 1152x506, and the same 3D view. Any other value changes nothing.
     */
    public void iceBoxLayout(int option) {
        // Setup the screen bounds
        Rectangle screenRectangle = parentFrame.getGraphicsConfiguration().getBounds();

        int screenWidth = screenRectangle.width;
        int screenHeight = screenRectangle.height;
        int screenX = screenRectangle.x;
        int screenY = screenRectangle.y;

        switch (option) {
            // show only ice box
            case 1:
                // Option 1 hides the 3D view and any quote browser or report viewer, and deselects
                // their buttons.
                setSize(screenWidth, screenHeight - 68);
                parentFrame.setSize(screenWidth, screenHeight - 68);
                parentFrame.validate();
                parentFrame.setLocation(screenX, screenY);
                if (getRender3D() != null) {
                    getRender3D().setVisible(false);
                    ice3DButton.setSelected(false);
                    getRender3D().setLocation(screenX, screenY);
                }
                {
                    // The quote button is deselected whenever a browser exists, even if that
                    // browser was already hidden.
                    final JDICBrowserPanel browserPanel = Quote.getInstance().getCurrentlyUsedBrowser();
                    if (browserPanel != null) {
                        if (browserPanel.isVisible())
                            browserPanel.setVisible(false);
                        quoteButton.setSelected(false);
                    }
                }
                // IEViewer.isInitialized is checked first, so the viewer is not created just to
                // hide it.
                if (((IEViewer.isInitialized()))) {
                    IEViewer ieViewer = IEViewer.getInstance();
                    ieViewer.setVisible(false);
                    quoteButton.setSelected(false);
                }
                // Focus returns to this panel after the other windows are hidden.
                grabFocus();
                break;
            // show ice box and 3d
            case 2:
                setSize((int) (screenWidth * 0.6), screenHeight - 68);
                parentFrame.setSize((int) (screenWidth * 0.6), screenHeight - 68);
                parentFrame.setLocation(screenX, screenY);
                parentFrame.validate();
                Render3D.show3DView(solution, (int) (screenWidth * 0.4), screenHeight - 68, false, this, true, (int) Math.floor(screenX + screenWidth * 0.6), screenY);
                ice3DButton.setSelected(true);
                {
                    final JDICBrowserPanel browserPanel = Quote.getInstance().getCurrentlyUsedBrowser();
                    if (browserPanel != null) {
                        if (browserPanel.isVisible())
                            browserPanel.setVisible(false);
                        quoteButton.setSelected(false);
                    }
                }
                if (((IEViewer.isInitialized()))) {

                    IEViewer ieViewer = IEViewer.getInstance();
                    ieViewer.setVisible(false);
                    quoteButton.setSelected(false);
                }

                grabFocus();
                break;

            //ShowICE with quote and 3d
            case 3:
                setSize((int) (screenWidth * 0.6), (int) ((screenHeight - 68) * 0.5));
                parentFrame.setSize((int) (screenWidth * 0.6), (int) ((screenHeight - 68) * 0.5));
                parentFrame.setLocation(screenX, screenY);
                parentFrame.validate();
                // reportId stays -1 unless the current quote name maps to a report; -1 suppresses
                // the quote window.
                int reportId = -1;
                String currentQuoteName = getCurrentQuote();
                // Static reports are found by their title.
                ReportType reportType = ReportType.getReportByTitle(currentQuoteName);
                int y = (int) (screenY + (screenHeight - 68) * 0.5);
                int w = (int) (screenWidth * 0.6);
                int h = (int) ((screenHeight - 68) * 0.5);

                //Checks for staticReports
                if (reportType != null) {
                    reportId = reportType.getId();
                }
                //Checks for identifying dynamicReports
                else {
                    String currentQuote = currentQuoteName;
                    // Otherwise, an adapter whose quote action text equals the current quote name
                    // supplies the report id. Setting i to the size ends the outer loop after that
                    // adapter, but its inner loop runs on, so its last report type wins.
                    Vector<IceQuoteAdapter> quoteAdapters = new Vector(PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters());
                    for (int i = 0; i < quoteAdapters.size(); i++) {
                        IceQuoteAdapter quoteAdapter = quoteAdapters.get(i);
                        for (ReportType reportAdapterType : quoteAdapter.getAllReportTypes()) {
                            IceAction quoteAction = quoteAdapter.getQuoteAction();
                            if (quoteAction != null) {
                                String quoteActionText = quoteAction.getBoxText();
                                if (currentQuote.equals(quoteActionText)) {
                                    reportId = reportAdapterType.getId();
                                    i = quoteAdapters.size();
                                }
                            }
                        }
                    }
                }
                if (reportId != -1)
                    GeneralQuote.showQuote(solution, reportId, getQuoteWindowListener(), screenX, y, w, h);
                // The 3D view opens even when no report was found.
                Render3D.show3DView(solution, (int) (screenWidth * 0.4), screenHeight - 68, false, this, true, (int) Math.floor(screenX + screenWidth * 0.6), screenY);
                ice3DButton.setSelected(true);
                if (quoteButton != null) {
                    quoteButton.setSelected(true);
                }
                break;
            default:
                break;

        }
    }

    public void repaintSolution() {
        // Marking the solution dirty for redraw and firing model events both happen inside one
        // Command run by the command module.
        final Command repaint = new Command(getSolution(), false) {
            protected boolean doAction() throws CommandException {
                getSolution().setDirtyForSolutionRedraw();

                //Fire model change on events
                getSolution().fireModelEvents();
                return true;
            }
        };

        // On the ICE queue thread the command is executed and waited on directly. From any other
        // thread the same call is wrapped in a task for the queue.
        if (ICEEventQueue.isIceEventQueueThread())
            repaint.scheduleExecuteAndWait(CommandModule.getIceConsole());
        else
            ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
                public void executeTask() {
                    repaint.scheduleExecuteAndWait(CommandModule.getIceConsole());
                }
            });

    }

    /**
     * Returns null when no "IceCad_Version" property exists; otherwise returns its value cast to
     * String.
     */
    public String getCadType() {
        IceProperty property = UserConfigurationProperties.getInstance().getIceProperty("IceCad_Version");
        if (property != null) {
            return (String) property.getValue();
        } else {
            return null;
        }
    }

    public JToggleButton getCadButton() {
        return cadButton;
    }

    public JToggleButton getIceRealityButton() {
        return realityButton;
    }

    //****************************************************************************************
    // Button Actions
    //****************************************************************************************


    //general Actions
    protected void getCloseAction() {
        // Only shows a not-implemented message for close.
        GuiUtilities.showNotImplementedMsg(this, "close Action");
    }

    //****************************************************************************************
    // Tool Bar Actions
    //****************************************************************************************

    public void doZoomAll() {
        // The extremes start inverted, with the minimums at Float.MAX_VALUE and the maximums at
        // -Float.MAX_VALUE, and getExtremePoints fills them as minX, minY, maxX, maxY.
        float[] coords = {Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE,};

        this.panel2d.getSolution().getExtremePoints(coords);
        // Buffer the zoom area
        float minX = coords[0] - IceBoxApp.ZOOM_ALL_ADDITION;
        // Each side is padded by IceBoxApp.ZOOM_ALL_ADDITION. With extremes (0,0)-(100,50) and a
        // padding of 10, the zoom box is x -10, y -10, width 120, height 70.
        float minY = coords[1] - IceBoxApp.ZOOM_ALL_ADDITION;
        float maxX = coords[2] + IceBoxApp.ZOOM_ALL_ADDITION;
        float maxY = coords[3] + IceBoxApp.ZOOM_ALL_ADDITION;
        Rectangle2D.Float area = new Rectangle2D.Float(minX, minY,
                maxX - minX, maxY - minY);
        this.panel2d.getMainView2D().setScaleFromBox(area);
        this.panel2d.getMainView2D().resetTool();
    }

    protected void getZoomSelectAction() {
        this.panel2d.getMainView2D().setZoomSelectAction();
    }

    protected void getSelectAction() {
        panel2d.getMainView2D().handleCancel();
    }

    //  Control+A
    public void getSelectAllAction() {
        panel2d.getMainView2D().handleSelectAll();
    }

    protected void getPanAction() {
        this.panel2d.getMainView2D().setPan(true);
    }

    /**
     * Returns true when the user cancelled. A new solution is created directly unless
     * CONFIRM_ON_NEW is set and the file is modified, in which case the user is asked first.
     */
    public boolean getNewSolutionActionForTests() {
        boolean cancel = false;
        if (IceBoxApp.CONFIRM_ON_NEW && solution.isIceFileModified()) {
            cancel = showSaveConfirmDialog(this, this);
            if (!cancel) {
                CommandModule.getInstance(solution).executeNewCommand(this);
                refreshUndoAction(solution);
            }
        } else {
            CommandModule.getInstance(solution).executeNewCommand(this);
            refreshUndoAction(solution);
        }
        return cancel;
    }

    public static boolean showSaveConfirmDialog(Component parentFrame, CommandInterator ci) {

        // While the dialog is up, the attribute explorer drops always-on-top so it cannot cover
        // the dialog; it regains always-on-top afterwards.
        AttributeExplorerMainFrame ae = AttributeExplorerMainFrame.aeMainFrame;
        if ((ae != null) && (IceBoxApp.PROPERTY_EDITOR_ALWAYS_ON_TOP)) {
            ae.setAlwaysOnTop(false);
        }

        boolean cancel = false;

        int result = -1;
        String name = ci.getSolution().getIceFileName();
        // The prompt uses the file name, falling back to the solution id when there is no file
        // name.
        if (name == null) {
            name = ci.getSolution().getId();
        }
        String message = "Do you want to save changes to " + name + "?";

        result = GuiUtilities.confirmDialog(parentFrame, IceBoxConstants.CONFIRM_DIALOG_TITLE, message);

        // Yes saves, and a failed save cancels. Cancel or closing the dialog cancels. No returns
        // false, so the caller goes on without saving.
        if (result == JOptionPane.YES_OPTION) {
            logger.trace("User accepted save request");
            if (!saveDrawing(ci, parentFrame)) {
                cancel = true;
            }
        } else if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
            logger.trace("User declined save request");
            cancel = true;
        }

        if ((ae != null) && (IceBoxApp.PROPERTY_EDITOR_ALWAYS_ON_TOP)) {
            ae.setAlwaysOnTop(true);
        }

        return cancel;
    }

    public void getElevation() {
        this.panel2d.getMainView2D().getElevation();
    }

    public void getToggleFreestandingSnappedWorksurfaces() {
        CommandModule.getInstance(solution).executeToggleFreestandingSnappedWorksurfacesCommand();
    }

    protected void getExtendAction() {
        GuiUtilities.showNotImplementedMsg(this, "mirrorAction");
    }

    public void getEraseAction() {
        panel2d.getMainView2D().delete();
    }

    protected void getTrimAction() {
        GuiUtilities.showNotImplementedMsg(this, "mirrorAction");
    }

    public void setOrthoMode(final boolean mode) {
        // Like the other set...Mode methods, this runs on the event dispatch thread, re-posting
        // itself through invokeLater when called elsewhere, and touches only the button.
        if (SwingUtilities.isEventDispatchThread()) {
            orthoButton.setSelected(mode);
        } else {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            setOrthoMode(mode);
                        }
                    }
            );
        }
    }

    public void reset2DView() {
        panel2d.getMainView2D().resetView(true);
    }

    //toolbar, resets the confirm button
    public void setConfirmMode(final boolean mode) {
        // Also keeps IceBoxApp.confirmMode and the static confirmState equal to the button.
        if (SwingUtilities.isEventDispatchThread()) {
            IceBoxApp.confirmMode = mode;
            confirmButton.setSelected(mode);
            confirmState = mode;
        } else
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            setConfirmMode(mode);
                        }
                    }
            );
    }

    //toolbar, resets the snap button
    public void setSnapMode(final boolean mode) {
        if (SwingUtilities.isEventDispatchThread()) {
            snapButton.setSelected(mode);
        } else {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            setSnapMode(mode);
                        }
                    }
            );
        }
    }

    //toolbar, resets the warning status button
    public void setWarningUndefinedMode(final boolean mode) {
        if (SwingUtilities.isEventDispatchThread()) {
            warningUndefinedButton.setSelected(mode);
        } else {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            setWarningUndefinedMode(mode);
                        }
                    }
            );
        }
    }

    public void setWarningSoftMode(final boolean mode) {
        if (SwingUtilities.isEventDispatchThread()) {
            warningSoftButton.setSelected(mode);
        } else {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            setWarningSoftMode(mode);
                        }
                    }
            );
        }
    }


    public void setQuestionMode(final boolean mode) {
        if (SwingUtilities.isEventDispatchThread()) {
            questionButton.setSelected(mode);
            // Changing the question mode also triggers repaintSolution.
            repaintSolution();
        } else {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            setQuestionMode(mode);
                        }
                    }
            );
        }
    }

    public void setPartsMode(final boolean mode) {
        if (SwingUtilities.isEventDispatchThread()) {
            partsButton.setSelected(mode);
        } else {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            setPartsMode(mode);
                        }
                    }
            );
        }
    }

    public void setGridSize() {

        // The dialog shows the current grid spacing in display units. Its lower bound is
        // -Float.MIN_VALUE, the negative float nearest zero.
        InputDialog inDialog = new InputDialog(parentFrame,
                "Grid Space", "Enter the desired grid spacing: ",
                MeasurementUtility.parseUnitToString(Render2D.getDesiredGridSpace()), -Float.MIN_VALUE, Float.MAX_VALUE);
        String input = inDialog.getUserEntry();
        if (input != null && !input.isEmpty()) {
            // The entered value is converted back from display units with invertUnit before it is
            // stored as "Grid_Spacing".
            double userInput = MeasurementUtility.invertUnit(inDialog.getUserInput());
            UserConfigurationProperties.getInstance().setFloatValue("Grid_Spacing", (float) userInput);
        }

    }

    public void setDesiredRotation() {

        // The stored angle is in degrees and is shown with two decimals; the dialog allows 0 to
        // 90.
        float currentAngle = UserConfigurationProperties.getInstance().getFloatValue("Ortho_Angle");
        DecimalFormat df = new DecimalFormat("0.00");
        InputDialog inDialog = new InputDialog(parentFrame,
                "Ortho Snap Rotation", "Enter the desired ortho snap rotation (in degrees): ",
                df.format(currentAngle) + "", 0, 90);
        String input = inDialog.getUserEntry();
        if (input != null && !input.isEmpty()) {
            // The raw text is parsed with Float.parseFloat rather than read from getUserInput. It
            // is made positive, stored rounded to two decimals, and applied to the cached radian
            // value.
            Float newAngle = Float.parseFloat(input);
            if (newAngle < 0) {
                newAngle = newAngle * (-1f);
            }
            UserConfigurationProperties.getInstance().setFloatValue("Ortho_Angle", (float) MathUtilities.roundDouble(newAngle, 2));
            updateOrthoAngle(newAngle);
        }
    }

    /**
     * Negative angles are flipped and the setting is rewritten. Degrees are then converted to
     * radians and normalized; a result within 0.001 of zero is replaced by π/2, about 1.5708
     * radians, which is 90 degrees.
     */
    private void updateOrthoAngle(Float angle) {
        if (angle < 0) {
            angle = angle * (-1f);
            UserConfigurationProperties.getInstance().setFloatValue("Ortho_Angle", (float) MathUtilities.roundDouble(angle, 2));
        }
        float newAngle = MathUtilities.normalizeRotation((float) Math.toRadians(angle)); //in radians
        if (MathUtilities.isSameFloat(newAngle, 0f, 0.001f)) {
            newAngle = (float) (Math.PI / 2);
        }
        orthoAngle = newAngle;
    }

    /**
     * Loads the setting lazily in degrees and converts it to radians, so 45 gives about 0.7854.
     * Unlike updateOrthoAngle, this path does no normalizing and no zero replacement.
     */
    public static float getOrthoAngle() {
        if (orthoAngle == null) {
            orthoAngle =
                    (float) Math.toRadians(UserConfigurationProperties.getInstance().getFloatValue("Ortho_Angle"));
        }

        return orthoAngle;
    }


    //toolbar, resets the grid button
    public void setGridVisible(final boolean mode) {

        // The button takes mode, but the 2D grid follows the static gridState. propertyChanged
        // sets gridState before calling, so the two agree on that path.
        if (SwingUtilities.isEventDispatchThread()) {
            gridButton.setSelected(mode);
            panel2d.getMainView2D().setGridVisible(gridState);
        } else {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            setGridVisible(mode);
                        }
                    }
            );
        }

    }


    public static boolean saveDrawing(CommandInterator commandInterator, Component parent) {
        // Returns the save command's result; showSaveConfirmDialog reads false as a failed save
        // and cancels.
        return CommandModule.getInstance(commandInterator.getSolution()).executeSaveCommand(commandInterator, parent, null, false, true, true, "Saving", true, false);
    }

    //Schedules opening the given file on the ICE event queue.
    public void openIceFile(final File file) {
        // Opening is scheduled on the ICE event queue, and the open command is in turn scheduled
        // from inside that task.
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("File.Importer") {
            public void executeTask() {
                getCommandModule().scheduleOpenCommand(IceBoxMainPanel.this, parentFrame, file);
            }
        });
    }

    public void newIceFile() {

        ICEEventQueue.scheduleEvent(new IceQueueExecutable("NewICE") {
            public void executeTask() {
                getCommandModule().executeNewCommand(IceBoxMainPanel.this, parentFrame);
            }

            // This task opts out of the static timer.
            public boolean allowStaticTimer() {
                return false;
            }
        });
    }


    /**
     * The steps run in order: reset the 2D view for a new solution, drop the shared GVT and 3D
     * model caches, request garbage collection, delete quote images, empty the 2D solution node
     * and its stamps, and remove all layers. DXF blocks are handled last.
     */
    public void clearAssests() {

        getRender2D().newSolutionReset();
        Solution.cleanupGVTObjects();
        Solution.cleanUp3DModels();
        System.gc();
        CoreFrameFactory.deleteQuoteImagesFromDisc();
        getRender2D().getSolution2DNode().removeAll();
        getRender2D().getSolution2DNode().clearAllStamps();

        getLayerControl().removeAllLayers();

        List<String> unrefValues = new ArrayList<String>();

        // Block names referenced by DXF entities anywhere in the paste solutions, with no depth
        // limit, are collected and passed to DXFEntity.clearBlocks. With no paste solutions the
        // list is empty.
        Vector<Solution> subs = IEExpertUtilities.getPasteSolutions();
        if (subs != null) {
            for (Solution topLevelSol : subs) {
                Iterable<DXFEntity> dxfsToCheck = NodeAspectUtilities.getFilteredChildren(topLevelSol, new DXFEntityFilter(), Integer.MAX_VALUE);
                for (DXFEntity e : dxfsToCheck) {
                    HashMap<String, ArrayList<DXFBref>> map = e.getDXFBrefs();
                    if (map != null) {
                        unrefValues.addAll(map.keySet());
                    }
                }
            }

        }

        DXFEntity.clearBlocks(unrefValues);  //this is to clean up any unused blocks from DXFEntities

    }

    public Solution getSolution() {
        return solution;
    }

    public String getSolutionID() {
        return solution.getId();
    }

    public void exportFile() {
        File file = null;
        file = IceFileUtilities.saveFile(new SifFileFilter(), this);
        // A cancelled file choice returns null, and nothing is written.
        if (file != null) {
            WriteSIFfiles writeFile = new WriteSIFfiles(file.getAbsolutePath(), solution);
        }
    }

    public void getSearchAction() {
        // Searching requires the full parts list toggle in Ice2dPanel to be selected; otherwise a
        // message asks the user to turn it on.
        if (Ice2dPanel.viewParts.isSelected()) {
            CommandModule.getInstance(solution).executeSearchCommand(solution, this);
        } else {
            IceOptionPane.showMessageDialog(getMainFrame(), "Please Enable Full Parts List before searching");
        }
    }

    public void getSearchAttributeAction() {
        CommandModule.getInstance(solution).executeSearchAttributeCommand(solution, this);
    }

    /**
     * The About dialog has three parts: an HTML system block, a scroll pane with the
     * installed-components table, and an HTML registration block.
     */
    public static void showAboutPanel() {

        StringBuffer aboutString = new StringBuffer();

        // The rows show IceBoxApp's location and version, and the JVM's sun.arch.data.model
        // property, which reads 32 or 64.
        aboutString.append("<html><body>").append("<font size='6'>")
                .append("<b>ICE</b>").append("</font>")
                .append("<hr>")
                .append("<font size='4'>")
                .append("<b>System Information</b>")
                .append("</font>")
                .append("<table>")
                .append("<tr>")
                .append("<td align='right'>")
                .append("<b>Release:</b>")
                .append("</td>")
                .append("<td>")
                .append(IceBoxApp.getIceLocation())
                .append("</td>")
                .append("</tr>")
                .append("<tr>")
                .append("<td align='left'>")
                .append("<b>Version:</b>")
                .append("</td>")
                .append("<td>")
                .append(IceBoxApp.getIceVersion())
                .append("</td>")
                .append("</tr>")
                .append("<tr>")
                .append("<td align='left'>")
                .append("<b>Bits:</b>")
                .append("</td>")
                .append("<td>")
                .append(System.getProperty("sun.arch.data.model"))
                .append(" bit")
                .append("</td>")
                .append("</tr>")
                .append("</table>")
                .append("<br/></font></body></html>");

        // One row per installed version adapter, in the columns manufacturer, release and version.
        Object[][] data = getInstalledComponentsTableData();
        String[] columnNames = {"Manufacturer", "Release", "Version"};

        HelpAboutPluginTableModel tableModel = new HelpAboutPluginTableModel(columnNames, data);
        JTable installedComponentsTable = new JTable(tableModel) {

            // Each cell's tooltip is the text of the cell's value, so long values can be read in
            // full.
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component comp = super.prepareRenderer(renderer, row, col);
                if (comp instanceof JComponent) {
                    ((JComponent) comp).setToolTipText(getValueAt(row, col).toString());
                }
                return comp;
            }
        };

        // The sorter re-sorts when the data changes; column 2 is fixed at 90 pixels.
        TableRowSorter<HelpAboutPluginTableModel> trs = new TableRowSorter<HelpAboutPluginTableModel>(tableModel);
        installedComponentsTable.setRowSorter(trs);
        trs.setSortsOnUpdates(true);
        installedComponentsTable.getColumnModel().getColumn(0).setPreferredWidth(50);
        installedComponentsTable.getColumnModel().getColumn(2).setPreferredWidth(90);
        installedComponentsTable.getColumnModel().getColumn(2).setMaxWidth(90);
        installedComponentsTable.getColumnModel().getColumn(2).setMinWidth(90);
        JScrollPane scrollPane = new JScrollPane(installedComponentsTable);
        scrollPane.setPreferredSize(new Dimension(100, 114));
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        StringBuffer registrationString = new StringBuffer();
        final String patents = "Patented US 7,249,005; US 7,277,830; US 7,908,296; CA 2,577,202 other Patents Pending";
        // The expiry date is formatted in the default locale's long style and followed by the
        // number of days left.
        String expires = DateFormat.getDateInstance(DateFormat.LONG).format(IceBoxConfiguration.getExpiryDate());

        registrationString
                .append("<html><body>")
                .append("<br/><font size='4'>")
                .append("<b>Registration Information</b>")
                .append("</font>")
                .append("<table>")
                .append("<tr>")
                .append("<td align='right'>")
                .append("<b>Registered User:</b>")
                .append("</td>")
                .append("<td>")
                .append(IceBoxConfiguration.getName())
                .append("</td>")
                .append("</tr>")
                .append("<tr>")
                .append("<td align='left'>")
                .append("<b>Company:</b>")
                .append("</td>")
                .append("<td>")
                .append(IceBoxConfiguration.getCompany())
                .append("</td>")
                .append("</tr>")
                .append("<tr>")
                .append("<td align='left'>")
                .append("<b>E-Mail:</b>")
                .append("</td>")
                .append("<td>")
                .append(IceBoxConfiguration.getEmail())
                .append("</td>")
                .append("</tr>")
                .append("<tr>")
                .append("<td align='left'>")
                .append("<b>Expires:</b>")
                .append("</td>")
                .append("<td>")
                .append(expires + " (" + IceBoxConfiguration.getNumDaysToExpire() + " days)")
                .append("</td>")
                .append("</tr>")
                .append("</table>")
                .append("<hr>"
                        + patents
                        + "<br><a href='http://www.vendor-site.example"
                        + "'><font size='2'>Copyright&copy; 2004-" + IceApp.CURRENT_YEAR_BUILT
                        + " Acme Design Software<br>"
                        + "http://www.vendor-site.example"
                        + "</font></a></body></html>");

        // Shows the three parts in order over the app frame, titled "About".
        IceOptionPane.showMessageDialog(IceApp.getAAppFrame(),
                "About", -1,
                aboutString.toString(), scrollPane,
                registrationString.toString());

    }

    /**
     * The display name falls back to the application name when it is null. With no adapters, a
     * single row of "N/A" values is returned, so the table is never empty.
     */
    private static Object[][] getInstalledComponentsTableData() {
        Collection<IceVersionAdapter> iceVersionAdapters = PluginManager.getIceBoxMainPanelCustomizer().getIceVersionAdapters();

        Object[][] pluginRowData = new Object[iceVersionAdapters.size()][3];
        int row = 0;
        for (IceVersionAdapter iceVersionAdapter : iceVersionAdapters) {
            String displayName = iceVersionAdapter.getDisplayName();
            if (displayName == null)
                displayName = iceVersionAdapter.getApplicationName();
            String releaseName = iceVersionAdapter.getReleaseName();
            String currentVersion = iceVersionAdapter.getCurrentVersion().getRawVersion();

            pluginRowData[row][0] = displayName;
            pluginRowData[row][1] = releaseName;
            pluginRowData[row][2] = currentVersion;
            row++;
        }
        if (row == 0) {
            pluginRowData = new Object[1][3];
            pluginRowData[row][0] = "N/A";
            pluginRowData[row][1] = "N/A";
            pluginRowData[row][2] = "N/A";

        }
        return pluginRowData;
    }


    public static void showIceHelpPanel() {
        IceHelpFrame.showManual();
    }

    public static void showIceHelpPanel(String htmlFile) {
        IceHelpFrame.showManual(htmlFile);
    }

    public void getCurrentSolutionDisplayFrame() {
        new SolutionDisplayFrame(solution, "Current Solution");
    }

    public void setCurrentQuote(AbstractAction quoteAction) {
        final AbstractAction innerQuoteAction = quoteAction;
        // setAction replaces the button's text and icon with the action's. The current icon is
        // therefore saved and restored and the text cleared, keeping an icon-only button; the
        // update runs on the event dispatch thread.
        GuiUtilities.runInEventDispatchThread(new Runnable() {
            public void run() {
                Icon icon = quoteButton.getIcon();
                quoteButton.setAction(innerQuoteAction);
                quoteButton.setText("");
                quoteButton.setIcon(icon);
            }
        });
    }

    public String getCurrentQuote() {
        String quoteName = "";
        if (quoteButton != null) {
            // The action's NAME is the quote name; a null name or a missing button gives "".
            quoteName = (String) quoteButton.getAction().getValue(Action.NAME);
            if (quoteName != null) {
                return quoteName;
            }
        }
        return "";
    }

    public WindowListener getQuoteWindowListener() {
        return quoteWindowListener;
    }

    /**
     * Keeps the quote toggle in step with the quote window. Activating or opening the window
     * selects the toggle, closing deselects it, and the closed event also removes this listener
     * from that window.
     */
    private WindowListener quoteWindowListener = new WindowListener() {
        @Override
        public void windowActivated(WindowEvent e) {
            quoteButton.setSelected(true);
        }

        @Override
        public void windowClosed(WindowEvent e) {
            quoteButton.setSelected(false);
            e.getWindow().removeWindowListener(this);
        }

        @Override
        public void windowClosing(WindowEvent e) {
            quoteButton.setSelected(false);
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
        }

        @Override
        public void windowDeiconified(WindowEvent e) {
        }

        @Override
        public void windowIconified(WindowEvent e) {
        }

        @Override
        public void windowOpened(WindowEvent e) {
            quoteButton.setSelected(true);
        }
    };

    /**
     * The overloads that take a timer ignore it; all four forward to the private version that
     * takes an int report type.
     */
    public static void displayReport(Solution solution, boolean show, ReportType.StaticReport report, String key, StaticTimers.Time time) {
        displayReport(solution, show, report.getId(), key);
    }

    public static void displayReport(Solution solution, boolean show, int reportType, String key, StaticTimers.Time time) {
        displayReport(solution, show, reportType, key);
    }

    public static void displayReport(Solution solution, boolean show, ReportType.StaticReport report, String key) {
        displayReport(solution, show, report.getId(), key);
    }

    public static void displayReport(Solution solution, boolean show, ReportType reportType, String key) {
        displayReport(solution, show, reportType.getId(), key);
    }

    private static void displayReport(Solution solution, boolean show, int reportType, String key) {
        Report currentReport = solution.getReport(reportType);
        // A missing report is built uncompiled; a stored report that is suspended is resumed
        // first.
        if (currentReport == null) {
            currentReport = solution.buildUnCompiledReport(reportType);
        } else {
            if (currentReport.isSuspended()) {
                currentReport.setSuspended(false);
            }
        }
        ReportTreeViewer currentReportTreeViewer = reportTreeViewers.get(key);
        // A new viewer opens only when show is true and the key has no visible viewer. A visible
        // viewer is kept as it is, still showing whatever report it was given.
        if ((currentReportTreeViewer == null || !currentReportTreeViewer.isVisible()) && show) {
            currentReportTreeViewer = new ReportTreeViewer(IceApp.getAAppFrame(), key, currentReport, false);
            reportTreeViewers.put(key, currentReportTreeViewer);
        }
    }

    /**
     * Reports are gathered, model events are fired once, then one base file is requested and each
     * report is written to its own text file.
     */
    public static void runICDExportReports(Solution solution, Vector<Integer> reportTypes,
                                           boolean show) {


        // The TreeMap keeps report ids in ascending order, so files are written and viewers opened
        // in that order; duplicate ids collapse into one entry.
        SortedMap<Integer, Report> reports = new TreeMap<Integer, Report>();

        for (int i : reportTypes) {
            Report thisReport = solution.getReport(i);

            if (thisReport == null)
                thisReport = solution.buildUnCompiledReport(i);

            reports.put(i, thisReport);
        }

        // Model events fire after every report is fetched or built and before any export.
        solution.getSolution().fireModelEvents();

        Set<Integer> keySet = reports.keySet();
        Iterator<Integer> it = keySet.iterator();
        // Cancelling the chooser writes nothing, although the reports have already been built.
        File outputFile = IceFileUtilities.saveFile(new TXTFileFilter(), IceApp.getAAppFrame());
        if (outputFile != null) {
            while (it.hasNext()) {
                Report result = reports.get(it.next());
                if (result != null) {
                    if (show) {
                        new ReportTreeViewer(IceApp.getAAppFrame(), result.getName(), result, false);
                    }
                    File writeFile;
                    // The file name gets "_", the report name and ".txt"; an existing lowercase
                    // ".txt" is stripped first. "out/plan.txt" with a report named Parts gives
                    // "out/plan_Parts.txt", and so does "out/plan".
                    if (!outputFile.getAbsolutePath().endsWith(".txt")) {
                        writeFile = new File(outputFile.getAbsolutePath() + "_" + result.getReportName() + ".txt");
                    } else {
                        String basePath = outputFile.getAbsolutePath();
                        writeFile = new File(basePath.substring(0, basePath.length() - ".txt".length()) + "_" + result.getReportName() + ".txt");
                    }

                    result.exportReport(writeFile, true);
                }
            }
        }
    }

    public static void saveGDCRacksAndCabinetsReportToCSV(Solution solution, int reportType) {
        Report result = solution.getReport(reportType);

        if (result == null)
            result = solution.buildUnCompiledReport(reportType);

        if (result != null) {
            File file = IceFileUtilities.saveFile(new CSVFileFilter(), IceApp.getAAppFrame());
            // The chosen file passes through validateCSVFileExtension; a null result, as from a
            // cancelled chooser, skips the export.
            file = FileUtilities.validateCSVFileExtension(file);
            if (file != null) {
                result.exportReport(file, true);
            }
        }
    }

    public void setMemoryDebug() {
        // Each call inverts IceApp.MEMORY_DEBUG. Only turning it on starts MemoryDebug on the bar
        // and adds it as a solution-setting listener.
        IceApp.MEMORY_DEBUG = !IceApp.MEMORY_DEBUG;
        if (IceApp.MEMORY_DEBUG && memoryDebugBar != null) {
            MemoryDebug.start(memoryDebugBar);
            solution.getSolutionSetting().addListener(MemoryDebug.getMemoryDebug());
        }
    }

    public void setPanel2dView() {
        panel2d.setVisible(true);
    }

    public static void setExtrusionCutListView(int type, int units, boolean feet, Solution solution) {
        Quote.showQuote(2, solution, true);
    }

    public static void setPanelCutListView(int type, int units, boolean feet, Solution solution) {
        Quote.showQuote(1, solution, true);
    }

    public void getCloseWindow() {
        // The close runs as CloseWindowAction on the ICE event queue, not on the caller's thread.
        ICEEventQueue.scheduleEvent(new CloseWindowAction(this));
    }

    /**
     * Hides the frame and moves the app from the active list to IceApp.inactiveApp. It then
     * removes the property listeners of this panel, its renderer and the app, the renderer's
     * selection and data-model listeners, and this view from Menus.
     */
    public void closeIceBoxView() {
        parentFrame.setVisible(false);
        IceApp.iceApps.remove(app);
        IceApp.inactiveApp = app;
        UserConfigurationProperties.getInstance().removePropertyChangedListenerForAllProperties(this);
        UserConfigurationProperties.getInstance().removePropertyChangedListenerForAllProperties(this.getRender2D());
        UserConfigurationProperties.getInstance().removePropertyChangedListenerForAllProperties(this.app);
        solution.removeSelectionListener(this.getRender2D());
        Menus.getInstance().removeView(this);
        solution.removeDataModelListener(getRender2D());
    }

    public void getRecentAction() {
        GuiUtilities.showNotImplementedMsg(this, "RecentAction");
    }

    public void getMirror() {
        GuiUtilities.showNotImplementedMsg(this, "mirrorAction");
    }

    public void getRotate() {
        this.panel2d.getMainView2D().rotate();
    }

    public void getRulesAction() {
        GuiUtilities.showNotImplementedMsg(this, "rulesAction");
    }

    public void getScrollAction() {
        GuiUtilities.showNotImplementedMsg(this, "scrollAction");
    }

    public void getCutAction() {
        panel2d.getMainView2D().cut();
    }


    public void getPrintPreviewAction() {
        this.panel2d.getMainView2D().printPreview();
    }

    public void getPrintAction() {
        this.panel2d.getMainView2D().printDrawing();
    }

    public void getPageSetupAction() {
        this.panel2d.getMainView2D().pageSetup();
    }

    public void getCopyAction() {
        panel2d.getMainView2D().copy();
    }

    public void getPasteAction() {
        panel2d.getMainView2D().paste(0);
    }

    public void getUndo() {
        if (UndoManager.printTimeDebug) {
        }
        // Undo runs through the command module, then the active 2D tool is reset; getRedo follows
        // the same steps for redo.
        CommandModule.getInstance(solution).executeUndoCommand(solution);
        this.getRender2D().resetTool(true);

        if (UndoManager.printTimeDebug) {
        }
    }

    public void getRedo() {
        if (UndoManager.printTimeDebug) {
        }

        CommandModule.getInstance(solution).executeRedoCommand(solution);

        this.getRender2D().resetTool(true);

        if (UndoManager.printTimeDebug) {
        }
    }

    public static void refreshUndoAction(final Solution solution) {
        // Runs on the event dispatch thread, re-posting itself otherwise. Undo and redo are
        // enabled only when undo is on and the manager has turns to undo or redo.
        if (SwingUtilities.isEventDispatchThread()) {
            if (UndoManager.isUndoEnabled()) {
                Menus.getInstance().undo.setEnabled(UndoManager.getInstance(null).hasUndoTurns(), solution);
                Menus.getInstance().redo.setEnabled(UndoManager.getInstance(null).hasRedoTurns(), solution);
            } else {
                Menus.getInstance().undo.setEnabled(false, solution);
                Menus.getInstance().redo.setEnabled(false, solution);
            }
        } else {
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            refreshUndoAction(solution);
                        }
                    }
            );
        }
    }

    public void getHelp() {
        GuiUtilities.showNotImplementedMsg(this, "Help Action");
    }

    public static void load3DShortCutsDocument() {
        int x = 0;
        IceHelpLoadFrame.loadHelpICE("keyboard_shortcuts.html");
    }


    //*********************************************************************************
    // Pointer handler
    //*********************************************************************************
    public void initPopups() {
        // Only the menu bar gets a right-click listener. Its MENUBAR_POPUP kind leaves the popup
        // null, so right-clicking there shows nothing.
        menuBar.addMouseListener(new ListenForRightClick(MENUBAR_POPUP));
    }

    /**
     * Each no-argument creator makes a named JPopupMenu and hands it to its builder overload,
     * which a subclass can override to add items. The default and debug builders add none.
     */
    public JPopupMenu createDefaultPopup() {
        JPopupMenu newPopup = new JPopupMenu("worldTreePopup");
        createDefaultPopup(newPopup);
        return newPopup;
    }

    public JPopupMenu createDefaultPopup(JPopupMenu builder) {
        return builder;
    }


    public JPopupMenu createDebugPopup() {
        JPopupMenu newPopup = new JPopupMenu("debugPopup");
        createDebugPopup(newPopup);
        return newPopup;
    }

    public JPopupMenu createDebugPopup(JPopupMenu builder) {
        return builder;
    }


    public JPopupMenu createSampleSolutionPopup() {
        JPopupMenu newPopup = new JPopupMenu("worldTreePopup");
        createSampleSolutionPopup(newPopup);
        return newPopup;
    }

    public JPopupMenu createSampleSolutionPopup(JPopupMenu builder) {

        JMenuItem menuItem = new JMenuItem("Not Implemented Yet, see IceBoxMainPanel.createSampleSolutionPopup()");
        builder.add(menuItem);

        return builder;
    }

    public JPopupMenu createCloneSolutionPopup() {
        JPopupMenu newPopup = new JPopupMenu("worldTreePopup");
        createCloneSolutionPopup(newPopup);
        return newPopup;
    }

    public JPopupMenu createCloneSolutionPopup(JPopupMenu builder) {

        JMenuItem menuItem = new JMenuItem("");
        builder.add(menuItem);

        return builder;
    }

    public JPopupMenu createRightClickMenu() {
        JPopupMenu newPopup = new JPopupMenu("Entity");
        createRightClickMenu(newPopup);
        return newPopup;
    }

    public JPopupMenu createRightClickMenu(JPopupMenu builder) {
        // The menu is built fresh on each call, so it reflects the current selection; haveSelect
        // later sets the enable state of move and rotate.
        final boolean haveSelect = (solution.getSelectedEntityCount() != 0);
        Menus.addIceActionToMenu(builder, Menus.getInstance().propertiesV1, this);
        Menus.addIceActionToMenu(builder, Menus.getInstance().propertiesV2, this);
        Menus.addIceActionToMenu(builder, Menus.getInstance().propertiesV3, this);
        Menus.addIceActionToMenu(builder, Menus.getInstance().finishEditorV2, this);
        Menus.addIceActionToMenu(builder, Menus.getInstance().finishEditorV3, this);

        // KingMaker editing is offered only when selectedEntitySupportsCustomization returns
        // non-null for the solution.
        if (KingMakerCustomUtilities.selectedEntitySupportsCustomization(solution) != null)
            builder.add(new LaunchKingMakerCustomizationEditorAction(getMainFrame(), getSolution())); //Launch the KM editor

        // The custom image item appears when any selected entity supports custom images. The
        // remove item appears only when at least one of them already uses a custom image file; the
        // loop stops at the first such entity.
        List<CustomImageTexturable> selectItems = IEExpertUtilities.getCustomImageTexturableSelectedEntities(solution);
        boolean hasImage = false;
        if (selectItems.size() > 0) {
            builder.add(Menus.getInstance().customImage.getIceBoxMainPanelAction(this));
            for (CustomImageTexturable cit : selectItems) {
                if (cit.isUsingCustomImageFile() == true) {
                    hasImage = true;
                    break;
                }
            }
            if (hasImage) {
                builder.add(Menus.getInstance().removeCustomImage.getIceBoxMainPanelAction(this));
            }
        }

        builder.addSeparator();
        // The camera recording items appear only in demo mode.
        if (IceApp.demosAndShows) {
            builder.add(new AbstractAction("Start Recording Camera") {
                public void actionPerformed(ActionEvent ae) {
                    AvatarEntity.startRecording();
                }
            });
            builder.add(new AbstractAction("Stop Recording Camera") {
                public void actionPerformed(ActionEvent ae) {
                    AvatarEntity.stopRecording();
                }
            });
            builder.add(new AbstractAction("Playback Camera") {
                public void actionPerformed(ActionEvent ae) {
                    AvatarEntity.doPlayback();
                }
            });
            builder.addSeparator();
        }
        builder.add(Menus.getInstance().selectAll.getIceBoxMainPanelAction(this));

        builder.addSeparator();
        builder.add(Menus.getInstance().resolveSolution.getIceBoxMainPanelAction(this));
        builder.add(Menus.getInstance().resolveSelected.getIceBoxMainPanelAction(this));
        builder.add(Menus.getInstance().reset2DViewAction.getIceBoxMainPanelAction(this));
        builder.addSeparator();
        builder.add(Menus.getInstance().cut.getIceBoxMainPanelAction(this));
        builder.add(Menus.getInstance().copy.getIceBoxMainPanelAction(this));

        // The reference copy, explode and panel style items are added only when their commands
        // report themselves enabled for this solution.
        if (ReferenceCopyCommand.isCommandEnabled(solution))
            builder.add(Menus.getInstance().referenceCopyAction.getIceBoxMainPanelAction(this));
        if (ReferenceCopyAddCommand.isCommandEnabled(solution))
            builder.add(Menus.getInstance().referenceCopyAddAction.getIceBoxMainPanelAction(this));
        if (ExplodeEntityProxyCommand.isCommandEnabled(solution))
            builder.add(Menus.getInstance().explodeEntityProxy.getIceBoxMainPanelAction(this));
        if (ExplodeEntityProxyParentCommand.isCommandEnabled(solution))
            builder.add(Menus.getInstance().explodeEntityProxyParent.getIceBoxMainPanelAction(this));

        builder.add(Menus.getInstance().paste.getIceBoxMainPanelAction(this));
        builder.add(Menus.getInstance().delete.getIceBoxMainPanelAction(this));

        if (CopyPanelStyleCommand.shouldCopyPanelStyleBeEnabled(this.solution))
            builder.add(Menus.getInstance().panelStyleCopyAction.getIceBoxMainPanelAction(this));

        if (PastePanelStyleCommand.shouldPastePanelStyleBeEnabled(this.solution))
            builder.add(Menus.getInstance().panelStylePasteAction.getIceBoxMainPanelAction(this));
        builder.addSeparator();
        builder.add(moveAction);
        // These are shared action fields, so enabling or disabling them here also affects their
        // other places of use.
        this.moveAction.setEnabled(haveSelect);

        SnapshotVector selection = solution.getSelectedIceEntities();
        Collection aligmentAspects = AlignCommand.collectAlignmentAspects(selection);
        // An alignment action is added only when collectAlignmentAspects returns aspects for the
        // selection.
        if (aligmentAspects != null) {
            builder.add(AlignCommand.createAlignmentAction(solution, aligmentAspects, selection)
                    .getIceBoxMainPanelAction(this));
        }

        builder.add(this.rotateAction);
        this.rotateAction.setEnabled(haveSelect);
        builder.addSeparator();
        builder.add(zoomToIn2D);
        builder.add(zoomToIn3D);
        // zoomToIn2D computes its own enabled state, while zoomToIn3D is set here from
        // shouldZoomToEntityBeEnabled.
        zoomToIn3D.setEnabled(zoomToIn3D.shouldZoomToEntityBeEnabled(solution));

        builder.addSeparator();

        if (IceApp.demosAndShows) {
            builder.add(attachToAvatar);
            builder.add(detachFromAvatar);
            builder.addSeparator();
        }

        // The cluster elevation item needs a non-empty selection that includes a cluster
        // elevation.
        if (haveSelect && ElevationClusterUtilities.isClusterElevationSelected(solution))
            builder.add(Menus.getInstance().selectClusterElevationEntities.getIceBoxMainPanelAction(this));

        return builder;
    }

    public boolean isStorageSelected() {
        Solution workingSolution = getSolution();
        for (Selectable selected : workingSolution.getSelectedEntities()) {
            // Returns true as soon as a selected entity is an EntityObject that KeyAlikeCommand
            // accepts; an empty selection gives false.
            if ((selected instanceof EntityObject) && (KeyAlikeCommand.isEntityKeyAlikeable((EntityObject) selected))) {
                return true;
            }
        }
        return false;
    }

    public JPopupMenu createSampleSolutionRightClickMenu() {
        JPopupMenu newPopup = new JPopupMenu("Sample Solution");
        createSampleSolutionRightClickMenu(newPopup);
        return newPopup;
    }

    public JPopupMenu createSampleSolutionRightClickMenu(JPopupMenu builder) {
        builder.add(this.searchAction);
        return builder;
    }

    public JPopupMenu createToolBarPopup() {
        JPopupMenu newPopup = new JPopupMenu("worldTreePopup");
        createToolBarPopup(newPopup);
        return newPopup;
    }

    public JPopupMenu createToolBarPopup(JPopupMenu builder) {

        JMenuItem menuItem = new JMenuItem("Not Implemented Yet, see IceBoxMainPanel.createToolBarPopup()");
        builder.add(menuItem);

        return builder;
    }

    public JPopupMenu createMenuBarPopup() {
        JPopupMenu newPopup = new JPopupMenu("worldTreePopup");
        createMenuBarPopup(newPopup);
        return newPopup;
    }

    public JPopupMenu createMenuBarPopup(JPopupMenu builder) {

        JMenuItem menuItem = new JMenuItem("");
        builder.add(menuItem);

        return builder;
    }


    public void setCurrencyDisplay(String c) {
        this.lblCurrency.setText(c);
    }

    /**
     * Returns a panel from the private constructor, which sets nothing. Solution, panel2d and
     * every button built in the public constructor stay null; only the field initializers run.
     */
    public static IceBoxMainPanel getListenForRightClick_initializer() {
        return new IceBoxMainPanel();
    }

    private IceBoxMainPanel() {

    }

    public void mouseClicked(MouseEvent e) {
        // Dispatches right-clicks (BUTTON3) by source, for components that registered this panel;
        // other clicks fall through to the buttons' own actions.
        if (e.getSource() == snapButton && e.getButton() == MouseEvent.BUTTON3) {
            changeThreshold();
        } else if (e.getSource() == gridButton && e.getButton() == MouseEvent.BUTTON3) {
            setGridSize();
        } else if (e.getSource() == quoteButton && e.getButton() == MouseEvent.BUTTON3 && IceBoxConfiguration.isDealerPriceView()) {
            displayMarginPopup(e);
        } else if (e.getSource() == lblCurrency && e.getButton() == MouseEvent.BUTTON3) {
            if (IceBoxConfiguration.isCurrencySystemFor3FormEuropeEnabled()) {

                HashMap<String, IceCurrency> currencies = IceBoxConfiguration.getAvailableCurrencies();
                // Descriptions are listed in the map's iteration order, and the first one is the
                // default. The returned index picks the same description back out.
                String[] objects = new String[currencies.size()];

                int index = 0;
                for (Iterator<String> iterator = currencies.keySet().iterator(); iterator.hasNext(); index++) {
                    objects[index] = currencies.get(iterator.next()).getDescription();
                }
                int choice = IceOptionPane.showOptionDialog(this, "Please choose a currency", "Currency: ",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, objects, objects[0]);
                // Closing the dialog leaves the currency unchanged.
                if (choice != JOptionPane.CLOSED_OPTION) {
                    excuteSetCurrencyCommand(currencies, objects, choice);
                }
            } else {
                // Without that currency system, the two fixed labels are offered, and the chosen
                // label becomes the home currency.
                String[] objects = new String[]{"USD $", "CDN $"};

                int choice = IceOptionPane.showOptionDialog(this, "Please choose a currency", "Currency: ",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, objects, objects[0]);
                if (choice != JOptionPane.CLOSED_OPTION) {
                    excuteSetCurrencyCommand(null, objects, choice);
                }
            }
        } else if (e.getSource() == orthoButton && e.getButton() == MouseEvent.BUTTON3) {
            setDesiredRotation();
        } else if (e.getSource() == warningUndefinedButton && warningUndefinedButton.isEnabled() && e.getButton() == MouseEvent.BUTTON3) {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
                public void executeTask() {
                    new OpenReviewBoardCommand(solution).scheduleExecute(CommandModule.getIceConsole());
                }
            });
        } else if (e.getSource() == warningSoftButton && warningSoftButton.isEnabled() && e.getButton() == MouseEvent.BUTTON3) {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
                public void executeTask() {
                    new OpenReviewBoardCommand(solution, 1).scheduleExecute(CommandModule.getIceConsole());
                }
            });
        } else if (e.getSource() == questionButton && e.getButton() == MouseEvent.BUTTON3) {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
                public void executeTask() {
                    new OpenReviewBoardCommand(solution, 2).scheduleExecute(CommandModule.getIceConsole());
                }
            });
        }
    }


    private void excuteSetCurrencyCommand(final HashMap<String, IceCurrency> currencies, final String[] objects, final int choice) {
        // The change runs as a Command on the ICE event queue, and model events fire afterwards. A
        // null currencies map means the label itself is stored as the home currency; otherwise the
        // currency is looked up by its description.
        ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
            public void executeTask() {
                new Command(solution, false) {
                    @Override
                    protected boolean doAction() throws CommandException {
                        if (currencies == null)
                            IceBoxConfiguration.setHomeCurrency(objects[choice]);
                        else
                            IceBoxConfiguration.setSelectedCurrency(getCurrencyByDescription(currencies, objects[choice]));
                        solution.fireModelEvents();
                        return true;
                    }
                }.scheduleExecuteAndWait(CommandModule.getIceConsole());
            }
        });
    }

    private IceCurrency getCurrencyByDescription(HashMap<String, IceCurrency> currency, String description) {
        for (Iterator<String> iterator = currency.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            // Case-insensitive match on the description. Returns the first match in iteration
            // order, or null when nothing matches.
            if (currency.get(key).getDescription().equalsIgnoreCase(description)) {
                return currency.get(key);
            }
        }
        return null;
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void selectionChanged(SelectionEvent e) {
        // Every selection change recomputes the action enable states, passing whether a paste
        // solution exists.
        IEExpertUtilities.setActionsEnable(this, solution, IEExpertUtilities.getPasteSolution() != null);
    }

    public void displayMarginPopup(MouseEvent e) {

        JPopupMenu partnerPointsPopupMenu = new JPopupMenu();
        Collection<IceMarginPopupMenuAdapter> iceMarginPopupMenuAdapters = PluginManager.getMenusCustomizer().getIceMarginPopupMenuAdapters();
        for (IceMarginPopupMenuAdapter iceMarginPopupMenuAdapter : iceMarginPopupMenuAdapters) {
            List<JMenuItem> iceMarginPopupMenuItems = iceMarginPopupMenuAdapter.getMarginPopupMenuItems(this);
            // Items from every margin adapter are added in adapter order; adapters that return
            // null add nothing.
            if (iceMarginPopupMenuItems != null) {
                for (JMenuItem iceMarginPopupMenuItem : iceMarginPopupMenuItems) {
                    partnerPointsPopupMenu.add(iceMarginPopupMenuItem);
                }
            }
        }
        // After setLocation, show positions the popup relative to the clicked component.
        partnerPointsPopupMenu.setLocation(e.getLocationOnScreen());
        partnerPointsPopupMenu.show(e.getComponent(), e.getX(), e.getY());
    }


    public void displayMarginDialog(String manufacturerName, String manufacturerDisplayName) {

        // The manufacturer's current gross margin is the dialog default, and input is limited to 0
        // to 99.
        float oldPoints = PartnerPoints.getPartnerPointsForManufacturer(manufacturerName);
        InputDialog inDialog = new InputDialog(parentFrame,
                "Distribution Partner Gross Margin", "Enter gross margin for " + manufacturerDisplayName + ": ",
                oldPoints + "", 0, 99);
        String input = inDialog.getUserEntry();
        if (input != null && !input.isEmpty()) {
            final String key = manufacturerName;
            // Key and points are captured as finals, and the change is logged before it is queued.
            final float points = inDialog.getUserInput();

            final String text = "Changing partner points for " + manufacturerDisplayName + "from: " + oldPoints + " to: " + points + " for solution: " + solution.getId();
            logger.trace(text);
            // The new points are set inside a Command on the ICE event queue, and model events
            // fire afterwards.
            ICEEventQueue.scheduleEvent(new IceQueueExecutable(text) {
                public void executeTask() {
                    new Command(solution, false) {
                        @Override
                        protected boolean doAction() throws CommandException {
                            PartnerPoints.setPartnerPoints(key, points);
                            solution.fireModelEvents();
                            return true;
                        }
                    }.scheduleExecuteAndWait(CommandModule.getIceConsole());
                }
            });
        }
    }

    public void changeThreshold() {

        float currentThreshold = UserConfigurationProperties.getInstance().getFloatValue("Default_Snap_Strength");
        // The current snap strength is the default, and accepted values run from 0.01 to 20.
        InputDialog inDialog = new InputDialog(parentFrame,
                "Snap Threshold", "Enter the threshold for snap (0.5 - 2.0 recommended): ",
                currentThreshold + "", 0.01f, 20.0f);
        String input = inDialog.getUserEntry();
        if (input != null && !input.isEmpty()) {
            UserConfigurationProperties.getInstance().setFloatValue("Default_Snap_Strength", inDialog.getUserInput());
        }
    }

    private void changeMoveThreshold(double value) {
        // The setting is in display units and is converted with invertUnit before it becomes
        // IceBoxApp.MOVE_THRESHOLD.
        IceBoxApp.MOVE_THRESHOLD = (float) MeasurementUtility.invertUnit(value);
    }

    //*****************************************************************************
    // Other Methods
    //*****************************************************************************


    public Render2D getRender2D() {
        Render2D render2d = null;
        // Returns null when panel2d is null, as for a panel from the private constructor; callers
        // such as showWarningDetailsMouseOverAction check for that.
        if (panel2d != null) {
            render2d = panel2d.getMainView2D();
        }
        return render2d;
    }

    public Ice2dPanel getPanel2D() {

        return panel2d;
    }

    /**
     * Re-applies the static gridState to both the button and the 2D view.
     */
    public void resetGrid() {
        gridButton.setSelected(gridState);
        panel2d.getMainView2D().setGridVisible(gridState);
    }

    /**
     * Looks up the 3D renderer for this solution. It can be null when no 3D view exists, and the
     * callers here check for that.
     */
    public Render3D getRender3D() {
        return Render3D.getRender3d(solution);

    }

    /**
     * Each name registered here must match a branch in propertyChanged; Enable_Undo_Purge is
     * registered only for prototype testers.
     */
    public void addPropertyChangedEventTypes() {
        UserConfigurationProperties configProperties = UserConfigurationProperties.getInstance();

        configProperties.addPropertyChangedListener("Display_Grid", this);
        configProperties.addPropertyChangedListener("Move_Threshold", this);
        configProperties.addPropertyChangedListener("DXF_Optimization", this);
        configProperties.addPropertyChangedListener("Ortho", this);
        configProperties.addPropertyChangedListener("Ortho_Angle", this);
        configProperties.addPropertyChangedListener("Snap", this);
        configProperties.addPropertyChangedListener("Warning_On_Off", this);
        configProperties.addPropertyChangedListener("Reviewable_Warnings", this);
        configProperties.addPropertyChangedListener("Warnings", this);
        configProperties.addPropertyChangedListener("Soft_Warnings", this);
        configProperties.addPropertyChangedListener("Question", this);
        configProperties.addPropertyChangedListener("Parts", this);
        configProperties.addPropertyChangedListener("Confirm", this);
        //Undo
        configProperties.addPropertyChangedListener("Enable_Undo", this);
        if (IceBoxConfiguration.isPrototypeTester())
            configProperties.addPropertyChangedListener("Enable_Undo_Purge", this);

        configProperties.addPropertyChangedListener("Currency", this);


    }

    public void propertyChanged(PropertyChangedEvent propertyChangedEvent) {
        if ((propertyChangedEvent.getPropertyName()).equals("Display_Grid")) {
            // The static state is written before setGridVisible runs, because that method reads
            // gridState for the 2D view.
            gridState = ((IceBooleanProperty) propertyChangedEvent.getSource()).getValue();
            setGridVisible(gridState);
        } else if (propertyChangedEvent.getPropertyName().equals("Ortho")) {
            orthoState = ((IceBooleanProperty) propertyChangedEvent.getSource()).getValue();
            setOrthoMode(orthoState);
        } else if (propertyChangedEvent.getPropertyName().equals("Ortho_Angle")) {
            updateOrthoAngle(((IceFloatProperty) propertyChangedEvent.getSource()).getValue());
        } else if (propertyChangedEvent.getPropertyName().equals("Snap")) {
            snapState = ((IceBooleanProperty) propertyChangedEvent.getSource()).getValue();
            setSnapMode(snapState);
        } else if (propertyChangedEvent.getPropertyName().equals("Warnings")) {
            warningUndefinedState = ((IceBooleanProperty) propertyChangedEvent.getSource()).getValue();
            WarningReason.UNDEFINED.setVisible(warningUndefinedState);
            setVisibilityOnWarningType(WarningType.RED, warningUndefinedState);
            setWarningUndefinedMode(warningUndefinedState);
        } else if (propertyChangedEvent.getPropertyName().equals("Soft_Warnings")) {
            // useMultipleWarningState returns true, so this branch always runs for soft warnings.
            if (useMultipleWarningState()) {
                warningSoftState = ((IceBooleanProperty) propertyChangedEvent.getSource()).getValue();
                WarningReason.SOFTWARN.setVisible(warningSoftState);
                setWarningSoftMode(warningSoftState);
                setVisibilityOnWarningType(WarningType.YELLOW, warningSoftState);
            }
        } else if (propertyChangedEvent.getPropertyName().equals("Question")) {
            questionState = ((IceBooleanProperty) propertyChangedEvent.getSource()).getValue();
            setQuestionMode(questionState);
        } else if (propertyChangedEvent.getPropertyName().equals("Parts")) {
            partsState = ((IceBooleanProperty) propertyChangedEvent.getSource()).getValue();
            setPartsMode(partsState);
            // The parts toggle also redraws the 2D view's spare layers.
            getRender2D().redrawSpareLayers();
        } else if (propertyChangedEvent.getPropertyName().equals("Move_Threshold")) {
            changeMoveThreshold(((IceFloatProperty) propertyChangedEvent.getSource()).getValue());
        } else if (propertyChangedEvent.getPropertyName().equals("DXF_Optimization")) {
            Ice2DDXFNode.updateUse2DOptimizations(((IceOptionProperty) propertyChangedEvent.getSource()).getValue());
        } else if (propertyChangedEvent.getPropertyName().equals("Confirm")) {
            setConfirmMode(((IceBooleanProperty) propertyChangedEvent.getSource()).getValue());
        } else if (propertyChangedEvent.getPropertyName().equals("Enable_Undo")) {
            // Turning undo on or off sets both the on and the enabled flags, refreshes the menu
            // items and key bindings, sets the undo toolbar item's selection and rebuilds the 2D
            // toolbar.
            boolean value = ((IceBooleanProperty) propertyChangedEvent.getSource()).getValue();
            UndoManager.setUndoOn(value);
            UndoManager.setUndoEnabled(value);
            IceBoxMainPanel.refreshUndoAction(this.getSolution());
            refreshUndoMenuAndKeys();
            ((JMenuItem) (panel2d.undoToolBar.getMenuItem())).setSelected(value);
            panel2d.rebuildToolBar();
        } else if (propertyChangedEvent.getPropertyName().equals("Enable_Undo_Purge") && IceBoxConfiguration.isPrototypeTester()) {
            boolean value = ((IceBooleanProperty) propertyChangedEvent.getSource()).getValue();
            UndoManager.getInstance(this.getSolution()).setUndoPurgeEnabled(value);
        } else if (propertyChangedEvent.getPropertyName().equals("Currency")) {
            // The option value is shown unless the currency toggle is disabled, which forces "USD
            // $". In the other currency system, the selected currency's symbol is shown instead.
            String disable = ((IceOptionProperty) propertyChangedEvent.getSource()).getValue();
            if (IceBoxApp.isCurrencyToggleButtonDiabled())
                disable = "USD $";

            if (IceBoxConfiguration.isCurrencySystemFor3FormEuropeEnabled()) {
                setCurrencyDisplay(IceBoxConfiguration.getSelectedCurrency().getSymbol());
            } else
                setCurrencyDisplay(disable);
        }
    }


    private void setVisibilityOnWarningType(WarningType warningType, boolean enabledState) {
        // Every warning level of the given type is shown or hidden. Unless the solution is
        // loading, warnings are then re-evaluated and the view repainted on the ICE event queue.
        for (WarningLevel type : WarningReason.warningLevels) {
            if (warningType == type.getWarningType()) {
                type.setVisible(enabledState);
            }
        }
        if (!solution.isLoading()) {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
                public void executeTask() {
                    solution.handleWarningsInManager();
                    repaintSolution();
                }
            });
        }
    }

    public void commandModuleStateChanged(CommandModuleStateEvent e) {
        // Only commands that call the solver change the cursor.
        if (e.currentCommand.doesCommandCallSolve()) {
            // State 1 saves the cursor once and shows the wait cursor; a cursor that is already
            // the wait cursor is not saved. Any other state restores the saved cursor and clears
            // it.
            if (e.state == 1) {
                if (oldCursor == null) {
                    if (this.getCursor().getType() != Cursor.WAIT_CURSOR) {
                        oldCursor = this.getCursor();
                    }
                    Command.setCursor(this, CursorConstants.cursorWait);
                }
            } else {
                Command.setCursor(this, oldCursor);
                oldCursor = null;
            }
        }
    }

    public void setMainApp(IceBoxApp theApp) {
        this.app = theApp;
    }


    public void showLayerControl() {
        getLayerControl().showUI(this);
    }

    public LayerControl getLayerControl() {
        // Created once per panel on first use and placed relative to the main frame, with the 2D
        // view listening for layer property changes.
        if (layerControl == null) {
            layerControl = new LayerControl(solution);
            layerControl.setLocationRelativeTo(getMainFrame());
            layerControl.addLayerPropertiesChangeEventListener(getRender2D());
        }
        return layerControl;
    }

    public void displayMessage(Collection<ICEProgressState> statuses) {
        setProgressBarVisible(true);
    }

    public void startProgress(Collection<ICEProgressState> state) {
        setProgressBarVisible(true);
    }

    /**
     * Shows the progress bar and hides the label panel, or the reverse. Status display and
     * progress start both show the bar; the end of a status hides it.
     */
    public void setProgressBarVisible(boolean b) {
        progressBar.setVisible(b);
        labelPanel.setVisible(!b);
    }

    public void endStatusDisplay(Collection<ICEProgressState> statuses) {
        endProgress();
    }

    public void updateProgress(Collection<ICEProgressState> statuses) {
    }

    public void endProgress() {
        setProgressBarVisible(false);
    }

    public CommandModule getCommandModule() {
        return CommandModule.getInstance(getSolution());
    }

    public Component getMainWindow() {
        return this;
    }

    public JFrame getMainFrame() {
        return this.parentFrame;
    }


    public void preCommand(Command c) throws Exception {

    }

    public void postCommand(Command c, boolean success) throws Exception {
        // After an open, whether or not it succeeded, the 2D panel takes the solution, the unit
        // label refreshes, the view zooms to fit and saved layer settings are flagged. After a new
        // solution, the undo state and 3D title refresh. After a successful save, only the 3D
        // title changes.
        if (c instanceof OpenCommand) {

            panel2d.setSolution(solution);
            this.resetMeasurementUnit();
            this.doZoomAll();
            showSavedLayerSettings = true;
            IceScapesControlDialog.requestUpdateUI();

        } else if (c instanceof NewCommand) {
            this.refreshUndoAction(this.solution);
            showSavedLayerSettings = false;
            this.set3DRenderTitle();
            IceScapesControlDialog.requestUpdateUI();
        } else if (c instanceof SaveCommand && success) {
            this.set3DRenderTitle();
        }


    }

    /**
     * Runs on the event dispatch thread, re-posting itself otherwise; when a 3D view exists, its
     * frame takes the solution id as its title.
     */
    public void set3DRenderTitle() {
        if (SwingUtilities.isEventDispatchThread()) {
            if (this.getRender3D() != null) {
                this.getRender3D().set3DFrameTitle(this.solution.getId());
                this.getRender3D().validate();
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    set3DRenderTitle();
                }
            });
        }
    }

    private PlanHandler pointHandler = null;

    /**
     * Created once, on the first call, around the current 2D view.
     */
    public PlanInteractor getPlanInteractor() {
        if (pointHandler == null) {
            pointHandler = new PlanHandler(this.getRender2D());
        }
        return pointHandler;
    }

    public CommandInterator getCommandIteractor() {
        return this;
    }

    public void cancel2D() {
        Render2D current = getRender2D();
        if (current != null) {
            current.cancel2D(true);
        }
    }

    public JToggleButton getQuoteButton() {
        return this.quoteButton;
    }

    public void getPlanDetail(PlanDetailConstructor planDetailConstructor) {
        this.panel2d.getMainView2D().handlePressedDetailPlanTool(planDetailConstructor);
    }


    public void updateWarningAndQuestionButton() {
        Solution vs = this.getSolution();
        // The read lock is held while counting and released in finally, even when counting throws.
        vs.getReadLock();
        try {

            updateWarningAndQuestionButtonInternal();
        } finally {
            vs.releaseReadLock();
        }
    }

    private void updateWarningAndQuestionButtonInternal() {
        // The counter is read once under the lock; the button texts are set later on the event
        // dispatch thread from that same counter object.
        WarningQuestionPartCounter counter = solution.getWarningsQuestionsPartsInSolution();

        // Adding profile broker telemetry
        ProfileBroker.getProfileBroker().add("numberOfActionRequiredNotificationWithComments", counter.getRedWarningCountWithComments());
        // The four with-comments and without-comments counts go to the profile broker as
        // telemetry.
        ProfileBroker.getProfileBroker().add("numberOfActionRequiredNotificationWithoutComments", counter.getRedWarningCountWithoutComments());
        ProfileBroker.getProfileBroker().add("numberOfFYINotificationWithComments", counter.getYellowWarningCountWithComments());
        ProfileBroker.getProfileBroker().add("numberOfFYINotificationWithoutComments", counter.getYellowWarningCountWithoutComments());

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                warningUndefinedButton.setSelected(warningUndefinedState);
                warningSoftButton.setSelected(warningSoftState);

                if (WarningMetaDataManager.instance().isWarningEnabled()) {
                    // When warnings are enabled, a selected button shows its count and an
                    // unselected one shows "?". For example, 3 red warnings with the button
                    // selected show "3".
                    warningUndefinedButton.setText(warningUndefinedButton.isSelected() ? Integer.toString(counter.getRedWarningCount()) : "?");
                    warningSoftButton.setText(warningSoftButton.isSelected() ? Integer.toString(counter.getYellowWarningCount()) : "?");
                }
                // Question and part counts are shown regardless of the toggle states.
                questionButton.setText("" + counter.getQuestionCount());
                partsButton.setText("" + counter.getPartCount());
            }
        });
    }

    public static boolean useMultipleWarningState() {
        return true;
    }

    /**
     * Whether the ICEcad button is shown; {@link IceApp#TURN_ON_ONE_ICE} always enables it.
     *
     * @return true if the ICEcad button should be shown
     */
    public static boolean useCADButton() {
        int x = 0;

        boolean v = IceBoxConfiguration.isCADView();
        if (IceApp.TURN_ON_ONE_ICE) {
            return true;
        }
        return v;
    }

    /**
     * Views other than 2D and 3D are ignored.
     */
    public void showEntity(TransformableEntity entity, ICE_VIEW view) {
        switch (view) {
            case ICE_2D_VIEW:
                showIn2D(entity);
                break;
            case ICE_3D_VIEW:
                showIn3D(entity);
                break;

        }

    }

    private void showIn3D(TransformableEntity entity) {
        Render3D render3d = Render3D.getRender3d(this.getSolution());
        // Moves the camera only when both the 3D renderer and its control view exist.
        if (render3d != null) {
            ControlView3D c3d = render3d.getRenderer();
            if (c3d != null) {
                c3d.moveCamera(entity);
            }
        }
    }

    /**
     * The zoom box is the entity's centre plus and minus its X and Y dimensions, padded by 10 on
     * each side. A centre of (100,50) with X 20 and Y 10 gives 80..120 by 40..60, then 70..130 by
     * 30..70 after padding: a box at (70,30) of 60 by 40.
     */
    private void showIn2D(TransformableEntity entity) {
        //Note: this is taken from doZoomAll
        float[] coords = {Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE,};
        Point3f center = entity.getGeometricCenterPointWorld();

        coords[0] = center.x - (entity.getXDimension());
        coords[1] = center.y - (entity.getYDimension());
        coords[2] = center.x + entity.getXDimension();
        coords[3] = center.y + entity.getYDimension();
        // Buffer the zoom area
        float minX = coords[0] - 10;
        float minY = coords[1] - 10;
        float maxX = coords[2] + 10;
        float maxY = coords[3] + 10;
        Rectangle2D.Float area = new Rectangle2D.Float(minX, minY,
                maxX - minX, maxY - minY);
        this.panel2d.getMainView2D().setScaleFromBox(area);
        this.panel2d.getMainView2D().resetTool();
    }

    public void handleAutoCableSwitch() {
        // The button follows autoCableState. If the 2D tool is stamping, the solution being
        // stamped is taken from an auto-cable assistant or from the stampable solution, and a new
        // assistant is requested for it.
        autoCableButton.setSelected(autoCableState);
        panel2d.repaint();
        Render2D render2d = this.getRender2D();
        if (render2d.getTool() == Render2D.STAMPING) {
            Solution original = null;
            if (render2d.getStampAssistant() instanceof AutoCableStampAssistant) {
                AutoCableStampAssistant acsa = (AutoCableStampAssistant) render2d.getStampAssistant();
                original = acsa.getOriginalSolution();
            } else {
                original = render2d.getStampableSolution();
            }
            if (original != null) {
                // A returned assistant is installed and given that solution. With no assistant,
                // the current one is removed, previews are destroyed, and the solution is set as
                // stampable without cloning.
                StampAssistant assistant = AutoCableStampAssistant.getStampAssistant(original, solution, render2d);
                if (assistant != null) {
                    render2d.setStampAssistant(assistant);
                    assistant.setStampableSolution(original);
                } else {
                    render2d.setStampAssistant(null);
                    render2d.destroyPreviews();
                    render2d.setStampableSolutionNoClone(original);
                }
            }
        }
    }

    /**
     * Only the first registered button is kept; later calls change nothing.
     */
    public void registerIceScapesButton(JToggleButton iceScapes3DButton) {
        if (this.iceScapes3DButton == null)
            this.iceScapes3DButton = iceScapes3DButton;
    }

    public void registerIceScapesExternalButton(JToggleButton iceScapes3DButtonExternal) {
        if (this.iceScapes3DButtonExternal == null)
            this.iceScapes3DButtonExternal = iceScapes3DButtonExternal;
    }

    /**
     * Re-enables and deselects whichever VR buttons exist.
     */
    public void resetVRButton() {
        if (vrButton != null) {
            vrButton.setEnabled(true);
            vrButton.setSelected(false);
        }
        if (vrButtonExternal != null) {
            vrButtonExternal.setEnabled(true);
            vrButtonExternal.setSelected(false);
        }
    }

    public void resetIceScapesButton() {
        if (iceScapes3DButton != null) {
            iceScapes3DButton.setEnabled(true);
            iceScapes3DButton.setSelected(false);
        }
        if (iceScapes3DButtonExternal != null) {
            iceScapes3DButtonExternal.setEnabled(true);
            iceScapes3DButtonExternal.setSelected(false);
        }
    }

    /**
     * Disables the IceScapes buttons and selects the VR ones; freezeVRButton does the reverse.
     */
    public void freezeIceScapesButton() {
        if (iceScapes3DButton != null)
            iceScapes3DButton.setEnabled(false);
        if (iceScapes3DButtonExternal != null)
            iceScapes3DButtonExternal.setEnabled(false);
        if (vrButton != null)
            vrButton.setSelected(true);
        if (vrButtonExternal != null)
            vrButtonExternal.setSelected(true);
    }

    public void freezeVRButton() {
        if (vrButton != null)
            vrButton.setEnabled(false);
        if (vrButtonExternal != null)
            vrButtonExternal.setEnabled(false);
        if (iceScapes3DButton != null)
            iceScapes3DButton.setSelected(true);
        if (iceScapes3DButtonExternal != null)
            iceScapes3DButtonExternal.setSelected(true);
    }

    public boolean anyNotificationsEnabled() {
        // A missing button counts as enabled; the result is true if either notification toggle is
        // on.
        boolean propentyValue2 = warningUndefinedButton == null || warningUndefinedButton.isSelected();

        boolean propentyValue3 = warningSoftButton == null || warningSoftButton.isSelected();

        return propentyValue2 || propentyValue3;
    }

    public class ListenForRightClick extends MouseAdapter {

        JPopupMenu popup;

        /**
         * The popup is chosen from the kind code once, at construction, so later selection changes
         * do not alter it.
         */
        public ListenForRightClick(int thePopup) {
            if (thePopup == DEFAULT_POPUP) {
            } else if (thePopup == DEBUG_POPUP) {
                popup = createDebugPopup();
            } else if (thePopup == SAMPLE_SOLUTIONS_POPUP) {
                popup = createSampleSolutionRightClickMenu();
            } else if (thePopup == CLONE_SOLUTION_POPUP) {
            } else if (thePopup == ENTITY_POPUP) {
                popup = createRightClickMenu();
            } else if (thePopup == TOOLBAR_POPUP) {
                popup = createToolBarPopup();
            } else if (thePopup == MENUBAR_POPUP) {
            }

        }

        /**
         * Both press and release are checked because platforms differ in which of the two events
         * reports isPopupTrigger.
         */
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger() && popup != null) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger() && popup != null) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

    }

}
