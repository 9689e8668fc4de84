/*
 * Draws one point through drawWorldPoint with an identity transform and the final argument false,
 * and checks that the pixel at the point's own coordinates, 10, 10, is solid red in a fresh
 * transparent image.
 */
package com.dalmedex.icebox.icecore.dimensions;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

import org.junit.Test;

/**
 * The points that the align command marks on the plan.
 */
public class AlignmentUtilitiesTest {

	@Test
	public void pointWithoutBorderIsStillFilled() {
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();

		AlignmentUtilities.drawWorldPoint(g2d, new Transform3D(), new Point3d(10, 10, 0), Color.RED, 6, false);
		g2d.dispose();

		assertEquals(Color.RED.getRGB(), image.getRGB(10, 10));
	}
}
