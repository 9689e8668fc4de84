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

public class CoreWallSet extends AbstractWallSet implements SnappableEntityInterface, Hostable, Measureable,InfoPaintable,ElevationPaintable,PlanDetailPaintable,SnappableILine, AutoDimensionable,ActionListener,Flippable,BasicAttributeGrippable, IceNodeListener
	{
	private static final long serialVersionUID = -6802890304712549029L;


	// default logger.
	private static Logger logger = Logger.getLogger(AbstractWallSet.class);

	
	// snapping target constants
	public static final String SNAP_TARGET_WALL1 = "WALL1";
	public static final String SNAP_TARGET_WALL2 = "WALL2";
	public static final String SNAP_TARGET_WALL3 = "WALL3";
	public static final String SNAP_TARGET_WALL4 = "WALL4";
		
	// resize / move children grips
	public static final GripChoice RESIZE_ITEMS_CHOICE = new GripChoice("Resizing", "Resize Adjacent Items");
	public static final GripChoice MOVE_ITEMS_CHOICE = new GripChoice("Moving", "Move Adjacent Items");
    public static final String DEFAULT_AE_CATEGORY = "Walls";

	//--------------------------------------------------------------------------------
	private Point3fWithUndo startPoint = new Point3fWithUndo(0.0f,0.0f,0.0f);
	private Point3fWithUndo endPoint = new Point3fWithUndo(0.0f,0.0f,0.0f);
	
	//--------------------------------------------------------------------------------
	// Point that will record the points used for the previous solve.
	// these variable it will be later compared to the start and end
	// points of a wall to find out if the length of a particular
	// wall changed
	private Point3f oldStartPoint = new Point3f(0.0f,0.0f,0.0f);
	private Point3f oldEndPoint = new Point3f(0.0f,0.0f,0.0f);
	private float oldRotation = 0.0f;
	
	//--------------------------------------------------------------------------------
	private ILine iLine = new ILine();
	
	private Rectangle2D.Float realBounds = new Rectangle2D.Float(0.0f,0.0f,0.0f,0.0f);
	
	protected Ice2DShapeNode snapRectangleNode;
	protected Ice2DILineNode paintableILineNode;
	protected Ice2DShapeNode paintableShapeNode;
	
	// start and end selection handles
	protected BoundingCube startSelectionCube = new BoundingCube();
	protected BoundingCube endSelectionCube = new BoundingCube();
    
    // paintable node to paint the wall set tag
    private Ice2DTextNode manufactureTagNode;
	
	private Point3f pseudoILineStartPoint = new Point3f(0.0f,0.0f,0.0f);
	private Point3f pseudoILineEndPoint = new Point3f(0.0f,0.0f,0.0f);
	
	// selection indicator
	private boolean startSelected = false;
	private boolean endSelected = false;
	private boolean free = true;
	private boolean isSnapHide = false;	
		
	// keeping world snap data
	private WorldSnappingData worldSnappingData;
	
	// axis aligned snapping data
	protected SnappingData snappingData = hackSnappingData();
	protected ArrayList worldSpaceSnappingEdges;
	protected ArrayList worldSpaceSnappingPoints;
	
	private AffineTransform transform = new AffineTransform();
	
	protected float startSnapOffset = 2.0f;
	protected float endSnapOffset = 2.0f;

	private Stack usedSubWalls = new Stack();
	
	public static boolean SELECTION_DEBUG = false;

	// fixed segments list.
	private SegmentBucket fixedSegments = new SegmentBucket();
	
	// modified segments list.
	private SegmentBucket modifiedSegments = new SegmentBucket();
	
	private SegmentBucket unModifiedSegments = new SegmentBucket();

	private SegmentBucket specialRemainderSegments = new SegmentBucket();
	
    private String id;
	
	protected Group wallGroup;
	protected static Appearance middleShadowApp;
	protected static Appearance endShadowApp;

	private Vector originalBreakingIntersections = new Vector();
	
	// trigger space manager.
	private TriggerSpaceManager triggerSpaceManager = new TriggerSpaceManager(this);
	
	// frame style.
	private String frameStyle = null;
	
	// right side width grip
	private BasicAttributeGrip rightWidthGrip2d = null;

	// left side width grip
	private BasicAttributeGrip leftWidthGrip2d = null;

	// right side width grip
	private BasicAttributeGrip rightWidthGrip3d = null;

	// left side width grip
	private BasicAttributeGrip leftWidthGrip3d = null;

	// wall height grip
	private BasicAttributeGrip heightGrip = null;

  //------------------------------------------------------------
  // auto dimension stuff.
  private Map<TransformableEntity, IceDimension>  autoDimensions;

	private boolean drawWallShadow3D = true;
  
  // Graphics details.
  Ice2DLineNode elevPOV = null;
  
  private boolean readdSegments = false;

  //--------------------------------------------------------------------------------
  protected Vector snappingRules = null;
  
  private ICadLineNode cadLineNode;

	public CoreWallSet(String name, TypeObject type)
		{
		this(name, type, type.getDefaultOption());
		}

	public CoreWallSet(TypeObject type)
		{
		this("AbstractWallSet", type);
		}

	public CoreWallSet(String name, TypeObject type, OptionObject oObject)
		{
		this(name, "AbstractWallSet", type, oObject);
		}
	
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
			worldSnappingData = new WorldSnappingData(
					getSnapData().getSnappingPoints(),
					getSnapData().getSnappingEdges(),
					getWorldNamedPointsHashMap());
			}
		catch( NullPointerException e )
			{
			System.err.println("AbstractWallSet(String, TypeObject, OptionObject, basePoint)" +
				" worldSnappingData is null");
			worldSnappingData = new WorldSnappingData(
					new Vector(),
					new Vector(),
					getNamedPointsHashMap());
			}
		worldSnappingData.setOwner(this);
		
		// set the snap data vectors pointing to the arrays of world space snapping
		// in data in the snapping data
		worldSpaceSnappingEdges = worldSnappingData.getWorldSnappingEdges();
		worldSpaceSnappingPoints = worldSnappingData.getWorldSnappingPoints();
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
		
		setupGripPainters();
		}
	
	private void updateLengthAttribute(){
		/* DWL_WallSetLength */
		
		String lengthAttributeName = "DWL_WallSetLength";
		// The world proxy is registered only once per name. Later calls just replace this wall's
		// attribute.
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

		// This is a fresh attribute holding the ILine length at the time of the call. solve()
		// calls this after super.solve(), so the value follows the latest geometry.
		FloatAttribute lengthAttribute = new FloatAttribute(lengthAttributeName, getILine().getLength());
		lengthAttribute.setOwner(this);
		getAttributeHashMap().put(lengthAttributeName, lengthAttribute);
	}
   
	@Override
	public Collection<PossibleValue> getAttributePossibleValues(String aeID, boolean ignoreChosen, TypeObject type)
		{
		// The frame style choices come from SubWallUtilities. Every other attribute uses the
		// inherited lookup.
		if (aeID.equals("DWL_Frame_Style_Name"))
			{
			return SubWallUtilities.getPossibleFrameStyles(this, ignoreChosen);
			}
		else
			{
			return super.getAttributePossibleValues(aeID, ignoreChosen, type);
			}
		}

	@Override
	public void calculateLocalSpace()
		{
		// the base is always at the start of the wall
		this.setBasePoint(getStartPoint3f());

		// need to recalculate rotation here so that if one wall is
		// dragged around, the attached thing stay in place.
		setRotation(MathUtilities.calculateRotation(getStartPoint3f(), getEndPoint3f()));

		// Auto dimensions are refreshed whenever the local space changes.
		calculateAutoDimension();
		}

	/**
	 * The positions are stored in world space, so they stay comparable after the base point and
	 * rotation of the wall change.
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
	 * The single cabinet offset used by the cabinet named points.
	 */
	private float getCabinetOffset()
		{
		return 10;
		}

	protected void calculateNamedPoints()
		{
		// set up the named points of the wall
		getNamedPointLocal("P1").set(0, 0, getZDimension());

		getNamedPointLocal("WCL").set(0,0,0);
		getNamedPointLocal("WCR").set(getXDimension(),0,0);
			
		// cabinet left-side depth snap ( top part and bottom part )
		float startCabinetOffsetToUse = getCabinetOffsetBasedOnIntersection(getStartIntersection());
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
	 * Returns either 0 or getCabinetOffset(); no other value is possible.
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

	public boolean isDebugEntity()
		{
		// True only for the instance whose hashCode equals this constant. It enables the extra
		// bucket printing in solve().
		return this.hashCode() == 1386764;
		}

	public void solve()
		{		
		// Reset on every solve, so only work done during this solve can ask for the collected
		// segments to be put back.
		readdSegments = false;
		float changeInLength = 0.0f;
		
		// The length delta is worked out only when the start point has moved by more than 0.001;
		// otherwise it stays 0. The old points are refreshed here, so the next solve compares
		// against this one. For example, old (0,0,0)-(100,0,0) and new (10,0,0)-(100,0,0) give 90
		// - 100 = -10.
		if (!MathUtilities.isSamePoint(getStartPoint3f(), getOldStartPoint(), 0.001f))
			{
			float oldLength = MathUtilities.calculateLength(getOldStartPoint(), getOldEndPoint());
			float newLength = MathUtilities.calculateLength(getStartPoint3f(), getEndPoint3f());
			setOldStartPoint(getStartPoint3f());
			setOldEndPoint(getEndPoint3f());
			
			changeInLength = newLength - oldLength;
			}
		
		// Captured before the sub walls are validated and super.solve() runs, so the trigger space
		// handling at the end sees the state this solve started with.
		boolean modified = isModified();
		
		if (modified)
		{
			//--------------------------------------------------------------------------------
			// first make sure our frame style doesn't have any conflicts
			validateFrameStyle();
			
			//--------------------------------------------------------------------------------
			// for new solve create a big set of all walls to be re-read for validation.
			List walls = new LinkedList();
			// The segments are gathered before validateSubWalls() so that the same objects can be
			// re-added afterwards if re-adding is requested.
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
		
		super.solve();
		
		if( isDebugEntity() )
			{
			printSegmentBuckets();
			}
		
		updateLengthAttribute();
		
		
		// buckets that used "new Solve" will destroy on their own.
		// by the validate function
         Collection fixedSegmentsList = getSegmentsToDestroy(fixedSegments);
         Collection modifiedSegmentsList = getSegmentsToDestroy(modifiedSegments);
         Collection unmodifiedSegmentsList = getSegmentsToDestroy(unModifiedSegments);
         Collection specialSegmentsList = getSegmentsToDestroy(specialRemainderSegments);
		
		// Under the new solve the buckets are left alone, because validation destroys those
		// segments itself.
		if (AbstractSubWall.DEBUG_NEW_SOLVE == false)
		{
			emptyBuckets(fixedSegmentsList,	modifiedSegmentsList, unmodifiedSegmentsList, specialSegmentsList);
		}
		
		
		// alert neighbors we're solved and the lengths are updated for proper snapping/adjust points.
		cleanUpAnyOverlappingSegments();
		setChangedIntersectionsModified();
		
		updateSnappingPoint();
		
		// cut old trigger spaces and recalucate the new / current ones if we've been modified.
		triggerSpaceManager.handleTriggerSpaces(modified);
		
		drawAutoDimensions();
		}
	
	public void collectTriggerDebugInfo(
		Collection<TriggerManager> allTriggerManagers,
		Collection<TriggerInterface> managerlessTriggers,
		Collection<TriggerInterface> removedTriggers,
		Collection<TriggerRequest> removedContainers)
		{
		super.collectTriggerDebugInfo(allTriggerManagers, managerlessTriggers, removedTriggers, removedContainers);
		
		// The trigger space manager's triggers are reported in addition to those collected by the
		// superclass.
		triggerSpaceManager.collectTriggerDebugInfo(allTriggerManagers, managerlessTriggers, removedTriggers, removedContainers);
		}
	
	@Override
	public void afterSolve(Collection<EntityObject> eobjects)
		{
		super.afterSolve(eobjects);
		
		// Grips are updated once the solve has finished.
		updateGrips(null);
		}
	
	public void drawAutoDimensions()
		{
		if (autoDimensions == null)
			{
			autoDimensions = new HashMap<TransformableEntity, IceDimension>();
			}
		
		// Every child visited this pass is kept. Any dimension whose child is not in this set is
		// destroyed afterwards.
		HashSet<TransformableEntity> live = new HashSet<TransformableEntity>();
		
		Iterator children = getAllDescendantsOfType(new WallAutoDimensionableFilter());
		// Each auto dimension is stacked 16 further out than the previous one: 15, 31, 47 and so
		// on. The order follows the descendant iterator.
		float offset = 15;
		while (children.hasNext())
			{
			TransformableEntity child = (TransformableEntity) children.next();
			live.add(child);
			calculateDimension(child, offset);
			offset += 16;
			}
		
		destroyDeadDimensions(live);
		}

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

	private void calculateDimension(TransformableEntity child, float offset)
		{
		Point3f p1 = new Point3f();
		// The child's origin converted into this wall's local space. Its x is the distance along
		// the wall from the start point.
		Point3f p2 = MathUtilities.convertSpaces(new Point3f(), child, this);
		
		float dimension = p2.x;
		
		Attribute ae = child.getAttributeObject("AutoDimensionDirection");
		// A child without this attribute is left as it is, so any earlier dimension for it stays.
		// It was still added to the live set, so it is not destroyed either.
		if (ae != null)
			{
			IceDimension dim = autoDimensions.get(child);
			
			// "None" removes an existing dimension and creates nothing.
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
				// Measured from the wall end instead. With a length of 120 and a child at x 30,
				// the dimension is |120 - 30| = 90.
				if (ae.getValueAsString().equals("End"))
					{
					p1.x = getLength();
					dimension = Math.abs(getLength() - dimension);
					}
				
				// The label sits halfway along the measured span, at the stacked offset from the
				// wall.
				Point3f point2D = new Point3f(dimension/2, offset, 0);
				MathUtilities.point3fAdd(point2D, new Point3f());
				
				if (dim == null)
					{
					IceDimension id = new IceDimension(this, p1, p2, point2D, dimension);
					autoDimensions.put(child, id);
					// Registered as a listener so that moving a dimension node redraws all auto
					// dimensions through nodeMoved().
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
	
	public void nodeMoved(Point3f oldPoint, Point3f newPoint)
		{
		drawAutoDimensions();
		}
	
	@Override
	public void cutTriggers()
		{
		super.cutTriggers();
		// Triggers owned by the trigger space manager are cut as well as the inherited ones.
		triggerSpaceManager.cutTriggers();
		}
	
	private void validateFrameStyle()
	{
		// no frame style validation is done at present
	}
	
	private boolean checkIfHitsExtrusions(float extrusionCenter, float extrusionSize,
			float UseBaseOnlyCenter)
	{
		// Strict bounds: a point exactly on an edge does not count as a hit. A center of 10 and a
		// size of 4 hit only for values strictly between 8 and 12.
		if ((UseBaseOnlyCenter < (extrusionCenter + extrusionSize / 2))
				&& (UseBaseOnlyCenter > (extrusionCenter - extrusionSize / 2)))
		{
			return true;
		}
		return false;
	}

	public void cleanUpAnyOverlappingSegments()
		{
		Vector subwalls = getSubWalls();
		
		// Each sub wall cleans only its own overlapping segments.
		for (int i = 0; i < subwalls.size(); i++)
			{
			((AbstractSubWall)subwalls.get(i)).cleanUpOverlappingSegments();
			}
		}
	
	}
