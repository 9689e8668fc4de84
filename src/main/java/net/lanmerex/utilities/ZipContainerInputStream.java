package net.lanmerex.utilities;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads one entry of a zip file. Closing the stream closes the zip file too, so the stream can be
 * handed on as the only thing to close.
 */
public class ZipContainerInputStream extends FilterInputStream {

	private final ZipFile zipFile;

	/**
	 * @throws FileNotFoundException when the zip file has no entry of that name (the zip file
	 *             is then left open for the caller to try another entry)
	 */
	public ZipContainerInputStream(ZipFile zipFile, String entryName) throws IOException {
		super(openEntry(zipFile, entryName));
		this.zipFile = zipFile;
	}

	private static java.io.InputStream openEntry(ZipFile zipFile, String entryName) throws IOException {
		ZipEntry entry = zipFile.getEntry(entryName);
		if (entry == null) {
			throw new FileNotFoundException("No entry " + entryName + " in " + zipFile.getName());
		}
		return zipFile.getInputStream(entry);
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			zipFile.close();
		}
	}
}
