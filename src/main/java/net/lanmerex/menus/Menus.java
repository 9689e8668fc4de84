/*
 * Builds the application's single menu model. Most menu entries are fields holding an anonymous
 * IceAction, IceBoxAction, IceCadAction or check-box subclass. The private constructor, reached
 * only through getInstance(), runs init(), which arranges those fields, plugin-supplied items and
 * feature-gated entries under rootMenu: File, Edit, View, Insert, Tools, Reports, Settings,
 * Expert, plugin root menus, Help and Developer, in that order. Handlers typically log their
 * action info and then hand the work to the solution's CommandModule, a scheduled Command, the ICE
 * event queue or the Swing event thread. Many check boxes mirror a static flag owned by another
 * class: a click flips the flag, setChecked shows the new value, and getInitialCheckBoxState reads
 * the flag back when a view is populated. Views register through registerView so that
 * rebuildAllViews can rebuild their menus after a setting changes which items pass their isVisible
 * rules.
 */
package net.lanmerex.menus;

import com.dalmedex.icebox.icecore.areatool.DrawSelectionAreaCommand;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.swing.KeyStroke;
import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.PrintPreview;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.IceRootMenu;
import net.lanmerex.icecomponents.IceSubMenu;
import net.lanmerex.icecomponents.IceSubMenuJoinable;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icecomponents.box.IceBoxCheckBox;
import net.lanmerex.icecomponents.box.IceBoxSubMenu;
import net.lanmerex.icecomponents.cad.IceCadSubMenu;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.AutoSave;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.precommands.MergeFilePreCommand;
import net.lanmerex.icelib.main.custom.ui.CustomLibraryEditor;
import net.lanmerex.icelib.main.custom.ui.NonVisibleItemList;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode.AE_MODES;
import net.lanmerex.icelib.warnings.underwood.OpenReviewBoardCommand;
import net.lanmerex.menus.actions.CommandIceAction;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.audio.SceneAudioPlayer;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;
import net.dalmedex.icecore.icecad.ice.util.AcadCommandFlags;
import net.dalmedex.icescenegraph.Ice3d;
import org.apache.log4j.Logger;
import com.dalmedex.icebox.engine3d.neuron.interaction.NeuronDrawWallCommand;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;
import com.dalmedex.icebox.icecore.areatool.SelectionAreaManagerEntity;
import com.dalmedex.icebox.icecore.areatool.SelectionAreaPolygonEntity;
import com.dalmedex.icebox.icecore.areatool.utils.SelectionAreaUtils;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import java.util.Iterator;
import javax.swing.JOptionPane;
import net.lanmerex.icebox.ICEDebugTree;
import net.lanmerex.icebox.MemoryUI;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceSeparator;
import net.lanmerex.icecomponents.SolutionSettingIceCheckBox;
import net.lanmerex.icecomponents.box.PropertyIceBoxCheckBox;
import net.lanmerex.icecomponents.cad.IceCadCheckBox;
import net.lanmerex.icecomponents.cad.SolutionSettingIceCadCheckBox;
import net.lanmerex.icelib.filehandling.DealerProperties;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.commandmodules.AddElectricalScheduleCommand;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.DrawCablePathCommand;
import net.lanmerex.icelib.main.commandmodules.RecreateIntersectionDetailsCommand;
import net.lanmerex.icelib.main.commandmodules.ResetReportsCommand;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.main.commandmodules.precommands.ClusterElevationPreCommand;
import net.lanmerex.icelib.ui.ElevationMarkerCountDialog;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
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
import java.util.Vector;
import javax.swing.JMenuItem;
import net.lanmerex.icebox.SampleSolutionCreator;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecomponents.IceCheckBox;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceTimeDebug;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.ui.DataViewer;
import net.lanmerex.icelib.ui.PropertyEditorUtilities;
import net.lanmerex.icelib.ui.SelectionDisplayFrame;
import net.lanmerex.icelib.ui.SolutionDisplayFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.matrixViewer.MatrixViewer;
import net.lanmerex.icelib.undo.UndoDebugFrame;
import net.lanmerex.icelib.warnings.AutoFixableWarning;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.ClassDebugInfo;
import net.lanmerex.utilities.StaticTimerPanel;
import net.lanmerex.utilities.StaticTimers;
import net.dalmedex.icebox.ui.events.DataModelListenerPanel;
import net.dalmedex.icebox.ui.events.IceEventQueuePanel;
import com.dalmedex.icebox.icecore.aspects.debug.ListMethodOverridesDebugFrame;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Map;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.SampleSolutionFactory;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.EntityReplicatorCommand;
import net.lanmerex.icelib.main.commandmodules.IceViews;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.ui.dataEditor.indicators.OptionIndicatorReporter;
import net.lanmerex.icelib.ui.dataEditor.treetables.verification.SIFVerification.SIFVerification;
import net.lanmerex.icelib.ui.dataEditor.utility.SIFFilterer;
import net.lanmerex.menus.actions.PasteAttributesFromDataEditorAction;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.OptionComparer;
import net.lanmerex.utilities.SortedCollection;
import net.lanmerex.utilities.jni.LoadedModuleDLLInfo;
import net.dalmedex.icebox.memory.MemoryWatcher;
import net.dalmedex.icebox.utilities.ImageMemoryViewer;
import net.dalmedex.icecore.basemodule.util.EntityReplicator;
import net.dalmedex.icecore.basemodule.util.FindOptionsRootNode;
import net.dalmedex.icecore.basemodule.util.TreeViewer;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import com.dalmedex.iceagent.api.IceAgent;
import com.dalmedex.iceagent.api.IceAgentLogoutTask;
import com.dalmedex.icebox.icecore.commands.dxf.MoveDXFCommand;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportModelEntityCommand;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportModelType;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportDWG3DModelWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportI3DXModelWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportIFCModelWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelWizard;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportSKPModelWizardModel;
import java.awt.event.InputEvent;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import net.lanmerex.AuthorizationProgressCallback;
import net.lanmerex.AuthorizationProxy;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icecomponents.box.IceBoxSeparator;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.ImportDXFCommand;
import net.lanmerex.icelib.utils.IceVersionHistory;
import net.lanmerex.menus.actions.ExportI3DXAction;
import net.lanmerex.menus.actions.ExportIFCAction;
import net.lanmerex.menus.actions.ExportWRLAction;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.ui.wizard.IceWizard;
import net.dalmedex.icebox.ui.wizard.model.DXFImportWizardModel;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.SolutionComparor;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.pubsub.BroadcastException;
import com.dalmedex.icebox.icecore.plandetails.PlanDetailConstructor;
import java.awt.Dimension;
import javax.swing.JMenu;
import net.lanmerex.icebox.LogConsole;
import net.lanmerex.icebox.canvas2d.Ice2DColorPallet;
import net.lanmerex.icebox.canvas2d.LayerControl;
import net.lanmerex.icebox.iceoutput.core.newplot.IceNewPlotCommand;
import net.lanmerex.icebox.icequote.CostReport;
import net.lanmerex.icecomponents.PropertyIceCheckBox;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.filehandling.SQLConsole;
import net.lanmerex.icelib.ui.pricing.PricingFrame;
import net.lanmerex.icelib.ui.userpreferences.IceBooleanProperty;
import net.lanmerex.menus.actions.DropEntityInSolutionViaTypeIDAction;
import net.lanmerex.utilities.LogUtilities;
import net.lanmerex.icebox.canvas2d.IceLayerDefinitions;
import net.lanmerex.icebox.log.reporter.IceSupportDialog;
import net.lanmerex.icehelp.IceHelpLoadFrame;
import net.lanmerex.icehelp.WhatsNewDialog;
import net.lanmerex.icelib.main.SimpleSpreadsheetExporter;
import net.lanmerex.icelib.main.Spreadsheet;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.ui.dataEditor.MatrixViewFrame;
import net.lanmerex.icelib.utils.GVTLibrary;
import net.lanmerex.menus.actions.InsertPanelScheduleAction;
import net.dalmedex.catalogs.authoring.tools.SelectionEnhancerTool;
import net.dalmedex.icebox.ui.search.PNPlacer;
import net.dalmedex.icebox.utilities.SIFOutputValidation;
import net.dalmedex.test.icelib.main.wasmodified.ModifiedEntityCount;
import net.dalmedex.test.icelib.quote.TestQuote.furniture.GeneralQuoteTestCase;
import com.dalmedex.icebox.icecore.drawing.EdgeWallCommand;
import net.lanmerex.icebox.canvas2d.Ice2DModelNode;
import net.lanmerex.icecomponents.cad.IceCadAction;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.category.details.CategoryDetailsPanel;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCable;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalEuroUnionCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.util.GraphTest;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.icecad.ice.commands.invoker.EditableToFrontCommand;
import net.dalmedex.icecore.icecad.ice.util.IceCadIceBoxHelper;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CountDownLatch;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.Animateable3D;
import net.lanmerex.icehelp.IceLiveChatFrame;
import net.lanmerex.icelib.dataimport.CADDotNetInstaBlocker;
import net.lanmerex.icelib.dataimport.CADInstaBlocker;
import net.lanmerex.icelib.dataimport.DXFInstaBlocker;
import net.lanmerex.icelib.report.reconfiguration.ReconfigSIFDialogWindow;
import net.lanmerex.icelib.ui.transformManipulator.TransformManipulatorMainFrame;
import net.lanmerex.menus.actions.AddPlanDetailAnnotationAction;
import net.lanmerex.menus.actions.CreateCableConnectionAction;
import net.lanmerex.menus.actions.DefineNamedPointAction;
import net.lanmerex.menus.actions.OptionOverrideAction;
import net.lanmerex.menus.actions.SetBasePointAction;
import net.lanmerex.menus.actions.SetRotationVectorAction;
import net.dalmedex.catalogs.cableSystem.utils.AutoCableStampAssistant;
import net.dalmedex.icebox.utilities.ResourcesAnalyzer;
import net.dalmedex.icecore.basemodule.baseclasses.Basic3DILine;
import com.dalmedex.dimensions.debug.DimensionDebugPanel;
import com.dalmedex.icebox.engine3d.multiplayer.LobbyWindow;
import com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect;
import com.dalmedex.icebox.icecore.environment.debug.EnvironmentDebugPanel;
import com.dalmedex.icebox.icecore.kingmaker.utils.wizard.CreateNewAccessoryItemAction;
import com.dalmedex.icebox.icecore.notifications.AuthoredNotificationUtilities;
import com.dalmedex.icebox.icecore.notifications.ui.AuthoredNotificationViewDialog;
import com.dalmedex.icebox.icecore.ui.ZoomToEntitySettingsDialog;
import com.inzoom.comjni.ComJniException;
import java.util.HashMap;
import java.util.HashSet;
import jcw.AutoCAD.IAcadBlockReference;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icelib.dataimport.InstaBlocker;
import net.lanmerex.icelib.main.CADUtilities;
import net.lanmerex.icelib.main.commandmodules.PasteReplaceCommand;
import net.lanmerex.icelib.main.commandmodules.SwapCatalogPartAction;
import net.lanmerex.icelib.ui.SetMeasurementUnitDialog;
import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.catalogs.cableSystem.ElectricalSchedule;
import net.dalmedex.catalogs.cableSystem.circuiting.CircuitEditor;
import net.dalmedex.icebox.actions.AddPinAction;
import net.dalmedex.icebox.actions.PreviouslyExistingAction;
import net.dalmedex.icebox.actions.RemovePinAction;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;
import net.dalmedex.icecore.basemodule.baseclasses.floor.commands.EditFloorComponentsMode;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerPointersDebug;
import net.dalmedex.icecore.basemodule.util.Model3DCompareDebug;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.icecore.actions.ClearAssetsAction;
import com.dalmedex.icebox.icecore.nonvisibles.actions.LaunchCatalogItemsSummaryAction;
import com.dalmedex.icebox.icecore.system.settings.actions.LaunchICEApplicationSettingsAction;
import com.dalmedex.icebox.icecore.system.settings.actions.LaunchICEFileSettingsAction;
import net.lanmerex.icecad.cadtree.ICadHub;
import net.lanmerex.icelib.report.viewers.running.OpenRunningReportViewAction;
import net.lanmerex.menus.actions.GenerateTypicalsAction;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.RemainderCacheViewPanel;
import net.dalmedex.icecore.plugin.PluginManager;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import java.awt.Component;
import javax.swing.JFrame;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.commandmodules.ImportCAPOptionsCommand;
import net.lanmerex.icelib.main.commandmodules.InstaBlockCommand;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.viewers.ReportTreeViewer;
import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;
import net.lanmerex.icelib.report.worksheet.ui.IceWorksheetFrame;
import net.dalmedex.icebox.ui.wizard.model.InstaBlockSIFWizardModel;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMenuAdapter;
import com.dalmedex.icebox.icecore.iceblender.importing.skp.Skp3dWarehouseCEF;
import com.dalmedex.icecloud.filesystems.util.CloudFileSystemUtilities;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import javax.swing.JPopupMenu;
import net.lanmerex.icecomponents.OpenRecentFileAction;
import net.lanmerex.icelib.main.commandmodules.FireModelEventsCommand;
import net.dalmedex.icebox.actions.CreateTypicalAction;

/**
 * Holds the application's menus and their actions as fields. Every action logs its info before
 * doing any work, and most delegate to the CommandModule of the calling view.
 *
 * Holds the application's menu actions as fields, each an anonymous subclass that overrides only
 * the hooks it needs. Most are per instance, but showIceScapes and showIceScapesExternal are
 * static, so every Menus instance shares those two objects.
 *
 * Debug menu actions, each held as an instance field and built when a Menus is created. Every
 * action logs its own info before doing anything, so the log shows which debug command ran.
 *
 * Debug and diagnostic menu entries, each held as a field with its behaviour in an anonymous
 * subclass. The hash and unique ID lookups walk the whole solution breadth first and act on every
 * node that matches, not just the first one.
 *
 * Holds menu actions as public instance fields. Each one is an anonymous subclass that supplies
 * its label, initial check state and handler.
 *
 * Menu actions kept as public fields. IceAction handlers receive the AppView, while IceBoxAction
 * and IceBoxCheckBox handlers receive the IceBoxMainPanel. Every handler first logs its action
 * info through the shared logger.
 *
 * Holds menu actions as public instance fields. Each checkbox toggle flips a static flag owned by
 * another class, and actions forward to the command module, a command or a CAD listener.
 *
 * Declares the application's menus and builds the menu tree in init(),
 * covering the File, Edit, View, Insert, Tools, Reports, Settings, Expert,
 * Help and Developer menus.
 */
public class Menus
{
    /**
     * Shared by the handlers in this class and by its nested action classes. Most handlers write
     * "Executing action: " plus getActionInfo() at info level before doing any work. The debug
     * dumps further down write at trace or debug level, so their output only shows when those
     * levels are enabled.
     */
    public static Logger logger = Logger.getLogger(Menus.class);
    
    /**
     * Starts the floor-components edit mode on the calling panel. A new mode object is built and
     * initialised on each click, so no mode state carries over from one invocation to the next.
     */
    public IceBoxAction editFloorComponents = new IceBoxAction("Modify Floor Components", null) {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            logger.info("Executing edit floor components action: " + getActionInfo());
            new EditFloorComponentsMode(mainPanel).init();
        }
    };
    
    /**
     * Picks the floor to edit from the current selection through IEExpertUtilities. When no floor
     * is found the action does nothing; otherwise the solution's CommandModule runs the
     * modify-floor-path command on that floor for this panel.
     */
    public IceBoxAction editFloorPoints = new IceBoxAction("Modify Floor Shape", null) {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            BasicFloor floor = IEExpertUtilities.getSelectedFloorFromConnectorForEditing(mainPanel.getSolution());
            if (floor != null) {
                getCommandModule(mainPanel).executeModifyFloorPathCommand(mainPanel, floor);
            }
        }
    };
    
    /**
     * Uses the same floor lookup as editFloorPoints, so nothing happens without a selected floor.
     * The layer named "Floor Origin" is fetched from the panel's LayerControl and handed to the
     * CommandModule exactly as the lookup returns it.
     */
    public IceBoxAction showFloorOrigin = new IceBoxAction("Show Floor Origin", null) {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            BasicFloor floor = IEExpertUtilities.getSelectedFloorFromConnectorForEditing(mainPanel.getSolution());
            if (floor != null) {
                Ice2DLayerNode layer = mainPanel.getLayerControl().getLayerByName("Floor Origin");
                getCommandModule(mainPanel).executeShowFloorOriginCommand(mainPanel, layer);
            }
        }
    };
   
    /**<code>IceAction</code> for re-solving the selected 
     * <code>IceEntity</code>s.
     */
    public IceAction resolveSelected = new IceAction("Refresh selected items", null) {
        // The AppView-level handler only logs. The re-solve itself is done by boxActionPerformed
        // below, which receives the panel.
        @Override
        public void actionPerformed(final AppView mainView) {
            logger.info("Executing action: " + getActionInfo());
        }
        /**
         * Schedules a command that re-solves the selected items and repaints the panel.
         */
        @Override
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            
            // The work is wrapped in a Command on the panel's solution and scheduled on the ICE
            // console, not run inline. The re-solve and the event firing therefore happen wherever
            // that console executes commands, after this method has returned.
            new Command(mainPanel.getSolution(), true) {
                @Override
                protected boolean doAction() throws CommandException {
                    // The selected entities are re-solved first and model events fired afterwards,
                    // so listeners see the re-solved state rather than the old one.
                    mainPanel.getSolution().reSolveSelectedEntities();
                    solution.fireModelEvents();
                    
                    // The repaint is posted to the Swing event thread because doAction may run on
                    // another thread, and painting calls belong on the event thread.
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
        // Only logs; the grid spacing change itself is made in the panel handler below.
        public void actionPerformed(AppView mainView) {
            logger.info("Executing action: " + getActionInfo());
        }
        
        // The panel owns the grid size and the dialog that edits it; this action only forwards the
        // request to it.
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            mainPanel.setGridSize();
        }
    };
    
    /**
     * Lets the user change the ortho snap angle.
     */
    public IceBoxAction setOrthoAngle = new IceBoxAction("Ortho snap angle...", null) {
        // Only logs; the ortho angle is changed by the panel handler below.
        public void actionPerformed(AppView mainView) {
            logger.info("Executing action: " + getActionInfo());
        }
        
        // setDesiredRotation on the panel asks for and stores the ortho snap angle; this action
        // passes nothing else.
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            mainPanel.setDesiredRotation();
        }
    };

    /**
     * Lets the user change the snap radius.
     */
    public IceBoxAction setSnapRadius = new IceBoxAction("Snap radius...", null) {
        // Only logs; the snap radius is changed by the panel handler below.
        public void actionPerformed(AppView mainView) {
            logger.info("Executing action: " + getActionInfo());
        }
        
        // changeThreshold on the panel edits the snap radius; this action only forwards the call.
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            mainPanel.changeThreshold();
        }  
    };

    /** Stores recent files. */
    public static ArrayList<String> recentFilesListVector = new ArrayList<String>();

    /** Placeholder <code>IceBoxAction</code> shown when there are no recent files. */
    public static IceBoxAction noRecentFilesAction = new IceBoxAction("No Recent Items", null) {
        // Choosing the placeholder does nothing. When it is rendered into a live menu,
        // populateFilesMenuWithMostRecentFiles also disables it for the main panel's solution.
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            // intentionally left blank
        }
    };

    /**
     * Calls <code>moveEntities(0, 0)</code> on the main 2D view.
     */
    public static IceBoxAction moveAction = new IceBoxAction("Move", null) {
        // Static, so every Menus instance and every view share this single action object. The
        // AppView handler is empty, so only the panel path does anything. moveEntities receives 0
        // and 0 as its two offsets.
        public void actionPerformed(AppView mainView) { }
        
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            mainPanel.panel2d.getMainView2D().moveEntities(0.0F, 0.0F);
        }
    };

    /**
     * Starts the rotate tool on the main 2D view.
     */
    public static IceBoxAction rotateAction = new IceBoxAction("Rotate", null) {
        // Static and shared, like moveAction. Only the panel path acts: it starts the rotate tool
        // on that panel's main 2D view.
        public void actionPerformed(AppView mainView) { }
        
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            mainPanel.panel2d.getMainView2D().rotate();
        }
    };

    /**
     * Starts the offset tool on the main 2D view.
     */
    public static IceBoxAction offsetAction = new IceBoxAction("Offset ILine", null) {
        // Static and shared. Only the panel path acts: it starts the ILine offset tool on the
        // calling panel's main 2D view.
        public void actionPerformed(AppView mainView) { }
        
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            mainPanel.panel2d.getMainView2D().offSet();
        }
    };

    /**
     * Static and shared. Starts the dimension tool on the main 2D view of whichever panel invoked
     * it; the AppView handler is empty.
     */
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
        // Static and shared. The dialog is created with the panel's parent frame and true, and no
        // reference to it is kept afterwards.
        public void actionPerformed(AppView mainView) { }
        
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            new SetMeasurementUnitDialog(mainPanel.parentFrame, true);
        }
    };
    
    /**
     * A fresh SwapCatalogPartAction is built on every click from this entry's label, the view's
     * solution and its main frame. The ActionEvent has this anonymous action as its source, id 0,
     * and the same label as its command string.
     */
    public IceAction swapCatalogPartAction = new IceAction("Use equivalent part...", null) {

        public void actionPerformed(AppView mainView) {
            SwapCatalogPartAction action = new SwapCatalogPartAction(swapCatalogPartAction.getBoxText(), mainView.getSolution(), mainView.getMainFrame());
            action.actionPerformed(new ActionEvent(this, 0, swapCatalogPartAction.getBoxText()));
        }
    };

    /**
     * CAD-side debug entry. For each selected block reference it passes the block's insertion
     * point, rotation and definition vertices to Model3DCompareDebug, which sets up a debug entity
     * in the listener's solution.
     */
    public IceCadAction setupModel3DDebugOnCadBlock = new IceCadAction("Setup Model 3D debug on cad block") {

        @Override
        public void cadActionPerformed(ICadIceDocumentListener cadListener) {
            logger.info("Executing action: " + this.getActionInfo());
            // The try encloses the whole loop, so a ComJniException on one block skips every block
            // after it. The exception is only printed, and blocks handled before the failure keep
            // their debug entities.
            try {
            for (IAcadBlockReference bref : cadListener.getDocController().getSelectedBlocks()) {
                Collection blockVertices;
                
                // The CAD insertion point is converted to an ICE Point3f, and the rotation is
                // narrowed from double to float, before either is used.
                Point3f blockBasePoint = ConversionUtilities.getIcePoint(bref.getInsertionPoint());
                float blockRotation = (float) bref.getRotation();
                // Vertices come from the block definition that has the reference's name, found
                // among all blocks in the listener's document.
                blockVertices = CADUtilities.getBlockVertices(CADUtilities.getBlocksInDoc(cadListener), bref.getName(), cadListener);
                
                Model3DCompareDebug.setupDebugEntity(cadListener.getSolution(), blockBasePoint, blockRotation, blockVertices);
            }
            } catch (ComJniException e) {
                e.printStackTrace();
            }
        }

        // Empty, so this action contributes no entry to the ICEcad popup menu container.
        public void populateView(IceCadPopupMenuContainer popupMenuContainer) {  }
        
        @Override
        public void cadDotNetActionPerformed(IceCadIceApp cadApp) {
            // This action has no .Net ICEcad path; reaching it from there throws
            // IllegalStateException.
            throw new IllegalStateException("Should not be called from .Net ICEcad");
        }
    };
    
    /**
     * ICE-side counterpart of setupModel3DDebugOnCadBlock: the same debug setup, but driven by
     * selected TransformableEntity objects using their base point, rotation and model vertices.
     */
    public IceAction setupModel3DDebugOnIceEntity = new IceAction("Setup Model 3D debug on ice entity", null) {

        @Override
        public void actionPerformed(AppView mainView) {
        
            Solution sx = mainView.getSolution();
            
            // Only selected entities of type TransformableEntity are returned; the true flag is
            // passed to the selection query unchanged.
            for ( TransformableEntity e : sx.getSelectedEntitiesByClass(TransformableEntity.class, true) ) {

                Point3f basePoint3f = e.getBasePoint3f();
                float rotation = e.getRotation();
                // Vertices are read from the entity's 3D model through Utility3D, mirroring what
                // the CAD variant reads from a block definition.
                Collection vertices = Utility3D.getVerticesFromModel(e);
                
                Model3DCompareDebug.setupDebugEntity(mainView.getSolution(), basePoint3f, rotation, vertices);
            }
        }

    };
    
    /**
     * Flips a static flag in InstaBlocker that InstaBlock runs read. This handler does not call
     * setChecked; the mark shown when a view is built comes from getInitialCheckBoxState.
     */
    public IceCheckBox toggleAllowTranslationAdjustmentsOnInstablock = new IceCheckBox("Toggle Allow Translation Adjustments on Instablock") {
        public void actionPerformed(AppView mainView) {
            InstaBlocker.allowTranslationAdjustmentsOnInstablock = !InstaBlocker.allowTranslationAdjustmentsOnInstablock;
        }
        public boolean getInitialCheckBoxState(AppView mainView) {
            return InstaBlocker.allowTranslationAdjustmentsOnInstablock;
        }
    };
    
    /**
     * Same flip-only pattern for InstaBlocker's force-translation flag; the two instablock flags
     * are toggled independently of each other.
     */
    public IceCheckBox toggleForceTranslationAdjustmentsOnInstablock = new IceCheckBox("Toggle Force Translation Adjustments on Instablock") {
        public void actionPerformed(AppView mainView) {
            InstaBlocker.forceTranslationAdjustmentsOnInstablock = !InstaBlocker.forceTranslationAdjustmentsOnInstablock;
        }
        public boolean getInitialCheckBoxState(AppView mainView) {
            return InstaBlocker.forceTranslationAdjustmentsOnInstablock;
        }
    };
    
    /**
     * Builds a new TriggerPointersDebug over the view's solution on each click and prints its
     * pointer counts; nothing is kept between clicks.
     */
    public IceAction printTriggerPointerCounts = new IceAction("Print Trigger Pointer Counts", null) {
        @Override
        public void actionPerformed(AppView mainView) {
            new TriggerPointersDebug(mainView.getSolution()).printPointerCounts();
        }
    };

    /**
     * Opens the zoom-to-entity settings dialog through its static entry point; the view argument
     * is not used.
     */
    public IceAction showZoomToEntitySettingsDialog = new IceAction("Zoom To Entity Settings", null) {
        @Override
        public void actionPerformed(AppView mainView) {
            ZoomToEntitySettingsDialog.showDialog();
        }
    };
    
    /**
     * Opens the lobby window for IceBoxApp's current solution, not for the solution of the view
     * that invoked the action.
     */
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
        // Logs and then opens the circuit editor for the calling panel through CircuitEditor.show.
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            CircuitEditor.show(mainPanel);
        }
        // super.isVisible() is evaluated first, so the base visibility rule can hide the item even
        // when isSATVisible() returns true.
        public boolean isVisible() {
            return super.isVisible() && IceBoxApp.isSATVisible();
        }
    };
    
    /**
     * Asks ElectricalSchedule which schedule the command applies to for this solution. A null
     * result means there is no schedule, and nothing is saved.
     */
    public IceAction exportElectricalSchduleToCSV = new IceAction("Export Electrical Schedule To CSV", null) {
        @Override
        public void actionPerformed(final AppView mainView) {
            logger.info("Executing action: " + getActionInfo());
            ElectricalSchedule es = ElectricalSchedule.getElectricalScheduleForCommand(mainView.getSolution());
            if (es != null) {
                es.saveToCSV(mainView.getMainFrame());
            }
        }
        // Shown only when the inherited rule, IceBoxApp.displaySAT() and
        // IceBoxConfiguration.isCostView() all hold.
        @Override
        public boolean isVisible() {
            return super.isVisible() && IceBoxApp.displaySAT() && IceBoxConfiguration.isCostView();
        }    
    };
    
    
    /**
     * Builds a PasteReplaceCommand with the panel passed twice and true as the third argument,
     * then runs it on the ICE console.
     */
    public IceBoxAction pasteReplaceAction = new IceBoxAction("Paste replace", null) {

        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());

            PasteReplaceCommand paste = new PasteReplaceCommand(mainPanel, mainPanel, true);
            // scheduleExecuteAndWait blocks this thread until the console has run the command.
            // Only a true result shows the completion dialog; false skips it.
            if (paste.scheduleExecuteAndWait(CommandModule.getIceConsole())) {
                paste.showCompletedDialog();
            }
        }
    };
    
    /**
     * The pin actions and the pre-existing marker are separate classes, each built with a label
     * and no key stroke; their behaviour lives in those classes.
     */
    public IceAction addPin = new AddPinAction("Add Pin(s)", null);
    
    public IceAction removePin = new RemovePinAction("Remove Pin(s)", null);
    
    public IceAction setPreviouslyExistingTrue = new PreviouslyExistingAction("Mark as Pre Existing", null);
    
    /**
     * Creates a DimensionDebugPanel over the panel's solution and opens it against the panel, once
     * per click.
     */
    public IceBoxAction dimensionNode3DDebug = new IceBoxAction("Dimension Node 3D Debug Panel", null) {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            new DimensionDebugPanel(mainPanel.getSolution()).open(mainPanel);
        }
    };
    
    /**
     * Static flag shared by every Menus instance. toggleZoomThumbnailFeatureAction flips it and
     * reports it back as its initial check state; it starts false.
     */
    public static boolean enableZoomThumbnail = false;

    /**
     * Flips enableZoomThumbnail without calling setChecked. The state shown in a menu comes from
     * getInitialCheckBoxState when that menu is populated.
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
     * One of four static snap-solve flags on IceBoxMainPanel. Each check box flips its own flag;
     * toggleOffAllSnapSolveAction and toggleOnAllSnapSolveAction write all four together.
     */
    public IceBoxCheckBox toggleEnableSolveInternalCoincidencesAction = new IceBoxCheckBox("Enable solveInternalCoincidences solve") {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            IceBoxMainPanel.allowSolveInternalCoincidences = !IceBoxMainPanel.allowSolveInternalCoincidences;
        }
    
        public boolean getInitialCheckBoxState(AppView mainView) {            
            return IceBoxMainPanel.allowSolveInternalCoincidences;
        }
    };

    /**
     * Same flip pattern for IceBoxMainPanel.allowSolvePrimarySnap; the initial check state reads
     * that flag.
     */
    public IceBoxCheckBox toggleEnablePrimarySnapSolveAction = new IceBoxCheckBox("Enable primarySnap solve") {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            IceBoxMainPanel.allowSolvePrimarySnap = !IceBoxMainPanel.allowSolvePrimarySnap;
        }
    
        public boolean getInitialCheckBoxState(AppView mainView) {     
            return IceBoxMainPanel.allowSolvePrimarySnap;
        }
    };
    
    /**
     * Same flip pattern for IceBoxMainPanel.allowSolveSecondarySnap.
     */
    public IceBoxCheckBox toggleEnableSecondarySnapSolveAction = new IceBoxCheckBox("Enable secondarySnap solve") {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            IceBoxMainPanel.allowSolveSecondarySnap = !IceBoxMainPanel.allowSolveSecondarySnap;
        }
    
        public boolean getInitialCheckBoxState(AppView mainView) {   
            return IceBoxMainPanel.allowSolveSecondarySnap;
        }
    };
    
    /**
     * Same flip pattern for IceBoxMainPanel.allowSolveSimpleSnap.
     */
    public IceBoxCheckBox toggleEnableSimpleSnapSolveAction = new IceBoxCheckBox("Enable simpleSnap solve") {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            IceBoxMainPanel.allowSolveSimpleSnap = !IceBoxMainPanel.allowSolveSimpleSnap;
        }
    
        public boolean getInitialCheckBoxState(AppView mainView) {                               
            return IceBoxMainPanel.allowSolveSimpleSnap;
        }
    };
    
    /**
     * Writes all four snap-solve flags to false, then unchecks each of the four boxes. Changing
     * the static flags alone would leave the boxes showing their old marks until the menus were
     * rebuilt.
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
     * Mirror of toggleOffAllSnapSolveAction: every flag set to true and every box checked, so
     * flags and marks agree.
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
    
    /**
     * Loads every authored notification on the calling thread, then builds and shows the dialog on
     * the Swing event thread with that list and the panel's main frame.
     */
    public IceBoxAction launchNotificationEditor = new IceBoxAction("Author Notifications", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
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

    /**
     * Fetches the environment debug panel through its instance factory with the app frame and
     * shows it. Both steps run on the Swing event thread.
     */
    public IceAction showEnvironmentDebugPanel = new IceAction("Show Environment Debug Panel", null) {
        
        public void actionPerformed(final AppView mainView) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    EnvironmentDebugPanel debugPanel = EnvironmentDebugPanel.instance(IceBoxApp.getAAppFrame());
                    debugPanel.showPanel();
                }
            });
        }
    };

    /**
     * Behaviour lives in CreateNewAccessoryItemAction. populateEntityCreationToolsDebug adds this
     * field to the Entity Creation Tools submenu.
     */
    public IceBoxAction createNewCustomAccessoryItem = new CreateNewAccessoryItemAction();
    
    /**
     * Two-way audit between the entity tree and the solution's registry of entities keyed by
     * occupant ID. Example: tree IDs {A, B} and registry {B, C} give A as having no registered
     * entity and C as having no tree entity, so the dialog reports 1 and 1. When both maps stay
     * empty a single "No missing references found." message is shown instead.
     */
    public IceBoxAction entityReferenceDebug = new IceBoxAction("Audit Entity References", null) {
        public void boxActionPerformed(IceBoxMainPanel mainPanel) {
            
            Solution sx = mainPanel.getSolution();
            
            // Both result maps are keyed by occupant ID, so repeated IDs collapse to one entry and
            // only the last entity seen for an ID is kept.
            Map<String, IceEntity> entitiesMissingReferencesInSolution = new HashMap<String, IceEntity>(); // key is entityID, value is entity
            Map<String, IceEntity> referencesMissingEntitiesInSolution = new HashMap<String, IceEntity>();  // key is entityID, value is entity
            // Every ID found in the tree is collected here so the second pass can find registry
            // entries with no tree entity.
            Set<String> entityIdsInSolution = new HashSet<String>();            
            // Integer.MAX_VALUE as the depth makes the filter walk the whole tree, collecting
            // every IceEntity at any level.
            Iterable<IceEntity> entities = NodeAspectUtilities.getFilteredChildren(sx, new EntityClassFilter(IceEntity.class), Integer.MAX_VALUE);
            
            for ( IceEntity entity : entities ) {
                // Entities without a SolutionOccupantAspect have no occupant ID and are left out
                // of both checks.
                SolutionOccupantAspect aspect = entity.findAspect(SolutionOccupantAspect.class);
                if ( aspect != null ) {
                    String entityId = aspect.getOccupantID();
                    entityIdsInSolution.add(entityId);
                    
                    // find refs missing 
                    IceEntity reference = sx.getRegisteredEntity(entityId);
                    if ( reference == null ) {
                        entitiesMissingReferencesInSolution.put(entityId, entity);
                    }
                }
            }
            
            // Second pass: every registered ID that was not seen in the tree is recorded in the
            // second map along with its registered entity.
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

  /**
   * The debug check boxes from here on share one pattern: flip a static flag, call setChecked with
   * the new value so the menu matches, and report the flag as the initial state when a view is
   * built.
   */
  public IceBoxCheckBox transparency3DToggle = new IceBoxCheckBox("Transparency 3D Toggle") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE = !IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE;
      setChecked(IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE;
    }
  };

  /**
   * Same flip-and-sync pattern on IceBoxApp.ASE_DEBUG. Nothing is re-solved here, so the change
   * takes effect only where that flag is read next.
   */
  public IceBoxCheckBox aseDebugToggle = new IceBoxCheckBox("ASE Debug") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      IceBoxApp.ASE_DEBUG = !IceBoxApp.ASE_DEBUG;
      setChecked(IceBoxApp.ASE_DEBUG);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return IceBoxApp.ASE_DEBUG;
    }
  };

  /**
   * Same flip-and-sync pattern on IceBoxApp.ANIMATION_FRAMES_DEBUG, without a re-solve.
   */
  public IceBoxCheckBox animationFramesToggle = new IceBoxCheckBox("Animation Frames") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      IceBoxApp.ANIMATION_FRAMES_DEBUG = !IceBoxApp.ANIMATION_FRAMES_DEBUG;
      setChecked(IceBoxApp.ANIMATION_FRAMES_DEBUG);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return IceBoxApp.ANIMATION_FRAMES_DEBUG;
    }
  };

  /**
   * Flips AttributeExplorerTreeNode.DEBUG_MODE, which is owned by the attribute explorer tree node
   * class, and syncs the mark.
   */
  public IceBoxCheckBox aeDebugToggle = new IceBoxCheckBox("AE Debug Mode") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      AttributeExplorerTreeNode.DEBUG_MODE = !AttributeExplorerTreeNode.DEBUG_MODE;
      setChecked(AttributeExplorerTreeNode.DEBUG_MODE);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return AttributeExplorerTreeNode.DEBUG_MODE;
    }
  };

  /**
   * Flips EntityObject's reflective-defaults debug flag. setDebugAttributeID and
   * resetDebugAttributeID, in the same submenu, pick which attribute the debug output concerns.
   */
  public IceBoxCheckBox debugReflactiveDefaultsToggle = new IceBoxCheckBox("Debug Mode") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      EntityObject.IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG = !EntityObject.IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG;
      setChecked(EntityObject.IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return EntityObject.IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG;
    }
  };

  /**
   * Flips the cable debug flag, then re-solves the whole solution through the CommandModule so the
   * drawing reflects the new value at once.
   */
  public IceBoxCheckBox paintCableDebug = new IceBoxCheckBox("Paint Cable Debug") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      BasicElectricalCable.IS_CABLE_DEBUG = !BasicElectricalCable.IS_CABLE_DEBUG;
      setChecked(BasicElectricalCable.IS_CABLE_DEBUG);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return BasicElectricalCable.IS_CABLE_DEBUG;
    }
  };

  /**
   * Switches ElevationEntity's elevation-system flag and re-solves the solution. Unlike its
   * neighbours, it does not log the action first.
   */
  public IceBoxCheckBox newElevationSystemAction = new IceBoxCheckBox("Use New Elevation System") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      ElevationEntity.USE_NEW_ELEVATION_SYSTEM = !ElevationEntity.USE_NEW_ELEVATION_SYSTEM;
      setChecked(ElevationEntity.USE_NEW_ELEVATION_SYSTEM);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return ElevationEntity.USE_NEW_ELEVATION_SYSTEM;
    }
  };

  /**
   * 2D model-node wireframe flag. The whole solution is re-solved afterwards so every node redraws
   * with the new setting.
   */
  public IceBoxCheckBox newElevationSystemWireframeAction = new IceBoxCheckBox("Wireframe Mode") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Ice2DModelNode.wireframe = !Ice2DModelNode.wireframe;
      setChecked(Ice2DModelNode.wireframe);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return Ice2DModelNode.wireframe;
    }
  };

  /**
   * Buffered-image drawing flag for 2D model nodes; a re-solve follows, as with wireframe.
   */
  public IceBoxCheckBox newElevationSystemBufferedImageAction = new IceBoxCheckBox("BufferedImage Mode") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Ice2DModelNode.drawUsingBufferedImage = !Ice2DModelNode.drawUsingBufferedImage;
      setChecked(Ice2DModelNode.drawUsingBufferedImage);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return Ice2DModelNode.drawUsingBufferedImage;
    }
  };

  /**
   * Bounding-cube drawing flag for 2D model nodes; a re-solve follows so the bounds appear or
   * disappear immediately.
   */
  public IceBoxCheckBox newElevationSystemBoundingCubeAction = new IceBoxCheckBox("Show Entity Bounds") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Ice2DModelNode.drawEntityBoundingCubes = !Ice2DModelNode.drawEntityBoundingCubes;
      setChecked(Ice2DModelNode.drawEntityBoundingCubes);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return Ice2DModelNode.drawEntityBoundingCubes;
    }
  };

  /**
   * Flags on BasicElectricalEuroUnionCableSolver. Each of these graph paint toggles flips one flag
   * and re-solves so the solver runs again under it.
   */
  public IceBoxCheckBox paintCityMap = new IceBoxCheckBox("Paint City Map") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      BasicElectricalEuroUnionCableSolver.IS_PAINT_CITY_MAP = !BasicElectricalEuroUnionCableSolver.IS_PAINT_CITY_MAP;
      setChecked(BasicElectricalEuroUnionCableSolver.IS_PAINT_CITY_MAP);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return BasicElectricalEuroUnionCableSolver.IS_PAINT_CITY_MAP;
    }
  };

  /**
   * Same flip-and-re-solve pattern on the solver's actual-map flag.
   */
  public IceBoxCheckBox paintActualMap = new IceBoxCheckBox("Paint Actual Map") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      BasicElectricalEuroUnionCableSolver.IS_PAINT_ACTUAL_MAP = !BasicElectricalEuroUnionCableSolver.IS_PAINT_ACTUAL_MAP;
      setChecked(BasicElectricalEuroUnionCableSolver.IS_PAINT_ACTUAL_MAP);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return BasicElectricalEuroUnionCableSolver.IS_PAINT_ACTUAL_MAP;
    }
  };

  /**
   * Same flip-and-re-solve pattern on the solver's validation-map flag.
   */
  public IceBoxCheckBox paintValidationMap = new IceBoxCheckBox("Paint Validation Map") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      BasicElectricalEuroUnionCableSolver.IS_PAINT_VALIDATION_MAP = !BasicElectricalEuroUnionCableSolver.IS_PAINT_VALIDATION_MAP;
      setChecked(BasicElectricalEuroUnionCableSolver.IS_PAINT_VALIDATION_MAP);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return BasicElectricalEuroUnionCableSolver.IS_PAINT_VALIDATION_MAP;
    }
  };

  /**
   * Same flip-and-re-solve pattern on the solver's direction-painting flag.
   */
  public IceBoxCheckBox paintDirections = new IceBoxCheckBox("Paint Directions") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      BasicElectricalEuroUnionCableSolver.IS_PAINT_DIRECTIONS = !BasicElectricalEuroUnionCableSolver.IS_PAINT_DIRECTIONS;
      setChecked(BasicElectricalEuroUnionCableSolver.IS_PAINT_DIRECTIONS);
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return BasicElectricalEuroUnionCableSolver.IS_PAINT_DIRECTIONS;
    }
  };

  /**
   * Clears history in two places: the attribute explorer frame, only if one has already been
   * created, and the static collapse-interaction map in CategoryDetailsPanel, which is cleared
   * either way.
   */
  public IceBoxAction clearAECollapseHistor = new IceBoxAction("Clear AE History", null) {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      AttributeExplorerMainFrame instance = AttributeExplorerMainFrame.getInstance();
      if (instance != null) {
        instance.clearCategoryInteractionHistory();
      }
      CategoryDetailsPanel.categoryCollapseIteractions.clear();
    }
  };

  /**
   * Prints CategoryDetailsPanel's static collapse states; the panel argument is not used.
   */
  public IceBoxAction printCategoryCollapseMap = new IceBoxAction("Print Category Collapse History", null) {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      CategoryDetailsPanel.printCategoryCollapseStates();
    }
  };

  /**
   * GraphTest.getInstance receives 1000 and the panel's solution. A null instance means no graph
   * is calculated and nothing else happens.
   */
  public IceBoxAction calculateGraph = new IceBoxAction("Create Graph", null) {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      GraphTest instance = GraphTest.getInstance(1000, panel.getSolution());
      if (instance != null) {
        instance.calculateGraph();
      }
    }
  };

  /**
   * The update runs inside a Command on the ICE console, so setting the flag, rebuilding nodes and
   * firing events happen as one scheduled step.
   */
  public IceCheckBox drawAssetContext = new IceCheckBox("Draw Asset Context") {
    @Override
    public void actionPerformed(final AppView appview) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      new Command(appview.getSolution(), true) {
        @Override
        protected boolean doAction() throws CommandException {
          // The check box's current state for this solution is copied into the global
          // IceApp.DRAW_ASSET_CONTEXT before any node is rebuilt, so the rebuilds see the new
          // value.
          IceApp.DRAW_ASSET_CONTEXT = isChecked(appview.getSolution());
          // Breadth-first walk over the whole solution. Only TransformableEntity nodes have their
          // asset context node set up, each with true.
          Iterator iterator = new EnumerationIterator<>(appview.getSolution().breadthFirstEnumeration());
          while (iterator.hasNext()) {
            Object o = iterator.next();
            if (o instanceof TransformableEntity) {
              ((TransformableEntity) o).setupAssetContextNode(true);
            }
          }
          // Model events are fired once, after every node has been updated, rather than once per
          // node.
          solution.fireModelEvents();
          return true;
        }
      }.scheduleExecute(CommandModule.getIceConsole());
    }
  };

  /**
   * Cached 3D models are cleaned up between flipping the flag and re-solving, so models are
   * rebuilt under the new missing-asset debug setting instead of being reused.
   */
  public IceBoxCheckBox boxDebugToggle = new IceBoxCheckBox("Missing Asset Debug") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      IceBoxApp.MISSING_3D_ASSET_DEBUG = !IceBoxApp.MISSING_3D_ASSET_DEBUG;
      setChecked(IceBoxApp.MISSING_3D_ASSET_DEBUG);
      Solution.cleanUp3DModels();
      Menus.getCommandModule(panel).executeResolveSolution(panel);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return IceBoxApp.MISSING_3D_ASSET_DEBUG;
    }
  };

  /**
   * Resets reflective defaults on each selected EntityObject in selection order. The first
   * selected item that is not an EntityObject throws NonEntityObjectException, which leaves the
   * earlier items reset and the later ones untouched.
   */
  public IceBoxAction boxTypicalsResetDefaults = new IceBoxAction("Reset Reflective Defaults on Selected Entities", null) {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Selectable lightweightSelectable;
      for (Selectable element : panel.getSolution().getSelectedEntities()) {
        lightweightSelectable = element;
        if (lightweightSelectable instanceof EntityObject) {
          ((EntityObject) lightweightSelectable).resetReflectiveDefaults();
        }
        else {
          throw new NonEntityObjectException();
        }
      }
    }
  };

  /**
   * Same flip-and-sync pattern on IceBoxApp.DEBUG_SUPPORTS, without a re-solve.
   */
  public IceBoxCheckBox supportDebugToggle = new IceBoxCheckBox("Supports Debug") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      IceBoxApp.DEBUG_SUPPORTS = !IceBoxApp.DEBUG_SUPPORTS;
      setChecked(IceBoxApp.DEBUG_SUPPORTS);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return IceBoxApp.DEBUG_SUPPORTS;
    }
  };

  /**
   * Same flip-and-sync pattern on IceBoxApp.AUTOFIX_ILINE_LENGTH; init() places it under More
   * Debug Options.
   */
  public IceBoxCheckBox autoFixIlineLength = new IceBoxCheckBox("Auto fix ILine length") {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      IceBoxApp.AUTOFIX_ILINE_LENGTH = !IceBoxApp.AUTOFIX_ILINE_LENGTH;
      setChecked(IceBoxApp.AUTOFIX_ILINE_LENGTH);
    }

    @Override
    public boolean getInitialCheckBoxState(final AppView view) {
      return IceBoxApp.AUTOFIX_ILINE_LENGTH;
    }
  };

  // ICECAD ACTIONS
  public IceCadAction startIceBox = new IceCadAction("Open ICEBox", "ICEOPENICEBOX") {
    // Created lazily on the first run with that view's command interactor, then reused by every
    // later run of this action instance, whichever view triggers it.
    private IceCadIceBoxHelper iceBoxHelper;

    // Both CAD entry points funnel into actionPerformed; the .Net one passes the ICEcad app's
    // AppView.
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      actionPerformed(listener);
    }

    @Override
    public void cadDotNetActionPerformed(final IceCadIceApp app) {
      actionPerformed(app.getIceCadAppView());
    }

    @Override
    public void actionPerformed(final AppView view) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      if (iceBoxHelper == null) {
        iceBoxHelper = new IceCadIceBoxHelper(view.getCommandIteractor());
      }
      iceBoxHelper.showIceBox();
    }
  };

  /**
   * Classic CAD path only: asks the document listener to add an ILine. The .Net path throws, and
   * no popup entry is created.
   */
  public IceCadAction addILine = new IceCadAction("Add ILine", "ICEILINE") {
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      listener.addILineAction();
    }

    @Override
    public void cadDotNetActionPerformed(final IceCadIceApp app) {
      throw new IllegalStateException("Should not be called from .Net ICEcad");
    }

    @Override
    public void populateView(IceCadPopupMenuContainer container) {}
  };

  /**
   * The classic path asks the listener for an ICE repaint. The .Net path calls refreshCad(false,
   * true), whereas reconstruct below passes true as the first argument.
   */
  public IceCadAction cadRepaint = new IceCadAction("Repaint", "ICEREPAINT") {
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      listener.handleIceRepaint();
    }

    @Override
    public void cadDotNetActionPerformed(final IceCadIceApp app) {
      app.getIceCadDataModelListener().refreshCad(false, true);
    }
  };

  /**
   * Opens the palette through the classic CAD listener; the .Net path throws and no popup entry is
   * made.
   */
  public IceCadAction iceLibrary = new IceCadAction("Palette", "ICELIB") {
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      listener.handleIceLibrary();
    }

    @Override
    public void cadDotNetActionPerformed(final IceCadIceApp app) {
      throw new IllegalStateException("Should not be called from .Net ICEcad");
    }

    @Override
    public void populateView(IceCadPopupMenuContainer container) {}
  };

  /**
   * The classic path rebuilds through listener.reconstruct(); the .Net path calls refreshCad(true,
   * true).
   */
  public IceCadAction reconstruct = new IceCadAction("Rebuild ICE", "ICERECONSTRUCT") {
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      listener.reconstruct();
    }

    @Override
    public void cadDotNetActionPerformed(final IceCadIceApp app) {
      app.getIceCadDataModelListener().refreshCad(true, true);
    }
  };

  /**
   * The .Net path looks up EditableToFrontCommand in the app's command container and invokes it;
   * the classic path asks the listener directly.
   */
  public IceCadAction iLinesToFront = new IceCadAction("i-Lines to Front", "ICETOFRONT") {
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      listener.handleILinesToFront();
    }

    @Override
    public void cadDotNetActionPerformed(final IceCadIceApp app) {
      app.getCommandContainer().getCommand(EditableToFrontCommand.class).invoke();
    }
  };

  /**
   * Hands the explode to the CommandModule for the panel's solution; no selection check is made
   * here.
   */
  public IceBoxAction iceExplodeBlock = new IceBoxAction("Explode", null) {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Menus.getCommandModule(panel).executeDXFExplode();
    }
  };

  /**
   * Runs InstaWall through the view's CommandModule, passing the view itself as the target.
   */
  public IceAction instaWall = new IceAction("Instawall", "Instawall", "ICEINSTAWALL", null) {
    @Override
    public void actionPerformed(AppView view) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Menus.getCommandModule(view).executeInstaWall(view);
    }
  };

  /**
   * Schedules an EdgeWallCommand on the view's solution through the no-argument scheduleExecute,
   * unlike most commands here, which name the ICE console.
   */
  public IceAction edgeWall = new IceAction("Edgewall", "Edgewall", null) {
    @Override
    public void actionPerformed(AppView view) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      new EdgeWallCommand(view.getSolution()).scheduleExecute();
    }
  };

  /**
   * Classic CAD only. init() adds it to the Tools menu only when ICadHub.isADT() is true.
   */
  public IceCadAction instaADT = new IceCadAction("instaADT", "ICEINSTAADT") {
    @Override
    public void cadActionPerformed(final ICadIceDocumentListener listener) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Menus.getCommandModule(listener).executeNewInstaADT(listener);
    }

    @Override
    public void cadDotNetActionPerformed(IceCadIceApp app) {
      throw new IllegalStateException("Should not be called from .Net ICEcad");
    }

    @Override
    public void populateView(IceCadPopupMenuContainer container) {}
  };

  /**
   * Declared as IceAction but built as IceBoxAction, so the behaviour is carried by the panel
   * handler.
   */
  public IceAction mergeILine = new IceBoxAction("Merge ILines", null) {
    @Override
    public void boxActionPerformed(IceBoxMainPanel panel) {
      Menus.logger.info("Executing action: " + this.getActionInfo());
      Menus.getCommandModule(panel).executeMergeILineCommand(panel);
    }
  };

	/**
	 * Lets the user pick a file, builds SIFOutputValidation on it and reports "valid" when
	 * isValid() returns an empty list. The messages in a non-empty list are not shown; only the
	 * "NOT valid" text appears.
	 */
	public IceAction validateSIF = new IceAction("Validate SIF", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceFileChooser fileChooser = new IceFileChooser();
			fileChooser.showOpenDialog(av.getMainWindow());
			// The dialog's return code is ignored; validation runs whenever getSelectedFile() is
			// non-null.
			File file = fileChooser.getSelectedFile();
			if (file != null) {
				SIFOutputValidation validation = new SIFOutputValidation(file);
				List messages = validation.isValid();
				String message = messages.size() == 0 ?
						"SIF file is valid" :
						"SIF file is NOT valid!";
				IceOptionPane.showMessageDialog(av.getMainWindow(), message);
			}
		}
	};

	/**
	 * Writes a furniture quote test case as three sibling files: the quote as CSV, the quote as
	 * SIF, and the ICE solution itself.
	 */
	public IceAction createFurnitureTest = new IceAction("Create Furniture Test", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			// The GeneralQuote is looked up first among stage-1 data model listeners and then
			// among report listeners. If neither has one, the user is told to open a quote first
			// and nothing is written.
			GeneralQuote report = (GeneralQuote) av.getSolution().getStage1DataModelListenerByClass(GeneralQuote.class);
			if (report == null) {
				report = (GeneralQuote) av.getSolution().getReportDataModelListenerByClass(GeneralQuote.class);
			}
			if (report == null) {
				IceOptionPane.showMessageDialog(av.getMainWindow(), "You have to open quote first");
			} else {
				IceFileChooser fileChooser = new IceFileChooser();
				// A relative, backslash-separated path, resolved against the process working
				// directory.
				fileChooser.setCurrentDirectory(new File("tests\\quality\\Furniture Tests\\"));
				fileChooser.showSaveDialog(av.getMainWindow());
				File file = fileChooser.getSelectedFile();
				if (file != null) {
					// strip the known extensions literally, not as regular expressions
					String filePath = file.getAbsolutePath().replace(".ice", "").replace(".csv", "").replace(".sif", "");
					// replace strips every occurrence of each extension, not only a trailing one.
					// Example: choosing C:\t\case1.ice gives the base C:\t\case1, so case1.csv,
					// case1.sif and case1.ice are written side by side, the CSV with
					// GeneralQuoteTestCase's headings.
					IceFileUtilities.writeTextFile(filePath + ".csv", report.getCSVContents(GeneralQuoteTestCase.getHeadings()));
					report.saveToSIF(new File(filePath + ".sif"), true);
					CommandModule commandModule = Menus.getCommandModule(av);
					// The solution is saved to the same base path with .ice, through the
					// CommandModule, with false as the last argument.
					commandModule.executeSaveCommand(av.getCommandIteractor(), av.getMainWindow(), new File(filePath + ".ice"), false);
				}
			}
		}
	};

	/**
	 * The shared ModifiedEntityCount instance is pointed at this view's solution before the CSV is
	 * written. Example: choosing C:\q\run.ice with short string S writes C:\q\run_S.csv and saves
	 * C:\q\run.ice.
	 */
	public IceAction createModifiedEntityCountTest = new IceAction("Create ModifiedEntityCount Test", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceFileChooser fileChooser = new IceFileChooser();
			fileChooser.setCurrentDirectory(new File("tests\\quality\\"));
			fileChooser.showSaveDialog(av.getMainWindow());
			File file = fileChooser.getSelectedFile();

			if (file != null) {
				ModifiedEntityCount mecListener = ModifiedEntityCount.getInstance();
				mecListener.setSolution(av.getSolution());
				// strip the known extensions literally, not as regular expressions
				String filePath = file.getAbsolutePath().replace(".ice", "").replace(".csv", "").replace(".sif", "");
				mecListener.saveToCSV(filePath + "_" + ModifiedEntityCount.getShortString() + ".csv");
				CommandModule commandModule = Menus.getCommandModule(av);
				commandModule.executeSaveCommand(av.getCommandIteractor(), av.getMainWindow(), new File(filePath + ".ice"), false);
			}
		}
	};

	public IceAction clearUserTags = new IceAction("Clear user tags from selected level down...", null) {

		// Hands off to the tag setter command with the view's command interactor and main frame;
		// the selection it works from is read by that command.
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

		// Loads the 3D shortcut document through a static IceBoxMainPanel method, so no panel
		// instance is needed.
		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxMainPanel.load3DShortCutsDocument();
		}
	};

	public IceAction infoAction = new IceAction("Information", null) {

		// Hands off to the information command with the command interactor and main frame.
		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			Menus.getCommandModule(av).executeShowInformationCommand(av.getCommandIteractor(), av.getMainFrame());
		}

		// Starts from the inherited flag set and adds AcadCommandFlags.Redraw. The properties and
		// finish editor actions further down use the same override.
		protected Set<AcadCommandFlags> getAcadCommandFlags() {
			Set<AcadCommandFlags> acadCommandFlags = super.getAcadCommandFlags();
			acadCommandFlags.add(AcadCommandFlags.Redraw);
			return acadCommandFlags;
		}
	};

	/**
	 * The support dialog is created with the app frame and true and shown on the Swing event
	 * thread through GuiUtilities.
	 */
	public IceAction openSupportPanelAction = new IceAction("Send Logs to IceSupport", null) {

		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			GuiUtilities.runInEventDispatchThread(new Runnable() {

				public void run() {
					new IceSupportDialog(IceApp.getAAppFrame(), true).setVisible(true);
				}
			});
		}
	};

	public IceAction helpAction = new IceAction("ICE Help", null) {

		// Opens the help at its index.html page.
		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceHelpLoadFrame.loadHelpICE("index.html");
		}
	};

	public IceAction whatsNew = new IceAction("What's new in ICE", null) {

		// Shows the what's-new dialog with false as its only argument.
		public void actionPerformed(AppView av) {
			Menus.logger.info("Executing action: " + getActionInfo());
			WhatsNewDialog.showWhatsNewDialog(false);
		}

		public boolean isVisible() {
			return super.isVisible();
		}
	};

	public IceAction licenseAgreementAction = new IceAction("View License Agreement", null) {

		// The license agreement and the about panel are shown through static IceBoxMainPanel
		// methods, independent of the calling view.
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

	/**
	 * Behaviour lives in InsertPanelScheduleAction; init() adds this field to the Developer menu.
	 */
	public IceAction insertPanelSchedule = new InsertPanelScheduleAction("Insert Panel Schedule", null);

	public IceBoxCheckBox newRender2DDebugAction = new IceBoxCheckBox("Render 2D debug") {

		// Reads the current basic-debug state through the static Render2D.isBasicDebug() and sets
		// the opposite on the main 2D view; setChecked is not called.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			Render2D mainView2D = callingPanel.panel2d.getMainView2D();
			callingPanel.panel2d.getMainView2D();
			mainView2D.setBasicDebug(!Render2D.isBasicDebug());
		}
	};

	public IceBoxAction debug2DTreeAction = new IceBoxAction("Debug 2D tree", null) {

		// Asks the main 2D view to show its tree debug output.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			callingPanel.panel2d.getMainView2D().showTreeDebug();
		}
	};

	public IceBoxAction printGVTLibraryAction = new IceBoxAction("Print GVTLibrary Debug", null) {

		// Writes GVTLibrary's debug dump straight to System.out, not through the logger.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			GVTLibrary.printDebug(System.out);
		}

	};

	public IceBoxAction printGVTStampHashMapAction = new IceBoxAction("Print GVT Stamps", null) {

		// The solution's 2D node prints its GVT stamp map to System.out.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			callingPanel.getSolution().get2DNode().printGVTStampHashMap(System.out);
		}

	};

	public IceBoxAction printElevationImageHashMapAction = new IceBoxAction("Print Elevation Images", null) {

		// The solution's 2D node prints its elevation image map to System.out.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			callingPanel.getSolution().get2DNode().printElevationImageHashMap(System.out);
		}

	};

	public IceBoxAction printElevationSearchHashMapAction = new IceBoxAction("Print Elevation Search Map", null) {

		// Solution's static printElevationSearchMap receives the panel.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			Solution.printElevationSearchMap(callingPanel);
		}

	};

	public IceBoxCheckBox render2DSimpleDebugAction = new IceBoxCheckBox("Simple 2D debug") {

		// setSimpleDebug takes no argument and the check mark is not synchronised here.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			callingPanel.panel2d.getMainView2D().setSimpleDebug();
		}
	};

	public IceBoxCheckBox antiAliasAction = new IceBoxCheckBox("2D AntiAlias") {

		// The initial state comes from IceApp.ANTIALIAS_2D.
		public boolean getInitialCheckBoxState(AppView av) {
			return IceApp.ANTIALIAS_2D;

		}

		// The global flag is flipped first and its new value is then pushed to the main 2D view,
		// so the current view follows without a rebuild.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceApp.flipAntiAlias();
			callingPanel.panel2d.getMainView2D().setAntiAlias(IceApp.ANTIALIAS_2D);

		}
	};

	/**
	 * Same flip-and-sync pattern on IceBoxApp.VERBOSE_LINES, labelled as the wall debug toggle.
	 */
	public IceBoxCheckBox verboseLinesAction = new IceBoxCheckBox("Toggle Wall Debug") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.VERBOSE_LINES;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.VERBOSE_LINES = !IceBoxApp.VERBOSE_LINES;
			setChecked(IceBoxApp.VERBOSE_LINES);
		}
	};

	/**
	 * Same flip-and-sync pattern on IceBoxApp.SUBWALL_DEBUG.
	 */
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

	/**
	 * Besides flipping the flag, asks the 2D view to show box debug and re-solves the solution;
	 * setChecked comes last, after the re-solve has been requested.
	 */
	public IceBoxCheckBox verboseBoxesAction = new IceBoxCheckBox("Toggle Box Debug") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.VERBOSE_BOXES;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.VERBOSE_BOXES = !IceBoxApp.VERBOSE_BOXES;
			callingPanel.panel2d.getMainView2D().showBoxDebug();
			Menus.getCommandModule(callingPanel).executeResolveSolution(callingPanel);
			setChecked(IceBoxApp.VERBOSE_BOXES);
		}
	};

	/**
	 * Same shape as verboseBoxesAction: flip, ask the 2D view to show named points, re-solve, then
	 * sync the mark.
	 */
	public IceBoxCheckBox namedPointsDebugAction = new IceBoxCheckBox("Toggle Named Points Debug") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.NAMED_POINTS_DEBUG;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.NAMED_POINTS_DEBUG = !IceBoxApp.NAMED_POINTS_DEBUG;
			callingPanel.panel2d.getMainView2D().showNamedPoints();
			Menus.getCommandModule(callingPanel).executeResolveSolution(callingPanel);
			setChecked(IceBoxApp.NAMED_POINTS_DEBUG);
		}
	};

	/**
	 * Same flip-and-sync pattern on IceBoxApp.SNAPSET_DEBUG.
	 */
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

	/**
	 * Same flip-and-sync pattern on IceBoxApp.SNAPPING_DEBUG.
	 */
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

	/**
	 * Same flip-and-sync pattern on IceBoxApp.SHOW_WALL_ANCHOR_AREA.
	 */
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

	/**
	 * Same flip-and-sync pattern on IceBoxApp.INTERSECTION_DEBUG.
	 */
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

	/**
	 * Same flip-and-sync pattern on IceBoxApp.DEBUG_COMPARENODES; init() places it in the
	 * Manufacture debug submenu.
	 */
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

	/**
	 * Flips IceBoxApp.SMOOTH_WIRE_CORNERS and re-solves the solution before syncing the mark, so
	 * wires are rebuilt with the new corner setting.
	 */
	public IceBoxCheckBox smoothWireCorners = new IceBoxCheckBox("Smooth Wire Corners") {

		public boolean getInitialCheckBoxState(AppView av) {
			return IceBoxApp.SMOOTH_WIRE_CORNERS;
		}

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.SMOOTH_WIRE_CORNERS = !IceBoxApp.SMOOTH_WIRE_CORNERS;
			Menus.getCommandModule(callingPanel).executeResolveSolution(callingPanel);
			setChecked(IceBoxApp.SMOOTH_WIRE_CORNERS);
		}
	};

	/**
	 * Same flip-and-sync pattern on IceBoxApp.ZIPPER_DEBUG.
	 */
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

	/**
	 * Same flip-and-sync pattern on IceBoxApp.SHOW_LOCK_ON_PROTECTED_STYLES.
	 */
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

		// Prints screen information through a static IceBoxApp method; the panel is not used.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceBoxApp.printScreenInfo();
		}

	};

	public IceBoxAction layerDebug = new IceBoxAction("Layer Debug", null) {

		// Prints the valid layer choices from IceLayerDefinitions.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			IceLayerDefinitions.printValidChoices();
		}

	};

	public IceBoxAction selectionEnhancer = new IceBoxAction("Selection Enhancement Tool", null) {

		// Opens the selection enhancer tool; init() can also open it at startup when
		// IceApp.displaySelectionEnhancement is set.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			SelectionEnhancerTool.open();
		}

	};

	public IceBoxAction importSpreadsheet = new IceBoxAction("Import Simple Spreadsheet", null) {

		// The import is driven entirely by Spreadsheet's static action; the panel is not used.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			Spreadsheet.importSpreadsheetAction();
		}

	};

	public IceBoxAction exportSpreadsheet = new IceBoxAction("Export Simple Spreadsheet", null) {

		// The export is driven entirely by SimpleSpreadsheetExporter's static exportData.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			SimpleSpreadsheetExporter.exportData();
		}

	};

	public IceBoxAction pnPlacer = new IceBoxAction("PN Placer", null) {

		// Constructing PNPlacer is the whole action; the instance is not kept.
		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());
			new PNPlacer();
		}

	};

	/**
	 * MatrixViewFrame is a single instance, fetched and shown on the Swing event thread.
	 */
	public IceBoxAction matrixViewer = new IceBoxAction("Matrix Viewer", null) {

		public void boxActionPerformed(IceBoxMainPanel callingPanel) {
			Menus.logger.info("Executing action: " + getActionInfo());

			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					MatrixViewFrame window = MatrixViewFrame.getInstance();
					window.setVisible(true);
				}
			});
		}

	};

	/**
	 * Same flip-and-sync pattern on IceBoxApp.TEXTURE_DEBUG.
	 */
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


    /**
     * Runs verifySegments on every AbstractSubWall in the solution with no early exit, so every
     * subwall is checked. The summary message appears only when every check returned true;
     * otherwise this action shows nothing itself.
     */
    public IceAction checkOverlappingSegments = new IceAction("Check for overlapping segments", null) {

        public void actionPerformed(AppView appview) {
            logger.info("Executing action: " + getActionInfo());
            boolean showMessage = true;

            for (Iterator it = new EnumerationIterator<>(appview.getSolution().breadthFirstEnumeration());
                 it.hasNext(); ) {
                Object obj = it.next();

                if (obj instanceof AbstractSubWall) {
                    AbstractSubWall wall = (AbstractSubWall) obj;
                    if (!wall.verifySegments()) {
                        showMessage = false;
                    }
                }
            }

            if (showMessage) {
                IceOptionPane.showMessageDialog(IceApp.getAMainWindow(), "No subwalls contain overlapping segments");
            }
        }
    };


    /**
     * Shows the solution's version history against the main frame; a solution without history does
     * nothing.
     */
    public IceAction historyAction = new IceAction("Solution History", null) {

        public void actionPerformed(AppView appview) {
            logger.info("Executing action: " + getActionInfo());
            IceVersionHistory history = appview.getSolution().getVersionHistory();

            if (history != null) {
                history.showInfo(appview.getMainFrame());
            }
        }
    };

    /**
     * Ctrl+S. Calls executeSaveCommand with null as the target file and a fixed set of flags; Save
     * As passes the same call with true in the fourth position.
     */
    public IceBoxAction saveIceFile = new IceBoxAction("Save", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(mainPanel)
                    .executeSaveCommand(mainPanel.getCommandIteractor(), mainPanel.getMainWindow(), null, false, true, true, null, true, false);
        }
    };

    /**
     * The save ICE template
     */
    public IceBoxAction saveIceTemplate = new IceBoxAction("Save Template", null) {
        // Saves through executeSaveTemplateCommand with the command interactor, main window, two
        // true flags and "Saving Template" as its message.
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(mainPanel)
                    .executeSaveTemplateCommand(mainPanel.getCommandIteractor(), mainPanel.getMainWindow(), true, true, "Saving Template");
        }
    };

    /**
     * With IceBoxApp.USE_DXF_WIZARD on, the import command is wrapped in a DXF wizard built on the
     * Swing event thread. With it off, the same command (third argument false) is scheduled
     * directly with a null console.
     */
    public IceBoxAction importDXF = new IceBoxAction("2D DXF/DWG file...", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            if (IceBoxApp.USE_DXF_WIZARD) {
                SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                ImportDXFCommand command = new ImportDXFCommand(mainPanel.getCommandIteractor(), mainPanel, false);
                                DXFImportWizardModel model = new DXFImportWizardModel(command);
                                IceWizard wizard = new IceWizard(IceApp.getAAppFrame(), model);
                                wizard.startWizard();
                            }
                        }
                );
            } else {
                new ImportDXFCommand(mainPanel.getCommandIteractor(), mainPanel, false).scheduleExecute(null);
            }
        }
    };

    /**
     * The 3D import actions share one shape: on the Swing event thread, look up a fixed type
     * object by name, build an ImportModelEntityCommand for the format, wrap it in the matching
     * wizard model and start an ImportModelWizard over the app frame.
     */
    public IceBoxAction import3DDWG = new IceBoxAction("3D DWG file...", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            // The type object is looked up on each run, so the import uses
                            // whatever object is registered under that name at that moment.
                            TypeObject to = Solution.typeObjectByName("KingMakerCustomItem_Type");

                            ImportModelEntityCommand command = new ImportModelEntityCommand(
                                    mainPanel.getCommandIteractor(), mainPanel, ImportModelType.DWG_3D, to);

                            ImportDWG3DModelWizardModel model = new ImportDWG3DModelWizardModel(command);
                            ImportModelWizard wizard = new ImportModelWizard(IceApp.getAAppFrame(), model);
                            wizard.startWizard();
                        }
                    }
            );
        }
    };

    /**
     * Same flow as import3DDWG with ImportModelType.SKP and the SKP wizard model.
     */
    public IceBoxAction importSKP = new IceBoxAction("3D SKP file...", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            TypeObject to = Solution.typeObjectByName("KingMakerCustomItem_Type");

                            ImportModelEntityCommand command = new ImportModelEntityCommand(
                                    mainPanel.getCommandIteractor(), mainPanel, ImportModelType.SKP, to);

                            ImportSKPModelWizardModel model = new ImportSKPModelWizardModel(command);
                            ImportModelWizard wizard = new ImportModelWizard(IceApp.getAAppFrame(), model);
                            wizard.startWizard();
                        }
                    }
            );
        }
    };


    /**
     * Final field; its behaviour lives in the nested SkpWarehouseIceBoxAction.
     */
    public final IceBoxAction openSKP3DWarehouse = new SkpWarehouseIceBoxAction();


    /**
     * Same flow as import3DDWG with ImportModelType.i3DX and the i3Dx wizard model.
     */
    public IceBoxAction importI3DX = new IceBoxAction("3D i3Dx file...", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            TypeObject to = Solution.typeObjectByName("KingMakerCustomItem_Type");

                            ImportModelEntityCommand command = new ImportModelEntityCommand(
                                    mainPanel.getCommandIteractor(), mainPanel, ImportModelType.i3DX, to);

                            ImportI3DXModelWizardModel model = new ImportI3DXModelWizardModel(command);
                            ImportModelWizard wizard = new ImportModelWizard(IceApp.getAAppFrame(), model);
                            wizard.startWizard();
                        }
                    }
            );
        }
    };

    /**
     * Same flow as import3DDWG with ImportModelType.IFC and the IFC wizard model.
     */
    public IceBoxAction importIFC = new IceBoxAction("3D IFC file...", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            TypeObject to = Solution.typeObjectByName("KingMakerCustomItem_Type");

                            ImportModelEntityCommand command = new ImportModelEntityCommand(
                                    mainPanel.getCommandIteractor(), mainPanel, ImportModelType.IFC, to);

                            ImportIFCModelWizardModel model = new ImportIFCModelWizardModel(command);
                            ImportModelWizard wizard = new ImportModelWizard(IceApp.getAAppFrame(), model);
                            wizard.startWizard();
                        }
                    }
            );
        }
    };

    /**
     * Same wizard flow as importDXF, but it always uses the wizard and passes true as the
     * ImportDXFCommand's third argument.
     */
    public IceBoxAction replaceDXF = new IceBoxAction("Replace DXF/DWG import...", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            ImportDXFCommand command = new ImportDXFCommand(mainPanel.getCommandIteractor(), mainPanel, true);
                            DXFImportWizardModel model = new DXFImportWizardModel(command);
                            IceWizard wizard = new IceWizard(IceApp.getAAppFrame(), model);
                            wizard.startWizard();
                        }
                    }
            );
        }
    };

    /**
     * Acts only when exactly one ICE entity is selected. The selected entity is read again inside
     * the command, at the time it runs.
     */
    public IceBoxAction removeDXF = new IceBoxAction("Remove DXF/DWG import", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            final Solution s = panel.getSolution();

            if (s != null && s.getSelectedIceEntities().size() == 1) {
                Command removeDXFCommand = new Command(panel.getSolution(), true) {
                    protected boolean doAction() throws CommandException {
                        IceEntity e1;

                        e1 = s.getSelectedIceEntities().get(0);
                        // A selected entity that is not a DXFEntity is left alone.
                        if (e1 instanceof DXFEntity) {
                            DXFEntity dxfToRemove = (DXFEntity) e1;
                            // Order: pre-delete handling, then marking the entity as deleted by
                            // the user, then destroying it.
                            dxfToRemove.handlePreDelete();
                            dxfToRemove.setDeletedByUser(true);
                            dxfToRemove.destroy();
                        }
                        // The command returns false whether or not anything was removed.
                        return false;
                    }
                };
                removeDXFCommand.scheduleExecute(CommandModule.getIceConsole());
            }
        }
    };

    /**
     * Counts the DXF entities in the selection. The move command is created only when there is
     * exactly one, and it is given the panel's Render2D.
     */
    public IceBoxAction offsetDXF = new IceBoxAction("Move DXF/DWG import...", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            final Solution s = panel.getSolution();

            List dxfs = s.getSelectedEntitiesByClass(DXFEntity.class, true);
            if (dxfs.size() == 1) {
                DXFEntity dxfToMove = (DXFEntity) dxfs.get(0);
                MoveDXFCommand command = new MoveDXFCommand(s, dxfToMove, panel.getRender2D());
                command.scheduleExecute();
            }
        }
    };

    /**
     * Private field; scheduled on the ICE event queue as an ExportWRLAction. buildExportMenu adds
     * it to the Export submenu.
     */
    private IceAction export3DToVRMLAction = new IceAction("3D WRL file...", null) {

        public void actionPerformed(AppView appview) {
            logger.info("Executing action: " + getActionInfo());
            ICEEventQueue.scheduleEvent(new ExportWRLAction());
        }
    };

    private IceAction exportI3dx = new IceAction("Export i3Dx...", null) {

        // Remembers the directory of the last approved save, so the next run of this action
        // instance opens there. It starts null, which leaves the chooser at its default directory.
        private File currentDirectory;

        public void actionPerformed(final AppView appview) {
            // The selection iterator is taken now, on the calling thread, but read later when the
            // queued task runs. With nothing selected, no task is queued at all.
            final Iterator selectedItems = appview.getSolution().getSelectedEntityIterator();
            if (selectedItems.hasNext()) {
                ICEEventQueue.scheduleEvent(new IceQueueExecutable("Export i3Dx") {
                    public void executeTask() {

                        // The 3D view has to exist before its branches can be exported
                        if (IceBoxApp.getMainPanel().getRender3D() == null) {
                            Object parent = null;
                            // The 3D view is opened only when the view is an IceBoxMainPanel; for
                            // other views no 3D view is created here.
                            if (appview instanceof IceBoxMainPanel) {
                                IceBoxMainPanel mainPanel = (IceBoxMainPanel) appview;
                                Render3D.show3DView(appview.getSolution(), 935, 625, true, mainPanel);
                            }
                        }

                        // Collects the ICE branch of each selected TransformableEntity. Other
                        // selected items are skipped, and when nothing is collected no dialog
                        // appears.
                        ArrayList list = new ArrayList(1);
                        while (selectedItems.hasNext()) {
                            Selectable item = (Selectable) selectedItems.next();
                            if (item instanceof TransformableEntity) {
                                TransformableEntity transformable = (TransformableEntity) item;
                                list.add(transformable.getIceBranch());
                            }
                        }

                        if (!list.isEmpty()) {
                            IceFileChooser ifc = new IceFileChooser();

                            if (currentDirectory != null) {
                                ifc.setCurrentDirectory(currentDirectory);
                            }

                            ifc.setDialogTitle("Set a name for the ICEvision Model file (.i3Dx) that will be exported.");
                            // Directories stay visible for navigation. A file passes only if its
                            // name ends in .i3dx in any letter case: Room.I3Dx matches, Room.i3d
                            // does not.
                            ifc.setFileFilter(new FileFilter() {
                                public boolean accept(File f) {
                                    if (f.isDirectory()) {
                                        return true;
                                    } else if (f.getName().matches(".*\\.[iI]3[dD][xX]$")) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }

                                public String getDescription() {
                                    return "ICEvision Model file (.i3Dx)";
                                }
                            });
                            // With the accept-all filter off, the i3Dx filter is the only choice
                            // offered.
                            ifc.setAcceptAllFileFilterUsed(false);
                            // The save dialog is parented to Render3D.getInstance().
                            int result = ifc.showSaveDialog(Render3D.getInstance());
                            if (result == JFileChooser.APPROVE_OPTION) {
                                // The directory is remembered only when the user approves the
                                // dialog.
                                currentDirectory = ifc.getCurrentDirectory();
                                File selectedFile = ifc.getSelectedFile();
                                // The chosen file is used exactly as returned; this code appends
                                // no extension.
                                Utility3D.export3dToI3dx(list, selectedFile);
                            }
                        }
                    }
                });
            }
        }
    };

	/**
	 * Exports an IFC file.
	 */
	public IceAction exportIFC = new IceAction("3D IFC file...", null) {
		// Queued on the ICE event queue as an ExportIFCAction rather than run on the calling
		// thread.
		@Override
		public void actionPerformed(AppView appView)
		{
			logger.info("Executing action: " + getActionInfo());
			ICEEventQueue.scheduleEvent( new ExportIFCAction() );
		}
	};

    /**
     * The two i3Dx export entries differ only in the flag given to ExportI3DXAction: false here,
     * true for exportI3DXSelected.
     */
    public IceAction exportI3DX = new IceAction("3D i3Dx file...", null) {
        public void actionPerformed(AppView appview) {
            logger.info("Executing action: " + getActionInfo());
            ICEEventQueue.scheduleEvent(new ExportI3DXAction(false));
        }
    };

    /**
     * Same queued export with true passed to ExportI3DXAction.
     */
    public IceAction exportI3DXSelected = new IceAction("Export to i3Dx...", null) {
        public void actionPerformed(AppView appview) {
            logger.info("Executing action: " + getActionInfo());
            ICEEventQueue.scheduleEvent(new ExportI3DXAction(true));
        }
    };

    /**
     * getPageSetupAction is called only for its effect; any value it returns is ignored.
     */
    public IceBoxAction pageSetup = new IceBoxAction("Page Setup", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getPageSetupAction();
        }
    };

    /**
     * Ctrl+P. The print preview is opened inside a Command on the ICE console, and this thread
     * waits until the command has run.
     */
    public IceBoxAction printPreview = new IceBoxAction("Print...", KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            Command c = new Command(mainPanel.getCommandIteractor(), true) {
                protected boolean doAction() throws CommandException {
                    logger.info("Executing action: " + getActionInfo());
                    mainPanel.getPrintPreviewAction();
                    return true;
                }
            };
            c.scheduleExecuteAndWait(CommandModule.getIceConsole());
        }
    };

    /**
     * Closes through the panel's getCloseWindow.
     */
    public IceBoxAction exitIceBox = new IceBoxAction("Exit", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getCloseWindow();
        }
    };

    /**
     * Only on OK: the logout task runs through IceAgent with a progress callback, the logout event
     * is published, and then the window is closed. Cancel leaves everything as it was.
     */
    public IceBoxAction exitAndLogoutIceBox = new IceBoxAction("Exit and Logout", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            final int dialogResponse = IceOptionPane.showConfirmDialog(panel, "A login will be required the next time ICE is started.", "Exit and Logout", JOptionPane.OK_CANCEL_OPTION);
            if (JOptionPane.OK_OPTION == dialogResponse) {
                final IceAgentLogoutTask logoutTask = new IceAgentLogoutTask();
                // The third argument is AuthorizationProxy's agent-debug-verbose setting, passed
                // through unchanged.
                IceAgent.performTask(logoutTask, new AuthorizationProgressCallback(logoutTask), AuthorizationProxy.isAuthorizationAgentDebugVerbose());
                publishAgentLogoutEvent();
                panel.getCloseWindow();
            }
        }

        // Publishes "ICE User Logged Out" with no payload. A BroadcastException is caught and each
        // throwable it carries is printed, so a failed broadcast does not stop the window from
        // closing.
        private void publishAgentLogoutEvent() {
            try {
                IceBoxEventBroadcaster.get().publish("ICE User Logged Out", null);
            } catch (BroadcastException e) {
                for (Throwable throwable : e.getThrowables()) {
                    throwable.printStackTrace();
                }
            }
        }

    };

    /**
     * Ctrl+Z. Shown only while undo is enabled globally, like redo, the separator after them and
     * clearUndoStackAction, so switching undo off hides all four once the menus are rebuilt.
     */
    public IceBoxAction undo = new IceBoxAction("Undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.doUndoAction();
        }

        public boolean isVisible() {
            return super.isVisible() && UndoManager.isUndoEnabled();
        }
    };

    /**
     * Ctrl+Y; same visibility rule as undo.
     */
    public IceBoxAction redo = new IceBoxAction("Redo", KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getRedo();
        }

        public boolean isVisible() {
            return super.isVisible() && UndoManager.isUndoEnabled();
        }
    };

    /**
     * The separator hides together with undo and redo, so no stray separator remains when undo is
     * off.
     */
    public IceBoxSeparator undoRedoSeparator = new IceBoxSeparator() {
        public boolean isVisible() {
            return super.isVisible() && UndoManager.isUndoEnabled();
        }
    };

    /**
     * Ctrl+X. Cut, copy, paste, delete and select all each call a getter-named panel method purely
     * for its effect.
     */
    public IceBoxAction cut = new IceBoxAction("Cut", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getCutAction();
        }
    };

    /**
     * Ctrl+C; forwards to the panel's copy.
     */
    public IceBoxAction copy = new IceBoxAction("Copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getCopyAction();
        }
    };

    /**
     * Ctrl+V; forwards to the panel's paste.
     */
    public IceBoxAction paste = new IceBoxAction("Paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getPasteAction();
        }
    };

    /**
     * No key stroke is given here; forwards to the panel's erase.
     */
    public IceBoxAction delete = new IceBoxAction("Delete", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getEraseAction();
        }
    };

    /**
     * Ctrl+A; forwards to the panel's select-all.
     */
    public IceBoxAction selectAll = new IceBoxAction("Select All", KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getSelectAllAction();
        }
    };

    /**
     * Ctrl+L; shows the panel's layer control.
     */
    public IceBoxAction layers = new IceBoxAction("Layers", KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.showLayerControl();
        }
    };

    /**
     * Shows the shared SolutionComparor window; no action info is logged.
     */
    public IceBoxAction changeNotification = new IceBoxAction("Change Notification", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            SolutionComparor.getInstance().showDisplayWindow();
        }
    };

    /**
     * Key '1' applies layout 1 on the Swing event thread with LAYOUT_1_ICON as its icon. Keys '2'
     * and '3' pick layouts 2 and 3 the same way.
     */
    public IceBoxAction showOnlyIceBox = new IceBoxAction(IceBoxConstants.ICEBOX_TITLE, KeyStroke.getKeyStroke('1')) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            mainPanel.iceBoxLayout(1);
                        }
                    }
            );
        }

        public Icon getInitialIcon() {
            return IconConstants.LAYOUT_1_ICON;
        }
    };

    /**
     * Key '2'; layout 2 with LAYOUT_2_ICON.
     */
    public IceBoxAction showIceBoxAndThreeD = new IceBoxAction(IceBoxConstants.ICEBOX_TITLE + " & 3D", KeyStroke.getKeyStroke('2')) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            mainPanel.iceBoxLayout(2);
                        }
                    }
            );
        }

        public Icon getInitialIcon() {
            return IconConstants.LAYOUT_2_ICON;
        }
    };

    /**
     * Key '3'; layout 3 with LAYOUT_3_ICON. init() adds it only when DISPLAY_QUOTE is on and the
     * build is not presentation-only.
     */
    public IceBoxAction showIceBoxQuoteThreeD = new IceBoxAction(IceBoxConstants.ICEBOX_TITLE + ", 3D & Quote", KeyStroke.getKeyStroke('3')) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            mainPanel.iceBoxLayout(3);
                        }
                    }
            );
        }

        public Icon getInitialIcon() {
            return IconConstants.LAYOUT_3_ICON;
        }
    };

    /**
     * Sets the reflective-defaults debug attribute ID back to null, undoing setDebugAttributeID.
     */
    public IceAction resetDebugAttributeID = new IceAction( "Reset debug attribute ID", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            try {
                EntityObject.REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID = null;
            } catch( Exception e ) {
                System.out.println( "Automatically Generated Exception Log(Menus.java,3578)[" + e.getClass() + "]: "
                        + e.getMessage() );
                e.printStackTrace();
                IceOptionPane.showMessageDialog( view.getMainWindow(), "Error try again!" );
            }
        }
    };

    /**
     * The dialog is pre-filled with the current hash. A cancelled dialog gives null, which
     * Integer.parseInt rejects with a NumberFormatException; that and any non-numeric text land in
     * the catch, show "Error try again!" and leave the old hash in place.
     */
    public IceAction setDebugSetDirtyDumpEntity = new IceAction( "Set entity to dump stack on setDirty", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            try {
                EntityObject.setDebugSetDirtyDumpHash( Integer.parseInt( IceOptionPane.showInputDialog( view.getMainWindow(),
                        "Enter entity hashcode: ", EntityObject.getDebugSetDirtyDumpHash() ) ) );
            } catch( Exception e ) {
                System.out.println( "Automatically Generated Exception Log(Menus.java,3592)[" + e.getClass() + "]: "
                        + e.getMessage() );
                e.printStackTrace();
                IceOptionPane.showMessageDialog( view.getMainWindow(), "Error try again!" );
            }
        }
    };

    /**
     * Matches on Object.hashCode over a breadth-first walk of the whole solution and selects every
     * typeable match, not only the first. Each non-typeable match produces its own message dialog.
     */
    public IceAction setEntitySelectedViaHash = new IceAction( "Set entity selected by hash", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Solution solution = view.getSolution();
            try {
                int hashcode = Integer.parseInt( IceOptionPane.showInputDialog( this, "Enter entity hashcode: " ) );
                for( Iterator i = new EnumerationIterator( solution.breadthFirstEnumeration() ); i.hasNext(); ) {
                    Object o = i.next();
                    if( o.hashCode() == hashcode ) {
                        if( o instanceof TypeableEntity ) {
                            ( (TypeableEntity)o ).setSelected( true );
                        } else {
                            IceOptionPane.showMessageDialog( view.getMainWindow(), "Entity is not typeable. " + o );
                        }
                    }
                }
            } catch( Exception e ) {
                System.out.println( "Automatically Generated Exception Log(Menus.java,3619)[" + e.getClass() + "]: "
                        + e.getMessage() );
                e.printStackTrace();
                IceOptionPane.showMessageDialog( view.getMainWindow(), "Error try again!" );
            }
            // Selection events are fired after the try, so they are sent even when parsing failed
            // and nothing was selected.
            solution.fireSelectionEvents();
        }
    };

    /**
     * Same walk as the hash version, but only EntityObject nodes are compared: getUniqueId() is
     * tested with equals against the parsed value boxed as a Long.
     */
    public IceAction setEntitySelectedViaUniqueID = new IceAction( "Set entity selected by Unique ID", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Solution solution = view.getSolution();
            try {
                long hashcode = Long.parseLong( IceOptionPane.showInputDialog( this, "Enter entity unique ID: " ) );
                for( Iterator i = new EnumerationIterator( solution.breadthFirstEnumeration() ); i.hasNext(); ) {
                    Object o = i.next();
                    if( o instanceof EntityObject ) {
                        if( ( (EntityObject)o ).getUniqueId().equals( hashcode ) ) {
                            if( o instanceof TypeableEntity ) {
                                ( (TypeableEntity)o ).setSelected( true );
                            } else {
                                IceOptionPane.showMessageDialog( view.getMainWindow(), "Entity is not typeable. " + o );
                            }
                        }
                    }
                }
            } catch( Exception e ) {
                System.out.println( "Automatically Generated Exception Log(Menus.java,3619)[" + e.getClass() + "]: "
                        + e.getMessage() );
                e.printStackTrace();
                IceOptionPane.showMessageDialog( view.getMainWindow(), "Error try again!" );
            }
            solution.fireSelectionEvents();
        }
    };

    /**
     * For each TransformableEntity whose hashCode matches, asks the CommandModule to show it in
     * five views: 2D, 3D, CAD, quote and sheet. Non-transformable matches get a message instead.
     */
    public IceAction showEntityViaHash = new IceAction( "Show Entity Via hash code", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Solution solution = view.getSolution();
            try {
                int hashcode = Integer.parseInt( IceOptionPane.showInputDialog( this, "Enter entity hashcode: " ) );
                for( Iterator i = new EnumerationIterator( solution.breadthFirstEnumeration() ); i.hasNext(); ) {
                    Object o = i.next();
                    if( o.hashCode() == hashcode ) {
                        if( o instanceof TransformableEntity ) {
                            Collection viewTypes = new Vector();
                            viewTypes.add( IceViews.ICE_VIEW.ICE_2D_VIEW );
                            viewTypes.add( IceViews.ICE_VIEW.ICE_3D_VIEW );
                            viewTypes.add( IceViews.ICE_VIEW.ICE_CAD_VIEW );
                            viewTypes.add( IceViews.ICE_VIEW.ICE_QUOTE_VIEW );
                            viewTypes.add( IceViews.ICE_VIEW.ICE_SHEET_VIEW );
                            CommandModule.getInstance( solution ).
                                    executeShowEntityInAllViews( solution, (TransformableEntity)o,
                                            view, viewTypes );
                        } else {
                            IceOptionPane.showMessageDialog( view.getMainWindow(), "Entity is not transformable. " + o );
                        }
                    }
                }
            } catch( Exception e ) {
                System.out.println( "Automatically Generated Exception Log(Menus.java,3658)[" + e.getClass() + "]: "
                        + e.getMessage() );
                e.printStackTrace();
                IceOptionPane.showMessageDialog( view.getMainWindow(), "Error try again!" );
            }
        }
    };

    /**
     * Calls setModified(true) on every EntityObject whose hashCode matches; other matches get a
     * message.
     */
    public IceAction setEntityModifiedViaHash = new IceAction( "Set entity modified by hash", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Solution solution = view.getSolution();
            try {
                int hashcode = Integer.parseInt( IceOptionPane.showInputDialog( this, "Enter entity hashcode: " ) );
                for( Iterator i = new EnumerationIterator( solution.breadthFirstEnumeration() ); i.hasNext(); ) {
                    Object o = i.next();
                    if( o.hashCode() == hashcode ) {
                        if( o instanceof EntityObject ) {
                            ( (EntityObject)o ).setModified( true );
                        } else {
                            IceOptionPane.showMessageDialog( view.getMainWindow(), "Entity is not an entity. " + o );
                        }
                    }
                }
            } catch( Exception e ) {
                System.out.println( "Automatically Generated Exception Log(Menus.java,3687)[" + e.getClass() + "]: "
                        + e.getMessage() );
                e.printStackTrace();
                IceOptionPane.showMessageDialog( view.getMainWindow(), "Error try again!" );
            }
        }
    };

    /**
     * A cancelled dialog (null) skips the walk and fires no events. The walk casts every node to
     * EntityObject, so the tree is expected to hold only EntityObject nodes; typeable entities
     * whose current option ID equals the input are selected.
     */
    public IceAction setEntitiesSelectedByOptionID = new IceAction( "Set entity selected by OptionID", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Solution solution = view.getSolution();

            String option_id = IceOptionPane.showInputDialog( view.getMainWindow(), "Enter OptionID:" );

            if( option_id != null ) {
                for( Iterator i = new EnumerationIterator( solution.breadthFirstEnumeration() ); i.hasNext(); ) {
                    EntityObject entity = (EntityObject)i.next();
                    if( entity instanceof TypeableEntity && option_id.equals(
                            ( (TypeableEntity)entity ).getCurrentOption().getId() ) ) {
                        ( (TypeableEntity)entity ).setSelected( true );
                    }
                }
                solution.fireSelectionEvents();
            }
        }
    };

    /**
     * For each node with a world-space base point, its distance to the origin becomes the key of a
     * SortedCollection entry. Example: a base point at (3, 4, 0) is filed under 5.0. Entries are
     * then written at trace level in the collection's iteration order.
     */
    public IceAction printEntitiesSortedByDistanceAction = new IceAction( "Print entities sorted by distance from origin", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Point3f origin = new Point3f();
            SortedCollection list = new SortedCollection();
            for( Iterator i = new EnumerationIterator( view.getSolution().breadthFirstEnumeration() ); i.hasNext(); ) {
                EntityObject entity = (EntityObject)i.next();
                Point3f basepoint = entity.getBasePointWorldSpace();
                if( basepoint != null ) {
                    float distance = basepoint.distance( origin );
                    String entityData = "Distance to origin: " + distance +
                            ", BP World: " + basepoint +
                            ", OptionID:" + entity.getOptionId() +
                            ", Class: " + entity.getClass();
                    list.add( distance, entityData );
                }
            }
            for( Iterator i = list.iterator(); i.hasNext(); ) {
                logger.trace( i.next() );
            }
        }
    };

    /**
     * Both prompts appear before either value is parsed, and the parsing has no catch. An empty,
     * cancelled or non-numeric entry ends the action with an exception; if the hash parses but the
     * UID does not, only the hash is updated.
     */
    public IceAction setReportDebugEntity = new IceAction( "Set report debug entity", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            String hash = IceOptionPane.showInputDialog( this, "Entity debug Hash:" );
            String uid = IceOptionPane.showInputDialog( this, "Entity debug UID:" );
            ReportNode.debugEntityHash = Integer.parseInt( hash );
            ReportNode.debugUID = Integer.parseInt( uid );
        }
    };

    /**
     * Log4j's configuration is reset, which removes its appenders, and then reloaded from
     * IceBoxApp.LOG_CONFIG. Messages logged by other threads between the two calls find no
     * configured appender.
     */
    public IceAction reloadLogProperties = new IceAction( "Reload Log4j", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            LogManager.resetConfiguration();
            PropertyConfigurator.configure( IceBoxApp.LOG_CONFIG );
        }
    };

    /**
     * Private; starts the memory watcher thread with no logging.
     */
    private IceAction startMemoryWatcher = new IceAction( "Start Memory Watcher Thread", null ) {
        public void actionPerformed( final AppView view ) {
            MemoryWatcher.startThread();
        }
    };

    /**
     * Private; logs loaded module DLL info with false as its flag.
     */
    private IceAction viewModuleDLLMemory = new IceAction( "View Memory Used By DLLs", null ) {
        public void actionPerformed( final AppView view ) {
            LoadedModuleDLLInfo.logLoadedModuleDLLInfo( false );
        }
    };

    /**
     * Private; reports the memory used by images through ImageMemoryViewer.
     */
    private IceAction viewImageMemory = new IceAction( "View Memory Used by Images", null ) {
        public void actionPerformed( final AppView view ) {
            ImageMemoryViewer.viewMemoryForImages();
        }
    };

    public IceAction garbageCollectDebugAction = new IceAction( "Garbage Collect", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            DecimalFormat f = new DecimalFormat();
            Runtime rt = Runtime.getRuntime();

            //print info before garbage colecting.
            int preFreeMem = (int)( rt.freeMemory() / ( 1024 * 1024 ) );
            // Byte counts are divided by 1024 * 1024 with integer division, truncating to whole
            // MB: 524,812,288 free bytes becomes 500. Used memory is total minus free taken from
            // these truncated values, so it can be off by one MB.
            int preTotalMem = (int)( rt.totalMemory() / ( 1024 * 1024 ) );
            int preUsedMem = ( preTotalMem - preFreeMem );
            // All figures go to trace level, so they appear only when that level is enabled for
            // this logger.
            logger.trace( "==================== Before Garbage Collecting: ====================" );
            logger.trace( "Total Memory : " + f.format( preTotalMem ) + " MB" );
            logger.trace( "Free Memory  : " + f.format( preFreeMem ) + " MB" );
            logger.trace( "Used Memory  : " + f.format( preUsedMem ) + " MB" );

            //garbage collect
            int attributesReclaimed = view.getSolution().cleanupAttributes();
            // The solution's attribute cleanup runs before finalization and collection, so what it
            // releases can be reclaimed in this same pass; its count is logged last.
            System.runFinalization();
            System.gc();

            //print info after garbage colecting.
            int postTotalMem = (int)( rt.totalMemory() / ( 1024 * 1024 ) );
            // The after-collection figures are computed the same way, so the before and after
            // lines compare like with like.
            int postFreeMem = (int)( rt.freeMemory() / ( 1024 * 1024 ) );
            int postUsedMem = ( postTotalMem - postFreeMem );
            logger.trace( "==================== After Garbage Collecting: ====================" );
            logger.trace( "Total Memory : " + f.format( postTotalMem ) + " MB" );
            logger.trace( "Free Memory  : " + f.format( postFreeMem ) + " MB" );
            logger.trace( "Used Memory  : " + f.format( postUsedMem ) + " MB" );
            logger.trace( "Attributes Reclaimed  : " + attributesReclaimed );
        }
    };

    /**
     * The percentage is parsed with Float.parseFloat without a catch, so a cancelled or
     * non-numeric entry ends the action before any matching runs. World options are grouped into
     * buckets by the comparer, which then prints them.
     */
    public IceAction printOptionsThatMatchAttribtues = new IceAction( "Print options that match attributes", null ) {
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            OptionComparer oc = new OptionComparer();
            Collection options = Solution.getWorldOptions().values();
            float percentageToMatch = Float.parseFloat( IceOptionPane.showInputDialog( view.getMainWindow(), "Percentage of attribtues to match: " ) );
            Collection<Collection<net.lanmerex.icelib.main.OptionObject>> optionBuckets = oc.findOptionsThatMatchAttribtues( percentageToMatch, options );
            oc.printMatchedOptionBuckets( optionBuckets );
        }
    };

    /**
     * Print Debug Info Action
     */
    public IceAction printDebugInfo = new IceAction( "Print debug info on selected entities", null ) {
        // Every selected item is cast to EntityObject, so the selection is expected to hold only
        // EntityObject instances. The per-entity output sits between two trace banners.
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            logger.trace( "**************Debug Info*******************************" );
            for( Iterator i = view.getSolution().getSelectedEntityIterator(); i.hasNext(); ) {
                ( (EntityObject)i.next() ).printDebugInfo();
            }
            logger.trace( "*********************************************************" );
        }
    };

    /**
     * Equalize segments action - opens the fix segments dialog of the 2D view
     */
    public IceAction equalizeSegments = new IceAction( "Equalize segments", null ) {
        // Does nothing for views that are not an IceBoxMainPanel.
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            if( view instanceof IceBoxMainPanel ) {
                ( (IceBoxMainPanel)view ).panel2d.getMainView2D().fixSegmentsDialog();
            }
        }
    };

    /**
     * Determine if methods are overridden
     */
    public IceAction detectMethodOverrides = new IceAction( "Detect method overrides", null ) {
        // No log line; the override-listing frame is built and shown on the Swing event thread.
        public void actionPerformed( final AppView view ) {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    ( new ListMethodOverridesDebugFrame() ).setVisible( true );
                }
            } );
        }
    };

    /**
     * Replicate action
     *
     */
    public IceAction replicateAllValidOptions = new IceAction( "Replicate for all valid possible options", null ) {
        // The first point is required; cancelling it stops the action. The second may be
        // cancelled, in which case null is passed as the return location. EntityReplicator gets
        // the current selection and is scheduled with a null console.
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Point3f pointInWorldSpace = view.getPlanInteractor().getPoint( "Select location" );
            if( pointInWorldSpace != null ) {
                Point3f returnPointInWorldSpace = view.getPlanInteractor().getPoint( "Select return location (cancel for none)" );
                EntityReplicator er = new EntityReplicator( view.getSolution(), view.getSolution().getSelectedEntities(), pointInWorldSpace, returnPointInWorldSpace );
                er.scheduleExecute( null );
            }
        }
    };

    /**
     * Replicate by indicators action
     *
     */
    public IceAction replicateAllValidIndicators = new IceAction( "Replicate for all valid Indicator Attributes", null ) {
        // Same two-pick flow as replicateAllValidOptions, using EntityReplicatorCommand instead of
        // EntityReplicator.
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            Point3f pointInWorldSpace = view.getPlanInteractor().getPoint( "Select location" );
            if( pointInWorldSpace != null ) {
                Point3f returnPointInWorldSpace = view.getPlanInteractor().getPoint( "Select return location (cancel for none)" );
                EntityReplicatorCommand erc = new EntityReplicatorCommand( view.getSolution(), view.getSolution().getSelectedEntities(), pointInWorldSpace, returnPointInWorldSpace );
                erc.scheduleExecute( null );
            }
        }
    };


    /**
     * Option Indicator Report Action
     *
     */
    public IceAction optionIndicatorReportAction = new IceAction( "Option Indicator Report", null ) {
        // Runs OptionIndicatorReporter's test over all types; the view is not used.
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            OptionIndicatorReporter.testAllTypes();
        }
    };

    /**
     * SIF filterer
     */
    public IceAction openSifCompare = new IceAction( "Open SIF Filterer", null ) {
        // Opens the SIF filterer viewer on the view's solution.
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            SIFFilterer.openViewer( view.getSolution() );
        }
    };

    /**
     * SIF verification
     */
    public IceAction openSifVerification = new IceAction( "Open SIF Verification", null ) {
        // SIFVerification is a shared instance; this action only hands it the view.
        public void actionPerformed( final AppView view ) {
            logger.info( "Executing action: " + getActionInfo() );
            SIFVerification.getInstance().setAppView( view );
        }
    };

    /**
     * Opens a viewer of the possible options for each selected typeable entity.
     */
    public IceAction findPossibleOptionsInSolution = new IceAction( "Find possible options in solution", null ) {
        // Opens one 800 by 800 TreeViewer per selected TypeableEntity, titled with the entity's ID
        // and rooted at a FindOptionsRootNode for it. Other selected items are skipped.
        public void actionPerformed( AppView appView ) {
            logger.info( "Executing action: " + getActionInfo() );
            for( Object entity : appView.getSolution().getSelectedEntities() ) {
                if( entity instanceof TypeableEntity ) {
                    TreeViewer treeViewer = new TreeViewer();
                    treeViewer.setSize( 800, 800 );
                    treeViewer.setTitle( "Find Options for: " + ( (TypeableEntity)entity ).getId() );
                    treeViewer.openView( new FindOptionsRootNode( (TypeableEntity)entity ) );
                }
            }
        }
    };

    /**
     * Behaviour lives in PasteAttributesFromDataEditorAction.
     */
    public IceAction pasteAttributesFromDataEditor = new PasteAttributesFromDataEditorAction( "Paste Attributes From Data Editor", null );

    /**
     * Same flip-and-sync pattern on IceBoxApp.ATTRIBUTE_EXPLORER_DEBUG.
     */
    public IceBoxCheckBox attributeExplorerDebugToggle = new IceBoxCheckBox( "Attribute Explorer Debug" ) {
        public void boxActionPerformed( IceBoxMainPanel mainPanel ) {
            logger.info( "Executing action: " + getActionInfo() );
            IceBoxApp.ATTRIBUTE_EXPLORER_DEBUG = !IceBoxApp.ATTRIBUTE_EXPLORER_DEBUG;
            setChecked( IceBoxApp.ATTRIBUTE_EXPLORER_DEBUG );
        }

        @Override
        public boolean getInitialCheckBoxState( AppView view ) {
            return IceBoxApp.ATTRIBUTE_EXPLORER_DEBUG;
        }
    };

    /**
     * Flips IceBoxApp.SHOW_EXPIRED_ATTRIBUTES; init() adds it to Expert only when registration bit
     * 76 is on.
     */
    public IceBoxCheckBox showExpiredAttributesAction = new IceBoxCheckBox( "Show Expired Attributes" ) {
        public void boxActionPerformed( IceBoxMainPanel mainPanel ) {
            logger.info( "Executing action: " + getActionInfo() );
            IceBoxApp.SHOW_EXPIRED_ATTRIBUTES = !IceBoxApp.SHOW_EXPIRED_ATTRIBUTES;
            setChecked( IceBoxApp.SHOW_EXPIRED_ATTRIBUTES );
        }

        @Override
        public boolean getInitialCheckBoxState( AppView view ) {
            return IceBoxApp.SHOW_EXPIRED_ATTRIBUTES;
        }
    };


    /**
     * IceCheckBox rather than the panel variant, so it works from any AppView; flips
     * IceApp.SHOW_EXPIRY_WARNINGS and syncs the mark.
     */
    public IceCheckBox showExpiryWarningAction = new IceCheckBox( "Show Warnings for Expired Options" ) {
        public void actionPerformed( AppView appView ) {
            logger.info( "Executing action: " + getActionInfo() );
            IceApp.SHOW_EXPIRY_WARNINGS = !IceApp.SHOW_EXPIRY_WARNINGS;
            setChecked( IceApp.SHOW_EXPIRY_WARNINGS );
        }

        @Override
        public boolean getInitialCheckBoxState( AppView view ) {
            return IceApp.SHOW_EXPIRY_WARNINGS;
        }
    };

    /**
     * Same AppView-level flip-and-sync on IceApp.SHOW_WARNING_SYSTEM_ERROR_MESSAGE.
     */
    public IceCheckBox showWarningSystemErrorMessageAction = new IceCheckBox( "Show Warning System Error Message" ) {
        @Override
        public boolean getInitialCheckBoxState( AppView view ) {
            return IceApp.SHOW_WARNING_SYSTEM_ERROR_MESSAGE;
        }

        public void actionPerformed( AppView appView ) {
            logger.info( "Executing action: " + getActionInfo() );
            IceApp.SHOW_WARNING_SYSTEM_ERROR_MESSAGE = !IceApp.SHOW_WARNING_SYSTEM_ERROR_MESSAGE;
            setChecked( IceApp.SHOW_WARNING_SYSTEM_ERROR_MESSAGE );
        }
    };

    /**
     * Same flip-and-sync pattern on IceBoxApp.MATERIAL_DEBUG.
     */
    public IceBoxCheckBox materialDetailDebugAction = new IceBoxCheckBox( "Material Detail Debug" ) {
        public void boxActionPerformed( IceBoxMainPanel iceBoxMainPanel ) {
            logger.info( "Executing action: " + getActionInfo() );
            IceBoxApp.MATERIAL_DEBUG = !IceBoxApp.MATERIAL_DEBUG;
            setChecked( IceBoxApp.MATERIAL_DEBUG );
        }

        @Override
        public boolean getInitialCheckBoxState( AppView view ) {
            return IceBoxApp.MATERIAL_DEBUG;
        }
    };

    /**
     * Writes the world sample solution with null as the first argument, then shows the success
     * message unconditionally.
     */
    public IceAction writeWorldSampleSolutionToDisk = new IceAction( "Write Sample Solution To Disk", null ) {
        public void actionPerformed( AppView appView ) {
            logger.info( "Executing action: " + getActionInfo() );
            SampleSolutionFactory.writeSampleSolutionToDisk( null, Solution.getWorldSolution() );
            IceOptionPane.showMessageDialog( appView.getMainWindow(), "Sample Solution written to folder 'World'" );
        }
    };

	/**
	 * Opens SampleSolutionCreator on a brand-new empty Solution, not on the view's solution.
	 */
	public IceAction createSampleSolution = new IceAction("Create Sample Solution", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			new SampleSolutionCreator(view.getMainFrame(), "Create Sample Solution", new Solution(), false);
		}
	};

	/**
	 * Creates a SolutionDisplayFrame over the view's solution; no reference is kept.
	 */
	public IceAction currentSolutionDisplayFrameAction = new IceAction("Current Solution (frame)", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			new SolutionDisplayFrame(view.getSolution(), "Current Solution");
		}
	};

	/**
	 * EntityObject.filterRelatedEntityObjects reduces the selection, and a debug tree is built per
	 * resulting entity. This code calls only setExpandsSelectedPaths on each tree.
	 */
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
	
	/**
	 * Opens the current option of each selected typeable entity in the data editor frame fetched
	 * for this solution; non-typeable entities are skipped.
	 */
	public IceAction openSelectedEntityInSculptor = new IceAction("Open Selected Entities in Ice Sculptor", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			// Open the current option of each selected typeable entity in Ice Sculptor
			for (EntityObject curEntity : EntityObject.filterRelatedEntityObjects(view.getSolution().getSelectedEntities())) {
				if (curEntity instanceof TypeableEntity) {
					DataEditorMainFrame deMainFrame = DataEditorMainFrame.getInstance(view.getSolution());
					deMainFrame.openView(((TypeableEntity) curEntity).getCurrentOption());
				}
			}
		}
	};
	
	
	/**
	 * Builds a property editor frame over the whole current selection through
	 * PropertyEditorUtilities.
	 */
	public IceAction openFinishEditorPrototype = new IceAction("Open Finish Editor Prototype", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			PropertyEditorUtilities.createJFrame(view.getSolution().getSelectedEntities());
		}
	};
	
	public IceAction matrixDebugAction = new IceAction("Matrix View", null) {
		// A field of this action, but reassigned on every run: the panel's Render2D for an
		// IceBoxMainPanel, null for any other view.
		Render2D view2D;

		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			if (view instanceof IceBoxMainPanel) {
				view2D = ((IceBoxMainPanel) view).getRender2D();
			}
			else {
				view2D = null;
			}
			MatrixViewer.startNewViewer(view.getSolution(), view2D, view.getMainFrame());
		}
	};

	/**
	 * Shows the paste-buffer solution from IEExpertUtilities in a debug tree on the event thread;
	 * nothing happens when there is none.
	 */
	public IceAction cutSolutionDisplayFrameAction = new IceAction("Cut Solution Debug", null) {
		@Override
		public void actionPerformed(final AppView appView) {
			logger.info("Executing action: " + getActionInfo());
			final Solution sol = IEExpertUtilities.getPasteSolution();
			if (sol != null) {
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

	/**
	 * Shows the static world solution in a debug tree on the event thread.
	 */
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

	/**
	 * Shows the static ILine solution; the tree title is "Sample Solution", the same as the entry
	 * above.
	 */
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

	/**
	 * Creates a SelectionDisplayFrame over the view's solution.
	 */
	public IceAction selectedEntitiesAction = new IceAction("Selected Entities", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			new SelectionDisplayFrame(view.getSolution());
		}
	};

	/**
	 * The data viewer is a single instance made visible on the event thread.
	 */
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

	/**
	 * Rebinds the single data editor frame to this view's solution on every run, and shows it only
	 * if it is hidden.
	 */
	public IceAction dataEditorAction = new IceAction("Ice Sculptor", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			DataEditorMainFrame deMainFrame = DataEditorMainFrame.getInstance();
			deMainFrame.setSolution(view.getSolution());
			if (!deMainFrame.isVisible()) {
				deMainFrame.setVisible(true);
			}
		}
	};

	/**
	 * Only the first fix of each warning reason is taken, and only when the reason has fixes and
	 * that first fix is non-null. All fixes are gathered before any runs, so applying one does not
	 * change which fixes this pass applies.
	 */
	private IceAction autoFixWarnings = new IceAction("Auto Fix All Warnings", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			Solution solution = view.getSolution();
			Vector<EntityObject> angryEntities = solution.getAllAngryEntities();
			Vector<AutoFixableWarning> fixes = new Vector<AutoFixableWarning>();
			// The CommandModule for this solution is fetched once and reused for every fix, each
			// run with false as the last argument.
			CommandModule cM = CommandModule.getInstance(solution);

			if (angryEntities != null) {
				Iterator<EntityObject> iterator = angryEntities.iterator();
				while (iterator.hasNext()) {
					for (WarningReason reason : iterator.next().getWarning().getWarnings()) {
						if (reason.hasFixes() && reason.getFixes().elementAt(0) != null) {
							fixes.add(reason.getFixes().elementAt(0));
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

	/**
	 * Runs the static option asset test on Solution; the view is not used.
	 */
	public IceAction testAssetsAction = new IceAction("TestAssets", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			Solution.testOptionAssets();
		}
	};

	/**
	 * Uses the QUOTE_RCS static report ID through showReportTreeViewer, which builds an uncompiled
	 * report when the solution has none.
	 */
	public IceAction displayQuoteTreeAction = new IceAction("Quote Tree", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			showReportTreeViewer(view, ReportType.StaticReport.QUOTE_RCS.getId(), "Quote Report Tree Debug");
		}
	};

	/**
	 * The view's solution creates its statistics report.
	 */
	public IceAction printStatisticsAction = new IceAction("Print Statistics", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			view.getSolution().createStatReport();
		}
	};

	/**
	 * Same flip-and-sync pattern on IceBoxApp.QUOTE_DEBUG.
	 */
	public IceBoxCheckBox debugQuoteAction = new IceBoxCheckBox("Debug Quote") {
		@Override
		public void boxActionPerformed(IceBoxMainPanel panel) {
			logger.info("Executing action: " + getActionInfo());
			IceBoxApp.QUOTE_DEBUG = !IceBoxApp.QUOTE_DEBUG;
			setChecked(IceBoxApp.QUOTE_DEBUG);
		}

		@Override
		public boolean getInitialCheckBoxState(AppView view) {
			return IceBoxApp.QUOTE_DEBUG;
		}
	};

	/**
	 * The label tracks IceTimeDebug.isTimeDebug, reading "Stop Time Debug" while on. Turning it
	 * off also resets both static timer sets. init() sets the Stop label at startup when the flag
	 * is already on.
	 */
	public IceAction timeDebugStartStopAction = new IceAction("Start Time Debug", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			IceTimeDebug.isTimeDebug = !IceTimeDebug.isTimeDebug;
			if (IceTimeDebug.isTimeDebug)
				setText("Stop Time Debug");
			else {
				setText("Start Time Debug");
				StaticTimers.resetTimers();
				StaticTimers.resetDebugTimers();
			}
		}

		// Like the other timer, queue and panel actions here, overrides actionAllowsStaticTimer to
		// return false.
		@Override
		protected boolean actionAllowsStaticTimer() {
			return false;
		}
	};

	/**
	 * Same label toggle on IceTimeDebug.isWarningTimeDebug, but stopping does not reset any
	 * timers.
	 */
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

	/**
	 * Clears the solution's own time info as well as both static timer sets.
	 */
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

	/**
	 * Opens the static timer panel.
	 */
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

	/**
	 * Opens the ICE event queue panel.
	 */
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

	/**
	 * Opens the data model listener panel for the view's solution.
	 */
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

	/**
	 * An IceCheckBox whose label switches between Show and Hide with
	 * IceTimeDebug.showRender2DTimeDebug; the check mark itself is not set here.
	 */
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

	/**
	 * Same label-switching pattern on IceTimeDebug.outputToConsole.
	 */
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

	/**
	 * Prints the static timers.
	 */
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

	/**
	 * Shows entity class information for the view's solution against the main window.
	 */
	public IceAction showEntityClassInfoAction = new IceAction("Show Entity Class Information", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			ClassDebugInfo.showEntityClassInfo(view.getSolution(), view.getMainWindow());
		}
	};

	/**
	 * The three print variants differ only in how ClassDebugInfo orders the output: tree
	 * hierarchy, total solve time or class count.
	 */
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
	
	/**
	 * Creates an UndoDebugFrame over the view's solution.
	 */
	public IceAction showUndoDebugFrameAction = new IceAction("Show Undo Debug Frame", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			new UndoDebugFrame(view.getSolution());
		}
	};

	/**
	 * Flips the global undo switch and sets the mark to the new value.
	 */
	public IceCheckBox undoSwitchAction = new IceCheckBox("Undo ON/OFF") {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			boolean isEnabled = !UndoManager.isUndoEnabled();
			UndoManager.setUndoEnabled(isEnabled);
			setChecked(isEnabled);

			// Refresh order: the solution's undo action, then, when a main panel exists, its undo
			// menu and keys, its toolbar undo item and finally the toolbar itself.
			IceBoxMainPanel.refreshUndoAction(view.getSolution());
			if (IceBoxApp.getMainPanel() != null) {
				IceBoxApp.getMainPanel().refreshUndoMenuAndKeys();
				((JMenuItem) IceBoxApp.getMainPanel().panel2d.undoToolBar.getMenuItem()).setSelected(isEnabled);
				IceBoxApp.getMainPanel().panel2d.rebuildToolBar();
			}
			
			// Rebuilding every registered view re-evaluates the isVisible rules of undo, redo,
			// their separator and clearUndoStackAction, which all depend on this flag.
			getInstance().rebuildAllViews();
		}

		@Override
		public boolean getInitialCheckBoxState(AppView view) {
			return UndoManager.isUndoEnabled();
		}
	};

	/**
	 * Flips UndoManager.enableDetailDebug; the mark is not set by this handler.
	 */
	public IceCheckBox toggleUndoDetailDebugAction = new IceCheckBox("Undo Detail ON/OFF") {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			UndoManager.enableDetailDebug = !UndoManager.enableDetailDebug;
		}

		@Override
		public boolean getInitialCheckBoxState(AppView view) {
			return UndoManager.enableDetailDebug;
		}
	};

	/**
	 * A plain IceAction, not a check box, so nothing in the menu shows whether console printing is
	 * on.
	 */
	public IceAction togglePrintUndoDebugToConsoleAction = new IceAction("Print Undo Detail To Console", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			UndoManager.printDebugToConsole = !UndoManager.printDebugToConsole;
		}
	};

	/**
	 * Toggles the solution setting's manufacture-assembly tag and fires model events on the
	 * command thread. Its initial check state comes from !IceBoxApp.USE_NEW_TAGS rather than from
	 * that setting.
	 */
	public IceCheckBox showManufactureAssemblyTypeTagAction = new IceCheckBox("Show Old MGR Tag") {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			view.getSolution().getSolutionSetting().setShownManufactureAssemblyTypeTag(!view.getSolution().getSolutionSetting().isShownManufactureAssemblyTypeTag());
			fireModelEventsOnCommandThread(view.getSolution());
		}

		@Override
		public boolean getInitialCheckBoxState(AppView view) {
			return !IceBoxApp.USE_NEW_TAGS;
		}
	};
	
	/**
	 * Quote.showQuote is called with 7, the view's solution and true.
	 */
	public IceAction showManufactureGroupReport = new IceAction("Manufacturing Group Report", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			Quote.showQuote(7, view.getSolution(), true);
		}

	};
	
	/**
	 * The modified entities are printed between two debug-level banners, with an empty string as
	 * the prefix.
	 */
	public IceAction printWasModifiedEntities = new IceAction("Print was modified entities", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			logger.debug("*********************All Entities that solved modified since last clear**************************");
			view.getSolution().printWasModifiedEntities("");
			logger.debug("*************************************************************************************************");
		}
	};
	
	/**
	 * Selects the entities the solution records as was-modified.
	 */
	public IceAction setWasModifiedEntitiesSelected = new IceAction("Set was modified entities selected", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			view.getSolution().setWasModifiedEntitiesSelected();
		}
	};
	
	/**
	 * Selects all entities the solution records as modified.
	 */
	public IceAction setModifiedEntitiesSelected = new IceAction("Set all modified entities selected", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			view.getSolution().setModifiedEntitiesSelected();
		}
	};
	
	/**
	 * Clears the solution's was-modified record.
	 */
	public IceAction clearWasModifiedEntities = new IceAction("Clear was modified entities", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			view.getSolution().clearWasModifiedEntities();
		}
	};
	
	/**
	 * The dialog is pre-filled with the current hash and the result is written straight into
	 * EntityObject.debugSetModifiedDumpHash; a parse failure keeps the old value and shows "Error
	 * try again!".
	 */
	public IceAction setDebugSetModifiedDumpEntity = new IceAction("Set entity to dump stack on setModified", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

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
	
	/**
	 * Same prompt-and-parse shape as the setModified hash, routed through
	 * EntityObject.setDebugEntityHashCode.
	 */
	public IceAction setDebugEntityHashCode = new IceAction("Set debug entity hash code", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			try {
				EntityObject.setDebugEntityHashCode(Integer.parseInt(IceOptionPane.showInputDialog(view.getMainWindow(), "Enter entity hashcode: ", Integer.valueOf(EntityObject.getDebugEntityHashCode()))));
			}
			catch (Exception ex) {
				System.out.println("Automatically Generated Exception Log(Menus.java,3551)[" + ex.getClass() + "]: " + ex.getMessage());
				ex.printStackTrace();
				IceOptionPane.showMessageDialog(view.getMainWindow(), "Error try again!");
			}
		}
	};
	
	/**
	 * The dialog's result is stored as is, with no parsing, pre-filled with the current attribute
	 * ID.
	 */
	public IceAction setDebugAttributeID = new IceAction("Set debug attribute ID", null) {
		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());

			try {
				EntityObject.REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID = IceOptionPane.showInputDialog(view.getMainWindow(), "Enter attribute ID: ", EntityObject.REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID);
			}
			catch (Exception ex) {
				System.out.println("Automatically Generated Exception Log(Menus.java,3565)[" + ex.getClass() + "]: " + ex.getMessage());
				ex.printStackTrace();
				IceOptionPane.showMessageDialog(view.getMainWindow(), "Error try again!");
			}
		}
	};

	public IceAction zoomToIn2D = new CommandIceAction("Locate in Plan View", null) {

		@Override
		public boolean commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			Solution solution = appView.getSolution();
			
			NonVisibleItemList.showEditor(solution);
			solution.fireModelEvents();
			return true;
		}
	};

	public IceAction show3D = new IceAction("ICE3D", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0)) {

		// F3. Without factories loaded (IceBoxApp.FACTORIES false) only an error is shown.
		// Otherwise the 3D view opens for the solution, with the panel passed when the view is one
		// and null otherwise.
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());

			final IceBoxMainPanel icb = (appView instanceof IceBoxMainPanel ? (IceBoxMainPanel)appView : null);
			if(IceBoxApp.FACTORIES == false){
				GuiUtilities.showErrorMsg(appView.getMainWindow(), "factories where not loaded, set the property \"factory\" to true. You can find the Properties file in net.lanmerex.icebox.messages.properties ");
			}
			else{
				Render3D.show3DView(appView.getSolution(), 935, 625, true, icb);
			}
		}
	};

	/**
	 * Opens the movement dialog for IceBoxApp's current solution, not the invoking view's.
	 */
	public IceAction showStagesAndViewpoints = new IceAction("Stages and Viewpoints...", null) {
		public void actionPerformed(AppView app) {
			VRMovementDialog.open(IceBoxApp.getCurrentSolution());
		}
	};

	/**
	 * Delegates to the static executeShowIceReality.
	 */
	public IceAction showIceReality = new IceAction("ICEreality", null) {

		@Override
		public void actionPerformed(AppView appView) {
			executeShowIceReality();
		}
	};

	/**
	 * executeShowIceVR with false; showVRExternal passes true.
	 */
	public IceAction showVR = new IceAction("ICEvr", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			executeShowIceVR(false);
		}
	};

	public IceAction showVRExternal = new IceAction("ICEvr - Unity", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			executeShowIceVR(true);
		}
	};

	/**
	 * Static flag set by freezeIceScapesUI, which runs when executeShowIceVR opens its window, and
	 * cleared only by resetIceScapesEnabledState; it does not re-enable any item by itself.
	 */
	private static  boolean iceScapesButtonFrozen = false;

	/**
	 * Static, so every Menus instance shares this object; freezeIceScapesMenuItem and
	 * resetIceScapesMenuItem disable and enable it for the current solution.
	 */
	public static IceAction showIceScapes = new IceAction("ICEscapes", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			executeShowIceScapes(false);
		}
	};

	/**
	 * Static twin of showIceScapes that calls executeShowIceScapes with true.
	 */
	public static IceAction showIceScapesExternal = new IceAction("ICEscapes - Unity", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			executeShowIceScapes(true);
		}
	};

	/**
	 * Static flag set by freezeVR_UI, which runs when executeShowIceScapes opens its window, and
	 * cleared only by resetVREnabledState.
	 */
	private static boolean vrButtonFrozen = false;

	/**
	 * Final; behaviour lives in ExportIceCadDwgAction, as RemoveIceCadDwgAction carries the
	 * removal.
	 */
	public final IceBoxAction exportIceCadDwg = new ExportIceCadDwgAction();

	public final IceBoxAction removeIceCadDwg = new RemoveIceCadDwgAction();

	/**
	 * Schedules ResetReportsCommand on the console without asking; RemoveAllReportsAction below
	 * asks first when inventory reporting is active.
	 */
	public IceAction resetAllReports = new IceAction("Reset all reports", null) {
		@Override
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			new ResetReportsCommand(appView.getSolution(), true).scheduleExecute(CommandModule.getIceConsole());
		}
	};

	/**
	 * Makes the ICE console visible.
	 */
	public IceAction viewConsoleAction = new IceAction("Console", null) {
		public void actionPerformed(AppView app) {
			logger.info("Executing action: " + getActionInfo());
			CommandModule.getIceConsole().setVisible(true);
		}
	};
	
	/**
	 * Visible only when IceBoxApp.ENABLE_CONSOLE is set.
	 */
	public IceSeparator consoleSeparator = new IceSeparator() {
		@Override public boolean isVisible() {
			return super.isVisible() && IceBoxApp.ENABLE_CONSOLE;		
		}
	};




	/**
	 * Re-solves the whole solution through the view's CommandModule. warningUndefinedAction calls
	 * this field on the singleton directly, with the CAD app view.
	 */
	public IceAction resolveSolution = new IceAction("Refresh drawing", null) {

		@Override
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			getCommandModule(appView).executeResolveSolution(appView);
		}
	};

	/**
	 * Exports DXF through the CommandModule for the view's solution.
	 */
	public IceAction exportDXF = new IceAction("2D DXF file...", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			logger.info("Executing action: " + getActionInfo());
			Menus.getCommandModule(appView).executeExportExportDXFCommand(appView.getSolution());
		}
	};
  
  /**
   * Ctrl+Shift+P; the older plot path through the CommandModule. init() adds newPlot, not this
   * field, to the File menu.
   */
  public IceAction plot = new IceAction("Plot...", KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK)) {
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      LayerControl layerControl = null;
      if (appView instanceof IceBoxMainPanel) {
        layerControl = ((IceBoxMainPanel) appView).getLayerControl();
      }
      getCommandModule(appView).executePlotCommand(appView.getSolution(), layerControl);
    }
  };
  
  /**
   * Builds IceNewPlotCommand and blocks until it finishes. The layer control is null unless the
   * view is an IceBoxMainPanel.
   */
  public IceAction newPlot = new IceAction("Plot...", null) {
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      LayerControl layerControl = null;
      if (appView instanceof IceBoxMainPanel) {
        layerControl = ((IceBoxMainPanel) appView).getLayerControl();
      }
      IceNewPlotCommand plotCommand = new IceNewPlotCommand(appView.getSolution(), layerControl);
      plotCommand.scheduleExecuteAndWait(null);
    }
  };
  
  /**
   * Resets the panel's 2D view.
   */
  public IceBoxAction reset2DViewAction = new IceBoxAction("Reset view", null) {
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      iceBoxView.reset2DView();
    }
  };
  
  /**
   * The initial check state is always false; the click asks the panel to set memory debug.
   */
  public IceBoxCheckBox memoryDebugDebugAction = new IceBoxCheckBox("Memory usage") {
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      iceBoxView.setMemoryDebug();
    }
    public boolean getInitialCheckBoxState(AppView appView){
      return false;
    }
    // When the item is added to a panel's menu and IceApp.MEMORY_DEBUG is on, memory debug is
    // switched on for that panel straight away.
    public void populateView(JMenu viewMenu, IceBoxMainPanel iceBoxView) {
      super.populateView(viewMenu, iceBoxView);
      if (IceApp.MEMORY_DEBUG) {
        iceBoxView.setMemoryDebug();
      }
    }
  };
  
  /**
   * The palette switch happens first, so the background is set from the new COLORA before the
   * repaint.
   */
  public IceBoxAction switchContrast = new IceBoxAction("Switch contrast", null){
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      Ice2DColorPallet.switchContrast();
      iceBoxView.getRender2D().setBackground(Ice2DColorPallet.COLORA);
      iceBoxView.getRender2D().repaint();
    }
  };
  
  /**
   * Preference-backed check box: a click toggles the stored Display_Grid value, and the static
   * IceBoxMainPanel.gridState mirrors that value for code that reads it.
   */
  public PropertyIceBoxCheckBox gridAction = new PropertyIceBoxCheckBox("Grid", "Display_Grid"){
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      UserConfigurationProperties.getInstance().toggleBooleanValue("Display_Grid");
    }
    
    public boolean getInitialCheckBoxState(AppView appView){
      // Refreshes the static gridState from the stored preference every time a view asks for the
      // initial state.
      IceBoxMainPanel.gridState = UserConfigurationProperties.getInstance().getBooleanValue("Display_Grid");
      return IceBoxMainPanel.gridState;
    }
    
    // Runs when the stored preference changes, so the static field and the check mark follow
    // changes made through any path.
    public void propertyChanged(PropertyChangedEvent event) {
      IceBoxMainPanel.gridState = ((IceBooleanProperty) event.getSource()).getValue();
      setChecked(IceBoxMainPanel.gridState);
    }
  };
  
  /**
   * Same preference mirror for Ortho into IceBoxMainPanel.orthoState.
   */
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
  
  /**
   * Same preference mirror for Warnings into warningUndefinedState. When an IceCadIceApp instance
   * exists, the click also re-solves through the singleton's resolveSolution with that app's view.
   */
  public PropertyIceBoxCheckBox warningUndefinedAction = new PropertyIceBoxCheckBox("Warning", "Warnings"){
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      UserConfigurationProperties.getInstance().toggleBooleanValue("Warnings");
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
  
  /**
   * When useMultipleWarningState() is false, the soft-warning state is pinned to true: the initial
   * state is true and a property change sets the static to true without touching the check mark.
   */
  public PropertyIceBoxCheckBox warningSoftAction = new PropertyIceBoxCheckBox("Soft Warning", "Soft_Warnings") {
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      UserConfigurationProperties.getInstance().toggleBooleanValue("Soft_Warnings");
    }
    
    public boolean getInitialCheckBoxState(AppView appView) {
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
  
  /**
   * Same preference mirror for Question into IceBoxMainPanel.questionState.
   */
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
  
  /**
   * Same preference mirror for Parts into IceBoxMainPanel.partsState.
   */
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
  
  /**
   * Unlike the other preference boxes, a click flips the static keyAlikeState directly instead of
   * toggling the stored property, then fires model events on the command thread.
   */
  public PropertyIceCheckBox showKeyAlikeAction = new PropertyIceCheckBox("Key Alike", "Key Alike", "Key Alike"){
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      IceBoxMainPanel.keyAlikeState = !IceBoxMainPanel.keyAlikeState;
      fireModelEventsOnCommandThread(appView.getSolution());
    }
    public boolean getInitialCheckBoxState(AppView appView){
      return IceBoxMainPanel.keyAlikeState;
    }
    // The check mark is set from keyAlikeState before the inherited populateView builds the item,
    // so new menus start in sync.
    public void populateView(JMenu viewMenu, IceBoxMainPanel iceBoxView) {
      setChecked(IceBoxMainPanel.keyAlikeState);
      super.populateView(viewMenu, iceBoxView);
    }    
    public void propertyChanged(PropertyChangedEvent event) {
      IceBoxMainPanel.keyAlikeState = ((IceBooleanProperty) event.getSource()).getValue();
      setChecked(IceBoxMainPanel.keyAlikeState);
    }
  };
  
  /**
   * Same preference mirror for Snap into IceBoxMainPanel.snapState, on the AppView-level check
   * box.
   */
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
  
  /**
   * Same preference mirror for Confirm, but into IceBoxApp.confirmMode.
   */
  public PropertyIceBoxCheckBox confirmAction = new PropertyIceBoxCheckBox("Confirm change", "Confirm"){
    public void boxActionPerformed(IceBoxMainPanel iceBoxView) {
      logger.info("Executing action: " + getActionInfo());
      UserConfigurationProperties.getInstance().toggleBooleanValue("Confirm");
    }
    
    public void propertyChanged(PropertyChangedEvent event){
      IceBoxApp.confirmMode = ((IceBooleanProperty) event.getSource()).getValue();
      setChecked(IceBoxApp.confirmMode);
    }
    
    public boolean getInitialCheckBoxState(AppView appView){
      IceBoxApp.confirmMode = UserConfigurationProperties.getInstance().getBooleanValue("Confirm");
      return IceBoxApp.confirmMode;
    }
  };
  
  /**
   * Release versions only. A null log path gives "No log file found"; otherwise the log console
   * opens on that path.
   */
  public IceAction showLogFileAction = new IceAction("Log Files...", null) {
    public boolean isVisible() {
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
  
  /**
   * Visible under the same release-only rule as showLogFileAction.
   */
  public IceSeparator logFileSeparator = new IceSeparator() {
    @Override
    public boolean isVisible() {
      return super.isVisible() && IceApp.IS_RELEASE_VERSION;
    }
  };
  
  /**
   * Adds an elevation through the CommandModule for the view.
   */
  public IceAction addElevation = new IceAction("Elevation", "Elevation", "ICEELEV", null){
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      getCommandModule(appView).executeAddElevationCommand(appView);
      
    }
  };

  /**
   * In an IceBoxMainPanel the panel builds the detail with a new PlanDetailConstructor; other
   * views go through the CommandModule.
   */
  public IceAction addPlanDetail = new IceAction("Create Detail", "Create Detail", "ICEDETAIL", null){
    public boolean isVisible() {
      return super.isVisible() && !IceBoxConfiguration.isAllsteelView();
    }
    
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      if (appView instanceof IceBoxMainPanel) {
        IceBoxMainPanel iceBoxView = (IceBoxMainPanel) appView;      
        iceBoxView.getPlanDetail(new PlanDetailConstructor());
      }
      else {
        getCommandModule(appView).executeAddPlanDetailCommand(appView);
        
      }
    }
  };


  /**
   * Visible only when some core-feature plugin enables expired and zero pricing and the dealer
   * price view is on. The click flips the configuration value and passes the new value to
   * reflectInCAD.
   */
  public IceCheckBox ignoreZeroPricingAction = new IceCheckBox("Display prices not \"call \"") {

    @Override
    public boolean isVisible() {
      return super.isVisible() && populateEnableExpiredAndZeroPricingCoreFeature() && IceBoxConfiguration.isDealerPriceView();
    }
    
    public boolean getInitialCheckBoxState(AppView appView){
      return IceBoxConfiguration.isIgnoreZeroPricing();
    }
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " +getActionInfo());
      IceBoxConfiguration.setIgnoreZeroPricing(!IceBoxConfiguration.isIgnoreZeroPricing());
      reflectInCAD(IceBoxConfiguration.isIgnoreZeroPricing());
    } 
  };
  
  /**
   * Same visibility rule and flip-then-reflectInCAD shape as ignoreZeroPricingAction, for
   * expired-and-zero item pricing.
   */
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

    // Visible only while registration bit 10 is on.
    @Override
    public boolean isVisible() {
      return super.isVisible() && IceBoxConfiguration.isRegistrationBitOn(10);
    }

    public boolean getInitialCheckBoxState(AppView appView){
      return IceBoxConfiguration.isDealerPriceView();
    }
    
    // After the flip every view's menus are rebuilt, because the pricing items above use the
    // dealer price view in their isVisible rules; then the new value goes to reflectInCAD.
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " +getActionInfo());
      IceBoxConfiguration.setDealerPriceView(!IceBoxConfiguration.isDealerPriceView());
      getInstance().rebuildAllViews();
      reflectInCAD(IceBoxConfiguration.isDealerPriceView());
    }
    
  };

  /**
   * Prints the cost breakdown of the selected items
   */
  public IceAction showCostBreakdown = new IceAction("Show Cost Breakdown (Selected Items)", null) {
    // Prints costs only in cost view; otherwise a trace line records the refusal.
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      if(IceBoxConfiguration.isCostView()) {
        CostReport.printCosts(appView.getSolution().getSelectedEntities());
      }
      else {
        logger.trace("Permission denied on CostBreakdown");
      }
    }
  };
  
  /**
   * Cost view only. On the event thread the user types a fully qualified class name: null does
   * nothing, an unknown name is logged as an error, and a loaded class fills an 800 by 600 pricing
   * frame centred through GuiUtilities.
   */
  public IceAction showPricingUIByClass = new IceAction("Show Pricing UI", null) {
    public void actionPerformed(final AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      if(IceBoxConfiguration.isCostView()) {
        GuiUtilities.runInEventDispatchThread(new Runnable() {
          public void run() {
            String className = IceOptionPane.showInputDialog(appView.getMainWindow(), 
                "Please enter full name of the class " +
                "\n\nFor example: 'net.lanmerex.icelib.lanmerex.wall.frame.DoorHardware'", "Pricing By Class", JOptionPane.INFORMATION_MESSAGE);
            if (className != null) {
              try {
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
    // Constructing SQLConsole is the whole action.
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " + getActionInfo());
      new SQLConsole(); 
    } 
  };
  
  /**
   * Cost view check box
   */
  public IceCheckBox costViewCheckBoxAction = new IceCheckBox("Enable Cost View" ){

    // Visible only while registration bit 10 is on.
    @Override
    public boolean isVisible() {
      return super.isVisible() && IceBoxConfiguration.isRegistrationBitOn(10);
    }

    public boolean getInitialCheckBoxState(AppView appView){
      return IceBoxConfiguration.isCostView();
    }
    
    // Rebuilds every view afterwards, since reportTreesSubMenu, the cost breakdown and other items
    // test isCostView() in their rules, then passes the new value to reflectInCAD.
    public void actionPerformed(AppView appView) {
      logger.info("Executing action: " +getActionInfo());
      IceBoxConfiguration.setCostView(!IceBoxConfiguration.isCostView());
      getInstance().rebuildAllViews();
      reflectInCAD(IceBoxConfiguration.isCostView());
    }
    
  };
  
  /**
   * Pricing view check box  
   */
  public IceCheckBox pricingViewCheckBoxAction = new IceCheckBox("Enable Pricing" ){

    // Visible when either registration bit 36 or bit 35 is on.
    @Override
    public boolean isVisible() {
      return super.isVisible() && 
          (IceBoxConfiguration.isRegistrationBitOn(36) || IceBoxConfiguration.isRegistrationBitOn(35));
    }
    
    @Override
    public void actionPerformed(final AppView appView) {
      // Queued on the ICE event queue; the queued task then runs a Command on the ICE console and
      // waits for it.
      ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
        @Override
        public void executeTask() {
          new Command(appView.getCommandIteractor(), true) {
            
            @Override
            protected boolean doAction() throws CommandException {
              logger.info("Executing action: " +getActionInfo());
              //toggle pricing logic
              boolean enablePricing = !IceBoxProperties.getBooleanPropertyValue("Enable_Pricing", true);
              
              // Example: with Enable_Pricing stored as true, or absent (default true),
              // enablePricing becomes false and both currencies are switched off. With it stored
              // false, enablePricing becomes true and CAN and USD pricing each follow their own
              // registration bit, 36 and 35.
              IceBoxConfiguration.setCANPricing(enablePricing ? IceBoxConfiguration.isRegistrationBitOn(36) : false);
              IceBoxConfiguration.setUSDPricing(enablePricing ? IceBoxConfiguration.isRegistrationBitOn(35) : false);
            
              // The property is written after both currencies are set; menus are then rebuilt and
              // model events fired inside the same command.
              IceBoxProperties.setBooleanProperty("Enable_Pricing", enablePricing);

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
    
    // Default true: with no stored value the box starts checked.
    public boolean getInitialCheckBoxState(AppView appView){
      return IceBoxProperties.getBooleanPropertyValue("Enable_Pricing", true);
    }
    
  };
  
  /**
   * Behaviour lives in DropEntityInSolutionViaTypeIDAction; SolveSolutionAction likewise carries
   * solveSolution.
   */
  public IceAction dropEntityInSolutionViaTypeID = new DropEntityInSolutionViaTypeIDAction("Drop Entity in Solution via Type ID",null);
	
	public IceAction solveSolution = new SolveSolutionAction("Solve Solution", null);
	
	/**
	 * Solution-setting check box: the inherited commandActionPerformed runs first, then the
	 * solution is marked dirty for redraw and model events are fired.
	 */
	public SolutionSettingIceCheckBox showUserTagAction = new SolutionSettingIceCheckBox("User tags", 2){
		@Override public void commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			super.commandActionPerformed(appView);
			Solution s = appView.getSolution();
			s.setDirtyForSolutionRedraw();
			s.fireModelEvents();
		}
	};
	
	/**
	 * After the inherited setting change the CAD drawing is rebuilt: reconstruct on the classic
	 * path, refreshCad(true, true) on .Net.
	 */
	public SolutionSettingIceCadCheckBox iceCadMetric = new SolutionSettingIceCadCheckBox("Metric", 7) {
		@Override
		public void cadActionPerformed(final ICadIceDocumentListener cadPanel) {
			super.cadActionPerformed(cadPanel);
			cadPanel.reconstruct();
		}
		@Override
		public void cadDotNetActionPerformed(final IceCadIceApp cadDocument) {
			super.cadDotNetActionPerformed(cadDocument);
			cadDocument.getIceCadDataModelListener().refreshCad(true, true);
		}
	};

	/**
	 * Flips the CAD listener's own auto-ADT state rather than a static flag; the initial check
	 * state is always true.
	 */
	public IceCadCheckBox autoInstaADT = new IceCadCheckBox("Auto ADT") {
		@Override public void cadActionPerformed(final ICadIceDocumentListener cadPanel) {
			logger.info("Executing action: "+getActionInfo());
			cadPanel.setAutoADT(!cadPanel.isAutoADT());
		}
		@Override public boolean getInitialCheckBoxState(AppView appView) {return true;}
	};

	public PropertyIceBoxCheckBox showElevationMarkerAction = new PropertyIceBoxCheckBox("Elevation markers", "Elevation_Markers_State") {
		// Empty, so changes to Elevation_Markers_State made elsewhere do not update this check
		// mark.
		@Override public void propertyChanged(PropertyChangedEvent evt) {}

		public boolean getInitialCheckBoxState(AppView appView) {
			return UserConfigurationProperties.getInstance().getBooleanValue("Elevation_Markers_State");
		} 
		
		// The toggle, the redraw flag and the event firing all run inside one Command on the ICE
		// console.
		public void boxActionPerformed(final IceBoxMainPanel icb) {
			logger.info("Executing action: "+getActionInfo());
			(new Command(icb.getSolution(), true) {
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

	/**
	 * Also re-solves the whole solution between marking it dirty and firing events, so dimensions
	 * are recomputed, not only redrawn.
	 */
	public SolutionSettingIceCheckBox showElevationDimensionsAction = new SolutionSettingIceCheckBox("Elevation dimensions", 10){
		@Override public void commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			super.commandActionPerformed(appView);
			Solution s = appView.getSolution();
			s.setDirtyForSolutionRedraw();
			s.reSolveSolution();
			s.fireModelEvents();
		}
	};
	
	/**
	 * Same re-solve sequence as showElevationDimensionsAction for cables in elevations.
	 */
	public SolutionSettingIceCheckBox showElectricalInElevationAction = new SolutionSettingIceCheckBox("Show cables in elevations", 13){
		@Override public void commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			super.commandActionPerformed(appView);
			Solution s = appView.getSolution();
			s.setDirtyForSolutionRedraw();
			s.reSolveSolution();
			s.fireModelEvents();
		}
	};


	/**
	 * Redraws after the setting change; visible only while IceBoxMainPanel.useCADButton() is true.
	 */
	public SolutionSettingIceCheckBox cadDxfCheckBoxAction = new SolutionSettingIceCheckBox("Show DXF in ICEcad", 18) {

		@Override public void commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			super.commandActionPerformed(appView);
			Solution s = appView.getSolution();
			s.setDirtyForSolutionRedraw();
			s.fireModelEvents();
		}
		
		@Override public boolean isVisible() {
			return super.isVisible() && IceBoxMainPanel.useCADButton();
		}
		
	};
	
	/**
	 * Redraw-only solution setting for dimension text.
	 */
	public SolutionSettingIceCheckBox showDimensionTextAction = new SolutionSettingIceCheckBox("Dimension text", 12){
		@Override public void commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			super.commandActionPerformed(appView);
			Solution s = appView.getSolution();
			s.setDirtyForSolutionRedraw();
			s.fireModelEvents();
		}
	};
	
	/**
	 * Private. After the setting changes, action enablement is recomputed for the main panel, with
	 * paste enabled only when a paste solution exists; the polygons of the first
	 * SelectionAreaManagerEntity found are refreshed and the file is marked modified.
	 */
	private SolutionSettingIceCheckBox showSelectionAreasAction = new SolutionSettingIceCheckBox("Selection Areas", 26) {
        @Override public void commandActionPerformed(AppView appView) {
            logger.info("Executing action: "+getActionInfo());
            super.commandActionPerformed(appView);
            Solution s = appView.getSolution();
            
            boolean enablePaste = IEExpertUtilities.getPasteSolution() != null;
            
            IEExpertUtilities.setActionsEnable(IceBoxApp.getMainPanel(), s, enablePaste);
            Iterator iterator = NodeAspectUtilities.getFilteredChildren(s, new EntityClassFilter(SelectionAreaManagerEntity.class)).iterator();

            // only the first selection area manager is refreshed
            if (iterator.hasNext()) {
                for (SelectionAreaPolygonEntity selectionPolygon : ((SelectionAreaManagerEntity) iterator.next()).getSelectionAreaPolygons()) {
                    SelectionAreaUtils.refresSelectionAreaPolygon(selectionPolygon, s);
                }
            }
            s.setIceFileModified(true);
        }
    };

	/**
	 * The solution is read before the inherited toggle; visibility requires the manufacturing tag
	 * view.
	 */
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
			return super.isVisible() && IceBoxConfiguration.isManufacturingTagView();
		}
	};

	/**
	 * The handler only reconstructs the CAD document; it changes no flag itself.
	 */
	public IceCadCheckBox referenceLineMode = new IceCadCheckBox("Reference Line Mode") {
		@Override public void cadActionPerformed(final ICadIceDocumentListener cadPanel) {
			logger.info("Executing action: "+getActionInfo());
			cadPanel.reconstruct();
		}
	};
	
	/**
	 * Order: clear the solution's undo stack, clear the current turn, start a new turn, then
	 * refresh the undo action, so later edits begin in a fresh turn.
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
			
			IceBoxMainPanel.refreshUndoAction(solution);
		}
		
		@Override
		public boolean isVisible() {
		    return super.isVisible() && UndoManager.isUndoEnabled();
		}

	};
	
	/**
	 * Release versions only: opens MemoryUI with the character 'b'. Other builds get an
	 * information dialog.
	 */
	public IceAction iceMemory = new IceAction("Configure ICE Memory...",null){
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			if(IceApp.IS_RELEASE_VERSION) {
				new MemoryUI('b');		
			}else {
				IceOptionPane.showMessageDialog(appView.getMainWindow(), "This feature is only available in release versions of ICE.", "Feature Unavailable", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	};
	
	/**
	 * Shows the dealer properties GUI for the view's solution.
	 */
	public IceAction editPartnerInfoAction = new IceAction("Partner info...",null){
        public void actionPerformed(AppView appView) {
            logger.info("Executing action: "+getActionInfo());
            DealerProperties.getInstance(appView.getSolution()).showGui(appView.getMainFrame());
        }
    };

	/**
	 * Shows the elevation marker count dialog for the view's solution.
	 */
	public IceAction elevationMarkerCounter = new IceAction("Elevation marker counter...",null){
        public void actionPerformed(AppView appView) {
            logger.info("Executing action: "+getActionInfo());
            ElevationMarkerCountDialog.showDialog(appView.getSolution());
        }
    }; 
	
	/**
	 * The cable comes from DrawCablePathCommand's lookup; without one the command is not run.
	 */
	public IceAction drawCablePath = new IceAction("Draw Cable Path", null){
		public void actionPerformed(AppView appView) {
			 logger.info("Executing action: "+getActionInfo());
			Cable cable = DrawCablePathCommand.getCableForCommand(appView.getSolution());
			
			if(cable != null){
				// execute the command on the command module
				getCommandModule(appView).executeDrawCablePathCommand(appView, cable);
			}
		}
	};
	
	/**
	 * The electrical panel comes from AddElectricalScheduleCommand's lookup; without one nothing
	 * happens.
	 */
	public IceAction addElectricalSchedule = new IceAction("Add Electrical Schedule", null){
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			ElectricalPanel panel = AddElectricalScheduleCommand.getElectricalPanelForCommand(appView.getSolution());
			
			if(panel != null){
				// execute the command on the command module
				getCommandModule(appView).executeAddElectricalScheduleCommand(appView, panel);
			}
			
		}
	};
	
	/**
	 * Uses ElectricalPanelEditor's own panel lookup; a null panel opens no editor.
	 */
	public IceAction editElectricalPanel = new IceAction("Edit Electrical Panel", null){
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			ElectricalPanel panel = ElectricalPanelEditor.getElectricalPanelForCommand(appView.getSolution());
			if(panel != null){
				// open the editor for the panel
				ElectricalPanelEditor.show(appView.getMainFrame(), panel);
			}
			
		}
	};
	
	/**
	 * Queued on the ICE event queue first; the task then schedules NeuronDrawWallCommand on the
	 * ICE console, so the command is created off the calling thread.
	 */
	public IceAction neuronAction = new IceAction("Neuron action", null){
		public void actionPerformed(final AppView appView) {
			ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
				@Override
				public void executeTask() {
					new NeuronDrawWallCommand(appView.getSolution()).scheduleExecute(CommandModule.getIceConsole());
				} });
		}
	};
	
	

	/**
	 * The classic handler passes false as the last flag and the .Net ICEcad handler true, the
	 * latter with the ICEcad app view.
	 */
	public IceAction multipleElevationAction = new IceAction("Multiple elevations", null) {
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			getCommandModule(appView).executeAddMultipleElevationsCommand(appView, false, false);
		}
		@Override
		public void cadDotNetActionPerformed(IceCadIceApp cadDotNetDocument) {
			logger.info("Executing action: "+getActionInfo());
			getCommandModule(cadDotNetDocument.getIceCadAppView()).executeAddMultipleElevationsCommand(cadDotNetDocument.getIceCadAppView(), false, true);
		}
	};
	
	/**
	 * Runs ClusterElevationPreCommand with a null first argument and then returns false.
	 */
	public IceAction clusterElevationAction = new CommandIceAction("Create Elevation Set", null) {
		public boolean commandActionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			ClusterElevationPreCommand.execute(null, appView, appView.getMainWindow());
			return false;
		}
    };
	
	/**
	 * The intersection detail actions are all hidden unless
	 * IceBoxApp.ALLOW_MULTIPLE_INTERSECTION_DETAILS is set. The boolean passed to the
	 * CommandModule is false for the "array duplicates" entries and true for the one without that
	 * suffix.
	 */
	public IceAction multipleIntersectionDetailsActionArrayDuplicates = new IceAction("Create Multiple Intersection Details (array duplicates)", null) {
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());getCommandModule(appView).executeAddMultipleIntersectionDetailsCommand(appView, false);
		}
		@Override
		public boolean isVisible() {
			return super.isVisible() && IceBoxApp.ALLOW_MULTIPLE_INTERSECTION_DETAILS;
		}
	};
	
	/**
	 * Recreates the details RecreateIntersectionDetailsCommand finds as duplicates, with false.
	 */
	public IceAction recreateDuplicateIntersectionDetailsActionArrayDuplicates = new IceAction("Re-Create Duplicate Intersection Details (array duplicates)", null) {
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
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
	
	/**
	 * Recreates the selected intersection details with true.
	 */
	public IceAction recreateSelectedIntersectionDetailsActionHideDuplicates = new IceAction("Re-Create Multiple Intersection Details", null) {
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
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
	
	/**
	 * Recreates the selected intersection details with false.
	 */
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

	/**
	 * Runs the consolidation with useWorst false; hidden when no ElevationCompareCredentials
	 * instance exists.
	 */
	public IceAction consolideElevationsAction = new IceAction("Consolidate Elevations", null) {
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			runConsolidateElevationsCommand(appView, ElevationCompareCredentials.getInstance(), false);
		}
		public boolean isVisible() {
            return super.isVisible() && ElevationCompareCredentials.getInstance() != null;
        }
	};
	
	/**
	 * Same as consolideElevationsAction with useWorst true.
	 */
	public IceAction consolideElevationsAndSymmetricalWallsAction = new IceAction("Consolidate Elevations (Include Symmetrical Walls)", null) {
		public void actionPerformed(AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			runConsolidateElevationsCommand(appView, ElevationCompareCredentials.getInstance(), true);
		}
		public boolean isVisible() {
            return super.isVisible() && ElevationCompareCredentials.getInstance() != null;
        }
	};
	
	/**
	 * Shows the view's solution in a debug tree with selected paths expanded, built on the event
	 * thread.
	 */
	public IceAction currentSolutionAction = new IceAction("Current Solution", null){
		@Override
		public void actionPerformed(final AppView appView) {
			logger.info("Executing action: "+getActionInfo());
			GuiUtilities.runInEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					new ICEDebugTree(appView.getMainFrame(), "Current Solution", appView.getSolution(), false).setExpandsSelectedPaths(true);
				}
				});
		}
	};
    
    /**
     * Built with File.separator, so on Windows the properties path reads RESOURCES +
     * "ICESheet\core\areaAssignmentReport.properties".
     */
    private static final String ICE_SHEET_CONFIGURATION = Path.RESOURCES + "ICESheet" + File.separator + "core";
    private static final String USER_AREA_ASSIGNMENT_SHEET_PROPERTIES_PATH = ICE_SHEET_CONFIGURATION
            + File.separator + "areaAssignmentReport.properties";
    
    /**
     * Root of the menu model. init() adds each top-level submenu in order, and plugin root menus
     * land between Expert and Help.
     */
    public IceRootMenu rootMenu = new IceRootMenu("Ice");
    
	//top level menus
	public IceSubMenu fileMenu = new IceSubMenu("File");
	/**
	 * Static and shared by every instance. refreshFilesMenu rebuilds its real JMenu from
	 * recentFilesListVector. populateView for the CAD popup container is empty, so it has no CAD
	 * entry.
	 */
	private static IceBoxSubMenu mostRecentFilesMenu = new IceBoxSubMenu("Recent Files") {
		public void populateView(IceCadPopupMenuContainer container) {
		}
	};
    
    public IceSubMenu editMenu = new IceSubMenu("Edit");
    public IceSubMenu viewMenu = new IceSubMenu("View");
    public IceSubMenu insertMenu = new IceSubMenu("Insert");
    /**
     * Visible only in cost view, on top of the inherited rule.
     */
    public IceSubMenu reportTreesSubMenu = new IceSubMenu("Advanced Reports")
    {
        public boolean isVisible()
        {
            return super.isVisible() 
            && IceBoxConfiguration.isCostView();
        }
    };
    public IceSubMenu toolsMenu = new IceSubMenu("Tools");
    public IceSubMenu scheduleMenu = new IceSubMenu("Schedules");
    public IceSubMenu settingsMenu = new IceSubMenu("Settings");
    public IceSubMenu reportsMenu = new IceSubMenu("Reports");
    public IceSubMenu expertMenu = new IceSubMenu("Expert");
	/**
	 * Labelled "Developer"; visible only while IceApp.displayDebugMenu is set.
	 */
	public IceSubMenu debugMenu = new IceSubMenu("Developer") {
		public boolean isVisible() {
			return super.isVisible() && IceApp.displayDebugMenu;
		};
	};
    /**
     * Submenu fields for the Developer menu; init() fills most of them and decides which ones are
     * attached.
     */
    public IceSubMenu debugFramework = new IceSubMenu("User Action Test Framework");
    public IceSubMenu debugFramework_File = new IceSubMenu("File");
    public IceSubMenu debugFramework_Exec = new IceSubMenu("Actions");
    public IceSubMenu debugMemoryMenu = new IceSubMenu("Memory");
    public IceSubMenu debugSolutionMenu = new IceSubMenu("Solution Views");
    public IceSubMenu debugReportMenu = new IceSubMenu("Reports");
    public IceSubMenu debugTimeMenu = new IceSubMenu("Time Debug");
    public IceSubMenu debugClassMenu = new IceSubMenu("Entity Class Information");
    public IceSubMenu debugUndoMenu = new IceSubMenu("Undo Debug");
    public IceSubMenu debugManufactureMenu = new IceSubMenu("Manufacture");
    public IceBoxSubMenu debug2DMenu = new IceBoxSubMenu("2D Debug");
    public IceBoxSubMenu debug3DMenu = new IceBoxSubMenu("3D Debug");
    public IceBoxSubMenu catalogToolsMenu = new IceBoxSubMenu("Catalog Tools");
    public IceSubMenu debugPaletteMenu = new IceSubMenu("Product Palatte");
    public IceSubMenu debugModMenu = new IceSubMenu("Modified Entities Debug");
    public IceSubMenu debugWarningsMenu = new IceSubMenu("Warnings Debug");
    public IceSubMenu debugElevationsMenu = new IceSubMenu("Elevations Debug");
    public IceSubMenu debugGMTMenu = new IceSubMenu("GMT Debug");
    public IceSubMenu pluginDebugMenu = new IceSubMenu("Plugin Debug");
    public IceSubMenu environmentDebugMenu = new IceSubMenu("Environment Debug");
    public IceSubMenu entityCreationToolsDebugMenu = new IceSubMenu("Entity Creation Tools");
    public IceSubMenu debugMoreMenu = new IceSubMenu("More Debug Options");
    public IceSubMenu debugDatabaseMenu = new IceSubMenu("Database");
    public IceSubMenu debugAttributeExplorer = new IceSubMenu("Attribute Explorer Debug");
    public IceSubMenu debugReflectiveDefualts = new IceSubMenu("Reflective Default Debug");
    public IceSubMenu graphMenu = new IceSubMenu("Graph Menu");
    public IceSubMenu helpMenu = new IceSubMenu("Help");
    public IceSubMenu resourcesAnalyzer  = new IceSubMenu("Resources Analyzer");
    public IceSubMenu deadCodeDetection = new IceSubMenu("Dead Code Detection");
    public IceSubMenu gdcSummaryReportMenu = new IceSubMenu("Data Center Reports");
    public IceSubMenu gdcCSVReportMenu = new IceSubMenu("CSV Export");
    public IceSubMenu instablockDebug = new IceSubMenu("Instablock Debug");

    
    /**
     * Import and Export submenus, filled and attached to File by buildImportMenu and
     * buildExportMenu.
     */
    public IceBoxSubMenu export = new IceBoxSubMenu("Export");
    public IceBoxSubMenu importMenu = new IceBoxSubMenu("Import");
    
	public IceCadSubMenu debugCadMenu = new IceCadSubMenu("Cad Debug");
    
    /**
     * Soft references to every plugin item that loadPluginMenuItems adds directly, in insertion
     * order, so findPluginMenuItemByClass can find them later without keeping them alive. Items
     * merged into an existing submenu are not recorded.
     */
    private List<SoftReference<IceSubMenuJoinable>> pluginMenuItemsAdded = new ArrayList<SoftReference<IceSubMenuJoinable>>();
    
    public IceAction newIceFile = new IceAction("New", "New Ice", "ICENEW", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            int i = 0;
            Solution s = av.getSolution();
            // With confirm-on-new on and unsaved changes, the new solution is created only when
            // showSaveConfirmDialog returns false. Otherwise no prompt is shown and a new solution
            // is always created.
            if (IceApp.CONFIRM_ON_NEW && s.isIceFileModified())
            {
                if (!IceBoxMainPanel.showSaveConfirmDialog(av.getMainWindow(), av.getCommandIteractor()))
                {                   
                    clearMusicAndStopPlaying();
                    CommandModule command = getCommandModule(av);
                    command.executeNewCommand(av.getCommandIteractor());
                }
            }
            else
            {
                clearMusicAndStopPlaying();
                getCommandModule(av).executeNewCommand(av.getCommandIteractor());
            }
        }
        
        // Background music is stopped only when ICEvision is enabled; bookmark playback is stopped
        // and the annotation hidden in every case.
        private void clearMusicAndStopPlaying()
        {
            if(IceBoxConfiguration.isIceVisionEnabled())
                SceneAudioPlayer.getInstance().stopAndResetBGM();
            Ice3d.ice3dClient.actionStopPlayBookmarks();
            Ice3d.ice3dClient.hideAnnotation();
        }
        
        // The CAD popup entry exists only while IceApp.USE_LEGACY_ICECAD_SAVE is on; openIceFile
        // and openBackUpFile follow the same rule.
        protected void createIceCadPopupMenuMember(IceCadPopupMenuContainer icpmc)
        {
            if (IceApp.USE_LEGACY_ICECAD_SAVE)
            {
                super.createIceCadPopupMenuMember(icpmc);
            }
        }
    };

    public IceAction openIceFile = new IceAction("Open...", "Import Ice", "ICEIN", KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK))
    {
        
        // Ctrl+O. The open is scheduled through the CommandModule with null as the file.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            CommandModule command = getCommandModule(av);
            command.scheduleOpenCommand(av.getCommandIteractor(),av.getMainWindow(), null);
        }

        protected void createIceCadPopupMenuMember(IceCadPopupMenuContainer icpmc)
        {
            if (IceApp.USE_LEGACY_ICECAD_SAVE)
            {
                super.createIceCadPopupMenuMember(icpmc);
            }
        }
    };
    
	public IceAction mergeIceFile = new IceAction("Merge...", "Merge...", null) {
		// Runs MergeFilePreCommand with a null first argument and the view's main window.
		public void actionPerformed(AppView app) {
			logger.info("Executing action: " + getActionInfo());
			MergeFilePreCommand.execute(null, app, app.getMainWindow());
		}
	};
    
    public IceAction importCustomLibrary = new IceAction("Import Custom Library", null)
    {
        // The ICL file comes from IceFileUtilities' chooser with false as its flag and goes to the
        // import command together with the main panel.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            File iclFile = IceFileUtilities.getFileICLFileNameFromChooser(IceApp.getAAppFrame(), false);
            CommandModule.getInstance(av.getSolution()).executeImportCustomLibrariesCommand(av.getCommandIteractor(), IceBoxApp.getMainPanel(), iclFile);
        }
    };

    public IceAction saveAsIceFile = new IceAction("Save As...", "Save As...", "ICEEXPORT", null)
    {
        
        // Same save entry as saveIceFile with a null file and "Saving" as the message; the fourth
        // argument is true here and false for Save.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(av).executeSaveCommand(av.getCommandIteractor(),av.getMainWindow(),null,true,true,true,"Saving",true, false);
        }
        
    };

    public IceAction openBackUpFile = new IceAction("Open Backup...", null)
    {
        
        // Opens a backup from the auto-save directory named by AutoSave.autoSaveDirName.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(av).scheduleOpenBackCommand(av.getCommandIteractor(),av.getMainWindow(),null,AutoSave.autoSaveDirName);
        }
        
        protected void createIceCadPopupMenuMember(IceCadPopupMenuContainer icpmc)
        {
            if (IceApp.USE_LEGACY_ICECAD_SAVE)
            {
                super.createIceCadPopupMenuMember(icpmc);
            }
        }
    };

    public IceBoxAction exportToJPGAction = new IceBoxAction("JPG file...", null)
    {
        
        // Creates a PrintPreview over the panel's Render2D, titled "Export To JPG"; no reference
        // is kept.
        public void boxActionPerformed(IceBoxMainPanel imp)
        {
            logger.info("Executing action: " + getActionInfo());
            PrintPreview newIcePrintPreview=new PrintPreview(imp.getRender2D());
            newIcePrintPreview.setTitle("Export To JPG");
            newIcePrintPreview.setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);
        }
    };

    public IceBoxAction exportCustomLibrary = new IceBoxAction("Export Custom Library", null)
    {
        
        // Exports custom libraries through the CommandModule with a null file and "Saving"; init()
        // offers it only to prototype testers.
        public void boxActionPerformed(IceBoxMainPanel imp)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(imp).executeExportCustomLibrariesCommand(imp.getCommandIteractor(),imp.getMainWindow(),null,false,true,true,"Saving",true);
        }
    };
    
    public IceBoxAction exportProductPaletteSkeleton = new IceBoxAction("Export Product Palette Skeleton", null)
    {
        
        // Exports the product palette skeleton through the CommandModule.
        public void boxActionPerformed(IceBoxMainPanel imp)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(imp).executeProductPaletteSkeletonCommand(imp.getCommandIteractor(),imp.getMainWindow());
        }
    };
    
    public IceBoxAction exportLegacyProductPaletteSkeleton = new IceBoxAction("Export Legacy Product Palette Skeleton", null)
    {
        
        // Exports the legacy product palette skeleton through the CommandModule.
        public void boxActionPerformed(IceBoxMainPanel imp)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(imp).executeLegacyProductPaletteSkeletonCommand(imp.getCommandIteractor(),imp.getMainWindow());
        }
    };
    
    public IceAction propertiesV1 = new IceAction("Properties", "Properties", "ICEAP", null)
    {
        
        // issurface is true only for IceBoxMainPanel views. Visibility depends solely on
        // IceBoxApp.SHOW_V1_PROPERTY_EDITOR; the inherited rule is not consulted.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            boolean issurface=(av instanceof IceBoxMainPanel);
            CommandModule command = getCommandModule(av);
            command.executeEditPropertiesCommand(av.getCommandIteractor(),av.getMainFrame(), issurface);
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V1_PROPERTY_EDITOR;
        }
        
        @Override
        protected Set<AcadCommandFlags> getAcadCommandFlags()
        {
            Set<AcadCommandFlags> flags = super.getAcadCommandFlags();
            flags.add(AcadCommandFlags.Redraw);
            return flags;
        }
    };
    
    public IceAction selectClusterElevationEntities = new IceAction("Select Elevation Set Entities", null)
    {
        
        // Always visible, without consulting the inherited rule.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            CommandModule command = getCommandModule(av);
            command.executeSelectClusterEntittiesCommand(av.getCommandIteractor());
        }
        
        public boolean isVisible()
        {
            return true;
        }
    };
    
    public IceAction propertiesV3 = new IceAction("Properties", "Properties", "ICEP", null)
    {
        // Opens the attribute explorer in property-editor mode with the property and finish editor
        // modes passed after it; visible only with SHOW_V3_PROPERTY_EDITOR.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            AttributeExplorerMainFrame.showInstance(av.getSolution(), av.getMainWindow(), AE_MODES.PROPERTY_EDITOR, AE_MODES.PROPERTY_EDITOR, AE_MODES.FINISH_EDITOR);
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V3_PROPERTY_EDITOR;
        }
        
        @Override
        protected Set<AcadCommandFlags> getAcadCommandFlags()
        {
            Set<AcadCommandFlags> flags = super.getAcadCommandFlags();
            flags.add(AcadCommandFlags.Redraw);
            return flags;
        }
    };

    public IceAction propertiesV2 = new IceAction("Properties", "Properties", "ICEP", null)
    {
        
        // Runs the change-options command through the CommandModule; visible only with
        // SHOW_V2_PROPERTY_EDITOR.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            CommandModule command = getCommandModule(av);
            command.executeChangeOptionsCommand(av.getCommandIteractor(),av.getMainFrame());
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V2_PROPERTY_EDITOR;
        }
        
        @Override
        protected Set<AcadCommandFlags> getAcadCommandFlags()
        {
            Set<AcadCommandFlags> flags = super.getAcadCommandFlags();
            flags.add(AcadCommandFlags.Redraw);
            return flags;
        }
    };
    
    public IceAction discountEditor = new IceAction("Discount Editor", "Discount Editor", "ICEP", null)
    {
        // Opens the attribute explorer in discount-editor mode; shares the V3 visibility flag.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            AttributeExplorerMainFrame.showInstance(av.getSolution(), av.getMainWindow(), AE_MODES.DISCOUNT_EDITOR, AE_MODES.DISCOUNT_EDITOR);
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V3_PROPERTY_EDITOR;
        }
    };
    
    public IceAction resolveAttributeExplorer = new IceAction("Resolve", "Resolve", "ICEP", null)
    {
        
        // Resolves the attribute explorer's view when the frame exists; otherwise nothing happens.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            AttributeExplorerMainFrame attrExp = AttributeExplorerMainFrame.getInstance();
            if(attrExp != null) {
                attrExp.resolveView();
            }
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V3_PROPERTY_EDITOR;
        }
    };
        
    public IceBoxCheckBox toggleWallAndSegmentMerged = new IceBoxCheckBox("Merge Categories for Acme Walls and Modules")
    {
        // Same flip-and-sync pattern on IceBoxApp.MERGE_WALL_AND_MODULE_CATEGORIES.
        public void boxActionPerformed(IceBoxMainPanel ibmp)
        {
            logger.info("Executing action: " + getActionInfo());
            IceBoxApp.MERGE_WALL_AND_MODULE_CATEGORIES = !IceBoxApp.MERGE_WALL_AND_MODULE_CATEGORIES;
            setChecked(IceBoxApp.MERGE_WALL_AND_MODULE_CATEGORIES);
        }

        public boolean getInitialCheckBoxState(AppView av)
        {
            return IceBoxApp.MERGE_WALL_AND_MODULE_CATEGORIES;
        }
    };

    public IceAction customImage = new IceAction("Custom Image", null)
    {
        
        // Runs the custom image command; removeCustomImage runs its removal twin.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(av).executeCustomImageCommand(av.getCommandIteractor(),av.getMainFrame());
        }
    };

    public IceAction removeCustomImage = new IceAction("Remove Custom Image", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(av).executeRemoveCustomImageCommand(av.getCommandIteractor(),av.getMainFrame());
        }
    };

    public IceAction finishEditorV2 = new IceAction("Finishes", null)
    {
        
        // Runs the finish editor command; visible only with SHOW_V2_FINISH_EDITOR.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            CommandModule command = getCommandModule(av);
            command.executeFinishEditorCommand(av.getCommandIteractor(),av.getMainFrame());
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V2_FINISH_EDITOR;
        }

        @Override
        protected Set<AcadCommandFlags> getAcadCommandFlags()
        {
            Set<AcadCommandFlags> flags = super.getAcadCommandFlags();
            flags.add(AcadCommandFlags.Redraw);
            return flags;
        }
    };
    
    public IceAction finishEditorV3 = new IceAction("Finishes", null)
    {   
        // Opens the attribute explorer in finish-editor mode over IceApp's app frame rather than
        // the view's window; visible only with SHOW_V3_FINISH_EDITOR.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            AttributeExplorerMainFrame.showInstance(av.getSolution(), IceApp.getAAppFrame(), AE_MODES.FINISH_EDITOR, AE_MODES.PROPERTY_EDITOR, AE_MODES.FINISH_EDITOR);
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V3_FINISH_EDITOR;
        }

        @Override
        protected Set<AcadCommandFlags> getAcadCommandFlags()
        {
            Set<AcadCommandFlags> flags = super.getAcadCommandFlags();
            flags.add(AcadCommandFlags.Redraw);
            return flags;
        }
    };
    
    public IceAction switchSidesAction = new IceAction("Flip", null)
    {
        // Runs the switch-sides command with null as its second argument.
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(av).executeSwitchSidesCommand(av.getCommandIteractor(), null);
        }
    };
    
    public IceAction customLibraryAction = new CommandIceAction("Custom libraries", null)
    {
        // Opens the custom library editor with a fixed logo path, fires model events and returns
        // true.
        public boolean commandActionPerformed(AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            CustomLibraryEditor.showEditor(av.getSolution(), "Custom Libraries", Path.PATH_QUOTE_LANMEREX_LOGO_GIF);
            av.getSolution().fireModelEvents();
            return true;
        }
    };
    
    public IceAction nonVisibleItemList = new CommandIceAction("Non-visible items", null)
    {
        // Opens the non-visible items editor, fires model events and returns true.
        public boolean commandActionPerformed(AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            NonVisibleItemList.showEditor(av.getSolution());
            av.getSolution().fireModelEvents();
            return true;
        }
    };
    
    public IceAction reviewBoardAction = new IceAction("Review Board", null)
    {
        // Queued on the ICE event queue; the task schedules OpenReviewBoardCommand on the ICE
        // console.
        public void actionPerformed(final AppView appView)
        {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable()
            {
                @Override
                public void executeTask()
                {
                    new OpenReviewBoardCommand(appView.getSolution()).scheduleExecute(CommandModule.getIceConsole());
                }
            });
        }
    };
    
    public IceAction drawSelectionAreaAction = new IceAction("Draw Area", null)
    {
        // Same queue-then-console pattern for DrawSelectionAreaCommand.
        public void actionPerformed(final AppView appView)
        {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable()
            {
                @Override
                public void executeTask()
                {
                    new DrawSelectionAreaCommand(appView.getSolution()).scheduleExecute(CommandModule.getIceConsole());
                }
            });
        }
    };

	public IceCadAction instaBlock = new IceCadAction("Instablock", "ICEINSTABLOCK")
	{
		// With the wizard on, the classic CAD path starts the InstaBlock SIF wizard through
		// runInstaBlock and then blocks on the completion listener until the wizard fires its
		// finished event. With it off, the CommandModule runs the InstaBlock command.
		@Override
		public void cadActionPerformed(final ICadIceDocumentListener doc)
		{
			logger.info("Executing action: " + getActionInfo());
			if (IceBoxApp.USE_INSTABLOCK_WIZARD)
			{
				CompletionListener completionListener = new CompletionListener();
				runInstaBlock(new CADInstaBlocker(doc), doc.getCommandIteractor(), doc.getMainWindow(),
						completionListener, doc.getMainFrame(), false);
				completionListener.await();

			}
			else
			{
				getCommandModule(doc).executeInstaBlockCommand(doc);
			}
		}

		// The .Net path always uses the wizard, passes true as waitForCompletion and likewise
		// blocks until the wizard finishes.
		@Override
		public void cadDotNetActionPerformed(IceCadIceApp app)
		{
			CompletionListener completionListener = new CompletionListener();
			runInstaBlock(new CADDotNetInstaBlocker(app), app.getIceCadCommandInterator(), app
					.getMainWindow(), completionListener, app.getAppFrame(), true);

			completionListener.await();

		}
	};

	public IceBoxAction instaBlockDxf = new IceBoxAction("Instablock", null)
	{
		// DXF variant. The wizard is started without a finished listener, so this handler returns
		// at once instead of waiting.
		@Override
		public void boxActionPerformed(IceBoxMainPanel view)
		{
			logger.info("Executing Instablock DXF/DWG Action");

			if (IceBoxApp.USE_INSTABLOCK_WIZARD)
			{
				runInstaBlock(new DXFInstaBlocker(view.getSolution()), view.getCommandIteractor(), view, null, view
						.getMainFrame(), false);
			}
			else
			{
				getCommandModule(view).executeInstablockDxfCommand(view);
			}
		}

		// Visibility depends only on IceBoxApp.DXF_INSTABLOCK_ENABLED.
		@Override
		public boolean isVisible()
		{
			return IceBoxApp.DXF_INSTABLOCK_ENABLED;
		}
	};

	public IceAction specifyToDesignAction = new IceAction("Specify to Design", null)
	{
		@Override
		public void actionPerformed(AppView mainPanel)
		{
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(mainPanel).executeSpecifyToDesignCommand(mainPanel.getCommandIteractor());
		}

		// Visible only when the inherited rule holds, a core-feature plugin enables it, and the
		// user is a prototype tester; init() adds it only with DISPLAY_SPECIFY_ICE.
		@Override
		public boolean isVisible()
		{
			return super.isVisible() && populateEnableSpecifyToDesignAction() && IceBoxConfiguration.isPrototypeTester();
		}
	};

	public IceAction importSIFOptions = new IceAction("From SIF", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			// A non-null chosen file is imported as CAP options through the CommandModule; the
			// dialog's return code is not checked.
			logger.info("Executing action: " + getActionInfo());
			IceFileChooser fileChooser = new IceFileChooser();
			fileChooser.setDialogTitle("Import from SIF");

			fileChooser.showOpenDialog(view.getMainWindow());
			File tempfile = fileChooser.getSelectedFile();
			if (tempfile != null)
			{
				getCommandModule(view).executeImportCAPOptionsCommand(view.getMainFrame(), view.getCommandIteractor(),
						tempfile);

			}
		}
	};

	public IceAction reconfigSIF = new IceAction("Reconfigure SIF", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			// Constructing ReconfigSIFDialogWindow on the view is the whole action.
			logger.info("Executing action: " + getActionInfo());
			new ReconfigSIFDialogWindow(view);
		}
	};

	public IceAction centerWall = new IceAction("Center Wall", "Center Wall", "ICECENTERWALL", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			// Runs the centre-line InstaWall through the CommandModule.
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(view).executeCenterLineInstaWall(view);
		}
	};

	public IceCadAction cadStamp = new IceCadAction("Ice Stamp", "ICESTAMP")
	{
		// Classic CAD only: asks the document to handle the ICE stamp. The .Net path throws.
		@Override
		public void cadActionPerformed(ICadIceDocumentListener doc)
		{
			logger.info("Executing action: " + getActionInfo());
			doc.handleIceStamp();
		}

		@Override
		public void cadDotNetActionPerformed(IceCadIceApp app)
		{
			throw new IllegalStateException("Should not be called from .Net ICEcad");
		}

		@Override
		public void populateView(IceCadPopupMenuContainer popupMenuContainer)
		{
			// Null ICEcad .Net view
		}
	};

	public IceCadAction cadWarnings = new IceCadAction("Explore Warnings", "ICEWARNING")
	{
		// Classic CAD only: asks the document to handle warning selection. The .Net path throws.
		@Override
		public void cadActionPerformed(ICadIceDocumentListener doc)
		{
			logger.info("Executing action: " + getActionInfo());
			doc.handleWarningSelection();
		}

		@Override
		public void cadDotNetActionPerformed(IceCadIceApp app)
		{
			throw new IllegalStateException("Should not be called from .Net ICEcad");
		}

		@Override
		public void populateView(IceCadPopupMenuContainer popupMenuContainer)
		{
			// Null ICEcad .Net view
		}
	};

	public IceAction explodeEntityProxy = new IceAction("Decompose Reference Copy Child", null)
	{
		// The reference-copy actions all forward to CommandModule commands with the view's command
		// interactor; the add variant also passes the view.
		@Override
		public void actionPerformed(final AppView mainPanel)
		{
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(mainPanel).executeExplodeEntityProxyCommand(mainPanel.getCommandIteractor());

		}
	};

	public IceAction explodeEntityProxyParent = new IceAction("Decompose Parent Reference Copy", null)
	{
		@Override
		public void actionPerformed(final AppView mainPanel)
		{
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(mainPanel).executeExplodeEntityProxyParentCommand(mainPanel.getCommandIteractor());
		}
	};

	public IceAction referenceCopyAddAction = new IceAction("Add to Reference Copy...", null)
	{
		@Override
		public void actionPerformed(final AppView mainPanel)
		{
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(mainPanel).executeReferenceCopyAddCommand(mainPanel.getCommandIteractor(), mainPanel);

		}
	};

	public IceAction referenceCopyAction = new IceAction("Reference Copy", null)
	{
		@Override
		public void actionPerformed(final AppView mainPanel)
		{
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(mainPanel).executeReferenceCopyCommand(mainPanel.getCommandIteractor());
		}
	};

	/**
	 * Copies a panel style through the CommandModule for the view's solution;
	 * panelStylePasteAction pastes it back.
	 */
	public IceAction panelStyleCopyAction = new IceAction("Copy Style", null)
	{
		@Override
		public void actionPerformed(final AppView view)
		{
			logger.info("Executing action: " + getActionInfo());

			getCommandModule(view).executeCopyPanelStyleCommand(view.getSolution());
		}
	};

	public IceAction panelStylePasteAction = new IceAction("Paste Style", null)
	{
		@Override
		public void actionPerformed(final AppView view)
		{
			logger.info("Executing action: " + getActionInfo());

			getCommandModule(view).executePastePanelStyleCommand(view.getSolution());
		}
	};

	/**
	 * The manipulator frame is fetched on the event thread with the view's window and solution,
	 * and made visible only if it is hidden.
	 */
	public IceAction displayTransformManipulator = new IceAction("Transform Manipulator", null)
	{
		@Override
		public void actionPerformed(final AppView appView)
		{
			logger.info("Executing action: " + getActionInfo());
			GuiUtilities.runInEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					TransformManipulatorMainFrame instance = TransformManipulatorMainFrame.getInstance(appView
							.getMainWindow(), appView.getSolution());
					if (!instance.isVisible())
					{
						instance.setVisible(true);
					}
				}
			});
		}
	};

	/**
	 * Ctrl+N; behaviour lives in DefineNamedPointAction.
	 */
	public IceAction defineNamedPoint = new DefineNamedPointAction("Define Named Point",
			KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK));

	//singleton instance
	private static Menus menus = null;

	/**
	 * Views registered through registerView. rebuildAllViewsFromLispOrMenus rebuilds each one, and
	 * getAnICadDocumentListenerView scans them for a CAD view; the Vector keeps registration
	 * order.
	 */
	private Collection<AppView> views = new Vector<AppView>();

	public IceAction liveHelp = new IceAction("Live Chat", null)
	{
		// Launches the live chat browser.
		@Override
		public void actionPerformed(final AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			IceLiveChatFrame.launchBrowser();
		}
	};

	/**
	 * Behaviour lives in OptionOverrideAction.
	 */
	public IceAction optionOverride = new OptionOverrideAction("Option Override", null);

	public IceAction setHeightForSelected3DILines = new IceAction("Edit Height Of Selected Fiber Runner", null)
	{
		@Override
		public void actionPerformed(final AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			float value = 0f;
			String answer2 = IceOptionPane.showInputDialog(view.getMainFrame(), "Enter Desired Height Offset:");
			boolean valid = false;

			// Loops until the text parses as a float or the user cancels. Example: "abc" fails,
			// shows the number message and asks again; "12.5" then sets value to 12.5. A null
			// answer returns before anything moves.
			while (!valid)
			{
				if (answer2 == null)
				{
					return;
				}
				try
				{
					value = Float.parseFloat(answer2);
					valid = true;
				}
				catch (Exception e)
				{
					System.out.println("Automatically Generated Exception Log(Menus.java,8694)[" + e.getClass() + "]: "
							+ e.getMessage());
					e.printStackTrace();
					IceOptionPane.showMessageDialog(view.getMainFrame(), "The value you enter must be a valid number");
					answer2 = IceOptionPane.showInputDialog(view.getMainFrame(), "Enter Desired Height Offset:");
				}

			}
			// Only Basic3DILine items from the selection are moved, from (0, 0, 0) to (0, 0,
			// value), so only their height changes, by value.
			Vector selectedEntities = view.getSolution().getSelectedEntities();

			Vector banks = new Vector<Basic3DILine>();
			for (Object tmpobj : selectedEntities)
			{
				Selectable tmpEntity = (Selectable) tmpobj;

				if (tmpEntity instanceof Basic3DILine)
				{
					banks.add((Basic3DILine) tmpEntity);
				}

			}

			CommandModule.getInstance(view.getSolution()).executeMoveCommand(view.getSolution(),
					new Point3f(0f, 0f, value), new Point3f(0f, 0f, 0f), banks);
		}
	};

	/**
	 * Passes a fresh Throwable to IceExceptionHandler.handleCrash with a fixed label to exercise
	 * the crash path.
	 */
	public IceAction throwCriticalError = new IceAction("Throw Critical Error", null)
	{
		@Override
		public void actionPerformed(final AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			IceExceptionHandler.handleCrash("Critical Error Test Command", new Throwable());
		}
	};

	/**
	 * Starts five threads named "Test 1" to "Test 5". Each logs three runs of 10,001 messages (i
	 * from 0 to 10,000 inclusive), the last run with an exception attached, and then prints 10,001
	 * lines to System.out.
	 */
	public IceAction loggerStressTest = new IceAction("Log Stress Test", null)
	{
		@Override
		public void actionPerformed(final AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			for (int i = 1; i <= 5; ++i)
			{
				new Thread("Test " + i)
				{
					@Override
					public void run()
					{
						test();
					}
				}.start();
			}
		}

		// All logger output here is at debug level, including the runs labelled error, so it shows
		// only when debug is enabled for this logger.
		private void test()
		{
			logger.debug("DEBUG Log stress test");
			for (int i = 0; i <= 10000; ++i)
			{
				logger.debug("debug " + i);
			}

			logger.debug("ERROR Log stress test");
			for (int i = 0; i <= 10000; ++i)
			{
				logger.debug("error " + i);
			}

			logger.debug("Exceptions stress test");
			Exception exc = new Exception();
			for (int i = 0; i <= 10000; ++i)
			{
				logger.debug("exception " + i, exc);
			}

			System.out.println("System.out stress test");
			for (int i = 0; i <= 10000; ++i)
			{
				System.out.println("error " + i);
			}
		}
	};

	/**
	 * Behaviour lives in AddPlanDetailAnnotationAction.
	 */
	public IceAction addPlanDetailAnnotation = new AddPlanDetailAnnotationAction("Add Plan Detail Annotation", null);

	/**
	 * Each resources-analyzer entry makes a fresh ResourcesAnalyzer and calls one method on it.
	 * This one and the next pass "local" and "catalog" to the same search.
	 */
	public IceAction findLocalResourcesThatMayBeNotInUse = new IceAction("Find Local Resources That May Be Not In Use",
	        null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().findResourcesThatMayBeNotInUse("local");
		}
	};

	public IceAction findCatalogResourcesThatMayBeNotInUse = new IceAction("Find Catalog Resources That May Be Not In Use",
	        null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().findResourcesThatMayBeNotInUse("catalog");
		}
	};

	public IceAction getCatalogJpgAndAseFiles = new IceAction("get catalog jpg and ase files", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().getCatalogJpgAndAseFiles();
		}
	};

	public IceAction getResourcesOnCatalogDrive = new IceAction("get resources on catalog drive ", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().getResourcesOnCatalogDrive();
		}
	};

	/**
	 * Like the other analyzer entries, builds an analyzer per click and runs its
	 * deleteResources_BackupMayBeProvided method.
	 */
	public IceAction deleteResources_BackupMayBeProvided = new IceAction("delete resources: backup may be provided", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().deleteResources_BackupMayBeProvided();
		}
	};

	/**
	 * The cable connection, base point and rotation vector actions carry their behaviour in their
	 * own classes.
	 */
	public IceAction createCableConnection = new CreateCableConnectionAction("Create Cable Connection", null);

	public IceAction setBasePoint = new SetBasePointAction("Set Base Point", null);

	public IceAction setRotationVector = new SetRotationVectorAction("Set Rotation Vector", null);

	/**
	 * Calls runAnimation on each selected Animateable3D; other selected items are skipped.
	 */
	public IceAction animateAction = new IceAction("Animate", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			for (Object o : view.getSolution().getSelectedEntities())
			{
				if (o instanceof Animateable3D)
				{
					((Animateable3D) o).runAnimation();
				}
			}
		}
	};

	public IceAction compareLocalAndCatalogResources = new IceAction("Compare local and catalog resources", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().compareLocalAndCatalogResources();
		}
	};

	public IceAction compareCatalogResourcesWithRequiredBySifData = new IceAction("compare catalog resources with required by sif data", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().compareCatalogResourcesWithRequiredBySifData();
		}
	};

	public IceAction getJpgFilesAssociatedWithAseFile = new IceAction("get jpg files associated with ase file", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().getJpgFilesAssociatedWithAseFile();
		}
	};

	public IceAction getJpgFilesAssociatedWithAseFiles = new IceAction("get jpg files associated with ase files", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().getJpgFilesAssociatedWithAseFiles();
		}
	};

	public IceAction getLocalJpgAndAseFiles = new IceAction("get local jpg and ase files", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().getLocalJpgAndAseFiles();
		}
	};

	public IceAction createFileWithAssetsRequiredInCatalog = new IceAction("create file with assets required in catalog", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().createFileWithAssetsRequiredInCatalog();
		}
	};

	public IceAction addAseAndJpgFilesToAssetsRequiredInCatalog = new IceAction("add ase and jpg files to assets required in catalog", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().addAseAndJpgFilesToAssetsRequiredInCatalog();
		}
	};

	public IceAction rewriteFileWithoutDuplicateLines = new IceAction("rewrite file without duplicate lines", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().rewriteFileWithoutDuplicateLines();
		}
	};

	public IceAction findJpgFilesInArea8AssociatedWithAseFilesInArea7 = new IceAction("find jpg files in area 8 that were maked as missing in area 7", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().findJpgFilesInArea8AssociatedWithAseFilesInArea7();
		}
	};

	public IceAction removeFromCommonUnusedClassesDatabaseClasses = new IceAction("remove from common unused classes database classes", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().removeFromCommonUnusedClassesDatabaseClasses();
		}
	};

	public IceAction createFileWithNamesOfJavaClasses = new IceAction("create file with names of java classes", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().createFileWithNamesOfJavaClasses();
		}
	};

	public IceAction createFileWithNamesOfUnusedClasses = new IceAction("create file with names of unused classes", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());
			new ResourcesAnalyzer().createFileWithNamesOfUnusedClasses();
		}
	};

	/**
	 * Flips IceBoxMainPanel.autoCableState. Turning it on without an autocable solution from
	 * AutoCableStampAssistant shows instructions and switches it straight back off; the main
	 * panel, if one exists, is told about the switch either way.
	 */
	public IceAction autoCableAction = new IceAction("Auto Cable", null)
	{
		@Override
		public void actionPerformed(AppView view)
		{
			logger.info("Executing action: " + getActionInfo());

					IceBoxMainPanel.autoCableState = !IceBoxMainPanel.autoCableState;

					if (IceBoxMainPanel.autoCableState && AutoCableStampAssistant.getAutoCableSolution() == null)
					{
						IceOptionPane
								.showMessageDialog(view.getMainFrame(),
														"You must first select an autocable from the palette. \n\n To select an autocable: \n 1) Right click on a cable typical \n 2) Choose 'Set as Autocable'");
						IceBoxMainPanel.autoCableState = false;
					}
					if (IceBoxApp.getMainPanel() != null)
					{
						IceBoxApp.getMainPanel().handleAutoCableSwitch();

					}
		
		}
	};

	/**
	 * Looks up the selected cable for editing and runs the modify-cable-path command on it;
	 * nothing happens without one.
	 */
	public IceBoxAction editCableControlPoints = new IceBoxAction("Modify Cable Path", null)
	{
		@Override
		public void boxActionPerformed(final IceBoxMainPanel panel)
		{
			logger.info("Executing action: " + getActionInfo());
			Cable tempSelectedCable = IEExpertUtilities.getSelectedCableFromConnectorForEditing(panel.getSolution());

			if (tempSelectedCable != null)
			{
				getCommandModule(panel).executeModifyCablePathCommand(panel, tempSelectedCable);
			}
		}
	};

	/**
	 * Runs the same code as editCableControlPoints: the same cable lookup and the same
	 * modify-cable-path command.
	 */
	public IceBoxAction editTubingControlPoints = new IceBoxAction("Modify Tubing Path", null)
	{
		@Override
		public void boxActionPerformed(final IceBoxMainPanel panel)
		{
			logger.info("Executing action: " + getActionInfo());
			Cable tempSelectedCable = IEExpertUtilities.getSelectedCableFromConnectorForEditing(panel.getSolution());

			if (tempSelectedCable != null)
			{
				getCommandModule(panel).executeModifyCablePathCommand(panel, tempSelectedCable);
			}
		}
	};

	/**
	 * One-shot latch with a count of 1: the wizard's finished event counts it down and await()
	 * blocks until then. Events after the first have no further effect.
	 */
	private class CompletionListener implements ActionListener
	{
		private CountDownLatch completed = new CountDownLatch(1);

		@Override
		public void actionPerformed(ActionEvent ae)
		{
			completed.countDown();
		}

		/**
		 * On interruption the wait ends early: the error is logged and the thread's interrupt
		 * status is restored for callers further up.
		 */
		public void await() {
			try {
				completed.await();
			}
			catch(InterruptedException e) {
				logger.error("Instablock command interrupted while waiting for wizard.", e);
				Thread.currentThread().interrupt(); //Restore interrupted state
			}
		}

	}

	/**
	 * Builds the whole menu model once, called only from the private constructor after every field
	 * initialiser has run. Order of add calls is menu order.
	 */
	private void init() {

		rootMenu.add(fileMenu);

		fileMenu.setMnemonic(KeyEvent.VK_F);
		fileMenu.add(newIceFile);
		fileMenu.add(openIceFile);
		fileMenu.add(openBackUpFile);
		fileMenu.add(mergeIceFile);
		fileMenu.addBoxSeparator();
		fileMenu.add(saveIceFile);
		fileMenu.add(saveAsIceFile);
		fileMenu.add(saveIceTemplate);
		fileMenu.addSeparator();

		// buildImportMenu and buildExportMenu each add their submenu to fileMenu themselves, so
		// they run here to keep Import and Export between the save and print groups.
		buildImportMenu();

		buildExportMenu();

		fileMenu.addBoxSeparator();
		fileMenu.add(printPreview);
		fileMenu.add(newPlot);
		fileMenu.add(pageSetup);
		fileMenu.addBoxSeparator();

		// Plugin File items go after Page Setup and before Recent Files; loadPluginMenuItems adds
		// a trailing separator only when a plugin item was added.
		populateFileMenuFromAdapter(fileMenu);

		fileMenu.add(mostRecentFilesMenu);
		// The recent-file list is read from disk before the submenu is filled. The null menu makes
		// populateFilesMenuWithMostRecentFiles add items to the IceBoxSubMenu model rather than to
		// a live JMenu.
		populateMostRecentItemsList();
		populateFilesMenuWithMostRecentFiles(null);
		fileMenu.addBoxSeparator();
		fileMenu.add(exitIceBox);
		// Exit and Logout is offered only when AuthorizationProxy reports an authorization contact
		// agent.
		if (AuthorizationProxy.isAuthorizationContactAgent()) {
			fileMenu.add(exitAndLogoutIceBox);
		}

		rootMenu.add(editMenu);

		editMenu.setMnemonic(KeyEvent.VK_E);
		editMenu.add(undo);
		editMenu.add(redo);
		// clearUndoStackAction is also added under Developer > Undo Debug, so the same action
		// object sits in two menus.
		editMenu.add(clearUndoStackAction);
		editMenu.add(undoRedoSeparator);
		editMenu.add(cut);
		editMenu.add(copy);
		editMenu.add(paste);
		editMenu.addBoxSeparator();
		editMenu.add(selectAll);
		editMenu.addBoxSeparator();

		// All three property editors and both finish editors are added; each one's isVisible flag
		// decides which actually appear.
		editMenu.add(propertiesV1);

		editMenu.add(propertiesV2);
		editMenu.add(propertiesV3);
		editMenu.add(finishEditorV2);
		editMenu.add(finishEditorV3);
		editMenu.addBoxSeparator();
		editMenu.add(new LaunchICEFileSettingsAction());
		editMenu.addBoxSeparator();
		// Plugin Edit items go after file settings and before the partner info entry.
		populateEditMenuFromAdapter(editMenu);
		editMenu.add(editPartnerInfoAction);

		editMenu.addBoxSeparator();

		editMenu.add(customLibraryAction);
		// A plugin may already have put a LaunchCatalogItemsSummaryAction in the Edit menu;
		// menuContains compares CAD text so a second copy is not added.
		LaunchCatalogItemsSummaryAction action = new LaunchCatalogItemsSummaryAction();
		if (!menuContains(editMenu, action)) {
			editMenu.add(action);
		}

		rootMenu.add(viewMenu);

		viewMenu.setMnemonic(KeyEvent.VK_V);
		viewMenu.add(resolveSolution);
		viewMenu.add(resolveSelected);
		viewMenu.add(reset2DViewAction);
		viewMenu.add(switchContrast);
		viewMenu.addSeparator();
		viewMenu.add(infoAction);
		viewMenu.add(startIceBox);
		viewMenu.add(show3D);
		viewMenu.add(reviewBoardAction);
		// VR entries require registration bit 65, and the reality entry also needs
		// SceneGraphTransmitter.ICE_REALITY_LICENSE_BIT. showVRExternal and the showIceScapes
		// entries are not added here.
		if (IceBoxConfiguration.isRegistrationBitOn(65)) {

			viewMenu.add(showVR);
			viewMenu.add(showStagesAndViewpoints);

			if (IceBoxConfiguration.isRegistrationBitOn(SceneGraphTransmitter.ICE_REALITY_LICENSE_BIT)) {
				viewMenu.add(showIceReality);
			}
		}
		viewMenu.add(layers);
		viewMenu.add(changeNotification);
		viewMenu.addSeparator();
		viewMenu.add(gridAction);
		viewMenu.add(setGridSpacing);
		viewMenu.addSeparator();
		viewMenu.add(showUserTagAction);
		viewMenu.add(showElevationLabelAction);
		viewMenu.add(showElevationMarkerAction);

		viewMenu.add(showElevationDimensionsAction);

		viewMenu.addSeparator();

		populateViewMenuFromAdapter(viewMenu);
		viewMenu.addSeparator();
		viewMenu.add(showDimensionTextAction);
		viewMenu.add(showSelectionAreasAction);
		// Key Alike and cables in elevations are added when TURN_ON_ONE_ICE is set or a
		// core-feature plugin asks for them.
		if (IceApp.TURN_ON_ONE_ICE || checkShowKeyAlikeMenuOptionPlugin()) {
			viewMenu.add(showKeyAlikeAction);
		}
		if (IceApp.TURN_ON_ONE_ICE || populateShowCablesInElevationsCoreFeature()) {
			viewMenu.add(showElectricalInElevationAction);

		}

		viewMenu.addSeparator();
		viewMenu.add(memoryDebugDebugAction);
		viewMenu.add(showLogFileAction);
		viewMenu.addSeparator();
		viewMenu.add(showOnlyIceBox);
		viewMenu.add(showIceBoxAndThreeD);
		// The layout with quote needs DISPLAY_QUOTE and a build that is not presentation-only.
		if (IceBoxApp.DISPLAY_QUOTE) {
			if (!IceBoxConfiguration.isPresentationICE()) {
				viewMenu.add(showIceBoxQuoteThreeD);
			}
		}
		viewMenu.add(iceLibrary);
		viewMenu.add(cadRepaint);
		viewMenu.add(reconstruct);
		viewMenu.add(iLinesToFront);

		rootMenu.add(insertMenu);
		insertMenu.setMnemonic(KeyEvent.VK_I);
		insertMenu.add(addElevation);
		insertMenu.add(multipleElevationAction);
		insertMenu.addSeparator();
		insertMenu.add(elevationMarkerCounter);
		insertMenu.addSeparator();
		populateInsertMenuFromAdapter(insertMenu);

		// create tools menu
		rootMenu.add(toolsMenu);

		toolsMenu.setMnemonic(KeyEvent.VK_T);
		toolsMenu.add(addILine);
		toolsMenu.add(instaWall);
		toolsMenu.add(centerWall);
		toolsMenu.add(instaBlock);
		if (IceBoxApp.DISPLAY_SPECIFY_ICE) {
			toolsMenu.add(specifyToDesignAction);
		}
		toolsMenu.add(instaBlockDxf);
		toolsMenu.addSeparator();
		toolsMenu.add(cadDxfCheckBoxAction);
		// instaADT appears in Tools, and autoInstaADT in Settings, only when ICadHub.isADT() is
		// true.
		if (ICadHub.isADT()) {
			toolsMenu.add(instaADT);
		}
		toolsMenu.add(addPlanDetail);
		toolsMenu.addSeparator();

		populateToolsMenuFromAdapter(toolsMenu);
		toolsMenu.add(moveAction);
		toolsMenu.add(rotateAction);
		toolsMenu.add(offsetAction);
		toolsMenu.add(switchSidesAction);
		toolsMenu.add(dimensionAction);
		toolsMenu.addSeparator();
		toolsMenu.add(new LaunchICEApplicationSettingsAction());

		// Presentation builds leave Reports off the root menu, but the submenu is still filled
		// below.
		if (!IceBoxConfiguration.isPresentationICE()) {
			rootMenu.add(reportsMenu);
		}
		reportsMenu.setMnemonic(KeyEvent.VK_R);
		// Plugin report items are loaded only when at least one quote adapter is registered.
		if (PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters().size() > 0) {
			populateReportsMenuFromAdapter(reportsMenu);
		}
		// The separator before reconfigSIF appears only with dealer price view on and either
		// displayLanmerex() or TURN_ON_ONE_ICE true.
		if ((IceBoxApp.displayLanmerex() || IceApp.TURN_ON_ONE_ICE) && IceBoxConfiguration.isDealerPriceView()) {
			reportsMenu.addSeparator();
		}
		// reconfigSIF is added when TURN_ON_ONE_ICE is set or a core-feature plugin enables
		// reconfiguring SIF.
		if (IceApp.TURN_ON_ONE_ICE || populateReconfigureSifCoreFeature()) {

			reportsMenu.add(reconfigSIF);
		}
		reportsMenu.addSeparator();
		reportsMenu.add(resetAllReports);
		rootMenu.add(settingsMenu);
		settingsMenu.setMnemonic(KeyEvent.VK_S);

		settingsMenu.add(iceCadMetric);
		if (ICadHub.isADT()) {
			settingsMenu.add(autoInstaADT);
		}
		settingsMenu.add(orthoAction);
		settingsMenu.add(setOrthoAngle);
		settingsMenu.add(snapAction);
		settingsMenu.add(setSnapRadius);
		settingsMenu.add(confirmAction);
		settingsMenu.add(measurementUnitAction);

		// Under these conditions an extra separator is added, giving two separators in a row
		// before the plugin settings.
		if ((!IceBoxApp.displayGenericDataCenter() || IceApp.TURN_ON_ONE_ICE)) {
			if (!IceBoxApp.displayICD() && !IceBoxApp.displayPanduit() || IceApp.TURN_ON_ONE_ICE) {
				settingsMenu.addSeparator();
			}

		}
		settingsMenu.addSeparator();
		populateSettingsMenuFromAdapter(settingsMenu);
		settingsMenu.add(iceMemory);
		// ICE - expert menu
		if ((IceBoxConfiguration.isCostView() || IceBoxConfiguration.isRegistrationBitOn(10)
				|| IceBoxConfiguration.isRegistrationBitOn(36) || IceBoxConfiguration.isRegistrationBitOn(35)
				|| IceBoxConfiguration.isRegistrationBitOn(8) || IceBoxConfiguration.isRegistrationBitOn(11)|| IceApp.TURN_ON_ONE_ICE)
				&& !IceBoxConfiguration.isPresentationICE()) {
			// Expert is attached to the root only for cost view, one of registration bits 10, 36,
			// 35, 8 or 11, or TURN_ON_ONE_ICE, and never in presentation builds; its items are
			// added either way.
			rootMenu.add(expertMenu);
		}
		// Plugin Expert items are loaded first, so they sit above the pricing check boxes.
		populateExpertsMenuFromAdapter(expertMenu);
		expertMenu.setMnemonic(KeyEvent.VK_X);
		// The two zero-pricing boxes are added only when cost view is on at build time, on top of
		// their own isVisible rules.
		if (IceBoxConfiguration.isCostView()) {
			expertMenu.add(ignoreZeroPricingAction);
			expertMenu.add(showExpiredandZeroPriceAction);
		}
		expertMenu.add(dealerPriceViewCheckBoxAction);
		expertMenu.add(costViewCheckBoxAction);
		expertMenu.add(pricingViewCheckBoxAction);
		if (IceBoxConfiguration.isRegistrationBitOn(76)) {
			expertMenu.add(showExpiredAttributesAction);
		}
		// Plugin root menus are attached here, so they land after Expert and before Help.
		loadRootMenusFromPlugins();
		rootMenu.add(helpMenu);
		helpMenu.setMnemonic(KeyEvent.VK_H);
		helpMenu.add(helpAction);

		populateHelpMenuFromAdapter(helpMenu);
		helpMenu.add(whatsNew);
		helpMenu.add(liveHelp);
		helpMenu.add(shortCutsAction);

		helpMenu.addSeparator();
		helpMenu.add(openSupportPanelAction);
		helpMenu.add(licenseAgreementAction);
		helpMenu.add(aboutAction);
		// Developer is always attached; its own isVisible hides it unless IceApp.displayDebugMenu
		// is set.
		rootMenu.add(debugMenu);
		debugMenu.setMnemonic(KeyEvent.VK_D);
		debugMenu.add(debugSolutionMenu);
		debugSolutionMenu.add(currentSolutionAction);
		debugSolutionMenu.add(currentSolutionDisplayFrameAction);

		debugSolutionMenu.add(currentSolutionOnSelectedEntities);
		debugSolutionMenu.add(openSelectedEntityInSculptor);
		debugSolutionMenu.add(createSampleSolution);
		debugSolutionMenu.add(matrixDebugAction);
		debugSolutionMenu.add(cutSolutionDisplayFrameAction);
		debugSolutionMenu.add(sampleSolutionAction);
		debugSolutionMenu.add(iLineSolutionAction);
		debugSolutionMenu.add(selectedEntitiesAction);
		debugSolutionMenu.add(DMLPanelAction);
		debugSolutionMenu.addSeparator();
		debugSolutionMenu.add(dataViewerAction);
		debugSolutionMenu.add(dataEditorAction);
		debugSolutionMenu.add(autoFixWarnings);
		debugSolutionMenu.add(testAssetsAction);
		debugSolutionMenu.add(boxTypicalsResetDefaults);
		debugSolutionMenu.add(entityReferenceDebug);
		debugMenu.add(catalogToolsMenu);
		catalogToolsMenu.add(pnPlacer);
		catalogToolsMenu.addSeparator();
		catalogToolsMenu.add(matrixViewer);
		catalogToolsMenu.add(selectionEnhancer);
		catalogToolsMenu.add(importSpreadsheet);
		catalogToolsMenu.add(exportSpreadsheet);
		catalogToolsMenu.addSeparator();
		// GenerateTypicalsAction is created here instead of being held as a field.
		GenerateTypicalsAction action1 = new GenerateTypicalsAction();
		catalogToolsMenu.add(action1);
		catalogToolsMenu.add(launchNotificationEditor);

		// With IceApp.displaySelectionEnhancement set, the selection enhancer window is opened as
		// a side effect of building the menus.
		if (IceApp.displaySelectionEnhancement) {
			SelectionEnhancerTool.open();
		}

		debugMenu.add(debugElevationsMenu);
		debugElevationsMenu.add(newElevationSystemAction);
		debugElevationsMenu.add(newElevationSystemWireframeAction);
		debugElevationsMenu.add(newElevationSystemBufferedImageAction);
		debugElevationsMenu.add(newElevationSystemBoundingCubeAction);

		debugMenu.add(debugReportMenu);
		debugReportMenu.add(displayQuoteTreeAction);
		debugReportMenu.addSeparator();
		debugReportMenu.add(printStatisticsAction);
		debugReportMenu.addSeparator();
		debugReportMenu.add(debugQuoteAction);
		debugReportMenu.add(new LaunchCatalogItemsSummaryAction(true, "Legacy Non-visible Items..."));
		debugReportMenu.add(new OpenRunningReportViewAction("Show running reports"));

		debugMenu.add(debugTimeMenu);
		debugTimeMenu.add(timeDebugStartStopAction);
		// Keeps the label in step with a time debug flag that was already on before the menus were
		// built; the warning timer label gets the same treatment below.
		if (IceTimeDebug.isTimeDebug)
			timeDebugStartStopAction.setText("Stop Time Debug");
		debugTimeMenu.add(warningTimeDebugStartStopAction);
		if (IceTimeDebug.isWarningTimeDebug)
			warningTimeDebugStartStopAction.setText("Stop Warning Time Debug");
		debugTimeMenu.add(resetTimerAction);
		debugTimeMenu.addSeparator();
		debugTimeMenu.add(timeRender2DDebugAction);
		debugTimeMenu.add(timeSolutionDebugAction);
		debugTimeMenu.addSeparator();
		debugTimeMenu.add(printTimes);

		debugTimeMenu.add(timerPanelAction);

		debugTimeMenu.add(IceQueuePanelAction);
		// A static action owned by RemainderCacheViewPanel, shared with whatever else adds it.
		debugTimeMenu.add(RemainderCacheViewPanel.RemainderCachePanelAction);

		debugMenu.add(debugClassMenu);
		debugClassMenu.add(showEntityClassInfoAction);
		debugClassMenu.addSeparator();
		debugClassMenu.add(printEntityClassInfo);
		debugClassMenu.add(printEntityClassInfoSortedBySolveTime);
		debugClassMenu.add(printEntityClassInfoSortedByClassCount);

		debugMenu.add(debugUndoMenu);
		debugUndoMenu.add(showUndoDebugFrameAction);
		debugUndoMenu.add(clearUndoStackAction);
		debugUndoMenu.addSeparator();
		debugUndoMenu.add(undoSwitchAction);
		debugUndoMenu.add(toggleUndoDetailDebugAction);
		debugUndoMenu.add(togglePrintUndoDebugToConsoleAction);

		debugMenu.add(debugManufactureMenu);
		debugManufactureMenu.add(showManufactureAssemblyTypeTagAction);
		debugManufactureMenu.add(showManufactureGroupReport);
		debugManufactureMenu.add(comparenodeDebugAction);

		debugMenu.add(debug2DMenu);
		debug2DMenu.add(newRender2DDebugAction);
		debug2DMenu.add(debug2DTreeAction);
		debug2DMenu.addSeparator();
		debug2DMenu.add(printGVTStampHashMapAction);
		debug2DMenu.add(printElevationImageHashMapAction);
		debug2DMenu.add(printElevationSearchHashMapAction);
		debug2DMenu.add(printGVTLibraryAction);
		debug2DMenu.addSeparator();
		debug2DMenu.add(render2DSimpleDebugAction);
		debug2DMenu.add(antiAliasAction);
		debug2DMenu.addSeparator();
		debug2DMenu.add(verboseLinesAction);
		debug2DMenu.add(subWallDebugAction);
		debug2DMenu.add(verboseBoxesAction);
		debug2DMenu.add(namedPointsDebugAction);
		debug2DMenu.add(supportDebugToggle);
		debug2DMenu.add(snapSetDebugAction);
		debug2DMenu.add(snappingDebugAction);
		debug2DMenu.add(wallAnchorArea);
		debug2DMenu.add(intersectionDebugAction);
		debug2DMenu.add(zipperDebugToggle);
		debug2DMenu.add(printScreenInfoAction);
		debug2DMenu.add(layerDebug);

		debugMenu.add(debug3DMenu);
		debug3DMenu.add(textureDebugToggle);
		debug3DMenu.add(transparency3DToggle);
		debug3DMenu.add(aseDebugToggle);
		debug3DMenu.add(boxDebugToggle);
		debug3DMenu.add(animationFramesToggle);
		debug3DMenu.add(dimensionNode3DDebug);

		debugMenu.add(debugPaletteMenu);

		debugMenu.add(debugModMenu);
		debugModMenu.add(printWasModifiedEntities);
		debugModMenu.add(setWasModifiedEntitiesSelected);
		debugModMenu.add(setModifiedEntitiesSelected);
		debugModMenu.add(clearWasModifiedEntities);
		debugModMenu.add(setDebugSetModifiedDumpEntity);
		debugModMenu.add(setDebugSetDirtyDumpEntity);
		debugModMenu.add(setEntitySelectedViaHash);
		debugModMenu.add(showEntityViaHash);
		debugModMenu.add(setEntityModifiedViaHash);
		debugModMenu.add(solveSolution);
		debugModMenu.add(setEntitiesSelectedByOptionID);
		debugModMenu.add(printEntitiesSortedByDistanceAction);
		debugModMenu.add(setReportDebugEntity);
		debugModMenu.add(setDebugEntityHashCode);
		debugModMenu.add(setEntitySelectedViaUniqueID);
		debugModMenu.add(createModifiedEntityCountTest);

		debugMenu.add(debugWarningsMenu);
		debugWarningsMenu.add(showWarningSystemErrorMessageAction);
		debugWarningsMenu.add(showExpiryWarningAction);

		debugMenu.add(pluginDebugMenu);
		// Plugin developer items go into the Plugin Debug submenu rather than directly under
		// Developer.
		populateDevelopersMenuFromAdapter(pluginDebugMenu);
		debugMenu.add(environmentDebugMenu);
		populateEnvironmentDebug(environmentDebugMenu);

		// ClearAssetsAction is created here and added directly under Developer.
		debugMenu.add(new ClearAssetsAction());
		debugMenu.add(entityCreationToolsDebugMenu);

		populateEntityCreationToolsDebug(entityCreationToolsDebugMenu);

		debugMenu.add(debugCadMenu);
		debugCadMenu.add(referenceLineMode);
		debugMenu.addSeparator();
		debugMenu.add(debugFramework);
		debugMenu.addSeparator();
		debugMenu.add(debugMoreMenu);
		debugMoreMenu.add(garbageCollectDebugAction);
		debugMoreMenu.add(attributeExplorerDebugToggle);
		debugMoreMenu.add(autoFixIlineLength);
		debugMoreMenu.add(materialDetailDebugAction);

		debugMoreMenu.add(writeWorldSampleSolutionToDisk);
		debugMoreMenu.add(checkOverlappingSegments);
		debugMoreMenu.add(historyAction);
		debugMoreMenu.add(showCostBreakdown);
		debugMoreMenu.add(showPricingUIByClass);
		debugMoreMenu.add(dataSQLCommandAction);
		debugMoreMenu.add(reloadLogProperties);
		debugMoreMenu.add(printOptionsThatMatchAttribtues);
		debugMoreMenu.add(printDebugInfo);
		debugMoreMenu.add(equalizeSegments);
		debugMoreMenu.add(protectedStyleDebugToggle);
		debugMoreMenu.add(resourcesAnalyzer);
		debugMoreMenu.add(deadCodeDetection);

		// alignment tools
		IceSubMenu alignmentMenu = new IceSubMenu("Alignment tools");
		// Local submenus like this one are built here rather than held as fields, so nothing
		// outside init() can reach them afterwards.
		alignmentMenu.add(toggleZoomThumbnailFeatureAction);

		debugMenu.add(alignmentMenu);

		// toggles for the snap solve flags
		IceSubMenu snapSolveFlagsSubMenu = new IceSubMenu("Snap solve flags");
		snapSolveFlagsSubMenu.add(toggleEnableSolveInternalCoincidencesAction);
		snapSolveFlagsSubMenu.add(toggleEnablePrimarySnapSolveAction);
		snapSolveFlagsSubMenu.add(toggleEnableSecondarySnapSolveAction);
		snapSolveFlagsSubMenu.add(toggleEnableSimpleSnapSolveAction);
		snapSolveFlagsSubMenu.addSeparator();
		snapSolveFlagsSubMenu.add(toggleOffAllSnapSolveAction);
		snapSolveFlagsSubMenu.add(toggleOnAllSnapSolveAction);

		debugMenu.add(snapSolveFlagsSubMenu);

		// The Instablock Debug submenu is nested inside More Debug Options.
		debugMoreMenu.add(instablockDebug);
		instablockDebug.add(setupModel3DDebugOnCadBlock);
		instablockDebug.add(setupModel3DDebugOnIceEntity);
		instablockDebug.add(toggleForceTranslationAdjustmentsOnInstablock);
		instablockDebug.add(toggleAllowTranslationAdjustmentsOnInstablock);
		debugMoreMenu.add(detectMethodOverrides);

		debugMenu.addSeparator();
		debugMenu.add(replicateAllValidOptions);
		debugMenu.add(replicateAllValidIndicators);
		debugMenu.add(optionIndicatorReportAction);
		debugMenu.add(findPossibleOptionsInSolution);
		debugMenu.add(pasteAttributesFromDataEditor);
		debugMenu.add(openSifCompare);
		debugMenu.add(openSifVerification);
		debugMenu.add(defineNamedPoint);
		debugMenu.addSeparator();
		debugMenu.add(debugAttributeExplorer);
		debugAttributeExplorer.add(aeDebugToggle);
		debugAttributeExplorer.add(clearAECollapseHistor);
		debugAttributeExplorer.add(printCategoryCollapseMap);
		debugAttributeExplorer.add(discountEditor);
		debugAttributeExplorer.add(resolveAttributeExplorer);
		debugAttributeExplorer.add(toggleWallAndSegmentMerged);

		debugMenu.add(debugReflectiveDefualts);
		debugReflectiveDefualts.add(debugReflactiveDefaultsToggle);
		debugReflectiveDefualts.add(setDebugAttributeID);
		debugReflectiveDefualts.add(resetDebugAttributeID);

		debugMenu.addSeparator();
		debugMenu.add(graphMenu);
		graphMenu.add(paintCityMap);
		graphMenu.add(paintActualMap);
		graphMenu.add(paintValidationMap);
		graphMenu.add(paintCableDebug);
		graphMenu.add(paintDirections);
		debugMenu.addSeparator();
		debugMenu.add(drawAssetContext);

		debugMenu.add(dropEntityInSolutionViaTypeID);
		debugMenu.add(validateSIF);

		debugMenu.addSeparator();
		debugMenu.add(createFurnitureTest);
		debugMenu.add(insertPanelSchedule);
		debugMenu.addSeparator();
		debugMenu.add(displayTransformManipulator);

		debugMenu.addSeparator();
		debugMenu.add(loggerStressTest);
		debugMenu.add(throwCriticalError);

		// Local submenu grouping the elevation consolidation and intersection detail actions.
		IceSubMenu detailsDebugMenu = new IceSubMenu("Elevation/Details debug");
		detailsDebugMenu.add(addPlanDetailAnnotation);
		detailsDebugMenu.add(consolideElevationsAction);
		detailsDebugMenu.add(consolideElevationsAndSymmetricalWallsAction);
		detailsDebugMenu.add(multipleIntersectionDetailsActionArrayDuplicates);
		detailsDebugMenu.add(recreateDuplicateIntersectionDetailsActionArrayDuplicates);
		detailsDebugMenu.add(recreateSelectedIntersectionDetailsActionArrayDuplicates);
		detailsDebugMenu.add(recreateSelectedIntersectionDetailsActionHideDuplicates);

		debugMenu.add(detailsDebugMenu);

		// The resources analyzer entries are added after the submenu was attached to More Debug
		// Options.
		resourcesAnalyzer.add(findLocalResourcesThatMayBeNotInUse);
		resourcesAnalyzer.add(findCatalogResourcesThatMayBeNotInUse);
		resourcesAnalyzer.add(deleteResources_BackupMayBeProvided);
		resourcesAnalyzer.add(compareLocalAndCatalogResources);
		resourcesAnalyzer.add(compareCatalogResourcesWithRequiredBySifData);
		// returns the jpgs that an ase refers to
		resourcesAnalyzer.add(getJpgFilesAssociatedWithAseFiles);
		resourcesAnalyzer.add(createFileWithAssetsRequiredInCatalog);
		resourcesAnalyzer.add(addAseAndJpgFilesToAssetsRequiredInCatalog);
		resourcesAnalyzer.add(getResourcesOnCatalogDrive);
		resourcesAnalyzer.add(getLocalJpgAndAseFiles);
		resourcesAnalyzer.add(getCatalogJpgAndAseFiles);
		resourcesAnalyzer.add(findJpgFilesInArea8AssociatedWithAseFilesInArea7);

		// Dead-code detection entries go into their own submenu under More Debug Options.
		deadCodeDetection.add(rewriteFileWithoutDuplicateLines);
		deadCodeDetection.add(removeFromCommonUnusedClassesDatabaseClasses);
		deadCodeDetection.add(createFileWithNamesOfJavaClasses);
		deadCodeDetection.add(createFileWithNamesOfUnusedClasses);

		debugMenu.add(createCableConnection);
		debugMenu.add(setBasePoint);
		debugMenu.add(setRotationVector);

		debugMenu.add(viewConsoleAction);

		debugMenu.addSeparator();

		debugMenu.add(debugMemoryMenu);

		// Triggers
		debugMenu.addSeparator();
		debugMenu.add(printTriggerPointerCounts);

		debugMenu.addSeparator();
		debugMenu.add(showZoomToEntitySettingsDialog);
		debugMenu.add(playerConnectionsWindowAction);
		// Memory submenu items are added after the submenu itself was attached to the Developer
		// menu.
		debugMemoryMenu.add(startMemoryWatcher);
		debugMemoryMenu.add(viewImageMemory);
		debugMemoryMenu.add(viewModuleDLLMemory);

	}

	private void populateEnvironmentDebug(IceSubMenu iceSubMenu)
	{
		// Only the environment debug panel action is added.
		iceSubMenu.add(showEnvironmentDebugPanel);
	}

	/**
	 * Public. Each call adds the Import submenu to fileMenu and appends its items; custom library
	 * import needs a prototype tester, and SIF options need public catalog view, TURN_ON_ONE_ICE
	 * or a plugin.
	 */
	public void buildImportMenu()
	{
		fileMenu.add(importMenu);

		importMenu.add(this.importSKP);
		importMenu.add(this.importIFC);
		importMenu.add(this.import3DDWG);
		importMenu.add(this.importI3DX);
		importMenu.addSeparator();
		importMenu.add(this.importDXF);

		if (IceBoxConfiguration.isPrototypeTester())
		{
			importMenu.add(this.importCustomLibrary);
		}

		if (IceBoxConfiguration.isPublicCatalogView() || IceApp.TURN_ON_ONE_ICE || populateImportSifOptionsCoreFeature())
		{
			importMenu.add(this.importSIFOptions);
		}
	}

	/**
	 * Public. Each call adds the Export submenu to fileMenu and appends its items; the custom
	 * library and palette skeleton exports need a prototype tester.
	 */
	public void buildExportMenu()
	{
		fileMenu.add(this.export);

		export.add(this.exportIFC);
		export.add(this.export3DToVRMLAction);
		export.add(this.exportI3DX);
		export.addSeparator();
		export.add(this.exportDXF);
		export.add(this.exportToJPGAction);

		if (IceBoxConfiguration.isPrototypeTester())
		{
			export.add(this.exportCustomLibrary);
			export.add(this.exportProductPaletteSkeleton);
			export.add(this.exportLegacyProductPaletteSkeleton);
		}
	}

	/**
	 * ORs every core-feature adapter's answer. |= does not short-circuit, so every adapter is
	 * asked even after one says yes; no adapters gives false.
	 */
	private boolean checkShowKeyAlikeMenuOptionPlugin()
	{
		boolean returnValue = false;
		Collection<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
		{
			returnValue |= ica.addShowKeyAlikeMenuOption();
		}
		return returnValue;
	}

	/**
	 * Lets each registered menu adapter attach its own root menus, in adapter order.
	 */
	private void loadRootMenusFromPlugins()
	{
		Collection<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
			populateRootMenusFromAdapter(ima); // prepopulates rootMenu with
		// plugin submenus
	}

	/**
	 * Adds a plugin's items to the given submenu and records each added one, ending with a
	 * separator when anything was added; a null list adds nothing.
	 */
	protected void loadPluginMenuItems(IceSubMenu iceSubMenu, List<IceSubMenuJoinable> items)
	{
		boolean containsPluginMenuItems = false;
		if (items != null)
			for (IceSubMenuJoinable i : items)
			{
				// A plugin submenu whose box text and CAD text match an existing submenu is merged
				// into it; anything else is appended and recorded.
				if (!(i instanceof IceSubMenu) || !processSameSubMenu(iceSubMenu, (IceSubMenu) i))
				{
					containsPluginMenuItems = true;
					iceSubMenu.add(i);
					// add the menu item to pluginMenuItemsAdded so they can be
					// found later
					pluginMenuItemsAdded.add(new SoftReference<IceSubMenuJoinable>(i));
				}
			}

		// adds separator only if there was a plugin menu item to add
		if (containsPluginMenuItems)
			iceSubMenu.addSeparator();
	}

	/**
	 * Only IceAction children are compared, and only by CAD text; submenus and separators are
	 * skipped.
	 */
	private boolean menuContains(IceSubMenu imt, IceAction i)
	{
		Iterator<IceSubMenuJoinable> iter = imt.getIterator();
		while (iter.hasNext())
		{
			IceSubMenuJoinable isbj = iter.next();
			if (isbj instanceof IceAction)
			{
				IceAction action = (IceAction) isbj;
				if (i.getCadText().equals(action.getCadText()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Stops at the first matching submenu and copies the plugin submenu's items into it in order;
	 * returns false when none matches.
	 */
	private boolean processSameSubMenu(IceSubMenu imt, IceSubMenu pluginSubMenu)
	{
		boolean processed = false;
		Iterator<IceSubMenuJoinable> iter = imt.getIterator();
		while (iter.hasNext())
		{
			IceSubMenuJoinable isbj = iter.next();
			if (isbj instanceof IceSubMenu)
			{
				IceSubMenu currentSubMenu = (IceSubMenu) isbj;
				if (pluginSubMenu.getBoxText().equals(currentSubMenu.getBoxText())
						&& pluginSubMenu.getCadText().equals(currentSubMenu.getCadText()))
				{
					List<IceSubMenuJoinable> items = new Vector<IceSubMenuJoinable>();
					IceSubMenuJoinable item = null;
					Iterator<IceSubMenuJoinable> subMenuIterator = pluginSubMenu.getIterator();
					while (subMenuIterator.hasNext())
					{
						item = subMenuIterator.next();
						currentSubMenu.add(item);
					}
					processed = true;
					break;
				}
			}
		}
		return processed;
	}

	/**
	 * 
	 * @param <U>
	 *            based on cls
	 * @param cls
	 *            the
	 *            <U>
	 *            class implementing IceSubMenuJoinable that we are looking for
	 * @return first item of type
	 *         <U>
	 *         found in pluginMenuItemsAdded, null if none found
	 */
	public <U extends IceSubMenuJoinable> U findPluginMenuItemByClass(Class<U> cls)
	{
		// A cleared soft reference yields null, which isInstance rejects, so collected items are
		// skipped. The first match in insertion order is returned.
		for (SoftReference<IceSubMenuJoinable> pluginItem : pluginMenuItemsAdded)
		{
			IceSubMenuJoinable item = pluginItem.get();
			if (cls.isInstance(item))
				return (U) item;
		}
		return null;
	}

	/**
	 * Each populate...FromAdapter method asks every registered IceMenuAdapter for its items for
	 * one menu and loads them through loadPluginMenuItems, adapter by adapter.
	 */
	private void populateFileMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Collection<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildFileMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	/**
	 * Edit menu variant, using buildEditMenu.
	 */
	private void populateEditMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Collection<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildEditMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	/**
	 * View menu variant, using buildViewMenu.
	 */
	private void populateViewMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Collection<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildViewMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	/**
	 * Insert menu variant, using buildInsertMenu.
	 */
	private void populateInsertMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Collection<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildInsertMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	/**
	 * Tools menu variant, using buildToolsMenu.
	 */
	private void populateToolsMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Collection<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildToolsMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	/**
	 * Reports menu variant, using buildReportsMenu.
	 */
	private void populateReportsMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Collection<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildReportsMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	/**
	 * Settings menu variant, using buildSettingsMenu.
	 */
	private void populateSettingsMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Collection<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildSettingsMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	/**
	 * Expert menu variant, using buildExpertMenu.
	 */
	private void populateExpertsMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Collection<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildExpertMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	/**
	 * Help menu variant, using buildHelpMenu.
	 */
	private void populateHelpMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Collection<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildHelpMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	/**
	 * Developer menu variant, using buildDeveloperMenu; init() passes the Plugin Debug submenu.
	 */
	private void populateDevelopersMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Collection<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildDeveloperMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	/**
	 * An adapter's root menus are appended to rootMenu without any merging; a null list means the
	 * adapter supplies none.
	 */
	private void populateRootMenusFromAdapter(IceMenuAdapter ima)
	{
		// check if it has the optional Root Menus
		List<IceSubMenu> rootMenus = ima.buildRootMenus();
		if (rootMenus != null)
		{
			for (IceSubMenu ism : rootMenus)
				rootMenu.add(ism);
		}
	}

	/**
	 * True when any core-feature adapter enables expired and zero pricing; no adapters gives
	 * false.
	 */
	private boolean populateEnableExpiredAndZeroPricingCoreFeature()
	{
		boolean returnValue = false;
		Collection<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			returnValue |= ica.enableExpiredAndZeroPricing();
		return returnValue;
	}

	/**
	 * Same any-adapter OR for the SIF options import.
	 */
	private boolean populateImportSifOptionsCoreFeature()
	{
		boolean returnValue = false;
		Collection<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			returnValue |= ica.enableImportSifOptionsCommand();
		return returnValue;
	}

	/**
	 * Same any-adapter OR for showing cables in elevations.
	 */
	private boolean populateShowCablesInElevationsCoreFeature()
	{
		boolean returnValue = false;
		Collection<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			returnValue |= ica.enableShowCablesInElevations();
		return returnValue;
	}

	/**
	 * Same any-adapter OR for the specify-to-design action.
	 */
	private boolean populateEnableSpecifyToDesignAction()
	{
		boolean returnValue = false;
		Collection<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			returnValue |= ica.enableSpecifyToDesignAction();
		return returnValue;
	}

	/**
	 * Same any-adapter OR for the style manager.
	 */
	private boolean populateStyleManagerCoreFeature()
	{
		boolean returnValue = false;
		Collection<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			returnValue |= ica.enableStyleManager();
		return returnValue;
	}

	/**
	 * Same any-adapter OR for the reconfigure-SIF command.
	 */
	private boolean populateReconfigureSifCoreFeature()
	{
		boolean returnValue = false;
		Collection<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			returnValue |= ica.enableReconfigureSifCommand();
		return returnValue;
	}

	/**
	 * Starts true and takes each adapter's answer, stopping at the first false, so the result is
	 * true only if every adapter agrees; with no adapters it stays true.
	 */
	private boolean populateEditExtraChargesCoreFeature()
	{
		boolean returnValue = true;
		Collection<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
		{
			returnValue = ica.enableEditExtraChargesCommand();
			if(!returnValue) 
				break;
			
		}
		return returnValue;
	}

	/**
	 * Returns true as soon as one adapter asks for the new custom catalog items editor.
	 */
	private boolean showNewCustomCatalogItemsEditor()
	{
		Collection<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			if (ica.showNewCustomCatalogItemsEditor())
				return true;
		return false;
	}

	/**
	 * When the remote library exists, the server is asked to close; otherwise the window opens on
	 * the event thread with only the last flag true.
	 */
	public static void executeShowIceReality()
	{
		if (SceneGraphTransmitterAvenueManager.doesLibraryExist(SceneGraphTransmitterAvenueManager.LibraryAvenue.Remote))
		{
			SceneGraphTransmitter.requestServerClose();
		} else
		{
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run()
				{
					logger.info("Executing action: " + "ICEreality Server");
					SceneGraphTransmitter.openWindow(false, false, false, false, true);
				}
			});
		}
	}

	/**
	 * Runs on the event thread and opens the window variant chosen by withUnity.
	 */
	public static void executeShowIceVR(final boolean withUnity)
	{
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				logger.info("Executing action: " + "ICEvr");
				// Opening this window freezes the showIceScapes entries and their buttons, not the
				// VR ones.
				freezeIceScapesUI();
				// Example: withUnity false calls openWindow(true, false, bit64, false, false);
				// withUnity true calls openWindow(false, true, false, bit64, false), where bit64
				// is isRegistrationBitOn(64).
				SceneGraphTransmitter.openWindow(!withUnity, withUnity, (withUnity ? false : IceBoxConfiguration.isRegistrationBitOn(64)), 
						(withUnity ? IceBoxConfiguration.isRegistrationBitOn(64) : false), false);
			}
		});
	}

	/**
	 * Disables both static showIceScapes items for IceBoxApp's current solution.
	 */
	public void freezeIceScapesMenuItem()
	{
		showIceScapes.setEnabled(false, IceBoxApp.getCurrentSolution());
		showIceScapesExternal.setEnabled(false, IceBoxApp.getCurrentSolution());

	}

	/**
	 * Re-enables both static showIceScapes items; the frozen flag is cleared separately by
	 * resetIceScapesEnabledState.
	 */
	public void resetIceScapesMenuItem()
	{
		showIceScapes.setEnabled(true, IceBoxApp.getCurrentSolution());
		showIceScapesExternal.setEnabled(true, IceBoxApp.getCurrentSolution());
	}

	public static  boolean isIceScapesButtonFrozen()
	{
		return iceScapesButtonFrozen;
	}

	public static void resetIceScapesEnabledState()
	{
		iceScapesButtonFrozen = false;
	}

	/**
	 * Sets the static flag, disables both items through the singleton, and freezes the buttons on
	 * the main panel and in Render3D; getMainPanel() is dereferenced, so a main panel must exist.
	 */
	private static void freezeIceScapesUI()
	{
		iceScapesButtonFrozen = true;
		Menus.getInstance().freezeIceScapesMenuItem();
		IceBoxApp.getMainPanel().freezeIceScapesButton();
		Render3D.freezeIceScapesButton();
	}

	/**
	 * Opening this window freezes the VR entries. Without withUnity it calls openWindow(false,
	 * false, true, false, false); with it, openWindow(false, false, false, true, false).
	 */
	public static void executeShowIceScapes(final boolean withUnity)
	{
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				logger.info("Executing action: " + "ICEscapes");
				freezeVR_UI();
				SceneGraphTransmitter.openWindow(false, false, !withUnity, withUnity, false);
			}
		});
	}

	/**
	 * Disables showVR and showVRExternal for the current solution.
	 */
	public void freezeVRMenuItem()
	{
		showVR.setEnabled(false, IceBoxApp.getCurrentSolution());
		showVRExternal.setEnabled(false, IceBoxApp.getCurrentSolution());
	}

	/**
	 * Re-enables showVR and showVRExternal; the frozen flag is cleared separately by
	 * resetVREnabledState.
	 */
	public void resetVRMenuItem()
	{
		showVR.setEnabled(true, IceBoxApp.getCurrentSolution());
		showVRExternal.setEnabled(true, IceBoxApp.getCurrentSolution());
	}

	public static boolean isVRButtonFrozen()
	{
		return vrButtonFrozen;
	}

	public static void resetVREnabledState()
	{
		vrButtonFrozen = false;
	}

	/**
	 * Same freeze sequence as freezeIceScapesUI, applied to the VR flag, items and buttons.
	 */
	private static void freezeVR_UI()
	{
		vrButtonFrozen = true;
		Menus.getInstance().freezeVRMenuItem();
		IceBoxApp.getMainPanel().freezeVRButton();
		Render3D.freezeVRButton();
	}

	/**
	 * Builds a new action per call that captures the given key stroke and passes it to the alike
	 * selection. isVisible always returns false, so addIceActionToMenu and other visibility checks
	 * leave it out of menus.
	 */
	public IceAction getAlikeSelectionAction(final KeyStroke key)
	{
		return new IceAction("Select alike down", null) {
			@Override
			public void actionPerformed(AppView appView)
			{
				logger.info("Executing action: " + getActionInfo());
				Menus.getCommandModule(appView).executeAlikeSelection(appView.getSolution(), key);
			}

			@Override
			public boolean isVisible()
			{
				return false;
			}
		};
	}

	public static void runMultipleNonRedundantElevationCommand(AppView cci, boolean projectOntoSolidOnly, ElevationCompareCredentials ec)
	{
		// Credentials are checked first, and satisfyCredentials runs only when that check fails.
		// The end-cap redundancy flag is always true.
		if (ec.checkCredentials(cci.getSolution(), null) || ec.satisfyCredentials(cci.getSolution(), true, cci.getMainFrame()))
		{
			Class elevationSegment = ec.getSegmentClass();
			boolean redundancyCheckAllOnSameEndCap = true;
			Report r = cci.getSolution().getReport(ec.getReportType());
			getCommandModule(cci).executeAddMultipleNonRedundantElevationsCommand(cci, r, elevationSegment, projectOntoSolidOnly, redundancyCheckAllOnSameEndCap);
		}
	}

	private void runConsolidateElevationsCommand(AppView cci, ElevationCompareCredentials ec, boolean useWorst)
	{
		// Same credential gate as runMultipleNonRedundantElevationCommand; the report and segment
		// class both come from the credentials.
		if (ec.checkCredentials(cci.getSolution(), null) || ec.satisfyCredentials(cci.getSolution(), true, cci.getMainFrame()))
		{
			Report r = cci.getSolution().getReport(ec.getReportType());
			Class clss = ec.getSegmentClass();
			getCommandModule(cci).executeConsolidateElevationsCommand(cci, r, clss, useWorst);
		}
	}

	/**
	 * Falls back to building an uncompiled report when the solution has none of that type, then
	 * fires model events on the command thread after the viewer is created.
	 */
	public static void showReportTreeViewer(AppView cci, int reportType, String title)
	{
		Solution solution = cci.getSolution();
		Report report = solution.getReport(reportType);
		if (report == null)
			report = solution.buildUnCompiledReport(reportType);

		new ReportTreeViewer(cci.getMainFrame(), title, report, false);
		fireModelEventsOnCommandThread(solution);
	}

	/**
	 * The worksheet is created on the calling thread and its frame fetched with it; the frame is
	 * shown on the event thread.
	 */
	public static void buildAndShowWorksheet(GeneralQuote generalQuote, final Solution solution)
	{
		IceWorksheet iceWorksheet = generalQuote.createQuoteWorksheet(solution);
		final IceWorksheetFrame worksheetFrame = IceWorksheetFrame.getInstance(solution, new IceWorksheet[] { iceWorksheet });
		GuiUtilities.runInEventDispatchThread(new Runnable() {
			@Override
			public void run()
			{
				worksheetFrame.setVisible(true);
			}
		});
		// Events are fired inside a command and the frame is brought to front afterwards on the
		// event thread, so it ends up in front once listeners have run.
		Command c = new Command(solution, true) {
			@Override
			protected boolean doAction() throws CommandException
			{
				solution.fireModelEvents();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run()
					{
						worksheetFrame.toFront();
					}
				});
				return true;
			}
		};
		c.scheduleExecute(CommandModule.getIceConsole());
	}

	/**
	 * With a main panel, this quote item becomes the panel's current quote when its label differs,
	 * then the quote is shown with the panel's quote window listener; without a main panel it is
	 * shown without a listener.
	 */
	private void showGeneralQuote(Solution solution, int quoteId, IceAction quoteMenuItem)
	{
		if (IceBoxApp.getMainPanel() != null)
		{
			IceBoxMainPanel mmp = IceBoxApp.getMainPanel();
			if (!quoteMenuItem.getBoxText().equals(mmp.getCurrentQuote()))
			{
				mmp.setCurrentQuote(quoteMenuItem.getIceBoxMainPanelAction(mmp));
				logger.trace(quoteMenuItem.getBoxText() + " set as default");
			}
			GeneralQuote.showQuote(solution, quoteId, mmp.getQuoteWindowListener());
		} else
		{
			GeneralQuote.showQuote(solution, quoteId);
		}
	}

	/**
	 * Both commands are built on the calling thread and handed to an InstaBlockSIFWizardModel; the
	 * wizard itself is created and started on the event thread. waitForCompletion goes to
	 * IceWizard, and the finished listener is attached only when given.
	 */
	private void runInstaBlock(InstaBlocker instaBlocker, CommandInterator cci, Component component,
			final ActionListener finishedListener, final JFrame appFrame, final boolean waitForCompletion)
	{
		final InstaBlockCommand instablockCommand = new InstaBlockCommand(cci, instaBlocker, component, false);
		final ImportCAPOptionsCommand sifImportComand = new ImportCAPOptionsCommand(appFrame, cci, null, false);
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				InstaBlockSIFWizardModel m = new InstaBlockSIFWizardModel(instablockCommand, sifImportComand);
				IceWizard dialog = new IceWizard(IceApp.getAAppFrame(), m, waitForCompletion);
				if (finishedListener != null)
				{
					dialog.addFinishedListener(finishedListener);
				}
				dialog.startWizard();
			}
		});
	}

	/**
	 * Private: field initialisers build every action before init() runs, so init() can rely on all
	 * of them being present. getInstance is the only way to obtain an instance.
	 */
	private Menus()
	{
		init();
	}

	//singleton retriever.
	public static Menus getInstance()
	{
		// Created on the first call; every later call returns the same instance.
		if (menus == null)
			menus = new Menus();
		return menus;
	}

	/**
	 * Rebuild the menu bars of all views.
	 */
	public void rebuildAllViews () {
		// If a CAD view is registered, a lisp defun string is sent through its command thread and
		// the CAD side rebuilds its own menus; only without one are the registered views rebuilt
		// here. Exceptions are printed and logged, not rethrown.
		try {
			ICadIceDocumentListener cadView = getAnICadDocumentListenerView();
			if (cadView != null) {
				//The autocad plugin will rebuild menus itself.
				cadView.getCommandThread().sendCommand("(defun c:icerebuildmenus nil nil) ");
			}
			else {
				rebuildAllViewsFromLispOrMenus();
			}

		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(Menus.java,8233)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Rebuild all of the registered views' menus.
	 */
	public void rebuildAllViewsFromLispOrMenus () {
		// Rebuilds views in registration order; the try wraps the whole loop, so the first
		// exception stops it and later views are not rebuilt.
		try {
			for ( AppView view : views ) {
				view.rebuildMenus() ;
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(Menus.java,8249)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Registers a view, unless it is already registered.
	 * @param view - a view that wants to receive updates
	 */
	public void registerView ( AppView view ) {
		// Duplicate registrations are ignored through contains, which compares with equals.
		if (!views.contains(view)) {
			views.add(view);
		}
	}

	/**
	 * Removes the specified view from the view list.
	 * @param view
	 */
	public void removeView ( AppView view ) {
		// The root menu's per-view widgets are destroyed for panel and CAD views before the view
		// leaves the list; other view types are only removed.
		if (view instanceof IceBoxMainPanel) {
			rootMenu.destroyView((IceBoxMainPanel)view);
		}
		else if (view instanceof ICadIceDocumentListener) {
			rootMenu.destroyView((ICadIceDocumentListener)view);
		}
		this.views.remove(view);
	}

	/**
	 * Gets an autocad document listener, if one exists.
	 * @return an autocad view (null if there are no autocad views)
	 */
	public ICadIceDocumentListener getAnICadDocumentListenerView () {
		// Returns the first CAD document listener in registration order.
		for ( AppView view : this.views ) {
			if ( view instanceof ICadIceDocumentListener ) {
				return (ICadIceDocumentListener)view ;
			}
		}
		return null ;
	}

	//
	// Command Module Helpers
	//

	public static CommandModule getCommandModule(AppView view) {
		// One CommandModule per solution, looked up from the view's solution on every call.
		return CommandModule.getInstance(view.getSolution());
	}

	//
	// Utils
	// 
	public static void addIceActionToMenu( JPopupMenu menu, IceAction action, IceBoxMainPanel view) {
		// Hidden actions are skipped; visible ones are wrapped for the given panel before being
		// added.
		if (action.isVisible()) {
			menu.add(action.getIceBoxMainPanelAction(view));
		}
	}

	/**
	 * Gets the properties action v3 if it's visible, otherwise v2 if it's visible, otherwise v1 if it's visible,
	 * otherwise null.
	 */
	public static IceAction getPrimaryPropertiesAction() {
		// Preference order V3, V2, V1; each isVisible reads only its own IceBoxApp flag.
		if(Menus.getInstance().propertiesV3.isVisible()) {
			return Menus.getInstance().propertiesV3;
		}
		else if(Menus.getInstance().propertiesV2.isVisible()) {
			return Menus.getInstance().propertiesV2;
		}
		else if(Menus.getInstance().propertiesV1.isVisible()) {
			return Menus.getInstance().propertiesV1;
		}
		else {
			return null;
		}
	}

	/**
	 * Gets the finish editor v2 if it's visible, otherwise v3 if it's visible, otherwise null.
	 */
	public static IceAction getPrimaryFinishesAction() {
		// Here V2 is preferred over V3.
		if(Menus.getInstance().finishEditorV2.isVisible()) {
			return Menus.getInstance().finishEditorV2;
		}
		else if(Menus.getInstance().finishEditorV3.isVisible()) {
			return Menus.getInstance().finishEditorV3;
		}
		else {
			return null;
		}
	}
	
	public void populateMostRecentItemsList() {
		/*
		  ** populate recent files list
		 */
		File file = new File( Path.MOST_RECENT_FILES_LIST_PATH );
		BufferedReader reader;
		try {
			// Lines are appended to the static list without clearing it first.
			reader = new BufferedReader( new FileReader( file ) );
			try {
				String line = reader.readLine();
				// Reading stops at end of file or at the first line of length 0 or 1, so entries
				// after a blank line are ignored. Cloud paths are skipped; other lines are stored
				// as absolute paths.
				while ( line != null && line.length() > 1 ) {
					if ( CloudFileSystemUtilities.isCloudPath(line) ) {
						//not supported
					} else {				
						recentFilesListVector.add( new File( line ).getAbsolutePath() );
					}
					line = reader.readLine();
				}
			} finally {
				// The reader is closed in finally, whether reading succeeds or throws.
				reader.close();
			}
		} catch ( IOException e ) {
			// a missing list file is not logged
			if ( !( e instanceof FileNotFoundException ) )
				logger.debug( "Error reading recent files list. Recent files list will be empty", e );
			// Any IOException, including a missing file, replaces the list with an empty one and
			// discards lines read before the failure.
			recentFilesListVector = new ArrayList<>();
		}
	}
	
	private static void populateFilesMenuWithMostRecentFiles(JMenu menu) {

		// count starts at 1 and at most max (10) items are made. Example: with 12 paths, items 1
		// to 10 are added, count reaches 11 and the eleventh path ends the loop; with 0 paths
		// count stays 1 and the placeholder is used.
		int count =1;//stays 1 when no recent file was added
		final int max = 10;
		String createItem = null;
		
		for ( final String s: recentFilesListVector) {
			if (count<=max) {
				// With a live JMenu the item is rendered into it for the main panel; with null it
				// goes into the shared submenu model.
				OpenRecentFileAction openItem = new OpenRecentFileAction(s, null,  s);
				if(menu!=null)
					openItem.populateView(menu,IceBoxApp.getMainPanel());					
				else
					mostRecentFilesMenu.add(openItem);
				count++;
			}
			else {
				break;
			}
		}
		if (count==1) {
			// In a live menu the placeholder is also disabled for the main panel's solution, which
			// needs a main panel to exist.
			if(menu!=null) {					
				noRecentFilesAction.populateView(menu,IceBoxApp.getMainPanel());
				noRecentFilesAction.setEnabled(false,IceBoxApp.getMainPanel().getSolution());					
			}
			else
				mostRecentFilesMenu.add(noRecentFilesAction);
		}     
	}

	public static void refreshFilesMenu() {
		// Acts only once the recent-files submenu has a real JMenu: that menu is emptied and
		// refilled straight from recentFilesListVector, while the model's items are left
		// unchanged.
		JMenu menu = mostRecentFilesMenu.getRealMenu();
		if(menu!=null) {
			menu.removeAll();
			populateFilesMenuWithMostRecentFiles(menu);
		}
	}

	/**
	 * Populates the entity creation tools for the debug menu.
	 */
	private void populateEntityCreationToolsDebug(IceSubMenu menu) {
		// The developer typical entry is an anonymous action made here; its CreateTypicalAction is
		// built on the calling thread and run on the event thread with a null event.
		menu.add(createNewCustomAccessoryItem);
		menu.add(new IceBoxAction ( "Create developer typical...", null ) {
			
			@Override
			public void boxActionPerformed(IceBoxMainPanel panel) {
				final CreateTypicalAction typicalAction = new CreateTypicalAction(panel, true);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						typicalAction.actionPerformed(null);
					}
				});
			}
		});
	}
	

	//
	// Reports and Elevations
	//

	/**
	 * Schedules a full model fire events command on the ice console.
	 * @param solution
	 */
	public static void fireModelEventsOnCommandThread(Solution solution) {
		// Check boxes above that change display state without their own Command use this to get
		// the redraw onto the console.
		new FireModelEventsCommand(solution, true).scheduleExecute(CommandModule.getIceConsole());
	}
	

	/**
	 * Asks for confirmation only when the solution has inventory reporting active.
	 */
	public static class RemoveAllReportsAction extends IceAction {
		public RemoveAllReportsAction() {
			super("Remove all reports", null);
		}

		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			// result starts at 0, which equals JOptionPane.YES_OPTION, so with no inventory
			// reporting the reports are reset without asking; with it active, only a Yes answer
			// resets them.
			int result = 0;
			if(view.getSolution().isInventoryReportingActive()) {
				result = GuiUtilities.showConfirmYesNoDialog(view.getMainFrame(),
						" By closing all reports you will not be able  \n to use " + 
								"stock from the Inventories you have imported \n " +
								"Close All Reports ?", "Reconfiguration Warning");
			}
			if(result == JOptionPane.YES_OPTION) {
				new ResetReportsCommand(view.getSolution(), true).scheduleExecute(CommandModule.getIceConsole());
				return;
			}	
		}
	}

	/**
	 * Suspends every report on the view's solution and then fires model events on the command
	 * thread.
	 */
	public static class SuspendAllReportsAction extends IceAction {
		public SuspendAllReportsAction() {
			super("Suspend All reports", null);
		}

		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			view.getSolution().suspendAllReports();
			fireModelEventsOnCommandThread(view.getSolution());
		}
	}

	public static class SkpWarehouseIceBoxAction extends IceBoxAction {
		
		/**
		 * Static, so every instance of this action shares one window reference; it is set on the
		 * first run and never cleared.
		 */
		private static Skp3dWarehouseCEF instance = null;
		public static final String TITLE = "Insert model from 3D Warehouse";

		public SkpWarehouseIceBoxAction() {
			super(TITLE, null);
		}

		@Override
		public void boxActionPerformed(IceBoxMainPanel panel) {
			logger.info("Executing action: " + getActionInfo());
			// Opens or brings the warehouse window to front on a separate thread.
			Runnable r = new Runnable() {
				public void run() {
					// First run: fetch, open and bring to front. Later runs: a hidden window is
					// brought to front and shown again; a visible one is only brought to front.
					if (instance == null) {
						instance = Skp3dWarehouseCEF.getInstance();
						instance.openSkp3DWarehouse();
						instance.toFront();
					}
					else if (!instance.isVisible()) {
						instance.toFront();
						instance.setVisible(true);
					}
					else {
						instance.toFront();
					}
				}
			};

			new Thread(r).start();
		}
	}
}
