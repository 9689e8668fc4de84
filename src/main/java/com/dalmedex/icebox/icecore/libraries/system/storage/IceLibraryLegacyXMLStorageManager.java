package com.dalmedex.icebox.icecore.libraries.system.storage;

import com.dalmedex.icebox.icecore.aspects.contexts.SerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.BasicIceLibraryItemShell;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.Function;

import javax.xml.stream.XMLStreamException;

import net.lanmerex.utilities.PersistentFileManager;
import net.dalmedex.icebox.utilities.Document;
import net.dalmedex.icebox.utilities.FileUtilities;

/**
 * {@link IceLibraryXMLStorageManager} that can handle old file versions that used the solution
 * load context to load content.
 */
public class IceLibraryLegacyXMLStorageManager extends IceLibraryXMLStorageManager {

    /**
     * Instantiates an XML storage manager for the given library.
     *
     * @param library The library to manage storage for.
     * @param itemsToWriteProvider Method that provides items for writing based on the destination. See {@link IceLibraryStorageManager#getLibraryItemsToWrite(String)}.
     */
    public IceLibraryLegacyXMLStorageManager(IceLibrary library, Function<String, List<? extends IceLibraryItemShell>> itemsToWriteProvider) {
        super(library, itemsToWriteProvider);
    }

    @Override
    protected void loadItemHeader(BasicIceLibraryItemShell basicIceLibraryItemShell, File file) throws IOException, XMLStreamException {

        // Names ending in ".xml" in any case are parsed as solution XML. All other files use the
        // parent's format.
        if(isLegacyFile(file)) {

            // try-with-resources closes the file even when parsing throws.
            try(InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {

                Document document = FileUtilities.loadSolutionFromXMLStream(inputStream);
                // The header path parses the whole file. Content loading parses the same file
                // again separately.
                basicIceLibraryItemShell.readHeaderFromXML(new SerializerProvisoryReadContext(document.getDocumentElement(), PersistentFileManager.getInstance().getReader()));

            }

        }
        else {
            super.loadItemHeader(basicIceLibraryItemShell, file);
        }

    }

    @Override
    protected void loadItemContent(BasicIceLibraryItemShell basicIceLibraryItemShell, File file) throws IOException {

        if(isLegacyFile(file)) {

            try(InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {

                Document document = FileUtilities.loadSolutionFromXMLStream(inputStream);
                basicIceLibraryItemShell.readContentFromXML(new SerializerProvisoryReadContext(document.getDocumentElement(), PersistentFileManager.getInstance().getReader()));

            }
            catch (IOException | XMLStreamException exception) {
                // This method may only throw IOException, so parse errors are wrapped with the
                // file's absolute path. The header path above lets XMLStreamException through
                // unchanged.
                throw new IOException("Error loading the library item content from file: " + file.getAbsolutePath(), exception);
            }

        }
        else {
            super.loadItemContent(basicIceLibraryItemShell, file);
        }

    }

    /**
     * Determines if the file represents a legacy file. Legacy files used the ".xml" file extension.
     * @param file The file to determine if its legacy.
     * @return TRUE if the file is a legacy file.
     */
    private boolean isLegacyFile(File file) {
        // For example, "Item.XML" counts as legacy and "item.ili" does not.
        return file.getName().toLowerCase().endsWith(".xml");
    }

}
