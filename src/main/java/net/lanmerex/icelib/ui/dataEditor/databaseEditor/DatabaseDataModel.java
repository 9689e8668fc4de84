/*
 * Table model that fills a GenericTable from one database table through a ConnectionManager.
 * Headings come from a synchronous "desc" query. Rows load on a background thread that runs "desc"
 * again to get the column count, then "select *", and wraps each value in a DatabaseDataCell tied
 * to this model. The table stays non-editable until loading succeeds, and the DatabaseEditor is
 * told when loading starts and stops. Edited cells collect in changedCells, which DatabaseDataCell
 * appends to.
 */
package net.lanmerex.icelib.ui.dataEditor.databaseEditor;

import com.dalmedex.database.commons.ConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;

import org.apache.log4j.Logger;

public class DatabaseDataModel extends GenericTableModel {

	private static Logger logger = Logger.getLogger(DatabaseDataModel.class);
	
	public String tableName;
	private String databaseName;
	private ConnectionManager connectionManager;
	private DatabaseEditor databaseEditor;
	/**
	 * Shared with DatabaseDataCell.dataChanged, which appends each edited cell; it is created
	 * before initialize() runs.
	 */
	public Vector<DatabaseDataCell> changedCells;
	
	private Vector<DataRow<DataCell>> data;
	
	public DatabaseDataModel(String databaseName, String tableName,
			ConnectionManager connectionManager, DatabaseEditor databaseEditor) {
		this.databaseName = databaseName;
		this.tableName = tableName;
		this.connectionManager = connectionManager;
		this.databaseEditor = databaseEditor;
		this.changedCells = new Vector<DatabaseDataCell>();
		// Fields are assigned first so that methods run during initialize() find them set.
		this.initialize();
	}

	@Override
	public void handleDragDrop(Object dropObject) {
	}

	@Override
	public void importFromClipBoard(String clipboardText, boolean clearExisting) {
		ImportCSVFactory importFactory = new ImportCSVFactory(clipboardText);
		if (importFactory.isCSVValidForThisTable(this.columnIdentifiers)) {
			if (importFactory.getAllRows() != null) {
				for (HashMap firstMap : importFactory.getAllRows()) {
				}
			}
			getTable().reloadTable();
		} else {
			importFactory.displayHeaderWarningMessage();
		}
	}

	@Override
	public boolean isDropObjectAcceptable(Object dropObject) {
		return false;
	}
	
	@Override
	protected void populateData(Vector<DataRow<DataCell>> data) {
		this.data = data;
		table = new GenericTable(this);
		// Editing stays off while rows stream in and is turned back on only after every row has
		// loaded, so a failed load leaves the table read-only.
		table.setEditable(false);
		new Thread("RowRetriever") {
			public void run() {
				try {
					databaseEditor.updateLoading(tableName, true);
					Statement statement = connectionManager.leaseStatement(databaseName);
					ResultSet columnNameSet = statement.executeQuery("desc " + tableName);
					Vector<String> columnNames = new Vector<String>();
					while(columnNameSet.next()) {
						columnNames.add(columnNameSet.getString(1));
					}
					// The names are fully read first because running a new query on the same
					// Statement closes its previous ResultSet.
					ResultSet dataSet = statement.executeQuery("select * from " + tableName);
					while(dataSet.next()) {
						DataRow<DataCell> row = new DataRow<DataCell>();
						// JDBC columns are 1-based, so a three-column table reads indexes 1 to 3.
						for (int i=1; i<=columnNames.size(); i++) {
							row.add(new DatabaseDataCell(dataSet.getString(i), row, DatabaseDataModel.this));
						}
						addRow((Vector) row);
					}
					databaseEditor.updateLoading(tableName, false);
					table.setEditable(true);
				} catch(SQLException e) {
					// Clears the loading indicator even on failure; rows added before the error
					// stay in the table.
					databaseEditor.updateLoading(tableName, false);
					logger.debug("Unable to retrieve data for table: " + tableName + " from database: " + databaseName);
				}
			}
		}.start();
	}
	
	protected void addRow(DataRow<DataCell> data) {
		this.data.add(data);
		table.repaint();
	}
	
	public void remRow(DataRow data) {
		this.data.remove(data);
		table.repaint();
	}
	
	@Override
	protected void populateHeadings(Vector<String> headings) {
		try {
			Statement statement = connectionManager.leaseStatement(databaseName);
			ResultSet columnNameSet = statement.executeQuery("desc " + tableName);
			while(columnNameSet.next()) {
				headings.add(columnNameSet.getString(1));
			}
		} catch(SQLException e) {
			logger.debug("Unable to retrieve headings for table: " + tableName + " from database: " + databaseName);
		}
	}
	
}
