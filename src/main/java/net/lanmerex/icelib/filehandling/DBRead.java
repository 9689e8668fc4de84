package net.lanmerex.icelib.filehandling;

import com.dalmedex.database.commons.ConnectionManager;
import com.dalmedex.database.commons.exceptions.DatabaseException;
import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.config.IceCurrency;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.CatalogMapping;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.CatalogStyles;
import net.lanmerex.icelib.main.FlagObject;
import net.lanmerex.icelib.main.GenericAttributeContainer;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PartModelPair;
import net.lanmerex.icelib.main.PossibleOption;
import net.lanmerex.icelib.main.PossibleRequiredType;
import net.lanmerex.icelib.main.PossibleSifChild;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeAssociation;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.UV3Map;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;
import net.lanmerex.icelib.main.attributes.priceTable.PricingTable;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.BooleanAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.ColorAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.ImageAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.TypeAttributeProxy;
import net.lanmerex.icelib.main.snapping.BeamSnapPoint;
import net.lanmerex.icelib.main.snapping.LineToLineSnapRule;
import net.lanmerex.icelib.main.snapping.LineToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.PointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.PointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.SnapKey;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.SnappingRule;
import net.lanmerex.icelib.report.ReportMainHeading;
import net.lanmerex.icelib.report.ReportSubHeading;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.Category;
import net.dalmedex.icebox.attribute.filters.AlternateAttributeValue;
import net.dalmedex.icebox.database.DatabaseTableReplication;
import net.dalmedex.icebox.database.DatabaseUtilites;
import net.dalmedex.icebox.database.DatabasesDependencyCheck;
import net.dalmedex.icebox.dataimport.finishmapper.sifLinker.datamodels.databeans.LinkedType;
import net.dalmedex.icebox.dataimport.finishmapper.sifLinker.datamodels.databeans.OptionKey;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.triggersystem.SupportOptionData;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerAttributeMappingData;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSnappingEdgeData;
import net.dalmedex.icecore.basemodule.util.AttributePool;
import net.dalmedex.icecore.basemodule.util.FinishMapping;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceDatabaseAdapter;

import org.apache.log4j.Logger;

/**
 * Instance fields (the working snap vectors, flagMapping, snappingGroupLibrary, captionMap,
 * colorMap) carry state between the calls of one load sequence, while the static maps and lists
 * are shared by every instance and every database read in the process.
 */
public class DBRead implements DatabaseConstants {

	/**
	 * One logger shared by all instances and the static helpers; most row-level data problems are
	 * reported here rather than thrown.
	 */
	public static Logger logger = Logger.getLogger(DBRead.class);

	/*
	 * Put at true at build if you want the SQL logger file set.
	 */
	public static boolean checkDB = false;
	/**
	 * Passed as the last argument to most DatabaseUtilites.executeQuery calls; the
	 * catalog-association loaders and a few counts pass false explicitly instead.
	 */
	public static boolean debug = false;

	static {
		// checkDB is assigned before this block runs, so the SQL log file is truncated at class
		// load only when its initializer itself is true; setting checkDB later does not rerun this
		// block.
		if (checkDB) {
			createSQLLogFile();
		}
	}

	public static final int STRING = 0;
	public static final int INTEGER = 1;
	public static final int FLOAT = 2;
	public static final int BOOLEAN = 3;

	public static HashMap<String, FlagObject> defaultFlags = new HashMap<String, FlagObject>();

	/**
	 * Category id to caption, filled by populateCategories and read by populateAttributeProxies.
	 * Being static, it keeps entries from every database read so far, and a later database with
	 * the same c_id replaces the earlier caption.
	 */
	private static Map<String, String> proxyCategoryMap = new HashMap<String, String>();

	/**
	 * Rule type codes matched case-insensitively against the rule_type column in getSnappingRules;
	 * a row with any other code produces no rule.
	 */
	public static final String POINT_TO_POINT = "P_TO_P";
	public static final String LINE_TO_LINE = "L_TO_L";
	public static final String POINT_TO_LINE = "P_TO_L";

	/**
	 * Working list of the snap points of the group currently handled by populateSnappingData.
	 * findSnapPoint searches this field, so getSnappingEdges can only resolve edge endpoints after
	 * the same group's points have been assigned here.
	 */
	public Vector<SnapPoint> points = new Vector<SnapPoint>();

	/**
	 * Working list of the current group's edges, searched by findSnappingEdge; replaced for each
	 * group in populateSnappingData.
	 */
	public Vector<SnappingEdge> edges = new Vector<SnappingEdge>();

	/**
	 * Working list of the current group's rules, replaced for each group in populateSnappingData
	 * before being cloned into the library.
	 */
	public Vector<SnappingRule> rules = new Vector<SnappingRule>();

	/**
	 * Proxy id to its flag values, filled by populateProxyFlagsMapping and consulted for each new
	 * proxy in populateAttributeProxies, so it must be populated first in
	 * createAttributeProxyHashMap.
	 */
	private HashMap<String, DBRead.FlagMappingObject> flagMapping = new HashMap<String, FlagMappingObject>();

	/**
	 * Decoded group id to the SnappingData built for it; populateSnappingData stores clones here
	 * so entries do not share vectors with the working fields.
	 */
	private HashMap<String, SnappingData> snappingGroupLibrary = new HashMap<String, SnappingData>();

	public static final boolean DEBUG_MODE = false;
	
	/**
	 * Switches the loaders between building objects (null) and recording rows for replication
	 * checks (non-null). It is static, so setTableReplicationMap on any instance changes the mode
	 * for all of them. Each loader expects an entry for its own table name and calls addRecord on
	 * it without a null check.
	 */
	public static HashMap<String, DatabaseTableReplication> tableValdiationMap = null;
	
	/**
	 * Receives the messages produced by every addRecord call in validation mode; being static and
	 * never cleared here, it accumulates across databases and loads.
	 */
	public static List<String> databaseIntegrityErrors = new ArrayList<String>();

	public static List<String> getDatabaseIntegrityErrors() {
		return databaseIntegrityErrors;
	}

	/**
	 * No setup is needed; every instance field has its initializer.
	 */
	public DBRead() {
	}

	/**
	 * Only the metadata names Name, ManufacturerCode and ProductLine are used; other rows are
	 * ignored. A SQLException is swallowed, so the catalog still receives an empty manufacturer
	 * code, a null product code and a prefix built from them.
	 */
	public void loadCatalog(Catalog catalog, Statement statement) {
		String manufacturerCode = "";
		String productLine = null;
		try {
			ResultSet rs = DatabaseUtilites.executeQuery(statement,
					"select name, value from metadata", false);
			while (rs.next()) {
				String readName = rs.getString(1);
				String readValue = rs.getString(2);
				if (readName.equals("Name")) {
					catalog.setName(readValue);
				} else if (readName.equals("ManufacturerCode")) {
					manufacturerCode = readValue;
				} else if (readName.equals("ProductLine")) {
					productLine = readValue;
				}
			}
		} catch (SQLException e) {
			// nothing.
		}
		catalog.setManufacturerCode(manufacturerCode);
		catalog.setProduceCode(productLine);
		// The prefix joins the two codes with an underscore only when a product line was read:
		// manufacturer M1 with product line P2 gives M1_P2, while M1 with no ProductLine row gives
		// just M1.
		catalog.setPrefix(manufacturerCode + (productLine == null ? "" : "_" + productLine));
	}

	/**
	 * Each row sets one style value; an empty styleGroup marks a default style, any other group
	 * name stores the style under that group. Read errors are printed and the rows read before the
	 * error are kept.
	 */
	public void loadCatalogStyles(Statement statement) {
		try {
			ResultSet rs = DatabaseUtilites.executeQuery(statement, "select styleGroup, name, value from styles", false);
			while (rs.next()) {
				String group = rs.getString(1);
				CatalogStyles.Style style = CatalogStyles.Style.getStyle(rs.getString(2));
				String styleValue = rs.getString(3);
				// This identifies the default styles.
				if (group.isEmpty()) {
					CatalogStyles.addDefaultStyle(style, styleValue);
				} else {
					CatalogStyles.addStyle(group, style, styleValue);
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The catalog list is read first because the type, attribute-mapping and SIF-child loaders
	 * look their catalog up by the same name_created key. A SQLException from any step skips every
	 * later step, leaving the model partly loaded.
	 */
	public void loadCatalogAssociations(Statement statement, String databaseName) {
		try {
			Map<String, CatalogMapping> catalogs = new HashMap<String, CatalogMapping>();
			
			
			loadListOfCatalogs(statement, catalogs);
			loadTypeAssociations(statement, catalogs);
			loadAttributeMappings(statement, catalogs);
			// Unlike its neighbours this step does not use the catalogs map; it fills the world
			// alternate-name maps, or only records rows in validation mode.
			createAlternateAttributeMappings(statement, databaseName);
			loadPossibleSIFChildren(statement, catalogs);
			loadAssets(statement);
			loadLinkedSIFTypes(statement);
			// The finish map is written into the shared map returned by CatalogMapping.getUV3Map,
			// not into a single catalog's mapping.
			createUV3FinishMap(CatalogMapping.getUV3Map(), statement,databaseName);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads only the assets whose name column equals the database name, so each catalog known to
	 * Solution receives its own rows.
	 */
	public void loadLocalCatalogAssociations(Statement statement, String databaseName) {
		try {
			loadAssets(statement, databaseName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys are the catalog name, an underscore and the parsed Date's toString form, so the other
	 * loaders must parse their creation dates with the same yyyy-MM-dd pattern to rebuild a
	 * matching key. An unparseable date falls back to the current time, which is logged and still
	 * used in the key.
	 */
	private void loadListOfCatalogs(Statement statement,
			Map<String, CatalogMapping> catalogs) throws SQLException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ResultSet rs = DatabaseUtilites.executeQuery(statement, "select name, created from catalog", false);
		while (rs.next()) {
			String name = rs.getString(1);
			Date created;
			try {
				created = sdf.parse(rs.getString(2));
			} catch (ParseException e) {
				logger.error("Unable to parse date for catalog");
				created = new Date();
			}
			CatalogMapping catalog = Catalog.getCatalogMapping(name, created);
			// The map is local to loadCatalogAssociations, so catalogs are matched only within the
			// database being read.
			catalogs.put(name + "_" + created, catalog);
		}
	}

	/**
	 * Each row becomes a TypeAssociation attached to the catalog whose name and creation date
	 * match; rows with no matching catalog are logged and dropped.
	 */
	private void loadTypeAssociations(Statement statement,
			Map<String, CatalogMapping> catalogs) throws SQLException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ResultSet rs = DatabaseUtilites.executeQuery(statement,
				"select type_description, name, created, expired, catalog_type, option_code, priority from type_association",
				false);
		while (rs.next()) {
			String catType = rs.getString(1);
			String name = rs.getString(2);

			// Column 5 is catalog_type, resolved through CatalogOptionObject.Type.getType to the
			// association's type.
			String catTypeStr = rs.getString(5);
			String optionCode = rs.getString("option_code");
			int priority = rs.getInt("priority");

			Date expired = null;
			TypeAssociation type = new TypeAssociation(priority,catType, optionCode,
					CatalogOptionObject.Type.getType(catTypeStr));
			Date created;
			try {
				created = sdf.parse(rs.getString(3));
			} catch (ParseException e) {
				logger.error("Unable to parse creation date for Type Association");
				created = new Date();
			}
			try {
				String dateStr = rs.getString(4);
				// A null expiry column leaves expired null; a present but unparseable value is
				// logged and also leaves it null, so both cases store no expiry.
				expired = dateStr == null ? null : sdf.parse(dateStr);
			} catch (ParseException e) {
				logger.error("Unable to parse expiry date for Type Association");
			}
			type.setExpired(expired);

			CatalogMapping catalog = catalogs.get(name + "_" + created);
			if (catalog != null) {
				catalog.putTypeAssociation(type);
			} else {
				// The log resolves the type from type_description (catType), not from the
				// catalog_type column used to build the association.
				logger
						.error("No Catalog for Type Association. Desc: "
								+ catType
								+ " Type: "
								+ CatalogOptionObject.Type.getType(catType)
										.getId()
								+ " Association Will Never be Used!");
			}
		}
	}

	/**
	 * Each row becomes an AttributeMap filed under its catalog type in the matching catalog; NULL
	 * columns get the defaults described below before construction.
	 */
	private void loadAttributeMappings(Statement statement,
			Map<String, CatalogMapping> catalogs) throws SQLException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ResultSet rs = DatabaseUtilites.executeQuery(statement,
				"select attribute_name, reference_id, modifier, default_value, name, created, catalog_type, expired, class_name, priority from attribute_mapping",
				false);

		while (rs.next()) {
			String attrName = rs.getString(1);

			String refNum = rs.getString(2);
			// wasNull reports on the getString call just before it, so each null check must sit
			// directly after its own read.
			refNum = rs.wasNull() ? null : refNum;

			String modifier = rs.getString(3);
			// A NULL modifier becomes the wildcard text "%", and below a NULL default value
			// becomes the empty string; for example a row with both columns NULL yields modifier
			// "%" and default "".
			modifier = rs.wasNull() ? "%" : modifier;

			String defaultVal = rs.getString(4);
			defaultVal = rs.wasNull() ? "" : defaultVal;

			String name = rs.getString(5);
			String className = rs.getString(9);

			CatalogOptionObject.Type catType = CatalogOptionObject.Type
					.getType(rs.getString(7));
			Date expired = null;
			Date created;
			try {
				created = sdf.parse(rs.getString(6));
			} catch (ParseException e) {
				logger.error("Unable to parse creation date for Mapping");
				created = new Date();
			}
			try {
				String dateStr = rs.getString(8);
				expired = dateStr == null ? null : sdf.parse(dateStr);
			} catch (ParseException e) {
				logger.error("Unable to parse expiry date for Mapping");
			}
			
			// The priority column is read as text and parsed; a NULL or non-numeric value throws
			// NumberFormatException, which is not a SQLException and so passes out through
			// loadCatalogAssociations.
			int priority =  Integer.parseInt(rs.getString(10));
			AttributeMap mapping = new AttributeMap(attrName, refNum, modifier,
					defaultVal, catType, expired,className, priority);
			CatalogMapping catalog = catalogs.get(name + "_" + created);
			if (catalog != null) {
				catalog.addAttributeMap(catType, mapping);
			} else {
				logger.error("No Catalog for Attribute Mapping. ID: "
						+ attrName);
			}

		}
	}

	/**
	 * Each row describes a SIF child allowed under an option and type, with its child index and
	 * minimum and maximum counts, and is added to the matching catalog.
	 */
	private void loadPossibleSIFChildren(Statement statement,
			Map<String, CatalogMapping> catalogs) throws SQLException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ResultSet rs = DatabaseUtilites
				.executeQuery(
						statement,
						"select option_name, type_name, sif_child_name, name, created, expired, child_index, min_count, max_count from possible_sif_children",
						false);

		while (rs.next()) {

			String option = rs.getString(1);
			String type = rs.getString(2);
			String sifType = rs.getString(3);
			String name = rs.getString(4);

			Date created = null;
			
			int index = rs.getInt(7);
			int minCount = rs.getInt(8);
			int maxCount = rs.getInt(9);

			try {
				String dateStr = rs.getString(5);
				// When the creation column is NULL, created stays null and the lookup key becomes
				// the name followed by "_null", which matches no catalog read by
				// loadListOfCatalogs, so the row is dropped and logged.
				created = dateStr == null ? null : sdf.parse(rs.getString(5));
			} catch (ParseException e) {
				logger.error("Unable to parse creation date for PossibleSifChild");
				created = new Date();
			}
			// The expiry date is only validated, it is not passed on.
			try {
				String dateStr = rs.getString(6);
				if (dateStr != null) {
					sdf.parse(rs.getString(6));
				}
			} catch (ParseException e) {
				logger.error("Unable to parse expiry date for PossibleSifChild");
			}
			

			CatalogMapping catalog = catalogs.get(name + "_" + created);
			if (catalog != null) {
				// The two null arguments are passed as-is; only option, type, SIF child name and
				// the three integers come from the row.
				catalog.addPossibleSifChild(new PossibleSifChild(
					option, type, sifType, null, 
						null,minCount,maxCount,index));
			} else {
				logger
						.error("No Catalog for PossibleSifChild type_name["
								+ type + "] option_name[" + option
								+ "] sif_Child_Name[" + sifType
								+ "]. Data being droped");
			}

		}
	}

	/**
	 * Unfiltered form used by loadCatalogAssociations: every assets row is offered to its catalog.
	 */
	private void loadAssets(Statement statement) throws SQLException {
		loadAssets(statement, null);
	}

	/**
	 * The filter value is spliced into the SQL between quotes. Rows whose name is not a catalog in
	 * Solution.getCatalogs are skipped without a log entry.
	 */
	private void loadAssets(Statement statement, String filterName)
			throws SQLException {
		StringBuilder sb = new StringBuilder(
				"select asset2d, asset3d, sku, name from assets");
		if (filterName != null) {
			sb.append(" where name = '");
			sb.append(filterName);
			sb.append("'");
		}
		ResultSet rs = DatabaseUtilites
				.executeQuery(statement, sb.toString(), false);

		while (rs.next()) {
			String asset2d = rs.getString(1);
			String asset3d = rs.getString(2);

			String sku = rs.getString(3);
			String catalogName = rs.getString(4);

			Catalog catalog = Solution.getCatalogs().get(catalogName);
			if (catalog != null) {
				catalog.addAsset(sku, asset2d, asset3d);
			}
		}
	}

	/**
	 * Unfiltered form used by loadCatalogAssociations.
	 */
	private void loadLinkedSIFTypes(Statement statement) throws SQLException {
		loadLinkedSIFTypes(statement, null);
	}

	/**
	 * Each row links an option key (sku, type, option) in one catalog to a type in a sub-catalog.
	 * Blank sku or type_name values become null so the OptionKey treats them as absent; for
	 * example a sku of three spaces trims to empty and is stored as null.
	 */
	private void loadLinkedSIFTypes(Statement statement, String filterName)
			throws SQLException {
		StringBuilder sb = new StringBuilder(
				"select catalog_name, sku, type_name, option_name, sub_catalog_name, sub_type_name from linked_sif_children");
		if (filterName != null) {
			sb.append(" where catalog_name = '");
			sb.append(filterName);
			sb.append("'");
		}
		ResultSet rs = DatabaseUtilites
				.executeQuery(statement, sb.toString(), false);

		while (rs.next()) {
			String catalogName = rs.getString("catalog_name");

			String sku = rs.getString("sku");
			sku = sku.trim().isEmpty() ? null : sku;

			String typeName = rs.getString("type_name");
			typeName = typeName.trim().isEmpty() ? null : typeName;
			String optionName = rs.getString("option_name");

			String subCatalogName = rs.getString("sub_catalog_name");
			String subTypeName = rs.getString("sub_type_name");

			Catalog catalog = Solution.getCatalogs().get(catalogName);
			if (catalog != null) {
				OptionKey key = new OptionKey(sku, typeName, optionName);
				catalog.createTypeLink(key, new LinkedType(subCatalogName,
						subTypeName));
			}
		}
	}

	/**
	 * Searches each required database in order and returns the first matching row's 2D and 3D
	 * asset names; when no database has a row, the result is a two-element array of nulls. The sku
	 * match is case-insensitive through lower() on both sides, while the name must equal the
	 * prefix exactly. The finally block returns the leased statement even when the method returns
	 * from inside the loop.
	 */
	public final static String[] getPartAssets(ConnectionManager parentManager,
			String prefix, String sku) {
		String[] assets = new String[2];
		ConnectionManager manager = Solution.getDatabaseConnectionManager();
		PreparedStatement stat = null;
		List<String> dbs = CatalogManager.getRequiredDatabases(EnvironmentUtilities
				.getAllDefinedCatalogNames());

		for (String database : dbs) {
			try {
				stat = manager.leasePreparedStatement(database,
						"SELECT asset2d, asset3d FROM assets where lower(sku) = lower(?) and name = ?");
				stat.setString(1, sku);
				stat.setString(2, prefix);
				ResultSet rs = stat.executeQuery();
				
				while (rs.next()) {
					String asset2d = rs.getString(1);
					String asset3d = rs.getString(2);
					return new String[] { asset2d, asset3d };
				}

			} catch (SQLException e) {
				logger.error("Failed to load assets for " + prefix + " " + sku, e);
			} finally {
				if (stat != null) {
					manager.returnStatement(database, stat);
				}
			}
		}
		return assets;
	}

	/**
	 * Gathers shape-name to alternate-name pairs for one model and part from every required
	 * database. Matching names are the empty string, the catalog, and catalog_type, so a catalog C
	 * with type T searches "", "C" and "C_T", and the placeholder list grows to "?,?,?". A type is
	 * ignored when catalog is null. The map stays null when no row matches, and later databases
	 * overwrite earlier pairs for the same shape name.
	 */
	public final static Map<String, String> getAlternateShapeName(
			String catalog, String type, PartModelPair pair) {
		ConnectionManager manager = Solution.getDatabaseConnectionManager();
		PreparedStatement stat = null;
		Map<String, String> map = null;
		List<String> dbs = CatalogManager.getRequiredDatabases(EnvironmentUtilities
				.getAllDefinedCatalogNames());

		List<String> nameList = new ArrayList<String>();
		nameList.add("");
		if (catalog != null) {
			nameList.add(catalog);
			if (type != null) {
				nameList.add(catalog + "_" + type);
			}
		}
		// One placeholder is written for each entry in nameList, so the parameter loop below binds
		// exactly as many values as the SQL expects.
		StringBuilder placeholders = new StringBuilder("?");
		for (int i = 1; i < nameList.size(); i++) {
			placeholders.append(",?");
		}
		// Only used in the error log text; the query binds the list entries one by one.
		String names = nameList.toString();

		for (String database : dbs) {
			try {
				stat = manager.leasePreparedStatement(database,
						"SELECT shape_name, alternate_name FROM alternate_shape_name where model_name = ?"
								+ " and sku = ? and name in (" + placeholders + ")");
				int index = 1;
				// String.valueOf turns a null model name or part number into the text "null",
				// which is then compared literally.
				stat.setString(index++, String.valueOf(pair.getModelName()));
				stat.setString(index++, String.valueOf(pair.getPartNumber()));
				for (String name : nameList) {
					stat.setString(index++, name);
				}
				ResultSet rs = stat.executeQuery();
				while (rs.next()) {
					String shapeName = rs.getString(1);
					String altName = rs.getString(2);
					if (map == null) {
						map = new HashMap<String, String>();
					}
					map.put(shapeName, altName);
				}

			} catch (SQLException e) {
				logger
						.error("SQL Exception looking for Alternate Shape Name: Catalog ["
								+ names
								+ "] Model Name: "
								+ pair, e);
			} finally {
				if (stat != null) {
					manager.returnStatement(database, stat);
				}
			}
		}
		return map;
	}
	
	/**
	 * The file name is compared in upper case. FileNameCaseChecker reports per database whether
	 * stored names are already upper case, so the plain comparison is used there and
	 * upper(file_name) elsewhere. Candidate names are the prefix, prefix_type and
	 * prefix_optionCode, and a missing type or option code binds "" in its place. The first row of
	 * the first database that has one is returned; a null prefix or no match returns null.
	 */
	public final static Point3f getSVGInsertionPoint(String prefix, String type,
			String optionCode, String fileName) {
		String fileNameUpper = fileName.toUpperCase();
		ConnectionManager manager = Solution.getDatabaseConnectionManager();
		PreparedStatement ps = null;
		Point3f basePoint = null;
		if (prefix != null) {
			List<String> dbs = CatalogManager.getRequiredDatabases(EnvironmentUtilities
			.getAllDefinedCatalogNames(),prefix);
			for (String database : dbs) {
				
				try {
					FileNameCaseChecker checker = FileNameCaseChecker.getBasePointInstance();
					if(checker.isAllUpperCase(database)) {
						ps = manager.leasePreparedStatement(database,
							"SELECT insertion_point FROM base_point where file_name = ? and name in (?,?,?)");
					} else {
						ps = manager.leasePreparedStatement(database,
						"SELECT insertion_point FROM base_point where upper(file_name) = ? and name in (?,?,?)");
					}
		
					ps.setString(1, fileNameUpper);
					ps.setString(2, prefix);
					ps.setString(3, type == null ? "" : prefix + "_" + type);
					ps.setString(4, optionCode == null ? ""  : prefix + "_" + optionCode);
		
					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						String ptStr = rs.getString(1);
						// insertion_point holds three comma-separated floats; for example
						// "1.5,0,2" becomes Point3f(1.5, 0, 2). Fewer than three parts throws
						// ArrayIndexOutOfBoundsException, which neither catch clause handles.
						String[] strs = ptStr.split(",");
						basePoint = new Point3f(Float.parseFloat(strs[0]), Float
								.parseFloat(strs[1]), Float.parseFloat(strs[2]));
						return basePoint;
					}
		
				} catch (SQLException | DatabaseException e) {
					logger
							.error("Failed to load insertion point for " + prefix + " " + type + " "
									+ optionCode + " " + fileNameUpper, e);
				} finally {
					if (ps != null) {
						manager.returnStatement(database, ps);
					}
				}
			}
		}
		return basePoint;
	}
	
	

	/**
	 * Same lookup rules as getSVGInsertionPoint, but every matching row from every required
	 * database is appended, in query order, to one list. The result is null rather than empty when
	 * nothing matches or the prefix is null.
	 */
	public final static List<Point3f> getSVGSnapPoints(String prefix, String type,
			String optionCode, String fileName) {
		String catalogFilter = prefix;
		String fileNameUpper = fileName.toUpperCase();
		ConnectionManager manager = Solution.getDatabaseConnectionManager();
		PreparedStatement ps = null;
		List<Point3f> sPs = null;
		if (catalogFilter != null) {
			List<String> dbs = CatalogManager.getRequiredDatabases(EnvironmentUtilities
					.getAllDefinedCatalogNames(),catalogFilter);
			for (String database : dbs) {
				try {
					FileNameCaseChecker checker = FileNameCaseChecker.getSnapPointInstance();
					if(checker.isAllUpperCase(database)) {
						ps = manager
								.leasePreparedStatement(
										database,
										"SELECT snap_point FROM snap_point where file_name = ? "
												+ "and name in (?,?,?)");
					} else {
						ps = manager
						.leasePreparedStatement(
								database,
								"SELECT snap_point FROM snap_point where upper(file_name) = ? "
										+ "and name in (?,?,?)");
					}

					ps.setString(1, fileNameUpper);
					ps.setString(2, prefix);
					
					
					ps.setString(3, type == null ? "" : prefix + "_" + type);
					ps.setString(4, optionCode == null ? ""  : prefix + "_" + optionCode);
					
					

					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						String ptStr = rs.getString(1);
						// Each snap_point value is split on commas into x, y and z in that order,
						// exactly as for insertion points.
						String[] strs = ptStr.split(",");
						Point3f point = new Point3f(Float.parseFloat(strs[0]),
								Float.parseFloat(strs[1]), Float
										.parseFloat(strs[2]));
						if (sPs == null) {
							sPs = new LinkedList<Point3f>();
						}
						sPs.add(point);
					}

				} catch (SQLException | DatabaseException e) {
					logger
							.error("Failed to load snap points point for " + prefix + " " + type + " "
									+ optionCode + " " + fileNameUpper, e);
				} finally {
					if (ps != null) {
						manager.returnStatement(database, ps);
					}
				}
			}
		}
		return sPs;
	}
	/**
	 * Row count of possible_required_types, used only to size the progress bar; the query always
	 * returns one row, so the unchecked next is safe for a table that exists.
	 */
	private final int getTotalPossibleRequiredTypes(
			Statement statement) throws SQLException {
		String statement2 = "SELECT count(*) as c FROM possible_required_types";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, statement2,
				debug);
		rs.next();
		return rs.getInt(1);
	}
	
	/**
	 * Creates the finish mapping for all of the UV3 tracks. The UV3 = SIF map. Also ASSOCIATES ALL OF THE TEXTURES AND DEFAULT COLORS TO THE SIF. Throws SQLException.
	 */
	public void createUV3FinishMap(Map<String,SortedSet<UV3Map>> uv3FinishMap, Statement statement, String dbName)
			throws SQLException {
		// A missing finish_map table is not an error; the method simply loads nothing for this
		// database.
		if(!tableExists(statement,dbName,"finish_map")) {
			return;
		}
		boolean hasTextureColumn = false;
		String statement2 = "select * from finish_map";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, statement2,
				debug);
		
		ResultSetMetaData meta = rs.getMetaData();
		// A result with more than six columns is taken to include defaultTexture; with six or
		// fewer, the texture lookup is skipped and every row counts as having no default texture.
		if (meta.getColumnCount() > 6) {
			hasTextureColumn = true;
		}
		
		while (rs.next()) {
			
			String uv3Track = rs.getString("uv3");
			String sifTrack = rs.getString("sif");
			int priority = rs.getInt("priority");
			int instance = rs.getInt("instance");
			String finishPath = rs.getString("path");
			
			
			if(tableValdiationMap != null) {
				DatabaseTableReplication value = tableValdiationMap.get("finish_map");
				// In validation mode the key is uv3, sif, priority and instance joined by commas,
				// and no UV3Map is built.
				value.addRecord(dbName, uv3Track + "," + sifTrack +"," + priority+"," + instance, databaseIntegrityErrors);
			} else {
				boolean defaultColorIsNull = 	rs.getObject("defaultColor") == null;
				boolean defaultTrackTextureIsNull = true;
				if (hasTextureColumn) {
					defaultTrackTextureIsNull = rs.getObject("defaultTexture") == null;
				}
				
				// Rows are grouped per UV3 track in a TreeSet, so each set is kept in UV3Map's
				// natural order.
				SortedSet<UV3Map> set = uv3FinishMap.get(uv3Track);
				if(set == null) {
					set = new TreeSet<UV3Map>();
					uv3FinishMap.put(uv3Track,set);
				}
				
				
				UV3Map uv3 = new UV3Map(sifTrack, finishPath, priority,
						instance);
				if(!defaultColorIsNull) {
				int ca = rs.getInt("defaultColor");
				// ca << 8 >> 8 keeps the low 24 bits of the stored colour and the OR on the next
				// line forces the top byte to 255, giving an opaque RGB value. The top byte of ca
				// is inverted into the alpha: for ca 0x40FF0000 the colour is pure red, the stored
				// byte 0x40 is 64, alpha becomes 191, and setAlpha receives about 0.749. A stored
				// top byte of 0 therefore means fully opaque.
				int colorInt = ca << 8 >> 8;
				colorInt = 255 << 24  | colorInt;
				int alpha = (ca >> 24) & 255;
				alpha = 255 - alpha;
				uv3.setDefaultColor(new Color(colorInt));
				uv3.setAlpha(alpha/255f);
				}
				if(!defaultTrackTextureIsNull) {
					// Surrounding whitespace is dropped, and a value that is empty after trimming
					// leaves the default texture unset.
					String defaultTexture = rs.getString("defaultTexture").trim();
					if(defaultTexture.length() > 0) {
						uv3.setDefaultTexture(defaultTexture);
					}
				}
				// add returns false when an element equal under UV3Map's ordering already exists;
				// removing it and adding the new one makes the row read last replace the earlier
				// entry.
				if(!set.add(uv3)) {
					set.remove(uv3);
					set.add(uv3);
				}
			}
		}
	}

	/**
	 * Each alternate name is registered both under the raw attribute name and under a form with
	 * spaces turned to underscores and upper-cased; for example "Seat Height" is also stored as
	 * "SEAT_HEIGHT". The reverse map lists both forms under the alternate name, so repeated rows
	 * append repeated entries.
	 */
	public void createAlternateAttributeMappings(Statement statement,
			String dbName) throws SQLException {
		String statement2 = "select attribute_name, alternate_name from alternate_attribute_name";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, statement2,
				false);

		while (rs.next()) {
			String oldName = rs.getString(1);
			String newName = rs.getString(2);
			if(tableValdiationMap != null) {
				DatabaseTableReplication value = tableValdiationMap.get("alternate_attribute_name");
				value.addRecord(dbName, oldName + "," + newName, databaseIntegrityErrors);
			} else {
				Solution.getWorldAlternateAttributeNames().put(
						oldName.replace(' ', '_').toUpperCase(), newName);
				Solution.getWorldAlternateAttributeNames().put(oldName, newName);
				// Adds data for reverse AttributeProxy lookups
				@SuppressWarnings("unchecked")
				Collection<String> col = Solution
						.getWorldAlternateNamesToAttributeID().get(newName);
				if (col == null) {
					col = new LinkedList<String>();
					Solution.getWorldAlternateNamesToAttributeID().put(newName,
							col);
				}
				col.add(oldName);
				col.add(oldName.replace(' ', '_').toUpperCase());
			}
		}
	}

	/**
	 * Builds one AlternateAttributeValue per row and hands it to Solution; in validation mode the
	 * key is priority, attribute name and attribute value.
	 */
	public void createAlternateAttributeValueMappings(Statement statement,
			String dbName) throws SQLException {
		String statement2 = "select priority, attribute_name, attribute_value, modifier, alternate_value from alternate_attribute_value";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, statement2,
				false);

		while (rs.next()) {
			int priority = 0;
			String priorityStr = rs.getString(1);
			String attrName = rs.getString(2);
			String attrValue = rs.getString(3);
			String modifier = rs.getString(4);
			String alternateValue = rs.getString(5);
			
			if(tableValdiationMap != null) {
				DatabaseTableReplication value = tableValdiationMap.get("alternate_attribute_value");
				value.addRecord(dbName, priorityStr + "," + attrName +"," + attrValue, databaseIntegrityErrors);
			} else {
				// An unparseable priority only prints a stack trace, and the value is then built
				// with priority 0.
				try {
					priority = Integer.parseInt(priorityStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				AlternateAttributeValue val = new AlternateAttributeValue(
						priority, attrName, attrValue, modifier, alternateValue);
				Solution.addAlternateAttributeValues(val);
			}
		}
	}

	/**
	 * Creates the PossibleRequiredTypesHashMap
	 */
	public void createPossibleRequiredTypesHashMap(
			HashMap<String, HashMap<PossibleRequiredType, PossibleRequiredType>> prt,
			Statement statement, String databaseName) throws SQLException {
		try {
			String s = "Loading Data - "
					+ IceBoxApp.getDatabaseAlias(databaseName);
			
			// The progress maximum is the row count divided by 1000, so a table of 2500 rows gives
			// a bar of 2 steps.
			IceProgressManager.startProgressStatus(s + " - Finish Map", getTotalPossibleRequiredTypes(statement) / 1000,
					IceProgressManager.ICEProgressStatusOwnerID.DB_READ);

			String statement2 = "select option_id, type_id, lw_type_id, child, min_value, max_value from possible_required_types";
			ResultSet rs = DatabaseUtilites.executeQuery(statement, statement2,
					debug);
			int count = 0;
			while (rs.next()) {
				String optionID = DatabaseUtilites.decode(rs,
						"option_id");
				String typeID = DatabaseUtilites.decode(rs,
						"type_id");
				String lwTypeID = DatabaseUtilites.decode(rs,
						"lw_type_id");
				int index = Integer.parseInt(DatabaseUtilites.decode(rs,
						"child"));
				int min = Integer.parseInt(DatabaseUtilites.decode(rs,
						"min_value"));
				int max = Integer.parseInt(DatabaseUtilites.decode(rs,
						"max_value"));
				
				if(tableValdiationMap != null) {
					DatabaseTableReplication value = tableValdiationMap.get("possible_required_types");
					value.addRecord(databaseName, (optionID + "," + typeID + "," + lwTypeID), databaseIntegrityErrors);
					// The dependency sets record which database references each lightweight type,
					// option and type id, for cross-database reference checks.
					DatabasesDependencyCheck.POSSIBLE_REQUIRED_TYPES_TABLE_LW_TYPE_ID.add(lwTypeID, databaseName);
					DatabasesDependencyCheck.POSSIBLE_REQUIRED_TYPES_TABLE_OPTION_ID.add(optionID, databaseName);
					DatabasesDependencyCheck.POSSIBLE_REQUIRED_TYPES_TABLE_TYPE_ID.add(typeID, databaseName);
				} else {
					PossibleRequiredType possibleRequiredType = new PossibleRequiredType(
						optionID, typeID, lwTypeID, min, max, index);
					HashMap<PossibleRequiredType, PossibleRequiredType> map = prt
							.get(optionID);
					if (map == null) {
						map = new HashMap<PossibleRequiredType, PossibleRequiredType>();
						prt.put(optionID, map);
					}
					map.put(possibleRequiredType, possibleRequiredType);
					count++;
					count++;
					// count advances by two per stored row, so an update is sent every 500 rows,
					// carrying count/1000.
					if((count % 1000 == 0)) {
						IceProgressManager.updateProgressStatus(count/1000, IceProgressManager.ICEProgressStatusOwnerID.DB_READ);
					}
				}
			}
			
		} finally {
			IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DB_READ);
		}
	}

	/**
	 * Counts type and possible-option pairs, so a type with three possible options contributes
	 * three; this only sizes the progress bar of createTypeObjectHashMap.
	 */
	private final int getTotalTypes(Statement statement) throws SQLException {
		String statement2 = "SELECT count(*) as c FROM types tobj, possible_options po WHERE tobj.type_id = po.type_id";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, statement2,
				debug);
		rs.next();
		return rs.getInt(1);
	}

	/**
	 * Marks every type false, then flips those with at least one possible option to true, and
	 * traces the rest. It reports only; no type is removed.
	 */
	private final void verifyTypes(Statement statement) throws SQLException {
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		String statement1 = "SELECT distinct(type_id) FROM types";
		ResultSet s1 = DatabaseUtilites.executeQuery(statement, statement1,
				debug);
		while (s1.next()) {
			map.put(DatabaseUtilites.decode(s1, 1), false);
		}

		String statement2 = "SELECT distinct(tobj.type_id) as type_id FROM types tobj, possible_options po WHERE tobj.type_id = po.type_id";
		ResultSet s2 = DatabaseUtilites.executeQuery(statement, statement2,
				debug);
		while (s2.next()) {
			map.put(DatabaseUtilites.decode(s2, 1), true);
		}
		for (String typeId : map.keySet())
			if (!map.get(typeId)) {
				logger.trace("Type: " + typeId + " has no possible options.");
			}
	}

	/**
	 * Reads the TypeObjects from the types table, keyed by type id.
	 */
	private final Map<String, TypeObject> getTypes(Statement statement,
			String dbName) throws SQLException {
		Map<String, TypeObject> map = new HashMap<String, TypeObject>();
		String statement4 = "SELECT type_id, description, class_name FROM types";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, statement4,
				debug);
		while (rs.next()) {
			String typeID = DatabaseUtilites.decode(rs, 1);
			String description = DatabaseUtilites.decode(rs, 2);
			String className = DatabaseUtilites.decode(rs, 3);
			if(tableValdiationMap != null) {
				tableValdiationMap.get("types").addRecord(dbName,  typeID, databaseIntegrityErrors);
				DatabasesDependencyCheck.TYPES_TABLE_CLASS_NAMES.add(className, dbName);
				DatabasesDependencyCheck.TYPES_TABLE_TYPE_ID.add(typeID, dbName);
			} else {
			// The type starts with no options and an empty order vector; createTypeObjectHashMap
			// fills both later from possible_options.
			TypeObject type = new TypeObject(typeID, description,
					new OptionObject[0], new Vector<Float>(), className);
			Class typeClass = type.getEntityClass();
			if (typeClass != null) {
				if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
					type.setDatabaseIndex(Solution.getDBIndex(dbName));
				}
				map.put(typeID, type);
			}
			}
			
		}
		return map;
	}

	/**
	 * Reads the sorted priority list of each type, keyed by type id.
	 */
	private final Map<String, SortedSet<Priority>> getTypePriorities(
			Statement statement, String dbName) throws SQLException {
		Map<String, SortedSet<Priority>> map = new HashMap<String, SortedSet<Priority>>();
		String statement3 = "SELECT type_id, attribute_id, priority, filtersPossOptions FROM priorities";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, statement3,
				debug);
		while (rs.next()) {
			String typeID = DatabaseUtilites.decode(rs, 1);
			String attrID = DatabaseUtilites.decode(rs, 2);
			int priority = rs.getInt(3);
			int fpo = rs.getInt(4);
			
			if(tableValdiationMap != null) {
				tableValdiationMap.get("priorities").addRecord(dbName,  typeID + "," + attrID, databaseIntegrityErrors);
				DatabasesDependencyCheck.PRIORITIES_TABLE_ATTRIBUTE_ID.add(attrID, dbName);
				DatabasesDependencyCheck.PRIORITIES_TABLE_TYPE_ID.add(typeID, dbName);
			} else {
			Priority p = new Priority(attrID, fpo, priority);
			SortedSet<Priority> set = map.get(typeID);
			if (set == null) {
				set = new TreeSet<Priority>();
				map.put(typeID, set);
			}
			if (!set.add(p)) {
				logger.trace("Duplicate priority entiry for type " + typeID
						+ ". " + priority + " - " + attrID + " "
						+ (fpo == 0 ? "" : "(FilterPossibleOptions)"));
			}
			}
		}
		return map;
	}

	/**
	 * Reads the sorted possible options of each type, keyed by type id.
	 */
	private final Map<String, SortedSet<PossibleOption>> getPossibleOptions(
			Statement statement, String dbName) throws SQLException {
		Map<String, SortedSet<PossibleOption>> map = new HashMap<String, SortedSet<PossibleOption>>();
		String statement5 = "SELECT type_id, option_id, option_order FROM possible_options";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, statement5,
				debug);
		while (rs.next()) {
			String typeID = DatabaseUtilites.decode(rs, 1);
			String optID = DatabaseUtilites.decode(rs, 2);
			float order = rs.getFloat(3);
			
			if(tableValdiationMap != null) {
				tableValdiationMap.get("possible_options").addRecord(dbName,  typeID + "," + optID, databaseIntegrityErrors);
				DatabasesDependencyCheck.POSSIBLE_OPTIONS_TABLE_OPTION_ID.add(optID, dbName);
				DatabasesDependencyCheck.POSSIBLE_OPTIONS_TABLE_TYPE_ID.add(typeID, dbName);
			} else {
			OptionObject option = Solution.getWorldOptions()
					.get(optID);
			if (option == null) {
				logger.trace("Invalid reference for possible option (" + order
						+ " - " + optID + ")" + " for type (" + typeID + ")");
				continue;
			}
			SortedSet<PossibleOption> set = map.get(typeID);
			if (set == null) {
				set = new TreeSet<PossibleOption>();
				map.put(typeID, set);
			}
			if (!set.add(new PossibleOption(option, order))) {
				logger.trace("Duplicate possible option for type " + typeID
						+ ". (" + order + " - " + optID + ")");
			}
			}
		}
		return map;
	}

	/**
	 * Creates the TypeObjectHashMap
	 */
	public void createTypeObjectHashMap(HashMap<String, TypeObject> tobjhm,
			Statement statement, String dbName) throws SQLException {
		String s = "Loading Data - " + IceBoxApp.getDatabaseAlias(dbName);
		int total = getTotalTypes(statement);
		IceProgressManager.startProgressStatus(s + " - Types", total,
				IceProgressManager.ICEProgressStatusOwnerID.DB_READ);

		verifyTypes(statement);

		Map<String, TypeObject> typeMap = getTypes(statement, dbName);

		Map<String, SortedSet<Priority>> pMap = getTypePriorities(statement,
				dbName);
		for (TypeObject o : typeMap.values()) {
			SortedSet<Priority> set = pMap.get(o.getId());
			if (set != null) {
				// toArray on the sorted set keeps the TreeSet order, so the priority array is
				// already ordered.
				Priority[] pL = set.toArray(new Priority[0]);
				o.setPriorityList(pL);
			}
		}

		Map<String, SortedSet<PossibleOption>> poMap = getPossibleOptions(
				statement, dbName);
		int counter = 0;
		for (TypeObject type : typeMap.values()) {
			SortedSet<PossibleOption> set = poMap.get(type.getId());
			// Types with no possible options keep the empty arrays set by getTypes.
			if (set == null) {
				continue;
			}
			// options and orderVector are parallel: position i of each describes the same possible
			// option, in the set's sorted order.
			OptionObject[] options = new OptionObject[set.size()];
			Vector<Float> orderVector = new Vector<Float>();
			int count = 0;
			for (PossibleOption o : set) {
				options[count++] = o.getOption();
				orderVector.add(o.getOrder());
			}
			type.setPossibleOptions(options, orderVector);
			
			IceProgressManager.updateProgressStatus(counter++, IceProgressManager.ICEProgressStatusOwnerID.DB_READ);
		}
		
		
		// Default options are resolved with Solution.optionObjectByName and added in their sorted
		// priority order.
		Map<String, SortedSet<PossibleOption>> doMap = getDefaultOptions(
				statement, dbName);
		for (TypeObject type : typeMap.values()) {
			SortedSet<PossibleOption> set = doMap.get(type.getId());
			if (set == null) {
				continue;
			}
			for (PossibleOption option : set) {
				type.addToDefaultOptions(option.getOption(), (option.getOrder()));
			}
		}

		// Types are copied into tobjhm only after all steps, and an id already in tobjhm from an
		// earlier database is replaced.
		for (TypeObject o : typeMap.values()) {
			tobjhm.put(o.getId(), o);
		}
	}

	/**
	 * Reads alternative_default_options into sorted sets per type; options that cannot be resolved
	 * are traced and skipped, and duplicates under PossibleOption's ordering are silently not
	 * added.
	 */
	private final Map<String, SortedSet<PossibleOption>> getDefaultOptions(
			Statement statement, String dbName) throws SQLException {
		Map<String, SortedSet<PossibleOption>> map = new HashMap<String, SortedSet<PossibleOption>>();
		String statement5 = "SELECT type_id, option_id, priority FROM alternative_default_options";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, statement5,
				debug);
		while (rs.next()) {

			String typeID = DatabaseUtilites.decode(rs, 1);
			String optID = DatabaseUtilites.decode(rs, 2);
			float priority = rs.getFloat(3);
			
			if(tableValdiationMap != null) {
				tableValdiationMap.get("alternative_default_options").addRecord(dbName,  typeID + "," + optID + "," + priority, databaseIntegrityErrors);
				DatabasesDependencyCheck.ALTERNATIVE_DEFAULT_OPTIONS_TABLE_OPTION_ID.add(optID, dbName);
				DatabasesDependencyCheck.ALTERNATIVE_DEFAULT_OPTIONS_TABLE_TYPE_ID.add(typeID, dbName);
			} else {
			OptionObject option = Solution.optionObjectByName(optID);
			if (option == null) {
				logger.trace("Invalid reference to option id " + optID
						+ " from alternative default in type " + typeID);
				continue;
			}
			SortedSet<PossibleOption> set = map.get(typeID);
			if (set == null) {
				set = new TreeSet<PossibleOption>();
				map.put(typeID, set);
			}
			set.add(new PossibleOption(option, priority));
			}
		}
		return map;
	}

	/**
	 * Casts each element in order into a new array of the same length; an element that is not a
	 * String throws ClassCastException.
	 */
	private String[] convertObjArrayToStrArray(Object[] obj) {
		String[] stubStr = new String[obj.length];

		for (int it = 0; it < obj.length; it++) {
			stubStr[it] = (String) obj[it];
		}
		return stubStr;
	}

	/**
	 * Rows are ordered by option_id and then lw_type_id, so each option receives its required
	 * child types in that order. Options not in owom are written to the error log instead.
	 */
	public void addRequiredTypesToOptions(
			HashMap<String, OptionObject> owom, Statement statement, String dbName) throws SQLException {
		String statement6 = "SELECT option_id, lw_type_id, min_count, max_count, child_index FROM required_types ORDER BY option_id, lw_type_id ASC";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, statement6,
				debug);
		while (rs.next()) {
			String optionID = DatabaseUtilites.decode(rs, "option_id");
			OptionObject option = owom.get(optionID);
			String lwtypeID = DatabaseUtilites.decode(rs, "lw_type_id");
			String minCount = rs.getString("min_count");
			String maxCount = rs.getString("max_count");
			
			if(tableValdiationMap != null) {
				tableValdiationMap.get("required_types").addRecord(dbName,  lwtypeID + "," + optionID, databaseIntegrityErrors);
				DatabasesDependencyCheck.REQUIRED_TYPES_TABLE_LW_TYPE_ID.add(lwtypeID, dbName);
				DatabasesDependencyCheck.REQUIRED_TYPES_TABLE_OPTION_ID.add(optionID, dbName);
			} else {
			// An empty count means no limit given and becomes -1; for example min "" and max "4"
			// give min -1 and max 4. A non-numeric count throws NumberFormatException.
			int min = Integer
					.parseInt(minCount.equals("") ? "-1" : minCount);
			int max = Integer
					.parseInt(maxCount.equals("") ? "-1" : maxCount);
			int index = Integer.parseInt(rs.getString("child_index"));
			
			
			if (option != null) {

				RequiredChildTypeContainer comp = new RequiredChildTypeContainer(
						lwtypeID, min, max, index);

				if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
					comp.setDatabaseIndex(Solution.getDBIndex(dbName));
				}
				
				// The new container is appended to the vector that the option returns from
				// getTypeKeyList.
				Vector<RequiredChildTypeContainer> v = option
						.getTypeKeyList();
				v.add(comp);
			} else {
				writeErrorLog(
						2,
						"",
						"addRequiredTypesToOptions",
						"Required Types table contains an option '"
								+ optionID
								+ "' which is not contained in the world options. "
								+ "LWTypeID is " + lwtypeID);
			}
			}
		}
	}

	/**
	 * Adds each group id to its option's snap data groups; every option id in option_group_link
	 * must be present in owom in load mode.
	 */
	private final void loadGroups(Statement statement,
			HashMap<String, OptionObject> owom, String dbName) throws SQLException {
		String statement6 = "SELECT option_id, group_id FROM option_group_link";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, statement6,
				debug);
		while (rs.next()) {
			String optID = DatabaseUtilites.decode(rs, 1);
			String groupID = DatabaseUtilites.decode(rs, 2);
			OptionObject option = owom.get(optID);
			if(tableValdiationMap != null) {
				tableValdiationMap.get("option_group_link").addRecord(dbName,  optID + "," + groupID, databaseIntegrityErrors);
				DatabasesDependencyCheck.OPTION_GROUP_LINK_TABLE_GROUP_ID.add(groupID, dbName);
				DatabasesDependencyCheck.OPTION_GROUP_LINK_TABLE_OPTION_ID.add(optID, dbName);
			} else {
				option.addSnapDataGroup(groupID);
			}
		}
	}

	/**
	 * Runs the option link loaders in a fixed order. The trigger and finish-mapping loaders catch
	 * their own SQLExceptions, so a missing table there does not stop the others, while a failure
	 * in loadGroups propagates to the caller.
	 */
	private final void linkOptions(Statement statement, String dbName,
			HashMap<String, OptionObject> optionMap) throws SQLException {
		createTriggerAttributesForAllOptions(statement, dbName, optionMap);
		createTriggerPointsForAllOptions(statement, dbName, optionMap);
		createTriggerLinesForAllOptions(statement, dbName, optionMap);
		loadGroups(statement, optionMap, dbName);
		createASEMappingForAllFinishOptions(statement, optionMap, dbName);
	}

	/**
	 * Every option and attribute proxy must already be loaded: rows for unknown options are logged
	 * and skipped, and rows whose proxy is missing or has no attribute class are logged and
	 * dropped.
	 */
	private final void populateAttributes(Statement statement,
			Map<String, OptionObject> map, String dbName)
			throws SQLException {
		String s = "Loading Data - " + IceBoxApp.getDatabaseAlias(dbName);
		int total = getTotalAttributes(statement);
		IceProgressManager.startProgressStatus(s + " - Attributes", total, IceProgressManager.ICEProgressStatusOwnerID.DB_READ);
		String statement9 = "SELECT option_id, attribute_id, reference_option, value FROM attributes";
		ResultSet rs6 = DatabaseUtilites.executeQuery(statement, statement9,
				debug);
		int count = 0;
		while (rs6.next()) {
			String optID = DatabaseUtilites.decode(rs6, 1);
			OptionObject opt = map.get(optID);
			String id = DatabaseUtilites.decode(rs6, 2);
			String ref = DatabaseUtilites.decode(rs6, 3);
			if ("Starline_ADHS1000POLYSHIM18".equals(optID) && "NutsAndBoltsQuantityExpression".equals(id)) {
				System.err.println("");
			}
			String value = DatabaseUtilites.decode(rs6, 4);
			if(tableValdiationMap != null) {
				tableValdiationMap.get("attributes").addRecord(dbName,  id + "," + optID + "," + ref, databaseIntegrityErrors);
				DatabasesDependencyCheck.ATTRIBUTE_TABLE_ATTRIBUTE_ID.add(id, dbName);
				DatabasesDependencyCheck.ATTRIBUTE_TABLE_OPTION_ID.add(optID, dbName);
			} else {

				if (opt == null) {
					logger.error("Option " + DatabaseUtilites.decode(rs6, 1) + 
							" does not exist for attribute "
							+ id + "' in any database");
					continue;
				}
				AttributeProxy proxy = Solution.attributeProxyByName(id);
				if (proxy == null) {
					logger.error("Attribute proxy does not exist: " + id
							+ ". Attribute will not be loaded to option '" + opt.getId() + "'. Database: " + dbName);
				} else {
					if (proxy.getAttributeClass() == null) {
						logger.error("Attribute proxy (" + id
								+ " exists without attribute class");
					} else {
						Class attributeClass = proxy.getAttributeClass();
						// If the attributeID is a lookup ID
						
						if (proxy.isFlagSet("is_lookup")) {
							Attribute attribute = Attribute
									.createAttributeObject(attributeClass, id,
											value);
							if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
								attribute.setDatabaseIndex(Solution
										.getDBIndex(dbName));
							}
							opt.addLookUpAttribute(attribute, ref);
						} else {
							// Otherwise load it into the attribute map
							Attribute attribute = AttributePool.getInstance()
									.get(attributeClass, id, value);
							if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
								attribute.setDatabaseIndex(Solution
										.getDBIndex(dbName));
							}
							opt.addAttribute(attribute);
						}
					}
				}
				IceProgressManager.updateProgressStatus(count++, IceProgressManager.ICEProgressStatusOwnerID.DB_READ);
			}
		}
	}

	/**
	 * Row count of options, used only to size the progress bar.
	 */
	private final int getTotalOptions(Statement statement) throws SQLException {
		String statement8 = "SELECT count(*) as c FROM options";
		ResultSet rs6 = DatabaseUtilites.executeQuery(statement, statement8,
				debug);
		rs6.next();
		return rs6.getInt(1);
	}

	/**
	 * Row count of attributes, used only to size the progress bar.
	 */
	private final int getTotalAttributes(Statement statement)
			throws SQLException {
		String statement8 = "SELECT count(*) as c FROM attributes";
		ResultSet rs6 = DatabaseUtilites.executeQuery(statement, statement8,
				debug);
		rs6.next();
		return rs6.getInt(1);
	}

	/**
	 * Completes options already created by loadOptionsFromDatabase. The order is possible
	 * attributes (when the condition below holds), link tables, attributes, intersection arm data,
	 * then each plugin database adapter with the same map and statement. The extends table is
	 * linked after the finally block, so an exception in the earlier steps hides the progress
	 * window and skips it.
	 */
	public void createOptionObjectHashMap(HashMap<String, OptionObject> owom,
			Statement statement, String dbName) throws SQLException {
		try {
		
			// The possible-attribute map is built unless the 3Form view is visible, and always
			// when TURN_ON_ONE_ICE is set.
			if (!IceBoxApp.is3FormVisible() || IceApp.TURN_ON_ONE_ICE) {
				buildPossibleAttributeHashMap(statement, dbName);
			}

			linkOptions(statement, dbName, owom);

			populateAttributes(statement, owom, dbName);
			populateIntersectionArmData(owom, statement, dbName);

			Iterator<IceDatabaseAdapter> dbClassExtentions = PluginManager
					.getDatabaseCustomizer().getIceDatabaseAdapters()
					.iterator();
			IceDatabaseAdapter extention;
			while (dbClassExtentions.hasNext()) {
				extention = dbClassExtentions.next();
				extention.createOptionObjectHashMap(owom, statement, dbName);
			}
		} finally {
		IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DB_READ);
		}
		// Super-option links need both options present in owom, so they are resolved last.
		loadAndLinkExtendsTable(owom, statement, dbName);
	}

	/**
	 * Creates one OptionObject per row with empty child, attribute and lookup containers and puts
	 * it into owom; an id already present from an earlier database is replaced. The progress
	 * window is left open.
	 */
	public void loadOptionsFromDatabase(HashMap<String, OptionObject> owom,
			Statement statement, String dbName) throws SQLException {
		String s = "Loading Data - " + IceBoxApp.getDatabaseAlias(dbName);
		int total = getTotalOptions(statement);
		IceProgressManager.startProgressStatus(s + " - Options", total,
				IceProgressManager.ICEProgressStatusOwnerID.DB_READ);
		String statement7 = "SELECT option_id, description FROM options";
		ResultSet rs5 = DatabaseUtilites.executeQuery(statement, statement7,
				debug);
		int count = 0;
		OptionObject newOption = null;
		while (rs5.next()) {
			String optionID = DatabaseUtilites.decode(rs5, 1);
			String description = DatabaseUtilites.decode(rs5, 2);
			
			if(tableValdiationMap != null) {
				tableValdiationMap.get("options").addRecord(dbName,  optionID, databaseIntegrityErrors);
				DatabasesDependencyCheck.OPTIONS_TABLE_OPTION_ID.add(optionID, dbName);
			} else {
				newOption = new OptionObject(optionID, description,
					new Vector<RequiredChildTypeContainer>(),
					new HashMap<AttributeKey, Attribute>(),
					new HashMap<String, Attribute>());
				owom.put(newOption.getId(), newOption);
	
				if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
					newOption.setDatabaseIndex(Solution.getDBIndex(dbName));
				}
				IceProgressManager.updateProgressStatus(count++, IceProgressManager.ICEProgressStatusOwnerID.DB_READ);
			}
		}
	}

	/**
	 * A missing table is recognised by the message containing "Table" together with either
	 * "doesn't exist" or "does not exist", which covers both common wordings, and is only noted.
	 * Other SQL errors go to the error log and the logger, and rows read so far stay loaded. A
	 * required value of 0 means not required, any other value means required.
	 */
	private void createTriggerAttributesForAllOptions(Statement statement,
			String dbName, HashMap<String, OptionObject> optionMap) {
		try {
			String statement7 = "SELECT option_id, trigger_id, attribute_id, required, value FROM trigger_attribute_lookups";

			ResultSet rs5 = DatabaseUtilites.executeQuery(statement, statement7,
					debug);
			while (rs5.next()) {
				String optID = DatabaseUtilites.decode(rs5, "option_id");
				OptionObject option = optionMap.get(optID);
				String triggerPoint = DatabaseUtilites.decode(rs5, "trigger_id");
				String attrID = DatabaseUtilites.decode(rs5, "attribute_id");
				int req = rs5.getInt("required");
				String value = DatabaseUtilites.decode(rs5, "value");
				if(tableValdiationMap != null) {
					tableValdiationMap.get("trigger_attribute_lookups").addRecord(dbName,  attrID +"," + optID + "," + triggerPoint, databaseIntegrityErrors);
					DatabasesDependencyCheck.TRIGGER_ATTRIBUTE_LOOKUPS_TABLE_ATTRIBUTE_ID.add(attrID, dbName);
					DatabasesDependencyCheck.TRIGGER_ATTRIBUTE_LOOKUPS_TABLE_OPTION_ID.add(optID, dbName);
				} else {
					option.addTriggerAttribute(attrID, triggerPoint, (req == 0 ? false : true), value, dbName);
				}
			}
		} catch (SQLException e) {
			if (e.getMessage().indexOf("Table") > -1
					&& (e.getMessage().indexOf("doesn't exist") > -1 || e
							.getMessage().indexOf("does not exist") > -1)) {
				logger
						.error("NOTICE [DBRead:loadSupportOptionData] No data provided.");
			} else {
				writeErrorLog(
						2,
						e.getMessage(),
						"loadSupportOptionData",
						"SQL Exception has occured.");
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Same error handling as the trigger attribute loader; each row adds a named trigger point and
	 * rotation to its option.
	 */
	private void createTriggerPointsForAllOptions(Statement statement,
			String dbName, HashMap<String, OptionObject> optionMap) {
		try {
			String statement7 = "SELECT option_id, trigger_id, named_point, named_rotation FROM trigger_points";

			ResultSet rs5 = DatabaseUtilites.executeQuery(statement, statement7,
					debug);
			while (rs5.next()) {
				String optID = DatabaseUtilites.decode(rs5, "option_id");
				OptionObject option = optionMap.get(optID);
				String triggerId = DatabaseUtilites.decode(rs5, "trigger_id");
				String namedPoint = DatabaseUtilites.decode(rs5, "named_point");
				String namedRotation = DatabaseUtilites.decode(rs5, "named_rotation");
				if(tableValdiationMap != null) {
					tableValdiationMap.get("trigger_points").addRecord(dbName,  optID + "," + triggerId + "," + namedPoint + "," + namedRotation, databaseIntegrityErrors);
					DatabasesDependencyCheck.TRIGGER_POINTS_TABLE_OPTION_ID.add(optID, dbName);
				} else {
					option.addTriggerPoint(triggerId, namedPoint, namedRotation);
				}
			}
		} catch (SQLException e) {
			if (e.getMessage().indexOf("Table") > -1
					&& (e.getMessage().indexOf("doesn't exist") > -1 || e
							.getMessage().indexOf("does not exist") > -1)) {
				logger
						.error("NOTICE [DBRead:loadSupportOptionData] No data provided.");
			} else {
				writeErrorLog(
						2,
						e.getMessage(),
						"loadSupportOptionData",
						"SQL Exception has occured.");
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Same error handling as the other trigger loaders; each row adds a trigger line between two
	 * named points.
	 */
	private void createTriggerLinesForAllOptions(Statement statement,
			String dbName, HashMap<String, OptionObject> optionMap) {
		try {
			String statement7 = "SELECT option_id, trigger_id, start_named_point, end_named_point FROM trigger_lines";

			ResultSet rs5 = DatabaseUtilites.executeQuery(statement, statement7,
					debug);
			while (rs5.next()) {
				String optID = DatabaseUtilites.decode(rs5, "option_id");
				OptionObject option = optionMap.get(optID);
				String triggerId = DatabaseUtilites.decode(rs5, "trigger_id");
				String startNamedPoint = DatabaseUtilites.decode(rs5, "start_named_point");
				String endNamedPoint = DatabaseUtilites.decode(rs5, "end_named_point");
				if(tableValdiationMap != null) {
					tableValdiationMap.get("trigger_lines").addRecord(dbName,  optID + "," + triggerId + "," + startNamedPoint + "," + endNamedPoint, databaseIntegrityErrors);
					DatabasesDependencyCheck.TRIGGER_LINES_TABLE_OPTION_ID.add(optID, dbName);
				} else {
					option.addTriggerLine(triggerId, startNamedPoint, endNamedPoint);
				}
			}
		} catch (SQLException e) {
			if (e.getMessage().indexOf("Table") > -1
					&& (e.getMessage().indexOf("doesn't exist") > -1 || e
							.getMessage().indexOf("does not exist") > -1)) {
				logger
						.error("NOTICE [DBRead:loadSupportOptionData] No data provided.");
			} else {
				writeErrorLog(
						2,
						e.getMessage(),
						"loadSupportOptionData",
						"SQL Exception has occured.");
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * A finish mapping is added only when both the ASE map and the finish map are non-null;
	 * otherwise the row is skipped silently.
	 */
	private void createASEMappingForAllFinishOptions(Statement statement, HashMap<String, OptionObject> optionMap, String dbName) {
		try {
			String statement7 = "SELECT option_id,ase_map, finish_map FROM finish_mapping";

			ResultSet rs5 = DatabaseUtilites.executeQuery(statement, statement7, debug);
			while (rs5.next()) {
				String optID = DatabaseUtilites.decode(rs5, "option_id");
				OptionObject option = optionMap.get(optID);
				String aseMap = DatabaseUtilites.decode(rs5, "ase_map");
				String finishMap = DatabaseUtilites.decode(rs5, "finish_map");
				if(tableValdiationMap != null) {
					tableValdiationMap.get("finish_mapping").addRecord(dbName,  optID +"," + aseMap + "," + finishMap, databaseIntegrityErrors);
					DatabasesDependencyCheck.FINISH_MAPPING_TABLE_OPTION_ID.add(optID, dbName);
				} else {
					if ((aseMap != null) && (finishMap != null)) {
						option.addFinishMapping(new FinishMapping(aseMap, finishMap));
					}
				}
			}
		} catch (SQLException e) {
			if (e.getMessage().indexOf("Table") > -1
					&& (e.getMessage().indexOf("doesn't exist") > -1 || e
							.getMessage().indexOf("does not exist") > -1)) {
				logger
						.error("NOTICE [DBRead:loadSupportOptionData] No data provided.");
			} else {
				writeErrorLog(
						2,
						e.getMessage(),
						"loadSupportOptionData",
						"SQL Exception has occured.");
				logger.error(e.getMessage(), e);
			}

		}
	}
	
	/**
	 * Sets each option's super option from option_extends; a row whose option or extended option
	 * is missing from owom goes to the error log, and a SQL error is logged without stopping the
	 * caller.
	 */
	private void loadAndLinkExtendsTable(HashMap<String, OptionObject> owom,
			Statement statement, String dbName) {
		try {
			String statement1 = "SELECT option_id, extends FROM option_extends ORDER BY option_id";

			ResultSet rs = DatabaseUtilites.executeQuery(statement, statement1,
					debug);
			while (rs.next()) {
				String optionId = DatabaseUtilites.decode(rs, "option_id");
				String extendingId = DatabaseUtilites
						.decode(rs, "extends");
				OptionObject option = owom.get(optionId);
				OptionObject extending = owom
						.get(extendingId);
				if(tableValdiationMap != null) {
					tableValdiationMap.get("option_extends").addRecord(dbName, optionId, databaseIntegrityErrors);
					DatabasesDependencyCheck.OPTION_EXTENDS_TABLE_EXTENDS.add(extendingId, dbName);
				} else {
				if ((option != null) && (extending != null)) {
					option.setSuperOption(extending);
				} else {
					writeErrorLog(
							2,
							"Exception",
							"loadAndLinkExtendsTable",
							"Inconsistencies in data loaded. Option=" + option
									+ ", extending=" + extending
									+ "Data was: Option=" + optionId
									+ ", extending=" + extendingId
									+ ". Database=" + dbName);
				}
				}
			}

		} catch (SQLException e) {
			writeErrorLog(
					2,
					e.getMessage(),
					"loadAndLinkExtendsTable",
					"SQL Exception has occured.");
		}

	}

	/**
	 * Minimum rotation per rotation id, filled by populateArmRotationData and read by
	 * populateIntersectionArmData. Being static, it keeps values across databases, and a later
	 * database overwrites the same id.
	 */
	public static HashMap<String,Float> minArmRotations = new HashMap<String,Float>();
	
	/**
	 * Maximum rotation per rotation id, filled and read together with minArmRotations.
	 */
	public static HashMap<String,Float> maxArmRotations = new HashMap<String,Float>();
	
	/**
	 * The rotation maps are filled in both modes, so validation runs also leave them populated.
	 */
	public void populateArmRotationData(Statement statement, String dbName) {
		try {
			String s = "SELECT id, minimum, maximum FROM arm_rotations";
			ResultSet rs = DatabaseUtilites.executeQuery(statement, s, debug);
			while (rs.next()) {
				minArmRotations.put(DatabaseUtilites.decode(rs, "id"), rs.getFloat("minimum"));
				maxArmRotations.put(DatabaseUtilites.decode(rs, "id"), rs.getFloat("maximum"));
				if(tableValdiationMap != null) {
					tableValdiationMap.get("arm_rotations").addRecord(dbName, DatabaseUtilites.decode(rs, "id"), databaseIntegrityErrors);
					DatabasesDependencyCheck.ARM_ROTATIONS_TABLE_ID.add(DatabaseUtilites.decode(rs, "id"), dbName);
				}
			}
		} catch (SQLException ex) {
			System.err.println("Problems loading arm rotations!");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Must run after populateArmRotationData: every rotation_id here has to be in both rotation
	 * maps, since unboxing a missing value throws NullPointerException. Every option_id must also
	 * be in the map passed in.
	 */
	public void populateIntersectionArmData(HashMap<String, OptionObject> map, Statement statement, String dbName) {
		try {
			String s = "SELECT option_id,  attribute_id, rotation_id, allowable_segments, invalid_ceiling_conditions, pullback, segment_modification FROM arm_attributes";
			ResultSet rs = DatabaseUtilites.executeQuery(statement, s, debug);
			while (rs.next()) {
				String optionId = DatabaseUtilites.decode(rs, "option_id");
				String attributeId = DatabaseUtilites.decode(rs,  "attribute_id");
				String rotationId = DatabaseUtilites.decode(rs, "rotation_id");
				String allowableSegments = DatabaseInteractor.decode(rs, "allowable_segments");
				String invalidCeilingConditions = DatabaseInteractor.decode(rs,  "invalid_ceiling_conditions");
				if(tableValdiationMap != null) {
					tableValdiationMap.get("arm_attributes").addRecord(dbName, optionId + "," + attributeId, databaseIntegrityErrors);
					DatabasesDependencyCheck.ARM_ATTRIBUTES_TABLE_ATTRIBUTE_ID.add(attributeId, dbName);
					DatabasesDependencyCheck.ARM_ATTRIBUTES_TABLE_OPTION_ID.add(optionId, dbName);
					DatabasesDependencyCheck.ARM_ATTRIBUTES_TABLE_ROTATION_ID.add(rotationId, dbName);
				} else {
					// Only a stored value of 1 enables segment modification; 0 and any other value
					// disable it.
					boolean segmentModification = 1 == rs.getInt("segment_modification");
					
					float minRot = minArmRotations.get(rotationId);
					float maxRot = maxArmRotations.get(rotationId);
					float pullback = rs.getFloat("pullback");
					if(optionId.equals("DWL_Devon_155")) {
					System.err.println();
					}
					IntersectionArmAttribute attribute = new IntersectionArmAttribute(attributeId,minRot, maxRot,pullback, rotationId,allowableSegments,invalidCeilingConditions, segmentModification);
					map.get(optionId).addAttribute(attribute);
				}
			}
		} catch (SQLException ex) {
			System.err.println("Problems loading arm attributes!");
			ex.printStackTrace();
		}

	}

	/**
	 * Adds the price as a FloatAttribute under the fixed key Base_Price.
	 */
	private void addPriceAttribute(OptionObject option, float price) {
		FloatAttribute priceAttribute = new FloatAttribute("Base_Price", price);
		option.addAttribute(priceAttribute);
	}

	/**
	 * Reads at most one row, so the vector holds zero or one group id. A SQL error returns null
	 * rather than an empty vector.
	 */
	public Vector<String> getGroupIdsByOptionId(String optionID, Statement connection) {
		String statement2 = "SELECT group_id FROM option_group_link WHERE option_id = '"
				+ optionID + "'";
		Vector<String> returnVector = new Vector<String>();
		ResultSet rs = null;
		long startTime = System.currentTimeMillis();
		try {
			rs = DatabaseUtilites.executeQuery(connection, statement2, debug);
			if (rs != null && rs.next()) {
				String groupID = DatabaseUtilites.decode(rs,
						"group_id");
				returnVector.addElement(groupID);
			}
		} catch (SQLException e) {
			logger.error(" [DBRead:getGroupIdByOptionId] SQL Exception: "
					+ e.getMessage());
			return null;
		}
		return returnVector;
	}	
	/**
	 * Maps each named point of one option to its coordinates. A SQL or number-format error is
	 * logged and the points read before it are returned.
	 */
	public HashMap<String, Point3f> getSnappingPointsHashMap(String optionId, Statement connection) {
		String s2 = "SELECT point_value_id, xdimension, ydimension, zdimension FROM snap_point_value WHERE option_id = '"
			+ optionId
			+ "'";
		HashMap<String, Point3f> hm = new HashMap<String, Point3f>();
		ResultSet rs = null;
		long startTime = System.currentTimeMillis();
		try {
			rs = DatabaseUtilites.executeQuery(connection, s2, debug);
			while (rs.next()) {
				String pointValueID = DatabaseUtilites.decode(rs,
						"point_value_id");
				float x = rs.getFloat("xdimension");
				float y = rs.getFloat("ydimension");
				float z = rs.getFloat("zdimension");
				Point3f p = new Point3f(x, y, z);
				// The key goes through DatabaseInteractor.decode again after
				// DatabaseUtilites.decode, so stored keys are the doubly decoded ids.
				hm.put(DatabaseInteractor.decode(pointValueID), p);
			}
		} catch (SQLException e) {
			logger
					.error(" [DBRead:getSnappingPointsHashMap] SQL Exception: "
							+ e.getMessage());
		} catch (NumberFormatException ex) {
			logger
					.error(" [DBRead:getSnappingPointsHashMap] Could not parse (x,y,z) data from the database. Invalid format. Exception: "
							+ ex.getMessage());
		}

		return hm;
	}
	
	/** Loads all of the snapping points.*/
	public void populateSnappingPointsHashMap(Statement statement,
			String dbName) throws SQLException {
		String s2 = "SELECT option_id, point_value_id, xdimension, ydimension, zdimension FROM snap_point_value";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, s2, debug);
		HashMap<String, HashMap<String, Point3f>> master = new HashMap<String, HashMap<String, Point3f>>();
		while (rs.next()) {
			String optionId = DatabaseUtilites.decode(rs, 1);
			String pointValueId = DatabaseUtilites.decode(rs,2);
			float x = Float.parseFloat(DatabaseUtilites.decode(rs, 3));
			float y = Float.parseFloat(DatabaseUtilites.decode(rs, 4));
			float z = Float.parseFloat(DatabaseUtilites.decode(rs, 5));
			if(tableValdiationMap != null) {
				tableValdiationMap.get("snap_point_value").addRecord(dbName, pointValueId + "," + optionId, databaseIntegrityErrors);
				DatabasesDependencyCheck.SNAP_POINT_VALUE_TABLE_OPTION_ID.add(optionId, dbName);
			} else {
				Point3f p = new Point3f(x, y, z);
				HashMap<String, Point3f> optionPoints = master.get(optionId);
				if (optionPoints == null) {
					optionPoints = new HashMap<String, Point3f>();
					master.put(optionId, optionPoints);
				}
				optionPoints.put(pointValueId, p);
			}
		}
		if(tableValdiationMap == null) {
			HashMap<String, OptionObject> options = Solution.getWorldOptions();
			for (String optionID : master.keySet()) {
				OptionObject option = options.get(optionID);
				if (option != null) {
					option.setNamedPoints(master.get(optionID));
				}
			}
		}
	}

	/*
	 * Transfer a database boolean check into an actual boolean this needs to
	 * be not case sensitive
	 */
	private boolean handleStringBoolean(int in) {
		boolean bool = false;
		if (in == 0)
			bool = false;
		else if (in == 1)
			bool = true;
		return bool;
	}

	/*
	 * Transfer a database boolean check into an actual boolean this needs to
	 * be not case sensitive
	 */
	private boolean handleStringBoolean(String in) {
		if (in == null || in.length() == 0)
			return false;
		boolean bool = false;
		String value = in.trim().toLowerCase();
		if (value.startsWith("t") || value.startsWith("y") || value.equals("1"))
			bool = true;
		else if (value.startsWith("f") || value.startsWith("n") || value.equals("0"))
			bool = false;
		else
			logger
					.error("ERROR [DBRead:handleStringBoolean] Invalid parameter: "
							+ in);
		return bool;
	}

	/**
	 * Row count of attribute_proxies, used only to size the progress bar.
	 */
	private final int getTotalAttributeProxies(Statement statement)
			throws SQLException {
		String statement8 = "SELECT count(*) as c FROM attribute_proxies";
		ResultSet rs6 = DatabaseUtilites.executeQuery(statement, statement8,
				debug);
		rs6.next();
		return rs6.getInt(1);
	}

	/**
	 * Heading index to caption. Keys are the float index turned to text, so index 3 is stored as
	 * "3.0", and lookups must build keys from a float the same way.
	 */
	Map<String, String> captionMap = new HashMap<String, String>();

	/**
	 * Heading index to UI colour, with the same float-text keys as captionMap.
	 */
	Map<String, String> colorMap = new HashMap<String, String>();

	/**
	 * Must run before populateAttributeProxies, which reads both maps for heading colours and
	 * captions.
	 */
	private final void populateCaptions(Statement statement, String dbName)
			throws SQLException {
		String st2 = "SELECT index_head, color, caption FROM proxy_headings";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, st2, debug);
		while (rs.next()) {
			String index = rs.getFloat(1) + "";
			String color = DatabaseUtilites.decode(rs, 2);
			String caption = DatabaseUtilites.decode(rs, 3);
			if(tableValdiationMap != null) {
				tableValdiationMap.get("proxy_headings").addRecord(dbName, index, databaseIntegrityErrors);
			} else {
				captionMap.put(index, caption);
				colorMap.put(index, color);
			}
		}
	}

	/**
	 * Fills the static category caption map used when proxies are created.
	 */
	private final void populateCategories(Statement statement, String dbName)
			throws SQLException {
		String st2 = "SELECT c_id, proxy_category FROM proxy_category";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, st2, debug);
		while (rs.next()) {
			String id = DatabaseUtilites.decode(rs, 1);
			String caption = DatabaseUtilites.decode(rs, 2);
			if(tableValdiationMap != null) {
				tableValdiationMap.get("proxy_category").addRecord(dbName, id, databaseIntegrityErrors);
			} else {
				proxyCategoryMap.put(id, caption);
			}
		}
	}

	/**
	 * Populates the flags in the database associated with the attribute
	 * proxies
	 */
	public final void populateProxyFlags(Statement statement,
			HashMap<String, FlagObject> flagMap, String dbName) throws SQLException {
		String st1 = "SELECT flag_id, default_value FROM proxy_flags";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, st1, debug);
		while (rs.next()) {
			String flagid = DatabaseUtilites.decode(rs, 1);
			if(tableValdiationMap != null) {
				tableValdiationMap.get("proxy_flags").addRecord(dbName, flagid, databaseIntegrityErrors);
			} else {
			if (flagMap.get(flagid) == null) {
				flagMap.put(flagid, new FlagObject(flagid, rs.getInt(2)));
			}
			}
		}
	}

	/**
	 * Looks the proxy up in the flagMapping field but stores new entries in map;
	 * createAttributeProxyHashMap passes flagMapping itself, so both refer to one map there. A
	 * flag repeated for one proxy keeps its first value.
	 */
	private final void populateProxyFlagsMapping(Statement statement,
			HashMap<String, FlagMappingObject> map, String dbName) throws SQLException {
		String s1 = "SELECT proxy_id, flag_id, value FROM attribute_proxies_flags";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, s1, debug);
		while (rs.next()) {
			String apId = DatabaseUtilites.decode(rs, 1);
			String flagId = DatabaseUtilites.decode(rs, 2);
			if(tableValdiationMap != null) {
				tableValdiationMap.get("attribute_proxies_flags").addRecord(dbName, apId +"," + flagId, databaseIntegrityErrors);
			} else {

			FlagMappingObject f = flagMapping.get(apId);
			if (f == null) {
				f = new FlagMappingObject(apId);
				map.put(apId, f);
			}
			f.addFlag(flagId, rs.getInt(3));
			}
		}
		rs.close();
	}

	/**
	 * Needs populateCaptions and populateProxyFlagsMapping to have run; it reads categories itself
	 * first. A key already in map, for example from an earlier database, is reported on standard
	 * error and skipped, so the first database wins. Proxies that cannot be constructed are logged
	 * and left out.
	 */
	public final void populateAttributeProxies(Statement statement,
			HashMap<String, AttributeProxy> map, String dbName) throws SQLException {
		populateCategories(statement, dbName);
		int size = getTotalAttributeProxies(statement);
		String s = "Loading Data - " + IceBoxApp.getDatabaseAlias(dbName);
		String[] proxyFlagList = Solution.getAttributeProxyFlags().keySet()
				.toArray(new String[0]);

		IceProgressManager.startProgressStatus(s + " - Attribute Proxies",
				size, IceProgressManager.ICEProgressStatusOwnerID.DB_READ);

		String statement8 = "SELECT id, prompt, attribute_type, max_value, min_value, heading, subheading, unit_type, c_id, proxy_subcategory FROM attribute_proxies";
		ResultSet rs6 = DatabaseUtilites.executeQuery(statement, statement8,
				debug);
		int count = 0;
		while (rs6.next()) {
			
				String key = DatabaseUtilites.decode(rs6, 1);


			if (!map.containsKey(key)) {
				// The progress counter advances only for keys not already in the map.
				IceProgressManager.updateProgressStatus(count++, IceProgressManager.ICEProgressStatusOwnerID.DB_READ);
	
				// Get all of the data from the result set about this option
				String prompt = DatabaseUtilites.decode(rs6, 2);
				String attrType = DatabaseUtilites.decode(rs6, 3);
				String max = DatabaseUtilites.decode(rs6, 4);
				String min = DatabaseUtilites.decode(rs6, 5);
				float heading = rs6.getFloat(6);
				float subheading = rs6.getFloat(7);
				String unitType = DatabaseUtilites.decode(rs6, 8);
				String category = DatabaseUtilites.decode(rs6, 9);
				String subcategory = DatabaseUtilites.decode(rs6, 10);
				if(tableValdiationMap == null) {
					// Get the constructor of the appropriate AttributeProxy
					AttributeProxy ap = getAttributeProxy(attrType, key, prompt,
							min, max);
					// If the constructor succeeded, load the rest of the needed data to
					// the
					// attributeProxy
					if (ap != null) {
						// The heading float is turned to text the same way as in populateCaptions,
						// so heading 3 looks up "3.0". Without a caption the heading number
						// itself, such as "3.0", is used.
						ap.setUIColor(colorMap.get(heading + ""));
						String caption = captionMap.get(heading + "");
						if (caption != null) {
							ap.setHeadingCaption(caption);
						} else {
							ap.setHeadingCaption(heading + "");
						}
						// For each known flag id the proxy receives the value from its flag
						// mapping together with that flag's default setting; a proxy with no
						// mapping row has no flag set here.
						for (int i = 0; i < proxyFlagList.length; i++) {
							FlagMappingObject fmo = flagMapping.get(ap.getKey());
							if (fmo != null)
								ap.setFlag(proxyFlagList[i],
										fmo.getFlag(proxyFlagList[i]),
										(Integer) (Solution.getAttributeProxyFlags()
												.get(proxyFlagList[i]))
												.getDefaultSetting());
						}
						ap.setProxyCategory(category, proxyCategoryMap
								.get(category));
						ap.setProxySubCategory(subcategory);
						ap.setSubHeadingCaption(captionMap.get(subheading + ""));
						ap.setHeadingIndex(heading);
						ap.setSubHeadingIndex(subheading);
						ap.setUnits(unitType);
		
						if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
							ap.setDatabaseIndex(Solution.getDBIndex(dbName));
						}
						
						map.put(ap.getKey(), ap);
					} else {
						logger.error("Could not load proxy for key: " + key);
					}
				}
			} else {
				System.err.println(dbName + " Contains duplicate proxy " + key + ". Data has inconsistencies");
			}
			// Validation records are written for every row, including keys already present in map.
			if(tableValdiationMap != null) {
				DatabaseTableReplication value = tableValdiationMap.get("attribute_proxies");
				value.addRecord(dbName, key, databaseIntegrityErrors);
				DatabasesDependencyCheck.ATTRIBUTE_PROXIES_TABLE_ID.add(key, dbName);
			}
		}
		IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DB_READ);
	}

	/**
	 * Returns an AttributeProxy with all the main data at based on the input
	 * type
	 */
	public final static AttributeProxy getAttributeProxy(String proxyClassName,
			String id, String prompt, String min, String max) {
		AttributeProxy ap = null;
		try {
			ap = (AttributeProxy) PluginManager.getIceClassInstantiator()
					.forName(proxyClassName).getConstructor(
							new Class[] { String.class, String.class })
					.newInstance(new Object[] { id, prompt });
			if (min != null && max != null && !min.equalsIgnoreCase("null")
					&& !max.equalsIgnoreCase("null")) {
				ap.setMinValue(min);
				ap.setMaxValue(max);
			}
		} catch (ClassNotFoundException e) {
			logger.error("ClassNotFoundException for " + proxyClassName, e);
			IceExceptionHandler.handleCrash(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			logger.error(e.getMessage(), e);
			IceExceptionHandler.handleCrash(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			logger.error(e.getMessage(), e);
			IceExceptionHandler.handleCrash(e.getMessage(), e);
		} catch (InstantiationException e) {
			logger.error(e.getMessage(), e);
			IceExceptionHandler.handleCrash(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			logger.error(e.getMessage(), e);
			IceExceptionHandler.handleCrash(e.getMessage(), e);
		}
		return ap;
	}

	/**
	 * Fixed order: heading captions and colours, then proxy flag mappings, then the proxies that
	 * read both.
	 */
	public void createAttributeProxyHashMap(
			HashMap<String, AttributeProxy> attributeProxyHashMap,
			Statement statement, String dbName) throws SQLException {
		populateCaptions(statement, dbName);
		populateProxyFlagsMapping(statement, flagMapping, dbName);
		populateAttributeProxies(statement, attributeProxyHashMap, dbName);

	}

	/**
	 * Fills the indicator description data for each proxy. Called as Data is
	 * being fetched from the database, and takes data from the
	 * indicator_attribute table and fills the indicatorDescriptions vector for
	 * each atribute proxy.
	 * 
	 * @param hm
	 *            A Hashmap loaded with all the AttributeProxy values. Key =
	 *            attribute_id
	 * @param statement
	 *            Where to get the data from.
	 * @throws SQLException
	 */
	public void linkIndicatorDescriptionsToProxies(HashMap hm, Statement statement, String dbName)
			throws SQLException {
		String s2 = "SELECT proxy, value, description FROM indicator_attribute";
		String attributeID;
		String attributeValue;
		String attribDescription;
		AttributeProxy attrProxy;
		ResultSet rs = DatabaseUtilites.executeQuery(statement, s2, debug);
		while (rs.next()) {
			attributeID = DatabaseInteractor.decode(rs, "proxy");
			attributeValue = DatabaseInteractor.decode(rs, "value");
			attribDescription = DatabaseInteractor.decode(rs, "Description");
			if(tableValdiationMap != null) {
				DatabaseTableReplication value2 = tableValdiationMap.get("indicator_attribute");
				value2.addRecord(dbName, (attributeID + "," + attributeValue), databaseIntegrityErrors);
				DatabasesDependencyCheck.INDICATOR_ATTRIBUTE_TABLE_PROXY.add(attributeID, dbName);
			} else {
				// Proxies must be loaded before this call; a description for an unknown proxy is
				// logged and dropped.
				attrProxy = (AttributeProxy) hm.get(attributeID);
				if (attrProxy != null) {
					attrProxy.addIndicatorDescription(attributeValue,
							attribDescription);
				} else {
					logger
							.error("ERROR [DBRead:linkIndicatorDescriptionsToProxies] Proxy["
									+ attributeID + "] in HashMap is Null");
				}
			}
		}
	}

	/**
	 * Loads the specified data from the database and returns it into the
	 * referenced lightWeightTypeHashMap
	 */
	public void createLightWeightHashMap(
			HashMap<String, LightWeightTypeObject> lightWeightTypeHashMap,
			Statement statement, String dbName) throws SQLException {
		// Progress is sized from the lw_types row count, and each lightweight type is attached to
		// a TypeObject already present in the world types.
		long startTime = System.currentTimeMillis();
		String s = "Loading Data - " + IceBoxApp.getDatabaseAlias(dbName);
		int size = 0;
		String statement7 = "SELECT count(*) as c FROM lw_types";
		ResultSet rs5 = DatabaseUtilites.executeQuery(statement, statement7,
				false);
		rs5.next();
		size = rs5.getInt(1);

		IceProgressManager.startProgressStatus(s + " - LWTypes", size, IceProgressManager.ICEProgressStatusOwnerID.DB_READ);

		String statement6 = "SELECT lw_type_id, named_point, type_id, positionX, positionY, positionZ, angleX, angleY, angleZ, scaleX, scaleY, scaleZ, named_angle, named_scale FROM lw_types "
				+ " ORDER BY lw_type_id";
		ResultSet rs4 = DatabaseUtilites.executeQuery(statement, statement6,
				debug);
		int count = 0;
		while (rs4.next()) {
			String lwtypeID = DatabaseUtilites.decode(rs4, "lw_type_id");
			String lwType = DatabaseUtilites.decode(rs4, "type_id");
			String named = DatabaseUtilites.decode(rs4, "named_point");
			if(tableValdiationMap != null) {
				DatabaseTableReplication value = tableValdiationMap.get("lw_types");
				value.addRecord(dbName, lwtypeID, databaseIntegrityErrors);
				DatabasesDependencyCheck.LW_TYPES_TABLE_LW_TYPE_ID.add(lwtypeID, dbName);
				DatabasesDependencyCheck.LW_TYPES_TABLE_TYPE_ID.add(lwType, dbName);
			} else {
			TypeObject associatedType = Solution
					.getWorldTypes().get(lwType);
			// A lightweight type whose type_id is not a world type is written to the error log
			// with the query text, and no object is created.
			if (associatedType != null) {
				float positionX = rs4.getFloat("positionX");
				float positionY = rs4.getFloat("positionY");
				float positionZ = rs4.getFloat("positionZ");
				// Angles are stored in degrees and converted to radians; for example 90 becomes
				// about 1.5708.
				float angleX_radians = (float) java.lang.Math.toRadians(rs4
						.getFloat("angleX"));
				float angleY_radians = (float) java.lang.Math.toRadians(rs4
						.getFloat("angleY"));
				float angleZ_radians = (float) java.lang.Math.toRadians(rs4
						.getFloat("angleZ"));
				float scaleX = rs4.getFloat("scaleX");
				float scaleY = rs4.getFloat("scaleY");
				float scaleZ = rs4.getFloat("scaleZ");
				String namedRotation = DatabaseUtilites.decode(rs4, "named_angle");
				// Null named rotation and named scale become empty strings before being set on the
				// object.
				if (namedRotation == null) {
					namedRotation = "";
				}
				String namedScale = DatabaseUtilites
						.decode(rs4, "named_scale");
				if (namedScale == null) {
					namedScale = "";
				}

				// If any scale component is zero, all three are reset to 1, so a stored scale of
				// (2, 0, 1) becomes (1, 1, 1).
				if ((scaleX == 0.0) || (scaleY == 0.0) || (scaleZ == 0.0)) {
					scaleX = 1.0f;
					scaleY = 1.0f;
					scaleZ = 1.0f;
				}
				LightWeightTypeObject lw = new LightWeightTypeObject(
						lwtypeID,
						named,
						new Point3f(positionX, positionY, positionZ),
						new Point3f(angleX_radians, angleY_radians, angleZ_radians),
						new Point3f(scaleX, scaleY, scaleZ), associatedType);
				lw.setNamedRotation(namedRotation);
				lw.setNamedScale(namedScale);
				if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
					lw.setDatabaseIndex(Solution.getDBIndex(dbName));
				}
				// The key is the lightweight type id passed through DatabaseInteractor.decode once
				// more.
				lightWeightTypeHashMap.put(DatabaseInteractor
						.decode(lwtypeID), lw);
			} else {
				DBRead
						.writeErrorLog(
								2,
								"",
								"createLightWeightHashMap",
								"Could not find the type object (" + lwType
										+ ") to link this LWType to: "
										+ lwtypeID
										+ ", DB: " + dbName);
				logger.error("Try using the query: " + statement6);
			}
			IceProgressManager.updateProgressStatus((count++), IceProgressManager.ICEProgressStatusOwnerID.DB_READ);
			}
		}
		IceProgressManager
				.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DB_READ);
	}

	public void retrieveIceRenderMaterialData(Statement st, String dbName) {
		
	    // All four render tables are skipped when render_materials cannot be queried.
	    if(!tableExists(st,"","render_materials")) {
	    	return;
	    }
	    
		// Loads presets, parameter definitions, parameters and material groups in that order.
		// Errors on a single row are logged and the loop moves on, while a failed query is caught
		// by the outer handler and skips the remaining tables.
		try {
			// these are the presets
			ResultSet result1 = DatabaseUtilites.executeQuery(st,
					"SELECT preset_id, preset_name, mat_group_id FROM render_materials", debug);
			while (result1.next()) {
				try {
					// Preset ids are lower-cased here and in the parameter query, so parameters
					// match their presets regardless of stored case.
					String presetID = DatabaseUtilites.decode(result1,
							"preset_id").toLowerCase();
					String presetName = DatabaseUtilites.decode(result1,
							"preset_name");
					String matGroupID = DatabaseUtilites.decode(result1,
							"mat_group_id");
					if(tableValdiationMap != null) {
						DatabaseTableReplication value = tableValdiationMap.get("render_materials");
						value.addRecord(dbName, presetID, databaseIntegrityErrors);
					} else {
						IceRenderClient.createIceRenderPresetMaterial(presetID,
								presetName, matGroupID);
					}
				} catch (SQLException ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
			
			// these are the parameter definitions
			result1 = DatabaseUtilites
					.executeQuery(
							st,
							"SELECT parameter_id, parameter_name, parameter_type FROM render_material_parameter_definitions",
							debug);
			while (result1.next()) {
				try {
					String paramID = DatabaseUtilites.decode(result1,
							"parameter_id");
					String paramName = DatabaseUtilites.decode(result1,
							"parameter_name");
					String paramType = DatabaseUtilites.decode(result1,
							"parameter_type");
					if(tableValdiationMap != null) {
						DatabaseTableReplication value = tableValdiationMap.get("render_material_parameter_definitions");
						value.addRecord(dbName, paramID, databaseIntegrityErrors);
					} else {
						IceRenderClient.addIceRenderMaterialParameterDefinition(
								paramID, paramName, paramType);
					}
				} catch (SQLException ex) {
					logger.error(ex.getMessage(), ex);
				}
			}

			// these are the parameters
			result1 = DatabaseUtilites.executeQuery(st,
							"SELECT preset_id, parameter_id, shader_index, parameter_value FROM render_material_parameters",
							debug);
			while (result1.next()) {
				try {
					String presetID = DatabaseUtilites.decode(result1,
							"preset_id").toLowerCase();
					String paramID = DatabaseUtilites.decode(result1,
							"parameter_id");
					String shaderIndex = DatabaseUtilites.decode(result1,
							"shader_index");
					String paramValue = DatabaseUtilites.decode(result1,
							"parameter_value");
					if(tableValdiationMap != null) {
						DatabaseTableReplication value = tableValdiationMap.get("render_material_parameters");
						// The validation key joins preset and parameter ids with no separator.
						value.addRecord(dbName, (presetID + paramID), databaseIntegrityErrors);
					} else {
						IceRenderClient.addIceRenderMaterialParameter(presetID,
								paramID, shaderIndex, paramValue);
					}
				} catch (SQLException ex) {
					logger.error(ex.getMessage(), ex);
				}
			}

			result1 = DatabaseUtilites
					.executeQuery(
							st,
							"SELECT mat_group_id, mat_group_level FROM render_material_groups ORDER BY mat_group_id",
							debug);
			while (result1.next()) {
				try {
					String matGroupID = DatabaseUtilites.decode(result1,
							"mat_group_id");
					String matGroupLevel = DatabaseUtilites.decode(result1,
							"mat_group_level");
					if(tableValdiationMap != null) {
						DatabaseTableReplication value = tableValdiationMap.get("render_material_groups");
						value.addRecord(dbName, (matGroupID), databaseIntegrityErrors);
					} else {
						IceRenderClient.createIceRenderMaterialGroup(matGroupID,
								matGroupLevel);
					}
				} catch (SQLException ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
		} catch (SQLException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

/**
 * Returns the same map as getSnappingGroupLibrary.
 */
public HashMap<String, SnappingData> getSnappingDataLibrary(){
	return snappingGroupLibrary;
}

	/**
	 * For each group, points are read first because getSnappingEdges resolves endpoints through
	 * findSnapPoint over the points field. The vectors are cloned into the SnappingData and that
	 * is cloned again before storing. Vector.clone is shallow, so the library holds its own
	 * vectors but shares the point, edge and rule objects.
	 */
	public void populateSnappingData(Statement st, String dbName) throws SQLException {
		Vector<String> groups = getAllGroupIds(st, dbName);
		long start = System.currentTimeMillis();
		SnappingData snappingData;

		for (int iterator = 0; iterator < groups.size(); iterator++) {

			String groupID = groups.elementAt(iterator);
			
			// Clearing only touches the previous group's working vectors, which were cloned before
			// storing, so library entries are not affected.
			points.clear();
			edges.clear();
			rules.clear();

			points = getAllSnappingPoints(groupID, st, dbName);
			edges = getSnappingEdges(groupID, st, dbName);
			rules = getSnappingRules(groupID, st, dbName);

			snappingData = new SnappingData((Vector<SnappingEdge>) (edges
					.clone()), (Vector<SnapPoint>) (points.clone()),
					(Vector<SnappingRule>) (rules.clone()));
			snappingGroupLibrary.put(DatabaseInteractor.decode(groupID),
					(SnappingData) snappingData.clone());
		}

	}

	/**
	 * Collects rule ids for the group first and only then queries each rule, because running a new
	 * query on the same Statement closes its current ResultSet. Each rule's weight comes from its
	 * description text and its class from the rule type; rows of other types add nothing.
	 */
	public Vector<SnappingRule> getSnappingRules(String groupID, Statement st, String databaseName)
			throws SQLException {
		Vector<SnappingRule> returnVector = new Vector<SnappingRule>();
		long startTime = System.currentTimeMillis();
		float weight = 1f;
		ResultSet rs = null;

		String statement0 = "SELECT rule_id, group_id, description FROM group_rule_link WHERE group_id = '"
				+ groupID + "'";
		rs = DatabaseUtilites.executeQuery(st, statement0, debug);

		Vector<String> ruleIds = new Vector<String>();

		while (rs.next()) {
			
			String ruleId = DatabaseUtilites.decode(rs, "rule_id");
			String groupId = DatabaseUtilites.decode(rs, "group_id");
			
			if(tableValdiationMap != null) {
				DatabaseTableReplication value = tableValdiationMap.get("group_rule_link");
				value.addRecord(databaseName, (ruleId + "," + groupId), databaseIntegrityErrors);
				DatabasesDependencyCheck.GROUP_RULE_LINK_TABLE_GROUP_ID.add(groupId, databaseName);
				DatabasesDependencyCheck.GROUP_RULE_LINK_TABLE_RULE_ID.add(ruleId, databaseName);
				DatabasesDependencyCheck.GROUP_RULE_LINK_TABLE_RULE_ID_AND_GROUP_ID.add(ruleId,groupId, databaseName);
			} else {
				ruleIds.addElement(ruleId);
			}
		}

		for (int i = 0; i < ruleIds.size(); i++) {

			String statement1 = "SELECT rule_type, rule_id, group_id, point_id1, point_id2, edge_id1, edge_id2, rotation,"
					+ " line_to_line_option, description FROM rules WHERE rule_id = '"
					+ ruleIds.elementAt(i) + "' AND group_id = '" + groupID + "'";

			rs = DatabaseUtilites.executeQuery(st, statement1, debug);
			// Only the first row for each rule id and group is read.
			rs.next();
			String description = DatabaseUtilites.decode(rs, "description");
			weight = 1f;
			
			String ruleId = DatabaseUtilites.decode(rs, "rule_id");
			String groupId = DatabaseUtilites.decode(rs, "group_id");
			String edgeId1 = DatabaseUtilites.decode(rs, "edge_id1");
			String edgeId2 = DatabaseUtilites.decode(rs, "edge_id2");
			String pointId1 = DatabaseUtilites.decode(rs, "point_id1");
			String pointId2 = DatabaseUtilites.decode(rs, "point_id2");
			if(tableValdiationMap != null) {
				
				DatabaseTableReplication value = tableValdiationMap.get("rules");
				value.addRecord(databaseName, (ruleId + "," + groupId), databaseIntegrityErrors);
				DatabasesDependencyCheck.RULES_TABLE_EDGE_ID1.add(edgeId1, databaseName);
				DatabasesDependencyCheck.RULES_TABLE_EDGE_ID2.add(edgeId2, databaseName);
				DatabasesDependencyCheck.RULES_TABLE_POINT_ID1.add(pointId1, databaseName);
				DatabasesDependencyCheck.RULES_TABLE_POINT_ID2.add(pointId2, databaseName);
				DatabasesDependencyCheck.RULES_TABLE_RULE_ID.add(ruleId, databaseName);
				DatabasesDependencyCheck.RULES_TABLE_GROUP_ID.add(groupId, databaseName);
				DatabasesDependencyCheck.RULES_TABLE_RULE_ID_AND_GROUP_ID.add(ruleId,groupId, databaseName);
			} else {
			// the rule weight is derived from the rule description
			if (description.indexOf("Beam to Beam") > -1) {
				weight = 1f;
			} else if (description.indexOf("Beam") > -1) {
				weight = 50f;
			}
			// panels are sometimes given a low priority.
			else if (description.indexOf("Segment") != -1
					&& description.indexOf("Back") != -1
					&& IceApp.PANEL_SNAP_LOW_PRIORITY) {
				weight = 0.2f;
			} else if (description.indexOf("Segment") != -1
					&& description.indexOf("Side") != -1
					&& IceApp.PANEL_SNAP_LOW_PRIORITY) {
				weight = 0.02f;
			}

			String ruleType = DatabaseUtilites.decode(rs, "rule_type");
			if (ruleType.equalsIgnoreCase(POINT_TO_POINT)) {
				SnappingRule newRule = new PointToPointSnappingRule(DatabaseUtilites
						.decode(rs, "point_id1"), DatabaseUtilites
						.decode(rs, "point_id2"), rs.getBoolean("rotation"), DatabaseUtilites
						.decode(rs, "description"), weight);
				returnVector.addElement(newRule);
			}
			if (ruleType.equalsIgnoreCase(LINE_TO_LINE)) {
				int lineToLineOption = rs.getInt("line_to_line_option");
				String edge1 = DatabaseUtilites.decode(rs, "edge_id1");
				String edge2 = DatabaseUtilites.decode(rs, "edge_id2");
				// Option 2 builds a LineToLineSnapRule; the option column is read again as a float
				// and rounded, giving 2. Option 3 or any end-to-end option builds a
				// LineToLineSnappingRule, and other values are logged and skipped.
				if (lineToLineOption == 2) {
					SnappingRule newRule = new LineToLineSnapRule(
							edge1, edge2, Math.round(rs.getFloat("line_to_line_option")),
							DatabaseInteractor
									.decode(DatabaseUtilites
											.decode(rs, "description")), weight);
					returnVector.addElement(newRule);
				} else if (lineToLineOption == 3
						|| LineToLineSnappingRule
								.isEndToEndSnappingRule(lineToLineOption)) {
					SnappingRule newRule = new LineToLineSnappingRule(
							edge1, edge2, lineToLineOption, weight);
					// Rectangular segment side rules are flagged as worksurface-side-to-panel and
					// kept only when ALLOW_HIDDEN_WORKSURFACE_SIDE_SNAP_TO_PANEL is set.
					if (description.indexOf("Rectangular") != -1
							&& description.indexOf("Segment") != -1
							&& description.indexOf("Side") != -1) {
						newRule.setWorksurfaceSideSnapToPanel(true);
						if (IceBoxApp.ALLOW_HIDDEN_WORKSURFACE_SIDE_SNAP_TO_PANEL) {
							returnVector.addElement(newRule);
						}
					} else {
						returnVector.addElement(newRule);
					}
				} else {
					logger
							.error("Error:DBRead(), unknown LineToLineOption : "
									+ lineToLineOption);
				}
			}
			if (ruleType.equalsIgnoreCase(POINT_TO_LINE)) {
				SnappingRule newRule = new PointToLineSnappingRule(DatabaseUtilites
						.decode(rs, "point_id1"), DatabaseUtilites
						.decode(rs, "edge_id2"), DatabaseUtilites
						.decode(rs, "description"), weight);
				returnVector.addElement(newRule);
			}
			}
			rs.close();
		}

		return returnVector;
	}

	/**
	 * Searches the edges field, comparing ids without case, and returns the first match or null.
	 */
	private SnappingEdge findSnappingEdge(String id) {
		for (int i = 0; i < edges.size(); i++) {
			SnappingEdge current = edges.elementAt(i);
			if (current.getEdgeId().equalsIgnoreCase(id)) {
				return current;
			}
		}
		return null;
	}

	/**
	 * Edges whose start or end point is not among the current group's points are dropped. An edge
	 * whose description contains "Back" is created with rotation off; all others allow rotation.
	 */
	public Vector<SnappingEdge> getSnappingEdges(String groupID, Statement statement, String databaseName)
			throws SQLException {
		Vector<SnappingEdge> returnVector = new Vector<SnappingEdge>();

		String s3 = "SELECT edge_id, snap_info, start_point_id, end_point_id, description, group_id FROM edges WHERE group_id = '"
				+ groupID + "'";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, s3, debug);
		while (rs.next()) {
			String startPointID = DatabaseUtilites.decode(rs,
					"start_point_id");
			String endPointID = DatabaseUtilites.decode(rs, "end_point_id");
			String groupId = DatabaseUtilites.decode(rs, "group_id");
			String snapInfoId = DatabaseUtilites.decode(rs, "snap_info");
			SnapPoint startPoint = findSnapPoint(startPointID);
			SnapPoint endPoint = findSnapPoint(endPointID);
			if(tableValdiationMap != null) {
				DatabaseTableReplication value = tableValdiationMap.get("edges");
				value.addRecord(databaseName, DatabaseUtilites.decode(rs, "snap_info"), databaseIntegrityErrors);
				DatabasesDependencyCheck.EDGES_TABLE_END_POINT_ID.add(DatabaseUtilites.decode(rs, "end_point_id"), databaseName);
				DatabasesDependencyCheck.EDGES_TABLE_GROUP_ID.add(groupId, databaseName);
				DatabasesDependencyCheck.EDGES_TABLE_SNAP_INFO.add(snapInfoId, databaseName);
				DatabasesDependencyCheck.EDGES_TABLE_START_POINT_ID.add(DatabaseUtilites.decode(rs, "start_point_id"), databaseName);
				
			} else {
			String description = DatabaseInteractor.decode(rs, "description");
			boolean rotate = true;
			if (description.indexOf("Back") > -1) {
				rotate = false;
			}
			if (startPoint != null && endPoint != null) {
				returnVector.addElement(new SnappingEdge(startPoint, endPoint, DatabaseUtilites
						.decode(rs, "snap_info"), DatabaseUtilites
						.decode(rs, "edge_id"), DatabaseInteractor
						.decode(rs, "description"), rotate));
			}
			}
		}
		return returnVector;
	}

	/**
	 * Returns the first point in the points field whose snap info matches a SnapKey built from the
	 * id, or null.
	 */
	private SnapPoint findSnapPoint(String snapPointId) {
		for (int i = 0; i < points.size(); i++) {
			SnapPoint currentPoint = points.elementAt(i);
			if (currentPoint.getSnapInfo().match(new SnapKey(snapPointId))) {
				return points.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Points are created at the origin, since this table holds only ids and snap information. Snap
	 * information starting with "B.SP." produces a BeamSnapPoint, and points whose snap info ends
	 * up null are not returned.
	 */
	public Vector<SnapPoint> getAllSnappingPoints(String groupID, Statement st, String databaseName)
			throws SQLException {
		Vector<SnapPoint> returnVector = new Vector<SnapPoint>();
		Point3f coordinates = null;
		String s2 = null;
		ResultSet rs = null;
		s2 = "SELECT snap_information, snap_point_id, group_id FROM snap_point_desc WHERE group_id = '"
				+ groupID + "'";
		rs = DatabaseUtilites.executeQuery(st, s2, debug);
		SnapPoint sp = null;
		while (rs.next()) {
			if(tableValdiationMap != null) {
				DatabaseTableReplication value = tableValdiationMap.get("snap_point_desc");
				value.addRecord(databaseName, DatabaseUtilites.decode(rs, "snap_information"),databaseIntegrityErrors);
				DatabasesDependencyCheck.SNAP_POINT_DESC_TABLE_GROUP_ID.add(DatabaseUtilites.decode(rs, "group_id"), databaseName);
				DatabasesDependencyCheck.SNAP_POINT_DESC_TABLE_SNAP_INFORMATION.add(DatabaseUtilites.decode(rs, "snap_information"), databaseName);
			} else {
			coordinates = new Point3f(0, 0, 0);
			if (DatabaseUtilites.decode(rs, "snap_information").startsWith("B.SP.")) {
				sp = new BeamSnapPoint(DatabaseUtilites.decode(rs, "snap_point_id"),
						coordinates, DatabaseUtilites.decode(rs, "snap_information"));
			} else {
				sp = new SnapPoint(DatabaseUtilites.decode(rs, "snap_point_id"),
						coordinates, DatabaseUtilites.decode(rs, "snap_information"));
			}
			if (sp.getSnapInfo() != null) {
				returnVector.addElement(sp);
			}
			}
		}
		return returnVector;
	}

	/**
	 * Returns the distinct group ids from option_group_link, or null on a SQL error. In validation
	 * mode the ids are recorded under the option_group key and the returned vector is empty.
	 */
	public Vector<String> getAllGroupIds(Statement statement, String databaseName) {
		String statement2 = "SELECT DISTINCT group_id FROM option_group_link";
		Vector<String> returnVector = new Vector<String>();
		ResultSet rs = null;
		long startTime = System.currentTimeMillis();
		try {
			rs = DatabaseUtilites.executeQuery(statement, statement2, debug);
			if (rs != null) {
				while (rs.next()) {
					if(tableValdiationMap != null) {
						String groupID = DatabaseUtilites.decode(rs, "group_id");
						DatabaseTableReplication value = tableValdiationMap
								.get("option_group");
						value.addRecord(databaseName, groupID, databaseIntegrityErrors);
						DatabasesDependencyCheck.OPTION_GROUP_TABLE_GROUP_ID.add(groupID, databaseName);
					} else {
						String groupID = DatabaseUtilites.decode(rs,
								"group_id");
						returnVector.addElement(groupID);
					}
				}
			}
		} catch (SQLException e) {
			logger.error("[DBRead:getAllGroupIds] Other SQL Exception: "
					+ e.getMessage());
			return null;
		}
		return returnVector;
	}

	/**
	 * Appends one line to db_error.log in the working directory and sends the same text to the
	 * logger; an IOException is only logged.
	 */
	public static void writeErrorLog(int code, String data, String function,
			String description) {

		File file = new File("db_error.log");

		String level = new String();

		switch (code) {
		case 0:
			level = "EVENT";
		case 1:
			level = "WARNING";
		case 3:
			level = "ERROR";
		case 4:
			level = "FATAL ERROR";
			break;
		default:
			break;
		}
		// Whatever the switch chose, this assignment sets the label that is written.
		level = "MESSAGE";

		try {
			FileWriter ofstream = new FileWriter(file, true);
			String toLog = "" + level + " in [" + function + "] " + description
					+ " (" + data + ")";
			ofstream.write(toLog + "\n");
			logger.error(toLog);
			ofstream.close();
		} catch (IOException e) {
			logger.error(e);
		}
	}

	/**
	 * Appends the query as one line to db_queries.sql; populateClassListing uses it to write
	 * delete statements for duplicate classes when checkDB is set.
	 */
	private void writeSQLLog(String query) {
		File file = new File("db_queries.sql");
		try {
			FileWriter ofstream = new FileWriter(file, true);
			ofstream.write(query + "\n");
			ofstream.close();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Opening without append truncates db_queries.sql, or creates it empty; a failure goes to the
	 * recoverable-exception handler.
	 */
	public static void createSQLLogFile() {
		File file = new File("db_queries.sql");
		try {
			FileWriter ofstream = new FileWriter(file, false);
			ofstream.close();
		} catch (IOException e) {
			IceExceptionHandler.handleRecoverableException(
					"Could not access SQL logger file", e);
		}
	}

	/**
	 * Writes each key=value pair at trace level, in the map's iteration order.
	 */
	public void printHashMap(HashMap hm) {
		Object key, obj;
		Iterator keySetIterator = hm.keySet().iterator();
		while (keySetIterator.hasNext()) {
			key = keySetIterator.next();
			obj = hm.get(key);
			logger.trace(key + "=" + obj);
		}
	}

	public HashMap<String, SnappingData> getSnappingGroupLibrary() {
		return snappingGroupLibrary;
	}

	public void setSnappingGroupLibrary(
			HashMap<String, SnappingData> snappingGroupLibrary) {
		this.snappingGroupLibrary = snappingGroupLibrary;
	}

	/**
	 * Builds the lookup attributes of one option, keyed by attribute id and reference option,
	 * leaving out rows whose reference is 'null_option'. Each attribute id must have a proxy,
	 * otherwise getAttributeClass throws NullPointerException. A SQL error is logged and the
	 * attributes read so far are returned.
	 */
	public HashMap<AttributeKey, Attribute> loadLookupAttributes(Statement statement,
			String optId) {
		String optionStr = " WHERE option_id = '" + optId
				+ "' AND reference_option <> 'null_option'";

		String statement9 = "SELECT attribute_id, reference_option, value FROM attributes" + optionStr;

		HashMap<AttributeKey, Attribute> map = new HashMap<AttributeKey, Attribute>();
		try {
			ResultSet rs = DatabaseUtilites.executeQuery(statement, statement9, debug);
			while (rs.next()) {
				String id = DatabaseUtilites.decode(rs,
						"attribute_id");
				String ref = DatabaseUtilites.decode(rs,
						"reference_option");
				String value = DatabaseUtilites.decode(rs,
						"value");
				AttributeProxy ap = Solution.attributeProxyByName(id);
				Class clas = ap.getAttributeClass();
				AttributeKey key = new AttributeKey(id, ref);
				Attribute attribute = Attribute
						.createAttributeObject(clas,
											   id, value);

				map.put(key, attribute);
			}
		} catch (SQLException e) {

			writeErrorLog(
					2,
					e.getMessage(),
					"loadLookupAttributes",
					"SQL Exception has occured on " + statement9);
			logger.error(e.getMessage(), e);
		}
		return map;
	}

	/**
	 * @param attribute
	 *            This is an example of the class to instantiate the lookup
	 *            attributes as
	 */
	private HashMap<String, Attribute> createLookupAttributes(OptionObject opt,
			Attribute attribute, Connection connection) {
		ResultSet rs;
		int numOfRecords = 0;

		HashMap<String, Attribute> map = new HashMap<String, Attribute>();

		String ref = null;
		String value = null;

		String optionStr = " WHERE option_id = '" + opt.getId()
				+ "' AND attribute_id = '" + attribute.getKey() + "' ";

		String statement9 = "SELECT reference_option, value FROM attributes"
				+ optionStr + " ORDER BY reference_option";
		try {
			ResultSet rs2 = DatabaseUtilites.executeQuery(connection
					.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
							ResultSet.CONCUR_READ_ONLY),
					"SELECT COUNT(reference_option) AS numOfRecords FROM attributes"
							+ optionStr, debug);
			rs2.next();
			numOfRecords = rs2.getInt("numOfRecords");
			if (numOfRecords > 0) {
				rs = DatabaseUtilites.executeQuery(connection.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY), statement9,
						debug);
				rs.next();
				// After the first next, the loop advances at its end and stops once the cursor is
				// past the last row.
				while (!rs.isAfterLast()) {
					ref = DatabaseUtilites.decode(rs,
							"reference_option");
					value = DatabaseInteractor.decode(rs,
							"value");
					if (value.indexOf('%') > -1) {
						value = DatabaseInteractor.decode(value);
					}
					// An empty value is replaced with "0" and the substitution is logged with the
					// option and attribute id.
					if (value.equals("")) {
						value = "0";
						logger
								.error("DBRead.createLookupAttributes ERROR... ");
						logger
								.error("                    ** value is empty string, using '0' instead");
						logger.error("        option_id: " + opt.getId());
						logger.error("    id: " + attribute.getKey());
						logger.error("");
					}
					Class clas = attribute.getClass();
					Attribute a = Attribute.createAttributeObject(clas,
							ref, value);
					map.put(ref, a);
					rs.next();
				}
			} else {
				// This option is not in this database.
				writeErrorLog(
						0,
						"",
						"createLookupAttributes",
						"Option "
								+ opt.getId()
								+ " was not found in this database ("
								+ connection.getCatalog()
								+ "). Possibly has been linked on the previous run.");
			}
		} catch (SQLException e) {

			writeErrorLog(
					2,
					e.getMessage(),
					"createLookupAttributes",
					"SQL Exception has occured on" + statement9);
			logger.error(e.getMessage(), e);
		}
		return map;
	}

	/**
	 * Each row attaches an attribute value to the generic container of a type and option pair.
	 * When both resolve to world objects the container is keyed by the objects, otherwise by the
	 * raw ids. A missing proxy throws IllegalStateException, which the SQLException handler does
	 * not catch.
	 */
	public void buildPossibleAttributeHashMap(Statement statement, String dbName) {
		try {
			String tempStatement = "SELECT option_id, type_id, attribute_id, value"
					+ " FROM possible_attributes";
			ResultSet rs = DatabaseUtilites.executeQuery(statement,
					tempStatement, debug);

			while (rs.next()) {
				String option = DatabaseUtilites.decode(rs, 1);
				String type = DatabaseUtilites
						.decode(rs, 2);
				// Information on the attribute
				String attribute = DatabaseUtilites.decode(rs, 3);
				String value = DatabaseUtilites.decode(rs, 4);
				
				if(tableValdiationMap != null) {
					tableValdiationMap.get("possible_attributes").addRecord(dbName, (option + "," + type + "," + attribute), databaseIntegrityErrors);
				} else {
				// ******* Adding to the GenericAttributeContext** ******* //
				AttributeProxy ap = Solution.getWorldAttributeProxy().get(
						attribute);

				if (ap == null) {
					throw new IllegalStateException(
							"AttributeProxy does not exist for possible attribute "
									+ attribute);
				}

				TypeObject type2 = Solution.getWorldTypes()
						.get(type);
				OptionObject opt = Solution.getWorldOptions()
						.get(option);
				GenericAttributeContainer gac;
				if (type2 == null || opt == null) {
					gac = Solution.getGenericAttribute(type, option);
					if (gac == null) {
						gac = new GenericAttributeContainer();
						Solution.addGenericAttribute(type, option, gac);
					}
				} else {
					gac = Solution.getGenericAttribute(type2, opt);

					if (gac == null) {
						gac = new GenericAttributeContainer();
						Solution.addGenericAttribute(type2, opt, gac);
					}
				}
				gac.addAttribute(ap, value);
				}
			}
		} catch (SQLException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	public void loadRawPriceTable(PricingTable priceTable, Statement statement, String dbName)
			throws SQLException {
		// Rows with an empty raw material id are excluded in the query itself.
		String statement8 = "SELECT rawmatid, rawmatid_date, unit, cost FROM rawmaterialcost where rawmatid <> ''";
		ResultSet rs6 = DatabaseUtilites.executeQuery(statement, statement8,
				debug);

		while (rs6.next()) {
			String rawMaterialId = DatabaseUtilites.decode(rs6, "rawmatid");
			String rawMatIdDate = DatabaseUtilites.decode(rs6, "rawmatid_date");
			String unit = DatabaseUtilites.decode(rs6, "unit");
			float cost = rs6.getFloat("cost");
			if(tableValdiationMap != null) {
				tableValdiationMap.get("rawmaterialcost").addRecord(dbName, (rawMaterialId + "," + rawMatIdDate), databaseIntegrityErrors);
			} else {
				priceTable.addNewCost(rawMaterialId, rawMatIdDate, unit, cost);
			}
		}
	}

	/**
	 * Old class names are rewritten to their current packages before de-duplication. The
	 * replacements match substrings: for example the frameset EdgeSolverGroup name is rewritten by
	 * the EdgeSolver rule to the wall.frameset package, and the later EdgeSolverGroup rule then
	 * finds nothing left to change, giving the same target.
	 */
	public void populateClassListing(Vector<String> classNames, Statement statement, String dbName)
			throws SQLException {
		String statement2 = "SELECT class_name FROM classes";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, statement2,
				debug);
		while (rs.next()) {
			String className = DatabaseUtilites.decode(rs, "class_name");
			if(tableValdiationMap != null) {
				tableValdiationMap.get("classes").addRecord(dbName, className, databaseIntegrityErrors);
				DatabasesDependencyCheck.CLASSES_TABLE_CLASS_NAMES.add(className, dbName);
			} else {
				className = className
						.replace("net.lanmerex.icebox.3dviewer.BookMarkEntity",
								"net.lanmerex.icebox.ice3dviewer.BookMarkEntity");
				className = className
						.replace("net.lanmerex.icebox.3dviewer.UserBookMarksSettings",
								"net.lanmerex.icebox.ice3dviewer.UserBookMarksSettings");
				className = className.replace(
						"net.lanmerex.icelib.lanmerex.ItemCounter",
						"net.lanmerex.icelib.lanmerex.wall.ItemCounter");
				className = className.replace(
						"net.lanmerex.icelib.lanmerex.LengthCounter",
						"net.lanmerex.icelib.lanmerex.wall.LengthCounter");
				className = className
						.replace("net.lanmerex.icelib.lanmerex.main.frame.FrameSolver",
								"net.lanmerex.icelib.lanmerex.wall.frameset.FrameSolver");
				className = className
						.replace("net.lanmerex.icelib.main.extrusion.DoorBottomExtrusion",
								"net.lanmerex.icelib.main.frame.DoorBottomExtrusion");
				className = className
						.replace("net.lanmerex.icelib.main.frameset.EdgeSolver",
								"net.lanmerex.icelib.lanmerex.wall.frameset.EdgeSolver");
				className = className
						.replace("net.lanmerex.icelib.main.frameset.EdgeSolverGroup",
								"net.lanmerex.icelib.lanmerex.wall.frameset.EdgeSolverGroup");
				className = className.replace(
						"net.lanmerex.icelib.main.tecknion.BeamGroup",
						"net.lanmerex.icelib.main.teknion.BeamGroup");
				className = className.replace("net.lanmerex.icelib.mainCountEntity",
						"net.lanmerex.icelib.main.CountEntity");
				className = className.replace(
						"net.lanmerex.icelib.dirt.wall.Spandrel",
						"net.lanmerex.icelib.lanmerex.wall.Spandrel");
	
				// A class name is added once. A repeat writes a use statement and a delete
				// statement to the SQL log only when checkDB is set.
				if (!classNames.contains(className)) {
					classNames.add(className);
				} else {
	
					// Duplicate class entry; written to the SQL log for removal when checkDB is set
					if (checkDB) {
						this.writeSQLLog("use " + dbName + ";");
						this.writeSQLLog("delete from classes where class_name = '"
								+ className + "';");
					}
				}
			}
		}
	}

	public void loadSupportOptionData(Statement statement) throws SQLException {
		// Skipped when the table cannot be queried; support option data is registered in priority
		// order because of the ORDER BY.
		if(!tableExists(statement,"","support_options_mapping")) {
			return;
		}
		
		String secondAttemptStatement = "SELECT product_line, trigger_category, back_snapped_to_panel, trigger_snapped_to_panel, "
				+ " trigger_snapped_to_ws, front_snapped, attached_to_front, priority, support_category FROM support_options_mapping"
				+ " ORDER BY priority, product_line, trigger_category, back_snapped_to_panel, trigger_snapped_to_panel, "
				+ " trigger_snapped_to_ws, front_snapped, attached_to_front";

		ResultSet results = DatabaseUtilites.executeQuery(statement,
				secondAttemptStatement, debug);

		while (results.next()) {
			SupportOptionData.addPossibleOption(
					DatabaseUtilites.decode(results, "product_line"),
					DatabaseUtilites.decode(results, "trigger_category"),
					DatabaseUtilites.decode(results, "back_snapped_to_panel"),
					DatabaseUtilites.decode(results, "trigger_snapped_to_panel"),
					DatabaseUtilites.decode(results, "trigger_snapped_to_ws"),
					DatabaseUtilites.decode(results, "front_snapped"),
					DatabaseUtilites.decode(results, "attached_to_front"),
					"" + results.getInt("priority"), DatabaseUtilites.decode(results, "support_category"));
		}
	}
	
	public void loadTriggerToEdgeLookupData(Statement statement) throws SQLException {
		// Skipped when the table is absent; each row is passed to TriggerSnappingEdgeData as four
		// decoded strings.
		if(!tableExists(statement,"","snap_edge_lookup")) {
			return;
		}
		
		String secondAttemptStatement = "SELECT trigger_group, trigger_name, side, edge"
				+ " FROM snap_edge_lookup";
				

		ResultSet results = DatabaseUtilites.executeQuery(statement,
				secondAttemptStatement, debug);

		while (results.next()) {

			TriggerSnappingEdgeData.add(
					DatabaseUtilites.decode(results, "trigger_group"),
					DatabaseUtilites.decode(results, "trigger_name"),
					DatabaseUtilites.decode(results, "side"),
					DatabaseUtilites.decode(results, "edge"));
		}
	}
	
	public void loadTriggerAttributeMappingData(Statement statement) throws SQLException {
		// Skipped when the table is absent; each row is passed to TriggerAttributeMappingData as
		// seven decoded strings.
		if(!tableExists(statement,"","trigger_attribute_mapping")) {
			return;
		}
		
		String select = "SELECT trigger_group, trigger_name, support_dimension, ws_dimension, restriction1, restriction2, restriction3"
				+ " FROM trigger_attribute_mapping";
				

		ResultSet results = DatabaseUtilites.executeQuery(statement,
				select, debug);

		while (results.next()) {

			TriggerAttributeMappingData.add(
					DatabaseUtilites.decode(results, "trigger_group"),
					DatabaseUtilites.decode(results, "trigger_name"),
					DatabaseUtilites.decode(results, "support_dimension"),
					DatabaseUtilites.decode(results, "ws_dimension"),
					DatabaseUtilites.decode(results, "restriction1"),
					DatabaseUtilites.decode(results, "restriction2"),
					DatabaseUtilites.decode(results, "restriction3"));
		}
	}

	/**
	 * True when the type has at least one possible option.
	 */
	public boolean checkIsValidPossibleOptionsForType(TypeObject type) {
		return !type.getPossibleOptionVector().isEmpty();

	}

	/**
	 * Main headings are read first because subheadings resolve their main heading from
	 * mainHeadingsVector, and report_sort_lookup resolves subheadings from subHeadingVector. Each
	 * executeQuery on the shared statement closes the previous result, which is safe here since
	 * each loop finishes first.
	 */
	public void createReportHeadings(Vector<ReportMainHeading> mainHeadingsVector,
			Vector<ReportSubHeading> subHeadingVector, Statement statement, String dbName) throws SQLException {
		ResultSet mainheadings = statement
				.executeQuery("SELECT * FROM report_main_heading");
		while (mainheadings.next()) {
			ReportMainHeading item = new ReportMainHeading();
			String description = DatabaseUtilites.decode(mainheadings, "description");
			int main_heading_id = mainheadings.getInt("main_heading_id");
			float heading_index = mainheadings.getFloat("heading_index");
			String reportId = DatabaseUtilites.decode(mainheadings, "report_id");
			if(tableValdiationMap != null) {
				DatabaseTableReplication value = tableValdiationMap
						.get("report_main_heading");
				value.addRecord(dbName, main_heading_id + "," + reportId, databaseIntegrityErrors);
				DatabasesDependencyCheck.REPORT_MAIN_HEADING_TABLE_MAIN_HEADING_ID_AND_REPORT_ID.add(main_heading_id + "", reportId, dbName);
			} else {
				item.description = description;
				item.index = heading_index;
				item.mainheadingid = main_heading_id;
				mainHeadingsVector.add(item);
			}
		}
			ResultSet subheadings = statement
					.executeQuery("SELECT * FROM report_subheading");

			while (subheadings.next()) {

				ReportSubHeading item = new ReportSubHeading();
				item.mainheading = new ReportMainHeading();
				item.description = DatabaseUtilites.decode(subheadings,
						"description");
				item.id = subheadings.getInt("sub_heading_id");
				item.index = subheadings.getInt("heading_index");
				item.main_heading_id = subheadings.getInt("main_heading_id");
				item.mainheading = getMainHeadingById(item.main_heading_id,
						mainHeadingsVector);
				String reportId = DatabaseUtilites.decode(subheadings, "report_id");
				if(tableValdiationMap != null) {
					DatabaseTableReplication value = tableValdiationMap
							.get("report_subheading");
					value.addRecord(dbName, item.id + "," + reportId, databaseIntegrityErrors);
					DatabasesDependencyCheck.REPORT_SUBHEADING_TABLE_MAIN_HEADING_ID.add(item.main_heading_id + "", dbName);
					DatabasesDependencyCheck.REPORT_SUBHEADING_TABLE_REPORT_ID.add(reportId, dbName);
					DatabasesDependencyCheck.REPORT_SUBHEADING_TABLE_SUB_HEADING_ID.add(item.id + "", dbName);
					DatabasesDependencyCheck.REPORT_SUBHEADING_TABLE_MAIN_HEADING_ID_AND_REPORT_ID.add(item.main_heading_id + "",reportId, dbName);
				} else {
					subHeadingVector.add(item);
				}
			}
			ResultSet report_item_sort = statement
					.executeQuery("SELECT * FROM report_sort_lookup");

			while (report_item_sort.next()) {

				String optionID = DatabaseUtilites.decode(report_item_sort,
						"option_id");
				int sub_heading_id = report_item_sort.getInt("sub_heading_id");
				// item_index is read as an integer and widened to float.
				float item_index = report_item_sort.getInt("item_index");
				
				if(tableValdiationMap != null) {
					DatabaseTableReplication value = tableValdiationMap
							.get("report_sort_lookup");
					value.addRecord(dbName, optionID, databaseIntegrityErrors);
					DatabasesDependencyCheck.REPORT_SORT_LOOKUP_TABLE_SUB_HEADING_ID.add(sub_heading_id + "", dbName);
					
				} else {
					ReportSubHeading subItem = getSubHeadingById(sub_heading_id,
							subHeadingVector);

					OptionObject opt = Solution
							.getWorldOptions().get(optionID);

					// An option whose subheading id is not in subHeadingVector is logged and left
					// without report headings.
					if (subItem != null) {
						opt.setReportSubHeading(subItem);
						opt.setReportMainHeading(subItem.mainheading);
						opt.setReportItemSortIndex(item_index);
					} else {
						logger
								.error("Report sorting data is null for ["
										+ optionID
										+ "] - check "
										+ "report_sort_lookup"
										+ " table in DB");
					}
				}
			}
		
	}

	/**
	 * Linear search returning the first subheading with the id, or null.
	 */
	private ReportSubHeading getSubHeadingById(int id,
			Vector<ReportSubHeading> subheadings) {
		for (ReportSubHeading h : subheadings) {
			if (h.id == id) {
				return h;
			}
		}
		return null;
	}

	/**
	 * Linear search returning the first main heading with the id, or null.
	 */
	private ReportMainHeading getMainHeadingById(int id,
			Vector<ReportMainHeading> headings) {
		for (ReportMainHeading h : headings) {
			if (h.mainheadingid == id) {
				return h;
			}
		}
		return null;
	}

	/**
	 * Integer flag columns go through handleStringBoolean(int), so only 1 counts as true. Options
	 * not in the map are written to the error log.
	 */
	public void loadAndLinkTriggerIndicators(HashMap map, Statement statement, String dbName) throws SQLException {

		String statement10 = "SELECT type_id, option_id, trigger_id, point1, point2, rotation, attribute_id, value,"
				+ " is_present, is_passive, message, compare2D FROM trigger_indicators ORDER BY option_id";
		ResultSet trigInds = DatabaseUtilites.executeQuery(statement,
				statement10, debug);
		while (trigInds.next()) {
			String typeId = DatabaseUtilites
					.decode(trigInds, "type_id");
			String optionId = DatabaseUtilites.decode(trigInds,
					"option_id");
			String triggerId = DatabaseUtilites.decode(trigInds,
					"trigger_id");
			
			String pt1 = DatabaseUtilites.decode(trigInds, "point1");
			String pt2 = DatabaseUtilites.decode(trigInds, "point2");
			String rotation = DatabaseUtilites.decode(trigInds, "rotation");

			String attributeId = DatabaseUtilites.decode(trigInds, "attribute_id");
			String value = DatabaseUtilites.decode(trigInds, "value");
			
			boolean trigInd_isPresent = handleStringBoolean(trigInds.getInt("is_present"));
			boolean trigInd_isPassive = handleStringBoolean(trigInds.getInt("is_passive"));
			
			String message = DatabaseUtilites.decode(trigInds, "message");

			boolean compare2D = handleStringBoolean(trigInds.getInt("compare2D"));
			
			if(tableValdiationMap != null) {
				DatabaseTableReplication value2 = tableValdiationMap.get("trigger_indicators");
				String replicationKey = typeId + "," + optionId + "," +triggerId + "," + pt1 + "," + pt2 + "," + rotation + "," + attributeId;
				value2.addRecord(dbName, replicationKey, databaseIntegrityErrors);
			} else {
				OptionObject oo = (OptionObject) map.get(optionId);
				if (oo != null) {
					oo.addTriggerIndicator(typeId, triggerId,
							pt1, pt2, rotation, attributeId, value,
							trigInd_isPresent, trigInd_isPassive, message,
							dbName, compare2D);
				} else {
					writeErrorLog(
							2,
							"Data Exception",
							"loadAndLinkTriggerIndicators",
							"Option "
							+ "\'"
							+ optionId
							+ "\'"
							+ " was not found in World Options. It does have trigger indicators linked to it in the database.");
				}
			}
		}
	}

	/**
	 * Each row adds a trigger space between two points with a rotation; options not in the map go
	 * to the error log.
	 */
	public void loadAndLinkTriggerSpaces(HashMap map, Statement statement, String dbName) throws SQLException {
		// ******************* HANDLE TRIGGER SPACES ********* //
		String statement11 = "SELECT type_id, option_id, trigger_id, point1, point2, rotation"
				+ " FROM trigger_spaces ORDER BY option_id";

		ResultSet trigSpaces = DatabaseUtilites.executeQuery(statement,
				statement11, debug);

		while (trigSpaces.next()) {

			String typeId = DatabaseUtilites.decode(trigSpaces, "type_id");
			String optionId = DatabaseUtilites.decode(trigSpaces,
					"option_id");
			String triggerId = DatabaseUtilites.decode(trigSpaces,
					"trigger_id");
			String point1 = DatabaseUtilites.decode(trigSpaces, "point1");
			String point2 = DatabaseUtilites.decode(trigSpaces, "point2");
			String rotation = DatabaseUtilites.decode(trigSpaces, "rotation");
			if(tableValdiationMap != null) {
				DatabaseTableReplication value2 = tableValdiationMap.get("trigger_spaces");
				String replicationKey = typeId + "," + 	optionId + "," + triggerId + "," + point1 + "," + point2 + "," + rotation;
				value2.addRecord(dbName, replicationKey, databaseIntegrityErrors);
			} else {
				OptionObject oo = (OptionObject) map.get(optionId);
				if (oo != null) {
					oo.addTriggerSpace(typeId, triggerId, point1, point2, rotation,
							dbName);
				} else {
					writeErrorLog(
							2,
							"Data Exception",
							"loadAndLinkTriggerSpaces",
							"Option "
							+ "\'"
							+ optionId
							+ "\'"
							+ " was not found in World Options. It does have trigger indicators linked to it in the database.");
				}
			}
		}
	}

	/**
	 * Each row adds a snap space to its option; options not in the map go to the error log.
	 */
	public void loadSnapSpaces(HashMap map, Statement statement, String dbName) throws SQLException {
		String statement11 = "SELECT type_id, option_id, snap_id, point1, point2, rotation"
				+ " FROM snap_spaces ORDER BY option_id";

		ResultSet trigSpaces = DatabaseUtilites.executeQuery(statement,
				statement11, debug);

		while (trigSpaces.next()) {

			String typeId = DatabaseUtilites.decode(trigSpaces, "type_id");
			String optionId = DatabaseUtilites.decode(trigSpaces, "option_id");
			
			String snapId = DatabaseUtilites.decode(trigSpaces, "snap_id");
			String point1 = DatabaseUtilites.decode(trigSpaces, "point1");
			String point2 = DatabaseUtilites.decode(trigSpaces, "point2");
			String rotation = DatabaseUtilites.decode(trigSpaces, "rotation");
			if(tableValdiationMap != null) {
				DatabaseTableReplication value2 = tableValdiationMap.get("snap_spaces");
				String replicationKey = typeId + "," + 	optionId + "," +snapId + "," + point1 + "," + point2 + "," + rotation;
				value2.addRecord(dbName, replicationKey, databaseIntegrityErrors);
			} else {
				OptionObject oo = (OptionObject) map.get(optionId);
				if (oo != null) {
					oo.addSnapSpace(typeId, snapId, point1, point2, rotation, dbName);
				} else {
					writeErrorLog(2,
							"Data Exception",
							"loadSnapSpaces",
							"Option "
							+ "\'"
							+ optionId
							+ "\'"
							+ " was not found in World Options.");
				}
			}
		}
	}
	
	
	/**
	 * Each row adds a simple snapper with tolerance, 2D comparison flag and snapper class;
	 * compare_2D is true only for 1.
	 */
	public void loadSimpleSnapables(HashMap map, Statement statement, String dbName) throws SQLException {
		String statement11 = "SELECT type_id, option_id, snap_id, point1, point2, rotation, tolerance, compare_2D, snapper_class_name"
				+ " FROM snappers ORDER BY option_id";

		ResultSet trigSpaces = DatabaseUtilites.executeQuery(statement,
				statement11, debug);

		while (trigSpaces.next()) {

			String typeId = DatabaseUtilites.decode(trigSpaces, "type_id");
			String optionId = DatabaseUtilites.decode(trigSpaces, "option_id");
			String triggerId = DatabaseUtilites.decode(trigSpaces, "snap_id");
			String point1 = DatabaseUtilites.decode(trigSpaces, "point1");
			String point2 = DatabaseUtilites.decode(trigSpaces, "point2");
			String rotation = DatabaseUtilites.decode(trigSpaces, "rotation");
			float tolerance = trigSpaces.getFloat("tolerance");
			boolean compare2D = handleStringBoolean(trigSpaces.getInt("compare_2D"));
			String snapperClassName = DatabaseUtilites.decode(trigSpaces, "snapper_class_name");

			if(tableValdiationMap != null) {
				DatabaseTableReplication value2 = tableValdiationMap.get("snappers");
				String replicationKey = typeId + "," + 	optionId + "," +triggerId + "," + point1 + "," + point2 + "," + rotation;
				value2.addRecord(dbName, replicationKey, databaseIntegrityErrors);
			} else {
			OptionObject oo = (OptionObject) map.get(optionId);
			if (oo != null) {
				oo.addSimpleSnapable(typeId, 
						triggerId, point1, point2, rotation, tolerance, compare2D, snapperClassName, dbName);
			} else {
				writeErrorLog(
						2,
						"Data Exception",
						"loadAndLinkTriggerIndicators",
						"Option "
						+ "\'"
						+ optionId
						+ "\'"
						+ " was not found in World Options. It does have trigger indicators linked to it in the database.");
			}
			}
		}
	}

	/**
	 * Dispatches on the proxy's runtime class, and the first matching branch wins. Image proxies
	 * get the icon path and file joined plus the value, option proxies flagged as indicators get a
	 * value-to-image pair, other option proxies get the image and value, colour, type and boolean
	 * proxies get the value only, and other proxy classes get nothing.
	 */
	public void populateOptionAttributeValues(Statement statement, String dbName)
			throws SQLException {
		String tempStatement = "SELECT attribute_id,value, option_icon_path, option_icon_file"
				+ " FROM option_attribute_values ORDER BY attribute_id";
		ResultSet rs = DatabaseUtilites.executeQuery(statement, tempStatement,
				debug);
		while (rs.next()) {
			String value = DatabaseInteractor.decode(rs,
					"value");
			String iconPath = DatabaseInteractor.decode(rs, "option_icon_path");
			String iconFile = DatabaseInteractor.decode(rs, "option_icon_file");
			String attrID = DatabaseInteractor.decode(rs,
					"attribute_id");
			if(tableValdiationMap != null) {
				DatabaseTableReplication value2 = tableValdiationMap.get("option_attribute_values");
				String replicationKey = attrID + "," +value;
				value2.addRecord(dbName, replicationKey, databaseIntegrityErrors);
				DatabasesDependencyCheck.OPTION_ATTRIBUTE_VALUES_TABLE_ATTRIBUTE_ID.add(attrID, dbName);
			} else {
				HashMap worldTable = Solution.getWorldAttributeProxy();
				if (worldTable != null) {
					AttributeProxy ap = (AttributeProxy) worldTable.get(attrID);
					if (ap != null) {
						try {
							Class c = ap.getClass();
							if (ImageAttributeProxy.class.isAssignableFrom(c)) {
								((ImageAttributeProxy) ap).addPossibleImage(iconPath
										+ iconFile);
								((ImageAttributeProxy) ap)
										.addPossibleValue(new OptionProxyValue(value, null));
							} else if (OptionAttributeProxy.class
									.isAssignableFrom(c)) {
								if (ap.isFlagSet("is_indicator")) {
									((OptionAttributeProxy) ap).storeValueImagePair(value,
											iconPath + iconFile);
								} else {
									((OptionAttributeProxy) ap).addPossibleImage(iconPath
											+ iconFile);
									((OptionAttributeProxy) ap)
											.addPossibleValue(new OptionProxyValue(value, null));
								}
							} else if (ColorAttributeProxy.class.isAssignableFrom(c)) {
								((ColorAttributeProxy) ap)
										.addPossibleValue(new OptionProxyValue(value, null));
							} else if (TypeAttributeProxy.class.isAssignableFrom(c)) {
								((TypeAttributeProxy) ap)
										.addPossibleValue(new OptionProxyValue(value, null));
							} else if (BooleanAttributeProxy.class.isAssignableFrom(c)) {
								((BooleanAttributeProxy) ap)
										.addPossibleValue(new OptionProxyValue(value, null));
							}
						} catch (IllegalArgumentException ex) {
							logger.error(ex.getMessage(), ex);
						}
					}
				}
			}
		}
	}

	/**
	 * Skipped when the table is absent. An existing category keeps its description and only takes
	 * the new heading index.
	 */
	public void loadEditorCategories(HashMap<String, Category> categories, Statement st, String dbName) throws SQLException {

		if(!tableExists(st,"","editor_categories")) {
			return;
		}
		
	    String getEditorCategories = "SELECT category_name, description, heading_index FROM editor_categories";

		ResultSet editorCategories = DatabaseUtilites.executeQuery(st, getEditorCategories, debug);
		
		while (editorCategories.next()) {

			String catName = DatabaseUtilites.decode(editorCategories, "category_name");
			String description = DatabaseUtilites.decode(editorCategories, "description");
			float heading_index = editorCategories.getFloat("heading_index");
			if(tableValdiationMap != null) {
				DatabaseTableReplication value2 = tableValdiationMap
						.get("editor_categories");
				value2.addRecord(dbName, catName, databaseIntegrityErrors);
			} else {
				Category newCat = categories.get(catName);

				if (newCat == null) {
					newCat = new Category(catName, description, heading_index);
				} else {
					newCat.setHeading_index(heading_index);
				}
				categories.put(catName, newCat);
			}
		}
	}
	
	/**
	 * Skipped when the table is absent; otherwise the currencies read from this database alone are
	 * handed to IceBoxConfiguration.
	 */
	public void LoadCurrencies(Statement st, String dbName) throws SQLException {

		if(!tableExists(st,dbName,"currencies")) {
			return;
		}
		HashMap <String, IceCurrency> currencies = new HashMap<String, IceCurrency>();
	    String getEditorCategories = "SELECT currency_name, description, symbol, rate, symbol_position FROM currencies";

		ResultSet editorCategories = DatabaseUtilites.executeQuery(st, getEditorCategories, debug);
		
		while (editorCategories.next()) {

			String currencyName = DatabaseUtilites.decode(editorCategories, "currency_name");
			String description = DatabaseUtilites.decode(editorCategories, "description");
			String symbol = DatabaseUtilites.decode(editorCategories, "symbol");
			float rate = editorCategories.getFloat("rate");
			int symbolPosition = editorCategories.getInt("symbol_position");
			currencies.put(currencyName, new IceCurrency(currencyName, description, symbol, rate, symbolPosition));
		}
		IceBoxConfiguration.setAvailableCurrencies(currencies);
	}

	/**
	 * Probes by running a count query; any SQLException, not just a missing table, returns false.
	 */
	private boolean tableExists(Statement st, String dbName, String qryValue) {
		boolean returnValue = true;
		try {
			DatabaseUtilites.executeQuery(st, "SELECT count(*) FROM " + qryValue, debug);
		} catch (SQLException ex) {
			returnValue = false;
		}
		return returnValue;
	}
	
	
	/**
	 * Skipped when the table is absent; otherwise the price catalogs from this database are handed
	 * to IceBoxConfiguration.
	 */
	public void loadPriceCatalogs(Statement st, String dbName) throws SQLException {

		if(!tableExists(st,dbName,"price_catalogs")) {
			return;
		}
		HashMap <String, PriceCatalog> priceCatalogs = new HashMap<String, PriceCatalog>();
	    String getEditorCategories = "SELECT name, description FROM price_catalogs";

		ResultSet editorCategories = DatabaseUtilites.executeQuery(st, getEditorCategories, debug);
		
		while (editorCategories.next()) {

			String name = DatabaseUtilites.decode(editorCategories, "name");
			String description = DatabaseUtilites.decode(editorCategories, "description");
			priceCatalogs.put(name, new PriceCatalog(name, description));
		}
		IceBoxConfiguration.setPriceCatalogs(priceCatalogs);
	}

	/**
	 * The database name is CATALOG_MAPPING, an underscore and the catalog; a null or empty catalog
	 * throws IllegalArgumentException. A SQL error is logged and the rows read so far are
	 * returned.
	 */
	public final static Map<String, String> getTextureReferences(String catalog) {
		if (catalog == null || (catalog.length() == 0)) {
			throw new IllegalArgumentException(
					"The manufacturer parameter is empty/null.");
		}
		ConnectionManager manager = Solution.getDatabaseConnectionManager();
		Statement stat = null;
		Map<String, String> map = new HashMap<String, String>();
		
		// This is ALWAYS going to ONLY be talking to 1 database.
		String db = IceBoxApp.CATALOG_MAPPING + "_" + catalog;

		try {
			stat = manager.leaseStatement(db);
			ResultSet rs = DatabaseUtilites
					.executeQuery(
							stat,
							"SELECT texture_id, texture_file FROM texture_references",
							false);
			while (rs.next()) {
				map.put(rs.getString(1), rs.getString(2));
			}

		} catch (SQLException e) {
			logger.error("SQL Exception loading texture references: Database ["
					+ db + "]");
		} finally {
			if (stat != null) {
				manager.returnStatement(db, stat);
			}
		}

		return map;
	}
	
	/**
	 * Tokens are read first, and a failed read only logs; the existence check then decides whether
	 * they are copied, replacing any existing value for the same key.
	 */
	public void loadCatalogTokens(HashMap<String,String> tokens, Statement st, String dbName) {
		Map<String,String> otheroptionTokens = getCatalogTokens(st,dbName);
		
		if(tableExists(st,dbName,"search_tokens")) {
			for (String key : otheroptionTokens.keySet()) {
					tokens.put(key, otheroptionTokens.get(key));
			}
		}
		
	}

	private final Map<String, String> getCatalogTokens(Statement statement,
			String dbName) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			String statement1 = "SELECT token_id,token_name FROM search_tokens";
			ResultSet rs = DatabaseUtilites.executeQuery(statement, statement1,
					debug);
			while (rs.next()) {
				map.put(
						DatabaseUtilites.decode(rs, 1),
						DatabaseUtilites.decode(rs, 2));
			}
		} catch (SQLException e) {
			logger
					.error("SQL Exception loading catalog search tokens: Database ["
							+ dbName + "]");
		}
		return map;
	}
	
	/**
	 * Static assignment, so it switches every instance; passing null returns all loaders to
	 * building objects.
	 */
	public void setTableReplicationMap(HashMap<String,DatabaseTableReplication> tableMapping) {
		tableValdiationMap = tableMapping;
	}

	/**
	 * Holds a type string and a priority string, each with a getter and setter.
	 */
	class PriorityListItem {
		private String type = new String();

		private String priority = new String();

		public PriorityListItem(String t, String p) {
			type = t;
			priority = p;
		}

		public String getPriority() {
			return priority;
		}

		public void setPriority(String priority) {
			this.priority = priority;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	/**
	 * Flag values of one attribute proxy, keyed by flag id.
	 */
	private class FlagMappingObject {
		String id = null;

		HashMap<String, Integer> flags = new HashMap<String, Integer>();

		public FlagMappingObject(String i) {
			id = i;
		}

		/**
		 * The first value stored for a flag is kept; later rows for the same flag are ignored.
		 */
		public void addFlag(String s, int flag) {
			if (!flags.containsKey(s))
				flags.put(s, flag);
		}

		/**
		 * Returns null for a flag with no mapping row; populateAttributeProxies passes that to
		 * setFlag along with the flag's default.
		 */
		public Integer getFlag(String s) {
			return flags.get(s);
		}

		public Iterator<String> getFlagList() {
			return flags.keySet().iterator();
		}

		/**
		 * Lists the id, then one indented flag=value line per flag.
		 */
		public String toString() {
			StringBuffer b = new StringBuffer();
			b.append("FlagObject: " + id + "\n");
			for (String s : flags.keySet())
				b.append("   " + s + "=" + flags.get(s) + "\n");

			return b.toString();
		}
	}
}
