/*
 * Shows a ReportTableImageValue as an icon on the inherited label, which this renderer reuses and
 * returns itself. The horizontal alignment comes from the column layouts of the table's
 * ReportTableModel. Unlike the parent text renderer, it does not build a new text pane for each
 * cell.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.cell;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableImageValue;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.ReportTableModel;

import java.awt.Component;
import java.awt.Image;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renderer for a cell that contains an image.
 * 
 *
 */
public class ReportTableImageCellRenderer extends ReportTableTextCellRenderer {

	private static final long serialVersionUID = -1976131170352417113L;

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

		// The table's model must be a ReportTableModel, or this cast throws.
		ReportTableModel model = (ReportTableModel) table.getModel();
		Image img = null;
		if (value instanceof ReportTableImageValue) {
			img = ((ReportTableImageValue) value).getImage();
			// A fresh ImageIcon wraps the value's image on each render. Any other value clears the
			// icon so an earlier cell's image does not linger on the shared label.
			setIcon(new ImageIcon(img));
		} else {
			setIcon(null);
		}
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		applyAlignment(column, model.getColumnLayouts());
		return this;
	}

	/**
	 * Assigns the horizontal alignment to the specified column based on the alignment setting in the
	 * column layout configuration.
	 * 
	 * @param columnIndex
	 *            column index
	 * @param columnLayouts
	 *            column layout configurations
	 */
	protected void applyAlignment(final int columnIndex, final List<ReportTableColumnLayout> columnLayouts) {

		// Columns without a layout entry, and alignments not listed below, leave whatever
		// alignment the shared label already had from earlier calls.
		if ((columnLayouts != null) && (columnIndex < columnLayouts.size())) {
			switch (columnLayouts.get(columnIndex).getAlignment()) {
			case CENTER_ALIGN:
				setHorizontalAlignment(SwingConstants.CENTER);
				break;
			case LEFT_ALIGN:
				setHorizontalAlignment(SwingConstants.LEFT);
				break;
			case RIGHT_ALIGN:
				setHorizontalAlignment(SwingConstants.RIGHT);
				break;
			default:
				break;
			}
		}
	}

}
