package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.concurrent.SolveMonitor;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryInitialization;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.ImageIcon;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.ice3dviewer.UserBookMarksSettings;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.UpgradeListener;
import net.lanmerex.icelib.filehandling.DBRead;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.attributes.priceTable.PricingTable;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.header.DataHeader;
import net.lanmerex.icelib.main.header.UserTypicalSolutions;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportMainHeading;
import net.lanmerex.icelib.report.ReportSubHeading;
import net.lanmerex.icelib.report.TagRegister;
import net.lanmerex.icelib.ui.attribute.explorer.utility.Category;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.utils.IceVersionHistory;
import net.lanmerex.icelib.warnings.Warning26OptionExpired;
import net.lanmerex.icelib.warnings.WarningReason0025;
import net.lanmerex.icelib.warnings.WarningReason0050;
import net.lanmerex.icelib.warnings.WarningReason0117;
import net.lanmerex.icelib.warnings.WarningReason0169;
import net.lanmerex.icelib.warnings.WarningReason0193;
import net.lanmerex.icelib.warnings.WarningReason0252InvalidPost;
import net.lanmerex.icelib.warnings.WarningReason0339;
import net.lanmerex.icelib.warnings.WarningReason4002;
import net.lanmerex.icelib.warnings.underwood.WarningDefinitionLibrary;
import net.lanmerex.utilities.IceFileLockManager;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.SnapshotVector;
import net.dalmedex.common.utilities.IceVersion;
import net.dalmedex.icebox.attribute.filters.AlternateAttributeValue;
import net.dalmedex.icebox.database.ConnectionManager;
import net.dalmedex.icebox.database.SolutionDatabaseUtilities;
import net.dalmedex.icebox.listeners.IceListener;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorFactory;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.triggersystem.SupportOptionData;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerAttributeMappingData;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSnappingEdgeData;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.inventory.InventoryReport;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.versioncontrol.VersionControlManager;
import net.dalmedex.industry.walls.warnings.WarningReason0096;
import net.dalmedex.industry.walls.warnings.WarningReason0132;

import org.apache.log4j.Logger;

public class Solution extends TypeableEntity implements FileNameConstants, DatabaseConstants, VisibleSolutionInterface, Mirrorable
{
    /**
     * Each flag tells the listener what kind of change the fired model events carried.
     */
    public interface FireModelEventsListener
    {
        void modelEventsFired( boolean pickedEntitiesChanged, boolean geometryChanged, boolean attribChanged );
    }

    private static final long serialVersionUID = 5321125157050442015L;
    private static Logger logger = Logger.getLogger( Solution.class );
    private SolutionSetting solutionSetting = new SolutionSetting();

    /**
     * Fair mode hands the lock to waiting threads roughly in arrival order, so a steady stream of
     * readers cannot starve a writer. The read and write locks below are the two views of this one
     * lock.
     */
    private ReentrantReadWriteLock rwLock =
        new ReentrantReadWriteLock( true );
    private ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();
    private ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();

    public boolean isVersionAfter1083 = false;
    public boolean isVersionBefore1202 = true;
    public boolean isTesting = false;
    public boolean saveUsedCatalogOnlyVersion = true;

    /**
     * The static fields from here down hold world reference data shared by every Solution
     * instance. They are filled by initWorld, not per solution.
     */
    public static Vector< String > databases = new Vector< String >();

    public static HashMap< String, HashMap< PossibleRequiredType, PossibleRequiredType > > possibleRequiredTypes;
    public static HashMap< String, HashMap< String, AlternateAttributeValue > > alternateAttributeValues;
    public static HashMap< String, TypeObject > worldTypes;
    public static HashMap< String, String > catalogSearchTokens;
    public static HashMap< String, OptionObject > worldOptions;
    public static HashMap< String, Catalog > catalogs = new HashMap< String, Catalog >();
    public static HashMap< String, String > worldAlternateAttributeNames =
        new HashMap< String, String >();
    public static HashMap< String, Collection< String >> worldAlternateNamesToAttributeID =
        new HashMap< String, Collection< String >>();
    public static HashMap< String, AttributeProxy > worldAttributeProxy;
    public static Vector< String > worldRemovedAttributeProxies =
        new Vector< String >();
    public static HashMap< String, LightWeightTypeObject > worldLightWeightTypes =
        new HashMap< String, LightWeightTypeObject >(); // Hashmap for light
                                                        // weight types in
                                                        // world
    public static HashMap< String, FlagObject > flags =
        new HashMap< String, FlagObject >();
    public static Vector< ReportMainHeading > reportMainHeading =
        new Vector< ReportMainHeading >();
    public static Vector< ReportSubHeading > reportSubHeading =
        new Vector< ReportSubHeading >();

    public static SupportOptionData supportOptionData =
        new SupportOptionData();
    public static TriggerSnappingEdgeData triggerSnappingEdgeData =
        new TriggerSnappingEdgeData();
    public static TriggerAttributeMappingData triggerAttributeMappingData =
        new TriggerAttributeMappingData();

    public static HashMap< Long, GenericAttributeContainer > genericAttributes =
        new HashMap< Long, GenericAttributeContainer >();
    public static HashMap< String, GenericAttributeContainer > unloadedGenericAttributes = new HashMap< String, GenericAttributeContainer >();

    public static PricingTable rawPriceTable;
    public static Vector classListing = new Vector();
    private String cadSolutionId;
    private static SolutionSet worldSolution;

    private ImageIcon icon = null;
    /**
     * Each listener list starts with room for 10 and grows by 10.
     */
    private Collection< DataModelListener > stage1DataModelListeners = new Vector< DataModelListener >( 10, 10 );
    private Collection< DataModelListener > stage2DataModelListeners = new Vector< DataModelListener >( 10, 10 );
    private Collection< DataModelListener > reportDataModelListeners = new Vector< DataModelListener >( 10, 10 );
    private Vector< SelectionListener > selectionListeners = new Vector< SelectionListener >( 10, 10 );
    private Ice2DRootNode solution2DNode;
    /**
     * Insertion order is kept, so iteration returns entities in the order they were picked.
     */
    private Set< Selectable > pickedEntities = new LinkedHashSet< Selectable >();
    private final ReentrantLock pickedEntitiesLock = new ReentrantLock();
    private Collection< ? extends EntityObject> additonalPickedEntities;
    private Selectable lastPickedEntity;
    private NoDuplicateVector< Selectable > overLappingEntities =
        new NoDuplicateVector< Selectable >();
    private boolean pickedBoxMode = false;
    private DataHeader dataHeader;
    private SnapshotVector< IceEntity > selectedEntities = new SnapshotVector< IceEntity >(10, 10);

    private Matrix4f solutionWorldSpaceMatrix = new Matrix4f();

    public static final float MIN_WALL_LENGTH = 4.0f;

    private String iceFilePath = null;
    private String iceFileName = null;
    private String iceFileCreateDate = "";
    private boolean iceFileModified = false;

    private boolean iceCadSolution = false;

    // Session
    private boolean isReadOnlySession = false;

    private static final String ICE_CAD_SOLUTION_XML_KEY = "iceCadSolution";

    private Vector allSavedLayersSettings = new Vector();

    private boolean isTypicalSolution = false;
    private String typicalSolutionIconFileName = null;
    private String relativeTreePath;

    private String typicalSolutionImagePath = null;

    public boolean isSampleSolution = false;
    public boolean isMainSolution = false;
    public boolean isSnappableSolution = false;
    private boolean isSnapped = false;
    private String solutionCreator = "";

    private String description;
    private String id;

    private IceVersion iceFileVersion = null;

    private boolean isLoading = false;
    private boolean modifyIntersectionWalls = false;
    private boolean isMerging = false;
    private UserBookMarksSettings userBookMarkSettings = null;
    private UserTypicalSolutions userTypicalSolutions = null;

    private HashMap< Integer, Report > reports =
        new HashMap< Integer, Report >();
    private HashMap< HashMap, Vector3f > reportDiscounts =
        new HashMap< HashMap, Vector3f >();
    private TagRegister tagRegister = new TagRegister();
    private String reconfigureFileName = null;

    private int wallCount = 0;
    private int entityCount = 0;
    public static final int MAX_TOOL_COUNT = 5;

    public static boolean IS_LOAD_USER_TYPICAL_IMAGES = true;

    public static int NUM_OF_WALLS_PER_TOOL = 15;
    private static float LIMIT_OF_WORKPACE = 100000.0f;

    public static int totalNumberOfVerticesForCustomEntities = 0; // total number of vertices
                                                                  // for all custom entities

    private IceVersionHistory versionHistory = null;

    private boolean enableVersionHistory = true;
    private static Collection< UpgradeListener > upgradeListeners =
        new Vector< UpgradeListener >();
    private boolean autoFixSegmentLength = true;
    private boolean continueMerging = true;
    private boolean checkConflictedStyle = false;

    private boolean needToConvertProduct = false;

    public static boolean OPENING_NEW_FILE = false;
    public static HashMap< Integer, String > databasesIndex =
        new HashMap< Integer, String >();

    // Hashmap to store list of all categories for filtering in category
    // explorer

    public static HashMap< String, Category > worldEditorCategories = new HashMap< String, Category >();

    private static ConnectionManager databaseConnectionManager;
    private static int dbCounter = 0;
    private boolean icepackExportable = true;
    private String icepackExportableMessage = "";
    private boolean isAddSolution = false; // flag to check if current solution is added to another solution

    private boolean isCutting = false;

    private Object eventHandlerSyncObject = new Object();
    private ModelEventHandler eventHandler;
    private boolean fireModelEventsEnabled = true;
    private Set< FireModelEventsListener > fireModelEventsListeners = new HashSet< FireModelEventsListener >();
    private HashMap< String, UserChosenICEFloor > userImageObjectMap =
        new HashMap< String, UserChosenICEFloor >();
    private Vector< IceListener > listeners = new Vector< IceListener >();

    private BasicFloorFactory basicFloorFactory = null;
    private Viewer3D viewer3D = null;

    private static int solveCalledCount = 0; // count of starting a new solve

    private SolveMonitor solveMonitor;

    private final Map< String, IceEntity > entityReferences = new HashMapWithUndo< String, IceEntity >();
    private boolean isTempTypicalSolution;
    private static int notificationCounter = 0;
    private HashMap< Class, List > entitiesInSolutionByClass = new HashMap< Class, List >();
    private static int maxListenerId = 0;

    private boolean shouldClear = false;
    private int entitiesToLoad = -1;

    private Point3f oldBasePoint = new Point3f();
    private boolean isDeleteableTypical;
    private boolean isSameSessionTypical;
    private HashMap< String, List< TransformableEntity >> keyAlikeMap;

    /**
     * This must stay above AVAILABLE_QUOTES. Static fields are set in textual order, so if it
     * moved below, the unmodifiable view would be built over a null map and class loading would
     * fail.
     */
    private static final Map< String, String > availableQuotes =
        getAvailableQuotes();
    /**
     * An immutable view over {@link #availableQuotes}.
     */
    public static final Map< String, String > AVAILABLE_QUOTES = Collections.unmodifiableMap( availableQuotes );

    private Map< String, InventoryReport > inventoryReports;
    private static final String INVENTORY_REPORTS_TAG = "inventoryReports";
    private static final String INVENTORY_REPORT_TAG = "inventoryReport";

    /**
     * The type is looked up by the name "SolutionType" each time this is called.
     */
    public Solution()
    {
        this( typeObjectByName( "SolutionType" ) );
    }

    /**
     * type must not be null; its default option is read before any other work.
     */
    public Solution( String id, TypeObject type )
    {
        this( id, "Solution", type, type.getDefaultOption(),
              new Point3fWithUndo() );
    }

    public Solution( TypeObject type )
    {
        this( "Solution ID", "Solution", type, type.getDefaultOption(),
              new Point3fWithUndo() );
    }

    public Solution( String id, TypeObject type, OptionObject option )
    {
        this( id, "Solution", type, option, new Point3fWithUndo() );
    }

    /**
     * cadSolutionId is assigned only after the chained constructor returns, so it is still null
     * while initWorld and the rest of construction run.
     */
    public Solution( String id, String name, String cadSolutionId, TypeObject type )
    {
        this( id, name, type );
        this.cadSolutionId = cadSolutionId;
    }

    public Solution( String id, String name, TypeObject type )
    {
        this( id, name, type, type.getDefaultOption(), new Point3fWithUndo() );
    }

    /**
     * Every other constructor ends here. initWorld runs on each construction, but it only loads
     * data the first time. setWorldRemovedAttributeProxies comes after it, once the world maps
     * exist.
     */
    public Solution( String id, String name, TypeObject type, OptionObject option, Point3fWithUndo basePoint )
    {
        super( id, name, type, option, basePoint );

        setId( id );
        initWorld();

        setWorldRemovedAttributeProxies();

        solutionCreator = IceBoxConfiguration.getName();
        calculateEntityWorldSpaceMatrix();

        // The creation date is stored as a four-digit year, then two-digit month and day, joined
        // by hyphens, taken from the local calendar at construction.
        setIceFileCreateDate( new SimpleDateFormat( "yyyy-MM-dd" ).format( Calendar
            .getInstance().getTime() ) );

        relativeTreePath = null;
    }

    public String getRelativeTreePath()
    {
        return relativeTreePath;
    }

    public void setRelativeTreePath( String relativeTreePath )
    {
        this.relativeTreePath = relativeTreePath;
    }

    /**
     * Gets the Id of the largest registered listener.
     * 
     * @return The maximum listener ID.
     */
    @Deprecated
    public static int getMaxModelListenerCount()
    {
        return maxListenerId;
    }

    @Override
    protected int getInitialCapacity()
    {
        return 50;
    }

    @Override
    protected int getCapacityIncrement()
    {
        return 20;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public String getId()
    {
        return id;
    }

    public void setIsTypicalSolution( boolean isTypicalSolution )
    {
        this.isTypicalSolution = isTypicalSolution;
    }

    public void setIsTempTypicalSolution( boolean isTempTypicalSolution )
    {
        this.isTempTypicalSolution = isTempTypicalSolution;
    }

    public boolean isTempTypicalSolution()
    {
        return isTempTypicalSolution;
    }

    public boolean isTypicalSolution()
    {
        return isTypicalSolution;
    }

    /**
     * @see #worldAttributeProxy
     */
    public static HashMap< String, AttributeProxy > getWorldAttributeProxy()
    {
        return worldAttributeProxy;
    }

    /**
     * dbCounter is an int passed by value, so changes the callee makes to its copy do not reach
     * this static field.
     */
    private static final void loadDatabase( String currentDBName, DBRead dbRead, HashMap hm )
    {
        SolutionDatabaseUtilities.loadDatabase( currentDBName, dbRead , hm, databaseConnectionManager, databasesIndex, dbCounter,
                flags, worldAttributeProxy, worldOptions,
                worldTypes, possibleRequiredTypes, rawPriceTable, worldLightWeightTypes, worldEditorCategories,
                getMainHeading(), getSubHeading(), classListing );
    }

    /**
     * Reads the comma-separated group names from plugin.devDBGroups. Each group's settings live
     * under plugin.devDB.<group>.<key>; for group qa, the name is read from
     * plugin.devDB.qa.DatabaseName. Names are not trimmed, so "a, b" looks up keys under " b". A
     * missing or empty group list loads nothing.
     */
    private static final void loadDevelopmentDatabases( DBRead dbRead, HashMap hm )
    {
        final String propKeyFormat = "plugin.devDB.%s.%s";
        final String dbProp = "plugin.devDBGroups";
        final String host = "DatabaseHost";
        final String name = "DatabaseName";
        final String url = "DatabaseURL";
        final String driver = "DatabaseDriver";
        final String username = "DatabaseUsername";
        final String password = "DatabasePassword";

        String dbgroupstr = IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE, dbProp, "" );

        if( dbgroupstr != null &&!dbgroupstr.isEmpty() )
        {
            String[] dbgroups = dbgroupstr.split( "," );
            for( String currentDB : dbgroups )
            {
                String currentDBName = IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE,
                    String.format( propKeyFormat, currentDB, name ), "" );
                // Loaders for this database are set up before it is read. Each group gets its own
                // connection, built from its own settings. A setting that is missing becomes an
                // empty string.
                SolutionDatabaseUtilities.initDBLoaders( currentDBName );
                ConnectionManager currentConManager = new ConnectionManager( IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE,
                    String.format( propKeyFormat, currentDB, driver ), "" ),
                        IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE,
                            String.format( propKeyFormat, currentDB, url ), "" ),
                        IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE,
                            String.format( propKeyFormat, currentDB, host ), "" ),
                        IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE,
                            String.format( propKeyFormat, currentDB, username ), "" ),
                        IceApp.getPropertyValue( IceApp.MAINSTATE_RESOURCE_BUNDLE,
                            String.format( propKeyFormat, currentDB, password ), "" ) );
                // Development databases fill the same world maps as the main database, after it.
                SolutionDatabaseUtilities.loadDatabase( currentDBName, dbRead, hm, currentConManager, databasesIndex, dbCounter, flags, worldAttributeProxy, worldOptions,
                        worldTypes, possibleRequiredTypes, rawPriceTable, worldLightWeightTypes,
                        worldEditorCategories, getMainHeading(), getSubHeading(), classListing );
            }
        }
    }

    /*
     * Loads the reference data from the databases once, populating worldTypes, worldOptions, worldAttributeProxy
     * and the other world maps.
     */
    public static void initWorld()
    {
        // The full load runs only while one of these four maps is still null. A completed run
        // assigns all four, so later calls skip to postInitWorld. The maps are assigned before any
        // database is read, so a load that throws partway still leaves them non-null, and the next
        // call will not retry.
        if( worldTypes == null ||
            worldOptions == null ||
            worldAttributeProxy == null ||
            worldLightWeightTypes == null )
        {
            // Internal libraries and plugins are initialised, version-checked and post-initialised
            // before any reference data is read.
            IceLibraryInitialization.launchICEInternalLibraries();

            // Plugin manager for plugin module loader
            PluginManager.init();
            PluginManager pluginManager = PluginManager.getInstance();

            new VersionControlManager().validateApplicationVersions( pluginManager );
            pluginManager.postInit();
    
            IceFileLockManager.init();

            // The main connection manager is created once and kept for later calls and catalog
            // associations.
            if( databaseConnectionManager == null )
            {
                databaseConnectionManager =
                    new ConnectionManager(
                        IceBoxApp.DATABASE_DRIVER,
                        IceBoxApp.DATABASE_URL,
                        IceBoxApp.DATABASE_HOST,
                        IceBoxApp.DATABASE_USERNAME,
                        IceBoxApp.DATABASE_PASSWORD );
            }
    
            IceProgressManager
                .displayStatusMessage(
                    "Loading reference data from database",
                    IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD );
    
            // links holds the host only for the first trace line. From the next line on it holds
            // the database names, which are what initDBLoaders and loadDatabase receive.
            String links = IceBoxApp.DATABASE_HOST;
            logger.trace( "Host: " + links );
            links = EnvironmentUtilities.getAllDefinedDatabaseNames();
            logger.trace( "Database(s): " + links );
            logger.trace( "URL: " + IceBoxApp.DATABASE_URL );
            logger.trace( "Driver: " + IceBoxApp.DATABASE_DRIVER );

            // Create hashmaps
            possibleRequiredTypes =
                new HashMap< String, HashMap< PossibleRequiredType, PossibleRequiredType > >();

            worldOptions = new HashMap< String, OptionObject >();
            worldTypes = new HashMap< String, TypeObject >();
            catalogSearchTokens = new HashMap< String, String >();

            worldAttributeProxy = new HashMap< String, AttributeProxy >();
            worldLightWeightTypes = new HashMap< String, LightWeightTypeObject >();
            SolutionDatabaseUtilities.initDBLoaders( links );
            rawPriceTable = new PricingTable();

            // The splash status message is hidden before the database reads start, not after them.
            IceProgressManager.hideStatusWindow( IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD );

            DBRead db = new DBRead();
            // The main database is read before the development databases. Both calls pass null for
            // hm.
            Solution.loadDatabase( links, db, null );
            Solution.loadDevelopmentDatabases( db, null );

            // Catalog data is loaded only when catalog names are defined. The catalog database
            // must be loaded before manufacturers are initialised and before its required
            // databases are listed.
            if( EnvironmentUtilities.hasAnyCatalogsNamesLoaded() )
            {
                String catalogNames = EnvironmentUtilities.getAllDefinedCatalogNames();

                CatalogManager.loadCatalogDatabase( catalogNames );
                ManufacturerManager.initManufacturers();

                // Get databases required for the catalogs
                Collection< String > requiredDatabases = CatalogManager.getRequiredDatabases( catalogNames );

                // Each required database's catalog association goes through the main connection
                // manager, not a development one.
                for( String requiredDatabase : requiredDatabases )
                    SolutionDatabaseUtilities.loadCatalogAssociation( databaseConnectionManager, db, requiredDatabase, null, catalogSearchTokens );

            }

            // Warnings and custom attribute proxies are registered after the reference data is in
            // place. Plugin libraries and postLoadData follow them.
            initIceWarningLibrary();
            initCustomItemsAttributeProxies();
            IceLibraryInitialization.launchICEPluginLibraries();
            pluginManager.postLoadData();
            InitWorldUtilities.postInitWorldMainSolution();

        }
        // This runs on every call, whether or not the world data was loaded just now.
        InitWorldUtilities.postInitWorld();
    }

    private static void initIceWarningLibrary()
    {
        // Keyed by warning class, so registering the same class twice keeps only the last
        // instance.
        Map map = new HashMap();
        map.put( WarningReason0025.class, new WarningReason0025() );
        map.put( Warning26OptionExpired.class, new Warning26OptionExpired() );
        map.put( WarningReason0050.class, new WarningReason0050() );
        map.put( WarningReason0096.class, new WarningReason0096() );
        map.put( WarningReason0117.class, new WarningReason0117() );
        map.put( WarningReason0132.class, new WarningReason0132() );
        map.put( WarningReason0169.class, new WarningReason0169() );
        map.put( WarningReason0193.class, new WarningReason0193() );
        map.put( WarningReason0252InvalidPost.class, new WarningReason0252InvalidPost() );
        map.put( WarningReason0339.class, new WarningReason0339() );
        map.put( WarningReason4002.class, new WarningReason4002() );

        WarningDefinitionLibrary.instance().putAll( map );
    }

    /**
     * Finds the index of a database by its name.
     *
     * @param dbName
     * @return the index of the database, or -1 if none matches
     */
    public static Integer getDBIndex( final String dbName )
    {
        // Linear scan over the index map. If two indexes hold the same name, which one is returned
        // depends on HashMap iteration order. A null dbName always gives -1.
        for( Integer i : databasesIndex.keySet() )
        {
            String str = databasesIndex.get( i );
            if( str != null &&dbName != null && str.compareTo( dbName ) == 0 )
                return i;
        }
        return -1;
    }

    /*
     * Populates the tree, using fast load unless it is disabled.
     */
    public static void populateTree()
    {
        // Fast load is used unless DISABLE_FAST_LOAD is set.
        if( IceApp.DISABLE_FAST_LOAD )
            populateTree( false );
        else
            populateTree( true );
    }
}
