/*
 * Final step that shows success or failure and offers only a Finish button, which disposes the
 * dialog.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import java.awt.GridBagConstraints;

public class InstallDialogPanel5 extends AbstractInstallDialogPanel {
	
    private static final long serialVersionUID = 4673788306434774137L;

    private static final String HEADER_TEXT_SUCCESS = "<html>ICEcad plugin is ready to go</html>";
    private static final String HEADER_TEXT_ERROR = "<html>Installation failure</html>";
	
    private static final String DESCRIPTION_TEXT_SUCCESS = "<html>Finished</html>";
    private static final String DESCRIPTION_TEXT_ERROR = "<html>ICEcad did not install successfully</html>";
	
    public InstallDialogPanel5(InstallProcessDialog installDialog) {
        super(installDialog, false, false, false, true);
    }

    @Override
    public int addAdditional(GridBagConstraints gridBagConstraints) {
        //do nothing
        return 3;
    }

    /**
     * Both texts are read once, while the base constructor runs. The dialog's success flag must
     * therefore already be set when this panel is constructed, or the failure texts are shown.
     */
    @Override
    protected String getHeaderText() {
        return getInstallDialog().isSuccessful() ? HEADER_TEXT_SUCCESS : HEADER_TEXT_ERROR;
    }

    @Override
    protected String getDescriptionText() {
        return getInstallDialog().isSuccessful() ? DESCRIPTION_TEXT_SUCCESS : DESCRIPTION_TEXT_ERROR;
    }
}
