/*
 * Checkbox that keeps a companion label, which callers place themselves through getLabel; setState
 * updates the icon through the superclass, then sets the label to the apply-to-all text in each of
 * the three states and repaints the parent.
 */
package net.lanmerex.icelib.ui.icecheckbox;

import javax.swing.JLabel;

import net.lanmerex.icelib.ui.CommonListItem;

/**
 * This checkbox gives the user feedback regarding a checkbox subject
 * through an accompanying label.
 */
public class ProxyCheckBox extends IceCheckBox {

	
	private String addToAll = "Apply to all";
	private String useParentValue = "Use parent value";
	private JLabel label;
	
	
	/**
	 * The superclass constructor sets its first state through setCheckBoxState, not setState, so
	 * the label is not touched before it is created here.
	 */
	public ProxyCheckBox() {
		label = new JLabel(addToAll);
	}

	
	@Override
	public void setState(CommonListItem.Inheritance newState) {
		super.setState(newState);
		if (newState == CommonListItem.Inheritance.NOT_INHERITED) {
			label.setText(addToAll);
		} else if (newState == CommonListItem.Inheritance.INHERITED) {
			label.setText(addToAll);
		} else if (newState == CommonListItem.Inheritance.VARIES) {
			label.setText(addToAll);
		}

		// A box not yet added to a container has no parent, so the repaint is skipped.
		if (this.getParent() != null) {
			this.getParent().repaint();
		}
	}
	
	
	public JLabel getLabel() {
		return label;
	}
	
	
	/**
	 * Text set here is replaced by the next setState call in any of the three states.
	 */
	public void setLabelText(String text) {
		label.setText(text);
	}
}
