/*
 * Checked exception whose message names the ID of an item that already exists.
 */
package com.dalmedex.icebox.icecore.libraries.system.error;

public class DuplicateIceLibraryItemException extends Exception {

	public DuplicateIceLibraryItemException(String itemStringID) {
		super("Library item already exists for name "+itemStringID);
	}

}
