/*
 * Every accessor hands back a value taken from the one File fixed at construction. Both
 * constructors end at the File one. toString shows only the bare name.
 */
package net.dalmedex.icebox.catalogWizard.pojo;

import java.io.File;

/**
 * A file the wizard lists by name. Files sort by name (case ignored), then by folder.
 */
public class WizardFile implements Comparable<WizardFile> {
	private final File file;

	public WizardFile(String path) {
		this(new File(path));
	}

	public WizardFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return file.getName();
	}

	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	public String getParent() {
		return file.getParent();
	}

	public int compareTo(WizardFile other) {
		int result = getName().compareToIgnoreCase(other.getName());
		if (result == 0) {
			// String.valueOf turns a null parent, as for a bare relative name, into "null". Files
			// without a folder therefore compare by that text instead of throwing.
			result = String.valueOf(getParent()).compareToIgnoreCase(String.valueOf(other.getParent()));
		}
		return result;
	}

	public String toString() {
		return file.getName();
	}
}
