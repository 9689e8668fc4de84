/*
 * Writes Swing JTable models and ITable schedules to delimited text files, and parses or builds
 * single comma-separated lines. The two writers emit a header row of column names, as row index
 * -1, followed by each data row, and quote a cell only when it contains a comma or begins with a
 * double quote. Parsing splits on commas outside quotes and then unescapes each field with Commons
 * Lang, while compileCSVLine escapes each field and joins them with commas.
 */
package net.lanmerex.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTable;

import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icecore.basemodule.interfaces.schedules.IColumn;
import net.dalmedex.icecore.basemodule.interfaces.schedules.IRow;
import net.dalmedex.icecore.basemodule.interfaces.schedules.ITable;

import org.apache.commons.lang3.StringEscapeUtils;

public class CSVUtilities {

    public static final String ONE_QUOTE = "\"";
    public static final String TWO_QUOTES = "\"\"";

    public static boolean saveTableModelToCSV( File file, JTable table, String separator ) {
        StringBuffer str = new StringBuffer();
        // Row -1 is the header, so getRowCount() + 1 lines are written.
        for( int row = -1; row < table.getRowCount(); row++ ) {
               for( int col = 0; col < table.getColumnCount(); col++ ) {
                   String value = null;
        	        if( row == -1 ) {
        	             value = table.getColumnName(col);
        	        } else {
        	        	 Object val = table.getValueAt(row, col);
        	             value = val == null ? "" : val.toString();
        	        }
                   value = encloseStringWithQuotes( value );
                   // Quoting depends only on commas, whatever separator is passed.
                   if( col > 0 ) str.append( separator );
                   str.append( value );
               }
               str.append( "\n" );
           }
        // Returns writeTextFile's result, which saveITableToCSV discards.
        return FileUtilities.writeTextFile( file, str.toString() );
    }
    
    public static void saveITableToCSV( File file, ITable table, String separator ) {
        StringBuffer str = new StringBuffer();
        for( int row = -1; row < table.getAllRows().size(); row++ ) {
            for( int col = 0; col < table.getAllColumns().size(); col++ ) {
                IColumn column = table.getAllColumns().get( col );
                String title = column.getColumnTitle();
                String value;
                if( row == -1 ) {
                    value = title;
                } else {
                    // Cells are looked up by column title; a null result is written as an empty
                    // cell.
                    value = table.getAllRows().get( row ).get( title );
                }
                if (value == null) {
                    value = "";
                }
                value = encloseStringWithQuotes( value );
                if( col > 0 ) str.append( separator );
                str.append( value );
            }
            str.append( "\n" );
        }
        FileUtilities.writeTextFile( file, str.toString() );
    }
    
    public static String encloseStringWithQuotes(String value) {
        // Example: a,b becomes "a,b" and "x becomes """x"; text with no comma and no leading quote
        // is left unchanged.
        if( hasComma(value) || value.startsWith( ONE_QUOTE )) {
            value = replaceQuote( value );
            value = ONE_QUOTE + value + ONE_QUOTE;
        }
        return value;
    }
    
    public static String replaceQuote( String str ) {
        // replaceAll reads the quote as a regex that matches a literal quote, so every quote is
        // doubled.
        return str.replaceAll( ONE_QUOTE , TWO_QUOTES );
    }
    
    public static boolean hasComma( String str ) {
        return ( str.indexOf( ',' ) == -1 ? false : true );
    }
    
    public static List<String> parseCSVLine(String line) {
    	List<String> result = new ArrayList<>();
    	int start = 0;
    	boolean inQutation = false;
    	// Each double quote flips the state, so a doubled quote inside a field flips it twice and
    	// leaves it unchanged. Example: a,"b,c",d splits into a, "b,c" and d, and unescapeCsv then
    	// strips the quotes from the middle field.
    	for (int i = 0; i < line.length(); i++) {
    		if (line.charAt(i) == '"') {
    			inQutation = !inQutation;
    		}
    		// The last character ends the final field before the comma check runs; an empty line
    		// never enters the loop and gives an empty list.
    		if (i == line.length()-1) {
    			result.add(line.substring(start));
    		} else if (line.charAt(i) == ',' && !inQutation) {
    			result.add(line.substring(start, i));
    			start = i+1;
    		}
    	}
    	
    	return result.stream().map(StringEscapeUtils::unescapeCsv).collect(Collectors.toList());
    }
    
    public static String compileCSVLine(List<String> line) {
    	// escapeCsv quotes a field only when it holds a comma, quote, CR or LF, and doubles inner
    	// quotes.
    	return line.stream().map(StringEscapeUtils::escapeCsv).collect(Collectors.joining(","));
    }
}
