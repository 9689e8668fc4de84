/*
 * Labels quote tree rows: headings and subheadings show their description and a bracketed option
 * count, and options show their id with the shared option icon. The superclass call runs first and
 * sets selection colours and the default icon, and then only the text (plus the icon, for options)
 * is replaced.
 */
package net.lanmerex.icelib.ui.dataEditor.quotebuilder;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import net.lanmerex.icelib.main.OptionObject;

public class CustomTreeRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		DefaultTreeCellRenderer superRender = (DefaultTreeCellRenderer) super.getTreeCellRendererComponent(tree, value, selected, expanded,
				leaf, row, hasFocus);

		if (value instanceof QuoteHeading) {
			QuoteHeading heading = (QuoteHeading) value;
			int optionCount = 0;

			// Sums the options of direct subheading children only, so a heading whose subheadings
			// hold 2 and 3 options shows "(5)".
			for (int i = 0; i < heading.getChildCount(); i++)
				if (heading.getChildAt(i) instanceof QuoteSubHeading)
					optionCount += ((QuoteSubHeading) heading.getChildAt(i)).getOptionCount();

			superRender.setText(((QuoteHeading) value).getHeading().description + " (" + optionCount + ")");

		} else if (value instanceof QuoteSubHeading) {
			QuoteSubHeading heading = (QuoteSubHeading) value;
			int optionCount = heading.getOptionCount();

			superRender.setText(heading.getSubHeading().description + " (" + optionCount + ")");

		} else if (value instanceof QuoteOption) {
			superRender.setText(((QuoteOption) value).getOption().getId());
			superRender.setIcon(OptionObject.optionIcon);
		}
		return superRender;
	}

}
