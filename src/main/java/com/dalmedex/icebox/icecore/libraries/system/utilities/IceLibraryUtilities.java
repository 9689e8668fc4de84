package com.dalmedex.icebox.icecore.libraries.system.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.links.IceLibraryLinksHostAspect;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public final class IceLibraryUtilities {

	private IceLibraryUtilities() {
		super();
	}

	/**
	 * Returns the library items assigned to the specified entity and from the library with libraryId
	 * 
	 * @param entity The entity
	 * @param libraryId The ID of the library providing the library items
	 * @return The lbrary items assigned to the entity and from the library with libraryId
	 */
	public static List<IceLibraryItemShell> getAssignedLibraryItems(IceEntity entity, String libraryId) {
		// Never returns null: a null entity, an entity without a links aspect, or an unknown
		// library ID all give an empty list.
		List<IceLibraryItemShell> result = new ArrayList<>();
		if(entity != null) {
			IceLibraryLinksHostAspect libraries = entity.findAspect(IceLibraryLinksHostAspect.class);
			if(libraries != null) {
				IceLibrary library = IceLibraries.getInstance().findLibrary(libraryId);
				if(library != null) {
					result.addAll(libraries.getLinks(library));
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the first(if any) assigned library item to the specified entity an from the library with libraryId
	 * 
	 * @param entity The entity
	 * @param libraryId The ID of the library providing the assigned library item
	 * @return The first library item assigned to the entity and from the library with libraryId
	 */
	public static IceLibraryItemShell getFirstAssignedLibraryItem(IceEntity entity, String libraryId) {
		// Null when nothing is assigned; "first" follows the order that getLinks returns.
		return getAssignedLibraryItems(entity, libraryId).stream()
				.findFirst()
				.orElse(null);
	}

}
