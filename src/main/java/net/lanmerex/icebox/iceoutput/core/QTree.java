/*
 * Builds a quadtree over the rectangular bounds of output nodes and queries it. getQTree sizes the
 * root to the union of all QTreeUserObject bounds. createQuadTree then pushes each object down
 * into the quadrant that fully contains it, keeping any object that straddles a split at that
 * level. pick, getCollisions and clearPick walk the finished tree depth-first in Q, W, E, R order.
 * Bounds arrays are {x0, y0, x1, y1}.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Shape;
import java.util.ArrayList;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

/**
 * Class for managing trees of rectangular shaped objects.
 * 
 */
public class QTree {
	/**
	 * Tolerance used by contains: a small box may stick out past an edge of the large one by up to
	 * half this amount and still count as inside.
	 */
	public static final float INTERSECT_TRESHOLD = 0.0002f;
	/**
	 * Counts createQuadTree calls since the last getQTree; being static, it is shared by every
	 * tree.
	 */
	public static int numOfRecursions = 0;
	
	/**
	 * Nodes that are not QTreeUserObject are dropped before building; an empty input gives a root
	 * of {0,0,0,0} with no children.
	 */
	public static QTreeNode getQTree(ArrayList<IceOutputNode> objects) {
		numOfRecursions = 0;
		ArrayList<QTreeUserObject> userObjects = new ArrayList<QTreeUserObject>();
		
		for(IceOutputNode node : objects) {
			if(node instanceof QTreeUserObject)
				userObjects.add((QTreeUserObject) node);
		}
		float[] totalBounds = getAABounds(userObjects);
		
		QTreeNode qt = new QTreeNode(totalBounds);
		
		createQuadTree(qt, userObjects);
		
		return qt;
	}
	
	/**
	 * Splits objects among the four quadrants of headNode. Objects that are null, have null bounds
	 * or fail boundsMakeSense are left out of the tree entirely.
	 */
	public static void createQuadTree(QTreeNode headNode, ArrayList<QTreeUserObject> objects) {
		numOfRecursions += 1;
		
		float[] boundsQ = calcQ(headNode.getBounds());
		float[] boundsW = calcW(headNode.getBounds());
		float[] boundsE = calcE(headNode.getBounds());
		float[] boundsR = calcR(headNode.getBounds());
		
		ArrayList<QTreeUserObject> QList = null; 
		ArrayList<QTreeUserObject> WList = null; 
		ArrayList<QTreeUserObject> EList = null; 
		ArrayList<QTreeUserObject> RList = null;
		
		for(int i = 0; i < objects.size(); i++) {
		    if(objects.get(i) != null && objects.get(i).getBounds() != null && boundsMakeSense(objects.get(i).getBounds())) {
    			// Order matters: an object lying on a midline fits two quadrants within tolerance
    			// and goes to the first of Q, W, E, R that accepts it.
    			if(contains(boundsQ, objects.get(i).getBounds())) {
    				if(QList == null)
    					QList = new ArrayList<QTreeUserObject>();
    				QList.add(objects.get(i));
    			} else if(contains(boundsW, objects.get(i).getBounds())) {
    				if(WList == null)
    					WList = new ArrayList<QTreeUserObject>();
    				WList.add(objects.get(i));
    			} else if(contains(boundsE, objects.get(i).getBounds())) {
    				if(EList == null)
    					EList = new ArrayList<QTreeUserObject>();
    				EList.add(objects.get(i));
    			} else if(contains(boundsR, objects.get(i).getBounds())) {
    				if(RList == null)
    					RList = new ArrayList<QTreeUserObject>();
    				RList.add(objects.get(i));
    			} else {
    				// The object straddles a split, so it stays at this level.
    				headNode.addToStore(objects.get(i));
    			}
		    }
		}
		
		// A quadrant with one object keeps it directly instead of recursing, and a quadrant with
		// more is split again. Child cells are created only for quadrants that received objects.
		if(QList != null) {
			QTreeNode qTree = new QTreeNode(boundsQ);
			headNode.setQ(qTree);
			if(QList.size() > 1) { 
				createQuadTree(qTree, QList);
			} else {
				qTree.addToStore(QList.get(0));
			}
		}
		
		if(WList != null) {
			QTreeNode wTree = new QTreeNode(boundsW);
			headNode.setW(wTree);
			if(WList.size() > 1) { 
				createQuadTree(wTree, WList);
			} else {
				wTree.addToStore(WList.get(0));
			}
		}
		
		if(EList != null) {
			QTreeNode eTree = new QTreeNode(boundsE);
			headNode.setE(eTree);
			if(EList.size() > 1) { 
				createQuadTree(eTree, EList);
			} else {
				eTree.addToStore(EList.get(0));
			}
		}
		
		if(RList != null) {
			QTreeNode rTree = new QTreeNode(boundsR);
			headNode.setR(rTree);
			if(RList.size() > 1) {
				createQuadTree(rTree, RList);
			} else {
				rTree.addToStore(RList.get(0));
			}
		}
	}
	
	/**
	 * Returns {minX, minY, maxX, maxY} whichever corner each value came from, so {2, 5, 0, 1}
	 * counts as x 0..2 and y 1..5. Null objects and null bounds are skipped; if every entry is
	 * skipped, the Float.MAX_VALUE start values are returned.
	 */
	public static float[] getAABounds(ArrayList<QTreeUserObject> userObjects) {
		float minX = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		
		if(userObjects.size() == 0)
			return new float[] {0,0,0,0};
		
		for (int i = 0; i < userObjects.size(); i++) {
			if(userObjects.get(i) == null)
				continue;
			
			float[] bounds = userObjects.get(i).getBounds();
			if(bounds == null)
				continue;
			
			if(bounds[0] < minX) minX = bounds[0];
			if(bounds[2] < minX) minX = bounds[2];
			
			if(bounds[0] > maxX) maxX = bounds[0];
			if(bounds[2] > maxX) maxX = bounds[2];
			
			if(bounds[1] < minY) minY = bounds[1];
			if(bounds[3] < minY) minY = bounds[3];
			
			if(bounds[1] > maxY) maxY = bounds[1];
			if(bounds[3] > maxY) maxY = bounds[3];
		}
		
		return new float[] {minX, minY, maxX, maxY};
	}
	
	/**
	 * Works one coordinate at a time: for a value p and interval [a, b], |p - a| + |p - b| equals
	 * b - a when p lies inside and grows by twice the distance when p is outside. With large
	 * {0,0,10,10}, x0 = 11 gives 11 + 1 - 10 = 2, which is over the threshold, so the result is
	 * false.
	 */
	public static boolean contains(float[] largeBounds, float[] smallBounds) {
		float width = Math.abs(largeBounds[2] - largeBounds[0]);
		float height = Math.abs(largeBounds[3] - largeBounds[1]);
		
		float min1 = Math.abs(smallBounds[0] - largeBounds[0]);
		float max1 = Math.abs(smallBounds[0] - largeBounds[2]);
		float min2 = Math.abs(smallBounds[2] - largeBounds[0]);
		float max2 = Math.abs(smallBounds[2] - largeBounds[2]);
		float min3 = Math.abs(smallBounds[1] - largeBounds[1]);
		float max3 = Math.abs(smallBounds[1] - largeBounds[3]);
		float min4 = Math.abs(smallBounds[3] - largeBounds[1]);
		float max4 = Math.abs(smallBounds[3] - largeBounds[3]);
		
		boolean big = ((min1 + max1) - width) > INTERSECT_TRESHOLD;
		big |= ((min2 + max2) - width) > INTERSECT_TRESHOLD;
		big |= ((min3 + max3) - height) > INTERSECT_TRESHOLD;
		big |= ((min4 + max4) - height) > INTERSECT_TRESHOLD;		
		
		return !big;
	}
	
	/**
	 * Q takes the lower x half and larger y half, W the larger x and larger y halves, E the lower
	 * x and lower y halves, and R the larger x and lower y halves. Each assumes bounds[0] and
	 * bounds[1] hold the minimum corner.
	 */
	public static float[] calcQ(float[] bounds) {
		float midX = bounds[0] + Math.abs(bounds[2] - bounds[0]) * 0.5f;
		float midY = bounds[1] + Math.abs(bounds[3] - bounds[1]) * 0.5f;
		
		return new float[] {bounds[0], midY, midX, bounds[3]};
	}

	public static float[] calcW(float[] bounds){
		float midX = bounds[0] + Math.abs(bounds[2] - bounds[0]) * 0.5f;
		float midY = bounds[1] + Math.abs(bounds[3] - bounds[1]) * 0.5f;
		
		return new float[] {midX, midY, bounds[2], bounds[3]};
	}
	
	public static float[] calcE(float[] bounds) {
		float midX = bounds[0] + Math.abs(bounds[2] - bounds[0]) * 0.5f;
		float midY = bounds[1] + Math.abs(bounds[3] - bounds[1]) * 0.5f;
		
		return new float[] {bounds[0], bounds[1], midX, midY};
	}
	
	public static float[] calcR(float[] bounds) {
		float midX = bounds[0] + Math.abs(bounds[2] - bounds[0]) * 0.5f;
		float midY = bounds[1] + Math.abs(bounds[3] - bounds[1]) * 0.5f;
		
		return new float[] {midX, bounds[1], bounds[2], midY};
	}
	
	/**
	 * Rejects boxes with area below 0.025, such as 0.1 by 0.2 (area 0.02). A null or too-short
	 * array gives false instead of an exception.
	 */
	public static boolean boundsMakeSense(float[] bounds) {
	    try {
	        float area = (Math.abs(bounds[2] - bounds[0]) * Math.abs(bounds[3] - bounds[1]));
			if(area < 0.025f) {
	            return false;
			}
			return true;
	    } catch (Exception e) {
	        return false;
	    }
	}
	
	/**
	 * Adds and highlights every cell whose box strictly contains the point, from the root down; a
	 * subtree is searched only when its cell matches. Older highlights are not cleared here;
	 * clearPick resets the whole tree.
	 */
	public static void pick(QTreeNode headNode, ArrayList<QTreeNode> intersectNodes, float pointX, float pointY) {
		if(headNode.pointContains(pointX, pointY)) {
			headNode.setHighlighted(true);
			intersectNodes.add(headNode);
			
			QTreeNode next = headNode.getQ();
			if(next != null)
				pick(next, intersectNodes, pointX, pointY);
			next = headNode.getW();
			if(next != null)
				pick(next, intersectNodes, pointX, pointY);
			next = headNode.getE();
			if(next != null)
				pick(next, intersectNodes, pointX, pointY);
			next = headNode.getR();
			if(next != null)
				pick(next, intersectNodes, pointX, pointY);
		}
	}
	
	/**
	 * Works like pick but tests cell rectangles against an AWT Shape and changes no highlight;
	 * skipping the subtrees of missed cells relies on children lying inside their parent.
	 */
	public static void getCollisions(QTreeNode headNode, ArrayList<QTreeNode> intersectNodes, Shape shape) {
	    if(headNode.intersects(shape)) {
	        intersectNodes.add(headNode);
            
            QTreeNode next = headNode.getQ();
            if(next != null)
                getCollisions(next, intersectNodes, shape);
            next = headNode.getW();
            if(next != null)
                getCollisions(next, intersectNodes, shape);
            next = headNode.getE();
            if(next != null)
                getCollisions(next, intersectNodes, shape);
            next = headNode.getR();
            if(next != null)
                getCollisions(next, intersectNodes, shape);
        }
	}
	
	/**
	 * Visits every cell whatever its current state.
	 */
	public static void clearPick(QTreeNode headNode) {
		headNode.setHighlighted(false);
		
		QTreeNode next = headNode.getQ();
		if(next != null)
			clearPick(next);
		next = headNode.getW();
		if(next != null)
			clearPick(next);
		next = headNode.getE();
		if(next != null)
			clearPick(next);
		next = headNode.getR();
		if(next != null)
			clearPick(next);
	}
	
	/**
	 * Treats each array's two corners as points and returns their axis-aligned rectangle in the
	 * same four-value layout.
	 */
	public static float[] combineBounds(ArrayList<float[]> boundsCollection) {
		ArrayList<Point3f> allPoints = new ArrayList<Point3f>();
		for(float[] bounds : boundsCollection) {
			allPoints.add(new Point3f(bounds[0], bounds[1], 0));
			allPoints.add(new Point3f(bounds[2], bounds[3], 0));
		}
		Point3f[] totalBounds = MathUtilities.calcAxisAlignedBoundingRectXY(allPoints);
		return new float[] {totalBounds[0].x, totalBounds[0].y, totalBounds[1].x, totalBounds[1].y};
	}
}
