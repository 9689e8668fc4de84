/*
 * Answers lookups below one local root directory by resolving the relative path onto the disk. The
 * answer is a local file or directory wrapper, or null when nothing of that kind is there or the
 * path leaves the root.
 */
package com.dalmedex.vfs.providers;

import com.dalmedex.vfs.file.LocalVirtualDirectory;
import com.dalmedex.vfs.file.LocalVirtualFile;
import com.dalmedex.vfs.file.VirtualDirectory;
import com.dalmedex.vfs.file.VirtualFile;

import java.io.File;

/**
 * Serves the files below one local directory.
 */
public class LocalFileResourceProvider implements VFSResourceProvider {
	private final File rootDirectory;

	public LocalFileResourceProvider(File rootDirectory) {
		// Made absolute so the containment check compares absolute paths.
		this.rootDirectory = rootDirectory.getAbsoluteFile();
	}

	@Override
	public VirtualFile findFile(String virtualPath, String relativePath) {
		File f = resolve(relativePath);
		return f != null && f.isFile() ? new LocalVirtualFile(virtualPath, f) : null;
	}

	@Override
	public VirtualDirectory findDirectory(String virtualPath, String relativePath) {
		File f = resolve(relativePath);
		return f != null && f.isDirectory() ? new LocalVirtualDirectory(virtualPath, f) : null;
	}

	/**
	 * A relative path that climbs out of the root directory resolves to nothing.
	 */
	private File resolve(String relativePath) {
		// An empty relative path means the mount point itself, so the root is returned.
		if (relativePath == null || relativePath.isEmpty()) {
			return rootDirectory;
		}
		// Normalising collapses ".." and "." segments before the check.
		File f = new File(rootDirectory, relativePath).toPath().normalize().toFile();
		// Path.startsWith compares whole name elements, so "../x" resolving beside the root, or a
		// sibling like "root2", gives null.
		if (!f.toPath().startsWith(rootDirectory.toPath().normalize())) {
			return null;
		}
		return f;
	}
}
