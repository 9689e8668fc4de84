/*
 * Gathers plugin resources from three places: jars in each directory listed in the ICE plugin.dirs
 * setting, unpacked development directories from plugin.devDirs, and jars in a libs directory
 * relative to the working directory that carry version information. Resources are only constructed
 * here; none are validated.
 */
package net.dalmedex.icecore.plugin.resource;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import net.lanmerex.IceEnvironment;
import net.dalmedex.icebox.utilities.FileExtensionFilter;
import net.dalmedex.icecore.versioncontrol.MissingVersionException;
import net.dalmedex.icecore.versioncontrol.VersionControlUtilities;

import org.apache.log4j.Logger;

public class PluginResourceFactory
{
    public static final String DEFAULT_PLUGIN_DIR = "plugins";
    private static final FileExtensionFilter JAR_FILE_FILTER = new FileExtensionFilter(".jar");

    private static final Logger LOG = Logger.getLogger(PluginResourceFactory.class);

    public Set<PluginResource> getPluginResources()
    {
        Set<PluginResource> pluginResources = new HashSet<PluginResource>();
        addPluginDirs(pluginResources);
        addDevPluginDirs(pluginResources);
        addPluginsFromLibsDir(pluginResources);
        
        return pluginResources;
    }

    private void addPluginsFromLibsDir(final Set<PluginResource> pluginResources)
    {
        final File libsDir = new File("libs");
        // listFiles returns null when libs does not exist or is not a directory, in which case
        // nothing is added.
        final File[] libs = libsDir.listFiles(JAR_FILE_FILTER);
        if (libs == null)
        {
            return;
        }
        for (final File lib : libs)
        {
            try
            {
                // Only jars with version information become plugins; a MissingVersionException
                // skips that jar.
                if ((VersionControlUtilities.jarContainsVersionInformation(lib)))
                {
                    pluginResources.add(new JarFromLibPluginResource(lib));
                }
            }
            catch (final MissingVersionException mve)
            {
                continue;
            }
        }
    }

    private void addPluginDirs(Set<PluginResource> pluginResources)
    {
        // plugin.dirs is a comma-separated list of directories; missing ones are logged and
        // skipped.
        String[] pluginDirs = IceEnvironment.findSetting("ICE", "plugin.dirs", String.class).split(",");

        for (String dir : pluginDirs)
        {
            File location = new File(dir);
            if (location.exists())
            {
                for (File plugin : location.listFiles(JAR_FILE_FILTER))
                {
                    pluginResources.add(new JarPluginResource(plugin));
                }
            }
            else
            {
                LOG.error("Missing plugin directory - " + location.getAbsolutePath() + " - some plugins may not be loaded");
            }
        }
    }

    private void addDevPluginDirs(Set<PluginResource> pluginResources)
    {
        final String devPlugins;
        if ((devPlugins = IceEnvironment.findSetting("ICE", "plugin.devDirs", String.class)) != null && devPlugins.length() > 0)
        {
            for (String devDir : devPlugins.split(","))
            {
                // Each entry is either a path or path;pluginName, so "dev/a;alpha,dev/b" gives a
                // directory resource for dev/a pinned to alpha and one for dev/b that accepts any
                // name.
                String[] parts = devDir.split(";");
                String dirPath = parts[0];
                String subName = null;
                if (parts.length >= 2)
                {
                    subName = parts[1];
                }
                pluginResources.add(new ExplodedPluginResource(new File(dirPath), subName));
            }
        }
    }
}
