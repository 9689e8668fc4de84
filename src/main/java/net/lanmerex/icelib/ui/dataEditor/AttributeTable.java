/*
 * Shows DataCell rows from an AttributeViewTableModel and draws each cell by its selection state
 * and row color. Edits typed into a cell go back into the existing DataCell. A click on the header
 * sorts the model's rows by that column and flips the direction for the next click. Two inner
 * listeners handle cell clicks, presses and drags. They share selection with other tables through
 * SelectionFactory and keep an anchor row in the model for shift ranges. Right clicks show the
 * actions the model adds to an ActionCollector, plus Copy and Paste items handled by excAdp.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import net.lanmerex.icebox.ice2dViewer.IncompleteBorder;
import net.lanmerex.icelib.ui.dataEditor.attributeview.AttributeCustomColumnControlButton;
import net.lanmerex.icelib.ui.dataEditor.attributeview.AttributeViewTableModel;
import net.lanmerex.icelib.ui.dataEditor.attributeview.ExcelAdapter;
import net.lanmerex.icelib.ui.dataEditor.cell.ClickableCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableCell;
import net.lanmerex.icelib.ui.dataEditor.cell.FormattableCell;
import net.lanmerex.icelib.ui.dataEditor.optionview.AttributesTableModel;
import net.lanmerex.icelib.ui.dataEditor.typeview.PrioritiesTableModel;

import org.jdesktop.swingx.decorator.AlternateRowHighlighter;
import org.jdesktop.swingx.decorator.HighlighterPipeline;

/**
 * Table for the attribute view, backed by an AttributeViewTableModel.
 * 
 *
 */
public class AttributeTable extends GenericTable implements MouseListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Direction for the next header sort, flipped after each one. So after a header click,
	 * !sortFlag is the direction last used: the first click sorts ascending and sets this to
	 * false.
	 */
	private boolean sortFlag = true;
	 /**
	  * Single listener for both Copy and Paste items in the right-click menu.
	  */
	 private ExcelAdapter excAdp;
		public AttributeTable(AttributeViewTableModel model) {
			super(model);
			model.setTable(this);
			setBackground(Color.decode("#eeeee2"));
			setOpaque(true);
			CSVReportFrame.checkWindowsVistaIssues(this);
			// The table listens to its own header; only mouseClicked acts, and it sorts.
			getTableHeader().addMouseListener(this);
			setRowSelectionAllowed(true);
			this.addMouseListener(new CellMouseListener(this));
			this.addMouseMotionListener(new MouseMotionAdapter(this));
			// With this off, the structure-changed event fired after sorting keeps the existing
			// column objects, with their order and widths, instead of rebuilding them.
			this.setAutoCreateColumnsFromModel(false);
			this.setCellSelectionEnabled(true);
			// The model is passed as the drop listener, so drops on the table are handled by the
			// model.
			this.setDropTarget(new DropTarget(this, model));
			
			HighlighterPipeline highlighters = new HighlighterPipeline();
			highlighters.addHighlighter(AlternateRowHighlighter.quickSilver);
			this.setHighlighters(highlighters);
		
			AttributeCustomColumnControlButton actionMenu2 = new AttributeCustomColumnControlButton(this, model.getAttributesToHide());
			this.setColumnControl(actionMenu2);
			this.setColumnControlVisible(true);
			// Built-in sorting is off; header clicks sort through sortAllRowsBy instead.
			this.setSortable(false);

			excAdp=new ExcelAdapter(this,model);
			
		}
		
		@Override
		public void mousePressed(MouseEvent e) {
			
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


		@SuppressWarnings("unchecked")
		@Override
		  public void sortAllRowsBy(DefaultTableModel model, int colIndex,
		      boolean ascending) {

		    // Sorts the model's row vector in place. The unchecked warning comes from the raw data
		    // vector.
		    Collections.sort(model.getDataVector(), new ColumnSorter(colIndex,
		        ascending));
		    // A structure-changed event makes the table re-read every row after the in-place
		    // reorder.
		    model.fireTableStructureChanged();
		  }

		@Override
		public void mouseClicked(MouseEvent e) {
			  // convert column index from view (user) to model(tablemodel) !important
			int colIndex=this.convertColumnIndexToModel(this.getColumnModel().getColumnIndexAtX(e.getX()));
			     // Both conditions must hold: one click, and a point over a column. For a point
			     // past the last column, getColumnIndexAtX gives -1, which stays -1 after
			     // conversion.
			     if(e.getClickCount()==1)
			     if(colIndex!=-1){
			     this.sortAllRowsBy((DefaultTableModel) this.getModel(), colIndex, this.sortFlag);
			     this.sortFlag=!this.sortFlag;
			     }
		}

		
		/**
		 * This method will determine how to display the DataCells.  This is where you
		 * could set a background color and other fun things.
		 */
		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
			
			Object obj = null;
			// When the super call throws ArrayIndexOutOfBoundsException for this row and column,
			// no component is returned.
			try {
			obj = super.prepareRenderer(renderer, row, column);
			}catch(ArrayIndexOutOfBoundsException e ){
				return null;
			}
		
			
			Component c = null;
			
			
			// Every cell value is expected to be a DataCell.
			DataCell dc = (DataCell)getValueAt(row, column);
			
			// A FormattableCell restyles the component the superclass prepared. Any other cell
			// gets a fresh JLabel holding only its data text.
			if(dc instanceof FormattableCell) {
				c = ((FormattableCell)dc).formatView((Component)obj);
			} else {
				JLabel label = new JLabel(dc.getData());
				c = label;
			}
			
			if(c instanceof JLabel){
				((JLabel)c).setToolTipText(dc.getToolTipText());
			}
			
			/* Selected cell gets a border */
			if (dc!=null&&dc.isSelected()&&c instanceof JLabel) {
					((JLabel)c).setBorder(new IncompleteBorder(true, true, true, true, 2, Color.BLACK));
			}
		
			
			/* Selected Row */
			DataRow selectedRow = this.getRowAt(row);
			// Backgrounds, in order: a selected row is light gray. Otherwise a row with a desired
			// color (such as the yellow from mousePressed) uses it when none of its cells are
			// selected. If some are selected, selected cells are gray and the rest keep the row
			// color. The check below then turns any selected cell gray whatever the row state.
			if(selectedRow != null && selectedRow.isSelected()) {
					if(c instanceof JLabel){
						((JLabel)c).setOpaque(true);
						((JLabel)c).setBackground(Color.LIGHT_GRAY);
					}		
			/* Desired Color */
			} else if (selectedRow != null && selectedRow.getDesiredColor() != null && getRowAt(row).getSelectedCells().size() == 0){
				if(c instanceof JLabel){
				((JLabel)c).setOpaque(true);
				((JLabel)c).setBackground(selectedRow.getDesiredColor());
				}
			} 
			else if (selectedRow != null && selectedRow.getDesiredColor() != null && getRowAt(row).getSelectedCells().size() != 0){
					if(c instanceof JLabel){	
						((JLabel)c).setOpaque(true);

						if(isCellSelected(row, column))
							((JLabel)c).setBackground(Color.LIGHT_GRAY);
						else ((JLabel)c).setBackground(selectedRow.getDesiredColor());
					}					
				
			} 
		
			
		    /* Highlighting selected cells */
			
			if(this.isCellSelected(row, column)&&c instanceof JLabel){
				((JLabel)c).setOpaque(true);
				((JLabel)c).setBackground(Color.LIGHT_GRAY);
			}
		
			
			
			return c;
		}

		/* This method gets the datarow from the table model based on the passed in row index 
		 * @see net.lanmerex.icelib.ui.dataEditor.GenericTable#getRowAt(int)
		 */
		public DataRow getRowAt(int row) {
			// Rows come from the model; the view index is passed unchanged.
			return getDataModel().getRowAt(row);
		}
		
		public AttributeViewTableModel getDataModel() {
			// Valid while the model is the AttributeViewTableModel given to the constructor.
			return (AttributeViewTableModel)this.getModel();
		}
		
		@Override
		public void setValueAt(Object value, int row, int column) {
			// An editor hands back plain values such as a String; these are written into the
			// existing DataCell rather than replacing it. Example: a cell holding "5" and an edit
			// "5" change nothing; an edit "6" calls updateCell. DataCell values go straight to the
			// superclass.
			Object obj = this.getValueAt(row, column);
			
			if(obj instanceof DataCell && !(value instanceof DataCell)) {
				DataCell d = (DataCell)obj;
				
				String newData = value.toString();
				
				if(d.getData() != null) {
					if(!d.getData().equals(newData)) {
						this.updateCell(row, column, d, newData);
					}
				} else {
					if(newData != null) {
						this.updateCell(row, column, d, newData);
					}
				}
			} else {
				super.setValueAt(value, row, column);
			}
		}

		
		/**
		 * Sets the new text, then gives an EditableCell both old and new values so it can react to
		 * the change.
		 */
		private void updateCell(int row, int column, DataCell dataCell, String newData) {
			String oldData = dataCell.getData();
			if(oldData == null || !oldData.equals(newData)) {
				dataCell.setData(newData);
				if(dataCell instanceof EditableCell) {
					((EditableCell)dataCell).dataChanged(oldData, newData);
				}
			}
		}
		
		public static String getHyperlinkValue(String s) {
			// Puts s both in the href and as the link text of an HTML snippet, which Swing labels
			// render as a link.
			return "<html><a href=\"" + s + "\">" + s + "</a><html>";
		}
		
		/**
		 * Defines if a cell value is editable by checking if the backend DataCell value is an instance of EditableCell
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			// Only EditableCell values can be edited, so edits reach setValueAt only for those
			// cells.
			return getValueAt(row, column) instanceof EditableCell;
		}
		
		@Override
		public boolean getScrollableTracksViewportHeight() {
			// The table stretches to fill the viewport whenever its rows are shorter than the
			// viewport.
			return this.getPreferredSize().height < this.getParent().getHeight();
		}
		
		@Override
		public void updateTable() {
			this.repaint();
			this.revalidate();
		}

		@Override
		public void reloadTable() {
			// The model refreshes first, then the view repaints. The options model then has column
			// 0 re-sorted in the direction of the last header click.
			getDataModel().updateTable();
			updateTable();
			
			//Need to apply a sort to the options column
			if(this.getModel() instanceof AttributesTableModel)
				sortAllRowsBy((DefaultTableModel) this.getModel(), 0, !sortFlag);
		}
	
		/**
		 * Drag selection: dragging over the first column adds the row under the pointer to the
		 * selection without clearing earlier rows. Dragging outside the cells clears this model's
		 * selection.
		 */
		class MouseMotionAdapter implements MouseMotionListener{
			private AttributeTable table;
			
				public MouseMotionAdapter(AttributeTable table){
					this.table = table;	
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					
					int col = columnAtPoint(e.getPoint());
					int row = rowAtPoint(e.getPoint());
			
					GenericTableModel model = getDataModel();
					// The model is registered on each drag, as mousePressed does, before
					// clearAllSelectedExcept is asked to keep its selection.
					SelectionFactory.getInstance().registerModel(model);
					
					if ((col >= getColumnCount()) || (row >= getRowCount())||col<0||row<0)
						model.deSelectAll();
					else { 
					if (col == 0) { // Only care about first column for selection
						DataRow dr = getRowAt(row);
						// The latest dragged row becomes the anchor that shift-click ranges in
						// mousePressed start from.
						model.setOriginalRowSelectionIndex(row);
						dr.setSelected(true);
						SelectionFactory.getInstance().clearAllSelectedExcept(model);
						
					 }
					}
					updateTable();
				}

				@Override
				public void mouseMoved(MouseEvent e) {
			
					
				}
			
		}
		
		/**
		 * Handles clicks and left-button presses on cells: context menus, clickable cells, row and
		 * range selection, and yellow marking of matching rows.
		 */
		class CellMouseListener implements MouseListener {

			private AttributeTable table;

			public CellMouseListener(AttributeTable table) {
				this.table = table;
			}

			@Override
			public void mouseClicked(MouseEvent e) {	
				
				GenericTableModel model = getDataModel();
						
				int col = columnAtPoint(e.getPoint());
				int row = rowAtPoint(e.getPoint());
				// A double click in a priorities model marks the cell selected, which
				// prepareRenderer draws with a black border.
				if ((model instanceof PrioritiesTableModel)
						&& (e.getClickCount() == 2) && (row != -1) && (col != -1)) {

					DataCell dc = (DataCell) getValueAt(row, col);
					dc.setSelected(true);
				}

				// The collector groups the model's actions by their text and reloads this table
				// after running them.
				if (e.getButton() == e.BUTTON3) {
					
					ActionCollector ac = new ActionCollector(table);
					model.populateRightClickMenu(ac);
				
					/* Leverage excel adapters copy/paste capabilities in right click */
					if (AttributeTable.this.isCellSelected(row, col) && table.getRowAt(row).isSelected() == false) {
						
						JPopupMenu menu = ac.getPopupMenu();
						if (menu == null) {
							menu = new JPopupMenu();
						}
						JMenuItem menuItem=new JMenuItem("Copy ");
						
						menuItem.addActionListener(excAdp) ;
						
						menu.add(menuItem);
						JMenuItem menuItem3=new JMenuItem("Paste ");
						menuItem3.addActionListener(excAdp);
					    
						menu.add(menuItem3);
						if (menu != null) {
							menu.show(e.getComponent(), e.getX(), e.getY());
						}
					}else {
						JPopupMenu menu = ac.getPopupMenu();
						if (menu != null) {
							menu.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}

				// For any button, a click inside the cells is passed on to a ClickableCell; then
				// the view repaints.
				if ((col >= getColumnCount()) || (row >= getRowCount())||col<0||row<0) {
				} else {
					DataCell dc = (DataCell) getValueAt(row, col);
					if (dc instanceof ClickableCell) {
						((ClickableCell) dc).cellClicked(e);
					}
				}

					updateTable();

			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Only the left button changes selection here.
				if (e.getButton() == e.BUTTON1) {

				int col = columnAtPoint(e.getPoint());
				int row = rowAtPoint(e.getPoint());

				GenericTableModel model = getDataModel();
				SelectionFactory.getInstance().registerModel(model);

				if ((col >= getColumnCount()) || (row >= getRowCount())||col<0||row<0){
					model.deSelectAll();
					
				}else {
					DataCell dc = (DataCell) getValueAt(row, col);
					if (dc != null) {
						// Recorded before any clearing; a shift-click extends a range only if this
						// model already had selected rows.
						boolean priorSelection = model.getSelectedRows().size() > 0;

						/* Do not reset all cells if holding down CTRL or SHIFT key */
						if (!(e.isControlDown()) && !(e.isShiftDown()))
							SelectionFactory.getInstance().deSelectAll();

						/*
						 * set all cell between shift click, but only if a row
						 * has been previously selected
						 */
						if (priorSelection && e.isShiftDown()) {
							// Selects from the anchor row to the clicked row, e.g. anchor 2 and a
							// click on row 5 pass (2, 5).
							model.setRowSelected(
									model.getOriginalRowSelectionIndex(), row);
						}

						DataRow dr = getRowAt(row);
						
						// When two or more rows match the pressed row, each is colored yellow. The
						// color stays after the press and is drawn whenever the row itself is not
						// selected.
						Vector<DataRow> droppable = ((AttributeViewTableModel)model).matches(null,dr);
						if (droppable.size() >= 2) {
							for (DataRow dor : droppable) {
								dor.setDesiredColor(Color.YELLOW);
							}

						} 
						
						/* Select Entire Row When Column Is First Column */
						if (dr != null && col == 0) { // Only care about first
														// column for selection
							model.setOriginalRowSelectionIndex(row);
							// A press in the first column selects the whole row, makes it the new
							// anchor, and clears selections held by other registered models.
							dr.setSelected(true);
							SelectionFactory.getInstance().clearAllSelectedExcept(model);
						}
					}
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
