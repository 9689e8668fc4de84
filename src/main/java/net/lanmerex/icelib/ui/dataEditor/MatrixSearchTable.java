/*
 * A Swing data table over a MatrixSearchTableModel whose cell values are DataCell objects.
 * Clicking a header sorts the model's rows in place by that column, and each click flips the
 * direction. The renderer colors each cell by its attribute valid state, and text edits are
 * written into the existing DataCell rather than replacing it. Find keys open a search bar or
 * dialog through IceSearchFactory. The inner CellMouseListener handles right-click menus,
 * clickable cells and row selection with a shift-click anchor.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.cell.ClickableCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableCell;
import net.lanmerex.icelib.ui.dataEditor.columnGroup.GroupableTableHeader;
import net.lanmerex.icelib.ui.icesearch.IceSearchFactory;
import net.lanmerex.icelib.ui.icesearch.IceTableSearchable;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.SearchFactory;
import org.jdesktop.swingx.Searchable;
import org.jdesktop.swingx.UIAction;
import org.jdesktop.swingx.decorator.AlternateRowHighlighter;
import org.jdesktop.swingx.decorator.HighlighterPipeline;
import org.jdesktop.swingx.util.Utilities;

public class MatrixSearchTable extends JXTable implements MouseListener
{
	private static final long serialVersionUID = -5353273282369129580L;

	/**
	 * Direction passed as "ascending" to the next sort; it starts true, so the constructor sorts
	 * ascending, and every header click flips it.
	 */
	private boolean sortFlag = true;
	
	/**
	 * View index of the last clicked header column; reloadTable converts it to a model index
	 * before sorting.
	 */
	private int sortViewCol = 0;

	private boolean sortIgnoreCase = true;

	public MatrixSearchTable(MatrixSearchTableModel m)
	{
		this(m, true);
	}
	
	/**
	 * The model gets a back-reference to the table before anything else. The header listener and
	 * SortedHeaderRenderer must be attached to the header that createDefaultTableHeader built
	 * during super(m).
	 */
	public MatrixSearchTable(MatrixSearchTableModel m, boolean ignoreCase)
	{
		super(m);

		sortIgnoreCase = ignoreCase;
		
		m.setTable(this);
		this.setBackground(Color.decode("#eeeee2"));
		this.setOpaque(true);
		CSVReportFrame.checkWindowsVistaIssues(this);
		
		JTableHeader header = getTableHeader();

		header.addMouseListener(this);

		header.setDefaultRenderer(new SortedHeaderRenderer(this, 0));
		
		initSearchable();
		
		this.setRowSelectionAllowed(true);
		this.addMouseListener(new CellMouseListener(this));
		
		// With auto-create off, the fireTableStructureChanged call after each sort does not
		// rebuild the column model, so column widths, order and groups survive a sort.
		this.setAutoCreateColumnsFromModel(false);
		this.setCellSelectionEnabled(true);
		
		// The model itself is the drop listener, so drops onto the table go to it.
		this.setDropTarget(new DropTarget(this, m));
		
		HighlighterPipeline  pipeline = new HighlighterPipeline();
		pipeline.addHighlighter(AlternateRowHighlighter.quickSilver);
		
		this.setHighlighters(pipeline);
		
		this.setColumnControlVisible(true);
		// JXTable's own sorting is off, so only the header click sorts, by reordering the model's
		// data vector.
		this.setSortable(false);
		
		sortAllRowsBy((DefaultTableModel) this.getModel(), sortViewCol, sortFlag, sortIgnoreCase);
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * Sorts DefaultTableModel's live data vector in place with ColumnSorter, then fires a
	 * structure change so every view re-reads the rows.
	 */
	public void sortAllRowsBy(DefaultTableModel model, int colIndex, boolean ascending, boolean ignoreCase)
	{
		Vector data = model.getDataVector();
		Collections.sort(data, new ColumnSorter(colIndex, ascending, ignoreCase));
		model.fireTableStructureChanged();
	}
	
	public void sortAllRowsBy(DefaultTableModel model, int colIndex, boolean ascending)
	{
		sortAllRowsBy(model, colIndex, ascending, this.sortIgnoreCase);
	}

	// Mouse listener for the table header
	public void mouseClicked(MouseEvent e)
	{
		// getColumnIndexAtX gives -1 to the right of the last column, and such clicks are ignored;
		// the second event of a double-click has count 2 and is ignored too.
		TableColumnModel colModel = this.getColumnModel();
		sortViewCol = colModel.getColumnIndexAtX(e.getX());
		
		if ((e.getClickCount() == 1) && (sortViewCol != -1))
		{
			((SortedHeaderRenderer)this.getTableHeader().getDefaultRenderer()).setSortColumn(sortViewCol);
			
			((SortedHeaderRenderer)this.getTableHeader().getDefaultRenderer()).setReversed(sortFlag);
			
			// The renderer received the flag before this flip. Example: with sortFlag true the
			// renderer is set reversed, the flag becomes false, and reloadTable sorts descending.
			sortFlag =! sortFlag;
			
			reloadTable();
		}
	}
	
	protected String getToolTipText(int row, Component cellRendererComponent, DataCell currentCellData) 
	{
		return currentCellData.getToolTipText();
	}

	/**
	 * Runs after super, so these colors override the highlighters. NONE gives gray (dark gray when
	 * selected), BLANK gives light blue (darker when selected), and INHERITED gives blue text
	 * (white when selected); other states keep super's colors. Every cell value must be a non-null
	 * DataCell.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component c = super.prepareRenderer(renderer, row, column);
		DataCell currentCellData = (DataCell) this.getValueAt(row, column);
		
		if (currentCellData.getAttributeValidState() == DataCell.AttributeValidState.NONE)
		{
			c.setBackground(Color.gray);

			if (this.isCellSelected(row, column))
			{
				c.setBackground(Color.darkGray);
			} 
		} else if (currentCellData.getAttributeValidState() == DataCell.AttributeValidState.BLANK)
		{
			c.setBackground(Color.decode("#C3D4E8"));
			if (this.isCellSelected(row, column))
			{
				c.setBackground(Color.decode("#C3D4E8").darker());
			}
		} else if (currentCellData.getAttributeValidState() == DataCell.AttributeValidState.INHERITED)
		{
			c.setForeground(Color.blue);
			if (this.isCellSelected(row, column))
			{
				c.setForeground(Color.white);
			}

		}
		
		return c;
	}
	
	/**
	 * Passes the row index through unchanged to the model.
	 */
	public DataRow<?> getRowAt(int rowNum)
	{
		return this.getDataModel().getRowAt(rowNum);
	}

	public MatrixSearchTableModel getDataModel()
	{
		return ((MatrixSearchTableModel)this.getModel());
	}
	
	/**
	 * When the current value is a DataCell and the new one is not, as with an editor's string,
	 * only the cell's data changes and the cell object stays. Example: data "a" and input "a" does
	 * nothing, input "b" calls updateCell. aValue must be non-null because of toString.
	 */
	public void setValueAt(Object aValue, int row, int column)
	{
		Object obj = this.getValueAt(row, column);
		if (obj instanceof DataCell && !(aValue instanceof DataCell))
		{
			DataCell dCell = (DataCell) obj;
			String value = aValue.toString();
			
			if (dCell.getData() != null)
			{
				if (!dCell.getData().equals(value))
					updateCell(row, column, dCell, value);
			} else
			{
				if (value != null)
				{
					updateCell(row, column, dCell, value);
				}
			}
		} else
			super.setValueAt(aValue, row, column);
	}

	/**
	 * Sets the data first, then gives an EditableCell both old and new values, so its handler sees
	 * the value already changed.
	 */
	private void updateCell(int row, int column, DataCell dCell, String value)
	{
		String oldValue = dCell.getData();
		if (oldValue ==  null || !oldValue.equals(value))
		{
			dCell.setData(value);
			if (dCell instanceof EditableCell)
				((EditableCell)dCell).dataChanged(oldValue, value);
		}
	}

	/**
	 * Wraps the url in an HTML anchor, using it as both target and text, so Swing components that
	 * render HTML show it as a link.
	 */
	public static String getHyperlinkValue(String url)
	{
		return "<html><a href=\"" + url + "\">" + url + "</a><html>";
	}

	/**
	 * Column is a view index: the first view column is never editable, and neither is a cell whose
	 * state is NONE.
	 */
	public boolean isCellEditable(int row, int column) 
	{
		if(column == 0)
			return false; 
		else
		{
			if (((DataCell) getValueAt(row, column)).getAttributeValidState() == DataCell.AttributeValidState.NONE)
				return false;
			else
				return true;
		}
	}

	/**
	 * Stretches the table to fill a taller viewport, so the table background covers the empty
	 * area. The table must have a parent.
	 */
	public boolean getScrollableTracksViewportHeight()
	{
		return getPreferredSize().height < getParent().getHeight();
	}
	
	public void updateTable()
	{
		this.repaint();
		this.revalidate();
	}

	/**
	 * Refreshes the model, repaints, then re-sorts with the current settings. The comparator works
	 * on model rows, so the view column is converted: if model column 2 sits at view position 0,
	 * clicking it sorts by column 2.
	 */
	public void reloadTable()
	{
		((MatrixSearchTableModel)this.getModel()).updateTable();
		updateTable();
		sortAllRowsBy(((DefaultTableModel) this.getModel()), convertColumnIndexToModel(sortViewCol), sortFlag, sortIgnoreCase);
	}


	@Override
	protected JTableHeader createDefaultTableHeader()
	{
		return new GroupableTableHeader(columnModel);
	}	
	
	/**
	 * Both keys are bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they still work while a
	 * child such as a cell editor has focus. "findBar" uses getSearchAccelerator and "find" uses
	 * SearchFactory's accelerator.
	 */
	private void initSearchable() {
        ActionMap acm = getActionMap();
        acm.put("findBar", new Actions("findBar"));
        acm.put("find", new Actions("find"));
        KeyStroke findBar = getSearchAccelerator();
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(findBar, "findBar");
        KeyStroke find = SearchFactory.getInstance().getSearchAccelerator();
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(find, "find");
    }

    /**
     * Opens a FindBar to search in this table.
     */
    protected void findBar() {
        IceSearchFactory.getInstance().showFindInput(this, getSearchableBar());
    }

    /**
     * Opens a FindDialog to search in this table.
     */
    protected void find() {
        IceSearchFactory.getInstance().showFindInput(this, getSearchable());
    }

    /**
     * Returns a Searchable for searching in this table.
     * 
     * @return
     */
    public Searchable getSearchable() {
        // Created lazily on first use. The dialog path uses this object and the bar path uses
        // searchableModel, so the two do not share a Searchable.
        if (searchable == null) {
            searchable = new IceTableSearchable(this);
        }
        return searchable;
    }

    /**
     * Returns the accelerator of the Action to invoke the FindBar.
     * 
     * @return
     */
    public KeyStroke getSearchAccelerator() {
    	// Swingx parses "S-F" as shift+F; if parsing yields null, the same stroke is built
    	// directly.
    	String findKey = "F";
        KeyStroke keyStroke = Utilities.stringToKey("S-" + findKey);
        if (keyStroke == null)
            keyStroke = KeyStroke.getKeyStroke("shift F");
        return keyStroke;
    }

    /**
     * Returns a Searchable for searching in this table's model.
     * 
     * @return
     */
    public Searchable getSearchableBar() {
        if (searchableModel == null) {
            searchableModel = new IceTableSearchable(this);
        }
        return searchableModel;
    }

    protected Searchable searchableModel;

    /**
     * Sets the factory's find-bar flag before opening, so the same showFindInput call is told
     * which form to use.
     */
    private class Actions extends UIAction
    {
        Actions(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            if ("findBar".equals(getName())) {
            	IceSearchFactory.getInstance().setUseFindBar(true);
                findBar();
            } else if ("find".equals(getName())) {
            	IceSearchFactory.getInstance().setUseFindBar(false);
                find();
            }
        }
    };	
    
 /**
  * A non-static inner listener; the table passed in is the enclosing table, which the methods also
  * reach through MatrixSearchTable.this.
  */
 class CellMouseListener implements MouseListener
 {
	 public CellMouseListener(MatrixSearchTable table)
	 {
		 this.table = table;
	 }
	 
	private MatrixSearchTable table;

	public void mouseClicked(final MouseEvent e) 
     { 
		MatrixSearchTableModel model = MatrixSearchTable.this.getDataModel();
		if(model == null)
		{
			return;
		}

		JPopupMenu p = null;
        int column = columnAtPoint(e.getPoint());
		int row = rowAtPoint(e.getPoint());
	    
		// On a right click the model fills an action collector and the popup is shown at the click
		// point if one was built; with no model columns the method returns early. After the popup,
		// the click still goes on to the cell handling below.
		if (e.getButton() == MouseEvent.BUTTON3)
		{
			ActionMatrixSearchCollector matrixCollector = 
				new ActionMatrixSearchCollector(this.table);


			if (model.getColumnCount() < 1)
				return;

            model.populateRightClickMenu(matrixCollector);
            
			p = matrixCollector.getPopupMenu();

			if(p != null)
			{
				p.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		
		// rowAtPoint and columnAtPoint return -1 outside any cell, so both indexes are checked
		// before the cell is read.
		if(column < MatrixSearchTable.this.getColumnCount() && 
		   row < MatrixSearchTable.this.getRowCount() &&
		   column >= 0 && row >=0	
				)
		{
			DataCell value = (DataCell) MatrixSearchTable.this.getValueAt(row, column);
			if (value instanceof ClickableCell)
			{
				((ClickableCell)value).cellClicked(e);
			}			
		}
		
		MatrixSearchTable.this.updateTable();
     }

	/**
	 * Adds the attribute's key to the option with the literal "null_option" and a null value,
	 * passing the MatrixViewFrame instance.
	 */
	public void setOptionAndAttribute(OptionObject option, AttributeProxy attribute)
	{
		option.addAttributeFromEditor(attribute.getKey(), "null_option", null, MatrixViewFrame.getInstance());
	}
	
    public void mousePressed(MouseEvent e) 
    {
       if(e.getButton() == MouseEvent.BUTTON1)
       {
    	   // Select the whole row when clicking on the first model column
    	   int column = columnAtPoint(e.getPoint());
    	   int row = rowAtPoint(e.getPoint());
    	   // Converting to a model index makes a press on the first model column select the whole
    	   // row even after that column has been moved.
    	   int modelColumnIndex = MatrixSearchTable.this.convertColumnIndexToModel(column);
    	   
    	   if(e.getClickCount() == 1 && modelColumnIndex == 0)
    	   {
    		   this.table.setColumnSelectionInterval(0, this.table.getColumnModel().getColumnCount()-1);
    	   }
    	   
    	   MatrixSearchTableModel model = MatrixSearchTable.this.getDataModel();
    	   if(column < MatrixSearchTable.this.getColumnCount() && 
		   row < MatrixSearchTable.this.getRowCount() &&
		   column >= 0 && row >=0)
    	   {
    		   DataCell dc = (DataCell)MatrixSearchTable.this.getValueAt(row, column);
    		   
    		   if(dc != null )
    		   {
	    		   // Read before the deselect below, so a shift-press still knows a selection
	    		   // existed.
	    		   boolean dataModelIsSelected = model.getSelectedRows().size() > 0 ? true : false;
    		       		    		   
	    		   if(!e.isControlDown() && !e.isShiftDown())
	    			   SelectionFactory.getInstance().deSelectAll();
	    		   
	    		   if(dataModelIsSelected)
	    		   {
	        		   if(e.isShiftDown())
	        		   {
	        			   // Shift extends from the stored anchor to the pressed row. Example:
	        			   // press row 2 so the anchor is 2, then shift-press row 5 to select rows
	        			   // 2 to 5; the anchor then becomes 5.
	        			   model.setRowSelected(model.getOriginalRowSelectionIndex(), row);
	        		   }
	    		   }
	    		   
	    		   DataRow<?> dr = MatrixSearchTable.this.getRowAt(row);
	    		   if(dr != null)
	    		   {
	    			   model.setOriginalRowSelectionIndex(row);
	    			   dr.setSelected(true);
	    		   }    			    		
    		   }
    	   }
    	   else
    	   {
    		   //Deselect all
    		   model.deSelectAll();
    	   }    		   
       }
     }

	public void mouseReleased(MouseEvent e) 
	{
		
	}

	public void mouseEntered(MouseEvent e) 
	{
		
	}

	public void mouseExited(MouseEvent e) 
	{
		
	}
	
 }

	/**
	 * Unknown indexes give a null attribute and are ignored; otherwise the key is printed to
	 * stdout and the prompt is set.
	 */
	public void setPromptOfAttribute(int attributeIndex, String readableName)
	{
		AttributeProxy attribute = getDataModel().getAttribute(attributeIndex);
		if (attribute != null)
		{
			System.out.println("Column[" + attributeIndex + "] : " + attribute.getKey());
			attribute.setPromptFromEditor(readableName);
		}
	}
}
