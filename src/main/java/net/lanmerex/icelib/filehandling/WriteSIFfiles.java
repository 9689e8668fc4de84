package net.lanmerex.icelib.filehandling;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icebox.utilities.FileUtilities;

import org.apache.log4j.Logger;

/*****************************************************************************************
 * This class is used to create an SIF file and write the solution to the file.
 *****************************************************************************************/

public class WriteSIFfiles {
	private static final Logger logger = Logger.getLogger(WriteSIFfiles.class);

	/**
	 * Values are matched to keys by position. buildHeaderValues fills indexes 0, 10 and 11, which
	 * are SIF, CU and LA.
	 */
	private String[] headerKeys = { "SIF", "SFR", "RCV", "SND", "DTM", "DTG",
			"TME", "END", "OS", "OSR", "CU", "LA", "UM", "UW", "UV", "UA" };
	private String[] footerKeys = { "END" };
	/**
	 * buildEntityValues fills indexes 0, 1, 3 and 8, which are ISN, PN, PD and END.
	 */
	private String[] entityKeys = { "ISN", "PN", "PQ", "PD", "QT", "TG", "CT",
			"MC", "END" };

	private PrintWriter printWriter;
	private int counter = 0;

	/**
	 * Builds the whole file at construction: header, one block per entity, footer, then close.
	 */
	public WriteSIFfiles(String file_name, Solution solution) {
		if (FileUtilities.checkFileExtension(file_name, ".sif") == 3) {
			file_name = IceFileUtilities.addExtensionToFileName(file_name,
					".sif");
		}

		openFile(file_name);
		writeLinesToFile(headerKeys, buildHeaderValues(headerKeys));
		writeSolution(solution);
		writeLinesToFile(footerKeys, buildFooterValues(footerKeys));
		closeFile();
	}

	public void writeSolution(Solution solution) {
		// Entities are written in depth-first order, one block each.
		Iterator entities = solution.getDepthFirstEnumerationIterator();
		while (entities.hasNext()) {
			String[] line_values = buildEntityValues(entityKeys,
					(EntityObject) entities.next());
			writeLinesToFile(entityKeys, line_values);
		}
	}

	/**
	 * Writes a string to the file in the format key=value
	 * 
	 * @param key
	 *            - a string containing the key
	 * @param value
	 *            - a string containing the value
	 */
	public void writeLineToFile(String key, String value) {

		// No line terminator is added, unlike writeLinesToFile.
		printWriter.print(key + "=" + value);
	} // end writeLineToFile

	/**
	 * Writes strings to the file in the format key=value, one per line
	 * 
	 * @param keys
	 *            - array containing the keys
	 * @param values
	 *            - array containing the values
	 */
	public void writeLinesToFile(String[] keys, String[] values) {

		// The keys and value arrays should be the same length
		for (int i = 0; i < values.length; i++) {
			String temp;
			if (values[i] == null) {
				temp = "";
			} else {
				temp = values[i];
			}
			// Always uses "\n", whatever the platform.
			printWriter.print(keys[i] + "=" + temp + "\n");
		} // end for
	} // end writeLinesToFile

	public void openFile(String file_name) {
		try {
			printWriter = new PrintWriter(new BufferedWriter(new FileWriter(
					file_name)));

			// The file is emptied before the writer used for output is opened.
			printWriter.print("");
			printWriter.close();

			printWriter = new PrintWriter(new BufferedWriter(new FileWriter(
					file_name)));
		} catch (IOException ioe) {
			// The error is logged and passed on to the caller.
			logger.error(
					"Exception is IOException in openFile[WriteSIFfiles]", ioe);
			throw new IllegalStateException("Cannot open SIF file " + file_name, ioe);
		}
	} // end openFile()

	public void closeFile() {
		printWriter.close();
	}

	public String[] buildHeaderValues(String[] keys) {
		String[] values = new String[keys.length];
		values[0] = "FSLSIF";
		values[10] = "USD";
		values[11] = "EN";

		return values;
	}

	public String[] buildFooterValues(String[] keys) {
		String[] values = new String[keys.length];
		values[0] = "SIF";
		return values;
	}

	public String[] buildEntityValues(String[] keys, EntityObject entity) {
		String[] values = new String[keys.length];
		// counter belongs to the instance, so ISN runs 0, 1, 2 and so on across the file.
		values[0] = (counter++) + "";
		values[1] = entity.getId();
		values[3] = entity.getDescription();
		values[8] = "ISN";

		return values;
	}
}
