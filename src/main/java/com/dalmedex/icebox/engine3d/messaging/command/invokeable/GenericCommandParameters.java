/*
 * Parses a semicolon-separated command string into public fields such as object, duration, states
 * and file. Either construct with the string, or construct empty and call parseArguments. Fields
 * start at the defaults declared at the bottom and are overwritten only for keys present in the
 * string.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import org.apache.log4j.Logger;

public class GenericCommandParameters
{
	private static Logger logger = Logger.getLogger(GenericCommandParameters.class);

	public GenericCommandParameters()
	{
		
	}
	
	public GenericCommandParameters(String commandString)
	{
		parseArguments(commandString);
	}
	
	public void parseArguments(String commandString)
	{
		// Every token is kept in tokens, so callers can reach entries through the index fields set
		// below, but the loop starts at 1 and skips the first token; e.g. "CMD; object = door;
		// duration = 2.5" sets object to "door" and duration to 2.5f.
		tokens = commandString.split("\\;");
		for (int i = 1; i < tokens.length; i++)
		{
			String entry = tokens[i].trim();
			// An entry with no '=', with more than one '=', or with an empty value gives a pair
			// length other than 2, so it is only logged and its value is dropped.
			String[] pair = entry.split("\\=");
			if (pair.length == 2)
			{
				String key = pair[0].trim();
				String value = pair[1].trim();
				// Keys match case-insensitively, and unknown keys are ignored; a non-numeric
				// duration, fileLoadDelay, reverseAtState or token throws NumberFormatException,
				// so parsing stops partway.
				if (key.equalsIgnoreCase("object"))
					object = value;
				else if (key.equalsIgnoreCase("duration"))
					duration = Float.parseFloat(value);
				else if (key.equalsIgnoreCase("states"))
				{
					stateStrings = value.split("\\|");
					// hasMultipleStates is set only for two or more '|'-separated parts: "a|b"
					// gives 2 parts, so true, while "a" stays false.
					if (stateStrings != null && stateStrings.length > 1)
					{
						hasMultipleStates = true;
					}
				}
				else if (key.equalsIgnoreCase("current state"))
					currentStateIndex = i;
				else if (key.equalsIgnoreCase("apply to"))
					applyToEntitiesValue = value;
				else if (key.equalsIgnoreCase("articulating diff"))
				{
					// The index fields store the entry's position in tokens, not its value;
					// "current state" likewise keeps only its index.
					articulatingDiffIndex = i;
					artDiff = value;
				}
				else if (key.equalsIgnoreCase("articulating"))
				{
					articulatingIndex = i;
					articulatingValue = value;
				}
				else if (key.equalsIgnoreCase("fileLoadDelay"))
					doDestroy = Float.parseFloat(value);
				else if (key.equalsIgnoreCase("file"))
					file = value;
				else if (key.equalsIgnoreCase("category"))
					category = value;
				else if (key.equalsIgnoreCase("subcategory"))
					subcategory = value;
				else if (key.equalsIgnoreCase("name"))
					finishName = value;
				else if (key.equalsIgnoreCase("reverseAtState"))
					reverseAtState = Integer.parseInt(value);
				else if (key.equalsIgnoreCase("token"))
					token = Long.parseLong(value);
			}
			else
			{ 
				logger.info("Parameter wrong format: " + entry); 
			}
		}
	}
	

	public String applyToEntitiesValue = null;
	public boolean doApplyTo = false;
	public int applyToState = 0;
	public String object = "";
	public float duration = 8;
	public boolean hasMultipleStates = false;
	public int currentStateIndex = -1;
	public String file ="";
	public String artDiff = "";
	public String articulatingValue = "";
	public int articulatingIndex = -1;
	public int articulatingDiffIndex = -1;
	public float doDestroy = 0;
	public int reverseAtState = -1;
	public long token = -1;

	public String[] stateStrings = null;
	
	public String category = null;
	public String subcategory = null;
	public String finishName = null;
	
	public String[] tokens = null;

}
