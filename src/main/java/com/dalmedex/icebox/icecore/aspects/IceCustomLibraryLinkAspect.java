package com.dalmedex.icebox.icecore.aspects;

import java.util.Collection;

import net.lanmerex.icelib.main.custom.CustomLibraryLinkObject;

/**
 * Also an IceAspectSerialization, so the links are read and written through this aspect's XML
 * callbacks, after any aspects listed in getReadAspectDependencies.
 */
public interface IceCustomLibraryLinkAspect extends IceAspect, IceAspectInitialization, IceAspectSerialization {

	/**
	 * Finds a Library by it's name
	 * @param id
	 * 		The Id of the Library
	 * @return
	 * 		The CustomLibrary
	 */
	CustomLibraryLinkObject findLibraryLink(String id);

	/**
	 * Returns all of the Custom Library Links held by this 
	 * aspect.
	 * @return
	 * 		All Custom Library Links without modification.
	 * 		Don't modify this as it can break the order.
	 */
	Collection<CustomLibraryLinkObject> getLibraryLinks();

	/**
	 * Adds a Library Link on this Entity.
	 * @param library
	 * @return if the property has been changed.
	 */
	boolean addLibraryLink(CustomLibraryLinkObject library);

	/**
	 * Removes a given Library ID from the Existing StringList, and updates the value if
	 * it was changed.
	 * @param idToRemove
	 * @return the removed library link.
	 */
	CustomLibraryLinkObject removeLibraryLink(String idToRemove);
}
