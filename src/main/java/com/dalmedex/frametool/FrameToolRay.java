/*
 * Holds a ray as a start point and a unit direction, each kept in an undo-aware wrapper, plus a
 * lock flag. Both constructors and setDirection normalize the direction, so getEndPoint always
 * lies one unit from the start. The getters hand out new objects, and every setter writes through
 * the wrappers. writeToXML and readFromXML store and restore the ray as three text elements that
 * share a caller-supplied tag prefix.
 */
package com.dalmedex.frametool;

import java.io.IOException;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.lanmerex.icelib.undo.iceobjects.BooleanWithUndo;
import net.lanmerex.icelib.undo.iceobjects.Point3dWithUndo;
import net.lanmerex.icelib.undo.iceobjects.Vector3dWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class FrameToolRay {

	private Point3dWithUndo startPoint = new Point3dWithUndo();
	private Vector3dWithUndo direction = new Vector3dWithUndo();
	private BooleanWithUndo locked = new BooleanWithUndo(false);
	
	private static final String RAY_START_TAG_NAME = "RAY_START";
	private static final String RAY_DIRECTION_TAG_NAME = "RAY_DIRECTION";
	private static final String RAY_LOCKED_TAG_NAME = "RAY_LOCKED";
	
	/**
	 * Copies the direction before normalizing it, so the caller's vector is left unchanged. A
	 * zero-length direction normalizes to NaN components.
	 */
	public FrameToolRay(Point3d startPoint, Vector3d direction, boolean locked) {
		this.startPoint.set(startPoint.x, startPoint.y, startPoint.z);

		Vector3d normalizedVector = new Vector3d(direction);
		normalizedVector.normalize();
		this.direction.set(normalizedVector.x, normalizedVector.y, normalizedVector.z);
		
		this.locked.setValue(locked);
	}

	/**
	 * Derives the direction from the two points. For example, start (0,0,0) and end (3,4,0) give
	 * the direction (0.6,0.8,0), so the given end point is not kept. If the two points are equal,
	 * the direction becomes NaN.
	 */
	public FrameToolRay(Point3d startPoint, Point3d endPoint, boolean locked) {
		this.startPoint.set(startPoint.x, startPoint.y, startPoint.z);

		Vector3d vector = new Vector3d(endPoint);
		vector.sub(startPoint);
		vector.normalize();
		
		this.direction.set(vector.x, vector.y, vector.z);
		
		this.locked.setValue(locked);
	}

	/**
	 * Compares start points and directions under a small tolerance. The lock flag is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		
		if (obj == null) return false;
		
		if ( ! (obj instanceof FrameToolRay)) return false;
		
		FrameToolRay otherRay = (FrameToolRay) obj;
		
		return
				MathUtilities.isSamePoint(startPoint.getCopyPoint(), otherRay.startPoint.getCopyPoint(), 0.009999999776482582) &&
				MathUtilities.isSamePoint(new Point3d(this.direction.getCopyVector3d()), new Point3d(otherRay.direction.getCopyVector3d()), 0.009999999776482582);
	}
	
	/**
	 * Hashes the start and direction components rounded to three decimal places. Like equals, it
	 * leaves the lock flag out.
	 */
	@Override
	public int hashCode() {
        final HashCodeBuilder hcb =
        	new HashCodeBuilder(29, 47);
        		
        hcb.append(MathUtilities.roundDouble(startPoint.getX(), 3));
        hcb.append(MathUtilities.roundDouble(startPoint.getY(), 3));
        hcb.append(MathUtilities.roundDouble(startPoint.getZ(), 3));

        hcb.append(MathUtilities.roundDouble(direction.getX(), 3));
        hcb.append(MathUtilities.roundDouble(direction.getY(), 3));
        hcb.append(MathUtilities.roundDouble(direction.getZ(), 3));
                
        return hcb.toHashCode();	
	}

	@Override
	public FrameToolRay clone() {
		// Goes through the copying getters, so the clone shares no wrapper or vector with this
		// ray.
		return new FrameToolRay(new Point3d(getStartPoint()), new Vector3d(getDirection()), isLocked());
	}

	public Point3d getStartPoint() {
		return new Point3d(startPoint.getCopyPoint());
	}

	/**
	 * Computes the start plus the unit direction. For example, start (1,2,0) with direction
	 * (0,1,0) gives the end point (1,3,0).
	 */
	public Point3d getEndPoint() {
		
		Point3d endPoint = new Point3d(startPoint.getX(), startPoint.getY(), startPoint.getZ());
		endPoint.add(direction.getCopyVector3d());
		return endPoint;
	}

	public void setStartPoint(Point3d newStartPoint) {
		startPoint.set(newStartPoint.x, newStartPoint.y, newStartPoint.z);
	}

	public Vector3d getDirection() {
		return direction.getCopyVector3d();
	}

	public void setDirection(Vector3d vector) {
		
		Vector3d normalizedVector = new Vector3d(vector);
		normalizedVector.normalize();
		
		direction.set(normalizedVector.x, normalizedVector.y, normalizedVector.z);
	}
	
	@Override
	public String toString() {
		return "Start: " + startPoint + " Direction: " + direction;
	}

	public boolean isLocked() {
		return locked.getValue();
	}

	public void setLocked(boolean locked2) {
		this.locked.setValue(locked2);
	}
	
	/**
	 * Moves only the start point by the given vector. The direction stays the same.
	 */
	public void translate(Vector3d vector) {
		Point3d startPount = new Point3d(startPoint.getX(), startPoint.getY(), startPoint.getZ());
		startPount.add(vector);
		this.startPoint.set(startPount.x, startPount.y, startPount.z);
	}

	/**
	 * Writes three elements named prefix_RAY_START, prefix_RAY_DIRECTION and prefix_RAY_LOCKED.
	 * The coordinates are rounded to six decimals and written as "x,y,z".
	 */
	public void writeToXML(XMLWriter writer, String tagPrefix) throws IOException {

		double startX = MathUtilities.roundDouble(startPoint.getX(), 6);
		double startY = MathUtilities.roundDouble(startPoint.getY(), 6);
		double startZ = MathUtilities.roundDouble(startPoint.getZ(), 6);
		
		double directionX = MathUtilities.roundDouble(direction.getX(), 6);
		double directionY = MathUtilities.roundDouble(direction.getY(), 6);
		double directionZ = MathUtilities.roundDouble(direction.getZ(), 6);
		
		writer.writeTextElement(tagPrefix + "_" + RAY_START_TAG_NAME, startX + "," + startY + "," + startZ);
		writer.writeTextElement(tagPrefix + "_" + RAY_DIRECTION_TAG_NAME, directionX + "," + directionY + "," + directionZ);
		writer.writeTextElement(tagPrefix + "_" + RAY_LOCKED_TAG_NAME, Boolean.toString(locked.getValue()));
	}

	/**
	 * Returns null if any of the three elements is missing. A value without three comma-separated
	 * numbers throws while parsing. The direction read back goes through the normalizing
	 * constructor.
	 */
	public static FrameToolRay readFromXML(Node parentNode, String tagPrefix) {

		String startString = XmlFileUtilities.getStringValueFromXML(tagPrefix + "_" + RAY_START_TAG_NAME, parentNode, null);
		String directionString = XmlFileUtilities.getStringValueFromXML(tagPrefix + "_" + RAY_DIRECTION_TAG_NAME, parentNode, null);
		String lockedString = XmlFileUtilities.getStringValueFromXML(tagPrefix + "_" + RAY_LOCKED_TAG_NAME, parentNode, null);
		
		if (startString == null || directionString == null || lockedString == null) return null;
		
		String[] splitResult = startString.split(",");

		double startX = Double.parseDouble(splitResult[0]);
		double startY = Double.parseDouble(splitResult[1]);
		double startZ = Double.parseDouble(splitResult[2]);
		
		splitResult = directionString.split(",");

		double directionX = Double.parseDouble(splitResult[0]);
		double directionY = Double.parseDouble(splitResult[1]);
		double directionZ = Double.parseDouble(splitResult[2]);
		
		boolean locked = Boolean.parseBoolean(lockedString);
		
		return new FrameToolRay(new Point3d(startX, startY, startZ), new Vector3d(directionX, directionY, directionZ), locked);
	}
}
