package com.dalmedex.icebox.icecore.libraries.system.implemenation;

import java.util.List;

/**
 * Interface for resolving conflicts between library items during import operations.
 * Implementations can use different strategies to determine how conflicts should be resolved.
 */
public interface IceLibraryItemConflictResolver {
	/** Type identifier for the automatic conflict resolver */
	public String AUTOMATIC_CONFLICT_RESOLVER_TYPE = "Automatic";
	/** Type identifier for the interactive conflict resolver */
	public String INTERACTIVE_CONFLICT_RESOLVER_TYPE = "Interactive";
	
	/**
	 * Resolves a batch of conflicts between library items.
	 * 
	 * @param conflicts the list of conflicts to resolve
	 * @return the list of conflict resolutions
	 */
	List<IceLibraryItemConflictResolution> resolveConflicts(List<IceLibraryItemConflict> conflicts);
}
