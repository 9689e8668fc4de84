package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import org.apache.log4j.Logger;

/**
 * Parses a command string of semicolon-separated "key = value" pairs. Keys match
 * case-insensitively and unknown keys are ignored.
 */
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
		// The loop starts at 1, so the first token is never read as a pair. For example, "MOVE;
		// object = A; duration = 2" sets object to "A" and duration to 2.0.
		tokens = commandString.split("\\;");
		for (int i = 1; i < tokens.length; i++)
		{
			String value = tokens[i].trim();
			// A value that itself contains "=" splits into more than two parts, so it is only
			// logged and not applied.
			String[] pair = value.split("\\=");
			if (pair.length == 2)
			{
				// Bad numbers for the numeric keys throw NumberFormatException and stop the parse
				// partway.
				String str0 = pair[0].trim();
				String str1 = pair[1].trim();
				if (str0.equalsIgnoreCase("object"))
					object = str1;
				else if (str0.equalsIgnoreCase("duration"))
					duration = Float.parseFloat(str1);
				else if (str0.equalsIgnoreCase("states"))
				{
					stateStrings = str1.split("\\|");
					// hasMultipleStates is set only when at least two "|"-separated states are
					// given.
					if (stateStrings != null && stateStrings.length > 1)
					{
						hasMultipleStates = true;
					}
				}
				else if (str0.equalsIgnoreCase("current state"))
					currentStateIndex = i;
				else if (str0.equalsIgnoreCase("apply to"))
					applyToEntitiesValue = str1;
				else if (str0.equalsIgnoreCase("articulating diff"))
				{
					articulatingDiffIndex = i;
					artDiff = str1;
				}
				else if (str0.equalsIgnoreCase("articulating"))
				{
					articulatingIndex = i;
					articulatingValue = str1;
				}
				else if (str0.equalsIgnoreCase("fileLoadDelay"))
					doDestroy = Float.parseFloat(str1);
				else if (str0.equalsIgnoreCase("file"))
					file = str1;
				else if (str0.equalsIgnoreCase("category"))
					category = str1;
				else if (str0.equalsIgnoreCase("subcategory"))
					subcategory = str1;
				else if (str0.equalsIgnoreCase("name"))
					finishName = str1;
				else if (str0.equalsIgnoreCase("reverseAtState"))
					reverseAtState = Integer.parseInt(str1);
				else if (str0.equalsIgnoreCase("token"))
					token = Long.parseLong(str1);
			}
			else
			{ 
				logger.info("Parameter wrong format: " + value); 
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
