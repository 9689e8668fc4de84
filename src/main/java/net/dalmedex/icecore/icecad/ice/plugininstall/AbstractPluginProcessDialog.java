/*
 * Dialog shared by the steps of a plugin process. It holds the Installer the steps use and a
 * success flag, which stays false until setSuccessful is called; one step writes the flag and
 * later steps read it.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.IceDialog;

public abstract class AbstractPluginProcessDialog extends IceDialog {
    
    private final Installer installer;
    private boolean successful;
    
    private static final long serialVersionUID = -2806948922899072841L;

    public AbstractPluginProcessDialog(Installer installer) {
        super(IceApp.getAAppFrame(), true);
        this.installer = installer;
    }

    public Installer getInstaller() {
        return installer;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
