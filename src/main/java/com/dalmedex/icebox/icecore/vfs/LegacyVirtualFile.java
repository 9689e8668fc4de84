/*
 * Wraps a plain java.io.File as a virtual file for fallback lookups in IceResourceManager. Its
 * metadata methods read straight from the File. Each stream call opens a new FileInputStream.
 */
package com.dalmedex.icebox.icecore.vfs;

import com.dalmedex.vfs.exceptions.ResourceNotFoundException;
import com.dalmedex.vfs.exceptions.ResourceRetrievalException;
import com.dalmedex.vfs.file.VirtualFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.AutoCloseInputStream;

public class LegacyVirtualFile implements VirtualFile {
	private File legacyFile;

	public LegacyVirtualFile(File legacyFile) {
		this.legacyFile = legacyFile;
	}

	@Override
	public String getName() {
		return legacyFile.getName();
	}

	@Override
	public String getPath() {
		return legacyFile.getPath();
	}

	@Override
	public boolean exists() {
		return legacyFile.exists();
	}

	@Override
	public InputStream getStream() throws IOException {
		// AutoCloseInputStream closes the underlying file as soon as the end of the stream is
		// reached; any other IOException from opening passes to the caller.
		return new AutoCloseInputStream(new FileInputStream(legacyFile));
	}

	@Override
	public InputStream stream() throws ResourceNotFoundException, ResourceRetrievalException {
		try {
			return new AutoCloseInputStream(new FileInputStream(legacyFile));
		} catch (FileNotFoundException e) {
			throw new ResourceNotFoundException(legacyFile.getPath());
		}
	}
	
	public File getFile() {
		return legacyFile;
	}
	
	@Override
	public boolean canRead() {
		return legacyFile.canRead();
	}

}
