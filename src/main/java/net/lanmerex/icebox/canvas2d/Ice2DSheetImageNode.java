/*
 * Paints an entity's image, plain, semi-transparent or tiled, on top of its children, using a
 * matrix chain that adds the entity's elevation transform and the image scale. Three matrices are
 * built: the full paint matrix for the image, one without pseudo matrices whose scale factors set
 * the tile size, and one without elevation and image scale that gives the on-screen bounding
 * shape. Selection and mouse-over state drive the visibility of the entity's selection nodes, and
 * a tint is applied over the bounds at the end.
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

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

import org.apache.log4j.Logger;

public class Ice2DSheetImageNode extends Ice2DImageNode {
    private float uvRotation = 0.0f;
    private static Logger logger = Logger.getLogger(Ice2DSheetImageNode.class); 
    
    public Ice2DSheetImageNode(String label, TransformableEntity entity, Matrix4f worldSpaceMatrix, BufferedImage image, float xscale, float yscale) {
        // Defaults to no UV rotation, full opacity and no tint.
        this(label, entity, worldSpaceMatrix, image, xscale, yscale, 0.0f, 1.0f, null);
    }
    
    public Ice2DSheetImageNode(String label, TransformableEntity entity, Matrix4f worldSpaceMatrix, BufferedImage image, float xScale, float yScale, float uvRotation, float alpha, Color tintColor) {
        super(label, entity, worldSpaceMatrix, image, xScale, yScale, true, alpha, tintColor);
        this.uvRotation = uvRotation;
    }

    
    public void paint(Graphics2D g, Transform3D trans, Matrix4f vworld, byte xform) {
        // Children are painted first, so the image is drawn over them.
        paintChildren(g, trans, vworld, xform);
        // The entity is recalculated before its elevation transform and bounds are read.
        entity.calculate();

        boolean isPlotGraphics = IceOutputModel.isPlotGraphics(g);
        
        trans.get(paintMatrix);
        paintMatrix.mul(vworld);
        // The pseudo translation is skipped when the parent is an elevation layer node.
        if (needsPseudoTranslateMatrix && !(getParent() instanceof Ice2DElevationLayerNode)) {
            paintMatrix.mul(pseudoTranslateMatrix);
        }
        // Because mul multiplies on the right, the image scale acts on points first, then
        // elevation, then world space, then pseudo rotation.
        paintMatrix.mul(pseudoRotateMatrix);
        paintMatrix.mul(worldSpaceMatrix);
        paintMatrix.mul(entity.getEntitySVGElevationTransformMatrix());
        paintMatrix.mul(imageScale);
        MathUtilities.setAffineTransform(transform, paintMatrix);
        
        // This matrix leaves out the pseudo matrices and the image scale; only its scale factors
        // are used, to size tiles.
        Matrix4f mat = new Matrix4f();
        trans.get(mat);
        mat.mul(vworld);
        mat.mul(worldSpaceMatrix);
            
        AffineTransform at = new AffineTransform();
        MathUtilities.setAffineTransform(at, mat);
    
        // Same chain as the paint matrix without elevation and image scale, so the bounding shape
        // is in screen space.
        Matrix4f matWithoutImageScale = new Matrix4f();
        trans.get(matWithoutImageScale);
        matWithoutImageScale.mul(vworld);
        if (needsPseudoTranslateMatrix && !(getParent() instanceof Ice2DElevationLayerNode)) {
            matWithoutImageScale.mul(pseudoTranslateMatrix);
        }
        matWithoutImageScale.mul(pseudoRotateMatrix);
        matWithoutImageScale.mul(worldSpaceMatrix);
            
        AffineTransform atWithoutImageScale = new AffineTransform();
        MathUtilities.setAffineTransform(atWithoutImageScale, matWithoutImageScale);
            
        calcBounds();
        transformedBoundingShape = MathUtilities.getTransformedShape(atWithoutImageScale, bounds);
        calcWorldShape(vworld);
        // The selection cube node is fetched from the entity once and then cached.
        if (selectionNode == null) {
            selectionNode = entity.getSelectionCubeNode();
        }

        // editorPanel and mouseOverEntity are kept between paints, so if the root has no panel the
        // last values found are used.
        Ice2DRootNode root = getRootNode();
        if (root != null) {
            if (root.getEditor2DPanel() != null) {
                editorPanel = root.getEditor2DPanel();
                mouseOverEntity = editorPanel.getMouseOverEntity();
            }
        }
        if (editorPanel != null) {
            // A selected or hovered entity shows both selection nodes, except when painting plot
            // graphics.
            if (entity.isSelected() || (editorPanel.isCursorOnPanel() && mouseOverEntity == entity)) {
                if (selectionNode != null) {
                    selectionNode.setVisible(!isPlotGraphics);
                }
                if (entity.getSideBSelectionCubeNode() != null) {
                    (entity.getSideBSelectionCubeNode()).setVisible(!isPlotGraphics);
                }
            } else {
                if (selectionNode != null) {
                    selectionNode.setVisible(false);
                }
                if (entity.getSideBSelectionCubeNode() != null) {
                    (entity.getSideBSelectionCubeNode()).setVisible(false);
                }
            }
        }
    
        oldAlpha = g.getComposite();
        if (selectionNode != null) {
            // This check also covers the case with no editor panel, where only selection makes the
            // node visible.
            if (entity.isSelected() || (editorPanel != null && editorPanel.isCursorOnPanel() && mouseOverEntity == entity)) {
                selectionNode.setVisible(!isPlotGraphics);
            } else {
                selectionNode.setVisible(false);
            }
        }
        // Semi-transparent images are drawn with the selection alpha instead of their own
        // transparency.
        if (isSemiTransparent()) {
            g.setComposite(selectionAlpha);
            g.drawRenderedImage(image, transform);
            g.setComposite(oldAlpha);
        } else {
            if (transparency != null) {
                g.setComposite(transparency);
            }
            if (isTiled) {
                Paint oldPaint = g.getPaint();
                // Tiles are anchored at the screen translation; for example, a 64-pixel-wide image
                // at scale 2 with uScale 4 gives a tile 128 / 4 = 32 pixels wide.
                float x = (float)transform.getTranslateX();
                float y = (float)transform.getTranslateY();
                float w = (float)image.getWidth() * (float)at.getScaleX();
                if (uScale > 1.0f) w = w / uScale;
                float h = (float)image.getHeight() * (float)at.getScaleY();
                if (vScale > 1.0f) h = h / vScale;
                textureP = new TexturePaint(image, new Rectangle2D.Float(x, y, w, h));
                g.setPaint(textureP);
                g.fill(transformedBoundingShape);
                // restore the old paint
                g.setPaint(oldPaint);
            } else {
                try {
                    // A runtime error while drawing is logged, and the tint is still applied.
                    g.drawImage(image, transform, null);
                } catch (RuntimeException e) {
                    logger.error("Ice2DTiledImageNode.paint(): Error painting for: " + getEntity());
                }
            }
            // revert to old transparency
            g.setComposite(oldAlpha);
        }
        // The tint covers the screen-space bounding shape after the image, and the colour is then
        // set to black.
        applyTintColor(g, tintColor, transformedBoundingShape);
        g.setColor(Color.BLACK);
    }
    
    public String toString() {
        return "TiledImageNode - " + this.hashCode() + "   " +super.toString();
    }

    public float getUvRotation() {
        return uvRotation;
    }

    public void setUvRotation(float uvRotation) {
        this.uvRotation = uvRotation;
    }

}
