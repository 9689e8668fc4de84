package com.dalmedex.icebox.icecore.libraries.system.implemenation;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryMergeManager;
import com.dalmedex.icebox.icecore.libraries.system.error.DuplicateIceLibraryItemException;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.log4j.Logger;

/**
 * Basic implementation of IceLibraryMergeManager that handles the merging of library items
 * into a target library, including conflict detection and resolution.
 */
public abstract class BasicIceLibraryMergeManager implements IceLibraryMergeManager {
	private static final Logger logger = Logger.getLogger(BasicIceLibraryMergeManager.class);
	
	private final IceLibrary library;
	private final IceLibraryItemConflictResolver conflictResolver;
	private final Consumer<IceLibraryItemShell> duplicatedIdResolver;
	private final Function<IceLibraryItemShell, Optional<? extends IceLibraryItemShell>> conflictFinder;

	/**
	 * Creates a new library merge manager.
	 * 
	 * @param library the target library
	 * @param conflictResolver the resolver for handling conflicts
	 * @param conflictFinder function to find conflicting items in the library
	 * @param duplicatedIdResolver consumer to handle duplicate ID conflicts
	 */
	public BasicIceLibraryMergeManager(IceLibrary library, IceLibraryItemConflictResolver conflictResolver,
			Function<IceLibraryItemShell, Optional<? extends IceLibraryItemShell>> conflictFinder, Consumer<IceLibraryItemShell> duplicatedIdResolver) {
		this.library = library;
		this.conflictResolver = conflictResolver;
		this.conflictFinder = conflictFinder;
		this.duplicatedIdResolver = duplicatedIdResolver;
	}

	/**
	 * Performs the merge of source items into the library.
	 * Identifies conflicts and resolves them using the configured conflict resolver.
	 * 
	 * @param sourceItems the items to merge into the library
	 */
	@Override
	public void performMerge(List<IceLibraryItemShell> sourceItems) throws InvalidIceLibraryItemTypeException {

		// Translations are cleared up front so the library holds only the ID mappings from this
		// merge.
		library.clearItemTranslations();

		List<IceLibraryItemConflict> conflictList = new ArrayList<>();
		for (IceLibraryItemShell importedItem:sourceItems) {
			// The finder decides what counts as the existing item, and it may match an item with a
			// different ID.
			Optional<? extends IceLibraryItemShell> existingItemPair = conflictFinder.apply(importedItem);
			if (existingItemPair.isPresent()) {
				if (checkItemsIdentical(importedItem, existingItemPair.get())) {
					// An identical item is not imported. When its ID differs, the imported ID is
					// mapped to the existing one.
					if (!Objects.equals(importedItem.getItemID(), existingItemPair.get().getItemID())) {
						library.addItemIdTranslation(importedItem.getItemID(), existingItemPair.get().getItemID());
					}
				} else {
					// Conflicts are gathered and passed to the resolver as one batch after all
					// non-conflicting items are added.
					conflictList.add(new IceLibraryItemConflict(existingItemPair.get(), importedItem));
				}

			} else {
				try {
					addItemToLibrary(importedItem);
				} catch (DuplicateIceLibraryItemException | InvalidIceLibraryItemTypeException e) {
					// A failed add is logged without its exception, and the merge goes on with the
					// next item.
					logger.error("Error adding the item: " + importedItem + " to the library " + library.getLibraryID());
				}
			}
		}

		if (!conflictList.isEmpty()) {
			handleConflicts(conflictList);
		}

	}

	/**
	 * Determines if two items are identical.
	 * 
	 * @param importedItem the item being imported
	 * @param existingItem the existing item in the library
	 * @return true if the items are identical, false otherwise
	 */
	public boolean checkItemsIdentical(IceLibraryItemShell importedItem, IceLibraryItemShell existingItem) {
		return Objects.equals(existingItem, importedItem);
	}

	/**
	 * Resolves a list of conflicts using the configured conflict resolver.
	 * 
	 * @param conflictList the list of conflicts to resolve
	 */
	protected void handleConflicts(List<IceLibraryItemConflict> conflictList) {
		List<IceLibraryItemConflictResolution> resolutions =  conflictResolver.resolveConflicts(conflictList);
		for (IceLibraryItemConflictResolution conflictResolution: resolutions) {
			resolveConflict(conflictResolution);
		}
		
	}

	/**
	 * Gets the target library for this merge operation.
	 * 
	 * @return the target library
	 */
	protected IceLibrary getLibrary() {
		return library;
	}

	/**
	 * Resolves a single conflict based on the resolution strategy.
	 * Delegates to the appropriate handler method based on the operation type.
	 * 
	 * @param conflictResolution the resolution to apply
	 */
	protected void resolveConflict(IceLibraryItemConflictResolution conflictResolution) {
		// A null operation throws NullPointerException. Any other constant does nothing.
		switch (conflictResolution.getOperation()) {
		case IMPORT_AND_OVERWRITE:
			handleImportAndOverwriteExisting(conflictResolution.getConflict());
			break;
		case IMPORT_AND_KEEP:
			handleImportAndKeepExisting(conflictResolution.getConflict(), conflictResolution.getRenamedItem());
			break;
		case DO_NOT_IMPORT:
			handleDoNotImport(conflictResolution.getConflict());
			break;
		}
		
	}

	/**
	 * Handles the case where the imported item should overwrite the existing item.
	 * 
	 * @param iceLibraryItemConflict the conflict to resolve
	 */
	protected abstract void handleImportAndOverwriteExisting(IceLibraryItemConflict iceLibraryItemConflict);

	/**
	 * Handles the case where the imported item should be imported with a new ID while keeping the existing item.
	 * 
	 * @param conflict the conflict being resolved
	 * @param renamedItem the imported item with a new ID
	 */
	protected void handleImportAndKeepExisting(IceLibraryItemConflict conflict, IceLibraryItemShell renamedItem) {
		try {
			addItemToLibrary(renamedItem);
			// getItemID is read after the add, so the mapping follows any further rename by
			// duplicatedIdResolver. No mapping is recorded if the add throws.
			library.addItemIdTranslation(conflict.getConflictingItem().getItemID(), renamedItem.getItemID());
		} catch (InvalidIceLibraryItemTypeException | DuplicateIceLibraryItemException e) {
			logger.error("Error adding item with ID: " + renamedItem.getItemID() + " to the library " +library.getDescription(), e);
		}
		
	}

	/**
	 * Adds an item to the library, handling duplicate IDs if necessary.
	 * Creates ID translation if the item ID changed during the add operation.
	 * 
	 * @param iceLibraryItemShell the item to add
	 * @throws InvalidIceLibraryItemTypeException if the item type is invalid
	 * @throws DuplicateIceLibraryItemException if the library rejects the item as a duplicate
	 */
	protected void addItemToLibrary(IceLibraryItemShell iceLibraryItemShell) throws InvalidIceLibraryItemTypeException, DuplicateIceLibraryItemException {
		String originalId = iceLibraryItemShell.getItemID();
		// duplicatedIdResolver is expected to change the item's ID in place; if it leaves the ID
		// as it was, addItem may reject the item.
		if (library.getItem(originalId) != null) {
			duplicatedIdResolver.accept(iceLibraryItemShell);
		}
		library.addItem(iceLibraryItemShell);
		String newId = iceLibraryItemShell.getItemID();
		// Records original to new only when the ID actually changed during the add.
		if (!Objects.equals(originalId, newId)) {
			library.addItemIdTranslation(originalId, newId);
		}
	}

	/**
	 * Handles the case where the imported item should not be imported.
	 * Creates an ID translation to map the conflicting item ID to null.
	 * 
	 * @param conflict the conflict being resolved
	 */
	protected void handleDoNotImport(IceLibraryItemConflict conflict) {
		// Nothing is added; the skipped item's ID is recorded with a null target.
		library.addItemIdTranslation(conflict.getConflictingItem().getItemID(), null);
	}

}
