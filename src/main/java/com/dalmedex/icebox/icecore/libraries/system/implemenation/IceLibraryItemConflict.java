package com.dalmedex.icebox.icecore.libraries.system.implemenation;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

/**
 * Represents a conflict between two library items with the same ID.
 * Contains both the existing item and the conflicting item being imported.
 */
public class IceLibraryItemConflict {
	/**
	 * The merge manager takes translation source IDs from conflictingItem, the imported one.
	 */
	private final IceLibraryItemShell existingItem;
	private final IceLibraryItemShell conflictingItem;

	/**
	 * Creates a new library item conflict.
	 * 
	 * @param existingItem the item already in the library
	 * @param conflictingItem the item being imported that conflicts with the existing item
	 */
	public IceLibraryItemConflict(IceLibraryItemShell existingItem, IceLibraryItemShell conflictingItem) {
		// Neither argument is checked for null.
		this.existingItem = existingItem;
		this.conflictingItem = conflictingItem;
	}

	/**
	 * Gets the existing item in the library.
	 * 
	 * @return the existing item
	 */
	public IceLibraryItemShell getExistingItem() {
		return existingItem;
	}

	/**
	 * Gets the conflicting item being imported.
	 * 
	 * @return the conflicting item
	 */
	public IceLibraryItemShell getConflictingItem() {
		return conflictingItem;
	}


}
