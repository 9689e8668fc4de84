package com.dalmedex.icebox.icecore.libraries.system.storage.async.workers;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryStorageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingWorker;

/**
 * Loads every library item found in a zip and reports progress per entry. The zip stays open, and
 * the caller must close it.
 */
public class ReadLibraryItemsFromZipWorker extends SwingWorker<List<IceLibraryItemShell>, Void>
{
    private final ZipFile zip;
    
    /**
     * The library storage manager used for the reading operation.
     */
    private final IceLibraryStorageManager storageManager;
    
    /**
     * Constructs a ReadLibraryItemsFromZipWorker.
     * 
     * @param zip The zip file containing the library item files to read.
     * Note: This file will not be closed at the end of this task execution.
     * @param storageManager The storage manager used for the reading operation.
     */
    public ReadLibraryItemsFromZipWorker(ZipFile zip, IceLibraryStorageManager storageManager)
    {
        this.zip = zip;
        this.storageManager = storageManager;
    }
    
    /**
     * Loads the library items from the zip file and reports the progress.
     */
    @Override
    protected List<IceLibraryItemShell> doInBackground() 
    {
        List<IceLibraryItemShell> itemShells = new ArrayList<>();
        
        // The total counts every entry, library or not, so progress reaches 100 only after the
        // last entry. With 4 entries, progress goes 25, 50, 75, 100.
        int total = zip.size();
        int progress = 0;
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) 
        {
            // If the task was cancelled..
            if (isCancelled())
            {
                // A cancelled run returns null rather than the items read so far.
                itemShells = null;
                break;
            }
            
            try 
            {
                // An entry that throws is skipped without any record, and progress still advances.
                Optional<IceLibraryItemShell> shell = loadItemFromZip(zip, e.nextElement());
                if (shell.isPresent())
                    itemShells.add(shell.get());
            } 
            catch (Exception ex) 
            {
                // Entries that fail to load are skipped.
            }

            progress++;
            setProgress(Math.round((progress * 100)/total));
        }
        return itemShells;
    }
    
    public Optional<IceLibraryItemShell> loadItemFromZip(ZipFile zip, ZipEntry zipEntry) throws IOException
    {
        Optional<IceLibraryItemShell> item = Optional.empty();
        // Entries that are not library entries yield an empty Optional.
        if (storageManager.isLibraryEntry(zipEntry))
            item = storageManager.loadItem(zipEntry, zip.getInputStream(zipEntry));

        return item;
    }
}
