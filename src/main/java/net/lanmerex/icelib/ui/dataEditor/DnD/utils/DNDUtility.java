/*
 * Reads the system clipboard as text, returning null when no string can be obtained.
 */
package net.lanmerex.icelib.ui.dataEditor.DnD.utils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

public class DNDUtility {
	/*
	 * Get the string sitting on the clipboard.
	 */
	public static String getSystemClipboardContent(Object appObj) {
		String clipVal = null;
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		cb.getAvailableDataFlavors();
		try {
			// Any failure, such as contents lacking a string flavor, is caught and logged with a
			// stack trace, so callers must check for null.
			clipVal = (String) cb.getContents(appObj).getTransferData(DataFlavor.stringFlavor);
		} catch (Exception ex) {
			System.out.println("Automatically Generated Exception Log(DNDUtility.java,33)[" + ex.getClass() + "]: "
					+ ex.getMessage());
			ex.printStackTrace();
		}
		return clipVal;
	}
}
