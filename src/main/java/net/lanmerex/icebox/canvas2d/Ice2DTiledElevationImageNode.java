/*
 * Fills a clipped rectangle with repeated copies of one image, drawn through the camera, world,
 * pseudo and node matrices plus a grain rotation. paint saves the graphics transform and clip,
 * then sets up the transform, translates to (x, y), clips to the clip size, and either tiles the
 * image or, on plot graphics, only outlines the clip. It restores the transform and clip
 * afterwards. A nonzero grain rotation swaps the clip's width and height everywhere they are used.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.iceoutput.core.IceOutPutUtilities;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DTiledElevationImageNode extends Ice2DPaintableNode {

	private float grainRotation = 0.0f;

	private BufferedImage image;
	private float width;
	private float height;
	private float x;
	private float y;
	/**
	 * Until setClipSize is called, these -1 sizes keep the tile loops from drawing anything.
	 */
	private float clipWidth = -1.0f;
	private float clipHeight = -1.0f;

	public Ice2DTiledElevationImageNode(
			String name
			, TransformableEntity entity
			, Matrix4f localToWorld
			, float width
			, float height
			, BufferedImage image) {
		this(name, entity, localToWorld, width, height, 0, 0, image);
	}

	public Ice2DTiledElevationImageNode(
			String name
			, TransformableEntity entity
			, Matrix4f localToWorld
			, float width
			, float height
			, float x
			, float y
			, BufferedImage image) {
		super(name, entity, localToWorld);

		this.image = image;
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
	}

	protected void paint(Graphics2D g, Transform3D cameraTransform, Matrix4f worldSpaceMatrix, byte paintPass) {
		Shape currentClip = g.getClip();
		AffineTransform g2DTransform = g.getTransform();

		boolean fillWithRotatedImagePixels = grainRotation != 0.0f;

		setupTransform(g, cameraTransform, worldSpaceMatrix);
		setupClipByRotation(g, fillWithRotatedImagePixels);

		if(!IceOutputModel.isPlotGraphics(g)) {
			drawImageFillToClip(g, fillWithRotatedImagePixels);
		} else {
			IceOutPutUtilities.drawTransformedBound(g, 0, 0, (int)clipWidth, (int)clipHeight, null);
		}

		g.setTransform(g2DTransform);
		g.setClip(currentClip);
	}

	private void setupTransform(Graphics2D g, Transform3D cameraTransform, Matrix4f worldSpaceMatrix) {
		cameraTransform.get(paintMatrix);
		paintMatrix.mul(worldSpaceMatrix);

		// Pseudo-translation is applied only while a pseudo-transform is in progress;
		// pseudo-rotation is always applied.
		if(isPseudoTransforming()) {
			paintMatrix.mul(this.pseudoTranslateMatrix);
		}

		paintMatrix.mul(this.worldSpaceMatrix);
		paintMatrix.mul(pseudoRotateMatrix);

		Matrix4f texRot = new Matrix4f();
		texRot.setIdentity();
		texRot.rotZ(grainRotation);
		// Grain rotation is multiplied in last, so it turns the tiles about the node's local
		// origin.
		paintMatrix.mul(texRot);

		MathUtilities.setAffineTransform(transform, paintMatrix);

		g.transform(transform);
	}

	private void setupClipByRotation(Graphics2D g, boolean fillWithRotatedImagePixels) {
		Rectangle2D.Float clipRect;
		if(fillWithRotatedImagePixels) {
			// When rotated, the clip is clipHeight wide and clipWidth tall, shifted left by
			// clipHeight from (x, y).
			g.translate( x - clipHeight, y);
			clipRect = new Rectangle2D.Float(0, 0, clipHeight, clipWidth);
		} else {
			g.translate( x, y);
			clipRect = new Rectangle2D.Float(0, 0, clipWidth, clipHeight);
		}
		g.clip(clipRect);
	}

	private void drawImageFillToClip(Graphics2D g, boolean fillWithRotatedImagePixels) {
		float clipW = fillWithRotatedImagePixels ? clipHeight : clipWidth;
		float clipH = fillWithRotatedImagePixels ? clipWidth : clipHeight;

		// start steps down by whole tile heights until it reaches 0 or below, so the rows end
		// flush with clipH: clipH 25 and tile height 10 give start -5 and rows at -5, 5 and 15.
		float start = clipH;
		while(start > 0 && height > 0) {
			start -= height;
		}
		// These size checks stop zero or negative tile sizes from looping forever; with height 0,
		// start stays at clipH and no row runs.
		for(float i = 0; width > 0 && i < clipW; i+=width) {
			for(float j = start; j < clipH; j+=height) {
				g.drawImage(image, (int)i, (int)j, (int)width, (int)height, null);
			}
		}
	}

	public void setClipSize(float width, float height) {
		clipWidth = width;
		clipHeight = height;
	}

	public float getGrainRotation() {
		return grainRotation;
	}

	public void setGrainRotation(float grainRot) {
		grainRotation = grainRot;
	}

}
