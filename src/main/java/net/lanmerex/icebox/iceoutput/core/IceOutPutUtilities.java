/*
 * Static helpers that draw outlines in black with the default stroke, then restore the caller's
 * color and stroke. Outline drawing flattens a shape into polylines stored as x, y pairs. Each
 * vertex is then mapped through a view transform built from the drawing matrix, optionally
 * mirrored in y, and joined by straight segments. The view matrix and transform are shared static
 * fields: createAndPaintGVTObjectOutLine sets them and paint reads them, so paint relies on them
 * being set first.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.newplot.renderers.RenderUtility;
import net.lanmerex.icelib.utils.IceGVTObject;

public class IceOutPutUtilities
{
	/**
	 * Identity with m11 negated, so multiplying by it mirrors y.
	 */
	public final static Matrix4f rotateMatrix = new Matrix4f();
	private static Matrix4f viewMatrix = new Matrix4f();
	private static Transform3D viewTransform = new Transform3D();

	static
	{
		rotateMatrix.setIdentity();
		rotateMatrix.m11 *= -1.0f;
	}
	
	public static void createAndPaintGVTObjectOutLine(Graphics2D g, Matrix4f drawingMatrix, IceGVTObject gvtObject, boolean useFlippedY)
	{
		
		viewMatrix.set(drawingMatrix);
		if (useFlippedY)
		{
			// Post-multiplying applies the y mirror to points before the drawing matrix.
			viewMatrix.mul(rotateMatrix);
		}
		viewTransform.set(viewMatrix);
		
		ArrayList<float[]> polylines = calculate(gvtObject.getGVTOutline());
		paint(g, polylines);
	}
	public static void drawTransformedBoundForImage(Graphics2D g, BufferedImage img, AffineTransform gvtTransform)
	{
		// Outlines the image's full extent starting at the origin.
		drawTransformedBound(g, 0, 0, img.getWidth(), img.getHeight(), gvtTransform);
	}
	/**
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param gvtTransform Null means the image is not transformed.
	 */
	public static void drawTransformedBound(Graphics2D g, int x, int y, int width, int height, AffineTransform gvtTransform)
	{
		Color origColor = g.getColor();
		Stroke origStroke = g.getStroke();
		g.setColor(Color.black);
		g.setStroke(RenderUtility.DEFAULT_STROKE);
		// With a transform, the rectangle outline is mapped through it, so a rotation draws a
		// tilted quadrilateral rather than an axis-aligned box.
		if(gvtTransform != null)
			g.draw(new Path2D.Float(new Rectangle(x, y, width, height), gvtTransform));
		else
		{
			g.drawRect(x, y, width, height);
		}
		g.setColor(origColor);
		g.setStroke(origStroke);
	}
	

	private static ArrayList<float[]> calculate(Shape shape)
	{
		ArrayList<float[]> polylines = new ArrayList<float[]>();
		if (shape != null)
		{
			// A flatness of 0.002 makes the iterator return curves as short line segments, so only
			// move, line and close segments need handling.
			PathIterator pathIter = shape.getPathIterator(AffineTransform.getTranslateInstance(0, 0), 0.002f);
			float[] seg = new float[6];
			ArrayList<Point3f> vertices = new ArrayList<Point3f>();
			Point3f endPoint = new Point3f();
			Matrix4f gvtTransform = null;
			while (!pathIter.isDone())
			{
				int segType = pathIter.currentSegment(seg);
				pathIter.next();
				
				if (segType == PathIterator.SEG_LINETO)
				{
					Point3f point = new Point3f(seg[0], seg[1], 0);
					if(gvtTransform != null)
						gvtTransform.transform(point);
					vertices.add(point);
					endPoint.x = seg[0];
					endPoint.y = seg[1];
				}
				else if (segType == PathIterator.SEG_MOVETO)
				{
					// A move starts a new subpath, so the vertices gathered so far become their
					// own polyline.
					flushVertices(vertices, polylines);

					Point3f point = new Point3f(seg[0], seg[1], 0);
					if(gvtTransform != null)
						gvtTransform.transform(point);
					vertices.add(point);
				}
				else if (segType == PathIterator.SEG_CLOSE)
				{
					// Closing repeats the first vertex so the last drawn segment returns to the
					// start.
					vertices.add(new Point3f(vertices.get(0)));
					flushVertices(vertices, polylines);
				}
			}
			// Flushes a trailing subpath that had no close segment; empty flushes add zero-length
			// arrays, for which paint draws nothing.
			flushVertices(vertices, polylines);
		}
		return polylines;
	}

	/**
	 * @param vertices
	 * @param polylines
	 */
	private static void flushVertices(ArrayList<Point3f> vertices, ArrayList<float[]> polylines)
	{
		// Packs vertices as x, y pairs, so three vertices give a 6-element array; clearing
		// afterwards lets the list collect the next subpath.
		float[] polyline = new float[vertices.size()*2];
		int i = 0;
		for(int p = 0; p < vertices.size(); p++)
		{
			polyline[i] = vertices.get(p).x;
			i++;
			polyline[i] = vertices.get(p).y;
			i++;
		}
		polylines.add(polyline);
		vertices.clear();
	}

	private static void paint(Graphics2D g, ArrayList<float[]> polyLines)
	{
		Stroke origStroke = g.getStroke();
		Color origColor = g.getColor();
		g.setStroke(RenderUtility.DEFAULT_STROKE);
		g.setColor(Color.BLACK);
		for (int pl = 0; pl < polyLines.size(); pl++)
		{
			float[] polyline = polyLines.get(pl);
			if(polyline != null)
			{
				Point3f p0 = null, p1 = null;
				// Starting at index 2 draws one segment per consecutive pair, so an n-point
				// polyline gives n - 1 segments and one with fewer than two points draws nothing.
				for(int i = 2; i < polyline.length; i+=2)
				{
					p1 = new Point3f(polyline[i], polyline[i+1], 0);
					p0 = new Point3f(polyline[i-2], polyline[i-1], 0);
					viewTransform.transform(p0);
					viewTransform.transform(p1);
					// Coordinates are truncated to ints after the view transform.
					g.drawLine((int)p0.x, (int)p0.y, (int) p1.x, (int)p1.y);
				}
			}
		}
		
		g.setStroke(origStroke);
		g.setColor(origColor);
	}
}
