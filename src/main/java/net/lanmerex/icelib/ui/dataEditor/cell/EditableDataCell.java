/*
 * Base for plain text cells that are told their old and new text on edit.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

public abstract class EditableDataCell extends DataCell implements EditableCell {

	public EditableDataCell(String data) {
		super(data);
	}

	public abstract void dataChanged(String oldData, String newData);
}
