/*
 * Paints one AWT shape for a paintable entity: paint holds PAINT_LOCK, loads the world-to-view
 * transform into PAINT_MATRIX and extends it in calculatePaintMatrix, then getSelectionShape maps
 * the shape through that matrix. The mapped shape is tested for size and against the clip, then
 * paintShape draws the outline, optional fill and selection highlight, and paintExtra runs after
 * it. getSelectionShape reads whatever PAINT_MATRIX the last calculation left. paintShape restores
 * the graphics stroke and color it changes.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class Ice2DLightShapeNode extends Ice2DLightNode implements Ice2DShapeNodeInterface
{
	private static final long serialVersionUID = -5935768613868606506L;
	protected static final BasicStroke DEFAULT_STROKE = new BasicStroke(
	        1.0f);
	private Shape shape;
	/**
	 * fillColor starts equal to the outline color in the checked constructor and only differs
	 * after setFillColor.
	 */
	private Color color, fillColor;
	private Stroke stroke, selectionStroke;
	private boolean fill;
	/**
	 * Chooses whether the no-argument getSelectionShape returns the mapped outline or the mapped
	 * integer bounds of the shape.
	 */
	private SelectionMethod selectionMethod;
	private Paintable.PaintingTransform worldSpaceMethod;
	/**
	 * A null composite leaves the graphics' current composite in place for that part of the
	 * drawing.
	 */
	public Composite fillAlphaComposite, borderAlphaComposite;
	/**
	 * A shape whose smaller on-screen bounding dimension is at or below this value counts as small
	 * and is filled without a border; with the default 5, bounds of 40 by 3 count as small.
	 */
	private double whatIsConsideredSmall = 5d;

	/**
	 * Only applied when dontPaintIfTooSmall is set; with the default 1, a shape one pixel wide is
	 * then skipped.
	 */
	private double whatIsConsideredTooSmall = 1d;
	private boolean dontPaintIfTooSmall = false;

	/**
	 * Leaves shape, color and stroke unset, so the setters supply them.
	 */
	public Ice2DLightShapeNode(String name, TransformableEntity paintable)
	{
		super(paintable, name);
		this.selectionMethod = SelectionMethod.shape;
		this.worldSpaceMethod = Paintable.PaintingTransform.worldSpace;
	}

	public Ice2DLightShapeNode(String name, TransformableEntity paintable,
	                           Shape shape, Color color)
	{
		// The five-argument constructor does not set selectionMethod or worldSpaceMethod, so this
		// constructor sets them after delegating.
		this(name, paintable, shape, color, DEFAULT_STROKE);
		this.selectionMethod = SelectionMethod.shape;
		this.worldSpaceMethod = Paintable.PaintingTransform.worldSpace;
	}

	public Ice2DLightShapeNode(String name, TransformableEntity paintable,
	                           Shape shape, Color color, Stroke stroke)
	{
		super(paintable, name);
		if (shape == null)
			throw new NullPointerException("Cannot paint null Shape");
		if (color == null)
			throw new NullPointerException("Cannot paint with null Color");
		if (stroke == null)
			throw new NullPointerException("Cannot paint with null Stroke");
		this.shape = shape;
		this.color = color;
		this.stroke = stroke;
		this.fill = false;
		this.fillColor = color;
	}

	public void setFillColor(Color fillColor)
	{
		this.fillColor = fillColor;
	}

	@Override
    protected void paint(Graphics2D graphics, Transform3D worldSpaceTransform,
	                     Matrix4f dynamicPaintMatrix, byte paintOrder)
	{
		// Invisible nodes and nodes excluded from plot output return before the superclass paint
		// runs.
		if (!isVisible() || IceOutputModel.forPlotAndExcluded(graphics, this))
			return;
		super.paint(graphics, worldSpaceTransform, dynamicPaintMatrix,
		        paintOrder);
		try
		{
			// The lock covers every write and read of PAINT_MATRIX, WORK_MATRIX and the transform
			// scratch objects; finally releases it even on the early return.
			PAINT_LOCK.lock();
			// PAINT_MATRIX must hold the world-to-view transform first, because
			// calculatePaintMatrix multiplies onto it in place.
			worldSpaceTransform.get(PAINT_MATRIX);
			calculatePaintMatrix(dynamicPaintMatrix);
			// Size and clip tests always use the mapped outline, whatever selectionMethod is set.
			Shape paintShape = getSelectionShape(SelectionMethod.shape);
			Rectangle paintShapeBounds = paintShape.getBounds();
			int smallerDimension = Math.min(paintShapeBounds.width,
			        paintShapeBounds.height);
			if (dontPaintIfTooSmall
			        && smallerDimension <= whatIsConsideredTooSmall)
				return;
			// A shape is drawn only when its larger dimension exceeds 2 pixels, so bounds of 2 by
			// 2 are never drawn, nor is a shape outside the clip.
			if (Math.max(paintShapeBounds.width, paintShapeBounds.height) > 2
			        && shouldPaintShape()
			        && paintShape.intersects(
			                graphics.getClipBounds(CLIP_RECTANGLE)))
			{
				boolean selected = paintable.isSelected();
				boolean small = smallerDimension <= whatIsConsideredSmall;
				paintShape(graphics, paintShape, small, selected);
				paintExtra(graphics, worldSpaceTransform, small, selected);
			}
		}
		finally
		{
			PAINT_LOCK.unlock();
		}
	}

	public void setDontPaintIfTooSmall(boolean dontPaintIfTooSmall)
	{
		this.dontPaintIfTooSmall = dontPaintIfTooSmall;
	}

	public void setWhatIsConsideredTooSmall(double whatIsConsideredTooSmall)
	{
		this.whatIsConsideredTooSmall = whatIsConsideredTooSmall;
	}

	/**
	 * Hook for subclasses to paint additional content after the shape.
	 */
	protected void paintExtra(Graphics2D graphics,
	                          Transform3D worldSpaceTransform, boolean small,
	                          boolean selected)
	{}

	private final void paintShape(Graphics2D graphics, Shape paintShape,
	                              boolean small, boolean selected)
	{
		Color originalColor = graphics.getColor();
		// Plot output gets no fill and no selection highlight, and its outline is drawn black.
		boolean plotting = IceOutputModel.isPlotGraphics(graphics);
		Stroke originalStroke = graphics.getStroke();
		graphics.setColor(this.color);
		graphics.setStroke(stroke);
		if (fill && !plotting)
		{
			Composite original = graphics.getComposite();
			if (fillAlphaComposite != null)
				graphics.setComposite(fillAlphaComposite);
			graphics.setColor(fillColor);
			graphics.fill(paintShape);
			graphics.setComposite(original);
			// The border is skipped for selected shapes, which get the selection outline instead,
			// and for small shapes, which stay a plain filled area.
			if (!(selected || small))
			{
				original = graphics.getComposite();
				if (borderAlphaComposite != null)
					graphics.setComposite(borderAlphaComposite);
				graphics.setColor(this.color);
				graphics.draw(paintShape);
			}
			// Restores the composite saved before the border, the same one restored after the
			// fill.
			graphics.setComposite(original);
		}
		else
		{
			// Holds this.color so a plot's black outline does not leave black set for later
			// drawing.
			Color lightColor = graphics.getColor();
			if (plotting)
				graphics.setColor(Color.BLACK);
			graphics.draw(paintShape);
			if (plotting)
				graphics.setColor(lightColor);
		}
		// Uses the selection stroke when one is set, otherwise a moving dashed outline in the
		// selection color.
		if (selected && !plotting)
		{
			if (getSelectionStroke() != null)
			{
				graphics.setStroke(getSelectionStroke());
				graphics.setColor(getSelectionColor());
				graphics.draw(paintShape);
			}
			else
				paintMovingDashShape(graphics, paintShape, null,
				        getSelectionColor());
		}
		graphics.setStroke(originalStroke);
		graphics.setColor(originalColor);
	}

	/**
	 * Subclasses return false here to suppress drawing while keeping the size and clip tests.
	 */
	public boolean shouldPaintShape()
	{
		return true;
	}

	public Color getSelectionColor()
	{
		return Color.RED;
	}

	/**
	 * Right-multiplies in order: parent, pseudo-translation, entity transform, X, Y and Z
	 * pseudo-rotations, manipulation; for column vectors the manipulation therefore acts on the
	 * shape first and the world-to-view transform last.
	 */
	@Override
    public void calculatePaintMatrix(Matrix4f parentWorldSpaceMatrix)
	{
		PAINT_MATRIX.mul(parentWorldSpaceMatrix);
		Vector3f pseudoTranslate = getPseudoTranslate();
		if (pseudoTranslate != null)
		{
			// setTranslation writes only the translation column, so the identity reset clears any
			// rotation left in WORK_MATRIX.
			WORK_MATRIX.setIdentity();
			WORK_MATRIX.setTranslation(pseudoTranslate);
			PAINT_MATRIX.mul(WORK_MATRIX);
		}
		PAINT_MATRIX.mul(paintable.getTransformMatrix(worldSpaceMethod));
		Vector3f pseudoRotate = getPseudoRotate();
		if (pseudoRotate != null)
		{
			WORK_MATRIX.setIdentity();
			// rotX, rotY and rotZ each overwrite all of WORK_MATRIX, so no reset is needed between
			// the three products.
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

	@Override
	public Shape getSelectionShape()
	{
		return getSelectionShape(selectionMethod);
	}

	public Shape getSelectionShape(SelectionMethod method)
	{
		Shape selectShape = shape;
		// Rectangle selection maps the unmapped integer bounds, so a rotated node yields a rotated
		// rectangle.
		if (method == SelectionMethod.rectangle)
			selectShape = shape.getBounds();
		MathUtilities.setAffineTransform(TRANSFORM, PAINT_MATRIX);
		return MathUtilities.getTransformedShape(TRANSFORM, selectShape,
		        WORK_SHAPE);
	}

	@Override
	public Shape getShape()
	{
		return this.shape;
	}

	public void setShape(Shape shape)
	{
		this.shape = shape;
	}

	public Color getColor()
	{
		return this.color;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public Stroke getStroke()
	{
		return this.stroke;
	}

	public void setStroke(Stroke stroke)
	{
		this.stroke = stroke;
	}

	public Stroke getSelectionStroke()
	{
		return this.selectionStroke;
	}

	public void setSelectionStroke(Stroke selectionStroke)
	{
		this.selectionStroke = selectionStroke;
	}

	public boolean isFill()
	{
		return this.fill;
	}

	public void setFill(boolean fill)
	{
		this.fill = fill;
	}

	public void setSelectionMethod(SelectionMethod selectionMethod)
	{
		this.selectionMethod = selectionMethod;
	}

	public void setWorldSpaceMethod(Paintable.PaintingTransform worldSpaceMethod)
	{
		this.worldSpaceMethod = worldSpaceMethod;
	}

	/**
	 * AlphaComposite.getInstance rejects alpha outside 0 to 1 with IllegalArgumentException.
	 */
	public void setFillOpacity(float pct)
	{
		fillAlphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
		        pct);
	}

	public void setBorderOpacity(float pct)
	{
		borderAlphaComposite = AlphaComposite.getInstance(
		        AlphaComposite.SRC_OVER, pct);
	}

	@Override
    public Point3f getOriginalBoundingCenter()
	{
		// Builds its own matrix from the entity transform and manipulation only, leaving out the
		// view, pseudo-transforms and shared PAINT_MATRIX.
		if (paintable != null && shape != null && worldSpaceMethod != null)
		{
			Matrix4f matrix = new Matrix4f();
			matrix.setIdentity();
			matrix.mul(paintable.getTransformMatrix(worldSpaceMethod));
			if (hasManipulationMatrix())
				matrix.mul(getManiuplationMatrix());
			AffineTransform trans = new AffineTransform();
			MathUtilities.setAffineTransform(trans, matrix);
			Shape transformedShape = MathUtilities.getTransformedShape(trans,
			        shape);
			Rectangle2D bounds = transformedShape.getBounds2D();
			// Center X with the bounds' maximum Y: for bounds spanning Y 10 to 30, 20 plus 10
			// gives 30.
			return new Point3f((float) bounds.getCenterX(),
			        (float) (bounds.getCenterY() + bounds.getHeight() / 2), 0f);
		}
		return null;
	}
}
