package net.lanmerex.icelib.main.DXFUtilities;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;

import org.apache.log4j.Logger;

/**
 * This class is used to read data from a dxf file.
 *
 */
public abstract class ParseDXF implements CommandInterator {
    /**
     * Bit 1 of an ATTRIB/ATTDEF code 70 flag. When it is set and no code 60 is present, the tag is
     * read as invisible.
     */
    private static final int INVISIBLE_MASK = 0x1;
    private static Logger logger = Logger.getLogger(ParseDXF.class);
    protected static String version = "$Revision$";
    /**
     * Group code 0 starts every section, table record and entity. Each reader stops when it sees
     * one and leaves it in the shared buffers.
     */
    private static final int LABEL = 0;
    private static final int NAME = 2;
    /**
     * Compared exactly against layer flags (code 70), and used as the closed type passed to
     * addLWPolyLine.
     */
    protected static final int CLOSED = 1;
    public static boolean VERBOSE = false;
    private BufferedReader reader;
    private Solution solution;
    /**
     * This is the scratch solution that will be used to import the dxf file in to.
     */
    protected Solution dxfSolution = new Solution(Solution.typeObjectByName("SolutionType"));
    protected BlockEntity blockEntity;
    protected HashMap<String, BlockEntity> blocks = new HashMap();
    protected HashMap<String, BlockEntity> missingBlocks = new HashMap();
    /**
     * An estimate built from line lengths, used only for the progress display.
     */
    private long bytesRead = 0;
    private long fileLength = 0;
    /**
     * Once true, readPair returns false on every call, which unwinds every nested reading loop at
     * once.
     */
    private boolean done = false;
    private CommandModule commandModule;
    private long startTime;
    private long endTime;
    /**
     * DXF reading can canceled on a per file basis.
     * Use this to stop execution and clean up when canceled.
     */
    protected boolean canceled = false;
    /**
     * Keeps track of the layers that will not be imported as a Vector of string objects.
     */
    protected Vector<String> layersNotToImportVector = new Vector();
    private int blockCount;
    protected int insertCount;
    protected int arcCount;
    protected int lineCount;
    protected int textCount;
    private int circleCount;
    protected int lwPolyLineCount;
    private int layersCount;
    /**
     * This keeps a stat of how many blocks were read without a block name.
     */
    private int invalidBlocks = 0;
    private String dxfFileVersion;
    private DXFFile file;
    private Unit unit;

    /**
     * Static, so the value set by getDXFSolution applies to every parser instance. It is compared
     * against lengths after unit scaling.
     */
    private static float MIN_LINE_LENGTH = 0.0002f;

    Point3f bip = new Point3f();

    /**
     * Create a DXFReader for the inputted dxf file. Open up the reader for the file.
     * @param file the dxf file that will be processed.
     * @param solution The solution that the dxf file will be imported into.
     * @param commandModule
     * @throws FileNotFoundException
     * @throws IOException
     */
    public ParseDXF(DXFFile file, Solution solution, CommandModule commandModule) throws FileNotFoundException, IOException {
        this.file = file;
        unit = file.getUnit();
        reader = new BufferedReader(new FileReader(file.getFile()));
        this.solution = solution;
        this.commandModule = commandModule;
    }

    /**
     * Create a parser without an input file, using inches as the unit.
     * @param solution
     * @param commandModule
     */
    public ParseDXF(Solution solution, CommandModule commandModule) {
        // reader and file stay unset in this constructor.
        unit = Unit.inch;
        this.solution = solution;
        this.commandModule = commandModule;
    }

    public float getMinLineLength() {
        return MIN_LINE_LENGTH;
    }

    /**
     * Read in the code and value pair from the dxf file this is being parsed.
     * @param reader This is the reader for the dxf file.
     * @param code This will store the code from the dxf file.
     * @param value This will store the value from the dxf file.
     * @return Returns false when it fails.
     */
    private boolean readPair(BufferedReader reader, StringBuffer code, StringBuffer value) {
        boolean result = false;
        String currentCode = null;
        String currentValue = null;
        if (!done) {
            try {
                currentCode = reader.readLine();
                currentValue = reader.readLine();
            } catch (IOException e) {
                logger.error("Could not read from DXF file", e);
                closeDXFFile();
                return false;
            }
            if (currentCode != null) {
                // Two characters per line are added for the line terminator, so this is an
                // estimate of the position, used only for progress.
                bytesRead += currentCode.length() + 2;
                IceProgressManager.updateProgressStatus((int)bytesRead, IceProgressManager.ICEProgressStatusOwnerID.LOAD_DXF);
                // A code line without a value line returns false here without setting done.
                if (currentValue == null) return false;
                bytesRead += currentValue.length() + 2;
                code.replace(0, code.length(), currentCode.trim());
                String codeString = code.substring(0).trim();
                int codeNum = -1;
                try {
                    codeNum = Integer.parseInt(codeString);
                } catch (NumberFormatException e) {
                    // A non-numeric code marks the file invalid, which closes it and sets
                    // canceled.
                    return invalidFile("Error in code: " + codeString);
                }
                // The 0/EOF pair ends reading; value keeps its previous content.
                if (codeNum == LABEL && currentValue.trim().equalsIgnoreCase("EOF")) {
                    done = true;
                    return false;
                }
                value.replace(0, value.length(), currentValue.trim());
                result = true;
            }
            //end of the file was reached, stop reading.
            if (currentValue == null || currentCode == null) {
                currentValue = null;
                result = false;
                done = true;
            }
        }
        return result;
    }

    /**
     * Log the fact that the file is invalid.
     * @param why The reason the file was invalid.
     * @return
     */
    private boolean invalidFile(String why) {
        logger.error("Invalid dxf file: " + file.toString() + " (" + why + ")");
        // canceled stops the entity loops and makes showDXFStatistics report only the
        // cancellation.
        this.canceled = true;
        // Closing sets done, so every caller up the stack sees readPair fail next.
        closeDXFFile();
        return false;
    }

    /**
     * This method will eventually call the add method for each specific child.
     *
     * @param fileSize
     */
    public void readDXF(long fileSize) {
        IceProgressManager.startProgressStatus("Loading DXF...", (int) fileSize, IceProgressManager.ICEProgressStatusOwnerID.LOAD_DXF);
        fileLength = fileSize;
        // With no unit nothing is read, but the file is still closed and the status window hidden.
        if (unit != null) {
            StringBuffer code = new StringBuffer();
            StringBuffer value = new StringBuffer();

            startTime = System.currentTimeMillis();
            // In practice this loop runs once, because readSection keeps reading to the end of the
            // file.
            while (readPair(reader, code, value)) {
                if (Integer.parseInt(code.substring(0)) == 0) {
                    if (value.substring(0).equalsIgnoreCase("SECTION")) {
                        readSection(reader, code, value);
                        IceProgressManager.updateProgressStatus((int)bytesRead, IceProgressManager.ICEProgressStatusOwnerID.LOAD_DXF);
                    } else {
                        invalidFile("Expected SECTION got '" + value + "'");
                        break;
                    }
                } else {
                    invalidFile("Expected LABEL(0) got '" + code + "'");
                    break;
                }
            }
        }

        closeDXFFile();
        IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.LOAD_DXF);
    }

    /**
     * This is used to read in a section of the dxf file.
     */
    private void readSection(BufferedReader reader, StringBuffer code, StringBuffer value) {
        // This runs until readPair fails, not until ENDSEC. After each section reader returns at
        // its ENDSEC, the following 0/SECTION is passed over and the next 2/name pair starts the
        // next section, so one call handles the rest of the file.
        while (readPair(reader, code, value)) {
            if (Integer.parseInt(code.substring(0)) == NAME) {
                if (value.substring(0).equalsIgnoreCase("ENTITIES")) {
                    readEntities(reader, code, value);
                } else if (value.substring(0).equalsIgnoreCase("HEADER")) {
                    readHeader(reader, code, value);
                } else if (value.substring(0).equalsIgnoreCase("TABLES")) {
                    readTables(reader, code, value);
                } else if (value.substring(0).equalsIgnoreCase("BLOCKS")) {
                    readBlocks(reader, code, value);
                } else {
                    readGenericSection(reader, code, value); //A section we don't know anything about.
                }
            }
        }
    }

    /**
     * Reads each of the tables in this section.
     * @param reader
     * @param code
     * @param value
     * @return
     */
    private boolean readTables(BufferedReader reader, StringBuffer code, StringBuffer value) {
        boolean getNext = readPair(this.reader, code, value);

        while ((Integer.parseInt(code.substring(0)) != LABEL || !value.substring(0).equalsIgnoreCase("ENDSEC")) && getNext) {
            int label = -1;
            String name = "";

            label = Integer.parseInt(code.substring(0));
            name = value.substring(0);
            if (label == LABEL && name.equalsIgnoreCase("TABLE")) {
                // readTable returns with 0/ENDTAB in the buffers; the following read moves past
                // it.
                readTable(reader, code, value); //this will read in each table
            }

            getNext = readPair(this.reader, code, value);
        }
        return getNext;
    }

    /**
     * Reads each record in the table.
     * @param reader
     * @param code
     * @param value
     */
    private void readTable(BufferedReader reader, StringBuffer code, StringBuffer value) {
        boolean getNext = readPair(this.reader, code, value);

        while ((Integer.parseInt(code.substring(0)) != LABEL || !value.substring(0).equalsIgnoreCase("ENDTAB")) && getNext) {
            int label = -1;
            String name = "";
            label = Integer.parseInt(code.substring(0));
            name = value.substring(0);
            // readLayer stops at any code 0, either the next record's start or 0/ENDTAB, and
            // leaves it in the buffers for this check.
            getNext = readLayer(reader, code, value);
        }
    }
    /**
     * Reads in each layer from the table.
     * 2 - layer name
     * 6 - line type
     * 62 - color number
     * 70 - Integer describing the attributes of the layer.
     * 0 - marks the end of the record
     * @param reader
     * @param code
     * @param value
     * @return
     */
    private boolean readLayer(BufferedReader reader, StringBuffer code, StringBuffer value) {
        int code1 = 0;
        String layerName = null;
        int attributeFlags = -1; //70

        int color = -9999; //62

        String lineType = null; //6

        int layerInfoCount = 0;
        boolean getNext = readPair(this.reader, code, value);

        // Stops at the code 0 that starts the next record. The break below can also end it early;
        // the next call from readTable then reads the remaining pairs of the same record.
        while (Integer.parseInt(code.substring(0)) != LABEL && getNext) {
            int codeNumber = Integer.parseInt(code.substring(0));
            String valueWord = value.substring(0);
            switch (codeNumber) {
                case 2:
                    //layer name
                    if (valueWord.equalsIgnoreCase("0")) {
                        layerName = "None";
                    } else if (valueWord.indexOf('*') == -1) {
                        layerName = valueWord;
                    }

                    layerInfoCount++;
                    break;
                case 6:
                    //line type
                    lineType = valueWord;
                    break;
                case 62:
                    //color number
                    color = Integer.parseInt(valueWord);
                    layerInfoCount++;
                    break;
                case 70:
                    //flag
                    attributeFlags = Integer.parseInt(valueWord);
                    layerInfoCount++;
                    break;
                default:
                //do nothing
            }
            // The decision is made as soon as name, flags, color and line type have all been seen,
            // in whatever order they arrive.
            if (layerName != null && attributeFlags != -1 && color != -9999 && lineType != null) {
                int numOfExpectedVars = 3; //this is the layer name, flag, and color. line type is not included.

                // A negative color (layer off in DXF) or flags of exactly 1 puts the name on the
                // exclusion list. Flag values that combine bit 1 with other bits do not.
                if (color < 0 || attributeFlags == CLOSED) { //add per layer specs here.
                    //do not add the layer then.
                    code1 = 0;
                    layersNotToImportVector.add(layerName);
                    layerInfoCount = 0;
                    layerName = null;
                    attributeFlags = -1;
                    color = -9999;
                    lineType = null;
                    // Leaves the while loop, not a switch, without reading the next pair.
                    break;
                }
                //all of the checks are good if we made it here. Add the layer and reset the variables.
                layersCount++;
                layerName = null;
                attributeFlags = -1;
                color = -9999;
                layerInfoCount = 0;
            }
            getNext = readPair(this.reader, code, value);
        }
        return getNext;
    }

    /*Header reading stuff*/
    private boolean readHeader(BufferedReader reader, StringBuffer code, StringBuffer value) {
        boolean getNext = readPair(this.reader, code, value);

        while ((Integer.parseInt(code.substring(0)) != LABEL || !value.substring(0).equalsIgnoreCase("ENDSEC")) && getNext) {
            String defaultEncoding = "None";
            int codeNumber = -1;
            String codeDescription = "";

            codeNumber = Integer.parseInt(code.substring(0));
            codeDescription = value.substring(0);
            switch (codeNumber) {
                case 9:
                    //Header variable
                    if (codeDescription.equalsIgnoreCase("$ACADVER")) {
                        // The $ACADVER value follows as its own pair with code 1; any other code
                        // there is ignored.
                        if (readPair(this.reader, code, value)) {
                            int codeNum2 = Integer.parseInt(code.substring(0));
                            String valful2 = value.substring(0);
                            if (codeNum2 == 1) {
                                dxfFileVersion = valful2;
                            }
                        }
                    }
                    break;
                default:
                    //do nothing.
            }
            getNext = readPair(this.reader, code, value);
        }
        return getNext;
    }

    private boolean readEntities(BufferedReader reader, StringBuffer code, StringBuffer value) {
        boolean getNext = readPair(reader, code, value);

        // Entity readers are not followed by a read here. Each one stops at the next code 0 and
        // leaves it in the buffers, so the next pass dispatches on it directly. Only non-label
        // pairs are skipped with an explicit read.
        while ((Integer.parseInt(code.substring(0)) != LABEL || !value.substring(0).equalsIgnoreCase("ENDSEC")) && getNext) {
            int label = -1;
            String name = "";

            label = Integer.parseInt(code.substring(0));
            name = value.substring(0);
            if (label == LABEL) { //possible entity here; each reader stops at the next label
                if (name.equalsIgnoreCase("LINE")) {
                    readLine(reader, code, value);
                } else if (name.equalsIgnoreCase("ARC")) {
                    readArc(reader, code, value);
                } else if (name.equalsIgnoreCase("CIRCLE")) {
                    readCircle(reader, code, value);
                } else if (name.equalsIgnoreCase("TEXT")) {
                    readText(reader, code, value);
                } else if (name.equalsIgnoreCase("POINT")) {
                    readPoint(reader, code, value);
                } else if (name.equalsIgnoreCase("ATTRIB")) {
                    readTag(reader, code, value, true);
                } else if (name.equalsIgnoreCase("ATTDEF")) {
                    readTag(reader, code, value, false);
                } else if (name.equalsIgnoreCase("3DFACE")) {
                    read3DFace(reader, code, value);
                } else if (value.substring(0).equalsIgnoreCase("POLYLINE")) {
                    readPolyLine(reader, code, value);
                } else if (value.substring(0).equalsIgnoreCase("LWPOLYLINE")) {
                    readLWPolyline(reader, code, value);
                } else if (name.equalsIgnoreCase("ENDBLK")) { //Block is being processed and must be closed.
                    return getNext;
                } else if (value.substring(0).equalsIgnoreCase("INSERT")) {
                    insertBlocks(reader, code, value);
                } else {
                    readUnknownEntity(reader, code, value); //Just read the entity we don't know anything that it is.
                }
                getNext = !done;
            } else {
                getNext = readPair(reader, code, value);
            }
        }
        return getNext;
    }

    /**
     * Read in the blocks section.
     * @param reader
     * @param code
     * @param value
     */
    public void readBlocks(BufferedReader reader, StringBuffer code, StringBuffer value) {
        boolean getNext = readPair(reader, code, value);
        while ((Integer.parseInt(code.substring(0)) != LABEL || !value.substring(0).equalsIgnoreCase("ENDSEC")) && getNext) {
            // Matches the value alone, whatever its code.
            if (value.substring(0).equalsIgnoreCase("BLOCK")) {
                readBlock(reader, code, value);
            }
            getNext = readPair(reader, code, value);
        }
    }
    /**
     * Read in a block from the dxf file.
     * @param reader
     * @param code
     * @param value
     */
    public void readBlock(BufferedReader reader, StringBuffer code, StringBuffer value) {
        boolean getNext = readPair(reader, code, value);
        String blockName = "";
        boolean hasKids = true;

        // hasKids turns false only for a block without a name, which abandons that block.
        // readBlocks then skips ahead to the next BLOCK value.
        while (!((Integer.parseInt(code.substring(0)) == LABEL && value.substring(0).equalsIgnoreCase("ENDBLK")) || (!getNext)) &&
                !canceled && hasKids) {
            int label = -1;
            double x = -123456789.123;
            double y = -123456789.123;
            double z = -123456789.123;

            Point3f geomDim = new Point3f();

            label = Integer.parseInt(code.substring(0)); //finds the value label.

            switch (label) {
                // Reads up to the base point z (code 30) or the next code 0. The base point is
                // kept in file units, not multiplied by the unit factor.
                case 2: //block name
                    blockName = value.substring(0);
                    while (Integer.parseInt(code.substring(0)) != LABEL) { //read until the base point is reached
                        readPair(reader, code, value);
                        boolean stopReading = false;
                        label = Integer.parseInt(code.substring(0));
                        switch (label) {
                            case 10:
                                geomDim.x = Float.parseFloat(value.substring(0));
                                break;
                            case 20:
                                geomDim.y = Float.parseFloat(value.substring(0));
                                break;
                            case 30:
                                geomDim.z = Float.parseFloat(value.substring(0));
                                stopReading = true;
                                break;
                            default:
                        }
                        if (stopReading) {
                            break;
                        }
                    }
                    //Parse the entities belonging to this block.
                    hasKids = readBlock(blockName, reader, code, value, geomDim);
                    break;
                default:
                    getNext = readPair(reader, code, value);
            }
        }
    }
    /**
     * This evaluates the block and makes an ice block for it.
     * @param blockName
     * @param reader
     * @param code
     * @param value
     * @param blockBasePoint
     * @return
     */
    private boolean readBlock(String blockName, BufferedReader reader, StringBuffer code, StringBuffer value, Point3f blockBasePoint) {
        // A nameless block is counted as invalid and its contents are not read here.
        if (blockName.length() == 0) {
            invalidBlocks++;
            return false;
        }

        TypeObject iceBlockType = Solution.typeObjectByName("DXFBlockType");
        blockEntity = new BlockEntity(blockName, iceBlockType);

        Point3f origin = new Point3f();
        float rotation = 0;
        int color = 0;

        boolean getNext = readPair(reader, code, value);
        // readEntities leaves 0/ENDBLK in the buffers, which ends this loop.
        while ((Integer.parseInt(code.substring(0)) != LABEL || !value.substring(0).equalsIgnoreCase("ENDBLK")) &&
                getNext) {
            int label;

            label = Integer.parseInt(code.substring(0));
            switch (label) {
                // Origin, rotation and color are taken as raw file values; the origin is not
                // unit-scaled.
                case 10:
                    //x origin
                    origin.x = Float.parseFloat(value.substring(0));
                    break;
                case 20:
                    //y origin
                    origin.y = Float.parseFloat(value.substring(0));
                    break;
                case 30:
                    //z origin
                    origin.z = Float.parseFloat(value.substring(0));
                    break;
                case 50:
                    //rotation (degrees)
                    rotation = Float.parseFloat(value.substring(0));
                    break;
                case 62:
                    //color number
                    color = Integer.parseInt(value.substring(0));
                    break;
                default:
                //do nothing
            }
            // addBlock receives the base point from the BLOCK header, not the origin read in this
            // loop.
            addBlock(blockBasePoint, blockName);
            //read the geometry inside of the block.
            getNext = readEntities(reader, code, value);
        }
        //set the origin, rotation, and color value of the block.
        blockEntity.setBasePoint(origin);
        blockEntity.setRotation(rotation);
        blockEntity.setColor(color);

        // Only blocks with at least one child are stored and counted; empty ones still return
        // true.
        if (blockEntity.getChildCount() > 0) {
            // Matching names are collected first and removed after the loop, since removing from
            // the map while iterating its key set would throw ConcurrentModificationException.
            Vector removeBlocks = new Vector();
            Set blockSet = missingBlocks.keySet();
            for (Iterator<String> i = blockSet.iterator(); i.hasNext();) {
                String bName = i.next();
                if (bName.equals(blockName)) {
                    // Each earlier entry for this name in missingBlocks is merged with the real
                    // block. The entry in blocks is dropped and replaced below.
                    missingBlocks.get(bName).mergeWithBlock(blockEntity);
                    blocks.remove(blockName);
                    removeBlocks.add(bName);
                }
            }
            for (int i = 0; i < removeBlocks.size(); i++) {
                missingBlocks.remove(removeBlocks.get(i));
            }
            blockEntity.solve();
            // A clone is stored and blockEntity is cleared below, so the next block starts from a
            // fresh entity. A later block with the same name replaces this one.
            BlockEntity newBlockEntity = (BlockEntity) blockEntity.clone();

            blocks.put(blockName, newBlockEntity);
            blockCount++;
        }
        resetCurrDXFBlock();
        blockEntity = null;
        rotation = 0;
        origin.set(0, 0, 0);
        return true;
    }

    protected void resetCurrDXFBlock() {
    //do nothing
    }

    /**
     * Used to add the block geometry to the canvas's block.
     */
    public abstract void addBlock(Point3f bip, String blockName);

    /**
     * Reads one INSERT entity up to the next code 0. Only the insertion point is multiplied by the
     * unit factor; scales, rotation (degrees) and extrusion are passed as read. Scales default to
     * 1 and the extrusion to (1, 1, 1) when their codes are absent.
     */
    private void insertBlocks(BufferedReader reader, StringBuffer code, StringBuffer value) {
        String blockName = "";
        Point3f origin = new Point3f();
        String layerName = null;

        float rotate = 0;

        float scale_x = 1;
        float scale_y = 1;
        float scale_z = 1;

        float planeUp_x = 1;
        float planeUp_y = 1;
        float planeUp_z = 1;
        int color = 0;

        boolean getNext = readPair(reader, code, value);

        while (Integer.parseInt(code.substring(0)) != LABEL && getNext) {
            float x = -123456789.123f;
            float y = -123456789.123f;
            float z = -123456789.123f;

            int label = Integer.parseInt(code.substring(0));

            switch (label) {
                case 2:
                    //block name
                    blockName = value.substring(0);
                    break;
                case 8:
                    //layer name
                    layerName = value.substring(0);
                    break;
                case 10:
                    //x origin
                    x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    origin.x = x;
                    break;
                case 20:
                    //y origin
                    y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    origin.y = y;
                    break;
                case 30:
                    //z origin
                    z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    origin.z = z;
                    break;
                case 41:
                    //scale x
                    scale_x = Float.parseFloat(value.substring(0));
                    break;
                case 42:
                    //scale y
                    scale_y = Float.parseFloat(value.substring(0));
                    break;
                case 43:
                    //scale z
                    scale_z = Float.parseFloat(value.substring(0));
                    break;
                case 50:
                    //rotate
                    rotate = Float.parseFloat(value.substring(0));
                    break;
                case 62:
                    //color
                    color = Integer.parseInt(value.substring(0));
                    break;
                case 210:
                    //up plane x
                    planeUp_x = Float.parseFloat(value.substring(0));
                    break;
                case 220:
                    //up plane y
                    planeUp_y = Float.parseFloat(value.substring(0));
                    break;
                case 230:
                    //up plane z
                    planeUp_z = Float.parseFloat(value.substring(0));
                    break;
                default: //do nothing
            }
            getNext = readPair(reader, code, value);
        }

        // Called even when no block name was read, with an empty name.
        addBlockReference(origin, rotate, scale_x, scale_y, scale_z, blockName, layerName, planeUp_x, planeUp_y, planeUp_z);
    }

    public abstract void addBlockReference(Point3f refPoint, float rotate, float scale_x, float scale_y, float scale_z, String blockName, String layerName, float planeUp_x, float planeUp_y, float planeUp_z);

    /**
     * Called when we encounter a section that we don't currently support.
     * @param reader
     * @param code
     * @param value
     */
    private void readGenericSection(BufferedReader reader, StringBuffer code, StringBuffer value) {
        boolean getNext = readPair(reader, code, value);
        while ((Integer.parseInt(code.substring(0)) == 0 && value.substring(0).equalsIgnoreCase("ENDSEC")) && getNext) {
            getNext = readPair(reader, code, value);
        }
    }

    private void readLine(BufferedReader reader, StringBuffer code, StringBuffer value) {
        Point3f p1 = new Point3f();
        Point3f p2 = new Point3f();

        boolean getNext = readPair(reader, code, value);
        String layerName = null;
        int color = 0;

        while (Integer.parseInt(code.substring(0)) != LABEL && getNext && !canceled) {
            int label = Integer.parseInt(code.substring(0));
            switch (label) {
                case 8:
                    //layer name
                    layerName = value.substring(0);
                    break;
                case 10:
                    //x1
                    p1.x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 11:
                    //x2
                    p2.x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 20:
                    //y1
                    p1.y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 21:
                    //y2
                    p2.y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 30:
                    //z1
                    p1.z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 31:
                    //z2
                    p2.z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 62:
                    //color number
                    color = Integer.parseInt(value.substring(0));
                    break;
                default:
                //do nothing
            }
            getNext = readPair(reader, code, value);
        }
        
        //any line that is too small is not imported
        double length = MathUtilities.calculateLength(p1, p2);
        // Lines shorter than the minimum, measured after unit scaling, are dropped. With the
        // default 0.0002, a line from (0,0,0) to (0.0001,0,0) is not added.
        if (Math.abs(length) >= MIN_LINE_LENGTH) {
            addLine(p1, p2, layerName);
        }
    }

    private void readPoint(BufferedReader reader, StringBuffer code, StringBuffer value) {

        Point3f p1 = new Point3f();
        Point3f p2 = new Point3f();

        boolean getNext = readPair(reader, code, value);

        String layerName = null;
        int color = 0;

        while (Integer.parseInt(code.substring(0)) != LABEL && getNext && !canceled) {
            int label = Integer.parseInt(code.substring(0));
            switch (label) {
                case 8:
                    //layer name
                    layerName = value.substring(0);
                    break;
                case 10:
                    //x1
                    p1.x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 20:
                    //y1
                    p1.y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 30:
                    //z1
                    p1.z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                default:
                //do nothing
            }
            getNext = readPair(reader, code, value);
        }
        // A point becomes a tiny diagonal line from p1 to p1 plus MIN_LINE_LENGTH on each axis.
        // With the default 0.0002 its length is about 0.000346 (0.0002 × √3), above the minimum.
        p2.x = p1.x + MIN_LINE_LENGTH;
        p2.y = p1.y + MIN_LINE_LENGTH;
        p2.z = p1.z + MIN_LINE_LENGTH;

        addLine(p1, p2, layerName);
    }

    public abstract void addLine(Point3f p1, Point3f p2, String layerName);

    private void readUnknownEntity(BufferedReader reader, StringBuffer code, StringBuffer value) {
        boolean getNext = readPair(reader, code, value);
        int label = Integer.parseInt(code.substring(0));
        String name = value.substring(0);

        // Consumes the entity's pairs and stops with the next code 0 in the buffers.
        while (label != LABEL && getNext) {
            getNext = readPair(reader, code, value);
            label = Integer.parseInt(code.substring(0));
        }
    }

    /**
     * Shared by ATTRIB (readAttrib true) and ATTDEF (false); only ATTDEF passes the prompt (code
     * 3) on.
     */
    private void readTag(BufferedReader reader, StringBuffer code, StringBuffer value, boolean readAttrib) {
        Point3f startPoint = new Point3f();
        float height = 0;
        String tagType = "";
        String tagData = "";
        String tagPrompt = "";
        float rotation = 0;
        // -1 means no code 60 was seen.
        int invisible = -1;

        boolean getNext = readPair(reader, code, value);

        String layerName = null;
        int color = 0;
        // Defaults to 1, so a tag with neither code 60 nor code 70 is read as invisible.
        int flags = 1;

        while (Integer.parseInt(code.substring(0)) != LABEL && getNext && !canceled) {
            int label = Integer.parseInt(code.substring(0));
            switch (label) {
                case 1:
                    //label data
                    tagData = value.substring(0);
                    break;
                case 2:
                    //tag id
                    tagType = value.toString().trim();
                    break;
                case 3:
                    //prompt
                    tagPrompt = value.toString().trim();
                    break;
                case 8:
                    //layer name
                    layerName = value.substring(0);
                    break;
                case 10:
                    //x1
                    startPoint.x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 20:
                    //y1
                    startPoint.y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 30:
                    //z1
                    startPoint.z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 40:
                    //Text height
                    height = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 50:
                    //rotation
                    rotation = Float.parseFloat(value.substring(0));
                    break;
                case 60:
                    invisible = Integer.parseInt(value.substring(0));
                    break;
                case 70:
                    flags = Integer.parseInt(value.substring(0));
                    break;
                default:
                //do nothing
            }
            getNext = readPair(reader, code, value);
        }
        int text_alignment = 0;

        boolean visible = true;

        // Code 60 wins when present: 0 is visible, anything else invisible. Otherwise bit 1 of
        // code 70 decides: flags 9 is invisible, flags 8 visible.
        if (invisible != -1) {
            visible = invisible == 0;
        } else {
            visible = (flags & INVISIBLE_MASK) != 1;
        }

        if (readAttrib) {
            addTag(startPoint, rotation, height, tagData, layerName, visible, tagType);
        } else {
            addTag(startPoint, rotation, height, tagData, layerName, visible, tagType, tagPrompt);
        }
    }

    public abstract void addTag(Point3f startPoint, float rotation, float height, String data, String layerName, boolean visible, String tagId, String tagPrompt);
    public abstract void addTag(Point3f startPoint, float rotation, float height, String data, String layerName, boolean visible, String tagId);

    private void readText(BufferedReader reader, StringBuffer code, StringBuffer value) {
        Point3f startPoint = new Point3f();
        float height = 0;
        String textData = "";
        float rotation = 0;

        boolean getNext = readPair(reader, code, value);

        String layerName = null;

        while (Integer.parseInt(code.substring(0)) != LABEL && getNext && !canceled) {
            int label = Integer.parseInt(code.substring(0));
            switch (label) {
                case 1:
                    //text data
                    textData = value.substring(0);
                    break;
                case 8:
                    //layer name
                    layerName = value.substring(0);
                    break;
                case 10:
                    //x1
                    startPoint.x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 20:
                    //y1
                    startPoint.y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 30:
                    //z1
                    startPoint.z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 40:
                    //Text height
                    height = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 50:
                    //rotation
                    rotation = Float.parseFloat(value.substring(0));
                    break;
                default:
                //do nothing
            }
            getNext = readPair(reader, code, value);
        }
        int text_alignment = 0;

        addText(startPoint, textData, layerName, rotation, height);
    }

    public abstract void addText(Point3f bip, String text, String layerName, float rotation, float height);

    /**
     * Reads in the 3d face entity.
     * @param reader
     * @param code
     * @param value
     */
    private void read3DFace(BufferedReader reader, StringBuffer code, StringBuffer value) {
        boolean getNext = readPair(reader, code, value);

        String layerName = null;
        // Corners not given in the file stay at the origin.
        Point3f[] vertexes = {new Point3f(), new Point3f(), new Point3f(), new Point3f()};
        int invisibleEdges = 0;

        while (Integer.parseInt(code.substring(0)) != LABEL && getNext && !canceled) {
            int label = Integer.parseInt(code.substring(0));
            switch (label) {
                case 8:
                    layerName = value.substring(0);
                    break;
                case 10:
                    vertexes[0].x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 11:
                    vertexes[1].x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 12:
                    vertexes[2].x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 13:
                    vertexes[3].x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 20:
                    vertexes[0].y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 21:
                    vertexes[1].y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 22:
                    vertexes[2].y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 23:
                    vertexes[3].y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 30:
                    vertexes[0].z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 31:
                    vertexes[1].z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 32:
                    vertexes[2].z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 33:
                    vertexes[3].z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 70:
                    // Bit j (values 1, 2, 4, 8) hides the edge from corner j to corner j+1.
                    invisibleEdges = Integer.parseInt(value.substring(0));
                    break;
                default:
            }
            getNext = readPair(reader, code, value);
        }
        addVisibleEdges(layerName, vertexes, invisibleEdges);
    }

    /**
     * Draws each edge of the four-corner outline whose bit is clear; edge 3 closes back to corner
     * 0. Example: invisibleEdges 5 hides edges 0→1 and 2→3 and draws 1→2 and 3→0. A three-sided
     * face, whose fourth corner equals its third, loses the zero-length edge 2→3 to the length
     * check.
     */
    private void addVisibleEdges(String layerName, Point3f[] vertexes, int invisibleEdges) {
        int thisSideInvisibleMask = 1;
        for (int j = 0; j < 4; j++) {
            if ((invisibleEdges & thisSideInvisibleMask) == 0) {
                //only draw the lines that are not invisible.
                if (Math.abs(MathUtilities.calculateLength(vertexes[j], vertexes[(j + 1) % 4])) >= MIN_LINE_LENGTH){
                addLine(vertexes[j], vertexes[(j + 1) % 4], layerName);
                }
            }
            thisSideInvisibleMask *= 2;
        }
    }

    private void readLWPolyline(BufferedReader reader, StringBuffer code, StringBuffer value) {
        boolean getNext = readPair(reader, code, value);

        String layerName = null;
        int pointCount = 0;
        // Stays -1 when code 70 is absent.
        int type = -1; //is closed
        float[] vX = null;
        float[] vY = null;
        int vXCount = 0;
        int vYCount = 0;

        while (Integer.parseInt(code.substring(0)) != LABEL && getNext && !canceled) {
            int label = Integer.parseInt(code.substring(0));
            switch (label) {
                case 8:
                    layerName = value.substring(0);
                    break;
                case 10:
                    //X value.
                    vX = storeCoordinate(vX, vXCount++, (float)(Double.parseDouble(value.substring(0)) * unit.getFactor()));
                    break;
                case 20:
                    //y values.
                    vY = storeCoordinate(vY, vYCount++, (float)(Double.parseDouble(value.substring(0)) * unit.getFactor()));
                    break;
                case 70:
                    //type of lwpolyline
                    type = Integer.parseInt(value.substring(0));
                    // 129 combines the closed bit 1 with bit 128 and is reduced to CLOSED. Other
                    // values are passed on unchanged.
                    if (type == 129) { //129 is treated as CLOSED.
                        type = CLOSED;
                    }
                    break;
                case 90:
                    //point count
                    pointCount = Integer.parseInt(value.substring(0));
                    break;
                default:
            }
            getNext = readPair(reader, code, value);
        }

        // The point count is the smallest of the declared count and the x and y counts, never
        // below 0, and both arrays are cut to it. Example: code 90 says 5, and four x and five y
        // values arrive, so 4 points are passed with arrays of length 4.
        pointCount = Math.max(0, Math.min(pointCount, Math.min(vXCount, vYCount)));
        // An array stays null when none of its coordinates was read; pointCount is then 0.
        if (vX != null) {
            vX = Arrays.copyOf(vX, pointCount);
        }
        if (vY != null) {
            vY = Arrays.copyOf(vY, pointCount);
        }

        addLWPolyLine(pointCount, type, vX, vY, layerName);
        lwPolyLineCount++;
    }

    /**
     * Grows the array at least by doubling, so a long polyline costs few copies (lengths 1, 2, 4,
     * 8, ...). The array may be longer than the values stored; the caller trims it.
     */
    private static float[] storeCoordinate(float[] values, int index, float coordinate) {
        if (values == null) {
            values = new float[index + 1];
        } else if (index >= values.length) {
            values = Arrays.copyOf(values, Math.max(index + 1, values.length * 2));
        }
        values[index] = coordinate;
        return values;
    }

    public abstract void addLWPolyLine(int pointCount, int type, float[] vX, float[] vY, String layerName);

    private void readCircle(BufferedReader reader, StringBuffer code, StringBuffer value) {

        Point3f centerPoint = new Point3f();
        float radius = 0;
        boolean getNext = readPair(reader, code, value);

        String layerName = null;
        int color = 0;

        while (Integer.parseInt(code.substring(0)) != LABEL && getNext && !canceled) {
            int label = Integer.parseInt(code.substring(0));
            switch (label) {
                case 8:
                    layerName = value.substring(0);
                    break;
                case 10:
                    centerPoint.x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 20:
                    centerPoint.y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 30:
                    centerPoint.z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 40:
                    radius = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                default:
            }
            getNext = readPair(reader, code, value);
        }
        addCircle(centerPoint, radius, layerName);
        circleCount++;
    }
    public abstract void addCircle(Point3f bip, float radius, String layerName);

    private void readArc(BufferedReader reader, StringBuffer code, StringBuffer value) {
        Point3f centerPoint = new Point3f();
        float radius = 0;
        float startAngle = 0;
        float endAngle = 0;

        boolean getNext = readPair(reader, code, value);

        String layerName = null;
        int color = 0;
        Vector3f normal = new Vector3f();

        while (Integer.parseInt(code.substring(0)) != LABEL && getNext && !canceled) {
            int label = Integer.parseInt(code.substring(0));
            if (logger.isTraceEnabled()) {
                logger.trace("Reading Arc");
                logger.trace("Code: " + code);
                logger.trace("Value: " + value);
            }
            switch (label) {
                case 8:
                    layerName = value.substring(0);
                    break;
                case 10:
                    centerPoint.x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 20:
                    centerPoint.y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 30:
                    centerPoint.z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 40:
                    radius = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 50:
                    // Angles are in degrees and are not scaled.
                    startAngle = Float.parseFloat(value.substring(0));
                    break;
                case 51:
                    endAngle = Float.parseFloat(value.substring(0));
                    break;
                case 210:
                    normal.x = Float.parseFloat(value.substring(0));
                    break;
                case 220:
                    normal.y = Float.parseFloat(value.substring(0));
                    break;
                case 230:
                    normal.z = Float.parseFloat(value.substring(0));
                    break;
                default:
            }
            getNext = readPair(reader, code, value);
        }

        // An extrusion of (0,0,-1), within 0.001, means the arc is mirrored. The center is
        // mirrored across the Y axis and the angles become 180 − end and 180 − start, swapped so
        // the sweep keeps its direction. Example: center x 5, 0° to 90° becomes center x −5, 90°
        // to 180°. With no 210/220/230 codes the normal stays zero and no flip happens.
        if (MathUtilities.isSameFloat(normal.z, -1, 0.001f)) { //flip if the z vector is facing the opposite way
            centerPoint.x = -centerPoint.x;
            float tempAngle = endAngle;
            endAngle = 180 - startAngle;
            startAngle = 180 - tempAngle;
        }

        addArc(centerPoint, radius, startAngle, endAngle, layerName);
    }
    public abstract void addArc(Point3f bip, float radius, float startAngle, float endAngle, String layerName);

    /**
     * Reading a polyline entity. The polyline could be either a polyface or a path.
     * A polyface is a general polyline mesh, each of its faces has up to four vertex indexes.
     * For a poly face, two lists of vertexes and faces are read, then for each
     * face, a line is created between two neighbouring vertex indexes (including the last one and the first one)
     * when the start index is positive and the end index is set.
     * Here we assume there will be not any separated vertex without being the face edges. If there are such vertexes,
     * they will be ignored.
     * For a path, after reading all of the vertexes, lines are created between consecutive vertexes
     * if there is more than one vertex.
     * @param reader
     * @param code
     * @param value
     */
    private void readPolyLine(BufferedReader reader, StringBuffer code, StringBuffer value) {
        boolean getNext = readPair(reader, code, value);
        String layerName = null;
        boolean isPolyFace = false;
        int numPathVertexes = 0;
        int numFaces = 0;
        try {
            // Header pairs run up to the first 0/VERTEX, which is left in the buffers for the
            // vertex reader.
            while (getNext && !(Integer.parseInt(code.toString()) == 0 && value.toString().equalsIgnoreCase("VERTEX"))) {
                int label = 0;
                label = Integer.parseInt(code.toString());
                switch (label) {
                    case 8:
                        layerName = value.substring(0);
                        break;
                    case 70:
                        int type = Integer.parseInt(value.toString());
                        // Only a flag of exactly 64 marks a polyface mesh; codes 71 and 72 then
                        // give its vertex and face counts.
                        if (type == 64) {
                            isPolyFace = true;
                        }
                        break;
                    case 71:
                        numPathVertexes = Integer.parseInt(value.toString());
                        break;
                    case 72:
                        numFaces = Integer.parseInt(value.toString());
                        break;
                }
                getNext = readPair(reader, code, value);
            }

            //Read in the vertexes of this poly line.
            ArrayList<Point3f> vertexes = new ArrayList<Point3f>();
            ArrayList<int[]> faces = null;
            if (isPolyFace) {
                // Placeholder at index 0, so the 1-based vertex indexes in face records index the
                // list directly; hence the size check against the count plus one.
                vertexes.add(new Point3f());
                faces = new ArrayList<int[]>(); //set up the face array list since this is a poly face.
            }
            readVertexesForPolyLine(reader, code, value, getNext, vertexes, faces);

            if (isPolyFace) {
                /**
                 * After having the faces and vertexes array, create the 3d mesh.
                 * First Check to see if the vertex number and face number is valid.
                 */
                if (vertexes.size() != numPathVertexes + 1 || faces.size() != numFaces) {
                    //Just to make sure the vertexes are correctly there, if not, ignore this polyline.
                    logger.debug("vertexes info for poly face mesh is wrong");
                    // Any mismatch with the declared vertex or face count drops the whole mesh.
                    return;
                }
                //Create the lines between a face's edge points when the start is positive and the end is set.
                for (int j = 0; j < numFaces; j++) {
                    int[] face = faces.get(j);
                    for (int t = 0; t < 4; t++) {
                        int startPoint = face[t];
                        int endPoint = face[(t + 1) % 4]; //the next one, for the last position, it comes back to the first position.
                        // A negative start index skips the edge, and a zero on either end marks an
                        // unused corner. The end index is used by its absolute value. Example:
                        // face {1, 2, -3, 0} draws 1→2 and 2→3 only.
                        if (startPoint > 0 && endPoint != 0) {
                            addLine(vertexes.get(startPoint), vertexes.get(Math.abs(endPoint)), layerName);
                        }
                    }
                }
            } else if (vertexes.size() > 1) { //otherwise, it is a path
                // A path joins consecutive vertexes only; no segment back to the first vertex is
                // added here, whatever the flags.
                for (int i = 0; i < vertexes.size() - 1; i++) {
                    addLine(vertexes.get(i), vertexes.get(i + 1), layerName);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a face index past the vertex list, is reported and the rest of
            // the polyline is dropped; lines already added stay.
            IceExceptionHandler.handleCrash("Error parsing polyline", e);
        }
    }

    /**
     * Read in the vertexes of this poly line.
     * @param reader
     * @param code
     * @param value
     * @param getNext
     * @param vertexes
     * @param faces
     */
    private void readVertexesForPolyLine(BufferedReader reader, StringBuffer code, StringBuffer value, boolean getNext, ArrayList<Point3f> vertexes, ArrayList<int[]> faces) {
        // One Point3f is reused for all vertexes, so a coordinate missing from a vertex keeps the
        // previous vertex's value. Each stored vertex is a copy.
        Point3f vertex = new Point3f();
        // Continues through every VERTEX record and stops at the first other code 0.
        while (getNext && (Integer.parseInt(code.toString()) != 0 || value.toString().equalsIgnoreCase("VERTEX"))) {
            int label = 0;
            label = Integer.parseInt(code.toString());
            switch (label) {
                case 10:
                    vertex.x = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 20:
                    vertex.y = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    break;
                case 30:
                    vertex.z = (float)(Double.parseDouble(value.substring(0)) * unit.getFactor());
                    //If this is just regular polyline, add this vertex.
                    //If this is poly face, this vertex will be added only if its flag marks it as a mesh vertex.
                    if (faces == null) {
                        vertexes.add(new Point3f(vertex));
                    }
                    break;
                case 70:
                    int type = 0;
                    type = Integer.parseInt(value.toString());
                    // A polyface vertex is stored on its flag, so its coordinates must precede
                    // code 70; face indexes must follow the 128 flag directly.
                    if (type == 192) {//This is a 3D polyface mesh vertex.
                        vertexes.add(new Point3f(vertex));
                    } else if (type == 128) {//This is a 3D polyface mesh face.
                        readFaceForPolyLine(reader, code, value, faces);
                    }
                    break;
            }
            getNext = readPair(reader, code, value);
        }
    }

    /**
     * Read in the face edge information of a poly line, this is only for poly face, not the path.
     * @param reader
     * @param code
     * @param value
     * @param faces
     */
    private void readFaceForPolyLine(BufferedReader reader, StringBuffer code, StringBuffer value, ArrayList<int[]> faces) {
        int[] edgePoint = {0, 0, 0, 0};
        // Reads at most four pairs. Indexes not read stay 0, which the caller treats as unused
        // corners.
        for (int i = 0; i < 4; i++) {
            boolean getNext = readPair(reader, code, value);
            int codeInt = Integer.parseInt(code.toString());

            if (!getNext || codeInt == 0) { //Something is wrong until now, ignore face edge information reading.
                break;
            }
            switch (codeInt) {
                case 71:
                    edgePoint[0] = Integer.parseInt(value.toString());
                    break;
                case 72:
                    edgePoint[1] = Integer.parseInt(value.toString());
                    break;
                case 73:
                    edgePoint[2] = Integer.parseInt(value.toString());
                    break;
                case 74:
                    edgePoint[3] = Integer.parseInt(value.toString());
                    break;
                default:
                    logger.debug("unrecognized code when reading ploy faces edge info.");
                    break;
            }
        }

        faces.add(edgePoint);
    }

    /**
     * Can run more than once per parse: invalidFile closes, and readDXF or getDXFSolution close
     * again at the end. afterClose runs each time.
     */
    private void closeDXFFile() {
        endTime = System.currentTimeMillis();
        logger.trace("Closing DXF file: " + file.toString());
        logger.trace("Total time taken to parse file: " + (endTime - startTime) / 1000.0f + " seconds");
        try {
            reader.close();
        } catch (IOException e) {
            logger.warn("Failed to close DXFFile " + e.getMessage() + " (" + file.toString() + ")");
        }
        afterClose();
        // Set last, so readPair returns false on every later call.
        done = true;
    }

    /**
     * This method will eventually call the add method for each specific child.
     * @param fileSize
     * @param minimumLineLength
     * @return
     */
    public Solution getDXFSolution(long fileSize, float minimumLineLength) {
        // Sets the shared static minimum used by all parsers.
        MIN_LINE_LENGTH = minimumLineLength;
        fileLength = fileSize;
        IceProgressManager.startProgressStatus("Generating Output...", (int) fileSize, IceProgressManager.ICEProgressStatusOwnerID.LOAD_DXF);

        StringBuffer code = new StringBuffer();
        StringBuffer value = new StringBuffer();

        startTime = System.currentTimeMillis();
        // Same loop as readDXF, but the status window is left open and the scratch solution is
        // returned.
        while (readPair(reader, code, value)) {
            if (Integer.parseInt(code.substring(0)) == LABEL) {
                if (value.substring(0).equalsIgnoreCase("SECTION")) {
                    readSection(reader, code, value);
                } else {
                    invalidFile("Expected SECTION got '" + value + "'");
                    break;
                }
            } else {
                invalidFile("Expected LABEL(0) got '" + code + "'");
                break;
            }
        }
        closeDXFFile();
        return dxfSolution;
    }

    /**
     * Clean up anything that is needed when the file is closed.
     */
    public void afterClose() {
    }

    /**
     * Allows the end user to view a report of the dxf file that was just read.
     */
    public void showDXFStatistics() {
        if (!canceled) {
            // Inserts, blocks, points, 3D faces and polylines other than LWPOLYLINE are not in
            // this total.
            int entityCount = arcCount + lineCount + textCount + circleCount + lwPolyLineCount;
            logger.info("     Imported File:       " + file);
            // Integer division: 1536 bytes shows as 1 KB.
            logger.info("     Finished reading DXF. size: " + fileLength / 1024 + " KB");
            logger.info("     Unit Factor:         " + (unit == null ? null : unit.getName()));
            logger.info("     Blocks Read:         " + blockCount);
            logger.info("     Inserts Read:        " + insertCount);
            logger.info("     Arcs Read:           " + arcCount);
            logger.info("     Lines Read:          " + lineCount);
            logger.info("     Text Read:           " + textCount);
            logger.info("     Circles Read:        " + circleCount);
            logger.info("     LWPolylines read:    " + lwPolyLineCount);
            logger.info("     Total entities read: " + entityCount);
            logger.info("     Invalid blocks read: " + invalidBlocks);
            logger.info("     Layers Read:         " + layersCount);
            logger.info("     DXF File Version:    " + dxfFileVersion);
            logger.info("     Current Solution:    " + solution.getId());
            logger.info("     Total parse time:    " + (getEndTime() - getStartTime()) / 1000.0f + " seconds");
            if (invalidBlocks > 0) {
                String invalidBlockError = invalidBlocks + " invalid blocks were found in this import. Some, or all, of the blocks may not have imported.\n" + " Please audit the dwg file and then re-export the dxf file.";
                logger.info(invalidBlockError);
            }
        } else {
            logger.trace("Reading DXF file canceled. Size: " + fileLength / 1024 + " KB");
        }
    }

    public Solution getSolution() {
        return solution;
    }

    /**
     * Called before a command is run.
     * @param command
     */
    public void preCommand(Command command) throws Exception {
    }

    /**
     * Called after a command is run.
     * @param command
     * @param aborted
     */
    public void postCommand(Command command, boolean aborted) throws Exception {
    }

    public abstract Ice2DNode get2DNode();

    /**
     * Get the child specific command module.
     * @return
     */
    public CommandModule getCommandModule() {
        return commandModule;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
