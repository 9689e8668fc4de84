/*
 * Plugin resource backed by an unpacked class directory. It can be pinned to one plugin name, so a
 * directory holding several annotated classes yields that specific plugin. Its version comes from
 * the repository version of the directory's parent with a "-dev" suffix.
 */
package net.dalmedex.icecore.plugin.resource;

import java.io.File;
import java.io.IOException;

import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.PluginVersionAdapter;

import org.apache.log4j.Logger;

public class ExplodedPluginResource extends AbstractPluginResource {
    private static final Logger logger = Logger.getLogger(ExplodedPluginResource.class);
    private String pluginName;

    public ExplodedPluginResource(final File resource) {
        this(resource, null);
    }

    public ExplodedPluginResource(final File resource, final String pluginName) {
        super(resource);
        this.pluginName = pluginName;
    }

    @Override
    protected void checkValidResource(final File resource) {
        // These checks are assert statements, so they run only when the JVM has assertions
        // enabled.
        assert resource != null : "Exploded resource cannot be null";
        assert resource.isDirectory() : "Exploded resource must be a directory";
    }

    @Override
    protected ResourceIterator getIterator() throws IOException {
        return new ExplodedPluginResourceIterator(getResource());
    }

    @Override
    public int compareTo(final PluginResource o) {
        return getName().compareTo(o.getName());
    }

    @Override
    protected boolean validateName(String pluginName) {
        // With no pinned name, any annotated class is accepted.
        if (this.pluginName == null) {
            return true;
        } else {
            return pluginName.equals(this.pluginName);
        }
    }

    @Override
    public String loadRelativeVersionString() {
        logger.info("Using default version. To override, add 'debug.version." + getName()
                + "=<version>' in your debug properties file.");
        final PluginVersionAdapter pva = PluginManager.getPluginLoaderCustomizer().getPluginVersionAdapter();
        if (pva == null) {
            throw new IllegalStateException("No plugin version adapter has been set. "
                    + "Please add a plugin version adapter to load ");
        }
        // Example: if the adapter reports 4.2 for the parent directory, the result is "4.2-dev".
        return pva.getRepositoryVersion(getResource().getParentFile()) + "-dev";

    }
}
