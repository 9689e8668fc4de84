/*
 * Keeps a static registry of Manufacturer objects keyed by manufacturer code. When the class is
 * first used, its static block scans the catalog root for subdirectories that hold a
 * Textures/<directory name>.ipd file, records each such file under its directory name, and reports
 * progress through IceProgressManager. initManufacturers then takes the manufacturer codes of the
 * currently loaded catalogs and creates a Manufacturer only for codes that have such a file. It
 * must run after catalogs are loaded; until then getManufacturer returns null for every code.
 */
package net.lanmerex.icelib.main;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.icebox.utilities.IceProgressManager;

import org.apache.log4j.Logger;

public class ManufacturerManager {
	private static final Logger logger  = Logger.getLogger(ManufacturerManager.class);
	/**
	 * Filled only by initManufacturers; calling it again puts a new Manufacturer object in place
	 * of each existing entry.
	 */
	private static Map<String, Manufacturer> manufacturers;

	/**
	 * Maps a catalog directory name to its readable .ipd file. It is built once at class load and
	 * never rebuilt, so directories added later are not seen.
	 */
	private static Map<String, File> dataFileVersions;
	
	static {
		// Runs on first use of the class, so the scan uses whatever IceBoxApp.CATALOG_ROOT holds
		// at that moment.
		init();
	}	
	
	private ManufacturerManager() {
		super();
	}
	
	private static void init() {
		manufacturers = new HashMap<String, Manufacturer>();
		dataFileVersions = getAvailableImagePropertyFiles();
		
	}
    private static Map<String, File> getAvailableImagePropertyFiles() {
        Map<String, File> propertyFileVersions = new HashMap<String, File>();
        // With a null root, a missing root or a root that is a plain file, an empty map is
        // returned and no progress window opens, so initManufacturers creates no manufacturers.
        if (IceBoxApp.CATALOG_ROOT != null) {
            File catalogRoot = new File(IceBoxApp.CATALOG_ROOT);
            if (catalogRoot.exists() && catalogRoot.isDirectory()) {
                File[] files = catalogRoot.listFiles();
                int startStep = 0;
                IceProgressManager.startProgressStatus("Initializing FX Materials..." + files.length, files.length,
                        IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
                for (File file : files) {
                    // Every entry counts as a step, plain files included, so the steps run from 0
                    // to files.length - 1.
                    IceProgressManager.updateProgressStatus(startStep++, IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
                    if (file.isDirectory()) {
                        // For a directory named ABC, this checks catalogRoot/ABC/Textures/ABC.ipd.
                        String relativePropertyFilePath = "Textures" + File.separator + file.getName() + "." + "ipd";
                        File possibleFXPropertyFile = new File(file, relativePropertyFilePath);
                        if (possibleFXPropertyFile.canRead() && possibleFXPropertyFile.isFile()) {
                            // The key is the directory name, which initManufacturers matches
                            // against catalog manufacturer codes.
                            propertyFileVersions.put(file.getName(), possibleFXPropertyFile);
                        }
                    }
                }
                IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
                logger.info("Finished initializing FX Materials.");
            }
        }
        return propertyFileVersions;
    }	
    
	public static void initManufacturers(){
		// The set removes duplicates, so catalogs that share a manufacturer code yield one
		// Manufacturer.
		Set<String> manufacturerCodes = getLoadedManufacturers();

        File versionFile;
        Manufacturer manufacturer;
		for(Iterator<String> i = manufacturerCodes.iterator(); i.hasNext();){
			String manufacturerCode = i.next();
            versionFile = dataFileVersions.get(manufacturerCode);
            // Codes without a matching .ipd file are skipped, and getManufacturer returns null for
            // them.
            if(versionFile != null){
                manufacturer = new Manufacturer(manufacturerCode);
                manufacturers.put(manufacturerCode, manufacturer);
            }
        }
	}

	private static Set<String> getLoadedManufacturers() {
		Set<String> manufacturerCodes = new HashSet<String>();
		Catalog[] catalogs = CatalogManager.getloadedCatalogs();
		for(int i=0;i<catalogs.length;i++){
		   manufacturerCodes.add(catalogs[i].getManufacturerCode());
		}
		return manufacturerCodes;
	}
	public static Manufacturer getManufacturer(String code) {
		return manufacturers.get(code);
	}
	
	/**
	 * Returns the internal map itself, so changes made by callers alter the registry.
	 */
	public static Map<String, Manufacturer> getManufacturers(){
		return manufacturers;
	}
}
