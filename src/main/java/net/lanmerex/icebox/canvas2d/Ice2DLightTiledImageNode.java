/*
 * Covers a painting area with repeated copies of an image. paint holds PAINT_LOCK, loads the
 * world-to-view transform into PAINT_MATRIX and extends it in calculatePaintMatrix, and
 * getSelectionShape maps the area through it to give the clip. paintImage then removes the
 * renderer's screen scale, flipping Y, and installs the result as the graphics transform. It draws
 * columns right and left from an anchor picked by TileLocation, while paintVertical draws each
 * column's tiles above and below that anchor. The transform, paint and clip are restored
 * afterwards.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class Ice2DLightTiledImageNode extends Ice2DLightNode
{
	private static final long serialVersionUID = -3163093840801317445L;
	private static final float DEFAULT_SCALE = 1.0f;
	/**
	 * Scratch vector written by removeScreenScale; it is static, so one copy serves every
	 * instance.
	 */
	protected static final Vector3d SCREEN_SCALE = new Vector3d();
	private BufferedImage image;
	private Shape paintingArea;
	/**
	 * Point of the painting area the tile grid is anchored to.
	 */
	public static enum TileLocation
	{
		northWest, northEast, southEast, southWest, center,
	}

	private TileLocation location;
	/**
	 * Multipliers on the entity's texture scale; both start at 1.
	 */
	private float uScale, vScale;
	private float scaleX, scaleY;

	public Ice2DLightTiledImageNode(String name, TransformableEntity paintable,
	                                BufferedImage image, Shape paintingArea,
	                                TileLocation location)
	{
		super(paintable, name);
		this.location = location;
		this.image = image;
		this.uScale = DEFAULT_SCALE;
		this.vScale = DEFAULT_SCALE;
		// Texture scale is copied from the entity once, so paintable must be non-null here.
		scaleX = paintable.getDefaultTextureScaleX();
		scaleY = paintable.getDefaultTextureScaleY();
		this.paintingArea = paintingArea;
	}

	@Override
    protected void paint(Graphics2D graphics, Transform3D w2v,
	                     Matrix4f dynamicMatrix, byte paintOrder)
	{
		if (!isVisible() || IceOutputModel.forPlotAndExcluded(graphics, this))
			return;
		super.paint(graphics, w2v, dynamicMatrix, paintOrder);
		try
		{
			PAINT_LOCK.lock();
			w2v.get(PAINT_MATRIX);
			calculatePaintMatrix(dynamicMatrix);
			// getSelectionShape maps the area through the just-computed PAINT_MATRIX; that
			// device-space shape becomes both the clip and the bounds source.
			paintImage(graphics, getSelectionShape(), w2v);
		}
		finally
		{
			PAINT_LOCK.unlock();
		}
	}

	/**
	 * Returns null without a root node or current renderer, which makes removeScreenScale do
	 * nothing.
	 */
	private final Transform3D getScreenScaleTransform()
	{
		Transform3D ret = null;
		Ice2DRootNode root = getRootNode();
		if (root != null)
		{
			Render2DInterface renderer = root.getCurrentRenderer();
			if (renderer != null)
				ret = renderer.getScreenScale();
		}
		return ret;
	}

	private final void removeScreenScale()
	{
		Transform3D screenScale = getScreenScaleTransform();
		if (screenScale != null)
		{
			screenScale.getScale(SCREEN_SCALE);
			WORK_MATRIX.setIdentity();
			// Each axis is multiplied by the reciprocal screen scale and Y is negated: a scale of
			// 2 gives m00 0.5 and m11 -0.5.
			WORK_MATRIX.m00 = (float) Math.pow(SCREEN_SCALE.x, -1);
			WORK_MATRIX.m11 = -(float) Math.pow(SCREEN_SCALE.y, -1); // FLIP!
			WORK_MATRIX.m22 = (float) Math.pow(SCREEN_SCALE.z, -1);
			PAINT_MATRIX.mul(WORK_MATRIX);
		}
	}

	private void paintImage(Graphics2D graphics, Shape paintingArea,
	                        Transform3D w2v)
	{
		Rectangle2D paintingAreaBounds = paintingArea.getBounds2D();
		// Must follow getSelectionShape, because it changes PAINT_MATRIX; the clip keeps the full
		// scale while the graphics transform does not.
		removeScreenScale();
		float screenScale = (float) w2v.getScale();
		MathUtilities.setAffineTransform(TRANSFORM, PAINT_MATRIX);
		Paint originalPaint = graphics.getPaint();
		AffineTransform originalAT = graphics.getTransform();
		Shape originalClip = graphics.getClip();
		Object originalInterpolation = graphics.getRenderingHint(
		        RenderingHints.KEY_INTERPOLATION);
		if (rootNode.currentRenderer != null)
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
			        rootNode.currentRenderer.getCurrentRenderQuality());
		// Clipping happens before the transform is applied, so the device-space area is
		// intersected with the existing clip.
		graphics.clip(paintingArea);
		int paintingAreaWidth = (int) paintingAreaBounds.getWidth();
		// Y is flipped, so heights are negative: an area 200 tall gives -200.
		int paintingAreaHeight = (int) -paintingAreaBounds.getHeight();
		/* Tile width, at least 10 */
		int scaledWidth = (int) (screenScale * scaleX * uScale);
		// With screen scale 2, texture scale 3 and uScale 1 the width is 6, raised to 10.
		if (scaledWidth < 10)
			scaledWidth = 10;
		/* Tile height (negative), at most -10 */
		int scaledHeight = (int) (-screenScale * scaleY * vScale);
		if (scaledHeight > -10)
			scaledHeight = -10;
		Point offset = getOffset(location, paintingAreaWidth,
		        paintingAreaHeight, scaledWidth, scaledHeight);
		// Concatenates the scale-free paint transform onto the current graphics transform; tile
		// coordinates below are in that space.
		graphics.transform(TRANSFORM);
		int counterX = offset.x, counterY = offset.y;
		// Columns step right from the anchor until reaching the width; e.g. width 100, tile 30,
		// center anchor 35 draws at 35, 65 and 95.
		for (counterX = offset.x; counterX < paintingAreaWidth; counterX += scaledWidth)
			paintVertical(graphics, counterX, offset.y, counterY - scaledHeight,
			        scaledWidth, scaledHeight, paintingAreaHeight);
		// Then columns step left from one tile before the anchor while their right edge is past 0;
		// in the same example they fall at 5 and -25.
		for (counterX = offset.x - scaledWidth; counterX
		         + scaledWidth > 0; counterX -= scaledWidth)
			paintVertical(graphics, counterX, offset.y, counterY - scaledHeight,
			        scaledWidth, scaledHeight, paintingAreaHeight);
		if (originalInterpolation != null)
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
			        originalInterpolation);
		graphics.setTransform(originalAT);
		graphics.setPaint(originalPaint);
		graphics.setClip(originalClip);
	}

	private final void paintVertical(Graphics2D graphics, int offsetX,
	                                 int topY, int bottomY, int scaledWidth,
	                                 int scaledHeight, int paintingAreaHeight)
	{
		// Steps from the anchor toward paintingAreaHeight: anchor 0, area -200 and tile -50 draw
		// at y 50, 100, 150 and 200.
		while (topY > paintingAreaHeight)
		{
			ImagePool.getImagePool().drawVolatileImage(graphics, image, offsetX, -(topY + scaledHeight),
			        scaledWidth, scaledHeight);
			topY += scaledHeight;
		}
		// Starts one tile past the anchor and steps the other way until bottomY reaches one tile
		// height; with anchor 0 it draws nothing.
		while (bottomY + scaledHeight < 0)
		{
			ImagePool.getImagePool().drawVolatileImage(graphics, image, offsetX, -(bottomY + scaledHeight),
			        scaledWidth, scaledHeight);
			bottomY -= scaledHeight;
		}
	}

	private final Point getOffset(TileLocation location, int paintingAreaWidth,
	                              int paintingAreaHeight, int scaledWidth,
	                              int scaledHeight)
	{
		Point offset = new Point(0, 0);
		// A null location makes this switch throw NullPointerException.
		switch (location)
		{
			case center:
				// Width 100, height -200 and tile 30 by -50 give (50 - 15, -100 - 25), which is
				// (35, -125).
				offset.setLocation(paintingAreaWidth / 2 - scaledWidth / 2,
				        paintingAreaHeight / 2 + scaledHeight / 2);
				break;
			case southWest:
				offset.setLocation(0, 0);
				break;
			case southEast:
				offset.setLocation(paintingAreaWidth, 0);
				break;
			case northWest:
				offset.setLocation(0, paintingAreaHeight);
				break;
			case northEast:
				offset.setLocation(paintingAreaWidth, paintingAreaHeight);
		}
		return offset;
	}

	/**
	 * Same order as the shape node, but the entity transform is always the world-space one.
	 */
	@Override
    public void calculatePaintMatrix(Matrix4f dynamicPaintMatrix)
	{
		PAINT_MATRIX.mul(dynamicPaintMatrix);
		Vector3f pseudoTranslate = getPseudoTranslate();
		if (pseudoTranslate != null)
		{
			WORK_MATRIX.setIdentity();
			WORK_MATRIX.setTranslation(pseudoTranslate);
			PAINT_MATRIX.mul(WORK_MATRIX);
		}
		PAINT_MATRIX.mul(paintable.getTransformMatrix(
		        Paintable.PaintingTransform.worldSpace));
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
		if (hasManipulationMatrix())
			PAINT_MATRIX.mul(getManiuplationMatrix());
	}

	@Override
    public Shape getSelectionShape()
	{
		MathUtilities.setAffineTransform(TRANSFORM, PAINT_MATRIX);
		return MathUtilities.getTransformedShape(TRANSFORM, paintingArea,
		        WORK_SHAPE);
	}

	public BufferedImage getImage()
	{
		return image;
	}

	public void setImage(BufferedImage image)
	{
		this.image = image;
	}

	public Shape getPaintingArea()
	{
		return paintingArea;
	}

	public void setPaintingArea(Shape paintingArea)
	{
		this.paintingArea = paintingArea;
	}

	public TileLocation getLocation()
	{
		return location;
	}

	public void setLocation(TileLocation location)
	{
		this.location = location;
	}

	public float getUScale()
	{
		return uScale;
	}

	public void setUScale(float scale)
	{
		uScale = scale;
	}

	public float getVScale()
	{
		return vScale;
	}

	public void setVScale(float scale)
	{
		vScale = scale;
	}

	public float getScaleX()
	{
		return scaleX;
	}

	public void setScaleX(float scaleX)
	{
		this.scaleX = scaleX;
	}

	public float getScaleY()
	{
		return scaleY;
	}

	public void setScaleY(float scaleY)
	{
		this.scaleY = scaleY;
	}
}
