/*
 * Checks that setGIF swaps in a new image both on a panel created with an image and on one created
 * empty; shownImage requires the panel to hold exactly one JLabel whose ImageIcon wraps the image.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.Test;

public class GIFPanelTest {

	private static Image shownImage(GIFPanel panel) {
		assertEquals("the panel shows no label", 1, panel.getComponentCount());
		return ((ImageIcon) ((JLabel) panel.getComponent(0)).getIcon()).getImage();
	}

	@Test
	public void settingAnImageShowsIt() {
		Image first = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		Image second = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);

		GIFPanel panel = new GIFPanel(first);
		panel.setGIF(second);
		// assertSame, so the panel must show this very image object and not a copy.
		assertSame("the panel still shows the first image", second, shownImage(panel));

		GIFPanel emptyPanel = new GIFPanel();
		emptyPanel.setGIF(second);
		assertSame(second, shownImage(emptyPanel));
	}
}
