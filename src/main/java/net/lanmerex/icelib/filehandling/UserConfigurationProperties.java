/*
 * Builds the application's settings model once and keeps a per-user properties file in step with
 * it. The single instance, made on the first getInstance call, reads a definition file from the
 * Property_Files folder under the working directory, a user file in an ICEbox folder under
 * LOCALAPPDATA, and, if present, a legacy file from the user registration directory. From the
 * definitions it builds categories, typed IceProperty objects keyed by name, and sub-category
 * membership. Each value comes from the user file first, then the legacy file, then the
 * definition's default. Setters update the typed property, fire its events and write every current
 * value back to the user file.
 */
package net.lanmerex.icelib.filehandling;

import com.dalmedex.icebox.icecore.system.settings.objects.ICESettingsCategory;
import com.dalmedex.icebox.icecore.system.settings.objects.ICESettingsSubCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.config.IceCurrency;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.ui.userpreferences.IceBooleanProperty;
import net.lanmerex.icelib.ui.userpreferences.IceFloatProperty;
import net.lanmerex.icelib.ui.userpreferences.IceIntegerProperty;
import net.lanmerex.icelib.ui.userpreferences.IceLinearUnitProperty;
import net.lanmerex.icelib.ui.userpreferences.IceOptionProperty;
import net.lanmerex.icelib.ui.userpreferences.IceProperty;
import net.lanmerex.icelib.ui.userpreferences.IceStringProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.dalmedex.icebox.utilities.FileUtilities;

import org.apache.log4j.Logger;

/**
 * This class loads the application settings from the system property file and
 * the user's property file, and keeps the user's values up to date.
 * 
 *            Methods and Purpose: //-------------------------------------------
 * loadProperties used to build the settings properties from the system
 * property file, using the user's saved values where present
 * 
 */
public class UserConfigurationProperties {
	private static final String APPLICATION_PROPERTIES_FILENAME = "ApplicationSettings.properties";
	private static final String ICEBOX_APP_FOLDER_NAME = "ICEbox";
	private static final String LOCAL_APP_DATA = "LOCALAPPDATA";
	/**
	 * Definition keys are built as category<i>, category<i>subcat<j> and property<i>, with each
	 * index counted up from 0.
	 */
	private static final String CATEGORY_ID = "category";
	private static final String SUBCATEGORY_ID = "subcat";
	private static final String PROPERTY_ID = "property";
	private static Logger logger = Logger
			.getLogger(UserConfigurationProperties.class);

	/**
	 * Name-to-value strings mirrored in the user file; being static, getStringValue can read it
	 * without an instance, though it stays empty until getInstance has run.
	 */
	private static Properties userProperties = new Properties();
	private static Properties defaultProp = new Properties();
	private String userFileLocation;
	private static UserConfigurationProperties userConfigProperty;
	private List<ICESettingsCategory> categories = new ArrayList<>();
	/**
	 * Filled by loadProperties and read by loadSubCategories, so it must be complete before
	 * sub-categories are built.
	 */
	private HashMap<String, IceProperty> userPropertiesMap = new HashMap<String, IceProperty>();
	private File defaultPropertiesFile;
	/**
	 * Stays null when there is no legacy file or it could not be read; otherwise it maps each name
	 * to the fifth token of its entry.
	 */
	private HashMap<String, String> legacyValues;

	private UserConfigurationProperties() {
		loadConfigurationProperties();
	}

	private void loadConfigurationProperties() {
		try {

			// A failed legacy read is not fatal; the values are dropped and loading goes on
			// without them.
			loadLegacyProperties();
		} catch (Exception ex) {
			this.legacyValues = null;
		}

		boolean created = false;
		// Note user LOCALAPPDATA folder location varies by OS
		String localAppPath = System.getenv(LOCAL_APP_DATA);
		File iceBoxFolder = new File(localAppPath, ICEBOX_APP_FOLDER_NAME);
		if(!iceBoxFolder.exists())
		{
		   iceBoxFolder.mkdir();
		}
		File f = new File(iceBoxFolder, APPLICATION_PROPERTIES_FILENAME);
		if(!f.exists())
		{
			
			try {
				f.createNewFile();
				// Marks a new, empty user file so that the fully resolved values are written into
				// it at the end of loading.
				created = true;
			} catch (IOException e) {
				IceExceptionHandler.handleCrash(
						"Problem creating new user "
								+ APPLICATION_PROPERTIES_FILENAME, e);
			}
		}
		userFileLocation = f.getAbsolutePath();

		try {
			// The canonical path of an empty name is the working directory, so the definition file
			// is found relative to where the process was started.
			defaultPropertiesFile = new File(new File("").getCanonicalPath()
					+ "/Property_Files/" + APPLICATION_PROPERTIES_FILENAME);
		} catch (IOException e) {
			IceExceptionHandler.handleCrash(
					"Problem loading system "
							+ APPLICATION_PROPERTIES_FILENAME, e);
		}

		try {
			// Order matters: loadCategories and loadProperties must both run before
			// loadSubCategories, which needs the category list and the filled property map.
			userProperties.load(new FileInputStream(f));
			defaultProp.load(new FileInputStream(defaultPropertiesFile));
			loadCategories();
			loadProperties();
			loadSubCategories();
			if(created)
			{
				// loadProperties has copied every resolved value into userProperties, so this
				// gives the new file a full set of entries.
				this.save();
			}
		} catch (IOException e) {
			IceExceptionHandler
					.handleCrash(
							"Problem loading application property files. ICE needs to close",
							e);
		}
	}

	/**
	 * For category i, walks category<i>subcat0, subcat1 and so on, stopping at the first index
	 * where either the definition entry or the sub-category object is null. Each entry is a
	 * semicolon list of property names; names with no typed property are skipped. Example:
	 * category0subcat1=a;b adds properties a and b to the second sub-category of the first
	 * category.
	 */
	private void loadSubCategories() {
		for (int catIndex = 0; catIndex < this.categories.size(); catIndex++) {
			ICESettingsCategory category = categories.get(catIndex);
			int subCatIndex = 0;
			ICESettingsSubCategory subCategory = category
					.getSubCategory(subCatIndex);
			String subCatProperty = defaultProp.getProperty(CATEGORY_ID
					+ catIndex + SUBCATEGORY_ID + subCatIndex);
			while (subCatProperty != null && subCategory != null) {
				String[] tokens = subCatProperty.split(";");
				for (int tokenIndex = 0; tokenIndex < tokens.length; tokenIndex++) {
					String propertyName = tokens[tokenIndex];
					IceProperty p = this.userPropertiesMap.get(propertyName);
					if (p != null) {
						subCategory.addProperty(p);
					}
				}
				// Keep walking
				subCatIndex++;
				subCatProperty = defaultProp.getProperty(CATEGORY_ID + catIndex
						+ SUBCATEGORY_ID + subCatIndex);
				subCategory = category.getSubCategory(subCatIndex);
			}
		}
	}

	/**
	 * Scans category0, category1 and so on until the first missing index, so a gap ends the scan.
	 * A value such as Display;Colors;Fonts makes category Display with sub-categories Colors at
	 * position 0 and Fonts at position 1, the positions later used as j in category<i>subcat<j>.
	 */
	private void loadCategories() {
		int index = 0;
		String property = defaultProp.getProperty(CATEGORY_ID + index);
		while (property != null) {
			String[] tokens = property.split(";");
			String catName = tokens[0];
			ICESettingsCategory category = new ICESettingsCategory(catName);
			for (int tokenIndex = 1; tokenIndex < tokens.length; tokenIndex++) {
				String tokenValue = tokens[tokenIndex];
				category.addSubCategory(new ICESettingsSubCategory(tokenValue));
			}
			this.categories.add(category);
			index++;
			property = defaultProp.getProperty(CATEGORY_ID + index);
		}

	}

	// Reads values from the settings file in the user registration directory
	private void loadLegacyProperties() throws IOException,
			FileNotFoundException {
		// The file name is appended directly to the directory string, with no separator added.
		String dir = FileUtilities.getUserRegistrationDirectory();
		String fileName = dir + APPLICATION_PROPERTIES_FILENAME;
		File legacyProperties = new File(fileName);
		if (legacyProperties.exists()) {
			Properties p1 = new Properties();
			p1.load(new FileInputStream(legacyProperties));
			this.legacyValues = new HashMap<String, String>();
			loadLegacyProperties(p1, legacyValues);
		}
	}

	/**
	 * Legacy entries have the form default;min;max;items;current, and only those with exactly five
	 * tokens are kept, so x=1;0;10;a;7 stores x mapped to 7. StringTokenizer skips empty tokens,
	 * so a;;b counts as two. A min or max that is not an integer throws NumberFormatException,
	 * which reaches the catch in loadConfigurationProperties and discards every legacy value.
	 */
	private void loadLegacyProperties(Properties p1,
			HashMap<String, String> legacyValues) {
		Enumeration propNames = p1.propertyNames();

		while (propNames.hasMoreElements()) {
			String name = (String) propNames.nextElement();
			String value = p1.getProperty(name);
			StringTokenizer tokenizer = new StringTokenizer(value, ";");
			int count = tokenizer.countTokens();
			// Only entries with five tokens are used; the fifth is the current value
			if (count == 5) {
				String defaultValue = tokenizer.nextToken();
				int minValue = Integer.parseInt(tokenizer.nextToken());
				int maxValue = Integer.parseInt(tokenizer.nextToken());

				String itemList = tokenizer.nextToken();
				String currentValue = tokenizer.nextToken();

				legacyValues.put(name, currentValue);
			}

		}
	}

	/**
	 * Scans property0, property1 and so on until the first missing index. Each entry must split
	 * into eight fields: name;label;order;visible;readOnly;editable;type;value. String.split drops
	 * trailing empty strings, so an entry with an empty last field yields seven tokens and fails
	 * the check below.
	 */
	private void loadProperties() {
		int index = 0;
		String property = defaultProp.getProperty(PROPERTY_ID + index);
		while (property != null) {
			String[] tokens = property.split(";");
			if (tokens.length != 8) {
				logger.info(property);
				IceExceptionHandler
						.handleCrash(
								"Problem parsing system property file. Token count did not match expected. ICE needs to close",
								new IllegalStateException());
			}
			String propertyName = tokens[0];
			String screenLabel = tokens[1];
			int order = Integer.parseInt(tokens[2]);
			boolean visible = Boolean.parseBoolean(tokens[3]);
			boolean isReadOnly = Boolean.parseBoolean(tokens[4]);
			boolean isEditable = Boolean.parseBoolean(tokens[5]);
			String type = tokens[6];
			String value = tokens[7];
			String[] options = null;
			// For options the last field is default|opt1|opt2, so mm|mm|in gives default mm and
			// options {mm, in}; the array is one shorter than the token count because the first
			// token is the default.
			if (type.equals("option")) {
				StringTokenizer t = new StringTokenizer(value, "|");
				options = new String[t.countTokens() - 1];
				value = t.nextToken();
				int index2 = 0;
				while (t.hasMoreTokens()) {
					options[index2] = t.nextToken();
					index2++;
				}
			}
			// Lookup order: user file, then legacy file, then the definition's default.
			String userProperty = userProperties.getProperty(propertyName);
			if (userProperty == null) {
				if (this.legacyValues != null) {
					userProperty = this.legacyValues.get(propertyName);
					if (userProperty != null) {
						if (type.equals("option")) {
							// value 1|list separated by '|'
							if (userProperty.contains("|")) {
								try {
									userProperty = userProperty.substring(0,
											userProperty.indexOf("|"));
								} catch (Exception ex) {
									userProperty = value;
								}
							}
						}
					}
				}
				// Copying the resolved value into userProperties lets resetToUserSavedValues and
				// later saves see every defined property, even one absent from the user file.
				if (userProperty == null)
					userProperty = value;

				// save to userProperties so the save and defaults options work
				this.userProperties.setProperty(propertyName, userProperty);
			}
			// The resolved value becomes the property's value, and the definition's default is
			// passed as valueConstraint; for options this is only the first bar token.
			IceProperty p = this.createIceProperty(propertyName, screenLabel,
					order, visible, isReadOnly, isEditable, type, userProperty,
					value, options);
			// createIceProperty returns null for unknown types, so such entries never enter the
			// map and are skipped by the setters and sub-category lists.
			if (p != null) {
				this.userPropertiesMap.put(propertyName, p);
			}
			index++;
			property = defaultProp.getProperty(PROPERTY_ID + index);
		}
	}

	/**
	 * Rewrites the user file from the whole userProperties table; write errors are logged at trace
	 * level and not passed to the caller.
	 */
	private void save()
	{
		try {
			FileOutputStream fos = new FileOutputStream(this.userFileLocation);
			this.userProperties.store(fos, "Application Settings");
			fos.close();
		} catch (FileNotFoundException e) {
			logger.trace("FileNotFoundException: " + e.getMessage()
					+ " occured while saving in save[UserConfgurationProperties]");
		} catch (IOException e) {
			logger.trace("IOException: " + e.getMessage()
					+ " occured while saving in save[UserConfgurationProperties]");
		}
	}
	
	/**
	 * Each setter casts the named property to its expected class, so a name of another type throws
	 * ClassCastException. An unknown name skips the update, but saveDefaults still rewrites the
	 * file.
	 */
	public void setOptionValue(String name, String value) {
		IceOptionProperty op = (IceOptionProperty) this.userPropertiesMap
				.get(name);
		if (op != null) {
			op.setValue(value);
			this.userPropertiesMap.put(name, op);
            // Fire property changed events
			op.firePropertyEvents();
		}
		this.saveDefaults();
	}

	public void setStringValue(String name, String value) {
		IceStringProperty sp = (IceStringProperty) this.userPropertiesMap
				.get(name);
		if (sp != null) {
			sp.setValue(value);
			this.userPropertiesMap.put(name, sp);
			// Fire property changed events
            sp.firePropertyEvents();
		}
		this.saveDefaults();
	}

	/**
	 * Same flow as the other setters: update, fire events, then write all current values.
	 */
	public void setIntValue(String name, int value) {
		IceIntegerProperty ip = (IceIntegerProperty) this.userPropertiesMap
				.get(name);
		if (ip != null) {
			ip.setValue(value);
			this.userPropertiesMap.put(name, ip);
			// Fire property changed events
            ip.firePropertyEvents();
		}

		this.saveDefaults();
	}

	public void setFloatValue(String name, float value) {
		IceFloatProperty fp = (IceFloatProperty) this.userPropertiesMap
				.get(name);
		if (fp != null) {
			fp.setValue(value);
			this.userPropertiesMap.put(name, fp);
			// Fire property changed events
            fp.firePropertyEvents();
		}

		this.saveDefaults();
	}

	public void setBooleanValue(String name, boolean value) {
		IceBooleanProperty bp = (IceBooleanProperty) this.userPropertiesMap
				.get(name);
		if (bp != null) {
			bp.setValue(value);
			this.userPropertiesMap.put(name, bp);
			// Fire property changed events
            bp.firePropertyEvents();
		}

		this.saveDefaults();
	}

	/**
	 * An unknown name reads as false.
	 */
	public boolean getBooleanValue(String name) {
		IceBooleanProperty bp = (IceBooleanProperty) this.userPropertiesMap
				.get(name);
		if (bp != null) {
			return bp.getValue();
		}
		return false;
	}

	/**
	 * For an unknown name this returns true, while nothing is stored.
	 */
	public boolean toggleBooleanValue(String name) {
		boolean value = this.getBooleanValue(name);
		value = !value;
		this.setBooleanValue(name, value);
		return value;
	}

	public void saveStringValue(String name, String value) {
		// Unlike saveIntValue, this appends ;string to the value and writes it straight to the
		// file without touching the typed map. getStringValue then returns the suffixed text until
		// the next saveDefaults overwrites names that are in the map.
		userProperties.setProperty(name, value + ";" + "string");

		this.save();
	}

	public void saveIntValue(String name, int value) {
		userProperties.setProperty(name, value + "");

		this.save();
	}

	public void saveFloatValue(String name, float value) {
		userProperties.setProperty(name, value + "");

		this.save();
	}

	/**
	 * Reads the saved text table, not the typed map, so it reflects the last write. A missing or
	 * non-numeric entry prints the exception and yields -1.
	 */
	public int getIntValue(String name) {
		int value = -1;
		try {
			value = Integer.parseInt(userProperties.getProperty(name));
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log("
					+ "UserConfigurationProperties.java" + "," + 348 + ")["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Reads the typed map instead; an unknown name or a non-float property yields -1.
	 */
	public float getFloatValue(String name) {
		float value = -1;
		try {
			IceFloatProperty fp = (IceFloatProperty) this.userPropertiesMap
					.get(name);
			if (fp != null) {
				value = fp.getValue();
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log("
					+ "UserConfigurationProperties.java" + "," + 362 + ")["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Returns null for absent names.
	 */
	public static String getStringValue(String name) {
		String value = userProperties.getProperty(name);

		return value;
	}

	public Iterator<IceProperty> getValuesIterator() {
		return this.userPropertiesMap.values().iterator();
	}

	/**
	 * Copies each typed property's current value, as its toString text, into userProperties, then
	 * rewrites the file.
	 */
	public void saveDefaults() {
		Collection<IceProperty> properties = this.userPropertiesMap.values();
		Iterator<IceProperty> it = properties.iterator();
		IceProperty p = null;
		String value = null;
		while (it.hasNext()) {
			p = it.next();
			value = p.getValue().toString();
			if (value != null) {
				userProperties.setProperty(p.getPropertyName(), value);
			}
		}
		this.save();
	}

	/**
	 * Restores each property from userProperties, the last saved or resolved value, marks it
	 * modified and fires its events; nothing is written to disk.
	 */
	public void resetToUserSavedValues() {
		Collection<IceProperty> properties = this.userPropertiesMap.values();
		Iterator<IceProperty> it = properties.iterator();
		IceProperty p = null;
		while (it.hasNext()) {
			p = it.next();
			p.setValue(userProperties.getProperty(p.getPropertyName()));
			p.setModified(true);
			// Fire property changed events
            p.firePropertyEvents();
		}
	}

	/**
	 * Chooses the class by an exact, case-sensitive match on type; any other text gives null.
	 */
	public IceProperty createIceProperty(String propertyName,
			String screenLabel, int order, boolean visible,
			boolean isReadOnly, boolean isEditable, String type, String value,
			String valueConstraint, String[] options) {

		IceProperty p = null;
		logger.info("Loading User Property..." + "\t" + "Name: "
				+ propertyName + ", Value: " + value);
		if (type.equals("boolean")) {
			p = new IceBooleanProperty(propertyName, screenLabel, order,
					visible, isReadOnly, isEditable, value, valueConstraint);
		} else if (type.equals("integer")) {
			p = new IceIntegerProperty(propertyName, screenLabel, order,
					visible, isReadOnly, isEditable, value, valueConstraint);
		} else if (type.equals("float")) {
			p = new IceFloatProperty(propertyName, screenLabel, order, visible,
					isReadOnly, isEditable, value, valueConstraint);
		} else if (type.equals("linearunit")) {
			p = new IceLinearUnitProperty(propertyName, screenLabel, order,
					visible, isReadOnly, isEditable, value, valueConstraint);
		} else if (type.equals("string")) {
			p = new IceStringProperty(propertyName, screenLabel, order,
					visible, isReadOnly, isEditable, value, valueConstraint);
		} else if (type.equals("option")) {
			p = new IceOptionProperty(propertyName, screenLabel, order,
					visible, isReadOnly, isEditable, value, options,
					valueConstraint);
		} else {
			// Unknown type!
			p = null;
		}

		return p;
	}

	/**
	 * Catalogs are the values of the currency map held by IceBoxConfiguration.
	 */
	public Iterator<IceCurrency> getCatalogs() {
		return IceBoxConfiguration.getAvailableCurrencies().values().iterator();
	}

	public int getNumberOfCatalogs() {
		return IceBoxConfiguration.getAvailableCurrencies().size();
	}

	public IceProperty getIceProperty(String propName) {
		return this.userPropertiesMap.get(propName);
	}

	// Singleton...
	public static UserConfigurationProperties getInstance() {
		// The first call does all file loading and parsing; later calls return the same object.
		if (userConfigProperty == null) {
			userConfigProperty = new UserConfigurationProperties();
		}
		return userConfigProperty;
	}

	public void addPropertyChangedListener(String propertyName,
			PropertyChangedListener listener) {
		// Unknown names are ignored and no listener is attached.
		IceProperty p = this.userPropertiesMap.get(propertyName);
		if (p != null) {
			p.addPropertyChangedListener(listener);
		}
	}

	public void removePropertyChangedListenerForAllProperties(
			PropertyChangedListener listener) {
		Collection<IceProperty> properties = this.userPropertiesMap.values();
		Iterator<IceProperty> it = properties.iterator();
		IceProperty p = null;
		while (it.hasNext()) {
			p = it.next();
			p.removePropertyChangedListener(listener);
		}
	}

	public int getItemCount() {
		return this.userPropertiesMap.size();
	}

	/**
	 * Returns the live list, so caller changes affect this object.
	 */
	public List<ICESettingsCategory> getLoadedCategories() {
		return this.categories;
	}
	
	public String getLegacyValue(String propertyName)
	{
		// Null when no legacy file was loaded or the name was not in it.
		if(legacyValues != null)
		return legacyValues.get(propertyName);
		return null;
	}
}
