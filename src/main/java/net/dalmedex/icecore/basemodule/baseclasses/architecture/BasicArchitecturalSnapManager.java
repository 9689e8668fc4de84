/*
 * Builds snap segments around architectural walls. solve() takes the walls from the snap set,
 * draws a padded rectangle around each one in world space, and splits each rectangle edge where
 * other edges cross it (createAllSegments). It then drops pieces that are shorter than 4 units or
 * whose midpoint lies inside a wall (removeColliding). The result is stored in snapEdges, which
 * getSnapBoundary returns and paint draws. Both of those rely on solve() having run first, because
 * snapEdges stays null until then.
 */
package net.dalmedex.icecore.basemodule.baseclasses.architecture;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.QTreeNode;
import net.lanmerex.icebox.iceoutput.core.QTreeUserObject;
import net.lanmerex.icelib.main.DXFUtilities.DXFBref;
import net.lanmerex.icelib.main.DXFUtilities.DXFObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

public class BasicArchitecturalSnapManager {

    private GeneralSnapSet snapSet = null;
    /**
     * Holds the output of the most recent solve(), replaced as a whole on each call.
     */
    private ArrayList<SnapManagerEdge> snapEdges = null;
    /**
     * Rebuilt from scratch by each solve(), so walls removed from the snap set since the last call
     * are not kept.
     */
    private ArrayList<BasicArchWall> archWalls = null;


    public BasicArchitecturalSnapManager(GeneralSnapSet snapSet) {
        this.snapSet = snapSet;
    }


    public void solve() {

        //build up array of BasicArchWalls to work with
        archWalls = new ArrayList<BasicArchWall>();
        // The iterator is filtered by class, which makes the cast below hold for each returned
        // element.
        Iterator walls = snapSet.getBreadthFirstEnumerationIterator(BasicArchWall.class);
        while (walls.hasNext()) {
            BasicArchWall wall = (BasicArchWall) walls.next();
            archWalls.add(wall);
        }

        ArrayList<SnapManagerEdge> edges = new ArrayList<SnapManagerEdge>();
        ArrayList<Point3f> points = new ArrayList<Point3f>();


        for (int i = 0; i < archWalls.size(); i++) {
            // pad the wall thickness by 0.2 - this helps to push segments away from walls
            float t = archWalls.get(i).getThickness() + 0.20f;
            // Local frame: x runs from 0 to the wall's length and y is centred on the wall axis;
            // the four corners are listed in loop order.
            Point3f sp = new Point3f(0, t / 2, 0);
            Point3f ep = new Point3f(archWalls.get(i).getXDimension(), t / 2, 0);
            Point3f ep2 = new Point3f(archWalls.get(i).getXDimension(), -t / 2, 0);
            Point3f sp2 = new Point3f(0, -t / 2, 0);
            // The transforms change each corner in place, so the same world-space instances go
            // into both edges and points.
            Matrix4f m4f = archWalls.get(i).getEntWorldSpaceMatrix();
            m4f.transform(sp);
            m4f.transform(ep);
            m4f.transform(ep2);
            m4f.transform(sp2);

            // The four edges form a closed loop, and neighbouring edges share corner objects.
            edges.add(new SnapManagerEdge(sp, ep));
            edges.add(new SnapManagerEdge(ep, ep2));
            edges.add(new SnapManagerEdge(ep2, sp2));
            edges.add(new SnapManagerEdge(sp2, sp));

            points.add(sp);
            points.add(ep);
            points.add(ep2);
            points.add(sp2);

        }
        // points only sets the bounding rectangle used inside createAllSegments; the splitting
        // works from the edges.
        ArrayList<SnapManagerEdge> allSegments = createAllSegments(edges, points);
        //now that we've created all the segments - theres one more task - removing all "colliding" segments
        removeColliding(archWalls, allSegments);


        snapEdges = allSegments;

    }


    //MAJOR PERFORMANCE HOTSPOT!!! need to make this scale much faster
    //TODO maybe pack everything into a qtree
    private void removeColliding(ArrayList<BasicArchWall> w, ArrayList<SnapManagerEdge> s) {

        ArrayList<SnapManagerEdge> segsToRemove = new ArrayList<SnapManagerEdge>();


        for (SnapManagerEdge sme : s) {

            // Only the midpoint is tested, so a segment that passes through a wall with both
            // halves outside it is kept.
            Point3f mp = MathUtilities.calculateMidpoint(sme.getSP(), sme.getEP());
            //TODO need to include last midpoint or something here...
            for (BasicArchWall baw : w) {
                // This uses the unpadded thickness, so a padded outline lies 0.1 outside its own
                // wall and its midpoints test as outside.
                float t = baw.getThickness();
                Point3f sp = new Point3f(0, t / 2, 0);
                Point3f ep = new Point3f(baw.getXDimension(), t / 2, 0);
                Point3f ep2 = new Point3f(baw.getXDimension(), -t / 2, 0);
                Point3f sp2 = new Point3f(0, -t / 2, 0);
                Matrix4f m4f = baw.getEntWorldSpaceMatrix();
                m4f.transform(sp);
                m4f.transform(ep);
                m4f.transform(ep2);
                m4f.transform(sp2);
                ArrayList<SnapManagerEdge> wallSegs = new ArrayList<SnapManagerEdge>();
                wallSegs.add(new SnapManagerEdge(sp, ep));
                wallSegs.add(new SnapManagerEdge(ep, ep2));
                wallSegs.add(new SnapManagerEdge(ep2, sp2));
                wallSegs.add(new SnapManagerEdge(sp2, sp));

                Point3f lastp = null;
                // This fixed far point makes a ray from the midpoint for a crossing-count
                // point-in-polygon test against the wall rectangle.
                Point3f mpfar = new Point3f(100000, 100000, 0);
                int intersections = 0;

                for (SnapManagerEdge e : wallSegs) {
                    Point3f p = MathUtilities.getIntersectionPoint(e.getSP(), e.getEP(), mp, mpfar, false);
                    if (p != null) {
                        intersections++;
                    }
                }


                // an odd number of crossings means the midpoint lies inside the wall
                if (intersections % 2 != 0 || (MathUtilities.calculateLength(sme.getSP(), sme.getEP()) < 4.0f)) {
                    //mark for removal
                    segsToRemove.add(sme);
                }

            }

        }

        // Removal happens after the loops because removing from s while iterating it would throw
        // ConcurrentModificationException. A segment marked by several walls appears several times
        // here, and each extra remove finds nothing, since matching is by identity.
        for (SnapManagerEdge sme : segsToRemove) {
            s.remove(sme);
        }

    }

    public ArrayList<SnapManagerEdge> createAllSegments(ArrayList<SnapManagerEdge> seglist, ArrayList<Point3f> axisalignedPoints) {
        // SnapManagerEdge does not override equals or hashCode, so keys match by identity and
        // keySet order is not fixed. Only edges that received at least one crossing become keys
        // and reach the output.
        HashMap<SnapManagerEdge, ArrayList<Point3f>> hm = new HashMap<SnapManagerEdge, ArrayList<Point3f>>();
        //now go ahead and take all the points out to form the new segments
        Point3f[] bounds = MathUtilities.calcAxisAlignedBoundingRectXY(axisalignedPoints);
        QTreeNode root = new QTreeNode(new float[]{bounds[0].x, bounds[0].y, bounds[1].x, bounds[1].y});
        ArrayList<SnapManagerEdge> finalSegs = new ArrayList<SnapManagerEdge>();

        // Every ordered pair is tested, so each crossing is reported twice per pair; graphEdge's
        // tolerance merges these repeats.
        for (SnapManagerEdge e : seglist) {
            for (SnapManagerEdge e2 : seglist) {
                if (e != e2) {
                    Point3f p = MathUtilities.getIntersectionPoint(e.getSP(), e.getEP(), e2.getSP(), e2.getEP());
                    if (p != null) {
                        graphEdge(e, p, hm);
                        graphEdge(e2, p, hm);
                    }
                }
            }
        }


        //now collect the points into segments
        for (SnapManagerEdge sme : hm.keySet()) {

            ArrayList<Point3f> pointsOnSegment = hm.get(sme);

            //remove the segment endpoints - we want ONLY intersecting points

            ArrayList<Point3f> pointsToRemove = new ArrayList<Point3f>();

            for (Point3f p : pointsOnSegment) {
                // Points within 0.02 of the start or 0.10 of the end are treated as the segment's
                // own endpoints and are not split points.
                if (p.distance(sme.getSP()) < 0.02f || p.distance(sme.getEP()) < 0.10f) {
                    pointsToRemove.add(p);
                }
            }

            for (Point3f p : pointsToRemove) {
                pointsOnSegment.remove(p);
            }
            // When only endpoint crossings remained, the original edge object is passed through
            // unchanged.
            if (pointsOnSegment.size()==0){
                finalSegs.add(sme);
            }else{
                // This greedy nearest-point walk orders split points from the start. Example:
                // start (0,0), end (10,0), points at x=7 and x=3 gives segments 0–3, 3–7, and a
                // final 7–10.
                Point3f last = sme.getSP();
                while (pointsOnSegment.size() > 0) {
                    float minmind = Float.MAX_VALUE;
                    Point3f minp = null;
                    for (Point3f p : pointsOnSegment) {
                        float d = p.distance(last);
                        if (d < minmind) {
                            minmind = d;
                            minp = p;
                        }
                    }

                    // These are copies, so output segments share no point objects with the walls'
                    // outline edges.
                    SnapManagerEdge nsme = new SnapManagerEdge(new Point3f(last), new Point3f(minp));
                    finalSegs.add(nsme);

                    pointsOnSegment.remove(minp);
                    last = minp;
                }

                // This closes the chain from the last split point to the original end point.
                SnapManagerEdge finalOne = new SnapManagerEdge(new Point3f(last), new Point3f(sme.getEP()));
                finalSegs.add(finalOne);

            }

        }

        return finalSegs;
    }

    /**
     * Records p on e's list, creating the list on first use, unless a point within 0.02 of it is
     * already there. Repeated and near-equal crossings therefore become one split point.
     */
    private void graphEdge(SnapManagerEdge e, Point3f p, HashMap<SnapManagerEdge, ArrayList<Point3f>> map) {
        boolean found = false;
        ArrayList<Point3f> intersectionPoints = map.get(e);
        if (intersectionPoints == null) {
            intersectionPoints = new ArrayList<Point3f>();
            map.put(e, intersectionPoints);
        }
        Iterator iter = intersectionPoints.iterator();
        while (iter.hasNext() && !found) {
            Point3f thisPoint = (Point3f) iter.next();
            if (MathUtilities.isSamePoint(thisPoint, p, 0.02f)) {
                found = true;
            }
        }

        if (!found) {
            // This stores a copy, so later changes to the caller's point do not move the recorded
            // crossing.
            intersectionPoints.add(new Point3f(p));
        }
    }


    public ArrayList<SnapManagerEdge> getSnapBoundary() {
        return snapEdges;
    }


    public void paint(Graphics g, Matrix4f docMatrix) {
        // plot each segment
        for (SnapManagerEdge sme : snapEdges) {
            // This works on copies because docMatrix.transform changes points in place, and the
            // stored snap segments must keep their world coordinates.
            Point3f sp = new Point3f(sme.getSP());
            Point3f ep = new Point3f(sme.getEP());

            Point3f mp = MathUtilities.calculateMidpoint(sp, ep);

            // jitter the midpoint so overlapping segments can be told apart
            mp.x+=(float)Math.random();
            // Each axis gets an offset in [0,1) in model units before the document transform, so
            // its on-screen size depends on the zoom.
            mp.y+=(float)Math.random();

            docMatrix.transform(mp);
            docMatrix.transform(sp);
            docMatrix.transform(ep);

            g.setColor(Color.ORANGE);
            g.drawLine((int) sp.x, (int) sp.y, (int) ep.x, (int) ep.y);
            g.setColor(Color.BLACK);
            // Each 4-pixel dot is offset by 2 so it is centred on the truncated screen point.
            g.fillOval((int) sp.x - 2, (int) sp.y - 2, 4, 4);
            g.fillOval((int) ep.x - 2, (int) ep.y - 2, 4, 4);
            g.setColor(Color.blue);
            g.fillOval((int) mp.x - 2, (int) mp.y - 2, 4, 4);

            g.drawLine((int) sp.x, (int) sp.y, (int) mp.x, (int) mp.y);
            g.drawLine((int) ep.x, (int) ep.y, (int) mp.x, (int) mp.y);

        }

    }

    public ArrayList<BasicArchWall> getArchWalls() {
        return archWalls;
    }


    /**
     * Stores its two endpoint references as given, without copying. Its QTreeUserObject methods
     * return fixed values or do nothing: it never reports as a block reference, as deleted, or as
     * painted in DXF.
     */
    public final class SnapManagerEdge implements QTreeUserObject {

        private Point3f sp, ep;
        private boolean painted = false;

        public SnapManagerEdge(Point3f sp, Point3f ep) {
            this.sp = sp;
            this.ep = ep;
        }

        public Point3f getSP() {
            return sp;
        }

        public Point3f getEP() {
            return ep;
        }


        public void setSP(Point3f sp) {
            this.sp = sp;
        }

        public void setEP(Point3f ep) {
            this.ep = ep;
        }

        public boolean isBref() {
            return false;
        }

        public boolean shouldPaintInDXF() {
            return false;
        }

        public boolean didPaint() {
            return painted;
        }

        protected void setPainted(boolean b) {
            this.painted = b;
        }


        /**
         * Returns the two corners of the XY bounding rectangle flattened into four floats, the
         * same layout used for the root QTreeNode in createAllSegments.
         */
        public float[] getBounds() {
            ArrayList<Point3f> lp = new ArrayList<Point3f>();
            lp.add(sp);
            lp.add(ep);
            Point3f[] bounds = MathUtilities.calcAxisAlignedBoundingRectXY(lp);
            return new float[]{bounds[0].x, bounds[0].y, bounds[1].x, bounds[1].y};

        }

        public boolean isDeleted() {
            return false;
        }

        public void setVisible(boolean b) {
            //do nothing
        }


        public String toString() {
            return "SnapManagerEdge: " + sp + ":" + ep;
        }


        public void paint(Graphics2D g2d, Transform3D transform3D, ArrayList<DXFObject> arrayList) {
        }

        public void paint(Graphics2D g2d, Transform3D transform3D, Matrix4f rowmajorMatrix, ArrayList<DXFBref> bref) {
        }

    }

}
