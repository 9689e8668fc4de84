package com.dalmedex.icebox.icecore.reporttable.data.formatters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableImageValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.ImageIcon;

import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

/**
 * This is not really a unit formatter, but one that takes the width and length,
 * scales the image and passes back the image as a whole.
 * 
 */
public class ImageReportTableFormatter extends ReportTableBaseValueFormatter {

	/**
	 * Width and height used when no arguments are given.
	 */
	private static final int DEFAULT_IMAGE_SIZE = 50;

	private final static File NO_IMAGE_AVAILABLE_IMAGE_FILE = new File(
			Path.IMAGES + "NoImageAvailable.JPG");

	private final int imageWidth;
	private final int imageHeight;

	/**
	 * One argument gives a square of that size. Two or more give width then height, and extra
	 * arguments are ignored. None gives 50 by 50. A non-numeric argument makes parseInt throw.
	 */
	public ImageReportTableFormatter(List<String> formatterArguments) {
		if (formatterArguments.size() == 1) {
			// we should really make this an error!
			imageHeight = imageWidth = Integer.parseInt(formatterArguments
					.get(0));
		} else if (formatterArguments.size() > 1) {
			imageWidth = Integer.parseInt(formatterArguments.get(0));
			imageHeight = Integer.parseInt(formatterArguments.get(1));
		} else {
			// scale to default image size
			imageWidth = DEFAULT_IMAGE_SIZE;
			imageHeight = DEFAULT_IMAGE_SIZE;
		}
	}

	public ReportTableValue format(ReportTableValue valueToFormat) {
		// Stays null for any value type not handled below.
		Image valueImage = null;
		String imageName = null;
		Object objectToFormat = valueToFormat.getValue();

		// A null value is shown as the no-image picture, so it goes through the File branch below.
		if (objectToFormat == null) {
			objectToFormat = NO_IMAGE_AVAILABLE_IMAGE_FILE;
		}

		// figure out if the data is an image or a file.
		if (objectToFormat instanceof File) {
			File imageFile = (File) objectToFormat;
			try {
				// Only this branch sets imageName, so every other branch returns a null name. If
				// the pool throws IOException, both image and name stay null.
				ImageIcon rawIcon = ImagePool.getImagePool().getIcon(imageFile,
						imageWidth, imageHeight, true);
				valueImage = rawIcon.getImage();
				imageName = imageFile.getName();
			} catch (IOException e) {
			}
		} else if (objectToFormat instanceof Color) {
			// lets make the color into an image which is a rectancle....
			BufferedImage bImage = new BufferedImage(imageWidth, imageHeight,
					BufferedImage.TYPE_3BYTE_BGR);
			// The color fills a new image of the configured size.
			Graphics2D g2d = bImage.createGraphics();
			// Set the paint by passed in color
			g2d.setPaint((Color) objectToFormat);
			// Fill in the color.
			g2d.fillRect(0, 0, bImage.getWidth(), bImage.getHeight());
			valueImage = bImage;
		} else if (objectToFormat instanceof BufferedImage) {
			// The copy is stretched to exactly the configured size, so the aspect ratio is not
			// kept.
			valueImage = scale((BufferedImage) objectToFormat, imageWidth,
					imageHeight);
		} else if (objectToFormat instanceof ImageIcon) {
			// Icons are passed through at their own size, without scaling.
			ImageIcon icon = (ImageIcon) objectToFormat;
			valueImage = icon.getImage();
		}
		// if we find anything insane, then do nothing....

		return new ReportTableImageValue(valueImage, imageName);
	}

	public ReportTableFormatType getFormatType() {
		return ReportTableFormatType.IMAGE;
	}

	/**
	 * Returns null for a null source. The result keeps the source's image type.
	 */
	private static BufferedImage scale(BufferedImage source,
			int targetWidth, int targetHeight) {
		BufferedImage newImage = null;
		if (source != null) {
			newImage = new BufferedImage(targetWidth, targetHeight,
					source.getType());
			Graphics2D g = newImage.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g.drawImage(source, 0, 0, targetWidth, targetHeight, null);
			// Releases the graphics context once drawing is done.
			g.dispose();
		}
		return newImage;
	}
}
