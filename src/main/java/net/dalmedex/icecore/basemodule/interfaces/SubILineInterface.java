/*
 * Extends the sub-line contract for segments of type Segment. Its finders, getSegments and
 * getFirstSegment narrow the SegmentBase returns of SubILineBaseInterface. It adds copying from
 * another sub-line, taking attribute values from an ILineInterface, a float match score for a
 * range, and thickness, height and parent wall-set accessors.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;

public interface SubILineInterface extends SubILineBaseInterface {

	public void buildFrom(SubILineInterface subILine);


	public void setAttributeFromILine(ILineInterface iLine, String attributeName);


	public String getSegmentLengthKeyAttributeName();


	/**
	 * The override marks getAttributeValueAsString as declared in a supertype; it is restated here
	 * without a change.
	 */
	@Override
	public String getAttributeValueAsString(String attributeName);


	/**
	 * Scores a begin-to-end range with a float, using the same pair of bounds as findSegments.
	 */
	public float matchScore(float beginPoint, float endPoint);


	public abstract void resetDifferenceToZero();


	public abstract float[] getSortedStandardSegmentSizeArrayWithModuleOffset();


	/**
	 * Restates the inherited intersection getters with the same signatures, so implementers see no
	 * difference.
	 */
	public abstract GeneralIntersectionInterface getStartIntersection();


	public abstract GeneralIntersectionInterface getEndIntersection();


	public abstract float getThickness();


	public abstract float getHeight();


	public abstract EntityObject getMyParentWallSet();
	
	public Segment findSegment(Point3f mouseUpPoint);


	public Vector<Segment> findSegments(float beginPoint, float endPoint);


	public Vector<Segment> findSegmentsIncludeEdge(float beginPoint, float endPoint);


	public Segment getFirstSegment();
	

	/**
	 * Vector<Segment> replaces the inherited Vector<? extends SegmentBase>, which only compiles
	 * because Segment is a SegmentBase subtype.
	 */
	public Vector<Segment> getSegments();

}
