/*
 * Holds the record of one plugin's DLL replacement. UpdateProcess fills it in step by step during
 * the update, then reads it to restore or clean up the files and registry.
 */
package net.dalmedex.icecore.icecad.ice.pluginupdate;

import java.io.File;

import net.dalmedex.icecore.icecad.ice.util.IceCadPlugin;

public class PluginUpdate {
	private final IceCadPlugin plugin;
	private final File pluginInstallDll;
	/**
	 * Backup copy of the installed DLL. It stays null if the copy failed, and then both rollback
	 * and commit skip file handling for this plugin.
	 */
	private File tmpFile;
	private boolean originalDeleted;
	/**
	 * Set only after the registry key was rewritten, so rollback resets the version only when it
	 * was actually changed.
	 */
	private String previousInstalledVersion;

	public PluginUpdate(IceCadPlugin plugin, File pluginInstallDll) {
		this.plugin = plugin;
		this.pluginInstallDll = pluginInstallDll;
	}

	public File getPluginInstallDll() {
		return pluginInstallDll;
	}

	public IceCadPlugin getPlugin() {
		return plugin;
	}

	public File getTmpFile() {
		return tmpFile;
	}

	public void setTmpFile(File tmpFile) {
		this.tmpFile = tmpFile;
	}

	public String getPreviousInstalledVersion() {
		return previousInstalledVersion;
	}

	public void setPreviousInstalledVersion(String previousInstalledVersion) {
		this.previousInstalledVersion = previousInstalledVersion;
	}

	public boolean isOriginalDeleted() {
		return originalDeleted;
	}

	public void setOriginalDeleted(boolean originalDeleted) {
		this.originalDeleted = originalDeleted;
	}

}
