/*
 * Presents a local directory under a virtual path, with listings built fresh from the disk on each
 * call. Child files and directories get virtual paths made by appending their names to this one.
 */
package com.dalmedex.vfs.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A virtual directory backed by a directory on the local disk. Entries are listed in name order.
 */
public class LocalVirtualDirectory implements VirtualDirectory {
	private final String path;
	private final File localDirectory;

	public LocalVirtualDirectory(String path, File localDirectory) {
		// The trailing slash lets child paths be built by plain concatenation, e.g. "/res/" +
		// "a.png".
		this.path = path.endsWith("/") ? path : path + "/";
		this.localDirectory = localDirectory;
	}

	public File getLocalDirectory() {
		return localDirectory;
	}

	@Override
	public String getName() {
		return localDirectory.getName();
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public boolean exists() {
		return localDirectory.isDirectory();
	}

	@Override
	public List<VirtualFile> listFiles() {
		List<VirtualFile> files = new ArrayList<>();
		for (File f : sortedEntries()) {
			if (f.isFile()) {
				files.add(new LocalVirtualFile(path + f.getName(), f));
			}
		}
		return files;
	}

	@Override
	public List<VirtualDirectory> listDirectories() {
		List<VirtualDirectory> directories = new ArrayList<>();
		for (File f : sortedEntries()) {
			if (f.isDirectory()) {
				directories.add(new LocalVirtualDirectory(path + f.getName() + "/", f));
			}
		}
		return directories;
	}

	private File[] sortedEntries() {
		File[] entries = localDirectory.listFiles();
		// File.listFiles gives null when the directory is missing or cannot be read, so such a
		// directory lists as empty.
		if (entries == null) {
			return new File[0];
		}
		// Files sort by their abstract pathnames; all share this parent, so the order is by name,
		// with case handled as the platform compares paths.
		Arrays.sort(entries);
		return entries;
	}

	@Override
	public String toString() {
		return path;
	}
}
