package com.dalmedex.icebox.icecore.libraries.system;

import com.dalmedex.icebox.icecore.aspects.IceAspectizedObject;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.error.DuplicateIceLibraryItemException;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.IceLibraryMergeContext;
import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryChangeListener;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryStorageManager;
import com.dalmedex.icebox.icecore.libraries.system.ui.IceLibraryItemCreator;
import com.dalmedex.icebox.icecore.libraries.system.ui.IceLibraryItemEditor;

import java.util.List;
import java.util.Map;

/**
 * A library held by IceLibraries. Its ID is the registry key.
 */
public interface IceLibrary extends IceAspectizedObject
{
    /**
     * Null blocks registration. A second library with the same ID is merged into the first.
     */
    public String getLibraryID();

    public String getLibraryTitle();

    public String getDescription();

    /**
     * Library IDs that must be registered before activate is called. Null means none.
     */
    public List<String> getLibraryDependencies();

    /**
     * Called by IceLibraries before the ID is registered, even if registration then fails.
     */
    public void activate(IceLibraries libraries);

    public List<IceLibraryItemShell> getItems();

    /**
     * get a specific item from the current items
     *
     * @param itemID
     * @return
     */
    public IceLibraryItemShell getItem(String itemID);

    public IceLibraryItemShell getDefaultItem();

    public void addItem(IceLibraryItemShell libraryItemShell) throws InvalidIceLibraryItemTypeException, DuplicateIceLibraryItemException;

    public void setItem(IceLibraryItemShell iceLibraryItem) throws InvalidIceLibraryItemTypeException;

    /**
     * remove an item from the library item
     *
     * @param itemID
     */
    public void removeItem(String itemID);

    /**
     * create an item from the library
     *
     * @param creationDetails
     * @return
     */
    public IceLibraryItemShell createItem(Map<String,Object> creationDetails);

    /**
     * Creates a new {@link IceLibraryItemShell} for the library and adds it to the library
     *
     * @param creationDetails
     * @return the IceLibraryItem that was created. Null if something went amiss.
     * @throws InvalidIceLibraryItemTypeException
     * @throws DuplicateIceLibraryItemException
     */
    public IceLibraryItemShell createAndAddItem(Map<String,Object> creationDetails) throws InvalidIceLibraryItemTypeException, DuplicateIceLibraryItemException;

    /**
     * is this an item that is valid for this library    ?
     *
     * @param item
     * @return
     */
    public boolean isItemValidType(IceLibraryItemShell item);

    public IceLibraryItemCreator getLibraryItemCreator();

    public IceLibraryItemEditor getLibraryItemEditor();

    /**
     * The registry asks with AUTOMATIC_RESOLVER_CONTEXT when merging a duplicate, and with an
     * "Interactive" context for file resources. Null means no merging.
     */
    public IceLibraryMergeManager getMergeManager(IceLibraryMergeContext mergeContext);

    /**
     * Null means no internal file resource unless the library is a BasicIceLibrary.
     */
    public IceLibraryStorageManager getInternalStorageManager();

    public boolean isLinkableBy(IceEntity entity);

    public void addChangeListener(IceLibraryChangeListener changeListener);

    public void removeChangeListener(IceLibraryChangeListener changeListener);

    /**
     * Called on every registered library after undo and after redo.
     */
    public void refresh();

    /**
     * Called on every registered library by resetAllLibraries.
     */
    public void reset();


    /**
     * In some cases a solution might reference an invalid item id for a library. In cases like this its best to translate the old item id
     * to the new one.
     *
     * @param oldItemId
     * @return
     */
    public String translateItemId(String oldItemId);

    /**
     * this is a way to tell the library that an item that used to have one id now has a different id
     *
     * @param oldItemId
     * @param newItemId
     */
    public void addItemIdTranslation(String oldItemId, String newItemId);

    /**
     * clears all the item id translations. This should be done after everything in a solution is loaded.
     */
    public void clearItemTranslations();

    /**
     * Returns the number of entities that to be saved after operations are completed for the library. Zero means the library is saved.
     *
     * @return
     */
    public int getNumberOfEntitiesToSave();
}
