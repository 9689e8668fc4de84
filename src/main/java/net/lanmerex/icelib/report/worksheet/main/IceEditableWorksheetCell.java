package net.lanmerex.icelib.report.worksheet.main;

/** Interface for Worksheet Cells which are editable */
public interface IceEditableWorksheetCell extends IceWorksheetCell {

	/** Sets the value in the Worksheet cell to the passed String */
	public void setValue(String val);
}
