/*
 * Single 3D position. Since it is emitted through addLine, it appears as a tiny line starting at
 * the scaled point.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.dalmedex.tools.newimport.assets.RealDWG;

public class IceAcDbPoint extends IceAcDbEntity {

    private Point3f position;

    public IceAcDbPoint() {
    }

    public IceAcDbPoint(int handle, int blockid, int layerid, float x, float y, float z) {
        super(handle, blockid, layerid);
        this.position = new Point3f(x, y, z);
    }

    public Point3f getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return super.toString() + " Position: " + position;
    }

    @Override public void addEntityToDXFEntity(OptimizedDXFParser p, RealDWG dwg, String layerName, Unit unit) {
        Point3f start = new Point3f((float)(this.position.x * unit.getFactor()), (float)(this.position.y * unit.getFactor()), (float)(this.position.z * unit.getFactor()));
        // The end point is offset by the minimum line length on every axis. For example, a minimum
        // of 0.01 at (1, 2, 3) gives (1.01, 2.01, 3.01). The resulting length is about 1.73 times
        // the minimum, so it exceeds the length threshold the other entities use.
        Point3f end = new Point3f();
        end.x = start.x + p.getMinLineLength();
        end.y = start.y + p.getMinLineLength();
        end.z = start.z + p.getMinLineLength();
        p.addLine(start, end, layerName);
    }
}
