/*
 * Lightweight 2D polyline kept as separate x and y arrays with a vertex count and a closed flag.
 * It is emitted as one polyline call with scaled copies of the coordinates rather than as separate
 * lines.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.dalmedex.tools.newimport.assets.RealDWG;

public class IceAcDbPolyline extends IceAcDbCurve {

	private int numVerts;
	/**
	 * Set to 1 for closed and 0 for open by the full constructor; it stays -1 only after the
	 * no-arg constructor.
	 */
	int pLineFlag = -1;
	float[] xValues = null;
	float[] yValues = null;

	public IceAcDbPolyline() {
	}

	public IceAcDbPolyline(int handle, int blockid, int layerid, int numverts, boolean closed, float[] xPos,
			float[] yPos) {
		super(handle, blockid, layerid);
		this.numVerts = numverts;
		setClosed(closed);
		if (closed == true)
			pLineFlag = 1;
		else
			pLineFlag = 0;
		xValues = xPos;
		yValues = yPos;
	}

	@Override
	public String toString() {
		return super.toString() + " NumOfVertex: " + numVerts;
	}

	@Override
	public void addEntityToDXFEntity(OptimizedDXFParser p, RealDWG dwg, String layerName, Unit unit) {
		// Scaled values go into new arrays, so the stored coordinates never change and repeated
		// calls don't compound the factor.
		float[] scaledX = new float[xValues.length];
		float[] scaledY = new float[yValues.length];

		for (int i = 0; i < xValues.length; i++) {
			scaledX[i] = (float)(xValues[i] * unit.getFactor());
		}

		for (int i = 0; i < yValues.length; i++) {
			scaledY[i] = (float)(yValues[i] * unit.getFactor());
		}

		// numVerts is passed as stored and is not checked against the array lengths.
		p.addLWPolyLine(numVerts, pLineFlag, scaledX, scaledY, layerName);
	}
}
