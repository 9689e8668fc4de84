/*
 * A dead stamp for a style file. Deleting it removes the file itself, and it counts as deletable
 * only if the constructor flagged it as a user style.
 */
package net.dalmedex.icebox.palette.brokers.stamps.corrupt;

import java.io.File;

public class DeadISFStamp implements DeadStampInterface{
	private File file;
	private boolean userStyle;
	public DeadISFStamp(File file, boolean userStyle) {
		this.file = file;
		this.userStyle = userStyle;
	}
	@Override
	public boolean delete() {
		return file.delete();
	}

	@Override
	public boolean isDeletable() {
		return userStyle;
	}

}
