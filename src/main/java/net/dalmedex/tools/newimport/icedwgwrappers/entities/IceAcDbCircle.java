package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.dalmedex.tools.newimport.assets.RealDWG;

/**
 * Circle with a center and a radius, emitted to the parser with both scaled by the unit factor.
 * The normal field is exposed through a getter but never takes part in emitting.
 */
public class IceAcDbCircle extends IceAcDbCurve {

	private Point3f center;
	private Vector3f normal;
	private float radius;

	public IceAcDbCircle() {

	}

	public IceAcDbCircle(int handle, int blockid, int layerid, float centX, float centY, float centZ, float radius) {
		super(handle, blockid, layerid);
		center = new Point3f(centX, centY, centZ);
		this.radius = radius;
	}

	public Point3f getCenter() {
		return center;
	}

	public Vector3f getNormal() {
		return normal;
	}

	public float getRadius() {
		return radius;
	}

	@Override
	public String toString() {
		return super.toString() + " Center: " + center + " Radius: " + radius;
	}

	@Override public void addEntityToDXFEntity(OptimizedDXFParser p, RealDWG dwg, String layerName, Unit unit) {
		// Only the center and radius are multiplied. For example, radius 500 with factor 0.01
		// gives 5, and center (100, 0, 0) gives (1, 0, 0).
		p.addCircle(new Point3f((float)(this.center.x * unit.getFactor()), (float)(this.center.y * unit.getFactor()), (float)(this.center.z * unit.getFactor())), (float)(this.radius * unit.getFactor()), layerName);
	}
}
