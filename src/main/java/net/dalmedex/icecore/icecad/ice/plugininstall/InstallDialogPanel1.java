/*
 * First install step, with only Cancel and Next. Its header picks one of two messages, depending
 * on whether the installer reports the plugin as already installed.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import java.awt.GridBagConstraints;

public class InstallDialogPanel1 extends AbstractInstallDialogPanel {

	private static final long serialVersionUID = 7524856572523554790L;
	
    private static final String HEADER_TEXT1 = "<html>ICE has detected a newer compatible version of AutoCAD on this computer.</html>";
    private static final String HEADER_TEXT2 = "<html>ICE has not been setup to connect to AutoCAD on this computer.</html>";
    
    private static final String DESCRIPTION_TEXT = "<html>This process will guide you through setting up ICE to<br/>connect with AutoCAD.</html>";
	
    public InstallDialogPanel1(InstallProcessDialog installDialog) {
        super(installDialog, true, true, false, false);
    }

    /**
     * This page has no extra content. Returning 3 puts the buttons at row 5, two rows below the
     * description.
     */
    @Override
    public int addAdditional(GridBagConstraints gridBagConstraints) {
        //do nothing
        return 3;
    }

    @Override
    protected String getHeaderText() {
        // This is evaluated only once, while the page is being constructed.
        return getInstallDialog().getInstaller().isPluginAlreadyInstalled() ? HEADER_TEXT1 : HEADER_TEXT2;
    }

    @Override
    protected String getDescriptionText() {
        return DESCRIPTION_TEXT;
    }
}
