/*
 * Mesh made of a vertex array and faces that index into it, emitted as the individual edges of
 * each face. Vertex indices are 1-based, and a negative index marks an edge that starts at that
 * vertex as hidden. An index of 0 marks an unused corner.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.dalmedex.tools.newimport.assets.RealDWG;

public class IceAcDbPolyFaceMesh extends IceAcDbEntity {

	private int numFaces;
	private int numVertices;
	private Point3f[] vertices;
	/**
	 * Each row is read as exactly four indices, and numFaces rows are read, so faces must have at
	 * least that many rows of length 4.
	 */
	private int[][] faces;

	public IceAcDbPolyFaceMesh() {
	}

	public IceAcDbPolyFaceMesh(int handle, int blockid, int layerid, int numFaces, int numVertices, Point3f[] vertices,
			int[][] faces) {
		super(handle, blockid, layerid);
		this.numFaces = numFaces;
		this.numVertices = numVertices;
		this.vertices = vertices;
		this.faces = faces;
	}

	public int getNumFaces() {
		return numFaces;
	}

	public int getNumVertices() {
		return numVertices;
	}

	public Point3f[] getVertices() {
		return vertices;
	}

	public int[][] getFaces() {
		return faces;
	}

	@Override
	public String toString() {
		return super.toString() + " NumOfVertices: " + numVertices + " NumOfFaces: " + numFaces;
	}

	@Override
	public void addEntityToDXFEntity(OptimizedDXFParser p, RealDWG dwg, String layerName, Unit unit) {
		Point3f[] pts = new Point3f[vertices.length];
		// Index 0 is skipped because faces count from 1, so pts[0] stays null and is never used as
		// an endpoint.
		for (int i = 1; i < vertices.length; i++) {
			pts[i] = new Point3f(
					(float) (this.vertices[i].x * unit.getFactor()),
					(float) (this.vertices[i].y * unit.getFactor()),
					(float) (this.vertices[i].z * unit.getFactor()));
		}
		for (int i = 0; i < numFaces; i++) {
			final int[] face = faces[i];
			for (int f = 0; f < 4; f++) {
				final int v0 = face[f];
				// A triangle leaves its fourth corner at 0, so its third edge closes back to the first.
				final int v1 = (f == 2 && face[3] == 0) ? face[0] : face[(f + 1) % 4];
				// For example, face {1, 2, -3, 4} draws 1-2, 2-3 and 4-1. The edge from -3 to 4 is
				// hidden, while -3 as an end uses Math.abs. A triangle {1, 2, 3, 0} draws 1-2, 2-3
				// and 3-1.
				if (v0 > 0 && v1 != 0) {
					p.addLine(pts[v0], pts[Math.abs(v1)], layerName);
				}
			}
		}
	}
}
