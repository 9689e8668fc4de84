/*
 * Routes a cable between two connections along a network of sub-lines joined by intersections.
 * Each connection is snapped to an approximate nearest point on the closest sub-line that has no
 * BasicIntersection parent. If the two snap distances together are shorter than the straight
 * distance between the connections, a depth-first search alternates between pathS (sub-lines) and
 * pathI (intersections) and builds a chain of Node objects. That chain is then read back into the
 * list of route points. Otherwise solve returns null.
 */
package net.dalmedex.catalogs.cableSystem.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.catalogs.cableSystem.CableConnection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubILine;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;

public class ILineSnapCableSolver
{
    public ILineSnapCableSolver()
    {
    }

    /**
     * The route is used only when snapping costs less than the direct run. Example: connection
     * points 10 apart with snaps 2 and 3 away (total 5) produce a path; snaps 6 and 5 away (total
     * 11) return null. Null is also returned when either connection finds no usable line.
     */
    public List<Point3f> solve(CableConnection con1, CableConnection con2, Collection<BasicSubILine> subILineInterfaces)
    {
        // Figure out the shortest path
        Pair<Point3f,BasicSubILine> pt1i = findConnectionPoint(con1, subILineInterfaces);
        Pair<Point3f,BasicSubILine> pt2i = findConnectionPoint(con2, subILineInterfaces);
        if(pt1i == null || pt2i == null)
            return null;
        Point3f pt1 = pt1i.first;
        Point3f pt2 = pt2i.first;
        Point3f cpt1 = con1.getWorldConnectionPoint();
        Point3f cpt2 = con2.getWorldConnectionPoint();
        float capt1 = cpt1.distance(pt1);
        float capt2 = cpt2.distance(pt2);
        float d = cpt1.distance(cpt2);
        if(capt1+capt2 < d)
        {
            return findPath(pt1i,pt2i);
        }
        return null;
    }

    /**
     * Keeps the line whose approximate nearest point is closest to the connection. Returns null if
     * the collection is empty or every line is skipped for having an intersection parent.
     */
    private Pair<Point3f,BasicSubILine> findConnectionPoint(CableConnection con, Collection<BasicSubILine> subILineInterfaces)
    {
        Point3f bestPt = null;
        BasicSubILine bestLine = null;
        Point3f conn = con.getWorldConnectionPoint();
        for(BasicSubILine l : subILineInterfaces)
        {
            BasicIntersection intersection = l.getParent(BasicIntersection.class);
            if(intersection != null)
                continue;
            Point3f pt = findShortestPoint(l.getStartPointWorldSpace(), l.getEndPointWorldSpace(), conn, 10);
            if(bestPt == null || pt.distance(conn) < bestPt.distance(conn))
            {
                bestPt = pt;
                bestLine = l;
            }
        }
        if(bestPt == null || bestLine == null)
            return null;
        return new Pair<Point3f, BasicSubILine>(bestPt, bestLine);
    }

    /**
     * Approximates the point on segment s-e nearest to o by bisection. Each of the q steps keeps
     * the half whose end lies nearer to o, and the last midpoint is returned. Example: s=(0,0,0),
     * e=(8,0,0), o=(7,3,0), q=2: the first pass keeps (4..8), the second keeps (6..8), and (7,0,0)
     * is returned. With q=10, the final interval is 1/1024 of the segment.
     */
    private Point3f findShortestPoint(Point3f s, Point3f e, Point3f o, int q)
    {
        // Get middle between the two....
        Point3f m = MathUtilities.calculateMidpoint(s,e);
        if (q == 0)
            return m;
        else
        {
            // Find out which one is closer to the point
            float sd = s.distance(o);
            float ed = e.distance(o);
            if (sd < ed)
                return findShortestPoint(s,m,o,q-1);
            else
                return findShortestPoint(m,e,o,q-1);
        }

    }

    /**
     * The search starts on the second connection's line and stops on the first one's. The returned
     * node lies nearest the first line, so walking its parents lists the intersections in order
     * from the first point to the second. If both snaps share a line, or no route is found, only
     * the two snap points are returned.
     */
    private List<Point3f> findPath(Pair<Point3f, BasicSubILine> p1, Pair<Point3f, BasicSubILine> p2)
    {
        List<Point3f> retValue = new ArrayList<Point3f>();
        // Start to try and run a path-find
        retValue.add(p1.first);
        Node n = pathS(null, null, p2.first, p2.second, p1.second);
        while (n != null)
        {
            retValue.add(n.point);
            n = n.parent;
        }
        retValue.add(p2.first);
        return retValue;
    }

    /**
     * Reaching the target line returns the chain built so far; null at the top level means no
     * intersection was needed. The start intersection is tried before the end intersection, and
     * the end the walk is not heading to is passed along as lastIntersection.
     */
    private Node pathS(BasicIntersection lastIntersection, Node parent, Point3f point, BasicSubILine sub, BasicSubILine targetLine)
    {
        if (sub == targetLine)
            return parent;
        // Find the intersections
        BasicIntersection start = (BasicIntersection) sub.getStartIntersection();
        BasicIntersection end = (BasicIntersection) sub.getEndIntersection();
        if(start != lastIntersection && start != null)
        {
            Node n = pathI(end, parent, point, start, targetLine);
            if(n != null)
                return n;
        }
        if(end != lastIntersection && end != null)
        {
            Node n = pathI(start, parent, point, end, targetLine);
            if(n != null)
                return n;
        }
        return null;
    }

    /**
     * Only an intersection with exactly two arm segments can report a height step. Any other arm
     * count gives 0.
     */
    private float getHeightDifferenceBetweenArms(BasicIntersection current)
    {
        if(current.getSegmentsFromArms().size() == 2)
        {
            Segment e1 = current.getSegmentsFromArms().get(0);
            Segment e2 = current.getSegmentsFromArms().get(1);
            return Math.abs(e1.getBasePointWorldSpace().z - e2.getBasePointWorldSpace().z);
        }
        return 0;
    }

    private Node pathI(BasicIntersection lastIntersection, Node parent, Point3f point, BasicIntersection current, BasicSubILine targetLine)
    {
        // Don't circle any intersections and only walk down one branch per intersection
        if (parent == null || !parent.visited(current))
        {
            // Get points and recurse
            Node n = new Node();
            n.intersection = current;
            n.point = current.getBasePointWorldSpace();
            float height = getHeightDifferenceBetweenArms(current);
            // When the arms differ in height by more than the .1f tolerance, the intersection gets
            // two nodes: the base point and a point raised by that difference. They are linked so
            // that the one nearer the incoming point comes first. Example: base z=0, difference 2,
            // arriving from z=3: the raised node (distance 1) comes before the base node (distance
            // 3).
            if(!MathUtilities.isSameFloat(height, 0, .1f))
            {
                Node second = new Node();
                second.intersection = current;
                second.point = new Point3f(n.point.x, n.point.y, n.point.z+height);
                if(n.point.distance(point) < second.point.distance(point))
                {
                    n.parent = parent;
                    second.parent = n;
                    n = second;
                }
                else
                {
                    second.parent = parent;
                    n.parent = second;
                }
            }
            else
                n.parent = parent;
            // Depth-first: the first sub-line that reaches the target wins, so the route found is
            // not necessarily the shortest.
            for (SubILineInterface sub : current.getSubWallsFromExtendedArms())
            {
                Node no = pathS(lastIntersection, n, n.point, (BasicSubILine)sub, targetLine);
                if(no != null)
                    return no;
            }
        }
        return null;
    }

    /**
     * Links back toward the start of the search. visited walks the whole parent chain, which stops
     * the search from entering the same intersection twice on one branch.
     */
    class Node
    {
        Point3f point;
        BasicIntersection intersection;
        Node parent;

        boolean visited(BasicIntersection i)
        {
            if (intersection == i)
            {
                return true;
            }
            else
            {
                return parent != null && parent.visited(i);
            }
        }
    }
}
