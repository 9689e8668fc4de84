/*
 * A drop-down cell whose subclasses must also handle a change from old text to new.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

public abstract class EditableDropDownDataCell extends DropDownDataCell implements EditableCell {
	public EditableDropDownDataCell(String data, DropDownDataCellProvider provider) {
		super(data, provider);
	}

	public abstract void dataChanged(String oldData, String newData);
}
