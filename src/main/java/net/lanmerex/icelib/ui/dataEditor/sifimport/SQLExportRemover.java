/*
 * Builds, without running them, the SQL delete statements that would remove a product line's
 * earlier imported types, options, priorities, attribute proxies and attributes, and writes some
 * of them to the debug log. export sets the table-key prefix from ImportData and opens three MySQL
 * connections: the sif source, the database ImportData names as the ICE database, and the
 * furniture database. It then runs populatePartMap, createTypes and createOptions in that order.
 * Each reads rows from sif, checks the target databases with count queries and appends delete text
 * to the shared lists. The inner Token class reads the outer prefix, metaData and connections, so
 * its methods only work after export has set them.
 */
package net.lanmerex.icelib.ui.dataEditor.sifimport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.ui.dataEditor.sifimport.actions.ReplaceIndicator;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class SQLExportRemover
{
	private static Logger logger = Logger.getLogger(SQLExport.class);

	private String prefix;

	/**
	 * Set only when ImportData asks for the alternate prefix; built the same way as prefix.
	 */
	private String altPrefix;

	private boolean shouldUseAltPrefix = false;

	/**
	 * The three connections are opened in export and closed together in disconnect.
	 */
	private Connection sifConnection;

	private Connection finishConnection;

	private Connection furnitureConnection;

	private Statement finishStatement;

	private Statement furnitureStatement;

	private ImportData metaData;

	private HashMap<String, Token> options;

	/**
	 * Maps the numeric option_on row id to its option id string, so type_option rows that refer to
	 * options by number can find their Token.
	 */
	private HashMap<Integer, String> optionMap;

	/**
	 * Keyed by sif type id; replaced by a new map on each populatePartMap call.
	 */
	private HashMap<String, Part> partMap;

	HashMap<String, String> finishMap = new HashMap<String, String>();

	HashMap<String, Token> types = new HashMap<String, Token>();

	public static int status = 0;

	/**
	 * Each list holds finished delete statement text, keyed by the prefixed ids, for the caller to
	 * log.
	 */
	List<String> deleteTypes = new LinkedList<String>();

	List<String> deleteLwTypes = new LinkedList<String>();

	List<String> deletePriority = new LinkedList<String>();

	List<String> deleteOptions = new LinkedList<String>();

	List<String> deleteOptionAttributes = new LinkedList<String>();

	List<String> deleteProxies = new LinkedList<String>();

	List<String> attributesDelete = new LinkedList<String>();

	List<String> deletePossibleOptions = new LinkedList<String>();

	/**
	 * log4j is configured from a relative path, so this must run from the directory that holds
	 * Property_Files.
	 */
	public static void main(String[] args) throws Exception
	{

		long startTime = System.currentTimeMillis();

		System.out.println("Started!");

		PropertyConfigurator.configure("Property_Files/log4j/QueryLog4j.properties");

		new SQLExportRemover().export();

		System.out.println("Finishes!");

		long endTime = System.currentTimeMillis();
		System.out.println("Total time(ms): " + (endTime - startTime));
	}

	/**
	 * Loads the MySQL driver, then opens a connection to the named database on the configured host
	 * with the shared credentials.
	 */
	private Connection connect(String database) throws SQLException, IllegalAccessException, InstantiationException,
			ClassNotFoundException
	{
		Class.forName("com.mysql.jdbc.Driver").newInstance();
		Connection c;
		// The server is the one the data.dbLoc settings name (data.dbLoc=ext: a MySQL server).
		c = DriverManager.getConnection(IceBoxApp.DATABASE_URL + ":" + IceBoxApp.DATABASE_HOST + "/" + database, IceBoxApp.DATABASE_USERNAME, IceBoxApp.DATABASE_PASSWORD);
		return c;
	}

	/**
	 * Binds each value as a string to the ? placeholders in order and returns column 1 of the
	 * first row; with a count(*) query there is always exactly one row, e.g. 0 when no row
	 * matches.
	 */
	private int count(Connection connection, String sql, String... values) throws SQLException
	{
		try (PreparedStatement statement = connection.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
			{
				statement.setString(i + 1, values[i]);
			}
			try (ResultSet result = statement.executeQuery())
			{
				result.next();
				return result.getInt(1);
			}
		}
	}

	/**
	 * The closes run in order, so an exception from one skips the later ones; it is logged only at
	 * debug level.
	 */
	private void disconnect()
	{
		try
		{
			sifConnection.close();
			finishConnection.close();
			furnitureConnection.close();
		}
		catch (SQLException e)
		{
			logger.debug(e.getMessage(), e);
		}
	}

	public void export() throws SQLException, IllegalAccessException, InstantiationException, ClassNotFoundException
	{
		metaData = new ImportData();
		// For manufacturer code "AB" and product line "CD" the prefix is "AB_CD_", prepended to
		// every id checked or deleted below.
		prefix = metaData.getManufacturerCode() + "_" + metaData.getProductLine() + "_";
		shouldUseAltPrefix = metaData.getShouldUseAltPrefix();
		if (shouldUseAltPrefix)
		{
			altPrefix = metaData.getAltManufacturerCode() + "_" + metaData.getAltProductLine() + "_";
		}

		sifConnection = connect("sif");
		finishConnection = connect(metaData.getIceDB());

		furnitureConnection = connect(metaData.getFurnitureDB());

		// All sif queries share this one Statement, so each new executeQuery closes the previous
		// ResultSet; the passes therefore read their results one after another.
		Statement sifStatement = sifConnection.createStatement();
		finishStatement = finishConnection.createStatement();
		furnitureStatement = furnitureConnection.createStatement();

		populatePartMap(sifStatement, true);
		createTypes(sifStatement);
		createOptions(sifStatement);
		// Logged in this order: option children and attribute proxies first, then priorities, lw
		// types, types, and options last, so dependent rows come before the rows they point to.
		for (String line : deleteOptionAttributes)
		{
			logger.debug(line);
		}
		for (String line : deleteProxies)
		{
			logger.debug(line);
		}

		for (String line : deletePriority)
		{
			logger.debug(line);
		}
		for (String line : deleteLwTypes)
		{
			logger.debug(line);
		}

		for (String line : deleteTypes)
		{
			logger.debug(line);
		}

		for (String line : deleteOptions)
		{
			logger.debug(line);
		}
		disconnect();
	}

	/**
	 * Queues deletes for the attribute and proxy id prefix+attributeRoot only when
	 * attribute_proxies has no row with that id.
	 */
	public void createIndicator(String indicatorName, String attributeRoot) throws SQLException
	{
		if (count(finishConnection, "select count(*) from attribute_proxies where id = ?", prefix + attributeRoot) == 0)
		{
			boolean isFinish = false;
			for (String keyword : metaData.getFinishKeywords())
			{
				if (indicatorName.equals(keyword))
				{
					isFinish = true;
					break;
				}

			}

			deleteProxies.add("delete from attributes where attribute_id = '" + prefix + attributeRoot + "';");
			deleteProxies.add("delete from attribute_proxies where id = '" + prefix + attributeRoot + "';");
		}
	}

	/**
	 * Joins type_option_pn with option_go and keeps only types that have an options row in the
	 * furniture database. For each kept row it adds the option id to that type's Part. It queues a
	 * delete of the type's G<gspot> attribute that points at null_option; gspot 3 gives attribute
	 * id "G3".
	 */
	public void populatePartMap(Statement statement, boolean insert) throws SQLException
	{
		ResultSet result = statement
				.executeQuery("select tpn.type_id, tgo.option_id, tpn.gspot from type_option_pn tpn join option_go tgo on tpn.option_id = tgo.id;");

		partMap = new HashMap<String, Part>();


		// Iterate the Result Set
		while (result.next())
		{
			Part part;

			String typeId = result.getString(1);
			String optionId = result.getString(2);
			int gspot = result.getInt(3);

			// Each source row costs up to two count queries against the furniture database.
			if (count(furnitureConnection, "select count(*) from options where option_id = ?", prefix + typeId) == 0)
			{
				continue;
			}

			part = partMap.get(typeId);
			if (part == null)
			{
				part = new Part();
				part.id = typeId;
				part.gs = new LinkedList<String>();
				partMap.put(typeId, part);
			}

			part.gs.add(optionId);

			if (count(furnitureConnection, "select count(*) from attributes where option_id = ? AND attribute_id = ?",
					prefix + typeId, "G" + gspot) != 0)
			{
				attributesDelete.add("delete from attributes where attribute_id = 'G" + gspot
						+ "' and option_id = '" + prefix + typeId + "' and reference_option = 'null_option';");
			}

		}
	}

	/**
	 * Returns the text after the first '=', so "OD=Oak" gives "Oak"; with no '=' indexOf is -1 and
	 * the whole string comes back.
	 */
	private String getValue(String keyvalue)
	{
		return keyvalue.substring(keyvalue.indexOf('=') + 1, keyvalue.length());
	}

	/**
	 * One sif type or option: its id, description, attributes and the finish or grade flags read
	 * from its OG value.
	 */
	public class Token
	{
		public int index;

		public String id;

		public String description;

		public HashMap<String, String> attributes;

		public String child;

		public boolean isFinish = false;

		public boolean isGrade = false;

		/**
		 * A finish flag takes precedence over grade when choosing typeClass. Priorities,
		 * alternative_default_options and possible_options are queued before the types row itself.
		 */
		public void insertType() throws SQLException
		{
			String typeClass = metaData.getDefaultClass();
			if (isFinish)
			{
				typeClass = metaData.getFinishClass();
			}
			else if (isGrade)
			{
				typeClass = metaData.getGradeClass();
			}

			if (count(finishConnection, "select count(*) from types where type_id = ?", prefix + id) != 0)
			{
				deleteTypes.add("delete from priorities where type_id = '" + prefix + id + "';");
				deleteTypes.add("delete from alternative_default_options where type_id = '" + prefix + id + "';");
				deleteTypes.add("delete from possible_options where type_id = '" + prefix + id + "';");
				deleteTypes.add("delete from types where type_id = '" + prefix + id + "';");
			}

			// Matches only lw_types rows whose lw_type_id and type_id are both the prefixed id.
			if (count(finishConnection, "select count(*) from lw_types where lw_type_id = ? and type_id = ?", prefix + id,
					prefix + id) != 0)
			{
				deleteLwTypes.add("delete from required_types where lw_type_id = '" + prefix + id + "';");
				deleteLwTypes.add("delete from lw_types where lw_type_id = '" + prefix + id + "';");
			}

		}

		/**
		 * Only options that exist in the ICE database get deletes. The child tables go to
		 * deleteOptionAttributes and the options row to deleteOptions, which export logs last.
		 */
		public void insertOption() throws SQLException
		{
			if (count(finishConnection, "select count(*) from options where option_id = ?", prefix + id) != 0)
			{
				deleteOptionAttributes.add("delete from option_extends where option_id = '" + prefix + id + "';");
				deleteOptionAttributes.add("delete from attributes where option_id = '" + prefix + id + "';");
				deleteOptionAttributes.add("delete from required_types where option_id = '" + prefix + id + "';");
				deleteOptionAttributes.add("delete from alternative_default_options where option_id = '" + prefix + id
						+ "';");
				deleteOptionAttributes.add("delete from pricing_values where option_id = '" + prefix + id + "';");
				deleteOptionAttributes.add("delete from possible_options where option_id = '" + prefix + id + "';");
				deleteOptionAttributes.add("delete from possible_required_types where option_id = '" + prefix + id
						+ "';");
				deleteOptions.add("delete from options where option_id = '" + prefix + id + "';");
			}

		}
	}

	/**
	 * Runs three passes over sif. The first makes one Token per distinct option id and fills
	 * optionMap. The second loads option attributes except O1, O2 and O3, and OD also becomes the
	 * description. The third walks each type's possible options by their OG value.
	 */
	public void createOptions(Statement sifStatement) throws SQLException
	{
		ResultSet result = sifStatement.executeQuery("select id, option_id, type_id from option_on;");

		options = new HashMap<String, Token>();
		optionMap = new HashMap<>();

		// Iterate the Result Set
		while (result.next())
		{
			String optionId = result.getString(2);
			optionMap.put(result.getInt(1), optionId);

			Token token = options.get(optionId);
			if (token == null)
			{
				token = new Token();
				token.id = optionId;
				token.description = "";
				options.put(optionId, token);
			}

		}

		result = sifStatement
				.executeQuery("select distinct(option_id), attribute_id, `value` from option_attributes natural join option_on "
						+ "where attribute_id not in ('O1','O2','O3');");

		// Iterate the Result Set

		while (result.next())
		{
			String optionId = result.getString(1);
			Token token = options.get(optionId);
			String attributeId = result.getString(2);
			String value = result.getString(3);

			if (attributeId.equals("OD"))
			{
				token.description = value;
			}
			if (token.attributes == null)
			{
				token.attributes = new HashMap<String, String>();
			}

			token.attributes.put(attributeId, value);

		}

		result.close();

		result = sifStatement
				.executeQuery("select type_id, option_id, value  from type_option natural join type_attributes where attribute_id = 'OG';");

		HashMap<String, Integer> possibleOptionCount = new HashMap<String, Integer>();
		HashMap<String, String> firstChoice = new HashMap<String, String>();
		HashMap<String, SortedSet<String>> finishContents = new HashMap<>();
		// Iterate the Result Set
		while (result.next())
		{
			// -1 means not yet assigned. The first unfiltered option of a type gets 0 and the
			// others count 1, 2, …; if A matches a default filter, then B then C give A=1, B=0,
			// C=2.
			int step = -1;
			Token token = options.get(optionMap.get(result.getInt(2)));
			String typeId = result.getString(1);
			String value = result.getString(3);

			// A type_option row whose option number is not in option_on only prints a message and
			// is skipped.
			if (token == null)
			{
				System.err.println("No option created for possbile option type: " + typeId + " option: "
						+ optionMap.get(result.getInt(2)));
			}
			else
			{
				if (firstChoice.get(typeId) == null)
				{
					boolean skipDefault = false;
					for (String filter : metaData.getDefaultFilters())
					{
						if (token.id.matches(filter))
						{
							skipDefault = true;
							break;
						}
					}
					if (!skipDefault)
					{
						firstChoice.put(typeId, token.id);
						step = 0;
					}
				}

				if (step == -1)
				{
					possibleOptionCount.put(typeId,
							1 + ((possibleOptionCount.get(typeId) == null) ? 0 : possibleOptionCount.get(typeId)));
					step = possibleOptionCount.get(typeId);
				}

				if (count(finishConnection, "select count(*) from possible_options where type_id = ? AND option_id = ?",
						prefix + typeId, prefix + token.id) != 0)
				{
					deletePossibleOptions.add("delete from possible_options where type_id = '" + prefix + typeId
							+ "' and option_id = '" + prefix + token.id + "';");
				}

				// Spaces become underscores to form the root. finishContents records each root
				// seen, so createIndicator runs once per root across all types, and its TreeSet
				// gathers the option ids sorted.
				Iterable<String> resultList = ReplaceIndicator.filterIndicator(typeId, value);
				for (String possibleName : resultList)
				{

					String possibleRoot = possibleName.replaceAll(" ", "_");
					if (!finishContents.containsKey(possibleRoot))
					{
						createIndicator(possibleName, possibleRoot);
						finishContents.put(possibleRoot, new TreeSet<String>());
					}
					finishContents.get(possibleRoot).add(token.id);

				}

				// Only an exact match between the OG value and a finish keyword marks the option
				// as a finish.
				for (String possibleFinish : metaData.getFinishKeywords())
				{
					if (value.equals(possibleFinish))
					{
						token.isFinish = true;
						break;
					}
				}
			}
		}

		result.close();

		// Runs after all three passes, once per distinct option id.
		for (Token token : options.values())
		{
			token.insertOption();
		}

	}

	/**
	 * Makes a Token for each type in type_po and takes its description from its OG attribute; OG
	 * rows for types not in type_po are ignored. Finish is tested before grade, so a description
	 * in both keyword lists marks only finish.
	 */
	public void createTypes(Statement sifStatement) throws SQLException
	{
		ResultSet result = sifStatement.executeQuery("select type_id from type_po;");

		// Iterate the Result Set

		while (result.next())
		{
			Token token = new Token();
			token.id = result.getString(1);
			types.put(token.id, token);

		}

		result.close();

		result = sifStatement.executeQuery("select type_id, value from type_attributes where attribute_id = 'OG'");

		// Iterate the Result Set

		while (result.next())
		{
			Token token = types.get(result.getString(1));
			if (token != null)
			{
				token.description = result.getString(2);
				if (metaData.getFinishKeywords().contains(token.description))
				{
					token.isFinish = true;
				}
				else if (metaData.getGradeKeywords().contains(token.description))
				{
					token.isGrade = true;
				}
			}
		}

		Map<String, String> finishMap = new HashMap<>();

		for (Token token : types.values())
		{
			token.insertType();
			if (!finishMap.containsKey(token.id))
			{
				Iterable<String> resultList = ReplaceIndicator.filterIndicator(token.id, token.description);
				for (String possibleName : resultList)
				{
					String possibleRoot = possibleName.replaceAll(" ", "_");
					// Checks for a priority row on the prefixed type and prefixed indicator root
					// for every name filterIndicator returns.
					if (count(finishConnection, "select count(*) from priorities where type_id = ? and attribute_id = ?",
							prefix + token.id, prefix + possibleRoot) != 0)
					{
						deletePriority.add("delete from priorities where type_id = '" + prefix + token.id
								+ "' and attribute_id = '" + prefix + possibleRoot + "';");
					}
				}
				finishMap.put(token.id, token.description);
			}
		}

		result.close();

	}

	/**
	 * A type id with the option ids that type_option_pn and option_go list for it, in row order.
	 */
	public class Part
	{
		public String id;

		public List<String> gs;
	}

	public void createLinks(Statement sifStatement) throws SQLException
	{
	}
}
