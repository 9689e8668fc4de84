package com.dalmedex.vfs.file;

import com.dalmedex.vfs.exceptions.ResourceNotFoundException;
import com.dalmedex.vfs.exceptions.ResourceRetrievalException;

import java.util.List;

/**
 * A directory reached through the virtual file system.
 */
public interface VirtualDirectory {
	public String getName();

	public String getPath();

	public boolean exists();

	/**
	 * The files directly inside this directory.
	 */
	public List<VirtualFile> listFiles() throws ResourceNotFoundException, ResourceRetrievalException;

	/**
	 * The directories directly inside this directory.
	 */
	public List<VirtualDirectory> listDirectories() throws ResourceNotFoundException, ResourceRetrievalException;
}
