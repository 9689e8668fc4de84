/*
 * Straight segment between two points. It is scaled by the unit factor and sent to the parser only
 * if its scaled length reaches the parser's minimum line length. The start point can be replaced
 * after construction, but the end point cannot.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.tools.newimport.assets.RealDWG;

public class IceAcDbLine extends IceAcDbCurve {

	private Point3f startPoint;
	private Point3f endPoint;

	public IceAcDbLine() {
	}

	public IceAcDbLine(int handle, int blockid, int layerid, float x0, float y0, float z0, float x1, float y1,
			float z1) {
		super(handle, blockid, layerid);
		startPoint = new Point3f(x0, y0, z0);
		endPoint = new Point3f(x1, y1, z1);
	}

	public Point3f getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Point3f p) {
		this.startPoint = p;
	}

	public Point3f getEndPoint() {
		return endPoint;
	}

	@Override
	public String toString() {
		return super.toString() + " Start Point: " + startPoint + "  End Point: " + endPoint;
	}

	@Override public void addEntityToDXFEntity(OptimizedDXFParser p, RealDWG dwg, String layerName, Unit unit) {
		Point3f start = new Point3f((float)(this.startPoint.x * unit.getFactor()), (float)(this.startPoint.y * unit.getFactor()), (float)(this.startPoint.z * unit.getFactor()));
		Point3f end = new Point3f((float)(this.endPoint.x * unit.getFactor()), (float)(this.endPoint.y * unit.getFactor()), (float)(this.endPoint.z * unit.getFactor()));
        // The threshold applies after scaling. For example, a 0.5 long line at factor 0.001
        // becomes 0.0005 and is dropped if the minimum is 0.001.
        if(Math.abs(MathUtilities.calculateLength(start, end)) >= p.getMinLineLength()) {
            p.addLine(start, end, layerName);
        }
	}
}
