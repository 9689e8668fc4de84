package net.lanmerex.icelib.report;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.filehandling.FileFilters.CSVFileFilter;
import net.lanmerex.icelib.quote.ColumnBucket;
import net.lanmerex.icelib.quote.JDICBrowserPanel;
import net.lanmerex.icelib.report.viewers.ReportIEViewer;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icebox.utilities.FileUtilities;

import org.apache.log4j.Logger;

/**
 * Saves the report shown in a report viewer as a delimited text file ('|' between fields): the
 * report's rows are gathered into one column per heading, the user picks and orders the columns
 * (or the choice saved in the report's configuration file is used), and the chosen columns are
 * written, after the report's comment lines.
 */
public class CSVConverter {

	private static Logger logger = Logger.getLogger(CSVConverter.class);

	/** The field delimiter. */
	private static final char delimeter = '|';

	private static final String PLACEHOLDER_CAPTION = "<Empty Bucket>";

	private Vector<ColumnBucket> columnBuckets = new Vector<ColumnBucket>();
	private final List<String> comments = new ArrayList<String>();
	private int rowNum = 0;

	/**
	 * @param fileToWriteTo the file to write; blank to ask the user
	 * @param viewer the viewer whose current report is saved
	 * @param parent the window the dialogs belong to
	 * @param configFile the report's configuration file, which keeps the column choice
	 * @param isGUI true to let the user pick the columns, false to use the saved choice
	 * @param reportLevel the level of detail of the report rows
	 */
	public void saveToCSV(String fileToWriteTo, ReportIEViewer viewer, JDICBrowserPanel parent, String configFile,
			boolean isGUI, int reportLevel) {
		Report report = viewer.getCurrentReport();
		if (report == null) {
			logger.warn("There is no report to save as CSV.");
			return;
		}
		readIntoColumns(report.getCSVReportFormat(reportLevel, null, delimeter));

		ColumnListWindow window = new ColumnListWindow(configFile);
		if (isGUI) {
			window.setupColumnListWindow(this, columnBuckets, "Column Selection");
		} else {
			window.bypassUI(this, columnBuckets);
		}

		File file;
		if (fileToWriteTo == null || fileToWriteTo.trim().isEmpty()) {
			file = IceFileUtilities.saveFile(new CSVFileFilter(), parent);
		} else {
			file = new File(fileToWriteTo);
		}
		if (file == null) {
			logger.debug("No file was chosen for the CSV report.");
			return;
		}
		if (FileUtilities.checkFileExtension(file.getName(), ".csv") == FileUtilities.NO_EXTENSION) {
			file = new File(file.getAbsolutePath() + ".csv");
		}
		try {
			writeColumns(file);
		} catch (IOException e) {
			logger.error("The CSV report could not be written to " + file + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Splits the report text into its comment lines and one bucket per heading.
	 */
	private void readIntoColumns(String text) {
		columnBuckets = new Vector<ColumnBucket>();
		comments.clear();
		rowNum = 0;
		String[] headings = null;
		for (String line : text.split("\r?\n")) {
			if (line.startsWith("#")) {
				comments.add(line);
			} else if (line.trim().isEmpty()) {
				continue;
			} else if (headings == null) {
				headings = line.split("\\" + delimeter, -1);
				for (String heading : headings) {
					columnBuckets.add(new ColumnBucket(heading));
				}
			} else {
				String[] values = line.split("\\" + delimeter, -1);
				for (int i = 0; i < headings.length; i++) {
					columnBuckets.get(i).addLine(i < values.length ? values[i] : "", rowNum);
				}
				rowNum++;
			}
		}
	}

	/**
	 * @return the column with that heading (ignoring case); a new empty column for the column list
	 *         window's placeholder; null for a heading the report does not have
	 */
	public ColumnBucket findBucket(String heading) {
		for (ColumnBucket bucket : columnBuckets) {
			if (bucket.getHeading().equalsIgnoreCase(heading)) {
				return bucket;
			}
		}
		if (PLACEHOLDER_CAPTION.equalsIgnoreCase(heading)) {
			ColumnBucket placeholder = new ColumnBucket("Placeholder");
			if (rowNum > 0) {
				placeholder.addLine("", rowNum - 1);
			}
			return placeholder;
		}
		return null;
	}

	/**
	 * Sets the columns to write, in order.
	 */
	public void setColumnBucketsVector(Vector<ColumnBucket> columns) {
		columnBuckets = (columns == null) ? new Vector<ColumnBucket>() : columns;
	}

	private void writeColumns(File file) throws IOException {
		Writer writer = new FileWriter(file, false);
		try {
			for (String comment : comments) {
				writer.write(comment + "\r\n");
			}
			writer.write("\r\n");
			StringBuilder line = new StringBuilder();
			for (int j = 0; j < columnBuckets.size(); j++) {
				if (j > 0) {
					line.append(delimeter);
				}
				line.append(columnBuckets.get(j).getHeading());
			}
			writer.write(line + "\r\n");
			for (int i = 0; i < rowNum; i++) {
				line.setLength(0);
				for (int j = 0; j < columnBuckets.size(); j++) {
					if (j > 0) {
						line.append(delimeter);
					}
					ColumnBucket bucket = columnBuckets.get(j);
					String value = (i < bucket.getNumberOfLines()) ? bucket.getLine(i) : null;
					line.append(value == null ? "" : value);
				}
				writer.write(line + "\r\n");
			}
		} finally {
			writer.close();
		}
	}
}
