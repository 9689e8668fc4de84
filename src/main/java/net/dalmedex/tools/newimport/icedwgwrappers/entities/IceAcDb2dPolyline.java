/*
 * Stores an open or closed chain of 3D points, built from three parallel coordinate arrays, and
 * turns it into scaled line segments for the DXF parser. The constructor fixes both the points and
 * the closed flag. addEntityToDXFEntity reads them only, so it can be called more than once with
 * the same result.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.dalmedex.tools.newimport.assets.RealDWG;

public class IceAcDb2dPolyline extends IceAcDbCurve {

	private Point3f[] vertices;

	public IceAcDb2dPolyline() {
	}

	/**
	 * The point count comes from xValues.length, so yValues and zValues must hold at least as many
	 * entries, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public IceAcDb2dPolyline(int handle, int blockid, int layerid, boolean isClosed, float[] xValues, float[] yValues,
			float[] zValues) {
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
		// Joins consecutive vertices. n vertices give n-1 lines, and zero or one vertex gives
		// none; a closed polyline also joins the last vertex back to the first. Every coordinate
		// is multiplied by the unit factor.
		for (int i = 0; i < vertices.length - 1; i++) {
			p.addLine(new Point3f((float)(this.vertices[i].x * unit.getFactor()), (float)(this.vertices[i].y * unit.getFactor()), (float)(this.vertices[i].z * unit.getFactor())), new Point3f((float)(this.vertices[i + 1].x * unit.getFactor()), (float)(this.vertices[i + 1].y * unit.getFactor()), (float)(this.vertices[i + 1].z * unit.getFactor())), layerName);
		}
		// A closing line is drawn only for three or more vertices, because with two it would
		// retrace the single segment already drawn.
		if (isClosed() && vertices.length > 2) {
			int last = vertices.length - 1;
			p.addLine(new Point3f((float)(this.vertices[last].x * unit.getFactor()), (float)(this.vertices[last].y * unit.getFactor()), (float)(this.vertices[last].z * unit.getFactor())), new Point3f((float)(this.vertices[0].x * unit.getFactor()), (float)(this.vertices[0].y * unit.getFactor()), (float)(this.vertices[0].z * unit.getFactor())), layerName);
		}
	}
}
