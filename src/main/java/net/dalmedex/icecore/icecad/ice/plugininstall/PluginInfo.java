/*
 * Holds the plugin install directory and a map from each plugin build to its installed version
 * string; adding a build again replaces its version, and getInstalled returns the live map.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import java.util.HashMap;
import java.util.Map;

import net.dalmedex.icecore.icecad.ice.util.IceCadPlugin;

public class PluginInfo {

	private String installDir;
	private final Map<IceCadPlugin, String> INSTALLED = new HashMap<IceCadPlugin, String>();
	
	public String getInstallDir() {
		return installDir;
	}
	
	public void setInstallDir(String installDir) {
		this.installDir = installDir;
	}
	public void addInstalledPluginVersion(IceCadPlugin buildVersion, String installedVersion){
		INSTALLED.put(buildVersion, installedVersion);
	}
	
	public Map<IceCadPlugin, String> getInstalled(){
		return INSTALLED;
	}
	
	
	
}
