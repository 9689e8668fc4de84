/*
 * Builds a Swing table model in which each row is one option from a map keyed by id: column 0
 * holds the id, column 1 an editable description, and each later column one attribute proxy found
 * on any option, sorted. initialize fills columnIdentifiers and the static columnList side by
 * side, then populateData builds each row's cells through static factory methods. Those methods
 * pick a cell type from the proxy class and from whether the option owns the value, inherits it,
 * or gets it from a catalogue. Right-click actions run through operateSelectedArea, which walks
 * the selected rows and columns to add, remove, edit, copy, paste or re-bound values. The model
 * also tracks host entities selected in registered solutions, accepts drops onto rows and cells,
 * and exports the table as pipe-separated text. Much of the state is static, so the most recently
 * constructed instance is the one that registerSolution and the shared column list work against.
 */
package net.lanmerex.icelib.ui.dataEditor;

import com.mysql.jdbc.CommunicationsException;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import net.lanmerex.icelib.dataimport.SIFImportable;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.HangableHostInterface;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.BooleanAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.FloatAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.IntegerAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.IntersectionArmAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.DnD.DataEditorViewableTransferableTreeNode;
import net.lanmerex.icelib.ui.dataEditor.DnD.SIFImportableTransferableTreeNode;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownCellItem;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCellProvider;
import net.lanmerex.icelib.ui.dataEditor.cell.EditAttributeValueLinkCell;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDropDownDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.InheritedAttributeValueLinkCell;
import net.lanmerex.icelib.ui.dataEditor.cell.InheritedEditAttributeValueLinkCell;
import net.lanmerex.icelib.ui.dataEditor.columnGroup.ColumnGroup;
import net.lanmerex.icelib.ui.dataEditor.columnGroup.GroupableTableHeader;
import net.lanmerex.icelib.ui.dataEditor.optionview.EditAttributeViewable;
import net.lanmerex.icelib.ui.dataEditor.searchview.AttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.SnapshotVector;
import net.dalmedex.catalogs.authoring.tools.AssignPartDialog;
import net.dalmedex.catalogs.authoring.tools.CommandExecNewType;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Table model listing options as rows and their attributes as columns.
 */
public class MatrixSearchTableModel extends DefaultTableModel implements DropTargetListener, SelectionListener
{
    private static final long serialVersionUID = -6283638446913024575L;
    /**
     * Solution from the most recent selection event; executeAddPartAsAChild passes it to the
     * new-type command.
     */
    private static Solution solution;
    /**
     * Replaced on every selection change and holds only the selected entities that are
     * HangableHostInterface instances. Adding a part as a child requires exactly one entry here.
     */
    private static ArrayList<EntityObject> selected = new ArrayList<EntityObject>();
    /**
     * Solutions this model listens to; registerSolution and unregisterSolution keep each solution
     * in the list at most once.
     */
    private ArrayList<Solution> solutions = new ArrayList<>();
	/**
	 * Parallel to columnIdentifiers, so a model column index maps straight into it. Indexes 0 and
	 * 1 are null placeholders for Part and Description, which is how the cell loops skip those two
	 * columns. It is static and is rebuilt by populateHeadings, so every instance shares the
	 * latest layout.
	 */
	private static List<AttributeProxy> columnList;
	/**
	 * The copied cell that the PASTE branch is currently writing from.
	 */
	static DataCell copiedCell = null;
    /**
     * Filled by COPY and COPYALL in selection order (row by row, columns left to right), then read
     * back in the same order by PASTE using copiedNum.
     */
    static Vector<DataCell> copiedVecCell = new Vector<>();
    /**
     * Set true when a drag enters, updated on every dragOver, and cleared on dragExit.
     */
    public static boolean isDnDGestureAllowed = false;
    /**
     * Text last placed on the system clipboard by CopyRowsAction. pasteOverwritingExisting reads
     * it back, and it stays null until a copy of rows has run.
     */
    public static String CLIPBOARD = null;
    /**
     * Written by the add-part-as-child menu items immediately before executeAddPartAsAChild reads
     * it.
     */
    private static AssignPartDialog.Functionality currentFunctionality = AssignPartDialog.Functionality.FINISH;
    /**
     * -1 means no anchor row; deSelectAll(true) resets it to that value.
     */
    public int originalRowSelectionIndex = -1;

    /**
     * Must be set through setTable before any selection-based method runs, since they all
     * dereference it without a check.
     */
    public MatrixSearchTable table;
    
    /**Use this model elsewhere*/
    public static MatrixSearchTableModel model;

	/**
	 * Selects which branch operateSelectedArea applies to every selected attribute cell.
	 */
	enum ActionState {
	    ADD, REMOVE, EDIT, COPY, COPYALL, PASTE, MAXMIN
	}
	
	/**
	 * Target option for drops and for clipboard imports. It is assigned only in drop, to the
	 * option on the row under the drop point, and importFromClipBoard later reuses whatever value
	 * it last received.
	 */
	private OptionObject option;
    /**
     * Maps option id to option. A row finds its option by looking up the id stored in its first
     * cell.
     */
    Map<String, OptionObject> optionMap;
	/**
	 * Cached by mappingColumnGroup from the table's header; that header must be a
	 * GroupableTableHeader.
	 */
	private GroupableTableHeader header;
	/**
	 * Read position in copiedVecCell during a paste. It is reset to 0 after each row, so every
	 * pasted row starts again from the first copied cell.
	 */
	private int copiedNum = 0;
	
	/**Copy individual cell*/
    protected EditorAction copyAction = new EditorAction("Copy") {
		public void actionPerformed(ActionEvent e) {
			// A fresh vector makes a new copy replace the previous one instead of appending to it.
			copiedVecCell = new Vector<>();
			// Only a single-row selection copies anything. With more rows selected, the COPY
			// branch returns on the first attribute cell.
			operateSelectedArea(ActionState.COPY);
		}
	};

	/**Copy all atributes from the highlighted part(s)*/
	protected EditorAction copyAllAction = new EditorAction("Copy All Attribute") {
		public void actionPerformed(ActionEvent e) {
			// Clears the previous copy, as in copyAction.
			copiedVecCell = new Vector<>();
			operateSelectedArea(ActionState.COPYALL);
		}
	};
	
	/**Paste copied attributes*/
	public EditorAction pasteRows = new EditorAction("Paste Row(s)") {
		public void actionPerformed(ActionEvent e) {
			// Walks the selection, taking the copied cells in order.
			operateSelectedArea(ActionState.PASTE);
			// Clearing after the paste makes the copy single-use, because isValidSelectedArea
			// returns false for an empty vector and the paste item then disappears from the menu.
			copiedVecCell.clear();
			copiedNum = 0;
		}
	};
	
	public EditorAction pasteOverwritingExisting = new EditorAction("Paste Overwriting Existing") {
		public void actionPerformed(ActionEvent e) {
			// Passes the text most recently copied by CopyRowsAction, with overwriting enabled.
			importFromClipBoard(CLIPBOARD, true);
		}
	};	
	
	/**Copy entire table to a CSV file*/
	public EditorAction saveCSV = new EditorAction("Export CSV") {
		public void actionPerformed(ActionEvent e) {
			// Uses the same pipe-separated layout as CopyRowsAction: a header line, then one line
			// per row.
			IceFileUtilities.saveCSVFile(getTableCSVInfo());
		}
	};
	
	public EditorAction newAttributeProxy = new EditorAction("New Attribute") {
		public void actionPerformed(ActionEvent e) {
			// A null result means nothing was created, and the table is left unchanged.
			AttributeProxy newProxy = AttributeProxy.createNew(MatrixViewFrame.getInstance(), MatrixViewFrame.CURRENT_DATABASE);
			if (null != newProxy)
			{
				// Only float and integer proxies have a range, so only they get the max/min
				// prompts before the column is added.
				if (newProxy instanceof FloatAttributeProxy || newProxy instanceof IntegerAttributeProxy)
					editProxyMaxMinValues(newProxy);
				addAttributeProxytoColumn(newProxy);
			}
		}
	};
	
	
    /** Change Attribute */
    static String attributeValue = null;
    
	public EditorAction makeEditable = new EditorAction("Make Editable") {
		public void actionPerformed(ActionEvent e) {
			operateSelectedArea(ActionState.ADD);
		}
	};

	public EditorAction changeMaxMin = new EditorAction("Modify Max/Min") {
		public void actionPerformed(ActionEvent e) {
			operateSelectedArea(ActionState.MAXMIN);
		}
	};
	
    public EditorAction changedDataAction = new EditorAction("Change Data") {
		public void actionPerformed(ActionEvent e) {
			// attributeValue is static and is read by setAttribute during the EDIT pass. If the
			// dialog yields null, the EDIT branch skips every cell.
			attributeValue = IceOptionPane.showInputDialog(MatrixViewFrame.getInstance(), "Enter value:");
			operateSelectedArea(ActionState.EDIT);
			// Reset so that a later EDIT pass started elsewhere cannot reuse this value.
			attributeValue = null;
		}
	};

	EditorAction addAttribute = new EditorAction("Add Attribute") {
		public void actionPerformed(ActionEvent e) {
			// Offers every attribute proxy known to the world except lookup ones.
			Collection worldAtt = Solution.getWorldAttributeProxy().values();
			Vector returnableAtt = new Vector<>(worldAtt.size());
			for (AttributeProxy worldAttribute : (Collection<AttributeProxy>) worldAtt)
			{
				if (!worldAttribute.isLookup())
					returnableAtt.add(worldAttribute);									
			}

			// When a proxy is picked in the search view, it is appended as a new column on this
			// model.
			AttributesSearchView searchView = new AttributesSearchView(returnableAtt)
			{
				@Override
				public void attributePicked(AttributeProxy ap)
				{
					System.out.println("Selected AttributeProxy:"+ap.getKey());
					
					MatrixSearchTableModel.this.addAttributeProxytoColumn(ap);
				}												
			};

			try
			{
				SearchView.showView(searchView, "Select Attribute", "*", MatrixViewFrame.getInstance());
			}
			catch (Exception exc)
			{
			}
		}
	};

	EditorAction removeEditable = new EditorAction("Remove Editable") {
		public void actionPerformed(ActionEvent e) {
			operateSelectedArea(ActionState.REMOVE);
		}
	};
	

	/**
	 * Creates a new option and adds it to the option map
	 */
	public EditorAction newOptionAction = new EditorAction("New Part") {
		public void actionPerformed(ActionEvent action) {
            // The option goes into optionMap but gets a table row only when populateData runs
            // again, for example through updateTable.
            OptionObject newOpt = OptionObject.createNew(MatrixViewFrame.getInstance(), MatrixViewFrame.CURRENT_DATABASE);
            if (null != newOpt) {
                optionMap.put(newOpt.getId(), newOpt);
            }
		}
	};
	
    public EditorAction addPartsAction = new EditorAction("Add Parts ...") {
        @Override
        public void actionPerformed(ActionEvent e)
        {
        }
    };
		
	/**
	 * Instantiates a new table model for the given options.
	 */
    public MatrixSearchTableModel(Map<String, OptionObject> optionMap)
    {
        // Keeps a reference to the caller's map, so later puts into it show up after the table is
        // repopulated.
        this.optionMap = optionMap;

        // Builds headings and rows before the instance is published as the static model.
        initialize();
        // Each new instance replaces the shared model that registerSolution and unregisterSolution
        // work on.
        model = this;

    }
	
	/**
	 * Populates the data and column headings.
	 */
	protected void initialize() 
	{
        // columnIdentifiers is DefaultTableModel's own header vector, filled here in the same
        // order as columnList.
        columnIdentifiers.clear();
        try
        {
            // If the headings cannot be built, the method returns and dataVector keeps its
            // previous rows.
            populateHeadings(columnIdentifiers);
        }
        catch (CommunicationsException e)
        {
            e.printStackTrace();
            return;
        }
        // Rows are built by walking columnList, so the headings must already be populated for
        // cells to line up with their columns.
        dataVector.clear();
        populateData((Vector) dataVector);
	}
	
	/**
	 * Populate the column headings, this is the "top-level" of the viewer.
	 */
	protected void populateHeadings(Vector<String> vector) throws CommunicationsException
	{
		// With no map, the headings stay empty and columnList keeps its previous value, which is
		// null on first use.
		if (null == optionMap)
			return;
		
        // Collects the union of attributes over all options, so a column appears if at least one
        // option has that attribute.
        Collection<OptionObject> options = optionMap.values();
        
        // create list of column names before inserting name and description
    	Set<Attribute> attributes = new HashSet<Attribute>();
        for (OptionObject currentOption : options)
        {
        	attributes.addAll(currentOption.getAttributeList().values());
        }
    
    	// create columnList of AttributeProxy
    	Set<AttributeProxy> attributeProxies = new HashSet<>();
    	// A second set removes duplicate proxies, leaving one column per proxy.
    	for (Attribute att : attributes)
    		attributeProxies.add(att.getAttributeProxy());
    	
    	// Sorting uses the proxies' natural ordering. For sorted proxies A and B the headings
    	// become Part, Description, A, B and columnList becomes null, null, A, B, so model column
    	// 2 maps to A.
    	columnList = new ArrayList<AttributeProxy>(attributeProxies);
    	
    	// sort columns
    	Collections.sort(columnList);
    	
        // Populate the column headings
    	for (AttributeProxy attProxy : columnList)
    		vector.add(attProxy.getKey());
    	
    	// add placeholders for the Part and Description
    	columnList.add(0, null);
    	// The nulls are inserted only after sorting, because natural-order sorting calls compareTo
    	// on each element and a null would throw.
    	columnList.add(1, null);    	

    	// add headers for the Part and Description columns
    	vector.add(0, "Part");
    	// Inserting at index 0 and then index 1 keeps Part first and Description second, ahead of
    	// the sorted keys.
    	vector.add(1, "Description");
	}

	/**
	 * Populate the top-level items, with data of subsequent levels.
	 */
	protected void populateData(Vector<DataRow<DataCell>> rows) 
	{
		// Rows follow the iteration order of optionMap.values().
		if (null != optionMap)
	        // Populate the data cells
	        for (OptionObject currentOption : optionMap.values())
	        {
	            // Cells are added in column order: id, description, then one per proxy in
	            // columnList.
	            DataRow<DataCell> row = new DataRow<>();
	            HashMap<String, Attribute> attributes = currentOption.getAttributeList();
	            
	            // add id cell
	            DataCell idCell = new DataCell(currentOption.getId());
	            // The id cell must stay at index 0, because getRowAtOption reads the option id
	            // from it.
	            idCell.setAttributeValidState(DataCell.AttributeValidState.VALID);
	            row.add(idCell);
	            
	            // add description cell
	            DataCell descriptionCell = getDescriptionValueCell(this, currentOption, currentOption.getDescription());
	            descriptionCell.setAttributeValidState(DataCell.AttributeValidState.VALID);
	            // add the cell to the row
	            row.add(descriptionCell);

				
	            // Walks the same columnList as the headings, so each cell's index equals its model
	            // column.
	            for (AttributeProxy attrProxy : columnList)
	            {
	            	if (null != attrProxy) // null columns, id and description, already added
	            	{
	            		Attribute currentAttribute = attributes.get(attrProxy.getKey());
			            String value = "";
	            		// An option without this attribute gets an empty cell in state NONE, which
	            		// the menu treats as empty and offers Make Editable for.
	            		if ((null == currentAttribute))
	            		{
						    DataCell dataCell = new DataCell("");
				            dataCell.setAttributeValidState(DataCell.AttributeValidState.NONE);
				            
				            row.add(dataCell);
	            		}
	            		else 
		            	{
				            value = currentAttribute.getValueAsString();

				            // The factory decides between a local, inherited or catalogue cell and
				            // sets the cell's valid state.
				            DataCell dataCell = getAttributeValueCell(this, currentOption, currentAttribute.getKey(), value);

				            // add the cell to the row
				            row.add(dataCell);
		            	}
	            	}
	            }

	            // add row to the rowList
	            rows.add(row);
	        }
	}

	/**
	 * repopulate the table data
	 */	
	public void updateTable()
	{
		// Rebuilds only the rows. Headings and columnList are not recomputed, so attributes new to
		// the options get no column here.
		refreshTable();
	}

	// /// Methods for attributes columns///////////////////////////////////////

	/** repopulate data after a change */
	private void refreshTable() 
	{		
		// Same rebuild as initialize without the headings; cells are again built against the
		// current columnList.
		dataVector.clear();
        populateData((Vector) dataVector);
	}
	

	
	/**
	 * add a ColumnGroup to the JTable
	 */
	public void mappingColumnGroup(JXTable table)
	{
		// The header cast fails unless the table was built with a GroupableTableHeader.
		TableColumnModel cm = table.getColumnModel();
		header = (GroupableTableHeader)table.getTableHeader();       
	    
		// Create column groups by prompt
		for (int i = 0; i < columnList.size(); i++)
	    {
    		AttributeProxy proxy = columnList.get(i);
		    if (null != proxy)
		    {
	            String prompt = proxy.getPrompt();
	            
	            ColumnGroup g = new ColumnGroup(prompt);
			    g.add(cm.getColumn(i));
				g.setIndex(i);
	    		header.addColumnGroup(g);
		    }
	    }
	}

	/**
	 * Does nothing before any model exists. The contains check stops a solution from registering
	 * the listener twice.
	 */
	public static void registerSolution(Solution sol)
	{
		if (model == null)
			return;
		if (!model.solutions.contains(sol))
		{
			model.solutions.add(sol);
            sol.addSelectionListener(model);
		}
	}
	
    /**
     * Removes the listener only from solutions that were registered.
     */
    public static void unregisterSolution(Solution sol)
	{
		if (model == null)
			return;
		if (model.solutions.contains(sol))
		{
			model.solutions.remove(sol);
            sol.removeSelectionListener(model);
		}
	}
	
	/**
	 * Gets the option at the given row.
	 */
	public OptionObject getRowAtOption(int row)
	{
			// Relies on cell 0 holding the option id. The result is null when no option in
			// optionMap has that id.
			DataRow<?> rowData = getRowAt(row);
        // the option id is in the first cell of each row
			DataCell idCell = (DataCell) rowData.get(0);
        String optionId = idCell.getData();
        OptionObject option = optionMap.get(optionId);
		return option;
	}
	
	/**
	 * Gets the attribute proxy of the given column.
	 */
	public AttributeProxy getColumnAtAttributeProxy(int col)
	{
		// Expects a model column index; 0 and 1 return null because they hold the Part and
		// Description placeholders.
		return columnList.get(col);
	}
	
	/**
	 * An index outside dataVector is logged and yields null instead of throwing.
	 */
	public DataRow<?> getRowAt(int rowID)
	{
	    DataRow<?> obj = null;
	    try
	    {
            obj = (DataRow<?>) dataVector.get(rowID);
        }
	    catch (Exception e)
	    {
            System.out.println("Automatically Generated Exception Log(MatrixSearchTableModel.java,252)[" + e.getClass()
                    + "]: " + e.getMessage());
            e.printStackTrace();
        }
	    return obj;
	}
	
    /**
     * Marks both the row flag and every cell of each row, so getSelectedRows and the cell
     * renderers agree.
     */
    public void setAllSelected(boolean selected)
    {
        for (int rowID = 0; rowID < dataVector.size(); rowID++)
        {
            DataRow<?> dataRow;
            dataRow = getRowAt(rowID);
            dataRow.setSelected(selected);
            dataRow.setAllCellsSelected(selected);
        }
    }

	/**
	 * Returns the model's own data vector, not a copy, so changes to it change the table.
	 */
	public Vector<DataRow> getRows() 
	{
		return (Vector) dataVector;
	}

    /**
     * Uses each DataRow's selected flag, not the JTable's current selection.
     */
    public Vector<DataRow> getSelectedRows()
    {
        Vector<DataRow> dataRows = new Vector<DataRow>();
        for (DataRow dataRow : (Vector<DataRow>) (Vector) dataVector)
            if (dataRow.isSelected())
                dataRows.add(dataRow);
        return dataRows;
    }
	
	/**
	 * Returns the whole row. Vector.get throws for an index outside the data.
	 */
	public DataRow<DataCell> getSelectedAllColumnAtRow(int row) 
	{
		return (DataRow<DataCell>) dataVector.get(row);
	}
	
	/**
	 * Returns null when no row or column is selected; the view column is converted to a model
	 * index before the lookup.
	 */
	public DataCell getSelectedCell()
    {
        DataCell obj = null;
        int col = table.getSelectedColumn();
        int row = table.getSelectedRow();
        if (row >= 0 && col >= 0)
            obj = (DataCell) getValueAt(row, table.convertColumnIndexToModel(col));
        return obj;
    }

    /**
     * Collects cells column by column. For selected rows 1 and 2 and columns 3 and 4 the order is
     * (1,3), (2,3), (1,4), (2,4).
     */
    public Vector<DataCell> getSelectedCells()
    {
        Vector<DataCell> v = new Vector<DataCell>();
        if ((table.getSelectedColumnCount() > 0) | (table.getSelectedColumnCount() > 0))
        {
            int[] columns = table.getSelectedColumns();
            for (int curCol = 0; curCol < columns.length; ++curCol)
            {
                int column = columns[curCol];
                int[] rows = table.getSelectedRows();
                for (int curRow = 0; curRow < rows.length; ++curRow)
                    v.add((DataCell) getValueAt(rows[curRow], table.convertColumnIndexToModel(column)));
            }
        }
        return v;
    }
    
    /**
     * With no selection, getSelectedColumn gives -1 and the conversion also gives -1, so the
     * result is false.
     */
    public boolean isFirstColumnSelected()
    {
        if (table.convertColumnIndexToModel(table.getSelectedColumn()) == 0)
            return true;
        else
            return false;
    }
	
	/**
	 * Copying needs exactly one selected row and a cell that holds a value, either local (VALID)
	 * or inherited.
	 */
	public boolean isValidCellSelected()
    {
        if (table.getSelectedRowCount() != 1)
            return false;
        
        DataCell cell = getSelectedCell();
        if (cell != null)
        {
            if (((cell.getAttributeValidState() == DataCell.AttributeValidState.VALID)
                | (cell.getAttributeValidState() == DataCell.AttributeValidState.INHERITED)))
            {
                return true;
            }
        }
        return false;
    }
	
    /**
     * Decides whether the Paste item appears. A non-empty copy may always be pasted when the first
     * selected column is Part. Otherwise the number of selected columns must equal the number of
     * copied cells, the first copied cell's index must equal the first selected model column, and
     * the target cell must not be VALID. For example, after copying two cells from columns 3 and
     * 4, selecting columns 3 and 4 on a row whose column 3 is empty returns true.
     */
    public boolean isValidSelectedArea()
    {
        if (copiedVecCell == null)
            return false;
        
        int size = copiedVecCell.size();
        int[] columns = table.getSelectedColumns();
        
        if (columns.length == 0 || columns[0] < 0)
            return false;
        
        int column = table.convertColumnIndexToModel(columns[0]);
        if (size > 0)
            if (column == 0)
                return true;
        int numSelectedColumns = table.getSelectedColumnCount();

        if ((size == 0) | (numSelectedColumns < 1) | (numSelectedColumns != size))
            return false;

        if (copiedVecCell.firstElement().getIndex() != column)
            return false;

        DataCell cell = (DataCell) getValueAt(table.getSelectedRow(), column);
        if (cell != null)
            if (cell.getAttributeValidState() != DataCell.AttributeValidState.VALID)
                return true;
        return false;
    }
	
	public boolean isAnyRowSelected()
    {
        return (table.getSelectedColumnCount() > 0);
    }
    
	/**
	 * Returns true when no cells are selected, since no cell then fails the index check.
	 */
	public boolean areAllSelectedCellsInThisColumn(int i)
    {
        Vector<DataCell> cells = getSelectedCells();
        for (DataCell cell : cells)
            if (cell.getIndex() != i)
                return false;
        // all got returned without a negative
        return true;
    }

    public MatrixSearchTable getTable()
    {
        return table;
    }

    /**
     * Must be called before any selection or menu method, since they read the table's selection.
     */
    public void setTable(MatrixSearchTable table)
    {
        this.table = table;
    }
	
	/**
	 * Each row adds its own actions first. The rest of the menu depends on whether the Part column
	 * is selected: attribute columns get cell editing items, while the Part column gets copy-all,
	 * paste and add-as-child items.
	 */
	public void populateRightClickMenu(ActionMatrixSearchCollector actions)
	{
		for (DataRow<?> row : getRows())
			row.populateRightClickMenu(actions);

		if (!isFirstColumnSelected()) 
		{
			// only valid or inherited cells can be copied
			if (isValidCellSelected())
				actions.add(copyAction);
			
			if (isValidSelectedArea())
				actions.add(pasteRows);

			actions.add(addAttribute);
			
			actions.add(newAttributeProxy);
			
			// add Option
			actions.add(newOptionAction);
			
			// Make Editable is offered for empty cells; Change Data and Remove Editable are
			// offered for cells that have a value.
			if (isWithinTableArea())
			{			
				if (isCellEmpty())
					actions.add(makeEditable);
				else
				{
					actions.add(changedDataAction);		
					actions.add(removeEditable);
				}
				// allow to modify max/min for float and integer attributes
				actions.add(changeMaxMin);	
			}				
		}
		else
		{
			// add Option
			actions.add(newOptionAction);
			
			actions.add(copyAllAction);
			if (isValidSelectedArea())
				actions.add(pasteRows);
			
			// add actions to add the selected part as a child	
			Iterator<?> iterator = AssignPartDialog.Functionality.iterator();
			while (iterator.hasNext())
			{
				final AssignPartDialog.Functionality functionality = (AssignPartDialog.Functionality) iterator.next();
	            actions.add(new EditorAction("Add part as a child " + functionality.getName())
	            {
	                private static final long serialVersionUID = 1L;

	                public void actionPerformed(ActionEvent e)
	                {
	                    // The field is set before the call because executeAddPartAsAChild reads
	                    // the functionality from it, not from a parameter.
	                    currentFunctionality = functionality;
	                    executeAddPartAsAChild();
	                }
	            });
			}
		}
	}

	
	/**
	 * bring all row and column to unselected verion
	 */
	public void deSelectAll()
	{
	    deSelectAll(true);
	}
	
	/**
	 * bring all row and column to unselected verion
	 */
	public void deSelectAll(boolean deselectOriginalIndex)
	{
	    // Clears the row and cell selection flags through setAllSelected.
	    setAllSelected(false);
		
		// Passing false keeps the anchor row, so a range selection can continue from it.
		if (deselectOriginalIndex)
		    originalRowSelectionIndex = -1;
		
		// Lets the table redraw with the cleared flags.
		table.updateTable();
	}
	
	/**
	 * generate CSV text data for the entire table
	 */
	public String getTableCSVInfo()
	{		
		// The header line comes first, then one line per non-null row. With columns Part,
		// Description and Width the first line is "Part|Description|Width".
		String csv = "";
		
		// add the header
		csv = getHeaderCSVInfo(csv);
		
		for (DataRow<?> row : (Vector<DataRow<?>>) (Vector) dataVector)
		{
			if (null != row)
				csv += row.getRowCSVInfo() + "\n";
		}
		
		return csv;
	}
	
	/**
	 * generate the column headers CSV text
	 */
	private String getHeaderCSVInfo(String header)
	{
		// Joins the headings with "|" and no trailing separator, then ends the line with a
		// newline.
		Iterator<String> iterator = columnIdentifiers.iterator();
		while (iterator.hasNext())
		{
			String d = iterator.next();
			header += d;
			if (iterator.hasNext())
				header += "|";
		}
		header += "\n";

		return header;				
	}

		
	/**
	 * add a new attribute column to the table
	 */
	void addAttributeProxytoColumn(AttributeProxy attProxy)
	{
		// A null columnList means no headings have been built yet, and nothing is added.
		if (null == columnList)
			return;
			
		// Appending to both lists keeps them parallel, so the new proxy's model column is
		// columnList.size() - 1.
		columnList.add(attProxy);
		columnIdentifiers.add(attProxy.getKey());
		table.reloadTable();
		
		int index = columnList.size() - 1;
		// add a new column to the table
		TableColumnExt tc = new TableColumnExt(index);
 		tc.setHeaderValue(attProxy.getKey());
 			
 		table.getColumnModel().addColumn(tc);
 		
 		// update the column groups
 		mappingColumnGroup(table);
 		
 		// Notifies listeners through the static model so that views rebuild their columns.
 		model.fireTableStructureChanged();

 		table.scrollColumnToVisible(index);
	}
	
	/**
	 * return true if the current selection is within the attribute area, and not on the first column
	 */
	public boolean isWithinTableArea()
	{
		// True for a selected row in any column but Part; the Description column counts as inside
		// the area.
		return (table.getSelectedRow() >= 0 && (table.convertColumnIndexToModel(table.getSelectedColumn()) != 0));
	}
	
	/**
	 * check if cell is empty, PS currently not recognize the inherited warning
	 */
	public boolean isCellEmpty()
	{
		// Defaults to true, so a failed lookup, such as one with no selection and indexes of -1,
		// counts as empty.
		boolean cellIsEmpty = true;
		int row = table.getSelectedRow();
		int col = table.getSelectedColumn();
		
		try {
			DataCell cell = (DataCell) getValueAt(row, table.convertColumnIndexToModel(col));
			cellIsEmpty = (cell.getAttributeValidState() == DataCell.AttributeValidState.NONE);
		} catch (Exception e) {
			// not a valid cell
		}		
		return cellIsEmpty;
	}
	
	/**
	 * Operate selected area.
	 * Allow operation of multiple rows and column at the same time
	 * @param state
	 *            the state
	 */
	public void operateSelectedArea(ActionState state)
	{
		// Applies the action to each selected row and, within it, each selected column. Part and
		// Description have null proxies and are skipped. Rows whose id matches no option are also
		// skipped.
		int col[] = null;
		int colCount = table.getSelectedColumnCount();
		int rowCount = table.getSelectedRowCount();

		if ((colCount > 0) | (rowCount > 0))
		{
			int row[] = table.getSelectedRows();
			
			// outer layer loops the rows
			for (int rowIndex = 0; rowIndex < row.length; rowIndex++)
			{
				// command query variables
				int rowI = row[rowIndex];
				
				// Resolves the option once per row; every column action for that row writes to
				// this option.
				OptionObject opt = getRowAtOption(rowI); 
				
				col = table.getSelectedColumns();

				// put attribute proxies on the table with right order
				for (int colIndex = 0; colIndex < col.length; colIndex++) 
				{
					// command query variables
					int colI = col[colIndex];
					
					// Selected columns are view indexes and are converted to model indexes before
					// the proxy and cell lookups.
					int cCol = table.convertColumnIndexToModel(colI);
					AttributeProxy proxy =  getColumnAtAttributeProxy(cCol);
					
					if ((null != opt) && (null != proxy))
					{						
						DataCell dataCell = (DataCell) getValueAt(rowI, cCol);										
						
						switch (state)
						{
							case ADD:
								// Only empty cells gain the attribute, with the proxy's default
								// value, and the cell becomes BLANK.
								if (dataCell.getAttributeValidState() == DataCell.AttributeValidState.NONE)
								{
									addAttribute(opt, proxy);
									dataCell.setAttributeValidState(DataCell.AttributeValidState.BLANK);
								}
								break;
								
							case REMOVE:
								// Any cell that is not empty loses its local attribute and returns
								// to NONE.
								if (dataCell.getAttributeValidState() != DataCell.AttributeValidState.NONE)
								{
									removeAttribute(opt, proxy);
									dataCell.setAttributeValidState(DataCell.AttributeValidState.NONE);
								}
								break;
								
							case EDIT:
								// Editing applies to local cells that are blank or hold a value;
								// empty and inherited cells are left alone.
								if ((dataCell.getAttributeValidState() != DataCell.AttributeValidState.NONE) 
										& (dataCell.getAttributeValidState() != DataCell.AttributeValidState.INHERITED) )
								{
									// need to work for both cases of blank and valid
									if (attributeValue != null) 
									{
										setAttribute(opt, proxy);		
										dataCell.setAttributeValidState(DataCell.AttributeValidState.VALID);
									}
								}
								break;
								
							case COPY:								
								// Copying is limited to a single selected row. With several rows
								// selected the method returns at once, leaving copiedVecCell
								// empty.
								if (rowCount == 1)
									copiedVecCell.add(dataCell);
								else
									return;
								break;
									
							case COPYALL:
								if (rowCount == 1 && cCol != 0)
									copiedVecCell.add(dataCell);
								else
									return;
								break;
								
							case PASTE:
								// The nth selected column receives the nth copied cell, and
								// copiedNum advances with each column. Selecting more columns than
								// were copied runs past the end of the vector and throws. For
								// example, with cells for width and height copied and two rows
								// selected on those columns, row one gets width and height,
								// copiedNum resets, and row two gets the same pair.
								copiedCell = copiedVecCell.get(copiedNum++);								
						
								// Copied cells that were empty are skipped, and the target cell is
								// left as it is.
								if (copiedCell.getAttributeValidState() != DataCell.AttributeValidState.NONE)
								{
									// A target without a local value (empty or inherited) gets a
									// new attribute; a target with a local value has that value
									// overwritten.
									if ((dataCell.getAttributeValidState() == DataCell.AttributeValidState.NONE) 
											| (dataCell.getAttributeValidState() == DataCell.AttributeValidState.INHERITED))
									{
										opt.addAttributeFromEditor(proxy.getKey(), "null_option", copiedCell.getData(), MatrixViewFrame.getInstance());
									}
									else
									{
										opt.setAttributeValueFromEditor(proxy.getKey(), "null_option", copiedCell.getData(), MatrixViewFrame.getInstance());
									}
										// The target takes on the copied cell's state, so a pasted
										// inherited value keeps its inherited marking.
										dataCell.setAttributeValidState(copiedCell.getAttributeValidState());
								}															
								break;
								
							case MAXMIN:
								if (proxy instanceof FloatAttributeProxy
										|| proxy instanceof IntegerAttributeProxy)
								{
								    // Prompts once per selected numeric cell, so a selection of
								    // several rows asks again for the same proxy.
								    editProxyMaxMinValues(proxy);
								}
								break;
								
							default:
								break;
						}							
					}
				}				
				// Every row's paste starts again from the first copied cell.
				copiedNum = 0;
			}
		}
	}
	
	public void addAttribute(OptionObject option, AttributeProxy attribute)
	{
		// The new attribute starts at the proxy's default value.
		option.addAttributeFromEditor(attribute.getKey(),"null_option", attribute.getADefaultValue(), MatrixViewFrame.getInstance());
	}
	
	public void setAttribute(OptionObject option, AttributeProxy attribute)
	{
		// Uses the static attributeValue entered in changedDataAction.
		option.setAttributeValueFromEditor(attribute.getKey(), "null_option", attributeValue, MatrixViewFrame.getInstance());
	}
	
	public void removeAttribute(OptionObject option, AttributeProxy attribute)
	{
		option.deleteAttributeFromEditor(attribute.getKey(),"null_option");
	}
	
	/**
	 * Take user input to reset the max and min for the value option attributes (float and int)
	 * @param givenProxy
	 */
	protected void editProxyMaxMinValues(AttributeProxy givenProxy)
    {
        // Asks for the maximum first and then the minimum, each dialog pre-filled with the proxy's
        // current value.
        givenProxy.setMaxValueFromEditor(IceOptionPane.showInputDialog(MatrixViewFrame.getInstance(), "Enter Max: ", givenProxy.getMaxValueForEditor()));
        givenProxy.setMinValueFromEditor(IceOptionPane.showInputDialog(MatrixViewFrame.getInstance(), "Enter Min: ", givenProxy.getMinValueForEditor()));
    }
		
	/**
	 * the options shown in the table, keyed by id
	 */
	public Map<String, OptionObject> getOptionMap()
	{
		return optionMap;
	}
	
    private void executeAddPartAsAChild()
    {
        // The option on the selected row is the child; the single selected host entity from the
        // last selection event is where it gets added.
        OptionObject child = getRowAtOption(table.getSelectedRow());
        String className = currentFunctionality.getClassName();

        // Runs the command only when exactly one host entity is selected; otherwise the user is
        // told to select one.
        if (selected.size() == 1)
        {
            CommandExecNewType cmd = new CommandExecNewType(getSolution(), selected, MatrixViewFrame.getInstance())
            {

            };

            cmd.setDB(MatrixViewFrame.CURRENT_DATABASE);
            cmd.executeCommand(child, className, currentFunctionality);
        }
        else
            IceOptionPane.showMessageDialog(MatrixViewFrame.getInstance(), "Please select only one entity.");
    }
    
    
    // //////////////////
    // Selection listener - tracks the selected host entities
    // ////////////////
    @Override
    public void selectionChanged(SelectionEvent se)
    {
        // Reads the current selection from whichever registered solution raised the event.
        Solution curSol = se.getSolution();
        updateSelected(curSol.getSelectedEntities(), curSol);
    }
    
    private void updateSelected(SnapshotVector<Selectable> selectedEntities, Solution curSol)
    {
        // The local variable in the loop is also named selected and shadows the static field,
        // which is why the add goes through this.selected.
        selected = new ArrayList<EntityObject>();
        for (Selectable selectedObj : selectedEntities)
        {
            EntityObject selected = (EntityObject) selectedObj;
            if (selected != null && selected.isSelected())
                if (selected instanceof HangableHostInterface)
                    this.selected.add(selected);
        }
        // Records the solution so that executeAddPartAsAChild builds its command against it.
        MatrixSearchTableModel.setSolution(curSol);
    }
    
    private Solution getSolution()
    {
        return MatrixSearchTableModel.solution;
    }

    private static void setSolution(Solution curSol)
    {
        MatrixSearchTableModel.solution = curSol;
    }
	
    @Override
    public void dragEnter(DropTargetDragEvent dtde)
    {
        // Allows the gesture as soon as a drag enters; dragOver then refines this on every move.
        MatrixSearchTableModel.isDnDGestureAllowed = true;
    }
    
    @Override
    public void dragOver(DropTargetDragEvent dtde)
    {
        // if nothing acceptable is being dragged, turn isDnDGestureAllowed to false so a tooltip is not shown
        if (getDropObject(dtde) == null || !isDropObjectAcceptable(getDropObject(dtde)))
        {
            table.setToolTipText(null);
            isDnDGestureAllowed = false;
        }
        // something is being dragged, start the tooltip and set it to true
        else
        {
            table.setToolTipText("Test");
            isDnDGestureAllowed = true;
        }
    }
    
    /**
     * Checks if an object is an acceptable type of object to drop in this table
     * 
     * @param object
     *            The object to check
     * @return True if the object is acceptable, false if not
     */
    private boolean isDropObjectAcceptable(Object object)
    {
        return false;
    }
    
    @Override
    public void dragExit(DropTargetEvent dte)
    {
        // Clears the tooltip and the gesture flag when the drag leaves the table.
        table.setToolTipText(null);
        isDnDGestureAllowed = false;
    }
    
    @Override
    public void dropActionChanged(DropTargetDragEvent dtde)
    {
    }
    
    @Override
    public void drop(DropTargetDropEvent dtde)
    {
        try
        {
            // Each supported kind of drop is accepted before its data is read, and completes with
            // dropComplete(true).
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            Pair<Integer, Integer> dropCell = getCellCoordinates(dtde.getLocation());
            for (int i = 0; i < flavors.length; i++)
            {
                // Editor objects dropped here go to handleDragDrop, for the option on the row under
                // the drop point. SIF importables go to the cell under the drop point; a drop
                // outside every cell falls through and is rejected.
                if (dropCell != null && tr.isDataFlavorSupported(DataEditorViewableTransferableTreeNode.DATA_EDITOR_VIEWABLE))
                {
                    // Records the target option in the field that handleDragDrop and later
                    // clipboard imports use.
                    option = getRowAtOption(dropCell.first);
                    dtde.acceptDrop(dtde.getDropAction());
                    @SuppressWarnings("unchecked")
                    Vector<DataEditorViewable> vector = (Vector<DataEditorViewable>) tr.getTransferData(flavors[i]);
                    for (DataEditorViewable currentObject : vector)
                    		handleDragDrop(currentObject);
                    dtde.dropComplete(true);
                    return;
                }
                else if (tr.isDataFlavorSupported(SIFImportableTransferableTreeNode.SIF_IMPORTABLE))
                {
                    if (dropCell != null)
                    {
                        // The column index from getCellCoordinates is used directly as the model
                        // column for the cell lookup.
                        DataCell dataCell = (DataCell) getValueAt(dropCell.first, dropCell.second);
                        dtde.acceptDrop(dtde.getDropAction());
                        
                        @SuppressWarnings("unchecked")
                        Vector<SIFImportable> vector = (Vector<SIFImportable>) tr.getTransferData(flavors[i]);
                        for (SIFImportable currentFile : vector)
                            dataCell.handleDragDrop(currentFile);
                        dtde.dropComplete(true);
                        return;
                    }
                }
            }
            // Reached when no flavor matched or the drop point lies outside every cell.
            dtde.rejectDrop();
        }
        catch (Exception ee)
        {
            System.out.println("Automatically Generated Exception Log(GenericTableModel.java,379)[" + ee.getClass()
                    + "]: " + ee.getMessage());
            ee.printStackTrace();
            // Any failure while handling the drop is logged and the drop is rejected.
            dtde.rejectDrop();
        }
    }
    
    /**
     * looks through the data and find the coordinates of a cell given thw screen coordinates
     * 
     * @param p
     *            The point of the cell
     * @return The (row, column) coordinates of the cell
     */
    private Pair<Integer, Integer> getCellCoordinates(Point p)
    {
        // Checks every cell rectangle, including intercell spacing, and returns the first one
        // containing the point. A point outside all cells gives null.
        for (int rowIndex = 0; rowIndex < dataVector.size(); rowIndex++)
        {
            DataRow<?> row = (DataRow<?>) dataVector.get(rowIndex);
            for (int columnIndex = 0; columnIndex < row.size(); columnIndex++)
            {
                if (table.getCellRect(rowIndex, columnIndex, true).contains(p))
                    return new Pair<>(rowIndex, columnIndex);
            }
        }
        return null;
    }
    
    private Object getDropObject(DropTargetDragEvent dtde)
    {
        try
        {
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
            {
                // As soon as either supported flavor is offered, returns the data for the first
                // flavor in the list. Any exception is logged and gives null.
                if (tr.isDataFlavorSupported(DataEditorViewableTransferableTreeNode.DATA_EDITOR_VIEWABLE)
                        || tr.isDataFlavorSupported(SIFImportableTransferableTreeNode.SIF_IMPORTABLE))
                    return tr.getTransferData(flavors[i]);
            }
            return null;
        }
        catch (Exception ee)
        {
            System.out.println("Automatically Generated Exception Log(GenericTableModel.java,419)[" + ee.getClass()
                    + "]: " + ee.getMessage());
            ee.printStackTrace();
            return null;
        }
    }
    
    public static void displayDropWarningMessage(String dropTypes)
    {
        // Shows a warning built from dropTypes, for example "This table can only accept Options or
        // Attributes".
        IceOptionPane.showMessageDialog(MatrixViewFrame.getInstance(), "This table can only accept " + dropTypes,
                "Drag And Drop Error", JOptionPane.WARNING_MESSAGE);
    }

    public int getOriginalRowSelectionIndex()
    {
        return originalRowSelectionIndex;
    }

    public void setOriginalRowSelectionIndex(int originalRowSelectionIndex)
    {
        this.originalRowSelectionIndex = originalRowSelectionIndex;
    }
    
    /**
     * Sets the rows from index low to index high.
    * @param startRow The start value.
    * @param endRow The end value.
    */
   public void setRowSelected(int startRow, int endRow)
   {
       // Marks the rows between the two indexes, inclusive, whichever index is larger. For
       // example, (5, 2) selects rows 2 to 5. Rows outside the range keep their current flag.
       for (int i = 0; i < dataVector.size(); i++)
       {
           if ((startRow <= i && i <= endRow) || (endRow <= i && i <= startRow))
               getRowAt(i).setSelected(true);
       }
   }

	/**
	 * Copy any data that matches names in the appropriate columns into the attributes.
	 * @param CSVData
	 */
	public void importFromClipBoard(String CSVData, boolean isOverwiteExisting)
	{		
		// creates a fresh instance of CSV import
		ImportCSVFactory csv = new ImportCSVFactory(CSVData);
		
		// treat header
		if (csv.isCSVValidForThisTable(columnIdentifiers))
		{
			// Every imported row is applied to the single option in the option field, which is set
			// only by a drop.
			option.importAttributes(csv.getAllRows(), columnIdentifiers, isOverwiteExisting);
            getTable().reloadTable();
		} else {
			csv.displayHeaderWarningMessage();
		}
		
	}
	
    public void handleDragDrop(Object droppingObj)
    {
        // A dropped option copies all its attributes into the target option; a dropped tree
        // attribute adds that one attribute; anything else shows a warning.
        if (droppingObj instanceof OptionObject)
        {
            OptionObject opt = (OptionObject) droppingObj;
            option.copyAttributesFromOption(opt);
            getTable().reloadTable();
        }
        else if (droppingObj instanceof OptionTreeViewAttribute)
        {
            OptionTreeViewAttribute opt = (OptionTreeViewAttribute) droppingObj;
            option.addAttributeFromEditor(opt.getAttID(), opt.getRefOptID(), opt.getValue(), MatrixViewFrame.getInstance());
            getTable().reloadTable();
        }
        else
            displayDropWarningMessage("Options or Attributes");
    }
	    
    /**
     * The option is updated only when the text actually changed; oldData is dereferenced, so it
     * must not be null.
     */
    public static DataCell getDescriptionValueCell(final MatrixSearchTableModel tableModel, final OptionObject option, String descriptionValue)
    {
        EditableDataCell cell = new EditableDataCell(descriptionValue)
        {
            @Override
            public void dataChanged(String oldData, String newData)
            {
                // Equal text skips both the write and the table reload.
                if (!oldData.equals(newData))
                {
                    option.setDescriptionFromEditor(newData);
                    tableModel.getTable().reloadTable();
                }
            }
        };
        return cell;
    }

    /**
     * Chooses the editor for a value the option owns. Boolean proxies get a true/false drop-down,
     * option proxies an editable drop-down of known values, intersection-arm proxies a link cell,
     * and all others a plain editable cell.
     */
    public static DataCell getLocalAttributeValueCell(final MatrixSearchTableModel tableModel, final OptionObject option, final String attID, String attValue, AttributeProxy attributeProxy)
    {
            // check whether the proxy is a boolean
            if (attributeProxy instanceof BooleanAttributeProxy)
            {
                DropDownDataCellProvider provider = new DropDownDataCellProvider()
                {

                    @Override
                    public Collection<DropDownCellItem> getItems()
                    {
                        // Builds two fixed items, and picking one writes that literal value back
                        // and reloads the table.
                        Collection<DropDownCellItem> items = new Vector<DropDownCellItem>();

                        DropDownCellItem trueItem = new DropDownCellItem("true")
                        {

                            @Override
                            public void picked()
                            {
                                option.setAttributeValueFromEditor(attID, "null_option", "true", MatrixViewFrame.getInstance());
                                tableModel.getTable().reloadTable();
                            }
                        };

                        DropDownCellItem falseItem = new DropDownCellItem("false")
                        {

                            @Override
                            public void picked()
                            {
                                option.setAttributeValueFromEditor(attID, "null_option", "false", MatrixViewFrame.getInstance());
                                tableModel.getTable().reloadTable();
                            }
                        };

                        items.add(trueItem);
                        items.add(falseItem);
                        
                        return items;
                    }
                };
                
                return new DropDownDataCell(attValue, provider);
            }
            else if (attributeProxy instanceof OptionAttributeProxy)
            {
                final AttributeProxy proxy = attributeProxy;
                
                DropDownDataCellProvider provider = new DropDownDataCellProvider()
                {
                    @Override
                    public Collection<DropDownCellItem> getItems()
                    {
                        // The TreeSet removes duplicates and sorts the values, so each distinct
                        // value appears once in the drop-down, in order.
                        TreeSet<String> sortedValues = new TreeSet<String>();
                        
                        for (OptionObject anOption : Solution.getWorldOptions().values())
                        {
                            Attribute att = anOption.getAttributeObject(proxy.getKey());
                            if (att != null)
                                sortedValues.add(att.getValueAsString());

                            // go through the unowned lookups to find options attributes for which this option object may be a value
                            HashMap<?, Attribute> lookupAtts = anOption.getLookUpAttributeList();
                            // Scans the option's lookup attributes for the proxy's key and stops
                            // at the first match, so each option adds at most one lookup value.
                            for (Attribute lookUp : lookupAtts.values())
                            {
                                // Comparing hash codes first is a cheap filter, and equals then
                                // confirms the match.
                                if(lookUp.getKey().hashCode() == proxy.getKey().hashCode())
                                    if(lookUp.getKey().equals(proxy.getKey()))
                                    {
                                        sortedValues.add(lookUp.getValueAsString());
                                        break;
                                    }
                            }            
                        }

                        Collection<DropDownCellItem> items = new Vector<DropDownCellItem>();
                        
                        for (String value : sortedValues)
                        {
                            DropDownCellItem dialogItem = new DropDownCellItem(value) {
            
                                @Override
                                public void picked()
                                {
                                    // getText returns this item's label, so picking it stores
                                    // exactly the value shown.
                                    option.setAttributeValueFromEditor(attID, "null_option", getText(), MatrixViewFrame.getInstance());
                                    tableModel.getTable().reloadTable();
                                }
                            };
            
                            items.add(dialogItem);                        
                        } 
                        return items;
                    }
                    
                    
                };
                
                EditableDropDownDataCell cell = new EditableDropDownDataCell(attValue, provider)
                {
                    public void dataChanged(String oldData, String newData)
                    {
                        // Free text typed into the cell is stored as it is, even if it is not one
                        // of the listed values.
                        option.setAttributeValueFromEditor(attID, "null_option", newData, MatrixViewFrame.getInstance());
                        tableModel.getTable().reloadTable();
                    }                    
                };
                
                return cell;
            
            }
            
            // check whether the proxy is an intersection arm
            else if (attributeProxy instanceof IntersectionArmAttributeProxy)
            {
                // Shows only the first two space-separated tokens, so "12 34 56" is shown as "12
                // 34". A value with fewer than two tokens makes parts[1] throw.
                String[] parts = attValue.split(" ");
                String newAttValue = parts[0] + " " + parts[1];
                Attribute att = option.getAttributeList().get(attID);
                // The stored attribute is cast to EditAttributeViewable so the link cell can open
                // its editor.
                EditAttributeValueLinkCell cell = new EditAttributeValueLinkCell(newAttValue , option.getId(), (EditAttributeViewable)att);
                
                return cell;
            }
            
            // DEFAULT
            else
            {
                EditableDataCell cell = new EditableDataCell(attValue)
                {
                    public void dataChanged(String oldData, String newData)
                    {
                        option.setAttributeValueFromEditor(attID, "null_option", newData, MatrixViewFrame.getInstance());
                        tableModel.getTable().reloadTable();
                    }
                };

                return cell;
            }
    }
    	
    /**
     * Returns a local, inherited or catalogue cell and always sets its valid state. Local values
     * are VALID, or BLANK when empty; all other values are INHERITED.
     */
    public static DataCell getAttributeValueCell(final MatrixSearchTableModel tableModel, final OptionObject option, final String attributeID, String attValue)
    {
        // Looks up the proxy by the attribute's key so the cell factories can choose a type.
        AttributeProxy ap = Solution.attributeProxyByName(attributeID);

        DataCell value = null;

        // The option owns this attribute, there  may be children of it
        if (option.isLocalAttribute(attributeID, "null_option"))
        {
            value = getLocalAttributeValueCell(tableModel, option, attributeID, attValue, ap);

            // mark this attribute value as valid
            if(attValue.isEmpty())
                value.setAttributeValidState(DataCell.AttributeValidState.BLANK);
            else
                value.setAttributeValidState(DataCell.AttributeValidState.VALID);

        }
        // asset directory attributes are handled in the last branch
        else if (!isAssetDirectory(attributeID))
        {
           // if the option  is not an original parent, then it does not all ready own the attribute and is inherited
            if (option.hasNonCatalogAttribute(attributeID))
                value = getInheritedAttributeValueCell(attValue, option.getOwnerOption(attributeID, "null_option", false), ap);
            else
                // otherwise the value comes from the catalogue
                value = getCatalogueAttributeValueCell(attValue, option.getOwnerOption(attributeID, "null_option", false), ap);
            
            // mark this attribute value as inherited
            value.setAttributeValidState(DataCell.AttributeValidState.INHERITED);
        }
        // inherited asset directory attribute
        else
        {
            // Asset path attributes show a folder. If a file resource with a parent folder is
            // found, the cell shows that folder as a catalogue value; otherwise it shows attValue
            // as an inherited value.
            File selectedFile = null;
            String parentFolderPath;
            
            // get the name of the selected file
            Attribute att = option.getAttributeObject(getFileKey(attributeID));
            
            // this attribute is set to a file
            if (att != null && new File(attValue+ att.getValueAsString()).exists())
            {
                // the option must own the attribute that the value points to, find it
                if (option.hasNonCatalogAttribute(attributeID))
                    value = getInheritedAttributeValueCell(attValue, option.getOwnerOption(attributeID, "null_option", false), ap);
            }
            
            // set the file path to the new parent path.
            selectedFile = Resource.getFileResource(option, attributeID, getFileKey(attributeID), false);

            // The parent folder of the resolved file becomes the value the cell displays.
            if(selectedFile != null && selectedFile.getParentFile() != null)
            {
                parentFolderPath = selectedFile.getParentFile().getPath();
                value = getCatalogueAttributeValueCell(parentFolderPath, option.getOwnerOption(attributeID, "null_option", false), ap);
            } 
            // no file resource was found, fall back to the inherited value
            else
                value = getInheritedAttributeValueCell(attValue, option.getOwnerOption(attributeID, "null_option", false), ap);

            // mark this attribute value as inherited 
            value.setAttributeValidState(DataCell.AttributeValidState.INHERITED);
        }
        
        return value;
    }
    
    /**
     * returns true if the attribute name is for a directory.
     * @param attributeID
     * @return
     */
    private static boolean isAssetDirectory(String attributeID)
    {
        // These are the same four keys that getFileKey maps, and each is treated as a directory
        // attribute.
        if("CAD_Path".equals(attributeID))
            return true;
        if("SVG_Path".equals(attributeID))
            return true;
        if("ASE_Path".equals(attributeID))
            return true;
        if("Option_Icon_Path".equals(attributeID))
            return true;
        
        return false;
    }

	/**
	 * Translates the selected path attribute key to its corresponding file value key.
	 * @param attributeID
	 * @return
	 */
	private static String getFileKey(String attributeID)
    {
        if("CAD_Path".equals(attributeID))
            return "CAD_File";
        if("SVG_Path".equals(attributeID))
            return "SVG_File";
        if("ASE_Path".equals(attributeID))
            return "ASE_File";
        if("Option_Icon_Path".equals(attributeID))
            return "Option_Large_Icon_File";
        
        // Keys outside the four known path attributes map to an empty key.
        return "";
    }

    /**
     * Builds an inherited cell, passing 'i' to the cell constructor where the catalogue variant
     * passes 'c'. Intersection-arm values are cut to their first two tokens, as in the local case.
     */
    public static DataCell getInheritedAttributeValueCell(String attributeValue, OptionObject owner, AttributeProxy ap)
    {
	    DataCell cell;

	    // create the cell using local owner option
        if (ap instanceof IntersectionArmAttributeProxy)
        {
            String[] parts = attributeValue.split(" ");
            String newAttValue = parts[0] + " " + parts[1];
            cell = new InheritedEditAttributeValueLinkCell(newAttValue, owner, 'i');
        }
        else
            cell = new InheritedAttributeValueLinkCell(attributeValue, owner, 'i');

	    return cell;
    }

    /**
     * Mirrors getInheritedAttributeValueCell, differing only in the 'c' argument passed to the
     * cells.
     */
    public static DataCell getCatalogueAttributeValueCell(String attributeValue, OptionObject owner, AttributeProxy ap)
    {
        DataCell cell;

        // create the cell using local owner option
        if (ap instanceof IntersectionArmAttributeProxy)
        {
            String[] parts = attributeValue.split(" ");
            String newAttValue = parts[0] + " " + parts[1];
            cell = new InheritedEditAttributeValueLinkCell(newAttValue, owner, 'c');
        }
        else
            cell = new InheritedAttributeValueLinkCell(attributeValue, owner, 'c');

        return cell;
    }
    
    /**
     * Same lookup as getColumnAtAttributeProxy, returning null for the Part and Description
     * columns.
     */
    public AttributeProxy getAttribute(int i)
    {
        return columnList.get(i);
    }
    
    /**
     * Copies the rows whose DataRow selected flag is set, as pipe-separated text under the table
     * header, and registers itself as clipboard owner.
     */
    protected class CopyRowsAction extends EditorAction implements ClipboardOwner
    {
        public CopyRowsAction(String title)
        {
            super(title);
        }
        
        public void actionPerformed(ActionEvent e)
        {
            String csv = "";
            csv = getHeaderCSVInfo(csv);

            for (DataRow<?> row : getSelectedRows())
                csv += row.getRowCSVInfo() + "\n";
            StringSelection ss = new StringSelection(csv);
            
            // The same text is also kept in CLIPBOARD so that pasteOverwritingExisting can
            // re-import it without reading the system clipboard.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, this);
            CLIPBOARD = csv;
        }
        
        /**
         * Losing ownership changes nothing here, and CLIPBOARD keeps the last copied text.
         */
        @Override
        public void lostOwnership(Clipboard clipboard, Transferable contents)
        {
        }
    }
}
