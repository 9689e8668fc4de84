package net.dalmedex.catalogs.cableSystem.utils;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.catalogs.cableSystem.CableConnection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;

/**
 * Moves a stored cable path to follow its end connections. previousC1 and previousC2 hold the last
 * endpoint positions and are replaced on each validateCablePath call.
 */
public class OrthoCableSolver {

	private Point3f previousC1;
	private Point3f previousC2;

	public void setPreviousC1(Point3f previousC1) {
		this.previousC1 = previousC1;
	}

	public void setPreviousC2(Point3f previousC2) {
		this.previousC2 = previousC2;
	}

	public Point3f getPreviousC1() {
		return previousC1;
	}

	public Point3f getPreviousC2() {
		return previousC2;
	}

	public boolean needsSolve(CableConnection c1, CableConnection c2) {
		boolean c1ConnectionChange = checkConnectionForChange(c1, previousC1);
		boolean c2ConnectionChange = checkConnectionForChange(c2, previousC2);
		return c1ConnectionChange || c2ConnectionChange;
	}

	public boolean checkConnectionForChange(CableConnection c, Point3f previousWCP) {
		boolean readyToSolve = false;
		if (c != null) {
			Point3f wcp = c.getWorldConnectionPoint();
			Point3f snapPoint = c.getPreSnapLocation();
			// A missing baseline, a move over 0.1, or a pending pre-snap location each count as a
			// change. A null connection never does.
			readyToSolve = (previousWCP == null) || (!MathUtilities.isSamePoint(wcp, previousWCP, .1f))
					|| (snapPoint != null);
		}
		return readyToSolve;
	}

	/*
	 * @param c1 First cable connection, from the previewer
	 * 
	 * @param c2 Second cable connection, from the previewer
	 * 
	 * @param cablePath First cablePath, from the previewer
	 */
	public void solve(CableConnection c1, CableConnection c2, List<Point3f> cablePath, boolean retainCableAngle) {
		Point3f c1Pt = null;
		Point3f c1Snap = null;
		Point3f c2Pt = null;
		Point3f c2Snap = null;

		if (c1 != null) {
			c1Pt = c1.getWorldConnectionPoint();
			c1Snap = c1.getPreSnapLocation();
		}
		if (c2 != null) {
			c2Pt = c2.getWorldConnectionPoint();
			c2Snap = c2.getPreSnapLocation();
		}
		// Each validateCablePath call replaces the previous points, so these calls chain. The path
		// is first moved from the old points to the pre-snap points, then from those to the
		// current world points.
		if (c1Snap != null && c2Snap != null) {//They're both snapping
			validateCablePath(c1Snap, c2Snap, cablePath, retainCableAngle);
		} else if (c1Snap != null) {//C1 is snapping onto c2
			validateCablePath(c1Snap, c2Pt, cablePath, retainCableAngle);
		} else if (c2Snap != null) {//C2 is snapping onto c1
			validateCablePath(c1Pt, c2Snap, cablePath, retainCableAngle);
		}
		if (c1Pt != null && c2Pt != null) {//One might be snapping, one might not
			validateCablePath(c1Pt, c2Pt, cablePath, retainCableAngle);
		}
		// Cleared so a used snap location does not force another solve.
		if (c1 != null) {
			c1.setPreSnapLocation(null);
		}
		if (c2 != null) {
			c2.setPreSnapLocation(null);
		}
	}

	/**
	 * Filters out points that are the same as the previously kept point or the next point, and
	 * drops the last point if it is the same as c2. This makes sure there isnt any unnecessary 0
	 * size bend radii
	 * 
	 * @param c1
	 *            Valid first part of the line
	 * @param c2
	 *            Valid last part of the line
	 * @param points
	 *            Points to be filtered
	 */
	protected void filterDuplicatePoints(Point3f c1, Point3f c2, List<Point3f> points) {
		// Copied because points is cleared and refilled. Example: c1 (0,0,0), points
		// (0,0,0),(5,0,0),(5,0,0),(5,5,0) and c2 (5,5,0) leave only (5,0,0).
		List<Point3f> copy = new ArrayList<Point3f>(points);
		points.clear();
		Point3f comparison = c1;
		Point3f p1 = null;
		for (Point3f p : copy) {
			if (p1 != null) {//There is a previous point, so compare it
				if (!MathUtilities.isSamePoint(comparison, p1, .1f)
						&& !MathUtilities.isSamePoint(p, p1, .1f)) {
					points.add(p1);
					comparison = p1;
				}
			}
			p1 = p;
		}
		// The last point has no next point, so it is checked against c2 instead.
		comparePointsForFilter(c2, points, comparison, p1);
	}

	/**
	 * Checks to see if the last point should be added to the list of valid points
	 * 
	 * @param c2
	 *            Valid last part of the line
	 * @param points
	 *            Points to be filtered
	 * @param comparison
	 *            Last point kept when filtering points
	 * @param p1
	 *            Last point of the path to compare when filtering points
	 */
	protected void comparePointsForFilter(Point3f c2, List<Point3f> points, Point3f comparison, Point3f p1) {
		if (!MathUtilities.isSamePoint(comparison, p1, .1f) && !MathUtilities.isSamePoint(c2, p1, .1f)) {
			points.add(p1);
		}
	}

	protected void validateCablePath(Point3f c1, Point3f c2, List<Point3f> cablePath, boolean retainCableAngle) {
		// With no path or no baseline, only the previous points are recorded.
		if (cablePath != null && cablePath.size() > 0 && previousC1 != null && previousC2 != null) {
			boolean c1Changed = !MathUtilities.isSamePoint(c1, previousC1, .1f);
			boolean c2Changed = !MathUtilities.isSamePoint(c2, previousC2, .1f);

			// If both ends moved, the whole path moves. If one end moved, the path changes only
			// when retainCableAngle is set; otherwise it is only filtered.
			if (c1Changed && c2Changed) {
				translatePathFromBothConnections(c1, c2, cablePath, previousC1, previousC2);
			} else if (retainCableAngle) {
				if (c1Changed) {
					translatePathFromC1(c1, c2, cablePath);
				} else if (c2Changed) {
					translatepathFromC2(c1, c2, cablePath);
				}
			}
			if (c1Changed || c2Changed) {
				filterDuplicatePoints(c1, c2, cablePath);
			}
		}
		//Update the previous points
		if (c1 != null) {
			previousC1 = new Point3f(c1);
		}
		if (c2 != null) {
			previousC2 = new Point3f(c2);
		}
	}

	/**
	 * Translates the path from c2. The path will translate all valid points (along z axis) from c2
	 * 
	 * @param c1
	 *            Valid first part of the line
	 * @param c2
	 *            Valid last part of the line
	 * @param cablePath
	 *            Points to be translated
	 */
	protected void translatepathFromC2(Point3f c1, Point3f c2, List<Point3f> cablePath) {
		Point3f diff = new Point3f(c2);
		MathUtilities.point3fSubtract(diff, previousC2);
		// Example: c2 moving from (10,0,5) to (12,3,8) gives diff (2,3,0).
		diff.z = 0; //2D vector, z would mess up the calculation
		Point3f previousPt = c2;
		int index = cablePath.size() - 1;
		// Walks back from c2. Points at a different height from the last moved point are shifted
		// by diff. The first point at the same height is instead slid to where the shifted line
		// meets its segment toward c1, if that segment is level and they meet. Then the walk
		// stops.
		for (index = cablePath.size() - 1; index >= 0; index--) {//The z of the c2 point could change
			if (!MathUtilities.isSameFloat(cablePath.get(index).z, previousPt.z, .1f)) {
				//The point has been translated, now the next point has been translated
				previousPt = cablePath.get(index);
				MathUtilities.point3fAdd(previousPt, diff);
			} else {
				Point3f p = new Point3f(cablePath.get(index));
				MathUtilities.point3fAdd(p, diff);
				Point3f prev;
				if (index > 0) {
					prev = cablePath.get(index - 1);
				} else {
					prev = c1;
				}
				//Make sure both lines are horizontal
				if (MathUtilities.isSameFloat(cablePath.get(index).z, prev.z, .1f)) {
					Point3f intersection = MathUtilities.getIntersectionPoint(previousPt, p, cablePath.get(index),
							prev, true);
					if (intersection != null) {
						intersection.z = previousPt.z;
						cablePath.get(index).set(intersection);
					}
				}
				index = -1;
			}
		}
	}

	/**
	 * Translates the path from c1. The path will translate all valid points (along z axis) from c1
	 * 
	 * @param c1
	 *            Valid first part of the line
	 * @param c2
	 *            Valid last part of the line
	 * @param cablePath
	 *            Points to be translated
	 */
	protected void translatePathFromC1(Point3f c1, Point3f c2, List<Point3f> cablePath) {
		Point3f diff = new Point3f(c1);
		MathUtilities.point3fSubtract(diff, previousC1);
		diff.z = 0; //2D vector, z would mess up the calculation
		Point3f previousPt = c1;
		int index = 0;
		// Mirror of translatepathFromC2, walking forward from c1 toward c2.
		for (index = 0; index < cablePath.size(); index++) {//The z of the c1 point could change
			if (!MathUtilities.isSameFloat(cablePath.get(index).z, previousPt.z, .1f)) {
				//The point has been translated, now the next point has been translated
				previousPt = cablePath.get(index);
				MathUtilities.point3fAdd(previousPt, diff);
			} else {
				Point3f p = new Point3f(cablePath.get(index));
				MathUtilities.point3fAdd(p, diff);
				Point3f prev;
				if (index < cablePath.size() - 1) {
					prev = cablePath.get(index + 1);
				} else {
					prev = c2;
				}
				//Make sure both lines are horizontal
				if (MathUtilities.isSameFloat(cablePath.get(index).z, prev.z, .1f)) {
					Point3f intersection = MathUtilities.getIntersectionPoint(previousPt, p, cablePath.get(index),
							prev, true);
					if (intersection != null) {
						intersection.z = previousPt.z;
						cablePath.get(index).set(intersection);
					}
				}
				index = cablePath.size() + 1;
			}
		}
	}

	/**
	 * Moves the cable path when both c1 and c2 move. Does this by translating all of the path
	 * points by the c1 translation, and then rotating them around c1 by the change in angle of the
	 * c1 -> c2 line
	 */
	protected void translatePathFromBothConnections(Point3f c1, Point3f c2, List<Point3f> cablePath, Point3f oldC1,
			Point3f oldC2) {
		Rotation oldRotation = new Rotation(MathUtilities.calculateRotation(oldC1, oldC2));
		Rotation newRotation = new Rotation(MathUtilities.calculateRotation(c1, c2));
		Rotation diffRot = newRotation.minus(oldRotation);
		Point3f diffVec = new Point3f(c1);
		MathUtilities.point3fSubtract(diffVec, oldC1);
		for (int i = 0; i < cablePath.size(); i++) {
			// The shift includes z, so points also follow c1's height change, and the rotation
			// keeps that z. Rotation is around c1 in the XY plane by the change in the c1 to c2
			// angle. Each point keeps its XY distance from c1.
			MathUtilities.point3fAdd(cablePath.get(i), diffVec);
			Rotation ptRot = new Rotation(MathUtilities.calculateRotation(c1, cablePath.get(i)));
			float dist = new Point3f(cablePath.get(i).x, cablePath.get(i).y, 0).distance(new Point3f(c1.x, c1.y, 0));
			Point3f finalPt = MathUtilities.calculateNextPoint(ptRot.add(diffRot).getRotation(), dist, c1);
			finalPt.z = cablePath.get(i).z;
			cablePath.get(i).set(finalPt);
		}
	}
}
