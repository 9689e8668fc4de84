/*
 * An editable text cell whose change notice does nothing.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

public class EditableValueCell extends EditableDataCell{

	public EditableValueCell(String data) {
		super(data);
	}

	@Override
	public void dataChanged(String oldData, String newData) {
	}
	
}
