/*
 * Copies the configured tables of a source database into a destination database folder, or replays
 * the INSERT lines of a dump file into it. run drives the work: loadConfigData reads the config
 * file into configLines and builds one DBTableContainer per configured table. It then moves any
 * existing data folder to an unused backup name, connects, and creates the tables. Next it either
 * loads the dump file or calls mirrorTable for each table, and disconnects in a finally block. The
 * connection state comes from the DBApp superclass. setLocation and setDumpFile only take effect
 * if called before run.
 */
package net.lanmerex.icelib.filehandling;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import net.lanmerex.icelib.filehandling.exceptions.DBMirrorException;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icebox.database.SQLWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Mirrors the configured tables of a source database into a Derby database.
 * Program run is [config name] [source dbName] [destination dbName] [optional dump file]
 */
public class DBMirrorApp extends DBApp {
    private static Logger logger = Logger.getLogger(DBMirrorApp.class);
    /**
     * Gives at least one integer digit and exactly two decimals; only convertSecondsToMinutes uses
     * it.
     */
    private static final DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Set in run as location plus destination name; null until run starts.
     */
    private File dataFolder;
    /**
     * Computed by getBackupDataFolder before renameOldFolder moves dataFolder onto it.
     */
    private File backupFolder;
    /**
     * Filled by loadConfigData in Table_Names order; createTables and mirrorTable both walk it in
     * that order.
     */
    private Vector<DBTableContainer> tables = new Vector<DBTableContainer>();
    /**
     * Raw config lines; getParameter searches them, so readConfig must run first.
     */
    private Vector<String> configLines = new Vector<String>();
    private String configFileLocation = "";
    /**
     * Gates the table list log, the per-table record log and the asterisk progress bar.
     */
    private boolean VERBOSE = false;
    /**
     * Null means rows are read from the live source database; otherwise run loads this file
     * instead and never connects to the source.
     */
    File dumpFile = null;

    public DBMirrorApp(String configLocation, String sourceDatabaseName, String cloudscapeName) {
        // The config path is resolved under net/lanmerex/icelib/filehandling/, relative to the
        // working directory.
        this(new File("net/lanmerex/icelib/filehandling/" + configLocation), sourceDatabaseName, cloudscapeName);
    }

    /**
     * Every occurrence of "%%" is stripped from the source name. An empty name here is replaced
     * later from the config file by loadConfigData. The catalog location defaults to the relative
     * "catalogs/" until setLocation overrides it.
     */
    public DBMirrorApp(File configFile, String configSourceDatabaseName, String configCloudscapeName) {
        this.configFileLocation = configFile.getAbsolutePath();
        this.cloudscapeLocation = "catalogs/";
        this.sourceDatabaseName = configSourceDatabaseName.replace("%%", "");
        this.cloudscapeName = configCloudscapeName;
    }

    public DBMirrorApp(String configLocation) {
        // Passing empty names makes loadConfigData take both database names from the config file.
        this(new File("net/lanmerex/icelib/filehandling/" + configLocation), "", "");
    }

    private void readConfig() {
        // Cleared first so that a repeated read does not duplicate lines.
        configLines.clear();
        logger.info("Using config file: " + this.configFileLocation);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(this.configFileLocation));

            for (String s = br.readLine(); s != null; s = br.readLine()) {
                configLines.add(s);
            }
        } catch (FileNotFoundException e) {
            // Distinct statuses (-1 missing file, -2 read failure) reach System.exit through main.
            throw new DBMirrorException(-1, "ERROR [DBMirrorApp:readConfig] Config file not found. (" + this.configFileLocation + ")");
        } catch (IOException e) {
            throw new DBMirrorException(-2, "ERROR [DBMirrorApp:readConfig] I/O Exception occurred: " + e.getMessage(), e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // A failed close is only logged, so lines already read stay usable.
                    DBMirrorApp.logger.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Returns the value from the first line whose text before the first '=' equals name, ignoring
     * case. The key is not trimmed, so "Key = v" does not match "Key". Because StringTokenizer
     * treats each '=' as a delimiter, a value is cut at its next '=': "URL=a?b=c" yields "a?b".
     * "Key=" yields an empty string, and a key that appears on no line yields null.
     */
    private String getParameter(String name) {
        String input = null;
        StringTokenizer st = null;
        String retVal = null;
        for (int i = 0; i < configLines.size(); i++) {
            input = configLines.elementAt(i);
            st = new StringTokenizer(input, "=");
            // Empty lines and lines made only of '=' have no tokens and are skipped.
            if (st.countTokens() > 0) {
                String key = st.nextToken();
                if (key != null && key.equalsIgnoreCase(name)) {
                    if (st.hasMoreElements()) {
                        return st.nextToken();
                    } else {
                        return "";
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Splits on '|' and trims each piece. Empty pieces vanish, so " a || b " gives ["a", "b"]. The
     * input must not be null.
     */
    private String[] getFieldsFromArray(String input) {
        StringTokenizer st = new StringTokenizer(input, "|");
        String[] array = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens() && i < array.length) {
            array[i] = st.nextToken().trim();
            i++;
        }
        return array;
    }

    private void loadConfigData() {
        // Read the config file
        readConfig();
        // Initialize variables and paramaters in a config file
        // Get destination and source database name from property file if it is not passed in the command line
        if (this.cloudscapeName.equals("")) {
            // Command-line names win; the config keys are only consulted when a name was left
            // empty.
            this.cloudscapeName = getParameter("Destination_Database_Name");
        }
        if (this.sourceDatabaseName.equals("")) {
            this.sourceDatabaseName = getParameter("Source_Database_Name");
        }
        // Get the source database URL
        this.sourceURL = getSourceDBURL();

        logger.info("Database Mirroring Utility v1.0");
        logger.info("Initializing parameters... sourceURL: " + this.sourceURL + ", source database: " + this.sourceDatabaseName + ", target database name: " + this.cloudscapeName);

        // Each name in Table_Names leads to two further keys. For example,
        // "Table_Names=users|orders" makes the code read Table_Create_users and Table_Rules_users,
        // then the same pair for orders.
        String[] tableNames = getFieldsFromArray(getParameter("Table_Names"));
        for (int i = 0; i < tableNames.length; i++) {
            // Each '|'-separated entry of Table_Create_<name> becomes one DBFieldContainer,
            // keeping its order.
            String[] fieldFromArray = getFieldsFromArray(getParameter("Table_Create_" + tableNames[i]));
            Vector fields = new Vector();
            fields.clear();
            for (int j = 0; j < fieldFromArray.length; j++) {
                fields.addElement(new DBFieldContainer(fieldFromArray[j]));
            }

            String rules = getParameter("Table_Rules_" + tableNames[i]);
            // A table with no rules line gets an empty rules string instead of null.
            if (rules == null) {
                rules = "";
            }
            DBTableContainer container = new DBTableContainer(tableNames[i], fields, rules);
            tables.add(container);
        }

        if (VERBOSE) {
            logger.info("List of tables: ");
            for (int i = 0; i < tables.size(); i++) {
                logger.info("\t" + tables.elementAt(i));
            }
        }
    }

    private void mirrorTable(DBTableContainer table, Statement cloudscapeStatement) {
        // One source statement serves both queries. The count is read fully before the SELECT
        // reuses the statement.
        Statement mySQLStatement = getMySQLStatement();

        String query = null;
        float val1 = 0.0F;
        int val2 = 0;
        String val3 = null;

        long start = System.currentTimeMillis();
        int records = 0;
        int totalRecords = 0;
        boolean abort = false;
        long val4 = 0L;

        int progress = 0;
        int progressBarLength = 80;
        // Get the total count first.
        try {
            query = "SELECT COUNT(*) as rowCount FROM " + table.getTableName();
            ResultSet count = mySQLStatement.executeQuery(query);
            count.next();
            // The source row count feeds the progress bar and the final "[copied/total]" report.
            totalRecords = count.getInt("rowCount");
        } catch (SQLException e) {
            throw new DBMirrorException(-1, "ERROR [DBMirrorApp:dumpTable] Could not retrieve count from destination database\n" + e.getMessage(), e);
        }

        if (VERBOSE) {
            logger.info("Mirroring " + table.getTableName() + "... Records: " + totalRecords);
        }
        // Rows are rendered into this in-memory buffer through SQLWriter. A new buffer is used for
        // each batch.
        StringWriter str = new StringWriter(1024 * 1024 * 5);
        SQLWriter sqlOutput = new SQLWriter(str, true);

        try {
            ResultSet rs = mySQLStatement.executeQuery("SELECT * FROM " + table.getTableName());
            StringBuilder progressBar = new StringBuilder();
            int ct = 0;
            // Checking abort here ends the row loop after the row where an unsupported column type
            // was found.
            while (rs.next() && !abort) {
                records++;
                List args = new LinkedList();

                query = "INSERT INTO " + table.getTableName() + " VALUES (";

                // Columns are taken in config field order and located by name with findColumn, so
                // the source column order does not matter. A configured name missing from the
                // source raises an SQLException.
                for (int j = 0; j < table.getNumberOfFields(); j++) {
                    DBFieldContainer field = table.getField(j);
                    int index = rs.findColumn(field.getName());
                    String val = null;
                    int type = rs.getMetaData().getColumnType(index);
                    // NULL columns become the literal null, unquoted.
                    if (type == Types.VARCHAR || type == Types.CHAR) {
                        val3 = rs.getString(field.getName());
                        if (rs.wasNull()) {
                            args.add("null");
                        } else {
                            args.add("'" + val3 + "'");
                        }
                    } else if (type == Types.DATE) {
                        Date dateval = rs.getDate(field.getName());
                        // Null-checks the returned Date rather than calling wasNull, which gives
                        // the same outcome for DATE columns.
                        if (dateval != null) {
                            val = dateval.toString();
                            args.add("'" + val + "'");
                        } else {
                            args.add("null");
                        }
                    } else if (type == Types.TIMESTAMP) {
                        Timestamp tsval = rs.getTimestamp(field.getName());
                        if (rs.wasNull()) {
                            args.add("null");
                        } else {
                            // Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.f with up to
                            // nine fraction digits, quoted below.
                            val=tsval+"";
                            args.add("'" + val + "'");
                        }
                    } else if (type == Types.BIGINT) {
                        val4 = rs.getLong(field.getName());
                        if (rs.wasNull()) {
                            args.add("null");
                        } else {
                            val = val4 + "";
                            args.add(val);
                        }
                    } else if (type == Types.INTEGER) {
                        val2 = rs.getInt(field.getName());
                        if (rs.wasNull()) {
                            args.add("null");
                        } else {
                            val = val2 + "";
                            args.add(val);
                        }
                    } else if (type == Types.DECIMAL || type == Types.REAL) {
                        if (type == Types.DECIMAL) {
                            BigDecimal dec = rs.getBigDecimal(field.getName());
                            // toPlainString avoids exponent notation, so a value of 1E+3 is
                            // written as 1000.
                            val = dec == null ? null : dec.toPlainString();
                        } else {
                            val1 = rs.getFloat(field.getName());
                            val = val1 + "";
                        }
                        // wasNull reflects whichever getter ran last, BigDecimal or float.
                        if (rs.wasNull()) {
                            args.add("null");
                        } else {
                            args.add(val);
                        }
                    } else if (type == Types.LONGVARCHAR) {
                        val3 = rs.getString(field.getName());
                        if (rs.wasNull()) {
                            args.add("null");
                        } else {
                            val = val3 + "";
                            args.add("'" + val + "'");
                        }
                    } else if (type == Types.BIT || type == Types.TINYINT) {
                        // TINYINT IS BYTE, MAKING HUGE ASSUMPTION THAT THIS WORKS
                        int nread = rs.getByte(field.getName());
                        if (rs.wasNull()) {
                            args.add("null");
                        } else {
                            val = nread + "";
                            args.add(val);
                        }
                    } else {
                        // Any other type stops the table copy after this row.
                        abort = true;
                        String tname = null;

                        // Only turns the type code into a readable name for the log; codes not
                        // listed leave tname null.
                        switch (type) {
                            case Types.BIT:
                                tname = "BIT";
                                break;
                            case Types.TINYINT:
                                tname = "TINYINT";
                                break;
                            case Types.BIGINT:
                                tname = "BIGINT";
                                break;
                            case Types.LONGVARBINARY:
                                tname = "LONGVARBINARY";
                                break;
                            case Types.VARBINARY:
                                tname = "VARBINARY";
                                break;
                            case Types.BINARY:
                                tname = "BINARY";
                                break;
                            case Types.LONGVARCHAR:
                                tname = "LONGVARCHAR";
                                break;
                            case Types.NULL:
                                tname = "NULL";
                                break;
                            case Types.CHAR:
                                tname = "CHAR";
                                break;
                            case Types.NUMERIC:
                                tname = "NUMERIC";
                                break;
                            case Types.DECIMAL:
                                tname = "DECIMAL";
                                break;
                            case Types.INTEGER:
                                tname = "INTEGER";
                                break;
                            case Types.SMALLINT:
                                tname = "SMALLINT";
                                break;
                            case Types.FLOAT:
                                tname = "FLOAT";
                                break;
                            case Types.REAL:
                                tname = "REAL";
                                break;
                            case Types.DOUBLE:
                                tname = "DOUBLE";
                                break;
                            case Types.VARCHAR:
                                tname = "VARCHAR";
                                break;
                            case Types.DATE:
                                tname = "DATE";
                                break;
                            case Types.TIME:
                                tname = "TIME";
                                break;
                            case Types.TIMESTAMP:
                                tname = "TIMESTAMP";
                                break;
                            case Types.JAVA_OBJECT:
                                tname = "JAVA_OBJECT";
                                break;
                            case Types.DISTINCT:
                                tname = "DISTINCT";
                                break;
                            case Types.STRUCT:
                                tname = "STRUCT";
                                break;
                            case Types.ARRAY:
                                tname = "ARRAY";
                                break;
                            case Types.BLOB:
                                tname = "BLOB";
                                break;
                            case Types.REF:
                                tname = "REF";
                                break;
                            case Types.OTHER:
                                tname = "OTHER";
                                break;
                            case Types.BOOLEAN:
                                tname = "BOOLEAN";
                                break;
                            case Types.DATALINK:
                                tname = "DATALINK";
                                break;
                        }
                        logger.info("ERROR [DBMirrorApp:mirrorTable] Unknown field detected. Type: " + tname + " (" + type + "). Aborting.");
                    }
                }

                // The row's literals are added to the writer with the same argument 1 that
                // writeInserts uses for the batch.
                sqlOutput.addInsert(1, (String[]) args.toArray(new String[0]));

                if (!abort) {
                    ct++;
                    // Rows are sent in batches of 1500. writeInserts renders the buffered rows
                    // into str, and the whole text runs as one statement on the destination. For
                    // 3200 rows the batches are 1500, 1500, and a remainder of 200 sent after the
                    // loop.
                    if (ct >= 1500) {
                        sqlOutput.writeInserts(table.getTableName(), 1);
                        cloudscapeStatement.execute(str.toString());
                        int uCnt = cloudscapeStatement.getUpdateCount();
                        // A short update count is only logged at debug level. The row check that
                        // fails the run happens after the loop, against the destination count.
                        if (uCnt != ct) {
                            logger.debug("Rows droped while mirroring " + table.getTableName());
                        }
                        // Replacing both the writer and the buffer makes the next batch start
                        // empty, so no row is sent twice.
                        sqlOutput.close();
                        str = new StringWriter(1024 * 1024 * 5);
                        sqlOutput = new SQLWriter(str, true);
                        ct = 0;
                    }
                }

                // Update the progress bar
                if (VERBOSE) {
                    // Adds asterisks until the bar is proportional to the rows read. With 50 of
                    // 200 rows and length 80, the bar holds 20 asterisks.
                    while ((float) records / totalRecords * progressBarLength > progress && progress < progressBarLength) {
                        progress++;
                        progressBar.append("*");
                    }
                }
            }

            // Sends the final partial batch, but only when the copy was not aborted.
            if (!abort && ct > 0) {
                sqlOutput.writeInserts(table.getTableName(), 1);
                cloudscapeStatement.execute(str.toString());
            }

            // Display the progress bar
            if (VERBOSE) {
                logger.info("[" + progressBar + "]");
            }
        } catch (SQLException e) {
            // The message carries the number of rows read so far and the last INSERT prefix that
            // was built.
            throw new DBMirrorException(-1, "ERROR [DBMirrorApp:mirrorTable] SQL Exception at query #" + records + "\nQuery: " + query, e);
        } catch (Exception e) {
            throw new DBMirrorException(-1, "ERROR [DBMirrorApp:mirrorTable] " + query + " at query #" + records + "\nException is " + e.getMessage(), e);
        } finally {
            // Closes whichever writer is current; writers replaced after a batch were already
            // closed.
            if (sqlOutput != null) {
                try {
                    sqlOutput.close();
                } catch (IOException e) {
                    DBMirrorApp.logger.error(e.getMessage(), e);
                }
            }
        }

        // Count the number of records in the Cloudscape database
        int uCnt = 0;

        try {
            // Runs against the destination table that createTables made earlier in this run.
            ResultSet count = cloudscapeStatement.executeQuery("SELECT COUNT(*) as rowCount FROM " + table.getTableName());
            count.next();
            uCnt = count.getInt("rowCount");
        } catch (SQLException e) {
            throw new DBMirrorException(-1, "ERROR [DBMirrorApp:dumpTable] Could not retrieve count from destination database (" + e.getMessage() + ")", e);
        }

        String returnValue = "Completed dumping " + table.getTableName() + " table (" +
                convertSecondsToMinutes(System.currentTimeMillis() - start) + ") Records: [" 
                + uCnt + "/" + totalRecords + "]";
        // Compares destination rows with rows read, not with the initial count. Example: 3200 read
        // and 3200 found logs "[3200/3200]", while any mismatch throws with the same text.
        if (uCnt != records) {
            throw new DBMirrorException(-1,
                    returnValue);
        }
        logger.info(returnValue);
    }

    /**
     * Use this when the source is a dump file
     *
     * @param cloudScapeStmt
     */
    private void loadDumpFile(Statement cloudScapeStmt) {
        String query = new String();
        long start = System.currentTimeMillis();
        int records = 0;
        boolean abort = false;
        int totalRecords = 0;
        if (VERBOSE) {
            logger.info("Loading dumpfile " + dumpFile);
        }
        try {
            long dt = System.nanoTime();
            long dtEnd = System.nanoTime();
            logger.info("Fast Way" + dumpFile + "--------------------");

            // The dump is read one line at a time; each line must hold a whole statement.
            Iterator<String> lines = IceFileUtilities.getFileLineIterator(dumpFile);
            while (lines.hasNext()) {
                records++;
                query = lines.next();
                // Only lines starting with INSERT are executed, but every line counts toward
                // records, so logged line numbers match the file.
                if (query.startsWith("INSERT")) {
                    if (query.endsWith(";")) {
                        // The trailing semicolon is dropped because the statement is executed on
                        // its own.
                        query = query.substring(0, query.length() - 1);
                    }
                    // Turns backslash escapes into forms the destination accepts: \' becomes the
                    // doubled quote '', \" becomes ", and \\ becomes a single backslash. For
                    // example, 'O\'Brien' becomes 'O''Brien'.
                    query = query.replaceAll("\\\\'", "''");
                    query = query.replaceAll("\\\\\"", "\"");
                    query = query.replaceAll("\\\\\\\\", "\\\\");
                    // Every 1000th line logs the time since the previous mark and restarts the
                    // timer.
                    if (records % 1000 == 0) {
                        dtEnd = System.nanoTime();
                        logger.info("Lines: " + records + " -- " + (dtEnd - dt) / 1000000 + "ms");
                        dt = System.nanoTime();
                    }
                    cloudScapeStmt.execute(query);
                }
            }
            logger.info("--- " + (dtEnd - dt) / 1000000 + "ms ---------------------------");
        } catch (Exception e) {
            abort = true;
            logger.error("\nERROR [DBMirrorApp:mirrorTable] at line #" + records);
            logger.error("-- Query : " + query);
            logger.error("-- Exception:" + e.getMessage());
            logger.error("Error", e);
        }

        // The completion line is only logged when every executed statement succeeded.
        if (!abort) {
            logger.info("Completed dumping " + dumpFile + "  (" + convertSecondsToMinutes(System.currentTimeMillis() - start) + ") Records: [" + 0 + "/" + totalRecords + "]");
        }
    }

    /**
     * Runs each table's create statement in tables order. The first failure throws with status 1
     * and names the failing statement; tables created before it remain.
     */
    private void createTables(Statement cloudScapeStmt) {
        logger.info("Creating tables...");
        String statement = null;
        try {
            for (int i = 0; i < tables.size(); i++) {
                statement = tables.elementAt(i).getCreateStatement();
                cloudScapeStmt.execute(statement);

                if (VERBOSE) {
                    logger.info("Completed " + statement);
                }
            }
        } catch (SQLException e) {
            throw new DBMirrorException(1, "ERROR [DBMirrorApp:createTables] Could not create tables: " + e.getMessage() + "\n\tStatement was: " + statement, e);
        }
        logger.info("Done creating tables");
    }

    private void renameOldFolder() {
        // A missing folder is only logged and the run continues; a failed rename stops the run
        // before any connection is opened.
        if (dataFolder.exists()) {
            logger.info("Moving " + this.dataFolder + " to " + this.backupFolder);
            if (!dataFolder.renameTo(backupFolder)) {
                throw new DBMirrorException(-1, "Unable to rename old data folder");
            }
        } else {
            logger.error("Data folder: " + this.dataFolder + " was already deleted.");
        }
    }

    public void run() {
        long startAllWork = System.currentTimeMillis();

        loadConfigData();

        // With the default location this is "catalogs/" followed by the destination name;
        // setLocation makes it absolute.
        String path = this.cloudscapeLocation + this.cloudscapeName;

        this.dataFolder = new File(path);
        // The backup name is chosen before the rename so that it never overwrites an earlier
        // backup.
        this.backupFolder = getBackupDataFolder(this.dataFolder);

        renameOldFolder();

        Statement cloudScapeStmt = null;
        try {
            // Connecting to the source only without a dump file matches the same test in the
            // finally block, so connect and disconnect stay paired.
            if (dumpFile == null) {
                connectMySQL();
            }
            connectCloudscape();
            cloudScapeStmt = getCloudStatement();
            createTables(cloudScapeStmt);
            if (dumpFile != null) {
                loadDumpFile(cloudScapeStmt);
            } else {
                for (int i = 0; i < tables.size(); i++) {
                    mirrorTable(tables.elementAt(i), cloudScapeStmt);
                }
            }
        } finally {
            // Cleanup runs even when a mirror step throws; the exception then continues on to
            // main.
            if (dumpFile == null) {
                disconnectMySQL();
            }
            try {
                if (cloudScapeStmt != null) {
                    cloudScapeStmt.close();
                }
            } catch (SQLException e) {
                logger.info("Exception occures while closing Cloud's statement: " + e.getMessage(), e);
            }
            disconnectCloudscape();
        }

        logger.info("All work complete in " + convertSecondsToMinutes(System.currentTimeMillis() - startAllWork));
    }

    public static void main(String[] args) {
        // The log4j configuration is loaded from a path relative to the working directory.
        PropertyConfigurator.configure("Property_Files/log4j/log4j.properties");
        try {
            // Four arguments add a dump file, three give config and both database names, and one
            // takes the names from the config. Any other count throws the usage error.
            if (args.length == 4) {
                String  configLocation   = args[0];
                String  sourceDB         = args[1];
                String  cloudscapeName   = args[2];
                String  dumpFileLocation = args[3];
                DBMirrorApp mirrorFromFile = new DBMirrorApp(configLocation, sourceDB, cloudscapeName);
                mirrorFromFile.setDumpFile(dumpFileLocation);
                mirrorFromFile.run();
            } else if (args.length == 3) {
                String configLocation = args[0];
                String sourceDB = args[1];
                String cloudscapeName = args[2];
                DBMirrorApp dbApp = new DBMirrorApp(configLocation, sourceDB, cloudscapeName);
                dbApp.run();
            } else if (args.length == 1) {
                DBMirrorApp dbApp = new DBMirrorApp(args[0]);
                dbApp.run();
            } else {
                throw new DBMirrorException(-1, "Usage: <DBMirror ConfigFile> <MySQL_DBName> <Derby_DBName>");
            }
        } catch (DBMirrorException e) {
            logger.error(e.getMessage(), e);
            System.exit(e.getExitStatus());
        }
    }

    public void setLocation(File catalogDir) {
        // The appended separator lets run build the data folder path by plain concatenation with
        // the destination name.
        this.cloudscapeLocation = catalogDir.getAbsolutePath() + File.separatorChar;
    }

    public void setDumpFile(String dumpfileLcn) {
        this.dumpFile = new File(dumpfileLcn);
        // The file's existence is checked immediately, so a bad path fails before run starts.
        if (dumpFile != null && !dumpFile.exists()) {
            throw new DBMirrorException(0, "Error setting dumpfile, file does not exist: " + dumpfileLcn);
        }

        if (dumpFile == null) {
            throw new DBMirrorException(0, "Error loading dumpfile: " + dumpfileLcn);
        }
    }

    protected String getSourceDBURL() {
        // Protected so that a subclass can supply the source URL another way; here it is read from
        // the config.
        return getParameter("Source_Database_URL");
    }

    /**
     * Takes milliseconds. For example, 125340 gives 125.34 seconds, which formats as "2:5.34
     * (125.34s)"; the seconds part is not zero-padded.
     */
    private String convertSecondsToMinutes(long millisecond) {
        return (long) ((millisecond / 1000.0) / 60) + ":" + DBMirrorApp.df.format((millisecond / 1000.0) % 60) + " (" + DBMirrorApp.df.format(millisecond / 1000.0) + "s)";
    }

    /**
     * Picks the first unused name: for catalogs/db it tries db_backup, then db_backup(1), then
     * db_backup(2), and so on.
     */
    private File getBackupDataFolder(File dataFolder) {
        String backFileName = dataFolder.getAbsolutePath() + "_backup";
        File backupFolder = new File(backFileName);
        int counter = 1;

        while (backupFolder.exists()) {
            backupFolder = new File(backFileName + "(" + counter++ + ")");
        }

        return backupFolder;
    }
}
