/*
 * Checked exception whose message names the ID of a library not loaded.
 */
package com.dalmedex.icebox.icecore.libraries.system.error;

public class MissingIceLibraryException extends Exception {

	public MissingIceLibraryException(String itemStringID) {
		super("No library loaded with the ID = " +itemStringID);
	}

}
