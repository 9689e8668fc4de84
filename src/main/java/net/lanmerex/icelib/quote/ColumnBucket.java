package net.lanmerex.icelib.quote;

import java.util.Vector;

/**
 * Group of information for each Item in the CSV file
 *
 */
public class ColumnBucket {
	/**
	 * Group of information for each Item in the CSV file. This class uses a Vector to get the different rows of information
	 */
	
	private String heading = null; //a description of what the item is
	/**
	 * Holds one String per row. Padded entries stay null until set.
	 */
	private Vector lines = new Vector();
	
	public ColumnBucket(String heading) {
		this.heading = heading;
	}
    
    private String prepareStringForCSV(String line){        
        String tmpLine = line;
        //if there a " in the string, then we need to replace it with something else...
        if (line.indexOf('"') > -1) {
            tmpLine = line.replace('"', '*');
        }
        return tmpLine;
    }
    
    /**
     * Adds another line to this bucket at the sepcified line number (rowIndex)
     * @param line  the value that is added
     * @param rowIndex  the row to add this value to
     */
    public void addLine(String line, int rowIndex) {
        String existing = null;
        if (lines.size() <= rowIndex) {
            //the rowIndex is outside the bounds of the current number of rows
            //so change the size to it encompassels this new size
            this.setSize(rowIndex+1);
        }
        existing = (String)lines.get(rowIndex);
        // A second value for the same row is joined with "; " unless the row already holds that
        // value. "A" then "B" gives "A; B", "A" again leaves it so, and "10" is added to "100".
        if (existing != null && existing.length() > 0) {
            if (!("; " + existing + "; ").contains("; " + line + "; ")) {
                lines.set(rowIndex, existing + "; " + line);        	
            }
        }
        else {
            lines.set(rowIndex, line);
          
        }
    }
    
    /**
     * Does nothing
     * @param line - ignored
    */    
    public void addLine(String line){
    }

    /** 
     * Accessor for the heading string
    */
    public String getHeading(){
        return heading;
    }

    /** 
     * Accessor for the number of lines within this Bucket
     * @return number of lines within this Bucket
    */
    public int getNumberOfLines() {
    	return lines.size();
    }
    
    /**
     * Accessor for the value within this line
     * @param lineNumber with row to access
     * @return the value in this row, or an empty string if there is none
    */
    public String getLine(int lineNumber){
        // A row at or beyond the size throws, which is why CSVConverter pads buckets before
        // writing.
        String retval = (String)lines.elementAt(lineNumber);
        if (retval == null) {
        	retval = "";
        }
        return retval;
    }

    public void setSize(int newSize){
        // Growing pads with null, and shrinking drops rows.
        lines.setSize(newSize);
    }
}
