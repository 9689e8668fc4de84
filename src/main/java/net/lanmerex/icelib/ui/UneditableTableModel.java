package net.lanmerex.icelib.ui;

import javax.swing.table.DefaultTableModel;

/**
 * A DefaultTableModel whose cells can never be edited.
 */
public class UneditableTableModel extends DefaultTableModel {
    /**
     * Creates a model with the given column names and number of rows.
     * @param columnNames the column names
     * @param rowCount the number of rows
     */
    public UneditableTableModel(String[] columnNames, int rowCount){
        // Starts with rowCount rows whose cells are all null.
        super(columnNames, rowCount);
    }

    /**
     * Creates an empty model.
     */
    public UneditableTableModel(){
        super();
    }

    /**
     * No cell is editable.
     */
    @Override public boolean isCellEditable(int row, int column) {
        // This only stops JTable from starting an editor; setValueAt still changes values when
        // called from code.
        return false;  
    }
}
