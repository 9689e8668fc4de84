package com.dalmedex.icebox.icecore.libraries.system.storage.async.workers;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.BasicIceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryStorageManager;
import com.dalmedex.icebox.util.async.workers.ErrorCollectingSwingWorker;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A swing worker that writes library items into local files so they can be
 * persisted between sessions.
 * 
 */
public class WriteLocalLibraryItemsWorker extends ErrorCollectingSwingWorker<Void, Void>
{
    private static final Logger logger = LogManager.getLogger(WriteLocalLibraryItemsWorker.class);
    
    private final List<IceLibraryItemShell> items;
    private final IceLibraryStorageManager storageManager;
    private final String destinationDirectoryPath;
    
    /**
     * Constructs a WriteLocalLibraryItemsWorker
     * 
     * @param items The list of library items that will be written locally.
     * @param destinationDirectoryPath The directory where the local files
     * will be created. This directory will be created if it doesn't exist.
     * @param storageManager The storage manager used for the write operation.
     */
    public WriteLocalLibraryItemsWorker(List<IceLibraryItemShell> items, 
            String destinationDirectoryPath, IceLibraryStorageManager storageManager)
    {
        this.items = items;
        this.destinationDirectoryPath = destinationDirectoryPath;
        this.storageManager = storageManager;
    }
    
    @Override
    protected Void doInBackground()
    {
        // Create the save directory if it doesn't exist.
        File saveDirectory = new File(destinationDirectoryPath);
        // Any missing parent directories are created as well.
        if (!saveDirectory.exists())
            saveDirectory.mkdirs();
        
        // Errors from an earlier run are cleared before this run starts.
        clearErrors();
        
        int total = items.size();
        int progress = 0;

        for (IceLibraryItemShell item : items)
        {
            // If the task was cancelled..
            if (isCancelled())
                break;
            
            try
            {
                // Every exception is caught per item, so one failed write does not stop the rest.
                writeLocalItem(item);
            }
            catch (Exception ex)
            {
                logger.error("Error writing a local item with ID: " + item.getItemID(), ex);
                addError(ex);
            }

            progress++;
            // Failed items still count toward progress. With 4 items, progress goes 25, 50, 75,
            // 100.
            setProgress(Math.round((progress * 100)/total));
        }
        
        return null;
    }
    
    /**
     * Creates a local file of a given library item.
     * @param item The library item.
     * @throws IOException 
     */
    protected void writeLocalItem(IceLibraryItemShell item) throws IOException
    {
        File itemLocalFile = storageManager.getItemLocalFile(item);
        // Write the item into the file.
        storageManager.writeItem(item, itemLocalFile);
        // The flag is set only after writeItem returns, so a failed write leaves it unchanged.
        if (item instanceof BasicIceLibraryItemShell)
        {
            BasicIceLibraryItemShell shell = (BasicIceLibraryItemShell) item;
            shell.setSavedForAllSessions(true);
        }
    }
}
