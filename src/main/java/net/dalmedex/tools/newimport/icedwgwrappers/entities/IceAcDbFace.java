/*
 * Four-cornered face whose edges are drawn as individual lines, each edge gated by its own
 * visibility flag. Corners are scaled by the unit factor before the length check. Edges shorter
 * than the parser's minimum line length are dropped.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.tools.newimport.assets.RealDWG;

public class IceAcDbFace extends IceAcDbEntity {

    private Point3f points[] = new Point3f[4];
    private boolean[] visible;

    public IceAcDbFace() {
    }

    /**
     * corners is a flat array of x, y, z triples, so it needs at least 12 floats. visibility[i]
     * controls the edge from corner i to corner i+1 and needs 4 entries.
     */
    public IceAcDbFace(int handle, int blockid, int layerid, float[] corners, boolean[] visibility) {
        super(handle, blockid, layerid);
        for (int i = 0; i < 4; i++) {
            points[i] = new Point3f(corners[3 * i], corners[3 * i + 1], corners[3 * i + 2]);
        }
        visible = visibility;
    }

    public Point3f[] getPoints() {
        return points;
    }

    public boolean[] getVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return super.toString() + " V0: " + points[0] + " V1: " + points[1] + " V2: " + points[2] + " V3: " + points[3];
    }

    @Override public void addEntityToDXFEntity(OptimizedDXFParser p, RealDWG dwg, String layerName, Unit unit) {
        for(int i = 0; i < 4; i++){
            if(this.visible[i]){
                Point3f start = new Point3f((float)(this.points[i].x * unit.getFactor()), (float)(this.points[i].y * unit.getFactor()), (float)(this.points[i].z * unit.getFactor()));
                // The modulo makes edge 3 run from corner 3 back to corner 0, which closes the
                // quad.
                Point3f end = new Point3f((float)(this.points[(i + 1) % 4].x * unit.getFactor()), (float)(this.points[(i + 1) % 4].y * unit.getFactor()), (float)(this.points[(i + 1) % 4].z * unit.getFactor()));
                // A triangle stored with corners 2 and 3 equal gives a zero-length edge 2, and
                // this check drops it.
                if(Math.abs(MathUtilities.calculateLength(start, end)) >= p.getMinLineLength()) {
                    p.addLine(start, end, layerName);
                }
            }
        }
    }
}
