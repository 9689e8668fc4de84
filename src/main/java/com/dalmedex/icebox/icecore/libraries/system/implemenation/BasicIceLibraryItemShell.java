package com.dalmedex.icebox.icecore.libraries.system.implemenation;

import com.google.api.client.util.Objects;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.aspects.contexts.SerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.links.LibraryLinksContainer;
import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryChangeType;
import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryItemChangeListener;
import com.dalmedex.icebox.icecore.libraries.system.storage.BasicIceLibraryItemContentLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

import org.apache.log4j.Logger;

/**
 * An abstract base class for library item shells that provides functionality for library links and content loading.
 * Concrete implementations can extend the XML serialization of header and content files,
 * and must provide cloning capabilities.
 */
public abstract class BasicIceLibraryItemShell implements IceLibraryItemShell {
    
    /** XML element name for the links section */
    private static final String LINKS_ELEMENT_NAME = "Links";
    /** XML element name for library links */
    private static final String LIBRARY_LINKS_ELEMENT_NAME = "LibraryLinks";
    /** XML element name for library ID */
    private static final String LIBRARY_ID_ELEMENT_NAME = "LibraryId";
    /** XML element name for the item object */
    protected static final String LIBRARY_ITEM_OBJECT_ELEMENT_NAME = "ItemObject";

    private static final Logger logger = Logger.getLogger(BasicIceLibraryItemShell.class);

    /** Map of library IDs to containers holding links to other library items */
    private final Map<String, LibraryLinksContainer> libraryItemLinks = new HashMapWithUndo<>();
    
    /** List of registered change listeners for this item */
    private final List<IceLibraryItemChangeListener> itemChangeListeners = new ArrayList<>();

    /** Flag indicating whether this item is saved for all sessions */
    private boolean isSavedForAllSessions = false;
    
    /** Loader for deferred content loading */
    private BasicIceLibraryItemContentLoader contentLoader;

    /**
     * The event fires every time, outside the lock, so listeners can call back into this item
     * without holding libraryItemLinks.
     */
    @Override
    public void addLink(String libraryId, IceLibraryItemShell library) {
        addLinkInternal(libraryId, library);
        fireItemChanged(IceLibraryChangeType.LIBRARY_ITEM_MODIFIED);
    }

    /**
     * Internal method to add a library item link without firing change events.
     * Thread-safe via synchronization on libraryItemLinks.
     * 
     * @param libraryId the ID of the library containing the item to link
     * @param library the item shell to link to
     * @throws IllegalStateException if the library does not exist
     */
    protected final void addLinkInternal(String libraryId, IceLibraryItemShell library) {
        // Lookup and create happen under one lock so two threads cannot each store a container for
        // the same library ID. An unknown library throws before anything is stored, leaving the
        // map unchanged.
        synchronized (libraryItemLinks) {
            LibraryLinksContainer libLinks = libraryItemLinks.get(libraryId);
            if (libLinks == null) {
                IceLibrary lib = IceLibraries.getInstance().findLibrary(libraryId);
                if (lib == null) {
                    throw new IllegalStateException(
                            "Error adding a link to the library item: " + library + ". The library with ID:" + libraryId + " does not exist.");
                }
                libLinks = new LibraryLinksContainer(lib);
                libraryItemLinks.put(libraryId, libLinks);
            }
            libLinks.addLink(library);
        }
    }

    /**
     * Internal method to add multiple library item links without firing change events.
     * Thread-safe via synchronization on libraryItemLinks.
     * 
     * @param libraryId the ID of the library containing the items to link
     * @param libraryItems the collection of item shells to link to
     * @throws IllegalStateException if the library does not exist
     */
    protected final void addLinksInternal(String libraryId, Collection<IceLibraryItemShell> libraryItems) {
        // The library is resolved once for the whole batch. An empty collection still creates and
        // stores a container, so that library ID is written to the header with no links.
        synchronized (libraryItemLinks) {
            LibraryLinksContainer libLinks = libraryItemLinks.get(libraryId);
            if (libLinks == null) {
                IceLibrary lib = IceLibraries.getInstance().findLibrary(libraryId);
                if (lib == null) {
                    throw new IllegalStateException(
                            "Error adding a links to the library items: " + libraryItems + ". The library with ID:" + libraryId + " does not exist.");
                }
                libLinks = new LibraryLinksContainer(lib);
                libraryItemLinks.put(libraryId, libLinks);
            }
            for (IceLibraryItemShell libraryItem:libraryItems) {
                libLinks.addLink(libraryItem);
            }
        }
    }

    /**
     * The event fires on every removal from a linked library, outside the lock; the container is
     * dropped when its last link goes. An unknown library ID is a no-op with no event.
     */
    @Override
    public void removeLink(String libraryId, IceLibraryItemShell library) {
        boolean itemRemoved = false;
        synchronized (libraryItemLinks) {
            LibraryLinksContainer activeLinks = libraryItemLinks.get(libraryId);
            if (activeLinks != null) {
                activeLinks.removeLink(library);
                itemRemoved = true;
                if (activeLinks.isEmpty()) {
                    libraryItemLinks.remove(libraryId);
                }
            }
        }
        if (itemRemoved) {
            fireItemChanged(IceLibraryChangeType.LIBRARY_ITEM_MODIFIED);
        }
    }

    /**
     * Internal method to clear all library item links.
     * Thread-safe via synchronization on libraryItemLinks.
     */
    protected final void clearLinksInternal() {
        // Each container's cleanup runs before the map is emptied. No change event is fired.
        synchronized (libraryItemLinks) {
            libraryItemLinks.values().forEach(libLinks->libLinks.cleanup());
            libraryItemLinks.clear();
        }
    }

    /**
     * Checks if this item is deletable (same as editable for this implementation).
     * 
     * @return true if the item is editable, false otherwise
     */
    @Override
    public boolean isDeletable() {
        // A subclass that overrides isEditable changes deletability too.
        return isEditable();
    }

    /**
     * Checks if this item is editable (default implementation always returns true).
     * 
     * @return true
     */
    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Writes a Links element holding one LibraryLinks entry (LibraryId plus the container's own
     * output) per library, then a files element for subclass data. readHeaderFromXML finds both by
     * element name. The lock covers only the links part, so the set cannot change while it is
     * written.
     */
    public void writeHeaderToXML(IceSerializerProvisoryWriteContext writeContext) throws IOException {
        XMLWriter writer = writeContext.getWriter();
        
        synchronized (libraryItemLinks) {
            writer.writeElement(LINKS_ELEMENT_NAME);
            for (Iterator<Entry<String, LibraryLinksContainer>> iterator = libraryItemLinks.entrySet().iterator(); iterator.hasNext(); ) {
            Entry<String, LibraryLinksContainer> entry = iterator.next();
                writer.writeElement(LIBRARY_LINKS_ELEMENT_NAME);
                writer.writeTextElement(LIBRARY_ID_ELEMENT_NAME, entry.getKey());
                entry.getValue().writeToXML(writer);
                writer.closeElement(LIBRARY_LINKS_ELEMENT_NAME);
            }
            writer.closeElement(LINKS_ELEMENT_NAME);
        }

        // The files wrapper is always written, even when the subclass hook writes nothing.
        writer.writeElement("files");
        writeHeaderFilesToXML(writeContext);
        writer.closeElement("files");
    }

    /**
     * Writes header file data to XML. Override to add implementation-specific header data.
     * 
     * @param writeContext the write context
     * @throws IOException if an I/O error occurs
     */
    protected void writeHeaderFilesToXML(IceSerializerProvisoryWriteContext writeContext) throws IOException {
    }

    public void writeContentToXML(IceSerializerProvisoryWriteContext writeContext) throws IOException {
        XMLWriter writer = writeContext.getWriter();
        writer.writeElement("files");
        writeContentFilesToXML(writeContext);
        writer.closeElement("files");
    }

    /**
     * Writes content file data to XML. Override to add implementation-specific content data.
     * 
     * @param writeContext the write context
     * @throws IOException if an I/O error occurs
     */
    protected void writeContentFilesToXML(IceSerializerProvisoryWriteContext writeContext) throws IOException {
    }

    /**
     * Existing links are dropped first, so the result reflects only the XML. If a later entry
     * throws, the entries read before it stay and the old links are gone.
     */
    public void readHeaderFromXML(IceSerializerProvisoryReadContext readContext) throws IOException {
        Node xmlNode = readContext.getNode();
        libraryItemLinks.clear();

        // Only the first Links child is read; any later one is ignored.
        Optional<Node> childNode = StreamSupport.stream(xmlNode.spliterator(), false)
                .filter(node -> Objects.equal(node.getNodeName(), LINKS_ELEMENT_NAME)).findFirst();
        if (childNode.isPresent()) {
            for (Node libraryLinkNode:childNode.get()) {
                if (Objects.equal(libraryLinkNode.getNodeName(), LIBRARY_LINKS_ELEMENT_NAME)) {
                    String libraryId = XmlFileUtilities.getStringValueFromXML(LIBRARY_ID_ELEMENT_NAME, libraryLinkNode, null);
                    // A LibraryLinks entry without a LibraryId aborts the whole read.
                    if (libraryId == null) {
                        throw new IllegalStateException("Error reading library links from XML: Library ID must not be null.");
                    }
                    // Every referenced library must already be registered with IceLibraries before
                    // the header is read.
                    IceLibrary lib = IceLibraries.getInstance().findLibrary(libraryId);
                    if (lib == null) {
                        throw new IllegalStateException(
                                "Error reading library links from XML: library with ID:" + libraryId + " does not exist.");
                    }

                    LibraryLinksContainer links = new LibraryLinksContainer(lib);
                    links.readFromXML(libraryLinkNode);
                    // If a LibraryId appears twice, the later entry replaces the earlier one.
                    libraryItemLinks.put(libraryId, links);
                }
            }
        }

        Node filesChildNode = XmlFileUtilities.findChildNodeByName("files", xmlNode);
        if (filesChildNode != null) {
            // The subclass hook gets the files node, not the item node. When files is absent the
            // hook is not called at all.
            readHeaderFilesFromXML(new SerializerProvisoryReadContext(filesChildNode, readContext.getReader()));
        }
    }

    /**
     * Reads header file data from XML. Override to read implementation-specific header data.
     * 
     * @param readContext the read context
     * @throws IOException if an I/O error occurs
     */
    protected void readHeaderFilesFromXML(IceSerializerProvisoryReadContext readContext) throws IOException {
    }

    public void readContentFromXML(IceSerializerProvisoryReadContext readContext) throws IOException {        
        Node filesChildNode = XmlFileUtilities.findChildNodeByName("files", readContext.getNode());
        if (filesChildNode != null) {
            readContentFilesFromXML(new SerializerProvisoryReadContext(filesChildNode, readContext.getReader()));
        }
    }

    /**
     * Reads content file data from XML. Override to read implementation-specific content data.
     * 
     * @param readContext the read context
     * @throws IOException if an I/O error occurs
     */
    protected void readContentFilesFromXML(IceSerializerProvisoryReadContext readContext) throws IOException {
    }

    @Override
    public IceLibraryItemShell createLibraryItemCopy() {
        // buildClone supplies the concrete type and cloneTo fills it. Subclasses that add state
        // should copy it in cloneTo and call super.
        IceLibraryItemShell libraryItemClone = buildClone();
        cloneTo(libraryItemClone);
        return libraryItemClone;
    }

    /**
     * Creates a new instance of the concrete item shell type for cloning.
     * Must be implemented by subclasses to return the appropriate concrete type.
     * 
     * @return a new instance of the cloned item shell
     */
    protected abstract IceLibraryItemShell buildClone();

    /**
     * Copies all library item links from this item to the target library item.
     * Thread-safe via synchronization on libraryItemLinks.
     * Also copies save-for-all-sessions flag and content loader if target is also a BasicIceLibraryItemShell.
     * 
     * @param target the item to copy the links and settings to
     */
    protected void cloneTo(IceLibraryItemShell target) {
        synchronized (libraryItemLinks) {
            for (Iterator<Entry<String, LibraryLinksContainer>> iterator = libraryItemLinks.entrySet().iterator(); iterator.hasNext(); ) {
                Entry<String, LibraryLinksContainer> entry = iterator.next();
                // Each copy goes through target.addLink, so the target fires one change event per
                // link. The linked shells are passed by reference, not cloned.
                for (IceLibraryItemShell itemShell:entry.getValue().getLinks()) {
                    target.addLink(entry.getKey(), itemShell);
                }
            }
        }
        // Only BasicIceLibraryItemShell targets get the flag and loader. The loader is shared, and
        // loadContent clears only the field of the item that loaded.
        if (target instanceof BasicIceLibraryItemShell) {
            ((BasicIceLibraryItemShell) target).isSavedForAllSessions = isSavedForAllSessions;
            ((BasicIceLibraryItemShell) target).setContentLoader(contentLoader);
        }
    }

    /**
     * Registers a change listener for this item.
     * 
     * @param itemChangeListener the listener to add
     */
    @Override
    public void addChangeListener(IceLibraryItemChangeListener itemChangeListener) {
        // Duplicates are allowed. fireItemChanged calls each distinct listener once, but one
        // remove takes out only one occurrence.
        this.itemChangeListeners.add(itemChangeListener);
    }

    /**
     * Unregisters a change listener from this item.
     * 
     * @param itemChangeListener the listener to remove
     */
    @Override
    public void removeChangeListener(IceLibraryItemChangeListener itemChangeListener) {
        this.itemChangeListeners.remove(itemChangeListener);
    }

    /**
     * Notifies all registered change listeners that this item has changed.
     * 
     * @param changeType the type of change that occurred
     */
    public void fireItemChanged(IceLibraryChangeType changeType) {
        // The snapshot lets listeners add or remove listeners during notification without a
        // ConcurrentModificationException. The set relies on listener equals/hashCode and keeps no
        // order.
        itemChangeListeners.stream().collect(Collectors.toSet()).forEach(l->l.handleChange(changeType, this));
    }

    /**
     * Uses the same three fields as equals; links, listeners and the session flag are ignored. If
     * all three are null the result is 31*(31*(31*1)) = 29791. If the ID or descriptions change
     * while the item is a hash key, lookups miss it.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        String itemId = getItemID();
        String shortDescription = getShortDescription();
        String longDescription = getLongDescription();

        result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
        result = prime * result + ((longDescription == null) ? 0 : longDescription.hashCode());
        result = prime * result + ((shortDescription == null) ? 0 : shortDescription.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Instances of different concrete classes are never equal, even with the same ID and
        // descriptions.
        if (getClass() != obj.getClass())
            return false;

        String itemId = getItemID();
        String shortDescription = getShortDescription();
        String longDescription = getLongDescription();

        BasicIceLibraryItemShell other = (BasicIceLibraryItemShell) obj;

        String otherId = other.getItemID();
        String otherShortDescription = other.getShortDescription();
        String otherLongDescription = other.getLongDescription();

        // A null field matches only a null field.
        if (itemId == null) {
            if (otherId != null)
                return false;
        } else if (!itemId.equals(otherId))
            return false;
        if (longDescription == null) {
            if (otherLongDescription != null)
                return false;
        } else if (!longDescription.equals(otherLongDescription))
            return false;
        if (shortDescription == null) {
            if (otherShortDescription != null)
                return false;
        } else if (!shortDescription.equals(otherShortDescription))
            return false;
        return true;
    }

    @Override
    public boolean isSavedForAllSessions() {
        return isSavedForAllSessions;
    }

    /**
     * Sets whether this item is saved for all sessions.
     * 
     * @param saveAllSessions true if the item should be saved for all sessions, false otherwise
     */
    public void setSavedForAllSessions(boolean saveAllSessions) {
        this.isSavedForAllSessions = saveAllSessions;
    }

    /**
     * Sets the ID of this library item shell.
     * Must be implemented by subclasses to provide the actual ID.
     * 
     * @param id the ID to set
     */
    abstract public void setId(String id);

    /**
     * Sets the content loader for deferred content loading.
     * 
     * @param contentLoader the loader to use for loading content
     */
    public void setContentLoader(BasicIceLibraryItemContentLoader contentLoader) {
        this.contentLoader = contentLoader;
    }

    @Override
    public Map<String, Collection<IceLibraryItemShell>> getLibraryDependencies() {
        synchronized (libraryItemLinks) {
            // Builds a new map on each call. Its values are read-only wrappers around whatever
            // each container's getLinks returns.
            return libraryItemLinks.entrySet().stream().collect(Collectors.toMap(e-> e.getKey(), e->Collections.unmodifiableCollection(e.getValue().getLinks())));
        }
    }

    /**
     * Loads deferred content if a content loader is available.
     * After loading, the content loader is cleared.
     * Errors during loading are logged but not thrown.
     */
    protected void loadContent() {
        // The local copy keeps the null check and load on the same loader. The loader is cleared
        // only after a successful load; after an IOException it stays, so the next call retries.
        BasicIceLibraryItemContentLoader contentLoader = this.contentLoader;
        if (contentLoader != null) {
            try {
                contentLoader.load(this);
                setContentLoader(null);
            } catch (IOException e) {
                logger.error("Error while loading library item ID: " + getItemID(), e);
            }
        }
    }
}
