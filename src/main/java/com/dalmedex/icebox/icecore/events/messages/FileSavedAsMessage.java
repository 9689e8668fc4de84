package com.dalmedex.icebox.icecore.events.messages;

import java.io.File;

/**
 * Published when an ICE file is saved under a new name: the file it was (null for a new
 * drawing) and the file it is saved to.
 */
public class FileSavedAsMessage extends FileChangedMessage {

	public FileSavedAsMessage(File oldFile, File newFile) {
		super(oldFile, newFile);
	}
}
