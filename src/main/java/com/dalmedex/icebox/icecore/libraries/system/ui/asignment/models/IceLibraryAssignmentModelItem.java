package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

import java.util.List;

/**
 * {@link IceLibraryAssignmentModelItem} represents single line in the list that
 * would be rendered on the screen by {@link IceLibraryAssignmentView}. It may
 * contain a single or multiple underlying ICE entities.
 */
public interface IceLibraryAssignmentModelItem
{
	/**
	 * @return Returns the description of this item to be rendered on the screen
	 */
	String getDescription();

	/**
	 * @return Returns the list of {@link IceLibraryItemShell}s, assigned to the
	 *         underlying ICE entities that correspond to this model item
	 */
	List<IceLibraryItemShell> getAssignedLibraryItems();
}
