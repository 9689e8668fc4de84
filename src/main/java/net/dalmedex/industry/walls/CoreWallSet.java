/*
 * Models one wall run between a start point and an end point, splits it into sub walls between
 * breaking intersections, and keeps snapping, grips, dimensions and drawings in step with those
 * two points. The end-point setters mark the wall modified, record the previous point and move the
 * shared intersection. solve() then works out how much the length changed and, when modified,
 * rebuilds the sub wall list. It recycles removed sub walls through a stack and files existing
 * segments into four position-keyed buckets before the inherited solve runs; afterwards it
 * destroys the bucketed segments of modified sub walls and refreshes the length attribute, snap
 * points, trigger spaces and auto dimensions. Six world-space snap points and three snap edges are
 * kept in fixed index order and recomputed from the end segments. Mouse clicks are routed between
 * the wall set, its sub walls and nearby intersections, and 2D, 3D, elevation and CAD output is
 * rebuilt only when the wall is dirty for the given view id.
 */
package net.dalmedex.industry.walls;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.canvas2d.Ice2DLineNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.WallAutoDimensionableFilter;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.proxy.FloatAttributeProxy;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.SubWallUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripChoice;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerSpaceManager;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequest;
import net.dalmedex.icecore.basemodule.util.Flippable;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import java.awt.event.ActionEvent;
import java.io.File;
import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.ice3dviewer.WallShadow;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.industry.walls.intersections.IntersectionFactory;
import net.dalmedex.xith.TransformGroup;
import org.xith3d.scenegraph.Switch;
import java.awt.Font;
import java.io.IOException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.catalogs.cableSystem.WallBox;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.snapping.ILinePointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.ILinePointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.SnappingEntity;
import net.lanmerex.utilities.Ray;
import net.dalmedex.vecmath.MathLibraryConversions;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DecimalFormat;
import javax.swing.JPanel;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.TypeIterator;
import java.util.BitSet;
import java.util.TreeMap;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.electrical.PowerIntent;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import javax.vecmath.Point3d;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icelib.electrical.OutletIntent;
import net.lanmerex.icelib.electrical.PowerSourceIntent;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.industry.walls.extrusions.GenericFrameSideExtrusion;
import com.dalmedex.icebox.icecore.dimensions.DefaultIceAlignmentAspect;
import com.dalmedex.icebox.icecore.dimensions.IceAlignmentAspect;
import java.util.SortedSet;
import java.util.TreeSet;
import javax.swing.JFrame;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationClusterUtilities;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.ConfirmILineDialog;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AbsoluteGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.FreeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;

/**
 * A wall run defined by a start and an end point. It splits into subwalls between its
 * intersections and draws itself as a line in 2D and as a switchable group with a shadow in 3D.
 *
 * <p>Description: Any lines drawn with the wall set tool are wall sets. A wall
 * set may have one or more subwalls, which have one or more segments.</p>
 *
 * Parent class to anything that contains (mostly) straight ILine subwalls.
 */
public class CoreWallSet extends AbstractWallSet implements SnappableEntityInterface, Hostable, Measureable,InfoPaintable,ElevationPaintable,PlanDetailPaintable,SnappableILine, AutoDimensionable,ActionListener,Flippable,BasicAttributeGrippable, IceNodeListener
	{
	private static final long serialVersionUID = -6802890304712549029L;


	// default logger.
	private static Logger logger = Logger.getLogger(AbstractWallSet.class);

	
	// snapping target constants
	public static final String SNAP_TARGET_WALL1 = "WALL1";
	/**
	 * These string values match the literal snap-line names that addSimpleSnapTargets registers:
	 * WALL1 and WALL2 for the two outer faces, WALL3 and WALL4 for the faces pushed out by a
	 * further 0.375.
	 */
	public static final String SNAP_TARGET_WALL2 = "WALL2";
	public static final String SNAP_TARGET_WALL3 = "WALL3";
	public static final String SNAP_TARGET_WALL4 = "WALL4";
		
	// resize / move children grips
	public static final GripChoice RESIZE_ITEMS_CHOICE = new GripChoice("Resizing", "Resize Adjacent Items");
	public static final GripChoice MOVE_ITEMS_CHOICE = new GripChoice("Moving", "Move Adjacent Items");
    /**
     * Holds the same text that getAttributeExplorerCategory returns when the merged-category flag
     * is off.
     */
    public static final String DEFAULT_AE_CATEGORY = "Walls";

	//--------------------------------------------------------------------------------
	private Point3fWithUndo startPoint = new Point3fWithUndo(0.0f,0.0f,0.0f);
	/**
	 * Start and end are kept as undo-aware points in world space. The 3f getters hand out copies,
	 * while getStartPoint and getEndPoint return these live objects.
	 */
	private Point3fWithUndo endPoint = new Point3fWithUndo(0.0f,0.0f,0.0f);
	
	//--------------------------------------------------------------------------------
	// Point that will record the points used for the previous solve.
	// these variable it will be later compared to the start and end
	// points of a wall to find out if the length of a particular
	// wall changed
	private Point3f oldStartPoint = new Point3f(0.0f,0.0f,0.0f);
	/**
	 * The end-point setters copy components into these two objects instead of replacing them, so a
	 * reference from getOldStartPoint or getOldEndPoint keeps seeing later updates. solve compares
	 * the current start with oldStartPoint to detect a moved start.
	 */
	private Point3f oldEndPoint = new Point3f(0.0f,0.0f,0.0f);
	/**
	 * Only read and written through getOldRotation and setOldRotation; nothing in this class
	 * derives it.
	 */
	private float oldRotation = 0.0f;
	
/*---------------*\
|*    Fields  
\*---------------*/	
    private ILine iLine = new ILine();
	
	/**
	 * Refilled by updateBounds on every getRealBounds call, and the same object is returned each
	 * time, so callers that keep it see it change.
	 */
	private Rectangle2D.Float realBounds = new Rectangle2D.Float(0.0f,0.0f,0.0f,0.0f);
	
	protected Ice2DShapeNode snapRectangleNode;
	/**
	 * Built again from scratch in draw2D whenever the wall is dirty, and returned by getIce2DNode
	 * and getPaintableILineNode.
	 */
	protected Ice2DILineNode paintableILineNode;
	protected Ice2DShapeNode paintableShapeNode;
	
	// start and end selection handles
	protected BoundingCube startSelectionCube = new BoundingCube();
	/**
	 * Pick areas near each end in local space; calcStartEndSelectionCubeSize resizes them after
	 * every calculate.
	 */
	protected BoundingCube endSelectionCube = new BoundingCube();
    
    // paintable node to paint the wall set tag
    private Ice2DTextNode manufactureTagNode;
	
	/**
	 * Only stored and returned here; no shown method derives them from the wall's own points.
	 */
	private Point3f pseudoILineStartPoint = new Point3f(0.0f,0.0f,0.0f);
	private Point3f pseudoILineEndPoint = new Point3f(0.0f,0.0f,0.0f);
	
	// selection indicator
	private boolean startSelected = false;
	/**
	 * Plain flags for the two ends; the setters change them only when the value differs.
	 */
	private boolean endSelected = false;
	private boolean free = true;
	/**
	 * Set by setSnapHide, which also pushes a matching pseudo-free state onto every target of
	 * every world snap point.
	 */
	private boolean isSnapHide = false;	
		
	// keeping world snap data
	private WorldSnappingData worldSnappingData;
	
   /**
    * Field initializers run in textual order, so this call runs before the later snappingRules
    * initializer. hackSnappingData calls buildSnappingRules while the field is still null, and the
    * later initializer then sets the field back to null. The rule vector already handed to the
    * SnappingData constructor is not affected by reassigning the field. Overrides of
    * hackSnappingEdges or buildSnappingRules also run here, before any subclass field is
    * initialized.
    */
   protected SnappingData snappingData = hackSnappingData();
	/**
	 * Both lists are the world snapping data's own lists, bound in the constructor.
	 * updateSnappingPoint reads points 0 to 5 and updateSnapEdges reads edges 0 to 2 by index, so
	 * their order has to match the order built in hackSnappingData.
	 */
	protected ArrayList worldSpaceSnappingEdges;
	protected ArrayList worldSpaceSnappingPoints;
	
	/**
	 * Starts as the identity. transformWorldSnapData applies this field rather than its argument,
	 * and buildClone gives each clone its own copy.
	 */
	private AffineTransform transform = new AffineTransform();
	
	/**
	 * These default values are overwritten by getStartSnapOffset and getEndSnapOffset on every
	 * updateSnappingPoint.
	 */
	protected float startSnapOffset = 2.0f;
	protected float endSnapOffset = 2.0f;

	/**
	 * Sub walls dropped by validateSubWalls are pushed here and popped first when sub walls are
	 * needed again, so a reused sub wall keeps its object identity.
	 */
	private Stack usedSubWalls = new Stack();
	
	public static boolean SELECTION_DEBUG = false;

	// fixed segments list.
	private SegmentBucket fixedSegments = new SegmentBucket();
	
	// modified segments list.
	private SegmentBucket modifiedSegments = new SegmentBucket();
	
	/**
	 * Each bucket maps a segment's wall-local x plus the sub wall start to the segment. The
	 * getters return them as TreeMap, so keys come out in ascending order, and a second segment
	 * put at an equal key replaces the first.
	 */
	private SegmentBucket unModifiedSegments = new SegmentBucket();

	/**
	 * Filled the same way as the other three buckets and emptied together with them by
	 * clearAllSegmentBuckets.
	 */
	private SegmentBucket specialRemainderSegments = new SegmentBucket();
	
    /**
     * Used in the name of a snap set built by buildSnapSet, and clone() passes it as the new wall
     * set's name.
     */
    private String id;
	
	/** 
	 * Group to use in the 3D scene. 
	 */
	protected Group wallGroup;
	/**
	 * Shared by every instance; createWallShadow loads each appearance the first time it is null
	 * and reuses it afterwards.
	 */
	protected static Appearance middleShadowApp;
	protected static Appearance endShadowApp;

	/**
	 * Holds the breaking intersections seen on the previous call of createNeededExtraSubWalls, so
	 * the next call can find the ones that are new.
	 */
	private Vector originalBreakingIntersections = new Vector();
	
	// trigger space manager.
	private TriggerSpaceManager triggerSpaceManager = new TriggerSpaceManager(this);
	
	// frame style.
	private String frameStyle = null;
	
    /*
     * Four grips, two for each view:
     * 1. leftWidthGrip2d - grip for resizing the left side of the 2D wall view
     * 2. rightWidthGrip2d - grip for resizing the right side of the 2D wall view
     * 3. leftWidthGrip3d - grip for resizing the left side of the 3D wall view
     * 4. rightWidthGrip3d - grip for resizing the right side of the 3D wall view
     */
    private BasicAttributeGrip rightWidthGrip2d = null;

	// left side width grip
	private BasicAttributeGrip leftWidthGrip2d = null;

	/** 
	 * Width grips of the wall in 3D. 
	 */
	private BasicAttributeGrip rightWidthGrip3d = null;

	// left side width grip
	private BasicAttributeGrip leftWidthGrip3d = null;

    /*
     * Grip for changing the height of the wall set
     */
    private BasicAttributeGrip heightGrip = null;

  //------------------------------------------------------------
    private Map<TransformableEntity, IceDimension> autoDimensions;

	/**
	 * When false, createWallShadow returns null and draw3D adds no shadow to the wall group.
	 */
	private boolean drawWallShadow3D = true;
  
  // Graphics details.
  Ice2DLineNode elevPOV = null;
  
  /**
   * Cleared at the start of solve and set by validateSubWalls and createNeededExtraSubWalls
   * whenever the sub wall list may have changed; solve only puts segments back when it is true.
   */
  private boolean readdSegments = false;

  //--------------------------------------------------------------------------------
  protected Vector snappingRules = null;
  
	/**
	 * CAD Node for this wall line.
	 */
    private ICadLineNode cadLineNode;

	/**
	 * Uses the type's default option as the option object.
	 */
	public CoreWallSet(String name, TypeObject type)
		{
		this(name, type, type.getDefaultOption());
		}

	/**
	 * Passes a fixed literal as the name.
	 */
	public CoreWallSet(TypeObject type)
		{
		this("AbstractWallSet", type);
		}

	/**
	 * The same literal that serves as the default name is also passed as the description.
	 */
	public CoreWallSet(String name, TypeObject type, OptionObject oObject)
		{
		this(name, "AbstractWallSet", type, oObject);
		}
	
	/**
	 * The order matters: the named points must exist before the world snapping data wraps the
	 * named point map, and the snapping data must exist before setupGripPainters runs.
	 */
	public CoreWallSet(String name, String description, TypeObject type, OptionObject oObject)
		{
		// call super.
		super(name, type, oObject);
		setDescription(description);
		
		// reset paintable node.
		resetPaintableNode();
		
		// set up the named points that should be set up for this class
		setupNamedPoints();
		
		// initialize the hash maps for the axis aligned and world points space
		try
			{
			
			// add point if it is not available
			// always keep a named point defined even if solve is called before
			// any points have been added.
			if( getNamedPointsHashMap().containsKey("P1") == false )
				{
				getNamedPointsHashMap().put("P1",new Point3f(0,0,0));
				}
			if( getNamedPointsHashMap().containsKey("P2") == false )
				{
				getNamedPointsHashMap().put("P2",new Point3f(0,0,0));
				}
			if( getNamedPointsHashMap().containsKey("P3") == false )
				{
				getNamedPointsHashMap().put("P3",new Point3f(0,0,0));
				}
			if( getNamedPointsHashMap().containsKey("P4") == false )
				{
				getNamedPointsHashMap().put("P4",new Point3f(0,0,0));
				}
			if( getNamedPointsHashMap().containsKey("P5") == false )
				{
				getNamedPointsHashMap().put("P5",new Point3f(0,0,0));
				}
			if( getNamedPointsHashMap().containsKey("P6") == false )
				{
				getNamedPointsHashMap().put("P6",new Point3f(0,0,0));
				}
			// Wraps the local snap points and edges from snappingData together with the world
			// named-point map, so the wall has world-space copies of its snap geometry to update.
			worldSnappingData = new WorldSnappingData(
					getSnapData().getSnappingPoints(),
					getSnapData().getSnappingEdges(),
					getWorldNamedPointsHashMap());
			}
		catch( NullPointerException e )
			{
			// If building the wrapper throws NullPointerException, it falls back to empty point
			// and edge vectors and the local named-point map, and logs a message to standard
			// error.
			System.err.println("AbstractWallSet(String, TypeObject, OptionObject, basePoint)" +
				" worldSnappingData is null");
			worldSnappingData = new WorldSnappingData(
					new Vector(),
					new Vector(),
					getNamedPointsHashMap());
			}
		// The owner is set on whichever wrapper was built, so every snap point and edge can report
		// this wall set.
		worldSnappingData.setOwner(this);
		
		// set the snap data vectors pointing to the arrays of world space snapping
		// in data in the snapping data
		worldSpaceSnappingEdges = worldSnappingData.getWorldSnappingEdges();
		// These lists are the wrapper's own, so the index-based updates in updateSnappingPoint
		// change the world snap data directly.
		worldSpaceSnappingPoints = worldSnappingData.getWorldSnappingPoints();
		// At construction the transform field is still the identity, so this only runs the snap
		// data through an identity transform.
		transformWorldSnapData();
		
	   // make sure all wall get to use ABC
	   getILine().setUseABC(true);
		
		// in order to facilitate better debugging it
		// is a good idea to call setDebugName on all
		// SelfGraphicCadItems
		if (UndoManager.enableDetailDebug)
			{
			startPoint.setDebugName("F-SP(WS): " + this.hashCode() + ", " + name);
			endPoint.setDebugName("F-EP(WS): " + this.hashCode() + ", " + name);
			}
		
		// With the shown overrides only the height grip is created; the four width grips stay null
		// because isWidthGripEnabled returns false.
		setupGripPainters();
		}
	
	/**
	 * The world attribute proxy for the wall length is registered only once, the first time any
	 * wall finds it missing. After that each call puts a new FloatAttribute holding the current
	 * ILine length, replacing the previous one; a wall from (0,0,0) to (120,0,0) gets the value
	 * 120.
	 */
	private void updateLengthAttribute(){
		/* DWL_WallSetLength */
		
		String lengthAttributeName = "DWL_WallSetLength";
		if (Solution.getWorldAttributeProxy().get(lengthAttributeName) == null) {
						
			FloatAttributeProxy hpap = null;
			hpap = new FloatAttributeProxy(
					lengthAttributeName,
					"Wall Length",
					0,
					false,
					Float.MIN_VALUE,
					Float.MAX_VALUE,
					null);
			hpap.setHeadingIndex(30.0f);
			hpap.setUIColor(new Color(212,208,200));
			hpap.setHeadingCaption("Size");
			hpap.setSubHeadingIndex(9.0f);
			Solution.getWorldAttributeProxy().put(lengthAttributeName, hpap);
		}

		// The ILine length is current because the end-point setters push each new point into iLine
		// before calculate runs.
		FloatAttribute lengthAttribute = new FloatAttribute(lengthAttributeName, getILine().getLength());
		lengthAttribute.setOwner(this);
		getAttributeHashMap().put(lengthAttributeName, lengthAttribute);
	}
   
	/**
	 * Only the frame style attribute takes its choices from the frame styles available to this
	 * wall; every other id is answered by the parent class.
	 */
	@Override
	public Collection<PossibleValue> getAttributePossibleValues(String aeID, boolean ignoreChosen, TypeObject type)
		{
		if (aeID.equals("DWL_Frame_Style_Name"))
			{
			return SubWallUtilities.getPossibleFrameStyles(this, ignoreChosen);
			}
		else
			{
			return super.getAttributePossibleValues(aeID, ignoreChosen, type);
			}
		}

	/**
	 * Resets base point and rotation from the two end points, so moving an end changes the local
	 * frame that children are placed in.
	 */
	@Override
	public void calculateLocalSpace()
		{
		// the base is always at the start of the wall
		this.setBasePoint(getStartPoint3f());

		// need to recalculate rotation here so that if one wall is
		// dragged around, the attached thing stay in place.
		setRotation(MathUtilities.calculateRotation(getStartPoint3f(), getEndPoint3f()));

		// Auto dimensions depend on the local frame just set, so they are recalculated last.
		calculateAutoDimension();
		}

	/**
	 * Stores each sub wall's current ends, converted to world space, on the sub wall itself, so
	 * they can later be compared with its new ends.
	 */
	private void saveOldSubWallEndPoints()
		{
		AbstractWallSegment segment = null;
		
		// record the end points of each sub wall before the move
		Iterator iterator = getSubWalls().iterator();
		while( iterator.hasNext())
			{
			AbstractSubWall subWall = (AbstractSubWall)iterator.next();
			subWall.setOldStartPointWorld(
				convertPointToWorldSpace(subWall.getStartPoint()));
			subWall.setOldEndPointWorld(
				convertPointToWorldSpace(subWall.getEndPoint()));
			}
		}
	
	//--------------------------------------------------------------------------------
	// setupNamedPoints()
	// Method to set up the named points that have to with this object
	private void setupNamedPoints()
		{
		//add the points
		addNamedPoint("P1",new Point3f(0.0f,0.0f,0.0f));
		
		// These names are the ones later placed by calculateNamedPoints and read by
		// addSimpleSnapTargets; a name missing here would have no point for either of them.
		addNamedPoint("WCR",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WCL",new Point3f(0.0f,0.0f,0.0f));
		
		addNamedPoint("WSAR_Cabinet",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WSAL_Cabinet",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WSBR_Cabinet",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WSBL_Cabinet",new Point3f(0.0f,0.0f,0.0f));
		
		addNamedPoint("WSAR",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WSAL",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WSBR",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WSBL",new Point3f(0.0f,0.0f,0.0f));
		
		addNamedPoint("WSAR2",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WSAL2",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WSBR2",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WSBL2",new Point3f(0.0f,0.0f,0.0f));

		addNamedPoint("WSARF2",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WSALF2",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WSBRF2",new Point3f(0.0f,0.0f,0.0f));
		addNamedPoint("WSBLF2",new Point3f(0.0f,0.0f,0.0f));
		}
	
	/**
	 * Default distance the cabinet snap points are set in from a wall end.
	 */
	private float getCabinetOffset()
		{
		return 10;
		}

	/**
	 * Local frame: x runs along the wall from the start, y across it and z upward. For a wall 120
	 * long and 4 thick whose start intersection is not straight, WSAL_Cabinet is at (10, 2, 0),
	 * WSAR_Cabinet at (110, 2, 0) and WSAL2 at (0, 2.375, 0). The F2 points sit on the faces at
	 * ±Y/2, the same spots as WSAL, WSAR, WSBR and WSBL.
	 */
	protected void calculateNamedPoints()
		{
		// set up the named points of the wall
		getNamedPointLocal("P1").set(0, 0, getZDimension());

		getNamedPointLocal("WCL").set(0,0,0);
		getNamedPointLocal("WCR").set(getXDimension(),0,0);
			
		// cabinet left-side depth snap ( top part and bottom part )
		float startCabinetOffsetToUse = getCabinetOffsetBasedOnIntersection(getStartIntersection());
		// The A and B names pair with +Y and -Y as written, so the cabinet line near the start
		// runs from +Y/2 to -Y/2 at the start offset.
		getNamedPointLocal("WSAL_Cabinet").set(startCabinetOffsetToUse, getYDimension()/2,0);
		getNamedPointLocal("WSBR_Cabinet").set(startCabinetOffsetToUse, -getYDimension()/2,0);

		// cabinet right-side depth snap ( top part and bottom part )
		float endCabinetOffsetToUse = getCabinetOffsetBasedOnIntersection(getEndIntersection());
		getNamedPointLocal("WSAR_Cabinet").set(getXDimension() - endCabinetOffsetToUse,getYDimension()/2,0);
		getNamedPointLocal("WSBL_Cabinet").set(getXDimension() - endCabinetOffsetToUse,-getYDimension()/2,0);
		
		// cabinet left top and right top side
		getNamedPointLocal("WSAL").set(0, getYDimension()/2,0);
		getNamedPointLocal("WSAR").set(getXDimension(), getYDimension()/2,0);

		// cabinet left bottom and right bottom side
		getNamedPointLocal("WSBR").set(0, -getYDimension()/2,0);
		getNamedPointLocal("WSBL").set(getXDimension(), -getYDimension()/2,0);
		
		// cabinet - left top, right top side, left bottom & right bottom (0.375 inches further apart
		// than wall ) for rotation when cabinet to cabinet snap and has left side pass right side or
		// vice-versa including bottom.
		getNamedPointLocal("WSAL2").set(0, (getYDimension()/2)+0.375f,0);
		// The 0.375 extra offset keeps these lines just off the wall faces.
		getNamedPointLocal("WSAR2").set(getXDimension(), (getYDimension()/2)+0.375f,0);
		getNamedPointLocal("WSBR2").set(0, -((getYDimension()/2)+0.375f),0);
		getNamedPointLocal("WSBL2").set(getXDimension(), -((getYDimension()/2)+0.375f),0);
		
		// cabinet - left top, right top side, left bottom, and right bottom
		getNamedPointLocal("WSALF2").set(0, (getYDimension()/2),0);
		getNamedPointLocal("WSARF2").set(getXDimension(), (getYDimension()/2),0);
		getNamedPointLocal("WSBRF2").set(0, -((getYDimension()/2)),0);
		getNamedPointLocal("WSBLF2").set(getXDimension(), -((getYDimension()/2)),0);
		}
	
	/**
	 * A missing intersection and a non-straight intersection both give the default offset of 10;
	 * only a straight (180 degree) intersection gives 0, so cabinets can run straight through the
	 * joint.
	 */
	private float getCabinetOffsetBasedOnIntersection(
		AbstractIntersection intersection)
		{
		float cabinetOffsetToUse;

		// without an intersection use the default cabinet offset
		if( intersection == null )
			{
			cabinetOffsetToUse = getCabinetOffset();
			}
		else
			{
			// a straight (180 degree) intersection needs no cabinet offset
			if( intersection.is180DegreeIntersection())
				{
				cabinetOffsetToUse = 0.0f;
				}
			else
				{
				cabinetOffsetToUse = getCabinetOffset();
				}
			}
		return cabinetOffsetToUse;
		}

	/**
	 * Compares the identity hash with a fixed value; solve only uses the result to decide whether
	 * to print the segment buckets.
	 */
	public boolean isDebugEntity()
		{
		return this.hashCode() == 1386764;
		}

	/**
	 * Order matters here. The length change has to be measured before the old points are
	 * overwritten; the sub walls must be validated before segments are pulled into buckets; and
	 * the buckets must be filled before the inherited solve so that segments whose sub wall
	 * changed can be destroyed afterwards.
	 */
	public void solve()
		{		
		readdSegments = false;
		float changeInLength = 0.0f;
		
		// The length change is only measured when the start has moved by more than 0.001. With the
		// old start at (0,0), the old end at (100,0) and the new start at (10,0), the old length
		// is 100, the new one 90, and changeInLength is -10. If only the end moved, changeInLength
		// stays 0.
		if (!MathUtilities.isSamePoint(getStartPoint3f(), getOldStartPoint(), 0.001f))
			{
			float oldLength = MathUtilities.calculateLength(getOldStartPoint(), getOldEndPoint());
			float newLength = MathUtilities.calculateLength(getStartPoint3f(), getEndPoint3f());
			setOldStartPoint(getStartPoint3f());
			setOldEndPoint(getEndPoint3f());
			
			// After this step the old points equal the current ones, so the next solve sees no
			// change unless an end moves again.
			changeInLength = newLength - oldLength;
			}
		
		// The flag is read once here, before any children are touched, and is later handed to the
		// trigger space manager so it rebuilds trigger spaces only for a modified wall.
		boolean modified = isModified();
		
		if (modified)
		{
			//--------------------------------------------------------------------------------
			// first make sure our frame style doesn't have any conflicts
			validateFrameStyle();
			
			//--------------------------------------------------------------------------------
			// for new solve create a big set of all walls to be re-read for validation.
			List walls = new LinkedList();
			// Under the new solve mode, every segment is snapshotted before the sub walls are
			// rebuilt, so the same segment objects can be placed back afterwards.
			if (AbstractSubWall.DEBUG_NEW_SOLVE)
			{			
				Iterator subWalls = getSubWalls().iterator();
				while (subWalls.hasNext())
				{
					AbstractSubWall subWall = (AbstractSubWall) subWalls.next();
					walls.addAll(subWall.getSegments());
				}
			}
		
			//--------------------------------------------------------------------------------
			// validate our sub walls so when we pull segments they have the right length.
			validateSubWalls(changeInLength);
			
			// put the collected segments back into the sub walls
			if (readdSegments)
			{
				if (AbstractSubWall.DEBUG_NEW_SOLVE)
				{
					// put the segments back into our sub walls.
					Iterator wallIt = walls.iterator();
					while (wallIt.hasNext())
					{
						AbstractWallSegment wall = (AbstractWallSegment) wallIt.next();
						
						// need to ensure the world space & local space bases agree
						wall.setBasePoint(this.convertPointToLocal(wall.getBasePointWorldSpace()));
					}
					
					readdSegments(walls);
				}
			}
			
			// Runs whenever the wall is modified, whether or not the segments were put back.
			validateChildTypes();
		}

		//--------------------------------------------------------------------------------
		// go through sub walls and pull segments that have changed lengths.
		// pull fixed segments and keep the stacks list separate.
		collectSegmentsFromAllSubWalls(changeInLength);
		
		if( isDebugEntity() )
			{
			// collect the segments for each sub wall before solve
			Iterator i = getSubWalls().iterator();
			while( i.hasNext())
				{
				((AbstractSubWall)i.next()).getSegments();
				}
	
			// print the segment buckets for debug
			printSegmentBuckets();
			}
		
		// The inherited solve runs only after the buckets are filled, so the solve of the children
		// can use the bucketed segments.
		super.solve();
		
		if( isDebugEntity() )
			{
			printSegmentBuckets();
			}
		
		// Recomputed after the inherited solve so that it holds the length the children were
		// solved against.
		updateLengthAttribute();
		
		
		// buckets that used "new Solve" will destroy on their own.
		// by the validate function
         Collection fixedSegmentsList = getSegmentsToDestroy(fixedSegments);
         Collection modifiedSegmentsList = getSegmentsToDestroy(modifiedSegments);
         Collection unmodifiedSegmentsList = getSegmentsToDestroy(unModifiedSegments);
         Collection specialSegmentsList = getSegmentsToDestroy(specialRemainderSegments);
		
		if (AbstractSubWall.DEBUG_NEW_SOLVE == false)
		{
			// Under the new solve mode the buckets are neither destroyed nor cleared here.
			emptyBuckets(fixedSegmentsList,	modifiedSegmentsList, unmodifiedSegmentsList, specialSegmentsList);
		}
		
		
		// alert neighbors we're solved and the lengths are updated for proper snapping/adjust points.
		cleanUpAnyOverlappingSegments();
		// Intersections of this wall whose hasChanged reports true are flagged modified, so they
		// solve against the updated length.
		setChangedIntersectionsModified();
		
		// Snap points are refreshed from the end segments just solved.
		updateSnappingPoint();
		
		// cut old trigger spaces and recalucate the new / current ones if we've been modified.
		triggerSpaceManager.handleTriggerSpaces(modified);
		
		// Runs last, once child positions are final, because each auto dimension measures a
		// child's local x.
		drawAutoDimensions();
		}
	
	public void collectTriggerDebugInfo(
		Collection<TriggerManager> allTriggerManagers,
		Collection<TriggerInterface> managerlessTriggers,
		Collection<TriggerInterface> removedTriggers,
		Collection<TriggerRequest> removedContainers)
		{
		super.collectTriggerDebugInfo(allTriggerManagers, managerlessTriggers, removedTriggers, removedContainers);
		
		triggerSpaceManager.collectTriggerDebugInfo(allTriggerManagers, managerlessTriggers, removedTriggers, removedContainers);
		}
	
	@Override
	public void afterSolve(Collection<EntityObject> eobjects)
		{
		super.afterSolve(eobjects);
		
		updateGrips(null);
		}
	
	/**
	 * Every descendant accepted by the wall auto-dimension filter gets a dimension line, stacked
	 * outward: the first at offset 15, then 31, 47 and so on in 16-unit steps. Dimensions whose
	 * entity is no longer found are destroyed at the end.
	 */
	public void drawAutoDimensions()
		{
		if (autoDimensions == null)
			{
			autoDimensions = new HashMap<TransformableEntity, IceDimension>();
			}
		
		HashSet<TransformableEntity> live = new HashSet<TransformableEntity>();
		
		// The filter decides which descendants count; the resulting set is what
		// destroyDeadDimensions keeps alive.
		Iterator children = getAllDescendantsOfType(new WallAutoDimensionableFilter());
		float offset = 15;
		while (children.hasNext())
			{
			TransformableEntity child = (TransformableEntity) children.next();
			live.add(child);
			calculateDimension(child, offset);
			offset += 16;
			}
		
		// The children found in this pass are the live set, so a child removed from the wall loses
		// its dimension here.
		destroyDeadDimensions(live);
		}

	/**
	 * Dead keys are gathered in one pass and removed in a second, because removing entries from a
	 * HashMap while iterating its key set would throw ConcurrentModificationException.
	 */
	private void destroyDeadDimensions(Set<TransformableEntity> live)
		{
		// first, destroy dead dimensions
		ArrayList<TransformableEntity> dead = new ArrayList<TransformableEntity>();
		for (TransformableEntity dim : autoDimensions.keySet())
			{
			if (!live.contains(dim))
				{
				dead.add(dim);
				}
			}
		
		// remove the dead dimensions
		for (TransformableEntity delete : dead)
			{
			autoDimensions.get(delete).destroy();
			autoDimensions.remove(delete);
			}
		}

	/**
	 * p2 is the child's origin in this wall's local space, and its x is the distance measured from
	 * the wall start. A missing AutoDimensionDirection attribute leaves any existing dimension
	 * untouched. With End on a wall 120 long and a child at x 30, p1.x becomes 120 and the value
	 * 90.
	 */
	private void calculateDimension(TransformableEntity child, float offset)
		{
		Point3f p1 = new Point3f();
		Point3f p2 = MathUtilities.convertSpaces(new Point3f(), child, this);
		
		float dimension = p2.x;
		
		Attribute ae = child.getAttributeObject("AutoDimensionDirection");
		if (ae != null)
			{
			IceDimension dim = autoDimensions.get(child);
			
			// The value None removes an existing dimension and creates no new one.
			if (ae.getValueAsString().equals("None"))
				{
				if (dim != null)
					{
					dim.destroy();
					autoDimensions.remove(child);
					}
				}
			else
				{
				// For End the first extension point moves to the wall end and the distance is
				// measured back from it; Math.abs keeps the value positive if the child sits past
				// the end.
				if (ae.getValueAsString().equals("End"))
					{
					p1.x = getLength();
					dimension = Math.abs(getLength() - dimension);
					}
				
				// The text point is placed at half the dimension value, at the stacking offset
				// from the line.
				Point3f point2D = new Point3f(dimension/2, offset, 0);
				MathUtilities.point3fAdd(point2D, new Point3f());
				
				// A dimension is created once per child and the wall listens to it, so nodeMoved
				// can redraw; later passes only move the existing dimension's points and value.
				if (dim == null)
					{
					IceDimension id = new IceDimension(this, p1, p2, point2D, dimension);
					autoDimensions.put(child, id);
					id.addIceNodeListener(this);
					}
				else
					{
					dim.setExtLine1Point(p1);
					dim.setExtLine2Point(p2);
					dim.setClickedPoint(point2D);
					dim.setDimension(dimension);
					}
				}
			}
		}
	
	/**
	 * Any listened dimension node moving triggers a full recalculation of every auto dimension,
	 * not just the moved one.
	 */
	public void nodeMoved(Point3f oldPoint, Point3f newPoint)
		{
		drawAutoDimensions();
		}
	
	@Override
	public void cutTriggers()
		{
		super.cutTriggers();
		triggerSpaceManager.cutTriggers();
		}
	
	private void validateFrameStyle()
	{
		// no frame style validation is done at present
	}
	
	/**
	 * Open-interval test around the extrusion centre. With centre 10 and size 4 it is true for 8 <
	 * v < 12, and false at exactly 8 or 12.
	 */
	private boolean checkIfHitsExtrusions(float extrusionCenter, float extrusionSize,
			float UseBaseOnlyCenter)
	{
		if ((UseBaseOnlyCenter < (extrusionCenter + extrusionSize / 2))
				&& (UseBaseOnlyCenter > (extrusionCenter - extrusionSize / 2)))
		{
			return true;
		}
		return false;
	}

	/**
	 * Each sub wall resolves its own overlaps; sub walls are handled one by one in child order.
	 */
	public void cleanUpAnyOverlappingSegments()
		{
		Vector subwalls = getSubWalls();
		
		for (int i = 0; i < subwalls.size(); i++)
			{
			((AbstractSubWall)subwalls.get(i)).cleanUpOverlappingSegments();
			}
		}
	
	/**
	 * Sub walls are compared by point-to-line distance between their world-space ends; only a sub
	 * wall closer than 50 can be returned, otherwise the result is null.
	 */
	@Override
	public AbstractSubWall findCloseSubWall(Point3f p)
	{
		AbstractSubWall closest = null;
		// Acts as the search radius: a strictly smaller distance is needed to replace the current
		// best.
		float closestDistance = 50.0f;

		float distance = 0.0f;

		for(AbstractSubWall sub: getSubWalls())
		{
			distance = MathUtilities.calculateDistanceFromPointToLine(p,convertPointToWorldSpace(sub.getStartPoint()), convertPointToWorldSpace(sub.getEndPoint()));

			if (distance<closestDistance)
			{
				closestDistance = distance;
				closest = sub;
			}
		}

		return closest;
	}
	
	// on undo the cloned children are added back in reverse order
	@Override
    public void adoptChildren(AbstractWallSet adoptee, int addMode, boolean isUndo)
	{
		// When not undoing, children are added in the adoptee's iterator order.
		if(isUndo)
		{
			for(int i=adoptee.getClonedChildrenVector().size()-1;i>=0;i--)
			{
				EntityObject ob = adoptee.getClonedChildrenVector().get(i);
				addToTree(ob,addMode);
			}			
		}
		else
		{
			Iterator it = adoptee.getClonedChildren();
			while(it.hasNext())
			{
				EntityObject ob = (EntityObject)it.next();
				addToTree(ob,addMode);
			}						
		}
	}
	
	/**
	 * Only intersections whose hasChanged reports true are flagged; the rest keep their current
	 * state.
	 */
	protected void setChangedIntersectionsModified()
	{
		Vector<AbstractIntersection> iSectors = getWallSnapSet().getIntersectionsForWall(this);
		for(AbstractIntersection iSector:iSectors)
		{
			if(iSector.hasChanged())
				iSector.setModified(true);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
	}	

	/**
	 * Reads the bucket's info records and keeps only the segments whose sub wall was modified; the
	 * bucket itself is not changed.
	 */
	private Collection<AbstractWallSegment> getSegmentsToDestroy(SegmentBucket segmentBucket)
	{
		Collection<AbstractWallSegment> list = new Vector<AbstractWallSegment>();
		Collection<SegmentBucketInfo> infos = segmentBucket.getSegmentBucketInfos();
		for(SegmentBucketInfo info:infos)
		{
			// A segment of an unmodified sub wall stays alive even though it is in a bucket.
			if(info.subWallModified)
				list.add(info.segment);
		}
		return list;
	}

	protected void destroySegments(Collection<AbstractWallSegment> list)
	{
		for(AbstractWallSegment segment:list)
		{
			segment.destroy();
		}
	}

	/**
	 * Destroys the four collections and then clears all four buckets, so the bucket keys do not
	 * outlive the segments they point to.
	 */
	protected void emptyBuckets(Collection<AbstractWallSegment> fullSegmentsBucket, Collection<AbstractWallSegment> pieSegmentsSideABucket, Collection<AbstractWallSegment> pieSegmentsSideBBucket, Collection<AbstractWallSegment> startingWinesBucket)
	{
		//destroy unused 3D stuff
		destroySegments(fullSegmentsBucket);
		destroySegments(pieSegmentsSideABucket);
		destroySegments(pieSegmentsSideBBucket);
		destroySegments(startingWinesBucket);

		clearAllSegmentBuckets();	
	}
	
	/**
	 * Returns the factory's sorted list for this wall as is; no filtering happens here.
	 */
	@Override
	public Vector<AbstractIntersection> filterIntersections()
	{
		Vector<AbstractIntersection> wallPoints	= getWallSnapSet().getIntersectionFactory().getSortedIntersectionsForWall(this);
		return wallPoints;
	}
	
	/**
	 * Keeps only intersections within 0.001 of an end: a start match is put at the front and an
	 * end match is appended, so interior intersections are dropped. With several start matches the
	 * last one found ends up first.
	 */
	public Vector<AbstractIntersection> sortIntersections()
	{
		Vector<AbstractIntersection> unsortedPoints = filterIntersections();
		Vector<AbstractIntersection> sortedPoints = new Vector<AbstractIntersection>(unsortedPoints.size());
		
		for(AbstractIntersection intersection:unsortedPoints)
		{
			// A start match is inserted at index 0 and pushes earlier entries back.
			if(MathUtilities.isSamePoint(intersection.getBasePoint3f(),getStartPoint3f(),0.001f))
			{
				sortedPoints.add(0,intersection);
			}
			else 
			{
				if(MathUtilities.isSamePoint(intersection.getBasePoint3f(),getEndPoint3f(),0.001f))
				{
					sortedPoints.add(intersection);
				}
			}
		}
		
		return sortedPoints;
	}
	
	/**
	 * Relies on the factory's sort order; an empty list gives null instead of throwing.
	 */
	public AbstractIntersection getFirstIntersection()
	{
		Vector<AbstractIntersection> wallPoints	= getWallSnapSet().getIntersectionFactory().getSortedIntersectionsForWall(this);

		if(wallPoints.size()==0)
			return null;

		return wallPoints.firstElement();
	}

	public AbstractIntersection getLastIntersection()
	{
		Vector<AbstractIntersection> wallPoints	= getWallSnapSet().getIntersectionFactory().getSortedIntersectionsForWall(this);

		if(wallPoints.size()==0)
			return null;

		return wallPoints.lastElement();
	}
	
	/**
	 * Accepts the first sorted intersection only if it lies within 3 of the start, a much looser
	 * tolerance than the 0.001 used in sortIntersections.
	 */
	@Override
	public AbstractIntersection getStartIntersection()
	{
		AbstractIntersection start = getFirstIntersection();

		if(start!=null)
		{
			// If the first intersection is not at the start, the result is null even when another
			// one is.
			if(MathUtilities.isSamePoint(start.getBasePoint3f(),getStartPoint3f(),3))
				return start;
			else
				return null;
		}
		
		return null;
	}

	@Override
	public AbstractIntersection getEndIntersection()
	{
		AbstractIntersection last = getLastIntersection();

		if(last!=null)
		{
			if(MathUtilities.isSamePoint(last.getBasePoint3f(),getEndPoint3f(),3))
				return last;
			else
				return null;
		}
		
		return null;
	}
	
	/**
	 * Intersections at either end of the wall always break it; an interior one breaks it only if
	 * wallShouldBreak agrees. The input order is kept, which calculateSubWalls relies on.
	 */
	public Vector<AbstractIntersection> getBreakingIntersections(Vector<AbstractIntersection> intersections)
	{
		Vector<AbstractIntersection> breakingIntersections	= new Vector<AbstractIntersection>();
		AbstractIntersection intersection						= null;
		
		for (int i = 0; i < intersections.size(); i++)
		{
			intersection = intersections.elementAt(i);

			//if this is an endpoint; vertices will extend to this point
			//we shall BREAK
			if (isEndIntersection(intersection.getBasePointWorldSpace()))
			{
				breakingIntersections.addElement(intersection);
			}
			else
			{
				// The intersection decides for itself whether it splits this wall.
				if(intersection.wallShouldBreak(this))
				{
					breakingIntersections.addElement(intersection);
				}
			}
		}
		
		return breakingIntersections;
	}
	
	/**
	 * Uses a tolerance of 0.01 against the current start and end.
	 */
	private boolean isEndIntersection(Point3f intersectionPoint)
	{
		if (!MathUtilities.isSamePoint(getStartPoint3f(), intersectionPoint, 0.01f) && !MathUtilities.isSamePoint(getEndPoint3f(), intersectionPoint, 0.01f))
		{
			return false;
		}

		return true;
	}
	
	//each subwall spans two consecutive intersections; arms are attached at both ends
	private void calculateSubWalls(@SuppressWarnings("rawtypes") Vector subSegments)
	{
		// Sub wall i runs from breaking intersection i to intersection i+1, so the vector must
		// hold at least one more entry than there are sub walls; validateSubWalls sizes the sub
		// wall list to keep that true. Fewer than two intersections leave all sub walls unchanged.
		AbstractIntersection previousIntersection = null;
		AbstractIntersection currentIntersection = null;
		
		int assemblyOrder = 0;
		
		// With fewer than two intersections no sub wall has both a start and an end to span.
		if(subSegments.size()>=2)
		{
			// Sub walls are matched to intersection pairs by their position in the child list.
			for(int i=0;i<getSubWalls().size();i++)
			{
				AbstractSubWall subWall	= getSubWalls().elementAt(i);
				previousIntersection	= (AbstractIntersection)subSegments.elementAt(i);
				currentIntersection	= (AbstractIntersection)subSegments.elementAt(i+1);
	
				if(previousIntersection!=null && currentIntersection!=null)
				{
					subWall.setStartIntersection(previousIntersection);
					// The arm at the sub wall's start faces along the wall; the arm at its end
					// uses the wall rotation plus π, normalized, so the two arms of one sub wall
					// point in opposite directions.
					handleSubWallIntersection(previousIntersection, subWall, getRotationWorldSpace(), AbstractIntersectionArm.SubwallLocation.SUBWALL_START);
					subWall.setEndIntersection(currentIntersection);
					handleSubWallIntersection(currentIntersection, subWall, MathUtilities.normalizeRotation(getRotationWorldSpace()+(float)(Math.PI)), AbstractIntersectionArm.SubwallLocation.SUBWALL_END);
	
					Point3f intersection1 = previousIntersection.getBasePoint3f();
					Point3f intersection2 = currentIntersection.getBasePoint3f();
	
					// The intersection base points are converted with this wall's world matrix
					// before their x is adjusted.
					Point3f modifiedIntersection1 = MathUtilities.convertSpaces(intersection1, getEntWorldSpaceMatrix());
					Point3f modifiedIntersection2 = MathUtilities.convertSpaces(intersection2, getEntWorldSpaceMatrix());
					
					// Each end is pulled back by its intersection's pull-back: intersections at x
					// 0 and 120 with pull-backs 2 and 3 give a sub wall from 2 to 117.
					modifiedIntersection1.x += previousIntersection.getPullBack(AbstractIntersectionArm.SubwallLocation.SUBWALL_START, subWall);
					modifiedIntersection2.x -= currentIntersection.getPullBack(AbstractIntersectionArm.SubwallLocation.SUBWALL_END, subWall);
	
					subWall.setStartPoint(modifiedIntersection1);
					subWall.setEndPoint(modifiedIntersection2);
	
					// Numbering follows child order, starting at 0 for each call.
					subWall.setAssemblyIndex(assemblyOrder++); //this will give the subwall its marking on the wall
					
					subWall.setFrameStyle(getFrameStyle());
				}
			}
		}
	}
	
	//This handles arm creation and the arm settings.
	protected void handleSubWallIntersection(AbstractIntersection intersection, AbstractSubWall subWall, float rotation, AbstractIntersectionArm.SubwallLocation location)
	{
		// addArm is called first, and findArm then looks up the same rotation, so the arm found is
		// the one just added or an existing arm at that angle. The segment type comes from the sub
		// wall segment nearest the intersection's position.
		if (intersection != null)
		{
			// The parent wall set and the rotation identify the arm.
			intersection.addArm(subWall.getMyParentWallSet(), rotation);
			AbstractIntersectionArm arm = intersection.findArm(rotation);
			arm.setSubWall(subWall);
			
			// The intersection's origin is converted to solution space before the nearest segment
			// is looked up.
			String segmentType = intersection.getWallTypeAsString(subWall.getSegmentAt(MathUtilities.convertSpaces(new Point3f(), intersection, getSolution())), this);
			arm.setSegmentType(segmentType);
			arm.setCeilingType(intersection.getCeilingConditionType(subWall));
			arm.setLocationOnSubwall(location);
		}
	}
	
	/**
	 * Falls back to a freshly built snap set only when the inherited lookup finds none.
	 */
	@Override
	public SnapSetEntity getSnapSet()
	{
		SnapSetEntity snapSet = super.getSnapSet();

		if(snapSet==null)
			snapSet = buildSnapSet();

		return snapSet;
	}
	
	/**
	 * Creates a general snap set named after this wall's id and adds this wall to it.
	 */
	public SnapSetEntity buildSnapSet()
	{
		SnapSetEntity aSnapSet = null;
		// The type is looked up by name in the solution's type registry.
		aSnapSet = new GeneralSnapSet("WallSnapSet - for " + id, Solution.typeObjectByName("DWL_WallSnapSetType"));				
		aSnapSet.addToTree(this);
		return aSnapSet; 
	}
			
	// ///////////////////////////////////////////////////////////////////
	// -------------------------------------------------------------------
	// ---------------------Snappable Implementation----- ----------------
	// -------------------------------------------------------------------
	// ///////////////////////////////////////////////////////////////////
	
	@Override
	public Point3f getStartPoint3f()
	{
		// A copy, so changing the result does not move the wall.
		return startPoint.getCopyPoint();
	}
	
	/**
	 * The live undo-aware point; writing to it bypasses the setters and so skips the modified flag
	 * and the intersection move.
	 */
	public Point3fWithUndo getStartPoint()
	{
		return startPoint;
	}

	@Override
	public Point3f getEndPoint3f()
	{
		return endPoint.getCopyPoint();
	}
	
	public Point3fWithUndo getEndPoint()
	{
		return endPoint;
	}

	/**
	 * Goes through the Point3f overload, so the 0.01 same-point check also applies to undo points.
	 */
	@Override
	public void setStartPoint(Point3fWithUndo undo)
	{
		setStartPoint(undo.getCopyPoint());
	}

	@Override
	public void setStartPoint(Point3f p)
	{
		// A point within 0.01 of the current start is ignored completely: no modified flag and no
		// intersection move.
		if(!MathUtilities.isSamePoint(p,getStartPoint3f(),0.01f))
		{
			setStartPoint(p.x, p.y, p.z);
		}
	}

	@Override
	public void setStartPoint(float x, float y, float z)
	{
		setStartPoint(x, y, z, false);
	}

	/**
	 * doNotUpdateIntersection is true when loading from XML and whenever a caller moves
	 * intersections itself.
	 */
	public void setStartPoint(float x, float y, float z, boolean doNotUpdateIntersection)
	{
		// Marking the wall modified first also marks its snap set and detail children, through the
		// setModified override.
		setModified(true);
		// The previous start is saved before it is overwritten; both solve and the intersection
		// move need it.
		setOldStartPoint (new Point3f(startPoint.getCopyPoint()));
		startPoint.set(x, y, z);
		iLine.setStartPointNoCalculate(x, y, z);
		// iLine gets the point without recalculating, and this calculate refreshes snap points and
		// selection cubes in one pass.
		calculate();
            

		// The shared intersection is moved from the old start to the new one, so walls that join
		// there follow along.
		if(!doNotUpdateIntersection)
		{
			if(getWallSnapSet()!=null)
			{
				IntersectionFactory it = getWallSnapSet().getIntersectionFactory();
				if(it!=null)
				{
					it.moveIntersection(oldStartPoint, startPoint);
				}
			}
		}
	}

	@Override
	public void setEndPoint(Point3fWithUndo undo)
	{
		setEndPoint(undo.getCopyPoint());
	}

	@Override
	public void setEndPoint(Point3f p)
	{
		if(!MathUtilities.isSamePoint(p,getEndPoint3f(),0.01f))
		{
			setEndPoint(p.x, p.y, p.z);
		}
	}

	@Override
	public void setEndPoint(float x, float y, float z)
	{
		setEndPoint(x, y, z, false);
	}

	/**
	 * Same steps as the start-point setter, applied to the end, oldEndPoint and the end
	 * intersection.
	 */
	public void setEndPoint(float x, float y, float z, boolean doNotUpdateIntersection)
	{
		setModified(true);
		setOldEndPoint(new Point3f(endPoint.getCopyPoint()));
		endPoint.set(x, y, z);
		iLine.setEndPointNoCalculate(x, y, z);
		calculate();
		
		if(!doNotUpdateIntersection)
		{
			if(getWallSnapSet()!=null)
			{
				IntersectionFactory it = getWallSnapSet().getIntersectionFactory();
				if(it!=null)
				{
					it.moveIntersection(oldEndPoint, endPoint);
				}
			}
		}	
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.EntityObject#setBasePoint(float, float, float)
	 * If the basepoint is changed then the snapping point is updated as well.
	 */
	@Override
	public void setBasePoint(float x, float y, float z)
	{
		// The snap points are stored in world space, so they are recomputed whenever the base
		// point moves.
		super.setBasePoint(x, y, z);
		updateSnappingPoint();
	}
	
	/**
	 * Snap points and selection cubes depend on the new dimensions, so they are refreshed right
	 * after the inherited calculate.
	 */
	@Override
	public void calculate()
	{
		super.calculate();
		updateSnappingPoint();
		calcStartEndSelectionCubeSize();
	}

	/**
	 * X is the end-to-end length; Y and Z come from attributes through setDimensionFromAttributes.
	 * The centre is (X/2, 0, Z/2), except for the option checked below.
	 */
	@Override
	protected void calculateDimensionsCenterPoint()
	{
		// Measured in 3D, so a height difference between the two ends adds to the length.
		setXDimension(MathUtilities.calculateLength(getStartPoint3f(), getEndPoint3f()));
		setDimensionFromAttributes();
		Point3f centerLocal = new Point3f(getXDimension() * 0.5f, 0.0f, getZDimension() * 0.5f);

		// For this option the centre moves to one face: with Y 1.58 it sits at y -0.79 on side A
		// and +0.79 otherwise.
		if(getCurrentOption().getId().equals("DWL_CW_WallSet"))
		{
			float centerYLocal = -getYDimension() * 0.5f;
			
			try
			{
				if (!getFirstSubWall().getFirstWallSegment().isSideA())
				{
					centerYLocal = -centerYLocal;
				}
			}
			catch (NullPointerException e1)
			{
				//no first subwall or segment: keep the default side
			}
			
			centerLocal = new Point3f(getXDimension() * 0.5f, centerYLocal, getZDimension() * 0.5f);
		}
		
		setGeometricCenterPointLocal(centerLocal);
	}
	
	/**
	 * Only calls the sorted-intersection lookup and prints this wall's hash.
	 */
	private void debugWallIntersections()
	{
		getWallSnapSet().getIntersectionFactory().getSortedIntersectionsForWall(this);
		System.out.println("Wall: "+this.hashCode());
	}
	
	public void resetPaintableNode()
	{
	}

	/**
	 * Rebuilds only when dirty for this view id; otherwise only the children draw themselves. The
	 * children and the shadow go into a fresh group, which is wrapped in a switch with an empty
	 * group at index 0 and the wall group at index 1, index 1 being the one shown.
	 */
	@Override
	public void draw3D(Group objParentGroup, int snapOID)
	{
		// destroy3D runs first so the old wall group, the iLine nodes and the grips are released
		// before new ones are made.
		if (isDirty(snapOID))
		{
			destroy3D();
			
			super.draw3D(objParentGroup, snapOID);
			
			// Children draw into this group, so hiding the switch hides them as well.
			wallGroup = new Group();
			
			for (int i = 0; i < getChildCount(); i++)
			{
				EntityObject child = getChildEntityAt(i);
				child.draw3D(wallGroup, snapOID);
			}
			
			WallShadow shadows = createWallShadow();
			if (shadows != null)
			{
				wallGroup.addChild(shadows);
			}
			
			//create the switch
			layer3DSwitch = new Switch();                    
			// Index 0 holds an empty group so the switch can show nothing.
			layer3DSwitch.addChild(new Group());  
			layer3DSwitch.addChild(wallGroup);
			layer3DSwitch.setWhichChild(1);	
			
			iceBranch.addChild(layer3DSwitch);
	
			// Intersections draw into the parent group, not into the switch, so they stay visible
			// when the switch shows index 0.
			Vector<AbstractIntersection> intersections = getSnapSet().getIntersectionsForWall(this);
			for (AbstractIntersection point : intersections)
			{
				point.draw3D(objParentGroup, snapOID);
			}

			// The branch is attached only after the switch has been added to it.
			objParentGroup.addChild(iceBranch);
			
			iLine.draw3D(objParentGroup,snapOID);
			if(leftWidthGrip3d!=null && rightWidthGrip3d!=null)
			{
				leftWidthGrip3d.draw3D(objParentGroup,snapOID);
				rightWidthGrip3d.draw3D(objParentGroup,snapOID);
			}
			// The height grip is drawn in 3D whether or not width grips exist.
			if(heightGrip!=null)
				heightGrip.draw3D(objParentGroup,snapOID);
			setNotDirty(snapOID);
		}
		else
			drawChildren3D(objParentGroup,snapOID);
	}
	
	// If true, draws the wall shadow in the 3D view.
	@Override
	public void setDrawWallShadow3D(boolean b)
	{
		drawWallShadow3D = b;
	}
	
	/**
	 * Returns null when shadows are disabled. The two appearances are loaded once, on first use,
	 * and the end appearance is passed for both ends.
	 */
	protected WallShadow createWallShadow()
	{
		WallShadow shadows = null;
		if (drawWallShadow3D)
		{
			if (endShadowApp == null)
			{
				endShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallEndShadow.tga");
			}
			if (middleShadowApp == null)
			{
				middleShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallCenterShadow.tga");
			}
			// Spans the current world start and end points.
			shadows = new WallShadow(getStartPoint3f(), getEndPoint3f(), 1, 4, 20, middleShadowApp, endShadowApp, endShadowApp);
		}
		return shadows;
	}

	/**
	 * Builds a translate, rotate, scale chain around one leased model. The inner transform centres
	 * it at X/2 and stretches it along x to the length minus 1.375, and the outer translation maps
	 * plan (x, y) to scene (x, height, -y).
	 */
	public void hackedTopGasketDraw(Group objParentGroup, int snapOID)
	{
		TransformGroup objRotGroup   = new TransformGroup();
        objTransGroup  = new TransformGroup();
		objScaleGroup = new TransformGroup();
		TransformGroup invertScaleGroup = new TransformGroup();
        model3D = new Group();
        
		Transform3D objTransform  = new Transform3D();
        Transform3D objRotation   = new Transform3D();
		Transform3D invertTransform  = new Transform3D();
		Transform3D invertScaleTransform  = new Transform3D();

		//master gasket
		Group test = AssetCache.getAssetCache().leaseASE(new File(Path.THREE_D_EXTRUSIONS,"CeilingTrim.ASE"));

		// Scaling happens on the inner group, so the translation and the rotation outside it are
		// not stretched.
		objTransform.setTranslation(new Vector3f(getXDimension()/2,-.95f,0.0f)); 
		objTransform.setScale(new Vector3d(getXDimension()-1.375f,1.0d,1.0d));
		invertScaleGroup.addChild(test);
		invertScaleGroup.setTransform(objTransform);
		objScaleGroup.addChild(invertScaleGroup);
		objScaleGroup.setName("objScaleGroup");
		invertScaleTransform.setScale(new Vector3d(1,1,1));
		objScaleGroup.setTransform(invertScaleTransform);
		
		if(objScaleGroup.getParent()!=objRotGroup)
			objRotGroup.addChild(objScaleGroup);
		
        objRotation.rotY(getRotation());
        objRotGroup.setTransform(objRotation);
        
        // Plan y becomes negative scene z and the wall height becomes scene y, which puts the
        // result on top of the wall.
        invertTransform.setTranslation(new Vector3f(getBasePoint3f().x, getZDimension(), -getBasePoint3f().y));
        objTransGroup.setTransform(invertTransform);
        objRotGroup.setName("objRotGroup");

        if (objRotGroup.getParent() != objTransGroup)
        {
        	objTransGroup.addChild(objRotGroup);	
        }
        
        objTransGroup.setName("objTransGroup");
        
        objParentGroup.addChild(objTransGroup);       
	}
	
	/**
	 * Replaces the inherited default layer name with a fixed one when it matches a short code,
	 * ignoring case.
	 */
	@Override
	public String getDefaultLayerName()
	{
		String s = super.getDefaultLayerName();
		
		if(s.equalsIgnoreCase("DWL"))
			s = "LANMEREX Walls";
		
		return s;
	}
	
	/**
	 * Children draw first on every call. The wall's own line node is rebuilt only when dirty,
	 * while the auto dimensions are drawn on every call.
	 */
	@Override
	public void draw2D(int snapOID, Ice2DContainer container, SolutionSetting solutionSetting)
	{
		// Children are drawn even when the wall itself is clean.
		drawChildren2D(snapOID, container, solutionSetting);

		if (isDirty(snapOID))
		{
			// The old node is removed and cleared, so the null check that follows always creates a
			// new node.
			if(paintableILineNode!=null)
			{
				paintableILineNode.removeFromParent();
				paintableILineNode = null;
			}
			
			if (paintableILineNode == null)
			{
				// The line runs from local (0,0) to (X,0) under the world matrix; it is hidden
				// when unselected and drawn thick orange when selected.
				paintableILineNode = new Ice2DILineNode(getLayerName(),this,getEntWorldSpaceMatrix(), false);
				paintableILineNode.setStartPoint(0.0f, 0.0f);
				paintableILineNode.setEndPoint(getXDimension(), 0.0f);
				paintableILineNode.setSelectedStroke(3.0f);								
				paintableILineNode.setSelectedColor(Color.ORANGE);								
				paintableILineNode.setUnSelectedVisible(false);
				paintableILineNode.setStroke(1.5f);
				paintableILineNode.setColor(Color.BLUE);
				paintableILineNode.setForceTouch(true);
			}
			
			if(!container.containsNode(paintableILineNode))
				container.add(paintableILineNode);
			
			drawDebug(container);
			
			if (getIceDimension() != null)
				getIceDimension().draw2D(snapOID, container, solutionSetting,getEntWorldSpaceMatrix());
			
			drawBoundingCubeNode(container);
			drawNamedPointsDebug(container);
			refreshTextNodes(snapOID, container, solutionSetting);

			drawWarning(container);
			drawHighlighter(container);

			if(leftWidthGrip2d!=null && rightWidthGrip2d!=null)
			{
				leftWidthGrip2d.draw2D(snapOID, container, solutionSetting);
				rightWidthGrip2d.draw2D(snapOID, container, solutionSetting);
			}
			
			setNotDirty(snapOID);
		}
		
		// Outside the dirty check, so the dimensions are drawn with the current world matrix on
		// every call.
		if(autoDimensions!=null)
		{
			Iterator<IceDimension> dimIterator = autoDimensions.values().iterator();
			IceDimension dimension;
			while(dimIterator.hasNext())
			{
				dimension = dimIterator.next();
				dimension.draw2D(snapOID, container, solutionSetting, getEntWorldSpaceMatrix());
			}
		}
	}
	
	/**
	 * Only draws when the verbose-boxes flag is on; the debug rectangle is the padded real bounds
	 * with an identity matrix.
	 */
	public void drawDebug(Ice2DContainer container)
	{
		if(IceBoxApp.VERBOSE_BOXES)
		{
			if(shapeNode==null)
			{
				shapeNode = new Ice2DShapeNode("Box Debug", this, IDENTITY_MATRIX4F, getRealBounds(0.0f));
				shapeNode.setColor(Color.RED);												
			}
			else
			{
				shapeNode.setShape(getRealBounds(0.0f));
				shapeNode.setMatrix(IDENTITY_MATRIX4F);
			}
			if(!container.containsNode(shapeNode))
				container.add(shapeNode);
		}
	}

	/**
	 * Draws a short line from the wall end, 10 units along the normalized direction between the
	 * two end points; any previous line is removed first.
	 */
	private void drawElevationPOV(int layerNum, Ice2DContainer layerNode,
			SolutionSetting solutionSetting, Matrix4f transformer) {
		destroyElevationPOV();

		Point3f end = getStartPoint3f();
		Point3f start = getEndPoint3f();
		Vector3f difference = MathUtilities.calculateNormalFromPoints(start,
				end);
		difference.normalize();
		// The local names are swapped: start holds the wall's end point and end holds its start
		// point.
		Point3f povEnd = MathUtilities.calculateNextPoint(difference, 10, start);

		this.elevPOV = new Ice2DLineNode("Elevations", this, getSolution()
				.getEntWorldSpaceMatrix(), povEnd, start, true);
		elevPOV.setVisible(true);
		elevPOV.setColor(Color.BLACK);
		elevPOV.setAllowPickInCube(false);
		layerNode.add(elevPOV);
	}

	/**
	 * Removes the line from its parent and drops the reference, so the next call makes a new one.
	 */
	private void destroyElevationPOV() {
		if (elevPOV != null) {
			elevPOV.removeFromParent();
			elevPOV = null;
		}
	}

	// draws the plan detail entities after the other children
	@Override
	public void drawChildren2D(int layerNum, Ice2DContainer layerNode,
			SolutionSetting sol) {
		// Plan detail children are held back and drawn in a second pass; all other children draw
		// during the first pass.
		Vector plan = new Vector();
		Iterator i = getClonedChildren();
		while (i.hasNext()) {
			EntityObject child = (EntityObject) i.next();
			if (child instanceof PlanDetailEntity) {
				plan.add(child);
			} else {
				child.draw2D(layerNum, layerNode, sol);
			}
		}
		for (EntityObject pd :(Vector<EntityObject>) plan) {
			pd.draw2D(layerNum, layerNode, sol);
		}
	}
	
	/**
	 * Intersections of this wall draw into the same block before the wall itself.
	 */
	@Override
	public void drawCadElevation(ElevationEntity entity, ICadBlockNode block, int layer, SolutionSetting solutionSetting) {
		for (AbstractIntersection i : getWallSnapSet().getIntersectionsForWall(this)) {
			i.drawCadElevation(entity, block, layer, solutionSetting);
		}
		super.drawCadElevation(entity, block, layer, solutionSetting);
	}

	@Override
	public void drawIceCadElevationDotNet(ElevationEntity entity, IceCadIceApp app, IceCadNodeContainer container, IceCadBlock block, int layer) {
		for (AbstractIntersection i : getWallSnapSet().getIntersectionsForWall(this)) {
			i.drawIceCadElevationDotNet(entity, app, container, block, layer);
		}
		super.drawIceCadElevationDotNet(entity, app, container, block, layer);
	}
	
	/**
	 * Elevation markers and WallBox children are not drawn into the elevation.
	 */
	@Override
	protected void drawChildrenIceCadElevationDotNet(ElevationEntity entity,
			IceCadIceApp app, IceCadNodeContainer container, IceCadBlock block, int layer) {
		Iterator i = getClonedChildren();
		while (i.hasNext()) {
			EntityObject child = (EntityObject) i.next();
			if (!(child instanceof ElevationEntity) && shouldDrawChildInElevation(child)) {
				child.drawIceCadElevationDotNet(entity, app, container, block, layer);
			}
		}
	}

	/**
	 * CAD output for this wall goes to one named layer.
	 */
	@Override
	protected IceCadLayer getCadLayer(IceCadNodeContainer container) {
		return container.getLayer("ICE iLines");
	}

	/**
	 * Marks the call as external.
	 */
	@Override
	public void draw2DElevation(int layerNum, Ice2DContainer layerNode,
			boolean selfOnly, SolutionSetting sol) {
		draw2DElevation(layerNum, layerNode, selfOnly, sol, true);
	}

	/**
	 * The intersections always draw themselves only, whatever selfOnly the caller passed.
	 */
	public void draw2DElevation(int layerNum, Ice2DContainer layerNode,
			boolean selfOnly, SolutionSetting sol, boolean external) {
		if (getWallSnapSet() != null) {
			Vector intersections = getWallSnapSet().getIntersectionsForWall(
					this);

			AbstractIntersection maxIntersection = null;
			// Each intersection draws into the same layer node before the wall.
			for (AbstractIntersection a : (Vector<AbstractIntersection>) intersections) {
				a.draw2DElevation(layerNum, layerNode, true, sol);
			}
		}

		super.draw2DElevation(layerNum, layerNode, selfOnly, sol);
		if (hasVisibleWarning() )
			drawAngryElevation( layerNode );

		if (leftWidthGrip3d != null && rightWidthGrip3d != null) {
			leftWidthGrip3d.draw2DElevation(layerNum, layerNode, sol);
			rightWidthGrip3d.draw2DElevation(layerNum, layerNode, sol);
		}

		if (heightGrip != null) {
			heightGrip.draw2DElevation(layerNum, layerNode, sol);
		}
	}
	
	/**
	 * Children are drawn from the last to the first, and any child that shouldDrawChildInElevation
	 * rejects is skipped.
	 */
	@Override
	public void drawChildren2DElevation(int layerNum, Ice2DContainer layerNode,
			boolean selfOnly, SolutionSetting sol) {
		Vector children = getChildrenVector();
		for (int i = children.size() - 1; i >= 0; i--) {
			EntityObject child = (EntityObject) children.get(i);
			if (shouldDrawChildInElevation(child)) {
				child.draw2DElevation(layerNum, layerNode, selfOnly, sol);
			}
		}
	}

	/**
	 * WallBox children are left out of every elevation drawing in this class.
	 */
	protected boolean shouldDrawChildInElevation(EntityObject child) {
		return !(child instanceof WallBox);
	}

	@Override
	public void destroy2DElevation() {
		super.destroy2DElevation();

		if (leftWidthGrip3d != null && rightWidthGrip3d != null) {
			leftWidthGrip3d.destroy2DElevation();
			rightWidthGrip3d.destroy2DElevation();
		}

		if (heightGrip != null) {
			heightGrip.destroy2DElevation();
		}
	}

	@Override
	public int getCadColor() {
		return 2; // yellow
	}

	/**
	 * A two-entry type array; each entry pairs by index with the value at the same index in
	 * getXDataValues.
	 */
	@Override
	public short[] getXDataTypes() {
		short[] values = new short[2];
		values[0] = 1001;
		values[1] = 1000;
		return values;
	}

	/**
	 * The second value includes the hash code, so it normally differs from one wall to another.
	 */
	@Override
	public Object[] getXDataValues() {
		Object[] values = new Object[2];
		values[0] = "Ice_Application";
		values[1] = "Ice_ILine" + "_" + this.hashCode();
		return values;
	}

	/**
	 * Only acts when the solution shows assembly tags. The tag text is fixed, it sits centred at
	 * (X/2, -10) in local space, and the font size is read again on each update.
	 */
	private void refreshTextNodes(int layerNum, Ice2DContainer layerNode,
			SolutionSetting solutionSetting) {
		if (solutionSetting.isShownManufactureAssemblyIDTag()) {
			Point3f manTextPoint = new Point3f(getXDimension() / 2, -10, 0);
			if (manufactureTagNode == null) {
				manufactureTagNode = new Ice2DTextNode("Manufacture Info",
						this, getEntWorldSpaceMatrix(), "Side A", Color.blue,
						manTextPoint);
				manufactureTagNode.showWithWhiteBackground(true);
				manufactureTagNode.setFont(new Font("Arial", Font.PLAIN,
						getSolution().getTagFontSize()));
				manufactureTagNode.setCentered(true);
			} else {
				manufactureTagNode.setText("Side A");
				manufactureTagNode.setMatrix(getEntWorldSpaceMatrix());
				manufactureTagNode.setFont(new Font("Arial", Font.PLAIN,
						getSolution().getTagFontSize()));
			}

			if (manufactureTagNode.getParent() == null) {
				layerNode.add(manufactureTagNode);
			}
		}
	}

	/**
	 * Marks as dirty the elevations among the direct children.
	 */
	@Override
	public void setElevationsDirty() {
		Iterator elevs = getElevations();
		while (elevs.hasNext()) {
			ElevationEntity ee = (ElevationEntity) elevs.next();
			ee.setDirty();
		}
	}

	/**
	 * Uses direct descendants of the elevation type, which can differ from the children that
	 * setElevationsDirty visits.
	 */
	@Override
	public void setElevationsModified() {
		Iterator elevs = getDirectDescendantsOfType(ElevationEntity.class);
		while (elevs.hasNext()) {
			ElevationEntity ee = (ElevationEntity) elevs.next();
			ee.setModified(true);
		}
	}

	/**
	 * Drops the references to the 2D nodes after the inherited cleanup, so the next draw2D builds
	 * new ones; auto dimensions only lose their 2D parts.
	 */
	@Override
	public void destroy2DAsset() {
		super.destroy2DAsset();
		paintableILineNode = null;
		paintableShapeNode = null;
		manufactureTagNode = null;
		if (leftWidthGrip2d != null && rightWidthGrip2d != null) {
			leftWidthGrip2d.destroy2DAsset();
			rightWidthGrip2d.destroy2DAsset();
		}

		if (heightGrip != null) {
			heightGrip.destroy2DAsset();
		}

		destroyElevationPOV();

		if (autoDimensions != null) {
			for (IceDimension dim : autoDimensions.values()) {
				dim.destroy2D();
			}
		}
	}

	/**
	 * Intersections are flagged modified before the inherited destroy runs, and every auto
	 * dimension is destroyed and the map emptied afterwards.
	 */
	@Override
	public void destroy() {
		setIntersectionsModified(true);
		super.destroy();
		if (autoDimensions != null) {
			for (IceDimension dim : autoDimensions.values()) {
				dim.destroy();
			}
			autoDimensions.clear();
		}
	}

	/**
	 * Detaches the wall's own 2D nodes and grips from their parents, leaving the references in
	 * place.
	 */
	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if (paintableILineNode != null)
			paintableILineNode.removeFromParent();
		if (paintableShapeNode != null)
			paintableShapeNode.removeFromParent();
		if (manufactureTagNode != null)
			manufactureTagNode.removeFromParent();
		if (leftWidthGrip2d != null && rightWidthGrip2d != null) {
			leftWidthGrip2d.cutFromTree2D();
			rightWidthGrip2d.cutFromTree2D();
		}

		if (heightGrip != null) {
			heightGrip.cutFromTree2D();
		}
	}

	/**
	 * The points go through the clone's setters, so the clone gets its own values and its
	 * intersection is moved. The world snapping data is cloned and the clone's edge and point
	 * lists rebound to it. The transform is cloned, PlanAutoDimension is copied as text, and plan
	 * details are stripped.
	 */
	public AbstractWallSet buildClone(AbstractWallSet ent) {
		super.buildClone(ent);
		ent.setStartPoint(this.startPoint);
		ent.setEndPoint(this.endPoint);
		ent.setOldStartPoint(this.oldStartPoint);
		ent.setOldEndPoint(this.oldEndPoint);
		ent.setFrameStyle(this.frameStyle);
		ent.setDrawWallShadow3D(this.drawWallShadow3D);
		ent.setFree(this.isFree());

		// Without rebinding, the clone's lists would still point at this wall's snap data.
		ent.setWorldSnappingData((WorldSnappingData) getWorldSnappingData()
				.clone());
		ent.setWorldSpaceSnappingEdges(ent.getWorldSnappingData()
				.getWorldSnappingEdges());
		ent.setWorldSpaceSnappingPoints(ent.getWorldSnappingData()
				.getWorldSnappingPoints());

		ent.getWorldSnappingData().setOwner(ent);

		ent.setTransform((AffineTransform) this.getTransform().clone());

		// Copied only when this wall has the attribute.
		BooleanAttribute a = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
		if (a != null) {
			ent.modifyAttributeValue("PlanAutoDimension",
					(a.getCurrentValue() + ""));
		}
		// Runs after the copies above, so any plan details inherited through buildClone are
		// removed.
		ent.removePlanDetail(); // this should NOT be copied
		return ent;
	}

	/**
	 * The clone takes this wall's id as its name and uses its current type with that type's
	 * default option.
	 */
	@Override
	public Object clone() {
		AbstractWallSet ent = new CoreWallSet(id, this.currentType);
		return buildClone(ent);
	}

	// subwall count is never under 1; a wall shorter than 4 always has
	// exactly one
	private int getNeededSubWallCount(int numBreakingIntersectionsForWall) {
		// Walls shorter than 4 keep a single sub wall. Otherwise the count is breaking
		// intersections minus one, and at least 1: 0, 1 or 2 intersections give 1, 3 give 2, and 5
		// give 4.
		if( getXDimension() < 4.0F )
			return 1;
		
		// The result can never drop below 1.
		int thresh = numBreakingIntersectionsForWall - 1;
		if (thresh < 1) {
			thresh = 1;
		}
		return thresh;
	}

	/**
	 * The argument reaches addToBuckets for each removed sub wall; solve passes the length change
	 * here. The sub wall count is brought to the needed value, with new breaking intersections
	 * handled first, and calculateSubWalls then assigns each sub wall its intersections and ends.
	 */
	protected void validateSubWalls(float wallThickness) {
		Solution sol = getSolution();
		// Skipped during a cut under the new solve mode.
		if (sol != null && sol.isCutting() && AbstractSubWall.DEBUG_NEW_SOLVE)
			return;

		// Set up front, so even a call that changes nothing asks solve to put segments back.
		readdSegments = true;
		Vector breakingIntersections = getBreakingIntersections(getWallSnapSet()
				.getIntersectionFactory()
				.getSortedIntersectionsForWall(this));
		// New intersections are handled first so a sub wall can be split where it actually breaks,
		// before the loops below pad or trim the list.
		int threshhold = getNeededSubWallCount(breakingIntersections.size());

		// NOTE:  this needs to happen before we start ending compound subwalls.
		createNeededExtraSubWalls(breakingIntersections, threshhold
				- getSubWallCount());

		// Missing sub walls are filled from the recycle stack first, then from a clone of the
		// first sub wall with its children destroyed, and failing both from a new sub wall.
		while (threshhold > getSubWallCount()) {
			AbstractSubWall wallToClone = getFirstSubWall();
			AbstractSubWall clone = null;
			if (wallToClone != null) {
				clone = (AbstractSubWall) wallToClone.clone();
				clone.destroyChildren();
			}
			// A stacked sub wall takes priority over the clone just made.
			AbstractSubWall aw = popSubWallFromStack(clone);
			// Under the new solve mode, inherited attributes are not reset on the added sub wall.
			if( !AbstractSubWall.DEBUG_NEW_SOLVE )
				aw.resetAttributeInheritance();
			addToTree(aw);
			aw.setModified(true);
			readdSegments = true;
		}

		// Extra sub walls are removed from the end. Each one files its segments into the buckets
		// before its children are cut, so they can be destroyed or moved later, and it is kept on
		// the stack for reuse.
		while (threshhold < getSubWallCount()) {
			final AbstractSubWall removeMe = getLastSubWall();

			removeMe.setModified(true);
			// Bucketing has to come before cutChildrenFromTree, which detaches the segments.
			removeMe.addToBuckets(wallThickness);
			removeMe.cutChildrenFromTree();
			pushSubWallToStack(removeMe);
			removeMe.destroy();
			readdSegments = true;
		}
		if( IceBoxApp.VERBOSE_LINES )
			System.out.println("  validateSubWalls\t... subWalls: " + getSubWallCount());

		// Runs after the count is final, so every sub wall gets a start and an end intersection.
		calculateSubWalls(breakingIntersections);
	}

	/**
	 * Each segment goes to the sub wall whose span holds its midpoint, or failing that the one
	 * with the nearest end; a segment with no sub wall to go to is skipped. Sub walls left empty
	 * then get a default segment, and sub walls with more than one system remainder are trimmed.
	 */
	private void readdSegments(List<AbstractWallSegment> segsToReaddBackIn) {
		for (AbstractWallSegment seg : segsToReaddBackIn) {
			// A null result happens only when there are no sub walls.
			AbstractSubWall wallToAddTo = getSubWallToAddTo(seg);
			if (wallToAddTo == null) {
				continue;
			}
			seg.removeFromParent();
			seg.setModified(true);
			wallToAddTo.addToTree(seg);
		}
		// The second pass runs after every segment has been placed, so emptiness reflects the
		// final layout.
		for (AbstractSubWall subwall : getSubWalls()) {
			if (subwall.getSegments().size() == 0) {
				List allSegList = new LinkedList();
				for (AbstractSubWall aw : getSubWalls()) {
					allSegList.addAll(aw.getSegments());
				}

				StyleInterface defaultStyle = SubWallUtilities.getStyle(this,
						getFrameStyle());
				// A segment is made from the frame style's default first; the search below
				// replaces it with a clone of an existing segment of the same style name,
				// searching from the end of the list.
				AbstractWallSegment seg = (defaultStyle == null) ? null : SubWallUtilities.createSegment(
						defaultStyle.getDesiredSegmentLength(),
						SubWallUtilities.NO_SEGMENT_SIZE, defaultStyle,
						WallConstants.SEGMENT_CONTROL_USER, subwall);
				String styleName = (defaultStyle == null) ? SubWallUtilities.NO_FRAME
						: defaultStyle.getStyleName();
				// The last matching segment in the list wins.
				for (int i = allSegList.size() - 1; i >= 0; i--) {
					AbstractWallSegment allSegSeg = (AbstractWallSegment) allSegList
							.get(i);
					if (allSegSeg.getAttributeValueAsString(
							"DWL_Frame_Style_Name").equals(
							styleName)) {
						seg = (AbstractWallSegment) allSegSeg.clone();
						break;
					}
				}
				subwall.setFrameStyle(getFrameStyle());
				if (seg != null) {
					subwall.addToTree((AbstractWallSegment) seg.clone());
				}
			} else if (subwall.getSegmentsByControl(
					WallConstants.SEGMENT_CONTROL_SYSTEM_REMAINDER).size() > 1) {
				// Cached variable segments are checked against the length left after the
				// user-controlled width.
				subwall.validateCachedVariableSegments(subwall.getLength()
						- subwall.getUserControlledWidth());
				List segmentList = subwall.getSegments();
				boolean userSegmentFound = false;
				int systemSegmentCount = 0;
				// Walking from the end, system remainders are counted until a user segment that is
				// not inserting is found, or two have been counted; any remainder after that is
				// destroyed. For [R, U, R, R] the two trailing Rs are kept and the first R is
				// destroyed.
				for (int i = segmentList.size() - 1; i >= 0; i--) {
					AbstractWallSegment seg = (AbstractWallSegment) segmentList
							.get(i);
					if (seg.isUserControlled() && !seg.isInserting()) {
						userSegmentFound = true;
					} else if (seg.isSystemRemainder() && !userSegmentFound) {
						systemSegmentCount++;
					} else if (seg.isSystemRemainder()) {
						seg.destroy();
					}

					if (systemSegmentCount == 2) {
						userSegmentFound = true;
					}
				}
			}
			// Every sub wall is marked modified, whichever branch ran.
			subwall.setModified(true);
		}
	}

	/**
	 * A sub wall whose span contains the segment's midpoint is taken at once. Otherwise the sub
	 * wall with the end closest to the midpoint wins.
	 */
	private AbstractSubWall getSubWallToAddTo(AbstractWallSegment seg) {
		AbstractSubWall toReturn = null;
		float currentDiff = Float.MAX_VALUE;

		// A segment based at x 30 and 20 long has its midpoint at 40, so with spans 0-36 and 36-80
		// it goes to the second sub wall.
		float segMid = seg.getBasePoint3f().x + (seg.getLength() / 2);
		for (AbstractSubWall wall : getSubWalls()) {
			float wallStart = convertPointToLocal(
					wall.getBasePointWorldSpace()).x;
			float wallEnd = wallStart + wall.getLength();

			// Both bounds are inclusive, so a midpoint exactly on a shared boundary goes to the
			// earlier sub wall.
			if (segMid >= wallStart && segMid <= wallEnd) {
				toReturn = wall;
				break;
			} else {
				float endDiff = Math.abs(wallEnd - segMid);
				float startDiff = Math.abs(wallStart - segMid);

				// Start and end distances are tested separately, and a strictly smaller value is
				// needed to replace the current best.
				if (startDiff < currentDiff) {
					currentDiff = startDiff;
					toReturn = wall;
				}

				if (endDiff < currentDiff) {
					currentDiff = endDiff;
					toReturn = wall;
				}
			}
		}
		return toReturn;
	}

	/**
	 * When more breaking intersections exist than last time, the ones within 1.0 of an old one are
	 * removed and the rest count as new. If exactly the needed number are new, each one splits the
	 * sub wall that contains it by inserting a children-free clone right after that sub wall.
	 */
	@SuppressWarnings("unchecked")
	private void createNeededExtraSubWalls(Vector breakingIntersections,
			int needed) {
		// Works on a copy, so the caller's vector and the saved list stay whole.
		Vector biCopy = (Vector) breakingIntersections.clone();
		// Old entries are only subtracted when the count grew; otherwise every current
		// intersection counts as new.
		if (originalBreakingIntersections.size() < biCopy.size()) {
			AbstractIntersection aI = null;
			AbstractIntersection paI = null;
			for (int i = biCopy.size() - 1; i >= 0; i--) {
				aI = (AbstractIntersection) biCopy.get(i);
				for (AbstractIntersection a : (Vector<AbstractIntersection>) originalBreakingIntersections) {
					if (MathUtilities.isSamePoint(aI.getBasePointWorldSpace(),
							a.getBasePointWorldSpace(), 1.0f)) {
						biCopy.remove(aI);
					}
				}
			}
		}

		// Nothing is split unless the number of new intersections equals the number of sub walls
		// still needed.
		if (biCopy.size() == needed) {
			AbstractIntersection aI = null;
			for (AbstractIntersection a : (Vector<AbstractIntersection>) biCopy) {
				aI = a;
				float wallPoint = convertPointToLocal(
						aI.getBasePointWorldSpace()).x;
				for (AbstractSubWall w : getSubWalls()) {
					// The containment test uses the sub wall's start and end x with inclusive
					// bounds.
					if (wallPoint >= w.getStartPoint().x
							&& wallPoint <= w.getEndPoint().x) {
						AbstractSubWall ref = w;
						AbstractSubWall newWall = (AbstractSubWall) w.clone();
						newWall.destroyChildren();
						newWall.setChildrenModified(true);
						AbstractSubWall toAdd = popSubWallFromStack(newWall);
						int index = getIndex(ref) + 1;
						// If the computed index is past the child count, -1 is passed instead.
						if (index > getChildCount())
							index = -1;
						addToTree(toAdd, index);
						toAdd.setModified(true);
						readdSegments = true;
					}
				}
			}
		}
		// Saved on every call, including calls that split nothing.
		originalBreakingIntersections = (Vector) breakingIntersections.clone();
	}

	@Override
	public int getSubWallCount() {
		return getSubWalls().size();
	}

	/**
	 * Builds a new vector from the AbstractSubWall children in child order, so adding to or
	 * removing from the result does not change the tree.
	 */
	@Override
	public Vector<AbstractSubWall> getSubWalls() {
		Vector<AbstractSubWall> tempVector = new Vector<AbstractSubWall>();
		Iterator i = getChildren();
		Object o = null;
		while (i.hasNext()) {
			o = i.next();
			if (o instanceof AbstractSubWall) {
				tempVector.add((AbstractSubWall) o);
			}
		}
		return tempVector;
	}
	
	/**
	 * The points are written as the text form of Point3f copies.
	 */
	@Override
	protected void writeXMLFields(XMLWriter xmlWriter,
			PersistentFileManager.FileWriter fileWriter) throws IOException {
		super.writeXMLFields(xmlWriter, fileWriter);
		// Stored in world space.
		xmlWriter.writeTextElement("startPoint",getStartPoint3f()+"");
		xmlWriter.writeTextElement("endPoint",getEndPoint3f()+"");
		xmlWriter.writeTextElement("frameStyle",frameStyle);
		xmlWriter.writeTextElement("drawWallShadow3D",drawWallShadow3D + "");
	}
	
	/**
	 * The points are set with intersection updates turned off, then the old points are made equal
	 * to the new ones, so the first solve after loading sees no length change.
	 */
	@Override
	protected void setFieldInfoFromXML(Node currentElement,
			DefaultMutableTreeNode node, PersistentFileManager.FileReader reader) {
		super.setFieldInfoFromXML(currentElement, node, reader);
		Point3f tempPoint = getPoint3fValueFromXML("startPoint", currentElement, new Point3f(0,0,0));
		// The true flag keeps a loaded wall from dragging shared intersections around.
		setStartPoint(tempPoint.x, tempPoint.y, tempPoint.z, true);
		tempPoint = getPoint3fValueFromXML("endPoint", currentElement, new Point3f(0,0,0));
		setEndPoint(tempPoint.x, tempPoint.y, tempPoint.z, true);
		// With the old start equal to the current start, solve leaves changeInLength at 0.
		setOldStartPoint(getStartPoint3f());
		setOldEndPoint(getEndPoint3f());
		setFrameStyle(getStringValueFromXML("frameStyle", currentElement, null));
		setDrawWallShadow3D(Boolean.parseBoolean(getStringValueFromXML("drawWallShadow3D", currentElement, "true")));
	}
    
   /**
    * GetILine: Return the ILine of this wall set, set up to paint and snap
    * through this wall set.
    *
    * @return ILine
    */
   public ILine getILine(){
      // The paint and snap owners are set on every call, so even an ILine installed through
      // setILine reports back to this wall.
      iLine.setILinePaintable(this);
      iLine.setSnappableILine(this);
      return iLine;
   }

   /**
    * SetFromILine: Update this entity's start and end points from the ILine
    * and refresh the snapping points.
    *
    */
   public void setFromILine() {
      // The points pass through the same-point check, so an end that moved less than 0.01 is not
      // applied.
      setStartPoint(new Point3f(iLine.getStartPoint()));
      setEndPoint(new Point3f(iLine.getEndPoint()));
      updateSnappingPoint();
   }
   /*========SIZES=========*/

   /**
    * Sets an appropriate Y-dimension based on any existing attributes.
    * Sets the Z-dimension from the highest sub wall segment height.
    */
   protected void setDimensionFromAttributes(){
      // Update the Y-dimension if there is an appropriate attribute
      if (this.containsAttributeKey("DWL_Segment_Thickness"))
         setYDimension(Float.parseFloat(getAttributeValueAsString("DWL_Segment_Thickness")));
      else
         if (getCurrentOption().getId().equalsIgnoreCase("DWL_CW_WallSet"))
            setYDimension(1.58f);
         else
            this.setYDimension(4f);

      // If no subwall height is found, use default Z-dimension, otherwise use the highest one
      float maxSubWallZDimension = 0;
      // Y comes first: the segment thickness attribute if present, otherwise 1.58 for the CW
      // option and 4 for everything else. Z is then the highest segment height found on any sub
      // wall.
      for (AbstractSubWall subWall : getSubWalls()) {
         if (subWall.containsAttributeKey(subWall.getSegmentHeightAttributeName()))
            maxSubWallZDimension = Math.max(maxSubWallZDimension, subWall.getAttributeValueAsFloat(subWall.getSegmentHeightAttributeName()));
      }
      // When no sub wall has a height, or every height is 0, Z falls back to 108.
      if (maxSubWallZDimension == 0)
         maxSubWallZDimension = 108f;
      this.setZDimension(maxSubWallZDimension);
   }

   /**
    * GetWallHeightAttributeName: Return the attribute code to use for the
    * default height of walls.
    *
    * @return String
    */
   public String getWallHeightAttributeName() {
      return "DWL_Segment_Height";
   }

   /**
    * SetLocalVariables: Updates the dimensions before the inherited update.
    */
   public void setLocalVariables() {
      // The dimensions are set before the inherited update so it reads the current X, Y and Z.
      setDimensionFromAttributes();

      super.setLocalVariables();
   }

   /**
    * Touch: Checks whether the ray's base point lies within 2 units of the wall line
    * @param ray Ray
    * @return boolean
    */
   public boolean touch(Ray ray) {
      // Uses only the XY plane; a squared distance below 4 means strictly closer than 2 units.
      if (Line2D.Float.ptSegDistSq(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), ray.getBasePoint().x, ray.getBasePoint().y) < 2 * 2)
         return true;
      else
         return false;
   }

   /**
    * Add this object to the picked array. If one of the segments contains the ray, default to it instead.
    *
    * @param solution Solution
    * @param detailRay Ray
    * @param viewCenter Point3f
    */
   public void addToPickedArray(Solution solution, Ray detailRay, Point3f viewCenter) {
      Iterator j;
      AbstractWallSegment wallSegment = null;
      AbstractWallSegment containingSegment = null;

      // Every segment of every sub wall is tested, and the last one that contains the ray wins.
      for (AbstractSubWall subWall : getSubWalls()) {
         for (j = subWall.getChildren(); j.hasNext(); ) {
            EntityObject childObject = (EntityObject) j.next();
            if (childObject instanceof AbstractWallSegment) {
               wallSegment = (AbstractWallSegment) childObject;
               if (wallSegment.contains(detailRay))
                  containingSegment = wallSegment;
            }
         }
      }

      // Falls back to picking the wall itself when no segment contains the ray.
      if (containingSegment != null)
         containingSegment.addToPickedArray(solution, detailRay, viewCenter);
      else
         solution.addPickEntity(this);
   }

   /**
    * Contains: Checks whether any sub wall contains the ray
    *
    * @param ray Ray
    * @return boolean
    */
   public boolean contains(Ray ray) {
      for (TransformableEntity subWall : getSubWalls()) {
         if (subWall.contains(ray))
            return true;
      }

      return false;
   }

   /**
    * Checks whether any sub wall contains a point.
    * @param p Point3f
    * @return boolean
    */
   protected boolean contains(Point3f p) {
      for (AbstractSubWall subWall : getSubWalls()) {
         if (subWall.contains(p))
            return true;
      }

      return false;
   }

   /**
    * Set this wall set and its grips to selected
    *
    * @param selected boolean
    * @param solution Solution
    */
   public void setSelected(boolean selected, Solution solution) {
      // Selecting the wall clears all child selections; deselecting leaves them as they are.
      super.setSelected(selected, solution);
      if (selected)
         deselectChildren();

      if (leftWidthGrip2d != null && rightWidthGrip2d != null) {
         leftWidthGrip2d.setSelected(selected);
         rightWidthGrip2d.setSelected(selected);
      }

      if (leftWidthGrip3d != null && rightWidthGrip3d != null) {
         leftWidthGrip3d.setSelected(selected);
         rightWidthGrip3d.setSelected(selected);
      }

      if (heightGrip != null)
         heightGrip.setSelected(selected);
   }

   /**
    * Deselect all children that are neither elevation entities nor electrical components
    */
   public void deselectChildren() {
      for (Iterator k = getChildren(); k.hasNext(); ) {
         // Every child is cast to TypeableEntity; elevation markers and electrical components keep
         // their selection.
         TypeableEntity child = (TypeableEntity) k.next();
         if (!(child instanceof ElevationEntity) && !child.isElectricalComponent()) {
            child.setSelected(false);
            child.deselectChildren();
         }
      }
   }

   /**
    * Handles what should occur when the mouse is pressed in the window
    *
    * @param ray Ray
    * @param control boolean
    * @param shift boolean
    */
   public void selectionMousePressed(Ray ray, boolean control, boolean shift) {
      AbstractIntersection selectedIntersection;
      Point3f selectionPoint = new Point3f();
      // The ray is cut with the world XY plane to get the clicked point that the intersection
      // lookups use.
      MathLibraryConversions.rayIntersectionParametric(Render2D.worldXYPlane, ray.getBasePoint(), ray.getDirection(), selectionPoint);

      // if the wall set contains the ray
      if (this.contains(ray)) {
         // A 4-unit radius around the clicked point selects an intersection on a click inside the
         // wall.
         selectedIntersection = getWallSnapSet().getSelectedIntersection(this, selectionPoint, 4f);
         if (control) {
            handleControlDown(ray, control, shift, selectedIntersection);
         }
         else if (shift) {
            handleShiftDown(ray, control, shift);
         }
         else {
            handleSelectionContainsRay(ray, control, shift, selectedIntersection);
         }
      }
      else {
         // It might be a snapout intersection selection.
         selectedIntersection = this.getSnapSet().getSelectedIntersection(this, selectionPoint, 4f);

         if (selectedIntersection != null) {
            // If the intersection is near this wall set, unselect the current wall set and hilight the snapout intersection
            if (isSelected())
               this.setSelected(false);
            selectedIntersection.setSelected(true);
         }
         else {
            // Finally, we're going to check all the snapout intersections for a suitable selection

            // Iterate through all the intersections
            for (AbstractIntersection intersection : this.getWallSnapSet().getIntersectionsForWall(this)) {
               // As a last resort each intersection of this wall tests the click with a wider
               // 15-unit radius.
               intersection.handleSelectionMousePressedFromWallSet(ray, control, shift, selectionPoint, 15f);
            }
         }
      }
   }

   /**
    * On an already selected wall a second click moves the selection to a nearby intersection or
    * down to the sub walls. On an unselected wall the click goes to whichever sub walls are
    * selected.
    */
   private void handleSelectionContainsRay(Ray ray, boolean control, boolean shift,
                                           AbstractIntersection selectedIntersection) {
      // If this wall set is selected AND it contains the point that the user
      // selected, unselect this wall and select an intersection if we are
      // close enough

      if (isSelected()) {
         this.setSelected(false);

         // If there is a valid intersection near where the user clicked, select
         // it. otherwise, try to select a segment
         if (selectedIntersection != null) {
            selectedIntersection.setSelected(true);
         }
         else {
            // Each sub wall gets the click and decides for itself.
            checkSelectionForAllSubWalls(ray, control, shift);
         }
      }
      else {
         // Passes the click to the selected sub walls, or clears child selection if none are
         // selected.
         checkSubWallSelected(ray, control, shift);
      }
   }

   /**
    * Shift click: selects all sub walls, passes the click on to the clicked
    * sub wall and deselects the wall set itself.
    *
    * @param ray Ray
    * @param control boolean
    * @param shift boolean
    */
   private void handleShiftDown(Ray ray, boolean control, boolean shift) {
      // Everything is cleared before all sub walls are selected, and the wall set ends up
      // deselected.
      deselectIncludingChildren();
      selectAllButClickedSubWall(ray, control, shift);
      setSelected(false);
   }

   /**
    * Control click: toggles the selected intersection or passes the click on
    * to the sub walls.
    *
    * @param ray Ray
    * @param control boolean
    * @param shift boolean
    * @param selectedIntersection AbstractIntersection
    */
   private void handleControlDown(Ray ray, boolean control, boolean shift, AbstractIntersection selectedIntersection) {
      // Unselect the wall set and pass the click on to subwall if necessary

      // If the component has been selected, pass on the click to the subWall so that the subwall can invoked
      if (isSelected()) {
         // If the click was within snap-out intersection range, select it
         if (selectedIntersection != null) {
            // Control-click on a nearby intersection toggles only that intersection.
            selectedIntersection.setSelected(!selectedIntersection.isSelected());
         }
         else {
            setSelected(false);
            checkSelectionForAllSubWalls(ray, control, shift);
            // If every sub wall ended up selected and there is more than one, the child selection
            // is cleared instead.
            if (areAllSubWallsSelected()) {
               if (getSubWalls().size() > 1) {
                  this.handleSelectionDeselectChildren();
               }
            }
         }
      }
      else if (areAnyChildrenSelected()) {
         // If the component is selected not though it's sub walls then handle the child click
         AbstractSubWall clickedSubWall = findClickedSubWall(ray);

         // A click that hits no sub wall is ignored.
         if (clickedSubWall == null)
            return;

         // A sub wall that is already involved handles the click itself; otherwise it is simply
         // selected.
         if (clickedSubWall.isSelected() || clickedSubWall.areAnyChildrenSelected()) {
            clickedSubWall.selectionMousePressed(ray, control, shift);
         }
         else {
            clickedSubWall.setSelected(true);
            if (areAllSubWallsSelected()) {
               if (getSubWalls().size() > 1) {
                  this.handleSelectionDeselectChildren();
               }
            }
         }
      }
      else {
         // Otherwise, just select the contains subWall
         checkSubWallSelected(ray, control, shift);
      }
   }

   /**
    * True if any sub wall or any of their descendants is selected, as far as each sub wall
    * reports.
    */
   public boolean areAnyChildrenSelected() {
      for (AbstractSubWall subWall : this.getSubWalls()) {
         if (subWall.isSelected())
            return true;
         if (subWall.areAnyChildrenSelected()) {
            return true;
         }
      }
      return false;
   }

   public boolean areAnySubWallsSelected() {
      for (AbstractSubWall subWall : this.getSubWalls()) {
         if (subWall.isSelected())
            return true;
      }
      return false;
   }

   /**
    * Passes the click on to every selected sub wall; if none is selected,
    * handles the selection by deselecting the children.
    *
    * @param ray Ray
    * @param control boolean
    * @param shift boolean
    */
   private void checkSubWallSelected(Ray ray, boolean control, boolean shift) {
      // If this wall set was selected, then pass this selection along to the subWall
      // so that is can invoke if neccessary
      AbstractSubWall containsSubWall = null;
      // Every selected sub wall receives the click; containsSubWall only records whether at least
      // one did.
      for (AbstractSubWall subWall : getSubWalls()) {
         if (subWall.isSelected()) {
            containsSubWall = subWall;
            subWall.selectionMousePressed(ray, control, shift);
         }
      }

      // With no selected sub wall, child selection is cleared.
      if (containsSubWall == null)
         handleSelectionDeselectChildren();
   }

   /**
    *   Selects all subwalls and passes the click on to the one which was clicked.
    */
   private void selectAllButClickedSubWall(Ray ray, boolean control, boolean shift) {
      selectAllSubWalls();

      AbstractSubWall clickedSubWall = findClickedSubWall(ray);
      if (clickedSubWall != null)
         clickedSubWall.selectionMousePressed(ray, control, shift);
   }

   /**
    * Returns the first sub wall in child order that contains the ray.
    */
   private AbstractSubWall findClickedSubWall(Ray ray) {
      AbstractSubWall clickedSubWall = null;
      for (AbstractSubWall subWall : getSubWalls()) {
         if (subWall.contains(ray)) {
            clickedSubWall = subWall;
            return clickedSubWall;
         }
      }
      return null;
   }

   /**
    * Select all sub walls.
    */
   private void selectAllSubWalls() {
      for (EntityObject subWall : getSubWalls()) {
         ((AbstractSubWall) subWall).setSelected(true);
      }
   }

   /**
    * All selection is cleared before each sub wall selects its segments.
    */
   public void selectAllSegments() {
      deselectIncludingChildren();
      for (AbstractSubWall subWall : getSubWalls()) {
         subWall.selectAllSegments();
      }
   }

   private void checkSelectionForAllSubWalls(Ray ray, boolean control, boolean shift) {
      for (EntityObject subWall : getSubWalls()) {
         ((AbstractSubWall) subWall).selectionMousePressed(ray, control, shift);
      }
   }

   /**
    * With no sub walls at all the result is true.
    */
   public boolean areAllSubWallsSelected() {
      boolean allSubWallsSelected = true;
      for (EntityObject subWall : getSubWalls()) {
         if (!((AbstractSubWall) subWall).isSelected()) {
            allSubWallsSelected = false;
            break;
         }
      }
      return allSubWallsSelected;
   }

   /**
    * Only a true value spreads to the snap set and the detail children; clearing the flag affects
    * this wall alone.
    */
   public void setModified(boolean isModified) {
      super.setModified(isModified);
      // Marking the snap set makes its other members solve again against this wall's change.
      if (isModified) {
         getSnapSet().setModified(isModified);
         setDetailsModified(isModified);
      }
   }

   /**
    * Only direct children that are detail entities are changed.
    */
   public void setDetailsModified(boolean isModified) {
      for (Iterator i = getChildren(); i.hasNext(); ) {
         EntityObject o = (EntityObject) i.next();
         if (o instanceof DetailEntity) {
            o.setModified(isModified);
         }
      }
   }

   /**
    * Finds all direct children that implement ElevationEntity and
    * removes them from the tree
    */
   public void removeElevation() {
      // Iterates the cloned children while removing entries from the tree.
      for (Iterator i = this.getClonedChildren(); i.hasNext(); ) {
         EntityObject o = (EntityObject) i.next();
         if (o instanceof ElevationEntity)
            removeFromTree(o);
      }
   }

   /**
    * Same pattern as removeElevation, but for plan detail children.
    */
   public void removePlanDetail() {
      for (Iterator i = this.getClonedChildren(); i.hasNext(); ) {
         EntityObject o = (EntityObject) i.next();
         if (o instanceof PlanDetailEntity)
            removeFromTree(o);
      }
   }

   /**
    * Every intersection the wall snap set links to this wall is set to the given value.
    */
   protected void setIntersectionsModified(boolean isModified) {
      for (AbstractIntersection intersection : getWallSnapSet().getIntersectionsForWall(this))
         intersection.setModified(isModified);
   }

   /**
    * Sets the local bounding rectangle to the length of the wall set.
    */
   public void calculateBoundingRect() {
      // A zero-height rectangle along the local x axis.
      getLocalBoundingRect().setFrame(0, 0, getXDimension(), 0);
   }

   /**
    * Returns the first sub wall in child order, or null when there are none.
    */
   public AbstractSubWall getFirstSubWall() {
      for (Iterator i = this.getSubWalls().iterator(); i.hasNext(); ) {
         return (AbstractSubWall) i.next();
      }
      return null;
   }

   /**
    * Takes the last entry of a freshly built sub wall list.
    */
   public AbstractSubWall getLastSubWall() {
      if (getSubWallCount() > 0) {
         return getSubWalls().get(getSubWallCount() - 1);
      }
      return null;
   }

   /**
     * GetRealBounds: Returns the real-world bounds of the ILinePaintable object
     * @param planeZ float the z value of the plane
     * @return Rectangle2D.Float
     */
   public Rectangle2D.Float getRealBounds(float planeZ) {
      // The bounds are recomputed on every call, and the planeZ argument is not used.
      updateBounds();
      return realBounds;
   }

   /**
    * Takes the XY box of the two end points and pads it by 15 on each side: ends at (0,0) and
    * (100,50) give a rectangle from (-15,-15) to (115,65).
    */
   public void updateBounds() {
      float right = -Float.MAX_VALUE;
      float top = -Float.MAX_VALUE;
      float left = Float.MAX_VALUE;
      float bottom = Float.MAX_VALUE;

      Point3f pointA0 = getStartPoint3f();
      Point3f pointB0 = getEndPoint3f();

      if (pointA0.x > right)
         right = pointA0.x;
      if (pointA0.x < left)
         left = pointA0.x;
      if (pointA0.y > top)
         top = pointA0.y;
      if (pointA0.y < bottom)
         bottom = pointA0.y;
      if (pointB0.x > right)
         right = pointB0.x;
      if (pointB0.x < left)
         left = pointB0.x;
      if (pointB0.y > top)
         top = pointB0.y;
      if (pointB0.y < bottom)
         bottom = pointB0.y;

      // pad the bounds by 15 on every side
      realBounds.setFrameFromDiagonal(left - 15f, bottom - 15f, right + 15f, top + 15f);
   }

   /**
    * GetIntersectionPoint: get the intersection point of this wall set and
    * the given AbstractWallSet.
    * @param s AbstractWallSet
    * @return Point3f
    */
   public Point3f getIntersectionPoint(AbstractWallSet s) {
      // Works from the two end-point pairs only, not from sub walls or thickness.
      return MathUtilities.getWallIntersectionPoint(getStartPoint3f(), getEndPoint3f(), s.getStartPoint3f(), s.getEndPoint3f());
   }

   /**
    *
    * @param point Point3f
    * @return float
    */
   public float distanceToLineSq(Point3f point) {
      // A 2D squared distance from the point to the wall segment; z is ignored.
      return (float) Line2D.ptSegDistSq(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), point.x, point.y);
   }

   /**
    * isAbstractWallSetCloseEnough: checks whether the start or end point of
    * this wall set lies within 2 units of the given wall set.
    *
    * @param s AbstractWallSet
    * @return boolean
    */
   public boolean isAbstractWallSetCloseEnough(AbstractWallSet s) {
      // Compared against squared distances, so 4 means within 2 units, and exactly 2 counts as
      // close.
      float SNAP_THRESHOLD = 4; // this is 2 squared
      boolean closeEnough = false;
      float startToSnappableILine = s.distanceToLineSq(startPoint.getCopyPoint());
      float endToSnappableILine = s.distanceToLineSq(endPoint.getCopyPoint());
      if (startToSnappableILine <= SNAP_THRESHOLD || endToSnappableILine <= SNAP_THRESHOLD)
         closeEnough = true;
      return closeEnough;
   }

   /**
    * Same test as isAbstractWallSetCloseEnough, but written against the SnappableILine interface.
    */
   public boolean isSnappableILineCloseEnough(SnappableILine s) {
      float SNAP_THRESHOLD = 4; // this is 2 squared
      boolean closeEnough = false;
      float startToSnappableILine = s.distanceToLineSq(startPoint.getCopyPoint());
      float endToSnappableILine = s.distanceToLineSq(endPoint.getCopyPoint());
      System.err.println("startToSnappableILine:"+startToSnappableILine);
      if (startToSnappableILine <= SNAP_THRESHOLD || endToSnappableILine <= SNAP_THRESHOLD)
         closeEnough = true;
      return closeEnough;
   }

   public Point3f getPseudoILineEndPoint() {
      return pseudoILineEndPoint;
   }

   public void setPseudoILineEndPoint(Point3f pseudoILineEndPoint) {
      this.pseudoILineEndPoint = pseudoILineEndPoint;
   }

   public Point3f getPseudoILineStartPoint() {
      return pseudoILineStartPoint;
   }

   public void setPseudoILineStartPoint(Point3f pseudoILineStartPoint) {
      this.pseudoILineStartPoint = pseudoILineStartPoint;
   }

   public boolean isEndSelected() {
      return endSelected;
   }

   public void setEndSelected(boolean endSelected) {
      if (this.endSelected != endSelected) {
         this.endSelected = endSelected;
      }
   }

   public boolean isStartSelected() {
      return startSelected;
   }

   public void setStartSelected(boolean startSelected) {
      if (this.startSelected != startSelected) {
         this.startSelected = startSelected;
      }
   }

   /**
    * Returns null; no frame clone is produced here.
    */
   public EntityObject frameClone(EntityObject entity) {
      return null;
   }

   /**
    * Lays out six snap points for a nominal length of 48 and offsets of ±2, added in the order P1
    * to P6, plus edges E1 and then E5 and E6. updateSnappingPoint and updateSnapEdges later rely
    * on these index positions.
    */
   protected SnappingData hackSnappingData(){
      Vector snappingEdges = new Vector(1);
      Vector snappingPoints = new Vector(6);

      /*
       Snapping points layout
       P3           P5
       P1           P2
       P4           P6
      */
      ILineSnapPoint p1 = new ILineSnapPoint("P1", new Point3f(0, 0, 0), "IL.SP.1");
      // The end points share one snap-point label, and the four side points share another; the
      // rules below refer to these labels.
      ILineSnapPoint p2 = new ILineSnapPoint("P2", new Point3f(48, 0, 0), "IL.SP.1");
      ILineSnapPoint p3 = new ILineSnapPoint("P3", new Point3f(0, 2, 0), "IL.SP.6");
      ILineSnapPoint p4 = new ILineSnapPoint("P4", new Point3f(0, -2, 0), "IL.SP.6");
      ILineSnapPoint p5 = new ILineSnapPoint("P5", new Point3f(48, 2, 0), "IL.SP.6");
      ILineSnapPoint p6 = new ILineSnapPoint("P6", new Point3f(48, -2, 0), "IL.SP.6");

      // Edge 0 joins the two end points, which matches updateSnapEdges.
      SnappingEdge snappingEdge1 = new SnappingEdge(p1, p2, "IL.SE.1", "E1");

      snappingPoints.add(p1);
      snappingPoints.add(p2);
      snappingPoints.add(p3);
      snappingPoints.add(p4);
      snappingPoints.add(p5);
      snappingPoints.add(p6);

      snappingEdges.add(snappingEdge1);

      // Adds edges 1 and 2, which updateSnapEdges fills with the side points.
      hackSnappingEdges(snappingEdges, p3, p4, p5, p6);

      // Within field initialization this test always finds null, so the rules are built here.
      if (snappingRules == null) {
         buildSnappingRules();
      }

      SnappingData snapData = new SnappingData(snappingEdges, snappingPoints, snappingRules);

      return snapData;
   }

   /**
    * Four point-to-point rules and three point-to-line rules, each keyed by the snap labels on
    * both sides; the final number is passed to each rule as given.
    */
   protected void buildSnappingRules() {
      snappingRules = new Vector();

      // points
      snappingRules.add(new ILinePointToPointSnappingRule("IL.SP.6", "IL.Ar.SP.6", false, "ILinePointToPoint Rule", 3));
      snappingRules.add(new ILinePointToPointSnappingRule("IL.SP.6", "IL.FWSP.1", false, "ILinePointToPoint Rule", 6));
      snappingRules.add(new ILinePointToPointSnappingRule("IL.SP.1", "IL.FWSP.1", false, "ILinePointToPoint Rule", 6));
      snappingRules.add(new ILinePointToPointSnappingRule("IL.SP.1", "IL.SP.1", false, "ILinePointToPoint Rule", 6));

      // Edges
      snappingRules.add(new ILinePointToLineSnappingRule("IL.SP.1", "IL.SE.1", "ILinePointToLine Rule", 3));
      snappingRules.add(new ILinePointToLineSnappingRule("IL.SP.1", "IL.SLE.1", "ILinePointToLine Rule", 3));
      snappingRules.add(new ILinePointToLineSnappingRule("IL.SP.1", "IL.FWSE.1", "ILinePointToLine Rule", 3));
   }

   /**
    * add 2 more edges for another dimension
    * E5: P5->P3 and E6: P4->P6
    * @param snappingEdges Vector
    * @param p3 ILineSnapPoint
    * @param p4 ILineSnapPoint
    * @param p5 ILineSnapPoint
    * @param p6 ILineSnapPoint
    */
   protected void hackSnappingEdges(Vector snappingEdges, ILineSnapPoint p3, ILineSnapPoint p4, ILineSnapPoint p5,
      ILineSnapPoint p6) {
      // Edge order is fixed by the add calls, and updateSnapEdges reads index 1 and index 2 from
      // it.
      SnappingEdge snappingEdge5 = new SnappingEdge(p5, p3, "IL.SE.5", "IL_E5");
      SnappingEdge snappingEdge6 = new SnappingEdge(p4, p6, "IL.SE.6", "IL_E6");
      snappingEdges.add(snappingEdge5);
      snappingEdges.add(snappingEdge6);
   }

   /**
    * Returns true regardless of what setFree stored.
    */
   public boolean isFree() {
      return true;
   }

   public void setFree(boolean free) {
      this.free = free;
   }

   /**
    * Hands the transform field to the world snapping data.
    */
   public void transformWorldSnapData() {
      worldSnappingData.transformWorldSnapData(transform);
   }

   public Point3f getSnapCenterPoint() {
      return getBasePoint3f();
   }

   public SnappingData getSnapData() {
      return snappingData;
   }

   public WorldSnappingData getWorldSnapData() {
      return worldSnappingData;
   }

   /**
    * The padded real bounds are used as the bounding shape.
    */
   public Shape getBoundingShape() {
      return getRealBounds(0);
   }

   public void calculateSnap(Solution solution) {

   }

   /**
    * The float bounds are truncated to ints, so -15.5 becomes -15 and 115.9 becomes 115.
    */
   public Rectangle getBoundingRect() {
      Rectangle2D bounds = getRealBounds(0);
      return new Rectangle((int) bounds.getX(), (int) bounds.getY(), (int) bounds.getWidth(), (int) bounds.getHeight());
   }

   public Rectangle getRealBoundingRect() {
      return getBoundingRect();
   }

   public boolean isSnapHide(){
      return isSnapHide;
   }

   /**
    * Each target of each world snap point is made pseudo-free when hiding and is restored when
    * not.
    */
   public void setSnapHide(boolean isSnapHide) {
      this.isSnapHide = isSnapHide;
      for (Iterator i = worldSpaceSnappingPoints.iterator(); i.hasNext(); ) {
         ILineSnapPoint point = (ILineSnapPoint) i.next();

         for (Iterator j = point.getSnappingTargetsVector().iterator(); j.hasNext(); ) {
            SnappingEntity target = (SnappingEntity) j.next();

            if (this.isSnapHide)  target.setPseudoFree(true);
            else target.setPseudoFree(false);
         }
      }
   }

   public void freeAllEdges(){
   }

    @Override
    public void setBounds(float bounds) {
    }

    @Override
    public void setRealBounds() {
    }

    // The snap data is transformed with this wall set's own transform, not the argument.
    @Override
    public void transformWorldSnapData(AffineTransform transform) {
        // Null lists are skipped, and each edge and point is transformed with this wall's own
        // transform.
        if (worldSpaceSnappingEdges != null) {
            for (SnappingEdge snappingEdge : (ArrayList<SnappingEdge>) worldSpaceSnappingEdges) {
                snappingEdge.transformToWorld(this.transform);
            }
        }

        if (worldSpaceSnappingPoints != null) {
            for (SnapPoint snapPoint : (ArrayList<SnapPoint>) worldSpaceSnappingPoints) {
                snapPoint.transformToWorld(this.transform);
            }
        }
    }


    @Override
    public void setSnapping(boolean snapping) {
        // The snapping flag is pushed to every transformable descendant, skipping this wall
        // itself.
        this.snapping = snapping;
        Iterator iterator = getBreadthFirstEnumerationIterator();
        while (iterator.hasNext()) {
            EntityObject entityObject = (EntityObject) iterator.next();
            if (entityObject instanceof TransformableEntity && entityObject != this) {
                ((TransformableEntity) entityObject).setSnapping(snapping);
            }
        }
    }

    @Override
    public void setSnapDebugPoint(Point3f point) {
    }

    /**
     * Returns the snap offset at the start point: 2.5 for a TAOS frame structure, otherwise 2.
     */
    public float getStartSnapOffset() {
        // Looks at the first frame structure of the segment nearest the start point: TAOS gives
        // 2.5, and every other case, including no segment or no frame, gives 2.
        float rVal = 2;
        AbstractWallSegment startSegment = getSegmentAt(getStartPoint3f());
        int highest = 0;
        if (startSegment != null) {
            CoreFrameStructureInterface corner = startSegment.getFirstFrameStructureChild();
            if (corner != null) {
                if (corner.isTAOS())
                    rVal = 2.5f;
                else
                    rVal = 2;
            }
        }
        return rVal;
    }

    /**
     * Same rule as getStartSnapOffset, applied to the segment nearest the end point.
     */
    public float getEndSnapOffset() {
        float rVal = 2;
        AbstractWallSegment endSegment = getSegmentAt(getEndPoint3f());
        int highest = 0;
        if (endSegment != null) {
            CoreFrameStructureInterface corner = endSegment.getFirstFrameStructureChild();
            if (corner != null) {
                if (corner.isTAOS())
                    rVal = 2.5f;
                else
                    rVal = 2;
            }
        }
        return rVal;
    }

    /**
     * Indices 0 and 1 are the end points; 2 and 3 are the start-side points at plus and minus the
     * start offset; 4 and 5 are the end-side points. The start-side x is the start segment's
     * origin and the end-side x is the far end of the end segment, both in local space.
     */
    protected void updateSnappingPoint() {
        ILineSnapPoint base = (ILineSnapPoint) worldSpaceSnappingPoints.get(0),
                end = (ILineSnapPoint) worldSpaceSnappingPoints.get(1);
        ILineSnapPoint bot1 = (ILineSnapPoint) worldSpaceSnappingPoints.get(2),
                bot2 = (ILineSnapPoint) worldSpaceSnappingPoints.get(3),
                top1 = (ILineSnapPoint) worldSpaceSnappingPoints.get(4),
                top2 = (ILineSnapPoint) worldSpaceSnappingPoints.get(5);

        // Nearest segments by point-to-line distance; null when there are no segments, which
        // leaves the defaults 0 and X.
        AbstractWallSegment startSegment = getSegmentAt(getStartPoint3f());
        AbstractWallSegment endSegment = getSegmentAt(getEndPoint3f());

        // For a wall 120 long whose end segment starts at 96 and is 24 long, the end-side x is 120
        // and the start-side x is 0.
        float bot1X, top1X;
        bot1X = 0;
        top1X = getXDimension();

        // The start segment's local origin is converted into this wall's space.
        if (startSegment != null) {
            Point3f testStart1 = MathUtilities.convertSpaces(new Point3f(), startSegment, this);
            bot1X = testStart1.x;
        }

        // The far end of the end segment is its local X dimension converted into this wall's
        // space.
        if (endSegment != null) {

            Point3f testEnd = new Point3f(endSegment.getXDimension(), 0, 0);
            testEnd = MathUtilities.convertSpaces(testEnd, endSegment, this);
            top1X = testEnd.x;
        }

        // Read again each time, since the end frames may have changed.
        startSnapOffset = getStartSnapOffset();
        endSnapOffset = getEndSnapOffset();

        // With offset 2 this gives (0,2), (0,-2), (120,2) and (120,-2) for the example above.
        Point3f bot1Loc = new Point3f(bot1X, startSnapOffset, 0);
        Point3f bot2Loc = new Point3f(bot1X, -startSnapOffset, 0);
        Point3f top1Loc = new Point3f(top1X, endSnapOffset, 0);
        Point3f top2Loc = new Point3f(top1X, -endSnapOffset, 0);


        // The local points of the two ends are centred about the middle, at ±X/2, while their
        // world points are the true start and end.
        base.setLocalPoint(new Point3f(-.5f * getXDimension(), 0, 0));
        end.setLocalPoint(new Point3f(.5f * getXDimension(), 0, 0));

        bot1.setLocalPoint(new Point3f(bot1Loc));
        bot2.setLocalPoint(new Point3f(bot2Loc));
        top1.setLocalPoint(new Point3f(top1Loc));
        top2.setLocalPoint(new Point3f(top2Loc));

        // The local copies were taken first, so transforming these points in place does not change
        // the local values already handed to the snap points.
        getEntWorldSpaceMatrix().transform(bot1Loc);
        getEntWorldSpaceMatrix().transform(bot2Loc);
        getEntWorldSpaceMatrix().transform(top1Loc);
        getEntWorldSpaceMatrix().transform(top2Loc);

        // Copies of the end points, so later moves do not reach the snap points except through
        // this method.
        base.setWorldPoint(startPoint.getCopyPoint());
        end.setWorldPoint(endPoint.getCopyPoint());
        bot1.setWorldPoint(bot1Loc);
        bot2.setWorldPoint(bot2Loc);
        top1.setWorldPoint(top1Loc);
        top2.setWorldPoint(top2Loc);

        base.setOwner(this);
        end.setOwner(this);
        bot1.setOwner(this);
        bot2.setOwner(this);
        top1.setOwner(this);
        top2.setOwner(this);

        base.setFree(true);
        end.setFree(true);
        bot1.setFree(true);
        bot2.setFree(true);
        top1.setFree(true);
        top2.setFree(true);


        // The edges are re-linked to the same six point objects after every update.
        updateSnapEdges(base, end, bot1, bot2, top1, top2);
    }

    /**
     * Edge 0 runs start to end, edge 1 runs along the positive side from start to end, and edge 2
     * runs along the negative side from end to start.
     */
    protected void updateSnapEdges(ILineSnapPoint base, ILineSnapPoint end, ILineSnapPoint bot1, ILineSnapPoint bot2, ILineSnapPoint top1, ILineSnapPoint top2) {
        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setStartPoint(base);
        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setEndPoint(end);
        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setOwner(this);

        ((SnappingEdge) worldSpaceSnappingEdges.get(1)).setStartPoint(bot1);
        ((SnappingEdge) worldSpaceSnappingEdges.get(1)).setEndPoint(top1);
        ((SnappingEdge) worldSpaceSnappingEdges.get(1)).setOwner(this);

        ((SnappingEdge) worldSpaceSnappingEdges.get(2)).setStartPoint(top2);
        ((SnappingEdge) worldSpaceSnappingEdges.get(2)).setEndPoint(bot2);
        ((SnappingEdge) worldSpaceSnappingEdges.get(2)).setOwner(this);
    }

    /**
     * Answers yes for any pair.
     */
    @Override
    public boolean isHost(Snappable m, Snappable f) {
        return true;
    }

    /**
     * Always hosts itself.
     */
    @Override
    public Hostable findHost(Snappable m, Snappable f) {
        return this;
    }

    /**
     * The snap set of f is merged into the snap set of m; split is not used.
     */
    @Override
    public void mergeSnappables(Snappable m, Snappable f, boolean split) {
        ((EntityObject) m).getGeneralSnapSet().mergeSnapSets(((EntityObject) f).getGeneralSnapSet());
    }

    /**
     * The wall is its own single snappable child.
     */
    @Override
    public Vector getSnappableChildren() {
        Vector rVal = new Vector();
        rVal.add(this);
        return rVal;
    }

    /**
     * Points are listed first and edges after them, in their stored order.
     */
    @Override
    public Vector getWorldSnapPointsAndEdges() {
        Vector allSnapInfo = new Vector();
        allSnapInfo.addAll(getWorldSnapData().getWorldSnappingPoints());
        allSnapInfo.addAll(getWorldSnapData().getWorldSnappingEdges());
        return allSnapInfo;
    }

    /**
     * Returns the segment with the smallest point-to-segment distance from the test point,
     * measured in the parent's world space; ties keep the first one found, and no segments gives
     * null.
     */
    @Override
    public AbstractWallSegment getSegmentAt(Point3f testPoint) {
        float distance = Float.MAX_VALUE, testDistance;
        AbstractWallSegment rVal = null;
        for (AbstractSubWall subWall : getSubWalls()) {
            for (AbstractWallSegment aSegment : subWall.getSegments()) {
                Point3f segStart = aSegment.convertPointToParentWorldSpace(aSegment.getBasePoint3f());
                Point3f segEnd = aSegment.convertPointToParentWorldSpace(aSegment.getEndPoint());
                // The distance is worked out once for the comparison and again for the assignment;
                // both give the same value.
                if (distance > (testDistance = MathUtilities.calculateDistanceFromPointToLine(testPoint, segStart, segEnd))) {
                    distance = MathUtilities.calculateDistanceFromPointToLine(testPoint, segStart, segEnd);
                    rVal = aSegment;
                }
            }
        }
        return rVal;
    }


    /**
     * Compares the distance to each segment's midpoint after conversion through this wall's world
     * space, so it can pick a different segment from getSegmentAt for the same point.
     */
    public AbstractWallSegment getClosestSegment(Point3f testPoint) {
        float distance = Float.MAX_VALUE, testDistance;
        AbstractWallSegment rVal = null;
        for (AbstractWallSegment aSegment : getSegments()) {
            // Midpoints are converted with this wall's conversion.
            Point3f segMidPoint = convertPointToWorldSpace(aSegment.getMidPoint());
            if (distance > (testDistance = segMidPoint.distance(testPoint))) {
                distance = testDistance;
                rVal = aSegment;
            }
        }
        return rVal;
    }

    /**
     * Adds up the segment counts of all sub walls.
     */
    public int getSegmentCount() {
        int rVal = 0;
        for (AbstractSubWall subWall : getSubWalls()) {
            rVal += subWall.getSegments().size();
        }
        return rVal;
    }

    public void collectSegments(Vector aVector) {
        for (AbstractSubWall subWall : getSubWalls()) {
            aVector.addAll(subWall.getSegments());
        }
    }

    @Override
    public Ice2DNode getIce2DNode() {
        return paintableILineNode;
    }

    @Override
    public Ice2DILineNode getPaintableILineNode() {
        return paintableILineNode;
    }

    @Override
    public Iterator getElevations() {
        return new TypeIterator(getChildren(), ElevationEntity.class);
    }

    /**
     * Both end points move by x and y with z kept. The aintChild flag reaches the setters as
     * doNotUpdateIntersection. Detail children move along only when selected or while the solution
     * is loading.
     */
    @Override
    public void translateBasePoint(float x, float y, float z, boolean aintChild) {
        // Moving the ends also moves the intersections unless the flag says otherwise.
        translateStartAndEndPoint(x, y, z, aintChild);
        setModified(true);

        Iterator childrenIter = getChildren();
        while (childrenIter.hasNext()) {
            EntityObject child = (EntityObject) childrenIter.next();
            // Unselected details stay in place during normal moves.
            if (child instanceof DetailEntity && (((DetailEntity) child).isSelected() || getSolution().isLoading())) {
                ((DetailEntity) child).translateBasePoint(x, y, z, aintChild);
            }
        }
    }

    /**
     * Z is kept from the current points; only x and y are shifted.
     */
    protected void translateStartAndEndPoint(float x, float y, float z, boolean undo) {
        setStartPoint(getStartPoint3f().x + x, getStartPoint3f().y + y, getStartPoint3f().z, undo);
        setEndPoint(getEndPoint3f().x + x, getEndPoint3f().y + y, getEndPoint3f().z, undo);
    }

    //--rotates the start and end points about the rotation point; the intersections
    //-- are rotated too if our rotation has changed
    @Override
    public void changeRotation(float degrees, Point3f rotationPoint) {
        // The rotation is recorded before either end moves, so a real turn can be told apart
        // afterwards.
        float originalRot = getRotationWorldSpace();
        Point3f start = new Point3f(getStartPoint3f());
        Point3f end = new Point3f(getEndPoint3f());


        // Each end's polar angle about the rotation point is offset by the given amount, and its
        // distance to that point is kept.
        float brotDegr = MathUtilities.calculateRotation(rotationPoint, start) + degrees;
        float erotDegr = MathUtilities.calculateRotation(rotationPoint, end) + degrees;
        float bdist = MathUtilities.calculateLength(rotationPoint, start);
        float edist = MathUtilities.calculateLength(rotationPoint, end);

        start = MathUtilities.calculateNextPoint(brotDegr, bdist, rotationPoint);
        end = MathUtilities.calculateNextPoint(erotDegr, edist, rotationPoint);

        // Both setters move intersections, so shared intersections follow the ends.
        setStartPoint(start.x, start.y, start.z);
        setEndPoint(end.x, end.y, end.z);

        // Intersection and arm rotations are only changed if the wall's world rotation differs by
        // more than 0.1 afterwards; a pure translation leaves them alone.
        if (!MathUtilities.isSameFloat(originalRot, getRotationWorldSpace(), .1f)) {
            rotateIntersections(degrees);
        }
    }

    /**
     * Adds the amount to each intersection's own world rotation, normalized, and turns its arms by
     * the same amount.
     */
    private void rotateIntersections(float degrees) {
        Vector wallIntersections = getSnapSet().getIntersectionsForWall(this);
        Point3f rotPoint = null;
        float degreesATotal = 0;
        // Iterates the intersections linked to this wall through the snap set.
        for (AbstractIntersection anIntersection : (Vector<AbstractIntersection>) wallIntersections) {
            anIntersection.setRotation(MathUtilities.normalizeRotation(degrees + anIntersection.getRotationWorldSpace()));
            anIntersection.changeArmRotations(degrees);
        }
    }

    @Override
    public void changeRotationOfChildren(float degrees, Point3f rotationPoint) {

    }

    /**
     * The ILine sets the extremes first and the children widen them.
     */
    @Override
    public void getExtremePoints(float[] extremes) {
        iLine.getExtremePoints(extremes);
        getExtremePointsChildren(extremes);
    }

    /**
     * Auto dimensions are destroyed and cleared before the inherited cut, so none is left behind.
     */
    @Override
    public void cutFromTree() {
		if (autoDimensions != null) {
			for (IceDimension dim : autoDimensions.values()) {
				dim.destroy();
			}
			autoDimensions.clear();
		}
        super.cutFromTree();
    }

    /**
     * Walls longer than 15 get 5-by-5 end pick areas and a drag tolerance of 25. Shorter walls get
     * 2-by-2 areas and a tolerance of 4, so the two ends do not overlap.
     */
    public void calcStartEndSelectionCubeSize() {
        if (getXDimension() > 15) {
            startSelectionCube.setLower(0f, -2.5f, 0);
            startSelectionCube.setUpper(5f, 2.5f, 0);
            endSelectionCube.setLower(getXDimension() - 5f, -2.5f, 0);
            endSelectionCube.setUpper(getXDimension(), 2.5f, 0);
            iLine.setDragTolerance(25);
        } else {
            // The end area is placed from X-2 to X.
            endSelectionCube.setLower(getXDimension() - 2f, -1f, 0);
            endSelectionCube.setUpper(getXDimension(), 1f, 0);
            startSelectionCube.setLower(0f, -1f, 0);
            startSelectionCube.setUpper(2f, 1f, 0);
            iLine.setDragTolerance(4);
        }
    }

    @Override
    public BoundingCube getStartSelectionCube() {
        return startSelectionCube;
    }

    @Override
    public BoundingCube getEndSelectionCube() {
        return endSelectionCube;
    }

    /**
     * The replacement ILine is not given this wall's points; getILine only rebinds its owners.
     */
    @Override
    public void setILine(ILine iLine) {
        this.iLine = iLine;
    }

    @Override
    public void setAllSegmentsType(String type) {
        for (AbstractSubWall subWall : getSubWalls()) {
            subWall.setAllSegmentsType(type);
        }
    }


    /**
     * Deselects this wall set together with its children.
     */
    public void deselectIncludingChildren() {
        // Child selection is cleared first, then the wall itself.
        handleSelectionDeselectChildren();
        setSelected(false);
    }

    @Override
    public boolean hasSideB() {
        // This is false when there is no sub-wall, the first sub-wall has no segment, or the first
        // segment has no frame structure child. Otherwise it is true for a two-sided frame or for
        // a structure that is not a frame.
        return getFirstSubWall() != null && getFirstSubWall().getFirstWallSegment() != null
                && getFirstSubWall().getFirstWallSegment().getFirstFrameStructureChild() != null
                && (getFirstSubWall().getFirstWallSegment().getFirstFrameStructureChild().hasTwoSideFrame() || !getFirstSubWall().getFirstWallSegment().getFirstFrameStructureChild().isFrame());
    }

    /**
     * The wall tag is W followed by the given number, children are numbered from 1, and the next
     * number is returned: 7 gives W7 and returns 8.
     */
    @Override
    protected int resetManufactureTag(int startingInt) {
        setManufactureTag("W" + startingInt);
        int numberToReturn = 1;
        // Children always start from 1, whatever number the wall was given.
        resetManufactureTagChildren(numberToReturn);
        startingInt += 1;
        return startingInt;
    }

    public Point3f getOldEndPoint() {
        return oldEndPoint;
    }

    /**
     * Copies the components into the existing object so that references to it stay valid.
     */
    @Override
    public void setOldEndPoint(Point3f oldEndPoint) {
        this.oldEndPoint.x = oldEndPoint.x;
        this.oldEndPoint.y = oldEndPoint.y;
        this.oldEndPoint.z = oldEndPoint.z;
    }

    public Point3f getOldStartPoint() {
        return oldStartPoint;
    }

    @Override
    public void setOldStartPoint(Point3f oldStartPoint) {
        this.oldStartPoint.x = oldStartPoint.x;
        this.oldStartPoint.y = oldStartPoint.y;
        this.oldStartPoint.z = oldStartPoint.z;
    }

    public float getOldRotation() {
        return oldRotation;
    }

    public void setOldRotation(float oldRotation) {
        this.oldRotation = oldRotation;
    }


    /**
     * Adds one panel titled Wall Set after the inherited panels.
     */
    @Override
    public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> panelList) {
        super.populateCollapsibleInfoPanel(panelList);

        CollapsibleInfoPanel wallInfoPanel = new CollapsibleInfoPanel("Wall Set");
        populateInfoPanel(wallInfoPanel.getInfoPanel());
        panelList.add(wallInfoPanel);
    }

    @Override
    public void populateInfoPanel(JPanel theInfoPanel) {
        Font defaultFont = theInfoPanel.getFont();

        // Four label rows in columns 1 and 2; the outer columns and rows are padding.
        GridBagLayout gridBagLayout2 = new GridBagLayout();
        gridBagLayout2.columnWidths = new int[]{20, 70, 70, 20};
        gridBagLayout2.rowHeights = new int[]{0, 15, 15, 15, 15, 0};
        gridBagLayout2.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0};
        gridBagLayout2.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        theInfoPanel.setLayout(gridBagLayout2);
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.BOTH;
        GuiUtilities.addLabelToPanelUsingGBC("Length :", theInfoPanel, defaultFont, constraints);
        constraints.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getLength()), theInfoPanel, defaultFont, constraints);
        constraints.gridx = 1;
        constraints.gridy = 2;
        GuiUtilities.addLabelToPanelUsingGBC("Rotation: ", theInfoPanel, defaultFont, constraints);
        constraints.gridx = 2;
        DecimalFormat decF = new DecimalFormat("#.##");
        // The rotation is stored in radians and shown in degrees with up to two decimals.
        GuiUtilities.addLabelToPanelUsingGBC(decF.format(Math.toDegrees(getRotation())) + " degrees", theInfoPanel, defaultFont, constraints);
        constraints.gridx = 1;
        constraints.gridy = 3;
        GuiUtilities.addLabelToPanelUsingGBC("Start Point: ", theInfoPanel, defaultFont, constraints);
        constraints.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getStartPoint3f().x) + ", " + MeasurementUtility.parseUnitToString(getStartPoint3f().y) + ", " + MeasurementUtility.parseUnitToString(getStartPoint3f().z),
                theInfoPanel, defaultFont, constraints);
        constraints.gridx = 1;
        constraints.gridy = 4;
        GuiUtilities.addLabelToPanelUsingGBC("End Point: ", theInfoPanel, defaultFont, constraints);
        constraints.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getEndPoint3f().x) + ", " + MeasurementUtility.parseUnitToString(getEndPoint3f().y) + ", " + MeasurementUtility.parseUnitToString(getEndPoint3f().z),
                theInfoPanel, defaultFont, constraints);
    }

    /**
     * Returns copies of the world snap points, in index order.
     */
    @Override
    public Vector getDimensionPoints() {
        ArrayList worldPoints = getWorldSnapData().getWorldSnappingPoints();
        Vector rVal = new Vector();
        for (SnapPoint aSnapPoint : (ArrayList<SnapPoint>) worldPoints) {
            rVal.add(new Point3f(aSnapPoint.getWorldPoint()));
        }
        return rVal;
    }
    
    /**
     * Each sub wall files its segments using the given value; nothing happens under the new solve
     * mode.
     */
    protected void collectSegmentsFromAllSubWalls(float aSegDivide) {
        SegmentBucket subWallSegBucket = null;
        for (AbstractSubWall subWall : getSubWalls()) {
            if (!AbstractSubWall.DEBUG_NEW_SOLVE)
                subWall.addToBuckets(aSegDivide);
        }
    }

    /**
     * Clears the maps only; the segments themselves are not destroyed.
     */
    protected void clearAllSegmentBuckets() {
        fixedSegments.clear();
        modifiedSegments.clear();
        unModifiedSegments.clear();
        specialRemainderSegments.clear();
    }

    /**
     * The key is the segment origin's x in this wall's space plus subWallStart: origin 24 and
     * start 36 give key 60.
     */
    public void addToFixedSegmentsBucket(
            AbstractWallSegment segment, float subWallStart) {
        // Converts the segment's own origin into this wall's local space.
        Point3f segmentScreenLocation = MathUtilities.convertSpaces(
                new Point3f(0.0F, 0.0F, 0.0F), segment, this);

        // An equal key replaces the earlier segment in the map.
        this.fixedSegments
                .put(new Float(segmentScreenLocation.x + subWallStart),
                        segment);
    }

    public void addToModifiedSegmentsBucket(
            AbstractWallSegment segment, float subWallStart) {
        Point3f segmentScreenLocation = MathUtilities.convertSpaces(
                new Point3f(0.0F, 0.0F, 0.0F), segment, this);

        this.modifiedSegments
                .put(new Float(segmentScreenLocation.x + subWallStart),
                        segment);
    }

    public void addToSpecialRemainderSegmentsBucket(
            AbstractWallSegment segment, float subWallStart) {
        Point3f segmentScreenLocation = MathUtilities.convertSpaces(
                new Point3f(0.0F, 0.0F, 0.0F), segment, this);

        this.specialRemainderSegments.put(new Float(segmentScreenLocation.x + subWallStart),
                segment);
    }

    public void addToUnModifiedSegmentsBucket(
            AbstractWallSegment segment, float subWallStart) {
        Point3f segmentScreenLocation = MathUtilities.convertSpaces(
                new Point3f(0.0F, 0.0F, 0.0F), segment, this);

        this.unModifiedSegments
                .put(new Float(segmentScreenLocation.x + subWallStart),
                        segment);
    }

    /**
     * Returns the live bucket, not a copy.
     */
    public TreeMap getFixedSegments() {
        return this.fixedSegments;
    }

    public TreeMap getUnModifiedSegments() {
        return this.unModifiedSegments;
    }

    public TreeMap getModifiedSegments() {
        return this.modifiedSegments;
    }

    public TreeMap getSpecialRemainderSegments() {
        return this.specialRemainderSegments;
    }

    /**
     * Reads each bucket's keys and values and produces no output.
     */
    private void printSegmentBuckets() {
        Object[] fixedKeySet = this.fixedSegments.keySet().toArray();
		if (fixedKeySet.length > 0) {}
        for (int i = 0; i < fixedKeySet.length; i++) {}

        Object[] modifiedKeySet = this.modifiedSegments.keySet().toArray();
		if (modifiedKeySet.length > 0) {}
        for (int i = 0; i < modifiedKeySet.length; i++) {}

		if (this.unModifiedSegments.size() > 0) {}

        for (Iterator it = this.unModifiedSegments.values().iterator(); it
                .hasNext(); ) {
            AbstractWallSegment segment = (AbstractWallSegment) it.next();

        }
        Object[] specialRemainderKeySet = this.specialRemainderSegments.keySet().toArray();
		if (specialRemainderKeySet.length > 0) {}
        for (int i = 0; i < specialRemainderKeySet.length; i++) {}
    }

    /**
     * Removal uses an exact Float key.
     */
    public void removeFixedSegment(Float key) {
        this.fixedSegments.remove(key);
    }

    /**
     * Supplies the solver that orders sub walls before the other children.
     */
    protected ChildSolver createChildSolver() {
        return new AbstractWallSetChildSolver(this);
    }

    /**
     * Selection sort by the distance from the wall start to each sub wall's world base point, so
     * sub walls come out in order from start to end.
     */
    public Vector getSortedSubWalls() {
        Vector subWalls = getSubWalls();

        Vector sortedSubWalls = new Vector();

        float closestDist = Float.MAX_VALUE;
        int closestIndex = 0;

        int numSubWalls = subWalls.size();

        AbstractSubWall closest = null;

        // Each pass picks the nearest remaining sub wall and removes it from the working list.
        for (int i = 0; i < numSubWalls; i++) {
            for (int j = 0; j < subWalls.size(); j++) {
                AbstractSubWall current = (AbstractSubWall) subWalls.get(j);
                float distToSubWall = MathUtilities.calculateLength(getStartPoint3f(),
                        current.getBasePointWorldSpace());

                if (distToSubWall < closestDist) {
                    closestDist = distToSubWall;
                    closestIndex = j;
                }
            }
            // Reset so the next pass can find a new minimum.
            closestDist = Float.MAX_VALUE;
            if (closestIndex < subWalls.size()) {
                sortedSubWalls.add(subWalls.get(closestIndex));
                subWalls.remove(closestIndex);
            }
        }
        return sortedSubWalls;
    }

    /**
     * Drops the first and last sorted intersections, the two ends, so the list must hold at least
     * two entries; only intersections that have a connector attribute get the value.
     */
    public void pushIntentToInnerIntersections(String newIntentVal) {
        Vector<AbstractIntersection> intersections = getWallSnapSet().getIntersectionFactory()
                .getSortedIntersectionsForWall(this);

        // The last entry is removed first so that the index of the first stays 0.
        intersections.remove(intersections.size() - 1);
        intersections.remove(0);

        AbstractIntersection lastIntersection = null;
        AbstractIntersection currentIntersection = null;
        for (AbstractIntersection intersection : intersections) {
            // Intersections without the connector attribute are skipped.
            Attribute connectorAttribute = intersection.getAttributeObject("IntersectionConnector");
            if (connectorAttribute != null) {
                connectorAttribute.setCurrentValueAsString(newIntentVal);
                intersection.pushIntentToWallAttributes(newIntentVal);
            }
        }
    }

    public void getDebugSnapDataInfo(Vector outputLinesForSolution,
                                     Vector outputPointsForSolution) {
        outputLinesForSolution.addAll(this.worldSpaceSnappingEdges);
        outputPointsForSolution.addAll(this.worldSpaceSnappingPoints);
    }

    /**
     * Pushed before destroy is called on the sub wall, so the stack keeps a reference to it.
     */
    private void pushSubWallToStack(AbstractSubWall subWall) {
        this.usedSubWalls.push(subWall);
    }

    /**
     * A recycled sub wall wins, then the given candidate, and a new sub wall only when both are
     * missing.
     */
    private AbstractSubWall popSubWallFromStack(AbstractSubWall subWall) {
        AbstractSubWall newSubWall = null;
        // An empty stack falls through to the other choices.
        if (!this.usedSubWalls.empty()) {
            newSubWall = (AbstractSubWall) this.usedSubWalls.pop();
        } else if (subWall == null) {
            newSubWall = createNewSubWall();
        } else {
            newSubWall = subWall;
        }

        return newSubWall;
    }

    /**
     * Under the new solve mode the new sub wall is filled with segments of the current frame style
     * right away.
     */
    protected AbstractSubWall createNewSubWall() {
        TypeObject type = Solution.typeObjectByName("DWL_SubWallType");
        AbstractSubWall newSubWall = new CoreSubWall("AbstractSubWall", type);

        // Otherwise it starts with no segments.
        if (AbstractSubWall.DEBUG_NEW_SOLVE) {
            newSubWall.createSegments(getFrameStyle());
        }

        return newSubWall;
    }

    /**
     * Sets the current index and returns the next one: 4 gives index 4 and returns 5.
     */
    public int assignAssemblyIndex(int assemblyIndex) {
        setAssemblyIndex(assemblyIndex++);
        return assemblyIndex;
    }

    /**
     * Uses the world start, end and eye point.
     */
    public int getElevationSide(Point3f eye) {
        int side = ElevationUtility.getElevationSide(this, getStartPoint3f(),
                getEndPoint3f(), eye);

        return side;
    }

    /**
     * Orders segments by their origin's local x along the wall; two segments with the same x keep
     * only the later one.
     */
    public Object[] getSortedSegments() {
        TreeMap mappedSegs = new TreeMap();
        Vector segs = null;

        TreeMap ret = null;

        SegmentInterface si = null;
        TransformableEntity segment = null;

        Point3f worldSpaceBasePoint = new Point3f();

        for (Iterator it = getSubWalls().iterator(); it.hasNext(); ) {
            AbstractSubWall subWall = (AbstractSubWall) it.next();

            segs = subWall.getSegments();

            for (Iterator segmentIT = segs.iterator(); segmentIT.hasNext(); ) {
                si = (SegmentInterface) segmentIT.next();
                segment = (TransformableEntity) si;

                worldSpaceBasePoint = MathUtilities.convertSpaces(new Point3f(), segment, this);

                // An equal key overwrites the earlier segment.
                mappedSegs.put(new Float(worldSpaceBasePoint.x), si);
            }
        }
        return mappedSegs.values().toArray();
    }

    /**
     * The intent becomes a child, is moved onto the wall centreline, and is turned to face
     * whichever side it was dropped on.
     */
    public void acceptPowerIntent(PowerIntent pi) {
        Point3f modelSpacePoint = MathUtilities.convertSpaces(pi, this);

        AbstractWallSegment closestSegment = null;

        addToTree(pi);

        float rotation = 0.0F;

        // A drop at local y 3 gives rotation π; y 0 or below gives 0.
        if (modelSpacePoint.y > 0.0F)
            rotation = (float) Math.PI;
        // Placed exactly on the centreline.
        modelSpacePoint.y = 0.0F;

        pi.setBasePoint(modelSpacePoint);
        pi.setRotation(rotation);
        pi.setModified(true);

        // Details are re-solved because the new child affects them.
        setDetailsModified(true);
    }


    /**
     * Returns the sorted segment whose span, measured from its local start by its X dimension, is
     * nearest the given point.
     */
    private AbstractWallSegment findCloseSegment(Point3f worldSpacePoint) {
        Object[] sorted = getSortedSegments();
        AbstractWallSegment segment = null;

        Object o = null;
        AbstractWallSegment ws = null;
        Point3f segmentStart = new Point3f();
        Point3f segmentEnd = new Point3f();

        Object model = o;
        float modelClose = Float.MAX_VALUE;
        float tempClose = 0.0F;
        for (int i = 0; i < sorted.length; i++) {
            ws = (AbstractWallSegment) sorted[i];

            // The start comes from the world base converted into local space.
            segmentStart = convertPointToLocal(ws.getBasePointWorldSpace());

            segmentEnd = new Point3f(segmentStart);
            segmentEnd.x += ws.getXDimension();

            tempClose = MathUtilities.calculateDistanceFromPointToLine(worldSpacePoint, segmentStart, segmentEnd);

            if (tempClose < modelClose) {
                model = ws;
                modelClose = tempClose;
            }
        }
        segment = (AbstractWallSegment) model;
        return segment;
    }

    /**
     * The elevation built for the side and eye point is added as a child and returned.
     */
    public ElevationEntity addElevation(int elevationSide, Point3f camEye, int panelOverlap) {
        ElevationEntity elevMarker = ElevationUtility.getElevation(elevationSide, panelOverlap, camEye, this);

        addToTree(elevMarker);

        return elevMarker;
    }

    /**
     * The plan detail is added as a child at the drop point with the given rotation.
     */
    public PlanDetailEntity addPlanDetail(Point3f worldSpaceDropPoint, float yRotation) {
        PlanDetailEntity planDetailEntity = PlanDetailUtility.getPlanDetail(worldSpaceDropPoint, this, yRotation);

        addToTree(planDetailEntity);

        return planDetailEntity;
    }

    /**
     * Distance from the point to the wall's start-to-end line.
     */
    public float distanceFromPointToSelf(Point3f pt) {
        return MathUtilities.calculateDistanceFromPointToLine(pt, getStartPoint3f(), getEndPoint3f());
    }

    public String getClassSnapSignature() {
        return "LANMEREX";
    }

    public boolean isRealTimeSolve() {
        return false;
    }

    /**
     * Destroys every intersection the snap set links to this wall.
     */
    public void destroyIntersections() {
        WallSnapSet wss = getWallSnapSet();
        AbstractIntersection wallIntersection = null;
        Vector intersections = wss.getIntersectionsForWall(this);

        for (Iterator it = intersections.iterator(); it.hasNext(); ) {
            wallIntersection = (AbstractIntersection) it.next();
            wallIntersection.destroy();
        }
    }

    /**
     * The segment under the cursor supplies the tip; otherwise it falls back to the frame style
     * field, and then to the description.
     */
    public String getToolTip(Point3f cursorPoint) {
        if (cursorPoint != null) {
            AbstractWallSegment segmentAt = getSegmentAt(cursorPoint);

            if (segmentAt != null) {
                String ret = segmentAt.getToolTip(cursorPoint);
                return ret;
            }
        }

        // Reads the field, which can differ from the attribute that getFrameStyle returns.
        if (this.frameStyle != null) {
            return "AbstractWallSet: " + this.frameStyle;
        }

        return "AbstractWallSet: " + getDescription();
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Lengths of 1 or less are invalid.
     */
    public boolean isValidSize() {
        return getLength() > 1.0F;
    }

    private Attribute getSideAttribute() {
        return getAttributeObject("DWL_Wall_Side");
    }

    /**
     * After the attributes load, old attributes are converted to their current form.
     */
    public void setAttributeHashMapFromXML(Node e) {
        super.setAttributeHashMapFromXML(e);

        // Called for the side effect of deriving the flip from the old side attribute.
        getSegmentFlip();

        // Rewrites one code inside the door pull value.
        upgradePullAttributes();
    }

    /**
     * Only changes the value if the attribute is present.
     */
    private void upgradePullAttributes() {
        Attribute doorPull = getAttributeObject("DWL_DoorPullType");
        if (doorPull != null) {
            String oldValue = doorPull.getValueAsString();
            // Replaces every occurrence of the substring.
            oldValue = oldValue.replaceAll("626", "630");
            modifyAttributeValue(doorPull.getKey(), oldValue);
        }

    }

    /**
     * The flip attribute wins when present; otherwise the flip is derived from the side attribute.
     */
    public boolean getSegmentFlip() {
        if (getAttributeHashMap().containsKey("Segment_Flip")) {
            BooleanAttribute ba = (BooleanAttribute) getAttributeObject("Segment_Flip");

            return ba.getCurrentValue();
        }

        // The derived value is returned, which is true when the side is not A.
        return upgradeOldSideAttributes();
    }

    public boolean isFlipped() {
        return getSegmentFlip();
    }

    /**
     * The flip is the negation of isWallSideA.
     */
    private boolean upgradeOldSideAttributes() {
        boolean segmentFlip = !isWallSideA();

        // The attribute is created only inside this check of the key.
        if (containsAttributeKey("Segment_Flip")) {
            createNewAttribute("Segment_Flip", segmentFlip + "");
        }
        return segmentFlip;
    }

    /**
     * A missing side attribute counts as side A; otherwise the value must equal A, ignoring case.
     */
    public boolean isWallSideA() {
        Attribute sideAttribute = getSideAttribute();
        boolean isSideA = true;

        // Any value other than A, such as B, means side B.
        if ((sideAttribute != null) && (!sideAttribute.getValueAsString().equalsIgnoreCase("A"))) {
            isSideA = false;
        }

        return isSideA;
    }

    /**
     * Close when either end of this wall is within 2 of the other line, using squared distance 4.
     */
    public boolean isCloseEnough(SnappableILine line) {
        boolean closeEnough = false;

        float startDistanceSq = line.distanceToLineSq(getStartPoint().getCopyPoint());
        float endDistanceSq = line.distanceToLineSq(getEndPoint().getCopyPoint());

        if ((startDistanceSq <= 4.0F) || (endDistanceSq <= 4.0F)) {
            closeEnough = true;
        }

        return closeEnough;
    }

    /**
     * The final false flag is passed to the library intersection call unchanged.
     */
    public Point3f getIntersectionPoint(SnappableILine line) {
        return MathUtilities.getIntersectionPoint(getStartPoint3f(), getEndPoint3f(), line.getStartPoint3f(),
                line.getEndPoint3f(), false);
    }

    /**
     * Fixed offset for this wall's dimension.
     */
    protected float getIceDimensionOffset() {
        return 55.0F;
    }

    /**
     * Only direct children that implement AutoDimensionable take part.
     */
    public void populateDimensionForPlanDetail(PlanDetailEntity planDetail, IceDimensionUpdater iceDimensionUpdater) {
        for (Iterator it = getChildren(); it.hasNext(); ) {
            EntityObject currentChild = (EntityObject) it.next();

            if (currentChild instanceof AutoDimensionable) {
                ((AutoDimensionable) currentChild).populateDimensionForPlanDetail(planDetail, iceDimensionUpdater);
            }
        }
    }

    /**
     * Every direct child is asked, then every intersection linked to this wall.
     */
    public void populateDimensionForElevation(TransformableEntity elevation, IceDimensionUpdater iceDimensionUpdater,
                                              int horizontalOrVertical, BitSet visibleLevelsBitSet,
                                              float elevationLeft, float elevationBottom) {
        for (Iterator it = getChildren(); it.hasNext(); ) {
            EntityObject currentChild = (EntityObject) it.next();

            currentChild.populateDimensionForElevation(elevation, iceDimensionUpdater, horizontalOrVertical,
                    visibleLevelsBitSet, elevationLeft, elevationBottom);
        }

        // Intersections are skipped when there is no wall snap set.
        if (getWallSnapSet() != null) {
            for (AbstractIntersection intersection : getWallSnapSet().getIntersectionsForWall(this)) {
                intersection.populateDimensionForElevation(elevation, iceDimensionUpdater, horizontalOrVertical,
                        visibleLevelsBitSet, elevationLeft, elevationBottom);
            }
        }
    }

    /**
     * Every segment that is neither a door nor a double door.
     */
    public Vector getSegmentsNonDoor() {
        Vector noDoorSegments = new Vector();

        for (Iterator it = getSubWalls().iterator(); it.hasNext(); ) {
            AbstractSubWall subWall = (AbstractSubWall) it.next();

            Vector segments = subWall.getSegments();

            for (Iterator segmentIT = segments.iterator(); segmentIT.hasNext(); ) {
                AbstractWallSegment segment = (AbstractWallSegment) segmentIT.next();

                // Single and double doors are both left out.
                if ((!segment.isDoor()) &&
                        (!segment.isDoubleDoor())) {
                    noDoorSegments.add(segment);
                }
            }
        }
        return noDoorSegments;
    }

    /**
     * The ILine is fed the stored points before calculate, and every transformable descendant is
     * recalculated afterwards against the updated wall.
     */
    protected void rebuildMyFields() {
        super.rebuildMyFields();

        // These setters recalculate the ILine, unlike the no-calculate setters used in
        // setStartPoint.
        this.iLine.setStartPoint(getStartPoint3f());
        this.iLine.setEndPoint(getEndPoint3f());

        // The wall is recalculated first so its children see the new frame.
        calculate();

        // recalculate every transformable descendant once the wall itself is up to date
        for (Iterator it = getBreadthFirstEnumerationIterator(); it.hasNext(); ) {
            // Breadth-first, so parents are recalculated before their children.
            Object currentNode = it.next();

            if ((currentNode != null) && (currentNode instanceof TransformableEntity)) {
                ((TransformableEntity) currentNode).calculate();
            }
        }
    }

    /**
     * Sets the flag on each sub wall.
     */
    private void setSubWallsModified(boolean modified) {
        Vector subWalls = getSubWalls();

        for (int i = 0; i < subWalls.size(); i++) {
            ((AbstractSubWall) subWalls.get(i)).setModified(modified);
        }
    }

    /**
     * Concatenates the segments of all sub walls in child order.
     */
    public Vector<AbstractWallSegment> getSegments() {
        Vector segments = new Vector();

        for (Iterator it = getSubWalls().iterator(); it.hasNext(); ) {
            AbstractSubWall subWall = (AbstractSubWall) it.next();

            segments.addAll(subWall.getSegments());
        }
        return segments;
    }

    /**
     * Picks the sub wall whose base, expressed in the parent's space, is nearest the given point.
     */
    public AbstractSubWall getAdjacentSubWall(Point3f subWallOffsetPoint) {
        Vector subWalls = getSubWalls();

        AbstractSubWall returnWall = null;

        float bestDistance = Float.MAX_VALUE;
        for (Iterator it = subWalls.iterator(); it.hasNext(); ) {
            AbstractSubWall currentSubWall = (AbstractSubWall) it.next();

            // The sub wall's base point is converted into the parent's space before comparing.
            float currentDistance =
                    MathUtilities.calculateLength(convertPointToParentSpace(currentSubWall.getBasePoint3f()),
                            subWallOffsetPoint);

            if (currentDistance < bestDistance) {
                bestDistance = currentDistance;
                returnWall = currentSubWall;
            }
        }
        return returnWall;
    }

    /**
     * Wall sets in the same snap set that share an end point with this one, within 0.001.
     */
    public Vector<AbstractWallSet> getAdjacentAbstractWallSets() {
        Vector sets = new Vector();

        Vector abstractSets = getWallSnapSet().getWallSets();

        AbstractWallSet currWallSet = null;

        for (int i = 0; i < abstractSets.size(); i++) {
            currWallSet = (AbstractWallSet) abstractSets.get(i);

            // Point3f.epsilonEquals compares each coordinate separately, so every axis must be
            // within 0.001; start-to-end matches count too.
            if ((currWallSet != this) && ((currWallSet.getStartPoint3f().epsilonEquals(getStartPoint3f(), 1.E-3F)) ||
                    (currWallSet.getStartPoint3f().epsilonEquals(getEndPoint3f(), 1.E-3F)) ||
                    (currWallSet.getEndPoint3f().epsilonEquals(getStartPoint3f(), 1.E-3F)) ||
                    (currWallSet.getEndPoint3f().epsilonEquals(getEndPoint3f(), 1.E-3F)))) {
                sets.add(currWallSet);
            }

        }

        return sets;
    }

    public boolean isInView(Rectangle2D.Float viewRect) {
        return this.iLine.isInView(viewRect);
    }

    public boolean isTooSmall(Transform3D viewingTransform) {
        return this.iLine.isTooSmall(viewingTransform);
    }

    /**
     * Intersections in the former list that are no longer linked to this wall are flagged
     * modified.
     */
    public void modifyIntersections(Vector formerIntersections) {
        WallSnapSet wss = getWallSnapSet();

        Vector currentIntersections = wss.getIntersectionsForWall(this);

        for (Iterator it = formerIntersections.iterator(); it.hasNext(); ) {
            AbstractIntersection ai = (AbstractIntersection) it.next();

            // The containment test goes through a vector utility.
            if (!VectorUtilities.vectorContains(currentIntersections, ai)) {
                ai.setModified(true);
            }
        }
    }

    /**
     * Thickness is the Y dimension.
     */
    public float getThickness() {
        return getYDimension();
    }

    public Vector getOutletForSegment(AbstractWallSegment ws) {
        return new Vector();
    }

    public float getOffsetX() {
        return 0.0F;
    }

    public float getOffsetY() {
        return 0.0F;
    }

    /**
     * A side of -2 accepts every elevation. Marker text is registered for searching when both key
     * and text are non-empty, and the last matching marker's text is returned.
     */
    public String solveElevationLabelForTag(String key, int side, TreeMap<String, String> solutionElevationLabelsTreeMap) {
        String elevationLabel = null;
        String markerText = "";
        for (Iterator it = getElevations(); it.hasNext(); ) {
            ElevationEntity ee = (ElevationEntity) it.next();
            // Other sides filter on the elevation's own side.
            if ((side == -2) || (ee.getSide() == side)) {
                markerText = ee.calcMarkerText();
                if ((key.length() > 0) && (!markerText.equals("")))
                    Solution.addElevationTagForSearching(key, markerText, solutionElevationLabelsTreeMap);
            }
        }
        return markerText;
    }


    /**
     * The fixture's world z picks the frame inside its host segment.
     */
    public AbstractFrame getWallFixtureHostFrame(TransformableEntity te) {
        AbstractFrame frameToAddTo = null;
        AbstractWallSegment segment = getWallFixtureHostSegment(te);

        if (segment != null) {
            // No host segment gives a null frame.
            frameToAddTo = segment.getChildFrameAt(te.getBasePointWorldSpace().z);
        }

        return frameToAddTo;
    }


    /**
     * The last segment that contains the fixture wins.
     */
    public AbstractWallSegment getWallFixtureHostSegment(TransformableEntity fixture) {
        AbstractWallSegment segment = null;
        for (AbstractWallSegment currentSegment : getSegments()) {
            // Later matches replace earlier ones.
            if (currentSegment.containsTransformable(fixture)) {
                segment = currentSegment;
            }
        }
        return segment;
    }

    /**
     * The snap set gathers its lines and bounds before it is added to the solution and marked
     * modified.
     */
    public void addToSolution(Solution solution) {
        SnapSetEntity ss = getSnapSet();
        ss.collectILines();
        ss.updateBounds();

        solution.addToTree(ss, -1);
        ss.setModified(true);
    }


    public void setStyleOwnerSelected(Attribute selectedAttribute) {
        setSelected(true);
    }

    /**
     * The CAD line is created on the first dirty draw and moved on later ones; auto dimensions and
     * the children are drawn on every call.
     */
    public void drawCad(ICadTreeNode rootIn, int action) {
        // Marked clean right away, before the CAD node is touched.
        if (isDirty(action)) {
            setNotDirty(action);
            ICadLayerTreeNode defaultLayer = ((ICadRootNode) rootIn).getLayers().get(0);

            // Scheduled action 0 is used on creation; the node goes on the first layer.
            if (this.cadLineNode == null) {
                this.cadLineNode = new ICadLineNode(this, getStartPoint3f(), getEndPoint3f());

                this.cadLineNode.setScheduledAction(0);

                defaultLayer.addChild(this.cadLineNode);
            } else {
                this.cadLineNode.setStartPoint(getStartPoint3f());
                this.cadLineNode.setEndPoint(getEndPoint3f());
                // Scheduled action 2 is used on an update.
                this.cadLineNode.setScheduledAction(2);
            }

            if (getIceDimension() != null) {
                ICadLayerTreeNode iceDims = ((ICadRootNode) rootIn).getLayerNodeByLayerName("ICE Dimensions");
                if (iceDims != null) {
                    getIceDimension().drawCad(iceDims, action, this);
                }
            }
        }

        // Auto dimensions go to the dimensions layer on every call.
        if (this.autoDimensions != null) {
            ICadLayerTreeNode iceDims = ((ICadRootNode) rootIn).getLayerNodeByLayerName("ICE Dimensions");

            Collection myDim = this.autoDimensions.values();
            for (Iterator autoDimsIterator = myDim.iterator(); autoDimsIterator.hasNext(); ) {
                IceDimension iceDimension = (IceDimension) autoDimsIterator.next();
                iceDimension.drawCad(iceDims, action, this);
            }
        }
        drawCadWarning(rootIn);

        // Children are drawn last.
        drawChildrenCad(rootIn, action);
    }

    /**
     * Auto dimensions are drawn with the wall's world matrix, after the inherited drawing.
     */
    public void drawIceCadDotNet(int action, IceCadNodeContainer container, IceCadIceApp app) {
        super.drawIceCadDotNet(action, container, app);

        if (this.autoDimensions != null) {
            for (IceDimension iceDimension : this.autoDimensions.values()) {
                iceDimension.drawIceCadDotNet(container, this.getEntWorldSpaceMatrix(), false);
            }
        }
    }


	
	
/*--------------------*\
|*    Destruction
\*--------------------*/		
	

    public void destroyCad() {
		// Scheduled action 1 is set, and the reference is dropped.
		if (cadLineNode != null) {
			cadLineNode.setScheduledAction(1);
			cadLineNode = null;
		}
		
		// Each auto dimension drops its own CAD output before the inherited call.
		if (autoDimensions != null) {
			Iterator<IceDimension> iter = autoDimensions.values().iterator();
			while (iter.hasNext()) {
				IceDimension dimension = iter.next();
				dimension.destroyCad();
			}
		}
		
    	super.destroyCad();
    }

    /**
     * The 2D parts of the auto dimensions are dropped after the inherited cleanup.
     */
    public void destroy2D() {
		super.destroy2D();

		if (autoDimensions != null) {
			Iterator iter = autoDimensions.values().iterator();
			while (iter.hasNext()) {
				IceDimension dimension = (IceDimension) iter.next();
				dimension.destroy2D();
			}
		}
    }
    
    /**
     * A non-null node is scheduled with action 2.
     */
    public void setCadNode(ICadTreeNode cadNode) {
		cadLineNode = (ICadLineNode) cadNode;
		if (cadLineNode != null) {
			cadLineNode.setScheduledAction(2);		
		}
	}
	
	
	
/*--------------------------*\
|*    EntityObject Methods
\*--------------------------*/
	
	public void addToCutSolution(Vector multiSelection, Vector multiSelectionTop, Solution outSolution, boolean addingToCutSolution) {
		// The wall is added to the top-level selection once.
		if (!VectorUtilities.vectorContains(multiSelectionTop, this)) {
			multiSelectionTop.add(this);
		}
		
		// Direct children are removed from the selection because they move with the wall.
		Iterator childrenIter = getChildren();
		while (childrenIter.hasNext()) {
			EntityObject object = (EntityObject)(childrenIter.next());
			
			if (multiSelection.contains(object)) {
				multiSelection.remove(object);
			}
		}
	}
	
	
	
/*---------------*\
|*    Methods
\*---------------*/	
	
	public boolean isSelectedOnMouseDrag() {
		// Stays selected during a mouse drag.
		return true;
	}
	
	/**
	 * Ignores its argument.
	 */
	public void realTimeSolveLength(boolean b) { }
    
    
    

    /*------------------------------------*\
    |*    Painting, Snapping, and Drawing
    \*------------------------------------*/
    
	public ILinePaintable getStampableILine() {
		// The wall is its own stampable line.
		return this;
	}
	
	/**
	 * Ignores the argument and does not add this wall to the new snap set, unlike the no-argument
	 * version.
	 */
	public SnapSetEntity buildSnapSet(SnapSetEntity line) {
		return new GeneralSnapSet("WallSnapSet", Solution.typeObjectByName("DWL_WallSnapSetType"));
	}

    /**
     * Only direct children of the intent type are collected.
     */
    public Collection<OutletIntent> getOutletIntents() {
 		Collection<OutletIntent> ret = new Vector<OutletIntent>();

 		Iterator it = getChildren();
 		while (it.hasNext()) {
 			Object obj = it.next();
 			if (obj instanceof OutletIntent) {
 				ret.add((OutletIntent) obj);
 			}
 		}

 		return ret;
 	}
     
     /**
      * Same pattern as getOutletIntents, for power sources.
      */
     public Collection<PowerSourceIntent> getPowerSourceIntents() {
  		Collection<PowerSourceIntent> ret = new Vector<PowerSourceIntent>();

  		Iterator it = getChildren();
  		while (it.hasNext()) {
  			Object obj = it.next();
  			if (obj instanceof PowerSourceIntent) {
  				ret.add((PowerSourceIntent) obj);
  			}
  		}

  		return ret;
  	}
  	
  	/**
  	 * Same pattern, for power intents.
  	 */
  	public Collection<PowerIntent> getPowerIntents() {
  		Collection<PowerIntent> ret = new Vector<PowerIntent>();

  		Iterator it = getChildren();
  		while (it.hasNext()) {
  			Object obj = it.next();
  			if (obj instanceof PowerIntent) {
  				ret.add((PowerIntent) obj);
  			}
  		}

  		return ret;
  	}
    
	/**
	 * The 3D view is not interactive for this wall.
	 */
	public boolean is3DInteractive() {
		return false;
	}
	
	public boolean is3DStampable() {
		return false;
	}
	
	/**
	 * The ILine's 3D output goes first, then the inherited parts, then the grips.
	 */
	public void destroy3D() {
		// Clears what draw3D added for the iLine.
		iLine.destroy3D();
		
		super.destroy3D();
		wallGroup = null;
		
		if (leftWidthGrip3d != null && rightWidthGrip3d != null) {
			leftWidthGrip3d.destroy3D();
			rightWidthGrip3d.destroy3D();
		}
		if (heightGrip != null) {
			heightGrip.destroy3D();
		}
	}
	
	/**
	 * Draws the ceiling line in elevations.
	 */
	public boolean drawElevationCeilingLine() {
		return true;
	}

	public boolean drawElevationStartLine() {
		return false;
	}

	public boolean drawElevationEndLine() {
		return false;
	}

	/**
	 * Returns false if the given point belongs to an end of the line (points 0, 2, 3 or 1, 4, 5) whose points
	 * already have snap targets; otherwise returns true only if the point itself has no snap targets.
	 */
	public boolean isSecondarySnappable(ILineSnapPoint snapPoint) {
		// Index groups 0, 2, 3 and 1, 4, 5 follow the order from hackSnappingData. If any point in
		// the group containing snapPoint has targets, the result is false; otherwise it is true
		// only if snapPoint itself has none.
		ArrayList worldSnapPoints = getWorldSnapData().getWorldSnappingPoints();
		
		if ((((ILineSnapPoint)worldSnapPoints.get(0)).getSnappingTargetsVector().size() != 0
			|| ((ILineSnapPoint) worldSnapPoints.get(2)).getSnappingTargetsVector().size() != 0
			|| ((ILineSnapPoint) worldSnapPoints.get(3)).getSnappingTargetsVector().size() != 0)
			&& (snapPoint == worldSnapPoints.get(0) || snapPoint == worldSnapPoints.get(2) || snapPoint == worldSnapPoints.get(3))) {
			//A point on the end of a line has a snap point on it, so the new line
			//should not attach to the snapPoint by itself
			return false;
		} else if ((((ILineSnapPoint)worldSnapPoints.get(1)).getSnappingTargetsVector().size() != 0
			|| ((ILineSnapPoint)worldSnapPoints.get(4)).getSnappingTargetsVector().size() != 0
			|| ((ILineSnapPoint)worldSnapPoints.get(5)).getSnappingTargetsVector().size() != 0)
			&& (snapPoint == worldSnapPoints.get(1) || snapPoint == worldSnapPoints.get(4) || snapPoint == worldSnapPoints.get(5))){
			//A point on the end of a line has a snap point on it, so the new line
			//should not attach to the snapPoint by itself
			return false;
		}
		
		//Only a point without snap targets of its own is snappable
		return snapPoint.getSnappingTargetsVector().size() == 0;
	}
	
    /**
     * Every transformable descendant except detail entities gets the matrix when it has a
     * paintable node, or the vector when it has only a plain 2D node.
     */
    public void pseudoTranslate2DNodes(Matrix4f mtx2D, Vector3f trans2D){
        
        Enumeration enu = breadthFirstEnumeration();
        while(enu.hasMoreElements()){
            
            Object obj = enu.nextElement();
            
            // Detail entities are left where they are.
            if(obj instanceof TransformableEntity && ! (obj instanceof DetailEntity)){
                
                TransformableEntity ent = (TransformableEntity)obj;
                Ice2DPaintableNode node = ent.getIce2DPaintableNode();
                Ice2DNode node2D = ent.getIce2DNode();
                
                // The paintable node is preferred over the plain node.
                if(node != null){
                    
                    node.setPseudoTranslateMatrix(mtx2D);
                    
                } else if(node2D != null){
                    
                    node2D.pseudoTranslate(trans2D);
                }
            }
        }
    }
    
	/**
	 * Does nothing without a solution; otherwise the wall is marked modified and the current
	 * intersections are checked.
	 */
	public void modifyIntersections() {
		if (getSolution() != null) {
			GeneralSnapSet snapSet = getWallSnapSet();
			Vector oldIntersections = new Vector();
			Vector newIntersections = snapSet.getIntersectionsForWall(this);
			
			this.setModified(true);
			modifyIntersections(newIntersections);
		}
	}
    
	/**
	 * Clones the direct children and adds the clones to the given entity.
	 */
	public void cloneChildren(EntityObject clone) {
		Iterator iter = getChildren();
		while (iter.hasNext()) {
			EntityObject child = (EntityObject) iter.next();
			EntityObject childClone = (EntityObject) child.clone();
			clone.addToTree(childClone);
		}
	}
	
	/**
	 * Returns null here.
	 */
	public Ice2DILineNode get2DILineNode() {
		return null;
	}
	
	/**
	 * @return an integer array of the total number of wall segments, the number 
	 * of faceMount or stacked segments, and the number of barnDoor segments of this wall
	 */
	public int[] getWallSegmentCount() {
		// Index 0 counts visible segments, index 1 those that are face-mounted or stacked, and
		// index 2 barn doors; segments with no frame are not counted. Segments U, F (face mount),
		// B (barn door) and N (no frame) give [3, 1, 1].
		int[] count = new int[3];
		count[0] = 0;
		count[1] = 0;
		count[2] = 0;
		
		Vector subs = getSubWalls();
		Iterator itSub = subs.iterator();
		while (itSub.hasNext()) {
			Object sub = itSub.next();
			// The list only holds sub walls, so this check never skips.
			if (!(sub instanceof AbstractSubWall)) {
				continue;
			}
			AbstractSubWall subwall = (AbstractSubWall) sub;
			Vector segs = subwall.getSegments();
			// An exception in one sub wall is logged and the others are still counted.
			try{
    			int size = segs.size();
    			
    			if (size > 0) {
    				int fancy = 0;
    				
    				for (int i = 0; i < size; i++) {
    					AbstractWallSegment rs = (AbstractWallSegment) segs.get(i);
    					// Invisible segments are skipped.
    					if (rs.isNoFrame()) {
    						//Invisible segment, do not count
    					} else {
    						count[0]++;		//total
    						if (rs.isFaceMount()
    							|| rs.isStacked()) {
    							fancy++;
    						}
    						if (rs.isBarnDoor()) {
    							count[2]++;
    						}
    					}
    				}
    				
    				// Added per sub wall.
    				count[1] += fancy;
    			}
			} catch (Exception ex) {
				// Printed to standard output with the stack trace.
				System.out.println("Automatically Generated Exception Log(AbstractWallSet.java,5948)["
						+ ex.getClass() + "]: " + ex.getMessage());
				System.out.println("\nException in AbstractWallSet.getWallSegmentCount() ");
				ex.printStackTrace();
			}
		}
			
		return count;
	}
	
	/**
	 * Creates a list of all the wall heights within the wall set.
	 */
	public Vector<Float> getAllWallHeights() {
		// One height per sub wall, in child order.
		Vector<Float> returnList = new Vector();
		Vector subs = getSubWalls();
		Iterator itSub = subs.iterator();
		while (itSub.hasNext()) {
			AbstractSubWall subwall = (AbstractSubWall) itSub.next();
			float height = subwall.getHeight();
			returnList.add(height);
		}
		
		return returnList;
	}
	
    /**
     * The wall resizes itself.
     */
    public ILinePaintable getILineToResize(Point3f locationWrtParent) {
    	return this;
    }
    
    /**
     * Half the thickness.
     */
    public float getSnappingThickness() {
    	return getThickness() / 2;
    }
    
    /**
     * Get a length that excludes any trimmed off areas from intersections.
     */
    public float getLengthReal() {
    	//Just modify length based on getPullBack
    	float length = getLength();

    	// Each end is shortened by the pull-back of this wall's arm at that intersection: 120 long
    	// with pull-backs 2 and 3 gives 115.
    	AbstractIntersection intersection = null;
    	AbstractIntersectionArm relevantArm = null;
    	// Runs twice, once for the start intersection and once for the end.
    	for (int i = 1; i <= 2; i++) {
    		if (i == 1) {
    			intersection = getStartIntersection();
    		} else if (i == 2) {
    			intersection = getEndIntersection();
    		}
    	
    		if (intersection != null) {
    			boolean foundArm = false;
    			// The first arm belonging to this wall set is used.
    			Vector arms = intersection.getAbstractArmsOrderedByIndexWithoutCloning();
    			for (int a = 0; a < arms.size(); a++) {
    				relevantArm = (AbstractIntersectionArm) arms.get(a);
    				if (relevantArm.getWallSet() == this) {
    					foundArm = true;
    					break;
    				}
    			}
    			
    			// Without a matching arm no pull-back is taken off that end.
    			if (foundArm) {
    				length -= relevantArm.getPullBack();
    			}
    		}
    	}
    	
    	return length;
    }
    
	/**
	 * Add stuff needed for snapping
	 * @param target
	 */
	protected void addSimpleSnapTargets(SimpleSnapTargetCollection target) {
		// Registers snap lines from the named points and the centreline, then corner points for
		// the intersections.
		super.addSimpleSnapTargets(target);
		
		//Cabinet line
		target.addWorldSpaceSnapLine("WALL_Cabinet", getNamedPointWorld("WSAR_Cabinet"), getNamedPointWorld("WSAL_Cabinet"),
				getRotationWorldSpace() + (float)Math.toRadians(180), this);
		// The cabinet line on the other side faces the wall rotation; the one before it faces the
		// rotation plus 180 degrees.
		target.addWorldSpaceSnapLine("WALL_Cabinet", getNamedPointWorld("WSBR_Cabinet"), getNamedPointWorld("WSBL_Cabinet"),
				getRotationWorldSpace(), this);
		
		// Face lines WALL1 and WALL2 run along ±Y/2.
		target.addWorldSpaceSnapLine("WALL1", getNamedPointWorld("WSAR"), getNamedPointWorld("WSAL"),
				getRotationWorldSpace() + (float)Math.toRadians(180), this);
		target.addWorldSpaceSnapLine("WALL2", getNamedPointWorld("WSBR"), getNamedPointWorld("WSBL"),
				getRotationWorldSpace(), this);
		
		//Vertical and facing top of wall
		target.addWorldSpaceSnapLine("Lanmerex_Wall", getNamedPointWorld("WSAR2"), getNamedPointWorld("WSAL2"),
				getRotationWorldSpace() + (float)Math.toRadians(90), this);
		// The lines pushed out by 0.375 face across the wall, at +90 and +270 degrees.
		target.addWorldSpaceSnapLine("Lanmerex_Wall", getNamedPointWorld("WSBR2"), getNamedPointWorld("WSBL2"),
				getRotationWorldSpace() + (float)Math.toRadians(270), this);

		//Center of wall
		target.addWorldSpaceSnapLine("Center_Wall", getStartPoint3f(), getEndPoint3f(), null, getRotationVectorWorldSpace(), this);
		
		//Flush wall
		target.addWorldSpaceSnapLine("Flush_Wall", getNamedPointWorld("WSARF2"), getNamedPointWorld("WSALF2"),
				null, new Vector3f(0, 0, getRotationWorldSpace() + (float)(Math.toRadians(90))), this);
		// These versions pass a rotation vector whose z is the angle, unlike the Flush_Wall2 calls
		// that pass a Float.
		target.addWorldSpaceSnapLine("Flush_Wall", getNamedPointWorld("WSBRF2"), getNamedPointWorld("WSBLF2"),
				null, new Vector3f(0, 0, getRotationWorldSpace() + (float)(Math.toRadians(270))), this);

		// Same points as Flush_Wall, registered with a Float angle.
		target.addWorldSpaceSnapLine("Flush_Wall2", getNamedPointWorld("WSARF2"), getNamedPointWorld("WSALF2"),
				new Float(getRotationWorldSpace() + (float)(Math.toRadians(90))), this);
		target.addWorldSpaceSnapLine("Flush_Wall2", getNamedPointWorld("WSBRF2"), getNamedPointWorld("WSBLF2"),
				new Float(getRotationWorldSpace() + (float)(Math.toRadians(270))), this);

		// WALL3 and WALL4 reuse the pushed-out points, with face-style angles.
		target.addWorldSpaceSnapLine("WALL3", getNamedPointWorld("WSAR2"), getNamedPointWorld("WSAL2"),
				new Float(getRotationWorldSpace() + (float)(Math.toRadians(180))), this);
		target.addWorldSpaceSnapLine("WALL4", getNamedPointWorld("WSBR2"), getNamedPointWorld("WSBL2"),
				new Float(getRotationWorldSpace()), this);
    
		// Corner points are added last.
		addSnapPointsForIntersections(target);
	}
	
	/**
	 * Add snap points at the corners where the wall intersects another wall.
	 * All four corners for each intersection are added.
	 * @param target
	 */
	private void addSnapPointsForIntersections(SimpleSnapTargetCollection target) {
		// Builds both face lines of this wall by offsetting the centreline by ±Y/2 across its
		// direction. Each face line is intersected with each face line of every other wall set,
		// and a crossing is kept only if it lies within one thickness of an end of either wall.
		Point3d start = new Point3d(getStartPoint3f());
		Point3d end = new Point3d(getEndPoint3f());
		
		// The unit direction from start to end.
		Vector3d dir = new Vector3d(end);
		dir.sub(start);
		dir.normalize();
		
		Vector3d up = new Vector3d(0, 0, 1);
		// Crossing the direction with up gives the perpendicular side in the XY plane.
		Vector3d side = new Vector3d();
		side.cross(dir, up);
		side.normalize();
		side.scale(getYDimension() / 2);
		Vector3d negSide = new Vector3d(side);
		negSide.scale(-1);
		
		double thickness = getYDimension();
		
		// Offset copies of the ends form the two faces.
		Point3d startRight = new Point3d(start);
		Point3d endRight = new Point3d(end);
		Point3d startLeft = new Point3d(start);
		Point3d endLeft = new Point3d(end);
		startRight.add(side);
		endRight.add(side);
		startLeft.add(negSide);
		endLeft.add(negSide);
		
		// Checked against every wall set in the same snap set.
		GeneralSnapSet snapSet = getWallSnapSet();
		Vector wallSets = snapSet.getWallSets();
		for (int i = 0; i < wallSets.size(); i++) {
			AbstractWallSet otherSet = (AbstractWallSet) wallSets.get(i);

			// The wall does not test itself.
			if (otherSet == this) {
				continue;
			}
			
			Point3d otherStart = new Point3d(otherSet.getStartPoint3f());
			Point3d otherEnd = new Point3d(otherSet.getEndPoint3f());
			
			// When the walls share a start or share an end, the other wall's direction is flipped
			// so that the two walls run head to tail.
			if (otherStart.epsilonEquals(start, 0.001f) || otherEnd.epsilonEquals(end, 0.001f)) {
				Point3d temp = otherStart;
				otherStart = otherEnd;
				otherEnd = temp;
			}
			
			// The other wall's faces are built the same way, using its own thickness for the
			// offset.
			Vector3d otherDir = new Vector3d(otherEnd);
			otherDir.sub(otherStart);
			otherDir.normalize();
			
			Vector3d otherSide = new Vector3d();
			otherSide.cross(otherDir, up);
			otherSide.normalize();
			otherSide.scale(otherSet.getYDimension() / 2);
			Vector3d otherNegSide = new Vector3d(otherSide);
			otherNegSide.scale(-1);
			
			double otherThickness = getYDimension();
			
			Point3d otherStartRight = new Point3d(otherStart);
			Point3d otherEndRight = new Point3d(otherEnd);
			Point3d otherStartLeft = new Point3d(otherStart);
			Point3d otherEndLeft = new Point3d(otherEnd);
			otherStartRight.add(otherSide);
			otherEndRight.add(otherSide);
			otherStartLeft.add(otherNegSide);
			otherEndLeft.add(otherNegSide);
			
			//Calculate intersections and add snap points if the intersections are close to one of the walls' ends
			Point3d intersectionRR = new Point3d();
			// Right face against right face.
			MathUtilities.LineIntersectionType lit = MathUtilities.lineIntersectsLine(startRight, endRight,
					otherStartRight, otherEndRight,	intersectionRR);
			// Neither a missing crossing nor the infinite type counts as a corner.
			if (lit != MathUtilities.LineIntersectionType.NO_INTERSECTION && lit != MathUtilities.LineIntersectionType.INTERSECT_INFINITE) {
				if (intersectionRR.distance(start) < thickness || intersectionRR.distance(end) < thickness
					|| intersectionRR.distance(otherStart) < otherThickness || intersectionRR.distance(otherEnd) < otherThickness) {
					Point3f point = new Point3f(intersectionRR);
					// The name carries the other wall's index, so each corner name is distinct per
					// wall and side pair.
					target.addWorldSpaceSnapPoint("WallSetIntersectionCornerRR" + i, point, 0f);
				}
			}
			
			// Left face against left face.
			Point3d intersectionLL = new Point3d();
			lit = MathUtilities.lineIntersectsLine(startLeft, endLeft, otherStartLeft, otherEndLeft,
					intersectionLL);
			if (lit != MathUtilities.LineIntersectionType.NO_INTERSECTION && lit != MathUtilities.LineIntersectionType.INTERSECT_INFINITE) {
				if (intersectionLL.distance(start) < thickness || intersectionLL.distance(end) < thickness
					|| intersectionLL.distance(otherStart) < otherThickness || intersectionLL.distance(otherEnd) < otherThickness) {
					Point3f point = new Point3f(intersectionLL);
					target.addWorldSpaceSnapPoint("WallSetIntersectionCornerLL" + i, point, 0f);
				}
			}
			
			// This wall's right face against the other wall's left face.
			Point3d intersectionRL = new Point3d();
			lit = MathUtilities.lineIntersectsLine(startRight, endRight, otherStartLeft, otherEndLeft,
					intersectionRL);
			if (lit != MathUtilities.LineIntersectionType.NO_INTERSECTION && lit != MathUtilities.LineIntersectionType.INTERSECT_INFINITE) {
				if (intersectionRL.distance(start) < thickness || intersectionRL.distance(end) < thickness
					|| intersectionRL.distance(otherStart) < otherThickness || intersectionRL.distance(otherEnd) < otherThickness) {
					Point3f point = new Point3f(intersectionRL);
					target.addWorldSpaceSnapPoint("WallSetIntersectionCornerRL" + i, point, 0f);
				}
			}

			// Left face against right face.
			Point3d intersectionLR = new Point3d();
			lit = MathUtilities.lineIntersectsLine(startLeft, endLeft, otherStartRight, otherEndRight,
					intersectionLR);
			if (lit != MathUtilities.LineIntersectionType.NO_INTERSECTION && lit != MathUtilities.LineIntersectionType.INTERSECT_INFINITE) {
				if (intersectionLR.distance(start) < thickness || intersectionLR.distance(end) < thickness
					|| intersectionLR.distance(otherStart) < otherThickness || intersectionLR.distance(otherEnd) < otherThickness) {
					Point3f point = new Point3f(intersectionLR);
					target.addWorldSpaceSnapPoint("WallSetIntersectionCornerLR" + i, point, 0f);
				}
			}
		}
	}
	
	/**
	 * Return the first fat angus extrusion found among the sub walls, or null if there is none.
	 */
	public GenericFrameSideExtrusion getFirstFatAngusExtrusion() {
		// Asks each sub wall in order and stops at the first that returns an extrusion.
		GenericFrameSideExtrusion ext = null;
		GenericFrameSideExtrusion foundMountOrStacked = null;
		Vector subwalls = getSubWalls();
		for (int i = 0; i < subwalls.size(); i++) {
			foundMountOrStacked = ((AbstractSubWall) subwalls.get(i)).getFirstFatAngusExtrusion();
			if (foundMountOrStacked != null) {
				ext = foundMountOrStacked;
				// Setting the index to the size ends the loop.
				i = subwalls.size();
			}
		}

		return ext;
	}	

    /**
     * The line counts as mounted when it is parallel or anti-parallel within 0.1, and both ends
     * lie about the same distance from this wall, within 2.5, with that distance close to half the
     * thickness or to 0. With thickness 4 and ends at 2.1 and 1.9 the line is mounted.
     */
    public boolean isMountedBy (BasicILine ln){
    
        boolean mounted = false;
        float tolerance = 0.1f;
        float endTolerance = 2.5f;
    
        // The difference of the two rotations, normalized before comparing with 0 and π.
        float rotation1 = MathUtilities.normalizeRotation(this.getRotationWorldSpace() - ln.getRotationWorldSpace());
        // Opposite directions also match.
        if ((MathUtilities.isSameFloat(rotation1, 0, tolerance)) || (MathUtilities.isSameFloat(rotation1, (float)Math.PI, tolerance))){
            
            Line2D.Float origin = new Line2D.Float(
                this.getStartPoint3f().x,
                this.getStartPoint3f().y,
                this.getEndPoint3f().x,
                this.getEndPoint3f().y
            );
            
            Point2D.Float potentialLeft = new Point2D.Float(ln.getStartPoint3f().x, ln.getStartPoint3f().y);
            Point2D.Float potentialRight = new Point2D.Float(ln.getEndPoint3f().x, ln.getEndPoint3f().y);
            
            //The case where one corner is inside or can be in same location as original
            float leftEnd = (float) origin.ptSegDist(potentialLeft);
            // Distances to the wall segment, not to its infinite line.
            float rightEnd = (float) origin.ptSegDist(potentialRight);
            
            // Both ends have to sit about equally far away.
            if (MathUtilities.isSameFloat(leftEnd, rightEnd, endTolerance)){
                // Either on the face or on the centreline.
                if (MathUtilities.isSameFloat(leftEnd, ((this.getThickness()/2f)), endTolerance) || MathUtilities.isSameFloat(leftEnd, 0f, endTolerance)){
                    mounted = true;
                }
            }

            
        }
        
        return(mounted);
    }

    /**
     * Child solver that orders the solve of this wall's children: sub walls first by distance from
     * the wall start, then every other child twice in reverse child order.
     */
    protected class AbstractWallSetChildSolver extends ChildSolver
    {
        public AbstractWallSetChildSolver(EntityObject parent)
        {
            super(parent);
        }

        /**
         * Sub walls are solved before anything that sits on them.
         */
        protected void solve()
        {
            AbstractSubWall subWall = null;
            EntityObject entity = null;
            int size = 0;

            //Solve the sub-walls first
            Vector sortedSubWalls = CoreWallSet.this.getSortedSubWalls();
            // Order comes from getSortedSubWalls, from start to end.
            size = sortedSubWalls.size();
            for( int i = 0; i < size; i++ )
            {
                subWall = ( AbstractSubWall )sortedSubWalls.get( i );
                // Each solve is timed.
                subWall.startTimerDebug();
                subWall.solve();
                subWall.recordTimerInfo();
            }

            //Then solve the other children in reverse order
            Vector children = CoreWallSet.this.getChildrenVector();
            // Non-sub-wall children are solved from last to first.
            size = children.size();
            for( int i = size - 1; i >= 0; i-- )
            {
                entity = ( EntityObject )children.get( i );

                if( !( entity instanceof AbstractSubWall ) )
                {
                    entity.startTimerDebug();
                    entity.solve();
                    entity.recordTimerInfo();
                }
            }


            //Solve the other children a second time, again in reverse order
            children = CoreWallSet.this.getChildrenVector();
            // The child list is read again, so children added during the first pass are included
            // in the second.
            size = children.size();
            for( int i = size - 1; i >= 0; i-- )
            {
                entity = ( EntityObject )children.get( i );

                if( !( entity instanceof AbstractSubWall ) )
                {
                    entity.startTimerDebug();
                    entity.solve();
                    entity.recordTimerInfo();
                }
            }
        }
    }

    /**
     * Applies the negation of the current flip as text through the attribute change path.
     */
    public void flip()
    {
        applyChangesForAttribute( "Segment_Flip", !getSegmentFlip() + "" );
    }

    /**
     * The style is normalized before it is stored, and getFrameStyle reads the attribute, not this
     * field.
     */
    public void setFrameStyle( String style )
    {
        frameStyle = StyleUtilities.convertToValidStyleName( style );
        modifyAttributeValue( "DWL_Frame_Style_Name", frameStyle );
    }

    /**
     * Returns the attribute value.
     */
    public String getFrameStyle()
    {
        return getAttributeValueAsString( "DWL_Frame_Style_Name" );
    }

    /**
     * Draws the floor line in elevations.
     */
    public boolean drawElevationFloorLine()
    {
        return true;
    }

    /**
     * Each grip listener acts only on AbsolutePoint changes and returns false when it has handled
     * one; all other keys return true. The width grips extend an end to the grip location, and the
     * height grip adds the dragged difference to every sub wall height.
     */
    public void setupGripPainters()
    {
        // Width grips are made only when enabled, which the shown override never is.
        if( isWidthGripEnabled() )
        {
            leftWidthGrip2d = new RelativeAttributeGrip( this, 0 );
            // The two sides use different link ids.
            leftWidthGrip2d.setLinkID( ( byte )66 );
            leftWidthGrip2d.setFreeGrip( true );
            leftWidthGrip2d.setCallbackWhenDragged( true );
            leftWidthGrip2d.setForStart( true );

            // Starts at the start point at z 0.
            FreeGripPoint chosenAttribute = new FreeGripPoint( getGripStart3f( false ) );
            leftWidthGrip2d.setChosenAttribute( chosenAttribute );
            leftWidthGrip2d.addListener( new GripListener()
            {
                public boolean gripChanged( BasicAttributeGrip grip, String key, String newValue )
                {
                    // A drag moves the start to the grip location and marks the wall modified.
                    if( key.equals( "AbsolutePoint" ) )
                    {
                        extendLeft( grip.getWorldSpaceLocation() );
                        setModified( true );

                        return false;
                    }

                    return true;
                }
            } );

            rightWidthGrip2d = new RelativeAttributeGrip( this, 0 );
            rightWidthGrip2d.setLinkID( ( byte )33 );
            rightWidthGrip2d.setFreeGrip( true );
            rightWidthGrip2d.setCallbackWhenDragged( true );
            rightWidthGrip2d.setForStart( false );

            chosenAttribute = new FreeGripPoint( getGripEnd3f( false ) );
            rightWidthGrip2d.setChosenAttribute( chosenAttribute );
            rightWidthGrip2d.addListener( new GripListener()
            {
                public boolean gripChanged( BasicAttributeGrip grip, String key, String newValue )
                {
                    if( key.equals( "AbsolutePoint" ) )
                    {
                        extendRight( grip.getWorldSpaceLocation() );
                        setModified( true );

                        return false;
                    }

                    return true;
                }
            } );

            // The 3D width grips sit at half height.
            leftWidthGrip3d = new RelativeAttributeGrip( this, 0 );
            leftWidthGrip3d.setLinkID( ( byte )66 );
            leftWidthGrip3d.setFreeGrip( true );

            chosenAttribute = new FreeGripPoint( getGripStart3f( true ) );
            leftWidthGrip3d.setChosenAttribute( chosenAttribute );
            leftWidthGrip3d.addListener( new GripListener()
            {
                public boolean gripChanged( BasicAttributeGrip grip, String key, String newValue )
                {
                    if( key.equals( "AbsolutePoint" ) )
                    {
                        extendLeft( grip.getWorldSpaceLocation() );
                        setModified( true );

                        return false;
                    }

                    return true;
                }
            } );

            rightWidthGrip3d = new RelativeAttributeGrip( this, 0 );
            rightWidthGrip3d.setLinkID( ( byte )33 );
            rightWidthGrip3d.setFreeGrip( true );

            chosenAttribute = new FreeGripPoint( getGripEnd3f( true ) );
            rightWidthGrip3d.setChosenAttribute( chosenAttribute );
            rightWidthGrip3d.addListener( new GripListener()
            {
                public boolean gripChanged( BasicAttributeGrip grip, String key, String newValue )
                {
                    if( key.equals( "AbsolutePoint" ) )
                    {
                        extendRight( grip.getWorldSpaceLocation() );
                        setModified( true );

                        return false;
                    }

                    return true;
                }
            } );
        }

        // Enabled by the shown override.
        if( isHeightGripEnabled() )
        {
            // The second argument differs from the width grips.
            heightGrip = new RelativeAttributeGrip( this, 1 );
            heightGrip.setCanLink( false );
            // The extend rule points along z.
            heightGrip.setExtendRules( new Point3f( 0, 0, 0.1f ) );

            // Starts at the top centre.
            AbsoluteGripPoint abp = new AbsoluteGripPoint( getGripHeight3f( false ) );
            heightGrip.setChosenAttribute( abp );
            heightGrip.addListener( new GripListener()
            {
                public boolean gripChanged( BasicAttributeGrip grip, String key, String newValue )
                {
                    if( key.equals( "AbsolutePoint" ) )
                    {
                        // The dragged top's z minus the current height is the amount to change by.
                        float newHeight = heightGrip.getAbsolutePoint().z;
                        float modifyAmount = newHeight - getHeight();

                        // In confirm mode a dialog bounded by the height proxy's minimum and
                        // maximum replaces the dragged value; cancelling returns true and changes
                        // nothing.
                        if( IceBoxApp.confirmMode )
                        {
                            newHeight = getHeight() + modifyAmount;
                            float min = getMinWallHeight();
                            float max = getMaxWallHeight();

                            // The dialog is started from the proposed height.
                            ConfirmILineDialog dialog = new ConfirmILineDialog( new JFrame(), "0", newHeight + "", min, max, 0, false );
                            String height = dialog.getValidatedLength();

                            if( height == null )
                            {
                                return true;
                            }

                            // The typed value is parsed, converted back to internal units, and
                            // turned into a difference from the current height.
                            modifyAmount =
                                    MeasurementUtility.invertUnit( MeasurementUtility.parseUnitToFloat( height ) ) - getHeight();
                        }

                        // Each sub wall height is changed by the difference.
                        extendHeight( modifyAmount );
                        setModified( true );
                        // The parent is marked too.
                        getParent( EntityObject.class ).setModified( true );
                        setDirty();
                        return false;
                    }

                    return true;
                }
            } );
        }
    }


	/**
	 * Clears the caller's point z in place before setting the start, so the argument is changed.
	 */
	public void extendLeft( Point3f newPoint )
	{
		//Clear the z axis - all gripping abilities are in XY space
		newPoint.z = 0;
		// Subject to the 0.01 same-point check.
		setStartPoint( newPoint );
		updateLengthAttribute();
	}


	/**
	 * Same as extendLeft, for the end point.
	 */
	public void extendRight( Point3f newPoint )
	{
		//Clear the z axis - all gripping abilities are in XY space
		newPoint.z = 0;
		setEndPoint( newPoint );
		updateLengthAttribute();
	}


    /**
     * Each sub wall with a segment height attribute gets its height plus the amount, unless the
     * result would go below 0: 96 with -100 is left as it is.
     */
    public void extendHeight( float modifyAmount )
    {
        // The flags passed decide which sub walls are found.
        for( AbstractSubWall subWall : getChildrenByClass( AbstractSubWall.class, true, true ) )
        {
            Attribute attribute = subWall.getAttributeObject( "DWL_Segment_Height" );

            if( attribute != null )
            {
                // An unparsable value falls back to the wall height.
                float subWallHeight = getHeight();

                try
                {
                    subWallHeight = Float.parseFloat( attribute.getValueAsString() );
                }
                catch( NumberFormatException nfe )
                {
                    logger.error( "Invalid height in sub wall height attribute", nfe );
                }

                // A result of exactly 0 is allowed.
                if( subWallHeight + modifyAmount >= 0 )
                {
                    subWall.applyChangesForAttribute( attribute.getKey(), ( subWallHeight + modifyAmount ) + "" );
                    subWall.setModified( true );
                    subWall.setDirty();

                    for( AbstractWallSegment segment : subWall.getChildrenByClass( AbstractWallSegment.class, false, true ) )
                    {
                        segment.setModified( true );
                    }
                }
            }
        }
    }

	/**
	 * A null grip updates all of them; otherwise only the group containing that grip is updated.
	 * Each width grip is anchored at the opposite end.
	 */
	public void updateGrips( BasicAttributeGrip grip )
	{
		//2D Grips - left and right grips for resizing the 2D wall
		if( grip == null || grip.equals( leftWidthGrip2d ) || grip.equals( rightWidthGrip2d ) )
		{
            // A missing grip is skipped.
            if( leftWidthGrip2d != null )
            {
                // Anchored at the end, placed at the start.
                leftWidthGrip2d.setAnchorLocation( convertPointToLocal( getGripEnd3f( false ) ) );
                leftWidthGrip2d.setNotifyEntityOnchange( true );
                leftWidthGrip2d.setLocation( convertPointToLocal( getGripStart3f( false ) ) );
            }

            if( rightWidthGrip2d != null )
            {
                rightWidthGrip2d.setAnchorLocation( convertPointToLocal( getGripStart3f( false ) ) );
                rightWidthGrip2d.setLocation( convertPointToLocal( getGripEnd3f( false ) ) );
                rightWidthGrip2d.setNotifyEntityOnchange( true );
            }
		}

		//3D Grips - internal grips for resizing the 3D wall
		if( grip == null || grip.equals( leftWidthGrip3d ) || grip.equals( rightWidthGrip3d ) )
		{
            //Note that we use the 3D start and end points here
            if( leftWidthGrip3d != null )
            {
                // The 3D grips use the half-height points.
                leftWidthGrip3d.setAnchorLocation( convertPointToLocal( getGripEnd3f( true ) ) );
                leftWidthGrip3d.setNotifyEntityOnchange( true );
                leftWidthGrip3d.setLocation( convertPointToLocal( getGripStart3f( true ) ) );
            }

            if( rightWidthGrip3d != null )
            {
                rightWidthGrip3d.setAnchorLocation( convertPointToLocal( getGripStart3f( true ) ) );
                rightWidthGrip3d.setLocation( convertPointToLocal( getGripEnd3f( true ) ) );
                rightWidthGrip3d.setNotifyEntityOnchange( true );
            }
		}

		// The displayed value and the attribute set are rebuilt so that dragging reads the current
		// height.
		if( ( grip == null || grip.equals( heightGrip ) ) && heightGrip != null )
		{
            //The height grip's attribute has to be modified as well so that its value gets set
            //correctly every time we drag it
	        AbsoluteGripPoint agp = new AbsoluteGripPoint( convertPointToLocal( getGripHeight3f( false ) ) );
    	    // The displayed value is the current height formatted as text.
    	    agp.setDisplayValue( MeasurementUtility.parseUnitToString( getHeight() ) );
    	    heightGrip.setChosenAttribute( agp );

            // Anchored at the floor, placed at the top.
            heightGrip.setAnchorLocation( convertPointToLocal( getGripHeight3f( true ) ) );
		    heightGrip.setLocation( convertPointToLocal( getGripHeight3f( false ) ) );
       	    heightGrip.setNotifyEntityOnchange( true );

            // The attribute set holds only the anchor point.
            AbsoluteGripPoint anchorPointAgp = new AbsoluteGripPoint( convertPointToLocal( getGripHeight3f( true ) ) );
            SortedSet tree = new TreeSet();
            tree.add( anchorPointAgp );

            // Replaces any earlier attributes.
            heightGrip.setAttributes( tree );
		}
	}


	/**
	 * A copy of the start; the 3D version sits at half height.
	 */
	public Point3f getGripStart3f( boolean display3DGrip )
	{
		Point3f returnPoint = new Point3f( getStartPoint3f() );
		if( display3DGrip )
		{
			// Only z is changed.
			returnPoint.z = getHeight() / 2.0f;
		}

		return returnPoint;
	}

	public Point3f getGripEnd3f( boolean display3DGrip )
	{
		Point3f returnPoint = new Point3f( getEndPoint3f() );
		if( display3DGrip )
		{
			returnPoint.z = getHeight() / 2.0f;
		}
		return returnPoint;
	}


    /**
     * The geometric centre at floor level when anchor is true, otherwise at full height.
     */
    public Point3f getGripHeight3f( boolean anchor )
    {
        // A copy of the world centre.
        Point3f returnPoint = new Point3f( getGeometricCenterPointWorld() );

        // Anchor at z 0.
        if( anchor )
        {
            returnPoint.z = 0;
        }
        else
        {
            returnPoint.z = getHeight();
        }

        return returnPoint;
    }

    /**
     * Height grip on.
     */
    public boolean isHeightGripEnabled()
    {
        return true;
    }

    /**
     * Width grips off, so getGrips returns only the height grip.
     */
    public boolean isWidthGripEnabled()
    {
        return false;
    }

    /**
     * The grip point is converted to world space and set as the ILine start when the flag is true,
     * otherwise as its end. The ILine then snaps using the current panel states, and a snap result
     * moves the grip.
     */
    public void callbackFromDraggedGrip( RelativeAttributeGrip grip, AbsoluteGripPoint point, boolean snap )
    {
        //Move the dragged end of the line and snap it
        Solution solution = getSolution();
        // getILine also rebinds the line's owners.
        ILine lineEntity = getILine();

        //This point is in local space, convert it
        Point3f gripHit = convertPointToWorldSpace( point.getPoint() );

        // The flag picks which end of the line moves.
        if( snap )
        {
            lineEntity.setStartPoint( gripHit );
        }
        else
        {
            lineEntity.setEndPoint( gripHit );
        }

        // Scale is 1 when no 2D view exists.
        float scale = 1.0f;
        if( IceBoxApp.getMainPanel() != null && IceBoxApp.getMainPanel().getRender2D() != null )
        {
            scale = IceBoxApp.getMainPanel().getRender2D().getScale();
        }

        //Calculate snapping
        lineEntity.calculateSnap( solution, IceBoxMainPanel.snapState, true,
                                  IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState,
                                  Render2D.gridSpace, false, true, false, scale );

        // Without a snap the grip stays where it was dragged.
        if( lineEntity.isSnapping() )
        {
            //The location of this item should be measured from the closest parent again (the snap solution
            //returns world coordinates)
            Point3f finalPoint = convertPointToLocal( lineEntity.getBestPointSnappedTo() );
            // The snap result is converted back into local space.
            grip.setLocation( finalPoint );
        }
    }

    /**
     * The merge flag decides which category is returned.
     */
    public String getAttributeExplorerCategory()
    {
        if( IceBoxApp.MERGE_WALL_AND_MODULE_CATEGORIES )
        {
            return "Wall Modules";
        }
        else
        {
            return "Walls";
        }
    }

    public void removeOldAttributes()
    {
    }

    /**
     * Touching when the entity's base lies about one half-thickness of each away from the wall
     * line: thicknesses 4 and 2 need a distance of 3 within 0.02.
     */
    public boolean isTouching( TransformableEntity transformableEntity )
    {
        float distance = MathUtilities.calculateDistanceFromPointToLine( transformableEntity.getBasePoint3f(), getStartPoint3f(),
                                            getEndPoint3f() );

        // The sum of the two half thicknesses.
        float touchDistance = ( getYDimension() / 2 ) + ( transformableEntity.getYDimension() / 2.0f );

        // Tolerance 0.02.
        return MathUtilities.isSameFloat( distance, touchDistance, 0.02f );
    }

    /**
     * The set holds only the height point.
     */
    public SortedSet<AttributeGripPoint> getAttributeMap( BasicAttributeGrip grip )
    {
        SortedSet<AttributeGripPoint> attributes = new TreeSet<AttributeGripPoint>();

        //Always add the height marker
        AttributeGripPoint heightPoint = new AbsoluteGripPoint( convertPointToLocal( getGripHeight3f( false ) ) );
        // The top point in local space.
        attributes.add( heightPoint );

        return attributes;
    }

    /**
     * The width grips are added only when enabled, and the height grip only when enabled.
     */
    public List<BasicAttributeGrip> getGrips()
    {
        List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();

        // Off with the shown override.
        if( isWidthGripEnabled() )
        {
            grips.add( leftWidthGrip2d );
            grips.add( rightWidthGrip2d );
            grips.add( leftWidthGrip3d );
            grips.add( rightWidthGrip3d );
        }

        if( isHeightGripEnabled() )
        {
            grips.add( heightGrip );
        }

        return grips;
    }

    //SNAP METHODS
    public boolean areTwoLinesAtTheSameHeight( SnappableILine otherILine, float tolerance )
    {
        // Returns true for any line.
        return true;
    }

    public Point3f doTwoEndsTouchXY( SnappableILine lineToTest, float distance, boolean fullInfluence )
    {
        // Returns null here.
        return null;
    }

    public boolean shouldJoinSnapSetWhenDifferentHeightEndsTouch()
    {
        return false;
    }

    public boolean isOtherLineStraightToThisOne( SnappableILine snapLine, float tolerance )
    {
        return false;
    }

    /**
     * Whether to show the attribute is decided with the local-attribute flag.
     */
    public boolean shouldShowAttribute( String key )
    {
        // Delegates.
        return SubWallUtilities.shouldShowAttribute( key, super.isLocalAttribute( key ), this );
    }

    public boolean canCreateIntersectionWithILine( SnappableILine otherILine )
    {
        return true;
    }

    public boolean canSnapWith( Snappable otherSnap )
    {
        return true;
    }

    public float getElevationMarkerPullback( int stage )
    {
        return 5.0f;
    }

    public float getPreviewLength( float length )
    {
        return length;
    }

    public float getHeightForCutoutReport()
    {
        return getHeight();
    }

    /**
     * The minimum from the wall height proxy, 0 without a proxy or when the value fails to parse.
     */
    private float getMinWallHeight()
    {
        float minHeight = 0.0f;

        // The proxy is looked up by the height attribute name.
        AttributeProxy proxy = Solution.attributeProxyByName( getWallHeightAttributeName() );
        if( proxy != null )
        {
            try
            {
                minHeight = Float.parseFloat( proxy.getMinValueForEditor() );
            }
            catch( NumberFormatException nfe )
            {
                logger.error( "Invalid height in min height attribute", nfe );
            }
        }

        // 0 on failure.
        return minHeight;
    }

    /**
     * The same pattern for the maximum; 0 without a proxy.
     */
    private float getMaxWallHeight()
    {
        float maxHeight = 0.0f;

        AttributeProxy proxy = Solution.attributeProxyByName( getWallHeightAttributeName() );
        if( proxy != null )
        {
            try
            {
                maxHeight = Float.parseFloat( proxy.getMaxValueForEditor() );
            }
            catch( NumberFormatException nfe )
            {
                logger.error( "Invalid height in max height attribute", nfe );
            }
        }

        return maxHeight;
    }


    public boolean isValidForClusterElevation()
    {
        return true;
    }

    public boolean shouldDrawInClusterElevation( ElevationClusterEntity baseEntity )
    {
        return ElevationClusterUtilities.shouldEntityDrawInClusterElevation( baseEntity, this );
    }

    public Point3f getStartPoint3fForClusterElevation( ElevationClusterEntity baseEntity )
    {
        return getStartPoint3f();
    }

    public Point3f getEndPoint3fForClusterElevation( ElevationClusterEntity baseEntity )
    {
        return getEndPoint3f();
    }

    /**
     * Returns the first segment's modes unless they have length 2 and either start with DRAW or
     * end with STAMP. [STAMP, DRAW] is returned, while [DRAW, STAMP] and [DRAW, X] are passed
     * over. The default is DRAW then STAMP.
     */
    public DrawMode[] getInsertionTypes()
    {
        for( Iterator iterator = getChildrenFirstAppearance( AbstractWallSegment.class, true ).iterator(); iterator.hasNext(); )
        {
            AbstractWallSegment segment = ( AbstractWallSegment )iterator.next();
            DrawMode[] modes = segment.getInsertionTypes();

            // The && requires both positions to differ before the modes are returned.
            if( modes.length != 2 ||
                ( modes.length == 2 && modes[0] != DrawMode.DRAW && modes[1] != DrawMode.STAMP ) )
            {
                return modes;
            }
        }

        // Used when no segment gives other modes.
        return new DrawMode[] {DrawMode.DRAW, DrawMode.STAMP};
    }

    public boolean shouldSnap()
    {
        return true;
    }

    public boolean CanContainSplittersWithinBounds()
    {
        return true;
    }

    /**
     * Returns the live transform.
     */
    public AffineTransform getTransform()
    {
        return transform;
    }

    /**
     * Replaces the object without transforming anything.
     */
    public void setTransform( AffineTransform ag )
    {
        this.transform = ag;
    }

    /**
     * Returns the live wrapper.
     */
    public WorldSnappingData getWorldSnappingData()
    {
        return worldSnappingData;
    }

    public void setWorldSnappingData( WorldSnappingData worldSnappingData )
    {
        this.worldSnappingData = worldSnappingData;
    }

    public ArrayList getWorldSpaceSnappingEdges()
    {
        return worldSpaceSnappingEdges;
    }

    public void setWorldSpaceSnappingEdges( ArrayList worldSpaceSnappingEdges )
    {
        this.worldSpaceSnappingEdges = worldSpaceSnappingEdges;
    }

    public ArrayList getWorldSpaceSnappingPoints()
    {
        return worldSpaceSnappingPoints;
    }

    public void setWorldSpaceSnappingPoints( ArrayList worldSpaceSnappingPoints )
    {
        this.worldSpaceSnappingPoints = worldSpaceSnappingPoints;
    }

    /**
     * No intersection is built here.
     */
    public AbstractIntersection buildIntersection( Point3f worldSpaceSnapPoint )
    {
        return null;
    }

    public void handleModifyILineDoAction()
    {
    }

    /**
     * Adds the default alignment aspect after the inherited aspects.
     */
    protected void createAspects()
    {
        super.createAspects();
        putAspect( IceAlignmentAspect.class, new DefaultIceAlignmentAspect() );
    }
	
	}
