package com.dalmedex.icecloud.filesystems.util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import net.lanmerex.IceApp;

/**
 * Tells cloud files from local ones. A cloud file is one inside the folder that the cloud storage
 * client keeps in step with the cloud (the Google Drive folder in the user's home, or the folder
 * named by the "cloud.drive.folder" setting); the cloud service itself is not reached from here.
 */
public class CloudFileSystemUtilities {

	public static final String CLOUD_PATH_PREFIX = "gdrive:";

	/**
	 * @return the local folder kept in step with cloud storage (which may not exist)
	 */
	public static File getCloudRootFolder() {
		String configured = null;
		try {
			configured = IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE, "cloud.drive.folder", null);
		} catch (RuntimeException e) {
			// no settings loaded
		}
		if (configured != null && !configured.trim().isEmpty()) {
			return new File(configured.trim());
		}
		return new File(System.getProperty("user.home"), "Google Drive");
	}

	public static boolean isCloudFile(File file) {
		return isCloudFile(file, true);
	}

	/**
	 * @param mustExist when true, only an existing file counts
	 */
	public static boolean isCloudFile(File file, boolean mustExist) {
		if (file == null || (mustExist && !file.exists())) {
			return false;
		}
		try {
			File root = getCloudRootFolder().getCanonicalFile();
			File f = file.getCanonicalFile();
			for (File p = f; p != null; p = p.getParentFile()) {
				if (p.equals(root)) {
					return true;
				}
			}
		} catch (IOException e) {
			// an unresolvable path is not a cloud file
		}
		return false;
	}

	/**
	 * @return true for a path written as a cloud path ("gdrive:...") or one inside the cloud folder
	 */
	public static boolean isCloudPath(String path) {
		if (path == null) {
			return false;
		}
		return path.startsWith(CLOUD_PATH_PREFIX) || isCloudFile(new File(path), false);
	}

	/**
	 * @return true when this machine has a network interface that is up, other than loopback
	 */
	public static boolean isInternetConnected() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (ni.isUp() && !ni.isLoopback()) {
					for (Enumeration<InetAddress> a = ni.getInetAddresses(); a.hasMoreElements();) {
						if (!a.nextElement().isLoopbackAddress()) {
							return true;
						}
					}
				}
			}
		} catch (SocketException e) {
			// treated as not connected
		}
		return false;
	}

	public static void promptForCloudServicesUnavailableOnSave() {
		JOptionPane.showMessageDialog(IceApp.getAAppFrame(),
				"Cloud services are not available right now. Please choose where to save the file.",
				"Cloud Services Unavailable", JOptionPane.WARNING_MESSAGE);
	}
}
