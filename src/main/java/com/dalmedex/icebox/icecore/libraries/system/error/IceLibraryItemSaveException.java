package com.dalmedex.icebox.icecore.libraries.system.error;

import java.io.IOException;

/**
 * Indicates that an error happened while attempting to save an {@link IceLibraryItemShell}.
 */
public class IceLibraryItemSaveException extends IOException {
	/**
	 * Extends IOException, so save failures pass through plain IOException handlers.
	 */
	private static final long serialVersionUID = -1L;

	public IceLibraryItemSaveException(String message) {
		super(message);
	}

}
