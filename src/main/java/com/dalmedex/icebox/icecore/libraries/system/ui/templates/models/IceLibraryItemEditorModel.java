package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.exceptions.IceLibraryEditorSavingChangeException;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilterCriteria;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JPanel;

/**
 * A model for editing library items.
 */
public abstract class IceLibraryItemEditorModel
{
	/**
	 * Only one listener is kept; setChangeListener replaces any earlier one.
	 */
	private Consumer<IceLibraryItemEditorModel> changeListener;
	private boolean isModified = false;

	/**
	 * @return the name of the item
	 */
	public abstract String getName();

	/**
	 * @return the description of the item
	 */
	public abstract String getDescription();

	/**
	 * @return is this item allowed to be deleted via the library item editor.
	 */
	public abstract boolean isDeletable();

	/**
	 * @return the editor panel to use for updating this item.
	 */
	public abstract JPanel getItemEditorPanel();

	/**
	 * Applies changes from this item to the libraries it is a part of (if necessary). Any additions, update, removal, etc of
	 * library objects should be handled in this method.
	 * 
	 * @throws IceLibraryEditorSavingChangeException
	 *             in the event something goes wrong while saving.
	 */
	public abstract void applyChanges(IceLibrary library) throws IceLibraryEditorSavingChangeException;

	public abstract boolean isNewItem();

	/**
	 * Retrieves a unique list of attribute values for the given criteria IDs.
	 */
	public abstract Set<String> collectFilterPossibleValues(List<String> attributeIDs);

	/**
	 * @return true if this item passes the specified criteria.
	 */
	public boolean passesFilterCriteria(List<IceLibraryEditorFilterCriteria> criteria)
	{
		// An empty criteria list passes. Criteria are checked in order, and the loop stops at the
		// first one the item fails.
		boolean passes = true;

		for (IceLibraryEditorFilterCriteria criterion : criteria)
		{
			if (!doesSatisfyCriterion(criterion.getFilter().getDefinition().getAttributeIds(), criterion.getFilterValues()))
			{
				passes = false;
				break;
			}
		}

		return passes;
	}

	/**
	 * Checks the specified values against this item for specified attributes.
	 */
	protected abstract boolean doesSatisfyCriterion(List<String> attributeIds, List<String> values);

	/**
	 * A new item always reports modified, even after setModified(false).
	 */
	public boolean isModified()
	{
		return isModified || this.isNewItem();
	}

	protected void setModified(boolean isModified)
	{
		this.isModified = isModified;
	}

	/**
	 * Reports no uses unless a subclass overrides it.
	 */
	public int getUseCount()
	{
		return 0;
	}

	public void setChangeListener(Consumer<IceLibraryItemEditorModel> changeListener)
	{
		this.changeListener = changeListener;
	}

	/**
	 * Does nothing when no listener has been set; otherwise the listener receives this item.
	 */
	protected void fireItemChanged()
	{
		if (changeListener != null)
		{
			changeListener.accept(this);
		}
	}
}
