package net.dalmedex.icebox.utilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.log4j.Logger;
import org.jagatoo.loaders.textures.PixelBuffer;
import org.jagatoo.opengl.enums.TextureImageInternalFormat;
import org.xith3d.scenegraph.PixelBufferFactory;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage2D;

public class ImageUtilities
{
	
	private static Logger logger = Logger.getLogger( ImageUtilities.class );
    
	/**
	 * These are selector indices, not pixel widths; blurImage and blurCubeMapImages clamp other
	 * values into MIN..MAX.
	 */
	public static final int BLUR_KERNEL_3X3 = 0;
	public static final int BLUR_KERNEL_5X5 = 1;
	public static final int BLUR_KERNEL_7X7 = 2;
	
	public static final int BLUR_KERNEL_MIN = BLUR_KERNEL_3X3;
	public static final int BLUR_KERNEL_MAX = BLUR_KERNEL_7X7;
	
	/**
	 * Kernels and convolve ops are built on first use and shared by every later call.
	 */
	private static Kernel   blurKernel3x3   = null;
	private static Kernel   blurKernel5x5   = null;
	private static Kernel   blurKernel7x7   = null;
	private static ConvolveOp blurConvolve3x3 = null;
	private static ConvolveOp blurConvolve5x5 = null;
	private static ConvolveOp blurConvolve7x7 = null;
	/**
	 * Each 2D kernel is the outer product of a 1D row normalized to sum 1: 7x7 uses
	 * [1,2,4,8,4,2,1]/22 (centre 64/484 ≈ 0.1322), 5x5 uses [1,2,4,2,1]/10 (centre 0.16), 3x3 uses
	 * [1,2,1]/4. These match the shift tables in pixelBufferGaussianBlur.
	 */
	private static float[]  kernelValues7x7 = {
		0.002066116f,0.004132231f,0.008264463f,0.016528927f,0.008264463f,0.004132231f,0.002066116f,
		0.004132231f,0.008264463f,0.016528927f,0.033057850f,0.016528927f,0.008264463f,0.004132231f,
		0.008264463f,0.016528927f,0.033057850f,0.066115700f,0.033057850f,0.016528927f,0.008264463f,
		0.016528927f,0.033057850f,0.066115700f,0.132231400f,0.066115700f,0.033057850f,0.016528927f,
		0.008264463f,0.016528927f,0.033057850f,0.066115700f,0.033057850f,0.016528927f,0.008264463f,
		0.004132231f,0.008264463f,0.016528927f,0.033057850f,0.016528927f,0.008264463f,0.004132231f,
		0.002066116f,0.004132231f,0.008264463f,0.016528927f,0.008264463f,0.004132231f,0.002066116f,
	};
	
	private static float[]  kernelValues5x5 = {
		0.01f,0.02f,0.04f,0.02f,0.01f,
		0.02f,0.04f,0.08f,0.04f,0.02f,
		0.04f,0.08f,0.16f,0.08f,0.04f,
		0.02f,0.04f,0.08f,0.04f,0.02f,
		0.01f,0.02f,0.04f,0.02f,0.01f,
	};
	
	private static float[]  kernelValues3x3 = {
		0.0625f,0.125f,0.0625f,
		0.125f,0.25f,0.125f,
		0.0625f,0.125f,0.0625f,
	};
	
	/**
	 * The 1D cube-map kernels each sum to 1 (6*0.14 + 0.16 = 1.0), so flat areas keep their
	 * brightness. Each length must equal the size chosen in blurCubeMapImages.
	 */
	private static float[]  kernelValues7 = {
		0.140f,0.140f,0.140f,0.160f,0.140f,0.140f,0.140f,
	};
	
	private static float[]  kernelValues5 = {
		0.200f,0.200f,0.200f,0.200f,0.200f,
	};
	
	private static float[]  kernelValues3 = {
		0.330f,0.340f,0.330f,
	};
    
    /**
     * Rows are laid left to right and stacked by their tallest image; images overhanging the right
     * or bottom edge are cropped to their top-left part, e.g. width 100, x at 80 and a 50-wide
     * image copies 20 columns. A null cell does not advance x, and uncovered area stays zero:
     * transparent black with alpha, black without.
     */
    public static BufferedImage stitchImages(BufferedImage[][] images, boolean hasAlpha, int width, int height)
    {
    	// set up the buffered image that we're going to return
		BufferedImage joinedImage = new BufferedImage(width, height, hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB );
    	
		int x = 0; // location on the containing image that we're copying to
		int y = 0;
		int maxRowHeight = 0; // the height of the tallest image in a row is how much we increase the y coord after each row
		
		// loop through each row of the 2d array
		for( int row = 0; row < images.length; row++ )
		{
			// if we ran out of room, stop
			if( y >= height )
				break;
			
			// set the max row height
			maxRowHeight = 0;
			
			// loop through each item in a row
			for(int col = 0; col < images[row].length; col++)
			{
				// if we ran out of room in this row, stop
				if( x >= width )
					break;
				
				BufferedImage currentImg = images[row][col];
				
				// just continue if the current img == null
				if( currentImg == null )
					continue;
				
				int currWidth  = currentImg.getWidth();
				int currHeight = currentImg.getHeight();
				
				// check to make sure we have room in x (width) for this image, we may have to crop it
				if( x + currWidth > width )
					currWidth = width - x;
				// check to make sure we have room in y (height) for this image, we may have to crop it
				if( y + currHeight > height )
					currHeight = height - y;
				
				int[] data = new int[currWidth*currHeight];
				// set the data array from the orginal image
				images[row][col].getRGB( 0, 0, currWidth, currHeight, data, 0, currWidth );
				// set the data array generated above to the final image
				joinedImage.setRGB( x, y, currWidth, currHeight, data, 0, currWidth );
    			
    			// move the x coord up
    			x += currWidth;
				
				// set our local variable if our current row height is taller that it before
				if( maxRowHeight < currHeight )
					maxRowHeight = currHeight;
			}
			// reset the x coord to the left side of the image
			x = 0;
			// move the y coord down by the max height that we found in this row
			y += maxRowHeight;
		}
		
		return joinedImage;
    }
    
    /**
     * Swaps row i with row height-1-i in place; the middle row of an odd height stays put. Both
     * rows are read before either is written, hence two buffers.
     */
    public static void flipVertical(BufferedImage src)
    {
    	if( src == null )
    		return;
    	
		// get the current image's width and height
		int width = src.getWidth(); 
		int height = src.getHeight();
		
		int[] rgbs1 = new int[ width ];
		int[] rgbs2 = new int[ width ];
		
		for( int i = 0; i < height/2; i++ )
		{
			// get two lines of pixels from our current image
			src.getRGB( 0, i, width, 1,
					rgbs1, 0, width );
			
			src.getRGB( 0 , height - i - 1, width,  1,
					rgbs2, 0, width );

			// set the line of pixels to our image
			src.setRGB( 0, i, width, 1, rgbs2, 0, width );
			src.setRGB( 0 , height - i - 1, width,  1,rgbs1, 0, width  );
		}
		
    }
    
    /**
     * Same as flipVertical for columns; a scansize of 1 puts one pixel per row into consecutive
     * array slots.
     */
    public static void flipHorizontal(BufferedImage src)
    {
    	if( src == null )
    		return;
    	
		// get the current image's width and height
		int width = src.getWidth(); 
		int height = src.getHeight();
		
		int[] rgbs1 = new int[height];
		int[] rgbs2 = new int[height];
		
		for( int i = 0; i < width/2; i++ )
		{
			// get two lines of pixels from our current image
			src.getRGB( i, 0,1,height,rgbs1, 0, 1  );
			src.getRGB( width - i - 1, 0, 1,height, rgbs2,0, 1 );

			// set the line of pixels to our image
			src.setRGB(i, 0, 1,height, rgbs2, 0,1 );
			src.setRGB( width - i - 1, 0,1,height, rgbs1,0, 1  );
		}
		
    }
    
    /**
     * Goes through getRGB/setRGB, so each pixel passes through the default ARGB form; this
     * constructor rejects TYPE_CUSTOM.
     */
    public static BufferedImage copy(BufferedImage src)
    {
		BufferedImage copy = new BufferedImage( src.getWidth(), src.getHeight(), src.getType() );
		int width = copy.getWidth();
		int height = copy.getHeight();
		
		for( int y = 0; y < height; y++ )
		{
			for( int x = 0; x < width; x++ )
			{
				copy.setRGB(x, y, src.getRGB( x, y ));
			}
		}
		
		return copy;
    }
    
    /**
     * Returns 0xFF for null or empty images; images without alpha report 255 for every pixel.
     */
    public static int getMinimumAlpha(BufferedImage img)
    {
    	int minAlpha = 0xFF;
    	
    	if( img != null )
    	{
    		int width = img.getWidth();
    		int height = img.getHeight();
    		
    		for( int y = 0; y < height; y++ )
    		{
        		for( int x = 0; x < width; x++ )
        		{
        			int alpha = ( (img.getRGB(x, y) >> 24) & 0xFF );
        			if( minAlpha > alpha)
        				minAlpha = alpha;
        		}
    		}
    	}
    	
    	return minAlpha;
    }
    
    public static boolean hasTransparency( BufferedImage img )
    {
    	// Alphas from 250 to 255 count as opaque.
    	return hasTransparency( img, 250 );
    }
    
    public static boolean hasTransparency( BufferedImage img, int alphaThreshold )
    {
    	boolean transparent = false;
    	
    	if( img != null )
    	{
    		int width = img.getWidth();
    		int height = img.getHeight();
    		
    		for( int y = 0; y < height; y++ )
    		{
        		for( int x = 0; x < width; x++ )
        		{
        			int alpha = ( img.getRGB( x, y ) >> 24 ) & 0xFF;
        			if( alpha < alphaThreshold )
        				return true;
        		}
    		}
    	}
    	
    	// Reached only when no pixel is below the threshold, so this is always false.
    	return transparent;
    }
    
    /**
     * Example: 100x40 at 0.5 gives 50x20. A size that rounds to zero makes the BufferedImage
     * constructor throw.
     */
    public static BufferedImage scaleImage(BufferedImage srcImg, float scaleX, float scaleY)
    {
    	int width = Math.round( srcImg.getWidth()*scaleX );
    	int height = Math.round( srcImg.getHeight()*scaleY );
    	BufferedImage destImage = new BufferedImage( Math.abs( width ), Math.abs( height ), srcImg.getType() );
    	
    	Graphics g = destImage.getGraphics();
    	g.drawImage( srcImg.getScaledInstance( width, height, Image.SCALE_SMOOTH ), 0, 0, null );
    	
    	return destImage;
    }
    
    public static BufferedImage scaleImageWithCheckeredAlpha(BufferedImage srcImg, int prefWidth, int prefHeight)
    {
		int imgWidth = srcImg.getWidth();
		int logoImageHeight = srcImg.getHeight(); 
		
		int finalWidth = prefWidth;
		int finalHeight = prefHeight;
		
		// Only the preferred side matching the source's longer side is kept; the other is derived,
		// so 200x100 into 64x64 gives ratio 2 and 64x32, while 100x200 gives 32x64.
		float ratio = (float)imgWidth/(float)logoImageHeight;
		if( ratio >= 1.0f )
		{
			// we maxed out the width value, now we need to scale the height
			finalHeight = (int)(finalWidth/ratio);
		}
		else
		{
			// we maxed out our height, not lets scale our width
			finalWidth = (int)(finalHeight*ratio);
		}
		
		// set up a local variable for a new buffered image
		BufferedImage newImg = null;
		if( srcImg.getColorModel().hasAlpha() )
		{
			newImg = new BufferedImage( finalWidth, finalHeight, BufferedImage.TYPE_INT_ARGB );
		}
		else
		{
			newImg = new BufferedImage( finalWidth, finalHeight, BufferedImage.TYPE_INT_RGB );
		}
		
		if( srcImg.getColorModel().hasAlpha() )
		{
			float dx = 10; // ten checker squares along the longer preferred side
			float dy = 10;
			
			// Square size is the longer preferred side over ten, e.g. 64 gives 6.4-pixel squares;
			// the checker shows through transparent parts of the drawn image.
			dx = Math.max( prefWidth, prefHeight )/dx;
			dy = dx;
			boolean xIsEven;
			boolean yIsEven;
			
			for(int y = 0; y < finalHeight; y++)
			{
				yIsEven = ((int)(y/dy))%2 == 0; 
				for( int x = 0; x < finalWidth; x++)
				{
					xIsEven = ((int)(x/dx))%2 == 0;
					int color;
					
					if( yIsEven )
					{
						if( xIsEven )
							color = 0xFFFFFFFF;
						else
							color = 0xFF999999;
					}
					else
					{
						if( xIsEven )
							color = 0xFF999999;
						else
							color = 0xFFFFFFFF;
					}
					
					
					newImg.setRGB(x, y, color);
					
				}
			}
		}
		
		// convert premultiplied images to plain ARGB before scaling
		if( srcImg.getType() == BufferedImage.TYPE_4BYTE_ABGR_PRE || srcImg.getType() == BufferedImage.TYPE_INT_ARGB_PRE )
		{
			BufferedImage tempImage = new BufferedImage( srcImg.getWidth(), srcImg.getHeight(), BufferedImage.TYPE_INT_ARGB );
			for( int y = 0; y < tempImage.getHeight(); y++ )
				for( int x = 0; x < tempImage.getWidth(); x++ )
					tempImage.setRGB( x, y, srcImg.getRGB( x, y ) );
			
			srcImg = tempImage;
		}
		
		Graphics graphics = newImg.getGraphics();

		graphics.drawImage( srcImg.getScaledInstance( finalWidth, finalHeight,
				Image.SCALE_SMOOTH ), 0, 0, null );
		
		return newImg;
    }
    
    public static BufferedImage reduceIfSolid(BufferedImage srcImg)
    {
    	return srcImg;
    }
    
    /**
     * Compares default ARGB values, so images of different types with the same colours are equal;
     * a size mismatch returns false.
     */
    public static boolean imageEquals(BufferedImage img1, BufferedImage img2 )
    {
    	boolean imagesAreTheSame = false;
    	
		int srcWidth = img1.getWidth();   // these should be the same...
		int srcHeight = img1.getHeight(); // ... used for all pixel checking
		int width = img2.getWidth();
		int height = img2.getHeight();
    	
    	if( srcWidth == width && srcHeight == height)
    	{
    		boolean keepGoing = true;
    		
    		// loop through every pixel on the image
    		for( int y = 0; y < height; y++ )
    		{
    			for( int x = 0; x < width; x++ )
    			{
    				if( img1.getRGB( x, y ) != img2.getRGB( x, y ) )
    				{
    					keepGoing = false;
    					break;
    				}
    			}
    			if( keepGoing == false )
    				break;
    		}
    		
    		// if we made it through every pixel described above, we have a same image
    		if( keepGoing == true )
    		{
    			imagesAreTheSame = keepGoing;
    		}
    	}
    	return imagesAreTheSame;
    }
    
    /**
     * Pixel (x, y) moves to (height-1-y, x), a clockwise quarter turn: a 4x2 source gives a 2x4
     * copy with the source's top-left pixel at the copy's top-right.
     */
    public static BufferedImage rotateAllPixels90Degrees(BufferedImage srcImg)
    {
    	int width = srcImg.getWidth();
    	int height = srcImg.getHeight();
		BufferedImage copy = new BufferedImage( height, width, srcImg.getType() );
		
		// our destination image has width and height flipped
		int copyWidth = copy.getWidth();
		
		for( int y = 0; y < height; y++ )
		{
			for(int x = 0; x < width; x++ )
			{
				// each source row becomes a column in the copy, filled from the right
				copy.setRGB( copyWidth - y - 1, x, srcImg.getRGB( x, y) );
			}
		}
		
		return copy;
    }
    
    public static BufferedImage blurImage(BufferedImage srcImage, int kernelSize)
    {
    	// With EDGE_NO_OP the border the kernel cannot cover is copied unchanged, a band of 1, 2
    	// or 3 pixels for 3x3, 5x5 and 7x7.
    	return blurImage( srcImage, kernelSize, ConvolveOp.EDGE_NO_OP );
    }
    
    public static BufferedImage blurImage(BufferedImage srcImage, int kernelSize, int edgeCondition)
    {
    	// ConvolveOp rejects a destination that is the source itself, hence a fresh image of the
    	// same size and type. This constructor rejects TYPE_CUSTOM.
    	BufferedImage dstImage = new BufferedImage( srcImage.getWidth(), srcImage.getHeight(), srcImage.getType() );
    	int size = 3;
    	float values[] = null;
    	ConvolveOp convolveOp = null;
    	
    	int convVal  = Math.min( Math.max( kernelSize, BLUR_KERNEL_MIN ), BLUR_KERNEL_MAX );
    	
    	switch( convVal )
    	{
    		case BLUR_KERNEL_7X7:
    			// setup 7x7 blur first
    			size = 7;
    			values = kernelValues7x7;
    			if( blurKernel7x7 == null )
    				blurKernel7x7 = new Kernel( size, size, values );
    			
    			// The cached op is rebuilt whenever the requested edge condition differs, so
    			// alternating edge conditions rebuild it on each call.
    			if( blurConvolve7x7 == null || blurConvolve7x7.getEdgeCondition() != edgeCondition )
    				blurConvolve7x7 = new ConvolveOp( blurKernel7x7, edgeCondition, null );

    			convolveOp = blurConvolve7x7;
    			break;
    		case BLUR_KERNEL_5X5:
    			// setup 5x5 blur
    			size = 5;
    			values = kernelValues5x5;
    			if( blurKernel5x5 == null )
    				blurKernel5x5 = new Kernel( size, size, values );
    			
    			if( blurConvolve5x5 == null || blurConvolve5x5.getEdgeCondition() != edgeCondition )
    				blurConvolve5x5 = new ConvolveOp( blurKernel5x5, edgeCondition, null );

    			convolveOp = blurConvolve5x5;
    			break;
    		case BLUR_KERNEL_3X3:
    			// setup 3x3 blur
    			size = 3;
    			values = kernelValues3x3;
    			if( blurKernel3x3 == null )
    				blurKernel3x3 = new Kernel( size, size, values );

    			if( blurConvolve3x3 == null || blurConvolve3x3.getEdgeCondition() != edgeCondition )
    				blurConvolve3x3 = new ConvolveOp( blurKernel3x3, edgeCondition, null );
    			
    			convolveOp = blurConvolve3x3;
    			break;
    	}

		
		convolveOp.filter( srcImage, dstImage );
    	
    	return dstImage;
    }
    
    public static void blurCubeMapImages(Texture2D[] textures, int kernelSize)
    {
    	// let get the kernel value out
    	float values[] = null;
    	int size = 3;
    	
    	int convVal  = Math.min( Math.max( kernelSize, BLUR_KERNEL_MIN ), BLUR_KERNEL_MAX );
    	
    	switch( convVal )
    	{
    		case BLUR_KERNEL_7X7:
    			size = 7;
    			values = kernelValues7;
    			break;
    		case BLUR_KERNEL_5X5:
    			size = 5;
    			values = kernelValues5;
    			break;
    		case BLUR_KERNEL_3X3:
    			size = 3;
    			values = kernelValues3;
    			break;
    	}
    	// The blur runs first so the seams are matched on the final blurred pixels.
    	gaussianBlur2Pass(textures, size, values);
    	blurMipMapEdges(textures);
    }

	/**
	 * Blurs the edges between mip maps on a cubemap (center of edge of each
	 * texture)
	 * 
	 * @param textures the cube map face textures
	 */
	private static void blurMipMapEdges(Texture2D[] textures) 
	{

		// All six faces must share face 0's size and be present; only the array and face 0's image
		// are null-checked. Pairs that share a corner pixel average values already blended by an
		// earlier pair.
		if (textures == null || textures[0].getImage0() == null)
			return;

		TextureImage2D img = textures[0].getImage0();
		int width = img.getWidth();
		int height = img.getHeight();

		PixelBuffer front = textures[0].getImage0().getDataBuffer();
		PixelBuffer back = null;

		float red = 0f;
		float grn = 0f;
		float blu = 0f;
		float alp = 0f;

		// face 0 with face 2
		back = textures[2].getImage0().getDataBuffer();
		for (int i = 0; i < width; i++)
		{
			blurEdgePixel(front, back, i + width * (height - 1), width * (height - 1) + (width - 1) - i);
		}

		// face 0 with face 4
		back = textures[4].getImage0().getDataBuffer();
		for (int i = 0; i < height; i++)
		{
			blurEdgePixel(front, back, (width-1) + i * (width), i * (width));
		}

		// face 0 with face 5
		back = textures[5].getImage0().getDataBuffer();
		for (int i = 0; i < height; i++)
		{
			blurEdgePixel(front, back, i * (width), (width - 1) + i * (width));
		}

		// face 0 with face 3
		back = textures[3].getImage0().getDataBuffer();
		for (int i = 0; i < width; i++)
		{
			blurEdgePixel(front, back, i * (1), width - 1 - i * (1));
		}

		// face 1 with face 2
		front = textures[1].getImage0().getDataBuffer();
		back = textures[2].getImage0().getDataBuffer();
		for (int i = 0; i < width; i++)
		{
			blurEdgePixel(front, back, i + width * (height - 1), i);
		}

		// face 1 with face 4
		back = textures[4].getImage0().getDataBuffer();
		for (int i = 0; i < height; i++)
		{
			blurEdgePixel(front, back, i * (width), i * (width) + (width - 1));
		}

		// face 1 with face 5
		back = textures[5].getImage0().getDataBuffer();
		for (int i = 0; i < height; i++)
		{
			blurEdgePixel(front, back, i * (width) + (width - 1), i * (width));
		}
		
		// face 1 with face 3
		back = textures[3].getImage0().getDataBuffer();
		for (int i = 0; i < width; i++)
		{
			blurEdgePixel(front, back, i * (1), i + width * (height - 1));
		}

		// face 4 with face 2
		front = textures[4].getImage0().getDataBuffer();
		back = textures[2].getImage0().getDataBuffer();
		for (int i = 0; i < width; i++)
		{
			blurEdgePixel(front, back, i + width * (height - 1), width * (height-1-i));
		}

		// face 4 with face 3
		back = textures[3].getImage0().getDataBuffer();
		for (int i = 0; i < width; i++)
		{
			blurEdgePixel(front, back, i, width * i);
		}

		// face 5 with face 2
		front = textures[5].getImage0().getDataBuffer();
		back = textures[2].getImage0().getDataBuffer();
		for (int i = 0; i < width; i++)
		{
			blurEdgePixel(front, back, i + width * (height - 1),  (width-1) + ((i) * (width) ));
		}

		// face 5 with face 3
		back = textures[3].getImage0().getDataBuffer();
		for (int i = 0; i < width; i++) 
		{
			blurEdgePixel(front, back, i, width * (height - 1 - i) + (width - 1));
		}
	}

	/**
	 * Both pixels receive the same average so the seam matches from either side; alpha is left
	 * unchanged.
	 */
	private static void blurEdgePixel(PixelBuffer front, PixelBuffer back,
			int frontIndex, int backIndex) 
	{
		float bR = front.getPixelRedFloat(frontIndex);
		float bG = front.getPixelGreenFloat(frontIndex);
		float bB = front.getPixelBlueFloat(frontIndex);

		float red = (bR + back.getPixelRedFloat(backIndex)) * .5f;

		float grn = (bG + back.getPixelGreenFloat(backIndex)) * .5f;

		float blue = (bB + back.getPixelBlueFloat(backIndex)) * .5f;

		front.setPixelRed(frontIndex, red);
		front.setPixelGreen(frontIndex, grn);
		front.setPixelBlue(frontIndex, blue);

		back.setPixelRed(backIndex, red);
		back.setPixelGreen(backIndex, grn);
		back.setPixelBlue(backIndex, blue);
	}
    
	private static void gaussianBlur2Pass(Texture2D[] textures, int kernelSize, float[] kernel)
	{
		if( textures == null || textures[0].getImage0() == null )
			return;
		
		// The Texture2D array should be an array to the 6 mipmapped cube map texture 2D images
		// loop through each image and blur it
		int width, height, pixelSize;
		
		// Format, size and pixel size are taken from face 0 and assumed for every face.
		TextureImage2D image = textures[0].getImage0();
		
		TextureImageInternalFormat format = image.getInternalFormat();
		width = image.getWidth();
		height = image.getHeight();
		pixelSize = image.getPixelSize();
		
		PixelBuffer temps[] = new PixelBuffer[ textures.length ];
		PixelBuffer buffers[] = new PixelBuffer[ textures.length ];
		
		for( int i = 0; i < textures.length; i++ )
		{
			temps[i] = PixelBufferFactory.createPixelBuffer( format, (width*height), pixelSize );
		}
		
		for( int i = 0; i < textures.length; i++ )
		{
			buffers[i] = textures[i].getImage0().getDataBuffer();
		}
		
		int totalColor = textures.length;
		
		// so we are doing the 2 passes gaussian.
		// Since each textures is independent of the other in a cube map
		// we can do a 2 pass on each separately.
		// and since for our purposes, we require a square image, we can
		// do the vertical pass then the horizontal pass in a loop
		int passes = 2;
		
		// first pixel buffer we're going to work on ...
		PixelBuffer trgb;
		
		// used for getting or setting the x and or y linear image coord  YX -> (y*width + x)
		int coord;
		
		// used for getting the 'source' pixel
		int altX = 0;
		int altY = 0;
		
		// k loops through each kernel value
		int k = 0;
		
		// variables for multiplying the pixel value to a kernel value to figure out the new "blurred" pixel
		float r = 0f;
		float g = 0f;
		float b = 0f;
		float a = 0f;
		
		// kernel must hold kernelSize weights; for size 3, kCtr is 1, so offsets run -1..1 and
		// index kernel[0..2].
		int kCtr = kernelSize/2;
		
		for( int oPass = 0; oPass < passes; oPass++ )
		{
			// loop through each texture
			for( int tNo = 0; tNo < totalColor; tNo++ )
			{
				// loop through each pixel
				for( int y = 0; y < height; y++ )
				{
					for( int x = 0; x < width; x++ )
					{
						r = 0f;
						g = 0f;
						b = 0f;
						a = 0f;
						
						// loop through the kernel.
						// since we're doing 2 different passes, we will loop
						// through the kernel values differently.
						for( k = -kCtr; k <= kCtr; k++ )
						{
							// Pass 0 samples down the column and pass 1 along the row; samples
							// past an edge repeat the edge pixel.
							if( oPass == 0 )
							{
								altX = x;
								altY = y + k; // set the y value k values above / below the current
								
								// if we are off the edge, let's adjust the Y so that we are
								// within the image
								if( altY < 0 )
									altY = 0;
								if( altY >= height )
									altY = height -1;
							}
							else
							{
								altX = x + k;
								altY = y;
								
								if( altX < 0 )
									altX = 0;
								if( altX >= width )
									altX = width -1;
							}
							
							// figure out which pixel in the image along the y's 
							// coordinate to use for our algorithm.
							coord = (altY*width + altX );
							r += buffers[tNo].getPixelRedFloat( coord )*kernel[k+kCtr];
							g += buffers[tNo].getPixelGreenFloat( coord )*kernel[k + kCtr];
							b += buffers[tNo].getPixelBlueFloat( coord )*kernel[k + kCtr];
							a += buffers[tNo].getPixelAlphaFloat( coord )*kernel[k + kCtr];
						}
							
						// set the weighted sums from above in the image
						coord = (y*width + x );
						temps[tNo].setPixelRed( coord, r );					
						temps[tNo].setPixelGreen( coord, g );					
						temps[tNo].setPixelBlue( coord, b );					
						temps[tNo].setPixelAlpha( coord, a );
					}
				}
				temps[tNo].rewind();
			}
			
			// Swap out the buffers and temp buffers prep it for next loop or actually 'save' the info into the textures from above
			for( int i = 0; i < textures.length; i++ )
			{
				// Swapping after every pass means pass 1 writes into the arrays that came from the
				// textures, so with passes at 2 the final blur lands in each texture's own data
				// buffer. An odd pass count would leave the result in the scratch buffers, which
				// no texture refers to.
				trgb = temps[i];
				temps[i] = buffers[i];
				buffers[i] = trgb;
			}
		}
		
	}
    
    public static void pixelBufferGaussianBlur(PixelBuffer buffer1, PixelBuffer buffer2, int width, int height, int offsetBackBuffer1, int offsetBackBuffer2,
    		int blurKernelSize, BlurType direction)
    {
    	// pick the kernel size, bit shifts and divisor
    	int size = 3;
    	
    	int shifts[] = null;
    	
    	int divideBy;
    	// Each weight is 1 << shift and divideBy is their sum: 1+2+4+8+4+2+1 = 22, 1+2+4+2+1 = 10,
    	// 1+2+1 = 4. A flat input of 200 gives 200*22/22 = 200, and the maximum of 255 still fits
    	// a byte.
    	switch( blurKernelSize )
    	{
    		case ImageUtilities.BLUR_KERNEL_7X7:
    			size = 7;
    			shifts = new int[]{0,1,2,3,2,1,0};
    			divideBy = 22;
    			break;
    		case ImageUtilities.BLUR_KERNEL_5X5:
    			size = 5;
				shifts = new int[]{0,1,2,1,0};
				divideBy = 10;
    			break;
    		case ImageUtilities.BLUR_KERNEL_3X3:
    		// Any value other than the 5x5 and 7x7 selectors falls back to 3x3 here, whereas
    		// blurImage clamps instead.
    		default:
    			shifts = new int[]{0,1,0};
    			divideBy = 4;
    			size = 3;
    			break;
    	}
    	
    		
    	int size2 = size/2;
    	
    	int alpha = 0xFF;
    	int loopMe = 1;
    	
    	// X_BLUR runs only i = 0 (horizontal), Y_BLUR starts at 1 and runs only the vertical pass,
    	// and TWO_PASS_XY_BLUR runs horizontal then vertical.
    	if( direction != BlurType.X_BLUR )
    	{
    		loopMe = 2;
    	}
    	
    	int startAt = 0;
    	
    	if( direction == BlurType.Y_BLUR )
    	{
    		startAt ++;
    	}
    	
    	PixelBuffer buffer3;
    	
    	// copy values out of buffer1, blur it, and put it into buffer2
    	// if we need to loop the process again, the two buffers trade places
    	// and the result is blurred again.
    	for(int i = startAt; i < loopMe; i++ )
    	{

            int offX1 = 0;
            int offY1 = 0;
            
            if( i == 0 )
            {
            	offX1 = 1;
            }
            else
            {
            	offY1 = 1;
            }
            
    		// loop through each pixel
    		for( int y = 0; y < height; y++ )
    		{
    			for( int x = 0; x < width; x++ )
    			{
    				int tx = x + (-size2*offX1);
    				int ty = y + (-size2*offY1);
    				int coord = 0;
    				
    				// figure out what the pixel value is
    				int v0 = 0;
    				int v1 = 0;
    				int v2 = 0;
    	
    				for( int k = 0; k < size; k++ )
    				{
    					// clamp a copy of the sample position to the image
    					int sx = tx;
    					int sy = ty;
    					// Only the coordinate moving along the blur axis can leave the image, so
    					// only it is clamped; the other is always the current row or column.
    					if( offX1 == 1 )
    					{
    						sx = Math.min( Math.max( 0, tx ), width - 1 );
    					}
    					else
    					{
    						// offY1 is set, so we need to adjust our y value
    						sy = Math.min( Math.max( 0, ty ), height - 1 );
    					}
    					
    					coord = offsetBackBuffer1 + ( sy*width ) + sx;
    					
    					v0 += ( (int)buffer1.getPixelRedByte( coord )&0xff) << shifts[k];
    					v1 += ( (int)buffer1.getPixelGreenByte( coord )&0xff) << shifts[k];
    					v2 += ( (int)buffer1.getPixelBlueByte( coord )&0xff) << shifts[k];
    					
    					tx += offX1;
    					ty += offY1;
    				}
    				coord = offsetBackBuffer2 + ( (y*width) + x );
    				
    				buffer2.setPixelRed( coord, (byte)(v0/divideBy) );
    				buffer2.setPixelGreen( coord, (byte)(v1/divideBy) );
    				buffer2.setPixelBlue( coord, (byte)(v2/divideBy) );
    				
    				// Alpha is always written fully opaque, whatever the source alpha.
    				buffer2.setPixelAlpha( coord, (byte)alpha );
    			}
    		}
    		
			int offsetSwap = offsetBackBuffer2;
			offsetBackBuffer2 = offsetBackBuffer1;
			offsetBackBuffer1 = offsetSwap;
			
			// swap the two buffers for a possible next pass
			buffer3 = buffer1;
			buffer1 = buffer2;
			buffer2 = buffer3;
    	}
    	
    	// after the two pass xy blur the result sits in buffer1,
    	// so copy it back into buffer2.
    	if( direction == BlurType.TWO_PASS_XY_BLUR )
    	{
    		buffer2.put( offsetBackBuffer2, offsetBackBuffer1 , buffer1 );
    	}
    }
    
    public static int getNextPowerOf2(int size, int maxSize)
    {
    	int mask = 0x7FFFFFFF;
    	int mask2 = 1;
    	// returned when no smaller power of two qualifies
    	int pow = 1 << 31;
    	
    	for( int i = 1; i < 31; i++ )
    	{
    		mask = (mask << 1) & 0x7FFFFFFF;
    		int value = 1<<i;
    		mask2 = mask & size;
    		
    		// After i shifts, mask has its lowest i bits cleared, so mask & size is zero exactly
    		// when size < 2^i. The loop returns the smallest 2^i (i >= 1) not below size: 100
    		// gives 128, 128 gives 128, 0 or 1 gives 2.
    		if( mask2 == 0 || size == value )
    		{
    			pow = value;
    			break;
    		}
    		else if( value >= maxSize ) // only go up to maxSize
    		{
    			pow = value;
    			break;
    		}
    	}
    	
    	return pow;
    }
    
    public enum BlurType
    {
    	X_BLUR,
    	Y_BLUR,
    	TWO_PASS_XY_BLUR
    }
    
    public static void debugImageWindow(String title, BufferedImage img, boolean autoHide)
    {
    	final JFrame f = new JFrame(title + " image " + img.getWidth() + "x" + img.getHeight()  );
	    f.setSize(img.getWidth()+50,img.getHeight()+70);
	    
	    f.add( new JLabel( new ImageIcon( img  ) ) );
	    f.setVisible( true );
	    // The helper thread hides the frame after 120000 ms (two minutes) without disposing it; an
	    // interrupt hides it early.
	    if( autoHide == true )
	    {
		    new Thread("Hide image" )
		    {
		    	@Override
		    	public void run()
		    	{
		    		try {
						Thread.sleep( 120000 );
					} catch (InterruptedException e) {
					}
		    		f.setVisible( false );
		    	}
		    }.start();
	    }
    }
    
    public static void fill( BufferedImage img, Color c )
    {
    	if( img == null )
    		return;
    	// The default SrcOver composite blends a translucent c with the existing pixels rather
    	// than replacing them.
    	Graphics2D g = (Graphics2D)img.getGraphics();
    	g.setColor( c );
    	g.fillRect( 0, 0, img.getWidth(), img.getHeight() );
    }
    
    
    private static BufferedImage noiseImage;
    public static BufferedImage getNoiseImage()
    {
    	// Loaded once and cached; after a failed read it stays null and the next call tries again.
    	// The path resolves against the working directory.
    	if( noiseImage == null )
        {
        	try {
				noiseImage = ImageIO.read( new File( "resources" + File.separator + "3d" + File.separator + "seamlessNoiseTexture.jpg" ) );
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    	return noiseImage;
    }
    
    /**
     * Returns null when the file cannot be read, and ImageIO.read also returns null when no reader
     * recognizes the format.
     */
    public static BufferedImage loadImage(String IMG_PATH)
    {
    	BufferedImage returnMe = null;
    	try {
			returnMe = ImageIO.read( new File( IMG_PATH ) );
		} catch (IOException e) {
			logger.error( "Could not load image: " + IMG_PATH );
		}
		return returnMe;
    }
    
    /**
     * Stretches to exactly w x h without keeping the aspect ratio; the result is always ARGB.
     */
    public static Image getScaledImage( Image srcImg, int w, int h )
    {
        BufferedImage resizedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = resizedImg.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(srcImg, 0, 0, w, h, null);
        g2.dispose();

        return resizedImg;
    }
}
