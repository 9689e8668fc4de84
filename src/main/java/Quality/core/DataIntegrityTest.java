/*
 * Loads a set of databases and checks their cross-table references, failing the JUnit test with
 * one combined report. setUp opens a ConnectionManager, registers each table's key columns on a
 * DBRead through buildDatabaseTableReplicationMap, clears the static world maps on Solution and
 * loads databasesToLoad into them. runTest first rejects removed Core or Base_Furniture databases.
 * It then runs a fixed series of column-pair checks through DatabasesDependencyCheck and joins
 * their failures with the read errors DBRead gathered during loading, plus the suggested
 * correction queries. runTest relies on setUp having done that load first, and tearDown closes the
 * connections afterwards.
 */
package Quality.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.AssertionFailedError;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.filehandling.DBRead;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.priceTable.PricingTable;
import net.dalmedex.icebox.database.ConnectionManager;
import net.dalmedex.icebox.database.DatabaseTableReplication;
import net.dalmedex.icebox.database.DatabasesDependencyCheck;
import net.dalmedex.icebox.database.SolutionDatabaseUtilities;
import net.dalmedex.test.framework.fail.FailTestCase;

import org.apache.log4j.Logger;

/**
 * Tests for Integrity of the databases.
 */
public class DataIntegrityTest extends FailTestCase
{


	/** Instance of Log4J Logger */
	private static final Logger logger = Logger.getLogger(DataIntegrityTest.class);

	/**
	 * Stays null until setUp runs with a non-blank database list, so tearDown has to check it
	 * before closing anything.
	 */
	private ConnectionManager databaseConnectionManager;
	/**
	 * Static, so one map is shared by every instance of this test in the same JVM; nothing here
	 * clears it between loads, and it is handed to loadDatabase together with dbCounter.
	 */
	private static HashMap<Integer, String> databasesIndex = new HashMap<Integer,String>();
	/**
	 * Passed to loadDatabase by value, so whatever the loader counts cannot change this field;
	 * every setUp passes 0.
	 */
	private int dbCounter = 0;
	/**
	 * Each entry is expected to hold a base database name, an underscore and a suffix; runTest
	 * walks this list before any other check, so it must not be null.
	 */
	private List<String> dbsRemoved;
	/**
	 * The same string goes to both initDBLoaders and loadDatabase; null or empty makes setUp skip
	 * all loading and makes runTest fail with the blank-list message.
	 */
	private String databasesToLoad = "";

	/**
	 * @param databasesToLoad the databases to load and check
	 * @param dbsRemoved the databases dropped from the property files
	 */
	public DataIntegrityTest(String databasesToLoad, List<String> dbsRemoved)
	{
		this.databasesToLoad = databasesToLoad;
		// Only the reference is stored, so later changes the caller makes to the list are seen by
		// runTest.
		this.dbsRemoved = dbsRemoved;
	}

	@Override
	protected void setUp() throws Exception
	{
		// Framework set-up completes before any database work, so a failure there leaves no
		// connection open.
		super.setUp();

		//Make sure we have a list of databases to check
		if(databasesToLoad != null && !"".equals(databasesToLoad))
		{
			//Make sure we have a valid connection manager
			if ( databaseConnectionManager == null )
			{
				// Built from IceBoxApp's static connection settings, and only when the field is
				// still null, so a repeated setUp on the same instance reuses the open manager
				// that tearDown later closes.
				databaseConnectionManager = new ConnectionManager(IceBoxApp.DATABASE_DRIVER,
																				IceBoxApp.DATABASE_URL,
																				IceBoxApp.DATABASE_HOST,
																				IceBoxApp.DATABASE_USERNAME,
																				IceBoxApp.DATABASE_PASSWORD);
			}

			//Initialize the db loaders for db replication
			SolutionDatabaseUtilities.initDBLoaders(databasesToLoad);

			//Build a DBRead with our table replication map
			DBRead dbr = new DBRead();
			// The key map has to be on dbr before loadDatabase receives it, because the reader is
			// handed over already configured.
			dbr.setTableReplicationMap( this.buildDatabaseTableReplicationMap() );

			//Initialize all of our world structures
			Solution.rawPriceTable = new PricingTable();
			// Solution's fields are static and shared, so fresh empty maps replace anything an
			// earlier load left behind; flags, worldEditorCategories, reportMainHeading,
			// reportSubHeading and classListing are not reset here and go to loadDatabase holding
			// whatever they already contain.
			Solution.possibleRequiredTypes = new HashMap<>();
			Solution.worldOptions = new HashMap<>();
			Solution.worldTypes = new HashMap<>();
			Solution.catalogSearchTokens = new HashMap<>();
			Solution.worldAttributeProxy = new HashMap<>();
			Solution.worldLightWeightTypes = new HashMap<>();

			//Load the databases to check
			SolutionDatabaseUtilities.loadDatabase (
					databasesToLoad,
					dbr,
					null,
					databaseConnectionManager,
					databasesIndex,	dbCounter,
					Solution.flags,
					Solution.worldAttributeProxy,
					Solution.worldOptions,
					Solution.worldTypes,
					Solution.possibleRequiredTypes,
					Solution.rawPriceTable,
					Solution.worldLightWeightTypes,
					Solution.worldEditorCategories,
					Solution.reportMainHeading,
					Solution.reportSubHeading,
					Solution.classListing
					);
		}

	}

	/**
	 * Test Integrity of the databases.
	 * this method runs all the checks for data integrity
	 * from database errors to types dependencies

	 */
	@Override
	public void runTest() throws Throwable
	{

		// This check comes before the blank-list test, so a removed Core or Base_Furniture entry
		// fails the test even when nothing was loaded.
		for(String s: dbsRemoved)
		{

			// lastIndexOf takes the final underscore, so "Base_Furniture_3" gives "Base_Furniture"
			// and "Core_12" gives "Core"; an entry with no underscore makes lastIndexOf return -1
			// and substring throws StringIndexOutOfBoundsException.
			String database = s.substring(0, s.lastIndexOf('_'));
			// The match is exact and case-sensitive, so removing any other database is allowed
			// here.
			if ("Core".equals(database) || "Base_Furniture".equals(database) )
				throw new AssertionFailedError(
						"Different versions of Core or Base Furniture were found in multiple property files");
		}
		//Make sure we have a list of databases to check
		if(databasesToLoad != null && !"".equals(databasesToLoad))
		{
			//Collect the errors found while reading the databases
			List getDatabaseErrors = DBRead.getDatabaseIntegrityErrors();

			//Put all of the collected errors into this list of constraint failures
			//so that we can throw a detailed failure
			List myConstraintFailures = new ArrayList();

			//Check each constraint
			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.ATTRIBUTE_TABLE_ATTRIBUTE_ID,
																	DatabasesDependencyCheck.ATTRIBUTE_PROXIES_TABLE_ID,
																	myConstraintFailures );

			// Every check receives the same list and returns nothing that is used, so the calls do
			// not depend on one another; their order only sets the order of messages in the final
			// report.
			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.ATTRIBUTE_TABLE_OPTION_ID,
																	DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																	myConstraintFailures );


			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.SNAP_POINT_VALUE_TABLE_OPTION_ID,
																	DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																	myConstraintFailures );


			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.OPTION_ATTRIBUTE_VALUES_TABLE_ATTRIBUTE_ID,
																	DatabasesDependencyCheck.ATTRIBUTE_PROXIES_TABLE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.TYPES_TABLE_CLASS_NAMES,
																	DatabasesDependencyCheck.CLASSES_TABLE_CLASS_NAMES,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.LW_TYPES_TABLE_TYPE_ID,
																	DatabasesDependencyCheck.TYPES_TABLE_TYPE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.REQUIRED_TYPES_TABLE_LW_TYPE_ID,
																	DatabasesDependencyCheck.LW_TYPES_TABLE_LW_TYPE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint(DatabasesDependencyCheck.REQUIRED_TYPES_TABLE_OPTION_ID,
																  DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																  myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.POSSIBLE_OPTIONS_TABLE_TYPE_ID,
																	DatabasesDependencyCheck.TYPES_TABLE_TYPE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.POSSIBLE_OPTIONS_TABLE_OPTION_ID,
																	DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.OPTION_GROUP_LINK_TABLE_OPTION_ID,
																	DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.OPTION_GROUP_LINK_TABLE_GROUP_ID,
																	DatabasesDependencyCheck.OPTION_GROUP_TABLE_GROUP_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.SNAP_POINT_DESC_TABLE_GROUP_ID,
																	DatabasesDependencyCheck.OPTION_GROUP_TABLE_GROUP_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.EDGES_TABLE_GROUP_ID,
																	DatabasesDependencyCheck.OPTION_GROUP_TABLE_GROUP_ID,
																	myConstraintFailures );

			// Both the start and the end point columns of the edges table are checked against the
			// same snap information column.
			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.EDGES_TABLE_START_POINT_ID,
																	DatabasesDependencyCheck.SNAP_POINT_DESC_TABLE_SNAP_INFORMATION,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.EDGES_TABLE_END_POINT_ID,
																	DatabasesDependencyCheck.SNAP_POINT_DESC_TABLE_SNAP_INFORMATION,
																	myConstraintFailures );

			// Both edge columns of the rules table are checked against the snap info column of
			// edges, and the two point columns below against snap_point_desc.
			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.RULES_TABLE_EDGE_ID1,
																	DatabasesDependencyCheck.EDGES_TABLE_SNAP_INFO,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.RULES_TABLE_EDGE_ID2,
																	DatabasesDependencyCheck.EDGES_TABLE_SNAP_INFO,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.RULES_TABLE_POINT_ID1,
																	DatabasesDependencyCheck.SNAP_POINT_DESC_TABLE_SNAP_INFORMATION,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.RULES_TABLE_POINT_ID2,
																	DatabasesDependencyCheck.SNAP_POINT_DESC_TABLE_SNAP_INFORMATION,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.PRIORITIES_TABLE_TYPE_ID,
																	DatabasesDependencyCheck.TYPES_TABLE_TYPE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.PRIORITIES_TABLE_ATTRIBUTE_ID,
																	DatabasesDependencyCheck.ATTRIBUTE_PROXIES_TABLE_ID,
																	myConstraintFailures );

			// A class name in class_extends and the class it extends are both checked against the
			// classes table, so an entry fails if either side is absent.
			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.CLASS_EXTENDS_TABLE_CLASS_NAME,
																	DatabasesDependencyCheck.CLASSES_TABLE_CLASS_NAMES,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.CLASS_EXTENDS_TABLE_EXTENDS,
																	DatabasesDependencyCheck.CLASSES_TABLE_CLASS_NAMES,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.ALLOWED_PROXIES_TABLE_CLASS_NAME,
																	DatabasesDependencyCheck.CLASSES_TABLE_CLASS_NAMES,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.ALLOWED_PROXIES_TABLE_ATTRIBUTE_ID,
																	DatabasesDependencyCheck.ATTRIBUTE_PROXIES_TABLE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.REPORTABLE_PROXIES_TABLE_REPORT_NAME,
																	DatabasesDependencyCheck.REPORTS_TABLE_REPORT_NAME,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.REPORTABLE_PROXIES_TABLE_ATTRIBUTE_PROXY,
																	DatabasesDependencyCheck.ATTRIBUTE_PROXIES_TABLE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.ARM_ATTRIBUTES_TABLE_ROTATION_ID,
																	DatabasesDependencyCheck.ARM_ROTATIONS_TABLE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.ARM_ATTRIBUTES_TABLE_OPTION_ID,
																	DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.ARM_ATTRIBUTES_TABLE_ATTRIBUTE_ID,
																	DatabasesDependencyCheck.ATTRIBUTE_PROXIES_TABLE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.ALTERNATIVE_DEFAULT_OPTIONS_TABLE_OPTION_ID,
																	DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.ALTERNATIVE_DEFAULT_OPTIONS_TABLE_TYPE_ID,
																	DatabasesDependencyCheck.TYPES_TABLE_TYPE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.INDICATOR_ATTRIBUTE_TABLE_PROXY,
																	DatabasesDependencyCheck.ATTRIBUTE_PROXIES_TABLE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.OPTION_EXTENDS_TABLE_EXTENDS,
																	DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.TRIGGER_POINTS_TABLE_OPTION_ID,
																	DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.TRIGGER_ATTRIBUTE_LOOKUPS_TABLE_ATTRIBUTE_ID,
																	DatabasesDependencyCheck.ATTRIBUTE_PROXIES_TABLE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.TRIGGER_ATTRIBUTE_LOOKUPS_TABLE_OPTION_ID,
																	DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.TRIGGER_LINES_TABLE_OPTION_ID,
																	DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.REPORT_SORT_LOOKUP_TABLE_SUB_HEADING_ID,
																	DatabasesDependencyCheck.REPORT_SUBHEADING_TABLE_SUB_HEADING_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.FINISH_MAPPING_TABLE_OPTION_ID,
																	DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.POSSIBLE_REQUIRED_TYPES_TABLE_OPTION_ID,
																	DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.POSSIBLE_REQUIRED_TYPES_TABLE_LW_TYPE_ID,
																	DatabasesDependencyCheck.LW_TYPES_TABLE_LW_TYPE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.POSSIBLE_REQUIRED_TYPES_TABLE_TYPE_ID,
																	DatabasesDependencyCheck.TYPES_TABLE_TYPE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.TYPE_SNAPS_TABLE_TYPE_ID,
																	DatabasesDependencyCheck.TYPES_TABLE_TYPE_ID,
																	myConstraintFailures );

			DatabasesDependencyCheck.checkConstraint( DatabasesDependencyCheck.GROUP_RULE_LINK_TABLE_GROUP_ID,
																	DatabasesDependencyCheck.OPTION_GROUP_TABLE_GROUP_ID,
																	myConstraintFailures );

			// The paired constants name two columns each, so this uses checkMultipleConstraints
			// instead of checkConstraint; failures land in the same list as the single-column
			// checks.
			DatabasesDependencyCheck.checkMultipleConstraints( DatabasesDependencyCheck.GROUP_RULE_LINK_TABLE_RULE_ID_AND_GROUP_ID,
																			DatabasesDependencyCheck.RULES_TABLE_RULE_ID_AND_GROUP_ID,
																			myConstraintFailures );

			// The second two-column check pairs report subheadings with main headings by heading
			// id and report id together.
			DatabasesDependencyCheck.checkMultipleConstraints(DatabasesDependencyCheck.REPORT_SUBHEADING_TABLE_MAIN_HEADING_ID_AND_REPORT_ID,
																							DatabasesDependencyCheck.REPORT_MAIN_HEADING_TABLE_MAIN_HEADING_ID_AND_REPORT_ID,
																							myConstraintFailures );

			// Only a debug trace; the outcome is decided by the two list sizes checked next.
			logger.debug("Processing Errors");
			//Check to see if we have errors on our lists
			if(myConstraintFailures.size() > 0 || getDatabaseErrors.size() > 0)
			{
				//Throw an error
				StringBuilder sb = new StringBuilder();

				// The report is built in a fixed order: this header naming the loaded databases,
				// then constraint failures, then read errors, then correction queries, one item
				// per line.
				sb.append("Errors checking databases "+databasesToLoad +"\n");

				// Both lists are raw and cast to List<String> here, so an element that is not a
				// String throws ClassCastException inside the loop, and that exception replaces
				// the assertion message.
				for(String errorText : (List<String>)myConstraintFailures)
				{
					sb.append(errorText +"\n");
				}

				// These errors were collected by DBRead during the load in setUp, so they appear
				// even when every constraint check passed.
				for(String errorText : (List<String>)getDatabaseErrors)
				{
					sb.append(errorText +"\n");
				}

				// Correction queries are fetched only when something failed, and they come from
				// static state on DatabasesDependencyCheck, not from myConstraintFailures.
				List myCorrectionQueries = DatabasesDependencyCheck.getCorrectionQueries();
				// The heading is written even when the query list is empty, so the report can end
				// with the heading alone.
				sb.append("\nPrinting Correction Queries for Constraint Errors - Only Use If You Know What You Are Doing\n\n");
				for(String correctionQuery : (List<String>)myCorrectionQueries)
				{
					sb.append(correctionQuery +"\n");
				}

				// In JUnit 3 an AssertionFailedError marks the test as failed rather than errored,
				// and the whole built text becomes its message.
				throw new AssertionFailedError(sb.toString());
			}

		}
		else
		{
			// This branch is also taken when setUp skipped loading for the same blank list, so it
			// is the only report such a run produces.
			throw new AssertionFailedError("Database list was null or blank. Error parsing database names from /Property_Files/ directory");
		}

	}

	/**
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception
	{
		// Framework tear-down runs first and the database connections are closed afterwards.
		super.tearDown();
		//Close all of our connections
		if ( databaseConnectionManager != null )
		{
			// Only a manager created in setUp is closed, so a run with a blank list has nothing to
			// close here.
			databaseConnectionManager.closeConnections();
		}
	}

	/**
	 * Build the Database Table Replication Map
	 *
	 * @return HashMap<String,DatabaseTableReplication>
	 */
	private HashMap<String, DatabaseTableReplication> buildDatabaseTableReplicationMap()
	{
		// Create a new HashMap for the table replications
		HashMap<String, DatabaseTableReplication> myTableReplicationMap = new HashMap<String, DatabaseTableReplication>();

		// Build the replication map
		myTableReplicationMap.put(	"options",
															new DatabaseTableReplication("options","option_id"));

		// Each key is a table name, and its value holds the same name with that table's key
		// columns as one comma-separated string; every table name here is distinct, so no put
		// replaces an earlier entry.
		myTableReplicationMap.put(	"proxy_headings",
															new DatabaseTableReplication("proxy_headings","index_head"));

		myTableReplicationMap.put(	"proxy_category",
															new DatabaseTableReplication("proxy_category","c_id"));

		myTableReplicationMap.put(	"attribute_proxies",
															new DatabaseTableReplication("attribute_proxies","id"));

		myTableReplicationMap.put(	"proxy_flags",
																new DatabaseTableReplication("proxy_flags","flag_id"));

		myTableReplicationMap.put(	"attribute_proxies_flags",
																new DatabaseTableReplication("attribute_proxies_flags","proxy_id,flag_id"));

		// Some key strings name several columns, like this three-column key, and they are passed
		// exactly as written.
		myTableReplicationMap.put(	"attributes",
															new DatabaseTableReplication("attributes","attribute_id ,option_id,reference_option"));

		myTableReplicationMap.put(	"snap_point_value",
															new DatabaseTableReplication("snap_point_value","point_value_id,option_id"));

		myTableReplicationMap.put(	"option_attribute_values",
															new DatabaseTableReplication("option_attribute_values","attribute_id, value"));

		myTableReplicationMap.put(	"classes",
															new DatabaseTableReplication("classes","class_name"));

		myTableReplicationMap.put(	"types",
															new DatabaseTableReplication("types","type_id"));

		myTableReplicationMap.put(	"lw_types",
															new DatabaseTableReplication("lw_types","lw_type_id"));

		myTableReplicationMap.put(	"required_types",
															new DatabaseTableReplication("required_types","lw_type_id,option_id"));

		myTableReplicationMap.put(	"possible_options",
															new DatabaseTableReplication("possible_options","type_id,option_id"));

		myTableReplicationMap.put(	"option_group",
															new DatabaseTableReplication("option_group","group_id"));

		myTableReplicationMap.put(	"option_group_link",
															new DatabaseTableReplication("option_group_link","option_id,group_id"));

		myTableReplicationMap.put(	"snap_point_desc",
															new DatabaseTableReplication("snap_point_desc","snap_information"));

		myTableReplicationMap.put(	"edges",
															new DatabaseTableReplication("edges","snap_info"));

		// rules and group_rule_link use the same two-column key string, which lines up with the
		// rule id and group id pair checked in runTest.
		myTableReplicationMap.put(	"rules",
															new DatabaseTableReplication("rules","rule_id,group_id"));

		myTableReplicationMap.put(	"group_rule_link",
															new DatabaseTableReplication("group_rule_link","rule_id,group_id"));

		myTableReplicationMap.put(	"priorities",
															new DatabaseTableReplication("priorities","type_id,attribute_id"));

		myTableReplicationMap.put(	"class_extends",
															new DatabaseTableReplication("class_extends","class_name"));

		myTableReplicationMap.put(	"allowed_proxies",
															new DatabaseTableReplication("allowed_proxies","class_name,attribute_id"));

		myTableReplicationMap.put(	"price_codes",
															new DatabaseTableReplication("price_codes","code"));

		myTableReplicationMap.put(	"reports",
															new DatabaseTableReplication("reports","report_name"));

		myTableReplicationMap.put(	"reportable_proxies",
															new DatabaseTableReplication("reportable_proxies","attribute_proxy, report_name"));

		myTableReplicationMap.put(	"arm_rotations",
															new DatabaseTableReplication("arm_rotations","id"));

		myTableReplicationMap.put(	"arm_attributes",
															new DatabaseTableReplication("arm_attributes","option_id,attribute_id"));

		myTableReplicationMap.put(	"alternative_default_options",
															new DatabaseTableReplication("alternative_default_options","type_id,option_id,priority"));

		myTableReplicationMap.put(	"indicator_attribute",
															new DatabaseTableReplication("indicator_attribute","proxy,value"));

		myTableReplicationMap.put(	"rawmaterialcost",
															new DatabaseTableReplication("rawmaterialcost","rawmatid ,rawmatid_date"));

		myTableReplicationMap.put(	"option_extends",
															new DatabaseTableReplication("option_extends","option_id"));

		myTableReplicationMap.put(	"trigger_points",
															new DatabaseTableReplication("trigger_points","option_id, trigger_id, named_point, named_rotation"));

		myTableReplicationMap.put(	"trigger_attribute_lookups",
															new DatabaseTableReplication("trigger_attribute_lookups","attribute_id, option_id, trigger_id"));

		myTableReplicationMap.put(	"trigger_lines",
															new DatabaseTableReplication("trigger_lines","option_id, trigger_id, start_named_point, end_named_point"));

		// Both report heading tables pair a heading id with report_id, the same pairing the
		// two-column report check in runTest uses.
		myTableReplicationMap.put(	"report_main_heading",
															new DatabaseTableReplication("report_main_heading","main_heading_id,report_id"));

		myTableReplicationMap.put(	"report_subheading",
															new DatabaseTableReplication("report_subheading","sub_heading_id,report_id"));

		myTableReplicationMap.put(	"report_sort_lookup",
															new DatabaseTableReplication("report_sort_lookup","option_id"));

		myTableReplicationMap.put(	"trigger_indicators",
															new DatabaseTableReplication("trigger_indicators","type_id, option_id, trigger_id, point1, point2, rotation, attribute_id"));

		myTableReplicationMap.put(	"trigger_spaces",
															new DatabaseTableReplication("trigger_spaces","type_id, option_id, trigger_id, point1, point2, rotation"));

		myTableReplicationMap.put(	"finish_mapping",
															new DatabaseTableReplication("finish_mapping","option_id,ase_map,finish_map"));

		myTableReplicationMap.put(	"possible_required_types",
															new DatabaseTableReplication("possible_required_types","option_id ,type_id,lw_type_id"));

		myTableReplicationMap.put(	"finish_map",
															new DatabaseTableReplication("finish_map","uv3, sif, priority, instance"));

		myTableReplicationMap.put(	"possible_attributes",
															new DatabaseTableReplication("possible_attributes","option_id ,type_id, attribute_id"));

		myTableReplicationMap.put(	"editor_categories",
															new DatabaseTableReplication("editor_categories","category_name"));

		myTableReplicationMap.put(	"alternate_attribute_name",
															new DatabaseTableReplication("alternate_attribute_name","attribute_name,alternate_name"));

		myTableReplicationMap.put(	"alternate_attribute_value",
															new DatabaseTableReplication("alternate_attribute_value","priority,attribute_name,attribute_value"));

		myTableReplicationMap.put(	"snap_spaces",
															new DatabaseTableReplication("snap_spaces","type_id,option_id,snap_id,point1,point2,rotation"));

		myTableReplicationMap.put(	"snappers",
															new DatabaseTableReplication("snappers","type_id,option_id,snap_id,point1,point2,rotation"));

		myTableReplicationMap.put(	"type_upgrades",
															new DatabaseTableReplication("type_upgrades","old_type_id"));

		myTableReplicationMap.put(	"option_upgrades",
															new DatabaseTableReplication("option_upgrades","old_option_id"));

		myTableReplicationMap.put(	"lw_type_upgrades",
															new DatabaseTableReplication("lw_type_upgrades","old_lw_type_id"));

		myTableReplicationMap.put(	"special_load",
															new DatabaseTableReplication("special_load","type_id, class_name"));

		myTableReplicationMap.put(	"attribute_value_upgrades",
															new DatabaseTableReplication("attribute_value_upgrades","attribute_id, old_value"));

		myTableReplicationMap.put(	"type_snaps",
															new DatabaseTableReplication("type_snaps","type_id"));

		myTableReplicationMap.put(	"required_lw_type_upgrades",
															new DatabaseTableReplication("required_lw_type_upgrades","option_id,old_lw_type_id"));

		myTableReplicationMap.put(	"render_materials",
															new DatabaseTableReplication("render_materials","preset_id"));

		myTableReplicationMap.put(	"render_material_parameter_definitions",
															new DatabaseTableReplication("render_material_parameter_definitions","parameter_id"));

		myTableReplicationMap.put(	"render_material_parameters",
															new DatabaseTableReplication("render_material_parameters","preset_id`, `parameter_id"));

		myTableReplicationMap.put(	"render_material_groups",
															new DatabaseTableReplication("render_material_groups","mat_group_id"));

		// A new map is built on every call, and setUp calls this once per load, so no instance
		// shares its map with another.
		return(myTableReplicationMap);
	}

}
