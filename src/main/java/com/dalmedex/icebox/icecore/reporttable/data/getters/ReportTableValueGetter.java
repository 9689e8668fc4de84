/*
 * Lists the names of the cells a getter's value reads, or null when it reads none.
 */
package com.dalmedex.icebox.icecore.reporttable.data.getters;

import java.util.Collection;

public interface ReportTableValueGetter {
	public Collection<String> getColumnDependencies();
}
