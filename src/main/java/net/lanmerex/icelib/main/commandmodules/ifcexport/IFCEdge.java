/*
 * A 3D line segment between two points, with a cached length, a planar angle, and equality that
 * ignores direction. Edges compare by x coordinates in descending order, and reversed edges count
 * as the same edge in compareTo, equals and hashCode alike.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import org.openmali.vecmath2.Point3f;

public class IFCEdge implements Comparable<IFCEdge> {

    /**
     * The first constructor stores the points it is given, not copies of them, so mutating them
     * afterwards leaves the cached length stale.
     */
    Point3f ps;
    Point3f pe;
    private float  length;

    public IFCEdge(Point3f startPoint, Point3f endPoint) {
        this.ps = startPoint;
        this.pe = endPoint;
        calculateLength();
    }

    public IFCEdge(IFCEdge line) {
        // Unlike the point constructor, this one clones both points, so the copy shares no state
        // with the source.
        this.ps = line.ps.clone();
        this.pe = line.pe.clone();
        calculateLength();
    }

    public IFCEdge clone() {
        return new IFCEdge(this);
    }

    private void calculateLength() {
        // Euclidean distance, computed once at construction. For example, (0,0,0) to (3,4,0) gives
        // 5.
        this.length = (float) Math.sqrt((pe.x() - ps.x()) * (pe.x() - ps.x()) + (pe.y() - ps.y()) * (pe.y() - ps.y()) + (pe.z() - ps.z()) * (pe.z() - ps.z()));
    }

    public float getLength() {
        return this.length;
    }

    /**
     * @return the angle of line in degrees, e.g. right side is 0 degrees, up is 90, left is 180,
     *         etc.
     */
    public float getAngle() {
        // Only x and y are used, so z is ignored. For example, from (0,0) to (0,-1), atan2 gives
        // -90, which is shifted to 270.
        float angle = (float) ((float) Math.atan2(pe.y() - ps.y(), pe.x() - ps.x()) * (180 / Math.PI));
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    @Override
    public int compareTo(IFCEdge o) {
        // Distinct edges sort by start x descending, then end x descending, then by y and z
        // descending (start before end). Equal x values never
        // yield 0 unless the edges are equal.
        if ((o.ps.equals(this.ps) && o.pe.equals(this.pe)) || (o.ps.equals(this.pe) && o.pe.equals(this.ps))) {
            return 0;
        }
        if (!this.equals(o)) {
            if (o.ps.x() > this.ps.x()) {
                return 1;
            }
            else if (o.ps.x() == this.ps.x()) {
                if (o.pe.x() > this.pe.x()) {
                    return 1;
                }
                else if (o.pe.x() == this.pe.x()) {
                    // o is compared against this, so larger y or z values sort first. This matches
                    // the descending order used for x.
                    int c = Float.compare(o.ps.y(), this.ps.y());
                    if (c == 0) {
                        c = Float.compare(o.pe.y(), this.pe.y());
                    }
                    if (c == 0) {
                        c = Float.compare(o.ps.z(), this.ps.z());
                    }
                    if (c == 0) {
                        c = Float.compare(o.pe.z(), this.pe.z());
                    }
                    return c;
                }
                else {
                    return -1;
                }
            }
            return -1;
        }
        else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IFCEdge) {
            final IFCEdge other = (IFCEdge) obj;

            if (other.ps.equals(ps) && other.pe.equals(pe)) {
                return true;
            }
            if (other.ps.equals(pe) && other.pe.equals(ps)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The coordinates are summed, so swapping start and end gives the same hash; reversed
        // edges are equal and must hash alike.
        return (int) (ps.x() * 111 + pe.x() * 111 + ps.y() * 11 + pe.y() * 11 + ps.z() + pe.z());
    }

    public String toString() {
        return "[ " + ps.toString() + " , " + pe.toString() + " ]";
    }

}
