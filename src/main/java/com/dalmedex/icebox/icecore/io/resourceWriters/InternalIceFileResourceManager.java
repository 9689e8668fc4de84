package com.dalmedex.icebox.icecore.io.resourceWriters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Use this class for managing the internal resources inside of a .ice file
 */
public class InternalIceFileResourceManager {

	private List<InternalIceFileResource> resources;
	
	public InternalIceFileResourceManager () {
		resources = new ArrayList<>();
	}
	
	/**
	 * Adds an InternalIceFileResource to the internal list of InternalIceFileResources that are read/written.
	 */
	public void registerResource(InternalIceFileResource resource) {
		// Duplicates are not checked, so registering the same resource twice writes it twice.
		this.resources.add(resource);
	}
	
	/**
	 * Writes all the internal resources into the input zipOutputStream
	 */
	public void write(ZipOutputStream zipOutputStream) throws IOException {
		// Resources write in registration order into the same zip stream.
		for (InternalIceFileResource writer : this.resources) {
			writer.write(zipOutputStream);
		}
	}
	
	/**
	 * Gets the {@link InternalIceFileResource} required to handle the provided file represented with the input zipEntry.
	 * If no resources are available to read the zipEntry, it will return null.
	 */
	public InternalIceFileResource getResourceToLoad(ZipEntry zipEntry) {
		// The first match wins, so earlier registrations take precedence when several resources
		// want the same entry.
		for (InternalIceFileResource writer : this.resources) {
			if (writer.wantsToLoad(zipEntry)) {
				return writer;
			}
		}
		return null;
	}

	/**
	 * Notifies all the {@link InternalIceFileResource InternalIceFileResources} that loading is starting.
	 */
	public void handleLoadStarting() {
		resources.forEach(InternalIceFileResource::handleLoadStarting);
	}

	/**
	 * Handles when the loading has finished
	 */
	public void handleLoadFinished() throws IOException {
		// An IOException from one resource stops the remaining ones from being notified.
		for (InternalIceFileResource writer : resources) {
			writer.handleLoadFinished();
		}
	}
}
