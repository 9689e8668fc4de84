/*
 * Stores a non-blank description together with a non-empty list of assigned library item shells.
 * Equality and hashing are built from both values, so equal items collapse into one key in the
 * assignment model's map.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Basic implementation for an {@link IceLibraryAssignmentModelItem}
 *
 */
public class LibraryAssignmentModelItem implements IceLibraryAssignmentModelItem
{
	private final String description;
	private final List<IceLibraryItemShell> assignedLibraryItems;

	public LibraryAssignmentModelItem(String description, List<IceLibraryItemShell> assignedLibraryItems)
	{
		// A description of only whitespace is rejected, just as null or empty is.
		if (description == null || description.trim().isEmpty())
		{
			throw new IllegalArgumentException("The description argument must not be empty");
		}
		
		if (assignedLibraryItems  == null || assignedLibraryItems.isEmpty())
		{
			throw new IllegalArgumentException("The assignedLibraryItems argument must not be empty");
		}
		
		this.description = description;
		// The list is kept by reference, so later changes by the caller alter equality and hash
		// code.
		this.assignedLibraryItems = assignedLibraryItems;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public List<IceLibraryItemShell> getAssignedLibraryItems()
	{
		// Callers get a read-only view over the same list.
		return Collections.unmodifiableList(assignedLibraryItems);
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(description, assignedLibraryItems);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		
		if (!(obj instanceof LibraryAssignmentModelItem))
		{
			return false;
		}
		
		LibraryAssignmentModelItem other = (LibraryAssignmentModelItem) obj;
		
		return Objects.equals(description, other.description) && Objects.equals(assignedLibraryItems, other.assignedLibraryItems);
	}

}
