package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.utilities.MathUtilities;

/**
 * Shared rendering helpers for the plot renderers.
 */
public class RenderUtility extends JPanel
{

   private static final long    serialVersionUID     = 6800669593530940170L;

   /**
    * Java2D page units are points, 72 per inch. ScreenFormat multiplies a screen-to-page ratio by
    * this value to get pixels per inch.
    */
   public static final int      PRINT_DPI            = 72;

   // Various strokes
   public static final BasicStroke  TITLE_BLOCK_STROKE   = new BasicStroke(2.0f);
   public static final BasicStroke  DEFAULT_STROKE       = new BasicStroke(0.1f);
   public static final BasicStroke  MARGIN_STROKE        = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f,
                                                                 new float[]
                                                                 {
                                                                     5.0f, 5.0f
                                                                 }, 0f);
   public static final BasicStroke  ZOOM_SELECT_STROKE   = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f,
                                                                 new float[]
                                                                 {
                                                                     2.0f, 3.0f
                                                                 }, 1.0f);

   /**
    * Private Constructor.
    */
   private RenderUtility() {
      // Not Instantiable
   }

   /**
    * Given a graphics2D it returns the scale of the view. Falls back to the shear values when the scale is near zero (rotated transform).
    * 
    * @param g2d
    *           the graphics.
    * @return the scale.
    */
   public static Vector2d getScreenScale(Graphics2D g2d) {
      double scaleX = g2d.getTransform().getScaleX();
      double scaleY = g2d.getTransform().getScaleY();

      // A transform rotated by 90 or 270 degrees carries its scale in the shear terms. So if
      // either scale term is within 0.002 of zero, the shear values are used instead, and one of
      // them may be negative.
      if ((MathUtilities.isSameDouble(scaleX, 0.0, 0.002f)) || (MathUtilities.isSameDouble(scaleY, 0.0, 0.002f))) {
         scaleX = (float) g2d.getTransform().getShearX();
         scaleY = (float) g2d.getTransform().getShearY();
      }
      Vector2d scale = new Vector2d(scaleX, scaleY);
      return scale;
   }

   /**
    * Sets the transform of the Graphics2D so that it appears invariant to scale. A 'pt' in the real world equals a 'pt' on screen.
    * 
    * @param g2d
    *           the graphics.
    * @param scale
    *           the scale.
    */
   public static void scaleCanvas(Graphics2D g2d, Vector2d scale) {
      // The inverse is concatenated, so a scale of (2, 2) is cancelled by (0.5, 0.5) and later
      // drawing is one unit per point again. A zero component cannot be inverted: the trace is
      // printed and g2d is left unchanged.
      AffineTransform at = AffineTransform.getScaleInstance(scale.x, scale.y);
      try {
         at.invert();
         g2d.transform(at);
      } catch (NoninvertibleTransformException e) {
         e.printStackTrace();
      }
   }

   /**
    * Gets the transform for the render. This will scale it accordingly to the plot area.
    * 
    * @param format
    *           the format in inches.
    * @param scale
    *           the scale.
    * @param rootTransformN
    *           the rootTransform Modify.
    * @param tempTransformN
    *           the tempTransform Modify.
    * @return the transform as just scale, move to margin, and scale to inches.
    */
   public static Transform3D getRenderTransform(ScreenFormat format, Vector2d scale, Transform3D rootTransformN, Transform3D tempTransformN) {
      // Both transforms are overwritten, and rootTransformN itself is returned. Java3D mul
      // right-multiplies, so a point in inches is first scaled by dpi, then offset by the margin,
      // then scaled by the view scale. With dpi 54.5, margin 20 and scale 1, x = 1 maps to 74.5.
      rootTransformN.setIdentity();

      // Apply scale, then move to margin
      rootTransformN.setScale(new Vector3d(scale.x, scale.y, 1.0D));

      tempTransformN.setIdentity();
      tempTransformN.setTranslation(new Vector3f((float) format.getMarginX(), (float) format.getMarginY(), 0.0f));
      rootTransformN.mul(tempTransformN);

      // Scale to Inches
      tempTransformN.setIdentity();
      tempTransformN.setScale(new Vector3d(format.getDpi(), format.getDpi(), 1.0D));
      rootTransformN.mul(tempTransformN);

      return rootTransformN;
   }

   /**
    * Sets the clip and returns the 2d clip made from 3d clip calculations.
    * 
    * @param g2d
    *           the graphics2D to clip
    * @param format
    *           the screen format
    * @param rootTransformN
    *           the root transform modify.
    * @param titleBlockPlus
    *           the title block.
    * @param checkBlock
    *           true to apply the title block's clip insets.
    * @return the 2d clip region.
    */
   public static Rectangle2D setClip(Graphics2D g2d, ScreenFormat format, Transform3D rootTransformN, IceOutputTitleBlockPlus titleBlockPlus,
            boolean checkBlock) {
      // Title block insets apply only when a block exists and checkBlock is set. Otherwise the
      // clip is the full imageable area.
      double clipL, clipT, clipR, clipB;
      clipL = (titleBlockPlus != null && checkBlock) ? titleBlockPlus.getBlockClipLeft() : 0.0D;
      clipT = (titleBlockPlus != null && checkBlock) ? titleBlockPlus.getBlockClipTop() : 0.0D;
      clipR = (titleBlockPlus != null && checkBlock) ? titleBlockPlus.getBlockClipRight() : 0.0D;
      clipB = (titleBlockPlus != null && checkBlock) ? titleBlockPlus.getBlockClipBottom() : 0.0D;
      double cLeft = clipL;
      double cTop = clipT;
      // The bounds are in inches, the space getRenderTransform expects, so the margin size is
      // divided by dpi.
      double cRight = (format.getMarginWidth() / format.getDpi()) - clipR;
      double cBottom = (format.getMarginHeight() / format.getDpi()) - clipB;

      Point3d clipMin = new Point3d(cLeft, cTop, 0.0D);
      Point3d clipMax = new Point3d(cRight, cBottom, 0.0D);
      rootTransformN.transform(clipMin);
      rootTransformN.transform(clipMax);
      // Min and max are re-sorted and the size is taken as absolute because the transform may flip
      // an axis. g2d.clip intersects with any clip already set.
      Rectangle2D.Double clipRegion2D = new Rectangle2D.Double(clipMin.x < clipMax.x ? clipMin.x : clipMax.x, clipMin.y < clipMax.y ? clipMin.y
               : clipMax.y, Math.abs(clipMax.x - clipMin.x), Math.abs(clipMax.y - clipMin.y));
      g2d.clip(clipRegion2D);

      return clipRegion2D;
   }

   /**
    * Renders the title block.
    * 
    * @param g2d
    *           the graphics2d
    * @param format
    *           the screen format.
    * @param scale
    *           the view scale in up transform.
    * @param titleBlockPlus
    *           the block.
    * @param rootTransformN
    *           the rootTransform to modify and Return.
    * @param tempTransformN
    *           the tempTransform to modify.
    */
   public static void renderTitleBlock(Graphics2D g2d, ScreenFormat format, Vector2d scale, IceOutputTitleBlockPlus titleBlockPlus,
            Transform3D rootTransformN, Transform3D tempTransformN) {
      // The bounds are read as [0] minimum corner and [1] maximum corner. rootTransformN must
      // already hold the render transform, because this method multiplies onto it.
      Point3f[] titleBlockBounds = titleBlockPlus.getBounds();
      float txMax = titleBlockBounds[1].x;
      float txMin = titleBlockBounds[0].x;
      float tyMax = titleBlockBounds[1].y;
      float tyMin = titleBlockBounds[0].y;

      float tbx = txMax - txMin;
      float tby = tyMax - tyMin;

      float mx = (float) format.getMarginWidth();
      float my = (float) format.getMarginHeight();

      // The dpi factor is already in rootTransformN, so this ratio maps the block's width onto
      // marginWidth pixels. A zero block width or height gives an infinite ratio.
      double ratX = (mx) / (tbx * format.getDpi());
      double ratY = (my) / (tby * format.getDpi());

      tempTransformN.setIdentity();
      // The negative Y turns the block's y-up coordinates into screen y-down.
      tempTransformN.setScale(new Vector3d(ratX, -ratY, 1.0));
      rootTransformN.mul(tempTransformN);

      tempTransformN.setIdentity();
      // This step is applied before the scale and moves the top edge (y = max) to 0. After the
      // flip, the block hangs downward from the top-left of the margin.
      tempTransformN.setTranslation(new Vector3f(-titleBlockBounds[0].x, -tby - titleBlockBounds[0].y, -titleBlockBounds[0].z));
      rootTransformN.mul(tempTransformN);

      // Render Title Block
      ArrayList titleBlockNotes = titleBlockPlus.getBlockOutputNodes();
      for (int j = 0; j < titleBlockNotes.size(); j++) {
         IceOutputNode render = (IceOutputNode) titleBlockNotes.get(j);
         // The rectangle passed is the page size times the view scale.
         render.paint(g2d, rootTransformN, true, new float[]
                  {
                      0, 0, (float) (format.getWidth() * scale.x), (float) (format.getHeight() * scale.y)
                  });
      }

      // Render Title Block Attributes
      ArrayList titleBlockAttributes = titleBlockPlus.getTitleBlockAttributeOutputNodes();
      // Attributes are painted after the notes, so they draw over them.
      for (int i = 0; i < titleBlockAttributes.size(); i++) {
         IceOutputNode node = (IceOutputNode) titleBlockAttributes.get(i);
         node.paint(g2d, rootTransformN, true, new float[]
                  {
                      0, 0, (float) (format.getWidth() * scale.x), (float) (format.getHeight() * scale.y)
                  });
      }
   }

   /**
    * Makes the actual view transform. This does not include the view offset or view clip but the actual transform needed for the view. This
    * is flipped y up.
    * 
    * @param model
    *           the model.
    * @param format
    *           the screen format
    * @param viewTransformN
    *           the view transform to modify (tempTransfromN)
    * @param scratchTransformN
    *           the scratch transform.
    */
   public static void calcViewTransform(IceOutputModel model, ScreenFormat format, Transform3D viewTransformN, Transform3D scratchTransformN) {
      // viewTransformN is not reset, so each step multiplies onto whatever it already holds.
      // Points go through lookAt first, then zoom, then pan, and finally move to the centre of the
      // imageable area in inches.
      scratchTransformN.setIdentity();
      scratchTransformN.setTranslation(new Vector3d((format.getMarginWidth() / 2.0D) / format.getDpi(),
               (format.getMarginHeight() / 2.0D) / format.getDpi(), 0.0));
      viewTransformN.mul(scratchTransformN);

      scratchTransformN.setIdentity();
      scratchTransformN.setTranslation(new Vector3d(model.getPanX(), model.getPanY(), 0.0));
      viewTransformN.mul(scratchTransformN);

      scratchTransformN.setIdentity();
      // A view scale of 2 gives a zoom of 0.5. Y is negated to flip to y-up, and Z takes the same
      // factor.
      double viewZoom = 1.0f / model.getViewScale();
      scratchTransformN.setScale(new Vector3d(viewZoom, -viewZoom, viewZoom));
      viewTransformN.mul(scratchTransformN);

      scratchTransformN.setIdentity();
      scratchTransformN.lookAt(model.getViewPoint(), model.getViewTarget(), model.getViewUp());
      viewTransformN.mul(scratchTransformN);
   }
}
