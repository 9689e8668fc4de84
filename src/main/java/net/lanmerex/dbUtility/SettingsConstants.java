/*
 * Groups string constants for implementing classes: a relative .ini file path and the names
 * driver, url, ip, dbname, username, password and Attribute.
 */
package net.lanmerex.dbUtility;

public interface SettingsConstants {

    public static final String SETTINGS_FILENAME = "./dbUtilitySettings/db.ini";
    public static final String DB_DRIVER = "driver";
    public static final String DB_URL = "url";
    public static final String DB_IP = "ip";
    public static final String DB_NAME = "dbname";
    public static final String DB_USERNAME = "username";
    public static final String DB_PASSWORD = "password";
    public static final String ATTRIBUTE = "Attribute";
    

}
