/*
 * Wraps a scene graph description in a tree node that carries a prebuilt Swing component, so a
 * JTree shows rich rows instead of plain text. Each convenience constructor delegates to the
 * five-argument one, which builds an HTML text pane and then picks one layout. It uses colour
 * swatches if a colour list is given, else one swatch for ColoringAttributes, else images beside
 * the text, else the bare text pane. The shared static renderer hands each node's component back
 * to the tree, and widths come from SceneGraphInvestigator.getWidth().
 */
package net.dalmedex.xith.util.debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.ColoringAttributes;

public class VisualGroupNode extends DefaultMutableTreeNode {
	/**
	 * Returns the node's prebuilt component for every cell and ignores selection, focus and
	 * expansion, so selected rows look unchanged; the cast means every node in a tree using this
	 * renderer must be a VisualGroupNode.
	 */
	public static TreeCellRenderer renderer = new DefaultTreeCellRenderer() {
		public Component getTreeCellRendererComponent(JTree tree,
				Object value, boolean selected,
				boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			VisualGroupNode theNode = (VisualGroupNode) value;

			return theNode.component;
		}
	};

	public String value = "";
	JComponent component;
	int level;

	/**
	 * Shares the other node's component rather than building a new one; value and level keep their
	 * field defaults.
	 */
	public VisualGroupNode(VisualGroupNode node) {
		component = node.component;
	}

	public VisualGroupNode(String text, int level) {
		this(text, level, null, null, null);
	}

	public VisualGroupNode(String text, int level, ArrayList<Colorf> colors) {
		this(text, level, null, null, colors);
	}

	public VisualGroupNode(String text, int level,
			ColoringAttributes coloringAttributes) {
		this(text, level, coloringAttributes, null, null);
	}

	public VisualGroupNode(String text, int level,
			BufferedImage[] bufferedImage) {
		this(text, level, null, bufferedImage, null);
	}

	public VisualGroupNode(String text, int level,
			ColoringAttributes coloringAttributes,
			BufferedImage[] bufferedImage, ArrayList<Colorf> colors) {
		this.value = text;
		this.level = level;

		JTextPane toolTipPane = new JTextPane();
		toolTipPane.setContentType("text/html");
		// The text is shown as HTML followed by its level, for example "Shape (LEVEL=3)".
		toolTipPane.setText("<html>" + this.value + " (LEVEL=" + level
				+ ")</html>");
		toolTipPane.setMargin(new Insets(2, 2, 2, 2));
		toolTipPane.setDisabledTextColor(Color.black);

		// The number of "<br>"-separated lines drives the height computed below.
		String[] lines = this.value.split("\\<br\\>");
		// When a first image is present, the text takes 40% of the investigator width and leaves
		// the rest for the images; otherwise it takes the full width.
		int width = bufferedImage != null && bufferedImage[0] != null ? (int) (SceneGraphInvestigator
				.getWidth() * .4f)
				: SceneGraphInvestigator.getWidth();
		// Example: two text lines and a 64 px high first image give max(10+2*18, 64+20) = 84;
		// three lines without images give 10+3*15 = 55.
		int height = bufferedImage != null && bufferedImage[0] != null ? Math
				.max(10 + lines.length * 18,
						bufferedImage[0].getHeight() + 20) : 10 + lines.length
				* 15;

		toolTipPane.setPreferredSize(new Dimension(width, height));

		// A colour list takes priority over the other options; images passed along with it are not
		// shown, although the width above was still narrowed to 40%.
		if (colors != null) {
			JPanel mainPanel = new JPanel();
			mainPanel.setBackground(Color.white);
			mainPanel.setLayout(null);
			mainPanel.setBounds(0, 0, SceneGraphInvestigator.getWidth(), height);
			mainPanel
					.setPreferredSize(new Dimension(SceneGraphInvestigator
							.getWidth(), height + 25));
			mainPanel.setBorder(new LineBorder(Color.black, 1));

			int x = 0;
			int y = height;
			int labelOverrideWidth = 200;
			toolTipPane.setBounds(1, 1, width - 2, height - 2);
			mainPanel.add(toolTipPane);

			for (int i = 0; i < colors.size(); i++) {
				JButton btn = new JButton("    ");
				Colorf cc = colors.get(i);
				// The Colorf channels are converted to ints for an AWT Color, and no alpha is
				// carried over.
				btn.setBackground(new Color(cc.getRedInt(), cc.getGreenInt(), cc.getBlueInt()));
				// Swatches are 115 px wide on a 120 px stride, so two colours sit at x=5 and x=125
				// and the label after them at x=245.
				btn.setBounds(5 + x + 120 * i, y + 1, 120 - 5, 20);
				btn.setContentAreaFilled(false);
				btn.setOpaque(true);
				btn.setBorder(new LineBorder(Color.black, 1));
				mainPanel.add(btn);
			}

			JLabel overrideLabel = new JLabel("... overrides ColoringAttributes");
			overrideLabel.setBounds(5+x+120*colors.size(), y + 1, labelOverrideWidth, 20);
			mainPanel.add(overrideLabel);

			component = mainPanel;
		} else if (coloringAttributes != null) {
			JPanel mainPanel = new JPanel();
			mainPanel.setBackground(Color.white);
			mainPanel.setLayout(null);
			mainPanel.setBounds(0, 0, SceneGraphInvestigator.getWidth(), height);
			mainPanel
					.setPreferredSize(new Dimension(SceneGraphInvestigator
							.getWidth(), height + 25));
			mainPanel.setBorder(new LineBorder(Color.black, 1));

			int x = 0;
			int y = height;
			toolTipPane.setBounds(1, 1, width - 2, height - 2);
			mainPanel.add(toolTipPane);

			JButton btn = new JButton("    ");
			Colorf cc = coloringAttributes.getColor();
			btn.setBackground(new Color(cc.getRedInt(), cc.getGreenInt(), cc.getBlueInt()));
			btn.setBounds(5 + x, y + 1, 120, 20);
			btn.setContentAreaFilled(false);
			btn.setOpaque(true);
			btn.setBorder(new LineBorder(Color.black, 1));
			mainPanel.add(btn);

			component = mainPanel;
		} else if (bufferedImage != null) {
			JPanel mainPanel = new JPanel();
			mainPanel.setBackground(Color.white);
			mainPanel.setLayout(null);
			mainPanel.setBounds(0, 0, SceneGraphInvestigator.getWidth(), height);
			mainPanel
					.setPreferredSize(new Dimension(SceneGraphInvestigator
							.getWidth(), height));
			mainPanel.setBorder(new LineBorder(Color.black, 1));

			int x = 0;
			toolTipPane.setBounds(1, 1, width - 2, height - 2);
			mainPanel.add(toolTipPane);

			// Null entries are skipped; each image is placed right of the text pane, and x
			// advances by its width plus 2 for the border.
			for (int i = 0; i < bufferedImage.length; i++) {
				if (bufferedImage[i] != null) {
					JLabel lbl = new JLabel(new ImageIcon(bufferedImage[i]));
					lbl.setBounds(width + x, 5, bufferedImage[i].getWidth() + 2,
							bufferedImage[i].getHeight() + 2);
					x = x + bufferedImage[i].getWidth() + 2;
					lbl.setBorder(new LineBorder(Color.black, 1));
					mainPanel.add(lbl);
				}
			}
			component = mainPanel;
		} else {
			// Plain case: no panel, just the text pane with a border.
			toolTipPane.setBorder(new LineBorder(Color.black, 1));
			component = toolTipPane;
		}
	}

	@Override
	public String toString() {
		return this.value;
	}
};
