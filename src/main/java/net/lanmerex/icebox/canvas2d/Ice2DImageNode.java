/*
 * Paints an entity's bitmap on the 2D editor canvas. paint multiplies view, parent, optional
 * pseudo-translate, pseudo-rotate, world, optional SVG elevation and imageScale matrices into the
 * inherited transform, and uses it to draw the image. A second chain without elevation and
 * imageScale maps the bounds to the on-screen shape that tiling and tint fill. It also shows or
 * hides the entity's selection cubes from selection and hover state. It then draws in one of four
 * ways: plot output, half alpha, tiled texture, or direct draw.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.iceoutput.core.IceOutPutUtilities;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.Editor2DPanel;
import net.lanmerex.utilities.MathUtilities;

/**
 * paints an image
 */
public class Ice2DImageNode extends Ice2DPaintableNode {
   // fields
   protected BufferedImage image;
   /**
    * Maps image pixels to scene units. For a 200x100 image with uScale and vScale of 1, the
    * factors are 0.005 and 0.01, so the image covers one unit square.
    */
   protected Matrix4f imageScale = new Matrix4f();

   protected static final AlphaComposite selectionAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f);

   /**
    * Fetched lazily from the entity on the first paint and cached after that.
    */
   protected Ice2DCubeNode selectionNode;
   /**
    * The panel and hover entity keep their last values if a later paint finds no root node or
    * panel.
    */
   protected Editor2DPanel editorPanel;
   protected EntityObject mouseOverEntity;

   // if we're actually painting a texture when rendering
   protected TexturePaint textureP = null;

   // tiled fills have some special features
   protected boolean isTiled = false;
   /**
    * Only the third constructor or setAlpha sets this, so the first two constructors leave it
    * null.
    */
   protected AlphaComposite transparency;
   /**
    * In tiled mode these divide the tile size when above 1; the third constructor keeps them only
    * for tiling.
    */
   protected float uScale = 1f;
   protected float vScale = 1f;
   

   protected Color tintColor = null;

   protected boolean needsPseudoTranslateMatrix = false;

   protected boolean needsSVGElevationTransformMatrix = true;

   // constructor
   public Ice2DImageNode(String name, TransformableEntity entity, Matrix4f worldSpaceMatrix, BufferedImage image) {
      super(name, entity, worldSpaceMatrix);
      this.image = image;
      setupMatrixForImageScale();
   }

   // /////////////////////////////////////////////////////////////
   // constructor
   public Ice2DImageNode(String name, TransformableEntity entity, Matrix4f worldSpaceMatrix, BufferedImage image, float uScale, float vScale) {
      super(name, entity, worldSpaceMatrix);
      this.image = image;
      setupMatrixForImageScale(uScale, vScale);
   }

   // /////////////////////////////////////////////////////////////
   // constructor
   public Ice2DImageNode(String name, TransformableEntity entity, Matrix4f worldSpaceMatrix, BufferedImage image, float uScale, float vScale, boolean isTiled, float alpha, Color tintColor) {
      super(name, entity, worldSpaceMatrix);
      
      setAlpha(alpha);

      this.image = image;
      this.isTiled = isTiled;
      this.uScale = uScale;
      this.vScale = vScale;
      this.tintColor = tintColor;

      if(isTiled) calculateTileStart();

      // The drawn image still uses unit scale here; uScale and vScale affect only the tile size.
      setupMatrixForImageScale();
   }

   /**
    * Builds a world-space texture anchored at the entity's minimum x/z corner, found from its
    * geometric centre minus half its width and height. Does nothing if the entity has no centre
    * point. paint replaces this texture on every tiled paint.
    */
   protected void calculateTileStart() {
      // set the texture
      Point3f geomPoint = entity.getGeometricCenterPointWorld();
      if(geomPoint != null) {
         float sx, sy;
         sx = geomPoint.x - entity.getWidth() / 2;
         sy = geomPoint.z - entity.getHeight() / 2;

         textureP = new TexturePaint(image, new Rectangle2D.Float(sx, sy, image.getWidth() * uScale, image.getHeight() * vScale));
      }
   }

   // /////////////////////////////////////////////////////////////
   // scales the image to the given size
   public void setupMatrixForImageScale(float uScale, float vScale) {
      imageScale.setIdentity();
      // Divides by the pixel size, so a zero-width or zero-height image gives infinite scale
      // factors.
      Vector3d scaleVec = new Vector3d(uScale / image.getWidth(null), vScale / image.getHeight(null), 1);
      Transform3D t3d = new Transform3D();
      t3d.setIdentity();
      t3d.setScale(scaleVec);
      t3d.get(imageScale);
   }

   // /////////////////////////////////////////////////////////////
   // scales the image to unit size
   protected void setupMatrixForImageScale() {
      this.setupMatrixForImageScale(1f, 1f);
   }

   // /////////////////////////////////////////////////////////////
   // paint
   @Override
   public void paint(Graphics2D g2, Transform3D viewMatrix, Matrix4f parentWorldSpace, byte motionType) {
      // Nodes excluded from plot output draw nothing at all, not even selection state.
      if(IceOutputModel.forPlotAndExcluded(g2, this)) return;

      super.paint(g2, viewMatrix, parentWorldSpace, motionType);
      boolean forPlot = IceOutputModel.isPlotGraphics(g2);

      viewMatrix.get(paintMatrix);
      paintMatrix.mul(parentWorldSpace);
      if(needsPseudoTranslateMatrix) paintMatrix.mul(pseudoTranslateMatrix);
      paintMatrix.mul(pseudoRotateMatrix);
      paintMatrix.mul(worldSpaceMatrix);
      
      if(needsSVGElevationTransformMatrix) paintMatrix.mul(getEntitySVGElevationMatrix());
      // imageScale goes last, so it acts first and turns pixel coordinates into unit coordinates
      // before the entity transforms apply.
      paintMatrix.mul(imageScale);

      MathUtilities.setAffineTransform(transform, paintMatrix);

      // second transform without the image scale, for the transformed bound
      Matrix4f m2 = new Matrix4f();
      // Same chain as paintMatrix minus the SVG elevation and imageScale, so the bounds, which are
      // in entity units, land where the image is drawn.
      viewMatrix.get(m2);
      m2.mul(parentWorldSpace);
      if(needsPseudoTranslateMatrix) m2.mul(pseudoTranslateMatrix);
      m2.mul(pseudoRotateMatrix);
      m2.mul(worldSpaceMatrix);
      AffineTransform a = new AffineTransform();
      MathUtilities.setAffineTransform(a, m2);

      calcBounds();
      transformedBoundingShape = MathUtilities.getTransformedShape(a, bounds);
      // The world shape is computed from the parent matrix alone, with no view matrix.
      calcWorldShape(parentWorldSpace);

      if(selectionNode == null) selectionNode = entity.getSelectionCubeNode();

      // get the root node
      Ice2DRootNode rootNode = getRootNode();

      if(rootNode != null && rootNode.getEditor2DPanel() != null) {
         editorPanel = rootNode.getEditor2DPanel();
         mouseOverEntity = editorPanel.getMouseOverEntity();
      }

      if(editorPanel != null) {
         // Hides both the front and side-B cubes unless the entity is selected or the cursor is on
         // the panel over it. In plot output, both are hidden even when selected.
         if(!entity.isSelected() && (!editorPanel.isCursorOnPanel() || mouseOverEntity != entity)) {
            if(selectionNode != null) selectionNode.setVisible(false);
            if(entity.getSideBSelectionCubeNode() != null) entity.getSideBSelectionCubeNode().setVisible(false);
         }
         else {
            if(selectionNode != null) selectionNode.setVisible(!forPlot);
            if(entity.getSideBSelectionCubeNode() != null) entity.getSideBSelectionCubeNode().setVisible(!forPlot);
         }
      }

      // Saved before any branch changes the composite, so the panel's composite can be restored
      // afterwards.
      oldAlpha = g2.getComposite();

      // show the selection node when selected or hovered
      if(selectionNode != null) {
         // This block covers the front cube even when no editor panel is known; then only
         // selection can show it.
         if(entity.isSelected() || (editorPanel != null && editorPanel.isCursorOnPanel() && mouseOverEntity == entity)) {
            selectionNode.setVisible(forPlot ? false : true);
         }
         else {
            selectionNode.setVisible(false);
         }
      }

      if(forPlot) {
         // draw the image
         IceOutPutUtilities.drawTransformedBoundForImage(g2, image, transform);
      }
      else if(isSemiTransparent()) {
         // Semi-transparent nodes ignore their own transparency and tiling and draw at a fixed
         // half alpha.
         g2.setComposite(selectionAlpha);
         g2.drawRenderedImage(image, transform);
      }
      else {
         if(transparency != null) g2.setComposite(transparency);

         if(isTiled) {
            Paint p = g2.getPaint();
            float sx, sy;
            // getScaleX and getScaleY return the matrix diagonal, which already includes
            // imageScale. For a 200-pixel-wide image, a world scale of 100 gives 100 * (1/200) =
            // 0.5, so iwidth = 200 * 0.5 = 100 screen units per tile.
            float mod = (float)transform.getScaleX();
            float mody = (float)transform.getScaleY();
            float iwidth = ((float)image.getWidth())*mod;
            float iheight = ((float)image.getHeight())*mody;
            
            sx = (float)transform.getTranslateX();
            sy = (float)transform.getTranslateY();
            
            // Scales of 1 or less leave the tile at full image size. With uScale 2, the 100-unit
            // tile above becomes 50, so twice as many repeats fit.
            if(uScale > 1f) {
               iwidth /= uScale;
            }
            if(vScale > 1f) {
               iheight /= vScale;
            }
            
            // The tile is anchored at the transform's translation, so the pattern moves with the
            // node when the view pans.
            textureP = new TexturePaint(image, new Rectangle2D.Float(sx, sy, iwidth, iheight));
            g2.setPaint(textureP);
            g2.fill(transformedBoundingShape);
            // Restores the previous paint so the texture does not leak into later nodes drawn with
            // the same Graphics2D.
            g2.setPaint(p);
         }
         else {
            try {
               g2.drawImage(image, transform, null);
            }
            catch(RuntimeException e) {
               // an image that cannot be drawn is skipped
            }
         }
      }

      // reset alpha
      g2.setComposite(oldAlpha);

      // Tint is drawn only on screen, on top of the image, and fills the whole transformed bound.
      if(!forPlot) {
         applyTintColor(g2, tintColor, transformedBoundingShape);
      }

      // Leaves the shared Graphics2D with a known colour, because applyTintColor changes it.
      g2.setColor(Color.BLACK);
   }

   /**
    * Uses the node's own transparency composite, so the tint is blended at the same alpha as the
    * image. The caller's composite is restored afterwards.
    */
   protected void applyTintColor(Graphics2D g2, Color tintColor, Shape transformedShape) {
      if(tintColor != null) {
         Composite oldAlpha = g2.getComposite();
         g2.setComposite(transparency);

         g2.setColor(tintColor);
         g2.fill(transformedShape);

         g2.setComposite(oldAlpha);
      }
   }

   // /////////////////////////////////////////////////////////////
   // world shape without the image scale and SVG elevation
   @Override
   protected void calcWorldShape(Matrix4f parentCumMatrix) {
      // Unlike paint, this uses no view, pseudo-translate, pseudo-rotate, SVG elevation or
      // imageScale matrix, giving the entity's plain world footprint.
      worldShapeMatrix.setIdentity();
      worldShapeMatrix.mul(parentCumMatrix);
      worldShapeMatrix.mul(worldSpaceMatrix);
      // The optional quarter turn about X is applied after the world matrix, so it rotates in the
      // node's local frame.
      if(needsExtraRotation) {
         Matrix4f temp = new Matrix4f();
         temp.setIdentity();
         temp.rotX((float)Math.PI / 2);
         worldShapeMatrix.mul(temp);
      }

      MathUtilities.setAffineTransform(worldShapeTransform, worldShapeMatrix);
      worldBoundingShape = MathUtilities.getTransformedShape(worldShapeTransform, bounds);
      // The entity may replace or adjust the computed shape before it is stored.
      worldBoundingShape = entity.validateWorldBoundingShape(worldBoundingShape);
   }

   protected boolean needsExtraRotation = false;

   public void setNeedsExtraRotation(boolean extra) {
      this.needsExtraRotation = extra;
   }

   public boolean needsExtraRotation() {
      return needsExtraRotation;
   }

   protected Matrix4f getEntitySVGElevationMatrix() {
      return entity.getEntitySVGElevationTransformMatrix();
   }

   // getters and setters
   public void setNeedsPseudoTranslateMatrix(boolean b) {
      this.needsPseudoTranslateMatrix = b;
   }

   public BufferedImage getImage() {
      return image;
   }

   public void setImage(BufferedImage image) {
      this.image = image;
   }

   public boolean isTiled() {
      return isTiled;
   }

   public void setTiled(boolean isTiled) {
      this.isTiled = isTiled;
   }

   public Color getTintColor() {
      return tintColor;
   }

   public void setTintColor(Color tintColor) {
      this.tintColor = tintColor;
   }

   public void setAlpha(float f) {
      // SRC_OVER with factor f, which AlphaComposite accepts only from 0 to 1.
      transparency = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, f);
   }

   @Override
   public String toString() {
      // The hash code tells apart image nodes that share a name in debug output.
      return "ImageNode - " + hashCode() + "   " + super.toString();
   }

   public void setNeedsSVGElevationTransformMatrix(boolean needsSVGElevationTransformMatrix) {
      this.needsSVGElevationTransformMatrix = needsSVGElevationTransformMatrix;
   }
}
