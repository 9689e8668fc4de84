/*
 * Starts the two groups of libraries at most once each per process, using static flags. The system
 * group is one built-in WarningDefinitionLibrary; the plugin group is gathered from every adapter
 * the plugin customizer returns. Each group is handed to IceLibraries.activateLibraries as a
 * separate batch, so a plugin library can only count on a system library if the system group was
 * launched first.
 */
package com.dalmedex.icebox.icecore.libraries.system;

import com.dalmedex.icebox.icecore.libraries.system.load.IceLibraryAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icelib.warnings.underwood.WarningDefinitionLibrary;
import net.dalmedex.icecore.plugin.PluginManager;

public class IceLibraryInitialization
{
    private static boolean launchedSystemLibraries = false;
    private static boolean launchedPluginLibraries = false;
    
    public static void launchICEInternalLibraries()
    {
        if (launchedSystemLibraries == false)
        {
            // The flag is set before activation, so a call that fails part way is not repeated by
            // later calls.
            launchedSystemLibraries = true;
            IceLibraries.getInstance().activateLibraries(loadSystemLibraries());
        }
    }
    
    
    public static void launchICEPluginLibraries()
    {
        if (launchedPluginLibraries == false)
        {
            launchedPluginLibraries = true;
            IceLibraries.getInstance().activateLibraries(loadPluginLibraries());
        }
    }
    
    
    private static List<IceLibrary> loadSystemLibraries()
    {
        List<IceLibrary> libraries = new ArrayList<IceLibrary>();
        
        libraries.add(new WarningDefinitionLibrary());
        
        return libraries;
    }
    
    
    private static List<IceLibrary> loadPluginLibraries()
    {
        List<IceLibrary> libraries = new ArrayList<IceLibrary>();
        
        for (IceLibraryAdapter customAdapter : PluginManager.getIceLibraryCustomizer().getICELibraryAdapters())
        {
            List<IceLibrary> partialLibraryList = customAdapter.getICELibraries();
            // Adapters that return null add nothing; the rest are merged into one batch, so their
            // libraries may depend on each other in any order.
            if (partialLibraryList != null)
            {
                libraries.addAll(partialLibraryList);
            }
        }
        return libraries;
    }
    
}
