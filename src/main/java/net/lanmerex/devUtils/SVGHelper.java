package net.lanmerex.devUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Helper class for working with SVG files. 
 * Currently, it only deals with the obvious:
 * getAttribute and setAttribute.
 *
 */
public class SVGHelper {
	private static Logger logger = Logger.getLogger(SVGHelper.class);
	
	protected String fileName;
	/**
	 * Whole file as text; null until open succeeds, and until then getAttribute returns "",
	 * setAttribute does nothing and save returns true without writing.
	 */
	protected String fileAsString;	
	
	/**
	 * Initialize a new SVGHelper instance
	 * @param fileNameArg SVG file name
	 */
	public SVGHelper(String fileNameArg) {
		fileName = fileNameArg;
	}
	
	
	/**
	 * Opens the SVG file specified in the constructor.
	 * @return True on succes, False otherwise.
	 */
	public boolean open() {	
		
		try {
			int temp = (int)new File(fileName).length();//build byte array
			FileInputStream fis = new FileInputStream(fileName);		
			byte[] ret = new byte[temp];
			fis.read(ret);
			fis.close();
			// Decoded with the platform default charset, the same one FileWriter uses in save.
			fileAsString = new String(ret);
			return true;
		} catch (IOException e) {
			return false;
		}			
	}
	
	
	/**
	 * Save the SVG back to the disk
	 * @return True on success, False when an exception is thrown
	 */
	public boolean save() { 
		
		if (fileAsString == null)
			return true;
		
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
			bw.write(fileAsString);
			bw.close();
		}
		catch (Exception e) {
			logger.debug("Exception occured at save[SVGHelper] while saving file: "+e.getMessage());
			return false;
		}				
		
		return true;
	}
	
	
	/**
	 * Returns the value of the specified attribute
	 * @param attributeName Name of the Attribute
	 * @return Value of the Attribute if one was found.
	 * 		   An empty string otherwise.
	 */
	public String getAttribute(String attributeName) {
		
		if (fileAsString == null)
			return "";
		
		//setup pattern
		Pattern p = Pattern.compile(attributeName+"=\".*?\"");
		
		//setup matcher
		Matcher m = p.matcher(fileAsString);
		
		//find pattern
		if (m.find()) {
			
			String matchedString = m.group();
			int startindex, endindex;
			
			startindex = matchedString.indexOf('\"');						
			endindex = matchedString.lastIndexOf('\"');							
			// Value between the first and last quote of the match.
			return matchedString.substring(startindex+1, endindex);
		}
		else
			return "";
	}
	
	
	/**
	 * Replaces the value of the first occurrence of the attribute
	 * @param attributeName Name of the Attribute
	 * @param attributeValue Value of the Attribute
	 */
	public void setAttribute(String attributeName, String attributeValue) {
		
		if (fileAsString == null)
			return;
		
		Pattern p = Pattern.compile(attributeName+"=\".*?\"");
		// The value is used as replacement text, so '$' or '\' in it carry special meaning.
		fileAsString = fileAsString.replaceFirst(p.pattern(), attributeName+"="+"\""+attributeValue+"\"");
	}
	
	
	/**
	 * Returns true if the given String representation of a
	 * number is a whole float, else false. For example, this
	 * method would return true for "5" and false for "5.2".
	 * @param candidate String representation of the float.
	 * @return True if given string representation of number
	 * 		   is a whole float, else false
	 */
	public boolean isWholeFloat(String candidate) {
		// Throws NumberFormatException for non-numeric text such as "12px". "5.0" and "-3" count
		// as whole, "5.2" does not.
		float f = Float.valueOf(candidate).floatValue();
		if (f == (float)Math.ceil(f))
			return true;
		return false;
	}
	
}
