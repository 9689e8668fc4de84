/*
 * A cell for an editable attribute: any click, with any button or count, opens the edit attribute
 * view for that attribute and option id. The label shows the hyperlink form of the text given at
 * construction, in red, while getData and toString both return the attribute's own text, so what
 * is shown can differ from what is copied or pasted.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.icelib.ui.dataEditor.optionview.EditAttributeView;
import net.lanmerex.icelib.ui.dataEditor.optionview.EditAttributeViewable;

public class EditAttributeValueLinkCell extends DataCell implements ClickableCell, FormattableCell {

	private EditAttributeViewable attribute;
	private String opID;
	private String cellValue;

	public EditAttributeValueLinkCell(String value, String opID, EditAttributeViewable attribute) {
		super(value);
		this.attribute = attribute;
		this.opID = opID;
		this.cellValue = value;
	}

	public void cellClicked(MouseEvent evt) {
		EditAttributeView.showView(this.attribute, opID, "Edit Attribute", DataEditorMainFrame.getInstance());
	}
	
	
	
	@Override
	public String getData() {
		// The viewable must also be an Attribute, or this cast throws.
		return ((Attribute)this.attribute).toString();
	}

	public Component formatView(Component component) {
		String printVal = GenericTable.getHyperlinkValue(cellValue);
		JLabel label = new JLabel(printVal);
		label.setForeground(Color.red);
		return label;
	}

	
	@Override
	public String toString() {
		return ((Attribute)this.attribute).toString();
	}
	
}
