/*
 * A cell showing a value taken from another option: a left double-click opens that option in the
 * main editor frame, and the tooltip names its id, or "null" when there is none.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;

public class InheritedAttributeValueLinkCell extends DataCell implements ClickableCell, FormattableCell {

	private OptionObject optionInheritedFrom;
	/**
	 * Picks the label icon: 'i' gives the inherited-attribute icon, 'c' the catalogue one, any
	 * other character none; the two-argument constructor uses 'i'.
	 */
	private char source;
	
	public InheritedAttributeValueLinkCell(String data, OptionObject optionInheritedFrom) {
		this(data, optionInheritedFrom, 'i');
	}

	public InheritedAttributeValueLinkCell(String data, OptionObject optionInheritedFrom, char source) {
		super(data);
		this.source = source;
		this.optionInheritedFrom = optionInheritedFrom;
	}

	public void cellClicked(MouseEvent evt) {
		if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) {
			DataEditorMainFrame.getInstance().openView(this.optionInheritedFrom);
		}
	}

	public Component formatView(Component component) {
		// Double quotes become two single quotes before the hyperlink form is built, so a"b shows
		// as a''b.
		String printVal = GenericTable.getHyperlinkValue(getData().replace("\"", "''"));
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
}
