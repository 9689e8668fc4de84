package com.dalmedex.icebox.icecore.events.messages;

import java.io.File;

/**
 * Published when an ICE file is saved under its own name.
 */
public class FileSavedMessage {

	private File file;

	public FileSavedMessage(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
