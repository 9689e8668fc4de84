/*
 * Holds one sort level: the column heading text chosen in the sort dialog, the ascending flag set
 * by the constructor, and a column index. The table model resolves that index by name before each
 * sort pass; until then it stays 0.
 */
package net.lanmerex.icelib.report.worksheet.ui.sorting;

public class CriteriaObject
{
    private String columnHeading;
    private boolean ascendingFlag = true;
    private int index;
    
    public CriteriaObject(String columnHeading, boolean ascendingFlag){
        this.columnHeading = columnHeading;
        this.ascendingFlag = ascendingFlag;
    }
    
    public String getColumnHeading()
    {
        return columnHeading;
    }
    
    public void setColumnHeading(String columnHeading)
    {
        this.columnHeading = columnHeading;
    }
    public boolean getAscendingFlag()
    {
        return ascendingFlag;
    }
    
    public void setAscendingFlag(boolean ascendingFlag)
    {
        this.ascendingFlag = ascendingFlag;
    }
    
    public void setIndex(int index){
        this.index = index;
    }
    
    public int getIndex(){
        return index;
    }
}
