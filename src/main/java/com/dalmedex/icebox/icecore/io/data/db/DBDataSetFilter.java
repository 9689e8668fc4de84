package com.dalmedex.icebox.icecore.io.data.db;

import com.dalmedex.icebox.icecore.io.data.DataSetFilter;

import java.util.Collections;
import java.util.Map;

/**
 * An implementation of the {@link DataSetFilter} for the {@link DataSource}(s) which are based on a database.
 */
public class DBDataSetFilter extends DataSetFilter{
	private final Map<String, String> filterValues;

	/**
	 * The map is kept as given, not copied.
	 */
	public DBDataSetFilter (Map<String, String> values) {
		this.filterValues = values;
	}

	public Map<String, String> getFilterValues () {
		// A read-only view, so later changes to the original map show through.
		return Collections.unmodifiableMap(filterValues);
	}
}
