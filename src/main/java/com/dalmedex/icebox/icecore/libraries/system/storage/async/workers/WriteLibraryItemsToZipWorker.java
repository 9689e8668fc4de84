package com.dalmedex.icebox.icecore.libraries.system.storage.async.workers;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryStorageManager;

import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingWorker;

/**
 * Writes each item as one entry of a zip that the caller creates and closes. The stream is never
 * closed here.
 */
public class WriteLibraryItemsToZipWorker extends SwingWorker<Void, Void>
{
    private final List<? extends IceLibraryItemShell> items;
    private final ZipOutputStream zipOutputStream;
    private final IceLibraryStorageManager storageManager;
    
    /**
     * Constructs a WriteLibraryItemsToZipWorker.
     * 
     * @param items The list of the library items to write.
     * @param zipOutputStream The zipOutputStream used for the write operation.
     * Note: It is the responsibility of the caller to create this stream and close
     * it after the execution of this task.
     * @param storageManager The storage manager used for the write operation.
     */
    public WriteLibraryItemsToZipWorker(List<? extends IceLibraryItemShell> items, 
           ZipOutputStream zipOutputStream, IceLibraryStorageManager storageManager)
    {
        this.items = items;
        this.zipOutputStream = zipOutputStream;
        this.storageManager = storageManager;
    }
    
    @Override
    protected Void doInBackground() throws IOException
    {
        int total = items.size();
        int progress = 0;

        for (IceLibraryItemShell item : items)
        {
            // If the task was cancelled..
            if (isCancelled())
                break;
            
            // An IOException ends the whole run and fails the worker, so the remaining items are
            // not written. A cancel leaves the earlier entries in the stream.
            writeItemToZip(item, zipOutputStream);

            progress++;
            setProgress(Math.round((progress * 100)/total));
        }
        
        return null;
    }
    
    /**
     * Writes a library item in the destination zip file.
     * @param item The item.
     * @param zipOutputStream The zipOutputStream used for the write operation.
     * @throws IOException 
     */
    protected void writeItemToZip(IceLibraryItemShell item, ZipOutputStream zipOutputStream) throws IOException
    {
        // Create library item zip entry.
        ZipEntry entry = new ZipEntry(storageManager.getLibraryDirectoryZipPath() + storageManager.getItemFileName(item));
        
        // The entry name is the library directory zip path followed by the item's file name. All
        // of the item's data is written inside this one entry.
        zipOutputStream.putNextEntry(entry);
        // Write the item into the file.
        storageManager.writeItem(item, zipOutputStream);
        zipOutputStream.closeEntry();
    }
}
