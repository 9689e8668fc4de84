package net.dalmedex.industry.walls;

import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.electrical.OutletIntent;
import net.lanmerex.icelib.electrical.PowerIntent;
import net.lanmerex.icelib.electrical.PowerSourceIntent;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.industry.walls.extrusions.GenericFrameSideExtrusion;
import org.xith3d.scenegraph.Group;

public class CoreWallSet extends AbstractWallSet implements SnappableEntityInterface, Hostable, Measureable, InfoPaintable,  
ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ActionListener, Flippable, BasicAttributeGrippable, IceNodeListener 	
{
	

	
/*---------------*\
|*    Fields  
\*---------------*/	
	
	
	private ILine iLine = new ILine();
	
	/** 
	 * Group to use in the 3D scene. 
	 */
	protected Group wallGroup;
		
	/** 
	 * Width grips of the wall in 3D. 
	 */
	private BasicAttributeGrip rightWidthGrip3d = null;
	private BasicAttributeGrip leftWidthGrip3d = null;
	
	/**
	 * Grip for the wall height.
	 */
	private BasicAttributeGrip heightGrip = null;
		
	private Map<TransformableEntity, IceDimension> autoDimensions;
    
	/**
	 * CAD Node for this wall line.
	 */
    private ICadLineNode cadLineNode;


	
	
/*--------------------*\
|*    Destruction
\*--------------------*/		
	

    public void destroyCad() {
		if (cadLineNode != null) {
			// The node reference is dropped after scheduling, so a repeated call does not schedule
			// it again.
			cadLineNode.setScheduledAction(1);
			cadLineNode = null;
		}
		
		if (autoDimensions != null) {
			Iterator<IceDimension> iter = autoDimensions.values().iterator();
			while (iter.hasNext()) {
				IceDimension dimension = iter.next();
				// Auto dimensions are torn down before the superclass cleanup runs.
				dimension.destroyCad();
			}
		}
		
    	super.destroyCad();
    }

    public void destroy2D() {
		super.destroy2D();

		// Here the superclass is torn down first and the auto dimensions after, the reverse of
		// destroyCad.
		if (autoDimensions != null) {
			Iterator iter = autoDimensions.values().iterator();
			while (iter.hasNext()) {
				IceDimension dimension = (IceDimension) iter.next();
				dimension.destroy2D();
			}
		}
    }
    
    public void setCadNode(ICadTreeNode cadNode) {
		cadLineNode = (ICadLineNode) cadNode;
		// Passing null clears the node without scheduling anything.
		if (cadLineNode != null) {
			cadLineNode.setScheduledAction(2);		
		}
	}
	
	
	
/*--------------------------*\
|*    EntityObject Methods
\*--------------------------*/
	
	public void addToCutSolution(Vector multiSelection, Vector multiSelectionTop, Solution outSolution, boolean addingToCutSolution) {
		// The wall is added to the top-level selection at most once.
		if (!VectorUtilities.vectorContains(multiSelectionTop, this)) {
			multiSelectionTop.add(this);
		}
		
		Iterator childrenIter = getChildren();
		while (childrenIter.hasNext()) {
			EntityObject object = (EntityObject)(childrenIter.next());
			
			// Children are removed from the flat selection, so they do not also appear there
			// alongside the wall.
			if (multiSelection.contains(object)) {
				multiSelection.remove(object);
			}
		}
	}
	
	
	
/*---------------*\
|*    Methods
\*---------------*/	
	
	public boolean isSelectedOnMouseDrag() {
		return true;
	}
	
	public void realTimeSolveLength(boolean b) { }
    
    
    

    /*------------------------------------*\
    |*    Painting, Snapping, and Drawing
    \*------------------------------------*/
    
	public ILinePaintable getStampableILine() {
		return this;
	}
	
	public SnapSetEntity buildSnapSet(SnapSetEntity line) {
		// The argument is ignored and a new snap set is created on every call.
		return new GeneralSnapSet("WallSnapSet", Solution.typeObjectByName("DWL_WallSnapSetType"));
	}

    public Collection<OutletIntent> getOutletIntents() {
 		// A new collection is built on every call and is empty when no child matches.
 		// getPowerSourceIntents and getPowerIntents work the same way.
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
    
	public boolean is3DInteractive() {
		return false;
	}
	
	public boolean is3DStampable() {
		return false;
	}
	
	public void destroy3D() {
		iLine.destroy3D();
		
		super.destroy3D();
		wallGroup = null;
		
		// The width grips are destroyed only when both of them exist.
		if (leftWidthGrip3d != null && rightWidthGrip3d != null) {
			leftWidthGrip3d.destroy3D();
			rightWidthGrip3d.destroy3D();
		}
		if (heightGrip != null) {
			heightGrip.destroy3D();
		}
	}
	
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
		// Needs at least six world snap points. Points 0, 2 and 3 form one end and points 1, 4 and
		// 5 form the other.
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
	
    public void pseudoTranslate2DNodes(Matrix4f mtx2D, Vector3f trans2D){
        
        Enumeration enu = breadthFirstEnumeration();
        while(enu.hasMoreElements()){
            
            Object obj = enu.nextElement();
            
            // Detail entities are not moved.
            if(obj instanceof TransformableEntity && ! (obj instanceof DetailEntity)){
                
                TransformableEntity ent = (TransformableEntity)obj;
                Ice2DPaintableNode node = ent.getIce2DPaintableNode();
                Ice2DNode node2D = ent.getIce2DNode();
                
                // The paintable node takes priority and gets the matrix. The plain 2D node is
                // moved by the translation only when there is no paintable node.
                if(node != null){
                    
                    node.setPseudoTranslateMatrix(mtx2D);
                    
                } else if(node2D != null){
                    
                    node2D.pseudoTranslate(trans2D);
                }
            }
        }
    }
    
	public void modifyIntersections() {
		// Without a solution, nothing happens and the wall is not marked modified.
		if (getSolution() != null) {
			GeneralSnapSet snapSet = getWallSnapSet();
			Vector oldIntersections = new Vector();
			Vector newIntersections = snapSet.getIntersectionsForWall(this);
			
			// The wall is flagged as modified before the new intersection list is applied.
			this.setModified(true);
			modifyIntersections(newIntersections);
		}
	}
    
	public void cloneChildren(EntityObject clone) {
		Iterator iter = getChildren();
		while (iter.hasNext()) {
			EntityObject child = (EntityObject) iter.next();
			// Each child is cloned and added to the clone's tree. Children the clone already has
			// are left in place.
			EntityObject childClone = (EntityObject) child.clone();
			clone.addToTree(childClone);
		}
	}
	
	public Ice2DILineNode get2DILineNode() {
		return null;
	}
	
	/**
	 * @return an integer array of the total number of wall segments, the number 
	 * of faceMount or stacked segments, and the number of barnDoor segments of this wall
	 */
	public int[] getWallSegmentCount() {
		int[] count = new int[3];
		count[0] = 0;
		count[1] = 0;
		count[2] = 0;
		
		Vector subs = getSubWalls();
		Iterator itSub = subs.iterator();
		while (itSub.hasNext()) {
			Object sub = itSub.next();
			// Entries that are not AbstractSubWall are skipped here. getAllWallHeights has no such
			// check and casts every entry.
			if (!(sub instanceof AbstractSubWall)) {
				continue;
			}
			AbstractSubWall subwall = (AbstractSubWall) sub;
			Vector segs = subwall.getSegments();
			// A failure inside one sub wall is logged and skipped, and counting continues with the
			// next sub wall. Segments of that sub wall counted before the failure stay in totals
			// [0] and [2], but their face-mount or stacked tally is lost from [1].
			try{
    			int size = segs.size();
    			
    			if (size > 0) {
    				int fancy = 0;
    				
    				for (int i = 0; i < size; i++) {
    					AbstractWallSegment rs = (AbstractWallSegment) segs.get(i);
    					// No-frame segments are left out of all three counts.
    					if (rs.isNoFrame()) {
    						//Invisible segment, do not count
    					} else {
    						count[0]++;		//total
    						// A segment that is both face-mounted and stacked is counted once in
    						// [1].
    						if (rs.isFaceMount()
    							|| rs.isStacked()) {
    							fancy++;
    						}
    						if (rs.isBarnDoor()) {
    							count[2]++;
    						}
    					}
    				}
    				
    				count[1] += fancy;
    			}
			} catch (Exception ex) {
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
		Vector<Float> returnList = new Vector();
		Vector subs = getSubWalls();
		Iterator itSub = subs.iterator();
		while (itSub.hasNext()) {
			// Every sub wall must be an AbstractSubWall, or the cast throws ClassCastException.
			// The result holds one height per sub wall, in sub wall order, duplicates included.
			AbstractSubWall subwall = (AbstractSubWall) itSub.next();
			float height = subwall.getHeight();
			returnList.add(height);
		}
		
		return returnList;
	}
	
    public ILinePaintable getILineToResize(Point3f locationWrtParent) {
    	return this;
    }
    
    public float getSnappingThickness() {
    	// Half the thickness, which is the distance from the centre line to either face.
    	return getThickness() / 2;
    }
    
    /**
     * Get a length that excludes any trimmed off areas from intersections.
     */
    public float getLengthReal() {
    	//Just modify length based on getPullBack
    	float length = getLength();

    	AbstractIntersection intersection = null;
    	AbstractIntersectionArm relevantArm = null;
    	// Both ends are handled the same way. Pass 1 uses the start intersection and pass 2 uses
    	// the end intersection.
    	for (int i = 1; i <= 2; i++) {
    		if (i == 1) {
    			intersection = getStartIntersection();
    		} else if (i == 2) {
    			intersection = getEndIntersection();
    		}
    	
    		if (intersection != null) {
    			boolean foundArm = false;
    			Vector arms = intersection.getAbstractArmsOrderedByIndexWithoutCloning();
    			for (int a = 0; a < arms.size(); a++) {
    				relevantArm = (AbstractIntersectionArm) arms.get(a);
    				// Only the arm that belongs to this wall set is used. If no arm matches,
    				// nothing is subtracted, even though relevantArm still holds the last arm
    				// checked.
    				if (relevantArm.getWallSet() == this) {
    					foundArm = true;
    					break;
    				}
    			}
    			
    			if (foundArm) {
    				// For example, a length of 120 with pull-backs of 2 at the start and 3 at the
    				// end gives 115. An end with no intersection subtracts nothing.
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
		super.addSimpleSnapTargets(target);
		
		//Cabinet line
		target.addWorldSpaceSnapLine("WALL_Cabinet", getNamedPointWorld("WSAR_Cabinet"), getNamedPointWorld("WSAL_Cabinet"),
				getRotationWorldSpace() + (float)Math.toRadians(180), this);
		// The A-side lines use the wall rotation plus 180°, and the B-side lines use it unchanged.
		// So each pair points in opposite directions.
		target.addWorldSpaceSnapLine("WALL_Cabinet", getNamedPointWorld("WSBR_Cabinet"), getNamedPointWorld("WSBL_Cabinet"),
				getRotationWorldSpace(), this);
		
		target.addWorldSpaceSnapLine("WALL1", getNamedPointWorld("WSAR"), getNamedPointWorld("WSAL"),
				getRotationWorldSpace() + (float)Math.toRadians(180), this);
		target.addWorldSpaceSnapLine("WALL2", getNamedPointWorld("WSBR"), getNamedPointWorld("WSBL"),
				getRotationWorldSpace(), this);
		
		//Vertical and facing top of wall
		target.addWorldSpaceSnapLine("Lanmerex_Wall", getNamedPointWorld("WSAR2"), getNamedPointWorld("WSAL2"),
				getRotationWorldSpace() + (float)Math.toRadians(90), this);
		target.addWorldSpaceSnapLine("Lanmerex_Wall", getNamedPointWorld("WSBR2"), getNamedPointWorld("WSBL2"),
				getRotationWorldSpace() + (float)Math.toRadians(270), this);

		//Center of wall
		target.addWorldSpaceSnapLine("Center_Wall", getStartPoint3f(), getEndPoint3f(), null, getRotationVectorWorldSpace(), this);
		
		//Flush wall
		target.addWorldSpaceSnapLine("Flush_Wall", getNamedPointWorld("WSARF2"), getNamedPointWorld("WSALF2"),
				null, new Vector3f(0, 0, getRotationWorldSpace() + (float)(Math.toRadians(90))), this);
		target.addWorldSpaceSnapLine("Flush_Wall", getNamedPointWorld("WSBRF2"), getNamedPointWorld("WSBLF2"),
				null, new Vector3f(0, 0, getRotationWorldSpace() + (float)(Math.toRadians(270))), this);

		target.addWorldSpaceSnapLine("Flush_Wall2", getNamedPointWorld("WSARF2"), getNamedPointWorld("WSALF2"),
				new Float(getRotationWorldSpace() + (float)(Math.toRadians(90))), this);
		target.addWorldSpaceSnapLine("Flush_Wall2", getNamedPointWorld("WSBRF2"), getNamedPointWorld("WSBLF2"),
				new Float(getRotationWorldSpace() + (float)(Math.toRadians(270))), this);

		target.addWorldSpaceSnapLine("WALL3", getNamedPointWorld("WSAR2"), getNamedPointWorld("WSAL2"),
				new Float(getRotationWorldSpace() + (float)(Math.toRadians(180))), this);
		target.addWorldSpaceSnapLine("WALL4", getNamedPointWorld("WSBR2"), getNamedPointWorld("WSBL2"),
				new Float(getRotationWorldSpace()), this);
    
		// Intersection corner points are added after all of the wall's own snap lines.
		addSnapPointsForIntersections(target);
	}
	
	/**
	 * Add snap points at the corners where the wall intersects another wall.
	 * All four corners for each intersection are added.
	 * @param target
	 */
	private void addSnapPointsForIntersections(SimpleSnapTargetCollection target) {
		Point3d start = new Point3d(getStartPoint3f());
		Point3d end = new Point3d(getEndPoint3f());
		
		Vector3d dir = new Vector3d(end);
		dir.sub(start);
		dir.normalize();
		
		Vector3d up = new Vector3d(0, 0, 1);
		Vector3d side = new Vector3d();
		side.cross(dir, up);
		side.normalize();
		// side is dir × up, scaled to half the Y dimension. For a wall running along +x with a Y
		// dimension of 4, side is (0,-2,0), so the right face lies on -y. A zero-length wall
		// normalizes a zero vector and gets NaN offsets.
		side.scale(getYDimension() / 2);
		Vector3d negSide = new Vector3d(side);
		negSide.scale(-1);
		
		double thickness = getYDimension();
		
		Point3d startRight = new Point3d(start);
		Point3d endRight = new Point3d(end);
		Point3d startLeft = new Point3d(start);
		Point3d endLeft = new Point3d(end);
		startRight.add(side);
		endRight.add(side);
		startLeft.add(negSide);
		endLeft.add(negSide);
		
		GeneralSnapSet snapSet = getWallSnapSet();
		Vector wallSets = snapSet.getWallSets();
		for (int i = 0; i < wallSets.size(); i++) {
			AbstractWallSet otherSet = (AbstractWallSet) wallSets.get(i);

			if (otherSet == this) {
				continue;
			}
			
			Point3d otherStart = new Point3d(otherSet.getStartPoint3f());
			Point3d otherEnd = new Point3d(otherSet.getEndPoint3f());
			
			// When the other wall shares this wall's start or its end, its endpoints are swapped
			// so the two walls run head to tail. Reversing its direction also flips which face
			// counts as its right side, so the RR, LL, RL and LR pairs below stay consistent. The
			// match tolerance is 0.001.
			if (otherStart.epsilonEquals(start, 0.001f) || otherEnd.epsilonEquals(end, 0.001f)) {
				Point3d temp = otherStart;
				otherStart = otherEnd;
				otherEnd = temp;
			}
			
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
			MathUtilities.LineIntersectionType lit = MathUtilities.lineIntersectsLine(startRight, endRight,
					otherStartRight, otherEndRight,	intersectionRR);
			// Only a single-point result gives a usable corner. NO_INTERSECTION and
			// INTERSECT_INFINITE results skip this corner.
			if (lit != MathUtilities.LineIntersectionType.NO_INTERSECTION && lit != MathUtilities.LineIntersectionType.INTERSECT_INFINITE) {
				// A corner is kept only if it lies within one thickness of an end of either wall.
				// This drops face-line crossings that are far from both walls' ends.
				if (intersectionRR.distance(start) < thickness || intersectionRR.distance(end) < thickness
					|| intersectionRR.distance(otherStart) < otherThickness || intersectionRR.distance(otherEnd) < otherThickness) {
					Point3f point = new Point3f(intersectionRR);
					// The wall's index is appended so corners from different walls get distinct
					// names. The same wall gives the same name on every rebuild.
					target.addWorldSpaceSnapPoint("WallSetIntersectionCornerRR" + i, point, 0f);
				}
			}
			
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
		GenericFrameSideExtrusion ext = null;
		GenericFrameSideExtrusion foundMountOrStacked = null;
		Vector subwalls = getSubWalls();
		for (int i = 0; i < subwalls.size(); i++) {
			foundMountOrStacked = ((AbstractSubWall) subwalls.get(i)).getFirstFatAngusExtrusion();
			if (foundMountOrStacked != null) {
				ext = foundMountOrStacked;
				// Setting i to the size ends the loop. The first non-null result in sub wall order
				// wins.
				i = subwalls.size();
			}
		}

		return ext;
	}	

    public boolean isMountedBy (BasicILine ln){
    
        boolean mounted = false;
        float tolerance = 0.1f;
        float endTolerance = 2.5f;
    
        // The two lines must be parallel or antiparallel to within 0.1 radians. Otherwise the
        // method returns false without measuring anything.
        float rotation1 = MathUtilities.normalizeRotation(this.getRotationWorldSpace() - ln.getRotationWorldSpace());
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
            float rightEnd = (float) origin.ptSegDist(potentialRight);
            
            // Both ends of ln must be about equally far from this wall, within 2.5. That shared
            // distance must be close to half the thickness or to 0. For a thickness of 5, end
            // distances of 2.4 and 3.1 count as mounted.
            if (MathUtilities.isSameFloat(leftEnd, rightEnd, endTolerance)){
                if (MathUtilities.isSameFloat(leftEnd, ((this.getThickness()/2f)), endTolerance) || MathUtilities.isSameFloat(leftEnd, 0f, endTolerance)){
                    mounted = true;
                }
            }

            
        }
        
        return(mounted);
    }
    

   
	


	
}
