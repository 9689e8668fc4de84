package com.dalmedex.icebox.icecore.libraries.system.implemenation;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.io.resourceWriters.InternalIceFileResource;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryMergeManager;
import com.dalmedex.icebox.icecore.libraries.system.error.DuplicateIceLibraryItemException;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;
import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryChangeEventArguments;
import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryChangeListener;
import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryChangeType;
import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryItemChangeListener;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryInternalIceFileResource;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryStorageManager;
import com.dalmedex.icebox.icecore.libraries.system.ui.IceLibraryItemCreator;
import com.dalmedex.icebox.icecore.libraries.system.ui.IceLibraryItemEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.EntityObject;

import org.apache.commons.lang.NullArgumentException;
import org.apache.log4j.Logger;

/**
 * Abstract library implementation that contains a generic map of library items.
 *
 * The concrete types need to implement the way the items get loaded.
 * This base class does not impose any persistence strategy.
 *
 */
public abstract class BasicIceLibrary implements IceLibrary {
	private static Logger logger = Logger.getLogger(BasicIceLibrary.class);

	private final List<IceLibraryChangeListener> libraryChangeListeners;
	private final Map<String, String> itemIdTranslations;
	/**
	 * Insertion order is kept, so getItems lists items in the order they were added and the
	 * default item is the first of them.
	 */
	private Map<String,IceLibraryItemShell> libraryItems = new LinkedHashMap<>();

	/**
	 * The listener is held as one instance so removeChangeListener gets the same reference that
	 * was added. A fresh method reference would not be equal to it.
	 */
	private final IceLibraryItemChangeListener libraryItemChangeListener = this::handleItemChange;
	/**
	 * This stays null until putAspect is first called; findAspect and the setup loops allow for
	 * that.
	 */
	private Map<Class<? extends IceAspect>, IceAspect> aspects;

	/////////////////////////////////////////////////////////////////
	// abstract methods
	/////////////////////////////////////////////////////////////////

	/**
	 * Abstract load library definition.
	 *
	 * @param iceLibraries the Manager reference that registered the library to be activated.
	 */
	protected abstract void loadDefinition(IceLibraries iceLibraries);

	/////////////////////////////////////////////////////////////////
	// IceLibrary interface implementation
	/////////////////////////////////////////////////////////////////

	public BasicIceLibrary() {
		super();
		libraryChangeListeners = new ArrayList<>();
		itemIdTranslations = new HashMap<>();
		// This runs inside the constructor, so a subclass's createAspects override runs before
		// that subclass's own field initializers.
		setUpAspects();
	}

	@Override
	public IceLibraryItemCreator getLibraryItemCreator() {
		return null;
	}

	@Override
	public IceLibraryItemEditor getLibraryItemEditor() {
		return null;
	}

	@Override
	public List<String> getLibraryDependencies() {
		return Collections.emptyList();
	}

	/**
	 * Loads the library definition and the items saved for all sessions, then notifies listeners
	 * that the library was loaded.
	 *
	 * @param iceLibraries reference to the IceLibrariesImpl managed objects.
	 */
	@Override
	public void activate(IceLibraries iceLibraries) {
		// Saved items are merged only after the definition is loaded, and listeners receive
		// LIBRARY_LOADED last.
		loadDefinition(iceLibraries);
		loadLocalItems();
		fireLibraryChanged(IceLibraryChangeType.LIBRARY_LOADED, Collections.emptyList());
	}

	/**
	 * Loads items that have been saved for all sessions and merges them into the library.
	 */
	protected void loadLocalItems() {
		try {
			// A failure to load or merge is logged, not thrown, so activation still announces
			// LIBRARY_LOADED.
			List<IceLibraryItemShell> itemsSavedForAllSessions = getInternalStorageManager().loadLocalItems();
			IceLibraryMergeManager mergeManager = getMergeManager(IceLibraryMergeContext.AUTOMATIC_RESOLVER_CONTEXT);
			mergeManager.performMerge(itemsSavedForAllSessions);
		} catch (IOException | InvalidIceLibraryItemTypeException e) {
			logger.error("Failed loading items saved for all sessions.", e);
		}
	}

	@Override
	public IceLibraryItemShell getDefaultItem() {
		IceLibraryItemShell result = null;

		// Returns the first item in insertion order, or null when the library is empty.
		List<IceLibraryItemShell> items = getItems();

		if(!items.isEmpty()){
			result = items.get(0);
		}

		return result;
	}

	@Override
	public String toString() {
		return "Library ID: " + getLibraryID() + ", Description: " + getDescription();
	}

	@Override
	public void addChangeListener(IceLibraryChangeListener listener) {
			libraryChangeListeners.add(listener);
	}

	@Override
	public void removeChangeListener(IceLibraryChangeListener listener) {
		libraryChangeListeners.remove(listener);
	}

	@Override
	public void refresh(){
		// force a library change so all listeners to refresh their content
		fireLibraryChanged(IceLibraryChangeType.LIBRARY_LOADED, new ArrayList<>());
	}

	/**
	 * Creates an event of the specified type and alerts all listeners.
	 * @param changeType The type of change to notify listeners about
	 * @param changedItems list of the items changed
	 */
	protected void fireLibraryChanged(IceLibraryChangeType changeType, List<IceLibraryItemShell> changedItems) {
		IceLibraryChangeEventArguments args = new IceLibraryChangeEventArguments(this, changeType, changedItems);

		// copies listeners before iterating to ensure that removing/adding a listener doesn't
		// throw a ConcurrentModificationException
		libraryChangeListeners.stream().collect(Collectors.toSet()).forEach(l -> l.handleChange(args));
	}

	@Override
	public void reset() {
		// clear keeps the items saved for all sessions, and those kept items then meet the
		// reloaded local items in the automatic merge.
		this.clear();
		activate(IceLibraries.getInstance());
	}

	@Override
	public String translateItemId(String itemIdToTranslate) {
		// translate all IDs that have been changed
		if(itemIdTranslations.containsKey(itemIdToTranslate)){
			// A translation is a single step and is not chained: with A→B and B→C, A becomes B.
			return itemIdTranslations.get(itemIdToTranslate);
		}

		return itemIdToTranslate;
	}

	@Override
	public void addItemIdTranslation(String itemId, String translatedId) {
		itemIdTranslations.put(itemId, translatedId);
	}

	@Override
	public void clearItemTranslations() {
		itemIdTranslations.clear();
	}

	/////////////////////////////////////////////////////////////////
	// Item management methods
	/////////////////////////////////////////////////////////////////


	@Override
	public void removeItem(String libraryItemId) {
		// An unknown ID is a no-op and fires no event.
		IceLibraryItemShell iceLibraryItemShell = libraryItems.get(libraryItemId);

		if(iceLibraryItemShell != null){
			if(!iceLibraryItemShell.isDeletable()){
				throw new IllegalStateException("The item is referenced by other objects and cannot be removed");
			}

			// The map entry and listener are removed first. A storage failure is ignored, so the
			// delete event still fires.
			removeItemInternal(iceLibraryItemShell);

			removeForAllSessions(iceLibraryItemShell);

			fireLibraryChanged(IceLibraryChangeType.LIBRARY_ITEM_DELETED, Arrays.asList(iceLibraryItemShell));
		}
	}

	protected void handleItemChange(IceLibraryChangeType itemChangeType, IceLibraryItemShell iceLibraryItemShell) {
		handleItemIdChanged(iceLibraryItemShell);

		fireLibraryChanged(itemChangeType, Arrays.asList(iceLibraryItemShell));
	}

	protected void handleItemIdChanged(IceLibraryItemShell iceLibraryItemShell) {
		// ensure that the map reflects the id
		IceLibraryItemShell existingItemWithNewId = getItem(iceLibraryItemShell.getItemID());

		if(existingItemWithNewId != iceLibraryItemShell){
			// remove the old entry in the map under a different key
			String oldId = null;
			for (Map.Entry<String, IceLibraryItemShell> mapEntry : libraryItems.entrySet()) {
				// if the item looked up by the old ID is the changed item,
				// then we found it and can remove it
				if(iceLibraryItemShell == mapEntry.getValue()){
					oldId = mapEntry.getKey();
					break;
				}
			}

			if(oldId != null){
				// remove it from the map first
				libraryItems.remove(oldId);
			}

			// add it under the new ID
			libraryItems.put(iceLibraryItemShell.getItemID(), iceLibraryItemShell);
		}
	}

	protected void removeItemInternal(IceLibraryItemShell iceLibraryItemShell) {
		libraryItems.remove(iceLibraryItemShell.getItemID());
		iceLibraryItemShell.removeChangeListener(libraryItemChangeListener);
	}

	protected void removeForAllSessions(IceLibraryItemShell item) {
		try {
			getInternalStorageManager().removeLocalItem(item);
		} catch (IOException e) {
			// not critical for the CRUD operations so we will ignore this exception.
		}
	}

	@Override
	public void addItem(IceLibraryItemShell newIceLibraryItemShell) throws InvalidIceLibraryItemTypeException, DuplicateIceLibraryItemException {
		if(isItemValidType(newIceLibraryItemShell)){
			String itemId = newIceLibraryItemShell.getItemID();
			// Only items without an ID get a generated one, and such items must be
			// BasicIceLibraryItemShell or the cast fails. A supplied ID that is already taken is
			// rejected.
			if (itemId == null || itemId.isEmpty()){
				BasicIceLibraryItemShell basicIceLibraryItemShell = (BasicIceLibraryItemShell)newIceLibraryItemShell;
				itemId = generateItemId();
				basicIceLibraryItemShell.setId(itemId);
			}else if(libraryItems.get(itemId) != null){
				throw new DuplicateIceLibraryItemException(itemId);
			}

			libraryItems.put(itemId, newIceLibraryItemShell);
			newIceLibraryItemShell.addChangeListener(libraryItemChangeListener);

			fireLibraryChanged(IceLibraryChangeType.LIBRARY_ITEM_ADDED, Arrays.asList(newIceLibraryItemShell));
		}else{
			handleInvalidItemAdd(newIceLibraryItemShell);
		}
	}

	protected void handleInvalidItemAdd(IceLibraryItemShell iceLibraryItem) throws InvalidIceLibraryItemTypeException {
		throw new InvalidIceLibraryItemTypeException("The new item : " + iceLibraryItem.getItemID() + " doesn't match the expected library item type");
	}

	/**
	 * returns the first integer not yet used in the list of library items prefixed with the
	 * library ID as in "<libraryID>_1"
	 */
	protected String generateItemId() {
		// This scans upward from 1. For example, with ID "LIB" and keys LIB_1 and LIB_3 present,
		// the result is LIB_2. The map is finite, so the loop always ends.
		String id = null;
		for (int i = 1; id == null; i++) {
			String candidateId = getLibraryID() + "_" + i;
			if(libraryItems.keySet().contains(candidateId)){
				id = null;
			}else{
				id = candidateId;
			}
		}
		return id;
	}

	protected Map<String,IceLibraryItemShell> getItemsMap() {
		return libraryItems;
	}

	@Override
	public void setItem(IceLibraryItemShell iceLibraryItem)
			throws InvalidIceLibraryItemTypeException {

		if(isItemValidType(iceLibraryItem)){
			String id = iceLibraryItem.getItemID();

			// There is no duplicate check here; an existing entry is replaced. The old shell is
			// unhooked so its later changes stop reaching this library. LIBRARY_ITEM_MODIFIED
			// fires even for a new ID.
			IceLibraryItemShell oldItem = getItemsMap().get(id);

			if(oldItem != null){
				oldItem.removeChangeListener(libraryItemChangeListener);
			}

			getItemsMap().put(id, iceLibraryItem);
			iceLibraryItem.addChangeListener(libraryItemChangeListener);

			fireLibraryChanged(IceLibraryChangeType.LIBRARY_ITEM_MODIFIED, Arrays.asList(iceLibraryItem));

		}else{
			handleInvalidItemAdd(iceLibraryItem);
		}
	}

	@Override
	public List<IceLibraryItemShell> getItems(){
		// A new list is returned, so callers can change it without touching the map.
		List<IceLibraryItemShell> items = new ArrayList<>();
		items.addAll(getItemsMap().values());
		return items;
	}

	@Override
	public IceLibraryItemShell getItem(String itemId){
		IceLibraryItemShell item = getItemsMap().get(itemId);
		return item;
	}

	/**
	 * Removes all items except those saved for all sessions.
	 */
	protected void clear(){
		// Shells other than BasicIceLibraryItemShell are always removed. Deletability and stored
		// copies are left alone, and one event lists every removed item, even when none were
		// removed.
		List<IceLibraryItemShell> itemsRemoved = new ArrayList<>();
		// keep the saved for all sessions items
		for(IceLibraryItemShell eachShell : getItems()){
			if(eachShell instanceof BasicIceLibraryItemShell){
				BasicIceLibraryItemShell basicShell = (BasicIceLibraryItemShell)eachShell;
				if(basicShell.isSavedForAllSessions()) {
					continue;
				}
			}
			itemsRemoved.add(eachShell);
		}

		for(IceLibraryItemShell eachItemRemoved : itemsRemoved){
			removeItemInternal(eachItemRemoved);
		}

		fireLibraryChanged(IceLibraryChangeType.LIBRARY_ITEM_DELETED, itemsRemoved);
	}

	/**
	 * Authoring mode follows the debug menu setting of the application.
	 */
	public boolean isAuthoringMode(){
		return IceApp.displayDebugMenu;
	}

	/////////////////////////////////////////////////////////////////
	// Delegation to individual library item methods.
	/////////////////////////////////////////////////////////////////

	@Override
	public int getNumberOfEntitiesToSave() {
		int count = 0;
		for (IceLibraryItemShell iceLibraryItemShell : getItems()) {
			Object item = iceLibraryItemShell.getItem();
			// Only EntityObject items add to the count; all others count as zero.
			if( item instanceof EntityObject){
				count += ((EntityObject)item).getNumberOfEntitiesToSave();
			}
		}
		return count;
	}

	protected Optional<? extends IceLibraryItemShell> findItemConflictingWith(IceLibraryItemShell item) {
		// Two items conflict only when they share the same ID.
		return Optional.ofNullable(getItem(item.getItemID()));
	}

	/**
	 * This returns null when the storage manager or the merge manager is missing. The merge
	 * context has no owner frame.
	 */
	public InternalIceFileResource getInternalIceFileResource() {
		IceLibraryInternalIceFileResource resource = null;
		IceLibraryStorageManager storageManager = getInternalStorageManager();
		if(storageManager != null) {
			IceLibraryMergeManager mergeManager = getMergeManager(new IceLibraryMergeContext(null, "Interactive"));
			if(mergeManager != null) {
				resource = new IceLibraryInternalIceFileResource(storageManager, mergeManager);
			}
		}

		return resource;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E extends IceAspect> E findAspect(Class<E> expectedInterface) {
		if(aspects == null) {
			return null;
		}
		// Lookup uses the exact class given to putAspect, so asking by a superinterface returns
		// null. Casting null yields null.
		return expectedInterface.cast(aspects.get(expectedInterface));
	}

	protected final void putAspect(Class<? extends IceAspect> expectedInterface, IceAspect aspect) {
		if(expectedInterface == null) {
			throw new NullArgumentException("expectedInterface");
		}

		if(aspect == null) {
			throw new NullArgumentException("aspect");
		}

		if(aspects == null) {
			aspects = new HashMap<>();
		}

		aspects.put(expectedInterface, aspect);
	}

	private void setUpAspects() {
		// Every aspect gets its host before any aspect is initialized, so initialize can reach
		// sibling aspects through the host.
		createAspects();
		houseAspects();
		initializeAspects();
	}

	/**
	 * Subclasses register aspects here with putAspect. This runs during the BasicIceLibrary
	 * constructor.
	 */
	protected void createAspects() {
		// implement in subclasses.
	}

	private void houseAspects() {
		if(aspects != null) {
			for(IceAspect eachAspect : aspects.values()) {
				if(eachAspect instanceof IceAspectInitialization) {
					((IceAspectInitialization)eachAspect).assignHost(this);
				}
			}
		}
	}

	private void initializeAspects() {
		if(aspects != null) {
			for(IceAspect eachAspect : aspects.values()) {
				if(eachAspect instanceof IceAspectInitialization) {
					((IceAspectInitialization)eachAspect).initialize();
				}
			}
		}
	}
}
