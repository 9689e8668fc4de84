package net.dalmedex.icecore.plugin.module;

import net.dalmedex.icecore.plugin.systemInterfaces.PluginVersionAdapter;

import org.apache.log4j.Logger;

/**
 * The purpose of this Customizer is registering a single PluginVersionAdapter.
 */
public class PluginLoaderCustomizer {

    private static final Logger logger = Logger.getLogger(PluginLoaderCustomizer.class);

    private PluginVersionAdapter pluginVersionAdapter;

    /**
     * constructor
     */
    public PluginLoaderCustomizer() {
        pluginVersionAdapter = null;
    }

    /**
     * Adds an adapter to the private variable. We throw an exception if this is already set,
     * so only one pluginVersionAdapter can be registered
     * @param pluginVersionAdapter the adapter to add
     */
    public void registerPluginVersionAdapter(PluginVersionAdapter pluginVersionAdapter) {
        // The check comes before logging and assignment, so a second registration throws and the
        // first adapter stays.
        if (this.pluginVersionAdapter != null) {
        	throw new IllegalStateException("A PluginVersionAdapter has already been registered, cannot register another one");
        }
        // A null argument throws here, leaving the field null so a later registration still
        // succeeds.
        logger.info("Registered PluginVersionAdapter " + pluginVersionAdapter.getClass().getName());
        this.pluginVersionAdapter = pluginVersionAdapter;
    }

    public PluginVersionAdapter getPluginVersionAdapter() {
		// Returns null until an adapter is registered.
		return pluginVersionAdapter;
	}
}
