/*
 * Keeps a set of file names that, when the JVM shuts down, are each unlocked through
 * IceFileLockManager and deleted. The single instance registers itself as a shutdown hook on first
 * creation, so names added later are still seen when the hook runs. Duplicate names are stored
 * once.
 */
package net.dalmedex.icecore.icecad.ice.util;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import net.lanmerex.utilities.IceFileLockManager;

/**
 * Singleton 'List' of files that are unlocked and deleted when the JVM shuts down
 */
public class IceCadFileConversionCleanupShutdownHook extends Thread
{
    private Set<String> filenames = new HashSet<String>();

    private static IceCadFileConversionCleanupShutdownHook instance;

    public static IceCadFileConversionCleanupShutdownHook getInstance()
    {
        if (instance == null)
        {
            instance = new IceCadFileConversionCleanupShutdownHook();
            // Registration happens once, together with creation, so the hook is never added twice.
            Runtime.getRuntime().addShutdownHook(instance);
        }
        return instance;
    }

    private IceCadFileConversionCleanupShutdownHook()
    {
    }

    public void add(String filename)
    {
        filenames.add(filename);
    }

    @Override
    public void run()
    {
        for (String filename : filenames)
        {
            File file = new File(filename);
            // Each file is unlocked before deletion so the lock manager no longer holds it.
            IceFileLockManager.getInstance().unlock(file);
            file.delete();
        }
    }
}
