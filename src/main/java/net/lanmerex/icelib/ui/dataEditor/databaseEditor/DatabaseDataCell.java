/*
 * Table cell for the database editor that keeps the value it held before its first edit and
 * registers itself in its model's changedCells list on every edit.
 */
package net.lanmerex.icelib.ui.dataEditor.databaseEditor;

import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;

public class DatabaseDataCell extends EditableDataCell {

	private String originalData;

	public DataRow row;
	public DatabaseDataModel databaseDataModel;

	public DatabaseDataCell(String data, DataRow row, DatabaseDataModel databaseDataModel) {
		super(data);
		this.row = row;
		this.databaseDataModel = databaseDataModel;
	}

	@Override
	public void dataChanged(String originalData, String newData) {
		// Only the first edit records the original, so after edits A→B→C originalData stays A.
		if (this.originalData == null) {
			setOriginalData(originalData);
		}
		data = newData;
		// Appends on every call, so a cell edited twice is listed twice.
		databaseDataModel.changedCells.add(this);
	}

	public String getOriginalData() {
		return originalData;
	}

	public void setOriginalData(String originalData) {
		this.originalData = originalData;
	}

}
