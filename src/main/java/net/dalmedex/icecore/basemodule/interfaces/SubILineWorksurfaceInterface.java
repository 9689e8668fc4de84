/*
 * Narrows the sub-line contract to WorksurfaceSegment for getSegments and findSegment. It adds
 * segment access at the start and end points, adding worksurfaces at either end, stick-length
 * strings, and a boolean-reporting create call.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Vector;

import javax.vecmath.Point3f;

public interface SubILineWorksurfaceInterface extends SubILineBaseInterface {

	@Override
	public Vector<WorksurfaceSegment> getSegments();


	@Override
	public WorksurfaceSegment findSegment(Point3f mouseUpPoint);


	public WorksurfaceSegment getSegmentAtStartPoint();


	public WorksurfaceSegment getSegmentAtEndPoint();


	public void addStartWorksurface(float startLongSticks);


	public void addEndWorksurface(float endLongSticks);


	public Vector<String> getStickLengthValues();


	public boolean hasRealWorksurface();

	/**
	 * forStartPoint picks the end to build at, and the boolean return reports an outcome.
	 */
	public boolean createNewWorksurface(boolean forStartPoint, float size, String lengthAttribute);
}
