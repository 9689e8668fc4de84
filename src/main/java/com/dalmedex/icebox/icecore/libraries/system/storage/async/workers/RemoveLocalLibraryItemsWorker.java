/*
 * Deletes the local files of a list of library items on a background thread and clears each item's
 * saved-for-all-sessions flag, reporting percentage progress as it goes. Items are handled in list
 * order; any exception for one item is logged and added to the collected errors, and the loop
 * moves on to the next item. Cancellation is checked before each item, so items already handled
 * stay removed.
 */
package com.dalmedex.icebox.icecore.libraries.system.storage.async.workers;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.BasicIceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryStorageManager;
import com.dalmedex.icebox.util.async.workers.ErrorCollectingSwingWorker;

import java.io.File;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class RemoveLocalLibraryItemsWorker extends ErrorCollectingSwingWorker<Void, Void>
{
    private static final Logger logger = LogManager.getLogger(RemoveLocalLibraryItemsWorker.class);
    
    private List<IceLibraryItemShell> items;
    private IceLibraryStorageManager storageManager;

    
    public RemoveLocalLibraryItemsWorker(List<IceLibraryItemShell> items, IceLibraryStorageManager storageManager)
    {
        this.items = items;
        this.storageManager = storageManager;
    }
    
    @Override
    protected Void doInBackground()
    {
        // Reset the error list.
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
                removeLocalItem(item);
            }
            catch (Exception ex)
            {
                logger.error("Error removing local item with ID: " + item.getItemID(), ex);
                addError(ex);
            }
            
            progress++;
            // Integer division gives the percentage: with 3 items progress goes 33, 66, 100. An
            // empty list never enters the loop, so no division by zero occurs.
            setProgress(Math.round((progress * 100)/total));
        }
        
        return null;
    }
    
    /**
     * Removes the local file of a given library item.
     * @param item The library item.
     */
    protected void removeLocalItem(IceLibraryItemShell item)
    {
        File localItemFile = storageManager.getItemLocalFile(item);
        if (localItemFile.exists())
            localItemFile.delete();
        
        // The flag is cleared even when no local file existed, so the shell always ends up marked
        // as not saved for all sessions.
        if (item instanceof BasicIceLibraryItemShell)
        {
            BasicIceLibraryItemShell shell = (BasicIceLibraryItemShell) item;
            shell.setSavedForAllSessions(false);
        }
    }
    
}
