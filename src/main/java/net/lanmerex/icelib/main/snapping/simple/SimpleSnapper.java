/*
 * Declares the contract for snapping a TransformableEntity onto targets grouped in
 * SimpleSnapTargetCollection instances. Rules are registered through the add...SnapRule methods,
 * one family each for point, line and plane targets, and calculateSnap or calculateSnapWithResult
 * takes a collection of those target groups. Occupancy has its own pair of methods, and another
 * snapper can be passed to mergeSnappingForEntity.
 */
package net.lanmerex.icelib.main.snapping.simple;

import java.awt.Graphics2D;
import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimplePointToPointSnapRule;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleSnapTarget;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleSnappablesCollection;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;

public interface SimpleSnapper
{
	/**
	 * Takes the same target groups as calculateSnap but returns a MovementAidResult instead of a
	 * boolean.
	 */
	public MovementAidResult calculateSnapWithResult(Collection<SimpleSnapTargetCollection> targets);

	/**
	 * Each SimpleSnapTargetCollection in targets holds its points, lines and planes in separate
	 * maps keyed by string ID, and its size is the sum of the three maps' key counts.
	 */
	public boolean calculateSnap(Collection<SimpleSnapTargetCollection> targets, boolean resetSnappedTo);

	public TransformableEntity getEntity();

	public void undoLastSnap();

	/**
	 * Overload of undoLastSnap that adds a forced flag.
	 */
	public void undoLastSnap(boolean forced);

	public void removeCurrentlyOccupiedTargets(Collection<SimpleSnapTargetCollection> targets);

	/**
	 * Takes a Solution rather than target groups, and returns the occupied targets typed as
	 * SimpleSnapTarget, the common supertype of point, line and plane targets.
	 */
	public Vector<SimpleSnapTarget> CollectOccupiedTargets(Solution solution);

	/**
	 * The Float-rotation forms give orientation as a single angle and the _3DRot forms give it as
	 * a Vector3f, matching the two rotation fields each target type carries.
	 */
	public void addPointToPointSnapRule(String pointID, Point3f point, Float rotation, float distance, boolean directionalSnap);
	public void addPointToPointSnapRule_3DRot(String pointID, Point3f point, Vector3f rotationVector, float distance, boolean directionalSnap);

	/**
	 * Two overloads; the second adds directionalSnap.
	 */
	public void addPointToLineSnapRule(String pointId, Point3f relativeSnapPoint, Float relativeSnapRotation, float distance);
	public void addPointToLineSnapRule(String pointId, Point3f relativeSnapPoint, Float relativeSnapRotation, float distance, boolean directionalSnap);
	public void addPointToLineSnapRule_3DRot(String pointId, Point3f relativeSnapPoint, Vector3f relativeSnapRotation, float distance, boolean directionalSnap);

	public void addPointToPlaneSnapRule(String pointId, Point3f relativeSnapPoint, Float relativeSnapRotation, float distance, boolean directionalSnap);
	public void addPointToPlaneSnapRule_3DRot(String pointId, Point3f relativeSnapPoint, Vector3f relativeSnapRotation, float distance, boolean directionalSnap);

	public void mergeSnappingForEntity(SimpleSnapper simpleSnapper);

	public SimpleSnappablesCollection getSnappablesCollection();

	/**
	 * These overloads add ignoreOccupiedTargets, and all but one point overload also add
	 * terminating; SimpleSnapTargetLine sets terminating to false on every line target it builds.
	 */
	public void addPointToLineSnapRule(String pointId, Point3f relativeSnapPoint, Float relativeSnapRotation, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets, boolean terminating);
	public void addPointToPointSnapRule(String pointID, Point3f point, Float rotation, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets);
	public void addPointToLineSnapRule_3DRot(String pointId, Point3f relativeSnapPoint, Vector3f relativeSnapRotation, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets, boolean terminating);
	public void addPointToPointSnapRule(String snapPointID, Point3f point, Float rotation, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets, boolean terminating);
	public void addPointToPlaneSnapRule(String name, Point3f relativeSnapPoint, Float relativeSnapRotation, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets, boolean terminating);
	public void addPointToPlaneSnapRule_3DRot(String name, Point3f relativeSnapPoint, Vector3f relativeSnapRotationVector, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets, boolean terminating);
	public void addPointToPointSnapRule_3DRot(String snapPointID, Point3f point, Vector3f rotationVector, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets, boolean terminating);

	public void drawSimpleSnapDebug(Graphics2D g2D, Render2D render2D);

	/**
	 * Takes no arguments, unlike drawSimpleSnapDebug, which paints onto a Graphics2D through
	 * Render2D.
	 */
	public boolean shouldDrawSnappable();

	/**
	 * @return The last SimplePointToPointSnapRule added to the snapper set
	 */
	public SimplePointToPointSnapRule getLastPointSnapRule();

	/**
	 * The longest overloads add sequential and a float skipPieces after terminating, in the same
	 * order for point, line and plane rules and for both rotation forms.
	 */
	public void addPointToPlaneSnapRule_3DRot(String snapPointID, Point3f point, Vector3f rotationVector, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets, boolean terminating, boolean sequential, float skipPieces);
	public void addPointToPlaneSnapRule(String name, Point3f relativeSnapPoint, Float relativeSnapRotation, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets, boolean terminating, boolean sequential, float skipPieces);
	public void addPointToPointSnapRule_3DRot(String snapPointID, Point3f point, Vector3f rotationVector, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets, boolean terminating, boolean sequential, float skipPieces);
	public void addPointToPointSnapRule(String snapPointID, Point3f point, Float rotation, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets, boolean terminating, boolean sequential, float skipPieces);
	public void addPointToLineSnapRule_3DRot(String pointId, Point3f relativeSnapPoint, Vector3f relativeSnapRotation, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets, boolean terminating, boolean sequential, float skipPieces);
	public void addPointToLineSnapRule(String pointId, Point3f relativeSnapPoint, Float relativeSnapRotation, float distance, boolean directionalSnap, boolean ignoreOccupiedTargets, boolean terminating, boolean sequential, float skipPieces);
}
