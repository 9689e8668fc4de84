/*
 * A cell showing a value taken from another option: a left double-click opens that option in the
 * main editor frame. The label is the hyperlink form of the data, carrying the icon only while the
 * imaged flag is set; the icon starts as the inherited-attribute one and can be replaced.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;

public class InheritedValueLinkCell extends DataCell implements ClickableCell, FormattableCell{
	private OptionObject optionInheritedFrom;
	private boolean isImaged = false;
	private ImageIcon iconFile;
	
	public InheritedValueLinkCell(String data, OptionObject optionInheritedFrom, boolean isImaged) {
		super(data);
		this.optionInheritedFrom = optionInheritedFrom;
		this.isImaged = isImaged;
		// Set even when not imaged, so turning the flag on later shows this icon.
		this.iconFile = OptionObject.inheritedAttribute;
	}
	
	public void cellClicked(MouseEvent evt) {
		if(evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2){
			DataEditorMainFrame.getInstance().openView(this.optionInheritedFrom);
		}
	}

	public Component formatView(Component component){
		String printVal = GenericTable.getHyperlinkValue(getData());
		JLabel label = new JLabel(printVal);
		if(this.isImaged())
			label.setIcon(this.iconFile);
		return label;
	}
	
	public String getToolTipText(){
		// With no source option the tooltip shows this error text instead of an id.
		String toolTipStr = "Not inherited! there has been an error";
		if(optionInheritedFrom!=null)
			toolTipStr="Value inherited from "+optionInheritedFrom.getId()+" option";
		return toolTipStr;
	}

	public ImageIcon getIconFile() {
		return iconFile;
	}

	public void setIconFile(ImageIcon iconFile) {
		this.iconFile = iconFile;
	}

	public boolean isImaged() {
		return isImaged;
	}

	public void setImaged(boolean isImaged) {
		this.isImaged = isImaged;
	}

}
