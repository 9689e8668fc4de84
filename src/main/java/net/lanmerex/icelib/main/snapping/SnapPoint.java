package net.lanmerex.icelib.main.snapping;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

/**
 * A snap point kept in local coordinates with a world copy; only x and y go through the world
 * transform.
 */
public class SnapPoint extends SnappingEntity implements Cloneable { 

	// Private data storage for this point
	private Point2D.Float localPoint2D;
	private Point2D.Float worldPoint2D;

	private Point3f localPoint;
	private Point3f worldPoint;
	
	// Keep the id of this snap point
	private String snapPointId = null;
	
	/**
	 * SnapPoint - to remove the default constructor.
	 * @param point - the point in local coordinates.
	 */
	public SnapPoint(Point3f point){
		// The given point is kept by reference while localPoint2D is a copy, so change it through
		// setLocalPoint to keep both in step.
		localPoint    = point;
		localPoint2D  = new Point2D.Float(point.x, point.y);
		worldPoint2D  = new Point2D.Float();
		// The world point stays at the origin until transformToWorld or setWorldPoint runs.
		worldPoint	  = new Point3f();
	}

	/**
	 * SnapPoint - create a snap point at a certain location
	 * @param point the point of this snap point
	 * @param key the String version of the key for this snap point.
	 */
	public SnapPoint(Point3f point, String key) {
		this(point);
		
		// Set the info
		snapInfo = new SnapKey( key );
		snapInfo.setOwner(this);
	}

	/**
	 * SnapPoint - create a snap point at a certain location
	 * @param point the point of this snap point
	 * @param key the String version of the key for this snap point.
	 */
	public SnapPoint(String snapPointId, Point3f point, String key) {
		this(point);
		
		// Set the info
		if(!key.equalsIgnoreCase("noPoint")){
			this.snapInfo = new SnapKey( key );
			this.snapPointId = snapPointId;
			snapInfo.setOwner(this);
		}
	}
	
	/**
	 * SnapPoint - create a snap point at a certain location
	 * @param point the point of this snap point
	 */
	public SnapPoint(Point3f point, SnapKey key) {
		this(point);
		
		// Set the info
		snapInfo = key;
		// The key's owner becomes this point, replacing any earlier owner of a shared key.
		snapInfo.setOwner(this);
	}
	
	public void transformToWorld(AffineTransform worldTransform){
		// Transform the local points
		worldTransform.transform(localPoint2D, worldPoint2D);
		worldPoint.x = worldPoint2D.x;
		worldPoint.y = worldPoint2D.y;
		worldMidPoint3f = new Point3f(worldPoint);
	}

	/**
	 * @return Returns the localPoint.
	 */
	public Point3f getLocalPoint() {
		return localPoint;
	}

	public String getSnapPointId(){
		return snapPointId;
	}
	
	public void setSnapPointId(String snapPointId) {
		this.snapPointId = snapPointId;
	}
	
	/**
	 * @param localPoint The localPoint to set.
	 */
	public void setLocalPoint(Point3f localPoint) {
		this.localPoint = localPoint;
		this.localPoint2D.x = localPoint.x;
		this.localPoint2D.y = localPoint.y;
	}

	/**
	 * @return Returns the worldPoint.
	 */
	public Point3f getWorldPoint() {
		return worldPoint;
	}
	
	/**
	 * @param worldPoint The worldPoint to set.
	 */
	public void setWorldPoint(Point3f worldPoint) {
		this.worldPoint = worldPoint;
		// Unlike transformToWorld, the mid point here is the same object as worldPoint and the
		// caller's point.
		worldMidPoint3f = worldPoint;
	}
	
	public Object clone(){
		// The clone gets its own key and local point copy.
		SnapPoint point1 = new SnapPoint(new Point3f(localPoint), (SnapKey) snapInfo.clone());
		point1 = buildClone(point1);
		
		return point1;
	}
	
	protected SnapPoint buildClone(SnapPoint point){
		super.buildClone(point);
		point.snapInfo.setOwner(point);
		
		point.localPoint2D =  (Point2D.Float) localPoint2D.clone();
		point.worldPoint2D =  (Point2D.Float) worldPoint2D.clone();
		point.worldPoint = new Point3f(worldPoint);
		point.snapPointId = snapPointId;
		
		return point;
	}
	
	public String toString(){
		return "SnapPoint: " + hashCode() + " ("+ snapPointId + "), local pt " + localPoint + ", world pt " + worldPoint + " Key: " + snapInfo + " free: " + isFree();
	}
	
	/**
	 * SnapPoint - draw the snap point to the debug layer
	 * 
	 * @param g2D - the Graphics2D context
	 * @param screenTrans - the transform to screen coordinates
	 */
	public void draw2D(Graphics2D g2D, Matrix4f screenTrans){
		Point3f xformPoint;
		
		// Get paint and stroke attributes to save
		Stroke tempStroke = g2D.getStroke();
		g2D.setColor(DARK_GREEN);
		xformPoint = new Point3f(getWorldPoint());
		screenTrans.transform(xformPoint);
		g2D.setStroke( new BasicStroke(2.5f) );
		// A 6-pixel circle centred on the screen point, hence the offset of 3.
		g2D.drawOval((int)xformPoint.x-3,(int)xformPoint.y-3,6,6);
		g2D.drawString(snapInfo.getKeyVector() + "",xformPoint.x - 2,xformPoint.y - 2);
		
		// Restore paint and stroke
		g2D.setStroke( tempStroke );
	}	
}
