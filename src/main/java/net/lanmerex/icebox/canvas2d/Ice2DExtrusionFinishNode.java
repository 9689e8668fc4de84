/*
 * Paints an extrusion finish entity in the 2D canvas as an image, a tiled texture or a plot
 * outline, after first painting its children. Each paint call builds an image-space transform from
 * the view, parent, pseudo translate and rotate, world-space, SVG elevation and image-scale
 * matrices. A second transform, without image scale, maps a unit square to the area used by fills
 * and tint. The call also shows or hides the entity's selection cubes from selection and hover
 * state read from the root node's editor panel.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.iceoutput.core.IceOutPutUtilities;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DExtrusionFinishNode extends Ice2DTiledImageNode {
  public Ice2DExtrusionFinishNode(final String nameIn, final TransformableEntity entityIn,
      final Matrix4f transformIn, final BufferedImage bufferedImageIn, final float textureScaleUIn,
      final float textureScaleVIn, final float uvRotationIn) {
    // Passes the U and V texture scales and UV rotation through, with a fixed 1.0f and a null for
    // the two remaining parent arguments.
    super(nameIn, entityIn, transformIn, bufferedImageIn, textureScaleUIn, textureScaleVIn,
        uvRotationIn, 1.0f, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void paint(final Graphics2D graphics2DIn, final Transform3D vworldToImageTransformIn,
      final Matrix4f parentMatrixIn, final byte rendererTypeIn) {
    // Children are painted first, so this node's image and tint are drawn over them.
    paintChildren(graphics2DIn, vworldToImageTransformIn, parentMatrixIn, rendererTypeIn);
    final boolean isPlot = IceOutputModel.isPlotGraphics(graphics2DIn);
    // get the accumulated transform matrix of the parent
    // (ie modelToImage matrix)
    vworldToImageTransformIn.get(paintMatrix);
    paintMatrix.mul(parentMatrixIn);
    // The pseudo translation is skipped when the parent is an elevation layer node; the same test
    // guards the bounds matrix below so both transforms stay aligned.
    if ((this.needsPseudoTranslateMatrix)&&(!(this.getParent() instanceof Ice2DElevationLayerNode))) {
      paintMatrix.mul(pseudoTranslateMatrix);
    }
    paintMatrix.mul(pseudoRotateMatrix);
    paintMatrix.mul(worldSpaceMatrix);
    paintMatrix.mul(entity.getEntitySVGElevationTransformMatrix());
    paintMatrix.mul(this.imageScale);
    // create affine transform that maps world coords to image coords
    MathUtilities.setAffineTransform(this.transform, paintMatrix);
    // The bare view-to-image transform is kept separately so its scale can size texture tiles in
    // image pixels.
    final Matrix4f completeMatrix = new Matrix4f();
    vworldToImageTransformIn.get(completeMatrix);
    final AffineTransform vworldToImageTransform = new AffineTransform();
    MathUtilities.setAffineTransform(vworldToImageTransform, completeMatrix);
    final Matrix4f newMatrix = new Matrix4f();
    vworldToImageTransformIn.get(newMatrix);
    newMatrix.mul(parentMatrixIn);
    if ((this.needsPseudoTranslateMatrix)&&(!(this.getParent() instanceof Ice2DElevationLayerNode))) {
      newMatrix.mul(pseudoTranslateMatrix);
    }
    newMatrix.mul(pseudoRotateMatrix);
    newMatrix.mul(worldSpaceMatrix);
    newMatrix.mul(entity.getEntitySVGElevationTransformMatrix());
    final AffineTransform transform = new AffineTransform();
    MathUtilities.setAffineTransform(transform, newMatrix);
    // The bounding shape is the unit square pushed through the matrix without image scale, and is
    // the area used for fill color, tiled texture and tint.
    bounds = new Rectangle2D.Float(0, 0, 1, 1);
    transformedBoundingShape = MathUtilities.getTransformedShape(transform, bounds);
    // calc world coords shape
    calcWorldShape(parentMatrixIn);
    if (selectionNode == null) {
      selectionNode = entity.getSelectionCubeNode();
    }
    final Ice2DRootNode rootNode = getRootNode();
    // When no editor panel is found, editorPanel and mouseOverEntity keep the values they held
    // from an earlier call.
    if ((rootNode != null)&&(rootNode.getEditor2DPanel() != null)) {
      editorPanel = rootNode.getEditor2DPanel();
      mouseOverEntity = editorPanel.getMouseOverEntity();
    }
    if (editorPanel != null) {
      // Selection cubes show only for a selected entity or, with the cursor on the panel, the
      // hovered one, and stay hidden while plotting.
      if ((!entity.isSelected())&&((!editorPanel.isCursorOnPanel())||(mouseOverEntity != entity))) {
        // this entity is not selected or the cursor is off of the panel so
        // turn off the selection cube if necessary
        if (selectionNode != null) {
          selectionNode.setVisible(false);
        }
        if (entity.getSideBSelectionCubeNode() != null) {
          entity.getSideBSelectionCubeNode().setVisible(false);
        }
      } else {
        if (selectionNode != null) {
          selectionNode.setVisible(!isPlot);
        }
        if (entity.getSideBSelectionCubeNode() != null) {
          entity.getSideBSelectionCubeNode().setVisible(!isPlot);
        }
      }
    }
    oldAlpha = graphics2DIn.getComposite();
    // This applies the same rule to the main selection node again and also runs without an editor
    // panel, in which case only selection counts.
    if (selectionNode != null) {
      if ((entity.isSelected())||((editorPanel != null)&&(editorPanel.isCursorOnPanel())&&(mouseOverEntity == entity))) {
        selectionNode.setVisible(!isPlot);
      } else {
        selectionNode.setVisible(false);
      }
    }
    // Plot output draws only the transformed bound of the image; fill, texture and tint are not
    // painted.
    if (isPlot) {
      IceOutPutUtilities.drawTransformedBoundForImage(graphics2DIn, image, this.transform);
    } else {
      if (isSemiTransparent()) {
        graphics2DIn.setComposite(selectionAlpha);
        graphics2DIn.drawRenderedImage(image, this.transform);
        graphics2DIn.setComposite(oldAlpha);
      } else {

        if (isFilled()) {
          graphics2DIn.setColor(getFillColor());
          graphics2DIn.fill(transformedBoundingShape);
        }

        if (transparency != null) {
          graphics2DIn.setComposite(transparency);
        }
        if (isTiled) {
          final Paint p = graphics2DIn.getPaint();
          final float tooltipX = (float)this.transform.getTranslateX();
          final float tooltipY = (float)this.transform.getTranslateY();
          // A zero U or V scale falls back to the entity's default texture scale, which also
          // avoids dividing by zero. Tile width works out as view scale times default scale: image
          // width 256, view scale 2 and default 50 give 512 / (256 / 50) = 100 pixels.
          if ((uScale == 0)||(vScale == 0)) {
            final float textureAnchorWidth = image.getWidth() * (float)vworldToImageTransform.getScaleX();
            final float textureAnchorHeight = image.getHeight() * (float)vworldToImageTransform.getScaleY();
            final float textureScaleX = image.getWidth() / entity.getDefaultTextureScaleX();
            final float textureScaleY = image.getHeight() / entity.getDefaultTextureScaleY();
            // create a texture of the image at the correct size for the
            // card
            textureP = new TexturePaint(image,
                new Rectangle2D.Float(
                        tooltipX,
                        tooltipY,
                        (textureAnchorWidth / textureScaleX),
                        (textureAnchorHeight / textureScaleY)));
          } else {
            final float textureAnchorWidth = image.getWidth() * (float)vworldToImageTransform.getScaleX();
            final float textureAnchorHeight = image.getHeight() * -(float)vworldToImageTransform.getScaleX();
            // Dividing the default scale by uScale shrinks the tile: with view scale 2, default 50
            // and uScale 2, the tile is 50 pixels wide instead of 100.
            float textureScaleU = image.getWidth() / (entity.getDefaultTextureScaleX() / uScale);
            float textureScaleV = image.getHeight() / (entity.getDefaultTextureScaleY() / vScale);
            // keep the scale independent of direction
            if (getUvRotation() != 0) {
              final float temp = textureScaleU;
              textureScaleU = textureScaleV;
              textureScaleV = temp;
            }
            // create a texture of the image at the correct size for the
            // card
            textureP = new TexturePaint(image,
                new Rectangle2D.Float(
                        tooltipX,
                        tooltipY,
                        (textureAnchorWidth / textureScaleU),
                        (textureAnchorHeight / textureScaleV)));
          }
          graphics2DIn.setPaint(textureP);
          graphics2DIn.fill(transformedBoundingShape);
          graphics2DIn.setPaint(p);
        } else {
          // A runtime failure while drawing is reported and swallowed so the composite is still
          // restored below.
          try {
            graphics2DIn.drawImage(image, this.transform, null);
          } catch (RuntimeException e) {
            System.err.println("Ice2DTiledImageNode.paint(): Error painting for: " + getEntity());
          }
        }
        graphics2DIn.setComposite(oldAlpha);
      }
    }
    // apply tint color
    if (!isPlot) {
      applyTintColor(graphics2DIn, tintColor, transformedBoundingShape);
    }
    // restore graphics state
    graphics2DIn.setColor(Color.BLACK);
  }
}
