/*
 * Holds page geometry in the units a renderer draws in. The geometry comes either straight from a
 * PageFormat with a given dpi through set, or from caluclate, which fits the page into a screen
 * box while keeping its aspect ratio and centres it there. The getters return whatever the last of
 * these calls wrote, and every field stays zero until one of them runs. Both methods replace all
 * the page fields, but only caluclate moves the preview centre.
 */
package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

import java.awt.print.PageFormat;

import javax.vecmath.Point3f;

/**
 * The display format.
 */
public class ScreenFormat
{

   /**
    * Page size and dpi. After set, the size is the PageFormat's own, in its 1/72-inch units. After
    * caluclate it is in screen units, and dpi becomes screen units per inch.
    */
   private double     width;
   private double     height;
   private double     dpi;
   /**
    * Top-left corner of the drawn page inside the screen; set puts both at zero.
    */
   private double     offsetX;
   private double     offsetY;
   /**
    * Origin and size of the imageable area, in the same units as width and height.
    */
   private double     marginX;
   private double     marginY;
   private double     marginWidth;
   private double     marginHeight;

   /**
    * Centre of the imageable area in screen coordinates; caluclate updates this same object in
    * place.
    */
   private Point3f preview = new Point3f(0.0f, 0.0f, 0.0f);

   /**
    * Sets the scale.
    * 
    * @param pageFormat
    *           the base pageFormat.
    * @param dpi
    *           the DPI to set.
    */
   public void set(PageFormat pageFormat, double dpi) {
      this.width = pageFormat.getWidth();
      this.height = pageFormat.getHeight();
      this.offsetX = 0.0f;
      this.offsetY = 0.0f;

      this.marginX = pageFormat.getImageableX();
      this.marginY = pageFormat.getImageableY();
      this.marginWidth = pageFormat.getImageableWidth();
      this.marginHeight = pageFormat.getImageableHeight();
      this.dpi = dpi;
   }

   /**
    * Caluclates this format based on PageFormat and the screen dimensions.
    * 
    * @param pageFormat
    *           the page format
    * @param screenWidth
    *           the actual screen dimension for the screen.
    * @param screenHeight
    *           the actual screen dimension for the screen.
    */
   public void caluclate(PageFormat pageFormat, int x, int y, double screenWidth, double screenHeight) {
      // Fits the page inside the screen by comparing aspect ratios. For a 1000 by 500 screen and a
      // 612 by 792 page, 2.0 exceeds about 0.773, so height becomes 500, width about 386.4, and
      // dpi is 500/792*72, about 45.45.
      double screenRatio = screenWidth / screenHeight;
      double paperRatio = pageFormat.getWidth() / pageFormat.getHeight();

      if (screenRatio > paperRatio) {
         this.height = screenHeight;
         this.width = screenHeight * paperRatio;
         this.dpi = (this.height / pageFormat.getHeight()) * RenderUtility.PRINT_DPI;
      } else {
         this.width = screenWidth;
         this.height = screenWidth / paperRatio;
         this.dpi = (this.width / pageFormat.getWidth()) * RenderUtility.PRINT_DPI;
      }

      // Centres the page in the screen box that starts at x, y. With the numbers above, offsetX is
      // x + 500 - 193.2 = x + 306.8.
      this.offsetX = x + (screenWidth / 2.0f) - (this.width / 2.0f);
      this.offsetY = y + (screenHeight / 2.0f) - (this.height / 2.0f);

      // The margins scale by the same page-to-screen factor as the page, so they keep their share
      // of the sheet.
      this.marginX = ((pageFormat.getImageableX() / pageFormat.getWidth()) * this.width);
      this.marginY = ((pageFormat.getImageableY() / pageFormat.getHeight()) * this.height);
      this.marginWidth = ((pageFormat.getImageableWidth() / pageFormat.getWidth()) * this.width);
      this.marginHeight = ((pageFormat.getImageableHeight() / pageFormat.getHeight()) * this.height);

      float cx = (float) (this.offsetX + this.marginX + (this.marginWidth / 2.0f));
      float cy = (float) (this.offsetY + this.marginY + (this.marginHeight / 2.0f));
      preview.set(cx, cy, 0.0f);
   }

   public double getWidth() {
      return width;
   }

   public double getHeight() {
      return height;
   }

   public double getDpi() {
      return dpi;
   }

   public double getOffsetX() {
      return offsetX;
   }

   public double getOffsetY() {
      return offsetY;
   }

   public double getMarginX() {
      return marginX;
   }

   public double getMarginY() {
      return marginY;
   }

   public double getMarginWidth() {
      return marginWidth;
   }

   public double getMarginHeight() {
      return marginHeight;
   }

   /**
    * Returns the field itself, so a caller holding it sees later caluclate updates.
    */
   public Point3f getPreviewCenter() {
      return preview;
   }
}
