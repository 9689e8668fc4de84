/*
 * JXTable over a GenericTableModel whose cells are DataCell objects, with its own header-click
 * sorting, row selection shared across tables, right-click menus built by the model, and click and
 * edit hooks on cells. The constructor links the model back to the table and uses it as the drop
 * target listener. Sorting reorders the model's data vector in place; sortFlag and sortCol are
 * shared by header clicks and reloadTable, so attribute tables keep their last order after a
 * reload. Rendering replaces or formats each cell's component and then colours it by row state.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.lanmerex.icebox.ice2dViewer.IncompleteBorder;
import net.lanmerex.icelib.ui.dataEditor.cell.ClickableCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableCell;
import net.lanmerex.icelib.ui.dataEditor.cell.FormattableCell;
import net.lanmerex.icelib.ui.dataEditor.optionview.AttributesTableModel;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2.TriggerIndicatorsTableModel;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2.TriggerSpacesTableModel;
import net.lanmerex.icelib.ui.dataEditor.typeview.PrioritiesTableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.AlternateRowHighlighter;
import org.jdesktop.swingx.decorator.HighlighterPipeline;

public class GenericTable extends JXTable implements MouseListener {

	/**
	 * Direction for the next sort, flipped after every sort, so !sortFlag is the direction last
	 * used.
	 */
	private boolean sortFlag = true;
	/**
	 * Used at construction and by the three-argument sort; header clicks always sort ignoring
	 * case.
	 */
	private boolean sortIgnoreCase = false;
	/**
	 * Model index of the last clicked header column, starting at column 0.
	 */
	private int sortCol = 0;

	public GenericTable(final GenericTableModel tableModel) {
		this(tableModel, false);
	}
	public GenericTable(final GenericTableModel tableModel, boolean ignoreCase) {
		 super(tableModel);
		 sortIgnoreCase = ignoreCase;
		 // Gives the model a reference back to this table.
		 tableModel.setTable(this);
		 this.setBackground(Color.decode("#eeeee2"));
		 setOpaque(true);
		 CSVReportFrame.checkWindowsVistaIssues(this);
		 getTableHeader().addMouseListener(this);
		 setRowSelectionAllowed(true);
		 addMouseListener(new CellMouseListener(this));
		 this.setAutoCreateColumnsFromModel(false);
		 setCellSelectionEnabled(false);
		 // The model itself acts as the drop target listener.
		 DropTarget dt = new DropTarget(this, tableModel);
		 setDropTarget(dt);
		 
		 HighlighterPipeline ps = new HighlighterPipeline();
		 ps.addHighlighter(AlternateRowHighlighter.quickSilver);
		 this.setHighlighters(ps);
		 this.setColumnControlVisible(true);
		 // JXTable's own sorting is off; rows are ordered only through sortAllRowsBy.
		 this.setSortable(false);
		 
		 // Attribute tables start sorted by column 0 in the ascending-flag direction, after which
		 // the flag flips.
		 if (getModel() instanceof AttributesTableModel) {
			 sortAllRowsBy((DefaultTableModel) getModel(), sortCol, sortFlag, sortIgnoreCase);
			 sortFlag = !sortFlag;
		 }
		 
	}
	
	/**
	 * Only clicks on the header matter; press, release, enter and exit do nothing.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		;
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		;

	}

	@Override
	public void mouseEntered(MouseEvent e) {
		;
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		;		
	}
	
    /**
     * Sorts the model's row vectors in place with ColumnSorter, then fires a structure change so
     * views redraw with the new order.
     */
    public void sortAllRowsBy(DefaultTableModel model, int colIndex, boolean ascending, boolean ignoreCase) {
        Vector data = model.getDataVector();
        Collections.sort(data, new ColumnSorter(colIndex, ascending, ignoreCase));
        model.fireTableStructureChanged();
    }
    
    public void sortAllRowsBy(DefaultTableModel model, int colIndex, boolean ascending) {
    	sortAllRowsBy(model, colIndex, ascending, sortIgnoreCase);
    }
    
	@Override
	public void mouseClicked(MouseEvent e) {
		// The view column under the click is mapped to its model index; a click past the last
		// column stays -1 and is ignored below.
		sortCol = getColumnModel().getColumnIndexAtX(e.getX());
		sortCol = convertColumnIndexToModel(sortCol);
		
		// Each single click sorts in the current direction and then flips it, so repeated clicks
		// alternate the order.
		if(e.getClickCount() == 1 && sortCol != -1) {
		    sortAllRowsBy((DefaultTableModel) getModel(), sortCol, sortFlag, true);
		    sortFlag = !sortFlag;
		}
		
	}
	
	/**
	 * Hook for subclasses; by default the cell supplies its own tooltip.
	 */
	protected String getToolTipText(int row, Component c, DataCell dc) {
		return dc.getToolTipText();
	}
	
	public java.awt.Component prepareRenderer(javax.swing.table.TableCellRenderer renderer, int r, int c) {
		Component rendering = null;
		// If the superclass throws an index error for this row or column, nothing is rendered.
		try {
			rendering = super.prepareRenderer(renderer, r, c);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
		
		// Saved before the component may be replaced, so the highlighter's alternating row colour
		// can be restored last.
		Color alternate = rendering.getBackground();
		
		DataCell dc = (DataCell) getValueAt(r,c);
		
		if (dc instanceof FormattableCell) {
			rendering = ((FormattableCell) dc).formatView(rendering);
		} else {
			// Cells that cannot format themselves are drawn as a new label with their text, or
			// with no text when the cell is null.
			rendering = new JLabel(dc != null ? dc.getData() : null);
		}
		
		if (rendering instanceof JLabel && dc != null) {
			((JLabel) rendering).setToolTipText(getToolTipText(r, rendering, dc));
		}

		// A selected cell is outlined with a two-pixel black border.
		if (dc != null && dc.isSelected() && rendering instanceof JLabel) {
			((JLabel) rendering).setBorder(new IncompleteBorder(true, true, true, true, 2f, Color.BLACK));
		}
		
		// Background precedence: a selected row is light gray, otherwise the row's desired colour,
		// otherwise the saved alternating colour.
		DataRow dr = getRowAt(r);
		if (dr != null && dr.isSelected()) {
			if (rendering instanceof JLabel) {
				((JLabel) rendering).setOpaque(true);
				((JLabel) rendering).setBackground(Color.LIGHT_GRAY);
			}
		} else if (dr != null && dr.getDesiredColor() != null) {
			if (rendering instanceof JLabel) {
				((JLabel) rendering).setOpaque(true);
				((JLabel) rendering).setBackground(dr.getDesiredColor());
			}
		} else if (rendering instanceof JLabel) {
			((JLabel) rendering).setOpaque(true);
			((JLabel) rendering).setBackground(alternate);
		}

		return rendering;
	}
	
	public DataRow getRowAt(int row) {
		return getDataModel().getRowAt(row);
	}
	
	public GenericTableModel getDataModel() {
		return (GenericTableModel) getModel();
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Plain values from an editor update the text of the existing DataCell in place; DataCell
		// values replace the cell through the superclass.
		Object o = getValueAt(rowIndex, columnIndex);
		if (o instanceof DataCell && !(aValue instanceof DataCell)) {
			DataCell dc = (DataCell) o;
			String newData = aValue.toString();
			if (dc.getData() != null) {
				if (!dc.getData().equals(newData)) {
					updateCell(rowIndex, columnIndex, dc, newData);
				}
			} else {
				if (newData != null) {
					updateCell(rowIndex, columnIndex, dc, newData);
				}
			}
		} else {
			super.setValueAt(aValue, rowIndex, columnIndex);
		}
	}
	
	/**
	 * Changes the data only when it differs, then tells an EditableCell both old and new text.
	 */
	private void updateCell(int row, int col, DataCell dc, String newData) {
		String oldData = dc.getData();
		if (oldData == null || !oldData.equals(newData)) {
			dc.setData(newData);
			if (dc instanceof EditableCell) {
				((EditableCell) dc).dataChanged(oldData, newData);
			}
		}
	}
	
	/**
	 * Wraps the text as a link whose target and label are the same string.
	 */
	public static String getHyperlinkValue(String string) {
		return "<html><a href=\"" + string + "\">" + string + "</a><html>";
	}
	
	/**
	 * Editing is allowed exactly where the value is an EditableCell.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return getValueAt(row, column) instanceof EditableCell;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
    	// Stretches the table to fill the viewport only while its preferred height is smaller than
    	// the parent.
    	return getPreferredSize().height < getParent().getHeight();
	}
	
	public void updateTable() {
		repaint();
		revalidate();
	}
	
	/**
	 * After refreshing the model, attribute tables are sorted again by the last column in the last
	 * used direction, which is why !sortFlag is passed.
	 */
	public void reloadTable() {
		getDataModel().updateTable();
		updateTable();
		if (getModel() instanceof AttributesTableModel) {
			sortAllRowsBy((DefaultTableModel) getModel(), sortCol, !sortFlag);
		}
	}

	/**
	 * Listener on the table body; the stored table is given to ActionCollector, and the other
	 * calls go through the enclosing table.
	 */
	class CellMouseListener implements MouseListener {
		
		private GenericTable table;

		public CellMouseListener(GenericTable gt) {
			table = gt;
		}
		@Override
		public void mouseClicked(MouseEvent e) {
			
			GenericTableModel dm = getDataModel();
			
			int column = columnAtPoint(e.getPoint());
			int row = rowAtPoint(e.getPoint());
			
			// In priority tables a double click inside the grid marks the clicked cell as
			// selected.
			if (dm instanceof PrioritiesTableModel) {
				
				if (e.getClickCount() == 2) {
					if (row != -1 && column != -1) {
						DataCell dc = (DataCell) getValueAt(row, column);
						dc.setSelected(true);
					}
				}
			}
			
			// In trigger tables, clicking the first view column of an already selected row also
			// selects that cell.
			if ((dm instanceof TriggerSpacesTableModel || dm instanceof TriggerIndicatorsTableModel) && row != -1 && column != -1) {
					TableColumn tc = getColumn(0);
					TableColumn tc2 = getColumn(column);
					DataRow dr = getRowAt(row);
					if (tc != null && tc2 != null && tc.equals(tc2) && dr != null && dr.isSelected()) {
						DataCell dmc = (DataCell) getValueAt(row, column);
						dmc.setSelected(true);
					}
			}
			
			// A right click lets the model fill the collector; a menu is shown only if the
			// collector produced one.
			if (e.getButton() == MouseEvent.BUTTON3) {
				ActionCollector collector = new ActionCollector(table);
				dm.populateRightClickMenu(collector);
				JPopupMenu menu = collector.getPopupMenu();
				if (menu != null) {
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
			
			
			// A click inside the grid is forwarded to a ClickableCell, and the table is repainted
			// after any click.
			if (column < getColumnCount() && row < getRowCount() && column >= 0 && row >= 0) {
				DataCell dc = (DataCell) getValueAt(row, column);
				if (dc instanceof ClickableCell) {
					((ClickableCell) dc).cellClicked(e);
				}
			}
			updateTable();
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Only the left button changes row selection.
			if (e.getButton() == MouseEvent.BUTTON1) {
				int column = columnAtPoint(e.getPoint());
				int row = rowAtPoint(e.getPoint());
				GenericTableModel dm = getDataModel();
				// Registering the model lets SelectionFactory clear selections across every
				// registered table.
				SelectionFactory.getInstance().registerModel(dm);
				boolean multiSelect = e.isControlDown() || e.isShiftDown();
				
				if (column < getColumnCount() && row < getRowCount() && column >= 0 && row >= 0) {
					DataCell dc = (DataCell) getValueAt(row, column);
					if (dc != null) {
						
						
						boolean cellAlreadySelected = dc.isSelected();
						// The cell's own state is discarded: this becomes true when the model
						// already has any selected row.
						cellAlreadySelected = dm.getSelectedRows().size() > 0;
						
						
						
						
						// A plain click clears the selection in all registered models; Ctrl or
						// Shift keeps it.
						if (!multiSelect) {
							SelectionFactory.getInstance().deSelectAll();
						}
						
						// Shift with an existing selection selects the range from the remembered
						// anchor row to the clicked row.
						if (cellAlreadySelected && e.isShiftDown()) {
							dm.setRowSelected(dm.getOriginalRowSelectionIndex(), row);
						}
						
						DataRow dr = getRowAt(row);
						if (dr != null) {
							// The clicked row becomes the new anchor for later Shift clicks.
							dm.setOriginalRowSelectionIndex(row);
							// Ctrl on a selected row deselects it; every other click selects the
							// row.
							if (dr.isSelected() && e.isControlDown()) {
								dr.setSelected(false);
							} else {
								dr.setSelected(true);
							}
							// Selections in other registered models are cleared, so only this
							// table keeps selected rows.
							SelectionFactory.getInstance().clearAllSelectedExcept(dm);
						}
						
						
					}
					
				} else {
					
					// A left click outside the cells clears this model's selection.
					dm.deSelectAll();
				}
			} 
			
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			
		}

		@Override
		public void mouseExited(MouseEvent e) {
			
		}
		
	}
	
}
