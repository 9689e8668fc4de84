/*
 * Edits a list of sort criteria as a two-column table (column heading, ascending or descending
 * order) for a Swing JTable. The constructor takes a shallow clone of the worksheet model's
 * criteria vector. Rows can then be added, removed and reordered without changing that vector's
 * order, while the CriteriaObject elements are the same instances it holds. Each change first
 * updates sortCriteriaVector. Structural changes then rebuild the data array with buildData and
 * fire a full data-changed event, while cell edits update both in place. getSortCriteriaVector
 * hands back fresh CriteriaObjects built from the data array.
 */
package net.lanmerex.icelib.report.worksheet.ui.sorting;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralColumnNames;
import net.lanmerex.icelib.report.worksheet.ui.IceWorksheetTableModel;

import org.apache.log4j.Logger;

public class SortTableModel extends AbstractTableModel 
{
	private static Logger logger = Logger.getLogger(SortTableModel.class); 
    private IceWorksheetTableModel iceSheetModel;
    private String[] columnNames = 
    {
        "Column", "Order"
    };
	
    /**
     * Display mirror of sortCriteriaVector, one row per criterion: column 0 holds the heading and
     * column 1 holds SortSelectionFrame.ASCENDING or DESCENDING.
     */
    private Object[][] data;
    Vector<CriteriaObject> sortCriteriaVector;
    
	public SortTableModel(IceWorksheetTableModel iceSheetModel) {
		this.iceSheetModel = iceSheetModel;
	    sortCriteriaVector = 
	    	(Vector<CriteriaObject>)(iceSheetModel.getSortCriteriaVector()).clone();
	    buildData(sortCriteriaVector);
	}
	
    /**
     * Replaces data with a new array sized to the vector, so it must run after every add, remove
     * or move to keep the row count in step; an empty vector gives zero rows.
     */
    private void buildData(Vector<CriteriaObject> sortVector)
    {
 	   data = new Object[sortVector.size()][2];
       for (int i = 0;i < sortVector.size();i++) {
    	   data[i][0] = (sortVector.elementAt(i)).getColumnHeading();
    	   if ((sortVector.elementAt(i)).getAscendingFlag()){
    		   data[i][1] = SortSelectionFrame.ASCENDING;
    	   }
    	   else{
    		   data[i][1] = SortSelectionFrame.DESCENDING;    		   
    	   }
       }
    }
    
	@Override
    public int getColumnCount() {
        return columnNames.length;
    }
	@Override
	public int getRowCount() {
		return data.length;
	}
	@Override
    public String getColumnName(int col) {
        return columnNames[col];
    }	
	@Override	
	public Object getValueAt(int row, int col) {
		return data[row][col];
	}
    // JTable uses this method to determine the default renderer/
    // editor for each cell.
	@Override
    public Class getColumnClass(int c) {
        // The class is taken from row 0, so this needs at least one row, and each column reports
        // the class of the first criterion's value.
        return getValueAt(0, c).getClass();
    }
	@Override
    public boolean isCellEditable(int row, int col) {
    	return true;
    }
	
    @Override
	public void setValueAt(Object value, int row, int col) {
        System.out.println("Setting value at " + row + "," + col
                           + " to " + value
                           + " (an instance of "
                           + value.getClass() + ")");
        data[row][col] = value;
        // In column 1 any value other than DESCENDING counts as ascending; in column 0 the value's
        // toString becomes the criterion's heading.
        if (col==1){
        	boolean flag = true;
        	if (value.equals(SortSelectionFrame.DESCENDING)){
        		flag = false;
        	}
        	(sortCriteriaVector.elementAt(row)).setAscendingFlag(flag);
        }
        else{
        	(sortCriteriaVector.elementAt(row)).setColumnHeading(value.toString());
        }
        fireTableCellUpdated(row, col);
        logger.info("New value of data:");
        printDebugData();
	}
    /**
     * add a row
     */
    public void insertRow() {
    	CriteriaObject newCriteriaObject;
        // A new row always starts as an ascending criterion on the index column and is appended
        // last.
        newCriteriaObject = new CriteriaObject(GeneralColumnNames.INDEX,true);
        sortCriteriaVector.add(newCriteriaObject);
        buildData(sortCriteriaVector);
        fireTableDataChanged();
    }
    /**
     * delete a row
     */
    public void deleteRow(int row) {
    	if (row<0){
    		return;
    	}
        sortCriteriaVector.remove(row);
        buildData(sortCriteriaVector);
        fireTableDataChanged();
    }
    /**
     * moves a row to one above it
     */
    public void moveRowUp(int row) {
    	// Example: row 2 in [A, B, C] is removed and reinserted at 1, giving [A, C, B]; row 0 is
    	// left as it is.
    	if (0 <= row-1){
    		CriteriaObject tmpObj = sortCriteriaVector.elementAt(row);
	        sortCriteriaVector.remove(row);
	        sortCriteriaVector.add(row-1, tmpObj);
	        buildData(sortCriteriaVector);
	        fireTableDataChanged();
    	}
    }
    /**
     * moves a row to one below it
     */
    public void moveRowDown(int row) {
    	// Example: row 1 of [A, B, C] gives [A, C, B]; the last row and negative rows are ignored.
    	if (0 <= row && row+1 < sortCriteriaVector.size()){
    		CriteriaObject tmpObj = sortCriteriaVector.elementAt(row);
	        sortCriteriaVector.remove(row);
	        sortCriteriaVector.add(row+1, tmpObj);
	        buildData(sortCriteriaVector);
	        fireTableDataChanged();
    	}
    }	
	
    private void printDebugData() {
    }	
    
    public Vector<CriteriaObject> getSortCriteriaVector(){
    	Vector<CriteriaObject> returnVector = new Vector<CriteriaObject>();
    	boolean flag;
    	for (int i=0; i < data.length; i++) {
    		flag = true;
    		// The flag is rebuilt from the displayed text, so a row showing DESCENDING gives false
    		// and anything else gives true; for example {"Name", DESCENDING} becomes
    		// CriteriaObject("Name", false).
    		if ((data[i][1]).equals(SortSelectionFrame.DESCENDING)){
    			flag = false;
    		}
    		returnVector.add(new CriteriaObject(data[i][0].toString(),flag));
    	}
    	return returnVector;
    }	
}
