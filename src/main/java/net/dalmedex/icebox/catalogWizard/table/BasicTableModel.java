/*
 * Supplies a Swing table with rows held as lists of cells, where each column has its own editable
 * flag. Rows come in through addRow, which pads short rows with empty strings, or through
 * insertRow and setData. Reads go through getValueAt, which returns "" for any cell outside the
 * stored rows, so a short or missing row does not throw. The row list is created lazily by
 * getData, so clearTable or a first add has to run before setValueAt, removeRow or toString touch
 * rows. Each change fires a table event so an attached JTable repaints.
 */
package net.dalmedex.icebox.catalogWizard.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/***********************************************************************************************************************************
 *******************|***********************+--------------------------+**********************************************
 *******************|***********************|                          |**********************************************
 *******************|***********************|      Basic Table         |**********************************************
 *******************|***********************|                          |**********************************************
 *******************|***********************+--------------------------+**********************************************
 *******************|                                                  |**********************************************
 *******************|                                                  |**********************************************
 *******************|  Extends AbstractTableModel                      |**********************************************
 *******************|  Keeps rows as lists and a per-column edit flag. |**********************************************
 *******************|                                                  |**********************************************
 *******************========================================================================================================*/
public class BasicTableModel extends AbstractTableModel{
	private static final long serialVersionUID = 8143467090899556885L;
	// Column names
	private String[] columnNames;
	// Columns editable flag 
	private ArrayList<Boolean> editableColumns;
	// Data
	private ArrayList<ArrayList<Object>> data;
	
	// Helper variable for searching the table
	int currentSearchRow;
	
	/**
	 * Every column starts read-only, and currentSearchRow starts at 0; this class only stores it
	 * for callers through its getter and setter.
	 */
	public BasicTableModel(String[] columns) {
		super();
		currentSearchRow = 0;
		columnNames = columns.clone();
		editableColumns = new ArrayList<Boolean>();
		for(int i = 0; i < columns.length; i++){
			editableColumns.add(i, false);
		}
	}

	public BasicTableModel(String[] columns, boolean editable) {
		super();
		columnNames = columns.clone();
		editableColumns = new ArrayList<Boolean>();
		for(int i = 0; i < columns.length; i++){
			editableColumns.add(i, editable);
		}
	}
	
	/**
	 * Columns follow the map's insertion order: each key becomes a column name via toString, and
	 * its value becomes that column's edit flag, so {"Name"=false,"Qty"=true} gives a read-only
	 * first column and an editable second one.
	 */
	public BasicTableModel(LinkedHashMap<String,Boolean> columnNameEditableFlagMap) {
		super();
		Set columnCollection = columnNameEditableFlagMap.keySet();
		columnNames = new String[columnCollection.size()];
		editableColumns = new ArrayList<Boolean>();
		for(int i = 0; i < columnCollection.size(); i++){
			editableColumns.add(i, columnNameEditableFlagMap.get(columnCollection.toArray()[i]));
			columnNames[i] = columnCollection.toArray()[i].toString();
		}
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	
	public int getRowCount() {
		if (data == null){
			return 0;
		} else {
			return data.size();
		}
	}
	
	public String getColumnName(int col) {
		return columnNames[col];
	}

	
	public Object getValueAt(int row, int col) {
		// Checks the row's own length as well as both indices, because rows may be shorter than
		// the column count (insertRow stores them unpadded).
		if (data == null || row < 0 || col < 0 || row >= data.size() || col >= data.get(row).size()){
			return "";
		} else {
			return data.get(row).get(col);
		}
	}

	/*
	 * JTable uses this method to determine the default renderer/
	 * editor for each cell.
	 */
	public Class getColumnClass(int col) {
		// Takes the class from row 0 only: with no rows getValueAt returns "", so the column
		// reports String.class, and a null cell in row 0 gives Object.class.
		Object value = getValueAt(0,col);
		return value == null ? Object.class : value.getClass();
	}

	public boolean isCellEditable(int row, int col) {
		// check the column's edit flag; -1 is never editable
		if(row == -1 || col == -1){
			return false;
		}else if(col < editableColumns.size()){
			return editableColumns.get(col);
		}else{
			return false;
		}
	}

	/**
	 * The row must already exist; it is grown with "" until index col exists, so writing column 4
	 * of a two-cell row first appends three empty strings.
	 */
	public void setValueAt(Object val, int row, int col) {
		while(data.get(row).size() <= col){
			data.get(row).add("");
		}
		data.get(row).set(col, val);
		fireTableCellUpdated(row, col);
	}
	
	public String[] getColumnNames() {
		return columnNames;
	}
	
	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public ArrayList<ArrayList<Object>> getData() {
		if(data == null){
			data = new ArrayList<ArrayList<Object>>();
		}
		return data;
	}
	public void setData(ArrayList<ArrayList<Object>> datas) {
		this.data = datas;
	}
	
	public ArrayList<Boolean> getEditableColumns() {
		return editableColumns;
	}
	public void setEditableColumns(ArrayList<Boolean> editableColumns) {
		this.editableColumns = editableColumns;
	}
	
	public void addRow(ArrayList<Object> dataRow){
		// pad rows shorter than the column count with empty strings
		if(dataRow.size() < getColumnCount()){
			// For example, three columns and a one-cell row append two "" entries; rows longer
			// than the column count are kept whole, and the caller's own list is modified and
			// stored rather than copied.
			int arraySize = getColumnCount() - dataRow.size();
			for(int i = 0; i < arraySize; i++){
				dataRow.add("");
			}
		}
		getData().add(dataRow);
		fireTableDataChanged();
	}
	
	public void addRow(Vector<?> dataRow){
		ArrayList<Object> tempData = new ArrayList<Object>();
		for(int i = 0; i < dataRow.size(); i++){
			tempData.add(dataRow.get(i));
		}
		addRow(tempData);
	}
	
	public void clearTable(){
		// Replaces the list instead of emptying it, so a list obtained earlier from getData no
		// longer reflects the model.
		data = new ArrayList<ArrayList<Object>>();
		fireTableDataChanged();
		
	}
	
	/**
	 * Each cell is followed by ", " and each row ends with a newline, so a row of 1 and "a" prints
	 * as "1, a, ".
	 */
	public String toString(){
		String ret = "";
		for(int i = 0; i < data.size(); i++){
			for(int j = 0; j < data.get(i).size(); j++){
				ret += data.get(i).get(j) + ", ";
			}
			ret += "\n";
		}
		return ret;
	}

	public void removeRow(int row) {
		data.remove(row);
		fireTableDataChanged();
		
	}
	/**
	 * Unlike addRow, this applies no padding: the list is stored as given, and a row equal to
	 * getRowCount appends at the end.
	 */
	public void insertRow(int row, ArrayList<Object> dataRow){
		getData().add(row, dataRow);
		fireTableDataChanged();
	}
	public void insertRow(int row, Vector<?> dataRow){
		ArrayList<Object> tempData = new ArrayList<Object>();
		for(int i = 0; i < dataRow.size(); i++){
			tempData.add(dataRow.get(i));
		}
		getData().add(row, tempData);
		fireTableDataChanged();
	}
	public int getCurrentSearchRow() {
		return currentSearchRow;
	}
	public void setCurrentSearchRow(int currentSearchRow) {
		this.currentSearchRow = currentSearchRow;
	}
	
	/**
	 * Builds the row by column name: for columns [A,B] and the map {B=1,C=2} the row is ["",1],
	 * because absent keys and null values both become "" and keys that are not column names are
	 * dropped.
	 */
	public void addRow(LinkedHashMap<String,?> row){
		Set<String> columns = row.keySet();
		Vector<Object> newRow = new Vector<Object>();
		for(int i = 0, length = getColumnCount(); i < length; i++){
			Object newObj = row.get(getColumnName(i));
			if(newObj == null) {
				newRow.add("");
			} else {
				newRow.add(newObj);
			}
		}
		addRow(newRow);
	}
}
