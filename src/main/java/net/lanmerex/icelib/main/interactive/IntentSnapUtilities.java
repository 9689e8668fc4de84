package net.lanmerex.icelib.main.interactive;

import java.util.ArrayList;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.utilities.MathUtilities;

public class IntentSnapUtilities {

    public static float ORTHO_RANGE = 0.2f;
    /**
     * Length used to stretch a unit axis into a segment long enough to act as an unbounded line
     * when projecting onto it.
     */
    public static float INFINITE_VECTOR_LENGTH = 10000000;

    /**
     * Gets a point using the angle with one reference to snap to orthogonal directions.
     * @param originPoint The reference point from which to calculate angle
     * @param worldTarget The currently selected point
     * @return The new point after any snapping is done
     */
    public static Point3f getOrthoTarget(Point3f originPoint, Point3f worldTarget) {
        Vector3f xPos = new Vector3f(1, 0, 0);
        Vector3f yPos = new Vector3f(0, 1, 0);
        Vector3f zPos = new Vector3f(0, 0, 1);
        Vector3f xNeg = new Vector3f(-1, 0, 0);
        Vector3f yNeg = new Vector3f(0, -1, 0);
        Vector3f zNeg = new Vector3f(0, 0, -1);
        Vector3f targetDirection =
                new Vector3f(worldTarget.x - originPoint.x, worldTarget.y - originPoint.y,
                        worldTarget.z - originPoint.z);
        targetDirection.normalize();
        // Keyed by dot product with the unit target direction, so lastEntry is the axis closest in
        // angle. For direction (0.8, 0.6, 0) the keys are 0.8, 0.6, 0, -0.8, -0.6, 0, and +X wins.
        // Equal keys overwrite, so on an exact tie the axis put later wins: (0.707, 0.707, 0)
        // picks +Y.
        TreeMap<Float, Vector3f> map = new TreeMap<Float, Vector3f>();
        map.put(targetDirection.dot(xPos), xPos);
        map.put(targetDirection.dot(yPos), yPos);
        map.put(targetDirection.dot(zPos), zPos);
        map.put(targetDirection.dot(xNeg), xNeg);
        map.put(targetDirection.dot(yNeg), yNeg);
        map.put(targetDirection.dot(zNeg), zNeg);
        Entry<Float, Vector3f> entry = map.lastEntry();
        Vector3f vectorUsed = entry.getValue();
        // The far end along the chosen axis; projecting the target onto origin-to-here keeps only
        // the component along that axis.
        Point3f otherEndPoint =
                new Point3f(originPoint.x + (vectorUsed.x * INFINITE_VECTOR_LENGTH), originPoint.y
                        + (vectorUsed.y * INFINITE_VECTOR_LENGTH), originPoint.z
                        + (vectorUsed.z * INFINITE_VECTOR_LENGTH));
        return MathUtilities.calculatePointNormalProjection3D(originPoint, otherEndPoint,
                worldTarget);
    }

    /**
     * Gets point by projecting to provided guideLines.
     * @param originPoint The reference point from which the guideLines are based
     * @param worldTarget The currently selected point
     * @param guideLines The lines from which you want to project off of
     * @param references The lines which are referenced if you have snapped using this process
     * @return <code>null</code> if no guide lines are good candidates. Otherwise the returned
     *         point should work.
     */
    public static Point3f getProjectionTarget(Point3f originPoint, Point3f worldTarget,
            ArrayList<Point3f> guideLines, ArrayList<Point3f> references) {
        Point3f closest = null;

        float closestDist = Float.MAX_VALUE;
        Point3f linePoint1 = null;
        Point3f linePoint2 = null;

        // guideLines is a flat list of point pairs, each (i, i+1) pair being one line, so its size
        // must be even or the last get(i + 1) throws.
        for (int i = 0; i < guideLines.size(); i += 2) {
            Point3f p1 = guideLines.get(i);
            Point3f p2 = guideLines.get(i + 1);
            Point3f snapToPoint = MathUtilities.calculatePointNormalProjection2D(p1, p2, worldTarget);

            // A null projection means this line gives no candidate and is skipped.
            if (snapToPoint != null) {
                float newDist = snapToPoint.distance(worldTarget);
                // Strict less-than, so on equal distances the earlier line is kept.
                if (newDist < closestDist) {
                    closest = snapToPoint;
                    closestDist = newDist;
                    linePoint1 = p1;
                    linePoint2 = p2;
                }
            }
        }
        // Only the winning line's two end points are appended; references is never cleared here
        // and stays unchanged when nothing matched.
        if (linePoint1 != null && linePoint2 != null) {
            references.add(linePoint1);
            references.add(linePoint2);
        }

        // Null when guideLines is empty or no line produced a candidate.
        return closest;
    }

    /**
     * Gets point by the closes intersection point of a lines and guideLines.
     * @param originPoint The reference point from which the guideLines are based
     * @param worldTarget The currently selected point
     * @param guideLines The lines from which you want to project off of
     * @param references The lines which are referenced if you have snapped using this process
     * @return <code>null</code> if no guide lines are good candidates. Otherwise the returned
     *         point should work.
     */
    public static Point3f getIntersectTarget(Point3f originPoint, Point3f worldTarget,
            ArrayList<Point3f> guideLines, ArrayList<Point3f> references) {
        Point3f closest = null;

        float closestDist = Float.MAX_VALUE;
        Point3f linePoint1 = null;
        Point3f linePoint2 = null;

        // Same pair layout and tie rule as getProjectionTarget, but each candidate is where the
        // origin-to-target line meets the guide line, and the one nearest the target wins.
        for (int i = 0; i < guideLines.size(); i += 2) {
            Point3f p1 = guideLines.get(i);
            Point3f p2 = guideLines.get(i + 1);
            Point3f snapToPoint =
                    MathUtilities.getIntersectionPoint(originPoint, worldTarget, p1, p2,
                        true);

            if (snapToPoint != null) {
                float newDist = snapToPoint.distance(worldTarget);
                if (newDist < closestDist) {
                    closest = snapToPoint;
                    closestDist = newDist;
                    linePoint1 = p1;
                    linePoint2 = p2;
                }
            }
        }
        if (linePoint1 != null && linePoint2 != null) {
            references.add(linePoint1);
            references.add(linePoint2);
        }

        return closest;
    }

    /**
     * Gets point based on grid snapping.
     * @param originPoint The reference point from which the guideLines are based
     * @param worldTarget The currently selected point
     * @return <code>null</code> if no guide lines are good candidates. Otherwise the returned
     *         point should work.
     */
    public static Point3f getGridTarget(Point3f originPoint, Point3f worldTarget) {
        // FIXME implement
        return null;
    }

    /**
     * Gets all possible angle snap points to consider snapping to.
     * @param guideLines A pointer to the lines that you want to consider snapping to
     * @param originPoint Reference point from which to calculate closest lines
     * @param worldTarget The currently selected point
     * @return The calculated list of guideLines
     */
    public static ArrayList<Point3f> getAngleSnapPoints(ArrayList<Point3f> guideLines,
            Point3f originPoint, Point3f worldTarget) {
        ArrayList<Point3f> candidates = null;
        return candidates;
    }

    /**
     * Gets all possible align lines in the world such that you can consider snapping to them.
     * @param guideLines A pointer to the lines that you want to consider snapping to
     * @param originPoint Reference point from which to calculate closest lines
     * @param worldTarget The currently selected point
     * @return The calculated list of guideLines
     */
    public static ArrayList<Point3f> getAlignSnapPoints(ArrayList<Point3f> guideLines,
            Point3f originPoint, Point3f worldTarget) {
        ArrayList<Point3f> candidates = null;
        return candidates;
    }

    /**
     * With CAD running the range is ILine.iLineSnapRange itself; otherwise it scales with the
     * distance, e.g. distSquared 4 gives 2 * iLineSnapRange.
     */
    public static float getSnapRangeForILines(float distSquared) {
        float snapRange = 1.0f;
            if (!IceApp.isCadRunning()) {
                float maxRange = (float) Math.sqrt(distSquared);
                snapRange = maxRange;
            }
            return snapRange * ILine.iLineSnapRange;
    }

    public static Point3f getClosestGridPoint(Point3f worldTarget, float distSquared) {
        Point3f bestSnap = null;
        Point3f gridPoint = Ice2DUtilities.getClosestGridPoint(worldTarget);
        // Taking the target's z means only the x/y offset decides whether the grid point is in
        // range.
        gridPoint.z = worldTarget.z;
        if (worldTarget.distance(gridPoint) < getSnapRangeForILines(distSquared)) {
            bestSnap = gridPoint;
        }
        // Null when the nearest grid point is outside the snap range.
        return bestSnap;
    }

}
