/*
 * Keeps a circular arc as center, radius, start and end angles in radians, and its plane normal.
 * It converts them into a degree-based arc for the parser. The emit method rewrites the stored
 * angles in place, so getters called afterwards see degrees, possibly mirrored, rather than the
 * constructor values.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.tools.newimport.assets.RealDWG;

public class IceAcDbArc extends IceAcDbCurve {

    private Point3f center;
    private float startAngle;
    private float endAngle;
    private float radius;
    private Vector3f normal;

    public IceAcDbArc() {
    }

    public IceAcDbArc(int handle, int blockid, int layerid, float xCent, float yCent, float zCent, float radius, float startAngle, float endAngle, float xNorm, float yNorm, float zNorm) {
        super(handle, blockid, layerid);
        center = new Point3f(xCent, yCent, zCent);
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        normal = new Vector3f(xNorm, yNorm, zNorm);
    }

    public Point3f getCenter() {
        return center;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public float getRadius() {
        return radius;
    }

    public Vector3f getNormal() {
        return normal;
    }

    @Override
    public String toString() {
        return super.toString() + " Center: " + center + " Radius: " + radius + " StartAngle: " + startAngle + " EndAngle: " + endAngle;
    }

    @Override public void addEntityToDXFEntity(OptimizedDXFParser p, RealDWG dwg, String layerName, Unit unit) {
        // The fields are overwritten, not copied, so every call converts whatever the fields hold
        // at that moment.
        startAngle = (float) Math.toDegrees(startAngle);
        endAngle = (float) Math.toDegrees(endAngle);
        //Mirror the angles of arcs whose normal points down the z axis
        if(MathUtilities.isSameFloat(normal.z, -1f, 0.001f)){
            float temp = endAngle;
            endAngle = 180 - startAngle;
            startAngle = 180 - temp;
        }

        // Center and radius are scaled by the unit factor, while the angles are passed unscaled.
        p.addArc(new Point3f((float)(this.center.x * unit.getFactor()), (float)(this.center.y * unit.getFactor()), (float)(this.center.z * unit.getFactor())), (float)(this.radius * unit.getFactor()), startAngle, endAngle, layerName);
    }
}
