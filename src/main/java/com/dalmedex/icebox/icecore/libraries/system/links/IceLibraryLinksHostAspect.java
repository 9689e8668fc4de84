package com.dalmedex.icebox.icecore.libraries.system.links;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.LibraryItemFilter;

import java.util.Collection;
import java.util.Map;

/**
 * Lets an entity hold links to library items, grouped by library. In
 * AbstractLibraryLinksHostAspect, addLink throws IllegalArgumentException when isLinkableToLibrary
 * is false. getLinks may hand back a library's default item that is not stored. getAllLinks builds
 * fresh lists for each library.
 */
public interface IceLibraryLinksHostAspect extends IceAspect {

    /**
     * Creates a link. If one already exists, this is potentially a no-op. It's up to implementations to decide
     * how to handle the duplication.
     *
     * @param library     The library being linked.
     * @param libraryItem The library item being linked.
     */
    void addLink(IceLibrary library, IceLibraryItemShell libraryItem);

    /**
     * Removes a library item link.
     *
     * @param library     The library to remove the link from.
     * @param libraryItem The library item to unlink.
     */
    void removeLink(IceLibrary library, IceLibraryItemShell libraryItem);

    /**
     * Gets the links for a given library.
     */
    Collection<IceLibraryItemShell> getLinks(IceLibrary library);

    /**
     * @return A copy of a Map keyed on the library ID linking to collections of linked items.
     */
    Map<String, Collection<IceLibraryItemShell>> getAllLinks();

    /**
     * Returns true if the given library may be linked to the host.
     *
     * @param iceLibrary The library to test.
     * @return True if the host entity may link to the given library.
     */
    boolean isLinkableToLibrary(IceLibrary iceLibrary);

    /**
     * Retrieve the library filter used to specify which items can be added to this link.
     *
     * @return The item filter limiting the items that may be linked or null if no filter is specified.
     */
    LibraryItemFilter getFilter(IceLibrary iceLibrary);

    /**
     * Removes all links to all libraries.
     */
    void removeAllLinks();

    /**
     * To be used when loading an item (or post cloning) to make sure we do not have links to items or library items
     * that no longer exist.
     */
    boolean validateLink(IceLibrary library, IceLibraryItemShell libraryItem);

    /**
     * To be used when loading an item (or post cloning) to make sure we do not have links to items or library items
     * that no longer exist.
     */
    void validateLinks(IceLibraryLinkUpdateEvent updateEvent);

}
