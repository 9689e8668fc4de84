/*
 * Settles lookups that several providers answered, relying on the lists being ordered by most
 * specific mount point first. A file comes from the first entry. Directories are wrapped in a
 * combined directory that merges the listings of all its parts, recursively for subdirectories of
 * the same name.
 */
package com.dalmedex.vfs.handlers;

import com.dalmedex.vfs.exceptions.ResourceNotFoundException;
import com.dalmedex.vfs.exceptions.ResourceRetrievalException;
import com.dalmedex.vfs.file.VirtualDirectory;
import com.dalmedex.vfs.file.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A file found by several providers is taken from the most specific mount point; directories found
 * by several providers are combined into one, whose listings hold the entries of all of them (an
 * entry name seen first wins).
 */
public class CombinedVFSResourceProviderDuplicateHandler implements VFSResourceProviderDuplicateHandler {

	@Override
	public VirtualFile handleFiles(String path, List<VirtualFile> files) {
		// The first entry comes from the longest mount point; the rest are ignored.
		return files.get(0);
	}

	@Override
	public VirtualDirectory handleDirectories(String path, List<VirtualDirectory> directories) {
		if (directories.size() == 1) {
			return directories.get(0);
		}
		// The list is copied, so later changes to the caller's list do not alter the combined
		// directory.
		return new CombinedVirtualDirectory(path, new ArrayList<>(directories));
	}

	private static class CombinedVirtualDirectory implements VirtualDirectory {
		private final String path;
		private final List<VirtualDirectory> parts;

		CombinedVirtualDirectory(String path, List<VirtualDirectory> parts) {
			this.path = path;
			this.parts = parts;
		}

		@Override
		public String getName() {
			// The name comes from the most specific part.
			return parts.get(0).getName();
		}

		@Override
		public String getPath() {
			return path;
		}

		@Override
		public boolean exists() {
			for (VirtualDirectory part : parts) {
				if (part.exists()) {
					return true;
				}
			}
			return false;
		}

		@Override
		public List<VirtualFile> listFiles() throws ResourceNotFoundException, ResourceRetrievalException {
			// Insertion order is kept and the first part to list a name wins; e.g. with A holding
			// "x" and B holding "x" and "y", the result is A's "x" and then B's "y".
			Map<String, VirtualFile> files = new LinkedHashMap<>();
			for (VirtualDirectory part : parts) {
				// An exception from any part stops the whole listing.
				for (VirtualFile f : part.listFiles()) {
					files.putIfAbsent(f.getName(), f);
				}
			}
			return new ArrayList<>(files.values());
		}

		@Override
		public List<VirtualDirectory> listDirectories() throws ResourceNotFoundException, ResourceRetrievalException {
			// Groups same-named subdirectories across all parts, keeping the order of first
			// appearance.
			Map<String, List<VirtualDirectory>> directories = new LinkedHashMap<>();
			for (VirtualDirectory part : parts) {
				for (VirtualDirectory d : part.listDirectories()) {
					directories.computeIfAbsent(d.getName(), k -> new ArrayList<>()).add(d);
				}
			}
			List<VirtualDirectory> result = new ArrayList<>();
			for (Map.Entry<String, List<VirtualDirectory>> e : directories.entrySet()) {
				List<VirtualDirectory> same = e.getValue();
				// Child paths append to this path, which assumes it ends in a slash, as
				// ResourceManager directory lookups do.
				result.add(same.size() == 1 ? same.get(0) : new CombinedVirtualDirectory(path + e.getKey() + "/", same));
			}
			return result;
		}
	}
}
