/*
 * A variant of the inherited value cell whose label keeps double quotes as they are and whose text
 * comes from the attribute object held by the source option. It keeps its own copies of the source
 * option and icon choice, which its click, label and tooltip methods read.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;

public class InheritedEditAttributeValueLinkCell extends InheritedAttributeValueLinkCell {

	private OptionObject optionInheritedFrom;
	private char source;

	public InheritedEditAttributeValueLinkCell(String data, OptionObject optionInheritedFrom, char source) {
		super(data, optionInheritedFrom, source);
		this.source = source;
		this.optionInheritedFrom = optionInheritedFrom;
	}

	public void cellClicked(MouseEvent evt) {
		if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) {
			DataEditorMainFrame.getInstance().openView(this.optionInheritedFrom);
		}
	}

	@Override
	public Component formatView(Component component) {
		String printVal = GenericTable.getHyperlinkValue(getData());
		JLabel label = new JLabel(printVal);
		if(source=='i')
			label.setIcon(OptionObject.inheritedAttribute);
		else if(source=='c')
			label.setIcon(OptionObject.catalogueAttribute);
		return label;
	}

	public String getToolTipText() {
		return "Value inherited from " + (optionInheritedFrom == null ? "null" : optionInheritedFrom.getId())
				+ " option";
	}

	@Override
	public String toString() {
		// the attribute id is the second space-separated token of the cell data
		String[] attIDTemp = data.split(" ");
		// Data "x size y" gives attribute id "size", whose object's text is returned; data without
		// a space throws here, as does a null source option.
		return this.optionInheritedFrom.getAttributeObject(attIDTemp[1]).toString();
	}

	
}
