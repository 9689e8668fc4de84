/*
 * Loads catalog data from one or more connected databases into the caller's shared world maps and
 * lists at startup. The public loadDatabase connects to the catalog, then runs three passes over
 * the connected databases in order: proxy flags, then attribute proxies and options, then the full
 * per-database load. Each pass leases a statement per database and returns it in a finally block.
 * After the passes it asks every option for its snap data, links lightweight types onto options
 * and lets database plugins load extra data. SQL failures in the load steps show a dialog unless
 * headless and go to the crash handler; loadCatalogAssociation and initDBLoaders are separate
 * entry points.
 */
package net.dalmedex.icebox.database;

import com.dalmedex.database.commons.exceptions.DatabaseException;

import java.awt.GraphicsEnvironment;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.filehandling.DBLoader;
import net.lanmerex.icelib.filehandling.DBRead;
import net.lanmerex.icelib.main.CatalogMapping;
import net.lanmerex.icelib.main.FlagObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PossibleRequiredType;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeSnaps;
import net.lanmerex.icelib.main.attributes.priceTable.PricingTable;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.snapping.SnappingFactory;
import net.lanmerex.icelib.report.ReportMainHeading;
import net.lanmerex.icelib.report.ReportSubHeading;
import net.lanmerex.icelib.ui.attribute.explorer.utility.Category;
import net.lanmerex.utilities.IceMessageWindowFactory;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.util.AttributeValueUpgrades;
import net.dalmedex.icecore.basemodule.util.EntityXMLLoaders;
import net.dalmedex.icecore.basemodule.util.LWTypeUpgrades;
import net.dalmedex.icecore.basemodule.util.OptionUpgrades;
import net.dalmedex.icecore.basemodule.util.RequiredTypeUpgrades;
import net.dalmedex.icecore.basemodule.util.TypeUpgrades;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceDatabaseAdapter;
import net.dalmedex.test.cluster.FatalError;

import org.apache.log4j.Logger;

public class SolutionDatabaseUtilities {
	
	private static Logger logger = Logger.getLogger(SolutionDatabaseUtilities.class);

	/**
	 * Entry point for the eager load; every world collection passed in is filled in place. The
	 * passes run one after another over all databases, so the full load of any database starts
	 * only after every database has had its flags and options preloaded. A DatabaseException
	 * anywhere in the connect, lease or load steps ends in a fatal log and then either a
	 * FatalError when headless or an error dialog and shutdown.
	 */
	public static final void loadDatabase(String catDb, DBRead dbRead, HashMap typeMap, ConnectionManager connectionManager, HashMap<Integer, String> worldCatalogDatabases, int globalCounter, HashMap<String, FlagObject> worldGlobalFlags, HashMap<String, AttributeProxy> worldAttributeProxies, HashMap<String, OptionObject> worldOptionObjects, HashMap<String, TypeObject> worldTypeObjects, HashMap<String, HashMap<PossibleRequiredType, PossibleRequiredType>> worldPossibleRequiredTypes, PricingTable worldPriceTable, HashMap<String, LightWeightTypeObject> worldLightWeightTypeObjects, HashMap<String, Category> worldEditorCatagories, Vector<ReportMainHeading> worldReportMainHeadings, Vector<ReportSubHeading> worldReportSubHeadings, Vector<String> worldClasses) {
        // Start time for the elapsed-time trace logged at the end, which also covers the post-load
        // linking and plugin steps.
        long startTime = System.currentTimeMillis();
        Statement statement = null;
        try {
            connectionManager.connect(catDb);

            // proxy flags
            for (final String dbName : connectionManager.getConnectedDatabases()) {
                // Databases are numbered from the given counter in the order the connection
                // manager returns them; starting at 0 with databases A and B gives 0 to A and 1 to
                // B.
                worldCatalogDatabases.put(globalCounter++, dbName);
                try {
                    // The statement is leased per database and always handed back in the finally
                    // block, so a failing loader does not keep the lease.
                    statement = connectionManager.leaseStatement(dbName);
                    loadProxyFlags(dbRead, dbName, statement, worldGlobalFlags);
                } finally {
                    connectionManager.returnStatement(dbName, statement);
                }
            }

            // preinit
            for (final String dbName : connectionManager.getConnectedDatabases()) {
                try {
                    statement = connectionManager.leaseStatement(dbName);
                    // Attribute proxies and options for every database are created here, before
                    // any full load, so the later pass can attach data to options defined by any
                    // database.
                    preLoadDatabase(dbRead, dbName, statement, worldAttributeProxies, worldOptionObjects);
                } finally {
                    connectionManager.returnStatement(dbName, statement);
                }
            }

            // Full load pass: each database gets its own DBLoader, looked up by database name,
            // which is passed into the private loadDatabase and run there after the shared tables
            // are read.
            for (final String dbName : connectionManager.getConnectedDatabases()) {
                DBLoader dbLoader = IceBoxApp.getDBLoader(dbName);
                if (dbLoader == null)
                    dbLoader = IceBoxApp.getDBLoader(dbName);

                try {
                    statement = connectionManager.leaseStatement(dbName);
                    loadDatabase(dbRead, dbName, statement, typeMap, dbLoader, worldOptionObjects, worldTypeObjects, worldPossibleRequiredTypes, worldAttributeProxies, worldPriceTable, worldLightWeightTypeObjects, worldEditorCatagories, worldReportMainHeadings, worldReportSubHeadings, worldClasses);
                } finally {
                    connectionManager.returnStatement(dbName, statement);
                }
            }// end of for loop
             // to load
             // each seperate
             // catalog

            for (final OptionObject option : worldOptionObjects.values())
                option.getSnapData();

            //post finishing load stuff
            linkReferenceData();
            // Plugins run last, after linking, so they see the world data from all databases.
            for (IceDatabaseAdapter adapter : PluginManager.getDatabaseCustomizer().getIceDatabaseAdapters()) {
            	adapter.loadAdditionalData(connectionManager);
            }

        } catch (DatabaseException se) {
            String msg = "Database failed to load (" + se.getMessage() + ")";
            logger.fatal(msg, se);
            // Without a display no dialog can be shown, so the failure is rethrown as a FatalError
            // instead of prompting the user.
            if (GraphicsEnvironment.isHeadless())
                throw new FatalError(msg, se);
            IceMessageWindowFactory.Issue issue1 = IceMessageWindowFactory.getIssue("Another version of ICE may currently be running.", "You cannot start the same version of ICE twice. All other instances of this version must be closed prior to opening ICE again.");
            IceMessageWindowFactory.Issue issue2 = IceMessageWindowFactory.getIssue("ICE is not currently running and you see this message.", "Resources ICE requires to run may be in use. Restart your computer and try starting ICE again.");
            IceMessageWindowFactory.Issue issue3 = IceMessageWindowFactory.getIssue("I have restarted my computer and ICE still will not open.", "Please contact ICE Support at 1-800-555-0100 for assistance.");

            IceMessageWindowFactory.showErrorMessage(IceApp.getAAppFrame(), "ICE Cannot Start", "ICE was unable to start.", "ICE has detected that resources it requires to run are already in use\nby another program.", issue1, issue2, issue3);

            IceApp.shutDown();
        }

        long endTime = System.currentTimeMillis();
        logger.trace("Eager Databases loaded. (" + MathUtilities.millisToMinutes(endTime - startTime) + ")");

    }

    /**
     * Reads proxy flags for one database into the shared flag map. An SQLException shows an error
     * dialog when a display exists and is then passed to the crash handler; the trace line runs
     * after either path if control returns here.
     */
    private static void loadProxyFlags(DBRead dbRead, String dbName, Statement statement, HashMap<String, FlagObject> worldGlobalFlags) {
        try {
            dbRead.populateProxyFlags(statement, worldGlobalFlags, dbName);
        } catch (SQLException e1) {
            if (!GraphicsEnvironment.isHeadless()) {
                String extraDetails = "ICE has encountered an error while loading information from the " + dbName + " database.\nReason: " + e1.getMessage();
                IceMessageWindowFactory.Issue issue1 = IceMessageWindowFactory.getIssue("ICE may not have installed properly", "Re-install ICE from the most recent installer. If the error persists, please contact ICESupport.");
                IceMessageWindowFactory.showErrorMessage(IceApp.getAAppFrame(), "ICE load error", "Details:", extraDetails, issue1);
            }
            IceExceptionHandler.handleCrash("Failed to load data from databases", e1);
        }

        logger.trace("Finished loading options from " + dbName);
    }

    /**
     * Preload for one database: attribute proxies first, then options, then each database plugin's
     * initial option hook for this database, then arm rotation data. The plugins see the option
     * map after this database's options have been added.
     */
    private static void preLoadDatabase(DBRead dbRead, String dbName, Statement statement, HashMap<String, AttributeProxy> worldATtributeProxies, HashMap<String, OptionObject> worldOptionObjects) {

        try {
            dbRead.createAttributeProxyHashMap(worldATtributeProxies, statement, dbName);
            dbRead.loadOptionsFromDatabase(worldOptionObjects, statement, dbName);
            for (IceDatabaseAdapter adapter : PluginManager.getDatabaseCustomizer().getIceDatabaseAdapters()) {
            	adapter.loadOptionsInitially(worldOptionObjects,dbName);
            }
            dbRead.populateArmRotationData(statement, dbName); // quick load of
                                                                        // arm
                                                                        // angle
                                                                        // data
        } catch (SQLException e) {
            if (!GraphicsEnvironment.isHeadless()) {
                String extraDetails = "ICE has encountered an error while loading information from the " + dbName + " database.\nReason: " + e.getMessage();
                IceMessageWindowFactory.Issue issue1 = IceMessageWindowFactory.getIssue("ICE may not have installed properly", "Re-install ICE from the most recent installer. If the error persists, please contact ICESupport.");
                IceMessageWindowFactory.showErrorMessage(IceApp.getAAppFrame(), "ICE load error", "Details:", extraDetails, issue1);
            }
            IceExceptionHandler.handleCrash("Failed to load data from databases", e);
        }

        logger.trace("Finished loading options from " + dbName);
    }

    /**
     * Full load for one database using one leased statement. The order matters: options are
     * created before required types, triggers and snap data are attached to them, types are
     * created before the upgrade tables are read, and the per-database DBLoader runs after the
     * shared tables. The status text is built from the database alias, so an alias of Main gives
     * progress messages such as Loading Data - Main - Prices.
     */
    private static final void loadDatabase(DBRead dbRead, final String dbName, Statement statement, HashMap typeMap, DBLoader dbLoader, HashMap<String, OptionObject> worldOptionObjects, HashMap<String, TypeObject> worldTypeObjects, HashMap<String, HashMap<PossibleRequiredType, PossibleRequiredType>> worldPossibleRequiredTypes, HashMap worldATtributeProxies, PricingTable worldPriceTable, HashMap<String, LightWeightTypeObject> worldLightWeightTypeObjects, HashMap<String, Category> worldEditorCatagories, Vector<ReportMainHeading> worldReportMainHeadings, Vector<ReportSubHeading> worldReportSubHeadings, Vector<String> worldClasses) {

        long startTime = System.currentTimeMillis();

        String startString = "Loading Data";
        String dbName2 = IceBoxApp.getDatabaseAlias(dbName);
        startString += " - " + dbName2;

        try {
            // options
            dbRead.loadPriceCatalogs(statement, dbName);
            dbRead.LoadCurrencies(statement, dbName);
            dbRead.populateOptionAttributeValues(statement, dbName);
            dbRead.createOptionObjectHashMap(worldOptionObjects, statement, dbName);
            dbRead.addRequiredTypesToOptions(worldOptionObjects, statement, dbName);
            dbRead.loadAndLinkTriggerIndicators( worldOptionObjects, statement, dbName);
            dbRead.loadAndLinkTriggerSpaces( worldOptionObjects, statement, dbName);
            dbRead.loadSimpleSnapables( worldOptionObjects, statement, dbName);
            dbRead.loadSnapSpaces( worldOptionObjects, statement, dbName);

            // types
            dbRead.createTypeObjectHashMap(worldTypeObjects, statement, dbName);

            LWTypeUpgrades.loadLWTypeUpgrades(statement, dbName);

            TypeUpgrades.loadTypeUpgrades(statement, dbName);
            TypeSnaps.loadTypeSnaps(statement, dbName);

            OptionUpgrades.loadOptionUpgrades(statement, dbName);
            // Required lightweight type upgrades are optional per database: an SQLException here
            // only prints a note to standard output and the load goes on, unlike the other steps,
            // which fall through to the outer handler.
            try {
                RequiredTypeUpgrades.loadRequiredLWTypeUpgrades(statement, dbName);
            } catch (SQLException e) {
                System.out.println(dbName + " does not appear to have required lightweight type upgrades yet...");
            }
            AttributeValueUpgrades.loadAttributeValueUpgrades(statement, dbName);
            EntityXMLLoaders.loadXMLLoaders(statement, dbName);

            dbRead.createPossibleRequiredTypesHashMap(worldPossibleRequiredTypes, statement, dbName);
            dbRead.createAlternateAttributeMappings(statement, dbName);
            dbRead.createAlternateAttributeValueMappings(statement, dbName);

            dbRead.createUV3FinishMap(CatalogMapping.getUV3Map(), statement, dbName);

            String message = startString + " - IndDesc";
            // Each slow read is wrapped in the splash-screen progress window: it is started with a
            // stage-specific maximum, set to position 5 before the single blocking read, and
            // hidden afterwards, so the bar does not advance during the read itself.
            IceProgressManager.startProgressStatus(message, 11, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            int progressCounter = 5;
            IceProgressManager.updateProgressStatus(progressCounter, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);

            dbRead.linkIndicatorDescriptionsToProxies(worldATtributeProxies, statement, dbName);

            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);

            //price
            String pricingMessage = startString + " - Prices";
            IceProgressManager.startProgressStatus(pricingMessage, 12, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            progressCounter = 5;
            IceProgressManager.updateProgressStatus(progressCounter, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            dbRead.loadRawPriceTable( worldPriceTable, statement, dbName);
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            dbRead.createLightWeightHashMap( worldLightWeightTypeObjects, statement, dbName);

            // other
            dbRead.createReportHeadings(worldReportMainHeadings, worldReportSubHeadings, statement, dbName);
            dbRead.loadEditorCategories( worldEditorCatagories, statement, dbName);

            dbLoader.load(dbRead, dbName, statement);

            message = startString + " - SnapData";
            IceProgressManager.startProgressStatus(message, 7, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            progressCounter = 5;
            IceProgressManager.updateProgressStatus(progressCounter, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            dbRead.populateSnappingPointsHashMap(statement, dbName);
            dbRead.populateSnappingData(statement, dbName);
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);

            message = startString + " - Classes";
            IceProgressManager.startProgressStatus(message, 13, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            progressCounter = 5;
            IceProgressManager.updateProgressStatus(progressCounter, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            dbRead.populateClassListing(worldClasses, statement, dbName);
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            
            message = startString + " - Snaplib";
            IceProgressManager.startProgressStatus(message, 20, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            progressCounter = 5;
            IceProgressManager.updateProgressStatus(progressCounter, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            // The snapping group library is read after the snapping points and snapping data for
            // this database are populated, then handed to SnappingFactory.
            HashMap snapDataHashMap = dbRead.getSnappingGroupLibrary();
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            SnappingFactory.setSnapDataHashMap(snapDataHashMap);

            // Support, trigger-edge and trigger-attribute data load only when at least one core
            // feature plugin asks for it; these three reads take the statement but no database
            // name.
            if (checkPluginsForLoadExtraTriggerData()){
            	 message = startString + " - Supports";
                 IceProgressManager.startProgressStatus(message, 15, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD); 
                 dbRead.loadSupportOptionData(statement);
                 dbRead.loadTriggerToEdgeLookupData(statement);
                 dbRead.loadTriggerAttributeMappingData(statement);
                 IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
            }
            
                      
            dbRead.retrieveIceRenderMaterialData(statement, dbName);

        } catch (SQLException e) {
            // Any SQLException from the steps above skips the remaining steps for this database,
            // shows the dialog when a display exists and goes to the crash handler.
            if (!GraphicsEnvironment.isHeadless()) {
                String extraDetails = "ICE has encountered an error while loading information from the " + dbName + " database.\nReason: " + e.getMessage();
                IceMessageWindowFactory.Issue issue1 = IceMessageWindowFactory.getIssue("ICE may not have installed properly", "Re-install ICE from the most recent installer. If the error persists, please contact ICESupport.");
                IceMessageWindowFactory.showErrorMessage(IceApp.getAAppFrame(), "ICE load error", "Details:", extraDetails, issue1);
            }
            IceExceptionHandler.handleCrash("Failed to load data from databases", e);
        }

        long endTime = System.currentTimeMillis();
        logger.trace("Finished loading " + dbName + ". (" + MathUtilities.millisToMinutes(endTime - startTime) + ")");
    }

    /**
     * Walks every world option and links its lightweight types. The progress maximum is the option
     * count, and the counter is passed before it is incremented, so three options report 0, 1 and
     * 2.
     */
    private static void linkReferenceData() {
        int progressCounter;
        final HashMap optionObjects = Solution.getWorldOptions();

        IceProgressManager.startProgressStatus("Linking Reference Data ", optionObjects.size(), IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
        progressCounter = 0;
        for (final Iterator iterator = optionObjects.values().iterator(); iterator.hasNext();) {
            final OptionObject oo = (OptionObject) iterator.next();
            linkLWTypesToOption(oo);
            IceProgressManager.updateProgressStatus(progressCounter++, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
        }
        IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);

    }

    /**
     * Links the types of one option only when its required-type key list is longer than its
     * current type list. Each required container looks up its lightweight type id in the world
     * lightweight types; on a match the container gets that type, otherwise a trace line is
     * logged. An entry is appended to the type list for every container walked.
     */
    private static void linkLWTypesToOption(final OptionObject oo) {
        final Vector requiredTypeContainers = oo.getTypeKeyList();
        // only link when some required types are still missing from the type list
        if (requiredTypeContainers.size() > oo.getTypeList().size()) {
            RequiredChildTypeContainer requiredChildTypeContainer = null;

            LightWeightTypeObject lwt2 = null;

            String lwTypeID;
            final HashMap lightWeightTypes = Solution.getWorldLightWeightTypes();
            for (int j = 0; j < requiredTypeContainers.size(); j++) {
                requiredChildTypeContainer = (RequiredChildTypeContainer) requiredTypeContainers.elementAt(j);
                lwTypeID = requiredChildTypeContainer.getLwTypeId();

                lwt2 = (LightWeightTypeObject) lightWeightTypes.get(lwTypeID);
                if (lwt2 != null) {
                    requiredChildTypeContainer.setType(lwt2.getType());
                } else{ 
                	logger.trace("No lw type for " + lwTypeID);

                }
                
                oo.getTypeList().add(lwt2);
            }

        }
    }

    /**
     * Returns true when any core feature plugin wants the extra trigger data and false when there
     * are no plugins. The OR assignment does not short-circuit, so every adapter is asked.
     */
    private static boolean checkPluginsForLoadExtraTriggerData() {
    	boolean ret = false;
    	for (IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
    		ret |= adapter.shouldLoadExtraTriggerData();
    	}
		return ret;
	}

	/**
	 * Loads catalog mappings from one database. A null database name only logs a warning. With no
	 * imported catalog name the full associations, tokens and styles are read into the shared
	 * structures; with one, only the local associations for that imported catalog are read. A
	 * DatabaseException is logged as a warning rather than stopping startup.
	 */
	public static void loadCatalogAssociation(ConnectionManager connectionManager, DBRead dbRead, String catalogDatabaseName, String importedCatalogName, HashMap<String, String> catalogTokens) {
        Statement statement = null;
        try {
            if (catalogDatabaseName == null) {
                logger.warn("No catalog mapping is specified");
            } else {
                long startTime = System.currentTimeMillis();

                try {
                    // If leasing fails the database is assumed not connected yet, so it is
                    // connected and the lease retried once; a second failure reaches the outer
                    // warning handler.
                    statement = connectionManager.leaseStatement(catalogDatabaseName);
                } catch (DatabaseException e) {
                    connectionManager.connect(catalogDatabaseName);
                    statement = connectionManager.leaseStatement(catalogDatabaseName);
                }

                if (null == importedCatalogName) {
                    dbRead.loadCatalogAssociations( statement, catalogDatabaseName);
                    dbRead.loadCatalogTokens( catalogTokens, statement, catalogDatabaseName);
                    dbRead.loadCatalogStyles( statement);
                } else {
                    dbRead.loadLocalCatalogAssociations( statement, importedCatalogName);
                }
                long endTime = System.currentTimeMillis();
                // Elapsed time uses integer division, so a load of 1999 ms logs as 1 second.
                logger.trace("Loaded " + catalogDatabaseName + " in " + (endTime - startTime) / 1000 + " seconds");
            }
        } catch (DatabaseException e) {
            logger.warn("Failed to load catalog mapping", e);
        } finally {
            // The statement is returned only if a lease succeeded, since both leases may fail and
            // leave it null.
            if (statement != null) {
                connectionManager.returnStatement(catalogDatabaseName, statement);
            }
        }
    }

	 /**
	  * Registers the database loaders for the given catalog, then calls initWorld on every loader
	  * in the loader map, each fetched by its label.
	  */
	 public static void initDBLoaders( String catName) {
			IceBoxApp.loadDatabaseLoaders(catName);
			
			for (final String label : IceBoxApp.getDatabaseLoaderMap().keySet())
				 IceBoxApp.getDBLoader(label).initWorld();
		}
	 
}
