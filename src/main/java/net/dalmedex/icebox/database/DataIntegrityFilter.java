/*
 * Decides whether a query key is excluded for a database, by matching the database name against a
 * fixed list of filter groups. Each group pairs a name fragment with a map from filter key to
 * listed values.
 */
package net.dalmedex.icebox.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataIntegrityFilter {
	
	/**
	 * Only "required_types" is defined, so any other filter key never excludes anything.
	 */
	private static Map<String,List<String>> gdcFiltersMap = new HashMap<String,List<String>>() {
		{
			put("required_types", new ArrayList<String>() {
				{
					add("SAT_CORE_D_AFB301");
					add("SAT_CORE_D_AFB501");
					add("SAT_CORE_D_WSCS3LS");
					add("SAT_CORE_D_WSCS1LS");
					add("SAT_CORE_D_RAFB");
					add("SAT_CORE_D_WSCS4");
					add("SAT_CORE_D_WSCS3");
					add("SAT_CORE_D_WSCS2");
					add("SAT_CORE_D_WSCS1");
					add("SAT_CORE_D_WSCS6");
					add("SAT_CORE_D_AFB401");
					add("SAT_CORE_D_WSCS2LS");
					add("SAT_CORE_D_WSCS6LS");
					add("SAT_CORE_D_WSCS4LS");
					add("SAT_CORE_D_AFB101");
				}
			});
		}
	};
	/**
	 * All three groups share one map, so changing it affects GDC, DCI and MCI alike.
	 */
	private static Object[] gdcFilters = new Object[] {"GDC",gdcFiltersMap};
	private static Object[] dciFilters = new Object[] {"DCI",gdcFiltersMap};
	private static Object[] mcrFilters = new Object[] {"MCI",gdcFiltersMap};
	private static List<Object[]> allFilters = new ArrayList<Object[]>() {{add(gdcFilters);add(dciFilters);add(mcrFilters);}};
	
	/**
	 * The first group whose fragment appears in dbName and which has the filter key decides the
	 * result. The match is case-sensitive. For example, "prod_DCI" with "required_types" and
	 * "SAT_CORE_D_RAFB" returns true, while the same call with "SAT_CORE_X" returns false.
	 */
	public static boolean exclude(String dbName, String queryKey, String filterKey) {
		
		for (Object[] arr : allFilters) {
			String databaseType = (String)arr[0];
			@SuppressWarnings("unchecked")
			Map<String,List<String>> filters = (Map<String,List<String>>)arr[1];
			
			if (dbName.contains(databaseType) &&
					filters.containsKey(filterKey)) {
				return filters.get(filterKey).contains(queryKey);
			}
		}
		
		return false;
	}
}
