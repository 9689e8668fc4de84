/*
 * Detects AutoCAD installs and records ICEcad registration in the Windows registry through
 * WinRegUtils. There are two separate trees. One is an Applications\ICEcad key under each AutoCAD
 * release and product key. The other is a plugin root under HKEY_CURRENT_USER that holds the
 * install directory and one subkey per IceCadPlugin with its VERSION value. Private builders
 * compose every path from an AutoCADVersion's release string and sub-version. The create methods
 * create a key before writing values into it. Detection methods accept either hive, but every
 * write and delete goes to HKEY_CURRENT_USER only.
 */
package net.dalmedex.icecore.icecad.ice.util;

import at.jta.Regor;

import java.io.File;

import net.lanmerex.utilities.jni.WinRegUtils;

public class AcadWinRegUtil {

	// example
	// Computer\HKEY_LOCAL_MACHINE\SOFTWARE\Autodesk\AutoCAD\R18.1\ACAD-9001:409\Applications\ICEcad
	// Computer\HKEY_CURRENT_USER\Software\Autodesk\AutoCAD\R18.1\ACAD-9001:409\Applications\ICEcad
	private static final String ACAD_NODE_HKCU = "Software" + "\\" + "Autodesk" + "\\" + "AutoCAD";
	/**
	 * Same path as the HKCU root apart from the case of the first segment; the detection methods
	 * check both hives.
	 */
	private static final String ACAD_NODE_HKLM = "SOFTWARE" + "\\" + "Autodesk" + "\\" + "AutoCAD";
	/**
	 * Starts with a backslash so it can be appended straight onto a release-and-product key
	 * without another separator.
	 */
	private static final String ICE_CAD_ACAD_NODE = "\\" + "Applications" + "\\" + "ICEcad";

	/**
	 * Per-user root for plugin bookkeeping: INSTALL_DIR sits directly on it, and each IceCadPlugin
	 * gets a subkey named after its constant.
	 */
	private static final String ICE_CAD_PLUGIN_KEY = "Software" + "\\" + "DalmeDex" + "\\" + "ICEcadPlugin";
	private static final String ICE_CAD_PLUGIN_INSTALL_LOCATION_VALUE = "INSTALL_DIR";
	private static final String ICE_CAD_PLUGIN_VERSION_VALUE = "VERSION";

	public static final boolean isPluginInstalledIn(AutoCADVersion version) {
		String key = getIceCadAutoCADHKCUKey(version);
		// Only the current user's hive is checked, so a registration made for another user is not
		// seen.
		return WinRegUtils.keyExists(Regor.HKEY_CURRENT_USER, key);
	}

	public static final boolean isAutoCADVersionInstalled(AutoCADVersion version) {
		String hkcuKey = getAutoCADHKCUKey(version);
		String hklmKey = getAutoCADHKLMKey(version);
		// An entry in either hive counts; HKCU is tried first and HKLM only if it is missing.
		return WinRegUtils.keyExists(Regor.HKEY_CURRENT_USER, hkcuKey) || WinRegUtils.keyExists(Regor.HKEY_LOCAL_MACHINE, hklmKey);
	}

	/**
	 * Old versions are keyed by their version string alone, with no sub-version level beneath it.
	 */
	public static final boolean isOldIceCadAutoCADVersionInstalled(OldIceCadAutoCADVersion version) {
		String hkcuKey = getOldIceCadAutoCADHKCUKey(version);
		String hklmKey = getOldIceCadAutoCADHKLMKey(version);
		return WinRegUtils.keyExists(Regor.HKEY_CURRENT_USER, hkcuKey) || WinRegUtils.keyExists(Regor.HKEY_LOCAL_MACHINE, hklmKey);
	}

	public static final boolean isAnyAutoCADInstalled() {
		// True if any AutoCAD root exists, whatever release or product lies under it.
		return WinRegUtils.keyExists(Regor.HKEY_CURRENT_USER, ACAD_NODE_HKCU) || WinRegUtils.keyExists(Regor.HKEY_LOCAL_MACHINE, ACAD_NODE_HKLM);
	}

	public static boolean isAnyIceCadPluginInstalled() {
		return WinRegUtils.keyExists(Regor.HKEY_CURRENT_USER, ICE_CAD_PLUGIN_KEY);
	}

	public static final String getIceCadPluginInstalledDir() {
		return WinRegUtils.readStringKeyValue(Regor.HKEY_CURRENT_USER, ICE_CAD_PLUGIN_KEY, ICE_CAD_PLUGIN_INSTALL_LOCATION_VALUE);
	}

	/**
	 * The key must exist before the value can be set, so createKey runs first.
	 */
	public static final void createIceCadPluginInstallRegKey(String installDir) {
		WinRegUtils.createKey(Regor.HKEY_CURRENT_USER, ICE_CAD_PLUGIN_KEY);
		WinRegUtils.setKeyValue(Regor.HKEY_CURRENT_USER, ICE_CAD_PLUGIN_KEY, ICE_CAD_PLUGIN_INSTALL_LOCATION_VALUE, installDir);
	}

	public static final void deleteIceCadPluginInstallRegKey() {
		WinRegUtils.deleteKey(Regor.HKEY_CURRENT_USER, ICE_CAD_PLUGIN_KEY);
	}

	public static final void createIceCadPluginRegKey(IceCadPlugin plugin) {
		String key = getIceCadPluginKey(plugin);
		WinRegUtils.createKey(Regor.HKEY_CURRENT_USER, key);
		// After creating the subkey, VERSION is filled from the plugin's own getVersion() through
		// the overload below.
		updateIceCadPluginRegKey(plugin);
	}

	public static final void deleteIceCadPluginRegKey(IceCadPlugin plugin) {
		String key = getIceCadPluginKey(plugin);
		WinRegUtils.deleteKey(Regor.HKEY_CURRENT_USER, key);
	}

	public static final void updateIceCadPluginRegKey(IceCadPlugin plugin) {
		updateIceCadPluginRegKey(plugin, plugin.getVersion());
	}
	
	/**
	 * Lets the caller record a version string other than the one the plugin constant reports.
	 */
	public static final void updateIceCadPluginRegKey(IceCadPlugin plugin, String version) {
		String key = getIceCadPluginKey(plugin);
		WinRegUtils.setKeyValue(Regor.HKEY_CURRENT_USER, key, ICE_CAD_PLUGIN_VERSION_VALUE, version);
	}

	/**
	 * Tests only that the subkey exists; the VERSION value is not read.
	 */
	public static final boolean isIceCadPluginVersionInstalled(IceCadPlugin plugin) {
		String key = getIceCadPluginKey(plugin);
		return WinRegUtils.keyExists(Regor.HKEY_CURRENT_USER, key);
	}

	public static final String getIceCadPluginInstalledVersion(IceCadPlugin plugin) {
		String key = getIceCadPluginKey(plugin);
		return WinRegUtils.readStringKeyValue(Regor.HKEY_CURRENT_USER, key, ICE_CAD_PLUGIN_VERSION_VALUE);
	}

	public static final void createIceCadAutoCADRegKey(AutoCADVersion version, File iceCadApp) {

		String key = getIceCadAutoCADHKCUKey(version);
		WinRegUtils.createKey(Regor.HKEY_CURRENT_USER, key);

		// LOADER's data lives on a shared enum constant, so it must be set before the loop writes
		// it; every other value is written with whatever data its constant already holds.
		AcadWinRegKeyValue.LOADER.setData(iceCadApp.getAbsolutePath());

		// Each AcadWinRegKeyValue constant becomes a value named after the constant, including
		// LOADER.
		for (AcadWinRegKeyValue value : AcadWinRegKeyValue.values()) {
			WinRegUtils.setKeyValue(Regor.HKEY_CURRENT_USER, key, value.name(), value.getData());
		}

	}

	public static final void deleteIceCadAutoCADRegKey(AutoCADVersion version) {
		String key = getIceCadAutoCADHKCUKey(version);
		// this key is specific to icecad
		WinRegUtils.deleteKey(Regor.HKEY_CURRENT_USER, key);
	}

	private static final String getIceCadPluginKey(IceCadPlugin plugin) {
		// For example, DOT_NET_4_7 gives the plugin root plus \DOT_NET_4_7.
		return ICE_CAD_PLUGIN_KEY + "\\" + plugin.name();
	}

	private static final String getIceCadAutoCADHKCUKey(AutoCADVersion version) {
		return getAutoCADHKCUKey(version) + ICE_CAD_ACAD_NODE;
	}

	private static final String getAutoCADHKCUKey(AutoCADVersion version) {
		// For example, ACAD_2019 gives Software\Autodesk\AutoCAD\R23.0\ACAD-2001:409.
		return ACAD_NODE_HKCU + "\\" + version.getVersion().getMajMinVersion()
				+ "\\" + version.getSubVersion();
	}

	private static final String getAutoCADHKLMKey(AutoCADVersion version) {
		return ACAD_NODE_HKLM + "\\" + version.getVersion().getMajMinVersion()
				+ "\\" + version.getSubVersion();
	}

	private static final String getOldIceCadAutoCADHKCUKey(OldIceCadAutoCADVersion version) {
		return ACAD_NODE_HKCU + "\\" + version.getVersion();
	}

	private static final String getOldIceCadAutoCADHKLMKey(OldIceCadAutoCADVersion version) {
		return ACAD_NODE_HKLM + "\\" + version.getVersion();
	}

}
