package net.lanmerex.icebox.ice3dviewer.tweakers;

import com.dalmedex.icebox.icecore.tweaker.Grip;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.primitives.TextBillboard;

/**
 * An interface to describe the GripPainter behavior.
 */
interface GripPainterInterface
{
	/**
	 * Draw the 2d grip line and box.  The grip is drawn offset by the dragged amount if it is the grip being
	 * dragged.
	 *
	 * @param g2d             the {@link java.awt.Graphics2D} to draw on
	 * @param vpMatrix        the view/projection matrix to transform the grip's coordinates
	 * @param isVpNeeded      the flag to return if the grip is not drawn
	 * @param grip            the grip that is currently being inspected
	 * @param dragGrip        the grip that is currently being dragged
	 * @param dragOffset      the amount that the current grip was dragged
	 * @return true if the grip was drawn, otherwise the given isVpNeeded flag
	 */
	boolean drawGripIn2d(Graphics2D g2d, Matrix4f vpMatrix, boolean isVpNeeded, Grip grip, Grip dragGrip,
			float dragOffset);

	/**
	 * Takes the grip's position, dir, and line length, and calculates the two end points of the line, and puts the
	 * calculated values in the pt1 and pt2 points.  The line starts at the grip position (pt1).
	 * <p/>
	 * The returned Vector3f is unscaled and normalized.
	 *
	 * @param grip            the grip to get the position, direction, and line length calculations from
	 * @param pt1             the Point3f to set the first point of the line.  This is the 'minimum' value point
	 * @param pt2             the Point3f to set the second point of the line.  This is the 'maximum' value point
	 * @return a normalized Vector3f of the grip's direction
	 */
	Vector3f calculateGripPoints(Grip grip, Point3f pt1, Point3f pt2);

	/**
	 * Draw the dragged value text for the grip while it is being dragged.
	 *
	 * @param vpMatrix        the transform matrix to transform the points
	 * @param g2d             the {@link java.awt.Graphics2D} instance to draw on
	 * @param grip            the grip that is being drawn
	 * @param origPoint       the grip location
	 * @param draggingState   the state for the dragging tool
	 * @param dragOffset      the offset of the dragging tool
	 * @param tweakerColor    the color of the tweaker
	 */
	void drawText2D(Matrix4f vpMatrix, Graphics2D g2d, Grip grip, Point3f origPoint,
			GripTweakerToolSet.DraggingState draggingState, float dragOffset, Color tweakerColor);

	/**
	 * Get the color of the preview box.
	 *
	 * @return the preview box color
	 */
	Color getPreviewBoxColor();

	/**
	 * Get the stroke used to draw the preview box.
	 *
	 * @return the preview stroke
	 */
	Stroke getPreviewStroke();

	/**
	 * Draw the 2d objects.  This will also draw the grip-dragging preview box value.
	 *
	 * @param vpMatrix        the transform matrix to transform the points
	 * @param g2d             the {@link java.awt.Graphics2D} instance to draw on
	 * @param grip            the grip that is being drawn
	 * @param dragOffset      the offset of the dragging tool
	 * @param draggingState   the state for the dragging tool
	 * @param minPoint        the location for the box drawn (min value)
	 * @param maxPoint        the location for the box drawn (max value)
	 */
	void drawBoxPreview2D(Matrix4f vpMatrix, Graphics2D g2d, Grip grip, float dragOffset,
			GripTweakerToolSet.DraggingState draggingState, Point3f minPoint, Point3f maxPoint);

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
	TextBillboard getDragTextBillboard(String text, Point3f point);

	/**
	 * This gets the 3d preview object with vertices that represent a previewing value for the grip.  The dragging values
	 * are used to move the vertices for the representation (scaled along dir of the paintGrip and live along dir of the
	 * side object).
	 *
	 * @param grip the grip that the tweaking is being done on
	 * @param geometry the geometry to apply the changes
	 * @param dragOffset the amount offset to apply to the previewer
	 * @param minPoint the 3d point that contains the minimum point of the changes
	 * @param maxPoint the 3d point that contains the maximum point of the changes
	 *
	 * @return the preview for a box
	 */
	Shape3D createBoxPreview3D(Grip grip, Shape3D geometry, float dragOffset, Point3f minPoint, Point3f maxPoint);

	/**
	 * Get the grip line attributes used locally
	 *
	 * @return the line attributes for the grip
	 */
	LineAttributes getLineAttributes();

	/**
	 * Get the previewer line attributes used locally.
	 *
	 * @return the line attributes for the previewer
	 */
	LineAttributes getPreviewLineAttributes();

	/**
	 * Get a 3d Shape3D box which contains the grip and the tool set as user data. This
	 * is used for 3d intersections.
	 *
	 * @param keyViewer         the tool set reference
	 * @param grip              the paintGrip that is of interest
	 * @param c                 the color of the box
	 * @param pointToPlaceBoxAt the location of the paintGrip to place the box at
	 * @return A new Shape3D that has the paintGrip as the UserData.
	 */
	Shape3D getBoxShapeFor3D(TweakerToolSet3D keyViewer, Grip grip, Color c, Point3f pointToPlaceBoxAt);

	/**
	 * Get a 2d Shape3D which contains the user data of the grip and the segment that went to the paintGrip.
	 *
	 * @param toolSet the tool set reference
	 * @param grip   the paintGrip to make a shape for
	 * @param pt1    the beginning location
	 * @param color  the color of the line
	 * @param pt2    the end location
	 * @return a 2d line Shape3D
	 */
	Shape3D getLineGripShapeFor2D(TweakerToolSet3D toolSet, Grip grip, Point3f pt1, Color color, Point3f pt2);

	/**
	 * Get the width of the box
	 *
	 * @return the size of the box
	 */
	float getBoxSize();

	/**
	 * Get the Geometry of the Box
	 *
	 * @param pointToPlaceBoxAt the location to place the box
	 *
	 * @return the Geometry containing a box
	 */
	Geometry createBoxGeometry(Point3f pointToPlaceBoxAt);

	/**
	 * Change the color to be a dragging color.  This just brightens the given color by a tad
	 *
	 * @param gripColor the color to change
	 *
	 * @return the changed color
	 */
	Color getGripDragColor(Color gripColor);

	/**
	 * Draw a 2D box (try to center the box based upon the given origPt)
	 *
	 * @param g2d the Graphics2D instance to draw with
	 * @param origPt the current position of the grip in 2-space
	 */
	void drawGripBox(Graphics2D g2d, Point3f origPt);
}
