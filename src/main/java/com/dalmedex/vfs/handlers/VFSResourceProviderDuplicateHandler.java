package com.dalmedex.vfs.handlers;

import com.dalmedex.vfs.file.VirtualDirectory;
import com.dalmedex.vfs.file.VirtualFile;

import java.util.List;

/**
 * Decides what a {@link com.dalmedex.vfs.ResourceManager} returns when more than one provider
 * holds a resource at the same path. The lists are in order of the most specific mount point first.
 */
public interface VFSResourceProviderDuplicateHandler {
	public VirtualFile handleFiles(String path, List<VirtualFile> files);

	public VirtualDirectory handleDirectories(String path, List<VirtualDirectory> directories);
}
