package com.dalmedex.vfs.providers;

import com.dalmedex.vfs.exceptions.ResourceRetrievalException;
import com.dalmedex.vfs.file.VirtualDirectory;
import com.dalmedex.vfs.file.VirtualFile;

/**
 * Supplies the resources below one mount point of a {@link com.dalmedex.vfs.ResourceManager}.
 */
public interface VFSResourceProvider {
	/**
	 * @param virtualPath the full virtual path asked for
	 * @param relativePath the part of it below the mount point, without a leading slash
	 * @return the file, or null when this provider has none there
	 */
	public VirtualFile findFile(String virtualPath, String relativePath) throws ResourceRetrievalException;

	/**
	 * @return the directory, or null when this provider has none there
	 */
	public VirtualDirectory findDirectory(String virtualPath, String relativePath) throws ResourceRetrievalException;
}
