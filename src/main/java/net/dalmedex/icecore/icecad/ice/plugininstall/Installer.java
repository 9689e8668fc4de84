/*
 * Decides at startup whether the plugin must be repaired, migrated, updated or installed, and
 * holds the state the install and update processes read and write. checkAndInstall runs in a fixed
 * order: it removes corrupt registry data, moves an old .NET 3.5 plugin layout, reads the
 * installed plugin versions, then reads which AutoCAD versions have the plugin. Only then does it
 * show the update and install dialogs, throwing when the plugin is still out of date or installed
 * nowhere. doInstall and doUpdate start their processes on new threads, and those processes report
 * back through addPluginInstalledIn and addInstalledPluginVersion.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import at.jta.Regor;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.lanmerex.utilities.jni.WinRegUtils;
import net.dalmedex.icecore.icecad.ice.IceCadBootstrap;
import net.dalmedex.icecore.icecad.ice.exception.IceCadPluginNotInstalledException;
import net.dalmedex.icecore.icecad.ice.exception.IceCadPluginNotUpToDateException;
import net.dalmedex.icecore.icecad.ice.pluginuninstall.UninstallOptions;
import net.dalmedex.icecore.icecad.ice.pluginuninstall.UninstallProcess;
import net.dalmedex.icecore.icecad.ice.pluginupdate.UpdateDialogPanel2;
import net.dalmedex.icecore.icecad.ice.pluginupdate.UpdateProcess;
import net.dalmedex.icecore.icecad.ice.pluginupdate.UpdateProcessDialog;
import net.dalmedex.icecore.icecad.ice.util.AcadWinRegUtil;
import net.dalmedex.icecore.icecad.ice.util.AutoCADVersion;
import net.dalmedex.icecore.icecad.ice.util.IceCadPlugin;

import org.apache.log4j.Logger;

public class Installer {
		
	/**
	 * AutoCAD versions the plugin is registered in; refilled from the registry by
	 * refreshPluginInstalledIn and extended by InstallProcess.commit.
	 */
	private final Set<AutoCADVersion> PLUGIN_INSTALLED_IN = new HashSet<AutoCADVersion>();
	
	/**
	 * Null until the install dialog sets it; InstallProcess iterates over it, so it must be set
	 * before doInstall.
	 */
	private AutoCADVersion[] toInstallInto = null;
	private PluginInfo pluginInfo = new PluginInfo();
	private boolean pluginAlreadyInstalled = false;
	private boolean installedSuccessfully;
	
	private static final Logger LOG = Logger.getLogger(Installer.class);
		
	
	public void checkAndInstall() throws IceCadPluginNotInstalledException, IceCadPluginNotUpToDateException {
		// Cleanup runs first so that the checks that follow read the cleaned registry.
		if(checkForCorruptRegistryData()){
			uninstallCorruptRegistryData();
		}
		updateDotNet35Plugin();
		checkPluginAlreadyInstalled();
		refreshPluginInstalledIn();		
		if(pluginUpgradeRequired()){
			LOG.info("ICEcad: Updating plugin");
			new UpdateProcessDialog(this).setVisible(true);
			LOG.info("ICEcad: Plugin updated");
		}		
		// Checked again after the dialog returns; unless the installed versions in pluginInfo have
		// been raised by then, startup stops with an exception.
		if(pluginUpgradeRequired()){
			throw new IceCadPluginNotUpToDateException();			
		}		
		// Install when no AutoCAD version has the plugin, or when an AutoCAD year newer than any
		// year with the plugin is installed.
		if(PLUGIN_INSTALLED_IN.size() == 0 ||
				newerVersionAvailable()) {
			LOG.info("ICEcad: Installing plugin");
			new InstallProcessDialog(this).setVisible(true);
			LOG.info("ICEcad: Plugin installed");
		}
		if(PLUGIN_INSTALLED_IN.size() <= 0) {
			throw new IceCadPluginNotInstalledException();
		}
	}

	// An installed version that is not a number, or older than 1.2, is treated as corrupt
	private boolean checkForCorruptRegistryData() {
		for(IceCadPlugin version : IceCadPlugin.values()) {
			if(AcadWinRegUtil.isIceCadPluginVersionInstalled(version)) {
				String installed = AcadWinRegUtil.getIceCadPluginInstalledVersion(version);
				boolean valid = true;
				// Because valid starts true, this equals the parse result; the short-circuit on
				// the next step means isVersionBefore12 only sees strings that parse as a float.
				valid = valid && (tryParseFloat(installed));
				boolean pluginVersionLt12 = false;
				pluginVersionLt12 = valid && isVersionBefore12(installed);
				
				if(!valid || pluginVersionLt12) {
					LOG.warn("ICEcad plugin " + version + " installed, installed version=" + installed + ". Version is pre-1.2 and might be corrupt.");
					return true;
				}				
			}			
		}
		
		return false;
	}
	
	/**
	 * Compares the major number and the rest separately, so "1.10" gives major 1, minor 10 and is
	 * not before 1.2. When either part is not an integer, such as ".5" (empty major), it falls
	 * back to a float comparison: 0.5 < 1.2 gives true.
	 */
	private boolean isVersionBefore12(String str) {
		String[] parts = str.trim().split("\\.", 2);
		try {
			int major = Integer.parseInt(parts[0]);
			int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			return major < 1 || (major == 1 && minor < 2);
		} catch (NumberFormatException e) {
			return Float.parseFloat(str) < 1.2;
		}
	}
	
	private boolean tryParseFloat(String str) {
		try{
			Float.parseFloat(str);
			return true;
    	}
    	catch(NumberFormatException e){
    		return false;
    	}
	}
	
	private void uninstallCorruptRegistryData() {
		UninstallOptions options = new UninstallOptions();
		options.setSilentUninstall(true);
		options.setDeleteDLLs(false);
		// run is called directly rather than on a new thread as in doInstall.
		UninstallProcess uproc = new UninstallProcess(options);
		uproc.run();
	}
	
	/**
	 * Runs only when the old flag value "2010" is present: it moves the DLL into a folder named
	 * after the DOT_NET_3_5 constant, rebuilds the registry keys and repoints each existing
	 * AutoCAD LOADER value at the new path.
	 */
	private void updateDotNet35Plugin() {
		String dotNetFlag = WinRegUtils.readStringKeyValue(Regor.HKEY_CURRENT_USER, "Software\\DalmeDex\\ICEcadPlugin", "OBJECTARX_VERSION");
		if("2010".equals(dotNetFlag)){
			String installDir = AcadWinRegUtil.getIceCadPluginInstalledDir();
			LOG.info("Changing .Net 3.5 plugin install location");
			File oldPath = new File(installDir + "\\ICEcadPlugin.0.0.0.0.dll");
			File newPath = new File(installDir + "\\" + IceCadPlugin.DOT_NET_3_5.name() + "\\ICEcadPlugin.dll");
			LOG.info("Moving .Net 3.5 plugin dll from " + oldPath + " to " + newPath);
			newPath.getParentFile().mkdirs();
			// Continues when the rename worked or the target file already exists; otherwise it
			// stops before any registry change.
			if(!oldPath.renameTo(newPath) && !newPath.isFile()){
				LOG.error("Could not move .Net 3.5 plugin dll from " + oldPath + " to " + newPath);
				return;
			}
			// Deleting the whole key also removes the flag value, so the migration does not run
			// again on the next start.
			WinRegUtils.deleteKey(Regor.HKEY_CURRENT_USER, "Software\\DalmeDex\\ICEcadPlugin");
			AcadWinRegUtil.createIceCadPluginInstallRegKey(installDir);
			AcadWinRegUtil.createIceCadPluginRegKey(IceCadPlugin.DOT_NET_3_5);
			LOG.info("Recreated registry entry for .net 3.5 plugin");
			for(AutoCADVersion acadVersion: AutoCADVersion.values()){
				String key = "Software\\Autodesk\\AutoCAD\\" + acadVersion.getVersion().getMajMinVersion() + "\\" 
						+ acadVersion.getSubVersion() + "\\Applications\\ICEcad";
				if(WinRegUtils.keyExists(Regor.HKEY_CURRENT_USER, key)){
					LOG.info("Updating .Net 3.5 plugin location for " + acadVersion);
					WinRegUtils.setKeyValue(Regor.HKEY_CURRENT_USER, key, "LOADER", newPath.getAbsolutePath());
				}
			}
			LOG.info(".Net 3.5 ICEcad plugin updated");
		}
	}

	/**
	 * Years are compared as strings; an empty set yields "", so any installed AutoCAD counts as
	 * newer when the plugin is registered nowhere.
	 */
	private boolean newerVersionAvailable() {		
		return getNewestYear(IceCadBootstrap.getInstance().getAutoCADInstalledVersions())
			.compareTo(getNewestYear(PLUGIN_INSTALLED_IN)) > 0;
	}

	private String getNewestYear(Set<AutoCADVersion> versions) {
		// Tracks the greatest year seen; starting from "" lets any year replace it, and an empty
		// set returns "".
		String oldest = "";
		for(AutoCADVersion version : versions){
			if(version.getYear().compareTo(oldest) > 0){
				oldest = version.getYear();
			}			
		}
		return oldest;
	}
	
	public void doInstall(InstallDialogPanel4 panel) {
		// Returns at once; the outcome arrives later through the process and its panel.
		new Thread(new InstallProcess(this,panel)).start();
	}
	
	void checkPluginAlreadyInstalled(){
		String installDir = AcadWinRegUtil.getIceCadPluginInstalledDir();
		// pluginAlreadyInstalled becomes true only when the registry gives a non-empty install
		// directory; plugin versions are read only in that case.
		if(installDir != null && installDir.length() > 0){
			LOG.info("ICEcad plugins already installed at " + installDir);
			pluginInfo.setInstallDir(installDir);
			pluginAlreadyInstalled = true;
			for(IceCadPlugin version : IceCadPlugin.values()){
				if(AcadWinRegUtil.isIceCadPluginVersionInstalled(version)){
					String installed = AcadWinRegUtil.getIceCadPluginInstalledVersion(version);
					LOG.info("ICEcad plugin " + version + " installed, installed version=" + installed);
					addInstalledPluginVersion(version, installed);
				}
			}
		}
	}
	
	void refreshPluginInstalledIn(){		
		LOG.info("ICEcad checking plugin status...");
		// Cleared first so versions no longer registered drop out.
		PLUGIN_INSTALLED_IN.clear();
		for(AutoCADVersion version : AutoCADVersion.values()) {
			if(AcadWinRegUtil.isPluginInstalledIn(version)) {
				addPluginInstalledIn(version);
			}
		}
	}
	

	AutoCADVersion[] getToInstallInto() {
		return toInstallInto;
	}

	void setToInstallInto(AutoCADVersion[] toInstallInto) {
		this.toInstallInto = toInstallInto;
	}
	

	public String getInstallDir() {
		return pluginInfo.getInstallDir();
	}

	void setInstallDir(String installDir) {		
		pluginInfo.setInstallDir(installDir);
	}
	
	public void addInstalledPluginVersion(IceCadPlugin buildVersion, String installedVersion){
		pluginInfo.addInstalledPluginVersion(buildVersion, installedVersion);
	}

	boolean isInstalledSuccessfully() {
		return installedSuccessfully;
	}

	void setInstalledSuccessfully(boolean installedSuccessfully) {
		this.installedSuccessfully = installedSuccessfully;
	}

	void addPluginInstalledIn(AutoCADVersion version) {
		PLUGIN_INSTALLED_IN.add(version);
		LOG.info("ICEcad plugin is installed in: " + version);
	}
	
	/**
	 * Static and acts on the set passed in; this only changes an instance's state when given the
	 * set from getPluginInstalledIn.
	 */
	public static void removePluginInstalledFrom(AutoCADVersion version, Set<AutoCADVersion> PLUGIN_INSTALLED_IN) {
		PLUGIN_INSTALLED_IN.remove(version);
		LOG.info("ICEcad plugin is removed from: " + version);
	}	
	
	/**
	 * Returns the live set, so callers' changes affect this Installer.
	 */
	public Set<AutoCADVersion> getPluginInstalledIn() {
		return PLUGIN_INSTALLED_IN;
	}

	public boolean isPluginAlreadyInstalled() {
		return pluginAlreadyInstalled;
	}	
	
	private boolean pluginUpgradeRequired(){
		boolean upgradeRequired = false;
		Map<IceCadPlugin, String> installed = pluginInfo.getInstalled();
		for(IceCadPlugin plugin : installed.keySet()){
			String pluginVersion = installed.get(plugin);
			// The bundled version is compared with the installed version string; the first plugin
			// whose bundled version compares greater (for example "1.3" against "1.2") makes an
			// upgrade required.
			if(plugin.getVersion().compareTo(pluginVersion) > 0){
				upgradeRequired = true;
				break;
			}
		}
		return upgradeRequired;
	}
	
	public void doUpdate(UpdateDialogPanel2 panel) {
		new Thread(new UpdateProcess(this, panel)).start();
	}

}
