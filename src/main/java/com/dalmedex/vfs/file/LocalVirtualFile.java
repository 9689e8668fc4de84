/*
 * Presents a local file under the virtual path it was found at, and opens it in two ways.
 * getStream lets an open failure surface as an IOException, while stream separates a missing file
 * from one that exists but cannot be opened. Each call opens a new buffered stream that the caller
 * must close.
 */
package com.dalmedex.vfs.file;

import com.dalmedex.vfs.exceptions.ResourceNotFoundException;
import com.dalmedex.vfs.exceptions.ResourceRetrievalException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A virtual file backed by a file on the local disk; its path is the virtual path it was found
 * under.
 */
public class LocalVirtualFile implements VirtualFile {
	private final String path;
	private final File localFile;

	public LocalVirtualFile(String path, File localFile) {
		this.path = path;
		this.localFile = localFile;
	}

	public File getLocalFile() {
		return localFile;
	}

	@Override
	public String getName() {
		return localFile.getName();
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public boolean exists() {
		return localFile.isFile();
	}

	@Override
	public boolean canRead() {
		// A directory or missing file is never readable, even if the disk would allow access.
		return localFile.isFile() && localFile.canRead();
	}

	@Override
	public InputStream getStream() throws IOException {
		return new BufferedInputStream(new FileInputStream(localFile));
	}

	@Override
	public InputStream stream() throws ResourceNotFoundException, ResourceRetrievalException {
		// Checked before opening so that a missing file maps to ResourceNotFoundException rather
		// than to a retrieval failure.
		if (!localFile.isFile()) {
			throw new ResourceNotFoundException(path);
		}
		try {
			return new BufferedInputStream(new FileInputStream(localFile));
		} catch (FileNotFoundException e) {
			// Reached when the file exists but cannot be opened, for example because read
			// permission is lacking or the file vanished after the check.
			throw new ResourceRetrievalException("Could not read " + path, e);
		}
	}

	@Override
	public String toString() {
		return path;
	}
}
