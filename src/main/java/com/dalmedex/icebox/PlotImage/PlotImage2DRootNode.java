/*
 * Renders a PlotImagable node onto Java2D, either into a caller's Graphics2D or into an ARGB
 * BufferedImage it creates. The image node is first handed this root node and LISTENER_ID through
 * drawToPlot. Then a world transform is built from the node's render scale, a y-flip and its
 * translation inside the draw box, and the whole tree is painted with it. The image variant sizes
 * the bitmap from the page size and render scale, and may then recolor pure-black pixels.
 */
package com.dalmedex.icebox.PlotImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Render2DInterface;
import net.lanmerex.icelib.main.SolutionSetting;

public class PlotImage2DRootNode extends Ice2DRootNode {
  /**
   * Listener id passed to every drawToPlot call made by this root node.
   */
  public static final int LISTENER_ID = 99;
  /**
   * Read on every draw call, so a change takes effect on the next render.
   */
  public float pageWidthMM;
  public float pageHeightMM;
  public PlotImage2DRootNode(String name, Render2DInterface renderer, 
      float pageWidthMM, float pageHeightMM) {
    super(name, renderer);
    this.pageWidthMM = pageWidthMM;
    this.pageHeightMM = pageHeightMM;
  }
  
  public void drawImage(Graphics2D g2, PlotImagable imageNode, SolutionSetting setting) {
    imageNode.drawToPlot(LISTENER_ID, this, setting);

    Matrix4f myMatNoTrans = new Matrix4f();
    myMatNoTrans.setIdentity();
    
    Transform3D translateScale = new Transform3D(myMatNoTrans);
    translateScale.setScale(imageNode.getRenderScale(pageWidthMM, pageHeightMM));

    Vector3f translate = new Vector3f(
        imageNode.getPlotImageTranslationInsideDrawBox().x,
        -imageNode.getPlotImageTranslationInsideDrawBox().y - imageNode.getPlotImageHeight(pageHeightMM),
        0);
    
    Transform3D translate3D = new Transform3D();    
    translate3D.setIdentity();
    translate3D.setTranslation(translate);   
        
    Transform3D rot = new Transform3D();
    rot.setIdentity();
    
    {
      rot.rotY(Math.PI);
      // Ends as a half-turn about x, mapping (x, y, z) to (x, -y, -z), so plot y grows upward
      // while image rows grow downward.
      rot.rotX(Math.PI);
    }
    
    Transform3D myWorldMat = new Transform3D();
    myWorldMat.setIdentity();
    // The product is scale * rot * translate, so a point is translated first, then flipped, then
    // scaled. With translation y 0 and height 100, plot y 0 lands at 100 and plot y 100 lands at
    // 0, before scaling.
    myWorldMat.mul(translateScale);
    myWorldMat.mul(rot);        
    myWorldMat.mul(translate3D);
    
    paint(g2, myWorldMat, myMatNoTrans, getPaintEverythingLOD());
  }
  
  public BufferedImage drawImage(PlotImagable imageNode, SolutionSetting setting) {
    // Truncates to whole pixels. Width 200 at scale 2.5 gives 500 px. A result of 0 makes the
    // BufferedImage constructor throw.
    int imageHeight = (int)(imageNode.getPlotImageHeight(pageHeightMM) * imageNode.getRenderScale(pageWidthMM, pageHeightMM));
    int imageWidth = (int)(imageNode.getPlotImageWidth(pageWidthMM) * imageNode.getRenderScale(pageWidthMM, pageHeightMM));
    BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = image.createGraphics();
    g2.setClip(0, 0, imageWidth, imageHeight);
    // Replaces every existing hint, leaving only text antialiasing on.
    g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON));   
    drawImage(g2, imageNode, setting);
    Color blackReplacement = imageNode.getBlackReplacementDrawColor();
    if (blackReplacement != null) {
      colorSwap(image, 0, 0, 0,
          blackReplacement.getRed(), blackReplacement.getGreen(), blackReplacement.getBlue());
    }
    return image;
  }
  private static void colorSwap(BufferedImage image, int oldColorR, int oldColorG, int oldColorB, int newColorR, int newColorG, int newColorB) {
    int rgbMask = 0xffffff;    
    // Assumes each component is within 0..255, as Color getters return. Larger values would spill
    // into the neighbouring channel or into alpha.
    int oldColor = (oldColorR << 16) | (oldColorG << 8) | oldColorB;
    int newColor = (newColorR << 16) | (newColorG << 8) | newColorB;
    // XOR-ing with this turns the old RGB into the new one while keeping the alpha
    int change = oldColor ^ newColor;
    int width = image.getWidth();
    int height = image.getHeight();
    int[] arr = image.getRGB(0, 0, width, height, null, 0, width);
    for (int i = 0; i < arr.length; i++) {
      // Only the low 24 RGB bits are compared, so fully transparent pixels (0x00000000) also count
      // as black and get recolored, staying transparent.
      if ((arr[i] & rgbMask) != oldColor) {
        continue;
      }
      // Because change has a zero top byte, alpha is kept. For new 0x336699, pixel 0xFF000000
      // becomes 0xFF336699.
      arr[i] ^= change;
    }
    image.setRGB(0, 0, width, height, arr, 0, width);
  }
}
