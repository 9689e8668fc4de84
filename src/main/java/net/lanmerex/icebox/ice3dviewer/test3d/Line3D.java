/*
 * Builds a shape that draws a single straight segment between two points. The appearance uses line
 * polygon mode with no culling, a depth test passing on less or equal, a mid-gray colour and a
 * solid line two pixels wide.
 */
package net.lanmerex.icebox.ice3dviewer.test3d;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;

public class Line3D extends Shape3D {
	
	/**
	 * p1 and p2 are put into the coordinate array as given, not copied.
	 */
	public Line3D(Point3f p1, Point3f p2) {
		Point3f[] coordinates = new Point3f[] {
				p1, p2
			};
			// Two vertices make one line segment.
			LineArray lineArray = new LineArray(coordinates.length);
			lineArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(coordinates));

			Appearance lineAppearance = new Appearance();

			new Material(false);

			PolygonAttributes pa_line = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0f);
			lineAppearance.setPolygonAttributes(pa_line);

			RenderingAttributes ra_line =
				Ice3dAppearance.getNewOrExistingRenderingAttributes(
					true,
					true,
					0f,
					TestFunction.LESS_OR_EQUAL);

			ColoringAttributes color_line = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0.5f, 0.5f, 0.5f), ColoringAttributes.NICEST);
			// The width given here as 3 is replaced right after, so the drawn width is 2.
			LineAttributes line_line = new LineAttributes(3f, LineAttributes.PATTERN_SOLID, false);
			line_line.setLineWidth(2f);

			lineAppearance.setRenderingAttributes(ra_line);
			lineAppearance.setColoringAttributes(color_line);
			lineAppearance.setLineAttributes(line_line);

			setGeometry(lineArray);
			setAppearance(lineAppearance);
	}
}
