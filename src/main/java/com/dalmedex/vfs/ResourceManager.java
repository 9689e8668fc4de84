/*
 * Maps virtual paths onto mounted providers and asks each matching provider in turn. Mounts are
 * registered through addProvider and are kept ordered longest mount point first. getFile and
 * getDirectory normalise the path and collect every non-null answer from the matching mounts. If
 * there are none, they throw; one answer is returned as is; two or more go to the duplicate
 * handler in mount order. The mount list is only touched under the instance lock, while providers
 * are called outside it on a copied list.
 */
package com.dalmedex.vfs;

import com.dalmedex.vfs.exceptions.ResourceNotFoundException;
import com.dalmedex.vfs.exceptions.ResourceRetrievalException;
import com.dalmedex.vfs.file.VirtualDirectory;
import com.dalmedex.vfs.file.VirtualFile;
import com.dalmedex.vfs.handlers.VFSResourceProviderDuplicateHandler;
import com.dalmedex.vfs.providers.VFSResourceProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Resolves virtual paths ("/mount/point/rest") against the providers mounted on their prefixes.
 * Every mount point that is a prefix of a path is asked, the longest first; when more than one
 * has the resource, the duplicate handler chooses or combines.
 */
public class ResourceManager {
	private static Logger logger = Logger.getLogger(ResourceManager.class);

	private final VFSResourceProviderDuplicateHandler duplicateHandler;
	private final List<Mount> mounts = new ArrayList<>();

	public ResourceManager(VFSResourceProviderDuplicateHandler duplicateHandler) {
		this.duplicateHandler = duplicateHandler;
	}

	/**
	 * @param mountPoint a path with leading and trailing slashes
	 */
	public synchronized void addProvider(String mountPoint, VFSResourceProvider provider) {
		// Mount points are normalised the same way as looked-up paths, so both compare alike.
		String mp = normalise(mountPoint);
		if (!mp.endsWith("/")) {
			mp = mp + "/";
		}
		int i = 0;
		// Skips every mount at least as long, so the list stays sorted by descending length and
		// equal lengths keep mount order; e.g. "/a/b/" (5) is placed before "/a/" (3).
		while (i < mounts.size() && mounts.get(i).mountPoint.length() >= mp.length()) {
			i++;
		}
		mounts.add(i, new Mount(mp, provider));
		logger.debug("Mounted provider at " + mp);
	}

	public VirtualFile getFile(String path) throws ResourceNotFoundException, ResourceRetrievalException {
		String p = normalise(path);
		List<VirtualFile> found = new ArrayList<>();
		for (Mount m : matchingMounts(p)) {
			VirtualFile f = m.provider.findFile(p, m.relative(p));
			if (f != null) {
				found.add(f);
			}
		}
		// The exception carries the path as given, not the normalised one.
		if (found.isEmpty()) {
			throw new ResourceNotFoundException(path);
		}
		// The handler is only consulted when two or more providers answered.
		return found.size() == 1 ? found.get(0) : duplicateHandler.handleFiles(p, found);
	}

	public VirtualDirectory getDirectory(String path) throws ResourceNotFoundException, ResourceRetrievalException {
		String p = normalise(path);
		if (!p.endsWith("/")) {
			p = p + "/";
		}
		List<VirtualDirectory> found = new ArrayList<>();
		for (Mount m : matchingMounts(p)) {
			VirtualDirectory d = m.provider.findDirectory(p, m.relative(p));
			if (d != null) {
				found.add(d);
			}
		}
		if (found.isEmpty()) {
			throw new ResourceNotFoundException(path);
		}
		return found.size() == 1 ? found.get(0) : duplicateHandler.handleDirectories(p, found);
	}

	private synchronized List<Mount> matchingMounts(String path) {
		List<Mount> result = new ArrayList<>();
		for (Mount m : mounts) {
			// The second test lets a path without its trailing slash, such as "/data", match the
			// mount "/data/".
			if (path.startsWith(m.mountPoint) || (path + "/").equals(m.mountPoint)) {
				result.add(m);
			}
		}
		return result;
	}

	private static String normalise(String path) {
		// Backslashes become slashes and a leading slash is added, e.g. "a\b" becomes "/a/b"; ".."
		// segments are left in place.
		String p = path.replace('\\', '/');
		if (!p.startsWith("/")) {
			p = "/" + p;
		}
		return p;
	}

	private static class Mount {
		final String mountPoint;
		final VFSResourceProvider provider;

		Mount(String mountPoint, VFSResourceProvider provider) {
			this.mountPoint = mountPoint;
			this.provider = provider;
		}

		String relative(String path) {
			// A path equal to the mount point, or "/data" for "/data/", maps to the provider's
			// root.
			if (path.length() <= mountPoint.length()) {
				return "";
			}
			String r = path.substring(mountPoint.length());
			// Extra slashes are dropped, so "/data//x" under "/data/" gives "x".
			while (r.startsWith("/")) {
				r = r.substring(1);
			}
			return r;
		}
	}
}
