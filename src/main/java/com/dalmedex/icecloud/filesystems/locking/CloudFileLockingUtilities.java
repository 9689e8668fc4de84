package com.dalmedex.icecloud.filesystems.locking;

import com.outsystems.LockEntry;

import java.io.File;

import javax.swing.JOptionPane;

import net.lanmerex.IceApp;

/**
 * Locks of files in cloud storage, kept by a cloud locking service. The service is not reached
 * from this installation: it is reported as unavailable and no lock is known, so callers fall back
 * to the local file locks.
 */
public class CloudFileLockingUtilities {

	public static boolean isCloudLockingServiceAvailable() {
		return false;
	}

	/**
	 * @return the lock the service holds for the file, or null when none is known
	 */
	public static LockEntry getLockInfoForFile(File file) {
		return null;
	}

	/**
	 * @return true when the lock was taken by this user on this machine; with no lock known, false
	 */
	public static boolean lockBelongsToCurrentUserAndPC(LockEntry lock) {
		return false;
	}

	public static void promptForLockLost(LockEntry lock) {
		JOptionPane.showMessageDialog(IceApp.getAAppFrame(),
				"This file is now locked by another user. Please choose where to save your changes.",
				"File Locked", JOptionPane.WARNING_MESSAGE);
	}
}
