package net.lanmerex.icebox.ice3dviewer.tweakers;

import com.dalmedex.icebox.icecore.tweaker.Grip;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Strokes;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.commons.lang.StringUtils;
import org.jagatoo.opengl.enums.LinePattern;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.primitives.Box;
import org.xith3d.scenegraph.primitives.TextBillboard;

/**
 * Default painter: draws each grip as a line plus a square box in 2D, and builds the matching
 * Xith3D shapes and a yellow preview box.
 */
public class DefaultGripTweakerPainter implements GripPainterInterface
{
	/** The width that our paintGrip box is */
	private static final float BOX_SIZE = 8.0f;

	/** The length that the paintGrip lines are */
	public static final float GRIP_LINE_LENGTH = 12.0f;
	/** how to offset the tweaker text in the world */
	private static final float TEXT_Y_OFFSET = 4.0f;

	/** the line attributes for the paintGrip */
	private LineAttributes lineAttributes = new LineAttributes(3, LinePattern.SOLID, true);
	/** line attributes for the preview lines that show up after a paintGrip is dragged  */
	private LineAttributes previewLineAttributes = new LineAttributes(3, LinePattern.DASHED, true);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean drawGripIn2d(Graphics2D g, Matrix4f vpMatrix, boolean needTransform, Grip grip, Grip dragGrip,
			float draggingValue)
	{
		if (!grip.isPaints2d())
		{
			// skip the grip if it has been flagged as invisible in 2d
			return needTransform;
		}

		// assume we will transform
		boolean didTransform = true;

		// pt1 and pt2 are filled in by calculateGripPoints; dir is the normalized copy it returns.
		Vector3f dir;
		Point3f pt1 = new Point3f();
		Point3f pt2 = new Point3f();

		// calculate the end points of the grip line
		dir = calculateGripPoints(grip, pt1, pt2);

		Color gripColor = grip.getColor();

		// copy the orig point
		Point3f origPt = new Point3f(grip.getPos());

		// if we are currently being dragged
		if (dragGrip == grip)
		{
			// make us brighter
			gripColor = getGripDragColor(gripColor);
			// add the dragging value to the points if we are being currently moved
			dir.scale(draggingValue);
			// add the scaled dir value both points and the position
			pt1.add(dir);
			// All three points move by the same vector, so the line and box shift together without
			// changing length; dir is a copy, so the grip's own direction is untouched.
			pt2.add(dir);
			origPt.add(dir);
		}

		// transform the line and the center
		vpMatrix.transform(pt1);
		// The shift happens before this transform, so draggingValue is applied in world units
		// along the unit dir, not in screen pixels.
		vpMatrix.transform(pt2);
		vpMatrix.transform(origPt);

		// draw the line and the box at the goal point
		g.setStroke(Strokes.stroke1);
		g.setColor(gripColor);
		// The int casts truncate toward zero.
		g.drawLine((int) pt1.x, (int) pt1.y, (int) pt2.x, (int) pt2.y);
		// draw the box at the orig point adjusted by the drag amount (if there is one)
		drawGripBox(g, origPt);

		// Always true once the grip is drawn; the caller's needTransform is only passed back when
		// the grip is skipped.
		return didTransform;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void drawGripBox(Graphics2D g, Point3f origPt)
	{
		// Centres the square on the point: with BOX_SIZE 8 and a point at (100, 50) the rect
		// starts at (96, 46) and is 8 by 8.
		g.fillRect((int) (origPt.x - getBoxSize() / 2), (int) (origPt.y - getBoxSize() / 2), (int) getBoxSize(),
				(int) getBoxSize());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Color getGripDragColor(Color gripColor)
	{
		// brighter() returns a new Color, so the grip's own color is not altered.
		gripColor = gripColor.brighter();
		return gripColor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Vector3f calculateGripPoints(Grip grip, Point3f pt1, Point3f pt2)
	{
		// copy the dir so we don't mess it up
		Vector3f dir = new Vector3f(grip.getDir());
		pt1.set(grip.getPos());

		// normalize and set as the end point
		dir.normalize();
		// pt2 = pos + unit dir * line length; e.g. pos (10,0,0), dir (0,2,0), length 12 gives pt2
		// (10,12,0). A zero dir normalizes to NaN, so pt2 and the returned vector become NaN.
		pt2.set(dir);
		// The length comes from the grip, not from GRIP_LINE_LENGTH.
		pt2.scale(grip.getGripLineLength());
		// add in the orig
		pt2.add(pt1);
		return dir;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Color getPreviewBoxColor()
	{
		return Color.YELLOW;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Stroke getPreviewStroke()
	{
		return Strokes.dottedStroke1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void drawText2D(Matrix4f vpMatrix, Graphics2D g, Grip grip, Point3f origPoint,
			GripTweakerToolSet.DraggingState draggingState, float draggingValue, Color uiColor)
	{
		// The color is set even when the early return below draws nothing.
		g.setColor(uiColor);
		if (grip == null || origPoint == null)
		{
			// nothing to draw
			return;
		}

		// if being dragged, draw the value
		if (draggingState == GripTweakerToolSet.DraggingState.Dragging)
		{
			Point3f origPt = new Point3f(origPoint);
			// A copy is transformed so the caller's origPoint stays in world space; the -20 below
			// lifts the text 20 pixels up, since AWT y grows downward.
			vpMatrix.transform(origPt);
			// draw the calculated value above the paintGrip
			g.drawString(calculateDragString(grip, draggingValue), origPt.x, origPt.y - 20);
		}
	}

	/**
	 * Draws the dotted outline of the dragged bounds only when both points are given and the state
	 * is Dragging. Without a grip the outline is the unshifted bounds.
	 */
	@Override
	public void drawBoxPreview2D(Matrix4f vpMatrix, Graphics2D g2d, Grip grip, float dragOffset,
			GripTweakerToolSet.DraggingState draggingState, Point3f minPoint, Point3f maxPoint)
	{
		//only draw the preview when being dragged
		if (minPoint != null && maxPoint != null && draggingState == GripTweakerToolSet.DraggingState.Dragging)
		{
			g2d.setColor(getPreviewBoxColor());
			g2d.setStroke(getPreviewStroke());
			// Only the copies are shifted; the originals stay as the reference bounds for both
			// affectPointForBoxPreview calls, so the second call is not skewed by the first.
			Point3f minPt = new Point3f(minPoint);
			Point3f maxPt = new Point3f(maxPoint);

			// if we have a grip
			if (grip != null)
			{
				//find the direction to offset.  use the small 0.001 shift to always have a positive direction
				Vector3f offsetMinDir = new Vector3f(grip.getDir());
				Vector3f offsetMaxDir = new Vector3f(grip.getDir());
				// max(v + 0.001, 0.001) - 0.001 is max(v, 0): the min dir keeps the positive part
				// of each component, the max dir keeps the negative part. E.g. dir (1, -1) gives
				// min dir (1, 0) and max dir (0, -1).
				offsetMinDir.x = Math.max(offsetMinDir.x + 0.001f, 0.001f) - 0.001f;
				offsetMinDir.y = Math.max(offsetMinDir.y + 0.001f, 0.001f) - 0.001f;
				offsetMaxDir.x = Math.min(offsetMaxDir.x - 0.001f, -0.001f) + 0.001f;
				offsetMaxDir.y = Math.min(offsetMaxDir.y - 0.001f, -0.001f) + 0.001f;
				//scale the direction by the drag offset
				offsetMinDir.scale(dragOffset);
				offsetMaxDir.scale(dragOffset);

				//modify the detected bounds
				affectPointForBoxPreview(minPt, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
				// E.g. dir (1, 0) and dragOffset 5: the max corner lies above minPoint in x, so it
				// moves +5 and the box widens by 5; the min corner equals minPoint and stays.
				affectPointForBoxPreview(maxPt, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
			}

			// transform min and max
			vpMatrix.transform(maxPt);
			// The left edge is taken from minPt.x and only y is reordered, so the width is right
			// only when the transformed minPt lies left of maxPt.
			vpMatrix.transform(minPt);

			// draw the rectangle (the min and max may be upside down, so find the optimal
			// point to start the rectangle, but have two corners set for the width)
			g2d.drawRect((int) minPt.x, //
					(int) Math.min(minPt.y, maxPt.y), //
					(int) Math.abs(maxPt.x - minPt.x), //
					(int) Math.abs(maxPt.y - minPt.y));

		}
	}

	/**
	 * A helper function to offset the given point by the minOff and maxOffset.  This makes live changes
	 * to the point3f so we don't have to inline these concepts
	 * @param point3f the point to modify by reference
	 * @param minOffset the minimum offset (reference point1)
	 * @param maxOffset the maximum offset (reference point2)
	 * @param minPoint the minimum point to affect the point by
	 * @param maxPoint the maximum point to affect the point by
	 */
	protected void affectPointForBoxPreview(Point3f point3f, Vector3f minOffset, Vector3f maxOffset, Point3f minPoint,
			Point3f maxPoint)
	{
		// A coordinate gets the min offset only where it lies above minPoint, then the max offset
		// only where it lies above maxPoint; coordinates equal to a bound get neither.
		Point3f offsetMinPt = new Point3f(point3f);
		//offset the geometry with minOffset over minPoint and maxOffset over maxPoint
		//offset from minPoint
		offsetMinPt.sub(minPoint);
		// Negatives clamp to 0, and differences too small to survive adding 0.001 also become 0,
		// so the signum below is 1 or 0, never -1.
		offsetMinPt.x = Math.max(offsetMinPt.x + 0.001f, 0.001f) - 0.001f;
		offsetMinPt.y = Math.max(offsetMinPt.y + 0.001f, 0.001f) - 0.001f;
		point3f.x += Math.signum(offsetMinPt.x) * minOffset.x;
		point3f.y += Math.signum(offsetMinPt.y) * minOffset.y;

		//offset from the max point
		Point3f offsetMaxPt = new Point3f(point3f);
		// Measured from the point already moved by the min offset, so the min step must run first.
		offsetMaxPt.sub(maxPoint);
		offsetMaxPt.x = Math.max(offsetMaxPt.x - 0.001f, -0.001f) + 0.001f;
		offsetMaxPt.y = Math.max(offsetMaxPt.y - 0.001f, -0.001f) + 0.001f;
		point3f.x += Math.signum(offsetMaxPt.x) * maxOffset.x;
		point3f.y += Math.signum(offsetMaxPt.y) * maxOffset.y;
	}

	/**
	 * Get a new TextBillboard with the given String and the Point3f, in the color BLACK.
	 * The text is drawn above the paintGrip and below the previewer, if you want another style of text, please
	 * override this method.
	 * <p/>
	 * Note: the text might not show up if the text is in the same plane as the close clipping plane.  This can
	 * happen if the distance between the eye and the point origin is less than the 3d float near value.
	 *
	 * @param text  the text to place at origPoint
	 * @param point the point to place the text above.
	 * @return a TextBillboard with text above the paintGrip.
	 */
	@Override
	public TextBillboard getDragTextBillboard(String text, Point3f point)
	{
		org.openmali.vecmath2.Point3f newPt = MathLibraryConversions.toXithPoint3f(point);
		// transform so that we have a good value to bump it up by
		MathLibraryConversions.toXithMatrix4f(Xith3DViewTransform.getViewMatrix()).transform(newPt);

		// The point is already in view space, so the 4-unit offset lifts the text along the
		// screen's up axis whatever the camera angle.
		newPt.setY(newPt.y() + TEXT_Y_OFFSET);
		return TextBillboard.createFixedWidth(80f, newPt, text, Colorf.BLACK, new Font("Arial", Font.BOLD, 20), 1);
	}

	protected String calculateDragString(Grip grip, float draggingValue)
	{

		// Shows the value the grip would take after the drag: dimension plus draggingValue, e.g.
		// 30 and 2.5 give 32.5, formatted by MeasurementUtility.
		String value = MeasurementUtility.parseUnitToString((double) (grip.getDimension() + draggingValue));
		// Pads with spaces to at least 10 characters; longer values are kept whole.
		String draggingString = StringUtils.rightPad(value, 10);
		return grip.getName() + " = " + draggingString;

	}

	@Override
	public LineAttributes getLineAttributes()
	{
		// The same instance goes to every grip line shape, so changing it changes all of them.
		return lineAttributes;
	}

	@Override
	public LineAttributes getPreviewLineAttributes()
	{
		return previewLineAttributes;
	}

	/**
	 * This gets the 3d preview object with vertices that represent a previewed value for the grip.  The dragging value
	 * is used to move the vertices for the representation (scaled along dir of the paintGrip and live along dir of the
	 * side object).
	 *
	 * @param grip            the grip that the tweaking is being done on
	 * @param object3d        the shape being tweaked; the offset is only applied when it is given
	 * @param dragDistance    The offset from the orig location.  This is used to offset the vertices out of the path
	 *                        of the grip object.
	 * @param minPoint        the point in 3 dimension space of the lower source point for the drag
	 * @param maxPoint        the point in 3 dimension space of the upper source point for the drag
	 * @return The previewer box for the given minPoint, maxPoint dragDistance.
	 */
	@Override
	public Shape3D createBoxPreview3D(Grip grip, Shape3D object3d, float dragDistance, Point3f minPoint,
			Point3f maxPoint)
	{
		// Without both bounds no shape is built; callers must handle null.
		if (minPoint == null || maxPoint == null)
		{
			return null;
		}

		Shape3D previewBox = null;
		Vector3f offsetMinDir = new Vector3f(0, 0, 0);
		Vector3f offsetMaxDir = new Vector3f(0, 0, 0);

		// Without both a shape and a grip the offsets stay zero and the box sits exactly on the
		// bounds.
		if (object3d != null && grip != null)
		{

			//find the direction to offset.  use the small 0.001 shift to always have a positive direction and offset
			//  the minDir is the direction that should be used for the point when the value is greater than the min
			offsetMinDir = new Vector3f(grip.getDir());
			offsetMaxDir = new Vector3f(grip.getDir());
			// Same split as the 2D preview, now including z: the positive part of dir drives the
			// min offset, the negative part the max offset.
			offsetMinDir.x = Math.max(offsetMinDir.x + 0.001f, 0.001f) - 0.001f;
			offsetMinDir.y = Math.max(offsetMinDir.y + 0.001f, 0.001f) - 0.001f;
			offsetMinDir.z = Math.max(offsetMinDir.z + 0.001f, 0.001f) - 0.001f;
			offsetMaxDir.x = Math.min(offsetMaxDir.x - 0.001f, -0.001f) + 0.001f;
			offsetMaxDir.y = Math.min(offsetMaxDir.y - 0.001f, -0.001f) + 0.001f;
			offsetMaxDir.z = Math.min(offsetMaxDir.z - 0.001f, -0.001f) + 0.001f;
			//scale the direction by the drag offset
			offsetMinDir.scale(dragDistance);
			offsetMaxDir.scale(dragDistance);

		}

		// 24 vertices make 12 segments, one per consecutive pair: four edges at min z, four at max
		// z, then the four joining edges. The index pairs below must keep this pairing.
		LineArray lines = new LineArray(3 * 8);

		//update coordinates
		//add x1,y1,z1
		addBoxPoint(lines, 0, minPoint.x, minPoint.y, minPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x2,y1,z1
		addBoxPoint(lines, 1, maxPoint.x, minPoint.y, minPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x2,y1,z1
		addBoxPoint(lines, 2, maxPoint.x, minPoint.y, minPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x2,y2,z1
		addBoxPoint(lines, 3, maxPoint.x, maxPoint.y, minPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x2,y2,z1
		addBoxPoint(lines, 4, maxPoint.x, maxPoint.y, minPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x1,y2,z1
		addBoxPoint(lines, 5, minPoint.x, maxPoint.y, minPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x1,y2,z1
		addBoxPoint(lines, 6, minPoint.x, maxPoint.y, minPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x1,y1,z1
		addBoxPoint(lines, 7, minPoint.x, minPoint.y, minPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x1,y1,z2
		addBoxPoint(lines, 8, minPoint.x, minPoint.y, maxPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x2,y1,z2
		addBoxPoint(lines, 9, maxPoint.x, minPoint.y, maxPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x2,y1,z2
		addBoxPoint(lines, 10, maxPoint.x, minPoint.y, maxPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x2,y2,z2
		addBoxPoint(lines, 11, maxPoint.x, maxPoint.y, maxPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x2,y2,z2
		addBoxPoint(lines, 12, maxPoint.x, maxPoint.y, maxPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x1,y2,z2
		addBoxPoint(lines, 13, minPoint.x, maxPoint.y, maxPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x1,y2,z2
		addBoxPoint(lines, 14, minPoint.x, maxPoint.y, maxPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x1,y1,z2
		addBoxPoint(lines, 15, minPoint.x, minPoint.y, maxPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x1,y1,z1
		addBoxPoint(lines, 16, minPoint.x, minPoint.y, minPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x1,y1,z2
		addBoxPoint(lines, 17, minPoint.x, minPoint.y, maxPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x2,y1,z1
		addBoxPoint(lines, 18, maxPoint.x, minPoint.y, minPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x2,y1,z2
		addBoxPoint(lines, 19, maxPoint.x, minPoint.y, maxPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x2,y2,z1
		addBoxPoint(lines, 20, maxPoint.x, maxPoint.y, minPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x2,y2,z2
		addBoxPoint(lines, 21, maxPoint.x, maxPoint.y, maxPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x1,y2,z1
		addBoxPoint(lines, 22, minPoint.x, maxPoint.y, minPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);
		//add x1,y2,z2
		addBoxPoint(lines, 23, minPoint.x, maxPoint.y, maxPoint.z, offsetMinDir, offsetMaxDir, minPoint, maxPoint);

		// set up the shape
		{
			previewBox = new Shape3D();
			previewBox.setGeometry(lines);
			// use the dotted preview lines
			previewBox.getAppearance(true).setLineAttributes(getPreviewLineAttributes());
			previewBox.getAppearance(true).setColoringAttributes(
					Ice3dAppearance.getNewOrExistingColoringAttributes(Colorf.YELLOW));
		}

		return previewBox;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Shape3D getBoxShapeFor3D(TweakerToolSet3D toolSet, Grip grip, Color color, Point3f pointToPlaceBoxAt)
	{
		// get a box shape at the given point
		final Box shapeBox = new Box(pointToPlaceBoxAt.x, pointToPlaceBoxAt.y, pointToPlaceBoxAt.z, getBoxSize(),
				getBoxSize(), getBoxSize(), 0, false, 0);
		// set the color

		shapeBox.getAppearance(true).setColoringAttributes(
				Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(color)));
		// attach the grip and the tool set as user data
		shapeBox.setUserData("grip", grip);
		shapeBox.setUserData(TweakerToolSet3D.class, toolSet);

		return shapeBox;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Shape3D getLineGripShapeFor2D(TweakerToolSet3D toolSet, Grip grip, Point3f pt1, Color color, Point3f pt2)
	{
		// setup the line
		Shape3D gripShape = new Shape3D();
		LineArray lineGeo = new LineArray(2);
		lineGeo.setCoordinate(0, pt1.x, pt1.y, pt1.z);  //first geometry point from p1
		lineGeo.setCoordinate(1, pt2.x, pt2.y, pt2.z); //last geometry point from p2
		gripShape.setGeometry(lineGeo); //tie the geometry to the shape

		// set some appearances. color uses a new or existing coloring attribute
		gripShape.getAppearance(true).setLineAttributes(getLineAttributes());
		gripShape.getAppearance(true).setColoringAttributes(
				Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(color)));

		// set the grip this shape represents as the UserData, so that the mouse listening
		// for the grip to be grabbed can respond
		gripShape.setUserData("grip", grip);
		gripShape.setUserData(TweakerToolSet3D.class, toolSet);

		return gripShape;
	}

	/**
	 * A helper method to set the values of the LineArray in the box preview
	 *
	 * @param lineArray   The array to modify
	 * @param arrayIndex  the index of the array to modify
	 * @param xValue      the value for x (will be used if needed to be offset)
	 * @param yValue      the value for y (will be used if needed to be offset)
	 * @param zValue      the value for z (will be used if needed to be offset)
	 * @param offsetMin   The direction to offset for the min preview
	 * @param offsetMax   the direction to offset for the max preview
	 * @param startPoint  The source location (for offsetting the point)
	 * @param endPoint    The intended final (for offsetting the point)
	 */
	protected void addBoxPoint(LineArray lineArray, int arrayIndex, float xValue, float yValue, float zValue,
			Vector3f offsetMin, Vector3f offsetMax, Point3f startPoint, Point3f endPoint)
	{
		//add x,y,z
		Point3f offsetMinPt = new Point3f(xValue, yValue, zValue);
		//offset the geometry with offsetMin over minPoint
		offsetMinPt.sub(startPoint);
		offsetMinPt.x = Math.max(offsetMinPt.x + 0.001f, 0.001f) - 0.001f;
		offsetMinPt.y = Math.max(offsetMinPt.y + 0.001f, 0.001f) - 0.001f;
		offsetMinPt.z = Math.max(offsetMinPt.z + 0.001f, 0.001f) - 0.001f;
		// Same rule as affectPointForBoxPreview in three axes: the min offset applies only where
		// the vertex lies above startPoint.
		float xPos = xValue + Math.signum(offsetMinPt.x) * offsetMin.x;
		float yPos = yValue + Math.signum(offsetMinPt.y) * offsetMin.y;
		float zPos = zValue + Math.signum(offsetMinPt.z) * offsetMin.z;
		//offset the geometry with offsetMax over maxPoint
		Point3f offsetMaxPt = new Point3f(xPos, yPos, zPos);
		//offset the vertex distance for the maximum point (the previewer shows the max value)
		offsetMaxPt.sub(endPoint);
		// Measured from the vertex after the min offset, so the max offset applies only where that
		// shifted vertex lies above endPoint.
		offsetMaxPt.x = Math.max(offsetMaxPt.x - 0.001f, -0.001f) + 0.001f;
		offsetMaxPt.y = Math.max(offsetMaxPt.y - 0.001f, -0.001f) + 0.001f;
		offsetMaxPt.z = Math.max(offsetMaxPt.z - 0.001f, -0.001f) + 0.001f;
		//apply the max offset where the point lies beyond the end point
		xPos += Math.signum(offsetMaxPt.x) * offsetMax.x;
		yPos += Math.signum(offsetMaxPt.y) * offsetMax.y;
		zPos += Math.signum(offsetMaxPt.z) * offsetMax.z;

		//add the coordinate point to the lineArray at arrayIndex
		lineArray.setCoordinate(arrayIndex, xPos, yPos, zPos);
	}

	/** {@inheritDoc} */
	@Override
	public float getBoxSize()
	{
		return BOX_SIZE;
	}

	@Override
	public Geometry createBoxGeometry(Point3f point)
	{
		// Same size and arguments as the box in getBoxShapeFor3D, so this geometry matches those
		// boxes.
		return Box.createGeometry(point.x, point.y, point.z,
				getBoxSize(), getBoxSize(), getBoxSize(), 0, false, 0);
	}
}
