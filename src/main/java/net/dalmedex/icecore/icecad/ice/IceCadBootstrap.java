/*
 * A single shared instance decides how to open the CAD link for a Solution. When
 * USE_DOT_NET_ICE_CAD is set, it checks whether any AutoCAD is installed. It then collects the
 * compatible .Net versions and, if there are any, connects through IceCadIceApp. Otherwise it
 * falls back to ICEcad v2 through ICadHub when an older compatible version exists, and failing
 * that it shows an error dialog. With the flag unset, v2 starts directly. The startup notices are
 * sent to the server once per path for the life of the instance.
 */
package net.dalmedex.icecore.icecad.ice;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.log.reporter.LogReporter;
import net.lanmerex.icecad.cadtree.ICadHub;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.icecad.ice.util.AcadWinRegUtil;
import net.dalmedex.icecore.icecad.ice.util.AutoCADVersion;
import net.dalmedex.icecore.icecad.ice.util.OldIceCadAutoCADVersion;

import org.apache.log4j.Logger;

public class IceCadBootstrap {

	private static final String AUTOCAD_NOT_INSTALLED_MSG = "ICE cannot detect a compatible version of AutoCAD on this computer.\nCompatible versions are: ";

	/**
	 * Rebuilt by refreshAutoCADInstalledVersions; the getter hands out this same set.
	 */
	private final Set<AutoCADVersion> ACAD_INSTALLED_VERSIONS = new HashSet<>();

	private static IceCadBootstrap instance;

	/**
	 * These flags ensure each startup notice is sent only the first time its path runs.
	 */
	private boolean oldIceCadStarted = false;
	private boolean iceCadDotNetStarted = false;

	private static final Logger LOG = Logger.getLogger(IceCadBootstrap.class);

	private IceCadBootstrap() {
	}

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static IceCadBootstrap getInstance() {
		if (instance == null) {
			instance = new IceCadBootstrap();
		}
		return instance;
	}

	public boolean start(final Solution s) {
		// Stays false when a dialog is shown; on the .Net path it takes the result of connect.
		boolean started = false;
		if (IceCadIceApp.USE_DOT_NET_ICE_CAD) {
			LOG.info("Use .Net ICEcad true");
			// Check for .Net AutoCAD version. If not installed, show error
			// message and exit.
			if (!AcadWinRegUtil.isAnyAutoCADInstalled()) {
				// show message
				LOG.info("No installed AutoCAD found");
				showInstallAutoCADDialog();
			} else {
				this.refreshAutoCADInstalledVersions();
				// The set is refreshed just above, so its size reflects this call's registry
				// check.
				if (ACAD_INSTALLED_VERSIONS.size() > 0) {
					started = startIceCad(s);
				} else {
					if (oldIceCadAutoCADVersionInstalled()) {
						startOldIceCad(s);
						// The v2 path reports success without any connection result.
						started = true;
					} else {
						// show message
						LOG.info("No AutoCAD installed that is compatible with .Net or ICEcad v2");
						showInstallAutoCADDialog();
					}
				}
			}
		} else {
			// With .Net disabled, v2 starts without any installation check.
			startOldIceCad(s);
			started = true;
		}

		return started;
	}

	private boolean startIceCad(final Solution solution) {
		if (!this.iceCadDotNetStarted) {
			LogReporter.sendIceCadStartupNoticeToServer();
			this.iceCadDotNetStarted = true;
		}
		IceCadIceApp iceCadIceApp = IceCadIceApp.getInstance(solution);
		// connect runs on every start call, even though the notice above is sent only once.
		return iceCadIceApp.connect();
	}

	private void startOldIceCad(final Solution solution) {
		LOG.info("Using ICEcad v2");
		if (!this.oldIceCadStarted) {
			LogReporter.sendOldIceCadStartupNoticeToServer();
			this.oldIceCadStarted = true;
		}
		// A new hub is built on each call, and the reference is not kept.
		new ICadHub(solution);
	}

	private void showInstallAutoCADDialog() {
		final StringBuilder strb = new StringBuilder();
		strb.append(AUTOCAD_NOT_INSTALLED_MSG);
		strb.append("\n");
		// The dialog lists every known version, not only the installed ones.
		for (final AutoCADVersion autoCADVersion : AutoCADVersion.values()) {
			strb.append("      - ");
			strb.append(autoCADVersion);
			strb.append("\n");
		}
		IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), strb.toString(), "ICEcad", JOptionPane.ERROR_MESSAGE);
	}

	private boolean oldIceCadAutoCADVersionInstalled() {
		boolean installed = false;
		LOG.info("ICEcad checking if an ICEcad v2 compatible AutoCAD version is installed...");
		for (final OldIceCadAutoCADVersion version : OldIceCadAutoCADVersion.values()) {
			if (AcadWinRegUtil.isOldIceCadAutoCADVersionInstalled(version)) {
				LOG.info(version+" is installed");
				installed = true;
				// The check stops at the first installed v2-compatible version.
				break;
			}
		}
		return installed;
	}

	public void refreshAutoCADInstalledVersions() {
		LOG.info("ICEcad checking which versions of AutoCAD are installed...");
		// Clearing first drops versions found by an earlier call that are no longer detected.
		this.ACAD_INSTALLED_VERSIONS.clear();
		for (final AutoCADVersion autoCADVersion : AutoCADVersion.values()) {
			if (AcadWinRegUtil.isAutoCADVersionInstalled(autoCADVersion)) {
				this.addAutoCADInstalledVersion(autoCADVersion);
			}
		}
	}
	
	/**
	 * Package-private; this adds to the set without a registry check.
	 */
	void addAutoCADInstalledVersion(final AutoCADVersion autoCADVersion) {
		this.ACAD_INSTALLED_VERSIONS.add(autoCADVersion);
		LOG.info(autoCADVersion+" is installed on this machine");
	}
	
	public Set<AutoCADVersion> getAutoCADInstalledVersions() {
		return ACAD_INSTALLED_VERSIONS;
	}

}
