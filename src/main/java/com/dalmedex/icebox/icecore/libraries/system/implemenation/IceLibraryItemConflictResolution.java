package com.dalmedex.icebox.icecore.libraries.system.implemenation;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.ui.importUI.ImportOperation;

/**
 * Represents the resolution of a conflict between library items during an import operation.
 * Contains the conflict, the chosen operation, and optionally a renamed item.
 */
public class IceLibraryItemConflictResolution {
	private final IceLibraryItemConflict conflict;
	private final ImportOperation operation;
	private final IceLibraryItemShell renamedItem;

	/**
	 * Creates a new conflict resolution without a renamed item.
	 * 
	 * @param conflict the conflict being resolved
	 * @param operation the operation to perform (overwrite, keep, or skip)
	 */
	public IceLibraryItemConflictResolution(IceLibraryItemConflict conflict, ImportOperation operation) {
		// Use this only for operations other than IMPORT_AND_KEEP. That path calls getItemID and
		// adds the renamed item, which fails with a null one.
		this(conflict, operation, null);
	}

	/**
	 * Creates a new conflict resolution with a renamed item.
	 * 
	 * @param conflict the conflict being resolved
	 * @param operation the operation to perform
	 * @param renamedItem the item with a new ID (used when keeping both items)
	 */
	public IceLibraryItemConflictResolution(IceLibraryItemConflict conflict, ImportOperation operation, IceLibraryItemShell renamedItem) {
		this.conflict = conflict;
		this.operation = operation;
		this.renamedItem = renamedItem;
	}

	/**
	 * Gets the conflict being resolved.
	 * 
	 * @return the conflict
	 */
	public IceLibraryItemConflict getConflict() {
		return conflict;
	}

	/**
	 * Gets the operation to perform for this conflict.
	 * 
	 * @return the import operation
	 */
	public ImportOperation getOperation() {
		return this.operation;
	}

	/**
	 * Gets the renamed item (if applicable).
	 * 
	 * @return the item with a new ID, or null
	 */
	public IceLibraryItemShell getRenamedItem() {
		return renamedItem;
	}
}
