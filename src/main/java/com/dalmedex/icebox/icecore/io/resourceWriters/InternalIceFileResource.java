package com.dalmedex.icebox.icecore.io.resourceWriters;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Use this class for resources
 * These resources are not written to a folder on the hard drive, but written to within the zip file.
 */
public interface InternalIceFileResource {

	void write(ZipOutputStream zos) throws IOException;

	/**
	 * Called on every registered resource before any entry is loaded.
	 */
	void handleLoadStarting();
	/**
	 * The manager gives an entry to the first registered resource that returns true here.
	 */
	boolean wantsToLoad(ZipEntry entry);
	/**
	 * Loads the data from the {@code dataStream} stream which has been extracted from the provided {@link ZipEntry entry}
	 * @param entry - Entry.
	 * @param dataStream - A stream with the entity data. Should be read even if is not used for a corresponding entry!
	 * @throws IOException - For the IO related issues.
	 */
	void load(ZipEntry entry, InputStream dataStream) throws IOException;
	/**
	 * Called after all entries have been loaded.
	 */
	void handleLoadFinished() throws IOException;
}
