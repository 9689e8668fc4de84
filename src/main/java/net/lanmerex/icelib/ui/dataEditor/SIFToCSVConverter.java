/*
 * Standalone tool that turns a SIF text file into a CSV file with one row per section. main asks
 * for the key token that starts each section, the tokens to keep, and the input and output files.
 * If any of these is missing it shows an error and stops. It stores them in static fields that
 * processFile and the token helpers read. processFile streams the input line by line, collects
 * name=value pairs after each key line, and writes them out when the next key line or the end of
 * the file closes the section.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class SIFToCSVConverter {
	
	private static File sif;
	private static File csv;
	private static String key;
	private static String[] tokensToSave;
	private final static Logger logger = Logger.getLogger(SIFToCSVConverter.class);
	
	public static void main(String[] args) throws Exception {
		String log4jConfigFile =  IceBoxApp.LOG_CONFIG;
		PropertyConfigurator.configure(log4jConfigFile);
		
		key = IceOptionPane.showInputDialog(null, "Type in the token to differentiate SIF sections", "Key Token", IceOptionPane.INFORMATION_MESSAGE);
		
		if (key == null || key.trim().length() == 0) {
			IceOptionPane.showMessageDialog(null, "No SIF Token key was specified", "Error", IceOptionPane.ERROR_MESSAGE);
			return;
		}		
		
		String tempTokens = IceOptionPane.showInputDialog(null, "Type in the tokens to save for each key (comma delimited)", "Key Token", IceOptionPane.INFORMATION_MESSAGE);
		
		if (tempTokens == null || tempTokens.trim().length() == 0) {
			IceOptionPane.showMessageDialog(null, "No Specified SIF Tokens to save", "Error", IceOptionPane.ERROR_MESSAGE);
			return;
		}		
		
		// Only the whole input is trimmed, so spaces around commas stay in the token names and
		// would not match the trimmed names read from the file.
		tokensToSave = tempTokens.trim().split(","); 
		
		IceFileChooser ifc = new IceFileChooser();
		ifc.setApproveButtonText("Open SIF File");
		ifc.setMultiSelectionEnabled(false);
		ifc.setFileSelectionMode(IceFileChooser.FILES_ONLY);
		if (ifc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
    		sif = ifc.getSelectedFile();
		}

		if (sif == null) {
			IceOptionPane.showMessageDialog(null, "No SIF Input File was specified", "Error", IceOptionPane.ERROR_MESSAGE);
			return;
		}	
		
		ifc = new IceFileChooser();
		ifc.setApproveButtonText("Open CSV File");
		ifc.setFileSelectionMode(IceFileChooser.FILES_ONLY);
		if (ifc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
    		csv = ifc.getSelectedFile();
		}

		if (csv == null) {
			IceOptionPane.showMessageDialog(null, "No CSV Ouput File was specified", "Error", IceOptionPane.ERROR_MESSAGE);
			return;
		}	
		
		SIFToCSVConverter.processFile();
	}
	
	private static void processFile() throws Exception {
		BufferedReader fr = null;
		BufferedWriter fw = null;
		
		fr = new BufferedReader(new FileReader(sif));
		fw = new BufferedWriter(new FileWriter(csv));
		String header = key;
		
		// With key ID and tokens Name,Size, the header is "ID,Name,Size".
		for (String token : tokensToSave) header += "," + token;
		
		fw.write(header + "\n");
		
		String vk = null;
		Map<String, String> map = new HashMap<String, String>();
		// Key values already written. A later section with the same key value is read but not
		// written, so only the first one counts.
		Map<String, String> duplicates = new HashMap<String, String>();
		String record;
		int rCntr = 1;
		int count = 0;
		
		if (fr != null && fw != null) {
			logger.debug("Reading Line: " + rCntr);
			line = fr.readLine();
			rCntr ++;
			
			// The loop runs one pass past the end of the file while a section is still open, so
			// that pass, with line null, can write the last record.
			while (line != null || vk != null) {
				// Blank lines and lines without "=" are ignored. Pairs that appear before the
				// first key line are dropped, because no section is open yet.
				if (line == null || line.trim().length() > 0 && line.contains("=")) {
					// A key line, or the end of the file (null), closes the previous section: that
					// section's record is written before the map is cleared for the new one.
					if (line == null || line.startsWith(key)) {
						if (vk != null && !duplicates.containsKey(vk)) {
							record = vk;
							for (String token : tokensToSave) {
								String value = map.get(token);
								// A missing token leaves an empty field, so every record has as
								// many columns as the header. Example: lines ID=7, Name=Box, then
								// ID=8 write "7,Box," when ID=8 is read.
								record += (value == null ? "," : "," + value);
							}
							
							fw.write(record + "\n");
							duplicates.put(vk, vk);
							count ++;
						}
						
						// The key line's value opens the new section. At end of file vk becomes
						// null, which ends the loop.
						vk = (line == null ? null : getTokenValue());
						map.clear();
					}
					else if (vk != null) map.put(getTokenKey(), getTokenValue());
				}
				
				logger.debug("Reading Line: " + rCntr);
				line = fr.readLine();
				rCntr ++;
			}
		}
		
		fr.close();
		fw.close();
		
		// The count is the number of records written, not the number of lines read.
		IceOptionPane.showMessageDialog(null, "Finished Parsing File (" + count + " Tokens found)", "Completed", IceOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Takes the text between the first and second "=", so "a=b=c" gives "b".
	 */
	private static String getTokenValue() {
		// keep trailing empty values so "key=" yields an empty value
		return line.split("=", -1)[1].trim();
	}
	
	private static String getTokenKey() {
		// Text before the first "=". A line starting with "=" gives an empty name.
		return line.split("=")[0].trim();
	}
	
	/**
	 * The current line, shared with the token helpers, which parse whatever processFile last read.
	 */
	private static String line;
}
