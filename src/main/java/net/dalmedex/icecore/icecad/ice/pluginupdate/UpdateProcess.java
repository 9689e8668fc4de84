/*
 * Replaces the installed DLL of each registered plugin whose bundled version is newer, keeping
 * enough state per plugin to undo or finish the change. process walks every IceCadPlugin value and
 * calls update for the ones that qualify. update backs up the file, deletes it, copies the new one
 * and writes the registry, recording each step in a PluginUpdate. rollback and commit walk the
 * same records: rollback puts back the backup and the old registry version, and commit records the
 * new versions with the installer and removes the backups.
 */
package net.dalmedex.icecore.icecad.ice.pluginupdate;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icecore.icecad.ice.plugininstall.AbstractPluginProcess;
import net.dalmedex.icecore.icecad.ice.plugininstall.Installer;
import net.dalmedex.icecore.icecad.ice.util.AcadWinRegUtil;
import net.dalmedex.icecore.icecad.ice.util.IceCadPlugin;

import org.apache.log4j.Logger;

public class UpdateProcess extends AbstractPluginProcess {

	/**
	 * Per-instance set of records from this run; rollback and commit touch only the plugins listed
	 * here.
	 */
	private final Set<PluginUpdate> UPDATES = new HashSet<PluginUpdate>();
	private static final Logger LOG = Logger.getLogger(UpdateProcess.class);

	public UpdateProcess(Installer installer, UpdateDialogPanel2 panel) {
		super(installer, panel);
	}

	@Override
	public void process() throws IOException {
		LOG.info("ICEcad plugin update starting");
		String installDir = getInstaller().getInstallDir();

		for (IceCadPlugin plugin : IceCadPlugin.values()) {
			// Get ICEcad DLL resource file
			File pluginResourceDll = getPluginResourceDll(plugin);
			File pluginInstallDll = getPluginInstallDll(installDir, plugin);
			// Plugins with no installed version are skipped, so this path never does a fresh
			// install. Versions that compare equal or lower are left alone.
			if (AcadWinRegUtil.isIceCadPluginVersionInstalled(plugin)) {
				String iceCadPluginInstalledVersion = AcadWinRegUtil.getIceCadPluginInstalledVersion(plugin);
				// Only update if the new plugin version is newer
				if (plugin.getVersion().compareTo(iceCadPluginInstalledVersion) > 0) {
					update(plugin, pluginResourceDll, pluginInstallDll, iceCadPluginInstalledVersion);
				}
			}
		}

	}

	private void update(IceCadPlugin plugin, File resourceDll, File installDll, String installedVersion) throws IOException {
		LOG.info("Upgrading ICEcad plugin " + plugin + " from version " + installedVersion);
		PluginUpdate update = new PluginUpdate(plugin, installDll);
		// The record is added before any file work, so a failed copy still leaves an entry. With
		// tmpFile still null, rollback then has no file to restore.
		UPDATES.add(update);

		// Copy existing DLL to backup (for rollback)
		File tmpFile = new File(installDll.getAbsolutePath() + ".tmp");
		FileUtilities.copy(installDll, tmpFile);
		update.setTmpFile(tmpFile);

		// Delete current installed DLL
		boolean deleted = installDll.delete();
		LOG.info("Backed up existing plugin dll to " + tmpFile.getAbsolutePath() + ", success=" + deleted);
		// Throwing here ends the loop in process, so later plugins are not touched, while earlier
		// ones stay in UPDATES for rollback.
		if (deleted) {
			update.setOriginalDeleted(true);
			// Copy DLL
			installFiles(resourceDll, installDll);

			// Update registry
			AcadWinRegUtil.updateIceCadPluginRegKey(plugin);
			update.setPreviousInstalledVersion(installedVersion);
		} else {
			throw new IOException("Could not delete ICEcad plugin dll: " + installDll.getAbsolutePath());

		}

	}

	@Override
	protected void rollback() {
		for (PluginUpdate update : UPDATES) {
			if (update.getTmpFile() != null) {
				// If the original is gone, the new or partial DLL is deleted and the backup is
				// renamed into its place. Otherwise the original is intact and only the backup is
				// removed.
				if (update.isOriginalDeleted()) {
					// Restore the backed up dll
					boolean deleted = update.getPluginInstallDll().delete();
					boolean restored = update.getTmpFile().renameTo(update.getPluginInstallDll());
					LOG.info("Restored tmp file to " + update.getPluginInstallDll().getAbsolutePath() + ", deleted="
							+ deleted + ", restored=" + restored);

				} else {
					boolean deleted = update.getTmpFile().delete();
					LOG.info("Deleted tmp file " + update.getTmpFile().getAbsolutePath() + ", success=" + deleted);

				}
			}
			// Non-null only when the registry was rewritten, so the key is reset to the version
			// read before the update.
			if (update.getPreviousInstalledVersion() != null) {
				AcadWinRegUtil.updateIceCadPluginRegKey(update.getPlugin(), update.getPreviousInstalledVersion());
				LOG.info("Restored installed version to " + update.getPreviousInstalledVersion());
			}
		}

	}

	@Override
	protected void commit() {
		/*
		 * We're good. First, save version
		 */
		for (PluginUpdate update : UPDATES) {
			IceCadPlugin plugin = update.getPlugin();
			getInstaller().addInstalledPluginVersion(plugin, plugin.getVersion());
			// Delete backup file
			if (update.getTmpFile() != null) {
				boolean deleted = update.getTmpFile().delete();
				LOG.info("Deleted tmp file " + update.getTmpFile().getAbsolutePath() + ", success=" + deleted);
			}
		}
	}

}
