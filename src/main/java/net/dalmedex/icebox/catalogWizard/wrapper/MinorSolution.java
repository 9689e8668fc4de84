/*
 * Builds the shared in-memory reference data by reading every configured database through DBRead.
 * The results go into static maps of options, types, attribute proxies, light-weight types,
 * prices, UV3 finishes and a database index, which are then published to Solution and
 * CatalogMapping. initWorld is the entry point and reloads only when Solution lacks one of its
 * four world maps. It creates fresh maps and initialises per-database loaders, then loads each
 * connected database in turn. After that it closes connections, reads catalog associations from
 * the mapping database, and finally publishes the maps and loads catalogs. The static fields are
 * the state shared by all these steps.
 */
package net.dalmedex.icebox.catalogWizard.wrapper;

import com.dalmedex.database.commons.exceptions.DatabaseException;
import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.filehandling.DBLoader;
import net.lanmerex.icelib.filehandling.DBRead;
import net.lanmerex.icelib.filehandling.exceptions.UnRecoverableIceException;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.CatalogMapping;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PossibleRequiredType;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.UV3Map;
import net.lanmerex.icelib.main.attributes.priceTable.PricingTable;
import net.dalmedex.icebox.database.ConnectionManager;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.IceProgressManager.ICEProgressStatusOwnerID;

public class MinorSolution {
	/**
	 * Each static field below starts as whatever Solution or CatalogMapping held when this class
	 * was loaded; initWorld replaces most of them with fresh maps, so they agree with Solution
	 * again only after initWorld publishes them back.
	 */
	static ConnectionManager databaseConnectionManager = Solution.getDatabaseConnectionManager();

	static HashMap<String, HashMap<PossibleRequiredType, PossibleRequiredType>> possibleRequiredTypes = (HashMap) Solution.getPossibleRequiredTypes();

	static HashMap<String, SortedSet<UV3Map>> uv3Map = CatalogMapping.getUV3Map();
	static HashMap worldOptions = Solution.getWorldOptions();
	static HashMap worldTypes = Solution.getWorldTypes();
	static HashMap worldAttributeProxy = Solution.getWorldAttributeProxy();
	static HashMap worldLightWeightTypes = Solution.getWorldLightWeightTypes();
	static PricingTable rawPriceTable = Solution.getRawPriceTable();
	/**
	 * Maps a running sequence number to each database alias that loadDatabase visits; initWorld
	 * never replaces this map, so entries accumulate.
	 */
	static HashMap<Integer, String> databasesIndex = Solution.getDatabasesIndex();

	/**
	 * Next key for databasesIndex; being static, numbering continues across calls, e.g. databases
	 * A and B get 0 and 1, and a later load would start at 2.
	 */
	private static int dbCounter = 0;

	/**
	 * Does nothing once all four world maps exist in Solution; a single null among them triggers a
	 * reload of every map.
	 */
	public void initWorld() {
		long start = 0;
		// Solution is where the lists for all the objects are stored.
		if (Solution.getWorldTypes() == null || Solution.getWorldOptions() == null
				|| Solution.getWorldAttributeProxy() == null || Solution.getWorldLightWeightTypes() == null) {
			new DBRead();
			// Create the Database Connection Manager
			if (Solution.getDatabaseConnectionManager() == null) {
				// Built only when Solution holds no manager; otherwise the static field keeps its
				// current value.
				databaseConnectionManager = new ConnectionManager(IceBoxApp.DATABASE_DRIVER, IceBoxApp.DATABASE_URL,
						IceBoxApp.DATABASE_HOST, IceBoxApp.DATABASE_USERNAME, IceBoxApp.DATABASE_PASSWORD);

			}
			IceProgressManager.displayStatusMessage("Loading reference data from database",
					ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);

			// Fresh maps make each reload start empty; DBRead and the loaders then fill these same
			// instances in place.
			possibleRequiredTypes = new HashMap<String, HashMap<PossibleRequiredType, PossibleRequiredType>>();
			uv3Map = new HashMap<String, SortedSet<UV3Map>>();
			worldOptions = new HashMap();
			worldTypes = new HashMap();
			worldAttributeProxy = new HashMap();
			worldLightWeightTypes = new HashMap();
			// Loaders are created and initialised before any data is read, because loadDatabase
			// fetches each alias's loader and calls load on it.
			initDBLoaders();

			rawPriceTable = new PricingTable();

			start = System.currentTimeMillis();

			HashMap spaceData = null;

			IceProgressManager.hideStatusWindow(ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);

			// These maps are handed over before loading; loading fills the same objects, so the
			// published references end up holding the loaded data.
			Solution.setPossibleRequiredTypes(possibleRequiredTypes);
			Solution.setWorldTypes(worldTypes);
			Solution.setWorldLightWeightTypes(worldLightWeightTypes);
			CatalogMapping.setUV3Map(uv3Map);

			DBRead dbRead = new DBRead();
			loadDatabase(EnvironmentUtilities.getAllDefinedDatabaseNames(), dbRead, spaceData);
			// return all database connections

			databaseConnectionManager.closeConnections();

			// Runs after closeConnections, so it connects to the mapping database itself.
			loadCatalogAssociation(dbRead);

			// The remaining maps are published only now, when fully loaded; worldTypes and
			// worldLightWeightTypes are set again with the same objects.
			Solution.setWorldOptions(worldOptions);
			Solution.setWorldTypes(worldTypes);
			Solution.setWorldAttributeProxy(worldAttributeProxy);
			Solution.setWorldLightWeightTypes(worldLightWeightTypes);
			Solution.setRawPriceTable(rawPriceTable);
			Solution.setDatabasesIndex(databasesIndex);

			// Catalog databases are loaded only after Solution holds the finished world maps.
			if (EnvironmentUtilities.hasAnyCatalogsNamesLoaded()) {
				CatalogManager.loadCatalogDatabase(EnvironmentUtilities.getAllDefinedCatalogNames());
			}
		}
	}

	private static void initDBLoaders() {
		IceBoxApp.loadDatabaseLoaders(EnvironmentUtilities.getAllDefinedDatabaseNames());
		for (String dbAlias : IceBoxApp.getDatabaseLoaderMap().keySet()) {
			IceBoxApp.getDBLoader(dbAlias).initWorld();
		}
	}

	/**
	 * Connects to the given databases and loads the reference data of each
	 * connected database in turn. Exits the application if a statement
	 * cannot be leased.
	 * 
	 * @param databaseNames
	 * @param dbRead
	 * @param spaceData
	 */
	private static final void loadDatabase(String databaseNames, DBRead dbRead, HashMap spaceData) {
		long DBstart = System.currentTimeMillis();

		// All named databases are connected first; the loop then visits only the aliases the
		// manager reports as connected.
		databaseConnectionManager.connect(databaseNames);
		for (String databaseAlias : databaseConnectionManager.getConnectedDatabases()) {
			databasesIndex.put(dbCounter++, databaseAlias);
			Statement statement = null;

			DBLoader loader = IceBoxApp.getDBLoader(databaseAlias);
			try {
				// The statement is handed back in finally even if loading throws, and each
				// database is disconnected right after its data is read.
				statement = databaseConnectionManager.leaseStatement(databaseAlias);
				loadDatabase(dbRead, databaseAlias, statement, spaceData, loader);

			} catch (DatabaseException dbe) {

				System.exit(-1);
			} finally {
				databaseConnectionManager.returnStatement(databaseAlias, statement);
			}
			databaseConnectionManager.disconnect(databaseAlias);
		}
		long DBend = System.currentTimeMillis();

	}

	/**
	 * Loads the reference data of the database specified into the world maps.
	 * 
	 * @param dbRead
	 * @param dbAlias
	 *            The name of the database.
	 * @param statement
	 * @param spaceData
	 * @param loader
	 */
	private static final void loadDatabase(DBRead dbRead, String dbAlias, Statement statement, HashMap spaceData,
			DBLoader loader) {
		long start = 0;
		long end = 0;

		start = System.currentTimeMillis();
		// The progress caption uses the display alias, e.g. an alias shown as Main yields "Loading
		// Data - Main - IndDesc".
		String catalogStr = IceBoxApp.getDatabaseAlias(dbAlias);
		String prefix = "Loading Data - ";
		catalogStr = prefix + catalogStr;

		try {

			// Order matters: the option map is built before the calls that add required types,
			// triggers and snap data to worldOptions, and attribute proxies exist before indicator
			// descriptions are linked to them.
			dbRead.loadPriceCatalogs(statement, dbAlias);
			dbRead.LoadCurrencies(statement, dbAlias);
			dbRead.createAttributeProxyHashMap(worldAttributeProxy, statement, dbAlias);
			dbRead.populateOptionAttributeValues(statement, dbAlias);
			dbRead.createOptionObjectHashMap(worldOptions, statement, dbAlias);
			dbRead.addRequiredTypesToOptions(worldOptions, statement, dbAlias);
			dbRead.loadAndLinkTriggerIndicators(worldOptions, statement, dbAlias);
			dbRead.loadAndLinkTriggerSpaces(worldOptions, statement, dbAlias);
			dbRead.loadSimpleSnapables(worldOptions, statement, dbAlias);
			dbRead.loadSnapSpaces(worldOptions, statement, dbAlias);
			dbRead.createTypeObjectHashMap(worldTypes, statement, dbAlias);
			dbRead.createPossibleRequiredTypesHashMap(possibleRequiredTypes, statement, dbAlias);
			dbRead.createAlternateAttributeMappings(statement, dbAlias);
			dbRead.createAlternateAttributeValueMappings(statement, dbAlias);
			dbRead.createUV3FinishMap(uv3Map, statement, dbAlias);

			// Each progress window is started with a total (11, then 12), moved to step 5, and
			// hidden once its single load call returns.
			IceProgressManager.startProgressStatus(catalogStr + " - IndDesc", 11,
					ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);

			IceProgressManager.updateProgressStatus(5, ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
			dbRead.linkIndicatorDescriptionsToProxies(worldAttributeProxy, statement, dbAlias);

			IceProgressManager.hideStatusWindow(ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);

			IceProgressManager.startProgressStatus(catalogStr + " - Prices", 12,
					ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
			IceProgressManager.updateProgressStatus(5, ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);

			dbRead.loadRawPriceTable(rawPriceTable, statement, dbAlias);

			IceProgressManager.hideStatusWindow(ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);

			dbRead.createLightWeightHashMap(worldLightWeightTypes, statement, dbAlias);

			dbRead.createReportHeadings(Solution.getMainHeading(), Solution.getSubHeading(), statement, dbAlias);
			dbRead.loadEditorCategories(Solution.worldEditorCategories, statement, dbAlias);
			// The database-specific loader runs last, after all common tables for this alias are
			// in the world maps.
			loader.load(dbRead, dbAlias, statement);
		} catch (SQLException sqle) {

			// SQLException is checked, so it is wrapped in UnRecoverableIceException, which this
			// method throws without declaring it.
			throw new UnRecoverableIceException(sqle.getMessage(), sqle);
		}

		end = System.currentTimeMillis();
	}

	/**
	 * Reads catalog associations from the database named by IceBoxApp.CATALOG_MAPPING; does
	 * nothing when that name is null, and on DatabaseException returns without loading them.
	 */
	private static void loadCatalogAssociation(DBRead dbRead) {
		String associationDB = IceBoxApp.CATALOG_MAPPING;
		Statement statement = null;
		try {
			if (associationDB != null) {
				long start = System.currentTimeMillis();
				databaseConnectionManager.connect(associationDB);
				statement = databaseConnectionManager.leaseStatement(associationDB);
				dbRead.loadCatalogAssociations(statement, associationDB);

			}
		} catch (com.dalmedex.database.commons.exceptions.DatabaseException dbe) {
			return;
		} finally {
			// The statement is handed back only if it was leased; a failed connect or lease leaves
			// it null.
			if (statement != null) {
				databaseConnectionManager.returnStatement(associationDB, statement);
			}
		}

	}

	/**
	 * Walks every option in worldOptions, linking its light-weight types and passing the running
	 * count (0, 1, 2, ...) as progress, then hides the progress window.
	 */
	private static void linkReferenceData() {
		int size = worldOptions.size();
		int curr = 0;
		for (Iterator iter = worldOptions.values().iterator(); iter.hasNext();) {
			OptionObject opt = (OptionObject) iter.next();
			linkLWTypesToOption(opt);
			IceProgressManager.updateProgressStatus(curr++, ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
		}
		IceProgressManager.hideStatusWindow(ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
	}

	/**
	 * Acts only when the option has more type keys than linked types.
	 */
	private static void linkLWTypesToOption(OptionObject opt) {
		if (opt.getTypeKeyList().size() > opt.getTypeList().size()) {
			// This local shadows the static field, so lookups use the map Solution holds at the
			// time of the call.
			HashMap worldLightWeightTypes = Solution.getWorldLightWeightTypes();
			// The loop walks every key from index 0 and appends one entry per key to the type
			// list, e.g. 3 keys and an empty list give 3 entries.
			for (int i = 0; i < opt.getTypeKeyList().size(); i++) {
				RequiredChildTypeContainer requiredChild = opt.getTypeKeyList().elementAt(
						i);
				String key = requiredChild.getLwTypeId();
				LightWeightTypeObject lwto = (LightWeightTypeObject) worldLightWeightTypes.get(key);
				// When found, the key's container also receives the resolved type; when missing,
				// the key is reported on standard error.
				if (lwto != null) {
					requiredChild.setType(lwto.getType());
				} else
					System.err.println("No lw type for " + key);
				opt.getTypeList().add(lwto);
			}
		}
	}
}
