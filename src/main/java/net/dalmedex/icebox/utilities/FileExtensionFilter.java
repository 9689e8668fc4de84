/*
 * Accepts file names ending with the given extension, compared case-sensitively; null names are
 * rejected.
 */
package net.dalmedex.icebox.utilities;

import java.io.File;
import java.io.FilenameFilter;

public class FileExtensionFilter implements FilenameFilter {
	private final String ext;

	public FileExtensionFilter(String ext) {
		this.ext = ext;
	}

	public boolean accept(File dir, String name) {
		return (name != null && name.endsWith(ext));
	}
}
