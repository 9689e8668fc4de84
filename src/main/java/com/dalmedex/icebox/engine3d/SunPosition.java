/*
 * Holds the date, time of day and geographic position used to place the sun in the 3D scene, and
 * animates the time of day on a background thread. A static initializer builds a fixed table of
 * time zone ids paired with display summary lines. From that table it derives id-to-offset and
 * id-to-index maps and a sorted array of distinct summaries, then loads named places from a cities
 * text file. Each setter stores its value and then asks SceneGraphTransmitter for a single sun
 * update. The constructor starts a daemon thread that rewrites hour, minute and second about every
 * 32 ms while animation or controller input is active, and values are saved to and restored from
 * XML elements named by private key constants.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Path;

/**
 * Each instance owns one animation thread, started from its constructor, and that thread writes
 * back into the instance's own hour, minute and second through setHourMinuteSecond. Static state
 * (zone table, maps, locations) is shared by all instances and is built once, when the class is
 * first loaded.
 */
public class SunPosition
{

    /**
     * Calendar date of the scene. These initial numbers only matter until the constructor replaces
     * them with the current date in America/Edmonton, or until setFieldInfoFromXML loads saved
     * values.
     */
    private int year = 2016;
    /**
     * Holds a java.util.Calendar MONTH value, which is zero-based (January is 0): the constructor
     * copies it from Calendar.MONTH and setHour hands it back to Calendar.MONTH unchanged.
     */
    private int month = 1;
    private int dayOfMonth = 1;
    /**
     * Hour of day, 0 to 23, as read from Calendar.HOUR_OF_DAY in the constructor and as produced
     * by the animation thread's wrap into a single day.
     */
    private int hour = 8;
    private int minute = 0;
    /**
     * Kept as a double so the animation thread can store fractional seconds; the constructor
     * stores a whole number from Calendar.SECOND.
     */
    private double second = 0.0;
    
    // Global constants
    public static final int SECS_IN_HOUR = 60 * 60;
    /**
     * Used by the animation thread to turn hours into seconds and to wrap times into a single day,
     * and by parsePeriodToSeconds for the day unit (86400).
     */
    public static final int SECS_IN_DAY = 24 * 60 * 60;
    
    // Default location and time zone (Calgary)
    public static final double DEFAULT_LATITUDE = 51.0486;
    /**
     * Longitude is negative west of Greenwich; the instance fields below start with these same
     * numbers.
     */
    public static final double DEFAULT_LONGITUDE = -114.0708;
    /**
     * Whole-hour offset from GMT, matching the raw standard offset of America/Edmonton (-7 hours),
     * with no daylight saving applied.
     */
    public static final int DEFAULT_GMT_OFFSET = -7;
    public static final String DEFAULT_LOCATION = "Calgary, Canada";
    public static final String DEFAULT_TIME_ZONE_ID = "America/Edmonton";
        
    // Manage persitence
    private static final String YEAR = "Year";
    /**
     * XML element names shared by writeXMLFields and setFieldInfoFromXML; renaming any of them
     * means files saved earlier no longer supply that value, so the loader falls back to the
     * field's current value.
     */
    private static final String MONTH = "Month";
    private static final String DAY_OF_MONTH = "DayOfMonth";
    private static final String HOUR = "Hour";
    private static final String MINUTE = "Minute";
    private static final String SECOND = "Second";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String GMT_OFFSET = "gmtOffset";
    private static final String TIME_ZONE_ID = "timeZoneId";
    /**
     * The saved DST offset is stored as its own element so a reload restores the exact offset
     * without recomputing it from the calendar.
     */
    private static final String DST_OFFSET = "dstOffset";
    
    
    // Geographic location
    private double latitude = 51.0486;
    /**
     * Position in decimal degrees; north latitude and east longitude are positive, so the default
     * is west of Greenwich.
     */
    private double longitude = -114.0708;
    /**
     * Standard (non-daylight) offset from GMT in hours, which may be fractional, e.g. 5.75;
     * setHour converts it to milliseconds for the calendar's ZONE_OFFSET.
     */
    private double gmtOffset = -7.0;
    /**
     * Java time zone id used by setHour to look up daylight saving; getTimeZoneIndex replaces it
     * with America/Edmonton when it is not in the table.
     */
    private String timeZoneId = "America/Edmonton";
    
    // Time Zone info
    private static HashMap<String, Double> timeZoneIdsToOffsets;
    /**
     * Maps each id to its position in availableTimeZones, so getTimeZoneFromIndex(index) returns
     * that id's summary line; populateLocations also uses it to reject cities whose zone is not in
     * the table.
     */
    private static HashMap<String, Integer> timeZoneIdsToIndices;
    /**
     * The master table: its order defines the indices in timeZoneIdsToIndices and the first-match
     * lookup in getTimeZoneIdFromTimeZone, so reordering entries changes both.
     */
    private static ArrayList<Pair<String, String>> availableTimeZones;  // ZonesiD, summary line
    /**
     * Places read from the cities file at class load; it stays empty, or partly filled, if the
     * file is missing or reading fails partway.
     */
    public static ArrayList<EarthLocation> locations;
    /**
     * Distinct summary lines from the table, sorted with UTCOffsetComparator, for presenting a
     * choice of zones; each string maps back to an id through getTimeZoneIdFromTimeZone.
     */
    public static String[] timeZoneNames;
    
    // Other Location/Time stamp stuff
    private double dstOffset = 0.0;
    
    
    // Init static. Could be slowish, so do once
    static 
    {
        // The collections are created here rather than at their declarations, so they exist before
        // createAvailableTimeZonesList and populateLocations fill them.
        timeZoneIdsToOffsets = new HashMap<String, Double>();
        timeZoneIdsToIndices = new HashMap<String, Integer>();
        availableTimeZones = new ArrayList<Pair<String, String>>();
        locations = new ArrayList<EarthLocation>();
        
        // Must run first: every later step reads the table by index.
        createAvailableTimeZonesList();
                
        // ids[i] and availableTimeZones.get(i) refer to the same entry, so a single index i ties
        // an id to its summary line in the loop below.
        String[] myTimeZoneIds = getAvailableTimeZoneIds();
        HashSet<String> summaryTimeZoneDescriptions = new HashSet<String>();
        for (int i = 0; i < myTimeZoneIds.length; i++)
        {
            // Each id is resolved through java.util.TimeZone, so the offsets come from the JVM's
            // zone data rather than from the "(UTC...)" text in the summary line.
            TimeZone timeZone = TimeZone.getTimeZone(myTimeZoneIds[i]);
            // getRawOffset returns milliseconds of standard time without DST; dividing by
            // 3,600,000 gives hours, e.g. -25,200,000 for America/Edmonton becomes -7.0 and
            // 20,700,000 for Asia/Kathmandu becomes 5.75.
            double offset = timeZone.getRawOffset()/3600000.0;
            // The HashSet collapses the many ids that share one summary line, so each summary
            // appears once in timeZoneNames.
            summaryTimeZoneDescriptions.add(availableTimeZones.get(i).second);
            timeZoneIdsToOffsets.put(myTimeZoneIds[i], offset);
            // put overwrites on repeated keys, so an id listed twice (Asia/Tokyo, Australia/Perth,
            // Europe/Kiev) ends up with the index of its last occurrence; each of those pairs
            // carries the same summary, so getTimeZoneFromIndex returns the same text either way.
            timeZoneIdsToIndices.put(myTimeZoneIds[i], i);
        }
        // Sized from the set after the loop, so the array holds exactly the distinct summaries.
        timeZoneNames = new String[summaryTimeZoneDescriptions.size()];
        summaryTimeZoneDescriptions.toArray(timeZoneNames);
        
        // HashSet order is unspecified, so the sort is what gives timeZoneNames a stable order.
        Arrays.sort(timeZoneNames, new UTCOffsetComparator());
       
        // Do this last, static variables and summary maps need to be initalized before we do it
        populateLocations();
    }
    
    /**
     * Appends one id/summary pair per call to add, in table order, which becomes each entry's
     * index. A further call after class load appends a second copy of every entry, and the maps
     * and timeZoneNames built in the static block do not grow with it.
     */
    public static void createAvailableTimeZonesList()
    {
        // map ids directly to summary lines.
        availableTimeZones.add(new Pair<String, String>("Etc/GMT+12", "(UTC-12:00) International Date Line West"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT+11", "(UTC-11:00) Coordinated Universal Time-11"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Pago_Pago", "(UTC-11:00) Coordinated Universal Time-11"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Niue", "(UTC-11:00) Coordinated Universal Time-11"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Midway", "(UTC-11:00) Coordinated Universal Time-11"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Honolulu", "(UTC-10:00) Hawaii"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Rarotonga", "(UTC-10:00) Hawaii"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Tahiti", "(UTC-10:00) Hawaii"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Johnston", "(UTC-10:00) Hawaii"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT+10", "(UTC-10:00) Hawaii"));
        availableTimeZones.add(new Pair<String, String>("America/Anchorage", "(UTC-09:00) Alaska"));
        availableTimeZones.add(new Pair<String, String>("America/Juneau", "(UTC-09:00) Alaska"));
        availableTimeZones.add(new Pair<String, String>("America/Nome", "(UTC-09:00) Alaska"));
        availableTimeZones.add(new Pair<String, String>("America/Sitka", "(UTC-09:00) Alaska"));
        availableTimeZones.add(new Pair<String, String>("America/Yakutat", "(UTC-09:00) Alaska"));
        availableTimeZones.add(new Pair<String, String>("America/Santa_Isabel", "(UTC-08:00) Baja California"));
        availableTimeZones.add(new Pair<String, String>("America/Los_Angeles", "(UTC-08:00) Pacific Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Vancouver", "(UTC-08:00) Pacific Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Dawson", "(UTC-08:00) Pacific Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Whitehorse", "(UTC-08:00) Pacific Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Tijuana", "(UTC-08:00) Pacific Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("PST8PDT", "(UTC-08:00) Pacific Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Phoenix", "(UTC-07:00) Arizona"));
        availableTimeZones.add(new Pair<String, String>("America/Dawson_Creek", "(UTC-07:00) Arizona"));
        availableTimeZones.add(new Pair<String, String>("America/Creston", "(UTC-07:00) Arizona"));
        availableTimeZones.add(new Pair<String, String>("America/Hermosillo", "(UTC-07:00) Arizona"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT+7", "(UTC-07:00) Arizona"));
        availableTimeZones.add(new Pair<String, String>("America/Chihuahua", "(UTC-07:00) Chihuahua, La Paz, Mazatlan"));
        availableTimeZones.add(new Pair<String, String>("America/Mazatlan", "(UTC-07:00) Chihuahua, La Paz, Mazatlan"));
        // America/Denver is the first entry with this summary, so getTimeZoneIdFromTimeZone
        // returns it for "(UTC-07:00) Mountain Time (US & Canada)", not the America/Edmonton entry
        // below it.
        availableTimeZones.add(new Pair<String, String>("America/Denver", "(UTC-07:00) Mountain Time (US & Canada)"));
        // This id is the fallback used by the constructor and getTimeZoneIndex, so it must stay in
        // the table for getTimeZoneIndex's map lookup to return a value.
        availableTimeZones.add(new Pair<String, String>("America/Edmonton", "(UTC-07:00) Mountain Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Cambridge_Bay", "(UTC-07:00) Mountain Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Inuvik", "(UTC-07:00) Mountain Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Yellowknife", "(UTC-07:00) Mountain Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Ojinaga", "(UTC-07:00) Mountain Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Boise", "(UTC-07:00) Mountain Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("MST7MDT", "(UTC-07:00) Mountain Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Guatemala", "(UTC-06:00) Central America"));
        availableTimeZones.add(new Pair<String, String>("America/Belize", "(UTC-06:00) Central America"));
        availableTimeZones.add(new Pair<String, String>("America/Costa_Rica", "(UTC-06:00) Central America"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Galapagos", "(UTC-06:00) Central America"));
        availableTimeZones.add(new Pair<String, String>("America/Tegucigalpa", "(UTC-06:00) Central America"));
        availableTimeZones.add(new Pair<String, String>("America/Managua", "(UTC-06:00) Central America"));
        availableTimeZones.add(new Pair<String, String>("America/El_Salvador", "(UTC-06:00) Central America"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT+6", "(UTC-06:00) Central America"));
        availableTimeZones.add(new Pair<String, String>("America/Chicago", "(UTC-06:00) Central Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Winnipeg", "(UTC-06:00) Central Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Rainy_River", "(UTC-06:00) Central Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Rankin_Inlet", "(UTC-06:00) Central Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Resolute", "(UTC-06:00) Central Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Matamoros", "(UTC-06:00) Central Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Indiana/Knox", "(UTC-06:00) Central Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Indiana/Tell_City", "(UTC-06:00) Central Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Menominee America/North_Dakota/Beulah", "(UTC-06:00) Central Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/North_Dakota/Center", "(UTC-06:00) Central Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/North_Dakota/New_Salem", "(UTC-06:00) Central Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("CST6CDT", "(UTC-06:00) Central Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Mexico_City", "(UTC-06:00) Guadalajara, Mexico City, Monterrey"));
        availableTimeZones.add(new Pair<String, String>("America/Bahia_Banderas", "(UTC-06:00) Guadalajara, Mexico City, Monterrey"));
        availableTimeZones.add(new Pair<String, String>("America/Merida", "(UTC-06:00) Guadalajara, Mexico City, Monterrey"));
        availableTimeZones.add(new Pair<String, String>("America/Monterrey", "(UTC-06:00) Guadalajara, Mexico City, Monterrey"));
        availableTimeZones.add(new Pair<String, String>("America/Regina", "(UTC-06:00) Saskatchewan"));
        availableTimeZones.add(new Pair<String, String>("America/Swift_Current", "(UTC-06:00) Saskatchewan"));
        availableTimeZones.add(new Pair<String, String>("America/Bogota", "(UTC-05:00) Bogota, Lima, Quito, Rio Branco"));
        availableTimeZones.add(new Pair<String, String>("America/Rio_Branco", "(UTC-05:00) Bogota, Lima, Quito, Rio Branco"));
        availableTimeZones.add(new Pair<String, String>("America/Eirunepe", "(UTC-05:00) Bogota, Lima, Quito, Rio Branco"));
        availableTimeZones.add(new Pair<String, String>("America/Coral_Harbour", "(UTC-05:00) Bogota, Lima, Quito, Rio Branco"));
        availableTimeZones.add(new Pair<String, String>("America/Guayaquil", "(UTC-05:00) Bogota, Lima, Quito, Rio Branco"));
        availableTimeZones.add(new Pair<String, String>("America/Jamaica", "(UTC-05:00) Bogota, Lima, Quito, Rio Branco"));
        availableTimeZones.add(new Pair<String, String>("America/Cayman", "(UTC-05:00) Bogota, Lima, Quito, Rio Branco"));
        availableTimeZones.add(new Pair<String, String>("America/Panama", "(UTC-05:00) Bogota, Lima, Quito, Rio Branco"));
        availableTimeZones.add(new Pair<String, String>("America/Lima", "(UTC-05:00) Bogota, Lima, Quito, Rio Branco"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT+5", "(UTC-05:00) Bogota, Lima, Quito, Rio Branco"));
        availableTimeZones.add(new Pair<String, String>("America/Cancun", "(UTC-05:00) Chetumal"));
        availableTimeZones.add(new Pair<String, String>("America/New_York", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Nassau", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Toronto", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Iqaluit", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Montreal", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Nipigon", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Pangnirtung", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Thunder_Bay", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Havana", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Port-au-Prince", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Detroit", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Indiana/Petersburg", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Indiana/Vincennes", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Indiana/Winamac", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Kentucky/Monticello", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Louisville", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Kentucky/Louisville", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("EST5EDT", "(UTC-05:00) Eastern Time (US & Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Indiana/Indianapolis", "(UTC-05:00) Indiana (East)"));
        availableTimeZones.add(new Pair<String, String>("America/Indiana/Marengo", "(UTC-05:00) Indiana (East)"));
        availableTimeZones.add(new Pair<String, String>("America/Indiana/Vevay", "(UTC-05:00) Indiana (East)"));
        availableTimeZones.add(new Pair<String, String>("America/Caracas", "(UTC-04:30) Caracas"));
        availableTimeZones.add(new Pair<String, String>("America/Asuncion", "(UTC-04:00) Asuncion"));
        availableTimeZones.add(new Pair<String, String>("America/Halifax", "(UTC-04:00) Atlantic Time (Canada)"));
        availableTimeZones.add(new Pair<String, String>("Atlantic/Bermuda", "(UTC-04:00) Atlantic Time (Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Glace_Bay", "(UTC-04:00) Atlantic Time (Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Goose_Bay", "(UTC-04:00) Atlantic Time (Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Moncton", "(UTC-04:00) Atlantic Time (Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Thule", "(UTC-04:00) Atlantic Time (Canada)"));
        availableTimeZones.add(new Pair<String, String>("America/Cuiaba", "(UTC-04:00) Cuiaba"));
        availableTimeZones.add(new Pair<String, String>("America/Campo_Grande", "(UTC-04:00) Cuiaba"));
        availableTimeZones.add(new Pair<String, String>("America/La_Paz", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Antigua", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Anguilla", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Aruba", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Barbados", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/St_Barthelemy", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Kralendijk", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Manaus", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Boa_Vista", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Porto_Velho", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Blanc-Sablon", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Curacao", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Dominica", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Santo_Domingo", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Grenada", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Guadeloupe", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Guyana", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/St_Kitts", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/St_Lucia", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Marigot", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Martinique", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Montserrat", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Puerto_Rico", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Lower_Princes", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Grand_Turk", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Port_of_Spain", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/St_Vincent", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/Tortola", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/St_Thomas", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT+4", "(UTC-04:00) Georgetown, La Paz, Manaus, San Juan"));
        availableTimeZones.add(new Pair<String, String>("America/St_Johns", "(UTC-03:30) Newfoundland"));
        availableTimeZones.add(new Pair<String, String>("America/Sao_Paulo", "(UTC-03:00) Brasilia"));
        availableTimeZones.add(new Pair<String, String>("America/Cayenne", "(UTC-03:00) Cayenne, Fortaleza"));
        availableTimeZones.add(new Pair<String, String>("Antarctica/Rothera", "(UTC-03:00) Cayenne, Fortaleza"));
        availableTimeZones.add(new Pair<String, String>("America/Fortaleza", "(UTC-03:00) Cayenne, Fortaleza"));
        availableTimeZones.add(new Pair<String, String>("America/Araguaina", "(UTC-03:00) Cayenne, Fortaleza"));
        availableTimeZones.add(new Pair<String, String>("America/Belem", "(UTC-03:00) Cayenne, Fortaleza"));
        availableTimeZones.add(new Pair<String, String>("America/Maceio", "(UTC-03:00) Cayenne, Fortaleza"));
        availableTimeZones.add(new Pair<String, String>("America/Recife", "(UTC-03:00) Cayenne, Fortaleza"));
        availableTimeZones.add(new Pair<String, String>("America/Santarem", "(UTC-03:00) Cayenne, Fortaleza"));
        availableTimeZones.add(new Pair<String, String>("Atlantic/Stanley", "(UTC-03:00) Cayenne, Fortaleza"));
        availableTimeZones.add(new Pair<String, String>("America/Paramaribo", "(UTC-03:00) Cayenne, Fortaleza"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT+3", "(UTC-03:00) Cayenne, Fortaleza"));
        availableTimeZones.add(new Pair<String, String>("America/Buenos_Aires", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Argentina/Buenos_Aires", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Argentina/La_Rioja", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Argentina/Rio_Gallegos", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Argentina/Salta", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Argentina/San_Juan", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Argentina/San_Luis", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Argentina/Tucuman", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Argentina/Ushuaia", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Catamarca", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Argentina/Catamarca", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Cordoba", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Argentina/Cordoba", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Argentina/Jujuy", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Argentina/Mendoza", "(UTC-03:00) City of Buenos Aires"));
        availableTimeZones.add(new Pair<String, String>("America/Godthab", "(UTC-03:00) Greenland"));
        availableTimeZones.add(new Pair<String, String>("America/Montevideo", "(UTC-03:00) Montevideo"));
        availableTimeZones.add(new Pair<String, String>("America/Bahia", "(UTC-03:00) Salvador"));
        availableTimeZones.add(new Pair<String, String>("America/Santiago", "(UTC-03:00) Santiago"));
        availableTimeZones.add(new Pair<String, String>("Antarctica/Palmer", "(UTC-03:00) Santiago"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT+2", "(UTC-02:00) Coordinated Universal Time-02"));
        availableTimeZones.add(new Pair<String, String>("America/Noronha", "(UTC-02:00) Coordinated Universal Time-02"));
        availableTimeZones.add(new Pair<String, String>("Atlantic/South_Georgia", "(UTC-02:00) Coordinated Universal Time-02"));
        availableTimeZones.add(new Pair<String, String>("Atlantic/Azores", "(UTC-01:00) Azores"));
        availableTimeZones.add(new Pair<String, String>("America/Scoresbysund", "(UTC-01:00) Azores"));
        availableTimeZones.add(new Pair<String, String>("Atlantic/Cape_Verde", "(UTC-01:00) Cabo Verde Is."));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT+1", "(UTC-01:00) Cabo Verde Is."));
        availableTimeZones.add(new Pair<String, String>("Africa/Casablanca", "(UTC) Casablanca"));
        availableTimeZones.add(new Pair<String, String>("Africa/El_Aaiun", "(UTC) Casablanca"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT", "(UTC) Coordinated Universal Time"));
        availableTimeZones.add(new Pair<String, String>("America/Danmarkshavn", "(UTC) Coordinated Universal Time"));
        availableTimeZones.add(new Pair<String, String>("Europe/London", "(UTC) Dublin, Edinburgh, Lisbon, London"));
        availableTimeZones.add(new Pair<String, String>("Atlantic/Canary", "(UTC) Dublin, Edinburgh, Lisbon, London"));
        availableTimeZones.add(new Pair<String, String>("Atlantic/Faroe", "(UTC) Dublin, Edinburgh, Lisbon, London"));
        availableTimeZones.add(new Pair<String, String>("Europe/Guernsey", "(UTC) Dublin, Edinburgh, Lisbon, London"));
        availableTimeZones.add(new Pair<String, String>("Europe/Dublin", "(UTC) Dublin, Edinburgh, Lisbon, London"));
        availableTimeZones.add(new Pair<String, String>("Europe/Isle_of_Man", "(UTC) Dublin, Edinburgh, Lisbon, London"));
        availableTimeZones.add(new Pair<String, String>("Europe/Jersey", "(UTC) Dublin, Edinburgh, Lisbon, London"));
        availableTimeZones.add(new Pair<String, String>("Europe/Lisbon", "(UTC) Dublin, Edinburgh, Lisbon, London"));
        availableTimeZones.add(new Pair<String, String>("Atlantic/Madeira", "(UTC) Dublin, Edinburgh, Lisbon, London"));
        availableTimeZones.add(new Pair<String, String>("Africa/Ouagadougou", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Africa/Abidjan", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Africa/Accra", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Africa/Banjul", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Africa/Conakry", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Africa/Bissau", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Atlantic/Reykjavik", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Africa/Monrovia", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Africa/Bamako", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Africa/Nouakchott", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Atlantic/St_Helena", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Africa/Freetown", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Africa/Dakar", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Africa/Sao_Tome", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Africa/Lome", "(UTC) Monrovia, Reykjavik"));
        availableTimeZones.add(new Pair<String, String>("Europe/Berlin", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Andorra", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Vienna", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Zurich", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Busingen", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Gibraltar", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Rome", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Vaduz", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Luxembourg", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Monaco", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Malta", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Amsterdam", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Oslo", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Stockholm", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Arctic/Longyearbyen", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/San_Marino", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Vatican", "(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna"));
        availableTimeZones.add(new Pair<String, String>("Europe/Budapest", "(UTC+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague"));
        availableTimeZones.add(new Pair<String, String>("Europe/Tirane", "(UTC+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague"));
        availableTimeZones.add(new Pair<String, String>("Europe/Prague", "(UTC+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague"));
        availableTimeZones.add(new Pair<String, String>("Europe/Podgorica", "(UTC+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague"));
        availableTimeZones.add(new Pair<String, String>("Europe/Belgrade", "(UTC+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague"));
        availableTimeZones.add(new Pair<String, String>("Europe/Ljubljana", "(UTC+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague"));
        availableTimeZones.add(new Pair<String, String>("Europe/Bratislava", "(UTC+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague"));
        availableTimeZones.add(new Pair<String, String>("Europe/Paris", "(UTC+01:00) Brussels, Copenhagen, Madrid, Paris"));
        availableTimeZones.add(new Pair<String, String>("Europe/Brussels", "(UTC+01:00) Brussels, Copenhagen, Madrid, Paris"));
        availableTimeZones.add(new Pair<String, String>("Europe/Copenhagen", "(UTC+01:00) Brussels, Copenhagen, Madrid, Paris"));
        availableTimeZones.add(new Pair<String, String>("Europe/Madrid", "(UTC+01:00) Brussels, Copenhagen, Madrid, Paris"));
        availableTimeZones.add(new Pair<String, String>("Africa/Ceuta", "(UTC+01:00) Brussels, Copenhagen, Madrid, Paris"));
        availableTimeZones.add(new Pair<String, String>("Europe/Warsaw", "(UTC+01:00) Sarajevo, Skopje, Warsaw, Zagreb"));
        availableTimeZones.add(new Pair<String, String>("Europe/Sarajevo", "(UTC+01:00) Sarajevo, Skopje, Warsaw, Zagreb"));
        availableTimeZones.add(new Pair<String, String>("Europe/Zagreb", "(UTC+01:00) Sarajevo, Skopje, Warsaw, Zagreb"));
        availableTimeZones.add(new Pair<String, String>("Europe/Skopje", "(UTC+01:00) Sarajevo, Skopje, Warsaw, Zagreb"));
        availableTimeZones.add(new Pair<String, String>("Africa/Lagos", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Luanda", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Porto-Novo", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Kinshasa", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Bangui", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Brazzaville", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Douala", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Algiers", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Libreville", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Malabo", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Niamey", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Ndjamena", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Tunis", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-1", "(UTC+01:00) West Central Africa"));
        availableTimeZones.add(new Pair<String, String>("Africa/Windhoek", "(UTC+01:00) Windhoek"));
        availableTimeZones.add(new Pair<String, String>("Asia/Amman", "(UTC+02:00) Amman"));
        availableTimeZones.add(new Pair<String, String>("Europe/Bucharest", "(UTC+02:00) Athens, Bucharest"));
        availableTimeZones.add(new Pair<String, String>("Asia/Nicosia", "(UTC+02:00) Athens, Bucharest"));
        availableTimeZones.add(new Pair<String, String>("Europe/Athens", "(UTC+02:00) Athens, Bucharest"));
        availableTimeZones.add(new Pair<String, String>("Europe/Chisinau", "(UTC+02:00) Athens, Bucharest"));
        availableTimeZones.add(new Pair<String, String>("Asia/Beirut", "(UTC+02:00) Beirut"));
        availableTimeZones.add(new Pair<String, String>("Africa/Cairo", "(UTC+02:00) Cairo"));
        availableTimeZones.add(new Pair<String, String>("Asia/Damascus", "(UTC+02:00) Damascus"));
        availableTimeZones.add(new Pair<String, String>("Africa/Johannesburg", "(UTC+02:00) Harare, Pretoria"));
        availableTimeZones.add(new Pair<String, String>("Africa/Bujumbura", "(UTC+02:00) Harare, Pretoria"));
        availableTimeZones.add(new Pair<String, String>("Africa/Gaborone", "(UTC+02:00) Harare, Pretoria"));
        availableTimeZones.add(new Pair<String, String>("Africa/Lubumbashi", "(UTC+02:00) Harare, Pretoria"));
        availableTimeZones.add(new Pair<String, String>("Africa/Maseru", "(UTC+02:00) Harare, Pretoria"));
        availableTimeZones.add(new Pair<String, String>("Africa/Blantyre", "(UTC+02:00) Harare, Pretoria"));
        availableTimeZones.add(new Pair<String, String>("Africa/Maputo", "(UTC+02:00) Harare, Pretoria"));
        availableTimeZones.add(new Pair<String, String>("Africa/Kigali", "(UTC+02:00) Harare, Pretoria"));
        availableTimeZones.add(new Pair<String, String>("Africa/Mbabane", "(UTC+02:00) Harare, Pretoria"));
        availableTimeZones.add(new Pair<String, String>("Africa/Lusaka", "(UTC+02:00) Harare, Pretoria"));
        availableTimeZones.add(new Pair<String, String>("Africa/Harare", "(UTC+02:00) Harare, Pretoria"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-2", "(UTC+02:00) Harare, Pretoria"));
        availableTimeZones.add(new Pair<String, String>("Europe/Kiev", "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius"));
        availableTimeZones.add(new Pair<String, String>("Europe/Mariehamn", "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius"));
        availableTimeZones.add(new Pair<String, String>("Europe/Sofia", "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius"));
        availableTimeZones.add(new Pair<String, String>("Europe/Tallinn", "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius"));
        availableTimeZones.add(new Pair<String, String>("Europe/Helsinki", "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius"));
        availableTimeZones.add(new Pair<String, String>("Europe/Vilnius", "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius"));
        availableTimeZones.add(new Pair<String, String>("Europe/Riga", "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius"));
        availableTimeZones.add(new Pair<String, String>("Europe/Kiev", "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius"));
        availableTimeZones.add(new Pair<String, String>("Europe/Uzhgorod", "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius"));
        availableTimeZones.add(new Pair<String, String>("Europe/Zaporozhye", "(UTC+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius"));
        availableTimeZones.add(new Pair<String, String>("Europe/Istanbul", "(UTC+02:00) Istanbul"));
        availableTimeZones.add(new Pair<String, String>("Asia/Jerusalem", "(UTC+02:00) Jerusalem"));
        availableTimeZones.add(new Pair<String, String>("Europe/Kaliningrad", "(UTC+02:00) Kaliningrad (RTZ 1)"));
        availableTimeZones.add(new Pair<String, String>("Africa/Tripoli", "(UTC+02:00) Tripoli"));
        availableTimeZones.add(new Pair<String, String>("Asia/Baghdad", "(UTC+03:00) Baghdad"));
        availableTimeZones.add(new Pair<String, String>("Asia/Riyadh", "(UTC+03:00) Kuwait, Riyadh"));
        availableTimeZones.add(new Pair<String, String>("Asia/Bahrain", "(UTC+03:00) Kuwait, Riyadh"));
        availableTimeZones.add(new Pair<String, String>("Asia/Kuwait", "(UTC+03:00) Kuwait, Riyadh"));
        availableTimeZones.add(new Pair<String, String>("Asia/Qatar", "(UTC+03:00) Kuwait, Riyadh"));
        availableTimeZones.add(new Pair<String, String>("Asia/Aden", "(UTC+03:00) Kuwait, Riyadh"));
        availableTimeZones.add(new Pair<String, String>("Europe/Minsk", "(UTC+03:00) Minsk"));
        availableTimeZones.add(new Pair<String, String>("Europe/Moscow", "(UTC+03:00) Moscow, St. Petersburg, Volgograd (RTZ 2)"));
        availableTimeZones.add(new Pair<String, String>("Europe/Simferopol", "(UTC+03:00) Moscow, St. Petersburg, Volgograd (RTZ 2)"));
        availableTimeZones.add(new Pair<String, String>("Europe/Volgograd", "(UTC+03:00) Moscow, St. Petersburg, Volgograd (RTZ 2)"));
        availableTimeZones.add(new Pair<String, String>("Africa/Nairobi", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Antarctica/Syowa", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Africa/Djibouti", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Africa/Asmera", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Africa/Addis_Ababa", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Indian/Comoro", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Indian/Antananarivo", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Africa/Khartoum", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Africa/Mogadishu", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Africa/Juba", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Africa/Dar_es_Salaam", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Africa/Kampala", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Indian/Mayotte", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-3", "(UTC+03:00) Nairobi"));
        availableTimeZones.add(new Pair<String, String>("Asia/Tehran", "(UTC+03:30) Tehran"));
        availableTimeZones.add(new Pair<String, String>("Asia/Dubai", "(UTC+04:00) Abu Dhabi, Muscat"));
        availableTimeZones.add(new Pair<String, String>("Asia/Muscat", "(UTC+04:00) Abu Dhabi, Muscat"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-4", "(UTC+04:00) Abu Dhabi, Muscat"));
        availableTimeZones.add(new Pair<String, String>("Asia/Baku", "(UTC+04:00) Baku"));
        availableTimeZones.add(new Pair<String, String>("Europe/Samara", "(UTC+04:00) Izhevsk, Samara (RTZ 3)"));
        availableTimeZones.add(new Pair<String, String>("Indian/Mauritius", "(UTC+04:00) Port Louis"));
        availableTimeZones.add(new Pair<String, String>("Indian/Reunion", "(UTC+04:00) Port Louis"));
        availableTimeZones.add(new Pair<String, String>("Indian/Mahe", "(UTC+04:00) Port Louis"));
        availableTimeZones.add(new Pair<String, String>("Asia/Tbilisi", "(UTC+04:00) Tbilisi"));
        availableTimeZones.add(new Pair<String, String>("Asia/Yerevan", "(UTC+04:00) Yerevan"));
        availableTimeZones.add(new Pair<String, String>("Asia/Kabul", "(UTC+04:30) Kabul"));
        availableTimeZones.add(new Pair<String, String>("Asia/Tashkent", "(UTC+05:00) Ashgabat, Tashkent"));
        availableTimeZones.add(new Pair<String, String>("Antarctica/Mawson", "(UTC+05:00) Ashgabat, Tashkent"));
        availableTimeZones.add(new Pair<String, String>("Asia/Oral", "(UTC+05:00) Ashgabat, Tashkent"));
        availableTimeZones.add(new Pair<String, String>("Asia/Aqtau", "(UTC+05:00) Ashgabat, Tashkent"));
        availableTimeZones.add(new Pair<String, String>("Asia/Aqtobe", "(UTC+05:00) Ashgabat, Tashkent"));
        availableTimeZones.add(new Pair<String, String>("Indian/Maldives", "(UTC+05:00) Ashgabat, Tashkent"));
        availableTimeZones.add(new Pair<String, String>("Indian/Kerguelen", "(UTC+05:00) Ashgabat, Tashkent"));
        availableTimeZones.add(new Pair<String, String>("Asia/Dushanbe", "(UTC+05:00) Ashgabat, Tashkent"));
        availableTimeZones.add(new Pair<String, String>("Asia/Ashgabat", "(UTC+05:00) Ashgabat, Tashkent"));
        availableTimeZones.add(new Pair<String, String>("Asia/Samarkand", "(UTC+05:00) Ashgabat, Tashkent"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-5", "(UTC+05:00) Ashgabat, Tashkent"));
        availableTimeZones.add(new Pair<String, String>("Asia/Yekaterinburg", "(UTC+05:00) Ekaterinburg (RTZ 4)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Karachi", "(UTC+05:00) Islamabad, Karachi"));
        availableTimeZones.add(new Pair<String, String>("Asia/Calcutta", "(UTC+05:30) Chennai, Kolkata, Mumbai, New Delhi"));
        availableTimeZones.add(new Pair<String, String>("Asia/Kolkata", "(UTC+05:30) Chennai, Kolkata, Mumbai, New Delhi"));
        availableTimeZones.add(new Pair<String, String>("Asia/Colombo", "(UTC+05:30) Sri Jayawardenepura"));
        availableTimeZones.add(new Pair<String, String>("Asia/Katmandu", "(UTC+05:45) Kathmandu"));
        availableTimeZones.add(new Pair<String, String>("Asia/Kathmandu", "(UTC+05:45) Kathmandu"));
        availableTimeZones.add(new Pair<String, String>("Asia/Almaty", "(UTC+06:00) Astana"));
        availableTimeZones.add(new Pair<String, String>("Antarctica/Vostok", "(UTC+06:00) Astana"));
        availableTimeZones.add(new Pair<String, String>("Asia/Urumqi", "(UTC+06:00) Astana"));
        availableTimeZones.add(new Pair<String, String>("Indian/Chagos", "(UTC+06:00) Astana"));
        availableTimeZones.add(new Pair<String, String>("Asia/Bishkek", "(UTC+06:00) Astana"));
        availableTimeZones.add(new Pair<String, String>("Asia/Qyzylorda", "(UTC+06:00) Astana"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-6", "(UTC+06:00) Astana"));
        availableTimeZones.add(new Pair<String, String>("Asia/Dhaka", "(UTC+06:00) Dhaka"));
        availableTimeZones.add(new Pair<String, String>("Asia/Thimphu", "(UTC+06:00) Dhaka"));
        availableTimeZones.add(new Pair<String, String>("Asia/Novosibirsk", "(UTC+06:00) Novosibirsk (RTZ 5)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Omsk", "(UTC+06:00) Novosibirsk (RTZ 5)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Rangoon", "(UTC+06:30) Yangon (Rangoon)"));
        availableTimeZones.add(new Pair<String, String>("Indian/Cocos", "(UTC+06:30) Yangon (Rangoon)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Bangkok", "(UTC+07:00) Bangkok, Hanoi, Jakarta"));
        availableTimeZones.add(new Pair<String, String>("Antarctica/Davis", "(UTC+07:00) Bangkok, Hanoi, Jakarta"));
        availableTimeZones.add(new Pair<String, String>("Indian/Christmas", "(UTC+07:00) Bangkok, Hanoi, Jakarta"));
        availableTimeZones.add(new Pair<String, String>("Asia/Jakarta", "(UTC+07:00) Bangkok, Hanoi, Jakarta"));
        availableTimeZones.add(new Pair<String, String>("Asia/Pontianak", "(UTC+07:00) Bangkok, Hanoi, Jakarta"));
        availableTimeZones.add(new Pair<String, String>("Asia/Phnom_Penh", "(UTC+07:00) Bangkok, Hanoi, Jakarta"));
        availableTimeZones.add(new Pair<String, String>("Asia/Vientiane", "(UTC+07:00) Bangkok, Hanoi, Jakarta"));
        availableTimeZones.add(new Pair<String, String>("Asia/Hovd", "(UTC+07:00) Bangkok, Hanoi, Jakarta"));
        availableTimeZones.add(new Pair<String, String>("Asia/Saigon", "(UTC+07:00) Bangkok, Hanoi, Jakarta"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-7", "(UTC+07:00) Bangkok, Hanoi, Jakarta"));
        availableTimeZones.add(new Pair<String, String>("Asia/Krasnoyarsk", "(UTC+07:00) Krasnoyarsk (RTZ 6)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Novokuznetsk", "(UTC+07:00) Krasnoyarsk (RTZ 6)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Ho_Chi_Minh", "(UTC+07:00) Coordinated Universal Time+7"));
        availableTimeZones.add(new Pair<String, String>("Asia/Shanghai", "(UTC+08:00) Beijing, Chongqing, Hong Kong, Urumqi"));
        availableTimeZones.add(new Pair<String, String>("Asia/Hong_Kong", "(UTC+08:00) Beijing, Chongqing, Hong Kong, Urumqi"));
        availableTimeZones.add(new Pair<String, String>("Asia/Macau", "(UTC+08:00) Beijing, Chongqing, Hong Kong, Urumqi"));
        availableTimeZones.add(new Pair<String, String>("Asia/Irkutsk", "(UTC+08:00) Irkutsk (RTZ 7)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Chita", "(UTC+08:00) Irkutsk (RTZ 7)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Singapore", "(UTC+08:00) Kuala Lumpur, Singapore"));
        availableTimeZones.add(new Pair<String, String>("Asia/Brunei", "(UTC+08:00) Kuala Lumpur, Singapore"));
        availableTimeZones.add(new Pair<String, String>("Asia/Makassar", "(UTC+08:00) Kuala Lumpur, Singapore"));
        availableTimeZones.add(new Pair<String, String>("Asia/Kuala_Lumpur", "(UTC+08:00) Kuala Lumpur, Singapore"));
        availableTimeZones.add(new Pair<String, String>("Asia/Kuching", "(UTC+08:00) Kuala Lumpur, Singapore"));
        availableTimeZones.add(new Pair<String, String>("Asia/Manila", "(UTC+08:00) Kuala Lumpur, Singapore"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-8", "(UTC+08:00) Kuala Lumpur, Singapore"));
        availableTimeZones.add(new Pair<String, String>("Australia/Perth", "(UTC+08:00) Perth"));
        availableTimeZones.add(new Pair<String, String>("Antarctica/Casey", "(UTC+08:00) Perth"));
        availableTimeZones.add(new Pair<String, String>("Australia/Perth", "(UTC+08:00) Perth"));
        availableTimeZones.add(new Pair<String, String>("Asia/Taipei", "(UTC+08:00) Taipei"));
        availableTimeZones.add(new Pair<String, String>("Asia/Ulaanbaatar", "(UTC+08:00) Ulaanbaatar"));
        availableTimeZones.add(new Pair<String, String>("Asia/Choibalsan", "(UTC+08:00) Ulaanbaatar"));
        availableTimeZones.add(new Pair<String, String>("Asia/Tokyo", "(UTC+09:00) Osaka, Sapporo, Tokyo"));
        availableTimeZones.add(new Pair<String, String>("Asia/Jayapura", "(UTC+09:00) Osaka, Sapporo, Tokyo"));
        availableTimeZones.add(new Pair<String, String>("Asia/Tokyo", "(UTC+09:00) Osaka, Sapporo, Tokyo"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Palau", "(UTC+09:00) Osaka, Sapporo, Tokyo"));
        availableTimeZones.add(new Pair<String, String>("Asia/Dili", "(UTC+09:00) Osaka, Sapporo, Tokyo"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-9", "(UTC+09:00) Osaka, Sapporo, Tokyo"));
        availableTimeZones.add(new Pair<String, String>("Asia/Seoul", "(UTC+09:00) Seoul"));
        availableTimeZones.add(new Pair<String, String>("Asia/Yakutsk", "(UTC+09:00) Yakutsk (RTZ 8)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Khandyga", "(UTC+09:00) Yakutsk (RTZ 8)"));
        availableTimeZones.add(new Pair<String, String>("Australia/Adelaide", "(UTC+09:30) Adelaide"));
        availableTimeZones.add(new Pair<String, String>("Australia/Broken_Hill", "(UTC+09:30) Adelaide"));
        availableTimeZones.add(new Pair<String, String>("Australia/Darwin", "(UTC+09:30) Darwin"));
        availableTimeZones.add(new Pair<String, String>("Australia/Brisbane", "(UTC+10:00) Brisbane"));
        availableTimeZones.add(new Pair<String, String>("Australia/Lindeman", "(UTC+10:00) Brisbane"));
        availableTimeZones.add(new Pair<String, String>("Australia/Sydney", "(UTC+10:00) Canberra, Melbourne, Sydney"));
        availableTimeZones.add(new Pair<String, String>("Australia/Melbourne", "(UTC+10:00) Canberra, Melbourne, Sydney"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Port_Moresby", "(UTC+10:00) Guam, Port Moresby"));
        availableTimeZones.add(new Pair<String, String>("Antarctica/DumontDUrville", "(UTC+10:00) Guam, Port Moresby"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Truk", "(UTC+10:00) Guam, Port Moresby"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Guam", "(UTC+10:00) Guam, Port Moresby"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Saipan", "(UTC+10:00) Guam, Port Moresby"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-10", "(UTC+10:00) Guam, Port Moresby"));
        availableTimeZones.add(new Pair<String, String>("Australia/Hobart", "(UTC+10:00) Hobart"));
        availableTimeZones.add(new Pair<String, String>("Australia/Currie", "(UTC+10:00) Hobart"));
        availableTimeZones.add(new Pair<String, String>("Asia/Magadan", "(UTC+10:00) Magadan"));
        availableTimeZones.add(new Pair<String, String>("Asia/Vladivostok", "(UTC+10:00) Vladivostok, Magadan (RTZ 9)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Sakhalin", "(UTC+10:00) Vladivostok, Magadan (RTZ 9)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Ust-Nera", "(UTC+10:00) Vladivostok, Magadan (RTZ 9)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Srednekolymsk", "(UTC+11:00) Chokurdakh (RTZ 10)"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Guadalcanal", "(UTC+11:00) Solomon Is., New Caledonia"));
        availableTimeZones.add(new Pair<String, String>("Antarctica/Macquarie", "(UTC+11:00) Solomon Is., New Caledonia"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Ponape", "(UTC+11:00) Solomon Is., New Caledonia"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Kosrae", "(UTC+11:00) Solomon Is., New Caledonia"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Noumea", "(UTC+11:00) Solomon Is., New Caledonia"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Bougainville", "(UTC+11:00) Solomon Is., New Caledonia"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Efate", "(UTC+11:00) Solomon Is., New Caledonia"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-11", "(UTC+11:00) Solomon Is., New Caledonia"));
        availableTimeZones.add(new Pair<String, String>("Asia/Kamchatka", "(UTC+12:00) Anadyr, Petropavlovsk-Kamchatsky (RTZ 11)"));
        availableTimeZones.add(new Pair<String, String>("Asia/Anadyr", "(UTC+12:00) Anadyr, Petropavlovsk-Kamchatsky (RTZ 11)"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Auckland", "(UTC+12:00) Auckland, Wellington"));
        availableTimeZones.add(new Pair<String, String>("Antarctica/McMurdo", "(UTC+12:00) Auckland, Wellington"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-12", "(UTC+12:00) Coordinated Universal Time+12"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Tarawa", "(UTC+12:00) Coordinated Universal Time+12"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Majuro", "(UTC+12:00) Coordinated Universal Time+12"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Kwajalein", "(UTC+12:00) Coordinated Universal Time+12"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Nauru", "(UTC+12:00) Coordinated Universal Time+12"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Funafuti", "(UTC+12:00) Coordinated Universal Time+12"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Wake", "(UTC+12:00) Coordinated Universal Time+12"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Wallis", "(UTC+12:00) Coordinated Universal Time+12"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Fiji", "(UTC+12:00) Fiji"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Tongatapu", "(UTC+13:00) Nuku'alofa"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Enderbury", "(UTC+13:00) Nuku'alofa"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Fakaofo", "(UTC+13:00) Nuku'alofa"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-13", "(UTC+13:00) Nuku'alofa"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Apia", "(UTC+13:00) Samoa"));
        availableTimeZones.add(new Pair<String, String>("Pacific/Kiritimati", "(UTC+14:00) Kiritimati Island"));
        availableTimeZones.add(new Pair<String, String>("Etc/GMT-14", "(UTC+14:00) Kiritimati Island"));
    }
    
    /**
     * Formats a double to an offset from UTC for presentation to user
     * @param offsetHours - double offset in hours
     * @return String offset time zone in the format +/-hh:mm
     */
    public static String offsetHourToString(double offsetHours)
    {
        // Works on the absolute value so the sign is added only once, by the format below. Casting
        // to int truncates toward zero, so -3.5 gives hour 3.
        int hour = (int)Math.abs(offsetHours);
        // The fractional hour becomes minutes, truncated: 5.75 gives (int)(60 * 0.75) = 45, and
        // -3.5 gives 30.
        int minute = (int)(60 * (Math.abs(offsetHours) - hour));
        
        // Positive offsets get "+", negative ones "-", and zero gets no sign, so 5.75 formats as
        // "+05:45", -3.5 as "-03:30" and 0.0 as "00:00".
        return String.format("%s%02d:%02d", (offsetHours > 0.0 ? "+" : (offsetHours < 0.0 ? "-" : "")), hour, minute);
    }
    
    /**
     * Pulls the id half of each table pair into an array whose positions match the table, which
     * the static block relies on when it pairs ids with summaries by index.
     */
    private static String[] getAvailableTimeZoneIds()
    {
        String[] result = new String[availableTimeZones.size()];
        for (int i = 0; i < availableTimeZones.size(); i++)
        {
            result[i] = availableTimeZones.get(i).first;
        }
        return result;
        
    }
    
    /**
     * Exercise the time zone subsystem to find any errors
     * @param args - unused
     */
    public static void main(String[] args)
     {
        // Walks every id the JVM knows, not only the ones in the table, and calls each
        // display-name variant so that failures in the zone data show up as exceptions.
        String[] allTheTimeZones = TimeZone.getAvailableIDs();
        for (int i = 0; i < allTheTimeZones.length; i++)
         {
             TimeZone timeZone = TimeZone.getTimeZone(allTheTimeZones[i]);
             timeZone.getDisplayName();
             // Standard offset in hours, the same conversion the static block uses.
             double offset = timeZone.getRawOffset()/3600000.0;
             timeZone.getDisplayName(true, TimeZone.LONG);
             timeZone.getDisplayName(true, TimeZone.SHORT);
             // Display names come from the JVM's default locale, so the printed text differs
             // between systems.
             String summaryStandard = timeZone.getDisplayName(false, TimeZone.LONG); // e.g. "Central Standard Time"
             timeZone.getDisplayName(false, TimeZone.SHORT);
             
             // Drop the word "Standard" from the name
             summaryStandard = summaryStandard.replaceAll(" Standard ", " ").trim();
             // Prints the offset, the id and the trimmed name; at offset -7 with the name above
             // this yields "(UTC -07:00) <id>, Mountain Time".
             String summaryLine = String.format("(UTC %s) %s, %s", SunPosition.offsetHourToString(offset), allTheTimeZones[i], summaryStandard);
             System.out.println("Time zone = " + summaryLine);
         }

         // The second loop prints the sorted, de-duplicated summaries built by the static block,
         // which already ran when the class loaded.
         for (int i = 0; i < timeZoneNames.length; i++)
         {
             System.out.println("ICE Time zone = " + timeZoneNames[i]);
         }

     }
    
    /**
     * Starts from the current moment in America/Edmonton, whatever the JVM's default zone is, and
     * then begins animating.
     */
    public SunPosition()
    {
        // The calendar's zone decides which local date and hour are copied, so a machine in
        // another zone still starts at Edmonton's local time.
        GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance(TimeZone.getTimeZone("America/Edmonton"));
        
        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the month field holds 0 for January from here on.
        month = cal.get(Calendar.MONTH);
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        
        // Set before setHour because setHour reads timeZoneId, year, month and dayOfMonth when it
        // computes the DST offset; moving this line or the date lines below setHour would compute
        // DST from stale values.
        timeZoneId = "America/Edmonton";
        
        // Goes through setHour rather than a plain assignment so that dstOffset is computed when
        // SceneGraphTransmitter asks for DST handling.
        setHour(cal.get(Calendar.HOUR_OF_DAY), SceneGraphTransmitter.worryAboutDST());
        // Minute and second are assigned directly, so these two lines post no sun update of their
        // own.
        minute = cal.get(Calendar.MINUTE);
        // Calendar.SECOND is an int, widened here to the double field.
        second = cal.get(Calendar.SECOND);
        
        // Each new instance starts its own thread, and nothing in the class stops it; it ends only
        // when the JVM exits.
        launchThread();
    }
    
    /**
     * Reads one place per line of cities.txt and adds it to locations if every field is present
     * and its time zone id is in the table. Must run after the maps exist, because EarthLocation's
     * constructor reads timeZoneIdsToOffsets and the id check reads timeZoneIdsToIndices.
     */
    private static void populateLocations()
    {
        try
        {
            String cityNetworkLine = null;
            String timeZoneId;
            double lat;
            double lon;
            String state;
            String country;
            String cityNandState;
            
            // The file is data/cities.txt under Path.DATA. A decoder from newDecoder reports
            // malformed UTF-8 as an IOException instead of substituting characters, and that ends
            // the loading at the bad line.
            InputStreamReader streamReader = new InputStreamReader(new FileInputStream(Path.DATA + File.separator + "cities.txt"), 
                                                                   Charset.forName("UTF-8").newDecoder());
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            
            // Each field must end with a comma, including the last one: either a signed decimal
            // such as -114.0708, or a quoted string. The lazy ".*?" stops at the first quote
            // followed by a comma, so a quoted value may contain commas but not the sequence
            // quote-comma.
            Pattern p = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+,|\".*?\"\\,"); // regex to match csv numbers or strings

            
            // A line such as "Calgary",51.0486,-114.0708,"Alberta","Canada","America/Edmonton",
            // yields six matches, read in order as city, latitude, longitude, state, country and
            // time zone id.
            while (( cityNetworkLine = bufferedReader.readLine()) != null) 
            {
                Matcher m = p.matcher(cityNetworkLine); // m contains data about where the matches are in the line
                boolean parseSuccess = false; // condition of line is well formed when all fields exist 
                
                // Per-line values are reset each pass so nothing from the previous line leaks into
                // a short line.
                cityNandState = null;
                timeZoneId = null;
                country = null;
                state = null;
                lat = 0.0;
                lon = 0.0;
                
                // Matches are consumed in order of appearance whichever pattern alternative
                // matched, so the position of a field, not its type, decides which variable it
                // fills.
                if (m.find())
                {
                    cityNandState = readString(m);
                }
                if (m.find())
                {
                    // A number that fails to parse becomes 0.0 inside readDouble, so the line
                    // still counts as complete.
                    lat = readDouble(m);
                }
                if (m.find())
                {
                    lon = readDouble(m);
                }
                if (m.find())
                {
                    // An empty quoted state ("",) reads as an empty string, which the check below
                    // uses to leave the state out of the name.
                    state = readString(m);
                }
                if (m.find())
                {
                    country = readString(m);
                }
                
                // after all that only time zones remain...
                if (m.find()) // the line is complete only if the time zone field exists
                {
                    // Only the sixth match is tested; if it exists, the five earlier finds also
                    // succeeded, because a Matcher's find continues from the previous match.
                    parseSuccess = true;
                    timeZoneId = readString(m);
                }
                               
                if (parseSuccess)
                {
                    if (state.length() != 0)
                    {
                        // The stored name is "City, State, Country", or "City, Country" when the
                        // state is empty; findLocation compares against exactly this text.
                        cityNandState += ", " + state;
                    }
                    
                    // Only ids present in the table are accepted, so every stored EarthLocation
                    // has a known index and offset.
                    if (timeZoneIdsToIndices.containsKey(timeZoneId))
                    {
                        // The EarthLocation constructor looks up the zone's raw offset from
                        // timeZoneIdsToOffsets.
                        locations.add(new EarthLocation(cityNandState + ", " + country, lat, lon, timeZoneId));
                    }
                    else
                    {
                        // The line is skipped and reading continues with the next one.
                        System.out.println("Bad timezone Id in cities file: " + timeZoneId );
                    }                    
                }
                else
                {
                    // Lines with fewer than six comma-terminated fields are reported and skipped.
                    System.out.println("Error reading location: " + cityNetworkLine);
                }
                
                
            }
        }
        catch (FileNotFoundException e)
        {
            // A missing file leaves locations empty; class loading still completes because the
            // exception is caught here.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            // An IOException, including malformed UTF-8, stops reading, and the places added
            // before it are kept.
            e.printStackTrace();
        }
    }

    public static double readDouble(Matcher m)
    {
        // The numeric alternative of the regex includes the trailing comma, which is stripped
        // before parsing; e.g. "51.0486," becomes "51.0486".
        String numField = m.group().replace(",", "");
        double result;
        
        try
        {
            result = Double.parseDouble(numField);
        }
        catch (NumberFormatException e)
        {
            // Unparseable text becomes 0.0, which is a valid coordinate, so such a line is still
            // accepted.
            result = 0.0;
        }
        
        return result;
    }
    
    public static String readString(Matcher m)
    {
        // Expects the quoted-string match, opening quote through trailing comma. substring(1,
        // length - 2) drops the opening quote and the final quote and comma: "Calgary", (10
        // characters) gives indices 1 to 7, Calgary, and "", gives an empty string.
        String line = m.group();
        
        // chomp the beginning and endding quotes, and the comma
        return line.substring(1, line.length()-2);
    }

    /**
     * Each of the three setters posts an update, and this method posts a fourth; DST is not
     * recomputed, so dstOffset still reflects the previous date until setHour runs again.
     */
    public void setYearMonthDay(int year, int month, int dayOfMonth)
    {
        setYear(year);
        setMonth(month);
        setDayOfMonth(dayOfMonth);
        SceneGraphTransmitter.requestSingleSunUpdate();
    }
    
    /**
     * Synchronized on the instance, as it is the call the animation thread makes each frame; the
     * individual setters are not synchronized, so only callers using this method are serialized
     * with that thread. Hour is set first so the DST check runs with the new hour.
     */
    public synchronized void setHourMinuteSecond(int hr, int min, double sec, boolean checkForDST)
    {
        setHour(hr, checkForDST);
        setMinute(min);
        setSecond(sec);
        SceneGraphTransmitter.requestSingleSunUpdate();
    }
    
    /**
     * Stores degrees as given, without range checks, and posts an update.
     */
    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
        SceneGraphTransmitter.requestSingleSunUpdate();
    }
    
    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
        SceneGraphTransmitter.requestSingleSunUpdate();
    }

    /**
     * Changes only the standard offset; dstOffset is recomputed only on the next setHour call with
     * DST checking on.
     */
    public void setGmtOffset(double gmtOffset)
    {
        this.gmtOffset = gmtOffset;
        SceneGraphTransmitter.requestSingleSunUpdate();
    }

    public int getYear()
    {
        return year;
    }

    public void setYear(int year)
    {
        // Does not recompute dstOffset, even though DST depends on the date.
        this.year = year;        
        SceneGraphTransmitter.requestSingleSunUpdate();
    }
    
    public int getMonth()
    {
        return month;
    }

    public void setMonth(int month)
    {
        // Expects the zero-based Calendar month, the same form the constructor stores.
        this.month = month;
        SceneGraphTransmitter.requestSingleSunUpdate();
    }

    public int getDayOfMonth()
    {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth)
    {
        this.dayOfMonth = dayOfMonth;
        SceneGraphTransmitter.requestSingleSunUpdate();
    }

    public int getHour()
    {
        return hour;
    }
    
    /**
     * Stores the hour and, when asked, recomputes dstOffset for the stored date, zone and this
     * hour. With computeDstOffset false the offset is reset to 0.0, so callers that turn DST
     * checking off get a zero offset rather than the previous one.
     */
    public void setHour(int hour, boolean computeDstOffset)
    {
        dstOffset = 0.0;
        boolean dstActive = false;
        
        if (computeDstOffset)
        {
            // Read the DST offset of a calendar set to the current date and hour
            GregorianCalendar gmtCal = (GregorianCalendar)GregorianCalendar.getInstance(TimeZone.getTimeZone(timeZoneId));
            // year, month and dayOfMonth must already be current, since they are read here; the
            // constructor sets them before calling this method.
            gmtCal.set(Calendar.YEAR, year);
            gmtCal.set(Calendar.MONTH, month);
            gmtCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Overrides the zone's standard offset with gmtOffset in milliseconds, e.g. -7.0
            // becomes -25,200,000, so the calendar uses the stored offset rather than the zone's
            // own.
            gmtCal.set(Calendar.ZONE_OFFSET, (int)Math.round(gmtOffset * 3600000.0));
            // Calendar.HOUR is the hour within the AM/PM half-day; the calendar combines it with
            // the AM_PM field it already holds from the current moment.
            gmtCal.set(Calendar.HOUR, hour);
            // get makes the calendar recompute from the fields set above; DST_OFFSET comes back in
            // milliseconds, so 3,600,000 becomes 1.0 hour and a date outside DST gives 0.0.
            dstOffset  = gmtCal.get(Calendar.DST_OFFSET)/3600000.0;
            
            if (dstOffset != 0.0)
            {
                dstActive = true;
            }
        }
        
        // The hour itself is stored as given, with no range check; the animation thread passes
        // values 0 to 23.
        this.hour = hour;
        SceneGraphTransmitter.requestSingleSunUpdate();
    }

    public int getMinute()
    {
        return minute;
    }

    /**
     * Stores minutes without range checks and posts an update.
     */
    public void setMinute(int minute)
    {
        this.minute = minute;
        SceneGraphTransmitter.requestSingleSunUpdate();
    }

    public double getSecond()
    {
        return second;
    }

    /**
     * May carry fractions of a second from the animation thread.
     */
    public void setSecond(double second)
    {
        this.second = second;
        SceneGraphTransmitter.requestSingleSunUpdate();
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public double getGmtOffset()
    {
        return gmtOffset;
    }
    
    // Starts a daemon thread that animates the sun position
    public void launchThread()
    {       
        // Runs for the lifetime of the JVM, waking about every 32 ms; when animation or controller
        // input is active it turns elapsed real time into a clock time and writes it back through
        // setHourMinuteSecond.
        Thread animationThread = new Thread("AnimateSun")
        {
            @Override
            public void run()
            {
                // Timestamp of the previous loop pass, used for per-frame deltas when the
                // controller is steering the sun.
                long lastTime = System.nanoTime();
                long currentTime;
                
                while (true)
                {
                    currentTime = System.nanoTime();
                    // Idle passes skip the calculation but still sleep and update lastTime.
                    if (SceneGraphTransmitter.animatingSun() || 
                        SceneGraphTransmitter.xboxControllerMovingSun())
                    {
                        // The AnimationPeriod object doubles as the lock: its speed is read
                        // together with the elapsed time under it, so another thread that changes
                        // it while holding the same lock cannot split the pair.
                        IceScapesControlDialog.AnimationPeriod aPeriod = SceneGraphTransmitter.getAnimationPeriod();
                        double period;
                        double timeSinceAnimationCreation;
                        
                        synchronized(aPeriod)
                        {
                            // getAnimatingStartTime is treated as a System.nanoTime reading; the
                            // difference in nanoseconds times 1e-9 gives seconds since the
                            // animation began.
                            timeSinceAnimationCreation = (currentTime - SceneGraphTransmitter.getAnimatingStartTime()) * 1.0e-9;
                            
                            // Translate animation speed value to seconds
                            period = parsePeriodToSeconds(aPeriod.getSpeed()); // return seconds
                        }
                        
                        // In controller mode the elapsed time is only this frame's delta, so each
                        // frame moves the clock a small step from the time set by the previous
                        // frame.
                        if (SceneGraphTransmitter.xboxSunForward() ||
                            SceneGraphTransmitter.xboxSunReverse())
                        {
                            timeSinceAnimationCreation = (currentTime - lastTime) * 1.0e-9;
                        }
                            
                        double endTime;
                        double startTime;
                        // A scheduled animation runs within a window of the day from
                        // AnimationPeriod, in seconds since midnight; minutes are converted but
                        // seconds are not included.
                        if (SceneGraphTransmitter.animatingSun())
                        {
                            // E.g. startHour 6 and startMin 30 give 6 * 3600 + 30 * 60 = 23400
                            // seconds.
                            startTime = aPeriod.startHour * SECS_IN_HOUR + aPeriod.startMin * 60;
                            endTime = aPeriod.endHour * SECS_IN_HOUR + aPeriod.endMin * 60;
                        }
                        else
                        {
                            // Xbox control
                            startTime = getHour() * SECS_IN_HOUR + getMinute() * 60 + getSecond(); // animate from the current time
                            // Starting from the current stored time, including fractional seconds,
                            // lets controller steps accumulate frame after frame.
                            endTime = startTime + 1;  // time delta to apply to start of animation.
                        }                            

                        double interval = 0.0;
                        
                        // Three cases decide the window length in seconds, so interval is positive
                        // in each of them.
                        if (endTime > startTime)
                        {
                            // Same-Day animation
                            interval = endTime - startTime;
                        }
                        else if (endTime < startTime)
                        {
                            // Animation ofver midnight, translate times up to a single day
                            interval = endTime + SECS_IN_DAY - startTime;
                        }
                        else
                        {
                            // end = start, go full day
                            interval = SECS_IN_DAY;
                        }
                        
                        // Simulated seconds to advance: e.g. 10 real seconds at "2 m" (period 120)
                        // gives 1200 seconds, i.e. 20 minutes.
                        double timeOffset = timeSinceAnimationCreation * period;
                        
                        if (SceneGraphTransmitter.animatingSun())
                        {
                            // cycle values in range of animation.
                            if (interval != 0.0)
                            {                                
                                // Shifts the cycle so it begins at aPeriod.getCurrentStartTime()
                                // instead of at the window start; this value is combined with
                                // seconds and so is taken to be in seconds since midnight. E.g.
                                // with a window starting at 06:00 and a current start of 12:00,
                                // 21600 is added and the animation starts at noon.
                                timeOffset += (aPeriod.getCurrentStartTime() - startTime);
                                // Keeps the offset inside the window, also when it is negative.
                                // Example: the window is 22:00 to 02:00 (interval 14400 s) and the
                                // speed is "1 h" (period 3600). After 5 real seconds the offset is
                                // 18000, which becomes 3600, giving 23:00.
                                timeOffset %= interval;
                                if (timeOffset < 0.0)
                                {
                                    timeOffset += interval;
                                }
                            }
                            else
                            {
                                timeOffset = 0.0;
                            }
                        }
                        else if (SceneGraphTransmitter.xboxSunReverse())
                        {
                            // Xbox control, animate backwards
                            timeOffset *= -1.0;
                        }
                        
                        // Mod with a day, wrapping negative times (e.g. reversing past midnight)
                        double theTime = (startTime + timeOffset) % SECS_IN_DAY;
                        // Java's % keeps the sign of the dividend, so reversing from startTime 100
                        // by 300 gives -200, which becomes 86200 (23:56:40).
                        if (theTime < 0.0)
                        {
                            theTime += SECS_IN_DAY;
                        }
                        // Splits seconds since midnight into parts: 86200 / 3600 = 23.944..., so
                        // the hour is 23; 0.944... * 60 = 56.67 gives minute 56; 0.67 * 60 gives
                        // about 40 seconds.
                        double timeInHours = theTime/SECS_IN_HOUR;
                        int currentTimeHour = (int)timeInHours;
                        double timeInMinutes = (timeInHours - currentTimeHour) * 60.0;
                        int currentTimeMinute = (int)timeInMinutes;
                        double timeInSeconds = (timeInMinutes - currentTimeMinute) * 60.0;                        

                        // One synchronized call sets all three fields and posts four update
                        // requests (setHour, setMinute, setSecond and its own). dstOffset is
                        // recomputed every frame when SceneGraphTransmitter asks for DST handling.
                        setHourMinuteSecond(currentTimeHour, currentTimeMinute, timeInSeconds, SceneGraphTransmitter.worryAboutDST());
                    }

                    try
                    {
                        // 32 ms per pass gives at most about 31 updates per second, fewer when the
                        // calculation takes time.
                        Thread.sleep(32);
                    }
                    catch (InterruptedException ie)
                    {
                        // ignore, runs at about 30 fps max
                    }
                    // Updated on every pass, idle or not, so the first controller frame after a
                    // pause moves by one pass's delta rather than by the whole idle time.
                    lastTime = currentTime;

                }
            }
        };  

        // A daemon thread does not keep the JVM running after the other threads end.
        animationThread.setDaemon(true);
        animationThread.start();        
    }
    
    /**
     * Converts "<number> <unit>" into seconds by the first letter of the unit: s/S keeps the
     * number, m/M multiplies by 60, h/H by 3600 and d/D by 86400, so "1.5 h" gives 5400. A unit
     * starting with any other letter leaves the number unchanged. A missing unit token throws
     * ArrayIndexOutOfBoundsException, and a non-numeric first token throws NumberFormatException.
     */
    public static double parsePeriodToSeconds(String speedString) throws NumberFormatException
    {
        // Any run of whitespace separates the number from the unit; tokens after the second are
        // ignored.
        String[] tokens = speedString.split("\\s+");
        
        double value = Double.parseDouble(tokens[0]);
        
        // matches tests the whole token, and ".*" lets it run on after the first letter, so "sec",
        // "min", "hours" and "days" all work.
        if (!tokens[1].matches("[sS].*"))
        {
            if (tokens[1].matches("[mM].*"))
            {
                value *= 60.0;
            }
            else if (tokens[1].matches("[hH].*"))
            {
                value *= 3600.0;
            }
            else if (tokens[1].matches("[dD].*"))
            {
                value *= SECS_IN_DAY;
            }
        }

        return value;        
    }

    /**
     * Each setter posts its own update, three in all; timeZoneId and dstOffset are left unchanged.
     */
    public void setLatitudeLongitudeGmtOffset(double latitude, double longitude, double gmtOffset)
    {
        setLatitude(latitude);
        setLongitude(longitude);
        setGmtOffset(gmtOffset);
        
    }
    
    /**
     * Writes every persisted field as a text element named by the key constants, using Java's
     * default string form of each number. The element set must stay in step with
     * setFieldInfoFromXML.
     */
    public void writeXMLFields(XMLWriter writer,
            PersistentFileManager.FileWriter nonSceneFileWriter) throws IOException
    {
        // month is written zero-based, exactly as held, so a reader of the file sees 0 for
        // January.
        writer.writeTextElement(YEAR, year + "");
        writer.writeTextElement(MONTH, month + "");
        writer.writeTextElement(DAY_OF_MONTH,  dayOfMonth + ""); 
        writer.writeTextElement(HOUR, hour + "");
        writer.writeTextElement(MINUTE, minute + "");
        writer.writeTextElement(SECOND, second + "");
        writer.writeTextElement(LATITUDE, latitude + "");
        writer.writeTextElement(LONGITUDE, longitude + "");
        writer.writeTextElement(GMT_OFFSET, gmtOffset + "");
        writer.writeTextElement(TIME_ZONE_ID, timeZoneId);
        // The DST offset is saved as computed, so a reload restores it without running setHour.
        writer.writeTextElement(DST_OFFSET, dstOffset + "");
    }

    /**
     * Assigns fields directly from the XML node, passing each field's current value as the default
     * so an element missing from the file leaves that field unchanged. No update is posted and
     * dstOffset is not recomputed; it takes whatever the file holds.
     */
    public void setFieldInfoFromXML(Node node)
    {
        year = XmlFileUtilities.getIntValueFromXML(YEAR, node, Integer.valueOf(year));
        month = XmlFileUtilities.getIntValueFromXML(MONTH, node, Integer.valueOf(month));
        dayOfMonth = XmlFileUtilities.getIntValueFromXML(DAY_OF_MONTH, node, Integer.valueOf(dayOfMonth));
        hour = XmlFileUtilities.getIntValueFromXML(HOUR, node, Integer.valueOf(hour));
        minute = XmlFileUtilities.getIntValueFromXML(MINUTE, node, Integer.valueOf(minute));
        second = XmlFileUtilities.getDoubleValueFromXML(SECOND, node, second);
        latitude = XmlFileUtilities.getDoubleValueFromXML(LATITUDE, node, latitude);
        longitude = XmlFileUtilities.getDoubleValueFromXML(LONGITUDE, node, longitude);
        gmtOffset = XmlFileUtilities.getDoubleValueFromXML(GMT_OFFSET, node, gmtOffset);
        // A loaded id is not checked against the table here; getTimeZoneIndex replaces an unknown
        // id later.
        timeZoneId = XmlFileUtilities.getStringValueFromXML(TIME_ZONE_ID, node, timeZoneId);
        dstOffset = XmlFileUtilities.getDoubleValueFromXML(DST_OFFSET, node, dstOffset);
    }

    /**
     * Looks up the table position of the current id. An id not in the table is first replaced with
     * America/Edmonton, changing the stored field without posting a sun update.
     */
    public int getTimeZoneIndex()
    {
        if (timeZoneIdsToIndices.get(timeZoneId) == null)
        {
            // Replace an unknown id with one we can map
            timeZoneId = "America/Edmonton";
        }
        // After the replacement the lookup finds an entry, so the unboxing below does not meet
        // null.
        return timeZoneIdsToIndices.get(timeZoneId).intValue();
    }

    /**
     * Stores the id without checking it against the table; dstOffset is refreshed only by the next
     * setHour with DST checking on.
     */
    public void setTimeZoneId(String tzId)
    {
        this.timeZoneId = tzId;
        SceneGraphTransmitter.requestSingleSunUpdate();        
    }

    public double getDSTOffset()
    {
        return dstOffset;
    }

    public String getTimeZoneId()
    {
        return timeZoneId;
    }
    
    /**
     * Linear search comparing the full "City, State, Country" or "City, Country" text exactly;
     * returns the first match, or null if no place has that name.
     */
    public static EarthLocation findLocation(String cityNandState)
    {
        for (EarthLocation l : locations)
        {
            if (l.getName().equals(cityNandState))
            {
                return l;
            }
        }
        
        return null;
    }
    
    /**
     * Maps a summary line back to the first id in table order that carries it, e.g. "(UTC-07:00)
     * Mountain Time (US & Canada)" gives America/Denver.
     */
    public static String getTimeZoneIdFromTimeZone(String timeZoneName)
    {
        for (Pair<String, String> tzInfo : availableTimeZones)
        {
            // equals is case-sensitive and exact, so only strings taken from the table, such as
            // those in timeZoneNames, are found.
            if (tzInfo.second.equals(timeZoneName))
            {
                return tzInfo.first;
            }
        }
        
        // An unmatched summary throws instead of returning a fallback id, so callers must pass
        // text taken from the table.
        throw new IllegalStateException("We have a timeZone that doesn't map back to a timezone id.  How did we get here? Timezone: " + timeZoneName);        
    }
    
    /**
     * The index is a table position, as returned by getTimeZoneIndex; an index outside 0 to size -
     * 1 makes the list throw IndexOutOfBoundsException.
     */
    public static String getTimeZoneFromIndex(int i)
    {
        return availableTimeZones.get(i).second;
    }
    
    /**
     * A named place with coordinates and a time zone id; its GMT offset is fixed at construction
     * from the static offset map.
     */
    public static class EarthLocation
    {
        private String name;        
        private double latitude;
        private double longitude;
        private String timeZoneId;
        private double gmtOffset;
        
        public EarthLocation(String name, double latitude, double longitude, String timeZoneId)
        {
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            // Reads the static map, which is why SunPosition builds that map before
            // populateLocations creates any EarthLocation.
            Double d = SunPosition.timeZoneIdsToOffsets.get(timeZoneId);
            if (d != null)
            {
                gmtOffset = d.doubleValue();
            }
            else
            {
                // An id not in the map gives an offset of 0.0, the same as GMT.
                gmtOffset = 0.0;
            }
            
            this.timeZoneId = timeZoneId;
        }
        
        public String getName()
        {
            return name;
        }

        public double getLatitude()
        {
            return latitude;
        }
        
        public double getLongitude()
        {
            return longitude;
        }
        
        public double getGmtOffset()
        {
            return gmtOffset;
        }
        
        public String getTimeZoneId()
        {
            return timeZoneId;
        }
        
        /**
         * Unboxes the map value, so an id missing from the table throws NullPointerException;
         * places built by populateLocations always pass the table check first.
         */
        public int getTimeZoneIndex()
        {
            return SunPosition.timeZoneIdsToIndices.get(timeZoneId);
        }
        
        @Override
        public String toString()
        {
            // Returns the display name so the place can be shown directly in a list of choices.
            return name;
        }
    }    

}
