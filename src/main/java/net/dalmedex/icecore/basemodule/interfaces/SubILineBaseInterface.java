/*
 * Declares the shared contract of a sub-line: a TransformableInterface with start and end points,
 * a parent ILineInterface, start and end intersections, and an ordered run of SegmentBase
 * segments. It exposes the sizing inputs a solve needs: desired, maximum and minimum lengths,
 * standard size arrays, pull-backs and remainder bias. It also declares the operations that fill,
 * find, shift and reverse segments. Subinterfaces narrow the segment type by overriding
 * getSegments and findSegment with covariant returns.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSubIlineSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BucketGroup;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SubILineBucketManager;

public interface SubILineBaseInterface extends TransformableInterface {

	/**
	 * Paired with getStartPointWorldSpace further down, which gives the same end in world
	 * coordinates.
	 */
	public Point3f getStartPoint();


	public Point3f getEndPoint();


	public void setStartPoint(Point3f startPoint);


	public void setEndPoint(Point3f endPoint);


	public abstract ILineInterface getMyParentILine();


	public boolean areAnyChildrenSelected();


	public BucketGroup getBucketGroup();


	public SubILineBucketManager getBucketManager();


	/**
	 * The wildcard lets SubILineInterface, SubILineOverheadInterface and
	 * SubILineWorksurfaceInterface return Vectors of their own segment types.
	 */
	public Vector<? extends SegmentBase> getSegments();


	public float getDesiredSegmentLength();


	public float getDesiredBaseSegmentLength();


	public float getStartPullBack();


	public float getEndPullBack();


	public float getMaxSegmentSize();


	public float getMinimumRemainderLength();


	/**
	 * The abstract modifier is implicit on interface methods, so methods with and without it are
	 * declared the same way.
	 */
	public abstract SegmentBase getNewSegmentForSubILineSolve();


	/**
	 * Takes a boxed Float length, unlike the no-argument form above.
	 */
	public abstract SegmentBase getNewSegmentForSubILineSolve(Float length);


	public abstract RemainderBias getRemainderBias();


	public abstract String getRemainderBiasKey();


	public abstract String getStyleNameAttributeName();


	public abstract Attribute getDesiredSegmentLengthAttribute();


	/**
	 * Looks a segment up by a Point3f, while findSegmentAtPoint further down uses a float position
	 * along the line.
	 */
	public abstract SegmentBase getSegmentAt(Point3f size);


	public abstract void addToBuckets();


	public abstract void cleanUpOverlappingSegments();


	public abstract boolean contains(Point3f pointToCheck);


	/**
	 * The base-segment array below parallels this one, as getDesiredBaseSegmentLength parallels
	 * getDesiredSegmentLength.
	 */
	public abstract float[] getSortedStandardSegmentSizeArray();


	public abstract float[] getSortedStandardBaseSegmentSizeArray();


	public float getClosestStandardSegmentLength(float size);


	public abstract void setEndIntersection(GeneralIntersectionInterface endIntersection);


	public abstract void setStartIntersection(GeneralIntersectionInterface startIntersection);


	public abstract GeneralIntersectionInterface getStartIntersection();


	public abstract GeneralIntersectionInterface getEndIntersection();


	public abstract Point3f getStartPointWorldSpace();


	public abstract Point3f getEndPointWorldSpace();


	public abstract float getDifference();


	public abstract void resetDifference();


	/**
	 * Both shift methods take a float amount and a float location.
	 */
	public abstract void shiftChildrenLeft(float amount, float location);


	public abstract void shiftChildrenRight(float amount, float location);


	public abstract boolean isAllowSpacesBetweenSegments();


	public void setSide(ILineSide side);


	public abstract ILineSide getSide();


	public abstract SegmentBase findSegment(Point3f mouseUpPoint);


	/**
	 * Returns every segment in a float range; findSegmentsIncludeEdge takes the same range.
	 */
	public Vector<? extends SegmentBase> findSegments(float beginPoint, float endPoint);


	public abstract Vector<? extends SegmentBase> findSegmentsIncludeEdge(float beginPoint, float endPoint);


	public abstract SegmentBase getNewSegment() ;


	public abstract SegmentBase getSegmentAtStart();


	public abstract SegmentBase getSegmentAtEnd();


	public abstract SegmentBase getLastSegment();


	public abstract void reverseSegments();


	/**
	 * Together with getSegmentBefore, this steps through the segment order from a given segment.
	 */
	public abstract SegmentBase getSegmentAfter(SegmentBase s);


	public abstract SegmentBase getSegmentBefore(SegmentBase s);


	public abstract void extendStart(float extension);


	public abstract void extendEnd(float extension);


	/**
	 * Writes its results into two caller-supplied Vectors, new segments and their float sizes, and
	 * rightToLeft picks the direction. The two directional variants below take only the end point
	 * they need plus an ignoreRemainder flag.
	 */
	public void fillAreaWithSegments(float mouseDownSizePoint, float mouseUpSizePoint,
			Vector<SegmentBase> newSegmentsToSolve, Vector<Float> sizesOfSegmentsToSolve, boolean rightToLeft);


	public abstract SegmentBase findSegmentAtPoint(float sizeLocation);


	public abstract void handleHardcodingAndModularity();


	public float getMinimumSegmentSizeForSubILineSolve();


	/**
	 * The setter for getRemainderBias; SimpleILineInterface has its own reverseRemainderBias.
	 */
	public void setRemainderBias(RemainderBias remainderBias);


	public abstract void handleRemainder();


	public void fillAreaWithSegmentsFromRightToLeft(float mouseUpSizePoint,
			Vector<SegmentBase> newSegmentsToSolve, Vector<Float> sizesOfSegmentsToSolve, boolean ignoreRemainder);


	public void fillAreaWithSegmentsFromLeftToRight(float mouseDownSizePoint,
			Vector<SegmentBase> newSegmentsToSolve, Vector<Float> sizesOfSegmentsToSolve, boolean ignoreRemainder);


	public float getMaximumSegmentSizeForSubILineSolve();


	public Collection<TransformableEntity> getItemsToSelect();


	public boolean isValidSegmentSize(float totalSegmentSize);


	/**
	 * Together with getSubILineBefore, this reaches neighbouring sub-lines as
	 * SubILineBaseInterface.
	 */
	public abstract SubILineBaseInterface getSubILineAfter();


	public abstract SubILineBaseInterface getSubILineBefore();


	public abstract AutoFixController getAutoFixController();


	public abstract void showBounds(boolean showBounds);


	public abstract void temporaryDisableAutoFixForPullBack(int codeLocation);


	/**
	 * Kept beside getStartPullBack and getEndPullBack, so a previous pull-back value and the
	 * current one are both available.
	 */
	public abstract float getOldStartPullBack();


	public abstract float getOldEndPullBack();


	public abstract boolean doOffModule();


	public abstract void setNeedExtraPullBack(boolean needExtraPullBack);


	/**
	 * Exposes the BasicSubIlineSolver, and useCustomSolverForILinePreview is declared just below
	 * it.
	 */
	public abstract BasicSubIlineSolver getSubILineSolver();


	public abstract boolean useCustomSolverForILinePreview();


	public boolean isBlank();
}
