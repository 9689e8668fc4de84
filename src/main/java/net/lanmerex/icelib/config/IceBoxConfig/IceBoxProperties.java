/*
 * Keeps one static Properties table of application settings, backed by a properties file in the
 * user registration directory. load builds the file path, creates the directory and reads the file
 * when it exists. The getters read the in-memory table, while each setter writes the whole table
 * back through saveStates. load must run before saveStates, because load is what sets
 * fileLocation. saveMostRecentFiles is separate and writes the recent files list to its own text
 * file.
 */
package net.lanmerex.icelib.config.IceBoxConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.menus.Menus;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class IceBoxProperties {
    private static Logger logger = Logger.getLogger(IceBoxProperties.class);
    /**
     * Shared by all callers; load merges the file's entries into it, replacing keys found in the
     * file and keeping all others.
     */
    private static Properties prop = new Properties();
    /**
     * Becomes true once the file has been read; nothing here sets it back to false.
     */
    private static boolean isValid = false;

    private static String dirName; // Directory
    private static String fileLocation; // File

    // Property Vars
    public static final String LAST_FLOOR_IMAGE_NUMBER = "LastFloorImageNumber";
    
    // last floor file used and its frequency multiplier
    public static final String LAST_FLOOR_FILE = "LastFloorFile";
    public static final String LAST_FLOOR_FREQUENCY_X = "LastFloorFreqX";
    public static final String LAST_FLOOR_FREQUENCY_Y = "LastFloorFreqY";
    public static final String LAST_FLOOR_FLIP = "LastFloorFlip";

    public static final String SAVED_SKY_FILE = "SavedSkyFile";
    public static final String LAST_SKY_FILE = "LastSkyFile";
    
    public static final String LAST_AUTH_FILE = "LastAuthFile";

    public static final String FILE_PATH = "FilePath";

    public static final String UNIT_INDEX = "unitIndex";
    public static final String UNIT_PRECISION = "unitPrecision";
    
    public static final String ICEVISION_HOST = "ICEvisionHost";
    public static final String ICEVISION_USERNAME = "ICEvisionUsername";
    public static final String ICEVISION_PASSWORD = "ICEvisionPassword";
    
    public static final String REMOTE_LOGGER_HOST = "RemoteLoggerHost";
    public static final String REMOTE_LOGGER_PORT = "RemoteLoggerPort";
    public static final String REMOTE_LOGGER_TIMEOUT = "RemoteLoggerConnectionTimeout";
     
    public static final String IS_USING_INTERNET_LEASING = "AutomaticLicenseCheck";
    
    public static final String LAST_BUILTIN_TEMPLATE_NAME = "LastBuiltInTemplateName";
    public static final String LAST_USER_TEMPLATE_PATH = "LastUserTemplatePath";
    public static final String LAST_DXF_IMPORT_PATH = "LastDXFImportPath";
    public static final String LAST_IMPORTED_MODEL_IMPORT_PATH = "LastModelImportPath";
    
    public static void load() {
        dirName = FileUtilities.getUserRegistrationDirectory();
        // The file name is appended without a separator, so dirName has to end with one for the
        // file to land inside that directory.
        fileLocation = dirName + "IceBoxConfiguration.properties";

        try {
            new File(dirName).mkdirs();

            File fconfig = new File(fileLocation);

            // A missing file is not an error: the table stays as it was and isValid keeps its old
            // value.
            if (fconfig.exists()) {
                FileInputStream in = new FileInputStream(fileLocation);
                try {
                    prop.load(in);
                } finally {
                    in.close();
                }
                isValid = true;
            }
        } catch (FileNotFoundException e) {
            // A failure to open the file is only logged, while other read errors go to the crash
            // handler.
            logger.error("ERROR [ : ] FileNotFoundException occurred. Message: " + e.getMessage() + " at " + "load[iceBoxproperties", e);
        } catch (IOException e) {
            IceExceptionHandler.handleCrash("ERROR [ : ] IOException occurred. Message: " + e.getMessage() + " at " + "load[iceBoxproperties", e); 
        }
    }

    public static boolean isValid() {
        return isValid;
    }

    public static boolean checkValueNotNull(String Key) {
        String propValue = getPropertyValue(Key);

        // Blank values count as unset, so "  " gives false, just as a missing key does.
        if (propValue != null && !propValue.trim().equalsIgnoreCase("")) {
            return true;
        }
        return false;
    }

    public static String getPropertyValue(String key) {
        return getPropertyValue(key, null);
    }
    
    public static String getPropertyValue(String key, String defaultValue) {
        String value = prop.getProperty(key);
        // Only a missing key yields the default; an empty string stored under the key is returned
        // as is.
        return value==null ? defaultValue : value;
    }
    
    public static boolean getBooleanPropertyValue(String key, boolean defaultValue) {
        // Reloads from disk on every call, so values written to the file since the last load are
        // seen here.
        load();
        boolean value = defaultValue;
        String valueString = prop.getProperty(key);
        // An empty value falls back to the default; any text other than a case-insensitive "true"
        // becomes false, so "yes" gives false.
        if(valueString != null && valueString.length() > 0)
            value = Boolean.valueOf(valueString);
        return value;
    }
    
    public static void setProperty(String key, String value) {
        prop.setProperty(key, value);
        saveStates();
    }

    public static void setBooleanProperty(String key, boolean value) {
         setProperty(key, Boolean.toString(value));
    }
    
    public static void saveStates() {
        try {
            // Truncates and rewrites the file at fileLocation, which is null until load has run.
            FileOutputStream out = new FileOutputStream(fileLocation);
            try {
                prop.store(out, "ICEBox Configuration Information");
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            // A failed save is reported as recoverable, and the in-memory values stay changed.
            IceExceptionHandler.handleRecoverableException("ERROR [ : ] FileNotFoundException occurred. Message: " + e.getMessage() + " at " + "saveStates[IceBoxproperties]", e);
        } catch (IOException e) {
            IceExceptionHandler.handleRecoverableException("ERROR [ : ] IOException occurred. Message: " + e.getMessage() + " at " + "saveStates[IceBoxproperties]", e);
        }
    }
    public static void saveMostRecentFiles(){
		File recentFilesList = new File(Path.MOST_RECENT_FILES_LIST_PATH);
		/* open a bufferedwriter and write the paths to the text file*/
		BufferedWriter out;
		try {
			// createNewFile does nothing if the file exists; FileWriter then truncates it, and one
			// path per line is written in vector order.
			recentFilesList.createNewFile();
			out = new BufferedWriter(new FileWriter(recentFilesList));
			try{
				for(String path : Menus.recentFilesListVector)
					out.write(path+"\n");
			}finally{
				out.close();
			}
		} catch (IOException e) {
			// Write errors are only logged at debug level, so a partly written list can remain.
			logger.debug("Error writing recent files list. Recent Files may be corrupted", e);
		}
	}
}
