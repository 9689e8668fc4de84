/*
 * Shows a three-column table in which only the third, active column is editable and holds a
 * centred checkbox. A click in that column first checks ApplicationConflictPanel for listed
 * processes. If any are listed, a conflict dialog repeats until the list empties or the user stops
 * pressing OK, and only then is the cell toggled. refreshTable rebuilds the columns after a
 * structure change and then restores the checkbox setup and the widths the user had.
 */
package net.dalmedex.icebox.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.lanmerex.icebox.IceBoxConstants;
import net.dalmedex.icebox.ui.catalogChooser.ApplicationConflictPanel;

public class CatalogTable extends JTable {
	private static final long serialVersionUID = -5110994916700166068L;
	
	public static final int STANDARD_COLUMN_WIDTH = 60;
	public static final int CHECKBOX_WIDTH = 50;
	
	public static final int CATALOG_COLUMN_INDEX = 0;
	public static final int VERSION_COLUMN_INDEX = 1;
	public static final int ACTIVE_COLUMN_INDEX = 2;
	
	public CatalogTable(DefaultTableModel model) {
		super(model);
		this.getTableHeader().setReorderingAllowed(false);
		
		setupInteractiveTableComponents();
		setupColumnSizes();
		addMouseListener(new ActiveColumnMouseListener());
	}

	public void refreshTable() {
		// Widths are captured before fireTableStructureChanged because, with JTable's default
		// auto-creation, the rebuild replaces every TableColumn and drops its widths, renderer and
		// editor; the two calls below restore them.
		int[] columnWidths = getCurrentColumnWidths();
		
		((DefaultTableModel)getModel()).fireTableStructureChanged();
		
		setupInteractiveTableComponents();
		refreshColumnSizes(columnWidths);
	}
	
	private int[] getCurrentColumnWidths() {
		// The array is sized from the current column model, and refreshColumnSizes then indexes
		// positions 0 and 1 of it.
		int[] columnWidths = new int[getTableHeader().getColumnModel().getColumnCount()];

		for (int i = 0; i < columnWidths.length; i++)
			columnWidths[i] = getTableHeader().getColumnModel().getColumn(i).getWidth();
		
		return columnWidths;
	}

	protected void setupColumnSizes() {
		getTableHeader().getColumnModel().getColumn(CATALOG_COLUMN_INDEX).setPreferredWidth(STANDARD_COLUMN_WIDTH);
		getTableHeader().getColumnModel().getColumn(VERSION_COLUMN_INDEX).setPreferredWidth(0);
		// Equal minimum and maximum widths pin the active column at CHECKBOX_WIDTH (50 pixels), so
		// it cannot be dragged wider.
		getTableHeader().getColumnModel().getColumn(ACTIVE_COLUMN_INDEX).setMinWidth(CHECKBOX_WIDTH);
		getTableHeader().getColumnModel().getColumn(ACTIVE_COLUMN_INDEX).setMaxWidth(CHECKBOX_WIDTH);
	}
	
	protected void refreshColumnSizes(int[] columnWidths) {
		getTableHeader().getColumnModel().getColumn(CATALOG_COLUMN_INDEX).setPreferredWidth(columnWidths[CATALOG_COLUMN_INDEX]);
		getTableHeader().getColumnModel().getColumn(VERSION_COLUMN_INDEX).setPreferredWidth(columnWidths[VERSION_COLUMN_INDEX]);
		getTableHeader().getColumnModel().getColumn(ACTIVE_COLUMN_INDEX).setMinWidth(CHECKBOX_WIDTH);
		getTableHeader().getColumnModel().getColumn(ACTIVE_COLUMN_INDEX).setMaxWidth(CHECKBOX_WIDTH);
	}
	
	protected void setupInteractiveTableComponents() {
		setTableComponent(getTableHeader().getColumnModel().getColumn(ACTIVE_COLUMN_INDEX), new JCheckBox(), new JCheckBox());
	}
	
	/**
	 * The editor and the renderer each get their own checkbox, so painting other rows never
	 * changes the checkbox being edited.
	 */
	private void setTableComponent(TableColumn tableColumn, final JCheckBox checkBoxRooster, final JCheckBox checkBoxRenderer) {
		checkBoxRooster.setHorizontalAlignment(SwingConstants.CENTER);
		checkBoxRooster.setBackground(Color.white);
		
		checkBoxRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		checkBoxRenderer.setBackground(Color.white);
		
		DefaultCellEditor defaultCellEditor = new DefaultCellEditor(checkBoxRooster);
		tableColumn.setCellEditor(defaultCellEditor);
		tableColumn.setCellRenderer(getCellRenderer(checkBoxRooster, checkBoxRenderer));
	}

	private TableCellRenderer getCellRenderer(
			final JCheckBox checkBoxRooster, 
			final JCheckBox checkBoxRenderer) {
		return new TableCellRenderer() {
			
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			
			if (!ApplicationConflictPanel.getIceProcesses().isEmpty())
				checkBoxRooster.setSelected(!(Boolean)value);
			// The cell value must be a Boolean; null or another type fails the cast.
			checkBoxRenderer.setSelected((Boolean)value);
			
			// The renderer's background follows the row's selection state so the checkbox blends
			// with the row highlight.
			if (isSelected)
				checkBoxRenderer.setBackground(table.getSelectionBackground());
			else
				checkBoxRenderer.setBackground(table.getBackground());
				
			return checkBoxRenderer;
		}
		};
	}
	
	/**
	 * Returns JOptionPane's result: OK_OPTION, CANCEL_OPTION, or CLOSED_OPTION when the dialog is
	 * closed.
	 */
	public int showICEOpenDialog(List<String> iceProcesses) {
        return JOptionPane.showConfirmDialog(getParent(), 
                new ApplicationConflictPanel(iceProcesses), 
                ApplicationConflictPanel.TITLE, 
                JOptionPane.OK_CANCEL_OPTION, 
                JOptionPane.QUESTION_MESSAGE,
                new ImageIcon(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE));
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int colIndex) {
		if (colIndex == ACTIVE_COLUMN_INDEX)
			return true;
		return false;
	}

	class ActiveColumnMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			int rowIndex = rowAtPoint(e.getPoint());
			int colIndex = columnAtPoint(e.getPoint());
			
			if (colIndex == ACTIVE_COLUMN_INDEX) {
				List<String> iceboxProcesses = ApplicationConflictPanel.getIceProcesses();
				// With no processes listed, this listener does nothing, and the click is left to
				// the column's cell editor.
				if (!iceboxProcesses.isEmpty()) {
					// The process list is fetched again after each dialog. For example, OK with
					// two processes still open shows the dialog again, while OK once the list is
					// empty leaves the loop with OK_OPTION.
					int result = showICEOpenDialog(iceboxProcesses);
					iceboxProcesses = ApplicationConflictPanel.getIceProcesses();
					while(result == JOptionPane.OK_OPTION && !iceboxProcesses.isEmpty()) {
						result = showICEOpenDialog(iceboxProcesses);
						iceboxProcesses = ApplicationConflictPanel.getIceProcesses();
					}
						
					// After the loop, OK means the list is empty, so the toggle happens only once
					// no conflicting process remains and never after a cancel or close.
					if (result == JOptionPane.OK_OPTION)
						dataModel.setValueAt(!(Boolean)dataModel.getValueAt(rowIndex, colIndex), rowIndex, colIndex);
				}
			}
		}
	}
}
