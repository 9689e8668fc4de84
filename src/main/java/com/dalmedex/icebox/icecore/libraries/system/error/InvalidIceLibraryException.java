/*
 * Checked exception with a fixed message reporting a missing library ID.
 */
package com.dalmedex.icebox.icecore.libraries.system.error;

public class InvalidIceLibraryException extends Exception {

	public InvalidIceLibraryException() {

		super("Missing library ID");
	}

}
