package com.dalmedex.icebox.icecore.reporttable.data.filters;

import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableFilterRule;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;

import java.util.List;

/**
 * Represents a filter that this reporting table system can apply to the rows of the table data it must filter
 */
public interface ReportTableFilter
{
    /**
     * Returns true to keep the row in the table data.
     */
    public boolean isRowAllowed(ReportTableRow row);

    public List<ReportTableFilterRule> getRules();

    public String getFilterExpression();
}
