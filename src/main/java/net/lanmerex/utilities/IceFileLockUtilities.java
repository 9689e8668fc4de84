/*
 * Shows yes/no dialogs asking whether to open a file read-only, one for a read-only file and one
 * for a file whose lock is held by another owner, read from IceFileLockManager.
 */
package net.lanmerex.utilities;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

public class IceFileLockUtilities {

	public static boolean promptForReadOnlyOpen(Component parentComponent, File file) {
		boolean result = false;
		int readOnlyOpen = JOptionPane.showConfirmDialog(parentComponent, String.format(
				"'%s' is marked as read-only, are you sure you want to open the file in read-only mode?",
				file.getName()), "Read-only warning", JOptionPane.YES_NO_OPTION);
		// Closing the dialog leaves result false, so it is treated like No.
		switch (readOnlyOpen) {
			case JOptionPane.CLOSED_OPTION:
				break;
			case JOptionPane.YES_OPTION:
				result = true;
				break;
			case JOptionPane.NO_OPTION:
				result = false;
				break;
		}
		return result;
	}
	
	public static boolean promptForFileLockedReadOnlyOpen(Component parentComponent, File file) {
		boolean result = false;
		// The owner's name and email come from the lock file; if it cannot be read they are null
		// and String.format shows them as "null".
		IceFileLockManager.FileLockInfo info = IceFileLockManager.getInstance().getLockingInfoForFile(file);
		int readOnlyOpen = JOptionPane.showConfirmDialog(parentComponent, String.format(
				"%s is locked by another user (%s, %s), would you like to open the file in read-only mode?", 
				file.getName(), info.getName(), info.getEmail()), 
				"File in use", JOptionPane.YES_NO_OPTION);
		switch (readOnlyOpen) {
			case JOptionPane.CLOSED_OPTION:
				break;
			case JOptionPane.YES_OPTION:
				result = true;
				break;
			case JOptionPane.NO_OPTION:
				result = false;
				break;
		}
		return result;
	}
    
}
