package net.lanmerex.icebox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Reads and replaces option lines in a vmoptions file. The constructor performs one read and
 * discards the result.
 */
public class MemoryReader
{
	private static final String MEMORY_CONSTANT = "m"; 
	private String fileName;

	public MemoryReader(String fileName)
	{
		this.fileName = fileName;
		readMemoryFromFile();
	}

	public long readMemoryFromFile() {return readMemoryFromFile("-Xmx");}

	/**
	 * Reads the value following the given tag from the vmoptions file
	 * @return The value 'X' from the vmoptions file if it exists, else -1
	 */
	public long readMemoryFromFile(String tag)
	{
		BufferedReader reader = null;
    	long memory = -1;

		try
		{
			String line = null;
			reader = new BufferedReader(new FileReader(fileName));

			//Read the option with the jvm settings. Just read the option that contains the appropriate vmoption
			for(line = reader.readLine(); line != null; line = reader.readLine())
			{
				// The last matching line wins. The value is the text between the tag and the final
				// character, so "-Xmx1024m" gives 1024. This relies on the tag starting the line
				// and one trailing unit letter; a parse failure keeps the previous value, or -1.
				if(line.contains(tag))
				{
					//Takes a String-int from the vmoptions file that looks like -Xmx###m and converts it to ###
					memory = Long.parseLong(line.substring(tag.length(), line.length()-MEMORY_CONSTANT.length()));
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(reader != null)
				try { reader.close(); } catch (IOException e) {}
		}
		return memory;
	}

	/**
	 * Every line containing replaceString is replaced entirely by tag, value and "m", e.g.
	 * "-Xmx1024m". Lines without the tag are kept, all lines are rewritten with "\n", and a tag
	 * absent from the file is not added.
	 */
	public void writeMemoryToFile(long newIceMax, String replaceString)
	{
		//File Reader...
		BufferedReader reader = null;
		//Buffered of file to be overwritten
		BufferedWriter writer = null;
		
		try
		{
			StringBuffer fileText = new StringBuffer();			
			String line = null;
			reader = new BufferedReader(new FileReader(fileName));

			//Copy contents to memory
			for (line = reader.readLine(); line != null; line = reader.readLine())
				fileText.append(checkLine(newIceMax, replaceString, line) + "\n");
			
			// Closed and cleared before the same file is reopened for writing. This keeps finally
			// from closing it a second time.
			reader.close();
			reader = null;
			
			//Overwrite old file
			writer = new BufferedWriter(new FileWriter(fileName));
			writer.write(fileText.toString());
		}
		catch (IOException e)
		{
            e.printStackTrace();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(reader != null)
				try { reader.close(); } catch (IOException e) {}
			if(writer != null)
				try { writer.close(); } catch (IOException e) {}
		}
	}
	
	private String checkLine(long newIceMax, String replaceString, String line)
	{
		String replacement = line;
		if(line.contains(replaceString))
		{
			replacement = replaceString + newIceMax + MEMORY_CONSTANT;
		}
		return replacement;
	}
}
