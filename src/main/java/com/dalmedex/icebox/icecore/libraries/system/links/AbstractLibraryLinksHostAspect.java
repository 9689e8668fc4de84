/*
 * Keeps, for one host entity, the library items it links to, grouped per library ID in
 * LibraryLinksContainer objects inside an undo-capable map. Most operations lock on that map.
 * Links are written to XML as one LibraryLinks element per library, holding its LibraryId and the
 * container's item IDs, and are read back the same way. Subclasses supply the library filter that
 * limits linkable libraries, and the default item that getLinks offers when nothing is stored.
 * assignHost must be called before any method that uses the host entity, since rule checks and
 * stale marking go through it.
 */
package com.dalmedex.icebox.icecore.libraries.system.links;

import com.google.api.client.util.Objects;
import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectCleanup;
import com.dalmedex.icebox.icecore.aspects.IceAspectCloning;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.aspects.IceAspectSerialization;
import com.dalmedex.icebox.icecore.aspects.IceStaleProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.LibraryItemFilter;
import com.dalmedex.icebox.icecore.libraries.system.error.MissingIceLibraryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Function;
import java.util.function.Predicate;

import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;

public abstract class AbstractLibraryLinksHostAspect implements IceLibraryLinksHostAspect, IceAspectInitialization,
        IceAspectCloning, IceAspectSerialization, IceAspectCleanup {

    private static final String LIBRARY_LINKS_ELEMENT_NAME = "LibraryLinks";
    private static final String LIBRARY_ID_ELEMENT_NAME = "LibraryId";

    /**
     * Keyed by library ID; the lock object for the synchronized blocks below.
     */
    private final Map<String, LibraryLinksContainer> libraryLinks = new HashMapWithUndo<>();

    /**
     * Null until assignHost; markHostStale dereferences it, so adding or removing links before
     * then fails.
     */
    private IceEntity hostEntity;

    @Override
    public void initialize() {
        // NOP
    }

    @Override
    public void assignHost(IceEntity iceEntity) {
        hostEntity = iceEntity;
    }

    public IceEntity getHostEntity() {
        return hostEntity;
    }

    @Override
    public void cloneTo(IceEntity clonedEntity) {
        // Nothing is copied when the cloned entity has no links aspect.
        final IceLibraryLinksHostAspect linksHostAspect = clonedEntity.findAspect(IceLibraryLinksHostAspect.class);
        if (linksHostAspect != null) {
            // A target of this class gets links directly, without rule checks or stale marking;
            // any other implementation goes through addLink, which may throw
            // IllegalArgumentException.
            final AbstractLibraryLinksHostAspect clonedAbstractLinksHostAspect =
                    linksHostAspect instanceof AbstractLibraryLinksHostAspect ?
                    (AbstractLibraryLinksHostAspect) linksHostAspect : null;

            synchronized (libraryLinks) {
                for (Entry<String, LibraryLinksContainer> containerEntry : libraryLinks.entrySet()) {
                    final String libraryId = containerEntry.getKey();
                    // Links to a library that findLibrary cannot find are skipped, not copied.
                    final IceLibrary library = IceLibraries.getInstance().findLibrary(libraryId);
                    if (library == null) {
                        continue;
                    }
                    for (IceLibraryItemShell linkedItem : containerEntry.getValue().getLinks()) {
                        /* Don't link to deleted library items. */
                        final IceLibraryItemShell libraryItem = library.getItem(linkedItem.getItemID());
                        // Identity comparison: an item is copied only if the library still holds
                        // this same shell under its ID, so removed or replaced items are left out.
                        if (linkedItem == libraryItem) {
                            if (clonedAbstractLinksHostAspect != null) {
                                clonedAbstractLinksHostAspect.addLinkInternal(library, linkedItem);
                            } else {
                                linksHostAspect.addLink(library, linkedItem);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void readAspectFromXML(IceSerializerProvisoryReadContext context,
                                  Class<? extends IceAspect> aspectClassDefinition)
            throws IOException {
        // Replaces all current links with the LibraryLinks children of the node; other children
        // are ignored.
        final Node rootNode = context.getNode();
        synchronized (libraryLinks) {
            libraryLinks.clear();
            final NodeList children = rootNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                final Node node = children.item(i);
                if (Objects.equal(node.getNodeName(), LIBRARY_LINKS_ELEMENT_NAME)) {
                    final String libraryId = XmlFileUtilities.getStringValueFromXML(LIBRARY_ID_ELEMENT_NAME, node, null);

                    // Both checks throw IllegalStateException. Containers put for earlier children
                    // stay in the map when a later child fails.
                    if (libraryId == null) {
                        throw new IllegalStateException("Error reading library links from XML: Library ID must not be null.");
                    }

                    final IceLibrary linkedLibrary = IceLibraries.getInstance().findLibrary(libraryId);
                    if (linkedLibrary != null) {
                        final LibraryLinksContainer libraryLinksContainer = new LibraryLinksContainer(linkedLibrary);
                        // The container resolves its own item IDs against the linked library.
                        libraryLinksContainer.readFromXML(node);
                        libraryLinks.put(libraryId, libraryLinksContainer);
                    } else {
                        throw new IllegalStateException(
                                "Error reading library links from XML: library with ID:" + libraryId + " does not exist.");
                    }

                }
            }
        }
    }

    @Override
    public Collection<Class<? extends IceAspect>> getReadAspectDependencies() {
        return null;
    }

    @Override
    public void writeAspectToXML(IceSerializerProvisoryWriteContext context,
                                 Class<? extends IceAspect> aspectClassDefinition)
            throws IOException {
        // Writes one LibraryLinks element per map entry, in the map's iteration order, mirroring
        // what readAspectFromXML expects.
        XMLWriter writer = context.getWriter();
        synchronized (libraryLinks) {
            for (Entry<String, LibraryLinksContainer> containerEntry : libraryLinks.entrySet()) {
                writer.writeElement(LIBRARY_LINKS_ELEMENT_NAME);
                writer.writeTextElement(LIBRARY_ID_ELEMENT_NAME, containerEntry.getKey());
                containerEntry.getValue().writeToXML(writer);
                writer.closeElement(LIBRARY_LINKS_ELEMENT_NAME);
            }
        }
    }

    @Override
    public void addLink(IceLibrary library, IceLibraryItemShell libraryItem) {
        synchronized (libraryLinks) {
            // The rule check runs under the lock. On failure nothing is stored and the host is not
            // marked stale.
            if (!isLinkableToLibrary(library)) {
                throw new IllegalArgumentException("The library linking rules do not allow creating links to the library: " + library);
            }

            addLinkInternal(library, libraryItem);
        }

        // Reached only after a successful add; runs outside the lock.
        markHostStale();
    }

    /**
     * Adds the library link without checking the library linkage rules.
     */
    private void addLinkInternal(IceLibrary library, IceLibraryItemShell libraryItem) {
        // Creates the container the first time a library is linked. Items are appended with no
        // duplicate check here.
        LibraryLinksContainer linksContainer = libraryLinks.get(library.getLibraryID());
        if (linksContainer == null) {
            linksContainer = new LibraryLinksContainer(library);
            libraryLinks.put(library.getLibraryID(), linksContainer);
        }
        linksContainer.addLink(libraryItem);
    }

    private void markHostStale() {
        final IceStaleProvisoryAspect staleProvisoryAspect = getHostEntity().getAspect(IceStaleProvisoryAspect.class);
        if (staleProvisoryAspect != null) {
            // NO_RECURSION flags just the host. A host without the stale aspect is left as is.
            staleProvisoryAspect.setStale(true, IceStaleProvisoryAspect.StaleRecursion.NO_RECURSION);
        }
    }

    @Override
    public void removeLink(IceLibrary library, IceLibraryItemShell libraryItem) {
        synchronized (libraryLinks) {
            final String libraryId = library.getLibraryID();
            final LibraryLinksContainer linksContainer = libraryLinks.get(libraryId);
            // Stale marking happens whenever a container exists for the library, even if the item
            // was not in it; an unknown library changes nothing.
            if (linksContainer != null) {
                linksContainer.removeLink(libraryItem);
                markHostStale();
            }
        }
    }

    @Override
    public Collection<IceLibraryItemShell> getLinks(IceLibrary library) {
        List<IceLibraryItemShell> libraryItems = null;

        synchronized (libraryLinks) {
            final LibraryLinksContainer linksContainer = libraryLinks.get(library.getLibraryID());
            if (linksContainer != null) {
                // Make a defensive copy.
                libraryItems = linksContainer.getLinks();
            }
        }

        if (libraryItems == null) {
            libraryItems = new ArrayList<>();
        }

        // The default item is added to the returned list only and is never stored. Example:
        // library L has no stored links, and both L.isLinkableBy(host) and the filter pass. The
        // result is then [L's default item], or an empty list when the selector returns null.
        if (libraryItems.isEmpty() && library.isLinkableBy(hostEntity) && isLinkableToLibrary(library)) {
            final IceLibraryItemShell restoredItem = getDefaultItemSelector().apply(library);
            if (restoredItem != null) {
                libraryItems.add(restoredItem);
            }
        }

        return libraryItems != null ? libraryItems : new ArrayList<>();
    }

    @Override
    public Map<String, Collection<IceLibraryItemShell>> getAllLinks() {
        final Map<String, Collection<IceLibraryItemShell>> result = new HashMap<>();

        // Each value is a fresh list from the container, so the result can be changed without
        // touching stored links.
        for (Entry<String, LibraryLinksContainer> entry : libraryLinks.entrySet()) {
            result.put(entry.getKey(), entry.getValue().getLinks());
        }

        return result;
    }

    @Override
    public boolean isLinkableToLibrary(IceLibrary iceLibrary) {
        // First check the library can be linked by this entity type:
        boolean isLinkable = iceLibrary.isLinkableBy(hostEntity);
        // The subclass filter is consulted only when the entity check passes; a null filter leaves
        // the entity check as the whole answer.
        if (isLinkable && getLibraryFilter() != null) {
            // Then check the linking rules also allow it.
            isLinkable = getLibraryFilter().test(iceLibrary);
        }
        return isLinkable;
    }

    @Override
    public LibraryItemFilter getFilter(IceLibrary iceLibrary) {
        // TODO Implement filter.
        return null;
    }

    @Override
    public void cleanup() {
        // Cleanup drops every link without marking the host stale.
        removeAllLinks();
    }

    @Override
    public void removeAllLinks() {
        synchronized (libraryLinks) {
            for (LibraryLinksContainer linksContainer : libraryLinks.values()) {
                // Container cleanup detaches its undo listener before clearing, so a discarded
                // container no longer reacts to undo.
                linksContainer.cleanup();
            }
            this.libraryLinks.clear();
        }
    }

    @Override
    public boolean validateLink(IceLibrary library, IceLibraryItemShell libraryItem) {
        // TODO Implement.
        return true;
    }

    @Override
    public void validateLinks(IceLibraryLinkUpdateEvent updateEvent) {
        try {
            synchronized (libraryLinks) {
                // Iterates a copy of the keys because entries are removed from the map inside the
                // loop.
                final List<String> libraryIds = new ArrayList<>(libraryLinks.keySet());
                for (String libraryId : libraryIds) {
                    final IceLibrary library = IceLibraries.getInstance().getLibrary(libraryId);
                    // A library that is found but no longer linkable by the host loses all its
                    // links, and the host is marked stale.
                    if (library != null && !library.isLinkableBy(hostEntity)) {
                        /* The library must be unlinkable. */
                        final LibraryLinksContainer removedLinksContainer = libraryLinks.get(libraryId);
                        if (removedLinksContainer != null) {
                            removedLinksContainer.cleanup();
                            libraryLinks.remove(libraryId);
                            markHostStale();
                        }
                    }
                }
            }
        } catch (MissingIceLibraryException eek) {
            // Links are left untouched when a library is missing.
        }
    }

    /**
     * May return null; isLinkableToLibrary then applies only the library's own entity check.
     */
    protected abstract Predicate<IceLibrary> getLibraryFilter();

    /**
     * Used by getLinks when a linkable library has no stored links; the item it returns may be
     * null.
     */
    protected abstract Function<IceLibrary, IceLibraryItemShell> getDefaultItemSelector();
}
