/*
 * Renders each cell as a new CenteredTextPane rather than the inherited label. The pane gets 4
 * pixels of padding on each side, colours that follow selection, and a paragraph alignment from
 * the model's column layouts. Text wider than the column's usable width is passed to
 * GuiUtilities.wrapText with that width and the row's height before display. setValue separately
 * unwraps a ReportTableValue for the label path.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.cell;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.ReportTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.lanmerex.utilities.CenteredTextPane;
import net.lanmerex.utilities.GuiUtilities;

/**
 * Renderer for a cell that contains text.
 * 
 *
 */
public class ReportTableTextCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private static final int TEXT_PADDING = 4;

	/**
	 * An empty border shared by all panes; it only adds space, so one instance can be reused.
	 */
	private static final Border padding = BorderFactory.createEmptyBorder(0, TEXT_PADDING, 0, TEXT_PADDING);

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

		CenteredTextPane pane = new CenteredTextPane();
		StyledDocument sdoc = pane.getStyledDocument();

		SimpleAttributeSet attrSet = new SimpleAttributeSet();
		applyAlignment(column, attrSet, (ReportTableModel) table.getModel());
		pane.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		pane.setForeground(isSelected ? Color.WHITE : Color.BLACK);
		// The compound border keeps the pane's own border on the outside and adds the padding
		// inside it.
		pane.setBorder(BorderFactory.createCompoundBorder(pane.getBorder(), padding));
		// Applies the alignment to the document's whole content before any text is set.
		sdoc.setParagraphAttributes(0, sdoc.getLength(), attrSet, false);
		if (value != null) {
			String strVal = value.toString();
			if (!strVal.isEmpty()) {
				FontMetrics fontMetrics = pane.getFontMetrics(pane.getFont());
				// Usable width is the column width minus the padding on both sides. For a
				// 120-pixel column that is 112, so a string measuring 150 pixels goes through
				// wrapText and one measuring 100 is set as is.
				int colWidth = table.getColumnModel().getColumn(column).getWidth() - (2 * TEXT_PADDING);
				if (fontMetrics.stringWidth(strVal) > colWidth) {
					int rowHeight = table.getRowHeight(row);
					pane.setText(GuiUtilities.wrapText(strVal, fontMetrics, colWidth, rowHeight));
				} else {
					pane.setText(strVal);
				}
			}
		}

		return pane;
	}

	private void applyAlignment(final int columnIndex, final SimpleAttributeSet attrSet, final ReportTableModel model) {

		List<ReportTableColumnLayout> columnLayouts = model.getColumnLayouts();
		// Columns past the end of the layout list, or a null list, keep the pane's default
		// alignment; since each pane is new, nothing carries over from earlier cells.
		if ((columnLayouts != null) && (columnIndex < columnLayouts.size())) {
			ReportTableColumnLayout layout = columnLayouts.get(columnIndex);

			switch (layout.getAlignment()) {
			case CENTER_ALIGN:
				StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_CENTER);
				break;
			case LEFT_ALIGN:
				StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_LEFT);
				break;
			case RIGHT_ALIGN:
				StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_RIGHT);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void setValue(final Object value) {

		// Only a ReportTableValue is unwrapped to its inner value. Any other value leaves the
		// label's text unchanged instead of showing its toString.
		if (value instanceof ReportTableValue) {
			ReportTableValue reportValue = (ReportTableValue) value;
			super.setValue(reportValue.getValue());
		}
	}

}
