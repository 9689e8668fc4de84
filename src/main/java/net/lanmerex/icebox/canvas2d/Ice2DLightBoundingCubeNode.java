/*
 * Draws the twelve edges of an axis-aligned box as a wireframe on a Graphics2D. The eight corners
 * are built from the cube's lower and upper points when the cube is set. On each paint they are
 * copied into shared static arrays and transformed by PAINT_MATRIX, which calculatePaintMatrix
 * builds from the parent, world, pseudo and manipulation transforms. The projected corners are
 * then joined into one path. All of this happens under PAINT_LOCK, and getSelectionShape expects
 * PAINT_MATRIX to be computed first.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Path2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.BoundingCube;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.vecmath.MathLibraryConversions;

/**
 * Implementation of an <code>Ice2DNode</code> that draws it's boundingcube on the screen
 * 
 */
public class Ice2DLightBoundingCubeNode extends Ice2DLightNode {
	private static final long serialVersionUID = 2532172487675078747L;

	/**
	 * Static work arrays shared by every instance that hold the projected corners; they are only
	 * meaningful between transformCorner and calculateVisibleBounds while PAINT_LOCK is held.
	 */
	private static final Point3f[] LOWER_CORNERS = new Point3f[4];
	private static final Point3f[] UPPER_CORNERS = new Point3f[4];
	private static final BasicStroke STROKE = new BasicStroke(2);
	
	/**
	 * Untransformed corners, ordered (min,min), (max,min), (max,max), (min,max) in x and y, so
	 * index i of the lower and upper arrays lies on the same vertical edge.
	 */
	private Point3f[] lowerCorners = new Point3f[4];
	private Point3f[] upperCorners = new Point3f[4];

	private Color color = Color.black;
	private Color selectedColor = Color.red;
	private Visibility visibility = Visibility.never;

	// Shared work arrays for the transformed corners
	static {
		initArray(LOWER_CORNERS);
		initArray(UPPER_CORNERS);
	}

	/**
	 * Constructor
	 * 
	 * @param paintable
	 *			   The <code>Paintable</code>
	 * @param name
	 *			   The name of the node
	 */
	public Ice2DLightBoundingCubeNode(Paintable paintable, BoundingCube boundingCube, String name) {
		super(paintable, name);
		initArray(lowerCorners);
		initArray(upperCorners);
		setCube(boundingCube);
	}

	private final static void initArray(Point3f[] array) {
		for (int i = 0; i < array.length; i++)
			array[i] = new Point3f();
	}

	/**
	 * Replaces every corner with a new point; for lower (0,0,0) and upper (2,1,3), lowerCorners[2]
	 * is (2,1,0) and upperCorners[2] is (2,1,3).
	 */
	public void setCube(BoundingCube boundingCube) {
		Point3f min = MathLibraryConversions.toJavaPoint3f(boundingCube.getLower());
		Point3f max = MathLibraryConversions.toJavaPoint3f(boundingCube.getUpper());
		lowerCorners[0] = new Point3f(min.x, min.y, min.z);
		lowerCorners[1] = new Point3f(max.x, min.y, min.z);
		lowerCorners[2] = new Point3f(max.x, max.y, min.z);
		lowerCorners[3] = new Point3f(min.x, max.y, min.z);

		upperCorners[0] = new Point3f(min.x, min.y, max.z);
		upperCorners[1] = new Point3f(max.x, min.y, max.z);
		upperCorners[2] = new Point3f(max.x, max.y, max.z);
		upperCorners[3] = new Point3f(min.x, max.y, max.z);

	}

	protected void paint(Graphics2D g2d, final Transform3D parentGVTWorldTransform, final Matrix4f worldTransform, byte popUpPresences) {
		if (!isVisible())
			return;
		if (IceOutputModel.forPlotAndExcluded(g2d, this)) {
			return;
		}
		// Visibility gate: never always skips, selected draws only while the paintable is
		// selected, and any other value always draws.
		if (visibility == Visibility.never || (visibility == Visibility.selected && !paintable.isSelected()))
			return;

		super.paint(g2d, parentGVTWorldTransform, worldTransform, popUpPresences);
		try {
			PAINT_LOCK.lock();
			// PAINT_MATRIX is seeded from the parent transform before calculatePaintMatrix
			// multiplies onto it, because matrix products depend on order.
			parentGVTWorldTransform.get(PAINT_MATRIX);
			calculatePaintMatrix(worldTransform);
			Shape selectionShape = getSelectionShape();
			Rectangle bounds = selectionShape.getBounds();
			// Skips boxes whose projected bounds are 2 pixels or less on either side; a 10x2
			// outline, such as a box seen edge-on, is not drawn.
			if (Math.min(bounds.width, bounds.height) > 2)
				if (selectionShape.intersects(g2d.getClipBounds(CLIP_RECTANGLE))) {
					// Saves the color and stroke and puts them back afterwards; the selected color
					// is used only on screen, never for plot output.
					Color oldColor = g2d.getColor();
					Stroke oldStroke = g2d.getStroke();
					if (paintable.isSelected() && !IceOutputModel.isPlotGraphics(g2d))
						g2d.setColor(selectedColor);
					else
						g2d.setColor(color);
					g2d.setStroke(STROKE);
					g2d.draw(selectionShape);
					g2d.setColor(oldColor);
					g2d.setStroke(oldStroke);
				}
		}
		finally {
			PAINT_LOCK.unlock();
		}
	}

	/**
	 * Builds four closed loops, the bottom face, the top face and two sides joining corners 0/3
	 * and 1/2, which together cover all twelve edges. The loops are read straight from
	 * LOWER_CORNERS and UPPER_CORNERS, and each coordinate is truncated to a whole pixel.
	 */
	private final void calculateVisibleBounds(Path2D.Float path, Point3f[] top, Point3f[] bottom) {
		path.reset();
		path.moveTo((int) LOWER_CORNERS[0].x, (int) LOWER_CORNERS[0].y);
		path.lineTo((int) LOWER_CORNERS[1].x, (int) LOWER_CORNERS[1].y);
		path.lineTo((int) LOWER_CORNERS[2].x, (int) LOWER_CORNERS[2].y);
		path.lineTo((int) LOWER_CORNERS[3].x, (int) LOWER_CORNERS[3].y);
		path.closePath();

		path.moveTo((int) UPPER_CORNERS[0].x, (int) UPPER_CORNERS[0].y);
		path.lineTo((int) UPPER_CORNERS[1].x, (int) UPPER_CORNERS[1].y);
		path.lineTo((int) UPPER_CORNERS[2].x, (int) UPPER_CORNERS[2].y);
		path.lineTo((int) UPPER_CORNERS[3].x, (int) UPPER_CORNERS[3].y);
		path.closePath();

		// The sides
		path.moveTo((int) LOWER_CORNERS[0].x, (int) LOWER_CORNERS[0].y);
		path.lineTo((int) UPPER_CORNERS[0].x, (int) UPPER_CORNERS[0].y);
		path.lineTo((int) UPPER_CORNERS[3].x, (int) UPPER_CORNERS[3].y);
		path.lineTo((int) LOWER_CORNERS[3].x, (int) LOWER_CORNERS[3].y);
		path.closePath();

		path.moveTo((int) LOWER_CORNERS[1].x, (int) LOWER_CORNERS[1].y);
		path.lineTo((int) UPPER_CORNERS[1].x, (int) UPPER_CORNERS[1].y);
		path.lineTo((int) UPPER_CORNERS[2].x, (int) UPPER_CORNERS[2].y);
		path.lineTo((int) LOWER_CORNERS[2].x, (int) LOWER_CORNERS[2].y);
		path.closePath();

	}
	/**
	 * Copies each corner into the existing destination point and transforms it in place, so
	 * painting allocates nothing; dest must be at least as long as src.
	 */
	private final void transformCorner(Point3f[] src, Point3f[] dest) {
		for (int i = 0; i < src.length; i++){
			dest[i].set(src[i]);
			PAINT_MATRIX.transform(dest[i]);
		}
	}
	/**
	 * Multiplies onto PAINT_MATRIX in this order: world, pseudo translate, the paintable's
	 * world-space matrix, then X, Y and Z pseudo rotations, then the manipulation matrix; a point
	 * therefore receives the manipulation first.
	 */
	@Override
	public void calculatePaintMatrix(Matrix4f worldTransform) {
		PAINT_MATRIX.mul(worldTransform);	
		// Add in Pseudo translate
		Vector3f pseudoTranslate = getPseudoTranslate();
		if (pseudoTranslate != null) {
			WORK_MATRIX.setIdentity();
			WORK_MATRIX.setTranslation(pseudoTranslate);
			PAINT_MATRIX.mul(WORK_MATRIX);
		}

		PAINT_MATRIX.mul(paintable.getTransformMatrix(Paintable.PaintingTransform.worldSpace));

		// Add in Pseudo rotate
		Vector3f pseudoRotate = getPseudoRotate();
		if (pseudoRotate != null) {
			WORK_MATRIX.setIdentity();
			WORK_MATRIX.rotX(pseudoRotate.x);
			PAINT_MATRIX.mul(WORK_MATRIX);
			WORK_MATRIX.rotY(pseudoRotate.y);
			PAINT_MATRIX.mul(WORK_MATRIX);
			WORK_MATRIX.rotZ(pseudoRotate.z);
			PAINT_MATRIX.mul(WORK_MATRIX);
		}
		if (hasManipulationMatrix())
			PAINT_MATRIX.mul(getManiuplationMatrix());
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @param color
	 *			   the color to set
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * @return the selectedColor
	 */
	public Color getSelectedColor() {
		return selectedColor;
	}

	/**
	 * @param selectedColor
	 *			   the selectedColor to set
	 */
	public void setSelectedColor(Color selectedColor) {
		this.selectedColor = selectedColor;
	}

	/**
	 * @return the visibility
	 */
	public Visibility getVisibility() {
		return visibility;
	}

	/**
	 * @param visibility
	 *			   the visibility to set
	 */
	public void setVisibility(Visibility visibility) {
		this.visibility = visibility;
	}

	/**
	 * Only never and selected are checked by name in paint; any other value means draw.
	 */
	public enum Visibility {
		never, selected, alwayse;
	}

	@Override
	public Shape getSelectionShape() {
		// Returns the shared WORK_SHAPE, which the next call overwrites.
		transformCorner(lowerCorners, LOWER_CORNERS);
		transformCorner(upperCorners, UPPER_CORNERS);
		calculateVisibleBounds(WORK_SHAPE, UPPER_CORNERS, LOWER_CORNERS);
		return WORK_SHAPE;
	}

}
