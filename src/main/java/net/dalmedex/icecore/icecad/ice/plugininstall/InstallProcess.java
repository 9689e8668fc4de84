/*
 * Installs the plugin into each AutoCAD version chosen in the Installer, recording every change so
 * it can be undone or reported afterwards. process creates the shared install registry key only
 * when no earlier install exists, then for each AutoCAD version copies and registers the required
 * plugin build once and writes that version's AutoCAD key pointing at the installed DLL. rollback
 * deletes only what this run recorded: the install key, the copied plugins and the AutoCAD keys.
 * commit hands the same recorded sets to the Installer, so its installed-in set and plugin
 * versions reflect this run.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.icecad.ice.util.AcadWinRegUtil;
import net.dalmedex.icecore.icecad.ice.util.AutoCADVersion;
import net.dalmedex.icecore.icecad.ice.util.IceCadPlugin;

import org.apache.log4j.Logger;

public class InstallProcess extends AbstractPluginProcess {
	
	/**
	 * Set only when this run created the install key, so rollback never deletes a key that a
	 * previous install made.
	 */
	private boolean pluginInstallKeyCreated = false;
	/**
	 * Holds only plugin builds whose files were copied in this run, so rollback leaves builds
	 * installed earlier in place.
	 */
	private final Set<IceCadPlugin> PLUGINS_INSTALLED = new HashSet<IceCadPlugin>();
	private final Set<AutoCADVersion> ACAD_VERSIONS_INSTALLED = new HashSet<AutoCADVersion>();
	
	private static final Logger LOG = Logger.getLogger(InstallProcess.class);
			
	public InstallProcess(Installer installer, InstallDialogPanel4 panel) {
		super(installer, panel);
	}
	

	@Override
	public void process() throws IOException {
		LOG.info("ICEcad plugin installation starting");
		String installDir = getInstaller().getInstallDir();		
		if(!getInstaller().isPluginAlreadyInstalled()){
			AcadWinRegUtil.createIceCadPluginInstallRegKey(installDir);
			pluginInstallKeyCreated = true;
		}		
		
		for(AutoCADVersion installationVersion : getInstaller().getToInstallInto()) {
			// Recorded before any file or registry work so that a failure part way through still
			// has this version's AutoCAD key removed by rollback.
			ACAD_VERSIONS_INSTALLED.add(installationVersion);
			IceCadPlugin buildVersion = installationVersion.getRequiredPlugin();
			File sourceDll = getPluginResourceDll(buildVersion);
			File destinationDll = getPluginInstallDll(installDir, buildVersion);
			LOG.info("Installing ICEcad plugin into " + installationVersion + ". "
					+ "Requires plugin " + buildVersion);
			
			// Several AutoCAD versions can require the same build; when the registry reports that
			// build as installed the copy is skipped, but the AutoCAD key below is still written,
			// pointing at the same destination DLL.
			if(!AcadWinRegUtil.isIceCadPluginVersionInstalled(buildVersion)){
				// Added before installFiles so a copy that fails is still cleaned up by rollback.
				PLUGINS_INSTALLED.add(buildVersion);
				installFiles(sourceDll, destinationDll);
				AcadWinRegUtil.createIceCadPluginRegKey(buildVersion);
				LOG.info("ICEcad plugin " + buildVersion + " installed successfully");
			}
			AcadWinRegUtil.createIceCadAutoCADRegKey(installationVersion, destinationDll);
			LOG.info("ICEcad plugin registry entry made for AutoCAD " + installationVersion.getYear());
		}
		
	}


	@Override
	protected void rollback() {
		if(pluginInstallKeyCreated){
			AcadWinRegUtil.deleteIceCadPluginInstallRegKey();
			LOG.info("ICEcad plugin install key rolled back successfully");
		}
		for(IceCadPlugin rollbackPlugin : PLUGINS_INSTALLED){		
			File dll = getPluginInstallDll(getInstaller().getInstallDir(), rollbackPlugin);
			dll.delete();
			// Removes the plugin's folder as well; File.delete fails on a directory that is not
			// empty, so a folder holding other files stays.
			dll.getParentFile().delete();
			AcadWinRegUtil.deleteIceCadPluginRegKey(rollbackPlugin);
			LOG.info("ICEcad plugin " + rollbackPlugin + " rolled back successfully");
		}
		for(AutoCADVersion rollbackAcadVersion : ACAD_VERSIONS_INSTALLED){
			AcadWinRegUtil.deleteIceCadAutoCADRegKey(rollbackAcadVersion);
			LOG.info("ICEcad plugin installed in " + rollbackAcadVersion + " rolled back successfully");
		}	
	}
	
	@Override
	protected void commit() {	
		for(AutoCADVersion version : ACAD_VERSIONS_INSTALLED){
			getInstaller().addPluginInstalledIn(version);
		}
		for(IceCadPlugin plugin : PLUGINS_INSTALLED) {
			getInstaller().addInstalledPluginVersion(plugin, plugin.getVersion());
		}
	}
}
