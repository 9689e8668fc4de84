/*
 * A dead stamp for a .ite file, deletable only if flagged as user typical; deleting it also
 * removes the matching .jpg.
 */
package net.dalmedex.icebox.palette.brokers.stamps.corrupt;

import java.io.File;

public class DeadITEStamp implements DeadStampInterface {
	private File file;
	private boolean userTypical;
	public DeadITEStamp(File file, boolean userTypical) {
		this.file = file;
		this.userTypical = userTypical;
	}
	@Override
	public boolean delete() {
		// For example, /lib/a.ite maps to /lib/a.jpg. Because of &&, the jpg is deleted only if
		// the ite delete succeeded.
		File jpg = new File(file.getAbsolutePath().replace(".ite", ".jpg"));
		return file.delete() && jpg.delete();
	}

	@Override
	public boolean isDeletable() {
		return userTypical;
	}

}
