package com.dalmedex.icebox.icecore.reporttable.ui.views.sort;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableSorter;

import java.util.Collection;

/**
 * Lets the user choose the columns a report table is sorted by.
 */
public interface ReportTableSortView {
	/**
	 * Shows the columns and the current sort, and waits for the user.
	 *
	 * @return true when the user changed the sort; the new one is given by {@link #getSorter()}
	 */
	public boolean show(Collection<ReportTableColumnConfiguration> columns, ReportTableSorter currentSorter);

	/**
	 * @return the sort the user chose, or null for none
	 */
	public ReportTableSorter getSorter();

	public void dispose();
}
