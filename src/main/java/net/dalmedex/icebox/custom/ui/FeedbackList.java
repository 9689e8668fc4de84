/*
 * Shows validation results in a list that uses its own cell renderer, with no painted background
 * and with selection colors matching the normal ones.
 */
package net.dalmedex.icebox.custom.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class FeedbackList extends JList {

	private static final long serialVersionUID = -3188671770310467988L;
	
	public FeedbackList(FeedbackListModel model) {
		super(model);
		init();
	}
	
	private void init() {
		setCellRenderer(new FeedbackListCellRenderer());
		setOpaque(false);
		// The selection colors are set to the list's current colors, so selected rows look
		// unselected.
		this.setSelectionBackground(this.getBackground());
		this.setSelectionForeground(this.getForeground());
	}

	private class FeedbackListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = -3492020552694962969L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			Component listCellRendererComponent = super.getListCellRendererComponent(list, value,
					index, isSelected, cellHasFocus);
			// Each rendered label is made non-focusable before it is returned.
			if (listCellRendererComponent instanceof JLabel) {
				((JLabel)listCellRendererComponent).setFocusable(false);
			}
			return listCellRendererComponent;
		}
	}

}
