/*
 * Groups an object's snapping edges, snap points and snapping rules in three untyped Vectors and
 * answers whether any edge or point carries a given SnapKey. Every lookup walks its Vector in
 * order and matches through each entity's SnapKey.match, so a key can be found through either an
 * edge or a point.
 */
package net.lanmerex.icelib.main.snapping;

import java.util.Iterator;
import java.util.Vector;

/**
 * Cloning gives three new Vectors that still hold the same edge, point and rule objects, because
 * Vector.clone copies only the element references.
 */
public class SnappingData implements Cloneable {
    private Vector snappingEdges = new Vector();
    private Vector snappingPoints = new Vector();
    private Vector snappingRules = new Vector();

    /**
     * The passed Vectors replace the empty ones created by the field initialisers and are kept by
     * reference, so outside changes to them show up here.
     */
    public SnappingData(Vector se, Vector sp, Vector sr) {
        snappingEdges = se;
        snappingPoints = sp;
        snappingRules = sr;
    }

    /**
     * True as soon as either edges or points hold a match; edges are searched first.
     */
    public boolean containsKey(SnapKey key) {
        return (containsEdge(key) || containsPoint(key));
    }

    /**
     * Returns the first edge, in Vector order, whose key matches, or null when none does; every
     * element must be a SnappingEdge or the cast throws.
     */
    public SnappingEdge getSnappingEdge(SnapKey key) {
        SnappingEdge edge;
        for (Iterator it = snappingEdges.iterator(); it.hasNext();) {
            edge = (SnappingEdge) it.next();
            if (edge.getSnapInfo().match(key)) return edge;
        }
        return null;
    }

    public boolean containsEdge(SnapKey key) {
        SnappingEdge edge;
        for (Iterator it = snappingEdges.iterator(); it.hasNext();) {
            edge = (SnappingEdge) it.next();
            if (edge.getSnapInfo().match(key)) return true;
        }
        return false;
    }

    /**
     * Every element of the points Vector must be a SnapPoint, or the cast throws.
     */
    public boolean containsPoint(SnapKey key) {
        SnapPoint point;
        for (Iterator it = snappingPoints.iterator(); it.hasNext();) {
            point = (SnapPoint) it.next();
            if (point.getSnapInfo().match(key)) return true;
        }
        return false;
    }

    public Object clone() {
        return new SnappingData((Vector)this.snappingEdges.clone(), (Vector)this.snappingPoints.clone(), (Vector)this.snappingRules.clone());
    }

    public Vector getSnappingEdges() {
        return snappingEdges;
    }

    public void setSnappingEdges(Vector v) {
        snappingEdges = v;
    }

    public Vector getSnappingPoints() {
        return snappingPoints;
    }

    public void setSnappingPoints(Vector v) {
        snappingPoints = v;
    }

    public Vector getSnappingRules() {
        return snappingRules;
    }

    public void setSnappingRules(Vector v) {
        snappingRules = v;
    }

    public String toString() {
        return "SnappingData: \nedges: " + this.snappingEdges + " \npoints: " + this.snappingPoints + "\nrules: " + this.snappingRules;
    }

}
