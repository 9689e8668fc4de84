/*
 * Parses '|'-delimited text, read from a file or passed in as a string, into a list of column
 * titles and one ordered map per row keyed by those titles. The first line that is neither blank
 * nor starts with '#' gives the titles. Later lines become rows, and comment lines from before the
 * titles can be kept as rows ahead of the data. On a parse failure the titles, rows and header
 * comments are all emptied and an error dialog is shown, so callers get an empty table rather than
 * part of one.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;

/**
 * This class deciphers a CSV file and creates a table of data from it. The
 * constructor is fed the file that should be processed. Each line in the file
 * should be a row. Comment lines are listed first.
 */

public class ImportCSVFactory {

	public static final String Init_Folder = QueryLogger.getDataEditorDir();

	public Vector<HashMap>allRows = new Vector<HashMap>(); //Objects who contain Mappings for attribute names and values
	public Vector<String> allColumnTitles = new Vector<String>(); //Attribute names
	public StringBuffer headerComments = new StringBuffer();

	private File file;
	
	public static final String placeHolder = "Placeholder";
	public static final String commentString = "#"; //Comments start with '#'
	private final boolean DEBUG = false;

	/**
	 * Only read by the parser; the File constructor never sets it, so it stays false there and
	 * comment lines are kept.
	 */
	private boolean skipComments; //whether to skip comments, or place them in order in allRows

	public static final char DELIMITER = '|';

	/**
	 * Header comments are gathered by a separate full read of the file before the main parse reads
	 * it again.
	 */
	public ImportCSVFactory(File file) {
		super();
		this.file = file;
		readHeader();
		getData();
	}

	public ImportCSVFactory(String folderPath) {
		this(folderPath, true);
	}

	/**
	 * The flag is inverted on storage, so passing true stores false and comments are kept. The
	 * string is parsed directly as text, and with file left null the error dialogs name the file
	 * as "null".
	 */
	public ImportCSVFactory(String folderPath, boolean skipComments) {
		this.skipComments = !skipComments;
		getData(folderPath);
	}

	/**
	 * Collects every '#' line from anywhere in the file, not just the top, each ending in a
	 * newline.
	 */
	private void readHeader() {
		try {
			String nextLine;
			BufferedReader in = new BufferedReader(new FileReader(file));
			while ((nextLine = in.readLine()) != null) {
				if (nextLine.startsWith(commentString)) {
					headerComments.append(nextLine + "\n");
				}
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ImportCSVFactory.java,96)[" + e.getClass() + "]: "
					+ e.getMessage());
			System.out.println("Exception occured in readHeader method:");
			e.printStackTrace();
		}
	}

	/**
	 * A null result from reading the file clears everything and shows a "can't find file" dialog
	 * instead of parsing.
	 */
	public void getData() {

		String ar = IceFileUtilities.getFileContent(file);
		if (ar == null) {
			clearFactory();
			IceOptionPane.showMessageDialog(
				DataEditorMainFrame.getInstance(),
				"There is a problem with this file: "
					+ file.getName()
					+ "\nCan't find file specified!",
				"Error",
				2);

		} else {
			getData(ar);
		}
	}

	/**
	 * Lines that are empty after trimming count as comments, so they can never become the title
	 * row.
	 */
	private boolean isCommentLine(String line) {
		return line.trim().equals("") || line.trim().startsWith(commentString);
	}

	private void getData(String data) {

		if (data != null) {
			// Consecutive line breaks form one separator, so empty lines never reach the loops
			// below.
			StringTokenizer rows = new StringTokenizer(data, "\n\r\f");
			String nextRow;
			try {
				nextRow = null;
				Vector<String> comments = new Vector<String>();
				while (rows.hasMoreTokens()) {
					nextRow = rows.nextToken();
					// Only comments before the title row are held here; they are added after the
					// titles exist because addRow needs them.
					if (isCommentLine(nextRow) && skipComments == false) {
						comments.add(nextRow);
					}
					if (isCommentLine(nextRow)) { //Skip over comments
						continue;
					}
					// This tokenizer merges runs of '|', so "A||B" yields two titles, while addRow
					// counts empty cells and would see three.
					StringTokenizer columnTitles =
						new StringTokenizer(nextRow, DELIMITER + "");
					while (columnTitles.hasMoreTokens()) {
						String nextColumnTitle = columnTitles.nextToken();
						allColumnTitles.add(nextColumnTitle);
					}

					break;
				}
				//Add comments back, but in order this time

				for (String comment : comments) {
					// A comment line with no '|' becomes a one-entry row under the first title,
					// e.g. titles [ID, Name] make "# note" into {ID="# note"}.
					addRow(comment);
				}
				
				try{
				while (rows.hasMoreTokens()) {
					nextRow = rows.nextToken();
					// When comments are kept, a comment after the titles is stored as a row in its
					// original place among the data rows.
					if (isCommentLine(nextRow) && skipComments) {
						continue;
					}
					addRow(nextRow);

				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// Vector.get throws this when a row has more cells than there are titles; with
				// titles [ID, Name], the row "7|Bolt|x" fails at index 2.
				clearFactory();
				IceOptionPane.showMessageDialog(
						DataEditorMainFrame.getInstance(),
						"There is a problem with this file: "
							+ (file == null ? "null" : file.getName())
							+ "\nOne or more rows have extra column (Columns that don't have titles)",
						"Error",
						2);
					System.out.println("There is a problem with this file: "
							+ (file == null ? "null" : file.getName()));
					System.out.println("One or more rows have extra column (Columns that don't have titles)");
			}

			} catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(ImportCSVFactory.java,195)[" + e.getClass()
						+ "]: " + e.getMessage());
				e.printStackTrace();
				clearFactory();
				IceOptionPane.showMessageDialog(
					DataEditorMainFrame.getInstance(),
					"There is a problem with this file: "
						+ (file == null ? "null" : file.getName())
						+ "\nError parsing file!",
					"Error",
					2);
			}
		}
	}

	/**
	 * Splits one line on every '|' and keeps empty cells, so "7|" gives {ID="7", Name=""}.
	 */
	private void addRow(String nextRow) {
		int columnCount = 0;
		StringBuffer cell = new StringBuffer();
		// Insertion order keeps cells in column order for debugPrint; a repeated title keeps one
		// key, holding the later cell's value.
		HashMap nextHashMap = new LinkedHashMap();

		for (int i = 0; i < nextRow.length(); i++) {
			if (nextRow.charAt(i) == DELIMITER) {
				String fieldName =
					allColumnTitles.get(columnCount);
				if (!fieldName.equals(placeHolder)) { //in case of an extra comment, only put it in the front
					nextHashMap.put(fieldName, cell.toString());
				}
				cell = new StringBuffer();
				columnCount++;
			} else {
				cell.append(nextRow.charAt(i));
			}
		}
		
		// The text after the last delimiter is the final cell, so n delimiters need n+1 titles.
		if (!allColumnTitles.get(columnCount).equals( placeHolder)) { //Extra comments go in the front by default
			nextHashMap.put(
				(String) allColumnTitles.get(columnCount),
				cell.toString());
		}
		allRows.add(nextHashMap);
	}

	/**
	 * Returns true if every existing title appears among the parsed titles; extra CSV columns are
	 * allowed, and an empty list passes.
	 */
	public boolean isCSVValidForThisTable(Vector<String> existingTableTitles) {
		boolean validTable = true;
		for (String nextTitle : existingTableTitles) {
			
			if (!allColumnTitles.contains(nextTitle)) {
				validTable = false;
				break;
			}
		}
		return validTable;
	}

	public void displayHeaderWarningMessage() {
		IceOptionPane.showMessageDialog(
			DataEditorMainFrame.getInstance(),
			"CSV Header does not match table header",
			"Header Error",2);
	}
	
	public void debugPrint(){
		System.out.println(headerComments);
		System.out.println();
		
		for(int i = 0; i<allColumnTitles.size(); i++){
			System.out.print(allColumnTitles.elementAt(i)+""+DELIMITER);
		}
		System.out.println();
		for(int i = 0; i< allRows.size(); i++){
			HashMap hm = allRows.elementAt(i);
			for(Iterator it=hm.values().iterator(); it.hasNext();){
				String s = (String)it.next();
				System.out.print(s+""+DELIMITER);
			}
			System.out.println();
		}
	}
	
	/**
	 * The file reference is kept, so getData() can re-read the same file after a clear.
	 */
	private void clearFactory() {
		allRows.clear();
		allColumnTitles.clear();
		headerComments = new StringBuffer();
	}
	
	/**
	 * @return Returns the allColumnTitles.
	 */
	public Vector<String> getAllColumnTitles() {
		return allColumnTitles;
	}
	/**
	 * @param allColumnTitles The allColumnTitles to set.
	 */
	public void setAllColumnTitles(Vector<String> allColumnTitles) {
		this.allColumnTitles = allColumnTitles;
	}
	/**
	 * @return Returns the allRows.
	 */
	public Vector<HashMap> getAllRows() {
		return allRows;
	}
	/**
	 * @param allRows The allRows to set.
	 */
	public void setAllRows(Vector<HashMap> allRows) {
		this.allRows = allRows;
	}
	/**
	 * @return Returns the headerComments.
	 */
	public StringBuffer getHeaderComments() {
		return headerComments;
	}
	/**
	 * @param headerComments The headerComments to set.
	 */
	public void setHeaderComments(StringBuffer headerComments) {
		this.headerComments = headerComments;
	}
}
