/*
 * First update page: it tells the user the plugin needs upgrading and that AutoCAD must be closed,
 * and it shows only Back and Next.
 */
package net.dalmedex.icecore.icecad.ice.pluginupdate;

import java.awt.GridBagConstraints;

public class UpdateDialogPanel1 extends AbstractUpdateDialogPanel {

	private static final String HEADER_TEXT1 = "<html>ICE has detected that your ICEcad plugin needs upgrading.</html>";
	private static final String DESCRIPTION_TEXT = "<html>If AutoCAD is running, you must close it before continuing.</html>";

	public UpdateDialogPanel1(UpdateProcessDialog updateDialog) {
		super(updateDialog, true, true, false, false);
	}

	@Override
	public int addAdditional(GridBagConstraints constraints) {
		// Adds nothing to the constraints and returns 3, as the other update pages do.
		return 3;
	}

	@Override
	protected String getHeaderText() {
		return HEADER_TEXT1;
	}

	@Override
	protected String getDescriptionText() {
		return DESCRIPTION_TEXT;
	}

}
