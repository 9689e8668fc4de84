/*
 * Wraps a plain java.io.File as a virtual directory, so fallback lookups in IceResourceManager can
 * be used like managed resources. Name, path, existence and readability come straight from the
 * File. Listing reads the folder from disk on each call and wraps each child in a new legacy
 * object.
 */
package com.dalmedex.icebox.icecore.vfs;

import com.dalmedex.vfs.exceptions.ResourceNotFoundException;
import com.dalmedex.vfs.exceptions.ResourceRetrievalException;
import com.dalmedex.vfs.file.VirtualDirectory;
import com.dalmedex.vfs.file.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LegacyVirtualDirectory implements VirtualDirectory {
	private File legacyFile;

	public LegacyVirtualDirectory(File legacyFile) {
		this.legacyFile = legacyFile;
	}

	public String getName() {
		return legacyFile.getName();
	}

	public String getPath() {
		return legacyFile.getPath();
	}

	public boolean exists() {
		return legacyFile.exists();
	}

	public File getFile() {
		return legacyFile;
	}

	public boolean canRead() {
		return legacyFile.canRead();
	}

	@Override
	public List<VirtualFile> listFiles() throws ResourceNotFoundException, ResourceRetrievalException {
		// listFiles() on the File returns null when the path is not a readable directory, so the
		// result is then an empty list rather than an error.
		List<VirtualFile> files = new ArrayList<>();
		File[] innerFiles = legacyFile.listFiles();
		if (innerFiles != null)
			for (File f : innerFiles)
				if (f.isFile())
					files.add(new LegacyVirtualFile(f));
		return files;
	}

	/**
	 * Applies the same null handling as listFiles but keeps only subdirectories, each wrapped as a
	 * LegacyVirtualDirectory.
	 */
	public List<VirtualDirectory> listDirectories() throws ResourceNotFoundException, ResourceRetrievalException {
		List<VirtualDirectory> directories = new ArrayList<>();
		File[] innerFiles = legacyFile.listFiles();
		if (innerFiles != null)
			for (File f : innerFiles)
				if (f.isDirectory())
					directories.add(new LegacyVirtualDirectory(f));
		return directories;
	}

}
