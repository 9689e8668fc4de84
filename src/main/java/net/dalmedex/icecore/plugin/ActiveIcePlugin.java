package net.dalmedex.icecore.plugin;

import net.dalmedex.icecore.plugin.resource.PluginResource;

/**
 * When an ICEplugin is loaded, it holds pairs of plugins with their resources
 * files. These pairs are stored in this ActiveIcePlugin class
 * 
 */
public class ActiveIcePlugin {

	private final Object plugin;
	private final PluginResource pluginResource;
	/**
	 * The name is used only by toString, for log messages. PluginContainer keys plugins by the
	 * resource name, which may differ.
	 */
	private final String name;

	public ActiveIcePlugin(String icePluginName, Object plugin,
			PluginResource pluginResource) {
		this.plugin = plugin;
		this.pluginResource = pluginResource;
		this.name = icePluginName;
	}

	public Object getPlugin() {
		return plugin;
	}

	public PluginResource getResource() {
		return pluginResource;
	}

	@Override
	public String toString() {
		return name;
	}
}
