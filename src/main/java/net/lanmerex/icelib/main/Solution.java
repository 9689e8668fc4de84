/*
 * Models one design as the root of an entity tree and handles everything done to it as a whole:
 * loading the shared reference data into static world maps, adding and merging entities, solving,
 * drawing, selection, reports and XML persistence. A main solution is guarded by a fair read/write
 * lock. Changes and solves are expected under the write lock on the command queue, while drawing
 * and quote compilation take the read lock. solve() runs pre-solve listeners, the child solver,
 * after-solve hooks, post-solve listeners, then validation and warnings, in a fixed order. Model
 * events then notify listeners in a stage one, report and stage two sequence, and loading a file
 * also overwrites application-wide static settings such as units, currency and solver flags.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.concurrent.SolveMonitor;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryInitialization;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.ImageIcon;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.ice3dviewer.UserBookMarksSettings;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.UpgradeListener;
import net.lanmerex.icelib.filehandling.DBRead;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.attributes.priceTable.PricingTable;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.header.DataHeader;
import net.lanmerex.icelib.main.header.UserTypicalSolutions;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportMainHeading;
import net.lanmerex.icelib.report.ReportSubHeading;
import net.lanmerex.icelib.report.TagRegister;
import net.lanmerex.icelib.ui.attribute.explorer.utility.Category;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.utils.IceVersionHistory;
import net.lanmerex.icelib.warnings.Warning26OptionExpired;
import net.lanmerex.icelib.warnings.WarningReason0025;
import net.lanmerex.icelib.warnings.WarningReason0050;
import net.lanmerex.icelib.warnings.WarningReason0117;
import net.lanmerex.icelib.warnings.WarningReason0169;
import net.lanmerex.icelib.warnings.WarningReason0193;
import net.lanmerex.icelib.warnings.WarningReason0252InvalidPost;
import net.lanmerex.icelib.warnings.WarningReason0339;
import net.lanmerex.icelib.warnings.WarningReason4002;
import net.lanmerex.icelib.warnings.underwood.WarningDefinitionLibrary;
import net.lanmerex.utilities.IceFileLockManager;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.SnapshotVector;
import net.dalmedex.common.utilities.IceVersion;
import net.dalmedex.icebox.attribute.filters.AlternateAttributeValue;
import net.dalmedex.icebox.database.ConnectionManager;
import net.dalmedex.icebox.database.SolutionDatabaseUtilities;
import net.dalmedex.icebox.listeners.IceListener;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorFactory;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.triggersystem.SupportOptionData;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerAttributeMappingData;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSnappingEdgeData;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.inventory.InventoryReport;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.versioncontrol.VersionControlManager;
import net.dalmedex.industry.walls.warnings.WarningReason0096;
import net.dalmedex.industry.walls.warnings.WarningReason0132;

import org.apache.log4j.Logger;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import javax.swing.SwingUtilities;
import net.lanmerex.LoadConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.CommandQueue;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.lanmerex.icelib.main.custom.CustomLibraryGroup;
import net.lanmerex.icelib.main.custom.ui.CustomLibraryEditor;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnapTransformData;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapController;
import net.lanmerex.icelib.ui.FinishStyleInterface;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.MergeableSnapPointHost;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import com.dalmedex.connectors.system.ConnectorsSystem;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.io.UniqueIdMappingLoadManager;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.quote.QuoteBucketCompiler;
import net.lanmerex.icelib.utils.CountableSolutionItem;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.WarningReason0192;
import net.lanmerex.icelib.warnings.WarningReason0233;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.SessionTimers;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.palette.wrappers.WrapperManager;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.interfaces.SolutionPostSolveListener;
import net.dalmedex.icecore.basemodule.interfaces.SolutionPreSolveListener;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceGlobalItemCounterAdapter;
import net.dalmedex.industry.walls.tiles.GenericCutout;
import net.dalmedex.industry.walls.warnings.WarningReason0076;
import net.dalmedex.industry.walls.warnings.WarningReason0097;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import java.util.ConcurrentModificationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.ReportDataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLineHostAspect;
import net.lanmerex.utilities.SortedCollection;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanel;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TraitUpgrader;
import net.dalmedex.industry.electrical.GenericElectricalBox;
import net.dalmedex.industry.walls.electrical.GenericFacePlate;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeEntityCommandInvoker;
import com.dalmedex.icebox.icecore.aspects.BasicRenderVisibilityModeAspect;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.aspects.IceInstawallAspect;
import com.dalmedex.icebox.icecore.aspects.IceRenderVisibilityModeAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import java.util.NoSuchElementException;
import net.lanmerex.PartnerPoints;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.utils.GVTLibrary;
import net.lanmerex.utilities.TypeFilter;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icecore.basemodule.baseclasses.AbstractILine;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.DynamicImage;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.xith.MemorySensitiveGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.IllegalSceneGraphOperation;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeMap;
import java.util.TreeSet;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.FloorTextureSettings;
import net.lanmerex.icebox.ice3dviewer.UserMusicSettings;
import net.lanmerex.icebox.ice3dviewer.UserSkyBackgroundsSettings;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;
import net.lanmerex.icelib.main.header.UserFloorTextureSettings;
import net.lanmerex.icelib.main.header.UserInfo;
import net.lanmerex.icelib.main.header.UserLayerSettings;
import net.lanmerex.icelib.main.snapping.SnappingRule;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.util.ReportUtility;
import net.lanmerex.icelib.warnings.underwood.WarningMetaData;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.plugin.systemInterfaces.IceProfileAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSaveLoadAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSolutionHeaderAdapter;
import net.dalmedex.icecore.versioncontrol.ICEFileOpenState;
import net.dalmedex.icecore.versioncontrol.VersionControlActiveApplications;
import net.dalmedex.icecore.versioncontrol.VersionControlUtilities;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableSolver;
import net.dalmedex.icecore.versioncontrol.FailedVersionMessage;
import javax.swing.tree.TreeNode;
import net.lanmerex.icelib.StatObject;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.util.SolutionComparor;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;
import net.dalmedex.icecore.move.moveaids.snap.ILineSnapManagerWithResult;
import net.dalmedex.industry.walls.AbstractFrame;
import net.dalmedex.industry.walls.AbstractFrameFilter;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.licensing.Authorization;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.quote.JDICBrowserPanel;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.audio.MusicDialog;
import net.dalmedex.catalogs.cableSystem.WallBoxHostable;
import net.dalmedex.catalogs.cableSystem.utils.AutoCableStampAssistant;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCornerWorksurface;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.BasicArchWall;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicRemainderManager;
import net.dalmedex.icecore.basemodule.interfaces.Accessorizable;
import net.dalmedex.icecore.basemodule.interfaces.Arm;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileLock;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileUtilities;
import net.dalmedex.icecore.inventory.ReconfigurationQuoteDialog;
import net.dalmedex.icecore.memory.CacheRegistry;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import com.dalmedex.icebox.icecore.aspects.IceStaleProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.io.resourceWriters.InternalIceFileResourceManager;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomCatalogItemContainer;
import com.dalmedex.icebox.icecore.tweaker.TweakerManager;
import java.util.Queue;
import net.lanmerex.AuthorizationProxy;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.custom.CustomNonVisibleItemContainer;
import net.lanmerex.icelib.custom.NonVisibleCatalogItemContainer;
import net.lanmerex.icelib.electrical.WireIntentFactory;
import net.lanmerex.icelib.main.commandmodules.SaveCommand;
import net.lanmerex.icelib.quote.QuoteSummary;
import net.lanmerex.icelib.utils.CannotExistInSolution;
import net.lanmerex.icelib.warnings.WarningReason4006;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntentFactory;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicElectricalConfiguration;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicElectricalSolution;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularIntentContainer;
import com.dalmedex.icebox.icecore.aspects.utilities.ReflectiveDefaultUtilities;
import java.awt.Component;
import javax.swing.JOptionPane;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.ui.NonVisibleItemController;
import net.lanmerex.icelib.ui.dataEditor.optionview.TransformAdjustmentMode;
import net.lanmerex.utilities.ShowConflictedDialog;
import net.dalmedex.icecore.basemodule.baseclasses.AbstractBaseWorksurface;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.seating.BasicChair;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.industry.walls.AbstractIntersection;
import java.util.SortedSet;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.constants.OptionNameConstants;
import net.lanmerex.icelib.constants.TypeNameConstants;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.ui.NonVisibleItem;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.dalmedex.icebox.camera.IceCamera;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.BasicArchFloor;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;
import net.dalmedex.industry.walls.doors.DoorInterface;
import com.dalmedex.icebox.icecore.aspects.DefaultSolutionOccupantAspect;
import com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import javax.swing.tree.MutableTreeNode;
import net.lanmerex.icelib.filehandling.exceptions.UserCanceledException;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.utilities.IceMessageWindowFactory;
import net.lanmerex.utilities.Moveable3D;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.baseclasses.Basic3DILine;
import net.dalmedex.icecore.basemodule.baseclasses.PortableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LocationTagable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.move.moveaids.snap.SimpleSnapAspect;
import net.dalmedex.icecore.move.moveaids.snap.legacy.LegacySimpleSnapProvisoryAspect;

/**
 * Solution class. This is a set of Entity Drawings and Relevant data.
 *
 *
 * A solution is the root entity that gets saved, together with its settings, reports, discount
 * table, tag register and version history. Typical and sample solutions save a reduced form with
 * no report data and no data header.
 *
 * A saved design file's root entity; loading it also writes many static and global settings
 * (units, currency, solver flags, snapping, partner margins), so opening a file changes
 * application-wide state.
 *
 * Holds the user's selection, the reports keyed by report type id, the tag register and
 * per-solution settings; resetSolution returns it to an empty "untitled" state and clears
 * process-wide caches.
 *
 * Class that is responsible for and owns the solving and draw of the application.
 */
public class Solution extends TypeableEntity implements FileNameConstants, DatabaseConstants, VisibleSolutionInterface, Mirrorable
{
    /**
     * Callback told each time model events are requested. It is called inside
     * createModelEventHandler before the enabled check, so it fires even while model events are
     * switched off and no stage runs.
     */
    public interface FireModelEventsListener
    {
		/**
		 * The three flags arrive by position from createModelEventHandler: the first drives the
		 * stage one listeners, the second the report stage and the third the stage two listeners,
		 * whatever the caller named them.
		 */
		public void modelEventsFired(boolean stage1HasValueChanged,
		                             boolean runReportModelEvents,
		                             boolean stage2HasValueChanged);
    }

    private static final long serialVersionUID = 5321125157050442015L;
    // *** INSTANCE VARIABLES ***
    private static Logger logger = Logger.getLogger(Solution.class);
    /**
     * Display and solver preferences for this one solution. writeXMLFields writes them and
     * setFieldInfoFromXML reads them back; buildClone gives the clone its own cloned copy, and
     * resetSolution resets them in place.
     */
    private SolutionSetting solutionSetting = new SolutionSetting();

    /**
     * Fair mode, so waiting readers and writers are granted roughly in arrival order. For the main
     * solution, structural changes and solves are expected under the write lock (see getWriteLock
     * and isMissingRequiredWriteLock), while drawing and quote compilation take the read lock.
     */
    private ReentrantReadWriteLock rwLock =
        new ReentrantReadWriteLock( true );
    /**
     * Cached views of rwLock used by the lock helpers below. Unlocking either one on a thread that
     * does not hold it throws IllegalMonitorStateException, so every release must pair with an
     * earlier get on the same thread.
     */
    private ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();
    private ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();

    // is solution last saved after 1.0.8.3 production version
    public boolean isVersionAfter1083 = false;
    // This file was created before 1.2.0.2
    public boolean isVersionBefore1202 = true;
    public boolean isTesting = false;
    // true when the file was saved after 1.58.0.39
    public boolean saveUsedCatalogOnlyVersion = true;

    /**
     * Static list shared by every instance; refreshWorldFromDB clears it before it reloads the
     * world.
     */
    public static Vector< String > databases = new Vector< String >();

    /**
     * For each light-weight type id, the child types that may or must appear under it. The inner
     * map uses each entry as both key and value, and only its key set is read, by getRequiredTypes
     * and getRequiredChildTypes.
     */
    public static HashMap<String,HashMap<PossibleRequiredType,PossibleRequiredType>> possibleRequiredTypes;
    /**
     * Attribute name to a map from value to alternate value. It stays null until
     * addAlternateAttributeValues stores the first entry, and getAlternateAttributeValue returns
     * null while it is null.
     */
    public static HashMap< String, HashMap< String, AlternateAttributeValue > > alternateAttributeValues;
    /**
     * The world maps are static and shared by every Solution. initWorld creates and fills them. If
     * worldTypes, worldOptions, worldAttributeProxy or worldLightWeightTypes is null, the next
     * initWorld call reloads everything from the databases.
     */
    public static HashMap< String, TypeObject > worldTypes;
	public static HashMap<String, String> catalogSearchTokens;	// for searching catalogs in database
    public static HashMap< String, OptionObject > worldOptions;
    /**
     * Catalogs known to the application. loadLocalCatalogs checks it by database name to decide
     * whether a catalog named in a file still has to be loaded.
     */
    public static HashMap<String, Catalog> catalogs = new HashMap<String, Catalog>();
    /**
     * Maps an attribute key to its world attribute name. transferUserAttributes scans it to find
     * every key that is an alias of the same name.
     */
    public static HashMap< String, String > worldAlternateAttributeNames =
        new HashMap< String, String >();
    public static HashMap<String, Collection<String>> worldAlternateNamesToAttributeID = new HashMap<String, Collection<String>>();
    public static HashMap<String, AttributeProxy> worldAttributeProxy; // *** NOTE: these are shared across all instances
    public static Vector< String > worldRemovedAttributeProxies =
        new Vector< String >();
    /**
     * Light-weight types by id. getRequiredChildTypes resolves child light-weight ids through this
     * map, and deleteLWTypeFromEditor removes entries from it.
     */
    public static HashMap<String, LightWeightTypeObject> worldLightWeightTypes = new HashMap<String, LightWeightTypeObject>();
                                                        // weight types in
    public static HashMap<String, FlagObject> flags = new HashMap<String, FlagObject>();
    public static Vector< ReportMainHeading > reportMainHeading =
        new Vector< ReportMainHeading >();
    public static Vector< ReportSubHeading > reportSubHeading =
        new Vector< ReportSubHeading >();

    public static SupportOptionData supportOptionData =
        new SupportOptionData();
    public static TriggerSnappingEdgeData triggerSnappingEdgeData =
        new TriggerSnappingEdgeData();
    public static TriggerAttributeMappingData triggerAttributeMappingData =
        new TriggerAttributeMappingData();

    /**
     * Loaded containers keyed by the type's unique id in the upper 32 bits plus the option's
     * unique id. For example, type 3 and option 5 give 3 * 2^32 + 5 = 12884901893.
     * getGenericAttribute fills this lazily from the string-keyed map below.
     */
    public static HashMap<Long,GenericAttributeContainer> genericAttributes = new HashMap<Long,GenericAttributeContainer>();
    // Key is "<typeId>,<optionId>"
    public static HashMap<String,GenericAttributeContainer> unloadedGenericAttributes = new HashMap<String,GenericAttributeContainer>();

    /**
     * Created empty by initWorld and handed to the database loader, which fills it.
     */
    public static PricingTable rawPriceTable;
    public static Vector classListing = new Vector();
    private String cadSolutionId;
    /**
     * Catalogue tree of sample solutions, built lazily by populateTree. It is created before its
     * contents are filled, so readers may see it while it is still being populated.
     */
    private static SolutionSet worldSolution;

    private ImageIcon icon = null; //Used to display the solution to the User.
    /**
     * Model listeners by phase. Stage one and stage two listeners each get a new thread per event.
     * Report listeners run in priority order on the thread that runs the handler. Which collection
     * a listener joins is decided by its getStage() value.
     */
    private Collection< DataModelListener > stage1DataModelListeners = new Vector< DataModelListener >( 10, 10 );
    private Collection< DataModelListener > stage2DataModelListeners = new Vector< DataModelListener >( 10, 10 );
    private Collection< DataModelListener > reportDataModelListeners = new Vector< DataModelListener >( 10, 10 );
    /**
     * Notified by fireSelectionEvents, one new thread per listener. Access is synchronized on this
     * solution when adding or removing.
     */
    private Vector< SelectionListener > selectionListeners = new Vector< SelectionListener >( 10, 10 );
    private Ice2DRootNode solution2DNode;
    /**
     * Insertion-ordered, so the "first" picked entity is the earliest one added. It is meant to be
     * read or changed only while pickedEntitiesLock is held, as getPickedEntities asserts.
     */
    private Set< Selectable > pickedEntities = new LinkedHashSet< Selectable >();
    private final ReentrantLock pickedEntitiesLock = new ReentrantLock();
    private
    Collection<? extends EntityObject> additonalPickedEntities;
    private Selectable lastPickedEntity; // Keep trace of the last selected entity
    private NoDuplicateVector< Selectable > overLappingEntities =
        new NoDuplicateVector< Selectable >();
    private boolean pickedBoxMode = false;
    private DataHeader dataHeader;
    private SnapshotVector<IceEntity> selectedEntities = new SnapshotVector<>(10, 10); // This keeps track of the selection made by users. It's useful when you need to check some selected entities.

    /**
     * calculateEntityWorldSpaceMatrix always resets this to identity, so the root adds no
     * transform of its own to its children.
     */
    private Matrix4f solutionWorldSpaceMatrix = new Matrix4f();

    public static final float MIN_WALL_LENGTH = 4.0f;

    private String iceFilePath = null;
    private String iceFileName = null;
    private String iceFileCreateDate = "";
    private boolean iceFileModified = false;

	private boolean iceCadSolution = false; // flag that indicates this solution is part of ICECAD.

    // Session
    private boolean isReadOnlySession = false;

    private static final String ICE_CAD_SOLUTION_XML_KEY = "iceCadSolution";

    /**
     * Layer nodes restored from the file's data header; each element is an Ice2DLayerNode,
     * inserted into the 2D root node during loading when one exists.
     */
    private Vector allSavedLayersSettings = new Vector();

    private boolean isTypicalSolution = false;
    private String typicalSolutionIconFileName = null;
    private String relativeTreePath;

    private String typicalSolutionImagePath = null;

	/**
	 * The logic for a sample solution is the same as for a typical solution.
	 */
	public boolean isSampleSolution = false;
	public  boolean isMainSolution=false; // Solution is main or temporary ?
    public boolean isSnappableSolution = false;
    private boolean isSnapped = false;
    private String solutionCreator = "";

    private String description;
    private String id;

    /**
     * Version of the icefile this solution was read from; null when unknown.
     */
    private IceVersion iceFileVersion = null;

	private boolean isLoading = false; // flag that indicates this solution is being loaded.
	private boolean modifyIntersectionWalls=false;// This flag is used to indicate any changes in the walls is made within an intersection
    private boolean isMerging = false;
    private UserBookMarksSettings userBookMarkSettings = null;
    private UserTypicalSolutions userTypicalSolutions = null;

    /**
     * Reports keyed by report type id. setReport destroys and unregisters any report it replaces,
     * and resetAllReports destroys them all and empties the map.
     */
    private HashMap< Integer, Report > reports =
        new HashMap< Integer, Report >();
	private HashMap<HashMap,Vector3f> reportDiscounts = new HashMap<HashMap,Vector3f>(); // (K: reportKey-reportValue pairs, V: discount vector)
    private TagRegister tagRegister = new TagRegister();
    private String reconfigureFileName = null;

    /**
     * Cached wall count. setWallCount sets it directly, resetWallCount recomputes it from the
     * first of the summed segment counts, and getWallCount returns it.
     */
    private int wallCount = 0;
    /**
     * Taken at the start of each solve. It sizes the solve and notification progress bars and is
     * what getNumberOfEntities returns.
     */
    private int entityCount = 0;
    public static final int MAX_TOOL_COUNT = 5;

    public static boolean IS_LOAD_USER_TYPICAL_IMAGES = true;

    public static int NUM_OF_WALLS_PER_TOOL = 15;
	//This value checks if anything is placed too far from the workspace
	private static float LIMIT_OF_WORKPACE = 100000f;

    public static int totalNumberOfVerticesForCustomEntities = 0; // total number of vertices
                                                                  // for all custom entities

    private IceVersionHistory versionHistory = null;

    /**
     * When false, the next save skips adding a version history entry. writeXMLFields sets it back
     * to true after every save, so turning it off affects one save only.
     */
    private boolean enableVersionHistory = true;
    /**
     * Static and shared by every solution; fed by the lookups that fall back to TraitUpgrader
     * keys.
     */
    private static Collection< UpgradeListener > upgradeListeners =
        new Vector< UpgradeListener >();
    private boolean autoFixSegmentLength = true;
    private boolean continueMerging = true;
    private boolean checkConflictedStyle = false;

    private boolean needToConvertProduct = false;

    /**
     * When true, setFieldInfoFromXML treats a file that has no electricalSolverType entry as new
     * and defaults it to solver version 2, or 3 if a plugin asks for it, instead of version 1.
     */
    public static boolean OPENING_NEW_FILE = false;
    public static HashMap< Integer, String > databasesIndex =
        new HashMap< Integer, String >();

    // Hashmap to store list of all categories for filtering in category
    // explorer

    public static HashMap< String, Category > worldEditorCategories = new HashMap< String, Category >();

    /**
     * Main database connection, created once by initWorld and reused by later reloads and by
     * loadLocalCatalogs.
     */
    private static ConnectionManager databaseConnectionManager;
    private static int dbCounter = 0;
    private boolean icepackExportable = true;
    private String icepackExportableMessage = "";
    private boolean isAddSolution = false; // flag to check if current solution is added to another solution

    private boolean isCutting = false;

    /**
     * Monitor for createModelEventHandler, so only one thread at a time notifies the listeners and
     * runs the handler.
     */
    private Object eventHandlerSyncObject = new Object();
    private ModelEventHandler eventHandler;
    /**
     * While false, model event requests still notify FireModelEventsListeners but start no stages,
     * and a warning is logged.
     */
    private boolean fireModelEventsEnabled = true;
    private Set< FireModelEventsListener > fireModelEventsListeners = new HashSet< FireModelEventsListener >();
    private HashMap< String, UserChosenICEFloor > userImageObjectMap =
        new HashMap< String, UserChosenICEFloor >();
    private Vector< IceListener > listeners = new Vector< IceListener >();

    private BasicFloorFactory basicFloorFactory = null;
    private Viewer3D viewer3D = null;

    private static int solveCalledCount = 0; // count of starting a new solve

    /**
     * Exists only while solve() runs: created at its start and set to null at its end, even after
     * an exception.
     */
    private SolveMonitor solveMonitor;

    /**
     * CAD handle to entity. The map is undo-aware; the register, unregister and lookup methods
     * each hold its monitor.
     */
    private final Map< String, IceEntity > entityReferences = new HashMapWithUndo< String, IceEntity >();
    private boolean isTempTypicalSolution;
	private static int notificationCounter = 0;
    /**
     * Cache for getEntityInSolutionByClass. SolutionChildSolver empties it at the start of each
     * child solve, so cached lists reflect the tree at most as it was since the last solve began.
     */
    private HashMap< Class, List > entitiesInSolutionByClass = new HashMap< Class, List >();
    private static int maxListenerId = 0;

    private boolean shouldClear = false;
	/**
	 * Stays -1 until a loaded file provides totalEntitiesSaved.
	 */
	private int entitiesToLoad = -1;

    /**
     * Last absolute base point passed to setBasePoint. Each call moves the solution by the
     * difference from this point and then stores the new one.
     */
    private Point3f oldBasePoint = new Point3f();
    private boolean isDeleteableTypical;
    private boolean isSameSessionTypical;
    /**
     * Created on the first addKeyAlike; null until then, and clearSolution empties it when it
     * exists.
     */
    private HashMap< String, List< TransformableEntity >> keyAlikeMap;

    /**
     * Built once, when the class is initialized, from the quote adapters present then. Adapters
     * registered later do not appear in it or in AVAILABLE_QUOTES.
     */
    private static final Map< String, String > availableQuotes =
        getAvailableQuotes();
	// A read-only view. Changes to Solution.availableQuotes show through it, and put or remove on
    /**
     * An immutable view over {@link #availableQuotes}.
     */
    public static final Map< String, String > AVAILABLE_QUOTES = Collections.unmodifiableMap( availableQuotes );

    /**
     * Created by the first addInventoryReport. Null or empty means inventory reporting is not
     * active.
     */
    private Map< String, InventoryReport > inventoryReports;
    private static final String INVENTORY_REPORTS_TAG = "inventoryReports";
    private static final String INVENTORY_REPORT_TAG = "inventoryReport";

    /**
     * Looks the type up by the name SolutionType through typeObjectByName, which reads worldTypes
     * directly, so the world maps must already be loaded before this constructor runs.
     */
    public Solution()
    {
        this( typeObjectByName( "SolutionType" ) );
    }

    /**
     * Uses the type's default option and a fresh undo-aware base point at the origin.
     */
    public Solution( String id, TypeObject type )
    {
        this( id, "Solution", type, type.getDefaultOption(),
              new Point3fWithUndo() );
    }

    public Solution( TypeObject type )
    {
        this( "Solution ID", "Solution", type, type.getDefaultOption(),
              new Point3fWithUndo() );
    }

    public Solution( String id, TypeObject type, OptionObject option )
    {
        this( id, "Solution", type, option, new Point3fWithUndo() );
    }

    public Solution( String id, String name, String cadSolutionId, TypeObject type )
    {
        this( id, name, type );
        this.cadSolutionId = cadSolutionId;
    }

    public Solution( String id, String name, TypeObject type )
    {
        this( id, name, type, type.getDefaultOption(), new Point3fWithUndo() );
    }

    /**
     * Every other constructor ends here. initWorld loads the reference data only while a main
     * world map is still null. The removed-proxy names are appended again, the creator is taken
     * from the configuration, and today's date is stored as yyyy-MM-dd.
     */
    public Solution( String id, String name, TypeObject type, OptionObject option, Point3fWithUndo basePoint )
    {
        super( id, name, type, option, basePoint );

        setId( id );
        initWorld();

        setWorldRemovedAttributeProxies();

        solutionCreator = IceBoxConfiguration.getName();
        calculateEntityWorldSpaceMatrix();

        setIceFileCreateDate( new SimpleDateFormat( "yyyy-MM-dd" ).format( Calendar
            .getInstance().getTime() ) );

        relativeTreePath = null;
    }

    public String getRelativeTreePath()
    {
        return relativeTreePath;
    }

    public void setRelativeTreePath( String relativeTreePath )
    {
        this.relativeTreePath = relativeTreePath;
    }

    /**
     * Gets the Id of the largest registered listener.
     * 
     * @return The maximum listener ID.
     */
    @Deprecated
    public static int getMaxModelListenerCount()
    {
        // Returns the next id that will be handed out, which is one more than the largest id
        // assigned so far, because getAvailableListenerID post-increments.
        return maxListenerId;
    }

    @Override
    protected int getInitialCapacity()
    {
        return 50;
    }

    @Override
    protected int getCapacityIncrement()
    {
        return 20;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public String getId()
    {
        return id;
    }

    public void setIsTypicalSolution( boolean isTypicalSolution )
    {
        this.isTypicalSolution = isTypicalSolution;
    }

    public void setIsTempTypicalSolution( boolean isTempTypicalSolution )
    {
        this.isTempTypicalSolution = isTempTypicalSolution;
    }

    public boolean isTempTypicalSolution()
    {
        return isTempTypicalSolution;
    }

    public boolean isTypicalSolution()
    {
        return isTypicalSolution;
    }

    /**
     * @see #worldAttributeProxy
     */
    public static HashMap< String, AttributeProxy > getWorldAttributeProxy()
    {
        return worldAttributeProxy;
    }

    /**
     * Delegates to the shared loader with the main connection manager, passing every static world
     * map and heading list so the loader fills them in place.
     */
    private static final void loadDatabase( String currentDBName, DBRead dbRead, HashMap hm )
    {
        SolutionDatabaseUtilities.loadDatabase( currentDBName, dbRead , hm, databaseConnectionManager, databasesIndex, dbCounter,
                flags, worldAttributeProxy, worldOptions,
                worldTypes, possibleRequiredTypes, rawPriceTable, worldLightWeightTypes, worldEditorCategories,
                getMainHeading(), getSubHeading(), classListing );
    }

    /**
     * Reads a comma-separated list of group names from plugin.devDBGroups and loads one extra
     * database per group, each with its own ConnectionManager built from its own keys. For a group
     * named alpha, the database name comes from plugin.devDB.alpha.DatabaseName. An empty or
     * missing list loads nothing.
     */
    private static final void loadDevelopmentDatabases( DBRead dbRead, HashMap hm )
    {
        final String propKeyFormat = "plugin.devDB.%s.%s";
        final String dbProp = "plugin.devDBGroups";
        final String host = "DatabaseHost";
        final String name = "DatabaseName";
        final String url = "DatabaseURL";
        final String driver = "DatabaseDriver";
        final String username = "DatabaseUsername";
        final String password = "DatabasePassword";

        String dbgroupstr = IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE, dbProp, "" );

        if( dbgroupstr != null &&!dbgroupstr.isEmpty() )
        {
            String[] dbgroups = dbgroupstr.split( "," );
            for( String currentDB : dbgroups )
            {
                String currentDBName = IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE,
                    String.format( propKeyFormat, currentDB, name ), "" );
                // Loaders are prepared for this database name before its rows are read.
                SolutionDatabaseUtilities.initDBLoaders( currentDBName );
                ConnectionManager currentConManager = new ConnectionManager( IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE,
                    String.format( propKeyFormat, currentDB, driver ), "" ),
                        IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE,
                            String.format( propKeyFormat, currentDB, url ), "" ),
                        IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE,
                            String.format( propKeyFormat, currentDB, host ), "" ),
                        IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE,
                            String.format( propKeyFormat, currentDB, username ), "" ),
                        IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE,
                            String.format( propKeyFormat, currentDB, password ), "" ) );
                // Fills the same static maps as the main database, so each group's entries join
                // the shared maps alongside the earlier ones.
                SolutionDatabaseUtilities.loadDatabase( currentDBName, dbRead, hm, currentConManager, databasesIndex, dbCounter, flags, worldAttributeProxy, worldOptions,
                        worldTypes, possibleRequiredTypes, rawPriceTable, worldLightWeightTypes,
                        worldEditorCategories, getMainHeading(), getSubHeading(), classListing );
            }
        }
    }

    /*
     * Loads the reference data from the databases once, populating worldTypes, worldOptions, worldAttributeProxy
     * and the other world maps.
     */
    public static void initWorld()
    {
        // The full load runs only while one of the four main maps is null. After that, later calls
        // (one per constructed Solution) skip straight to postInitWorld.
        if( worldTypes == null ||
            worldOptions == null ||
            worldAttributeProxy == null ||
            worldLightWeightTypes == null )
        {
            // Libraries, the plugin manager, version validation and file locks are set up before
            // any data is read; the steps below call pluginManager.postLoadData and load plugin
            // libraries.
            IceLibraryInitialization.launchICEInternalLibraries();

            // Plugin manager for plugin module loader
            PluginManager.init();
            PluginManager pluginManager = PluginManager.getInstance();

            new VersionControlManager().validateApplicationVersions( pluginManager );
            pluginManager.postInit();
    
            IceFileLockManager.init();

            // The main connection manager is created once and reused by every later reload started
            // through refreshWorldFromDB.
            if( databaseConnectionManager == null )
            {
                databaseConnectionManager =
                    new ConnectionManager(
                        IceBoxApp.DATABASE_DRIVER,
                        IceBoxApp.DATABASE_URL,
                        IceBoxApp.DATABASE_HOST,
                        IceBoxApp.DATABASE_USERNAME,
                        IceBoxApp.DATABASE_PASSWORD );
            }
    
            IceProgressManager
                .displayStatusMessage(
                    "Loading reference data from database",
                    IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD );
    
            String links = IceBoxApp.DATABASE_HOST;
            logger.trace( "Host: " + links );
            links = EnvironmentUtilities.getAllDefinedDatabaseNames();
            logger.trace( "Database(s): " + links );
            logger.trace( "URL: " + IceBoxApp.DATABASE_URL );
            logger.trace( "Driver: " + IceBoxApp.DATABASE_DRIVER );

            // Create hashmaps
            possibleRequiredTypes =
                new HashMap< String, HashMap< PossibleRequiredType, PossibleRequiredType > >();

            // New maps replace any earlier ones, so a reload starts from empty maps rather than
            // adding to the old data.
            worldOptions = new HashMap< String, OptionObject >();
            worldTypes = new HashMap< String, TypeObject >();
            catalogSearchTokens = new HashMap< String, String >();

            worldAttributeProxy = new HashMap< String, AttributeProxy >();
            worldLightWeightTypes = new HashMap< String, LightWeightTypeObject >();
            SolutionDatabaseUtilities.initDBLoaders( links );
            rawPriceTable = new PricingTable();

            IceProgressManager.hideStatusWindow( IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD );

            // The main databases load first, then any development databases, into the same maps.
            DBRead db = new DBRead();
            Solution.loadDatabase( links, db, null );
            Solution.loadDevelopmentDatabases( db, null );

            // Catalog data loads only when catalog names are configured. The databases each
            // catalog requires then add their attribute associations and search tokens.
            if( EnvironmentUtilities.hasAnyCatalogsNamesLoaded() )
            {
                String catalogNames = EnvironmentUtilities.getAllDefinedCatalogNames();

                CatalogManager.loadCatalogDatabase( catalogNames );
                ManufacturerManager.initManufacturers();

                // Get databases required for the catalogs
                Collection< String > requiredDatabases = CatalogManager.getRequiredDatabases( catalogNames );

                for( String requiredDatabase : requiredDatabases )
                    SolutionDatabaseUtilities.loadCatalogAssociation( databaseConnectionManager, db, requiredDatabase, null, catalogSearchTokens );

            }

            // initCustomItemsAttributeProxies reads worldAttributeProxy, so it has to run after
            // the database load.
            initIceWarningLibrary();
            initCustomItemsAttributeProxies();
            IceLibraryInitialization.launchICEPluginLibraries();
            pluginManager.postLoadData();
            InitWorldUtilities.postInitWorldMainSolution();

        }
        // Runs on every call, whether or not this call loaded the data.
        InitWorldUtilities.postInitWorld();
    }

    /**
     * Registers one new instance of each listed warning class in the shared definition library,
     * keyed by its class.
     */
    private static void initIceWarningLibrary()
    {
        Map map = new HashMap();
        map.put( WarningReason0025.class, new WarningReason0025() );
        map.put( Warning26OptionExpired.class, new Warning26OptionExpired() );
        map.put( WarningReason0050.class, new WarningReason0050() );
        map.put( WarningReason0096.class, new WarningReason0096() );
        map.put( WarningReason0117.class, new WarningReason0117() );
        map.put( WarningReason0132.class, new WarningReason0132() );
        map.put( WarningReason0169.class, new WarningReason0169() );
        map.put( WarningReason0193.class, new WarningReason0193() );
        map.put( WarningReason0252InvalidPost.class, new WarningReason0252InvalidPost() );
        map.put( WarningReason0339.class, new WarningReason0339() );
        map.put( WarningReason4002.class, new WarningReason4002() );

        WarningDefinitionLibrary.instance().putAll( map );
    }

    /**
     * Finds the index of a database by its name.
     *
     * @param dbName
     * @return the index of the database, or -1 if none matches
     */
    public static Integer getDBIndex( final String dbName )
    {
        // Linear scan over databasesIndex comparing names exactly and case-sensitively. A null
        // name never matches and the method returns -1.
        for( Integer i : databasesIndex.keySet() )
        {
            String str = databasesIndex.get( i );
            if( str != null &&dbName != null && str.compareTo( dbName ) == 0 )
                return i;
        }
        return -1;
    }

    /*
     * Populates the tree, using fast load unless it is disabled.
     */
    public static void populateTree()
    {
        // The tree is built on a background thread unless fast load is disabled.
        if( IceApp.DISABLE_FAST_LOAD )
            populateTree( false );
        else
            populateTree( true );
    }

    /**
     * Only the first call does anything. It creates the empty World set at once, so
     * getWorldSolution can hand it out while its contents are still being filled in.
     */
    public static void populateTree(boolean launchInThread) {
        if (worldSolution == null) {
            worldSolution = new SolutionSet("World", "World");
            // In finish-map debug mode the World set is left empty.
            if(IceBoxApp.FINISHMAP_DEBUG)
                return;
            // Runs a new thread to continue loading the substructure
            // while this future finish solution is displayed.
            Thread worldSolutionThread = new Thread("WorldSolutionBuilder") {
                @Override
                public void run() {
                    super.run();
                    System.currentTimeMillis();
                    if (LoadConstants.ENABLE_POPULATE_TREE) {
                        SampleSolutionFactory.populateTree(worldSolution);
                    }
                    System.currentTimeMillis();

                    IceProgressManager.startProgressStatus("Done Loading.", 10, IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
                    IceProgressManager.updateProgressStatus(10, IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
                    try {
                        sleep(5);
                    } catch (InterruptedException e) {
                        logger.error(e.getMessage(), e);
                    }
                    IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
                }
            };
            // Calling run() directly builds the tree on the caller's thread and returns only when
            // it is complete; start() returns at once and builds in the background.
            if (launchInThread) {
                worldSolutionThread.start();
            } else {
                worldSolutionThread.run();
            }
        }
    }

    /**
     * All addSolution overloads end in the seven-argument form. Unless an overload says otherwise
     * they solve afterwards, skip internal coincidences, and allow primary, secondary and simple
     * snapping.
     */
    public void addSolution(Solution incomingSolution) {
        addSolution(true, incomingSolution, incomingSolution.getBasePoint3f(),
                false, true);
    }

    /**
     * Same as the single-argument form, except that the caller decides whether a solve follows.
     */
    public void addSolution(boolean solve, Solution incomingSolution) {
        addSolution(solve, incomingSolution, incomingSolution.getBasePoint3f(),
                false, true, true);
    }
    
    public void addSolution(Solution incomingSolution, boolean internalCoincidence) {
        addSolution(true, incomingSolution, incomingSolution.getBasePoint3f(),
        		internalCoincidence, true);
    }
    
    public void addSolution(Solution incomingSolution, boolean internalCoincidence,
    		boolean primarySnap) {
        addSolution(true, incomingSolution, incomingSolution.getBasePoint3f(),
        		internalCoincidence, primarySnap);
    }

    public void addSolution(Solution incomingSolution,
    		boolean internalCoincidence, boolean primarySnap, boolean secondarySnap) {
        addSolution(true, incomingSolution, incomingSolution.getBasePoint3f(),
        		internalCoincidence, primarySnap, secondarySnap);
    }

    public void addSolution(Solution incomingSolution,
                            Point3f basePoint) {
        addSolution(true, incomingSolution, basePoint, false, true);
    }

    public void addSolution(boolean solve, Solution incomingSolution,
                            Point3f basePoint, boolean internalCoincidence,
                            boolean primarySnap) {
        addSolution(solve, incomingSolution, basePoint, internalCoincidence, primarySnap, true);
    }

    public void addSolution(boolean solve, Solution incomingSolution,
                            Point3f basePoint, boolean internalCoincidence,
                            boolean primarySnap, boolean secondarySnap) {
        addSolution(solve, incomingSolution, basePoint, internalCoincidence, primarySnap, secondarySnap, true);
    }
    	
    /**
     * Merges the children of another solution into this one. Steps: flag the add, try simple
     * snapping, copy searchable attributes, find a reference transform from a snapping worksurface
     * snap set, then add each child and run the snap passes that the flags and the global switches
     * allow.
     */
    public void addSolution(boolean solve, Solution incomingSolution,
                            Point3f basePoint, boolean internalCoincidence,
                            boolean primarySnap, boolean secondarySnap,
                            boolean allowSimpleSnap) {
        // index is never advanced, so the base point translation below is applied to every child,
        // not just the first.
        int index = 0;
        // isAddSolution stays true for the whole merge, including the final solve when solve is
        // true, and is cleared on both branches at the end.
        setAddSolution(true);
        // Simple snapping may move the incoming solution before its children are copied over.
        handleSimpleSnapForSolutionAdd(incomingSolution, basePoint, allowSimpleSnap);

        // This transfers any intelligence attributes to the
        // destination solution object.
        transferUserAttributes(incomingSolution);

        incomingSolution.prepareToHandleDefaults();
        // We may have to align our contents with a work surface inside
        // the solution we are adding to solution, find out reference object here.
        Snappable workSurfaceSnappable = incomingSolution.findFirstSnappingWorksurfaceSnapSet();
        SnapSetEntity workSurfaceSnapSetEntity = null;
        if (workSurfaceSnappable instanceof SnapSetEntity) {
            workSurfaceSnapSetEntity = (SnapSetEntity) workSurfaceSnappable;
        }
        // sugarCoat is a clone of the snap set's better transform, so the children below are
        // transformed with a separate copy of it.
        SnapTransformData sugarCoat = null;
        if (workSurfaceSnapSetEntity != null &&
                workSurfaceSnapSetEntity.getBetterTransform() != null) {
            sugarCoat = (SnapTransformData)
                    workSurfaceSnapSetEntity.getBetterTransform().clone();
        }

        for (Iterator childIterator = incomingSolution.getClonedChildren(); childIterator.hasNext();) {
            IceEntity childEntity = (IceEntity) childIterator.next();

            if (index == 0) {
                // Move the added entity by the base point
                if (childEntity instanceof EntityObject) {
                    ((EntityObject) childEntity).translateBasePoint(basePoint.x,
                            basePoint.y,
                            basePoint.z, false);
                } else {
                    translateBasePoint(childEntity, basePoint.x, basePoint.y, basePoint.z, false);
                }
            }

            boolean blockOriginalAddToTree = false;

            // With snapping on in the main solution, a SnapGuest may attach itself elsewhere; a
            // true return keeps it out of the normal add below.
            if (IceBoxMainPanel.snapState && isMainSolution() && childEntity instanceof SnapGuest) {
                blockOriginalAddToTree = ((SnapGuest) childEntity).handleSnap(this);
            }

            if (!blockOriginalAddToTree) {

                // EntityObjects go through addToTree (lock check, attribute sharing, container
                // merge). Other nodes are attached directly through the editable node aspect.
                if (childEntity instanceof EntityObject) {
                    ((EntityObject) childEntity).preAddToSolution();
                    addToTree((EntityObject) childEntity);
                } else {
                    getAspect(IceEditableNodeAspect.class).addChild(childEntity);
                }

                // The host may substitute another entity for itself, so the steps below work on
                // the returned one.
                if (childEntity instanceof MergeableSnapPointHost) {
                    childEntity = ((MergeableSnapPointHost) childEntity).validatePositionInMainSolution(this);
                }
            }

            // This has to be done here because could either be attached
            // to another object or added to this as a whole
            if (sugarCoat != null) {
                // The reference transform is applied to snap sets that are not already snapping
                // and contain a worksurface, and to plain transformable entities.
                if (childEntity instanceof SnapSetEntity) {
                    SnapSetEntity sse = (SnapSetEntity) childEntity;
                    if (!sse.isSnapping()) {
                        if (sse.hasWorksurfaceInside()) {
                            sse.propagateTransform(sugarCoat);
                            sse.transformChildren(sugarCoat);
                        }
                    }
                } else if (childEntity instanceof TransformableEntity) {
                    ((TransformableEntity) childEntity).transform(sugarCoat);
                }
            }


            // Snap-set children, only when snapping is on: either solve internal coincidences,
            // each step caught and logged so a failure does not stop the merge, or run the primary
            // snap. Then run the optional secondary snap, the forced worksurface coincidence snap,
            // a bounds refresh, and the merge into intersecting targets.
            if (childEntity instanceof SnapSetEntity && IceBoxMainPanel.snapState) {
                // internalCoincidence takes precedence; the primary snap runs only when it is
                // false.
                if (internalCoincidence) {
                	if (IceBoxMainPanel.allowSolveInternalCoincidences){
                		try{
                            logger.info("Running solveInternalCoincidences during addSolution solve...");
                            ((SnapSetEntity) childEntity).getSnappableChildren();
                            ((SnapSetEntity) childEntity).mergeCoincidentalSnapSets();
                            ((SnapSetEntity) childEntity).collectSnapData();
                            ((SnapSetEntity) childEntity).solveInternalCoincidences();
                    	}catch(Exception e){
                    		System.out.println("Automatically Generated Exception Log(Solution.java,1179)["
                    		        + e.getClass() + "]: " + e.getMessage());
                    		e.printStackTrace();
                    		logger.error(e.getMessage(), e);
                    	}
                	}
                } else if (primarySnap && IceBoxMainPanel.allowSolvePrimarySnap) {
                    logger.info("Running primarySnap during addSolution solve...");
                    ((SnapSetEntity) childEntity).snappableSnap();
                }

                if(secondarySnap && IceBoxMainPanel.allowSolveSecondarySnap){
                	logger.info("Running secondarySnap during addSolution solve...");
                	((SnapSetEntity)childEntity).secondarySnap();
                }                

                //Turn on all of the enhanced interactive snapping
                if (IceBoxApp.ALLOW_USER_ENHANCED_INTERACTIVE_SNAP) {
                    ((SnapSetEntity) childEntity).setAllRulesActive(true);
                }


               ((SnapSetEntity) childEntity).forceWorksurfaceExternalCoincidenceSnap();

                // refresh the boundaries again
                this.refreshSnappableBounds();

                ((SnapSetEntity) childEntity).findTargetIntersections();
                ((SnapSetEntity) childEntity).findMergeTargetThroughSnap();
                ((SnapSetEntity) childEntity).mergeTargetToSnapSet();

            } else if (childEntity instanceof GeneralSnapSet) {
                // General snap sets do not depend on the global snap state. They get the optional
                // coincidence pass, then the bounds refresh and the merge into their targets.
                if (internalCoincidence && IceBoxMainPanel.allowSolveInternalCoincidences) {
                	try{
                		logger.info("Running solveInternalCoincidences during addSolution solve...");
                        ((GeneralSnapSet) childEntity).getSnappableChildren();
                        ((GeneralSnapSet) childEntity).mergeCoincidentalSnapSets();
                        ((GeneralSnapSet) childEntity).collectSnapData();
                        ((GeneralSnapSet) childEntity).solveInternalCoincidences();
                	}catch(Exception e){
                		System.out.println("Automatically Generated Exception Log(Solution.java,1225)["
                		        + e.getClass() + "]: " + e.getMessage());
                		e.printStackTrace();
                		logger.error(e.getMessage(), e);
                	}
                }

                // refresh the boundaries again
                this.refreshSnappableBounds();

                ((GeneralSnapSet) childEntity).findTargetIntersections();
                ((GeneralSnapSet) childEntity).mergeTargetToSnapSet();
            }
        }

        // Clears the snapping flag on every direct snap-set child once all children are placed.
        setSnapping(false);

        if (solve) {
            // And lastly, solve the whole thing, (basically
            // solve all where needed)
            solve();
            setAddSolution(false);
        }else{
        	setAddSolution(false);
        }
    }


    /**
     * Runs only when snapping is on and allowed, and the incoming solution either has no snappable
     * first child or has an ILine that carries snappables.
     */
    public void handleSimpleSnapForSolutionAdd(Solution incomingSolution,
                                               Point3f basePoint, boolean allowSimpleSnap) {
        if ((!incomingSolution.hasSnappableChildren() || incomingSolution.anIlineHasSnappables()) && IceBoxMainPanel.snapState && allowSimpleSnap) {
            // Run the simple snap here, if we can find targets...
            if (IceBoxMainPanel.allowSolveSimpleSnap) {
                SimpleSnapController ssc = new SimpleSnapController(this, incomingSolution, true, false);
                // Targets are collected only when there are reparent snappables, and the snap is
                // calculated only if targets were found.
                if (ssc.hasReparentSnappables()) {
                    ssc.collectSimpleSnapTargets(this, new ArrayList<>());
                    if (ssc.hasTargets()) {
                        logger.info("Running simple snap during addSolution solve...");
                        ssc.setAllowReparentSnap(true);
                        //Need to give the basepoint a chance to go FIRST
                        incomingSolution.setBasePoint(basePoint.x, basePoint.y, basePoint.z, false);
                        ssc.calculateSnap();
                    }
                }
            }
        }
    }

    /**
     * Scans only the direct snap-set children, in child order, and returns the first that is
     * snapping and holds a worksurface; null otherwise.
     */
    private Snappable findFirstSnappingWorksurfaceSnapSet() {
        for (Snappable snappable : getAllSnapSetEntities()) {
            if (snappable.isSnapping() && snappable instanceof SnapSetEntity
                    && ((SnapSetEntity) snappable).hasWorksurfaceInside()) {
                return snappable;
            }
        }
        return null;
    }

    /**
     * Joins each distinct manufacturer code once, comma-separated without spaces, in catalog
     * iteration order. For example, catalogs with codes A, B, A give "A,B". With no catalogs the
     * result is an empty string.
     */
    public static String getDistinctCatalogManufacturers() {
        Collection<String> manufacturerCodes = new NoDuplicateVector<>();
        for (Catalog catalog : getCatalogs().values()) {
            manufacturerCodes.add(catalog.getManufacturerCode());
        }
        StringBuffer buffer = new StringBuffer();
        Iterator<String> iterator = manufacturerCodes.iterator();
        while (iterator.hasNext()) {
            buffer.append(iterator.next());
            if (iterator.hasNext()) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    public static HashMap<String, Catalog> getCatalogs() {
        return catalogs;
    }

    /**
     * Copies the searchable attributes of the incoming solution into this one. An attribute is
     * skipped when its world name has alias keys and this solution already holds any alias or the
     * key itself. Example: keys k1 and k2 both map to name N, so an incoming k1 is skipped if this
     * solution has k2. A key with no aliases is always put, replacing any entry under the same
     * key.
     */
    public void transferUserAttributes(Solution incomingSolution) {
        if (incomingSolution != null) {
            String[] attributeKeys = incomingSolution.getAttributeKeys();
            for (int i = 0; i < attributeKeys.length; i++) {
                Attribute attribute = incomingSolution.getAttributeObject(attributeKeys[i] + "");
                if (attribute.isSearchable()) {
                    // The owner is changed on the incoming attribute object itself, even when it
                    // is not copied in the end.
                    attribute.setOwner(this);
                    boolean alreadyPresent = false;
                    String alternateName = getWorldAlternateAttributeNames().get(attributeKeys[i]);
                    Collection<String> aliasKeys = new NoDuplicateVector<>();
                    // Falls back to the key itself when no world name is registered for it.
                    String baseName = alternateName == null ? attributeKeys[i] : alternateName;
                    // Collect every key that maps to the same world attribute name
                    for (Map.Entry<String, String> entry : getWorldAlternateAttributeNames().entrySet()) {
                        if (entry.getValue().equals(baseName)) {
                            aliasKeys.add(entry.getKey());
                        }
                    }
                    // The attribute counts as already present if any alias key is found and
                    // this solution holds that alias or this key. With no alias keys it is
                    // always copied.
                    for (String aliasKey : aliasKeys) {
                        if (!containsAttributeKey(aliasKey)
                                && !containsAttributeKey(attributeKeys[i])) {
                            continue;
                        }
                        alreadyPresent = true;
                    }
                    if (!alreadyPresent) {
                        // Stored under attribute.getKey(), which can differ from the incoming map
                        // key.
                        getAttributeHashMap().put(attribute.getKey(), attribute);
                    }
                }
            }
        }
    }

    public void addEntity(EntityObject entityObject) {
        addEntity(entityObject, true);
    }

    public void addEntity(EntityObject entityObject, boolean solve) {
        addToTree(entityObject);
        if (solve) {
            solve();
        }
    }

    /**
     * Bypasses this class's lock check, attribute sharing and container merge, and calls the
     * inherited add directly.
     */
    public void superAddToTree(EntityObject entityObject) {
        super.addToTree(entityObject);
    }

    /**
     * For the main solution, a missing write lock is reported as a recoverable exception, but the
     * add still goes ahead.
     */
    @Override
    public void addToTree(EntityObject entityObject) {
        if (isMissingRequiredWriteLock()) {
            IceExceptionHandler.handleRecoverableException("Solution.addToTree() called WITHOUT LOCK. Solution ID: "
                    + id, new IllegalStateException());
        }
        // Attributes are reconciled with this solution before the entity joins the tree.
        specialHandleAttributes(entityObject);
        boolean merged = false;
        // A mergeable container that finds an existing counterpart is folded into it. The incoming
        // object is then not added, and the existing one is marked modified instead.
        if (entityObject instanceof MergableContainer) {
            MergableContainer existing = ((MergableContainer) entityObject).locateExistingMergableContainer(this);
            if (existing != null) {
                ((MergableContainer) entityObject).mergeToExisting(existing);
                existing.setModified(true);
                merged = true;
            }
        }
        if (!merged) {
            entityObject.addToSolution(this);
            entityObject.setModified(true);
        }
        // Accessories record their mount height after the add, whether or not a merge took place.
        if (entityObject instanceof AccessoryEntity) {
            ((AccessoryEntity) entityObject).setMyMountHeightWhenAddToTree();
        }
    }

    /**
     * Only the main solution requires the current thread to hold the write lock; a temporary
     * solution never fails this check.
     */
    private boolean isMissingRequiredWriteLock() {
        return isMainSolution && !rwLock.isWriteLockedByCurrentThread();
    }

    /**
     * Walks down to the first attribute hosts below entityObject. For each host attribute: if this
     * solution has the key with the same confirmed state and an equal value (ignoring case), the
     * host shares this solution's object. If the key exists with another value, the host keeps its
     * own copy. An inheritable attribute not yet here moves up into this solution. Otherwise, with
     * inheritance off, the host gets a private copy.
     */
    private void specialHandleAttributes(EntityObject entityObject) {
        // An entity whose finish is driven by a style is left untouched, and so are its children.
        if (entityObject instanceof FinishStyleInterface && ((FinishStyleInterface) entityObject).isFinishControlByStyle()) {
            return;
        }
        if (!entityObject.isAttributeHost()) {
            Iterator clonedChildren = entityObject.getClonedChildren();
            while (clonedChildren.hasNext()) {
                specialHandleAttributes((EntityObject) clonedChildren.next());
            }
        } else {
            // Putting an existing key only replaces a value, which HashMap allows while values()
            // is being iterated, because it is not a structural change.
            for (Attribute attribute : entityObject.getAttributeHashMap().values()) {
                String key = attribute.getKey();
                if (containsAttributeKey(key)) {
                    if (attribute.isAlreadyConfirmed() == getAttributeObject(key).isAlreadyConfirmed()
                            && getAttributeValueAsString(key).equalsIgnoreCase(attribute.getValueAsString())) {
                        // Same value as this solution: share the solution's attribute
                        Attribute solutionAttribute = getAttributeObject(key);
                        entityObject.getAttributeHashMap().put(key, solutionAttribute);
                        entityObject.cascadeInheritedAttribute(attribute);
                        continue;
                    }
                    if (attribute.getOwner() != entityObject) {
                        Attribute ownAttribute = (Attribute) attribute.clone();
                        ownAttribute.setOwner(entityObject);
                        entityObject.getAttributeHashMap().put(key, ownAttribute);
                        entityObject.cascadeInheritedAttribute(attribute);
                    }
                    continue;
                }
                if (attribute.isAllowsInheritance()) {
                    // The attribute object itself moves: its owner becomes this solution, and the
                    // host still refers to the same object in its own map.
                    attribute.setOwner(this);
                    getAttributeHashMap().put(attribute.getKey(), attribute);
                    continue;
                }
                if (IceBoxApp.IS_INHERITANCE_OFF && attribute.getOwner() != entityObject) {
                    Attribute ownAttribute = (Attribute) attribute.clone();
                    ownAttribute.setOwner(entityObject);
                    entityObject.getAttributeHashMap().put(key, ownAttribute);
                }
            }
        }
    }

    /**
     * Only marks the entities modified, without solving. Every element must be an EntityObject,
     * because of the cast in the loop.
     */
    public void modifyEntity(Vector entities) {
        for (EntityObject entityObject : (Vector<EntityObject>) entities) {
            entityObject.setModified(true);
        }
    }

    /**
     * Takes the write lock for the whole solve and always releases it. Exceptions are logged and
     * shown to the user rather than rethrown.
     */
    public void solveWithLock() {
        getWriteLock();
        try {
            solve();
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,1812)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
            IceApp.showLogError("Error in Solution Solve in method solveWithLock: " + e.getMessage());
            logger.error(e.getMessage(), e);
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * For the main solution, a call from outside the command queue or a registered command thread,
     * or from the event dispatch thread, is reported as a recoverable exception, but the lock is
     * still taken. Blocks until granted, and is reentrant for the thread already holding it.
     */
    public void getWriteLock() {
        if (isMainSolution && !CommandQueue.isCommandQueueThread()
                && !IceCommandThreadRegistry.isThreadRegistered(Thread.currentThread())) {
            IceExceptionHandler.handleRecoverableException("Solution.getWriteLock() called from thread other than CommandQueue.",
                    new IllegalStateException());
        }
        if (isMainSolution && SwingUtilities.isEventDispatchThread()) {
            IceExceptionHandler.handleRecoverableException("Solution.getWriteLock() called from EDT. This could cause a lockup condition.",
                    new IllegalStateException());
        }
        String threadInfo = Thread.currentThread().getName() + "-Hash:" + Thread.currentThread().hashCode() + " on " + getId();
        logger.debug("Writelock REQUESTED by thread : " + threadInfo);
        wLock.lock();
        logger.debug("Writelock GRANTED to thread   : " + threadInfo);
    }

    /**
     * Must pair with an earlier getWriteLock on the same thread.
     */
    public void releaseWriteLock() {
        String threadInfo = Thread.currentThread().getName() + "-Hash:" + Thread.currentThread().hashCode() + " on " + getId();
        logger.debug("Writelock RELEASED by thread  : " + threadInfo);
        wLock.unlock();
    }

    public void getReadLock() {
        getReadLock(true);
    }

    /**
     * Reads check only the event dispatch thread; the command-queue rule applies to writes. A
     * thread holding just the read lock must not then call getWriteLock: the library does not
     * upgrade a read lock to a write lock, and the call would wait forever.
     */
    public void getReadLock(boolean log) {
        if (isMainSolution && SwingUtilities.isEventDispatchThread()) {
            IceExceptionHandler.handleRecoverableException("Solution.getReadLock() called from EDT. This could cause a lockup condition.",
                    new IllegalStateException());
        }
        String threadInfo = Thread.currentThread().getName() + "-Hash:" + Thread.currentThread().hashCode() + " on " + getId();
        if (log) {
            logger.debug("Readlock REQUESTED by thread : " + threadInfo);
        }
        rLock.lock();
        if (log) {
            logger.debug("Readlock GRANTED to thread   : " + threadInfo);
        }
    }

    public void releaseReadLock() {
        releaseReadLock(true);
    }

    public void releaseReadLock(boolean log) {
        String threadInfo = Thread.currentThread().getName() + "-Hash:" + Thread.currentThread().hashCode() + " on " + getId();
        if (log) {
            logger.debug("Readlock RELEASED by thread  : " + threadInfo);
        }
        rLock.unlock();
    }

    /**
     * Gathers groups from the feature adapters, adds the default tab group last, and makes sure
     * each group type appears exactly once as a direct child.
     */
    public void validateCustomLibraryGroup() {
        List<CustomLibraryGroup> groups = validateCustomlibrariesFromPlugins();
        TypeObject groupType = typeObjectByName("CustomizableLibraryGroupType");
        groups.add(new CustomLibraryGroup(groupType, CustomLibraryEditor.DEFAULT_TAB_NAME, CustomLibraryEditor.DEFAULT_IMAGE));
        validateCustomLibraryGroup(groups);
    }

    /**
     * Adapters that return null contribute nothing.
     */
    private List<CustomLibraryGroup> validateCustomlibrariesFromPlugins() {
        List<CustomLibraryGroup> groups = new ArrayList<>();
        for (IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
            CustomLibraryGroup group = adapter.buildCustomLibrary();
            if (group != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * For each candidate, if no direct child has its type the candidate is added. Otherwise the
     * first existing child is kept, the others are destroyed, and the kept group takes the
     * candidate's tab title and image path.
     */
    private void validateCustomLibraryGroup(List<CustomLibraryGroup> groups) {
        for (CustomLibraryGroup group : groups) {
            LinkedList childrenByType = (LinkedList) getChildrenByType(group.getCurrentType(), false);
            if (childrenByType.size() == 0) {
                addToTree(group);
                continue;
            }
            // Keep the first existing group and destroy any duplicates
            Iterator iterator = childrenByType.iterator();
            TypeableEntity existing = (TypeableEntity) iterator.next();
            while (iterator.hasNext()) {
                ((TypeableEntity) iterator.next()).destroy();
            }
            if (existing != null && existing instanceof CustomLibraryGroup) {
                CustomLibraryGroup existingGroup = (CustomLibraryGroup) existing;
                existingGroup.setTabTitle(group.getTabTitle());
                existingGroup.setImagePath(group.getImagePath());
            }
        }
    }

    /**
     * Non-null only while solve() is running.
     */
    public SolveMonitor getSolveMonitor() {
        return solveMonitor;
    }

	/**
	 * Solves the whole tree in fixed phases: housekeeping for the main solution, pre-solve
	 * listeners (skipped while loading), the inherited child solve on a shared executor,
	 * after-solve and destruction of the entities it reports, post-solve listeners, connectors,
	 * selection cleanup, tags, plugin cleanup, validation and warnings. Any exception goes to the
	 * crash handler, and solveMonitor is cleared either way.
	 */
	@Override
	public void solve()
	{
		logger.info("Solution (isMainSolution: " + isMainSolution() + " HashCode: " + hashCode() + ")" + " starts solving. iceCadSolution=" + iceCadSolution);

		ExecutorService pool = SolveAspectUtilities.getOrCreateSolveExecutorService();

		// The monitor wraps the shared solve pool used by children. It is started just before the
		// inherited solve and waited on right after it.
		solveMonitor = new SolveMonitor(pool);

		try
		{
			SessionTimers.SOLUTION_SOLVE.start();

			// Stored for getNumberOfEntities and used as the progress goal.
			entityCount = getEntityCount();
			int numberOfEntities = entityCount;
			String id;
			if (isMainSolution)
			{
				id = "Main Solution";
			}
			else
			{
				id = getId();
			}
			String progressString = "Solving " + id + "...";
			// A missing write lock is reported, but the solve continues.
			if (isMissingRequiredWriteLock())
			{
				IceExceptionHandler.handleRecoverableException("Solution.solve called without a writelock. ID: " + id, new IllegalStateException());
			}

			// The static counter restarts so incrementSolveCalledCount reports progress from zero
			// for this solve.
			resetSolveCalledCount();
			IceProgressManager.startProgressStatus(progressString, numberOfEntities, IceProgressManager.ICEProgressStatusOwnerID.SOLVE_ID);

			// Main-solution housekeeping before solving: add missing plugin countable items, then
			// make sure there is one custom library group per type, one misc bucket, one plot
			// manager, one floor factory, and the camera.
			if (isMainSolution())
			{
				mainSolutionSolving = true;

				validatePluginCountableItemsInSolution();

				validateCustomLibraryGroup();
				validateMiscItemsBucket();
				
				validatePlotManager();
				
				validateFloorFactory();
				
				validateCamera();

				ChromeCluster.enableChromeClusterMarking();
			}

			// Countable items are checked for every solution, main or not.
			validateCountableSolutionItems();

			//Audit adding any attributes or entities to the solution according
			//to specific conditions of the Solution. Call may do nothing.
			addConditionalAttributes();

			int lowerFrontsCount = 0;

			Quote quote = Quote.getInstance();

			// The quote wait screen is shown only when this solution is the one the quote is bound
			// to and the quote is still a registered listener.
			if (quote.getSolution() != null)
			{
				if (this == quote.getSolution() && isListenerEnabled(quote))
				{
					quote.setQuoteWaitScreen();
				}
			}

			if (IceTimeDebug.outputToConsole)
			{
			}
			startTimerDebug();

			calculateEntityWorldSpaceMatrix();

			//BEFORE SOLVE ///////////////////////////////////////////////////////////////
			ArrayList<SolutionPostSolveListener> orginalPostSolveListeners = new ArrayList<>();

			// Post-solve listeners are collected together with the pre-solve ones, so while the
			// solution is loading neither kind is collected or run.
			if (!isLoading()) // Do not do this before loading is complete.
			{
				ArrayList<SolutionPreSolveListener> preSolveListeners = new ArrayList<>();

				collectSolutionSolveListeners(preSolveListeners, orginalPostSolveListeners);

				for (SolutionPreSolveListener listener : preSolveListeners)
				{
					listener.preSolve(this);
				}
			}

			//start the shared executor used for solves in children.
			solveMonitor.start();



			//ACTUAL SOLVE ///////////////////////////////////////////////////////////////

			super.solve();

			// Blocks until every child solve submitted to the pool has finished, so afterSolve
			// sees a fully solved tree.
			solveMonitor.waitForComplete();


			//AFTER SOLVE ///////////////////////////////////////////////////////////////
			ArrayList<EntityObject> entitiesToDestroy = new ArrayList<>();
			// afterSolve only collects entities to remove; they are destroyed afterwards so the
			// tree is not changed while it is being walked.
			afterSolve(entitiesToDestroy);

			for (EntityObject obj : entitiesToDestroy)
			{
				obj.destroy();
			}

			for (SolutionPostSolveListener listener : orginalPostSolveListeners)
			{
				listener.postSolve(this);
			}

			// Connectors are solved after all post-solve listeners have run.
			ConnectorsSystem.solveConnectors(this);

			UniqueIdMappingLoadManager.clearReferences(this);
			
			// Drops selected entities that no longer belong to this solution.
			validateSelection();

			//Update children based on solution setting
			if (solutionSetting.isShownManufactureAssemblyIDTag())
			{
				assignChildrenManufactureAssemblyIDTag();
			}// end if
			// The assembly type tag is skipped when new tags are in use and shown.
			if (solutionSetting.isShownManufactureAssemblyTypeTag() && !(IceBoxApp.USE_NEW_TAGS && solutionSetting.isShownNewMSGRTag())) //do not assign assembly type tag if new tags are on
			{
				assignChildrenManufactureAssemblyTypeTag();
			}// end if

			recordTimerInfo();
			if (IceTimeDebug.outputToConsole && timeDebug != null)
			{
			}

			if (isMainSolution())
			{
				allowPluginsToRemoveUnwantedItemsFromSolution();
				ChromeCluster.disableChromeClusterMarking();
			}

			if (isMainSolution())
			{
				String upgradeCutoutType = null;
				// A leftover DWL_CutoutType attribute triggers a conversion of every cutout. The
				// conversion removes the attribute from the tree, so later solves skip this block.
				if (this.containsAttributeKey("DWL_CutoutType"))
				{
					upgradeCutoutType = getAttributeValueAsString("DWL_CutoutType");
				}

				if (upgradeCutoutType != null)
				{
					upgradeCutoutStyle(upgradeCutoutType);
				}
				mainSolutionSolving = false;
				validateCannotExistInSolutionEntities();
				validateGlobalItemCountersFromPlugins();
			}

			// Only logs; nothing is moved.
			if (isMainSolution() && isTooFar())
			{
				logger.trace("Your solution is too far, may lose some precision. Move it closer to origin!");
			}

			//VALIDATION

			if (isMainSolution && IceBoxApp.HANDLE_CONFLICTING_INDICATORS)
			{
				handleConflictingIndicators();
			}

			// Warnings are processed only when the warning system is on and some notification is
			// enabled.
			if (WarningMetaDataManager.instance().isWarningEnabled())
			{
				if (anyNotificationsEnabled())
				{
					handleWarningsForSolution();
				}
			}

			confirmReflectiveDefaults();

			// Typicals restored from a file are pushed to the palette after the first solve, then
			// dropped so it happens once.
			if (userTypicalSolutions != null)
			{
				WrapperManager.getIcePaletteWrapper().populateSessionITEs(userTypicalSolutions.getAllSavedTypicals());
				userTypicalSolutions = null;
			}

			IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.SOLVE_ID);

			SessionTimers.SOLUTION_SOLVE.stop();
		}
		catch (Exception e)
		{
			IceExceptionHandler.handleCrash("", e, this);
		}
		// Reached after both normal completion and a caught exception.
		solveMonitor = null;
		logger.debug("Solution (isMainSolution: " + isMainSolution() + " HashCode: " + hashCode() + ") finished solving");
	}

	/**
	 * Delegates only when the argument matches this solution's own main flag; a call with the
	 * other value does nothing.
	 */
	@Override
	public void confirmReflectiveDefaults(boolean isMainSolution)
	{
		if (isMainSolution())
		{
			//This is the main solution
			if (isMainSolution)
			{
				super.confirmReflectiveDefaults(isMainSolution);
			}
		}
		else
		{
			//This is not the main solution
			if (!isMainSolution)
			{
				super.confirmReflectiveDefaults(isMainSolution);
			}
		}
	}

	/**
	 * Without a display, or before the main panel exists, notifications count as enabled.
	 */
	public boolean anyNotificationsEnabled()
	{
		if (GraphicsEnvironment.isHeadless()) return true; //since we are in headless mode, consider any notifications enabled.

		IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
		if (mainPanel != null)
		{
			return mainPanel.anyNotificationsEnabled();
		}
		else
		{
			return true;
		}
	}

	private void validateGlobalItemCountersFromPlugins()
	{
		Set<IceGlobalItemCounterAdapter> adapters = PluginManager.getSolutionCustomizer().getIceGlobalItemCounterAdapters();
		for (IceGlobalItemCounterAdapter adapter : adapters)
		{
			adapter.validateGlobalItemCounters(this);
		}
	}

	public WarningQuestionPartCounter getWarningsQuestionsPartsInSolution()
	{
		WarningQuestionPartCounter wqpg = new WarningQuestionPartCounter(this);
		return wqpg;
	}

	/**
	 * A single breadth-first pass fills all three collections: warnings from every EntityObject,
	 * questions without duplicates, and each catalog part visited.
	 */
	public void getNotificationInformation(Collection<WarningReason> w, Vector<Question> q, Collection<BasicCatalogPart> traversed)
	{
		for (Iterator iter = new EnumerationIterator(breadthFirstEnumeration()); iter.hasNext();)
		{
			Object obj = iter.next();
			getWarningsFromObject(w, obj);

			getQuestionsFromObject(q, obj);

			if (obj instanceof BasicCatalogPart)
			{
				BasicCatalogPart basicCatalogPart = (BasicCatalogPart) obj;
				traversed.add(basicCatalogPart);
			}
		}
	}

	/**
	 * Synchronized on this instance, not on rwLock, so it does not block or wait for solves that
	 * hold the write lock.
	 */
	public synchronized Set<WarningReason> getWarningsInSolution()
	{
		Set<WarningReason> warnings = new HashSet<>();

		for (Iterator iter = new EnumerationIterator(breadthFirstEnumeration()); iter.hasNext();)
		{
			Object obj = iter.next();
			getWarningsFromObject(warnings, obj);
		}

		return warnings;
	}

	private void getWarningsFromObject(Collection<WarningReason> w, Object obj)
	{
		if (obj instanceof EntityObject)
		{
			EntityObject eo = (EntityObject) obj;
			w.addAll(eo.getWarnings());
		}
	}

	/**
	 * Keeps only warnings that are WarningNotification instances; the set removes duplicates by
	 * equality.
	 */
	public HashSet<WarningReason> getWarningNotificationsInSolution()
	{
		HashSet<WarningReason> result = new HashSet<>();
		for (Iterator iter = new EnumerationIterator(breadthFirstEnumeration()); iter.hasNext();)
		{
			Object obj = iter.next();
			if (obj instanceof EntityObject)
			{
				EntityObject eo = (EntityObject) obj;
				for (WarningReason r : eo.getWarnings())
				{
					if (r instanceof WarningNotification)
					{
						result.add(r);
					}
				}
			}
		}
		return result;
	}

	public Vector<Question> getQuestionsInSolution()
	{
		Vector<Question> q = new Vector<>();

		for (Iterator iter = new EnumerationIterator(breadthFirstEnumeration()); iter.hasNext();)
		{
			Object obj = iter.next();
			getQuestionsFromObject(q, obj);
		}
		return q;
	}

	/**
	 * VectorUtilities.vectorContains skips questions already present, so a question shared by
	 * several entities appears once.
	 */
	private void getQuestionsFromObject(Vector<Question> q, Object obj)
	{
		if (obj instanceof TypeableEntity)
		{
			TypeableEntity te = (TypeableEntity) obj;
			Collection c = te.getQuestions();
			if (c != null)
			{
				for (Iterator qi = c.iterator(); qi.hasNext();)
				{
					Question question = (Question) qi.next();
					//Only add questions not already equal to one in the vector.
					if (!VectorUtilities.vectorContains(q, question))
					{
						q.add(question);
					}
				}
			}
		}
	}

	public void handleWarningsInManager()
	{
		handleWarningsForSolution();
	}

	/**
	 * The counter is static and shared by all solutions; it restarts at each notification pass.
	 */
	private void resetNotificationCounter()
	{
		notificationCounter = 0;
	}

	/**
	 * Each call advances the notifications progress bar by one.
	 */
	public static void updateNotificationProgress()
	{
		notificationCounter++;
		IceProgressManager.updateProgressStatus(notificationCounter, IceProgressManager.ICEProgressStatusOwnerID.NOTIFICATIONS);
	}

	/**
	 * Skipped while loading. The per-run caches of the warning classes and indicators are cleared
	 * both before and after handleWarnings, so no cached result outlives this pass. Errors are
	 * printed but not rethrown, and the required-warning check at the end runs even after an
	 * error.
	 */
	private void handleWarningsForSolution()
	{
		if (!isLoading())
		{
			// Track progress with status window
			try
			{

				resetNotificationCounter();

				// The progress goal is the entity count taken at the start of the last solve.
				IceProgressManager.startProgressStatus("Processing notifications...", entityCount, IceProgressManager.ICEProgressStatusOwnerID.NOTIFICATIONS);

				WarningReason0076.clearCache();
				WarningReason0096.clearCache();
				WarningReason0097.clearCache();

				IndicatorUtilities.clearCache();
				WarningReason0192.clearCache();

				Render3D.setClayCatalogEncountered(false);

				this.clearAllWarnings();

				this.handleWarnings();

				WarningReason0192.clearCache();
				IndicatorUtilities.clearCache();

				WarningReason0076.clearCache();
				WarningReason0096.clearCache();
				WarningReason0097.clearCache();

				Render3D.updateInfoPanel();

				IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.NOTIFICATIONS);

			}
			catch (Exception e)
			{
				if (IceApp.SHOW_WARNING_SYSTEM_ERROR_MESSAGE)
				{

					IceApp.showLogError("Solution.handleWarningsForSolution(): Error occurred in warning system.");
					e.printStackTrace();
				}
				else
				{
					System.out.println("Automatically Generated Exception Log (Solution.handleWarningsForSolution) [" + e.getClass() + "]: " + e.getMessage());
					e.printStackTrace();
				}
			}

			WarningReason0233.addRequiredWarning(this);
		}
	}

	/**
	 * Maps the legacy cutout type to each cutout's electrical style and re-solves the cutout: a
	 * description containing Custom gives Custom, type Spider gives Modular, and anything else
	 * Conventional. Removing DWL_CutoutType afterwards makes this a one-time conversion.
	 */
	private void upgradeCutoutStyle(String upgradeCutoutType)
	{
		String electricalStyle;
		for (GenericCutout cutout : collectAllCutouts())
		{
			if (cutout.getDescription().contains("Custom"))
			{
				electricalStyle = "Custom";
			}
			else if (upgradeCutoutType.equals("Spider"))
			{
				electricalStyle = "Modular";
			}
			else
			{
				electricalStyle = "Conventional";
			}
			cutout.modifyAttributeValue("DWL_ElectricalStyle", electricalStyle);
			cutout.solve();
		}

		removeAttributeIncludingChildren("DWL_CutoutType");
	}

	public Collection<GenericCutout> collectAllCutouts()
	{
		return this.getChildrenByClass(GenericCutout.class, true, true);
	}

	/**
	 * Keeps the first direct MiscItemsBucket child and destroys the rest after the scan. It
	 * creates a bucket when none exists and the world has its type. super.addToTree skips this
	 * class's lock check and attribute reconciliation.
	 */
	private void validateMiscItemsBucket()
	{
		boolean foundOnePanelCutListBucket = false;
		List<MiscItemsBucket> toDelete = new LinkedList<>();
		for (Iterator iter = getChildren(); iter.hasNext();)
		{
			Object child = iter.next();
			if (child instanceof MiscItemsBucket)
			{
				if (foundOnePanelCutListBucket)
				{
					toDelete.add((MiscItemsBucket) child);
				}
				else
				{
					foundOnePanelCutListBucket = true;
				}
			}
		}

		for (MiscItemsBucket doomed : toDelete)
		{
			doomed.destroy();
		}

		if (!foundOnePanelCutListBucket)
		{
			TypeObject cutListBucketType = typeObjectByName("Misc_Items_Bucket_Type");
			if (cutListBucketType != null)
			{
				OptionObject cutListBucketTO = cutListBucketType.getDefaultOption();
				MiscItemsBucket bucket = new MiscItemsBucket("Misc Items Bucket", cutListBucketType, cutListBucketTO);
				super.addToTree(bucket);
			}
		}
	}

	/**
	 * Returns the text after the last dot: a.b.Widget gives Widget. A name with no dot is returned
	 * whole, because lastIndexOf gives -1 and the substring starts at 0.
	 */
	private String getShortClassName(String longClassName)
	{
		if (longClassName != null)
		{
			return longClassName.substring(longClassName.lastIndexOf(".") + 1, longClassName.length());
		}
		return null;
	}

	/**
	 * Also passes the same keys on to the frame factory.
	 */
	@Override
	public void setCustomEntityKey(String selection, String custom3, String entityType)
	{
		super.setCustomEntityKey(selection, custom3, entityType);
		CoreFrameFactory.setCustomEntityKeys(selection, custom3, entityType);
	}

	/**
	 * Caches the descendant list per class until the next child solve clears the cache. Callers
	 * get the cached list itself, so changing it changes what later callers see.
	 */
	public <E> List<E> getEntityInSolutionByClass(Class<E> clazz)
	{
		List<E> result = null;
		if (entitiesInSolutionByClass.containsKey(clazz))
		{
			result = entitiesInSolutionByClass.get(clazz);
		}
		else
		{
			result = getChildrenByClass(clazz, true, true);
			entitiesInSolutionByClass.put(clazz, result);
		}

		return result;
	}

	@Override
	protected ChildSolver createChildSolver()
	{
		return new SolutionChildSolver(this);
	}

	private void allowPluginsToRemoveUnwantedItemsFromSolution()
	{
		Set<IceCoreExtensionAdapter> extensionAdapters = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters();
		for (IceCoreExtensionAdapter adapter : extensionAdapters)
		{
			adapter.removeItemsFromSolution(this);
		}
	}

	@Override
	public int getNumberOfEntities()
	{
		return entityCount;
	}

	/**
	 * Starts at one and adds one for each node the breadth-first enumeration yields. Ancestor
	 * access is requested around the walk to satisfy the solve bookkeeping checks.
	 */
	private int getEntityCount()
	{
		int entityCount = 1;// count self
		SolveAspectUtilities.requestAncestorAccess(this);
		for (Enumeration e = breadthFirstEnumeration(); e.hasMoreElements();)
		{
			entityCount++;
			e.nextElement();
		}
		SolveAspectUtilities.verifyNoAncestryAccess();
		return entityCount;
	}

	/**
	 * Adds any plugin countable items that are missing from this solution.
	 */
	private void validatePluginCountableItemsInSolution()
	{
		// Only for a non-empty solution: adds each adapter's countable item that is not yet a
		// direct child (position -1), using the inherited add.
		Set<IceGlobalItemCounterAdapter> countableItemsResolverList = PluginManager.getSolutionCustomizer().getIceGlobalItemCounterAdapters();

		for (IceGlobalItemCounterAdapter iceCountableItemsResolver : countableItemsResolverList)
		{
			if (super.getChildCount() > 0)
			{
				List<CountableSolutionItem> items = iceCountableItemsResolver.getCountableItems();

				//Add missing Plugin Countable item
				for (CountableSolutionItem item : items)
				{
					if (super.getChildPosition((EntityObject) item) == -1)
					{
						super.addToTree((EntityObject) item);
					}
				}
			}
		}
	}


	/**
	 * Enforces each direct countable item's valid count per identifier, in child order. Items with
	 * a null identifier are destroyed, and once an identifier holds getValidCount() items the next
	 * ones are destroyed. Example: three items share id X with valid count 2, so the first two are
	 * kept and the third destroyed. Destruction happens after the scan.
	 */
	public void validateCountableSolutionItems()
	{
		HashMap<String, List<CountableSolutionItem>> identifiers = new HashMap<>();
		List<CountableSolutionItem> itemsToDestroy = new ArrayList<>();

		for (Iterator iter = getChildren(); iter.hasNext();)
		{
			Object child = iter.next();
			if (child instanceof CountableSolutionItem)
			{
				CountableSolutionItem cItem = (CountableSolutionItem) child;
				String identifier = cItem.getIdentifier();
				if (identifier == null)
				{
					itemsToDestroy.add(cItem);
					continue;
				}
				List<CountableSolutionItem> items = identifiers.get(identifier);
				if (identifiers.get(identifier) == null)
				{
					items = new ArrayList<>();
					identifiers.put(identifier, items);
				}

				if (items.size() + 1 > cItem.getValidCount())
				{
					itemsToDestroy.add(cItem);
				}
				else
				{
					items.add(cItem);
				}

			}
		}

		for (CountableSolutionItem cItem : itemsToDestroy)
		{
			cItem.destroy();
		}
	}

	/**
	 * Returns the counts of types of entities: 0=MaterialEntity,
	 * 1=GeometricEntity, 2=TransformableEntity, 3=TypeableEntity,
	 * 4=EntityObject The counts are cumulative, so materialEntities are counted
	 * as both (0) materialEntities and also (4) as Entities
	 */
	public int[] getEntityCounts()
	{
		// Each node goes into at most one of slots 0 to 3, the first matching class in that order,
		// and always into slot 4. For example, a MaterialEntity adds to slots 0 and 4 only.
		int[] entityCounts = new int[5];
		for (Enumeration e = breadthFirstEnumeration(); e.hasMoreElements();)
		{
			Object child = e.nextElement();
			if (child instanceof MaterialEntity)
			{
				(entityCounts[0])++;
			}
			else if (child instanceof GeometricEntity)
			{
				(entityCounts[1])++;
			}
			else if (child instanceof TransformableEntity)
			{
				(entityCounts[2])++;
			}
			else if (child instanceof TypeableEntity)
			{
				(entityCounts[3])++;
			}
			(entityCounts[4])++;
		}
		return entityCounts;
	}

	/**
	 * Holds the read lock while the inherited compile runs. Any exception makes the result false
	 * and is logged. The RCS bucket work is added only when the costing amount is positive.
	 */
	@Override
	public boolean addToQuoteBuckets(QuoteBucketCompiler compiler, int panelCutListOnlyState, String panelCutListOnlyName)
	{

		this.getReadLock();
		boolean success = true;
		try
		{
			success = super.addToQuoteBuckets(compiler, panelCutListOnlyState, panelCutListOnlyName);
			if (this.getCostingAmount() > 0)
			{
				getRCSForBucket();
			}

		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Solution.java,2688)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
			success = false;
			logger.error("Solution.addToQuoteBucket(): Quote Compile Error. Quote will not be displayed", e);
		}
		finally
		{
			this.releaseReadLock();
		}

		return success;
	}

	/**
	 * Same read-lock wrapping as addToQuoteBuckets; errors are logged and not rethrown.
	 */
	@Override
	public void writePanelCutlistBucket(QuoteBucketCompiler compiler)
	{
		this.getReadLock();
		try
		{
			super.writePanelCutlistBucket(compiler);
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Solution.java,2709)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
			logger.error(e.getMessage(), e);
		}
		finally
		{
			this.releaseReadLock();
		}
	}

	/**
	 * Same read-lock wrapping for the extrusion cut list; errors are logged.
	 */
	@Override
	public void writeExtrusionCutlistBucket(QuoteBucketCompiler compiler)
	{
		this.getReadLock();
		try
		{
			super.writeExtrusionCutlistBucket(compiler);
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Solution.java,2726)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
			logger.error(e.getMessage(), e);
		}
		finally
		{
			this.releaseReadLock();
		}
	}


	//Consistency check that goes through the selected vector to drop any selected items that
	//are no longer part of this solution.

	private void validateSelection()
	{
		// Walks backwards so that removing by index never skips an element. EntityObjects that now
		// belong to another solution or to none are dropped; non-EntityObject nodes are kept.
		for (int i = selectedEntities.size() - 1; i >= 0; --i)
		{
			IceEntity ent = selectedEntities.get(i);
			if (ent instanceof EntityObject && ((EntityObject) ent).getSolution() != this)
			{
				selectedEntities.remove(i);
			}
		}
	}

	/**
	 * Replacing the selection clears the current one first; adding to it keeps the current one.
	 */
	@Override
	public void selectEntities(Rectangle2D.Float boundingRect, boolean addSelection)
	{
		if (!addSelection)
		{
			unSelectAll();
		}
		super.selectEntities(boundingRect, addSelection);

	}

	public void unSelectAll()
	{
		unSelectAll(null);
	}

    /**
     * Runnable started once per listener; the event's source is this runnable and its solution is
     * the outer solution.
     */
    class SelectionEventThread implements Runnable {

        SelectionListener listener;

		public SelectionEventThread(SelectionListener listener)
		{
			super();
			this.listener = listener;
		}

        public void run() {
            listener.selectionChanged(new SelectionEvent(this, Solution.this));
        }

    }

    /**
     * Delivers one model event to one listener on a thread of its own; the source solution is
     * fixed when the runnable is built.
     */
    class ModelEventThread implements Runnable {
        Solution solution;
        DataModelListener listener;

		public ModelEventThread(Solution solution, DataModelListener listener)
		{
			super();
			this.solution = solution;
			this.listener = listener;
		}

		public void run()
		{
			listener.dataModelChanged(new DataModelChangedEvent(this, solution));
		}
    }

    /**
     * Runs under the selection vector's synchronization. Selected entities related to the hovered
     * entity are remembered and re-selected after everything is unselected: its descendants
     * (except a segment under an ILine, or a faceplate under an electrical box) and the elevation
     * of a hovered tile, panel or panel segment. With a null argument everything ends up
     * unselected.
     */
    public void unSelectAll(final Selectable mouseOverEntity) {

        // double check if all child entities are still selected
        SnapshotVector.SnapshotRunnable<IceEntity> action = new SnapshotVector.SnapshotRunnable<IceEntity>() {
            public void run(SnapshotVector<IceEntity> snapshot) {
                Vector toReselect = new Vector();
                for (IceEntity ice : snapshot) {
                    if (ice instanceof TypeableEntity && !(ice instanceof Solution)) {
                        TypeableEntity e = (TypeableEntity) ice;
                        // part of the unselectall process is to double check that the selected set of objects is valid.
                        // this is to check if the selected object is still visible, and if not, then it should be excluded (and unselected) from this list
                        if (e.isSelected()) {
                            if (mouseOverEntity instanceof EntityObject && e.hasAncestor((EntityObject) mouseOverEntity)) {
                                if ((e instanceof BasicSegment && mouseOverEntity instanceof BasicILine) || (e instanceof GenericFacePlate && mouseOverEntity instanceof GenericElectricalBox)) {
                                    // if stem is selected and mouse is over iline, or 
                                    // if the face plate is selected and mouse is over the electrical box, then the child is excluded. 
                                } else {
                                    toReselect.add(e);
                                }
                            } else if (mouseOverEntity instanceof BasicTile && e == ((BasicTile) mouseOverEntity).getElevation()) {
                                toReselect.add(e);
                            } else if (mouseOverEntity instanceof BasicPanel && ((BasicPanel) mouseOverEntity).getParentPanelSegment() != null && e == ((BasicPanel) mouseOverEntity).getParentPanelSegment().getElevation()) {
                                toReselect.add(e);
                            } else if (mouseOverEntity instanceof BasicPanelSegment && e == ((BasicPanelSegment) mouseOverEntity).getElevation()) {
                                toReselect.add(e);
                            }
                        }
                    }
                }
                // unselect all
                for (IceEntity ice : new Vector<IceEntity>(snapshot)) {
                    if (ice instanceof Selectable) {
                        ((Selectable) ice).handleUnSelect(Solution.this);
                    } else {
                        ice.getAspect(IceSelectionProvisoryAspect.class).setSelected(false);
                    }
                }
                snapshot.removeAllElements();
                for (TypeableEntity e : (Vector<TypeableEntity>) toReselect) {
                    e.setSelected(true, Solution.this);
                }

            }
        };
        selectedEntities.executeSynchronized(action);
    }

    /**
     * Delegates to the 2D root node; does nothing when no 2D node is attached.
     */
    public void selectAll() {
        Ice2DRootNode root2DNode = get2DNode();
        if (root2DNode != null) {
            root2DNode.selectAll();
        }
    }

    /**
     * Looks the name up in worldTypes. On a miss it asks TraitUpgrader for a renamed key, returns
     * whatever is stored under that key (which may be null) and notifies the upgrade listeners. A
     * null name returns null. worldTypes must already be loaded.
     */
    public static TypeObject typeObjectByName(String name) {
        TypeObject toret = null;
        if (name != null) {
            toret = worldTypes.get(name);
            if (toret == null) { // * for trait upgrader if name does not find, perhaps it was upgraded?
                String upgradedKey = TraitUpgrader.upgradedTypeKey(name);
                if (upgradedKey != null) {
                    toret = worldTypes.get(upgradedKey);
                    fireTypeUpgradeEvents(name, upgradedKey, TraitUpgrader.upgradeWarning(name));
                }
            }
        }
        return toret;
    }

    public static Map<String, String> getCatalogSearchTokens() {
        return catalogSearchTokens;
    }


    /**
     * Same lookup and upgrade fallback as typeObjectByName, for options.
     */
    public static OptionObject optionObjectByName(String name) {
        OptionObject toret = null;
        if (name != null) {
            toret = worldOptions.get(name);
            if (toret == null) { // * for trait upgrader
                String upgradedKey = TraitUpgrader.upgradedOptionKey(name);
                if (upgradedKey != null) {
                    toret = worldOptions.get(upgradedKey);
                    fireOptionUpgradeEvents(name, upgradedKey, TraitUpgrader.upgradeWarning(name));
                }
            }
        }
        return toret;
    }

    /**
     * Same lookup and upgrade fallback, for light-weight types.
     */
    public static LightWeightTypeObject lwTypeObjectByName(String name) {
        LightWeightTypeObject toret = null;
        if (name != null) {
            toret = worldLightWeightTypes.get(name);
            if (toret == null) { // * for trait upgrader
                String upgradedKey = TraitUpgrader.upgradedLightweightTypeKey(name);
                if (upgradedKey != null) {
                    toret = worldLightWeightTypes.get(upgradedKey);
                    fireLWTypeUpgradeEvents(name, upgradedKey, TraitUpgrader.upgradeWarning(name));
                }
            }
        }
        return toret;
    }

    /**
     * No upgrade fallback here; returns null while the proxy map is not loaded yet.
     */
    public static AttributeProxy attributeProxyByName(String name) {
        AttributeProxy toret = null;
        if (name != null) {
            if (worldAttributeProxy != null) {
                toret = worldAttributeProxy.get(name);
            }
        }
        return toret;
    }

    // *** DATA MODEL LISTENER METHODS ***
    private int getAvailableListenerID() {
        // Static counter shared by every solution: ids start at 0, and each call returns the
        // current value and then increments it.
        return maxListenerId++;
    }

    /**
     * Returns a String with details about all the listeners that are currently registered.
     * Useful for debug.
     */
    private String getDataModelListenersInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\r Total listeners: " + (stage1DataModelListeners.size() + reportDataModelListeners.size() + stage2DataModelListeners.size()));
        sb.append("\n\r Stage 1 listeners:" + stage1DataModelListeners.size());
        for (DataModelListener modelListener : stage1DataModelListeners) {
            sb.append("\n\r\t" + modelListener.getListenerId() + " " + modelListener.toString());
        }
        sb.append("\n\r Report listeners: " + reportDataModelListeners.size());
        for (DataModelListener modelListener : reportDataModelListeners) {
            sb.append("\n\r\t" + modelListener.getListenerId() + " " + modelListener.toString());
        }
        sb.append("\n\r Stage 2 listeners: " + stage2DataModelListeners.size());
        for (DataModelListener modelListener : stage2DataModelListeners) {
            sb.append("\n\r\t" + modelListener.getListenerId() + " " + modelListener.toString());
        }

        return sb.toString();
    }

    /**
     * The listener's own stage picks the collection: 1 for stage one, 2 for stage two, 3 for
     * report. A listener already in that collection keeps its id; a new one gets the next id. For
     * example, the first listener ever registered gets id 0.
     */
    public void addDataModelListener(DataModelListener l) {
        if (l != null) {
            Collection listenerPhaseCollection = null;
            int stage = l.getStage();
            if (stage == 1) {
                listenerPhaseCollection = stage1DataModelListeners;
            } else if (stage == 2) {
                listenerPhaseCollection = stage2DataModelListeners;
            } else if (stage == 3) {
                listenerPhaseCollection = reportDataModelListeners;
            }
            if (!listenerPhaseCollection.contains(l)) {
                int availableID = getAvailableListenerID();
                if (availableID != -1) {
                    l.setListenerId(availableID);
                    listenerPhaseCollection.add(l);
                }
            }
        }
    }

    /**
     * unregisters the listener
     *
     * @param l
     */
    public void removeDataModelListener(DataModelListener l) {
        // Removes the listener from the first phase collection that holds it; null is ignored.
        if (l == null) {
            return;
        }
        try {
            if (stage1DataModelListeners.contains(l)) {
                stage1DataModelListeners.remove(l);
            } else if (stage2DataModelListeners.contains(l)) {
                stage2DataModelListeners.remove(l);
            } else if (reportDataModelListeners.contains(l)) {
                reportDataModelListeners.remove(l);
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,3306)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }

    public DataModelListener getStage1DataModelListenerByClass(Class classReference) {
        return getDataModelListenerByClass(stage1DataModelListeners, classReference);
    }

    /**
     * Returns the first member that is an instance of the class, in collection order, or null.
     */
    private DataModelListener getDataModelListenerByClass(Collection collection, Class classReference) {
        for (Object o : collection) {
            if (o instanceof DataModelListener && classReference.isInstance(o)) {
                return (DataModelListener) o;
            }
        }
        return null;
    }

    /**
     * Same search over the report listeners, restricted to ReportDataModelListener instances.
     */
    public ReportDataModelListener getReportDataModelListenerByClass(Class classReference) {
        for (Object o : reportDataModelListeners) {
            if (o instanceof ReportDataModelListener && classReference.isInstance(o)) {
                return (ReportDataModelListener) o;
            }
        }
        return null;
    }


    /**
     * Sets whether the fireModelEvents method is turned off or on.
     * Useful to temporarily turn off a complete model compile.
     *
     * @param fireModelEventsEnabled
     */
    public void setFireModelEventsEnabled(boolean fireModelEventsEnabled) {
        // Turning this off does not stop FireModelEventsListeners from being notified; only the
        // stages are skipped.
        this.fireModelEventsEnabled = fireModelEventsEnabled;
    }

    public boolean isFireModelEventsEnabled() {
        return fireModelEventsEnabled;
    }

    /**
     * Held in a HashSet, so adding the same listener twice keeps one entry.
     */
    public void addFireModelEventsListener(FireModelEventsListener listener) {
        fireModelEventsListeners.add(listener);
    }

    public void removeFireModelEventsListener(FireModelEventsListener listener) {
        fireModelEventsListeners.remove(listener);
    }

    /**
     * Called inside the event handler monitor, before the enabled check.
     */
    private void notifyFireModelEventsListeners(boolean stage1, boolean stage2, boolean report) {
        for (FireModelEventsListener listener : fireModelEventsListeners) {
            listener.modelEventsFired(stage1, stage2, report);
        }
    }

    /**
     * Runs all stages of model events and waits for them to finish.
     * Reports a recoverable exception when not called from the command queue or a registered thread.
     */
    public void fireModelEvents() {
        // Runs all three phases and returns once they are done. A call from any other thread is
        // reported, but the events still run.
        if (!(CommandQueue.isCommandQueueThread() || IceCommandThreadRegistry.isThreadRegistered(Thread.currentThread()))) {
            IceExceptionHandler.handleRecoverableException("Solution.fireModelEvents() called from thread other than CommandQueue.", new IllegalStateException());
        }
        createModelEventHandler(true, true, true);
        if (eventHandler != null) {
            eventHandler.waitForFinish();
        }
    }

    /**
     * Passes the flags by position: stage one off, report stage off, stage two on.
     */
    public void fireModelEventsStage2Only() {
        createModelEventHandler(false, false, true);
        if (eventHandler != null) {
            eventHandler.waitForFinish();
        }
    }

    /**
     * Use the other version with no parameters to run the standard compilation sequence.
     *
     * @param stage1
     * @param stage2
     * @param report
     */
    @Deprecated
    public void fireModelEvents(boolean stage1, boolean stage2, boolean report) {
        // Despite the parameter names, the second flag drives the report stage and the third the
        // stage two listeners, matching ModelEventHandler's constructor order.
        createModelEventHandler(stage1, stage2, report);
        if (eventHandler != null) {
            eventHandler.waitForFinish();
        }
    }

    /**
     * Inside the monitor: notifies the FireModelEventsListeners, then, if enabled, builds a
     * handler and calls its run() directly, so all stages execute on this thread before the method
     * returns. That handler is never started as a thread, so isAlive() is false afterwards and
     * each later call builds a new handler.
     */
    private void createModelEventHandler(boolean stage1, boolean stage2, boolean report) {
        synchronized (eventHandlerSyncObject) {
            notifyFireModelEventsListeners(stage1, stage2, report);
            if (fireModelEventsEnabled) {
                if (eventHandler == null || !eventHandler.isAlive()) {
                    eventHandler = new ModelEventHandler(stage1, stage2, report, this);
                    eventHandler.run();
                } else {
                    eventHandler.reset();
                }
            } else {
                logger.warn("********** Fire model events called while it was disabled **********");
            }
        }
    }

    /**
     * This method fires model events on all the ReportDataModelListeners that are in the listeners collection
     * passed in.
     * The events are processed according to their compilation priority value. Any listeners that are not
     * ReportDataModelListeners will be run but not in any guaranteed order.
     */
    public void runReportModelEvents(Collection listeners) {
        runReportModelEvents(this, listeners);
    }

    /**
     * Non-report listeners run at once, as they are met. Report listeners are gathered by
     * compilation priority and run afterwards in the SortedCollection's order. All run on the
     * calling thread.
     */
    public void runReportModelEvents(DefaultMutableTreeNode rootNode, Collection listeners) {
        SortedCollection sortedListeners = new SortedCollection();
        ReportDataModelListener listener;
        Iterator sortedIterator;
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            DataModelListener l = (DataModelListener) iterator.next();
            if (l instanceof ReportDataModelListener) {
                listener = (ReportDataModelListener) l;
                sortedListeners.add(listener.getCompilationPriority(), listener);
            } else {
                logger.error("Listener is not ReportDataModelListener. Just gonna run anyway: " + l);
                runModelEvent(l);
            }
        }
        for (sortedIterator = sortedListeners.iterator(); sortedIterator.hasNext();) {
            DataModelListener l = (DataModelListener) sortedIterator.next();
            runModelEvent(l);
        }
    }

    public void runModelEvent(DataModelListener listener) {
        runModelEvent(listener, this);
    }

    /**
     * ConcurrentModificationException is rethrown so ModelEventHandler can restart the whole pass;
     * any other exception is logged and the next listener still runs.
     */
    public void runModelEvent(DataModelListener listener, Solution source) {
        try {
            listener.dataModelChanged(new DataModelChangedEvent(this, source));
        } catch (ConcurrentModificationException e) {
            throw e;
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,3539)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            logger.error("Exception occurred running model event for listener: " + listener.getClass(), e);
        }
    }

    /**
     * Starts one thread per enabled listener and does not wait for them, so stage one and stage
     * two listeners may still be running when the handler moves on.
     */
    private void fireModelEvents(Solution source, Collection<DataModelListener> listeners) {
        DataModelListener ml;
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ml = (DataModelListener) iterator.next();
            fireModelEvent(ml, source);
        }
    }

    /**
     * Runs the model event for a registered listener on its own thread.
     *
     * @param ml
     * @param source
     */
    private void fireModelEvent(DataModelListener ml, Solution source) {
        // A listener that was removed from every phase collection gets no thread.
        if (ml != null) {
            if (isListenerEnabled(ml)) {
                Thread thread = new Thread(new ModelEventThread(source, ml), "ICE.ModelEvent-" + ml.getClass().getSimpleName());
                // A context class loader is set only when the new thread inherited none.
                if (thread.getContextClassLoader() == null) {
                    thread.setContextClassLoader(ClassLoader.getSystemClassLoader());
                }
                thread.start();
            }
        }
    }

    /**
     * Disables this listener from receiving any more model change events.
     *
     * @param dataModelListener
     */
    private void disableListener(DataModelListener dataModelListener) {
        // Same removal rule as removeDataModelListener: only the first collection holding the
        // listener is changed.
        try {
            if (stage1DataModelListeners.contains(dataModelListener)) {
                stage1DataModelListeners.remove(dataModelListener);
            } else if (stage2DataModelListeners.contains(dataModelListener)) {
                stage2DataModelListeners.remove(dataModelListener);
            } else if (reportDataModelListeners.contains(dataModelListener)) {
                reportDataModelListeners.remove(dataModelListener);
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,3599)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Enabled means registered in any of the three phase collections.
     */
    private boolean isListenerEnabled(DataModelListener dataModelListener) {
        boolean b = false;
        try {
            if (stage1DataModelListeners.contains(dataModelListener)) {
                b = true;
            } else if (stage2DataModelListeners.contains(dataModelListener)) {
                b = true;
            } else if (reportDataModelListeners.contains(dataModelListener)) {
                b = true;
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,3622)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
        return b;
    }

    // *** SELECTION LISTENER METHODS ***
    synchronized public void addSelectionListener(SelectionListener l) {
        // Duplicates are ignored; access is synchronized on this solution.
        if (!selectionListeners.contains(l)) {
            selectionListeners.add(l);
        }
    }

    synchronized public void removeSelectionListener(SelectionListener l) {
        if (l != null) {
            selectionListeners.remove(l);
        }
    }

    /**
     * Starts one thread per listener and returns at once, so the order of delivery between
     * listeners is not fixed.
     */
    public void fireSelectionEvents() {
        for (int i = 0; i < selectionListeners.size(); i++) {
            new Thread(new SelectionEventThread(selectionListeners.get(i)), "Solution.fireSelectionEvents").start();
        }
    }

    public static HashMap<String, OptionObject> getWorldOptions() {
        return worldOptions;
    }

    public static HashMap<String, TypeObject> getWorldTypes() {
        return worldTypes;
    }

    /**
     * Builds the world tree on first use, in the background unless fast load is disabled, so the
     * returned set may still be filling.
     */
    public static SolutionSet getWorldSolution() {
        if (worldSolution == null) {
            populateTree();
        }
        return worldSolution;
    }

    public static Vector<ReportMainHeading> getMainHeading() {
        return reportMainHeading;
    }

    public static Vector<ReportSubHeading> getSubHeading() {
        return reportSubHeading;
    }

    public static SolutionSet getILineSolution() {
        return SampleSolutionFactory.populateILinePaintableCollection(worldSolution);
    }

    /**
     * Gathers plan lines from the selection: ILinePaintables other than circles directly, plus the
     * selected lines of any enabled SimplePlanLineHostAspect.
     */
    public Vector<SimplePlanLine> getSelectedLineEntities() {
        Vector allLinePaintables = new Vector();
        Iterator iterator = getSelectedEntityIterator();
        while (iterator.hasNext()) {
            Selectable selectable = (Selectable) iterator.next();
            if (selectable instanceof ILinePaintable && !(selectable instanceof CircleEntity)) {
                allLinePaintables.add((ILinePaintable) selectable);
            } else if (selectable instanceof IceEntity) {
                SimplePlanLineHostAspect lineHost = ((IceEntity) selectable).findAspect(SimplePlanLineHostAspect.class);
                if (lineHost != null && lineHost.isEnabled()) {
                    allLinePaintables.addAll(lineHost.getSelectedLines());
                }
            }
        }
        return allLinePaintables;
    }

    /**
     * Counts the same items getSelectedLineEntities would gather, without building the vector.
     */
    public int getSelectedLineCount() {
        int ret = 0;
        Iterator iterator = getSelectedEntityIterator();
        while (iterator.hasNext()) {
            Selectable selectable = (Selectable) iterator.next();
            if (selectable instanceof ILinePaintable && !(selectable instanceof CircleEntity)) {
                ret++;
            } else if (selectable instanceof IceEntity) {
                SimplePlanLineHostAspect lineHost = ((IceEntity) selectable).findAspect(SimplePlanLineHostAspect.class);
                if (lineHost != null && lineHost.isEnabled()) {
                    for (SimplePlanLine line : lineHost.getSelectedLines()) {
                        ret++;
                    }
                }
            }
        }
        return ret;
    }

    // retrieves all selected instances of BasicWorksurfaceSegment, including those under selected EntityObjects
    public Vector getSelectedBasicWorksurfaceSegments() {
        Vector allLinePaintables = new Vector();
        Selectable s;
        Iterator iterator = getSelectedEntityIterator();
        while (iterator.hasNext()) {
            s = (Selectable) iterator.next();
            if (s instanceof BasicWorksurfaceSegment) {
                allLinePaintables.add(s);
            } else if (s instanceof EntityObject) {
                allLinePaintables.addAll(((EntityObject) s).getBasicWorksurfaceSegmentChildren());
            }
        }
        return allLinePaintables;
    }


    /**
     * Breadth-first search of the world tree for an exact, case-sensitive id. Returns a clone of
     * the first match, or null when none matches.
     */
    public static Solution getWorldStampableSolutionById(String id) {
        Solution toret = null;
        TypeIterator iterator;
        Solution s;
        iterator = new TypeIterator(getWorldSolution().breadthFirstEnumeration(), Solution.class);
        while (iterator.hasNext()) {
            s = (Solution) iterator.next();
            if (s.getId().equals(id)) {
                toret = (Solution) s.clone(); // *** NOTE: returns a clone, not the world instance
                break;
            }
        }
        return toret;
    }

    public String getCadSolutionId() {
        return cadSolutionId;
    }

    /**
     * Climbs parents until it reaches an EntityObject (which knows its solution), a Solution, or
     * the top. Null input, or a tree with no solution above the entity, gives null.
     */
    public static Solution findSolutionForEntity(IceEntity entity) {
        IceNodeAspect nodeAspect;
        while (!(entity == null || entity instanceof Solution)) {
            if (entity instanceof EntityObject) {
                return ((EntityObject) entity).getSolution();
            }
            nodeAspect = entity.getAspect(IceNodeAspect.class);
            entity = nodeAspect.getParent();
        }
        return (Solution) entity;
    }

    /**
     * Breadth-first, case-insensitive match on either the CAD id or the id. Returns a clone of the
     * first hit and throws NullPointerException when nothing matches.
     */
    public static Solution getSolutionById(String id) {
        Solution toret = null;
        TypeIterator iterator;
        Solution s;
        String cadId;
        String solutionId;
        iterator = new TypeIterator(getWorldSolution().breadthFirstEnumeration(), Solution.class);
        while (iterator.hasNext()) {
            s = (Solution) iterator.next();
            cadId = s.getCadSolutionId();
            solutionId = s.getId();
            if ((cadId != null && cadId.equalsIgnoreCase(id)) || (solutionId != null && solutionId.equalsIgnoreCase(id))) {
                toret = (Solution) s.clone(); // *** NOTE: returns a clone, not the world instance
                break;
            }
        }
        if (toret == null) {
            throw new NullPointerException("Solution.getWorldEntityById() could not find solution: " + id);
        }
        return toret;
    }

    public static SolutionSet getSolutionSetByPath(TreePath treePath) {
        return (SolutionSet) treePath.getLastPathComponent();
    }

    /**
     * Copies the settings (cloned), the typical and sample flags, the icon file name, the tree
     * path and the description. The icon gets a new ImageIcon wrapping the same Image.
     */
    public Solution buildClone(Solution newSolution) {
        super.buildClone(newSolution);

        newSolution.solutionSetting = (SolutionSetting) solutionSetting.clone();
        newSolution.setIsTypicalSolution(isTypicalSolution());
        newSolution.setTypicalSolutionIconFileName(getTypicalSolutionIconFileName());
        newSolution.setRelativeTreePath(getRelativeTreePath());
        newSolution.isSampleSolution = isSampleSolution;
        newSolution.setDescription(getDescription());

        if (icon != null && icon.getImage() != null) {
            newSolution.icon = new ImageIcon(icon.getImage());
        }
        return newSolution;
    }

    /**
     * Uses the id, type and option constructor, so the clone also runs initWorld and the other
     * constructor steps.
     */
    public Object clone() {
        return buildClone(new Solution(getId(), currentType, currentOption));
    }

    /**
     * Holds the read lock for the draw; the progress goal comes from a fresh count. Scene-graph
     * and other errors go to the crash handler. The lock and the progress window are released in
     * every case.
     */
    public void draw3D(Group parent, int layer) {
        this.getReadLock();
        draw3DCount = 0;
        IceProgressManager.startProgressStatus("3D rebuilding...", getEntityCount(), IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
        try {
            SessionTimers.DRAW_3D.start();
            draw3DChildren(this, parent, layer);
            this.setNotDirty(layer);
            SessionTimers.DRAW_3D.stop();

        } catch (IllegalSceneGraphOperation e) {
            IceExceptionHandler.handleCrash("Draw 3D failed to complete successfully. " + e.getMessage(), e);
        } catch (Exception e) {
            IceExceptionHandler.handleCrash("Illegal scene graph operation", e);
        } finally {
            this.releaseReadLock();
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
            logger.info("3D finished rebuilding.");
        }
    }

    /**
     * Non-EntityObject nodes are descended into; EntityObjects draw themselves. Once memory is
     * reported too low, the loop at that level stops.
     */
    private void draw3DChildren(IceEntity node, Group parent, int layer) {
        for (IceEntity entity : node.getAspect(IceNodeAspect.class).getChildren()) {
            if (entity instanceof EntityObject) {
                EntityObject eo = (EntityObject) entity;
                eo.draw3D(parent, layer);
                if (MemorySensitiveGroup.isMemoryTooLow()) {
                    break;
                }
            } else {
                draw3DChildren(entity, parent, layer);
            }
        }
    }

    /**
     * Takes the solution read lock, then the canvas write lock, and releases both in finally.
     * Errors are logged, not rethrown.
     */
    public void draw2D(int layer, Ice2DContainer canvas) {

        this.getReadLock();

        canvas.lockWriteLock();

        try {
            int entityCount = getEntityCount();
            drawChildren2DCount = 0;
            IceProgressManager.startProgressStatus("Updating 2D...", entityCount, IceProgressManager.ICEProgressStatusOwnerID.DRAW_2D);

            SessionTimers.DRAW_2D.start();
            super.draw2D(layer, canvas, solutionSetting);
            SessionTimers.DRAW_2D.stop();

        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,4151)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        } finally {
            this.releaseReadLock();
            canvas.unlockWriteLock();
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DRAW_2D);
        }
    }

    @Override
    public void draw2DElevation(int layer, Ice2DContainer canvas, boolean isElevation, SolutionSetting settings) {
        this.getReadLock();
        canvas.lockWriteLock();
        try {
            super.draw2DElevation(layer, canvas, isElevation, settings);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,4172)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        } finally {
            this.releaseReadLock();
            canvas.unlockWriteLock();
        }
    }

    /**
     * Three passes: every direct entity with IDs off, then each moving DesignEntity again with the
     * caller's flags, then every direct entity with the caller's ID flag and intra-snaps only.
     */
    public void calculateSnap(boolean calculateIDs, boolean intraSnapsOnly) {
        calculateSnap(this, false, intraSnapsOnly);
        TypeIterator<DesignEntity> entityIterator = new TypeIterator<DesignEntity>(breadthFirstEnumeration(), DesignEntity.class);
        while (entityIterator.hasNext()) {
            DesignEntity entity = entityIterator.next();
            if (entity.isMoving()) {
                entity.calculateSnap(calculateIDs, intraSnapsOnly);
            }
        }
        calculateSnap(this, calculateIDs, true);
    }

    /**
     * Descends through non-EntityObject nodes to reach the EntityObjects below them.
     */
    private void calculateSnap(IceEntity node, boolean calculateIDs, boolean intraSnapsOnly) {
        for (IceEntity entity : node.getAspect(IceNodeAspect.class).getChildren()) {
            if (entity instanceof EntityObject) {
                EntityObject e = (EntityObject) entity;
                e.calculateSnap(calculateIDs, intraSnapsOnly);
            } else {
                calculateSnap(entity, calculateIDs, intraSnapsOnly);
            }
        }
    }

    public SnapshotVector<IceEntity> getSelectedIceEntities() {
        return selectedEntities;
    }

    /**
     * Returns a new vector, so changing it does not change the selection.
     */
    public SnapshotVector<Selectable> getSelectedEntities() {
        SnapshotVector<Selectable> selection = new SnapshotVector<Selectable>();
        for (IceEntity entity : selectedEntities) {
            if (entity instanceof Selectable) {
                selection.add((Selectable) entity);
            }
        }
        return selection;
    }

    /**
     * firstElement throws on an empty vector, which is turned into null.
     */
    public Selectable getFirstSelected() {
        try {
            return getSelectedEntities().firstElement();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public Vector<Moveable> getMoveableSelectedEntities() {
        Vector<Moveable> moveables = new Vector<Moveable>();
        if (selectedEntities != null) {
            for (IceEntity entity : selectedEntities) {
                if (entity instanceof Moveable) {
                    moveables.add((Moveable) entity);
                }
            }
        }
        return moveables;
    }

    public int getSelectedEntityCount() {
        return selectedEntities.size();
    }

    /**
     * An exact class match always counts; subclasses and implementers count only when
     * includeSubclasses is set. For example, with EntityObject.class and false, instances of its
     * subclasses are left out.
     */
    public <E> List<E> getSelectedEntitiesByClass(Class<E> clazz, boolean includeSubclasses) {
        List<E> returnedEntities = new LinkedList<E>();
        for (IceEntity entity : selectedEntities) {
            if (entity.getClass().equals(clazz)
                    || (includeSubclasses && clazz.isAssignableFrom(entity.getClass()))) {
                returnedEntities.add((E) entity);
            }
        }
        return returnedEntities;
    }

    public Iterator<Selectable> getSelectedEntityIterator() {
        return getSelectedEntities().iterator();
    }

    public void assignRenderVisibilityModeToSelection(InitializeEntityCommandInvoker.RenderMode renderVisibilityMode) {
        assignRenderVisibilityModeToEntities(getSelectedEntities(true), renderVisibilityMode, true);
    }

    /**
     * Maps the unique ids back to descendant EntityObjects through their IceIdAspect, then applies
     * the mode to those entities.
     */
    public void assignRenderVisibilityModeToEntities(Set<Long> entities, InitializeEntityCommandInvoker.RenderMode renderMode, boolean hasDescendants) {
        Iterator<EntityObject> descendants = getAllDescendantsOfType(new TypeFilter<EntityObject>() {
            @Override
            public boolean matches(Object o) {
                if (o instanceof EntityObject) {
                    IceIdAspect idAspect = ((EntityObject) o).findAspect(IceIdAspect.class);
                    return entities.contains(idAspect.getUniqueId());
                } else {
                    return false;
                }
            }

            @Override
            public EntityObject get(Object o) {
                return (EntityObject) o;
            }
        });

        Set<EntityObject> entityObjectSet = new HashSet<EntityObject>();
        while (descendants.hasNext()) {
            entityObjectSet.add(descendants.next());
        }

        assignRenderVisibilityModeToEntities(entityObjectSet, renderMode, hasDescendants);
    }

    /**
     * Sets the mode on each entity's aspect at once, creating the aspect when it is missing.
     * Entities leaving mode NONE are remembered so the queued command can mark them dirty. The
     * command sends an update message per entity with a unique id to every scene-graph avenue and
     * fires model events. It is scheduled on the event queue, which in turn schedules the command.
     */
    public void assignRenderVisibilityModeToEntities(final Collection<EntityObject> selectedEntities, final InitializeEntityCommandInvoker.RenderMode renderVisibilityMode, boolean isRecursive) {
        final List<EntityObject> selectedInvisibleEntities = new LinkedList<EntityObject>();
        for (EntityObject entityObject : selectedEntities) {
            IceRenderVisibilityModeAspect visibilityModeAspect = entityObject.findAspect(IceRenderVisibilityModeAspect.class);
            if (visibilityModeAspect == null) {
                visibilityModeAspect = new BasicRenderVisibilityModeAspect(renderVisibilityMode);
                entityObject.putAspect(IceRenderVisibilityModeAspect.class, visibilityModeAspect);
            } else if (renderVisibilityMode != InitializeEntityCommandInvoker.RenderMode.NONE
                    && visibilityModeAspect.getRenderVisibilityMode() == InitializeEntityCommandInvoker.RenderMode.NONE) {
                selectedInvisibleEntities.add(entityObject);
            }
            visibilityModeAspect.setRenderVisibilityMode(renderVisibilityMode);
        }

        final Collection<EntityObject> entities = selectedEntities;
        final Command command = new Command(this, true) {
            protected boolean doAction() throws CommandException {
                for (EntityObject entity : selectedInvisibleEntities) {
                    entity.setDirty();
                }

                for (EntityObject selectedEntity : entities) {
                    IceIdAspect idAspect = selectedEntity.findAspect(IceIdAspect.class);
                    if (idAspect != null) {
                        long id = idAspect.getUniqueId();
                        MessageData data = new MessageData();
                        // Message fields: U set to true, ID the entity's unique id, RM the ordinal
                        // of the render mode.
                        data.putBoolean("U", true);
                        data.putLong("ID", id);
                        data.putInt("RM", renderVisibilityMode.ordinal());
                        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                            avenue.initializeEntity(data);
                        }
                    }
                }
                getSolution().fireModelEvents();
                return true;
            }
        };
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("UPDATE_ENTITY_RENDER_MODES") {
            public void executeTask() {
                command.scheduleExecute(CommandModule.getIceConsole());
            }
        });
    }

    public HashSet<Long> getSelectedEntityIDs(boolean includeDescendants) {
        return getIDsFromEntities(getSelectedEntities(includeDescendants));
    }

    /**
     * Selected EntityObjects, plus all their EntityObject descendants when asked. The result is a
     * set, so overlapping subtrees count once.
     */
    public Set<EntityObject> getSelectedEntities(boolean includeDescendants) {
        List<EntityObject> selectedEntities = getSelectedEntitiesByClass(EntityObject.class, true);
        Set<EntityObject> rootEntities = new HashSet<EntityObject>(selectedEntities);
        Set<EntityObject> descendantEntities = new HashSet<EntityObject>();
        if (includeDescendants) {
            for (EntityObject rootEntity : rootEntities) {
                Set<EntityObject> rootDescendants = new HashSet<EntityObject>();
                Iterator<EntityObject> descendants = rootEntity.getAllDescendantsOfType(EntityObject.class);
                while (descendants.hasNext()) {
                    rootDescendants.add(descendants.next());
                }
                descendantEntities.addAll(rootDescendants);
            }
            rootEntities.addAll(descendantEntities);
        }

        return rootEntities;
    }

    /**
     * Entities without an IceIdAspect are skipped.
     */
    public HashSet<Long> getIDsFromEntities(Set<EntityObject> descendantEntities) {
        HashSet<Long> ids = new HashSet<Long>();
        for (EntityObject descendantEntity : descendantEntities) {
            IceIdAspect aspect = descendantEntity.findAspect(IceIdAspect.class);
            if (aspect != null) {
                ids.add(aspect.getUniqueId());
            }
        }
        return ids;
    }

    public void addSelectedEntity(Selectable selectable) {
        addSelectedIceEntity((IceEntity) selectable);
    }

    /**
     * Duplicates are ignored.
     */
    public void addSelectedIceEntity(IceEntity entity) {
        if (!selectedEntities.vectorContains(entity)) {
            selectedEntities.add(entity);
        }
    }

    public void removeSelectedEntity(Selectable selectable) {
        removeSelectedIceEntity((IceEntity) selectable);
    }

    public void removeSelectedIceEntity(IceEntity entity) {
        selectedEntities.vectorRemove(entity);
    }

    /**
     * The Solution has a Image Icon to set up a unique thumbnail for the user to dig through typical Solutions.
     */
    public ImageIcon getIcon() {
        return icon;
    }

    /**
     * Always creates an icon from the file name and records the name as the typical icon file
     * name.
     */
    public void setIconFileName(String fileName) {
        icon = new ImageIcon(fileName);
        if (icon != null) {
            setTypicalSolutionIconFileName(fileName);
        }

    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    /**
     * Moves every EntityObject from the iterator by position minus oldPoint. For example, old
     * (2,3,0) and position (0,0,0) move each by (-2,-3,0). Other objects are skipped.
     */
    public void translateEntities(Point3f oldPoint, Point3f position, Iterator iterator) {
        float x2 = position.x - oldPoint.x;
        float y2 = position.y - oldPoint.y;
        float z2 = position.z - oldPoint.z;
        while (iterator.hasNext()) {
            Object nextObject = iterator.next();
            if (nextObject instanceof EntityObject) {
                ((EntityObject) nextObject).translateBasePoint(x2, y2, z2, false);
            }
        }
    }

    /**
     * Moves the direct children so the centre found by findCenter lands at the origin, and returns
     * that former centre.
     */
    public Point3f centerEntitiesAroundAbstractCenter() {
        Point3f point = findCenter(this);
        translateEntities(point, new Point3f(0, 0, 0), getChildren());
        return point;
    }

    /**
     * Midpoint of the x/y bounding box of the base points of every TransformableEntity the
     * breadth-first walk yields; z is 0. For example, base points (0,0) and (10,4) give (5,2,0).
     * With none found, (-MAX + MAX)/2 gives (0,0,0).
     */
    public Point3f findCenter(EntityObject parent) {
        Point3f center = new Point3f();
        float xMax = -Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        float xMin = Float.MAX_VALUE, yMin = Float.MAX_VALUE;

        TypeIterator<TransformableEntity> transformables = new TypeIterator<TransformableEntity>(parent.breadthFirstEnumeration(), TransformableEntity.class);
        while (transformables.hasNext()) {
            TransformableEntity nextEntity = transformables.next();
            Point3f currentPosition = nextEntity.getBasePoint3f();
            if (xMin > currentPosition.x) xMin = currentPosition.x;
            if (xMax < currentPosition.x) xMax = currentPosition.x;
            if (yMin > currentPosition.y) yMin = currentPosition.y;
            if (yMax < currentPosition.y) yMax = currentPosition.y;
        }

        center.x = (xMax + xMin) / 2f;
        center.y = (yMax + yMin) / 2f;
        center.z = 0;
        return center;
    }

    /**
     * Empties the solution in place: attributes, reports and their listeners, inventory reports,
     * every child (EntityObjects cut from the tree, other nodes detached), timers, selection, the
     * key-alike map and registered CAD handles. Application-wide resets (partner points, warning
     * metadata, dynamic images) happen only for the main solution.
     */
    public void clearSolution() {
        getAttributeHashMap().clear();
        if (isMainSolution()) {
            PartnerPoints.resetPartnerPoints();
        }
        resetAllReports();
        if (isMainSolution()) {
            WarningMetaDataManager.instance().clear();
        }
        if (inventoryReports != null) {
            // Iterates a copy because removeInventoryReport changes the map.
            for (InventoryReport r : new ArrayList<InventoryReport>(inventoryReports.values())) {
                removeInventoryReport(r);
            }
        }

        IceEditableNodeAspect nodeAspect = getAspect(IceEditableNodeAspect.class);

        // Walks a copied child list, since cutting a child from the tree changes the live list.
        for (final IceEntity entity : NodeAspectUtilities.getCopiedIterableOfChildren(this)) {
            if (entity instanceof EntityObject) {
                final EntityObject entityObject = (EntityObject) entity;
                entityObject.cutFromTree();
            } else {
                nodeAspect.removeChild(entity);
            }
        }

        this.resetTimeInfo();
        this.selectedEntities.clear();
        if (keyAlikeMap != null) {
            keyAlikeMap.clear();
        }

        if (isMainSolution()) {
            DynamicImage.removeAllImages();
        }

        shouldClear = false;

        if (UserActionManager.shouldRecord() && isMainSolution()) {
            UserActionManager.record("clearSolution");
        }

        entityReferences.clear();
    }

    /**
     * Cleans up the GVT tree in all of the OptionObjects so that they can be cleared.
     */
    public static void cleanupGVTObjects() {
        // Releases the GVT tree of every world option, then the shared question and parts trees,
        // the library and the SVG cache.
        OptionObject option = null;
        Iterator iterator = getWorldOptions().values().iterator();
        while (iterator.hasNext()) {
            option = (OptionObject) iterator.next();
            option.cleanupGVTObject();
        }
        if (TransformableEntity.questionGVT != null) {
            TransformableEntity.questionGVT.cleanup();
            TransformableEntity.questionGVT = null;
        }
        if (BasicCatalogPart.partsGVT != null) {
            BasicCatalogPart.partsGVT.cleanup();
            BasicCatalogPart.partsGVT = null;
        }
        GVTLibrary.clearLibrary();
        AssetCache.clearSVG();
    }


    public static void cleanUp3DModels() {
        OptionObject option = null;
        Iterator iterator = getWorldOptions().values().iterator();
        while (iterator.hasNext()) {
            option = (OptionObject) iterator.next();
            option.dump3DModel();
        }
    }

    public DataHeader getDataHeader() {
        return this.dataHeader;
    }

    /**
     * Set the data header.
     */
    public void setDataHeader(DataHeader dataHeader) {
        this.dataHeader = dataHeader;
    }

    /**
     * YES when, for a non-typical solution or a typical with exactly one ILine, a direct
     * InstaWallable child is valid and (for a snap set) the first segment of each wall set is YES,
     * or when an unloaded sample declares itself instawallable. ALWAYS when the only child has an
     * instawall aspect allowing any wall mode. Otherwise NO.
     */
    public InstawallMode determineInstawallMode() {
        // determine whether solution has any instawall items
        if (!isTypicalSolution() || getChildrenByClass(AbstractILine.class, true, true).size() == 1) {
            if (this instanceof SampleSolution) {
                SampleSolution sampleSolution = (SampleSolution) this;
                // For sample solutions: in one display mode an unloaded sample is loaded first;
                // otherwise an unloaded sample that declares itself instawallable answers YES
                // without being loaded.
                if (IceBoxApp.displayPanduit() && !sampleSolution.isLoaded()) {
                    sampleSolution.load();
                } else {
                    if (!sampleSolution.isLoaded() && sampleSolution.isInstawallable()) {
                        return InstawallMode.YES;
                    }
                }

            }

            IceNodeAspect nodeAspect = this.getAspect(IceNodeAspect.class);
            for (IceEntity entity : nodeAspect.getChildren()) {
                if (entity instanceof InstaWallable) {
                    boolean instawallable = true;
                    if (entity instanceof GeneralSnapSet) {
                        IceNodeAspect snapSetNodeAspect = entity.getAspect(IceNodeAspect.class);
                        for (IceEntity snapChildEntity : snapSetNodeAspect.getChildren()) {
                            // Any wall set whose first segment is not YES makes the whole snap set
                            // ineligible; wall sets with no sub wall or segment do not affect the
                            // result.
                            if (snapChildEntity instanceof AbstractWallSet) {
                                AbstractWallSet wallSet = (AbstractWallSet) snapChildEntity;
                                AbstractSubWall subWall = wallSet.getFirstSubWall();
                                if (subWall != null) {
                                    AbstractWallSegment firstWallSegment = subWall.getFirstWallSegment();
                                    if (firstWallSegment != null) {
                                        instawallable = (firstWallSegment.getInstawallMode() == InstawallMode.YES);
                                        if (!instawallable) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (((InstaWallable) entity).isValidForInstaWall() && instawallable) {
                        return InstawallMode.YES;
                    }
                }
            }
        }

        // a single child with an instawallable aspect is always instawallable
        if (NodeAspectUtilities.getChildCount(this) == 1) {
            // Only reached when the checks above did not return YES.
            for (IceEntity entity : NodeAspectUtilities.getChildren(this)) {
                IceInstawallAspect instawallAspect = entity.findAspect(IceInstawallAspect.class);
                if (instawallAspect != null && (instawallAspect.isInstaWallable()
                        || instawallAspect.isCenterWallable()
                        || instawallAspect.isEdgeWallable())) {
                    return InstawallMode.ALWAYS;
                }
            }
        }
        return InstawallMode.NO;
    }
	
	/**
	 * Only for ordinary solutions (neither typical nor sample). Builds a new header with user
	 * info, each catalog in use, layer settings when a 2D node exists, session typicals,
	 * bookmarks, sky, music and, when floors are shown, the floor texture, then lets each plugin
	 * adapter add its part. It replaces any earlier header.
	 */
	public void createHeader()
	{
		if (!isTypicalSolution() && !isSampleSolution)
		{
			dataHeader = new DataHeader("DataHeader-"+getId());
			dataHeader.addToTree(new UserInfo("UserInfo-"+getId()));
			for (Catalog catalog : getUsedCatalogs())
			{
				dataHeader.addToTree(catalog);
			}
			if (get2DNode() != null)
			{
				dataHeader.addToTree(new UserLayerSettings("User Layer Settings", get2DNode()));
			}
			Collection sessionITEs = WrapperManager.getIcePaletteWrapper().getSessionITEs();
			dataHeader.addToTree(new UserTypicalSolutions("User Typical Solutions", sessionITEs, this));
			dataHeader.addToTree(new UserBookMarksSettings("User Saved 3D BookMarks", ControlView3D.getAnimations() ));
			dataHeader.addToTree(new UserSkyBackgroundsSettings("User Sky and Backgrounds Settings"));
			dataHeader.addToTree(new UserMusicSettings("Music Settings"));
			ControlView3D anInstance = ControlView3D.getAnInstance();
			if(IceApp.SHOW_FLOOR){
				FloorTextureSettings textureSettings = null;
				// A fixed default texture is used only in that display mode when no 3D view
				// exists; otherwise the open view's setting, or the static current setting.
				if(IceBoxApp.displayPanduit() && anInstance == null && !IceApp.TURN_ON_ONE_ICE)
					 textureSettings = new FloorTextureSettings("User Floor Texture Settings", 21, 1, 1f, 1f, false, "No");
				else
					textureSettings = (anInstance != null) ? anInstance.getCurrentFloorSettings() : ControlView3D.currentSetting;
				dataHeader.addToTree(new UserFloorTextureSettings("User Floor Texture Settings",textureSettings));
			}
			

			for (IceSolutionHeaderAdapter adapter: PluginManager.getSolutionCustomizer().getIceSolutionHeaderAdapters())
			{
				adapter.createHeader(dataHeader, this);
			}
		}
	}
	
	/**
	 * numberScenes is reset and then receives one addition per animation, its bookmark count.
	 */
	private void setupProfileData(){
		ProfileBroker broker = ProfileBroker.getProfileBroker();
		
		if (IceCadIceApp.getInstance() != null && IceCadIceApp.getInstance().isIceCadRunning())
		{ 
			broker.add("isIceCADStarted", true);
		}
		
   		broker.reset("numberScenes");
		for (Animation animation : ControlView3D.getAnimations()) {
			broker.add("numberScenes", animation.getBookmarks().size());
		}
		
		if (isGSAPricingEnabled()) 
		{
			ProfileBroker.getProfileBroker().add("isGSA", true);
		}

		broker.add("numberUniqueMSGRTags", getTagRegister().getNumberOfTags());

		if (isInventoryReportingActive())
		{
			broker.add("isICECycle", true);
		}
	}

	@Override
	protected void writeXMLFields(XMLWriter writer, net.lanmerex.utilities.PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		writeXMLFields(writer, true, fileWriter);
	}

	/**
	 * After the inherited fields, writes version-control data, installed components, settings,
	 * partner margins and typical flags. For ordinary solutions it then writes reports, inventory,
	 * discounts and the header, and finally profiling data, the attribute flag table and warning
	 * metadata.
	 */
	@Override
	protected void writeXMLFields(XMLWriter writer, boolean includeDetails, net.lanmerex.utilities.PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		super.writeXMLFields(writer, fileWriter);

		HashMap pluginNamesAndVersions = PluginManager.getInstance().getAllLoadedPlugins();

		// --- Version Control: begin ---
		VersionControlActiveApplications activeApps = VersionControlUtilities.handleActiveApplicationValidation(this);
		activeApps.writeFilesToXML(writer, pluginNamesAndVersions);
		VersionControlActiveApplications versionControlActiveApplications = activeApps;

		for (IceProfileAdapter ia: PluginManager.getIceProfileCustomizer().getAttributesAdapters())
		{
			ia.handleActiveCatalogs(versionControlActiveApplications.getVersionsSimple());
		}
		// --- Version Control: end ---
		
		// Call anything associated with profiling and setting their data
		setupProfileData();

		List unresolvedConflicts = new ArrayList();
		// The same component list goes to the installedComponents element and to the version
		// history entry.
		List installedPluginComponentsForVersionHistory = getInstalledPluginComponentsForVersionHistory();
		IceVersionHistory.writeSolutionVersionHistoryCommaSeparated(writer, installedPluginComponentsForVersionHistory, "installedComponents");

		// Unresolved conflicts are written only when the file was opened with conflicts; otherwise
		// an empty list goes to the history entry.
		if (OpenCommand.getOpenState().equals(ICEFileOpenState.FILE_OPENED_WITH_CONFLICTS)) {
			unresolvedConflicts = OpenCommand.getUnresolvedConflictsFromLastOpenSession();

			IceVersionHistory.writeSolutionVersionHistoryCommaSeparated(writer, unresolvedConflicts, "unresolvedConflicts");
		}



		// totalEntitiesSaved sets the loader's progress goal; it is written only when a header
		// already exists at this point.
		if (getDataHeader() != null) {
			int totalEntitiesSaved = getNumberOfEntitiesToSave() + getDataHeader().getNumberOfEntitiesToSave();

			writer.writeTextElement("totalEntitiesSaved", totalEntitiesSaved + "");
		}

		if (IceApp.isCadRunning())
		{
			writer.writeTextElement("ACADMetric", solutionSetting.isCADMetric() + "");
			writer.writeTextElement("DrawCADElevAngus", solutionSetting.drawCADElevAngus() + "");	
		}
		
		if (includeDetails)
		{
			writer.writeTextElement("solutionCreator", solutionCreator);
			writer.writeTextElement("iceBoxversion", IceApp.getIceVersion().toString());
		}
		writer.writeTextElement("InstawallMode", determineInstawallMode().name());
		writer.writeTextElement("unit", MeasurementUtility.getUnitIndex() + "");
		writer.writeTextElement("unitprecision", MeasurementUtility.getCurrentPrecisionSetting() + "");

		if (includeDetails)
		{
			writer.writeTextElement("createDate", getIceFileCreateDate());
		}

		//Fill in version notes
		if(iceFileName != null && versionHistory != null && isVersionHistoryEnable())
		{
			// A version entry is added only when the file has a name, a history exists and history
			// is enabled. The date is yyyy-MM-dd and the time HH:mm at the moment of saving.
			SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm");
			Calendar cal = Calendar.getInstance();
			Vector<String> notes = getVersionNotes();
			addCatalogVersionsToNotes(notes);
			versionHistory.addVersion(createIceVersionString(), dateFormatDay.format(cal.getTime()), dateFormatTime.format(cal.getTime()), iceFilePath, iceFileName, IceBoxConfiguration.getName(), notes,installedPluginComponentsForVersionHistory, unresolvedConflicts);
			versionHistory.writeToXMLFile(writer);
		}
		// Version history is enabled again after every save
		setVersionHistoryEnable(true);

		if(IceBoxConfiguration.getSelectedCurrency() != null)
			writer.writeTextElement("SelectedCurrency", IceBoxConfiguration.getSelectedCurrency().getName());
		writer.writeTextElement("HomeCurrency", IceBoxConfiguration.getHomeCurrency());
		writer.writeTextElement("SnapThreshHold", String.valueOf(SnappingRule.qualityTreshold));
		writer.writeTextElement("showElevationLabel", solutionSetting.isShownElevationLabel() + "");
		writer.writeTextElement("showElevationMarkers", solutionSetting.isShownElevationMarker() + "");
		writer.writeTextElement("showElevationDimensions", solutionSetting.isShownElevationDimensions() + "");
		writer.writeTextElement("showUserTag", solutionSetting.isShownUserTag() + "");
		writer.writeTextElement("showManufactureAssemblyIDTag", solutionSetting.isShownManufactureAssemblyIDTag() + "");
		writer.writeTextElement("showManufactureAssemblyTypeTag", solutionSetting.isShownManufactureAssemblyTypeTag() + "");
		writer.writeTextElement("showNewMSGRTag", solutionSetting.isShownNewMSGRTag() + "");
		writer.writeTextElement("showDxfInCad", solutionSetting.showDxfInCad() + "");
		// The solver version is written as version3 if the v3 flag is set, else version2 if the v2
		// flag is set, else version1; setFieldInfoFromXML maps these values back.
		if(solutionSetting != null && solutionSetting.useV3ElectricalCableSolver()){
			writer.writeTextElement("electricalSolverType", "version3");
		} else if(solutionSetting != null && solutionSetting.useV2ElectricalCableSolver()){
			writer.writeTextElement("electricalSolverType", "version2");
		} else {
			writer.writeTextElement("electricalSolverType", "version1");
		}

		writer.writeTextElement("showHiddenExtrusion", solutionSetting.isShownHiddenExtrusion() + "");
		writer.writeTextElement("showStockTags", solutionSetting.isShowStockTags() + "");
		writer.writeTextElement("haveIceAssignStock", solutionSetting.isHaveIceAssignStock() + "");
		writer.writeTextElement("showSelectionAreas", String.valueOf(solutionSetting.isShowSelectionAreas()));

		// One element per manufacturer, named by appending PartnerMargin to its key.
		Iterator iterator = PartnerPoints.getPartnerPointKeyIterator();

		while (iterator.hasNext())
		{
			String pointKey = (String) iterator.next();
			Float margin = PartnerPoints.getPartnerPointsForManufacturer(pointKey);
			writer.writeTextElement(pointKey+"PartnerMargin", margin.toString());
		}

		writer.writeTextElement("isTypicalSolution", isTypicalSolution() + "");
		writer.writeTextElement("typicalIconFileName", getTypicalSolutionIconFileName());
		writer.writeTextElement("relativeTreePath", getRelativeTreePath());
		writer.writeTextElement("saveSampleSolution", isSampleSolution + "");

		// Typical and sample solutions carry no reports, inventory, discounts or header.
		if (!isTypicalSolution() && !isSampleSolution)
		{
			
			ReportUtility.setAllReportFlag(true);
			saveReportTreeToXML(writer, ReportUtility.getReportFlag());
			saveInventoryReportsToXML(writer, fileWriter);
			saveReportDiscountsToXML(writer);
			writer.writeTextElement("reconfigureFileName", reconfigureFileName);

			// Save all XML data nodes (and their children) (e.g.: Catalogs)
			writer.writeElement("dataHeader");

			// A missing header is built fresh. After writing it is dropped, so the next save
			// builds it again from the current state.
			if (dataHeader == null)
			{
				createHeader();
			}

			if (dataHeader != null)
			{
				dataHeader.writeToXMLFile(writer, includeDetails, fileWriter);
			}

			dataHeader = null;
			writer.closeElement("dataHeader");
		}

		ProfileBroker broker = ProfileBroker.getProfileBroker();
		if(broker.needsToReport())
		{
			writer.getWriter().write(broker.convertPersistentToXML());
		}

		writeOutAttributeInstanceFlags(writer);
		
		// Metadata entries are written as numbered siblings (warningNumber0, warningPlugin0, and
		// so on), which importLegacyWarningMetaData reads back in document order.
		writer.writeTextElement("numOfWarningMetaData", WarningMetaDataManager.instance().size()+"");
		for (int i = 0; i < WarningMetaDataManager.instance().size(); i++) {
			WarningMetaData element = WarningMetaDataManager.instance().get(i);
			writer.writeTextElement("warningNumber"+i, element.getWarningNumber()+"");
			writer.writeTextElement("warningPlugin"+i, element.getPlugin()+"");
			writer.writeTextElement("warningHidden"+i, element.isHidden()+"");
			writer.writeTextElement("warningNote"+i, element.getNote()+"");
		}
		
		writer.writeTextElement("iceCadSolution", String.valueOf(isIceCadSolution()));
		
	}

	/**
	 * Records each flag name with its ordinal, so the first enum constant is written with 0. A
	 * reader can map the file's numbers to its own enum order.
	 */
	private void writeOutAttributeInstanceFlags(XMLWriter writer) throws IOException {
		writer.writeElement("AttributeInstanceFlags");
		
		AttributeInstanceFlagsEnum[] attributeInstanceFlagsEnums = AttributeInstanceFlagsEnum.values();
		for (int i = 0; i < attributeInstanceFlagsEnums.length; i++) {
			writer.writeTextElement(attributeInstanceFlagsEnums[i].toString(), ""+i);
		}
		
		writer.closeElement("AttributeInstanceFlags");
	}

	/**
	 * Trims each name and skips blanks and duplicates; the list keeps adapter order.
	 */
	private List<String> getInstalledPluginComponentsForVersionHistory()
	{
		List<String> pluginComponents = new ArrayList<String>();
		Collection<IceSaveLoadAdapter> saveLoadAdapters = PluginManager.getIceBoxMainPanelCustomizer().getIceSaveLoadAdapters();
		for (IceSaveLoadAdapter adapter : saveLoadAdapters)
		{
			String componentName = adapter.getComponentNameForSolutionHistory();
			if (componentName != null)
			{
				componentName = componentName.trim();
				if ((componentName.length() > 0) && !pluginComponents.contains(componentName))
					pluginComponents.add(componentName);
			}
		}
		return pluginComponents;
	}

	/**
	 * Collects the catalog of every typeable entity whose option has a catalog part. As a side
	 * effect it records, for profiling, the manufacturer codes in use that some profile adapter
	 * asks to keep.
	 */
	private Collection<Catalog> getUsedCatalogs()
	{
		HashSet<Catalog> catalogSet = new HashSet<Catalog>();
		HashSet<String> manufacturerCodesSet = new HashSet<String>();
		Enumeration e = preorderEnumeration();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			if (o instanceof TypeableEntity)
			{
				TypeableEntity te = (TypeableEntity) o;
				OptionObject option = te.getCurrentOption();
				CatalogOptionObject coo = option.getCatalogPart();
				if (coo != null)
				{
					Catalog catalog = coo.getCatalog();
					catalogSet.add(catalog);
					manufacturerCodesSet.add(catalog.getManufacturerCode());
				}
			}
		}
		if (manufacturerCodesSet.isEmpty() == false)
		{
			if (logger.isInfoEnabled())
			{
				String usedCats = manufacturerCodesSet.toString();
				// The set's toString looks like [A, B]; removing the brackets and spaces leaves
				// A,B.
				usedCats = usedCats.replaceAll("([\\[\\] ])", "");
				logger.info(new StringBuilder("PROFILING").append(" - setting used catalogs from \"").append(usedCats).append("\"").toString());
			}
			List profileCatalogs = new ArrayList();
			for (IceProfileAdapter ia: PluginManager.getIceProfileCustomizer().getAttributesAdapters())
			{
				profileCatalogs.addAll(ia.getUsedCatalogsToRetain());
			}
			// Example: codes {A, B, C} with adapters keeping B and C give usedCatalogs B,C, in the
			// order the set iterates.
			List tempSet = new ArrayList(Arrays.asList(manufacturerCodesSet.toString().replaceAll("([\\[\\] ])", "").split(",")));
			tempSet.retainAll(profileCatalogs);
			StringBuilder catalogs = new StringBuilder();
			for (Iterator it = tempSet.iterator(); it.hasNext();) {
				String catalog = (String) it.next();
				catalogs.append(",").append(catalog);
			}
			if (catalogs.length() > 0)
			{
				// Drops the leading comma added before the first code.
				ProfileBroker.getProfileBroker().add("usedCatalogs", catalogs.deleteCharAt(0).toString());
			}
		}

		return catalogSet;
	}

	/**
	 * Groups catalog database names by version date, oldest first, with names sorted within each
	 * date; catalogs without a date are grouped under the epoch. Names are joined with commas, and
	 * a note line is emitted after every fourth name and after the last one.
	 */
	private void addCatalogVersionsToNotes(Vector<String> notes)
	{
		notes.add("----- Installed Catalogs ---------\n");
		Collection<Catalog> catalogs = getCatalogs().values();

		SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
		// Get catalogs in chronological order
		TreeMap<Date, TreeSet<String>> sortedVersions = new TreeMap<Date, TreeSet<String>>();
		for (Catalog catalog : catalogs)
		{
			Date version = catalog.getVersion();

			// Catalogs with no specific version have a null date.
			// Setting them to epoch so we can sort them with other null version dates.
			if (version == null)
				version = new Date(0);

			TreeSet<String> ids = sortedVersions.get(version);

			if (ids == null)
			{
				ids = new TreeSet<String>();
				sortedVersions.put(version, ids);
			}
			ids.add(catalog.getDatabaseName());
		}

		for (Date date : sortedVersions.keySet())
		{
			String displayDate = dateFormatDay.format(date);
			notes.add("\n" + displayDate + "\ndraw");
			int i = 1;
			StringBuffer idsSB = new StringBuffer();
			TreeSet<String> ids = sortedVersions.get(date);
			for (Iterator<String> it = ids.iterator(); it.hasNext();)
			{
				idsSB.append(it.next());
				if(it.hasNext())
					idsSB.append(", ");
				else
				{
					if (idsSB.length() > 0)
						addToNotes(notes, idsSB);
				}
				i++;
				if (i > 4)
				{
					addToNotes(notes, idsSB);
					i = 1;
				}
			}
		}

		notes.add("----------------------------------\n");
	}

	/**
	 * Ends the buffer with a newline, stores it as one note, and empties it for reuse.
	 */
	private void addToNotes(Vector<String> notes, StringBuffer idsSB)
	{
		idsSB.append("\n");
		notes.add(idsSB.toString());
		idsSB.setLength(0);
	}

	/**
	 * Format: the application version, then the manufacturers in brackets, then the distinct
	 * catalog manufacturer codes in brackets.
	 */
	private String createIceVersionString()
	{
		return IceApp.getIceVersion().toString() + " [" + IceApp.getManufacturers() + "] [" + getDistinctCatalogManufacturers() + "]";
	}

	/**
	 * Writes one numbered node per discount whose x is nonzero, numbering only the nodes written,
	 * so indices stay contiguous. Each table's last key becomes the option id and its value the
	 * description. The tag register is also written inside this element.
	 */
	private void saveReportDiscountsToXML(XMLWriter writer) throws IOException
	{
		//Save report discounts
		writer.writeElement("reportDiscountTree");
		int i = 0;
		for (HashMap discountTable : reportDiscounts.keySet())
		{
			String optionG = "";
			String description = "";
			Vector3f discount = reportDiscounts.get(discountTable);
			Iterator iter = discountTable.keySet().iterator();
			while (iter.hasNext())
			{
				optionG = (String) iter.next();
				description = (String) discountTable.get(optionG);
			}
			if (discount.x != 0)
			{
				writer.writeElement("node" + i);
				writer.writeTextElement("discount" + i, discount + "");
				writer.writeTextElement("description" + i, description + "");
				writer.writeTextElement("option_id" + i, optionG + "");
				writer.closeElement("node" + i);
				i++;
			}
		}
		if(tagRegister != null){
			tagRegister.writeTagRegisterToXML(writer);
		}
		writer.closeElement("reportDiscountTree");

	}

	/**
	 * For each report type of each quote adapter that reads and writes XML, the stored report, if
	 * any, is wrapped in that type's element. Furniture reports and the tag register follow.
	 */
	public void saveReportTreeToXML(XMLWriter writer, boolean[] reportFlag) throws IOException
	{
		writer.writeElement("reportTree");
		writer.writeTextElement("iceVersion", IceApp.getIceVersion().toString());
		Collection<IceQuoteAdapter> allQuoteAdapters = PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters();
		Report report;
		for(Iterator<IceQuoteAdapter> iter = allQuoteAdapters.iterator(); iter.hasNext(); ){
			IceQuoteAdapter qadapter = iter.next();
			Collection<ReportType> coll = Arrays.asList(qadapter.getAllReportTypes());
			for(Iterator<ReportType> iter2 = coll.iterator(); iter2.hasNext(); ){
				ReportType rtype = iter2.next();
				if(rtype.shouldReadWriteXML())
				{
					final int iD = rtype.getId();
					report = getReport(iD);
					if(report != null)
					{
						writer.writeElement(rtype.getXmlElementString());
						report.writeToXMLFile(writer);
						writer.closeElement(rtype.getXmlElementString());
					}
				}
			}
		}
		saveFurnitureReports(writer);
		if (tagRegister != null) {
			tagRegister.writeTagRegisterToXML(writer);
		}
		writer.closeElement("reportTree");

	}

	/**
	 * Only GeneralQuote reports that ask to be saved, each wrapped in an element named after its
	 * report type's class.
	 */
	private void saveFurnitureReports(XMLWriter writer) throws IOException {
		Report report;
		for (Iterator<Report> iter3 = reports.values().iterator(); iter3.hasNext(); ) {
			report = iter3.next();
			if(report instanceof GeneralQuote && report.shouldSaveFurnitureReport())
			{
				ReportType rtype2 = ReportType.getReportTypeByReport( report);
				if(rtype2 != null)
				{
					String name = rtype2.getClass().getName();
					writer.writeElement(name);
					report.writeToXMLFile(writer);
					writer.closeElement(name);
				}
			}
		}
		
	}
	
	/**
	 * Saves this solution to the given report file.
	 * @param reportFile
	 * @param isCompressed
	 * @return
	 * 	the result of the save, or 2 if no file is given.
	 */
	public int exportReport(File reportFile, boolean isCompressed){
		// Returns 2 when no file is given; otherwise the result of the compressed or plain save.
		int result = 2;
		if(reportFile != null){
			if (isCompressed)
				result = IceFileUtilities.saveCompressedFile(reportFile, this, true);
			else
				result = IceFileUtilities.saveNonCompressedFile(reportFile, this, true);
		}
		return result;
	}

	/**
	 * Only sets the flag; shouldClear reports it and clearSolution resets it.
	 */
	public void scheduleClear() {
		shouldClear = true;
	}

	public boolean shouldClear(){
		return shouldClear;
	}

	public int getEntitiesToLoad() {
		return entitiesToLoad;
	}
	
	/**
	 * Restores the solution's settings, reports, data header and flags from its XML node.
	 */
    @Override
    public void setFieldInfoFromXML(Node currentNode, DefaultMutableTreeNode parentNode, PersistentFileManager.FileReader reader) {
        // The inherited fields are restored first; everything below reads elements of the same
        // node.
        super.setFieldInfoFromXML(currentNode, parentNode, reader);

		cancelLoad = false;
		// -1 means the file has no count; only a real count sets the progress goal.
		entitiesToLoad = getIntValueFromXML("totalEntitiesSaved", currentNode, -1);
		if (entitiesToLoad != -1)
		{
			OpenCommand.setProgressGoal(entitiesToLoad);
		}

		// Default solver version for a file with no electricalSolverType: a new file gets version
		// 2, or 3 if any feature adapter asks for it; an existing file is assumed to use version
		// 1.
		String solverVersion = null;
		String oldSolverType = null;
		if (Solution.OPENING_NEW_FILE) {
			BasicElectricalCableSolver.ELECTRICAL_SOLVER_CHOICE = true;//default to 2, change to 3 later if needed
			oldSolverType = "version2";
			if (checkPluginsForDefaultVersion3ElectricalSolverSystem()) {
				oldSolverType = "version3";
			}
		} else {
			oldSolverType = "version1";
		}

		//If its a main solution, assume it does not use the version 3 electrical solver
		if (isMainSolution()) {
			// The application-wide v3 flag is cleared for a main solution and set again below only
			// when the file says version3.
			net.lanmerex.icebox.IceBoxApp.USE_ELECTRICAL_SOLVER_V3 = false;
		}

		solverVersion = XmlFileUtilities.getStringValueFromXML("electricalSolverType", currentNode, oldSolverType);

		// version3 sets both solver flags; version2, or the global v2 switch, sets only v2;
		// anything else clears v2. The v3 setting flag is left as it was in the other branches.
		if ("version3".equals(solverVersion)) {
			solutionSetting.setUseV2ElectricalCableSolver(true);
			solutionSetting.setUseV3ElectricalCableSolver(true);
			net.lanmerex.icebox.IceBoxApp.USE_ELECTRICAL_SOLVER_V3 = true;
		} else if ("version2".equals(solverVersion) || net.lanmerex.icebox.IceBoxApp.USE_ELECTRICAL_SOLVER_V2) { //If we created a new solution, use version 2
			solutionSetting.setUseV2ElectricalCableSolver(true);
		} else {
			solutionSetting.setUseV2ElectricalCableSolver(false);
		}

        solutionSetting.setCADMetric(getBooleanValueFromXML("ACADMetric", currentNode, false));
        solutionSetting.setDrawCADElevAngus(getBooleanValueFromXML("DrawCADElevAngus", currentNode, true));

        // Version comparisons set the compatibility flags; a file with no version is treated as
        // old, and saveUsedCatalogOnlyVersion then keeps its earlier value.
        String versionString = getStringValueFromXML("iceBoxversion", currentNode, null);
		if (versionString!=null) {
			iceFileVersion = new IceVersion(versionString);
			isVersionAfter1083 = iceFileVersion.compareTo("1.0.8.3") > 0;
			isVersionBefore1202 = iceFileVersion.compareTo("1.2.0.2") < 0;
			saveUsedCatalogOnlyVersion = iceFileVersion.compareTo("1.58.0.39")>0;
		} else {
			logger.trace("No version in file. Going to assume version is not after 1.0.8.3");
			isVersionAfter1083 = false;
			isVersionBefore1202 = true;
		}

		
		// Units are taken from the file only for non-typical solutions; typicals keep the current
		// unit.
		setIsTypicalSolution(getBooleanValueFromXML("isTypicalSolution", currentNode, false));
		if (!isTypicalSolution()) {
			MeasurementUtility.setUnitIndex(getIntValueFromXML("unit", currentNode, MeasurementUtility.getUnitIndex()));
		}
		isSampleSolution = getBooleanValueFromXML("saveSampleSolution", currentNode, false);
		if (isTypicalSolution() || isSampleSolution) {

			String iconFileName = getStringValueFromXML("typicalIconFileName", currentNode, null);
			if (iconFileName != null) {
				setIconFileName(iconFileName);
				if (this instanceof SampleSolution) {
					((SampleSolution)this).checkImage(getIceFilePath());
				}
			}
			String relativeTreePath = getStringValueFromXML("relativeTreePath", currentNode, null);
			setRelativeTreePath(relativeTreePath);
		}

		// Precision and currency are application-wide, so only ordinary solutions restore them.
		if (!isTypicalSolution() && !isSampleSolution) {
			MeasurementUtility.setCurrentPrecisionSetting(getIntValueFromXML("unitprecision", currentNode, MeasurementUtility.getCurrentPrecisionSetting()));

            String currency = "";

            // With the currency toggle disabled, any saved home currency other than USD $ is
            // replaced by USD $, and a message is shown on a separate thread.
            if (IceBoxApp.isCurrencyToggleButtonDiabled()) {
            	currency = getStringValueFromXML("HomeCurrency", currentNode, IceBoxConfiguration.getHomeCurrency());
            	if (!currency.equals("USD $")) {
            		//show the dialog from its own thread so loading goes on
            		Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
			            	try {
								IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), "The currency for this file has been changed from CDN to USD to reflect accepted manufacturer currencies.",
								        "Warning Message", 2, null);
						    } catch (Exception e) {
								System.out.println("Automatically Generated Exception Log(Solution.java,5646)["
										+ e.getClass() + "]: " + e.getMessage());
								e.printStackTrace();
							}
						}
					});
					t.start();

            		//set the value to what it needs to be
            		currency = "USD $";
            	}
            } else {
            	currency = getStringValueFromXML("HomeCurrency", currentNode, IceBoxConfiguration.getHomeCurrency());
            }

            IceBoxConfiguration.setHomeCurrency(currency);
		}

        // A static value taken from the file, keeping the current value when the element is
        // absent.
        SnappingRule.qualityTreshold = XmlFileUtilities.getFloatValueFromXML("SnapThreshHold", currentNode, SnappingRule.qualityTreshold);

		solutionCreator = getStringValueFromXML("solutionCreator", currentNode, "");
		// Files without a creation date get today's date.
		setIceFileCreateDate(getStringValueFromXML("createDate", currentNode, new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime())));


		// Tag and elevation display settings are restored only in manufacturing tag view;
		// otherwise only the elevation label is turned off.
		if(IceBoxConfiguration.isManufacturingTagView()) {
		solutionSetting.setShownUserTag(getBooleanValueFromXML("showUserTag", currentNode, false));
		solutionSetting.setShownManufactureAssemblyIDTag(getBooleanValueFromXML("showManufactureAssemblyIDTag", currentNode, false));
		solutionSetting.setShownManufactureAssemblyTypeTag(getBooleanValueFromXML("showManufactureAssemblyTypeTag", currentNode, false));
		solutionSetting.setShownNewMSGRTag(getBooleanValueFromXML("showNewMSGRTag", currentNode, false));
		solutionSetting.setShownHiddenExtrusion(getBooleanValueFromXML("showHiddenExtrusion", currentNode, false));
        solutionSetting.setShownElevationLabel(getBooleanValueFromXML("showElevationLabel", currentNode, solutionSetting.isShownElevationLabel()));
        solutionSetting.setShownElevationMarker(getBooleanValueFromXML("showElevationMarkers", currentNode, solutionSetting.isShownElevationMarker()));
        // restore user generated dimension setting
        solutionSetting.setShownElevationDimensions(getBooleanValueFromXML("showElevationDimensions", currentNode, solutionSetting.isShownElevationDimensions()));
		}
		else {
			solutionSetting.setShownElevationLabel(false);
		}

		solutionSetting.setShowDxfInCad(getBooleanValueFromXML("showDxfInCad", currentNode, false));
        // A legacy userTag element, when present, overrides the showUserTag value read above.
        solutionSetting.setShownUserTag(getBooleanValueFromXML("userTag", currentNode, solutionSetting.isShownUserTag()));

        // Restore "showStockTags"
        solutionSetting.setShowStockTags(XmlFileUtilities.getBooleanValueFromXML("showStockTags", currentNode, solutionSetting.isShowStockTags()));
        solutionSetting.setHaveIceAssignStock(XmlFileUtilities.getBooleanValueFromXML("haveIceAssignStock", currentNode, solutionSetting.isHaveIceAssignStock()));
        solutionSetting.setShowSelectionAreas(XmlFileUtilities.getBooleanValueFromXML("showSelectionAreas", currentNode, false ));

                // load saved partner margins
                if( PartnerPoints.partnerPointsIsInitialized() && isMainSolution() ){
                    // Only when partner points are initialized and this is the main solution: each
                    // known manufacturer takes its margin from the file, keeping its current
                    // margin when the element is absent.
                    Iterator matches = PartnerPoints.getPartnerPointKeyIterator();
                    while(matches.hasNext()){
                        String manufacturer = (String)matches.next();
                        float partnerPoints = PartnerPoints.getPartnerPointsForManufacturer(manufacturer);
                        PartnerPoints.setPartnerPoints(manufacturer, XmlFileUtilities.getFloatValueFromXML(manufacturer + "PartnerMargin", currentNode, partnerPoints));
                    }
                }

		// Nothing is read unless a history object exists, which setMainSolution creates.
		readVersionHistoryFromXML(currentNode);

		if (!isTypicalSolution() && !isSampleSolution) {
			ReportUtility.setAllReportFlag(true);
            readReportTreeFromXML(currentNode, null, ReportUtility.getReportFlag());
            loadInventoryReportsFromXML(currentNode,  reader);
			readReportDiscountsFromXML(currentNode, null);
			dataHeader = readDataHeadFromXML(currentNode, reader);
            // Catalogs named in the header but not yet loaded are loaded before the header's
            // settings are applied.
            loadLocalCatalogs(collectLocalCatalogs(dataHeader));
			// read file name
			if (!isTypicalSolution() && !isSampleSolution)
				reconfigureFileName = getStringValueFromXML("reconfigureFileName", currentNode, null);
            if (dataHeader != null) {
                UserLayerSettings usels = (UserLayerSettings) dataHeader.findUserSetting(UserLayerSettings.class.getName());
                if (usels != null) {
                    allSavedLayersSettings = usels.getAllLayerSettings();
                    if (solution2DNode != null) {
                        // Layers are inserted at their saved positions, and each failed insert
                        // shifts the later positions down by one. Example: saved positions 2, 3
                        // and 5, where the insert at 2 fails, put the other two at 2 and 4.
                        int removeBuffer = 0;
                        for (int i = 0; i < allSavedLayersSettings.size(); i++) {
                            Ice2DLayerNode icelayer = (Ice2DLayerNode) allSavedLayersSettings.get(i);
                            if (!solution2DNode.insertLayer(icelayer, icelayer.getSavedLayerLocation() - removeBuffer)) {
                                removeBuffer++;
                            }
                        }
                    }
                }

                userBookMarkSettings = (UserBookMarksSettings) dataHeader.findUserSetting(UserBookMarksSettings.class.getName());
                // Bookmarks replace the current ones on a normal open; when merging they are kept
                // for appendBookmarksDuringOpen.
                if (userBookMarkSettings != null && !isMerging) {
                    ControlView3D.setBookmarksDuringOpen(userBookMarkSettings.getAllSavedBookMarks(null));
                }
                // Kept until the first solve pushes them to the palette.
                userTypicalSolutions = (UserTypicalSolutions)dataHeader.findUserSetting(UserTypicalSolutions.class.getName());

                UserSkyBackgroundsSettings skyBackgroundSettings = (UserSkyBackgroundsSettings) dataHeader.findUserSetting(UserSkyBackgroundsSettings.class.getName());
                if (skyBackgroundSettings != null) {
                    skyBackgroundSettings.applySettings();
                }

                UserMusicSettings userMusicSettings = (UserMusicSettings) dataHeader.findUserSetting(UserMusicSettings.class.getName());
                if (userMusicSettings != null) {
                    userMusicSettings.applySettings();
                }
                UserFloorTextureSettings floorTexSettings = (UserFloorTextureSettings) dataHeader.findUserSetting(UserFloorTextureSettings.class.getName());
                if (floorTexSettings != null) {
                    // With a 3D view open the texture and its size are applied at once; otherwise
                    // the settings are stored in ControlView3D.currentSetting.
                    try {
                        ControlView3D r = ControlView3D.getAnInstance();
                        if(r != null) {
                            FloorTextureSettings currentSettingsT = floorTexSettings.getCurrentSettings();
                            if(currentSettingsT != null) {
                                r.changeFloorTexture(currentSettingsT.textureName,  currentSettingsT.freqX,  currentSettingsT.freqY, currentSettingsT.flip , currentSettingsT.floorSwitchIndex, currentSettingsT.userFile);
                                r.changeFloorTextureSize(currentSettingsT.textureSize);
                            }
                        } else {
                            ControlView3D.currentSetting = floorTexSettings.getCurrentSettings();
                        }
                    } catch(Exception ie) {
                        System.out.println("Automatically Generated Exception Log(Solution.java,5840)[" + ie.getClass()
                                + "]: " + ie.getMessage());
                        ie.printStackTrace();
                        logger.error(" Could not load floor texture settings", ie);
                    } catch(Error e) {//unchecked, but good idea to still catch.
                        // Errors are logged too, so a failing texture does not stop the rest of
                        // the load.
                        logger.error(" Could not load floor texture settings", e);
                    }
                }
                //headers from plugins
                for(IceSolutionHeaderAdapter a : PluginManager.getSolutionCustomizer().getIceSolutionHeaderAdapters()) {
                    a.loadHeader(dataHeader, this);
                }
            }
            // The header is dropped after loading; writeXMLFields builds a new one on save.
            dataHeader = null;
        }

        readProfileDataFromXML(currentNode);

        importLegacyWarningMetaData(currentNode);

        //set if CAD project
        setIceCadSolution(getBooleanValueFromXML("iceCadSolution", currentNode, false), false);

        //load attribute flags
        readAttributeInstanceFlagsFromXML(currentNode);
    }

	/**
	 * Reads numbered warning elements in document order. A number element sets the current number,
	 * the plugin element then looks up the metadata for that number and plugin, and the hidden and
	 * note elements apply to that metadata. Names are matched with contains, so warningNumber3
	 * matches. A null plugin text becomes empty.
	 */
	@Deprecated
	private void importLegacyWarningMetaData(Node currentNode){
		NodeList data = currentNode.getChildNodes();
		int number = 0;
		String manufacturer = "";
		WarningMetaData m = null;
		for(int i = 0; i < data.getLength(); i++){
			Node d = data.item(i);
			if(d.getNodeName().contains("warningNumber")){
				number = Integer.parseInt(d.getTextContent());
			}
			else if(d.getNodeName().contains("warningPlugin")){
				String s = d.getTextContent();
				manufacturer = s != null ? s : "";
				m = WarningMetaDataManager.instance().get(number, manufacturer);
			}
			else if(d.getNodeName().contains("warningHidden")){
				if(m != null){
					m.setHidden(Boolean.parseBoolean(d.getTextContent()));
				}
			}
			else if(d.getNodeName().contains("warningNote")){
				if(m != null){
				String s = d.getTextContent();
				m.setNote(s != null ? s : "");
				}
			}
		}
	}

    /**
     * Clears the previous file's mapping first, then maps each flag name to the number this file
     * used for it. A file without the element leaves the mapping empty.
     */
    private void readAttributeInstanceFlagsFromXML(Node currentNode)
    {
        net.dalmedex.icebox.utilities.AttributeUtilities.clearMappingsOfFlagsInFile();

        Node instanceFlagsNode = findChildNodeByName("AttributeInstanceFlags", currentNode);
        if (instanceFlagsNode != null)
        {
            NodeList nlist = instanceFlagsNode.getChildNodes();
            for (int i = 0; i < nlist.getLength(); i++)
            {
                Node flagIDNode = nlist.item(i);
                String iceattributeID = flagIDNode.getNodeName();
                int fileAttributeID = Integer.parseInt(flagIDNode.getTextContent());
                net.dalmedex.icebox.utilities.AttributeUtilities.addMappingOfFlagsInFile(iceattributeID, fileAttributeID);
            }
        }
    }

	/**
	 * Only when merging are the saved bookmarks appended, shifted by shift. In every case the held
	 * settings are released.
	 */
	public void appendBookmarksDuringOpen(Point3f shift){
		if (userBookMarkSettings != null) {
			if (isMerging) {
				ControlView3D.appendBookmarksDuringOpen(userBookMarkSettings.getAllSavedBookMarks(shift));
			}
			userBookMarkSettings = null;
		}
	}

	/**
	 * OR over all adapters: one adapter asking for version 3 is enough.
	 */
	private static boolean checkPluginsForDefaultVersion3ElectricalSolverSystem(){
		boolean ret = false;
        for (IceCoreFeatureAdapter as : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
			ret = ret | as.useElectricalSolverVersion3ForDefault();//make it so only one plugin needs to be true for system to use version 3
        }
		return ret;	
	}

	/**
	 * One message per distinct manufacturer name.
	 */
	private List<FailedVersionMessage> createVersionWarningsFromMissingCatalogs(List<Catalog> catRefs){
		List<FailedVersionMessage> warnings = new ArrayList<FailedVersionMessage>();
		Set<String> namesOfMan = new HashSet<String>();
		
		for(Catalog ref : catRefs){
			namesOfMan.add(ref.getManufacturerName());
		}
		
		for(String name : namesOfMan){
			warnings.add(new FailedVersionMessage("ICE file", null,  name, null));
		}
		
		return warnings;
	}	
	
    /**
     * For each catalog in the file that is not yet known, loads its database and then the
     * attribute associations of every database it requires, adding to the shared search tokens.
     */
    private void loadLocalCatalogs(HashMap<String, Catalog> localCatalogsRefs) {
        for (String entry : localCatalogsRefs.keySet()) {
            if (!catalogs.containsKey(entry)) {
                // so the file catalog has been added but not loaded until now.
                if (CatalogManager.loadLocalCatalogDatabase(entry)){
                    //Catalog Database Creation
                    //we create the mutually associations for the attributes in the load catalogs.
                    DBRead locReader = new DBRead();
                    for(String dbToLoad : CatalogManager.getRequiredDatabases(entry)) {
                        SolutionDatabaseUtilities.loadCatalogAssociation(databaseConnectionManager, locReader, dbToLoad, entry, catalogSearchTokens); //we fill the global hashMap so we know of all the attributes in the complete list of catalogs.
                    }

                }
            }
        }
    }

    /*
     * this will collect the local catalogs in the file, keyed by database name
     */
    private HashMap<String, Catalog> collectLocalCatalogs(DataHeader dataHeader) {
        // A later catalog with the same database name replaces an earlier one; a null header gives
        // an empty map.
        HashMap<String, Catalog> localCatalogRefs = new HashMap<String, Catalog>();
        if (dataHeader != null) {
            for (Catalog cat : dataHeader.getChildrenByClass(Catalog.class, false, true)) {    //local catalog
                localCatalogRefs.put(cat.getDatabaseName(), cat);
            }
        }
        return localCatalogRefs;
    }

    /**
     * Empty string when the approver attribute is missing.
     */
    public String getDiscountApprover(){
        String ret = "";

        Attribute a = getAttributeObject("DWL_Discount_Approver");
        if (a != null)
        {
            ret = a.getValueAsString();
        }

       return ret;
    }

    /**
     * Finds a discount table that maps key to a value equal to val and returns its vector; if none
     * is found, a new zero vector. For example, a table {opt1: Desk} matches getDiscount("opt1",
     * "Desk").
     */
    public Vector3f getDiscount(String key, String val){//lookup
        if(reportDiscounts.size() > 0){
          for(HashMap h : reportDiscounts.keySet()){
             Set set = h.keySet();
        	 Iterator i = set.iterator();
        	 while( i.hasNext() ) {
        		Object o = i.next();
         		String name = (String)o;             		
             	
         		if (name != null)
         		if( name.equals(key)) {
         			Object v = h.get(o);
         			if (v.equals(val))
        				return reportDiscounts.get(h);
         		}
        	 }
          }
        }
        
        return new Vector3f(0.0f, 0.0f, 0.0f);//set to 0% by default.
    }
    
	public HashMap<HashMap,Vector3f> getDiscountHashMap()
	{
		return reportDiscounts;
	}
	
	/**
	 * Merges into the existing map; entries with an equal table key are replaced.
	 */
	public void saveDiscountHashMap(HashMap<HashMap,Vector3f> discounts)
	{
		reportDiscounts.putAll(discounts);
	}
	
	public void clearDiscountHashMap()
	{
		reportDiscounts.clear();
	}

	public Vector getAllSavedLayerSettings() {
		return allSavedLayersSettings;
	}
	
	private void readVersionHistoryFromXML(Node currentNode) {
		if(versionHistory != null){
			versionHistory.readVersionsFromXML(currentNode);
		}
	}

    /**
     * Restores the profiler's persistent data from its child node, if present.
     */
    private void readProfileDataFromXML(Node currentNode) {
        ProfileBroker pb = ProfileBroker.getProfileBroker();
        Node profilerNode = XmlFileUtilities.findChildNodeByName(pb.getXMLtag(), currentNode);
        if(profilerNode!=null)
        {
        	pb.restorePersistentFromXML(profilerNode.asString());
        }

    }

	/**
	 * Adds every child of the dataHeader element through the general entity reader and returns the
	 * last one read if it is a DataHeader, else null.
	 */
	private DataHeader readDataHeadFromXML(Node currentNode, PersistentFileManager.FileReader reader) {
		Node dataHeaderNode = findChildNodeByName("dataHeader", currentNode);
		IceEntity en = null;
		if (dataHeaderNode != null) {
			NodeList entities = dataHeaderNode.getChildNodes();
			for (int i = 0; i < entities.getLength(); i++) {
				en = addEntityToTreeGeneral(entities.item(i), null, reader);
			}
		}
		return en instanceof DataHeader ? (DataHeader)en : null;
	}

    /**
     * Reads the tag register from this element, then, for each child that has children, builds a
     * one-entry table from option id to description, paired with its discount. Values are looked
     * up under the running index i, which counts every child visited, not only the nodes read.
     */
    private void readReportDiscountsFromXML(Node node, EntityObject parent) {
        HashMap map;
        String optionId;
        String description;
        int i;
        Vector3f discount;
        Node reportDiscountTree = findChildNodeByName("reportDiscountTree", node);
        if (reportDiscountTree != null) {
            i = 0;
            if (tagRegister != null) {
                tagRegister.readTagRegisterFromXML(reportDiscountTree);
            }
            NodeList reportDiscountsNodeList = reportDiscountTree.getChildNodes();
            for (int j = 0; j < reportDiscountsNodeList.getLength(); j++) {
                Node reportDiscountNode = reportDiscountsNodeList.item(j);
                if (reportDiscountNode != null) {
                    if (reportDiscountNode.getChildNodes().getLength() > 0) {
                        reportDiscountNode.getFirstChild();

                        discount = getVector3fValueFromXML("discount" + i, reportDiscountTree, new Vector3f());
                        description = getStringValueFromXML("description" + i, reportDiscountTree, "");
                        optionId = getStringValueFromXML("option_id" + i, reportDiscountTree, "");

                        map = new HashMap();
                        map.put(optionId, description);
                        reportDiscounts.put(map, discount);
                    }
                }
                i++;

            }
        }
    }

    /**
     * Rebuilds the tag register, then each adapter's XML report types, and finally the static
     * reports, of which only GeneralQuote results are stored. A type reset on load replaces the
     * report stored under its id; other types are given the entry stored under key -1.
     */
    public void readReportTreeFromXML(Node node, EntityObject parent, boolean isTrashBinEntity[]) {
        // re-construct the reports stored under the report tree

        Node reportTree = findChildNodeByName("reportTree", node);
        if (reportTree != null) {
            tagRegister.readTagRegisterFromXML(reportTree); // re-create the tags for this solution

            Iterator iceQuoteAdapters = PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters().iterator();
            while (iceQuoteAdapters.hasNext()) {
                IceQuoteAdapter adapter = (IceQuoteAdapter) iceQuoteAdapters.next();
                for (ReportType t : adapter.getAllReportTypes()) {
                    if (t.shouldReadWriteXML()) {
                        if (t.shouldResetReportOnLoad()) {
                            setReport(t.getId(), readOneReportFromXML(reportTree, t.getXmlElementString(), reports.get(t.getId()), t.getReportTypeClass()));
                        } else {
                            setReport(t.getId(), readOneReportFromXML(reportTree, t.getXmlElementString(), reports.get(-1), t.getReportTypeClass()));
                        }
                    }
                }
            }

            // static reports: only GeneralQuote instances are kept
            for (ReportType.StaticReport r : ReportType.StaticReport.values()) {
                Report obj = readOneReportFromXML(reportTree, r.name(), reports.get(r.getId()), r.getReportTypeClass());
                if (obj != null && obj instanceof GeneralQuote) {
                    setReport(r.getId(), obj);
                }
            }
        }
    }

    /**
     * When the element exists, the old report is unregistered as a listener, and a new one is
     * built from the element's first child and registered. Without the element, the given report
     * is returned unchanged.
     */
    private Report readOneReportFromXML(Node node, String reportName, Report reportObj, Class reportTypeClass) {
        Node reportNode = findChildNodeByName(reportName, node);
        if (reportNode != null) {
            NodeList nl = reportNode.getChildNodes();
            if (reportObj != null) { // remove the old report, if it exists, before adding the new one.

                removeDataModelListener(reportObj);
            }
            reportObj = createReportFromXML(nl.item(0), reportTypeClass);
            addDataModelListener(reportObj);
        }
        return reportObj;
    }

    /**
     * Builds a report only when the element name equals the report class's full name. The class
     * needs an accessible no-argument constructor. Failures are logged and give null.
     */
    private Report createReportFromXML(Node node, Class reportTypeClass) {
        Report reportObj = null;

        if (node.getNodeName().equals(reportTypeClass.getName())) {

            try {
                reportObj = (Report) reportTypeClass.newInstance();
                reportObj.setSolution(this);

                reportObj.setFieldInfoFromXML(findChildNodeByName("fields", node));

                reportObj.readChildrenFromXML(node);
            }
            catch (Exception ex) {
                System.out.println("Automatically Generated Exception Log(Solution.java,6172)[" + ex.getClass() + "]: "
                        + ex.getMessage());
                ex.printStackTrace();
                logger.error(ex.getMessage(), ex);
            }
        }

        return reportObj;
    }


    /**
     * Calculates the snapping between this solution and the incoming solution.
     *
     * @param insertedSolution the new solution to snap to this solution
     * @return object containing the data to snap the insertedSolution to this solution
     */
    public MovementAidResult calculateSnap(Solution insertedSolution) {
        // A new snap manager is built for each call, bound to this solution as the target.
        ILineSnapManagerWithResult manager = new ILineSnapManagerWithResult(this);

        MovementAidResult result = manager.calculateSnap(insertedSolution);

        return result;
    }

    public static HashMap<String, LightWeightTypeObject> getWorldLightWeightTypes() {
        return worldLightWeightTypes;
    }

    public static void setWorldLightWeightTypes(HashMap world) {
        worldLightWeightTypes = world;
    }

    /**
     * Deletes a existing lightweight type from the editor db.
     *
     * @param worldLightWeightTypeID id of the lightweight type to delete
     */
    public static void deleteLWTypeFromEditor(String worldLightWeightTypeID) {
        // Removes the type from the world map and, if it existed, logs two delete statements
        // against its database: first its required-type rows, then the type row. Single quotes are
        // doubled, so id a'b becomes a''b in the statement.
        LightWeightTypeObject type = worldLightWeightTypes.remove(worldLightWeightTypeID);
        if (type != null) {
            // escape quotes so the id cannot break out of the SQL literal
            String escapedID = worldLightWeightTypeID == null ? null : worldLightWeightTypeID.replace("'", "''");
            String deleteLWTypeStatement = "delete from required_types where lw_type_id = '" + escapedID + "';";
            QueryLogger.getInstance(type.getDatabaseIndex()).log(deleteLWTypeStatement);

            deleteLWTypeStatement = "delete from lw_types where lw_type_id = '" + escapedID + "';";
            QueryLogger.getInstance(type.getDatabaseIndex()).log(deleteLWTypeStatement);
        }
    }

    /**
     * list of the attributes needed to be removed from the world attribute hashmap
     */
    public static void setWorldRemovedAttributeProxies() {
        // Called from every constructor, so each new Solution appends the same seven names to the
        // static list again.
        worldRemovedAttributeProxies.add("DWL_Number_Of_Zippers_For_Intersection");
        worldRemovedAttributeProxies.add("TFM_Paper_Varia_Type");
        worldRemovedAttributeProxies.add("TFM_Spray_Varia_Type");
        worldRemovedAttributeProxies.add("DWL_ExtrussionTopCondition_Visible");
        worldRemovedAttributeProxies.add("STOP_ManufacturingDesc");
        worldRemovedAttributeProxies.add("DWL_PowderCoated_Color_HW_Finish");
        worldRemovedAttributeProxies.add("DWL_PowderCoated_Color");
    }

    public static void setWorldAttributeProxy(HashMap world) {
        worldAttributeProxy = world;
    }

    public static void setWorldOptions(HashMap world) {
        worldOptions = world;
    }

    public static void setWorldTypes(HashMap world) {
        worldTypes = world;
    }

    //solves the internal coincidences of all snap sets directly under the solution
    public synchronized void solveAllSnapSetsInternalCoincidences() {
        // Synchronized on the instance. Children are copied first; then each snap set collects its
        // snappables, recomputes its bounds and solves its coincidences.
        SnapSetEntity snapSetEntity = null;
        GeneralSnapSet generalSnapSet = null;
        Collection<IceEntity> children = new ArrayList<IceEntity>();

        IceNodeAspect mainTree = this.getAspect(IceNodeAspect.class);
        for (IceEntity entity : mainTree.getChildren()) {
            children.add(entity);
        }

        for (IceEntity entity : children) {
            if (entity instanceof SnapSetEntity) {
                snapSetEntity = (SnapSetEntity) entity;
                snapSetEntity.getSnappableChildren();
                //force the recalculation of the real bounds
                snapSetEntity.setRealBounds();
                snapSetEntity.solveInternalCoincidences();
            } else if (entity instanceof GeneralSnapSet) {
                generalSnapSet = (GeneralSnapSet) entity;
                generalSnapSet.getSnappableChildren();
                //force the recalculation of the real bounds
                generalSnapSet.setRealBounds();
                generalSnapSet.solveInternalCoincidences();
            }
        }
    }

    /**
     * Forces a full re-solve with undo recording off: marks the solution and every descendant
     * resized and modified, then solves and resolves coincidences under the write lock. Errors are
     * logged, and the undo state is restored afterwards.
     */
    public void reSolveSolution() {
        boolean undoOn = UndoManager.isUndoOn();
        UndoManager.setUndoOn(false);
        setResized(true);
        setAllChildrenResized(true);
        setModified(true);
        SolveAspectUtilities.requestAncestorAccess(this);
        setChildrenModified(true);
        SolveAspectUtilities.verifyNoAncestryAccess();
        getWriteLock();
        try {
            solve();
            solveAllSnapSetsInternalCoincidences();
        } catch (Exception ex) {
            System.out.println("Automatically Generated Exception Log(Solution.java,6415)[" + ex.getClass() + "]: "
                    + ex.getMessage());
            ex.printStackTrace();
            IceApp.showLogError("Error in Solution Solve in method solveWithLock: " + ex.getMessage());
            logger.error(ex.getMessage(), ex);
        } finally {
            releaseWriteLock();
        }
        UndoManager.setUndoOn(undoOn);
    }

    /**
     * Will only solve the selected entities in this solution.
     */
    public void reSolveSelectedEntities() {
        // Marks only the selection and its children modified; each selected item is cast to
        // EntityObject. The solve itself still covers the whole tree.
        boolean undoLevel = UndoManager.isUndoOn();
        UndoManager.setUndoOn(false);
        for (EntityObject entity : (SnapshotVector<EntityObject>) (SnapshotVector) selectedEntities) {
            entity.setModified(true);
            entity.setChildrenModified(true);
        }
        solveWithLock();
        solveAllSnapSetsInternalCoincidences();
        UndoManager.setUndoOn(undoLevel);
    }

    /**
     * Direct SnapSetEntity children only; their real bounds are recalculated.
     */
    public void refreshSnappableBounds() {
        if (getChildCount() > 0) {
            Iterator it = this.getChildren();
            while (it.hasNext()) {
                IceEntity entity = (IceEntity) it.next();
                if (entity instanceof SnapSetEntity) {
                    ((SnapSetEntity) entity).setRealBounds();
                }
            }
        }
    }

    /**
     * Returns the first GeneralSnapSet in breadth-first order, or null; the loop body always
     * returns on its first pass.
     */
    public GeneralSnapSet getFirstWallSnapSet() {
        TypeIterator iterator = new TypeIterator(breadthFirstEnumeration(), GeneralSnapSet.class);
        while (iterator.hasNext()) {
            return (GeneralSnapSet) iterator.next();
        }
        return null;
    }

    public StyleEditableSegment getFirstStyleEditableSegment() {
        TypeIterator iterator = new TypeIterator(breadthFirstEnumeration(), StyleEditableSegment.class);
        while (iterator.hasNext()) {
            return (StyleEditableSegment) iterator.next();
        }
        return null;
    }

    public Matrix4f getEntWorldSpaceMatrix() {
        return solutionWorldSpaceMatrix;
    }

    public void calculateEntityWorldSpaceMatrix() {
        solutionWorldSpaceMatrix.setIdentity();
    }

    /**
     * Only direct SnapSetEntity children are changed.
     */
    public void setSnapping(boolean snapping) {
        IceNodeAspect mainTree = this.getAspect(IceNodeAspect.class);
        for (IceEntity entity : mainTree.getChildren()) {
            if (entity instanceof SnapSetEntity) {
                ((SnapSetEntity) entity).setSnapping(snapping);
            }
        }
    }

    /**
     * Treats x, y, z as an absolute position and moves by the difference from the last one.
     * Example: from (0,0,0), a call with (10,5,0) moves by (10,5,0), and a following (12,5,0)
     * moves by (2,0,0).
     */
    public void setBasePoint(float x, float y, float z, boolean moveSolution) {
        Point3f newBasePoint = new Point3f(x, y, z);
        newBasePoint = MathUtilities.getPoint3fSubtract(newBasePoint, oldBasePoint);
        oldBasePoint.set(x, y, z);

        translateBasePoint(newBasePoint.x, newBasePoint.y, newBasePoint.z, moveSolution);
        calculateEntityWorldSpaceMatrix();
    }

    public boolean isSolution() {
        return true;
    }

    public boolean isCreateElevValid() {
        Iterator it = getSelectedEntitiesByClass(ElevationPaintable.class, true).iterator();
        while (it.hasNext()) {
            ElevationPaintable ele = (ElevationPaintable) it.next();
            if (ele.shouldDrawSingleElevation()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For the first frame found, removes each of its attribute keys except the style name from
     * every ancestor on its path; the frame itself, last in the path, keeps them.
     */
    public void removeAttributesBeforeSetFrameStyle() {
        AbstractFrame frame = getFirstDescendantOfClass(new AbstractFrameFilter());
        HashMap oldAttributes = null;
        TreeNode[] path;
        if (frame != null) {
            oldAttributes = frame.getAttributeHashMap();
            path = frame.getPath();

            for (String key : (Set<String>) oldAttributes.keySet()) {
                if (key.equals("DWL_Frame_Style_Name")) {
                    continue;
                }
                for (int i = path.length - 2; i >= 0; i--) {
                    ((EntityObject) path[i]).getAttributeHashMap().remove(key);
                }

            }
        }
    }

    /**
     * Passes the running tag through the direct children in order; each child continues numbering
     * from the value the previous one returned.
     */
    public int resetManufactureTag(int tag) {
        Iterator it = this.getChildren();
        while (it.hasNext()) {
            tag = ((EntityObject) it.next()).resetManufactureTag(tag);
        }
        return tag;
    }

    public String getManufactureTag() {
        return "";
    }

    public void solveAllWallSetsMaterials() {
        EntityObject entity = null;
        Iterator it = this.getChildren();
        while (it.hasNext()) {
            entity = ((EntityObject) it.next());
            if (entity instanceof GeneralSnapSet) {
                entity.solveMaterials();
            }
        }
    }

    /**
     * The shared quote's bucket total, whichever solution the quote is bound to; 0 when it is
     * bound to none.
     */
    public float getTotalPrice() {
        Quote solutionQuote = Quote.getInstance();
        if (solutionQuote.getSolution() != null) //if the quote is linked to a solution
            return solutionQuote.getBucketTotal();
        return 0.0f;
    }

    /**
     * With load comparison on, the comparer is told it sees the main solution only while its
     * children are read.
     */
    public void readChildrenFromXML(Node node, PersistentFileManager.FileReader reader) {
        if (IceBoxApp.LOAD_COMPARE) {
            if (isMainSolution()) {
                SolutionComparor.getInstance().setIsMain(true);
            }
        }
        super.readChildrenFromXML(node, reader);
        if (IceBoxApp.LOAD_COMPARE) {
            if (isMainSolution()) {
                SolutionComparor.getInstance().setIsMain(false);
            }
        }
    }

    public String getIceFileName() {
        if (iceFileName == null) {
            return "untitled";
        }
        return iceFileName;
    }

    public void setIceFileName(String iceFileName) {
        this.iceFileName = iceFileName;
    }

    public String getIceFilePath() {
        return iceFilePath;
    }

    /**
     * Plain concatenation, so the path must already end with a separator.
     */
    public String getAbsoluteIceFileName() {
        return iceFilePath + iceFileName;
    }

    public void setIceFilePath(String iceFilePath) {
        this.iceFilePath = iceFilePath;
    }

    public String getIceFileCreateDate() {
        return iceFileCreateDate;
    }

    public void setIceFileCreateDate(String iceFileCreateDate) {
        this.iceFileCreateDate = iceFileCreateDate;
    }

    public boolean isIceFileModified() {
        return iceFileModified;
    }

    public void setIceFileModified(boolean iceFileModified) {
        this.iceFileModified = iceFileModified;
    }

    public boolean isReadOnlySession() {
        return isReadOnlySession;
    }

    public void setReadOnlySession(boolean readOnlySession) {
        isReadOnlySession = readOnlySession;
    }

    public void lockPickedEntities() {
        pickedEntitiesLock.lock();
    }

    public void unlockPickedEntities() {
        pickedEntitiesLock.unlock();
    }

    /**
     * This set of entities is only valid to use while the pickedEntitiesLock is locked.
     *
     * @return the picked entities
     */
    public Set<Selectable> getPickedEntities() {
        // The assert is checked only when assertions are enabled; callers must hold
        // pickedEntitiesLock while using the returned live set.
        assert (pickedEntitiesLock.isHeldByCurrentThread());
        return pickedEntities;
    }

    public
    Collection<? extends EntityObject> getAdditionalPickedEntities() {
        return additonalPickedEntities;
    }

    public void setAdditionalPickedEntities(
            Collection<? extends EntityObject> additionalPickedEntities) {
        this.additonalPickedEntities = additionalPickedEntities;
    }

    /**
     * Before replacing, records the first entity of the old set as the last picked one; an empty
     * old set leaves it unchanged. The new entries keep newList's iteration order.
     */
    public void setPickedEntities(Set<Selectable> newList) {
        lockPickedEntities();
        try {
            if (pickedEntities != null && pickedEntities.size() > 0) {
                lastPickedEntity = pickedEntities.iterator().next();
            }
            pickedEntities.clear();
            pickedEntities.addAll(newList);
        } finally {
            unlockPickedEntities();
        }
    }

    public void clearPickedEntities() {
        lockPickedEntities();
        try {
            pickedEntities.clear();

            additonalPickedEntities = null;
        } finally {
            unlockPickedEntities();
        }
    }

    public void addPickEntity(Selectable picEntity) {
        lockPickedEntities();
        try {
            pickedEntities.add(picEntity);
        } finally {
            unlockPickedEntities();
        }
    }

    public int getPickedEntitiesCount() {
        lockPickedEntities();
        try {
            return pickedEntities.size();
        } finally {
            unlockPickedEntities();
        }
    }

    public boolean isPickedBoxMode() {
        return pickedBoxMode;
    }

    public void setPickedBoxMode(boolean mode) {
        pickedBoxMode = mode;
    }

    public StatObject createStatReport() {
        StatObject statReport = new StatObject(true);
        runStatistics(statReport);
        return statReport;
    }

    /**
     * A node attached to a non-main solution is marked temporary.
     */
    public void set2DNode(Ice2DRootNode node) {
        solution2DNode = node;
        if (solution2DNode != null) {
            solution2DNode.setTemporary(!isMainSolution());
        }
    }

    public Ice2DRootNode get2DNode() {
        return solution2DNode;
    }

    /**
     * Returns the earliest-inserted picked entity, or null when nothing is picked.
     */
    public Selectable getFirstPickedEntity() {
        lockPickedEntities();
        try {
            Set<Selectable> fromJogglerList = getPickedEntities();
            Iterator<Selectable> it = fromJogglerList.iterator();

            if (!it.hasNext())
                return null;

            return it.next();
        } finally {
            unlockPickedEntities();
        }
    }

    public Selectable getLastPickedEntity() {
        return lastPickedEntity;
    }

    public void setLastPickedEntity(TransformableEntity lastEntity) {
        lastPickedEntity = lastEntity;
    }

    /**
     * One two-slot counter, both slots starting at 0, is shared by all direct children, so indices
     * continue from one child to the next.
     */
    private void assignAssemblyIndexForChildren() {
        EntityObject entity = null;
        Vector<Integer> solvingList = new Vector<Integer>();
        solvingList.add(0, new Integer(0));
        solvingList.add(1, new Integer(0));
        Iterator it = this.getChildren();
        while (it.hasNext()) {
            entity = ((EntityObject) it.next());
            entity.generateAssemblyIndexForChildren(solvingList);
        }
    }

    public void assignChildrenManufactureAssemblyIDTag() {
        assignAssemblyIndexForChildren();
        super.assignChildrenManufactureAssemblyIDTag();
    }

    /**
     * The list is not kept after the call; the tagging happens inside
     * collectMATypeEntityToBuckets.
     */
    public void assignChildrenManufactureAssemblyTypeTag() {
        Vector tempList = new Vector();
        collectMATypeEntityToBuckets(tempList);
    }

    public SolutionSetting getSolutionSetting() {
        return solutionSetting;
    }

    public void setSolutionSetting(SolutionSetting solutionSetting) {
        this.solutionSetting = solutionSetting;
    }

    /**
     * Rebuilds the fields under the write lock, then re-solves twice with a bounds refresh
     * between, then fires model events, all with undo recording off.
     */
    public void rebuildAfterUndo() {
        // rebuild the model's fields, then re-solve it
        boolean currentUndoState = UndoManager.isUndoOn();
        UndoManager.setUndoOn(false);

        getWriteLock();
        try {
            rebuildMajorFields();
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,6969)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        } finally {
            releaseWriteLock();
        }

        reSolveSolution();
        refreshSnappableBounds();
        reSolveSolution();
        fireModelEvents(); // do a fireEvent, so that the changes are reflected on the screen

        UndoManager.setUndoOn(currentUndoState);
    }

    /**
     * Drops picked and selected entities before the inherited rebuild.
     */
    protected void rebuildMyFields() {
        lockPickedEntities();
        try {
            clearPickedEntities(); // remove stale references
            selectedEntities.clear();
        } finally {
            unlockPickedEntities();
        }
        super.rebuildMyFields();
    }

    public void setTypicalSolutionIconFileName(String fileName) {
        typicalSolutionIconFileName = fileName;
    }

    public String getTypicalSolutionIconFileName() {
        return typicalSolutionIconFileName;
    }

    public void setTypicalSolutionImagePath(String path) {
        typicalSolutionImagePath = path;
    }

    public String getTypicalSolutionImagePath() {
        return typicalSolutionImagePath;
    }

    public boolean isDeleteableTypical() {
        return isDeleteableTypical;
    }

    public void setIsDeleteableTypical(boolean isDeleteable) {
        isDeleteableTypical = isDeleteable;
    }

    public boolean isSameSessionTypical() {
        return isSameSessionTypical;
    }

    public void setIsSameSessionTypical(boolean isSameSession) {
        isSameSessionTypical = isSameSession;
    }

    public boolean hasWarningEntitySelected(){
        EntityObject entity = null;
        for (IceEntity iceEntity : selectedEntities) {
            if (iceEntity instanceof EntityObject) {
                entity = (EntityObject) iceEntity;
                if (entity.hasWarning()) {
                    return true;
                }
            }
        }
        return false;
    }

    public Vector<EntityObject> getSelectedWarningEntities(){
        EntityObject entity = null;
        Vector<EntityObject> warningEntities = new Vector<>();
        for (IceEntity iceEntity : selectedEntities) {
            if (iceEntity instanceof EntityObject) {
                entity = (EntityObject) iceEntity;
                if (entity.hasWarning()) {
                    warningEntities.add(entity);
                }
            }
        }
        return warningEntities;
    }

    /**
     * Checks all WallBoxHostables and finds the wall box host whose cutout is closest to the given point.
     */

    public WallBoxHostable getClosestWallBoxHost(Point3f intersectionPoint, float threshold, boolean includeInvisible) {

        // Among wall box hosts, returns the one whose cutout is nearest the point, counting only
        // distances below 50; null when none is that close.
        List<WallBoxHostable> accessorizableEntities = getChildrenByClass(WallBoxHostable.class, true, true);

        WallBoxHostable returnEntity = null;
        float minDistance = 50.0f;
        float entityDistance = 0.0f;

        for (WallBoxHostable accessorizableEntity : accessorizableEntities) {//cable entities
            if (accessorizableEntity.isWallBoxHost()) {
                entityDistance = accessorizableEntity.getDistanceToCutout(intersectionPoint);
                if (entityDistance < minDistance) {
                    returnEntity = accessorizableEntity;
                    minDistance = entityDistance;
                }
            }
        }


        return returnEntity;

    }

    /**
     * Checks all AbstractWallSets and finds the one closest to the given point.
     */
    public AbstractWallSet getClosestWallSet(Point3f intersectionPoint, boolean includeInvisible) {
        // Distance is to the line through each wall set's start and end points; only distances
        // below 50 count.
        AbstractWallSet returnEntity = null;
        List<AbstractWallSet> accessorizableEntities = getChildrenByClass(AbstractWallSet.class, true, true);

        float minDistance = 50.0f;
        float entityDistance = 0.0f;

        for (AbstractWallSet accessorizableEntity : accessorizableEntities) {

            entityDistance = MathUtilities.calculateDistanceFromPointToLine(intersectionPoint,
                    accessorizableEntity.getStartPoint3f(),
                    accessorizableEntity.getEndPoint3f());

            if (entityDistance < minDistance) {

                returnEntity = accessorizableEntity;
                minDistance = entityDistance;
            }
        }


        return returnEntity;
    }

    public AbstractWallSet findClosestWallSet(Point3f point3f, boolean includeInvisible) {
        return getClosestWallSet(point3f, includeInvisible);
    }

    public BasicILine findClosestILine(Point3f point3f) {
        return getClosestBasicILine(point3f, 50f, null);
    }

    /**
     * Skips arch wall sets and, when a power intent is given, lines that cannot accept it. The
     * search radius is 50.
     */
    public BasicILine getClosestBasicILine(Point3f point3f, float threshold, BasicPowerIntent powerIntent) {
        BasicILine lineEntity = null;
        float closestDistance = 50;
        BasicILine returnEntity = null;
        List<BasicILine> potentialMatches = getChildrenByClass(BasicILine.class, true, true);

        for (Object potentialMatch : potentialMatches) {
            if (!(potentialMatch instanceof ArchWallSet))  {
                lineEntity = (BasicILine) potentialMatch;

                if (powerIntent == null || lineEntity.canAcceptPowerIntent(powerIntent)) {

                    float distance = MathUtilities.calculateDistanceFromPointToLine(
                            point3f,
                            lineEntity.getStartPoint3f(),
                            lineEntity.getEndPoint3f());

                    if (distance < closestDistance) {

                        if (lineEntity instanceof BasicILine) {
                            returnEntity = lineEntity;
                            closestDistance = distance;
                        }
                    }
                }
            }
        }

        return returnEntity;
    }

    /**
     * Line ends are flattened to z = 0. A line is added when it is closer than the current bound
     * or within 0.5 of it, and the bound becomes its distance. Example: bound 10 and lines at 8,
     * 8.4 and 12 in that order: 8 is added (bound 8), 8.4 is within 0.5 and added (bound 8.4), 12
     * is rejected.
     */
    public Vector<BasicILine> getClosestBasicILinesRespectingHeight(Point3f point3f, float closestDistance) {
        BasicILine lineEntity = null;
        Vector<BasicILine> returnEntities = new Vector<BasicILine>();
        List<BasicILine> potentialMatches = getChildrenByClass(BasicILine.class, true, true);

        for (Object potentialMatch : potentialMatches) {
            if (!(potentialMatch instanceof ArchWallSet))  {
                lineEntity = (BasicILine) potentialMatch;

                float distance = MathUtilities.calculateDistanceFromPointToLine(
                        point3f,
                        new Point3f(lineEntity.getStartPoint3f().x, lineEntity.getStartPoint3f().y, 0),
                        new Point3f(lineEntity.getEndPoint3f().x, lineEntity.getEndPoint3f().y, 0));

                if (distance < closestDistance || MathUtilities.isSameFloat(distance, closestDistance, .5f)) {
                    returnEntities.add(lineEntity);
                    closestDistance = distance;
                }

            }
        }

        return returnEntities;
    }

    /**
     * Searches the whole tree breadth-first; only distances below 50 count.
     */
    public ArchWallSet findClosestArchWallSet(Point3f point3f) {
        Object entity = null;
        ArchWallSet wallEntity = null;
        float closestDistance = 50;
        ArchWallSet returnEntity = null;

        Enumeration enumeration = breadthFirstEnumeration();

        while (enumeration.hasMoreElements()) {
            entity = enumeration.nextElement();

            if (entity instanceof ArchWallSet) {
                wallEntity = (ArchWallSet) entity;

                float distance = MathUtilities.calculateDistanceFromPointToLine(
                        point3f,
                        wallEntity.getStartPoint3f(),
                        wallEntity.getEndPoint3f());

                if (distance < closestDistance) {
                    if (wallEntity instanceof ArchWallSet) {
                        returnEntity = wallEntity;
                        closestDistance = distance;
                    }
                }

            }
        }

        return returnEntity;
    }


    /**
     * Straight-line distance to each intersection's world base point, with a radius of 50.
     */
    public BasicIntersection findClosestIntersection(Point3f point3f) {
        Object entity = null;
        BasicIntersection intxEntity = null;
        float closestDistance = 50;
        BasicIntersection returnEntity = null;

        Enumeration enumeration = breadthFirstEnumeration();

        while (enumeration.hasMoreElements()) {
            entity = enumeration.nextElement();

            if (entity instanceof BasicIntersection) {

                intxEntity = (BasicIntersection) entity;

                float distance = MathUtilities.calculateLength(point3f, intxEntity.getBasePointWorldSpace());

                if (distance < closestDistance) {
                    if (intxEntity instanceof BasicIntersection) {
                        returnEntity = intxEntity;
                        closestDistance = distance;
                    }
                }

            }
        }

        return returnEntity;
    }

    // Find intersection that can accept this power intent.
    public BasicIntersection findClosestIntersectionUsingPowerIntent(Point3f point3f, BasicPowerIntent powerIntent) {
        // Same search as findClosestIntersection, restricted to intersections that accept the
        // intent.
        BasicIntersection intxEntity = null;
        float closestDistance = 50;
        BasicIntersection returnEntity = null;

        Enumeration enumeration = breadthFirstEnumeration();

        while (enumeration.hasMoreElements()) {
            Object entity = enumeration.nextElement();

            if (entity instanceof BasicIntersection && ((BasicIntersection) entity).canAcceptPowerIntent(powerIntent)) {

                intxEntity = (BasicIntersection) entity;

                float distance = MathUtilities.calculateLength(point3f, intxEntity.getBasePointWorldSpace());

                if (distance < closestDistance) {
                    if (intxEntity instanceof BasicIntersection) {
                        returnEntity = intxEntity;
                        closestDistance = distance;
                    }
                }

            }
        }

        return returnEntity;
    }


    public BasicArchWall findClosestBasicArchWall(Point3f point3f) {
        Object entity = null;
        BasicArchWall wallEntity = null;
        float closestDistance = 50;
        BasicArchWall returnEntity = null;

        Enumeration enumeration = breadthFirstEnumeration();

        while (enumeration.hasMoreElements()) {
            entity = enumeration.nextElement();

            if (entity instanceof BasicArchWall) {
                wallEntity = (BasicArchWall) entity;

                float distance = MathUtilities.calculateDistanceFromPointToLine(
                        point3f,
                        wallEntity.getStartPoint3f(),
                        wallEntity.getEndPoint3f());


                if (distance < closestDistance) {
                    if (wallEntity instanceof BasicArchWall) {
                        returnEntity = wallEntity;
                        closestDistance = distance;
                    }
                }

            }
        }

        return returnEntity;
    }

    /**
     * A candidate must lie inside its tolerance window around the point, be neither suppressed nor
     * invalid, and accept the accessory type. The nearest geometric centre within 5000 wins.
     */
    public Accessorizable getClosestAccessorizableEntity(Point3f intersectionPoint, AccessoryEntity accessEntity) {
        Point3f entityPosition = null;
        float minDistance = 5000;
        float entityDistance = 0f;

        Accessorizable accessorizableEntity;
        Accessorizable returnEntity = null;

        //loop through all accessorizable entities
        //search for entities accepting this accessory
        //return closest entity

        List<Accessorizable> accessorizableEntities = getChildrenByClass(Accessorizable.class, true, true);

        for (Accessorizable e : accessorizableEntities) {
            accessorizableEntity = e;

            entityPosition = ((TransformableEntity) accessorizableEntity).getGeometricCenterPointWorld();
            if (entityPosition != null) {
                entityDistance = intersectionPoint.distance(entityPosition);


                //make sure the entity lies within its x and y tolerances of the intersection and is not suppressed

                if (shouldAddAccessory(entityPosition, intersectionPoint, accessorizableEntity) && entityDistance < minDistance && accessorizableEntity.checkType(accessEntity)) {


                    returnEntity = accessorizableEntity;

                    minDistance = entityDistance;
                }

            }
        }
        return returnEntity;

    }

    /**
     * Window test on x and y only, inclusive at the edges. For example, point x 100 with tolerance
     * 6 accepts centres with x from 94 to 106. Blank corner worksurfaces, or those with either arm
     * suppressed, are rejected.
     */
    private boolean shouldAddAccessory(Point3f entityPosition, Point3f intersectionPoint, Accessorizable accessorizableEntity) {
        // the entity must lie within -xTolerance to xTolerance on x and -yTolerance to yTolerance on y of the
        // intersection, and must be neither suppressed nor invalid


        boolean returnFlag = true;

        float checkHigh = intersectionPoint.x + accessorizableEntity.getXTolerance();
        float checkLow = intersectionPoint.x - accessorizableEntity.getXTolerance();

        float tolYHigh = intersectionPoint.y + accessorizableEntity.getYTolerance();
        float tolYLow = intersectionPoint.y - accessorizableEntity.getYTolerance();

        if (entityPosition.x > checkHigh)
            returnFlag = false;
        if (entityPosition.y > tolYHigh)
            returnFlag = false;

        if (entityPosition.x < checkLow)
            returnFlag = false;
        if (entityPosition.y < tolYLow)
            returnFlag = false;
        if (accessorizableEntity.isSuppressedOrInvalid())
            returnFlag = false;

        if (accessorizableEntity instanceof BasicCornerWorksurface)
            if (((BasicCornerWorksurface) accessorizableEntity).isBlank() || ((BasicCornerWorksurface) accessorizableEntity).isSuppressed(Arm.ONE) || ((BasicCornerWorksurface) accessorizableEntity).isSuppressed(Arm.TWO))
                returnFlag = false;

        return returnFlag;
    }

    private List<Accessorizable> getAccessorizableEntities() {
        Enumeration enumeration = breadthFirstEnumeration();

        List<Accessorizable> accessorizables = new LinkedList();


        while (enumeration.hasMoreElements()) {
            Object o = enumeration.nextElement();
            if (Accessorizable.class.isAssignableFrom(o.getClass()) || o instanceof Accessorizable)
                accessorizables.add((Accessorizable) o);

        }

        return accessorizables;
    }

    private int getSnappableChildrenCount() {
        EntityObject child;
        Iterator iterator = getChildren();

        int count = 0;
        while (iterator.hasNext()) {
            child = (EntityObject) iterator.next();
            if (child instanceof SnapSetEntity) {
                count += ((SnapSetEntity) child).getSnappableChildren().size();
            }
        }
        return count;
    }

    /**
     * This method returns a HashMap of the searchable attributes actually being used
     * on this specific solution.  This HashMap will be non-null.  It can be
     * empty.
     *
     * @return HashMap
     */
    public HashMap getSearchableAttsToSave() {
        HashMap savedAtts = new HashMap();
        HashMap thisAtts = getAttributeHashMap();
        Object[] keys = thisAtts.keySet().toArray();
        Attribute att;

        // Check each attribute in the hashmap to see if it should be saved.
        for (int i = 0; i < keys.length; ++i) {
            att = (Attribute) thisAtts.get(keys[i] + "");  // get each attribute
            if ((att != null) && att.isSearchable()) {
                savedAtts.put(att.getKey(), att); // if key is searchable then store it
            }
        } // for i

        return savedAtts;
    }

    /**
     * This method stores the given attributes in this solution's attribute hash map, owned by this solution.
     *
     * @param searchableAtts HashMap of the attributes that were previously being used in the solution.
     */
    public void saveSearchableAtts(HashMap searchableAtts) {
        // Each attribute is re-owned by this solution and stored under its own key, replacing any
        // existing entry.
        Object[] keys = searchableAtts.keySet().toArray();
        Attribute att;

        for (int i = 0; i < keys.length; ++i) {
            att = (Attribute) searchableAtts.get(keys[i]);
            att.setOwner(this);
            getAttributeHashMap().put(att.getKey(), att);

        } // for i
    }

    public static Vector getClassListing() {
        return classListing;
    }

    public void setSolutionCreator(String property) {
        solutionCreator = property;
    }

    public String getSolutionCreator() {
        return solutionCreator;
    }

    /**
     * Returns to an empty untitled state: stops auto-cabling and previews, destroys the tree and
     * CAD data, clears the solution and many process-wide caches, resets libraries and profiling,
     * and closes the CAD document. It then rebuilds the attribute map and resets the name, id,
     * modified flag, creator, settings, counters, discounts and history.
     */
    public void resetSolution() {
        if (IceBoxApp.ALLOW_AUTO_CABLE) {
            IceBoxMainPanel.autoCableState = false;
            AutoCableStampAssistant.setAutoCableSolution(null);
            if (IceBoxApp.getMainPanel() != null) {
                IceBoxApp.getMainPanel().handleAutoCableSwitch();
            }
        }
        if (IceBoxApp.getMainPanel() != null && IceBoxApp.getMainPanel().getRender2D() != null) {
            IceBoxApp.getMainPanel().getRender2D().destroyPreviews();
            IceBoxApp.getMainPanel().getRender2D().setStampAssistant(null);
        }

        destroy();
        destroyChildren();
        finalDestroyCad();
        clearSolution();
        ControlView3D.clearCaches();
        ControlView3D.emptyScheduledScreenshotsQueue();
        Utility3D.clearGeometryColorsTransMap();
        Solution.cleanUp3DModels();
        Utility3D.clearAseFileCache();
        //caches
        AssetCache.clearAll();
        ImagePool.clearAll();
        Ice3dAppearance.clearAllCaches();
        MemorySensitiveGroup.resetFlags();
        Resource.clearFileCache();
        ControlView3D.clearBookmarks();
        BackgroundsDialog.resetAndUpdate();
        MusicDialog.clearBackgroundMusic();
        CacheRegistry.clearRegisteredCaches();
        SceneGraphTransmitter.clearedSolution();

        IceLibraries.getInstance().resetAllLibraries();

        // Make sure we are collecting profiling data for the new solution.
        ProfileBroker.getProfileBroker().reset();
        ProfileBroker.getProfileBroker().add("iceboxVersion", IceApp.getIceVersion().toString());
        ProfileBroker.getProfileBroker().add("requestID", Authorization.getCIDWithIce64Encoding());

        closeIceCadDocument(false);

        CommandModule.setPanelStyle(null);
        buildAttributeHashMap();
        setIceFileName(null);
        setId("untitled");
        setIceFileModified(false);
        setSolutionCreator(IceBoxConfiguration.getName());
        solutionSetting.reset();
        wallCount = 0;
        resetGlobalItemCounters();
        reportDiscounts.clear();
        if (versionHistory != null) {
            versionHistory.clearHistory();
        }

        reconfigureFileName = null;
        ReconfigurationQuoteDialog.resetFlags();
        BasicRemainderManager.clearCache();
    }

    /**
     * Skipped in legacy CAD save mode. Otherwise closes the document, releases its lock, deletes
     * its file and clears the CAD flag, marking the file modified only when isSaving is true and
     * the flag changed.
     */
    public void closeIceCadDocument(boolean isSaving) {
        if (!IceApp.USE_LEGACY_ICECAD_SAVE) {
            if (IceCadIceApp.getInstance() != null) {
                IceCadIceApp.getInstance().closeIceCadDocument();
            }
            IceCadFileLock.getInstance().unlock();
            IceCadFileUtilities.deleteIceCadFile();
            setIceCadSolution(false, isSaving);
        }
    }

    /**
     * Resets the counters of all global item counter adapters, which keep track of how many instances of an item exist.
     * This function will be called from under reset solution.
     */
    private void resetGlobalItemCounters() {
        for (final IceGlobalItemCounterAdapter adapter : PluginManager.getSolutionCustomizer().getIceGlobalItemCounterAdapters()) {
            adapter.reset(this);
        }
    }

    /**
     * Returns the icefile version (if known) as read from an icefile.
     * null otherwise
     *
     * @return IceVersion
     */
    public IceVersion getIceFileVersion() {
        return iceFileVersion;
    }


    /**
     * This method sets the description
     *
     * @param description String
     */
    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setId(String id) {
        // The attribute explorer is given the old and the new id before the field changes.
        if (AttributeExplorerMainFrame.getInstance() != null)
            AttributeExplorerMainFrame.getInstance().updateSolution(this.id, id);
        this.id = id;
    }

    @Override
    protected String getExtraMATypeChar() {
        StringAttribute keyAtt = (StringAttribute) getAttributeObject("ExtraMATypeChar");
        if (keyAtt != null) {
            return keyAtt.getCurrentValue();
        }
        return "";
    }

    /**
     * Defaults to 4 when the attribute is missing.
     */
    public int getTagFontSize() {
        IntegerAttribute keyAtt = (IntegerAttribute) getAttributeObject("TagFontSize");
        if (keyAtt != null) {
            return keyAtt.getCurrentValue();
        }
        return 4;
    }


    /**
     * Defaults to 6 when the attribute is missing.
     */
    public float getElevationLabelFontSize() {
        IntegerAttribute keyAtt = (IntegerAttribute) getAttributeObject("ElevationFontSize");
        if (keyAtt != null) {
            return keyAtt.getCurrentValue();
        }
        return 6;
    }


    public boolean reportExists(int id) {
        return reports.get(id) != null;
    }

    /**
     * Finds the first id whose report equals the given one and turns it off; returns false when
     * the report is not stored.
     */
    public boolean turnOffReport(Report report) {
        int id = -1;
        for (int i : reports.keySet()) {
            if (report.equals(reports.get(i))) {
                id = i;
                break;
            }
        }

        if (id != -1) {
            turnOffReport(id);
            return true;
        }
        return false;
    }

    /**
     * Removes, destroys and unregisters the report; an unknown id only logs.
     */
    public void turnOffReport(int reportId) {
        Report report = reports.remove(reportId);
        if (report != null) {
            resetReport(report);
        } else
            logger.trace("No Report is found for " + reportId + " in Solution.turnOFfReport()");
    }

    /**
     * Creates a report, registers it as a model listener and stores it under the type's id. A
     * report already stored there is replaced in the map; setReport, by contrast, destroys the old
     * one.
     */
    public Report buildUnCompiledReport(ReportType reportType) {
        Report report = reportType == null ? null : reportType.createReport(this);
        if (report != null) {
            addDataModelListener(report);
            reports.put(reportType.getId(), report);
        } else {
            logger.trace("Attempted to build uncompiled report for invalid report type " + reportType);
        }
        return report;
    }

    public Report buildUnCompiledReport(int reportType) {
        ReportType reportTypeObj = ReportType.getReport(reportType);
        Report report = reportTypeObj == null ? null : reportTypeObj.createReport(this);
        if (report != null) {
            addDataModelListener(report);
            reports.put(reportType, report);
        } else {
            logger.trace("Attempted to build uncompiled report for invalid report type " + reportType);
        }
        return report;
    }

    public Report getReport(int reportType) {
        return reports.get(reportType);
    }

    /**
     * Builds and registers an uncompiled report only when none exists and buildReport is true.
     */
    public Report getReport(int reportType, boolean buildReport) {
        Report report = getReport(reportType);

        if (report == null && buildReport)
            report = buildUnCompiledReport(reportType);

        return report;
    }

    public HashMap<Integer, Report> getAllReports() {
        return reports;
    }

    /**
     * Stores the report, then destroys and unregisters whatever it replaced; a null report is
     * ignored.
     */
    public void setReport(int key, Report report) {
        if (report != null) {
            Report existingReport = reports.put(key, report);
            resetReport(existingReport);
        }
    }

    public void suspendAllReports() {
        Collection<Report> allReports = reports.values();
        for (Report report : allReports) {
            report.setSuspended(true);
        }
    }

    /**
     * Destroys every report, empties the map, destroys all report listeners, resets the tag
     * register and, for the main solution, closes the quote window.
     */
    public void resetAllReports() {
        Collection<Report> allReports = reports.values();
        for (Report report : allReports) {
            resetReport(report);
        }

        reports.clear();

        destroyReportDataModelListeners();

        if (tagRegister != null)
            tagRegister.resetRegister();

        if (isMainSolution())
            JDICBrowserPanel.closeQuoteWindow();
    }

    /**
     * Works on the copy returned by getReportDataModelListeners, so removing listeners during the
     * loop is allowed.
     */
    public void destroyReportDataModelListeners() {
        for (ReportDataModelListener dataListener : getReportDataModelListeners()) {
            dataListener.destroy();
            removeDataModelListener(dataListener);
        }
    }

    public Collection<ReportDataModelListener> getReportDataModelListeners() {
        Vector<ReportDataModelListener> reportDataModelListeners = new Vector<>();
        for (Object obj : this.reportDataModelListeners) {
            if (obj instanceof ReportDataModelListener)
                reportDataModelListeners.add((ReportDataModelListener) obj);
        }
        return reportDataModelListeners;
    }
	

	
    public void resetReport(Report report)
    {
        if(report != null){
        	report.destroy();
        	removeDataModelListener(report);
        }
    }
    
	
	public TagRegister getTagRegister()
	{
		return tagRegister;
	}
	

	/**
	 * Removes every .ice occurrence, so plan.ice gives plan.
	 */
	public String getIceFileNameWithoutExtension()
	{
		String fileNameWithoutExt = null;
		String fileName = getIceFileName();
		if(fileName != null)
			fileNameWithoutExt = fileName.replace(".ice", "");
		else
			fileNameWithoutExt = "null";
		return fileNameWithoutExt;
	}
	
	
	@Override
	public int saveToXMLFile(File xmlFile, boolean vp, boolean addId)
	{
		return saveToXMLFile(xmlFile, vp, addId, null);
	}
	
	/**
	 * Exceptions from the inherited save are collected in SaveCommand.saveErrors and reported as
	 * code 2.
	 */
	@Override
	public int saveToXMLFile(File xmlFile, boolean vp, boolean addId, InternalIceFileResourceManager internalIceFileResourceManager)
	{
		int retCode = 2;
		try
		{
			retCode = super.saveToXMLFile(xmlFile, vp, addId, internalIceFileResourceManager);
		}
		catch(Exception e)
		{
			retCode = 2;
			SaveCommand.saveErrors.add(e);
		}
		return retCode;
	}
	
	/**
	 * Normalizes the pricing flag: a stored true or false, in any case, becomes Yes or No; other
	 * values stay as they are.
	 */
	@Override
	public void setAttributeHashMapFromXML(Node typeNode)
	{
		super.setAttributeHashMapFromXML(typeNode);
		Attribute attr = getAttributeObject("EnableGSAPricing");
		if(attr != null )
		{
			String curVal = attr.getValueAsString();
			if ("true".equalsIgnoreCase(curVal))
				attr.setCurrentValueAsString("Yes");
			else if ("false".equalsIgnoreCase(curVal))
				attr.setCurrentValueAsString("No");
		}
	}

	
	// Intentionally does nothing for the solution itself.
	public void setDirty()
	{
	}
	
	
	/**
	 * Marks each EntityObject in the tree dirty for itself only, not its subtree.
	 */
	public void setDirtyForSolutionRedraw()
	{
		for(IceEntity entity : BreadthFirstIceEntityNodeIteration.iterable(this))
		{
			if(entity instanceof EntityObject)
				((EntityObject)entity).setJustThisDirty();
		}
	}
	
	
	/**
	 * Marks each node that has a stale aspect as stale without recursion; the breadth-first walk
	 * itself reaches every node.
	 */
	public void setDirty(int x)
	{
		// Nothing changes in the model here, the data is only marked stale.
		for(IceEntity entity : BreadthFirstIceEntityNodeIteration.iterable(this))
		{
			IceStaleProvisoryAspect staleAspect = entity.findAspect(IceStaleProvisoryAspect.class);
			if(staleAspect != null)
				staleAspect.setStale(true, IceStaleProvisoryAspect.StaleRecursion.NO_RECURSION);
		}
	}
	
    
	public float getStartCutAngle()
	{
		return MathUtilities.HALF_PI;
	}

	public float getEndCutAngle()
	{
		return MathUtilities.HALF_PI;
	}
	
	
	
	public boolean isLoading(){return isLoading;}
	
	public void setLoading(boolean loading){this.isLoading=loading;}


	public boolean isMerging() {
		return isMerging;
	}

	public void setMerging(boolean merging) {
		this.isMerging = merging;
	}

	public static PricingTable getRawPriceTable() {
		return rawPriceTable;
	}

	public static void setRawPriceTable(PricingTable rawPriceTable) {
		Solution.rawPriceTable = rawPriceTable;
	}

	
	public void setModifyIntersectionWalls(boolean b)
	{
		this.modifyIntersectionWalls=b;
	}

	public boolean getModifyIntersectionWalls()
	{
		return modifyIntersectionWalls;
	}
	
	/**
	 * Null when the attribute is missing or its value is empty.
	 */
	public String getMASReferenceNumber()
	{
		String reference = null;
		Attribute masReference = this.getAttributeObject("MAS_Reference_No");
		if(masReference != null)
		{
			if(masReference.getValueAsString().length() > 0)
				reference = masReference.getValueAsString();
		}
		return reference;
	}
	
	public void setMASReferenceNumber(String reference)
	{
		Attribute masReference = this.getAttributeObject("MAS_Reference_No");
		if(masReference != null)
			masReference.setCurrentValueAsString(reference);
	}	
	
	public boolean isMainSolution()
	{
		return isMainSolution;
	}	
	
	
	/**
	 * Making a solution main hands it to the tweaker manager. Every call creates a fresh version
	 * history, discarding any entries held so far, and updates the 2D node's temporary flag.
	 */
	public void setMainSolution(boolean isMain)
	{
		if (isMain) {			
			TweakerManager.getInstance().setSolution(this);
		}
		this.isMainSolution=isMain;			
		versionHistory = new IceVersionHistory();
		if(this.solution2DNode != null){
			this.solution2DNode.setTemporary(!isMain);
		}
	}
	

	public void setWallCount(int wallCount) {
		this.wallCount = wallCount;
	} 

	/**
	 * Uses the first of the three summed segment counts.
	 */
	public void resetWallCount() {
		wallCount = getSegmentCount()[0];
	}

    
	public String toString()
	{
		return getDescription();
	}
	
	
	public WireIntentFactory getWireIntentFactory()
	{
		return getChild(WireIntentFactory.class, true);
	}
	
	public BasicWireIntentFactory getGeneralWireIntentFactory()
	{
		return getChild(BasicWireIntentFactory.class, true);
	}
	
	public MiscItemsBucket getMiscItemsBucket()
	{
		return getChild(MiscItemsBucket.class, true);
	}
	
	public ModularIntentContainer getGenericIntentContainer()
	{
		return getChild(ModularIntentContainer.class, true);
	}
	
	public BasicElectricalSolution getElectricalSolution()
	{
		return getChild(BasicElectricalSolution.class, true);
	}

	
	
	
	/**
	 * Adds through the inherited addToTree, skipping this class's lock check and attribute
	 * reconciliation.
	 */
	public WireIntentFactory createWireIntentFactory()
	{
		WireIntentFactory inforce = new WireIntentFactory("Wire Intent Factory", typeObjectByName("WireIntentFactoryType"));
		
		super.addToTree(inforce);

		return inforce;
	}
	
	
	public BasicWireIntentFactory createGeneralWireIntentFactory()
	{
		BasicWireIntentFactory inforce = new BasicWireIntentFactory("General Wire Intent Factory", typeObjectByName("General_WireIntentFactoryType"));
		
		super.addToTree(inforce);

		return inforce;
	}
	
	public ModularIntentContainer createIntentContainer()
	{
	    
		ModularIntentContainer inforce = new ModularIntentContainer("Intent Container", typeObjectByName("Generic_Intent_Container_Type") );
		
		super.addToTree(inforce);

		return inforce;
	}
	
	
	public BasicElectricalConfiguration getElectricalConfiguration()
	{
		return getChild(BasicElectricalConfiguration.class, true);
	}
	
	
	/**
	 * Collects the direct children marked CannotExistInSolution first and destroys them
	 * afterwards, so the child iterator is not disturbed.
	 */
	public void validateCannotExistInSolutionEntities()
	{
		Vector<CannotExistInSolution> victims = new Vector();
		
		Iterator it =  getChildren();
		while(it.hasNext())
		{
			Object child = it.next();
			if(child instanceof CannotExistInSolution){
				victims.add((CannotExistInSolution)child);
			}
		}
		
		for(int i = 0; i < victims.size(); i++){
			(victims.elementAt(i)).destroy();
		}
	}


	
	// populates a datastructure of the unique elevation pages that need to be read through.
	public TreeMap<String, String> registerElevationTags()
	{		
		// Entities whose shipping tag is ERR or empty are skipped; the others add their elevation
		// labels to the sorted map.
		TreeMap<String, String> dataMap = new TreeMap<String, String>();
		Iterator i = new EnumerationIterator(this.breadthFirstEnumeration());
		while( i.hasNext())
		{
			Object obj = i.next();
			if(obj instanceof TypeableEntity)
			{						
				String tag = ((TypeableEntity)obj).getShippingTag();
				if (tag.equals("ERR") || tag.length() <=0)
					continue;
				
				((TypeableEntity)obj).solveElevationLabelForTag(tag, -2, dataMap);
			}			
		}
		
		return dataMap;
	}
	
	public void runPreReportWork()
	{
		clearExistingFlag();
	}
	
	public void runPostReportWork()
	{		
		WarningReason4006.addRequiredWarning(WarningReason4006.calculateMatchedElevationEntities(this));
		PlanDetailUtility.calculateMatchedDetails(this);
	}
	
	/**
	 * Keys by the trimmed tag. A new description is appended after a comma unless the existing
	 * text already contains it as a substring. Example: North then South gives North,South, and
	 * North again changes nothing.
	 */
	public static void addElevationTagForSearching(String tag, 
			String desc, 
			TreeMap<String, String> tagsToSearch)
	{
		String data = tag.trim();
		String entry = tagsToSearch.get(data);
		if (entry != null && !entry.contains(desc))
			tagsToSearch.put(data, entry + "," + desc);
		else if (!tagsToSearch.containsKey(data))
			tagsToSearch.put(data, desc);
	}
	
	/**
	 * Builds the map from the main solution and walks its keys.
	 */
	public static void printElevationSearchMap(IceBoxMainPanel ibmp)
	{
		Solution mainSol = ibmp.getSolution();
		TreeMap<String, String> tagMap = mainSol.registerElevationTags();
		
	    if (tagMap != null)
		{		    	
	    	Iterator iter = tagMap.keySet().iterator();
			while(iter.hasNext())
			{
				iter.next();
			}			
		}		
	}

	public IceVersionHistory getVersionHistory(){
		return versionHistory;
	}

	
	public void setVersionHistoryEnable(boolean status) {
		this.enableVersionHistory = status;
	}


	public boolean isVersionHistoryEnable() {
		return enableVersionHistory;
	}
	
	/**
	 * Adds a history entry for the version read from the file, with its creation date and the time
	 * 00:00. It needs both a history and a known file version; errors are logged.
	 */
	public void createVersionHistory(ICEFileOpenState state){
		if(versionHistory != null && iceFileVersion != null){
			try{
				List<String> installedPlugins = getInstalledPluginComponentsForVersionHistory();
			if(state.equals(ICEFileOpenState.FILE_OPENED_WITH_CONFLICTS)){
				List<String> resolvedConflicts = OpenCommand.getUnresolvedConflictsFromLastOpenSession();
				versionHistory.addVersion(iceFileVersion.toString(), iceFileCreateDate, "00:00", iceFilePath, iceFileName, solutionCreator, getVersionNotes(), installedPlugins, resolvedConflicts);
			}else{
				versionHistory.addVersion(iceFileVersion.toString(), iceFileCreateDate, "00:00", iceFilePath, iceFileName, solutionCreator, getVersionNotes(), installedPlugins);
			}
			}catch(Exception e){
				System.out.println("Automatically Generated Exception Log(Solution.java,8491)[" + e.getClass() + "]: " + e.getMessage());
                logger.error( e.getMessage(), e );                        
			}
		}
	}
	
	/**
	 * Splits the quote summary CSV into lines and returns them as a vector of strings,
	 * each ending with a newline.
	 */
	private Vector<String> getVersionNotes() {
		Vector<String> notes = new Vector<String>();
		QuoteSummary summary = new QuoteSummary();
		addToQuoteSummary(summary);
		StringBuffer buf = new StringBuffer();
		// The summary CSV uses | as separator; it is then split on newlines.
		summary.writeSummaryCSV(buf, '|', 0.0f);
		String[] sb = buf.toString().split("\n");
		for(String s: sb)
			notes.add(s+"\n");
		return notes;
	}


	/**
	 * After the inherited summary, records the total wall length for profiling when it is
	 * positive, formatted with df2, then lets each profile adapter see the summary.
	 */
	public void addToQuoteSummary(QuoteSummary summary)
	{
		super.addToQuoteSummary( summary );
		float total = summary.getTotalLength();
		if( total > 0 )
		{
			Float totalRaw = Float.valueOf( total );
			String totalStr = MathUtilities.df2.format(totalRaw);				
			ProfileBroker.getProfileBroker().add(  "totalWallLength (in)", totalStr );
		}
		Collection<IceProfileAdapter> adapters = PluginManager.getIceProfileCustomizer().getAttributesAdapters();
		for( IceProfileAdapter adpt : adapters )
		{
			adpt.handleQuoteSummary( summary );
		}
	}
	
	/**
	 * Starts from the widest possible extremes. If getExtremePoints changed any of the four, the
	 * result is whether any extreme's absolute value exceeds LIMIT_OF_WORKPACE. An empty solution
	 * leaves all four at the maximum and is not too far.
	 */
	public boolean isTooFar()
	{
		boolean tooFar = false;
		float[] extremPoints = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		getExtremePoints(extremPoints);
		if(!isMaxFloat(extremPoints[0]) || !isMaxFloat(extremPoints[1]) || !isMaxFloat(extremPoints[2]) || !isMaxFloat(extremPoints[3])){
			tooFar = isTooFar(extremPoints[0]) || isTooFar(extremPoints[1]) || isTooFar(extremPoints[2]) || isTooFar(extremPoints[3]); 
		}
		return tooFar;			
	}
	
	
	private boolean isTooFar(float value){
		return Math.abs(value) > LIMIT_OF_WORKPACE;
	}
	
	/**
	 * Compares the absolute value with Float.MAX_VALUE within 0.001.
	 */
	private boolean isMaxFloat(float value){
		return MathUtilities.isSameFloat(Math.abs(value), Float.MAX_VALUE, 0.001f);
	}
	
	public Snappable getFirstSnappableChild()
	{
		Iterator iter = this.getChildren();
		while (iter.hasNext()) 
		{
			Object entity = iter.next();
			if (entity instanceof Snappable) 
			{
				return (Snappable) entity;
			}
		}
		return null;
	}

	
	public Collection<AbstractWallSegment> getSegments()
	{			
		Collection<AbstractWallSegment> result = this.<AbstractWallSegment>getChildrenByClass( AbstractWallSegment.class, true, true );
		
		return result;
	}

	
	public void showStyleUsage(String styleName)
	{		
		if(styleName == null || styleName.length() == 0) return;
		
		Collection<AbstractWallSegment> segs = this.getSegments();
		
		for(AbstractWallSegment ws : segs)
		{
			String stylename = ws.getCurrentFrameStyleName();
			if(styleName.equals(stylename))
			{
				Attribute styleAttr = ws.getAttributeObject(ws.getStyleNameAttributeName());
				if(styleAttr != null)
				{
					ws.setStyleOwnerSelected(styleAttr);
				}
			}
		}
		
	}
	
	/**
	 * Static list shared by every solution; duplicates are ignored.
	 */
	public static void addUpgradeListener(UpgradeListener listener)
	{
		if( !upgradeListeners.contains(listener) ) upgradeListeners.add( listener );
	}
	
	public static void removeUpgradeListener(UpgradeListener listener)
	{
		upgradeListeners.remove( listener );
	}
	
	public static void fireTypeUpgradeEvents( String itemName, String optName, String objID )
	{
		for(UpgradeListener listener : upgradeListeners)
		{
			listener.typeUpgraded( itemName, optName, objID );
		}
	}

	public static void fireOptionUpgradeEvents( String itemName, String optName, String objID )
	{
		for(UpgradeListener listener : upgradeListeners)
		{
			listener.optionUpgraded( itemName, optName, objID );
		}
	}
	
	public static void fireLWTypeUpgradeEvents( String itemName, String optName, String objID )
	{
		for(UpgradeListener listener : upgradeListeners)
		{
			listener.lwTypeUpgraded( itemName, optName, objID );
		}
	}
	
	/**
	 * Retries up to ten times when the tree is changed concurrently; returns null if every attempt
	 * fails.
	 */
	public List<CustomLibraryGroup> getCustomLibraryGroups(){
		List<CustomLibraryGroup> customLibraryGroups = null; 
		int rountV2 = 0; 
		while(rountV2 < 10){
	 		try{
	 			customLibraryGroups = getChildrenByClass(CustomLibraryGroup.class, false, true);
	 			break;
	 		}catch(ConcurrentModificationException cme){
	 			logger.warn("Concurrent Access to solution while getting CustomLibraryGroup, retrying...", cme);
	 		}
	 		rountV2++;
	 	}
		return customLibraryGroups;
	}
	
	@Deprecated
	public NonVisibleCatalogItemContainer getNonVisibleCatalogItemContainer(){
		return getChild( NonVisibleCatalogItemContainer.class, true );
	}
	
	@Deprecated
	public CustomNonVisibleItemContainer getCustomNonVisibleItemContainer(){
		return getChild( CustomNonVisibleItemContainer.class, true );
	}
	
	public CustomCatalogItemContainer getCustomCatalogItemContainer(){
		return getChild( CustomCatalogItemContainer.class, true );
	}

	public void drawCad(ICadTreeNode fatherNode, int variant)
	{
		SessionTimers.DRAW_CAD.start();
		this.drawChildrenCad(fatherNode, variant);
		
		SessionTimers.DRAW_CAD.stop();
	}
	
	/*
	 * Draws the CAD of the regular children first; entity proxies are drawn afterwards.
	 */
	public void drawChildrenCad(ICadTreeNode fatherNode, int variant)
	{
		// Errors are printed and stop the rest of the drawing.
		try
	    {
			Queue<EntityProxy> proxyQueue = new LinkedList<EntityProxy>(); 
			Iterator iter = this.getClonedChildren();
			while (iter.hasNext())
			{
				EntityObject entity = (EntityObject) iter.next();
				
				// Proxies are deferred until the other children are drawn
				if (entity instanceof EntityProxy)
					proxyQueue.add( (EntityProxy)entity );
				else
					entity.drawCad(fatherNode, variant);
			}

			iter = proxyQueue.iterator();
			while (iter.hasNext())
			{
				EntityProxy proxy = (EntityProxy) iter.next();				
				proxy.drawCad(fatherNode,variant);
			}
	    } 
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Solution.java,8741)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}

	}
	
	public String getReconfiguredFileName() {
		return this.reconfigureFileName;
	}
	
	public void setReconfiguredFileName(String reconfigureFileName) {
		this.reconfigureFileName = reconfigureFileName;
	}


	public void setTagRegister(TagRegister tagRegister)
	{
		this.tagRegister = tagRegister;
	}



	public Vector<EntityObject> getAllAngryEntities()
	{
		Vector<EntityObject> listOfEntities = new Vector<EntityObject>();
			
		Iterator it = new EnumerationIterator(breadthFirstEnumeration());
		while(it.hasNext())
		{        		
			Object obj = it.next();
			if(obj instanceof EntityObject)
			{
                EntityObject wantopost = (EntityObject)obj;
                if(wantopost.hasWarning())
                	listOfEntities.add(wantopost);
			}
		}
			
		return listOfEntities;
	}

	
	
	/**
	 * Nulling the four world maps makes initWorld do a full reload. Authorization runs again
	 * first, and the database list is cleared.
	 */
	public static void refreshWorldFromDB()
	{
		setWorldTypes(null);
		setWorldOptions(null);
	    setWorldAttributeProxy( null );
	    setWorldLightWeightTypes( null );
	    
	    // perform authorization again
	    AuthorizationProxy.performAuthorization();
	    
		databases.clear();
		initWorld();
	}

	
	/**
	 * Checks thirteen asset path and file attribute pairs. The nested calls run innermost first,
	 * starting the count at 0, so the final value is 13.
	 */
	public static void testOptionAssets()
	{
		testOptionAssets_AssetName("Texture3DPath", "Texture3DFile", "Texture3D", 
		testOptionAssets_AssetName("CAD3D_Path", "CAD3D_File", "CAD3D", 
		testOptionAssets_AssetName("CAD_Elev_Script_Path", "CAD_Elev_Script_File", "CAD_Elev_Script", 
		testOptionAssets_AssetName("Option_Icon_Path", "Option_Small_Icon_File", "Option_Small_Icon", 
		testOptionAssets_AssetName("Option_Icon_Path", "Option_Small_Icon_File", "Option_Small_Icon", 
		testOptionAssets_AssetName("Option_Icon_Path", "Option_Large_Icon_File", "Option_Large_Icon", 
		testOptionAssets_AssetName("SVG_Elevation_Path", "SVG_Elevation_File", "SVG_Elevation", 
		testOptionAssets_AssetName("Cad_Elevation_Path", "Cad_Elevation_File", "Cad_Elevation", 
		testOptionAssets_AssetName("SVG_Path", "SVG_File", "SVG", 
		testOptionAssets_AssetName("CAD_Path", "CAD_File", "CAD", 
		testOptionAssets_AssetName("Finish_Texture_Path", "Finish_Texture_File", "Finish_Texture", 
		testOptionAssets_AssetName("TexturePath", "TextureFile", "Texture", 
		testOptionAssets_AssetName("ASE_Path", "ASE_File", "ASE", 
        0)))))))))))));
	}

    /**
     * Checks that the Path and filename combination in the options link to a valid asset.
     * @param attributeKeyA key of the path attribute
     * @param attributeKeyB key of the filename attribute
     * @param attributeKeyBaseFolder key of the base folder attribute
     * @param count running counter
     * @return the counter incremented by one
     */
    public static int testOptionAssets_AssetName(String attributeKeyA, String attributeKeyB, String attributeKeyBaseFolder, int count) {
        count++;
        String optionOnlyPath = "Path DOESN'T Exist";
        String optionOnlyFilename = "File DOESN'T Exist";

        for (Object obj : Solution.worldOptions.values()) {
            if(obj instanceof OptionObject){
                OptionObject option = (OptionObject) obj;
                String optionID = option.getId();
                Attribute assetPathAttribute = option.getAttributeObject(attributeKeyA); // PATH
                Attribute assetFilenameAttribute = option.getAttributeObject(attributeKeyB); // FILENAME

                // Only options carrying both attributes get a file check, on the plain
                // concatenation of path and file name.
                if(assetPathAttribute != null && assetFilenameAttribute != null ) {
                    String assetPathValue = assetPathAttribute.getValueAsString();
                    String assetFilenameValue = assetFilenameAttribute.getValueAsString();

                    String assetPathAndFilename = assetPathValue + assetFilenameValue;

                    File assetFile = new File(assetPathAndFilename);
                    if(!assetFile.exists()) {
                    }

                }else if(assetPathAttribute == null && assetFilenameAttribute != null) {
                    String fileNotFound = "NULL";
                    String assetFilenameValue = assetFilenameAttribute.getValueAsString();

                }else if(assetPathAttribute != null && assetFilenameAttribute == null) {
                    String fileNotFound = "NULL";
                    String assetPathValue = assetPathAttribute.getValueAsString();
                }
            }
        }
        return count;
    }

    public static SupportOptionData getSupportOptionData() {
        return supportOptionData;
    }

    public static TriggerSnappingEdgeData getTriggerSnappingEdgeData() {
        return triggerSnappingEdgeData;
    }

    public static TriggerAttributeMappingData getTriggerAttributeMappingData() {
        return triggerAttributeMappingData;
    }

    /**
     * Stops at the second intersection found.
     */
    public boolean hasMultipleIntersectionSelected() {
        boolean result = false;
        int count = 0;
        EntityObject objMinX = null;
        for (EntityObject entity : (SnapshotVector<EntityObject>) (SnapshotVector) selectedEntities) {
            if (entity instanceof AbstractIntersection || entity instanceof BasicIntersection) {
                count++;
                if (count > 1) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Sets the <code>ILine</code> of every <code>AbstractWallSet</code> to moving or not moving.
     * @param isILineMoving true if it is moving
     */
    public void setILineMoving(boolean isILineMoving) {
        // Wall sets without an ILine are skipped.
        List<AbstractWallSet> allElementswallSets = getChildrenByClass(AbstractWallSet.class, true, true);
        ILine iLine;
        for (AbstractWallSet object : allElementswallSets) {
            iLine = object.getILine();
            if (iLine != null) {
                iLine.setMoving(isILineMoving);
            }
        }
    }

    /**
     * Direct children only; both snap-set kinds are returned as Snappable.
     */
    public Vector<Snappable> getAllSnapSetEntities() {
        Vector<Snappable> result = new Vector<Snappable>();

        for (IceEntity child : getAspect(IceNodeAspect.class).getChildren()) {
            if (child instanceof SnapSetEntity || child instanceof GeneralSnapSet) {
                result.add((Snappable) child);
            }
        }
        return result;
    }

    public GeneralSnapSet getFirstGeneralSnapSet() {
        return getChild(GeneralSnapSet.class, true);
    }

    public SnapSetEntity getFirstSnapSetEntity() {
        return getChild(SnapSetEntity.class, true);
    }

    /**
     * Decides from the first child only: a snappable first child answers with its own shouldSnap;
     * otherwise the result is true if any direct snap set of either kind exists. With no children
     * the result is false.
     */
    public boolean hasSnappableChildren() {
        boolean result = false;

        // Only the first child is checked
        for (IceEntity child : getAspect(IceNodeAspect.class).getChildren()) {
            if (child instanceof Snappable) {
                result = ((Snappable) child).shouldSnap();
            } else {
                result = (getFirstSnapSetEntity() != null || getFirstGeneralSnapSet() != null);
            }
            break;
        }

        return result;
    }

    public Snappable getFirstSnappingSnapSetEntity() {
        Snappable result = null;

        for (Snappable child : getAllSnapSetEntities()) {
            if (child.isSnapping()) {
                result = child;
                break;
            }
        }

        return result;
    }

    public void setAutoFixSegmentLength(boolean autoFixSegmentLength) {
        this.autoFixSegmentLength = autoFixSegmentLength;
    }

    public boolean isAutoFixSegmentLength() {
        return autoFixSegmentLength;
    }

    public Vector<Selectable> getOverLappingEntities() {
        return overLappingEntities;
    }

    public void setOverLappingEntities(NoDuplicateVector<Selectable> overLappingEntities) {
        this.overLappingEntities = overLappingEntities;
    }

    public Collection<GeneralSnapSet> getGeneralSnapSets(){
        return getChildrenByClass(GeneralSnapSet.class, false, true);
    }

    public Collection<Powerable> getPowerIntents(){
        Collection<Powerable> result = new Vector<Powerable>();
        Collection<GeneralSnapSet> sets = getGeneralSnapSets();
        for(GeneralSnapSet set : sets){
            result.addAll(set.getPowerIntents());
        }

        ModularIntentContainer container = getGenericIntentContainer();
        if (container != null) {
            result.addAll(container.getAllPowerables());
        }
        return result;
    }

    public Vector<ILineInterface> getILineInterfaces() {
        Vector<ILineInterface> result = new Vector<ILineInterface>();
        Iterator i = new EnumerationIterator<>(breadthFirstEnumeration());
        while (i.hasNext()) {
            Object obj = i.next();
            if (obj instanceof ILineInterface && ((ILineInterface) obj).isRealILine()) {
                result.add((ILineInterface) obj);
            }
        }

        return result;
    }


    /**
     * Compares each attribute of this solution with the target's attribute under the same key.
     * Differing values are listed in a conflict dialog, and the result is whether the user chose
     * Yes. With no conflicts it returns true without a dialog.
     */
    public boolean checkGlobalProperties(Component parentWin, Solution targetSolution) {
        boolean continueContinue = true;
        Vector<ShowConflictedDialog.ConflictedAttribute> conflictedAtts = null;
        String title = null;
        String message = null;
        String[] header = null;
        boolean isConflictSetProperties = false;

        conflictedAtts = new Vector<ShowConflictedDialog.ConflictedAttribute>();
        for (String key : getAttributeHashMap().keySet()) {
            Attribute targetAttribute = targetSolution.getAttributeObject(key);
            if (targetAttribute != null) {
                Attribute attribute = getAttributeObject(key);
                if (!attribute.equals(targetAttribute)) {
                    conflictedAtts.add(new ShowConflictedDialog.ConflictedAttribute(
                            AttributeProxy.getAttributeProxyByKey(key).getPrompt(),
                            attribute.getValueAsString(), targetAttribute.getValueAsString()));
                }
            }
        }
        if (conflictedAtts.size() > 0) {
            isConflictSetProperties = true;
            title = "Conflicted Global Properties";
            message = "There are some conflicted global attributes. " +
                            "ICE will use attributes from solution \"" +
                            getIceFileNameWithoutExtension() + "\".\n\r" +
                            "Do you want to merge these files now?";
            header = new String[] {"Attribute", getIceFileNameWithoutExtension(), targetSolution.getIceFileNameWithoutExtension()};
        }

        if (isConflictSetProperties) {
            ShowConflictedDialog conflictedDialog =
                new ShowConflictedDialog(title, message, header, JOptionPane.YES_NO_OPTION, conflictedAtts);
            continueContinue =
                conflictedDialog.getClosedStatus() == JOptionPane.YES_OPTION ? true : false;
        }
        return continueContinue;
    }

    public boolean isContinueMerging(){
        return continueMerging;
    }

    /**
     * Set whether the solution uses Styles with conflict styles or not.
     * 
     * @param isConflicted True to set the solution to use potentially conflicted Styles; false otherwise.
     */
    public void setCheckConflictedStyles(boolean isConflicted) {
    	this.checkConflictedStyle = isConflicted;
    }

    public boolean isConflictedStyle() {
        return checkConflictedStyle;
    }

    public void recalculateAllAssetsTransforms(TransformAdjustmentMode.TRANSFORM_TYPE transformType){
        Iterator i = new EnumerationIterator<>(breadthFirstEnumeration());
        while (i.hasNext()) {
            Object obj = i.next();
            if (obj instanceof TransformableEntity) {
                ((TransformableEntity) obj).calculateAllAssetTransforms();
            }
        }
    }

    /**
     * Entries with an empty light-weight type id are ignored; the rest are kept when their key
     * matches the flat catalog type. An unknown parent id gives an empty list.
     */
    public static List<PossibleRequiredType> getRequiredTypes(String lightWeightTypeId,String flatCatalogType){
        List<PossibleRequiredType> result = new LinkedList<PossibleRequiredType>();
        HashMap<PossibleRequiredType,PossibleRequiredType> requiredClassHashMap = possibleRequiredTypes.get(lightWeightTypeId);
        if(requiredClassHashMap != null){
            Set<PossibleRequiredType> rqClasses = requiredClassHashMap.keySet();
            for(PossibleRequiredType possibleClass : rqClasses){
                if(possibleClass.getLwTypeId().length() > 0){
                    if(possibleClass.compareKey(flatCatalogType)){
                        result.add(possibleClass);
                    }
                }
            }
        }
        return result;
    }

    public static Map<String,HashMap<PossibleRequiredType,PossibleRequiredType>> getPossibleRequiredTypes() {
        return possibleRequiredTypes;
    }


    /**
     * Find all of the children types for a given parent type and catalog.
     * @param parentLightWeightTypeId
     * @param flatCatalogType
     * @return the required and possible SIF child types
     */
    public static List<RequiredChildTypeContainer> getRequiredChildTypes(String parentLightWeightTypeId, String flatCatalogType){

        // Containers are deduplicated by equality before the catalog's possible child types are
        // appended, which are added without that check.
        List<RequiredChildTypeContainer> requiredChildTypes = new LinkedList<RequiredChildTypeContainer>();

        //Get the possible children required types for the given parentType and flatCatalogType
        HashMap<PossibleRequiredType,PossibleRequiredType> requiredClassHashMap = possibleRequiredTypes.get(parentLightWeightTypeId);

        // If there is some child requirements, then process them
        if(requiredClassHashMap != null){

            //Get all of the possible children IDs
            Set<PossibleRequiredType> rqClasses = requiredClassHashMap.keySet();

            // Get the Type for each child.
            for(PossibleRequiredType possibleClass : rqClasses){

                //If the child has a LwTypeID, then it can be processed for having a TypeId
                if(possibleClass.getLwTypeId().length() > 0){

                    //If the child is for the given flatCatalogType then process the childID.
                    if(possibleClass.compareKey(flatCatalogType)){

                        //Get the light weight type for the TypeID
                        String lwTypeId = possibleClass.getLwTypeId();
                        LightWeightTypeObject lightWeightTypeObject = getWorldLightWeightTypes().get(lwTypeId);

                        // If the lightweight type can be found in the world
                        if(lightWeightTypeObject != null ){

                            //Get the Type object for the lightWeightTypeObject
                            TypeObject typeObject = lightWeightTypeObject.getType();

                            // Found the type in the world
                            if(typeObject != null ){

                                RequiredChildTypeContainer rTypeContainer = new RequiredChildTypeContainer(lwTypeId, typeObject,typeObject.getEntityClass(),possibleClass.getMinRequired(),possibleClass.getMaxRequired(), possibleClass.getChildIndex());

                                if(!requiredChildTypes.contains(rTypeContainer)){
                                    requiredChildTypes.add(rTypeContainer);
                                }
                            }
                        }
                    }
                }
            }
        }

        requiredChildTypes.addAll(getPossibleSifChildTypes(parentLightWeightTypeId, flatCatalogType));

        return requiredChildTypes;
    }

    /**
     * The parent id is looked up among world options, not types. A missing option, catalog part,
     * catalog or id gives an empty list.
     */
    public static List<RequiredChildTypeContainer> getPossibleSifChildTypes(String parentLightWeightTypeId, String flatCatalogType){

        List<RequiredChildTypeContainer> requiredChildTypes = new LinkedList<RequiredChildTypeContainer>();

        Object parentLwOptObj = Solution.getWorldOptions().get(parentLightWeightTypeId);

        OptionObject parentOption = null;
        if(parentLwOptObj != null){
            parentOption = (OptionObject)parentLwOptObj;
        }

        if(parentOption != null){

            //Get the catalog part of the parent option
            CatalogOptionObject parentCatOpt = parentOption.getCatalogPart();

            if(parentCatOpt != null){

                Catalog parentCatalog = parentCatOpt.getCatalog();

                if(parentCatalog != null && parentOption.getId() != null){

                    List possibleSifChildCatOpts = parentCatalog.getPossibleSifChildren(parentOption.getId(),flatCatalogType);

                    if(possibleSifChildCatOpts.size() > 0){
                        requiredChildTypes.addAll(possibleSifChildCatOpts);
                    }
                }
            }
        }

        return requiredChildTypes;
    }

    public boolean isNeedToConvertProduct() {
        return needToConvertProduct;
    }

    public void setNeedToConvertProduct(boolean needToConvertProduct) {
        this.needToConvertProduct = needToConvertProduct;
    }

    /**
     * Key example: type T1 and option O1 give T1,O1.
     */
    public static void addGenericAttribute(String typeId, String optionId, GenericAttributeContainer gaContainer) {
        String key = typeId + "," + optionId;
        unloadedGenericAttributes.put(key, gaContainer);
    }

    public static GenericAttributeContainer getGenericAttribute(String typeId, String optionId) {
        String key = typeId + "," + optionId;
        return unloadedGenericAttributes.get(key);
    }

    private static void removeGenericAttribute(String typeId, String optionId) {
        String key = typeId + "," + optionId;
        unloadedGenericAttributes.remove(key);
    }

    /**
     * Packs the type's unique id into the upper 32 bits and adds the option's unique id.
     */
    public static void addGenericAttribute(TypeObject type, OptionObject option, GenericAttributeContainer gaContainer) {
        long key = (((long)type.getUniqueId()) << 32) + option.getUniqueId();
        genericAttributes.put(key,gaContainer);
    }

    /**
     * Get generic attributes for a given type and option.
     * @param type
     * @param option
     * @return GenericAttributeContainer null if no attributes.
     */
    public static GenericAttributeContainer getGenericAttribute(TypeObject type, OptionObject option) {
        // Same packing as addGenericAttribute: the type id in the high 32 bits plus the option id.
        long key = (((long)type.getUniqueId()) << 32) + option.getUniqueId();
        GenericAttributeContainer gaContainer = genericAttributes.get(key);

        // On a miss, the string-keyed entry is moved into the long-keyed map, so each container is
        // promoted once.
        if(gaContainer == null){ //not yet loaded
            gaContainer = getGenericAttribute(type.getId(), option.getId());
            if(gaContainer != null){ //loaded
                addGenericAttribute(type,option,gaContainer);
                removeGenericAttribute(type.getId(), option.getId());
            }
        }
        return gaContainer;
    }

    public static HashMap<Integer, String> getDatabasesIndex() {
        return databasesIndex;
    }

    public static void setDatabasesIndex(HashMap<Integer, String> databasesIndex) {
        Solution.databasesIndex = databasesIndex;
    }


    /**
     * Sums the three counters of each direct GeneralSnapSet.
     */
    public int[] getSegmentCount(){
        int[] result = {0,0,0};

        Iterator iterator = getChildren();
        while (iterator.hasNext()){
            Object obj = iterator.next();
            if (obj instanceof GeneralSnapSet){
                int[] temp = ((GeneralSnapSet)obj).getWallSegmentCount();
                result[0] += temp[0];
                result[1] += temp[1];
                result[2] += temp[2];
            }
        }

        return result;
    }

    /**
     * Looks exactly two levels down: arch wall sets directly under a direct GeneralSnapSet.
     */
    public Vector<ArchWallSet> getAllArchWallSet(){
        Vector<ArchWallSet> result = new Vector<ArchWallSet>();

        for (IceEntity child : NodeAspectUtilities.getChildren(this)) {
            if (child instanceof GeneralSnapSet){
                for (IceEntity childChild : NodeAspectUtilities.getChildren(child)) {
                    if (childChild instanceof ArchWallSet){
                        result.add((ArchWallSet)childChild);
                    }
                }
            }
        }

        return result;
    }

    public Vector<BasicArchWall> getAllBasicArchWall() {
        Vector<BasicArchWall> result = new Vector<BasicArchWall>();

        for (IceEntity child : NodeAspectUtilities.getChildren(this)) {
            if (child instanceof GeneralSnapSet) {
                for (IceEntity childChild : NodeAspectUtilities.getChildren(child)) {
                    if (childChild instanceof BasicArchWall) {
                        result.add((BasicArchWall)childChild);
                    }
                }
            }
        }

        return result;
    }

    public Vector<AbstractBaseWorksurface> getAllLiftWorksurface() {
        Vector<AbstractBaseWorksurface> list = new Vector<AbstractBaseWorksurface>();
        Iterator iterator = getBreadthFirstEnumerationIterator(AbstractBaseWorksurface.class);
        AbstractBaseWorksurface worksurface = null;
        while(iterator.hasNext()){
            worksurface = (AbstractBaseWorksurface)iterator.next();
            if(worksurface.isLiftWorksurface()){
                list.add(worksurface);
            }
        }
        return list;
    }

    public List<ElevationEntity> getAllElevations() {
        return getChildrenByClass(ElevationEntity.class, true, true);
    }

    @Override
    public SolutionSet getParentSolutionSet(){
        EntityObject parentEntity = getParentEntity();
        if(parentEntity != null && (parentEntity instanceof SolutionSet)) {
            return (SolutionSet)parentEntity;
        } else
            return null;
    }

    /**
     * Only direct Mirrorable children are mirrored; each handles its own subtree.
     */
    @Override
    public void mirror(Mirror mirror){
        Iterator children = getClonedChildren();
        Object child;
        while(children.hasNext()){
            child = children.next();
            if(child instanceof Mirrorable){
                ((Mirrorable)child).mirror(mirror);
            }
        }
    }


    public static ConnectionManager getDatabaseConnectionManager() {
        return databaseConnectionManager;
    }



    @Override
    public String getDisplayDescription() {
        return getId();
    }

    /**
     * Find all <code>BasicChair</code> that are direct children of this solution.
     * @return Vector the result collection
     */
    public Vector<BasicChair> getIsolatedChairs() {
        Vector<BasicChair> result = new Vector<BasicChair>();
        Iterator iterator = getChildren();
        EntityObject entity = null;

        while (iterator.hasNext()) {
            entity = (EntityObject)iterator.next();
            if (entity instanceof BasicChair) {
                result.add((BasicChair)entity);
            }
        }
        return result;
    }

    /**
     * Applies to every elevation, then re-solves and fires model events, so it belongs on the
     * command queue like other write-locked work.
     */
    public void setShowInstallDrawingDimensions(boolean showInstallDrawingDimensions) {
        Iterator<ElevationEntity> elevations = getAllElevations().iterator();
        while(elevations.hasNext()){
            ElevationEntity elevation = elevations.next();
            elevation.setShowInstallDrawingDimensions(showInstallDrawingDimensions);
        }

        reSolveSolution();

        fireModelEvents();
    }


    public void printAllReports(String title){
        logger.debug("=====================================================");
        logger.debug("ALL REPORTS "+title);
        for(Report report : reports.values()){
            logger.debug("-----------------------------------------------------");
            printReport(report);
        }
        logger.debug("=====================================================");
    }

    public void printReport(Report report){
        logger.debug("REPORT "+report);
        ReportRootInterface root = report.getRoot();
        if(root instanceof ReportNode){
            printReportNode((ReportNode)root,1,0);
        }
    }

    /**
     * Indents by four spaces per depth level after a dash; children are numbered from 0.
     */
    public void printReportNode(ReportNode node,int depth,int index){
        StringBuilder str = new StringBuilder();
        String s = "-"+repeatChars(' ',4*depth);
        String t = s+"        ";
        logger.debug(s+index+". "+node);
        logger.debug(t+"qty="+node.getQuantity());
        logger.debug(t+"tag="+node.getTag());
        int i=0;
        for(ReportNode child : node.getChildrenVector()){
            printReportNode(child,depth+1,i++);
        }
    }

    /**
     * For example, (' ', 8) gives eight spaces; a negative count throws
     * NegativeArraySizeException.
     */
    public String repeatChars(char c,int count){
        char[] s = new char[count];
        for(int i=0;i<count;i++){
            s[i] = c;
        }
        return new String(s);
    }

    @Override
    public String getAttributeExplorerCategory() {
        return "Global";
    }

    public static HashMap<String, String> getWorldAlternateAttributeNames() {
        return worldAlternateAttributeNames;
    }

    /**
     * With both an attribute and a parent, makes sure this solution has the attribute (creating it
     * from the given value when neither it nor an alternate exists). It is offered as the default
     * only if the parent accepts its value; otherwise null. Without both, the inherited lookup
     * decides.
     */
    @Override
    protected Attribute findDefaultValueLookingUp(Attribute attribute,
                Collection<IceEntity> parentColl, IceEntity parentEntity){

        Attribute defaultAttribute = null;

        if(attribute != null && parentEntity != null){

            if(getAttributeObjectIncludingAlternates(attribute.getKey()) == null){
                createNewAttribute(attribute.getKey(),attribute.getValueAsString());
            }

            Attribute candidateAttribute = getAttributeObjectIncludingAlternates(attribute.getKey());

            if(candidateAttribute != null && ReflectiveDefaultUtilities.isValueAcceptable(parentEntity,candidateAttribute,candidateAttribute.getValueAsString() )) {
                defaultAttribute = candidateAttribute;

                if (IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG && isMainSolution()) {
                    if (REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID != null &&
                        REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID.equals(attribute.getKey())) {}
                }
                return defaultAttribute;

            } else {
                if (IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG && isMainSolution()) {
                    if (REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID != null &&
                    REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID.equals(attribute.getKey())) {}
                }
                return null;
            }
        } return super.findDefaultValueLookingUp(attribute, parentColl, parentEntity);
    }

    @Override
    protected Attribute findDefaultValueLookingDown(Attribute attribute,
                Collection<IceEntity> parentColl, IceEntity parentEntity){
        return null;
    }

    /**
     * Reflective attributes without hybrid inheritance count as local; everything else is left to
     * the inherited check.
     */
    @Override
    public boolean isLocalAttribute(String attributeKey) {
        Attribute att = getAttributeObject(attributeKey);
        if(att != null && isReflectiveAttribute(att) && !att.isHybridInheritance()){
            return true;
        }
        return super.isLocalAttribute(attributeKey);
    }

    @Override
    protected boolean isIgnoreCategories() {
        return true;
    }

    public void loadNonVisibleIntoList() {
        NonVisibleItemController.createInstance(this).addWaitingItems();
    }

    /**
     * Returns the Attributes whose editor mode is the given AttributeExplorerMode
     * and which are not reflective defaults.
     *
     * @return collection of Attributes in this solution to be shown in this mode
     */
    @Override
    public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES aeMode) {
        Collection returnMe = new Vector();
        Collection attributesForAttributeExplorer = getAttributesForAttributeExplorer();
        if (attributesForAttributeExplorer != null) {
            Iterator atributes = attributesForAttributeExplorer.iterator();
            while (atributes.hasNext()) {
                Attribute attribute = (Attribute) atributes.next();
                if (attribute != null) {
                    AttributeProxy attributeProxy = attribute.getAttributeProxy();
                    if (attributeProxy != null) {
                        // The mode is matched by identity against the proxy's editor mode.
                        if ((aeMode == attributeProxy.getEditorMode())&&(!attributeProxy.isReflectiveDefaults())) {
                            returnMe.add(attribute);
                        }
                    }
                }
            }
        }
        return returnMe;
    }

    public boolean isIcepackExportable() {
        return icepackExportable;
    }

    public void setIcepackExportable(boolean icepackExportable) {
        this.icepackExportable = icepackExportable;
    }

    public String getIcepackExportableMessage() {
        return icepackExportableMessage;
    }

    public void setIcepackExportableMessage(String icepackExportableMessage) {
        this.icepackExportableMessage = icepackExportableMessage;
    }

    /**
     * Copies the values of the reflective attributes of the given solution
     * into new attributes of this solution.
     *
     * @param sourceSolution
     */
    public void copyReflectiveDefaultAttributes(Solution sourceSolution) {
        String[] attributeKeys = sourceSolution.getAttributeKeys();
        for (int i = 0; i < attributeKeys.length; i++) {
            Attribute atrSource = sourceSolution.getAttributeObject(attributeKeys[i]);
            if ((atrSource != null) && (isReflectiveAttribute(atrSource))) {
                String valueAsString = atrSource.getValueAsString();
                if (valueAsString != null) {
                    createNewAttribute(attributeKeys[i],valueAsString);
                }
            }
        }
    }

    public HashMap<String, UserChosenICEFloor> getUserImageObjectMap() {
        return userImageObjectMap;
    }

    public void setUserImageObjectMap(HashMap<String, UserChosenICEFloor> userImageObjectMap) {
        this.userImageObjectMap = userImageObjectMap;
    }

    /**
     * returns true if any of the selected entities is an instance of the given class
     *
     * @param propertyClass
     */
    public boolean hasEntitySelectedByClass(Class propertyClass) {
        boolean returnMe = false;
        Iterator<IceEntity> it = selectedEntities.iterator();
        while (it.hasNext()) {
            if(propertyClass.isInstance(it.next())) {
                returnMe = true;
                break;
            }
        }
        return returnMe;
    }

    /**
     * Wraps the single lookup in a sorted set, which ends up empty or with one element.
     */
    @Deprecated // see getAlternateAttributeValue
    public static SortedSet<AlternateAttributeValue> getAlternateAttributeValues(String attributeName, String value) {
        TreeSet returnMe = new TreeSet();
        AlternateAttributeValue attributeValue = getAlternateAttributeValue(attributeName, value);
        if (attributeValue!=null) {
            returnMe.add(attributeValue);
        }
        return returnMe;
    }

    /**
     * Two-level lookup, attribute name then value; null when either level is missing.
     */
    public static AlternateAttributeValue getAlternateAttributeValue(String attributeName, String value) {
        AlternateAttributeValue attributeValue = null;
        if (alternateAttributeValues!=null) {
            HashMap<String,AlternateAttributeValue> fetch = alternateAttributeValues.get(attributeName);
            if (fetch!=null) {
                attributeValue = fetch.get(value);
            }
        }
        return attributeValue;
    }



    /**
     * Creates the outer map and the per-attribute map on demand. A later value for the same
     * attribute and value replaces the earlier one.
     */
    public static void addAlternateAttributeValues(AlternateAttributeValue alternateAttributeValue) {
        if (alternateAttributeValue==null) {
            return;
        }
        if (alternateAttributeValues==null) {
            alternateAttributeValues = new HashMap<String,HashMap<String,AlternateAttributeValue>>();
        }
        String attributeName = alternateAttributeValue.getAttributeName();
        HashMap<String,AlternateAttributeValue> valueMap = alternateAttributeValues.get(attributeName);
        if (valueMap==null) {
            valueMap = new HashMap<String,AlternateAttributeValue>();
            alternateAttributeValues.put(attributeName, valueMap);
        }

        valueMap.put(alternateAttributeValue.getValue(), alternateAttributeValue);
    }

    public static HashMap<String, Collection<String>> getWorldAlternateNamesToAttributeID() {
        return worldAlternateNamesToAttributeID;
    }

    /**
     * Non-visible typeables equal to the item are collected first, then detached and destroyed.
     */
    public void remove(NonVisibleItem nonVisibleItem) {
        List<TypeableEntity> typeables =  this.getChildrenByClass(TypeableEntity.class, true, true);
        List<TypeableEntity> toRemove = new LinkedList<TypeableEntity>();
        for (TypeableEntity typeableEntity : typeables) {
            if (typeableEntity.isNonVisible()) {
                if (nonVisibleItem.equals(typeableEntity)) {
                    toRemove.add(typeableEntity);
                }
            }
        }
        for (TypeableEntity typeableEntity : toRemove) {
            typeableEntity.removeFromParent();
            typeableEntity.destroy();
        }
    }

    public boolean isAddSolution() {
        return isAddSolution;
    }

    public void setAddSolution(boolean isAddSolution) {
        this.isAddSolution = isAddSolution;
    }

    /**
     * Adds a plot manager, without solving, when none is a direct child. When several exist,
     * destroys from the front until one is left.
     */
    public void validatePlotManager() {
        LinkedList<PlotManager> plotManagers = (LinkedList)getChildrenByClass(new LinkedList(), PlotManager.class, false, false);
        if (plotManagers.isEmpty()) {
            TypeObject to = Solution.typeObjectByName("PlotManagerType");
            addEntity(new PlotManager("Plot Manager", to, to.getDefaultOption()), false);
        }
        while(plotManagers.size()>1) {
            plotManagers.removeFirst().destroy();
        }
    }

    public PlotManager getPlotManager() {
        PlotManager returnMe = null;
        Iterator it = this.getChildren();
        while (it.hasNext()){
            EntityObject nextEntity = (EntityObject) it.next();
            if (nextEntity instanceof PlotManager) {
                returnMe = (PlotManager) nextEntity;
                break;
            }
        }
        return returnMe;
    }

    public boolean hasOnlyDoor() {

        boolean returnMe = false;
        if (this.getChildCount() == 1) {
            returnMe = getFirstChild() instanceof DoorInterface;
        }
        return returnMe;
    }

    public DoorInterface getOnlyDoorChild() {
        if (this.getChildCount() == 1) {
            TreeNode firstChild = getFirstChild();
            if (firstChild instanceof DoorInterface) {
                return (DoorInterface) firstChild;
            }
        }
        return null;
    }

    /**
     * Falls back to a fixed placeholder when the attribute is missing or empty; the other dealer
     * getters below follow the same pattern.
     */
    public String getDealerName() {
        String returnMe;
        String dealerName = getAttributeValueAsString("DealerName");
        if (dealerName == null || dealerName.equals("")) {
            returnMe = "Sample Interiors Inc.";
        } else {
            returnMe = dealerName;
        }
        return returnMe;
    }

    public String getDealerAddress() {
        String returnMe;
        String dealerAddress = getAttributeValueAsString("DealerAddress");
        if (dealerAddress == null || dealerAddress.equals("")) {
            returnMe = "100 Sample Road ";
        } else {
            returnMe = dealerAddress;
        }
        return returnMe;
    }

    public String getDealerCity() {
        String returnMe;
        String dealerCity = getAttributeValueAsString("DealerCity");
        if (dealerCity == null || dealerCity.equals("")) {
            returnMe = "Sampleton";
        } else {
            returnMe = dealerCity;
        }
        return returnMe;
    }

    public String getDealerProvince() {
        String returnMe;
        String dealerProvince = getAttributeValueAsString("DealerProvince");
        if (dealerProvince == null || dealerProvince.equals("")) {
            returnMe = "AB";
        } else {
            returnMe = dealerProvince;
        }
        return returnMe;
    }

    public String getDealerPostalCode() {
        String returnMe;
        String dealerPostalCode = getAttributeValueAsString("DealerPostalCode");
        if (dealerPostalCode == null || dealerPostalCode.equals("")) {
            returnMe = "A1A 1A1";
        } else {
            returnMe = dealerPostalCode;
        }
        return returnMe;
    }

    public String getDealerCountry() {
        String returnMe;
        String dealerCountry = getAttributeValueAsString("DealerCountry");
        if (dealerCountry == null || dealerCountry.equals("")) {
            returnMe = "Canada";
        } else {
            returnMe = dealerCountry;
        }
        return returnMe;
    }

    public String getDealerPhone() {
        String returnMe;
        String dealerPhone = getAttributeValueAsString("DealerPhone");
        if (dealerPhone == null || dealerPhone.equals("")) {
            returnMe = "(555)010-0100";
        } else {
            returnMe = dealerPhone;
        }
        return returnMe;
    }

    public String getDealerFax() {
        String returnMe;
        String dealerFax = getAttributeValueAsString("DealerFax");
        if (dealerFax == null || dealerFax.equals("")) {
            returnMe = "(555)010-0199";
        } else {
            returnMe = dealerFax;
        }
        return returnMe;
    }

    public String getDealerEmail() {
        String returnMe;
        String dealerEmail = getAttributeValueAsString("DealerEmail");
        if (dealerEmail == null || dealerEmail.equals("")) {
            returnMe = "support@dealer.example";
        } else {
            returnMe = dealerEmail;
        }
        return returnMe;
    }

    /**
     * checks segments for the existence of a style name
     *
     * @return true if any wall segment has a style name
     */
    public boolean shouldShowStyleUsage() {
        // True at the first segment whose style-name attribute has any value, even an empty one.
        boolean wallStylesInUse = false;
        Collection<AbstractWallSegment> segments = getSegments();
        for (AbstractWallSegment segment : segments) {
            String wallStyleName = segment.getAttributeValueAsString(segment.getStyleNameAttributeName());
            if (wallStyleName != null) {
                wallStylesInUse = true;
                break;
            }
        }
        return wallStylesInUse;
    }

    /**
     * Entities are grouped by key in insertion order; the map is created on first use.
     */
    public void addKeyAlike(String key, TransformableEntity transformableEntity) {
        if (keyAlikeMap ==null) {
            keyAlikeMap = new HashMap<String, List<TransformableEntity>>();
        }
        if (!keyAlikeMap.containsKey(key)) {
            keyAlikeMap.put(key, new LinkedList<TransformableEntity>());
        }
        keyAlikeMap.get(key).add(transformableEntity);
    }

    public HashMap<String, List<TransformableEntity>> getKeyAlikeMap() {
        return keyAlikeMap;
    }

   /**
    * Attributes are written as Attribute1, Attribute2, and so on, numbered only among those
    * written. Unless vpm is true, the contact fields from getPurgedAttributes are left out.
    * currentSetting is written only for attributes this solution owns; flags carry the instance
    * flags in both cases.
    */
   @Override
   protected void writeXMLAttributes(XMLWriter xmlWriter, boolean vpm) throws IOException {
       String[] attArray = null;
       String atributeHead = "Attribute";
       int attNumber = 1;
       Collection<Attribute> attributes = getAttributeHashMap().values();
       for (Attribute attribute : attributes) {
           if ((!vpm) && (getPurgedAttributes().contains(attribute.getKey()))) {
               continue;
           }
           String key = attribute.getKey();
           xmlWriter.writeElement(atributeHead + attNumber);
           xmlWriter.writeTextElement("key", attribute.getKey());
           boolean isOtherOwner = attribute.getOwner() != this;
           if (!isOtherOwner) {
               xmlWriter.writeTextElement("currentSetting",attribute.getValueAsString()+"");
           }
           int instanceFlags = net.dalmedex.icebox.utilities.AttributeUtilities.gatherAttributeInstanceFlagsToWrite(xmlWriter, attribute, isOtherOwner);
           xmlWriter.writeTextElement("flags",instanceFlags +"");
           xmlWriter.closeElement(atributeHead + attNumber++);
       }
   }

    /**
     * Dealer and client contact keys that writeXMLAttributes leaves out of ordinary saves.
     */
    private List<String> getPurgedAttributes() {
        List<String> returnMe = new LinkedList<String>();
        returnMe.add("DealerCity");
        returnMe.add("DealerFax");
        returnMe.add("ClientPhone");
        returnMe.add("ClientProvince");
        returnMe.add("DealerPhone");
        returnMe.add("ClientFax");
        returnMe.add("ClientAddress");
        returnMe.add("DealerContact");
        returnMe.add("ClientName");
        returnMe.add("ClientCountry");
        returnMe.add("DealerEmail");
        returnMe.add("DealerAddress");
        returnMe.add("DealerCountry");
        returnMe.add("DealerProvince");
        returnMe.add("DealerName");
        returnMe.add("DealerPostalCode");
        returnMe.add("ClientCity");
        returnMe.add("ProductInfo");
        returnMe.add("ClientEmail");
        returnMe.add("ClientPostalCode");
        return returnMe;
    }

    public static void setPossibleRequiredTypes(HashMap<String, HashMap<PossibleRequiredType,PossibleRequiredType>> possibleRequiredTypes) {
        Solution.possibleRequiredTypes = possibleRequiredTypes;
    }

    /**
     * traverses selected entities
     * asks dxfs
     * @return the total explodable count of the selected DXF entities
     */
    public int getSelectedExplodableDXFsCount() {
        int explodableDXFCount = 0;
        Iterator selectedEntityIterator = getSelectedEntityIterator();
        while (selectedEntityIterator.hasNext()) {
            Selectable selectable = (Selectable) selectedEntityIterator.next();
            if (selectable instanceof DXFEntity) {
                DXFEntity selectedDXFEntity = (DXFEntity) selectable;
                explodableDXFCount += selectedDXFEntity.getSelectedExplodableCount();
            }
        }
        return explodableDXFCount;
    }

    @Override
    public void getOnTheFlyAttributes(Collection<Attribute> onTheFlys) {
        super.getOnTheFlyAttributes(onTheFlys);
        Set<IceCoreExtensionAdapter> iceCoreExtensionAdapters = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters();
        for (IceCoreExtensionAdapter iceCoreExtensionAdapter : iceCoreExtensionAdapters) {
            iceCoreExtensionAdapter.getOnTheFlyAttributesForSolution(this, onTheFlys);
        }
    }

    private void addConditionalAttributes() {
        Set<IceCoreExtensionAdapter> iceCoreExtensionAdapters = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters();
        for (IceCoreExtensionAdapter iceCoreExtensionAdapter : iceCoreExtensionAdapters) {
            iceCoreExtensionAdapter.addConditionalAttributes(this);
        }
    }

    @Override
    public void setLocalVariables(String text) {
        super.setLocalVariables(text);
    }

    public void addListener(IceListener iceListener) {
        listeners.add(iceListener);
    }

    public Collection<IceListener> getListeners() {
        return listeners;
    }

    public boolean isCutting() {
        return isCutting;
    }

    public void setCutting(boolean isCutting) {
        this.isCutting = isCutting;
    }

    /**
     * True only when the pricing attribute reads Yes in any case; a missing attribute counts as
     * No.
     */
    public boolean isGSAPricingEnabled() {
        if ("Yes".equalsIgnoreCase(getAttributeValueAsString("EnableGSAPricing", "No"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first such direct child. With createIfNotExists, a missing group is created
     * under this solution's id and added through addToTree.
     */
    public ElevationClusterGroup getElevationClusterGroup(boolean createIfNotExists) {
        ElevationClusterGroup elevationClusterGroup = null;
        Iterable<ElevationClusterGroup> iterable = NodeAspectUtilities.getFilteredChildren(
            this,
            new ElevationClusterGroupTypeFilter());
        Iterator<ElevationClusterGroup> it = iterable.iterator();
        if (it.hasNext()) {
            elevationClusterGroup = it.next();
        }
        if (elevationClusterGroup == null && createIfNotExists) {
            elevationClusterGroup = new ElevationClusterGroup(
                getId(),
                getSolution().getWorldTypes().get(TypeNameConstants.ELEVATION_CLUSTER_GROUP_TYPE),
                getSolution().getWorldOptions().get(OptionNameConstants.ELEVATION_CLUSTER_GROUP));
            addToTree(elevationClusterGroup);
        }
        return elevationClusterGroup;
    }

    public Vector<BasicCatalogPart> getPartsInSolution() {
        return new Vector<BasicCatalogPart>(getChildrenByClass(BasicCatalogPart.class, true));
    }

    /**
     * Returns null when floors are shown; otherwise the arch floor instance for this solution.
     */
    public BasicArchFloor getBasicFloor() {
        if (IceApp.SHOW_FLOOR) {
            return null;
        }
        TypeObject to = Solution.typeObjectByName("Basic_Arch_Floor_Type");
        return BasicArchFloor.getInstance(to, to.getDefaultOption(), this);
    }

    /**
     * Only for prototype testers and not while cutting. Removes stray camera children but keeps
     * the open 3D view's camera, which is moved here if it belongs elsewhere. Without 3D open, all
     * cameras are removed.
     */
    private void validateCamera() {
        IceCamera camera = null;
        if (!IceBoxConfiguration.isPrototypeTester()) {
            return;
        }
        if (isCutting()) {
            return;
        }
        if (IceBoxApp.is3DOpen()) {
            ControlView3D controlView3D = IceBoxApp.getMainPanel().getRender3D().getRenderer();
            if (controlView3D != null) {
                removeExistingCameras(controlView3D);
                addCameraFromView(controlView3D);
            }
        } else {
            removeExistingCameras(null);
        }
    }

    private void removeExistingCameras(ControlView3D controlView3D) {
        IceCamera preserveUs = null;
        if (controlView3D != null) {
            preserveUs = controlView3D.getIceCamera();
        }
        Enumeration children = children();
        while (children.hasMoreElements()) {
            Object oNext = children.nextElement();
            if (oNext instanceof IceCamera) {
                IceCamera camera = (IceCamera) oNext;
                if (camera != preserveUs) {
                    camera.removeFromParent();
                }
            }
        }
    }

    private void addCameraFromView(ControlView3D controlView3D) {
        IceCamera iceCamera = controlView3D.getIceCamera();
        if (iceCamera==null) {
            return;
        }
        if (iceCamera.getSolution() != this) {
            iceCamera.removeFromParent();
            addEntity(iceCamera, false);
        }
    }

    public static HashMap<String, FlagObject> getAttributeProxyFlags(){
        return flags;
    }

    /**
     * Keeps exactly one floor factory. It creates one when none exists; otherwise it clones the
     * floors of the extra factories into the one kept (the last in the list) and destroys the
     * extras.
     */
    public void validateFloorFactory() {
        LinkedList<BasicFloorFactory> basicFloorFactories = (LinkedList)getChildrenByClass(new LinkedList(), BasicFloorFactory.class, false, false);
        if (basicFloorFactories.isEmpty()) {
            TypeObject to = Solution.typeObjectByName("BasicFloorFactoryType");
            basicFloorFactory = new BasicFloorFactory(null, to, to.getDefaultOption());
            addEntity(basicFloorFactory, false);
        } else {
            Vector<BasicFloor> oldFloorsToSave = new Vector<BasicFloor>();
            while(basicFloorFactories.size()>1) {
                BasicFloorFactory first = basicFloorFactories.removeFirst();
                /* The floors of the extra factories are cloned
                 * and put into the one remaining floor factory
                */
                for(BasicFloor bf : first.getChildrenByClass(BasicFloor.class, false, true)) {
                    oldFloorsToSave.add((BasicFloor)bf.clone());
                }
                first.destroy();
            }
            basicFloorFactory = basicFloorFactories.getFirst();
            for (BasicFloor basicFloor : oldFloorsToSave) {
                basicFloorFactory.addToTree(basicFloor);
            }
        }
    }

    public BasicFloorFactory getFloorFactory() {
        return basicFloorFactory;
    }

    public boolean isSnappableSolution() {
        return this.isSnappableSolution;
    }

    public void setIsSnappable(boolean bool) {
        this.isSnappableSolution = bool;
    }

    public boolean isSnapped() {
        return this.isSnapped;
    }

    public void setSnapped(boolean bool) {
        this.isSnapped = bool;
    }

    /**
     * One vector collects across all ILines, so the first ILine that adds any snappable makes the
     * result true.
     */
    protected boolean anIlineHasSnappables() {
        Vector snappableObjects = new Vector();
        for (GeneralSnapSet gsSet : getGeneralSnapSets()) {
            for (BasicILine bil : gsSet.getChildrenByClass(BasicILine.class, false, true)) {
                bil.collectSimpleSnappables(snappableObjects, false);
                if (snappableObjects.size() > 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Includes an adapter only when its short name, long name and action all exist and the action
     * is visible; a later adapter with the same code replaces an earlier one.
     */
    private static Map<String, String> getAvailableQuotes() {
        Map<String, String> quotes = new HashMap<String, String>();

        for (IceQuoteAdapter adapter : PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters()) {
            String code = adapter.getManufacturerQuoteShortName();
            String name = adapter.getManufacturerQuoteLongName();
            IceAction action = adapter.getQuoteAction();
            boolean quoteActionIsAvailableToUser = (name != null) && (code != null) && (action != null) && (action.isVisible());
            if (quoteActionIsAvailableToUser) {
                quotes.put(code, name);
            }
        }
       return quotes;
    }

    /**
     * Reverse lookup by full name; an unknown name comes back unchanged.
     */
    public static String lookupQuoteCode(String fullName) {
        String returnMe = fullName;

        Set<String> codesSet = AVAILABLE_QUOTES.keySet();
        for (String nextCode : codesSet) {
            String nextFullName = AVAILABLE_QUOTES.get(nextCode);
            if (fullName.equals(nextFullName)) {
                returnMe = nextCode;
                break;
            }
        }

        return returnMe;
    }

    /**
     * An unknown code comes back unchanged.
     */
    public static String lookupQuoteName(String code) {
        String returnMe;

        String possibleName = AVAILABLE_QUOTES.get(code);
        returnMe = possibleName == null ? code : possibleName;

        return returnMe;
    }

    private static void initCustomItemsAttributeProxies() {
        // Quote list
        initCustomQuoteProxy();
    }

	public boolean hasPortableEntities()
	{
		Iterator it = new EnumerationIterator<>(breadthFirstEnumeration());
		while (it.hasNext())
		{
			Object obj = it.next();
			if (obj instanceof PortableEntity)
			{
				PortableEntity pe = (PortableEntity) obj;
				if (pe.shouldPortal())
					return true;
			}
		}
		return false;
	}

	public void drawIceCadDotNet(int mode, IceCadNodeContainer icecad, IceCadIceApp app)
	{
		SessionTimers.DRAW_ICE_CAD_DOT_NET.start();
		drawChildrenIceCadDotNet(mode, icecad, app);
		SessionTimers.DRAW_ICE_CAD_DOT_NET.stop();
	}

	public String getEntityFloorLocationID(LocationTagable entity)
	{
		BasicFloorFactory fact = getFloorFactory();
		if (fact != null)
		{
			return fact.getEntityFloorLocationID(entity);
		}
		return super.getEntityFloorLocationID(entity);
	}

	public void clearSelection()
	{
		selectedEntities.clear();
	}

	public void afterSolve(Collection<EntityObject> required) {
		solutionAfterSolve(this, required);
	}

	/**
	 * Calls afterSolve on EntityObject children in order, except misc item buckets, which run
	 * after all their siblings at this level; other nodes are descended into.
	 */
	private void solutionAfterSolve(IceEntity parent, Collection<EntityObject> required) {
		Vector<EntityObject> miscBuckets = new Vector();
		for (IceEntity currChild : parent.<IceNodeAspect>getAspect(IceNodeAspect.class).getChildren())
		{
			if (currChild instanceof EntityObject)
			{
				EntityObject child = (EntityObject) currChild;

				//Miscellaneous Buckets must come last after all the other main parent buckets
				if (child instanceof MiscItemsBucket) {
					miscBuckets.add(child);
				} else {
					child.afterSolve(required);
				}
			}
			else
			{
				//recursion, if inside groups or other nodes (does not do for non entity objects)
				afterSolve(currChild, required);
			}
		}

		for (EntityObject miscBucket : miscBuckets) {
			miscBucket.afterSolve(required);
		}
	}

	/**
	 * Child solver for the root. It clears the per-class cache, then solves the children in three
	 * passes, each walking from the last child to the first.
	 */
	protected class SolutionChildSolver extends ChildSolver
	{
		public SolutionChildSolver(EntityObject obj)
		{
			super(obj);
		}

		protected void solve()
		{
			entitiesInSolutionByClass.clear();
			Vector list = Solution.this.getChildrenVector();

			// solve wire intents, floor factories and custom library groups first
			// be sure to traverse toplev children in reverse order,
			// because new children can be added in response

			Vector lastList = new Vector();
			int i;
			// Pass one: wire intent factories, floor factories and custom library groups.
			for (i = list.size() - 1; i >= 0; i--)
			{
				IceEntity entity = (IceEntity) list.get(i);
				if (entity instanceof BasicWireIntentFactory ||
						entity instanceof BasicFloorFactory ||
						entity instanceof CustomLibraryGroup)
				{
					SolveAspectUtilities.solve(entity);
				}
			}

			for (i = list.size() - 1; i >= 0; i--)
			{
				// Skips indices past the end if the list has shrunk during earlier solves.
				if (i <= list.size() - 1)
				{
					IceEntity entity = (IceEntity) list.get(i);
					if ((!(entity instanceof BasicWireIntentFactory)) &&
							(!(entity instanceof BasicFloorFactory)) &&
							(!(entity instanceof CustomLibraryGroup)))
					{
						// Elevation cluster groups are held back and solved after all other
						// children.
						if (entity instanceof ElevationClusterGroup)
						{
							lastList.add(entity);
						}
						else
						{
							SolveAspectUtilities.solve(entity);
						}

					}
				}
			}

			for (Object o : lastList)
			{
				SolveAspectUtilities.solve((IceEntity) o);
			}
		}
	}

	public boolean allowsLWTypeCalculations()
	{
		return false;
	}

	/**
	 * Uses the first Basic3DILine under the first GeneralSnapSet; otherwise defaults to height 0
	 * and increment 1.
	 */
	public Pair<Float, Float> getDefaultDrawHeightAndHeightIncrementValue()
	{
		GeneralSnapSet set = getChild(GeneralSnapSet.class, false);
		if (set != null)
		{
			Basic3DILine line = set.getChild(Basic3DILine.class, true);
			if (line != null)
			{
				return new Pair<>(line.getDefaultDrawHeight(), line.getHeightIncrementValue());
			}
		}
		return new Pair<>(0.0f, 1.0f);
	}

	/**
	 * True when there is at least one child and every child is Moveable3D, or a GeneralSnapSet
	 * that itself has only such children. An empty solution gives false.
	 */
	public boolean hasOnlyZMoveablesFirstLevel()
	{
		boolean atLeastOne = false;
		for (IceEntity entity : this.<IceNodeAspect>getAspect(IceNodeAspect.class).getChildren())
		{
			if (!(entity instanceof Moveable3D))
			{
				if (!(entity instanceof GeneralSnapSet) ||
						(!((GeneralSnapSet)entity).hasOnlyZMoveablesFirstLevel()))
				{
					return false;
				}
			}
			atLeastOne = true;
		}
		return atLeastOne;
	}

	/**
	 * Debug drawing: one 15-pixel line per listener, grouped by phase and then the selection
	 * listeners. On error it draws Error in red.
	 */
	public void paintDataModelListeners(Graphics g)
	{
		int x = 10;
		int y = 15;
		try
		{
			g.drawString("Solution: " + getId(), x, y);
			y += 30;
			y += 15;
			g.drawString("Stage 1 listeners", x, y);
			for (Iterator i = stage1DataModelListeners.iterator(); i.hasNext(); )
			{
				DataModelListener listener = (DataModelListener) i.next();
				String s = listener.getListenerId() + " " + listener.toString();
				y += 15;
				g.drawString(s, x + 10, y);
			}

			y += 15;
			y += 15;
			g.drawString("Report listeners", x, y);
			for (Iterator i = reportDataModelListeners.iterator(); i.hasNext(); )
			{
				DataModelListener listener = (DataModelListener) i.next();
				String s = listener.getListenerId() + " " + listener.toString();
				y += 15;
				g.drawString(s, x + 10, y);
			}

			y += 15;
			y += 15;
			g.drawString("Stage 2 listeners", x, y);
			for (Iterator i = stage2DataModelListeners.iterator(); i.hasNext(); )
			{
				DataModelListener listener = (DataModelListener) i.next();
				String s = listener.getListenerId() + " " + listener.toString();
				y += 15;
				g.drawString(s, x + 10, y);
			}

			y += 15;
			y += 15;
			g.drawString("Selection listeners", x, y);
			for (Iterator i = selectionListeners.iterator(); i.hasNext(); )
			{
				SelectionListener listener = (SelectionListener) i.next();
				String s = listener.toString();
				y += 15;
				g.drawString(s, x + 10, y);
			}
		} catch (Exception e)
		{
			//nothing except error output.
			logger.warn("Error painting Solution DataModelListeners", e);
			g.setColor(Color.red);
			g.drawString("Error", x, y + 50);
		}
	}

	/** Adds an inventory report to the solution. A report with the same name is replaced.
	 * The report is registered as a data model listener.*/
	public void addInventoryReport(InventoryReport report)
	{
		// The map is created on first use.
		if (inventoryReports == null) {
			inventoryReports = new HashMap();
		}
		// Keyed by name, so a report with the same name replaces the stored one. The report then
		// adds its stock typicals to the palette and registers for model events.
		inventoryReports.put(report.getName(), report);
		report.addStockTypicalsToPalette();
		addDataModelListener(report);
	}

	/** Removes an inventory report from the solution and unregisters it as a data model listener. */
	public void removeInventoryReport(InventoryReport report)
	{
		if (inventoryReports != null) {
			inventoryReports.remove(report.getName());
		}
		// The report is unregistered even when the map was never created.
		removeDataModelListener(report);
	}

	public InventoryReport getInventoryReport(String name)
	{
		if (inventoryReports != null) {
			return inventoryReports.get(name);
		}
		return null;
	}

	public boolean isInventoryReportingActive()
	{
		if (inventoryReports != null && !inventoryReports.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * When a display exists and reconfiguration is not allowed, the first report child shows an
	 * error and aborts the load with UserCanceledException.
	 */
	private void loadInventoryReportsFromXML(Node solutionNode, PersistentFileManager.FileReader reader)
	{
		Node inventoryReportsNode, reportNode;

		inventoryReportsNode = findChildNodeByName("inventoryReports", solutionNode);
		if (inventoryReportsNode != null)
		{
			NodeList list = inventoryReportsNode.getChildNodes();
			for (int iCtr = 0; iCtr < list.getLength(); iCtr++)
			{
				if(!GraphicsEnvironment.isHeadless() && !IceBoxApp.ALLOW_RECONFIG) {
					IceMessageWindowFactory.showMissingICEcycleCatalogError(IceApp.getAAppFrame());
					throw new UserCanceledException("ICEcycle catalog required");
				}
				reportNode = list.item(iCtr);
				InventoryReport report = new InventoryReport();
				report.setFieldInfoFromXML(reportNode, reader);
				addInventoryReport(report);
			}
		}
	}
	private void saveInventoryReportsToXML(XMLWriter writer, PersistentFileManager.FileWriter fWriter) throws IOException
	{
		if(inventoryReports != null)
		{
			//save variables
			writer.writeElement("inventoryReports");
			for(Iterator i = inventoryReports.values().iterator(); i.hasNext(); )
			{
				writer.writeElement("inventoryReport");
				InventoryReport report = (InventoryReport)i.next();
				report.writeXMLFields(writer, fWriter);
				writer.closeElement("inventoryReport");
			}
			writer.closeElement("inventoryReports");
		}
	}

	public boolean isReconfigurationFile() {
		if(inventoryReports != null && inventoryReports.size() > 0)
			return true;
		return false;
	}

	/**
	 * The loop keeps the flag of the report visited last, and the result is its negation.
	 */
	public boolean isDependentReportRunningForReconfiguration() {
		boolean runDependentReport = false;
		for(InventoryReport ir : inventoryReports.values()) {
			runDependentReport = ir.isMissingRequiredReport();
		}
		if(runDependentReport)
			return false;
		return true;
	}

	public int getNumberOfEntitiesToSaveForInventoryReports() {
		int totalEntities = 0;
		if(inventoryReports != null) {
			for(InventoryReport report : inventoryReports.values()) {
				totalEntities += report.getNumberOfEntitiesToSave();
			}
		}
		return totalEntities;
	}

	@Override
	public int getWallCount()
	{
		return wallCount;
	}

	/**
	 * Runs the phases in order: adapter validation, stage one, pre-report work, report listeners,
	 * post-report work, stage two. A reset request or a ConcurrentModificationException makes the
	 * loop start over, and done is set once a pass completes.
	 */
	private class ModelEventHandler extends Thread
	{
		private boolean done = false;
		private boolean reset = false;
		private boolean fireStageOne,runReportStage,fireStageTwo;
		private final Solution sol;

		public ModelEventHandler(boolean fireStageOne, boolean runReportStage, boolean fireStageTwo, Solution sol)
		{
			super("ICE.ModelEventHandler");
			this.fireStageOne = fireStageOne;
			this.runReportStage = runReportStage;
			this.fireStageTwo = fireStageTwo;
			this.sol = sol;
		}

		public void run()
		{
			do
			{
				try
				{
					// Cleared at the start of each pass and checked between phases, so a reset
					// abandons the rest of the pass.
					reset = false;

					for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters())
					{
						adapter.validateReportsForModelEvents(Solution.this);
					}

					if (!reset)
					{
						/* First we do any stage one model event work that must happen. */
						if (fireStageOne)
						{
							fireModelEvents(sol, stage1DataModelListeners);
						}

						if (!reset)
						{
							/* now that any stage one model events have been fired, run the pre-report work. */

							runPreReportWork();

							/* then fire any report stage model events. */
							if (!reset)
							{
								if (runReportStage)
								{
									runReportModelEvents(reportDataModelListeners);
								}

								/* then run the post-report work */
								if (!reset)
								{
									runPostReportWork();


									if (!reset)
									{
										if (fireStageTwo)
										{
											fireModelEvents(sol, stage2DataModelListeners);
										}
									}
								}
							}
						}
					}
				} catch (ConcurrentModificationException cme)
				{
					logger.error("Error: concurrent modification during model events, re-running model events", cme);
					reset = true;
				}
			} while (reset);

			done = true;
		}

		public void reset()
		{
			reset = true;
		}

		/**
		 * Polls every 200 ms until done, except on the event dispatch thread or the handler
		 * itself, where it returns at once. Interrupts are swallowed.
		 */
		public void waitForFinish()
		{
			if (!EventQueue.isDispatchThread()&&!Thread.currentThread().equals(eventHandler))
			{
				while (!done)
				{
					try
					{
						Thread.sleep(200);
					} catch (InterruptedException e)
					{
					}
				}
			}
		}
	}

	// Registered entities are keyed by their unique CAD handle.

	public final void unregisterEntity(String cadHandle, IceEntity entity)
	{
		synchronized (entityReferences) {
			entityReferences.remove(cadHandle);
		}
	}

	/**
	 * Registers an entity under the given CAD handle.
	 *
	 * @param cadHandle
	 * @param entity
	 */
	public final void registerEntity(String cadHandle, IceEntity entity)
	{
		//add entity to references
		synchronized (entityReferences) {
			entityReferences.put(cadHandle, entity);
		}
	}

	/**
	 * Returns the registered entity for a given cad id.
	 * @param cadId
	 * @return icecad entity
	 */
	public final IceEntity getRegisteredEntity(String cadId)
	{
		synchronized (entityReferences) {
			return entityReferences.get(cadId);
		}
	}

	/**
	 * Returns an independent HashMap copy of the handle map.
	 */
	public Map<String,IceEntity> getAllRegisteredEntitiesCopy() {
		return new HashMap<String,IceEntity>(entityReferences);
	}

	public Viewer3D getViewer3D()
	{
		return viewer3D;
	}

	public void setViewer3D(Viewer3D viewer3D)
	{
		this.viewer3D = viewer3D;
	}

	public Solution getSolution()
	{
		return this;
	}

	protected void createAspects() {
		super.createAspects();
		//noinspection deprecation
		putAspect(SimpleSnapAspect.class, new LegacySimpleSnapProvisoryAspect(this));
	}

	/** Does nothing. */
	@Deprecated
	public void addAttributesWheneverYouWant()
	{
	}

	public boolean isIceCadSolution()
	{
		return iceCadSolution;
	}

	/**
	 * Marks the file modified only when noteModified is true and the value actually changes.
	 */
	public void setIceCadSolution(boolean iceCadSolution, boolean noteModified)
	{
		if ((this.iceCadSolution != iceCadSolution) && noteModified)
		{
			setIceFileModified(true);
		}
		this.iceCadSolution = iceCadSolution;
	}

	public boolean shouldShowAttribute(String attrName)
	{
		if ("ICEreality_Private_Experience".equals(attrName))
		{
			return IceApp.demosAndShows;
		}
		return super.shouldShowAttribute(attrName);
	}

	/**
	 * Adds manufacturer_product codes for catalogs where both codes are non-empty (the product of
	 * their lengths is positive), merged with the existing values into a sorted list without
	 * duplicates. For example, codes M and P give M_P.
	 */
	private static void initCustomCatalogCodeProxy() {
		AttributeProxy proxy = getWorldAttributeProxy().get("Custom_Catalog_Code");
		if (proxy instanceof OptionAttributeProxy) {
			OptionAttributeProxy custCatCodeOptAttrProxy = (OptionAttributeProxy)proxy;
			//TreeSet for sorting, set for removing duplicates (snapshots)
			Set sortedUniqueCustCatSet = new TreeSet(custCatCodeOptAttrProxy.getPossibleValues());
			for (Catalog catalog : getCatalogs().values()) {
				if (catalog.getManufacturerCode().length() * catalog.getProduceCode().length() > 0) {
					sortedUniqueCustCatSet.add(new OptionProxyValue(catalog.getManufacturerCode() + "_" + catalog.getProduceCode(), custCatCodeOptAttrProxy));
				}
			}
			//Convert to Vector for the setter
			custCatCodeOptAttrProxy.setPossibleValues(new Vector(sortedUniqueCustCatSet));
		}
	}

	/**
	 * Adds each available quote code to the quote option values, merged with the existing ones,
	 * sorted and without duplicates.
	 */
	private static void initCustomQuoteProxy() {
		AttributeProxy proxy = getWorldAttributeProxy().get("Custom_Quote");
		if (proxy instanceof OptionAttributeProxy) {
			OptionAttributeProxy customQuoteOptAttrProxy = (OptionAttributeProxy)proxy;
			//TreeSet for sorting, set for removing duplicates (snapshots)
			Set sortedUniqueCustCatSet = new TreeSet(customQuoteOptAttrProxy.getPossibleValues());
			for (String s : AVAILABLE_QUOTES.keySet()) {
				sortedUniqueCustCatSet.add(new OptionProxyValue(s, customQuoteOptAttrProxy));
			}
			//Convert to Vector for the setter
			customQuoteOptAttrProxy.setPossibleValues(new Vector(sortedUniqueCustCatSet));
		}
	}

	public void transferStateTo(Solution newSolution) {
		newSolution.getSolutionSetting().setShowSelectionAreas(getSolutionSetting().isShowSelectionAreas());
	}

	public void unSuspendAllReports()
	{
		for(Report r: reports.values()) {
			r.setSuspended(false);
		}
	}

	public static void incrementSolveCalledCount() {
		solveCalledCount++;
		IceProgressManager.updateProgressStatus(solveCalledCount, IceProgressManager.ICEProgressStatusOwnerID.SOLVE_ID);
	}

	private static void resetSolveCalledCount() {
		solveCalledCount = 0;
	}

	public boolean isMainSolutionSolving() {
		return mainSolutionSolving;
	}


	@Override
	protected boolean checkConcurrentParentAccess()
	{
		return false;
	}

	/**
	 * Tree access on the root first verifies and releases any ancestry access granted for the
	 * solve bookkeeping.
	 */
	@Override
	public Enumeration children()
	{
		SolveAspectUtilities.verifyAndReleaseAncestryAccess(this);
		return super.children();
	}

	@Override
	public void insert(MutableTreeNode child, int index)
	{
		SolveAspectUtilities.verifyAndReleaseAncestryAccess(this);
		super.insert(child, index);
	}

	/**
	 * Ancestor access is requested around the removal and checked as released afterwards.
	 */
	@Override
	public void remove(int index)
	{
		SolveAspectUtilities.verifyAndReleaseAncestryAccess(this);
		SolveAspectUtilities.requestAncestorAccess(this);
		super.remove(index);
		SolveAspectUtilities.verifyNoAncestryAccess();
	}

	@Override
	public TreeNode getChildAt(int index)
	{
		SolveAspectUtilities.verifyAndReleaseAncestryAccess(this);
		return super.getChildAt(index);
	}

	/**
	 * A solution is the root of its tree: joining and leaving are no-ops, and it reports itself as
	 * its own solution.
	 */
	protected SolutionOccupantAspect createSolutionOccupantAspect()
	{
		return new DefaultSolutionOccupantAspect() {
			public void joinSolution(Solution solution, IceEntity parent)
			{
				// solution is directly added to it's solution
				// and cannot be a child
			}
			public void exitSolution()
			{
				// solution cannot be a child or member of another solution
			}
			public Solution getSolution()
			{
				return Solution.this;
			}
		};
	}

    @Override
    protected void clearCacheCascade()
    {
        // intentionally empty
    }
}
