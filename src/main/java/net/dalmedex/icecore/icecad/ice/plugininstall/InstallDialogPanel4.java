/*
 * Progress step with no buttons: building the page starts the install through the installer. When
 * the process reports back, complete stores the outcome on the dialog and moves on to the next
 * step.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import java.awt.GridBagConstraints;

public class InstallDialogPanel4 extends AbstractInstallDialogPanel implements PluginProcessCompleteDialogPanel {
	
    private static final long serialVersionUID = -6117641049369370200L;
    
    private static final String HEADER_TEXT = "<html>Installing</html>";
	
    private static final String DESCRIPTION_TEXT = "<html>Progress...</html>";
	
    public InstallDialogPanel4(InstallProcessDialog installDialog) {
        super(installDialog, false, false, false, false);
    }

    @Override
    public void build() {
        super.build();
        
        // The install starts only after the page is laid out, and this panel is passed in to
        // receive the result.
        getInstallDialog().getInstaller().doInstall(this);
    }

    @Override
    public int addAdditional(GridBagConstraints gridBagConstraints) {
        //do nothing
        return 3;
    }

    @Override
    protected String getHeaderText() {
        return DESCRIPTION_TEXT;
    }

    @Override
    protected String getDescriptionText() {
        return HEADER_TEXT;
    }

    public void complete(boolean successful) {
        getInstallDialog().setSuccessful(successful);
        nextClicked();
    }
}
