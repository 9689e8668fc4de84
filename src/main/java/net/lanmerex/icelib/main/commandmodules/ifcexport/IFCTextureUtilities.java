/*
 * Maps texture file names to Revit-friendly material names read from a CSV file. The table is
 * loaded on the first lookup and kept for all later calls.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Scanner;

public class IFCTextureUtilities {

	public static final String TEXTURE_REVIT_FILE = "resources/TextureFileRevitFriendlyName.csv";
	
	/**
	 * Null until the first load; it stays non-null afterwards, even when the file is missing, so a
	 * failed read is not retried.
	 */
	private static HashMap<String, String> textureRevitMaterialName;

	private static void readIFCTextureUtilities()
	{
		if(textureRevitMaterialName == null)
		{
			textureRevitMaterialName = new HashMap<String, String>();

			Scanner in = null;
			boolean firstline = true;
			String line;
			try
			{
				in = new Scanner(new File(TEXTURE_REVIT_FILE));
				while (in.hasNextLine())
				{
					line = in.nextLine();

					// The first line is a header and is skipped.
					if(!firstline)
					{				
						String[] split = line.split(",");
						// Rows without exactly three comma-separated fields are ignored; the
						// lowercased first column is the key and the third column is the value.
						if(split.length==3)
						{
							textureRevitMaterialName.put(split[0].toLowerCase(), split[2]);
						}
					}
					firstline = false;
				}	
			}
			catch (FileNotFoundException e)
			{
				// A missing file leaves the map empty, so every lookup returns null.
				e.printStackTrace();
			}
			finally
			{
				if(in != null)
				{
					in.close();
				}
			}
		}
	}
	
	public static String getRevitFriendlyNameFromTextureFile(String textureFile)
	{
		readIFCTextureUtilities();
		// Keys are stored lowercase, so the file name is lowercased before the lookup.
		return textureRevitMaterialName.get(textureFile == null ? null : textureFile.toLowerCase());
	}
	
}
