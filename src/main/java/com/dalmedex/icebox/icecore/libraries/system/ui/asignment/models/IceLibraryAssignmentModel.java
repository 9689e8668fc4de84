package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

import java.util.List;
import java.util.Set;

import net.lanmerex.icelib.main.Solution;

/**
 * Library assignment model represents data model for {@link IceLibraryAssignmentView}
 * <p>
 * It converts a set of selected ICE entities into the list of
 * {@link IceLibraryAssignmentModelItem}s and applies library assignments to
 * underlying entities
 * 
 */
public interface IceLibraryAssignmentModel
{
	/**
	 * @return Set of model items for the current model state.
	 */
	Set<IceLibraryAssignmentModelItem> getItems();

	/**
	 * (Re-)creates assignment model at provided solution. The model is created
	 * based on the current selection of the solution passed as a parameter
	 */
	void update(Solution solution);
	
	/**
	 * Applies an assignment to {@link IceLibraryAssignmentModelItem}
	 * 
	 * @param item Which model item should get assignment
	 * @param assignments Library items to assign
	 */
	void applyAssignmentToItem(IceLibraryAssignmentModelItem item, List<IceLibraryItemShell> assignments);

	/**
	 * Clears assignment for {@link IceLibraryAssignmentModelItem}
	 * 
	 * @param item Which model item should get assignment cleared
	 */
	void clearItemAssignment(IceLibraryAssignmentModelItem item);
}
