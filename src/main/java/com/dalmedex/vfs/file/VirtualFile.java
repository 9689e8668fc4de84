package com.dalmedex.vfs.file;

import com.dalmedex.vfs.exceptions.ResourceNotFoundException;
import com.dalmedex.vfs.exceptions.ResourceRetrievalException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A readable file reached through the virtual file system.
 */
public interface VirtualFile {
	public String getName();

	public String getPath();

	public boolean exists();

	public boolean canRead();

	/**
	 * Opens the file; a missing or unreadable file is an IOException.
	 */
	public InputStream getStream() throws IOException;

	/**
	 * Opens the file; a missing file is a ResourceNotFoundException.
	 */
	public InputStream stream() throws ResourceNotFoundException, ResourceRetrievalException;
}
