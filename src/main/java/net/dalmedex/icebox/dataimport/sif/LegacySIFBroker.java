/*
 * Reads a catalog made of a text data file (.sdb) and a binary index (.idx), both in a folder
 * named after the product's date. Construction checks both files, reads the five-line header and,
 * if asked, loads the index into separate maps of part and type offsets. The table of contents,
 * type and part readers each seek into the data file and parse key=value lines into objects. They
 * use the RandomAccessFile in `in`, which open and close manage; each reader opens and closes it
 * itself only when no handle is open. The read helpers stop at a newline or at a given delimiter.
 */
package net.dalmedex.icebox.dataimport.sif;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.TableOfContents;
import net.dalmedex.common.io.NativeBufferFactory;
import net.dalmedex.icebox.catalog.Condition;
import net.dalmedex.icebox.catalog.Default;
import net.dalmedex.icebox.catalog.GraphicOption;
import net.dalmedex.icebox.catalog.Record;
import net.dalmedex.icebox.catalog.StructuralOption;

import org.apache.log4j.Logger;

public class LegacySIFBroker
        implements CatalogBroker
{

    private static Logger logger = Logger.getLogger(LegacySIFBroker.class);
    /**
     * Handle shared by open, close, fillBuffer and the readers; null while closed.
     */
    private RandomAccessFile in;
    private File databaseFile;
    private File indexFile;
    /**
     * Offset in the data file just past the header, where the table of contents starts;
     * parseHeadder sets it.
     */
    private long tocIndex;
    /**
     * Smallest part and option offsets found in the index, or -1 until one is seen.
     */
    private long partStartIndex;
    private long optionStartIndex;
    /**
     * Part names and type names mapped to data file offsets; both stay empty unless the index was
     * loaded.
     */
    private Map<String, Long> partIndex;
    private Map<String, Long> optionIndex;
    /**
     * The header overwrites productName and productCode, so the code passed to a constructor only
     * locates the files.
     */
    private String productName;
    private String productCode;

    /**
     * @param productCode The string that identifies the product that this broker will use to access data.
     * @param created The date of the product, used to locate its folder under the catalog root.
     * @throws IOException
     */
    public LegacySIFBroker(String productCode, Date created)
            throws IOException
    {
        this(productCode, created, true);
    }

    /**
     * @param dirtRoot The root directory in which the dated product folder lies
     * @param productCode The string that identifies the product that this broker will use to access data.
     * @param created The date of the product, used to locate its folder under the root directory.
     * @throws IOException
     */
    public LegacySIFBroker(String dirtRoot, String productCode, Date created)
            throws IOException
    {
        this(dirtRoot, productCode, created, true);
    }

    /**
     * @param productCode The string that identifies the product that this broker will use to access data.
     * @param created The date of the product, used to locate its folder under the catalog root.
     * @param loadIndex if true, the index file is parsed
     * @throws IOException
     */
    public LegacySIFBroker(String productCode, Date created, boolean loadIndex)
            throws IOException
    {
        // For product code "XYZ" the files are <catalog root>/<date as dd-MM-yyyy>/XYZ.sdb and
        // XYZ.idx.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

        databaseFile = new File(
                IceBoxApp.CATALOG_ROOT + "/" + dateFormatter.format(created) + "/" + productCode + ".sdb");

        indexFile = new File(
                IceBoxApp.CATALOG_ROOT + "/" + dateFormatter.format(created) + "/" + productCode + ".idx");

        partIndex = new HashMap<String, Long>();
        optionIndex = new HashMap<String, Long>();

        // With loadIndex false both maps stay empty, so getParts is empty, isAvailable is false,
        // and getPart and getType return null for every name.
        init(loadIndex);
    }

    /**
     * @param dirtRoot The root directory in which the dated product folder lies
     * @param productCode The string that identifies the product that this broker will use to access data.
     * @param created The date of the product, used to locate its folder under the root directory.
     * @param loadIndex if true, the index file is parsed
     * @throws IOException
     */
    public LegacySIFBroker(String dirtRoot, String productCode, Date created,
                           boolean loadIndex)
            throws IOException
    {
        // Same layout as the other constructor, but dirtRoot replaces the catalog root and is
        // joined with "/" as given.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

        databaseFile = new File(
                dirtRoot + "/" + dateFormatter.format(created) + "/" + productCode + ".sdb");
        indexFile = new File(
                dirtRoot + "/" + dateFormatter.format(created) + "/" + productCode + ".idx");
        partIndex = new HashMap<String, Long>();
        optionIndex = new HashMap<String, Long>();

        init(loadIndex);
    }

    private void init(boolean loadIndex)
            throws IOException
    {
        // Both files must be readable even when the index will not be parsed, and failure is an
        // IllegalArgumentException.
        if (!databaseFile.canRead())
        {
            throw new IllegalArgumentException(
                    "Cannot read database file (" + databaseFile.getAbsolutePath() + ")");
        }
        if (!indexFile.canRead())
        {
            throw new IllegalArgumentException(
                    "Cannot read index file (" + indexFile.getAbsolutePath() + ")");
        }

        partStartIndex = -1;
        optionStartIndex = -1;

        parseHeadder();

        if (loadIndex)
        {
            parseIndex();
        }
    }

    private void parseHeadder()
            throws IOException
    {
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(databaseFile, "r");

            // The header is five newline-terminated lines in a fixed order; the file pointer after
            // the fifth line becomes tocIndex.
            manufacturerName = readLine(raf);
            manufacturerCode = readLine(raf);
            productName = readLine(raf);
            productCode = readLine(raf);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
            created = dateFormatter.parse(readLine(raf));
            tocIndex = raf.getFilePointer();
        }
        catch (ParseException e)
        {
            // A malformed date is only logged: created stays null and the exception is not
            // rethrown.
            logger.debug("Invalid creation date in file " + databaseFile.getAbsolutePath());
        }
        finally
        {
            if (raf != null)
            {
                raf.close();
            }
        }
    }

    private void parseIndex()
            throws IOException
    {
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(indexFile, "r");

            ByteBuffer buffer = NativeBufferFactory.getInstance().createByteBuffer(
                    NativeBufferFactory.FILE_IO, (int) raf.length());

            raf.getChannel().read(buffer);
            buffer.rewind();

            // The index starts with two longs: the offset of the part entries and the offset of
            // the type entries. Each entry is a length-prefixed string followed by a long data
            // file offset.
            long typeIndexStart = buffer.getLong();
            long optionIndexStart = buffer.getLong();

            buffer.position((int) typeIndexStart);
            // Part entries run until the position reaches the type section's offset or the buffer
            // ends.
            while ((buffer.position() != optionIndexStart) && (buffer.remaining() != 0))
            {
                String key = readString(buffer);
                Long index = buffer.getLong();
                if ((partStartIndex == -1) || (index < partStartIndex))
                {
                    partStartIndex = index;
                }
                partIndex.put(key, index);
            }

            buffer.position((int) optionIndexStart);
            // Type entries run to the end of the buffer. Keys are stored untrimmed, and a
            // duplicate key keeps its last offset.
            while (buffer.remaining() != 0)
            {
                String key = readString(buffer);
                Long index = buffer.getLong();
                if ((optionStartIndex == -1) || (index < optionStartIndex))
                {
                    optionStartIndex = index;
                }
                optionIndex.put(key, index);
            }
        }
        finally
        {
            if (raf != null)
            {
                raf.close();
            }
        }
    }

    /**
     * Refills the whole buffer from the channel's current position, then flips it so only the
     * bytes just read are readable. It compares the channel position with the length of `in`, so
     * the data file must be open. At end of file it returns false and leaves the buffer untouched.
     */
    private final boolean fillBuffer(ByteBuffer buffer, FileChannel fc)
            throws IOException
    {
        if (fc.position() == in.length())
        {
            return false;
        }
        buffer.rewind();
        buffer.limit(buffer.capacity());
        fc.read(buffer);
        buffer.flip();

        return true;
    }

    /**
     * Reads one byte per character until a newline, a delimiter or end of file, refilling the
     * buffer whenever it empties. The newline or delimiter that ends the scan is consumed but not
     * returned. It returns null only when no byte is left at the start, and an empty line gives an
     * empty string. For "SL=3;1=Top\n", read(';','=') gives "SL", read('=') then gives "3;1", and
     * read() gives "Top".
     */
    private final String read(ByteBuffer buffer, FileChannel fc, char... delimiters)
            throws IOException
    {
        if (buffer.remaining() == 0)
        {
            if (!fillBuffer(buffer, fc))
            {
                return null; // we've reached the end of the file
            }
        }

        StringBuffer sb = new StringBuffer();

        char c = (char) buffer.get();

        while (c != '\n')
        {
            // scan through looking for the next delimiter OR the end of the buffer
            for (char delimiter : delimiters)
            {
                if (delimiter == c)
                {
                    return sb.toString();
                }
            }

            sb.append(c);
            if (buffer.remaining() == 0)
            {
                if (!fillBuffer(buffer, fc))
                {
                    break;
                }
            }
            c = (char) buffer.get();
        }

        return sb.toString();
    }

    /**
     * Same scan as the buffered version, but it reads the file byte by byte from its current
     * pointer; it returns null only when the pointer is already at or past the end.
     */
    private final String read(RandomAccessFile in, char... delimiters)
            throws IOException
    {
        if (in.getFilePointer() >= in.length())
        {
            return null; // we've reached the end of the file
        }

        StringBuffer sb = new StringBuffer();

        char c = (char) in.readByte();

        while (c != '\n')
        {
            // scan through looking for the next delimiter OR the end of the file
            for (char delimiter : delimiters)
            {
                if (delimiter == c)
                {
                    return sb.toString();
                }
            }

            sb.append(c);
            if (in.getFilePointer() >= in.length())
            {
                break;
            }
            c = (char) in.readByte();
        }

        return sb.toString();
    }

    private final String readLine(RandomAccessFile raf)
            throws IOException
    {
        // Passing no delimiters makes this return the rest of the current line.
        return read(raf);
    }

    private final String readString(ByteBuffer buffer)
    {
        // A string is stored as an int length followed by one byte per character; a length of 3
        // followed by "abc" returns "abc". A length that runs past the buffer's end yields only
        // the bytes that remain.
        int length = buffer.getInt();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; ++i)
        {
            if (buffer.remaining() != 0)
            {
                sb.append((char) buffer.get());
            }
            else
            {
                break;
            }
        }

        return sb.toString();
    }

    @Override
    public void open()
            throws IOException
    {
        if (in == null)
        {
            in = new RandomAccessFile(databaseFile, "r");
        }
        // else there is already a file handle open.
    }

    @Override
    public void close()
    {
        // A successful close nulls the handle, so the next open creates a new one; an IOException
        // from close is logged at debug and not rethrown.
        try
        {
            if (in != null)
            {
                in.close();
            }
            in = null;
        }
        catch (IOException ex)
        {
            logger.debug("Encountered IOException while trying to close SDB File", ex);
        }
    }

    @Override
    public List<TableOfContents> getTableOfContents()
            throws IOException
    {
        // Sections are keyed by their numeric id and linked to their parents as they are read.
        // Only sections without a parent are returned, in HashMap order rather than file order.
        List<TableOfContents> result = new LinkedList<TableOfContents>();
        Map<Integer, TableOfContents> map = new HashMap<Integer, TableOfContents>();

        boolean closeWhenDone = false;
        // A handle opened here is closed after parsing; one the caller opened is left open.
        if (in == null)
        {
            open();
            closeWhenDone = true;
        }

        /*
        * The following lines of code are a challenge in Byte Buffer manipulation. The following is a key point fact to
        * keep in mind about the ByteBuffer: any call to its' getXXX() methods will increment the position. The only
        * methods that do not increment the position are the bulk transfer methods.
        */
        ByteBuffer buffer =
                NativeBufferFactory.getInstance().createByteBuffer(NativeBufferFactory.FILE_IO, 1024 * 1024);
        FileChannel channel = in.getChannel();
        // Reads up to 1 MiB starting at tocIndex; read refills the buffer from the channel if the
        // contents run past that.
        channel.position((int) tocIndex);
        channel.read(buffer);
        buffer.flip();

        TableOfContents item = null;
        TableOfContents.PartItem partItem = null;
        String temp = read(buffer, channel, ';', '=');
        // Keys are read up to ';' or '=', and the loop ends at an END key or at end of file.
        while ((temp != null) && !temp.equals("END"))
        {
            if (temp.equals("SL"))
            {
                // An SL line carries the section id, optionally ';' and the parent's id, then '='
                // and the heading; "SL=3;1=Top" makes section 3, named "Top", a child of section
                // 1.
                String tocInfo = read(buffer, channel, '=');
                String[] parts = tocInfo.split(";");
                String header = read(buffer, channel);

                item = new TableOfContents(Integer.parseInt(parts[0]), header);
                map.put(Integer.parseInt(parts[0]), item);

                if (parts.length == 2)
                {
                    // The parent is looked up among sections already read, so it must appear
                    // earlier in the file.
                    TableOfContents parent = map.get(Integer.parseInt(parts[1]));
                    parent.getChildren().add(item);
                    item.setParent(parent);
                }
            }
            else if (item != null)
            {
                // PN and PD lines count only after an SL line. A PN adds a part item that uses the
                // part name for both constructor arguments, and a following PD sets that item's
                // description.
                if (temp.equals("PN"))
                {
                    String partName = read(buffer, channel);
                    partItem = new TableOfContents.PartItem(partName, partName);
                    item.getPartItems().add(partItem);
                }
                else if (partItem != null)
                {
                    if (temp.equals("PD"))
                    {
                        String description = read(buffer, channel);
                        partItem.setDescription(description);
                    }
                }
            }
            temp = read(buffer, channel, ';', '=');
        }

        if (closeWhenDone)
        {
            close();
        }

        for (TableOfContents tocitem : map.values())
        {
            if (tocitem.getParent() == null)
            {
                result.add(tocitem);
            }
        }

        return result;
    }

    @Override
    public Type getType(String type)
            throws IOException, MissingTypeException
    {
        // Types are looked up in the option index. An unknown name returns null, while an indexed
        // offset that yields no PO record throws MissingTypeException.
        Long index = optionIndex.get(type);
        if (index == null)
        {
            return null;
        }
        Type result = null;
        Option option = null;
        boolean closeWhenDone = false;
        if (in == null)
        {
            open();
            closeWhenDone = true;
        }
        in.seek(index);
        String key = read(in, '=');
        // Reading starts at the type's offset and stops at END, at end of file, or at the next PO
        // line, which begins the next type.
        while ((key != null) && !key.equals("END"))
        {
            if (key.equals("PO"))
            {
                if (result != null)
                {
                    break;
                }
                String name = read(in);
                result = new Type(name);
            }
            else if (result != null)
            {
                // An ON line starts an option and is also stored as its first attribute; lines
                // before any ON become attributes of the type itself.
                if (key.equals("ON"))
                {
                    String name = read(in);
                    option = new Option(name);
                    option.getAttributes().add(new Attribute("ON", name));
                    result.getOptions().add(option);
                }
                else if (option != null)
                {
                    String value = read(in);
                    // SO values are recorded as required types and also kept as ordinary
                    // attributes of the option.
                    if (key.equals("SO"))
                    {
                        option.addRequiredType(value);
                    }
                    option.getAttributes().add(new Attribute(key, value));
                }
                else
                {
                    String value = read(in);
                    result.getAttributes().add(new Attribute(key, value));
                }
            }
            key = read(in, '=');
        }

        if (closeWhenDone)
        {
            close();
        }

        if (result == null)
            throw new MissingTypeException("Type[" + type + "] cannot be retrieved because it does not exist! Please notify data's source.");
        return result;
    }

    @Override
    public Part getPart(String partName)
            throws IOException
    {
        Long index = partIndex.get(partName);
        if (index == null)
        {
            return null;
        }
        // Unknown part names return null. Records, graphics and structural options are built up in
        // these locals and attached only when an MGRI line, a new graphic key or an MGS=END line
        // files them. Reading stops at END, at end of file or at the next PN line.
        Part result = null;
        String state = null;
        Default dileft = null;
        StructuralOption sOption = null;
        Record record = null;
        String right = null;
        boolean closeWhenDone = false;
        if (in == null)
        {
            open();
            closeWhenDone = true;
        }
        in.seek(index);
        GraphicOption graphic = null;
        String value;
        String key = read(in, '=');
        while ((key != null) && !key.equals("END"))
        {
            if (key.equals("PN"))
            {
                if (result != null)
                {
                    break;  //we have reached the end of our part's attributes
                }
                String name = read(in);
                result = new Part(name);
                //Add the part identifier to the attributes of a part.
                result.addAttribute(new Attribute("PN", name));
            }
            else if (result != null)
            {
                //Keys of the form G followed by a single digit represent a G option
                if (key.matches("^G[0-9]$"))
                {
                    // Keys such as G1 become PartType options, and the attribute value is prefixed
                    // with the header's codes: with manufacturer code "AB" and product code "CD",
                    // value "X1" is stored as "CAT_AB_CD_X1".
                    value = read(in);
                    PartType type = new PartType(value, key);
                    result.getOptions().add(type);
                    result.addAttribute(new Attribute(key, "CAT_" + manufacturerCode + "_" + productCode + "_" + value));
                }
                else if (key.equals("MGS"))
                {
                    value = read(in);
                    // MGS=END closes the current block: the last graphic goes into the last
                    // record, that record into the structural option, and the option into the part
                    // keyed by its table name. Any other value becomes the block state.
                    if (value.equals("END"))
                    {
                        if (sOption != null)
                        {
                            if (record != null)
                            {
                                if (graphic != null)
                                {
                                    record.getGraphics().add(graphic);
                                    graphic = null;
                                }
                                sOption.getRecords().add(record);
                                record = null;
                            }
                            result.getStructuralOptions().put(sOption.getTableName(), sOption);
                            sOption = null;
                        }
                        state = null;
                    }
                    else
                    {
                        state = value;
                    }
                }
                else if (key.equals("MGT"))
                {
                    // MGT and MGV are read according to the block state, so they must follow an
                    // MGS line. In DEFAULTS an MGT and MGV pair becomes one Default question and
                    // answer. In RECORDS the MGT text is held until the next MGV, which adds a
                    // Condition built from it to the current record.
                    if (state.equals("DEFAULTS"))
                    {
                        dileft = new Default();
                        dileft.setQuestion(read(in));
                    }
                    else if (state.equals("RECORDS"))
                    {
                        right = read(in);
                    }
                }
                else if (key.equals("MGV"))
                {
                    if (state.equals("DEFAULTS"))
                    {
                        dileft.setAnswer(read(in));
                        result.getDefaults().add(dileft);
                        dileft = null;
                    }
                    else if (state.equals("RECORDS"))
                    {
                        record.addCondition(new Condition(right, read(in)));
                    }
                }
                else if (key.equals("MGTN"))
                {
                    // MGTN starts a new structural option, which MGRI and MGS=END then fill with
                    // records.
                    sOption = new StructuralOption(read(in));
                }
                else if (key.equals("MGRI"))
                {
                    if (record != null)        //need to preserve the attributes of a record.
                    {
                        if (graphic != null)
                        {
                            record.getGraphics().add(graphic);
                            graphic = null;
                        }
                        sOption.getRecords().add(record);
                        record = null;
                    }
                    // MGRI first files the previous record, with its last graphic, into the
                    // current structural option, then starts a record whose id is the integer on
                    // this line.
                    record = new Record(Integer.parseInt(read(in)));
                }
                else if (key.equals("MGPV") || key.equals("MG3D") || key.equals("MGTR"))
                {
                    // Each MGPV, MG3D or MGTR line files the previous graphic into the current
                    // record and starts a new one, so these keys need an MGRI before them.
                    if (graphic != null)
                    {
                        record.getGraphics().add(graphic);
                    }
                    graphic = new GraphicOption(key, read(in));

                }
                else if (key.equals("MGX"))
                {
                    // MGX, MGY, MGZ and MGZR apply float values to the most recently started
                    // graphic.
                    graphic.setXOffset(Float.parseFloat(read(in)));
                }
                else if (key.equals("MGY"))
                {
                    graphic.setYOffset(Float.parseFloat(read(in)));
                }
                else if (key.equals("MGZ"))
                {
                    graphic.setZOffset(Float.parseFloat(read(in)));
                }
                else if (key.equals("MGZR"))
                {
                    graphic.setZRotation(Float.parseFloat(read(in)));
                }
                else
                {
                    // Any other key becomes a plain attribute of the part.
                    value = read(in);
                    result.addAttribute(new Attribute(key, value));
                }
            }
            key = read(in, '=');
        }

        if (closeWhenDone)
        {
            close();
        }

        return result;
    }

    @Override
    public SortedSet<String> getParts()
    {
        // Returns a sorted copy of the part index keys, so callers cannot change the index through
        // it.
        SortedSet<String> result = new TreeSet<String>();
        for (String key : partIndex.keySet())
        {
            result.add(key);
        }

        return result;
    }

    @Override
    public String getProductVersion()
    {
        return null;
    }

    @Override
    public String getProductName()
    {
        return productName;
    }

    @Override
    public String getProductCode()
    {
        return productCode;
    }

    /**
     * parseHeadder sets these from the header; getPart also uses the manufacturer code to prefix G
     * option attribute values.
     */
    private String manufacturerName;
    private String manufacturerCode;
    private Date created;

    @Override
    public String getManufacturerName()
    {
        return manufacturerName;
    }

    @Override
    public String getManufacturerCode()
    {
        return manufacturerCode;
    }

    @Override
    public Date getCreated()
    {
        return created;
    }

    @Override
    public boolean isAvailable(String type)
    {
        // Checks only the part index, so a name known only as a type reports false.
        return partIndex.get(type) != null;
    }

    @Override
    public boolean isClayModel()
    {
        return false;
    }

    @Override
    public HashMap<String, ArrayList<String>> getSortKeys()
    {
        return null;
    }

    @Override
    public void search(Map<TokenComparator, Map<String, String>> items) throws IOException {

    }
}
