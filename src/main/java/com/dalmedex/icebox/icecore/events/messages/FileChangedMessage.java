package com.dalmedex.icebox.icecore.events.messages;

import java.io.File;

/**
 * Published when the open ICE file changes: the file that was open before (null if none) and the
 * file that is open after (null if none).
 */
public class FileChangedMessage {

	private File oldFile;
	private File newFile;

	public FileChangedMessage(File oldFile, File newFile) {
		this.oldFile = oldFile;
		this.newFile = newFile;
	}

	public File getOldFile() {
		return oldFile;
	}

	public File getNewFile() {
		return newFile;
	}
}
