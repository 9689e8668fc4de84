/*
 * Scales an image into a caller-supplied target, either in one pass or progressively by halving.
 * scaleImage renders into a scratch buffer with the compression type's interpolation hint. It then
 * copies the buffer's top-left corner onto the target over white and returns that same target.
 * CompressionType bundles the hint with a display name and whether to halve step by step.
 */
package net.dalmedex.icebox.utilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class ImageResizer {
	public static BufferedImage scaleImage(CompressionType compressionType, BufferedImage original, BufferedImage target) {
		// Progressive passes start from the original size; single-pass mode goes straight to the
		// target size. TYPE_CUSTOM sources get an ARGB buffer, since a BufferedImage cannot be
		// created with TYPE_CUSTOM.
		int width = compressionType.isProgressive() ? original.getWidth() : target.getWidth();
		int height = compressionType.isProgressive() ? original.getHeight() : target.getHeight();		
	    // In progressive mode the buffer is sized to at least the original and the target, so the
	    // first pass fits. Later passes reuse it in place.
	    BufferedImage buffer = new BufferedImage(Math.max(width, target.getWidth()), Math.max(height, target.getHeight()),
	            original.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : original.getType());
	    int currWidth = original.getWidth();
	    int currHeight = original.getHeight();	    
	    Graphics2D g = buffer.createGraphics();
	    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, compressionType.getHint());
	    // Src overwrites pixels, alpha included, instead of blending with what an earlier pass
	    // left in the buffer.
	    g.setComposite(AlphaComposite.Src);
	    do {
	        if(compressionType.isProgressive()){
	            // Dimensions smaller than the target go straight to it; larger ones shrink, clamped to
	            // the target: 1000 becomes 500, then 250, then 200 for a 200 target.
	            if (width < target.getWidth()) {
	                width = target.getWidth();
	            }
	            if (width > target.getWidth()) {
	                width /= 2;
	                if (width < target.getWidth()) {
	                    width = target.getWidth();
	                }
	            }	            
	            if (height < target.getHeight()) {
	                height = target.getHeight();
	            }
	            if (height > target.getHeight()) {
	                height /= 2;
	                if (height < target.getHeight()) {
	                    height = target.getHeight();
	                }
	            }
	        }
	        // From the second pass on, the buffer is drawn onto itself, shrinking the region it
	        // wrote last. For 1000x600 to 200x150 the passes are 500x300, 250x150 and 200x150.
	        g.drawImage(original, 0, 0, width, height, 0, 0, currWidth, currHeight, null);	        	        
	        currWidth = width;
	        currHeight = height;
	        original = buffer;
	    } while (width != target.getWidth() || height != target.getHeight());
	    g.dispose();
	    g = target.createGraphics();
	    // Transparent pixels come out white; only the target-sized corner of a larger buffer lands
	    // inside target.
	    g.drawImage(original,0,0,Color.white,null);
	    g.dispose();
	    return target;
	}
	
	public static enum CompressionType{
		interpolationBilinearProgressive("Progressive Bilinear",RenderingHints.VALUE_INTERPOLATION_BILINEAR, true),
		interpolationBicubicProgressive("Progressive Bicubic",RenderingHints.VALUE_INTERPOLATION_BICUBIC, true),
		interpolationBilinear("Bilinear",RenderingHints.VALUE_INTERPOLATION_BILINEAR, false),
		interpolationBicubic("Bicubic",RenderingHints.VALUE_INTERPOLATION_BICUBIC, false),
		interpolationNearestNeighbor("Nearest Neighbor",RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR, false);
				
		private String name;
		private Object hint;
		private boolean isProgressive;
		
		CompressionType(String name, Object hint, boolean isProgressive){
			this.isProgressive = isProgressive;
			this.name = name;
			this.hint = hint;
		}
		
		public boolean isProgressive(){
			return isProgressive; 
		}
		
		public Object getHint(){
			return hint;
		}
		
		@Override
		public String toString(){
			return name;
		}
	};	
}
