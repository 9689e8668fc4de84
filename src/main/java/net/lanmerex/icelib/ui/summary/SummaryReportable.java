package net.lanmerex.icelib.ui.summary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.main.EntityObject;

/**
 * SummaryReportable - deals directly with content generation via data extraction from 
 * some Generic Type of EntityObject which has been stored persistently. Class implements
 * CSVExportable and thus is is assumed that any SummaryReportable implementation will 
 * have the inherent ability to write it's contents to CSV.
 */
public abstract class SummaryReportable implements CSVExportable
{
    private String name;
    private Map<String,Integer> colNumLookup;
    private String[][] contents;
    
	private static final String                          DESC             = "Description";
	
    /**
     * SummaryReportable - sets up the base of the Report, with lists to extract entityobject data
     * Through build contents, produce the contents of this report
     * 
     * The {@link SummaryReportable} is expected to define the column order when @see buildContents is defined
     * It is also expected to define names of the columns and supply them as Strings when @see getColumnNames
     * 
     * @param name
     * @param list
     */
    public SummaryReportable(String name, List<? extends EntityObject> list)
    {
        // Abstract methods are called from this constructor, before subclass field initializers
        // run, so getColumnNames and buildContents must not rely on subclass instance fields.
        this.name = name;
        buildLookup();
        contents = buildContents(list);
    }
    
    /**
     * buildLookup - builds a local lookup which tells this class where each column header is stored in
     * building the contents
     * 
     */
    protected void buildLookup()
    {
        // Column 0 is always Description, and named columns follow from 1. {"Weight","Ports"} maps
        // Description to 0, Weight to 1 and Ports to 2. With a duplicate name, the later index
        // wins.
        this.colNumLookup = new HashMap<String,Integer>();
        int count = 1;
        String[] cols = getColumnNames();
        colNumLookup.put(DESC, 0);
        for(String s : cols)
        {
            colNumLookup.put(s, count++);
        }
    }
    
    /**
     * getReportName - returns the name of this report
     * 
     * @return
     */
    public final String getReportName()
    {
        return this.name;
    }
    
    /**
     * getContents - returns a two dimensional string array representing the contents of this Report
     * 
     * @return
     */
    public final String[][] getContents()
    {
        // The stored array itself is returned, so callers share it with this report.
        return this.contents;
    }
    
    /**
     * getPositionFromLookup - returns the column index stored for the given column name
     * 
     * @param string
     * @return
     */
    protected final int getPositionFromLookup(String string)
    {
        // A name not in the lookup makes get return null, and intValue then throws
        // NullPointerException.
        return this.colNumLookup.get(string).intValue();
    }
    
    /**
     * getColumnNames - returns a set of columns, in the order the column appears, which
     * will be used in building the report
     * 
     * @return
     */
    public abstract String[] getColumnNames();
    
    public abstract boolean[] getTotableColumns();


    /**
     * buildContents - returns a two dimensional array of strings which represent the contents of the
     * table which this class is generating
     * 
     * @param list
     * @return
     */
    public abstract String[][] buildContents(List<? extends EntityObject> list);
    
    /**
     * Each row must have at least getColumnNames().length + 1 cells; cells past that count are
     * dropped. With 3 columns, 4 cells are copied per row.
     */
    public List<String[]> getCSVOutput()
    {
        String[][] contents = getContents();
        String[] headers = getHeaders();
        List<String[]> h = new ArrayList<String[]>();
        for(int i = 0; i < contents.length; i++)
        {
            String[] line = new String[headers.length];
            for(int j = 0; j < headers.length; j++)
            {
                line[j] = contents[i][j];
            }
            h.add(line);
        }
        return h;
    }

    public String[] getHeaders()
    {
        // One extra slot for the leading Description column.
        String[] headers = new String[getColumnNames().length+1];
        headers[0] = "Description";
        for(int i = 1; i < headers.length; i++)
        {
            headers[i] = getColumnNames()[i-1];
        }
        return headers;
    }
    
    public String getUnitForColumn(int column)
    {
        return "";
    }
}
