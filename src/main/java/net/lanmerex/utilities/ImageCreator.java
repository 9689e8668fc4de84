/*
 * Writes square, solid-colour JPEG swatches named from the zero-padded red, green and blue values.
 * The constructor builds the file name and creates the file only if it is missing, then paints and
 * encodes the image into it, so a swatch already on disk is reused. createColorSampler and
 * getColorSampler wrap the constructor with a 40-pixel size and the colour-samples folder.
 */
package net.lanmerex.utilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class ImageCreator
{
	
	private static Logger logger = Logger.getLogger(ImageCreator.class);
	
	public static final String COLOR_SAMPLES_PATH = Path.IMAGES_COLORS;
	private int size = 40;
	private String path = "C://Temp//colorfiles//";
	BufferedImage theImage;

	String fileName = "";

	Color color;

	public ImageCreator(Color color, int size, String path)
	{
		this.color = color;
		this.size = size;
		this.path = path;

		// path is joined as given, so it must end with a separator. For example, Color(5, 40, 214)
		// becomes path + "005040214.jpg".
		fileName = path + createFilenameFromColor(color);

		try
		{
			File f = new File(fileName);
			// createNewFile returns true only when it made a new file, so saveImage runs once per
			// colour and folder.
			boolean create = f.createNewFile();
			if(create)
			{
				saveImage();
			}
		}
		catch (IOException e)
		{
			logger.debug("IOException: " + e.getMessage()
					+ " in ImageCreator[ImageCreator]");
		}
	}

	private static String insertMissingZeroes(String color)
	{
		String ret = color;
		// Pads a channel to three digits, so "5" becomes "005". Other lengths give "000", which
		// channel values 0–255 never reach.
		switch (color.length())
		{
		case 1:
			ret = "00" + color;
			break;
		case 2:
			ret = "0" + color;
			break;
		case 3:
			break;
		default:
			ret = "000";
		}
		return ret;
	}

	public static String createFilenameFromColor(Color color)
	{
		String redString = insertMissingZeroes(color.getRed() + "");
		String greenString = insertMissingZeroes(color.getGreen() + "");
		String blueString = insertMissingZeroes(color.getBlue() + "");
		return redString + greenString + blueString + ".jpg";
	}

	private void saveImage()
	{
		theImage = new BufferedImage(size, size,
				BufferedImage.TYPE_INT_RGB);

		Graphics2D g2d = theImage.createGraphics();
		g2d.setColor(color);

		g2d.fillRect(0, 0, size, size);

		// Near-white swatches, such as the 214 grey in main, get a dark grey outline. size - 1
		// keeps its right and bottom edges inside the image.
		if (color.getRed() > 205 && color.getGreen() > 205
				&& color.getBlue() > 205)
		{
			g2d.setColor(Color.DARK_GRAY);
			g2d.drawRect(0, 0, size - 1, size - 1);
		}
		try
		{
			// This always evaluates to 50, so the compression quality is 0.5.
			int jpegQuality = Math.max(0, Math.min(50, 100));
			final ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// quality is given in percent; the writer expects 0..1
			param.setCompressionQuality(jpegQuality / 100f);

			final ImageOutputStream out = new FileImageOutputStream(new File(fileName));
			writer.setOutput(out);
			writer.write(null, new IIOImage(theImage, null, null), param);

			writer.dispose();
			out.close();

		}
		catch (IOException e)
		{
			System.out.println("ERROR [ImageCreator:saveImage] Error saving file (" + e.getMessage() + ")");
		}
	}


	public static void createColorSampler(Color color)
	{
		createColorSampler(color, 40, COLOR_SAMPLES_PATH );
	}
	
	public static void createColorSampler(Color color, int size, String path)
	{		
		new ImageCreator(color, size, path );
	}
	
	public static String getColorSampler(Color color)
	{
		createColorSampler(color);
		return COLOR_SAMPLES_PATH + createFilenameFromColor(color);		
	}
	
	public static void main(String[] args)
	{
		new ImageCreator(new Color(214, 214, 214), 40, COLOR_SAMPLES_PATH );
	}

}
