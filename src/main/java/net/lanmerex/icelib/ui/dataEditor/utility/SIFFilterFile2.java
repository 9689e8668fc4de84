package net.lanmerex.icelib.ui.dataEditor.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.lanmerex.icelib.dataimport.FileReaderSIF;
import net.lanmerex.icelib.dataimport.ValuePair;

/**
 * Filters SIF data against the PNs already present in file1. With a second file it copies that
 * file's blocks whose PN is new. With a statement it writes the database attributes of file1's
 * PNs.
 */
public class SIFFilterFile2
{
	private File file1;
	private File file2;
	private Statement statement;
	private File finishfile;
	private HashSet<String> currentGOs = new HashSet<String>();
	private HashSet<String> currentPNs = new HashSet<String>();
	private FileReaderSIF currentReader;
	private String folder;
	private boolean useFiles;
	private String filename;
	
	public SIFFilterFile2(File file1, File file2, String folder)
	{
		this.file1 = file1;
		this.file2 = file2;
		this.folder = folder;
		useFiles = true;
	}
	
	public SIFFilterFile2(File file1, Statement statement, String folder, String filename)
	{
		this.file1 = file1;
		this.statement = statement;
		this.folder = folder;
		this.filename = filename;
		useFiles = false;
	}
	
	/**
	 * Only SQLException reaches the caller. IOException and NullPointerException are printed, and
	 * finishfile keeps whatever value it had.
	 */
	public void runFilter() throws SQLException
	{
		try
		{
			if(useFiles)
			{
				finishfile = runFilter(file2);				
			}
			else
			{
				finishfile = runFilter(statement);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	
	private File runFilter(Statement statement) throws IOException, SQLException
	{
		
		// The path separator is a fixed backslash.
		finishfile = new File(folder + "\\" + filename);
		FileWriter fw = new FileWriter(finishfile);
		BufferedWriter bw = new BufferedWriter(fw);
		// Loop through the existing PNs in the SIF and populate them into this set
		currentPNs = populateCurrentPNs(file1);
		currentPNs.iterator();
		// PNs without attribute rows are absent from the map and get no PN line. Block order
		// follows HashMap iteration.
		HashMap<String,List<ValuePair>> attributes = populateAttributeMap(statement,currentPNs);
		Set<String> theSet = attributes.keySet();
		Iterator<String> theIterator = theSet.iterator();
		while(theIterator.hasNext())
		{
			String key = theIterator.next();
			List<ValuePair> pairs = attributes.get(key);
			bw.append("PN=" + key + "\n");
			for(ValuePair pair : pairs)
			{
				bw.append(pair.getKey() + "=" + pair.getValue() + "\n");
			}
		}
		bw.close();
		// Replaces the GO set in this mode. In file mode GOs are only added.
		currentGOs = getCurrentGOsFromDatabase();
		return finishfile;
	}
	
	private HashMap<String,List<ValuePair>> populateAttributeMap(Statement s, HashSet<String> PNs) throws SQLException
	{
		HashMap<String,List<ValuePair>> result = new HashMap<String,List<ValuePair>>();
		// Reads the whole table and filters by PN in memory.
		ResultSet rs = s.executeQuery("select type_id,attribute_id,value from type_attributes_pn");
		while(rs.next())
		{
			String pn = rs.getString(1);
			if(PNs.contains(pn))
			{
				String attribute = rs.getString(2);
				String value = rs.getString(3);
				if(result.get(pn) == null)
				{
					result.put(pn, new ArrayList<ValuePair>());
				}
				result.get(pn).add(new ValuePair(attribute,value));
			}
		}
		
		
		return result;
	}
	
	private File runFilter(File sif) throws IOException, NullPointerException
	{
		if(sif != null)
		{
			String name = sif.getName();
			// The output takes the input file's name. FileWriter truncates an existing file, so
			// folder must not be sif's own directory.
			finishfile = new File(folder + "\\" + name);
			FileWriter fw = new FileWriter(finishfile);
			BufferedWriter bw = new BufferedWriter(fw);
			// Loop through the existing PNs in the SIF and populate them into this set
			currentPNs = populateCurrentPNs(file1);
			currentReader = new FileReaderSIF(sif);
			ValuePair pair = null;
			Object thing = null;
			// Holds from one PN line until the next. Lines before the first PN are written.
			boolean skipping = false;
			// Read through SIF 2 and filter out data that has already been parsed
			while(currentReader != null && !currentReader.isEOF() && !(currentReader.getPreviewKey() == null))
			{
				pair = currentReader.readNextLine();
				if(pair == null || pair.getKey() == null || pair.getValue() == null)
				{// skip this line because it was blank OR skip cause there is no key OR skip cause there is no value
					continue;
				}
				else
				{
					// Exact case here, while populateCurrentPNs ignores case, so a lowercase pn
					// key does not start a block.
					if(pair.getKey().equals("PN"))
					{// line starts with PN and requires different handling
						if(currentPNs.contains(pair.getValue()))
						{// SKIP THIS SIF_TYPE BECAUSE THIS PN ALREADY EXISTS
							skipping = true;
						}
						else
						{// this pn is acceptable for writing to file
							skipping = false;
						}
					}
					else if(pair.getKey().contains("G"))
					{// it's an option; only keep track of it when its SIF_Type is not skipped
						if(!skipping)
						{
							currentGOs.add(pair.getValue());
						}
					}
					if(!skipping)
					{// write this line to the file
						bw.append(pair.getKey() + "=" + pair.getValue() + "\n");
					}
				}
			}
			bw.close();
			currentReader.closeFile();
		}
		else
		{
			System.err.println("[SIFFilterFile2.runFilter(...)]DONT GIVE ME NULL FILES TO PARSE");
			throw new NullPointerException("[SIFFilterFile2.runFilter(...)] DONT GIVE ME NULL FILES TO PARSE");
		}
		return finishfile;
	}
	
	/**
	 * PreCondition:
	 * 		newFile is a readable SIF file
	 * Post Condition:
	 * 		The PN values of the file are populated into a hashset
	 */
	private HashSet<String> populateCurrentPNs(File newFile) throws IOException
	{
		// Clears and refills the field itself and returns that same set.
		currentPNs.clear();
		FileReaderSIF reader = new FileReaderSIF(newFile);
		while(reader != null && !reader.isEOF() && !(reader.getPreviewKey() == null))
		{
			ValuePair pair = reader.readNextLine();
			if(pair != null && pair.getKey() != null && pair.getKey().equalsIgnoreCase("PN") && pair.getValue() != null)
			{
				currentPNs.add(pair.getValue());
			}
		}
		reader.closeFile();
		return currentPNs;
	}
	
	/**
	 * PreCondition:
	 * 		runFilter() has been called
	 * PostCondition:
	 * 		Returns the hashset of GOs that were used from the SIF called in run filter
	 * @return the GOs collected by the last filter run
	 */
	public HashSet<String> getCurrentGOs()
	{
		// Returns the live set, not a copy.
		return currentGOs;
	}

	/**
	 * Collects the option ids of the GOs linked in the database to the current PNs.
	 * @return the option ids found
	 * @throws SQLException 
	 */
	private HashSet<String> getCurrentGOsFromDatabase() throws SQLException
	{
		HashSet<String> newGOs = new HashSet();
		// Needs the statement, so it is only used in database mode. PN filtering happens in
		// memory.
		ResultSet rs = this.statement.executeQuery("select o.type_id,g.option_id from type_option_pn o join option_go g where o.option_id = g.id;");
		while(rs.next())
		{
			if(this.currentPNs.contains(rs.getString(1)))
			{
				newGOs.add(rs.getString(2));
			}
		}
		return newGOs;
	}
	
}
