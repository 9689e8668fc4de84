/*
 * Reads a catalog workbook whose "Broker Information" sheet names the product, option and
 * reference data sheets and several special column names, then serves parts, option types and a
 * table of contents built from those sheets. Construction opens the workbook, parses the broker
 * information first, then the column headers and the product rows, so header translation and
 * column names are known before any data is read. Parts and types are built lazily on request from
 * remembered row positions and cached by name. Building types also registers finish maps and type
 * associations with the shared catalog mapping, and can log matching SQL inserts.
 */
package net.dalmedex.icebox.dataimport.sif;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import jxl.Cell;
import jxl.CellType;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogMapping;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.TableOfContents;
import net.lanmerex.icelib.main.TypeAssociation;
import net.lanmerex.icelib.main.UV3Map;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLoggerType;
import net.dalmedex.icebox.catalog.Condition;
import net.dalmedex.icebox.catalog.GraphicOption;
import net.dalmedex.icebox.catalog.Record;
import net.dalmedex.icebox.catalog.StructuralOption;

import org.apache.log4j.Logger;

/**
 * This is a temporary broker for loading parts and categories in an Excel Sheet.
 * <p/>
 * assumtions: -the first row is a header row
 * <p/>
 * Steps:<br>
 * 1) load an array of all column names and column index<br>
 * 2) use part number to retrieve rows
 */
@Deprecated
public class XLSBroker implements CatalogBroker {

    private static Logger logger = Logger.getLogger(XLSBroker.class);
    private Date version;
    private File xlsFile;
    private Workbook referenceWorkbook;
    private String prodDataSheetName;

    /**
     * Column name to column index for the product sheet, holding both the raw header text and its
     * translated form, so lookups work by either name.
     */
    private HashMap<String, Integer> prodHeader = new HashMap<String, Integer>();
    /**
     * Part name to its row on the product sheet, filled while the table of contents is built; a
     * later row with the same name overwrites the earlier one.
     */
    private HashMap<String, Integer> parts = new HashMap<String, Integer>();
    /**
     * Cache of built parts by name, checked before any sheet access in getPart.
     */
    private HashMap<String, Part> loadedParts = new HashMap<String, Part>();
    private SortedSet<String> partNames;
    private List<TableOfContents> toc;
    /**
     * Product sheet column names whose values form the table-of-contents levels, outermost first,
     * in the order they were listed.
     */
    private List<String> tocColumnNames = new LinkedList<String>();
    private String optDataSheetName;
    private String refDataSheetName;
    private HashMap<String, Integer> optHeader = new HashMap<String, Integer>();
    private HashMap<String, Integer> refHeader = new HashMap<String, Integer>();
    /**
     * Type code to the sheet and row defining it, filled lazily by loadTypesMap; getPart also adds
     * per-part alias keys pointing at an existing location.
     */
    private HashMap<String, TypeLocation> types = new HashMap<String, TypeLocation>();
    /**
     * Cache of built types by name, filled by createOptionTypeStructure.
     */
    private HashMap<String, Type> loadedTypes = new HashMap<String, Type>();
    private String manCode;
    private String manufacturerName;
    private String prodCode;
    private String productName;
    private String dataSeparator;
    private String finishMappingColumnName;
    private String typeAssociationColumnName;
    private String childCodeColumnName;
    private String subChildCodeColumnName;
    /**
     * Option column names whose values are left out of sub-option attributes; compared against
     * untranslated header text.
     */
    private SortedSet<String> optionAttributeIgnoreList = new TreeSet<String>();
    private SortedSet<String> partAttributeIgnoreList = new TreeSet<String>();
    private String referencePartColumnName;
    /**
     * Raw header text to the name used in its place, read from the "Header Translation" block.
     */
    private HashMap<String, String> headerTranslation = new HashMap<String, String>();
    /**
     * True only through the constructor that takes a full file path; it switches group attribute
     * values to the bare option id and turns on type-association query logging.
     */
    private final boolean createQueries;
    /**
     * Product sheet column names whose values become sort keys, without duplicates.
     */
    private List<String> sortKeyNames = new LinkedList<String>();
    /**
     * Sort key value to the part names whose sort key columns hold that value; a part appears
     * twice if two of its sort key columns share a value.
     */
    private HashMap<String, ArrayList<String>> sortKeys = new HashMap<String, ArrayList<String>>();

    /**
     * constructs the broker with the given file name
     *
     * @param catalogName_productCode
     * @param version
     * @throws IOException
     */
    public XLSBroker(String catalogName_productCode, Date version) throws IOException {
        // Parses headers and builds the table of contents by default.
        this(catalogName_productCode, version, true);
    }

    public XLSBroker(String catalogName_productCode, Date version, boolean initHeader) throws IOException {
        // Resolves the catalog file under the application's catalog root, with caching enabled.
        this(new File(IceBoxApp.CATALOG_ROOT), catalogName_productCode, version, initHeader, true);
    }

    public XLSBroker(File root, String catalogName_productCode, Date version, boolean initHeader, boolean cache) throws IOException {
        this.createQueries = false;
        // A null name leaves the broker without a file, codes or parsed data; only a debug message
        // is logged.
        if (catalogName_productCode != null) {
            // A name such as "ABC_XYZ" gives manufacturer "ABC" and product "XYZ"; any other
            // number of underscore-separated pieces leaves both codes null while the file is still
            // loaded.
            String[] mfgProd = catalogName_productCode.split("_");
            if (mfgProd.length == 2) {
                this.manCode = mfgProd[0];
                this.prodCode = mfgProd[1];
            }
            // The version date becomes a day-month-year identifier used to pick the catalog file.
            String fileIdentifier = new SimpleDateFormat("dd-MM-yyyy").format(version);
            this.xlsFile = BrokerUtilities.getCatalogFile(root, fileIdentifier, catalogName_productCode, ".xls", cache);
            this.version = version;
            // Throws IllegalArgumentException if the resolved file is not readable.
            init(initHeader);
        } else {
            XLSBroker.logger.debug("Cannot parse an Excel file unless a filename is provided");
        }
    }

    /**
     * Opens the given path directly, with explicit codes, and enables query creation; a null path
     * is rejected before any field is set.
     */
    public XLSBroker(String mfgCode, String productCode, Date version, String fullFilePath) throws IOException {
        if (fullFilePath == null) {
            throw new IllegalArgumentException("File Name is null. Cannot create Broker.");
        }

        this.createQueries = true;
        this.manCode = mfgCode;
        this.prodCode = productCode;
        this.xlsFile = new File(fullFilePath);
        this.version = version;
        init(true);
    }

    /**
     * The order matters: broker information supplies sheet names, header translations and
     * table-of-contents columns, which the header parse and table-of-contents build then depend
     * on. With initHeader false, headers, parts, part names and the table of contents stay unset.
     */
    private void init(boolean initHeader) throws IOException {
        if (this.xlsFile.canRead()) {
            open();
            parseBrokerInformation();
            if (initHeader) {
                parseHeadder();
                createTableOfContents();
            }
            close();
        } else {
            throw new IllegalArgumentException("Cannot read excel file (" + this.xlsFile.getAbsolutePath() + ")");
        }
    }

    /**
     * Returns the child of parent whose description equals descript, creating and linking a new
     * node with id -1 when none exists, so repeated category values on different rows share one
     * node.
     */
    private TableOfContents addTocChild(TableOfContents parent, String descript) {
        TableOfContents toc = null;
        for (TableOfContents child : parent.getChildren()) {
            if (child.getDescription().equals(descript)) {
                toc = child;
                break;
            }
        }

        if (toc == null) {
            toc = new TableOfContents(-1, descript);
            parent.getChildren().add(toc);
            toc.setParent(parent);
        }

        return toc;
    }

    /**
     * Walks every product row after the header; rows with an empty "PN" cell are skipped entirely.
     * The product header must hold "PN", "PD" and each table-of-contents column, since their
     * indexes are unboxed without a check.
     */
    private void createTableOfContents() {
        Map<String, TableOfContents> parentTocs = new HashMap<String, TableOfContents>();
        this.partNames = new TreeSet<String>();

        getProductCode();

        Sheet dataSheet = referenceWorkbook.getSheet(this.prodDataSheetName);
        int nameColumnIndex;

        int lastRow = dataSheet.getRows();
        Cell cell;
        // Row 0 is the header row, so data starts at row 1.
        for (int i = 1; i < lastRow; i++) {
            nameColumnIndex = prodHeader.get("PN");
            cell = dataSheet.getCell(nameColumnIndex, i);
            if (cell.getType() != CellType.EMPTY) {
                String partName = cell.getContents().trim();
                cell = dataSheet.getCell(prodHeader.get("PD"), i);
                String partDesc = "";
                if (cell.getType() != CellType.EMPTY) {
                    partDesc = cell.getContents().trim();
                }
                TableOfContents current = null;
                // Each non-empty level cell descends one level: the first level looks up or
                // creates a root node by name, deeper levels go through addTocChild under the
                // current node. For example, "Chairs" then "Task" gives root "Chairs" with child
                // "Task", which receives the part item.
                for (String colHeaderName : tocColumnNames) {
                    cell = dataSheet.getCell(prodHeader.get(colHeaderName), i);

                    if (cell.getType() != CellType.EMPTY) {
                        String parentName;
                        // A cell that is present but blank after trimming reuses the current
                        // node's description, or the manufacturer code at the first level.
                        if (!cell.getContents().trim().equals("")) {
                            parentName = cell.getContents().trim();
                        } else {
                            parentName = current != null ? current.getDescription() : this.manCode;
                        }

                        TableOfContents parent = parentTocs.get(parentName);
                        if (current == null && parent == null) {
                            parent = new TableOfContents(-1, parentName);
                            parentTocs.put(parentName, parent);
                        } else if (current != null) {
                            parent = addTocChild(current, parentName);
                        }

                        current = parent;
                    }
                }
                // A row with no non-empty level cells is still recorded as a part but appears in
                // no table-of-contents node.
                if (current != null) {
                    current.getPartItems().add(new TableOfContents.PartItem(partName, partDesc));
                }

                populateSortKeys(i, partName, dataSheet);

                parts.put(partName, i);
                this.partNames.add(partName);
            }
        }

        // Only root nodes are kept; their order follows the hash map's iteration, not the sheet
        // order.
        this.toc = new LinkedList<TableOfContents>(parentTocs.values());
    }

    /**
     * For each configured sort key column present in the header, adds partName to the list for
     * that row's trimmed cell value; blank values are ignored and missing columns skipped.
     */
    private void populateSortKeys(int row, String partName, Sheet dataSheet) {
        Cell cell;
        for (String colName : this.sortKeyNames) {
            if (prodHeader.get(colName) != null) {
                cell = dataSheet.getCell(prodHeader.get(colName), row);
                if (cell != null && !cell.getContents().trim().equals("")) {
                    String key = cell.getContents().trim();
                    ArrayList<String> relatedPns = sortKeys.get(key);
                    if (relatedPns == null) {
                        relatedPns = new ArrayList<String>();
                        sortKeys.put(key, relatedPns);
                    }
                    relatedPns.add(partName);
                }
            }
        }
    }

    /**
     * Scans column 0 of the "Broker Information" sheet for labels, compared case-insensitively,
     * and reads most settings from column 1 of the same row. The loop keeps scanning through block
     * rows too, acting only on rows whose label matches one of the known labels.
     */
    private void parseBrokerInformation() {
        int row = 0;
        Sheet brokerInfo = referenceWorkbook.getSheet("Broker Information");
        int rows = brokerInfo.getRows();
        Cell cell;
        for (row = 0; row < rows; row++) {
            cell = brokerInfo.getCell(0, row);
            if (cell != null && cell.getType() != CellType.EMPTY) {
                if (cell.getContents().equalsIgnoreCase("Data Separator")) {
                    this.dataSeparator = brokerInfo.getCell(1, row).getContents().trim();
                } else if (cell.getContents().equalsIgnoreCase("Product Data Sheet Name")) {
                    this.prodDataSheetName = brokerInfo.getCell(1, row).getContents().trim();
                } else if (cell.getContents().equalsIgnoreCase("Option Data Sheet Name")) {
                    this.optDataSheetName = brokerInfo.getCell(1, row).getContents().trim();
                } else if (cell.getContents().equalsIgnoreCase("Reference Data Sheet Name")) {
                    this.refDataSheetName = brokerInfo.getCell(1, row).getContents().trim();
                } else if (cell.getContents().equalsIgnoreCase("finish Mapping Column Name")) {
                    this.finishMappingColumnName = brokerInfo.getCell(1, row).getContents().trim();
                } else if (cell.getContents().equalsIgnoreCase("type Association Column Name")) {
                    this.typeAssociationColumnName = brokerInfo.getCell(1, row).getContents().trim();
                } else if (cell.getContents().equalsIgnoreCase("child Code Column Name")) {
                    this.childCodeColumnName = brokerInfo.getCell(1, row).getContents().trim();
                } else if (cell.getContents().equalsIgnoreCase("sub Child Code Column Name")) {
                    this.subChildCodeColumnName = brokerInfo.getCell(1, row).getContents().trim();
                } else if (cell.getContents().equalsIgnoreCase("Reference Code Column Name")) {
                    this.referencePartColumnName = brokerInfo.getCell(1, row).getContents().trim();
                } else if (cell.getContents().equalsIgnoreCase("Header Translation")) {
                    // Block labels start reading on the next row, down to their matching end
                    // label.
                    parseHeaderTranslation(brokerInfo, 0, row + 1);
                } else if (cell.getContents().equalsIgnoreCase("Table Of Contents")) {
                    this.parseContentsColumns(brokerInfo, 0, row + 1);
                } else if (cell.getContents().equalsIgnoreCase("Sort Keys")) {
                    this.parseSortKeyColumns(brokerInfo, 0, row + 1);
                } else if (cell.getContents().equalsIgnoreCase("Manufacturer Name")) {
                    this.manufacturerName = brokerInfo.getCell(1, row).getContents().trim();
                } else if (cell.getContents().equalsIgnoreCase("Product Line Name")) {
                    this.productName = brokerInfo.getCell(1, row).getContents().trim();
                } else if (cell.getContents().equalsIgnoreCase("Option Attributes Ignore List")) {
                    // Ignore lists are comma-separated in a single cell, for example "A, B,,C"
                    // gives {A, B, C}.
                    this.optionAttributeIgnoreList = parseSet(brokerInfo.getCell(1, row).getContents().trim());
                } else if (cell.getContents().equalsIgnoreCase("Part Attributes Ignore List")) {
                    this.partAttributeIgnoreList = parseSet(brokerInfo.getCell(1, row).getContents().trim());
                }
            }
        }
    }

    /**
     * Reads key/value pairs from two adjacent columns starting at row. An empty key cell returns
     * the end label as its default, so it ends the block just like "End Header Translation"; pairs
     * with an empty value are skipped.
     */
    private void parseHeaderTranslation(Sheet sheet, int column, int row) {

        String key = loadCellData(sheet, column, row, "End Header Translation");
        String value = loadCellData(sheet, column + 1, row, "");
        while (!key.equalsIgnoreCase("End Header Translation")) {
            row++;
            if (!value.equals("")) {
                headerTranslation.put(key, value);
            }
            key = loadCellData(sheet, column, row, "End Header Translation");
            value = loadCellData(sheet, column + 1, row, "");
        }
    }

    /**
     * Collects column names down from row until the end label or an empty cell, whose default is
     * the end label; repeated names are kept once.
     */
    private void parseContentsColumns(Sheet sheet, int column, int row) {
        String colName = loadCellData(sheet, column, row, "End Table Of Contents");
        while (!colName.equalsIgnoreCase("End Table Of Contents")) {
            if (!this.tocColumnNames.contains(colName)) {
                this.tocColumnNames.add(colName);
            } else {
                XLSBroker.logger.debug("Duplicate column name in collection of Table of Contents Column Names. Data Truncated");
            }
            colName = loadCellData(sheet, column, row++, "End Table Of Contents");
        }
    }

    /**
     * Same scan as parseContentsColumns, for sort key column names ending at "End Sort Keys".
     */
    private void parseSortKeyColumns(Sheet sheet, int column, int row) {
        String colName = loadCellData(sheet, column, row, "End Sort Keys");
        while (!colName.equalsIgnoreCase("End Sort Keys")) {
            if (!this.sortKeyNames.contains(colName)) {
                this.sortKeyNames.add(colName);
            } else {
                XLSBroker.logger.debug("Duplicate column name in collection of Sort Key Column Names. Data Truncated");
            }
            colName = loadCellData(sheet, column, row++, "End Sort Keys");
        }
    }

    /**
     * Builds the three header maps from row 0 of each sheet; each map is replaced, not merged.
     * Header translation must already be parsed.
     */
    private void parseHeadder() {

        int columns;

        // load product headder
        int row = 0;
        Sheet reference = referenceWorkbook.getSheet(this.prodDataSheetName);
        this.prodHeader = new HashMap<String, Integer>();
        columns = reference.getColumns();
        for (int col = 0; col < columns; col++) {
            Cell cell = reference.getCell(col, row);
            if (cell != null && cell.getType() != CellType.EMPTY) {
                // Both the raw and translated names are stored for product columns, so code can
                // look up "PN" or a translated name.
                prodHeader.put(cell.getContents(), col);
                prodHeader.put(translateColumnHeader(cell.getContents()), col);
            }
        }

        // load option header
        reference = referenceWorkbook.getSheet(this.optDataSheetName);
        this.optHeader = new HashMap<String, Integer>();
        columns = reference.getColumns();
        for (int col = 0; col < columns; col++) {
            Cell cell = reference.getCell(col, row);
            if (cell != null && cell.getType() != CellType.EMPTY) {
                // Option and reference headers are keyed only by translated names.
                optHeader.put(translateColumnHeader(cell.getContents()), col);
            }
        }

        // load ref header
        this.refHeader = new HashMap<String, Integer>();
        // The reference header stays empty when no reference sheet name was configured.
        if (hasReferenceData()) {
            reference = referenceWorkbook.getSheet(this.refDataSheetName);
            columns = reference.getColumns();
            for (int col = 0; col < columns; col++) {
                Cell cell = reference.getCell(col, row);
                if (cell != null && cell.getType() != CellType.EMPTY) {
                    refHeader.put(translateColumnHeader(cell.getContents()), col);
                }
            }
        }

    }

    private final boolean hasReferenceData() {
        return this.refDataSheetName != null;
    }

    /**
     * Creates a part object with all known associations(options/sub components)
     *
     * @param partName
     * @return
     * @throws IOException
     */
    @Override
    public Part getPart(String partName) throws IOException {
        return getPart(partName, true);
    }

    /**
     * record is true only for the public call; nested loads for referenced parts pass false, so
     * those parts get no "MAIN" structural option built here.
     */
    private Part getPart(String partName, boolean record) throws IOException {

        // The cache is keyed by name alone, so whichever call builds a part first determines what
        // later calls receive.
        Part loadedPart = this.loadedParts.get(partName);
        if (loadedPart != null) {
            return loadedPart;
        }

        // get part row from loaded HashMap.
        Integer row = parts.get(partName);
        // Unknown names, or any name before the table of contents has been built, give null.
        if (row == null) {
            return null;
        }

        // Opens the workbook only if it is not already open and closes it afterwards only in that
        // case.
        boolean open = false;
        if (referenceWorkbook == null) {
            open();
            open = true;
        }

        // load part
        Sheet sheet = referenceWorkbook.getSheet(this.prodDataSheetName); // just to be safe, in case another sheet was used
        String attribValue;
        Part part = new Part(partName);
        Record partRecord = null;
        if (record && hasReferenceData()) {
            partRecord = new Record(1);
        }
        int i = 0;
        for (int col = 0; col < sheet.getColumns(); col++) {
            // Every non-empty cell of the part's row is either a child option reference or a plain
            // attribute named by its header.
            attribValue = loadCellData(sheet, col, row, null);
            if (attribValue != null && !attribValue.equals("")) {
                String name = loadCellData(sheet, col, 0, "");
                // The child code column name is used as a regular expression, so several columns
                // can match it.
                if (name.matches(this.childCodeColumnName)) {
                    // if there is a child option, load the option for example
                    // BZ00P=OP605&OP1159&OP638&OP6084&OP605D
                    // load Option BZ00P into part
                    if (this.types.size() == 0) {
                        loadTypesMap();
                    }

                    // The type map is loaded on first use; a code absent from both option and
                    // reference sheets is logged and skipped.
                    if (types.containsKey(attribValue)) {
                        String optID = part.getPartName() + "_" + attribValue;
                        // i counts only resolved child options, so a part with two resolved
                        // children gets groups "G0" and "G1".
                        part.getOptions().add(new PartType(optID, "G" + i)); // 'G' is for 'group'
                        // For part "A100" with child "BZ00P", the option id is "A100_BZ00P";
                        // without query creation the attribute value becomes "CAT_" plus
                        // manufacturer code, product code and that id joined by underscores.
                        part.addAttribute(new Attribute("G" + i, this.createQueries ? optID : "CAT_" + this.manCode + "_" + this.prodCode + "_" + optID));
                        // The per-part alias lets the same option sheet row be requested as a type
                        // under each part's own name.
                        types.put(optID, types.get(attribValue)); // need to me able to query the same top level sheet more than once for different parts
                        ++i;

                        if (hasReferenceData()) {
                            // Structural options are keyed by table name, so a later option with
                            // the same name replaces an earlier one.
                            for (StructuralOption option : buildStructuralOptions(optID, partRecord, new LinkedList<StructuralOption>())) {
                                part.getStructuralOptions().put(option.getTableName(), option);
                            }
                        }

                    } else {
                        XLSBroker.logger.debug("Option Id [" + attribValue + "] is referenced in Part data but not defined in Option data.");
                    }
                } else {
                    // add attribute
                    String headder = translateColumnHeader(name);
                    // The ignore list is checked against the translated header name.
                    if (!this.partAttributeIgnoreList.contains(headder)) {
                        part.addAttribute(new Attribute(headder, attribValue));
                    }
                }
            }
        }

        if (record && hasReferenceData()) {
            // A "MAIN" option is added only if at least one reference type added a graphic to the
            // part record; its 3D and 2D graphics come from the part's "Symbol3D" and "Symbol2D"
            // attributes, empty if absent.
            if (!partRecord.getGraphics().isEmpty()) {
                partRecord.getGraphics().add(new GraphicOption("MG3D", part.getAttributeValue("Symbol3D", "")));
                partRecord.getGraphics().add(new GraphicOption("MGPV", part.getAttributeValue("Symbol2D", "")));

                StructuralOption option = new StructuralOption("MAIN");
                option.getRecords().add(partRecord);
                part.getStructuralOptions().put(option.getTableName(), option);
            }
        }

        if (open) {
            close();
        }

        this.loadedParts.put(partName, part);
        return part;
    }

    /**
     * Recursively collects structural options for typeName into options and returns that same
     * list; unknown type names add nothing.
     */
    private List<StructuralOption> buildStructuralOptions(String typeName, Record partRecord, List<StructuralOption> options) throws IOException {
        TypeLocation location = this.types.get(typeName);
        if (location == null) {
            return options;
        } else if (location.isReference) {
            StructuralOption option = new StructuralOption(typeName);
            options.add(option);
            if (partRecord != null) {
                // The owning part's record points at this option's table so the part's "MAIN"
                // option can include it.
                partRecord.getGraphics().add(new GraphicOption("MGTR", option.getTableName()));
            }

            int i = 0;
            for (Reference ref : getReferenceChildren(location, false)) {
                // Referenced parts are built with record false and come from, or go into, the
                // shared part cache.
                Part part = getPart(ref.partNumber, false);
                if (part != null) {
                    // Each record is conditioned on this type name equalling the referenced part
                    // number.
                    Record record = new Record(++i);
                    record.addCondition(new Condition(typeName, ref.partNumber));
                    for (GraphicOption go : getGraphicOptions(part, record.getGraphics())) {
                        // Offsets apply to every graphic gathered for the referenced part,
                        // including table links to its own structural options; unparsable text
                        // falls back to 0.
                        go.setXOffset(getFloatValue(ref.offsetX, 0));
                        go.setYOffset(getFloatValue(ref.offsetY, 0));
                        go.setZOffset(getFloatValue(ref.offsetZ, 0));
                    }

                    // The referenced part's own structural options are flattened into the same
                    // result list.
                    for (StructuralOption so : part.getStructuralOptions().values()) {
                        options.add(so);
                    }

                    option.getRecords().add(record);
                } else {
                    XLSBroker.logger.debug("Reference option (" + typeName + ") references non-existant part name " + ref.partNumber);
                }
            }

        } else {
            // Non-reference types contribute nothing themselves but recurse into each sub-child
            // code.
            for (String child : getOptionChildren(location)) {
                buildStructuralOptions(child, partRecord, options);
            }
        }
        return options;
    }

    /**
     * Returns the parsed float, or defaultValue after a warning when the text is not a number, for
     * example "1.5" gives 1.5 and "abc" gives 0.
     */
    private float getFloatValue(String string, float defaultValue) {
        float offset = defaultValue;
        try {
            offset = Float.parseFloat(string);
        } catch (NumberFormatException nfe) {
            XLSBroker.logger.warn("Invalid float value " + string);
        }
        return offset;
    }

    /**
     * Appends to and returns the given list: a 3D and a 2D graphic when the part has those
     * symbols, then one table link per structural option of the part.
     */
    private List<GraphicOption> getGraphicOptions(Part part, List<GraphicOption> options) {
        String sym = part.getAttributeValue("Symbol3D", "");
        if (!sym.isEmpty()) {
            options.add(new GraphicOption("MG3D", sym));
        }

        sym = part.getAttributeValue("Symbol2D", "");
        if (!sym.isEmpty()) {
            options.add(new GraphicOption("MGPV", sym));
        }

        for (StructuralOption option : part.getStructuralOptions().values()) {
            options.add(new GraphicOption("MGTR", option.getTableName()));
        }

        return options;
    }

    /**
     * Collects the reference rows belonging to one option, starting at its defining row and
     * stopping at the next row with a non-empty "ON" value. For rows 5 (ON "R1", part P1), 6
     * (blank ON, part P2) and 7 (ON "R2"), it returns P1 and P2.
     */
    private List<Reference> getReferenceChildren(TypeLocation location, boolean details) {

        List<Reference> childrenReferences = new LinkedList<Reference>();

        String partNumber;
        // The first non-empty "ON" row is the option itself; any later one belongs to another
        // option.
        boolean top = true;
        for (int i = location.index; i < location.sheet.getRows(); i++) {
            // If in another top level option then stop processing references
            String tst = loadCellData(location.sheet, this.refHeader.get("ON"), i, "");

            if (!tst.isEmpty()) {
                if (top) {
                    top = false;
                } else {
                    break;
                }
            }
            // Rows with an empty reference part cell inside the option's range are skipped.
            Cell pnCell = location.sheet.getCell(this.refHeader.get(this.referencePartColumnName), i);
            partNumber = pnCell.getType() == CellType.EMPTY ? "" : pnCell.getContents().trim();
            if (!partNumber.isEmpty()) {
                Reference ref = new Reference(partNumber.trim());
                // Missing offset cells default to "0.0"; numeric cells come back in their float
                // form, such as "2.0".
                ref.offsetX = loadCellData(location.sheet, this.refHeader.get("Offset X"), i, "0.0");
                ref.offsetY = loadCellData(location.sheet, this.refHeader.get("Offset Y"), i, "0.0");
                ref.offsetZ = loadCellData(location.sheet, this.refHeader.get("Offset Z"), i, "0.0");

                childrenReferences.add(ref);
                // With details, every non-empty cell of the row becomes an attribute under its
                // translated header, including the part and offset columns.
                if (details) {
                    for (int j = 0; j < location.sheet.getColumns(); j++) {

                        String attribVal = loadCellData(location.sheet, j, i, "");
                        if (!attribVal.isEmpty()) {
                            String name = loadCellData(location.sheet, j, 0, "");
                            Attribute attribute = new Attribute(translateColumnHeader(name), attribVal);
                            ref.attributes.add(attribute);
                        }
                    }
                }
            }
        }

        return childrenReferences;
    }

    /**
     * Splits the sub-child code cell of the location's row into trimmed, non-empty codes, always
     * looking up the column through the option header. The separator is passed to String.split, so
     * it is read as a regular expression; with "&", "OP605&OP1159" gives OP605 and OP1159.
     */
    private List<String> getOptionChildren(TypeLocation location) {

        if (location == null) {
            throw new IllegalArgumentException("Location is Null!");
        }

        List<String> childCodes = new LinkedList<String>();
        // An empty cell gives an empty list.
        String[] codes = loadCellData(location.sheet, optHeader.get(subChildCodeColumnName), location.index, "").split(this.dataSeparator);
        for (String code : codes) {
            code = code.trim();
            if (!code.isEmpty()) {
                childCodes.add(code);
            }
        }

        return childCodes;
    }

    /**
     * @param typeName cannot be null
     * @throws java.io.IOException
     * @throws net.lanmerex.icelib.filehandling.exceptions.MissingTypeException
     */
    private void createOptionTypeStructure(String typeName) throws IOException, MissingTypeException {

        // The type must have been registered in the type map beforehand; getType and getPart do
        // this.
        TypeLocation location = this.types.get(typeName);
        if (location == null) {
            throw new MissingTypeException("Type[" + typeName + "] cannot be retrieved because it does not exist! Please notify data's source.");
        }

        // "ON" and "OD" are read with the header matching the sheet the type lives on.
        String typeCode = loadCellData(location.sheet, location.getHeadder().get("ON"), location.index, "");
        String typeDesc = loadCellData(location.sheet, location.getHeadder().get("OD"), location.index, "");
        // Type association and finish maps are registered as side effects before the type itself
        // is built.
        createTypeAssociation(location, typeDesc);
        createFinishMapping(location, typeDesc);

        Type type = new Type(typeName);

        // A reference type marks itself with an "MGT" attribute equal to its own name and gets one
        // option per referenced part.
        if (location.isReference) {
            type.getAttributes().add(new Attribute("MGT", type.getTypeName()));
            for (Reference ref : getReferenceChildren(location, true)) {
                Option option = new Option(ref.partNumber);
                // Referenced parts are built or fetched from the cache without a part record.
                Part p = this.getPart(ref.partNumber, false);
                if (p != null) {
                    // Each child option group of the referenced part becomes a required type of
                    // this option.
                    for (PartType t : p.getOptions()) {
                        option.addRequiredType(t.getTypeName());
                    }
                    // "OD" and "ON" come from the part's "PD" and "PN" attributes; "ON" falls back
                    // to the reference part number.
                    option.addAttributes(new Attribute("OD", p.getAttributeValue("PD", "")));
                    option.addAttributes(new Attribute("ON", p.getAttributeValue("PN", ref.partNumber)));
                    option.addAttributes(new Attribute("MGV", p.getPartName()));

                    for (Attribute attribute : ref.attributes) {
                        option.addAttributes(attribute);
                    }
                    type.addOption(option);
                } else {
                    XLSBroker.logger.debug("Reference option (" + typeName + ") references non-existant part name " + ref.partNumber);
                }

            }

        } else {
            // create sub options
            try {
                // Each sub-child code becomes an option; a code missing from the type map yields a
                // null location, whose IllegalArgumentException is turned into
                // MissingTypeException below.
                for (String code : getOptionChildren(location)) {
                    Option option = new Option(code);
                    // The option requires its own code as a type only when that code has further
                    // sub-children.
                    if (!getOptionChildren(this.types.get(code)).isEmpty()) {
                        option.addRequiredType(code);
                    }

                    // Finish maps for child codes are registered under the parent's description.
                    createFinishMapping(this.types.get(code), typeDesc);
                    createSubOptionTypeStructure(option);
                    type.addOption(option);
                }
            } catch (IllegalArgumentException e) {
                throw new MissingTypeException("Type[" + typeName + "] cannot be retrieved because it does not exist! Please notify data's source.", e);
            }
        }

        // set options and add to loaded Types
        if (!type.getOptions().isEmpty()) {
            // A type with options is stored or replaced in the cache.
            type.getAttributes().add(new Attribute("OG", typeDesc.trim()));
            loadedTypes.put(typeName, type);
        } else if (!loadedTypes.containsKey(typeName)) {
            // A type with no sub-options and no cached entry becomes a single option named by its
            // "ON" value, carrying every non-empty cell of its row; the option ignore list is not
            // applied here.
            Option option = new Option(typeCode);
            type.addOption(option);
            // create option and attributes
            for (int i = 0; i < location.sheet.getColumns(); i++) {
                String name = loadCellData(location.sheet, i, 0, "");
                String attribValue = loadCellData(location.sheet, i, location.index, null);
                if (attribValue != null) {
                    option.addAttributes(new Attribute(translateColumnHeader(name), attribValue));
                }
            }
            type.getAttributes().add(new Attribute("OG", typeDesc.trim()));
            loadedTypes.put(typeName, type);
        }
    }

    /**
     * Fills option's attributes from its own row on its own sheet, besides registering its type
     * association and finish maps; the option name must be a key of the type map.
     */
    @SuppressWarnings("unchecked")
    private void createSubOptionTypeStructure(Option option) {
        // Data on sub option rows
        TypeLocation location = this.types.get(option.getOptionName());
        String typeDesc = loadCellData(location.sheet, location.getHeadder().get("OD"), location.index, "");
        createTypeAssociation(location, typeDesc);
        createFinishMapping(location, typeDesc);

        for (int i = 0; i < location.sheet.getColumns(); i++) {
            String name = loadCellData(location.sheet, i, 0, "");
            String attribValue = loadCellData(location.sheet, i, types.get(option.getOptionName()).index, null);

            // The ignore list is matched against untranslated header text, while the stored
            // attribute name is translated.
            if (attribValue != null && !this.optionAttributeIgnoreList.contains(name)) {
                option.addAttributes(new Attribute(translateColumnHeader(name), attribValue));
            }
        }
    }

    /**
     * Runs only when a finish mapping column is configured; an empty cell in that column does
     * nothing.
     */
    private void createFinishMapping(TypeLocation location, String typeDesc) {
        if (finishMappingColumnName != null && !finishMappingColumnName.isEmpty()) {
            String mapString = loadCellData(location.sheet, location.getHeadder().get(this.finishMappingColumnName), location.index, "");
            // This is where the finish map will be created.
            if (mapString.length() > 0) {
                // The cell may name several maps, split by the data separator.
                String[] mapNames = mapString.split(this.dataSeparator);

                for (String name : mapNames) {
                    // Starts a new sorted set when the shared mapping has none under that name.
                    SortedSet<UV3Map> maps = CatalogMapping.getUV3Map(name.trim());
                    if (maps == null) {
                        maps = new TreeSet<UV3Map>();
                    }
                    // Adding a UV3Map for typeDesc that the set already holds is logged and left
                    // as is.
                    if (!maps.add(new UV3Map(typeDesc, "", 1, 1))) {
                        XLSBroker.logger.debug("Duplicate finish maps added to uv3 (" + name.trim() + "). map will be droped! (" + 1 + " " + typeDesc + " - )");
                    }
                    // The set is stored back under the trimmed name, whether it was new or
                    // existing.
                    CatalogMapping.getUV3Map().put(name.trim(), maps);
                }//end for
            } // end if mapstring.length()>0
        }//end if finish map
    }

    /**
     * Returns the association type read from the configured column, registering an association
     * only when that type is known.
     */
    private CatalogOptionObject.Type createTypeAssociation(TypeLocation location, String typeDesc) {
        // create Type Association
        CatalogOptionObject.Type uv3AssociationType = CatalogOptionObject.Type.getType(loadCellData(location.sheet, location.getHeadder().get(this.typeAssociationColumnName), location.index, ""));
        if (!uv3AssociationType.equals(CatalogOptionObject.Type.unknown)) {
            // The pattern ".*" makes the association apply to any value.
            String pattern = ".*";
            // The catalog mapping is looked up by manufacturer and product codes joined with "_"
            // plus the version date.
            CatalogMapping mapping = Catalog.getCatalogMapping(this.manCode + "_" + this.prodCode, version);
            TypeAssociation association = new TypeAssociation(1, typeDesc, pattern, uv3AssociationType);
            // Query logging uses the date's toString form, not the day-month-year form used for
            // the file name.
            if (this.createQueries) {
                logTypeAssociationQuery(typeDesc, uv3AssociationType.getId(), this.manCode + "_" + this.prodCode, version.toString(), pattern, "-1");
            }
            mapping.putTypeAssociation(association);
        }
        return uv3AssociationType;
    }

    /**
     * Expects six values: description, type id, catalog key, version, pattern and a last value
     * placed unquoted after a literal null column.
     */
    private void logTypeAssociationQuery(String... data) {
        try {
            // The first five values are single-quote escaped and quoted; for example "-1" as the
            // sixth becomes the bare number -1.
            String query = "insert into type_association values(" +
                           "'" + escapeSql(data[0]) + "', " +
                           "'" + escapeSql(data[1]) + "', " +
                           "'" + escapeSql(data[2]) + "', " +
                           "'" + escapeSql(data[3]) + "', " +
                           "null, " +
                           "'" + escapeSql(data[4]) + "', " +
                           "" + data[5] + ");";

            QueryLoggerType.CATALOG_MAPPING_LOG_FILE.log(query);
        } catch (Exception e) {
            // Any failure while building or logging the query is printed and logged, and the type
            // is still registered.
            System.out.println("Automatically Generated Exception Log(XLSBroker.java,755)[" + e.getClass() + "]: " + e.getMessage());
            XLSBroker.logger.debug(e.getMessage(), e);
        }
    }

    // doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * gets the Type reguested
     *
     * @param typeName
     * @return Type
     * @throws IOException
     * @throws MissingTypeException
     */
    @Override
    public Type getType(String typeName) throws IOException, MissingTypeException {
        // load the type look-up table on first use
        if (types.size() == 0) {
            loadTypesMap();
        }

        // With an empty type map no type is built and the result is null; otherwise missing types
        // raise MissingTypeException.
        if (!loadedTypes.containsKey(typeName) && types.size() > 0) {
            createOptionTypeStructure(typeName);
        }
        return loadedTypes.get(typeName);
    }

    /**
     * gets the cell data for the <br>column></> and <br>row</> given.
     * <br>assumes the <br>referenceWorkbook</> has been updated.
     *
     * @param sheet    sheet to pull data from
     * @param column   column - should be between zero and the last column
     * @param row      row - should be between zero and the last row
     * @param defValue value to return if cell is empty - may be <br>null<br>
     * @return value of the cell or <br>defValue</> value (if cell is empty)
     */
    private String loadCellData(Sheet sheet, int column, int row, String defValue) {
        // Number cells are returned as the string of their double value, so 5 becomes "5.0"; other
        // non-empty cells return trimmed display text.
        Cell cell = sheet.getCell(column, row);

        if (cell.getType() == CellType.EMPTY) {
            return defValue;
        }
        if (cell.getType() == CellType.NUMBER) {
            return (((NumberCell) cell).getValue() + "").trim();
        }
        return cell.getContents().trim();
    }

    private String getColumnHeaderData(Sheet sheet, int column) {
        return getColumnHeaderData(sheet, column, true);
    }

    private String getColumnHeaderData(Sheet sheet, int column, boolean translate) {
        String c = loadCellData(sheet, column, 0, null);
        if (translate) {
            c = translateColumnHeader(c);
        }
        return c;
    }

    /**
     * Names without a translation, including null, are returned unchanged.
     */
    private String translateColumnHeader(String column) {
        if (headerTranslation != null && headerTranslation.containsKey(column)) {
            column = headerTranslation.get(column);
        }
        return column;
    }

    /**
     * @return SortedSet of all parts in catalog
     */
    @Override
    public SortedSet<String> getParts() {
        // Null until createTableOfContents has run, as when the header is not initialised.
        return partNames;
    }

    @Override
    public String getProductCode() {
        return this.prodCode;
    }

    @Override
    public String getProductName() {
        return this.productName;
    }

    /**
     * Returns the table of contents built from the product data sheet.
     *
     * @return list of TableOfContents
     * @throws java.io.IOException
     */
    @Override
    public List<TableOfContents> getTableOfContents() throws IOException {
        // Null when the broker was built without header initialisation.
        return toc;
    }

    @Override
    public Date getCreated() {
        return this.version;
    }

    @Override
    public String getManufacturerCode() {
        return manCode;
    }

    @Override
    public String getManufacturerName() {
        return manufacturerName;
    }

    /**
     * fills the type look-up table from the option data sheet and, if present, the reference data sheet
     */
    private void loadTypesMap() {
        // Needs the header maps from parseHeadder, because each sheet's "ON" column index is
        // looked up there.
        Sheet optionSheet = referenceWorkbook.getSheet(this.optDataSheetName);
        loadTypeMap(optionSheet, optHeader, false);
        // Reference sheet rows are loaded second, so a code defined on both sheets resolves to the
        // reference row.
        if (hasReferenceData()) {
            Sheet refSheet = referenceWorkbook.getSheet(this.refDataSheetName);
            loadTypeMap(refSheet, refHeader, true);
        }
    }

    /**
     * Registers each non-empty "ON" cell below the header row as a type located at that row; a
     * repeated code keeps the last row.
     */
    private void loadTypeMap(Sheet sheet, HashMap<String, Integer> header, boolean reference) {
        int lastRow = sheet.getRows();
        Cell cell = null;

        String tmpTypeCode;
        TypeLocation tmpTypeLocation;

        for (int i = 1; i < lastRow; i++) {
            // The header must contain "ON", otherwise unboxing the missing index fails.
            int tst = header.get("ON");
            cell = sheet.getCell(tst, i);
            if (cell.getType() != CellType.EMPTY) {
                tmpTypeCode = cell.getContents().trim();
                tmpTypeLocation = new TypeLocation(sheet, i, reference);
                types.put(tmpTypeCode, tmpTypeLocation);
            }
        }
    }

    @Override
    public void search(Map<TokenComparator, Map<String, String>> search) throws IOException {
    }

    @Override
    public boolean isAvailable(String partName) {
        // True when the part name was recorded as a product row while the table of contents was
        // built.
        if (parts.get(partName) != null) {
            return true;
        }
        return false;
    }

    /**
     * loads up <code>referenceWorkBook</code> as a Workbook object.
     *
     * @throws java.io.IOException
     */
    @Override
    public void open() throws IOException {
        try {
            // Opening again while a workbook is already held reuses it.
            if (this.referenceWorkbook == null) {
                WorkbookSettings settings = new WorkbookSettings();
                settings.setSuppressWarnings(true);
                this.referenceWorkbook = Workbook.getWorkbook(xlsFile, settings);
            }
        } catch (BiffException e) {
            // A BiffException leaves the workbook null and is only logged, so later sheet access
            // fails instead of this call.
            XLSBroker.logger.debug("BiffException while opening Workbook", e);
        }
    }

    /**
     * Splits on commas, trims each piece and drops empty ones; an empty string gives an empty set.
     */
    private SortedSet<String> parseSet(String stringSet) {
        TreeSet<String> set = new TreeSet<String>();
        String array[] = stringSet.split(",");
        for (String str : array) {
            str = str.trim();
            if (!str.isEmpty()) {
                set.add(str);
            }
        }
        return set;
    }

    /**
     * closes the broker
     */
    @Override
    public void close() {
        if (this.referenceWorkbook == null) {
            referenceWorkbook.close();
        }
    }

    @Override
    public String getProductVersion() {
        return null;
    }

    @Override
    public boolean isClayModel() {
        return false;
    }

    @Override
    public HashMap<String, ArrayList<String>> getSortKeys() {
        // Returns the broker's own map, so callers see and share its contents.
        return sortKeys;
    }

    /**
     * One row of a reference option: the referenced part, its raw offset texts and, when details
     * are requested, every non-empty cell as an attribute.
     */
    private class Reference {

        public String partNumber;
        /**
         * Offsets stay as text here and are parsed with getFloatValue when structural options are
         * built.
         */
        public String offsetX;
        public String offsetY;
        public String offsetZ;
        public List<Attribute> attributes;

        public Reference(String pn) {
            this.partNumber = pn;
            this.attributes = new LinkedList<Attribute>();
        }
    }

    /**
     * Points at the sheet and row defining a type code; the reference flag selects which header
     * map reads that row.
     */
    private class TypeLocation {

        public boolean isReference;
        public Sheet sheet;
        /**
         * Row index on sheet, never 0 for entries from loadTypeMap since row 0 is the header.
         */
        public int index;

        public TypeLocation(Sheet sheet, int index, boolean isReference) {
            this.sheet = sheet;
            this.index = index;
            this.isReference = isReference;
        }

        /**
         * Reference locations use the reference header and all others the option header.
         */
        public HashMap<String, Integer> getHeadder() {
            return isReference ? refHeader : optHeader;
        }
    }
}
