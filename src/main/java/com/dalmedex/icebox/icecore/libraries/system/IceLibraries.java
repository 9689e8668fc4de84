/*
 * Holds one process-wide registry of activated libraries, keyed by library ID and kept in
 * insertion order. activateLibraries takes a batch and activates, in repeated passes, each library
 * whose dependencies are already registered, so dependency order in the batch does not matter;
 * whatever cannot be activated is logged and dropped. Registration rejects a null ID, and a second
 * library with an ID already present has its items merged into the first through that library's
 * merge manager. The registry also builds internal file resources for its libraries and passes
 * refresh and reset calls on to every entry.
 */
package com.dalmedex.icebox.icecore.libraries.system;

import com.dalmedex.icebox.icecore.io.resourceWriters.InternalIceFileResource;
import com.dalmedex.icebox.icecore.libraries.system.error.DuplicateIceLibraryException;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryException;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;
import com.dalmedex.icebox.icecore.libraries.system.error.MissingIceLibraryException;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.BasicIceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.IceLibraryMergeContext;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryInternalIceFileResource;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryStorageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class IceLibraries
{
    private static Logger logger = Logger.getLogger(IceLibraries.class);
    
    /**
     * Created lazily by getInstance; every later call returns the same object.
     */
    private static IceLibraries iceLibraries = null;
    
    /**
     * LinkedHashMap keeps libraries in activation order, which is the order getLibraries and the
     * refresh and reset loops use.
     */
    private Map<String, IceLibrary> loadedLibraries = new LinkedHashMap<String, IceLibrary>(0);
    
    
    public static IceLibraries getInstance()
    {
        if (iceLibraries == null)
        {
            iceLibraries = new IceLibraries();
        }
        return iceLibraries;
    }
    
    
    private IceLibraries()
    {
    }
    
    
    /**
     * The incoming list is modified: each library that gets activated is removed from it, so
     * afterwards it holds only the libraries that could not be activated.
     */
    public void activateLibraries(List<IceLibrary> incomingLibraries)
    {
        int sizeAfterLoading = incomingLibraries.size();
        int sizeBeforeLoading;
        
        List<IceLibrary> activatedLibraries = new ArrayList<IceLibrary>();
        
        // Each pass activates every library whose dependencies are registered; it stops when a
        // pass activates none. Example: [A needs B, B]: pass 1 skips A and activates B (2 to 1),
        // pass 2 activates A (1 to 0), pass 3 finds nothing and ends with 0 equal to 0.
        do
        {
            // Get the size of the loop
            sizeBeforeLoading = incomingLibraries.size();
            
            // Clear out the activated libraries list
            activatedLibraries.clear();
            
            // Try to activate libraries
            for (IceLibrary library : incomingLibraries)
            {
                if (areAllDependenciesLoaded(library))
                {
                    try
                    {
                        activateLibrary(library);
                    }
                    catch (Exception exception)
                    {
                        logger.error("Unknown error activating library. Could not activate " + library.getDescription(), exception);
                    }
                    // The library is counted as handled even if activation threw, so it is removed
                    // and never retried.
                    activatedLibraries.add(library);
                }
            }
            
            // Remove all of the activated libraries from the library list
            for (IceLibrary activatedLibrary : activatedLibraries)
            {
                incomingLibraries.remove(activatedLibrary);
                sizeAfterLoading--;
            }
        }
        // Continue if some libraries were activated
        while (sizeBeforeLoading != sizeAfterLoading);
        
        // Any libraries still left could not be activated because of missing dependencies
        for (IceLibrary library : incomingLibraries)
        {
            // The full dependency list is logged, not only the entries that are absent.
            StringBuffer libraryDependencies = new StringBuffer();
            libraryDependencies.append(library.getLibraryDependencies());
            
            StringBuffer errorBuffer = new StringBuffer();
            errorBuffer.append("Error activating library ");
            errorBuffer.append(library.getDescription());
            errorBuffer.append(". Dependent libraries: ");
            errorBuffer.append(libraryDependencies);
            errorBuffer.append(" are missing.");
            logger.error(errorBuffer.toString());
        }
    }
    
    
    /**
     * @param incomingLibrary
     * @return true if all dependencies were loaded already
     */
    private boolean areAllDependenciesLoaded(IceLibrary incomingLibrary)
    {
        boolean areAllDependenciesLoaded = true;
        
        // A null dependency list counts as having no dependencies; the loop stops at the first one
        // not yet registered.
        List<String> libraryDependencies = incomingLibrary.getLibraryDependencies();
        if (libraryDependencies != null)
        {
            for (String libraryDependency : libraryDependencies)
            {
                if (!isLibraryLoaded(libraryDependency))
                {
                    areAllDependenciesLoaded = false;
                    break;
                }
            }
        }
        return areAllDependenciesLoaded;
    }
    
    
    /**
     * Checks to see if a library with a given ID is loaded
     * 
     * @param libraryID The ID of the library
     * @return true if the library is loaded
     */
    public boolean isLibraryLoaded(String libraryID)
    {
        boolean isLibraryLoaded = true;
        
        IceLibrary library = loadedLibraries.get(libraryID);
        if (library == null)
        {
            isLibraryLoaded = false;
        }
        
        return isLibraryLoaded;
    }
    
    
    private void activateLibrary(IceLibrary library)
    {
        // activate runs before the ID is checked, so it runs even for a library that later turns
        // out to have no ID or a duplicate ID.
        library.activate(this);
        
        // Try to add the library to the loaded libraries
        String libraryID = library.getLibraryID();
        try
        {
            putLibrary(libraryID, library);
        }
        catch (DuplicateIceLibraryException e)
        {
            // The incoming library itself is not registered; only its items are passed to the
            // existing library with that ID.
            logger.info("Duplicate library found for ID " + libraryID + ". Attempting to merge with pre-existing library...");
            
            // Get the pre-existing library
            IceLibrary preexistingLibrary = null;
            try
            {
                preexistingLibrary = getLibrary(libraryID);
                
                // Attempt to merge the libraries
                try
                {
                    // The merge uses the automatic-resolver context; if the existing library gives
                    // no merge manager, nothing is merged.
                    IceLibraryMergeManager mergeManager = preexistingLibrary.getMergeManager(IceLibraryMergeContext.AUTOMATIC_RESOLVER_CONTEXT);
                    if (mergeManager != null)
                    {
                        mergeManager.performMerge(library.getItems());
                    }
                    logger.info("Library merge complete!");
                }
                catch (InvalidIceLibraryItemTypeException e1)
                {
                    logger.error("Failed merging libraries. Library item types were not compatible with each other.");
                }
            }
            catch (MissingIceLibraryException e1)
            {
                logger.error("Could not get pre-existing library " + libraryID + " to initiate merge. Something very wrong happened.");
            }
        }
        catch (InvalidIceLibraryException e)
        {
            logger.error("Could not activate library " + library.getDescription() + " because it was missing a library ID.");
        }
    }
    
    
    /**
     * The first library registered under an ID keeps it; null IDs and repeated IDs are rejected
     * with separate exceptions, which activateLibrary handles differently.
     */
    private void putLibrary(String libraryID, IceLibrary library) throws DuplicateIceLibraryException, InvalidIceLibraryException
    {
        if (libraryID == null)
        {
            throw new InvalidIceLibraryException();
        }
        
        // Check to make sure we don't already have a library with the same ID
        IceLibrary duplicateLibrary = loadedLibraries.get(libraryID);
        if (duplicateLibrary != null)
        {
            throw new DuplicateIceLibraryException(libraryID);
        }
        
        loadedLibraries.put(libraryID, library);
    }
    
    
    /**
     * Unlike findLibrary, a missing ID here throws rather than returning null.
     */
    public IceLibrary getLibrary(String libraryID) throws MissingIceLibraryException
    {
        IceLibrary library = loadedLibraries.get(libraryID);
        
        if (library == null)
        {
            throw new MissingIceLibraryException(libraryID);
        }
        return library;
    }
    
    
    public List<IceLibrary> getLibraries()
    {
        // Returns a fresh list in activation order, so changing it does not change the registry.
        List<IceLibrary> libraryList = new ArrayList<IceLibrary>();
        libraryList.addAll(loadedLibraries.values());
        return libraryList;
    }
    
    
    /**
     * Finds and returns the library with the given ID, if present
     * 
     * @param libraryID The ID of the library to find
     * @return The library, or null if not present
     */
    public IceLibrary findLibrary(String libraryID)
    {
        return (loadedLibraries.get(libraryID));
    }
    
    
    public List<InternalIceFileResource> getInternalIceFileResourceManagers()
    {
        List<InternalIceFileResource> resources = new ArrayList<InternalIceFileResource>();
        // Libraries that cannot provide a resource are skipped, so the result may be shorter than
        // the registry or empty.
        for (IceLibrary iceLibrary : loadedLibraries.values())
        {
            InternalIceFileResource resourceManager = createInternalIceFileResource(iceLibrary);
            if (resourceManager != null)
            {
                resources.add(resourceManager);
            }
        }
        return resources;
    }
    
    
    private InternalIceFileResource createInternalIceFileResource(IceLibrary library)
    {
        InternalIceFileResource resourceManager = null;
        
        // BasicIceLibrary supplies its own resource; any other library needs both a storage
        // manager and a merge manager, built with an interactive context, or it gets none.
        if (library instanceof BasicIceLibrary)
        {
            // The library knows how to create its own internal resources
            resourceManager = ((BasicIceLibrary) library).getInternalIceFileResource();
        }
        else
        {
            IceLibraryStorageManager libraryStorageManager = library.getInternalStorageManager();
            if (libraryStorageManager != null)
            {
                IceLibraryMergeManager iceLibraryMergeManager = library.getMergeManager(new IceLibraryMergeContext(null, "Interactive"));
                if (iceLibraryMergeManager != null)
                {
                    resourceManager = new IceLibraryInternalIceFileResource(libraryStorageManager, iceLibraryMergeManager);
                }
            }
        }
        return resourceManager;
    }
    
    
    /**
     * Refreshes all libraries once a session change has taken place as the result of an undo operation
     */
    public void refreshAfterUndo()
    {
        refreshAllLibraries();
    }
    
    
    /**
     * Refreshes all libraries once a session change has taken place as the result of an redo operation
     */
    public void refreshAfterRedo()
    {
        refreshAllLibraries();
    }
    
    
    /**
     * Undo and redo both end up here, refreshing each registered library in registry order.
     */
    private void refreshAllLibraries()
    {
        for (IceLibrary library : loadedLibraries.values())
        {
            library.refresh();
        }
    }
    
    
    public void resetAllLibraries()
    {
        for (IceLibrary library : loadedLibraries.values())
        {
            library.reset();
        }
    }
    
}
