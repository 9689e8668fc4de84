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

/**
 * Intersection entity that joins panel arms (armVector) and no-panel arms (NoPanelArmVector),
 * draws its 2D connector shape and resize grip, and destroys itself in solve once neither vector
 * holds an arm.
 */
public class BasicIntersection extends TransformableTriggerUser implements PlanDetailPaintable,
   GeneralIntersectionInterface, BasicAttributeGrippable, SnappableEntityInterface
{
  private static Logger logger = Logger.getLogger(BasicIntersection.class);

  private Map<Point3f, IntersectionArmInterface> armRotations;

  private BasicAttributeGrip resizeGrip;
  
  protected Ice2DTextNode textNode;
  protected Ice2DTextNode text2Node;
  protected Ice2DShapeNode shapeNode;
  protected Ice2DShapeNode shape2Node;
  protected Ice2DShapeNode connectorShapeNode;
  protected Ice2DShapeNode arm1ShapeNode;
  protected Ice2DShapeNode arm2ShapeNode;
  protected Ice2DShapeNode arm3ShapeNode;
  protected Ice2DShapeNode arm4ShapeNode;
  protected Ice2DShapeNode circleNode;
  protected Ice2DShapeNode armShapeNodes[] = { arm1ShapeNode, arm2ShapeNode, arm3ShapeNode, arm4ShapeNode };
  protected Ice2DTextNode manufactureAssemblyIDTagNode;

  /**
   * RADIUS is static, so it is already set here: the oval spans -2 to 2 (diameter 4) and the line
   * runs from 0 to 1.5 along x.
   */
  protected Ellipse2D.Float oval = new Ellipse2D.Float(-RADIUS, -RADIUS, RADIUS * 2, RADIUS * 2);
  protected Line2D.Float line = new Line2D.Float(0, 0, RADIUS * 0.75f, 0);

  // intersection shapes
  protected Shape shape;
  protected Matrix4f shapeMatrix = new Matrix4f();
  
  public Color shapeColor; 
  public BasicStroke shapeStroke = new BasicStroke();

  protected int intersectionType = 1;
  protected int oldIntersectionType = 1;
  protected OptionObject oldOption;
  protected TypeObject newTypeSetByMethodFindOptionIgnoreNoPanelArm;
  protected float cuttablePanelPullback = 0;
  protected Vector qualifiedOptions = new Vector();

  protected Font debugFont = new Font("Sans Serif", Font.PLAIN, 4);

  protected static float RADIUS = 2.0f;

  private static float TOLERANCE = 0.01f;

  public static final boolean DEBUG_NEW_INTERSECTIONS = true;
  private static final boolean DEBUG_BASIC_INTERSECTIONS = true;
  private static final boolean DEBUG_ARMS = false;

  public VectorWithUndo armVector = new VectorWithUndo();
  private VectorWithUndo NoPanelArmVector = new VectorWithUndo();

  private IceDimension iceDimension;

  protected static final String[] armProxyKeys = { "Intersection_Arm_1", "Intersection_Arm_2", "Intersection_Arm_3",
     "Intersection_Arm_4" };
  protected static final String[] armAdditionalPullbackKeys = { "AdditionalPullbackForArm1", "AdditionalPullbackForArm2", "AdditionalPullbackForArm3", "AdditionalPullbackForArm4" };

  private static final String[] breakableSegments = { "BD",
     "CM", "PD", "SB", "ST", "FX", "AR" };
  private static final String[] breakableIntersections = { "Spandrel", "Menage", "Stealth Menage", "Swinger",
     "Custom Post", "Dual Quirk", "Monogamy" };

  private float zeroRotation = 0.0f;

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
  /**
   * Copied at class initialisation: 1.1456 and 2.0. Later changes to the source constants do not
   * reach these.
   */
  protected static float MIN_DISTANCE_BETWEEN_WALL_START_TRIM_ENDS = MAX_DISTANCE_BETWEEN_ZIPPER_POINTS;
  protected static float MAX_DISTANCE_BETWEEN_WALL_START_TRIM_ENDS = MIN_TILE_LENGTH;

  /*
   * Whether this is a custom post with a zipper on the first variable
   */
  private boolean customPostWithFirstVariableZipper = false;

  private TriggerContributorManager triggerManager = new TriggerLinesProxyManager(this);

  private boolean connectedWithArchWall = false;
  
  private boolean needSolveChildrenForAutoFix = false;

  private float extraPullBack = 0.0f;

  private int oldIntersectionTypeForChangedStamp = -1;

  /**
   * Starts at creation time. oldIntersectionTypeForChangedStamp starts at -1, so the first solve
   * always restamps it.
   */
  private long intersectionTypeChangedStamp = System.currentTimeMillis();

  private ICadPolyLineNode pLineNode = null;

  private IceCadPolylineNode iceCadPLineNode;

  public long changedTimeStamp = System.currentTimeMillis();

  private Point3f oldTimeStampBasePoint = null;

  private boolean free = true;

  private boolean isSnapHide = false;

  private WorldSnappingData worldSnappingData;

  protected SnappingData snappingData = hackSnappingData();

  protected ArrayList worldSpaceSnappingEdges;

  protected ArrayList worldSpaceSnappingPoints;

  private AffineTransform transform = new AffineTransform();

  protected Rectangle2D.Float realBounds = new Rectangle2D.Float(0.0f, 0.0f, 0.0f, 0.0f);

  protected Vector snappingRules = null;

  /**
   * Delegates with an origin base point and type 1, then replaces the id and the type's default
   * option.
   */
  public BasicIntersection(String id, TypeObject type, OptionObject the_option)
  {
    this(new Point3f(), type, 1);
    setId(id);
    setCurrentOption(the_option);
  }

  public BasicIntersection(String id, TypeObject type, OptionObject the_option, Point3f newBasePoint)
  {
    this(id, type, the_option);
    setBasePoint(newBasePoint);
  }

  /**
   * The chain sets the base point and intersectionType twice: first origin and 1, then p and i.
   */
  public BasicIntersection(Point3f p, TypeObject type, OptionObject opt, int i)
  {
    this("Intersection", type, opt);
    setBasePoint(p);
    intersectionType = i;
  }

  /**
   * All other constructors end up here, so every instance starts at intersectionType 1 with the
   * type's default option before any caller value is applied.
   */
  public BasicIntersection(Point3f position, TypeObject intersectionType2, int length)
  {
    super("Basic Intersection", intersectionType2, intersectionType2.getDefaultOption());
    setMove2DAllowed(false);

    setCurrentType(intersectionType2);
    setBasePoint(position);

    // Named rotations and points are set up while intersectionType still holds its initial 1,
    // because the length argument is stored only afterwards.
    setUpNamedRotations();
    setUpNamedPoints();
    intersectionType = length;

    connectedWithArchWall = false;

    setupGripPainters();
    // Must come after setUpNamedPoints, since the world snapping data is built from the world
    // named points map.
    worldSnappingData = new WorldSnappingData(getSnapData().getSnappingPoints(), getSnapData().getSnappingEdges(), getWorldNamedPointsHashMap());
    worldSnappingData.setOwner(this);
    worldSpaceSnappingEdges = worldSnappingData.getWorldSnappingEdges();
    worldSpaceSnappingPoints = worldSnappingData.getWorldSnappingPoints();
    transformWorldSnapData();
  }

  /**
   * Returns 0 when no ordered arm has both the same sub wall and the same location on it.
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
    float result = 0;
    int index = getArmIndexForPullBack(rotationRad);
    if (index != -1)
    {
      result = getPullBack(index);
    }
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
    // Falls back to the no-panel arms when no panel arm lies at zeroRotation.
    IntersectionArmInterface response = this.findArm(zeroRotation);
    if (response == null)
    {
      response = this.findNoPanelArm(zeroRotation);
    }
    return response;
  }

  private IntersectionArmInterface get270Arm()
  {
    // Gives null for intersection types 0 and 1.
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
    IntegerAttribute attr = (IntegerAttribute)getAttributeObject("PullBackArm");
    // Uses the "PullBackArm" attribute value as the arm index when present, otherwise the arm from
    // get270Arm.
    if (attr != null)
    {
      return getArmAtIndex(attr.getCurrentValue());
    }
    else
    {
      return get270Arm();
    }
  }

  /**
   * Index is a position in getArmsOrderedByIndex, and -1 means no match. A null wall never
   * matches.
   */
  private int getArmIndexForPullBack(int locationOnSubwall, SubILineInterface wall)
  {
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

  /**
   * Rounds radians to whole degrees and left-pads with zeros to at least three characters, e.g.
   * 1.5708 gives "090" and 0.0873 gives "005". The minus sign counts toward the width.
   */
  public String getLegRotForPullback(float rotationRad)
  {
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

  /**
   * Unlike draw3D, this never draws the resize grip.
   */
  public void draw3DForProxyEntity(Group parent, int viewMode)
  {
    if (isDirty(viewMode))
    {
      setNotDirty(viewMode);
    }
    drawChildren3DForProxyEntity(parent, viewMode);
  }

  public void draw3D(Group parent, int viewMode)
  {
    // The dirty flag is read before it is cleared so the resize grip is redrawn only on a dirty
    // pass.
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
    if (connectorShapeNode == null)
    {
      connectorShapeNode = new Ice2DShapeNode(getLayerName(), this,
        (Matrix4f)calculate2DShapeMatrix(), (Shape)calculate2DShape());
      container.add(connectorShapeNode);
    }
    else
    {
      connectorShapeNode.setShape((Shape)calculate2DShape());
      connectorShapeNode.setWorldSpaceMatrix((Matrix4f)calculate2DShapeMatrix());
      // A reused node that was cut from the tree is added back to the current container.
      if (connectorShapeNode.getParent() == null)
      {
        container.add(connectorShapeNode);
      }
    }
    connectorShapeNode.setSelectable(false);
    connectorShapeNode.setFillColor(shapeColor);
    connectorShapeNode.setStroke(shapeStroke);
    connectorShapeNode.setSelectedStroke(shapeStroke);

  }

  /**
   * Returns the shared shapeMatrix field itself, recomputed on every call as world matrix times
   * SVG plan transform.
   */
  private Matrix4f calculate2DShapeMatrix()
  {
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

  /**
   * Builds new oval and shape nodes on every call instead of reusing fields.
   */
  public void drawPlanDetail(int viewMode, Ice2DContainer container, SolutionSetting setting)
  {
    drawPlanDetailChildren(viewMode, container, setting);
    Ice2DShapeNode ovalNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), oval);
    ovalNode.setUnSelectedVisible(false);
    ovalNode.setColor(Color.RED);
    ovalNode.setStroke(2.0f);
    container.add(ovalNode);
      Ice2DShapeNode shapeNode = new Ice2DShapeNode(getLayerName(), this,
        (Matrix4f)calculate2DShapeMatrix(), calculate2DShape());
      shapeNode.setSelectable(false);
      shapeNode.setFillColor(shapeColor);
      shapeNode.setStroke(shapeStroke);
      container.add(shapeNode);
  }

  public void refreshTextNodes(int viewMode, Ice2DContainer container, SolutionSetting setting)
  {
    // The tag node is dropped on every refresh, so it is rebuilt from scratch and stays removed
    // when the setting hides tags.
    if (manufactureAssemblyIDTagNode != null)
    {
      manufactureAssemblyIDTagNode.removeFromParent();
      manufactureAssemblyIDTagNode = null;
    }
    if (setting.isShownManufactureAssemblyIDTag())
    {
      if (manufactureAssemblyIDTagNode == null)
      {
        // Insert point is at half the x dimension and the full y dimension, e.g. 24 by 6 gives
        // (12, 6, 0).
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
    return getCurrentOption().getId() + ", hc:" + hashCode();
  }

  /**
   * Only drops references here; detaching the nodes from the 2D tree is done in cutFromTree2D.
   */
  public void destroy2DAsset()
  {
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
   * Subclasses return true to run validateDirectChildrenPosts instead of the post sub-line,
   * bisecting angle and child post steps.
   */
  protected boolean useSingleMethodValidateChildPost()
  {
    return false;
  }

  protected void validateDirectChildrenPosts()
  {
  };

  public void solve()
  {
    if (isModified())
    {
     if (!useSingleMethodValidateChildPost())
     {
       // The type object is chosen from the panel arm count only, so no-panel arms are not
       // counted.
       setTypeObjectByIntersectionType(armVector.size());
       validateChildTypes();

       PostSubILineInterface postSubILine = getPostSubILineChild();
       // The post sub-line is solved only when it is longer than 2.0.
       if (postSubILine != null && postSubILine.getLength() > 2.0f)
       {
         postSubILine.solve();
       }

       // Computed before validateChildPost and setConnectorAngle, which come after it.
       calculateBisectingAngle();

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

      // While loading with intersection wall modification on, the wall sets of both panel and
      // no-panel arms are marked modified.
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
    // Runs after super.solve on every call, whether or not this entity was modified.
    calculateVariablePullBacks_Vlad();

    /**
     * Determine if we have no more valid arms, if that is the case then we no longer need to live,
     * destroy ourselfs.
     */ 
      if (getArmVector().size() == 0 && getNoPanelArmVector().size() == 0)
      {
    	  // On this path oldIntersectionTypeForChangedStamp is not updated before returning.
    	  destroy();
          int oit = getIntersectionType();
          if (oit != oldIntersectionTypeForChangedStamp)
          {
        	  markIntersectionTypeChangedStamp();
          }
    	  return;
      }
        
    int it = getIntersectionType();
    if (it != oldIntersectionTypeForChangedStamp)
    {
      markIntersectionTypeChangedStamp();
    }
    oldIntersectionTypeForChangedStamp = it;
  }

  public void markIntersectionTypeChangedStamp()
  {
    intersectionTypeChangedStamp = System.currentTimeMillis();
  }

  public long getIntersectionTypeChangedStamp()
  {
    return intersectionTypeChangedStamp;
  }

  public void afterSolve(Collection<EntityObject> value)
  {
    // Grips are updated before the superclass afterSolve runs.
    updateGrips(null);
    super.afterSolve(value);
  }

  protected void setConnectorAngle()
  {

  }

  public void cutTriggers()
  {
    super.cutTriggers();
  }
}
