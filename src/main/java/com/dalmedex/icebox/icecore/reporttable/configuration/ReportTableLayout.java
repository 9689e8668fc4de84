/*
 * Holds the display settings for one report table, identified by the ID given at construction: its
 * column layouts, filter, sorter, row height, optional window size, and flags for user sorting,
 * column hiding and the main menu. Every setting except the ID is set after construction through
 * setters and read back unchanged. Row separation lines are not stored; each call computes them by
 * handing the table data to the configured row separator.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import com.dalmedex.icebox.icecore.reporttable.data.filters.ReportTableFilter;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableSorter;

import java.util.List;
import java.util.Set;

public class ReportTableLayout
{
    private String                              id;
    private List<ReportTableColumnLayout>       columnLayouts;
    private ReportTableFilter                   filter;
    private ReportTableSorter                   sorter;
    private int                                 rowHeight;
    /**
     * Window size uses boxed Integer so that null can stand for a size that was never set, while
     * rowHeight is a primitive and reads 0 until set.
     */
    private Integer                             windowHeight;
    private Integer                             windowWidth;
    private boolean                             allowUserSort;
    private boolean                             allowUserHideColumns;
    private boolean                             showMainMenu;
    /**
     * Optional; while it is null, getTableSeparationLines returns null rather than an empty set.
     */
    private ReportTableRowSeparator             rowSeparator   = null;

    public ReportTableLayout(String tableID)
    {
        id = tableID;
    }

    public List<ReportTableColumnLayout> getColumnLayouts()
    {
        return columnLayouts;
    }

    public void setColumnLayouts(List<ReportTableColumnLayout> columnLayouts)
    {
        this.columnLayouts = columnLayouts;
    }

    public ReportTableFilter getFilter()
    {
        return filter;
    }

    public void setFilter(ReportTableFilter filter)
    {
        this.filter = filter;
    }
    
    public ReportTableSorter getSorter()
    {
        return sorter;
    }
    
    public void setSorter(ReportTableSorter sorter)
    {
        this.sorter = sorter;
    }

    public int getRowHeight()
    {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight)
    {
        this.rowHeight = rowHeight;
    }
    
    public String getID()
    {
        return id;
    }

    public Integer getWindowHeight()
    {
        return windowHeight;
    }

    public void setWindowHeight(Integer windowHeight)
    {
        this.windowHeight = windowHeight;
    }

    public Integer getWindowWidth()
    {
        return windowWidth;
    }

    public void setWindowWidth(Integer windowWidth)
    {
        this.windowWidth = windowWidth;
    }

    public boolean isAllowUserSort()
    {
        return allowUserSort;
    }

    public void setAllowUserSort(boolean allowUserSort)
    {
        this.allowUserSort = allowUserSort;
    }

    public boolean isAllowUserHideColumns()
    {
        return allowUserHideColumns;
    }

    public void setAllowUserHideColumns(boolean allowUserHideColumns)
    {
        this.allowUserHideColumns = allowUserHideColumns;
    }

    public boolean isShowMainMenu()
    {
        return showMainMenu;
    }

    public void setShowMainMenu(boolean showMainMenu)
    {
        this.showMainMenu = showMainMenu;
    }

    public void setRowSeparator(ReportTableRowSeparator separator)
    {
        rowSeparator = separator;
    }

    /**
     * Returns the row indices the separator picks for this data, or null when no separator is set,
     * so callers must check for null.
     */
    public Set<Integer> getTableSeparationLines(ReportTableData tableData)
    {
        if (rowSeparator != null)
        {
            return rowSeparator.getCustomRowSeparationIndices(tableData);
        }
        return null;
    }
}
