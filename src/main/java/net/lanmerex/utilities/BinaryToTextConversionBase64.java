/*
 * Converts image data to and from Base64 text with the Xerces Base64 codec: file bytes, rendered
 * BufferedImages and Swing icons can be encoded, and a string can be decoded back into a file. The
 * icon path paints into an ARGB image and reuses the BufferedImage encoder, which writes PNG
 * bytes. Failures are logged and swallowed, and the encoders then return an empty string.
 */
package net.lanmerex.utilities;

import org.apache.xerces.impl.dv.util.Base64;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * Used for converting images to Text (Base64)
 */
public class BinaryToTextConversionBase64 {
	
	private static Logger logger = Logger.getLogger( BinaryToTextConversionBase64.class );
	
	/**
	 * This is used to take an image and turn it into a string.
	 * 
	 * @param imageFileName
	 * @return displayImage (String)
	 */
	public static String encodeImageToString(String imageFileName) {
		
		String displayImage = "";
		
		File imageFile = new File(imageFileName);
		BufferedInputStream bis;
		try {
			bis = new BufferedInputStream(new FileInputStream(imageFile));
			// The array is sized from File.length(), so the whole file becomes one Base64 string.
			byte image[] = new byte[(int) imageFile.length()];
			bis.read(image);
			bis.close();
			displayImage = Base64.encode(image);
		} catch (Exception e) {
			// Any failure, including a missing file, leaves displayImage as "", so callers get an
			// empty string and no exception.
			System.out.println( "Automatically Generated Exception Log(" + "BinaryToTextConversionBase64.java,39" + ")[" + e.getClass() + "]: " + e.getMessage() );
			logger.debug( e );
		}
		return displayImage;
	}
	
	/**
	 * This is used to take a string and turn it into an image.
	 * @param imageAsString
	 * @param outputFileLocationAndName
	 */
	public static void decodeStringToImage(String imageAsString, String outputFileLocationAndName) {
		try {
			
			// The decoded bytes are written unchanged, so the file holds whatever format was
			// encoded, such as PNG for strings from the BufferedImage and icon encoders.
			byte image[] = Base64.decode(imageAsString.toString());
			File imageFile = new File(outputFileLocationAndName);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
			bos.write(image);
			bos.close();
		} catch (Exception e) {
			System.out.println( "Automatically Generated Exception Log(" + "BinaryToTextConversionBase64.java,61" + ")[" + e.getClass() + "]: " + e.getMessage() );
			logger.debug( e );
		}
	}
	
	public static String encodeImageToString(BufferedImage image) {
		String displayImage = "";
		
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Always PNG, which keeps the alpha channel of ARGB images such as those from
			// encodeIconToString.
			ImageIO.write(image, "png", bos);
			byte data[] = bos.toByteArray();
			displayImage = Base64.encode(data);
		
		} catch (IOException e){
			logger.debug( e );
		}
		
		return displayImage;
	}
	
	public static String encodeIconToString(Icon icon) {
		// BufferedImage throws IllegalArgumentException for a zero width or height, and this
		// method does not catch it.
		BufferedImage bufferedImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		// Painting at the origin makes the icon fill the image exactly.
		icon.paintIcon(null, bufferedImage.getGraphics(), 0, 0);
		return encodeImageToString(bufferedImage);
	}
}
