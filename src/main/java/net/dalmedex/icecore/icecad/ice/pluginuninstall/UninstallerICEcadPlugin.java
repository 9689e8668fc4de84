/*
 * Entry point of the uninstall: it checks the registry for any ICEcad plugin and either opens the
 * uninstall wizard or tells the user there is nothing to remove. The wizard's progress panel later
 * calls doUninstall to run the actual work on a new thread.
 */
package net.dalmedex.icecore.icecad.ice.pluginuninstall;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.icecad.ice.util.AcadWinRegUtil;

import org.apache.log4j.Logger;

public class UninstallerICEcadPlugin
{
    private static final String NONE_MSG = "You don't have any ICEcad plugins installed.";
    private static final Logger LOG = Logger.getLogger(UninstallerICEcadPlugin.class);
    
    public void checkAndUninstall()
    {
        if (AcadWinRegUtil.isAnyIceCadPluginInstalled())
        {
            LOG.info("ICEcad: UnInstalling plugin");
            
            new UninstallProcessDialog(this).setVisible(true);
            LOG.info("ICEcad: Plugin uninstalled");
        }
        else
        {
            LOG.info("ICEcad: UnInstalling plugin, found no plugins.");
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(),
                NONE_MSG);
            LOG.info("ICEcad: Plugin uninstalled");
        }
    }
    
    
    public void doUninstall(final UninstallDialogPanel2 panel)
    {
        // Fixed options for the wizard: the progress panel is notified at the end and the install
        // directory is deleted.
        final UninstallOptions uo = new UninstallOptions();
        uo.setSilentUninstall(false);
        uo.setDeleteDLLs(true);
        new Thread(new UninstallProcess(uo, panel)).start();
    }
    
    
    
    
    
    
    public static void main(final String[] args)
    {
        new UninstallerICEcadPlugin().checkAndUninstall();
    }
    
}
