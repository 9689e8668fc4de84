/*
 * Builds a flat rectangular grid of lines at the minimum y of a bounding box. One point array
 * holds segment endpoints. It starts with xGrid + 1 lines running along z at evenly spaced x,
 * followed by zGrid + 1 lines running along x at evenly spaced z. These are attached with black
 * pooled coloring attributes and width-1 lines. If either count is zero or negative, the shape
 * gets no geometry or appearance.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;

public class LineGrid extends Shape3D {

	public LineGrid(Point3f minBounds, Point3f maxBounds, int xGrid, int zGrid) {
		if (xGrid > 0  && zGrid > 0) {
			// Each line takes two endpoints. Example: xGrid 2 and zGrid 3 give 3*2 + 4*2 = 14
			// points, which is 7 lines.
			Point3f[]				points = new Point3f[(xGrid + 1) * 2 + (zGrid + 1) * 2];
			LineArray				lines;
			Appearance				appear;
			
			for (int i = 0; i < xGrid + 1; i++) {
				// Example: with x from 0 to 10 and xGrid 2, i = 0, 1, 2 gives x = 0, 5, 10.
				points[2 * i] = new Point3f(i * (maxBounds.x - minBounds.x) / xGrid + minBounds.x, minBounds.y, minBounds.z);
				points[2 * i + 1] = new Point3f(i * (maxBounds.x - minBounds.x) / xGrid + minBounds.x, minBounds.y, maxBounds.z);
			}
			for (int i = 0; i < zGrid + 1; i++) {
				// The z-spaced lines start after the 2 * (xGrid + 1) slots used by the x-spaced
				// lines.
				points[2 * (xGrid + 1) + 2 * i] = new Point3f(minBounds.x, minBounds.y, i * (maxBounds.z - minBounds.z) / zGrid + minBounds.z);
				points[2 * (xGrid + 1) + 2 * i + 1] = new Point3f(maxBounds.x, minBounds.y, i * (maxBounds.z - minBounds.z) / zGrid + minBounds.z);
			}
			
			lines = new LineArray(points.length);
			lines.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(points));
			setGeometry(lines);
			
			ColoringAttributes	ca = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0,0,0), ColoringAttributes.NICEST);
			LineAttributes		la = new LineAttributes(1, LineAttributes.PATTERN_SOLID, false);
			
			appear = new Appearance();
			appear.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0.0f));
			appear.setColoringAttributes(ca);
			appear.setLineAttributes(la);
			
			this.setAppearance(appear);
		}
	}

}
