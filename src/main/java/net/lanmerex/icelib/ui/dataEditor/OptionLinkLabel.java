/*
 * Shows an option name as a hyperlink-styled label with the option icon, and opens that option in
 * the main data editor frame on a left-button double-click. The constructor and setData keep the
 * stored name and the shown text in step.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;

public class OptionLinkLabel extends JLabel implements MouseListener {
	private String data;
	
	public OptionLinkLabel(String data) {
		super(GenericTable.getHyperlinkValue(data));
		this.data = data;
		addMouseListener(this);
		this.setIcon(OptionObject.optionIcon);
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
		setText(GenericTable.getHyperlinkValue(data));
	}
	
	public void mouseClicked(MouseEvent e) {
		// Only a left-button double-click acts. A name that Solution cannot resolve to an option
		// is ignored without feedback.
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
			OptionObject option = Solution.optionObjectByName(data);
			if (option != null) DataEditorMainFrame.getInstance().openView(option);
		}
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
}
