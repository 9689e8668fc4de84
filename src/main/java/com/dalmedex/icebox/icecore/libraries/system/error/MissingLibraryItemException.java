/*
 * Checked exception whose message names an item not found in the library.
 */
package com.dalmedex.icebox.icecore.libraries.system.error;

public class MissingLibraryItemException extends Exception {

	public MissingLibraryItemException(String itemStringID) {
		super("Library item "+itemStringID + " could not be found inside the library.");
	}

}
