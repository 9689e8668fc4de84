/*
 * Turns numbered attributes into snap points for a droppable junction. One attribute gives a key
 * prefix; prefix+1, prefix+2 and so on each hold a "key;point;width;rotation" string, read in
 * order until one is missing. Those junction points feed the snapping data built in the
 * constructor, the world-space snap info list rebuilt on each named-point calculation, the
 * simple-snapper rules, the world connection map and the point-index lookup. Arms are registered
 * by 1-based point index between reset and finalize, and a change in their count marks the entity
 * modified. When validated in the main solution, the junction is wrapped in a newly created
 * snap-set entity.
 */
package com.dalmedex.icebox.icecore.junctions;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceStampAssistableAspect;
import com.dalmedex.icebox.icecore.plandetails.DroppableJunctionPlanDetailAspect;
import com.dalmedex.icebox.icecore.plandetails.IcePlanDetailAspect;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.NonILineEntitySnappable;
import net.lanmerex.icelib.main.NonILineSnapPointInfo;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.NonILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEntity;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Moveable3D;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.interfaces.MergeableSnapPointHost;
import net.dalmedex.industry.walls.ILineJointInterface;

public class DroppableILineJunction  extends TransformableTriggerUser implements NonILineEntitySnappable, MergeableSnapPointHost, Moveable3D, ILineJointInterface {

	/**
	 * Distance within which two points count as the same, used by findIndexFromPoint and
	 * testConnection; it is public and not final, so any change affects every junction.
	 */
	public static float ARM_CONNECTION_TOLERANCE = 0.01f;
	
	/**
	 * Gates every debug drawing and debug node cleanup below; while false, draw2D adds nothing
	 * beyond the superclass drawing.
	 */
	private static boolean PAINT_DEBUG_INFORMATION = false;
	
	private static final String JUNCTION_SNAP_SET_DESCRIPTION = "Droppable Junction Snap Set";
	private static final String NAMED_POINT_SNAP_NAME_ID = "Snap";
	
	public static final String DROPPABLE_JUNCTION_ILINE_SNAP_KEY = "DroppableJunction";
	public static final String SNAP_SET_TYPE_ATTRIBUTE_KEY_ID = "DroppableJunction_SnapSetType";
	public static final String ILINE_SNAP_DATA_ATTRIBUTE_KEY_ID = "ICEJunction_ILineSnapData_Key";
	
	/**
	 * World-space snap info, one entry per junction point, rebuilt by createSnapPointList and
	 * handed out as this same list by getSnapPointList.
	 */
	private List<NonILineSnapPointInfo> points = new ArrayList<NonILineSnapPointInfo>();
	private boolean  isSnapHide;

    private WorldSnappingData worldSnappingData;
    protected SnappingData snappingData;
    /**
     * Indexed from zero, so the snap point named Snap{i} sits at position i-1; updateSnappingPoint
     * depends on that.
     */
    protected ArrayList<NonILineSnapPoint> worldSpaceSnappingPoints;
    
    /**
     * Starts as an identity transform, and the shown code never reassigns it; the no-argument
     * transformWorldSnapData applies it.
     */
    private AffineTransform transform = new AffineTransform();

	/**
	 * Maps a 1-based junction point index to the arm attached there; a later arm at the same index
	 * replaces the earlier one.
	 */
	private HashMap<Integer,DroppableJunctionArm> armMap = new HashMap<Integer,DroppableJunctionArm>();
	/**
	 * Arm count captured by reset, compared by finalize to detect a change.
	 */
	private int previousArmCount = 0;
	
	public DroppableILineJunction(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
        isSnapHide = false;
        
        // Named points Snap1..SnapN must exist before the snapping data refers to them by the same
        // names.
        setupNamedPoints();
        
    	// Must be assigned before the next statement, which reads it back through getSnapData.
    	snappingData = hackSnappingData();
        
    	worldSnappingData = new WorldSnappingData(
    			getSnapData().getSnappingPoints(),
    			getSnapData().getSnappingEdges(),
    			getWorldNamedPointsHashMap());
    	
    	worldSnappingData.setOwner(this);
    	// Taken only after the world data exists, since it comes from that object.
    	worldSpaceSnappingPoints = worldSnappingData.getWorldSnappingPoints();
    	
    	transformWorldSnapData();
	}
    
	/**
	 * Also copied by buildClone; when false, addSimpleSnappables adds no junction rules.
	 */
	private boolean canSnap = true;
	public void setCanSimpleSnap(boolean canSnap) {
		this.canSnap = canSnap;
	}
	
	@Override
	public Object clone() {
		// A fresh instance built from the same id, type and option, after which buildClone copies
		// the superclass state and the snap flag.
		return buildClone(new DroppableILineJunction(getId(), currentType, currentOption));
	}
	
	public DroppableILineJunction buildClone(DroppableILineJunction entity) {
		super.buildClone(entity);
		entity.canSnap = canSnap;
		return entity;
	}
    
    private void setupNamedPoints() {
    	setupSnapPoints();
    }

	private void setupSnapPoints() {
		// Names start at Snap1, matching the names given in hackSnappingData and looked up in
		// updateSnappingPoint.
		int snapPointIndex = 1;
		List<DroppableILineJunctionPoint> droppablePoints = getJunctionPoints();
		for(DroppableILineJunctionPoint p : droppablePoints) {
			addNamedPoint(NAMED_POINT_SNAP_NAME_ID+snapPointIndex);
			snapPointIndex += 1;
		}
	}
	
	@Override
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		// The snap info depends on named points, so the list is rebuilt right after the superclass
		// recalculates them.
		createSnapPointList();
	}
	
	/**
	 * The index is 1-based like the attributes; returns null when either the key prefix attribute
	 * or the numbered attribute is absent.
	 */
	public DroppableILineJunctionPoint getJunctionPoint(int index) {
		String junctionPointAttributeKey = getILineSnapDataAttributeKey();
		if(junctionPointAttributeKey != null) {
			String data = getAttributeValueAsString(junctionPointAttributeKey+index,null);
			if(data != null) {
				return parseJunctionPointData(data);
			}
		}
		return null;
	}
	
	/**
	 * Reads the junction points from the numbered attributes, starting
	 * at index 1, until one is missing.
	 *  
	 * @return The junction points in index order.
	 */
	protected List<DroppableILineJunctionPoint> getJunctionPoints() {
		List<DroppableILineJunctionPoint> droppablePoints = new ArrayList<DroppableILineJunctionPoint>();
		String junctionPointAttributeKey = getILineSnapDataAttributeKey();
		if(junctionPointAttributeKey != null) {
			// Reading stops at the first gap: with entries 1 and 3 but no 2, only point 1 is
			// returned. Without a prefix attribute the list is empty.
			int index = 1;
			String data = getAttributeValueAsString(junctionPointAttributeKey+index,null);
			while(data != null) {
				droppablePoints.add(parseJunctionPointData(data));
				index += 1;
				data = getAttributeValueAsString(junctionPointAttributeKey+index,null);
			}
		}
		return droppablePoints;
	}
	
	/**
	 * Format is key;point;width;rotation, but the constructor takes rotation before width. For
	 * "A;1,0,2;0.5;90" the result is key A, point (1,0,2), width 0.5, rotation 90 degrees. Fewer
	 * than four tokens throws an index exception, and a non-numeric number throws
	 * NumberFormatException.
	 */
	public DroppableILineJunctionPoint parseJunctionPointData(String data) {
		String[] tokens = data.split(";");
		String key = tokens[0];
		String localPointToken = tokens[1];
		Point3f localPoint = null;
		if(doesSnapDataUseNamedPoint(localPointToken)) {
			// A token without commas is taken as the name of a named point, and its local position
			// is used.
			localPoint = getNamedPointLocal(localPointToken);
		} else {
			String[] coordinates = localPointToken.split(",");
			localPoint = new Point3f(Float.parseFloat(coordinates[0]), Float.parseFloat(coordinates[1]), Float.parseFloat(coordinates[2]));
		}
		float width = Float.parseFloat(tokens[2]);
		float rotation = Float.parseFloat(tokens[3]);
		return new DroppableILineJunctionPoint(key,localPoint,rotation,width);
	}
	
	@Override
	public void createSnapPointList() {
		points.clear();
		List<DroppableILineJunctionPoint> droppablePoints = getJunctionPoints();
		for(DroppableILineJunctionPoint point : droppablePoints) {
			// Each entry is converted to world space here, so the list must be rebuilt whenever
			// the entity moves or turns.
			points.add(createNonILineSnapPointInfo(point.getLocation(),point.getRotationDegrees(), point.getILineWidth(), point.getSnapKey()));
		}
		
		
	}

	private boolean doesSnapDataUseNamedPoint(String localPointToken) {
		// Any token without a comma is treated as a named-point name, including a single bare
		// number.
		return !localPointToken.contains(",");
	}
	
	protected String getILineSnapDataAttributeKey() {
		return getAttributeValueAsString(ILINE_SNAP_DATA_ATTRIBUTE_KEY_ID);
	}
	
	private NonILineSnapPointInfo createNonILineSnapPointInfo(Point3f currentNamedPoint,float angleInDegrees, float diagramWidth, String snapKey) {
    	
		// The entity's world rotation vector is copied and then turned by the point's own angle,
		// so the shared vector stays untouched; for example, a point angle of 90 degrees turns it
		// by a quarter turn.
		float radianAngle = MathUtilities.convertDegreesIntoRadians(angleInDegrees);
		Vector3f rotationUnitVector = new Vector3f(getEntityRotationUnitVectorInWorldSpace());
		MathUtilities.rotateVector(rotationUnitVector, radianAngle);
    	NonILineSnapPointInfo snapPoint = new NonILineSnapPointInfo(convertPointToWorldSpace(currentNamedPoint), rotationUnitVector, diagramWidth, false, snapKey);
		return snapPoint;
	}
	
	@Override
	public List<NonILineSnapPointInfo> getSnapPointList() {
		return points;
	}

	@Override
	public float getEntityRotationInWorldSpace() {
		return getRotationWorldSpace();
	}

	@Override
	public Vector3f getEntityRotationUnitVectorInWorldSpace() {
		return MathUtilities.convertRotationToUnitVector(getRotationWorldSpace());
	}

	@Override
	public void calculateSnap(Solution transformSolution) {
	}

	@Override
	public boolean canSnapWith(Snappable targetSnappable) {
		return true;
	}

	@Override
	public void freeAllEdges() {
	}

	@Override
	public Rectangle getBoundingRect() {
		// Each value is cast to int, which drops the fraction: x 2.7 becomes 2 and width 3.9
		// becomes 3.
		Rectangle2D rect2D = getRealBounds(0);
		return new Rectangle((int)rect2D.getX(), (int)rect2D.getY(), (int)rect2D.getWidth(), (int)rect2D.getHeight());
	}

	@Override
	public Shape getBoundingShape() {
		return getRealBounds(0);
	}

	@Override
	public void getDebugSnapDataInfo(Vector snapEdges, Vector snapPoints) {
        // Only snap points are reported, so snapEdges is left unchanged.
        snapPoints.addAll(worldSpaceSnappingPoints);
	}

	@Override
	public Rectangle getRealBoundingRect() {
		return getBoundingRect();
	}

	@Override
	public SnappingData getSnapData() {
		return snappingData;
	}

	@Override
	public WorldSnappingData getWorldSnapData() {
		return worldSnappingData;
	}

	@Override
	public boolean isSnapHide() {
		return isSnapHide;
	}

	@Override
	public void setBounds(float scale) {
	}

	@Override
	public void setRealBounds() {
	}

	@Override
	public void setSnapDebugPoint(Point3f debugPoint) {
	}

	@Override
	public void setSnapHide(boolean isHide) {
		isSnapHide = isHide;
        // Every snapping target of every world snap point is made pseudo-free while hidden and
        // restored when shown again.
        Iterator iter = worldSpaceSnappingPoints.iterator();
        while (iter.hasNext()){
        	for(SnappingEntity tarEntity  : ((NonILineSnapPoint) iter.next()).getSnappingTargetsVector()){
        		if (isSnapHide){ 
        			tarEntity.setPseudoFree(true);
        		} else {
        			tarEntity.setPseudoFree(false);
        		}
        	}
        }
	}

	@Override
	public void transformWorldSnapData() {
		// Applies the identity field transform through the world snapping data.
		worldSnappingData.transformWorldSnapData(transform);
	}

	@Override
	public void transformWorldSnapData(AffineTransform transform) {
		// Does nothing while the world point list has not yet been taken from the world data.
		if (worldSpaceSnappingPoints != null){
			for(SnapPoint s : worldSpaceSnappingPoints) {
				s.transformToWorld(transform);
			}
		}
	}
	
	/**
	 * Builds the snapping data directly from the junction points,
	 * one snap point per junction point.
	 * 
	 * @return The snapping data of the junction.
	 */
    protected SnappingData hackSnappingData(){
        Vector snappingEdges = new Vector();
        Vector snappingPoints = new Vector();
        List<DroppableILineJunctionPoint> droppablePoints = getJunctionPoints();
        int snapPointIndex = 1;
        for(DroppableILineJunctionPoint point : droppablePoints) {
        	 // Info reads DroppableJunction.<snapKey>.1; the snap point name uses the same 1-based
        	 // index as setupSnapPoints.
        	 String info =  DROPPABLE_JUNCTION_ILINE_SNAP_KEY + "."+point.getSnapKey()+".1";
        	 snappingPoints.add(new NonILineSnapPoint(NAMED_POINT_SNAP_NAME_ID+snapPointIndex, point.getLocation(), info, point.getRotationDegrees()));
        	 snapPointIndex += 1;
        }
		// Both vectors besides the points are empty, so the junction snaps by points only.
		return new SnappingData(new Vector(), snappingPoints, snappingEdges);
    }
    
    protected void updateSnappingPoint() {
    	List<DroppableILineJunctionPoint> droppablePoints = getJunctionPoints();
        int snapPointIndex = 1;
        for(DroppableILineJunctionPoint point : droppablePoints) {
            Point3f namedPoint = getNamedPointLocal(NAMED_POINT_SNAP_NAME_ID+snapPointIndex);
            // A point is skipped when its named point is missing or there is no world snap point
            // at index-1; with 3 junction points but only 2 world points, the third is skipped.
            if(namedPoint != null && worldSpaceSnappingPoints.size() >= snapPointIndex) {
            	// Copies the values into the existing named point object instead of replacing it.
            	namedPoint.set(new Point3f(point.getLocation()));
            	NonILineSnapPoint snapPoint = worldSpaceSnappingPoints.get(snapPointIndex -1);
            	snapPoint.setLocalPoint(new Point3f(point.getLocation()));
            	snapPoint.setLocalRotation(point.getRotationDegrees());
            	// The world position is recomputed from the current placement, and the point is
            	// marked free and owned by this junction.
            	snapPoint.setWorldPoint(getWorldPointFromLocal(point.getLocation()));
            	snapPoint.setOwner(this);
            	snapPoint.setFree(true);
            }
            snapPointIndex += 1;
        }
    }
    
    public void calculate() {
    	super.calculate();
    	// Runs after the superclass calculation so the snap points follow the recalculated entity.
    	updateSnappingPoint();
    }

	@Override
	protected void calculateGeometricCenter() {
		// Center at half the X and Z dimensions on y 0; a 4 by 6 entity gives (2, 0, 3).
		setGeometricCenterPointLocal(new Point3f(getXDimension()/2f, 0f, getZDimension()/2f));
	}
	
	private EntityObject createGeneralSnapSet() {
		// Returns null when the attribute names no known type, and the caller then keeps the
		// junction where it is.
		TypeObject snapSetType = Solution.typeObjectByName(getSnapSetType());
		if(snapSetType != null) {
			return EntityObject.createNewEntity(JUNCTION_SNAP_SET_DESCRIPTION, snapSetType, snapSetType.getDefaultOption());
		}
		return null;
	}
	
	private String getSnapSetType() {
		return getAttributeValueAsString(SNAP_SET_TYPE_ATTRIBUTE_KEY_ID);
	}

	@Override
	public Point3f getSnapCenterPoint() {
		return getBasePoint3f();
	}

	@Override
	public boolean isFree() {
		return true;
	}

	@Override
	public void setFree(boolean isFree) {
	}
	
	public void setBasePoint(float x, float y, float z) {
		super.setBasePoint(x,y,z);
		
		// Keeps the snap points aligned with every base point change.
		updateSnappingPoint();
	}
	
	public String buildSnapKey(DroppableILineJunctionPoint point) {
		// The width is rounded half-up to two decimals and appended: width 0.125 with key A gives
		// "A_0.13", while width 4 gives "A_4.0", since doubleValue drops the trailing zeros.
		BigDecimal rounded = new BigDecimal(point.getILineWidth()).setScale(2, RoundingMode.HALF_UP); 
		return point.getSnapKey()+"_"+Double.toString(rounded.doubleValue());
	}
	
	@Override
	public boolean shouldSnap() {
		Solution solution = getSolution();
		// Snapping happens only while the junction belongs to the main solution.
		if(solution == null || !solution.isMainSolution()) {
			return false;
		}
		return true;
	}

	@Override
	public List<Point3f> getMergeableSnapPoints() {
		List<Point3f> points = new ArrayList<Point3f>();
		for(NonILineSnapPointInfo info : this.points) {
			// Copies are returned, so callers cannot move the stored snap info.
			points.add(new Point3f(info.getPoint()));
		}
		return points;
	}

	@Override
	public EntityObject validatePositionInMainSolution(Solution mainSolution) {
		// Returned unchanged when the solution is not the main one or no snap-set type resolves.
		EntityObject droppableJunctionPostAddEntityObject = this;
		if(mainSolution.isMainSolution()) {
			EntityObject newSnapSet = createGeneralSnapSet();
			if(newSnapSet != null) {
				// Read before cutFromTree, while the junction still sits under its old parent.
				Point3f worldLocation = getBasePointWorldSpace();
				newSnapSet.updateBounds();
				cutFromTree();
				mainSolution.addToTree(newSnapSet, -1);
				newSnapSet.addToTree(this);
				newSnapSet.setModified(true);
				// Converts the captured world location into the new snap set's space, so the
				// junction stays where it was after reparenting.
				setBasePoint(MathUtilities.convertSpaces(worldLocation, mainSolution, newSnapSet));
				calculate();
				// The caller gets the wrapping snap set instead of the junction.
				droppableJunctionPostAddEntityObject = newSnapSet;
			}
		}
		return droppableJunctionPostAddEntityObject;
	}
	
	private List<Ice2DLightShapeNode> debugNodes = new ArrayList<Ice2DLightShapeNode>(1);
	private Ice2DLightShapeNode rectangle;
	
	private void removeDebugPaintNodes() {
		if(debugNodes != null) {
			for(Ice2DLightShapeNode node : debugNodes) {
				node.removeFromParent();
			}
			debugNodes.clear();
		}
		if(rectangle != null) {
			rectangle.removeFromParent();
		}
		
		// Cleared so the next redraw starts with no rectangle.
		rectangle = null;
	}
	
	@Override
	public void destroy2D() {
		super.destroy2D();
		if(PAINT_DEBUG_INFORMATION) {
			removeDebugPaintNodes();
		}
	}
	
	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if(PAINT_DEBUG_INFORMATION) {
			removeDebugPaintNodes();
		}
	}
	
	@Override
	public void draw2D(int drawState, Ice2DContainer parentNode,SolutionSetting solutionSetting) {
		super.draw2D(drawState, parentNode, solutionSetting);
		if(PAINT_DEBUG_INFORMATION) {
			List<DroppableILineJunctionPoint> droppablePoints = getJunctionPoints();
			// Old debug nodes are removed first so repeated redraws do not pile up.
			removeDebugPaintNodes();
			for(DroppableILineJunctionPoint point : droppablePoints) {
				Point3f location = point.getLocation();
				float ellipseRadius = 0.5f;
				float diameter = 1f;
				// A circle of diameter 1 centered on the point's local x and y.
				Ellipse2D.Float ellipse = new Ellipse2D.Float(location.x-ellipseRadius, location.y-ellipseRadius, diameter, diameter);
				Ice2DLightShapeNode ellipseNode = new Ice2DLightShapeNode("Droppable Junction Debug", this,ellipse, Color.BLUE);
				parentNode.add(ellipseNode);
				debugNodes.add(ellipseNode);
			}
			// This rectangle is not tracked in debugNodes; it is held in its own field for
			// removal.
			Rectangle2D.Float rect = new Rectangle2D.Float(-3f,-3f,5.5f,6.0f);
			rectangle = new Ice2DLightShapeNode("Droppable Junction Debug", this, rect, Color.BLACK);
			parentNode.add(rectangle);
		}
	}
	
	public HashMap<Integer,Point3f> getWorldConnectionMap() {
    	HashMap<Integer,Point3f> connectionMap = new HashMap<Integer,Point3f>();
    	List<DroppableILineJunctionPoint> droppablePoints = getJunctionPoints();
    	
    	// Keys are 1-based to match the attribute indices and findIndexFromPoint.
    	int index = 1;
    	for(DroppableILineJunctionPoint point : droppablePoints) {
    		Point3f worldPoint = convertPointToWorldSpace(point.getLocation());
    		connectionMap.put(index, worldPoint);
    		index += 1;
    	}
    	
    	return connectionMap;
    }
	
	public Integer findIndexFromPoint(Point3f point) {
		// The world point is compared in local space against each junction point, within the
		// tolerance; the first match gives its 1-based index, otherwise null.
		Point3f localPoint = convertPointToLocal(point);
		
		List<DroppableILineJunctionPoint> droppablePoints = getJunctionPoints();
		int index = 1;
		for(DroppableILineJunctionPoint junctionPoint : droppablePoints) {
			if(MathUtilities.isSamePoint(localPoint, junctionPoint.getLocation(), ARM_CONNECTION_TOLERANCE)) {
				return index;
			}
			index+=1;
		}
		return null;
		
	}
	
	public Point3f getLocalPointFromIndex(int index) {
		// Null when no attribute exists for that index.
		DroppableILineJunctionPoint point = getJunctionPoint(index);
		if(point != null) {
			return point.getLocation();
		}
		return null;
	}
	
	public boolean testConnection(Point3f p1, Point3f p2) {
		return MathUtilities.isSamePoint(p1, p2, ARM_CONNECTION_TOLERANCE);
	}

	public void updateArmIndex(int pointIndex, DroppableJunctionArm droppableJunctionArm) {
		armMap.put(pointIndex, droppableJunctionArm);
	}
	
	/**
	 * Starts an arm pass: save the current count and empty the map, then register arms with
	 * updateArmIndex and end with finalize.
	 */
	public void reset() {
		previousArmCount = armMap.size();
		armMap.clear();
	}
	
	public void finalize() {
		// Only the count is compared: with 3 arms before and 2 registered, the entity is marked
		// modified, but replacing one arm with another at the same count is not noticed.
		if(previousArmCount != armMap.size()) {
			handleArmCountChange();	
		}
	}
	
	public void handleArmCountChange() {
		getAspect(IceModificationProvisoryAspect.class).setModified(true);
	}

	public DroppableJunctionArm getArmFromIndex(Integer armLocation) {
		return armMap.get(armLocation);
	}
	
	public List<DroppableJunctionArm> getConnectedArms() {
		ArrayList<DroppableJunctionArm> arms = new ArrayList<DroppableJunctionArm>();
		// Order follows the HashMap values, not necessarily point index order; the returned list
		// is new, so changing it leaves the map alone.
		for(DroppableJunctionArm arm : armMap.values()) {
			arms.add(arm);
		}
		return arms;
	}
	
	@Override
	public PlanDetailEntity addPlanDetail(Point3f location, float offset) {
		return null;
	}
	
	public String getPlanDetailCompareKey() {
		return "";
	}
	
	protected void createAspects() {
		super.createAspects();
		putAspect(IcePlanDetailAspect.class, new DroppableJunctionPlanDetailAspect());
		// The stamp assistant aspect comes from an overridable factory method, so subclasses can
		// supply their own.
		putAspect(IceStampAssistableAspect.class, createJunctionStampAssistantAspect());
	}

	public DroppableJunctionStampAssistantAspect createJunctionStampAssistantAspect() {
		return new DroppableJunctionStampAssistantAspect();
	}
	
	@Override
	protected SimpleSnapper addSimpleSnappables(boolean newPosition, SimpleSnapper simpleSnapper) {
		if(canSnap) {
			// With snapping enabled, true is passed in place of the caller's newPosition flag.
			simpleSnapper = super.addSimpleSnappables(true, simpleSnapper);
			List<DroppableILineJunctionPoint> points = getJunctionPoints();
			for(DroppableILineJunctionPoint point  : points) {
				// Two rules per point, one under the plain snap key and one under the
				// width-qualified key from buildSnapKey; the rotation is converted from degrees to
				// radians.
				simpleSnapper.addPointToPointSnapRule(point.getSnapKey(), point.getLocation(), (float)Math.toRadians(point.getRotationDegrees()), 5.0f, true, false, false);
				simpleSnapper.addPointToPointSnapRule(buildSnapKey(point), point.getLocation(), (float)Math.toRadians(point.getRotationDegrees()), 5.0f, true, false, false);
			}
		} else {
			// With snapping disabled, only the superclass rules are added, using the caller's
			// flag.
			simpleSnapper = super.addSimpleSnappables(newPosition, simpleSnapper);
		}
		return simpleSnapper;
	}
}
