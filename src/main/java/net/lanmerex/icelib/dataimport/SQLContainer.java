/*
 * A singleton that gathers SQL statement strings per table name and keeps each table's statements
 * in insertion order. It drops a statement that is an exact duplicate of one already queued.
 * getInstance lazily builds it with a fixed list of eleven table names, and instantiate replaces
 * it with a new list. addQuery ignores statements for tables not in the list. The output methods
 * write each table under a "-- name --" header in tableNames order.
 */
package net.lanmerex.icelib.dataimport;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class SQLContainer {
	/**
	 * Static, so each construction overwrites the names used by every output method.
	 */
	public static String[] tableNames = null;

	HashMap<String, Vector> tables = new HashMap<String, Vector>();

	private static SQLContainer instance = null;

	public static SQLContainer getInstance() {
		if (instance == null) {
			instance = new SQLContainer(new String[] {
							"options",
							"classes",
							"types",
							"attribute_proxies",
							"attributes",
							"lw_types",
							"possible_options",
							"priorities",
							"required_types",
							"price_codes",
							"pricing_values"
						});
		}

		return instance;
	}

	/**
	 * Replaces the singleton, so statements queued in the old instance are no longer reachable.
	 */
	public static void instantiate(String[] _tableNames) {
		instance = new SQLContainer(_tableNames);
	}

	private SQLContainer(String[] _tableNames) {
		tableNames = _tableNames;
		init();
	}

	private void init() {
		for (int i = 0; i < tableNames.length; i ++) {
			tables.put(tableNames[i], new Vector());
		}
	}

	public boolean addQuery(String table, String query) {
		boolean result = false;

		Vector v = tables.get(table);
		// Returns false for an unregistered table or a string already queued; contains is a linear
		// scan.
		if (v != null && !v.contains(query)) {
			v.addElement(query);
			result = true;
		}

		return result;
	}

	public String getTableQueries(String table) {
		StringBuffer result = new StringBuffer();

		Vector temp = tables.get(table);
		int qSize = temp.size();
		String current = null;

		for (int i = 0; i < qSize; i++) {
			current = (String)temp.get(i);
			result.append(current + "\n");
		}

		return result.toString();
	}

	public void writeTableQueries(FileWriter fw, String table) throws IOException {
		Vector temp = tables.get(table);
		int qSize = temp.size();
		String current = null;

		for (int i = 0; i < qSize; i++) {
			current = (String)temp.get(i);
			// File output ends each statement with \n\r, while getTableQueries uses \n.
			fw.write(current + "\n\r");
		}
	}

	public String getFormattedData() {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < tableNames.length; i++) {
			result.append("-- " + tableNames[i] + " --\n");
			result.append(getTableQueries(tableNames[i]) + "\n");
		}

		return result.toString();
	}

	public int getNumberOfLines() {
		int result = 0;

		for (int i = 0; i < tableNames.length; i ++) {
			result += tables.get(tableNames[i]).size();
		}

		return result;
	}

	/**
	 * Empties every table but keeps the current tableNames.
	 */
	public void reset() {
		tables.clear();
		init();
	}

	public void writeToFile(String path) {
		try {
			FileWriter fw = new FileWriter(path);

			for (int i = 0; i < tableNames.length; i++) {
				fw.write ("\n\r-- " + tableNames[i] + " --\n\r");
				writeTableQueries(fw, tableNames[i]);
			}

			System.out.println("Done writing to file: " + path);

			fw.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
}
