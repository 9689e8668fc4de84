/*
 * Supplies a component, its current text, and a validation of given text.
 */
package net.dalmedex.icebox.custom.ui;

import javax.swing.JComponent;

public interface Validatable {

	public ValidationInfo validate(String value);
	public JComponent getComponent();
	public String getValue();
}
