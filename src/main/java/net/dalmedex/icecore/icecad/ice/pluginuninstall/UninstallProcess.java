/*
 * Runnable that removes the ICEcad plugin: it deletes the plugin's key from each AutoCAD version
 * where it is registered, then each installed plugin version key and the install key, and finally,
 * if the options allow, the install directory on disk. It runs on its own thread, started by
 * UninstallerICEcadPlugin.doUninstall, and notifies the progress panel when done so the wizard can
 * advance.
 */
package net.dalmedex.icecore.icecad.ice.pluginuninstall;

import java.io.File;
import java.io.IOException;

import net.dalmedex.icecore.icecad.ice.util.AcadWinRegUtil;
import net.dalmedex.icecore.icecad.ice.util.AutoCADVersion;
import net.dalmedex.icecore.icecad.ice.util.IceCadPlugin;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class UninstallProcess implements Runnable
{
    
    
    
    
    /**
     * Stays null when built with the one-argument constructor; then nothing is notified at the
     * end.
     */
    private UninstallDialogPanel2 progressDialog;
    
    
    private UninstallOptions options;
    
    
    private static final Logger LOG = Logger.getLogger(UninstallProcess.class);
    
    
    
    
    public UninstallProcess(final UninstallOptions options, final UninstallDialogPanel2 progressDialog)
    {
        this(options);
        this.progressDialog = progressDialog;
    }
    
    
    
    
    public UninstallProcess(final UninstallOptions options)
    {
        this.options = options;
    }
    
    
    
    
    @Override
    public void run()
    {
        LOG.info("ICEcad plugin uninstall process starting");
        
        try
        {
            LOG.info("Deleting plugin application key from AutoCAD versions");
            
            // Every AutoCADVersion constant is checked, and a key is deleted only where
            // isPluginInstalledIn reports the plugin.
            for (final AutoCADVersion version : AutoCADVersion.values())
            {
                if (AcadWinRegUtil.isPluginInstalledIn(version))
                {
                    AcadWinRegUtil.deleteIceCadAutoCADRegKey(version);
                    LOG.info("Deleted plugin from " + version);
                }
            }
            
            // Read before the install key is deleted below
            final String iceCadPluginInstalledDir = AcadWinRegUtil.getIceCadPluginInstalledDir();
            
            LOG.info("Deleting plugin registry keys");
            for (final IceCadPlugin plugin : IceCadPlugin.values())
            {
                if (AcadWinRegUtil.isIceCadPluginVersionInstalled(plugin))
                {
                    AcadWinRegUtil.deleteIceCadPluginRegKey(plugin);
                    LOG.info("Deleted plugin registry key " + plugin);
                }
            }
            
            AcadWinRegUtil.deleteIceCadPluginInstallRegKey();
            LOG.info("Plugin registry key deleted");
            
            
            // A null or empty path skips the disk step entirely.
            if (iceCadPluginInstalledDir != null && iceCadPluginInstalledDir.length() > 0)
            
            {
                
                if (options.shouldDeleteDLLs())
                {
                    LOG.info("Deleting plugin install dir");
                    final File f = new File(iceCadPluginInstalledDir);
                    if (f.exists())
                    {
                        // deleteDirectory removes the folder with all its contents; an IOException
                        // here ends the run and lands in the catch below.
                        FileUtils.deleteDirectory(f);
                        LOG.info("Deleted plugin dir " + iceCadPluginInstalledDir);
                    }
                }
            }
            
        }
        catch (final IOException e)
        {
            // Only IOException is caught; the failure is logged, and the finally block still
            // notifies the panel.
            LOG.error("Error during ICEcad uninstallation process", e);
        }
        
        finally
        {
            // The panel is told even after an error, but not when no panel was given or the
            // uninstall is silent.
            if (progressDialog != null && !options.isSilentUninstall())
            {
                progressDialog.complete();
            }
        }
    }
    
    
    
    
}
