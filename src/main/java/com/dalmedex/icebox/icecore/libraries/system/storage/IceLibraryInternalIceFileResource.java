/*
 * Connects one library's storage manager to the ice file's zip read and write. On write, it asks
 * the storage manager for the items meant for the ICE file destination and writes them into the
 * shared zip stream. On load, the expected call order is handleLoadStarting, then load for each
 * entry accepted by wantsToLoad, then handleLoadFinished, which hands everything collected to the
 * merge manager in one batch. The load method adds to a list that only handleLoadStarting creates.
 */
package com.dalmedex.icebox.icecore.libraries.system.storage;

import com.dalmedex.icebox.icecore.io.resourceWriters.BaseInternalIceFileResource;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryMergeManager;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.NullArgumentException;
import org.apache.log4j.Logger;

public class IceLibraryInternalIceFileResource extends BaseInternalIceFileResource {

    private static Logger logger = Logger.getLogger(IceLibraryInternalIceFileResource.class);

    private final IceLibraryStorageManager libraryStorageManager;

    private final IceLibraryMergeManager mergeManager;

    /**
     * Null outside a load cycle; created by handleLoadStarting and cleared again by
     * handleLoadFinished.
     */
    private List<IceLibraryItemShell> loadedItems;

    public IceLibraryInternalIceFileResource(IceLibraryStorageManager libraryStorageManager, IceLibraryMergeManager mergeManager) {

        if(libraryStorageManager == null) {
            throw new NullArgumentException("libraryStorageManager");
        }

        this.libraryStorageManager = libraryStorageManager;

        if(mergeManager == null) {
            throw new NullArgumentException("mergeManager");
        }

        this.mergeManager = mergeManager;

    }

    @Override
    public void write(ZipOutputStream outputStream) throws IOException {

        List<? extends IceLibraryItemShell> libraryItemsToWrite =
                libraryStorageManager.getLibraryItemsToWrite(IceLibraryStorageManager.ICE_FILE_DESTINATION);

        libraryStorageManager.writeItemsToZip(libraryItemsToWrite, outputStream);

    }

    @Override
    public boolean wantsToLoad(ZipEntry entry) {
        // Accepts an entry only when its normalized name starts with the library's zip folder,
        // "IceLibraries/<escaped library ID>/".
        return libraryStorageManager.isLibraryEntry(entry);
    }

    @Override
    public void load(ZipEntry entry, InputStream inputStream) throws IOException {

        // Empty for directory entries and for names without an extension, so those entries add
        // nothing.
        Optional<IceLibraryItemShell> loadedItem = libraryStorageManager.loadItem(entry, inputStream);
        if(loadedItem.isPresent()) {
            loadedItems.add(loadedItem.get());
        }

    }

    @Override
    public void handleLoadStarting() {
        loadedItems = new ArrayList<>();
    }

    @Override
    public void handleLoadFinished() throws IOException {

        if(loadedItems != null) {

            if(!loadedItems.isEmpty()) {

                try {

                    // Merges all loaded items in a single call rather than one call per entry.
                    mergeManager.performMerge(loadedItems);

                }
                catch(InvalidIceLibraryItemTypeException invalidIceLibraryItemTypeException) {
                    // Incompatible item types are logged rather than rethrown, so the rest of the
                    // file load still completes.
                    logger.error("Failed merging libraries. Library item types were not compatible with each other.",
                            invalidIceLibraryItemTypeException);
                }

            }

            // Resetting to null makes a repeated finish call without a new start do nothing.
            loadedItems = null;

        }

    }

}
