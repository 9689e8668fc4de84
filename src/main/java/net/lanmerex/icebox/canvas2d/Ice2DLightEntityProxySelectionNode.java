/*
 * Draws a proxy's outline with the inherited selection shape, even when the node is hidden, as
 * long as the paintable is selected. On screen a selected proxy gets a solid stroke; otherwise,
 * and always in plot output, the stroke is dashed. The stroke is chosen before PAINT_MATRIX is
 * built under PAINT_LOCK.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class Ice2DLightEntityProxySelectionNode extends Ice2DLightSelectionNode {

   public static final BasicStroke SELECTION_STROKE = new BasicStroke(2);
   /**
    * Dashed 2-pixel stroke, 5 on and 5 off, with round caps and joins.
    */
   public static final BasicStroke VISIBLE_STROKE = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 5.0f, 5.0f }, 0.0f);

   public Ice2DLightEntityProxySelectionNode(String name, Paintable paintable, Shape shape) {
      super(name, paintable, shape,null);
   }
   
   @Override
   protected void paint(Graphics2D g2d, final Transform3D parentGVTWorldTransform, final Matrix4f worldTransform, byte popUpPresences) {
      // Returns only when the node is hidden and also not selected.
      if(!isVisible() && !paintable.isSelected())
         return;
      
      super.paint(g2d, parentGVTWorldTransform, worldTransform, popUpPresences);
      
      if (paintable.isSelected() && !IceOutputModel.isPlotGraphics(g2d))
         setStroke(SELECTION_STROKE);
      else
         setStroke(VISIBLE_STROKE);
      
      try {
         PAINT_LOCK.lock();
         parentGVTWorldTransform.get(PAINT_MATRIX);
         calculatePaintMatrix(worldTransform);
         Shape boundingShape = getSelectionShape();
         Rectangle bounds = boundingShape.getBounds();
         // Outlines 4 pixels or smaller on either side are skipped, a larger limit than the
         // bounding-cube node's 2.
         if (Math.min(bounds.width, bounds.height) > 4)
            if (boundingShape.intersects(g2d.getClipBounds(CLIP_RECTANGLE))) 
               paintShape(g2d, boundingShape);
      }
      finally {
         PAINT_LOCK.unlock();
      }
   }
   
   private final void paintShape(Graphics2D g2d, Shape s) {
      Stroke oldStroke = g2d.getStroke();
      // A null stroke draws nothing; only the stroke is put back afterwards.
      if (getStroke() != null) {
         g2d.setStroke(getStroke());
         g2d.setColor(getColor());
         g2d.draw(s);
      }
      g2d.setStroke(oldStroke);
   }

   @Override
   public boolean isPickable(){
      // Pickable whatever its visibility or selection.
      return true;
   }
   
}
