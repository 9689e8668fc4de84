package net.dalmedex.icebox.custom.itemeditor.wizard;

import net.dalmedex.icebox.ui.wizard.WizardPage;
import net.dalmedex.icebox.ui.wizard.model.WizardModel;

/**
 * Wizard page without content that closes the dialog once shown.
 */
public class EmptyWizardPage extends WizardPage {

	private static final long serialVersionUID = -1888089249840026016L;

	public EmptyWizardPage(String title, WizardModel model) {
		super(title, model);
	}

	@Override
	protected void load() {
		// Nothing to load
	}

	@Override
	public void runPreVisibleAction() {
		// do nothing
	}

	/**
	 * Closes the dialog right after this page is shown, so the user never works with it; the other
	 * hooks do nothing.
	 */
	@Override
	public void runPostVisibleAction() {
		model.closeDialog();
	}

	@Override
	public void runPreHideAction() {
		// do nothing
	}
}
