package net.dalmedex.icebox.utilities;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * The preferred size of a wrapping panel comes from its components' preferred sizes, and its
 * minimum size from their minimum sizes, as with FlowLayout; its width is that of its widest row.
 */
public class WrappingFlowLayoutTest {

	@Test
	public void preferredWidthUsesPreferredSizesAndMinimumWidthMinimumSizes() {
		JPanel panel = new JPanel(new WrappingFlowLayout(WrappingFlowLayout.CENTER, 0, 0));
		JComponent stamp = new JPanel();
		stamp.setMinimumSize(new Dimension(10, 10));
		stamp.setPreferredSize(new Dimension(80, 10));
		panel.add(stamp);

		assertEquals(80, panel.getLayout().preferredLayoutSize(panel).width);
		assertEquals(10, panel.getLayout().minimumLayoutSize(panel).width);
	}

	@Test
	public void preferredWidthIsTheWidestRowNotTheLast() {
		JPanel panel = new JPanel(new WrappingFlowLayout(WrappingFlowLayout.CENTER, 0, 0));
		panel.setSize(200, 100);
		for (int i = 0; i < 3; i++) {
			JComponent stamp = new JPanel();
			stamp.setPreferredSize(new Dimension(80, 10));
			panel.add(stamp);
		}

		// two stamps fill the first row (160), the third wraps to a row of its own (80)
		assertEquals(160, panel.getLayout().preferredLayoutSize(panel).width);
	}
}
