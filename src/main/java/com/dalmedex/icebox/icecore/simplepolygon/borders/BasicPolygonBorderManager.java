/*
 * Keeps one PolygonBorder child per polygon edge and rebuilds them from a list of world-space
 * points. The child solver it creates calls createBorders, or manageIncorrectBorderCount when the
 * border count is wrong. Each border gets its base point at an edge's start, a Z rotation from the
 * edge direction and an X dimension equal to the edge length. Before reset destroys the borders,
 * it snapshots each border's attributes if the old and new point counts match. The next
 * createBorders re-applies that snapshot in child order and then clears it.
 */
package com.dalmedex.icebox.icecore.simplepolygon.borders;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.dalmedex.icecore.basemodule.util.ChildPool;

public class BasicPolygonBorderManager extends TransformableEntity implements PolygonBorderManager {

    private List<List<String[]>> snapShottedAttributes = null; //attributes kept across a reset and re-applied to the rebuilt borders

	//Border Location Values
	public static final String BORDER_LOCATION_TOP				= "TOP";
	public static final String BORDER_LOCATION_BOTTOM			= "BOTTOM";
	
	public BasicPolygonBorderManager(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	public BasicPolygonBorderManager buildClone(BasicPolygonBorderManager clone) {
		super.buildClone(clone);
		return clone;
	}

	@Override
	public Object clone() {
		BasicPolygonBorderManager clone = new BasicPolygonBorderManager(getId(), currentType, currentOption);
		return buildClone(clone);
	}

	@Override
	protected ChildSolver createChildSolver() {
		return new BorderManagerChildSolver(this);
	}

	/**
	 * Destroys every border passed in, then rebuilds the full set from the points.
	 */
	public void manageIncorrectBorderCount(int pointsSize, List<PolygonBorder> currentBorderList, LinkedList<Point3d> worldSpaceTransformedPoints, float thickness) {
		for(PolygonBorder currentBorder : currentBorderList) {
			currentBorder.destroy();
		}
		createBorders(pointsSize, worldSpaceTransformedPoints, thickness);
	}

	/**
	 * Creates one border per edge of the polygon, running from each
	 * point in the poly data list to the next one.
	 */
	public void createBorders(int pointSizeOfPoly, LinkedList<Point3d> worldSpaceTransformedPoints, float thickness) {

		// Each loop pass takes one border from this pool with next().
		ChildPool<PolygonBorder> borderPool = createChildPool();
		
		// The copy holds the same Point3d objects, and only the appended first point is a new
		// instance. At least one point is needed, because get(0) is read.
		LinkedList<Point3d> deepCopyPoints = new LinkedList<Point3d>();
		deepCopyPoints.addAll(worldSpaceTransformedPoints);
		Point3d firstPoint = new Point3d(worldSpaceTransformedPoints.get(0));
		
		//so logic is consistent, we'll add the first in the list to the back.
		deepCopyPoints.add(firstPoint);
		// With the first point appended, one loop covers the closing edge too. Example: points
		// A,B,C become A,B,C,A, which gives three edges: A-B, B-C and C-A.
		for(int i = 0; i < deepCopyPoints.size() - 1; i++) {
			Point3d currentPoint = deepCopyPoints.get(i);
			Point3d nextPoint = deepCopyPoints.get(i + 1);
			PolygonBorder border = borderPool.next();
			border.calculate();
			
			//Determine Orientation for position of borders
			String borderOrientation = getBorderOrientation();
			Point3f pointToUse = null;
			
			// TOP keeps the edge start's own Z, and any other value lowers it by the polygon
			// thickness; both add the border's height offset. Example: z=10, thickness 2 and
			// offset 0.5 give 10.5 for TOP and 8.5 otherwise.
			if(BORDER_LOCATION_TOP.equals(borderOrientation)) {
				pointToUse = new Point3f((float)currentPoint.x, (float)currentPoint.y, ((float)currentPoint.z + border.getHeightOffset()));
			} else {
				pointToUse = new Point3f((float)currentPoint.x, (float)currentPoint.y, ((float)(currentPoint.z - thickness) + border.getHeightOffset()));
			}
			
			// The same point becomes the base point and the BorderAnchorLocation attribute, which
			// getBorderByLocation in the solver compares against.
			border.setBasePoint(pointToUse);
			border.setAnchorLocation(pointToUse);
			// The rotation is the edge's XY heading measured from +X. angleV1 is 0 here, so the
			// result is atan2(dy, dx); for example, an edge from (0,0) to (0,5) gives pi/2.
			// Normalizing scales x and y alike, so a Z difference does not change the angle.
			Vector3d vZero = new Vector3d(1,0,0);
	        Vector3d v2 = new Vector3d(nextPoint.x - currentPoint.x, 
	                                   nextPoint.y - currentPoint.y, 
	                                   nextPoint.z - currentPoint.z);
	        v2.normalize();
			double angleV2 = Math.atan2(v2.y,v2.x);
			double angleV1 = Math.atan2(vZero.y, vZero.x);
			angleV2 = angleV2 - angleV1;
			Vector3f rotVec = new Vector3f(0,0,(float)angleV2);
	
			//Determine Scale axis
			border.setRotationVector(rotVec);
			// The full 3D distance is used, so a sloped edge gets a longer border than its XY
			// projection.
			border.setXDimension((float)currentPoint.distance(nextPoint));
			border.getAspect(IceModificationProvisoryAspect.class).setModified(true);
		}
		
		// This runs only after every border exists, because the snapshot is matched to borders by
		// their order among this manager's children.
		if(snapShottedAttributes != null) {
		    updateBorderAttributesWithSnapshot(snapShottedAttributes); //put the snapshotted attributes back on the borders
		    snapShottedAttributes = null; //this is important to drop the references to attributes 
		}
		
		getAspect(IceModificationProvisoryAspect.class).setModified(true);
		
	}

	public ChildPool<PolygonBorder> createChildPool() {
		return new ChildPool<PolygonBorder>(this, PolygonBorder.class);	
	}
	
	/**
	 * Returning null makes the child solver take the first polygon in the host's map rather than
	 * one looked up by ID.
	 */
	public String getPolygonID() {
		return null;
	}

	@Override
    public void reset(VectorWithUndo<Point3d> oldPolyPoints, LinkedList<Point3d> newWorldSpacePointList) {
        // Matching counts let each rebuilt border receive the attributes of the border that was at
        // the same position. Both lists must be non-null for this to happen.
        if(oldPolyPoints != null && newWorldSpacePointList != null && oldPolyPoints.size() == newWorldSpacePointList.size()) {
            //If the sizes are the same, keep the border attributes so they can be re-applied to the new borders.
            snapShottedAttributes = snapshotBorderAttributes();
            destroyBorders();
        } else {
            destroyBorders();
        }
    }

    /**
     * The i-th snapshot list is applied to the i-th PolygonBorder child, and other child types do
     * not advance i. The snapshot needs at least as many entries as there are border children.
     */
    private void updateBorderAttributesWithSnapshot(List<List<String[]>> borderAttributeSnapshots) {
        int i = 0;
        for(IceEntity child : NodeAspectUtilities.getChildren(this)) {
            if(child instanceof PolygonBorder) {
                IceAttributesProvisoryAspect attributes = ((PolygonBorder)child).getAspect(IceAttributesProvisoryAspect.class);
                List<String[]> borderAttributes = borderAttributeSnapshots.get(i);
                
                for(String[] kv : borderAttributes) {
                    attributes.applyChangesForAttribute(kv[0], kv[1], true, true, false);
                }
                i++;
            }
        }
    }

    /**
     * Produces one list of key/value string pairs per border child, in child order, with each
     * value read through stringValue.
     */
    private List<List<String[]>> snapshotBorderAttributes() {
        List<List<String[]>> ret = new ArrayList<List<String[]>>();
        for(IceEntity child : NodeAspectUtilities.getChildren(this)) {
            if(child instanceof PolygonBorder) {
                IceAttributesProvisoryAspect attributes = ((PolygonBorder)child).getAspect(IceAttributesProvisoryAspect.class);
                AttributeHashMapWithUndo map = attributes.getAttributeMap();
                List<String[]> borderAttrs = new ArrayList<String[]>();
                for(String key : map.keySet()) {
                    // The anchor is left out so that each rebuilt border keeps the anchor
                    // createBorders just set for its new edge.
                    if(!PolygonBorder.BORDER_ANCHOR_LOCATION.equals(key)) {
                        String[] kv = new String[] {key, attributes.stringValue(key)};
                        borderAttrs.add(kv);
                    }
                }
                ret.add(borderAttrs);
            }
        }
        return ret;
    }

    /**
     * Borders are gathered into a separate list first, so destroy() is not called while iterating
     * the child collection.
     */
    private void destroyBorders() {
        List<PolygonBorder> childBorderList = new ArrayList<PolygonBorder>();
        for(IceEntity child : NodeAspectUtilities.getChildren(this)) {
            if(child instanceof PolygonBorder) {
                childBorderList.add((PolygonBorder)child);
            }
        }
        for(PolygonBorder oldBorder : childBorderList) {
            oldBorder.destroy();
        } 
    }

	//border orientation
	public String getBorderOrientation() {
		// Falls back to TOP when the BorderLocation attribute is unset.
		return getAttributeValueAsString("BorderLocation", BORDER_LOCATION_TOP);
	}

}
