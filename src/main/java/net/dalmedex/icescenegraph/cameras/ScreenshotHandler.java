package net.dalmedex.icescenegraph.cameras;

import java.awt.image.BufferedImage;

/**
 * Receives the image of a scheduled screenshot (e.g. a bookmark's thumbnail) once it is taken.
 */
public class ScreenshotHandler
{
	private volatile BufferedImage image;

	public void screenshot(BufferedImage image)
	{
		this.image = image;
	}

	/**
	 * The last image received, or null before the screenshot was taken.
	 */
	public BufferedImage getImage()
	{
		return image;
	}
}
