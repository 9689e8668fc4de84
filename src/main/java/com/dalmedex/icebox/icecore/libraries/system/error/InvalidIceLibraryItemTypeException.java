/*
 * Checked exception whose message states which library item type was expected instead.
 */
package com.dalmedex.icebox.icecore.libraries.system.error;

public class InvalidIceLibraryItemTypeException extends Exception {

	public InvalidIceLibraryItemTypeException(String expectedTypeName) {
		super("Invalid Library Item Type. Expected type is "+expectedTypeName);
	}

}
