package net.lanmerex.icelib.report.filter;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * We need to be able to filter line item reports and chose which columns to display. In order to do this,
 * we have implemented a simple filter interface.
 * 
 */
public abstract class CSVFilter {
	
	/**
	 * Null until setHeaders is called, so getHeadingString throws NullPointerException before
	 * then.
	 */
	protected List<String> headers = null;
	
	/**
	 * We need to be able to hide columns based on a simple condition. Override this method in order to do so.
	 * @param column The column heading of a specific column.
	 * @return True by default. Should return false if the column should be hidden.
	 */
	public boolean isColumnVisible(String column) {
		return true;
	}
	
	/**
	 * Given that this process will iterate over every single line item, we want to handle the 
	 * filtering of lines. The headers are passed in for information purposes and should probably be saved in order to know what the 
	 * headers are.
	 * @param headers The heading string in an ordinal index.
	 */
	public void setHeaders(List<String> headers) {
		// The list is kept by reference, not copied, so later changes by the caller show up here.
		this.headers = headers;
	}
	
	/**
	 * Gets the header of a column at an ordinal index.
	 * @param index
	 * @return The heading at the given index.
	 */
	protected String getHeadingString(int index) {
		// The index must lie within the headers list, or List.get throws
		// IndexOutOfBoundsException.
		return headers.get(index);
	}
	
	/**
	 * Filters up the headings based on whether or not {@link #isColumnVisible(String)} returns true or false.
	 * @param headings
	 */
	public void filterHeaders(List<String> headings) {
		// Hidden headings are collected first and removed afterwards, because removing inside the
		// for-each loop would throw ConcurrentModificationException.
		Vector<String> removeIndexes = new Vector<String>();
		for (String heading : headings) {
			if (!isColumnVisible(heading)) {
				removeIndexes.add(heading);
			}
		}
		for (String removeHeading : removeIndexes) {
			// Each remove call drops only the first equal entry, but a heading listed twice is
			// also collected twice, so both copies go.
			headings.remove(removeHeading);
		}
	}
	
	/**
	 * Does the filtered line fit the filter?
	 * @param map
	 * @return True if the line should be kept.
	 */
	public abstract boolean doesLineFit(Map<String, String> map);
	
	/**
	 * @return The name of this class.
	 */
	@Override
	public String toString() {
		return this.getClass().getName();
	}

	/**
	 * Whether the given comment line should be printed.
	 * @param comment
	 * @return True by default.
	 */
	public boolean printComment(String comment) {
		return true;
	}
}
