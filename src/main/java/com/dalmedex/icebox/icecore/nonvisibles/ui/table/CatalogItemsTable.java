/*
 * JTable that shows catalog items as rows of PaintableTableCell values, all drawn by one shared
 * WrappableTableRenderer. Selection made with the mouse is copied into each row item's
 * IceSelectionProvisoryAspect, then the solution fires selection events through ICEEventQueue;
 * syncSelection goes the other way and clears table selection for rows whose aspect disagrees. Row
 * heights are recomputed on component resize and on row-level model changes, using text-length
 * estimates, with category rows sized on their own. resetDefaultColumnWidths picks preferred
 * column widths from the cell type found in the second row.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.table;

import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.PaintableTableCategory;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.CatalogItemAttributeCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.CatalogItemCategoryCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.ImageIconCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.IntegerCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.NumericCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.PaintableTableCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.TextCell;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;

public class CatalogItemsTable extends JTable
{
	/**
	 * Sizes are in pixels; the padding values are per-character estimates used by getNeededHeight
	 * and setCategoryRowHeight.
	 */
	private static final int TEXT_DEFAULT_WIDTH = 300;
	private static final int EMPTY_DEFAULT_WIDTH = 75;
	private static final int NUMERIC_DEFAULT_WIDTH = 75;
	private static final int ICON_DEFAULT_WIDTH = 165;
	private static final int MIN_ROW_HEIGHT = 55;
	private static final int CATEGORY_ROW_HEIGHT = 35;
	private static final int CHARACTER_WIDTH_PADDING = 6;
	private static final int CHARACTER_HEIGHT_PADDING = 30;
	private static final int CATEGORY_CHARACTER_PADDING = 22;
	private static final int CATEGORY_CHARACTER_HEIGHT_PADDING = 30;
	/**
	 * One instance serves every cell and also estimates text heights in updateRowHeights.
	 */
	protected WrappableTableRenderer renderer; 
	/**
	 * True only while processMouseEvent is running with that key held.
	 */
	private boolean ctrlDown = false;
	private boolean shiftDown = false;
	/**
	 * Gates the selection listener so only selection changes made during a mouse event reach the
	 * solution.
	 */
	private boolean userSelection = false;
	private List<PaintableTableCategory> categoryRows = new ArrayList<PaintableTableCategory>();
	/**
	 * Read and written only through getColumnWidthChanged and setColumnWidthChanged.
	 */
	private boolean isColumnWidthChanged;

	public CatalogItemsTable(TableModel dm, final Solution solution)
	{
		super(dm);
		
		renderer = new WrappableTableRenderer(); 
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Component resizes trigger a full row-height pass.
		addComponentListener(new ComponentAdapter()
		{
		    public void componentResized(ComponentEvent e)
		    {
				updateRowHeights();
		    }
		});
		
		getColumnModel().addColumnModelListener(new TableColumnWidthListener(this));
		
		// This turns off auto resize mode
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// For each view row, pushes its selected state into the item's aspect, then schedules one
		// fireSelectionEvents call on the ICE queue.
		getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent arg0)
			{
				if(userSelection)
				{
					// Makes unSelectAll and clearPickedEntities run at most once per event, and
					// only when some row is selected; with no row selected every aspect is just
					// set false.
					boolean cleared = false;
					for(int r = 0; r < getRowCount(); r++)
					{
						if(isRowSelected(r))
						{
							// Without Ctrl or Shift, the solution's selection and picked entities
							// are cleared once, before the first selected row is marked.
							if(!ctrlDown && !shiftDown && !cleared)
							{
								solution.unSelectAll();
								solution.clearPickedEntities();
								cleared = true;
							}
		
							selectRow(r, true);
						}
						else
						{
							selectRow(r, false);
						}
					}
	
					// Scheduled on every user-driven selection event, even if no aspect changed.
					ICEEventQueue.scheduleEvent(new IceQueueExecutable()
					{
						public void executeTask()
						{
							solution.fireSelectionEvents();
						}
					});
				}
			}
		});
	}
	
	public void setUserSelection(boolean use)
	{
		userSelection = use;
	}
	
	/**
	 * The flags are set before super so the selection listener, which runs inside super's
	 * handling, sees them; they are reset afterwards so keyboard or programmatic selection changes
	 * are not copied to the aspects.
	 */
	protected void processMouseEvent(MouseEvent e)
	{
		setUserSelection(true);
		
		if(e.isControlDown())
			ctrlDown = true;
		
		if(e.isShiftDown())
			shiftDown = true;
		
		super.processMouseEvent(e);
		
		ctrlDown = false;
		shiftDown = false;
		
		setUserSelection(false);
	}
	
	/**
	 * removeSelectionInterval only deselects, so a row whose aspect is selected but whose row is
	 * not stays unselected. The queued change fires the selection listener, which leaves aspects
	 * alone unless userSelection is true at that time.
	 */
	public void syncSelection()
	{
		for(int r = 0; r < getRowCount(); r++)
		{
			CustomizableCatalogItem catalogItem = getItemAtRow(r);
			if(catalogItem != null)
			{
				IceSelectionProvisoryAspect selection = catalogItem.getAspect(IceSelectionProvisoryAspect.class);
				if(selection != null)
				{
					// There is a mismatch
					if(selection.isSelected() != isRowSelected(r))
					{
						// Update the selection later on the event dispatch thread
						final int row = r;
						// The row index is captured now and used later, after any row changes in
						// between.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								getSelectionModel().removeSelectionInterval(row, row); 
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Rows with no item or no aspect are skipped without error.
	 */
	private void selectRow(int r, boolean value)
	{
		CustomizableCatalogItem catalogItem = getItemAtRow(r);
		
		if(catalogItem != null)
		{
			IceSelectionProvisoryAspect selection = catalogItem.getAspect(IceSelectionProvisoryAspect.class);
			if(selection != null)
			{
				selection.setSelected(value);
			}
		}
	}
	
	// Returns null when the view and model row counts differ or the row has no catalog item
	public CustomizableCatalogItem getItemAtRow(int row)
	{
		// Only model column 0 is read; any cell there that is not a CatalogItemAttributeCell
		// yields null.
		if(getModel().getRowCount() == getRowCount())
		{
			PaintableTableCell attrCell = (PaintableTableCell)getModel().getValueAt(convertRowIndexToModel(row), 0);
			if(attrCell instanceof CatalogItemAttributeCell)
			{
				return ((CatalogItemAttributeCell)attrCell).getCellOwner();
			}
		}
		
		return null;
	}
	
	public boolean getColumnWidthChanged()
	{
		return isColumnWidthChanged;
	}
	
	public void setColumnWidthChanged(boolean changed)
	{
		isColumnWidthChanged = changed;
	}
	
	/**
	 * super runs first so the view reflects the change before heights are measured; a negative
	 * first row (TableModelEvent.HEADER_ROW, used for structure changes) skips the height pass.
	 */
	public void tableChanged(TableModelEvent e)
	{
		super.tableChanged(e);
		
		if(e.getFirstRow() >= 0)
		{
			updateRowHeights();
		}
	}
	
	/**
	 * All non-category rows get one shared height: the largest getNeededHeight over every cell,
	 * never below MIN_ROW_HEIGHT. Loop bounds come from the model while getValueAt and getColumn
	 * take view indices.
	 */
	public void updateRowHeights()
	{
	    TableModel dataModel = getModel();
	    int rows = dataModel.getRowCount();
	    int cols = dataModel.getColumnCount();
	    int height = MIN_ROW_HEIGHT;
				    
		if(rows > 0 && cols > 0)
		{
			for (int j=0; j<rows; j++)
			{
				for (int i=0; i<cols; i++)
				{
					int width = getColumnModel().getColumn(i).getWidth();
					Object obj = getValueAt(j, i);
					
					int thisHeight = renderer.getNeededHeight(obj, width);
					if(thisHeight > height)
						height = thisHeight;
				}
		    }
	
			// apply the sizes 
			for (int j=0; j<rows; j++)
			{
				Object obj = getValueAt(j, 0);
				// A row counts as a category row when its first view column holds a
				// CatalogItemCategoryCell.
				if(obj instanceof CatalogItemCategoryCell)
					setCategoryRowHeight(j, obj);
				else{
					setRowHeight(j, height);
				}
			}
		}
	}
	
	private void setCategoryRowHeight(int row, Object obj)
	{
		String columnText = obj.toString();
		// The division is integer before the float cast: 30 characters give 30*22/300 = 2, plus .5
		// truncates to 2, times 30 is 60, above 35, so the row is 60 high; 10 characters give 0
		// and fall back to 35.
		int height = (int) ((float) (columnText.length() * CATEGORY_CHARACTER_PADDING / getColumnModel().getColumn(convertColumnIndexToModel(convertColumnIndexToView(0))).getWidth()) + .5);
		height = height * CATEGORY_CHARACTER_HEIGHT_PADDING;
		
		if(height > CATEGORY_ROW_HEIGHT)
			setRowHeight(row, height);
		else
			setRowHeight(row, CATEGORY_ROW_HEIGHT);
	}
	
	/**
	 * Every cell and column class uses the same renderer, whatever its type.
	 */
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		return renderer;
	}
	
	public TableCellRenderer getDefaultRenderer(Class<?> columnClass)
	{
		return renderer;
	}
	
	/**
	 * Takes view indices and converts both to model indices before reading.
	 */
	private PaintableTableCell getCell(int row, int col)
	{
		return (PaintableTableCell)getModel().getValueAt(convertRowIndexToModel(row), convertColumnIndexToModel(col));
	}
	
	/**
	 * Needs at least two rows because column type is sampled from view row 1; with fewer rows
	 * widths are left unchanged.
	 */
	public void resetDefaultColumnWidths(double rowsPerAlas)
	{
		if(getRowCount() >= 2)
		{ 
			TableColumnModel tcm = getColumnModel();
	    	int cols = getColumnCount();
	    	
			for(int i=0; i < cols; i++)
			{
				TableColumn column = tcm.getColumn(i);
				
				PaintableTableCell cell = getCell(1, i);
				if(cell instanceof ImageIconCell) 
				{
					column.setPreferredWidth(ICON_DEFAULT_WIDTH);
				}
				else if(cell instanceof NumericCell || cell instanceof IntegerCell) 
				{
					column.setPreferredWidth(NUMERIC_DEFAULT_WIDTH);
				}
				else
				{
					// A column counts as empty when every non-category cell is blank after
					// trimming; then it gets 75 pixels instead of 300.
					boolean isEmpty = true;
					for(int row = 0; row < getRowCount(); row++)
					{
						PaintableTableCell testCell = getCell(row, i);
						
						if(testCell instanceof CatalogItemCategoryCell)
						{
							continue;
						}
						
						String value = (testCell.toString().trim());
						
						if("".equals(value))
						{
							continue;
						}
						
						isEmpty = false;
						break;
					}
					
					if(isEmpty)
					{
						column.setPreferredWidth(EMPTY_DEFAULT_WIDTH);
					}
					else
					{
						column.setPreferredWidth(TEXT_DEFAULT_WIDTH);
					}
				}
			}
		}
	}
	
	protected static class WrappableTableRenderer extends DefaultTableCellRenderer 
	{
		public WrappableTableRenderer()
		{
		}
		
		/**
		 * Only TextCell values are estimated; other values return MIN_ROW_HEIGHT. For 120
		 * characters in a 300-pixel column, 720/300 is 2, so the height is 60. Text shorter than
		 * one line gives 0, which updateRowHeights ignores since it starts from MIN_ROW_HEIGHT.
		 */
		public int getNeededHeight(Object obj, int width)
		{
			int thisHeight = MIN_ROW_HEIGHT;
		
			String columnText = "";
			if(obj instanceof TextCell)
			{
				columnText = obj.toString();
				thisHeight = (int) ((float) (columnText.length() * CHARACTER_WIDTH_PADDING / width) + .5);
				thisHeight = thisHeight * CHARACTER_HEIGHT_PADDING;
			}

			return thisHeight;
		}
		
		/**
		 * Text cells get a new JTextPane on each call, while image cells reuse the cell's own
		 * label. Category cells return early, so they keep their fixed blue background even when
		 * selected.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component comp = null;
			
			if(value instanceof ImageIconCell)
			{
				comp = ((ImageIconCell) value).getLabelIconForTable();
			}
			else if(value instanceof CatalogItemCategoryCell)
			{
				comp = buildCategoryCellComponent(value, column);
				comp.setBackground(new Color(201, 223, 242));
				
				return comp;
			}
			else
			{
				comp = buildCellComponent(value);
			}

			if(isSelected) 
			{
				comp.setBackground(table.getSelectionBackground());
				comp.setForeground(table.getSelectionForeground());
			} 
			else
			{ //Unselected
				comp.setBackground(table.getBackground());
				comp.setForeground(table.getForeground());
			}

			return comp;
		}
		
		/**
		 * Builds a JTextPane cell for a category row; only the first column shows the text.
		 */
		private Component buildCategoryCellComponent(Object value, int column)
		{
			JTextPane pane = new JTextPane();
			
			if(column == 0)
			{
				// The leading newline lowers the text one line; the negative space above offsets
				// it.
				pane.setText("\n" + value.toString());
			}
			else
			{
				pane.setText("");
			}
			
			StyledDocument doc = pane.getStyledDocument();
			SimpleAttributeSet attr = new SimpleAttributeSet();
			
			StyleConstants.setFontSize(attr, 18);
			StyleConstants.setBold(attr, false);
			StyleConstants.setAlignment(attr, StyleConstants.ALIGN_CENTER);
			StyleConstants.setBackground(attr, new Color(201, 223, 242));
			StyleConstants.setSpaceAbove(attr, -7); // offsets the newline at the beginning
			
			// Applies to the whole document; false merges these attributes with the existing ones
			// instead of replacing them.
			doc.setParagraphAttributes(0, doc.getLength(), attr, false);
			
			return pane;
		}
		
		private Component buildCellComponent(Object value)
		{
			JTextPane pane = new JTextPane();
			// Unlike category cells, no space-above offset is set, so the full blank first line
			// stays above the text.
			pane.setText("\n" + value.toString());
			StyledDocument doc = pane.getStyledDocument();
			SimpleAttributeSet attr = new SimpleAttributeSet();
			
			StyleConstants.setAlignment(attr, StyleConstants.ALIGN_CENTER); 
			
			doc.setParagraphAttributes(0, doc.getLength(), attr, false);
			
			return pane;
		}
	}
}
