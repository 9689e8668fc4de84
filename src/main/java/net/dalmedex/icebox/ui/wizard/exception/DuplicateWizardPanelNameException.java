/*
 * Checked exception with a fixed message requiring unique panel names within a wizard.
 */
package net.dalmedex.icebox.ui.wizard.exception;

public class DuplicateWizardPanelNameException extends Exception {

	public DuplicateWizardPanelNameException() {
		super("All WizardPanel names in a wizard MUST be unique.");
	}
}
