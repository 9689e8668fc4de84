/*
 * Models one stretch of wall inside a sub wall. It sizes itself from attributes, keeps one frame
 * structure child built from its frame style, and draws itself in plan, elevation, 3D and CAD
 * output. solve() is the hub: it moves a loose segment into the nearest wall and re-reads
 * dimensions and door settings. It then rebuilds the frame structure when the style needs it, runs
 * the base solve, and finishes with passes over intersections and tiles. Most door, tile, quote
 * and report queries go to getFirstFrameStructureChild(), and neighbour lookups go through the
 * parent sub wall and its start and end intersections. Plugin extension adapters add warnings,
 * tags, notes and compare values, and flags such as isResized, isGettingBigger and
 * isModifiedByIntersection are raised by setters and cleared inside solve().
 */
package net.dalmedex.industry.walls;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.ice3dviewer.TexturePolygon;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.icelib.undo.iceobjects.IntWithUndo;
import net.lanmerex.icelib.warnings.WarningReason0054;
import net.lanmerex.icelib.warnings.WarningReason0062;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.SubWallUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;
import net.dalmedex.industry.walls.extrusions.GenericExtrusion;
import net.dalmedex.industry.walls.warnings.WarningReason0057;
import net.dalmedex.industry.walls.warnings.WarningReason0061;
import net.dalmedex.industry.walls.warnings.WarningReason0132;
import net.dalmedex.industry.walls.warnings.WarningReason0152;
import net.dalmedex.industry.walls.warnings.WarningReason0168;
import net.dalmedex.industry.walls.warnings.WarningReason0206;
import net.dalmedex.industry.walls.warnings.WarningReason0220;
import net.dalmedex.industry.walls.warnings.WarningReason0244;
import net.dalmedex.industry.walls.warnings.WarningReason0281;
import net.dalmedex.industry.walls.warnings.WarningReason0299;
import net.dalmedex.industry.walls.warnings.WarningReason0357;

import org.apache.log4j.Logger;
import java.util.Vector;
import net.lanmerex.icelib.archwall.ArchSegment;
import net.lanmerex.icelib.archwall.ArchSubWall;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.utilities.QuoteImageUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.industry.walls.doors.GenericDoorHardware;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.industry.walls.doors.GenericDoorTrack;
import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.Iterator;
import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.TypeIterator;
import net.lanmerex.xmlFiles.XMLWriter;
import javax.swing.tree.DefaultMutableTreeNode;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.industry.walls.frames.FrameStyleNameValidator;
import net.dalmedex.industry.walls.tiles.GenericTile;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.quote.QuoteSummary;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.industry.walls.doors.GenericDoorLock;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.ArrayList;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.PlanDetailDimensionMover;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.icecore.inventory.InventoryPlanTagManager;
import java.util.TreeMap;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.industry.walls.intersections.IntersectionFactory;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.PlanTagMover;
import net.lanmerex.utilities.EnumerationIterator;
import net.dalmedex.icebox.utilities.ItemCounter;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadXRefBlock;
import net.dalmedex.industry.walls.extrusions.GenericBottomExtrusionGroup;
import net.dalmedex.industry.walls.extrusions.GenericTopExtrusion;
import net.dalmedex.industry.walls.extrusions.GenericTopExtrusionGroup;
import java.util.SortedSet;
import java.util.TreeSet;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.electrical.OutletIntent;
import net.lanmerex.icelib.electrical.PowerIntent;
import net.lanmerex.icelib.electrical.PowerSourceIntent;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.main.materials.Material;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.industry.walls.extrusions.GenericStartEndExtrusion;
import net.dalmedex.xith.TransformGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import javax.swing.JFrame;
import net.lanmerex.icelib.main.WarningObject;
import net.lanmerex.icelib.ui.ConfirmILineDialog;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeEvent;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AbsoluteGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.industry.walls.extrusions.GenericFrameSideExtrusion;
import net.dalmedex.industry.walls.extrusions.GenericInnerExtrusion;
import java.util.HashSet;
import java.util.Set;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.industry.walls.electrical.ElectricalWallBoxInterface;
import net.dalmedex.industry.walls.electrical.HorizontallyWireable;

/**
 * Draws a part of a wall between its start point and end point. Converts into a framestructure, if
 * being used as a glass wall structure.
 *
 * A wall segment that hosts frame structures. Door, tile and multistyle queries all go to the
 * first frame structure child, so the order of the children decides the answers.
 *
 * The Core Wall Segment is a wall segment composed of frames, extrusions,
 * and other core pieces.
 */
public class CoreWallSegment extends AbstractWallSegment implements FrameStructureHostInterface, Measureable,
		InfoPaintable, ILineChildrenInterface, ElevationPaintable, PlanDetailPaintable, AutoDimensionable, SegmentInterface,
		StyleEditableSegment, ModularityReportable, DoorInterface, AttributeExplorerChangeListener, Flippable,
		BasicAttributeGrippable, CustomReportableEntity, FrameStyleHandler, HorizontallyWireableParent, ICEcycleSizeable, PlanTagDrawer {

    /**
     * Shared log4j logger. getThickness logs unparsable thickness attribute values through it and
     * then keeps the thickness it already had.
     */
    public static Logger logger = Logger.getLogger( AbstractWallSegment.class );
	private static final TexturePolygon PANEL_POLYGON = new TexturePolygon();
	public static final String DEFAULT_AE_CATEGORY = "Wall Modules";
	private static final long serialVersionUID = 8414578376267115113L;
	/**
	 * Same value that getTolerance returns as a literal.
	 */
	public static final float SEGMENT_LENGTH_TOLERANCE = .00001f;
	/**
	 * The literals 1.58 and 4 that setLocalVariables and getThickness pick by option, and the 108
	 * that calculateDimensions falls back to, equal these three constants.
	 */
	public static final float TAOS_WALL_THICKNESS = 1.58f;
	public static final float LANMEREX_WALL_THICKNESS = 4f;
	public static final float LANMEREX_WALL_HEIGHT = 108f;

	public static final String STICK_BUILT_MANUFACTURING_DESCRIPTION = "Connects to: ";
	public static final char DESCRIPTION_SEPERATOR = ',';
	public static final String LOCKET_DESCRIPTION = "lockSetDescription";
	/**
	 * Sentinel matching the -1 that uncacheOriginalLength stores and setLengthFromCache tests
	 * before restoring anything.
	 */
	public static final float ORIGINAL_LENGTH_NOT_SET = -1f;
	/**
	 * Equals the literal that setLocalVariables passes to setWallTopGap on every call, so the top
	 * gap is reset each modified solve.
	 */
	public static final float TOP_GAP_ADJ_VALUE = -11.95f;
	public static final float TOP_GAP_ADJ_VALUE_SPANDREL = -20.05F;
	/**
	 * Current base profile, starting as the box profile. Its gap becomes the frame bottom gap,
	 * which places named points P5 and P6 below the floor line.
	 */
	private GenericBaseProfileType baseProfileType = BaseProfileTypes.getBoxProfileType();
    /**
     * Profile the segment had before the latest change. getBaseGapDiff compares its gap with the
     * current one, and setBaseProfileType, applyChangesForAttribute and createFrameStructure all
     * rewrite it.
     */
    private GenericBaseProfileType originalBaseProfileType = BaseProfileTypes.getBoxProfileType();
	/**
	 * Raised by resetOriginalBaseProfile and consumed at the very end of solve, where the original
	 * profile is made equal to the current one and the flag drops.
	 */
	private boolean resetOriginalBaseProfileType = false;
	/**
	 * Rendering setting for quote images. NOTILE_SOLUTION_SETTING is a second instance with one
	 * entry switched off in the static block, and getXMLImage picks it for glass-only images.
	 */
	public static final SolutionSetting DEFAULT_SOLUTION_SETTING = new SolutionSetting();
	public static final SolutionSetting NOTILE_SOLUTION_SETTING = new SolutionSetting();
	/**
	 * Read from and written to XML only; nothing else in this class reads it.
	 */
	private float imageIconScale;
	private String styleName;
	/**
	 * Style name last used to build the frame structure. createFrameStructure records it, clones
	 * copy it, XML keeps it, and getIcon and the info panel load the style image from it.
	 */
	private String frameStyleNameLastClone = "";
	/**
	 * Raised by any accepted dimension change. The next modified solve passes it on to the frame
	 * structure children and clears it.
	 */
	private boolean isResized = false;
	private boolean styleModified = false;
	/**
	 * When raised, solve clears it and then runs itself once more with this segment and its
	 * children marked modified.
	 */
	private boolean isModifiedByIntersection = false;
	private boolean styleNameChanged = false;
	/**
	 * Raised when a dimension grows. solve clears it together with isResized, and reading XML
	 * resets it as well.
	 */
	private boolean isGettingBigger = false;
	/**
	 * Set by checkForOversizedTiles from the intersections at the segment's ends, read through
	 * hasOversizedTiles.
	 */
	private boolean hasOversizedTiles;
	/**
	 * Raised by setZDimension and by createFrameStructure when heights differ, and cleared at the
	 * end of every solve, so it only holds during one solve pass.
	 */
	private boolean differentHeightWithFactory = false;
	/**
	 * Top gap that calculateNamedPoints passes through mmToInch to place P7 and P8 above the full
	 * height.
	 */
	private float wallTopGap = 0f;
	private String sideLabel = "A";
	private String destroyReason = "No Reason";
    /**
     * Tolerance that isModular uses when comparing widths; the static block sets it to 0.125.
     */
    public static float SEGMENT_MODULARITY_TOLARENCE;
	/**
	 * Plan shape node. draw2D builds it once and then only reshapes it; destroy2DAsset drops it so
	 * the next draw builds a new one.
	 */
	private Ice2DNode paintableNode;
	private Rectangle2D.Float rect;
	private Ice2DTextNode debugNode;
	/**
	 * Plan tag node owned by refreshTextNodes. It is nulled whenever the tag text becomes empty.
	 */
	protected Ice2DMultipleTextNode tagNode;
	private Ice2DTextNode hashCodeNode = null;
	private Ice2DTextNode frameHashCodeNode = null;
  /**
   * Tag and polyline nodes for the two CAD outputs. destroyCad and finalDestroyCad release them.
   */
  private ICadMTextNode cadPlanTagNode = null;
	private ICadPolyLineNode polyLineNode = null;
	private IceCadMTextNode iceCadPlanTagNode = null;
	private IceCadPolylineNode iceCadPolylineNode = null;
	/**
	 * ENTRY and CLOSET are the indexes of the two entries of doublePivotDoorStyle set in the
	 * static block.
	 */
	public static final int ENTRY = 0;
	public static final int CLOSET = 1;
    /**
     * Option labels for door attributes. getIndexOfMatchingOption and getDoorConfigurationType
     * turn attribute text into indexes into these arrays.
     */
    public static String[] doorConfigurationType;
	public static String[] doorFixedSide;
	public static String[] doublePivotDoorStyle;
	/**
	 * Indexes into doorFixedSide, doublePivotDoorStyle and the double barn style, held in the
	 * undo-aware integer type. All three start at 0 and are persisted in XML.
	 */
	private IntWithUndo doorFixedSideConfiguration = new IntWithUndo(0);
	private IntWithUndo doublePivotDoorStyleConfiguration = new IntWithUndo(0);
    private IntWithUndo doubleBarnDoorStyleConfiguration = new IntWithUndo(0);
	private boolean isCreatedFromWallRemainderIntersection = false;
    //segment length grip stuff
    private BasicAttributeGrip leftWidthGrip = null;
	/**
	 * Width grips, created by setupGripPainters only while isWidthGripEnabled is true. The 2D,
	 * selection and destroy paths test isWidthGripEnabled and the 3D paths test for null before
	 * touching them.
	 */
	private BasicAttributeGrip rightWidthGrip = null;
	/**
	 * Angle offsets at each end in degrees. The angled face mount geometry reads them, and
	 * addOnTheFlyAttribute and setLocalVariables(String) sync them with attributes.
	 */
	private float startAngledOffsetDegree = 0;
	private float endAngledOffsetDegree = 0;
	/**
	 * Raised by validateParent when it moves a loose segment into a sub wall.
	 */
	private boolean inserting = false;
    /**
     * Flip state seen by the previous isSideChanged call, used to spot a flip between solves.
     */
    boolean hasFlipped = false;
	/**
	 * Height that calculateDimensions uses when neither the parent nor a ZDimension above 1
	 * supplies one; null means 108.
	 */
	private Float wallHeightOverride;
	/**
	 * Old door type read from XML, or -1. performOldSwingSlideTypeUpgrade acts on it once after
	 * the next modified solve and resets it.
	 */
	public int oldSwingSlideTypeUpgradeType=-1;
	/**
	 * User offset of the plan detail dimension label. PlanDetailDimensionMover moves it, and XML
	 * keeps it.
	 */
	protected Point3f dimOffset = new Point3f();
	/**
	 * Minimum widths that getMinWidth returns: 0 for a no-frame segment and 6 otherwise, unless
	 * the frame has a DWL_MinSize attribute.
	 */
	private static float MIN_WIDTH_NO_FRAME;
	private static float MIN_WIDTH_DEFAULT;
  /**
   * User offset of the tag position. offsetChanged adds to it, and every plan and CAD tag
   * placement adds it to the base position.
   */
  private Point3f tagOffset = new Point3f();
	/**
	 * cached segment length, restored by setLengthFromCache();
	 * -1 when nothing is cached.
	 */
	private float originalLength;
	/**
	 * Same message text that applyChangesForFrameStyleNameAttribute builds inline.
	 */
	private static final String INVALID_STATE_MSG = "<html>One or more walls in ICE have lost their style and have been marked as Invalid_Style_Name</html>";

	static {
		// Switches one entry off in the no-tile setting; getXMLImage uses that setting for
		// glass-only quote images.
		NOTILE_SOLUTION_SETTING.changeSetting(22, false);
		SEGMENT_MODULARITY_TOLARENCE = 0.125f;
		// Index 0 is the left hand and 1 the right hand. XML upgrade, door rotation, pivot side
		// and the handedness tests all rely on this order.
		doorConfigurationType = new String[] { "Left Hand", "Right Hand" };
		doorFixedSide = new String[] { "Left Hand", "Right Hand" };
		doublePivotDoorStyle = new String[] { "Entry", "Closet" };
		MIN_WIDTH_NO_FRAME = 0f;
		MIN_WIDTH_DEFAULT = 6f;
	}

	/**
	 * Uses the type's default option.
	 */
	public CoreWallSegment(String id, TypeObject type) {
		this(id, type, type.getDefaultOption());
	}

	/**
	 * Dimensions are read first, because the named scales, points and grips set up next are sized
	 * from them; the original length starts uncached at -1.
	 */
	public CoreWallSegment(String id, TypeObject type, OptionObject option) {
		super(id, "Segment", type, option);
		setLocalVariables();
		setupNamedScales();
		setupNamedPoints();
		setupGripPainters();
		uncacheOriginalLength();
	}

	/**
	 * Copy constructor used by clone. It takes id, type and option from the source but skips
	 * setLocalVariables; buildClone then copies the remaining state.
	 */
	public CoreWallSegment(AbstractWallSegment segment) {
		super(segment.getId(), "Segment", segment.getCurrentType(), segment.getCurrentOption());
		setupNamedScales();
		setupNamedPoints();
		setupGripPainters();
		uncacheOriginalLength();
	}

	/**
	 * Copies this class's own state onto the given segment after the base class copy: the
	 * last-clone style, side label, resize and growth flags, original length, profiles and angle
	 * offsets.
	 */
	public AbstractWallSegment buildClone(AbstractWallSegment segment) {
		super.buildClone(segment);
		segment.setFrameStyleNameLastClone(frameStyleNameLastClone);
		segment.setSideLabel(sideLabel);
		segment.setResized(isResized);
		segment.setGettingBigger(isGettingBigger);
		segment.setOriginalLength(originalLength);
		// The auto-dimension flag is copied as text through modifyAttributeValue, and only when
		// this segment has the attribute.
		BooleanAttribute autoDimensionAttribute = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
		if (autoDimensionAttribute != null) {
			segment.modifyAttributeValue("PlanAutoDimension", autoDimensionAttribute.getCurrentValue() + "");
		}
		segment.setBaseProfileType(baseProfileType);
		segment.setOriginalBaseProfileType(originalBaseProfileType);
		segment.setStartAngledOffsetDegree(startAngledOffsetDegree);
		segment.setEndAngledOffsetDegree(endAngledOffsetDegree);
		return segment;
	}

	@Override
	public Object clone() {
		// clone builds a bare copy and lets buildClone fill it, so subclasses can reuse buildClone
		// with their own instance.
		return buildClone(new CoreWallSegment(this));
	}

	/**
	 * Registers every named point with a zero placeholder. calculateNamedPoints fills in the
	 * coordinates, and CADELP1 is read by the elevation script.
	 */
	protected void setupNamedPoints() {
		addNamedPoint("P1", new Point3f(0, 0, 0));
		addNamedPoint("P2", new Point3f(0, 0, 0));
		addNamedPoint("P3", new Point3f(0, 0, 0));
		addNamedPoint("P4", new Point3f(0, 0, 0));
		addNamedPoint("P5", new Point3f(0, 0, 0));
		addNamedPoint("P6", new Point3f(0, 0, 0));
		addNamedPoint("P7", new Point3f(0, 0, 0));
		addNamedPoint("P8", new Point3f(0, 0, 0));
		addNamedPoint("P9", new Point3f(0, 0, 0));
		addNamedPoint("P10", new Point3f(0, 0, 0));
		addNamedPoint("P11", new Point3f(0, 0, 0));
		addNamedPoint("P12", new Point3f(0, 0, 0));
		addNamedPoint("CADELP1", new Point3f(0, 0, 0));
	}

	@Override
	protected void calculateNamedPoints() {
		// P1 to P4 are the corners of the segment face in the x-z plane: start and end at the
		// floor, then end and start at full height.
		getNamedPointLocal("P1").set(0, 0, 0);
		getNamedPointLocal("P2").set(getXDimension(), 0, 0);
		getNamedPointLocal("P3").set(getXDimension(), 0, getZDimension());
		getNamedPointLocal("P4").set(0, 0, getZDimension());

		// calculate these based on the tan of the angle and the bottom frame gap
		float P5Xlocal = 0f;
		float P6Xlocal = getXDimension();
		// P5 and P6 sit below the floor by the bottom gap and P7 and P8 above full height by the
		// top gap, both gaps passing through mmToInch. On a square segment they sit straight above
		// and below the ends.
		float bottomLocal = -MeasurementUtility.mmToInch(getFrameBottomGap());
		float P7Xlocal = getXDimension();
		float P8Xlocal = 0f;
		float topLocal = getZDimension() + MeasurementUtility.mmToInch(getWallTopGap());
		// On an angled face mount segment each end leans: its x moves by tan(offset) times the
		// height difference from that end's pivot. Example: start offset 10 degrees, bottom -1,
		// pivot 0 gives P5.x = tan(0.1745) x -1, about -0.18.
		if (isAngledFaceMountSegment()) {
			float startAngleOffsetInRadian = getStartAngleOffsetInRadian();
			float endAngleOffsetInRadian = getEndAngleOffsetInRadian();
			boolean isFlipped = isFlipped();
			// When the segment is flipped, each end takes the pivot offset of the intersection at
			// the other end.
			float localStartPivotPointZOffset = getAngledWallPivotPointZOffset(!isFlipped); // if flipped, use the other end's
			float localEndPivotPointZOffset = getAngledWallPivotPointZOffset(isFlipped); // if flipped, use the other end's
			P5Xlocal = (float) Math.tan(startAngleOffsetInRadian) * (bottomLocal - localStartPivotPointZOffset);
			P6Xlocal = getXDimension() - (float) Math.tan(endAngleOffsetInRadian) * (bottomLocal - localEndPivotPointZOffset);
			P7Xlocal = getXDimension() - (float) Math.tan(endAngleOffsetInRadian) * (topLocal - localEndPivotPointZOffset);
			P8Xlocal = (float) Math.tan(startAngleOffsetInRadian) * (topLocal - localStartPivotPointZOffset);
		}

		// bottom and top frame gap points, adjusted for angled face mount segments
		getNamedPointLocal("P5").set(P5Xlocal, 0, bottomLocal);
		getNamedPointLocal("P6").set(P6Xlocal, 0, bottomLocal);
		getNamedPointLocal("P7").set(P7Xlocal, 0, topLocal);
		getNamedPointLocal("P8").set(P8Xlocal, 0, topLocal);
		// local side points for the plan views
		getNamedPointLocal("P9").set(getXDimension(), getYDimension() / 2f, 0);
		// P9 to P12 are plan corners at plus and minus half the thickness along y.
		getNamedPointLocal("P10").set(0, -getYDimension() / 2f, 0);
		getNamedPointLocal("P11").set(getXDimension(), -getYDimension() / 2f, 0);
		getNamedPointLocal("P12").set(0, getYDimension() / 2f, 0);

		// Recomputed here, so CADELP1 follows every dimension change.
		calcCADElevIP();
	}

	protected void calcCADElevIP() {
		// CADELP1 sits above the centre by half the height plus two tag font sizes, with 8 as the
		// font size when there is no solution. Example: centre z 54, height 108, font 8 gives z =
		// 54 + 54 + 16 = 124.
		Solution solution = getSolution();
		Point3f localCenterPoint = getGeometricCenterPointLocal();
		getNamedPointLocal("CADELP1").set(localCenterPoint.x, 0,
				localCenterPoint.z + (getZDimension() / 2f) + (2f * (solution != null ? getSolution().getTagFontSize() : 8f)));
	}

	@Override
	public void calculateLocalSpace() {
		calculateAutoDimension();
	}

	/**
	 * A flipped segment has its ends swapped, so the start cut uses the end angle mirrored as PI
	 * minus it. With the default HALF_PI the result stays HALF_PI either way.
	 */
	@Override
	public float getStartCutAngle() {
		float cutAngle = 0;
		if (this.isFlipped()) {
			cutAngle = (float) Math.PI - getEndAngle();
		} else {
			cutAngle = getStartAngle();
		}

		return cutAngle;
	}

	/**
	 * Mirror of getStartCutAngle: a flipped segment mirrors the start angle.
	 */
	@Override
	public float getEndCutAngle() {
		float cutAngle = 0;
		if (this.isFlipped()) {
			cutAngle = (float) Math.PI - getStartAngle();
		} else {
			cutAngle = getEndAngle();
		}
		return cutAngle;
	}

	/**
	 * Returns HALF_PI unless this segment owns the sub wall's start intersection, and that
	 * intersection has exactly two arms and is stick built. Then a unit step along the bisecting
	 * angle from the local origin is taken into world space, and the rotation of that step is the
	 * angle.
	 */
	private float getStartAngle() {
		float tempAngle = HALF_PI;
		Point3f tempPoint = null;
		AbstractSubWall subWall = getParentSubWall();
		if (subWall != null) {
			AbstractIntersection startIntersection = subWall.getStartIntersection();
			if (startIntersection != null && subWall.getSegmentAt(startIntersection.getBasePointWorldSpace()).equals(this)
					&& startIntersection.getAbstractArmVector().size() == 2 && startIntersection.isStickBuiltIntersection()) {
				float iAngle = startIntersection.getBisectingAngle();
				Point3f startPoint = new Point3f(0, 0, 0);
				Point3f nextPoint = MathUtilities.calculateNextPoint(iAngle, 1f, startPoint);

				startPoint = MathUtilities.convertSpaces(startPoint, this.getEntWorldSpaceMatrix());
				nextPoint = MathUtilities.convertSpaces(nextPoint, this.getEntWorldSpaceMatrix());
				tempAngle = MathUtilities.calculateRotation(startPoint, nextPoint);
			}
		}
		return tempAngle;
	}

	/**
	 * Same test at the end intersection, stepping from the end point instead of the origin; the
	 * resulting rotation is negated.
	 */
	private float getEndAngle() {
		float tempAngle = HALF_PI;
		Point3f tempPoint = null;
		AbstractSubWall subWall = getParentSubWall();
		if (subWall != null) {
			AbstractIntersection endIntersection = subWall.getEndIntersection();
			if (endIntersection != null && subWall.getSegmentAt(endIntersection.getBasePointWorldSpace()).equals(this)
					&& endIntersection.getAbstractArmVector().size() == 2 && endIntersection.isStickBuiltIntersection()) {
				float iAngle = endIntersection.getBisectingAngle();
				Point3f startPoint = getEndPoint();
				Point3f nextPoint = MathUtilities.calculateNextPoint(iAngle, 1f, startPoint);

				startPoint = MathUtilities.convertSpaces(startPoint, this.getEntWorldSpaceMatrix());
				nextPoint = MathUtilities.convertSpaces(nextPoint, this.getEntWorldSpaceMatrix());
				tempAngle = -MathUtilities.calculateRotation(startPoint, nextPoint);
			}
		}
		return tempAngle;
	}

	/**
	 * Order matters throughout: whatever is read or rebuilt before super.solve() must be in place
	 * for the base solve, and the passes after it work on the solved geometry.
	 */
	@Override
	public void solve() {
		// Captured before validateParent, which can set modified flags and solve the whole wall
		// set.
		boolean wasModified = isModified();
		// A false result means the segment has just been destroyed for lack of a wall, so nothing
		// else may run.
		if (!validateParent()) {
			return;
		}
		if (isModified()) {
			// Attributes are re-read in this order: dimensions and door settings, the option, the
			// base profile (which can raise isResized), then the style, which may rebuild the
			// frame structure.
			validateElectricalAttribute();

			setLocalVariables();
			modifyCurrentOption();
			validateBaseProfileType();
			validateStyle();

			// Only a real resize pushes resize down to the frame structures. The resize, growth
			// and intersection flags are cleared here, so a resized solve also skips the
			// intersection re-solve below.
			if (isResized()) {
				// only reset the children if this gets resized
				setChildrenResized(true);
				setResized(false);
				this.setGettingBigger(false);
				this.setIsModfiedByIntersection(false);
			}
		}
		// isSideChanged stores the current flip as it runs, so it must be called once per solve. A
		// flip marks the frame structure for rebuilding.
		if (isSideChanged() && getFirstFrameStructureChild() != null) {
			getFirstFrameStructureChild().setModified(true);
		}
		// The tile and intersection passes run only when this solve started with the segment
		// modified.
		if (wasModified) {
			checkForOversizedTiles();
		}
		super.solve();
		if (wasModified) {
			if (getFirstFrameStructureChild() != null) {
				getFirstFrameStructureChild().checkTileArea();
			}
			validateTopCapAndLevelerForIntersections();
			performOldSwingSlideTypeUpgrade();
		}
		// The flag is cleared before the recursive call, so the extra pass runs once and does not
		// loop.
		if (isModifiedByIntersection) {
			setIsModfiedByIntersection(false);
			setModified(true);
			setChildrenModified(true);
			solve();
		}
		// Height differences flagged by createFrameStructure or setZDimension only count within
		// this pass.
		setDifferentHeightWithFactory(false);
		resetOriginalBaseProfileTypeWhenNeeded();
	}

	private void validateBaseProfileType() {
		// Door segments take the door profile; every other segment lets BaseProfileTypes choose.
		if (isDoor()) {
			setBaseProfileType(BaseProfileTypes.getDoorProfileType());
		} else {
			BaseProfileTypes.validateBaseProfileType(this);
		}
	}
	protected void resetOriginalBaseProfileTypeWhenNeeded() {
		// Runs at the end of solve, after any profile change made during it, so the original
		// profile ends up equal to the final current one.
		if (resetOriginalBaseProfileType) {
			this.setOriginalBaseProfileType(getBaseProfileType());
			resetOriginalBaseProfileType = false;
		}
	}

	public boolean addGauge() {
		// A missing attribute counts as false.
		return getAttributeValueAsBoolean("Add_Gauge", false);
	}

	@Override
	public void afterSolve(Collection<EntityObject> modifiedEnts) {
		// Grips follow the solved size; passing null refreshes both.
		super.afterSolve(modifiedEnts);
		updateGrips(null);
	}

	public boolean validateStyle() {
		// SubWallUtilities decides whether the frame structure is out of date. The style-modified
		// flag is cleared before rebuilding, and the result tells whether a rebuild happened.
		boolean recreated = false;
		if (SubWallUtilities.needsRecreate(this)) {
			setStyleModified(false);
			recreateFrameStructure();
			recreated = true;
		}
		return recreated;
	}

	private void validateElectricalAttribute() {
		// Electrical Attribute
		Attribute electricalAttribute = getAttributeObject("HasElectrical");
		// Copies hasElectrical into the HasElectrical attribute; hasElectrical returns false in
		// this class. Nothing happens when the attribute is missing.
		if (hasElectrical() && electricalAttribute != null) {
			electricalAttribute.setCurrentValueAsString("true");
		} else if (electricalAttribute != null) {
			electricalAttribute.setCurrentValueAsString("false");
		}
	}

	@Override
	public float getIntersectionDistanceFromStart(AbstractIntersection inter) {
		// Distance is the x of the intersection point in the frame structure's space when one
		// exists, otherwise in this segment's space.
		CoreFrameStructureInterface frameStructure = getFirstFrameStructureChild();
		EntityObject entity;
		if (frameStructure != null && frameStructure instanceof EntityObject) {
			entity = (EntityObject) frameStructure;
		} else {
			entity = this;
		}
		return MathUtilities.convertSpaces(inter.getBasePoint3f(), getSolution(), entity).x;
	}

	/**
	 * Collects the distinct values of the named attributes from every GenericExtrusion descendant
	 * in breadth-first order, skipping nulls and repeats. Example: three extrusions with values A,
	 * A and B give [A, B].
	 */
	public List<String> getExtrusionAttributeValues(String... attributeNames) {
		List<String> valuesList = new LinkedList<String>();

		Enumeration<?> children = breadthFirstEnumeration();
		Object currentNode;
		while (children.hasMoreElements()) {
			currentNode = children.nextElement();
			if (currentNode instanceof GenericExtrusion) {
				GenericExtrusion extrusion = (GenericExtrusion) currentNode;
				for (String attributeName : attributeNames) {
					String attributeValue = extrusion.getAttributeValueAsString(attributeName);
					if (attributeValue != null && !valuesList.contains(attributeValue)) {
						valuesList.add(attributeValue);
					}
				}
			}
		}
		return valuesList;
	}

	@Override
	protected void registerWarnings(IceReviewAspect review) {
		// Adds one more warning reason on top of those the base class registers.
		super.registerWarnings(review);
		review.register(WarningReason0132.class);
	}

	@Override
	public void handleWarnings() {
		super.handleWarnings();
		// Required warnings are added only outside the cut solution; extension adapters run in
		// every case.
		if (!isInCutSolution()) {
			if (!AbstractSubWall.DEBUG_NEW_SOLVE) {
				// This reason is skipped when AbstractSubWall.DEBUG_NEW_SOLVE is set.
				WarningReason0054.addRequiredWarning(this);
			}
			WarningReason0057.addRequiredWarning(this);
			WarningReason0299.addRequiredWarning(this);
			WarningReason0061.addRequiredWarning(this);
			WarningReason0152.addRequiredWarning(this);
			CoreFrameStructureInterface frameStructure = getFirstFrameStructureChild();
			if (frameStructure != null) {
				// The angled glass warning needs a frame structure that disallows angled glass
				// walls.
				if (!frameStructure.isAllowedAngledGlassWall()) {
					WarningReason0062.addRequiredWarning(this);
				}
			}
			WarningReason0168.addRequiredWarning(this);
			WarningReason0206.addRequiredWarning(this);
			WarningReason0220.addRequiredWarning(this);
			WarningReason0244.addRequiredWarning(this);
			WarningReason0281.addRequiredWarning(this);
			WarningReason0357.addRequiredWarning(this);
		}

		for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
			adapter.addRequiredWarnings(this);
		}

	}

    @Override
    public String getLockingHardwareType() {
        // Reads the hardware of the active door tile, returning null when the frame structure,
        // tile or hardware is missing.
        GenericDoorTileInterface parentDoorTile = getActiveDoorTile();
        if (parentDoorTile != null) {
            GenericDoorHardware hardware = parentDoorTile.getDoorHardware();
            if (hardware != null) {
                return hardware.getLockingHardwareType();
            }
        }
        return null;
    }

    public GenericDoorTileInterface getActiveDoorTile() {
        // The active door tile comes from the first frame structure child.
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
        if (fs != null) {
            return fs.getActiveDoorTile();
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the frame structure from the current style, or removes it on a no-frame segment. In
     * both cases the neighbours' barn door tracks, and the hangers of the neighbours and of this
     * segment, are flagged afterwards.
     */
    @Override
    public void recreateFrameStructure() {
        if (isNoFrame()) {
            deleteChildFrame();
        } else {
            CoreFrameStructureInterface fs = createFrameStructure();
            // A null result leaves the old structure in place.
            if (fs != null) {
                fs.confirmReflectiveDefaults(false);

                CoreFrameStructureInterface oldFs = getFirstFrameStructureChild();
                Vector oldSelection = new Vector();
                // Settings and selection carry over only when the style attribute did not change,
                // and the old structure must hand them over before it is destroyed.
                if ((oldFs != null) && !isStyleAttributeChanged()) {
                    oldFs.transferAttributes((EntityObject) fs);
                    oldSelection = oldFs.transferSelection((EntityObject) fs, oldSelection);
                }
                deleteChildFrame();

                // The new structure is added, sized and marked modified before the old selection
                // is restored onto the entities that took it over.
                addToTree((EntityObject) fs);
                fs.calculateSpaceIncludeChildren();
                fs.setModified(true);
                getSelectionBack(oldSelection);
            }
        }

        modifyTrack(getAdjacentSegments());
        // getAdjacentSegments builds a new list on each call, so adding this segment changes
        // nothing stored.
        List<SegmentInterface> segments = getAdjacentSegments();
        segments.add(this);
        modifyHangers(segments);
    }

    public void modifyTrack(List<SegmentInterface> segments) {
        // Marks every barn door track on the given segments for a track rebuild.
        List<GenericDoorTrack> tracks = getBarnDoorTracks(segments);
        for (GenericDoorTrack track : tracks) {
            track.setTrackModified(true);
        }
    }

    @Override
    public void modifyHangers(List<SegmentInterface> segments) {
        // Same walk as modifyTrack, but flags hangers instead.
        List<GenericDoorTrack> tracks = getBarnDoorTracks(segments);
        for (GenericDoorTrack track : tracks) {
            track.setHangersModified(true);
        }
    }

    public List<GenericDoorTrack> getBarnDoorTracks(List<SegmentInterface> targets) {
        // Only segments that report a barn door contribute, and their first frame structure
        // supplies the tracks.
        List<GenericDoorTrack> result = new LinkedList<GenericDoorTrack>();
        for (SegmentInterface segment : targets) {
            if (segment.isBarnDoor()) {
                result.addAll(segment.getFirstFrameStructureChild().getGenericBarnDoorTracks());
            }
        }
        return result;
    }

    /**
     * Tracks of this segment alone.
     */
    public List<GenericDoorTrack> getBarnDoorTracks() {
        List<SegmentInterface> arrayList = new LinkedList<SegmentInterface>();
        arrayList.add(this);
        return getBarnDoorTracks(arrayList);
    }

    /**
     * Left and right neighbours come first, then every barn door segment of the parent sub wall.
     * The list keeps repeats, so a barn door neighbour, or this segment itself, can appear more
     * than once.
     */
    @Override
    public List<SegmentInterface> getAdjacentSegments() {
        List<SegmentInterface> result = new LinkedList<SegmentInterface>();

        SegmentInterface leftSeg = getAdjacentSegment(true);
        SegmentInterface rightSeg = getAdjacentSegment(false);

        if (leftSeg != null) {
            result.add(leftSeg);
        }
        if (rightSeg != null) {
            result.add(rightSeg);
        }

        AbstractSubWall sw = getParentSubWall();
        if (sw != null) {
            // also include every barn door segment of the parent subwall
            for (AbstractWallSegment seg : sw.getSegments()) {
                if (seg.isBarnDoor()) {
                    result.add(seg);
                }
            }
        }
        return result;
    }

    /**
     * Matches ends by x within 0.01 in sub wall space. For the left neighbour this start is
     * compared with each other segment's end; for the right neighbour this end is compared with
     * each other start. Example: base x 48, length 36; a segment at 0 with length 48 is the left
     * neighbour.
     */
    @Override
    public AbstractWallSegment getAdjacentSegmentFromParentSubwall(boolean left) {
        AbstractWallSegment newAdjacentSegment;

        AbstractSubWall subWall = getParentSubWall();
        float thisTestPoint = getBasePoint3f().x; // we grab left anyway
        if (!left) {
            thisTestPoint += getLength(); // use the right side
        }

        if (subWall != null) {
            for (AbstractWallSegment sp : subWall.getSegments()) {
                if (!sp.equals(this)) // look for segments other than this
                {
                    float segTestPoint = sp.getBasePoint3f().x;
                    if (left) {
                        segTestPoint += sp.getLength(); // use sp's OTHER side
                    }

                    if (MathUtilities.isSameFloat(thisTestPoint, segTestPoint, 0.01f)) {
                        newAdjacentSegment = sp;
                        return newAdjacentSegment;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Crosses into another sub wall through the arm opposite this segment at the start or end
     * intersection. An arm that leads back to this segment gives null.
     */
    @Override
    public SegmentInterface getAdjacentSegmentsCrossSubwall(boolean atStart) {
        AbstractIntersectionArm oppositeArm = getOppositeArm(atStart);
        SegmentInterface newAdjacentSegment = null;

        if (oppositeArm != null && oppositeArm.getSegment() != this) {
            newAdjacentSegment = oppositeArm.getSegment();
        } // else segment is null...
        return newAdjacentSegment;
    }

    /**
     * Uses the sub wall's start intersection when atStart and its end intersection otherwise; null
     * without a sub wall or intersection.
     */
    @Override
    public AbstractIntersectionArm getOppositeArm(boolean atStart) {
        AbstractSubWall subWall = getParentSubWall();
        AbstractIntersectionArm arm = null;
        if (subWall != null) {
            AbstractIntersection anchor = null;
            if (atStart) {
                anchor = subWall.getStartIntersection();
            } else {
                anchor = subWall.getEndIntersection();
            }

            if (anchor != null) {
                AbstractIntersectionArm myArm = anchor.getArmForSegment(this);
                arm = anchor.getGenericOppositeArm(myArm);
            }
        }
        return arm;
    }

    /**
     * A neighbour inside the same sub wall wins over one across an intersection, and left maps to
     * the start end.
     */
    @Override
    public SegmentInterface getAdjacentSegment(boolean left) {
        SegmentInterface curSegment = getAdjacentSegmentFromParentSubwall(left);
        if (curSegment != null) {
            return curSegment;
        } else {
            return getAdjacentSegmentsCrossSubwall(left);
        }
    }

    /**
     * Finds the nearest segment of the wall set on the side of the given local point, using wall
     * set space. A point in the left half looks at segments starting left of this one and measures
     * to their end. A point in the right half looks at segments starting right of it and measures
     * to their start. Only distances below this width count.
     */
    public AbstractWallSegment getAdjacentSegment(Point3f localPoint) {
        float distance = getXDimension();
        AbstractWallSegment result = null;
        AbstractWallSet set = getParent(AbstractWallSet.class);
        if (set != null) {
            Point3f adjustedPoint = MathUtilities.convertSpaces(localPoint, this, set);
            Point3f adjustedOrigin = MathUtilities.convertSpaces(new Point3f(), this, set);
            Point3f adjustedHalfWidth = MathUtilities.convertSpaces(new Point3f(getXDimension() / 2, 0, 0), this, set);
            Point3f bottomLeft = null;
            Point3f topRight = null;
            for (AbstractWallSegment anotherSegment : set.getSegments()) {
                if (anotherSegment != this) {
                    bottomLeft = MathUtilities.convertSpaces(new Point3f(), anotherSegment, set);
                    topRight = MathUtilities.convertSpaces(new Point3f(anotherSegment.getXDimension(), 0, 0), anotherSegment, set);
                    // Example: width 36 and a point 2 from the start; a segment ending 1 from the
                    // point beats one ending 5 away.
                    if (adjustedPoint.x <= adjustedHalfWidth.x) {
                        float testDist = Math.abs(topRight.x - adjustedPoint.x);
                        if ((bottomLeft.x < adjustedOrigin.x) && (testDist < distance)) {
                            distance = testDist;
                            result = anotherSegment;
                        }
                    } else if (adjustedPoint.x > adjustedHalfWidth.x) {
                        float testDist = Math.abs(bottomLeft.x - adjustedPoint.x);
                        if ((bottomLeft.x > adjustedOrigin.x) && (testDist < distance)) {
                            distance = testDist;
                            result = anotherSegment;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Midpoint between the base point and the point one length along the rotation.
     */
    @Override
    public Point3f getMidPoint() {
        return MathUtilities.calculateMidpoint(getBasePoint3f(), MathUtilities.calculateNextPoint(getRotation(), getLength(), getBasePoint3f()));
    }

    /**
     * Base point moved by the length along the rotation, in the parent's space.
     */
    @Override
    public Point3f getEndPoint() {
        return MathUtilities.calculateNextPoint(getRotation(), getLength(), getBasePoint3f());
    }

    /**
     * No-frame segments drop out of quotes and shipping whatever the base class says.
     */
    @Override
    public boolean isItemQuoteStopper() {
        if (isNoFrame()) {
            return false;
        } else {
            return super.isItemQuoteStopper();
        }
    }

    @Override
    public boolean isShippable() {
        if (isNoFrame()) {
            return false;
        } else {
            return super.isShippable();
        }
    }

    @Override
    public boolean isShippableItem() {
        if (isNoFrame()) {
            return false;
        } else {
            return super.isShippableItem();
        }
    }

    /**
     * No frame when the style attribute is exactly No_Frame or the length is under 2 / 25.4, about
     * 0.079. Example: a 0.05 segment counts as no frame even with a real style.
     */
    @Override
    public boolean isNoFrame() {
        boolean noFrame = false;
        if (containsAttributeKey("DWL_Frame_Style_Name")) {
            String val = getAttributeValueAsString("DWL_Frame_Style_Name");
            if (val != null) {
                noFrame = val.equals("No_Frame");
            }
        }
        boolean smallLength = getLength() < (2f / 25.4f);
        return noFrame || smallLength;
    }

    /**
     * Only acts when the parent is the main solution, which means the segment is not yet inside a
     * wall. Returns false only after destroying it because no wall set is close enough, or only a
     * FixedWall is.
     */
    public boolean validateParent() {

        EntityObject s = this.getParentEntity();

        if ((s != null) && (s instanceof Solution) && ((Solution) s).isMainSolution()) {
            AbstractWallSet closestWallSet = ((Solution) s).findClosestWallSet(getBasePointWorldSpace(), true);

            if ((closestWallSet == null) || (closestWallSet instanceof FixedWall)) {
                return destroySegmentWithoutWallParent();

            } else {

                AbstractSubWall closestSubWall = closestWallSet.findCloseSubWall(getBasePointWorldSpace());

                if (closestSubWall != null) {

                    // if arch wall, do found arch segment solve...
                    if ((closestSubWall instanceof ArchSubWall) && isDoor()) {
                        // an arch door segment is converted to the equivalent segment of the arch wall
                        ArchSegment closeArchSegment = ((ArchSubWall) closestSubWall).getClosestArchDoorSegment(getBasePointWorldSpace());

                        // An arch door moves onto the nearest arch door segment: its frame
                        // structure and style go across, the wall set is solved and this segment
                        // is destroyed. A missing arch segment, or one that already ships,
                        // destroys this segment instead.
                        if ((closeArchSegment == null) || closeArchSegment.isShippableItem()) {
                            return destroySegmentWithoutWallParent();
                        }

                        // transfer quote selection stuff
                        closeArchSegment.addToTree((EntityObject) getFirstFrameStructureChild());

                        // transfer frame style stuff
                        closeArchSegment.createNewAttribute(this.getStyleNameAttributeName(), this.getCurrentFrameStyleName());
                        closeArchSegment.setStyleName(getCurrentFrameStyleName());
                        closeArchSegment.setModified(true);

                        // solve
                        closestWallSet.solve();

                        // delete this door item
                        this.destroy();

                    } else {

                        // put it into the tree..
                        closestSubWall.addToTree(this);
                        // Otherwise the segment joins the nearest sub wall, with a system
                        // remainder switched to automatic control. It is then marked as inserting
                        // and its base point is taken into the sub wall's space.
                        if (isSystemRemainder()) {
                            setControl(WallConstants.SEGMENT_CONTROL_AUTO);
                        }

                        // mark this segment as inserting
                        setInserting(true);

                        // need to put in closest wall location
                        setBasePoint(MathUtilities.convertSpaces(this, (TransformableEntity) this.getParentEntity()));

                        // Flagged resized and modified before the wall set solves, so the next
                        // segment solve re-reads everything.
                        setResized(true);
                        setModified(true);
                        closestWallSet.solve();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Read through isInserting; validateParent sets it when re-homing.
     */
    @Override
    public void setInserting(boolean isInserting) {
        inserting = isInserting;
    }

    @Override
    public boolean isInserting() {
        return inserting;
    }

    /**
     * Records why the segment vanished, destroys it and reports false back to validateParent.
     */
    private boolean destroySegmentWithoutWallParent() {
        this.setDestroyReason("Can't find close enough wall");
        this.destroy();
        return false;
    }

    /**
     * Compares the flip with the one seen last time and stores the new one, so a second call in
     * the same pass returns false.
     */
    private boolean isSideChanged() {
        boolean sideChanged = isFlipped() != hasFlipped;
        hasFlipped = isFlipped();
        return sideChanged;
    }

    /**
     * Reselects the entities that transferSelection moved onto the new structure.
     */
    protected void getSelectionBack(Vector selectedItems) {
        for (TypeableEntity tde : (Vector<TypeableEntity>) selectedItems) {
            tde.setSelected(true);
        }
    }

    /**
     * Side A means not flipped, after the sub wall flip is combined in.
     */
    @Override
    public boolean isSideA() {
        return !isFlipped();
    }

    /**
     * Legacy side reading: a missing side attribute, or the value A in any case, means side A.
     */
    public boolean getSideForUpgrade() {
        Attribute sideAtt = getSideAttribute();
        if (sideAtt == null) {
            return true;
        }
        if (sideAtt.getValueAsString().equalsIgnoreCase("A")) {
            return true;
        } else {
            return false;
        }
    }

    private Attribute getSideAttribute() {
        return getAttributeObject("DWL_Wall_Side");
    }

    /**
     * After the base load, the segment flip is resolved, the door hand is recovered from older
     * fields and split length attributes are converted.
     */
    @Override
    public void setAttributeHashMapFromXML(Node segmentNode) {
        super.setAttributeHashMapFromXML(segmentNode);
        getSegmentFlip();

        // doorSwingOrSlideType stores a type whose parity gives the hand: 0 and 2 become Left
        // Hand, 1 and 3 Right Hand. The raw type is kept so performOldSwingSlideTypeUpgrade can
        // flip types 1 and 2 after solving.
        int index = getIntValueFromXML("doorSwingOrSlideType", segmentNode, -1);
        if (index != -1) {
            this.setDoorConfiguration(doorConfigurationType[index % 2]);
            oldSwingSlideTypeUpgradeType = index;
        } else { // try older variant
            // The older doorConfigurationType field is a direct index into doorConfigurationType.
            index = getIntValueFromXML("doorConfigurationType", segmentNode, -1);
            if (index != -1) {
                this.setDoorConfiguration(doorConfigurationType[index]);
            }
        }

        upgradeSubwallSolveAttrributes();
    }

    /**
     * Two upgrades run in order, and the second consumes the DWL_OverrideSegmentLength that the
     * first may create.
     */
    protected void upgradeSubwallSolveAttrributes() {

        // handle new split up solve attributes. if old value is present, only convert if owned by this segment
        {
            // The old key attribute names another attribute that holds the length. That length
            // becomes override plus fixed length only when this segment owns it and inheritance
            // did not change it on load, but it is removed in every case.
            String segmentLengthKey = getAttributeValueAsString("DWL_Segment_Length_Key");
            if (segmentLengthKey != null) {
                Attribute segmentLength = getAttributeObject(segmentLengthKey);
                if (segmentLength != null) {
                    if ((segmentLength.getOwner() == this) && !segmentLength.wasInheritanceModifiedOnLoad()) {
                        // convert!
                        applyChangesForAttribute("DWL_OverrideSegmentLength", "true");
                        applyChangesForAttribute("DWL_FixedSegmentLength", segmentLength.getValueAsString());
                    }
                    removeAttribute(segmentLength.getKey()); // remove old value
                }
            }
        }

        // convert the override flag into the inverted use-wallset-length attribute
        {
            // The override flag is stored inverted. Example: override "true" becomes
            // DWL_UseWallsetLength "false"; any other text becomes "true".
            Attribute useSubwallLength = getAttributeObject("DWL_OverrideSegmentLength");
            if (useSubwallLength != null) {
                applyChangesForAttribute("DWL_UseWallsetLength", String.valueOf(!useSubwallLength.getValueAsString().equals("true")));

                removeAttribute("DWL_OverrideSegmentLength"); // remove old value
            }
        }
    }

    /**
     * Files without Segment_Flip derive the flip from the old side attribute.
     */
    protected boolean getSegmentFlip() {
        if (getAttributeHashMap().containsKey("Segment_Flip")) {
            BooleanAttribute flipAtt = (BooleanAttribute) getAttributeObject("Segment_Flip");
            return flipAtt.getCurrentValue();
        } else {
            return upgradeOldSideAttributes();
        }
    }

    /**
     * The segment counts as flipped when its legacy side disagrees with its sub wall's side.
     * Example: sub wall side A and segment side B give true.
     */
    private boolean upgradeOldSideAttributes() {
        boolean sideChanged = false;
        if ((getParent() != null) && (getParent() instanceof AbstractSubWall)) {
            boolean subWallSideA = ((AbstractSubWall) getParent()).isWallSideA();
            sideChanged = (getSideForUpgrade() != subWallSideA);
        }
        if (containsAttributeKey("Segment_Flip")) {
            createNewAttribute("Segment_Flip", sideChanged + "");
        }
        return sideChanged;
    }

    /**
     * Combines the sub wall flip and the segment's own flip with exclusive or, so both flipped
     * means not flipped. Without a sub wall parent only the segment flag counts.
     */
    @Override
    public boolean isFlipped() {
        if ((getParent() != null) && (getParent() instanceof AbstractSubWall)) {
            return (((AbstractSubWall) getParent()).isFlipped() ^ getSegmentFlip());
        } else {
            return getSegmentFlip();
        }

    }

    /**
     * Rotation changes are ignored for segments.
     */
    @Override
    public void changeRotation(float adjustmentRotation, Point3f oldPivotPoint) {
        // nothing to do
    }

    /**
     * Passes on the possibly null solution; the non-debug branch does not need one.
     */
    @Override
    public float getDesiredSegmentLength() {
        return getDesiredSegmentLength(getSolution()); // solution may be null, but desired length can still be found
    }

    public float getDesiredSegmentLength(Solution solution) {

        // In the new solve mode inside the main solution, the style supplies the length, with 0
        // replaced by 48. A missing style falls through to 0 without trying the other sources.
        if (AbstractSubWall.DEBUG_NEW_SOLVE && (solution != null) && solution.isMainSolution()) {
            String frameStyleName = getAttributeValueAsString(this.getStyleNameAttributeName());
            StyleInterface style = StyleUtilities.getFrameStyleByName(frameStyleName);
            if (style != null) {
                float len = style.getDesiredSegmentLength();
                if (len == 0) {
                    len = 48f;
                }
                return len;
            }

        } else {

            // Otherwise a hard-coded length attribute wins, then the sub wall's desired length,
            // then 0.
            if (isLengthHardcoded() && getDesiredSegmentLengthAttribute() != null) {
                // Float.parseFloat throws NumberFormatException if the attribute text is not a
                // number.
                float len = Float.parseFloat(getDesiredSegmentLengthAttribute().getValueAsString());
                return len;
            }

            AbstractSubWall parent = getParentSubWall();
            if (parent != null) {
                return parent.getDesiredSegmentLength();
            }
        }

        return 0;
    }

    @Override
    public boolean isLengthHardcoded() {
        // New solve mode ties hard-coding to user control. Otherwise only an explicit "false" in
        // DWL_UseWallsetLength counts, so a missing attribute means not hard-coded.
        if (AbstractSubWall.DEBUG_NEW_SOLVE) {
            return isUserControlled();

        } else {
            return "false".equals(getAttributeValueAsString("DWL_UseWallsetLength"));
        }
    }

    // hardcoded when the segment's frame style differs from the parent subwall's
    @Override
    public boolean isStyleHardcoded() {
        // Without a sub wall the style is never counted as hard-coded.
        return (getParentSubWall() != null) ? !(getAttributeValueAsString("DWL_Frame_Style_Name").equals(getParentSubWall().getFrameStyle()))
                : false;
    }

    /**
     * Tiled image by default.
     */
    @Override
    public String getXMLImage(boolean small, int index) {
        return getXMLImage(small, true, index);
    }

    /**
     * Renders a quote image and returns its path under images/. The name joins the frame structure
     * id, the index when edited by the user, "_quote" and a size and tile suffix. Example: id F12,
     * edited, index 3, small with tiles gives images/F123_quote.jpg. Without a frame structure it
     * returns na.gif and renders nothing.
     */
    @Override
    public String getXMLImage(boolean small, boolean tile, int index) {
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();

        String imageName = "na.gif";

        if (fs != null) {
            String imageNameId = fs.getId() + (isEditedByUser() ? (index + "") : "") + "_quote";
            int width = 0;
            int height = 0;
            String extension = null;
            SolutionSetting setting = DEFAULT_SOLUTION_SETTING;

            // Small images are 40 by 40 and large ones 320 by 240; glass-only images switch to the
            // no-tile setting.
            if (small) {
                width = 40;
                height = 40;
                if (tile) {
                    extension = ".jpg";
                } else {
                    extension = "_OnlyGlass.jpg";
                    setting = NOTILE_SOLUTION_SETTING;
                }
            } else {
                width = 320;
                height = 240;
                if (tile) {
                    extension = "_large.jpg";
                } else {
                    extension = "_OnlyGlass_large.jpg";
                    setting = NOTILE_SOLUTION_SETTING;
                }
            }

            imageName = imageNameId + extension;
            QuoteImageUtilities.createQuoteImage(this, imageName, width, height, setting);
            imageName = "images/" + imageName;
        }

        return imageName;
    }

    /**
     * Large tiled image.
     */
    @Override
    public String getLargeQuoteImageFilename(int index) {
        return getXMLImage(false, index);
    }

    /**
     * True as soon as any attribute is inherited yet owned by this segment.
     */
    @Override
    public boolean isAnyAttributeHardcoded() {
        for (Object key : getAttributeHashMap().keySet()) {
            Attribute a = getAttributeObject((String) key);
            if (a.isInherited() && (a.getOwner() == this)) {
                return true;
            }
        }
        return false;
    }

    // for grips
    @Override
    public void setSelected(boolean newValue, Solution s) {
        // The width grips follow the segment's selection.
        super.setSelected(newValue, s);
        if (isWidthGripEnabled()) {
            leftWidthGrip.setSelected(newValue);
            rightWidthGrip.setSelected(newValue);
        }
    }

    @Override
    public String getDefaultLayerName() {
        return "Segments";
    }

    /**
     * Spans x from 0 to the width and y over the thickness, centred on the geometric centre's y.
     */
    @Override
    public Rectangle2D.Float createBoundingRectangle() { // use local coords (width along x, bottom to top along y)
        Point3f originInLocalCoords = getNamedPointLocal("geometricCenterPoint"); // in local c.s.

        // fall back to the geometric center when the named point is missing
        if (originInLocalCoords == null) {
            // Thread.dumpStack prints a trace to standard error, and drawing goes on with the box
            // centre.
            Thread.dumpStack();
            originInLocalCoords = new Point3f(getXDimension() / 2f, 0, getZDimension() / 2f);
        }
        return new Rectangle2D.Float(0, -.5f * getThickness() + originInLocalCoords.y, getXDimension(), getThickness());
    }
	
	/**
	 * Children draw first. This segment's own nodes are only rebuilt while its matrix id is dirty,
	 * and setNotDirty runs last.
	 */
	public void draw2D(int matrixId, Ice2DContainer container, SolutionSetting setting) {

		drawChildren2D(matrixId, container, setting);
		
		if (isDirty(matrixId)) {
			rect = createBoundingRectangle();
			// The node is built once and later reshaped; the light variant resets its pseudo
			// matrices instead of taking a new matrix.
			if (paintableNode == null) {
				if(IceBoxApp.USE_LIGHT_GVT){
					paintableNode = new Ice2DLightShapeNode(getLayerName(), this, rect, Color.GRAY);
				}else{
					Ice2DShapeNode sNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), rect);
					sNode.setColor(Color.GRAY);
					sNode.setStroke(1);
					sNode.setSelectedStroke(2);
					paintableNode = sNode;
				}
			} else {
				if(paintableNode instanceof Ice2DShapeNode){
					Ice2DShapeNode sNode = (Ice2DShapeNode) paintableNode;
					sNode.setShape(rect);
					sNode.setMatrix(getEntWorldSpaceMatrix());
				}else if(paintableNode instanceof Ice2DLightShapeNode){
					Ice2DLightShapeNode sNode = (Ice2DLightShapeNode) paintableNode;
					sNode.setShape(rect);
					sNode.resetPseudoMatrices();
				}
			}
			// A node cut from the tree earlier is added back to the container.
			if (paintableNode.getParent() == null) {
				container.add(paintableNode);
			}
			// Verbose mode shows the assembly index, the modified state and the hash code.
			if (IceBoxApp.VERBOSE_LINES) {
				if (debugNode == null) {
					debugNode = new Ice2DTextNode("Debug", this, getEntWorldSpaceMatrix(), getAssemblyIndex() + " M: " + isModified() + " HC: " + hashCode(), Color.blue, new Point3f(getXDimension() / 2, getYDimension(), 0));
					container.add(debugNode);
					debugNode.setFont(new Font("Arial", Font.PLAIN, 4));
				} else {
					debugNode.setText(getAssemblyIndex() + " M: " + isModified() + " HC: " + hashCode());
					debugNode.setFont(new Font("Arial", Font.PLAIN, 4));
				}
				if (debugNode.getParent() == null) {
					container.add(debugNode);
				}
			}
			// Dimension, bounds and debug points, then tags, grips and warnings, all on top of the
			// base shape.
			drawIceDimension(matrixId, container, setting);
			drawBoundingCubeNode(container);
			drawNamedPointsDebug(container);
			
			if(IceBoxApp.MATERIAL_DEBUG){
				drawHashCodeString(container);
			}
			refreshTextNodes(matrixId, container, setting);
			if (isWidthGripEnabled()) {
				leftWidthGrip.draw2D(matrixId, container, setting);
				rightWidthGrip.draw2D(matrixId, container, setting);
			}
			drawWarning(container);
			setNotDirty(matrixId);
		}
	}
	
	/**
	 * Draws the dimension in this segment's world space when one exists.
	 */
	protected void drawIceDimension(int matrixId, Ice2DContainer container, SolutionSetting setting) {
		if(getIceDimension() != null) {
			getIceDimension().draw2D(matrixId,container,setting,getEntWorldSpaceMatrix());
		}
	}
	
	/**
	 * Plan detail draws the children and then new tag nodes.
	 */
	public void drawPlanDetail(int matrixId, Ice2DContainer container, SolutionSetting setting) {
		drawPlanDetailChildren(matrixId, container, setting);
		drawTags(container,setting);
	}
	
	/**
	 * Debug labels are replaced on each call; each old node is removed first, so the container
	 * never holds two. The frame label ends in SC when the finish control is 1 and GC otherwise.
	 */
	protected void drawHashCodeString(Ice2DContainer container){
		if (hashCodeNode != null) hashCodeNode.removeFromParent();
		hashCodeNode = new Ice2DTextNode("HashCode", this, getEntWorldSpaceMatrix(), "S:"+hashCode() ,	Color.blue, new Point3f(getXDimension() / 2, getYDimension()+4, 0));
		container.add(hashCodeNode);
		hashCodeNode.setFont(new Font("Arial",Font.PLAIN,4));
		hashCodeNode.setCentered(true);
		
		String fText="F: ";
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if(frame!=null){
			fText+=frame.hashCode();
			if(frame.getFinishControl()==1) fText+=" SC";
			else fText+=" GC";
		}
		if (frameHashCodeNode != null) frameHashCodeNode.removeFromParent();
		frameHashCodeNode = new Ice2DTextNode("HashCode", this, getEntWorldSpaceMatrix(), fText, Color.blue, new Point3f(getXDimension() / 2, getYDimension(), 0));
		container.add(frameHashCodeNode);
		frameHashCodeNode.setFont(new Font("Arial",Font.PLAIN,4));
		frameHashCodeNode.setCentered(true);
	}
	
	/**
	 * Keeps a single tag node: it is created for the first non-empty tags, updated afterwards, and
	 * removed and nulled when the tags become empty.
	 */
	protected void refreshTextNodes(int matrixId, Ice2DContainer container, SolutionSetting setting){
		String tag = getMultiTags(setting);
		if(!tag.equals("")) {
			int fontSize = getSolution().getTagFontSize();
			String[] tagArray = tag.split("\n");
			int numTags = tagArray.length;
			
			// The text block is raised by half its height in font units, with integer division.
			// Example: thickness 4, font 8, two lines gives 3 + 8 = 11; font 9 with one line gives
			// 3 + 4 = 7.
			float posY = (getYDimension() - 1) + ((fontSize * numTags) / 2);
			Point3f tagLoc = new Point3f(getXDimension() / 2, posY,0);
			MathUtilities.point3fAdd(tagLoc, tagOffset);
			
			Color c = Color.BLUE;
			
			if(tagNode==null){
				tagNode = new Ice2DMultipleTextNode("Manufacture Info", this, getEntWorldSpaceMatrix(), tag, c, tagLoc);
				tagNode.showWithWhiteBackground(true);
				tagNode.setFont(new Font("Arial",Font.PLAIN,fontSize));
				tagNode.setCentered(true);
			}else{
				tagNode.setText(tag);
				tagNode.setFont(new Font("Arial",Font.PLAIN,fontSize));
				tagNode.setInsertPoint(tagLoc);
				tagNode.setColor(c);
			}
			
			if (tagNode.getParent() == null) {
				container.add(tagNode);
			}
		}else if(tagNode!=null){
			tagNode.removeFromParent();
			tagNode=null;
		}
	}
	
	/**
	 * Builds a new tag node on each call and stores none on the segment. Example of the integer
	 * offset: font 8 and two lines put the text at the thickness plus 7.
	 */
	private void drawTags(Ice2DContainer container,SolutionSetting setting){
		Ice2DMultipleTextNode tagNode=null;
		String tag = getMultiTags(setting);
		if(!tag.equals("")) {
			int fontSize = getSolution().getTagFontSize();
			String[] tagArray = tag.split("\n");
			int numTags = tagArray.length;
			
			Color c = Color.BLUE;
			tagNode = new Ice2DMultipleTextNode("Manufacture Info", this, getEntWorldSpaceMatrix(), tag, c, new Point3f(getXDimension() / 2, getYDimension() + ((fontSize - 1) * numTags) / 2, 0));
			tagNode.showWithWhiteBackground(true);
			tagNode.setFont(new Font("Arial",Font.PLAIN,fontSize));
			tagNode.setCentered(true);
		}
		if (tagNode != null && tagNode.getParent() == null) {
			container.add(tagNode);
		}
	}
	
	///////// ElevationPaintable Interface methods
	public void draw2DElevation(int matrixId, Ice2DContainer container, boolean wasCreatedFromCopy, SolutionSetting setting){
		// The base elevation draws first; the tag is added above it only when the side allows tags
		// and the setting shows either tag kind. Blank tags stop here.
		super.draw2DElevation(matrixId,container,wasCreatedFromCopy,setting);
		
		if(drawElevationTag(container.getSide()) && (setting.isShownManufactureAssemblyTypeTag() || setting.isShownNewMSGRTag()) ){
			String tag = getMultiTags(setting);
			if(tag==null || tag.trim().equals("")) return;
			
			Ice2DMultipleTextNode tagNode=null;
			int fontSize = getSolution().getTagFontSize();
			
			// Side 1 is drawn mirrored: x moves to the negative half, and the matrix gets a
			// matching -1 x scale.
			float x = 1;
			if(container.getSide()==1){
				x = -1;
			}
			
			Point3f tagLoc = new Point3f(x * getLength() / 2, getHeight() + fontSize, 0);
	
			// The world matrix is cloned before the 90 degree x rotation and the scale are
			// multiplied in, so the segment's own matrix stays untouched.
			Matrix4f tMat = (Matrix4f)getEntWorldSpaceMatrix().clone();
			Matrix4f rotX = new Matrix4f();
			rotX.rotX((float) Math.PI / 2);
			tMat.mul(rotX);
			
			Transform3D t = new Transform3D();
			Matrix4f m = new Matrix4f(); 
			t.setScale(new Vector3d(x,1,1));
			t.get(m);
			tMat.mul(m);
			
			Color c = Color.BLUE;
			
			// tagNode is a new local here, so this branch runs on every call and builds a new
			// node.
			if(tagNode==null){
				tagNode = new Ice2DMultipleTextNode("Elevation Tags", this, tMat, tag, c, tagLoc);
				tagNode.showWithWhiteBackground(true);
				tagNode.setNeedPseudoMoveMatrices(false);
				tagNode.setFont(new Font("Arial",Font.PLAIN,fontSize));
				tagNode.setCentered(true);
			}
			
			tagNode.setColor(c);
			if (tagNode.getParent() == null) {
				container.add(tagNode);
			}
		}
	}

	/**
	 * Outlets hosted on this segment draw after the children.
	 */
	public void drawChildren2DElevation(int matrixId, Ice2DContainer container, boolean wasCreatedFromCopy, SolutionSetting setting) {
		super.drawChildren2DElevation(matrixId,container,wasCreatedFromCopy,setting);
		drawOutletElevation(matrixId,container,wasCreatedFromCopy,setting);
	}
	
	/**
	 * Asks the wall set for the outlets that belong to this segment and draws each one into the
	 * elevation.
	 */
	private void drawOutletElevation(int matrixId, Ice2DContainer container, boolean wasCreatedFromCopy, SolutionSetting setting){
		AbstractWallSet parent = getParent(AbstractWallSet.class);
		if(parent==null) return;
		Vector outlets;
		EntityObject outlet = null;
		outlets = parent.getOutletForSegment(this);
		for (Iterator out = outlets.iterator(); out.hasNext();) {
			outlet = (EntityObject) out.next();
			outlet.draw2DElevation(matrixId, container, wasCreatedFromCopy, setting);
		}
	}
	
	/**
	 * CAD_length_scale takes the height and thickness; CADELWIDTH scales by the width alone, for
	 * the elevation script.
	 */
	protected void calculateNamedScales() {
		super.calculateNamedScales();
		getNamedScaleLocal("CAD_length_scale").set((getZDimension()),getYDimension(), 1);
		getNamedScaleLocal("CADELWIDTH").set(getXDimension(), 1, 1);
	}
	
	/**
	 * Both scales start at one and are set by calculateNamedScales.
	 */
	protected void setupNamedScales() {
		addNamedScale("CAD_length_scale", new Vector3f(1, 1, 1));
		addNamedScale("CADELWIDTH", new Vector3f(1, 1, 1));
	}
	
	//////////ElevationPaintable//////////////////
	public Iterator getElevations() {
		// Elevation entities among the direct children.
		return new TypeIterator(getChildren(), ElevationEntity.class);
	}
	
	/**
	 * Two extended data codes, paired by index with the values from getXDataValues.
	 */
	public short[] getXDataTypes() {
		short[] codes = new short[2];
		codes[0] = 1001;
		codes[1] = 1000;
		return codes;
	}

	/**
	 * The hash code names this segment in its extended data.
	 */
	public Object[] getXDataValues() {
		Object[] values = new Object[2];
		values[0] = "Ice_Application";
		values[1] = "Ice_WallSegment_" + this.hashCode();
		return values;
	}
	
	/**
	 * Reads the height from the parent sub wall and the thickness from the attribute or the
	 * option, then resets the top gap. It also sets the segment type from the style and applies
	 * the door attributes; solve calls it on each modified pass.
	 */
	public void setLocalVariables() {
		
		AbstractSubWall sw=getParentSubWall();
		if(sw!=null && sw.containsAttributeKey("DWL_Segment_Height")) setZDimension(Float.parseFloat(sw.getAttributeValueAsString("DWL_Segment_Height")));
		
		if(containsAttributeKey("DWL_Segment_Thickness")){
			setYDimension(Float.parseFloat(getAttributeValueAsString("DWL_Segment_Thickness")));
		}else{
			// Without a thickness attribute the DWL_CW_WallSegment option is 1.58 thick and every
			// other option 4.
			if(getCurrentOption().getId().equals("DWL_CW_WallSegment")) setYDimension(1.58f);
			else setYDimension(4f);
		}
		
		setWallTopGap(-11.95f);
		
		if(containsAttributeKey("DWL_Frame_Style_Name")){
			String styleName = getAttributeValueAsString("DWL_Frame_Style_Name");
			setSegmentTypeBasedOnStyle(styleName);
		}
		setDoorSwingHack();
		
	}

	/**
	 * Applies the door fixed side, double pivot and double barn style attributes and marks the
	 * first frame structure child as modified when any of them changed.
	 */
	protected void setDoorSwingHack() {
		// All three run before the test, so each attribute is applied even when an earlier one
		// already changed.
		boolean fixedSideChanged = setDoorFixedSideOptionFromAttribute();
		boolean pivotWeldChanged = setDoublePivotDoorStyleFromAttribute();
		boolean barnWeldChanged = setDoubleBarnDoorStyleFromAttribute();

		if(fixedSideChanged || pivotWeldChanged || barnWeldChanged){
			CoreFrameStructureInterface frame = getFirstFrameStructureChild();
			if(frame!=null) frame.setModified(true);
		}
	}

	/**
	 * Width and thickness come from attributes when present.
	 */
	protected void calculateDimensions(){
		if(containsAttributeKey("XDimension")){
			float x = Float.parseFloat(getAttributeValueAsString("XDimension"));
			setXDimension(x);
		}
		if(containsAttributeKey("YDimension")){
			float y = Float.parseFloat(getAttributeValueAsString("YDimension"));
			setYDimension(y);
		}
		
		
		// The parent's height attribute wins. Otherwise a ZDimension above 1 is used, then the
		// override, then 108. Example: ZDimension "0" and no override give 108.
		if(getParentEntity()!=null && getParentEntity().containsAttributeKey("DWL_Segment_Height")){
			setZDimension(Float.parseFloat(getParentEntity().getAttributeValueAsString("DWL_Segment_Height")));
		} else {
			float h=-1;
			if(containsAttributeKey("ZDimension")){
				h = Float.parseFloat(getAttributeValueAsString("ZDimension"));
			} 
			if (h > 1) {
				setZDimension(h);
			} else {
				setZDimension(this.wallHeightOverride != null ? this.wallHeightOverride.floatValue() : 108.0f);
			}
			
		}
	}
	
	/**
	 * A null override restores the 108 fallback.
	 */
	public void setWallHeightOverride(Float wallHeightOverride) {
		this.wallHeightOverride = wallHeightOverride;
	}
	
	/**
	 * A style with a frame set gives Mixed, a style frame structure of the stick built type gives
	 * Stick Built, and any other style Simple. An unknown style leaves the type alone.
	 */
	protected void setSegmentTypeBasedOnStyle(String styleName) {
		StyleInterface hostBoard=StyleUtilities.getFrameStyleByName(styleName);
				
				if(hostBoard!=null){
					if(hostBoard.hasFrameSet()){
						setSegmentsType("Mixed");
					}else if(hostBoard.getStyleFrameStructure()!=null && hostBoard.getStyleFrameStructure().getCurrentType()==Solution.typeObjectByName("DWL_Stick_Built_FrameType") ){
						setSegmentsType("Stick Built");
					}else{
						setSegmentsType("Simple");
					}
				}
	}
	
	/**
	 * The growth test reads the old size before the base setter changes it. Only an accepted
	 * change marks the segment resized, and growth raises isGettingBigger without clearing it
	 * here.
	 */
	public boolean setXDimension(float xDimension) {
		boolean r = getXDimension() < xDimension;
		boolean b = super.setXDimension(xDimension);
		if(b){
			if(r) setGettingBigger(r);
			setResized(true);
		}
		return b;
	}

	public boolean setYDimension(float yDimension) {
		boolean r = getYDimension() < yDimension;
		boolean b = super.setYDimension(yDimension);
		if(b) {
			if(r) setGettingBigger(r);
			setResized(true);
		}
		return b;
	}

	/**
	 * A height change also marks the height as differing for this solve pass.
	 */
	public boolean setZDimension(float zDimension) {
		boolean r = getZDimension() < zDimension;
		boolean b = super.setZDimension(zDimension);
		if(b) {
			if(r) setGettingBigger(r);
			setResized(true);
			setDifferentHeightWithFactory(true);
		}
		return b;
	}

	/**
	 * Same value as SEGMENT_LENGTH_TOLERANCE.
	 */
	public float getTolerance(){
		return 1e-05f;
	}
	
	/**
	 * Writes this class's fields after the base fields; setFieldInfoFromXML and
	 * setAttributeHashMapFromXML read them back. Profiles are written as their attribute values.
	 */
	protected void writeXMLFields(XMLWriter out, PersistentFileManager.FileWriter fileWriter) throws IOException {
		super.writeXMLFields(out, fileWriter);
		
		out.writeTextElement("imageIconScale", imageIconScale + "");
		out.writeTextElement("frameStyleName", frameStyleNameLastClone);
		out.writeTextElement("doorConfigurationType", getDoorConfigurationType()+"");
		out.writeTextElement("sideLabel", sideLabel);
		out.writeTextElement("doorFixedSideOption", getDoorFixedSideOption()+"");
		out.writeTextElement("doublePivotDoorStyle", getDoublePivotDoorStyleConfiguration()+"");
		out.writeTextElement("doubleBarnDoorStyle", getDoubleBarnDoorStyleConfiguration()+"");
		out.writeTextElement("isCreatedFromWallRemainderIntersection ", isCreatedFromWallRemainderIntersection+"");
		out.writeTextElement("dimOffset ", dimOffset+"");
		out.writeTextElement("tagOffset ", tagOffset+"");
		out.writeTextElement("baseProfileType ", baseProfileType.getAttributeValue());
		out.writeTextElement("originalBaseProfileType ", originalBaseProfileType.getAttributeValue());
		out.writeTextElement("startAngleOffsetDegree ", getStartAngledOffsetDegree()+"");
		out.writeTextElement("endAngleOffsetDegree ", getEndAngledOffsetDegree()+"");
	}

	/**
	 * Children are written when the segment is edited, when veneer runs Horizontal or fabric is
	 * Railroaded, when a veneer tile is inside, or when shouldSaveChildren agrees. Here
	 * shouldSaveChildren returns true, so this class writes them on every save.
	 */
	protected void writeXMLChildren(XMLWriter out, PersistentFileManager.FileWriter fileWriter) throws IOException {
		if(isEditedByUser() || hackMaterialDirectionChanged() || hasVeneerTileInside() || shouldSaveChildren()){
			super.writeXMLChildren(out, fileWriter);
		}
	}

	/**
	 * A subclass can return false so that children are saved only under the other conditions.
	 */
	protected boolean shouldSaveChildren(){
		return true;
	}

	/**
	 * Horizontal veneer or Railroaded fabric on this segment forces the children to be saved.
	 */
	private boolean hackMaterialDirectionChanged() {
		Attribute attVeneer=getAttributeObject("DWL_VeneerDirection");
		if(attVeneer!=null && attVeneer.getValueAsString().equals("Horizontal")) return true;
		Attribute attFabric=getAttributeObject("DWL_FabricDirection");
		if(attFabric!=null && attFabric.getValueAsString().equals("Railroaded")) return true;
		return false;
	}
	
	private boolean hasVeneerTileInside(){
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if(frame!=null){
			return frame.hasVeneerTileInside();
		}
		return false;
	}
	
	/**
	 * Must agree with writeXMLChildren: when children are not written only this entity is counted.
	 */
	public int getNumberOfEntitiesToSave() {
		if(isEditedByUser() || hackMaterialDirectionChanged() || hasVeneerTileInside() || shouldSaveChildren()){
			return super.getNumberOfEntitiesToSave();
		} else {
			return 1;
		}
	}
	
	/**
	 * Runs once per load: types 1 and 2 toggle Segment_Flip, then the marker goes back to -1 so
	 * later solves skip it. Example: stored type 2 loads as Left Hand and is flipped here; type 3
	 * loads as Right Hand without a flip.
	 */
	private void performOldSwingSlideTypeUpgrade() {
		if (oldSwingSlideTypeUpgradeType == -1) {
			return;
		}
		boolean shouldFlipSegment = false;
		if (oldSwingSlideTypeUpgradeType == 1 || oldSwingSlideTypeUpgradeType == 2) {
			shouldFlipSegment = true;
		}
		if (shouldFlipSegment) {
			BooleanAttribute swingFlipAtt = (BooleanAttribute) getAttributeObject("Segment_Flip");
			if (swingFlipAtt != null) {
				swingFlipAtt.setCurrentValue(!swingFlipAtt.getCurrentValue());
			}
		}
		oldSwingSlideTypeUpgradeType = -1;
	}

    /**
     * Reads back the fields from writeXMLFields, with defaults for older files: side A, box
     * profiles and zero angle offsets.
     */
    protected void setFieldInfoFromXML(Node xmlNode, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader reader){
        super.setFieldInfoFromXML(xmlNode, treeNode, reader);
        // The stored style name goes through the validator before use.
        frameStyleNameLastClone = FrameStyleNameValidator.convertToValidStyleName(getStringValueFromXML("frameStyleName",xmlNode,""),FrameStyleNameValidator.DEFAULT_FRAME_STYLE_NAME_VALIDATOR);
        imageIconScale = XmlFileUtilities.getFloatValueFromXML("imageIconScale", xmlNode, 0f);
        sideLabel = getStringValueFromXML("sideLabel", xmlNode, "A");

        // A loaded segment never starts out growing.
        setGettingBigger(false);
        setDoorFixedSideOption( getIntValueFromXML( "doorFixedSideOption", xmlNode, 0 ) );
        setDoublePivotDoorStyleConfiguration( getIntValueFromXML( "doublePivotDoorStyle", xmlNode, 0 ) );
        setCreatedFromWallRemainderIntersection( getBooleanValueFromXML(
                "isCreatedFromWallRemainderIntersection", xmlNode, false));

        // For dim and tag offsets
        dimOffset = getPoint3fValueFromXML( "dimOffset", xmlNode, dimOffset );
        // Offsets keep their current values when the file has none.
        tagOffset = getPoint3fValueFromXML( "tagOffset", xmlNode, tagOffset );

        // Profiles are stored as attribute values and looked up again by them, with the box
        // profile as default.
        baseProfileType = BaseProfileTypes.getBaseProfileTypeByAttribute(XmlFileUtilities.getStringValueFromXML(
                "baseProfileType", xmlNode, BaseProfileTypes.getBoxProfileType().getAttributeValue()));

        originalBaseProfileType = BaseProfileTypes.getBaseProfileTypeByAttribute(XmlFileUtilities.getStringValueFromXML(
                "originalBaseProfileType", xmlNode, BaseProfileTypes.getBoxProfileType().getAttributeValue()));

        setStartAngledOffsetDegree(XmlFileUtilities.getFloatValueFromXML("startAngleOffsetDegree", xmlNode, 0f));
        setEndAngledOffsetDegree(XmlFileUtilities.getFloatValueFromXML("endAngleOffsetDegree", xmlNode, 0f));
    }

    /**
     * Sets the modified flag on this segment only, without passing it on to the
     * parent entity as setModified does.
     * @param newModified
     */
    public void setOnlyThisModified( boolean newModified ){
        super.setModified( newModified );
    }

    /**
     * Setting true also marks the parent entity; clearing stays local.
     */
    public void setModified(boolean a) {
        super.setModified(a);
        if (a && this.getParentEntity()!=null)
            this.getParentEntity().setModified(a);
    }

    /**
     * A segment is a real remainder when its width differs from the desired length by more than
     * 0.1. Example: width 30 against 48 gives true, and 47.95 gives false.
     */
    public boolean isRealRemainder(){
        return !MathUtilities.isSameFloat(this.getXDimension(), this.getDesiredSegmentLength(), 0.1f );
    }

    /**
     * Neighbours are collected while this segment is still in its sub wall, and their hangers are
     * flagged once it is gone.
     */
    public void destroy() {
        List adj = getAdjacentSegments();
        super.destroy();
        modifyHangers(adj);
    }

    /**
     * Drops every plan node reference, so the next draw builds new ones.
     */
    public void destroy2DAsset() {
        super.destroy2DAsset();
        this.paintableNode = null;
        this.debugNode = null;
        this.tagNode = null;
        hashCodeNode = null;
        frameHashCodeNode = null;
        // Grips
        if (isWidthGripEnabled()) {
            leftWidthGrip.destroy2DAsset();
            rightWidthGrip.destroy2DAsset();
        }
    }

    /**
     * Detaches each existing plan node from its parent and keeps the references for reuse.
     */
    public void cutFromTree2D() {
        super.cutFromTree2D();
        if(null != frameHashCodeNode)
            this.frameHashCodeNode.removeFromParent();
        if(null != hashCodeNode)
            this.hashCodeNode.removeFromParent();
        if(null != paintableNode)
            this.paintableNode.removeFromParent();
        if(null != debugNode)
            this.debugNode.removeFromParent();
        if( null != tagNode )
            this.tagNode.removeFromParent();
        if (isWidthGripEnabled()) {
            leftWidthGrip.cutFromTree2D();
            rightWidthGrip.cutFromTree2D();
        }
    }

    /**
     * Set by dimension setters and validateParent, and cleared by solve.
     */
    public boolean isResized() {
        return isResized;
    }

    public void setResized(boolean resized) {
        isResized = resized;
    }

    /**
     * Only true is passed on: each frame structure child is marked resized and modified, and false
     * does nothing.
     */
    protected void setChildrenResized(boolean resized) {
        if (resized) {
            EntityObject c = null;
            Iterator i = getChildren();
            while (i.hasNext()) {
                c = (EntityObject) i.next();
                if (c instanceof CoreFrameStructureInterface) {
                    ((CoreFrameStructureInterface)c).setResized(true);
                    ((CoreFrameStructureInterface)c).setModified(true);
                }
            }
        }
    }

    /**
     * Delegated to SubWallUtilities; recreateFrameStructure uses it to decide whether settings
     * carry over.
     */
    protected boolean isStyleAttributeChanged(){
        return SubWallUtilities.isStyleAttributeChanged(this);
    }

    public boolean isStyleModified() {
        return styleModified;
    }

    public void setStyleModified(boolean styleModified) {
        this.styleModified = styleModified;
    }

    public String getFrameStyleNameLastClone(){
        return this.frameStyleNameLastClone;
    }

    /**
     * The style attribute goes through the validator, so invalid names come back in their
     * validated form.
     */
    public String getCurrentFrameStyleName(){
        return FrameStyleNameValidator.convertToValidStyleName( getAttributeValueAsString(getStyleNameAttributeName()),FrameStyleNameValidator.DEFAULT_FRAME_STYLE_NAME_VALIDATOR);
    }

    public void setFrameStyleNameLastClone(String newStyle){ this.frameStyleNameLastClone = newStyle;}

    /**
     * A new style attribute runs the door size check with its user value.
     */
    public void createNewAttribute(String attributeName, String newValue){
        super.createNewAttribute(attributeName, newValue);
        if(attributeName.equals("DWL_Frame_Style_Name")){
            Attribute a = getAttributeHashMap().get( attributeName );
            String newStyleName = "";
            if( null != a )
                newStyleName = a.getUserValueAsString();
            setDoorSizeHACK(newStyleName);
        }
    }

    public float getStatisticLength() {
        return getLength();
    }

    public int getQuoteItemType() {
            return 0;
    }

    /**
     * The old user value is read before the base class changes the attribute, so setDoorSizeHACK
     * receives the style being replaced.
     */
    public void modifyAttributeValue(String attributeName, String newValue){
        String newStyleName = "";
        Attribute a = getAttributeHashMap().get( attributeName );
        if( null != a && attributeName.equals("DWL_Frame_Style_Name"))
            newStyleName = a.getUserValueAsString();

        super.modifyAttributeValue(attributeName, newValue);

        if(isStyleAttributeChanged() && attributeName.equals("DWL_Frame_Style_Name")){
            setDoorSizeHACK(newStyleName);
        }
    }

    /**
     * Leaves lengths alone when the given style is stampable. Otherwise, when the current style is
     * stampable, the fixed length becomes that frame structure's standard door size, and the
     * segment stops following the wall set length.
     */
    private void setDoorSizeHACK(String newStyleName){
        if(!isNoFrame()){
            // Nothing to do if the given style is stampable
            CoreFrameStructureInterface fs = StyleUtilities.getFrameStructureByName(newStyleName);
            if (fs!=null && fs.isStampable()) return;
            // If the current style is stampable then we set the wall length to match
            fs = (CoreFrameStructureInterface) CoreFrameFactory.getFrameStructureByName(getAttributeValueAsString("DWL_Frame_Style_Name"));
            // This call resolves to the CoreFrameStructureInterface overload, so it uses the
            // standard door size and not calculateDoorSize.
            if (fs!=null && fs.isStampable()) {
                // Set attribute values
                applyChangesForAttribute("DWL_FixedSegmentLength", getDoorSizeForAttHACK(fs)+"");
                applyChangesForAttribute("DWL_UseWallsetLength", "false");
            }
        }
    }

    /**
     * Door type queries all go to the first frame structure child and are false without one.
     */
    public boolean isBarnDoor(){
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
        if( null != fs ) return fs.isBarnDoor();
        return false;
    }

    public boolean isCenterPivotDoor(){
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
        if( null != fs ) return fs.isCenterPivotDoor();
        return false;
    }

    /**
     * Returns the door size for the given frame structure: the stampable default width
     * for single doors when that attribute exists, otherwise the standard door size.
     * Without a frame structure the size is 40.
     */
    public float calculateDoorSize(CoreFrameStructureInterface fs)
    {
        if( null != fs){
            // Double doors skip the stampable default width and use the standard size.
            if( !isDoubleDoor() ){
                // Get the width Attribute for the Stampable segment and if it is
                // an attribute it will have the door size.
                Attribute a = fs.getAttributeObject("StampableSegmentDefaultWidth");
                if(null != a && a instanceof FloatAttribute )
                    return ((FloatAttribute)a).getCurrentValue();
            }
            return getDoorSizeForAttHACK( fs );
        }
        // Without a frame structure the size is 40.
        return 40.0F;
    }

    /**
     * Returns The door size for doors from the named frame style.
     */
    public float getDoorSizeForAttHACK(String styleName){
        // A style without a frame structure gives 40 through calculateDoorSize.
        CoreFrameStructureInterface  fs = StyleUtilities.getFrameStructureByName(styleName);
        return calculateDoorSize(fs);
    }

    /**
     * Returns The door size for doors from the first frame structure child.
     */
    public float getDoorSizeForAttHACK(){
        CoreFrameStructureInterface  fs = getFirstFrameStructureChild();
        return calculateDoorSize(fs);
    }

    /**
     * Returns the standard door size of the given frame structure.
     */
    public float getDoorSizeForAttHACK( CoreFrameStructureInterface fs){
        // Needs a non-null frame structure.
        return fs.getStandardDoorSize();

    }

    public boolean isDoor() {
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
        if( null != fs ) return fs.isDoor();
        return false;
    }

    public boolean isDoubleDoor() {
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
        if( null != fs ) return fs.isDoubleDoor();
        return false;
    }

    /**
     * getDoorConfiguration returns Double for double doors, and the double-door test excludes them
     * here as well.
     */
    public boolean isLeftHandDoor() {
        return this.getDoorConfiguration().equals( doorConfigurationType[0] ) && !isDoubleDoor();
    }

    public boolean isRightHandDoor() {
        return this.getDoorConfiguration().equals( doorConfigurationType[1] ) && !isDoubleDoor();
    }

    private CoreFrameStructureInterface createFrameStructure(){
        // A null style name builds nothing; otherwise the name is stored as the last clone style
        // before building.
        String frameStyleName = getCurrentFrameStyleName();

        if( frameStyleName == null )
            return null;
        else
            setFrameStyleNameLastClone(frameStyleName);


        // For wall remainders the frame structure is created by the wall remainder
        // intersection at either end of the segment
        if (isCreatedFromWallRemainderIntersection) {
            // Remainder segments take their structure from a wall remainder intersection, the
            // start one first and then the end one; with neither the result is null. Each result
            // is marked integrated and records the type it was created from.
            AbstractIntersection is = getIntersectionForSegment(true);            
            if (is != null && is.isWallRemainderIntersection(this.getParentSubWall())) {
                CoreFrameStructureInterface fs = is.createFrameStructure();
                if (fs!=null) {
                    fs.setIntegrated(true);
                    fs.setLwTypeCreatedFrom(Solution.lwTypeObjectByName(fs.getCurrentType().getId()));
                }
                return fs;
            } else {
                is = getIntersectionForSegment(false);
                if (is!=null && is.isWallRemainderIntersection(this.getParentSubWall())){
                    CoreFrameStructureInterface fs = is.createFrameStructure();
                    if (fs!=null){
                        fs.setIntegrated(true);
                        fs.setLwTypeCreatedFrom(Solution.lwTypeObjectByName(fs.getCurrentType().getId()));
                    }
                    return fs;
                }
            }
            return null;
        } else {
            // This is the default case, that you don't have a wallRemainder.
            CoreFrameStructureInterface fs = StyleUtilities.getFrameStructureByName(frameStyleName);
            // The default path takes the style's frame structure and marks it integrated. It flags
            // a height change when the current child differs in y by more than 0.1.
            if(null != fs){
                fs.setIntegrated(true);
                CoreFrameStructureInterface childFs = this.getFirstFrameStructureChild();
                if(null != childFs && !MathUtilities.isSameFloat(childFs.getYDimension(),fs.getYDimension(),0.1f ))
                    setDifferentHeightWithFactory( true );
               
            	// Set the original base profile type to match that of the style
            	StyleInterface ss = StyleUtilities.getFrameStyleByName(frameStyleName);
            	// The original profile follows the style, so getBaseGapDiff measures against the
            	// style's profile.
            	if (ss!=null) {
            		setOriginalBaseProfileType(ss.getBaseProfileType());
            	}            
            }
            return fs;
        }
    }

    /**
     * Cleared at the end of each solve.
     */
    public void setDifferentHeightWithFactory( boolean changed ){
        this.differentHeightWithFactory = changed;
    }

    /**
     * True if this wall segment's first frame structure had a different height
     * than the frame structure of its style.
     */
    public boolean isDifferentHeightWithFactory(){
        return differentHeightWithFactory;
    }

    /**
     * Returns the first child in child order that is a frame structure; this choice decides every
     * query that delegates to it.
     */
    public CoreFrameStructureInterface getFirstFrameStructureChild(){
        CoreFrameStructureInterface fs = null;
        EntityObject child = null;
        Iterator i = getChildren();
        while(i.hasNext()){
            child = (EntityObject) i.next();
            if( child instanceof CoreFrameStructureInterface ){
                fs = (CoreFrameStructureInterface) child;
                return fs;
            }
        }
        return null;
    }

    /**
     * A child could be a frame or it could be a frame structure that contains frames.
     * This function returns the frames from the structures and the frames from the
     * children list.
     */
    public List<AbstractFrame> getFrameChildren(){
        // Direct frame children are kept as they are, and each frame structure child is replaced
        // by its sorted frames, in child order.
        List children = new LinkedList();
        CoreFrameStructureInterface fs = null;
        AbstractFrame frame = null;
        EntityObject child = null;
        Vector childrenVector = getChildrenVector();
        Iterator i = childrenVector.iterator();
        while( i.hasNext() ){
            child = (EntityObject)i.next();
            if( child instanceof AbstractFrame ){
                frame = ( AbstractFrame )child;
                children.add(frame);
            } else if( child instanceof CoreFrameStructureInterface ){
                // Return a list of the frames instead of the FrameStructure
                fs = (CoreFrameStructureInterface) child;
                Collection fsFrames = fs.getSortedFrames(false);
                Iterator fsI = fsFrames.iterator();
                while(fsI.hasNext()){
                    frame = (AbstractFrame)fsI.next();
                    children.add(frame);
                }
            }
        }
        return children;
    }

    /**
     * A wall segment is multistyle when its segment type is mixed and its first
     * frame structure holds exactly one frame.
     * @return    Is this a multistyle wall segment
     */
    public boolean isMultiStyleWall(){
    	// Needs the Mixed segment type and exactly one frame in the first structure. Example:
    	// Mixed with two frames is not multistyle.
    	CoreFrameStructureInterface fs = this.getFirstFrameStructureChild();
        if (fs != null) {
            // there is a structure should test for mixed type
            String segmentType = getAttributeValueAsString("DWL_Segment_Type");
            if (segmentType != null && segmentType.equals("Mixed")) {
                if (fs.getFrames().size() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tiles come from the first frame structure, with an empty vector otherwise.
     */
    public Vector<GenericTile> getAllGenericTiles() {
        Vector<GenericTile> children = new Vector<GenericTile>();

        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
        if(null != fs)
            children = fs.getAllGenericTiles();
        return children;
    }

    /**
     * Copies the side's tiles into a new vector, so callers can change it freely.
     */
    public Vector<GenericTile> getAllGenericTilesForSide(int side){
        Vector<GenericTile> children = new Vector<GenericTile>();
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
          if(null != fs)
                children.addAll( fs.getAllGenericTilesForSide( side ) );
        return children;
    }

    /**
     * Only the first frame structure is destroyed.
     */
    private void deleteChildFrame() {
        EntityObject fs = ( EntityObject ) getFirstFrameStructureChild();
        if( null != fs )
            fs.destroy();
    }

    /**
     * Additive or whole-outline clicks cycle the selection between the wall set, the sub wall and
     * this segment; other clicks use the base handling. The parent sub wall and its wall set must
     * exist.
     */
    public void handleSelect(boolean handleAdditiveSelections,
            boolean justSelectWholeOutline, boolean handleModifierSelections) {
        if(handleAdditiveSelections || justSelectWholeOutline ){
            AbstractSubWall subWallToSelect = getParentSubWall();
            AbstractWallSet wallSetToSelect = subWallToSelect.getParentWallSet();

            // Whole outline selects every segment of the wall set and then deselects this one.
            if (justSelectWholeOutline) {
                // Select the entire wall
                wallSetToSelect.selectAllSegments();
                this.setSelected(false);
            } else {
                // A selected wall set steps down: to the sub wall when there are several,
                // otherwise to the sub wall for additive clicks and to this segment for plain
                // ones.
                if( wallSetToSelect.isSelected() ){
                    // If the wall set is selected, unselect it and select the sub wall
                    // or this segment instead
                    wallSetToSelect.setSelected(false);
                    if (wallSetToSelect.getSubWallCount()>1){
                        subWallToSelect.setSelected(true);
                    } else {
                        // With only one sub wall, the sub wall is selected only for
                        // additive selections
                        if (handleAdditiveSelections) {
                            subWallToSelect.setSelected(true);
                        } else {                        
                            this.setSelected(true);
                        }
                    }
                } else if (subWallToSelect.isSelected()){
                    // A selected sub wall steps down to this segment.
                    subWallToSelect.setSelected(false);
                    this.setSelected(true);
                } else if (this.isSelected()) {
                    // A selected segment steps back up to the wall set on a plain click, and is
                    // deselected on an additive one.
                    if (!handleAdditiveSelections){
                        wallSetToSelect.setSelected(true);
                    } else {
                        // Additive selection on a selected segment, so unselect it
                        this.setSelected(false);
                    }
                } else if (!handleAdditiveSelections) {
                    // There is nothing of interest selected, select the wall set
                    wallSetToSelect.setSelected(true);
                } else if (wallSetToSelect.areAnySubWallsSelected()) {
                    // A sub wall of the wall set is selected: select the sub wall, or this
                    // segment if the sub wall already has selected children
                    if (!subWallToSelect.areAnyChildrenSelected()){
                        subWallToSelect.setSelected(true);
                    } else {
                        this.setSelected(true);
                    }
                } else if (subWallToSelect.isSelected() || subWallToSelect.areAnyChildrenSelected()) {
                    // Sub wall to Select is selected...                
                    this.setSelected(true);
                } else if (!wallSetToSelect.areAnyChildrenSelected()){
                    // Nothing in the wall set selected selects the whole wall set; otherwise the
                    // sub wall is selected.
                    wallSetToSelect.setSelected(true);
                } else {
                    subWallToSelect.setSelected(true);
                }
            }
        }else {
            super.handleSelect( handleAdditiveSelections, justSelectWholeOutline, handleModifierSelections );
        }
    }

    /**
     * Builds the selection levels: wall set and segment, with the sub wall between them when the
     * wall set has more than one sub wall. The parent sub wall must exist.
     */
    public SelectionGroup[] createOwnSelectionGroups() {
        AbstractSubWall subWallToSelect = getParentSubWall();
        AbstractWallSet wallSetToSelect = subWallToSelect.getParentWallSet();
        SelectionGroup wallSetGroup = SelectionGroup.createGroup("AbstractWallSet", wallSetToSelect);
        SelectionGroup segmentGroup = SelectionGroup.createGroup("Segment", this);

        SelectionGroup[] sg = null;

        if (wallSetToSelect.getSubWallCount()>1){
            SelectionGroup subWallGroup = SelectionGroup.createGroup("SubWallSet", subWallToSelect);
            sg = new SelectionGroup[]{wallSetGroup, subWallGroup, segmentGroup};
        }else {
            sg = new SelectionGroup[]{wallSetGroup, segmentGroup};
        }
        return sg;
    }

    /**
     * Local rectangle over the width and the thickness, centred on y = 0.
     */
    public void calculateBoundingRect(){
        getLocalBoundingRect().setFrame(0.0,getYDimension() * -0.5,getXDimension(),getYDimension());
    }


    /**
     * Get the thickness of the segment: 4 by default, 1.58 for the DWL_CW_WallSegment
     * option, replaced by the thickness attributes when they are present.
     */
    public float getThickness() {
        // Later sources override earlier ones: the option default, then ArchSegmentThickness, then
        // DWL_Segment_Thickness. A value that fails to parse is logged, and the thickness found so
        // far stays.
        float pieWallSegmentThickness = 4.0f;
        if(getCurrentOption().getId().equals("DWL_CW_WallSegment")) pieWallSegmentThickness = 1.58f;

        // Example: option default 4, arch thickness "3.5" and segment thickness "2" give 2; a
        // segment thickness "abc" gives 3.5.
        if(containsAttributeKey("ArchSegmentThickness")) {
            try
            {
                pieWallSegmentThickness = Float.parseFloat( getAttributeValueAsString("ArchSegmentThickness"));
            }catch(NumberFormatException nfe){
                logger.error("AbstractWallSegment.getHalfThickness(), Not a float number inside ARCH_SEGMENT_THICKNESS attributes");
                nfe.printStackTrace();
            }catch(NullPointerException npe){
                logger.error("AbstractWallSegment.getThickness(), Not a float number inside ARCH_SEGMENT_THICKNESS attributes");
                npe.printStackTrace();
            }
        }
        if(containsAttributeKey("DWL_Segment_Thickness")) {
            try
            {
                pieWallSegmentThickness = Float.parseFloat( getAttributeValueAsString("DWL_Segment_Thickness"));
            }catch(NumberFormatException nfe){
                logger.error("AbstractWallSegment.getHalfThickness(), Not a float number inside DWL_SegmentThickness attributes");
                nfe.printStackTrace();
            }
        }
        return pieWallSegmentThickness;
    }

	/**
	 * Calculates the dimensional center point for the wall segment.
	 */
	protected void calculateDimensionsCenterPoint()
	{
		// Dimensions are re-read first, so the centre matches them.
		calculateDimensions();
		Point3f center= new Point3f(getXDimension() * 0.5f, 0, getZDimension() * 0.5f);
		// For the DWL_CW_WallSegment option the centre sits near one face instead of the middle.
		// Example: thickness 1.58 gives y = -0.74 on side A and 0.79 on side B.
		if(getCurrentOption().getId().equals("DWL_CW_WallSegment"))
		{
			float yPt= (-getYDimension() * 0.5f) + 0.05f;
			if(!isSideA())
				yPt= -yPt + 0.05f;
			center= new Point3f(getXDimension() * 0.5f, yPt, getZDimension() * 0.5f);
		}
		setGeometricCenterPointLocal(center);
	}
	

    /**
     * Determine if a point is contained within this bounding cube.
     * * p -- world space point
     * * return boolean true -- if contained, false otherwise
     */	
	public boolean contains(Point3f p)
	{
	    // The world point is taken into local space through the inverted world matrix and tested
	    // against the local bounding cube.
	    Matrix4f instanceTransform = new Matrix4f(getEntWorldSpaceMatrix());
	    instanceTransform.invert();

	    Point3f localPoint = new Point3f(p);
	    instanceTransform.transform(localPoint);
	    
	    
	    return getBoundingCube().intersect(localPoint);
	}

    public boolean containsExcludedPoint(Point3f p)
    {
        Matrix4f instanceTransform = new Matrix4f(getEntWorldSpaceMatrix());
        instanceTransform.invert();

        Point3f localPoint = new Point3f(p);
        instanceTransform.transform(localPoint);
        
        boolean contains = getBoundingCube().intersect(localPoint);
        
        // Points within 0.001 of either end in x are excluded, so touching an end does not count
        // as inside.
        return contains && !MathUtilities.isSameFloat(0f,localPoint.x, .001f) && !MathUtilities.isSameFloat(getXDimension(), localPoint.x, .001f);
    }

	/**
	 * Returns a string representation of this abstract wall segment.
	 *
	 * @return String Returns a string representation of this segment
	 */
	public String toString()
	{
		// Shows the control attribute, the style name and the assembly index before the base text.
		String segmentName = getAttributeValueAsString( getStyleNameAttributeName() );
		return "AbstractWallSegment("+getAttributeValueAsString("DWL_Segment_Control")+"): "+segmentName+", " +
				"AssemblyIndex: "+getAssemblyIndex()+", "+super.toString();
	}

	/**
	 * Gap of the current base profile; calculateNamedPoints passes it through mmToInch.
	 */
	public float getFrameBottomGap() {
		return getBaseProfileType().getGap();
	}

	public GenericBaseProfileType getBaseProfileType() {
		return baseProfileType;
	}
	
	public GenericBaseProfileType getOriginalBaseProfileType()
	{
	    return originalBaseProfileType;
	}
    
	/**
	 * Changes the profile without touching frames; the original profile follows the new value.
	 */
	public void setBaseProfileTypeOnly(GenericBaseProfileType baseProfile)
	{
		if (baseProfileType != baseProfile)
		{
			baseProfileType = baseProfile;
            setOriginalBaseProfileType(baseProfileType);
		}
	}
	
	/**
	 * Marks the segment resized and each frame's bottom profile as changed, so a segment without
	 * frames is not marked resized. Non-door segments keep the old profile as the original; doors
	 * take the new one.
	 */
	public void setBaseProfileType(GenericBaseProfileType baseProfile) {
		if (baseProfileType != baseProfile) {
            for (AbstractFrame frame : getFrames()) {
                setResized(true);
                frame.setBottomProfileChanged();
            }
            if(!isDoor())
                setOriginalBaseProfileType(baseProfileType);
            else
                setOriginalBaseProfileType(baseProfile);
			baseProfileType = baseProfile;
		}
	}

	public float getWallTopGap() {
		return wallTopGap;
	}
	
	public void setWallTopGap(float gap)
	{
		wallTopGap = gap;
	}
	
	/**
	 * Seismic when the attribute says yes in any case, or when the segment is a double barn door.
	 */
	public boolean isSeismic()
	{
		boolean seismic = false;
		Attribute seismicAtt = getAttributeObject("DWL_Wall_Seismic");
		if(seismicAtt != null)
			seismic = "yes".equalsIgnoreCase(seismicAtt.getValueAsString());
		return seismic || (isDoubleDoor() && isBarnDoor());
	}

	/**
	 * Seismic segments mark the summary before the base class adds them.
	 */
	public void addToQuoteSummary(QuoteSummary summary)
	{
		if(isSeismic())
			summary.setSeismic();
		super.addToQuoteSummary(summary);
	}
	

	public Ice2DNode getIce2DNode(){
		return paintableNode;
	}
	
	/**
	 * Only the two solid door options yield their GenericTile descendants, in breadth-first order;
	 * anything else gives an empty iterator. The first frame structure child must exist.
	 */
	protected Iterator createSelectionDoorTileIterator() {
		Vector<EntityObject> childrenVector = new Vector<EntityObject>();
		String childType = ((TypeableEntity)getFirstFrameStructureChild()).getCurrentOption().getId();
		if( childType.equalsIgnoreCase( "DWL_BarnSolidDoor" ) || childType.equalsIgnoreCase( "DWL_PivotSolidDoor" ) ){
			Iterator i = getBreadthFirstEnumerationIterator();
			while( i.hasNext() ){
				EntityObject obj = (EntityObject)i.next();
				if( obj instanceof GenericTile )
					childrenVector.add( obj );
			}
		}
		return childrenVector.iterator();
	}

	
	/**
	 * Index of the current hand, with Double mapping to 0.
	 */
	public int getDoorConfigurationType() {
		return getDoorConfigurationType(getDoorConfiguration());
	}

	public int getDoorFixedSideOption()
	{
		return doorFixedSideConfiguration.getValue();
	}
	
	public int getDoublePivotDoorStyleConfiguration()
	{
		return doublePivotDoorStyleConfiguration.getValue();
	}

	public void setDoublePivotDoorStyleConfiguration( int option )
	{
		doublePivotDoorStyleConfiguration.setValue(option);
	}

	public void setDoorFixedSideOption( int option )
	{
		doorFixedSideConfiguration.setValue(option);
	}
	
	
	
	/**
	 * Unknown text gives 0. Example: "Right Hand" gives 1 and "Double" gives 0.
	 */
	public static int getDoorConfigurationType(String config) {
		for (int i = 0; i < doorConfigurationType.length; i++) {
			if (config.equals(doorConfigurationType[i])) {
				return i;
			}
		}
		return 0;
	}

	
	/**
	 * Pivot and pass-through tests come from the first frame structure.
	 */
	public boolean isPivotDoor() {
		CoreFrameStructureInterface first = getFirstFrameStructureChild();
		if (first != null) return first.isPivotDoor();
		return false;
	}


	public boolean isPassThroughDoor() {
		CoreFrameStructureInterface first = getFirstFrameStructureChild();
		if (first != null) return first.isPassThroughDoor();
		return false;
	}
	
	
	public void addDynamicAttributeForDoor() {
		addDynamicAttributeForDoorFromFrame();
	}
	
	/**
	 * The frame structure adds door attributes to this segment; nothing happens without one.
	 */
	private void addDynamicAttributeForDoorFromFrame() {
		CoreFrameStructureInterface first = getFirstFrameStructureChild();
		if (first != null) {
			first.addDynamicAttributeForDoorFromFrame(this);
		}
	}
	
	/**
	 * Clockwise steps through four states. Example from Left Hand unflipped: Right Hand flipped,
	 * then Left Hand flipped, then Right Hand unflipped, then back. Double doors only toggle the
	 * flip.
	 */
	public void rotateDoorCW() {
		String segmentFlipAttName = "Segment_Flip";
		
		if (isDoubleDoor()) {
			modifyAttributeValue(segmentFlipAttName, !getSegmentFlip() + "");
		} else if (getDoorConfiguration().equals(doorConfigurationType[0])) {
			modifyAttributeValue(segmentFlipAttName, !getSegmentFlip() + "");
			modifyAttributeValue("DWL_DoorHand", doorConfigurationType[1]);
		} else
			modifyAttributeValue("DWL_DoorHand", doorConfigurationType[0]);
		
		// The segment and a door or barn door frame structure are marked for solving.
		setModified(true);
		CoreFrameStructureInterface first = getFirstFrameStructureChild();
		if (first != null && (first.isBarnDoor() || first.isDoor()))
			first.setModified(true);
	}

	/**
	 * Counter-clockwise reverses rotateDoorCW. Example: from Left Hand unflipped it goes to Right
	 * Hand unflipped, which clockwise turns back. The hand attribute is created first when
	 * missing.
	 */
	public void rotateDoorCCW() {
		if(!containsAttributeKey("DWL_DoorHand")){
			createNewAttribute("DWL_DoorHand", doorConfigurationType[0]);
		}
		String segmentFlipAttName = "Segment_Flip";
		
		if (isDoubleDoor()) {
			modifyAttributeValue(segmentFlipAttName, !getSegmentFlip() + "");
		} else if (getDoorConfiguration().equals(doorConfigurationType[0])) {
			modifyAttributeValue("DWL_DoorHand", doorConfigurationType[1]);
		} else {
			modifyAttributeValue(segmentFlipAttName, !getSegmentFlip() + "");
			modifyAttributeValue("DWL_DoorHand", doorConfigurationType[0]);			
		}
		
		setModified(true);
		CoreFrameStructureInterface first = getFirstFrameStructureChild();
		if (first != null && (first.isBarnDoor() || first.isDoor()))
			first.setModified(true);
	}
	
	private boolean setDoorFixedSideOptionFromAttribute() 
	{
		//see if there is a value in the attribute, 
		boolean changed = false;
		// The attribute text is matched without case against doorFixedSide. An unknown value or an
		// unchanged index reports no change.
		if(containsAttributeKey("DWL_ChooseFixedSide"))
		{
			String attVal = getAttributeValueAsString("DWL_ChooseFixedSide");
			int match = getIndexOfMatchingOption(doorFixedSide, attVal);
			if(match != -1 && match != getDoorFixedSideOption())
			{
				changed = true;
				setDoorFixedSideOption(match);
			}
		}
		return changed;
	}

	/**
	 * Same matching against doublePivotDoorStyle.
	 */
	private boolean setDoublePivotDoorStyleFromAttribute()
	{
		//see if there is a value in the attribute, 
		boolean changed = false;
		if(containsAttributeKey("DWL_DoublePivotDoorStyle"))
		{
			String attVal = getAttributeValueAsString("DWL_DoublePivotDoorStyle");
			int match = getIndexOfMatchingOption(doublePivotDoorStyle, attVal);
			if(match != -1 && match != getDoublePivotDoorStyleConfiguration())
			{
				changed = true;
				setDoublePivotDoorStyleConfiguration(match);
			}
		}
		return changed;
	}

	private boolean setDoubleBarnDoorStyleFromAttribute()
	{
		boolean changed = false;
		return changed;
	}
	
	/**
	 * Case-insensitive position of the value in the options, or -1.
	 */
	protected int getIndexOfMatchingOption(String[] options, String value)
	{
		for(int i = 0; i < options.length; i++)
		{
			if(value.equalsIgnoreCase(options[i]))
				return i;
		}
		return -1;
	}
	
	
	/**
	 * Ignored when the segment has no DWL_Segment_Type attribute.
	 */
	public void setSegmentsType(String attValue) {
		if (containsAttributeKey("DWL_Segment_Type"))
			getAttributeObject("DWL_Segment_Type").setCurrentValueAsString(attValue);
	}
	
	/**
	 * Flattens the frames of every frame structure child into one vector; frames held directly as
	 * children are not included, unlike getFrameChildren.
	 */
	public Collection<AbstractFrame> getFrames() {
		Vector<AbstractFrame> frames = new Vector<AbstractFrame>();
		EntityObject obj = null;
		for (Iterator i = getChildrenVector().iterator(); i.hasNext();) {
			obj = (EntityObject)i.next();
			if (obj instanceof CoreFrameStructureInterface) {
				Collection<AbstractFrame> childFrames = ((CoreFrameStructureInterface)obj).getFrames();
				for (AbstractFrame frame : childFrames) {
					frames.add( frame );
				}
			}
		}
		return frames;
	}
	
	public boolean isFrameSolver() {
		return false;
	}

    /**
     * Side B exists when the first structure has a two-sided frame or is not a frame at all.
     */
    @Override
    public boolean hasSideB()
    {
        return getFirstFrameStructureChild() != null && (getFirstFrameStructureChild().hasTwoSideFrame() || !getFirstFrameStructureChild().isFrame());
    }

	/**
	 * The tag is the parent's tag plus ":S" and the one-based assembly index. Example: parent W3
	 * and index 0 give W3:S1.
	 */
	protected int resetManufactureTag(int structuralIndex) {
	    setManufactureTag(getParentEntity().getManufactureTag() + ":S" + (getAssemblyIndex() + 1));
		
		// Children are numbered from 1 under this tag.
		resetManufactureTagChildren(1);

		// don't increment for next sibling they use same tag.
		return structuralIndex;
	}

	/**
	 * Quote sub heading and its index come from the first frame structure, with null and -1
	 * without one.
	 */
	public String getQuoteSubHeading() {
		if (getFirstFrameStructureChild() != null)
			return ((TypeableEntity)getFirstFrameStructureChild()).getQuoteHeading();
		return null;
	}
	


	public float getQuoteSubHeadingIndex() {
		if(getFirstFrameStructureChild() != null)
			return ((TypeableEntity)getFirstFrameStructureChild()).getQuoteHeadingIndex();
		return -1;
	}
	
	
	/**
	 * Doors take the heading from their frame structure.
	 */
	public String getQuoteHeading()
	{
		String quoteHeading = new String();
		if(isDoor()){
			quoteHeading= ((TypeableEntity)getFirstFrameStructureChild()).getQuoteHeading();
		}
		else{
			quoteHeading= super.getQuoteHeading();
		}
		return quoteHeading;
	}
	
	/**
	 * Doors use a fixed heading index; other segments use the base class index.
	 */
	public float getQuoteHeadingIndex()
	{
		float quoteIndex = 0;
		if(isDoor()){
			quoteIndex = 184.0f;
		}
		else{
			quoteIndex = super.getQuoteHeadingIndex();
		}
		return quoteIndex;
	}

	/**
	 * Width and height formatted in the current units.
	 */
	public String getQuoteDetailLine() {
		return "Width: " + MeasurementUtility.parseUnitToString(getXDimension()) + " x Height: " + MeasurementUtility.parseUnitToString(getZDimension());
	}
	

	/**
	 * Icon of the last clone style, not of the current attribute.
	 */
	public ImageIcon getIcon() {
		return CoreFrameFactory.getStyleImage(getFrameStyleNameLastClone());
	}
	
	public String getDestroyReason()
	{
	    return destroyReason;
	}
	
	public void setDestroyReason(String reason)
	{
	    destroyReason = reason;
	}

	/**
	 * Adds this segment's panel, then one per AbstractFrame found through
	 * getChildrenFirstAppearance.
	 */
	public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> panelForThisObject)
	{
		super.populateCollapsibleInfoPanel(panelForThisObject);
		CollapsibleInfoPanel returnPanel = new CollapsibleInfoPanel("Wall Segment");
		populateInfoPanel(returnPanel.getInfoPanel());
		panelForThisObject.add(returnPanel);
		for (Iterator iterator = getChildrenFirstAppearance(AbstractFrame.class, true).iterator(); iterator.hasNext();)
		{
			AbstractFrame frame = (AbstractFrame)iterator.next();
			frame.populateCollapsibleInfoPanel(panelForThisObject);
		}
	}
	
	/**
	 * Lays the panel out as a four-column grid, filling a row per item with counter as the row
	 * index; labels go in column 1 and values in column 2.
	 */
	public void populateInfoPanel(final JPanel infoPanel)
	{
	    // set up attribute for panel that are going to be added below
		Font f=infoPanel.getFont();
		GridBagLayout gbL = new GridBagLayout();
		int cw[]= new int[] {20,70,70,20};
		double cwt[] = new double[] {0,0,1,0};
		int rh[] =  new int[] {0,70,15,15,15,15,15,15,15,15,15,15, 15, 15,0};
		double rht[]= new double[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		gbL.rowWeights = rht;
		gbL.rowHeights = rh;
		gbL.columnWeights = cwt;
		gbL.columnWidths = cw;
		infoPanel.setLayout(gbL);
	
		// Standard ice object information for every ice object
		GridBagConstraints c = new GridBagConstraints();
		int counter = 1;
		c.gridx = 1;
		c.gridy = counter++;
		c.fill = GridBagConstraints.BOTH;
		String segmentName = getFrameStyleNameLastClone();
		ImageIcon segIcon = CoreFrameFactory.getStyleImage(segmentName);
		JLabel sampleImageLabel = new JLabel(segIcon);
		sampleImageLabel.setBackground(IceBoxConstants.FOREVER_BLUE);
		GuiUtilities.addLabelToPanelUsingGBC(segmentName + " :",infoPanel,f,c);
		c.gridx = 2;
		GuiUtilities.addComponentToPanelUsingGBC(sampleImageLabel,infoPanel,f,c);
	
		c.gridx = 1;
		c.gridy = counter++;
		GuiUtilities.addLabelToPanelUsingGBC("Length: ",infoPanel,f,c);
		c.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getLength()),infoPanel,f,c);
	
		c.gridx = 1;
		c.gridy = counter++;
		GuiUtilities.addLabelToPanelUsingGBC("Height: ",infoPanel,f,c);
		c.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getHeight()),infoPanel,f,c);
	
		c.gridx = 1;
		c.gridy = counter++;
		GuiUtilities.addLabelToPanelUsingGBC("Thickness: ",infoPanel,f,c);
		c.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getThickness()),infoPanel,f,c);
	
		c.gridx = 1;
		c.gridy = counter++;
		GuiUtilities.addLabelToPanelUsingGBC("BasePoint World: ",infoPanel,f,c);
		
		c.gridx = 2;
		GuiUtilities.addLabelToPanelUsingGBC(getBasePointWorldSpace()+"",infoPanel,f,c);

			// Door segments add their door tags, hardware, hand, deadlocks and glass tile drawing
			// numbers, each on its own row.
			c.gridx = 1;
			c.gridy = counter++;
			GuiUtilities.addLabelToPanelUsingGBC("Horizontals: ",infoPanel,f,c);
	
			// Show HardWare List for Doors
			if (isDoor())
			{
				CoreFrameStructureInterface first = getFirstFrameStructureChild();
				// Needs a solution, and the first frame structure supplies the deadlocks below.
				String tagList = getDoorTags("",getSolution().getSolutionSetting());
				c.gridx = 1;
				c.gridy = counter++;
				GuiUtilities.addLabelToPanelUsingGBC("Door tag: ",infoPanel,f,c);
				c.gridx = 2;
				GuiUtilities.addLabelToPanelUsingGBC(tagList,infoPanel,f,c);
				
				for (Iterator i = new TypeIterator(breadthFirstEnumeration(),GenericDoorHardware.class); i.hasNext();)
				{
					GenericDoorHardware hardware = (GenericDoorHardware) i.next();
					c.gridx = 1;
					c.gridy = counter++;
					GuiUtilities.addLabelToPanelUsingGBC("Hardware: ",infoPanel,f,c);
					c.gridx = 2;
					GuiUtilities.addLabelToPanelUsingGBC(hardware.getDescription(),infoPanel,f,c);
				}
	
				c.gridx = 1;
				c.gridy = counter++;
				GuiUtilities.addLabelToPanelUsingGBC("Handedness: ",infoPanel,f,c);
				c.gridx = 2;
				GuiUtilities.addLabelToPanelUsingGBC(getDoorConfiguration(),infoPanel,f,c);
				Vector deadLocks = first.getGenericDoorLocks();
				String deadLock = null;
				String fixedSideInfo = "";
				for(int i=0; i<deadLocks.size();i++){
					deadLock =((GenericDoorLock)deadLocks.get(i)).getAttributeValueAsString("DWL_Deadlock_Type");
					c.gridx = 1;
					c.gridy = counter++;
					GuiUtilities.addLabelToPanelUsingGBC("Deadlock: ",infoPanel,f,c);
					c.gridx = 2;
					GuiUtilities.addLabelToPanelUsingGBC(deadLock,infoPanel,f,c);
				}
				
				for (Iterator i = new TypeIterator(breadthFirstEnumeration(),GenericDoorTileInterface.class); i.hasNext();)
				{
					GenericDoorTileInterface glassTile = (GenericDoorTileInterface) i.next();
					if (glassTile.isGlassTile())	
					{
						c.gridx = 1;
						c.gridy = counter++;
						GuiUtilities.addLabelToPanelUsingGBC("Glass Tile Drawing Number: ",infoPanel,f,c);
						c.gridx = 2;
						GuiUtilities.addLabelToPanelUsingGBC(glassTile.getDrawingNumber(),infoPanel,f,c);
					}
	
				}
				
			}
	}

    /**
     * The start and end plan points, P1 and P2 in world space, flattened onto z = 0.
     */
    @Override
    public Vector getDimensionPoints() {
        Vector points = new Vector();
        Point3f start = new Point3f(getNamedPointWorld("P1"));
        start.z = 0;
        Point3f end = new Point3f(getNamedPointWorld("P2"));
        end.z = 0;
        points.add(start);
        points.add(end);
        return points;
    }

    /**
     * Returns only one ILinePaintable object; the first one it finds in the getParentEntity() object
     * stream
     * @return the first ILinePaintable object found in the ancestor tree
     */
    @Override
    public TransformableEntity getParentILinePaintable() {
        // Walks up through parent entities and stops at the first ILinePaintable, or returns null.
        TransformableEntity tempEntity = null;
        EntityObject baseEntity = getParentEntity();
        while (baseEntity != null) {
            if (baseEntity instanceof ILinePaintable) {
                tempEntity = (TransformableEntity) baseEntity;
                break;
            } else {
                baseEntity = baseEntity.getParentEntity();
            }
        }
        return tempEntity;
    }

    /**
     * Null when the direct parent is not a sub wall.
     */
    @Override
    public AbstractSubWall getParentSubWall() {
        AbstractSubWall wall = null;
        if (getParentEntity() instanceof AbstractSubWall) {
            wall = (AbstractSubWall) getParentEntity();
        }
        return wall;
    }

    /**
     * Copies the old sub wall's value onto this segment's attribute when they differ, then stores
     * the current attribute under the old key so lookups by that key reach it.
     */
    public void resetAttributeFromSubWall(AbstractSubWall old, String key) {
        Attribute oldAtt = old.getAttributeObject(key);
        if (oldAtt != null) {
            Attribute currAtt = getAttributeObject(key);
            // Reset value
            if (currAtt != null && !oldAtt.equals(currAtt)) {
                setModified(true);
                currAtt.setCurrentValueAsString(oldAtt.getValueAsString());
            }
            // Reset link so it reads things
            getAttributeHashMap().put(oldAtt.getKey(), currAtt);
        }
    }

    /**
     * Takes over the old sub wall's frame style when it differs, and marks the segment modified.
     */
    @Override
    public void resetFrameStyleFromSubWall(AbstractSubWall old) {
        String oldFrame = old.getFrameStyle();
        if (oldFrame != null) {
            Attribute curr = getAttributeObject("DWL_Frame_Style_Name");
            if (curr != null && !oldFrame.equals(curr.getValueAsString())) {
                setModified(true);
                curr.setCurrentValueAsString(oldFrame);
            }
            // Reset link so it reads things
            if (curr != null) {
                getAttributeHashMap().put(curr.getKey(), curr);
            }
        }
    }

    /**
     * Only the thickness is reset.
     */
    @Override
    public void resetDimensionsFromSubWall(AbstractSubWall old) {
        resetAttributeFromSubWall(old, "DWL_Segment_Thickness");
    }

    /**
     * First frame structure by child index; it matches getFirstFrameStructureChild.
     */
    private CoreFrameStructureInterface getStyleFrameStructure() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildEntityAt(i) instanceof CoreFrameStructureInterface) {
                return (CoreFrameStructureInterface) getChildEntityAt(i);
            }
        }
        return null;
    }

    /**
     * Fits the elevation into the canvas while keeping its aspect ratio, and centres it along the
     * axis with room to spare. Two-sided structures widen the width to side B plus the width plus
     * 12.
     */
    private Transform3D calcViewTransform(float xDim, float sideABWidth, float canvasWidth, float canvasHeight) {
        CoreFrameStructureInterface frame = getStyleFrameStructure();
        if (frame != null && (frame.hasTwoSideFrame() || !frame.isFrame())) {
            xDim = sideABWidth + xDim + 12.0F;
        }


        float sideViewX = getZDimension();
        float xScale = canvasWidth / xDim;
        float yScale = canvasHeight / sideViewX;
        float dx = 0;
        float dy = 0;
        float scale = 1;
        // Example: canvas 320 by 240, width 48, height 108 gives scales 6.67 and 2.22. The
        // smaller, 2.22, wins, and dx = (320 - 106.7) / 2, about 106.7.
        if (xScale < yScale) {
            scale = xScale;
            dy = (canvasHeight - (sideViewX * xScale)) / 2;
        } else {
            scale = yScale;
            dx = (canvasWidth - (xDim * yScale)) / 2;
        }

        Transform3D transform = new Transform3D();
        Vector3d translate = new Vector3d(dx, (scale * sideViewX) + dy, 0);
        Vector3d rotate = new Vector3d(Math.PI / 2, 0.0, 0.0);
        Vector3d scaleVector = new Vector3d(scale, scale, scale);
        Transform3D scaleTransform = new Transform3D();
        scaleTransform.setIdentity();
        scaleTransform.setScale(scaleVector);
        Transform3D translateTransform = new Transform3D();
        translateTransform.setIdentity();
        translateTransform.setTranslation(translate);
        Transform3D rotateTransformX = new Transform3D();
        Transform3D rotateTransformY = new Transform3D();
        Transform3D rotateTransformZ = new Transform3D();
        rotateTransformX.setIdentity();
        rotateTransformY.setIdentity();
        rotateTransformZ.setIdentity();
        rotateTransformX.rotX(rotate.x);
        rotateTransformY.rotY(rotate.y);
        rotateTransformZ.rotZ(rotate.z);

        // The product applies scale first, then a 90 degree x rotation that turns height into -y,
        // then the translation that lifts the floor to scale x height + dy.
        transform.setIdentity();
        transform.mul(translateTransform);
        transform.mul(rotateTransformZ);
        transform.mul(rotateTransformY);
        transform.mul(rotateTransformX);
        transform.mul(scaleTransform);
        return transform;
    }

    /**
     * Builds the image transform and returns the image size. x and y each divide a dimension by
     * itself, so the scale mirrors y only. Two-sided structures widen the width to 2 x width + 15,
     * and barn doors add 30 on each side.
     */
    protected Dimension calcViewTransform(Transform3D transform) {
        float xDim = getXDimension();
        float yDim = getZDimension();
        float x = xDim / getXDimension();
        float y = yDim / getZDimension();

        CoreFrameStructureInterface frame = getStyleFrameStructure();
        if (frame != null && (frame.hasTwoSideFrame() || !frame.isFrame())) {
            xDim = 2.0F * xDim + 15.0F;
        }
        float echoXOffset = 30.0F;
        // Example: width 36, two-sided barn door gives 72 + 15 + 60 = 147.
        if (isBarnDoor()) {
            xDim += 2.0F * echoXOffset;
        }


        Vector3d scaleVector = new Vector3d(x, -y, 1.0);
        Vector3d translate = null;
        if (isBarnDoor()) {
            translate = new Vector3d(echoXOffset, yDim, 0.0);
        } else {
            translate = new Vector3d(0.0, yDim, 0.0);
        }
        Vector3d rotate = new Vector3d(Math.PI / 2, 0.0, 0.0);
        Transform3D scaleTransform = new Transform3D();
        scaleTransform.setIdentity();
        scaleTransform.setScale(scaleVector);
        Transform3D translateTransform = new Transform3D();
        translateTransform.setIdentity();
        translateTransform.setTranslation(translate);
        Transform3D rotateTransformX = new Transform3D();
        Transform3D rotateTransformY = new Transform3D();
        Transform3D rotateTransformZ = new Transform3D();
        rotateTransformX.setIdentity();
        rotateTransformY.setIdentity();
        rotateTransformZ.setIdentity();
        rotateTransformX.rotX(rotate.x);
        rotateTransformY.rotY(rotate.y);
        rotateTransformZ.rotZ(rotate.z);

        transform.setIdentity();
        transform.mul(translateTransform);
        transform.mul(rotateTransformZ);
        transform.mul(rotateTransformY);
        transform.mul(rotateTransformX);
        transform.mul(scaleTransform);

        return new Dimension((int) xDim, (int) yDim);
    }

    /**
     * Quote images are rendered on demand by getXMLImage, so there is nothing to refresh here.
     */
    @Override
    public void refreshQuoteImage() {
    }

    /**
     * Draws side A, and side B when StyleUtilities allows it, then paints both with the fitting
     * transform.
     */
    @Override
    public void saveQuoteIcon(Graphics2D g2, Ice2DRootNode node, Matrix4f baseTransform, SolutionSetting setting, int width, int height) {
        Pair<Float, Float> widths = getSideWidths();
        float sideAWidth = widths.first;
        float sideBWidth = widths.second;
        draw2DElevation(-1, StyleUtilities.createSideANode(node, baseTransform), true, setting);
        if (StyleUtilities.drawSideB(true, this)) {
            draw2DElevation(-1, StyleUtilities.createSideBNode(node, sideAWidth, sideBWidth, baseTransform), true, setting);
        }
        node.paint(g2, calcViewTransform(sideAWidth, sideBWidth, width, height), baseTransform);
    }

    /**
     * Side A width is the largest of the segment width, any frame width and any side 0 tile width.
     * Side B starts from the largest frame width, before side A tiles count, and grows with side 1
     * tiles. Example: width 48, a frame 50 and a side 0 tile 52 give 52 and 50.
     */
    private Pair<Float, Float> getSideWidths() {
        int sideA = 0;
        int sideB = 1;
        float sideAWidth = getXDimension();
        Collection<AbstractFrame> frames = this.getFrames();
        Iterator frameIt = frames.iterator();
        while (frameIt.hasNext()) {
            AbstractFrame frame = (AbstractFrame) frameIt.next();
            if (frame.getXDimension() > sideAWidth) {
                sideAWidth = frame.getXDimension();
            }
        }

        float sideBWidth = sideAWidth;
        Vector<GenericTile> tiles = getAllGenericTilesForSide(sideA);
        for (GenericTile tile : tiles) {
            if (tile.getXDimension() > sideAWidth) {
                sideAWidth = tile.getXDimension();
            }
        }

        tiles = getAllGenericTilesForSide(sideB);
        for (GenericTile tile : tiles) {
            if (tile.getXDimension() > sideBWidth) {
                sideBWidth = tile.getXDimension();
            }
        }
        return new Pair<Float, Float>(sideAWidth, sideBWidth);
    }

    public String getStyleName() {
        return styleName;
    }

    /**
     * The name goes through the style name validator.
     */
    public void setStyleName(String styleName) {
        this.styleName = StyleUtilities.convertToValidStyleName(styleName);
    }

    /**
     * The key attribute holds the name of the attribute that holds the length; null when either
     * one is missing.
     */
    public Attribute getDesiredSegmentLengthAttribute() {
        Attribute keyValue = getAttributeObject(getSegmentLengthKeyAttributeName());
        Attribute lengthvalue = null;
        if (keyValue != null) {
            lengthvalue = getAttributeObject(keyValue.getValueAsString());
        }
        return lengthvalue;
    }

    /**
     * The flag is set on this segment before the base class spreads it further.
     */
    @Override
    public void traverseSetEditedByUser(boolean isEditedByUser) {
        setEditedByUser(isEditedByUser);
        super.traverseSetEditedByUser(isEditedByUser);
    }

    /**
     * One shared list of two counters, both starting at 0, is passed to every child, so numbering
     * continues from child to child.
     */
    private void assignAssemblyIndexForChildren() {
        Vector assemblyID = null;
        Vector manufactureAssemblyIndexList = new Vector();

        // Two index counters, both starting at zero
        manufactureAssemblyIndexList.add(0, new Integer(0));
        manufactureAssemblyIndexList.add(1, new Integer(0));

        Iterator iter = getChildren();
        while (iter.hasNext()) {
            EntityObject currentObject = (EntityObject) iter.next();
            currentObject.generateAssemblyIndexForChildren(manufactureAssemblyIndexList);
        }

    }

    /**
     * Children are numbered before the base class assigns tags.
     */
    @Override
    public void assignChildrenManufactureAssemblyIDTag() {
        assignAssemblyIndexForChildren();
        super.assignChildrenManufactureAssemblyIDTag();
    }

    /**
     * Makes the segment use 2d lod for drawing.
     */
    @Override
    public boolean use2DLOD() {
        return true;
    }

    @Override
    public boolean show2DLODBounds() {
        return false;
    }

    @Override
    public boolean isLibraryStyle() {
        return false;
    }

    /**
     * Picks the side from the mouse location against the segment's world start and end points.
     */
    @Override
    public int getElevationSide(Point3f mouseLoc) {
        return ElevationUtility.getElevationSide(this, convertPointToWorldSpace(getBasePoint3f()),
                convertPointToWorldSpace(MathUtilities.calculateNextPoint(getRotation(), getLength(), getBasePoint3f())), mouseLoc);
    }

    /**
     * The new elevation becomes a child of this segment.
     */
    @Override
    public ElevationEntity addElevation(int screenType, Point3f loc3d, int sideNumber) {
        ElevationEntity entity = ElevationUtility.getElevation(screenType, sideNumber, loc3d, this);
        addToTree(entity);
        return entity;
    }

    @Override
    public PlanDetailEntity addPlanDetail(Point3f entityBasePoint, float rotation) {
        PlanDetailEntity details = PlanDetailUtility.getPlanDetail(entityBasePoint, this, rotation);
        addToTree(details);
        return details;
    }

    /**
     * With AutoDimensions "On", one dimension spans the width, labelled at mid-width on the
     * detail's first line offset plus dimOffset. The mover listener is added only once, and
     * AutoDimensionable children add their own dimensions.
     */
    @Override
    public void populateDimensionForPlanDetail(PlanDetailEntity detail, IceDimensionUpdater updater) {
        boolean autodimension = false;
        if (containsAttributeKey("AutoDimensions")) {
            autodimension = getAttributeValueAsString("AutoDimensions").equalsIgnoreCase("On");
        }
        if (autodimension) {
            Point3f point3f = new Point3f(getWidth() / 2.0F, detail.getFirstDimensionLineOffset(), 0);
            MathUtilities.point3fAdd(point3f, dimOffset);
            IceDimension dim = updater.addDimension(this, this, new Point3f(), new Point3f(getWidth(), 0, 0), point3f, getWidth());
            if (dim.getIceNodesListeners() == null) {
                dim.addIceNodeListener(new PlanDetailDimensionMover(detail, this, dimOffset));
            }
            dim.calculateDimensionShapes();
        }
        Iterator iterator = getChildren();
        while (iterator.hasNext()) {
            EntityObject obj = (EntityObject) iterator.next();
            if (obj instanceof AutoDimensionable) {
                AutoDimensionable dimable = (AutoDimensionable) obj;
                dimable.populateDimensionForPlanDetail(detail, updater);
            }

        }

    }

    /**
     * -1 when there is no sub wall.
     */
    @Override
    public float getMaxHeight() {
        AbstractSubWall subWall = getParentSubWall();
        if (subWall != null) {
            return subWall.getMaxHeight();
        }
        return -1;
    }

    /**
     * A frame's DWL_MinSize wins, then 0 for a no-frame segment, then 6.
     */
    @Override
    public float getMinWidth() {
        float width = MIN_WIDTH_DEFAULT;

        // Check frame size
        AbstractFrameFilter filter = new AbstractFrameFilter();
        AbstractFrame frame = getChildByType(filter);
        if (frame != null && ((EntityObject) frame).containsAttributeKey("DWL_MinSize")) {
            width = ((EntityObject) frame).getAttributeValueAsFloat("DWL_MinSize");
        } else {
            if (isNoFrame()) {
                width = MIN_WIDTH_NO_FRAME;
            }
        }
        return width;
    }

    /**
     * -1 when DWL_MaxSize is missing.
     */
    @Override
    public float getMaxWidth() {
        float val = -1;
        Attribute maxWidthAttr = getAttributeObject("DWL_MaxSize");
        if (maxWidthAttr != null) {
            val = ((FloatAttribute) maxWidthAttr).getCurrentValue();
        }
        return val;
    }

    /**
     * Base tags first, then tags from extension adapters, then door tags for doors.
     */
    @Override
    public String getMultiTags(SolutionSetting setting) {
        String multitags = super.getMultiTags(setting);
        Collection<InventoryPlanTagManager> tagAdditions = new ArrayList<InventoryPlanTagManager>();
        for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
            adapter.collectFrameTags(tagAdditions, this);
        }
        for (InventoryPlanTagManager man : tagAdditions) {
            multitags = InventoryPlanTagManager.append(multitags, man, setting, false);
        }
        if (isDoor()) {
            multitags = getDoorTags(multitags, setting);
        }
        return multitags;
    }

    /**
     * Door tags are appended in the order the frame structure and the door frame supply them.
     */
    protected String getDoorTags(String multitags, SolutionSetting setting) {
        Collection<InventoryPlanTagManager> tagAdditions;
        tagAdditions = getDoorTags();
        for (InventoryPlanTagManager man : tagAdditions) {
            multitags = InventoryPlanTagManager.append(multitags, man, setting, true);
        }
        return multitags;
    }

    protected Collection<InventoryPlanTagManager> getDoorTags() {
        Collection<InventoryPlanTagManager> tagAdditions;
        tagAdditions = new ArrayList<InventoryPlanTagManager>();
        getDoorTags(tagAdditions);
        getDoorFrameTag(tagAdditions);
        return tagAdditions;
    }

    @Override
    public boolean drawElevationTag(int side) {
        return true;
    }

    /**
     * True only when the top frame is segmented and in a frame set.
     */
    public boolean hasSegmentedFrame() {
        boolean hasSegmentedFrame = false;
        AbstractFrame frame = this.getTopFrame();
        if (frame != null) {
            if (frame.isSegmented() && frame.isInFrameSet()) {
                hasSegmentedFrame = true;
            }
        }
        return hasSegmentedFrame;
    }

    public void getDoorTags(Collection<InventoryPlanTagManager> tagAdditions) {
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            frame.getDoorTags(tagAdditions);
        }
    }

    /**
     * In a frame set, the first frame reporting a door supplies its plan tag manager.
     */
    public void getDoorFrameTag(Collection<InventoryPlanTagManager> tagAdditions) {
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null && frame.isFrameSet()) {
            AbstractFrame door = null;
            Collection<AbstractFrame> frames = frame.getFrames();
            for (AbstractFrame possibleDoor : frames) {
                if (possibleDoor.isDoor()) {
                    door = possibleDoor;
                    break;
                }
            }
            if (door != null) {
                tagAdditions.add(door.getInventoryPlanTagManager());
            }
        }
    }

    /**
     * Adjacent means the candidate is the neighbour at either end, as found by getAdjacentSegment.
     */
    @Override
    public boolean isAdjacentSegmentForMerge(AbstractWallSegment possibleMergeSegment) {
        boolean isAdajcent = false;

        SegmentInterface prevSegment = getAdjacentSegment(true);
        SegmentInterface nextSegment = getAdjacentSegment(false);
        AbstractIntersection intersection = null;
        if (possibleMergeSegment == prevSegment) {
            isAdajcent = true;
            intersection = getIntersectionForSegment(true);
        }
        if (possibleMergeSegment == nextSegment) {
            isAdajcent = true;
            intersection = getIntersectionForSegment(false);
        }
        return isAdajcent;
    }

    /**
     * The frame structure's description, or the quote description without one, then ", " and each
     * unique extra description, then the stack suffix from getExternalStackDescription.
     */
    public String getAssemblyDescription() {
        String assemblyDescription = "";
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            assemblyDescription = frame.getAssemblyDescriptionForSegment();
        } else {
            assemblyDescription = getQuoteDescription();
        }
        // Append the additional description info collected from the descendants
        for (String additonalDescription : getAdditionalAssemblyDescription()) {
            assemblyDescription += ", " + additonalDescription;
        }
        return assemblyDescription + getExternalStackDescription();
    }

    //Returns the unique additional assembly description values of all descendants of type EntityObject that have it
    private Vector<String> getAdditionalAssemblyDescription() {
        // Values keep the order they are first met in the descendant walk.
        Vector<String> assemblyDescription = new Vector<String>();
        Iterator iterator = getChildrenByClass(EntityObject.class, true, true).iterator();
        while (iterator.hasNext()) {
            EntityObject entity = (EntityObject) iterator.next();
            Attribute additionalInfo = entity.getAttributeObject("AdditionalSegmentDescriptionInfo");
            if (additionalInfo != null && !assemblyDescription.contains(additionalInfo.getValueAsString())) {
                assemblyDescription.add(additionalInfo.getValueAsString());
            }
        }
        return assemblyDescription;
    }

    @Override
    public String getAlternateOptionID() {
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        String alternateOptionID = null;
        if (frame != null) {
            alternateOptionID = frame.getAlternateOptionIDForSegment();
        }
        return alternateOptionID;
    }

    /**
     * Base descriptions, then extension adapters, the frame structure, the horizontal wiring text
     * when non-empty, and finally each material descendant's addition.
     */
    @Override
    public void getManufacturingDescription(Collection<String> descriptions) {
        super.getManufacturingDescription(descriptions);
        for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
            adapter.getManufacturingDescription(descriptions, this);
        }

        getManufacturerDescriptionFromFrame(descriptions);
        if (isWiredHorizontally()) {
            String wiredHorizontallyDescription = getWiredHorizontallyDescription();
            if (!wiredHorizontallyDescription.isEmpty()) {
                descriptions.add(wiredHorizontallyDescription);
            }
        }

        Iterator descendants = getAllDescendantsOfType(MaterialEntity.class);
        while (descendants.hasNext()) {
            String key = "DWL_Segment_Manufacturing_Addition";
            MaterialEntity descendant = (MaterialEntity) descendants.next();
            if (descendant.containsAttributeKey(key)) {
                descriptions.add(descendant.getAttributeValueAsString(key));
            }
        }
    }

    private void getManufacturerDescriptionFromFrame(Collection<String> descriptions) {
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            frame.getManufacturerDescriptionFromFrame(this, descriptions);
        }
    }

    /**
     * Collects the segment on every arm of the intersection except this one; a null intersection
     * gives an empty vector.
     */
    private Vector<AbstractWallSegment> getConnectingStickBuiltSegments(AbstractIntersection intersection) {
        Vector<AbstractWallSegment> connectedSegments = new Vector<AbstractWallSegment>();
        if (intersection != null) {
            for (AbstractIntersectionArm arm : intersection.getAbstractArmVector()) {
                AbstractWallSegment connectedSegment = arm.getSegment();
                if (!connectedSegment.equals(this)) {
                    connectedSegments.add(connectedSegment);
                }
            }
        }

        return connectedSegments;
    }

    /**
     * This class reports no electrical.
     */
    public boolean hasElectrical() {
        return false;
    }

    @Override
    public boolean isStacked() {
        boolean isStacked = false;
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            isStacked = frame.isStacked();
        }
        return isStacked;
    }

	/**
	 * Return the lowest frame from the set
	 */
	public AbstractFrame getBottomFrame() {
		// Lowest by world z; on ties the first frame found wins, and with no frames the result is
		// null.
		float lowestZ = Float.MAX_VALUE;
		AbstractFrame result = null;
		for (AbstractFrame frame : getFrames()) {
			Point3f basePoint = frame.getBasePointWorldSpace();
			if (basePoint.z < lowestZ) {
				lowestZ = basePoint.z;
				result = frame;
			}
		}
		return result;
	}

	/**
	 * Return the highest frame from the set
	 */
	public AbstractFrame getTopFrame() {
		// Highest by world z, with the same tie rule.
		float highestZ = -Float.MAX_VALUE;
		AbstractFrame result = null;
		for (AbstractFrame frame : getFrames()) {
			Point3f basePoint = frame.getBasePointWorldSpace();
			if (basePoint.z > highestZ) {
				highestZ = basePoint.z;
				result = frame;
			}
		}
		return result;
	}

    /**
     * First frame whose world z range, ends included, holds z, or null.
     */
    public AbstractFrame getChildFrameAt(float z) {
        for (AbstractFrame frame : getFrames()) {
            float fz = frame.getBasePointWorldSpace().z;
            if (z >= fz && z <= fz + frame.getHeight()) return frame;
        }
        return null;
    }

	/**
	 * Elevations are marked dirty so they redraw.
	 */
	public void setElevationsDirty() {
		Iterator iterator = getElevations();
		while (iterator.hasNext()) {
			ElevationEntity next = (ElevationEntity) iterator.next();
			next.setDirty();
		}
	}

	public void setElevationsModified() {
		Iterator iterator = getDirectDescendantsOfType(ElevationEntity.class);
		while (iterator.hasNext()) {
			ElevationEntity next = (ElevationEntity) iterator.next();
			next.setModified(true);
		}
	}

	/**
	 * Doors add to the door count, and every segment adds its style, with underscores turned into
	 * spaces, thickness and length. The parent sub wall must exist for the height.
	 */
	public void quoteSummaryAdd(QuoteSummary summary) {
		if (isDoor()) {
			summary.incNumberOfDoors(1);
		}
		
		String fname = getCurrentFrameStyleName().replace('_',' ');
		float segmentLength = getLength();
		summary.addWallSegment(fname,1,getThickness(), segmentLength, getSFNForBucket(), getRCSForBucket());
		summary.addSegmentDimensions(segmentLength, getParentSubWall().getAttributeValueAsFloat("DWL_Segment_Height"));
	}	
	
	public boolean isGettingBigger() {
		return isGettingBigger;
	}

	public void setGettingBigger(boolean isGettingBigger) {
		this.isGettingBigger = isGettingBigger;
	}

	/**
	 * Side on which the pivot neighbor is looked for: 0 or 1, or -1 when there is no frame structure child
	 */
	public int getPivotNeighborSide() {
		// Without a frame structure the answer is -1. The hand index is 0 or 1, so the side is 0
		// unflipped and 1 flipped.
		int sideWallToCheck=-1;
		if (getFirstFrameStructureChild() != null) {
			int type = getDoorConfigurationType();
			if (!isFlipped()) {
				if (type == 0 || type == 1) {
					sideWallToCheck = 0;
				} else {
					sideWallToCheck = 1;
				}
			} else {
				if (type == 0 || type == 1) {
					sideWallToCheck = 1;
				} else {
					sideWallToCheck = 0;
				}
			}
		}
		return sideWallToCheck;
	}

	/**
	 * Return the closest other segment of the parent sub-wall on the side of the given point
	 */
	public AbstractWallSegment getNeighborSegmentInSameSubWall(Point3f doorPt) {
		// Searches only within this width, so a segment further away is never chosen.
		AbstractWallSegment result = null;
		float val = getXDimension();
		AbstractSubWall subWall = getParentSubWall();
		if (subWall != null) {
			// Positions are compared in sub wall space: a point in the left half looks at segments
			// starting left of this one and measures to their end.
			Point3f thisRef = MathUtilities.convertSpaces(doorPt, this, subWall);
			Point3f ticRef = MathUtilities.convertSpaces(new Point3f(), this, subWall);
			Point3f midRef = MathUtilities.convertSpaces(new Point3f(getXDimension() / 2.0f, 0.0f, 0.0f), this, subWall);

			Point3f otherRef1 = null;
			Point3f otherRef2 = null;
			for (AbstractWallSegment next : subWall.getSegments()) {
				if (next == this) {
					continue;
				}
				otherRef1 = MathUtilities.convertSpaces(new Point3f(), next, subWall);
				otherRef2 = MathUtilities.convertSpaces(new Point3f(next.getXDimension(), 0.0f, 0.0f), next, subWall);
				if (thisRef.x <= midRef.x) {
					float to2 = Math.abs(otherRef2.x - thisRef.x);
					if (otherRef1.x < ticRef.x) {
						if (to2 < val) {
							val = to2;
							result = next;
						}
					}
				} else if (thisRef.x > midRef.x) {
					// A point in the right half looks at segments starting right of this one and
					// measures to their start.
					float to1 = Math.abs(otherRef1.x - thisRef.x);
					if (otherRef1.x > ticRef.x) {
						if (to1 < val) {
							val = to1;
							result = next;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns DW by default, CM or FM from a neighbour in the same sub wall, or CM when the sub
	 * wall's intersection on that side is a post.
	 */
	public String getPivotHardwareType(AbstractFrame frame) {
		String tempHardwareType = "DW";
		int result = getPivotNeighborSide();
		Point3f doorPt = new Point3f();
		// Side 1 moves the test point to the segment's end.
		if (result == 1) {
			doorPt.x += getXDimension();
		}
		//check for neighbor in same sub-wall
		AbstractWallSegment neighbor = getNeighborSegmentInSameSubWall(doorPt);
		// A neighbour's frame structure decides between CM and FM; a neighbour without one keeps
		// DW.
		if (neighbor != null) {
			CoreFrameStructureInterface neighborFrameStructure = neighbor.getFirstFrameStructureChild();
			if (neighborFrameStructure != null) {
				if (neighborFrameStructure.hasBottomCM()) {
					tempHardwareType = "CM";
				} else {
					tempHardwareType = "FM";
				}
			}
		} else { //no neighbor in same sub-wall
			// Without a neighbour, side 0 uses the sub wall's first intersection and any other
			// side its last.
			AbstractSubWall subWall = getParentSubWall();
			if (subWall != null) {
				AbstractIntersection ints = null;
				if (result == 0) {
					ints = subWall.getFirstIntersection();
				} else {
					ints = subWall.getLastIntersection();
				}
				tempHardwareType = "DW";
				if (!(ints == null)) {
					if (ints.isPost()) {
						tempHardwareType = "CM";
					}
				} else {
					tempHardwareType = "DW";
				}
			}
		}
		return tempHardwareType;
	}

	/**
	 * Also adds the door's dynamic attributes on every call. Double doors return Double; otherwise
	 * the hand attribute, or Left Hand when it is missing.
	 */
	public String getDoorConfiguration() {
		addDynamicAttributeForDoor();
		if (isDoubleDoor()) return "Double";
		Attribute attr = getAttributeObject("DWL_DoorHand");
		if (attr != null) return attr.getValueAsString();
		return "Left Hand";
	}

	/**
	 * Creates the hand attribute when missing, otherwise changes it through modifyAttributeValue.
	 */
	public void setDoorConfiguration(String config) {
		if (!containsAttributeKey("DWL_DoorHand")) {
			createNewAttribute("DWL_DoorHand", config);
		} else modifyAttributeValue("DWL_DoorHand", config);
	}
	
	/**
	 * Mounting queries delegate to the first frame structure and are false without one.
	 */
	public boolean isCenterMount() {
		if (getFirstFrameStructureChild() != null) {
			return getFirstFrameStructureChild().isCenterPane();
		}
		return false;
	}
	
	public boolean isFaceMount() {
		if (getFirstFrameStructureChild() != null) {
			return getFirstFrameStructureChild().isFaceMount();
		}
		return false;
	}
	
	/**
	 * solve re-runs itself once when this is set.
	 */
	public void setIsModfiedByIntersection(boolean isModifiedByIntersection) {
		this.isModifiedByIntersection = isModifiedByIntersection;
	}
	
	public boolean getIsModfiedByIntersection() {
		return isModifiedByIntersection;
	}
	
	public void setHasOversizedTiles(boolean oversized) {
		hasOversizedTiles = oversized;
	}
	
	public boolean hasOversizedTiles() {
		return hasOversizedTiles;
	}
	
	/**
	 * An oversizing intersection at either end sets the flag. Otherwise it is cleared only when
	 * the first structure is a frame, and stays as it was in every other case.
	 */
	private void checkForOversizedTiles() {
		AbstractIntersection startIntersection = getIntersectionForSegment(true);
		AbstractIntersection endIntersection = getIntersectionForSegment(false);
		if (startIntersection != null && startIntersection.oversizesTiles()) {
			setHasOversizedTiles(true);
		} else if (endIntersection != null && endIntersection.oversizesTiles()) {
			setHasOversizedTiles(true);
		} else if (getFirstFrameStructureChild() != null && getFirstFrameStructureChild().isFrame()) {
			setHasOversizedTiles(false);
		}
	}
	
	/**
	 * Return a specific intersection for this wall segment
	 * @param leftSide the side of the segment for which we want an intersection
	 * @return the intersection or null
	 */
	public AbstractIntersection getIntersectionForSegment(boolean leftSide) {
		// The start or end intersection of the sub wall counts only when the segment found at that
		// intersection's point is this one.
		AbstractSubWall subWall = getParentSubWall();
		if (subWall != null) {
			AbstractIntersection intersection;
			if (leftSide) {
				intersection = subWall.getStartIntersection();
			} else {
				intersection = subWall.getEndIntersection();
			}
			if (intersection != null) {
				SegmentInterface segment = subWall.getSegmentAt(MathUtilities.convertSpaces(new Point3f(), intersection, getSolution()));
				if (segment == this) {
					return intersection;
				}
			}
		}
		return null;
	}

	/**
	 * Offsets along the wall set: x for the horizontal offset and z for the vertical one, 0
	 * without a wall set.
	 */
	public float getOffsetX() {
		AbstractWallSet wSet = getParent(net.dalmedex.industry.walls.AbstractWallSet.class);
		float x = 0f;
		if (wSet != null) {
			x = MathUtilities.convertSpaces(new Point3f(), this, wSet).x;
		}
		return x;
	}

	public float getOffsetY() {
		AbstractWallSet wSet = getParent(net.dalmedex.industry.walls.AbstractWallSet.class);
		float z = 0f;
		if (wSet != null) {
			z = MathUtilities.convertSpaces(new Point3f(), this, wSet).z;
		}
		return z;
	}

	/**
	 * Scans every intersection in the factory for arms on this segment. Without the duplicate
	 * check an intersection with two arms on this segment is added twice.
	 */
	public Vector<AbstractIntersection> getIntersectionsForSegment(boolean checkForDuplicates) {
		Vector<AbstractIntersection> intersectionVector = new Vector<AbstractIntersection>();
		AbstractIntersection currentIntersection = null;
		
		GeneralSnapSet set = getWallSnapSet();
		if (set != null && set.getIntersectionFactory() != null)
		{
			IntersectionFactory factory = set.getIntersectionFactory();
			AbstractWallSegment currSegment = null;
			for (Iterator it = factory.getChildren(); it.hasNext();)
			{
				currentIntersection = (AbstractIntersection) it.next();
				Vector armsVector = currentIntersection.getAbstractArmVector();
				for (int i = 0; i < armsVector.size(); i++)
				{
					currSegment = ((AbstractIntersectionArm) armsVector.get(i)).getSegment();
					if (currSegment != null && currSegment.equals(this) && (!checkForDuplicates || !intersectionVector.contains(currentIntersection)))
					{
						intersectionVector.add(currentIntersection);
					}
				}
			}
		}
		return intersectionVector;
	}
	
	/**
	 * Each arm on this segment takes the wall type the intersection reports for it, and
	 * intersections with changed arms are re-solved.
	 */
	public void modifyArmSegmentTypes() {
		Vector<AbstractIntersection> intersections = getIntersectionsForSegment(false);
		boolean changedIntersection = false;
		Vector<AbstractIntersection> changedVector = new Vector<AbstractIntersection>();
		
		String wallType;
		
		AbstractIntersectionArm currArm;
		AbstractIntersection currIntersection = null;
		for (Iterator<AbstractIntersection> it = intersections.iterator(); it.hasNext();) {
			currIntersection = it.next();
			wallType = currIntersection.getWallTypeAsString(this, null);
			for (int i = 0; i < currIntersection.getAbstractArmVector().size(); i++) {
				currArm = currIntersection.getAbstractArmVector().get(i);
				if (currArm.getSegment() != null && currArm.getSegment().equals(this)) {
					if (!currArm.getSegmentType().equalsIgnoreCase(wallType)) {
						currArm.setSegmentType(wallType);
						changedIntersection = true;
					}
				}
			}
			if (changedIntersection) {
				changedVector.add(currIntersection);
			}
		}
		
		modifyIntersections(changedVector);
	}
	
	/**
	 * Each intersection is marked modified and solved at once.
	 */
	private void modifyIntersections(Vector<AbstractIntersection> intersections) {
		AbstractIntersection currIntersection = null;
		for (Iterator<AbstractIntersection> it = intersections.iterator(); it.hasNext();) {
			currIntersection = it.next();
			currIntersection.setModified(true);
			currIntersection.solve();
		}
	}

	/**
	 * Lock set descriptions are joined with a newline after each entry, with an empty string when
	 * there are none; then come extension adapter values and the style name.
	 */
	protected void populateCompareNodeWithExtraValues(Class clazz, CompareNode node) {
		Collection<String> idList = new LinkedList<String>();
		getDoorHandleManufacturingDescription(idList);
		if(idList.isEmpty()) {
			node.addCompareValue("lockSetDescription", "");
		} else {
			StringBuffer stringList = new StringBuffer("");
			for(String id : idList) {
				stringList.append(id);
				stringList.append("\n");
			}
			node.addCompareValue("lockSetDescription", stringList.toString());
		}
		
		for (IceCoreExtensionAdapter icea : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
			icea.populateCompareNodeWithExtraValues(clazz, node, this);
		}
		node.addCompareValue("DWL_Frame_Style_Name", getAttributeValueAsString("DWL_Frame_Style_Name"));
		super.populateCompareNodeWithExtraValues(clazz, node);
	}
		
	/**
	 * Results are combined with &&, so once one is false the later adapters are not asked.
	 */
	protected boolean compareExtraValues(Class clazz, CompareNode node) {
		boolean compared = super.compareExtraValues(clazz, node);
        
		Collection<String> idList = new LinkedList<String>();
		getDoorHandleManufacturingDescription(idList);
		if(idList.isEmpty()) {
			node.addCompareValue("lockSetDescription", "");
		} else {
			StringBuffer stringList = new StringBuffer("");
			for(String id : idList) {
				stringList.append(id);
				stringList.append("\n");
			}
			node.addCompareValue("lockSetDescription", stringList.toString());
		}
		for (IceCoreExtensionAdapter icea : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
			compared = compared && icea.compareExtraValues(clazz, node, this);
		}
		return compared;
	}
	
	/**
	 * Only x is tested, ends included; a missing centre uses the origin.
	 */
	public boolean containsTransformable(TransformableEntity transformable) {
		Point3f pt = transformable.getGeometricCenterPointLocal();
		if(pt == null){
			pt = new Point3f();
		}
		Point3f ptInSegmentSpace = MathUtilities.convertSpaces(pt, transformable, this);
		if(ptInSegmentSpace.x < 0 || ptInSegmentSpace.x > getXDimension()) return false;
		return true;
	}

	/**
	 * No-frame segments, empty frame solvers and segments without report children all report -1.
	 */
	public int getReportLevel(ReportLevelGetter root) {
		int myLevel = super.getReportLevel(root);
		if(isNoFrame() || hasEmptyFrameSolvers()) {
			return -1;
		} else if(!hasReportChildren(myLevel, root)) {
			return -1;
		} else {
			return myLevel;
		}
	}
	
	/**
	 * Combined with ||, so adapters after the first true are not asked.
	 */
	public boolean hasEmptyFrameSolvers() {
		boolean isHasEmptySolver = false;
		for (IceCoreExtensionAdapter icea : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
			isHasEmptySolver = isHasEmptySolver || icea.hasEmptyFrameSolvers(this);
		}
		return isHasEmptySolver;
	}
	
	/**
	 * Tests the given cube against this segment's cube in world space.
	 */
	public boolean touchCube(BoundingCube cube) {
		return cube.worldIntersect(getBoundingCube(), getEntWorldSpaceMatrix());
	}

	/**
	 * Edited when this segment or its first frame structure is.
	 */
	public boolean isEditedByUser() {
		boolean isEdited = super.isEditedByUser();
		if(!isEdited) {
			CoreFrameStructureInterface frame = getFirstFrameStructureChild();
			if(frame != null) {
				isEdited = frame.isEditedByUser();
			}
		}
		return isEdited;
	}
	
	public boolean isNeedCurvilinearLeveler() {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if(frame != null) {
			return frame.isNeedCurvilinearLeveler();
		}
		return false;
	}
	
	/**
	 * Both end intersections owned by this segment receive this segment's connector attributes.
	 */
	private void validateTopCapAndLevelerForIntersections() {
		AbstractIntersection startIntersection = getIntersectionForSegment(true);
		if (startIntersection != null) {
			startIntersection.setConnectorAttributes(this);
		}
		AbstractIntersection endIntersection = getIntersectionForSegment(false);
		if (endIntersection != null) {
			endIntersection.setConnectorAttributes(this);
		}
	}
	
	/**
	 * A low wall is one whose frame structure needs an inline top cap.
	 */
	public boolean isLowWall() {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null) {
			return frame.isNeedInlineTopCap();
		}
		return false;
	}
	
	public GenericBaseTrim getBaseTrim(int ofType) {
		GenericBaseTrim ret = null;
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null) {
			ret = frame.getBaseTrim(ofType);
		}
		return ret;
	}
	
	/**
	 * Registers the tag against the marker text of each matching elevation, and returns the text
	 * of the last matching elevation, or "" when none match.
	 */
	public String solveElevationLabelForTag(String tag, int side, TreeMap<String, String> elevationTagsForQuoteTable) {
		ElevationEntity elevation = null;
		String searchTag = "";
		for (Iterator it = getElevations(); it.hasNext();) {
			elevation = (ElevationEntity) it.next();
			// -2 accepts elevations on either side
			if(side != -2 && elevation.getSide() != side){
				continue;
			}
			searchTag = elevation.calcMarkerText();
			if (tag.length() > 0 && !searchTag.equals("")) {
				Solution.addElevationTagForSearching(tag, searchTag, elevationTagsForQuoteTable);
			}			
		}
		super.solveElevationLabelForTag(tag, side, elevationTagsForQuoteTable);
		return searchTag;
	}
	
	/**
	 * The owner of the style attribute is selected, whether this segment or the sub wall, and then
	 * selection events fire.
	 */
	public void setStyleOwnerSelected(Attribute key) {
		if (this.equals(key.getOwner())) {
			setSelected(true);
		} else {
			getParentSubWall().setSyleOwnerSelected(key);
		}
		Solution solution = getSolution();
		if (solution != null) {
			solution.fireSelectionEvents();
		}
	}

  /**
   * Rebuilds the tag, the block reference and the dimension only while dirty. Warnings and
   * children are drawn on every call.
   */
  @Override
  public void drawCad(ICadTreeNode node, int state) {
    if (isDirty(state)) {
      setNotDirty(state);

      ICadLayerTreeNode blockRefLayer =
          ((ICadRootNode) node).getLayers().get(2);

      try {
        String multiTags = getMultiTags(getSolution().getSolutionSetting());
        float fontSize2 = getSolution().getTagFontSize() / 2f;
        float textRotation = 0.0f;
        // The tag sits 5 above the local centre in y plus tagOffset, then goes into world space.
        Point3f drawPoint = new Point3f(getGeometricCenterPointLocal());
        drawPoint.set(drawPoint.x, drawPoint.y + 5.0f, drawPoint.z);
        textRotation = ElevationUtility.normalizeTextRotation(getRotationWorldSpace());
        MathUtilities.point3fAdd(drawPoint, tagOffset);

        ICadLayerTreeNode tagLayer =
            ICadRootNode.getTagLayer(tagOffset, cadPlanTagNode, ((ICadRootNode) node).getLayerNodeByLayerName("ICE Moveable Tags"), blockRefLayer);

        getEntWorldSpaceMatrix().transform(drawPoint);

        if (!multiTags.equals("")) {
          // Scheduled action 0 when the node is created, 2 when it is updated and 1 when it is
          // dropped.
          if (cadPlanTagNode == null) {
            cadPlanTagNode =
                new ICadMTextNode(this, multiTags, drawPoint, 0.75f,
                    5, getSolution().getTagFontSize() / 2, getXDimension(), textRotation);
            tagLayer.addChild(cadPlanTagNode);
            cadPlanTagNode.setScheduledAction(0);
          } else {
            cadPlanTagNode.setText(multiTags);
            cadPlanTagNode.setIP(drawPoint);
            cadPlanTagNode.setFontHeight(fontSize2);
            cadPlanTagNode.setRotation(textRotation);
            cadPlanTagNode.setScheduledAction(2);
          }
        } else if (cadPlanTagNode != null) {
          cadPlanTagNode.setScheduledAction(1);
          cadPlanTagNode = null;
        }
      } catch (NullPointerException npe) {
        // A missing solution or layer only skips the tag; the block reference below still updates.
        npe.printStackTrace();
      }

      // The block reference is created once and then moved, turned and scaled to the current size.
      if (blockRefNode == null) {
        blockRefNode =
            new ICadBlockRefNode(this, get2DCadBlockFileName(), get2DCadBlockPathAndFile(),
                getGeometricCenterPointWorld(), getRotationWorldSpace(), getXDimension(),
                getYDimension(), getZDimension());

        blockRefNode.setScheduledAction(0);
        blockRefLayer.addChild(blockRefNode);
      } else {
        blockRefNode.setInsertionPoint(getGeometricCenterPointWorld());
        blockRefNode.setRotation(getRotationWorldSpace());
        blockRefNode.setXScale(getXDimension());
        blockRefNode.setYScale(getYDimension());
        blockRefNode.setZScale(getZDimension());
        blockRefNode.setScheduledAction(2);
      }
      if (getIceDimension() != null) {
        ICadLayerTreeNode dimLayer =
            ((ICadRootNode) node).getLayerNodeByLayerName("ICE Dimensions");
        if (dimLayer != null) {
          getIceDimension().drawCad(dimLayer, state, this);
        }
      }
    }
    drawCadWarning(node);
    drawChildrenCad(node, state);
  }

  /**
   * Same flow as drawCad for the other CAD output: tag, block reference, warning and dimension
   * while dirty, children on every call.
   */
  @Override
  public void drawIceCadDotNet(int state, IceCadNodeContainer layers, IceCadIceApp app) {
    if (isDirty(state)) {
      setNotDirty(state);
      String multiTags = getMultiTags(getSolution().getSolutionSetting());
      float fontSize2 = getSolution().getTagFontSize() / 2f;
      float textRotation = 0.0f;
      textRotation = ElevationUtility.normalizeTextRotation(getRotationWorldSpace());

      IceCadLayer tagLayer = layers.getTagLayer(tagOffset, layers.getLayer("ICE Moveable Tags"), layers.getLayer("ICE Tags"));

      if (!multiTags.equals("")) {
        if (iceCadPlanTagNode == null) {
          iceCadPlanTagNode = new IceCadMTextNode(
              layers, tagLayer, multiTags, fontSize2, textRotation, getTagPosition(), 0.0f);
          // Moveable tags get a listener that sends drags back through offsetChanged.
          if (IceBoxApp.ALLOW_MOVEABLE_TAGS) {
            iceCadPlanTagNode.setCadListener(new PlanTagMover(this, this, app.getCommandWrapperContainer(), iceCadPlanTagNode));
          }
        } else {
          iceCadPlanTagNode.setText(multiTags);
          iceCadPlanTagNode.setPosition(getTagPosition());
          iceCadPlanTagNode.setTextHeight(fontSize2);
          iceCadPlanTagNode.setRotation(textRotation);
        }
      } else if (iceCadPlanTagNode != null) {
        iceCadPlanTagNode.erase();
        iceCadPlanTagNode = null;
      }
      updateIceCadBlockRefNode(layers, app);
      drawIceCadWarningDotNet(layers);
      drawIceCadDimensionDotNet(layers, layers.getLayer("ICE Dimensions"));
    }
    drawChildrenIceCadDotNet(state, layers, app);
  }

  /**
   * Same placement as the plan CAD tag: 5 above the local centre, plus tagOffset, in world space.
   */
  @Override
  public Point3f getTagPosition() {
    Point3f drawPoint = new Point3f(getGeometricCenterPointLocal());
    drawPoint.set(drawPoint.x, drawPoint.y + 5.0f, drawPoint.z);
    MathUtilities.point3fAdd(drawPoint, tagOffset);
    getEntWorldSpaceMatrix().transform(drawPoint);
    return drawPoint;
  }

  @Override
  public Point3f getIceCadPosition() {
    return getGeometricCenterPointWorld();
  }

  @Override
  protected float getIceCadRotation() {
    return getRotationWorldSpace();
  }

  @Override
  protected Point3f getIceCadScale() {
    return new Point3f(getXDimension(), getYDimension(), getZDimension());
  }

  @Override
  protected IceCadLayer getCadLayer(IceCadNodeContainer layers) {
    return layers.getLayer("ICE Architectural Walls");
  }

  /**
   * Accumulates each drag, so repeated moves add up.
   */
  @Override
  public void offsetChanged(Point3f adjust) {
    tagOffset.add(adjust);
  }

  /**
   * Old CAD nodes are scheduled for removal and dropped. The other nodes are only erased, and
   * finalDestroyCad destroys them.
   */
  @Override
  public void destroyCad() {
    if (cadPlanTagNode != null) {
      cadPlanTagNode.setScheduledAction(1);
      cadPlanTagNode = null;
    }
    if (polyLineNode != null) {
      polyLineNode.setScheduledAction(1);
      polyLineNode = null;
    }
    if (iceCadPlanTagNode != null) {
      iceCadPlanTagNode.erase();
    }
    if (iceCadPolylineNode != null) {
      iceCadPolylineNode.erase();
    }
    super.destroyCad();
  }

  @Override
  public void finalDestroyCad() {
    if (iceCadPlanTagNode != null) {
      iceCadPlanTagNode.destroy();
      iceCadPlanTagNode = null;
    }
    if (iceCadPolylineNode != null) {
      iceCadPolylineNode.destroy();
      iceCadPolylineNode = null;
    }
    super.finalDestroyCad();
  }

  /**
   * With keepNoLoss the parent is marked modified before copying.
   */
  @Override
  public void addToCutSolution(Vector optionsOut, Vector lineArray, Solution toSolution, boolean keepNoLoss) {
    if (keepNoLoss) {
      getParentEntity().setModified(true);
    }
    super.addToCutSolution(optionsOut, lineArray, toSolution, keepNoLoss);
  }

  /**
   * Height text for the size report.
   */
  @Override
  public String getStringLength() {
    return "" + MeasurementUtility.parseUnitToString(getICEcycleHeight().floatValue(), 0);
  }

  /**
   * Height from the reporting extrusion, falling back to the segment height.
   */
  public Float getICEcycleHeight() {
    return getLength(getZDimension());
  }

  public Float getICEcycleWidth() {
    return getWidth();
  }

  /**
   * Returns the extrusion that should be used for length reporting
   *
   * @return appropriate extrusion to base the length off, or null
   */
  private GenericExtrusion getExtrusionForReportLength() {
    // The second frame's top extrusion is used when the first frame is external or a slave and a
    // second exists; a low wall uses the first frame's. Otherwise the result is null.
    GenericExtrusion extrusion = null;
    List<AbstractFrame> frameList = getFrameChildren();
    if (!frameList.isEmpty()) {
      AbstractFrame frame = frameList.get(0);
      boolean isExternalOrSlave;
      // check if we need to grab the second frame's top extrusion, if not just use the default
      // extrusion
      isExternalOrSlave = frame.isExternalFrame() || frame.isSlaveFrame();
      if (isExternalOrSlave && frameList.size() > 1) {
        extrusion = getTopExtrusion(frameList.get(1));
      } else if (isLowWall()) {
        extrusion = getTopExtrusion(frame);
      }

    }
    return extrusion;
  }

  private GenericExtrusion getTopExtrusion(AbstractFrame frame) {
    GenericExtrusion extrusion = null;
    GenericTopExtrusionGroup topExtrGroup = frame.getTopExtrusionGroup();
    if (topExtrGroup != null) {
      extrusion = ((EntityObject) topExtrGroup).getChild(GenericTopExtrusion.class, true);
    }
    return extrusion;
  }

  /**
   * Uses the height of the reporting extrusion in segment space, if we can't find it, use the fall back value
   *
   * @param fallback is length we are going to use if we can't find the extrusion or its height is zero
   * @return real or fallback length
   */
  private float getLength(float fallback) {
    float result = fallback;
    GenericExtrusion topExtr = getExtrusionForReportLength();
    if (topExtr != null) {
      Point3f midPointOfExtr = topExtr.getPointInSegmentSpace(this);
      // A z of exactly 0 counts as not found.
      if (midPointOfExtr.z != 0.00) {
        result = midPointOfExtr.z;
      }
    }
    return result;
  }

  /**
   * First breadth-first descendant whose extrusion type attribute has the barn door value and
   * which is a GenericExtrusion.
   */
  public GenericExtrusion getDoorUFO() {
    Iterator<EntityObject> childIter =
        new EnumerationIterator<EntityObject>(breadthFirstEnumeration());
    while (childIter.hasNext()) {
      EntityObject child = childIter.next();
      Attribute attribute = child.getAttributeObject("DWL_CM_Extrusion_Type");

      if (attribute != null && "Barn Door UFO".equals(attribute.getValueAsString()) && child instanceof GenericExtrusion) {
        return (GenericExtrusion) child;
      }
    }

    return null;
  }

  /**
   * Position tests are delegated to the sub wall and are false without one.
   */
  @Override
  public boolean isStartSegment() {
    boolean result = false;
    AbstractSubWall subWall = getParentSubWall();
    if (subWall != null) {
      result = subWall.isStartSegment(this);
    }
    return result;
  }

  @Override
  public boolean isEndSegment() {
    boolean result = false;
    AbstractSubWall subWall = getParentSubWall();
    if (subWall != null) {
      result = subWall.isEndSegment(this);
    }
    return result;
  }

  /**
   * Keeps one block reference per plan detail: it updates a single node and creates one when none
   * exists. With several nodes, all are scheduled for removal and none is made on this pass.
   */
  @Override
  protected void drawCadPlanDetail(PlanDetailEntity planDetail, ICadBlockNode block, int state,
                                   SolutionSetting setting) {
    TransformableEntity entity = (TransformableEntity) planDetail.getParentForDetail();
    Vector nodes = block.getNodesForEntity(this);

    // Rotation is relative to the detail host plus the block's own y rotation.
    float rotation =
        getRotationWorldSpace() - entity.getRotationWorldSpace() + blockRotation.y;

    Point3f translation =
        MathUtilities.convertSpaces(getGeometricCenterPointWorld(), entity.getEntWorldSpaceMatrix());

    if (nodes.size() == 1) {
      ICadBlockRefNode node = (ICadBlockRefNode) nodes.get(0);

      node.setInsertionPoint(translation);
      node.setRotation(rotation);
      node.setXScale(getXDimension());
      node.setYScale(getYDimension());
      node.setZScale(getZDimension());
      node.setScheduledAction(2);
    } else if (nodes.size() == 0) {
      ICadBlockRefNode bNode = new ICadBlockRefNode(this, get2DCadBlockFileName(), get2DCadBlockPathAndFile(),
          translation, rotation, getXDimension(), getYDimension(), getZDimension());
      block.addChild(bNode);
      addBlockChild(planDetail, bNode);
      bNode.setScheduledAction(0);
    } else {
      for (int i = 0; i < nodes.size(); i++) {
        ((ICadTreeNode) nodes.get(i)).setScheduledAction(1);
      }
    }

    super.drawChildrenCadPlanDetail(planDetail, block, state, setting);
  }

  /**
   * Reuses the block file when already loaded, otherwise creates an external reference block, and
   * adds a new reference to it on each call.
   */
  @Override
  protected void drawIceCadPlanDetail(IceCadNodeContainer layers, PlanDetailEntity planDetail,
                                      IceCadCompositeBlock block, int state, SolutionSetting setting) {
    TransformableEntity entity = (TransformableEntity) planDetail.getParentForDetail();
    String blockFile = get2DCadBlockPathAndFile();

    float rotation =
        getCadWorldRotation() - planDetail.getPlanDetailHostRotationForCad(entity) + blockRotation.y;

    Point3f translation =
        MathUtilities.convertSpaces(getGeometricCenterPointWorld(), planDetail.getPlanDetailHostWorldSpaceForCad(entity));

    IceCadBlock childBlock = layers.getBlock(blockFile);

    if (childBlock == null) {
      childBlock = new IceCadXRefBlock(layers, blockFile);
    }

    new IceCadBlockRefNode(layers, block, childBlock, translation, rotation,
        getXDimension(), getYDimension(), getZDimension());

    super.drawIceCadPlanDetail(layers, planDetail, block, state, setting);
  }

  /**
   * Places the elevation block at CADELP1 and scales it by CADELWIDTH.
   */
  @Override
  protected Vector<String> getCadElevationScript(ElevationEntity elevationEntity) {
    Vector<String> script = new Vector<String>();
    script.add("MTG:SS(CADELP1:CADELWIDTH)");
    return script;
  }

  /**
   * Builds the stack suffix from the top frame in a frame set. Merged adds the merged text;
   * segmented adds the reconfigurable or segmented text, except a merged, non-reconfigurable frame
   * skips it. Merged and reconfigurable are joined by ", ", and any result is prefixed " - ".
   */
  private String getExternalStackDescription() {

    StringBuffer buffer = new StringBuffer();

    AbstractFrame topFrame = getTopFrame();

    if (topFrame != null && topFrame.isInFrameSet()) {
      boolean isMergedFrame = topFrame.isMergedFrame();
      boolean isReconfigurable = topFrame.isReconfigurable();
      boolean isSegmented = topFrame.isSegmented();
      String attributeValue;

      if (isMergedFrame) {
        attributeValue = getAttributeValueAsString("mergedFrameDescription");
        buffer.append(attributeValue);
      }

      if (isSegmented) {
        if (isReconfigurable) {
          attributeValue = getAttributeValueAsString("reconfigurableFrameDescription");
        } else {
          attributeValue = getAttributeValueAsString("segmentedFrameDescription");
        }

        if (isReconfigurable && isMergedFrame) {
          if (topFrame.isMergedFrame()) {
            buffer.append(", ");
          }
        }
        if (!isMergedFrame || isReconfigurable) {
          buffer.append(attributeValue);
        }
      }
    }

    String result = buffer.toString();

    if (!result.isEmpty()) {
      result = " - " + result;
    }

    return result;
  }


  /**
   * Style with underscores turned into spaces, an expired prefix when adapters report one, the
   * width, and the control line in the new solve mode.
   */
  @Override
  public String getToolTip(Point3f pt) {
    Attribute attribute = getAttributeObject("DWL_Frame_Style_Name");
    String baseText = super.getToolTip(pt);

    if (attribute != null) {
      baseText = attribute.getValueAsString().replace('_', ' ');
    }

    if (isExpiredDoorStyle()) {
      baseText = "<Expired Door Style> - " + baseText;
    }
    String typeText = MeasurementUtility.parseUnitToString(getXDimension());

    String controlSetting = "Control - " + getAttributeValueAsString("DWL_Segment_Control");
    if (AbstractSubWall.DEBUG_NEW_SOLVE) {
      return "Style - " + baseText + "\nSize - " + typeText + "\n" + controlSetting;
    } else {
      return "Style - " + baseText + "\nSize - " + typeText;
    }
  }

  /**
   * Combined with ||, so adapters after the first true are not asked.
   */
  public boolean isExpiredDoorStyle() {
    boolean result = false;

    for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
      result = result || adapter.hasExpiredDoorStyle(this);
    }

    return result;
  }

  /**
   * @return string describing the BaseProfile type of this Wall
   */
  public String getTypeOfHydroBaseProfile() {
    // Quote note of the current base profile, or "" without one.
    String result = "";
    GenericBaseProfileType bpt = getBaseProfileType();
    if (bpt != null) {
      result = bpt.getQuoteNote();
    }
    return result;
  }

  /**
   * @return if partition has a Hydro(low profile) base
   */
  @Override
  public boolean hasLowProfileBase() {
    // True when the first structure's bottom extrusion group option has either of the two
    // low-profile base types, in any case.
    boolean result = false;
    CoreFrameStructureInterface firstFrame =
        this.getFirstFrameStructureChild();
    if (firstFrame != null) {
      GenericBottomExtrusionGroup bottomGroup = firstFrame.getBottomExtrusionGroup();
      if (bottomGroup != null) {
        Attribute attribute = bottomGroup.getCurrentOption().getAttributeObject("DWL_HydroType");
        if (attribute != null) {
          String baseType = attribute.getValueAsString();
          if ("Hydro Wall".equalsIgnoreCase(baseType) || "Low Profile".equalsIgnoreCase(baseType)) {
            result = true;
          }
        }
      }
    }
    return result;
  }

  /**
   * The first counter of the three types, in breadth-first order, with a gripper or tape indicator
   * decides the text. Counters without an indicator are skipped, and the result is "" when none
   * match.
   */
  public String getTypeOfCarpetGripper() {
    String result = "";
    Iterator<ItemCounter> iterator =
        (Iterator<ItemCounter>) this.getBreadthFirstEnumerationIterator(ItemCounter.class);
    while (iterator.hasNext()) {
      ItemCounter currentCounter = iterator.next();
      //looking at the carpet gripper type, leveler type, and leveler none type
      String typeId = currentCounter.getCurrentType().getId();
      if (typeId.equals("DWL_CarpetGripperType") || typeId.equals("DWL_LevellerType") ||
          typeId.equals("DWL_LevellerNoneType")) {
        Attribute carpetGripperIndicatorAttribute =
            currentCounter.getCurrentOption().getAttributeObject("DWL_CarpetGripper_Indicator");
        if (carpetGripperIndicatorAttribute == null) {
          continue;
        }
        String carpetGripperIndicator = carpetGripperIndicatorAttribute.getValueAsString();
        if (carpetGripperIndicator == null) {
          continue;
        }
        //returning either "With carpet grippers" or "With floor tape"
        if ("Carpet Gripper".equalsIgnoreCase(carpetGripperIndicator)) {
          result = "With carpet grippers";
          break;
        }
        if ("Tape".equalsIgnoreCase(carpetGripperIndicator)) {
          result = "With floor tape";
          break;
        }
      }
    }
    return result;
  }
	
    /**
     * Notes are added in a fixed order: base notes, carrier parts, frame notes, extrusion profile
     * notes, electrical, hardware, segmented notes, base profile, carpet gripper, seismic and
     * horizontal wiring.
     */
    @Override
	public void getQuoteNotes(Collection<String> quoteNotes) {
		super.getQuoteNotes(quoteNotes);

		if (hasCarrierParts()) {
			quoteNotes.add("With carrier parts");
		}
		if (hasNonCarrierParts()) {
			quoteNotes.add("With non-carrier parts");
		}
		addQuoteNotesFromFrame(quoteNotes);
		getExtrusionProfileNotes(quoteNotes);
		if (hasElectrical()) {
			quoteNotes.add("With electrical");
		}

        appendHardwareNotes(quoteNotes);
        appendSegmentedNotes(quoteNotes);

        String hybOutElevNotes = getTypeOfHydroBaseProfile();
        if (!hybOutElevNotes.isEmpty())
            quoteNotes.add(hybOutElevNotes);

        String carpetGripperNotes = getTypeOfCarpetGripper();
        if (carpetGripperNotes != null) {
            quoteNotes.add(carpetGripperNotes);
        }

        if (isSeismic()) {
            quoteNotes.add("Includes seismic bracing");
        }

        if(isWiredHorizontally())
            quoteNotes.add(getWiredHorizontallyDescription());
    }

    private void addQuoteNotesFromFrame(Collection<String> quoteNotes) {
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            //pass this wall so the frame structure can add its wall-specific notes
            frame.getQuoteNotesForWall(this, quoteNotes);
        }
    }

    /**
     * The sorted set drops repeats and orders the notes from all frames.
     */
    private final void appendSegmentedNotes(Collection<String> quoteNotes) {
        Iterator allFramesInWall = getAllDescendantsOfType(AbstractFrame.class);

        SortedSet<String> notesFromFrames = new TreeSet<String>();
        while (allFramesInWall.hasNext()) {
            AbstractFrame currentFrame = (AbstractFrame)allFramesInWall.next();
            currentFrame.addSegmentQuoteNotes(notesFromFrames);
        }

        for (String note: notesFromFrames) {
            quoteNotes.add(note);
        }
    }

    /**
     * Each extension adapter adds its own hardware notes.
     */
    private final void appendHardwareNotes(Collection<String> quoteNotes) {
        for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
            adapter.appendHardwareNotes(quoteNotes, this);
        }
    }

    /**
     * "" when the attribute is missing.
     */
    private String getWiredHorizontallyDescription() {
        return getAttributeValueAsString("HorizontalWireDescription", "");
    }
    
    public void getExtrusionProfileNotes(Collection<String> quoteNotes) {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null) {
			frame.getExtrusionProfileNotes(quoteNotes);
		}
	}

	public boolean hasRectilinearParts() {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null) {
			return frame.hasRectilinearParts();
		}
		return false;
	}

    public boolean hasCarrierParts() {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null) {
			return frame.hasCarrierParts();
		}
		return false;
	}

    public boolean hasNonCarrierParts() {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null) {
			return frame.hasNonCarrierParts();
		}
		return false;
	}

	@Override
	public String getStyleNameAttributeName() {
		return "DWL_Frame_Style_Name";
	}

	protected String getSegmentLengthKeyAttributeName() {
		return "Segment_Length_Key";
	}

	@Override
	public float getElevationWidth() {
		return getXDimension();
	}

    @Override
    public boolean drawSideBElevation() {
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null && frame.sideBExist()) {
            return true;
        }
        return false;
    }

	@Override
	public float getElevationHeight() {
		float height;
		height = getZDimension();
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null && frame.sideBExist()) {
            height = height + 5.0f;
        }
		return height;
	}

	@Override
	public Point3f getElevationBasePoint() {
		return getBasePoint3f();
	}

	@Override
	public boolean hasFrameSet() {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null && frame.isFrameSet()) {
			return true;
		}
		return false;
	}

	/**
	 * Notes of the first non-null door tile, or null.
	 */
	public String getDoorLockTypeNotes() {
        Collection<GenericDoorTileInterface> doors = null;
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            doors = frame.getGenericDoorTiles();
        }
        if (doors != null) {
            for (GenericDoorTileInterface door : doors) {
                if (door != null) {
                    return door.getLockTypeNotes();
                }
            }
        }
        return null;
    }

    public Collection<OutletIntent> getOutletIntents() {
        /* An intent on a corner would otherwise be duplicated in every segment
        that it touches. We only want the one on the segment that its geo center
        point is over */
        Collection<OutletIntent> outletIntents = new Vector<OutletIntent>();
        // Keeps only intents whose centre lies strictly inside this width. An intent exactly on an
        // end belongs to neither segment meeting there.
        AbstractWallSet parent = getParent(AbstractWallSet.class);
        if (parent != null) {
            Collection<OutletIntent> parentOutletIntents = parent.getOutletIntents();
            for (OutletIntent currentOutletIntent : parentOutletIntents) {
                Point3f outletCenterMax = currentOutletIntent.getGeometricCenterPointLocal();
                outletCenterMax = MathUtilities.convertSpaces(outletCenterMax, currentOutletIntent, this);
                if ((outletCenterMax.x > 0) && (outletCenterMax.x < getXDimension()) ) {
                    outletIntents.add(currentOutletIntent);
                }
            }
        }
        return outletIntents;
    }

    /**
     * Same rule as getOutletIntents for power sources.
     */
    public Collection<PowerSourceIntent> getPowerSourceIntents() {
        Collection<PowerSourceIntent> powerSourceIntents = new Vector<PowerSourceIntent>();
        AbstractWallSet parent = getParent(AbstractWallSet.class);
        if (parent != null) {
            Collection<PowerSourceIntent> parentPowerSourceIntents = parent.getPowerSourceIntents();
            for (PowerSourceIntent currentPowerSourceIntent : parentPowerSourceIntents) {
                Point3f srcCenterMax = currentPowerSourceIntent.getGeometricCenterPointLocal();
                srcCenterMax = MathUtilities.convertSpaces(srcCenterMax, currentPowerSourceIntent, this);
                if ((srcCenterMax.x > 0) && (srcCenterMax.x < getXDimension()) ) {
                    powerSourceIntents.add(currentPowerSourceIntent);
                }
            }
        }
        return powerSourceIntents;
    }

    /**
     * Same rule for power intents.
     */
    @Override
    public Collection<PowerIntent> getPowerIntents() {
        Collection<PowerIntent> powerIntents = new Vector<PowerIntent>();
        AbstractWallSet parent = getParent(AbstractWallSet.class);
        if (parent != null) {
            Collection<PowerIntent> parentPowerIntents = parent.getPowerIntents();
            for (PowerIntent currentPowerIntent : parentPowerIntents) {
                Point3f currentCenterMax = currentPowerIntent.getGeometricCenterPointLocal();
                currentCenterMax = MathUtilities.convertSpaces(currentCenterMax, currentPowerIntent, this);
                if ((currentCenterMax.x > 0) && (currentCenterMax.x < getXDimension()) ) {
                    powerIntents.add(currentPowerIntent);
                }
            }
        }
        return powerIntents;
    }

    @Override
    public Collection<AbstractWallSegment> getConnectingSegments(){
        // The collection rejects repeats and this segment itself, so intersections and neighbours
        // can be added freely.
        Collection<AbstractWallSegment> connectingSegs = new Vector<AbstractWallSegment>(){
            @Override
            public synchronized boolean add(AbstractWallSegment e){
                if(contains(e) || e == CoreWallSegment.this)
                    return false;
                else
                    return super.add(e);
            }
        };
       
        // Every segment on every arm of this segment's intersections, then the neighbours at both
        // ends.
        for(AbstractIntersection i : getIntersectionsForSegment(false)){
            Collection chilluns = i.getSegmentsFromArms();
            for(Object o : chilluns)
                if(o instanceof AbstractWallSegment)
                    connectingSegs.add((AbstractWallSegment)o);
        }
        SegmentInterface next = getAdjacentSegment(true);
        if(next != null && next instanceof AbstractWallSegment)
            connectingSegs.add((AbstractWallSegment) next);
        SegmentInterface prev = getAdjacentSegment(false);
        if(prev != null && prev instanceof AbstractWallSegment)
            connectingSegs.add((AbstractWallSegment) prev);
      
        return connectingSegs;
    }

	@Override
    public boolean is3DInteractive() {
        return false;
    }

	/**
	 * Rebuilt only while dirty: the view matrix times the world matrix places the model, and a
	 * copy taken before the entity transform feeds the debug group. Children draw on every call.
	 */
	@Override
	public void draw3D(Group parentGroup, int type) {
			if (isDirty(type)) {
				setNotDirty(type);
				destroy3D();
				entityMainTG = new TransformGroup();
				entityMainT = new Transform3D();

				Matrix4f localtransform;
				Matrix4f world = Xith3DViewTransform.getViewMatrix();
				localtransform = new Matrix4f();
				localtransform.setIdentity();

				localtransform.mul(world);
				localtransform.mul(getEntWorldSpaceMatrix());
				    
				entityDebugTG = new TransformGroup();
				debugSwitch = new Switch();

				entityDebugT = new Transform3D();
				entityDebugT.set((Matrix4f) localtransform.clone());

				localtransform.mul(getEntityASETransformMatrix());

				entityMainT.set(localtransform);
				entityMainTG.setTransform(entityMainT);
				iceBranch = new IceBranchGroup(this);
				String texture = null;

				model3D = currentOption.get3dModel(null, null);

				// The material is applied only to model shapes whose names contain _UV3.
				IceMaterial icemat = CoreWallSegment.this.getIceMaterial(getMaterialKey());
				if (icemat != null) {
					Vector foundShapes = new Vector();
					foundShapes = Utility3D.findShapesBySubstring(model3D, "_UV3", foundShapes);
					if (foundShapes.size() > 0) {
						for (Iterator iterator = foundShapes.iterator(); iterator.hasNext();) {
							Shape3D element = (Shape3D) iterator.next();
							icemat.applyTo(element);
						}
					}
				}

                if(IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE)
                    Utility3D.traverseSetTransparency(model3D,IceBoxApp.TRANSPARENCY_LEVEL_3D);

				entityMainTG.addChild(model3D);
				// Child 0 is an empty group and child 1 the model, so switching between them hides
				// or shows this segment.
				layer3DSwitch = new Switch();
				layer3DSwitch.addChild(new Group());
				layer3DSwitch.addChild(entityMainTG);
				layer3DSwitch.setWhichChild(1);
				iceBranch.addChild(layer3DSwitch);
				parentGroup.addChild(iceBranch);
                transparencyLevelToggle();

                // Grips redraw with the model.
                if(leftWidthGrip != null)
                    leftWidthGrip.draw3D(parentGroup,type);
                if(rightWidthGrip != null)
                    rightWidthGrip.draw3D(parentGroup,type);

                syncSelections();
            }
            drawChildren3D(parentGroup, type);
    }

    /**
     * Grips are torn down with the segment's 3D nodes.
     */
    @Override
    public void destroy3D() {
        super.destroy3D();
        if(leftWidthGrip != null)
            leftWidthGrip.destroy3D();
        if(rightWidthGrip != null)
            rightWidthGrip.destroy3D();
    }


    public String getTextureFromOption() {
		String texturePath = null;
		texturePath = getCurrentOption().getAttributeValueAsString("TextureFile");
		if (texturePath == null) {
			// When the option has no texture, the children are scanned. Because the loop does not
			// stop early, the last child that is a MaterialAreaEntity or a Material with a texture
			// wins.
			for (Iterator<EntityObject> iterator = getChildren(); iterator.hasNext();) {
				EntityObject element = iterator.next();
				if (element instanceof Material) {
					String childPath = ((Material)element).getTextureFromOption();
					if (childPath != null)
						texturePath = childPath;
				}else if (element instanceof MaterialAreaEntity) {
					texturePath = ((MaterialAreaEntity)element).getMaterialImage();
				}
			}
		}
		return texturePath;
	}    

    @Override
    public boolean drawElevationCeilingLine() {
        return true;
    }

    @Override
    public boolean drawElevationStartLine() {
        return true;
    }

    @Override
    public boolean drawElevationEndLine() {
        return true;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    /**
     * Offered widths of 48, 36, 32 and 24, in the current units.
     */
    @Override
    public Vector<String> getTemplateWidths() {
        Vector<String> templates = new Vector<String>();
        templates.add(MeasurementUtility.parseUnitToString(48.0f));
        templates.add(MeasurementUtility.parseUnitToString(36.0f));
        templates.add(MeasurementUtility.parseUnitToString(32.0f));
        templates.add(MeasurementUtility.parseUnitToString(24.0f));
        return templates;
    }

    /**
     * Offered heights of 144 and 120.
     */
    @Override
    public Vector<String> getTemplateHeights() {
        Vector<String> templates = new Vector<String>();
        templates.add(MeasurementUtility.parseUnitToString(144f));
        templates.add(MeasurementUtility.parseUnitToString(120f));
        return templates;
    }


    public boolean hasStyleNameChanged() {
        return styleNameChanged;
    }

    @Override
    public void setStyleNameChanged(boolean styleNameChanged) {
       this.styleNameChanged = styleNameChanged;
    }

    @Override
    public boolean stripTheChildren() {
        return true;
    }

    /**
     * Frames of the first structure, or an empty vector.
     */
    @Override
    public Collection<AbstractFrame> getMyFrames(){
        CoreFrameStructureInterface strucWithMe = getFirstFrameStructureChild();
        if(strucWithMe != null)
            return strucWithMe.getFrames();
        else
            return new Vector<AbstractFrame>(); 
    }

    /**
     * Anything other than another wall segment counts as modular. For another segment the result
     * is true only when the widths differ by more than the tolerance. Example: 48 and 48.1 give
     * false.
     */
    @Override
    public boolean isModular(EntityObject other){        
        if(other instanceof AbstractWallSegment && other != this){
            return !MathUtilities.isSameFloat(getWidth(), ((AbstractWallSegment)other).getWidth(),SEGMENT_MODULARITY_TOLARENCE);
        }        
        return true;
    }
       
    /**
     * Places the warning marker offset from the local centre and turned by the negative z
     * rotation.
     */
    @Override
	protected Matrix4f getEntityWarningPlanTransformMatrix(){
		Matrix4f localtransform = new Matrix4f();
		localtransform.setIdentity();

		Transform3D tt = new Transform3D();
		tt.setIdentity();
		tt.rotZ(-rotationVector.getZ());
		Matrix4f mtt = new Matrix4f();
		tt.get(mtt);

		Point3f ref_segment_point = getGeometricCenterPointLocal();
		if (ref_segment_point == null) {
			ref_segment_point = new Point3f();
		}

		javax.vecmath.Vector3f dragOffset = new javax.vecmath.Vector3f(ref_segment_point.x - 6.8f, ref_segment_point.y - 2.0f, ref_segment_point.z);
		Transform3D dragTransform = new Transform3D();
		dragTransform.setTranslation(dragOffset);
		Matrix4f dragTransformMatrix = new Matrix4f();
		dragTransform.get(dragTransformMatrix);

		localtransform.mul(dragTransformMatrix);

		localtransform.mul(mtt);
		return localtransform;
	}

    /**
     * True when any of the first structure's frames is monogamy.
     */
    @Override
    public boolean isFrameMonogamy(){
        boolean isMonogamous = false;

        for(AbstractFrame f : getMyFrames()){
            if(f.isMonogamy()){
                isMonogamous = true;
            }
        }
        return isMonogamous;
    }

    /**
     * Stops at the first expandable frame descendant.
     */
    @Override
    public boolean isFrameExpandable(){
        boolean expandable = false;
        Iterator frames = getAllDescendantsOfType(new AbstractFrameFilter());
        while(frames.hasNext()){
            AbstractFrame frame = (AbstractFrame)frames.next();
            if(frame.isExpandable()){
                expandable = true;
                break;
            }
        }
        return expandable;
    }

    public int getDoubleBarnDoorStyleConfiguration() {
        return doubleBarnDoorStyleConfiguration.getValue();
    }

    public void setDoubleBarnDoorStyleConfiguration(int doubleBarnDoorConfiguration) {
        doubleBarnDoorStyleConfiguration.setValue(doubleBarnDoorConfiguration);
    }

    /**
     * Each door tile of the first structure adds its handle description.
     */
    @Override
    public void getDoorHandleManufacturingDescription(Collection<String> descriptions) {
        Collection<GenericDoorTileInterface> doors = null;
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            doors = frame.getGenericDoorTiles();
        }
        if (doors != null) {
            for (GenericDoorTileInterface door : doors) {
                if (door != null) {
                    door.getDoorHandleManufacturingDescription(descriptions);
                }
            }
        }
    }

    /**
     * Pivot doors pick the bottom frame's end post first, then the start post, and otherwise the
     * segment itself; the bottom frame must exist.
     */
    @Override
    public void addToPickedArray(Solution s, Ray ray, Point3f intersection) {
        if (isPivotDoor()) {
            AbstractFrame bottomFrame = getBottomFrame();
            GenericStartEndExtrusion startPost = bottomFrame.getGenericSurroundingExtrusionGroup().getStartExtrusion();
            GenericStartEndExtrusion endPost = bottomFrame.getGenericSurroundingExtrusionGroup().getEndExtrusion();
            if (endPost != null && endPost.contains(ray)) {
                endPost.addToPickedArray(s, ray, intersection);
            } else if (startPost != null && startPost.contains(ray)) {
                startPost.addToPickedArray(s, ray, intersection);
            } else {
                s.addPickEntity(this);
            }
        } else {
            super.addToPickedArray(s, ray, intersection);
        }
    }

    @Override
    public void handleCadSelection(){
        this.setSelected(true);
    }

    /**
     * The hand is hidden unless the segment is a single door that is not pass-through. The fixed
     * length is hidden for system remainders in the new solve mode, and the carpet gripper for
     * seismic segments.
     */
    @Override
    public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES mode) {
        Collection<Attribute> attributes = super.getAttributesForAttributeExplorer(mode);

        if (!isDoor() || isDoubleDoor() || isPassThroughDoor()) {
            attributes.remove(getAttributeObject("DWL_DoorHand"));
        }
        if (AbstractSubWall.DEBUG_NEW_SOLVE) {
           if(isSystemRemainder()){
               attributes.remove(getAttributeObject("DWL_FixedSegmentLength"));
           }
        }

        if(isSeismic()){
            attributes.remove(getAttributeObject("DWL_CarpetGripper"));
        }
        return attributes;
    }

    @Override
    public boolean isCreatedFromWallRemainderIntersection() {
        return isCreatedFromWallRemainderIntersection;
    }

    @Override
    public void setCreatedFromWallRemainderIntersection(boolean isCreatedFromWallRemainderIntersection) {
        this.isCreatedFromWallRemainderIntersection = isCreatedFromWallRemainderIntersection;
    }
	
	/**
	 * @param forward - if you want to get the next wall segment,
	 * 		     pass in <tt>true</tt>, otherwise pass in <tt>false</tt>
	 * @return the neighboring wall segment (or null if none)
	 */
	public AbstractWallSegment getNeighboringSegment( boolean forward ) {
		// Uses the sub wall's sorted order, giving null at either end of it.
		AbstractWallSegment neighbor = null;
		
		AbstractSubWall parent = getParentSubWall();
		if ( parent != null ) {
			Object[] segments = parent.getSortedSegments();
			Object lastObj = null;
			
			for ( int i = 0; i < segments.length; i++ ) {
				if ( ((AbstractWallSegment)segments[i]).equals( this ) ) {
					if ( forward ) {
						if ( i < segments.length - 1 )
							neighbor = (AbstractWallSegment)segments[ i + 1 ];
					} else {
						if ( i != 0 )
							neighbor = (AbstractWallSegment)segments[ i - 1 ];
					}
					
					break;
				}
			}
		}
		
		return neighbor;
	}
	
	/**
	 * Adds entries that may be null when an attribute is missing. The fixed length is hidden for a
	 * monogamy frame, the angle offsets appear only when every frame is face mount, and the fixed
	 * side only when the pivot style index is 0.
	 */
	@Override
	public void getOnTheFlyAttributes( Collection<Attribute> attrs ) {
				attrs.add( getAttributeObject( "DWL_FatAngus_Type" ) );
				boolean showSegLength = true;
				
				AbstractFrame frame = getChildByType( new AbstractFrameFilter() );
				if ( frame != null ) {
					showSegLength = !frame.isMonogamy();
				}
				
				if ( showSegLength ) {
					attrs.add( getAttributeObject( "DWL_FixedSegmentLength" ) );
				}
				if ( isDemountableStackFaceMountOrSimpleFaceMount() ) {
					attrs.add( getAttributeObject( "DWL_Segment_StartAngleOffsetDegree" ) );
					attrs.add( getAttributeObject( "DWL_Segment_EndAngleOffsetDegree" ) );
				}
				boolean containsChooseFixedSide = containsAttributeKey( "DWL_ChooseFixedSide" );
				if ( containsChooseFixedSide&&0==getDoublePivotDoorStyleConfiguration()) {
					attrs.add( getAttributeObject( "DWL_ChooseFixedSide" ) );
				}
				boolean containsDoublePivotDoorStyle = containsAttributeKey( "DWL_DoublePivotDoorStyle" );
				if ( containsDoublePivotDoorStyle) {
					attrs.add( getAttributeObject( "DWL_DoublePivotDoorStyle" ) );
				}
				boolean containsDoubleBarnDoorStyle = containsAttributeKey( "DWL_DoubleBarnDoorStyle" );
				if ( containsDoubleBarnDoorStyle) {
					attrs.add( getAttributeObject( "DWL_DoubleBarnDoorStyle" ) );
				}
	}
	
	/**
	 * Creates the angle attributes for face mount segments. The fixed length is rewritten in the
	 * new solve mode, and otherwise created only when the length is hard-coded and the attribute
	 * is missing.
	 */
	public void addOnTheFlyAttribute() {
		super.addOnTheFlyAttribute();
		if ( isDemountableStackFaceMountOrSimpleFaceMount() ) {
			createNewAttribute( "DWL_Segment_StartAngleOffsetDegree", getStartAngledOffsetDegree()+"", false, false );
			createNewAttribute( "DWL_Segment_EndAngleOffsetDegree", getEndAngledOffsetDegree()+"", false, false );
		}
		if( AbstractSubWall.DEBUG_NEW_SOLVE)
			applyChangesForAttribute( "DWL_FixedSegmentLength", String.valueOf(getLength()));
		else
		if ( getAttributeObject( "DWL_FixedSegmentLength" ) == null && isLengthHardcoded() ) {
			createNewAttribute( "DWL_FixedSegmentLength", getDesiredSegmentLength()+"", false, false );
		}
	}
	
	/**
	 * Removes what addOnTheFlyAttribute created; in the new solve mode the fixed length stays.
	 */
	public void removeOnTheFlyAttribute() {
		super.removeOnTheFlyAttribute();
		removeAttribute( "DWL_Segment_StartAngleOffsetDegree" );
		removeAttribute( "DWL_Segment_EndAngleOffsetDegree" );
		if ( AbstractSubWall.DEBUG_NEW_SOLVE ) {
			return;
		}
		if ( !isLengthHardcoded() )
			removeAttribute( "DWL_FixedSegmentLength" );
	}
	
	/**
	 * Reads the angle offsets back from their attributes, and in the new solve mode applies a
	 * fixed length change at once.
	 */
	public void setLocalVariables( String attKey ) {
		super.setLocalVariables( attKey );
		if ( isDemountableStackFaceMountOrSimpleFaceMount() ) {
			setStartAngledOffsetDegree(getAttributeValueAsFloat( "DWL_Segment_StartAngleOffsetDegree",0));
			setEndAngledOffsetDegree(getAttributeValueAsFloat( "DWL_Segment_EndAngleOffsetDegree",0));
		}
		if ( AbstractSubWall.DEBUG_NEW_SOLVE ) {
			if ( attKey.equals( "DWL_FixedSegmentLength" ))
				setLength( getAttributeValueAsFloat( attKey ) );
		}
	}
	
	public GenericFrameSideExtrusion getFirstFatAngusExtrusion() {
		GenericFrameSideExtrusion angus = null;
		CoreFrameStructureInterface cf = getFirstFrameStructureChild();
		if ( cf != null ) {
			angus = cf.getFatAngusExtrusion();
		}
		return angus;
	}
	
	/**
	 * Only a height change on this segment's own sub wall marks the segment modified.
	 */
	public void attributeExplorerValueChanged( AttributeExplorerChangeEvent ev ) {
		AbstractSubWall sub = getParent( AbstractSubWall.class );
		if ( sub != null ) {
			boolean changedHeight = ev.wasAttributeChanged( "DWL_Segment_Height" );
			boolean changedOurSub = ev.wasEntityChanged( sub );
			if ( changedHeight && changedOurSub ) {
				setModified( true );
			}
		}
	}
	
	/**
	 * Toggles the segment's own flip through the undoable attribute path.
	 */
	public void flip() {
		applyChangesForAttribute( "Segment_Flip", String.valueOf( !getSegmentFlip() ) );
	}
	
	/**
	 * An empty children element reads no children; otherwise the base class reads them.
	 */
	public void readChildrenFromXML( Node node, PersistentFileManager.FileReader reader ) {
		Node child = findChildNodeByName( "children", node );
		if ( child != null ) {
			if ( child.getChildNodes().getLength() == 0 ) {
				String framestyleName = (getAttributeValueAsString("DWL_Frame_Style_Name"));					
				if ( framestyleName != null ) {
					StyleInterface style = StyleUtilities.getFrameStyleByName( framestyleName );
					if ( style != null && style.getDomTree() != null ) {}
				}
			} else {
				super.readChildrenFromXML( node, reader );
			}
		}
	}
	
	public boolean drawElevationFloorLine() {
		return true;
	}
	
	public SortedSet<AttributeGripPoint> getAttributeMap( BasicAttributeGrip grip ) {
		return new TreeSet<AttributeGripPoint>();
	}
	
	/**
	 * The list holds null entries when the grips were never created.
	 */
	public List<BasicAttributeGrip> getGrips() {
		List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
		grips.add( leftWidthGrip );
		grips.add( rightWidthGrip );
		return grips;
	}

	/**
	 * Each grip reports how far its end moved: the left grip as minus its x and the right grip as
	 * its x minus the width. Example: dragging the right grip to 54 on a width of 48 asks for 6
	 * more.
	 */
	public void setupGripPainters() {
		if ( isWidthGripEnabled() ) {
			leftWidthGrip = new RelativeAttributeGrip( this, 0 );
			leftWidthGrip.setLinkID( (byte) -23 );
			leftWidthGrip.setExtendRules( new Point3f( 0.1f, 0,  0 ), new Point3f( -0.1f, 0,  0 ) );
			AbsoluteGripPoint left = new AbsoluteGripPoint( getGripStart3f() );
			leftWidthGrip.setChosenAttribute( left );
			GripListener changeListener = new GripListener() {
				public boolean gripChanged( BasicAttributeGrip source,
						  String key,
						  String newValueName) {
					boolean success = true;
					if ( key.equals( "AbsolutePoint" ) ) {
						float newLength = -leftWidthGrip.getAbsolutePoint().x;
						// In confirm mode the user confirms a width between the minimum and
						// maximum. Cancel returns true with nothing changed, and the confirmed
						// width is turned back into a change.
						if ( IceBoxApp.confirmMode ) {
							// prompt the user for the new value of the Width.
							float startWidth = getWidth() + newLength;
							float min = getMinWidth();
							float max = getMaxWidth();
							ConfirmILineDialog box = new ConfirmILineDialog( new JFrame(), "0", startWidth+"", min, max, 0.0f, false );
							String newWidth = box.getValidatedLength();
							if ( newWidth == null ) {
								return success;
							}
							newLength = MeasurementUtility.invertUnit( MeasurementUtility.parseUnitToFloat( newWidth ) ) - getWidth();
						}
						// The width changes, the segment and its parent are marked modified, and
						// false is returned once handled.
						extendLeft( newLength );
						setModified( true );
						getParent( EntityObject.class ).setModified( true );
						setDirty();
						success = false;
					}
					return success;
				}
			};
			leftWidthGrip.addListener( changeListener );
			
			rightWidthGrip = new RelativeAttributeGrip( this, 0 );
			rightWidthGrip.setLinkID( (byte) -23 );
			rightWidthGrip.setExtendRules( new Point3f( 0.1f, 0,  0 ), new Point3f( -0.1f, 0,  0 ) );
			AbsoluteGripPoint right = new AbsoluteGripPoint( getGripEnd3f() );
			rightWidthGrip.setChosenAttribute( right );
			changeListener = new GripListener() {
				public boolean gripChanged( BasicAttributeGrip source,
										  String key,
										  String newValueName) {
					boolean success = true;
					if ( key.equals( "AbsolutePoint" ) ) {
						float newLength = rightWidthGrip.getAbsolutePoint().x - getWidth();
						if ( IceBoxApp.confirmMode ) {
							// prompt the user for the new value of the Width.
							float startWidth = getWidth() + newLength;
							float min = getMinWidth();
							float max = getMaxWidth();
							ConfirmILineDialog box = new ConfirmILineDialog( new JFrame(), "0", startWidth+"", min, max, 0.0f, false );
							String newWidth = box.getValidatedLength();
							if ( newWidth == null ) {
								return success;
							}
							newLength = MeasurementUtility.invertUnit( MeasurementUtility.parseUnitToFloat( newWidth ) ) - getWidth();
						}
						// Same flow as the left grip.
						extendRight( newLength );
						setModified( true );
						getParent( EntityObject.class ).setModified( true );
						setDirty();
						success = false;
					}
					
					return success;
				}
			};
			
			rightWidthGrip.addListener( changeListener );
		}
	}
	
	/**
	 * A null grip refreshes both. Each grip sits at its end with the anchor at the other end, and
	 * shows the length.
	 */
	public void updateGrips( BasicAttributeGrip grip ) {
		if ( ( grip == null || grip.equals( leftWidthGrip ) ) && leftWidthGrip != null ) {
			AbsoluteGripPoint left = new AbsoluteGripPoint( getGripStart3f() );
			left.setDisplayValue( MeasurementUtility.parseUnitToString( getLength() ) );
			leftWidthGrip.setChosenAttribute( left );
			leftWidthGrip.setAnchorLocation( getGripEnd3f() );
			leftWidthGrip.setLocation( getGripStart3f() );
			leftWidthGrip.setNotifyEntityOnchange( true );
			
			AbsoluteGripPoint height = new AbsoluteGripPoint( new Point3f( 0, 0, getWidthGripLocationZ() ) );
			SortedSet<AttributeGripPoint> chosenAttributes = new TreeSet<AttributeGripPoint>();
			chosenAttributes.add( height );
			leftWidthGrip.setAttributes( chosenAttributes );
		}
		if ( ( grip == null || grip.equals( rightWidthGrip ) ) && rightWidthGrip != null ) {
			AbsoluteGripPoint right = new AbsoluteGripPoint( getGripEnd3f() );
			right.setDisplayValue( MeasurementUtility.parseUnitToString( getLength() ) );
			rightWidthGrip.setChosenAttribute( right );
			rightWidthGrip.setAnchorLocation( getGripStart3f() );
			rightWidthGrip.setLocation( getGripEnd3f() );
			rightWidthGrip.setNotifyEntityOnchange( true );
			
			AbsoluteGripPoint height = new AbsoluteGripPoint( new Point3f( 0, 0, getWidthGripLocationZ() ) );
			SortedSet<AttributeGripPoint> chosenAttributes = new TreeSet<AttributeGripPoint>();
			chosenAttributes.add( height );
			rightWidthGrip.setAttributes( chosenAttributes );
		}
	}
	
	/**
	 * Grips sit at the height of the world centre.
	 */
	protected float getWidthGripLocationZ() {
		Point3f center = getGeometricCenterPointWorld();
		return center.z;
	}
	
	/**
	 * A zero change does nothing; otherwise the segment stops following the wall set and takes the
	 * new fixed width.
	 */
	public void extendLeft( float incamt ) {
		if ( incamt != 0 ) {
			overRideSegmentLength();
			setWidth( getWidth() + incamt );
		}
	}
	
	/**
	 * Same as extendLeft.
	 */
	public void extendRight( float incamt ) {
		if ( incamt != 0 ) {
			overRideSegmentLength();
			setWidth( getWidth() + incamt );
		}
	}
	
	public void setWidth( float newwidth ) {
		applyChangesForAttribute( "DWL_FixedSegmentLength", newwidth + "" );
	}
	
	public void overRideSegmentLength() {
		applyChangesForAttribute( "DWL_UseWallsetLength", "false" );
	}
	
	public Point3f getGripStart3f() {
		return new Point3f( 0, 0, getWidthGripLocationZ() );
	}
	
	public Point3f getGripEnd3f() {
		return new Point3f( getWidth(), 0, getWidthGripLocationZ() );
	}
	
	/**
	 * Width grips are on for this class.
	 */
	public boolean isWidthGripEnabled() {
		return true;
	}
	
	/**
	 * For all walls, we print the assembly description.
	 */
	public void getQuoteXML( StringBuffer buffer, int indent, int uid ) {
		// Adds the assembly description and the frame's electrical tags after the base quote XML.
		super.getQuoteXML( buffer, indent, uid );
		addXMLTag( buffer, "AssemblyDesc", getAssemblyDescription() );
		addXMLTagFromFrame(buffer);
	}
	
	private void addXMLTagFromFrame(StringBuffer buffer){
		CoreFrameStructureInterface cf = getFirstFrameStructureChild();
		if(cf != null){
			// Side 0 fills Electrical_A and side 1 Electrical_B.
			addXMLTag(buffer, "Electrical_A", cf.addXMLTagForWallSegment(this, buffer, 0));
			addXMLTag(buffer, "Electrical_B", cf.addXMLTagForWallSegment(this, buffer, 1));
		}
	}
	
	/**
	 * Control predicates compare DWL_Segment_Control with the WallConstants values.
	 */
	public boolean isAutomatic() {
		return WallConstants.SEGMENT_CONTROL_AUTO.equals( getAttributeValueAsString( "DWL_Segment_Control" ) );
	}

	public boolean isSystemRemainder() {
		return WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER.equals( getAttributeValueAsString( "DWL_Segment_Control" ) );
	}
	
	public boolean isVariable() {
		return isSystemRemainder() || isAutomatic();
	}

	public boolean isUserControlled() {
		return WallConstants.SEGMENT_CONTROL_USER.equals(getAttributeValueAsString("DWL_Segment_Control"));
	}
	
	/**
	 * Stores the length under the key attribute name and sets the width at once.
	 */
	public void setLength(float newXDimension) {
		applyChangesForAttribute( getSegmentLengthKeyAttributeName(), String.valueOf(newXDimension) );
		setXDimension( newXDimension );
	}
	
	/**
	 * Stops at the first frame with COM glass.
	 */
	public boolean containsCOM() {
		boolean contains = false;
		Collection<AbstractFrame> frames = getFrames();
		for( AbstractFrame child : frames ) {
			if( child.hasCOMGlass()) {
				contains = true;
				break;
			}
		}
		
		return contains;
	}
	
	/**
	 * A null control is ignored.
	 */
	public void setControl( String control ) {
		if ( control == null )
			return;
		applyChangesForAttribute( "DWL_Segment_Control", control );
	}

	public void applyChangesFromEditor( String key,
			PossibleValue previous, Collection<PossibleValue> requestedIdentifier, Collection<String> keysToIgnore, String description ) {
	    // if the segment length changes, and we've got a post attached to us that's an
	    // expandagator, that has an increment amount...well we need to make sure our
	    // segment length gets snapped according to that increment amount.
	    if ( key.equals( "ArchSegmentWidth" ) || key.equals( "DWL_FixedSegmentLength" ) ||
	    		key.equals( "DWL_DoorHand" )) {
	        // The requested length is snapped for expandable posts before the base class applies
	        // it, and barn door tracks and hangers are flagged.
	        previous = getNewValueForExpandablePost(previous);
	        List<SegmentInterface> node = new LinkedList<SegmentInterface>(); 
	        node.add( this );
	        modifyTrack( node);
	        modifyHangers(getAdjacentSegments());
	        modifyHangers(node);
		}
		
		super.applyChangesFromEditor( key, previous, requestedIdentifier, keysToIgnore, description ); 
		// In the new solve mode a user length is cached, and leaving user control uncaches it.
		if ( AbstractSubWall.DEBUG_NEW_SOLVE ) {
			if ( key.equals( "DWL_FixedSegmentLength" ) && isUserControlled() ) {
				cacheOriginalLength();
			} else if ( key.equals( "DWL_Segment_Control" ) && !isUserControlled() ){
				uncacheOriginalLength();
			}
		}
		
		if(key.equals("DWL_Frame_Style_Name")){
			// A style change resets the base profile to the one of the style in previous and then
			// rebuilds the frame structure.
			StyleInterface style = StyleUtilities.getFrameStyleByName(previous.getValue());
			if(style != null){
				applyChangesForAttribute("DWL_BaseProfileType", style.getBaseProfileType().getAttributeValue());
				validateBaseProfileType();
			}
			recreateFrameStructure();
		}
		
		// Angle offset changes force a resize.
		if(key.equals("DWL_Segment_StartAngleOffsetDegree")||key.equals("DWL_Segment_EndAngleOffsetDegree"))
		{
			this.setResized( true );
		}
	}
	

	/**
	 * Post objects can only be in length increments specified by the cabinet.
	 */
	private PossibleValue getNewValueForExpandablePost(PossibleValue previous) {
		// Changes the value inside previous and returns the same object.
		PossibleValue pv = previous;
		AbstractFrame f = getFirstChildByClass(AbstractFrame.class, true);
		if (f != null && f.isExpandable()) {
			float keepOnSide		= ((EntityObject)f).getAttributeValueAsFloat( "StampableSegmentDefaultWidth" );
			float postIncrement	= ((EntityObject)f).getAttributeValueAsFloat( "postIncrement" );
			// The offset is the default width modulo the increment. Example: width 20 and
			// increment 6 give an offset of 2.
			float startingOffset	= keepOnSide % postIncrement;
            
            String value = calculateNewValueForExpandablePost(previous, postIncrement, startingOffset);
            pv.setValue(value);
		}
		return pv;
	}

    /**
     * Snaps to the nearest offset plus a multiple of the increment, with halves rounding up.
     * Example: offset 2, increment 6 and value 17 give (17 - 2) / 6 = 2.5, rounded to 3, so 20.
     */
    private String calculateNewValueForExpandablePost(PossibleValue previous, float postIncrement, float startingOffset) {
        float prevValue = Float.parseFloat( previous.getValue() );
        // we need to subtract out the starting offset from the previous value,
        // then divide by the increment, then add the amount we subtracted out.
        float newVal = ( prevValue - startingOffset );
        float ratio = newVal / postIncrement;
        float roundRatio = (float) Math.round( ratio );
        newVal = ( roundRatio * postIncrement ) + startingOffset;
        
        return String.valueOf( newVal );
    }
	
	public float getOriginalLength(){
		return originalLength;
	}
	
	/**
	 * Caching and uncaching feed setLengthFromCache.
	 */
	public void cacheOriginalLength(){
		originalLength = getLength();
	}
	
	public void uncacheOriginalLength(){
		originalLength = -1;
	}
	
	/**
	 * sets the length from the cached value and makes the segment user controlled.
	 */
	public void setLengthFromCache(){
		// -1 means nothing is cached.
		if(originalLength == -1)
			return;
		setLength(originalLength);
		setControl(WallConstants.SEGMENT_CONTROL_USER);
	}
	
	/**
	 * Posts win over double doors, and double doors over single doors.
	 */
	public String getAttributeExplorerCategory() {
		String attributeExplorerCategory = "Wall Modules";
		if(isFrameMonogamy()){
			attributeExplorerCategory = "Posts";
		} else if(isDoubleDoor()){
			attributeExplorerCategory = "Double Door Modules";
		} else if(isDoor()){
			attributeExplorerCategory = "Door Modules";
		}
		return attributeExplorerCategory;
	}

	/**
	 * Doors hide the base profile; other keys follow SubWallUtilities.
	 */
	public boolean shouldShowAttribute( String inputAttributeKey) {
		boolean showAttribute = true;
		if("DWL_BaseProfileType".equals(inputAttributeKey)&&isDoor())
			showAttribute = false;
		else
			showAttribute = SubWallUtilities.shouldShowAttribute( inputAttributeKey, true, this );
		return showAttribute;
		
	}

	/**
	 * Extra warnings gathered from every tile.
	 */
	public Vector<WarningObject> getExtraWarnings() {
		Vector<WarningObject> warningObjects = new Vector<WarningObject>();
		for (GenericTile tile : getAllGenericTiles()){
			warningObjects.addAll(tile.getExtraWarnings());
		}
		return warningObjects;
	}

	@Override
	public float getElevationMarkerPullback(int modifier) {
		return 5;
	}

	/**
	 * Non-symmetrical when the frame structure says so, a stick built intersection sits at either
	 * end, or any frame is face mount or allows angled glass, or has a vertical or non-symmetrical
	 * inner extrusion.
	 */
	public boolean isNonSymmetrical() {
		if (checkFrameForNonSymmetrical()) {
			return true;
		}
		if (isStickbuiltCornerSegment())
			return true;
		// Check children to see if any of them are non symmetrical
		for(AbstractFrame f : this.getFrames()){
			if(f.isFaceMount())
				return true;
			if(f.isAllowedAngledGlassWall())
				return true;
				for(GenericInnerExtrusion e : f.getGenericInnerExtrusions()){
					if(e.isVertical())
						return true;
					if(e.isNonSymmetricalInnerExtrusion())
						return true;
				}
		}
		return false;
	}

    /**
     * checks to see if the frame has any nonsymmetrical frames in it
     */
    private boolean checkFrameForNonSymmetrical()
    {
        boolean isNonSymmetricalFrame = false;
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if(frame != null)
        {
            isNonSymmetricalFrame = frame.checkFrameForNonSymmetrical();
        }
        return isNonSymmetricalFrame;
    }
    
    /**
     * this checks to see if any of the intersections are stick built
     * 
     */
    public boolean isStickbuiltCornerSegment()
    {
        boolean isStickBuiltSegment = false;
        AbstractIntersection startIntersection = getIntersectionForSegment(true);
        AbstractIntersection endIntersection   = getIntersectionForSegment(false);
        
        if((startIntersection != null && startIntersection.isStickBuiltIntersection()) ||
           (endIntersection   != null && endIntersection.isStickBuiltIntersection()))
        {
            isStickBuiltSegment = true;
        }
        
        return isStickBuiltSegment;
    }

	public List<EntityObject> getChildrenForReport()
	{
		return new Vector<EntityObject>(getChildrenVector());
	}
    
    /**
     * returns the handing (LH, RH, LHR, RHR)
     * 
     */
    private String getDoorTileHanding(String doorHanding, String doorSwingDirection, String wallSide)
    {
        // Example: Left Hand swinging to That Side gives RHR; without a swing direction it gives
        // LH.
        String handing = null;
        if(doorHanding.equalsIgnoreCase("Left Hand"))
           handing = "LH";
        else 
           handing = "RH";
        
        //Reversed handing when the door swings to that side
        if(doorSwingDirection != null)
        {
            if(doorSwingDirection.equalsIgnoreCase("That Side"))
            {
               if(doorHanding.equalsIgnoreCase("Left Hand"))
               {
                   handing = "RHR";
               }
               else
               {
                   handing = "LHR";
               }
            }
        }
        return handing;
    }   

    /**
     * Returns whether the segment has any wired frames
     */
    public boolean isWiredHorizontally()
    {
        // Stops at the first horizontally wired frame descendant.
        boolean wired = false;
        List frames = getChildrenByClass(AbstractFrame.class, true, true);
        for (Iterator iterator = frames.iterator(); iterator.hasNext();)
        {
            AbstractFrame frame = (AbstractFrame) iterator.next();
            if (frame.isWiredHorizontally())
            {
                wired = true;
                break;
            }
        }
        return wired;
    }

    /**
     * A horizontal electrical source is a wired post segment.
     */
    public boolean isHorizontalElectricalSource()
    {
        return isPostSegment() && isWiredHorizontally();
    }

    /**
     * The set holds this segment's intersections and its neighbours at both ends, without repeats.
     */
    public Set<HorizontallyWireableParent> getAdjacentWireableParents()
    {
        Set<HorizontallyWireableParent> wireables = new HashSet<HorizontallyWireableParent>();
        wireables.addAll(getIntersectionsForSegment(true));

        SegmentInterface prev = getAdjacentSegment(true);
        if (prev != null)
        {
            wireables.add((AbstractWallSegment) prev);
        }

        SegmentInterface next = getAdjacentSegment(false);
        if (next != null)
        {
            wireables.add((AbstractWallSegment) next);
        }

        return wireables;
    }

    /**
     * Stored as text in HorizontalElectricalPathValid; a missing attribute reads as false.
     */
    public void setElectricalPathValid(boolean valid)
    {
        applyChangesForAttribute("HorizontalElectricalPathValid", valid + "");
    }

    public boolean isElectricalPathValid()
    {
        return getAttributeValueAsBoolean("HorizontalElectricalPathValid", false);
    }

    /**
     * The segment's own flag wins, then the same flag on any frame found by getChildrenByClass.
     */
    public boolean isDrillingPassthru()
    {
        if ("true".equals(getAttributeValueAsString("Is_Drilling_Passthru")))
        {
            return true;
        }
        List frames = getChildrenByClass(AbstractFrame.class, false, true);
        for (Iterator iterator = frames.iterator(); iterator.hasNext();)
        {
            AbstractFrame frame = (AbstractFrame) iterator.next();
            if ("true".equals(frame.getAttributeValueAsString("Is_Drilling_Passthru")))
            {
                return true;
            }
        }
        return false;
    }

    public String getDrillPositionsString()
    {
        return getAttributeValueAsString("Drilling_Positions");
    }


    /**
     * World start and end points for cluster elevations.
     */
    public Point3f getStartPoint3fForClusterElevation(ElevationClusterEntity elevCluster)
    {
    	return convertPointToWorldSpace(getBasePoint3f());
    }

    public Point3f getEndPoint3fForClusterElevation(ElevationClusterEntity elevCluster)
    {
    	return convertPointToWorldSpace(MathUtilities.calculateNextPoint(getRotation(), getLength(), getBasePoint3f()));
    }	

	/**
	 * A profile change first records the old value as the original profile. Style names pass the
	 * validator before the base class applies them.
	 */
	@Override
	public void applyChangesForAttribute(String key, String value, boolean undoable, boolean combineable, boolean fireChanges)
    {
        if (key.equals("DWL_BaseProfileType"))
        {
            String oldValue = getAttributeValueAsString("DWL_BaseProfileType");
            if (oldValue != null && !oldValue.equals(value))
            {
                setOriginalBaseProfileType(BaseProfileTypes.getBaseProfileTypeByAttribute(oldValue));
            }
        }
        else if (key.equals("DWL_Frame_Style_Name"))
        {
            // *workaround* preventing invalid style names
            value = applyChangesForFrameStyleNameAttribute(value);
        }
        super.applyChangesForAttribute(key, value, undoable, combineable, fireChanges);
    }    
    
    /**
     * An Invalid_Style_Name result is reported to the user as recoverable, and the validated value
     * is still returned.
     */
    protected String applyChangesForFrameStyleNameAttribute(String value)
    {
        String convertedValue = FrameStyleNameValidator.convertToValidStyleName(value, FrameStyleNameValidator.DEFAULT_FRAME_STYLE_NAME_VALIDATOR); 
        if ("Invalid_Style_Name".equals(convertedValue))
        {
            String errorMsg = "<html>One or more walls in ICE have lost their style and have been marked as Invalid_Style_Name</html>";
            IceExceptionHandler.handleUserRecoverableException("Invalid_Style_Name", errorMsg, new Exception(errorMsg), true);
        }
        return convertedValue;
    }    

    /**
     * Gap change divided by 25.4. Example: original 50.8 and current 25.4 give 1.
     */
    public float getBaseGapDiff()
    {
        float gap = getBaseProfileType().getGap();
        float originalGap = getOriginalBaseProfileType().getGap();
        return (originalGap - gap) / 25.4F;
    }

    public void setOriginalBaseProfileType(GenericBaseProfileType origBaseProfileType)
    {
        this.originalBaseProfileType = origBaseProfileType;
    }

    /**
     * The reset happens at the end of the next solve.
     */
    public void resetOriginalBaseProfile()
    {
        resetOriginalBaseProfileType = true;
    }    

    /**
     * A clone follows the wall set length again and loses its fixed length and angle offsets.
     */
    public void resetAttributeAfterClone()
    {
        modifyAttributeValue("DWL_UseWallsetLength", "true");
        removeAttribute("DWL_FixedSegmentLength");
        // reset angled offset
        resetStartEndAngleOffsetDegree();
    }

    /**
     * Doors and posts can only be drawn; other segments can also be stamped.
     */
    @Override
    public DrawMode[] getInsertionTypes()
    {
        if (isDoor() || isPostSegment())
        {
            return new DrawMode[] { DrawMode.DRAW };
        }
        return new DrawMode[] { DrawMode.DRAW, DrawMode.STAMP };
    }

    /**
     * Every segment of the related walls plus this segment's own wall.
     */
    public List<AbstractWallSegment> getRelatedSegments() 
    {
        List<AbstractWallSegment> relatedSegments = new LinkedList<AbstractWallSegment>();
        List<AbstractWallSet> relatedWalls = getRelatedWalls();
        AbstractWallSet myWall = getParent(AbstractWallSet.class);
        if (myWall != null) 
        {
            relatedWalls.add(myWall);
        }
        CoreWallSegment.getRelatedSegments(relatedWalls, relatedSegments);
        return relatedSegments;
    }

    private static void getRelatedSegments(List<AbstractWallSet> relatedWalls, List<AbstractWallSegment> relatedSegments) 
    {
        for (AbstractWallSet relatedWall : relatedWalls) 
        {
            TypeIterator relatedSegmentIter = new TypeIterator(relatedWall.breadthFirstEnumeration(), AbstractWallSegment.class);
            while (relatedSegmentIter.hasNext()) 
            {
                relatedSegments.add((AbstractWallSegment) relatedSegmentIter.next());
            }
        }
    }

    public Vector<AbstractWallSet> getRelatedWalls()
    {
        Vector<AbstractWallSet> relatedWalls = new Vector<AbstractWallSet>();
        fillRelatedWalls(relatedWalls);
        return relatedWalls;
    }

    /**
     * Starts from the walls meeting this wall's intersections. It then adds walls meeting those
     * walls' intersections within 40 of either end of this segment, comparing squared distances.
     */
    private void fillRelatedWalls(Vector<AbstractWallSet> relatedWalls)
    {
    	AbstractWallSet myWall = getParent(AbstractWallSet.class);
    	GeneralSnapSet parentSnapSet = getParent(GeneralSnapSet.class);   		
    	if (myWall != null && parentSnapSet != null)
    	{
	    	for (AbstractIntersection i : parentSnapSet.getIntersectionsForWall(myWall))
	    	{
	    		addWallsFromIntersection(i, relatedWalls);
	    	}
	    	// A copy is iterated, so walls added inside the loop are not visited again.
	    	AbstractWallSet[] relatedWallsArray = new AbstractWallSet[relatedWalls.size()];
			relatedWalls.copyInto(relatedWallsArray);
			for (AbstractWallSet w : relatedWallsArray)
	        {
	        	if (w != myWall)
	        	{
			    	for (AbstractIntersection i : parentSnapSet.getIntersectionsForWall(w))
			    	{
			    		if (getDistanceSqFromIntersectionToSegment(i, this) < 40*40) //within 40 of either segment end
			    		{
			    			addWallsFromIntersection(i, relatedWalls);
			    		}
		    		}
	        	}
	        }
    	}
    }

	/**
	 * Adds the wall set of each arm's sub wall once.
	 */
	private void addWallsFromIntersection(AbstractIntersection intersection, Vector<AbstractWallSet> relatedWalls)
	{
		if (intersection != null)
		{
			for (AbstractIntersectionArm arm : intersection.getAbstractArmVector())
			{
				AbstractSubWall subWall = arm.getSubWall();
				if (subWall != null)
				{
					AbstractWallSet parent = subWall.getParentWallSet();
					GeneralSnapSet parentSnapSet = getParent(GeneralSnapSet.class);   		
					if (parent != null && parentSnapSet != null && !relatedWalls.contains(parent))
					{
						relatedWalls.add(parent);
					}
				}
			}
		}
	}

    /**
     * Squared distance from the intersection to the nearer end, with the ends taken into world
     * space.
     */
    private float getDistanceSqFromIntersectionToSegment(AbstractIntersection i, AbstractWallSegment segment)
    {
    	Point3f segStart = new Point3f(0, 0, 0);
    	segment.getEntWorldSpaceMatrix().transform(segStart);
    	Point3f segEnd = new Point3f(segment.getLength(), 0, 0);
    	segment.getEntWorldSpaceMatrix().transform(segEnd);
    	return Math.min(i.getBasePoint3f().distanceSquared(segStart), i.getBasePoint3f().distanceSquared(segEnd));
    }

    /**
     * Stops at the first monogamy or expandable frame.
     */
    public boolean isPostSegment()
    {
        boolean postSegment = false;
        TypeIterator<AbstractFrame> iter = new TypeIterator<AbstractFrame>(getBreadthFirstEnumerationIterator(), new AbstractFrameFilter());
        while (iter.hasNext())
        {
            AbstractFrame fs = iter.next();
            if (fs.isMonogamy() || fs.isExpandable())
            {
                postSegment = true;
                break;
            }
        }
        return postSegment;
    }    

    /**
     * Boxes whose base x lies strictly between this segment's ends in sub wall space; the parent
     * sub wall must exist.
     */
    public Vector<ElectricalWallBoxInterface> getWallBoxesWithinBounds()
    {
        Vector<ElectricalWallBoxInterface> wallBoxesWithinBounds = new Vector<ElectricalWallBoxInterface>();
        AbstractSubWall subWall = getParent(AbstractSubWall.class);
        Point3f myStartPoint = getBasePoint3f();
        Point3f myEndPoint = getEndPoint();
        for (ElectricalWallBoxInterface ewbi : subWall.getAllElectricalBoxes())
        {
        	//TODO - make this more general, or even sensitive to all frames at location, and avoid crossing ewbis.
        	Point3f ewbiPoint = ewbi.getBasePoint3f();
    		if (myStartPoint.x < ewbiPoint.x && ewbiPoint.x < myEndPoint.x)
    		{
    			wallBoxesWithinBounds.add(ewbi);
    		}
        }
        return wallBoxesWithinBounds;
    }

    public int getIntersectingSide(boolean start)
    {
    	return -1;
    }

    /**
     * Only two-way intersections give an answer, and the last other arm wins.
     */
    public SegmentInterface getOppositeSegmentFromIntersection(boolean priority)
    {
        SegmentInterface oppositeSeg = null;
    	AbstractIntersection intersection = getIntersectionForSegment(priority);
    	if (intersection != null && intersection.getIntersectionType() == AbstractIntersection.TYPE_2WAY)
        {
            for (AbstractIntersectionArm arm : intersection.getAbstractArmVector())
            {
                AbstractWallSegment otherSeg = arm.getSegment();
                if (otherSeg != null && !otherSeg.equals(this))
                {
                    oppositeSeg = otherSeg;
                }
            }
        }
        return oppositeSeg;
    }

    public boolean isRegularWall()
    {
        return false;
    }

	/**
	 * Needs every frame to be face mount and an offset at either end.
	 */
	@Override
	public boolean isAngledFaceMountSegment()
	{
		return isDemountableStackFaceMountOrSimpleFaceMount() && isAngledSegment();
	}

	/*
	 * return true if every frame is face mount
	 */
	private boolean isDemountableStackFaceMountOrSimpleFaceMount()
	{
		// No frames gives false, and the loop stops at the first frame that is not face mount.
		boolean isDemounable = false;
		for (AbstractFrame abstractFrame : getFrames())
		{
			isDemounable = abstractFrame.isFaceMount();
			if (!isDemounable)
			{
				break;
			}
		}
		return isDemounable;
	}

	public boolean isAngledSegment()
	{
		return isAngledAtStart() || isAngledAtEnd();
	}

	/**
	 * Offsets within 0.001 degrees of zero do not count as angled.
	 */
	@Override
	public boolean isAngledAtStart()
	{
		return !MathUtilities.isSameFloat(0, getStartAngleOffset(), 0.001f);
	}

	@Override
	public boolean isAngledAtEnd()
	{
		return !MathUtilities.isSameFloat(0, getEndAngleOffset(), 0.001f);
	}
	
    @Override
    public float getStartAngleOffset()
    {
    	return getStartAngledOffsetDegree();
    }

    @Override
    public float getEndAngleOffset()
    {
    	return getEndAngledOffsetDegree();
    }	

	@Override
	public float getStartAngleOffsetInRadian() {
		return (float) Math.toRadians(getStartAngleOffset());
	}

	@Override
	public float getEndAngleOffsetInRadian() {
		return (float) Math.toRadians(getEndAngleOffset());
	}

    /**
     * Pivot height of the intersection owning that end through mmToInch, or 0 without one.
     */
    private float getAngledWallPivotPointZOffset(boolean isStart)
    {
    	float pivotPointZOffset = 0;
    	AbstractIntersection intersection = getIntersectionForSegment(isStart);
    	if (intersection != null)
    	{
    		pivotPointZOffset = MeasurementUtility.mmToInch(intersection.getAngledWallPivotPointZOffset());
    	}
    	return pivotPointZOffset;
    }

    private float getStartAngledOffsetDegree()
	{
		return startAngledOffsetDegree;
	}

	public void setStartAngledOffsetDegree(float startAngledOffsetDegree)
	{
		this.startAngledOffsetDegree = startAngledOffsetDegree;
	}

	private float getEndAngledOffsetDegree()
	{
		return endAngledOffsetDegree;
	}

	public void setEndAngledOffsetDegree(float endAngledOffsetDegree)
	{
		this.endAngledOffsetDegree = endAngledOffsetDegree;
	}

	private void resetStartEndAngleOffsetDegree()
	{
		setStartAngledOffsetDegree(0);
		setEndAngledOffsetDegree(0);
	}

	/**
	 * Doors, monogamy posts and expandable frames are excluded.
	 */
	@Override
	public InstawallMode getInstawallMode()
	{
		InstawallMode instawallMode = InstawallMode.YES;
		if (isDoor())
		{
			instawallMode = InstawallMode.NO;
		}
		else if (isFrameMonogamy())
		{
			instawallMode = InstawallMode.NO;
		}
		else if (isFrameExpandable())
		{
			instawallMode = InstawallMode.NO;
		}
		return instawallMode;
	}

	/**
	 * 78.125 for double doors, 40 otherwise.
	 */
	@Override
	public float getRequiredDoorWidth() {
		return isDoubleDoor() ? 78.125f : 40;
	}

	@Override
	public List<HorizontallyWireable> getWireables() {
		List<HorizontallyWireable> wireables = getChildrenByClass(HorizontallyWireable.class, true, true);
		return wireables;
	}

	@Override
	public String getHorizontalDrillHeights() {
		return getAttributeValueAsString("Drilling_Positions", "");
	}

	@Override
	public void setHorizontalDrillHeights(String s) {
		applyChangesForAttribute("Drilling_Positions", s);
	}

	/**
	 * The base profile adds its drill heights to a new set.
	 */
	@Override
	public Set<Float> getDesiredHorizontalDrillHeight() {
		Set set = new HashSet<Float>();
		GenericBaseProfileType baseProfileType = getBaseProfileType();
		baseProfileType.addDrillHeight(set);
		return set;
	}

	@Override
	public void setSideLabel(String label) {
		sideLabel = label;
	}

	@Override
	public void setOriginalLength(float length) {
		this.originalLength = length;
	}

	@Override
	public boolean isButtHingeDoor() {
		return false;
	}
}
