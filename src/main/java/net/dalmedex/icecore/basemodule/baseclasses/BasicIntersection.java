/*
 * Models one plan intersection where walls meet. Each wall direction leaving the base point
 * becomes an arm: it goes in armVector when the wall carries panels and in NoPanelArmVector
 * otherwise, and addArm re-sorts both vectors after every change. solve derives the type from the
 * panel arm count, validates child posts and hi-lo connector posts from the heights of the arm
 * segments, and destroys the intersection once neither vector holds an arm. Option choice runs
 * through modifyCurrentOption and findOption, which try successive starting arms against each
 * option's Intersection_Arm_n attributes and then pick by connector, wall to break, intent or
 * default. setCurrentOption records the replaced option so hasIntersectionChanged can mark the
 * walls, sub walls and segments whose pull backs, breaking or segment modification differ. Arm
 * slots are counted from the arm lying on zeroRotation, which findOption sets and the XML round
 * trip keeps.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.panels.PostSubILineInterface;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerContributorManager;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerLinesProxyManager;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;
import java.awt.geom.GeneralPath;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;
import net.lanmerex.icelib.warnings.WarningReason0048;
import net.lanmerex.icelib.warnings.WarningReason0278InvalidIntersectionArmVector;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.industry.walls.warnings.WarningReason0052;
import java.util.Arrays;
import java.util.LinkedList;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.industry.walls.AbstractFrame;
import net.dalmedex.industry.walls.FixedWall;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import javax.swing.tree.DefaultMutableTreeNode;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.util.StringTokenizer;
import net.lanmerex.icelib.main.SnapLine;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.utilities.TypeIterator;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.industry.walls.extrusions.GenericConnector;
import net.dalmedex.industry.walls.utilities.GenericIntersectionCover;
import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3f;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import java.util.BitSet;
import java.util.TreeMap;
import javax.swing.tree.TreeNode;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.SegmentInterface;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersection;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface;
import net.dalmedex.icecore.basemodule.interfaces.SharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.interfaces.SupportContributor;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnappingEntity;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCircuitConfiguration;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalIntersectionArea;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPostSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPostSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SimpleTriggerProxy;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerAttributeUtilities;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.Trigger;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;

/**
 * Intersection entity that joins panel arms (armVector) and no-panel arms (NoPanelArmVector),
 * draws its 2D connector shape and resize grip, and destroys itself in solve once neither vector
 * holds an arm.
 *
 * Plan intersection joining up to four wall arms. Arm slot i matches armProxyKeys[i] and
 * armAdditionalPullbackKeys[i] on the current option.
 *
 * Intersection of basic walls. Each wall meeting at the intersection is
 * represented by an arm; arms of walls of type NoPanels are kept apart from
 * the others.
 *
 * Common and basic functionality that might come up for different intersection-like objects.
 */
public class BasicIntersection extends TransformableTriggerUser implements PlanDetailPaintable,
   GeneralIntersectionInterface, BasicAttributeGrippable, SnappableEntityInterface
{
    // logger
    private static Logger logger = Logger.getLogger(BasicIntersection.class);

  /**
   * Maps each resize-grip extend point, in local space, to the arm that point moves. updateGrips
   * rebuilds it from scratch and the grip listener reads it; when an extend point is not a key,
   * the listener negates it and looks again to find the arm for the reverse direction.
   */
  private Map<Point3f, IntersectionArmInterface> armRotations;

  /**
   * Created once by setupGripPainters in the main constructor and set to null by updateGrips for
   * off-module intersections. Every draw, destroy and selection path checks it for null before
   * using it, and getGrips hands it out as it is.
   */
  private BasicAttributeGrip resizeGrip;
  
  protected Ice2DTextNode textNode;
  protected Ice2DTextNode text2Node;
  protected Ice2DShapeNode shapeNode;
  protected Ice2DShapeNode shape2Node;
  /**
   * Kept between calls so draw2DShapeNode updates the same node instead of adding a new one each
   * time. destroy2DAsset clears the reference so the next draw builds a fresh node.
   */
  protected Ice2DShapeNode connectorShapeNode;
  protected Ice2DShapeNode arm1ShapeNode;
  protected Ice2DShapeNode arm2ShapeNode;
  protected Ice2DShapeNode arm3ShapeNode;
  protected Ice2DShapeNode arm4ShapeNode;
  protected Ice2DShapeNode circleNode;
  /**
   * Filled from the four arm node fields when the instance is initialised, so it holds their
   * values at that moment. Assigning one of those fields later does not change the matching array
   * entry.
   */
  protected Ice2DShapeNode armShapeNodes[] = { arm1ShapeNode, arm2ShapeNode, arm3ShapeNode, arm4ShapeNode };
  protected Ice2DTextNode manufactureAssemblyIDTagNode;

  /**
   * Circle of radius RADIUS centred on the local origin. RADIUS is static and already 2 when this
   * runs, so the circle's box starts at (-2, -2) and is 4 wide and 4 high, the same square
   * calculateBoundingRect sets.
   */
  protected Ellipse2D.Float oval = new Ellipse2D.Float(-RADIUS, -RADIUS, RADIUS * 2, RADIUS * 2);
  /**
   * Segment from the local origin along +X, three quarters of RADIUS long, so 1.5 units with
   * RADIUS at 2.
   */
  protected Line2D.Float line = new Line2D.Float(0, 0, RADIUS * 0.75f, 0);

  // intersection shapes
  protected Shape shape;
  /**
   * calculate2DShapeMatrix reuses this matrix on every call. The matrix it returns is therefore
   * this shared instance, and its contents change the next time that method runs.
   */
  protected Matrix4f shapeMatrix = new Matrix4f();
  
  /**
   * Fill colour for the connector shape nodes. calculate2DShape sets it only for custom post
   * intersections; otherwise it keeps whatever value it already had.
   */
  public Color shapeColor; 
  public BasicStroke shapeStroke = new BasicStroke();

    /**
     * Arm count used to pick the type object and to branch in the breaking, post and option logic.
     * solve keeps it equal to armVector.size() through setTypeObjectByIntersectionType; counts
     * above 4 are treated as 4 when a type is chosen.
     */
    protected int intersectionType = 1;
  /**
   * Value that intersectionType had before the last setIntersectionType call.
   */
  protected int oldIntersectionType = 1;
  /**
   * Option that was current before the last setCurrentOption. modifyCurrentOption and the change
   * checks compare it with the new current option, so those checks need it to hold an option.
   */
  protected OptionObject oldOption;
  protected TypeObject newTypeSetByMethodFindOptionIgnoreNoPanelArm;
  protected float cuttablePanelPullback = 0;
  /**
   * Options that passed arm matching in the last findOption run. The getBest methods choose from
   * it, and getPossibleOptions hands it out directly.
   */
  protected Vector qualifiedOptions = new Vector();

  protected Font debugFont = new Font("Sans Serif", Font.PLAIN, 4);

    /**
     * Half the side of the local square used for the oval and for the bounding rectangle.
     */
    protected static float RADIUS = (2);

  /**
   * Distance within which upgrade treats a wall end as lying on the base point.
   */
  private static float TOLERANCE = 0.01f;

  public static final boolean DEBUG_NEW_INTERSECTIONS = true;
  private static final boolean DEBUG_BASIC_INTERSECTIONS = true;
  private static final boolean DEBUG_ARMS = false;

    /**The armVector stores arms of walls whose wall type is not NoPanels.
     */
    public VectorWithUndo armVector = new VectorWithUndo();
    // Holds arms of walls whose wall type is NoPanels.
    private VectorWithUndo NoPanelArmVector = new VectorWithUndo();  

  /**
   * Dimension built by toggleAutoDimension along the intersection's width.
   */
  private IceDimension iceDimension;

    /**
     * Keys of the per-arm option attributes. Entry i belongs to the arm at position i of
     * getArmsOrderedByIndex, so the first key matches the arm on zeroRotation; getPullBack,
     * handleWarnings, checkArmPullBack and findOption all index in this order.
     */
    protected static final String[] armProxyKeys = { "Intersection_Arm_1", "Intersection_Arm_2", "Intersection_Arm_3", "Intersection_Arm_4" };
  /**
   * Keys of extra pull backs in millimetres, indexed like armProxyKeys. getPullBack converts the
   * value and adds it to the arm's base pull back.
   */
  protected static final String[] armAdditionalPullbackKeys = { "AdditionalPullbackForArm1", "AdditionalPullbackForArm2", "AdditionalPullbackForArm3", "AdditionalPullbackForArm4" };

  /**
   * Segment type codes that always let walls break. wallShouldBreak returns true when every panel
   * arm's segment type is one of these, compared ignoring case.
   */
  private static final String[] breakableSegments = { "BD",
     "CM", "PD", "SB", "ST", "FX", "AR" };
  /**
   * Connector values that make isBreakingIntersection return true before the NonBreakingArms
   * attribute is looked at.
   */
  private static final String[] breakableIntersections = { "Spandrel", "Menage", "Stealth Menage", "Swinger",
     "Custom Post", "Dual Quirk", "Monogamy" };

    /**
     * Reference world rotation, in radians, of the arm numbered 1. The arm within 0.01 of it
     * starts getArmsOrderedByIndex; findOption, XML loading and setReferenceRotation change it.
     */
    private float zeroRotation = 0.0F;

  /**
   * Average of the two arm rotations. solve refreshes it only when there are exactly two panel
   * arms; with any other count it keeps its last value.
   */
  private float bisectingAngle = 0.0f;

  private boolean isStickBuiltIntersection = false;

  protected static float ZIPPER_RADIUS = 1.2559f;
  protected static float ZIPPER_HEIGHT = 0.06299f;
  protected static float EDGE_HEIGHT = 0.1811f;
  protected static float MIN_DISTANCE_BETWEEN_EDGES = 0.17716f;
  protected static float MIN_DISTANCE_BETWEEN_EDGES_WHEN_ZIPPER = 0.35433f;
  protected static float MIN_TILE_LENGTH = 2.0f;
  protected static float MAX_DISTANCE_BETWEEN_ZIPPER_POINTS = 1.1456f;
  protected static float MIN_DISTANCE_BETWEEN_ZIPPER_POINTS = 0.1f;
  protected static float STANDARD_PULLBACK = 0.17716f;
  protected static float MIN_DISTANCE_BETWEEN_WALL_START_TRIM_ENDS = MAX_DISTANCE_BETWEEN_ZIPPER_POINTS;
  protected static float MAX_DISTANCE_BETWEEN_WALL_START_TRIM_ENDS = MIN_TILE_LENGTH;

  /*
   * Whether this is a custom post with a zipper on the first variable
   */
  private boolean customPostWithFirstVariableZipper = false;

  /**
   * Supplies getTriggers; it is built with this intersection as its owner when the instance is
   * created.
   */
  private TriggerContributorManager triggerManager = new TriggerLinesProxyManager(this);

  /**
   * Lets findOption try the options flagged ConnectedWithArchWall first, when
   * wallMountIntesectionIsValid also allows it.
   */
  private boolean connectedWithArchWall = false;
  
  /**
   * Forces the child solver to solve the children during an auto-fix solve; the child solver
   * clears it once it has done so.
   */
  private boolean needSolveChildrenForAutoFix = false;

  /**
   * Extra pull back kept for callers through setExtraPullBack and getExtraPullBack.
   */
  private float extraPullBack = 0.0f;

  /**
   * Intersection type recorded at the end of the last solve. It starts at -1 so the first solve
   * always renews the change stamp.
   */
  private int oldIntersectionTypeForChangedStamp = -1;

  /**
   * Wall-clock time in milliseconds of the last intersection type change; it is saved to and
   * restored from XML.
   */
  private long intersectionTypeChangedStamp = System.currentTimeMillis();

  /**
   * Polyline drawn by drawCad for custom post shapes. drawCad schedules action 0 right after
   * creating it, 2 after updating its points, and 1 when it drops it.
   */
  private ICadPolyLineNode pLineNode = null;

  /**
   * Polyline used by drawIceCadDotNet. destroyCad erases it but keeps the reference so
   * finalDestroyCad can destroy it.
   */
  private IceCadPolylineNode iceCadPLineNode;

    /**
     * Time of the last updateChangedTimeStamp call, starting at construction time.
     */
    public long changedTimeStamp = System.currentTimeMillis();

  /**
   * Base point captured by resetTimeStampVariables.
   */
  private Point3f oldTimeStampBasePoint = null;

  private boolean free = true;

  /**
   * Whether the snap point's targets are held pseudo-free; see setSnapHide.
   */
  private boolean isSnapHide = false;

  /**
   * Built in the main constructor from the snapping data and the world named points, with this
   * intersection as its owner.
   */
  private WorldSnappingData worldSnappingData;

  /**
   * One snap point named P1 at the local origin and no edges, from hackSnappingData.
   */
  protected SnappingData snappingData = hackSnappingData();

  /**
   * World-space snapping edges taken from worldSnappingData in the main constructor;
   * getDebugSnapDataInfo copies them out.
   */
  protected ArrayList worldSpaceSnappingEdges;

  /**
   * World-space snapping points from worldSnappingData. updateSnappingPoint keeps the first one on
   * the world base point, and setSnapHide walks all of them.
   */
  protected ArrayList worldSpaceSnappingPoints;

  /**
   * Transform applied to the world snap points; it starts as the identity.
   */
  private AffineTransform transform = new AffineTransform();

  /**
   * A 30 by 30 square around the base point, rewritten by updateBounds on every getRealBounds
   * call.
   */
  protected Rectangle2D.Float realBounds = new Rectangle2D.Float(0.0f, 0.0f, 0.0f, 0.0f);

  /**
   * Rules handed to SnappingData; buildSnappingRules creates an empty vector.
   */
  protected Vector snappingRules = null;

  /**
   * Chains to the position constructor with the origin and type 1, then applies the id and the
   * option. The option setter records the option that is current at that point as oldOption.
   */
  public BasicIntersection(String id, TypeObject type, OptionObject the_option)
  {
    this(new Point3f(), type, 1);
    setId(id);
    setCurrentOption(the_option);
  }

  /**
   * Same as the id constructor, then moves the base point.
   */
  public BasicIntersection(String id, TypeObject type, OptionObject the_option, Point3f newBasePoint)
  {
    this(id, type, the_option);
    setBasePoint(newBasePoint);
  }

  /**
   * Goes through the id constructor, which already sets type 1, so the base point and the given
   * arm count are applied last and win.
   */
  public BasicIntersection(Point3f p, TypeObject type, OptionObject opt, int i)
  {
    this("Intersection", type, opt);
    setBasePoint(p);
    intersectionType = i;
  }

  /**
   * Main constructor that every other one reaches. Named rotations and points are registered
   * before anything reads them, the grip is created, and world snap data is built from the local
   * snap data and then transformed.
   */
  public BasicIntersection(Point3f position, TypeObject intersectionType2, int length)
  {
    super("Basic Intersection", intersectionType2, intersectionType2.getDefaultOption());
    // Direct dragging in 2D is switched off for intersections.
    setMove2DAllowed(false);

    setCurrentType(intersectionType2);
    setBasePoint(position);

    // Named rotations and points must exist before calculateNamedRotations and
    // calculateNamedPoints write into them through getNamedRotationLocal and getNamedPointLocal.
    setUpNamedRotations();
    setUpNamedPoints();
    intersectionType = length;

    connectedWithArchWall = false;

    setupGripPainters();
    // Snap data comes from snappingData, which the field initialiser has already built.
    worldSnappingData = new WorldSnappingData(getSnapData().getSnappingPoints(), getSnapData().getSnappingEdges(), getWorldNamedPointsHashMap());
    worldSnappingData.setOwner(this);
    worldSpaceSnappingEdges = worldSnappingData.getWorldSnappingEdges();
    worldSpaceSnappingPoints = worldSnappingData.getWorldSnappingPoints();
    transformWorldSnapData();
  }

  /**
   * Looks the arm up by its sub wall and its location on that sub wall among the index-ordered
   * arms, then reads that slot's option pull back in inches. An arm that is not found gives 0.
   */
  public float getPullBackFromDb(IntersectionArmInterface arm)
  {
    float result = 0;
    int index = getArmIndexForPullBack(arm.getLocationOnSubwall(), arm.getBasicSubILine());
    if (index != -1)
    {
      result = getPullBack(index);
    }
    return result;
  }

  public Iterator getSelectionChildren()
  {
    return createSelectionIterator();
  }

  /**
   * @param rotationRad the world rotation of the arm, in radians
   */
  public float getPullBack(float rotationRad)
  {
    // Option pull back for the arm's index slot plus the arm's own variable pull back; the sum is
    // also stored on the arm with setPullBack. A slot holding 10 mm and a variable pull back of 0
    // gives the arm 0.3937 inches.
    float result = 0;
    int index = getArmIndexForPullBack(rotationRad);
    if (index != -1)
    {
      result = getPullBack(index);
    }
    // getArm searches panel arms only, so for a no-panel arm at this rotation the result is the
    // option value alone and nothing is stored.
    IntersectionArmInterface arm = this.getArm(rotationRad);
    if (arm != null)
    {
      result += arm.getVariablePullBack();
      arm.setPullBack(result);
    }
    return result;
  }

  /**
   * Get the arm that is opposite the one I send in
   */
  public IntersectionArmInterface getOppositeArm(IntersectionArmInterface arm)
  {
    // Only panel arms are searched. An arm matches when its rotation equals the given arm's, or
    // lies π away, within 0.1 rad; the given arm itself is skipped by reference, and the first
    // match is returned.
    IntersectionArmInterface oppArm = null;
    for (IntersectionArmInterface a : (VectorWithUndo<IntersectionArmInterface>)armVector)
    {
      if (a != arm)
      {
  	    	if( a != null && arm != null){
        if (MathUtilities.isSameFloat(arm.getWorldRotation(), a.getWorldRotation(), 0.1f)
           || MathUtilities.isSameFloat(MathUtilities.normalizeRotation(arm.getWorldRotation() + (float)Math.PI),
              a.getWorldRotation(), 0.1f))
        {
          oppArm = a;
          return oppArm;
        }   
  	    	}
      }
    }

    return oppArm;
  }

  private IntersectionArmInterface getZeroArm()
  {
    // Arm lying on the reference rotation, looked for among panel arms first and then among
    // no-panel arms; null when neither has one.
    IntersectionArmInterface response = this.findArm(zeroRotation);
    if (response == null)
    {
      response = this.findNoPanelArm(zeroRotation);
    }
    return response;
  }

  private IntersectionArmInterface get270Arm()
  {
    // With two or more arms this is the last arm in index order, for example arm 3 of a three-way.
    // A one-way intersection has none.
    if (intersectionType > 1)
    {
      return getArmAtIndex(armVector.size());
    }
    else
    {
      return null;
    }
  }

  private IntersectionArmInterface getPullBackArm()
  {
    // The PullBackArm attribute holds a one-based arm index; without that attribute the last
    // indexed arm is used.
    IntegerAttribute attr = (IntegerAttribute)getAttributeObject("PullBackArm");
    if (attr != null)
    {
      return getArmAtIndex(attr.getCurrentValue());
    }
    else
    {
      return get270Arm();
    }
  }

  private int getArmIndexForPullBack(int locationOnSubwall, SubILineInterface wall)
  {
    // Zero-based position in index order of the arm on this sub wall at this location; -1 when
    // none matches or the wall is null.
    int result = -1;
    Vector v = this.getArmsOrderedByIndex();
    for (int i = 0; i < v.size(); i++)
    {
      IntersectionArmInterface arm = (IntersectionArmInterface)v.get(i);
      if (arm.getSubWall() != null && wall != null && arm.getSubWall().equals(wall))
      {
        if (arm.getLocationOnSubwall() == locationOnSubwall)
          return i;
      }
    }

    return result;
  }

  /**
   * @param rotationRad the world rotation of the arm, in radians.
   */
  protected int getArmIndexForPullBack(float rotationRad)
  {
    // Zero-based position in index order of the first arm whose world rotation
    // Rotation.isSameRotation accepts; -1 when none does.
    int result = -1;
    Vector v = this.getArmsOrderedByIndex();
    for (int i = 0; i < v.size(); i++)
    {
      if (Rotation.isSameRotation(((IntersectionArmInterface)v.get(i)).getWorldRotation(), rotationRad))
      {
        return i;
      }
    }

    return result;
  }

  public String getLegRotForPullback(float rotationRad)
  {
    // Rounds the angle to whole degrees and left-pads with zeros to three characters. π/2 gives
    // 090 and 0 gives 000, while -0.5 rad gives -29, already three characters long, so it is left
    // as it is.
    int preLegRot = (int)(Math.round(Math.toDegrees(rotationRad)));
    int legRotation = preLegRot;
    String str = null;

    str = legRotation + "";
    while (str.length() < 3)
    {
      str = "0" + str;
    }
    return str;
  }

  public void draw3DForProxyEntity(Group parent, int viewMode)
  {
    // Clears the dirty flag without drawing anything of its own; the children are drawn on every
    // call.
    if (isDirty(viewMode))
    {
      setNotDirty(viewMode);
    }
    drawChildren3DForProxyEntity(parent, viewMode);
  }

  public void draw3D(Group parent, int viewMode)
  {
    // The flag is read before it is cleared, so the grip is drawn only on a call that found the
    // view dirty.
    boolean isDirty = isDirty(viewMode);
    if (isDirty(viewMode))
    {
      setNotDirty(viewMode);
    }
    drawChildren3D(parent, viewMode);

    if(isDirty && resizeGrip != null){
      resizeGrip.draw3D(parent, viewMode);
    }
  }

  public void destroy3D()
  {
    // Grip geometry is removed together with this entity's own 3D geometry.
    super.destroy3D();
    if(resizeGrip != null){
      resizeGrip.destroy3D();
    }
  }

  public void destroy2DElevation()
  {
    super.destroy2DElevation();
    if(resizeGrip != null){
      resizeGrip.destroy2DElevation();
    }
  }

  protected void draw2DShapeNode(int viewMode, Ice2DContainer container)
  {
    // The first call builds the node. Later calls update its shape and matrix, and add it back if
    // cutFromTree2D detached it.
    if (connectorShapeNode == null)
    {
      connectorShapeNode = new Ice2DShapeNode(getLayerName(), this,
        calculate2DShapeMatrix(), calculate2DShape());
      container.add(connectorShapeNode);
    }
    else
    {
      connectorShapeNode.setShape(calculate2DShape());
      connectorShapeNode.setWorldSpaceMatrix(calculate2DShapeMatrix());
      if (connectorShapeNode.getParent() == null)
      {
        container.add(connectorShapeNode);
      }
    }
    // Style is reapplied on every call so a changed shapeColor takes effect.
    connectorShapeNode.setSelectable(false);
    connectorShapeNode.setFillColor(shapeColor);
    connectorShapeNode.setStroke(shapeStroke);
    connectorShapeNode.setSelectedStroke(shapeStroke);

  }

  private Matrix4f calculate2DShapeMatrix()
  {
    // Identity, then the world matrix, then the SVG plan transform, multiplied in that order into
    // the shared shapeMatrix.
    shapeMatrix.setIdentity();
    shapeMatrix.mul(getEntWorldSpaceMatrix());
    shapeMatrix.mul(this.getEntitySVGPlanTransformMatrix());
    return shapeMatrix;
  }

  public void draw2DElevation(int viewMode, Ice2DContainer container, boolean isUltimateParent, SolutionSetting setting)
  {
    super.draw2DElevation(viewMode, container, isUltimateParent, setting);
    if (resizeGrip != null){
        resizeGrip.draw2DElevation(viewMode, container, setting);
      }
  }

  public void drawPlanDetail(int viewMode, Ice2DContainer container, SolutionSetting setting)
  {
    // Children are drawn first. A new red oval, visible only while selected, and a new connector
    // shape node are then added on every call, without caching.
    drawPlanDetailChildren(viewMode, container, setting);
    Ice2DShapeNode ovalNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), oval);
    ovalNode.setUnSelectedVisible(false);
    ovalNode.setColor(Color.RED);
    ovalNode.setStroke(2.0f);
    container.add(ovalNode);
      Ice2DShapeNode shapeNode = new Ice2DShapeNode(getLayerName(), this,
        calculate2DShapeMatrix(), calculate2DShape());
      shapeNode.setSelectable(false);
      shapeNode.setFillColor(shapeColor);
      shapeNode.setStroke(shapeStroke);
      container.add(shapeNode);
  }

  public void refreshTextNodes(int viewMode, Ice2DContainer container, SolutionSetting setting)
  {
    // Any existing tag node is detached and dropped first, so whenever the setting shows tags a
    // fresh node is built.
    if (manufactureAssemblyIDTagNode != null)
    {
      manufactureAssemblyIDTagNode.removeFromParent();
      manufactureAssemblyIDTagNode = null;
    }
    if (setting.isShownManufactureAssemblyIDTag())
    {
      if (manufactureAssemblyIDTagNode == null)
      {
        // The tag sits at half the X dimension and the full Y dimension in local space, which is
        // (2, 4) with the 4 by 4 size that calculateDimensions sets.
        manufactureAssemblyIDTagNode = new Ice2DTextNode("Manufacture Info", this, getEntWorldSpaceMatrix(),
          getManufactureAssemblyIDTag(), Color.blue, new Point3f(getXDimension() / 2.0f, getYDimension(), 0f));
        container.add(manufactureAssemblyIDTagNode);
        manufactureAssemblyIDTagNode.showWithWhiteBackground(true);
        manufactureAssemblyIDTagNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
        manufactureAssemblyIDTagNode.setCentered(true);

      }
      else
      {
        manufactureAssemblyIDTagNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
        manufactureAssemblyIDTagNode.setText(getManufactureAssemblyIDTag());
        manufactureAssemblyIDTagNode.setInsertPoint(new Point3f(getXDimension() / 2.0f, getYDimension(), 0f));
        if (manufactureAssemblyIDTagNode.getParent() == null)
        {
          container.add(manufactureAssemblyIDTagNode);
        }

      }
    }
  }

  public String getDebugString()
  {
    // Option id plus identity hash, to tell instances apart in logs.
    return getCurrentOption().getId() + ", hc:" + hashCode();
  }

  public void destroy2DAsset()
  {
    // Clears the node references so the next draw builds new nodes instead of reusing ones tied to
    // the destroyed 2D asset.
    super.destroy2DAsset();
    shapeNode = null;
    shape2Node = null;
    arm1ShapeNode = null;
    arm2ShapeNode = null;
    arm3ShapeNode = null;
    arm4ShapeNode = null;
    circleNode = null;
    textNode = null;
    text2Node = null;
    manufactureAssemblyIDTagNode = null;
    connectorShapeNode = null;
    circleNode = null;
    if(resizeGrip != null){
      resizeGrip.destroy2DAsset();
    }
  }

  /**
   * Removes this intersection's own shape and text nodes from the 2D tree, along with the resize grip's.
   */
  public void cutFromTree2D()
  {
    super.cutFromTree2D();
    if (shapeNode != null)
    {
      shapeNode.removeFromParent();
    }
    if (shape2Node != null)
    {
      shape2Node.removeFromParent();
    }
    if (textNode != null)
    {
      textNode.removeFromParent();
    }
    if (text2Node != null)
    {
      text2Node.removeFromParent();
    }
    if (manufactureAssemblyIDTagNode != null)
    {
      manufactureAssemblyIDTagNode.removeFromParent();
    }
    if (connectorShapeNode != null)
    {
      connectorShapeNode.removeFromParent();
    }
    if (arm1ShapeNode != null)
    {
      arm1ShapeNode.removeFromParent();
    }
    if (arm2ShapeNode != null)
    {
      arm2ShapeNode.removeFromParent();
    }
    if (arm3ShapeNode != null)
    {
      arm3ShapeNode.removeFromParent();
    }
    if (arm4ShapeNode != null)
    {
      arm4ShapeNode.removeFromParent();
    }
    if (circleNode != null)
    {
      circleNode.removeFromParent();
    }
    if(resizeGrip != null){
      resizeGrip.cutFromTree2D();
    }
  }

  /**
   * Hook choosing the solve path. With false, the default, solve runs the post validation itself;
   * with true it skips that and calls validateDirectChildrenPosts instead.
   */
  protected boolean useSingleMethodValidateChildPost()
  {
    return false;
  }

  /**
   * Empty hook run only on the single-method path of solve.
   */
  protected void validateDirectChildrenPosts()
  {
  }
;

  public void solve()
  {
    // Own validation runs only when the entity is modified; super.solve and the arm checks below
    // run on every call.
    if (isModified())
    {
     if (!useSingleMethodValidateChildPost())
     {
       // The type follows the panel arm count alone: two panel arms and one no-panel arm give the
       // two-way type.
       setTypeObjectByIntersectionType(armVector.size());
       validateChildTypes();

       PostSubILineInterface postSubILine = getPostSubILineChild();
       // Only a post line longer than 2 is solved here, before the post validation below.
       if (postSubILine != null && postSubILine.getLength() > 2.0f)
       {
         postSubILine.solve();
       }

       calculateBisectingAngle();

       // Posts and the connector angle are validated only while needPostAtIntersection allows a
       // post.
       if (needPostAtIntersection())
       {
         validateChildPost();
         setConnectorAngle();
       }
     }
     else
     {
       setTypeObjectByIntersectionType(armVector.size());
       validateChildTypes();
       validateDirectChildrenPosts();
     }

      // While loading with wall modification enabled, the wall of every arm in either vector is
      // marked modified.
      if (getSolution() != null && getSolution().isLoading() && getSolution().getModifyIntersectionWalls())
      {
        VectorWithUndo<IntersectionArmInterface> allArms = new VectorWithUndo();
        allArms.addAll(armVector);
        allArms.addAll(NoPanelArmVector);

        for (IntersectionArmInterface arm : allArms)
        {
          ILineInterface il = arm.getWallSet();

          if (il != null)
          {
            il.setModified(true);
          }
        }
      }
    }

    super.solve();
    // After super.solve, resets the variable pull back of every panel arm.
    calculateVariablePullBacks_Vlad();

    /**
     * Determine if we have no more valid arms, if that is the case then we no longer need to live,
     * destroy ourselfs.
     */ 
      if (getArmVector().size() == 0 && getNoPanelArmVector().size() == 0)
      {
    	  // With no arms in either vector the intersection removes itself. The change stamp is
    	  // renewed if the type differs from the last recorded one, but the recorded type itself
    	  // is left as it was.
    	  destroy();
          int oit = getIntersectionType();
          if (oit != oldIntersectionTypeForChangedStamp)
          {
        	  markIntersectionTypeChangedStamp();
          }
    	  return;
      }
        
    // Renews the stamp only when the type changed since the last solve, then records the current
    // type for the next comparison.
    int it = getIntersectionType();
    if (it != oldIntersectionTypeForChangedStamp)
    {
      markIntersectionTypeChangedStamp();
    }
    oldIntersectionTypeForChangedStamp = it;
  }

  public void markIntersectionTypeChangedStamp()
  {
    // Records the current time in milliseconds; solve calls it on type changes and cutOrCopy calls
    // it before cutting or copying.
    intersectionTypeChangedStamp = System.currentTimeMillis();
  }

  public long getIntersectionTypeChangedStamp()
  {
    return intersectionTypeChangedStamp;
  }

  public void afterSolve(Collection<EntityObject> value)
  {
    // Grip extend points are rebuilt from the arms as they stand after solving, before the
    // parent's after-solve work.
    updateGrips(null);
    super.afterSolve(value);
  }

  /**
   * Empty hook run after validateChildPost whenever a post is needed.
   */
  protected void setConnectorAngle()
  {

  }

  public void cutTriggers()
  {
    super.cutTriggers();
  }

    public float[] anglesOfArmsInOrder(float tolerance)
    {
        // Works only on panel arms and returns null unless there are two, three or four of them.
        int armCount = getArmVector().size();
        float[] angles = (float[])null;
        if ((armCount == 2) || (armCount == 3) || (armCount == 4))
        {
            angles = new float[armCount];
            float rot3 = 0.0F;
            float rot4 = 0.0F;

            // The two-arm case keeps vector order and the difference between the two rotations;
            // the three and four arm branches below replace these picks.
            IntersectionArmInterface firstArm = getArmVector().get(0);
            IntersectionArmInterface chosenFirst = firstArm;
            IntersectionArmInterface secondArm = getArmVector().get(1);
            IntersectionArmInterface chosenSecond = secondArm;
            IntersectionArmInterface chosenThird = (IntersectionArmInterface)null;
            IntersectionArmInterface chosenFourth = (IntersectionArmInterface)null;

            float rot1 = MathUtilities.normalizeRotation(firstArm.getWorldRotation());
            float rot2 = MathUtilities.normalizeRotation(secondArm.getWorldRotation());

            float gap = MathUtilities.findDifferenceBetweenAngles(rot1, rot2);

            if (armCount == 3)
            {
                // Three arms start from index order, beginning at the arm on zeroRotation.
                Vector ordered = getArmsOrderedByIndex_WithoutCloning();
                IntersectionArmInterface ordered0 = (IntersectionArmInterface)ordered.get(0);
                chosenFirst = ordered0;
                rot1 = MathUtilities.normalizeRotation(ordered0.getWorldRotation());

                IntersectionArmInterface ordered1 = (IntersectionArmInterface)ordered.get(1);
                chosenSecond = ordered1;
                rot2 = MathUtilities.normalizeRotation(ordered1.getWorldRotation());

                IntersectionArmInterface ordered2 = (IntersectionArmInterface)ordered.get(2);
                chosenThird = ordered2;
                rot3 = MathUtilities.normalizeRotation(ordered2.getWorldRotation());

                // Each gap is turned into the counter-clockwise step from one arm to the next: if
                // adding the difference does not land on the next arm, 2π minus it is used
                // instead.
                float gapA = MathUtilities.findDifferenceBetweenAngles(rot1, rot2);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot1 + gapA), rot2, tolerance)) {
                    gapA = (float)(2 * Math.PI - gapA);
                }

                float gapB = MathUtilities.findDifferenceBetweenAngles(rot2, rot3);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot2 + gapB), rot3, tolerance)) {
                    gapB = (float)(2 * Math.PI - gapB);
                }

                float gapC = MathUtilities.findDifferenceBetweenAngles(rot3, rot1);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot3 + gapC), rot1, tolerance)) {
                    gapC = (float)(2 * Math.PI - gapC);
                }

                // Smallest of the three forward gaps.
                gap = gapA;
                if (gapB < gap) gap = gapB;
                if (gapC < gap) {
                    gap = gapC;
                }

                // rotate the arm order so that the smallest gap starts at the first arm
                int match = 0;
                // gapB is tested before gapC and gapA is never tested, so on a tie between gapA
                // and gapB the order starts at the second arm. Arms at 0, π/2 and π have forward
                // gaps π/2, π/2 and π, so the result is π/2, π, 0.
                if (MathUtilities.isSameFloat(gap, gapB, tolerance / 10.0F))
                {
                    match = 1;
                }
                else if (MathUtilities.isSameFloat(gap, gapC, tolerance / 10.0F))
                {
                    match = 2;
                }

                if (match != 0)
                {
                    if (match == 1)
                    {
                        chosenFirst = ordered1;
                        chosenSecond = ordered2;
                        chosenThird = ordered0;
                    }
                    else if (match == 2)
                    {
                        chosenFirst = ordered2;
                        chosenSecond = ordered0;
                        chosenThird = ordered1;
                    }

                    rot1 = MathUtilities.normalizeRotation(chosenFirst.getWorldRotation());

                    rot2 = MathUtilities.normalizeRotation(chosenSecond.getWorldRotation());

                    rot3 = MathUtilities.normalizeRotation(chosenThird.getWorldRotation());
                }

            }
            else if (armCount == 4)
            {
                // Four arms follow the same scheme with four forward gaps, and the order is
                // rotated so the arm that starts the smallest gap comes first.
                Vector ordered = getArmsOrderedByIndex_WithoutCloning();
                IntersectionArmInterface ordered0 = (IntersectionArmInterface)ordered.get(0);
                chosenFirst = ordered0;
                rot1 = MathUtilities.normalizeRotation(ordered0.getWorldRotation());

                IntersectionArmInterface ordered1 = (IntersectionArmInterface)ordered.get(1);
                chosenSecond = ordered1;
                rot2 = MathUtilities.normalizeRotation(ordered1.getWorldRotation());

                IntersectionArmInterface ordered2 = (IntersectionArmInterface)ordered.get(2);
                chosenThird = ordered2;
                rot3 = MathUtilities.normalizeRotation(ordered2.getWorldRotation());

                IntersectionArmInterface ordered3 = (IntersectionArmInterface)ordered.get(3);
                chosenFourth = ordered3;
                rot4 = MathUtilities.normalizeRotation(ordered3.getWorldRotation());

                float gapA = MathUtilities.findDifferenceBetweenAngles(rot1, rot2);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot1 + gapA), rot2, tolerance)) {
                    gapA = (float)(2 * Math.PI - gapA);
                }

                float gapB = MathUtilities.findDifferenceBetweenAngles(rot2, rot3);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot2 + gapB), rot3, tolerance)) {
                    gapB = (float)(2 * Math.PI - gapB);
                }

                float gapC = MathUtilities.findDifferenceBetweenAngles(rot3, rot4);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot3 + gapC), rot4, tolerance)) {
                    gapC = (float)(2 * Math.PI - gapC);
                }

                float gapD = MathUtilities.findDifferenceBetweenAngles(rot4, rot1);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot4 + gapD), rot1, tolerance)) {
                    gapD = (float)(2 * Math.PI - gapD);
                }

                gap = gapA;
                if (gapB < gap) gap = gapB;
                if (gapC < gap) gap = gapC;
                if (gapD < gap) {
                    gap = gapD;
                }

                int match = 0;
                // Ties again resolve to the later gap, checked in the order B, C, D, with A only
                // as the fallback when none of them matches.
                if (MathUtilities.isSameFloat(gap, gapB, tolerance / 10.0F))
                {
                    match = 1;
                }
                else if (MathUtilities.isSameFloat(gap, gapC, tolerance / 10.0F))
                {
                    match = 2;
                }
                else if (MathUtilities.isSameFloat(gap, gapD, tolerance / 10.0F))
                {
                    match = 3;
                }

                if (match != 0)
                {
                    if (match == 1)
                    {
                        chosenFirst = ordered1;
                        chosenSecond = ordered2;
                        chosenThird = ordered3;
                        chosenFourth = ordered0;
                    }
                    else if (match == 2)
                    {
                        chosenFirst = ordered2;
                        chosenSecond = ordered3;
                        chosenThird = ordered0;
                        chosenFourth = ordered1;
                    }
                    else if (match == 3)
                    {
                        chosenFirst = ordered3;
                        chosenSecond = ordered0;
                        chosenThird = ordered1;
                        chosenFourth = ordered2;
                    }

                    rot1 = MathUtilities.normalizeRotation(chosenFirst.getWorldRotation());

                    rot2 = MathUtilities.normalizeRotation(chosenSecond.getWorldRotation());

                    rot3 = MathUtilities.normalizeRotation(chosenThird.getWorldRotation());

                    rot4 = MathUtilities.normalizeRotation(chosenFourth.getWorldRotation());
                }

            }

            // If the first angle plus the smallest gap does not reach the second, only the first
            // two angle values are exchanged; the chosen arms are not used after this point.
            if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot1 + gap), rot2, tolerance))
            {
                IntersectionArmInterface tmpArm = chosenFirst;
                float tmpRot = rot1;
                IntersectionArmInterface tmpArm2 = chosenSecond;
                rot1 = rot2;
                IntersectionArmInterface tmpArm3 = tmpArm;
                rot2 = tmpRot;
            }
            angles[0] = rot1;
            angles[1] = rot2;
            // Slots three and four are written only when that many arms exist.
            if (armCount >= 3) angles[2] = rot3;
            if (armCount == 4) {
                angles[3] = rot4;
            }
        }
        return angles;
    }

    private void calculateVariablePullBacks_Vlad()
    {
        // All four values stay 0, so every panel arm's variable pull back is set to 0 for one to
        // four arms. With no arms, or more than four, nothing is set.
        float pullBack0 = 0.0F;
        float pullBack1 = 0.0F;
        float pullBack2 = 0.0F;
        float pullBack3 = 0.0F;
        float epsilon = 0.001F;

        switch (getArmVector().size())
        {
            case 1:
                getArmVector().get(0).setVariablePullBack(0.0F);
                break;
            case 2:
                float zeroPullBack = 0.0F;
                IntersectionArmInterface arm0 = getArmVector().get(0);
                IntersectionArmInterface arm1 = getArmVector().get(1);
                arm0.setVariablePullBack(zeroPullBack);
                arm1.setVariablePullBack(zeroPullBack);
                break;
            case 3:
                arm0 = getArmVector().get(0);
                arm1 = getArmVector().get(1);
                IntersectionArmInterface arm2 = getArmVector().get(2);

                arm0.setVariablePullBack(pullBack0);
                arm1.setVariablePullBack(pullBack1);
                arm2.setVariablePullBack(pullBack2);

                break;
            case 4:
                arm0 = getArmVector().get(0);
                arm1 = getArmVector().get(1);
                arm2 = getArmVector().get(2);
                IntersectionArmInterface arm3 = getArmVector().get(3);

                arm0.setVariablePullBack(pullBack0);
                arm1.setVariablePullBack(pullBack1);
                arm2.setVariablePullBack(pullBack2);
                arm3.setVariablePullBack(pullBack3);
        }
    }

    protected float getPullBack(int index)
    {
        // Slots past the fourth key have no attributes, so they get 0.
        if (index >= armProxyKeys.length) {
            return 0.0F;
        }
        float pullBack = 0.0F;
        float additionalPullBack = 0.0F;
        IntersectionArmAttribute proxyAttribute = (IntersectionArmAttribute)getAttributeObject(armProxyKeys[index]);
        if (proxyAttribute != null) {
            // Both attribute values are millimetres converted to inches: a 25.4 mm base and 12.7
            // mm additional give 1.0 + 0.5 = 1.5.
            pullBack = MeasurementUtility.mmToInch(proxyAttribute.getPullBack());
        }

        Attribute additionalAttribute = getAttributeObject(armAdditionalPullbackKeys[index]);

        // An additional attribute that is not a FloatAttribute adds nothing.
        if ((additionalAttribute != null) && ((additionalAttribute instanceof FloatAttribute))) {
            additionalPullBack = MeasurementUtility.mmToInch(((FloatAttribute)additionalAttribute).getCurrentValue());
        }
        return pullBack + additionalPullBack;
    }

    @Override
    public Shape calculate2DShape()
    {
        // A new empty path is made on each call. Only custom post intersections add an outline, so
        // the default shape stays empty.
        this.shape = new GeneralPath();
        getCurrentOption().getId();
        if (isCustomPostIntersection())
        {
            // The outline runs through Custom_Shape_Point_1 to _6, adds _7 to _11 for a
            // variable-angle intersection with at least three panel arms, and closes back at point
            // 1.
            for (int i = 1; i <= 6; i++)
            {
                Point3f namedPointLocal = getNamedPointLocal("Custom_Shape_Point_" + i);
                float x = namedPointLocal.x;
                float y = namedPointLocal.y;
                if (i > 1) {
                    ((GeneralPath)this.shape).lineTo(x, y);
                } else {
                    ((GeneralPath)this.shape).moveTo(x, y);
                }
            }
            if ((isVariableAngleIntersection()) && (getArmVector().size() >= 3))
            {
                for (int i = 7; i <= 11; i++)
                {
                    Point3f namedPointLocal = getNamedPointLocal("Custom_Shape_Point_" + i);
                    float x = namedPointLocal.x;
                    float y = namedPointLocal.y;
                    ((GeneralPath)this.shape).lineTo(x, y);
                }
            }
            ((GeneralPath)this.shape).lineTo(getNamedPointLocal("Custom_Shape_Point_1").x, getNamedPointLocal("Custom_Shape_Point_1").y);

            // Custom post shapes always get this fixed fill colour.
            this.shapeColor = new Color(182, 149, 95);
        }
        return this.shape;
    }

    protected boolean isVariableAngleIntersection() {
        // Read from the current option rather than from the entity's own attributes; a missing
        // attribute means false.
        Attribute attribute = getCurrentOption().getAttributeObject("DWL_IsVariableAngleIntersection");
        if (attribute != null) {
            return ((BooleanAttribute)attribute).getCurrentValue();
        }
        return false;
    }

    protected Vector<ILineInterface> getArmWallSets()
    {
        // Collects the wall of every arm, panel arms first, without removing repeats, so a wall
        // passing through the base point gives two entries.
        Vector wallSets = new Vector();
        IntersectionArmInterface addedArm = null;
        for (IntersectionArmInterface iai : getExtendedArmVector()) {
            if (iai.getWallSet() != null) {
                wallSets.add(iai.getWallSet());
            }
        }
        return wallSets;
    }

    private void calculateBisectingAngle()
    {
        // Only a two-arm intersection updates the angle, as the plain average of the two rotations
        // taken without normalising: 0 and π/2 give π/4.
        if (getArmVector().size() == 2) {
            float angle0 = getArmVector().get(0).getWorldRotation();

            float angle1 = getArmVector().get(1).getWorldRotation();

            this.bisectingAngle = (0.5F * (angle1 - angle0) + angle0);
        }
    }

    /**
     * Hook letting subclasses skip the invalid arm count warning; true here.
     */
    protected boolean needCheckInvalidNumberOfArmWarning() {
        return true;
    }

    @Override
    public void handleWarnings()
    {
        super.handleWarnings();
        IntersectionArmAttribute[] attributes = (IntersectionArmAttribute[])null;
        IntersectionArmInterface arm = (IntersectionArmInterface)null;
        SubILineInterface subWall = (SubILineInterface)null;

        OptionObject currentOption = getCurrentOption();
        // Slot i holds the option's attribute for armProxyKeys[i], or null when the option has
        // none.
        attributes = new IntersectionArmAttribute[armProxyKeys.length];
        for (int i = 0; i < armProxyKeys.length; i++) {
            IntersectionArmAttribute proxyAttribute = (IntersectionArmAttribute)currentOption.getAttributeObject(armProxyKeys[i]);

            if (proxyAttribute != null) {
                attributes[i] = proxyAttribute;
            }
        }
        // Arms are cloned before reordering because reorderArmsVector rewrites their rotations
        // relative to zeroRotation; after sorting, arm i is paired with attribute slot i below.
        Vector clonedArms = cloneArmVector(this.armVector);
        reorderArmsVector(clonedArms, this.zeroRotation);
        if (needCheckInvalidNumberOfArmWarning()) {
            WarningReason0278InvalidIntersectionArmVector.addRequiredWarning(this, attributes);
        }
        // Warnings 0048 and 0052 are raised only for arms whose slot has an attribute, whose sub
        // wall has a segment at the world base point, and whose wall exists.
        for (int i = 0; i < clonedArms.size(); i++) {
            if ((i < attributes.length) && (attributes[i] != null)) {
                arm = (IntersectionArmInterface)clonedArms.get(i);
                subWall = arm.getSubWall();
                if ((subWall != null) && ((Segment)subWall.getSegmentAt(getBasePointWorldSpace()) != null))
                {
                    if (arm.getWallSet() != null) {
                        WarningReason0048.addRequiredWarning(this, attributes[i], arm);
                        WarningReason0052.addRequiredWarning(this, attributes[i], arm);
                    }
                }
            }
        }
    }

    private void setIntentsFromCurrentOption()
    {
        // For each panel arm, the wall attribute to write is picked by direction: an arm pointing
        // along the wall's rotation, within 0.001, uses WallStartConnector, and one pointing the
        // opposite way uses WallEndConnector.
        ILineInterface ili = null;
        Attribute armProxyAtt = null;
        Attribute connectorAttribute = null;
        for (IntersectionArmInterface iai : (VectorWithUndo<IntersectionArmInterface>)this.armVector) {
            ili = iai.getWallSet();

            Attribute intersectionConnector = getCurrentOption().getAttributeObject("IntersectionConnector");
            if (MathUtilities.isSameFloat(iai.getWorldRotation(), ili.getRotationWorldSpace(), 1.0E-003F))
                armProxyAtt = ili.getAttributeObject("WallStartConnector");
            else if (MathUtilities.isSameFloat(iai.getWorldRotation(), MathUtilities.normalizeRotation(ili.getRotationWorldSpace() + (float) Math.PI), 1.0E-003F))
                armProxyAtt = ili.getAttributeObject("WallEndConnector");
            // When the option has a connector, its string form is copied into the wall attribute
            // and set as the arm's intent at the world base point.
            if (intersectionConnector != null) {
                armProxyAtt.setCurrentValueAsString(intersectionConnector + "");

                iai.setIntent(intersectionConnector + "", getBasePointWorldSpace());
            }
        }
    }

    @Override
    public void setEntitiesModified()
    {
        // Marks the walls of all arms modified, panel and no-panel alike.
        setArmWallsModified();
    }

    protected void setArmWallsModified()
    {
        for (ILineInterface ili : getArmWallSets())
            ili.setModified(true);
    }

    public Point3f getSubwallPoint(ILineInterface wall, ILineInterface otherWall) {
        // The base point is returned whatever the two walls are.
        return getBasePoint3f();
    }

    protected TypeObject generateTypeObjectByIntersectionType(int intersectionType) {
        TypeObject type = null;
        // Counts above four are clamped, so five arms map to the four-way type. Zero or negative
        // counts match no case and give null.
        if (intersectionType > 4) {
            intersectionType = 4;
        }
        switch (intersectionType)
        {
            case 1:
                type = Solution.typeObjectByName("Base_OneWayIntersectionType");
                break;
            case 2:
                type = Solution.typeObjectByName("Base_TwoWayIntersectionType");
                break;
            case 3:
                type = Solution.typeObjectByName("Base_ThreeWayIntersectionType");
                break;
            case 4:
                type = Solution.typeObjectByName("Base_FourWayIntersectionType");
        }
        return type;
    }

    @Override
    public void setTypeObjectByIntersectionType() {
        // The type always follows the panel arm count.
        setTypeObjectByIntersectionType(this.armVector.size());
    }

    private void setTypeObjectByIntersectionType(int intersectionType) {
        TypeObject type = generateTypeObjectByIntersectionType(intersectionType);
        // setIntersectionType runs first so the previous count is kept in oldIntersectionType.
        setIntersectionType(intersectionType);
        // With the same type only the option is chosen again. A new type switches the type, marks
        // every arm wall modified and links the lightweight type with the same id.
        if (type == getCurrentType()) {
            modifyCurrentOption();
        } else {
            setCurrentType(type);
            setArmWallsModified();
            setLwTypeCreatedFrom(Solution.getWorldLightWeightTypes().get(getCurrentType().getId()));
        }
    }

    @Override
    public float getWorksurfacePullBack(ILineSide side, ILineInterface ili)
    {
        // A wall with a centerline pull back and no breaking wall on this side uses its negative.
        // Otherwise the result is half the panel depth of the breaking wall on this side, or on
        // the other side when this wall itself breaks, and 0 when there is none; a depth of 3
        // gives 1.5.
        Float centerlinePullback = ili.getCenterlinePullback();
        if ((centerlinePullback != null) && (getBreakingWorksurfaceILine(side, ili) == null)) {
            return -centerlinePullback.floatValue();
        }
        ILineInterface breakingWorksurfaceILine = getBreakingWorksurfaceILine(side, ili);
        if ((breakingWorksurfaceILine == null) && (wallShouldBreak(ili)))
            breakingWorksurfaceILine = getBreakingWorksurfaceILine(side.getOppositeSide(), ili);
        if (breakingWorksurfaceILine != null) {
            return breakingWorksurfaceILine.getPanelDepthForWorksurfaces() / 2.0F;
        }
        return 0.0F;
    }

    @Override
    public boolean overrideWallShouldBreakForWorksurfaces(ILineSide side, ILineInterface iLine) {
        // True only for walls with a centerline pull back and no breaking wall on the given side.
        if (iLine.getCenterlinePullback() != null) {
            return getBreakingWorksurfaceILine(side, iLine) == null;
        }

        return false;
    }

    @Override
    public boolean worksurfacesShouldBreak(ILineSide side, ILineInterface iLine) {

        // With a centerline pull back, worksurfaces break except at a three-way with no breaking
        // wall on this side.
        if (iLine.getCenterlinePullback() != null) {
            return (getIntersectionType() != 3 || getBreakingWorksurfaceILine(side, iLine) != null);
        }

        // 120 degree two-way and three-way intersections never break worksurfaces.
        if (is2Way120Intersection() || is3Way120Intersection()) {
            return false;
        }

        ILineInterface breakingWallSet = getBreakingWorksurfaceILine(side, iLine);

        //For intersections, we also need to check the other side
        if (breakingWallSet == null && wallShouldBreak(iLine)) {
            breakingWallSet = getBreakingWorksurfaceILine(side.getOppositeSide(), iLine);
        }

        // A breaking wall found on either side breaks the worksurface at once for desk integration
        // intersections and for walls without panels; panel walls break only off module or when
        // the subclass hook says so.
        if (breakingWallSet != null) {
            if (this instanceof DeskIntegrationIntersection || !iLine.hasPanels()) {
                return true;
            } else {
                return isOffModuleIntersection() || worksurfacesShouldBreak();
            }
        }

        return false;
    }

    /*
     * Hook for subclasses, used when the intersection's wall has panels and the intersection is on module.
     * Returns false by default.
     */
    public boolean worksurfacesShouldBreak() {
        return false;
    }

    @Override
    public ILineInterface getBreakingWorksurfaceILine(ILineSide side, ILineInterface iLine) {

        // A null wall has no breaking wall.
        if (iLine == null) {
            return null;
        }

        for (IntersectionArmInterface arm : getExtendedArmVector()) {
            ILineInterface wallSet = arm.getWallSet();
            // Arms of the same wall, and arms without a wall, are skipped.
            if (wallSet != null && wallSet != iLine) {
                float armRotationWorldSpace = arm.getWorldRotation();
                if (armRotationWorldSpace < iLine.getRotationWorldSpace()) {
                    armRotationWorldSpace += Math.toRadians(360);
                }
                // The arm's rotation relative to the wall's direction decides the side: side A
                // takes arms strictly between 180 and 359 degrees, side B arms strictly between 0
                // and 180. With the wall at 0 and another arm at 90 degrees, that arm breaks side
                // B.
                Rotation relativeArmRotation = new Rotation(arm.getWorldRotation() - iLine.getRotationWorldSpace());
                if (side == ILineSide.A) {
                    boolean test1 = relativeArmRotation.compareTo(new Rotation((float) Math.toRadians(180))) > 0;
                    boolean test2 = relativeArmRotation.compareTo(new Rotation((float) Math.toRadians(359))) < 0;
                    if (test1 && test2) {
                        return wallSet;
                    }
                } else {
                    boolean test1 = relativeArmRotation.compareTo(new Rotation((float) Math.toRadians(0))) > 0;
                    boolean test2 = relativeArmRotation.compareTo(new Rotation((float) Math.toRadians(180))) < 0;
                    if (test1 && test2) {
                        return wallSet;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean wallShouldBreak(ILineInterface iLine) {

        // Fixed walls, arch walls and any intersection lying on a snap line always break walls.
        if (iLine instanceof FixedWall || iLine instanceof ArchWallSet || intersectsWithSnapLine()) {
            return true;
        }


        // When every panel arm's segment type is breakable the wall breaks; with no panel arms the
        // list is empty and this also holds.
        if (hasOnlyBreakableSegment(getSegmentsFromIntersection())) {
            return true;
        } else {
            Attribute connectAttribute = getAttributeObject("IntersectionConnector");

            // Pull-back arm from the PullBackArm index, or the last indexed arm.
            IntersectionArmInterface arm = getPullBackArm();
            // In a three-way whose pull-back arm is non-breaking, only the pull-back arm's wall
            // breaks.
            if (getIntersectionType() == 3 && !isBreakingIntersection(connectAttribute, arm) && arm != null && !arm.getWallSet().equals(iLine)) {
                return false;
            } else if (getIntersectionType() == 4 && !isBreakingIntersection(connectAttribute, arm)) {
                Attribute breakWalls = getAttributeObject("WallToBreak");
                if (breakWalls != null) {
                    String breakString = breakWalls.getValueAsString();
                    if (breakString.equalsIgnoreCase("AB Wall") && !getZeroArm().getWallSet().equals(iLine)) {
                        return false;
                    } else if (breakString.equalsIgnoreCase("CD Wall") && !get270Arm().getWallSet().equals(iLine)) {
                        return false;
                    }
                } else {
                    //Decide which walls (arms) break.
                    if (arm.getWallSet() != iLine) {
                        return false;
                    } else {
                        Vector vec = getArmsForWall(iLine);
                        Object subWall = null;
                        SubILineInterface subILine = null;
                        AbstractFrame frame = null;
                        int count = 0;
                        for (IntersectionArmInterface aVec : (Vector<IntersectionArmInterface>) vec) {
                            Segment segment = aVec.getSegment();
                            if (segment != null) {
                                frame = segment.getFirstFrameStructureChild();
                            }
                            if (frame != null && !frame.isCenterPane()) {
                                count++;
                            }
                        }
                        if (count == vec.size()) {
                            return false;
                        }

                    }

                }
            }
            // Every other case breaks.
            return true;
        }
    }

    protected boolean isBreakingIntersection(Attribute connectAttribute) {
        // With no arm the NonBreakingArms check is skipped, so this returns true whatever the
        // connector value.
        return isBreakingIntersection(connectAttribute, null);
    }

    protected boolean isBreakingIntersection(Attribute connectAttribute, IntersectionArmInterface arm) {
        if (connectAttribute != null) {
            // A listed connector value, matched ignoring case, makes the intersection breaking at
            // once.
            for (int i = 0; i < breakableIntersections.length; i++) {
                if (connectAttribute.getValueAsString().equalsIgnoreCase(breakableIntersections[i])) {
                    return true;
                }
            }
        }
        if (arm != null) {
            String nonBreakingArmNameDelimited = getAttributeValueAsString("NonBreakingArms");
            //Numbers are 1 based!
            if (nonBreakingArmNameDelimited != null && nonBreakingArmNameDelimited.indexOf(getArmIndex(arm) + "") != -1) {
                return false;
            }
        }
        // Anything not excluded by NonBreakingArms counts as breaking.
        return true;
    }

    private int getArmIndex(IntersectionArmInterface arm) {
        // Gives the one-based position in index order. getArmAtIndex returns entries built by
        // clone calls, so arms are matched by segment and by rotation within 0.001 rather than by
        // reference; -1 when none matches.
        for (int i = 1; i < getArmVector().size() + 1; i++) {
            IntersectionArmInterface notNonBreakingArm = getArmAtIndex(i);
            if (notNonBreakingArm.getSegment() == arm.getSegment() && MathUtilities.isSameFloat(notNonBreakingArm.getWorldRotation(), arm.getWorldRotation(), 0.001f)) {
                return i;
            }
        }
        return -1;
    }


    public BasicIntersection buildClone(BasicIntersection toReturn) {
        // The parent copies state into toReturn; no intersection-specific fields are copied here.
        super.buildClone(toReturn);

        return toReturn;
    }

    @Override
    public Object clone() {
        // A new instance with the same id, type and option, built through the id constructor,
        // receives the copied state.
        return buildClone(new BasicIntersection(getId(), currentType, currentOption));
    }

    /**
     * get wall heights that the intersection is on.
     */
    public float getWallSetHeight() {
        // Tallest wall among the panel arms; -1 when no panel arm has a wall.
        float height = -1;
        for (IntersectionArmInterface arm : getArmVector()) {
            ILineInterface wallSet = arm.getWallSet();
            if (wallSet != null && wallSet.getHeight() > height) {
                height = wallSet.getHeight();
            }
        }
        return height;
    }

    /**
     * Get the heights of the adjacent sub walls.
     *
     * @return tallest height of walls that intersection sits on
     */
    @Override
    public float getTallestAdjacentSubWallHeight() {
        // -1 when no panel arm has a sub wall.
        float height = -1;
        for (IntersectionArmInterface arm : (VectorWithUndo<IntersectionArmInterface>) armVector) {
            SubILineInterface subWall = arm.getSubWall();
            if (subWall != null && subWall.getHeight() > height) {
                height = subWall.getHeight();
            }
        }
        return height;
    }

    protected boolean isAllowMultiplePost() {
        // Hook: true sends validateChildPost to the extra-post path and makes getPostSubLineLenght
        // use the shortest segment.
        return false;
    }

    public void validateChildPost() {
        // One-way intersections first set the hi-lo end trim attribute on every post of the post
        // line.
        if (getIntersectionType() == 1) {
            PostSubILineInterface postSubILine = getPostSubILineChild();
            if (postSubILine != null) {
                Iterator<BasicPost> iterator = postSubILine.getAllChildrenPosts().iterator();
                while (iterator.hasNext()) {
                    BasicPost basicPost = iterator.next();
                    basicPost.setHiLoAttributeForEndTrim();
                }
            }
        }

        // Exactly one path runs: the two-way 180 no-pull-back hook first, then the multiple-post
        // hook, then the single post.
        if (is2Way180NoPullbackPanelIntersection()) {
            validateChildFor2Way180NoPullbackPanelIntersection();
        } else if (isAllowMultiplePost()) {
            validateExtraPost();
        } else {
            validateSinglePost();
        }
    }


    protected void validateChildFor2Way180NoPullbackPanelIntersection() {
        Vector armVector = getArmVector();

        // Works only with exactly two panel arms that both have segments.
        if (armVector.size() != 2) {
            return;
        }

        IntersectionArmInterface arm1 = (IntersectionArmInterface) armVector.get(0);
        IntersectionArmInterface arm2 = (IntersectionArmInterface) armVector.get(1);

        Segment segment1 = arm1.getSegment();
        Segment segment2 = arm2.getSegment();

        if (segment1 == null || segment2 == null) {
            return;
        }

        float segment1Height = segment1.getHeight();
        float segment2Height = segment2.getHeight();

        BasicPost basicPost;

        //if two segments have same height, no need to have post
        if (MathUtilities.isSameFloat(segment1Height, segment2Height, .5f)) {
            // Posts are gathered first and destroyed afterwards, so the children vector is not
            // changed while it is being iterated.
            LinkedList<EntityObject> children = new LinkedList<EntityObject>();
            for (Iterator<EntityObject> iterator = getChildrenVector().iterator(); iterator.hasNext(); ) {
                EntityObject entityObject = iterator.next();
                if (entityObject instanceof BasicPost) {
                    children.add(entityObject);
                }
            }

            while (children.size() > 0) {
                EntityObject entityObject = children.remove();
                entityObject.destroy();
            }
        } else {

            // Reuses an existing BasicPost child, otherwise creates one from the first required
            // child type whose class is a BasicPost.
            basicPost = (BasicPost) getChildByInterface(BasicPost.class);

            if (basicPost == null) {
                for (Iterator iterator = getCurrentOption().getTypeKeyList().iterator(); iterator.hasNext(); ) {
                    RequiredChildTypeContainer reqChildTypeContainer = (RequiredChildTypeContainer) iterator.next();

                    if (!BasicPost.class.isAssignableFrom(reqChildTypeContainer.getEntityClass()))
                        continue;

                    TypeObject typeObject = reqChildTypeContainer.getType();
                    basicPost = (BasicPost) getTypeableEntityInstance("", typeObject, typeObject.getDefaultOption());
                    break;
                }
            }
            if (basicPost == null) {
                return;
            }

            // The post starts at the lower height and spans the difference: heights 62 and 50 give
            // a post at z 50 that is 12 tall, turned to arm 2, the arm of the lower segment.
            float height = segment1Height;

            if (segment1Height > segment2Height) {
                height = segment2Height;
            }

            basicPost.setBasePoint(0, 0, height);

            float gapHeight = Math.abs(segment1Height - segment2Height);
            basicPost.setZDimension(gapHeight);

            float zOffset = 0;

            float rotationToUse;
            if (segment1Height > segment2Height) {
                rotationToUse = arm2.getWorldRotation();
            } else {
                rotationToUse = arm1.getWorldRotation();
            }
            basicPost.setRotation(convertRotationToLocal(rotationToUse));

            // The system indicator always comes from the second arm's segment.
            setPostSystemIndicator(basicPost, segment2);

            basicPost.setHiLoAttribute();
            addToTree(basicPost);
        }
    }

    protected void validateSinglePost() {
        // Every post on the post line is first labelled Post Assembly; unequal heights or the
        // special 180 case relabel them Universal Post below.
        PostSubILineInterface postSubILine = getPostSubILineChild();
        if (postSubILine != null) {
            Iterator<BasicPost> iterator = postSubILine.getAllChildrenPosts().iterator();
            while (iterator.hasNext()) {
                BasicPost basicPost = iterator.next();
                setPostSystemIndicator(basicPost, "Post Assembly");
            }
        }
        // Children of every required type with minimum 0 are destroyed before covers and caps are
        // validated.
        deleteUnUsedConnectorKit();

        Vector sortedSegments = getSortedSegmentByHeight();
        if (isSpecial2Way180Intersection() || !allSegmentsSameHeight(sortedSegments)) {

            if (postSubILine != null) {
                Iterator<BasicPost> iterator = postSubILine.getAllChildrenPosts().iterator();
                while (iterator.hasNext()) {
                    BasicPost basicPost = iterator.next();
                    setPostSystemIndicator(basicPost, "Universal Post");
                }
            }

            validatePostCovers(sortedSegments);
        }

        // The top cap is validated when the hook asks for it every time, or in the same cases that
        // validate covers.
        if (shouldAlwaysValidatePostTopCap() || isSpecial2Way180Intersection() || !allSegmentsSameHeight(sortedSegments)) {
            validatePostTopCap(sortedSegments);
        }
    }

    /**
     * By default the top cap is not validated when all segments are the same height.
     */
    protected boolean shouldAlwaysValidatePostTopCap() {
        return false;
    }

    /**
     * Empty hook for subclasses, given the segments in ascending height.
     */
    protected void validatePostCovers(Vector<Segment> sortedSegments) {
    }

    /**
     * Empty hook for subclasses, given the segments in ascending height.
     */
    protected void validatePostTopCap(Vector<Segment> sortedSegments) {
    }

    protected boolean allSegmentsSameHeight(Vector<Segment> sortedSegments) {
        // The list is sorted ascending, so comparing first and last within 0.001 covers every
        // height; no segments counts as the same height.
        if (sortedSegments.size() == 0 || MathUtilities.isSameFloat(sortedSegments.firstElement().getHeight(), sortedSegments.lastElement().getHeight(), 0.001f)) {
            return true;
        }
        return false;
    }

    /**
     * Hook, false here; when true, validateSinglePost treats the intersection like one with
     * unequal heights.
     */
    public boolean isSpecial2Way180Intersection() {
        return false;
    }

    /**
     * Hook selecting validateChildFor2Way180NoPullbackPanelIntersection in validateChildPost;
     * false here.
     */
    protected boolean is2Way180NoPullbackPanelIntersection() {
        return false;
    }

    public boolean is2Way180NoPullbackIntersection() {
        Vector armVector = getArmVector();


        // Requires both the type and the panel arm count to be two.
        if (getIntersectionType() != 2 || armVector.size() != 2) {
            return false;
        }

        float armOneRotation = ((BasicIntersectionArm) (armVector.get(0))).getWorldRotation();
        float armTwoRotation = ((BasicIntersectionArm) (armVector.get(1))).getWorldRotation();
        // Arms π apart in either direction, and both pull backs within 0.00001 of zero.
        if (Rotation.isSameRotation(armOneRotation + (float) Math.PI, armTwoRotation) || Rotation.isSameRotation(armTwoRotation + (float) Math.PI, armOneRotation)) {
            return (MathUtilities.isSameFloat(((BasicIntersectionArm) (armVector.get(0))).getPullBack(), 0, .00001f) &&
                    MathUtilities.isSameFloat(((BasicIntersectionArm) (armVector.get(1))).getPullBack(), 0, .00001f));
        }
        return false;
    }

    @Override
    public boolean is2Way120Intersection() {
        Vector armVector = getArmVector();

        if (getIntersectionType() != 2 || armVector.size() != 2) {
            return false;
        }

        BasicIntersectionArm arm1 = (BasicIntersectionArm) (armVector.get(0));
        BasicIntersectionArm arm2 = (BasicIntersectionArm) (armVector.get(1));
        float armOneRotation = arm1.getWorldRotation();
        float armTwoRotation = arm2.getWorldRotation();
        // 2.0943952 rad is 2π/3, that is 120 degrees, tested in both directions.
        if (Rotation.isSameRotation(armOneRotation + 2.0943952F, armTwoRotation) || Rotation.isSameRotation(armTwoRotation + 2.0943952F, armOneRotation)) {
            return true;
        }
        return false;
    }

    public boolean is2Way135Intersection() {
        Vector armVector = getArmVector();

        if (getIntersectionType() != 2 || armVector.size() != 2) {
            return false;
        }

        BasicIntersectionArm arm1 = (BasicIntersectionArm) (armVector.get(0));
        BasicIntersectionArm arm2 = (BasicIntersectionArm) (armVector.get(1));
        float armOneRotation = arm1.getWorldRotation();
        float armTwoRotation = arm2.getWorldRotation();
        // 3π/4 is 135 degrees, tested in both directions.
        if (Rotation.isSameRotation(armOneRotation + (float) (3 * Math.PI / 4), armTwoRotation) || Rotation.isSameRotation(armTwoRotation + (float) (3 * Math.PI / 4), armOneRotation)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean is3Way120Intersection() {
        Vector armVector = getArmVector();

        if (getIntersectionType() != 3 || armVector.size() != 3) {
            return false;
        }

        float rotationArray[] = new float[3];

        BasicIntersectionArm arm1 = (BasicIntersectionArm) (armVector.get(0));
        BasicIntersectionArm arm2 = (BasicIntersectionArm) (armVector.get(1));
        BasicIntersectionArm arm3 = (BasicIntersectionArm) (armVector.get(2));
        rotationArray[0] = MathUtilities.normalizeRotation(arm1.getWorldRotation());
        rotationArray[1] = MathUtilities.normalizeRotation(arm2.getWorldRotation());
        rotationArray[2] = MathUtilities.normalizeRotation(arm3.getWorldRotation());
        // After sorting the normalised rotations, each step to the next, including the wrap from
        // the last back to the first, must be 120 degrees; 0.1, 2.19 and 4.29 pass.
        Arrays.sort(rotationArray);
        if (Rotation.isSameRotation(rotationArray[0] + 2.0943952F, rotationArray[1]) && Rotation.isSameRotation(rotationArray[1] + 2.0943952F, rotationArray[2]) &&
                Rotation.isSameRotation(rotationArray[2] + 2.0943952F, rotationArray[0])) {
            return true;
        }
        return false;
    }

    private void validateExtraPost() {
        // Segments sorted ascending by height drive all hi-lo posts, and every post on the post
        // line gets all of them as its system indicator.
        Vector segmentVector = getSortedSegmentByHeight();
        PostSubILineInterface postSubILine = getPostSubILineChild();
        if (postSubILine != null) {
            Segment[] segmentArray = new Segment[segmentVector.size()];
            Iterator<BasicPost> iterator = postSubILine.getAllChildrenPosts().iterator();
            while (iterator.hasNext()) {
                BasicPost basicPost = iterator.next();
                setPostSystemIndicator(basicPost, (Segment[]) segmentVector.toArray(segmentArray));
            }
        }
        // Existing children of required child types 1, 2, 3 and 18, keyed by index; the validate
        // methods remove the posts they reuse.
        Map<Integer, TypeableEntity> returnContainer = getPostTypes(1, 2, 3, 18);
        // The hi-lo chain runs only when the segment count equals the type.
        if (getIntersectionType() == 2 && segmentVector.size() == 2) {
            validate2WayExtraConnectorKitsForHiLo(returnContainer, (Segment) segmentVector.get(0), (Segment) segmentVector.get(1));
        } else if (getIntersectionType() == 3 && segmentVector.size() == 3) {
            validate3WayExtraConnectorKitsForHiLo(returnContainer, (Segment) segmentVector.get(0),
                    (Segment) segmentVector.get(1), (Segment) segmentVector.get(2));
        } else if (getIntersectionType() == 4 && segmentVector.size() == 4) {
            validate4WayExtraConnectorKitsForHiLo(returnContainer, (Segment) segmentVector.get(0),
                    (Segment) segmentVector.get(1), (Segment) segmentVector.get(2), (Segment) segmentVector.get(3));
        }
        // Posts still in the map were not reused and are destroyed, so switching a three-way back
        // to a two-way removes its key 2 or key 18 post.
        Iterator<TypeableEntity> iterator = returnContainer.values().iterator();
        while (iterator.hasNext()) {
            TypeableEntity removedPost = iterator.next();
            removedPost.destroy();
        }
    }

    @Override
    public Segment getShortestSegment() {
        Segment shortestSegment = null;
        // Lowest segment by height, or null when no panel arm has a segment.
        Vector segmentVector = getSortedSegmentByHeight();
        if (segmentVector != null && segmentVector.size() > 0) {
            shortestSegment = (Segment) segmentVector.firstElement();
        }
        return shortestSegment;
    }

    @Override
    public Segment getTallestSegment() {
        Segment tallestSegment = null;
        // Highest segment by height, or null when no panel arm has a segment.
        Vector segmentVector = getSortedSegmentByHeight();
        if (segmentVector != null && segmentVector.size() > 0) {
            tallestSegment = (Segment) segmentVector.lastElement();
        }
        return tallestSegment;
    }

    @Override
    public Vector<Float> getTallestArmRotations() {
        // The first pass finds the tallest height starting from 0, so segments no taller than 0
        // are never counted.
        float tallestSegmentHeight = 0;
        Vector<Float> taIlestArmRotation = new Vector<Float>();
        Iterator<BasicIntersectionArm> iterator = ((Vector<BasicIntersectionArm>) (Vector) getArmVector()).iterator();
        while (iterator.hasNext()) {
            BasicIntersectionArm basicIntersectionArm = iterator.next();
            Segment segment = basicIntersectionArm.getSegment();
            if (segment != null && segment.getHeight() > tallestSegmentHeight) {
                tallestSegmentHeight = segment.getHeight();
            }
        }

        iterator = ((Vector<BasicIntersectionArm>) (Vector) getArmVector()).iterator();
        while (iterator.hasNext()) {
            BasicIntersectionArm basicIntersectionArm = iterator.next();
            Segment segment = basicIntersectionArm.getSegment();
            if (segment != null && MathUtilities.isSameFloat(segment.getHeight(), tallestSegmentHeight, 0.001f)) {
                // Rotations are returned relative to the intersection's world rotation: arms at
                // π/2 and π with the intersection at π/2 give 0 and π/2.
                taIlestArmRotation.add(MathUtilities.normalizeRotation(basicIntersectionArm.getWorldRotation() - getRotationWorldSpace()));
            }
        }
        return taIlestArmRotation;
    }

    protected void deleteUnUsedConnectorKit() {
        Iterator<EntityObject> iterator;
        // Every child whose type is a required child type with minimum 0 is destroyed.
        for (Iterator iterator1 = getCurrentOption().getTypeKeyList().iterator(); iterator1.hasNext(); ) {
            RequiredChildTypeContainer requiredChildTypeContainer = (RequiredChildTypeContainer) iterator1.next();
            if (0 == requiredChildTypeContainer.getMinimum()) {
                iterator = getAllChildrenByType(requiredChildTypeContainer.getType());
                while (iterator.hasNext()) {
                    EntityObject entityObject = iterator.next();
                    entityObject.destroy();
                }
            }
        }
    }

    protected Iterator getAllChildrenByType(TypeObject typeObject) {
        // Type objects are compared by reference. The result is a separate list, so callers can
        // destroy children while walking it.
        Vector<EntityObject> childrenOfType = new Vector<EntityObject>();
        Iterator<EntityObject> children = getChildren();
        EntityObject child;
        while (children.hasNext()) {
            child = children.next();
            if (child instanceof TypeableEntity && ((TypeableEntity) child).getCurrentType() == typeObject) {
                childrenOfType.add(child);
            }
        }
        return childrenOfType.iterator();
    }

    private void validate2WayExtraConnectorKitsForHiLo(Map<Integer, TypeableEntity> returnContainer, Segment segmentA, Segment segmentB) {
        // segmentA is the shorter of the sorted pair; differences within 0.5 need no post.
        float heightClearance = segmentB.getHeight() - segmentA.getHeight();
        if (!MathUtilities.isSameFloat(heightClearance, 0.0f, 0.5f)) {

            // The post spans the gap above the shorter segment, faces away from the taller
            // segment's arm and takes its x and y from the taller segment: heights 50 and 62 give
            // a 12 tall post at z 50.
            float postZDimension = heightClearance;
            float postZOffset = segmentA.getHeight();

            float postRotation = 0f;
            IntersectionArmInterface arm = getArmForSegment(segmentB);
            if (arm != null) {
                postRotation = arm.getWorldRotation() + (float) Math.PI;
            }
            float rotationOffset = 0;

            Point3f basePoint = segmentB.validateBasePointFor2WayExtraConnectorKitsForHiLoValidation(this, new Point3f());


            doExtraValidationFor2WayConnectorsHiLowValidation(returnContainer, segmentB, postZDimension, postZOffset, postRotation, basePoint);
        }
    }

    protected void doExtraValidationFor2WayConnectorsHiLowValidation(Map<Integer, TypeableEntity> returnContainer, Segment segmentB, float postZDimension, float postZOffset, float postRotation, Point3f basePoint) {
        // Reuses the key 1 post if there is one, otherwise creates one; taking it out of the map
        // keeps validateExtraPost from destroying it.
        TypeableEntity post = returnContainer.remove(1);
        if (post == null) {
            post = createNewExtraPost(1);
        }
        if (post instanceof BasicPost) {
            BasicPost basicPost = (BasicPost) post;
            // x and y come from basePoint and z from the shorter segment's height; the world
            // rotation is made local before it is set.
            basicPost.setBasePoint(basePoint.x, basePoint.y, postZOffset);
            basicPost.setRotation(convertRotationToLocal(postRotation));
            basicPost.setZDimension(postZDimension);
            setPostSystemIndicator(basicPost, segmentB);
            basicPost.setHiLoAttribute();
            addToTree(basicPost);
        }
    }
    
    /**
     * Converts world rotation to local rotation
     */
    protected float convertRotationToLocal(float rotationWorld){
        // Example: a world rotation of π with the intersection at π/2 gives π/2.
        return MathUtilities.normalizeRotation(rotationWorld - getRotation());
    }
    
    /**
     * For overriding
     */
    protected void setPostSystemIndicator(TypeableEntity post, String systemName) {}
    
    /**
     * Varargs hook for subclasses; does nothing here.
     */
    protected void setPostSystemIndicator(TypeableEntity post, Segment...segs) {}
    
    /**
     * Maps each requested required-child index to a child of that type.
     */
    private Map<Integer, TypeableEntity> getPostTypes(int ...postsToLookFor) {
        Map<Integer, TypeableEntity> res = new HashMap();
        for (Integer i : postsToLookFor) {
            // Indices without a required child type are skipped, and when several children share a
            // type the last one seen is kept.
            RequiredChildTypeContainer req = getRequiredChildTypeByIndex(i);
            if (req != null) {
                Iterator childrenOfTypeIt = getAllChildrenByType(req.getType());
                while (childrenOfTypeIt.hasNext()) {
                    EntityObject next = (EntityObject) childrenOfTypeIt.next();
                    if (next instanceof TypeableEntity) {
                        res.put(i, (TypeableEntity) next);
                    }
                }
            }
        }
        return res;
    }
    
    private TypeableEntity createNewExtraPost(int requiredChildIndex) {
        TypeableEntity newPost = null;
        // Builds an instance from the required type's default option without adding it to the
        // tree; callers configure it and add it. null when the index has no required type.
        RequiredChildTypeContainer req = getRequiredChildTypeByIndex(requiredChildIndex);
        if (req != null) {
            TypeObject createType = req.getType();  
            newPost = getTypeableEntityInstance("", createType, createType.getDefaultOption());
        }
        return newPost;
    }
    
    /**
     * Places an extra post when the first two segments differ in height by more than 0.5,
     * then validates the 2-way case for the remaining segments.
     * @param postsMap existing extra posts by required-child index; posts used here are removed from it
     */
    private void validate3WayExtraConnectorKitsForHiLo(Map<Integer, TypeableEntity> postsMap, Segment all, Segment a, Segment b) {
        TypeableEntity extraPost = null;
        // Only the shortest and the next segment are compared here, and a gap within 0.5 means no
        // post for this step.
        float heightDiff = a.getHeight() - all.getHeight();
        if (!MathUtilities.isSameFloat(heightDiff, 0, 0.5f)) {
            // only one auto lo post can be placed in 3 way situations
            float centerAutoHi = all.getHeight();

            // The angle between the two taller walls picks the post type: about 90 or 270 degrees,
            // within 0.1, keeps key 2, while 0 or 180 uses key 18.
            float centerHiRotation = MathUtilities.normalizeRotation(a.getRotationWorldSpace() - b.getRotationWorldSpace());
            Integer postToUseKey = 2;
            if (MathUtilities.isSameFloat(centerHiRotation, (float) Math.PI / 2f, 0.1f) || 
                    MathUtilities.isSameFloat(centerHiRotation, (float) Math.PI * 1.5f, 0.1f)) {
                //90 degree rotation
                postToUseKey = 2;
            } else if (MathUtilities.isSameFloat(centerHiRotation, (float) Math.PI, 0.1f) |
                    MathUtilities.isSameFloat(centerHiRotation, (float) 0, 0.1f) ) {
                postToUseKey = 18;
            }
            extraPost = postsMap.remove(postToUseKey);
            if (extraPost == null) {
                extraPost = createNewExtraPost(postToUseKey);
            }
            if (extraPost instanceof BasicPost) {
                // Placed at the shortest height and as tall as the step to the next: heights 40,
                // 50 and 62 give a 10 tall post at z 40, and the two-way step below then adds a 12
                // tall post at z 50.
                extraPost.setBasePoint(0, 0, centerAutoHi);
                float rotRes = 0;
                IntersectionArmInterface armA = getArmForSegment(a);
                IntersectionArmInterface armB = getArmForSegment(b);
                if (armA != null && armB != null) {
                    // Faces opposite the left-or-right rotation between the two taller arms; 0
                    // when either arm is missing.
                    rotRes = MathUtilities.getLeftOrRightRotation(armA.getWorldRotation(), armB.getWorldRotation(), true)
                            + (float) Math.PI;
                }

                ((BasicPost) extraPost).setRotation(convertRotationToLocal(rotRes));
                ((BasicPost) extraPost).setZDimension(heightDiff);
                setPostSystemIndicator(extraPost, a, b);
                addToTree(extraPost);
            }
        }
        // find next defined extra post
        validate2WayExtraConnectorKitsForHiLo(postsMap, a, b);
    }
    
    protected float get2WayRotation(Segment a, Segment b) {
        // Rotation for a post between two arms, chosen by their angle. Opposite arms give the
        // first arm's rotation; perpendicular arms pick one arm, add 90 degrees and pass the
        // result to the subclass hook; arms 120 or 240 degrees apart add 60 degrees; any other
        // angle gives 0.
        float rotRes = 0;
        IntersectionArmInterface armA = getArmForSegment(a);
        IntersectionArmInterface armB = getArmForSegment(b);
        if (armA != null && armB != null) {
            float rotA = MathUtilities.normalizeRotation(armA.getWorldRotation());
            float rotB = MathUtilities.normalizeRotation(armB.getWorldRotation());
            float deltaRot = MathUtilities.normalizeRotation(rotA - rotB);
            if(MathUtilities.isSameFloat(deltaRot, (float) Math.PI, 0.001f)) {
                // parallel
                rotRes = rotA;
            } else if (MathUtilities.isSameFloat(deltaRot, (float) Math.PI /2f, 0.001f) || 
                    MathUtilities.isSameFloat(deltaRot, 1.5f * (float)Math.PI, 0.001f)) {
                // perpendicular
                float one = Math.min(rotA, rotB);
                float two = Math.max(rotA, rotB);
                float rotMain = one;
                if (two >= Math.PI / 2d && two < Math.PI) {
                    rotMain = two;
                }else if (two >= Math.PI && two < (1.5d * Math.PI)) {
                    rotMain = two;
                } else if (two >= (1.5d * Math.PI)  && two < (2d * Math.PI) && one > Math.PI/2d) {
                        rotMain = two;
                }
                rotRes = (rotMain + (float) Math.PI/2f); //center then add 90 degrees
                rotRes = getSpecialTransitionalRotation(rotRes, a, b);
                
            } else if (MathUtilities.isSameFloat(deltaRot, (float) Math.PI*2f/3f, 0.001f) || 
                    MathUtilities.isSameFloat(deltaRot, (float) Math.PI*4f/3f, 0.001f)) {
                // arms 120 or 240 degrees apart
                float one = Math.min(rotA, rotB);
                float two = Math.max(rotA, rotB);
                float rotMain = one;
                if (two >= Math.PI / 2d && two < Math.PI) {
                    rotMain = two;
                }else if (two >= Math.PI && two < (1.5d * Math.PI)) {
                    rotMain = two;
                } else if (two >= (1.5d * Math.PI)  && two < (2d * Math.PI) && one > (2 * Math.PI /3)) {
                        rotMain = two;
                }
                rotRes = (rotMain + (float) Math.PI/3f); //center then add 60 degrees
            }
        }
        return rotRes;
     }
    
    /**
    * Hook for subclasses to adjust the rotation computed for perpendicular
    * arms in get2WayRotation.
    */
    protected float getSpecialTransitionalRotation(float inRotation, Segment a, Segment b){
        return inRotation;
    }
    
    
    protected float get3WayRotation(Segment a, Segment b, Segment c) {
        // When two of the three arms are opposite, within 0.001, the result faces away from the
        // third: a T with arms at 0, π and π/2 gives 3π/2. With no opposite pair the result is π.
        float rotRes = 0;
        IntersectionArmInterface armA = getArmForSegment(a);
        IntersectionArmInterface armB = getArmForSegment(b);
        IntersectionArmInterface armC = getArmForSegment(c);
        if (armA != null && armB != null && armC != null) {
            float rotA = armA.getWorldRotation();
            float rotB = armB.getWorldRotation();
            float rotC = armC.getWorldRotation();
            
            float deltaRotAB = MathUtilities.normalizeRotation(rotA - rotB);
            float deltaRotAC = MathUtilities.normalizeRotation(rotA - rotC);
            float deltaRotBC = MathUtilities.normalizeRotation(rotB - rotC);
            
            if(MathUtilities.isSameFloat(deltaRotAB, (float) Math.PI, 0.001f)) {
                rotRes = rotC;
            } else if(MathUtilities.isSameFloat(deltaRotAC, (float) Math.PI, 0.001f)) {
                rotRes = rotB;
            } else if(MathUtilities.isSameFloat(deltaRotBC, (float) Math.PI, 0.001f)) {
                rotRes = rotA;
            }
        }
        return rotRes + (float) Math.PI;
    }
    
    /**
     * Places an extra post when the first two segments differ in height by more than 0.5,
     * then validates the 3-way case for the remaining segments.
     * Posts used here are removed from postsMap.
     */
    private void validate4WayExtraConnectorKitsForHiLo(Map<Integer, TypeableEntity> postsMap, Segment all, Segment a, Segment b, Segment c) {
        TypeableEntity extraPost = null;
        // Four-way step: a post of required type 3 spans from the shortest height to the next,
        // turned as get3WayRotation gives for the three taller arms, and the three-way step then
        // continues with those three. Heights 30, 40, 50 and 62 give posts 10, 10 and 12 tall at z
        // 30, 40 and 50.
        float heightDiff = a.getHeight() - all.getHeight();
        if (!MathUtilities.isSameFloat(heightDiff, 0, 0.5f)) {
            float centerAutoHi = all.getHeight();

            Integer postToUseKey = 3;
            extraPost = postsMap.remove(postToUseKey);
            if (extraPost == null) {
                extraPost = createNewExtraPost(postToUseKey);
            }
            if (extraPost instanceof BasicPost) {
                extraPost.setBasePoint(0, 0, centerAutoHi);
                float rotRes = get3WayRotation(a,b,c);
                ((BasicPost) extraPost).setRotation(convertRotationToLocal(rotRes));
                ((BasicPost) extraPost).setZDimension(heightDiff);
                setPostSystemIndicator(extraPost, a, b, c);
                addToTree(extraPost);
            }
        }
        // find next defined extra post
        validate3WayExtraConnectorKitsForHiLo(postsMap, a, b, c);
    }

    /**
     *  Returns the vector of segments sorted by ascending height
     */
    protected Vector<Segment> getSortedSegmentByHeight() {
        // Insertion sort by height: a segment goes before the first strictly taller one, so equal
        // heights keep arm order and 50, 62, 50 becomes 50, 50, 62. Arms without a segment are
        // left out.
        Vector<Segment> sortedSegList = new Vector();
        int indexToInsertAt = 0;
        
        for (BasicIntersectionArm arm: (Vector<BasicIntersectionArm>) (Vector) getArmVector()) {
            Segment curSeg = arm.getSegment();
            if (curSeg != null) {
                indexToInsertAt = sortedSegList.size();
                for (int i = 0; i < sortedSegList.size(); i++) {
                    if (sortedSegList.get(i).getHeight() > curSeg.getHeight()) {
                        indexToInsertAt = i;
                        break;
                    }
                }
                sortedSegList.insertElementAt(curSeg, indexToInsertAt);
            }
        }
        return sortedSegList;
    }
    
    /** Returns true if theILine is represented by an arm in this intersection. */
    @Override
    public boolean isWallInThisIntersection(ILineInterface theILine) {
        // Both panel and no-panel arms are checked, comparing walls with equals.
        Vector<IntersectionArmInterface> dealVector = new Vector();
        dealVector.addAll(getArmVector());
        dealVector.addAll(getNoPanelArmVector());
        
        for (IntersectionArmInterface iai: dealVector) {
            if (iai.getWallSet().equals(theILine)) {
                return true;
            }
        }
        return false;
    }

    /** Returns true if theILine is the wall set of one of the extended arms
     * of this intersection, or if theILine is null.
     */
    @Override
    public boolean isSnappableILineInThisIntersection(SnappableILine theILine) {
        boolean res = false;
        if (theILine == null) {
            return true;
        }
        for (IntersectionArmInterface iai: getExtendedArmVector()) {
            if (theILine.equals(iai.getWallSet())) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Returns true if the base point of this intersection lies on the line.
     */
    @Override
    public boolean isIntersectionOnSnapLine(SnappableILine line) {
        if (line != null) {
            // Compares the world base point against the line between the given line's start and
            // end points.
            return MathUtilities.isPointOnLine(line.getStartPoint3f(), line.getEndPoint3f(),getBasePointWorldSpace()); 
        }
        return false;
    }
    
    /**
     * Local bounding square with a side of 2 × RADIUS, so 4 wide, centred on the local origin.
     */
    @Override
    public void calculateBoundingRect() {
        // Keep all this on local space
        getLocalBoundingRect().setFrame(-RADIUS, -RADIUS, RADIUS*2.0f, RADIUS*2.0f);
    }

    /**
     * Overriden to also save the intersection type, reference rotation and
     * the time stamp of the last intersection type change.
     */
    @Override
    protected void writeXMLFields(XMLWriter xmlOut, PersistentFileManager.FileWriter fw) throws IOException {
        super.writeXMLFields(xmlOut, fw);
        // All three values are written as text; setFieldInfoFromXML reads them back with defaults
        // for files that lack them.
        xmlOut.writeTextElement("intersectionType", new Integer(getIntersectionType()).toString());
        xmlOut.writeTextElement("referenceRotation", getZeroRotation() + "");
        xmlOut.writeTextElement("intersectionTypeChangedStamp", intersectionTypeChangedStamp + "");
    }
    
    /**
     * Overriden to read back the intersection type, reference rotation and
     * the time stamp of the last intersection type change.
     */
    @Override
    protected void setFieldInfoFromXML(Node XMLFields, DefaultMutableTreeNode objectHierachyNode, PersistentFileManager.FileReader fr){
        super.setFieldInfoFromXML(XMLFields, objectHierachyNode, fr);
        // A missing intersectionType element reads as 0.
        setIntersectionType(getIntValueFromXML("intersectionType", XMLFields, 0));
        // Intents are pushed to the arm walls from the loaded option before the reference rotation
        // is read.
        setIntentsFromCurrentOption();
        // reference rotation defaults to 0 when missing
        setReferenceRotation(XmlFileUtilities.getFloatValueFromXML("referenceRotation", XMLFields, 0.0f));
        
        // A missing stamp keeps the value set at construction.
        intersectionTypeChangedStamp = XmlFileUtilities.getLongValueFromXML("intersectionTypeChangedStamp", XMLFields, intersectionTypeChangedStamp);

    }
    
    /** Overridden to validate connection-specific attribute values
     * after XMLFile read operation is complete.
     */
    @Override
    public void setAttributeHashMapFromXML(Node XMLFields){
        super.setAttributeHashMapFromXML(XMLFields);
        // CutPanelLength is not valid on wall start options
        if(getCurrentOption().getId().indexOf("WallStart") != -1){
            removeInvalidAttribute("CutPanelLength");
        }
        // Runs after the attributes are loaded, so a stored connector that no option of the type
        // offers falls back to the current option's value.
        validateIntersectionConnector();
    }
    
    /**
     * Runs through the possible connectors available to the selected
     * intersection style/configuration.  If the intersectionConnector 
     * attributes current value is not an available options, then the
     * value is replaced by the current option's value.
     */
    private void validateIntersectionConnector(){
        Vector possibleConnectors = getPossibleConnectorTypes();
        Attribute att = getAttributeObject("IntersectionConnector");
        // Nothing to check when the entity has no connector attribute, and a value offered by any
        // option of the type is kept as it is.
        if(att == null) return;
        if(possibleConnectors.contains(att.getValueAsString())) return;
        Attribute defaultAtt = currentOption.getAttributeObject("IntersectionConnector");
        if(defaultAtt != null){
            att.setCurrentValueAsString(defaultAtt.getValueAsString());
        }
    }
    
    /**
     * Returns a vector of the possible connectors for the selected
     * intersection configuration and style.  The possibilites are 
     * retrieved from any option's attribute  with the identifier: IntersectionConnector
     */
    private Vector getPossibleConnectorTypes(){
        Vector connectors = new Vector();
        for(OptionObject opt: currentType.getPossibleOptionVector()){
            Attribute att = opt.getAttributeObject("IntersectionConnector");
            if(att != null){
                connectors.add(att.getValueAsString());
            }
        }
        return connectors;
    }
    
    @Override
    public int getIntersectionType() {
        return intersectionType;
    }
    
   
    
    /** Returns the oldIntersectionType value of this BasicIntersection.
     */
    public int getOldIntersectionType()
    {
        return oldIntersectionType;
    }

    public void setIntersectionType(int intersectionType) {
        // Every call shifts the current value into oldIntersectionType, even when the new value is
        // the same.
        oldIntersectionType = this.intersectionType;
        this.intersectionType = intersectionType;
    }
    
    /** Sets the oldIntersectionType field of this BasicIntersection.
     */
    public void setOldIntersectionType(int oldIntersectionType)
    {
        this.oldIntersectionType = oldIntersectionType;
    }
    
    /**
     * Sets up the arms of this intersection from two lines meeting at its
     * base point.  A line with an end at the base point gives one arm, a line
     * passing through the base point gives two.
     */
    public void upgrade(ILineInterface i1, ILineInterface i2) {

        // Each rotation is the normalised direction from the base point toward one end of a line.
        Point3f basePoint = getBasePoint3f();
        
        float end2rotation = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(basePoint, i2.getEndPoint3f()));
        float start2rotation = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(basePoint, i2.getStartPoint3f()));
        float end1rotation = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(basePoint, i1.getEndPoint3f()));
        float start1rotation = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(basePoint, i1.getStartPoint3f()));
        
        // An end within TOLERANCE, 0.01, of the base point counts as lying on it.
        boolean startis2 = MathUtilities.isSamePoint(i2.getStartPoint3f(), basePoint,TOLERANCE);
        boolean endis2 = MathUtilities.isSamePoint(i2.getEndPoint3f(), basePoint,TOLERANCE);
        boolean startis1 = MathUtilities.isSamePoint(i1.getStartPoint3f(), basePoint,TOLERANCE);
        boolean endis1 = MathUtilities.isSamePoint(i1.getEndPoint3f(), basePoint,TOLERANCE);
        
        // A line ending at the base point gives one arm, toward its far end; a line passing
        // through gives two. With i2 from (-10,0) to (10,0) through the origin and i1 from the
        // origin to (0,10), the arms are π and 0 from i2 and π/2 from i1.
        if(!startis2 && !endis2){
            if(!startis1 && !endis1){
                // Neither line ends at the basePoint
                addArm(i2, start2rotation);
                addArm(i2, end2rotation);
                addArm(i1, end1rotation);
                addArm(i1, start1rotation);
            } else {
                addArm(i2, start2rotation);
                addArm(i2, end2rotation);
                if(startis1) addArm(i1, end1rotation); else addArm(i1, start1rotation);
            }
        } else if(!startis1 && !endis1){
            if(startis2) addArm(i2, end2rotation); else addArm(i2, start2rotation);
            addArm(i1, end1rotation);
            addArm(i1, start1rotation);
        } else {
            // Both lines end at the basePoint
            if(startis2) addArm(i2, end2rotation); else addArm(i2, start2rotation);
            if(startis1) addArm(i1, end1rotation); else addArm(i1, start1rotation);
        }
        // Arms that do not belong to this point or snap set are removed before the rotation is
        // reset and the type is set from the panel arm count.
        validateIntersectionArms();
        
        setRotation(0);
        
        setIntersectionType(armVector.size());
        
        return;
    }
    
    /**
     * Used to add a single arm to an already upgraded intersection.
     * 
     * @param sili the line of the arm
     * @param i2rotation world rotation of the arm
     */
    @Override
    public void addArm(ILineInterface sili, float i2rotation){
        
        SubILineInterface subWall = null;
        BasicIntersectionArm arm = null;
        int locationOnSubWall = 0;
        
        // Check if arm is null in case this iline was previously in the other vector
        BasicIntersectionArm ia = findArm(i2rotation);
        BasicIntersectionArm niaTest = findNoPanelArm(i2rotation);
        if(ia != null) arm = ia;
        else arm = niaTest;
        
        // intersection origin in iline space
        Point3f point = MathUtilities.convertSpaces(new Point3f(), this, (EntityObject) sili);        
        // true when the arm points along the iline
        boolean overlapRotationCase = MathUtilities.isSameFloat(sili.getRotationWorldSpace(),i2rotation,0.0001f);
        Segment segment = (Segment) getSegmentForRotation(point.x, sili, overlapRotationCase);
        String wallType = getWallTypeAsString(segment, sili);
        // Wall type NoPanels sends the arm to NoPanelArmVector; any other type sends it to
        // armVector.
        boolean isNoPanelWall = "NoPanels".equals(wallType);
                
        // Search for iline in each vector.  If we find an iline in one which
        // should be in the other, then remove it from the current
        // vector and add it to its appropriate vector.
        if(arm != null) {
            if(isNoPanelWall && ia != null)
            {
                armVector.remove(ia);
                NoPanelArmVector.add(ia);
            }
            if(!isNoPanelWall && niaTest != null){
                NoPanelArmVector.remove(niaTest);
                armVector.add(niaTest);
            }
        }
                
        // The sub wall and the location on it are known only when the segment has a parent.
        if(segment != null) {
            if(segment.getParentEntity() != null){
                subWall = (SubILineInterface)segment.getParentEntity();
                locationOnSubWall = getLocationOnSubWall(point.x, sili, subWall);
            }
        }
        
        // Create a new arm if this iline/rotation combination wasnt already referenced
        if(arm == null){
            arm = new BasicIntersectionArm(sili, subWall, segment, i2rotation, wallType, locationOnSubWall);
            // add to appropriate vector
            if(isNoPanelWall) NoPanelArmVector.add(arm);
            else armVector.add(arm);
            setModified(true);
        } else {
            // update arm if any of its values change.
            // If the arm already existed, there might have been a change in rotation or wall set
            // so the arm values must be updated.
            boolean armValuesChanged = false;
            if(arm.getWallSet() != sili)
            {
                sili.setModified(true);
                arm.setWallSet(sili);
                armValuesChanged = true;
            }
            // A null sub wall or segment never clears the arm's existing one; each real change
            // marks the new entity modified.
            if(arm.getSubWall() != subWall && subWall != null){
                subWall.setModified(true);
                arm.setSubWall(subWall);
                armValuesChanged = true;
            }
            if(arm.getSegment() != segment && segment != null){
                segment.setModified(true);
                arm.setSegment(segment);
                armValuesChanged = true;
            }
            if(!MathUtilities.isSameFloat(arm.getWorldRotation(), i2rotation, 0.0001f)){
                arm.setWorldRotation(i2rotation);
                armValuesChanged = true;
            }
            String segmentType = getWallTypeAsString(segment, sili);
            // The segment type is compared only when the arm already has one.
            if(arm.getSegmentType() != null && !arm.getSegmentType().equals(segmentType)){
                arm.setSegmentType(getWallTypeAsString(segment, sili));
                armValuesChanged = true;
            }
            if(arm.getLocationOnSubwall() != locationOnSubWall) {
                arm.setLocationOnSubwall(locationOnSubWall);
                armValuesChanged = true;
            }

            if(armValuesChanged){
                setModified(armValuesChanged);
            }
        }
        
        // Update the  position and size order of all the arms in the intersection
        Collections.sort(armVector);
        Collections.sort(NoPanelArmVector);
        arm.mapIntent(getBasePointWorldSpace());
        return;
    }
    
    /** Location on parentWall is a switch style value telling where the
     * sub wall piece lies relative to the given position along the wall.
     * Returns 1 when the sub wall piece is an inside piece of parentWall and
     * spans the position, 2 when it ends before the position, and 0 otherwise.
     */
    @Override
    public int getLocationOnSubWall(float arcLengthAlongWallBasePoint, ILineInterface parentWall, SubILineInterface subWallPiece){
            // Example: a sub wall starting 24 along the wall and 48 long gives 0 at position 10, 1
            // at 30 and 2 at 80; the ends 24 and 72 count as inside.
            final float a = arcLengthAlongWallBasePoint;
            boolean onInsideOfWall = false;
            ILineInterface wall = parentWall;

            if(wall == null)return 0;
            
            // Test whether the subWall is an inside piece of this wall
            Vector sws = wall.getSubWallILines();
            // Every sub wall of the wall is cast to BasicSubILine for the comparison.
            for(int i = 0; i < sws.size(); i++){
                if(((BasicSubILine)sws.get(i)).equals(subWallPiece)){
                    onInsideOfWall = true;
                    break;
                }
            }
            
            if(onInsideOfWall){
                // Find these coordinates relative to parent wall's basePoint:
                Point3f side1Space = MathUtilities.convertSpaces(new Point3f(), (EntityObject) subWallPiece, (EntityObject) parentWall);
                final float s = side1Space.x;
                final float e = s+subWallPiece.getXDimension();

                // Compare the position with the start and end of the sub wall piece:
                if(s > a) return 0;
                if(e < a) return 2;
                if(a >= s && a <= e) return 1;
            }
            return 0;
    }
    
    /** Returns the first arm within 0.01 of the provided world rotation, or null.
     */
    @Override
    public BasicIntersectionArm findArm(float rotation){
        IntersectionArmInterface result = null;
        for(IntersectionArmInterface arm: (VectorWithUndo<IntersectionArmInterface>) armVector){
            if(MathUtilities.isSameFloat(arm.getWorldRotation(), rotation, 0.01f)){
                result = arm;
                break;
            }
        }
        return (BasicIntersectionArm)result;
    }
    
    /** Returns the first no panel arm within the NoPanelArmVector within 0.01
     * of the provided world rotation, or null.
     */
    @Override
    public BasicIntersectionArm findNoPanelArm(float rotation){
        IntersectionArmInterface result = null;
        for(IntersectionArmInterface arm: (VectorWithUndo<IntersectionArmInterface>) NoPanelArmVector){
            if(MathUtilities.isSameFloat(arm.getWorldRotation(), rotation, 0.01f)){
                result = arm;
                break;
            }
        }
        return (BasicIntersectionArm)result;
    }

	public void printArms() {
		// Logs only the panel arms, at trace level.
		logger.trace("  -- Intersection " + this.hashCode() + "....ARMS");
		
		for (IntersectionArmInterface arm : getArmVector()) {
			logger.trace("  - " + arm);
		}
	}
	
	/**
	 * Return a list of children that are connectors - exclude our own intersection covers
	 */
	@Override
	public Vector getConnectors()
	{
		Vector v = new Vector();
		
		IceNodeAspect ina = this.getAspect(IceNodeAspect.class);
		
		for (IceEntity entity : ina.getChildren()) {
			if (entity instanceof GenericConnector && !(entity instanceof GenericIntersectionCover)) { 
				v.add(entity);
			}
		}
		
		return v;
	}
	
	/**
	 * Intersection specific reevaluating
	 */
	@Override
	public void modifyCurrentOption()
	{
		// The replaced option is kept in oldOption for the change checks in
		// hasIntersectionChanged.
		oldOption = getCurrentOption();
		OptionObject newOption = null;
		boolean unknownSegments = hasUnknownSegments();
		
		// TODO: This conditional is pretty dodgy since findOption() can also
		// call reValidateIntersectionArmSegmentType().
		if (unknownSegments)
		{
			// A panel arm with segment type UN keeps the current option.
			newOption = oldOption;
		}
		else
		{
			newOption = findOption();
		}
		
		if (oldOption != newOption) {
			// setCurrentOption also strips the pull-back, wall-to-break, cut length and trim
			// adjustment attributes from the entity.
			setCurrentOption(newOption);
			 
			// The entity's connector value is overwritten with the new option's value.
			Attribute oldConnector = getAttributeObject("IntersectionConnector");
			Attribute newConnector = newOption.getAttributeObject("IntersectionConnector");
			if (oldConnector != null && newConnector != null) {
				oldConnector.setCurrentValueAsString(newConnector.getValueAsString());
			}
			
			// Old and new options are compared so that walls, sub walls and segments whose
			// settings changed are marked modified.
			hasIntersectionChanged();
		} else if ("Spandrel".equalsIgnoreCase(getAttributeValueAsString("IntersectionConnector"))) {
			// getArmAtIndex counts from one, so this marks the wall of the third arm in index
			// order when the option stays and the connector is Spandrel.
			IntersectionArmInterface iai = getArmAtIndex(3); // 4th arm
			if (iai != null)
				iai.getWallSet().setModified(true);
		}
	}
	
	/**
	 * Hook gating the arch-wall shortcut in findOption; false here.
	 */
	protected boolean wallMountIntesectionIsValid()
	{
		return false;
	}
	
	private boolean havePullBacksChanged()
	{
		// Pull backs are compared slot by slot in armProxyKeys order. They count as unchanged only
		// when both lists have the same non-zero size and every value matches, so two empty lists
		// count as changed; 10, 0 against 10, 5 is a change.
		int counter = 0;
		Vector vOldPullBackValues = getSortedPullBackValues(oldOption);
		Vector vNewPullBackValues = getSortedPullBackValues(getCurrentOption());
		
		if (vOldPullBackValues.size() == vNewPullBackValues.size()) {
			for (int i = 0; i < vNewPullBackValues.size(); i++) {
				if ((vOldPullBackValues.get(i)).equals(vNewPullBackValues.get(i))) {
					counter++;
				}
			}
		}
		if (counter == vOldPullBackValues.size() && vOldPullBackValues.size() != 0) {
			return false;
		}
		
		return true;
	}
	
	private Vector getSortedPullBackValues(OptionObject oopt)
	{
		// One value per key the option has, in key order, as the attribute stores it.
		Vector v = new Vector();
		IntersectionArmAttribute iaa = null;
		
		for (int ii = 0; ii < armProxyKeys.length; ii++)
		{
			iaa = (IntersectionArmAttribute)oopt.getAttributeObject(armProxyKeys[ii]);
			if (iaa != null) {
				v.add(Float.valueOf(iaa.getPullBack()));
			}
		}
		return v;
	}
	
	private OptionObject getNoPanelsIntersectionOption()
	{
		OptionObject oopt = null;
		
		if (intersectionType == 1) {
			oopt = Solution.optionObjectByName("NoPanels_OneWay_Intersection");
		} else if (intersectionType == 2) {
			oopt = Solution.optionObjectByName("NoPanels_TwoWay_Intersection");
		} else if (intersectionType == 3) {
			oopt = Solution.optionObjectByName("NoPanels_ThreeWay_Intersection");
		} else if (intersectionType == 4) {
			oopt = Solution.optionObjectByName("NoPanels_FourWay_Intersection");
		}
		
		return oopt;
	}
	
	/**
	 * Chooses the option for the current panel arms. Candidates are the type's options, narrowed
	 * by trigger indicator filters and then by trigger attributes, each only when it leaves
	 * something; a candidate qualifies if some starting arm lets every arm pass its check, and
	 * getBestOption picks among the qualified ones. The reference rotation becomes the start
	 * rotation the chosen option matched with.
	 */
	public OptionObject findOption() {
		
		HashMap ioptRotations = new HashMap();
		
		// Try and find an option for a connected arch wall first.
		if (this.isConnectedWithArchWall() && wallMountIntesectionIsValid())
		{
			 // Arch-wall shortcut: the first option flagged ConnectedWithArchWall YES wins, and
			 // the first arm's rotation becomes the reference.
			 Vector optionVector = getCurrentType().getPossibleOptionVector();
			 for (Iterator i = optionVector.iterator(); i.hasNext(); ) {
				 OptionObject oopt = (OptionObject)i.next();
				 String connWithArch = oopt.getAttributeValueAsString("ConnectedWithArchWall");
				 
				 if (connWithArch != null && connWithArch.equals("YES") && armVector.size() > 0)
				 {
					 // Set the reference rotation to 1st arm.
					 float rotation = ((IntersectionArmInterface)armVector.get(0)).getWorldRotation();
					 setReferenceRotation(rotation);
					 
					 return oopt;
				 }
			 }
		}
		reValidateIntersectionArmSegmentType();
		
		// qualifiedOptions is rebuilt from scratch on every call.
		qualifiedOptions.clear();
		IntersectionArmInterface iam = null;
		int armsValid = 0;
		float startRotation = 0.0f;
		Vector possibleOptions =  getCurrentType().getPossibleOptionVector();
		// Only narrow the options down when a filter leaves some of them
		Vector filteredOptions = getPossibleOptionsLeftFromTriggerIndicatorFilters(possibleOptions, true);
		if (filteredOptions != null && filteredOptions.size() > 0) {
			possibleOptions = filteredOptions;
		}
		Vector triggerOptions = getPossibleOptionsLeftFromTriggerAttributes(possibleOptions);
		if (triggerOptions != null && triggerOptions.size() > 0) {
			possibleOptions = triggerOptions;
		}

		// Go through each option to see if it can have the attached arms (wall attributes should match)
		for (Iterator a = possibleOptions.iterator(); a.hasNext(); ) {
			OptionObject possibleOption = (OptionObject)a.next();	

			// Skip options that require an arch wall.
			String connWithArch = possibleOption.getAttributeValueAsString("ConnectedWithArchWall");
			// Options that require an arch wall are left to the shortcut above.
			if (connWithArch != null && connWithArch.equals("YES"))
			{
				continue;
			}
			
			// Arm attributes present on the option, in key order with gaps closed.
			Vector options = getArmsForOption(possibleOption);
			
			// Try all the possible OPTION arms against all of the ACTUAL arms to try and find a match
			// By "all", I mean all the possible reference arms... e.g. 2 arms get tried in 0,1 & 1,0 also
			for (int jj = 0; jj < options.size(); jj++) {
				// Each pass starts matching at the current first arm; with no arms the current
				// option is returned at once.
				if (armVector.size() > 0) {
					startRotation = ((IntersectionArmInterface)armVector.get(0)).getWorldRotation();
				}
				else {
					return this.currentOption;
				}
				// Try and match the REF arm
				for(int matchIndex = 0; matchIndex < armVector.size(); matchIndex++) {
					iam = (IntersectionArmInterface)armVector.get(matchIndex);
					
					// Arms past the option's attribute count are neither checked nor counted, so
					// an option with fewer arm attributes than there are panel arms never
					// qualifies.
					if (matchIndex < options.size()) {
						if (!validateIntersectionArmRotation(options, iam, startRotation, matchIndex)) {
							break;
						} else {
							armsValid++;
						}
					}
					// An option qualifies once every arm has passed in order, and its start
					// rotation is stored as a string in ioptRotations.
					if (armsValid == armVector.size()) {
						if (!VectorUtilities.vectorContains(qualifiedOptions, possibleOption)) {
							ioptRotations.put(possibleOption, ""+ startRotation);
							qualifiedOptions.add(possibleOption);
						}
					}
				}
				// The first arm moves to the end, so each pass tries the next arm as the start: A,
				// B, C becomes B, C, A. The vector returns to its earlier order only when the
				// option has as many arm attributes as there are arms.
				iam = (IntersectionArmInterface)armVector.remove(0);
				armVector.add(iam);
				armsValid = 0;
			}
			// Any panel arm on an angle the option lists as invalid removes the option again.
			if (isInvalidRotationForOption(possibleOption)) {
				qualifiedOptions.remove(possibleOption); // don't see a single possible way to satisfy this
			}
		}
		
		OptionObject oopt = getBestOption();
		
		// Set the reference rotation to 1st validated arm.
		// set as string value, read as float
		if (ioptRotations.get(oopt) != null) {
			float irotation = Float.parseFloat((String)ioptRotations.get(oopt));
			setReferenceRotation(irotation);
		} else if (armVector != null && armVector.size() > 0) {
			float irotation = ((IntersectionArmInterface)armVector.get(0)).getWorldRotation();
			setReferenceRotation(irotation);
		}
		
		return oopt;
	}
	
	protected boolean validateIntersectionArmRotation(Vector<IntersectionArmAttribute> possibleOptions, IntersectionArmInterface iam, float startRotation, int matchIndex)
	{
		// Checks the arm at matchIndex against the option arm attribute at the same position.
		return iam.isValidArm(possibleOptions.get(matchIndex), startRotation);
	}
	
	private boolean isInvalidRotationForOption(OptionObject oopt)
	{
		// Invalid_Intersection_Angles is a comma-separated list such as 90,270; each value is
		// parsed and tested against every panel arm relative to zeroRotation.
		Vector invalidAngles = getInvalidRotations(oopt);
		
		for (int ii = 0; ii < invalidAngles.size(); ii++) {
			float angle = Float.parseFloat((String)invalidAngles.get(ii));
			
			for (int jj = 0; jj < armVector.size(); jj++) {
				IntersectionArmInterface iai = (IntersectionArmInterface)armVector.get(jj);
				if (iai.isInvalidRotation(angle, getZeroRotation())) {
					return true;
				}
			}
		}
		return false;
	}
	
	private Vector<String> getInvalidRotations(OptionObject oopt)
	{
		Vector<String> v = new Vector<String>();
		Attribute a = oopt.getAttributeObject("Invalid_Intersection_Angles");
		
		if (a != null) {
			String s = a.getValueAsString();
			StringTokenizer st = new StringTokenizer(s, ",");
			
			while (st.hasMoreElements()) {
				v.add(st.nextToken());
			}
		}
		return v;
	}
	
	private boolean hasUnknownSegments()
	{
		IntersectionArmInterface iai = null;
		
		for (Iterator it = armVector.iterator(); it.hasNext(); ) {
			iai = (IntersectionArmInterface)it.next();
			// UN is what getWallTypeAsString gives for walls that are not fixed, arch or
			// BasicILine walls.
			if (iai.getSegmentType().equalsIgnoreCase("UN")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Option picker logic - by connector first, then the default options
	 */
	protected OptionObject getBestOption()
	{
		OptionObject best = getBestOptionByConnector();
		if (best != null) {
			return best;
		}
		return getBestDefaultOption();
	}
	
	/**
	 * Find and return the option which matches the trigger connection and intersection type
	 */
	protected OptionObject getBestOptionByConnector() {
		Attribute connType = getAttributeObject("IntersectionConnector");
		Attribute optionWBTArm = null;
		Attribute woAWTArm = null;
		// Wall-to-break matching is needed as soon as any qualified option has a WallToBreak
		// attribute.
		boolean requiresWalltobreak = checkWallToBreak();
		// Starts as a copy of every qualified option and only grows, so the single-option fallback
		// below applies only when exactly one option qualified.
		Vector optionsWithoutWallToBreak = new Vector(qualifiedOptions);

		if (connType != null) {
			String intersectionType = connType.getValueAsString();
			for (Iterator i = qualifiedOptions.iterator(); i.hasNext(); ) {
				OptionObject oopt = (OptionObject)i.next();
				Attribute cir = oopt.getAttributeObject("IntersectionConnector");
				
				// Connector values are matched ignoring case; when no wall-to-break matching is
				// needed the first match is returned.
				if (cir != null && cir.getValueAsString().equalsIgnoreCase(intersectionType)) {
					Attribute wallToBreakArm = this.getAttributeObject("WallToBreak");
					optionWBTArm = oopt.getAttributeObject("WallToBreak");
					
					if (requiresWalltobreak) {
						if (wallToBreakArm != null) {
							if (optionWBTArm != null) {
								// The entity's own WallToBreak must equal the option's.
								if (wallToBreakArm.getValueAsString().equalsIgnoreCase(optionWBTArm.getValueAsString())) {
									return oopt;
								}
							}
						} else { // wtb not connected to options
							if (optionWBTArm != null) {
								// Without an entity WallToBreak, AB Wall is assumed, or CD Wall
								// when a PullBackArm attribute exists.
								String wallToBreak = "AB Wall";
								woAWTArm = this.getAttributeObject("PullBackArm");
								
								if (woAWTArm != null) {
									 wallToBreak = "CD Wall";
								}
								if (wallToBreak.equalsIgnoreCase(optionWBTArm.getValueAsString())) {
									return oopt;
								}
							} else {
								optionsWithoutWallToBreak.add(oopt);
							}
						}
					} else {
						return oopt;
					}
				}
			}
		}
		
		if (optionsWithoutWallToBreak.size() == 1) {
			return (OptionObject)optionsWithoutWallToBreak.get(0);
		}
		// No connector match: the intent-based search decides.
		return getBestOptionByIntent();
	}
	
	private boolean checkWallToBreak()
	{
		// True as soon as one qualified option carries WallToBreak.
		for (OptionObject oopt : (Vector<OptionObject>) qualifiedOptions) {
			if (oopt.containsAttributeKey("WallToBreak")) {
				return true;
			}
		}
		return false;
	}
	
	private OptionObject getBestOptionByIntent()
	{
		// Arms whose wall ends at the base point are tried first, then arms whose wall passes
		// through it.
		OptionObject result = findOptionByIntent(true);
		if (result == null) {
			result = findOptionByIntent(false);
		}
		return result;
	}
	
	private OptionObject findOptionByIntent(boolean endpoint)
	{
		IntersectionArmInterface intersectionArm = null;
		OptionObject currentOption = null;
		Vector possibleOptions = new Vector();
		int qualifyCount = 0;
		int maxCount = 0;
		
		// For each default option, counts the panel arms whose wall ends here when endpoint is
		// true, or passes through when false, within 0.01, and whose intent equals the option's
		// connector ignoring case.
		if (currentType.getDefaultOptions() != null) {
			for (Iterator it = currentType.getDefaultOptions().iterator(); it.hasNext(); ) {
				currentOption = (OptionObject)it.next();
				for (Iterator it2 = armVector.iterator(); it2.hasNext(); ) {
					intersectionArm = (IntersectionArmInterface)it2.next();

					if (endpoint) {
						if (MathUtilities.isSamePoint(getBasePointWorldSpace(), 
								intersectionArm.getWallSet().getStartPoint3f(), 0.01f) 
								|| MathUtilities.isSamePoint(getBasePointWorldSpace(), 
										intersectionArm.getWallSet().getEndPoint3f(), 0.01f)) {
							if (intersectionArm.getIntent().equalsIgnoreCase(currentOption.getAttributeValueAsString("IntersectionConnector"))) {
								qualifyCount++;
							}
						}
					} else {
						if (MathUtilities.isSamePoint(getBasePointWorldSpace(), 
								intersectionArm.getWallSet().getStartPoint3f(), 0.01f) 
								|| MathUtilities.isSamePoint(getBasePointWorldSpace(), 
										intersectionArm.getWallSet().getEndPoint3f(), 0.01f)) {
						} else {
							if (intersectionArm.getIntent().equalsIgnoreCase(currentOption.getAttributeValueAsString("IntersectionConnector"))) {
								qualifyCount++;
							}
						}
					}
				}
				// An option is appended whenever its count ties or beats the best so far, and the
				// first appended option that also qualified is returned, so list order decides
				// before count.
				if (qualifyCount >= maxCount && qualifyCount != 0) {
					OptionObject possibleOption = currentOption;
					maxCount = qualifyCount;
					possibleOptions.add(possibleOption);
				}
				qualifyCount = 0;
			}
			
			if (possibleOptions.size() > 0) {
				for (Iterator i = possibleOptions.iterator(); i.hasNext(); ) {
					OptionObject oopt = (OptionObject)i.next();
					if (qualifiedOptions.contains(oopt)) {
						return oopt;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Get the default option that matches the current intersection type.
	 */
	protected OptionObject getBestDefaultOption()
	{
		// Tries the type's default options in order, then its single default option, then the
		// first qualified option; with nothing qualified the type's default option is returned.
		if (qualifiedOptions.size() > 0) {
			Vector defaultOptions = currentType.getDefaultOptions();
			if (defaultOptions != null) {
				for (Iterator i = defaultOptions.iterator(); i.hasNext(); ) {
					OptionObject defaultOption = (OptionObject)i.next();
					if (qualifiedOptions.contains(defaultOption)) {
						return defaultOption;
					}
				}
			}
			
			OptionObject defaultOption = currentType.getDefaultOption();
			if (qualifiedOptions.contains(defaultOption)) {
				return defaultOption;
			}
			
			return (OptionObject)qualifiedOptions.get(0);
		} else {
			return getCurrentType().getDefaultOption();
		}
	}
	
	private Vector<IntersectionArmAttribute> getArmsForOption(OptionObject oopt)
	{
		// Missing keys are skipped, so gaps close up: an option with arms 1, 2 and 4 gives three
		// entries, the third being Intersection_Arm_4, which findOption checks against the third
		// arm.
		Vector<IntersectionArmAttribute> v = new Vector<IntersectionArmAttribute>();
		Attribute a = null;
		
		for (int ii = 0; ii < armProxyKeys.length; ii++)
		{
			a = oopt.getAttributeObject(armProxyKeys[ii]);
			
			if (a != null) {
				v.add((IntersectionArmAttribute)a);
			}
		}
		
		return v;
	}

	private boolean intersectsWithSnapLine()
	{
		if (getSolution() != null) {
			// Looks through the solution's snap sets for a snap line that contains the base point
			// from getBasePoint3f.
			TypeIterator ti = new TypeIterator(getSolution().getChildren(), SnapSetEntity.class);
			while (ti.hasNext()) {
				SnapSetEntity slso = (SnapSetEntity)ti.next();
				
				TypeIterator tti = new TypeIterator(slso.getChildren(), SnapLine.class);
				while (tti.hasNext()) {
					SnapLine sl = (SnapLine)tti.next();
					if (sl.contains(getBasePoint3f())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private HashMap createOptionAttHashMap(Vector v)
	{
		HashMap map = new HashMap();
		float[] angles = (float[])v.get(0);
		String[] walls = (String[])v.get(1);
		
		if (angles.length == walls.length) {
			for (int ii = 0; ii < angles.length; ii++) {
				map.put(""+ angles[ii], walls[ii]);
			}
		}
		
		return map;
	}
	
	private boolean findMatchByWallType(String[] currentWalls, String[] optionWalls)
	{
  		boolean foundMatch = true;
		
		if (currentWalls.length != optionWalls.length) {
			foundMatch = false;
		} else {
			for (int ii = 0; ii < currentWalls.length; ii++) {
				if (!currentWalls[ii].equalsIgnoreCase(optionWalls[ii])) {
					foundMatch = false;
				}
			}
			
			if (!foundMatch) {
				// Handle case where there are only two arms (reverse the option wall types to see if it matches)
				if (getIntersectionType() == 2) {
					String[] reverseWalls = reverseWallTypes(optionWalls);
					
					for (int ii = 0; ii < currentWalls.length; ii++) {
						if (!currentWalls[ii].equalsIgnoreCase(reverseWalls[ii])) {
							return false;
						}
					}
					return true;
				}
				return false;
			}
		}
		return foundMatch;
	}
	
	public String[] reverseWallTypes(String[] ss) 
	{
		// Reverses the order: A, B, C gives C, B, A.
		int length = ss.length;
		String[] reverseWallType = new String[ss.length];
		
		for (int ii = 0; ii < ss.length; ii++) {
			reverseWallType[ii] = ss[length - ii - 1];
		}
		return reverseWallType;
	}
	
	private float[] getIntersectionRotations(HashMap hm)
	{
		float[] rotations = new float[hm.size()];
		Object[] keys = hm.keySet().toArray();
		
		for (int ii = 0; ii < keys.length; ii++) {
			rotations[ii] = Float.parseFloat((String)keys[ii]);
		}
		
		return rotations;
	}
	
	private String[] getIntersectionWalls(HashMap hm, float[] angles)
	{
		String[] walls = new String[hm.size()];
		
		for (int ii = 0; ii < angles.length; ii++) {
			walls[ii] = (String)hm.get(""+ angles[ii]);
		}
		return walls;
	}
	
	private Vector offsetIntersectionAngles(HashMap hm, float rotationOffset)
	{
		HashMap offsetMap = new HashMap();
		
		float[] angles = getIntersectionRotations(hm);
		String[] walls = getIntersectionWalls(hm, angles);
		float offsetAngle;
		
		for (int ii = 0; ii < angles.length; ii++) {
			offsetAngle = MathUtilities.normalizeRotation(angles[ii] + rotationOffset);
			offsetMap.put(""+ offsetAngle, walls[ii]);
		}
		return sortOptionAtt(offsetMap);
	}
	
	@Override
	public String getWallTypeAsString(Segment seg, ILineInterface wall) 
	{
		// Wall class is checked in order: fixed walls give FX, arch walls AR, BasicILine walls
		// their own segment type and anything else UN.
		if (wall instanceof FixedWall) {
			return "FX"; 
		}
		if (wall instanceof ArchWallSet) {
			return "AR";
		}
		if (wall instanceof BasicILine) {
			return ((BasicILine)wall).getSegmentTypeForIntersection();
		}
		return "UN";	
	}
	
	// Finds the segment of the wall at the given position along the wall
	protected TransformableEntity getSegmentForRotation(float worldRotation, ILineInterface wall, boolean isStartPoint)
	{
		// The parameter named worldRotation is a position along the wall, in the wall's space.
		// Segments are taken in the wall's sorted order and compared by where their origin lies in
		// the wall.
		if (wall == null) {
			return null;
		}
		Object[] segmentVector = wall.getSortedSegments().toArray();
		float convertedRotation = 0.0f;
		Segment segment = null;

		// Non-breaking intersections may need the previous segment in the wall,
		// not just the segment where it should be placed.
		if (!isBreakingIntersection(getAttributeObject("IntersectionConnector"))) {
			for (int m = 0; m < segmentVector.length; m++) {
				segment = (Segment)segmentVector[m];
				
				convertedRotation = MathUtilities.convertSpaces(new Point3f(), (EntityObject)segment, (EntityObject)wall).x;
	
				if (convertedRotation >= worldRotation) {
					if (MathUtilities.isSameFloat(convertedRotation, worldRotation, 0.001f)) {
						if (!isStartPoint && m > 0) {
							segment = (Segment)segmentVector[m - 1];
						}
					} else if (m > 0) {
						segment = (Segment)segmentVector[m - 1];
					}
					break;
				}
			}
		} else {
			// Otherwise the position is first moved back by 2, then the first segment starting at
			// or after it is taken, or the one before it when this is not a start point. With
			// segments starting at 0, 24 and 48 and a position of 24, a start point gives the
			// segment at 24 and an end gives the one at 0.
			worldRotation = worldRotation - 2;
			for (int m = 0; m < segmentVector.length; m++) {
				segment = (Segment)segmentVector[m];
				float test = MathUtilities.convertSpaces(new Point3f(), (EntityObject)segment, (EntityObject)wall).x;

				if (test >= worldRotation) {
					if (!isStartPoint && m > 0) {
						segment = (Segment)segmentVector[m - 1];
					}
					break;
				}
			}
		}
		// If no segment starts at or past the position the last one is returned; a wall without
		// segments gives null.
		return (TransformableEntity)segment;
	}
	
	private Vector getSortedIntersectionAttributes(OptionObject oopt)
	{
		HashMap hm = new HashMap();
		float angle = 0.0f;
		Attribute a = null;
		Attribute w = null;
		
		for (int ii = 0; ii < intersectionType; ii++) {
			a = oopt.getAttributeObject("IntersectionWall"+ (ii + 1) +"Angle");
			w = oopt.getAttributeObject("DWL_IntersectionWall"+ (ii + 1));
			
			if (a != null && w != null) {
				angle = (float)Math.toRadians(((FloatAttribute)a).getCurrentValue());
				
				if (angle < 0) {
					angle = (float)((Math.PI * 2) + angle); // make positive rotation
				}
				hm.put("" + angle, w.getValueAsString());
			}
		}
		
		return sortOptionAtt(hm);
	}
	
	private Vector sortOptionAtt(HashMap hm)
	{
		float[] angles = getIntersectionRotations(hm);
		Arrays.sort(angles);
		String[] walls = getIntersectionWalls(hm, angles);
			
		Vector sorted = new Vector();
		sorted.add(angles);
		sorted.add(walls);
		
		return sorted;
	}
	
	private void setQualifiedOption(Vector v) {
		qualifiedOptions = v;
	}
	
	@Override
	public Vector getPossibleOptions() {
		// The live vector from the last findOption; changing it changes this intersection's state.
		return qualifiedOptions;
	}

	public String toString() {
    	String arms = " " + armVector.size();
    	for (IntersectionArmInterface arm : (VectorWithUndo<IntersectionArmInterface>) armVector) {
    		arms += " " + arm;
    	}
    	return hashCode() + "  type: " + getArmVector().size() + " rotation: " + getRotation() + " base point " + getBasePoint3f() + " " + getOptionId() + " Arms: " + arms;
    }

	/*
	 * Tooltip for the SnappableEntityInterface
	 */
	public String getToolTip(Point3f point) {
		// The point is ignored; the description serves as the tooltip.
		return getDescription();
	}

	public void pushIntentToWallAttributes(String intent) {
		ILineInterface workingWallSet = null;
		// Arms whose intent already matches, ignoring case, are left alone; the end tests use
		// 0.001.
		Point3f intersectionWorldPoint = getBasePointWorldSpace();
		for (IntersectionArmInterface arm : (VectorWithUndo<IntersectionArmInterface>) armVector) {
			workingWallSet = arm.getWallSet();

			// only arms whose wall ends here, or any arm of a type 4 intersection
			if ((MathUtilities.isSamePoint(intersectionWorldPoint, workingWallSet.getStartPoint3f(), .001f) ||
	        		MathUtilities.isSamePoint(intersectionWorldPoint, workingWallSet.getEndPoint3f(), .001f) ||
	        		getIntersectionType() == 4) &&
	        		!arm.getIntent().equalsIgnoreCase(intent)) {
				arm.setIntent(intent, intersectionWorldPoint);
			}
		}
	}

	public boolean pointIsNearWall(ILineInterface wallSet, Point3f testPoint) {
		//Test the distance of the point to the wall's segment
        Line2D.Float centerLine = new Line2D.Float(wallSet.getStartPoint3f().x, wallSet.getStartPoint3f().y, wallSet.getEndPoint3f().x, wallSet.getEndPoint3f().y);
        // A squared distance below 25 means within 5 of the wall's centre segment in plan: 4 away
        // passes, exactly 5 does not.
        return (centerLine.ptSegDistSq(testPoint.x, testPoint.y) < (5 * 5));
	}

	public Vector<ILineInterface> getWallSetsFromArms() {
		// Walls of all arms, each listed once, panel arms first.
		Vector<ILineInterface> wallSetVector = new Vector<ILineInterface>();
		ILineInterface curWallSet = null;
		for (BasicIntersectionArm arm : (Vector<BasicIntersectionArm>) (Vector) getExtendedArmVector()) {
			curWallSet = arm.getWallSet();
			if (curWallSet != null && !VectorUtilities.vectorContains(wallSetVector, curWallSet))
				wallSetVector.add(curWallSet);
		}
		return wallSetVector;
	}

	public Vector<SubILineInterface> getSubWallsFromExtendedArms() {
	    // Sub walls of all arms, each listed once.
	    Vector<SubILineInterface> subWallVector = new Vector<SubILineInterface>();
	    SubILineInterface curSubWall = null;
	    for (IntersectionArmInterface arm : getExtendedArmVector()) {
	        curSubWall = arm.getSubWall();
	        if (curSubWall != null && !VectorUtilities.vectorContains(subWallVector, curSubWall))
	            subWallVector.add(curSubWall);
	    }
	    return subWallVector;
	}

	public void modifyAttributeValue(String key, String sValue) {
		super.modifyAttributeValue(key, sValue);
		// Any attribute edit also marks the general snap set modified.
		getGeneralSnapSet().setModified(true);
	}

	public void setCurrentOption(OptionObject newOption) {
		// drop the pull back, wall break, cut panel length and trim adjustment attributes
		removeInvalidAttributes();

		// Recording the outgoing option before the parent switches lets modifyCurrentOption and
		// the change checks compare old and new.
		setOldOption(getCurrentOption());
		super.setCurrentOption(newOption);
	}

	private void removeInvalidAttributes() {
		HashMap h = getAttributeHashMap();
		// Keys are copied first so entries can be removed during the loop. Matching is a
		// case-sensitive substring test, so PullBackArm is removed while
		// AdditionalPullbackForArm1, with a lower-case b, stays.
		Object keys[] = h.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			if(((String)keys[i]).indexOf("PullBack") != -1 ||
			   ((String)keys[i]).indexOf("WallToBreak") != -1 ||
			   ((String)keys[i]).indexOf("CutPanelLength") != -1 ||
			   ((String)keys[i]).indexOf("WallTrimAdjustment") != -1 ) {
				h.remove(keys[i]);
			}
		}
	}

	private void removeInvalidAttribute(String key) {
		// Removes only the exact key.
		HashMap h = getAttributeHashMap();
		Object keys[] = h.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			if(((String)keys[i]).equals(key)) {
				h.remove(keys[i]);
			}
		}
	}

    public void cloneChildren(EntityObject newParent) {
    	Iterator i = getChildren();
		EntityObject e = null;
		while (i.hasNext()) {
			e = (EntityObject) i.next();
			// Generic connectors are not cloned to the new parent.
			if (!(e instanceof GenericConnector)) {
				newParent.addToTree((EntityObject) e.clone());
			}
		}
	}

    protected void setUpNamedPoints() {
		// Every named point starts at the origin. calculateNamedPoints writes into several of them
		// through getNamedPointLocal, which needs them to exist.
		addNamedPoint("Arm_1_Point", new Point3f(0f, 0f, 0));
		addNamedPoint("Arm_2_Point", new Point3f(0f, 0f, 0));
		addNamedPoint("Arm_3_Point", new Point3f(0f, 0f, 0));
		addNamedPoint("Arm_4_Point", new Point3f(0f, 0f, 0));

		addNamedPoint("Arm_1_Point_AR", new Point3f(0f, 0f, 0));
		addNamedPoint("Arm_2_Point_AR", new Point3f(0f, 0f, 0));
		addNamedPoint("Arm_3_Point_AR", new Point3f(0f, 0f, 0));

		addNamedPoint("Variable_Wallflower_Point", new Point3f(0f, 0f, 0));
		addNamedPoint("Cuttable_Point", new Point3f(0f, 0f, 0));

		addNamedPoint("Custom_Arm_1_Point", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Arm_2_Point", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Arm_3_Point", new Point3f(0f, 0f, 0));

		addNamedPoint("Custom_Shape_Point_1", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_2", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_3", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_4", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_5", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_6", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_7", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_8", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_9", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_10", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_11", new Point3f(0f, 0f, 0));

		addNamedPoint("VariableZipper_Point_1", new Point3f(0f, 0f, 0));
		addNamedPoint("VariableZipper_Point_2", new Point3f(0f, 0f, 0));
		addNamedPoint("VariableZipper_Point_3", new Point3f(0f, 0f, 0));
		addNamedPoint("VariableZipper_Point_4", new Point3f(0f, 0f, 0));
		addNamedPoint("VariableZipper_Point_5", new Point3f(0f, 0f, 0));
		addNamedPoint("VariableZipper_Point_6", new Point3f(0f, 0f, 0));
		addNamedPoint("VariableZipper_Point_7", new Point3f(0f, 0f, 0));

		addNamedPoint("ChicagoExtrusion", new Point3f(0f, 0f, 0));
		addNamedPoint("PizzaExtrusion", new Point3f(0f, 0f, 0));
		addNamedPoint("MenageExtrusion", new Point3f(0f, 0f, 0));
		addNamedPoint("StealthMenageExtrusion", new Point3f(0f, 0f, 0));

		addNamedPoint("SpandrelArm", new Point3f(0f, 0f, 0));

		addNamedPoint("Inner2Way_Top", new Point3f());
		addNamedPoint("Inner2Way_Bottom", new Point3f());
		addNamedPoint("Outter2Way_Top", new Point3f());
		addNamedPoint("Outter2Way_Bottom", new Point3f());
		addNamedPoint("TopA", new Point3f());
		addNamedPoint("TopB", new Point3f());
		addNamedPoint("BottomA", new Point3f());
		addNamedPoint("BottomB", new Point3f());
		addNamedPoint("P1", new Point3f());

		addNamedPoint("Top_Center", new Point3f());
    }

    protected void setUpNamedRotations() {
		// World rotations go into Arm_n_Rotation and local ones into Arm_n_Rotation_Local, in the
		// z component; calculateNamedRotations fills them.
		addNamedRotation("Arm_1_Rotation", new Vector3f(0f, 0f, 0));
		addNamedRotation("Arm_2_Rotation", new Vector3f(0f, 0f, 0));
		addNamedRotation("Arm_3_Rotation", new Vector3f(0f, 0f, 0));
		addNamedRotation("Arm_4_Rotation", new Vector3f(0f, 0f, 0));

		addNamedRotation("Arm_1_Rotation_Local", new Vector3f(0f, 0f, 0));
		addNamedRotation("Arm_2_Rotation_Local", new Vector3f(0f, 0f, 0));
		addNamedRotation("Arm_3_Rotation_Local", new Vector3f(0f, 0f, 0));
		addNamedRotation("Arm_4_Rotation_Local", new Vector3f(0f, 0f, 0));

		addNamedRotation("PostTopCap", new Vector3f(0f, 0f, 0));
    }

    protected void calculateNamedRotations() {
    	super.calculateNamedRotations();
    	Vector3f workingVector = null;
    	IntersectionArmInterface workingArm = null;

    	// Arm n is the n-th arm in index order. Only four slots exist, so an arm past the fourth
    	// finds no named rotation and is skipped.
    	for (int i = 1; i<=getArmVector().size(); i++) {

    		workingArm = getArmAtIndex(i);
    		if (workingArm != null) {
        		workingVector = getNamedRotationLocal("Arm_" + (i) + "_Rotation");
        		if (workingVector != null)
					workingVector.set(0, 0, workingArm.getWorldRotation());
				workingVector = getNamedRotationLocal("Arm_" + (i) + "_Rotation_Local");
        		if (workingVector != null)
					workingVector.set(0, 0, convertRotationToLocal(workingArm.getWorldRotation()));
    		}
		}

		// Let the extensions have their way
		for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
			adapter.calculateExtraNamedRotations(this);
		}
    }

    public void calculateNamedPoints() {
        // One and two-arm intersections place points half a panel depth from their arms; other
        // counts leave those points unchanged.
        if(getArmVector().size() == 1) {
            calculate1WayNamedPoints(getPanelDepthForPanels()/2);
        } else if(getArmVector().size() == 2) {
            calculate2WayNamedPoints(getPanelDepthForPanels()/2);
        }
        updateSnappingPoint();
        // Top_Center sits on the vertical axis at the post line height from getPostSubLineLenght.
        getNamedPointLocal("Top_Center").set(0,0, getPostSubLineLenght());
    }
    
    private float getPanelDepthForPanels() {
        try{
            // Uses the first panel arm's wall; a null wall gives 0, and any exception is printed
            // and also gives 0.
            IntersectionArmInterface arm = getArmVector().get(0);
            ILineInterface wallSet = arm.getWallSet();
            if(wallSet != null) {
                return wallSet.getPanelDepthForPanels();
            } else {
                return 0;
            }
        } catch(Exception e) {
            System.out.println("Automatically Generated Exception Log(BasicIntersection.java,7975)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            return 0;
        }        
    }

    /** Sets a fixed 4 x 4 footprint in X and Y Dimension */
    public void calculateDimensions() {
    	setXDimension(4f);
    	setYDimension(4f);
    }

    public boolean touch(Ray line) {
    	// get the basic Intersection cube bounds using the default method
    	return this.cubeContains(line);
    }

    public void calculateLocalSpace() {
        // Named rotations are refreshed first, so the chosen arm's Arm_n_Rotation, its world
        // rotation, becomes this intersection's rotation; a missing slot leaves the rotation
        // unchanged.
        calculateNamedRotations();
        int i = getArmIndexForRotation();
        Vector3f v3 = getNamedRotationLocal("Arm_" + (i) + "_Rotation");
        if (v3 != null)
	        setRotation(v3.z);
    }

	protected int getArmIndexForRotationForAllPanels() {
		// With only panel arms the last arm by count is used, for example arm 3 of a three-way.
		return intersectionType;
	}

    protected int getArmIndexForRotation() {
		int tempIndex = 1;
        // NoPanels here is a segment type on arms in armVector, not membership of
        // NoPanelArmVector.
        int numOfNoPanelArms = getCountOfNoPanelArms();
        int armNumber = 1;
        if (numOfNoPanelArms == 0) {
            tempIndex = getArmIndexForRotationForAllPanels();
        } else if (intersectionType == 3 && numOfNoPanelArms == 1) {
            tempIndex = getArmIndexForRotationForSpecialJUnit3Way();
        } else {
            IntersectionArmInterface l;
            // Otherwise the last arm in index order whose segment type is not NoPanels wins: with
            // NoPanels on arms 2 and 4 of four, arm 3 is used.
            for(int i = 0; i < getArmsOrderedByIndex().size(); i++) {
                l = (IntersectionArmInterface) getArmsOrderedByIndex().get(i);
                if("NoPanels".equals(l.getSegmentType())) {
                    //If the arm doesn't have major panels on it, don't treat the arm as an active arm
                } else {
                    armNumber = i + 1;
                    tempIndex = armNumber;
                }
            }
        }
        return tempIndex;
    }

    protected int getArmIndexForRotationForSpecialJUnit3Way() {
    	int tempIndex = 1;
    	int armNumber;
        int i;
        IntersectionArmInterface l;
        // Finds the last arm marked NoPanels, then maps its index 1 to 2, 2 to 3 and anything else
        // to 1.
        for(i = 0; i < getArmsOrderedByIndex().size(); i++) {
            l = (IntersectionArmInterface) getArmsOrderedByIndex().get(i);
            if("NoPanels".equals(l.getSegmentType()) == true) {
                armNumber = i + 1;
                tempIndex = armNumber;
            }
        }
        if(tempIndex == 1) {
            tempIndex = 2;
        } else if(tempIndex == 2) {
            tempIndex = 3;
        } else {
            tempIndex = 1;
        }
        return tempIndex;
    }

    protected int getCountOfNoPanelArms() {
    	// Counts panel arms whose segment type is NoPanels.
    	int retVal = 0;
    	Iterator<IntersectionArmInterface> armIter = getArmVector().iterator();
    	while (armIter.hasNext()) {
    		IntersectionArmInterface l = armIter.next();
    		if ("NoPanels".equals(l.getSegmentType())) {
    			retVal++;
    		}
    	}
    	return retVal;
    }

    public int getCountOfPanelArms() {
    	// Counts panel arms whose segment type is anything other than NoPanels.
    	int retVal = 0;
    	Iterator<IntersectionArmInterface> armIter = getArmVector().iterator();
    	while (armIter.hasNext()) {
    		IntersectionArmInterface l = armIter.next();
    		if (!"NoPanels".equals(l.getSegmentType())) {
    			retVal++;
    		}
    	}
    	return retVal;
    }

    public int assignAssemblyIndex(int sequenceNumber) {
    	// Assigns the given number and returns the next: 7 in, 8 out.
    	setAssemblyIndex(sequenceNumber);
    	sequenceNumber++;
    	return sequenceNumber;
    }

    public boolean hasChanged() {
        // Pull backs that differ between old and current option, or any arm reporting a change,
        // come first; otherwise each connector is checked against the tallest sub wall height.
        if (havePullBacksChanged() || haveArmsChanged()) {
            return true;
        } else {
            Vector<GenericConnector> connectorVector = getConnectors();
            double startPullBack;
            double endPullBack;
            GenericConnector connector;
            Iterator<GenericConnector> connectorIterator = connectorVector.iterator();
            while (connectorIterator.hasNext()) {
                connector = connectorIterator.next();
                startPullBack = connector.getStartPullBack(((EntityObject) connector).getCurrentOption().getId()).getAdjustmentInInchesD();
                endPullBack = connector.getEndPullBack(((EntityObject) connector).getCurrentOption().getId()).getAdjustmentInInchesD();

                // Connector height less both pull backs in inches must equal the tallest sub wall
                // exactly: 64 less 1 and 1 matches a 62 sub wall.
                if (getTallestAdjacentSubWallHeight() != (((TransformableEntity) connector).getHeight() - startPullBack - endPullBack)) {
                    return true;
                }
            }
            return false;
        }
    }

	private boolean haveArmsChanged() {
		// Arms from both vectors are checked.
		Iterator i = getExtendedArmVector().iterator();
		IntersectionArmInterface l = null;
		while (i.hasNext()) {
			l = (IntersectionArmInterface) i.next();
			if (l.hasChanged()) {
				return true;				
			}
		}
		return false;
	}

    protected Matrix4f getEntityWarningPlanTransformMatrix() {
		// Rotation by minus the z rotation, then translation to the geometric centre, multiplied
		// in that order so points are moved before they are rotated; without a centre, (3, -3, 0)
		// is used.
		Matrix4f entityConversionMatrix = new Matrix4f();
		entityConversionMatrix.setIdentity();

		Transform3D rotationTransform = new Transform3D();
		rotationTransform.setIdentity();
		rotationTransform.rotZ(-rotationVector.getZ());
		Matrix4f rotationMatrix = new Matrix4f();
		rotationTransform.get(rotationMatrix);

		//translate by the geometric center
		Point3f topCenterPoint = getGeometricCenterPointLocal();
		if (topCenterPoint == null)
			topCenterPoint = new Point3f(3, -3, 0);
		Vector3f translate = new Vector3f(topCenterPoint.x, topCenterPoint.y, topCenterPoint.z);
		Transform3D translateTransform = new Transform3D();
		translateTransform.setTranslation(translate);
		Matrix4f translationMatrix = new Matrix4f();
		translateTransform.get(translationMatrix);

		entityConversionMatrix.mul(rotationMatrix);
		entityConversionMatrix.mul(translationMatrix);

		return entityConversionMatrix;
	}

    public String getAlternateOptionID() {
    	// The entity's own AlternateOptionID comes first; when that is absent, the first connector
    	// found among the descendants supplies its alternate.
    	String alternateOptionId = null;
    	if (containsAttributeKey("AlternateOptionID"))
    		alternateOptionId = getAttributeValueAsString("AlternateOptionID");

    	/** if null then fall back to the connector's alternate */
    	if (alternateOptionId == null) {
	    	GenericConnector connector = getFirstDescendantOfClass(GenericConnector.class);
	    	if (connector != null) {
    			if (connector instanceof TypeableEntity)
    				alternateOptionId = ((TypeableEntity) connector).getAlternateOptionID();
	    	}
    	}

    	return alternateOptionId;
    }

    public boolean isUserDeletable() {
    	return false;
    }

    public String getQuoteDetailLine() {
    	return "";
    }

    public Vector<IntersectionArmInterface> getArmVector() {
        // Returns the live vector; adding or removing arms through it changes this intersection.
        return armVector;
    }

    public Vector<IntersectionArmInterface> getNoPanelArmVector() {
        return NoPanelArmVector;
    }
    
    public Vector<IntersectionArmInterface> getExtendedArmVector() {
    	// A new list with panel arms first, then no-panel arms; editing it leaves the
    	// intersection's vectors as they are.
    	Vector<IntersectionArmInterface> clonedNoPanelArmVector = new Vector<IntersectionArmInterface>();
    	clonedNoPanelArmVector.addAll(armVector);
    	clonedNoPanelArmVector.addAll(NoPanelArmVector);
    	return clonedNoPanelArmVector;
    }

    public GeneralSnapSet getWallSnapSet() {
    	// Logs an error and dumps the stack on every call before delegating.
    	logger.error("Using old snap set!!! Should be using getGeneralSnapSet()");
    	Thread.dumpStack();
    	return super.getWallSnapSet();
    }

    public void validateIntersectionArms() {
    	// Checks every arm with a wall and collects the ones that do not belong: no general snap
    	// set, a snap set differing from the wall's, a base point off the wall's line, a wall
    	// ending here that the arm does not leave along, or a through wall whose sub wall the arm
    	// is not parallel to. Arms without a wall are kept.
    	Vector<IntersectionArmInterface> armArray = new Vector<IntersectionArmInterface>();
    	ILineInterface wallSet = null;
    	VectorWithUndo<IntersectionArmInterface> clonedArmsAndNoPanelArmsVector = new VectorWithUndo<IntersectionArmInterface>();
    	clonedArmsAndNoPanelArmsVector.addAll(armVector);
    	clonedArmsAndNoPanelArmsVector.addAll(NoPanelArmVector);
    	for (IntersectionArmInterface arm : clonedArmsAndNoPanelArmsVector) {
    		wallSet = arm.getWallSet();
    		if (wallSet != null) {
    			GeneralSnapSet wallSnapSet = getGeneralSnapSet();
    		    if (wallSnapSet == null) {
	        		//Orphan
					if (!VectorUtilities.vectorContains(armArray, arm))
						armArray.add(arm);
	        	} else if (!wallSnapSet.equals(wallSet.getGeneralSnapSet())) {
	        		if (!VectorUtilities.vectorContains(armArray, arm))
	        			armArray.add(arm);
	        	} else if (!MathUtilities.isPointOnLine(wallSet.getStartPoint3f(), wallSet.getEndPoint3f(), getBasePointWorldSpace())) {
	        		if (!VectorUtilities.vectorContains(armArray, arm))
	        			armArray.add(arm);
	        	} else if (isWallEndIntersection(wallSet)) {
	        		//Anchored to one endpoint
	        		if ((MathUtilities.isSamePoint(wallSet.getStartPoint3f(), getBasePointWorldSpace(), .01f) && !MathUtilities.isSameFloat(arm.getWorldRotation(), MathUtilities.normalizeRotation(wallSet.getRotationWorldSpace()), .01f)) ||
	        			(MathUtilities.isSamePoint(wallSet.getEndPoint3f(), getBasePointWorldSpace(), .01f) && !MathUtilities.isSameFloat(arm.getWorldRotation(), MathUtilities.normalizeRotation((wallSet.getRotationWorldSpace() + (float) Math.PI)), .01f)))  {
	        			if (!VectorUtilities.vectorContains(armArray, arm))
	        				armArray.add(arm);
	        		}
	        	} else if( !isWallEndIntersection(wallSet) && !validArmForSubWall(arm)) {
	        	    armArray.add(arm);
	            }
    		}
    	}
    	// Collected arms are removed from both vectors after the loop, which walks a separate
    	// list.
    	removeInvalidArms(armArray);
    }

	private boolean validArmForSubWall(IntersectionArmInterface iai) {
		SubILineInterface subWall = iai.getSubWall();
		if (subWall != null) {
			// Valid when the arm runs along its sub wall in either direction, within 0.01, or has
			// no sub wall.
			float iaiRot = iai.getWorldRotation();
			float rotation = subWall.getRotationWorldSpace();
			float rotation2 = MathUtilities.normalizeRotation(rotation + (float) Math.PI);

			if (!MathUtilities.isSameFloat(rotation, iaiRot, 0.01F) && !MathUtilities.isSameFloat(rotation2, iaiRot, 0.01F)) {
				return false;
			}
		}
		return true;
	}

	protected boolean isWallEndIntersection(ILineInterface ili) {
		// Either wall end within 0.01 of the world base point.
		if (MathUtilities.isSamePoint(ili.getStartPoint3f(), getBasePointWorldSpace(), 0.01F) ||
		MathUtilities.isSamePoint(ili.getEndPoint3f(), getBasePointWorldSpace(), 0.01F)) return true;
		return false;
	}

	private void removeInvalidArms(Vector<IntersectionArmInterface> armList) {
		IntersectionArmInterface iai = null;

		IntersectionArmInterface iai1;

		Iterator it = armList.iterator();
		while (it.hasNext()) {
			iai = (IntersectionArmInterface) it.next();
			iai1 = iai;
			// Each arm is removed from whichever vector holds it.
			armVector.remove(iai1);
			NoPanelArmVector.remove(iai1);
		}
	}
	
	@Override
	public void removeArm(SubILineInterface subWall) {
		Vector<IntersectionArmInterface> armList = new Vector();
		IntersectionArmInterface iai = null;

		Iterator it = this.getExtendedArmVector().iterator();
		while (it.hasNext()) {
			iai = (IntersectionArmInterface) it.next();
			// Arms are matched to the sub wall by reference.
			if (iai.getSubWall() == subWall && !armList.contains(iai)) {
				armList.add(iai);
			}
		}

		removeInvalidArms(armList);
	}

	@Override
	public void setSelected(boolean selected, Solution solution) {
		super.setSelected(selected, solution);
		// The grip follows the intersection's selection state.
		setResizeGripSelected(selected);
	}

	protected void setResizeGripSelected(boolean selected) {
		if (resizeGrip != null) {
			resizeGrip.setSelected(selected);
		}
	}

	public float getZeroRotation() {
		return zeroRotation;
	}

	public void setReferenceRotation(float rot) {
		zeroRotation = rot;
	}

	protected void hasIntersectionChanged() {
		// Pull-back changes mark sub walls, segment modification flags mark segments, then a
		// changed WallToBreak marks all arm walls; oldOption must already hold the replaced
		// option.
		checkArmPullBack();
		checkSegmentModification();
		checkBreakingWall();
	}

	private void checkBreakingWall() {
		// A WallToBreak that appears, disappears or changes value marks every arm wall modified.
		if (hasBreakingChanged()) {
			ILineInterface ili = null;
			Iterator it = getWallSetsFromArms().iterator();
			while (it.hasNext()) {
				ili = (ILineInterface) it.next();
				ili.setModified(true);
			}
		}
	}

	private boolean hasBreakingChanged() {
		boolean change = false;
		Attribute a1 = getCurrentOption().getAttributeObject("WallToBreak");
		Attribute a2 = oldOption.getAttributeObject("WallToBreak");

		if ((a1 == null) && (a2 == null)) {
			// both missing: nothing changed
		} else if ((a1 != null) && (a2 != null)) {
			if (!a1.getValueAsString().equalsIgnoreCase(a2.getValueAsString())) {
				change = true;
			}
		} else {
			change = true;
		}
		return change;
	}

	private void checkArmPullBack() {
		try {
			OptionObject currentOO = getCurrentOption();

			float oldVal = 0;
			float currentVal = 0;

			// true where the arm's pull back is unchanged
			boolean[] changeArray = new boolean[intersectionType];

			// The loop stops one short of intersectionType, so the last slot stays false and that
			// arm's sub wall is always marked. Type 3 with old values 10, 0, 5 and new values 10,
			// 5, 5 marks arms 2 and 3.
			for (int i = 0; i < intersectionType - 1; i++) {
				IntersectionArmAttribute oldArm = (IntersectionArmAttribute) oldOption.getAttributeObject(armProxyKeys[i]);
				IntersectionArmAttribute currentArm = (IntersectionArmAttribute) currentOO.getAttributeObject(armProxyKeys[i]);
				if (oldArm != null) {
					oldVal = oldArm.getPullBack();
				}
				if (currentArm != null) {
					currentVal = currentArm.getPullBack();
				}
				changeArray[i] = MathUtilities.isSameFloat(oldVal, currentVal, 0.0001F);
				oldVal = 0;
				currentVal = 0;
			}

			// Cloned arms are reordered relative to zeroRotation, so position i matches key i
			// without changing the live arms.
			java.util.Vector<IntersectionArmInterface> vector = cloneArmVector(armVector);
			reorderArmsVector(vector, zeroRotation);

			for (int i = 0; i < vector.size(); i++) {
				if (!changeArray[i]) {
					IntersectionArmInterface iai = vector.get(i);
					SubILineInterface subWall = iai.getSubWall();
					if (subWall != null) {
						subWall.setModified(true);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are printed and the remaining marking is skipped.
			System.out.println("Automatically Generated Exception Log(BasicIntersection.java,8632)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private Vector<IntersectionArmInterface> cloneArmVector(Vector<IntersectionArmInterface> vector) {
		// Each arm's clone, so rotation changes on the copies leave the live arms alone.
		IntersectionArmInterface iai = null;
		Vector<IntersectionArmInterface> returnVector = new Vector();
		Iterator it = vector.iterator();
		while (it.hasNext()) {
			iai = (IntersectionArmInterface) it.next();
			returnVector.add(((IntersectionArmInterface) iai.clone()));
		}
		return returnVector;
	}

	public void setWallSetModified(IntersectionArmInterface iai) {
		// Nothing happens for an arm without a wall.
		ILineInterface ili = iai.getWallSet();
		if (ili != null) {
			ili.setModified(true);
		}
	}

	private void setSubWallsModified() {
		Iterator it = null;
		it = getExtendedArmVector().iterator();
		IntersectionArmInterface iai = null;
		while (it.hasNext()) {
			iai = (IntersectionArmInterface) it.next();
			SubILineInterface subWall = iai.getSubWall();
			if (subWall != null) {
				subWall.setModified(true);
			}
		}
	}

	private void checkSegmentModification() {
		OptionObject currentOO = getCurrentOption();

		boolean newVal = false;
		boolean oldVal = false;

		IntersectionArmAttribute newArm = null;
		IntersectionArmAttribute oldArm = null;

		boolean changeArray[] = new boolean[armProxyKeys.length];

		// A slot is flagged when either the new or the old option's arm attribute asks for segment
		// modification.
		for (int i = 0; i < changeArray.length; i++) {
			newArm = (IntersectionArmAttribute) currentOO.getAttributeObject(armProxyKeys[i]);
			oldArm = (IntersectionArmAttribute) oldOption.getAttributeObject(armProxyKeys[i]);

			if (newArm != null) {
				newVal = newArm.isSegmentModification();
			}
			if (oldArm != null) {
				oldVal = oldArm.isSegmentModification();
			}
			changeArray[i] = (newVal || oldVal);
			newVal = false;
			oldVal = false;
		}

		Vector<IntersectionArmInterface> vector = null;
		vector = cloneArmVector(armVector);
		reorderArmsVector(vector, zeroRotation);
		int length = vector.size();
		// At most four slots exist, so arms past the fourth are never flagged.
		if (length > changeArray.length) {
			length = changeArray.length;
		}
		Segment seg = null;
		IntersectionArmInterface iai = null;

		for (int i = 0; i < length; i++) {
			if (changeArray[i]) {
				iai = vector.get(i);
				seg = iai.getSegment();
				if (seg != null) {
					// Flagged segments are told the change came from the intersection and are
					// marked modified.
					seg.setIsModfiedByIntersection(true);
					seg.setModified(true);
				}
			}
		}
	}

	// Makes the arm rotations relative to baseRotation, then sorts the arms.
	private void reorderArmsVector(Vector<IntersectionArmInterface> vector, float baseRotation) {
		IntersectionArmInterface iai = null;

		float oldRot = 0;
		float newRot = 0;
		Iterator it = vector.iterator();
		while (it.hasNext()) {
			iai = (IntersectionArmInterface) it.next();
			oldRot = iai.getWorldRotation();
			// Example: with a base of π/2, arms at π/2, π and 0 become 0, π/2 and 3π/2 before
			// sorting.
			newRot = oldRot - baseRotation;
			newRot = MathUtilities.normalizeRotation(newRot);
			iai.setWorldRotation(newRot);
		}
		Collections.sort((Vector) vector);
	}

	private boolean hasOnlyBreakableSegment(Vector removedSegs) {
		int count = 0;
		String removedSeg = "";
		for (Iterator it = removedSegs.iterator(); it.hasNext();) {
			// Counts entries found among breakableSegments, ignoring case; an empty list counts as
			// all breakable. BD and ST give true, BD and UN give false.
			removedSeg = (String) it.next();
			for (int i = 0; i < breakableSegments.length; i++) {
				if (breakableSegments[i].equalsIgnoreCase(removedSeg)) {
					count++;
				}
			}
		}
		if (count == removedSegs.size()) { return true; }
		return false;
	}

	private Vector getSegmentsFromIntersection() {
		IntersectionArmInterface iai = null;
		Vector segVector = new Vector();
		Iterator it = armVector.iterator();
		while (it.hasNext()) {
			iai = (IntersectionArmInterface) it.next();
			// Segment type codes of the panel arms, in vector order.
			segVector.add(iai.getSegmentType());
		}
		return segVector;
	}

	public IntersectionArmInterface getArm(float rotation) {
		IntersectionArmInterface iai = null;

		for (int i = 0; i < armVector.size(); i++) {
			iai = (IntersectionArmInterface) armVector.get(i);
			// First panel arm at the rotation by Rotation.isSameRotation; null when none.
			if (Rotation.isSameRotation(iai.getWorldRotation(), rotation)) { return iai; }
		}
		return null;
	}

	public java.util.Vector getArmsForWall(ILineInterface line) {
		Vector consolidatedArms = new Vector();
		IntersectionArmInterface iai = null;
		ILineInterface countedLine = null;
		// Panel arms whose wall equals the given line.
		for (int i = 0; i < armVector.size(); i++) {
			iai = (IntersectionArmInterface) armVector.get(i);
			countedLine = iai.getWallSet();
			if (countedLine != null && countedLine.equals(line)) {
				consolidatedArms.add(iai);
			}
		}

		return consolidatedArms;
	}

	public float getBisectingAngle() { return bisectingAngle; }

	@Override
	public void setModified(boolean modified) {
		// Setting modified also marks the children, the worksurface intersections at the base
		// point and the snap set, which is also asked for an auto-fix solve; clearing it only
		// affects this entity.
		super.setModified(modified);
		if (modified) {
			this.setChildrenModified(true);
			Iterator<WorksurfaceIntersection> intersections = getWorksurfaceIntersectionsAt(this.getBasePoint3f()).iterator();
			while(intersections.hasNext()){
				intersections.next().setModified(modified);
			}
			if (getSnapSet() != null) {
				getSnapSet().setModified(modified);
				getSnapSet().setNeedsAutoFixSolve();
			}
		}
	}

	public Vector getArmsOrderedByIndex_WithoutCloning() {

		IntersectionArmInterface iai = null;

		Vector vector = new Vector();

		// Rotates the arm order to start at the arm on zeroRotation and keeps the rest in
		// sequence: rotations 0, π/2, π with zeroRotation π/2 give π/2, π, 0. The live arms are
		// returned, in plain order when none matches.
		int index = getIndexOfArm(zeroRotation);
		if (index > -1) {
			for (int i = index; i < armVector.size(); i++) {
				iai = (IntersectionArmInterface) armVector.get(i);
				vector.add(iai);
			}

			if (index != 0) {
				for (int i = 0; i < index; i++) {
					iai = (IntersectionArmInterface) armVector.get(i);
					vector.add(iai);
				}
			}
		} else {
			Iterator it = armVector.iterator();
			while (it.hasNext()) {
				iai = (IntersectionArmInterface) it.next();
				vector.add(iai);
			}
		}

		return vector;
	}

	public Vector getArmsOrderedByIndex_WithoutCloning(float baseAngle) {

		IntersectionArmInterface iai = null;

		Vector vector = new Vector();

		// Unlike the version without a base angle, no match here gives an empty list.
		int index = getIndexOfArm(baseAngle);

		if (index > -1) {
			for (int i = index; i < armVector.size(); i++) {
				iai = (IntersectionArmInterface) armVector.get(i);
				vector.add(iai);
			}

			if (index != 0) {
				for (int i = 0; i < index; i++) {
					iai = (IntersectionArmInterface) armVector.get(i);
					vector.add(iai);
				}
			}
		}

		return vector;
	}

	public Vector getArmsOrderedByIndex() {

		IntersectionArmInterface iai = null;

		Vector vector = new Vector();

		// Same order as the uncloned version, but each entry is the arm's clone, so changes to the
		// entries do not reach the live arms.
		int index = getIndexOfArm(zeroRotation);
		if (index > -1) {
			for (int i = index; i < armVector.size(); i++) {
				iai = (IntersectionArmInterface) armVector.get(i);
				vector.add(iai.clone());
			}

			if (index != 0) {
				for (int i = 0; i < index; i++) {
					iai = (IntersectionArmInterface) armVector.get(i);
					vector.add(iai.clone());
				}
			}
		} else {
			Iterator it = armVector.iterator();
			while (it.hasNext()) {
				iai = (IntersectionArmInterface) it.next();
				vector.add(iai.clone());
			}
		}

		return vector;
	}

	private int getIndexOfArm(float baseRotation) {
		for (int i = 0; i < armVector.size(); i++) {
			// First arm within 0.01 of the rotation; -1 when none.
			if (MathUtilities.isSameFloat(((IntersectionArmInterface) armVector.get(i)).getWorldRotation(), baseRotation, 0.01F)) { return i; }
		}
		return -1;
	}

	protected IntersectionArmInterface getArmAtIndex(int internal) {
		Vector indexedArms = getArmsOrderedByIndex();
		// One-based: with three arms, 1 to 3 are valid and 0 or 4 give null.
		if (internal <= indexedArms.size() && internal > 0) {
			return (IntersectionArmInterface) indexedArms.get(internal - 1);
		}
		return null;
	}

	public void setOldOption(OptionObject oldOption1) {
		oldOption = oldOption1;
	}

	public OptionObject getOldOption() { return oldOption; }

	@Override
	public Vector<Segment> getSegmentsFromArms() {
		Vector segs = new Vector();
		Iterator it = null;
		// Segments of the panel arms, skipping arms without one.
		if (armVector != null) {
			IntersectionArmInterface iai = null;
			it = armVector.iterator();
			while (it.hasNext()) {
				iai = (IntersectionArmInterface) it.next();
				if (iai.getSegment() != null) {
					segs.add(iai.getSegment());
				}
			}
		}
		return segs;
	}

	
	public boolean isCustomPostIntersection() {
		// Hook, false here, so custom outline shapes and CAD polylines appear only in subclasses.
		return false;
	}

	@Override
	public void drawCad(ICadTreeNode rootNode, int action) {
		if (isDirty(action)){
			setNotDirty(action);
		}
		// Polylines go to the layer at index 1 of the CAD root.
		ICadLayerTreeNode layerNode = ((ICadRootNode)rootNode).getLayers().get(1);
		
		Matrix4f transformMatrix = getEntWorldSpaceMatrix();
		
		ArrayList<Point3f> vertices = new ArrayList();
		
		boolean drawPline = false;
		
		if(isCustomPostIntersection()){			
			drawPline = true;
			// Custom post outline: points 1 to 11 moved into world space, with point 1 repeated to
			// close it, twelve vertices in all.
			Point3f newPoint1 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_1"));
			Point3f newPoint2 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_2"));
			Point3f newPoint3 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_3"));
			Point3f newPoint4 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_4"));
			Point3f newPoint5 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_5"));
			Point3f newPoint6 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_6"));
			Point3f newPoint7 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_7"));
			Point3f newPoint8 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_8"));
			Point3f newPoint9 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_9"));
			Point3f newPoint10 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_10"));
			Point3f newPoint11 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_11"));
			
			
			transformMatrix.transform(newPoint1);
			transformMatrix.transform(newPoint2);
			transformMatrix.transform(newPoint3);
			transformMatrix.transform(newPoint4);
			transformMatrix.transform(newPoint5);
			transformMatrix.transform(newPoint6);
			transformMatrix.transform(newPoint7);
			transformMatrix.transform(newPoint8);
			transformMatrix.transform(newPoint9);
			transformMatrix.transform(newPoint10);
			transformMatrix.transform(newPoint11);

			vertices.add(newPoint1);
			vertices.add(newPoint2);
			vertices.add(newPoint3);
			vertices.add(newPoint4);
			vertices.add(newPoint5);
			vertices.add(newPoint6);
			vertices.add(newPoint7);
			vertices.add(newPoint8);
			vertices.add(newPoint9);
			vertices.add(newPoint10);
			vertices.add(newPoint11);
			vertices.add(newPoint1);			
		}else{
			// When the intersection is no longer a custom post, an existing polyline is scheduled
			// for removal and dropped.
			if(pLineNode != null){
				drawPline = false;
				pLineNode.setScheduledAction(1);
				pLineNode = null;
			}
		}
		
		if(drawPline){
			// A new polyline is added and scheduled with 0; an existing one gets the new points
			// and 2.
			if(pLineNode == null){				
				pLineNode = new ICadPolyLineNode(this, vertices);
				layerNode.addChild(pLineNode);
				pLineNode.setScheduledAction(0);
			}else{			
				pLineNode.setPoints(vertices);
				pLineNode.setScheduledAction(2);
			}
		}	
		
		// draw warning
		drawCadWarning(rootNode);
		drawChildrenCad(rootNode, action);
	}

	@Override
	public void drawIceCadDotNet(int action, IceCadNodeContainer rootNode, IceCadIceApp app) {
		if (isDirty(action)){
			setNotDirty(action);
		}		
		
		Matrix4f transformMatrix = getEntWorldSpaceMatrix();
		
		ArrayList<Point3f> vertices = new ArrayList();
		
		boolean drawPline = false;
		
		if(isCustomPostIntersection()){			
			// Same custom outline as drawCad, built by calculatePointsForCustomPost.
			drawPline = calculatePointsForCustomPost(transformMatrix, vertices);			
		}else{
			// Erased and dropped when the intersection is no longer a custom post.
			if(iceCadPLineNode != null){
				drawPline = false;
				this.iceCadPLineNode.erase();
				iceCadPLineNode = null;
			}
		}
		
		if(drawPline){
			if(iceCadPLineNode == null){				
				iceCadPLineNode = new IceCadPolylineNode(rootNode, CadLayer.LAYER_1.getLayer(), vertices);
			}else{			
				iceCadPLineNode.setPoints(vertices);
			}
		}	
		
		// draw warning
		drawIceCadWarningDotNet(rootNode);
		drawChildrenIceCadDotNet(action, rootNode, app);
	}

	private boolean calculatePointsForCustomPost(Matrix4f transformMatrix, ArrayList<Point3f> vertices) {
		boolean drawPline;
		// Always true; the caller uses the result as its draw flag.
		drawPline = true;
		Point3f newPoint1 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_1"));
		Point3f newPoint2 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_2"));
		Point3f newPoint3 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_3"));
		Point3f newPoint4 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_4"));
		Point3f newPoint5 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_5"));
		Point3f newPoint6 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_6"));
		Point3f newPoint7 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_7"));
		Point3f newPoint8 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_8"));
		Point3f newPoint9 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_9"));
		Point3f newPoint10 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_10"));
		Point3f newPoint11 = new Point3f(this.getNamedPointLocal("Custom_Shape_Point_11"));
		
		
		transformMatrix.transform(newPoint1);
		transformMatrix.transform(newPoint2);
		transformMatrix.transform(newPoint3);
		transformMatrix.transform(newPoint4);
		transformMatrix.transform(newPoint5);
		transformMatrix.transform(newPoint6);
		transformMatrix.transform(newPoint7);
		transformMatrix.transform(newPoint8);
		transformMatrix.transform(newPoint9);
		transformMatrix.transform(newPoint10);
		transformMatrix.transform(newPoint11);

		vertices.add(newPoint1);
		vertices.add(newPoint2);
		vertices.add(newPoint3);
		vertices.add(newPoint4);
		vertices.add(newPoint5);
		vertices.add(newPoint6);
		vertices.add(newPoint7);
		vertices.add(newPoint8);
		vertices.add(newPoint9);
		vertices.add(newPoint10);
		vertices.add(newPoint11);
		// Point 1 is added again to close the outline.
		vertices.add(newPoint1);
		return drawPline;
	}
	
	@Override
	public void destroyCad() {
		super.destroyCad();
		if(pLineNode != null){
			pLineNode.setScheduledAction(1);
			pLineNode = null;
		}
		if(iceCadPLineNode != null){
			// The reference is kept so finalDestroyCad can destroy the node.
			iceCadPLineNode.erase();
		}
	}
	
	@Override
	public void finalDestroyCad() {
		if(iceCadPLineNode != null) {
			iceCadPLineNode.destroy();
			iceCadPLineNode = null;
		}
		
		super.finalDestroyCad();
	}
	
	@Override
	public PlanDetailEntity addPlanDetail(Point3f lineCenterPoint, float scaleCorrection) {
		// Builds the plan detail for this intersection at the given point and adds it as a child.
		PlanDetailEntity x = PlanDetailUtility.getPlanDetail(lineCenterPoint, this, scaleCorrection);
		addToTree(x);
		return x;
	}
	
	public IntersectionArmInterface getArmForSegment(Segment s) {
		IntersectionArmInterface ret = null;
		// First panel arm whose segment equals s; null when none.
		for(int i=0; i< armVector.size();i++){
			IntersectionArmInterface arm = (IntersectionArmInterface)armVector.get(i);
			if(arm.getSegment()!=null && arm.getSegment().equals(s)){
				ret = arm;
				break;
			}
		}
		return ret;
	}
	
	public IntersectionArmInterface getArmForSegment(SegmentInterface s) {
		IntersectionArmInterface ret = null;
		for(int i=0; i< armVector.size();i++){
			IntersectionArmInterface arm = (IntersectionArmInterface)armVector.get(i);
			if(arm.getSegment()!=null && arm.getSegment().equals(s)){
				ret = arm;
				break;
			}
		}
		return ret;
	}
	
	private int getIndexOfArm(IntersectionArmInterface arm) {
		int ret = -1;
		for(int i=0; i< armVector.size();i++){
			IntersectionArmInterface a = (IntersectionArmInterface)armVector.get(i);
			if(a == arm){
				ret = i;
				break;
			}
		}
		return ret;
	}

	
	public float getTallestWallHeight() {
		float h = 0;
		Segment s = getTallestSegment();
		// 0 when no panel arm has a segment.
		if(s != null) h = s.getHeight();
		return h;
	}
	
	public float getShortestWallHeight() {
		float h = 0;
		Segment s = getShortestSegment();
		// 0 when no panel arm has a segment.
		if(s != null) h = s.getHeight();
		return h;
	}
	
	public void changeArmRotations(float newStart){
		// Worksurface intersections at the base point turn first; then every arm, panel and
		// no-panel, gets the delta added and normalised, so 3π/2 plus π becomes π/2.
		rotateWorksurfaceIntersection(newStart);
		for(IntersectionArmInterface a:getExtendedArmVector()){
			float tempRot = newStart+a.getWorldRotation();
			a.setWorldRotation(MathUtilities.normalizeRotation(tempRot));
		}
	}
	
	public String solveElevationLabelForTag(String tag, int typeToFind, TreeMap<String,String> map){
		String value = "";
		// Each arm's result overwrites the last, so the last panel arm with a segment decides; -2
		// is passed in place of typeToFind.
		for(IntersectionArmInterface a:getArmVector()){
			Segment seg = a.getSegment();
			if(seg!=null){
				value = seg.solveElevationLabelForTag(tag, -2, map);
			}
		}
		return value;
	}
	
	public float getWallWidthOffset() {
		float offset = 0f;
		// Half the thickness of the zero arm's wall, so 3 gives 1.5; 0 without such an arm or
		// wall.
		IntersectionArmInterface a = getZeroArm();
		if(a!=null ){
			ILineInterface set = a.getWallSet();
			if(set!=null) offset = set.getThickness()*.5f;

		}

		return offset;
	}

	public void addToCutSolution(Vector avp, Vector alp, Solution sol, boolean keepStartSide) {	
	}

	/**
	 * 
	 * move connected lines to accommodate intersections attached to it
	 * 
	 */
	
	public void shiftConnectedSubILines(Vector parentILines) {
		// Only three and four-way intersections that are on module shift.
		if(getIntersectionType() <= 2 || isOffModuleIntersection()){
			return;
		}
		// shift only in condition of T intersection or cross intersection
		// and all walls rotations are the same
		Vector connectedSubLines = new Vector();
		Rotation rTemp = null;
		int count = 0;
		// Sub walls whose parent wall is outside parentILines are collected and must all share a
		// rotation, or nothing moves; with a null list every sub wall counts as inside.
		for (Iterator it = getSubWallsFromExtendedArms().iterator(); it.hasNext();) {
			SubILineInterface sl = (SubILineInterface)it.next();	
			ILineInterface pl = sl.getMyParentILine();
			if(parentILines != null && !parentILines.contains(pl)){
				connectedSubLines.add(sl);	
				Rotation r = new Rotation(sl.getRotationWorldSpace());
				if(rTemp==null){
					rTemp = r;
				}else{
					if(!rTemp.equals(r)){
						return;
					}
				}
				
			}else{
				count++;
			}
			
		}
					
		
		// A three-way with two sub walls inside the list does not shift.
		if(getIntersectionType() == 3 && count ==2){
			return;
		}
		
		for (Iterator it = connectedSubLines.iterator(); it.hasNext();) {
			SubILineInterface sl = (SubILineInterface)it.next();
			// A sub wall starting at this intersection is extended at its end by minus its start
			// pull back, any other at its start by minus its end pull back, and its difference is
			// then reset.
			if(sl.getStartIntersection() == this){
				sl.extendEnd(-sl.getStartPullBack());
				sl.resetDifferenceToZero();
			}else{
				sl.extendStart(-sl.getEndPullBack());
				sl.resetDifferenceToZero();
			}
			
		}

	}

	
	public void toggleAutoDimension(BitSet dimBitSet){
		// The dimension runs from the origin along X over the width, with its label halfway along
		// at the label distance.
		iceDimension = new IceDimension(this, new Point3f(),new Point3f(getWidth(),0f,0f), new Point3f(getWidth()/2f,getDimLabelDistance(),0f), getWidth());
	}
	
	
	public void calculateAutoDimension() {
	}
	
	
	
	  public void populateDimensionForPlanDetail(PlanDetailEntity parentent, IceDimensionUpdater parentDimensionUpdater) {
		  if(getSolution() == null)
			  return;
		  
		  int totaldimcount = 1;
		  
		  Vector arms = getArmVector();
		  int numarms = arms.size();
		  // Angular dimensions need two panel arms; the arm lines are 15 long from the local
		  // origin.
		  if (numarms >= 2) {
			  Point3f intersection = new Point3f(0f,0f,0f);
			  float armLength = 15f;
			  int lastArm = numarms-1;
			  for (int i=0; i <= lastArm; i++) {
				  // Two arms give a single dimension, from the first arm to the second.
				  if ((i == 1) && (numarms == 2))
					  break;
				  
				  //draw one arm dimension line
				  IntersectionArmInterface arm = (IntersectionArmInterface)arms.elementAt(i);
				  float armRot = arm.getWorldRotation();
				  float length = armLength;
				  float newX = intersection.x + (float)(length * Math.cos(armRot));
				  float newY = intersection.y + (float)(length * Math.sin(armRot));
				  Point3f lastTemp = new Point3f(newX, newY, 0f);
				  
				  Point3f firstTemp = new Point3f(intersection);
				  
				  //get next arm info for textlead
				  IntersectionArmInterface nextArm = null;
				  // The last arm pairs with the first.
				  if(i==lastArm) {//last arm
					  nextArm = (IntersectionArmInterface)arms.elementAt(0);
				  } else {//else not last arm
					  nextArm = (IntersectionArmInterface)arms.elementAt(i+1);
				  }
				  float nextArmRot = nextArm.getWorldRotation();
				  newX = intersection.x + (float)(armLength * Math.cos(nextArmRot));
				  newY = intersection.y + (float)(armLength * Math.sin(nextArmRot));
				  Point3f seondLastTemp = new Point3f(newX,newY,0f);
				  Point3f seondFirstTemp = new Point3f(intersection);

				  
				  //draw dim across from current arm to next arm
				  float angleBetweenArms = MathUtilities.findDifferenceBetweenAngles(armRot, nextArmRot);


				  float dimRotation = 0f;
				  // Two arms place the text on the bisector, starting from whichever arm reaches
				  // the other by adding the difference; with three or more, a pair that does not
				  // meet that way is skipped. Arms at 0 and π/2 put the text at π/4, about (10.6,
				  // 10.6).
				  if(numarms==2){
					  if(MathUtilities.isSameFloat(MathUtilities.normalizeRotation(armRot+angleBetweenArms),nextArmRot, .001f)) {
						  dimRotation =  (armRot + (angleBetweenArms / 2f));
					  } else {
						  dimRotation = (nextArmRot + (angleBetweenArms / 2f));
					  }
				  }else{
					  if(MathUtilities.isSameFloat(MathUtilities.normalizeRotation(armRot+angleBetweenArms),nextArmRot, .001f)) {
						  dimRotation =  (armRot + (angleBetweenArms / 2f));
					  }else{
						  continue;
					  }
					  
				  }
				  newX = intersection.x + (float)(length * Math.cos(dimRotation));
				  newY = intersection.y + (float)(length * Math.sin(dimRotation));
				  
				  Point3f textLead2 = new Point3f(newX,newY,0f);
				  
				  MathUtilities.arrangePointsForAngularDimensions(lastTemp, firstTemp, seondLastTemp, seondFirstTemp);
				  
				  parentDimensionUpdater.addAngularDimension(nextArm, this, lastTemp, firstTemp, seondLastTemp, seondFirstTemp, textLead2).calculateDimensionShapes();
			  }
		  }
	}
	

	  
	public float getOffsetX(){
		return 0f;
	}
	
	public ILineInterface getPreciseSelectWallSet(){
		ILineInterface wallSet = null;
		// Only a one-arm intersection names a wall; otherwise null.
		if(armVector.size()==1){		
			wallSet = ((IntersectionArmInterface) armVector.firstElement()).getWallSet(); 
		}
		return wallSet;
	}
	 
	  public void move(float deltaX, float deltaY) {
		  	// A move with deltaY within 0.001 of zero is ignored; otherwise the new point comes
		  	// from calculateNextPoint on the world base point, then the entity recalculates and is
		  	// marked dirty.
		  	if(!MathUtilities.isSameFloat(0f, deltaY, .001f)) {
			    Point3f temp = getBasePointWorldSpace();
			    temp = MathUtilities.calculateNextPoint(deltaX, deltaY, temp);
			    setBasePoint(temp);
			    calculate();
				setDirty();
		  	}
		    
		  }
	  
  public String getDefaultLayerName(){
	  return "Wall Intersections";
  }


	@Override
	public void draw2D(int drawPass, Ice2DContainer c, SolutionSetting ss) {
		super.draw2D(drawPass, c, ss);
		// Blue oval shown only while selected; the node is built once, then updated and added back
		// if it was detached.
		if(shapeNode==null){
 			shapeNode = new Ice2DShapeNode(getLayerName(),this,getEntWorldSpaceMatrix(),oval);
 			shapeNode.setColor(Color.BLUE);
 			shapeNode.setUnSelectedVisible(false);
    		shapeNode.setStroke(2f);
 		}else{
 			shapeNode.setShape(oval);
 			shapeNode.setMatrix(getEntWorldSpaceMatrix());
 		}
		if(shapeNode.getParent()==null) c.add(shapeNode);                                                                

		if(resizeGrip!=null){
			resizeGrip.draw2D(drawPass, c, ss);
		}						

		drawChildren2D(drawPass, c, ss);
		
	}

	
	public void validateILineArms(ILineIntersection intersection) {
		// Adds or updates one arm per rotation key, with that key's wall.
		for(Rotation r:intersection.getArms().keySet()){
			addArm(intersection.getArms().get(r), r.getRotation());
		}
		
	}

	
	
	private void calculate1WayNamedPoints(float offset) {
		
		// Points half a panel depth either side of the single arm, the A pair to the left at +90
		// degrees and the B pair to the right. With the arm at 0 and an offset of 1.5, A sits 1.5
		// above the base point in world Y and B 1.5 below.
		float armRot = getArmVector().get(0).getWorldRotation();	
		float topAng = (armRot + MathUtilities.HALF_PI);
		float bottomAng = (armRot - MathUtilities.HALF_PI);
		Point3f top = MathUtilities.calculateNextPoint(topAng, offset, getBasePointWorldSpace());
		Point3f bottom = MathUtilities.calculateNextPoint(bottomAng, offset, getBasePointWorldSpace());
		
		// World points are converted to local only when there is a solution.
		Solution s = getSolution();
		if (s != null) {
			top = MathUtilities.convertSpaces(top, s, this);
			bottom = MathUtilities.convertSpaces(bottom, s, this);
		}
		float dim = getZDimension();	
		// Top points sit at the Z dimension and bottom points at 0.
		getNamedPointLocal("TopA").set(top.x, top.y, dim);
		getNamedPointLocal("BottomA").set(top.x, top.y, 0);	
		getNamedPointLocal("TopB").set(bottom.x, bottom.y, dim);
		getNamedPointLocal("BottomB").set(bottom.x, bottom.y, 0);
		
	}
	
	private void calculate2WayNamedPoints(float offset) {
		
		//create a point inside the arms with offset distance from inside corner
		float angleTolerance = .001f;
		IntersectionArmInterface a1 = getArmVector().get(0);
		IntersectionArmInterface a2 = getArmVector().get(1);
		float arm1Rot = MathUtilities.normalizeRotation(a1.getWorldRotation());
		float arm2Rot = MathUtilities.normalizeRotation(a2.getWorldRotation());
		float difftemp2 = MathUtilities.findDifferenceBetweenAngles(arm1Rot,arm2Rot);
		float angBetweenArms = 0f;
		if(MathUtilities.isSameFloat(MathUtilities.normalizeRotation(arm1Rot+difftemp2), arm2Rot,angleTolerance)){					
			angBetweenArms = MathUtilities.normalizeRotation(arm1Rot+ (difftemp2/2f));
		}else{
			angBetweenArms = MathUtilities.normalizeRotation(arm2Rot+ (difftemp2/2f));
		}

		// Dividing by the sine of the half angle puts the point at offset from both arm lines:
		// arms at 0 and π/2 with an offset of 1.5 give about 2.12 along π/4, that is (1.5, 1.5).
		float createOffset = offset / (float)Math.sin((difftemp2/2f));
		
		Solution s = getSolution();
		// Nothing is set without a solution.
		if ( s != null) {
			//calculate inner offset
			Point3f middle = MathUtilities.calculateNextPoint(angBetweenArms, createOffset, getBasePointWorldSpace());
			middle =  MathUtilities.convertSpaces(middle, s, this);
			if (middle != null){
				getNamedPointLocal("Inner2Way_Top").set(middle.x, middle.y, getZDimension());
				getNamedPointLocal("Inner2Way_Bottom").set(middle.x, middle.y, 0);
			}
			
			//calculate outter offset
			Point3f middle2 = MathUtilities.calculateNextPoint(angBetweenArms, -createOffset,getBasePointWorldSpace());
			middle2 =  MathUtilities.convertSpaces(middle2, s, this);
			if (middle2 != null){
				getNamedPointLocal("Outter2Way_Top").set(middle2.x, middle2.y, getZDimension());
				getNamedPointLocal("Outter2Way_Bottom").set(middle2.x, middle2.y, 0);
			}
		}
		
		
		
	}
	
		
	public Collection<? extends SupportContributor> getTriggers() {
		// Triggers come from the trigger manager created for this intersection.
		return triggerManager.getTriggers();
	}
	
	public boolean isOnInnerSide(WorksurfaceSegment wss){
		boolean isInnerSide = false;
		Vector extendedArmVector = getExtendedArmVector();
		// Needs exactly two arms across both vectors; otherwise false.
		if(extendedArmVector.size() == 2) {
			ILineInterface l = wss.getMyParentILine();
			Point3f lPoint = l.getStartPoint3f();
			l.getEndPoint3f();
			IntersectionArmInterface arm1 = (IntersectionArmInterface)extendedArmVector.get(0);
			IntersectionArmInterface arm2 = (IntersectionArmInterface)extendedArmVector.get(1);
			ILineSide sideA_or_B = wss.getSide();
			
			// arm1 is made the arm of the worksurface's own wall.
			if(l!=arm1.getWallSet()) {
				IntersectionArmInterface temp = arm2;
				arm2 = arm1;
				arm1 = temp;
			}
			
			float angle1 = MathUtilities.normalizeRotation(arm1.getWorldRotation());
			float angle2 = MathUtilities.normalizeRotation(arm2.getWorldRotation());
			float difference = MathUtilities.findDifferenceBetweenAngles(angle1,angle2);
			
			// If arm1 plus the difference lands on arm2, side B is inner when the wall starts at
			// the base point and side A when it does not; the other way round reverses them. Arm1
			// at 0 on a wall starting here, with arm2 at π/2, makes side B inner.
			if(MathUtilities.isSameFloat(MathUtilities.normalizeRotation(angle1+difference),angle2, .001f)){
				if(MathUtilities.isSamePoint(lPoint,this.getBasePoint3f(), .001f)) {
					if(sideA_or_B==ILineSide.B) isInnerSide = true;
				} else {
					if(sideA_or_B==ILineSide.A) isInnerSide = true;
				}
			} else {
				if(MathUtilities.isSamePoint(lPoint,this.getBasePoint3f(), .001f)) {
					if(sideA_or_B==ILineSide.A) isInnerSide = true;
				} else {
					if(sideA_or_B==ILineSide.B) isInnerSide = true;
				}
			}
		}
		return isInnerSide;
	}
	
	public String getPostTypeId() {
		return getAttributeValueAsString("Post_Type");
	}
	
	public String getStackingPostTypeId() {
		return getAttributeValueAsString("Stacking_Post_Type");
	}

	
	public float getPostSubLineLenght() {
		float h = 0;
		Segment s = null;
		// Multiple-post intersections use the shortest segment, others the tallest; 0 without
		// segments.
		if(isAllowMultiplePost())
			s = getShortestSegment();
		else
			s = getTallestSegment();
		if(s != null) h = s.getHeight();
		return h;
		
	}
	
	public IntersectionFactoryInterface getFactory(){
	    // The parent when it is an intersection factory, else null.
	    TreeNode tn = getParent();
	    if(tn instanceof IntersectionFactoryInterface){
	    	return (IntersectionFactoryInterface)tn;
	    }
	    return null;
	}

	protected Vector<WorksurfaceIntersection> getWorksurfaceIntersectionsAt(Point3f locale) {
		Vector<WorksurfaceIntersection> wsis = new Vector<WorksurfaceIntersection>();
		
		// Collects across every shared worksurface container of the general snap set; empty
		// without a snap set or container.
		GeneralSnapSet sset = getGeneralSnapSet();
		if(sset != null) {
			GeneralSharedWorksurfaceContainer gswc = sset.getGeneralWorksurfaceContainer();
			if(gswc != null) {
				for (SharedWorksurfaceContainer c : gswc.getSharedWorksurfaceContainer()) {
					wsis.addAll(c.getWorksurfaceIntersectionFromContainerAndCache(locale));
				}
				
			}
		}
		return wsis;
	}
	
	protected void moveWorksurfaceIntersection(Point3f oldLocale, Point3f newLocale) {
		for (WorksurfaceIntersection c : getWorksurfaceIntersectionsAt(oldLocale)) {
			c.setBasePoint(newLocale);
		}
	}
	
	public void setBasePoint(float x, float y, float z) {
		// The old world base point is read before the move so that worksurface intersections there
		// follow to the new point.
		Point3f O = getBasePointWorldSpace();
		Point3f P = new Point3f(x, y, z);
		moveWorksurfaceIntersection(O, P);
		super.setBasePoint(x, y, z);
	}

	protected ChildSolver createChildSolver() {
		// Children are solved by the inner solver, which can skip them during auto-fix solves.
		return new BasicIntersectionChildSolver(this);
	}
	
	protected PostSubILineInterface getPostSubILineChild() {
		// First child implementing PostSubILineInterface, or null.
		return (PostSubILineInterface)getChildByInterface(PostSubILineInterface.class);
	}
	
	/**
	 * Child solver that, during an auto fix solve, only solves the children
	 * when they have been flagged as needing it.
	 */
	public class BasicIntersectionChildSolver extends ChildSolver{

		public BasicIntersectionChildSolver(EntityObject ent) {
			super(ent);
		}
		
		protected void solve() {
			GeneralSnapSet set = BasicIntersection.this.getGeneralSnapSet();
			// Children are solved outside auto-fix solves, or during one when
			// needSolveChildrenForAutoFix is set.
			if ((set == null) || (!set.isAutoFixSolve())|| BasicIntersection.this.needSolveChildrenForAutoFix) {
				nonAutoFixSolveChildren();
			}
		}
		
		
		protected void nonAutoFixSolveChildren() {
			super.solve();
			// The flag is cleared after each solve of the children.
			needSolveChildrenForAutoFix = false;			
		}
		
	}


	public void setConnectedWithArchWall(boolean connectedWithArchWall) {
		this.connectedWithArchWall = connectedWithArchWall;
	}


	public boolean isConnectedWithArchWall() {
		return connectedWithArchWall;
	}

    public void cutOrCopy(GeneralSnapSet set, boolean cut)
    {
        // Stamp first; then the worksurface intersections at this point are cut or copied before
        // the intersection itself.
        markIntersectionTypeChangedStamp();

        cutOrCopyWorksurfaceIntersection(set, cut);

        IntersectionFactoryInterface ifi = getFactory();

        // The parent factory is cast to a typeable entity, and its type id picks the matching
        // factory in the target set's intersection container.
        TypeObject to = ((TypeableEntity) ifi).getCurrentType();

        BasicElectricalCircuitConfiguration cc = ifi.getCircuitConfiguration();

        set.validateGeneralIntersectionContainer();

        GeneralIntersectionContainer gic = set.getGeneralIntersectionContainer();

        if(gic != null)
        {
            IntersectionFactoryInterface gifi
                    = gic.getIntersectionFactoryInterface(ifi.getClass(), to.getId());
            // A copy of the circuit configuration goes to the target factory when it has none.
            if(gifi.getCircuitConfiguration() == null && cc != null)
                gifi.addToTree((BasicElectricalCircuitConfiguration) cc.clone());
            if(cut)
            {
                // On cut, connected sub walls outside the selection are shifted, 2D nodes and
                // triggers are detached, the attributes are cloned, and this intersection moves to
                // the target unless one already sits at its base point; a clone stays in the
                // original factory and the arm walls are marked modified.
                Solution solution = getSolution();
                if(solution != null)
                    shiftConnectedSubILines(solution.getSelectedEntities());

                cutFromTreeIncludedChildren2D();
                cutTriggers();
                cloneAttributeHashMap();

                GeneralIntersectionInterface gii = gifi.getIntersectionAt(getBasePointWorldSpace());
                if(gii == null)
                    gifi.addToTree(this);

                ifi.addToTree( (EntityObject)(Object) (GeneralIntersectionInterface) clone());
                setEntitiesModified();
            } else
            {
                // On copy, a clone goes to the target unless an intersection already sits at the
                // base point.
                GeneralIntersectionInterface gii = gifi.getIntersectionAt(getBasePointWorldSpace());
                if(gii == null)
                    gifi.addToTree( (EntityObject)(Object) (GeneralIntersectionInterface) clone() );
            }
        }
    }

    protected void cutOrCopyWorksurfaceIntersection(GeneralSnapSet set, boolean cut)
    {
        // Each worksurface intersection at the world base point is cut or copied into the same
        // set.
        GeneralSnapSet gss = getGeneralSnapSet();
        if(gss != null)
        {
            GeneralSharedWorksurfaceContainer gswc = gss.getGeneralWorksurfaceContainer();
            if(gswc != null)
            {
                Iterator<SharedWorksurfaceContainer> i = gswc.getSharedWorksurfaceContainer().iterator();
                while(i.hasNext())
                {
                    SharedWorksurfaceContainer swc = i.next();
                    List<WorksurfaceIntersection> wi = swc.getWorksurfaceIntersection(getBasePointWorldSpace());
                    for(WorksurfaceIntersection w : wi)
                    {
                        w.cutOrCopy(set, cut);
                    }
                }
            }
        }
    }

    public void translateBasePoint(float tx, float ty, float tz, boolean modified)
    {
        // A single-arm intersection attached to a wall stays put unless the solution is the
        // snappable solution of Render2D. The modified argument is not consulted; the entity is
        // always marked modified.
        if(getExtendedArmVector().size() == 1)
        {
            for(IntersectionArmInterface i : getExtendedArmVector())
            {
                if(i.getWallSet() != null && getSolution() != Render2D.snappableSolution)
                    return;
            }
        }
        setBasePoint(getBasePoint3f().x + tx, getBasePoint3f().y + ty, getBasePoint3f().z + tz);
        setModified(true);
    }

    public void destroy()
    {
        super.destroy();
    }

    public void changeRotation(float rotation, Point3f anchor)
    {
        // A single-arm intersection attached to a wall is not rotated.
        if(getExtendedArmVector().size() == 1)
        {
            for(IntersectionArmInterface i : getExtendedArmVector())
            {
                if(i.getWallSet() != null)
                    return;
            }
        }
        // The base point is swung around the anchor, and a probe one unit along +X is swung too;
        // the angle change between them is the rotation applied. With the anchor at the origin,
        // the base at (10,0) and π/2, the base moves to (0,10) with a π/2 turn.
        Point3f p1 = new Point3f(getBasePoint3f());
        Point3f p2 = MathUtilities.calculateNextPoint(MathUtilities.calculateRotation(anchor,
                p1) + rotation, MathUtilities.calculateLength(anchor,
                p1), anchor);
        Point3f p3 = new Point3f(p1.x + 1, p1.y, p1.z);
        Point3f p4 = MathUtilities.calculateNextPoint(MathUtilities.calculateRotation(anchor,
                p3) + rotation, MathUtilities.calculateLength(anchor,
                p3), anchor);
        float orignalTheta = MathUtilities.calculateRotation(p1, p3);
        float newTheta = MathUtilities.calculateRotation(p2, p4);
        rotation = newTheta - orignalTheta;
        setRotation(getRotation() + rotation);
        setBasePoint(p2.x, p2.y, p2.z);
        // Arms turn only when the change exceeds 0.01.
        if(!MathUtilities.isSameFloat(rotation, 0f, 0.01f))
            changeArmRotations(rotation);
    }

    protected void rotateWorksurfaceIntersection(float rotation)
    {
        List<WorksurfaceIntersection> wi = getWorksurfaceIntersectionsAt(getBasePoint3f());
        for(WorksurfaceIntersection w : wi)
            w.changeArmRotation(rotation);
    }

    protected void mirrorWorksurfaceIntersection(Mirror m)
    {
        List<WorksurfaceIntersection> wi = getWorksurfaceIntersectionsAt(getBasePoint3f());
        for(WorksurfaceIntersection w : wi)
            w.mirrorArms(m);
    }

    public void changeRotation(float rotation)
    {
        // Sets the rotation directly; the arms and the base point are left as they are.
        setRotation(rotation);
    }

    public long getChangedTimeStamp() {
        return changedTimeStamp;
    }

    public void resetTimeStampVariables()
    {
        // Stores the current base point for a later comparison.
        oldTimeStampBasePoint = getBasePoint3f();
    }

    public void updateChangedTimeStamp()
    {
        // Records the current time in milliseconds.
        changedTimeStamp = System.currentTimeMillis();
    }

    public void stopMove2D(Solution solution)
    {
        // Ending a 2D move deselects the intersection.
        setSelected(false, solution);
    }

    public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip)
    {
        // One grip point at the origin with a default attribute of 0 and a blank label.
        SortedSet<AttributeGripPoint> set = new TreeSet<AttributeGripPoint>();
        AttributeGripPoint agp = new AttributeGripPoint(new Point3f(0, 0, 0), 0,
                                                        new Attribute[]{new UserStringAttribute(
                                                                "default", "0")});
        agp.setDisplayValue("");
        set.add(agp);
        return set;
    }

    public List<BasicAttributeGrip> getGrips()
    {
        List<BasicAttributeGrip> list = new LinkedList<BasicAttributeGrip>();
        // The list holds resizeGrip even when it is null.
        list.add(resizeGrip);
        return list;
    }

    public void setupGripPainters()
    {
        // Plan-only grip: 3D and elevation drawing are off.
        resizeGrip = new RelativeAttributeGrip(this);
        resizeGrip.setShow3D(false);
        resizeGrip.setShowElevation(false);
        resizeGrip.addListener(new GripListener()
                {

                    public boolean gripChanged(BasicAttributeGrip grip, String displayValue,
                             String webUserValue)
                    {
                        if(armRotations != null)
                        {
                            Point3f offset = grip.getAbsolutePoint();
                            Point3f offsetKey = grip.getExtendPoint();
                            if(offsetKey != null)
                            {
                                int direction = 0;
                                // An extend point that is not a key is negated and looked up
                                // again, and direction 1 records that it moves the other way.
                                IntersectionArmInterface iai = armRotations.get(offsetKey);
                                if(iai == null)
                                {
                                    direction = 1;
                                    offsetKey = new Point3f(-offsetKey.x, -offsetKey.y, offsetKey.z);
                                    iai = armRotations.get(offsetKey);
                                }
                                // The arm π away, whose segment is shortened when this one grows.
                                float f = (float) (iai.getWorldRotation() + Math.PI);
                                IntersectionArmInterface oppIai = getArm(f);
                                Segment segment = iai.getSegment();
                                if(segment != null)
                                {
                                    Segment otherSegment = null;
                                    if(oppIai != null)
                                        otherSegment = oppIai.getSegment();
                                    // The segment is extended on the right when the arm's wall
                                    // ends at the base point, on the left when it starts there, by
                                    // the grip's distance from the origin, so an offset of (3, 4)
                                    // moves it 5. Direction 1 shrinks instead, and only growth
                                    // shortens the opposite segment.
                                    if(MathUtilities.isSamePoint(iai.getWallSet().getEndPoint3f(),
                                            getBasePointWorldSpace(), 0.01f))
                                    {
                                        if(direction != 0)
                                        {
                                            segment.extendRight(-offset.distance(new Point3f(0, 0, 0)),
                                                                true, true);
                                        } else
                                        {
                                            segment.extendRight(offset.distance(new Point3f(0, 0, 0)),
                                                                true, true);
                                            if(otherSegment != null)
                                                otherSegment.extendRight(-offset.distance(
                                                        new Point3f(0, 0, 0)), true, true);
                                        }
                                    } else
                                    {
                                        if(direction != 0)
                                        {
                                            segment.extendLeft(-offset.distance(new Point3f(0, 0, 0)),
                                                               true, true);
                                        } else
                                        {
                                            segment.extendLeft(offset.distance(new Point3f(0, 0, 0)),
                                                               true, true);
                                            if(otherSegment != null)
                                                otherSegment.extendLeft(-offset.distance(
                                                        new Point3f(0, 0, 0)), true, true);
                                        }
                                    }
                                    segment.setModified(true);
                                } else
                                {
                                    // Without a segment, the wall end at the base point is moved
                                    // along the wall by the grip distance, or the start is moved
                                    // back along the reverse direction; direction 1 negates the
                                    // length.
                                    ILineInterface found = iai.getWallSet();

                                    float length = (new Point3f()).distance(offset);
                                    if(direction != 0)
                                        length *= -1;

                                    Point3f p2;
                                    Point3f ends;
                                    float theta;
                                    Point3f p1;
                                    if(MathUtilities.isSamePoint(found.getEndPoint3f(),
                                            getBasePointWorldSpace(), 0.01f))
                                    {
                                        p2 = found.getEndPoint3f();
                                        theta = found.getRotationWorldSpace();
                                        p1 = new Point3f(p2.x + length * (float) Math.cos(theta),
                                                p2.y + length * (float) Math.sin(theta), p2.z);
                                        found.setEndPoint(p1);
                                    } else
                                    {
                                        ends = found.getStartPoint3f();
                                        theta = (float) Math.PI + found.getRotationWorldSpace();

                                        p2 = new Point3f(ends.x + length * (float) Math.cos(theta),
                                                ends.y + length * (float) Math.sin(theta), ends.z);
                                        found.setStartPoint(p2);
                                    }
                                    found.setModified(true);
                                }
                                setModified(true);
                            }
                        }
                        // Always false.
                        return false;
                    }
                });
    }

    public void updateGrips(BasicAttributeGrip grip)
    {
        // Off-module intersections lose their grip; only setupGripPainters creates one.
        if(isOffModuleIntersection())
        {
            if(resizeGrip != null)
            {
                resizeGrip.destroy2DAsset();
                resizeGrip.destroy3D();
            }
            resizeGrip = null;
        }

        armRotations = new HashMap<Point3f, IntersectionArmInterface>();
        List<Point3f> extendList = new LinkedList<Point3f>();
        // For each arm an extend point lies gripSize from the origin in local space, pointing away
        // from the arm: with gripSize 6, the intersection at 0 and an arm at 0, the point is (-6,
        // 0).
        float gripSize = getIntersectionGripExtendAmount();
        for(IntersectionArmInterface iai : getExtendedArmVector())
        {
            Point2D point = new Point2D.Float(gripSize, 0);
            float f = convertRotationToLocal(iai.getWorldRotation()) + (float) Math.PI;
            AffineTransform at = new AffineTransform();
            at.rotate(f);
            at.transform(point, point);
            extendList.add(new Point3f((float) point.getX(), (float) point.getY(), 0));
            armRotations.put(new Point3f((float) point.getX(), (float) point.getY(), 0), iai);
            // An arm with no opposite arm also gets the mirror point along itself, stored under
            // its negated coordinates, so the listener, which negates unmatched points, finds this
            // arm with direction 1.
            if(getArm(iai.getWorldRotation() + (float) Math.PI) == null)
            {
                point = new Point2D.Float(gripSize, 0);
                f += (float) Math.PI;
                at = new AffineTransform();
                at.rotate(f);
                at.transform(point, point);
                extendList.add(new Point3f((float) point.getX(), (float) point.getY(), 0));
                armRotations.put(new Point3f((float) -point.getX(), (float) -point.getY(), 0), iai);
            }
        }
        // The grip is centred and anchored on the origin with the new extend points.
        if(resizeGrip != null)
        {
            resizeGrip.updateGrip(new AttributeGripPoint(new UserStringAttribute("default", "0")));
            resizeGrip.setLocation(new Point3f(0, 0, 0));
            resizeGrip.setAnchorLocation(new Point3f(0, 0, 0));
            resizeGrip.setExtendRules(extendList.toArray(new Point3f[0]));
        }

    }

    protected SnappingData hackSnappingData()
    {
        // One snap point, P1, at the local origin, owned by this intersection, and no edges.
        Vector edges = new Vector(1);
        Vector points = new Vector(1);

        ILineSnapPoint snapPoint = new ILineSnapPoint("P1",
                                            new Point3f(0, 0, 0), "BI.SP.1");
        snapPoint.setOwner(this);
        points.add(snapPoint);

        // Rules are built only when not set yet.
        if(snappingRules == null)
            buildSnappingRules();

        return new SnappingData(edges, points, snappingRules);
    }

    protected void buildSnappingRules()
    {
        // Empty rule set.
        snappingRules = new Vector();
    }

    public Point3f getSnapCenterPoint()
    {
        // Snaps on the base point.
        return getBasePoint3f();
    }

    public boolean isFree()
    {
        return true;
    }

    public void setFree(boolean free)
    {
    }

    public void transformWorldSnapData()
    {
        // Transforms the world snap points with the transform field, which starts as the identity.
        worldSnappingData.transformWorldSnapData(transform);
    }

    public void calculateSnap(Solution solution)
    {
    }

    public void freeAllEdges()
    {
    }

    public Rectangle getBoundingRect()
    {
        // Integer rectangle from the 30 by 30 real bounds, truncated toward zero: a base at (10.7,
        // 5.2) gives x -4, y -9, 30 by 30.
        Rectangle2D.Float f = getRealBounds(0.0f);
        return new Rectangle( (int) f.getX(), (int) f.getY(),
                              (int) f.getWidth(), (int) f.getHeight());
    }

    public Shape getBoundingShape()
    {
        // Same square as getRealBounds.
        return getRealBounds(0.0f);
    }

    public void getDebugSnapDataInfo(Vector edges, Vector points)
    {
        // Appends the world snap edges and points to the caller's vectors.
        edges.addAll(worldSpaceSnappingEdges);
        points.addAll(worldSpaceSnappingPoints);
    }

    public Rectangle getRealBoundingRect()
    {
        return getBoundingRect();
    }

    public SnappingData getSnapData()
    {
        return snappingData;
    }

    public WorldSnappingData getWorldSnapData()
    {
        return worldSnappingData;
    }

    public boolean isSnapHide()
    {
        return isSnapHide;
    }

    public void setBounds(float margin)
    {
    }

    public void setRealBounds()
    {
    }

    public void setSnapDebugPoint(Point3f p)
    {
    }

    public void setSnapHide(boolean snapHide)
    {
        // Every snapping entity targeting any world snap point is set pseudo-free while hidden,
        // and released when shown again.
        this.isSnapHide = snapHide;

        for(Iterator iter = worldSpaceSnappingPoints.iterator();iter.hasNext();)
        {
            ILineSnapPoint pt = (ILineSnapPoint) iter.next();
            Collection<SnappingEntity> snapTargets = pt.getSnappingTargetsVector();
            for(SnappingEntity edge : snapTargets)
            {
                if(isSnapHide)
                    edge.setPseudoFree(true);
                else
                    edge.setPseudoFree(false);
            }
        }
    }

    public void transformWorldSnapData(AffineTransform xform)
    {
        ArrayList al;
        // Each world snap point is transformed with this object's transform field.
        if(worldSpaceSnappingPoints != null)
        {
            al = worldSpaceSnappingPoints;
            for(Iterator it = al.iterator(); it.hasNext(); )
            {
                SnapPoint point = (SnapPoint) it.next();
                point.transformToWorld(transform);
            }
        }
    }

    public Rectangle2D.Float getRealBounds(float margin)
    {
        // Recomputed on every call, with no part played by the margin; the shared rectangle is
        // returned.
        updateBounds();
        return realBounds;
    }

    public void updateBounds()
    {
        float minX = -java.lang.Float.MAX_VALUE;
        float maxX = -java.lang.Float.MAX_VALUE;
        float minY = java.lang.Float.MAX_VALUE;
        float maxY = -java.lang.Float.MAX_VALUE;

        Point3f p = getBasePoint3f();
        minX = p.x;
        maxX = p.x;
        minY = p.y;
        maxY = p.y;

        // A 30 by 30 square centred on the base point: (10, 20) gives x from -5 to 25 and y from 5
        // to 35.
        realBounds.setFrameFromDiagonal(minX - 15, minY - 15, maxX + 15, maxY + 15);
    }

    protected void updateSnappingPoint()
    {
        // The first world snap point is put on the world base point, with a local point at half
        // the X dimension, (2, 0, 0) for a 4 by 4 size, and set free.
        if(worldSpaceSnappingPoints.size() > 0)
        {
            Point3f p = new Point3f(0, 0, 0);
            getEntWorldSpaceMatrix().transform(p);

            ILineSnapPoint snapPoint =
                        (ILineSnapPoint) worldSpaceSnappingPoints.get(0);
            snapPoint.setLocalPoint(new Point3f(getXDimension() / 2, 0, 0));
            snapPoint.setWorldPoint(p);
            snapPoint.setOwner(this);
            snapPoint.setFree(true);
        }
    }

    public void printDebugInfo()
    {
        super.printDebugInfo();
        // Arms are logged in one-based index order.
        for(int i = 0; i < getArmVector().size(); i++)
        {
            IntersectionArmInterface arm = getArmAtIndex(i + 1);
            logger.trace("  Arm: " + (i + 1) + " - " + arm);
        }
    }

    @Override
    public String getStyleFromArms(int index)
    {
        // Zero-based index into the index-ordered arms. The style comes from the base of the
        // segment's panel line, with null or P read as F, and it is F whenever anything is
        // missing.
        String style = "F";
        Vector arms = getArmsOrderedByIndex();
        if(index < arms.size())
        {
            IntersectionArmInterface iai = (IntersectionArmInterface) arms.get(index);
            if(iai != null)
            {
                Segment segment = iai.getSegment();
                if(segment != null)
                {
                    PanelSubILineInterface psli = segment.getPanelSubILine();
                    if(psli != null)
                    {
                        String temp = psli.getPanelStyleFromBase();
                        if(temp == null)
                            temp = "F";
                        else if(temp.equalsIgnoreCase("P"))
                        {
                            temp = "F";
                        }
                        return temp;
                    }
                }
            }
        }
        return style;
    }

    /**
     * Return collection of electrical intersections associated with this object.
     */
    public Collection<BasicElectricalIntersection> getElectricalIntersections()
    {
        Collection<BasicElectricalIntersection> collection
                        = new Vector<BasicElectricalIntersection>();
        // Gathers from the direct children that are electrical intersection areas.
        Iterator iter = getChildren();
        while(iter.hasNext())
        {
            Object o = iter.next();
            if(o instanceof BasicElectricalIntersectionArea)
                collection.addAll(
                        ((BasicElectricalIntersectionArea) o).getElectricalIntersections());
        }

        return collection;
    }

    public float getRotationBetweenArms(BasicIntersectionArm ia1, BasicIntersectionArm ia2)
    {
        // 0 when either arm is missing; otherwise the difference between the normalised rotations.
        if(ia1 == null || ia2 == null)
            return 0.0f;
        return MathUtilities.findDifferenceBetweenAngles(
                MathUtilities.normalizeRotation(ia1.getWorldRotation()),
                MathUtilities.normalizeRotation(ia2.getWorldRotation()));
    }

	// The Ceiling_Height attribute holds the name of the attribute that holds the actual height.
    @Override
    public float getCeilingHeight()
    {
        // Example: Ceiling_Height holds CH_96 and CH_96 holds 96, giving 96. A missing name gives
        // 0, and an unparsable value is logged and gives 0.
        float height = 0f;
        
        String attributeName = getAttributeValueAsString("Ceiling_Height");//get the name of the current attrib
        if (attributeName != null)
        {
        	String ceilingHeight = getAttributeValueAsString(attributeName);
        	try
        	{
        		if (ceilingHeight != null)
        			height = Float.parseFloat(ceilingHeight);
        	}
        	catch (NumberFormatException nfe)
        	{
        		logger.error("BasicIntersection::getCeilingHeight -- invalid  ceilingHeight");
        	}

        }
        return height;
    }

    /**
     * Returns true if any post of the post sub iline child is flagged as a ceiling entry post.
     */
    @Override
    public boolean isCeilingEntryPost()
    {
        PostSubILineInterface pilt = getPostSubILineChild();
        if (pilt != null)
        {
            Vector segments = pilt.getSegments();
            if (segments != null)
            {
                // Each segment is cast to BasicPostSegment, and the first post marked Yes,
                // ignoring case, answers true.
                for (Iterator<? extends SegmentBase> it = segments.iterator(); it.hasNext();)
                {
                    BasicPostSegment seg = (BasicPostSegment)it.next();
                    BasicPost post = seg.getChildPost();
                    if (post != null)
                    {
                        String isCeilingEntryPost = post.getAttributeValueAsString("Is_CeilingEntry_Post");
                        if ("Yes".equalsIgnoreCase(isCeilingEntryPost))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    @Override
    public void switchCeilingEntryPost(boolean status)
    {
        // Writes Yes or No onto every post of the post line.
        String newValue = "Yes";
        if( ! status )
        {
            newValue = "No";
        }
        PostSubILineInterface pilt = getPostSubILineChild();
        if (pilt != null)
        {
            Vector segments = pilt.getSegments();
            if (segments != null)
            {
                for (Iterator<? extends SegmentBase> it = segments.iterator(); it.hasNext();)
                {
                    BasicPostSegment seg = (BasicPostSegment)it.next();
                    BasicPost post = seg.getChildPost();
                    if (post != null)
                    {
                        post.modifyAttributeValue("Is_CeilingEntry_Post", newValue);
                    }
                }
            }
        }
    }
	
	@Override
	public boolean hasPowerPole()
	{
		// True when the power pole inside the power pole segment child has Has_Power_Pole set to
		// Yes, ignoring case.
		BasicPowerPoleSegment ppSeg = (BasicPowerPoleSegment)getChildByInterface(BasicPowerPoleSegment.class);
		if (ppSeg != null)
		{
			BasicPowerPole pp = (BasicPowerPole)ppSeg.getChildByInterface(BasicPowerPole.class);
			if (pp != null)
			{
				String hasPP = pp.getAttributeValueAsString("Has_Power_Pole");
				return "Yes".equalsIgnoreCase(hasPP);
			}
		}
		return false;
	}
	
	@Override
	public void switchPowerPole(boolean status)
	{
		String newValue = (status ? "Yes" : "No");
		BasicPowerPoleSegment ppSeg = (BasicPowerPoleSegment)getChildByInterface(BasicPowerPoleSegment.class);
		if (ppSeg != null)
		{
			BasicPowerPole pp = (BasicPowerPole)ppSeg.getChildByInterface(BasicPowerPole.class);
			if (pp != null)
			{
				pp.modifyAttributeValue("Has_Power_Pole", newValue);
			}
		}
        // The pole segment and its children are marked modified even when no pole was found.
        setPowerPoleModified(true);
	}
    
    /**
     * Returns the length of the post sub iline child, or 0 if there is none.
     * 
     * @return float length of the post on the panel
     */
    @Override
    public float getPostHeight()
    {
        float length = 0;
        PostSubILineInterface pilt = getPostSubILineChild();
        if (pilt != null)
             length = pilt.getLength();
        
        return length; 
    }
    
    /**
     * Set the modified flag on the power pole segment child and its children.
     * 
     * @param modified changed status of power pole
     * */
    public void setPowerPoleModified(boolean modified)
    {
		BasicPowerPoleSegment ppSeg = (BasicPowerPoleSegment)getChildByInterface(BasicPowerPoleSegment.class);
		if (ppSeg != null)
		{
		    ppSeg.setModified(modified);
            ppSeg.setChildrenModified(modified);
		}
    }
    
	/**
	 * @return The center of the segment of arm 1, in this intersection's space
	 */
	public javax.vecmath.Point3f getArm1PanelSegmentCenter()
	{
		javax.vecmath.Point3f center = null;
		// Half the segment's X dimension along its own X axis, moved into this intersection's
		// space; null without arm 1 or its segment.
		IntersectionArmInterface arm1 = getArmAtIndex(1);
		if (arm1 != null)
		{
			Segment seg = arm1.getSegment();
			if (seg != null)
			{
				javax.vecmath.Vector3f vtemp = new javax.vecmath.Vector3f(seg.getXDimension() / 2f, 0, 0);
				center = MathUtilities.convertSpaces(new javax.vecmath.Point3f(vtemp), (EntityObject)seg, this);
				return center;
			}
		}
		return null;
	}

    @Override
    public void mirror(Mirror mirror)
    {       
        int intersectionType = getIntersectionType();
        // A one-way intersection attached to a wall stays as it is.
        if(intersectionType == 1)
        {
            // a one way intersection attached to a wall
            // can not be mirrored.
            Vector arms = getArmVector();
            for( Iterator it = arms.iterator(); it.hasNext(); )
            {
                IntersectionArmInterface arm = (IntersectionArmInterface)it.next();
                ILineInterface iline = arm.getWallSet();
                if(iline != null)
                {
                    return;
                }
            }
        }
        
        float worldRotation = getRotationWorldSpace();
        float mirroredWorldRotation = mirror.getMirroredRotation(worldRotation);
        // The mirrored world rotation is set as the rotation; then the arms and the base point
        // follow.
        setRotation(mirroredWorldRotation);
        
        mirrorArms(mirror);
        
        // mirror this intersection's base point:
        Point3f myBasePoint = getBasePointWorldSpace();
        myBasePoint = mirror.getMirroredPoint(myBasePoint);
        setBasePoint(myBasePoint);
    }
    
    // mirrors the worksurface intersection and the world rotation
    // of every extended arm according to the given mirror
    @Override
    public void mirrorArms(Mirror mirror)
    {
    	mirrorWorksurfaceIntersection(mirror);
    	
        IntersectionArmInterface arm = null;
        // mirror the rotations:
        for (Iterator it = getExtendedArmVector().iterator(); it.hasNext();)
        {
            arm = (IntersectionArmInterface)it.next();

            float armWorldRotation = arm.getWorldRotation();
            float mirroredArmWorldRotation = mirror.getMirroredRotation(armWorldRotation);
            arm.setWorldRotation(mirroredArmWorldRotation);
        }

    }

    /**
     * Returns the first child post whose world base point is at most 2 high,
     * looking at child posts and at the base segments of child post sub ilines.
     * If there is none, the last post found is returned.
     */
    public BasicPost getBasePostChild()
    {
        // Children are scanned in order, and the first post, direct or at the base of a post line,
        // whose world base is at or below z 2 is returned. Otherwise the last post seen is
        // returned, or null.
        BasicPost basePost = null;
        PanelSegmentInterface baseSegment = null;
        BasicPostSubILine postSubILine = null;
        Object child = null;
        Iterator it = getChildren();
        float z = 100000;
        while(it.hasNext())
        {
            child = it.next();
            if(child instanceof BasicPost)
            {
                basePost = (BasicPost)child;
            }
            if(child instanceof BasicPost)
            {
                z = ((BasicPost)child).getBasePointWorldSpace().z;
                if(z <= 2.0f)
                {
                    basePost = (BasicPost)child;
                    return basePost;
                }
            }
            if(child instanceof BasicPostSubILine)
            {
                postSubILine = (BasicPostSubILine)child;
                baseSegment = postSubILine.getBaseSegment();
                if(baseSegment instanceof BasicPostSegment)
                {
                    basePost = ((BasicPostSegment)baseSegment).getChildPost();
                    if(basePost != null)
                    {
                        z = basePost.getBasePointWorldSpace().z;
                        if(z <= 2.0f)
                        {
                            return basePost;
                        }
                    }
                }
            }
        }
        
        return basePost;
    }
      
     public boolean is90or180DegreeIntersecion()
     {
         boolean is90or180DegreeInter = false;
         int intersectionType = getIntersectionType();
         // One and four-way intersections count as 90 or 180 without checking; the others compare
         // the first two panel arms for 0, 90 or 180 degrees within 0.1 rad.
         if (intersectionType == 1 || intersectionType == 4) {
             is90or180DegreeInter = true;
         }     
         else{
             Vector arms = getArmVector();
             BasicIntersectionArm arm1 = (BasicIntersectionArm)arms.get(0);
             BasicIntersectionArm arm2 = (BasicIntersectionArm)arms.get(1);
             float inAngle = getRotationBetweenArms(arm1, arm2);
             boolean is90deg = MathUtilities.isSameFloat(inAngle, 0f, .1f) ||
                 MathUtilities.isSameFloat(inAngle, (float)Math.PI/2.0f, .1f) ||
                 MathUtilities.isSameFloat(inAngle, (float)Math.PI, .1f);
             is90or180DegreeInter = is90deg;
         }
         return is90or180DegreeInter;
     }
     
     @Override
     public boolean is180DegreeIntersection()
     {
         Vector arms = getArmVector();
         if (arms.size() == 2)
         {
             IntersectionArmInterface arm1 = (IntersectionArmInterface)arms.get(0);
             IntersectionArmInterface arm2 = (IntersectionArmInterface)arms.get(1);
             float rot1 = arm1.getWorldRotation();
             float rot2 = arm2.getWorldRotation();
             float diff = MathUtilities.normalizeRotation(rot1 - rot2);
             return MathUtilities.isSameFloat(diff, (float)Math.PI, 0.01f);
         }
         return false;
     }
     
     public boolean is90DegreeIntersection()
     {
         Vector arms = getArmVector();
         if (arms.size() == 2)
         {
             IntersectionArmInterface arm1 = (IntersectionArmInterface)arms.get(0);
             IntersectionArmInterface arm2 = (IntersectionArmInterface)arms.get(1);
             float rot1 = arm1.getWorldRotation();
             float rot2 = arm2.getWorldRotation();
             return MathUtilities.is90DegreeAngle(rot1, rot2);
         }
         return false;
     }
     
     
     @Override
     public int getMergePriority()
     {
    	 return getIntersectionType();
     }
         
    public boolean includeMyDimensionInILineElevation()
    {
    	return  getIntersectionType() > 1 && is90or180DegreeIntersecion();
    }

    @Override
    public boolean isOffModuleIntersection()
    {
        boolean isOffModule = false;
        BooleanAttribute attr = (BooleanAttribute)getAttributeObject("isOffModuleIntersection");
        if (attr != null && attr.getCurrentValue())
        {
            isOffModule = true;
        }
        return isOffModule;
    }
    
    /**
     * When the connector type changes, the new value is pushed into the wall attributes.
     */
    @Override
    public void applyChangesFromEditor(String attributeName, PossibleValue currentValue, Collection<PossibleValue> attributeList, Collection<String> previousValues, String id)
    {
        super.applyChangesFromEditor(attributeName, currentValue, attributeList, previousValues, id);

        if (attributeName.equals("IntersectionConnector"))
        {
            this.pushIntentToWallAttributes(currentValue.getValue());
        }
    }

    @Override
    public boolean allSegmentsSameHeight() {
    	return allSegmentsSameHeight(getSortedSegmentByHeight());
    }

    public float[] getChildPanelStandardHeightArray() {
		return null;
	}

    /**
     * Return true if intersection is using tallest segment to create hardware connections.
     */
    public boolean usingTallestSegmentToCreateConnectionHW() {
        return false;
    }

    // adds the intent to the tree at the origin if this intersection can accept it
    public void acceptPowerIntent(BasicPowerIntent intent)
    {
        boolean canAccept = canAcceptPowerIntent(intent);
        if (! canAccept)
        {
            return;
        }
        Point3f position = new Point3f(0, 0, 0);

        addToTree(intent);
        intent.setBasePoint(position);
        intent.setModified(true);
    }

    // filters the possible options by the worksurface triggers of the arms
    protected Vector<OptionObject> getPossibleOptionsLeftFromTriggerAttributes(Vector<OptionObject> possibleOptions)
    {
        return TriggerAttributeUtilities.filterPossibleOptions(getArmTriggers() , possibleOptions);
    }

	/**
	 * Collects the worksurfaces on both sides of arms 1 and 2 as triggers, keyed by arm and side.
	 */
	protected Map<String, ? extends Trigger> getArmTriggers()
	{
		Map<String, SimpleTriggerProxy> trigs = new HashMap<String, SimpleTriggerProxy>();
		IntersectionArmInterface arm1 = getArmAtIndex(1);
		IntersectionArmInterface arm2 = getArmAtIndex(2);
		WorksurfaceSegment seg1a = getWorksurfaceSegmentFromArm(arm1, true);
		WorksurfaceSegment seg1b = getWorksurfaceSegmentFromArm(arm1, false);
		WorksurfaceSegment seg2a = getWorksurfaceSegmentFromArm(arm2, true);
		WorksurfaceSegment seg2b = getWorksurfaceSegmentFromArm(arm2, false);
		if (seg1a != null && seg1a.getMyWorksurface() != null)
		{
			trigs.put("WS_Arm1_LeftSide", new SimpleTriggerProxy("WS_Arm1_LeftSide", seg1a.getMyWorksurface()));
		}
		if (seg1b != null && seg1b.getMyWorksurface() != null)
		{
			trigs.put("WS_Arm1_RightSide", new SimpleTriggerProxy("WS_Arm1_RightSide", seg1b.getMyWorksurface()));
		}
		if (seg2a != null && seg2a.getMyWorksurface() != null)
		{
			trigs.put("WS_Arm2_LeftSide", new SimpleTriggerProxy("WS_Arm2_LeftSide", seg2a.getMyWorksurface()));
		}
		if (seg2b != null && seg2b.getMyWorksurface() != null)
		{
			trigs.put("WS_Arm2_RightSide", new SimpleTriggerProxy("WS_Arm2_RightSide", seg2b.getMyWorksurface()));
		}

		return trigs;
	}

	protected WorksurfaceSegment getWorksurfaceSegmentFromArm(IntersectionArmInterface arm, boolean getStartSeg)
	{
		WorksurfaceSegment result = null;

		if(arm != null && arm.getWallSet() != null)
		{
			ILineInterface myILine = arm.getWallSet();
			boolean backFacing = MathUtilities.isSamePoint(myILine.getEndPoint3f(), getBasePointWorldSpace(), .001f);
			boolean getStart = (backFacing == getStartSeg);
			Vector<WorksurfaceSegment> segments = myILine.getWorksurfaceSegments(getStart ? ILineSide.A : ILineSide.B);
			WorksurfaceSegment segmentFarthest = null;
			WorksurfaceSegment segmentClosest = null;
			float leftMost = Float.MAX_VALUE;
			float rightMost = -Float.MAX_VALUE;
			Point3f convertedOrigin;
			for(WorksurfaceSegment curSeg : segments)
			{
				convertedOrigin = MathUtilities.convertSpaces(new Point3f(), (TransformableEntity)curSeg, (TransformableEntity)myILine);
				if(convertedOrigin.x > rightMost)
				{
					rightMost = convertedOrigin.x;
					segmentFarthest = curSeg;
				}

				if(convertedOrigin.x < leftMost)
				{
					leftMost = convertedOrigin.x;
					segmentClosest = curSeg;
				}
			}
			result = backFacing ? segmentFarthest : segmentClosest;
		}

		return result;
	}

    public boolean canAcceptPowerIntent(BasicPowerIntent intent)
    {
        // default is to return false:
        return false;
    }
    
    public BasicElectricalReceptacle buildPowerPole(boolean facing, BasicPowerIntent intent)
    {
    	return null;
    }

    public BasicElectricalReceptacle buildPowerEndfeed(boolean facing, BasicPowerIntent intent)
    {
    	return null;
    }

	public float getYDimensionForChildPanelSubILine() {
		return 1f;
	}
	
	  @Override
	  public boolean canBuildOwnGraphEdges(Segment seg)
	  {
	    return false;
	  }

    @Override
    public String getPropertyEditorCategoryDefault()
    {
        return "Panels";
    }

    protected void reValidateIntersectionArmSegmentType()
    {
    }
    
    @Override
    public boolean isValid() {
		return true;
	}

	public void setNeedSolveChildrenForAutoFix(boolean needSolveChildrenForAutoFix) {
		this.needSolveChildrenForAutoFix = needSolveChildrenForAutoFix;
	}

 	@Override
 	public boolean isOneWayIntersection() {
		return (getIntersectionType() == 1);
	}
    
	@Override
	public void setExtraPullBack(float extraPullBack) {
		this.extraPullBack = extraPullBack;
	}

	@Override
	public float getExtraPullBack() {
		return extraPullBack;
	}
    
    /*
     * get the base post segment max lenght
     */
    public float getMaxBasePostSegmentLenght() {
        float maxLenght = 0f;
        
        Vector armVector = getArmVector();
        IntersectionArmInterface arm = null;
        if (armVector != null && armVector.size() > 0) {
            for (Iterator it = armVector.iterator(); it.hasNext(); ) {
                arm = (IntersectionArmInterface)it.next();
                Segment segment = arm.getSegment();
                if (segment != null && segment instanceof BasicSegment) {
                    BasicSegment bs = (BasicSegment)segment;
                    // validate the panel sub iline if the heights differ
                    bs.validatePanelSubILineIfHeightDifferent();
                    
                    // get panel sub iline
                    PanelSubILineInterface sub = segment.getPanelSubILine();
                    if (sub != null) {
                        PanelSegmentInterface seg = sub.getBaseSegment();
                        if (seg != null) {
                            float height = seg.getPanelHeight();
                            if (height > maxLenght) {
                                maxLenght = height;
                            }
                        }
                    }
                }
            }
        }
        
        return maxLenght;
    }

    public boolean needPostAtIntersection() {
        boolean yesorno = true;
        
        OptionObject optobj = getCurrentOption();
        if (optobj != null) {
            String attr = optobj.getAttributeValueAsString("SpecifyPostAtIntersection");
            if (attr != null) {
                yesorno = !"No".equals(getAttributeValueAsString("SpecifyPostAtIntersection"));
            } else {
                this.removeAttribute("SpecifyPostAtIntersection");
            }
        }
                    
        return yesorno;
    }
    
    @Override
    public void validateChildTypes() {
        if (!needPostAtIntersection()) {
            this.destroyChildren();
        } else {
            super.validateChildTypes();
        }
    }

	@Override
	public boolean canMoveBySide(ILineSide side, ILineInterface line, boolean addAttatchAllChild) {
		int type = this.getIntersectionType();
		if (addAttatchAllChild == false && type == 4) {
			return false;
		}
		else {
			return true;
		}
	}

    @Override
    public boolean isFatIntersection() {
        return "yes".equalsIgnoreCase(getAttributeValueAsString("Is_Fat_Intersection"));
    }

    @Override
    public boolean isNonBreakingIntersection() {
        boolean yesorno = false;
        
        OptionObject optobj = getCurrentOption();
        if (optobj != null) {
            String attr = optobj.getAttributeValueAsString("NonBreakingArms");
            yesorno = (attr == null) ? false : (attr.length() > 0);
        }
        
        return yesorno;
    }

	public void setAllArmILineSelected() {
		Vector<IntersectionArmInterface> arms = getArmVector();
		ILineInterface iline = null;
		
		for (IntersectionArmInterface arm: arms) {
			iline = arm.getWallSet();
			if (iline != null) {
				if (!iline.isSelected()) {
					iline.setSelected(true);
				}
			}
		}
	}
	
	public IntersectionArmInterface searchArm(float rotation, float threshold) {
		IntersectionArmInterface arm1 = null;
    	float diffr = threshold;
		rotation = MathUtilities.normalizeRotation(rotation);
		
		for (int i = 0; i < armVector.size(); i++) {
			IntersectionArmInterface arm = (IntersectionArmInterface)armVector.get(i);
			float rotation2 = arm.getWorldRotation();
			rotation2 = MathUtilities.normalizeRotation(rotation2);
			float diff = rotation2 - rotation;
			diff = MathUtilities.normalizeRotation(diff);
			float diff2 = 2 * (float)Math.PI - diff;
			
			float[] diffary = new float[]{diff, MathUtilities.normalizeRotation(diff2)};
			
			for (float df: diffary) {
				if (df < diffr) {
					diffr = df;
					arm1 = arm;
				}
			}
		}
		
		return arm1;
	}
	
    @Override
    public boolean canSnapWith(Snappable snappableWith) {
        return true;
    }
	
    /*
     * get the intersection grip extend amount
     */
    public float getIntersectionGripExtendAmount() {
        return 6.0f; // default is 6.0 inch to grip extend
    }
    
    /**
     * get the minimum vertical intersection height of view in elevation
     * 
     * @return  the minimum vertical intersection height of view in elevation
     * */
    public float getMinimumVerticalIntersectionHeight(){
        return 0.0f;
    }
    
    /*
     * Return true if object need to be snapped
     */
    @Override
    public boolean shouldSnap() {
        return true;
    }
}
