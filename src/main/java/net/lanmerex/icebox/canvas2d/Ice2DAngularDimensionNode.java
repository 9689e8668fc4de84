/*
 * Draws an angular dimension between two line segments, point1–point2 and point3–point4, as a 2D
 * scene node. The constructor hands the points and the click point to calculateDimensionShapes,
 * which calls the static calculateDimensionShapesA. That method picks the layout (crossing lines,
 * collinear lines or near-parallel offset lines), fills the arc, extension lines, optional
 * straight dimension line and text anchor in place through the defineExtensionLine helpers, and
 * returns the angle in degrees. paint later reads those shared shape fields, maps them through the
 * node's matrix chain and draws the text flipped so it reads upright in y-up coordinates.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.IceAngularDimension;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.vecmath.MathLibraryConversions;

/**
 * Shapes are stored in local model coordinates with y pointing up and are only transformed at
 * paint time; the point and text setters only store values, so the drawn geometry changes only
 * when calculateDimensionShapes runs again.
 */
public class Ice2DAngularDimensionNode extends Ice2DPaintableNode implements IceDimensionNode
{

	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the constructor that takes an IceAngularDimension, and only after the delegated
	 * constructor has already computed the shapes.
	 */
	private IceAngularDimension dim;
	private Color color = Color.black;
	private boolean paintSelected = true;
	private Color selectedColor = Color.red;
	/**
	 * point1–point2 form the first segment and point3–point4 the second; the constructor passes
	 * these same references to calculateDimensionShapes.
	 */
	private Point3f point1 = null;
	private Point3f point2 = null;
	private Point3f point3 = null;
	private Point3f point4 = null;
	private Point3f extLine1Point1 = null;
	private Point3f extLine1Point2 = null;
	private Point3f extLine2Point1 = null;
	private Point3f extLine2Point2 = null;
	/**
	 * Its distance from the vertex sets the arc radius, and its direction picks which of the four
	 * angles formed by the two lines is dimensioned.
	 */
	private Point3f finalClickPoint;
	private Point3f textPoint = new Point3f(); //where the dimension text is centred.
	/**
	 * Angle in degrees, rounded to two decimal places, from the latest calculateDimensionShapes;
	 * 180 for collinear segments and below 0.2 for near-parallel offset ones.
	 */
	private float dimension;
	/**
	 * Replaced by calculateDimensionShapes with a fresh line or with null; it is non-null only
	 * when the near-parallel offset layout produced a straight dimension line.
	 */
	private Line2D.Float dimensionLine = new Line2D.Float();
	private Arc2D.Float dimensionArc = new Arc2D.Float();
	private Line2D.Float extensionLine1 = new Line2D.Float();
	private Line2D.Float extensionLine2 = new Line2D.Float();
	
	private Point2D.Float textDrawPoint = new Point2D.Float();
	private Rectangle2D.Float textBounds = new Rectangle2D.Float();
	/**
	 * Replaced by setFontSize during construction, so this 10-point default never reaches paint.
	 */
	private Font font = new Font("Tahoma", Font.PLAIN, 10);
	private AffineTransform textRotationTransform = new AffineTransform();
	private String dimText;
	/**
	 * Stays -1 until setDimensionCategory assigns a category.
	 */
	private int dimensionCategory = -1;
	
	public Ice2DAngularDimensionNode(String name, IceAngularDimension dim, Matrix4f worldSpace, Point3f point1, Point3f point2, Point3f point3, Point3f point4, Point3f finalClickPoint, String dimText, float textSize)
	{
		// Delegation runs the full shape calculation before dim is assigned on the next line, so
		// nothing on that path may read dim.
		this(name, dim.getEntity(), worldSpace, point1, point2, point3, point4, finalClickPoint, dimText, textSize);
		this.dim = dim;
	}
	public Ice2DAngularDimensionNode(String name, TransformableEntity entity, Matrix4f worldSpace, Point3f point1, Point3f point2, Point3f point3, Point3f point4, Point3f finalClickPoint, String dimText, float textSize)
	{
		super(name, entity, worldSpace);
		this.point1 = point1;
		this.point2 = point2;
		this.point3 = point3;
		this.point4 = point4;
		this.finalClickPoint = finalClickPoint;
		this.dimText = dimText;
		// Must run before the first paint: it fills the arc, extension lines and text point, and
		// sets the node bounds from the entity.
		calculateDimensionShapes(point1, point2, point3, point4, finalClickPoint);
		setFontSize(textSize);
	}
	
	/**
	 * vertex is the origin that distances are measured from, and
	 * segmentEnd is the segment end. For an end inside the radius, the line runs from
	 * textSize past that end to length2 beyond the arc. For example, with rotation 0, radius 10,
	 * an end at 4, textSize 1 and length2 2, it runs from x=5 to x=12. An end at 15 gives only a
	 * stub on the arc, from 12 to 8.
	 */
	public static void defineExtensionLine(Line2D.Float extensionLine, Point3f vertex, float length1, Point3f segmentEnd, float rotation, float textSize, float length2)
	{
		float x1, x2, y1, y2, dx, dy;
		x1 = 0;
		x2 = 0;
		y1 = 0;
		y2 = 0;
		dx = vertex.x;
		dy = vertex.y;
		// Only segmentEnd's distance from vertex is used; the line always lies on the ray from
		// vertex at angle rotation, so callers pass an end that lies on that ray.
		float distance = vertex.distance(segmentEnd);
		float cos = (float)Math.cos(rotation);
		float sin = (float)Math.sin(rotation);
		if (distance < length1)
		{
			x1 = dx + (cos * (distance + textSize));
			y1 = dy + (sin * (distance + textSize));
			x2 = dx + (cos * (length1 + length2));
			y2 = dy + (sin * (length1 + length2));
		}
		else
		{
			x1 = dx + (cos * (length1 + length2));
			y1 = dy + (sin * (length1 + length2));
			x2 = dx + (cos * (length1 - length2));
			y2 = dy + (sin * (length1 - length2));
		}
		extensionLine.setLine(x1, y1, x2, y2);
	}
	
	/**
	 * Places both extension lines when the vertex lies inside neither segment; position is the
	 * quadrant chosen in calculateDimensionShapesA. defineExtensionLine3 works from a segment end
	 * along a ray, while defineExtensionLine4 runs from an end back through the vertex to the arc
	 * on the opposite ray, so each case pairs each bounding ray with the end lying on it. A
	 * position outside 1 to 4 leaves both lines untouched.
	 */
	public static void defineExtensionLine2(Line2D.Float line1, Line2D.Float line2, Point3f vertex, float length, Point3f point1, Point3f point2, Point3f point3, Point3f point4, float rotation1, float rotation2, float textSize, float length2, int position)
	{
		// cos and sin start from rotation1 for the defineExtensionLine4 calls that follow segment
		// one, and are recomputed from rotation2 before any call that follows segment two.
		float cos = (float)Math.cos(rotation1);
		float sin = (float)Math.sin(rotation1);
		if (position == 1)
		{
			defineExtensionLine3(line1, vertex, length, point1, point2, rotation1, textSize, length2);
			defineExtensionLine3(line2, vertex, length, point3, point4, rotation2, textSize, length2);
		}
		else if (position == 2)
		{
			defineExtensionLine3(line1, vertex, length, point3, point4, rotation2, textSize, length2);
			defineExtensionLine4(line2, vertex, length, point2, cos, sin, textSize, length2);
		}
		else if (position == 3)
		{
			defineExtensionLine4(line1, vertex, length, point2, cos, sin, textSize, length2);
			cos = (float)Math.cos(rotation2);
			sin = (float)Math.sin(rotation2);
			defineExtensionLine4(line2, vertex, length, point4, cos, sin, textSize, length2);
		}
		else if (position == 4)
		{
			defineExtensionLine3(line2, vertex, length, point1, point2, rotation1, textSize, length2);
			cos = (float)Math.cos(rotation2);
			sin = (float)Math.sin(rotation2);
			defineExtensionLine4(line1, vertex, length, point4, cos, sin, textSize, length2);
		}
	}
	/**
	 * Same role as defineExtensionLine2 for a vertex inside exactly one segment. Passing vertex as
	 * the far point makes its distance zero, so defineExtensionLine3 never takes its far-end
	 * branch for that call, and adding pi to rotation2 aims along the opposite ray when point4 is
	 * the end on the bounding ray.
	 */
	public static void defineExtensionLine2A(Line2D.Float line1, Line2D.Float line2, Point3f vertex, float length, Point3f point1, Point3f point2, Point3f point3, Point3f point4, float rotation1, float rotation2, float textSize, float length2, int position)
	{
		float cos = (float)Math.cos(rotation1);
		float sin = (float)Math.sin(rotation1);
		if (position == 1)
		{
			defineExtensionLine3(line1, vertex, length, point1, point2, rotation1, textSize, length2);
			defineExtensionLine3(line2, vertex, length, point3, vertex, rotation2, textSize, length2);
		}
		else if (position == 2)
		{
			defineExtensionLine3(line1, vertex, length, point3, vertex, rotation2, textSize, length2);
			defineExtensionLine4(line2, vertex, length, point2, cos, sin, textSize, length2);
		}
		else if (position == 3)
		{
			float tempRotation = (float)(rotation2 + Math.PI);
			defineExtensionLine3(line1, vertex, length, point4, vertex, tempRotation, textSize, length2);
			defineExtensionLine4(line2, vertex, length, point2, cos, sin, textSize, length2);
		}
		else if (position == 4)
		{
			defineExtensionLine3(line1, vertex, length, point1, point2, rotation1, textSize, length2);
			float tempRotation = (float)(rotation2 + Math.PI);
			defineExtensionLine3(line2, vertex, length, point4, vertex, tempRotation, textSize, length2);
		}
	}
	/**
	 * Like defineExtensionLine while point2 is inside the radius; otherwise, if point3 lies beyond
	 * the radius, the line starts textSize short of point3 and runs back toward point1. With
	 * rotation 0, point1 at the origin, length1 10, textSize 1, length2 2, point2 at 12 and point3
	 * at 15, it runs from x=14 to x=8, ending length2 inside the arc. If neither holds it draws
	 * the short stub across the arc.
	 */
	public static void defineExtensionLine3(Line2D.Float extensionLine, Point3f point1, float length1, Point3f point2, Point3f point3, float rotation, float textSize, float length2)
	{
		float x1, x2, y1, y2, dx, dy;
		x1 = 0;
		x2 = 0;
		y1 = 0;
		y2 = 0;
		dx = point1.x;
		dy = point1.y;
		float distance = point1.distance(point2);
		float cos = (float)Math.cos(rotation);
		float sin = (float)Math.sin(rotation);
		if (distance < length1)
		{
			x1 = dx + (cos * (distance + textSize));
			y1 = dy + (sin * (distance + textSize));
			x2 = dx + (cos * (length1 + length2));
			y2 = dy + (sin * (length1 + length2));
		}
		else if ((distance = point1.distance(point3)) > length1)
		{
			dx = point3.x;
			dy = point3.y;
			distance = distance - length1;
			// Clamping keeps the line from reversing when point3 is barely outside the arc: with
			// point3 at 10.5 the excess 0.5 becomes 1, giving a line from x=9.5 to x=7.5.
			if (distance < textSize)
			{
				distance = textSize;
			}
			distance = distance + length2;
			x1 = dx - (cos * (textSize));
			y1 = dy - (sin * (textSize));
			x2 = dx - (cos * (distance));
			y2 = dy - (sin * (distance));
		}
		else
		{
			x1 = dx + (cos * (length1 + length2));
			y1 = dy + (sin * (length1 + length2));
			x2 = dx + (cos * (length1 - length2));
			y2 = dy + (sin * (length1 - length2));
		}
		extensionLine.setLine(x1, y1, x2, y2);
	}

	/**
	 * Computes the same line as defineExtensionLine3, branch for branch.
	 */
	public static void defineExtensionLine3A(Line2D.Float extensionLine, Point3f point1, float length1, Point3f point2, Point3f point3, float rotation, float textSize, float length2)
	{
		float x1, x2, y1, y2, dx, dy;
		x1 = 0;
		x2 = 0;
		y1 = 0;
		y2 = 0;
		dx = point1.x;
		dy = point1.y;
		float distance = point1.distance(point2);
		float cos = (float)Math.cos(rotation);
		float sin = (float)Math.sin(rotation);
		if (distance < length1)
		{
			x1 = dx + (cos * (distance + textSize));
			y1 = dy + (sin * (distance + textSize));
			x2 = dx + (cos * (length1 + length2));
			y2 = dy + (sin * (length1 + length2));
		}
		else if ((distance = point1.distance(point3)) > length1)
		{
			dx = point3.x;
			dy = point3.y;
			distance = distance - length1;
			if (distance < textSize)
			{
				distance = textSize;
			}
			distance = distance + length2;
			x1 = dx - (cos * (textSize));
			y1 = dy - (sin * (textSize));
			x2 = dx - (cos * (distance));
			y2 = dy - (sin * (distance));
		}
		else
		{
			x1 = dx + (cos * (length1 + length2));
			y1 = dy + (sin * (length1 + length2));
			x2 = dx + (cos * (length1 - length2));
			y2 = dy + (sin * (length1 - length2));
		}
		extensionLine.setLine(x1, y1, x2, y2);
	}

	/**
	 * Draws from point3 back through point1 to the arc on the far side, along the reverse of the
	 * direction given by cos and sin. With cos 1, sin 0, point1 at the origin, point3 at (4,0),
	 * length1 10, textSize 1 and length2 2, distance becomes 4 + 10 + 2 = 16 and the line runs
	 * from x=3 to x=-12, which is length2 past the opposite arc.
	 */
	public static void defineExtensionLine4(Line2D.Float extensionLine, Point3f point1, float length1, Point3f point3, float cos, float sin, float textSize, float length2)
	{
		float distance = point1.distance(point3);		
		float x1, x2, y1, y2, dx, dy;
		x1 = 0;
		x2 = 0;
		y1 = 0;
		y2 = 0;
		dx = point3.x;
		dy = point3.y;
		
		distance = distance + length1;
		// Only triggers when the end distance plus length1 is below textSize; it keeps the far end
		// from landing inside the gap left at point3.
		if (distance < textSize)
		{
			distance = textSize;
		}
		distance = distance + length2;
		x1 = dx - (cos * (textSize));
		y1 = dy - (sin * (textSize));
		x2 = dx - (cos * (distance));
		y2 = dy - (sin * (distance));

		extensionLine.setLine(x1, y1, x2, y2);
	}
	
	/**
	 * Fills the passed shapes and textPoint and returns the dimensioned angle in degrees, rounded
	 * to two places. textSize is the gap left between a segment end and its extension line, and
	 * length2 is how far extension lines run past the arc or dimension line. point1 to point4 are
	 * only read; the rotation helper is given 2D copies.
	 */
	public static float calculateDimensionShapesA(Point3f point1, Point3f point2, Point3f point3, Point3f point4, 
			Point3f finalPoint, Line2D.Float dimensionLine, Arc2D.Float dimensionArc, Line2D.Float extensionLine1, Line2D.Float extensionLine2, Point3f textPoint)
	{
		float newRotation = 0;
		float dimension = 0;
		float textSize = 1;
		float length2 = 2;
		float minimumDegreeMeasure = .2f;
		float topTol = .0001f;
		Point2D.Float pointA = new Point2D.Float(point1.x, point1.y);
		Point2D.Float pointB = new Point2D.Float(point2.x, point2.y);
		Point2D.Float pointC = new Point2D.Float(point3.x, point3.y);
		Point2D.Float pointD = new Point2D.Float(point4.x, point4.y);
		
		Point2D.Float finalClickPoint = null;
		
		// rotation1 and rotation2 are the directions of the two segments, normalised so their
		// difference can be compared.
		float rotation1 = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(point2, point1));
		float rotation2 = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(point4, point3));
		
		newRotation = MathUtilities.findDifferenceBetweenAngles(rotation1, rotation2);
		
		// Folds the difference so segment direction does not matter: segments 170 degrees apart
		// give 10 degrees here and take the intersection path, while 179.9 degrees gives 0.1 and
		// takes the parallel path.
		if (newRotation > (float)(Math.PI / 2))
		{
			newRotation = (float)(Math.PI - newRotation);
		}
		newRotation = (float)Math.toRadians((float)Math.toDegrees(newRotation));
		// Below 0.2 degrees, with a 0.0001 tolerance, getIntersectionPoint2 is not used, since
		// such lines meet very far away or not at all.
		if (!MathUtilities.isGreaterThanOrEqualTo((float)Math.toDegrees(newRotation), minimumDegreeMeasure, topTol))
		{
			//if the two lines are parallel, or less than the minimum allowable degree measure, use a linear dimension
			Point2D.Float point = null;
			float x, y;
			float parallelTol = .1f;
			finalClickPoint = new Point2D.Float(finalPoint.x, finalPoint.y);
			//work in a frame where the first line is horizontal
			MathUtilities.rotatePointRelativeOriginPoint(pointB, -rotation1, pointA);
			MathUtilities.rotatePointRelativeOriginPoint(pointB, -rotation1, pointC);
			MathUtilities.rotatePointRelativeOriginPoint(pointB, -rotation1, pointD);
			MathUtilities.rotatePointRelativeOriginPoint(pointB, -rotation1, finalClickPoint);
			// In the rotated frame, pointB.y equal to pointC.y within 0.1 means pointC lies on the
			// first segment's line, so the segments are treated as collinear and measured with a
			// 180 degree half circle.
			if (MathUtilities.isSameFloat(pointB.y, pointC.y, parallelTol))
			{
				point = null;
				boolean upDirection = true;
				int position = 1;
				if (pointB.x >= pointC.x)
				{
					position = 1;
				}
				else if (pointB.x < pointC.x && pointB.x > pointD.x)
				{
					position = 2;
				}
				else
				{
					position = 3;
				}
				//centerpoint
				point = new Point2D.Float((pointB.x + pointC.x) / 2, (pointB.y + pointC.y) / 2);
				// The radius is the click's distance from the midpoint of pointB and pointC;
				// upDirection stays true when the click is at or below that midpoint in the
				// rotated frame.
				float radius = (float)point.distance(finalClickPoint);
				if (point.y < finalClickPoint.y)
				{
					upDirection = false;
				}
		
				// Midpoint of point2 and point3 in model coordinates; it equals the rotated
				// midpoint rotated back, because rotation keeps midpoints.
				Point3f center = new Point3f((point2.x + point3.x) / 2, (point2.y + point3.y) / 2, 0);
				// Extension lines are built in the rotated frame around point.x and rotated back
				// by rotation1 about pointB inside the helper.
				defineExtensionLine3C(extensionLine1, extensionLine2, dimensionArc, radius, point.x, pointA, pointB, pointC, pointD, rotation1, textSize, length2);
				// Collinear segments are reported as 180 degrees.
				newRotation = (float)Math.PI;					
				x = center.x - radius;
				y = center.y - radius;
				if (upDirection)
				{
					// Arc2D angles grow toward negative y, so the model angle is negated; the half
					// circle starts on the first line's direction, and the sign of the extent
					// picks the click's side.
					dimensionArc.setArc(x, y, 2 * radius, 2 * radius, Math.toDegrees(-rotation1), 180.0, Arc2D.OPEN);
				}
				else
				{
					dimensionArc.setArc(x, y, 2 * radius, 2 * radius, Math.toDegrees(-rotation1), -180.0, Arc2D.OPEN);
				}
				//making the click point
				x = point.x;
				y = point.y;
				// The anchor is the semicircle's point straight across from the midpoint, on the
				// click's side: with pointB at (0,0), pointC at (10,0) and a click at (5,-4), the
				// radius is 4, upDirection stays true and the anchor is (5,-4) before rotating
				// back.
				if (upDirection)
				{
					y = y - radius;
				}
				else
				{
					y = y + radius;
				}
				finalClickPoint.x = x;
				finalClickPoint.y = y;

				// Rotates the anchor back by rotation1 about pointB into model coordinates.
				MathUtilities.rotatePointRelativeOriginPoint(pointB, rotation1, finalClickPoint);
				x = finalClickPoint.x;
				y = finalClickPoint.y;
			}
			else
			{
				point = null;
				// Near-parallel but offset lines: defineExtensionLine3B writes a straight
				// dimension line across both lines at the click's x in the rotated frame, and the
				// text sits at its midpoint.
				defineExtensionLine3B(extensionLine1, extensionLine2, dimensionLine, pointB, finalClickPoint, pointA, pointB, pointC, pointD, rotation1, textSize, length2);
				point = new Point2D.Float((dimensionLine.x1 + dimensionLine.x2) / 2, (dimensionLine.y1 + dimensionLine.y2) / 2);
				x = point.x;
				y = point.y;
			}
			textPoint.x = x;
			textPoint.y = y;
			textPoint.z = 0;
			// Near-parallel offset lines return their small raw angle, below 0.2 degrees, rather
			// than exactly zero.
			return MathUtilities.round((float)Math.toDegrees(newRotation), 2);
		}
		float x, y, distance;
		x = 0;
		y = 0;
		distance = 0;
		
		Point3f intersectionPoint = null;
		
		// The intersection of the two infinite lines is the arc's vertex; the click's distance
		// from it becomes the radius, and x, y the top-left corner of the arc's square frame.
		intersectionPoint = MathUtilities.getIntersectionPoint2(point1, point2, point3, point4);
		distance = intersectionPoint.distance(finalPoint);
		x = intersectionPoint.x - distance;
		y = intersectionPoint.y - distance;
		Point2D.Float shapeIntersection = new Point2D.Float(intersectionPoint.x, intersectionPoint.y);
		boolean linePointOne = false;
		boolean linePointTwo = false;
		Line2D.Float temp = new Line2D.Float(pointA, pointB);
		float segDist = (float)temp.ptSegDist(shapeIntersection);
		// A segment distance within 0.0001 of zero means the vertex lies on that segment.
		if (MathUtilities.isSameFloat(0, segDist, topTol))
		{
			linePointOne = true;
		}
		temp.setLine(pointC, pointD);
		segDist = (float)temp.ptSegDist(shapeIntersection);
		if (MathUtilities.isSameFloat(0, segDist, topTol))
		{
			linePointTwo = true;
		}
		
		// The endpoint test runs only when both flags are set: segments sharing an endpoint, a
		// corner, end with both flags cleared and position 3, while a vertex at one segment's end
		// and off the other keeps its flag and gives position 2.
		if (linePointOne == true && linePointTwo == true)
		{
			//check if they lie on the vertices
			if (MathUtilities.isSamePoint(shapeIntersection, pointA, topTol) || MathUtilities.isSamePoint(shapeIntersection, pointB, topTol))
			{
				linePointOne = false;
			}
			if (MathUtilities.isSamePoint(shapeIntersection, pointC, topTol) || MathUtilities.isSamePoint(shapeIntersection, pointD, topTol))
			{
				linePointTwo = false;
			}
		}
		int position;
		if (linePointOne == true && linePointTwo == true)
		{
			//the intersection lies inside both segments
			position = 1;
		}
		else if (linePointOne == false && linePointTwo == false)
		{
			//the intersection lies inside neither segment
			position = 3;
		}
		else
		{
			//the intersection lies inside one segment only
			position = 2;
		}
		
		float startAngle = 0.0f;
		float endAngle = 0.0f;
		// theta1 and theta2 point from the vertex toward point1 and point3; theta3 and theta4 are
		// the opposite rays, so the four rays split the plane into four angles.
		float theta1 = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(intersectionPoint, point1));
		float theta2 = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(intersectionPoint, point3));
		
		
		float theta3 = MathUtilities.normalizeRotation(theta1 + (float)Math.PI);
		float theta4 = MathUtilities.normalizeRotation(theta2 + (float)Math.PI);
		
		float clickPointAngle = MathUtilities.calculateRotation(intersectionPoint, finalPoint);
		clickPointAngle = MathUtilities.normalizeRotation(clickPointAngle);
		
		// Angles are re-measured from theta1, which makes theta1 zero.
		float zeroRotation = theta1;
		float changedTheta1 = 0;
		float changedTheta2 = MathUtilities.normalizeRotation(theta2 - zeroRotation);
		// In the swapped call point1 sits at 2pi minus changedTheta2, which is below pi, so that
		// call does not swap again.
		if (changedTheta2 > (float)Math.PI)
		{
			// Swap the lines so the second ray lies less than pi counter-clockwise from the first.
			return calculateDimensionShapesA(point3, point4, point1, point2, finalPoint, dimensionLine, dimensionArc, extensionLine1, extensionLine2, textPoint);
		}
		// After the swap check the rays are ordered 0, changedTheta2 up to pi, then pi, then
		// changedTheta2 plus pi, so the four tests below cover the full turn. For lines at 0 and
		// 60 degrees and a click at 100 degrees, quadrant two is chosen: start 60, end 180, sweep
		// 120.
		float changedTheta3 = MathUtilities.normalizeRotation(theta3 - zeroRotation);
		float changedTheta4 = MathUtilities.normalizeRotation(theta4 - zeroRotation);
		float changedClickPointAngle = MathUtilities.normalizeRotation(clickPointAngle - zeroRotation);
		
		//finds what quadrant the click point lies in "rotated" relative the zero rotations
		if (changedClickPointAngle >= changedTheta1 && changedClickPointAngle <= changedTheta2)
		{
			//quadrant one
			startAngle = changedTheta1 + zeroRotation;
			// The sweep between start and end goes to newRotation.
			endAngle = changedTheta2 + zeroRotation;
			newRotation = MathUtilities.findDifferenceBetweenAngles(startAngle, endAngle);
			// For an X crossing each bounding ray carries one segment end, so defineExtensionLine
			// is given that end: point1 on the start ray and point3 on the end ray here.
			if (position == 1)
			{
				defineExtensionLine(extensionLine1, intersectionPoint, distance, point1, startAngle, textSize, length2);
				defineExtensionLine(extensionLine2, intersectionPoint, distance, point3, endAngle, textSize, length2);
			}
			else if (position == 2)
			{
				// Positions 2 and 3 pass the quadrant number to the helpers, which pick the
				// matching segment ends themselves.
				defineExtensionLine2A(extensionLine1, extensionLine2, intersectionPoint, distance, point1, point2, point3, point4, startAngle, endAngle, textSize, length2, 1);
			}
			else if (position == 3)
			{
				defineExtensionLine2(extensionLine1, extensionLine2, intersectionPoint, distance, point1, point2, point3, point4, startAngle, endAngle, textSize, length2, 1);
			}
		}
		else if (changedClickPointAngle >= changedTheta2 && changedClickPointAngle <= changedTheta3)
		{
			//quadrant two
			startAngle = changedTheta2 + zeroRotation;
			endAngle = changedTheta3 + zeroRotation;
			newRotation = MathUtilities.findDifferenceBetweenAngles(startAngle, endAngle);
			if (position == 1)
			{
				// In quadrant two the end ray is opposite point1, which for an X crossing holds
				// point2.
				defineExtensionLine(extensionLine1, intersectionPoint, distance, point3, startAngle, textSize, length2);
				defineExtensionLine(extensionLine2, intersectionPoint, distance, point2, endAngle, textSize, length2);
			}
			else if (position == 2)
			{
				// These calls pass the two segment directions rather than start and end angles;
				// the helpers reverse direction where they need an opposite ray.
				defineExtensionLine2A(extensionLine1, extensionLine2, intersectionPoint, distance, point1, point2, point3, point4, zeroRotation + changedTheta1, zeroRotation + changedTheta2, textSize, length2, 2);	
			}
			else if (position == 3)
			{
				defineExtensionLine2(extensionLine1, extensionLine2, intersectionPoint, distance, point1, point2, point3, point4, zeroRotation + changedTheta1, zeroRotation + changedTheta2, textSize, length2, 2);
			}
		}
		else if (changedClickPointAngle >= changedTheta3 && changedClickPointAngle <= changedTheta4)
		{
			//quadrant three
			startAngle = changedTheta3 + zeroRotation;
			endAngle = changedTheta4 + zeroRotation;
			newRotation = MathUtilities.findDifferenceBetweenAngles(startAngle, endAngle);
			if (position == 1)
			{
				defineExtensionLine(extensionLine1, intersectionPoint, distance, point2, startAngle, textSize, length2);
				defineExtensionLine(extensionLine2, intersectionPoint, distance, point4, endAngle, textSize, length2);
						
			}
			else if (position == 2)
			{
				defineExtensionLine2A(extensionLine1, extensionLine2, intersectionPoint, distance, point1, point2, point3, point4, zeroRotation + changedTheta1, zeroRotation + changedTheta2, textSize, length2, 3);
			}
			else if (position == 3)
			{
				defineExtensionLine2(extensionLine1, extensionLine2, intersectionPoint, distance, point1, point2, point3, point4, zeroRotation + changedTheta1, zeroRotation + changedTheta2, textSize, length2, 3);
			}
		}
		else if (changedClickPointAngle >= changedTheta4 && changedClickPointAngle <= (float)(Math.PI * 2))
		{
			//quadrant four
			startAngle = zeroRotation + changedTheta4;
			// Quadrant four closes the turn, ending back on theta1.
			endAngle = zeroRotation;
			newRotation = MathUtilities.findDifferenceBetweenAngles(startAngle, endAngle);
			if (position == 1)
			{
				defineExtensionLine(extensionLine1, intersectionPoint, distance, point4, startAngle, textSize, length2);
				defineExtensionLine(extensionLine2, intersectionPoint, distance, point1, endAngle, textSize, length2);
				
			}
			else if (position == 2)
			{
				// endAngle equals zeroRotation here, so this call also passes the two segment
				// directions.
				defineExtensionLine2A(extensionLine1, extensionLine2, intersectionPoint, distance, point1, point2, point3, point4, endAngle, zeroRotation + changedTheta2, textSize, length2, 4);
			}
			else if (position == 3)
			{
				defineExtensionLine2(extensionLine1, extensionLine2, intersectionPoint, distance, point1, point2, point3, point4, endAngle, zeroRotation + changedTheta2, textSize, length2, 4);
			}
		}
		
		
		
		// Arc2D angles grow toward negative y while the model uses y up, so start and extent are
		// negated to keep the same sweep in model space.
		dimensionArc.setArc(x, y, 2 * distance, 2 * distance, Math.toDegrees(-startAngle), Math.toDegrees(-newRotation), Arc2D.OPEN);
		// The text anchor sits on the arc halfway through the sweep: with the vertex at the
		// origin, radius 5, start 60 and sweep 120 degrees, middleAngle is 120 degrees and the
		// anchor is about (-2.5, 4.33).
		float middleAngle = startAngle + (newRotation / 2);
		float Rx = (float)(distance * Math.cos(middleAngle));
		float Ry = (float)(distance * Math.sin(middleAngle));
		Rx = intersectionPoint.x + Rx;
		Ry = intersectionPoint.y + Ry;
		
		textPoint.x = Rx;
		textPoint.y = Ry;
		textPoint.z = 0;
		return MathUtilities.round((float)Math.toDegrees(newRotation), 2);
	}
	
	/**
	 * Recomputes every shape from the given points and updates the bounds; call it after changing
	 * the points, because the setters do not.
	 */
	public void calculateDimensionShapes(Point3f point1, Point3f point2, Point3f point3, Point3f point4, 
			Point3f finalClickPoint)
	{
		// NaN coordinates act as a marker: only the near-parallel offset path writes this line, so
		// a NaN x1 afterwards means there is no straight dimension line to draw.
		Line2D.Float line = new Line2D.Float(Float.NaN, Float.NaN, Float.NaN, Float.NaN);
		dimension = calculateDimensionShapesA(point1, point2, point3, point4, finalClickPoint,
				line, dimensionArc, extensionLine1, extensionLine2, textPoint);
		dimensionLine = Float.isNaN(line.x1) ? null : line;
		// Bounds come from the entity's local rectangle, not from the computed shapes.
		setBounds(entity.getLocalBoundingRect());
	}

	@Override
	public void paint(Graphics2D g, Transform3D parentEntityTransform, Matrix4f aggregateMatrix, byte bellowsGrossRecurringCall)
	{
		// When plot output excludes this node, nothing is drawn and the graphics context is left
		// as it was.
		if (!isVisible() || IceOutputModel.forPlotAndExcluded(g, this))
		{
			return;
		}
		getRootNode();
		// Every graphics setting changed below is saved here and restored at the end, also after
		// an exception in the drawing block.
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		Composite oldComposite = g.getComposite();
		AffineTransform oldTransform = g.getTransform();
		
		Font oldFont = g.getFont();
		// Builds the local-to-device matrix from the parent transform, aggregate, optional pseudo
		// translation, world space and pseudo rotation, multiplied in that order; reordering
		// changes the result because matrix products do not commute.
		parentEntityTransform.get(paintMatrix);
		paintMatrix.mul(aggregateMatrix);
		if (isPseudoMoveable()) paintMatrix.mul(pseudoTranslateMatrix);
		paintMatrix.mul(worldSpaceMatrix);
		paintMatrix.mul(pseudoRotateMatrix);
		MathUtilities.setAffineTransform(transform, paintMatrix);
		calcBounds();
		transformedBoundingShape = MathUtilities.getTransformedShape(transform, bounds); //apply the Affine transform - this is our calculated
																												//bounding box for the shape in the entity
		calcWorldShape(aggregateMatrix);
		
		boolean drawNow = visible;
		// Plot graphics always use color, even for a selected entity.
		if (entity.isSelected() && isPaintSelected() && !IceOutputModel.isPlotGraphics(g))
		{
			g.setColor(selectedColor);
		}
		else
		{
			g.setColor(color);
			// An unselected dimension with unSelectedVisible off draws nothing in this pass.
			if (!unSelectedVisible)
			{
				drawNow = false;
			}	
		}
		
		if(drawNow)
		{
			try
			{
				g.setFont(font);
				if (dimensionLine != null)
				{
					// Shapes are transformed first and then drawn under the context's own
					// transform, so the stroke width is not scaled by the node's matrix.
					g.draw(transform.createTransformedShape(dimensionLine));
				}
				if (dimensionArc != null)
				{
					g.draw(transform.createTransformedShape(dimensionArc));
				}
				if (extensionLine1 != null)
				{
					g.draw(transform.createTransformedShape(extensionLine1));
				}
				if (extensionLine2 != null)
				{
					g.draw(transform.createTransformedShape(extensionLine2));
				}
				
				// The width is measured in font units, which match the node's local units because
				// the text is drawn under transform.
				textBounds = (Rectangle2D.Float)font.getStringBounds(dimText, g.getFontRenderContext());
				textRotationTransform.setToIdentity();
				textRotationTransform.concatenate(transform);
				// Flipping y undoes the y-up model axis so glyphs are not drawn upside down; in
				// the flipped space y is negated, which is why the baseline y below is negated.
				textRotationTransform.scale(1.0, -1.0);
				
				g.transform(textRotationTransform);
				// Centres the text horizontally on textPoint with its baseline 0.5 units above it
				// in model space: for textPoint (5,4) and a text width of 6, drawing starts at x=2
				// with baseline y=-4.5 in the flipped space.
				g.drawString(dimText, textPoint.x - (((float)textBounds.getWidth()) / 2), -(textPoint.y + .5f));
				
			}
			catch (Exception e)
			{
				System.out.println("Automatically Generated Exception Log(Ice2DAngularDimensionNode.java,626)[" + e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		// Restore graphics context
		g.setFont(oldFont);
		g.setTransform(oldTransform);
		g.setStroke(oldStroke);
		g.setColor(oldColor);
		g.setComposite(oldComposite);
	}
	
	public boolean shapeContains(Ray ray) {
		//transform the ray into local space and intersect it with the XY plane
		Matrix4f tempMatrix = (Matrix4f)entity.getEntWorldSpaceMatrix().clone();
		tempMatrix.invert();
		Point3f intersection = new Point3f();
		Ray tempRay = ray.transform(tempMatrix);
		MathLibraryConversions.rayIntersectionParametric(Render2D.worldXYPlane, tempRay.getBasePoint(), tempRay.getDirection(), intersection);
		Point2D.Float intersect2D = new Point2D.Float(intersection.x, intersection.y);
		return true;
	}
	
	public int getDimensionCategory() {
		return dimensionCategory;
	}
	private boolean textContains(Point2D point) {
		return false;
	}
	@Override
	public Selectable pick(Ray ray, Point3f intersect) 
	{
		// Non-selectable nodes return null without testing the ray.
		if(isSelectable()) return super.pick(ray, intersect);
		return null;	
	}	
	
	@Override
	public Set<Selectable> pickInCube(BoundingCube cubeRect, Shape worldShape, Set<Selectable> addToSet) 
	{
		// When not selectable, the set is returned unchanged.
		if(isSelectable()) super.pickInCube(cubeRect, worldShape, addToSet);
		
		return addToSet;
	}
	
	public void setDimensionCategory(int dimensionCategory) {
		this.dimensionCategory = dimensionCategory;
	}
	
	
	@Override
	public String toString() {
		return "DimensionNode... " + super.toString() + " Shape Bounds: " + bounds;
	}
	 
	public void setColor(Color color) {
		this.color = color;
		}
				
	public void setSelectedColor(Color selectedColor) {
		this.selectedColor = selectedColor;
		}
	 	
	public void setExtLine1Point1(Point3f extLine1Point1) {
		this.extLine1Point1 = extLine1Point1;
		}
	 	
	public Point3f getExtLine1Point1() {
		return extLine1Point1;
		}
	 	
	public void setExtLine1Point2(Point3f extLine1Point2) {
		this.extLine1Point2 = extLine1Point2;
		}
	 	
	public Point3f getExtLine1Point2() {
		return extLine1Point2;
		}

	/**
	 * Stores into extLine2Point1 despite the Point3 name; getExtLine2Point3 reads the same field.
	 */
	public void setExtLine2Point3(Point3f extLine2Point1) {
		this.extLine2Point1 = extLine2Point1;
		}

	public Point3f getExtLine2Point3() {
		return extLine2Point1;
		}

	public void setExtLine2Point4(Point3f extLine2Point2) {
		this.extLine2Point2 = extLine2Point2;
		}

	public Point3f getExtLine2Point4() {
		return extLine2Point2;
		}
	
	/**
	 * Only stores the point; the shapes keep their old geometry until calculateDimensionShapes
	 * runs.
	 */
	public void setPoint1(Point3f point1) {
		this.point1 = point1;
		}

	public Point3f getPoint1() {
		return point1;
		}
	
	public void setPoint2(Point3f point2) {
		this.point2 = point2;
		}

	public Point3f getPoint2() {
		return point2;
		}

	public void setPoint3(Point3f point3) {
		this.point3 = point3;
		}

	public Point3f getPoint3() {
		return point3;
		}
			
	public void setPoint4(Point3f point4) {
		this.point4 = point4;
		}

	public Point3f getPoint4() {
		return point4;
		}
	public Point3f getFinalClickPoint()
	{
		return finalClickPoint;
	}
	public void setFinalClickPoint(Point3f point)
	{
		this.finalClickPoint = point;
	}
	@Override
	public String getDimText()
	{
		return dimText;
	}
	/**
	 * Takes effect at the next paint; the text is not derived from the computed angle.
	 */
	public void setDimText(String string) {
		this.dimText = string;
		}		
	public void setFontSize(float size)
	{
		// deriveFont(float) replaces the point size, so the result has the requested size and the
		// 8 does not carry over; only the Tahoma family and plain style do.
		font = new Font("Tahoma", Font.PLAIN, 8).deriveFont(size);
	}
	
	public boolean isPaintSelected()
	{
		return paintSelected;
	}
	public void setPaintSelected(boolean paintSelected) {
		this.paintSelected = paintSelected;
		}
	@Override
	public Shape getDimShape()
	{
		// The shapes are in local coordinates. dimensionLine is only set on the offset-parallel
		// branch and is null otherwise.
		GeneralPath path = new GeneralPath();
		if (dimensionLine != null)
		{
			path.append(dimensionLine, false);
		}
		path.append(extensionLine1, false);
		path.append(extensionLine2, false);
		path.append(dimensionArc, false);
		return path;
	}
	@Override
	public Point3f getTextPoint()
	{
		// Returns the live field, which each recalculation overwrites in place, so callers holding
		// it see later updates.
		return textPoint;
	}

	/**
	 * Builds the near-parallel offset layout in the frame where the first segment is horizontal:
	 * CW1–CW2 and CW3–CW4 are the rotated segment ends, length1 is the gap left at a segment end
	 * and length2 the overshoot past the dimension line. Each extension line runs along its
	 * segment toward the click's x, and line3 crosses from the first segment's y to the second's
	 * at that x. Results are rotated back by rotation about axisPoint.
	 */
	public static void defineExtensionLine3B(Line2D.Float line1, Line2D.Float line2, Line2D.Float line3, Point2D.Float axisPoint, Point2D.Float finalClickPoint, Point2D.Float CW1, Point2D.Float CW2, Point2D.Float CW3, Point2D.Float CW4, float rotation, float length1, float length2)
	{
		float distance, finalDistance, angle, otherX1, pointX;
		angle = 0;
		distance = 0;
		finalDistance = 0;
		otherX1 = 0;
		pointX = 0;
		
		pointX = finalClickPoint.x;
		
		Point2D.Float finalPoint = null;
		Point2D.Float finalPoint2 = null;
		Point2D.Float rotatedFinalPoint = new Point2D.Float();
		for (int i = 1; i <= 2; i++)
		{
			if (i == 1)
			{
				finalPoint = CW1;
				finalPoint2 = CW2;				
			}
			else if (i == 2)
			{
				finalPoint = CW3;
				finalPoint2 = CW4;							
			}
			// Click right of the segment's first end: the line starts at that end, moved length1
			// toward the click when farther than that, and ends length2 past the click. With CW1
			// at x=0, the click at x=15, length1 1 and length2 2, it runs from x=1 to x=17.
			distance = pointX - finalPoint.x;
			if (distance > 0)
			{
				if (distance > length1)
				{
					finalDistance = finalPoint.x + (length1); 
				}
				else
				{
					finalDistance = finalPoint.x;
				}
				otherX1 = pointX + length2;				
			}
			else
			{
				// Otherwise, when the second end is right of the click, the line starts at that
				// end, moved length1 toward the click when farther than that, and ends length2
				// beyond the click.
				distance = finalPoint2.x - pointX;
				if (distance > 0)
				{
					if (distance > length1)
					{
						finalDistance = finalPoint2.x - (length1); 
					}
					else
					{
						finalDistance = finalPoint2.x;
					}
					otherX1 = pointX - length2;					
				}
				else
				{
					// When neither test passes, the line collapses to a single point at the
					// click's x.
					finalDistance = pointX;
					otherX1 = finalDistance;
				}
			}
			
			rotatedFinalPoint.x = finalDistance;
			// Both ends take the y of the segment's first end, so each extension line is
			// horizontal in this frame.
			float recordedY = finalPoint.y;
			rotatedFinalPoint.y = recordedY;
			
			MathUtilities.rotatePointRelativeOriginPoint(axisPoint, rotation, rotatedFinalPoint);
			finalDistance = rotatedFinalPoint.x;
			float temp = rotatedFinalPoint.y;
			
			rotatedFinalPoint.x = otherX1;
			rotatedFinalPoint.y = recordedY;
			MathUtilities.rotatePointRelativeOriginPoint(axisPoint, rotation, rotatedFinalPoint);
			otherX1 = rotatedFinalPoint.x;
			recordedY = rotatedFinalPoint.y;

			if (i == 1)
			{
				line1.setLine(finalDistance, temp, otherX1, recordedY);
			}
			else if (i == 2)
			{
				line2.setLine(finalDistance, temp, otherX1, recordedY);						
			}
		}
		//making extension line 3.
		rotatedFinalPoint.x = finalClickPoint.x;
		rotatedFinalPoint.y = CW1.y;
		MathUtilities.rotatePointRelativeOriginPoint(axisPoint, rotation, rotatedFinalPoint);
		float x1 = rotatedFinalPoint.x;
		float y1 = rotatedFinalPoint.y;
		
		rotatedFinalPoint.x = finalClickPoint.x;
		rotatedFinalPoint.y = CW3.y;
		MathUtilities.rotatePointRelativeOriginPoint(axisPoint, rotation, rotatedFinalPoint);
		float x3 = rotatedFinalPoint.x;
		float y3 = rotatedFinalPoint.y;

		line3.setLine(x1, y1, x3, y3);
	}
	
	/**
	 * Collinear counterpart of defineExtensionLine3B: the targets are where the half circle meets
	 * the shared line, XValue plus radius for the first segment and XValue minus radius for the
	 * second, in the frame where that line is horizontal. Each extension line is built toward its
	 * target as in defineExtensionLine3B and rotated back by rotation about CW2.
	 */
	public static void defineExtensionLine3C(Line2D.Float line1, Line2D.Float line2, Arc2D.Float arc, float radius, float XValue, Point2D.Float CW1, Point2D.Float CW2, Point2D.Float CW3, Point2D.Float CW4, float rotation, float length1, float length2)
	{
		float distance, finalDistance, angle, otherX1, pointX;
		angle = 0;
		distance = 0;
		finalDistance = 0;
		otherX1 = 0;
		pointX = 0;
		
		pointX = radius;
		Point2D.Float finalPoint = null;
		Point2D.Float finalPoint2 = null;
		Point2D.Float rotatedFinalPoint = new Point2D.Float();
		for (int i = 1; i <= 2; i++)
		{
			if (i == 1)
			{
				finalPoint = CW1;
				finalPoint2 = CW2;				
			}
			else if (i == 2)
			{
				finalPoint = CW3;
				finalPoint2 = CW4;							
				pointX = -radius;
			}
			// With XValue 5 and radius 4 the targets are x=9 and x=1; a first segment whose first
			// end is at x=-10 gives distance 19 and a line from x=-9 to x=11.
			distance = (pointX - finalPoint.x) + XValue;
			if (distance > 0)
			{
				if (distance > length1)
				{
					finalDistance = finalPoint.x + (length1); 
				}
				else
				{
					finalDistance = finalPoint.x;
				}
				otherX1 = XValue + pointX + length2;				
			}
			else
			{
				distance = (finalPoint2.x - XValue) - pointX;
				if (distance > 0)
				{
					if (distance > length1)
					{
						finalDistance = finalPoint2.x - (length1); 
					}
					else
					{
						finalDistance = finalPoint2.x;
					}
					otherX1 = XValue + pointX - length2;					
				}
				else
				{
					//if the point lies between the defined extension lines, have the two take up that area
					finalDistance = XValue + pointX - length2;
					otherX1 = XValue + pointX + length2;
				}
			}
			
			rotatedFinalPoint.x = finalDistance;
			float recordedY = finalPoint.y;
			rotatedFinalPoint.y = recordedY;
			
			// CW2 is the centre used to enter this frame, so rotating by rotation about it
			// restores model coordinates.
			MathUtilities.rotatePointRelativeOriginPoint(CW2, rotation, rotatedFinalPoint);
			finalDistance = rotatedFinalPoint.x;
			float temp = rotatedFinalPoint.y;
			
			rotatedFinalPoint.x = otherX1;
			rotatedFinalPoint.y = recordedY;
			MathUtilities.rotatePointRelativeOriginPoint(CW2, rotation, rotatedFinalPoint);
			otherX1 = rotatedFinalPoint.x;
			recordedY = rotatedFinalPoint.y;

			if (i == 1)
			{
				line1.setLine(finalDistance, temp, otherX1, recordedY);
			}
			else if (i == 2)
			{
				line2.setLine(finalDistance, temp, otherX1, recordedY);						
			}
		}
	}
	
}
