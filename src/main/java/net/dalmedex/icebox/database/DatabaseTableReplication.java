/*
 * Tracks which databases hold each primary-key value of one table, and reports a message when a
 * key value shows up more than once.
 */
package net.dalmedex.icebox.database;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseTableReplication {

	private String tableName;
	private String primaryKeyOrder;
	/**
	 * The value sets only grow, and a database is never stored twice for the same key.
	 */
	private HashMap<String,Set<String>> dbMapping = new HashMap<String,Set<String>>(); //  key value -> database names

	public DatabaseTableReplication(String tableName, String keyOrder) {
		this.tableName = tableName;
		this.primaryKeyOrder = keyOrder;
	}

	/**
	 * The record is mapped before the message is built, so the message lists the current database
	 * too. For example, adding "k1" from A and then from B reports both A and B. Adding it twice
	 * from A also reports a duplicate.
	 */
	public void addRecord(String database, String keyValue, List<String> messages) {
		if (!getKeyValues().contains(keyValue)) {
			mapDB(database,keyValue);
		} else {
			mapDB(database,keyValue);
			messages.add("Record already exists in " + this.tableName + ". "
					+ "Record trying to add " +  keyValue + ". "
					+ "Primary keys listed - " + this.primaryKeyOrder + ", "
					+ "check databases " + this.dbMapping.get(keyValue));
		}
	}

	private Set<String> getKeyValues() {
		return dbMapping.keySet();
	}

	private void mapDB(String database, String keyValue) {
		if (this.dbMapping.get(keyValue) == null) {
			Set<String> db = new HashSet<String>();
			db.add(database);
			this.dbMapping.put(keyValue, db);
		} else {
			Set<String> existingMappings = this.dbMapping.get(keyValue);
			if (!existingMappings.contains(database)) {
				existingMappings.add(database);
			}
		}
	}
}
