/*
 * Extends the file-change message, which carries the old and new file, with an ICEFileOpenState
 * value that can still be changed after construction.
 */
package com.dalmedex.icebox.icecore.events.messages;

import java.io.File;

import net.dalmedex.icecore.versioncontrol.ICEFileOpenState;

public class FileOpenedMessage extends FileChangedMessage {

	public FileOpenedMessage(File oldFile, File newFile, ICEFileOpenState openState) {
		super(oldFile, newFile);
		this.openState = openState;
	}
	
	private ICEFileOpenState openState;
	
	public ICEFileOpenState getOpenState() {
		return openState;
	}

	public void setOpenState(ICEFileOpenState openState) {
		this.openState = openState;
	}
	
}
