/*
 * Reads and writes furniture catalog data in a MySQL server for a wizard, through one shared
 * connection and statement that most methods open lazily and close afterwards. Read paths run a
 * query on a schema chosen by the caller and turn the rows into lists, maps, table rows or INSERT
 * scripts. Write paths build INSERT, DELETE and GRANT text with quotes escaped, queue it with
 * addToBatch and run it with commitBatch. Other methods check which schemas exist on the server,
 * or create the client's furniture schema as root and load its tables from a script.
 * Client-specific schema names come from the abbreviation in Registry.
 */
package net.dalmedex.icebox.catalogWizard.utility;

import com.dalmedex.database.commons.MySQLDatabase;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.dalmedex.icebox.catalogWizard.constants.MySqlConstants;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;

/**
 * Keeps one database handle, connection and statement per instance, so calls on the same instance
 * share them.
 */
public class MySqlUtility {
	/**
	 * Built lazily by setupDB from the chosen login, or replaced by a root-login instance in
	 * createDatabase and grantPermissions; setupDB keeps whichever instance is already here.
	 */
	MySQLDatabase db;
	/**
	 * Created only when still null and a connection exists, so every query and batch call reuses
	 * the same statement until closeConnections closes it.
	 */
	Statement catalogSt;
	/**
	 * Opened only when still null, so the schema name passed to createConnection only matters for
	 * the first call on an instance.
	 */
	Connection catalogCn;

	public void addToCatalogs(String attribute_name, String reference_id,
			String catalog_type) {

	}

	/**
	 * Collects the first column of every row into a list, which stays empty if the query failed
	 * and selectFromDB returned null.
	 */
	public ArrayList<String> queryDistinct(String query) {
		ResultSet results = selectFromDB(query, "catalog_mapping");
		ArrayList<String> arr = new ArrayList<String>();
		try {
			if (results != null) {
				while (results.next()) {
					arr.add(results.getString(1));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * Keys each row by its position, so the first row is under 0 and the third under 2, with ten
	 * fields per row in a fixed order. Index 8 holds the created date turned from yyyy-MM-dd into
	 * dd-MM-yyyy by reverseSqlDate, and callers read the fields by index.
	 */
	public HashMap<Integer, ArrayList<String>> queryResourceMap(String query) {
		ResultSet results = selectFromDB(query, "catalog_mapping");
		HashMap<Integer, ArrayList<String>> map = new HashMap<Integer, ArrayList<String>>();
		try {
			if (results != null) {
				int count = 0;
				while (results.next()) {
					ArrayList<String> arr = new ArrayList<String>();
					arr.add(results.getString("attribute_name"));
					arr.add(results.getString("name"));
					arr.add(results.getString("priority"));
					arr.add(results.getString("reference_id"));
					arr.add(results.getString("modifier"));
					arr.add(results.getString("default_value"));
					arr.add(results.getString("catalog_type"));
					arr.add(results.getString("class_name"));
					arr.add(reverseSqlDate(results.getString("created")));
					arr.add(results.getString("expired"));
					map.put(new Integer(count), arr);
					count++;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Closed only after every row has been read, because closing the statement also closes its
		// result set.
		closeConnections();
		return map;
	}

	/**
	 * Groups catalog_type values under their type_description by passing each pair to
	 * WizardUtility.addToHashMapStrArrList and keeping the map it returns.
	 */
	public HashMap<String, ArrayList<String>> queryTypeMap(String query) {
		ResultSet results = selectFromDB(query, this.getClientDBName());
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		try {
			if (results != null) {
				while (results.next()) {
					map = WizardUtility.addToHashMapStrArrList(map, results
							.getString("type_description"), results
							.getString("catalog_type"));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeConnections();
		return map;
	}

	/**
	 * Groups sif values under their uv3 key in the same way as queryTypeMap.
	 */
	public HashMap<String, ArrayList<String>> queryFinishMap(String query) {
		ResultSet results = selectFromDB(query, this.getClientDBName());
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		try {
			if (results != null) {
				while (results.next()) {
					map = WizardUtility.addToHashMapStrArrList(map, results
							.getString("uv3"), results.getString("sif"));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeConnections();
		return map;
	}

	/**
	 * Appends one row per result to the table model, with the six finish_map columns in the order
	 * uv3, sif, priority, instance, path, defaultColor.
	 */
	public void queryFinishMap(String query, BasicTableModel tableModel) {
		ResultSet results = selectFromDB(query, this.getClientDBName());
		try {
			if (results != null) {
				while (results.next()) {
					ArrayList<Object> row = new ArrayList<Object>();
					row.add(results.getString("uv3"));
					row.add(results.getString("sif"));
					row.add(results.getString("priority"));
					row.add(results.getString("instance"));
					row.add(results.getString("path"));
					row.add(results.getString("defaultColor"));
					tableModel.addRow(row);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeConnections();
	}

	/**
	 * Opens or reuses the shared statement on the given schema and runs the query. On an
	 * SQLException it shows an error dialog and returns null, which every caller in this class
	 * treats as no rows.
	 */
	private ResultSet selectFromDB(String query, String db) {
		ResultSet results = null;
		setupMySQL(db);
		try {
			System.out.println("Executing : " + query);
			results = catalogSt.executeQuery(query);
		} catch (SQLException e) {
			WizardUtility.showErrorMessage("SQL Error",
					"Error executing query, " + e.getMessage());
		}
		return results;
	}

	/**
	 * Queues one statement on the shared catalog_mapping statement; nothing reaches the database
	 * until commitBatch runs the whole queue.
	 */
	public void addToBatch(String strQuery) {
		this.setupMySQL("catalog_mapping");
		try {
			System.out.println("Adding query : " + strQuery);
			catalogSt.addBatch(strQuery);
		} catch (SQLException e) {
			WizardUtility.showErrorMessage("SQL Error", "Error writing batch, "
					+ "please ensure write permissions are given to "
					+ Registry.getChosenDBLogin().get("login") + ".  "
					+ "Then, rerun step.");
		}
	}

	/**
	 * Runs every statement queued by addToBatch; with no statement yet created it only logs.
	 */
	public void commitBatch() {
		System.out.println("Committing Batch");
		if (catalogSt != null) {
			try {
				int[] result = catalogSt.executeBatch();
				for (int x = 0; x < result.length; x++) {
					// The driver can report a failed entry with EXECUTE_FAILED instead of
					// throwing, so each update count is checked separately.
					if (result[x] == Statement.EXECUTE_FAILED) {
						System.out.println("A query failed");
					}
				}
			} catch (SQLException e) {
				WizardUtility.showErrorMessage("SQL Error",
						"Error writing batch, "
								+ "please ensure write permissions are given to "
								+ Registry.getChosenDBLogin().get("login") + ".  "
								+ "Then, rerun step.");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists every schema on the server and counts down from the size of the basic database list.
	 * With three basic databases and all three present the count reaches 0 and the result is true;
	 * with two found it stays at 1 and the result is false.
	 */
	public boolean verifyBasicCatalogs() {
		boolean isValid = false;
		String queryStr = "SELECT SCHEMA_NAME FROM information_schema.schemata";
		setupDB();
		int count = MySqlConstants.getBasicDatabases().size();
		String schemaName;
		// Uses the database handle directly rather than the shared connection and statement
		// fields.
		db.createConnection("information_schema");
		try {
			ResultSet rs = db
					.createStatement("information_schema").executeQuery(queryStr);
			while (rs.next()) {
				schemaName = rs.getString("SCHEMA_NAME");
				// Names are lowercased before the lookup, so this matches only entries held in
				// lower case in that list.
				if (MySqlConstants.getBasicDatabases().contains(
						schemaName.toLowerCase())) {
					count -= 1;
					System.out.println("Database found : " + schemaName);
				} else {
					System.out.println("Database not found : " + schemaName);
				}
			}
		} catch (SQLException e) {
			WizardUtility.showErrorMessage("SQL Error",
					"Error verifying basic databases.  Please ensure select permissions "
							+ "are given to " + Registry.getChosenDBLogin().get("login"));
		}
		System.out.println(count);
		if (count == 0) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Returns true when any schema on the server equals the client's furniture schema name,
	 * compared without regard to case.
	 */
	public boolean verifyFurnitureCatalog() {
		String furnitureDB = this.getClientDBName();
		boolean isValid = false;
		String queryStr = "SELECT SCHEMA_NAME FROM information_schema.schemata";
		String schemaName;
		setupDB();
		createConnection("information_schema");
		try {
			ResultSet rs = db
					.createStatement("information_schema").executeQuery(queryStr);
			while (rs.next()) {
				schemaName = rs.getString("SCHEMA_NAME");
				if (schemaName.toLowerCase().equals(furnitureDB.toLowerCase())) {
					isValid = true;
					System.out.println("Database found : " + schemaName);
				} else {
					System.out.println("Database not found : " + schemaName);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Returns true when a schema named catalog_mapping_staging exists, compared without regard to
	 * case.
	 */
	public boolean verifyStagingCatalogs() {
		String stagingSchema = "catalog_mapping_staging";
		boolean isValid = false;
		String queryStr = "SELECT SCHEMA_NAME FROM information_schema.schemata";
		String schemaName;
		setupDB();
		createConnection("information_schema");
		try {
			ResultSet rs = db
					.createStatement("information_schema").executeQuery(queryStr);
			while (rs.next()) {
				schemaName = rs.getString("SCHEMA_NAME");
				if (schemaName.toLowerCase().equals(stagingSchema.toLowerCase())) {
					isValid = true;
					System.out.println("Database found : " + schemaName);
				} else {
					System.out.println("Database not found : " + schemaName);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeConnections();
		String stagingSchemaCheck = "catalog_mapping_staging";
		setupDB();
		createConnection("information_schema");
		try {
			ResultSet rs = db
					.createStatement("information_schema").executeQuery(queryStr);
			while (rs.next()) {
				schemaName = rs.getString("SCHEMA_NAME");
				if (schemaName.toLowerCase()
						.equals(stagingSchemaCheck.toLowerCase())) {
					isValid = true;
					System.out.println("Database found : " + schemaName);
				} else {
					System.out.println("Database not found : " + schemaName);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		closeConnections();
		return isValid;

	}

	/**
	 * Connects as root with the root password from Registry, creates the client's furniture
	 * schema, then loads its tables from the script named in Registry.
	 */
	public void createDatabase() {
		String dbName = this.getClientDBName();

		System.out.println("Database Name: " + dbName);
		db = new MySQLDatabase("com.mysql.jdbc.Driver", Registry.getChosenDBHost(),
				"root", Registry.getRootPass());
		createConnection("mysql");
		try {
			catalogSt = catalogCn.createStatement(
					ResultSet.FETCH_FORWARD,
					ResultSet.CONCUR_READ_ONLY);
			catalogSt.setFetchDirection(java.sql.ResultSet.FETCH_FORWARD);
			catalogSt.setFetchSize(5000);
			// The name is joined into the statement unquoted, so it must already be a valid MySQL
			// identifier; with abbreviation abc it reads CREATE DATABASE abc_furniture.
			String strQuery = "CREATE DATABASE " + dbName;
			catalogSt.executeUpdate(strQuery);
			this.createDBStructure(Registry.getTableScriptLocation()
					+ Registry.getTableScript(), dbName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		this.closeConnections();
	}

	/**
	 * Grants read and write rights on every table of the client schema to the chosen login; the
	 * '%' host in MySQL lets that login connect from any host.
	 */
	public void grantPermissions() {
		String dbName = getClientDBName();
		db = new MySQLDatabase("com.mysql.jdbc.Driver", Registry.getChosenDBHost(),
				"root", Registry.getRootPass());
		createConnection(dbName);
		try {
			catalogSt = catalogCn.createStatement(
					ResultSet.FETCH_FORWARD,
					ResultSet.CONCUR_READ_ONLY);
			catalogSt.setFetchDirection(java.sql.ResultSet.FETCH_FORWARD);
			catalogSt.setFetchSize(5000);
			String strQuery = "GRANT SELECT, INSERT, UPDATE, DELETE ON "
					+ dbName.toLowerCase() + ".* TO '"
					+ Registry.getChosenDBLogin().get("login") + "'@'%'";
			System.out.println(strQuery);
			catalogSt.executeUpdate(strQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		this.closeConnections();
	}

	/**
	 * Runs the mysql command line client through the Windows command interpreter, with standard
	 * input redirected from the script file.
	 */
	private boolean createDBStructure(String scriptLocation,
			String databaseName) {
		boolean success = false;
		Runtime commandCall = Runtime.getRuntime();

		try {
			// Feeds the table script into the mysql client, then gives it time to finish
			commandCall
					.exec("cmd.exe /c mysql --user=root --password="
							+ Registry.getRootPass()
							+ " "
							+ databaseName
							+ "< \"" + scriptLocation + "\"");
			// Set once the process starts; the exit code is never read, so a script that fails
			// inside mysql still reports true.
			success = true;
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			WizardUtility.showErrorMessage("Batch File Error", "File : "
					+ scriptLocation + "\nError : " + e.getMessage());
		}
		return success;
	}

	/**
	 * Reads name and created from each row and turns it into a catalog INSERT with formatCatalog,
	 * one per line. An empty string comes back when there are no rows or the query failed.
	 */
	public String catalogQueries(String query, String db) {
		String statement = "";
		ResultSet results = selectFromDB(query, this.getClientDBName());
		try {
			if (results != null) {
				while (results.next()) {
					String name = results.getString("name");
					String created = results.getString("created");
					statement += this.formatCatalog(name, created) + "\n";
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return statement;
	}

	/**
	 * Builds one snap_point INSERT per row; formatSnapPoint puts the client abbreviation and an
	 * underscore in front of each name it writes.
	 */
	public String snapPointMapQueries(String query, String db) {
		String statement = "";
		ResultSet results = selectFromDB(query, this.getClientDBName());
		try {
			if (results != null) {
				while (results.next()) {
					String fileName = results.getString("file_name");
					String snapPoint = results.getString("snap_point");
					String name = results.getString("name");
					String created = results.getString("created");
					statement += this.formatSnapPoint(fileName, snapPoint, name,
							created) + "\n";
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return statement;
	}

	/**
	 * Builds one base_point INSERT per row through the string form of formatBasePoint, which also
	 * prefixes each name with the client abbreviation.
	 */
	public String basePointMapQueries(String query, String db) {
		String statement = "";
		ResultSet results = selectFromDB(query, this.getClientDBName());
		try {
			if (results != null) {
				while (results.next()) {
					String fileName = results.getString("file_name");
					String insertionPoint = results.getString("insertion_point");
					String name = results.getString("name");
					String created = results.getString("created");
					statement += this.formatBasePoint(fileName, insertionPoint,
							name, created) + "\n";
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return statement;
	}

	/**
	 * Builds one attribute_mapping INSERT per row, passing the created and expired text on to
	 * formatResourceMapping unchanged.
	 */
	public String resourceMapQueries(String query, String db) {
		String statement = "";
		ResultSet results = selectFromDB(query, this.getClientDBName());
		try {
			if (results != null) {
				while (results.next()) {
					String attributeName = results.getString("attribute_name");
					String priority = results.getString("priority");
					String referenceId = results.getString("reference_id");
					String modifier = results.getString("modifier");
					String defaultValue = results.getString("default_value");
					String catalogType = results.getString("catalog_type");
					String className = results.getString("class_name");
					String created = results.getString("created");
					String expired = results.getString("expired");
					statement += this.formatResourceMapping(attributeName,
							priority, referenceId, modifier, defaultValue,
							catalogType, className, created, expired) + "\n";
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return statement;
	}

	/**
	 * Builds one type_association INSERT per row from its description, catalog type, name and
	 * created columns.
	 */
	public String typeAssociationQueries(String query, String db) {
		String statement = "";
		ResultSet results = selectFromDB(query, this.getClientDBName());
		try {
			if (results != null) {
				while (results.next()) {
					String typeDescription = results.getString("type_description");
					String catalogType = results.getString("catalog_type");
					String name = results.getString("name");
					String created = results.getString("created");
					statement += this.formatTypeMap(typeDescription, catalogType,
							name, created) + "\n";
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return statement;
	}

	/**
	 * Builds one finish_map INSERT per row, carrying all six columns so the script can recreate
	 * each row in full.
	 */
	public String finishMapQueries(String query, String db) {
		String statement = "";
		ResultSet results = selectFromDB(query, this.getClientDBName());
		try {
			if (results != null) {
				while (results.next()) {
					String uv3 = results.getString("uv3");
					String sif = results.getString("sif");
					String priority = results.getString("priority");
					String instance = results.getString("instance");
					String path = results.getString("path");
					String defaultColor = results.getString("defaultColor");
					statement += this.formatFinishMap(uv3, sif, priority,
							instance, path, defaultColor) + "\n";
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return statement;
	}

	/**
	 * These five builders return text only; queryDistinct runs them against
	 * catalog_mapping.attribute_mapping.
	 */
	public String selectDistinctAttribute_Name() {
		return "SELECT DISTINCT attribute_name FROM "
				+ "catalog_mapping.attribute_mapping";
	}

	public String selectDistinctReference_ID() {
		return "SELECT DISTINCT reference_id FROM "
				+ "catalog_mapping.attribute_mapping";
	}

	public String selectDistinctModifiers() {
		return "SELECT DISTINCT modifier FROM "
				+ "catalog_mapping.attribute_mapping";
	}

	public String selectDistinctCatalogTypes() {
		return "SELECT DISTINCT catalog_type FROM "
				+ "catalog_mapping.attribute_mapping";
	}

	public String selectDistinctClassName() {
		return "SELECT DISTINCT class_name FROM "
				+ "catalog_mapping.attribute_mapping";
	}

	public String selectTypeAssoc(String name) {
		return "SELECT * FROM catalog_mapping.type_association"
				+ " where name = '" + escapeLiteral(name) + "'";
	}

	/**
	 * Matches the abbreviation anywhere in the name. escapeLiteral does not touch percent signs or
	 * underscores, so those still act as LIKE wildcards.
	 */
	public String selectMfgTypeAssoc(String mfgAbbreviation) {
		return "SELECT * FROM catalog_mapping.type_association"
				+ " where name like '%" + escapeLiteral(mfgAbbreviation) + "%'";
	}

	public String selectMfgCatalog(String mfgAbbreviation) {
		return "SELECT * FROM catalog_mapping.catalog where name like '%"
				+ escapeLiteral(mfgAbbreviation) + "%'";
	}

	/**
	 * Filters attribute mappings by the current client's abbreviation from Registry rather than by
	 * an argument.
	 */
	public String selectResourceMapping() {
		return "SELECT * FROM catalog_mapping.attribute_mapping"
				+ " WHERE name LIKE '%"
				+ escapeLiteral(Registry.getClient().getAbbreviation()) + "%'";
	}

	public String selectFinishMap() {
		return "SELECT * FROM " + this.getClientDBName() + ".finish_map";
	}

	/**
	 * The one-argument form returns every sif row for a uv3; the two-argument form narrows it to a
	 * single pair.
	 */
	public String selectLimitedFinishMap(String uv3) {
		return "SELECT * FROM " + this.getClientDBName()
				+ ".finish_map where uv3='" + escapeLiteral(uv3) + "'";
	}

	public String selectLimitedFinishMap(String uv3, String sif) {
		return "SELECT * FROM " + this.getClientDBName()
				+ ".finish_map where uv3='" + escapeLiteral(uv3) + "' and sif='"
				+ escapeLiteral(sif) + "'";
	}

	public String selectMfgSnapPoint(String mfgAbbreviation) {
		return "SELECT * FROM catalog_mapping.snap_point WHERE name LIKE '%"
				+ escapeLiteral(mfgAbbreviation) + "%'";
	}

	public String selectMfgBasePoint(String mfgAbbreviation) {
		return "SELECT * FROM catalog_mapping.base_point WHERE name LIKE '%"
				+ escapeLiteral(mfgAbbreviation) + "%'";
	}

	/**
	 * The created text must be dd-MM-yyyy for sqlDate. On a duplicate key only name is rewritten,
	 * so an existing row keeps its created date.
	 */
	public String formatCatalog(String name, String created) {
		return "INSERT INTO catalog_mapping.catalog values ('" + escapeLiteral(name)
				+ "','" + this.sqlDate(created).toString() + "') "
				+ "on duplicate key update name = '" + escapeLiteral(name)
				+ "'";
	}

	/**
	 * Joins the three coordinates into one quoted text value using Java's double formatting, so
	 * 1.0, 2.5 and 0.0 are stored as '1.0,2.5,0.0'.
	 */
	public String formatBasePoint(String file_name, double x, double y,
			double z, String name, String created) {
		return "insert into catalog_mapping.base_point values ('"
				+ escapeLiteral(file_name) + "','" + x + "," + y + "," + z + "','"
				+ escapeLiteral(Registry.getClient().getAbbreviation() + "_" + name)
				+ "','" + this.sqlDate(created).toString() + "') "
				+ "on duplicate key update insertion_point = '" + x
				+ "," + y + "," + z + "'";
	}

	/**
	 * Takes the insertion point as ready-made text and escapes it, unlike the numeric form, and a
	 * duplicate key updates only insertion_point.
	 */
	public String formatBasePoint(String file_name, String insertion_point,
			String name, String created) {
		return "insert into catalog_mapping.base_point values ('"
				+ escapeLiteral(file_name) + "','" + escapeLiteral(insertion_point)
				+ "','" + escapeLiteral(Registry.getClient().getAbbreviation() + "_"
				+ name) + "','" + this.sqlDate(created).toString()
				+ "') on duplicate key update insertion_point = '"
				+ escapeLiteral(insertion_point) + "'";
	}

	/**
	 * Stores the coordinates as one comma-joined text value in the same way as the numeric
	 * formatBasePoint.
	 */
	public String formatSnapPoint(String file_name, double x, double y,
			double z, String name, String created) {
		return "insert into catalog_mapping.snap_point values ('"
				+ escapeLiteral(file_name) + "','" + x + "," + y + "," + z + "','"
				+ escapeLiteral(Registry.getClient().getAbbreviation() + "_" + name)
				+ "','" + this.sqlDate(created).toString() + "') "
				+ "on duplicate key update snap_point = '" + x
				+ "," + y + "," + z + "'";
	}

	public String formatSnapPoint(String file_name, String snap_point,
			String name, String created) {
		return "insert into catalog_mapping.snap_point values ('"
				+ escapeLiteral(file_name) + "','" + escapeLiteral(snap_point) + "','"
				+ escapeLiteral(Registry.getClient().getAbbreviation() + "_" + name)
				+ "','" + this.sqlDate(created).toString() + "') "
				+ "on duplicate key update snap_point = '"
				+ escapeLiteral(snap_point) + "'";
	}

	/**
	 * Writes into the same schema that getClientDBName names, with fixed values in the last four
	 * columns; a duplicate key updates only sif.
	 */
	public String formatFinishMap(String uv3, String sif) {
		return "insert into " + Registry.getClient().getAbbreviation()
				+ "_furniture.finish_map values ('" + escapeLiteral(uv3) + "','"
				+ escapeLiteral(sif)
				+ "',1,1,'',-1) on duplicate key update sif"
				+ " = '" + escapeLiteral(sif) + "'";
	}

	/**
	 * A duplicate key rewrites every column except uv3, so running the statement again replaces
	 * the whole row for that key.
	 */
	public String formatFinishMap(String uv3, String sif, String priority,
			String instance, String path, String defaultColor) {
		return "insert into " + Registry.getClient().getAbbreviation()
				+ "_furniture.finish_map values ('" + escapeLiteral(uv3) + "','"
				+ escapeLiteral(sif) + "','" + escapeLiteral(priority) + "','"
				+ escapeLiteral(instance) + "','"
				+ escapeLiteral(path) + "','" + escapeLiteral(defaultColor) + "') "
				+ "on duplicate key update sif = '"
				+ escapeLiteral(sif) + "', priority = '" + escapeLiteral(priority)
				+ "', instance = '" + escapeLiteral(instance) + "', path = '"
				+ escapeLiteral(path)
				+ "', defaultColor = '" + escapeLiteral(defaultColor) + "'";
	}

	/**
	 * The two-argument form deletes every row for the uv3 and sif pair; the four-argument form
	 * also requires priority and instance to match.
	 */
	public String removeFinishMap(String uv3, String sif) {
		return "DELETE FROM " + this.getClientDBName() + ".finish_map WHERE uv3 = '"
				+ escapeLiteral(uv3) + "' AND sif = '" + escapeLiteral(sif) + "'";
	}

	public String removeFinishMap(String uv3, String sif, String priority,
			String instance) {
		return "DELETE FROM " + this.getClientDBName() + ".finish_map WHERE uv3 = '"
				+ escapeLiteral(uv3) + "' AND sif = '" + escapeLiteral(sif)
				+ "' AND priority = '"
				+ escapeLiteral(priority) + "' AND instance = '"
				+ escapeLiteral(instance) + "'";
	}

	/**
	 * The fifth column is always written as NULL, and a duplicate key updates only catalog_type.
	 */
	public String formatTypeMap(String type_description,
			String catalog_type, String name, String created) {
		return "insert into catalog_mapping.type_association"
				+ " values ('" + escapeLiteral(type_description) + "','"
				+ escapeLiteral(catalog_type)
				+ "','" + escapeLiteral(name) + "','" + this.sqlDate(created)
				+ "',null) on duplicate key update catalog_type"
				+ " = '" + escapeLiteral(catalog_type) + "'";
	}

	/**
	 * Deletes only the row where description, catalog type and name all match.
	 */
	public String removeTypeMap(String type_description,
			String catalog_type, String name) {
		return "delete from catalog_mapping.type_association"
				+ " where type_description = '" + escapeLiteral(type_description)
				+ "' AND catalog_type = '" + escapeLiteral(catalog_type)
				+ "' AND name = '" + escapeLiteral(name) + "'";
	}

	/**
	 * The second column is the current client's abbreviation, not a parameter. On a duplicate key
	 * every column after reference_id is rewritten, expired included.
	 */
	public String formatResourceMapping(String attribute_name,
			String priority, String reference_id, String modifier,
			String default_value, String catalog_type, String class_name,
			String created, String expired) {
		// An empty expiry is written as SQL NULL, anything else is quoted
		if (expired != null) {
			if (expired.isEmpty()) {
				// Java string concatenation turns this null into the text null, which MySQL reads
				// as NULL; an expired of x becomes 'x'. A null argument takes the same path.
				expired = null;
			} else {
				expired = "'" + escapeLiteral(expired) + "'";
			}
		}
		return "INSERT INTO catalog_mapping.attribute_mapping"
				+ " values('" + escapeLiteral(attribute_name) + "','"
				+ escapeLiteral(Registry.getClient().getAbbreviation()) + "','"
				+ escapeLiteral(priority) + "','" + escapeLiteral(reference_id)
				+ "','" + escapeLiteral(modifier)
				+ "','" + escapeLiteral(default_value) + "','"
				+ escapeLiteral(catalog_type) + "','"
				+ escapeLiteral(class_name) + "','" + this.sqlDate(created) + "',"
				+ expired + ") "
				+ "on duplicate key update modifier='"
				+ escapeLiteral(modifier) + "',default_value='"
				+ escapeLiteral(default_value)
				+ "',catalog_type='" + escapeLiteral(catalog_type) + "',class_name='"
				+ escapeLiteral(class_name) + "',created='" + this.sqlDate(created)
				+ "',expired=" + expired + "";
	}

	/**
	 * Doubles backslashes and then single quotes, so it's becomes it''s and a\b becomes a\\b. Null
	 * passes through and is written as the word null.
	 */
	private String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so that the quote step never creates backslashes that
		// would then be doubled again.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * With abbreviation abc this yields abc_furniture.
	 */
	public String getClientDBName() {
		String ret = Registry.getClient().getAbbreviation() + "_furniture";

		return ret;
	}

	/**
	 * Parses dd-MM-yyyy text and builds the java.sql.Date from its yyyy-MM-dd form; a parse
	 * failure shows an error dialog.
	 */
	public java.sql.Date sqlDate(String strDate) {
		java.sql.Date date;
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		java.util.Date uDate = null;
		try {
			uDate = format.parse(strDate);
		} catch (ParseException e) {
			WizardUtility.showErrorMessage("SQL Error",
					"Error parsing date.  Please check date format.");
		}
		// The same formatter is reused with the new pattern to write the date in the form
		// java.sql.Date.valueOf accepts.
		format.applyPattern("yyyy-MM-dd");
		date = java.sql.Date.valueOf(format.format(uDate));
		return date;
	}

	/**
	 * Turns a yyyy-MM-dd string from the database into dd-MM-yyyy, the form sqlDate expects back.
	 */
	private String reverseSqlDate(String strDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date uDate = null;
		try {
			uDate = format.parse(strDate);
		} catch (ParseException e) {
			WizardUtility.showErrorMessage("SQL Error",
					"Error parsing date.  Please check date format.");
		}
		format.applyPattern("dd-MM-yyyy");

		return format.format(uDate);
	}

	/**
	 * The order matters: the handle must exist before a connection, and createStatement does
	 * nothing until a connection exists.
	 */
	private void setupMySQL(String db) {
		this.setupDB();
		this.createConnection(db);
		this.createStatement(db);
	}

	/**
	 * Only acts when a statement was created; it closes the statement, then asks the database
	 * handle to close its connections.
	 */
	public void closeConnections() {
		try {
			if (catalogSt != null) {
				catalogSt.close();
				db.closeConnections();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The parameter names the schema and shadows the db field, so the field is reached through
	 * this.db.
	 */
	private void createStatement(String db) {
		if (catalogSt == null && catalogCn != null && this.db != null) {
			try {
				catalogSt = this.db.createStatement(
						db);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private void createConnection(String db) {
		if (catalogCn == null && this.db != null) {
			catalogCn = this.db.createConnection(db);
		}
	}

	/**
	 * Uses the login and password chosen in Registry, and does nothing when a handle already
	 * exists, including a root one left by createDatabase or grantPermissions.
	 */
	private void setupDB() {
		if (db == null) {
			db = new MySQLDatabase("com.mysql.jdbc.Driver",
					Registry.getChosenDBHost(), Registry
							.getChosenDBLogin().get("login"),
					Registry.getChosenDBLogin()
							.get("password"));
		}
	}
}
