package com.dalmedex.icebox.icecore.reporttable.data.filters.rules;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;

/**
 * This interface models a rule that can be used to filter rows from a condition on columns. It provides a way to check
 * whether a row belongs to the data set of the table in question
 */
public interface ReportTableFilterRule
{
    /**
     * Must be unique within one filter, because rule results are collected into a map keyed by ID.
     */
    String getId();

    ReportTableFilterRuleType getType();

    boolean isRowAllowed(ReportTableRow row);
}
