/*
 * Draws preview lines in the 3D view for code that draws through PlanCanvas. The constructor puts
 * one Shape3D under a TransformGroup set from the view matrix and attaches the group to the
 * preview branch. Each drawLines call replaces that shape's appearance and geometry, so only the
 * latest polyline is shown. drawLine goes through drawLines with width 4, and destroyPreviewLines
 * detaches both the group and the shape.
 */
package net.lanmerex.icebox.canvas3d;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.appviews.pointrenders.PlanCanvas;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.Render3D;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;

public class Render3DCanvas implements PlanCanvas {

	private Render3D render3D = null;
	private Shape3D lines = new Shape3D();
	private TransformGroup realLineTransformGroup;

	public Render3DCanvas(Render3D render3D) {
		this.render3D = render3D;

		Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();

		// Multiplying the identity by the view matrix yields a copy of it. The transform is set
		// once here, and this class does not update it afterwards.
		Matrix4f matrix = new Matrix4f();
		matrix.setIdentity();
		matrix.mul(viewMatrix);
		realLineTransformGroup = new TransformGroup();

		Transform3D transform = new Transform3D();

		transform.set(matrix);

		realLineTransformGroup.setTransform(transform);

		lines = new Shape3D(null, new Appearance());
		lines.setName("lines");
		// A one-vertex placeholder geometry that stays in place until drawLines sets real
		// geometry.
		LineArray pointArray = new LineArray(1);
		lines.setGeometry(pointArray);
		realLineTransformGroup.addChild(lines);
		render3D.getControlView3D().getPreviewBranch().addChild(realLineTransformGroup);
	}

	public TransformGroup getRealLineTransformGroup() {
		return realLineTransformGroup;
	}

	public void destroyPreviewLines() {
		if (realLineTransformGroup != null) {
			realLineTransformGroup.removeFromParentGroup();
		}
		if (lines != null) {
			lines.removeFromParentGroup();
		}
	}

	@SuppressWarnings("deprecation")
	public void drawLines(List<Point3f> renderingPoints, Color color, int width) {
		if (render3D != null) {
			// AWT components in the range 0 to 255 are scaled to 0 to 1. The color's alpha is not
			// carried over.
			Colorf transparent = new Colorf(color.getRed() / 255f,
					color.getGreen() / 255f, color.getBlue() / 255f);

			Appearance a = new Appearance();
			a.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(
					PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0));
			ColoringAttributes coloringAttributes = Ice3dAppearance.getNewOrExistingColoringAttributes(
					transparent, ColoringAttributes.FASTEST);
			LineAttributes lineAttributes = new LineAttributes(3.0f,
					LineAttributes.PATTERN_SOLID, false);
			RenderingAttributes ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(
					true, true, 0, RenderingAttributes.LESS_OR_EQUAL);
			// The requested width replaces the 3.0 given to the constructor.
			lineAttributes.setLineWidth(width);
			
			a.setRenderingAttributes(ra);
			a.setColoringAttributes(coloringAttributes);
			a.setLineAttributes(lineAttributes);

			lines.setAppearance(a);

			LineArray pointArray = null;
			if (renderingPoints != null) {
				// consecutive segments: inner points appear twice (end of one segment, start of the next)
				int arraySize = Math.max(0, 2+(2*(renderingPoints.size()-2)));
				pointArray = new LineArray(arraySize);
				Point3f[] points = null;
				int previous = 1;
				int pointSize = renderingPoints.size();
				if (pointSize > 1) {
					points = new Point3f[arraySize];
					// Trace for points A, B, C. At i=0, A goes to slot 0. At i=1, C goes to the
					// final slot 3 because this is the last pair, and B goes to slots 1 and 2.
					// This gives the segments A-B and B-C.
					for (int i = 0; i < pointSize-1; i++) {
						if (i == 0) {
							points[i] = renderingPoints.get(i);
						}
						if (i + 1 == renderingPoints.size() - 1) {
							points[points.length - 1] = renderingPoints.get(i + 1);
						}
						if(i != 0){
							points[previous] = renderingPoints.get(i);
							previous++;
							points[previous] = renderingPoints.get(i);
							previous++;
						}
					}
					pointArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(points));
				}
				lines.setGeometry(pointArray);
			}
		}
	}

	@Override
	public void drawCircle(Point3f center, Color color, int diameter) {

	}

	@Override
	public void drawLine(Point3f start, Point3f end, Color color) {
		Vector<Point3f> vec = new Vector<Point3f>();
		vec.add(start);
		vec.add(end);
		// Always drawn 4 wide, replacing any lines drawn earlier through this canvas.
		this.drawLines(vec, color, 4);
	}

	@Override
	public void drawPolygon(Color color, Point3f... points) {

	}

	@Override
	public void drawString(String string, Point3f point, Color color, int fontSize) {

	}

	@Override
	public void drawStringScreenSpace(String string, float screenX, float screenY,
			Color color, int fontSize) {

	}

	@Override
	public Point3f getBottomRightScreenWorld() {
		return null;
	}

	@Override
	public Point3f getTopLeftScreenWorld() {
		return null;
	}

}
