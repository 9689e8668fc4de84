package net.dalmedex.icebox.catalogWizard.table;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/*************************************************************************************************************************************
 **************************************+----------------------+***************************************************************
 **************************************|                      |***************************************************************
 **************************************|     Component Table   |***************************************************************
 **************************************|                      |***************************************************************
 **************************************+----------------------+***************************************************************
 **************************************                                                                   |***************************************************************
 **************************************   To setup, start constructing with Rows and then set the desired  |***************************************************************
 **************************************   components field by field.                                       |***************************************************************
 **************************************   Column names come from the keys of the constructor's map.        |***************************************************************
 **************************************   Extends JTable.                                                  |***************************************************************
 **************************************   Extended features: allows JCombobox, JCheckBox, and JTextField   |***************************************************************
 **************************************   to be placed in individual cells.                               |***************************************************************
 **************************************-                                                                 |***************************************************************
 **************************************************************************************************************************************/
public class ComponentTable extends JTable {
	private static final long serialVersionUID = -4219200147756813971L;
	
	/**
	 * One list of editors per row, indexed by row and column. A null entry means JTable's own
	 * editor is used.
	 */
	private ArrayList<ArrayList<TableCellEditor>> editors;
	private ArrayList<ArrayList<Object>> tableComponents;
	private DefaultTableModel tableModel;
	private int currentSearchRow = 0;
	
	// Columns editable flag 
	private ArrayList<Boolean> editableColumns = new ArrayList<Boolean>();
	
	/**
	 * Sets up TableModel via a map.  The constructor will add the columns (key) in the constructor.  
	 * @param columnNamesEditableMap Map whose keys are used as the column names.
	 */
	public ComponentTable(LinkedHashMap<String,Object> columnNamesEditableMap) {
		super();
		// Only the map's keys are used, in insertion order, as column names. Its values are
		// ignored. The model starts with no rows.
		tableModel = new DefaultTableModel(columnNamesEditableMap.keySet().toArray(), 0);
		this.setModel(tableModel);
	}
	
	public void setColumnsEditable(ArrayList<Boolean> editableFlagCollection) {
		// Copies the list, so later changes by the caller don't alter which columns are editable.
		// Until this is called, no cell is editable.
		editableColumns = (ArrayList<Boolean>) editableFlagCollection.clone();
	}
	
	/**
	 * A cell is editable when the flag for its column is set.
	 */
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
	 * Returns the editor stored for the cell, or the default editor when none is set.
	 */
	public TableCellEditor getCellEditor(int row, int column) {
		// Looks up the editor by row and model column index. A row whose list is shorter than the
		// column, or holds null there, falls back to JTable's editor for the column's class.
		int modelColumn = convertColumnIndexToModel( column );
		TableCellEditor cellPick;
		if (getEditors().get(row).size() -1 >= modelColumn){
			if(this.getEditors().get(row) != null){
				if(this.getEditors().get(row).get(modelColumn) != null ){
					cellPick = this.getEditors().get(row).get(modelColumn);
				}
				else{
					cellPick = super.getCellEditor(row, column);
				}
			}else{
				cellPick =  super.getCellEditor(row, column);
			}
		} else {
			cellPick =  super.getCellEditor(row, column);
		}
		return cellPick;
	}
	
	public ArrayList<ArrayList<TableCellEditor>> getEditors() {
		if (editors == null){
			editors =  new ArrayList<ArrayList<TableCellEditor>>();
		}
		return editors;
	}

	public void setEditors(ArrayList<ArrayList<TableCellEditor>> editors) {
		this.editors = editors;
	}

	public DefaultTableModel getTableModel() {
		return tableModel;
	}

	public void setTableModel(DefaultTableModel tableModel) {
		this.tableModel = tableModel;
	}
	
	public void addRow(LinkedHashMap<String,Object> row ) {
		Set<String> columns = row.keySet();
		Vector<Object> newRow = new Vector<Object>();
		for(int i = 0, length = getColumnCount(); i < length; i++){
			// Values are taken by column name in column order. Missing or null ones become "".
			Object newObj = row.get(getColumnName(i));
			if(newObj == null) {
				newRow.add("");
			} else {
				newRow.add(newObj);
			}
		}
		addRow(newRow);
	}
	
	public void addRow(Vector<Object> row) {
		// The row needs a non-null value for every model column, since each value's class is read.
		// Boolean cells get no editor of their own and so use JTable's default, while all others
		// get a text-field editor.
		ArrayList<TableCellEditor> tableEditors = new ArrayList<TableCellEditor>();
		ArrayList<Object> tableComps = new ArrayList<Object>();
		for(int i = 0; i < getTableModel().getColumnCount(); i++){
			if(row.get(i).getClass() == Boolean.class){
				tableEditors.add(null);
			}else{
				tableEditors.add(new DefaultCellEditor(new JTextField()));
			}
			tableComps.add(new Object());
		}
		// Editor and component lists grow with each model row, so index n in each belongs to model
		// row n.
		getEditors().add(tableEditors);
		getTableComponents().add((ArrayList<Object>) tableEditors.clone());
		getTableModel().addRow(row);
		
	}
	
	public void addComponentToCell(int row, int col, Component comp){
		getTableComponents().get(row).set(col, comp);
		// Classes are compared exactly. Anything that is not exactly JComboBox, JCheckBox or
		// JTextField goes to the last branch, which casts it to JComboBox.
		if (comp.getClass() == JComboBox.class){
			DefaultListCellRenderer renderer = new DefaultListCellRenderer();
			((JComboBox) comp).setRenderer(renderer);
			ArrayList<String> comboBoxItems = new ArrayList<String>();
			for(int i = 0; i < ((JComboBox) comp).getItemCount(); i++){
				comboBoxItems.add(((JComboBox) comp).getItemAt(i).toString());
			}
			// The first item is selected and its text written to the model, so the cell shows the
			// combo box's choice before any edit. An empty combo box leaves an empty string.
			if(((JComboBox)getTableComponents().get(row).get(col)).getModel().getSize() > 0){
				((JComboBox)getTableComponents().get(row).get(col)).setSelectedIndex(0);
			}
			this.getEditors().get(row).set(col, new DefaultCellEditor((JComboBox) getTableComponents().get(row).get(col)));
			this.setRowSelectionInterval(row, row);
			if(((JComboBox)getTableComponents().get(row).get(col)).getModel().getSize() > 0){
				String obj = ((JComboBox)getTableComponents().get(row).get(col)).getSelectedItem().toString();
				getTableModel().setValueAt(obj, row, col);
			} else {
				getTableModel().setValueAt("", row, col);
			}
		} else if (comp.getClass() == JCheckBox.class){
			this.getEditors().get(row).set(col, new DefaultCellEditor((JCheckBox) getTableComponents().get(row).get(col)));
		} else if (comp.getClass() == JTextField.class){
			this.getEditors().get(row).set(col, new DefaultCellEditor((JTextField) getTableComponents().get(row).get(col)));
		} else {
			this.getEditors().get(row).set(col, new DefaultCellEditor((JComboBox) getTableComponents().get(row).get(col)));
		}
		// One full-table event, so the new value and editor are picked up for every cell.
		getTableModel().fireTableDataChanged();
	}

	public ArrayList<ArrayList<Object>> getTableComponents() {
		if (tableComponents == null){
			tableComponents = new ArrayList<ArrayList<Object>>();
		}
		return tableComponents;
	}

	public void setTableComponents(ArrayList<ArrayList<Object>> tableComponents) {
		this.tableComponents = tableComponents;
	}

	public void removeRow(int row) {
		// -1 (no selection) and indexes past the end are ignored.
		if(row != -1 && row < tableModel.getRowCount()){
			tableModel.removeRow(row);
			if(row < getEditors().size()){
				getEditors().remove(row);
			}
			if(row < getTableComponents().size()){
				getTableComponents().remove(row);
			}
		}
	}
	public int getCurrentSearchRow() {
		return currentSearchRow;
	}
	public void setCurrentSearchRow(int currentSearchRow) {
		this.currentSearchRow = currentSearchRow;
	}
}
