/*
 * Builds the intersections among a collection of ilines and offers helpers for reading them: the
 * post top cap configuration of an intersection, panel height lists for arms and segments, and
 * checks on fat intersections. calculateILineIntersections pairs each line with every later line
 * and records the shared points in one ILineIntersectionCollection. After a line's pairs are done,
 * it adds that line's arch wall intersections, then one-way intersections at both of its ends.
 * Each step replaces an existing intersection at the same point unless that intersection already
 * has an arm for the line. Arch wall sets are gathered once, from the solution of the first line
 * visited.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersectionArm;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSubILine;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

public class IntersectionUtilities {

    /**
     * Starts from an empty collection, so the result holds only intersections among the given
     * lines and the arch walls of the first line's solution.
     */
    public static ILineIntersectionCollection calculateILineIntersections(Collection<ILineInterface> ilines) {
        ILineIntersectionCollection intersections = new ILineIntersectionCollection();
        calculateILineIntersections(intersections, ilines);
        return intersections;
    }

    /**
     * Covers both ends of the line so that every endpoint ends up in the collection, even where no
     * other line meets it.
     */
    private static void createOneWayIntersection(ILineIntersectionCollection ilineIntersections, net.dalmedex.icecore.basemodule.interfaces.ILineInterface iLine) {
        createOneWayIntersection(ilineIntersections, iLine.getStartPoint3f(), iLine);
        createOneWayIntersection(ilineIntersections, iLine.getEndPoint3f(), iLine);
    }

    /**
     * An intersection already at the point is kept only if it has an arm for this line. Otherwise
     * it is dropped and replaced by a single-arm intersection. For example, a two-arm intersection
     * of lines B and C lying on A's end is replaced by A's one-way intersection.
     */
    private static void createOneWayIntersection(ILineIntersectionCollection allIntersections, Point3f pointOfIntersection, net.dalmedex.icecore.basemodule.interfaces.ILineInterface iLine) {
        ILineIntersection oneWay = allIntersections.getIntersection(pointOfIntersection);
        if (oneWay == null || (oneWay != null && !oneWay.isArmFor(iLine))) {
            if (oneWay != null) {
                allIntersections.remove(oneWay);
            }
            //replace whatever is at this point with a one way intersection for this line
            allIntersections.add(new ILineIntersection(pointOfIntersection, iLine));
        }
    }

    /**
     * The collection is iterated twice, nested. This relies on repeated iteration returning the
     * lines in the same order, so that the 1-based counters x and y identify positions. With an
     * empty collection nothing is added and the arch wall sets are never loaded.
     */
    private static void calculateILineIntersections(ILineIntersectionCollection allIntersections, Collection<ILineInterface> iLines) {
        // x is the 1-based position of the outer line. The inner loop skips positions up to x, so
        // three lines give the pairs (1,2), (1,3) and (2,3), and no pair is visited twice.
        int x = 0;
        //Do the intersections against arch walls
        Vector<ArchWallSet> allArchWallSet = null;
        boolean archwallloaded = false;
        for (Iterator<ILineInterface> iterator = iLines.iterator(); iterator.hasNext();) {
            ILineInterface nextLine = iterator.next();
            x++;
            int y = 0;
            // The first line stands for the whole set when the arch wall sets are looked up. The
            // lookup runs once, however many lines there are.
            if (archwallloaded == false) {
                allArchWallSet = getAllArchWallSet(nextLine);
                archwallloaded = true;
            }
            for (Iterator<ILineInterface> iterator2 = iLines.iterator(); iterator2.hasNext();) {
                ILineInterface nextLine2 = iterator2.next();
                y++;
                //only pair each line with the lines after it
                if (y <= x) {
                    continue;
                }
                Point3f intersection = null;
                boolean fromTouching = false;
                boolean differentHeightZ = false;
                // When both lines may join at different heights, a point is sought in one of two
                // ways. If the lines are at the same height within 2.0, the crossing point is
                // used. Otherwise, if the lines are straight to each other within 1.0, an
                // end-touch point within 3.0 in XY is used. If neither holds, intersection stays
                // null and the pair is skipped.
                if (nextLine.shouldJoinSnapSetWhenDifferentHeightEndsTouch() && nextLine2.shouldJoinSnapSetWhenDifferentHeightEndsTouch()) {
                    if (nextLine.areTwoLinesAtTheSameHeight((SnappableILine) nextLine2, 2.0f)) {
                        intersection = MathUtilities.getWallIntersectionPoint(nextLine.getStartPoint3f(), nextLine.getEndPoint3f(), nextLine2.getStartPoint3f(), nextLine2.getEndPoint3f());
                    } else if (nextLine.isOtherLineStraightToThisOne((SnappableILine) nextLine2, 1.0f)) {
                        // The casts to SnappableILine require both lines to implement it whenever
                        // this branch runs.
                        Point3f t1 = nextLine.doTwoEndsTouchXY((SnappableILine) nextLine2, 3.0f, false);
                        if (null != t1) {
                            intersection = t1;
                            fromTouching = true;
                        }
                    }
                } else {
                    // Ordinary lines use only their crossing point. A null result means the pair
                    // has no intersection.
                    intersection = MathUtilities.getWallIntersectionPoint(nextLine.getStartPoint3f(), nextLine.getEndPoint3f(), nextLine2.getStartPoint3f(), nextLine2.getEndPoint3f());
                }
                // Only nextLine is asked whether it allows the pair; nextLine2 is not consulted.
                if (intersection != null && nextLine.allowIntersectionWith(nextLine2)) {
                    float z1, z2;
                    z1 = nextLine.getStartPoint3f().z;
                    z2 = nextLine2.getStartPoint3f().z;
                    //is this the touching of two straight lines at different heights?
                    if (nextLine.shouldJoinSnapSetWhenDifferentHeightEndsTouch() && nextLine2.shouldJoinSnapSetWhenDifferentHeightEndsTouch()) {
                        // The different-height case needs three things at once: the lines are not
                        // at the same height within 1.0, their start z values differ by more than
                        // 1.0, and they are straight to each other.
                        if (!nextLine.areTwoLinesAtTheSameHeight((SnappableILine) nextLine2, 1.0f) && !MathUtilities.isSameFloat(z1, z2, 1.0f) && nextLine.isOtherLineStraightToThisOne((SnappableILine) nextLine2, 1.0f)) {
                            differentHeightZ = true;
                        }
                    }
                    // For a regular pair the point is lifted to the higher start z. For example,
                    // starts at z 0 and z 30 give the intersection z 30. For different-height
                    // touching the z found by the touch test is kept.
                    if (differentHeightZ == false) {
                        //if not, pick the higher z line
                        if (z1 < nextLine2.getStartPoint3f().z) {
                            z1 = nextLine2.getStartPoint3f().z;
                        }
                        intersection.z = z1;
                    }
                    //check for existing same intersection
                    ILineIntersection oneWay = allIntersections.getIntersection(intersection);
                    if (oneWay != null && (oneWay.isArmFor(nextLine) || oneWay.isArmFor(nextLine2))) {
                        //if same point add this arm
                        oneWay.addArms(nextLine, nextLine2);
                    } else {
                        // The earlier intersection is removed even when no new one is added below.
                        // That happens for a touching point whose heights turned out not to
                        // differ.
                        if (oneWay != null) {
                            allIntersections.remove(oneWay);
                        }
                        //If intersection points between two lines match create one intersection for them
                        oneWay = new ILineIntersection(intersection, nextLine, nextLine2);
                        // Only ends that touch at different heights become fat intersections. A
                        // touching point at equal height adds nothing, while a crossing point is
                        // added as a normal intersection.
                        if (differentHeightZ && fromTouching) {
                            oneWay.setFatIntersection(true);
                            allIntersections.add(oneWay);
                        } else if (fromTouching == false) {
                            oneWay.setFatIntersection(false);
                            allIntersections.add(oneWay);
                        }
                    }
                }
            }
            // Runs only after every later line has been paired with nextLine, so the two-arm
            // intersections for this line exist before the arch wall and one-way steps check each
            // point.
            createArchWallIntersection(allIntersections, nextLine, allArchWallSet);
            //Need to do one way arms
            createOneWayIntersection(allIntersections, nextLine);
        }
    }

    /**
     * The raw angle from fromPoint to toPoint is normalized before it is wrapped, so callers
     * always get a normalized Rotation.
     */
    public static Rotation calculateRotationForIntersection(Point3f fromPoint, Point3f toPoint) {
        Rotation myRotation = new Rotation(MathUtilities.normalizeRotation(MathUtilities.calculateRotation(fromPoint, toPoint)));
        return myRotation;
    }

    /**
     * Collects the ArchWallSet children of each GeneralSnapSet directly under the line's solution.
     * Deeper nesting is not searched. A null line or solution gives an empty vector, never null.
     */
    private static Vector<ArchWallSet> getAllArchWallSet(ILineInterface nextLine) {
        Vector<ArchWallSet> allArchWallSet = new Vector<ArchWallSet>();
        Solution solution = null;
        if (nextLine != null) {
            solution = nextLine.getSolution();
            if (solution != null) {
                for (Iterator<net.lanmerex.icelib.main.EntityObject> iterator = solution.getChildren(); iterator.hasNext();) {
                    Object next = iterator.next();
                    if (next instanceof GeneralSnapSet) {
                        for (Iterator<EntityObject> it = ((EntityObject) next).getChildren(); it.hasNext();) {
                            Object wallPart = it.next();
                            if (wallPart instanceof ArchWallSet) {
                                allArchWallSet.add((ArchWallSet) wallPart);
                            }
                        }
                    }
                }
            }
        }
        return allArchWallSet;
    }

    /**
     * For each arch wall set, two guide lines are built in the wall's local space at y = ±(wall
     * snap offset + line snap offset), running from x 0 to the wall's X dimension. Both are moved
     * to world space, and the iline is intersected with each of them. For example, a start offset
     * of 2 plus a line offset of 1 puts the guide line starts at y 3 and y -3.
     */
    private static void createArchWallIntersection(ILineIntersectionCollection allIntersections, ILineInterface nextLine, Vector<ArchWallSet> allArchWallSet) {
        // Lines that do not intersect every iline type never get arch wall intersections.
        if ((nextLine.intersectsAllIlineTypes() == false)) {
            return;
        }
        ArchWallSet archWallSet;
        Point3f startPoint, endPoint, startPoint1, endPoint1, pt, pt1, sourcePoint;
        float distance1, distance2;
        double height, halfGap, startOffset, endOffset;
        Iterator<ArchWallSet> itr = allArchWallSet.iterator();
        for (; itr.hasNext();) {
            archWallSet = itr.next();
            pt1 = null;
            halfGap = archWallSet.getThickness() / 2.0;
            height = archWallSet.getXDimension();
            startOffset = archWallSet.getStartSnapOffset();
            endOffset = archWallSet.getEndSnapOffset();
            startPoint = new Point3f(0, (float) startOffset + nextLine.getArchWallStartSnapOffset(), 0);
            startPoint1 = new Point3f(0, (float) -startOffset - nextLine.getArchWallStartSnapOffset(), 0);
            endPoint = new Point3f((float) height, (float) endOffset + nextLine.getArchWallEndSnapOffset(), 0);
            endPoint1 = new Point3f((float) height, (float) -endOffset - nextLine.getArchWallEndSnapOffset(), 0);

            // The same world matrix is applied to all four points, so the two guide lines keep
            // their mirrored spacing after transformation.
            archWallSet.getEntWorldSpaceMatrix().transform(startPoint);
            archWallSet.getEntWorldSpaceMatrix().transform(startPoint1);
            archWallSet.getEntWorldSpaceMatrix().transform(endPoint);
            archWallSet.getEntWorldSpaceMatrix().transform(endPoint1);

            pt = MathUtilities.getIntersectionPoint(nextLine.getStartPoint3f(), nextLine.getEndPoint3f(), startPoint, endPoint, true);
            pt1 = MathUtilities.getIntersectionPoint(nextLine.getStartPoint3f(), nextLine.getEndPoint3f(), startPoint1, endPoint1, true);
            // A missing point counts as infinitely far. So when exactly one guide line is hit,
            // that point wins, and when neither is hit, sourcePoint ends up null through pt1.
            distance1 = Float.MAX_VALUE;
            if (null != pt) {
                distance1 = MathUtilities.calculateDistanceFromPointToLine(pt, nextLine.getStartPoint3f(), nextLine.getEndPoint3f());
            }
            distance2 = Float.MAX_VALUE;
            if (null != pt1) {
                distance2 = MathUtilities.calculateDistanceFromPointToLine(pt1, nextLine.getStartPoint3f(), nextLine.getEndPoint3f());
            }
            //use the candidate point closest to the iline
            if (distance1 < distance2) {
                sourcePoint = pt;
            } else {
                sourcePoint = pt1;
            }
            if (sourcePoint != null) {
                // The candidate is rejected when it lies half the wall thickness or more from the
                // wall's own start-to-end line. This keeps only points that fall within the wall's
                // thickness.
                if ((MathUtilities.calculateDistanceFromPointToLine(sourcePoint, archWallSet.getStartPoint3f(), archWallSet.getEndPoint3f())) >= halfGap) {
                    sourcePoint = null;
                }
            }
            if (sourcePoint != null) {
                // Any intersection already at this point is replaced, whatever arms it had. The
                // replacement is a single-arm intersection flagged as connected to an arch wall.
                ILineIntersection oneWay = allIntersections.getIntersection(sourcePoint);
                if (oneWay != null) {
                    allIntersections.getILineIntersections().remove(oneWay);
                }
                oneWay = new ILineIntersection(sourcePoint, nextLine);
                oneWay.setConnectedWithArchWall(true);
                allIntersections.add(oneWay);
            }
        }
    }

    /**
     * Adapters are asked in the order the customizer returns them, and the first non-null default
     * wins. The result is null when no adapter supplies one.
     */
    public static String getNewOneWayIntersectionType() {
        String newType = null;
        for (IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
            newType = adapter.getDefaultOneWayIntersectionType();
            if (newType != null) {
                break;
            }
        }
        return newType;
    }

    /**
     * Uses the same first-non-null rule as getNewOneWayIntersectionType, applied to the snap line
     * intersection option.
     */
    public static String getNewSnapLineIntersectionOption() {
        String newOption = null;
        for (IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
            newOption = adapter.getDefaultSnapLineIntersectionOption();
            if (newOption != null) {
                break;
            }
        }
        return newOption;
    }

    /**
     * True only for exactly two arms that are both non-null and have non-null segments equal by
     * equals. Any other arm count gives false.
     */
    public static boolean intersectionHasTwoSameArmSegment(GeneralIntersectionInterface iLineIntersection) {
        if (iLineIntersection.getArmVector().size() == 2) {
            IntersectionArmInterface arm0 = iLineIntersection.getArmVector().get(0);
            IntersectionArmInterface arm1 = iLineIntersection.getArmVector().get(1);
            if (arm0 != null && arm1 != null) {
                Segment segment0 = arm0.getSegment();
                Segment segment1 = arm1.getSegment();
                if (segment0 != null && segment1 != null) {
                    if (segment0.equals(segment1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Determine how this intersection is configured.
     *
     * @param iLineIntersection The intersection object to determine this for
     * @return Pair that contains the configuration letter in the first position (String) and a rotation in the second position (Float)
     */
    public static Pair<String, Float> getPostTopcapConfiguration(GeneralIntersectionInterface iLineIntersection) {
        // Intersection type 1 short-circuits to "E" with rotation 0 before any arms are examined.
        int armtype = iLineIntersection.getIntersectionType();
        Pair<String, Float> returnMe;
        if (armtype == 1) {
            return new Pair<String, Float>("E", new Float(0));
        }
        ArrayList<Float> floatArrayList = new ArrayList<Float>();
        BasicIntersectionArm arm;
        Segment segment;
        // Only the arms whose segments are tallest, within 0.1, are kept. A segment taller by 0.1
        // or more clears the list and raises currentMax, while one shorter by more than 0.1 is
        // skipped. For example, heights 40, 40.05 and 60 leave only the 60 arm, which yields "P".
        float currentMax = 0;
        float intersectionRotation = iLineIntersection.getRotationWorldSpace();
        for (Iterator<BasicIntersectionArm> iterator2 = ((Vector<BasicIntersectionArm>) (Vector) iLineIntersection.getArmVector()).iterator(); iterator2.hasNext();) {
            arm = iterator2.next();
            segment = arm.getSegment();
            if (segment != null) {
                if (!(segment.getHeight() < currentMax - 0.1f)) {
                    if (Math.abs(currentMax - segment.getHeight()) < 0.1f) {
                        // Each kept rotation is made relative to the intersection's world rotation
                        // and then normalized, so the checks below compare angles between arms.
                        floatArrayList.add(MathUtilities.normalizeRotation(arm.getWorldRotation() - intersectionRotation));
                    } else {
                        currentMax = segment.getHeight();
                        floatArrayList.clear();
                        floatArrayList.add(MathUtilities.normalizeRotation(arm.getWorldRotation() - intersectionRotation));
                    }
                }
            }
        }
        if (floatArrayList.size() == 1) {
            // A single tallest arm gives "P", rotated toward that arm.
            return new Pair("P", floatArrayList.get(0));
        }
        if (floatArrayList.size() == 4) {
            return new Pair("X", new Float(0));
        }
        if (floatArrayList.size() == 3) {
            // For type 3 the rotation is always 0. The result is "T" when the first two kept arms
            // differ by π/2, π or 3π/2 within 0.01, and "Y" otherwise.
            if (armtype == 3) {
                float rotateDiff = Math.abs(floatArrayList.get(0) - floatArrayList.get(1));
                if (Rotation.isSameRotation((float) Math.PI / 2, rotateDiff, 0.01f) || Rotation.isSameRotation((float) Math.PI, rotateDiff, 0.01f) || Rotation.isSameRotation((float) Math.PI * 3 / 2, rotateDiff, 0.01f)) {
                    returnMe = new Pair<String, Float>("T", new Float(0));
                } else {
                    returnMe = new Pair<String, Float>("Y", new Float(0));
                }
                return returnMe;
            }
            // the T is rotated toward the arm that is not part of the straight run
            if (Rotation.isSameRotation((float) Math.PI, Math.abs(floatArrayList.get(0) - floatArrayList.get(1)), 0.01f)) {
                returnMe = new Pair<String, Float>("T", floatArrayList.get(2));
            } else if (Rotation.isSameRotation((float) Math.PI, Math.abs(floatArrayList.get(0) - floatArrayList.get(2)), 0.01f)) {
                returnMe = new Pair<String, Float>("T", floatArrayList.get(1));
            } else {
                // When neither pair checked above is opposite, arms 1 and 2 are taken as the run
                // and the T points at arm 0.
                returnMe = new Pair<String, Float>("T", floatArrayList.get(0));
            }

            return returnMe;
        }
        // Two arms: straight, L or V
        if (floatArrayList.size() == 2) {
            float leftOrRightRotation;
            // Opposite arms give "S", rotated to the first arm. Otherwise a right angle gives "L"
            // and any other angle gives "V", both using the rotation from getLeftOrRightRotation.
            // The right-angle test uses Rotation's default tolerance.
            if (Rotation.isSameRotation((float) Math.PI, Math.abs(floatArrayList.get(0) - floatArrayList.get(1)), 0.01f)) {
                leftOrRightRotation = floatArrayList.get(0);
                returnMe = new Pair<String, Float>("S", leftOrRightRotation);
            } else {
                leftOrRightRotation = MathUtilities.getLeftOrRightRotation(floatArrayList.get(0), floatArrayList.get(1), true);
                if (Rotation.isSameRotation((float) Math.PI / 2, Math.abs(floatArrayList.get(0) - floatArrayList.get(1))) || Rotation.isSameRotation((float) Math.PI * 3 / 2, Math.abs(floatArrayList.get(0) - floatArrayList.get(1)))) {
                    returnMe = new Pair<String, Float>("L", leftOrRightRotation);
                } else {
                    returnMe = new Pair<String, Float>("V", leftOrRightRotation);
                }
            }
            return returnMe;
        }

        // Zero kept arms, or five or more, give null.
        return null;
    }

    /**
     *
     * @param currentIntersection
     * @return pairs of each arm's rotation relative to the intersection rotation and the panel heights of its segment, or null if there
     * are none
     */
    public static List<Pair<Float, List<Float>>> getPanelHeightsForIntersection(GeneralIntersectionInterface currentIntersection) {
        // Arm rotations here are taken relative to getRotation, not to the world-space rotation
        // used by getPostTopcapConfiguration. Arms whose segment gives no heights are left out of
        // the result.
        if (currentIntersection == null) {
            return null;
        }
        List<Pair<Float, List<Float>>> initialHeights = new ArrayList<Pair<Float, List<Float>>>();
        float intersectionRotation = currentIntersection.getRotation();
        List<Float> heightFloats;
        for (IntersectionArmInterface iia : currentIntersection.getArmVector()) {
            heightFloats = getPanelHeightsForSegment(iia.getSegment());
            if (heightFloats != null) {
                initialHeights.add(new Pair<Float, List<Float>>(MathUtilities.normalizeRotation(iia.getWorldRotation() - intersectionRotation), heightFloats));
            }
        }
        if (initialHeights.size() == 0) {
            return null;
        }
        return initialHeights;
    }

    /**
     *
     * @param segment
     * @return List<Float>
     */
    public static List<Float> getPanelHeightsForSegment(Segment segment) {
        // When a panel sub iline exists, the segment must be a BasicSegment and the sub iline a
        // BasicPanelSubILine, or the casts below fail. The segment is validated before its heights
        // are read.
        if (segment == null) {
            return null;
        }
        List<Float> heightFloats = new ArrayList<Float>();
        PanelSubILineInterface panelSubILine = segment.getPanelSubILine();

        if (panelSubILine != null) {
            ((BasicSegment) segment).validatePanelSubILineIfHeightDifferent();
            PanelSegmentInterface tempSegment;
            // Heights follow the iteration order of the segment map's values. The top cap position
            // frame height, when allowed and above 0.1, is added last.
            for (Iterator itr = ((BasicPanelSubILine) panelSubILine).getSegmentMap().values().iterator(); itr.hasNext();) {
                tempSegment = (PanelSegmentInterface) itr.next();
                heightFloats.add(tempSegment.getXDimension());
            }
        }
        if (segment.canSpecifyTopCapPositionFrame()) {
            float posFrame = segment.getTopCapPositionFrameHeight();
            if (posFrame > .1f) {
                heightFloats.add(posFrame);
            }
        }

        if (heightFloats.size() == 0) {
            return null;
        }
        return heightFloats;
    }

    /**
     * Returns list of numbers that represent actual trim resulting from a trim
     *
     * @param cumulativeHeight
     * @param heightFloats
     * @return
     */
    public static List<Float> getVHTrimHeightList(float cumulativeHeight, List<Float> heightFloats) {
        // Returns the panel heights left above a trim at cumulativeHeight, with the panel that is
        // cut reduced to its part above the cut. The input list is copied, not changed. For
        // example, [40, 40, 40] cut at 50 gives [30, 40], and cut at 80 gives [40]. A cut within
        // 0.1 of the total height or above returns null.
        if (heightFloats == null || heightFloats.size() <= 0) {
            return null;
        }
        List<Float> cumulativeList = new ArrayList<Float>(heightFloats);
        float cumulative = 0;
        // The 0.1 margin treats a cut that falls within 0.1 of a panel joint as lying on that
        // joint.
        while (cumulativeList.size() > 0 && (cumulative + cumulativeList.get(0)) < (cumulativeHeight + 0.1f)) {
            cumulative += cumulativeList.remove(0);
        }
        if (cumulativeList.size() == 0) {
            return null;
        }
        cumulative += cumulativeList.remove(0);
        cumulativeList.add(0, Float.valueOf(cumulative - cumulativeHeight));
        return cumulativeList;
    }

    /**
     * Return a list of panel heights resulting from a base event
     *
     * @param cumulativeHeight
     * @param heightFloats
     * @return
     */
    public static List<Float> getBaseHeightList(float cumulativeHeight, List<Float> heightFloats) {
        // Returns the panel heights below cumulativeHeight, with the last panel trimmed or
        // stretched so that the sum matches. For example, [40, 40, 40] at 50 gives [40, 10], and
        // at 150 gives [40, 40, 70]. An empty input, or a height of 0.1 or less, gives an empty
        // list, not null.
        if (heightFloats == null) {
            return null;
        }
        float cumulative = 0;
        int cnt = 0;
        List<Float> cumulativeList = new ArrayList<Float>();
        while (cumulative < cumulativeHeight - 0.1f && cnt < heightFloats.size()) {
            cumulativeList.add(heightFloats.get(cnt));
            cumulative += heightFloats.get(cnt);
            cnt++;
        }
        if (cumulativeList.size() > 0) {
            float lastPanelHeight = cumulativeList.remove(cumulativeList.size() - 1);
            // A top within 0.1 of cumulativeHeight is left as it is.
            if (cumulative > cumulativeHeight + 0.1f) {
                lastPanelHeight -= cumulative - cumulativeHeight;
            } else if (cumulative < cumulativeHeight - 0.1f) {
                lastPanelHeight += cumulativeHeight - cumulative;
            }
            cumulativeList.add(lastPanelHeight);
        }

        return cumulativeList;
    }

    /**
     * If the entity is modified then set the intersections of its parent segment to modified.
     *
     * @param entityObject
     */
    public static void setIntersectionModifiedIfEntityModified(net.lanmerex.icelib.main.EntityObject entityObject) {
        // Does nothing unless the entity itself is modified. Intersections of the BasicSegment
        // parent that are already modified are left untouched.
        if (entityObject != null && entityObject.isModified()) {
            BasicSegment mySegment = entityObject.getParent(BasicSegment.class);
            if (mySegment != null) {
                for (GeneralIntersectionInterface intersection : mySegment.getIntersectionsForSegment()) {
                    if (intersection.isModified() == false) {
                        intersection.setModified(true);
                    }
                }
            }
        }
    }

    /**
     * Finds the value in the input array within the specified epsilon.
     *
     * @param rotations An array of rotations
     * @param rotation to check for in the array
     * @return the index the matched rotation otherwise returns -1
     */
    public static int getIndexForRotation(float[] rotations, float rotation) {
        // Returns the first index whose rotation matches within 0.02, so with duplicates the
        // earliest one wins.
        if (rotations == null) {
            return -1;
        }
        for (int i = 0; i < rotations.length; i++) {
            if (Rotation.isSameRotation(rotation, rotations[i], 0.02f)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sum the floats in a list
     *
     * @param floats
     * @return
     */
    public static float getSum(List<Float> floats) {
        // An empty list sums to 0.
        float sum = 0;
        for (Float f : floats) {
            sum += f;
        }
        return sum;
    }

    /**
     * Only BasicILine entries are checked, and only their fat 180-degree start and end
     * intersections count. The point's local x is measured from the line start (0) or the line end
     * (its length). The result is true when that distance is less than the intersection's pullback
     * toward the line: the line's rotation at the start, rotated by π at the end. For example,
     * with length 100, an end pullback of 3 and local x 98, the distance is 2, so the result is
     * true.
     */
    public static boolean isPointInScopeOfFatIntersection(Point3f point, SnappableILine... snappableILines) {
        for (SnappableILine iline : snappableILines) {
            if (iline instanceof BasicILine) {
                Point3f localPoint = ((BasicILine) iline).convertPointToLocal(point);
                boolean ptIsOnLineStart = true;
                GeneralIntersectionInterface[] includedIntersections = {((BasicILine) iline).getStartIntersection(), ((BasicILine) iline).getEndIntersection()};
                for (GeneralIntersectionInterface intersection : includedIntersections) {
                    if (intersection != null && intersection.isFatIntersection() && intersection.is180DegreeIntersection()) {
                        float lineLength = ptIsOnLineStart ? 0 : iline.getLength();
                        float lineRotation = ptIsOnLineStart ? ((BasicILine) iline).getRotation() : ((BasicILine) iline).getRotation() + (float) Math.PI;
                        float pullback = intersection.getPullBack(lineRotation);
                        if (Math.abs(lineLength - localPoint.x) < pullback) {
                            return true;
                        }
                    }
                    // The first entry of includedIntersections is the start and the second is the
                    // end, so the flag flips after the first pass.
                    ptIsOnLineStart = false;
                }
            }
        }
        return false;
    }

    /**
     * Rounds to the nearest 1/fractions and returns the float as a string. For example, 2.3 with
     * fractions 4 gives round(9.2) = 9, then 9 / 4, which is "2.25". With fractions 0 the division
     * is 0 / 0.0f, which gives "NaN".
     */
    public static String getRoundedIndicator(float number, int fractions) {
        return (Math.round(number * fractions) / ((float) fractions * 1.0f)) + "";
    }

    /**
     * Reports whether an arm's segment belongs to iLine1 (first) or to iLine2 (second). Only fat
     * intersections with exactly two arms are checked; anything else gives false, false. If iLine1
     * equals iLine2, only the first flag can be set.
     */
    public static Pair<Boolean, Boolean> doesFatIntersectionContainILineArms(GeneralIntersectionInterface intersection, BasicILine iLine1, BasicILine iLine2) {
        Pair<Boolean, Boolean> doesContainArms = new Pair<Boolean, Boolean>();
        doesContainArms.first = false;
        doesContainArms.second = false;
        if (intersection != null && intersection.getArmVector().size() == 2 && intersection.isFatIntersection()) {
            for (IntersectionArmInterface arm : intersection.getArmVector()) {
                Segment segment = arm.getSegment();
                if (segment != null) {
                    BasicILine iLine = segment.getParent(BasicILine.class);
                    if (iLine != null && iLine.equals(iLine1)) {
                        doesContainArms.first = true;
                    } else if (iLine != null && iLine.equals(iLine2)) {
                        doesContainArms.second = true;
                    }
                }
            }
        }
        return doesContainArms;
    }
}
