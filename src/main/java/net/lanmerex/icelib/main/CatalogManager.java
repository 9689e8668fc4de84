/*
 * Tracks catalog databases installed under IceBoxApp.CATALOG_ROOT. Each subfolder there is named
 * as a dd-MM-yyyy date and holds .sdb, .xls or .xlsx files whose base names are database names.
 * The static initializer scans this tree once into versions, which getCatalogVersions and
 * getLatestCatalog read newest first. loadCatalogDatabase resolves each requested entry against
 * that map, builds Catalog objects, registers them in Solution.getCatalogs() and records them in
 * loadedCatalogs; loadLocalCatalogDatabase later checks that list so it only adds catalogs whose
 * manufacturer is already loaded. Other helpers read version.txt and each folder's properties.xml
 * for display, list on-disk catalogs grouped by manufacturer, and pick a file Format by asking
 * each validator.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.filehandling.exceptions.UnRecoverableIceException;
import net.lanmerex.icelib.main.catalogValidator.CatalogFormatValidator;
import net.lanmerex.icelib.main.catalogValidator.DefaultCatalogFormatValidator;
import net.lanmerex.icelib.main.catalogValidator.NullCatalogFormatValidator;
import net.lanmerex.icelib.main.catalogValidator.XLSCatalogFormatValidator;
import net.lanmerex.utilities.IceMessageWindowFactory;
import net.dalmedex.icebox.dataimport.sif.CatalogBroker;
import net.dalmedex.icebox.utilities.IceProgressManager;

import org.apache.log4j.Logger;

public class CatalogManager {
	private static Logger logger = Logger.getLogger(CatalogManager.class);
	/**
	 * Shared formatter for every folder-name version string; parsing goes through it in
	 * loadCatalogDatabase, loadLocalCatalogDatabase and initalizeVersions, while getLatestCatalog
	 * and the metadata loaders build their own instances.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
	/**
	 * Used by loadCatalogDatabase as the version when a requested catalog has no explicit date and
	 * none is installed, so the load is still attempted with this date.
	 */
	public static final String DEFAULT_CATALOG_DATE = "01-01-2001";
	
	/**
	 * Database name to the set of installed version dates, kept in ascending order by TreeSet. It
	 * is filled only once, by the static initializer, so folders added later are not seen.
	 */
	private static Map<String,SortedSet<Date>> versions;
	
	/**
	 * Only loadCatalogDatabase adds to this list; isManufacturerConfigured reads it to decide
	 * whether loadLocalCatalogDatabase may proceed.
	 */
	private static List<Catalog> loadedCatalogs = new LinkedList<Catalog>();
	
	/**
	 * Cache of the last getInstallerVersions result, stays null until that method runs.
	 */
	private static String installerVersions;
	
	static {
		// Runs when the class is first used, so every static lookup below sees a filled versions
		// map, even an empty one when CATALOG_ROOT is null.
		initalizeVersions();
	}
	
	private CatalogManager() {}
	
	/**
	 * Loads the list of catalog that were provided by the user <br/>
	 * 
	 * @param catalogList Comma seperated list of catalog names
	 */
	public static final void loadCatalogDatabase(String catalogList) {		
		/*
		 * Parse the list of Catalogs to be loaded
		 */
		List<String> requestedCatalogs = parseCatalogs(catalogList);
		List<String> missingCatalogs = new LinkedList<String>();
		/*
		 * Loop through list of requested catalogs and attempt to load from $CATALOG_ROOT
		 */			
		IceProgressManager.ICEProgressStatusOwnerID SPLASH_ID = IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD;
		int catalogCount = requestedCatalogs.size();
		IceProgressManager.startProgressStatus("Loading Catalog data from "+IceBoxApp.CATALOG_ROOT,catalogCount, SPLASH_ID);
		int count = 0;
		/**
		 * log the list of defined catalogs for diagnostic and informational purposes
		 */
		String catalogNames = EnvironmentUtilities.getAllDefinedCatalogNames();
		logger.trace("Database(s): "+catalogNames);
		logger.info("Database(s): "+catalogNames);
		for (String requestedCatalog:requestedCatalogs) {
			try {
				// Entries are "name" or "name:dd-MM-yyyy". Any other number of colon-separated
				// parts, such as "a:b:c", falls back to the latest installed version.
				String[] parts  = requestedCatalog.split(":");
				String databaseName = parts[0];
				// For example "ABC_pumps:15-03-2012" uses that date, while a plain "ABC_pumps"
				// uses the newest date in versions, or DEFAULT_CATALOG_DATE if none is installed.
				String version = parts.length==2?parts[1]:getLatestCatalog(databaseName,DEFAULT_CATALOG_DATE);
				try {
					IceProgressManager.updateProgressStatus(catalogCount,SPLASH_ID);
					try {
						// An IllegalArgumentException from building, indexing or registering the
						// catalog is caught just below, so the database name lands in
						// missingCatalogs and the loop goes on with the next entry.
						Catalog catalog = new Catalog(databaseName,DATE_FORMAT.parse(version));
						createTableOfContents(catalog);
						// Registered under the catalog's own database name, so a later entry with
						// the same name replaces the earlier one in that map. Both objects stay in
						// loadedCatalogs, though.
						Solution.getCatalogs().put(catalog.getDatabaseName(),catalog);
						loadedCatalogs.add(catalog);
					} catch (IllegalArgumentException e) {
						logger.error("Failed to load catalog "+databaseName+":"+version+". "+e.getMessage(),e);
						missingCatalogs.add(databaseName);
					}
				} catch (ParseException e){
					// A bad date string is only logged. It is not added to missingCatalogs, so it
					// does not trigger the error dialog below.
					logger.error("Failed to load catalog "+databaseName+":"+version+". invalid date format");
				}
			} catch (IllegalArgumentException e) {
				// Reached only for an IllegalArgumentException raised outside the inner try, for
				// example during the progress update. Other entries are still processed after the
				// handler returns.
				IceExceptionHandler.handleCrash(e.getMessage(), e);
			}
			count++;
		}
		/*
		 * Put up message dialog if we failed to load any of the requested catalogs
		 */
		IceProgressManager.hideStatusWindow(SPLASH_ID);
		
		if (!missingCatalogs.isEmpty()) {
			// showLoadErrorDialog always throws, so loadCatalogDatabase ends in
			// UnRecoverableIceException whenever at least one catalog failed.
			showLoadErrorDialog(missingCatalogs);
		}
	}
	
	/**
	 * Attempt to load the latest locally installed version of a catalog
	 * @param databaseName to load
	 * @return true if catalog was found and loadable
	 */
	public static boolean loadLocalCatalogDatabase(String databaseName) {
		boolean loaded = false;
		// A null default means no version is invented: if nothing is installed for the name,
		// version stays null and the method returns false without trying a load.
		String version = getLatestCatalog(databaseName,null);//attempt to load latest by default
		
		if (version != null) {			
			try {
				Catalog catalog = new Catalog(databaseName,DATE_FORMAT.parse(version));
				// A catalog is accepted only if some catalog with the same manufacturer code was
				// already loaded by loadCatalogDatabase. Otherwise the thrown exception is logged
				// and false is returned.
				boolean configured = isManufacturerConfigured(catalog);
				if (!configured) {
					throw new IllegalArgumentException("Catalog manufacturer not configured.");
				}
				Solution.getCatalogs().put(catalog.getDatabaseName(),catalog);
				// The catalog is registered in Solution but not added to loadedCatalogs, so it
				// does not itself enable further local loads for its manufacturer.
				loaded = true;
				catalog.setSource(CatalogSource.FILE);
			} catch (IllegalArgumentException e) {
				logger.error("Failed to load catalog "+databaseName+":"+version+". "+e.getMessage(),e);
			} catch (ParseException e){
				logger.error("Failed to load catalog "+databaseName+":"+version+". invalid date format");
			}
		}
		return loaded;
	}
	
	private static void showLoadErrorDialog(List<String> missingCatalogs) {
    	// Without a display the dialog is skipped, but the exception below is still thrown in both
    	// cases.
    	if (!GraphicsEnvironment.isHeadless()) {
	    	StringBuilder sb = new StringBuilder();
	    	for (String missingCatalog: missingCatalogs) {
	    		sb.append(missingCatalog+"\n");
	    	}
	    	IceMessageWindowFactory.Issue cause1 = IceMessageWindowFactory.getIssue("The catalog might be located on an external hard drive.",
	    	"Make sure the external drive is accessible from the computer running ICE.");
	    	IceMessageWindowFactory.Issue cause2 = IceMessageWindowFactory.getIssue("The catalog has been removed or deleted.","Reinstall the catalog discs from the most recent update you received. Install the complete catalog beginning with Disc 1. When prompted, choose Full Install.");
	    	IceMessageWindowFactory.showErrorMessage(IceApp.getAAppFrame(), "Can't Load Catalogs","The following catalogs could not be loaded successfully:",sb.toString(),cause1,cause2);		
    	}    	 
		// Always thrown, headless or not; callers never get normal control back from this method.
		throw new UnRecoverableIceException("Failed to load catalog databases");
	}
	
	private static void createTableOfContents(Catalog catalog) {
		try {
			CatalogBroker broker = catalog.getBroker();
			// Each table of contents reported by the broker is added in the order the broker
			// returns them.
			for (TableOfContents toc:broker.getTableOfContents()) {
				catalog.addTableOfContents(toc);
			}
			HashMap sortKeys = broker.getSortKeys();
			// Sort keys are only replaced when the broker actually provides some; a null or empty
			// map leaves the catalog's existing keys untouched.
			if (sortKeys != null && !sortKeys.isEmpty()) {
				catalog.setSortKeys(sortKeys);
			}
		} catch (IOException e) {
			// An IOException is only logged. The caller still registers the catalog, which then
			// has no table of contents, or only part of one.
			logger.error("Failed to build table of contents for "+catalog.toString());
		}
		
	}

	public static final String getLatestCatalog(String elementId,String defaultValue) {
		LinkedList<Date> versionDates = getCatalogVersions(elementId);
		// getCatalogVersions lists newest first, so index 0 is the latest date. An unknown
		// elementId gives an empty list, and the caller's defaultValue is returned instead.
		if (versionDates.isEmpty()) return defaultValue;
		return new SimpleDateFormat("dd-MM-yyyy").format(versionDates.get(0));
	}
	
	/**
	 * Parses the given catalog list and returns a distinct list of manufactuers
	 * to request
	 * @param catalogList list to parse
	 * @return list of manufactuer mappings to request
	 */
	public static final List<String> getRequiredDatabases(String catalogList) {
		return getRequiredDatabases(catalogList,null);
	}

	/**
	 * Parses the given catalog list and returns a distinct list of manufactuers
	 * to request
	 * @param catalogList list to parse
	 * @param manufactuer to use as filter
	 * @return list of manufactuer mappings to request
	 */
	public static final List<String> getRequiredDatabases(String catalogList, String manufactuer) {
		LinkedList<String> requiredDatabases = new LinkedList<String>();
		SortedSet<String> uniqueDatabases = new TreeSet<String>();
		for (String catalog: parseCatalogs(catalogList)) {
			// Every entry must contain '_'; the manufacturer code is the text before the first
			// one. Without '_' indexOf returns -1 and substring throws. "ABC_pumps:01-02-2010"
			// gives "ABC".
			String requestedManufactuer = catalog.substring(0,catalog.indexOf('_'));
			if (manufactuer == null || manufactuer.equals(requestedManufactuer)) {
				// The TreeSet removes duplicates and sorts. For example "ABC_pumps, ABC_valves,
				// XYZ_fans" gives CATALOG_MAPPING+"_ABC" followed by CATALOG_MAPPING+"_XYZ".
				uniqueDatabases.add(IceBoxApp.CATALOG_MAPPING+"_"+requestedManufactuer);
			}
		}
		requiredDatabases.addAll(uniqueDatabases);
		if (!requiredDatabases.isEmpty()) {
			// The core mapping goes first only when at least one manufacturer mapping was
			// selected. A null list, or a filter that matches nothing, returns an empty list.
			requiredDatabases.addFirst(IceBoxApp.CATALOG_MAPPING_CORE);
		}
		return requiredDatabases;
	}
	
	/**
	 * Helper to break down the requested catalog string into individual catalogs 
	 * @param catalogList string contained in the request
	 * @return List or catalog names
	 */
	public static final List<String> parseCatalogs(String catalogList) {
		List<String> requestedCatalogs = new LinkedList<String>();
		if (catalogList != null) {
			// StringTokenizer skips empty tokens, so "a,,b" yields two entries. A whitespace-only
			// token such as "a, ,b" still yields an empty string after trim.
			StringTokenizer st1 = new StringTokenizer(catalogList,",");		
			while (st1.hasMoreTokens()) {
				requestedCatalogs.add(st1.nextToken().trim());
			}
		}
		return requestedCatalogs;
	}
	
	/**
	 * Load and cache the catalog installer versions
	 */
	public static final String getInstallerVersions() {
		// The buffer starts with "\n", and each line read is followed by "\n". The line before the
		// return removes the last one, so lines "A:1" and "B:2" become "\nA:1\nB:2", and an empty
		// file becomes "".
		StringBuffer versionInfo = new StringBuffer("\n");

		// When CATALOG_ROOT is null, the result is just "\n". When version.txt cannot be read, the
		// result is the marker "Missing_VersionInfo".
		if (IceBoxApp.CATALOG_ROOT != null) {
			File file = new File(IceBoxApp.CATALOG_ROOT+"/version.txt");
			if (file.canRead()) {

			BufferedReader br = null;
			
			try {
				br = new BufferedReader(new FileReader(file));
				String nextLine = br.readLine();

				while (nextLine != null) {
					versionInfo.append(nextLine+"\n");
					nextLine = br.readLine();
				}
				// Skipped when an IOException interrupts reading, so a partial result keeps its
				// trailing newline.
				versionInfo.setLength(versionInfo.length()-1); //take off last newline char
			} catch (IOException e) {
				logger.error("Error reading catalog installer version: "+e.getMessage());
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						logger.error("Error closing catalog installer version file: " + e.getMessage());
					}
				}					
			}
			}else {
				versionInfo = new StringBuffer("Missing_VersionInfo");
			}
		}
		// Every call rereads the file and overwrites the cache used by getStringInstallerVersions.
		return installerVersions = versionInfo.toString();
	}

	public static String getStringInstallerVersions() {
		// The file is read only on first use. Later calls return the cached text even if
		// version.txt has changed, until getInstallerVersions is called again.
		if (installerVersions==null) {
			CatalogManager.getInstallerVersions();
		}
		return installerVersions;
	}

	public static final Map<String, String> getUserFriendlyCatalogVersions() {
		/*
		 * Every installer version line starts with the catalog folder.
		 * The version is taken from the folder's properties.xml, or else from
		 * the part after the first ':'. A version of the form "name - version"
		 * is split into name and version, otherwise the folder is used as name.
		 */
		Map<String, String> userFriendlyCatalogVersions = new HashMap<String, String>();
		String[] installedCatalogsArr = getStringInstallerVersions().split("\n");
		
		for( final String aInstalledCatalog: installedCatalogsArr) {
			// Skips the empty first element produced by the leading "\n" of the installer text.
			if (aInstalledCatalog.equals("")) continue;
			final String[] installedCatalog = aInstalledCatalog.split(":");
			String version = "";
			// A line made only of colons splits into an empty array and is ignored here.
			if(installedCatalog.length>0) {
				String name = "";
				version = getUserFriendlyCatalogVersion(installedCatalog[0]);
				// The properties.xml name wins; the text after the first ':' is used only when
				// that file gives nothing. Lines with neither, such as the "Missing_VersionInfo"
				// marker, are dropped.
				if (version == null && installedCatalog.length>1) {
					version = installedCatalog[1];
				}
				if (version == null) continue;
				int index = version.indexOf("-");
				
				// For example "ABC Pumps - 2.1" has index 9, giving name "ABC Pumps" and version
				// "2.1". Every '-' is stripped from the version part, and a leading '-' (index 0)
				// keeps the folder as the name.
				if (index > 0) {
					name = version.substring(0,index).replace("-", "").trim();
					version = version.substring(index).replace("-", "").trim();
				} else {
					name = installedCatalog[0];
				}
				// A later line that resolves to the same name replaces the earlier entry.
				userFriendlyCatalogVersions.put(name, version);
			}
			
		}
		return userFriendlyCatalogVersions;
	}
	
	/**
	 * Returns the catalog_name property from the folder's properties.xml. It returns null when the
	 * file is unreadable, malformed or lacks that key; read errors are logged only at debug level.
	 */
	private static String getUserFriendlyCatalogVersion(String catalogFolder) {
		String version = null;
		String fileName = IceBoxApp.CATALOG_ROOT + File.separator + catalogFolder + 
			File.separator + "properties.xml";
		File catalogPropertiesFile = new File(fileName);
		if (catalogPropertiesFile.canRead()) {
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(catalogPropertiesFile);
				Properties props = new Properties();
				props.loadFromXML(inputStream);
				version = props.getProperty("catalog_name");
			} catch (IOException ioe) {
				logger.debug("Cannot read catalog property file: "
						+ fileName + ". Error: "
						+ ioe.getMessage(), ioe);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ioe) {
						logger.debug("Cannot close catalog property file: "
								+ fileName + ". Error: "
								+ ioe.getMessage(), ioe);
					}
				}
			}
		}
		return version;
	}
	
	/**
	 * Loads and enumerates all catalog versions on disk
	 * @return Set of manufactuer catalogs
	 */
	public static SortedSet<net.dalmedex.icebox.ui.catalogChooser.Manufacturer> getCatalogs() {

		// The total comes from getCatalogCount, which applies the same folder and file filter as
		// the loop below, so the progress count reaches the total when the scan ends.
		IceProgressManager.startProgressStatus("Indexing unloaded catalogs...",getCatalogCount(),IceProgressManager.ICEProgressStatusOwnerID.SAVE_ID);
		int count = 0;

		Map<String,net.dalmedex.icebox.ui.catalogChooser.Manufacturer> manufacturerMap = new HashMap<String,net.dalmedex.icebox.ui.catalogChooser.Manufacturer>();
		if (IceBoxApp.CATALOG_ROOT != null) {
			File root = new File(IceBoxApp.CATALOG_ROOT);
			if (root.exists() && root.isDirectory()) {
				File[] folders = root.listFiles();
				for (File folder:folders) {
					if (folder.isDirectory()) {
						for (File catalog:folder.listFiles()) {
							// Only regular files whose names end in .sdb, .xls or .xlsx count;
							// other files in date folders are ignored.
							if (catalog.isFile() && (catalog.getName().matches(".*\\."+"(sdb|xls|xlsx)$"))) {
								try {
									IceProgressManager.updateProgressStatus(count++,IceProgressManager.ICEProgressStatusOwnerID.SAVE_ID);
									net.dalmedex.icebox.ui.catalogChooser.Manufacturer manufacturer = loadMetadataUniversal(catalog);
									// Catalogs are merged by manufacturer code. The first
									// Manufacturer seen for a code is kept, and the catalogs of
									// later ones are added to it.
									net.dalmedex.icebox.ui.catalogChooser.Manufacturer parent = manufacturerMap.get(manufacturer.getCode());
									if (parent==null) {
										manufacturerMap.put(manufacturer.getCode(),manufacturer);
									}
									else {
										parent.addCatalogs(manufacturer.getCatalogs()) ;
									}
								} catch (IOException e) {
									logger.error("Cannot load Database file "+catalog.getAbsolutePath()+": "+e.getMessage());
								} catch (ParseException e) {
									// Files inside folders whose names are not dd-MM-yyyy dates
									// fail here with a ParseException, are logged and left out of
									// the result.
									logger.error("Cannot load Database file "+catalog.getAbsolutePath()+": "+e.getMessage());
								}
							}							
						}
					}
				}
			}				
		}
		IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.SAVE_ID);
		
		// The TreeSet orders manufacturers by their natural ordering, not by discovery order.
		return new TreeSet<net.dalmedex.icebox.ui.catalogChooser.Manufacturer>(manufacturerMap.values());
	}
	
	private static int getCatalogCount() {
		int count = 0;
		if (IceBoxApp.CATALOG_ROOT != null) {
			File root = new File(IceBoxApp.CATALOG_ROOT);
			if (root.exists() && root.isDirectory()) {
				File[] folders = root.listFiles();
				for (File folder:folders) {
					if (folder.isDirectory()) {
						for (File catalog:folder.listFiles()) {
							if (catalog.isFile() && (catalog.getName().matches(".*\\."+"(sdb|xls|xlsx)$"))) {
								count++;	
							}
						}
					}				
				}
			}
		}
		return count;
	}

	private static net.dalmedex.icebox.ui.catalogChooser.Manufacturer loadMetadata(File catalog) throws FileNotFoundException,IOException,ParseException {
		BufferedReader br;
		String manufactuerName;
		String manufactuerCode;
		String productName;
		String productCode;
		SimpleDateFormat df;
		Date version;
		br = new BufferedReader(new FileReader(catalog));
		df = new SimpleDateFormat("dd-MM-yyyy");
		manufactuerName = br.readLine();
		manufactuerCode = br.readLine();
		productName = br.readLine();
		productCode = br.readLine();
		version = df.parse(catalog.getParentFile().getName());
		br.close();
		net.dalmedex.icebox.ui.catalogChooser.Manufacturer manufacturer = new net.dalmedex.icebox.ui.catalogChooser.Manufacturer(manufactuerName,manufactuerCode);
		manufacturer.addCatalog(manufacturer.new Catalog(productName,productCode,version));
		return manufacturer;
	}

	private static net.dalmedex.icebox.ui.catalogChooser.Manufacturer loadMetadataUTF(File catalog) throws FileNotFoundException,IOException,ParseException {
		RandomAccessFile br;
		String manufactuerName;
		String manufactuerCode;
		String productName;
		String productCode;
		SimpleDateFormat df;
		Date version;
		br = new RandomAccessFile(catalog,"r");
		br.read(new byte[5]); // skip the 5 byte header
 
		df = new SimpleDateFormat("dd-MM-yyyy");
		manufactuerName = br.readUTF().trim();
		manufactuerCode = br.readUTF().trim();
		productName = br.readUTF().trim();
		productCode = br.readUTF().trim();
	
		version = df.parse(catalog.getParentFile().getName());
		br.close();
		net.dalmedex.icebox.ui.catalogChooser.Manufacturer manufacturer = new net.dalmedex.icebox.ui.catalogChooser.Manufacturer(manufactuerName,manufactuerCode);
		manufacturer.addCatalog(manufacturer.new Catalog(productName,productCode,version));
		return manufacturer;
	}

	
	private static net.dalmedex.icebox.ui.catalogChooser.Manufacturer loadMetadataUniversal(File catalog) throws FileNotFoundException,IOException,ParseException {
		String manufactuerName;
		String manufactuerCode;
		String productName;
		String productCode;
		SimpleDateFormat df;
		Date version;
		df = new SimpleDateFormat("dd-MM-yyyy");
		// The version comes from the parent folder name, not from the file itself.
		version = df.parse(catalog.getParentFile().getName());
 		// The prefix ends at the first '.', so "ABC_pumps.sdb" gives "ABC_pumps". A name with
 		// several dots, such as "a.b.sdb", gives just "a".
 		String filePrefix = catalog.getName().substring(0,catalog.getName().indexOf('.'));
 		CatalogBroker broker = CatalogUtility.getBroker(filePrefix,version,false);	
		manufactuerName = broker.getManufacturerName();
		manufactuerCode = broker.getManufacturerCode();
		productName = broker.getProductName();
		productCode = broker.getProductCode();
		net.dalmedex.icebox.ui.catalogChooser.Manufacturer manufacturer = new net.dalmedex.icebox.ui.catalogChooser.Manufacturer(manufactuerName,manufactuerCode);
		manufacturer.addCatalog(manufacturer.new Catalog(productName,productCode,version));
		return manufacturer;
	}

	public static LinkedList<Date> getCatalogVersions(Catalog catalog) {
		return getCatalogVersions(catalog.getDatabaseName());
	}
	
	public static SortedSet<String> getManufacturers() {
		SortedSet<String> manufacturers = new TreeSet<String>();
		// Each key in versions must contain '_', because getManufactuerCode cuts at the first one.
		for (String databaseName:versions.keySet()) {
			manufacturers.add(getManufactuerCode(databaseName));
		}
		return manufacturers;
	}

	public static String getManufactuerCode(String databaseName) {
		return databaseName.substring(0,databaseName.indexOf('_'));
	}
	
	
	public static LinkedList<String> getCatalogs(String manufacturer) {
		LinkedList<String> catalogs = new LinkedList<String>();
		for (String databaseName:versions.keySet()) {
			// The manufacturer text is used as a regular expression and must be followed by '_'.
			// "ABC" matches "ABC_pumps" but not "ABCD_fans".
			if (databaseName.matches("^"+manufacturer+"_.*")) {
				catalogs.add(databaseName);
			}
		}
		return catalogs;
	}
	
	/**
	 * Returns the installed versions of the given catalog, newest first
	 * @param catalog database name of the catalog
	 * @return list of versions, empty if none are installed
	 */
	public static LinkedList<Date> getCatalogVersions(String catalog) {
		LinkedList<Date> catalogVersions = new LinkedList<Date>();
		SortedSet<Date> dates = versions.get(catalog);
		if (dates!=null) {
			for (Date date:dates) {
				// The TreeSet iterates oldest to newest, and each addFirst puts the newer date in
				// front. Dates {2010, 2012} therefore come back as [2012, 2010].
				catalogVersions.addFirst(date);
			}
		}
		return catalogVersions;
	}
	
	private static void initalizeVersions() {
		versions = new HashMap<String, SortedSet<Date>>();
		// The map is created before this check, so lookups return empty results rather than
		// failing when no catalog root is configured.
		if (IceBoxApp.CATALOG_ROOT==null) return;
		File root = new File(IceBoxApp.CATALOG_ROOT);

		if (root.exists() && root.isDirectory()) {
			
			File[] folders = root.listFiles();
			int i = 0;
			IceProgressManager.startProgressStatus("Initializing Catalogs..." + folders.length, folders.length, IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
			for (File folder:folders) {
				IceProgressManager.updateProgressStatus(i++, IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
				if (folder.isDirectory()) {
					for (File catalog:folder.listFiles()) {
						// Unlike getCatalogCount, this check does not require isFile, so a
						// matching directory name is indexed too.
						if (catalog.getName().matches(".*\\."+"(sdb|xls|xlsx)$")) {
							try {
								// For example "ABC_pumps.xlsx" in folder "15-03-2012" records 15
								// March 2012 under "ABC_pumps".
								String databaseName = catalog.getName().replaceAll("\\.(sdb|xls|xlsx)$","");
								SortedSet<Date> dates = versions.get(databaseName);
								if (dates==null) {
									dates = new TreeSet<Date>();
									// The set is stored before the folder date is parsed. A
									// database seen only in non-date folders still gets an entry
									// with no dates, and getLatestCatalog then returns its default
									// for it.
									versions.put(databaseName,dates);
								}
								// SimpleDateFormat is lenient by default, so an out-of-range
								// folder name such as "32-01-2010" parses as 1 February 2010
								// instead of being skipped.
								dates.add(DATE_FORMAT.parse(folder.getName()));	
							} catch (ParseException e) {
								//Catalog folders don't have to match date format
							}
						}							
					}
				}				
			}
			IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
		}
	}
	
	private static boolean isManufacturerConfigured(Catalog catalog) {
		boolean found = false; 
		
		for (Catalog loadedCatalog:loadedCatalogs) {
			// The match is on manufacturer code only; any loaded catalog of that manufacturer is
			// enough.
			if (loadedCatalog.getManufacturerCode().equals(catalog.getManufacturerCode())) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * List of recognized catalog formats
	 */
	public enum Format {
		/**
		 * Declaration order matters: getFormat keeps the last value whose validator accepts the
		 * file. excel and excel2 use validators built with the same argument.
		 */
		unknown(new NullCatalogFormatValidator()), sdb(new DefaultCatalogFormatValidator("sdb")), excel(new XLSCatalogFormatValidator("xls")), excel2(new XLSCatalogFormatValidator("xls")), excel2007(new DefaultCatalogFormatValidator("xlsx"));
		
		private CatalogFormatValidator formatValidator;

		Format(CatalogFormatValidator formatVal) {
			formatValidator = formatVal;
		}
		
		private CatalogFormatValidator getCatalogFormatValidator() {
			return formatValidator;
		}

		/**
		 * Very simple check to verify if the file is indeed the format it claims to be
		 * @param catalogFile
		 * @param version
		 */
		public static Format getFormat(String catalogFile, Date version) {
			// If no validator accepts the file, the result stays unknown. When several accept it,
			// the later value in declaration order wins; for example a file accepted by both excel
			// and excel2 yields excel2.
			Format format = unknown;
			for (Format option: Format.values()) {
				if (option.getCatalogFormatValidator().validateFormat(catalogFile, version, option)) {
					format = option;
				}
			}
			return format;
		}
	}

	
	/**
	 * Returns a discrete listing of all loaded catalogs.
	 */
	public static Catalog[] getloadedCatalogs() {
		// Returns an array copied from the list at call time, so later loads do not change an
		// array already returned.
		return loadedCatalogs.toArray(new Catalog[]{});
	}
	
}
