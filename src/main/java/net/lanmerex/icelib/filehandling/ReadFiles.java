package net.lanmerex.icelib.filehandling;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

public class ReadFiles
{
	// attribute Types
	public static final int STRING = 0;
	public static final int INTEGER = 1;
	public static final int FLOAT = 2;
	public static final int BOOLEAN = 3;

	// String tokenizations
	public static final int MIN_TOTAL_TOKEN_NUMBER = 4;
	public static final int BOOLEAN_FORMAT_TOTAL_TOKEN_NUMBER = 5;
	public static final int INT_OR_FLOAT_OR_STRING_FORMAT_TOTAL_TOKEN_NUMBER = 7;
	public static final int TYPE_FORMAT_MIN_TOKEN_NUMBER = 6;
	public static final int OPTION_FORMAT_MIN_TOKEN_NUMBER = 7;

	/*
	 * ########################################################################################
	 * The readFromFile method
	 * @ Reads the given text file and adds each line into a vector, which is then returned.
	 * ########################################################################################
	 * */
	public static Vector readFromFile (String fileName)
	{
		// Create a new vector to return
		Vector newVector = new Vector();

		// On a missing file or read error, only a message is printed. The lines read so far are
		// returned, which may be none.
		try
		{
			BufferedReader myFileReader = new BufferedReader (new FileReader(fileName));

			// Build the vector from the file
			String line = myFileReader.readLine();
			while (line != null)
			{
				newVector.add(line);
				line = myFileReader.readLine();
			}
		}
		catch (FileNotFoundException e)
		{
			System.out.println("file name " + fileName);
			System.err.println("Variable is e : Exception is FileNotFoundException");
		}
		catch (IOException e)
		{
			System.err.println("Variable is e : Exception is IOException");
		}

		return newVector;
	}

	/*
	 * ########################################################################################
	 * createTypeObjectHashMap
	 * @ Reads TypeObjects from the given file and returns them in a HashMap keyed by id
	 * ########################################################################################
	 * */
	public static HashMap createTypeObjectHashMap (String fileName)
	{
		// Read all of the lines from the file with no formatting
		Vector lines = ReadFiles.readFromFile(fileName);
		HashMap newTypeMap = new HashMap();

		// Parse each line into a type object
		for (Iterator iter = lines.iterator(); iter.hasNext();)
		{
			String nextLine = "" + iter.next();

			// Parse the line in the file
			StringTokenizer lineTokenizer = new StringTokenizer (nextLine, ";");
			String id = lineTokenizer.nextToken();
			String typeName = lineTokenizer.nextToken();
			String description= lineTokenizer.nextToken();

			// Create a vector out of the option List and find the correcsponding option objects
			StringTokenizer optionTokenizer = new StringTokenizer (lineTokenizer.nextToken(), ",");
			OptionObject[] optionList = new OptionObject[optionTokenizer.countTokens()];
			// Position of each option, in the order listed in the file
			Vector optionListCoords = new Vector(optionTokenizer.countTokens());
			for (int i = 0; optionTokenizer.hasMoreTokens(); i++)
			{
				// Option ids are looked up in Solution.getWorldOptions(), so option data must be
				// loaded before type data.
				optionList[i] = Solution.getWorldOptions().get(optionTokenizer.nextToken());
				// Each option's coordinate is its position in the list, e.g. the third option gets
				// 2.0.
				optionListCoords.add(new Float(i + 0f));
			}

			// Create the new type object and add it to the map
			TypeObject newTypeObject = new TypeObject (id, typeName, optionList, optionListCoords, description);
			// A repeated id replaces the earlier type in the map.
			newTypeMap.put(newTypeObject.getId(), newTypeObject);
		}

		return newTypeMap;
	}

	/*
	 * ########################################################################################
	 * createOptionObjectHashMap
	 * @ Creates a HashMap from the text file representation of the OptionObject objects
	 * ########################################################################################
	 * */
	public static HashMap createOptionObjectHashMap (String fileName)
	{
		// Read all of the options from a file and return a vector of the lines
		// with no formatting
		Vector lines = ReadFiles.readFromFile(fileName);
		HashMap newOptionMap = new HashMap();
		HashMap newAttributeProxiesMap = new HashMap();

		// Parse each line into an option object
		Vector attributeIDs = new Vector();
		for (Iterator iter = lines.iterator(); iter.hasNext();)
		{
			String nextLine = "" + iter.next();

			// Parse the line in the file
			StringTokenizer lineTokenizer = new StringTokenizer (nextLine, ";");
			String optionID = lineTokenizer.nextToken();
			String optionName = lineTokenizer.nextToken();

			// Get the IDs of the attributes that the option object has
			if (lineTokenizer.hasMoreTokens())
			{
				// attributeIDs is declared outside the loop. A line with only two fields passes on
				// the vector from the line before.
				attributeIDs = new Vector();
				String nextAttIDs = lineTokenizer.nextToken();
				if (!nextAttIDs.equals("~"))
				{
					StringTokenizer attributeIDTokenizer = new StringTokenizer (nextAttIDs, ",");
					while (attributeIDTokenizer.hasMoreTokens())
						attributeIDs.add (attributeIDTokenizer.nextToken());
				}
			}

			HashMap attributeValues = new HashMap();

			if (lineTokenizer.hasMoreTokens())
			{
				// Create combinations of attribute IDs and data types for this option object
				while (lineTokenizer.hasMoreTokens())
				{
					String nextToken = lineTokenizer.nextToken();
					if (!nextToken.equals("~"))
					{
						StringTokenizer attributeDataTokenizer = new StringTokenizer (nextToken, ",");

						// Each pair must hold two comma-separated tokens, or nextToken throws.
						// Text after the second comma is ignored. On a repeated attribute id, the
						// later value replaces the earlier one.
						if (attributeValues.put(attributeDataTokenizer.nextToken(), attributeDataTokenizer.nextToken()) != null)
							System.err.println("ERROR [ReadFiles] Key already exists in valueList");
					}
				}
			}

			// Create the new option object and add it to the map
			OptionObject newOptionObject = new OptionObject (optionID, optionName, attributeIDs,
					attributeValues, new HashMap<String, Attribute>());
			newOptionMap.put(newOptionObject.getId(), newOptionObject);
		}
		return newOptionMap;
	}

	/***************************************************************************
	 * CreateAttributeProxyHashMap
	 * @ Creates a HashMap based on the specified file
	 ***************************************************************************/
	public static HashMap createAttributeProxyHashMap (String fileName)
	{
		// Read all of the lines from the file with no formatting
		Vector lines = ReadFiles.readFromFile(fileName);
		HashMap newAttributeProxiesMap = new HashMap();
		AttributeProxy newAttributeProxy = null;
		int proxyCounter = 0;

		// Create a proxy from each line and add it to the map
		for (Iterator iter = lines.iterator(); iter.hasNext();)
		{
			String nextLine = "" + iter.next();

			// Parse the line in the file
			StringTokenizer lineTokenizer = new StringTokenizer (nextLine, ",");
			newAttributeProxy = createAttributeProxy(lineTokenizer);
			newAttributeProxiesMap.put(newAttributeProxy.getKey(), newAttributeProxy);
		}

		return newAttributeProxiesMap;
	}

	// Dummy method
	// Creates a new AttributeProxy object from the text files
	public static AttributeProxy createAttributeProxy (StringTokenizer lineTokenizer)
	{
		return null;
	}

	/*
	 * ########################################################################################
	 * createStringVector
	 * @ Takes a String, parses it and returns a vector made from the tokenised String using "," as
	 * the tokeniser
	 * ########################################################################################
	 */
	private static Vector createStringVector (String lines)
	{
		Vector returnColourVector = new Vector();
		// Empty tokens are skipped by StringTokenizer, and each kept token is trimmed.
		StringTokenizer tokenizer = new StringTokenizer (lines, ",");

		while (tokenizer.hasMoreTokens())
			returnColourVector.add(tokenizer.nextToken().trim());

		return returnColourVector;
	}

	/*
	 * ########################################################################################
	 * createAVector
	 * @ returns a vector of the appropriate type given objectType
	 * ########################################################################################
	 */
	public static Vector createAVector (String lines, int objectType)
	{
		Vector returnVector = new Vector();
		StringTokenizer tokenizer = new StringTokenizer (lines, ",");
		String s = null;

		while (tokenizer.hasMoreTokens())
		{
			// Trimmed first because Integer rejects surrounding spaces.
			s = tokenizer.nextToken().trim();
			returnVector.add(convertToObjectType(s, objectType));
		}

		return returnVector;
	}

	/*
	 * ########################################################################################
	 * convertToObjectType
	 * @ returns the correct object type from a String
	 * ########################################################################################
	 */
	public static Object convertToObjectType (String s, int objectType)
	{
		Object obj = null;
		switch (objectType)
		{
			case STRING:
				obj = s;
				break;
			case INTEGER:
				// new Integer and new Float throw NumberFormatException on text that is not a
				// number.
				obj = new Integer (s);
				break;
			case FLOAT:
				obj = new Float (s);
				break;
			case BOOLEAN:
				// Gives true only for "true" in any letter case. Any other text gives false.
				obj = new Boolean (s);
				break;
			default:
				obj = s;
				break;
		}
		return obj;
	}

}
