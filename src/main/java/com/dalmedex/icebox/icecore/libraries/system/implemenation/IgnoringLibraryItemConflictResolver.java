package com.dalmedex.icebox.icecore.libraries.system.implemenation;

import com.dalmedex.icebox.icecore.ui.importUI.ImportOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * A conflict resolver that automatically ignores all conflicting items.
 * This resolver always chooses to not import conflicting items, keeping the existing items unchanged.
 */
public class IgnoringLibraryItemConflictResolver implements IceLibraryItemConflictResolver {

	/**
	 * Resolves all conflicts by choosing to not import the conflicting items.
	 * The existing items in the library remain unchanged.
	 * 
	 * @param conflicts the list of conflicts to resolve
	 * @return a list of resolutions where all conflicts are set to DO_NOT_IMPORT
	 */
	@Override
	public List<IceLibraryItemConflictResolution> resolveConflicts(List<IceLibraryItemConflict> conflicts) {
		// Gives one resolution per conflict, in input order; an empty list yields an empty list.
		List<IceLibraryItemConflictResolution> resolutions = new ArrayList<>();
		for (IceLibraryItemConflict conflict : conflicts) {
			// DO_NOT_IMPORT makes the merge manager record each conflicting ID with a null target.
			resolutions.add(new IceLibraryItemConflictResolution(conflict, ImportOperation.DO_NOT_IMPORT));
		}
		return resolutions;
	}

}
