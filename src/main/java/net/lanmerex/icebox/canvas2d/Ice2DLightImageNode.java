/*
 * Draws a BufferedImage so that its full pixel width and height span scaleX by scaleY scene units.
 * paint copies the incoming transform into the shared PAINT_MATRIX under PAINT_LOCK.
 * calculatePaintMatrix then appends the stack, the pseudo moves, the world-space transform and the
 * pixel scale, and the image rectangle is mapped through the result. Images that end up too small
 * or outside the clip are skipped. Plot graphics get only a transformed outline; other graphics
 * get the pixels, plus a red outline when the paintable is selected.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.iceoutput.core.IceOutPutUtilities;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class Ice2DLightImageNode extends Ice2DLightNode
{
	private static final long serialVersionUID = -3935401236049236411L;
	private static final float DEFAULT_SCALE = 1f;

	private BufferedImage image;
	/**
	 * Target size in scene units for the whole image; calculatePaintMatrix divides it by the pixel
	 * size, so scaleX 2 with a 400 px wide image gives a factor of 0.005.
	 */
	protected float scaleX;
	protected float scaleY;

	/**
	 * Smallest on-screen extent in pixels worth painting: a transformed image whose bounding box
	 * is 120 by 3 pixels is skipped, since min(120, 3) is not above 3.
	 */
	private float scaleLimit = 3;

	public Ice2DLightImageNode(String name, TransformableEntity paintable, BufferedImage image, float scaleX, float scaleY)
	{
		super(paintable, name);
		this.image = image;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public Ice2DLightImageNode(String name, Paintable paintable, BufferedImage image)
	{
		super(paintable, name);
		this.image = image;
	}

	public Ice2DLightImageNode(String name, TransformableEntity paintable, BufferedImage image)
	{
		this(name, paintable, image, DEFAULT_SCALE, DEFAULT_SCALE);
	}

	@Override
	public void paint(Graphics2D g, Transform3D m, Matrix4f mStack, byte visibility)
	{
		if (!isVisible() || (!forcePlotPaint() && IceOutputModel.forPlotAndExcluded(g, this)))
		{
			return;
		}
		super.paint(g, m, mStack, visibility);
		try
		{
			// The lock guards the static scratch objects shared by every light node; without it a
			// concurrent paint or pick could overwrite PAINT_MATRIX midway through this one.
			PAINT_LOCK.lock();

			// Copy transform into paint matrix
			m.get(PAINT_MATRIX);

			// Alter paint matrix for untransformed image (actual image sizes, paintable transforms, etc)
			calculatePaintMatrix(mStack);

			// Get bounding and check for painting
			Shape bounds = createBoundingRectangle();
			Rectangle bounding = bounds.getBounds();
			if (Math.min(bounding.width, bounding.height) <= scaleLimit
					|| !bounds.intersects(g.getClipBounds(CLIP_RECTANGLE))) { return; }

			// Paint
			if (IceOutputModel.isPlotGraphics(g) && !forcePlotPaint())
			{
				// Plot output receives only the transformed image bound, never the pixels, unless
				// forcePlotPaint is set.
				IceOutPutUtilities.drawTransformedBoundForImage(g, image, TRANSFORM);
			}
			else
			{
				paintImage(g);
				// Drawn after the image so the outline sits on top of it.
				paintSelectionBounds(g, bounds);
			}
		}
		finally
		{
			PAINT_LOCK.unlock();
		}
	}
	
	protected void paintSelectionBounds(Graphics2D g, Shape shape)
	{
		if (paintable.isSelected())
		{
			paintSelection(g, shape);
		}
	}

	protected final void paintSelection(Graphics2D g, Shape shape)
	{
		g.setColor(Color.red);
		g.draw(shape);
	}

	private final void paintImage(Graphics2D g)
	{
		MathUtilities.setAffineTransform(TRANSFORM, PAINT_MATRIX);
		
		// Saved so the renderer's quality setting does not leak into later drawing; when no hint
		// was set beforehand, the renderer's value stays in place.
		Object rh = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
		if (rootNode.currentRenderer != null)
		{
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, rootNode.currentRenderer.getCurrentRenderQuality());
		}
		
		// With a device configuration the image goes through the shared ImagePool volatile-image
		// path; otherwise it is drawn directly with the transform.
		if(g.getDeviceConfiguration() != null)
		{
			ImagePool.getImagePool().drawVolatileImage(g, image, TRANSFORM);
		}
		else
		{
			g.drawImage(image, TRANSFORM, null);
		}
		
		if (rh != null)
		{
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, rh);
		}
	}

	private final Shape createBoundingRectangle()
	{
		MathUtilities.setAffineTransform(TRANSFORM, PAINT_MATRIX);
		return MathUtilities.getTransformedShape(TRANSFORM,
				new Rectangle2D.Float(0, 0, image.getWidth(), image.getHeight()), WORK_SHAPE);
	}

	/**
	 * Appends to whatever PAINT_MATRIX already holds, so callers must load it first. Each step
	 * post-multiplies, so a point is mapped by the last factor first: pixel scale, then
	 * manipulation, pseudo rotation, world-space transform, pseudo translation and finally the
	 * stack matrix.
	 */
	@Override
	public void calculatePaintMatrix(Matrix4f mStack)
	{
		// Base matrix
		PAINT_MATRIX.mul(mStack);

		// Handle special matrix changes
		Vector3f pseudoTranslate = getPseudoTranslate();
		if (pseudoTranslate != null)
		{
			// setTranslation fills only the translation column, so the identity reset clears
			// values left in WORK_MATRIX by earlier use.
			WORK_MATRIX.setIdentity();
			WORK_MATRIX.setTranslation(pseudoTranslate);
			PAINT_MATRIX.mul(WORK_MATRIX);
		}
		PAINT_MATRIX.mul(paintable.getTransformMatrix(Paintable.PaintingTransform.worldSpace));
		
		Vector3f pseudoRotate = getPseudoRotate();
		if (pseudoRotate != null)
		{
			WORK_MATRIX.setIdentity();
			WORK_MATRIX.rotX(pseudoRotate.x);
			PAINT_MATRIX.mul(WORK_MATRIX);
			WORK_MATRIX.rotY(pseudoRotate.y);
			PAINT_MATRIX.mul(WORK_MATRIX);
			WORK_MATRIX.rotZ(pseudoRotate.z);
			PAINT_MATRIX.mul(WORK_MATRIX);
		}

		if (hasManipulationMatrix()) PAINT_MATRIX.mul(getManiuplationMatrix());

		// Scale image pixels to the requested size
		WORK_MATRIX.setIdentity();
		WORK_MATRIX.m00 = scaleX / image.getWidth();
		WORK_MATRIX.m11 = scaleY / image.getHeight();
		PAINT_MATRIX.mul(WORK_MATRIX);
	}

	@Override
	public Shape getSelectionShape()
	{
		return createBoundingRectangle();
	}

	public BufferedImage getImage()
	{
		return image;
	}

	public void setImage(BufferedImage image)
	{
		this.image = image;
	}

	public float getScaleLimit()
	{
		return scaleLimit;
	}

	public void setScaleLimit(float scaleLimit)
	{
		this.scaleLimit = scaleLimit;
	}

	public float getScaleX()
	{
		return scaleX;
	}

	public void setScaleX(float scaleWidth)
	{
		this.scaleX = scaleWidth;
	}

	public float getScaleY()
	{
		return scaleY;
	}

	public void setScaleY(float scaleHeight)
	{
		this.scaleY = scaleHeight;
	}
}
