package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.CloneProvisoryAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.DefaultIceAttributeExplorerAspect;
import com.dalmedex.icebox.icecore.aspects.DefaultIceCustomLibraryLinkAspect;
import com.dalmedex.icebox.icecore.aspects.DefaultSolutionOccupantAspect;
import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceAmountsProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectFactory;
import com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerAspect;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceCloneProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceCustomLibraryLinkAspect;
import com.dalmedex.icebox.icecore.aspects.IceDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.aspects.IceLayerNameAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceReportableProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSpaceProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceStaleProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyAmountsProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyIdAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyLayerAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyModificationProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.LegacyReportableProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacySolveProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacySpaceProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyStaleProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect;
import com.dalmedex.icebox.icecore.aspects.StandaloneAttributesProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icelib.main.commandmodules.ifcexport.aspect.IceIFCAspect;
import net.lanmerex.icelib.main.commandmodules.ifcexport.aspect.LegacyIFCAspect;
import net.lanmerex.icelib.main.debug.TimeDebugObject;
import net.lanmerex.icelib.report.ManufactureAssemblyTypeTag;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.undo.iceobjects.VectorChildrenWithUndo;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.lanmerex.icelib.warnings.underwood.WarningAspect;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.utilities.CacheConstants;
import net.dalmedex.icebox.utilities.CacheContainer;
import net.dalmedex.icebox.utilities.IDPool;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.industry.furniture.KeyAlikeGroup;

import org.apache.log4j.Logger;
import com.dalmedex.icebox.canvas2d.elevations.Basic2DElevationProvisionalDrawContext;
import com.dalmedex.icebox.canvas2d.elevations.Draw2DElevationUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.StaleProvisoryAspectUtilities;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.tree.TreeNode;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.quote.QuoteBucketCompiler;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icebox.utilities.IceProgressManager;
import com.dalmedex.icebox.icecore.aspects.IceMethodOverrideDetector;
import com.dalmedex.icebox.icecore.aspects.IceSerializerProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.MethodOverrideDetectorObtainer;
import com.dalmedex.icebox.icecore.aspects.contexts.SerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.SerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.aspects.utilities.SelectionAspectUtilities;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.ui.NonVisibleItemController;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceKeyAlikeAdapter;
import net.dalmedex.industry.walls.AbstractWallSegment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import javax.vecmath.Tuple3f;
import net.lanmerex.PartnerPoints;
import net.lanmerex.icelib.filehandling.ICEBroker;
import net.lanmerex.icelib.filehandling.exceptions.StringParsingException;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.UserStringAttributeProxy;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icecore.basemodule.util.AttributeValueUpgrades;
import net.dalmedex.icecore.basemodule.util.EntityXMLLoader;
import net.dalmedex.icecore.basemodule.util.EntityXMLLoaders;
import net.dalmedex.icecore.basemodule.util.SolutionComparor;
import net.dalmedex.industry.walls.intersections.IntersectionFactory;
import org.openmali.vecmath2.Colorf;
import com.dalmedex.icebox.icecore.aspects.utilities.ReflectiveDefaultUtilities;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import java.lang.reflect.Constructor;
import java.util.LinkedList;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.generic.GenericPanelGroupInterface;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.FinishStyleInterface;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityLoadUtilities;
import net.dalmedex.icecore.basemodule.util.LWTypeUpgrades;
import net.dalmedex.icecore.basemodule.util.OptionUpgrades;
import net.dalmedex.icecore.basemodule.util.TypeUpgrades;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.AttributeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.SerializerAspectUtilities;
import com.dalmedex.icebox.icecore.io.resourceWriters.InternalIceFileResourceManager;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotification;
import java.io.File;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;
import net.lanmerex.icelib.main.commandmodules.SaveCommand;
import net.lanmerex.icelib.main.lwgeometricentities.LWGeometricEntity;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.lanmerex.icelib.warnings.WarningReason0050;
import net.lanmerex.icelib.warnings.underwood.WarningDefinitionLibrary;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import com.dalmedex.icebox.icecore.aspects.utilities.SpaceAspectUtilities;
import java.util.BitSet;
import java.util.Queue;
import javax.vecmath.Matrix4f;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.ClassTypeFilter;
import net.lanmerex.utilities.TreeSetStringUtility;
import net.lanmerex.utilities.TypeFilter;
import net.dalmedex.icebox.listeners.IceListener;
import net.lanmerex.icelib.StatObject;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.industry.walls.sheetgoods.GenericAssembly;
import net.dalmedex.industry.walls.tiles.GenericTile;
import com.dalmedex.icebox.icecore.aspects.utilities.ReportableAspectUtilities;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import net.lanmerex.icelib.report.ManufactureAssemblyUtility;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.compare.CompareNodeUtilities;
import net.lanmerex.icelib.report.util.ReportUtility;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.icecore.plugin.util.PluginUtilities;
import java.util.Enumeration;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.custom.CustomLibraryLinkObject;
import net.lanmerex.icelib.quote.QuoteSummary;
import net.lanmerex.utilities.OverageUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.AbstractWallSet;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import net.lanmerex.icelib.dataimport.InstaBlockNode;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.quote.shipping.SummaryInterface;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.ui.attribute.explorer.AttributeExplorerContributionChoosable;
import net.lanmerex.icelib.ui.attribute.explorer.tree.entity.AttributeExplorerEntityObjectWrapper;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSegment;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.util.Mirror;
import com.dalmedex.icebox.icecore.aspects.utilities.SimpleSnapAspectUtilities;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.utils.IceLibraryUtils;
import java.util.Arrays;
import net.lanmerex.icelib.main.attributes.LibraryLinkPossibleValue;
import net.lanmerex.icelib.main.attributes.LibraryLinkValueAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AccessiblePossibleValues;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleOccupiedSnapSpace;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SnapPreviewEntityPainter;
import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetRowSelectionState;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.dalmedex.icebox.attribute.OnTheFlyAttributeInterface;
import net.dalmedex.icebox.attribute.filters.AlternateAttributeValue;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.triggersystem.EntitySolveManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import java.awt.Color;
import javax.media.j3d.Transform3D;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DTransformNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityBoundsIntersectSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import com.dalmedex.icebox.icecore.aspects.IceCopyCutAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyCopyCutAspect;
import com.dalmedex.icebox.icecore.aspects.factories.LegacyCloneProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.factories.LegacyDestroyProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.factories.LegacySerializerProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.aspects.utilities.ClassAspectFactories;
import com.dalmedex.icebox.icecore.entity.ThisEntityClass;
import com.dalmedex.icebox.icecore.libraries.system.links.IceLibraryLinksHostAspect;
import com.dalmedex.icebox.icecore.libraries.system.links.LibraryLinksHostAspect;
import java.awt.Shape;
import javax.vecmath.Vector3d;
import net.lanmerex.icebox.Manufacturers;
import net.lanmerex.icebox.canvas2d.Preview;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.report.OutputNode;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LocationTagable;
import net.dalmedex.icecore.basemodule.interfaces.SolutionPostSolveListener;
import net.dalmedex.icecore.basemodule.interfaces.SolutionPreSolveListener;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequest;
import net.dalmedex.icecore.move.moveaids.snap.SimpleSnapAspect;
import net.dalmedex.icecore.move.moveaids.snap.SnappingEntityIterationAspect;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Shape3D;

/**
 * The EntityObject is the super class for all data objects in the system
 * including input data and calculation result data. This class supports
 * hierarchy of entities, persistence and special simplified rendering/
 * interaction.
 *
 * Base tree entity: most methods here are defaults meant for subclasses to override. Child
 * traversal goes through the node aspect and skips children that are not EntityObject, except
 * where the children iterator is cast directly.
 */
public class EntityObject extends MutableTreeNodeEntity implements
		EntityInterface, Cloneable, Ice2DDrawable, Reportable,
		AllEditorOnTheFlyAttributeInterface, Selectable, Moveable, Paintable,
		CADPaintable, XMLSaveable {
	private static final long serialVersionUID = 5948819633123339922L;

	///Set up a logger for debug messaging in the class
	private static Logger logger = Logger.getLogger(EntityObject.class);

	protected Rectangle2D.Float realBounds = new Rectangle2D.Float(0.0F, 0.0F, 0.0F, 0.0F);

	protected static String version = "$Revision$";

	///////////////////////////////////////////////////////////////////////////
	// 
	// Panel Builder
	//
	///////////////////////////////////////////////////////////////////////////
	protected boolean isAllowedToBucketUnderPanelBuilder = true;

	private IceAttributesProvisoryAspect attributesAspectCache = null;

	private boolean nonVisible = false;
	private int nonVisibleQuantity = 0;

	private HashMap<ReportRootInterface, ReportNode> reportBuckets;

	/**
	 * Integer.MAX_VALUE. DIRTY_BITSET_SIZE is only an alias kept for old callers.
	 */
	public static final int ALWAYS_DIRTY = Integer.MAX_VALUE;
	@Deprecated
	public static final int DIRTY_BITSET_SIZE = ALWAYS_DIRTY;

	private CacheContainer<CacheConstants, Object> cache;

   	/**
   	 * Static, so one value is shared by all entities. It starts at -1.
   	 */
   	private static int debugEntityHashCode = -1;
   	/**
   	 * Static and shared by all entities. It starts at -1.
   	 */
   	private static int debugSetDirtyDumpHash = -1;

	private static IceSafeIterationValidator safeIterationValidator ;

	private String manufactureAssemblyIDTag = "";
	/**
	 * -1 until an assembly index is set.
	 */
	private int assemblyIndex = -1;
	private ManufactureAssemblyTypeTag manufactureAssemblyTypeTag;

	private KeyAlikeGroup keyManager;

	// Time object spent for solving this entity
	protected TimeDebugObject timeDebug;

	public static boolean mainSolutionSolving = false;
	public static int calledEntityConstructor = 0;

	// Serial number related
	protected static final int NOT_ASSIGNED_SERIAL_NUMBER = 0;
	protected static final int INITIAL_CHILDREN_SERIAL_NUMBER = 1;

	protected boolean isCloned = false;

	protected boolean editedByUser = false;

	protected int serialNumber = NOT_ASSIGNED_SERIAL_NUMBER;
	protected int nextChildSerialNumber = INITIAL_CHILDREN_SERIAL_NUMBER;
	protected boolean stopAssignSN = false;

	private Point3fWithUndo basePoint = new Point3fWithUndo();

	protected boolean modified = true;
	// Keep track of whether the children have any modifications that may or may
	/**
	 * Starts true, so a new entity counts as having modified children until it is cleared.
	 */
	protected boolean hasModifiedChildren = true;

    // *** Warning stuff ***
	/** Object that stores warnings associated with this entity */
	protected WarningObject warning = new WarningObject();

   // Selection flag used by the debug GUI
   private boolean debugSelected = false;

	public static float HALF_PI = (float) (Math.PI / 2.0f);

	/**
	 * Destroy bit positions 0 to 4. DESTROY_MAX_BIT (5) is one past the last bit.
	 */
	public static final int DESTROY_CAD_BIT = 0;
	public static final int DESTROY_3D_BIT = 1;
	public static final int DESTROY_2D_BIT = 2;
	public static final int DESTROY_CHILDREN_BIT = 3;
	public static final int DESTROY_REPORT_BIT = 4;
	public static final int DESTROY_MAX_BIT = 5;

	public static final String FIELDS = "fields";
	public static final String FILES = "files";
	public static final String ATTRIBUTES = "attributes";
	public static final String CHILDREN = "children";

	/**
	 * Keyed by integer bit; entries are copied wholesale into clones.
	 */
	private Map<Integer, Boolean> isDirty = new HashMap<>();
	private int finishCount;
	private boolean move2DAllowed = true;
	private boolean rotate2DAllowed = true;

	// Indices into the extreme points array
	public static final int MINX = 0;
	public static final int MINY = 1;
	public static final int MAXX = 2;
	public static final int MAXY = 3;

	public static final String BRANCH_WARNING_DILIMETER = " _,_ ";
	public static boolean IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG = false;
	public static String REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID = null;

	///////////////////////////////////////////////////////////////////////////
	// 
	// Unique ID's
	//
	///////////////////////////////////////////////////////////////////////////
   // Unique Ice Specific Attributes
   private Long uniqueId;
	private Point3f preSnapPoint;
   // elevation Ids
   private ArrayList<Long> elevationList;
	private EntityProxyParent proxyParent;

	/**
	 * cached answer for getSolution() in this entity
	 */
	private Solution cachedSolution = null;

	private static IceAspectFactory<IceAttributesProvisoryAspect> attributeProvisoryAspectFactory;
	private static IceAspectFactory<IceModificationProvisoryAspect> modificationProvisoryAspectFactory;

	private ChildSolver childSolver = createChildSolver();

	/**
	 * Public and static, so it can be read and written both directly and through the accessors
	 * above. One count is shared by all entities.
	 */
	public static int calledCloneCount = 0;

	private int clonedFromEntityHashCode = -1;

	public static int countOfGetChildren;
	public static int draw3DCount;
	public static int drawChildren3DCount;
	protected AffineTransform solutionTranslateTransform;
	public static int draw2dCount;
	public static int drawChildren2DCount;
	public static int debugSetModifiedDumpHash;
	private boolean reportRequiresImages = true;
	private static Class<?>[] setFieldInfoFromXMLParameters;
	private static Set<String> missingProxiesLogged;
    protected boolean cancelLoad = false;                         // flag to stop all loading
	private static Class<?>[] loadSelfFromXMLParameters;

	public static final int NA_ITEM_TYPE = -1;
	public static final int WALL_ITEM_TYPE = 0;
	public static final int OTHER_ITEM_TYPE = 1;
	public static final int SPIDER_ITEM_TYPE = 2;

	public static final int STAT_LENGTH = 0;
	public static final int STAT_IS_DOOR = 1;

	/**
	 * Set through setWasModified, logged by printWasModifiedEntities and cleared for the whole
	 * subtree by clearWasModifiedEntities.
	 */
	protected boolean wasModified = false;
	private String hashCodeAndTimeStampForProxyEntities = null;
	private Collection<? extends EntityObject> matchElevationEntities;
	private boolean isExisting = false;
	private boolean excludeFromPlot = false;

	static {
		// Registration comes before the factory fields are assigned.
		EntityObject.registerAspectFactories();
		attributeProvisoryAspectFactory = new StandaloneAttributesProvisoryAspectFactory();
		modificationProvisoryAspectFactory = new LegacyModificationProvisoryAspectFactory();
		calledCloneCount = 0;
		countOfGetChildren = 0;
		draw3DCount = 0;
		drawChildren3DCount = 0;
		draw2dCount = 0;
		drawChildren2DCount = 0;
		debugSetModifiedDumpHash = -1;
		setFieldInfoFromXMLParameters = new Class[]{Node.class, DefaultMutableTreeNode.class,
				PersistentFileManager.FileReader.class};
		missingProxiesLogged = new HashSet<>();
		loadSelfFromXMLParameters = new Class[]{Node.class, EntityObject.class, PersistentFileManager.FileReader.class};
	}

	public EntityObject() {
		this("EntityObjectID");
	}

	public EntityObject(String id) {
		this(id, "EntityObject");
	}

	public EntityObject(String id, String description) {
		this(id, description, new Point3fWithUndo());
	}

	/**
	 * uniqueId is drawn from the IDPool on every construction. Clones made through clone() get a
	 * new id, not the source's.
	 */
	public EntityObject(String id, String description, Point3fWithUndo basePoint) {
		super();
		calledEntityConstructor++;
		setId(id);
		setDescription(description);
		this.basePoint = basePoint;
		// Debug names are set only in detailed undo debugging. This path assumes the children
		// container is a VectorChildrenWithUndo.
		if (UndoManager.enableDetailDebug) {
			((VectorChildrenWithUndo) children).setDebugName("C: " + hashCode()
					+ ", " + id);
			this.basePoint.setDebugName("F-BP: " + this.hashCode() + ", " + id);
		}

		this.uniqueId = IDPool.getIDPool().getUniqueId();
		this.elevationList = new ArrayList<Long>();
	}

	/**
	 * super.createAspects runs first. Each aspect is registered under its interface class, so a
	 * later putAspect for the same key would replace an earlier one.
	 */
	@Override
	protected void createAspects() {
		super.createAspects();

		putAspect(IceIdAspect.class, createIdAspect());
		putAspect(IceAttributesProvisoryAspect.class, createAttributesProvisoryAspect());
		putAspect(IceModificationProvisoryAspect.class, createModificationProvisoryAspect());
		putAspect(IceSolveProvisoryAspect.class, createSolveProvisoryAspect());
		putAspect(IceDestroyProvisoryAspect.class, createDestroyProvisoryAspect());
		putAspect(IceSpaceProvisoryAspect.class, createSpaceProvisoryAspect());
		putAspect(IceAmountsProvisoryAspect.class, createAmountsProvisoryAspect());
		putAspect(IceReportableProvisoryAspect.class, createReportableProvisoryAspect());
		putAspect(IceStaleProvisoryAspect.class, createStaleProvisoryAspect());
		putAspect(IceLayerNameAspect.class, createLayerNameAspect());
		putAspect(IceCustomLibraryLinkAspect.class, createIceCustomLibraryLinkAspect());
		putAspect(IceAttributeExplorerAspect.class, createIceAttributeExplorerAspect());
		putAspect(IceReviewAspect.class, createWarningAspect());

		putAspect(IceIFCAspect.class, createIceIFCAspect());

		createLibraryLinkAspect();

		createCopyCutAspect();

		// Contributors are added before the aspect is registered, so subclasses populate it
		// through addSolutionOccupantContributors.
		SolutionOccupantAspect solutionOccupant = createSolutionOccupantAspect();
		addSolutionOccupantContributors(solutionOccupant);
		putAspect(SolutionOccupantAspect.class, solutionOccupant);
	}

	/**
	 * Empty hook for subclasses to add contributors to the solution occupant aspect.
	 */
	protected void addSolutionOccupantContributors(
			SolutionOccupantAspect solutionOccupant) {
	}

	protected SolutionOccupantAspect createSolutionOccupantAspect() {
		return new DefaultSolutionOccupantAspect();
	}

	protected IceAspect createIceAttributeExplorerAspect() {
		DefaultIceAttributeExplorerAspect eAspect = new DefaultIceAttributeExplorerAspect();
		addAttributeExplorerAspectContributors(eAspect);
		return eAspect;
	}

	/**
	 * Empty hook for subclasses to add contributors to the attribute explorer aspect.
	 */
	protected void addAttributeExplorerAspectContributors(
			IceAttributeExplorerAspect attributeExplorer) {
	}

	protected IceAspect createIceCustomLibraryLinkAspect() {
		return new DefaultIceCustomLibraryLinkAspect();
	}

	private IceAspect createIdAspect() {
		return new LegacyIdAspect();
	}

	protected IceAspect createAttributesProvisoryAspect() {
		return EntityObject.attributeProvisoryAspectFactory.build();
	}

	protected IceAspect createSolveProvisoryAspect() {
		return new LegacySolveProvisoryAspect();
	}

	protected IceAspect createDestroyProvisoryAspect() {
		return new LegacyDestroyProvisoryAspect();
	}

	protected IceAspect createModificationProvisoryAspect() {
		return EntityObject.modificationProvisoryAspectFactory.build();
	}

	protected IceAspect createSpaceProvisoryAspect() {
		return new LegacySpaceProvisoryAspect();
	}

	protected IceAspect createAmountsProvisoryAspect() {
		return new LegacyAmountsProvisoryAspect();
	}

	protected IceAspect createReportableProvisoryAspect() {
		return new LegacyReportableProvisoryAspect();
	}

	protected IceAspect createStaleProvisoryAspect() {
		return new LegacyStaleProvisoryAspect();
	}

	protected IceAspect createWarningAspect() {
		return new WarningAspect();
	}

	protected IceAspect createLayerNameAspect() {
		return new LegacyLayerAspect();
	}

	protected IceAspect createIceIFCAspect() {
		return new LegacyIFCAspect();
	}

	@Override
	protected int getInitialCapacity() {
		return 10;
	}

	@Override
	protected int getCapacityIncrement() {
		return 5;
	}

	@Override
	public String toString() {
		return getId();
	}

	/**
	 * This runs from a field initializer of EntityObject, before any subclass field initializers.
	 * An override must not rely on subclass fields.
	 */
	protected ChildSolver createChildSolver() {
		return new ChildSolver(this);
	}

	/**
	 * Returns the child solver of this entity
	 * @return
	 */
	public final ChildSolver getChildSolver() {
		return childSolver;
	}

	/**
	 * The host-call marker is ended in finally, so it is cleared for the thread even when the
	 * solve aspect throws.
	 */
	@Override
	public void solve() {
		HostEntityCallOnThread.beginHostCall();
		try {
			IceSolveProvisoryAspect solve = getAspect(IceSolveProvisoryAspect.class);
			solve.solve();
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}

	/**
	 * Passes the after-solve call on to all the children (recursively)
	 *
	 * @param postSolveInfluenceSet
	 */
	public void afterSolve(Collection<EntityObject> postSolveInfluenceSet) {
		for (IceEntity child : NodeAspectUtilities.getChildren(this)) {
			EntityObject.afterSolve(child, postSolveInfluenceSet);
		}
	}

	/**
	 * Non-EntityObject nodes are walked through, so EntityObject descendants below them still
	 * receive afterSolve.
	 */
	public static void afterSolve(IceEntity child,
			Collection<EntityObject> postSolveInfluenceSet) {
		if (child instanceof EntityObject) {
			((EntityObject) child).afterSolve(postSolveInfluenceSet);
		} else {
			for (IceEntity grandChild : NodeAspectUtilities
					.getChildren(child)) {
				EntityObject.afterSolve(grandChild, postSolveInfluenceSet);
			}
		}
	}
	
	public void setDirtyForSolutionRedraw() {
		this.setDirty();
	}

	/**
	 * Start time debug information
	 */
	@Override
	public void startTimerDebug() {
		if (IceTimeDebug.isTimeDebug) {
			if (timeDebug == null) {
				timeDebug = new TimeDebugObject();
			}
			timeDebug.setTime1(IceTimeDebug.getCurrentTime());
		}
	}

	/**
	 * Update the time spent in solving the entity
	 */
	@Override
	public void recordTimerInfo() {
		if (IceTimeDebug.isTimeDebug) {
			timeDebug.setTime2(IceTimeDebug.getCurrentTime());
			timeDebug.increaseTotalNumSolved();
			timeDebug.calculateSolveTime();
		}
	}

	/**
	 * Reset time info of this entity and its children
	 */
	public void resetTimeInfo() {
		if (timeDebug != null) {
			timeDebug.resetTimeInfo();
		}

		resetTimeInfoChildren();
	}

	/**
	 * Return the total solve time for this entity
	 */
	public long getTotalSolveTime() {
		if (timeDebug != null) {
			return timeDebug.getTotalSolveTime();
		}

		return -1;
	}

	/**
	 * Return the total number of solved performed so far for this entity
	 */
	public int getTotalNumSolvedForTimeDebug() {
		if (timeDebug != null) {
			return timeDebug.getTotalNumSolved();
		}

		return -1;
	}

	/**
	 * Reset time info for all this entity's children recursively
	 */
	private void resetTimeInfoChildren() {
		IceNodeAspect nodeAspect = getAspect(IceNodeAspect.class);
		for (IceEntity entity : nodeAspect.getChildren()) {
			if (entity instanceof EntityObject) {
				((EntityObject) entity).resetTimeInfo();
			}
		}
	}

	/**
	 * The parent chain is walked on every call and cachedSolution is overwritten each time. An
	 * entity with no parent entity returns null.
	 */
	@Override
	public Solution getSolution() {
		EntityObject parentEntity = getParentEntity();
		if (parentEntity != null) {
			cachedSolution = parentEntity.getSolution();
		} else {
			cachedSolution = null;
		}

		return cachedSolution;
	}

	/**
	 * Returns the solution where this entity lives in if the solution is the
	 * main Solution or null otherwise
	 *
	 * @return
	 */
	public Solution getMainSolution() {
		EntityObject parentEntity = getParentEntity();

		if (this instanceof Solution) {
			Solution thisAsSolution = (Solution) this;
			if (thisAsSolution.isMainSolution()) {
				return thisAsSolution;
			} else if (parentEntity != null) {
				return parentEntity.getMainSolution();
			}
		} else if (parentEntity != null) {
			return parentEntity.getMainSolution();
		}

		return null;
	}

	/**
	 *
	 * @param extremePoints
	 *            float[4] filled in this way: minX, minY, maxX, maxY.
	 */
	public void getExtremePoints(float extremePoints[]) {
		getExtremePointsChildren(extremePoints);
	}

	protected void getExtremePointsChildren(float extremePoints[]) {
		getExtremePointsChildren( this, extremePoints );
	}

	private void getExtremePointsChildren(IceEntity entity, float extremePoints[]) {
		IceNodeAspect nodeAspect = entity.getAspect( IceNodeAspect.class );

		for ( IceEntity child : nodeAspect.getChildren() ) {
			if ( child instanceof EntityObject ) {
				((EntityObject) child).getExtremePoints(extremePoints);
			} else {
				getExtremePointsChildren ( child, extremePoints );
			}
		}
	}

	/**
	 * Calculate snap info of the children
	 *
	 * @param x
	 * @param y
	 */
	public void calculateSnap(boolean x, boolean y) {
		IceNodeAspect nodeAspect = getAspect( IceNodeAspect.class );
		for (IceEntity child : nodeAspect.getChildren()) {
			if (child instanceof EntityObject) {
				((EntityObject) child).calculateSnap(x, y);
			}
		}
	}

	/**
	 * Snap based on calculated info.
	 */
	public void snap() {
		IceNodeAspect nodeAspect = getAspect( IceNodeAspect.class );
		for (IceEntity child : nodeAspect.getChildren()) {
			if (child instanceof EntityObject) {
				((EntityObject) child).snap();
			}
		}
	}

	/**
	 * Creates a deep copy
	 *
	 * @return Clone
	 */
	@Override
	public Object clone() {
		EntityObject.calledCloneCount++;
		// This always builds a plain EntityObject, whatever the runtime class. A subclass that
		// does not override clone gets a base-class copy.
		EntityObject entityClone = new EntityObject();
		return buildClone(entityClone);
	}

	@Override
	public int getClonedFromEntityHashCode() {
		return clonedFromEntityHashCode;
	}

	/**
	 * Copy data from this object to entityClone
	 *
	 * @param entityClone
	 * @return
	 */
	public EntityObject buildClone(EntityObject entityClone) {
		// The flag is raised on the clone before serial numbers are copied and lowered only after
		// children are attached, so anything that consults it sees it set for the whole copy. The
		// copied serialNumber and nextChildSerialNumber make the clone carry the source's numbers
		// rather than fresh ones.
		entityClone.setStopAssignSN(true);

		entityClone.serialNumber = serialNumber;
		entityClone.nextChildSerialNumber = nextChildSerialNumber;

		// Stays -1 on entities that were never produced by buildClone or buildClone2.
		entityClone.clonedFromEntityHashCode = this.hashCode();

		entityClone.setNonVisible( this.nonVisible );

		entityClone.proxyParent = proxyParent;
		cloneAttributeHashMap(entityClone);

		// Copy all the important information to the clone
		entityClone.setBasePoint(this.basePoint);
		// The source's dirty map is copied first, and then setDirty and setModified(true) run.
		// Whatever state the source was in, the clone always starts dirty and modified.
		entityClone.isDirty.putAll(this.isDirty);
		entityClone.setDirty();
		entityClone.setModified(true);

		// Aspects are cloned before children are attached. So when cloneChildren runs, the clone
		// already has its own IceEditableNodeAspect.
		CloneProvisoryAspectUtilities.cloneAspectsOntoClone( entityClone, getAspectsSet() );

		cloneChildren(entityClone);

		entityClone.setCloned(true);
		entityClone.setEditedByUser(this.isEditedByUser());
		entityClone.setEditedByEditor(this.isEditedByEditor());
		entityClone.setStopAssignSN(false);

		return entityClone;
	}

	/**
	 * Copy data from this object to entityClone, without aspects and children
	 *
	 * @param entityClone
	 * @return
	 */
	public EntityObject buildClone2(EntityObject entityClone) {
		// Compared with buildClone, this skips nonVisible, proxyParent, aspects, children and the
		// edited-by-editor flag. The clone still ends up dirty and modified.
		entityClone.setStopAssignSN(true);

		entityClone.serialNumber = serialNumber;
		entityClone.nextChildSerialNumber = nextChildSerialNumber;

		entityClone.clonedFromEntityHashCode = this.hashCode();

		cloneAttributeHashMap(entityClone);

		entityClone.setBasePoint(this.basePoint);
		entityClone.isDirty.putAll(this.isDirty);
		entityClone.setDirty();
		entityClone.setModified(true);

		entityClone.setCloned(true);
		entityClone.setEditedByUser(this.isEditedByUser());
		// no children to be cloned.
		entityClone.setStopAssignSN(false);

		return entityClone;
	}

	public void cloneChildren(EntityObject entityClone) {
		cloneChildren(this, entityClone);
	}

	/**
	 * EntityObject children are cloned through their own clone(), which recurses and bumps
	 * calledCloneCount. Other nodes go through their IceCloneProvisoryAspect and are added via the
	 * clone's editable node aspect instead of addToTree.
	 */
	private void cloneChildren(IceEntity entity, EntityObject entityClone) {
		IceEditableNodeAspect editAspect = entity.getAspect( IceEditableNodeAspect.class );

		for ( IceEntity child : editAspect.getChildren() ) {
			if ( child instanceof EntityObject ) {
				EntityObject cloneChild = (EntityObject) ((EntityObject) child).clone();
				entityClone.addToTree( cloneChild );
			} else {
				IceCloneProvisoryAspect cloneAspect = child.getAspect( IceCloneProvisoryAspect.class );
				IceEntity cloneChild = cloneAspect.clone();

				IceEditableNodeAspect cloneEditAspect = entityClone.getAspect( IceEditableNodeAspect.class );
				cloneEditAspect.addChild( cloneChild );
			}
		}
	}

	/**
	 * Only the id is carried into the new entity here; the remaining copying is left to
	 * buildFrameClone.
	 */
	public EntityObject frameClone(EntityObject frameCloneParent) {
		EntityObject entityClone = new EntityObject(getId());
		return this.buildFrameClone(entityClone, frameCloneParent);
	}
    
    public EntityObject buildFrameClone(EntityObject cl, EntityObject parent)
    {
    	// Serial-number assignment is held off while the clone takes this entity's numbers and
    	// while children are added. It is switched back on only after the whole subtree is built.
    	cl.setStopAssignSN(true);
    	
        cl.serialNumber = serialNumber;
        cl.nextChildSerialNumber = nextChildSerialNumber; 
        
        // The dirty map is copied first so the clone knows the same component types. setDirty then
        // marks all of them dirty and marks the children stale.
        cl.isDirty.putAll(this.isDirty);
        cl.setDirty();
        
        cl.setModified(true);
		cloneAttributeHashMap(cl);
			
		// The clone is attached to the parent before its children are cloned, so each child's
		// frameClone runs against a clone that is already in the tree.
		parent.addToTree(cl);
			
		for (Iterator childIter=this.getChildren();childIter.hasNext();)
		{
			EntityObject c=(EntityObject) childIter.next(); 
			cl.addToTree(c.frameClone(cl)); 
		}
		cl.setCloned(true);
    	cl.setEditedByUser(this.isEditedByUser());
    	
    	cl.setStopAssignSN(false);
        return cl;
    }
    
    public boolean equalsIncludingChildren(Object obj)
	{
        //First, compare the classes' own stuff. All the way up the family tree.
		boolean retVal=false;
		if (obj instanceof EntityObject)

		{
			EntityObject col=(EntityObject) obj;
			retVal = this.equals(col) && (this.getChildCount()==col.getChildCount());
			
			//perform a deep compare
			Iterator chiter=col.getChildren();
			// Children are compared pairwise in order. The count check above already makes the
			// result false when the other entity has more children.
			for (Iterator myitr=getChildren(); myitr.hasNext();)
			{
			    if (!chiter.hasNext()) return false;
			    EntityObject me=(EntityObject) myitr.next();
				retVal=retVal && me.equalsIncludingChildren(chiter.next());
				if (!retVal) return false;
			}
		}
		return retVal;
	
	}

    @Override
    @Deprecated
	public final EntityObject getParentEntity(){
	// Skips ancestors that are plain tree nodes and returns the nearest EntityObject, or null at
	// the root.
	TreeNode tn=this.getParent();
	while (tn!=null && !(tn instanceof EntityObject)){
	    tn=tn.getParent();
	} 
	return ((EntityObject) tn);
    }
    
    public final EntityObject getTopmostParentEntity()
	{
	EntityObject col=this;
	TreeNode tn=this.getParent();
	// Stops below a Solution or at the first ancestor that is not an EntityObject. It returns this
	// entity when it has no such parent.
	while (tn!=null && tn instanceof EntityObject && !(tn instanceof Solution))
	{
		col=(EntityObject) tn;
	    tn=tn.getParent();
	}
	return col;
	

    }
	
	public final Collection<EntityObject> getEntityPath(Collection<EntityObject> col)
	{
	
	    return getEntityPathToRoot(col,this);
	}
	
	protected Collection<EntityObject> getEntityPathToRoot(Collection<EntityObject> col, EntityObject entity)
	{
		if (entity!=null)
		{
		    // The recursion runs before the add, so the collection is ordered root-first. For root
		    // A > B > C, calling on C gives [A, B, C]. Unlike getTopmostParentEntity, this does
		    // not stop at a Solution.
		    col=getEntityPathToRoot(col,entity.getParentEntity());
			col.add(entity);
		}
		return col;
	}

	/**
	 * True if externalEntity or any of its ancestors equals an element of col. A null entity gives
	 * false.
	 */
	public final boolean entityPathContains(EntityObject externalEntity, Collection<EntityObject> col)
	{
	    boolean foundEntity=false;
		if (externalEntity!=null)
		{
			Iterator<EntityObject> iter=col.iterator();
				while (iter.hasNext())
				{
					EntityObject me=iter.next();
					if (externalEntity.equals(me))
					{
					    foundEntity=true;
					    break;
					}
				}
				if (!foundEntity)
				{
				foundEntity=this.entityPathContains(externalEntity.getParentEntity(), col);
			    }
			    return foundEntity;
				
				
			}
		    else
		    {
			    return false;
			}
	    }
	

    //***************************************************
	//Children To collection Routines
	//*************************************************
	
	
	
    public Iterator getChildren(){
        // Returns an iterator over the live child Vector. Adding or removing children while it is
        // in use fails fast. Use getClonedChildren when the loop changes the tree.
        validateSafeToIterate(); 
        countOfGetChildren++;
		return children.iterator();
    }
	
	@Override
	public Iterator getClonedChildren()
	{
		return new Vector<EntityObject>((Vector) children).iterator();
	}

	@Override
	public final Vector<EntityObject> getChildrenVector()
	{
	    	validateSafeToIterate();

		// The live Vector is returned, not a copy, so changes made by the caller change this
		// entity's children.
		return (Vector) children;
	}
	
	@Override
	public Vector<EntityObject> getClonedChildrenVector()
	{
		return new Vector<EntityObject>((Vector) children);
	}
	
	

	
	protected String drawDirtyBitset()
	{
		
		String bitvals="";
		for (Map.Entry<Integer,Boolean> e:isDirty.entrySet())
		{
			Integer componentType=e.getKey();
			Boolean value=e.getValue();
			if (componentType!=null && e!= null){
			// Builds tab-separated "type:bit" pairs, for example "3:1\t7:0\t", in HashMap order.
			bitvals+=componentType+":"+(value.booleanValue() ? "1":"0")+"\t";
			}
		}	
		return bitvals;
	}
	
	public boolean isDirty(int componentType)
	{
	    Boolean value = isDirty.get(componentType);
	    // A missing entry counts as dirty, so a component type that was never drawn or cleared
	    // reports dirty. Integer.MAX_VALUE always reports dirty, because setJustThisDirty(int) and
	    // setNotDirty(int) never store it.
	    return componentType==Integer.MAX_VALUE || value==null||value.booleanValue();
	}        
    
    
	
	public Attribute findAttributeByPrefix(String startsWith) {
		return getAspect(IceAttributesProvisoryAspect.class).findAttributeByPrefix(startsWith);
	}
	

	@Override
	public void setDirty(){
    	    setJustThisDirty();
    	    setChildrenDirty();
	}

	public void setJustThisDirty(){
		//set debugSetDirtyDumpHash to the hash code of an entity to dump the stack
		//whenever that entity is marked dirty
	    
		if ( this.hashCode()==debugSetDirtyDumpHash )  {
	    	Thread.dumpStack();
	    }
	    
	    setAllDirtyBits();
	}
	
	//For debugging purposes
	public void printDebugInfo() {
		System.out.println("Debug Info for: " + getOptionId() + ", " + this.getClass().getSimpleName());
		System.out.println("\tBasepoint: " + getBasePoint3f());
		System.out.println("\tWorldBase: " + getBasePointWorldSpace());
		System.out.println("\tShipping Tag: " + getShippingTag());
		System.out.println("\tisModified: " + isModified());
		System.out.println("\twasModified: " + wasModified);
		System.out.println("\tuniqueID: " + uniqueId);
	}
	
	public void setChildrenDirty(int componentType) {
		StaleProvisoryAspectUtilities.setStaleOnChildren(this, componentType, true, IceStaleProvisoryAspect.StaleRecursion.RECURSION);            
	}

	public void setDirty(int componentType) {
	    setJustThisDirty(componentType);
	    setChildrenDirty(componentType);
	}

	public void setJustThisDirty(int componentType) {
	    if ( componentType==Integer.MAX_VALUE) return;
	    isDirty.put(componentType,true);
	}
	
	public void setChildrenDirty()
	{
		StaleProvisoryAspectUtilities.setStaleOnChildren(this, true, IceStaleProvisoryAspect.StaleRecursion.RECURSION);
	}
	
	/**
	 * Marks every bit of this entity and of each ancestor entity, up to the root.
	 */
	protected void setParentDirty()
	{
		setAllDirtyBits();
		if (this.getParentEntity()!=null)
		{
			this.getParentEntity().setParentDirty();
		}
	}
	
	
	
	/**
	 * This only flips entries already in the map. Types never recorded need no entry, since
	 * isDirty reads an absent key as dirty.
	 */
	private void setAllDirtyBits()
	{
		for (Map.Entry<Integer,Boolean> e:isDirty.entrySet())
		{
			e.setValue(true);
		}	
	}
	
	
	/**
	 * This clears only the types already recorded. Any type never stored still reads as dirty
	 * afterwards.
	 */
	public void setNotDirty()
	{
		for (Map.Entry<Integer,Boolean> e:isDirty.entrySet())
		{
			e.setValue(false);
		}
	
	}
	
	public void setNotDirty(int componentType)
	{
	    if ( componentType==Integer.MAX_VALUE) return;
	    isDirty.put(componentType,false);
	
	}        

	   
	
	public void writeQuoteBucket(QuoteBucketCompiler quoteBucket,int componentType)
	{
		for(int i=0;i<getChildCount();i++)
		{
			getChildEntityAt(i).writeQuoteBucket(quoteBucket,componentType);
		}
	}
	
	public boolean addToQuoteBuckets(QuoteBucketCompiler quoteBucket, int componentType,String userTag)
	{
		boolean retVal=true;
        for(int i=0;i<getChildCount();i++)
		{
			// The short-circuit && means children after the first one that returns false are not
			// visited.
			retVal=retVal && getChildEntityAt(i).addToQuoteBuckets(quoteBucket,componentType,userTag);
		}
		return retVal;
	}
	
	public void writePanelCutlistBucket(QuoteBucketCompiler quoteBucket)
	{
		for(int i=0;i<getChildCount();i++)
		{
			getChildEntityAt(i).writePanelCutlistBucket(quoteBucket);
		}
	}
	
	public void writeExtrusionCutlistBucket(QuoteBucketCompiler quoteBucket)
        {
                for(int i=0;i<getChildCount();i++)
                {
                        getChildEntityAt(i).writeExtrusionCutlistBucket(quoteBucket);
                }
        }
	
	

	public void draw3DForProxyEntity(org.xith3d.scenegraph.Group viewGroup, int componentType)	{
		
		if (isDirty(componentType))
		{
			setNotDirty(componentType);
		}
		
		drawChildren3DForProxyEntity( viewGroup, componentType);
	}
	//inner loop that draws children (If you are overriding draw3d,
	//most likely you will want to call this method in solution type
	//items so that their children 
	//will be drawn
	public void drawChildren3DForProxyEntity(org.xith3d.scenegraph.Group viewGroup, int componentType)	{
		Iterator ch=getChildren();
		while (ch.hasNext()){
			EntityObject col=(EntityObject) ch.next();
			try {
			    // Exceptions are logged per child so one failing child does not stop its siblings
			    // from drawing.
			    col.draw3DForProxyEntity( viewGroup, componentType);
			} catch (Exception exception){
			    System.out.println("Automatically Generated Exception Log (EntityObject.drawChildren3DForProxyEntity) ["+exception.getClass()+"]: "+exception.getMessage());
			    logger.error("EntityObject.drawChildren3D caught exception: "+exception.getMessage(),exception);
			}
		}

	}

	@Override
	public void draw3D(org.xith3d.scenegraph.Group viewGroup, int componentType)	{
		// The progress update runs before the increment, so the first report passes 0.
		IceProgressManager.updateProgressStatus(draw3DCount, IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
		draw3DCount++;
		if (isDirty(componentType))
		{
			// The bit is cleared before the children draw, so a child that fails does not leave
			// this entity dirty.
			setNotDirty(componentType);
		}
		drawChildren3D(viewGroup,componentType);
	}

    @Override
    public boolean allowEmptyIceBranch()
    {
        return false;
    }
	//inner loop that draws children (If you are overriding draw3d,
	//most likely you will want to call this method in solution type
	//items so that their children 
	//will be drawn
	public void drawChildren3D(org.xith3d.scenegraph.Group viewGroup, int componentType)	{
		drawChildren3DCount++;
		// Non-EntityObject children are skipped here, not descended into. A failure in one child
		// is reported and the remaining siblings still draw.
		for(IceEntity iceEntity : NodeAspectUtilities.getChildren(this)){
			try {
				if(iceEntity instanceof EntityObject){
					EntityObject col=(EntityObject) iceEntity;
						col.draw3D(viewGroup,componentType);
					
				}
			} catch (Exception exception){
			    IceExceptionHandler.handleCrash("Entity failed to Draw in 3D : Draw3D failed",exception, this);
			}
		} 		
	}
	
	public void set3DLayer(String aspectName, int layer) {
		set3DLayer(this, aspectName, layer);
	}
	
	/**
	 * EntityObject children handle their own subtree through the public overload. Plain tree nodes
	 * are descended into directly so nested entities are still reached.
	 */
	protected void set3DLayer(IceEntity rootNode, String aspectName, int layer) {
		Iterable<? extends IceEntity> children = rootNode.getAspect(IceNodeAspect.class).getChildren();
		for (IceEntity iceEntity : children) {
			if(iceEntity instanceof EntityObject) {
				((EntityObject)iceEntity).set3DLayer(aspectName, layer);
			} else {
				set3DLayer(iceEntity, aspectName, layer);
			}
		}
	}
	
	public void set3DTransparency(String aspectName, float layer) {
		set3DTransparency(this, aspectName, layer);
	}
	
	protected void set3DTransparency(IceEntity rootNode, String aspectName, float transparency) {
		Iterable<? extends IceEntity> children = rootNode.getAspect(IceNodeAspect.class).getChildren();
		for (IceEntity iceEntity : children) {
			if(iceEntity instanceof EntityObject) {
				((EntityObject)iceEntity).set3DTransparency(aspectName, transparency);
			} else {
				set3DTransparency(iceEntity, aspectName, transparency);
			}
		}
	}
	
	@Override
	public void destroy3D()	{
		destroy3D(this);
	}
	
	private void destroy3D(IceEntity rootNode) {
		Iterable<? extends IceEntity> children = rootNode.getAspect(IceNodeAspect.class).getChildren();
		for (IceEntity iceEntity : children) {
			if(iceEntity instanceof EntityObject) {
				((EntityObject)iceEntity).destroy3D();
			} else {
				destroy3D(iceEntity);
			}
		}
	}
	
	@Override
	public void destroy3DIncludingChildren() {
		for(int i=0;i<getChildCount();i++)
		{
			getChildEntityAt(i).destroy3DIncludingChildren();
		}
		
	}
	
	@Override
	public void destroy2D()	{
		destroy2D(this);
		
	}
	
	private void destroy2D(IceEntity rootNode) {
		Iterable<? extends IceEntity> children = rootNode.getAspect(IceNodeAspect.class).getChildren();
		for (IceEntity iceEntity : children) {
			if(iceEntity instanceof EntityObject) {
				((EntityObject)iceEntity).destroy2D();
			} else {
				destroy2D(iceEntity);
			}
		}
	}
	
	
	public void cutFromTreeIncludedChildren2D()	{
		for (IceEntity iceEntity : NodeAspectUtilities.getChildren(this)) {
			if(iceEntity instanceof EntityObject) {
				((EntityObject)iceEntity).cutFromTreeIncludedChildren2D();
			}
		}
	}
	
	@Override
	public void cutChildrenFromTree()
	{
		EntityObject col=null;
		// Iterates a copy, because cutFromTree removes the child from the vector being walked.
		for (Iterator iter=getClonedChildren();iter.hasNext();)
		{
			col=(EntityObject) iter.next();
		    col.cutFromTree();
		}		
	}
	
	
	@Override
	public EntityObject getChildEntityAt(int p0) {
	    // Returns null both for an index past the end and for a child that is not an EntityObject.
	    if (super.getChildCount() > p0) {
		    TreeNode n = super.getChildAt(p0);
		    if (n!=null && n instanceof EntityObject)
		    {
		    	return (EntityObject)n;
		    } else {
		        return null;
		    }
	    } else {
	        return null;
	    }
	}        
	
	public Iterator getBreadthFirstEnumerationIterator(Class<?> type) {
		return new TypeIterator(getBreadthFirstEnumerationIterator(), type);
	}
	

	public Iterator getBreadthFirstEnumerationIterator() {
	    return new EnumerationIterator<Object>(breadthFirstEnumeration());    
	}
	
	public Iterator getDepthFirstEnumerationIterator() {
	    return new EnumerationIterator<Object>(depthFirstEnumeration());    
	}
	
	
	@Override
	public String getDescription(){
	    return "Entity Description unavailable for non-type-able entities";
	}

	public String getCSVDescription(){
	    return getDescription();
	}
	
	@Override
	public String getId(){
	    return "Entity ID unavailable";
	}

	public void setDescription(String description) {		
	}

	public void setId(String id) {		
	}

	@Override
	public void draw2D(int componentType, Ice2DContainer graphics, SolutionSetting parent) {
		draw2dCount++;
	    drawChildren2D(componentType, graphics, parent);
	}

	public void draw2DForProxyEntity(int componentType, Ice2DContainer graphics, SolutionSetting parent)
	{
		draw2D(componentType,graphics,parent);
	}

	@Override
	public void drawChildren2D(int componentType, Ice2DContainer graphics, SolutionSetting parent) {
	    drawChildren2DCount++;
		// The counter is incremented before reporting, so the first report passes 1.
		IceProgressManager.updateProgressStatus(drawChildren2DCount, IceProgressManager.ICEProgressStatusOwnerID.DRAW_2D);
		drawChildren2D(this, componentType, graphics, parent);
	}
	
	private void drawChildren2D(IceEntity rootNode, int componentType, Ice2DContainer graphics, SolutionSetting parent) {
		Iterable<? extends IceEntity> children = rootNode.getAspect(IceNodeAspect.class).getChildren();
		for (IceEntity iceEntity : children) {
			
			if(iceEntity instanceof EntityObject) {
			  ((EntityObject)iceEntity).draw2D(componentType,graphics,parent);
			} else {
				drawChildren2D(iceEntity, componentType,graphics, parent);
			}
		}
	}
	
	public void selectionMousePressed(Ray clickRay,boolean allCollided,boolean selectOnly)
	{
		
	}
	
	/**
	 * Depth-first: a TransformableEntity that contains the ray is returned before its own children
	 * are tried. Otherwise the first hit found in its subtree wins.
	 */
	public TransformableEntity pick(Ray ray)
	{
		EntityObject col=null;
		for (Iterator iter=getChildren();iter.hasNext();)
		{
			col=(EntityObject) iter.next();
			if (col instanceof TransformableEntity)
			{
				if (((TransformableEntity) col).contains(ray))
				{
					return (TransformableEntity) col;
				}
			}
			TransformableEntity picked=col.pick(ray);
			if (picked!=null)
			{
			    return picked;
			}
		}	
		return null;
	}
	
	/**
	 * Collects every match in the subtree, with each parent added before its descendants.
	 */
	public void pick(BoundingCube bc,ArrayList a)
	{
		EntityObject col=null;
		if (a==null) a=new ArrayList<Object>();
		for (Iterator iter=getChildren();iter.hasNext();)
		{
			col=(EntityObject) iter.next();
			if (col instanceof TransformableEntity)
			{
				if (((TransformableEntity) col).contains(bc))
				{
					a.add(col);
				}
			}
			col.pick(bc,a);
		}	
	}
	
	//**************************************
	//Quote Compare
	//***************************************
	
	public boolean canQuoteCompareChildren()
        {
                return true;
        }

        public boolean canQuoteCompareUserTags()
        {
                return true;
        }
	
	@Override
	public String getOptionId()
	{
		String retStr=getClass().toString();	
		
		// The text after the last '.' of "class a.b.Panel" is "Panel", giving "id hash (Panel)
		// (Count=n)".
		return getId()+" "+hashCode()+" ("+retStr.substring(retStr.lastIndexOf('.')+1,retStr.length())+")"+" (Count="+this.getCount()+")";
	}
	
	public boolean use3DElevation(){
	    IceAttributesProvisoryAspect staleAspect = getAspect(IceAttributesProvisoryAspect.class);
	    String use2DElevation = staleAspect.stringValue("Use_3D_Elevation");
	    // A missing attribute means false. Boolean.parseBoolean accepts only "true" in any case,
	    // so any other text is also false.
	    if(use2DElevation != null)
	        return Boolean.parseBoolean(use2DElevation);
	    else
	        return false;	    
	}
	
	
        
        @Override
        public void draw2DElevation(
	        int componentType,
	        Ice2DContainer ig,
	        boolean elevationIsActive,
	        SolutionSetting ss)
        {
	    drawChildren2DElevation(componentType, ig, elevationIsActive, ss);
        }

        public void drawChildren2DElevation(
	        int componentType,
	        Ice2DContainer ig,
	        boolean elevationIsActive,
	        SolutionSetting ss)
        {
	    Draw2DElevationUtilities.drawChildren2DElevation(this, new Basic2DElevationProvisionalDrawContext(componentType, ig, elevationIsActive, ss));
        }

        


	public void drawPlanDetail(
		int componentType,
		Ice2DContainer ig,
		SolutionSetting ss)
	{
		drawPlanDetailChildren(componentType,ig,ss);
	}

	protected void drawPlanDetailChildren(int componentType, Ice2DContainer ig, SolutionSetting ss)
	{
		EntityObject col=null;
		 
		for (Iterator iter=getChildren();iter.hasNext();)
		{
			col=(EntityObject) iter.next();
			col.drawPlanDetail(componentType,ig,ss);
		}
	}
	
	
	public void selectEntities(Rectangle2D.Float inBounding,boolean allCollided)
	{
	
		EntityObject col=null;
		 for (Iterator iter=getChildren();iter.hasNext();)
		{
			col=(EntityObject) iter.next();
			col.selectEntities(inBounding,allCollided);
		}
	
	}
	
	public void changeRotation(float newRot,Point3f rotatePoint)
	{
		changeRotation(this, newRot, rotatePoint);
	}
	
	/**
	 * Static so it can recurse through plain tree nodes. EntityObject children go through their
	 * own, possibly overridden, changeRotation.
	 */
	public static void changeRotation(IceEntity rootNode, float newRot, Point3f rotatePoint)
	{
		Iterable<? extends IceEntity> children = rootNode.getAspect(IceNodeAspect.class).getChildren();
		
		for (IceEntity iceEntity : children) {
			if(iceEntity instanceof EntityObject) {
				((EntityObject)iceEntity).changeRotation(newRot, rotatePoint);
			} else {
				changeRotation(iceEntity, newRot, rotatePoint);
			}
			
		}
		
	}

	/**
	 * Delegates up the entity chain. The base implementation at the root returns null.
	 */
	public Point3f getNamedPointLocalFromTransform(String namePt)
	{
		if (getParentEntity()!=null)
		{
			return getParentEntity().getNamedPointLocalFromTransform(namePt);
		}
	
		return null;
	}

	public Vector3f getNamedRotationLocalFromTransform(String namePt)
	{
		if (getParentEntity()!=null)
		{
			return getParentEntity().getNamedRotationLocalFromTransform(namePt);
		}
	
		return null;
	}
	

	@Override
	public AttributeHashMapWithUndo getAttributeHashMap()
	{
		return getAspect(IceAttributesProvisoryAspect.class).getAttributeMap();
	}
	
	
	

@Override
public void handleAttributeChange(String keyName, String newAttrib) {
	
}

	@Override
	public void modifyAttributeValue(String attributeName, String attributeValue)
	{
	    // mark the following modification as a direct host call
        HostEntityCallOnThread.beginHostCall();
        // The try/finally ends the host-call mark even if modifyValue throws, so later
        // modifications on this thread are not taken for host calls.
        try {
            getAspect(IceAttributesProvisoryAspect.class).modifyValue(attributeName, attributeValue);
        } 
        finally {
            HostEntityCallOnThread.endHostCall();;
        }
	}
	
	@Override
	public void createNewAttribute(String attributeName, String attributeValue)
	{
		//by default set all newly created attributes to be inheritable and overridable
		createNewAttribute(attributeName, attributeValue, true, true);
		
	}
	
	public void createNewAttribute(String attributeName, String attributeValue, boolean inheritable, boolean overridable)
	{
		getAspect(IceAttributesProvisoryAspect.class).createAttribute(attributeName, attributeValue, inheritable, overridable);
	}
	
	/**
	 * Stops at the nearest attribute-host ancestor and returns whatever it holds for the key, even
	 * null. Hosts further up are not consulted. The root returns null.
	 */
	public Attribute findParentAttribute(String key)
	{
		EntityObject icEntityParent = getParentEntity();
		if(icEntityParent != null)
		{
			
			if(icEntityParent.isAttributeHost())
			{		 
				return icEntityParent.getAttributeObject(key);
			}
			else
			{
				return icEntityParent.findParentAttribute(key);
			}
					
		}
		else
		{
			return null;
		}
	}
	
	public void inheritedAttributeChange(String key)
	{
		Attribute originalAttribute = null;
		if(key != null)
		{
			//make sure we still have a parent with the key that was updated
			originalAttribute = findParentAttribute(key);
			
			if(originalAttribute != null)
			{
				Attribute myAttribute = getAttributeObject(key);
				if(myAttribute != null)
				{
					// Only an entity that already has the key takes the parent's instance. The old
					// instance is kept in myAttribute so the cascade can find children still
					// sharing it.
					getAspect(IceAttributesProvisoryAspect.class).putAttribute(key, originalAttribute);
				
					//if we were inheriting anyone else's attributes then they need to be updated as well
					cascadeInheritedAttribute(myAttribute);
				}
			}
			
			
		}
		else
		{
			logger.error("ERROR [EntityObject.inheritedAttributeChange()] attribute key passed in was null");
		}
	}
	
	/**
	 * If this entity has no attribute under the key, nothing is cascaded.
	 */
	public void cascadeInheritedAttribute(Attribute originalInheritedAttribute)
	{
		String key = originalInheritedAttribute.getKey();
		Attribute originatingAttribute = getAttributeObject(key);
		
		if(originatingAttribute != null)
		{	
			Iterator children = getChildren();
			while(children.hasNext())
			{
				Object child = children.next();
				//if the child object has attributes check to see if they take inherited attributes from this node
				//if they don't cascade the update
				if(child instanceof EntityObject)
				{
					EntityObject childEntityObject = (EntityObject)child;
					
					if(childEntityObject.isAttributeHost())
					{
						//if we inherit the attribute that has been updated then update it
						if(childEntityObject.containsAttributeKey(key))
						{
							Attribute childAttribute = childEntityObject.getAttributeObject(key);
							// Identity, not equals: a child that still holds the very same
							// Attribute instance is inheriting it. A child with its own instance
							// has overridden the value and is left alone.
							if(childAttribute == originalInheritedAttribute)
							{
								childEntityObject.setModified(true);								
								childEntityObject.getAspect(IceAttributesProvisoryAspect.class).putAttribute(key, originatingAttribute);
								// Recurse with the old instance so grandchildren that shared it
								// are repointed too. Here the child's own lookup now finds the new
								// originating attribute.
								childEntityObject.cascadeInheritedAttribute(originalInheritedAttribute);
							}
						}
					}
					else
					{
						// Non-host children hold no attributes of their own, so the update passes
						// through them to their descendants.
						childEntityObject.cascadeInheritedAttribute(originalInheritedAttribute);
					}
				}	 
			}
		}
	}
	
	@Override
	public void resetAttributeInheritance()
	{
		resetAttributeInheritanceOnChildren();
	}
	
	protected void resetAttributeInheritanceOnChildren()
	{
		Iterator children = getChildren();
		while(children.hasNext())
		{
			EntityObject entityObject = (EntityObject)children.next();
			entityObject.resetAttributeInheritance();
		}
	}

	public String[] getAttributeKeys() {
		return getAspect(IceAttributesProvisoryAspect.class).getDeclaredAttributeIDsAsArray();
	}
;
	public void setFieldsFromAttributeHashMap() {}
;

	@Override
	@Deprecated
	public boolean isModified() {
		return getAspect(IceModificationProvisoryAspect.class).isModified();
	}

	@Override
	@Deprecated
	public void setModified(boolean modified) {
		// The modification aspect is set inside a host call. The finally block closes the host
		// call even on an exception.
		HostEntityCallOnThread.beginHostCall();
		try {
			getAspect(IceModificationProvisoryAspect.class).setModified(modified);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}
	
	public final AttributeProxy getAttributeProxy(Attribute key) {
		AttributeProxy retObj = null;
		if (key != null)
			retObj = getAttributeProxy(key.getKey());
		return retObj;
	}
	
	public final AttributeProxy getAttributeProxy(String key) {
		AttributeProxy retObj = null;
		// A null key returns null without a lookup. Proxies come from the shared world table.
		if (key != null)
			retObj = Solution.getWorldAttributeProxy().get(key);
		return retObj;
	}
	
	
	public void transformToWorld(Point3f base, float rotAngle, float xOffset, float yOffset, float scale) {
		for (Iterator iter = getChildren(); iter.hasNext(); ) {
			((EntityObject)iter.next()).transformToWorld(base, rotAngle, xOffset, yOffset, scale);
		}
	}

	public void setLocalVariables() {
		for (Iterator iter = getChildren(); iter.hasNext(); ) {
			((EntityObject)iter.next()).setLocalVariables();
		}		
	}

	public void removeFromTree(EntityObject child) {
		// Only a direct child is removed. Anything else, or null, is ignored.
		if (child != null && child.getParent() == this)
			remove(child);
	}

	public void addToTree(EntityObject child, int index) {
		if (child != null) {
			// The child solver is flagged for re-sorting before the child list changes.
			getChildSolver().notifyNeedsSort();
			// An index of -1 appends the child; any other index inserts at that position.
			if (index == -1)
				add(child);
			else
				insert(child, index);
			SolutionOccupantAspect aspect = getAspect(SolutionOccupantAspect.class);
			// The child joins the solution this entity belongs to, with this entity as its parent.
			// This happens before selection, inheritance and serial-number handling.
			child.getAspect(SolutionOccupantAspect.class).joinSolution(aspect.getSolution(), this);

			// Check whether or not existing and new entity is still selected
			SelectionAspectUtilities.checkAddedEntitySelection(child);

			child.handleAttributeInheritance();
			// A child gets serial numbers unless stopAssignSN is set and the child already has a
			// nonzero number.
			if (!stopAssignSN || child.getSerialNumber() == 0) {
				assignChildrenSerialNumber(child);
			}

			child.addedToTree();
		}
	}

	@Override
	public void addToTree(EntityObject child) {
		addToTree(child, -1);
	}

	public void addedToTree() {
		
	}

	/**
	 * Always returns 0, whatever the parent.
	 */
	public int getIndexForParent(EntityObject parent) {
		int pos = 0;
		return pos;
	}

	public int getChildPosition(EntityObject child) {
		return getIndex(child);
	}

	public final void checkAddedEntitySelection() {
		SelectionAspectUtilities.checkAddedEntitySelection(this);
	}

	public void printAttributeHashmap() {
		Object[] attrs = getAttributeHashMap().keySet().toArray();
		Attribute attr = null;
		int i = 0;
		for (; i < attrs.length; i++) {
			attr = getAttributeHashMap().get(attrs[i]);
			if (attr != null) {
				logger.trace("" + (i + 1) + ".\t(" + attr.hashCode() + ") " + attr.getKey() + "=" + attr.getValueAsString() + "; LikeToInherit: " + attr.isLikeToInherit() + "; editByUser: " + attr.isEditedByUser() + "; alreadyConfirmed: " + attr.isAlreadyConfirmed() + "; Owned by ");
				if (attr.getOwner() != null)
					logger.trace(attr.getOwner().hashCode() + " (" + attr.getOwner().getId() + ":" + attr.getOwner().getClass() + ")");
				else
					logger.trace("Not Set");
			} else
				logger.trace("" + (i + 1) + ".\t ERROR:Attribute is null");
		}
		logger.trace("---------------------------------");
		logger.trace("Printed " + i + " items of this: " + this.hashCode());
	}

	/**
	 * The full flag is ignored; every field is written.
	 */
	protected void writeXMLFields(XMLWriter writer, boolean full, PersistentFileManager.FileWriter fileWriter) throws IOException  {
		writeXMLFields(writer, fileWriter);
	}

	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException {
		writer.writeTextElement("id",      getId());
		writer.writeTextElement("description", getDescription());
		writer.writeTextElement("basePoint", getBasePoint3f() + "");
		writer.writeTextElement("isCloned", isCloned + "");
		writer.writeTextElement("editedByUser", editedByUser + "");
		writer.writeTextElement("stopAssignSN", stopAssignSN + "");
		writer.writeTextElement("serialNumber", serialNumber + "");
		writer.writeTextElement("nextChildSerialNumber", nextChildSerialNumber + "");
		// uniqueId must be set before writing, because toString is called on it.
		writer.writeTextElement("uniqueId",uniqueId.toString() + "");
		writer.writeTextElement("editedByEditor", getAspect(IceModificationProvisoryAspect.class).isEditedByEditor() + "");
		// These two tags are written only for non-visible entities. The reader defaults them to
		// false and 0.
		if (isNonVisible()) {
			writer.writeTextElement("isNonVisible", nonVisible + "");
			writer.writeTextElement("nonVisibleQuantity", nonVisibleQuantity + "");
		}
		writer.writeTextElement("hashCodeAndTimeStampForProxyEntity", getHashCodeAndTimeStampForProxyEntities());
		// The count comes first, followed by ElevID0 to ElevID(n-1). A count of 2 writes ElevID0
		// and ElevID1, and the reader loops over the same count.
		writer.writeTextElement("clusterElevationIDs", getElevationList().size() + "");
		for (int i = 0; i < getElevationList().size(); i++) {
			Long elevID = getElevationList().get(i);
			writer.writeTextElement("ElevID" + i, elevID + "");
		}
	}


	/**
	 * Defaults to a full write.
	 */
	protected void writeXMLAttributes(XMLWriter writer) throws IOException {
		writeXMLAttributes(writer, true);	
	}

	protected void writeXMLAttributes(XMLWriter writer, boolean full) throws IOException {
		String key = null;
		Attribute attr = null;
		String attrTag = "Attribute";
		// Attribute tags are numbered from 1: Attribute1, Attribute2, and so on.
		int attributecount = 1 ;
		for (Iterator iter = getAttributeHashMap().values().iterator(); iter.hasNext();) {
			attr = (Attribute)iter.next();
			key =  attr.getKey();
			writer.writeElement(attrTag + attributecount);
			writer.writeTextElement("key", key);
			writer.writeTextElement("currentSetting", attr.getValueForXML() + "");
			// The last argument is true when another entity owns the attribute, meaning this
			// entity holds it by inheritance.
			int flags = net.dalmedex.icebox.utilities.AttributeUtilities.gatherAttributeInstanceFlagsToWrite(writer, attr, attr.getOwner() != this);
			
			// The flags written depend on whether the attribute is written on its own instance
			// or on an inherited one.
			writer.writeTextElement("flags", flags + "");
			writer.closeElement(attrTag + attributecount++);
		}
	}

	/* Subclasses that do not write children may override this method as a no-op.
	 */
	protected void writeXMLChildren(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException {
		SerializerProvisoryWriteContext context = new SerializerProvisoryWriteContext(writer, fileWriter);
		// A child with a serializer aspect writes itself through that aspect. A child without one
		// is written only if it is an EntityObject; otherwise it is skipped.
		for (IceEntity entity : getAspect(IceNodeAspect.class).getChildren()) {
			IceSerializerProvisoryAspect serializerAspect = entity.findAspect(IceSerializerProvisoryAspect.class);
			if (serializerAspect != null) {
				serializerAspect.writeToXML(context);
				continue;
			}
			if (entity instanceof EntityObject)
				((EntityObject)entity).writeToXMLFile(writer, fileWriter);	
		}
	}

	public void readChildrenFromXML(Node node, PersistentFileManager.FileReader fileReader) {
		// A cancelled load clears the solution and stops, but only if there is a solution. Without
		// one, loading continues.
		if(shouldCancelLoad()) {
			Solution sol = getSolution();
			if(sol != null) {
				sol.scheduleClear();
				return;
			}
		}
		Node tempNode = findChildNodeByName("children", node);
		if(tempNode == null) {
			return; // no children => nothing to read
		}
		
		NodeList children = tempNode.getChildNodes();
		IceSerializerProvisoryAspect serializerAspect = findAspect(IceSerializerProvisoryAspect.class);
		if(serializerAspect != null) {
			for(int i = 0; i < children.getLength(); ++i) {
				Node child = children.item(i);
				SerializerProvisoryReadContext context = new SerializerProvisoryReadContext(child, fileReader);
				try {
					// An IOException on one child is logged, and the loop moves on to the next
					// child.
					serializerAspect.readChildFromXML(context);
				} catch(IOException e) {
					logger.error(String.format("Could not read a child entity: %s", e.getMessage()));
				}
			}
		} else {
			for(int i = 0; i < children.getLength(); ++i) {
				addEntityToTreeGeneral(children.item(i), this, fileReader);
			}
		}
		// The "children" node is removed once read, so a later call finds no children and returns
		// early.
		node.removeChild(tempNode);
	}

	public void setReportRequiresImages(boolean requiresImages){
		reportRequiresImages=requiresImages;
	}

	public boolean reportRequiresImages() {
		return reportRequiresImages;
	}

	public Element getXMLRoot(Report report) {
		// The report's image requirement applies only while the quote XML is built. The previous
		// value is put back before the element is returned.
		boolean tempReportRequiresImages = reportRequiresImages();
		setReportRequiresImages(report.requiresImages());

		DocumentBuilderFactory dbf = IceApp.getDocumentBuilderFactory();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			StringBuffer xml = new StringBuffer("<?xml version='1.0' encoding='Windows-1252' ?>"
					+ "<Quote>");
			((TypeableEntity) this).getQuoteXML(xml,
					report.getQuoteXMLType(), -1);
			xml.append("</Quote>");

			String xmlString = xml.toString();
			Document dom = db.parse(new ByteArrayInputStream(xmlString
					.getBytes()));
			Element element = dom.getDocumentElement();
			setReportRequiresImages(tempReportRequiresImages);
			return element;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null element returns the default, "" here.
	 */
	public String getValueFromXML(String tagName, Element element) {
		return getValueFromXML(tagName, element, "");
	}

	public String getValueFromXML(String fieldID, net.dalmedex.icebox.utilities.Element element) {
		return getValueFromXML(fieldID, element, "");
	}

	public String getValueFromXML(String tagName, Element element, String defaultValue) { 
		if (element == null) {
			return defaultValue;
		}
		return getStringValueFromXML(tagName, element, defaultValue);
	}

	public String getValueFromXML(String fieldID, net.dalmedex.icebox.utilities.Element element, String defaultValue) {
		if (element == null) {
			return defaultValue;
		}
		return getStringValueFromXML(fieldID, element, defaultValue);
	}

	protected IceMethodOverrideDetector.OverrideStatus getOverrideStatus(Class<?> expectedClass, String methodName, Class<?>[] parameters) {
		return MethodOverrideDetectorObtainer.get().getOverrideStatus(this, expectedClass, methodName, parameters);
	}

	protected Class<?> getExpectedClassForSetFieldInfoFromXML() {
		return EntityObject.class;
	}

	/**
	 * Dispatches between a legacy setFieldInfoFromXML override and the built-in reader. The base
	 * setFieldInfoFromXML wraps its call back into this method in beginHostCall/endHostCall. When
	 * a host call is waiting for acknowledgement, this method acknowledges it and runs the
	 * built-in reader, so it does not call the override again.
	 */
	protected final void setFieldInfoFromXMLGeneral(Node node, IceEntity parent, PersistentFileManager.FileReader fileReader) {
		// Calls a legacy override directly if there is one; otherwise runs this class's own implementation.
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			// We're probably executing on the host thread now. Acknowledge the host call.
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if(getOverrideStatus(getExpectedClassForSetFieldInfoFromXML(), "setFieldInfoFromXML",
		                            setFieldInfoFromXMLParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
			// Not on the host thread and the override needs to be called.
			if(parent != null && !(parent instanceof EntityObject)) {
				// The cast below needs an EntityObject parent. A null parent is allowed through.
				throw new IllegalArgumentException(
						"EntityObject::setFieldInfoFromXMLGeneral has to call a legacy override, but the parent is not an EntityObject like the legacy object needs.");
			}

			setFieldInfoFromXML(node, (EntityObject) parent, fileReader);
			return;
		}
		setFieldInfoFromXMLGeneralInternal(node, parent, fileReader);
	}

	// Sets this instance's fields from the given XML node.
	protected void setFieldInfoFromXMLGeneralInternal(Node xmlelement, IceEntity parent, PersistentFileManager.FileReader fileReader) {
		Point3f basePoint3f = new Point3f();
		setId(getStringValueFromXML("id", xmlelement, ""));
		setDescription(getStringValueFromXML("description", xmlelement, ""));
		try {
			// An invalid base point falls back to the origin.
			basePoint3f = getPoint3fValueFromXML("basePoint", xmlelement, new Point3f(0f,0f,0f));
		}catch (IllegalArgumentException e) {
			logger.error("EntityObject.setFieldInfoFromXML(), upgrading invalid base point- [NaN]", e);
		}
		setBasePoint(basePoint3f);
		setCloned(getBooleanValueFromXML("isCloned", xmlelement, false));

		boolean nonVisible = getBooleanValueFromXML("isNonVisible", xmlelement, false);
		int nonVisibleQuantity = getIntValueFromXML("nonVisibleQuantity", xmlelement, 0);
		// Non-visible loading applies only to TypeableEntity, because handleNonVisibleItemLoad
		// casts to it.
		if (nonVisible && this instanceof TypeableEntity) {
			handleNonVisibleItemLoad(nonVisibleQuantity);
		}

		Solution curSolution = getSolution();
		// Solutions older than 1202 always count as user-edited. Otherwise a missing tag also
		// means true.
		if (curSolution != null && curSolution.isVersionBefore1202) {
			setEditedByUser(true);
		} else {
			setEditedByUser(getBooleanValueFromXML("editedByUser", xmlelement, true));
		}

		stopAssignSN     = getBooleanValueFromXML("stopAssignSN",     xmlelement, false);
		setSerialNumber(getIntValueFromXML("serialNumber", xmlelement, 0));
		nextChildSerialNumber = getIntValueFromXML("nextChildSerialNumber", xmlelement, 1);

		// -1 means no id was stored, so a fresh id is taken from the pool. A stored id is reserved
		// in the pool instead. A non-numeric value makes parseLong throw.
		uniqueId = Long.parseLong(getStringValueFromXML("uniqueId", xmlelement, "-1"));
		if (uniqueId == -1) {
			uniqueId = IDPool.getIDPool().getUniqueId();
		}
		else {
			IDPool.getIDPool().reserveUniqueId(uniqueId);
		}
		
		String hashCodeAndTimeStamp = getStringValueFromXML("hashCodeAndTimeStampForProxyEntity", xmlelement, null);
		setHashCodeAndTimeStampForProxyEntities(hashCodeAndTimeStamp);
		
		// A missing or empty editedByEditor tag reads as false.
		String tempValue = getChildElementValue("editedByEditor", xmlelement);
		if (tempValue != null && tempValue.length() > 0) {
			setEditedByEditor(Boolean.valueOf(tempValue).booleanValue());
		} else {
			setEditedByEditor(false);
		}
		
		// A missing count reads as -1, so the loop below does not run.
		int clusterElevationIDs = getIntValueFromXML("clusterElevationIDs", xmlelement, -1);
		
		// Ids are appended to the existing elevation list; the list is not cleared first.
		for (int i = 0; i < clusterElevationIDs; i++) {
			Long elevationID = Long.parseLong(getStringValueFromXML("ElevID" + i, xmlelement, "-1"));
			getElevationList().add(elevationID);
		}
	}

	public void handleNonVisibleItemLoad(int nonVisibleQuantity) {
		TypeableEntity thiz = (TypeableEntity) this;
		NonVisibleItemController controller = NonVisibleItemController.createInstance(getSolution());
		controller.addWaitingItem(thiz, nonVisibleQuantity);
	}

	protected void setFieldInfoFromXML(Node xmlelement, DefaultMutableTreeNode parent, PersistentFileManager.FileReader fileReader) {
		if (getParent() != null && !(parent instanceof IceEntity)) {
			throw new IllegalArgumentException("EntityObject::setFieldInfoFromXML was given a node that is not any kind of entity.");
		}
		// The finally block makes sure endHostCall runs even if reading throws, so begin and end
		// calls stay paired.
		HostEntityCallOnThread.beginHostCall();
		try {
			setFieldInfoFromXMLGeneral(xmlelement, (IceEntity) parent, fileReader);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}

	public void setAttributeHashMapFromXML(Node xmlElement) {
		NodeList attributes = null;
		Node attrNode       = null;
		Attribute attr = null;
		AttributeProxy attrProxy = null;
		Attribute parentAttr     = null;
		String key          = null;
		Integer attributeInstanceFlags = null;
		boolean proceed     = false;
		boolean childNodeFound = false;
		// Inherited entries are resolved against the parent and the world attribute proxies.
		// Non-inherited entries are created directly and bound to this entity.
		Node childNode = EntityObject.findChildNodeByName("attributes", xmlElement);
		if (childNode != null) {
			childNodeFound = true;
		}
		if (childNodeFound) {
			IceAttributesProvisoryAspect attributesAspect = getAspect(IceAttributesProvisoryAspect.class);
			attributes = childNode.getChildNodes();
			for (int i = 0; i < attributes.getLength(); i++) {
				attrNode = attributes.item(i);
				attr = null;
				attributeInstanceFlags = net.dalmedex.icebox.utilities.AttributeUtilities.getAttributeInstanceFlagsIfPresent(attrNode);
				if (net.dalmedex.icebox.utilities.AttributeUtilities.isAttributeInherited(attrNode, attributeInstanceFlags)) {
					key = getChildElementValue("key", attrNode);
					try {
						parentAttr = findAttributeFromParent(key);
					} catch (Exception e) {
						System.out.println("Automatically Generated Exception Log (EntityObject.setAttributeHashMapFromXML) [" + e.getClass() + "]: " + e.getMessage());
						e.printStackTrace();
						parentAttr = null;
					}
					attrProxy = getAttributeProxy(key);
					if (attrProxy != null) {
						proceed = true;
						// For proxies marked for cleanup, only keys local to this entity go on.
						if (shouldCleanup(attrProxy)) {
							proceed = isLocalAttribute(attrProxy.getKey());
						}
						if (proceed) {
							// With allow_inheritance set, this entity stores the parent's own
							// attribute object rather than a copy.
							proceed = !attrProxy.isFlagSet("allow_inheritance");
							if (proceed) {
								String currentSetting = getChildElementValue("currentSetting", attrNode);
								// getChildElementValue gives null both when the element is absent
								// and when it is empty. The tag count tells the two cases apart.
								if (currentSetting == null) {
									// An empty currentSetting element is read as an empty value.
									if (((net.dalmedex.icebox.utilities.Element)attrNode).getElementsByTagName("currentSetting").getLength() > 0) {
										currentSetting = "";
									}
								}
								if (currentSetting != null) {
									attr = createAttribute(attrNode, attributeInstanceFlags);
									if (attr != null) {
										attr.setOwner(this);
										attr.setInheritanceModifiedOnLoad(true);
									}
								} else {
									// Without a stored setting, the entity takes a clone of the
									// parent's attribute, and that clone does not reflect.
									if (parentAttr != null) {
										attr = (Attribute)parentAttr.clone();
									}
									if (attr != null) {
										attr.setOwner(this);
										attr.setInheritanceModifiedOnLoad(true);
										attr.setWantToReflect(false);
									}
								}
							} else {
								attr = parentAttr;
							}
						}
					}
				} else {
					attr = createAttribute(attrNode, attributeInstanceFlags);
					if (attr != null) {
						attr.setEntity(this);
						attr.postLoadFromXML();
						// Any user-edited attribute marks the whole entity as edited by editor.
						if (attr.isEditedByUser() && !isEditedByEditor()) {
							setEditedByEditor(true);
						}
					}
				}

				// Static attributes are only stored when they are indicators.
				try {
					// Non-static attributes are always stored.
					if (attr != null && (!attr.getAttributeProxy().isStatic() || (attr.getAttributeProxy().isStatic() && attr.getAttributeProxy().isIndicator()))) {
						attributesAspect.putAttribute(attr.getKey(), attr);
					}
				} catch (Exception e) {
					System.out.println("Automatically Generated Exception Log (EntityObject.setAttributeHashMapFromXML # 2) [" + e.getClass() + "]: " + e.getMessage());
					e.printStackTrace();
				}				
			}
		}
		
		// Plugin adapters run after every attribute has been read, and before the blank user tag
		// is handled.
		for (IceKeyAlikeAdapter adapter : PluginManager.getKeyAlikeCustomizer().getIceKeyAlikeAdapters()) {
			adapter.setAttributeHashMapFromXML(this);
		}
		handleBlankUserTag1();
	}

	protected final boolean shouldCleanup(AttributeProxy attrProxy) {
		boolean retObj = false;
		// Wall segments never clean up. Other entities clean up only when the proxy flag equals 1.
		if (this instanceof AbstractWallSegment) {
			retObj = false;
		} else {
			retObj = attrProxy.getFlag("perform_inheritance_parasite_cleanup").intValue() == 1 ? true : false;
		}
		return retObj;
	}

    public Attribute findAttributeFromParent(String key) {
        // The end call is in finally so the host-call marker is cleared even when the lookup
        // throws.
        HostEntityCallOnThread.beginHostCall();
        try {
            return getAspect(IceAttributesProvisoryAspect.class).findAttributeFromParent(key);
        } finally {
            HostEntityCallOnThread.endHostCall();
        }
    }

    public static float getDealerPriceMarkupMultiplier(String partnerCode) {

        // The code is lower-cased before the lookup, so "ABC" and "abc" resolve alike. A null code
        // is passed through unchanged.
        if (partnerCode != null)
            partnerCode = partnerCode.toLowerCase();

        float partnerPointsForManufacturer = PartnerPoints.getPartnerPointsForManufacturer(partnerCode);

        // The arithmetic is in float because partnerPointsForManufacturer is a float. For example,
        // 20 points gives 100 / 80 = 1.25 and 0 points gives 1.0.
        float markupValue = 100 / (100 - partnerPointsForManufacturer);

        return markupValue;
    }

    /**
     * Given a node steal away the proxyKey and the value to create a brand new attribute
     * using an attribute proxy.
     *
     * @param node the node describing the attribute in question
     * @return the new attribute or null if it can't be created for some reason
     */
    protected final Attribute createAttribute(Node node, Integer param) {


        String key = getChildElementValue("key", node);
        String value = getStringValueFromXML("currentSetting", node, "");
        value = XMLWriter.unReplaceReserved(value);


        // The flags array is indexed by AttributeInstanceFlagsEnum ordinals, so its order must
        // match that enum.
        boolean[] attributeInstanceFlags = net.dalmedex.icebox.utilities.AttributeUtilities.getCurrentlyWrittenAttributeInstanceFlags(node, param);
        boolean LikeToInherit = attributeInstanceFlags[net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum.LikeToInherit.ordinal()];
        boolean IsWantToReflect = attributeInstanceFlags[net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum.IsWantToReflect.ordinal()];
        boolean EditedByUser = attributeInstanceFlags[net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum.IsEditedByUser.ordinal()];
        boolean AlreadyConfirmed = attributeInstanceFlags[net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum.IsAlreadyConfirmed.ordinal()];
        boolean IsNull = attributeInstanceFlags[net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum.IsNULL.ordinal()];
        boolean isDynamicCatalogItem = attributeInstanceFlags[net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum.IsDynamic.ordinal()];


        Attribute retMe = null;
        try {
            // Both normalisations run before AttributeValueUpgrades, so the upgrade step sees the
            // canonical style name and a Split_Top of "true" or "false". Split_Top values other
            // than yes, no, true or false are left as they are.
            if (key.equals("DWL_Frame_Style_Name"))
                value = StyleUtilities.convertToValidStyleName(value);
            if (key.equals("Split_Top")) {
                if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")) {
                    value = "true";
                } else if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false")) {
                    value = "false";
                }
            }

            value = AttributeValueUpgrades.upgradeAttributeValue(key, value);

            // The dynamic proxy must be registered before the proxy lookup below, or the lookup
            // for this key would not find it. A missing catalogType tag is read as "unknown".
            if (isDynamicCatalogItem) {
                // type lookup
                String catalogTypeStr = getStringValueFromXML("catalogType", node, "unknown");
                CatalogOptionObject.Type catType = CatalogOptionObject.Type.getType(catalogTypeStr);
                ICEBroker.createDynamicProxy(catType, key, OptionAttributeProxy.class);
            }

            AttributeProxy proxy = Solution.attributeProxyByName(key);
            if (proxy != null) {
                Class<? extends Attribute> cls = proxy.getAttributeClass(); // the class of attribute to use
                // substring(5) drops the four letters of "User" plus the next character, so
                // "User_Colour" becomes "Colour". Keys found through any other proxy type keep
                // their full name.
                if (key.startsWith("User") && proxy instanceof UserStringAttributeProxy)
                    key = key.substring(5);
                retMe = Attribute.createAttributeObject(cls, key, value);

                // Flags from the file are applied only on the proxy path. Attributes built without
                // a proxy keep their default flags.
                retMe.setLikeToInherit(LikeToInherit);
                retMe.setWantToReflect(IsWantToReflect);
                retMe.setEditedByUser(EditedByUser);
                retMe.setAlreadyConfirmed(AlreadyConfirmed);
                retMe.setNULL(IsNull);

            } else {
                // user attributes without a proxy
                if (key.startsWith("User")) {
                    retMe = Attribute.createAttributeObject(UserStringAttribute.class, key.substring(5), value);
                } else if (!Solution.worldRemovedAttributeProxies.contains(key)) {
                    // missingProxiesLogged is static, so each unknown key is logged at most once
                    // across all entities.
                    if (!missingProxiesLogged.contains(key)) {
                        missingProxiesLogged.add(key);

                        logger.error("Error [EntityObject.createAttribute()], CANNOT find proxy for: (key: " + key + ", value: " + value + "), entity: " + this);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log (EntityObject.createAttribute) [" + e.getClass() + "]: " + e.getMessage());
            logger.error("ERROR [EntityObject.createAttribute()], " + e);
            e.printStackTrace();
        }
        return retMe;
    }

    /**
     * convenience function for getting int value read from a node.
     *
     * @param key        the key
     * @param node       the current node
     * @param defaultVal the default value
     * @return the value at that key, or the default value if the key isn't present
     */
    @Deprecated
    protected int getIntValueFromXML(String key, org.w3c.dom.Node node, int defaultVal) {
        String s = getChildElementValue(key, node);
        if (s == null)
            return defaultVal;
        // Only an absent tag gives the default. A present value that is not numeric throws
        // NumberFormatException.
        return Integer.parseInt(s);
    }

    /**
     * convenience function for getting int value read from a node.
     *
     * @param key        the key
     * @param node       the current node
     * @param defaultVal the default value
     * @return the value at that key, or the default value if the key isn't present
     */
    protected int getIntValueFromXML(String key, Node node, int defaultVal) {
        String s = getChildElementValue(key, node);
        if (s == null)
            return defaultVal;
        return Integer.parseInt(s);
    }

    /**
     * convenience function for getting boolean value read from a node.
     *
     * @param key        the key
     * @param node       the current node
     * @param defaultVal the default value
     * @return the value at that key, or the default value if the key isn't present
     */
    @Deprecated
    protected boolean getBooleanValueFromXML(String key, org.w3c.dom.Node node, boolean defaultVal) {
        return getBooleanFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    /**
     * convenience function for getting boolean value read from a node.
     *
     * @param key        the key
     * @param node       the current node
     * @param defaultVal the default value
     * @return the value at that key, or the default value if the key isn't present
     */
    protected boolean getBooleanValueFromXML(String key, Node node, boolean defaultVal) {
        return getBooleanFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    private boolean getBooleanFromXMLString(boolean defaultVal, String value) {
        boolean retVal = defaultVal;
        try {
            if (value != null) {
                // Boolean.valueOf never throws. It gives true only for "true" in any case, so a
                // present value such as "yes" gives false rather than the default.
                retVal = Boolean.valueOf(value);
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log (EntityObject.getBooleanFromXMLString) [" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();

        }
        return retVal;
    }

    /**
     * Convenience function for getting String value read from a node.
     *
     * @param key        the tag to lookup
     * @param node       the node
     * @param defaultVal the default value
     * @return the String found there or defaultVal
     */
    @Deprecated
    protected final String getStringValueFromXML(String key, org.w3c.dom.Node node, String defaultVal) {
        return getStringFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    /**
     * Convenience function for getting String value read from a node.
     *
     * @param key        the tag to lookup
     * @param node       the node
     * @param defaultVal the default value
     * @return the String found there or defaultVal
     */
    protected final String getStringValueFromXML(String key, Node node, String defaultVal) {
        return getStringFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    private String getStringFromXMLString(String defaultVal, String value) {
        if (value != null) {
            // A present but empty value is returned as is, not replaced by the default.
            return value;
        }
        return defaultVal;
    }

    /**
     * Parse a String to a Tuple
     * This function requires the string be in the format of:  x,y,z
     * or
     * (x,y,z)
     *
     * @param tuple  we put the answer into here
     * @param newVal the String version of the Tuple3f we are wanting to parse to a Tuple3f
     * @return return the tuple so we can chain method calls
     * @throws StringParsingException
     * @throws IllegalArgumentException
     */
    @Deprecated
    protected <E extends Tuple3f> E stringToTuple3f(E tuple, String newVal) throws IllegalArgumentException, StringParsingException {
        if (newVal == null)
            throw new IllegalArgumentException("Cannot parse null String to a Tuple3f.");
        int i1;
        int i2 = 0;
        // The opening parenthesis is optional, and parsing starts after the first "(" if there is
        // one. The text ends at the first ")" or at the end of the string. For example, "(1, 2,
        // 3)" and "1,2,3" both give (1, 2, 3).
        if ((i1 = newVal.indexOf("(")) != -1) {
            i2 = i1 + 1;
        }
        i1 = newVal.indexOf(")");
        if (i1 == -1) {
            i1 = newVal.length();
        }
        newVal = newVal.substring(i2, i1);
        String[] toFloats = newVal.split(",");
        // Exactly three comma-separated parts are required, so "1,2" or "1,2,3,4" throws
        // StringParsingException.
        if (toFloats.length == 3) {
            // Float.parseFloat accepts "NaN", which is why each component is checked explicitly.
            // Non-numeric text throws NumberFormatException instead. Components are written one at
            // a time, so a failure can leave the passed tuple partly changed.
            tuple.x = Float.parseFloat(toFloats[0].trim());
            if (Float.isNaN(tuple.x)) {
                throw new IllegalArgumentException("String[" + newVal + "] has a X value that is invalid[" + tuple.x + "]");
            }
            tuple.y = Float.parseFloat(toFloats[1].trim());
            if (Float.isNaN(tuple.y)) {
                throw new IllegalArgumentException("String[" + newVal + "] has a Y value that is invalid[" + tuple.y + "]");
            }
            tuple.z = Float.parseFloat(toFloats[2].trim());
            if (Float.isNaN(tuple.z)) {
                throw new IllegalArgumentException("String[" + newVal + "] has a Z value that is invalid[" + tuple.z + "]");
            }
        } else {
            throw new StringParsingException("String[" + newVal + "] Cannot be parsed to a Tuple3f.");
        }
        return tuple;
    }

    /**
     * Convenience function for getting a Point3f value read from a node.
     *
     * @param key        the tag to lookup
     * @param node       the node
     * @param defaultVal the default value
     * @return the Point3f found there or defaultVal
     */
    @Deprecated
    protected Point3f getPoint3fValueFromXML(String key, org.w3c.dom.Node node, Point3f defaultVal) {
        return getPointFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    /**
     * Convenience function for getting a Point3f value read from a node.
     *
     * @param key        the tag to lookup
     * @param node       the node
     * @param defaultVal the default value
     * @return the Point3f found there or defaultVal
     */
    protected Point3f getPoint3fValueFromXML(String key, Node node, Point3f defaultVal) {
        return getPointFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    private Point3f getPointFromXMLString(Point3f defaultVal, String value) {
        if (value == null) {
            // The default instance itself is returned. A parsed value is always a new Point3f.
            return defaultVal;
        }
        return stringToTuple3f(new Point3f(), value);
    }

    @Deprecated
    protected Colorf getColor3fValueFromXML(String key, org.w3c.dom.Node node, Colorf defaultVal) {
        return getColorFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    protected Colorf getColor3fValueFromXML(String key, Node node, Colorf defaultVal) {
        return getColorFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    private Colorf getColorFromXMLString(Colorf defaultVal, String value) {
        if (value == null) {
            return defaultVal;
        }
        Tuple3f tuple = stringToTuple3f(new Point3f(), value);
        // Components are read on a 0–255 scale and divided down to 0–1, so "255,128,0" becomes
        // (1.0, about 0.502, 0.0).
        return new Colorf(tuple.x / 255, tuple.y / 255, tuple.z / 255);
    }

    @Deprecated
    protected Vector3f getVector3fValueFromXML(String key, org.w3c.dom.Node node, Vector3f defaultVal) {
        return getVectorFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    protected Vector3f getVector3fValueFromXML(String key, Node node, Vector3f defaultVal) {
        return getVectorFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    private Vector3f getVectorFromXMLString(Vector3f defaultVal, String value) {
        if (value == null) {
            return defaultVal;
        }
        return stringToTuple3f(new Vector3f(), value);
    }

    /**
     * Finds the first value present associated with the given xml tag.
     *
     * @param tag  the tag
     * @param node the node to search in
     * @return the value as a string, or null
     */
    private String getChildElementValue(String tag, org.w3c.dom.Node node) {
        return XmlFileUtilities.getChildElementValue(tag, node);
    }

    protected final String getChildElementValue(String tag, Node node) {
        return XmlFileUtilities.getChildElementValue(tag, node);
    }

    /**
     * Searches the children of the given node for one with the given name.
     *
     * @param name the tag name we expect to find in the node
     * @param node the node to search in
     * @return the node we want, or null
     */
    protected static Node findChildNodeByName(String name, Node node) {
        return XmlFileUtilities.findChildNodeByName(name, node);
    }

    /**
     * Since sub-classes may have abort-able loading code, but unknowable to solution
     * we implement this getter here.
     *
     * @return true if loading should stop
     */
    public boolean shouldCancelLoad() {
        return cancelLoad;
    }

    protected EntityObject loadCatalogXML(Node node) {
        return null;
    }

    protected boolean isCatalogNode(String nodeName) {
        return false;
    }

    public final IceEntity addEntityToTreeGeneral(Node node, IceEntity parent, PersistentFileManager.FileReader reader) {
        IceEntity me = null;
        // A node with no child nodes yields null and nothing is added to the tree.
        if (node.getChildNodes().getLength() > 0) {

            // look for "fields" node and see if a loader exists for that code
            // if it does, use it to load and afterwards we're done
            // if it doesn't, continue processing as before
            Node fields = findChildNodeByName("fields", node);
            EntityXMLLoader loader = null;
            if (fields != null) {
                String code = getChildElementValue("type", fields);
                loader = EntityXMLLoaders.getLoaderForType(code);
            }
            // A registered loader takes over the whole load and its result is returned as is. The
            // parent is cast to EntityObject here, so it must be an EntityObject or null.
            if (loader != null) {
                // we have a loader, use it
                return loader.load(node, (EntityObject)parent, reader);
            } else {
                // check if it is a catalog node (designated by isCatalogNode) overriden by derived classes
                // load the catalog xml, add it to tree if appropriate
                if (isCatalogNode(node.getNodeName())) {
                    // A catalog entity is returned without reading its children or running
                    // handleUpgrades(). Subclasses that override isCatalogNode must also override
                    // loadCatalogXML, or null is returned and nothing is added.
                    EntityObject catalogEntity = loadCatalogXML(node);
                    if (catalogEntity != null && parent != null) {
                        ((EntityObject)parent).addToTree(catalogEntity);
                    }
                    return catalogEntity;
                }

                // default loading code
                me = newEntityGeneral(node);
            }
        }

        if (me instanceof EntityObject) {
            EntityObject meObject = (EntityObject)me;
            boolean isAllWallIntersections = true;
            // When the solution's isVersionAfter1083 flag is false, an IntersectionFactory entity
            // is neither added to the parent nor loaded from its own fields. Its children are
            // still read and handleUpgrades() still runs.
            if (getSolution() != null && !getSolution().isVersionAfter1083) {
                isAllWallIntersections = !(meObject instanceof IntersectionFactory);
            }
            if (me != null && isAllWallIntersections) {
                // In the default order the entity is attached to its parent before it loads its
                // own fields and children. Subclasses returning true from buildDownTreeBeforeAdd()
                // are attached only after their children have been read.
                if (!meObject.buildDownTreeBeforeAdd() && parent != null) {
                    // basic tree building order
                    if (parent instanceof EntityObject) {
                        ((EntityObject)parent).addToTree(meObject);
                    } else {
                        parent.getAspect(IceEditableNodeAspect.class).addChild(meObject);
                    }
                }
                meObject.loadSelfFromXMLGeneral(node, parent, reader);
            }
            if (meObject != null) {
                meObject.readChildrenFromXML(node, reader);
            }
            // buildDownTreeBeforeAdd() is called twice, before and after the children are read. An
            // override must return the same value both times, or the entity is added to the parent
            // twice or never.
            if (me != null && isAllWallIntersections && meObject.buildDownTreeBeforeAdd() && parent != null) {
                // custom tree building order (delays add to tree to later, after children are added)
                // add to tree after loading
                if (parent instanceof EntityObject) {
                    ((EntityObject)parent).addToTree(meObject);
                } else {
                    parent.getAspect(IceEditableNodeAspect.class).addChild(meObject);
                }
            }
            if (meObject != null) {
                // Upgrades run last, after the entity is in the tree and its fields and children
                // are loaded.
                meObject.handleUpgrades();
            }
        } else if (me instanceof IceEntity) {
            // first add me to the parent
            parent.getAspect(IceEditableNodeAspect.class).addChild(me);

            Node childrenNode = findChildNodeByName("children", node);
            if (childrenNode != null) {
                Node topLevelChildNode;
                NodeList nl = childrenNode.getChildNodes();
                for (int i = 0; i < nl.getLength(); i++) {
                    topLevelChildNode = nl.item(i);
                    addEntityToTreeGeneral(topLevelChildNode, me, reader);
                }
                // The children element is removed from the DOM once processed, so a later pass
                // over the same node does not load them again.
                node.removeChild(childrenNode);
            }
            
        }

        return me;
    }

    public final EntityObject addEntityToTree(Node node, EntityObject parent, PersistentFileManager.FileReader reader) {
        IceEntity result = addEntityToTreeGeneral(node, parent, reader);
        if (result instanceof EntityObject) {
            return (EntityObject) result;
        } else {
            if(result == null) {
                return null;
            }
            // By this point the entity has already been attached to the tree and loaded.
            throw new IllegalStateException("EntityObject::addEntityToTree is a legacy method expecting an EntityObject to be returned, but it was not. Switch to using addEntityToTreeGeneral?");
        }
    }

    protected void handleUpgrades() {
    }

    public void handleUpgradesPublic() {
        handleUpgrades();
    }


    /**
     * Sub-classes which require some special logic between object creation and tree building return true;
     * they are then added to the tree only after their children have been read.
     */
    protected boolean buildDownTreeBeforeAdd() {
        return false;
    }

    public boolean buildDownTreeBeforeAddPublic() {
        return buildDownTreeBeforeAdd();
    }

    /**
     * This method will create an instance of the given type and option.
     *
     * @param skuPrefix
     * @param type      The type of the entity you are requesting.
     * @return The newly created EntityObject.
     */
    protected static EntityObject getEntityInstance(String skuPrefix, TypeObject type, OptionObject option) {

        final Class[] constructorSignatureThreeInfo = new Class[]{String.class, TypeObject.class, OptionObject.class};

        EntityObject retMe = null;
        try {
            // getConstructor finds only a public (String, TypeObject, OptionObject) constructor.
            // Exceptions thrown inside that constructor arrive as InvocationTargetException, and
            // every reflective failure yields null.
            retMe = (EntityObject) type.getEntityClass().getConstructor(constructorSignatureThreeInfo).newInstance(skuPrefix, type, option);
            return retMe;

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private TypeObject getUpgradedCatalogType(Catalog catalog, OptionObject catalogOption, String codeToUse, Node node) {
        TypeObject newType = null;
        // Only runs when catalog upgrades are allowed and an option is known. On a match the
        // node's "type" element is rewritten, so later reads of this node see the new id. The cast
        // requires this entity to be a TypeableEntity.
        if (SolutionComparor.getInstance().allowCatalogUpgrades() && catalogOption != null) {
            // first try and match option
            // if we match an option, we'll replace the type instead
            newType = findCatalogType(catalogOption);
            if (newType != null) {
                logger.warn("Replacing type " + ((TypeableEntity) this).getSkuForQuote() + " " + codeToUse + " with " + newType.getId());
                SolutionComparor.getInstance().addCatalogUpgrade(codeToUse, newType);
                XmlFileUtilities.setChildElementValue("type", node, newType.getId());
            }
        }
        return newType;
    }

    private OptionObject getUpgradedCatalogOption(Catalog catalog, TypeObject catalogType, String codeToUse, Node optionNode, Node node) {
        OptionObject newOption = null;
        if (SolutionComparor.getInstance().allowCatalogUpgrades()) {
            List<String> childOptions = getChildOptions(optionNode);
            newOption = findCatalogOption(catalogType, codeToUse, childOptions);
            // On a match the node's "option" element is rewritten so later reads use the upgraded
            // id.
            if (newOption != null) {
                SolutionComparor.getInstance().addCatalogUpgrade(codeToUse, newOption, catalogType, this);
                XmlFileUtilities.setChildElementValue("option", node, newOption.getId());
                logger.warn("Replacing option " + codeToUse + " with " + newOption.getId());
            }
        }
        return newOption;
    }

    @Deprecated
    public EntityObject newEntity(Node node) {
        IceEntity result = newEntityGeneral(node);
        if(result instanceof EntityObject) {
            return (EntityObject)result;
        } else {
            // A null result also reaches this exception, because null is not an instance of
            // EntityObject.
            throw new IllegalStateException("EntityObject::newEntity expects a legacy entity to be returned.");
        }
    }
	
	/**
	 * Create new entity from given node for loading
	 * <p/>
	 * First check plugin <i>IceClassInstantiator</i> then create entity
	 * object in this module
	 * @param node xml node
	 * 
	 * @return IceEntity or null
	 */
	public final IceEntity newEntityGeneral(Node node) {
		String sClass = node.getNodeName();
		try {
			// First check plugin
			Class clazz = PluginManager.getIceClassInstantiator().forName(sClass);
			// Use the class if it's not a EntityObject
			if (!EntityObject.class.isAssignableFrom(clazz)) {
				// A plugin class that is not an EntityObject is built with its no-argument
				// constructor and returned at once. EntityObject classes, and any lookup failure,
				// fall through to the field-driven path below.
				return (IceEntity) clazz.newInstance();
			}
		}
		catch (ClassNotFoundException e) {
			logger.error("Automatically Generated Exception Log while creating new IceEntity["
					+ sClass + "]", e);
		}
		catch (IllegalAccessException e) {
			logger.error("Automatically Generated Exception Log while creating new IceEntity["
					+ sClass + "]", e);
		}
		catch (InstantiationException e) {
			logger.error("Automatically Generated Exception Log while creating new IceEntity["
					+ sClass + "]", e);
		}

		Node fields = findChildNodeByName("fields", node);
		String sID = getChildElementValue("id", fields);
		String oldTypeName = getChildElementValue("type", fields);
		String lwTypeName = getChildElementValue("lwtype", fields);
		String optionName = getChildElementValue("option", fields);
		String catalogName = getStringValueFromXML("catalogName", fields, "");
		String catalogPartName = getStringValueFromXML("partName", fields, "");
		// catalogName defaults to "", so only a non-empty catalogName element marks a catalog
		// part.
		boolean isCatalogPart = catalogName.length() > 0;

		// Order matters: the type is upgraded first through the overridable hook, then the option
		// name. The second type pass receives the already-upgraded option name.
		String sType = upgradeTypeName(lwTypeName, oldTypeName, fields);
		optionName = upgradeOptionName(optionName);
		sType = upgradeTypeName(sType, optionName);

		// Either lookup may return null. For catalog parts, the catalog only fills in what the
		// solution could not supply.
		TypeObject typeObject = Solution.typeObjectByName(sType);

		// Find the current option
		OptionObject optionObject = Solution.optionObjectByName(optionName);
		OptionObject upgradedOption = null;

		if (isCatalogPart) {
			Catalog catalog = Solution.getCatalogs().get(catalogName);
			if (catalog != null) {
				ICEBroker broker = null;
				try {
					broker = new ICEBroker(catalog);
					if (optionObject == null) {
						optionObject = broker.loadOption(catalogPartName);
					}
					if (typeObject == null) {
						typeObject = EntityLoadUtilities.getCatalogType(catalog, broker, sType, fields);
					}
				}
				catch (MissingTypeException e) {
					// Catalog may not have the type, let's get one from
					// somewhere
					typeObject = getUpgradedCatalogType(catalog, optionObject, sType, fields);
					// A catalog part whose type cannot be resolved is not loaded at all. The type
					// is recorded as removed and null is returned.
					if (typeObject == null) {
						// If a new one is not available NEVER USE NULL type
						// Just don't load it
						SolutionComparor.getInstance().addRemovedCatalogType(sType, this);
						logger.warn("Cannot load Option[" + optionName
								+ "] is missing parent Type[" + sType + "]");
						return null;
					}
				}
				catch (IOException e) {
					logger.warn("Unable to load option " + optionName + " from catalog "
							+ catalogName, e);
					if (typeObject == null) {
						return null;
					}
				}
				finally {
					// The broker is destroyed on every path out of the try, including the early
					// return null taken when no catalog type can be found.
					if (broker != null) broker.destroy();
				}

				// Try finding new optionObject if either it is still
				// null or if its parent type does not match the solutions
				if (optionObject == null
						|| !typeObject.getPossibleOptionVector().contains(optionObject)) {
					// Runs when the option is still missing or is not among the type's possible
					// options. upgradedOption is set only here, so it stays null when no
					// replacement was needed.
					optionObject = getUpgradedCatalogOption(catalog, typeObject, optionName, node,
							fields);
					upgradedOption = optionObject;

				}
				// Check again
				if (optionObject == null
						|| !typeObject.getPossibleOptionVector().contains(optionObject)) {
					SolutionComparor.getInstance().addResetCatalogOption(optionName,
							typeObject.getId());
					logger.warn("Resetting catalog option " + optionName + " back to default");
				}
			}
			else {
				logger.warn("Unable to load option " + optionName + " from catalog " + catalogName);
			}
		}

		// If type is some how not null but option is then just use the type
		// default.
		if (optionObject == null && typeObject != null) {
			optionObject = typeObject.getDefaultOption();
		}

		// Make sure we set catalog part as true
		if (optionObject != null) {
			// This is gated only on a non-null option, so it also runs for entities that are not
			// catalog parts.
			optionObject.linkToCatalogPart(true);
		}

		IceEntity entityObject = null;
		// The argument count must match the signature from getParametersForLoading: three when a
		// type is known, otherwise the id alone.
		Object[] parameters = (typeObject != null) ? new Object[] { sID, typeObject, optionObject }
				: new Object[] { sID };
		try {
			final Constructor<?> c = EntityLoadUtilities.getClassNameForLoading(typeObject,
						EntityLoadUtilities.upgradeClassName(node.getNodeName())).getConstructor(
						EntityLoadUtilities.getParametersForLoading(typeObject));

			// Any reflective failure below is logged, and null is returned.
			entityObject = (IceEntity) c.newInstance(parameters);
			if (entityObject instanceof BasicCatalogOption) {
				((BasicCatalogOption) entityObject).setUpgrade(upgradedOption);
			}

			// The light-weight type is applied only when the XML had an lwtype element.
			if (entityObject instanceof TypeableEntity && lwTypeName != null) {
				LightWeightTypeObject lwTypeObject = Solution
						.lwTypeObjectByName(((TypeableEntity) entityObject)
								.upgradeLWTypeName(lwTypeName));
				((TypeableEntity) entityObject).setLwTypeCreatedFrom(lwTypeObject);
			}

		}
		catch (NoSuchMethodException e) {
			logger.error(
					"Automatically Generated Exception Log NoSuchMethodException while creating new Entity Id["
							+ sID + "], Type(" + sType + "], Option(" + optionName + "]", e);
		}
		catch (ClassNotFoundException e) {
			logger.error(
					"Automatically Generated Exception Log ClassNotFoundException while creating new Entity Id["
							+ sID + "], Type(" + sType + "], Option(" + optionName + "]", e);
		}
		catch (IllegalAccessException e) {
			logger.error(
					"Automatically Generated Exception Log IllegalAccessException while creating new Entity Id["
							+ sID + "], Type(" + sType + "], Option(" + optionName + "]", e);
		}
		catch (IllegalArgumentException e) {
			logger.error(
					"Automatically Generated Exception Log IllegalArgumentException while creating new Entity Id["
							+ sID + "], Type(" + sType + "], Option(" + optionName + "]", e);
		}
		catch (InstantiationException e) {
			logger.error(
					"Automatically Generated Exception Log InstantiationException while creating new Entity Id["
							+ sID + "], Type(" + sType + "], Option(" + optionName + "]", e);
		}
		catch (InvocationTargetException e) {
			logger.error(
					"Automatically Generated Exception Log InvocationTargetException while creating new Entity Id["
							+ sID + "], Type(" + sType + "], Option(" + optionName + "]", e);
		}

		return entityObject;
	}

	/**
	 * Method to get all the option IDs for child objects.
	 * @param node node
	 * @return list of option names
	 */
	private List<String> getChildOptions(Node node) {
		List<String> vOptionNames = new LinkedList<String>();
		Node children = findChildNodeByName("children", node);
		if (children != null) {
			NodeList childNodes = children.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				// Child nodes without a fields element or an option element are skipped.
				Node fields = findChildNodeByName("fields", childNodes.item(i));
				if (fields != null) {
					String optionName = getChildElementValue("option", fields);
					if (optionName != null) {
						vOptionNames.add(optionName);
					}
				}
			}
			// Drop the children node once it has been read
			node.removeChild(children);
		}
		return vOptionNames;
	}

	/**
	 * Find an already loaded catalog type for the given option.
	 * @param optionObject option object
	 * @return null
	 */
	protected TypeObject findCatalogType(OptionObject optionObject) {
		return null;
	}

	/**
	 * Find an option with the given name that is already loaded.
	 * @param typeObject type object
	 * @param optionName option name
	 * @param childOptionNames childOptionNames
	 * @return null
	 */
	protected OptionObject findCatalogOption(TypeObject typeObject, String optionName,
			List<String> childOptionNames) {
		return null;
	}

	/**
	 * Overridable hook. This base version ignores lwTypeName and optRoot.
	 */
	protected String upgradeTypeName(String lwTypeName, String typeName, Node optRoot) {
		return TypeUpgrades.upgradeTypeName(typeName);
	}

	/**
	 * Does some history compatibility checks for TypeName
	 * @param lwTypeName lwTypeName
	 * @param typeName typeName
	 * 
	 * @return upgraded type
	 */
	protected final String upgradeTypeName(String lwTypeName, String typeName) {
		return TypeUpgrades.upgradeTypeName(lwTypeName, typeName);
	}

	/**
	 * Does some history compatibility checks for OptionName
	 * @param optionName optionName
	 * @return Upgraded Option Name
	 */
	protected final String upgradeOptionName(String optionName) {
		return OptionUpgrades.upgradeOptionName(optionName);
	}

	/**
	 * This base version returns defaultName unchanged.
	 */
	protected String upgradeOptionName(String optionName, String defaultName) {
		return defaultName;
	}

	protected String upgradeLWTypeName(String typeName) {
		return LWTypeUpgrades.upgradeLWTypeName(typeName);
	}

	/**
	 * Creates a new entity using the specified parameters.
	 * 
	 * @param id id
	 * @param typeObject type object
	 * @param optionObject option object
	 * 
	 * @return new entity
	 */
	public static EntityObject createNewEntity(String id, TypeObject typeObject,
			OptionObject optionObject) {
		return createNewEntity(id, typeObject, null, optionObject);
	}

	/**
	 * Creates a new entity using the specified parameters. The lwtypeObject is
	 * optional.
	 * 
	 * @param id id
	 * @param typeObject type object
	 * @param lwtypeObject lwtype object
	 * @param optionObject option object
	 * 
	 * @return new entity
	 */
	public static EntityObject createNewEntity(String id, TypeObject typeObject,
			LightWeightTypeObject lwtypeObject, OptionObject optionObject) {
		EntityObject entityObject = null;
		try {

			Object[] parameters = (typeObject != null) ? new Object[] { id, typeObject,
					optionObject } : new Object[] { id };
			// The constructor is always looked up with three parameters. A null typeObject fails
			// at getEntityClass, ends in the catch, and the method returns null.
			entityObject = (EntityObject) (typeObject.getEntityClass()
					.getConstructor(String.class, TypeObject.class, OptionObject.class).newInstance(
							parameters));

			// Set the quick type
			if (lwtypeObject != null && entityObject instanceof TypeableEntity) {
				((TypeableEntity) entityObject).setLwTypeCreatedFrom(lwtypeObject);
			}
		}
		catch (InvocationTargetException e) {
			// Failures are printed rather than logged, and null is returned.
			System.out.println("Automatically Generated Exception Log "
					+ "(EntityObject.createNewEntity) "
					+ "[InvocationTargetException]: " + e.getTargetException().getMessage());
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log "
					+ "(EntityObject.createNewEntity) " + "[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
		return entityObject;
	}

	@Override
	public String getAttributeValueAsString(String key) {
		return getAspect(IceAttributesProvisoryAspect.class).stringValue(key);

	}

	public String getAttributeValueAsString(String key, String defaultValue) {
		return getAspect(IceAttributesProvisoryAspect.class).stringValue(key, defaultValue);
	}

	protected String lookupAncestorAttribute(String key) {
		// Starting point, do nothing. Sub-class will override if need.
		return null;
	}

	public String lookupAncestorAttributeFromExternal(String key) {
		return lookupAncestorAttribute(key);
	}

	public int getAttributeValueAsInt(String key) {
		return getAspect(IceAttributesProvisoryAspect.class).integerValue(key);
	}

	public int getAttributeValueAsInt(String key, int defaultValue) {
		return getAspect(IceAttributesProvisoryAspect.class).integerValue(key, defaultValue);
	}

	public float getAttributeValueAsFloat(String key) {
		return getAspect(IceAttributesProvisoryAspect.class).floatValue(key);
	}

	public float getAttributeValueAsFloat(String key, float defaultValue) {
		return getAspect(IceAttributesProvisoryAspect.class).floatValue(key, defaultValue);
	}

	@Override
	public boolean getAttributeValueAsBoolean(String key, boolean defaultValue) {
		return getAspect(IceAttributesProvisoryAspect.class).booleanValue(key, defaultValue);
	}

	@Override
	public boolean containsAttributeKey(String key) {
		//Aspect Solve call
		HostEntityCallOnThread.beginHostCall();
		try {
			return getAspect(IceAttributesProvisoryAspect.class).containsAttribute(key);
		}
		finally {HostEntityCallOnThread.endHostCall();}
	}

	public int cleanupAttributes() {
		// Returns the total reclaimed count for this entity and all descendants. Every child must
		// be an EntityObject.
		int r = getAspect(IceAttributesProvisoryAspect.class).reclaimMemory();
		for (Iterator itEntities = getChildren(); itEntities.hasNext();) {
			EntityObject entityObject = (EntityObject) itEntities.next();
			r += entityObject.cleanupAttributes();
		}
		return r;
	}

	@Override
	public Attribute getAttributeObject(String key) {
		//Aspect Solve call
		HostEntityCallOnThread.beginHostCall();
		try {
			return getAspect(IceAttributesProvisoryAspect.class).getAttributeObject(key);
		}
		finally {HostEntityCallOnThread.endHostCall();}
	}

	/**
	 * Verify the attributes required for the class to run. The default
	 * implementation does nothing. Subclasses can override this if they
	 * want to validate specific attributes.
	 */
	public void verifyAttributes() {
		
	}

	/**
	 * Use this method to check for attributes or throw errors if they don't
	 * exist.
	 * @param key key
	 * @param exitIfNotFound exitIfNotFound
	 */
	public void verifyAttribute(String key, boolean exitIfNotFound) {
		if (!containsAttributeKey(key)) {
			IceApp.showLogError("The class " + getClass() + " requires the attribute '" + key
					+ "' in order to run");
			if (exitIfNotFound) {
				// Terminates the whole JVM, not just this entity.
				System.exit(1);
			}
		}
	}
	
	/**
	 * Returns the entity that ends up holding the attribute. Returns null for a
	 * UserStringAttribute, a null attribute, or an entity with no ancestors, since both loops then
	 * start at -1.
	 */
	public EntityObject handleAttributeInheritance(Attribute attribute) {
		EntityObject floatedTop = null, finishstyle = null;
		Attribute soleAttribute = null;
		if (attribute != null) {
			String key = attribute.getKey();
			if (attribute instanceof UserStringAttribute) {
				return null;
			}
			if (attribute.isDynamic() && !attribute.isLikeToInherit() // Dynamics don't Float up if default is destination type unless told to
				|| !attribute.getAttributeProxy().isAllowsInheritance()
				&& !attribute.getAttributeProxy().isStatic() && !attribute.getAttributeProxy().isIndicator()
				|| attribute.getAttributeProxy().isStatic() && attribute.getAttributeProxy().isIndicator()
				|| attribute.getAttributeProxy().isIndicator() && !attribute.getAttributeProxy().isStatic() && !attribute.isLikeToInherit()) { // indicators with non-'static'-type defaults never float up, unless told to
				// These attributes stay on this entity and never float up.
				floatedTop = this;
			}
			else if (attribute.isAllowsInheritance()) {
				// getPath ends with this node, so both loops start at the parent and walk toward
				// the root. They skip non-hosts and stop at a SolutionSet.
				TreeNode[] nodes = getPath();
				for (int i = nodes.length - 2; i >= 0; i--) {
					EntityObject entity = (EntityObject)(nodes[i]);
					if (!entity.isAttributeHost()) {
						continue;
					}
					if (entity instanceof SolutionSet) {
						break;
					}
					// The first pass adopts the nearest ancestor's attribute for this key. For
					// material, style-controllable attributes it stops at the first style-control
					// frame structure and may adopt from its finish style instead.
					if (entity.getAspect(IceAttributesProvisoryAspect.class).containsAttribute(key)) {
						soleAttribute = replaceAttributeFromParent(attribute, entity);
						break;
					}
					if (entity.isStyleControlFrameStructure() && attribute.isMaterial() && attribute.isStyleControllable()) {
						if (entity.getParentEntity() instanceof FinishStyleInterface) {
							finishstyle = entity.getParentEntity();
						}
						else if (entity instanceof CoreFrameStructureInterface) {
							finishstyle = (EntityObject)(((CoreFrameStructureInterface) entity).getMasterStyle());
						}
						else if (entity instanceof GenericPanelGroupInterface) {
							finishstyle = (EntityObject)((GenericPanelGroupInterface) entity).getMasterStyle();
						}
						if (finishstyle != null && finishstyle.containsAttributeKey(key)) {
							soleAttribute = replaceAttributeFromParent(attribute, finishstyle);
						}
						break;
					}
				}
				// This is read after the first pass because replaceAttributeFromParent may have
				// replaced this key's entry.
				Attribute rawAttribute = getAspect(IceAttributesProvisoryAspect.class).getAttributeObject(key);
				for (int i = nodes.length - 2; i >= 0; i--) {
					EntityObject entity = (EntityObject)(nodes[i]);
					if (!entity.isAttributeHost()) {
						continue;
					}
					// The second pass stops at the first ancestor that already holds the key, or
					// at a SolutionSet. The returned entity is the highest one the attribute was
					// placed on.
					if (entity instanceof SolutionSet || entity.containsAttributeKey(key)) {
						return floatedTop;
					}
					else {
						floatedTop = floatUpAttribute(rawAttribute, entity, soleAttribute);
					}
					if (entity.isStyleControlFrameStructure() && rawAttribute.isMaterial() && rawAttribute.isStyleControllable()) {
						if (entity.getParentEntity() instanceof FinishStyleInterface) {
							finishstyle = entity.getParentEntity();
						}
						else if (entity instanceof CoreFrameStructureInterface) {
							finishstyle = (EntityObject)(((CoreFrameStructureInterface) entity).getMasterStyle());
						}
						else if (entity instanceof GenericPanelGroupInterface) {
							finishstyle = (EntityObject)((GenericPanelGroupInterface) entity).getMasterStyle();
						}
						if (finishstyle != null && !finishstyle.containsAttributeKey(key)) {
							floatedTop = floatUpAttribute(rawAttribute, finishstyle, soleAttribute);
						}
						break;
					}
				}
			}
		}
		return floatedTop;
	}
	
	private EntityObject floatUpAttribute(Attribute attribute, EntityObject entity, Attribute fa) {
		// The same attribute instance is shared with the ancestor's map.
		entity.getAttributeHashMap().put(attribute.getKey(), attribute);
		// Ownership moves to the ancestor only when no ancestor attribute was found, or when its
		// value differs ignoring case.
		if (fa == null || fa != null && !(fa.getValueAsString().equalsIgnoreCase(attribute.getValueAsString()))) {
			attribute.setOwner(entity);
		}
		return entity;
	}
	
	private Attribute replaceAttributeFromParent(Attribute attribute, EntityObject p) {
		String key = attribute.getKey();
		Attribute a = p.getAttributeObject(key);
		// There are three cases: forced inheritance, or a matching value and confirmation state,
		// share the parent's attribute. Otherwise, an attribute owned by another entity gets a
		// fresh local copy. The parent's attribute is returned in all cases.
		if (attribute.isForceInheritance()) {
			getAttributeHashMap().put(key, a);
			setChildAttributeValues(a);
		}
		else if (a.isAlreadyConfirmed() == attribute.isAlreadyConfirmed() && 
				a.getValueAsString().equalsIgnoreCase(attribute.getValueAsString())) {
			getAttributeHashMap().put(key, a);
			setChildAttributeValues(a);
		}
		else if (attribute.getOwner() != this) {
			createNewAttribute(key, getAttributeValueAsString(key));
			getAttributeObject(key).setAlreadyConfirmed(attribute.isAlreadyConfirmed());
			setChildAttributeValues(getAttributeObject(key));
		}
		return a;
	}

	protected EntityObject getParentForReflectiveDefault(Attribute attribute) {
		return getParentEntity();
	}
	
	public IceEntity getParentForReflectiveDefaultGeneral(Attribute attribute) {
		return getParentForReflectiveDefault(attribute);
	}
	
	protected boolean ignoreThisAttributeWhenHandleReflectDefault(String key) {
		return false;
	}
	
	protected Attribute findDefaultValueLookingUp(Attribute atr, Collection<IceEntity> entities, IceEntity cfs) {
		Attribute a = null;
		if (atr != null && cfs != null) {
			// Mode 2 searches above and below, mode 1 only below, and mode 0 only above.
			int mode = atr.getAttributeProxy().getFlag("reflective_default_mode");
			// entities doubles as a visited set. On the first visit this entity checks its own
			// value, then searches below if allowed.
			if (!entities.contains(this)) {
				Attribute attribute = getAttributeObjectIncludingAlternates(atr.getKey());
				if (attribute != null && attribute.getValueAsString() != null 
					&& !attribute.isWantToReflect()
					&& ReflectiveDefaultUtilities.isValueAcceptable(cfs, atr, attribute.getValueAsString())
					&& !ignoreThisAttributeWhenHandleReflectDefault(atr.getKey())) {
					a = attribute;
				}
				if (a == null) {
					// Mode 2 looks everywhere, mode 1 looks below
					if (mode == 2 || mode == 1) {
						a = findDefaultValueLookingDown(atr, entities, cfs);
					}
					if (a == null) {
						// Marking this entity as visited makes the recursive call take the upward
						// branch; without it the recursion would never end.
						entities.add(this);
						a = findDefaultValueLookingUp(atr, entities, cfs);
					}
				}
			}
			// Mode 2 looks everywhere, mode 0 looks above
			else if (mode == 2 || mode == 0) {
				// Ancestor access is requested only around the parent lookup.
				SolveAspectUtilities.requestConcurrentRootAncestorAccess();
				EntityObject parent = getParentForReflectiveDefault(atr);
				SolveAspectUtilities.releaseAncestorAccess();
				if (parent != null) {
					a = parent.findDefaultValueLookingUp(atr, entities, cfs);
				}
			}
		}
		return a;
	}
	
	protected Attribute findDefaultValueLookingDown(Attribute atr, Collection<IceEntity> cs, IceEntity cfs) {
		Attribute a = null;
		if (atr != null && cfs != null) {
			Iterable<IceEntity> c = getAspect(IceNodeAspect.class).getChildren();
			for (IceEntity child : c) {
				IceEntity entity = child;
				// Children already visited are skipped. Descendants reached below are not added to
				// cs here.
				if (cs.contains(entity)) {
					continue;
				}
				Attribute attribute = ReflectiveDefaultUtilities.getAttributeObjectIncludingAlternates(entity, atr.getKey());
				// An attribute that wants to reflect and is ignored counts as absent, so the
				// search descends into that child. One that wants to reflect but is not ignored is
				// neither taken nor descended into.
				if (attribute != null && attribute.isWantToReflect() 
					&& ReflectiveDefaultUtilities.ignoreThisAttributeWhenHandleReflectDefault(entity, atr.getKey())) {
					attribute = null;
				}
				if (attribute == null) {
					a = ReflectiveDefaultUtilities.findDefaultValueLookingDown(entity, atr, cs, cfs);
					if (a != null) {
						break;
					}
				}
				else if (attribute != null && attribute.getValueAsString() != null 
					&& !attribute.isWantToReflect()
						&& ReflectiveDefaultUtilities.isValueAcceptable(cfs, atr, attribute.getValueAsString())
					&& !ignoreThisAttributeWhenHandleReflectDefault(atr.getKey())) {
					// The first acceptable attribute in child order wins.
					a = attribute;
					break;
				}
			}
		}
		return a;
	}

	/**
	 *
	 * Returns the Attribute with the given key, or else an Attribute on this EntityObject
	 * found through the key's alternate name. If none is found, null is returned.
	 *
	 * @param key ID of object
	 * @return Attribute requested
	 */
	public Attribute getAttributeObjectIncludingAlternates(String key)
	{
		Attribute attr = getAttributeObject(key);
		if(attr!=null && !ignoreThisAttributeWhenHandleReflectDefault(key))
		{
			return attr;
		}
		// Lookup order is the key itself unless ignored, then the world alternate parent name,
		// then every attribute id sharing that alternate name. The first attribute present wins,
		// otherwise null.
		String alternateParentName = Solution.getWorldAlternateAttributeNames().get(key);
		if(alternateParentName!=null)
		{
			Attribute alternateParent = getAttributeObject(alternateParentName);
			if(alternateParent!=null)
			{
				return alternateParent;
			}
			else
			{
				Collection<String> possAltAttrIds = AttributeExplorerUtilities.getAllAttributeIDsForAlternateName(alternateParentName);
				for (String possAltAttrId : possAltAttrIds)
				{
					attr = getAttributeObject(possAltAttrId);
					if (attr != null && !ignoreThisAttributeWhenHandleReflectDefault(key))
					{
						return attr;
					}
				}
			}
		}
		return null;
	}

	private void setChildAttributeValues(Attribute parentAttribute)
	{
		getAspect(IceAttributesProvisoryAspect.class).propagateLinkedAttributesToChildren(this, parentAttribute);
	}

	/**
	 * An attribute host handles inheritance for each of its Attributes;
	 * any other EO passes the call on to its children.
	 */
	public void handleAttributeInheritance()
	{
		Object obj = null;
		Attribute attr = null;
		// A non-host forwards the call to its children, and the cast requires every child from
		// getChildren to be an EntityObject. A host handles its own attributes and does not visit
		// children here.
		if (!isAttributeHost())
		{
			Iterator it = getChildren();
			while (it.hasNext())
			{
				EntityObject eo = (EntityObject) it.next();
				eo.handleAttributeInheritance();
			}
		} else
		{
			validateAttributesBetweenOptionAndEntity();
			String[] attrKeys = getAttributeKeys();
			for (int i = 0; i < attrKeys.length; i++)
			{
				obj = attrKeys[i];
				attr = getAttributeObject((String) obj);
				this.handleAttributeInheritance(attr);
			}
		}
	}

	public void resetReflectiveDefaults()
	{
		String[] attrKeys = getAttributeKeys();
		for (int i = 0; i < attrKeys.length; i++)
		{
			Attribute attr = getAttributeObject(attrKeys[i]);
			// Only reflective attributes are switched back on, and children are reset after this
			// entity.
			if (attr != null && isReflectiveAttribute(attr) && !attr.isWantToReflect())
			{
				attr.setWantToReflect(true);
			}
		}
		resetChildReflectiveDefaults();
	}

	public final void resetChildReflectiveDefaults()
	{
		resetChildReflectiveDefaults(this);
	}

	/**
	 * Non-EntityObject nodes are walked through so that EntityObject descendants below them are
	 * still reached. Each EntityObject then handles its own subtree.
	 */
	private void resetChildReflectiveDefaults(IceEntity parentEntity)
	{
		for (IceEntity child : parentEntity.getAspect(IceNodeAspect.class).getChildren())
		{
			if (child instanceof EntityObject)
			{
				((EntityObject) child).resetReflectiveDefaults();
			} else
			{
				resetChildReflectiveDefaults(child);
			}
		}
	}

	public void confirmReflectiveDefaults(boolean includeGrandChildren)
	{
		confirmReflectDefaultsInternal(includeGrandChildren);
	}

	private void confirmReflectDefaultsInternal(boolean includeGrandChildren)
	{
		// The flag is passed unchanged to every level, so the whole subtree is confirmed whichever
		// value is given.
		for(Attribute attribute: getAspect(IceAttributesProvisoryAspect.class).getDeclaredAttributes())
		{
			attribute.setWantToReflect(false);
		}
		confirmChildReflectiveDefaults(includeGrandChildren);
	}

	public void confirmReflectiveDefaults()
	{
		confirmReflectiveDefaults(true);
	}

	public void confirmChildReflectiveDefaults(boolean includeGrandChildren)
	{
		confirmChildReflectiveDefaults(this, includeGrandChildren);
	}

	private void confirmChildReflectiveDefaults(IceEntity parentEntity, boolean includeGrandChildren)
	{
		for (IceEntity child : parentEntity.getAspect(IceNodeAspect.class).getChildren())
		{
			if (child instanceof EntityObject)
			{
				((EntityObject) child).confirmReflectiveDefaults(includeGrandChildren);
			} else
			{
				confirmChildReflectiveDefaults(child, includeGrandChildren);
			}
		}
	}

	/**
	 * This entity prepares nothing itself; only EntityObject descendants are visited, and they do
	 * the same unless a subclass overrides.
	 */
	public void prepareToHandleDefaults()
	{
		prepareChildrentToHandleDefaults();
	}

	public void prepareChildrentToHandleDefaults()
	{
		prepareChildrenToHandleDefaults(this);
	}

	private void prepareChildrenToHandleDefaults(IceEntity parentEntity)
	{
		for (IceEntity child : parentEntity.getAspect(IceNodeAspect.class).getChildren())
		{
			if (child instanceof EntityObject)
			{
				((EntityObject) child).prepareToHandleDefaults();
			} else
			{
				prepareChildrenToHandleDefaults(child);
			}
		}
	}

	/**
	 * Only direct children are handled, through the internal method, so the solution check in
	 * handleReflectiveDefaults is skipped and each result is discarded.
	 */
	public void handleChildReflectiveDefaults()
	{
		EntityObject eo;
		Iterator it = getChildren();
		while (it.hasNext())
		{
			eo = (EntityObject) it.next();
			eo.handleReflectiveDefaultsInternal();
		}
	}

	public boolean handleReflectiveDefaults()
	{
		return handleReflectiveDefaults(true);
	}

	public boolean handleReflectiveDefaults(boolean reflectiveDefaultsOnlyOnMain)
	{
		// Ancestor access is held only for the solution lookup and is released before any
		// attribute is changed.
		SolveAspectUtilities.requestConcurrentRootAncestorAccess();
		Solution solution = getSolution();
		SolveAspectUtilities.releaseAncestorAccess();
		// Without a solution nothing is reflected and false is returned. With the default
		// argument, only the main solution reflects.
		if(solution != null)
		{
			if(!reflectiveDefaultsOnlyOnMain)
			{
				return handleReflectiveDefaultsInternal();
			}
			else if(solution.isMainSolution())
			{
				return handleReflectiveDefaultsInternal();
			}
		}
		return false;
	}

	protected boolean handleReflectiveDefaultsInternal()
	{
		Object obj = null;
		Attribute attr = null;
		boolean changed = false;
		// Unlike handleAttributeInheritance, a non-host returns false without visiting its
		// children.
		if (isAttributeHost())
		{
			validateAttributesBetweenOptionAndEntity();
			String[] attrKeys = getAttributeKeys();
			for (int i = 0; i < attrKeys.length; i++)
			{
				obj = attrKeys[i];
				attr = getAttributeObject((String) obj);
				if(handleReflectiveDefaultsInternal(attr))
				{
					changed = true;
				}
			}
		}
		return changed;
	}

	public boolean isReflectiveAttribute(Attribute attribute)
	{
		return attribute.isReflectiveDefaults();
	}

	protected boolean handleReflectiveDefaultsInternal(Attribute attr)
	{
		boolean changed = false;
		String oldVal = null;
		if (attr != null && isReflectiveAttribute(attr) && attr.isWantToReflect())
		{
			Collection<IceEntity> avoid = new Vector<IceEntity>();
			avoid.add(this);
			Attribute newVal = ReflectiveDefaultUtilities.findDefaultValueLookingUp(this, attr, avoid, this);
			if(newVal!= null)
			{
				String newValStr = newVal.getValueAsString();
				if(newValStr != null)
				{
					oldVal = attr.getValueAsString();
					// The reflected value is applied with its reflect status removed, so it does
					// not reflect again until reset, and without marking the tree as edited. The
					// attribute is still flagged as edited by user and confirmed.
					applyChangesForAttribute(attr.getKey(), newValStr, true, false);
					// A change is reported only when the string value differs. A null reflected
					// value is applied but never reported as a change.
					if(!newValStr.equals(oldVal))
					{
						changed = true;
					}
				}
				else
				{
					applyChangesForAttribute(attr.getKey(), newValStr, true, false);
				}
			}
		}
		return changed;
	}

	public boolean isValueAcceptable(Attribute attr, String value)
	{
		// A value is acceptable only on an exact string match with a possible value. An empty list
		// accepts nothing, and a null value matches nothing.
		Collection<PossibleValue> possVals = getAttributePossibleValues(attr.getKey(), false, null);
		for(PossibleValue possVal: possVals)
		{
			if(possVal.getValue().equals(value))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void applyChangesForAttribute(String attributeKey, String newValue)
	{
		// The two-argument form is the user edit: it removes reflect status and marks the tree
		// edited, while clearing the editor flag.
		applyChangesForAttribute(attributeKey, newValue, true, true);
	}

	public void applyChangesForAttribute(String attributeKey, String newValue, boolean removeReflectiveStatus, boolean markThisEOAsEdited)
	{
		applyChangesForAttribute(attributeKey,newValue,removeReflectiveStatus,markThisEOAsEdited,false);
	}

	public void applyChangesForAttribute(String attributeKey, String newValue, boolean removeReflectiveStatus, boolean markThisEOAsEdited, boolean markThisEOAsModifiedByUser)
	{
		createNewAttribute(attributeKey, newValue);
		Attribute attribute = getAttributeObject(attributeKey);
		if (attribute != null)
		{
			// The applied attribute is marked as not inheriting, edited and confirmed on every
			// path. Only the reflect flag depends on the arguments.
			attribute.setLikeToInherit(false);
			if (removeReflectiveStatus)
			{
				attribute.setWantToReflect(false);
			}
			attribute.setEditedByUser(true);
			attribute.setAlreadyConfirmed(true);
			// The flag is passed as is, so the default false clears an earlier editor mark.
			setEditedByEditor(markThisEOAsModifiedByUser);
		}
		if (markThisEOAsEdited)
		{
			SolveAspectUtilities.requestConcurrentRootAncestorAccess();
			traverseSetEditedByUser(true);
			SolveAspectUtilities.releaseAncestorAccess();
		}
	}

	/**
	 * Hook for subclasses to handle individual cases; does nothing by default.
	 */
	public void validateAttributesBetweenOptionAndEntity()
	{
	}

	/**
	 * Clones the attributes between this EntityObject and the given one.
	 */
	protected void cloneAttributeHashMap(EntityObject clonedFromObject)
	{
		AttributeAspectUtilities.cloneAttributeHashMap(this, clonedFromObject);
	}

	/**
	 * Replaces each declared Attribute that allows cloning with a clone owned by
	 * this EntityObject, keeping its reflect, inherit, edited and confirmed flags.
	 */
	public void cloneAttributeHashMap()
	{
		IceAttributesProvisoryAspect attributesAspect = getAspect(IceAttributesProvisoryAspect.class);
		for(String key: attributesAspect.getDeclaredAttributeIDs())
		{
			Attribute attribute = getAttributeObject(key);
			if(attribute != null && attribute.allowsClone())
			{
				// The four state flags are copied from the replaced attribute onto the clone, and
				// the clone is given this entity as owner before it replaces the original under
				// the same key.
				Attribute newAttribute = (Attribute) attribute.clone();
				newAttribute.setOwner(this);
				newAttribute.setWantToReflect(attribute.isWantToReflect());
				newAttribute.setLikeToInherit(attribute.isLikeToInherit());
				newAttribute.setEditedByUser(attribute.isEditedByUser());
				newAttribute.setAlreadyConfirmed(attribute.isAlreadyConfirmed());
				attributesAspect.putAttribute(key, newAttribute);
				cascadeInheritedAttribute(attribute);
			}
		}
	}

	public int saveToXMLFile(String fileName, boolean saveCompressedFile, boolean saveChildren)
	{
		return saveToXMLFile(new File(fileName), saveCompressedFile, saveChildren);
	}

	public int saveToXMLFile(File file, boolean saveCompressedFile, boolean saveChildren)
	{
		return saveToXMLFile(file, saveCompressedFile, saveChildren, null);
	}

	/**
	 * This writes this EntityObject as an XML file.
	 *
	 * @param file XMLFile to save to
	 * @return A status code from IceFileUtilities that indicates whether the save was successful; 2 if the file is null
	 */
	public int saveToXMLFile(File file, boolean saveCompressedFile, boolean saveChildren, InternalIceFileResourceManager bundleIfNotNull)
	{
		// A null file returns 2 without calling IceFileUtilities.
		int statusCode = 2;
		if(file != null)
		{
			if (saveCompressedFile)
			{
				statusCode = IceFileUtilities.saveCompressedFile(file, this, false, saveChildren, bundleIfNotNull);
			} else
			{
				statusCode = IceFileUtilities.saveNonCompressedFile(file, this, false, saveChildren);
			}
		}
		return statusCode;
	}


	/**
	 * This writes this EntityObject and its children as an XML file.
	 *
	 * @param file XMLFile to save to
	 * @return A status code from IceFileUtilities that indicates whether the save was successful
	 */
	public int saveToXMLFile(File file)
	{
		// By default children are saved, compressed according to IceBoxApp.SAVE_COMPRESSED.
		return saveToXMLFile(file, true);
	}

	public int saveToXMLFile(String strFileName)
	{
		return saveToXMLFile(strFileName, true);
	}

	public int saveToXMLFile(String fileName, boolean includeChildren)
	{
		return saveToXMLFile(fileName, IceBoxApp.SAVE_COMPRESSED, includeChildren);
	}

	public int saveToXMLFile(File file, boolean includeChildren)
	{
		return saveToXMLFile(file, IceBoxApp.SAVE_COMPRESSED, includeChildren);
	}

	@Override
	public void writeSelfToXMLFile(XMLWriter writer, boolean withChildren, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		if(shouldSave())
		{
			// The save counter advances once for each entity that passes shouldSave, the same
			// entities getNumberOfEntitiesToSave counts.
			SaveCommand.saveStatusCount++;

			writer.writeElement("fields");
			writeXMLFields(writer, withChildren, fileWriter);
			writer.closeElement("fields");

			writer.writeElement("files");
			writeFilesToXML(writer, withChildren, fileWriter);
			writer.closeElement("files");

			writer.writeElement("attributes");
			writeXMLAttributes(writer, withChildren);
			writer.closeElement("attributes");

			SerializerAspectUtilities.writeAspectsToXML(getAspectsMapIterable(), new SerializerProvisoryWriteContext(writer, fileWriter));

			if(withChildren)
			{
				writer.writeElement("children");
				writeXMLChildren(writer, fileWriter);
				writer.closeElement("children");
			}
		}
	}

	public void writeFilesToXML(XMLWriter writer, boolean writeChildren, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
	}

	public final void writeToXMLFile(XMLWriter writer, boolean writeChildren, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		// The element name is the runtime class name, so renaming or moving a subclass changes the
		// element it is saved under. When shouldSave is false, this pair still writes an empty
		// element.
		writer.writeElement(getClass().getName());
		writeSelfToXMLFile(writer, writeChildren, fileWriter);
		writer.closeElement(getClass().getName());
	}

	public final void writeToXMLFile(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		writeToXMLFile(writer, true, fileWriter);
	}

	public int getNumberOfEntitiesToSave()
	{
		return getNumberOfEntitiesToSave(this);
	}

	/**
	 * The EntityObject branch is only reached with this entity, since EntityObject children are
	 * counted through their own public method, so shouldSave on this decides. Other nodes always
	 * count as one plus their descendants.
	 */
	private int getNumberOfEntitiesToSave(IceEntity entity)
	{
		int total = 0;

		if(entity instanceof EntityObject)
		{
			// When shouldSave is false the whole subtree counts zero, matching writeSelfToXMLFile,
			// which then writes neither this entity's content nor its children.
			if(shouldSave())
			{
				total = 1 + getChildrenNumberOfEntitiesToSave(entity);
			}
		}
		else
		{
			total = 1 + getChildrenNumberOfEntitiesToSave(entity);
		}

		return total;
	}

	private int getChildrenNumberOfEntitiesToSave(IceEntity entity)
	{
		int total = 0;

		for(IceEntity child: entity.getAspect(IceNodeAspect.class).getChildren())
		{
			if(child instanceof EntityObject)
			{
				total += ((EntityObject)child).getNumberOfEntitiesToSave();
			}
			else
			{
				total += getNumberOfEntitiesToSave(child);
			}
		}

		return total;
	}

	public boolean shouldSave()
	{
		return true;
	}

	protected Class<?> getExpectedClassForLoadSelfFromXML()
	{
		return EntityObject.class;
	}

	public void loadSelfFromXMLGeneral(Node entityNode, IceEntity parent, PersistentFileManager.FileReader fileReader)
	{
		// Legacy subclasses override loadSelfFromXML, whose base version opens a host call and
		// comes back here. When a host call is awaiting acknowledgement, this entry came through
		// that path and must load normally, because dispatching to the override again would loop.
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement())
		{
			HostEntityCallOnThread.acknowledgeHostCall();
		}
		else if(getOverrideStatus(getExpectedClassForLoadSelfFromXML(), "loadSelfFromXML", loadSelfFromXMLParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
		{
			// A legacy override takes an EntityObject parent, so a null parent can be passed on
			// but any other IceEntity parent cannot.
			if(parent == null || parent instanceof EntityObject)
			{
				loadSelfFromXML(entityNode, (EntityObject)parent, fileReader);
				return;
			}
			else
			{
				throw new IllegalArgumentException("EntityObject::loadSelfFromXMLGeneral has to call a legacy override, but the parent is not an EntityObject like the legacy object needs.");
			}
		}

		// The open counter advances once for each entity that reaches the general load.
		OpenCommand.openStatusCount++;
		IceProgressManager.updateProgressStatus(OpenCommand.openStatusCount, IceProgressManager.ICEProgressStatusOwnerID.OPEN_ID);

		setFieldInfoFromXMLGeneral(findChildNodeByName("fields", entityNode), parent, fileReader);

		Node filesNode = findChildNodeByName("files", entityNode);
		if(filesNode != null)
		{
			try
			{
				loadFilesFromXML(filesNode, fileReader);
			}
			catch(IOException e)
			{
				// An IOException from the files section goes to the crash handler instead of
				// reaching the caller.
				IceExceptionHandler.handleCrash(e.getMessage(), e);
			}
		}

		// Attributes are read after fields and files, and the subclass validation hook runs only
		// once all three are in place.
		setAttributeHashMapFromXML(entityNode);
		validateAttributesBetweenOptionAndEntity();
	}

	public void loadSelfFromXML(Node entityNode, EntityObject parent, PersistentFileManager.FileReader fileReader)
	{
		// Each begin is paired with an end on both the normal and the exception path, so a failed
		// load does not leave the thread awaiting acknowledgement for the next entity.
		HostEntityCallOnThread.beginHostCall();

		try
		{
			loadSelfFromXMLGeneral(entityNode, parent, fileReader);
			HostEntityCallOnThread.endHostCall();
		}
		catch(RuntimeException exception)
		{
			HostEntityCallOnThread.endHostCallDespiteError();
			throw exception;
		}
	}

	public void loadFilesFromXML(Node parentNode, PersistentFileManager.FileReader fileReader) throws IOException
	{
	}

	/**
	 * If this Entity is a SnapSetEntity, it is returned; otherwise the
	 * SnapSet of the parent hierarchy is returned, or null.
	 *
	 * @return The SnapSet of this Entity, or null
	 * @see #getGeneralSnapSet
	 */
	public SnapSetEntity getSnapSet()
	{
		if(this instanceof SnapSetEntity)
		{
			return(SnapSetEntity)this;
		}

		if(getParentEntity() == null)
		{
			return null;
		}
		else
		{
			return getParentEntity().getSnapSet();
		}
	}

	@Override
	public GeneralSnapSet getGeneralSnapSet()
	{
		if(this instanceof GeneralSnapSet)
		{
			return(GeneralSnapSet)this;
		}

		EntityObject parent = getParentEntity();
		if(parent == null)
		{
			return null;
		}

		return parent.getGeneralSnapSet();
	}

	/**
	 * Walks up the parent chain, and the nearest match, this entity included, wins.
	 */
	public FloorSnapSet getFloorSnapSet()
	{
		if(this instanceof FloorSnapSet)
		{
			return(FloorSnapSet)this;
		}

		if(getParentEntity() == null)
		{
			return null;
		}
		else
		{
			return getParentEntity().getFloorSnapSet();
		}
	}

	public LWGeometricEntity getLWGeometricEntity()
	{
		if(this instanceof LWGeometricEntity)
		{
			return(LWGeometricEntity)this;
		}

		if(getParentEntity() == null)
		{
			return null;
		}
		else
		{
			return getParentEntity().getLWGeometricEntity();
		}
	}

	@Override
	public GeneralSnapSet getWallSnapSet()
	{
		// Only the nearest SnapSetEntity is checked. If it is not a GeneralSnapSet, null is
		// returned even when one exists higher up.
		SnapSetEntity snapSetEntity = getSnapSet();
		if(snapSetEntity instanceof GeneralSnapSet)
		{
			return(GeneralSnapSet)snapSetEntity;
		}

		return null;
	}

	/**
	 * If this Entity is Hostable, return this Entity casted to the Hostable type.
	 * If this Entity is not Hostable, search up the parent hierachy until a Hostable
	 * Entity is found and return that Entity casted to the Hostable type.  If no hosts
	 * are found in the parent hierarchy, return null
	 *
	 * @return the Hostable Entity closest to this Entity
	 *
	 * @see net.lanmerex.icelib.main.snapping.Hostable
	 */
	public Hostable getHost()
	{
		if(this instanceof Hostable)
		{
			return(Hostable)this;
		}

		EntityObject parent = getParentEntity();
		if(parent != null)
		{
			return parent.getHost();
		}

		return null;
	}

	public Iterator getSelectionChildren()
	{
		// Always empty here; subclasses supply their own selection children.
		Vector behaviorChildren = new Vector(0, 0);
		return behaviorChildren.iterator();
	}

	protected Iterator createSelectionIterator()
	{
		Vector entitiesFound = new Vector();
		EntityObject eo;

		Iterator it = getChildren();
		while(it.hasNext())
		{
			eo = (EntityObject)it.next();
			// Only direct TypeableEntity children are collected, not deeper descendants, and every
			// child must be an EntityObject for the cast.
			if(eo instanceof TypeableEntity)
			{
				entitiesFound.add(eo);
			}
		}

		return entitiesFound.iterator();
	}

	/**
	 * @return Does this object have a manufacturing warning?
	 */
	public boolean hasManufacturingWarning()
	{
		return warning.hasManufacturingWarning();
	}

	/**
	 * Registers and runs the warning review of this object and adds the resulting
	 * notifications as warnings. To add warnings, override <code>registerWarnings</code>.
	 */
	public final void review()
	{
		// All warnings are registered before the review runs, and authored notifications are
		// reviewed before the aspect's notifications are added as warnings.
		IceReviewAspect reviewAspect = getAspect(IceReviewAspect.class);
		registerWarnings(reviewAspect);
		registerExternalWarnings(reviewAspect);
		// doReview logs any exception, so notifications gathered before a failure are still added
		// and progress is still updated.
		doReview(reviewAspect);
		if(reviewAspect.supportsAuthoredNotifications())
		{
			reviewAspect.reviewAuthoredNotifications(getAuthoredNotifications());
		}

		for(WarningNotification warningNotification: reviewAspect.getNotifications())
		{
			addWarning(warningNotification);
		}
		Solution.updateNotificationProgress();
	}

	private final Collection<IceAuthoredNotification> getAuthoredNotifications()
	{
		Collection<IceAuthoredNotification> authoredNotifications = new ArrayList<IceAuthoredNotification>();

		WarningDefinitionLibrary warningDefinitionLibrary = WarningDefinitionLibrary.instance();

		authoredNotifications.addAll(warningDefinitionLibrary.getAuthoredClassNotifications(getClass().getName()));
		IceTypedProvisoryAspect typedProvisoryAspect = findAspect(IceTypedProvisoryAspect.class);
		if(typedProvisoryAspect != null)
		{
			TypeObject type = typedProvisoryAspect.getType();
			OptionObject option = typedProvisoryAspect.getOption();
			// Type and option notifications are added only when both are set. Class notifications
			// are always added.
			if(type != null && option != null)
			{
				authoredNotifications.addAll(warningDefinitionLibrary.getAuthoredTypeNotifications(type.getId()));
				authoredNotifications.addAll(warningDefinitionLibrary.getAuthoredOptionNotifications(option.getId()));
			}
		}

		return authoredNotifications;
	}

	private final void registerExternalWarnings(IceReviewAspect reviewAspect)
	{
		WarningDefinitionLibrary.instance().registerWarningsFromExternalReferences(getClass(), reviewAspect);
	}

	protected void registerWarnings(IceReviewAspect reviewAspect)
	{
		// A subclass that overrides this keeps WarningReason0050 only by calling super.
		reviewAspect.register(WarningReason0050.class);
	}

	private final void doReview(IceReviewAspect reviewAspect)
	{
		try
		{
			reviewAspect.review();
		}
		catch(InstantiationException e)
		{
			logger.error(e);
		}
		catch(IllegalAccessException e)
		{
			logger.error(e);
		}
		catch(Exception e)
		{
			logger.error("Warning Review Exception: " + e);
			e.printStackTrace();
		}
	}


	/**
	 * Reviews the warnings of this object and of all its children.
	 */
	public void handleWarnings()
	{
		// This object is reviewed before its children.
		review();
		handleWarningsForChildren();
	}

	public final void handleWarningsForChildren()
	{
		handleWarningsForChildren(this);
	}
   
   
   public boolean isDebugSelected() {
	   return debugSelected;
   }

   public void setDebugSelected(final boolean debugSelected) {
	   this.debugSelected = debugSelected;
   }
   
   
   
   
   @Override
   public String getDefaultLayerName()
   {
      // endHostCall sits in finally so every beginHostCall is paired, even when the aspect call
      // throws.
      HostEntityCallOnThread.beginHostCall();
      try {
         return getAspect(IceLayerNameAspect.class).getDefaultLayerName();
      } finally {
         HostEntityCallOnThread.endHostCall();
      }
   }

   public boolean hasVisibleWarning()
   {
      return this.warning.hasVisibleWarning();
   }

   public boolean hasWarning()
   {
      return this.warning.hasWarning();
   }

   public boolean hasPersistentWarning()
   {
      return this.getAspect(IceReviewAspect.class).hasNotification();
   }

   /**
    * Returns true when this entity or one of its ancestors has an XML warning above level 50_
    * whose warning level differs from the given one.
    * @param level warning level to ignore, or null to accept any level
    * @return true if the branch has such a warning, false otherwise
    */
   public boolean isOnBranchWithWarning(WarningLevel level)
   {
      boolean hasWarning = this.checkXMLWarnings(false);
      if (hasWarning)
      {
         // checkXMLWarnings only says that some XML warning exists. The flag is reset so that only
         // a reason above "50_" whose level is not the ignored one counts. If nothing counts here,
         // the parent is asked next, up to the root.
         hasWarning = false;

         List<WarningReason> xmlReasons = this.getXMLWarningReasons(false);
         for (WarningReason xmlReason : xmlReasons)
         {
            if (xmlReason.isLevelAbove("50_"))
            {
               if (level == null || level.equals(xmlReason.getWarningLevel()) == false)
               {
                  hasWarning = true;
                  break;
               }
            }
         }
      }
      if (hasWarning)
      {
         return true;
      }

      EntityObject parent = this.getParentEntity();
      if (parent != null)
      {
         return parent.isOnBranchWithWarning(level);
      }

      return false;
   }

   public String getBranchWarningsLine()
   {
      TreeSetStringUtility utility = new TreeSetStringUtility<String>();
      EntityObject current = this;
      // Collects the warning names of this entity and every ancestor. Newlines become spaces so
      // the result stays on one line, and names are joined with " _,_ ". The result is "" when the
      // branch has no XML warnings.
      while (current != null)
      {
         if (current.checkXMLWarnings(false))
         {
            for (String warnName : current.getXMLWarningNames())
            {
               utility.add(warnName);
            }
         }

         current = current.getParentEntity();
      }
      if (utility.isEmpty())
      {
         return "";
      }
      else
      {
         Iterator<String> names = utility.iterator();
         String finalLine = names.next();
         finalLine = finalLine.replace('\n', ' ');
         while (names.hasNext())
         {
            String name = names.next();
            name = name.replace('\n', ' ');
            finalLine = finalLine + " _,_ " + name;
         }
         return finalLine;
      }
   }

   public String getWarningsLine()
   {
      return this.warning != null ? this.warning.getReasonsLine() : "";
   }

   // DEBUG RELATED ---------------------------
   public Object[][] getRowValuesForDebugGui()
   {
      Object[][] rowValues = new Object[][] {
            {"Class Type", this.getClass().getName()},
            {"toString", this.toString()},
            {"id", this.getId() },
            {"description", this.getDescription() },
            {"layerName", this.getLayerName() },
            {"basePoint", this.getBasePoint3f().toString() },
            {"hashCode", "" + this.hashCode() },
            {"isModified", "" + this.isModified() },            
            };
      return rowValues;
   }

   /**
    * Set the changed state on all children in this particular subtree of HostEntities
    *
    * @param b Tree will be marked as changed if true
    */
   @Override
   @Deprecated
   public void setChildrenModified(boolean b){
      HostEntityCallOnThread.beginHostCall();
      try {
         getAspect(IceModificationProvisoryAspect.class).setChildrenModified(b);
      } finally {
         HostEntityCallOnThread.endHostCall();
      }  
   }

   protected void validateAllChildrenTypeToCreateFrameStructureFromDB()
   {
      // Every child is cast to EntityObject. Here the method only recurses.
      Iterator iter = getChildren();
      while (iter.hasNext())
      {
         ((EntityObject) iter.next()).validateAllChildrenTypeToCreateFrameStructureFromDB();
      }
   }

   
   // WARNINGS ------------------------------------------------------
   private void handleWarningsForChildren(IceEntity entity)
   {
      Iterable<IceEntity> childList = entity.getAspect(IceNodeAspect.class).getChildren();
      for (IceEntity childEntity : childList) {
         // An EntityObject child handles its own warnings, and the walk stops there. Only
         // non-EntityObject nodes are descended through here.
         if (childEntity instanceof EntityObject) {
            EntityObject child = (EntityObject) childEntity;
            child.handleWarnings();
         } else {
            handleWarningsForChildren(childEntity);
         }
      }
   }

   @Override
   public void addWarning(final WarningReason warningReason)
   {
      // The host is set before the reason is stored, so it is already in place when the reason
      // climbs the parents.
      warningReason.setHost(this);
      this.warning.addReason(warningReason);
      applyWarningOnParentTransformable(warningReason);
   }

   protected void applyWarningOnParentTransformable(final WarningReason warningReason)
   {
      EntityObject parentEntity = this.getParentEntity();
      if(parentEntity != null)
      {
         // The flag is set on the same reason object that the entity that started the walk has
         // just stored. In this class the walk only climbs to the root and adds the reason to no
         // parent's warnings.
         warningReason.setOwnedByChild(true);
         parentEntity.applyWarningOnParentTransformable(warningReason);
      }
   }

   public void clearAllWarnings()
   {
      // The walk covers this entity and every EntityObject descendant.
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         iter.next().clearWarnings();
      }
   }

   public void clearWarnings()
   {
      this.warning.clearWarning();
   }
   
   public void clearWarningNum(int num) {
	   this.warning.clearWarningNum(num);
   }
   
   private void clearChildOwnedWarnings()
   {
      this.warning.clearChildOwnedWarnings();
   }

   public WarningObject getWarning()
   {
      return this.warning;
   }

   public boolean hasVisibleWarningChildEntity(){
      EntityObject entity;
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         // The breadth-first walk includes this entity, so it is skipped. The has* checks accept
         // any EntityObject descendant, while the getters below also require a TypeableEntity.
         if(entity != this && entity.hasVisibleWarning())
         {
            return true;
         }
      }
      return false;
   }
   
   public boolean hasWarningChildEntity(){
      EntityObject entity;
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         if(entity != this && entity.hasWarning())
         {
            return true;
         }
      }
      return false;
   }

   public EntityObject getFirstVisibleWarningChildEntity(){
      EntityObject entity;
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         if(entity != this && entity instanceof TypeableEntity && entity.hasVisibleWarning())
         {
            return entity;
         }
      }
      return null;
   }

   public EntityObject getFirstWarningChildEntity(){
      EntityObject entity;
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         if(entity != this && entity instanceof TypeableEntity && entity.hasWarning())
         {
            return entity;
         }
      }
      return null;
   }
   
   public Vector<EntityObject> getWarningChildEntities(){
      Vector<EntityObject> warnings = new Vector<EntityObject>();
      EntityObject entity;
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         if(entity != this && entity instanceof TypeableEntity && entity.hasWarning())
         {
            warnings.addElement(entity);
         }
      }
      return warnings;
   }

   public String getWarningsForChildren(){
      EntityObject entity;
      String warnings = "";
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         if(entity != this && entity instanceof TypeableEntity && entity.hasWarning())
         {
            // Lines are deduplicated by substring. A reasons line that already occurs inside the
            // collected text, even as part of a longer line, is skipped. trim drops the leading
            // newline, and "" is returned when no child has a warning.
            if(!warnings.contains(entity.getWarning().getReasonsLine())){
               warnings +=  "\n" + entity.getWarning().getReasonsLine();
            }
         }
      }
      return warnings.trim();
   }
   
   public String getChildrenWarningsXML(){
      EntityObject entity;
      Vector<String> warns = new Vector<String>();
      StringBuffer warnings = new StringBuffer(); 
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         if(entity != this && entity instanceof TypeableEntity && entity.hasWarning())
         {
            // Exact-match deduplication. Each distinct reasons line is wrapped in its own warning
            // element in the order first seen, giving "" when there are none.
            if(!warns.contains(entity.getWarning().getReasonsLine())){
               warns.addElement(entity.getWarning().getReasonsLine());
            }
         }
      }
      for(int i=0;i<warns.size();i++){
         warnings.append("<warning>" + warns.elementAt(i) + "</warning>");
      }
      return warnings.toString();
   }
   
public void cutFromTree(){
	   	IceEntity parent = this.getAspect(IceNodeAspect.class).getParent();
		// A detached entity is left untouched. The attribute map is cloned and the 2D, 3D and
		// trigger teardown run while the parent link still exists. Only then is the entity removed
		// from its parent, taken out of its solution, and its cached solution cleared.
		if(parent != null) {
			cloneAttributeHashMap();
			cutFromTreeIncludedChildren2D();  
			destroy3DIncludingChildren();
			cutTriggers();
			
			if(parent instanceof EntityObject )
				((EntityObject)parent).removeFromTree(this);
			else
			parent.getAspect(IceEditableNodeAspect.class).removeChild(this);
			
			this.getAspect(SolutionOccupantAspect.class).exitSolution();
			this.cachedSolution = null;
		}
   }

   /**
    * Called from cutFromTree() on this entity and, through it, on its children; subclasses may override it.
    */
   public void cutTriggers(){
      Iterator iter = getChildren();
      while(iter.hasNext())
      {
         Object entObj = iter.next();
         if(entObj instanceof EntityObject)
            ((EntityObject) entObj).cutTriggers();
      }
   }

   public void notifyIceListener(int type)
   {
      // Nothing is sent when there is no current solution.
      if (IceApp.getCurrentSolution() != null)
      {
         for (IceListener lister : IceApp.getCurrentSolution().getListeners())
         {
            lister.notify(this, type);
         }
      }
   }

   public void destroy(BitSet bs)
   {
      // The stages run in this fixed order, not in bit order: bit 0 CAD, bit 1 3D, bit 4 report
      // buckets, bit 2 2D, bit 3 children. For example, bits {2, 4} remove the report buckets
      // before the 2D destroy. Cutting from the tree always comes last, after the id is released
      // and the entity is marked modified.
      if (bs.get(0))
      {
         this.destroyCad();
      }
      if (bs.get(1))
      {
         this.destroy3D();
      }
      if (bs.get(4))
      {
         this.removeFromReportBuckets();
      }
      if (bs.get(2))
      {
         this.destroy2D();
      }
      if (bs.get(3))
      {
         this.destroyChildren();
      }

      // This entity no longer uses its reserved id; release it
      IDPool.getIDPool().unReserveUniqueId(this.uniqueId);

      this.getAspect(IceReviewAspect.class).destroy();

      this.setModified(true);

      // Now cut from tree
      this.cutFromTree();
   }

   public void destroyReferencedElevations(){
      // find Solution (elevation info is stored in Solutions) and let it know about the reference removal
      Solution sol = getSolution();
      // Nothing happens without a solution or an existing elevation cluster group.
      if (sol != null)
      {// found a solution
         ElevationClusterGroup clusterGroup = sol.getElevationClusterGroup(false);
         if (clusterGroup != null){
            clusterGroup.elevationReferenceDestroyed(this.elevationList);
         }
      }
   }

   @Override
   public void destroy()
   {
      HostEntityCallOnThread.beginHostCall();
      try {
         this.getAspect(IceDestroyProvisoryAspect.class).destroy();
      } finally {
         HostEntityCallOnThread.endHostCall();
      }
   }

   /**
    * Destroys each child entity of this entity through its destroy aspect.
    */   
   @Override
   public void destroyChildren()
   {
      // The children are copied first so that destroying one, which can detach it from this
      // parent, does not change the list being walked. push adds to the front, so children are
      // destroyed from last to first.
      LinkedList<IceEntity> entityToDeleteList = new LinkedList<IceEntity>();
      for (IceEntity childEntity : getAspect(IceNodeAspect.class).getChildren()) {
         entityToDeleteList.push(childEntity);
      }
      for (IceEntity child : entityToDeleteList) {
         child.getAspect(IceDestroyProvisoryAspect.class).destroy();
      }
   }   

   public Object[] getChildrenLayerNames(){
      HashMap<String, String> layerNames = new HashMap<String, String>();
      EntityObject child;
      // The HashMap is used only as a set of names. The result includes this entity's own layer,
      // each name appears once, and the order is unspecified.
      layerNames.put(getLayerName(), "");
      for (int i = 0; i < this.getChildCount(); i++)
      {
         child = this.getChildEntityAt(i);
         layerNames.put(child.getLayerName(), "");
         Object[] childLayerNames =  child.getChildrenLayerNames();
         for(int j=0;j<childLayerNames.length;j++){
            layerNames.put((String)childLayerNames[j], "");
         }
      }
      return layerNames.keySet().toArray();  
   }

   // LAYER RELATED ---------------------------------------------
   @Override
   final public String getLayerName()
   {
      HostEntityCallOnThread.beginHostCall();
      try {
         return this.getAspect(IceLayerNameAspect.class).getLayerName();
      } finally {
         HostEntityCallOnThread.endHostCall();
      }
   }

   public void setLayerName(String layerName)
   {
      HostEntityCallOnThread.beginHostCall();
      try {
         this.getAspect(IceLayerNameAspect.class).setLayerName(layerName);
      } finally {
         HostEntityCallOnThread.endHostCall();
      }
   }

  
   /*
    * Returns the parent's world space matrix, or null without a parent; entities with their own
    * transform override this.
    */
   @Override
   public Matrix4f getEntWorldSpaceMatrix()
   {
      if (this.getParentEntity() != null)
      {
         return this.getParentEntity().getEntWorldSpaceMatrix();
      
      } else
      {
         return null;
      }
   }
   
   public Matrix4f getElevationOffsetMatrix()
   {
      // By default the elevation offset is the world space matrix itself.
      return this.getEntWorldSpaceMatrix();
   }
   
   /* Recalculates the world space matrices of the children */
   public void calculateEntityWorldSpaceMatrix()
   {
      SpaceAspectUtilities.calculateWorldSpaceChildren(this);
   }

   // ============================
   //   Type Specific Getters and Setters
   public EntityObject getChildByInterface(final Class c){
      EntityObject entity;
      // Matches any instance of c, subclasses included, while getChildByClass matches only the
      // exact class.
      for(Iterator<EntityObject> iter = this.getChildren();iter.hasNext();)
         if(c.isInstance(entity = iter.next()))
            return entity;
      return null;
   }

   public EntityObject getChildByClass(final Class c){
      EntityObject entity;
      for(Iterator<EntityObject> iter = this.getChildren();iter.hasNext();)
         if((entity = iter.next()).getClass().equals(c))
            return entity;
      return null;
   }

   /** This returns the first child entity of the target class.
   */
   @Override
   public <E> E getChild(Class<E> entityClass, boolean subClasses)
   {
      E entity = null;
      for(Iterator<EntityObject> iter = this.getChildren();iter.hasNext(); ){
    	  Object obj =  iter.next();
         // With subClasses false, only the exact class matches. The result is null when no direct
         // child matches.
         if(obj.getClass().equals(entityClass) || (subClasses && entityClass.isAssignableFrom(obj.getClass())))
         {
            entity = entityClass.cast(obj);
            break;
         }
      }
      return entity;
   }
   
   public <E> Iterator<E> getDirectDescendantsOfType(final Class<E> entityClass){
      return new TypeIterator<E>(children(), entityClass);
   }
   
   public <E> Iterator<E> getDirectDescendantsOfType(TypeFilter<E> filter){
      return new TypeIterator<E>(children(), filter);
   }
   
   public <E> Iterator<E> getAllDescendantsOfType(final Class<E> entityClass){
      return this.getAllDescendantsOfType(new ClassTypeFilter(entityClass));
   }
   
   public <E> Iterator<E> getAllDescendantsOfType(TypeFilter<E> filter){
      return new TypeIterator<E>(this.getBreadthFirstEnumerationIterator(), filter);
   }
   
   public <E> E getChildByType(final TypeFilter<E> filter)
   {
      E entity = null;
      Object tempEntity;
      for(Iterator<EntityObject> iter = this.getChildren();iter.hasNext();)
      {
         tempEntity =  iter.next();
         if(filter != null && filter.matches(tempEntity))
         {
            entity = (E)tempEntity;
            break;
         }
      }
      return entity;
   }
   
   public <E> E getFirstDescendantOfClass(Class<E> entityClass){
      return getFirstDescendantOfClass(new ClassTypeFilter<E>(entityClass));
   }
   
   public <E> E getFirstDescendantOfClass(TypeFilter<E> filter)
   {
      E entity = null;
      Iterator<E> iter = getAllDescendantsOfType(filter);
      if(iter.hasNext()){
         entity = iter.next();
         // skip this entity itself
         if(entity == this){
            if(iter.hasNext())
            {
               entity = iter.next();
            }
            else
            {
               entity = null;
            }
         }
      }
      return entity;
   }
   
   public <E> List<E> getChildrenByClass(final Class<E> c, boolean recursive){
      return getChildrenByClass(new LinkedList<E>(), c, recursive);
   }

  @Override
  public <E> List<E> getChildrenByClass(final Class<E> c, boolean recursive, boolean subClasses){
     return getChildrenByClass(new LinkedList<E>(), c, recursive, subClasses);
  }

   public <E> List<E> getChildrenByClass(List<E> children, final Class<E> c, boolean recursive){
      return getChildrenByClass(children, c, recursive, false);
   }
  

   public <E> List<E> getChildrenByClass(List<E> children, final Class<E> c, boolean recursive, boolean subClasses)
   {
      return getChildrenByClass(this, children, c, recursive, subClasses);
   }
   
   // Internal private method
   private <E> List<E> getChildrenByClass(IceEntity parentEntity, List<E> children, final Class<E> c, boolean recursive, boolean subClasses)
   {
      Iterable<IceEntity> childList = parentEntity.getAspect(IceNodeAspect.class).getChildren();
      for (IceEntity childEntity : childList) {	
         // Matching and descending are independent, so a matched child's subtree is still
         // searched. Results are appended to the caller's list in depth-first order, and
         // duplicates already in that list are kept.
         if (childEntity.getClass().equals(c) || (subClasses && c.isAssignableFrom(childEntity.getClass())))
            children.add(c.cast(childEntity));
         if (recursive) {
            // EntityObject children go through the public overload so subclass overrides take
            // part. Other node entities are walked with this private form, with the child as
            // parent.
            if (childEntity instanceof EntityObject) {
            	EntityObject object = (EntityObject) childEntity;
               object.getChildrenByClass(children, c, recursive, subClasses);
            } else {
            	getChildrenByClass(childEntity, children, c, recursive, subClasses);
            }
         }
      }
      return children;
   }

   // Overload
   public <E> ArrayList<E> getChildrenByInterface(ArrayList<E> children, final Class<E> c, boolean recursive){
      Object child;
      EntityObject localChild;
      for(Iterator<EntityObject> i = this.getChildren();i.hasNext();)
      {
         child = i.next();
         if(c.isInstance(child))
            children.add(c.cast(child));
         // Only EntityObject children are descended into.
         if(recursive && child instanceof EntityObject){
            localChild = (EntityObject)child;
            localChild.getChildrenByInterface(children, c, recursive);
         }
      }
      return children;
   }

   public <E> ArrayList<E> getChildrenFirstAppearance(final Class<E> c){
      return getChildrenFirstAppearance(c, false);
   }
   
   public <E> ArrayList<E> getChildrenFirstAppearance(final Class<E> c, boolean includeSubClasses){
      ArrayList<E> children = new ArrayList<E>();
      EntityObject localChild;
      List<EntityObject> temp = this.getChildrenByClass(EntityObject.class, false, true);
      // Breadth-first search that stops at each match. The children of a matching entity are not
      // searched, so a match nested under another match is never returned.
      while(false == temp.isEmpty()) {
         localChild = temp.remove(0);
         if (localChild.getClass().equals(c) || (includeSubClasses && c.isAssignableFrom(localChild.getClass())))
          children.add(c.cast(localChild));
         else
          temp.addAll(localChild.getChildrenByClass(EntityObject.class, false, true));
      }
      return children;
   }

   /*
    * Returns the nearest ancestor whose class is, or is assignable to, the given class,
    * or null if there is none.
    */
   @Deprecated
   public EntityObject getParentByClassRecursive(Class classz){
      EntityObject possibleParent = this.getParentEntity();
      while(possibleParent != null){
         if ((possibleParent.getClass().equals(classz)) || (classz.isAssignableFrom(possibleParent.getClass())) ) {
            return possibleParent;
         }
         // Note this method is recursive
         possibleParent = possibleParent.getParentByClassRecursive(classz);
      }
      return null;
   }
   
   public <E> E getFirstChildByClass(Class<E> entClass, boolean subClasses)
   {
      Queue<EntityObject> queue = new LinkedList<EntityObject>();
      queue.addAll(this.getChildrenVector());
      EntityObject next = null;
      while(!queue.isEmpty()){
         next = queue.poll();
         if(next.getClass().equals(entClass) || (subClasses && entClass.isAssignableFrom(next.getClass()))){
            break;
         }else{
            for(EntityObject child : next.getChildrenVector()){
               queue.add(child);
            }
         }
      }
      // This re-check is needed because a search that finds nothing still leaves next at the last
      // entity visited. next stays null only when there are no children.
      if(next != null && (next.getClass().equals(entClass) || (subClasses && entClass.isAssignableFrom(next.getClass())))){
         return entClass.cast(next);
      }
      return null;
   }
   
   public EntityObject getChildByType(String typeName){
      TypeObject type = Solution.typeObjectByName(typeName);
      // Only the direct children are searched.
      return getChildByType(type, false);
   }

// TYPE RELATED=======================================

   public TypeableEntity getChildByType(TypeObject type, boolean recursive)
   {
      if(type == null)
         return null;
      TypeableEntity tempChild;
      TypeableEntity lastChild;
      Vector<EntityObject> childList = this.getChildrenVector();
      // Depth-first: each typed child is compared, and then its subtree is searched before the
      // next sibling. A null type returns null before any walk.
      for (IceEntity childEntity : childList) {
         if(childEntity instanceof TypeableEntity)  {
        	 tempChild = (TypeableEntity)childEntity;
            lastChild = tempChild;
            if(lastChild != null)
               if(lastChild.getCurrentType().equals(type))
                  return lastChild;
         }
         if (recursive) {
            if (childEntity instanceof EntityObject) {
            	EntityObject object = (EntityObject) childEntity;
               lastChild = object.getChildByType(type, true);
               if(lastChild != null)
                  return lastChild;
            }
         }
      }
      return null;
   }

  public EntityObject getLeafEntity(Class<? extends EntityObject> entityClass)
   {
      List<? extends EntityObject> entities = this.getChildrenByClass(entityClass,
            false, true);
      // Follows the first matching direct child, subclasses included, down to the deepest one. For
      // A → B → C, all matching, A returns C. An entity without a matching child returns itself.
      if(entities.iterator().hasNext())
         return entities.iterator().next().getLeafEntity(entityClass);
      else
         return this;
   }

   public EntityObject getChildByLWType(String lightWeightTypeName){
    
      LightWeightTypeObject type = Solution.lwTypeObjectByName(lightWeightTypeName);
   
      EntityObject child;
      for(Iterator<EntityObject> iter = this.getChildren();iter.hasNext();)
      {
         child = iter.next();
         if(child instanceof TypeableEntity)
            if(((TypeableEntity)child).getLwTypeCreatedFrom() == type)
               return child;
      }
      return null;
   }
   
   public boolean hasAncestor(EntityObject entToFind)
   {
      // An entity counts as its own ancestor. A null argument always gives false.
      if (entToFind == null)
         return false;
      if (this == entToFind)
         return true;
      EntityObject parent = this.getParentEntity();
      if (parent != null)
         return parent.hasAncestor(entToFind);
      return false;
   }

    public Point3f getBasePoint3f() {
        return basePoint.getCopyPoint();
    }

    public net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo getBasePoint() {

        return basePoint;
    }

    public Point3f getBasePointWorldSpace() {
        return getBasePoint3f();
    }

    public void setBasePoint(Point3f point) {
        setBasePoint(point.x, point.y, point.z);
    }

    public void setBasePoint(net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo point3fWithUndo) {
        this.setBasePoint(point3fWithUndo.getX(), point3fWithUndo.getY(), point3fWithUndo.getZ());
    }

    public int getQuoteLevel() {
        return -1;
    }

    /**
     * Returns -1 when the attribute is missing or is not an IntegerAttribute.
     */
    public int getQuoteReportLevel() {
        Attribute attributeObj = getAttributeObject("QuoteReportLevel");
        if ((attributeObj != null) && (attributeObj instanceof IntegerAttribute))
            return ((IntegerAttribute) attributeObj).getCurrentValue();
        return -1;
    }

    public void setBasePoint(float x, float y, float z) {
        basePoint.set(x, y, z);

    }

    public void translateBasePoint(Point3f p3f) {
        translateBasePoint(p3f.x, p3f.y, p3f.z, false);
    }

    public void translateBasePoint(float x, float y, float z, boolean undoing) {
        translateBasePoint(this, x, y, z, undoing);
    }

    /**
     * Only the modified flag is set and the call is passed on to the children; no point is moved
     * in this method.
     */
    public static void translateBasePoint(IceEntity iceEntity, float x, float y, float z, boolean undoing) {
        if (iceEntity instanceof EntityObject) {
            EntityObject eo = (EntityObject) iceEntity;
            eo.setModified(true);
        }

        Iterator iter = iceEntity.getAspect(IceNodeAspect.class).getChildren().iterator();
        while (iter.hasNext()) {
            IceEntity iceEntity2 = (IceEntity) iter.next();
            if (iceEntity2 instanceof EntityObject) {
                EntityObject eo = (EntityObject) iceEntity2;
                eo.translateBasePoint(x, y, z, undoing);

            } else {
                // Nodes that are not EntityObjects are walked through, so EntityObject descendants
                // below them are still reached.
                translateBasePoint(iceEntity2, x, y, z, undoing);
            }

        }
    }

    /**
     * Children receive this entity's getCount() as count2, not the count2 passed in. With no
     * children the result is "".
     */
    protected String getQuoteSubChildrenXML(int count1, int count2) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < getChildCount(); i++) {
            EntityObject eo = getChildEntityAt(i);
            sb.append(eo.getQuoteSubChildrenXML(count1, getCount()));
        }

        return sb.toString();
    }


    public void flushHoleLocations() {
        Iterator iter = getChildren();
        EntityObject eo;

        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            eo.flushHoleLocations();
        }
    }

    public void calculateHolesInOtherExtrusion() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildEntityAt(i).calculateHolesInOtherExtrusion();
        }
    }

    public void stealChildrenAndDestroy(EntityObject oldSet) {
        Iterator iter = oldSet.getClonedChildren();
        while (iter.hasNext()) {
            EntityObject eo = (EntityObject) iter.next();
            addToTree(eo);
        }
        oldSet.destroy();
    }

    public boolean isWallLengthAddable() {
        return false;
    }

    public int getQuoteItemType() {
        // Any class whose name contains "lanmerex.wall" is type 0; all others are -1.
        if (this.getClass().getName().indexOf("lanmerex.wall") > -1) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * An own ManufactureTag wins; otherwise the nearest ancestor's tag is used, and a root without
     * the attribute gives "". The cast throws if the attribute is not a StringAttribute.
     */
    public String getManufactureTag() {
        StringAttribute sAttrib = null;
        String pre = "";
        sAttrib = (StringAttribute) getAttributeObject("ManufactureTag");
        if (sAttrib != null) {
            pre = sAttrib.getCurrentValue();
        } else {
            EntityObject param = getParentEntity();
            if (param != null) {
                pre = param.getManufactureTag();
            }
        }

        return pre;
    }


    protected int resetManufactureTag(int tagNumber) {
        return tagNumber;
    }

    /**
     * The tag number is passed through the children in iteration order, each child returning the
     * next number. The base reset returns its input, so with no overriding children the input
     * comes back unchanged.
     */
    public int resetManufactureTagChildren(int tagNumber) {
        Iterator iter = null;
        EntityObject eo = null;
        iter = getChildren();
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            tagNumber = eo.resetManufactureTag(tagNumber);
        }

        return tagNumber;
    }

    /**
     * Every child is also recursed into, so nested materials are solved after their parent.
     */
    public void solveMaterials() {
        Iterator iter = null;
        EntityObject eo = null;
        iter = getChildren();
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            if (eo instanceof AbstractWallSegment) {
                eo.clearChildOwnedWarnings();
            }

            if ((eo instanceof MaterialEntity) || (eo instanceof MaterialLinearEntity) || (eo instanceof MaterialAreaEntity) || (eo instanceof GenericAssembly) || (eo instanceof GenericTile)) {
                eo.setModified(true);
                eo.solve();
            }
            eo.solveMaterials();
        }
    }

    public String getChildDetailXML(int count1, int count2) {
        return getMyDetailsXML(count1, count2);
    }

    protected String getMyDetailsXML(int count1, int count2) {
        StringBuffer sb = new StringBuffer();

        //add children
        for (int i = 0; i < getChildCount(); i++) {
            EntityObject eo = getChildEntityAt(i);
            sb.append(eo.getChildDetailXML(count1, count2));
        }
        return sb.toString();
    }

    /**
     * The price comes only from children, so a leaf with no override is 0.
     */
    public float getTotalItemPrice() {
        float sum = 0;
        //add children
        for (int i = 0; i < getChildCount(); i++) {
            EntityObject eo = getChildEntityAt(i);
            sum += eo.getTotalItemPrice();
        }
        return sum;
    }

    /**
     * The parent is collected before its children (pre-order).
     */
    public void runStatistics(StatObject stats) {
        stats.collectStatistics(this);
        //add children
        for (int i = 0; i < getChildCount(); i++) {
            EntityObject eo = getChildEntityAt(i);
            eo.runStatistics(stats);
        }
    }

    public int getCount() {
        return 1;
    }

    final public int getEntityExtendedCount() {
        // The multiplier compounds up the whole parent chain: own count 2 under a parent with own
        // count 3 under a root with own count 1 gives 2 * 3 * 1 = 6. A root counts as 1, so its
        // result is just its own count.
        return getEntityOwnCount() * getParentExtendedCount();
    }

    public float getEntityExtendedLength() {
        return 0;
    }

    protected int getParentExtendedCount() {
        EntityObject p = getParentEntity();

        if (p != null) {
            return p.getEntityExtendedCount();
        } else {
            return 1;
        }
    }

    public int getEntityOwnCount() {
        return 1;
    }


    /**
     * Unlike the extended count, copy counts add up the chain instead of multiplying: 2 copies
     * here under a parent chain holding 3 gives 5. A null proxyParent contributes 0.
     */
    public int getReferencedCopyExtendedCount() {
        int self = 0;

        if (proxyParent != null) self = proxyParent.getCopyCount();

        EntityObject p = getParentEntity();
        if (p != null) {
            return self + p.getReferencedCopyExtendedCount();
        } else {
            return self;
        }
    }

    public boolean isCloned() {
        return isCloned;
    }

    public void setCloned(boolean isCloned) {
        this.isCloned = isCloned;
    }

    public void resetAttributesEditedByUser(boolean traversal) {
        for (String key : getAspect(IceAttributesProvisoryAspect.class).getDeclaredAttributeIDs()) {
            getAttributeObject(key).setEditedByUser(false);
        }
        if (traversal) resetAttributesEditedByUserChildren(traversal);
    }

    private void resetAttributesEditedByUserChildren(boolean traversal) {
        Iterator iter = null;
        EntityObject eo = null;

        iter = getChildren();
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            eo.resetAttributesEditedByUser(traversal);
        }

    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int i) {
        serialNumber = i;
    }

    /**
     * Numbers start at 1 after a reset and rise by one per assignment. Unassigned entities keep
     * serialNumber 0.
     */
    public void assignChildrenSerialNumber(EntityObject eo) {
        eo.setSerialNumber(nextChildSerialNumber);
        nextChildSerialNumber++;
    }

    public void resetNextChildrenSerialNumber() {
        nextChildSerialNumber = 1;
    }

    /**
     * The flag is pushed down the whole subtree, including through nodes that are not
     * EntityObjects.
     */
    public void setStopAssignSN(boolean b) {
        stopAssignSN = b;
        stopAssignSNChildren(b);
    }

    private void stopAssignSNChildren(boolean b) {
        stopAssignSNChildren(this, b);

    }

    private void stopAssignSNChildren(IceEntity iceEntity, boolean b) {
        for (IceEntity child : iceEntity.getAspect(IceNodeAspect.class).getChildren()) {
            if (child instanceof EntityObject) {
                EntityObject eo = (EntityObject) child;
                eo.setStopAssignSN(b);
            } else {
                stopAssignSNChildren(child, b);
            }
        }
    }

    public Vector transferSelection(EntityObject twinEntity, Vector v) {
        // A null vector is replaced by a new one, so callers can always use the returned vector.
        if (v == null) {
            v = new Vector();
        }

        if (isTwinEntity(twinEntity)) {
            transferSelectionChildren(twinEntity, v);
        }
        return v;
    }

    protected void transferSelectionChildren(EntityObject twinEntity, Vector v) {
        Iterator iter = getChildren();
        EntityObject eo = null;
        EntityObject twinEO = null;
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            // Children are paired with the twin's children by serial number, not by position.
            // Children without a match are skipped.
            twinEO = twinEntity.findChildBySN(eo.getSerialNumber());
            if (twinEO != null) {
                eo.transferSelection(twinEO, v);
            }
        }
    }

    public void transferAttributes(EntityObject twinEntity) {
        if (isTwinEntity(twinEntity)) {
            copyAttributes(twinEntity);
            transferAttributesChildren(twinEntity);

        }

    }

    /**
     * Attributes are copied only when this entity is edited by the editor, and only those edited
     * by the user and not set to reflect. Each clone is owned by the twin and has reflect forced
     * off.
     */
    private void copyAttributes(EntityObject twinEntity) {
        IceAttributesProvisoryAspect aspect = twinEntity.getAspect(IceAttributesProvisoryAspect.class);
        boolean euser = false;
        if ((isEditedByEditor())) {


            twinEntity.setEditedByEditor(isEditedByEditor());
            for (String key : getAspect(IceAttributesProvisoryAspect.class).getDeclaredAttributeIDs()) {
                Attribute a = getAttributeObject(key);
                if (a.isEditedByUser() && (!a.isWantToReflect())) {

                    Attribute c = (Attribute) a.clone();
                    c.setOwner(twinEntity);
                    c.setLikeToInherit(a.isLikeToInherit());
                    c.setEditedByUser(a.isEditedByUser());
                    c.setConfirmDefault(a.isConfirmDefault());
                    c.setWantToReflect(false);
                    aspect.putAttribute(key, c);

                    if (a.isEditedByUser()) {
                        euser = true;
                    }
                }
            }
        }

        // The twin is flagged only when at least one attribute was copied.
        if (euser) {
            twinEntity.traverseSetEditedByUser(euser);
        }

        // These material steps run whether or not anything was copied.
        if (twinEntity instanceof MaterialEntity) ((MaterialEntity) twinEntity).modifyCurrentOption();
        if (twinEntity instanceof MaterialEntity) ((MaterialEntity) twinEntity).validateChildTypes();

    }

    protected void transferAttributesChildren(EntityObject twinEntity) {
        Iterator iter = getChildren();
        EntityObject eo = null;
        EntityObject twinEO = null;
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            twinEO = twinEntity.findChildBySN(eo.getSerialNumber());
            if (twinEO != null) {
                eo.transferAttributes(twinEO);
            }
        }
    }

    /**
     * Classes must match exactly: a subclass instance is not a twin. A null twin throws
     * NullPointerException.
     */
    protected boolean isTwinEntity(EntityObject twinEntity) {
        return (this.getClass() == twinEntity.getClass());
    }

    /**
     * Returns the first child with a matching serial number, or null. If serial numbers repeat,
     * later children with the same number are never matched.
     */
    private EntityObject findChildBySN(int sn) {
        EntityObject eo = null;
        Iterator iter = getChildren();

        while (iter.hasNext()) {
            EntityObject child = (EntityObject) iter.next();
            if (child.getSerialNumber() == sn) {
                eo = child;
                break;
            }
        }

        return eo;
    }

    public boolean isEditedByUser() {
        return editedByUser;
    }

    public void setEditedByUser(boolean b) {
        editedByUser = b;
    }

    public final boolean isEditedByEditor() {
        return getAspect(IceModificationProvisoryAspect.class).isEditedByEditor();
    }

    public void setEditedByEditor(boolean b) {
        // The finally block makes sure endHostCall always pairs with beginHostCall, even if the
        // set throws.
        HostEntityCallOnThread.beginHostCall();
        try {
            getAspect(IceModificationProvisoryAspect.class).setEditedByEditor(b);
        } finally {
            HostEntityCallOnThread.endHostCall();
        }
    }

    public void traverseSetEditedByEditor(boolean b) {
    }

    /**
     * This does not set this entity's own flag; it only forwards the call to the parent, so on a
     * root it does nothing.
     */
    public void traverseSetEditedByUser(boolean b) {
        EntityObject eo = getParentEntity();
        if (eo != null) {
            eo.traverseSetEditedByUser(b);
        }
    }

    /**
     * The same attribute instance is put into every ancestor's map. The owner is reset at each
     * level, so it ends as the top-most ancestor. On a root nothing happens.
     */
    public void replaceParentAttribute(Attribute a) {
        EntityObject eo = getParentEntity();
        String aname = a.getKey();
        if (eo != null) {
            a.setOwner(eo);
            eo.getAttributeHashMap().put(aname, a);
            eo.replaceParentAttribute(a);
        }
    }

    public void removeAttributeIncludingChildren(String key) {
        // If this entity lacks the key, its children are not visited even if they hold that key.
        Attribute a = getAttributeHashMap().remove(key);
        if (a != null) {
            EntityObject eo = null;
            Iterator iter;
            iter = getChildren();
            while (iter.hasNext()) {
                eo = (EntityObject) iter.next();
                eo.removeAttributeIncludingChildren(key);
            }
        }
    }

    protected boolean isStyleControlFrameStructure() {
        return false;
    }

    public boolean isStyleControlFrameStructurePublic() {
        return isStyleControlFrameStructure();
    }

    public boolean isLibraryStyleChild() {
        AbstractWallSegment segment = getParent(AbstractWallSegment.class);
        boolean leafSearchAlsoReturnsLibrary = false;
        if (segment != null) {
            leafSearchAlsoReturnsLibrary = segment.isLibraryStyle();
        }
        return leafSearchAlsoReturnsLibrary;
    }

    @Deprecated
    public net.dalmedex.industry.walls.AbstractWallSet getMyParentWallSet() {

        EntityObject owner = getParentEntity();

        if (owner != null) {
            if (owner instanceof net.dalmedex.industry.walls.AbstractWallSet) {
                return (net.dalmedex.industry.walls.AbstractWallSet) owner;
            } else {
                return owner.getMyParentWallSet();
            }
        }
        return null;
    }


    @Deprecated
    public ILinePaintable getMyParentILinePaintable() {

        EntityObject owner = getParentEntity();

        if (owner != null) {
            if (owner instanceof ILinePaintable) {
                return (ILinePaintable) owner;
            } else {
                return owner.getMyParentILinePaintable();
            }
        }
        return null;
    }

    @Deprecated
    public <E> E getParent(Class<E> classType) {

        if (classType == null) throw new NullPointerException("Class cannot be null");

        return getParent(new ClassTypeFilter<E>(classType));
    }

    /**
     * The search starts at the parent, not at this entity, and returns the nearest match or null.
     * A null filter throws at once.
     */
    public <E> E getParent(TypeFilter<E> filter) {
        if (filter == null) throw new NullPointerException("Filter cannot be null");

        EntityObject owner = getParentEntity();
        while (owner != null) {
            if (filter.matches(owner)) return filter.get(owner);
            owner = owner.getParentEntity();
        }

        return null;
    }


    @Deprecated
    public BasicIntersection getMyParentBasicIntersection() {

        EntityObject owner = getParentEntity();

        if (owner != null) {
            if (owner instanceof BasicIntersection) {
                return (BasicIntersection) owner;
            } else {
                return owner.getMyParentBasicIntersection();
            }
        }
        return null;
    }

    public String getManufactureAssemblyIDTag() {
        return manufactureAssemblyIDTag;
    }

    public void setManufactureassemblyIDTag(String t) {
        manufactureAssemblyIDTag = t;
    }

    public ManufactureAssemblyTypeTag getManufactureAssemblyTypeTag() {
        if (manufactureAssemblyTypeTag != null) return manufactureAssemblyTypeTag;
        return getParentMATypeTag();
    }

    public void setManufactureassemblyTypeTag(ManufactureAssemblyTypeTag type) {
        manufactureAssemblyTypeTag = type;
    }

    public void assignManufactureAssemblyIDTag(String parentTag) {
        // Order matters: children build their tags from this entity's tag, so it must be set
        // before they are visited.
        generateManufactureAssemblyIDTag(parentTag);
        assignChildrenManufactureAssemblyIDTag();
    }

    protected void generateManufactureAssemblyIDTag(String myTag) {
        String mytag = myTag;
        StringAttribute tagAttribute = (StringAttribute) getAttributeObject("InitialMAIDTag");
        if (tagAttribute != null) {

            // An empty parent tag starts a new tag; otherwise the parent tag is prefixed with a
            // colon. With parent tag "A1", InitialMAIDTag "P" and assemblyIndex 2 the result is
            // "A1:P3". The default index of -1 gives a suffix of 0. Without the attribute the
            // parent tag is kept unchanged.
            if (myTag.length() < 1)
                mytag = tagAttribute.getCurrentValue() + (getAssemblyIndex() + 1);
            else
                mytag = myTag + ":" + tagAttribute.getCurrentValue() + (getAssemblyIndex() + 1);
        }
        setManufactureassemblyIDTag(mytag);
    }

    public void assignChildrenManufactureAssemblyIDTag() {
        Iterator iter = getChildren();
        EntityObject eo;
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            // Each child derives its tag from this entity's current tag, then passes its own tag
            // on to its children, so the tags nest with depth.
            eo.generateManufactureAssemblyIDTag(manufactureAssemblyIDTag);
            eo.assignChildrenManufactureAssemblyIDTag();
        }
    }

    public int getAssemblyIndex() {
        return assemblyIndex;
    }


    public void setAssemblyIndex(int indx) {
        assemblyIndex = indx;
    }


    public void generateAssemblyIndexForChildren(Vector indexes) {
    }


    public boolean isAttributeHost() {
        return true;
    }

    /**
     * Only the nearest ancestor that is an attribute host is searched. No further ancestor is
     * tried if that host lacks the name.
     */
    public Attribute getParentAttributeObjectForEditor(String name) {
        EntityObject owner = getParentEntity();
        Attribute answer = null;
        if (owner != null) {
            if (owner.isAttributeHost()) {
                answer = owner.getAttributeHashMap().get(name);
            } else {
                answer = owner.getParentAttributeObjectForEditor(name);
            }
        }
        return answer;
    }

    public void fixAttributeHostProblem() {
        fixAttributeHostProblem(this);
    }

    /**
     * This entity is purged before its children are visited, so attributes pushed down to the
     * children are handled when those children are visited.
     */
    private void fixAttributeHostProblem(IceEntity iceEntity) {
        if (iceEntity instanceof EntityObject) {
            EntityObject eo = (EntityObject) iceEntity;
            if (!eo.isAttributeHost()) {
                eo.purgeAttributesForNonHost();
            }
        }

        for (IceEntity child : iceEntity.getAspect(IceNodeAspect.class).getChildren()) {
            if (child instanceof EntityObject) {
                EntityObject ceo = (EntityObject) child;
                ceo.fixAttributeHostProblem();
            } else {
                fixAttributeHostProblem(child);
            }
        }
    }

    private void purgeAttributesForNonHost() {
        String[] attribs = getAttributeKeys();
        String attribName = null;
        Attribute ctrlAttribute = null;
        Attribute currentAttribute = null;
        Attribute newch = null;
        EntityObject ch = null;
        for (int i = 0; i < attribs.length; i++) {
            attribName = attribs[i];
            currentAttribute = getAttributeObject(attribName);
            // Only attributes owned by this entity are pushed down; the match below is by
            // identity. Each child sharing the instance gets its own clone.
            if ((currentAttribute.getOwner() == this)) {
                for (int j = 0; j < getChildCount(); j++) {
                    ch = getChildEntityAt(j);
                    ctrlAttribute = ch.getAttributeObject(attribName);
                    if (ctrlAttribute == currentAttribute) {
                        newch = (Attribute) currentAttribute.clone();
                        newch.setOwner(ch);
                        newch.setLikeToInherit(currentAttribute.isLikeToInherit());
                        newch.setEditedByUser(currentAttribute.isEditedByUser());
                        ch.getAttributeHashMap().put(attribName, newch);
                        ch.cascadeInheritedAttribute(currentAttribute);

                    }
                }
            }
            // Every attribute is removed from this entity, including ones it does not own.
            removeAttribute(attribName);
        }
    }

    public void removeAttribute(String name) {
        getAttributeHashMap().remove(name);
    }

    public void setImmediateChildrenModified(boolean modifiedVal) {
        Iterator iter = getChildren();
        EntityObject eo = null;
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            eo.setModified(modifiedVal);
        }
    }

    /**
     * Children are rebuilt before this entity's own fields (post-order).
     */
    public void rebuildMajorFields() {
        rebuildMajorFields(this);
        rebuildMyFields();
    }

    private void rebuildMajorFields(IceEntity iceEntity) {
        for (IceEntity child : iceEntity.getAspect(IceNodeAspect.class).getChildren()) {
            if (child instanceof EntityObject) {
                EntityObject ceo = (EntityObject) child;
                ceo.rebuildMajorFields();
            } else {
                rebuildMajorFields(child);
            }
        }
    }

    protected void rebuildMyFields() {
    }

    /**
     * Only attributes that ask for confirmation and are not yet confirmed are returned.
     */
    public java.util.Vector getUnconfirmedAttributes() {
        java.util.Vector answer = new Vector();
        Attribute aRef = null;
        Iterator iter = getAttributeHashMap().values().iterator();
        while (iter.hasNext()) {
            aRef = (Attribute) iter.next();
            if (aRef.isConfirmDefault()) {
                if (!aRef.isAlreadyConfirmed()) {
                    answer.add(aRef);
                }
            }
        }
        return answer;
    }

    public float distanceFromPointToSelf(Point3f p) {
        //return distance
        return MathUtilities.calculateLength(p, this.getBasePointWorldSpace());
    }

    public void generateOptionChangerAttribute() {

    }

    protected boolean hasIntialMATypeTag() {
        return false;
    }

	public boolean hasSameInitialMATypeTag(EntityObject otherObject)
	{
		return false;
	}
	
	public void collectMATypeEntityToBuckets(Vector buckets)
	{
		if(hasIntialMATypeTag()) //Only add objects if they have an initial ManufactureAssemblyTypeTag
		{
			ManufactureAssemblyUtility.addToBuckets(buckets,this);
		}
		// Children are visited even when this entity is not added, so tagged descendants of
		// untagged parents are still collected.
		collectMATypeEntityChildrenToBuckets(buckets);
	}

	protected void collectMATypeEntityChildrenToBuckets(Vector buckets)
	{
		EntityObject current = null;
		Iterator childItr = getChildren();
		while(childItr.hasNext())
		{
			current = (EntityObject)childItr.next();
			current.collectMATypeEntityToBuckets(buckets);
		}
	}

	/**
	 * This does not compare external stuff (materials, attributes, etc.).  Only entity structure.
	 */
	public boolean isSameMATypeEntity(EntityObject obj)
	{
		return (hasSameSignature(obj) && hasSameChildren(obj));
	}

    protected boolean hasSameClass(EntityObject obj)
    {
        return (getClass() == obj.getClass());
    }

	public boolean hasSameSignature(EntityObject obj)
	{
		return hasSameClass(obj);
	}

	protected boolean hasSameChildren(EntityObject obj)
	{
		// Equal counts keep getChildEntityAt in range below; children are matched by position, so
		// the same children in another order do not match.
		if(getChildCount() != obj.getChildCount()) return false;

		EntityObject thisCur = null;
		EntityObject compCur = null;
		Iterator thisItr = getChildren();
		int compIndex = 0;
		while(thisItr.hasNext())
		{
			thisCur = (EntityObject)thisItr.next();
			try
			{
				compCur = obj.getChildEntityAt(compIndex);
				compIndex++;
			}
			catch(Exception e)
			{
				System.out.println("Automatically Generated Exception Log (EntityObject.hasSameChildren) ["
						+ e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
				return false;
			}
			// Recursion through isSameMATypeEntity makes the check cover every level of the
			// subtree.
			if(thisCur.isSameMATypeEntity(compCur) == false)
			{
				return false;
			}
		}

		return true;
	}

	public ManufactureAssemblyTypeTag getParentMATypeTag()
	{
		EntityObject parentObject = getParentEntity();
		if(parentObject != null)
		{
			ManufactureAssemblyTypeTag parentMATypeTag = parentObject.getManufactureAssemblyTypeTag();
			// Walks up to the nearest ancestor with a tag; this entity's own tag is never
			// considered, and the result is null when no ancestor has one.
			if(parentMATypeTag != null) return parentMATypeTag;
			else return parentObject.getParentMATypeTag();//If parent object has no MATT -> try its parents
		}

		return null;
	}

    public String getShippingTag()
    {
    	return "-";
    }

	public String getParentShippingTag(int quoteSolReportLevel)
	{
		String shipTag = null;
        int entityLevel = getEntityReportLevelFromPlugin();
		EntityObject parentObj = getParentEntity();
        // When this entity has no report level (-1) or sits deeper than the requested level, the
        // tag comes from the parent chain instead.
        if(quoteSolReportLevel >= entityLevel && entityLevel != -1)
        {
            Iterator shipReports = PluginUtilities.getShippingReports(getSolution()).iterator();
            Report shipReport = null;
            ReportNode bucket = null;
            while(shipTag == null && shipReports.hasNext())
            {
                shipReport = (Report)shipReports.next();
                if(shipReport.isSuspended())
                {
                    shipTag = "SR-Suspended";
                }
                else
                {
                    bucket = getBucketInReport(shipReport);
                    if(bucket != null)
                    { //Take my bucket's tag 
                        shipTag = bucket.getTag();
                    }
                    else if(parentObj != null)
                    { //A bucket didn't exist -> use parents
                        // The parent call never returns null, so the loop ends at the first
                        // unsuspended report that holds no bucket for this entity, taking the
                        // parent's tag or an empty string.
                        shipTag = parentObj.getParentShippingTag(quoteSolReportLevel);
                    }
                }
            }
        }
        else if(parentObj != null)
        {
            shipTag = parentObj.getParentShippingTag(quoteSolReportLevel);
        }

        // At the root, with nothing found, the result is an empty string, never null.
        return (shipTag != null) ? shipTag : "";
	}

	public String getMATTText()
	{
		 ManufactureAssemblyTypeTag tag = getManufactureAssemblyTypeTag();
		 return (tag != null) ? (tag.getMaTag() + getAppendixMATT()) : ("");
	}

	protected String getAppendixMATT()
	{
		return ("");
	}
	
	public int getQuantityPerShipAssembly()
    {
		return 1; //Default
    }

	public boolean isUsingShipAssQty()
	{
		boolean ret = false;
		for (IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
		{
			// ORs every adapter without stopping early, so each adapter is consulted; with no
			// adapters the result is false.
			ret |= adapter.isUsingShipAssQty(this);
		}
		return ret;
	}
        
	public int getShipAssQty()
	{
		int qty = 0;
		for (IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
		{
			qty = adapter.getShipAssQty(this);
			// The first adapter returning a non-zero quantity wins; 0 means no adapter supplied
			// one.
			if ( qty != 0 ) return qty;
		}
		return qty;
	}
	
	/** Tell us the ToolTip for this object. */
	@Override
	public String getToolTip(Point3f pt)
	{
		String desc = getDescription();
		// A null description shows as an empty tooltip.
		if(desc == null) desc = "";
		if(IceBoxApp.SNAPSET_DEBUG)
		{
			desc += " " + hashCode();
		}
		return desc;
	}


	protected String getExtraMATypeChar()
	{
		Solution sol = getSolution();
		// An empty string when this entity belongs to no Solution.
		return  (sol != null) ? (sol.getExtraMATypeChar()) : ("");//Only add the extra char if this object really is part of a Solution
	}


	/**
	 * <P>Compare attributes which parts of this object's existence depend upon</P>
	 * <P>(ie. -> id)</P>
	 * <P>Return whether the object's themselves are equal by default</P>
	 * <P>Essentially if this is false.. then there is really just no point
	 * to deal with them at all.</P>
	 */
	public boolean basicCompare(EntityObject obj)
	{
		//Compares the ids.. can be replaced by sub-class
		//by something else like a site object identifier or unique object identifier.
		return (getId().compareTo(obj.getId()) == 0);
	}

	/**
	 * <P>Compare the attributes of this object that would be reflected within the
	 * data-base fields... whether the represent irreversible changes to the model
	 * directly.. or represent some additional user data that should require the
	 * model to re-saved.  ie. Points.. descriptions... flags.. etc.</P>
	 * <P>At the moment.. simply defaults to false.</P>
	 */
	public boolean attributeCompare(EntityObject obj, Vector notes)
	{
		return false;
	}

	public void addReferenceToReportBucket(ReportNode bucket)
	{
		ReportNode testBucket = getReportBuckets().get(bucket.getRoot());
		if((testBucket == null) || (testBucket.equals(bucket) == false))
		{
			// One bucket per report root: a different bucket for the same root replaces the
			// previous one.
			getReportBuckets().put(bucket.getRoot(),bucket);
		}
	}

	public void addBucketReference(ReportRootInterface rri, ReportNode bucket)
	{
		ReportNode testBucket = getReportBuckets().get(rri);
		if((testBucket == null) || (testBucket.equals(bucket) == false))
		{
			getReportBuckets().put(rri,bucket);
		}
	}

	public void removeReferenceToReportBucket (ReportNode bucket)
	{
		if(reportBuckets != null)
		{
			// Callers pass either a report root, which is the key, or the bucket kept under its root.
			reportBuckets.remove(bucket);
			reportBuckets.values().remove(bucket);
		}

		removeReferenceToReportBucket(this, bucket);
	}

	public void removeBucketReference(ReportRootInterface rri)
	{
		if(reportBuckets != null)
		{
			reportBuckets.remove(rri);
		}
	}

	private void removeReferenceToReportBucket(IceEntity entity, ReportNode bucket)
	{
		for (IceEntity child : entity.getAspect(IceNodeAspect.class).getChildren())
		{
			if (child instanceof EntityObject)
			{
				((EntityObject)child).removeReferenceToReportBucket(bucket);
			}
			else
			{
				// Non-EntityObject children hold no buckets themselves but are searched further,
				// so EntityObject descendants below them are still reached.
				removeReferenceToReportBucket(child, bucket);
			}
		}
	}

	protected void removeFromReportBuckets()
	{
		if(reportBuckets != null)
		{
			// Loops over a snapshot of the keys, so the loop stays valid even if removeItem or
			// handlePossibleChange changes reportBuckets while it runs.
			Object[] keys = reportBuckets.keySet().toArray();
			ReportRootInterface root = null;
			ReportNode bucket = null;
			for(int ii=0;ii<keys.length; ii++)
			{
				root = (ReportRootInterface)keys[ii];
				bucket = reportBuckets.get(root);
				if(bucket != null)
				{
					bucket.removeItem(this);
                                        root.getReportReference().handlePossibleChange();
                                        bucket=null;
				}
			}
			// Cleared only after every bucket has dropped this entity, so the map and the buckets
			// agree once this returns.
			reportBuckets.clear();
		}
	}

	public long stringHash(String s, int magnitude)
	{
		long hashCode = 0;
	    for(int ii=0;ii<s.length();ii++)
	    {
			hashCode += s.charAt(ii);
		}
		// Sums the character codes, then keeps the remainder modulo 2^magnitude: "AB" gives
		// 65+66=131, and with magnitude 4 that is 131 % 16 = 3. An empty string gives 0, magnitude
		// 0 always gives 0, and from magnitude 31 up the int cast caps the divisor at
		// Integer.MAX_VALUE.
		hashCode %= (int)Math.pow(2,magnitude);
		return hashCode;
	}

	protected void clearCacheCascade()
	{
		EntityObject ent = getParentEntity();
		if(ent != null) ent.clearCache();
	}

	public final void clearCache()
	{
		if(cache != null)
		{
			// An empty container is dropped entirely; addCache recreates it on demand.
			if(cache.isEmpty()) cache = null;
			else cache.clear();
		}
		// Always cascades to the parent, so clearing any entity also clears the cached compare
		// nodes of every ancestor up to the root.
		clearCacheCascade();
	}

	public final void addCache(CacheConstants key, Object o)
	{
		if(cache == null)
		{
			cache = new CacheContainer<CacheConstants, Object>();
		}
		cache.assign(key,o, true);
	}

	public final <E> E getCache(CacheConstants key, Class<E> cls)
	{	
		E obj = null;
		if(cache != null)
		{
			Object tmp = cache.get(key);
			// Returns null when there is no cache or no entry; throws ClassCastException if the
			// stored value is not of the requested type.
			obj = cls.cast(tmp);
		}
		return obj;
	}

	/**
	 * <P>Now even basic type Reportable's can have this method called
	 * on them... existsInReport.. the only reason it is called is so that
	 * composites like AssemblyGroup can figure out when and when not to
	 * mark out an entity.</P>
	 */
	@Override
	public boolean existsInReport(Report rep)
	{
		ReportRootInterface root = rep.getRoot();
		boolean exists = false;
		if(reportBuckets != null)
		{
			// Checks only this entity's own buckets; getParentBucketInReport also searches
			// ancestors.
			exists = reportBuckets.containsKey(root);
		}
		return exists;
	}

	@Override
	public ReportNode getBucketInReport(Report rep)
	{
		// A null report gives null rather than throwing.
		if(rep != null && reportBuckets != null)
		{
			return reportBuckets.get(rep.getRoot());
		}

		return null;
	}

	public ReportNode getParentBucketInReport(Report rep)
	{
		ReportNode bucket = null;
		if(reportBuckets != null)
		{
			bucket = reportBuckets.get(rep.getRoot());
		}
		EntityObject parentObj = getParentEntity();
		if(bucket == null && parentObj != null)
		{
			bucket = parentObj.getParentBucketInReport(rep);
		}
		return bucket;
	}

	public void populateDimensionForElevation(TransformableEntity ref,IceDimensionUpdater dimensionUpdater,int elevationIndex,BitSet ignoreSnapSetHashes,float startAzimuth,float stopAzimuth)
	{
		populateDimensionChildrenForElevation(ref,dimensionUpdater,elevationIndex,ignoreSnapSetHashes,startAzimuth,stopAzimuth);
	}

	/** Pass the request on to each child entity. */
	protected void populateDimensionChildrenForElevation(TransformableEntity ref,IceDimensionUpdater dimensionUpdater,int elevationIndex,BitSet ignoreSnapSetHashes,float startAzimuth,float stopAzimuth)
	{
		EntityObject cur = null;
		Iterator itr = getChildren();
		while(itr.hasNext())
		{
			cur = (EntityObject)itr.next();
			cur.populateDimensionForElevation(ref,dimensionUpdater,elevationIndex,ignoreSnapSetHashes,startAzimuth,stopAzimuth);
		}
	}
	
	/**
	 * <P>We now assume that this object has the proper signature at this point ... </P>
	 * <P>Using this assumption... just add to the node those attributes that make sense!</P>
	 * <P>Default to add in those interface specified attributes...</P>
	 * <P>Sub-classes can do what they want...</P>
	 * <P>Do warn them... that it needs to work the same both ways!</P>
	 * @param rootClass The root of the comparison ... not always the same as <I>this</I> (IE: can be something higher in class hierarchy)
	 * @param node The node to populate
	 */
	public void populateCompareNode(Class rootClass, CompareNode node)
	{
		// An empty array if the root class has no readable requiredAttributes field.
		String attToAdd[] = extractRequiredAttributes(rootClass);
		boolean allowAllAtts = false;
		boolean allowExtras = false;
		
		try
		{
			allowExtras = ReportUtility.isAllowedToAddExtraValues(rootClass);
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log (EntityObject.populateCompareNode) ["
					+ e.getClass() + "]: " + e.getMessage());
			logger.error("TypeableEntity[populateCompareNodeWithExtraValues()] allowToAddExtraValues Field cant be found in Interface: "+rootClass);
			e.printStackTrace();
		}
		
		// Order matters: the existing flag goes in first, then extra values, then attributes.
		if(this.isExisting())
		{
			node.addCompareValue("existingPart", true);
		}
		
		// If the reflective lookup above failed, allowExtras stays false and extra values are
		// skipped.
		if(allowExtras)
		{
			populateCompareNodeWithExtraValues(rootClass,node);
		}
		

		try
		{
			allowAllAtts = ReportUtility.isAllowedToAddAllAttributeValues(rootClass);
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log (EntityObject.populateCompareNode # 2) ["
					+ e.getClass() + "]: " + e.getMessage());
			logger.error("EntityObject[populateCompareNode()] allowToAddAllAttributeValues Field cant be found in Interface: "+rootClass);
			e.printStackTrace();
		}

		// Likewise a failed lookup leaves allowAllAtts false, so no attribute values are added at
		// all.
		if(allowAllAtts)
		{
			boolean shouldCheck = shouldCheckIndicatorWhenAddingToCompareTree(rootClass);
			AttributeProxy ap = null;
			for(int ii=0; ii<attToAdd.length; ii++)
			{
				//Only attributes this entity holds and that are comparable get added to the tree
				if(containsAttributeKey(attToAdd[ii]))
				{
					ap = Solution.getWorldAttributeProxy().get(attToAdd[ii]);
					if(isAttributeComparableInCompareTree(ap,attToAdd[ii],shouldCheck))
					{
						node.addCompareValue(attToAdd[ii],getAttributeObject(attToAdd[ii]));
					}
				}
			}
			
			IceAttributesProvisoryAspect attsProvAspect = getAspect(IceAttributesProvisoryAspect.class);
			for (String attID : attsProvAspect.getDeclaredAttributeIDs())
			{
				ap = Solution.getWorldAttributeProxy().get(attID);
				if(shouldAttributeBeAddedToCompareTree(ap,attID,shouldCheck))
				{
					node.addCompareValue(attID, getAttributeHashMap().get(attID));
				}
			}
		}
	}

	private static boolean shouldCheckIndicatorWhenAddingToCompareTree(Class rootClass)
	{
		boolean retBool = false;
		
		try
		{
			retBool = ReportUtility.isCheckIndicatorWhenAddingToTree(rootClass);
		}
		catch (NoSuchFieldException nsfe)
		{
			logger.error("TypeableEntity[shouldCheckIndicatorWhenAddingToCompareTree()] checkIndicatorWhenAddingToTree"
							+" Field can't be found in Interface: "+rootClass);
			nsfe.printStackTrace();
		}
		catch (IllegalArgumentException iae)
		{
			logger.error("TypeableEntity[shouldCheckIndicatorWhenAddingToCompareTree()] checkIndicatorWhenAddingToTree"
							+" Field can't be found in Interface: "+rootClass);
			iae.printStackTrace();
		}
		catch (IllegalAccessException iae)
		{
			logger.error("TypeableEntity[shouldCheckIndicatorWhenAddingToCompareTree()] checkIndicatorWhenAddingToTree"
							+" Field can't be found in Interface: "+rootClass);
			iae.printStackTrace();
		}
		
		return retBool;
	}
	
	private void validateSafeToIterate ()
	{
		IceSafeIterationValidator validator = getSafeIterationValidator();
		// With no validator registered this does nothing; the validator is static and shared by
		// every instance.
		if (validator != null)
		{
			validator.validate();
		}
	}

	public static IceSafeIterationValidator getSafeIterationValidator()
	{
		return safeIterationValidator;
	}

	public static void setSafeIterationValidator(
			IceSafeIterationValidator safeIterationValidator)
	{
		EntityObject.safeIterationValidator = safeIterationValidator;
	}
	
	public boolean isAttributeComparableInCompareTree(AttributeProxy atProxy, 
												String attKey, boolean shouldIgnoreIndicatorsInPopulate)
	{
		// Returns true whenever indicator checking is off.
		if ( ( shouldIgnoreIndicatorsInPopulate) && 
			 (atProxy.isIndicator() || (!(atProxy.isQuoteComparable())) 		  ) )
		{
			return false;
		}

		return true;
	}
	
	public boolean shouldAttributeBeAddedToCompareTree(AttributeProxy atProxy, 
							String attKey, boolean shouldIgnoreIndicatorsInPopulate)
	{
		if(shouldIgnoreIndicatorsInPopulate)
		{
			// Quote comparability is always required; indicators are excluded only while indicator
			// checking is on.
			return ( !(atProxy.isIndicator())
				  &&   (atProxy.isQuoteComparable()) 
				  &&   isAttributeComparableInCompareTree(atProxy,attKey,shouldIgnoreIndicatorsInPopulate) );
		}
		else //Indicator checking is off
		{
			// With checking off, isAttributeComparableInCompareTree always returns true, so this
			// reduces to isQuoteComparable.
			return ( (atProxy.isQuoteComparable()) 
				  &&   isAttributeComparableInCompareTree(atProxy,attKey,shouldIgnoreIndicatorsInPopulate) );
		}
	}
	
	protected void populateCompareNodeWithExtraValues(Class rootClass, CompareNode node)
	{
	}
	
	/**
	 * Calling this will return true at all times;
	 * its use should be abandoned.
	 */
	@Deprecated
	protected boolean compareExtraValues(Class rootClass, CompareNode node)
	{
		return true;
	}
	
	public int getTotalEntityCount() 
	{
		return getTotalEntityCount(EntityObject.class);
	}
	
	public int getTotalEntityCount(Class interfaceToInclude)
	{
		// Breadth-first over this node and all its descendants, so this entity itself is counted
		// when its class matches.
		Iterator itr = new EnumerationIterator(breadthFirstEnumeration());
		int entityCount = 0;
		while(itr.hasNext())
		{
			if(interfaceToInclude.isAssignableFrom(itr.next().getClass())) entityCount++;
		}
		
		return entityCount;
	}
	
	
	
	private final CompareNode generateCompareTree(Class rootClass, int level, ReportLevelGetter levelGetter)
	{
		CompareNode node = getCompareNodeFromCache(rootClass);
		
		if(node == null)
		{
			node = new CompareNode();
			populateCompareNode(rootClass,node);
			CompareNodeUtilities.processCompareNode(node,rootClass,this);
			
			putCompareNodeInCache(node,rootClass);
		}
		else
		{
			// On a cache hit the cached node is cloned, so the children added below go onto the
			// copy rather than the cached instance.
			node = node.cloneNode();
		}
	
		generateCompareTreeChildren(rootClass,level,levelGetter, node);
		
		return node;
	}
	
	public final CompareNode generateCompareTreePublic(Class<Reportable> rootClass, int level, ReportLevelGetter levelGetter)
	{
		return generateCompareTree(rootClass, level, levelGetter);
	}
	
	protected void generateCompareTreeChildren(Class<Reportable> rootClass, int level, ReportLevelGetter levelGetter, CompareNode node)
	{
		ReportableAspectUtilities.generateCompareTreeChildren(this,rootClass,level,levelGetter,node);
	}

	protected boolean alwayCompareChildren()
	{
		return(false); //Default... -> NOT ALWAYS APROPRIATE
	}
	
	public boolean shouldAlwaysCompareChildrenInCompareTree()
	{
		return(alwayCompareChildren());
	}
	
	public boolean ignoreToGenerateCompareTree(Class rootClass) {
		//All objects generate compare trees by default
		return false;
	}
	
	
	
	private final void putCompareNodeInCache(CompareNode node, Class rootClass)
	{
		Map<Class, SoftReference<CompareNode>> map = getCompareNodeCache();
		
		// Held through a SoftReference, so the garbage collector may drop it under memory
		// pressure; getCompareNodeFromCache then returns null and the node is rebuilt.
		map.put(rootClass,new SoftReference<CompareNode>(node));
	}
	
	private final Map<Class, SoftReference<CompareNode>> getCompareNodeCache()
	{
		Map map = getCache(CacheConstants.compareNodes,Map.class);
		if(map == null)
		{
			map = new HashMap<Class, SoftReference<CompareNode>>();
			// Registered in the entity cache, so clearCache also discards the stored compare
			// nodes.
			addCache(CacheConstants.compareNodes, map);
		}
		
		return map;
	}
	
	private final CompareNode getCompareNodeFromCache(Class rootClass)
	{
		Map<Class, SoftReference<CompareNode>> map = getCompareNodeCache();
		CompareNode node = null;
		if(map != null)
		{
			SoftReference<CompareNode> reference = map.get(rootClass);
			if(reference == null) node = null;
			else node = reference.get();
		}
		
		return node;
	}

	@Override
	public int getReportLevel (ReportLevelGetter levelGetter)
	{
		// This class has no report level; -1 is the value for none.
		int reportLevel = -1;
		
		
		return reportLevel;
	}
	
	@Override
	public final CompareNode getCompareTree(Class rootClass, ReportLevelGetter levelGetter)
	{
		return generateCompareTree(rootClass,getReportLevel(levelGetter),levelGetter);
	}

	public boolean doesHaveRequiredAttributes(Class rootClass)
	{
		boolean hasRequiredAttributes = true;
		String attToAdd[] = extractRequiredAttributes(rootClass);
		
		//if no required attributes don't match
		if(attToAdd.length==0)
		{
		    hasRequiredAttributes = false;
		}
		
		for(int ii=0; ii<attToAdd.length; ii++)
		{
			String pr = attToAdd[ii];
			hasRequiredAttributes = hasRequiredAttributes && containsAttributeKey(pr);
			if(!hasRequiredAttributes) {
				break;
			}
		}
		
		return hasRequiredAttributes;
	}

	public boolean compareToCompareTree(Class rootClass, CompareNode node)
	{
		//Look for something matching me
		boolean found = isNodeEqual(rootClass, node);
		
		Class childInterface = null;
		try
		{

			Field f = rootClass.getField("childInterface");
			// The field is static, so it is read with a null instance.
			childInterface = (Class)f.get(childInterface);
			
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log (EntityObject.compareToCompareTree) ["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		
		// When the root class declares no childInterface, only this entity's own values decide the
		// result.
		if(childInterface != null)
		{
			found = found && compareInTree(childInterface,node);
		}	
		
		return found;
	}
	
	@Override
	public boolean compareInTree(Class<? extends Reportable> rootClass, CompareNode node)
	{	
		boolean found = true;
		if(rootClass.isInstance(this))
		{
			// Every child must find a match; with no children, or when this entity is not an
			// instance of rootClass, the result stays true.
			for(int ii=0; ii<getChildCount();ii++)
			{
				found = found && ((Reportable)getChildAt(ii)).isInCompareTree(rootClass,node);
			}
		}
		
		return found;
	}
	
	@Override
	public boolean isInCompareTree(Class<? extends Reportable> rootClass, CompareNode rootNode)
	{
		boolean found = false;
		CompareNode currentNode = null;
		String attToAdd[] = extractRequiredAttributes(rootClass);

		for(int ii=0; ii < rootNode.getChildCount(); ii++)
		{
			currentNode = (CompareNode)rootNode.getChildAt(ii);
			
			if(currentNode.isAlreadyMatched() == false)
			{
				found = true;
				for(int jj=0; jj<attToAdd.length; jj++)
				{
					found = (found && currentNode.compareRequiredValue(attToAdd[jj], getAttributeObject(attToAdd[jj])));
					if(!found) break;
				}
				
				if(found)
				{
					//Mark the node so it is not matched again
					currentNode.setAlreadyMatched(true);
					return(true);
				}
			}
		}
		
		// False when there are no child nodes or every one is already matched.
		return(found);
	}

	public String[] extractRequiredAttributes(Class rootClass)
	{
		String attToAdd[] = new String[0];
		try
		{

			Field f = rootClass.getField("requiredAttributes");
			// The field is static, so the instance argument is ignored; any failure leaves the
			// empty array.
			attToAdd = (String[])f.get(attToAdd);
			
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log (EntityObject.extractRequiredAttributes) ["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		
		return attToAdd;
	}

	public boolean isNodeEqual(Class rootClass, CompareNode node)
	{
			//Look for something matching me
		boolean found = true;
	
		// compareExtraValues always returns true in this class, so only the required values decide
		// here.
		found = compareExtraValues(rootClass,node);				
			
		if(found)
		{
			String attToAdd[] = extractRequiredAttributes(rootClass);
			
			for(int ii=0; ii<attToAdd.length; ii++)
			{
				found = (found && node.compareRequiredValue(attToAdd[ii], getAttributeObject(attToAdd[ii])));
				if(!found) break;
			}
		}
		return found;
	}

	public MaterialReportable getMaterialReportEntity(Report report)
	{
		// The first match in breadth-first order is returned, so a shallower entity wins over a
		// deeper one. Returns null when nothing matches the report.
		Enumeration children = this.breadthFirstEnumeration();
		while(children.hasMoreElements())
		{
			Object object = children.nextElement();
			if(!(object instanceof MaterialReportable)) continue;
			MaterialReportable materialReportable = (MaterialReportable) object;
			if(materialReportable.existsInReport(report)) return materialReportable;
		}
		return null;
	}

	public float getMinHeight()
	{
		// A missing limit gives -1 for minimums and Float.MAX_VALUE for maximums, so checks
		// against an absent limit pass. A present attribute that is not a FloatAttribute throws on
		// the cast.
		Attribute attr = this.getAttributeObject("MinHeight");
		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();
		return -1.0F;
	}

	public float getMaxHeight()
	{
		Attribute attr = this.getAttributeObject("MaxHeight");
		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();
		return Float.MAX_VALUE;
	}

	public float getMinWidth()
	{
		Attribute attr = this.getAttributeObject("MinWidth");
		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();
		return -1.0F;
	}

	public float getMaxWidth()
	{
		Attribute attr = this.getAttributeObject("MaxWidth");
		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();
		return Float.MAX_VALUE;
	}

	public float getMaxHorizontalWidth()
	{
		Attribute attr = this.getAttributeObject("MaxHorizontalWidth");
		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();
		return Float.MAX_VALUE;
	}

	public float getMinDiagonal()
	{
		Attribute attr = this.getAttributeObject("MinDiagonal");
		if(attr != null)
			return ((FloatAttribute) attr).getCurrentValue();
		return -1.0F;
	}

	///Returns the smallest of the given size and the DWL_MaxSize values of this entity and its descendants
	public float getSmallestMaxSize(float smallest)
	{
		// The cast happens before the null check, which is fine for a missing attribute. Example:
		// smallest 100, own value 80, a child with 60 gives 60. Every descendant must be an
		// EntityObject or the cast throws.
		FloatAttribute attr = (FloatAttribute) this.getAttributeObject("DWL_MaxSize");
		if(attr != null)
		{
			float value = attr.getCurrentValue();
			if(value < smallest)
				smallest = value;
		}
		Iterator children = getChildren();
		while(children.hasNext())
			smallest = ((EntityObject) children.next()).getSmallestMaxSize(smallest);
		return smallest;
	}

	public boolean isCutoutHost() { return false; }

	public boolean isWallBoxHost() { return false; }

	public boolean isUserDeletable(){ return true; }

	public boolean isShippableItem()
	{
		boolean val = false;
		// The key check guards the string lookup. Any case of "true" counts; every other value, or
		// no key, gives false.
		if(containsAttributeKey("IsShippable"))
			val = this.getAttributeValueAsString("IsShippable").equalsIgnoreCase("true");
		return val;
	}

	@Deprecated
	public void setMyElevationsDirty()
	{
		// Every ElevationPaintable ancestor up to the root is marked, not just the nearest one.
		Object parent = this.getParent();
		while(parent != null)
		{
			if(parent instanceof ElevationPaintable)
				((ElevationPaintable) parent).setElevationsDirty();
			parent = ((TreeNode)parent).getParent();
		}
	}

	public void setMyElevationsModified()
	{
		Object parent = this.getParent();
		while(parent != null)
		{
			if(parent instanceof ElevationPaintable)
			{
				((ElevationPaintable) parent).setElevationsModified();
			}
			parent = ((TreeNode)parent).getParent();
		}
	}

	public int getRealCountForChild() { return 1; }

	public void addToQuoteSummary(QuoteSummary quoteSummary) { addToQuoteSummary(this, quoteSummary); }

	private void addToQuoteSummary(IceEntity entity, QuoteSummary quoteSummary)
	{
		// Non-EntityObject nodes are walked through so EntityObject descendants beneath them still
		// contribute. This base version adds nothing of its own; content comes from overrides.
		Iterable<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
		for(IceEntity child : children)
		{
			if(child instanceof EntityObject)
				((EntityObject)child).addToQuoteSummary(quoteSummary);
			else
				addToQuoteSummary(child, quoteSummary);
		}
	}

	public void setWasModified(boolean wasModified)
	{
		this.wasModified = wasModified;
	}

	public void printWasModifiedEntities(String tab)
	{
		// Each level adds one tab, so the log indentation matches the tree depth.
		if(wasModified)
			logger.debug(tab + getId() + "\t#" + this.hashCode() + "\t" + this.getClass());
		Iterator children = getChildren();
		while(children.hasNext())
			((EntityObject)children.next()).printWasModifiedEntities(tab+"\t");
	}

	/**
	 * This base version only recurses; any marking comes from overrides.
	 */
	public void setWasModifiedEntitiesSelected()
	{
		Iterator children = getChildren();
		while(children.hasNext())
			((EntityObject)children.next()).setWasModifiedEntitiesSelected();
	}

	public void setModifiedEntitiesSelected()
	{
		Iterator children = getChildren();
		while(children.hasNext())
			((EntityObject)children.next()).setModifiedEntitiesSelected();
	}

	public void clearWasModifiedEntities()
	{
		this.wasModified = false;
		Iterator children = getChildren();
		while(children.hasNext())
			((EntityObject)children.next()).clearWasModifiedEntities();
	}

	public void setResized(boolean resized) { }

	public void setAllChildrenResized(boolean resized) { setAllChildrenResized(this, resized); }

	/**
	 * Only recurses. Nothing here calls setResized, so any effect comes from overrides of
	 * setAllChildrenResized.
	 */
	private void setAllChildrenResized(IceEntity entity, boolean resized)
	{
		Iterable<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
		for(IceEntity child : children)
		{
			if(child instanceof EntityObject)
				((EntityObject) child).setAllChildrenResized(resized);
			else
				setAllChildrenResized(child, resized);
		}
	}

	///Modifies the current option of every typeable descendant
	public void modifiyAllChildrenOption()
	{
		Iterator children = getChildren();
		while(children.hasNext())
		{
			// All children must be EntityObjects. Each child's option is modified before its own
			// descendants'.
			EntityObject child = (EntityObject) children.next();
			if(child instanceof TypeableEntity)
				((TypeableEntity)child).modifyCurrentOption();
			child.modifiyAllChildrenOption();
		}
	}

	public float getStartCutAngle()
	{
		 // The angle comes from the nearest ancestor that overrides this method. The root falls
		 // back to the float nearest π/2.
		 if(getParentEntity()!= null)return getParentEntity().getStartCutAngle();
		 return MathUtilities.HALF_PI;
	}

	public float getEndCutAngle()
	{
		 if(getParentEntity()!= null)return getParentEntity().getEndCutAngle();
		 return MathUtilities.HALF_PI;
	}

	public int getWallCount()
	{
		int count = 0;
		Iterator nodes = this.getChildren();
		while(nodes.hasNext())
		{
			Object e = nodes.next();
			// A wall set counts as one and its contents are not searched, so wall sets nested
			// inside it are not counted. Children that are not EntityObjects are skipped entirely.
			if(e instanceof AbstractWallSet)
			{
				count++;
			}
			else if(e instanceof EntityObject)
			{
				count += ((EntityObject)e).getWallCount();
			}
		}
		return count;
	}

	/**
	 * Returns the overage factor of this entity, as computed by OverageUtilities.
	 */
	public float getOverageFactor()
	{
		return OverageUtilities.getOverageFactor(this);
	}

	public int getOverageModulator()
	{
		return OverageUtilities.getOverageModulator(this);
	}

	public int getOverageMax()
	{
		return OverageUtilities.getOverageMax(this);
	}

	public int getOverageMin()
	{
		return OverageUtilities.getOverageMin(this);
	}


	public boolean isEagerSolution()
	{
		// The solution lookup is bracketed by a request and a release of root-ancestor access.
		// Keep any new ancestor reads between the two calls, and keep the pair balanced.
		SolveAspectUtilities.requestConcurrentRootAncestorAccess();
		Solution sol = this.getSolution();
		SolveAspectUtilities.releaseAncestorAccess();

		// Detached entities (no solution), sample solutions and typical solutions all count as not
		// eager. Only a real working solution returns true.
		if(sol == null || sol.isSampleSolution || sol.isTypicalSolution())return false;
		return true;
	}

	public boolean hasReportChildren(int currentLevel, ReportLevelGetter getter)
	{
		Iterator children = this.getChildren();
		while(children.hasNext())
		{
			EntityObject entity = (EntityObject) children.next();
			// A level of -1 means the child is not reported itself, so its descendants are
			// searched instead. A child at or below currentLevel ends the search down that branch.
			int level = entity.getReportLevel(getter);
			if(level > currentLevel)
				return true;
			else if(level == -1)
				if(entity.hasReportChildren(currentLevel, getter))
					return true;
		}
		return false;
	}

	public String getAlternateOptionID() { return getId(); }

	public int getFinishCount(){ return this.finishCount; }

	public void setFinishCount(int count){ this.finishCount = count; }

	public void calculateSpaceIncludeChildren()
    {
        calculateSpaceChildren();
    }

    private void calculateSpaceChildren()
    {
        Iterator children = this.getChildren();
        while(children.hasNext())
        {
            EntityObject child = (EntityObject)children.next();
            child.calculateSpaceIncludeChildren();
        }
    }

	public boolean contributeGeomCenter() { return false; }

	public boolean contributeGeomCenterZ() { return false; }


	////////////////////////////////////////////////////////////////////////////////
	////// New Cutting Methods
	////////////////////////////////////////////////////////////////////////////////
	public void addToSolution(Solution solution)
	{
		solution.addToTree(this, -1);
	}
	////////////////////////////////////////////////////////////////////////////////
	////// Reporting
	////////////////////////////////////////////////////////////////////////////////

	public final String getManufacturingDescription()
	{
		// Words come from this entity and from every descendant reached through propagating
		// children, and are then composed into one sentence.
		TreeSetStringUtility<String> wordList = new TreeSetStringUtility<String>();
		getManufacturingDescription(wordList);
		return wordList.getComposedSentenceFromWords();
	}

	public boolean propagateManufacturingDescription()
	{
		Attribute attr = this.getAttributeObject("PropagateManufacturingDesc");
		if(attr != null && attr instanceof BooleanAttribute)
			return ((BooleanAttribute)attr).getCurrentValue();
		// An explicit BooleanAttribute always decides. An attribute of that name with any other
		// type is ignored, and the entity propagates only when no plugin assigns it a report
		// level.
		return (this.getEntityReportLevelFromPlugin() == -1);
	}
	
	protected int getEntityReportLevelFromPlugin()
	{
		int reportLevel = -1;
		// The first adapter that returns something other than -1 wins, so adapter order matters.
		// With no adapters, or none that answer, the result is -1.
		for(IceCoreExtensionAdapter plugin : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters())
		{
			reportLevel = plugin.getEntityReportLevel(this);
			if(reportLevel != -1)
			{
				break;
			}
		}
		return reportLevel;
	}

	public void getManufacturingDescription(Collection<String> destList)
	{
		//Manufacturing Description
		Attribute attr = getAttributeObject("Manufacturing_Description");
		if(attr != null)
		{
			destList.add(attr.getValueAsString());
		}
		//Other children
		getChildrenManufacturingDescription(destList);
	}

	protected void getChildrenManufacturingDescription(Collection<String> destList)
	{
		// This entity's own description is added before its children's. A child that does not
		// propagate blocks its whole subtree, even descendants that would propagate.
		for(int i = 0; i < this.getChildCount(); i++)
		{
			EntityObject child = this.getChildEntityAt(i);
			if(child.propagateManufacturingDescription())
				child.getManufacturingDescription(destList);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	////// Drawing Methods
	////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////
	/////////////// .NET
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Clears the dirty flag for the given draw code and passes the draw request to the
	 * children.  Children that are not EntityObjects are walked through so that their
	 * EntityObject descendants are drawn.
	 */
	@Override
	public void drawIceCadDotNet(int drawCode, IceCadNodeContainer parent, IceCadIceApp app)
	{
		// The base version only clears the flag for this draw code; the flag is cleared before the
		// children are drawn.
		if(isDirty(drawCode))
		{
			setNotDirty(drawCode);
		}
		drawChildrenIceCadDotNet(drawCode, parent, app);
	}

	protected final void drawChildrenIceCadDotNet(int drawCode, IceCadNodeContainer parent, IceCadIceApp app)
	{
		drawChildrenIceCadDotNet(this, drawCode, parent, app);
	}

	///Draws all the children appropriately, assuming we are passed an IceEntity still
	private final void drawChildrenIceCadDotNet(IceEntity entity, int drawCode, IceCadNodeContainer parent, IceCadIceApp app)
	{
		// Non-EntityObject nodes are walked through so their EntityObject descendants still
		// receive the draw request.
		Iterable<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
		for(IceEntity child : children)
		{
			if(child instanceof EntityObject)
				((EntityObject)child).drawIceCadDotNet(drawCode, parent, app);
			else
			{
				drawChildrenIceCadDotNet(child, drawCode, parent, app);
			}
		}
	}

	public void drawIceCadForProxyEntityDotNet(IceCadNodeContainer parent, TransformableEntity parentClone, IceCadCompositeBlock block, int sizeDrawCode, SolutionSetting styleSetting)
	{
		if(isDirty(sizeDrawCode))
		{
			setNotDirty(sizeDrawCode);
		}
		drawChildrenIceCadForProxyEntityDotNet(parent, parentClone, block, sizeDrawCode, styleSetting);
	}

	public void drawChildrenIceCadForProxyEntityDotNet(IceCadNodeContainer parent, TransformableEntity parentClone, IceCadCompositeBlock block, int sizeDrawCode, SolutionSetting styleSetting)
	{
		Iterator children = this.getClonedChildren();
		while(children.hasNext())
		{
			EntityObject child = (EntityObject) children.next();
			child.drawIceCadForProxyEntityDotNet(parent, parentClone, block, sizeDrawCode, styleSetting);
		}
	}

	@Override
	public void drawIceCadElevationDotNet(ElevationEntity elevation, IceCadIceApp iceApp, IceCadNodeContainer parent, IceCadBlock blockParent, int viewCode)
	{
		if(isDirty(viewCode))
		{
			setNotDirty(viewCode);
		}

		//Paint all the children
		drawChildrenIceCadElevationDotNet(elevation, iceApp, parent, blockParent, viewCode);
	}

	///Draws all cloned children that are not elevation entities.
	protected void drawChildrenIceCadElevationDotNet(ElevationEntity elevation, IceCadIceApp iceApp, IceCadNodeContainer parent, IceCadBlock blockParent, int sizeDrawCode)
	{
		Iterator children = this.getClonedChildren();
		while(children.hasNext())
		{
			EntityObject child = (EntityObject) children.next();
			// ElevationEntity children are skipped so nested elevations are not drawn into this
			// one.
			if(!(child instanceof ElevationEntity))
				child.drawIceCadElevationDotNet(elevation, iceApp, parent, blockParent, sizeDrawCode);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	/////////////// .NET
	////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////
	/////////////// CAD
	////////////////////////////////////////////////////////////////////////////////

	public void drawCad(ICadTreeNode parentNode, int drawCode)
	{
		if(isDirty(drawCode))
		{
			setNotDirty(drawCode);
		}
		drawChildrenCad(parentNode, drawCode);
	}

	public void drawCadForProxyEntity(EntityProxy me, ICadBlockNode parentNode, int sizeDrawCode, SolutionSetting styleSetting)
	{
		if(isDirty(sizeDrawCode))
		{
			setNotDirty(sizeDrawCode);
		}
		drawChildrenCadForProxyEntity(me, parentNode, sizeDrawCode, styleSetting);
	}

	public void drawChildrenCadForProxyEntity(EntityProxy me, ICadBlockNode parentNode, int sizeDrawCode, SolutionSetting styleSetting)
	{
	    // An exception from any child is printed and swallowed. The remaining siblings in this
	    // loop are not drawn, and the caller never sees the failure.
	    try
	    {
            Iterator children = this.getClonedChildren();
            while(children.hasNext())
            {
                EntityObject child = (EntityObject) children.next();
                child.drawCadForProxyEntity(me, parentNode, sizeDrawCode, styleSetting);
            }
	    }
	    catch(Exception e)
	    {
	        System.out.println("Automatically Generated Exception Log (EntityObject.drawChildrenCadForProxyEntity) [" +e.getClass() + "]: " + e.getMessage());
	        e.printStackTrace();
	    }
	}

	public void drawChildrenCad(ICadTreeNode parentNode, int drawCode)
	{
	    try
	    {
            Iterator children = this.getClonedChildren();
            while(children.hasNext())
            {
                EntityObject child = (EntityObject) children.next();
                child.drawCad(parentNode, drawCode);
            }
	    }
	    catch(Exception e)
	    {
	        System.out.println("Automatically Generated Exception Log (EntityObject.drawChildrenCad) [" +e.getClass() + "]: " + e.getMessage());
	        e.printStackTrace();
	    }
	}

	@Override
	public void drawCadElevation(ElevationEntity elevation, ICadBlockNode parentNode, int viewCode, SolutionSetting setting)
	{
		// Unlike the .NET elevation draw, this path never checks or clears the dirty flag.
		drawChildrenCadElevation(elevation, parentNode, viewCode, setting);
	}

	protected void drawCadPlanDetail(PlanDetailEntity planDetail, ICadBlockNode parentNode, int viewCode, SolutionSetting setting)
	{
	    drawChildrenCadPlanDetail(planDetail, parentNode, viewCode, setting);
	}

	protected void drawIceCadPlanDetail(IceCadNodeContainer parent, PlanDetailEntity planDetail, IceCadCompositeBlock parentBlock, int viewCode, SolutionSetting solutionSetting)
	{
	    drawChildrenIceCadPlanDetail(parent, planDetail, parentBlock, viewCode, solutionSetting);
	}

	///Draws all cloned children that are not elevation entities.
	protected void drawChildrenCadElevation(ElevationEntity elevation, ICadBlockNode parentNode, int sizeDrawCode, SolutionSetting setting)
	{
		Iterator children = this.getClonedChildren();
		while(children.hasNext())
		{
			EntityObject child = (EntityObject) children.next();
			if(!(child instanceof ElevationEntity))
				child.drawCadElevation(elevation, parentNode, sizeDrawCode, setting);
		}
	}

	protected void drawChildrenCadPlanDetail(PlanDetailEntity planDetail, ICadBlockNode parentNode, int sizeDrawCode, SolutionSetting setting)
	{
		Iterator children = this.getClonedChildren();
		while(children.hasNext())
		{
			EntityObject child = (EntityObject) children.next();
			// PlanDetailEntity children are skipped so nested plan details are not drawn into this
			// one.
			if(!(child instanceof PlanDetailEntity))
				child.drawCadPlanDetail(planDetail, parentNode, sizeDrawCode, setting);
		}
	}

	protected void drawChildrenIceCadPlanDetail(IceCadNodeContainer parent, PlanDetailEntity planDetail, IceCadCompositeBlock parentBlock, int viewCode, SolutionSetting solutionSetting)
	{
		Iterator children = this.getClonedChildren();
		while(children.hasNext())
		{
			EntityObject child = (EntityObject) children.next();
			if(!(child instanceof PlanDetailEntity))
				child.drawIceCadPlanDetail(parent, planDetail, parentBlock, viewCode, solutionSetting);
		}
	}

	///Tells each child drawable to remove itself from CAD
	@Override
	public void destroyCad()
	{
		destroyCad(this);
	}

	private void destroyCad(IceEntity entity)
	{
        // The base version removes nothing itself. The request reaches every EntityObject in the
        // subtree, through non-EntityObject nodes.
        Iterable<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
        for(IceEntity child : children)
		{
			//Tell the child to remove itself
			if(child instanceof EntityObject)
				((EntityObject)child).destroyCad();
			else
				destroyCad(child);
		}
	}

	@Override
	public void finalDestroyCad()
	{
		finalDestroyCad(this);
	}

	private void finalDestroyCad(IceEntity entity)
	{
        // Same walk as destroyCad, but calls finalDestroyCad on each EntityObject reached.
        Iterable<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
        for(IceEntity child : children)
		{
			//Tell the child to remove itself
			if(child instanceof EntityObject)
				((EntityObject)child).finalDestroyCad();
			else
				finalDestroyCad(child);
		}
	}

	///Moves this entity into the maxCutItems Solution.
	public void addToCutSolution(Solution maxCutItems, Vector outstandingCutItems)
	{
		// Passes true, so this entity is moved rather than copied. The templates vector is new and
		// empty, so the removal loop has nothing to remove here.
		addToCutSolution(new Vector(), outstandingCutItems, maxCutItems, true);
	}

	//clone being true moves this entity into the new solution; otherwise a clone of it is added.
	@Override
	public void addToCutSolution(Vector cutTemplates, Vector outstandingCutItems, Solution newSolution, boolean clone)
	{
		// The target solution is itself an EntityObject and becomes the new parent. When clone is
		// true this entity is cut from its current tree and moved. When false, a copy is added and
		// this entity stays where it was.
		EntityObject newItem = newSolution;
		if(clone)
		{
			cutFromTree();
			newItem.addToTree(this);
		}
		else
		{
			//we clone
			EntityObject cloned = (EntityObject)this.clone();
			newItem.addToTree(cloned);
		}
		// Only direct EntityObject children are dropped from the templates, not deeper
		// descendants. Vector.remove drops just the first occurrence of each.
		Iterator children = this.getChildren();
		while(children.hasNext())
		{
			Object child = children.next();

			if(child instanceof EntityObject)
			{
				EntityObject entity = (EntityObject)child;

				//Drop the child from the cut templates
				if(cutTemplates.contains(entity))
				{
					cutTemplates.remove(entity);
				}
			}
		}
	}

	//Default but can be used to group things
	public String getSnapGroupID(){ return null; }

	//override this
	public String getDescriptionForReport() {return getDescription(); }

	public void setCustomEntityKey(String newValue, String oldValue, String key)
	{
		//First, make sure this attribute key exists
		Attribute attr = this.getAttributeObject(key);
		// Only an attribute owned by this entity is rewritten; an inherited attribute of the same
		// key is skipped. The value changes only when it still equals oldValue, which must not be
		// null.
		if(attr != null && attr.getOwner() == this)
		{
			//Now check against the old value
			if(oldValue.equals(attr.getValueAsString()))
			{
				attr.setCurrentValueAsString(newValue);
			}
		}

		IceCustomLibraryLinkAspect entityOld = this.findAspect(IceCustomLibraryLinkAspect.class);
		if(entityOld != null)
		{
			Collection links = entityOld.getLibraryLinks();
			if(links != null)
			{
				for(CustomLibraryLinkObject link : (Collection<CustomLibraryLinkObject>) links)
				{
					// A link is updated only when both its key name and its key value match. Links
					// with the same value under another key name are left alone.
					if(link.getCustomEntityKeyName().equals(key) && link.getCustomEntityKey().equals(oldValue))
					{
						link.setCustomEntityKey(newValue);
					}
				}
			}
		}

		//Search the children
		setCustomEntityKeyChildren(newValue, oldValue, key);
	}

	public void setCustomEntityKeyChildren(String newValue, String oldValue, String key)
	{
		setCustomEntityKeyChildren(this, newValue, oldValue, key);
	}

	private void setCustomEntityKeyChildren(IceEntity entity, String newValue, String oldValue, String key)
	{
		// Non-EntityObject nodes are walked through, so every EntityObject in the subtree gets the
		// rename.
		Iterable<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
		for(IceEntity child : children)
		{
			if(child instanceof EntityObject)
			{
				((EntityObject)child).setCustomEntityKey(newValue, oldValue, key);
			}
			else
			{
				setCustomEntityKeyChildren(child, newValue, oldValue, key);
			}
		}
	}

	public ILinePaintable getStampableILine() { return null; }

	public EntityObject getEntityForILineSolution(ILinePaintable iLineSource)
	{
		return this;
	}

	public boolean setSpecialStampableSolution(Solution sol){ return false; }

	public String getRawMaterialFamily() { return ""; }

	/**
	 * Only the current type is taken from the argument. The name is always "PodSnapSetEntity".
	 */
	public SnapSetEntity buildSnapSet(SnapSetEntity mySnapSet)
	{
		SnapSetEntity snapSet = new SnapSetEntity("PodSnapSetEntity", mySnapSet.getCurrentType());

		return snapSet;
	}

	/**
	 * Only the current type and option are taken from the argument.
	 */
	public GeneralSnapSet buildSnapSet(GeneralSnapSet mySnapSet)
	{
		GeneralSnapSet snapSet = new GeneralSnapSet("PodSnapSetEntity", mySnapSet.getCurrentType(),
				mySnapSet.getCurrentOption());

		return snapSet;
	}

	/**
	 * This entity is processed before its children, and the whole subtree is visited.
	 */
	public void addToSummary(SummaryInterface summary)
	{
		summary.processEntity(this);
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildEntityAt(i).addToSummary(summary);
		}
	}

	/**
	 * Subclasses add their panels through the Collection overload, and panels appear in the order
	 * they were added.
	 */
	public final void populateCollapsibleInfoPanel(JPanel infoContainerPanel)
	{
		// create the info panels for all child info boxes
		Vector<CollapsibleInfoPanel> collapsing = new Vector<CollapsibleInfoPanel>();

		populateCollapsibleInfoPanel(collapsing);

		// set up layout manager
		GridBagLayout lm = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Columns 0 and 2 are fixed 10 pixel margins, and column 1 takes all the extra width.
		int[] colWidths =
		{ 10, 0, 10 };
		// There is one row per panel plus a trailing filler row. The filler is the only row with
		// weight, so it takes the spare height and the panels stay packed at the top. With 3
		// panels, rows 0 to 2 hold panels and row 3 is the filler.
		int[] rowHeights = new int[collapsing.size() + 1];

		double[] colWeight =
		{ 0, 1, 0 };
		double[] rowWeight = new double[collapsing.size() + 1];
		rowWeight[collapsing.size()] = 1.0;

		lm.columnWeights = colWeight;
		lm.rowWeights = rowWeight;
		lm.rowHeights = rowHeights;
		lm.columnWidths = colWidths;

		infoContainerPanel.setLayout(lm);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 1;
		for (int i = 0; i < collapsing.size(); i++)
		{
			gbc.gridy = i;
			collapsing.get(i).setExpanded(true);
			infoContainerPanel.add((Component) collapsing.get(i), gbc);
		}
	}

	public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> collapsing)
	{

		CollapsibleInfoPanel ci = new CollapsibleInfoPanel("Entity Object");
		collapsing.add(ci);

		JPanel dumpPanel = ci.getInfoPanel();

		// set up layout manager
		GridBagLayout lm = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// Labels go in column 1 and values in column 2. Column 3 absorbs the extra width.
		int[] colWidths =
		{ 20, 50, 50, 20 };
		// There are six rows, one per label and value pair below. Adding a pair means extending
		// both rowHeights and rowWeight.
		int[] rowHeights =
		{ 10, 10, 10, 10, 10, 20 };

		double[] colWeight =
		{ 0, 0, 0, 1 };
		double[] rowWeight =
		{ 0, 0, 0, 0, 0, 1 };

		lm.columnWeights = colWeight;
		lm.rowWeights = rowWeight;
		lm.rowHeights = rowHeights;
		lm.columnWidths = colWidths;

		dumpPanel.setLayout(lm);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;

		Font f = dumpPanel.getFont();
		gbc.gridx = 1;
		gbc.gridy = 0;
		GuiUtilities.addLabelToPanelUsingGBC("Class: ", dumpPanel, f, gbc);
		gbc.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(getClass().getSimpleName(), dumpPanel, f, gbc);
		gbc.gridy++;
		gbc.gridx = 1;
		GuiUtilities.addLabelToPanelUsingGBC("ID: ", dumpPanel, f, gbc);
		gbc.gridx = 2;
		GuiUtilities.addNonMutableFieldToPanelUsingGBC(getId(), dumpPanel, f, gbc);
		gbc.gridy++;
		gbc.gridx = 1;
		GuiUtilities.addLabelToPanelUsingGBC("Description: ", dumpPanel, f, gbc);
		gbc.gridx = 2;
		GuiUtilities.addNonMutableFieldToPanelUsingGBC(getDescription(), dumpPanel, f, gbc);
		gbc.gridy++;
		gbc.gridx = 1;
		GuiUtilities.addLabelToPanelUsingGBC("Class: ", dumpPanel, f, gbc);
		gbc.gridx = 2;
		GuiUtilities.addNonMutableFieldToPanelUsingGBC(getClass().getSimpleName(), dumpPanel, f, gbc);
		gbc.gridy++;
		gbc.gridx = 1;
		GuiUtilities.addLabelToPanelUsingGBC("Base Point: ", dumpPanel, f, gbc);
		gbc.gridx = 2;
		Point3f p = getBasePoint3f();
		// Concatenating with an empty string shows "null" rather than failing when there is no
		// base point.
		GuiUtilities.addNonMutableFieldToPanelUsingGBC(p + "", dumpPanel, f, gbc);
		gbc.gridy++;
		gbc.gridx = 1;
		GuiUtilities.addLabelToPanelUsingGBC("Base Point World: ", dumpPanel, f, gbc);
		gbc.gridx = 2;
		Point3f pw = getBasePointWorldSpace();
		GuiUtilities.addNonMutableFieldToPanelUsingGBC(pw + "", dumpPanel, f, gbc);
	}

	public boolean is3DStampable()
	{
		return true;
	}

	/**
	 * The world-space position of the node becomes this entity's base point before it joins the
	 * solution tree.
	 */
	public boolean instaBlock(InstaBlockNode nodeForInstaBlock, Solution solution)
	{
		setBasePoint(nodeForInstaBlock.getBasePointWorldSpace());
		solution.addToTree(this);
		return true;
	}

	public Point3f getInstaBlockPositionSignature()
	{
		return null;
	}

	/**
	 * Return the ASE Path for an object tagged for ASE export
	 */
	public String getASEPath()
	{
		return getAttributeValueAsString("ASE_Path");
	}

	/**
	 * Keeps only entities that have no ancestor elsewhere in the same collection, so a subtree is
	 * handled once through its topmost selected entity. Any element that is not an EntityObject
	 * throws NonEntityObjectException, because the outer loop visits every element. Empty input
	 * gives an empty vector. The same entity listed twice is kept twice, since isAncestor never
	 * matches the entity itself.
	 */
	public static Collection<EntityObject> filterRelatedEntityObjects(Collection<Selectable> eoswSelectables)
	{
		Collection<EntityObject> filteredEntityObjects = new Vector<EntityObject>();

		for (Selectable eow : eoswSelectables)
		{
			if (eow instanceof EntityObject)
			{
				EntityObject eo = (EntityObject) eow;
				boolean nonduplicateNonrelated = true;
				for (Selectable eow2 : eoswSelectables)
				{
					if (eow2 instanceof EntityObject)
					{
						EntityObject eo2 = (EntityObject) eow2;
						if (eo.isAncestor(eo2))
						{
							nonduplicateNonrelated = false;
							break;
						}
					}
					else
					{
						throw new NonEntityObjectException();
					}
				}

				if (nonduplicateNonrelated)
				{
					filteredEntityObjects.add(eo);
				}
			}
			else
			{
				throw new NonEntityObjectException();
			}

		}

		return filteredEntityObjects;
	}

	/**
	 * The walk starts at the parent, so an entity is never its own ancestor.
	 */
	public boolean isAncestor(EntityObject ancestor)
	{
		EntityObject eo = getParentEntity();
		while (eo != null)
		{
			if (eo == ancestor)
			{
				return true;
			}

			eo = eo.getParentEntity();
		}

		return false;
	}

	public boolean isSelectionVisible()
	{
		return true;
	}

	/**
	 * This function is a possible entry point that allows subclasses of
	 * containers to do coordinate conversions. Default behavior is to return
	 * null, which means don't convert anything.
	 */
	@Override
	public Point3f convertPointToLocal(Point3f p)
	{
		return null;
	}
	
	public boolean stripTheChildren()
	{
		return false;
	}
	
	public boolean isHasModifiedChildren()
	{
		return hasModifiedChildren;
	}

	public void setHasModifiedChildren(boolean hasModifiedChildren)
	{
		this.hasModifiedChildren = hasModifiedChildren;
	}
	
	@Deprecated
	public void setMaterialsModified(boolean mm)
	{
		// The host call is closed in finally, so it ends even if the aspect call throws.
		HostEntityCallOnThread.beginHostCall();

		try 
		{
			getAspect(IceModificationProvisoryAspect.class).setMaterialsModified(mm);
		} 
		finally
		{
			HostEntityCallOnThread.endHostCall();
		}
	}
	
	public void setNeedsAutoFixSolve()
	{
		GeneralSnapSet gss = getGeneralSnapSet();
		if(gss != null)
			gss.setNeedsAutoFixSolve();
	}

	/**
	 * Only ancestors are tested, not this entity itself.
	 */
	protected boolean isChildOfIline()
	{
		EntityObject eo = getParentEntity();
		if (eo == null)
		{
			return false;
		}
		else
		{
			if (eo instanceof ILinePaintable)
			{
				return true;
			}
			else
			{
				return eo.isChildOfIline();
			}
		}
	}
	
	/**
	 * The search stops at a segment, so segments nested inside a segment are not returned. Every
	 * child must be an EntityObject or the cast fails.
	 */
	public Vector<BasicWorksurfaceSegment> getBasicWorksurfaceSegmentChildren()
	{
		Vector<BasicWorksurfaceSegment> toreturn  = new Vector<BasicWorksurfaceSegment>();
		
		Iterator iter = this.getChildren();
		while(iter.hasNext())
		{
			EntityObject eo = (EntityObject) iter.next();
			if(eo instanceof BasicWorksurfaceSegment)
			{
				toreturn.add((BasicWorksurfaceSegment) eo);
			}
			else
			{
				toreturn.addAll(eo.getBasicWorksurfaceSegmentChildren());
			}
		}
		
		
		return toreturn;
	}
	
	public boolean shouldAddChildrenToReport(Report rp)
	{
		return true;
	}

	public boolean overrideShippableTag()
	{
		//returns false by default
		return false;
	}
	
	public boolean isRotate2DAllowed() {
		return rotate2DAllowed;
	}

	public void setRotate2DAllowed(boolean canRotate2D) {
		this.rotate2DAllowed = canRotate2D;
	}
	
	public void stopRotate2D(Solution sol)
	{
		// intentionally empty
	}

	// Default implementation, override and redefine in subclass
	@Override
	public boolean isMove2DAllowed() {
		return move2DAllowed;
	}

	public void setMove2DAllowed(boolean canMove2D) {
		this.move2DAllowed = canMove2D;
	}
	
	@Override
	public void stopMove2D(Solution sol)
	{
		// intentionally empty
	}
	
	public void handlePreDelete()
	{
		// intentionally empty
	}
	
	public void setDeletedByUser(boolean deletedByUser)
	{
		// intentionally empty
	}
	
	public void handle2DDragStart(){}	
	
	public void handleMoveAction()
	{
		// intentionally empty
	}
	
	/**
	 * Hook for transferring transient state on entity objects before a product
	 * conversion. The default passes the call on to the children.
	 */
	public void transferFieldsPreConvertProduct()
	{
		transferChildrenFieldsPreConvertProduct();
	}
	
	/**
	 * Calls transferFieldsPreConvertProduct on every child.
	 */
	public void transferChildrenFieldsPreConvertProduct()
	{
		Iterator iter = getChildren();
		while(iter.hasNext())
		{
			EntityObject eo = (EntityObject) iter.next();
			eo.transferFieldsPreConvertProduct();
		}
	}
	
	/**
	 * Resets attributes after a mirror; the default passes the call on to the children.
	 * @param myMirror
	 */
	public void resetAttributesAfterMirror(Mirror myMirror)
	{
		resetChildrenAttributesAfterMirror(myMirror);
	}
	
	public void resetChildrenAttributesAfterMirror(Mirror myMirror)
	{
		Iterator iter = getChildren();
		while(iter.hasNext())
		{
			EntityObject eo = (EntityObject) iter.next();
			eo.resetAttributesAfterMirror(myMirror);
		}	
	}
	
	/**
	 * Only the local base point is copied from the original by default.
	 */
	public void transferFieldsAfterConvertProduct(EntityObject original, EntityObject convProd)
	{
		setBasePoint(original.getBasePoint3f());
	}
	
	public void transferAttributesAfterConvertProduct(EntityObject convProd)
	{
	}

	/**
	 * Each child yielded by the converted product's cloned-children iterator is added to this
	 * entity's tree.
	 */
	public void transferChildrenAfterConvertProduct(EntityObject convProd)
	{
		Iterator iter = convProd.getClonedChildren();
		while(iter.hasNext())
		{
			EntityObject eo = (EntityObject) iter.next();
			addToTree(eo);
		}
	}
	
	public void validateChildAfterConvertProduct()
	{
		EntityObject eo = null;
		Iterator iter = getChildren();
		while(iter.hasNext())
		{
			eo = (EntityObject) iter.next();
			eo.validateChildAfterConvertProduct();
		}	
	}
	
	public void calculateAfterConvertProduct()
	{
		// to be overriden by subclasses
	}

	public EntityProxyParent getProxyParent()
	{
		return proxyParent;
	}

	public void setProxyParent(EntityProxyParent PROXYPARENT)
	{
		proxyParent = PROXYPARENT;
	}

	/**
	 * The value is built lazily and cached. Setting it to null makes the next get build a fresh
	 * value. The hash code and the timestamp are joined with no separator, for example hash 12345
	 * followed directly by the timestamp text.
	 */
	public String getHashCodeAndTimeStampForProxyEntities()
	{
		if (hashCodeAndTimeStampForProxyEntities == null)
		{
			hashCodeAndTimeStampForProxyEntities = generateHashCodeAndTimeStampForProxyEntities();
		}
		return hashCodeAndTimeStampForProxyEntities;
	}

	public void setHashCodeAndTimeStampForProxyEntities(String hashCodeAndTimeStampForProxyEntities)
	{
		this.hashCodeAndTimeStampForProxyEntities = hashCodeAndTimeStampForProxyEntities;
	}

	protected String generateHashCodeAndTimeStampForProxyEntities()
	{
		return hashCode() + "" + IceApp.getTimeStamp();
	}

	public boolean canBeProxied()
	{
		return false;
	}

	public void handleAlikeSelection(KeyStroke ks)
	{		
	}

	public boolean needShowAttribute(String strAttributeVariableId)
	{
		return true;
	}

	public String formatXMLLength(float f) 
	{
		return MeasurementUtility.parseUnitToString(f , 0);
	}
	
	/**
	 * The default asks the parent, so the nearest ancestor that answers decides. The result is
	 * null at the root.
	 */
	public TypeableEntity getSIFEntity()
	{
		EntityObject parent = getParentEntity();
		if(parent != null)
		{
			return parent.getSIFEntity();
		}
		
		return null;
	}
	
	public boolean hasSingletonShipNode()
	{
		return false;
	}

	public void checkSelection()
	{
		// optional method to be overridden only by classes that require it
	}
	
	protected void collectTheseQuestionsForDraw(Collection<Question> collection)
	{
		// collect questions which indicate these objects on drawing, to be overriden as needed
	}
	
	protected void collectQuestionsForParentDraw(Collection<Question> collection)
	{
		for(EntityObject child : getChildrenVector())
		{
			child.collectQuestionsForParentDraw(collection);
		}
		
	}
	
	protected void handleConflictingIndicators()
	{
		handleConflictingIndicators(this);
	}
	
	/**
	 * Entities that are not EntityObjects are walked through so their EntityObject descendants are
	 * still reached. Each EntityObject gets its own overridable handler, and that handler decides
	 * whether to go further down.
	 */
	private void handleConflictingIndicators(IceEntity parent)
	{
		for(IceEntity child : parent.getAspect(IceNodeAspect.class).getChildren())
		{
			if(child instanceof EntityObject)
			{
				EntityObject eoChild = (EntityObject) child;
				eoChild.handleConflictingIndicators();
			}
			else
			{
				handleConflictingIndicators(child);
			}
		}
	}
	
	/**
	 * Returns the over-dimensioned value for the object based on the input dimensioned value.
	 * This default version will be overriden via inheritance by objects with dimensions.
	 * @param in Dimension to be increased
	 * @return increased value
	 */
	public float getOverageValue(float in)
	{
		return OverageUtilities.getOverageValue(this, in);
	}

	/**
	 * Returns true only if this entity carries the "ON" attribute
	 */
	public boolean isSifThreeOption()
	{
		return getAttributeObject("ON") != null;
	}

	/**
	 * With the quote-heading flag on, a missing node, option or heading falls through to the
	 * default category. With the flag off, the entity's own Property_Editor_Category attribute
	 * takes precedence over the category node's attribute.
	 */
	public String getAttributeExplorerCategory()
	{
		TypeableEntity node = getCategoryNode();

		if (IceBoxApp.USE_QUOTE_HEADING_AS_CATEGORIES_IN_AE)
		{
			if (node != null)
			{
				OptionObject oo = node.getCurrentOption();
				if (oo != null)
				{
					String quoteHeading = oo.getReportMainHeading();
					if (quoteHeading != null)
					{
						return quoteHeading;
					}
				}
			}
		}
		else
		{
			// Try entity object
			Attribute propertyEditorCategoryAttribute = getAttributeObject("Property_Editor_Category");
			// Try tree node
			if (node != null && propertyEditorCategoryAttribute == null)
			{
				propertyEditorCategoryAttribute = node.getAttributeObject("Property_Editor_Category");
			}

			if (propertyEditorCategoryAttribute != null)
			{
				return propertyEditorCategoryAttribute.getValueAsString();
			}
		}
		if (node != null)
		{
			return node.getPropertyEditorCategoryDefault();
		}
		else
		{
			return getPropertyEditorCategoryDefault();
		}

	}
	
	public String getPropertyEditorCategoryDefault()
	{
		return "Other";
	}

	public boolean isCategoryNodeSelected()
	{
		TypeableEntity node = getCategoryNode();

		if (node != null)
		{
			return node.isSelected();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Only material entities can be COM. Their current option must be non-null for the id check.
	 */
	public boolean isCOMOption()
	{
		boolean isCOM = false;
		if(this instanceof BasicMaterialEntity)
		{
			isCOM = ((BasicMaterialEntity) this).getCurrentOption().getId().equals("ICE_COM");
		}
		
		return isCOM;
	}
	
	/**
	 * For SIF options and COM options, the category node is the SIF entity when it carries
	 * Property_Editor_Category, otherwise that entity's parent if it is typeable. Other typeable
	 * entities are their own category node, and everything else has none.
	 */
	protected TypeableEntity getCategoryNode()
	{
		TypeableEntity node = null;
		if(isSifThreeOption() || isCOMOption())
		{
			node = getSIFEntity();
			if (node != null)
			{
				if (node.containsAttributeKey("Property_Editor_Category"))
				{
					return node;
				}
				else
				{
					EntityObject parent = node.getParentEntity();
					if (parent instanceof TypeableEntity)
					{
						return (TypeableEntity) parent;
					}
				}
			}
		}
		else if (this instanceof TypeableEntity)
		{
			return (TypeableEntity) this;
		}
		
		return null;
	}

	public byte getSifIndex()
	{
		return -1;
	}

	/**
	 * The nearest entity, starting with this one, that reports something other than -1 wins. The
	 * result is -1 when no ancestor reports one.
	 */
	public byte getTreeSifIndex()
	{
		EntityObject currentNode = this;
		byte sifIndex = -1;
		// walk up until some entity reports a sif index
		while (currentNode != null && sifIndex == -1)
		{
			sifIndex = currentNode.getSifIndex();
			currentNode = currentNode.getParentEntity();
		}
		return sifIndex;
	}

	public String getSIFQuestion()
	{
		return null;
	}

	public boolean isAttributeExplorerProxyContributor()
	{
		return isSifThreeOption() || isCOMOption() || showChaining();
	}

	/**
	 * A ShowChainingInEditor attribute must be a BooleanAttribute, or the cast throws.
	 */
	private boolean showChaining()
	{
		boolean showChaining = false;
		//return true if attribute show chaining It is true
		Attribute attr = getAttributeObject("ShowChainingInEditor");
		if (attr != null)
		{
			showChaining = ((BooleanAttribute) attr).getCurrentValue();
		}
		return showChaining;
	}
	
	/**
	 * Defines the default method for whether an entityobject is a global property editor.
	 * Defaults to false.
	 * @return whether this entity is a global property editor
	 */
	public boolean isGlobalPropertyEditor()
	{
		return false;
	}
	
	/**
	 * Collects the attribute explorer wrappers for this entity, its chained children
	 * and its children. Entities already recorded in the map are not wrapped again.
	 */
	final public Collection<? extends AttributeExplorerEntityObjectWrapper> contributeToAttributeExplorer(HashMap<Long,EntityObject> proxiedEOs, AttributeExplorerMode.AE_MODES setting)
	{
		Collection<AttributeExplorerEntityObjectWrapper> contributions = new Vector<AttributeExplorerEntityObjectWrapper>();
		boolean shouldContribute =  true;
		
		if(this instanceof AttributeExplorerContributionChoosable)
			shouldContribute = ((AttributeExplorerContributionChoosable)this).isContributor();
		
		if(shouldContribute && !(isGlobalPropertyEditor() && isNonVisible()))
		{
			if(proxiedEOs.get(getUniqueId()) == null)
			{	
				//we have an entity object
				AttributeExplorerEntityObjectWrapper container = null;
				if(getAttributesForAttributeExplorer(setting).size() > 0)
				{
					String category = getAttributeExplorerCategory();
					byte sifIndex = this.getTreeSifIndex();
					String sifQ = this.getSIFQuestion();
					
					container = new AttributeExplorerEntityObjectWrapper(getSolution(), category, sifIndex, sifQ, this, this.isCategoryNodeSelected());
					contributions.add(container);
				}
				
				// An entity is recorded here even when it got no wrapper. It must be recorded
				// before the chain is walked so that createFinishHierachy cannot wrap it again.
				proxiedEOs.put(getUniqueId(), this);
				
				addAdditionalAttributes(proxiedEOs, contributions, setting);
				
				contributeChildChain(proxiedEOs, contributions, setting);
				
				
			}
			
			// Children still contribute when this entity was already recorded. Only a non-visible
			// global property editor, or a chooser that declines, cuts off its whole subtree.
			childrenContributeToAttributeExplorer(contributions, proxiedEOs, setting);
		}
		return contributions;
	}
	
	protected void addAdditionalAttributes(HashMap<Long,EntityObject> proxiedEOs, Collection<AttributeExplorerEntityObjectWrapper> contributions, AttributeExplorerMode.AE_MODES setting)
	{
		// PSU: intentionally empty
	}
	
	protected final void contributeChildChain(HashMap<Long,EntityObject> proxiedEOs, Collection<AttributeExplorerEntityObjectWrapper> contributions, AttributeExplorerMode.AE_MODES setting)
	{
		if (shouldContributeChildChainToAttributeExplorer())
		{
			for (IceEntity iceEntityChild : this.getAspect(IceNodeAspect.class).getChildren())
			{
				if (iceEntityChild instanceof EntityObject)
				{
					EntityObject child = (EntityObject) iceEntityChild;
					
					AttributeExplorerEntityObjectWrapper chainChildContribution = null;
					// A null parent makes the child's own wrapper the root that gets added to
					// contributions.
					chainChildContribution = child.createFinishHierachy(proxiedEOs, null, contributions, setting);
					if (chainChildContribution != null)
					{
						contributions.add(chainChildContribution);
					}
				}
			}
		}
	}

	protected boolean shouldContributeChildChainToAttributeExplorer()
	{
		return !(isGlobalPropertyEditor() && isNonVisible());
	}
	
	/**
	 * Chaining wrapper to be attached.
	 * @param proxiedEOs
	 * @param parent wrapper to add this entity's wrapper to, or null to use this entity's wrapper as the result
	 * @param contributions
	 * @param setting
	 * @return the parent wrapper, or null when this entity does not contribute or was already handled
	 */
	private final AttributeExplorerEntityObjectWrapper createFinishHierachy(HashMap<Long,EntityObject> proxiedEOs, 
			AttributeExplorerEntityObjectWrapper parent, Collection<AttributeExplorerEntityObjectWrapper> contributions, AttributeExplorerMode.AE_MODES setting)
	{
		if(isAttributeExplorerProxyContributor() && proxiedEOs.get(this.getUniqueId()) == null)
		{
			proxiedEOs.put(this.getUniqueId(), this);
			String category = getAttributeExplorerCategory();
			byte sifIndex = this.getTreeSifIndex();
			String sifQ = this.getSIFQuestion();

			
			//We add to tree this objects wrapper then continue tracing up.
			AttributeExplorerEntityObjectWrapper container = null;
			container = new AttributeExplorerEntityObjectWrapper(getSolution(), category, sifIndex, sifQ, this, this.isCategoryNodeSelected());
			
			if(parent == null){
				parent = container;
			}
			else
				parent.add(container);
			
			
			AttributeExplorerEntityObjectWrapper virtualWrapper = injectIntoChainingFinishHierarchyForAttributeExplorer(proxiedEOs);

			// A virtual wrapper sits between this entity's wrapper and its chain children, which
			// are then attached under the virtual wrapper.
			if (virtualWrapper != null)
			{
				// Wrap the wrapper (oo)
				container.add(virtualWrapper);
				container = virtualWrapper;
			}
			createChildFinishHierarchy(proxiedEOs, container, contributions, setting);
			return parent;
		}
		
		return null;
	}


    /**
     * Determine if attribute should show up on Attribute Explorer tree (look at overrides)
     *
     * @param attribute to determine
     */
    public boolean shouldShowAttribute(String attribute) {
        // By default every attribute key is shown. Subclasses narrow this.
        return true;
    }

    /**
     * Determine if this object should show attributes in the attribute explorer dialog
     */
    protected boolean shouldShowAttributesForAttributeExplorer() {
        // By default an entity contributes none of its own attributes to the explorer.
        return false;
    }

    /**
     * Handling for inherited classes to add wrapper it contains to appropriate wrapper hierarchy
     */
    protected AttributeExplorerEntityObjectWrapper injectIntoChainingFinishHierarchyForAttributeExplorer(HashMap<Long, EntityObject> previousLevelParents) {
        // Null means this entity injects no wrapper.
        return null;
    }

    /**
     * Function call to create wrappers for children and add those wrappers to correct wrapper hierarchy
     */
    private final void createChildFinishHierarchy(HashMap<Long, EntityObject> previousLevelParents, AttributeExplorerEntityObjectWrapper mostRecent, Collection<AttributeExplorerEntityObjectWrapper> allAes, AttributeExplorerMode.AE_MODES mode) {
        // create wrappers for children
        Iterator it = getClonedChildren();
        while (it.hasNext()) {
            EntityObject child = (EntityObject) it.next();
            // Each child builds its own wrappers recursively into the same hierarchy.
            child.createFinishHierachy(previousLevelParents, mostRecent, allAes, mode);
        }
    }

    /**
     * Gathering portion of contribute to attribute explorer
     */
    protected Collection<? extends AttributeExplorerEntityObjectWrapper> childrenContributeToAttributeExplorer(Collection<AttributeExplorerEntityObjectWrapper> entityObjects, HashMap<Long, EntityObject> previousLevelParents, AttributeExplorerMode.AE_MODES mode) {
        Iterable<IceEntity> childs = this.getAspect(IceNodeAspect.class).getChildren();

        for (IceEntity e : childs) {

            if (e instanceof EntityObject) {
                EntityObject o = (EntityObject) e;
                // Entities whose unique id is already in previousLevelParents are skipped, so they
                // do not contribute a second time.
                if (previousLevelParents.get(o.getUniqueId()) == null) {
                    entityObjects.addAll(o.contributeToAttributeExplorer(previousLevelParents, mode));
                }
            } else {
                // see if there are additional children
                childrenContributeToAttributeExplorerForIceEntityChain(e, entityObjects, previousLevelParents, mode);
            }

        }

        return entityObjects;
    }

    /**
     * Descends through entities that are not EntityObjects to reach EntityObjects below them. A
     * branch ends at an entity without an IceNodeAspect.
     */
    protected void childrenContributeToAttributeExplorerForIceEntityChain(IceEntity ie, Collection<AttributeExplorerEntityObjectWrapper> entityObjects, HashMap<Long, EntityObject> previousLevelParents, AttributeExplorerMode.AE_MODES mode) {

        IceNodeAspect ina = ie.findAspect(IceNodeAspect.class);
        if (ina != null) {
            Iterable<IceEntity> iecs = ina.getChildren();
            for (IceEntity e : iecs) {

                if (e instanceof EntityObject) {
                    EntityObject o = (EntityObject) e;
                    if (previousLevelParents.get(o.getUniqueId()) == null) {
                        entityObjects.addAll(o.contributeToAttributeExplorer(previousLevelParents, mode));
                    }
                } else {
                    // see if there are additional children
                    childrenContributeToAttributeExplorerForIceEntityChain(e, entityObjects, previousLevelParents, mode);
                }

            }
        }
    }

    /**
     * Get collection of attributes that show up in attribute explorer
     */
    protected Collection<Attribute> getAttributesForAttributeExplorer() {
        Collection<Attribute> attributes = new Vector<Attribute>();

        // Add on the fly attributes
        if (this instanceof AllEditorOnTheFlyAttributeInterface) {
            // EntityObject implements AllEditorOnTheFlyAttributeInterface, so this always runs. It
            // creates TagName1 before the keys are read, so the tag can appear in the key list.
            addOnTheFlyAttribute();
        }

        // Can be turned off by subclasses
        if (shouldShowAttributesForAttributeExplorer()) {
            // With the base defaults (no local attributes), only visible on-the-fly attributes
            // pass this filter. The contains check keeps an attribute from being added twice.
            String[] keys = getAttributeKeys();
            for(int ii = 0; ii < keys.length; ii++){
                String key = keys[ii];
                Attribute attribute = getAttributeObject(key);

                // Filters logic
                if(attribute != null &&
                        attribute.isVisible() &&
                        (isLocalAttribute(attribute.getKey()) || isOnFlyAttribute(attribute.getKey())) &&
                        !attributes.contains(attribute)){
                    if (shouldShowAttribute(key)) {
                        attributes.add(attribute);
                    }
                }

            }
        }

        return attributes;
    }

    public boolean isLocalAttribute(String attbute) {
        // Overrideable
        return false;
    }

    public boolean isOnFlyAttribute(String key) {

        // Check OTF and add
        if (this instanceof AllEditorOnTheFlyAttributeInterface) {
            Collection<Attribute> otfAtts = new Vector<Attribute>();
            getOnTheFlyAttributes(otfAtts);
            for (Attribute otf : otfAtts) {
                // An on-the-fly attribute using hybrid inheritance is not counted. Null entries,
                // which getOnTheFlyAttributes can add, are skipped.
                if (otf != null && otf.getKey().equals(key) && !getAttributeObject(key).isHybridInheritance()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Get attributes for use only in the attribute explorer gui
     * This call will usually also call getAttributesForAttributeExplorer
     *
     * @param editorMode EditorMode
     * @return Collection of attributes for the gui to display
     */
    public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES editorMode) {
        Collection<Attribute> results = new Vector<Attribute>();


        // Add my attributes
        Collection<Attribute> atts = getAttributesForAttributeExplorer();
        if (atts != null) {
            for (Attribute att : atts) {
                if (att != null) {
                    AttributeProxy ap = att.getAttributeProxy();
                    // Attributes without a proxy, or whose proxy belongs to another editor mode,
                    // are dropped. Aspect-contributed attributes are added without this mode
                    // filter.
                    if (ap != null && editorMode == ap.getEditorMode()) {
                        results.add(att);
                    }
                }
            }
        }

        // Add my child atts
        IceAttributeExplorerAspect attributeExplorerAspect = findAspect(IceAttributeExplorerAspect.class);
        if (attributeExplorerAspect != null) {
            Collection<Attribute> attributes = attributeExplorerAspect.contributeToAttributeExplorer(editorMode);
            if (attributes != null && attributes.size() > 0) {
                results.addAll(attributes);
            }
        }


        return results;
    }


    public File getOptionIcon(OptionObject option) {
        // This should be overwritten in any sub classes that want an icon.
        return new File(Path.PRODUCT_PARTS + "NoImage.jpg");
    }

    public File getAttributeImage(String attribute, String optionValue, OptionObject option) {
        File image = null;
        AttributeProxy ap = Solution.getWorldAttributeProxy().get(attribute);
        if (ap != null) {
            if (ap.isImage() && ap instanceof AccessiblePossibleValues) {
                if (IceBoxApp.ICE_ROOT != null) {
                    // Substitutes the "ICE_ROOT" token with the install root before the image
                    // lookup. The token is left as is when the root is unset.
                    optionValue = optionValue.replace("ICE_ROOT", IceBoxApp.ICE_ROOT);
                }
                // Fallback order is proxy image, then the stored image of an indicator option
                // proxy, then getOptionIcon. The result is null when the proxy is missing, is not
                // an image proxy, or has no accessible values.
                image = ((AccessiblePossibleValues) ap).getImage(optionValue);
                if (image == null && ap.isIndicator() && ap instanceof OptionAttributeProxy) {
                    image = ((OptionAttributeProxy) ap).getStoredImage(optionValue);
                }
                if (image == null) {
                    image = getOptionIcon(option);
                }
            }
        }
        return image;
    }

    public static String getAttributeDescription(String attribute, String value) {
        String descrip = null;
        AttributeProxy ap = Solution.getWorldAttributeProxy().get(attribute);
        if (ap != null) {
            descrip = ap.getIndicatorDescription(value);
        }
        return descrip;
    }

    public Collection<PossibleValue> getAttributePossibleValues(String attributeKey, boolean includeImages, TypeObject asOption) {
        Collection<PossibleValue> values = new Vector<PossibleValue>();

        if (attributeKey != null) {

            File image = null;
            AttributeProxy ap = Solution.getWorldAttributeProxy().get(attributeKey);

            if (ap != null) {
                if (ap.isIndicator()) {
                    logger.warn("Attribute is an indicator but used on non typeable entity: " + this);
                }
            }

            // Add possible values
            if (ap instanceof AccessiblePossibleValues) {
                @SuppressWarnings("unchecked")
                Vector<OptionProxyValue> options = getPossibleValues((AccessiblePossibleValues) ap);
                if (options != null) {
                    for (OptionProxyValue v : options) {
                        if (v == null) {
                            continue;
                        }
                        // Each entry pairs the raw value with its display description. Without
                        // images the image stays null.
                        String visValue = getAttributePossibleDescription(attributeKey, v.getValue(), asOption);
                        if (includeImages) {
                            image = getAttributeImage(attributeKey, v.getValue(), null);
                        }
                        values.add(new PossibleValue(v.getValue(), visValue, image));
                    }
                }
            }


            Attribute att = getAttributeObject(attributeKey);
            if (att != null) {
                String value = att.getValueAsStringForEditor();
                // The current value is appended when it is not among the possible values, so the
                // editor can still show it. A null current value is not added.
                if (!possibleValuesContains(values, value)) {
                    String visValue = value;
                    if (visValue != null) {
                        visValue = getAttributePossibleDescription(attributeKey, visValue, asOption);

                        if (includeImages) {
                            image = getAttributeImage(attributeKey, value, null);
                        }

                        values.add(new PossibleValue(value, visValue, image));
                    }
                }
            }

        }
        return values;
    }

    private boolean possibleValuesContains(Collection<PossibleValue> values, String value) {
        for (PossibleValue pv : values) {
            if (pv.equals(value)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    protected Vector<OptionProxyValue> getPossibleValues(AccessiblePossibleValues ap) {
        // Vector.clone is shallow: the list is copied but the OptionProxyValue elements are shared
        // with the proxy.
        return (Vector<OptionProxyValue>) ap.getPossibleValues().clone();
    }

    public static String getAttributePossibleDescription(String attributeKey, String value, TypeObject asOption) {

        // Falls back to the raw value when the indicator has no description. Example: "RED" with
        // no description yields "RED".
        String result = getAttributeDescription(attributeKey, value);
        if (result == null || result.equals("")) {
            result = value;
        }

        // Check for alternate value override
        AlternateAttributeValue alternateAttributeValue = Solution.getAlternateAttributeValue(attributeKey, result);
        if (alternateAttributeValue != null) {
            result = alternateAttributeValue.perform(result, alternateAttributeValue.getModifier(),
                    alternateAttributeValue.getDescription(), asOption);
            result = result.trim();
        }

        // Final default is value
        if (result == null || result.equals("")) {
            result = value;
        }
        return result;
    }

    public void applyChangesFromEditor(String attributeKey, PossibleValue value, Collection<PossibleValue> orignalValues, Collection<String> applyToModes, String applyTocatalogName, InheritanceTypes.INHERITANCE inheritanceType) {
        applyChangesFromEditor(attributeKey, value, orignalValues, applyToModes, applyTocatalogName);
    }

    public void applyChangesFromEditor(String attributeKey, PossibleValue value, Collection<PossibleValue> orignalValues, Collection<String> applyToModes, String applyTocatalogName) {

        // Do we have this attribute and is an on the fly?
        if (this instanceof TypeableEntity && (isLocalAttribute(attributeKey)|| isOnFlyAttribute(attributeKey))) {
            value = PossibleValue.validatePossibleValue(attributeKey, this, value);
            // Apply value
            handleAttributeChange(attributeKey, value.getValue());

            // If nothing then apply
            boolean catalogOk = true;
            // A null catalog name means any catalog is accepted. A non-null name must equal this
            // entity's catalog exactly.
            if (applyTocatalogName != null) {
                String catname = AttributeExplorerUtilities.getCatalogName(this);
                if (!applyTocatalogName.equals(catname)) {
                    catalogOk = false;
                }
            }

            // Do we match the applyToMode
            String mode = getAttributeExplorerCategory();
            // && binds tighter than ||, so isIgnoreCategories() alone passes this check even when
            // applyToModes is null. Otherwise the entity's category must be in applyToModes.
            if (applyToModes != null && applyToModes.contains(mode) || isIgnoreCategories()) {
                if (catalogOk) {
                    // Original aka.. unchanged case
                    Attribute att = getAttributeObject(attributeKey);
                    boolean applied = false;
                    // With original values given, only entities whose current value is one of them
                    // are changed. A null collection applies the value unconditionally.
                    if (orignalValues != null) {
                        if (orignalValues.contains(new PossibleValue(att.getValueAsString()))) {
                            AttributeExplorerUtilities.applyChangesForAttribute(attributeKey, value.getValue(), this, true);
                            applied = true;
                        }
                    } else {
                        // Apply the new value
                        AttributeExplorerUtilities.applyChangesForAttribute(attributeKey, value.getValue(), this, true);
                        applied = true;
                    }

                    // Runs even when nothing was applied. The applied flag makes the library link
                    // step a no-op then.
                    handleLibraryLinkAttributeApply(value, getAttributeObject(attributeKey), applied);

                    // ====== After Set =====
                    // Local variables only for OTF right now
                    if (this instanceof OnTheFlyAttributeInterface) {
                        setLocalVariables(attributeKey);
                    } else {
                        setLocalVariables();
                    }

                    // Modified?
                    setModified(true);
                    if (applied && att.isMaterial()) {
                        setMaterialsModified(true);
                    }
                }
            }
        }


    }

    public void handleLibraryLinkAttributeApply(PossibleValue value, Attribute att, boolean applied) {
        if (applied && value instanceof LibraryLinkPossibleValue) {
            LibraryLinkPossibleValue librarypossible = (LibraryLinkPossibleValue) value;
            // Precondition: a LibraryLinkPossibleValue is only passed with a
            // LibraryLinkValueAttribute. Any other attribute type fails this cast.
            LibraryLinkValueAttribute libraryAtt = (LibraryLinkValueAttribute) att;
            libraryAtt.setLibraryLink(librarypossible.getLibraryItem());

            // then also apply the assignment if the attribute's library is found
            IceLibrary library = IceLibraries.getInstance().findLibrary(libraryAtt.getLibraryID());
            // The link is always set. The assignment is applied only when the attribute's library
            // id resolves to a loaded library.
            if (library != null) {
                IceLibraryUtils.applyAssignmentToEntity(this, Arrays.asList(new IceLibraryItemShell[]{librarypossible.getLibraryItem()}), library);
            }
        }
    }

    protected boolean isIgnoreCategories() {
        return false;
    }


    // --- Adding To Solution Handlers ----

    /**
     * Handle before adding to a solution
     */
    public void preAddToSolution() {
    }

    public void copyAttribute(String key, String value) {
        if (value != null) {
            // A null source value copies nothing and leaves any existing attribute untouched.
            createNewAttribute(key, value);
            // Handle confirmed stuff
            Attribute a = getAttributeObject(key);
            if (a != null) {
                // The copied value is flagged as edited by the user and confirmed, with
                // inheritance turned off.
                a.setEditedByUser(true);
                a.setAlreadyConfirmed(true);
                a.setLikeToInherit(false);
            }
        }
    }

    public void copyAttributes(Collection<String> keysToCopy, EntityObject source) {
        for (String key : keysToCopy) {
            copyAttribute(key, source.getAttributeValueAsString(key));
        }
    }


    /***
     * Convert this entity to new Product Line.  Pass into children as well
     */
    public void convertProductLine() {
        convertChildProductLine();
    }

    public void convertChildProductLine() {
        Iterator it = getClonedChildren();
        while (it.hasNext()) {
            EntityObject obj = (EntityObject) it.next();
            obj.convertProductLine();
        }
    }

    public final CatalogOptionObject.Type getCatalogType() {
        // Entities that are not typeable always report the unknown catalog type.
        return this instanceof TypeableEntity ? Catalog.getCatalogType((TypeableEntity) this) : CatalogOptionObject.Type.unknown;
    }

    /**
     * An entity takes part in no attribute inheritance loop unless a subclass finds one in its
     * attribute proxies.
     */
    public boolean isPartOfInfiniteLoop() {
        return false;
    }

    public final boolean isNonVisible() {
        return nonVisible;
    }

    public final void setNonVisible(boolean nonVisible) {
        this.nonVisible = nonVisible;
    }


    public int getNonVisibleQuantity() {
        return nonVisibleQuantity;
    }

    public void setNonVisibleQuantity(int nonVisibleQuantity) {
        this.nonVisibleQuantity = nonVisibleQuantity;
    }

    public boolean isPreconfigured() {
        return false;
    }

    public boolean isPanelBuilder() {
        return false;
    }

    public boolean isChildOfPreconfig() {
        // Walks every ancestor, not just the direct parent. Each ancestor must be an IceEntity
        // with an IceNodeAspect for the casts below to hold.
        IceNodeAspect parentAspect = getAspect(IceNodeAspect.class);
        Object parent = parentAspect.getParent();
        while (parent != null) {
            if (parent instanceof EntityObject && ((EntityObject) parent).isPreconfigured()) {
                return true;
            } else {
                parentAspect = ((IceEntity) parent).getAspect(IceNodeAspect.class);
                parent = parentAspect.getParent();
            }
        }
        return false;
    }

    public boolean isChildOfPanelBuilder() {
        // Same ancestor walk as isChildOfPreconfig, testing isPanelBuilder instead.
        IceNodeAspect parentAspect = getAspect(IceNodeAspect.class);
        Object parent = parentAspect.getParent();
        while (parent != null) {
            if (parent instanceof EntityObject && ((EntityObject) parent).isPanelBuilder()) {
                return true;
            } else {
                parentAspect = ((IceEntity) parent).getAspect(IceNodeAspect.class);
                parent = parentAspect.getParent();
            }
        }
        return false;
    }

    public boolean shouldBeIncludedUnderPanelBuilder() {
        return false;
    }

    public boolean shouldBeReplacedByPreconfig() {
        return false;
    }

    // *** Merge Priority ***

    @Override
    public int compareMergePriority(EntityInterface entity) {
        // return above zero if entity has a lower priority, below zero if it's higher.
        int m = getMergePriority();
        int ie = entity.getMergePriority();
        // Compares rather than subtracts, so extreme priorities cannot overflow. Example: this
        // priority 3 and the other 1 gives 1; equal priorities give 0.
        return m == ie ? 0 : m > ie ? 1 : -1;
    }

    @Override
    public int getMergePriority() {
        return 0;
    }

    // *** On the fly user tag ***

    protected boolean needUserTag1OTFAttribute() {
        String lanmerexName = "LANMEREX";
        String coreName = "Core";
        // The tag is considered only when is3FormVisible() is false and the entity has no
        // "TagName" attribute.
        boolean needed = !IceBoxApp.is3FormVisible() && getAttributeObject("TagName") == null;
        if (needed) {
            OptionObject option = getCurrentOption();
            if (option != null) {
                String databaseName = option.getDatabaseNameDefinedIn();
                // Non-short-circuit & evaluates every operand. A database name containing "LANMEREX"
                // never needs the tag. One containing "Core" needs it only when the option id does
                // not start with "DWL_". Example: "CoreParts" with id "DWL_12" gives false, but id
                // "X_DWL_1" has indexOf 2 and gives true.
                needed = needed & !databaseName.contains(lanmerexName)
                        & (!databaseName.contains(coreName) || option.getId().indexOf("DWL_") != 0);
            }
        }
        return needed;
    }

    @Override
    public void addOnTheFlyAttribute() {
        // The null check keeps repeated calls from creating a second TagName1.
        if (needUserTag1OTFAttribute() && getAttributeObject("TagName1") == null) {
            createNewAttribute("TagName1", "", false, false);
        }
    }

    /**
     * Remove the user tag attribute when it has been left blank
     */
    protected void handleBlankUserTag1() {
        Attribute tag = getAttributeObject("TagName1");
        // Only a blank tag is removed. "".equals keeps a null value string from throwing.
        if (tag != null && "".equals(tag.getValueAsString())) {
            removeAttribute("TagName1");
        }
    }

    @Override
    public void removeOnTheFlyAttribute() {
        handleBlankUserTag1();
    }

    @Override
    public void getOnTheFlyAttributes(Collection<Attribute> attributes) {
        if (needUserTag1OTFAttribute()) {
            // Adds null when TagName1 has not been created yet. Callers must tolerate null
            // entries.
            attributes.add(getAttributeObject("TagName1"));
        }
    }

    @Override
    public void setLocalVariables(String key) {
    }

    public Collection<WarningReason> getWarnings() {
        return warning.getWarnings();
    }

    public <E> E getWarningByClass(Class<E> clazz) {
        // Matches the exact class only, so subclasses of clazz are not returned. Returns the first
        // match, or null when none match.
        for (WarningReason reason : getWarnings()) {
            if (clazz.equals(reason.getClass())) {
                return clazz.cast(reason);
            }
        }

        return null;
    }

    /**
     * Collect in a collection of simple snappers the representing all this entity's snappable surfaces
     */
    public void collectSimpleSnappables(Collection<SimpleSnapper> snappers, boolean top) {
        SimpleSnapAspectUtilities.collectSimpleSnappables(this, snappers, top);
    }

    /**
     * Collect in a collection of SimpleOccupiedSnapSpaces the positions this entity occupies and is available for snapping.
     */
    public void collectSimpleOccupiedSpaces(Collection<SimpleOccupiedSnapSpace> occupiedSnapSpaces, Collection<EntityObject> ignore) {
        SimpleSnapAspectUtilities.collectSimpleOccupiedSpaces(this, occupiedSnapSpaces, ignore);
    }


    /**
     * Collect all the target positions for my children.
     */

    public void collectSimpleSnapTargets(SimpleSnapTargetCollection simpleSnapTargetCollection, Collection<EntityObject> ignore) {
        SimpleSnapAspectUtilities.collectSimpleSnapTargets(this, simpleSnapTargetCollection, ignore);
    }

    /**
     * paint snap preview if there's a preview available
     */
    public void collectSnapPreviewPainters(Map<Object, SnapPreviewEntityPainter> previews, Map<Object, SnapPreviewEntityPainter> filteredPreviews) {
    }

    public boolean handleNonVisible() {
        return false;
    }

    public TypeableEntity getNonVisible() {
        return null;
    }

    @Override
    public void handleCadSelection() {
        Solution solution = getSolution();
        // Outside a solution the pick is silently ignored.
        if (solution != null) {
            solution.addPickEntity(this);
        }
    }

    public void handleWorksheetSelection() {
        Solution solution = getSolution();
        if (solution != null) {
            solution.addPickEntity(this);
        }
    }

    @Override
    public IceWorksheetRowSelectionState getSelectionStateForWorksheet() {
        return IceWorksheetRowSelectionState.NONE;
    }

    public TriggerManager getTriggerManager() {
        TriggerManager triggerManager = null;
        EntityObject parentEntity = getParentEntity();
        if (parentEntity != null) {
            // Resolved by walking up the parent chain. Without an overriding ancestor, the root
            // returns null.
            triggerManager = parentEntity.getTriggerManager();
        }
        return triggerManager;
    }

    public EntitySolveManager getSolveManager() {
        EntitySolveManager solveManager = null;
        EntityObject parentEntity = getParentEntity();
        if (parentEntity != null) {
            // Resolved the same way as the trigger manager.
            solveManager = parentEntity.getSolveManager();
        }
        return solveManager;
    }

    public boolean setParentTransformableModified() {
        boolean applied = false;
        // Returns whether a TransformableEntity parent was found and marked modified.
        EntityObject tParent = getParent(TransformableEntity.class);
        if (tParent != null) {
            tParent.setModified(true);
            applied = true;
        }
        return applied;
    }

    public void resetValuesForAutoFixMove() {
        Vector<EntityObject> eos = getChildrenVector();
        // Recurses depth-first through all descendants. The base class itself resets nothing.
        for (EntityObject s : eos) {
            s.resetValuesForAutoFixMove();
        }
    }

    /**
     * - Should I grey Out and show my children? 
     *
     * Default: yes
     */
    public boolean handleCatalogPart() {
        return true;
    }

    public void handleCatalogPartIncludeChildren() {
        // The result of handleCatalogPart is ignored here, so children are always handled.
        handleCatalogPart();
        handleChildrenCatalogPart();
    }

    /**
     * Handle parts catalog for children
     */
    public void handleChildrenCatalogPart() {
        handleChildrenCatalogPart(this);
    }

	/**
	 * Non-EntityObject nodes are passed through, not handled, so EntityObject descendants below
	 * them are still reached. gatherRightClickActions walks the tree the same way.
	 */
	private void handleChildrenCatalogPart(IceEntity e) {
		for (IceEntity ie : e.getAspect(IceNodeAspect.class).getChildren()) {
			if (ie instanceof EntityObject) {
				((EntityObject) ie).handleChildrenCatalogPart();
			} else {
				handleChildrenCatalogPart(ie);
			}
		}
	}

	public boolean prunePossibleOptions(String category) {
		return true;
	}
	
	public void convertFromSpecifyToDesign(Solution solution,
			BasicCatalogPart bc) {
		// The base point and children are read from the catalog part before it is destroyed. Any
		// exception is printed and swallowed, so a failure after addToTree leaves this entity in
		// the solution tree with only some of the children moved.
		try {
			setBasePoint(bc.getBasePoint3f());
			solution.addToTree(this);
			for (EntityObject childEo : bc.getChildrenVector()) {
				addToTree(childEo);
			}
			bc.destroy();
		} catch (Exception ex) {
			System.out
					.println("Automatically Generated Exception Log (EntityObject.convertFromSpecifyToDesign) ["
							+ ex.getClass() + "]: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public boolean validateSelf() {
		return validateEntityParent();
	}

	protected boolean validateEntityParent() {
		return true;
	}
	
	public float getRotationWorldSpace() {
		// The world rotation is the angle of the world-space image of the local unit x axis.
		// Example: a matrix rotating a quarter turn about z maps (1,0,0) to (0,1,0), giving PI/2
		// before normalizing.
		Point3f basePoint = new Point3f(0f, 0f, 0f);
		Point3f otherPoint = new Point3f(1f, 0f, 0f);

		this.getEntWorldSpaceMatrix().transform(basePoint);
		this.getEntWorldSpaceMatrix().transform(otherPoint);

		float rotation = MathUtilities.calculateRotation(basePoint, otherPoint);
		rotation = MathUtilities.normalizeRotation(rotation);

		return rotation;
	}

	public Vector3f getRotationVectorWorldSpace() {
		Matrix4f m1 = getEntWorldSpaceMatrix();
		Matrix4f m2 = new Matrix4f();
		m2.setIdentity();

		return MathUtilities.convertRotations(m1, m2);

	}

	/**
	 * The returned rectangle is a new object, so callers cannot change realBounds through it.
	 */
	public Rectangle2D getRealBounds(float tolerance) {

		// realBounds starts as an empty rectangle, so this branch runs only after a subclass sets
		// it to null. The fallback is a 1 by 1 square whose top-right corner is the world base
		// point.
		if (realBounds == null) {
			Point3f worldOrigin = getBasePointWorldSpace();
			realBounds = new Rectangle2D.Float(
					worldOrigin.x - 1.0f, worldOrigin.y - 1.0f, 1.0f, 1.0f);
		}

		float x = (float) realBounds.getX();
		float y = (float) realBounds.getY();
		float width = (float) realBounds.getWidth();
		float height = (float) realBounds.getHeight();

		x = x - tolerance;
		y = y - tolerance;
		width = width + tolerance;
		height = height + tolerance;

		return new Rectangle2D.Float(x, y, width, height);
	}

	public void updateBounds() {
	}

	public boolean containsEntityForQuote(EntityObject eo) {
		return eo == this;
	}

	public boolean validateSnapParent(
			Class<? extends EntityObject> snapParentClass, EntityObject eo,
			float tolerance) {
		boolean valid = false;
		// The candidate must be an instance of snapParentClass or one of its subclasses, and its
		// bounds must also intersect this entity's bounds within tolerance.
		if (snapParentClass.isAssignableFrom(eo.getClass())) {
			if (EntityBoundsIntersectSnapper.boundsIntersect(eo, this,
					tolerance)) {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * The answer comes from the topmost ancestor; at the root this base version says false.
	 */
	public boolean useTwoLevelBucketing() {
		EntityObject eo = this.getParentEntity();
		if (eo != null) {
			return eo.useTwoLevelBucketing();
		}
		return false;
	}

	public Long getUniqueId() {
		return this.uniqueId;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 
	// Attribute and category setting local methods
	//
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * Convenience method provided to be able to call setAttribute
	 * on all of the children of an EntityObject, thereby also allowing
	 * override 'penetration'
	 */
	public void setAttributeOnChildren(String category, String attributeName) {
		// As this is a base implementation, there is no default behavior
		return;
	}

	public boolean isAllowedToBucketUnderPanelBuilder() {
		return isAllowedToBucketUnderPanelBuilder;
	}

	public void setAllowedToBucketUnderPanelBuilder(boolean allowedToBucketUnderPanelBuilder) {
		this.isAllowedToBucketUnderPanelBuilder = allowedToBucketUnderPanelBuilder;
	}

	/**
	 * Resets the flag to true for this entity and every EntityObject in its subtree.
	 */
	public void clearPanelBuilderFlags() {
		this.setAllowedToBucketUnderPanelBuilder(true); // Ensure a default value...
		for (IceEntity child : NodeAspectUtilities.getChildren(this)) {
			if (child instanceof EntityObject) {
				((EntityObject)child).clearPanelBuilderFlags();
			}
		}
	}
	
	/*
	 * Provides the ability to drill down the entire level tree and return
	 * all items necessary for the general quote if that flag is set at 
	 * an assembly level.
	 */
	public void getAllLevelItemsForGeneralQuote(Collection<EntityObject> retCollection) {
		
		for (IceEntity child : NodeAspectUtilities.getChildren(this)) {
			if (child instanceof EntityObject) {
				((EntityObject)child).getAllLevelItemsForGeneralQuote(retCollection);
			}
		}
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 
	// Merging
	//
	///////////////////////////////////////////////////////////////////////////

	public void merge(EntityObject duplicateTo) {
		// For overrides
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 
	// Manufacturing
	//
	///////////////////////////////////////////////////////////////////////////
	
	public String getManufacturingDescriptionAppenderForAssembly() {
		// Note: when overriding, keep in mind that if your items appear on the
		//       parent as well as by itself, it needs to only be handled once,
		//       and top-down order is important.
		return "";
	}

	public void gatherNamedTransforms(JMenu jm) {
		// default behavior is for no named transforms
	}

	public void gatherDeveloperActions(JMenu jm) {
		// default developer actions match there are no named transforms;
		// i.e. do nothing
	}

	public int getChildCountByClass(Class clazz) {
		int count = 0;
		Iterator itr = getChildren();
		while (itr.hasNext()) {
			EntityObject eo = (EntityObject) itr.next();
			if (clazz.isAssignableFrom(eo.getClass())) {
				count++;
			}
		}
		return count;
	}

	protected void updateDisplayString(Ice2DTextNode textNode,
			Ice2DContainer container, Point3f origin, String displayString,
			Color displayColor, Font font, float rotation) {
		Matrix4f matrix = calcDisplayStringMatrix(rotation);
		updateTextNode(textNode, origin, displayString, matrix);
		addTextNodeToContainer(textNode, container);
	}

	public void addTextNodeToContainer(Ice2DTextNode node, Ice2DContainer cont) {
		// A node that already has a parent is not added again, so repeated redraws can reuse the
		// same node without duplicating it.
		if (node.getParent() == null) {
			cont.add(node);
		}
	}

	public void updateTextNode(Ice2DTextNode node, Point3f origin,
			String displayString, Matrix4f matrix) {
		node.setWorldSpaceMatrix(matrix);
		node.setText(displayString);
		node.setInsertPoint(origin);
	}

	/**
	 * Rotation is in degrees. The entity matrix is cloned so the multiplication below does not
	 * change the entity's own matrix, and the z rotation is applied in the entity's local frame.
	 */
	public Matrix4f calcDisplayStringMatrix(float rotation) {
		Matrix4f displayMatrix;
		Matrix4f eoMatrix = getEntWorldSpaceMatrix();
		if (eoMatrix != null) {
			displayMatrix = (Matrix4f) eoMatrix.clone();
			Matrix4f rotMat = new Matrix4f();
			rotMat.rotZ((float) Math.toRadians(rotation));
			displayMatrix.mul(rotMat);
		} else {
			displayMatrix = new Matrix4f();
		}
		return displayMatrix;
	}

	protected ICadMTextNode drawElecText(ICadLayerTreeNode icadLayer,
			String text, Point3f insertPoint, float textHeight,
			ICadMTextNode me) {
		Point3f p = getBasePointWorldSpace();
		// The local insert offset is rotated by the world rotation in radians, then added to the
		// world base point. Example: at PI/2 an offset of (1,0) moves the text by (0,1).
		java.awt.geom.AffineTransform at = new java.awt.geom.AffineTransform();
		at.rotate(this.getRotationWorldSpace());

		java.awt.geom.Point2D.Float returnPoint = new java.awt.geom.Point2D.Float(
				insertPoint.x, insertPoint.y);
		at.transform(returnPoint, returnPoint);
		p.y += returnPoint.y;
		p.x += returnPoint.x;

		ICadMTextNode icadBaseText = me;
		// A null node means the text is created and attached to the layer. Otherwise the existing
		// node is updated in place and returned, so callers should keep the result for the next
		// call.
		if (me == null) {

			icadBaseText = new ICadMTextNode(this, text, p, 0.75f, 5,
					getSolution().getTagFontSize() / 3.5f, textHeight,
					this.getRotationWorldSpace());
			icadLayer.addChild(icadBaseText);
			icadBaseText.setScheduledAction(0);
		} else {
			icadBaseText.setText(text);
			icadBaseText.setIP(p);
			icadBaseText.setRotation(this.getRotationWorldSpace());
			icadBaseText.setScheduledAction(2);
		}
		return icadBaseText;
	}

	protected IceCadMTextNode drawIceCadElecTextDotNet(IceCadNodeContainer container, String text, Point3f insertPoint, float textHeight, IceCadMTextNode me) {
		Point3f p = getBasePointWorldSpace();
		java.awt.geom.AffineTransform at = new java.awt.geom.AffineTransform();
		at.rotate(this.getRotationWorldSpace());
		java.awt.geom.Point2D.Float returnPoint = new java.awt.geom.Point2D.Float(insertPoint.x, insertPoint.y);
		at.transform(returnPoint, returnPoint);
		p.y += returnPoint.y;
		p.x += returnPoint.x;
		float height = getSolution().getTagFontSize()/3.5f;
		float rotation = this.getRotationWorldSpace();
		IceCadMTextNode icadBaseText = me;
		// As in drawElecText, a null node means creation. Here the new node goes on the
		// container's "ICE Default" layer.
		if(icadBaseText==null) {
			
			icadBaseText = new IceCadMTextNode(container, container.getLayer("ICE Default"), text, height, rotation, p, textHeight);
		} else {
			icadBaseText.setText(text);
			icadBaseText.setPosition(p);
			icadBaseText.setRotation(rotation);
		}
		
		return icadBaseText;
	}
	

	public ArrayList<Long> getElevationList() {
		return elevationList;
	}

	/**
	 * Collects ElevationEntity children of every ancestor up to the root, nearest first. This
	 * entity's own children are not included.
	 */
	public Collection<ElevationEntity> getParentElevations() {
		Collection<ElevationEntity> toReturn = new ArrayList<ElevationEntity>();
		EntityObject parentEO = this.getParentEntity();
		while (parentEO != null) {
			toReturn.addAll(parentEO.getChildrenByClass(ElevationEntity.class, false, true));
			parentEO = parentEO.getParentEntity();
		}

		return toReturn;
	}
	
	public final void draw2DElevationCluster(int solutionLevel,
			SolutionSetting ss, ElevationClusterGroup ecg,
			Collection<Long> elevationListIds) {
		
		boolean foundAtLeastOneElevation = false;
		
		// Only ElevationPaintable entities draw themselves. Any other entity, or one matching none
		// of the requested elevations, hands the same ids down to its children, so drawing stops
		// at the highest paintable match in each branch.
		if (this instanceof ElevationPaintable) {
		
			for (Long elevationId : elevationListIds) {
				if (this.getElevationList().contains(elevationId)) {
					ElevationClusterEntity ece = ecg.getElevation(elevationId);
					if (shouldDrawInClusterElevation(ece)) {
						foundAtLeastOneElevation = true;
						
						ElevationEntity pce = ece;
						int sideRef = pce.getSide();
						
						Ice2DElevationNode ene = pce.getElevationNode();
						int side = ece.getClusterElevationSide(this);
						
						// A normalized world rotation at or past PI flips the transform node, so
						// the entity is drawn mirrored in that elevation.
						boolean flip = (getRotationWorldSpace() >= (float) Math.PI) ? true : false;
						// A new transform node is created and added to the elevation node for
						// every matching elevation on each call.
						Ice2DTransformNode teln = new Ice2DTransformNode(ene.getLayerId(), side, flip, ece); 
						
						teln.setElevationMatrix(ece, this);
						ene.add(teln);
						
						draw2DElevation(solutionLevel, teln, true, ss);
						
						
					}
				}
			}
		} 
		/*
		 * This allows pruning on elevation items that are not necessary in
		 * a particular elevation as drawn from an elevation cluster entity
		 * 
		 * Keep in mind, in order to deal with naming schemes and such, we must
		 * still always draw the overall object using the getBasePointWorldSpace()
		 * method in the EntityObject and NOT a particular elevation item there.
		 * This will allow for multiple EntityElevationItems to appear per cluster 
		 * layer
		 */
		if (!foundAtLeastOneElevation) {
			this.draw2DChildrenElevationCluster(solutionLevel, ss, ecg, elevationListIds);	
		}

	}
	
	/**
	 * Each dimension that belongs to this entity or a descendant is drawn alone, as a one-element
	 * list. Null entries are skipped.
	 */
	public final void draw2DElevationClusterDimensions(int solutionLevel, Ice2DContainer node, SolutionSetting ss, ElevationClusterEntity ecl) {

		
		if (ss.isShownElevationDimensions()) {
			for (IceDimensionInterface dimension : ecl.getDimensions()) {
				if (dimension != null && isMeOrMyChild(dimension.getEntity())) {
					Collection<IceDimensionInterface> tempList = new Vector<IceDimensionInterface>();
					tempList.add(dimension);
					ecl.drawDimensions(solutionLevel, node, ss, tempList, this);
				}
			}
		}
	}
	
	/**
	 * Identity comparison, depth first, stopping at the first subtree that contains the entity.
	 */
	public boolean isMeOrMyChild(EntityObject childEo) {
		boolean isChild = false;
		if (childEo == this) {
			return true;
		}
		
		Iterator itr = this.getChildren();
		while (itr.hasNext()) {
			EntityObject eo = (EntityObject)itr.next();
			isChild = eo.isMeOrMyChild(childEo);
			if (isChild) {
				break;
			}
		}
		
		return isChild;
		
	}

	public boolean shouldDrawInClusterElevation(ElevationClusterEntity ece) {
		return ece.shouldDraw2D();
	}

	public final void drawCadElevationCluster(ICadTreeNode icadBlockNode,
			int solutionLevel, ElevationClusterGroup ecg,
			Collection<Long> elevationListIds) {
		

		boolean foundAtLeastOneElevation = false;
		
		for (Long elevationId : elevationListIds) {
			if (this.getElevationList().contains(elevationId)) {
				
				foundAtLeastOneElevation = true;
				
				// Unlike the 2D path, the flag above is set as soon as the id matches, before this
				// paintable check, so a matching entity stops descent into its children even when
				// it draws nothing itself.
				if (this instanceof ElevationPaintable || shouldDrawInCadElevationCluster()) {
				
					ElevationEntity ee = ecg.getElevation(elevationId);
					
					drawCadElevation(ee, ee.blockNode, solutionLevel, getSolution().getSolutionSetting());
				}	
			}
		}
		/*
		 * This allows pruning on elevation items that are not necessary in
		 * a particular elevation when drawn from an elevation cluster entity
		 * 
		 * Keep in mind, in order to deal with naming schemes and such, we must
		 * still always draw the overall object using the getBasePointWorldSpace()
		 * method in the EntityObject and NOT a particular elevation item there.
		 * This will allow for multiple EntityElevationItems to appear per cluster 
		 * layer
		 */
		if (!foundAtLeastOneElevation) {
			this.drawChildrenCadElevationCluster(icadBlockNode, solutionLevel, ecg, elevationListIds);	
		}

	}

	public void draw2DChildrenElevationCluster(int solutionLevel,
			SolutionSetting ss, ElevationClusterGroup ecg,
			Collection<Long> elevationListIds) {
		
		for (IceEntity childIe : this.getAspect(IceNodeAspect.class).getChildren()) {
			if (childIe instanceof EntityObject) {
				((EntityObject)childIe).draw2DElevationCluster(solutionLevel, ss, ecg, elevationListIds);	
			}
		}
	}

	public void drawChildrenCadElevationCluster(ICadTreeNode icadBlockNode,
			int solutionLevel, ElevationClusterGroup ecg,
			Collection<Long> elevationListIds) {
		
		for (IceEntity childIe : this.getAspect(IceNodeAspect.class).getChildren()) {
			if (childIe instanceof EntityObject) {
				((EntityObject)childIe).drawCadElevationCluster(icadBlockNode, solutionLevel, ecg, elevationListIds);	
			}
		}
		
	}

	public boolean isElevationEntity() {
		return false;
	}

	/**
	 * Delegates to the parent, so every entity under one root shares that root's map. The base
	 * root returns a new empty map on each call, so anything written to it is not kept unless a
	 * subclass overrides this.
	 */
	public Map<Segment, Collection<Segment>> getConnectingCache() {
		EntityObject eo = this.getParentEntity();
		if (eo != null) {
			return eo.getConnectingCache();
		}
		return new HashMap<Segment, Collection<Segment>>();
	}

	public Map<String, Collection<Segment>> getPathBetweenSegmentsCache() {
		EntityObject eo = this.getParentEntity();
		if (eo != null) {
			return eo.getPathBetweenSegmentsCache();
		}
		return new HashMap<String, Collection<Segment>>();
	}

	/**
	 * Returns null when parentEo is null or is not an ancestor, and an empty string when parentEo
	 * is this entity. Otherwise the path is built bottom-up, and each step is the class name plus
	 * the index among the parent's children of that same class.
	 */
	public String getPathFromParentEntity(EntityObject parentEo) {
		if (parentEo == null) {
			return null;
		}

		String pathReturnString = "";

		EntityObject thisEo = this;
		boolean pathFound = false;

		if (!this.equals(parentEo)) {

			EntityObject previousEo = this.getParentEntity();
			while (true) {

				// parentEo is not an ancestor of this entity
				if (previousEo == null) {
					return null;
				}

				List<? extends EntityObject> col = previousEo.getChildrenByClass(thisEo.getClass(), false, true);
				int index = col.indexOf(thisEo);
				String tempString = thisEo.getClass().getCanonicalName() + "["
						+ index + "]";
				if (pathReturnString.length() > 0) {
					tempString += ":";
				}
				pathReturnString = tempString + pathReturnString;
				EntityObject nextEo = previousEo.getParentEntity();
				thisEo = previousEo;
				previousEo = nextEo;
				// Equality here uses equals, not identity, and the walk stops once the ancestor is
				// reached, so the path never names parentEo itself. Example: this is a C at index
				// 2 among its parent B's C children, and B is at index 0 among parentEo's B
				// children, giving "pkg.B[0]:pkg.C[2]", ordered from the top down.
				if (parentEo.equals(thisEo)) {
					break;
				}
			}
			pathFound = true;
		} else {
			pathFound = true;
		}

		if (pathFound) {
			return pathReturnString;
		}
		return null;
	}

	public void setPreSnapPoint(Point3f preSnapPoint) {
		this.preSnapPoint = preSnapPoint;
	}

	public Point3f getPreSnapPoint() {
		return preSnapPoint;
	}

	public Vector<WarningObject> getExtraWarnings() {
		return null;
	}

	/**
	 * With onlySQWarnings, only the level-visible reasons are collected, from both the entity's
	 * own warnings and any extra warnings. getExtraWarnings may return null, which adds nothing.
	 */
	protected Vector<WarningReason> getXMLWarningReasons(boolean onlySQWarnings) {
		Vector<WarningReason> tempVector = new Vector<WarningReason>();

		// Normal warnings:
		if (onlySQWarnings) {
			tempVector.addAll(getWarning().getLevelVisibleReasons());
		} else {
			tempVector.addAll(getWarning().getWarnings());
		}

		// Extra warnings:
		Vector<WarningObject> extraWarnings = getExtraWarnings();
		if (extraWarnings != null) {
			for (WarningObject wo : extraWarnings) {
				if (onlySQWarnings) {
					tempVector.addAll(wo.getLevelVisibleReasons());
				} else {
					tempVector.addAll(wo.getWarnings());
				}
			}
		}

		return tempVector;
	}

	protected boolean checkXMLWarnings(boolean onlySQWarnings) {
		boolean hasWarning = false;

		// Extra warnings are consulted only when the entity's own warning object reports nothing.
		// onlySQWarnings restricts both checks to visible warnings.
		if (onlySQWarnings
				? getWarning().hasVisibleWarning()
				: getWarning().hasWarning()) {
			hasWarning = true;
		} else {

			Vector<WarningObject> extraWarnings = getExtraWarnings();
			if (extraWarnings != null) {
				for (WarningObject wo : extraWarnings) {
					if (onlySQWarnings ? wo.hasVisibleWarning()
							: wo.hasWarning()) {
						hasWarning = true;
						break;
					}
				}
			}
		}
		return hasWarning;
	}

	protected Vector<String> getXMLWarningNames() {
		Vector<String> tempVector = new Vector<String>();

		// Normal warnings:
		tempVector.addAll(getWarning().getWarningNames());
		Vector<WarningObject> extraWarnings = getExtraWarnings();
		if (extraWarnings != null) {
			for (WarningObject wo : extraWarnings) {
				tempVector.addAll(wo.getWarningNames());
			}
		}

		return tempVector;
	}

	/** 
	 * Handles getPackagingQty attributes.
	 * This calls getDefaultPackageQty, which may be overridden when necessary
	 * @return the packaging quantity
	 */
	public final int getPackagingQty(){
		// The PackagingQty attribute overrides the default only when it is an IntegerAttribute.
		// This method is final, so subclasses change the fallback through getDefaultPackageQty.
		int packagingQty = getDefaultPackageQty();
		Attribute qtyAttrib = getAttributeObject("PackagingQty");
		if(qtyAttrib != null && qtyAttrib instanceof IntegerAttribute){
			packagingQty = ((IntegerAttribute)qtyAttrib).getCurrentValue();
		}
		return packagingQty;
	}

	protected int getDefaultPackageQty(){
		return 1;
	}
	
	public int getCatalogChildCount() {
		return 0;
	}

	@Override
	public void handleSelect(boolean select, boolean exclusive,
			boolean groupSelect) {

		Iterator itr = this.getChildren();
		while (itr.hasNext()) 
		((EntityObject) itr.next())
		.handleSelect(select, exclusive, groupSelect);
		
	}

	@Override
	public boolean handlePreMove(Solution s, Point3f point, Point3f spe,
			Point3f delta) {
		return false;
	}

	@Override
	public void setSelected(boolean select, Solution s) {
		
	}

	@Override
	public JPopupMenu getPopup(JPopupMenu selectedMenu, IceBoxMainPanel mp) {
		return selectedMenu;
	}

	public boolean isKeyAliked() {
		return keyManager != null;
	}

	public KeyAlikeGroup getKeyManager() {
		return keyManager;
	}

	public void setKeyManager(KeyAlikeGroup k) {
		keyManager = k;		
	}

	/**
	 * Removes this entity from its key-alike group but leaves keyManager set, so isKeyAliked stays
	 * true afterwards.
	 */
	public void removeLock() {
		if (isKeyAliked())
		keyManager.removeEntity(this);		
	}
	
	
	@Override
	public boolean isSuppressedOrInvalid() {
		return false;
	}

	@Override
	public boolean isInView(Rectangle2D.Float mapBounds) {
		return false;
	}

	@Override
	public void handleSelectAll() {
		this.setSelected(true);		
	}

	@Override
	public boolean touchCube(BoundingCube bc) {
		return true;
	}

	@Override
	public boolean contains(BoundingCube bc) {	
		return false;
	}

	@Override
	public boolean shouldSelect() {	
		return true;
	}

	@Override
	public boolean touch(Ray oneEntry) {
		return true;
	}

	@Override
	public boolean contains(Ray cr) {
		return false;
	}

	public void gatherRightClickActions(Solution solution, JPopupMenu popupMenu) {
		gatherRightClickActions(this, solution, popupMenu);
	}
	
	private final void gatherRightClickActions(IceEntity entity, Solution solution, JPopupMenu popupMenu) {
		for (IceEntity childIe : entity.getAspect(IceNodeAspect.class).getChildren()) {
			if (childIe instanceof EntityObject) {
				((EntityObject) childIe).gatherRightClickActions(solution, popupMenu);
			} else {
				gatherRightClickActions(childIe, solution, popupMenu);
			}
		}
	}

	public boolean isManufacturerReportable() {
		return true;
	}

	@Override
	public Matrix4f getTransformMatrix(Paintable.PaintingTransform paintingTransform) {
		return null;
	}
	
	@Override
	public void setSelected(boolean sel) {
		
	}

	@Override
	public boolean isSelected() {	
		return false;
	}

	@Override
	public boolean isTooSmall(Transform3D viewTransform) {	
		return false;
	}

	@Override
	public boolean cubeContains3D(Ray cr) {
		return false;
	}

	@Override
	public void addToPickedArray(Solution solution, Ray cr, Point3f spe) {
		
	}

	public ILinePaintable getILineToResize(Point3f movePoint) {
		return null;
	}

	@Override
	public SelectionGroup[] createOwnSelectionGroups() {	
		return new SelectionGroup[0];
	}

    @Override
    public IceBranchGroup getIceBranch()
    {
        return null;
    }

    @Override
    public boolean is3DInteractive()
    {
        return false;
    }

    /**
     * selected entities are drawn red in clipped images, others black
     */
    public Color getClippedImageColor()
    {
        if (isSelected())
        {
            return Color.red;
        }
        return Color.black;
    }

    @Override
    public Shape getWorldBoundingShape()
    {
        return null;
    }

    public void populateAnnotationsForPlanDetail(EntityObject entity, Map<Object, IceAnnotation> annotations, Map<Object, IceAnnotation> markers)
    {
        for (IceEntity child : getAspect(IceNodeAspect.class).getChildren())
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).populateAnnotationsForPlanDetail(entity, annotations, markers);
            }
        }
    }

    public IceAnnotation populateMarkerForPlanDetail(IceAnnotation annotation)
    {
        return null;
    }

    public String getPlanDetailDescription()
    {
        return null;
    }

    public void setMatchElevationEntities(Collection<? extends EntityObject> matchElevationEntities)
    {
        this.matchElevationEntities = matchElevationEntities;
    }

    public Collection<? extends EntityObject> getMatchElevationEntities()
    {
        return matchElevationEntities;
    }

    /**
     * clears the match elevation entities of this entity and all its descendants
     */
    public void clearAllMatchElevationEntities()
    {
        setMatchElevationEntities(null);
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).clearAllMatchElevationEntities();
            }
        }
    }

    public boolean showNonVisiblePopup()
    {
        return true;
    }

    public void removeFromElevationNodeList(ICadBlockNode node)
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).removeFromElevationNodeList(node);
            }
        }
    }

    public void removeFromBlockChildList(TransformableEntity entity)
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).removeFromBlockChildList(entity);
            }
        }
    }

    /**
     * return if the entity does support scroll snap or not
     */
    @Override
    public boolean allowsScrollSnap()
    {
        return true;
    }

    public void preCopyCommand()
    {
        // Only direct EntityObject children are notified, and each passes the call on to its own
        // children. An EntityObject below a non-EntityObject child is not reached. The same holds
        // for the other methods here that walk NodeAspectUtilities.getChildren this way.
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).preCopyCommand();
            }
        }
    }

    public void preCutCommand()
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).preCutCommand();
            }
        }
    }

    public void preMoveCommand()
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).preMoveCommand();
            }
        }
    }

    public void preRotateCommand()
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).preRotateCommand();
            }
        }
    }

    public void preCreateTypicalCommand()
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).preCreateTypicalCommand();
            }
        }
    }

    public Class<? extends ElevationEntity> getElevationClass()
    {
        return ElevationEntity.class;
    }

    public String getPromptForAttribute(Attribute attribute, AttributeProxy proxy)
    {
        return null;
    }

    public void collectPreviews(ArrayList<Preview> previews, Render2D render2D, Render3D render3D)
    {
        collectPreviews(this, previews, render2D, render3D);
    }

    private void collectPreviews(IceEntity entity, ArrayList<Preview> previews, Render2D render2D, Render3D render3D)
    {
        // Non-EntityObject children are walked through, so EntityObjects below them still add
        // previews. EntityObject children go through the public method, so their overrides apply.
        for (IceEntity child : entity.getAspect(IceNodeAspect.class).getChildren())
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).collectPreviews(previews, render2D, render3D);
            }
            else
            {
                collectPreviews(child, previews, render2D, render3D);
            }
        }
    }

    public void preSnap()
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).preSnap();
            }
        }
    }

    public Map<IceDimension, Matrix4f> getDimensionsForPlot() {
        return null;
    }

    public final boolean shouldDrawTags()
    {
        // Defaults to true when the attribute is absent. The method is final, so subclasses cannot
        // change this rule.
        return getAttributeValueAsBoolean("shouldDrawTags", true);
    }

    public void handleAttributeChangeStart(Solution solution, Collection<String> attributeNames,
            Collection<String> values, Collection<PossibleValue> possibleValues, PossibleValue possibleValue,
            InheritanceTypes.INHERITANCE inheritance, Collection<Byte> types,
            Collection<EntityObject> entities, String value) {}

    public void handleAttributeChangeEnd(Solution solution, Collection<String> attributeNames,
            Collection<String> values, Collection<PossibleValue> possibleValues, PossibleValue possibleValue,
            InheritanceTypes.INHERITANCE inheritance, Collection<Byte> types,
            Collection<EntityObject> entities, String value) {}

    public boolean isValidForClusterElevation()
    {
        return false;
    }

    public void parentSnapSetDestroyed() {}

    /**
     * delegates to the parent entity, unless the tagable is not location aware
     */
    public String getEntityFloorLocationID(LocationTagable tagable)
    {
        // A null tagable is treated like a location-aware one and is passed on up.
        if (tagable != null && !tagable.isLocationAware())
        {
            return null;
        }
        EntityObject parentEntity = getParentEntity();
        if (parentEntity != null)
        {
            // The call walks up the parent chain. At a root that has no override, the result is
            // null.
            return parentEntity.getEntityFloorLocationID(tagable);
        }
        return null;
    }

    public DrawMode[] getInsertionTypes()
    {
        return getInsertionTypes(this);
    }

    /**
     * returns the first child insertion types that are not just the default,
     * otherwise only the default insertion type
     */
    private DrawMode[] getInsertionTypes(IceEntity entity)
    {
        for (IceEntity child : entity.getAspect(IceNodeAspect.class).getChildren())
        {
            DrawMode[] insertionTypes;
            if (child instanceof EntityObject)
            {
                insertionTypes = ((EntityObject) child).getInsertionTypes();
            }
            else
            {
                // A non-EntityObject child is searched through its own children, so insertion
                // types of entities nested below it still count.
                insertionTypes = getInsertionTypes(child);
            }
            // A child's result counts only if it holds two or more modes, or one mode other than
            // STAMP. {STAMP} and an empty array are skipped; a two-mode array or a lone non-STAMP
            // mode is returned as it is.
            if (insertionTypes.length > 1
                    || (insertionTypes.length == 1 && insertionTypes[0] != getDefaultInsertionType()))
            {
                return insertionTypes;
            }
        }
        // Reached when there are no children or every child gave only the default. A new array is
        // built on each call.
        return new DrawMode[]{getDefaultInsertionType()};
    }

    protected final DrawMode getDefaultInsertionType()
    {
        return DrawMode.STAMP;
    }

    public boolean is3dPickable()
    {
        return false;
    }

    private HashMap<ReportRootInterface, ReportNode> getReportBuckets()
    {
        // The map is created on first use, so entities that never reach a report carry no map.
        if (reportBuckets == null)
        {
            reportBuckets = new HashMap<>();
        }
        return reportBuckets;
    }

    public boolean isDestroying()
    {
        return false;
    }

    /**
     * quote types from the comma separated "Quote_Name_Map" attribute,
     * or the manufacturers' quote types if there are none
     */
    public Vector<String> getPossibleQuoteTypes()
    {
        Vector<String> quoteTypes = new Vector<>();
        String quoteNameMap = getAttributeValueAsString("Quote_Name_Map");
        if (quoteNameMap != null && quoteNameMap.length() > 0)
        {
            // String.split drops trailing empty parts but keeps spaces and inner empty parts. "a,
            // b," yields "a" and " b", and "a,,b" yields "a", "" and "b". "," yields no names, so
            // the manufacturers' list is used.
            String[] names = quoteNameMap.split(",");
            for (int i = 0; i < names.length; i++)
            {
                quoteTypes.add(names[i]);
            }
        }
        if (quoteTypes.size() == 0)
        {
            quoteTypes = Manufacturers.getPossibleQuoteTypes();
        }
        return quoteTypes;
    }

    public float getReportPrice()
    {
        // The catalog type picks the price source. Option-like types read the "O1" attribute,
        // parts use getUnitPrice, and anything else, including a null type, uses getOwnAmount(0,
        // true). Both of those return 0 here unless overridden.
        CatalogOptionObject.Type catalogType = getCatalogType();
        float price;
        if (needsO1Price(catalogType))
        {
            price = getAttributeValueAsFloat("O1");
        }
        else if (catalogType == CatalogOptionObject.Type.part)
        {
            price = getUnitPrice();
        }
        else
        {
            price = getOwnAmount(0, true);
        }
        return price;
    }

    private boolean needsO1Price(CatalogOptionObject.Type type)
    {
        return type == CatalogOptionObject.Type.grade || type == CatalogOptionObject.Type.finish
                || type == CatalogOptionObject.Type.multiple || type == CatalogOptionObject.Type.com
                || type == CatalogOptionObject.Type.type;
    }

    public float getUnitPrice()
    {
        return 0.0F;
    }

    public float getOwnAmount(int i, boolean z)
    {
        return 0.0F;
    }

    /**
     * whether or not the entity can be rotated
     */
    @Override
    public boolean canBeRotated()
    {
        return true;
    }

    /**
     * allows the entity to recurses thru it's children
     */
    public void collectSolutionSolveListeners(Collection<SolutionPreSolveListener> preSolveListeners, Collection<SolutionPostSolveListener> postSolveListeners)
    {
    	collectSolutionSolveListeners(this, preSolveListeners, postSolveListeners);
    }

    private void collectSolutionSolveListeners(IceEntity entity, Collection<SolutionPreSolveListener> preSolveListeners, Collection<SolutionPostSolveListener> postSolveListeners)
    {
    	Iterator<? extends IceEntity> i = entity.getAspect(IceNodeAspect.class).getChildren().iterator();
    	while(i.hasNext())
    	{
    		IceEntity child = i.next();
    		if(child instanceof EntityObject)
    		{
    			((EntityObject) child).collectSolutionSolveListeners(preSolveListeners, postSolveListeners);
    		}
    		else
    		{
    			collectSolutionSolveListeners(child, preSolveListeners, postSolveListeners);
    		}
    	}
    }

    /**
     * check to see if the attributes are reflected, etc.
     */
    public boolean checkReflective()
    {
        // The check fails at the first declared reflective attribute that does not want to
        // reflect. Null entries are ignored.
        for (Attribute a : this.getAspect(IceAttributesProvisoryAspect.class).getDeclaredAttributes())
        {
            if (a != null)
            {
                if (this.isReflectiveAttribute(a))
                {
                    if (!a.isWantToReflect())
                    {
                        return false;
                    }
                }
            }
        }

        // Only EntityObject children are checked, each with its whole subtree. The first failing
        // child ends the check.
        Iterator<? extends IceEntity> children = NodeAspectUtilities.getChildren(this).iterator();
        while (children.hasNext())
        {
            Object childObject = children.next();
            if (childObject instanceof EntityObject)
            {
                EntityObject child = (EntityObject) childObject;
                if (!child.checkReflective()) {return false;}
            }

        }
        return true;
    }


    /**
     * this method will return the number of entities for all main types
     * or sub-types below.
     */
    public int getNumberOfEntities()
    {
    	return getNumberOfEntities(this);
    }

    /**
     * Counts the given node plus every descendant, including non-EntityObject nodes, which are
     * walked through rather than skipped. Example: two leaf children plus one plain child holding
     * one leaf gives 1 + 1 + 1 + (1 + 1) = 5.
     */
    private int getNumberOfEntities(IceEntity entity)
    {
    	int count = 1;
    	Iterator<? extends IceEntity> i = entity.getAspect(IceNodeAspect.class).getChildren().iterator();
    	while(i.hasNext())
    	{
    		IceEntity child = i.next();
    		if(child instanceof EntityObject)
    		{
    			count += ((EntityObject) child).getNumberOfEntities();
    		}
    		else
    		{
    			count += getNumberOfEntities(child);
    		}
    	}
    	return count;
    }

    public String getONForSIF()
    {
    	return getAttributeValueAsString("ON");
    }

    public String getODForSIF()
    {
    	return getAttributeValueAsString("OD");
    }

    public EntityObject getParentEntityForQuote()
    {
    	return getParentEntity();
    }

    public java.util.Vector<EntityObject> getChildrenVectorForReport()
    {
        return getChildrenVector();
    }

    protected boolean shouldDrawInCadElevationCluster()
    {
        return false;
    }

    @Override
    public javax.vecmath.Vector3d getWorldScaleVector() {return null;}

    @Override
    public javax.vecmath.Point3f getInsertionPoint() {return null;}

    @Override
    public javax.vecmath.Point3f getBlockRotation() {return null;}

    @Override
    public javax.vecmath.Point3f getBlockScale() {return null;}

    @Override
    public float getCadWorldRotation() {return 0.0f;}

    @Override
    public TransformableEntity getSnapParent() {return null;}

    @Override
    public javax.vecmath.Point3f getNamedPointLocal(String name) {return null;}

    @Override
    public javax.vecmath.Vector3f getNamedRotationLocal(String name) {return null;}

    @Override
    public javax.vecmath.Vector3f getNamedScaleLocal(String name) {return null;}

    @Override
    public boolean normalizeSVGPositionToMatchCAD()
    {
        return false;
    }

    @Override
    public OptionObject getCurrentOption()
    {
        return null;
    }

    @Override
    public void handleUnSelect(Solution sol)
    {
        this.setSelected(false, sol);
    }

    public void collectTriggerDebugInfo(Collection<TriggerManager> col, Collection<TriggerInterface> prioroties, Collection<TriggerInterface> tail, Collection<TriggerRequest> bills)
    {
    	Iterator<? extends IceEntity> iChild = NodeAspectUtilities.getChildren(this).iterator();
    	while(iChild.hasNext())
    	{
    		IceEntity child = iChild.next();
    		if(child instanceof EntityObject)
    		{
    			((EntityObject) child).collectTriggerDebugInfo(col, prioroties, tail, bills);
    		}
    	}
    }

    public void populateCSVOutputNode(OutputNode node, boolean isBid){}

    public List<EntityObject> getCSVRelatedEntities()
    {
    	List<EntityObject> entities = new LinkedList<EntityObject>();
    	// A new mutable list is built on each call, holding just this entity.
    	entities.add(this);
    	return entities;
    }

    public boolean isExisting()
    {
        return isExisting;
    }

    public void setExisting(boolean existing)
    {
        this.isExisting = existing;
    }

    public void tagsChanged()
    {
        this.setDirty();

        this.setMyElevationsDirty();
    }

    public boolean shouldBeComparedForStock()
    {
        return !this.isSuppressedOrInvalid();
    }

    public void clearExistingFlag()
    {
        // This entity's own flag is cleared here. The helper only handles the children.
        this.setExisting(false);

        //recurse down thru children
        clearExistingFlag(this);
    }

    /**
     * Non-EntityObject nodes are walked through. EntityObject children go through the public
     * method, so each one clears its own flag and its own subtree.
     */
    private void clearExistingFlag(IceEntity entity)
    {
    	Iterator<? extends IceEntity> i = entity.getAspect(IceNodeAspect.class).getChildren().iterator();
    	while(i.hasNext())
    	{
    		IceEntity child = i.next();
    		if(child instanceof EntityObject)
    		{
    			((EntityObject) child).clearExistingFlag();
    		}
    		else
    		{
    			clearExistingFlag(child);
    		}
    	}
    }

    /**
   	 * create a new solution containing a clone of this entity,
   	 * described with this entity's description
   	 */
   	public Solution getInventoryTypicalSolution()
   	{
   		Solution sol = new Solution();
   		sol.addEntity((EntityObject) this.clone(), false);
   		sol.setDescription(this.getDescription());
   		return sol;
   	}

   	public static void setDebugEntityHashCode(int hash)
   	{
   		EntityObject.debugEntityHashCode = hash;
   	}

   	public static int getDebugEntityHashCode()
   	{
   		return EntityObject.debugEntityHashCode;
   	}

   	public static int getDebugSetDirtyDumpHash() {
		return debugSetDirtyDumpHash;
	}

	public static void setDebugSetDirtyDumpHash(int debugSetDirtyDumpHash) {
		EntityObject.debugSetDirtyDumpHash = debugSetDirtyDumpHash;
	}

	public static int getCalledCloneCount() {
		return calledCloneCount;
	}

	public static void setCalledCloneCount(int calledCloneCount) {
		EntityObject.calledCloneCount = calledCloneCount;
	}
	
	/**
	 * return the {@link SpecialCadDrawable} interface for this entity, if it exists.
	 * We must recurse down to find that object; if there are several,
	 * the last one in breadth-first order is returned.
	 */
	public SpecialCadDrawable getSpecialCadDrawable()
	{
		// Null when no node in the iteration implements SpecialCadDrawable.
		SpecialCadDrawable impl = null;
		
		Iterator<IceEntity> i = BreadthFirstIceEntityNodeIteration.iterable(this).iterator();
		
		while(i.hasNext())
		{
			IceEntity next = i.next();
			if(next instanceof SpecialCadDrawable)
			{
				impl = (SpecialCadDrawable) next;
			}
		}
		
		return impl;
	}
	
	/**
	 * create and return a GLSL shader program for this entity, or null if no shaders
	 * are needed.
	 */
	@Override
	public GLSLContext createShaderProgramContext(Shape3D shape)
	{
		return null;
	}
	
    public void applyPseudoMatrices(Matrix4f transformMatrix, Vector3f scaleVec)
    {
    	Iterator<? extends IceEntity> children = NodeAspectUtilities.getChildren(this).iterator();
    	while(children.hasNext())
    	{
    		IceEntity child = children.next();
    		if(child instanceof EntityObject)
    		{
    			((EntityObject) child).applyPseudoMatrices(transformMatrix, scaleVec);
    		}
    	}
    }
    
	/**
	 * Subclasses which would benefit from shader-based lighting
	 * can override this method to perform necessary initialization on
	 * the shapes
	 */
	@Override
	public void prepareShapeForLighting(Shape3D shape)
	{
	    ;//nothing to do
	}

	public boolean isReportOnly()
	{
		// Defaults to false when the attribute is absent.
		return getAttributeValueAsBoolean("is_report_only", false);
	}
	

    protected float getFloatValueFromXML(String key, Node node, float defaultValue){
    	String valueTxt = getChildElementValue(key, node);
    	// A missing element gives the default value. Text that is not a number throws
    	// NumberFormatException. Surrounding whitespace is accepted by Float.parseFloat.
    	return (valueTxt == null)? defaultValue: Float.parseFloat(valueTxt);
    }

	public final boolean getExcludedFromPlotFlag() {
		return excludeFromPlot;
	}

	public final void setExcludedFromPlotFlag(boolean excludeFromPlot) {
		this.excludeFromPlot = excludeFromPlot;
	}

   	/**
   	 *  recurse over child tree and set excludedFromPlotFlag
   	 */
	public final void setChildSubTreeExcludedFromPlotFlag(boolean excluded)
	{
		// Only descendants change; this entity's own flag is left as it is. The walk follows
		// EntityObject children only.
		Iterator<EntityObject> i = getChildren();
		while(i.hasNext())
		{
			EntityObject next = i.next();
			next.setExcludedFromPlotFlag(excluded);
			next.setChildSubTreeExcludedFromPlotFlag(excluded);
		}
	}
	
	public boolean wantExcludedFromPlot()
	{
		return false;
	}
	
	public boolean wantChildSubTreeExcludedFromPlot()
	{
		return false;
	}

	/**
	 * @return whether the value of the attribute (or the default value) equals checkVal
	 */
	public boolean checkAttributeValue(String attrName, String checkVal, String defaultVal)
	{
		// checkVal must not be null, since equals is called on it. A null attribute value with a
		// null default gives false.
		return checkVal.equals(getAttributeValueAsString(attrName, defaultVal));
	}

	public TypeObject getTouchUpKitTypeObject()
	{
		return null;
	}

    public SimpleSnapAspect getSimpleSnappingAspect() {
      return null;
    }

    public SnappingEntityIterationAspect getSnappingEntityIterationAspect() {
      return null;
    }

    private static void registerAspectFactories() {
      // The factories are registered against the class returned by get(), not against any
      // instance.
      Class entityClass = new ThisEntityClass() { }.get();
      ClassAspectFactories.add(entityClass, new LegacySerializerProvisoryAspectFactory());
      ClassAspectFactories.add(entityClass, new LegacyCloneProvisoryAspectFactory());
      ClassAspectFactories.add(entityClass, new LegacyDestroyProvisoryAspectFactory());
    }

    protected void createLibraryLinkAspect() {
      putAspect(IceLibraryLinksHostAspect.class, new LibraryLinksHostAspect());
    }

    protected void createCopyCutAspect() {
      putAspect(IceCopyCutAspect.class, new LegacyCopyCutAspect());
    }

}
