/*
 * Runs a plugin job as one all-or-nothing unit. run calls the subclass's process, then calls
 * commit if it succeeded or rollback if it threw an exception, and finally reports the outcome to
 * the waiting dialog panel. The class also provides helpers that copy plugin files and build
 * Windows paths for the bundled DLL and its installed copy.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import java.io.File;
import java.io.IOException;

import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icecore.icecad.ice.util.IceCadPlugin;

import org.apache.log4j.Logger;

public abstract class AbstractPluginProcess implements Runnable {
    private static final String PLUGIN_DLL_FILENAME = "ICEcadPlugin.dll";
    
    private final Installer installer;
    private final PluginProcessCompleteDialogPanel dialogPanel; //for notifying when done

    private static final Logger LOG = Logger.getLogger(AbstractPluginProcess.class);

    public AbstractPluginProcess(Installer installer, PluginProcessCompleteDialogPanel dialogPanel) {
        this.installer = installer;
        this.dialogPanel = dialogPanel;
    }
    
    public void run() {
        boolean complete = false;
        try {
            process();
            LOG.info("ICEcad plugin process complete");
            complete = true;
        } catch (Exception ex) {
            LOG.error("Error during ICEcad plugin process, rolling back", ex);
            rollback();
        } finally {
            // Commit happens only after process returns normally. The panel is told the outcome
            // either way, with false when process threw, so it can move on.
            if (complete) {
                commit();
                LOG.info("ICEcad plugin process committed");
            }
            dialogPanel.complete(complete);
        }
    }
    
    /*
     * Do the steps for completing this process, must be completed within a single transaction
     */
    protected abstract void process() throws IOException;
    
    /*
     * Roll back installation
     */
    protected abstract void rollback();
    
    /*
     * Commit installation
     */
    protected abstract void commit();
    
    protected void installFiles(File source, File dest) throws IOException {
        LOG.info("Installing ICEcad plugin files from " + source + " to " + dest);
        // The destination's parent directories are created first, so the copy does not fail on a
        // missing folder.
        dest.getParentFile().mkdirs();
        FileUtilities.copy(source, dest);
    }
    
    protected File getPluginResourceDll(IceCadPlugin plugin) {
        String resDirStr = plugin.getObjectArxVersion().getResourceLocation();
        // Picks the DLL build from the JVM architecture: an os.arch of "x86" contains "86" and
        // gives 32bit, while "amd64" gives 64bit.
        String plat = System.getProperty("os.arch").contains("86") ? "32bit" : "64bit";
        return new File(resDirStr + "\\" + plat + "\\" + PLUGIN_DLL_FILENAME);
    }
    
    protected File getPluginInstallDll(String installDirStr, IceCadPlugin plugin) {
        // For example, the install directory C:\Plugins gives C:\Plugins\<plugin constant
        // name>\ICEcadPlugin.dll, with one subfolder per plugin constant.
        return new File(installDirStr + "\\" + plugin.name() + "\\" + PLUGIN_DLL_FILENAME);
    }
    
    protected Installer getInstaller() {
    	return installer;
    }
}
