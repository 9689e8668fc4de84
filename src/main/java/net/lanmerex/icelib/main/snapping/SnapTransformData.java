package net.lanmerex.icelib.main.snapping;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;

/**
 * SnapTransformData is a helper object for encapsulating the rotation and
 * translation of a snap.
 */
public class SnapTransformData implements Cloneable {

	// Rotation data
	private float snapRotation;
	private float snapShiftX;
	private float snapShiftY;
	private float snapShiftZ;
	/**
	 * Must be set before clone, getRotateTransform or draw2D, which all read it.
	 */
	private Point3f snapPoint;
	
	// The entity that we found to be the best match
	private SnappingEntity bestSnapperEnt 	= null;
	private SnappingEntity bestSnappeeEnt 	= null;
	
	// Rotation helpers
	private AffineTransform translateTransform = new AffineTransform();
	/**
	 * Both transforms are reused: each getter resets and returns the same instance, so a held
	 * result changes on the next call.
	 */
	private AffineTransform rotationTransform  = new AffineTransform();
	
	private float absSnapShift;
	private String ruleName;
	
	// The quality value for when this snap was set
	private float snapQuality;
	
	// clone - copy of the snap data with the snapper and snappee entities exchanged
	public Object clone(){
		// Shift and rotation keep their signs; rule name, quality and absolute shift are not
		// copied.
		SnapTransformData rtnValue = new SnapTransformData();
		
		rtnValue.setSnapRotation(snapRotation);
		rtnValue.setSnapPoint(new Point3f(snapPoint));
		rtnValue.setSnapShiftX(snapShiftX);
		rtnValue.setSnapShiftY(snapShiftY);
		rtnValue.setSnapShiftZ(snapShiftZ);
		rtnValue.bestSnappeeEnt = bestSnapperEnt;
		rtnValue.bestSnapperEnt = bestSnappeeEnt;
		
		return rtnValue;
	}
	
	public AffineTransform getTranslateTransform(float scale){
		// E.g. shift (3,4) at scale 2 gives a translation of (6,8).
		translateTransform.setToTranslation(snapShiftX * scale, snapShiftY * scale);
		
		return translateTransform;
	}
	
	public AffineTransform getRotateTransform(Point3f farEnd, float scale, float currentRotation){
		// The pivot is the snap point's offset from farEnd, e.g. snapPoint (10,0), farEnd (4,0),
		// scale 1 gives (6,0); the angle adds the current rotation.
		rotationTransform.setToRotation(currentRotation + snapRotation, (snapPoint.x - farEnd.x) * scale, (snapPoint.y - farEnd.y) * scale);
		
		return rotationTransform;
	}
	
	/**
	 * @return Returns the snapPoint.
	 */
	public Point3f getSnapPoint() {
		return snapPoint;
	}
	/**
	 * @param snapPoint The snapPoint to set.
	 */
	public void setSnapPoint(Point3f snapPoint) {
		this.snapPoint = snapPoint;
	}

	/**
	 * @return Returns the snapRotation.
	 */
	public float getSnapRotation() {
		return snapRotation;
	}
	/**
	 * @param snapRotation The snapRotation to set.
	 */
	public void setSnapRotation(float snapRotation) {
		this.snapRotation = snapRotation;
	}
	/**
	 * @return Returns the snapShiftX.
	 */
	public float getSnapShiftX() {
		return snapShiftX;
	}
	public float getSnapShiftY() {
		return snapShiftY;
	}
	public float getSnapShiftZ() {
		return snapShiftZ;
	}
	/**
	 * @param snapShiftX The snapShiftX to set.
	 */
	public void setSnapShiftX(float snapShiftX) {
		this.snapShiftX = snapShiftX;
	}
	public void setSnapShiftY(float snapShiftY) {
		this.snapShiftY = snapShiftY;
	}
	public void setSnapShiftZ(float snapShiftZ) {
		this.snapShiftZ = snapShiftZ;
	}
	public float getAbsSnapShift() {
		// Recomputed on every call, so it always follows the current shifts.
		calculateAbsSnapShift();
		return absSnapShift;
	}
	
	public void calculateAbsSnapShift(){
		// E.g. shift (3,4,0) gives 5.
		absSnapShift = (float) Math.sqrt(Math.pow(snapShiftX, 2) + 
										 Math.pow(snapShiftY, 2) + 
										 Math.pow(snapShiftZ, 2));
	}
	
	public void setBestSnapperEnt(SnappingEntity bestSnapperEnt){
		this.bestSnapperEnt = bestSnapperEnt;
	}
	
	public SnappingEntity getBestSnapperEnt(){
		return bestSnapperEnt;
	}
	
	public SnappingEntity getBestSnappeeEnt() {
		return bestSnappeeEnt;
	}

	public void setBestSnappeeEnt(SnappingEntity bestSnappeeEnt) {
		this.bestSnappeeEnt = bestSnappeeEnt;
	}

	public String toString(){
		// Needs both best entities and their owners to be non-null.
		String myString = "STD -> SPR: " + bestSnapperEnt.getSnapInfo() + " OWR: " + bestSnapperEnt.getOwner().hashCode();
		
		if(bestSnapperEnt.getOwner() instanceof BasicILine){
			myString += " BasicILine " + ((BasicILine) bestSnapperEnt.getOwner()).getStartPoint3f() + " : " + 
						((BasicILine) bestSnapperEnt.getOwner()).getEndPoint3f();
		}
		
		return myString + " ->  SPE: " + bestSnappeeEnt.getSnapInfo() + " OWR: " + bestSnappeeEnt.getOwner().hashCode() + " Abs value: " + getAbsSnapShift();
	}

	/**
	 * draw2D - draw the debug information about the snap to the screen.
	 */
	public void draw2D(Graphics2D g, Matrix4f matrix){
		Point3f xformPoint1, xformPoint2, midPoint;
		SnappingEntity snapperEnt = getBestSnapperEnt();
		SnappingEntity snappeeEnt = getBestSnappeeEnt();
		
		// Draw the two entities for debugging only
		if(IceBoxApp.SNAPSET_DEBUG){
			snapperEnt.draw2D(g, matrix);
			snappeeEnt.draw2D(g, matrix);
		}
		
		// Transform the snap point and the shifted point to the screen
		xformPoint1 = new Point3f(snapPoint);
		// The second point is where the snap point lands after the shift.
		xformPoint2 = new Point3f(snapPoint.x + snapShiftX, snapPoint.y + snapShiftY, snapPoint.z + snapShiftZ );
		matrix.transform(xformPoint1);
		matrix.transform(xformPoint2);
		midPoint = MathUtilities.calculateMidpoint(xformPoint1, xformPoint2);
		
		// Get stroke attributes to save
		Stroke tempStroke = g.getStroke();
		g.setColor(Color.MAGENTA);
		g.fillOval((int)xformPoint1.x-3,(int)xformPoint1.y-3,6,6);
		// A small dot marks the source and a 20-pixel circle the destination.
		g.fillOval((int)xformPoint2.x-10,(int)xformPoint2.y-10,20,20);
	    float dash[] = {4f, 6f};
		g.setStroke( new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, dash,1f));
		g.drawLine((int)xformPoint1.x,(int)xformPoint1.y,(int)xformPoint2.x,(int)xformPoint2.y);
		if(IceBoxApp.SNAPSET_DEBUG){
			// snapRotation is treated as radians and shown as rounded degrees.
			g.drawString("Rot:" + Math.round(Math.toDegrees(MathUtilities.normalizeRotation(snapRotation))),(int)midPoint.x,(int)midPoint.y);
		}
		
		// Restore stroke
		g.setStroke( tempStroke );
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRuleName() {
		return ruleName;
	}

	public float getSnapQuality() {
		return snapQuality;
	}

	public void setSnapQuality(float snapQuality) {
		this.snapQuality = snapQuality;
	}
}
