/*
 * Paints an image node, after its children, either as a texture tiled over its bounds or as one
 * transformed image. Each paint builds three camera-space transforms from the same matrices. The
 * full one places the image. A second, without pseudo matrices, elevation transform or image
 * scale, supplies the scale that sizes the tiles. A third, without elevation transform or image
 * scale, maps the bounds to the screen shape. Paint also updates the world shape and shows or
 * hides the entity's selection cubes; plot graphics get only a black outline and the tint.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

/**
 * Ice 2D Tiled Image node. Draws tiled images.
 */
public class Ice2DTiledImageNode extends Ice2DImageNode {

	/**
	 * Only zero versus nonzero matters here: any nonzero value swaps tile width and height.
	 */
	private float uvRotation = 0.0f;

	private boolean filled = false;

	private Color fillColor = Color.BLACK;

	public Ice2DTiledImageNode(
			String name 
			, TransformableEntity entity
			, Matrix4f localSpaceMatrix
			, BufferedImage image
			, float pixelSizeX
			, float pixelSizeY) {
		this(name, entity, localSpaceMatrix, image, pixelSizeX, pixelSizeY, 0.0f, 1.0f, null);
	}

	public Ice2DTiledImageNode(
			String name
			, TransformableEntity entity
			, Matrix4f localSpaceMatrix
			, BufferedImage image
			, float pixelSizeX
			, float pixelSizeY
			, float uvRotation
			, float imageScale
			, Color pTintColor) {
		super(name, entity, localSpaceMatrix, image, pixelSizeX, pixelSizeY, true, imageScale, pTintColor);
		this.uvRotation = uvRotation;
	}

	public void paint(Graphics2D g, Transform3D cameraTransform, Matrix4f worldSpaceMatrix, byte paintPass) {
		
			
		if ( IceOutputModel.forPlotAndExcluded(g, this) ) {
			return;
		}
		
		// Children are painted first, so this image is drawn over them.
		paintChildren(g, cameraTransform, worldSpaceMatrix, paintPass);

		boolean isPlotMode = net.lanmerex.icebox.iceoutput.core.IceOutputModel.isPlotGraphics(g);
		
		
		// Transform to camera space
		cameraTransform.get(paintMatrix);
		paintMatrix.mul(worldSpaceMatrix);

		// Set up the image transform
		if (needsPseudoTranslateMatrix && !(getParent() instanceof Ice2DElevationLayerNode)) {
			paintMatrix.mul(pseudoTranslateMatrix); 
		}
		// Pseudo-rotation is multiplied in before the node matrix, and the entity's elevation
		// transform and the image scale come after it.
		paintMatrix.mul(pseudoRotateMatrix); 
		
		
		paintMatrix.mul(this.worldSpaceMatrix);
		paintMatrix.mul(entity.getEntitySVGElevationTransformMatrix());
		paintMatrix.mul(imageScale);

		MathUtilities.setAffineTransform(transform, paintMatrix);

		Matrix4f camRotTransformMatrix = new Matrix4f();
		cameraTransform.get(camRotTransformMatrix);
		camRotTransformMatrix.mul(worldSpaceMatrix);
		camRotTransformMatrix.mul(this.worldSpaceMatrix);
		AffineTransform rotTransform = new AffineTransform();
		// Holds no pseudo matrices; only its scale is read, to size the tiles.
		MathUtilities.setAffineTransform(rotTransform, camRotTransformMatrix);

		Matrix4f camRotMatrix = new Matrix4f();
		cameraTransform.get(camRotMatrix);
		camRotMatrix.mul(worldSpaceMatrix);
		if (needsPseudoTranslateMatrix && !(getParent() instanceof Ice2DElevationLayerNode)) {
			camRotMatrix.mul(pseudoTranslateMatrix);
		}
		camRotMatrix.mul(pseudoRotateMatrix); 
		camRotMatrix.mul(this.worldSpaceMatrix);
		AffineTransform camRotTransform = new AffineTransform();
		// Same as paintMatrix without the elevation transform and image scale, and used to place
		// the bounds on screen.
		MathUtilities.setAffineTransform(camRotTransform, camRotMatrix);

		// Bounds are recalculated before camRotTransform maps them into transformedBoundingShape.
		calcBounds();
		
		transformedBoundingShape = MathUtilities.getTransformedShape(camRotTransform, getPaintingShape());

		calcWorldShape(worldSpaceMatrix);
		
		if (selectionNode == null) {
			selectionNode = entity.getSelectionCubeNode();
		}
	
		Ice2DRootNode rootNode = getRootNode(); 
		if (rootNode != null && rootNode.getEditor2DPanel() != null) {
			editorPanel = rootNode.getEditor2DPanel();
			mouseOverEntity = editorPanel.getMouseOverEntity();
		}
		

		if (editorPanel != null) {
			// The cubes hide when the entity is unselected and the cursor is either off the panel
			// or not over this entity; otherwise they show, except in plot mode.
			if ((entity.isSelected() == false && ((editorPanel.isCursorOnPanel() == false) || (mouseOverEntity != entity)))) {
				if (selectionNode != null) {
					selectionNode.setVisible(false);
				}
				if (entity.getSideBSelectionCubeNode() != null) {
					entity.getSideBSelectionCubeNode().setVisible(false);
				}
			} else {
				if (selectionNode != null) {
					selectionNode.setVisible(!isPlotMode);
				}
				if (entity.getSideBSelectionCubeNode() != null) {
					entity.getSideBSelectionCubeNode().setVisible(!isPlotMode);
				}
			}
		}
		
		oldAlpha = g.getComposite();
		
		if (selectionNode != null) {
			// Repeats the check for selectionNode alone, and also hides it when no editor panel is
			// known.
			if ((entity.isSelected() == false && ((editorPanel == null) || (editorPanel.isCursorOnPanel() == false) || (mouseOverEntity != entity)))) {
				selectionNode.setVisible(false);
			} else {
				selectionNode.setVisible(!net.lanmerex.icebox.iceoutput.core.IceOutputModel.isPlotGraphics(g));
			}
		}

		if(isPlotMode) {
			Color oldColor = g.getColor();
			g.setColor(Color.black);
			// Plot mode draws only the screen-space outline in black, skipping the fill and the
			// image.
			g.draw(transformedBoundingShape);
			g.setColor(oldColor);
		} else if (isSemiTransparent()) {
			g.setComposite(selectionAlpha);
			g.drawRenderedImage(image, transform);
			g.setComposite(oldAlpha);
		} else {
			if(isFilled()) {
				g.setColor(fillColor);
				g.fill(transformedBoundingShape);
			}
			if (transparency != null) {
				g.setComposite(transparency);
			}
			
			if(isTiled) {
				
				Paint oldPaint = g.getPaint();
				float imageWidth;
				float imageHeight;
				float tileWidth;
				float tileHeight;
				// The texture anchor starts at the image transform's screen translation, so the
				// tiles move with the node.
				float deltaX = (float) transform.getTranslateX();
				float deltaY = (float) transform.getTranslateY();

				if (uScale != 0 && vScale != 0) {
					imageWidth = (float) image.getWidth() * (float) rotTransform.getScaleX(); 
					imageHeight = (float) image.getHeight() * (float) rotTransform.getScaleY();

					// Example: a 64-pixel-wide image, default scale 4 and uScale 2 give tileWidth
					// 64/(4/2) = 32; with a 2x screen scale imageWidth is 128, so each tile spans
					// 4 units.
					tileWidth = image.getWidth()/(entity.getDefaultTextureScaleX() / uScale);
					tileHeight = image.getHeight() / (entity.getDefaultTextureScaleY() / vScale);
					
					if(getUvRotation() != 0.0f) {
						float tmp = tileWidth;
						tileWidth = tileHeight;
						tileHeight = tmp;
					}
				
					textureP = new TexturePaint(
						image
						, new Rectangle2D.Float(deltaX, deltaY, imageWidth / tileWidth, -(imageHeight / tileHeight)));
				} else {
					// With a zero u or v scale, only the entity's default texture scale sets the
					// tile size.
					imageWidth = (float) image.getWidth() * (float) rotTransform.getScaleX(); 
					imageHeight = (float) image.getHeight() * (float) rotTransform.getScaleY();

					tileWidth = image.getWidth() / entity.getDefaultTextureScaleX();
					tileHeight = image.getHeight() / entity.getDefaultTextureScaleY();
					
					if(getUvRotation() != 0.0f) {
						float tmp = tileWidth;
						tileWidth = tileHeight;
						tileHeight = tmp;
					}
					
					textureP = new TexturePaint(image,	new Rectangle2D.Float(deltaX,	deltaY, imageWidth / tileWidth, -(imageHeight / tileHeight)));
				}

				g.setPaint(textureP);
				g.fill(transformedBoundingShape);
				g.setPaint(oldPaint);
				
			} else {
				try{
					g.drawImage(image, transform, null);
				} catch (RuntimeException e) {
					// Only a RuntimeException is caught; it is reported on standard error and the
					// rest of paint still runs.
					System.err.println("Ice2DTiledImageNode.paint(): Error painting for: " + getEntity());
				}
			}
			
			g.setComposite(oldAlpha);
		}
		
		// The tint is applied in every mode, plot graphics included, over the screen shape.
		applyTintColor(g, tintColor, transformedBoundingShape);

		// Leaves the graphics color black rather than restoring the caller's color.
		g.setColor(Color.BLACK);
	}

	protected Shape getPaintingShape() {
		return bounds;
	}

	public String toString() {
		return "TiledImageNode - " + hashCode() + "   " + super.toString();
	}

	public float getUvRotation() {
		return uvRotation;
	}

	public void setUvRotation(float uvRotation) {
		this.uvRotation = uvRotation;
	}

	public boolean isFilled() {
		return filled;
	}
	public void setFilled(boolean filled) {
		this.filled = filled;
	}
	
	public Color getFillColor() {
		return fillColor;
	}
	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

}
