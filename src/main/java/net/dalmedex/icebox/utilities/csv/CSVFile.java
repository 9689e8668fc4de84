package net.dalmedex.icebox.utilities.csv;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A comma-separated table held in memory: one header row and the rows below it.
 */
public class CSVFile {

	private String[] headers;
	private List<String[]> contents;

	/**
	 * @param headers the header row; null is taken as no headers.
	 * @param contents the rows below the header; null is taken as no rows.
	 */
	public CSVFile(String[] headers, List<String[]> contents) {
		this.headers = headers == null ? new String[0] : headers;
		this.contents = contents == null ? new LinkedList<String[]>() : contents;
	}

	public String[] getHeaders() {
		return headers;
	}

	public List<String[]> getContents() {
		return contents;
	}

	/**
	 * Removes every row that equals (cell by cell) a row above it; the first of each keeps its
	 * place.
	 */
	public void removeDuplicates() {
		Set<List<String>> seen = new LinkedHashSet<List<String>>();
		List<String[]> unique = new LinkedList<String[]>();
		for (String[] row : contents) {
			if (seen.add(java.util.Arrays.asList(row))) {
				unique.add(row);
			}
		}
		contents = unique;
	}

	/**
	 * The table as text: the header row, then each row, cells joined by commas and each row
	 * ended by a line break. Empty when there are neither headers nor rows.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (headers.length > 0) {
			appendRow(sb, headers);
		}
		for (String[] row : contents) {
			appendRow(sb, row);
		}
		return sb.toString();
	}

	private static void appendRow(StringBuilder sb, String[] row) {
		for (int i = 0; i < row.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			if (row[i] != null) {
				sb.append(row[i]);
			}
		}
		sb.append("\r\n");
	}
}
