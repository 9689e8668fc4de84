/*
 * Reads a catalog's sdb data file and idx index at construction, keeping the header fields and
 * both name-to-offset maps in memory, and leaves the data file closed for later lookups to open.
 * Each lookup seeks to a stored offset and tokenizes "KEY=value" lines until the token stream ends
 * or, for parts and types, the next block's opening key appears. Lookups open through openIfClosed
 * and close afterwards only if they opened the file, so search holds one open file across many
 * getPart calls. The product code and date given to the constructor only locate the files; the
 * getters return the header's values.
 */
package net.dalmedex.icebox.dataimport.sif;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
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

/**
 * Reads a catalog from a UTF-8 sdb data file and its idx index. The data file starts with the
 * encoding marker "utf8" (five bytes with its line end), then five header lines (manufacturer
 * name, manufacturer code, product name, product code, creation date dd/MM/yyyy), then the table
 * of contents and the part and type records as "KEY=value" lines. The index holds two 8-byte
 * offsets (start of the part entries, start of the type entries) and entries of a
 * length-prefixed name and an 8-byte offset into the data file. The files lie in
 * CATALOG_ROOT/dd-MM-yyyy/ named after the product code.
 */
public class SIFBroker
        extends SIFBasedDataFileBroker
        implements CatalogBroker
{
    private static Logger logger = Logger.getLogger(SIFBroker.class);

    private static final String ENCODING_MARKER = "utf8";
    /**
     * The header starts this many bytes in: the four marker characters plus one byte of line end.
     * parseHeader compares only the first four.
     */
    private static final int MARKER_LENGTH = 5;

    private File databaseFile;
    private File indexFile;
    /**
     * Byte offset just past the date line, set by parseHeader. getTableOfContents starts reading
     * here.
     */
    private long tocIndex;
    /**
     * Part and type names mapped to the offset of their block in the data file, filled once by
     * parseIndex. A name repeated in the index keeps its last offset.
     */
    private Map<String, Long> partIndex = new HashMap<String, Long>();
    private Map<String, Long> typeIndex = new HashMap<String, Long>();
    private String manufacturerName;
    private String manufacturerCode;
    private String productName;
    private String productCode;
    /**
     * Stays null when the header's date line does not parse as dd/MM/yyyy.
     */
    private Date created;

    /**
     * @param productCode The product whose files are read.
     * @param created The date of the product, which names its folder under the catalog root.
     */
    public SIFBroker(String productCode, Date created)
            throws IOException
    {
        databaseFile = getFile(productCode, created, ".sdb");
        indexFile = getFile(productCode, created, ".idx");
        // A missing file also fails canRead, so both files are checked before any parsing and the
        // constructor throws IllegalArgumentException rather than IOException.
        if (!databaseFile.canRead())
        {
            throw new IllegalArgumentException("Cannot read database file (" + databaseFile.getAbsolutePath() + ")");
        }
        if (!indexFile.canRead())
        {
            throw new IllegalArgumentException("Cannot read index file (" + indexFile.getAbsolutePath() + ")");
        }
        // Each parse step opens and closes its own file handle, so the broker comes out of the
        // constructor with in still null. The header overwrites productCode and created, and the
        // index is read after it.
        parseHeader();
        parseIndex();
    }

    private static File getFile(String productCode, Date created, String extension)
    {
        // A formatter is made on each call. For example, day 5 of month 7 names the folder 05-07
        // followed by the four-digit year.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        return new File(IceBoxApp.CATALOG_ROOT + "/" + dateFormatter.format(created) + "/" + productCode + extension);
    }

    /**
     * True when the product's sdb file exists and starts with the UTF-8 encoding marker.
     */
    public static boolean isUTF8(String productCode, Date created)
    {
        File file = getFile(productCode, created, ".sdb");
        if (!file.canRead())
        {
            return false;
        }
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(file, "r");
            // Only the four marker characters are read, so a file shorter than that returns false.
            byte[] bytes = new byte[ENCODING_MARKER.length()];
            if (raf.read(bytes) != bytes.length)
            {
                return false;
            }
            for (int i = 0; i < bytes.length; ++i)
            {
                // Each byte is cast to char, so only the exact lower-case ASCII bytes match, and
                // "UTF8" fails.
                if (ENCODING_MARKER.charAt(i) != (char) bytes[i])
                {
                    return false;
                }
            }
            return true;
        }
        catch (IOException e)
        {
            // Read failures are only logged at debug level and reported as false, the same as an
            // unreadable file.
            logger.debug("Could not read " + file, e);
            return false;
        }
        finally
        {
            // Closing in finally releases the file on each early return above as well.
            if (raf != null)
            {
                try
                {
                    raf.close();
                }
                catch (IOException e)
                {
                    logger.debug("Could not close " + file, e);
                }
            }
        }
    }

    @Override
    protected File getDatabaseFile()
    {
        return databaseFile;
    }

    private void parseHeader()
            throws IOException
    {
        RandomAccessFile raf = new RandomAccessFile(databaseFile, "r");
        try
        {
            byte[] marker = new byte[MARKER_LENGTH];
            // readFully throws EOFException when the file holds fewer than five bytes, and it
            // propagates out of the constructor.
            raf.readFully(marker);
            // The fifth byte, the marker's line end, is skipped without being checked.
            for (int i = 0; i < ENCODING_MARKER.length(); ++i)
            {
                if (ENCODING_MARKER.charAt(i) != (char) marker[i])
                {
                    throw new IOException("Data File (" + databaseFile.getAbsolutePath() + ") is not encoded in UTF-8");
                }
            }
            // readLine returns null once the file ends, so a truncated header leaves the later
            // fields null without an error.
            manufacturerName = readLine(raf);
            manufacturerCode = readLine(raf);
            productName = readLine(raf);
            productCode = readLine(raf);
            String date = readLine(raf);
            // Taken right after the five header lines, this is where the table of contents begins.
            tocIndex = raf.getFilePointer();
            try
            {
                // A null date line becomes "", which throws ParseException; trim drops spaces
                // around the date. The format is lenient by default, so an out-of-range day rolls
                // over into a later month rather than failing.
                created = new SimpleDateFormat("dd/MM/yyyy").parse(date == null ? "" : date.trim());
            }
            catch (ParseException e)
            {
                logger.debug("Invalid creation date in file " + databaseFile.getAbsolutePath());
            }
        }
        finally
        {
            raf.close();
        }
    }

    private void parseIndex()
            throws IOException
    {
        RandomAccessFile raf = new RandomAccessFile(indexFile, "r");
        try
        {
            // The whole index goes into one buffer sized by the file length. The (int) casts here
            // and below limit the index to what an int can address.
            ByteBuffer buffer = NativeBufferFactory.getInstance().createByteBuffer(NativeBufferFactory.FILE_IO, (int) raf.length());
            raf.getChannel().read(buffer);
            // rewind returns to position 0 for the two section offsets and leaves the limit at the
            // buffer's capacity.
            buffer.rewind();

            long partIndexStart = buffer.getLong();
            long typeIndexStart = buffer.getLong();

            buffer.position((int) partIndexStart);
            // Each part entry is a readString name and then an 8-byte data-file offset. For
            // example, name "A1" takes 4 + 2 + 8 = 14 bytes. Reading stops when the position lands
            // exactly on typeIndexStart or the buffer runs out.
            while ((buffer.position() != typeIndexStart) && (buffer.remaining() != 0))
            {
                String key = readString(buffer);
                partIndex.put(key, buffer.getLong());
            }
            buffer.position((int) typeIndexStart);
            // Type entries run to the buffer's limit, so everything after the part section is read
            // as types.
            while (buffer.remaining() != 0)
            {
                String key = readString(buffer);
                typeIndex.put(key, buffer.getLong());
            }
        }
        finally
        {
            raf.close();
        }
    }

    @Override
    public List<TableOfContents> getTableOfContents()
            throws IOException
    {
        // Items are held by id so that a later SL line can find its parent. A parent must come
        // before its children; otherwise the child is left unattached and ends up a root.
        Map<Integer, TableOfContents> map = new HashMap<Integer, TableOfContents>();
        List<TableOfContents> roots = new LinkedList<TableOfContents>();
        // True only when this call opened the file. A caller that opened it first, like search,
        // keeps it open.
        boolean closeWhenDone = openIfClosed();
        try
        {
            seek(inChannel, inputBuffer, tocIndex);
            TableOfContents item = null;
            TableOfContents.PartItem partItem = null;
            // "SL=4;2=Doors" is item 4, titled Doors, below item 2.
            Token token = new Token(readLine(inChannel, inputBuffer));
            while (!token.isEnd())
            {
                // Only SL, PN and PD keys are acted on, and every other line is passed over until
                // the end token.
                if (token.getKey().equals("SL"))
                {
                    String value = token.getValue();
                    int equals = value.indexOf('=');
                    // The split is on the first '=' only, so a header may itself contain '='.
                    // Without any '=', the whole value is ids and the header is empty: "7" gives
                    // item 7 titled "" with no parent.
                    String[] ids = (equals < 0 ? value : value.substring(0, equals)).split(";");
                    String header = equals < 0 ? "" : value.substring(equals + 1);
                    // A non-numeric id throws NumberFormatException out of the method, and finally
                    // still closes a file this call opened.
                    int id = Integer.parseInt(ids[0].trim());
                    item = new TableOfContents(id, header);
                    // A repeated id replaces the earlier item in the map, so later children and
                    // the root scan see only the newer one.
                    map.put(id, item);
                    // Only a list of exactly two ids links a parent. With three or more ids, none
                    // is linked.
                    if (ids.length == 2)
                    {
                        TableOfContents parent = map.get(Integer.parseInt(ids[1].trim()));
                        if (parent != null)
                        {
                            parent.getChildren().add(item);
                            item.setParent(parent);
                        }
                    }
                    // Clearing partItem keeps a PD that follows a new SL from describing the
                    // previous item's last part.
                    partItem = null;
                }
                else if (item != null && token.getKey().equals("PN"))
                {
                    // Reached only after some SL has set item, so PN lines ahead of the first SL
                    // are dropped. Each PN becomes the partItem that the following PD lines
                    // describe.
                    partItem = new TableOfContents.PartItem(token.getValue(), token.getValue());
                    item.getPartItems().add(partItem);
                }
                else if (partItem != null && token.getKey().equals("PD"))
                {
                    partItem.setDescription(token.getValue());
                }
                token = new Token(readLine(inChannel, inputBuffer));
            }
        }
        finally
        {
            if (closeWhenDone)
            {
                close();
            }
        }
        // Roots are gathered from the map after reading, so their order follows HashMap iteration,
        // not file order.
        for (TableOfContents tocItem : map.values())
        {
            if (tocItem.getParent() == null)
            {
                roots.add(tocItem);
            }
        }
        return roots;
    }

    @Override
    public Type getType(String typeName)
            throws IOException, MissingTypeException
    {
        // An unknown name returns null without opening the file. A known name whose block yields
        // no PO line throws MissingTypeException instead.
        Long index = typeIndex.get(typeName);
        if (index == null)
        {
            return null;
        }
        Type result = null;
        boolean closeWhenDone = openIfClosed();
        try
        {
            seek(inChannel, inputBuffer, index);
            Option option = null;
            Token token = new Token(readLine(inChannel, inputBuffer));
            while (!token.isEnd())
            {
                String key = token.getKey();
                String value = token.getValue();
                if (key.equals("PO"))
                {
                    if (result != null)
                    {
                        // The next type's block starts here.
                        break;
                    }
                    // Lines before the first PO are skipped because result is still null.
                    result = new Type(value);
                }
                else if (result != null)
                {
                    if (key.equals("ON"))
                    {
                        // Each ON starts a new option, and its ON value is also stored as the
                        // option's first attribute.
                        option = new Option(value);
                        option.getAttributes().add(new Attribute("ON", value));
                        result.addOption(option);
                    }
                    else if (option != null)
                    {
                        if (key.equals("SO"))
                        {
                            // With no else, an SO line both adds a required type and stays in the
                            // option's attributes.
                            option.addRequiredType(value);
                        }
                        option.getAttributes().add(new Attribute(key, value));
                    }
                    else
                    {
                        // Lines after PO but before the first ON belong to the type itself.
                        result.getAttributes().add(new Attribute(key, value));
                    }
                }
                token = new Token(readLine(inChannel, inputBuffer));
            }
        }
        finally
        {
            if (closeWhenDone)
            {
                close();
            }
        }
        // Reached when the indexed offset leads to no PO line before the token stream ends.
        if (result == null)
        {
            throw new MissingTypeException("Type[" + typeName + "] cannot be retrieved because it does not exist! Please notify data's source.");
        }
        return result;
    }

    @Override
    public Part getPart(String partName)
            throws IOException
    {
        // An unindexed name returns null without touching the file. An indexed block with no PN
        // line also returns null, since nothing throws for it.
        Long index = partIndex.get(partName);
        if (index == null)
        {
            return null;
        }
        Part result = null;
        boolean closeWhenDone = openIfClosed();
        try
        {
            seek(inChannel, inputBuffer, index);
            // Holds the last MGS value, such as "DEFAULTS" or "RECORDS", until MGS=END clears it
            // back to null.
            String state = null;
            Default pendingDefault = null;
            StructuralOption structuralOption = null;
            // Records and graphics are built line by line and attached only when a later MGRI,
            // graphic key or MGS=END closes them. Anything still pending when the block ends
            // without MGS=END is dropped.
            Record record = null;
            GraphicOption graphic = null;
            String question = null;
            Token token = new Token(readLine(inChannel, inputBuffer));
            while (!token.isEnd())
            {
                String key = token.getKey();
                String value = token.getValue();
                if (key.equals("PN"))
                {
                    if (result != null)
                    {
                        // The next part's block starts here.
                        break;
                    }
                    result = new Part(value);
                    result.addAttribute(new Attribute("PN", value));
                }
                else if (result == null)
                {
                    // Lines before the part's own PN line are not part of it.
                }
                else if (key.matches("^G[0-9]$"))
                {
                    // Only G0 to G9 match; "G10" falls through to a plain attribute. Key "G1" with
                    // value "Fabric" adds PartType Fabric on branch G1 and attribute
                    // G1=CAT_<manufacturerCode>_<productCode>_Fabric, with both codes taken from
                    // the header.
                    result.getOptions().add(new PartType(value, key));
                    result.addAttribute(new Attribute(key, "CAT_" + manufacturerCode + "_" + productCode + "_" + value));
                }
                else if (key.equals("MGS"))
                {
                    if (value.equals("END"))
                    {
                        // MGS=END flushes the open graphic into its record, the record into its
                        // table, and the table into the part under its table name.
                        if (structuralOption != null)
                        {
                            if (record != null)
                            {
                                if (graphic != null)
                                {
                                    record.getGraphics().add(graphic);
                                    graphic = null;
                                }
                                structuralOption.getRecords().add(record);
                                record = null;
                            }
                            result.getStructuralOptions().put(structuralOption.getTableName(), structuralOption);
                            structuralOption = null;
                        }
                        state = null;
                    }
                    else
                    {
                        // Any other MGS value opens a section. MGTN, MGRI and the graphic keys are
                        // handled whatever the state.
                        state = value;
                    }
                }
                else if (key.equals("MGT"))
                {
                    // An MGT outside the DEFAULTS and RECORDS sections is ignored.
                    if ("DEFAULTS".equals(state))
                    {
                        pendingDefault = new Default();
                        pendingDefault.setQuestion(value);
                    }
                    else if ("RECORDS".equals(state))
                    {
                        // The question is never cleared, so it carries over to later records and
                        // tables until the next MGT.
                        question = value;
                    }
                }
                else if (key.equals("MGV"))
                {
                    // A default is added only when its answer arrives, so an MGV with no preceding
                    // MGT is ignored.
                    if ("DEFAULTS".equals(state) && pendingDefault != null)
                    {
                        pendingDefault.setAnswer(value);
                        result.getDefaults().add(pendingDefault);
                        pendingDefault = null;
                    }
                    else if ("RECORDS".equals(state) && record != null && question != null)
                    {
                        record.addCondition(new Condition(question, value));
                    }
                }
                else if (key.equals("MGTN"))
                {
                    // A new MGTN replaces any table not yet closed by MGS=END, and that table is
                    // dropped.
                    structuralOption = new StructuralOption(value);
                }
                else if (key.equals("MGRI"))
                {
                    // An MGRI closes the previous record into the current table before starting
                    // the next. A pending record with no table is discarded.
                    if (record != null && structuralOption != null)
                    {
                        if (graphic != null)
                        {
                            record.getGraphics().add(graphic);
                            graphic = null;
                        }
                        structuralOption.getRecords().add(record);
                    }
                    // A non-numeric MGRI value throws NumberFormatException out of getPart.
                    record = new Record(Integer.parseInt(value.trim()));
                }
                else if (key.equals(GraphicOption.GRAPHIC_2D) || key.equals(GraphicOption.GRAPHIC_3D)
                        || key.equals(GraphicOption.GRAPHIC_CHILD_REFERENCE))
                {
                    // Each new graphic key closes the previous graphic into the current record.
                    // Without a record, the previous graphic is dropped.
                    if (graphic != null && record != null)
                    {
                        record.getGraphics().add(graphic);
                    }
                    graphic = new GraphicOption(key, value);
                }
                else if (key.equals("MGX") && graphic != null)
                {
                    // With no graphic open, MGX, MGY, MGZ and MGZR fall through to the last branch
                    // and become plain part attributes. A non-numeric value throws
                    // NumberFormatException.
                    graphic.setXOffset(Float.parseFloat(value.trim()));
                }
                else if (key.equals("MGY") && graphic != null)
                {
                    graphic.setYOffset(Float.parseFloat(value.trim()));
                }
                else if (key.equals("MGZ") && graphic != null)
                {
                    graphic.setZOffset(Float.parseFloat(value.trim()));
                }
                else if (key.equals("MGZR") && graphic != null)
                {
                    graphic.setZRotation(Float.parseFloat(value.trim()));
                }
                else
                {
                    // Every remaining key is kept as a part attribute, including the MGS-section
                    // keys not matched above.
                    result.addAttribute(new Attribute(key, value));
                }
                token = new Token(readLine(inChannel, inputBuffer));
            }
        }
        finally
        {
            if (closeWhenDone)
            {
                close();
            }
        }
        return result;
    }

    /**
     * Returns whether this call opened the file. Callers close in finally only when it did, so
     * nested calls share one open file.
     */
    private boolean openIfClosed()
            throws IOException
    {
        if (in == null)
        {
            open();
            return true;
        }
        return false;
    }

    @Override
    public SortedSet<String> getParts()
    {
        // A new sorted copy, so names come in natural String order and changing the set leaves the
        // index untouched.
        return new TreeSet<String>(partIndex.keySet());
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

    @Override
    public String getProductVersion()
    {
        // No version is read from the header, so this is always null.
        return null;
    }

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
    public boolean isClayModel()
    {
        return false;
    }

    @Override
    public boolean isAvailable(String partName)
    {
        return partIndex.containsKey(partName);
    }

    @Override
    public HashMap<String, ArrayList<String>> getSortKeys()
    {
        // Callers get null here, not an empty map.
        return null;
    }

    /**
     * Adds to the map of each enabled comparator every part whose value of the comparator's
     * token matches, as part name to value.
     */
    @Override
    public void search(Map<TokenComparator, Map<String, String>> items)
            throws IOException
    {
        // Disabled comparators are filtered out once, and with none enabled the file is never
        // opened.
        List<TokenComparator> enabled = new ArrayList<TokenComparator>();
        for (TokenComparator comparator : items.keySet())
        {
            if (comparator.isEnabled())
            {
                enabled.add(comparator);
            }
        }
        if (enabled.isEmpty())
        {
            return;
        }
        // Opening once here lets each getPart below reuse the same file instead of opening and
        // closing it per part.
        boolean closeWhenDone = openIfClosed();
        try
        {
            // Every indexed part is read in full, in sorted name order, so the cost grows with the
            // whole catalog.
            for (String partName : getParts())
            {
                Part part = getPart(partName);
                if (part == null)
                {
                    continue;
                }
                for (TokenComparator comparator : enabled)
                {
                    String value = part.getAttributeValue(comparator.getToken(), null);
                    if (comparator.matches(value))
                    {
                        // Every enabled comparator came from the key set of items, so get finds
                        // its map; a part name already in that map is overwritten.
                        items.get(comparator).put(partName, value);
                    }
                }
            }
        }
        finally
        {
            if (closeWhenDone)
            {
                close();
            }
        }
    }
}
