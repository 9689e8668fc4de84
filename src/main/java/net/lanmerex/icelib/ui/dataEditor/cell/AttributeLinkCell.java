/*
 * A table cell that stands for an attribute proxy: its text is the proxy's key, a left
 * double-click opens the proxy in the main editor frame, the drawn label shows the hyperlink form
 * of the key with the attribute icon, and the tooltip is the proxy's prompt.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;

public class AttributeLinkCell extends DataCell implements ClickableCell, FormattableCell {

    private AttributeProxy proxy;

    public AttributeLinkCell(AttributeProxy proxy) {
        super(proxy.getKey());
        this.proxy = proxy;
    }

    public void cellClicked(MouseEvent evt) {
        // Single clicks and other mouse buttons do nothing.
        if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) {
        	DataEditorMainFrame.getInstance().openView(this.proxy);
        }
    }

    public Component formatView(Component component) {
    	String hyperlinkValue = GenericTable.getHyperlinkValue(getData());
        JLabel label = new JLabel(hyperlinkValue);
        label.setIcon(AttributeProxy.attributeIcon);
        return label;
    }
    
    public String getToolTipText() {
        return this.proxy.getPrompt();
    }
}
