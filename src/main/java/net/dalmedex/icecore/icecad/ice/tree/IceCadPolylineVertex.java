package net.dalmedex.icecore.icecad.ice.tree;

/**
 * One vertex of a 2D polyline boundary as CAD keeps it: a position (x, y) in the plane of the
 * entity, and the bulge of the segment that starts at the vertex (0 for a straight segment; the
 * tangent of a quarter of the arc's included angle otherwise, negative for a clockwise arc).
 */
public class IceCadPolylineVertex {

    private final double x;
    private final double y;
    private final double bulge;

    public IceCadPolylineVertex(double x, double y, double bulge) {
        this.x = x;
        this.y = y;
        this.bulge = bulge;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getBulge() {
        return bulge;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IceCadPolylineVertex)) {
            return false;
        }
        IceCadPolylineVertex that = (IceCadPolylineVertex) o;
        return Double.compare(x, that.x) == 0 && Double.compare(y, that.y) == 0
                && Double.compare(bulge, that.bulge) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(x);
        bits = 31 * bits + Double.doubleToLongBits(y);
        bits = 31 * bits + Double.doubleToLongBits(bulge);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", bulge " + bulge + ")";
    }
}
