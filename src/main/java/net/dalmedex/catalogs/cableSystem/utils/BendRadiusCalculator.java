/*
 * Builds a cable route as a list of 3D points from one connection, through the given vertices, to
 * another. When a bend radius is given, it first adds an offset point in front of each connection
 * and adjusts the first and last corners by swinging and lengthening them. It then drops vertices
 * whose neighbouring bends would overlap, and finally replaces each corner with a run of arc
 * points. Without a radius, the route is just the straight polyline. Each calculatePath call
 * overwrites the stored path and the two failure flags, so the getters report only the latest
 * call.
 */
package net.dalmedex.catalogs.cableSystem.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.catalogs.cableSystem.CableConnection;

public class BendRadiusCalculator
{
    /**
     * Result of the last calculatePath call; it stays null until the first call.
     */
    private List<Point3f> path;

    /**
     * Set only by calculateFinalPath when a corner could not be rounded (fold-back, an arc
     * overrunning an end leg, or clashing with the next arc); reset at the start of each
     * calculatePath.
     */
    private boolean bendFailed;
    /**
     * Set only by calculateFinalPath when the first or last arc would begin inside the required
     * straight length; unlike bendFailed, the corner is still emitted.
     */
    private boolean minStraightLengthFailed;

    public BendRadiusCalculator()
    {
    }

    public List<Point3f> getPath()
    {
        return path;
    }

    public boolean bendFailed()
    {
        return bendFailed;
    }

    public boolean minStraightLengthFailed()
    {
        return minStraightLengthFailed;
    }

    /**
     * The radius branch runs a fixed pipeline: seed points, swing ends, filter, lengthen ends,
     * filter again, emit arcs. A null minStraightLength counts as zero in the offset and skips the
     * straight-length checks, while maxStraightLength and numSegments are used only in the final
     * arc pass.
     */
    public void calculatePath(CableConnection fromConnection, CableConnection toConnection, List<Point3f> vertices,
        Float bendRadius, Float minStraightLength, Float maxStraightLength, int numSegments)
    {
        bendFailed = false;
        minStraightLengthFailed = false;

        // A null vertex list is treated as no intermediate points, so the route is just the
        // connection points (and offset points when a radius is given).
        if (vertices == null) vertices = new ArrayList<Point3f>();

        if (bendRadius != null)
        {
            // Offset points sit far enough out to fit the arc plus the required straight, e.g.
            // radius 10 and min straight 5 give an offset of 15.
            float offset = bendRadius + (minStraightLength == null ? 0 : minStraightLength);
            path = addBendAndConnectionPoints(fromConnection, toConnection, vertices, offset);

            //Swing start and end points
            path = swingStartEndPoints(path, bendRadius, minStraightLength);

            // Swinging moves inner points, which can leave later corners too close together, so
            // overlapping bends are collapsed before lengthening and again afterwards.
            path = filterInvalidBends(path, bendRadius);

            //do lengthening both ends
            path = extendStartEndPoints(path, bendRadius, minStraightLength);

            path = filterInvalidBends(path, bendRadius);

            path = calculateFinalPath(path, bendRadius, minStraightLength, maxStraightLength, numSegments);
        }
        else
        {
            // No radius means no rounding, no offset points and no failure checks; both flags stay
            // false.
            path = addConnectionPoints(fromConnection, toConnection, vertices);
        }
    }

    /**
     * For each end it tries moving the outer corner forward only, then the next corner back only,
     * then both, stopping at the first strategy that produces a valid layout.
     */
    private List<Point3f> swingStartEndPoints(List<Point3f> path, float bendRadius, Float minStraightLength)
    {
        List<Point3f> prev = path;
        List<Point3f> current = swingStartPoint(path, bendRadius, minStraightLength, true, false);

        // Reference comparison works because swingStartPoint returns the very list it was given
        // when it changes nothing, and a new list otherwise.
        if (current == prev)
        {
            current = swingStartPoint(current, bendRadius, minStraightLength, false, true);

            if (current == prev)
            {
                current = swingStartPoint(current, bendRadius, minStraightLength, true, true);
            }
        }

        prev = current;
        current = swingEndPoint(current, bendRadius, minStraightLength, true, false);

        if (current == prev)
        {
            current = swingEndPoint(current, bendRadius, minStraightLength, false, true);

            if (current == prev)
            {
                current = swingEndPoint(current, bendRadius, minStraightLength, true, true);
            }
        }

        return current;
    }

    /**
     * Needs at least five points. The bend at m1 (the start offset point) may be too tight for its
     * straight lead-in or clash with the bend at m2. If so, it tries up to ten positions for m1
     * (pushed further out along m0→m1) and/or m2 (pulled toward m3), keeping the first that passes
     * both checks.
     */
    private List<Point3f> swingStartPoint(List<Point3f> path, float bendRadius, Float minStraightLength,
        boolean swingForth, boolean swingBack)
    {
        Point3f m0 = null;
        Point3f m1 = null;
        Point3f m2 = null;
        Point3f m3 = null;
        Point3f m4 = null;
        Iterator<Point3f> iterator = path.iterator();

        if (iterator.hasNext()) m0 = iterator.next();
        if (iterator.hasNext()) m1 = iterator.next();
        if (iterator.hasNext()) m2 = iterator.next();
        if (iterator.hasNext()) m3 = iterator.next();
        if (iterator.hasNext()) m4 = iterator.next();

        float alpha;
        Pair<Point3f, Point3f> arcTanPoints;

        // The swing is attempted only when both start checks fail, m3 is a real corner (angle
        // neither 0 nor PI), and m3's arc starts before reaching m2, so there is room on the m2–m3
        // leg to pull m2 back into.
        if (m0 != null && m1 != null && m2 != null && m3 != null && m4 != null &&
            !isStartBendValid(bendRadius, minStraightLength, m0, m1, m2) &&
            !isBendValid(m0, m1, m2, m3, bendRadius) &&
            ((alpha = MathUtilities.getAlphaBetweenStartEndPoint(m2, m3, m4)) != 0) && (alpha != (float) Math.PI) &&
            (m3.distance((arcTanPoints = MathUtilities.calculateArcTangentPoints(bendRadius, alpha, m2, m3, m4)).first)
            < m3.distance(m2)))
        {
            Point3f m1s = m1;
            Point3f m2s = m2;

            float dist0 = m0.distance(m1);
            float dist0b = m2.distance(arcTanPoints.first);

            // Ten candidate positions; if none passes, the unchanged path is returned.
            for (int i = 0; i < 10; i++)
            {
                // dist0 grows cumulatively: with radius 10 the push beyond the original m0–m1
                // distance is 2, then 6, 12, 20 and so on, i.e. radius·(i+1)(i+2)/10 after step i.
                if (swingForth) m1s = MathUtilities.getPointAlongVector((dist0 += bendRadius*(i+1)/5f), m0, m1);
                // m2 moves a fraction i/10 of the way to where m3's arc starts, so at i=0 it stays
                // put and at i=9 it is nine tenths of the way there.
                if (swingBack) m2s = MathUtilities.getPointAlongVector(dist0b*((float)i/10f), m2, m3);

                if (isStartBendValid(bendRadius, minStraightLength, m0, m1s, m2s) &&
                    isBendValid(m0, m1s, m2s, m3, bendRadius))
                {
                    // m0, m3, m4 and every later point are kept; only m1 and m2 are replaced.
                    List<Point3f> newPath = new ArrayList<Point3f>();
                    newPath.add(m0);
                    newPath.add(m1s);
                    newPath.add(m2s);
                    newPath.add(m3);
                    newPath.add(m4);

                    while (iterator.hasNext()) newPath.add(iterator.next());

                    return newPath;
                }
            }
        }

        return path;
    }

    /**
     * Mirror of swingStartPoint for the route's end: m4 is the end connection point, m3 its offset
     * point. m3 is pushed further out along m4→m3 and/or m2 is pulled toward m1's arc.
     */
    private List<Point3f> swingEndPoint(List<Point3f> path, float bendRadius, Float minStraightLength,
        boolean swingFurther, boolean swingBack)
    {
        Point3f m0 = null;
        Point3f m1 = null;
        Point3f m2 = null;
        Point3f m3 = null;
        Point3f m4 = null;
        float alpha;
        Pair<Point3f, Point3f> arcTanPoints;

        Iterator<Point3f> iterator = path.iterator();

        if (iterator.hasNext()) m0 = iterator.next();
        if (iterator.hasNext()) m1 = iterator.next();
        if (iterator.hasNext()) m2 = iterator.next();
        if (iterator.hasNext()) m3 = iterator.next();
        if (iterator.hasNext()) m4 = iterator.next();

        List<Point3f> newPath = new ArrayList<Point3f>();

        // Slides a five-point window to the last five points, copying everything before the window
        // into newPath so it is ready if a swing succeeds.
        while (iterator.hasNext())
        {
            newPath.add(m0);
            m0 = m1;
            m1 = m2;
            m2 = m3;
            m3 = m4;
            m4 = iterator.next();
        }

        // Mirrors the start conditions: both end checks fail, m1 is a real corner, and m1's arc
        // finishes before m2, leaving room on m1–m2 to pull m2 back.
        if (m0 != null && m1 != null && m2 != null && m3 != null && m4 != null &&
            !isEndBendValid(bendRadius, minStraightLength, m2, m3, m4) &&
            !isBendValid(m1, m2, m3, m4, bendRadius) &&
            ((alpha = MathUtilities.getAlphaBetweenStartEndPoint(m0, m1, m2)) != 0) && (alpha != (float) Math.PI) &&
            (m1.distance((arcTanPoints = MathUtilities.calculateArcTangentPoints(bendRadius, alpha, m0, m1, m2)).second)
            < m1.distance(m2)))
        {
            Point3f m2s = m2;
            Point3f m3s = m3;

            float dist4 = m4.distance(m3);
            float dist1 = m2.distance(arcTanPoints.second);

            for (int i = 0; i < 10; i++)
            {
                // Same cumulative growth as at the start: with radius 10 the push beyond the
                // original m4–m3 distance is 2, 6, 12, 20 and so on.
                if (swingFurther) m3s = MathUtilities.getPointAlongVector((dist4 += bendRadius*(i+1)/5f), m4, m3);
                // dist1 is the gap between m2 and where m1's arc ends, so m2 slides toward m1 by i
                // tenths of it.
                if (swingBack) m2s = MathUtilities.getPointAlongVector(dist1*((float)i/10f), m2, m1);

                if (isEndBendValid(bendRadius, minStraightLength, m2s, m3s, m4) &&
                    isBendValid(m1, m2s, m3s, m4, bendRadius))
                {
                    newPath.add(m0);
                    newPath.add(m1);
                    newPath.add(m2s);
                    newPath.add(m3s);
                    newPath.add(m4);

                    return newPath;
                }
            }
        }

        // The partially built newPath is discarded here, keeping the same-reference contract that
        // swingEndPoints relies on.
        return path;
    }

    /**
     * Checks that the arc at m1 leaves at least minStraightLength of straight after m0. A
     * fold-back (angle 0) is invalid, and a straight run (angle PI) needs no arc, so it passes.
     */
    private boolean isStartBendValid(float bendRadius, Float minStraightLength, Point3f m0, Point3f m1, Point3f m2)
    {
        float alpha = MathUtilities.getAlphaBetweenStartEndPoint(m0, m1, m2);

        if (alpha == 0)
        {
            return false;
        }
        else if (alpha != (float) Math.PI)
        {
            Pair<Point3f, Point3f> arcTanPoints =
                MathUtilities.calculateArcTangentPoints(bendRadius, alpha, m0, m1, m2);

            // With no minimum, min is m0 itself, so the test becomes whether the arc fits on the
            // whole m0–m1 leg.
            Point3f min = minStraightLength == null ? m0 : MathUtilities.getPointAlongVector(minStraightLength, m0, m1);

            // Example: leg 20, min straight 5, so min is 15 from m1; a tangent 18 from m1 fails, a
            // tangent 12 passes.
            if (min.distance(m1) < arcTanPoints.first.distance(m1))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * End-side version of isStartBendValid measured from m4 toward m3. Unlike the start check,
     * missing points count as valid.
     */
    private boolean isEndBendValid(float bendRadius, Float minStraightLength, Point3f m2, Point3f m3, Point3f m4)
    {
        if (m2 != null && m3 != null && m4 != null)
        {
            float alpha = MathUtilities.getAlphaBetweenStartEndPoint(m2, m3, m4);

            if (alpha == 0)
            {
                return false;
            }
            else if (alpha != (float) Math.PI)
            {
                Pair<Point3f, Point3f> arcTanPoints =
                    MathUtilities.calculateArcTangentPoints(bendRadius, alpha, m2, m3, m4);

                Point3f min = minStraightLength == null ? m4 : MathUtilities.getPointAlongVector(minStraightLength, m4, m3);

                if (min.distance(m3) < arcTanPoints.second.distance(m3))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Up to ten rounds; each round nudges the start and end corners by a growing step and stops
     * early once neither end changes.
     */
    private List<Point3f> extendStartEndPoints(List<Point3f> path, float bendRadius, Float minStraightLength)
    {
        for (int i = 0; i < 10; i++)
        {
            List<Point3f> prev = path;
            // The step grows linearly: radius 10 gives 2, 4, 6 … 20 across the ten rounds.
            float dist = bendRadius * (i+1) / 5f;

            path = extendStartBend(path, bendRadius, dist, minStraightLength);
            path = extendEndBend(path, bendRadius, dist, minStraightLength);

            // Both extend methods return their input list when nothing changes, so equality here
            // means neither end needed moving.
            if (path == prev)
            {
                break;
            }
        }

        return path;
    }

    /**
     * Walks each corner m1 with neighbours m0 and m2 and emits the rounded route. Each usable
     * corner becomes its first tangent point, the arc points, then its second tangent point;
     * straight corners emit nothing and failing corners are skipped with a flag set. The first and
     * last points are always kept when present.
     */
    private List<Point3f> calculateFinalPath(List<Point3f> path, float bendRadius, Float minStraightLength,
        Float maxStraightLength, int numSegments)
    {
        List<Point3f> newPath = new ArrayList<Point3f>();
        boolean firstCheck = true;
        Point3f m0 = null;
        Point3f m1 = null;
        Point3f m2 = null;
        Iterator<Point3f> iterator = path.iterator();

        if (iterator.hasNext()) m0 = iterator.next();
        if (iterator.hasNext()) m1 = iterator.next();
        if (iterator.hasNext()) m2 = iterator.next();

        // The route's first point is emitted unconditionally; a two-point path skips the loop and
        // ends as [m0, m1].
        if (m0 != null) newPath.add(m0);
        Point3f readAheadM2 = null;

        while (m0 != null && m1 != null && m2 != null)
        {
            // Computed before the read-ahead below consumes the iterator: true when m2 is the
            // route's final point.
            boolean lastCheck = !iterator.hasNext();
            float alpha = MathUtilities.getAlphaBetweenStartEndPoint(m0, m1, m2);

            if (alpha == 0)
            {
                bendFailed = true;
            }
            else if (alpha == (float) Math.PI)
            {
                //line segment, no bend required
            }
            else
            {
                Pair<Point3f, Point3f> arcTanPoints =
                    MathUtilities.calculateArcTangentPoints(bendRadius, alpha, m0, m1, m2);

                //Check for bend failures
                if (firstCheck && minStraightLength != null)
                {
                    // Only the first corner is checked against the leading straight; its arc must
                    // start at least minStraightLength from m0.
                    if (MathUtilities.getPointAlongVector(minStraightLength, m0, m1).distance(m1) <
                        arcTanPoints.first.distance(m1))
                    {
                        //line too short failure
                        minStraightLengthFailed = true;
                    }
                }

                if (lastCheck && minStraightLength != null)
                {
                    // Only the last corner is checked against the trailing straight, measured back
                    // from m2.
                    if (MathUtilities.getPointAlongVector(minStraightLength, m2, m1).distance(m1) <
                        arcTanPoints.second.distance(m1))
                    {
                        //line too short failure
                        minStraightLengthFailed = true;
                    }
                }

                // An arc that would start beyond m0 (or end beyond m2 on the last corner) cannot
                // be drawn. The corner is then left out of the output entirely.
                if (firstCheck && arcTanPoints.first.distance(m1) > m0.distance(m1))
                {
                    bendFailed = true;
                }
                else if (lastCheck && arcTanPoints.second.distance(m1) > m2.distance(m1))
                {
                    bendFailed = true;
                }
                else
                {
                    boolean validBend = true;
                    // The point after m2 is read ahead to test whether this arc and the next one
                    // overlap on the m1–m2 leg. It is reused below as the next m2 rather than read
                    // again.
                    readAheadM2 = iterator.hasNext() ? iterator.next() : null;

                    //check next bend compatibility
                    if (readAheadM2 != null && !isBendValid(m0, m1, m2, readAheadM2, bendRadius))
                    {
                        validBend = false;
                        bendFailed = true;
                    }

                    if (validBend)
                    {
                        //check max straight length failure
                        if (!firstCheck && !lastCheck)
                        {
                            // For inner corners with a max straight set and a tight natural arc,
                            // the tangent distance is enlarged so that straight runs stay shorter.
                            // The arc becomes wider than bendRadius.
                            if (maxStraightLength != null && arcTanPoints.first.distance(m1) < maxStraightLength)
                            {
                                if (readAheadM2 != null)
                                {
                                    // Starts from the gap to the last emitted point, capped at
                                    // maxStraightLength.
                                    float dist = newPath.get(newPath.size()-1).distance(m1);

                                    if (maxStraightLength < dist)
                                    {
                                        dist = maxStraightLength;
                                    }

                                    // dist2 limits the enlarged arc to where the next corner's arc
                                    // begins on m1–m2, or to the whole leg if the next corner is
                                    // straight or folds back.
                                    float nextAlpha = MathUtilities.getAlphaBetweenStartEndPoint(m1, m2, readAheadM2);
                                    float dist2;

                                    if (nextAlpha == (float) Math.PI || nextAlpha == 0)
                                    {
                                        dist2 = m1.distance(m2);
                                    }
                                    else
                                    {
                                        dist2 = m1.distance(MathUtilities.calculateArcTangentPoints(bendRadius, nextAlpha, m1, m2, readAheadM2).first);
                                    }

                                    float dist3 = m1.distance(MathUtilities.calculateMidpoint(m1, m2));

                                    if (dist2 > dist3)
                                    {
                                        //Make sure we don't offset by more than the midpoint between the two points
                                        dist2 = dist3;
                                    }

                                    // Example: last point 30 away and max 20 give dist 20; the
                                    // next arc starts 10 along a leg of 16, so the midpoint cap of
                                    // 8 wins and both tangents sit 8 from m1.
                                    dist = dist < dist2 ? dist : dist2;

                                    arcTanPoints.first = MathUtilities.getPointAlongVector(dist, m1, m0);
                                    arcTanPoints.second = MathUtilities.getPointAlongVector(dist, m1, m2);
                                }
                            }
                        }

                        // The angle is recomputed from the possibly moved tangent points. If it
                        // degenerates, the plain corner m1 is emitted instead of an arc.
                        float arcAngle = MathUtilities.getAlphaBetweenStartEndPoint(arcTanPoints.first, m1, arcTanPoints.second);

                        if (arcAngle != (float) Math.PI && arcAngle != 0)
                        {
                            Point3f arcCenter = MathUtilities.calculateArcCenterPoint(arcAngle, arcTanPoints.first,
                                arcTanPoints.second, m1);

                            newPath.add(arcTanPoints.first);
                            // newPath is passed between the two tangent adds, so any points
                            // calculate3DArc adds land between the arc's start and end.
                            MathUtilities.calculate3DArc(arcTanPoints.first, arcTanPoints.second, arcCenter, newPath, numSegments);
                            newPath.add(arcTanPoints.second);
                        }
                        else
                        {
                            newPath.add(m1);
                        }
                    }
                }
            }

            firstCheck = false;
            m0 = m1;
            m1 = m2;
            // Use the read-ahead point if one was taken, otherwise advance the iterator; reading
            // again would skip a point.
            m2 = readAheadM2 == null ? (iterator.hasNext() ? iterator.next() : null) : readAheadM2;
            readAheadM2 = null;
        }

        // Adds the final route point; after the loop m1 holds the last point read.
        if (m1 != null) newPath.add(m1);

        return newPath;
    }

    /**
     * If the arc at the first corner m1 eats into the start straight, m1 is moved addtlDist
     * further along the start leg. It returns the same list when nothing changes, as
     * extendStartEndPoints requires.
     */
    private List<Point3f> extendStartBend(List<Point3f> path, float bendRadius, float addtlDist, Float minStraightLength)
    {
        boolean changed = false;
        List<Point3f> newPath = new ArrayList<Point3f>();
        Iterator<Point3f> iterator = path.iterator();

        Point3f m0 = iterator.hasNext() ? iterator.next() : null;
        Point3f m1 = iterator.hasNext() ? iterator.next() : null;
        Point3f m2 = iterator.hasNext() ? iterator.next() : null;
        float alpha;

        if (m0 != null && m1 != null && m2 != null &&
            (alpha = MathUtilities.getAlphaBetweenStartEndPoint(m0, m1, m2)) != 0 &&
            alpha != (float) Math.PI)
        {
            Pair<Point3f, Point3f> arcTanPoints = MathUtilities.calculateArcTangentPoints(bendRadius, alpha, m0, m1, m2);
            Point3f min = minStraightLength == null ? m0 : MathUtilities.getPointAlongVector(minStraightLength, m0, m1);

            if (min.distance(m1) < arcTanPoints.first.distance(m1))
            {
                // extended lies on the line through min and m1, twice min's distance from m1 away
                // from min, i.e. beyond m1. Moving m1 toward it pushes m1 away from the start.
                Point3f extended = MathUtilities.getPointAlongVector((min.distance(m1)*2f), min, m1);
                m1 = MathUtilities.getPointAlongVector(addtlDist, m1, extended);
                changed = true;
            }
        }

        if (changed)
        {
            if (m0 != null) newPath.add(m0);
            if (m1 != null) newPath.add(m1);
            if (m2 != null) newPath.add(m2);

            while (iterator.hasNext()) newPath.add(iterator.next());
        }
        else
        {
            return path;
        }

        return newPath;
    }

    /**
     * End-side mirror of extendStartBend: checks the arc at the second-to-last point against the
     * end straight and pushes that point further from the end if needed.
     */
    private List<Point3f> extendEndBend(List<Point3f> path, float bendRadius, float addtlDist, Float minStraightLength)
    {
        boolean changed = false;
        List<Point3f> newPath = new ArrayList<Point3f>();
        Iterator<Point3f> iterator = path.iterator();

        Point3f m0 = iterator.hasNext() ? iterator.next() : null;
        Point3f m1 = iterator.hasNext() ? iterator.next() : null;
        Point3f m2 = iterator.hasNext() ? iterator.next() : null;
        float alpha;

        // Slides a three-point window to the route's last three points, collecting the earlier
        // points into newPath.
        while (iterator.hasNext())
        {
            newPath.add(m0);
            m0 = m1;
            m1 = m2;
            m2 = iterator.next();
        }

        if (m0 != null && m1 != null && m2 != null &&
            (alpha = MathUtilities.getAlphaBetweenStartEndPoint(m0, m1, m2)) != 0 &&
            alpha != (float) Math.PI)
        {
            Pair<Point3f, Point3f> arcTanPoints = MathUtilities.calculateArcTangentPoints(bendRadius, alpha, m0, m1, m2);
            Point3f min = minStraightLength == null ? m2 : MathUtilities.getPointAlongVector(minStraightLength, m2, m1);

            if (min.distance(m1) < arcTanPoints.second.distance(m1))
            {
                Point3f extended = MathUtilities.getPointAlongVector((min.distance(m1)*2f), min, m1);
                m1 = MathUtilities.getPointAlongVector(addtlDist, m1, extended);
                changed = true;
            }
        }

        if (changed)
        {
            if (m0 != null) newPath.add(m0);
            if (m1 != null) newPath.add(m1);
            if (m2 != null) newPath.add(m2);
        }
        else
        {
            return path;
        }

        return newPath;
    }

    /**
     * Plain polyline: start connection point, vertices, end connection point, with either end left
     * out when its connection is null.
     */
    private List<Point3f> addConnectionPoints(CableConnection fromConnection, CableConnection toConnection,
        List<Point3f> vertices)
    {
        List<Point3f> points = new ArrayList<Point3f>();

        if (fromConnection != null) points.add(fromConnection.getWorldConnectionPoint());

        points.addAll(vertices);

        if (toConnection != null) points.add(toConnection.getWorldConnectionPoint());

        return points;
    }

    /**
     * Each connection contributes its point and an offset point at offset distance from it,
     * ordered so the route leaves and enters each connection through its offset point.
     */
    private List<Point3f> addBendAndConnectionPoints(CableConnection fromConnection, CableConnection toConnection,
        List<Point3f> vertices, float offset)
    {
        List<Point3f> points = new ArrayList<Point3f>();

        if (fromConnection != null)
        {
            points.add(fromConnection.getWorldConnectionPoint());
            points.add(fromConnection.getWorldOffsetPoint(offset));
        }

        points.addAll(vertices);

        if (toConnection != null)
        {
            points.add(toConnection.getWorldOffsetPoint(offset));
            points.add(toConnection.getWorldConnectionPoint());
        }

        return points;
    }

    /**
     * Each pass merges two points into one, so the path shrinks by one point per pass. Because
     * findShortestInvalidBend needs more than four points, the loop always ends.
     */
    private List<Point3f> filterInvalidBends(List<Point3f> path, float bendRadius)
    {
        Integer index = findShortestInvalidBend(path, bendRadius);

        while (index != null)
        {
            path = filterInvalidBend(index, path, bendRadius);
            index = findShortestInvalidBend(path, bendRadius);
        }

        return path;
    }

    /**
     * Replaces the middle pair (m1, m2) of the four-point window at index with a single point. It
     * keeps the offset point when the window touches the start (index 0) or the end (index
     * size−4), and uses their midpoint otherwise.
     */
    private List<Point3f> filterInvalidBend(int index, List<Point3f> path, float bendRadius)
    {
        Point3f m0 = null;
        Point3f m1 = null;
        Point3f m2 = null;
        Point3f m3 = null;
        Point3f replacement;

        List<Point3f> newPath = new ArrayList<Point3f>();

        int i = 0;
        Iterator<Point3f> iterator = path.iterator();

        if (iterator.hasNext()) m0 = iterator.next();
        if (iterator.hasNext()) m1 = iterator.next();
        if (iterator.hasNext()) m2 = iterator.next();
        if (iterator.hasNext()) m3 = iterator.next();

        while (m0 != null && m1 != null & m2 != null && m3 != null)
        {
            if (i == index)
            {
                // With six points, windows run 0 to 2: index 0 keeps m1 (start offset point),
                // index 2 keeps m2 (end offset point), and index 1 merges to the midpoint.
                if (i == 0)
                {
                    replacement = m1;
                }
                else if (i == path.size() - 4)
                {
                    replacement = m2;
                }
                else
                {
                    replacement = MathUtilities.calculateMidpoint(m1, m2);
                }

                newPath.add(m0);
                newPath.add(replacement);
                newPath.add(m3);

                while (iterator.hasNext()) newPath.add(iterator.next());

                break;
            }
            else
            {
                newPath.add(m0);
                m0 = m1;
                m1 = m2;
                m2 = m3;
                m3 = iterator.hasNext() ? iterator.next() : null;
                i++;
            }
        }

        return newPath;
    }

    /**
     * Scans every four-point window and returns the start index of the invalid one whose middle
     * leg m1–m2 is shortest, or null if none are invalid.
     */
    private Integer findShortestInvalidBend(List<Point3f> path, float bendRadius)
    {
        Integer index = null;

        // With four points or fewer nothing is reported, which stops filterInvalidBends from
        // merging the start and end offset points together.
        if (path.size() > 4)
        {
            float minDist = Float.MAX_VALUE;
            float dist;
            Point3f m0 = null;
            Point3f m1 = null;
            Point3f m2 = null;
            Point3f m3 = null;
            Iterator<Point3f> iterator = path.iterator();

            if (iterator.hasNext()) m0 = iterator.next();
            if (iterator.hasNext()) m1 = iterator.next();
            if (iterator.hasNext()) m2 = iterator.next();
            if (iterator.hasNext()) m3 = iterator.next();

            int i = 0;
            while (m0 != null && m1 != null && m2 != null && m3 != null)
            {
                if (!isBendValid(m0, m1, m2, m3, bendRadius))
                {
                    dist = m1.distance(m2);

                    // Strict less-than keeps the earliest window when several have the same
                    // shortest leg.
                    if (index == null || dist < minDist)
                    {
                        index = i;
                        minDist = dist;
                    }
                }

                m0 = m1;
                m1 = m2;
                m2 = m3;
                m3 = iterator.hasNext() ? iterator.next() : null;
                i++;
            }
        }

        return index;
    }

    /**
     * Tests whether the arc at m1 and the arc at m2 both fit on the shared leg m1–m2 without
     * touching. A fold-back at either corner is invalid.
     */
    private boolean isBendValid(Point3f m0, Point3f m1, Point3f m2, Point3f m3, float bendRadius)
    {
        float current_ME = MathUtilities.getAlphaBetweenStartEndPoint(m0, m1, m2);

        if (current_ME == 0) return false;

        Point3f e;

        // A straight corner has no arc, so its tangent point is the corner itself and uses none of
        // the leg.
        if (current_ME == (float) Math.PI)
        {
            e = m1;
        }
        else
        {
            Pair<Point3f, Point3f> arcTanPoints = MathUtilities.calculateArcTangentPoints(bendRadius,
                current_ME, m0, m1, m2);

            e = arcTanPoints.second;
        }

        float next_ME = MathUtilities.getAlphaBetweenStartEndPoint(m1, m2, m3);

        if (next_ME == 0) return false;

        Point3f k;

        if (next_ME == (float) Math.PI)
        {
            k = m2;
        }
        else
        {
            Pair<Point3f, Point3f> arcTanPoints = MathUtilities.calculateArcTangentPoints(bendRadius,
                next_ME, m1, m2, m3);

            k = arcTanPoints.first;
        }

        // Example: leg 10, arc at m1 ends 4 along it, arc at m2 starts 5 before m2: 10 > 9 is
        // valid; with 6 and 4 the sum equals 10 and the bend is invalid.
        return m1.distance(m2) > m1.distance(e) + m2.distance(k);
    }
}
