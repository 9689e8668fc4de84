/*
 * Base for the update wizard's pages. It reuses the install panel's button row and sends each
 * button to the owning UpdateProcessDialog: Back and Next move one step, and Cancel and Finish
 * close the dialog.
 */
package net.dalmedex.icecore.icecad.ice.pluginupdate;

import net.dalmedex.icecore.icecad.ice.plugininstall.AbstractInstallDialogPanel;

public abstract class AbstractUpdateDialogPanel extends AbstractInstallDialogPanel {

	private final UpdateProcessDialog updateDialog;

	public AbstractUpdateDialogPanel(UpdateProcessDialog dialog, boolean showBack, boolean showNext, boolean showCancel, boolean showFinish) {
		super(null, showBack, showNext, showCancel, showFinish);
		// This is set before initComponents, so any page code that runs during it can already
		// reach the dialog.
		this.updateDialog = dialog;
		initComponents();
	}

	@Override
	protected void cancelClicked() {
		updateDialog.dispose();
	}

	@Override
	protected void backClicked() {
		updateDialog.showPreviousStep();
	}

	@Override
	protected void nextClicked() {
		updateDialog.showNextStep();
	}

	@Override
	protected void finishClicked() {
		updateDialog.dispose();
	}

	public UpdateProcessDialog getUpdateDialog() {
		return updateDialog;
	}

}
