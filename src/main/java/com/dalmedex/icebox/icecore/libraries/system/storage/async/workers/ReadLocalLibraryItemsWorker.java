package com.dalmedex.icebox.icecore.libraries.system.storage.async.workers;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.BasicIceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryStorageManager;
import com.dalmedex.icebox.util.async.workers.ErrorCollectingSwingWorker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A swing worker that loads/reads local library item files.
 * 
 */
public class ReadLocalLibraryItemsWorker extends ErrorCollectingSwingWorker<List<IceLibraryItemShell>, Void>
{
    private static final Logger logger = LogManager.getLogger(ReadLocalLibraryItemsWorker.class);
    
    /**
     * The library storage manager used for the reading operation.
     */
    private final IceLibraryStorageManager storageManager;
    
    /**
     * The provider of the local library item files (source files).
     */
    private final Supplier<List<File>> localItemFilesProvider;
    
    /**
     * Constructs a ReadLocalLibraryItemsWorker.
     * 
     * @param storageManager The storage manager used for the reading operation.
     * @param localItemFilesProvider A provider that provides the list of the 
     * local library item files that will be processed (read).
     */
    public ReadLocalLibraryItemsWorker(IceLibraryStorageManager storageManager, 
            Supplier<List<File>> localItemFilesProvider)
    {
        this.storageManager = storageManager;
        this.localItemFilesProvider = localItemFilesProvider;
    }
    
    /**
     * Loads the local library items and reports the progress.
     */
    @Override
    protected List<IceLibraryItemShell> doInBackground() 
    {
        List<IceLibraryItemShell> itemShells = new ArrayList<>();
        
        // Reset the errors list.
        clearErrors();
        // Get the local library item files.
        List<File> itemFiles = localItemFilesProvider.get();
        
        // With an empty file list the loop never runs, no progress is set, and an empty list is
        // returned.
        int total = itemFiles.size();
        int progress = 0;
        for (File itemFile : itemFiles) 
        {
            // If the task was cancelled..
            if (isCancelled())
            {
                // Cancelling returns null and drops the items already loaded.
                itemShells = null;
                break;
            }
            
            try 
            {
                // Only IOException is caught. The file is then skipped, but it is logged and
                // collected so callers can report partial failures. Other exceptions end the run.
                itemShells.add(loadLocalItem(itemFile));
            } 
            catch (IOException ex) 
            {
                logger.error("Error loading library item file: " + itemFile.getAbsolutePath(), ex);
                addError(ex);
            }

            progress++;
            // Files that failed to load still count toward progress. For example, 2 of 5 files
            // gives 40.
            setProgress(Math.round((progress * 100)/total));
        }
        return itemShells;
    }
    
    /**
     * Loads a local library item file.
     * @param itemFile The local library item file.
     * @return The loaded library item.
     */
    protected IceLibraryItemShell loadLocalItem(File itemFile) throws IOException
    {
        IceLibraryItemShell item = storageManager.loadItem(itemFile);
        
        if (item instanceof BasicIceLibraryItemShell)
        {
            BasicIceLibraryItemShell shell = (BasicIceLibraryItemShell) item;
            // Items loaded from local files already persist, so they are marked as saved for all
            // sessions. Other shell types are returned unchanged.
            shell.setSavedForAllSessions(true);
        }
        return item;
    }
}
