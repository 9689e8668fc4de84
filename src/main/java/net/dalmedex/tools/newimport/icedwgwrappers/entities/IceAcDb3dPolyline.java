/*
 * Holds a 3D polyline as an array of points built from parallel x, y and z arrays, plus the
 * inherited closed flag. When emitted, each segment is scaled by the unit factor and handed to the
 * parser as a separate line, not as one polyline. The stored points are never modified.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.dalmedex.tools.newimport.assets.RealDWG;

public class IceAcDb3dPolyline extends IceAcDbCurve {

    private Point3f[] vertices;

    public IceAcDb3dPolyline() {
    }

    /**
     * All three arrays are read at the same index up to xValues.length, so y and z must be at
     * least that long. With zero entries the polyline is empty and later emits nothing.
     */
    public IceAcDb3dPolyline(int handle, int blockid, int layerid, boolean isClosed, float[] xValues, float[] yValues, float[] zValues) {
        super(handle, blockid, layerid);
        this.setClosed(isClosed);
        vertices = new Point3f[xValues.length];
        for (int i = 0; i < xValues.length; i++) {
            vertices[i] = new Point3f(xValues[i], yValues[i], zValues[i]);
        }
    }

    public Point3f[] getVertices() {
        return vertices;
    }

    @Override
    public String toString() {
        return super.toString() + " NumOfVertices: " + vertices.length;
    }

    @Override public void addEntityToDXFEntity(OptimizedDXFParser p, RealDWG dwg, String layerName, Unit unit) {
        // Each pair of neighbouring vertices becomes one scaled line. For example, 4 vertices give
        // 3 lines, and a single vertex draws nothing. A closed polyline also gets a line from the
        // last vertex back to the first.
        for(int i = 0; i < this.vertices.length - 1; i++){
            p.addLine(new Point3f((float)(this.vertices[i].x * unit.getFactor()), (float)(this.vertices[i].y * unit.getFactor()), (float)(this.vertices[i].z * unit.getFactor())), new Point3f((float)(this.vertices[i + 1].x * unit.getFactor()), (float)(this.vertices[i + 1].y * unit.getFactor()), (float)(this.vertices[i + 1].z * unit.getFactor())), layerName);
        }
        // Two vertices are excluded because their closing segment would duplicate the only edge in
        // reverse.
        if (this.isClosed() && this.vertices.length > 2) {
            // The closing line runs last to first, so with 4 vertices it is the fourth line and
            // ends where the first one starts.
            Point3f last = this.vertices[this.vertices.length - 1];
            Point3f first = this.vertices[0];
            p.addLine(new Point3f((float)(last.x * unit.getFactor()), (float)(last.y * unit.getFactor()), (float)(last.z * unit.getFactor())), new Point3f((float)(first.x * unit.getFactor()), (float)(first.y * unit.getFactor()), (float)(first.z * unit.getFactor())), layerName);
        }
    }
}
