/*
 * Checked exception whose message names the ID of a duplicated library.
 */
package com.dalmedex.icebox.icecore.libraries.system.error;

public class DuplicateIceLibraryException extends Exception {

	public DuplicateIceLibraryException(String itemStringID) {
		super("Duplicate library found with ID = " +itemStringID);
	}

}
