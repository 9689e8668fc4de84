/*
 * Merges items into a simple typed entity library, changing the base behaviour only when an
 * imported item overwrites an existing one. In that case the imported shell's type, option, entity
 * copy, ID, descriptions and icon are written into the existing shell, so that instance stays in
 * the library.
 */
package com.dalmedex.icebox.icecore.libraries.usage.simpletyped;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.BasicIceLibraryMergeManager;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.IceLibraryItemConflict;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.IceLibraryItemConflictResolver;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class SimpleTypedLibraryMergeManager extends BasicIceLibraryMergeManager
{

	public SimpleTypedLibraryMergeManager(SimpleTypedEntityLibrary library, IceLibraryItemConflictResolver itemConflictResolver,
			Function<IceLibraryItemShell, Optional<? extends IceLibraryItemShell>> itemShellCloner,
			Consumer<IceLibraryItemShell> onItemMerged)
	{
		super(library, itemConflictResolver, itemShellCloner, onItemMerged);
	}
	
	/**
	 * Both items are cast to SimpleTypedLibraryItemShell, so any other shell type causes a
	 * ClassCastException; cloneTo fires three modified events on the existing item.
	 */
	@Override
	protected void handleImportAndOverwriteExisting(IceLibraryItemConflict conflict)
	{
		((SimpleTypedLibraryItemShell) conflict.getConflictingItem()).cloneTo(conflict.getExistingItem());
	}

}
