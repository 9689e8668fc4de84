/*
 * Plugin resource backed by a single .jar file; it accepts any plugin name and reads its fallback
 * version from the PLUGIN-VERSION manifest attribute.
 */
package net.dalmedex.icecore.plugin.resource;

import java.io.File;
import java.io.IOException;

import net.dalmedex.icecore.versioncontrol.MissingVersionException;
import net.dalmedex.icecore.versioncontrol.VersionControlUtilities;

public class JarPluginResource extends AbstractPluginResource
{
    public JarPluginResource(final File resource)
    {
        super(resource);
    }

    @Override
    protected void checkValidResource(final File resource)
    {
        // These are assert statements, checked only when assertions are enabled.
        assert resource != null : "Jar resource cannot be null";
        assert resource.isFile() : "Jar resource must be a file";
        assert (resource.getName() != null && resource.getName().endsWith(".jar")) : "Jar resource must be a jar file";
    }


    @Override
    protected ResourceIterator getIterator() throws IOException
    {
        return new JarPluginResourceIterator(getResource());
    }

    @Override
    public int compareTo(final PluginResource o)
    {
        // Orders resources by the plugin name read by validate.
        return getName().compareTo(o.getName());
    }

    @Override
    protected boolean validateName(String pluginName)
    {
        /* jar resources accept any plugin name */
        return true;
    }

    @Override
    public String loadRelativeVersionString() throws MissingVersionException
    {
        return VersionControlUtilities.getManifestAttributeFromJar(getResource(), "PLUGIN-VERSION");
    }

}
