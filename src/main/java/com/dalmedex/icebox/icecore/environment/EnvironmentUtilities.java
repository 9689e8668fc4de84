/*
 * Static helpers that read settings through IceEnvironment and combine them, and that load a
 * properties file into a name space. The cross-name-space helpers take the per-name-space map
 * returned for one key and reduce it to a flag, the first non-blank string or a comma-joined list.
 * loadPluginProperties runs each property through an IceEnvironmentSettingParser, the default one
 * unless another is supplied, and registers the results.
 */
package com.dalmedex.icebox.icecore.environment;

import com.dalmedex.icebox.icecore.environment.settings.IceEnvironmentSetting;
import com.dalmedex.vfs.exceptions.ResourceNotFoundException;
import com.dalmedex.vfs.exceptions.ResourceRetrievalException;
import com.dalmedex.vfs.file.VirtualFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.stream.Collectors;

import net.lanmerex.IceEnvironment;

public class EnvironmentUtilities {
    
    public static boolean isDeveloperEnvironment() {
        // Only the ICE name space is consulted; a missing, empty or all-space value means this is
        // not a developer environment.
        String pluginDevDirs = IceEnvironment.findSetting(EnvironmentConstants.ICE_NAME_SPACE, EnvironmentConstants.DEV_PLUGIN_DIRS
                , String.class);
        boolean retVal = false;
        if (pluginDevDirs != null && !pluginDevDirs.trim().isEmpty()) {
            return true;
        }
        return retVal;
    }
    
    public static String appendStringValues(Map<String, String> vals, String delimeter) {
        // Values are joined in the map's iteration order; an empty map gives an empty string.
        return vals.values().stream().collect(Collectors.joining(delimeter));
    }
    
    public static String[] splitString(String str, String delim) {
        // delim is a regular expression for String.split, so "," splits "a,b" into two parts but
        // "." would need escaping; null input gives an empty array.
        return str==null?new String[0]:str.split(delim);
    }
    
    public static boolean anyTrue(String key) {
        // True as soon as any name space holds true for the key; no entries means false.
        Map<String, Boolean> settings = IceEnvironment.findSettings(key, Boolean.class);
        for(Entry<String,Boolean> entry : settings.entrySet()) {
            if (entry.getValue()) return true;
        }
        return false;
    }

    public static String firstStringValue(String key) {
        Map<String, String> settings = IceEnvironment.findSettings(key, String.class);
        for(Entry<String,String> entry : settings.entrySet()) {
            String found = entry.getValue();
            // Blank values are skipped; null is returned when every value is blank or no name
            // space has the key.
            if (!found.trim().isEmpty()) return found;
        }
        return null;
    }

    public static String getAllDefinedDatabaseNames() {
        Map<String,String> dbNames = null;
        
        // The match against ext and emb is case-sensitive, so a value such as EXT reaches the
        // exception below.
        String dbLocation = IceEnvironment.getSetting(EnvironmentConstants.ICE_NAME_SPACE, EnvironmentConstants.DATABASE_LOCAL_TYPE, String.class);
        if (EnvironmentConstants.DATABASE_TYPE_EXTERNAL.equals(dbLocation)) {
            dbNames = IceEnvironment.findSettings(EnvironmentConstants.DATABASE_EXTERNAL_NAMES, String.class);
        } else if (EnvironmentConstants.DATABASE_TYPE_EMBEDDED.equals(dbLocation)) {
            dbNames = IceEnvironment.findSettings(EnvironmentConstants.DATABASE_EMBEDDED_NAMES, String.class);
        } else {
            throw new IllegalStateException("Databases have not been configured correctly and will not load. ext or emb mus be specified for data.dbLoc");
        }
        //We put these in reverse order of the name spaces
        List<String> array = new ArrayList<>();
        // Example: values A, B, C under keys iterated in that order produce "C,B,A".
        List<String> keys = new ArrayList<>(dbNames.keySet());
        for(int i=keys.size()-1;i>=0;i--) {
            array.add(dbNames.get(keys.get(i)));
        }
        
        return array.stream().collect(Collectors.joining(","));
    }

    public static boolean hasAnyCatalogsNamesLoaded() {
        // True when at least one name space defines a catalog name, even a blank one.
        return IceEnvironment.findSettings(EnvironmentConstants.CATALOG_DATABASE_NAME, String.class).size() > 0;
    }

    public static String getAllDefinedCatalogNames() {
        return appendStringValues(IceEnvironment.findSettings(EnvironmentConstants.CATALOG_DATABASE_NAME, String.class), ",");
    }


    public static void loadPluginProperties(VirtualFile pluginProperties, EnvironmentNameSpace nameSpace) {
        // Uses the default parser, so values become booleans, integers or strings.
        loadPluginProperties(pluginProperties, nameSpace, new DefaultIceEnvironmentSettingParser());
    }
    /**
     * Legacy method name for loadPluginProperties
     */
    public static void loadPluginPropeties(VirtualFile pluginProperties, EnvironmentNameSpace nameSpace) {
    	loadPluginProperties(pluginProperties,nameSpace);
    }
    public static void loadPluginProperties(VirtualFile pluginProperties, EnvironmentNameSpace nameSpace, IceEnvironmentSettingParser parser) {
        // A missing file is an error, not a silent skip.
        if (pluginProperties.exists()) {
            Properties properties = new Properties();
            try {
                properties.load(pluginProperties.stream());
                // Each key is parsed and registered on its own; a parser returning null drops that
                // key.
                for(Object key : properties.keySet()) {
                    IceEnvironmentSetting setting = parser.parse(key.toString(), properties.get(key).toString());
                    if (setting != null) {
                        nameSpace.registerSetting(key.toString(), setting);
                    }
                }
            } catch (ResourceRetrievalException | ResourceNotFoundException | IOException e) {
                // The message names only the file path; the underlying exception is not attached.
                throw new IllegalArgumentException("Error loading " + pluginProperties.getPath());
            }
        } else {
            throw new IllegalArgumentException("Developer property file " +pluginProperties.getPath() + " does not exist.");
        }        
    }

}
