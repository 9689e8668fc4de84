/*
 * Declares a worksurface intersection joining two arms, each set from an ILineInterface with a
 * Rotation and exposed as a WorksurfaceSegment. It offers containment tests by point, rotation or
 * line, angle queries, match scoring for a candidate point and rotation, and arm and
 * corner-worksurface access. It also covers suppressed worksurfaces and validation, cut, copy and
 * mirror operations, and a link back to its SharedWorksurfaceContainer.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Collection;
import java.util.TreeSet;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSegment;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.util.Mirror;

public interface WorksurfaceIntersection extends TransformableInterface {
	
	public float getLengthForFakeSegment(ILineInterface arm);


	/**
	 * setArm1 and setArm2 each take a line plus its original Rotation; getArm1Rotation and
	 * getArm2Rotation read the rotations back.
	 */
	public void setArm1(ILineInterface tempILine, Rotation originalRotation);


	public void setArm2(ILineInterface tempILine, Rotation originalRotation);


	/**
	 * Overloads contains with a Point3f plus Rotation, beside contains(ILineInterface) here and
	 * contains(Ray) from TransformableInterface.
	 */
	public boolean contains(Point3f secondPointForContains, Rotation rotation);


	public boolean containsRotation(Rotation rotation);


	public Point3f getCornerWorksurfacePoint();


	public String getWorksurfaceAngleForIndicator();


	public boolean contains(ILineInterface iLine);


	public boolean shouldSuppressWorksurface(WorksurfaceSegment worksurfaceSegment);


	public WorksurfaceSegment getArm1Segment();


	public WorksurfaceSegment getArm2Segment();


	public float getWorksurfaceAngle();


	public boolean isUnlinked();


	/**
	 * Moves or copies this intersection into a GeneralSnapSet target, with a boolean
	 * andSolveAndDelete flag.
	 */
	public void cutOrCopy(GeneralSnapSet target, boolean andSolveAndDelete);


	public SharedWorksurfaceContainer getSharedWorksurfaceContainer();


	/**
	 * Given one arm segment, it returns another arm segment.
	 */
	public WorksurfaceSegment getAnotherArmSegment(WorksurfaceSegment arm);


	public boolean wantsToBeSelectedFrom(WorksurfaceSegment selectedWorksurfaceSegment);

	public float getPanelDepthForWorksurfaces();


	public void firstCreatedValidate();


	public void mirrorArms(Mirror mirror);

	
	/**
	 * Takes the same five arguments as calculatePerfectMatchScore below, so both scores are
	 * computed from one candidate.
	 */
	public float calculateMatchScore(Point3f point, Rotation mouseUpRotation, ILineInterface iLine,Rotation reverseOfIntersectRotation,ILineInterface intersectionILinesReverse);


	public float calculatePerfectMatchScore(Point3f point, Rotation mouseUpRotation, ILineInterface iLine,Rotation reverseOfIntersectRotation,ILineInterface intersectionILinesReverse);

	public float getPostParallelThickness();


	public float getDepthGripOffsetFactor(WorksurfaceSegment worksurfaceSegment);


	/**
	 * Possible lengths come as a sorted TreeSet of strings per arm, while symmetric lengths come
	 * as a float array.
	 */
	public TreeSet<String> getPossibleLengthsFor(BasicWorksurfaceSegment arm);


	public float[] getPossibleSymmetricLengthsFor();


	public Rotation getArm1Rotation();


	public Rotation getArm2Rotation();


	public boolean isInvalid();


	public String getWorksurfaceIntersectionStyle();


	public String getReturnType();


	public void changeArmRotation(float rotationOffset);


	/**
	 * A getter and setter pair for a boolean flag.
	 */
	public boolean isSwitchingReturnTypeFromAttributeEditor();


	public void setSwitchingReturnTypeFromAttributeEditor(boolean b);


	public boolean readyForStyleCheck();


	public boolean suppressedWorksurfacesChangedSinceLastSolve();


	public boolean needProductSwitchValidate();


	public void validateChildAfterConvertProduct();

	
	/**
	 * The returned Collection of WorksurfaceSegment pairs with shouldSuppressWorksurface and
	 * suppressedWorksurfacesChangedSinceLastSolve.
	 */
	public Collection<WorksurfaceSegment> getSupressedWorksurfaces();


	public ILineInterface getArm1ILine();

	public CornerWorksurfaceInterface getChildCornerWorksurface();
	
	public boolean matchAngle(Rotation reverseOfIntersectionRotation,Rotation currentArmRotation);
	
	public boolean is90Corner();
	public boolean removeWidthGripAtIntersectionBase();

	public float getWorksurfaceASEHeight();


	public float getWorksurfaceDefaultHeight();


	/**
	 * Adds this intersection to a cut Solution, with flags for including children and for
	 * selecting and deselecting items.
	 */
	public void handleAddToCutSolution(Solution cutSolution, boolean addChildren, boolean selectAndDeselectItems);

}
