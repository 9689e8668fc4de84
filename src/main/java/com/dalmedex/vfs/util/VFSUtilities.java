package com.dalmedex.vfs.util;

import com.dalmedex.vfs.file.LocalVirtualDirectory;
import com.dalmedex.vfs.file.LocalVirtualFile;
import com.dalmedex.vfs.file.VirtualDirectory;
import com.dalmedex.vfs.file.VirtualFile;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Conversions from virtual files and directories to local files.
 */
public class VFSUtilities {

	/**
	 * @return the local file behind a virtual file, or null when it has none
	 */
	public static File convertVirtualFileToLegacy(VirtualFile file) {
		if (file == null) {
			return null;
		}
		if (file instanceof LocalVirtualFile) {
			return ((LocalVirtualFile) file).getLocalFile();
		}
		return localFileOf(file);
	}

	/**
	 * @return the local directory behind a virtual directory, or null when it has none
	 */
	public static File convertVirtualDirectoryToLegacy(VirtualDirectory directory) {
		if (directory == null) {
			return null;
		}
		if (directory instanceof LocalVirtualDirectory) {
			return ((LocalVirtualDirectory) directory).getLocalDirectory();
		}
		return localFileOf(directory);
	}

	/**
	 * Other file-backed implementations (such as the legacy wrappers) expose their file through a
	 * public getFile().
	 */
	private static File localFileOf(Object resource) {
		try {
			Method m = resource.getClass().getMethod("getFile");
			if (File.class.isAssignableFrom(m.getReturnType())) {
				return (File) m.invoke(resource);
			}
		} catch (ReflectiveOperationException e) {
			// no local file
		}
		return null;
	}
}
