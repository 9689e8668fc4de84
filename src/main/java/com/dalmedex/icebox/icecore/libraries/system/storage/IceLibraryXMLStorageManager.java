package com.dalmedex.icebox.icecore.libraries.system.storage;

import com.dalmedex.icebox.icecore.aspects.contexts.SerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.SerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.BasicIceLibraryItemShell;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLStreamException;

import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Document;
import net.dalmedex.icebox.utilities.FileUtilities;

/**
 * A storage manager that saves the library items into zip files with xml header
 * and content and all related resource files.
 *
 */
public class IceLibraryXMLStorageManager extends IceLibraryStorageManager
{
    /**
     * The XML tag of the header element.
     */
    private static final String HEADER_TAG_NAME = "header";
    /**
     * The XML tag of the content element.
     */
    private static final String CONTENT_TAG_NAME = "content";
    /**
     * The name of the XML file containing the item header information.
     */
    private static final String HEADER_FILE_NAME = "header.xml";
    /**
     * The name of the XML file containing the item content information.
     */
    private static final String CONTENT_FILE_NAME = "content.xml";
    /**
     * The name of the folder containing all resource (text and binary) files.
     */
    private static final String RESOURCES_FOLDER_NAME = "resources";
    /**
     * The path inside the zip file of the folder resource (text and binary)
     * files related to the item header.
     *
     * NOTE: The last slash is required because this folder will be a prefix for
     * all resource files relative paths.
     */
    private static final String HEADER_RESOURCES_PATH = RESOURCES_FOLDER_NAME + "/"
                                                        + "header" + "/";
    /**
     * The path inside the zip file of the folder resource (text and binary)
     * files related to the item content.
     *
     * NOTE: The last slash is required because this folder will be a prefix for
     * all resource files relative paths.
     */
    private static final String CONTENT_RESOURCES_PATH = RESOURCES_FOLDER_NAME + "/"
                                                        + "content" + "/";    
    /**
     * Constructs an IceLibraryXMLStorageManager.
     * 
     * @param library The library using this manager.
     * @param libraryItemFileToIDResolver A function that resolves a string to
     * a list of library items.
     */
    public IceLibraryXMLStorageManager(IceLibrary library, 
                                       Function<String, List<? extends IceLibraryItemShell>> libraryItemFileToIDResolver)
    {
        super(library, libraryItemFileToIDResolver);
    }

    /**
     * The item is written as four parts into the same stream, in this order: header.xml, then the
     * header resources under "resources/header/", then content.xml, then the content resources
     * under "resources/content/".
     */
    @Override
    protected void writeItemInternal(IceLibraryItemShell item, ZipOutputStream zipOutputStream) throws IOException
    {
        // Any shell that is not a BasicIceLibraryItemShell makes this cast throw a
        // ClassCastException.
        BasicIceLibraryItemShell shell = (BasicIceLibraryItemShell) item;
        
        // Save item header.
        writeItemHeader(shell, zipOutputStream);
        // Save item content.
        writeItemContent(shell, zipOutputStream);
    }

    /**
     * Writes the header of the item.
     * 
     * @param shell The item whose header will be written.
     * @param zipOutputStream The zip stream.
     */
    protected void writeItemHeader(BasicIceLibraryItemShell shell, ZipOutputStream zipOutputStream) throws IOException
    {
        // getXmlWriter has already opened the header.xml entry and written the XML declaration to
        // it.
        XMLWriter out = getXmlWriter(zipOutputStream, HEADER_FILE_NAME);
        
        // Collects the resource files that the header refers to while it is serialized. They are
        // written out after the XML entry is closed.
        PersistentFileManager.FileWriter xw = PersistentFileManager.getInstance().getWriter();
        
        // Write the header of the library item.
        out.writeElement(HEADER_TAG_NAME);
        shell.writeHeaderToXML(new SerializerProvisoryWriteContext(out, xw));
        out.closeElement(HEADER_TAG_NAME);
        out.closeDocument(false); // Do not indent.
        // The XML entry must be closed before the resource files are written. Otherwise the
        // resources could end up in header.xml instead of in entries of their own.
        zipOutputStream.closeEntry(); 
        // Write all the related resource files included in the header.
        xw.writeFilesToZip(zipOutputStream, HEADER_RESOURCES_PATH);
    }
    
    /**
     * Writes the content of the item.
     * 
     * @param shell The item whose content will be written.
     * @param zipOutputStream The zip stream.
     */
    protected void writeItemContent(BasicIceLibraryItemShell shell, ZipOutputStream zipOutputStream) throws IOException
    {
        XMLWriter out = getXmlWriter(zipOutputStream, CONTENT_FILE_NAME);  
        
        PersistentFileManager.FileWriter xw = PersistentFileManager.getInstance().getWriter();
        
        // Write the content of the library item.
        out.writeElement(CONTENT_TAG_NAME);
        shell.writeContentToXML(new SerializerProvisoryWriteContext(out, xw));
        out.closeElement(CONTENT_TAG_NAME);
        out.closeDocument(false); // Do not indent.
        // As with the header, content.xml is closed before its resources get entries of their own.
        zipOutputStream.closeEntry();
        // Write all the related resource files included in the content.
        xw.writeFilesToZip(zipOutputStream, CONTENT_RESOURCES_PATH);
    }

    /**
     * Create an xml writer for the zip stream, at the given entry.
     * @param zip The zip stream.
     * @param entryName The name of the entry to create.
     * @return The XMLWriter
     * @throws IOException 
     */
    private XMLWriter getXmlWriter(ZipOutputStream zip, String entryName) throws IOException
    {
        
        ZipEntry header = new ZipEntry(entryName);
        zip.putNextEntry(header);
        
        // The XML is encoded as UTF-16. Closing this writer would also close the zip stream, so
        // callers close only the entry.
        OutputStreamWriter osw = new OutputStreamWriter(zip, StandardCharsets.UTF_16.name());
        
        XMLWriter out = new XMLWriter(osw);
        out.writeHeader();
        return out;
    }
    
    /**
     * Only the header is read here. The content is read from the same file later, when the shell's
     * content loader runs, so the file must still exist at that point.
     */
    @Override
    public IceLibraryItemShell loadItem(File itemLocalFile) throws IOException
    {
        // The shell starts with an empty property map. Its data comes from header.xml.
        BasicIceLibraryItemShell item = (BasicIceLibraryItemShell) getLibrary().createItem(new HashMap<>());
        
        // Set the item's content loader (lazy loading approach.)
        item.setContentLoader(shell -> 
        {
            // Any failure here surfaces as an IOException naming the file. It happens only when
            // the content is first requested, not during this call.
            loadItemContent(shell, itemLocalFile);
        });
        
        // Load item header.
        try
        {
            loadItemHeader(item, itemLocalFile);
        } 
        catch (XMLStreamException ex)
        {
            // XML errors are wrapped so that callers only have to handle IOException. The message
            // carries the absolute path.
            throw new IOException("Error loading the library item header from file: " + itemLocalFile.getAbsolutePath(), ex);
        }
        
        return item;
    }

    /**
     * Loads the header of a library item.
     * 
     * @param shell The library item shell to load.
     * @param itemLocalFile The local file containing the library item.
     * @throws IOException
     * @throws XMLStreamException 
     */
    protected void loadItemHeader(BasicIceLibraryItemShell shell, File itemLocalFile) throws IOException, XMLStreamException
    {
        Document doc;
        PersistentFileManager.FileReader xr; // file reader for the related resource files.
        
        // The zip is closed once this block ends. The resources must therefore be loaded into the
        // reader before the header is read.
        try (ZipFile zipFile = new ZipFile(itemLocalFile))
        {
            // Get XML document.
            doc = loadXmlDocument(zipFile, HEADER_FILE_NAME);
            
            // Load all the related resource files.
            xr = loadResources(zipFile, HEADER_RESOURCES_PATH);
            
            // Load the header of the library item.
            shell.readHeaderFromXML(new SerializerProvisoryReadContext(doc.getDocumentElement(), xr));
        }
    }
    
    /**
     * Loads the content of a library item.
     * 
     * @param shell The library item shell to load.
     * @param itemLocalFile The local file containing the library item.
     * @throws IOException
     */
    protected void loadItemContent(BasicIceLibraryItemShell shell, File itemLocalFile) throws IOException
    {
        Document doc;
        PersistentFileManager.FileReader xr; // file reader for the related resource files.
        
        try (ZipFile zipFile = new ZipFile(itemLocalFile))
        {
            // Get XML document.
            doc = loadXmlDocument(zipFile, CONTENT_FILE_NAME);
            
            // Load all the related resource files.
            xr = loadResources(zipFile, CONTENT_RESOURCES_PATH);
            
            // Load the content of the library item.
            shell.readContentFromXML(new SerializerProvisoryReadContext(doc.getDocumentElement(), xr));
        }
        catch (IOException | XMLStreamException ex)
        {
            throw new IOException("Error loading the library item content from file: " + itemLocalFile.getAbsolutePath(), ex);
        }
    }

    /**
     * Loads an XML document from a zip file.
     * 
     * @param zipFile The zip file.
     * @param documentFilePath The XML document file path within the zip file.
     * @return The loaded document.
     * 
     * @throws IOException 
     * @throws XMLStreamException 
     */
    private static Document loadXmlDocument(ZipFile zipFile, String documentFilePath) throws IOException, XMLStreamException
    {
        // The entry name must match exactly, so "header.xml" has to sit at the root of the zip.
        ZipEntry documentZipEntry = zipFile.getEntry(documentFilePath);
        // Make sure the document file exists within the zip file.
        if (documentZipEntry == null)
            throw new IOException("Library item file: " + documentFilePath + " is missing.");
        
        return FileUtilities.loadSolutionFromXMLStream(zipFile.getInputStream(documentZipEntry));
    
    }
    
    /**
     * Loads all the resource files into a FileReader.
     * 
     * @param zipFile The zip file containing the resource files.
     * @param resourcesPath The path within the zip file that contains the
     * resource files.
     * @return A FileReader containing all the resource files.
     * 
     * @throws IOException
     */
    private static PersistentFileManager.FileReader loadResources(ZipFile zipFile, String resourcesPath) throws IOException
    {
        PersistentFileManager.FileReader xr = PersistentFileManager.getInstance().getReader();
        
        // Set the resource directory to allow the reader to resolve the relative
        // paths to other resource files.
        xr.setResourceDirectory(resourcesPath);
        
        // Load resources files into the file reader.
        for (Enumeration e = zipFile.entries(); e.hasMoreElements();)
        {
            ZipEntry zipEntry = (ZipEntry) e.nextElement();
            InputStream stream = zipFile.getInputStream(zipEntry);
            // The prefix includes its trailing slash. "resources/header/" therefore never matches
            // content resources, or a folder such as "resources/headerX/".
            if (zipEntry.getName().startsWith(resourcesPath))
                xr.loadFile(stream, zipEntry);

        }
        return xr;
    }
}
