package com.dalmedex.icebox.icecore.libraries.system.implemenation;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.ui.importUI.ImportOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A LibraryItem conflict resolver that keeps all the original library items
 * and imports the new items renaming them in the process.
 *
 * Useful when we don't need to merge internal properties of the items.
 */
public class AppendingLibraryItemConflictResolver implements IceLibraryItemConflictResolver {

	private final Function<IceLibraryItemShell, IceLibraryItemShell> duplicateItemRenamer;

	/**
	 *
	 * @param duplicateItemRenamer function that takes the conflicting item and returns the renamed shell
	 */
	public AppendingLibraryItemConflictResolver(Function<IceLibraryItemShell, IceLibraryItemShell> duplicateItemRenamer) {
		this.duplicateItemRenamer = duplicateItemRenamer;
	}

	@Override
	public List<IceLibraryItemConflictResolution> resolveConflicts(List<IceLibraryItemConflict> conflicts) {
		List<IceLibraryItemConflictResolution> resolutions = new ArrayList<>();
		for (IceLibraryItemConflict conflict : conflicts) {
			// The renamer receives the incoming item, not the existing one, and whatever it
			// returns is imported as it is.
			IceLibraryItemShell itemToImport = duplicateItemRenamer.apply(conflict.getConflictingItem());
			resolutions.add(new IceLibraryItemConflictResolution(conflict, ImportOperation.IMPORT_AND_KEEP, itemToImport));
		}

		return resolutions;
	}
}
