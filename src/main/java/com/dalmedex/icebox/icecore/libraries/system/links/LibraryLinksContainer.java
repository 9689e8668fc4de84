/*
 * Holds the linked item shells for one library in a notifying, undo-capable vector. Item IDs are
 * written as a CSV line in a LibraryLinkIds element. On reading, each ID is translated and looked
 * up through the library. Once an undo finishes, the listener removes any item the library no
 * longer holds. cleanup detaches that listener and empties the list.
 */
package com.dalmedex.icebox.icecore.libraries.system.links;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.lanmerex.icelib.undo.UndoListener;
import net.lanmerex.icelib.undo.iceobjects.NotifyingVectorWithUndo;
import net.lanmerex.utilities.CSVUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LibraryLinksContainer {

    private static final String LIBRARY_LINK_IDS_ELEMENT_NAME = "LibraryLinkIds";

    private static final Logger logger = LogManager.getLogger(LibraryLinksContainer.class);

    private final NotifyingVectorWithUndo<IceLibraryItemShell> items;

    /**
     * Held in a field so cleanup removes the same listener instance that was added; a fresh method
     * reference would be a different object.
     */
    private final UndoListener undoListener = this::handleUndoFinished;

    private final IceLibrary library;

    public LibraryLinksContainer(IceLibrary iceLibrary) {
        this.library = iceLibrary;
        items = new NotifyingVectorWithUndo<>();
        items.addUndoListener(undoListener);
    }

    public void addLink(IceLibraryItemShell libraryItemShell) {
        items.add(libraryItemShell);
    }

    public void removeLink(IceLibraryItemShell libraryItemShell) {
        items.remove(libraryItemShell);
    }

    public List<IceLibraryItemShell> getLinks() {
        // Returns a copy, so callers can change it without affecting the stored links.
        return new ArrayList<>(items);
    }

    public void readFromXML(Node node) throws IOException {
        /* Clear the list */
        synchronized (items) {
            // Replaces the current links. A missing element leaves the list empty.
            items.clear();

            final String linkedItemIds = XmlFileUtilities.getStringValueFromXML(LIBRARY_LINK_IDS_ELEMENT_NAME, node,
                    null);

            if (linkedItemIds != null) {
                final List<String> idStrings = CSVUtilities.parseCSVLine(linkedItemIds);
                for (String linkedId : idStrings) {
                    final String convertedId = library.translateItemId(linkedId);
                    // IDs that translate to null are skipped silently; IDs whose items are missing
                    // are logged and skipped.
                    if (convertedId != null) {
                        final IceLibraryItemShell libraryItem = library.getItem(convertedId);
                        if (libraryItem != null) {
                            addLink(libraryItem);
                        } else {
                            logger.warn("The linked item with ID: " + convertedId + "does not exist in the " +
                                    library.getDescription());
                        }
                    }
                }
            }
        }
    }

    public void writeToXML(XMLWriter xmlWriter) throws IOException {
        /* The items may be being edited, so we'll need to do this safely. */
        synchronized (items) {
            // IDs are written in list order; read order rebuilds the same sequence for items that
            // still exist.
            final List<String> itemIds = items.stream()
                    .map(IceLibraryItemShell::getItemID)
                    .collect(Collectors.toList());
            xmlWriter.writeTextElement(LIBRARY_LINK_IDS_ELEMENT_NAME, CSVUtilities.compileCSVLine(itemIds));
        }
    }

    /**
     * @return True if there are no links.
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void cleanup() {
        items.removeUndoListener(undoListener);
        items.clear();
    }

    private void handleUndoFinished() {
        // Orphans are collected first and removed after the loop, so the list is not changed while
        // it is being iterated.
        final List<IceLibraryItemShell> orphanedItems = new ArrayList<>();
        synchronized (items) {
            for (IceLibraryItemShell item : items) {
                final IceLibraryItemShell localItem = library.getItem(item.getItemID());
                if (localItem == null) {
                    orphanedItems.add(item);
                }
            }

            items.removeAll(orphanedItems);
        }
    }
}
