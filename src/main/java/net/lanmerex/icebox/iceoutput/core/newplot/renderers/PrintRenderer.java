package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.media.j3d.Transform3D;
import javax.vecmath.Vector2d;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;

/**
 * This renderer is used by the plot dialog for rendering
 * sheets into the printer.
 */
public class PrintRenderer implements Printable
{
   /** the ice model. */
   private IceOutputModel model;
   /** the preview rendering panel. */
   private PreviewRenderer preview;
   /** a 3D transform used for render screen information. */
   private Transform3D screenTransform;
   /** a 3D transform used for render world information. */
   private Transform3D renderTransform;
   /** a generic 3D transform. */
   private Transform3D workTransform;
   
   /**
    * This renderer is used by the plot dialog for rendering
    * sheets into the printer.
    */
   public PrintRenderer(IceOutputModel m, PreviewRenderer previw)
   {
      // set the model
      model = m;
      
      // set the preview
      preview = previw;
      
      // initialize some transforms for drawing
      screenTransform = new Transform3D();
      workTransform = new Transform3D();
      renderTransform = new Transform3D();
   }
   
   // only the page with index 0 is printed
   public int print(Graphics pg, PageFormat pageFormat, int pageIndex) throws PrinterException
   {
      // Java printing may ask for the same page index more than once, so page 0 must render the
      // same way each time.
      int pages = pageIndex == 0 ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE;
      
      if (pages == Printable.PAGE_EXISTS)
      {
         // create a graphics 2d
         Graphics2D g2 = (Graphics2D) pg;

         // reset the quality mode stuff for line weight
         IceOutputNode.SCREEN_LOD_LINE_SIZE_TRESHOLD = 1f;

         // save the current graphics state
         AffineTransform transform = g2.getTransform();
         // The full graphics state is saved because hints, stroke, colour, clip and transform all
         // change below.
         Color color = g2.getColor();
         Stroke stroke = g2.getStroke();
         RenderingHints rh = g2.getRenderingHints();
         Shape clip = g2.getClip();

         // create the screen format required for this page
         ScreenFormat screenFormat = new ScreenFormat();
         // 72 matches PageFormat units, which are 1/72 inch.
         screenFormat.set(pageFormat, 72.0);

         // set the rendering hints for anti-aliasing
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

         // get screen scale
         Vector2d screenScale = RenderUtility.getScreenScale(g2);

         // scaling the canvas
         RenderUtility.scaleCanvas(g2, screenScale);

         // get the transform between screen and world
         RenderUtility.getRenderTransform(screenFormat, screenScale, screenTransform, workTransform);

         // draw the title block if it has been enabled
         if (preview.isTitleBlockEnabled() && preview.getCurrTitleBlock() != null)
         {
            renderTransform.set(screenTransform);
            // The title block uses its own print stroke, unlike the default stroke used in the
            // preview.
            g2.setStroke(RenderUtility.TITLE_BLOCK_STROKE);
            RenderUtility.renderTitleBlock(g2, screenFormat, screenScale, preview.getCurrTitleBlock(), renderTransform, workTransform);
         }

         // init the first view values
         renderTransform.set(screenTransform);
         RenderUtility.calcViewTransform(model, screenFormat, renderTransform, workTransform);
         // The view transform is computed before the clip. The model is not recentred here, so the
         // view last set by the preview is the one printed.
         RenderUtility.setClip(g2, screenFormat, screenTransform, preview.getCurrTitleBlock(), preview.isTitleBlockEnabled());

         // calculate the visible view rectangle
         model.calculateViewRectangle(renderTransform, 0, 0, (float) (screenFormat.getWidth() * screenScale.x), (float) (screenFormat.getHeight() * screenScale.y));

         // draw all the drawing stuff
         g2.setStroke(RenderUtility.DEFAULT_STROKE);
         // The last argument is true here, where the preview passes false.
         model.drawEverything(g2, renderTransform, preview.getPreviewState() == IcePlotPreviewState.FIT_SELECTED_TO_PLOT_AREA, true, true);

         // restore attributes
         g2.setClip(clip);
         g2.setRenderingHints(rh);
         g2.setStroke(stroke);
         g2.setColor(color);
         g2.setTransform(transform);
      }
      
      return pages;
   }
}
