/*
 * Holds one cell of the quadtree built by QTree: its rectangle, up to four child cells that
 * QTree.createQuadTree fills, and the user objects kept at this level. paint walks the whole tree,
 * showing a cell's stored objects only when the cell overlaps the clip bounds and is large enough
 * once transformed. getAllIntersectingQuads gathers the cells crossed by a line segment.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

/**
 * Class for assisting with building QTree structures.
 * 
 */
public class QTreeNode {
	/**
	 * A static switch; when true, paint outlines each cell that overlaps the clip bounds in
	 * orange.
	 */
	public static boolean DRAW_QTREE_DEBUG = false;
	
	/**
	 * Children match QTree's calcQ, calcW, calcE and calcR quadrants and stay null where a
	 * quadrant received no objects.
	 */
	private QTreeNode q = null;
	private QTreeNode w = null;
	private QTreeNode e = null;
	private QTreeNode r = null;
	
	private boolean highlighted = false;
	
	private Color normalColor = Color.lightGray;
	private Color highlightColor = Color.YELLOW;
	
	/**
	 * Stored as passed in, in {x0, y0, x1, y1} form.
	 */
	private float[] bounds = null;
	/**
	 * Created by the first addToStore; getStoredNodes returns null until then.
	 */
	private ArrayList<QTreeUserObject> storedNodes = null;
	
	public QTreeNode(float[] bounds) {
		this.bounds = bounds;
	}
	
	/**
	 * Uses strict comparisons, so points exactly on an edge count as outside.
	 */
	public boolean pointContains(float pointX, float pointY) {
		if(pointX > bounds[0] &&
				pointX < bounds[2] &&
				pointY > bounds[1] &&
				pointY < bounds[3])
			return true;
		return false;
	}
	
	/**
	 * Passes x, y, width and height, so bounds[0] and bounds[1] must be the minimum corner to give
	 * a non-negative size.
	 */
	public boolean intersects(Shape shape) {
	   return shape.intersects(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
	}
	
	public QTreeNode[] getQuads() {
		return null;
	}
	
	public void addToStore(QTreeUserObject node) {
		if(storedNodes == null)
			storedNodes = new ArrayList<QTreeUserObject>();
		
		storedNodes.add(node);
	}
	
	/**
	 * Adds this cell, and recurses into its children, only when the segment from startPoint to
	 * endPoint meets this cell's rectangle.
	 */
	public void getAllIntersectingQuads(Point3f startPoint, Point3f endPoint, ArrayList<QTreeNode> intersectNodes) {
		Point3f[] line = new Point3f[2];
		line[0] = startPoint;
		line[1] = endPoint;
		
		Point3f[] cube = new Point3f[2];
		cube[0] = new Point3f(bounds[0], bounds[1], 0);
		cube[1] = new Point3f(bounds[2], bounds[3], 0);

		if(MathUtilities.lineIntersectsRectangleWS2D(line, cube) == true) {
			intersectNodes.add(this);
			if(q != null)
				q.getAllIntersectingQuads(startPoint, endPoint, intersectNodes);
			if(w != null)
				w.getAllIntersectingQuads(startPoint, endPoint, intersectNodes);
			if(e != null)
				e.getAllIntersectingQuads(startPoint, endPoint, intersectNodes);
			if(r != null)
				r.getAllIntersectingQuads(startPoint, endPoint, intersectNodes);
		}
	}
	
	public ArrayList<QTreeUserObject> getStoredNodes() {
		return storedNodes;
	}
	
	public void setQ(QTreeNode qNode) {
		q = qNode;
	}
	
	public void setW(QTreeNode wNode) {
		w = wNode;
	}
	
	public void setE(QTreeNode eNode) {
		e = eNode;
	}
	
	public void setR(QTreeNode rNode) {
		r = rNode;
	}
	
	public float[] getBounds() {
		return bounds;
	}
	
	/**
	 * A cell's stored objects become visible only when it overlaps clipBounds and its transformed
	 * diagonal is at least 5. For example, a 0.03 by 0.03 cell under a scale of 100 spans 3 by 3,
	 * a diagonal of about 4.24, so its objects are hidden. Children are painted whatever this
	 * cell's result.
	 */
	public void paint(Graphics2D g, Transform3D trans, boolean clip, float[] clipBounds) {
		boolean intersect = IceOutputNode.rectsIntersect(clipBounds, bounds);
		
		if(intersect) {
          Point3f p0 = new Point3f(bounds[0], bounds[1], 0);
          Point3f p1 = new Point3f(bounds[2], bounds[1], 0);
          Point3f p2 = new Point3f(bounds[2], bounds[3], 0);
          Point3f p3 = new Point3f(bounds[0], bounds[3], 0);
          
          trans.transform(p0);
          trans.transform(p1);
          trans.transform(p2);
          trans.transform(p3);
	   
          if(p0.distance(p2) < 5.0f)
        	  intersect = false;
          
          if(DRAW_QTREE_DEBUG) {
	          Color oldColor = g.getColor();
		      g.setColor(Color.ORANGE);
		      
		      g.drawLine((int)p0.x, (int)p0.y, (int)p1.x, (int) p1.y);
		      g.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int) p2.y);
		      g.drawLine((int)p2.x, (int)p2.y, (int)p3.x, (int) p3.y);
		      g.drawLine((int)p3.x, (int)p3.y, (int)p0.x, (int) p0.y);
		      
		      g.setColor(oldColor);
          }
		}
		
		// Cells outside the clip keep intersect false, so their objects are hidden without any
		// corner being transformed.
		if(storedNodes != null) {
			for(int i = 0; i < storedNodes.size(); i++) {
				storedNodes.get(i).setVisible(intersect);
			}
		}
        
		if(q != null)
			q.paint(g, trans, clip, clipBounds);
		if(w != null)
			w.paint(g, trans, clip, clipBounds);
		if(e != null)
			e.paint(g, trans, clip, clipBounds);
		if(r != null)
			r.paint(g, trans, clip, clipBounds);
	}
	
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
	
	public QTreeNode getE() {
		return e;
	}
	
	public QTreeNode getQ() {
		return q;
	}
	
	public QTreeNode getR() {
		return r;
	}
	
	public QTreeNode getW() {
		return w;
	}
}
