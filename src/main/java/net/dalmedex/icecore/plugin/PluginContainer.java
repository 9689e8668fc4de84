package net.dalmedex.icecore.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import net.dalmedex.icecore.plugin.annotation.IcePluginInit;

import org.apache.log4j.Logger;

/**
 * This {@link Object} represents the container class of all active ICEplugins,
 * keyed by the name of their resource.
 * 
 */
public class PluginContainer {

	/**
	 * All ICEplugins that are active in this plugin container.
	 */
	private final Map<String, ActiveIcePlugin> activePlugins;

	private static final Logger LOG = Logger.getLogger(PluginContainer.class);

	public PluginContainer() {
		// The linked map keeps registration order, so plugins are initialised in the order they
		// were registered.
		activePlugins = new LinkedHashMap<String, ActiveIcePlugin>();
	}

	/**
	 * All active ICEplugins get initialized in this method.
	 */
	public void initialisePlugins() {
		for (ActiveIcePlugin activeIcePlugin : activePlugins.values()) {
			initialisePlugin(activeIcePlugin);
		}
	}

	/**
	 * Initialize an ICEplugin. All methods with the annotation IcePluginInit will be invoked.
	 * @param activeIcePlugin
	 */
	private void initialisePlugin(ActiveIcePlugin activeIcePlugin) {
		// Only methods declared on the plugin's own class are scanned, not inherited ones, and
		// their invocation order is not defined. Private methods are made accessible. They are
		// called with no arguments.
		LOG.info("Initialising ICEplugin " + activeIcePlugin);
		try {
			for (Method m : activeIcePlugin.getPlugin().getClass().getDeclaredMethods()) {
				if (m.isAnnotationPresent(IcePluginInit.class)) {
					m.setAccessible(true);
					m.invoke(activeIcePlugin.getPlugin());
				}
			}
		} catch (InvocationTargetException e) {
			// Any failure stops the remaining init methods of this plugin only. The loop in
			// initialisePlugins carries on with the next plugin.
			LOG.error("Error initialising ICEplugin " + activeIcePlugin, e);
		} catch (IllegalAccessException e) {
			LOG.error("Error initialising ICEplugin " + activeIcePlugin, e);
		} catch (IllegalArgumentException e) {
			LOG.error("Error initialising ICEplugin " + activeIcePlugin, e);
		}
	}

	/**
	 * Add a given ICEplugin to the {@code Map} of active plugins
	 * 
	 * @param icePlugin
	 *            The ICEplugin that is vaild
	 */
	public void registerActiveIcePlugin(ActiveIcePlugin icePlugin) {
		// Plugins are keyed by resource name. Registering a second plugin under the same name
		// replaces the first but keeps its original position in the order.
		this.activePlugins.put(icePlugin.getResource().getName(), icePlugin);
	}

	/**
	 * Check if an ICEplugin is active in the container.
	 * 
	 * @param icePluginName
	 *            The name of the ICEplugin to check.
	 * @return True if the ICEplugin is active
	 */
	public boolean isIcePluginActive(String icePluginName) {
		return activePlugins.containsKey(icePluginName);
	}

	/**
	 * Gets all active plugins
	 * 
	 * @return Active plugins
	 */
	public Map<String, ActiveIcePlugin> getActivePlugins() {
		// This returns the live map, so changes made by callers change the container.
		return this.activePlugins;
	}
}
