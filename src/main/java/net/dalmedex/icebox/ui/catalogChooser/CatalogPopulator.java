/*
 * Scans catalog sources on a SwingWorker thread and returns one table row for each manufacturer
 * that passes several checks. For each manufacturer it picks the catalog whose first listed
 * version date is latest and finds the versioned folder under the catalog root. It keeps that
 * manufacturer only if the recorded version in the manager properties allows it and the folder's
 * properties.xml lists this install's folder name as updatable. Whether a row starts checked
 * depends on the catalogs currently defined in the environment. Callers read the result through
 * get(), as CatalogManagerWindow does.
 */
package net.dalmedex.icebox.ui.catalogChooser;

import com.dalmedex.common.databeans.CatalogManagerConfig;
import com.dalmedex.common.databeans.IceInstallProperties;
import com.dalmedex.common.exceptions.CatalogManagerConfigException;
import com.dalmedex.common.util.InstallerUtils;
import com.dalmedex.common.util.file.FileUtilities;
import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingWorker;

import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.CatalogUtility;
import net.dalmedex.icebox.dataimport.sif.CatalogBroker;
import net.dalmedex.icebox.ui.CatalogTable;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.installer.common.Version;

import org.apache.log4j.Logger;

public class CatalogPopulator extends SwingWorker<List<ProductInformationRow>, Object>{

	private static Logger logger = Logger.getLogger(CatalogPopulator.class);
	/**
	 * Shows the chosen version as a four-digit year, a spaced dash and a two-digit month.
	 */
	public static final SimpleDateFormat PRODUCT_VERSION_FORMAT = new SimpleDateFormat("yyyy - MM");
	/**
	 * Parses the version string recorded for each manufacturer in the manager properties file.
	 */
	private static final SimpleDateFormat CATALOG_VERSION_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Pads each version part to two digits when building folder names.
	 */
	private static final DecimalFormat CATALOG_FOLDER_FORMAT = new DecimalFormat("00");
	
	private CatalogTable catalogTable;
	private File catalogRoot;
	private File iceRoot;
	
	public CatalogPopulator(File catalogRoot, CatalogTable catalogTable){
		this.catalogTable = catalogTable;
		this.catalogRoot = catalogRoot;
		// The working directory, taken as the ICE install root; its folder name is matched against
		// each catalog's updatable pattern.
		iceRoot = new File("").getAbsoluteFile();
	}
	
	public Properties loadProperties() throws IOException{
		Properties versions = new Properties();
		File properties = new File(Path.CATALOG_MANAGER_PROPERTIES);
		// If the file is missing, the Properties object stays empty, so every manufacturer counts
		// as having no recorded version and passes isValid.
		if (properties.exists()) {
			versions.loadFromXML(new FileInputStream(properties));
		}
		return versions;
	}
	
	@Override
	protected List<ProductInformationRow> doInBackground() throws Exception {
		Properties versions = loadProperties();
		// Manufacturer codes of the catalogs currently defined in the environment; they decide
		// each row's initial checkbox.
		HashSet<String> enabledCatalogs = getEnabledManufacturers();
		List<ProductInformationRow> productRows = new LinkedList<ProductInformationRow>();
		
		for (String manufacturer : CatalogManager.getManufacturers()){

			Date latestVersion = null;
			String mostRecentCatalog = null;
			List<String> catalogsForManufactuer = CatalogManager.getCatalogs(manufacturer);
			for (String catalog : catalogsForManufactuer){
				List<Date> catalogVersions = CatalogManager.getCatalogVersions(catalog);
				// Index 0 is taken as the catalog's newest date, so each version list must be
				// non-empty. Because before() is strict, a tie keeps the earlier catalog. Example:
				// catalogs A and B whose first dates fall in March and May give B.
				Date mostRecentVersion = catalogVersions.get(0);
				if (latestVersion == null || latestVersion.before(mostRecentVersion)){
					latestVersion = mostRecentVersion;
					mostRecentCatalog = catalog;
				}
			}
			
			File manufacturerFolder = new File(catalogRoot, manufacturer);
			File catalogVersion = getCatalogVersionedFolder(manufacturerFolder);
			// Skips manufacturers that end up without a folder, a catalog or a version.
			if (catalogVersion == null || mostRecentCatalog == null || latestVersion == null) continue;
			
			File catalogPropertyFile = new File(catalogVersion, "properties.xml");
			// The checks run in order, so the properties file is opened only when the version
			// check passes and the file exists. An IOException while reading it ends the whole
			// scan.
			if (isValid(versions, manufacturer, latestVersion) && catalogPropertyFile.exists() && isOneIce(catalogPropertyFile)){
				boolean enabled = enabledCatalogs.contains(manufacturer);
				
				// Add product listing:
				CatalogBroker catalogBroker = CatalogUtility.getBroker(mostRecentCatalog, latestVersion, false);
				String catalogID = catalogBroker.getManufacturerCode();
				ProductInformationRow productInformationRow = new ProductInformationRow(catalogBroker.getManufacturerName(), 
						catalogID, 
						PRODUCT_VERSION_FORMAT.format(latestVersion), 
						enabled,
						catalogVersion,
						catalogTable);
						
				productRows.add(productInformationRow);
			}
		}
		return productRows;
	}
	
	private File getCatalogVersionedFolder(File manufacturerFolder){
		// Falls back to the manufacturer folder itself when no config can be read.
		File catalogFolder = manufacturerFolder;
		
		File catalog_manager_config = new File(manufacturerFolder,"catalog_manager_config.xml");
		CatalogManagerConfig catalogManagerConfig = null;
		try{
			catalogManagerConfig = InstallerUtils.getCatalogManagerConfig(catalog_manager_config);
		}catch(CatalogManagerConfigException e){
			e.printStackTrace();
		}
		
		if (catalogManagerConfig != null){
			IceInstallProperties installProperties = IceInstallProperties.getIceInstallProperties(iceRoot.getAbsolutePath());
			Version iceVersion = installProperties.getIceVersion();
			// Maps the running ICE version to a catalog version. Its parts build a folder name
			// such as 01_02_03 for major 1, minor 2, update 3.
			Version catalogVersion = catalogManagerConfig.getCatalogVersionByIceVersion(iceVersion);
			StringBuffer subFolder = new StringBuffer();
			subFolder.append(CATALOG_FOLDER_FORMAT.format(catalogVersion.getMajorRelease()));
			subFolder.append("_");
			subFolder.append(CATALOG_FOLDER_FORMAT.format(catalogVersion.getMinorRelease()));
			subFolder.append("_");
			subFolder.append(CATALOG_FOLDER_FORMAT.format(catalogVersion.getUpdate()));
			
			catalogFolder = new File(manufacturerFolder, subFolder.toString());
		}
		
		return catalogFolder;
	}
	
	/**
	 * Checks in the properties file to make sure this catalog applies to the version of ICE that we are running.
	 * @param catalogSource the catalog's properties file
	 * @return true if the ICE install folder name matches the catalog's updatable installs pattern
	 * @throws IOException
	 */
	private boolean isOneIce(File catalogSource) throws IOException{
		boolean validCatalog = false;
		FileInputStream inputStream = new FileInputStream(catalogSource);
		try{
			Properties catalogProperties = new Properties();
			catalogProperties.loadFromXML(inputStream);
			String oneIceVersionRegex = catalogProperties.getProperty("updatableInstalls","");
			// String.matches requires the whole folder name to match the pattern.
			validCatalog = iceRoot.getName().matches(oneIceVersionRegex);
		}finally{
			FileUtilities.close(inputStream);
		}
		return validCatalog;
	}
	
	/**
	 * Determines whether or not this catalog is a valid update to the current catalog.
	 * @param versions the catalog manager properties
	 * @param clientFolderName the manufacturer
	 * @param latestVersion the newest catalog version found
	 * @return true if there is no recorded version or the latest version is not older than it
	 */
	private boolean isValid(Properties versions, String clientFolderName, Date latestVersion) {
		String version = versions.getProperty(clientFolderName, null);
		if (version == null) {
			return true;
		}
		else {
			try{
				// An empty recorded version rejects the manufacturer, and a parse failure is
				// logged and also rejects it.
				if (version.isEmpty()){
					return false;
				}
				Date versionDate = CATALOG_VERSION_FORMAT.parse(version);
				// Accepts a latest date equal to or after the recorded day.
				return latestVersion.equals(versionDate) || latestVersion.after(versionDate);
			}catch(ParseException e){
				logger.error("Failed to parse catalog version from property file. " + clientFolderName);
			}
		}
		return false;
	}
	
	private HashSet<String> getEnabledManufacturers() {
		HashSet<String> enabledCatalogs = new HashSet<String>();
		// Parses the defined catalog names and reduces each to its manufacturer code, so duplicate
		// codes collapse in the set.
		String catalogsToUse = EnvironmentUtilities.getAllDefinedCatalogNames();
		List<String> catalogs = CatalogManager.parseCatalogs(catalogsToUse);
		for (String catalog : catalogs) {
			enabledCatalogs.add(CatalogManager.getManufactuerCode(catalog));
		}
		return enabledCatalogs;
	}
}
