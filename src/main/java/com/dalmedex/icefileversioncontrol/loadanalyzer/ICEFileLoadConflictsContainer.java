/*
 * Holds the load conflicts of one file in the order they were added, keeping duplicates.
 */
package com.dalmedex.icefileversioncontrol.loadanalyzer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The conflicts found in one ICE file, in the order found.
 */
public class ICEFileLoadConflictsContainer {
	private final List<ICEFileLoadConflict> conflicts = new ArrayList<ICEFileLoadConflict>();

	public void addConflict(ICEFileLoadConflict conflict) {
		conflicts.add(conflict);
	}

	public Collection<ICEFileLoadConflict> getAllConflicts() {
		// A read-only view, not a copy, so conflicts added later still show through it.
		return Collections.unmodifiableList(conflicts);
	}

	public boolean isEmpty() {
		return conflicts.isEmpty();
	}
}
