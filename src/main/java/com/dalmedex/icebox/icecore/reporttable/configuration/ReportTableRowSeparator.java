/*
 * Defines the single hook that, given a table's data, returns the set of row indices marked for a
 * separation line.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;

import java.util.Set;

public interface ReportTableRowSeparator
{
    public abstract Set<Integer> getCustomRowSeparationIndices(ReportTableData reportTableData);
}
