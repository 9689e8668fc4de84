package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * The Renderer for SearchList (for when the list draws itself). Displays the
 * label with the icon. Accounts for Selected cells by bolding the text.
 */

public class SearchListRenderer implements ListCellRenderer {

	/**
	 * A new label is built for each cell. Selected or focused cells are drawn in bold 14-point
	 * type.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index,
	        boolean isSelected, boolean cellHasFocus) {
		JLabel jlabel = null;
		if (value instanceof SearchItem) {
			SearchItem si = (SearchItem) value;
			jlabel = new JLabel(si.toString());
			jlabel.setIcon(si.getIcon());
			if (isSelected || cellHasFocus) {
				jlabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
			}
		} else {
			// Any value that is not a SearchItem is logged to stderr and yields null.
			System.err.println("Object not search item!!");
			return null;
		}
		return jlabel;

	}

}
