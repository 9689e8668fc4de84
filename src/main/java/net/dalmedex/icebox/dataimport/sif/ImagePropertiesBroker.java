/*
 * Locates a catalog's image-property data file and its index, and parses both during construction.
 * The data file's header supplies the manufacturer and product details, and the index becomes a
 * map from image name to byte offset. loadImageProperties then seeks to an offset and turns that
 * image's tagged lines into an ImageProperties. Header and index parsing each open and close their
 * own file. Lookups synchronize on the broker and use the open handle if there is one, or open and
 * close one around the read.
 */
package net.dalmedex.icebox.dataimport.sif;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.common.io.NativeBufferFactory;

import org.apache.log4j.Logger;

public class ImagePropertiesBroker
        extends SIFBasedDataFileBroker
{

    public static final String DATA_FILE_EXTENSION = "ipd";
    private static final String INDEX_FILE_EXTENSION = "ipx";
    private static final String TEXTURE_NAME_TAG = "IM";
    public static final String TEXTURES_FOLDER_NAME = "Textures";
    private static Logger logger = Logger.getLogger(ImagePropertiesBroker.class);
    private String productName;
    private String productCode;
    private String manufacturerName;
    private String manufacturerCode;
    private Date created;
    private File databaseFile;
    private File indexFile;
    /**
     * Smallest offset seen in the index, which marks where the first image record begins; init
     * resets it to -1 and parseIndex lowers it.
     */
    private long imageDataStartIndex;
    /**
     * Maps trimmed image names to the byte offset of their record in the data file; parseIndex
     * fills it once.
     */
    private Map<String, Long> imageIndexTable;
    /**
     * Static, so it is shared by every instance; each constructor call appends one absolute path,
     * duplicates included, and nothing here removes entries.
     */
    public static ArrayList<String> listOfIPDDatabaseFiles = new ArrayList<String>();
    
    /**
     * Constructs a new <code>ImagePropertiesBroker</code> to provide access to an ipd database
     * and ipx index file under the catalog root.
     * @param catalog The base name of a CATALOG (data and index pair of files).
     * @throws IOException If the index or data files can not be read.
     */
    public ImagePropertiesBroker(String catalog)
            throws IOException
    {
        // Resolves under the application's catalog root and checks the local catalogData directory
        // first.
        this(new File(IceBoxApp.CATALOG_ROOT), catalog, true);
    }

    /**
     * Constructs a new <code>ImagePropertiesBroker</code> to provide access to an ipd database
     * and ipx index file.
     * @param databaseRoot the root directory of the catalog structure in which the catalog
     *  lives.
     * @param path The base name of a CATALOG (data and index pair of files).
     * @param scanLocal if true, this will first scan for the file in a "catalogData" directory in the CWD
     * @throws IOException If the index or data files can not be read.
     */
    public ImagePropertiesBroker(File databaseRoot, String path, boolean scanLocal)
            throws IOException
    {
        
        // For catalog "ABC" this gives folder "ABC/Textures", so the files resolve to
        // <root>/ABC/Textures/ABC.ipd and ABC.ipx, or to catalogData/ABC.ipd when scanLocal is set
        // and that file exists. Each file is resolved on its own, so a local copy of one can be
        // paired with the rooted copy of the other.
        String folderName = path + File.separator + TEXTURES_FOLDER_NAME;
        
        databaseFile = BrokerUtilities.getCatalogFile(databaseRoot, folderName, path, "."+DATA_FILE_EXTENSION, scanLocal);
        if (databaseFile != null)
        	listOfIPDDatabaseFiles.add(databaseFile.getAbsolutePath());
        indexFile = BrokerUtilities.getCatalogFile(databaseRoot, folderName, path, "."+INDEX_FILE_EXTENSION, scanLocal);
        imageIndexTable = new HashMap<String, Long>();
        init();
    }

    private void init()
            throws IOException
    {
        // Both files must be readable before anything is parsed, and an unreadable one fails with
        // IllegalArgumentException rather than IOException.
        if (!databaseFile.canRead())
        {
            throw new IllegalArgumentException(
                    "Cannot read data file (" + databaseFile.getAbsolutePath() + ")");
        }

        if (!indexFile.canRead())
        {
            throw new IllegalArgumentException(
                    "Cannot read index file (" + indexFile.getAbsolutePath() + ")");
        }

        imageDataStartIndex = -1;

        // Header first, then index; parseIndex relies on imageDataStartIndex having just been
        // reset to -1.
        parseHeader();
        parseIndex();
    }

    private void parseHeader()
            throws IOException
    {
        boolean valid = true;
        RandomAccessFile in = null;
        try
        {
            logger.info("Parsing " + databaseFile.getAbsolutePath());
            in = new RandomAccessFile(databaseFile, "r");

            // check for valid file header
            byte[] bytes = new byte[5];
            // Five bytes are read, but only the first four are compared against "utf8", one byte
            // per character; any mismatch throws IOException.
            in.read(bytes);
            for (int i = 0; i < "utf8".length(); ++i)
            {
                if ("utf8".charAt(i) != (char) bytes[i])
                {
                    valid = false;

                    break;
                }
            }

            if (valid)
            {
                // The header lines come in a fixed order: manufacturer name, manufacturer code,
                // product name, product code, then the creation date as dd/MM/yyyy.
                manufacturerName = readLine(in);
                manufacturerCode = readLine(in);
                productName = readLine(in);
                productCode = readLine(in);
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                
                created = dateFormatter.parse(readLine(in));
                logger.debug("manufacturerName=" + manufacturerName
                        + ", manufacturerCode=" + manufacturerCode + ", productName="
                        + productName + ", productCode=" + productCode + ", created="
                        + created);
            }
            else
            {
                throw new IOException(
                        "Data File (" + databaseFile.getAbsolutePath() + ") is not encoded in UTF-8");
            }
        }
        catch (ParseException ex)
        {
            // A malformed date is only logged, so created stays null while the header fields read
            // before it keep their values.
            logger.debug("Invalid creation date in file " + databaseFile.getAbsolutePath());
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
        }
    }

    private void parseIndex()
            throws IOException
    {
        RandomAccessFile in = null;
        try
        {
            logger.info("Parsing " + indexFile.getAbsolutePath());
            in = new RandomAccessFile(indexFile, "r");

            // The whole index file goes into one buffer sized from the file length.
            ByteBuffer buffer = NativeBufferFactory.getInstance().createByteBuffer(
                    NativeBufferFactory.FILE_IO, (int) in.length());
            in.getChannel().read(buffer);
            buffer.rewind();
            // The index opens with a long holding the offset where the entries begin. Each entry
            // is a string followed by a long offset into the data file, and entries are read until
            // the buffer is exhausted.
            buffer.position((int) buffer.getLong());
            while (buffer.remaining() != 0)
            {
                String comparator = readString(buffer);
                Long startPosition = buffer.getLong();
                if ((imageDataStartIndex == -1) || (startPosition < imageDataStartIndex))
                {
                    imageDataStartIndex = startPosition;
                }
                // Names are trimmed before they are stored, but lookups use the caller's name as
                // given; a repeated name keeps its last offset.
                imageIndexTable.put(comparator.trim(), startPosition);
            }
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
        }
    }

    /**
     * Returns null for a name absent from the index. Otherwise it reads from that name's offset.
     * Lines before the first IM tag are skipped, the IM value names the result, and every later
     * key and value becomes a property until a second IM tag or an end token.
     */
    public ImageProperties loadImageProperties(String imageName)
            throws IOException
    {
        ImageProperties result = null;
        Long index = imageIndexTable.get(imageName);
        if (index != null)
        {
            // Synchronized because seek and the line reads move the read position of the one
            // handle that all lookups share.
            synchronized (this)
            {
                try
                {
                    // Only a handle opened here is closed here; a handle the caller opened stays
                    // open.
                    boolean closeWhenDone = false;
                    if (in == null)
                    {
                        open();
                        closeWhenDone = true;
                    }

                    seek(inChannel, inputBuffer, index);

                    Token token = new Token(readLine(inChannel, inputBuffer));

                    while (!token.isEnd())
                    {
                        if (token.getKey().equals(TEXTURE_NAME_TAG))
                        {
                            if (result != null)
                            {
                                break;
                            }
                            result = new ImageProperties(token.getValue());
                        }
                        else if (result != null)
                        {
                            result.addProperty(token.getKey(), token.getValue());
                        }
                        token = new Token(readLine(inChannel, inputBuffer));
                    }

                    if (closeWhenDone)
                    {
                        close();
                    }
                }
                catch (BufferUnderflowException ex)
                {
                    // Logs the file pointer, the data file, the name, its offset and the buffer
                    // sizes, then rethrows the underflow to the caller.
                    logger.error("Looking up Image Properites... Looking in: "
                            + in.getFilePointer() + " "
                            + getDatabaseFile().getAbsolutePath()
                            + "\nLooking up: " + imageName + " at location " + index
                            + "\nBuffer limit: " + inputBuffer.limit() + " buffer capacity: "
                            + inputBuffer.capacity());

                    throw ex;
                }
            }
        }

        return result;
    }

    public String getProductName()
    {
        return productName;
    }

    public String getProductCode()
    {
        return productCode;
    }

    public String getManufacturerName()
    {
        return manufacturerName;
    }

    public String getManufacturerCode()
    {
        return manufacturerCode;
    }

    public Date getCreated()
    {
        return created;
    }

    @Override
    protected File getDatabaseFile()
    {
        return databaseFile;
    }

}
