package net.dalmedex.catalogs.authoring.tools;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * All JTables used in DataEditor.
 * Uses a DataEditorViewableTableModel to facilitate JTables.
 *
 */
public class DataEditorViewerTable extends JTable {

	/**
	 * This is null until initializeTable runs. filter() and resizeTable() require it to be set.
	 */
	protected DataEditorViewableTableModel tModel;

	static final int DATA_HEIGHT = 20;

	static final int DATA_HEIGHT_FULL = DATA_HEIGHT + 2;

	static final int DATA_WIDTH = 300;

	/**
	 * Default constructor. This table has no data or columns. Set the table model etc
	 * when subclassing this with {@link #initializeTable} method of {@link DataEditorViewerTable}
	 */
	public DataEditorViewerTable() {
		super();
	}

	/**
	 * Constructor
	 * @param dm
	 */
	public DataEditorViewerTable(TableModel dm) {
		super(dm);
	}

	/**
	 * Constructor
	 * @param dm
	 * @param cm
	 */
	public DataEditorViewerTable(TableModel dm, TableColumnModel cm) {
		super(dm,cm);
	}

	/**
	 * Constructor
	 * @param numRows
	 * @param numColumns
	 */
	public DataEditorViewerTable(int numRows, int numColumns) {
		super(numRows,numColumns);
	}

	/**
	 * Constructor
	 * @param rowData
	 * @param columnNames
	 */
	public DataEditorViewerTable(Vector rowData, Vector columnNames) {
		super(rowData,columnNames);
	}

	/**
	 * Constructor for JTable
	 * @param rowData
	 * @param columnNames
	 */
	public DataEditorViewerTable(Object[][] rowData, Object[] columnNames) {
		super(rowData,columnNames);
	}

	/**
	 * Constructor
	 * @param dm
	 * @param cm
	 * @param sm
	 */
	public DataEditorViewerTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm,cm,sm);
	}

	/**
	 * Filter the table using the parameter.
	 * @param filter
	 */
	public void filter(String filter) {
		tModel.filterTable(filter);
		resizeTable();
		// Needed because the model fires no change events, so the view must be refreshed
		// explicitly.
		this.updateUI();
		this.validate();
		this.repaint();
	}

	/**
	 * Resize the table to match the maximum size of data in the table.
	 */
	protected void resizeTable() {
		// 300px per column and 20px per row, with at least one row. For example, 2 columns and 7
		// rows give 600x140, and an empty result gives 600x20.
		Dimension size = new Dimension(DATA_WIDTH*getColumnCount(),DATA_HEIGHT*Math.max(1, tModel.filteredSet.size()));
		this.setBounds(0,0,size.width,size.height);
		this.setPreferredSize(size);
	}

	/**
	 * Initialize the table. Subclasses will have unique implementations while calling this one.
	 *
	 * @param data
	 */
	protected void initializeTable(HashMap<String,Object> data) {
		initializeTable(new DataEditorViewableTableModel(data));
	}

	/**
	 * Initialize the table which sets the table model to whatever the subclass has deemed
	 * required and make all necessary changes to make the table consistent.
	 *
	 * @param data
	 */
	protected void initializeTable(DataEditorViewableTableModel tModel) {
		this.tModel = tModel;
		// setModel rebuilds the columns first, so resizeTable's getColumnCount sees the new
		// model's two columns.
		setModel(this.tModel);
		resizeTable();
		updateUI();
	}

}
