package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

/**
 * In cases where multiple {@link IceLibraryItemEditorModel model items} need to be exposed from a single
 * {@link IceLibraryEditorItemsGroupModel group model}, it may make sense to bridge the gap between the two via a bundling
 * {@link IceLibraryItemShell shell}. E.g.
 * <ul>
 * <li>Single group-wide item linked to a random item in the group and
 * responsible for deleting all items within the group when necessary.</li>
 * 
 * <li>Metamodel including other item models.</li>
 * 
 * <li>A model item that is not necessarily linked to any of the items
 * <i>inside</i> the group model.</li>
 * 
 * <li>etc.</li>
 * </ul>
 */
public interface IceLibraryItemAccessor
{
	/**
	 * @return underlying item shell that serves as the middleman between the group and the editor item models.
	 */
	IceLibraryItemShell getLibraryItem();
}
