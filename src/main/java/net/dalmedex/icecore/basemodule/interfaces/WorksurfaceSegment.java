/*
 * Declares the contract for one worksurface segment on top of SegmentBase. It covers its
 * worksurface and side, the panel and worksurface intersections at its start and end, peer and
 * paired panel segments, and supports, lengths and heights. Mutators size it to a corner
 * worksurface, merge neighbours, flip it, set its length and change its selection.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;

public interface WorksurfaceSegment extends SegmentBase {

	boolean isAvailable();

	WorksurfaceInterface getNewWorksurface();

	ILineSide getSide();
	
	boolean isIntersectionSegment(); 

	/**
	 * Panel intersections come back as GeneralIntersectionInterface, while the worksurface
	 * intersections below use the narrower WorksurfaceIntersection type.
	 */
	GeneralIntersectionInterface getPanelIntersectionAtStart(); 

	GeneralIntersectionInterface getPanelIntersectionAtEnd();

	ILineWorksurfaceInterface getMyWorksurface();

	WorksurfaceIntersection getWorksurfaceIntersectionAtStart(); 

	WorksurfaceIntersection getWorksurfaceIntersectionAtEnd(); 

	public void setSizeToMatchCornerWorksurface(float length, Rotation rotation);

	float getLengthIncludeFollowedBlankSegments(); // length includes Followed
	// Blank Segments

	boolean hasSuppressedWorksurface();

	void setWorksurfaceIntersectionsSelected(boolean v);

	float getLengthOfLeadingBlankSegments();

	void mergeNeighborSegmentForCornerWorksurface(Rotation rotation);

	Segment findPeerSegmentAtStartPoint(); 

	Segment findPeerSegmentAtEndPoint();

	boolean isSuppressed();

	Segment getPairPanelSegment(); 

	Segment findPeerSegment(); 

	Collection<SupportEntityInterface> getNonPedSupports();

	WorksurfaceInterface getPeerLiftWorksurface();

	String getWorksurfaceShape();

	boolean isPanelMounted();

	void setGripsSelected(boolean selected);

	Point3f getPairPanelSegmentCenter();

	Point3f getNeighbourWorksurfaceSegmentCenter(boolean atStart); 

	WorksurfaceIntersection getCornerIntersection(); 

	String getWorksurfaceIntersectionIntent(BasicWorksurfaceIntersection intersection);

	void handleFlip();

	/**
	 * The new length is passed as a String, not as a float.
	 */
	void setWorksurfaceLength(String valueOf);

	void setSelectedFromCorner(boolean b, Solution solution2);

	public void resetSupportType();

	float getWorksurfaceASEHeight();

	float getWorksurfaceDefaultHeight();
	Vector<String> getStickLengthValues() ;

}
