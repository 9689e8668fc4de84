package net.lanmerex.icebox.com;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.filehandling.DatabaseInteractor;
import net.lanmerex.icelib.filehandling.DefaultDatabaseInteractor;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * The Main com Application Middle function class for the IceCom application.
 * 
 */
public class IceComMain
{
	/** Logging object */
	private static Logger logger = Logger.getLogger(IceComMain.class);

	private DefaultDatabaseInteractor ddi = new DefaultDatabaseInteractor();
	private Statement statement = null;
	private DataUtilities dataUtilities = new DataUtilities(ddi);
	private Window window = new Window(this);

	/**
	 * This name is also the key that ddi.getStatement uses to find the connection.
	 */
	private String databaseName = new String("Allsteel_Furniture");

	private String parentMatGroup = null;
	private String matName = null;
	private String matType = null;
	private String indicator = null;
	private String matId = null;
	private String matDesc = null;

	private String iconPath = null;
	private String smallIcon = null;
	private String largeIcon = null;

	private String textureFile = null;
	private String texturePath = null;
	private String tintR = null;
	private String tintG = null;
	private String tintB = null;
	private String transparency = null;
	private String uvRotation = null;
	private String uScale = null;
	private String vScale = null;
	private String base_sku = null;
	private String price = null;

	private String og = null;
	private String on = null;
	private String od = null;
	private String poOrder = null;

	private String pathForIcon = null;

	private String fileSmallIcon = null;
	private String fileLargeIcon = null;
	private String fileTexture = null;
	private String pathTexture = null;

	private HashMap<String, String> parentTypes = new HashMap<String, String>();

	private Vector<String> sqlCommands = new Vector<String>();
	private Vector<String> sqlUndoCommands = new Vector<String>();
	private Vector<String> messages = new Vector<String>();

	/**
	 * These must match the characters isValidName checks. Their order sets the order of the error
	 * message and the last one is printed unquoted.
	 */
	private String[] invChars = { " ", "'", "\"", "&", "\\" };

	private boolean locked = false;

	String path = null;
	String manufacturer = null;
	String manufacturerCode = null;

	public String getDatabaseName()
	{
		return databaseName;
	}

	public void setDatabaseName(String databaseName)
	{
		this.databaseName = databaseName;
	}

	/**
	 * Creates the database connections for the default database and notifies
	 * the user if none could be established.
	 */
	public IceComMain()
	{
		Vector databases = new Vector();
		databases.addElement(databaseName);
		ddi.createAllConnections(databases);
		if (ddi.hasActiveConnections())
		{
			populateParentTypeCombobox();
		}
		else
		{
			IceOptionPane.showMessageDialog(getMe(), "Not connected to database");
		}
	}

	/** All queries needed to create a new option overall. */
	private void compileQueries()
	{
		// messages and sqlCommands are reset, so each compile produces one fresh set of inserts.
		messages.clear();
		sqlCommands.clear();
		// values as they are written inside the SQL string literals
		String matName = escapeSqlValue(this.matName);
		String matDesc = escapeSqlValue(this.matDesc);
		String parentMatGroup = escapeSqlValue(this.parentMatGroup);
		String poOrder = escapeSqlValue(this.poOrder);
		String indicator = escapeSqlValue(this.indicator);
		String textureFile = escapeSqlValue(this.textureFile);
		// pathTexture is the trimmed finish path taken from pathForIcon in setRequiredVariables.
		// It is not the folder of the texture file.
		String pathTexture = escapeSqlValue(this.pathTexture);
		String matId = escapeSqlValue(this.matId);
		String pathForIcon = escapeSqlValue(this.pathForIcon);
		String largeIcon = escapeSqlValue(this.largeIcon);
		String smallIcon = escapeSqlValue(this.smallIcon);
		String og = escapeSqlValue(this.og);
		String on = escapeSqlValue(this.on);
		String od = escapeSqlValue(this.od);
		String base_sku = escapeSqlValue(this.base_sku);
		// options
		// MaterialID, Material_Name
		sqlCommands.addElement(new String("INSERT INTO options VALUES " + "('" + matName + "', '" + matDesc + "');"));

		// possible options
		// parentMatGroup, matName, poOrder
		sqlCommands.addElement(new String("INSERT INTO possible_options VALUES " + "('" + parentMatGroup + "', '"
				+ matName + "', '" + poOrder + "');"));

		// attributes
		// Finish_Texture, MaterialID, null_option, Description
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('" + indicator + "', '" + matName
				+ "', 'null_option', '" + matDesc + "');"));

		// Finish_Texture_File, MaterialID, null_option, textureFile
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('Finish_Texture_File', '" + matName
				+ "', 'null_option', '" + textureFile + "');"));

		// Finish_Texture_Path, MaterialID, null_option, texturePath
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('Finish_Texture_Path', '" + matName
				+ "', 'null_option', '" + pathTexture + "');"));

		// Material_ID, MaterialID, null_option, MaterialID
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('Material_ID', '" + matName
				+ "', 'null_option', '" + matId + "');"));

		// Option_Icon_Path, MaterialID, null_option, pathForIcon
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('Option_Icon_Path', '" + matName
				+ "', 'null_option', '" + pathForIcon + "');"));

		// Option_Large_Icon_File, MaterialID, null_option, largeIcon
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('Option_Large_Icon_File', '" + matName
				+ "', 'null_option', '" + largeIcon + "');"));

		// Option_Small_Icon_File, MaterialID, null_option, smallIcon
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('Option_Small_Icon_File', '" + matName
				+ "', 'null_option', '" + smallIcon + "');"));

		// Tint_Color_B, MaterialID, null_option, 1
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('Tint_Color_B', '" + matName
				+ "', 'null_option', '1');"));

		// Tint_Color_G, MaterialID, null_option, 1
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('Tint_Color_G', '" + matName
				+ "', 'null_option', '1');"));

		// Tint_Color_R, MaterialID, null_option, 1
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('Tint_Color_R', '" + matName
				+ "', 'null_option', '1');"));

		// Transparency, MaterialID, null_option, 0
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('Transparency', '" + matName
				+ "', 'null_option', '0');"));

		// UV_Rotation, MaterialID, null_option, 0
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('UV_Rotation', '" + matName
				+ "', 'null_option', '0');"));

		// U_Scale, MaterialID, null_option, 1
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('U_Scale', '" + matName
				+ "', 'null_option', '1');"));

		// V_Scale, MaterialID, null_option, 1
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('V_Scale', '" + matName
				+ "', 'null_option', '1');"));

		// Price, MaterialID, null_option, price
		if (window.getCost().length() > 0) // Only add price if it's there (i.e.
		// length is greater than '0')
		{
			// Without a cost the batch holds 20 inserts; with a cost it holds 21, and Base_Price
			// sits between V_Scale and OG.
			sqlCommands.addElement(new String("INSERT INTO attributes VALUES "
					+ "('Base_Price', '" + matName + "', 'null_option', '" + escapeSqlValue(window.getCost()) + "');"));
		}

		// OG, MaterialID, null_option, og
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('OG', '" + matName
				+ "', 'null_option', '" + og + "');"));

		// ON, MaterialID, null_option, on
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('ON', '" + matName
				+ "', 'null_option', '" + on + "');"));

		// OD, MaterialID, null_option, od
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('OD', '" + matName
				+ "', 'null_option', '" + od + "');"));

		// Base_SKU, MaterialID, null_option, base_sku
		sqlCommands.addElement(new String("INSERT INTO attributes VALUES " + "('Base_SKU', '" + matName
				+ "', 'null_option', '" + base_sku + "');"));
	}

	/** All queries for undo'ing this action. */
	private void compileUndoQueries()
	{
		// 1) priorities
		messages.clear();
		sqlUndoCommands.clear();
		// values as they are written inside the SQL string literals
		String matType = escapeSqlValue(this.matType);
		String indicator = escapeSqlValue(this.indicator);
		String parentMatGroup = escapeSqlValue(this.parentMatGroup);
		String matName = escapeSqlValue(this.matName);
		// The deletes run in this order so that the options row goes last, after every row that
		// refers to it by option_id.
		sqlUndoCommands.addElement(new String("DELETE FROM priorities WHERE " + "type_id = '" + matType + "' AND "
				+ "attribute_id = '" + indicator + "'"));

		// 2) attributes to undo...
		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = '" + indicator
				+ "' and " + "option_id = '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE "
				+ "attribute_id = 'Finish_Texture_File' and " + "option_id = '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE "
				+ "attribute_id = 'Finish_Texture_Path' and " + "option_id = '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'Material_ID' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'Option_Icon_Path' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE "
				+ "attribute_id = 'Option_Large_Icon_File' and " + "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE "
				+ "attribute_id = 'Option_Small_Icon_File' and " + "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'Tint_Color_B' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'Tint_Color_G' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'Tint_Color_R' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'Transparency' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'UV_Rotation' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'U_Scale' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'V_Scale' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'Base_Price' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'OG' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'ON' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'OD' and "
				+ "option_id =  '" + matName + "'"));

		sqlUndoCommands.addElement(new String("DELETE FROM attributes WHERE " + "attribute_id = 'Base_SKU' and "
				+ "option_id =  '" + matName + "'"));

		// 3) possible_options
		sqlUndoCommands.addElement(new String("DELETE FROM possible_options WHERE " + "type_id = '" + parentMatGroup
				+ "' and " + "option_id = '" + matName + "'"));

		// 4) attribute_proxies
		sqlUndoCommands.addElement(new String("DELETE FROM attribute_proxies WHERE " + "id = '" + parentMatGroup + "'"));

		// 5) options
		sqlUndoCommands.addElement(new String("DELETE FROM options WHERE " + "option_id = '" + matName + "'"));
	}

	/**
	 * Escapes a value for use inside a single-quoted SQL string literal.
	 */
	private String escapeSqlValue(String value)
	{
		// String.valueOf turns a null field into the four characters null, so an unset value is
		// stored as that text rather than as SQL NULL. For example, O'Brien becomes O''Brien, and
		// on MySQL a\b becomes a\\b.
		String escaped = String.valueOf(value);
		// MySQL treats the backslash as an escape character
		if (ddi.getDbType() == DatabaseInteractor.DB_MYSQL)
		{
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	private String getIndicatorNameFromType(String typeId)
	{
		// Each row overwrites the previous one, so the last row wins. The result is null when
		// there are no rows or when the query fails.
		String indicatorName = null;

		try
		{
			statement = ddi.getStatement(databaseName);
			PreparedStatement ps = statement.getConnection().prepareStatement(
					"SELECT attribute_id FROM " + "priorities WHERE type_id = ?");
			ps.setString(1, typeId);
			ResultSet rs = ps.executeQuery();

			while (rs.next())
			{
				indicatorName = DatabaseInteractor.decode(rs, "attribute_id");
			}

			rs.close();
			ps.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return indicatorName;
	}

	/**
	 * Looks up the parent material IDs based on a partial name entry.
	 */
	protected void lookupParent()
	{
		try
		{
			window.clearItemOptionComboBox();
			statement = ddi.getStatement(databaseName);
			PreparedStatement ps = statement.getConnection().prepareStatement(
					"SELECT option_id, description FROM options WHERE " + "option_id " + "LIKE ?");
			// The partial name is wrapped in % for a contains match. Any % or _ the user types
			// also acts as a LIKE wildcard.
			ps.setString(1, "%" + window.getPartialItemName() + "%");
			ResultSet rs = ps.executeQuery();

			while (rs.next())
			{
				window.addItemOption(new ComboBoxItem(DatabaseInteractor.decode(rs, "option_id"), DatabaseInteractor
						.decode(rs, "description")));
			}

			rs.close();
			ps.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Pulls up the proper material category(ies) based off of the Old Parent
	 * MatID.
	 */
	protected void lookupBranch()
	{
		dataUtilities.getMaterialGroups(window.getSelectedItemOptionKey(), window.getMaterialTypeComboBox());
	}

	/**
	 * Pulls up the proper indicator(s) based off of the user-defined fields in
	 * the primary window.
	 */
	protected void lookupIndicator()
	{
		try
		{
			window.clearIndicatorComboBox();
			statement = ddi.getStatement(databaseName);
			PreparedStatement ps = statement.getConnection().prepareStatement(
					"SELECT attribute_id FROM priorities WHERE type_id = ?");
			ps.setString(1, window.getSelectedMaterialTypeKey());
			ResultSet rs = ps.executeQuery();

			while (rs.next())
			{
				window.addItemToIndicatorComboBox(new ComboBoxItem(DatabaseInteractor.decode(rs, "attribute_id")));
			}

			rs.close();
			ps.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		// Indicator and OD text are prefilled from the description even when the lookup fails.
		window.setIndicatorText(window.getDescriptionText());
		window.setODText(window.getDescriptionText());
	}

	/**
	 * Sets some required variables based on information in the primary window.
	 */
	private void setRequiredVariables()
	{
		parentMatGroup = window.getSelectedMaterialTypeKey();
		matName = window.getName();
		matId = matName;
		indicator = window.getSelectedIndicatorKey();
		matDesc = window.getDescriptionText();

		String texturePath = window.getTexturePath();
		textureFile = IceFileUtilities.parseFileNameFromPath(texturePath);

		// cut off path before resources folder
		this.texturePath = IceFileUtilities.parsePathNoFileNameFromPath(texturePath);
		// This keeps the path from the first "resources" onward, so "C:/x/resources/fin/" becomes
		// "resources/fin/". A path without "resources" is left as it is.
		if (this.texturePath.indexOf("resources") > -1)
		{
			this.texturePath = this.texturePath.substring(this.texturePath.indexOf("resources"), this.texturePath
					.length());
		}

		String iconPath = window.getIconPath();
		this.iconPath = IceFileUtilities.parsePathNoFileNameFromPath(iconPath);
		if (this.iconPath.indexOf("resources") > -1)
		{
			this.iconPath = this.iconPath
					.substring(this.iconPath.indexOf("resources"), this.iconPath.length());
		}

		// The small and large icon names are always the same file.
		smallIcon = IceFileUtilities.parseFileNameFromPath(iconPath);
		largeIcon = IceFileUtilities.parseFileNameFromPath(iconPath);

		tintR = window.getTintR();
		tintG = window.getTintG();
		tintB = window.getTintB();
		transparency = window.getTransparency();
		uvRotation = window.getUVRotation();
		uScale = window.getUScale();
		vScale = window.getVScale();
		poOrder = window.getPOOrder();
		base_sku = window.getSKU();
		price = window.getCost();

		og = window.getOG();
		on = window.getON();
		od = window.getOD();

		pathForIcon = window.getFinishPath();
		if (pathForIcon.indexOf("resources") > -1)
		{
			pathForIcon = pathForIcon.substring(pathForIcon.indexOf("resources"), pathForIcon.length());
		}

		fileSmallIcon = smallIcon;
		fileLargeIcon = largeIcon;
		fileTexture = textureFile;
		// pathTexture is both the Finish_Texture_Path value and the folder copyFileToResources
		// writes into. Because it is cut at "resources", the copy target is relative to the
		// working directory.
		pathTexture = pathForIcon;
	}

	private Vector<String> processQueries(Vector<String> queries)
	{
		Vector<String> results = new Vector<String>();

		statement = ddi.getStatement(databaseName);

		for (int i = 0; i < queries.size(); i++)
		{
			try
			{
				statement.execute(queries.elementAt(i));
				results.addElement("SUCCESS - " + queries.elementAt(i));
			}
			catch (SQLException e)
			{
				results.addElement("EXCEPTION: " + e.getMessage() + "\n\t" + queries.elementAt(i));
			}
		}

		return results;
	}

	/**
	 * Populates the parent type combo box.
	 */
	private void populateParentTypeCombobox()
	{
		// While locked is true, populateTemplateCombobox returns without doing anything, so
		// clearing and refilling the item list cannot trigger a template query against a
		// half-built list. The template list is filled once, explicitly, after the lock is
		// released. The finally block releases the lock even when the query fails.
		locked = true;

		try
		{
			window.clearItemOptionComboBox();
			// The statement is reused when one exists and fetched only when it is null, for
			// example after closeDBConnection.
			if (statement == null)
			{
				statement = ddi.getStatement(databaseName);
			}
			// Find all uninstantiated materials
			ResultSet rs = statement.executeQuery("SELECT DISTINCT(types.type_id), types.description "
					+ "FROM types LEFT JOIN possible_options ON types.type_id = possible_options.type_id "
					+ "LEFT JOIN options ON possible_options.option_id = options.option_id "
					+ "LEFT JOIN required_types ON options.option_id = required_types.option_id "
					+ "WHERE types.class_name LIKE '%Material%Entity' "
					+ "AND required_types.option_id IS NULL");

			// A type is listed when its class_name matches and it has no options, or it has at
			// least one option with no required_types row.
			while (rs.next())
			{
				String typeId = DatabaseInteractor.decode(rs, "type_id");
				String description = DatabaseInteractor.decode(rs, "description");

				window.addItemOption(new ComboBoxItem(typeId, description));
			}

			rs.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			locked = false;
		}

		populateTemplateCombobox();
	}

	/**
	 * Populates the template combo box.
	 */
	protected void populateTemplateCombobox()
	{
		// skipped while the parent type combo box is being refilled
		if (!locked)
		{
			try
			{
				window.clearMaterialTypeComboBox();
				statement = ddi.getStatement(databaseName);
				PreparedStatement ps = statement.getConnection().prepareStatement(
						"SELECT option_id FROM possible_options WHERE " + "type_id = ?");
				ps.setString(1, window.getSelectedItemOptionKey());
				ResultSet rs = ps.executeQuery();

				String tmp = null;
				while (rs.next())
				{
					tmp = DatabaseInteractor.decode(rs, "option_id");
					window.addMaterialTypeOption(new ComboBoxItem(tmp));
				}

				rs.close();
				ps.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copy a file from a specified path to the resources path.
	 * 
	 * @param sourcePath
	 *            The location of the file to be copied.
	 */
	private boolean copyFileToResources(String sourcePath)
	{
		// mkdirs creates the relative target folder. The target file is pathTexture followed
		// directly by fileTexture, so pathTexture must end with a separator.
		File file = new File(pathTexture);

		if (!file.exists())
		{
			file.mkdirs();
		}

		return IceFileUtilities.copyFile(new File(sourcePath), new File(IceFileUtilities.normalizePath(pathTexture
				+ fileTexture)));
	}

	/**
	 * Retrieves all SQL commands pending to be activated.
	 * 
	 * @return All SQL commands pending to be activated.
	 */
	public String getSQLCommands()
	{
		String sql = "";

		for (int i = 0; i < sqlCommands.size(); i++)
		{
			// Each command ends with a newline, and the result is an empty string when nothing has
			// been compiled.
			sql += sqlCommands.elementAt(i) + "\n";
		}

		return sql;
	}

	/**
	 * Retrieves all undo SQL commands pending to be activated.
	 * 
	 * @return All undo SQL commands pending to be activated.
	 */
	public String getUndoSQLCommands()
	{
		String sql = "";

		for (int i = 0; i < sqlUndoCommands.size(); i++)
		{
			sql += sqlUndoCommands.elementAt(i) + "\n";
		}

		return sql;
	}

	/**
	 * Fills out the option order with suggested option number.
	 */
	protected void fillOutOptionOrder()
	{
		if (window.getSelectedItemOptionKey() != null)
		{
			try
			{
				statement = ddi.getStatement(databaseName);
				PreparedStatement ps = statement.getConnection().prepareStatement("SELECT MAX(option_order) AS maxNum "
						+ "FROM possible_options WHERE " + "type_id = ?");
				ps.setString(1, window.getSelectedMaterialTypeKey());
				ResultSet rs = ps.executeQuery();

				if (rs.next())
				{
					// MAX over no rows is SQL NULL, and getFloat returns 0 for it, so an empty
					// type suggests "1.0". A maximum of 3 suggests "4.0".
					window.setPOOrder("" + (rs.getFloat("maxNum") + 1.0F));
				}

				System.out.println("SELECT MAX(option_order) AS maxNum FROM " + "possible_options WHERE type_id = '"
						+ window.getSelectedMaterialTypeKey() + "', " + (rs.getFloat("maxNum") + 1.0F));

				rs.close();
				ps.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			IceOptionPane.showMessageDialog(window, "No type selected");
		}
	}

	/**
	 * Fills out the value of OG from a known OG field.
	 */
	protected void fillOutOG()
	{
		if (window.getSelectedItemOptionKey() != null)
		{
			try
			{
				statement = ddi.getStatement(databaseName);
				PreparedStatement ps = statement.getConnection().prepareStatement(
						"SELECT option_id FROM possible_options WHERE " + "type_id = ?");
				ps.setString(1, window.getSelectedMaterialTypeKey());
				ResultSet rs = ps.executeQuery();

				if (rs.next())
				{
					// Only the first option of the type is used. The query has no ORDER BY, so
					// which option counts as first is up to the database.
					String optionId = DatabaseInteractor.decode(rs, "option_id");
					rs.close();
					ps.close();

					ps = statement.getConnection().prepareStatement("SELECT value FROM attributes WHERE "
							+ "option_id = ? AND attribute_id = 'OG'");
					ps.setString(1, optionId);
					rs = ps.executeQuery();

					if (rs.next())
					{
						window.setOG(DatabaseInteractor.decode(rs, "value"));
					}
				}
				rs.close();
				ps.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			IceOptionPane.showMessageDialog(window, "No type selected");
		}
	}

	/**
	 * Fills out the value of ON from a combination of the SKU entry and current
	 * material name entry.
	 */
	protected void fillOutON()
	{
		if (window.getSKU().length() > 0 && window.getName().length() > 0)
		{
			// For example, name "Oak" and SKU "123" give "Oak-123".
			window.setON(window.getName() + "-" + window.getSKU());
		}
		else
		{
			IceOptionPane.showMessageDialog(window, "Either SKU or Name fields are not filled out.");
		}
	}

	/** Executes function. */
	protected void compile()
	{
		if (userInfoComplete()) // all info provided correctly
		{
			setRequiredVariables();
			compileQueries();
			compileUndoQueries();
		}
		else
		// incomplete information, notify user and do not compile
		{
			IceOptionPane.showMessageDialog(window, "Incomplete information");
		}
	}

	/**
	 * @return Whether all primary user-defined fields are non-empty and the
	 *         name is valid.
	 */
	private boolean userInfoComplete()
	{
		boolean valid1 = false;
		boolean valid2 = false;

		// isValidName runs only for a non-empty name. It may rename the window's name field
		// through a dialog, and setRequiredVariables later reads that renamed value.
		if (window.getName().length() > 0 && isValidName(window.getName()))
		{
			valid1 = true;
		}

		// valid2 <- valid name, selected item option, finish path and icon path
		if (valid1 && (window.getSelectedItemOptionKey() != null)
			&& (window.getFinishPath().length() > 0) && (window.getIconPath().length() > 0))
		{
			valid2 = true;
		}

		return valid2;
	}

	private String getSuggestedName(String name)
	{
		// replace all invalid chars with '_'
		for (int i = 0; i < invChars.length; i++)
		{
			// replace already replaces every occurrence, so each loop runs at most once. For
			// example, "Oak Dark's" becomes "Oak_Dark_s".
			while (name.indexOf(invChars[i]) > -1)
			{
				name = name.replace(invChars[i], "_");
			}
		}
		return name;
	}

	private boolean isValidName(String name)
	{
		boolean valid = false;

		if (name.indexOf(" ") > -1 || name.indexOf("'") > -1 || name.indexOf("\"") > -1 || name.indexOf("&") > -1
				|| name.indexOf("\\") > -1)
		{
			String suggestedName = getSuggestedName(name);
			String message = "The name you specified is invalid.\n\n"
					+ " Name cannot contain any of the following characters:";

			// Every character except the last is quoted and followed by a comma. The last one is
			// printed bare and ends the sentence.
			for (int i = 0; i < invChars.length - 1; i++)
			{
				message += " '" + invChars[i] + "',";
			}
			message += " " + invChars[invChars.length - 1] + ".";
			message += "\n\nIt is recommended that you change the name of your material.\n"
					+ "Do you want to automatically change material name to the following: " + suggestedName + "?";
			int result = IceOptionPane.showConfirmDialog(window, message, "Invalid name", IceOptionPane.YES_NO_OPTION, IceOptionPane.ERROR_MESSAGE);

			// The name counts as valid only when the user accepts the suggestion. Declining leaves
			// the name unchanged and makes validation fail.
			if (result == IceOptionPane.YES_OPTION)
			{
				window.setName(suggestedName);
				valid = true;
			}
		}
		else valid = true;

		return valid;
	}

	protected JFrame getMe()
	{
		return window;
	}

	/** Shows the save file dialog for saving the SQL only. */
	protected void saveResults()
	{
		File file = null;
		IceFileChooser fc = new IceFileChooser();
		fc.getCurrentDirectory();
		fc.setCurrentDirectory(new File(""));
		int result = fc.showSaveDialog(window);

		if (result == IceFileChooser.APPROVE_OPTION)
		{
			file = fc.getSelectedFile();

			saveToFile(file, false, new Vector<String>());
		}
	}

	/** @return The user's user name. */
	private String getUserName()
	{
		String user = System.getProperties().getProperty("user.home");
		// This keeps the text after the last backslash of user.home, so "C:\Users\someone" gives
		// "someone". A home path without a backslash is returned whole.
		user = user.substring(user.lastIndexOf('\\') + 1, user.length());

		return user;
	}

	/** @return The user's local IP. */
	private String getIP()
	{
		String ip = "Unknown";

		try
		{
			InetAddress addr = InetAddress.getLocalHost();

			ip = addr.getHostAddress();
		}
		catch (UnknownHostException e)
		{
			ip = "Unknown";
		}

		return ip;
	}

	/**
	 * Saves the SQL Commands and any messages resulting from their processing
	 * to a designated file.
	 * 
	 * @param fileName
	 *            The name of the file to save to.
	 * @param append
	 *            True/false - append to the end of the specified file or
	 *            overwrite it.
	 * @param messages
	 *            The messages to save to the file.
	 */
	private void saveToFile(String fileName, boolean append, Vector<String> messages)
	{
		saveToFile(new File(fileName), append, messages);
	}

	/**
	 * Saves the SQL Commands and any messages resulting from their processing
	 * to a designated file.
	 * 
	 * @param file
	 *            The file to save to.
	 * @param append
	 *            True/false - append to the end of the specified file or
	 *            overwrite it.
	 * @param messages
	 *            The messages to save to the file.
	 */
	private void saveToFile(File file, boolean append, Vector<String> messages)
	{
		FileWriter fw = null;
		try
		{
			fw = new FileWriter(file, append);
			fw.write("---- SQL ----\r\n");
			fw.write("-- Created on: " + "\r\n");
			fw.write("-- By: " + getUserName() + "\r\n");
			fw.write("-- From: " + getIP() + "\r\n");
			fw.write("-- Database: " + ddi.getDbName() + " (" + ddi.getDbType() + ") on " + ddi.getHost() + "\r\n");
			fw.write("-- # of lines: " + sqlCommands.size() + "\r\n");
			fw.write("\r\n");
			for (int i = 0; i < sqlCommands.size(); i++)
			{
				fw.write(sqlCommands.elementAt(i) + "\r\n");

				// A message is written only when one exists at the same index. saveResults passes
				// an empty vector, so its file contains no MESSAGE lines.
				if (messages.size() > i)
				{
					fw.write("-- MESSAGE:" + messages.elementAt(i) + "\r\n");
					fw.write("\r\n");
				}
			}

			fw.write("\r\n\r\n--- UNDO QUERIES ---\r\n");
			for (int i = 0; i < sqlUndoCommands.size(); i++)
			{
				// Undo statements are written behind "--" so that running the saved file as a
				// script does not execute them.
				fw.write("-- " + sqlUndoCommands.elementAt(i) + "\r\n");
			}

			fw.close();
		}
		catch (IOException e)
		{
			logger.debug("IOException at saveToFile[IceCOMWindow] on file: " + file);
		}
	}

	/**
	 * Copies the finish file to the resources path, runs the compiled SQL
	 * commands and saves the commands with their results to a log file.
	 */
	protected void runSequence()
	{
		// An empty list means compile has never succeeded, so nothing is copied or run.
		if (sqlCommands.size() > 0)
		{
			if (copyFileToResources(window.getTexturePath()))
			{
				// processQueries returns exactly one entry per query, in the same order, so result
				// i belongs to sqlCommands i. saveToFile depends on that pairing. A failed
				// statement is recorded and the remaining statements still run, so some rows can
				// be written while others are not.
				Vector results = processQueries(sqlCommands); // returns all
				// messages from process

				String logName = System.currentTimeMillis() + ".log";
				// The log name is the current time in milliseconds followed by ".log", written in
				// the current path and overwriting any file of the same name.
				saveToFile(IceFileUtilities.getCurrentPath() + logName, false, results);

				System.out.println("Done. File saved to " + IceFileUtilities.getCurrentPath() + logName);
				IceOptionPane
						.showMessageDialog(window, "Done. File saved to " + IceFileUtilities.getCurrentPath() + logName);
			}
			else
			{
				IceOptionPane.showMessageDialog(window, "Could not copy file " + window.getTexturePath() + " to "
						+ IceFileUtilities.normalizePath(pathTexture + fileTexture), "Error creating material",
						IceOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			IceOptionPane.showMessageDialog(window, "The sequence has not been compiled yet");
		}
	}

	protected void closeDBConnection()
	{
		ddi.disconnect();
		// Clearing the statement makes populateParentTypeCombobox fetch a fresh one.
		statement = null;

		System.out.println("Disconnected from database...");
	}

	public void dispose()
	{
		// This ends the whole JVM, not just this window.
		System.exit(0);
	}

	protected void connectToDB()
	{
		Connection conn = ddi.connect(databaseName);

		if (conn != null)
		{
			String output = "Successfully connected to ";
			statement = ddi.getStatement(conn);

			// 0 = MySQL, 1 = Derby Embedded
			switch (ddi.getDbType())
			{
			case 0:
				output = output + "MySQL on " + ddi.getHost();
				break;
			case 1:
				output = output + "Derby Embedded";
				break;
			default:
				output = output + "unknown";
			}

			System.out.println("[IceComMain:connectToDB] " + output);
		}
		else
		{
			IceOptionPane.showMessageDialog(getMe(), "ERROR OCCURED\n\nUnable to connect to database");
			System.out.println("[IceComMain:connectToDB] Unable to connect to database");
		}
	}

	public static void main(String[] args)
	{
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);

		GUILoaderUtilities.setLookAndFeel();

		IceComMain app = new IceComMain();

		StringTokenizer stringTokens;

		for (int i = 0; i < args.length; i++)
		{
			stringTokens = new StringTokenizer(args[i], "=");

			// Each argument must have the form key=value, for example Database=xyz. An argument
			// without '=' makes this second nextElement throw, and unknown keys are ignored.
			String key = (String) stringTokens.nextElement();
			String value = (String) stringTokens.nextElement();

			if (key.equalsIgnoreCase("path"))
			{
				app.setPath(value);
			}
			else if (key.equalsIgnoreCase("Manufacturer"))
			{
				app.setManufacturer(value);
			}
			else if (key.equalsIgnoreCase("Manufacturer_Code"))
			{
				app.setManufacturerCode(value);
			}
			else if (key.equalsIgnoreCase("Database"))
			{
				// The constructor has already opened connections using the default name, so
				// connections are also created under this name for later lookups.
				app.setDatabaseName(value);
				Vector databases = new Vector();
				databases.addElement(value);
				app.ddi.createAllConnections(databases);
				app.statement = null;
			}
		}
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public void setManufacturer(String manufacturer)
	{
		this.manufacturer = manufacturer;

		if (path != null)
		{
			// The finish path is set only once both path and manufacturer are known, so the two
			// setters work in either order.
			window.setFinishPath(path + Path.PRODUCT_PARTS + manufacturer + "/Finishes/");
		}
	}

	public String getManufacturerCode()
	{
		return manufacturerCode;
	}

	public void setManufacturerCode(String manufacturerCode)
	{
		this.manufacturerCode = manufacturerCode;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;

		if (manufacturer != null)
		{
			window.setFinishPath(path + Path.PRODUCT_PARTS + manufacturer + "/Finishes/");
		}
	}

	protected void printSQL()
	{
		System.out.println("--- SQL ---\n" + getSQLCommands());
	}

	protected void printUndoSQL()
	{
		System.out.println("--- SQL ---\n" + getUndoSQLCommands());
	}
}
