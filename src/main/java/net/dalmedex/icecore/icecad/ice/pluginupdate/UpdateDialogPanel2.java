/*
 * Progress page with no buttons. Once built, it hands itself to the installer's doUpdate. The
 * installer reports back through complete, which stores the result on the dialog and moves on to
 * the final page.
 */
package net.dalmedex.icecore.icecad.ice.pluginupdate;

import java.awt.GridBagConstraints;

import net.dalmedex.icecore.icecad.ice.plugininstall.PluginProcessCompleteDialogPanel;

public class UpdateDialogPanel2 extends AbstractUpdateDialogPanel implements PluginProcessCompleteDialogPanel {

	private static final long serialVersionUID = -8778918177799637643L;

	private static final String HEADER_TEXT = "<html>Updating</html>";
	private static final String DESCRIPTION_TEXT = "<html>Progress...</html>";

	public  UpdateDialogPanel2(UpdateProcessDialog updateDialog) {
		super(updateDialog, false, false, false, false);
	}

	@Override
	public void build() {
		super.build();
		// The update starts after super.build(), so the page's own widgets exist before the
		// installer reports through this panel.
		getUpdateDialog().getInstaller().doUpdate(this);
	}

	@Override
	public int addAdditional(GridBagConstraints constraints) {
		return 3;
	}

	@Override
	public void complete(boolean successful) {
		// The result is stored before advancing because the next page reads isSuccessful while it
		// builds its text.
		getUpdateDialog().setSuccessful(successful);
		nextClicked();
	}

	@Override
	protected String getHeaderText() {
		return DESCRIPTION_TEXT;
	}

	@Override
	protected String getDescriptionText() {
		return HEADER_TEXT;
	}

}
