/*
 * Reads a comma-separated text file into a CSVFile: the constructor opens it, loadFile parses
 * every line, and getCSVFile returns null until loadFile has run.
 */
package net.dalmedex.icebox.utilities.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import net.dalmedex.icebox.utilities.FileUtilities;

public class CSVFileReader {
	
	private BufferedReader br;
	private FileReader fr;
	private CSVFile csvFile;
	
	public CSVFileReader(String filename) throws FileNotFoundException, IOException {
		this(new File(filename));
	}
	
	public CSVFileReader(File file) throws FileNotFoundException, IOException {
		openForReading(file);
	}
	
	private void openForReading(File file) throws FileNotFoundException, IOException {
		// Checked first so that a missing or unreadable file fails with a message naming it before
		// any reader is opened.
		if (!file.canRead()) {
			throw new IOException("Cannot open file ["+file+"] for reading");
		} else {
			fr = new FileReader( file );
			br = new BufferedReader( fr );
		}
	}

	public void loadFile() throws IOException {
		String[] headers = null;
		String line = null;
		List<String[]> contents = new LinkedList<String[]>();
		while ((line = br.readLine()) != null) {
			if (headers == null) {
				// The first line becomes the headers, and an empty file leaves them null. The
				// split ignores quotes, and String.split drops trailing empty fields.
				headers = line.split(",");
			} else {
				String[] values = line.split(",");
				
				// Rows whose first field is empty are skipped, so a blank line, which splits into
				// one empty field, never becomes a row.
				if (values.length > 0 && !values[0].equals("")) {
					contents.add(values);
				}
			}
		}
		
		csvFile = new CSVFile(headers, contents);
	}
	
	public CSVFile getCSVFile() {
		return csvFile;
	}
	
	public void close() {
		FileUtilities.close(fr);
		FileUtilities.close(br);
	}
	
	public void finalize() throws Throwable {
		super.finalize();
		close();
	}
	
}
