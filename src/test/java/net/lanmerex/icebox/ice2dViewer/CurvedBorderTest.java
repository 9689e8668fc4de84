/*
 * Paints a CurvedBorder into a 20 by 20 image and checks single pixels: with only the second flag
 * set, x 0 is red and x 19 stays empty. With all flags and a width of 4, the line reaches x 1.
 */
package net.lanmerex.icebox.ice2dViewer;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The rounded border of the 2D view and the plot preview.
 */
public class CurvedBorderTest
{
	private static BufferedImage paint(CurvedBorder border)
	{
		// TYPE_INT_ARGB starts every pixel at 0, fully transparent, so an unpainted pixel reads
		// back as 0.
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		border.paintBorder(null, g, 0, 0, 20, 20);
		g.dispose();
		return image;
	}

	@Test
	public void onlyTheLeftSideIsDrawn()
	{
		BufferedImage image = paint(new CurvedBorder(false, true, false, false, Color.RED));

		assertEquals("left", Color.RED.getRGB(), image.getRGB(0, 10));
		assertEquals("right", 0, image.getRGB(19, 10));
	}

	@Test
	public void thicknessWidensTheLine()
	{
		BufferedImage image = paint(new CurvedBorder(true, true, true, true, 4f, Color.RED));

		assertEquals(Color.RED.getRGB(), image.getRGB(1, 10));
	}
}
