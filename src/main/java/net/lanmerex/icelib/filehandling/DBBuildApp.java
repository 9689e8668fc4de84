/*
 * Mirrors a list of databases for every build-script folder, with the target names adjusted for a
 * branch. main lists each non-hidden subdirectory of the scripts folder, builds one instance per
 * folder and calls mirrorAllDatabases on it. That method opens the MySQL connection, reads the
 * folder's includes list, and looks up each name's MySQL name and config file in two tables. It
 * then hands the result to a DBMirrorApp run. The branch number comes from a single command-line
 * argument, or from the version file when the branch flag file says true.
 */
package net.lanmerex.icelib.filehandling;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DBBuildApp extends DBApp {

    //___________________________________________________________________________
    //                                                Instance Variables

    private File directory;
    /**
     * Stays null unless the three-argument constructor is used, and only then is it passed on to
     * each mirror run.
     */
    private String dumpFile;
    /**
     * Replaces the placeholder in looked-up MySQL names; an empty value simply deletes the
     * placeholder.
     */
    private String branchNumber = "";

    private static final String SCRIPTS_LOCATION = "scripts" + File.separator;
    private static final String INCLUDES_FILE_NAME = "filelist.catalogs.include";
    private static final String BUILD_VERSION_FILE_NAME = "build_version_number.txt";
    private static final String BRANCH_FLAG_FILE_NAME = "is_branch.txt";
    private static final String TRIM_STRING = "/**";
    private static final String BRANCH_PLACEHOLDER = "%";

    private static Logger logger = Logger.getLogger(DBBuildApp.class);


    //___________________________________________________________________________
    //                                                Constructors

    public DBBuildApp(String directoryPath) {
        // The path is joined without a separator, so directoryPath must already end with one, as
        // main's paths do.
        directory = new File(directoryPath + INCLUDES_FILE_NAME);
        sourceDatabaseName = "db_mirror";
        sourceURL = "192.168.17.5";
        // The flag file is read relative to the working directory, not the given directory.
        if(isBranch()) {
            branchNumber = getBranchNumberFromBuildVersionNumber();
        }
    }

    public DBBuildApp(String directoryPath, String branchNumber) {
        this(directoryPath);
        // This replaces any number derived from the version file, even with an empty string.
        this.branchNumber = branchNumber;
    }

    public DBBuildApp(String directoryPath, String branchNumber, String dumpFile) {
        this(directoryPath, branchNumber);
        this.dumpFile = dumpFile;
    }


    //___________________________________________________________________________
    //                                                Private Methods

    private HashSet<String> getDatabaseNamesFromIncludes() {
        String line;
        String name;
        HashSet<String> databaseNames = new HashSet<String>();

        try {
            BufferedReader reader = new BufferedReader(new FileReader(directory));

            while((line = reader.readLine()) != null) {
                // Alter the name to fit our use (strip out the trim string)
                name = line.replace(TRIM_STRING, "");

                // make sure we don't store blank lines
                if(name.length() > 0) {
                    // The set drops duplicate names and gives no particular iteration order.
                    databaseNames.add(name);
                }
            }

            reader.close();
        } catch(IOException e) {
            // On a read failure the names collected so far, possibly none, are still returned.
            logger.error("ERROR [DBBuildApp:dumpTable] Could not retrieve database names from" + directory.getAbsolutePath() + " (" + e.getMessage() + ")");
        }

        return databaseNames;
    }

    // Mirrors every database listed in the includes file, using branch-specific MySQL names
    private void mirrorAllDatabases() {
        DBMirror mirror;

        // The connection must be open before setKeyFromStatementByDerbyName asks for a statement.
        connectMySQL();

        for(String databaseName : getDatabaseNamesFromIncludes()) {
            mirror = new DBMirror(databaseName);
            // An empty result means no row or a failed query, so the MySQL name stays equal to the
            // derby name.
            String sqlName = setKeyFromStatementByDerbyName(mirror, "sql_name", "db_mirrors");
            if(!"".equals(sqlName)) {
                // For example "sales%" with branch number "_41x" becomes "sales_41x".
                mirror.setSqlName(getBranchMySQLName(sqlName));
            }
            // When no row is found the default config file name is kept.
            String configFile = setKeyFromStatementByDerbyName(mirror, "config_file", "derby_dbs");
            if(!"".equals(configFile)) {
                mirror.setConfigFile(configFile);
            }
            runMirror(mirror);
        }
    }

    /**
     * Returns the key column of the row whose derby_name matches, or "" when none matches. If a
     * second row appears, the thrown exception is caught and logged, and the first row's value is
     * still returned. key and table go into the query unescaped.
     */
    private String setKeyFromStatementByDerbyName(DBMirror mirror, String key, String table) {
        String value = "";
        int valueCount = 0;

        Statement mySQLStatement = getMySQLStatement();

        try{
            // escape the name so it cannot break out of the string literal
            String derbyName = mirror.getDerbyName().replace("\\", "\\\\").replace("'", "''");
            String query = "SELECT " + key + " FROM " + table + " WHERE derby_name = '" + derbyName + "';";
            ResultSet resultSet = mySQLStatement.executeQuery(query);

            while(resultSet.next()) {

                if(valueCount != 0) {
                    throw new SQLException("Multiple values returned from: " + query);
                }

                value = resultSet.getString(key);
                valueCount = 1;
            }

        }catch(SQLException e){
            logger.error("ERROR [DBBuildApp:setKeyFromStatementByDerbyName] Could not retrieve " + key + " from " + table + " (" + e.getMessage() + ")");
        }

        return value;
    }

    // Readies a MySQLName to be processed
    private String getBranchMySQLName(String name) {
        return name.replace(BRANCH_PLACEHOLDER, branchNumber);
    }

    /**
     * Only the last line counts, and it must equal "true" exactly. A missing file is logged and
     * yields false.
     */
    private boolean isBranch() {
        boolean branch = false;
        String line;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(SCRIPTS_LOCATION + BRANCH_FLAG_FILE_NAME));

            while((line = reader.readLine()) != null) {
                branch = "true".equals(line);
            }

            reader.close();
        }catch(IOException e) {
            logger.error("ERROR [DBBuildApp:isBranch] Could not read branch status" + SCRIPTS_LOCATION + BRANCH_FLAG_FILE_NAME + " (" + e.getMessage() + ")");
        }
        return branch;
    }

     /**
      * For example the last line "4.1.2" drops ".2" to give "4.1", then the dots are removed,
      * giving "_41x". An empty file yields "".
      */
     private String getBranchNumberFromBuildVersionNumber() {
        String branchNumber = "";
        String line;
        String versionWithoutPatch;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(SCRIPTS_LOCATION + BUILD_VERSION_FILE_NAME));
            while((line = reader.readLine()) != null) {
                versionWithoutPatch = line.substring(0, line.lastIndexOf("."));     // remove the version .# at the end
                branchNumber = "_" + (versionWithoutPatch.replace(".", "")) + "x";  // remove dots and append an x
            }
            reader.close();
        }catch(IOException e) {
            logger.error("ERROR [DBBuildApp:getBranchNumberFromBuildVersionNumber] Could not read version number" + SCRIPTS_LOCATION + BUILD_VERSION_FILE_NAME + " (" + e.getMessage() + ")");
        }
        return branchNumber;
    }
  
    private void runMirror(DBMirror mirror) {
        // The config file, MySQL name and derby name come from the lookups in mirrorAllDatabases
        // or their defaults.
        DBMirrorApp mirrorApp = new DBMirrorApp(mirror.getConfigFile(), mirror.getMySQLName(), mirror.getDerbyName());
        if(dumpFile != null) {
            mirrorApp.setDumpFile(dumpFile);
        }
        mirrorApp.run();
    }


    //___________________________________________________________________________
    //                                                Static Methods

    // This method attempts to disqualify os specific hidden folders
    private static LinkedList<String> getBuildScriptDirectories() {
        // Returns bare folder names, not paths, and an empty list when the scripts folder is not a
        // directory.
        LinkedList<String> directories = new LinkedList<String>();
        File file = new File(SCRIPTS_LOCATION);

        if ( file.isDirectory() ) {
            String[] names = file.list();
            for (int i = 0; i < names.length; i++) {
                // Disqualifies os specific hidden folders
                if(!names[i].startsWith(".") && new File( file, names[i] ).isDirectory() ) {
                    directories.add(names[i]);
                }
            }
        }
        return directories;
    }


    //___________________________________________________________________________
    //                                                Main

    public static void main(String args[]) {
        String branchNumber = "";

        // Only exactly one argument sets the branch number; with any other count it comes from the
        // version files.
        if(args.length == 1) {
            branchNumber = args[0];
        }

        for(String directoryName : getBuildScriptDirectories()) {
            // The trailing separator is required by the constructor's path concatenation.
            String path = SCRIPTS_LOCATION + directoryName + File.separator;
            (args.length == 1 ? new DBBuildApp(path, branchNumber) : new DBBuildApp(path)).mirrorAllDatabases();
        }
    }


    //___________________________________________________________________________
    //                                                Inner Class

    public class DBMirror {

        private String derbyName;
        private String mySQLName;
        /**
         * Kept when the config_file lookup finds no row.
         */
        private String configFile = "Main.ini";

        public DBMirror(String derbyName) {
            this.derbyName = derbyName;
            // Starts as the derby name until a sql_name row replaces it.
            mySQLName = derbyName;
        }

        public String getDerbyName() {
            return derbyName;
        }

        public void setDerbyName(String derbyName) {
            this.derbyName = derbyName;
        }

        public String getMySQLName() {
            return mySQLName;
        }

        public void setSqlName(String mySQLName) {
            this.mySQLName = mySQLName;
        }

        public String getConfigFile() {
            return configFile;
        }

        public void setConfigFile(String configFile) {
            this.configFile = configFile;
        }
    }
}
