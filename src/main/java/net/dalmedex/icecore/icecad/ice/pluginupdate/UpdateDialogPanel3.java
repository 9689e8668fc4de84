/*
 * Final page: its header and description follow the dialog's success flag, which the progress page
 * sets. It offers only Finish, which closes the dialog.
 */
package net.dalmedex.icecore.icecad.ice.pluginupdate;

import java.awt.GridBagConstraints;

public class UpdateDialogPanel3 extends AbstractUpdateDialogPanel {

	private static final long serialVersionUID = -3549965022001546375L;

	private static final String HEADER_TEXT_SUCCESS = "<html>ICEcad plugin is ready to go</html>";
	private static final String HEADER_TEXT_ERROR = "<html>Update failure</html>";

	private static final String DESCRIPTION_TEXT_SUCCESS = "<html>ICEcad plugin updated successfully</html>";
	private static final String DESCRIPTION_TEXT_ERROR = "<html>ICEcad plugin did not update successfully</html>";

	public UpdateDialogPanel3(UpdateProcessDialog updateDialog) {
		super(updateDialog, false, false, false, true);
	}

	@Override
	public int addAdditional(GridBagConstraints constraints) {
		return 3;
	}

	@Override
	protected String getDescriptionText() {
		// The flag is read when the texts are built. This page is created fresh for step 3 after
		// the flag is set, so the texts reflect this run's outcome.
		return getUpdateDialog().isSuccessful() ? DESCRIPTION_TEXT_SUCCESS : DESCRIPTION_TEXT_ERROR;
	}

	@Override
	protected String getHeaderText() {
		return getUpdateDialog().isSuccessful() ? HEADER_TEXT_SUCCESS : HEADER_TEXT_ERROR;
	}

}
