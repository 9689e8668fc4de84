package com.dalmedex.icebox.icecore.ui.filechooser.loaders;

import java.io.File;

/**
 * An implementation of a File Loader where the file being loaded comes
 * from the local system.
 */
public class LocalFileSystemFileLoader implements FileLoader {

	/**
	 * The file that will be loaded
	 */
	private java.io.File file;

	/**
	 * The given file is stored as is, null included; load returns that same instance every call.
	 */
	public LocalFileSystemFileLoader(File file) {
		this.file = file;
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.loaders.FileLoader#load()
	 */
	public File load() {
		return file;
	}
}
