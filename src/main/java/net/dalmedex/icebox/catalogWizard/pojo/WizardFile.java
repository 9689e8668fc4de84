package net.dalmedex.icebox.catalogWizard.pojo;

import java.io.File;

/**
 * A file the wizard lists by name.
 */
public class WizardFile {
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

	public String toString() {
		return file.getName();
	}
}
