/*
 * Builds the core JUnit suite: it switches AWT to headless mode, starts logging, then scans every
 * property file in the Property_Files folder for database names and a catalog location before
 * creating the data-integrity and notification save/load tests. The database names are filtered,
 * checked for versions through databaseAlreadyTested, and joined into one comma-separated string.
 * DataIntegrityTest receives that string together with the shared databasesToRemove list. Scanning
 * also sets IceBoxApp.CATALOG_ROOT as a side effect, so the value in place when the tests run
 * comes from the last property file read that sets it.
 */
package Quality.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.test.LoggedTests;

public class IceCoreTestSuite extends LoggedTests
{
	private static final String PROPERTY_FILES_FOLDER = "Property_Files";
	private static final String DATABASE_NAME = "data.extDatabaseName";
	private static final String CATALOG_RESOURCE_LOCATION = "catalog.ResourceLocation";
	private static final String CATALOG_SIMPLE_DATA = "catalog.simpleData";
	//add any name here for the solutions to exclude
	private static ArrayList<String>dbsToExclude = new ArrayList<String>();
	/**
	 * Holds older versions found during scanning. It is static and this class only appends to it,
	 * so names build up across calls to getDatabasesToTest in one JVM; the same list object is
	 * handed to DataIntegrityTest.
	 */
	private static List<String> databasesToRemove = new ArrayList<String>();

	/**
	 * Entry point that JUnit 3 runners call by name; it fixes the log timestamp label to
	 * "IceCoreTests" and the frequency to "one".
	 */
	public static Test suite() throws IOException
	{
		return suite(false, "IceCoreTests" , "one");
	}
	public static Test suite( boolean saveSerializedRefs , String logTimestamp ) throws IOException
	{
		return suite( saveSerializedRefs , logTimestamp , "one");
	}

	public static Test suite( boolean saveSerializedRefs , String logTimestamp , String logFrequency ) throws IOException
	{
		// Set first, because AWT reads this property when it first initializes and a later change
		// has no effect.
		System.setProperty("java.awt.headless", "true");
	    
		// The logger is started before the database scan, but the scan's progress lines go to
		// System.err rather than to the log.
		initLogger( logTimestamp , logFrequency);
		// The scan runs once per suite build, and its comma-separated result is what the integrity
		// test receives.
		String dbToTest = getDatabasesToTest();

		TestSuite suite = new TestSuite();
		suite.addTest(new DataIntegrityTest( dbToTest , databasesToRemove ) );
		suite.addTest( new IceNotificationSaveLoadTest() );

		return suite;
	}

	/**
	 * Returns the names joined by commas with no spaces, for example "alpha,beta_2x". It returns
	 * "" when the folder is missing or unreadable or yields no names. Removals are applied only
	 * after every file has been read, so the outcome of a version check does not depend on which
	 * file lists the newer name first.
	 */
	public static String getDatabasesToTest() throws IOException
	{
		List<String> dbsToTest = new ArrayList<String>();

        File propFilesFolder = new File(PROPERTY_FILES_FOLDER);
        // listFiles gives entries in no guaranteed order, so when several files set
        // catalog.ResourceLocation the winning value is not fixed.
        File files[] = propFilesFolder.listFiles();
        if (files != null)
        {
           for (File file : files)
           {
               // Subfolders are skipped; each regular file is read as a Java properties file,
               // whatever its extension.
               if (file.isFile()) 
               {
            	   try
            	   {
		        	   Properties prop = new Properties();
		       		   FileInputStream fileToRead = new FileInputStream(file);
		       	       prop.load(fileToRead);

		       	       String dbs = prop.getProperty(DATABASE_NAME, null);
		       	       if (dbs != null)
		       	       {
		                   // Spaces are removed before splitting, so "a, b ,c" yields a, b and c.
		                   // String.split drops trailing empty entries, and any inner empty ones
		                   // are rejected by the isEmpty check below.
		                   String[] dbToTest = dbs.replaceAll(" ", "").split(",");

		                   for (String db: dbToTest)
		                   {
		                       if(dbsToExclude.contains(db))
		                       {
		                           continue;
		                       }

		                       // This check runs before the add filter. If the incoming name is
		                       // the newer one, the listed older name is marked for removal. If it
		                       // is itself the older version, it is still added below and then
		                       // taken out by the removal loop after all files are read: with
		                       // "shop_1x" listed and "shop_2x" arriving, "shop_1x" is returned
		                       // and later removed.
		                       String notAdd = databaseAlreadyTested(dbsToTest, db);
		                       if(notAdd != null)
		                       {
		                           databasesToRemove.add(notAdd);
		                       }

		                       // Names containing "staging" or "Knoll" (case-sensitive) are never
		                       // tested, and the contains check keeps one entry per name across
		                       // all files.
		                       if(db != null && !db.isEmpty() && !dbsToTest.contains(db) && !db.contains("staging") && !db.contains("Knoll"))
		                       {
                                    dbsToTest.add(db);
                                    System.err.println("Adding database - " + db + " from property file " + file);
		                       }
		                   }
               
                       }
		               
		               // Read for every file, whether or not it lists databases; an empty value
		               // leaves the current catalog root unchanged.
		               String catalogRes = prop.getProperty(CATALOG_RESOURCE_LOCATION, null);
		               if(catalogRes != null && catalogRes.length() > 0 )
		               {
		                         IceBoxApp.CATALOG_ROOT = catalogRes;
		               }
	               
		               fileToRead.close();
            	   }
            	   catch(IOException e)
            	   {
            		   // The wrapped exception names the file that could not be read, and it
            		   // aborts the whole scan and the suite build.
            		   throw new IOException("Error while parsing property file: " + file.getName(), e);
            	   }
               }
           }
           // List.remove drops only the first match, which is enough because dbsToTest never holds
           // duplicates; names that were never added are ignored.
           for(String removeDB:databasesToRemove)
             {
                 dbsToTest.remove(removeDB);
             }

        }
		// Every entry but the last is followed by a comma, and the last is appended alone, so a,
		// b, c give "a,b,c" and a single name gives no comma.
		String result = "";
		for(int i = 0; i < (dbsToTest.size()) - 1; i++)
		{
		   result = result + dbsToTest.get(i);
               if(i + 1 != dbsToTest.size())
               {
		         result = result + ",";
               }
		}
	    if(dbsToTest.size() > 0)
	    {
		  result = result + dbsToTest.get(dbsToTest.size()-1);
	    }

	    return result;
	}

	 /**
	  * Compares a database name against the ones already listed, treating a trailing "_<number>x"
	  * as a version suffix. Returns the older version of a matching database, or null.
	  */
	 private static String databaseAlreadyTested(List<String> dbsToTest, String dbToAdd)
	    {
	        String answer = dbToAdd;
	        String baseIndexString = null;
	        String newIndexString = null;
	        int indexOfUnderScore = 0;
	        int indexOfUnderScoreNew = 0;

	        // A suffix is recognised only when the name ends with "x" and has an underscore after
	        // its first character. "db_3x" splits into base "db" and suffix "_3x", while "_3x" and
	        // "db3x" keep the whole name as their base.
	        if(dbToAdd.endsWith("x"))
	        {
	            indexOfUnderScore = dbToAdd.lastIndexOf('_');
	        }
	        String baseDB = null;
	        if (dbToAdd.endsWith("x") && indexOfUnderScore > 0) {
	            baseDB = dbToAdd.substring(0, indexOfUnderScore);
	            baseIndexString = dbToAdd.substring(indexOfUnderScore);

	        } else {
	            baseDB = dbToAdd;
	        }
	        for(String alDB : dbsToTest )
	        {
	            String newdb = alDB;
	            // An exact match means nothing needs removing; the caller's contains check then
	            // skips the duplicate.
	            if(dbToAdd.equals(alDB))
	            {
	                return null;
	            }
	            newIndexString = null;
	            // indexOfUnderScoreNew is read only when alDB ends with "x", and in that case it
	            // has just been recomputed, so a value left from an earlier entry has no effect.
	            if(alDB.endsWith("x"))
	            {
	                indexOfUnderScoreNew = alDB.lastIndexOf('_');
	            }
	            String newDB = null;
	            if (alDB.endsWith("x") && indexOfUnderScoreNew > 0) {
	                newDB = alDB.substring(0, indexOfUnderScoreNew);
	                newIndexString = alDB.substring(indexOfUnderScoreNew);

	            } else {
	                newDB = alDB;
	            }
	            if(baseDB.equals(newDB))
	            {
	                // A name without a suffix outranks any suffixed name with the same base.
	                // Adding "db" with "db_3x" listed returns "db_3x", and adding "db_3x" with
	                // "db" listed also returns "db_3x".
	                if(baseIndexString == null && newIndexString != null)
	                {
	                    return alDB;
	                }
	                else if(newIndexString == null && baseIndexString != null)
	                {
	                    return dbToAdd;
	                }
	                else{
	                    // Every "_" and "x" is stripped before parsing. "_box" leaves "bo", which
	                    // is not a number, so the two names are treated as different databases.
	                    // Equal numbers, such as "_02x" and "_2x", return the listed name.
	                    int firstNum;
	                    int secondNum;
	                    try
	                    {
	                        firstNum   = Integer.parseInt(baseIndexString.replaceAll("_", "").replaceAll("x", ""));
	                        secondNum  = Integer.parseInt(newIndexString.replaceAll("_", "").replaceAll("x", ""));
	                    }
	                    catch(NumberFormatException e)
	                    {
	                        continue;
	                    }
	                    // The smaller number is returned: adding "db_5x" with "db_2x" listed gives
	                    // first 5 and second 2, so "db_2x" is returned for removal.
	                    if(secondNum > firstNum)
	                    {
	                        return dbToAdd;
	                    }
	                    else
	                    {
	                        return alDB;
	                    }
	                }

	            }
	        }
	        // Reached when no listed name shares the base, or when every one that does had a
	        // suffix that is not a number.
	        return null;
	    }
}
