package net.dalmedex.icebox.utilities;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A wrapper on the classic property file to improve the functionality and usability, and decrease the boilerplate.
 */
public class PropertyWrapper {
	private static Logger logger = Logger.getLogger( PropertyWrapper.class );

	//########## Variables ##########
	private final Properties properties;

	//########## Constructors ##########

	/**
	 * Create a PropertyWrapper. Use createPropertyHelper to get an instance.
	 */
	private PropertyWrapper( Properties properties )
	{
		this.properties = properties;
	}

	/**
	 * A static function for getting an instance of PropertyWrapper.
	 * @param filename The name of the properties file this will load.
	 * @return The created wrapper, or null if the file could not be read
	 */
	public static PropertyWrapper createPropertyHelper( String filename )
	{
		Properties properties = new Properties();
		try {
			properties.load( new FileInputStream( filename ) );
		} catch ( IOException e ) {
			logger.error(e.getStackTrace(), e);
			return null;
		}
		return new PropertyWrapper( properties );
	}

	/**
	 * getStringProperty
	 * @param key the name of the property to look up
	 * @return the String value this will return, or null if it is not specified in the properties file
	 */
	public String getStringProperty( String key )
	{
		// Properties.load stores only String values, so this cast holds for loaded keys. A missing
		// key gives null.
		return (String)properties.get( key );
	}

	/**
	 * This function is NOT safe, the input key MUST be specified as an int in the properties file or the function will fail.
	 * @param key the name of the property to look up
	 * @return an int, or an exception if the property cannot be parsed as an int.
	 */
	public int getIntProperty( String key )
	{
		// A missing key passes null to parseInt, which throws NumberFormatException.
		return Integer.parseInt( (String)properties.get( key ) );
	}
	
	public Color getColorProperty(String key){
		// Color.decode accepts forms such as "#FF0000" or "0xFF0000", both red. A missing key
		// throws.
		return Color.decode(getStringProperty(key));
	}

};
