/*
 * Paints an image-backed extrusion finish on the 2D canvas by turning a chain of 3D matrices into
 * Java2D affine transforms. The constructor passes the texture settings to the parent class and
 * records whether the image tiles. paint then draws the child nodes first and builds the image
 * transform and a unit-square bounding shape. It sets selection-cube visibility from the selection
 * and hover state, then draws the image as plot output, semi-transparent, as a tiled texture, or
 * as a plain image. A tint is laid over the bounding shape last.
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

public class Ice2DDualImageNode extends Ice2DExtrusionFinishNode {
    /**
     * isTiled is applied after the superclass constructor, and it makes paint fill the bounding
     * shape with a texture instead of drawing the image once.
     */
    public Ice2DDualImageNode(final String imagePath, final TransformableEntity parentEntity, final Matrix4f concatonatedRootMatrix, final BufferedImage parentImage, final float GV2_textureScaleX, final float GV2_textureScaleY, final float GV2_textureRotation, final boolean isTiled) {
        super(imagePath, parentEntity, concatonatedRootMatrix, parentImage, GV2_textureScaleX, GV2_textureScaleY, GV2_textureRotation);
        this.setTiled(isTiled);
    }

    @Override
    public void paint(final Graphics2D g, final Transform3D parentTransform, Matrix4f concatonatedRootMatrix, final byte layer) {
        // A fixed quarter turn (pi/2 radians) about Z. It is inserted after the world-space matrix
        // in both the image chain and the bounding chain, so the image and its bounds stay
        // aligned.
        final Matrix4f tempLocalMatrix = new Matrix4f();
        tempLocalMatrix.setIdentity();
        tempLocalMatrix.rotZ((float) (Math.PI / 2.0f));

        // Children are painted before this node's image, so the image and tint are drawn over
        // them.
        paintChildren(g, parentTransform, concatonatedRootMatrix, layer);

        final boolean isPlotGraphics = IceOutputModel.isPlotGraphics(g);

        // Product order matters: parent transform, root matrix, optional pseudo-translation,
        // pseudo-rotation, world space, the quarter turn, the entity's elevation matrix, then
        // image scale. The result becomes this.transform for drawing the image.
        parentTransform.get(this.paintMatrix);
        this.paintMatrix.mul(concatonatedRootMatrix);
        // The pseudo-translation is skipped when the parent is an elevation layer node. The same
        // test is repeated for the bounding chain so that both transforms agree.
        if (this.needsPseudoTranslateMatrix && !(this.getParent() instanceof Ice2DElevationLayerNode)) {
            this.paintMatrix.mul(this.pseudoTranslateMatrix);
        }
        this.paintMatrix.mul(this.pseudoRotateMatrix);
        this.paintMatrix.mul(this.worldSpaceMatrix);
        this.paintMatrix.mul(tempLocalMatrix);
        this.paintMatrix.mul(this.entity.getEntitySVGElevationTransformMatrix());
        this.paintMatrix.mul(this.imageScale);
        MathUtilities.setAffineTransform(this.transform, this.paintMatrix);
        // Uses only the parent and root matrices, without any local matrices. Its X scale sizes
        // the texture tiles below.
        final Matrix4f temp2 = new Matrix4f();
        parentTransform.get(temp2);
        temp2.mul(concatonatedRootMatrix);
        final AffineTransform newTransform = new AffineTransform();
        MathUtilities.setAffineTransform(newTransform, temp2);
        // Same chain as paintMatrix but without imageScale, so the unit square below maps to the
        // node's area in unscaled local space.
        final Matrix4f temp = new Matrix4f();
        parentTransform.get(temp);
        temp.mul(concatonatedRootMatrix);
        if (this.needsPseudoTranslateMatrix && !(this.getParent() instanceof Ice2DElevationLayerNode)) {
            temp.mul(this.pseudoTranslateMatrix);
        }
        temp.mul(this.pseudoRotateMatrix);
        temp.mul(this.worldSpaceMatrix);
        temp.mul(tempLocalMatrix);
        temp.mul(this.entity.getEntitySVGElevationTransformMatrix());

        final AffineTransform boundingTransform = new AffineTransform();
        MathUtilities.setAffineTransform(boundingTransform, temp);

        // Bounds are reset to a unit square on every paint. transformedBoundingShape is the area
        // used for the fill colour, the tiled texture and the tint.
        this.bounds = new Rectangle2D.Float(0, 0, 1, 1);
        this.transformedBoundingShape = MathUtilities.getTransformedShape(boundingTransform, this.bounds);

        this.calcWorldShape(concatonatedRootMatrix);

        // The selection cube is fetched from the entity on first need and kept once found.
        if (this.selectionNode == null) {
            this.selectionNode = this.entity.getSelectionCubeNode();
        }
        // The editor panel and hovered entity are refreshed only when the root node has a panel;
        // otherwise the values from an earlier paint remain.
        Ice2DRootNode rootNode = this.getRootNode();
        if (rootNode != null) {
            if (rootNode.getEditor2DPanel() != null) {
                this.editorPanel = rootNode.getEditor2DPanel();
                this.mouseOverEntity = this.editorPanel.getMouseOverEntity();
            }
        }
        if (this.editorPanel != null) {
            // Selection cubes show when the entity is selected, or hovered while the cursor is on
            // the panel, and never on plot graphics. Side B follows the same rule here.
            if (!isPlotGraphics && (this.entity.isSelected() || (this.editorPanel.isCursorOnPanel() && this.mouseOverEntity == this.entity))) {
                if (this.selectionNode != null) {
                    this.selectionNode.setVisible(true);
                }
                if (this.entity.getSideBSelectionCubeNode() != null) {
                    this.entity.getSideBSelectionCubeNode().setVisible(true);
                }
            } else {
                if (this.selectionNode != null) {
                    this.selectionNode.setVisible(false);
                }
                if (this.entity.getSideBSelectionCubeNode() != null) {
                    this.entity.getSideBSelectionCubeNode().setVisible(false);
                }
            }
        }
        // Saved before any composite change so that each drawing branch can restore it.
        this.oldAlpha = g.getComposite();
        if (this.selectionNode != null) {
            // This pass runs even without an editor panel, in which case only the selected state
            // counts.
            if (!isPlotGraphics && (this.entity.isSelected() || (this.editorPanel != null && this.editorPanel.isCursorOnPanel() && this.mouseOverEntity == this.entity))) {
                this.selectionNode.setVisible(true);
            } else {
                this.selectionNode.setVisible(false);
            }
        }

        // Plot output hands the image and its transform to the output utilities instead of taking
        // the screen paths below.
        if (isPlotGraphics) {
            IceOutPutUtilities.drawTransformedBoundForImage(g, this.image, this.transform);
        } else {

            // Semi-transparent nodes draw with the shared selection alpha and skip the fill colour
            // and the tiled path.
            if (this.isSemiTransparent()) {
                g.setComposite(selectionAlpha);
                g.drawRenderedImage(this.image, this.transform);
                g.setComposite(this.oldAlpha);
            } else {
                if (this.isFilled()) {

                    g.setColor(this.getFillColor());
                    g.fill(this.transformedBoundingShape);
                }
                if (this.transparency != null) {
                    g.setComposite(transparency);
                }
                // Tiling anchors the texture at the image transform's translation and fills the
                // bounding shape, then restores the previous paint.
                if (this.isTiled) {
                    final Paint oldPaint = g.getPaint();
                    float imgX = (float) this.transform.getTranslateX();
                    float imgY = (float) this.transform.getTranslateY();

                    // Both UV scales must be non-zero because they are divisors below; otherwise
                    // the entity's default texture scales alone set the tile size.
                    if (uScale != 0 && vScale != 0) {
                        float imgWidth = (float) this.image.getWidth() * (float) newTransform.getScaleX();
                        float imgHeight = (float) this.image.getHeight() * (float) -newTransform.getScaleX();
                        // Example: an image 200 px wide, default scale X 100 and uScale 50 give
                        // modUScale = 200 / (100 / 50) = 100. The tile is then 200 * scaleX / 100
                        // = 2 * scaleX wide. The tile height uses the negated X scale.
                        float modUScale = (this.image.getWidth() / (this.entity.getDefaultTextureScaleX() / uScale));
                        float modVScale = (this.image.getHeight() / (this.entity.getDefaultTextureScaleY() / vScale));
                        // Any non-zero UV rotation swaps the two factors, so the tile width comes
                        // from the V factor and the height from the U factor.
                        if (this.getUvRotation() != 0) {
                            float temp3 = modUScale;
                            modUScale = modVScale;
                            modVScale = temp3;
                        }
                        textureP = new TexturePaint(this.image, new Rectangle2D.Float(imgX, imgY, imgWidth / modUScale, imgHeight / modVScale));

                    } else {
                        // Example: an image 200 px wide with default scale X 100 gives modUScale
                        // 2, so the tile is 200 * scaleX / 2 = 100 * scaleX wide, whatever the
                        // image width.
                        float imgWidth = (float) this.image.getWidth() * (float) newTransform.getScaleX();
                        float imgHeight = (float) this.image.getHeight() * (float) newTransform.getScaleY();
                        float modUScale = this.image.getWidth() / this.entity.getDefaultTextureScaleX();
                        float modVScale = this.image.getHeight() / this.entity.getDefaultTextureScaleY();

                        textureP = new TexturePaint(this.image, new Rectangle2D.Float(imgX, imgY, imgWidth / modUScale, imgHeight / modVScale));
                    }
                    g.setPaint(textureP);
                    g.fill(this.transformedBoundingShape);
                    g.setPaint(oldPaint);
                } else {
                    // A RuntimeException from drawImage is logged with the entity and swallowed,
                    // so the composite reset and tint below still run.
                    try {
                        g.drawImage(this.image, this.transform, null);
                    } catch (RuntimeException e) {
                        System.err.println("Ice2DDualImageNode.paint(): Error painting for: " + getEntity());
                    }
                }
                // Restores the composite that the transparency setting may have changed.
                g.setComposite(this.oldAlpha);
            }
        }
        // The tint and colour reset run on every path, plot output included.
        this.applyTintColor(g, this.tintColor, this.transformedBoundingShape);
        g.setColor(Color.BLACK);
    }

}
