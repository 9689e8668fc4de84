package net.dalmedex.icebox.catalog;

import java.util.LinkedList;
import java.util.List;

/**
 * A named table of records that chooses a part's graphics from the answers of its entity. The
 * record list is live, in the order the records were read; the first matching record wins.
 */
public class StructuralOption {

	private final String tableName;
	private final List<Record> records = new LinkedList<Record>();

	public StructuralOption (String tableName) {
		this.tableName = tableName;
	}

	public String getTableName () {
		return tableName;
	}

	public List<Record> getRecords () {
		return records;
	}

	@Override
	public String toString () {
		return tableName;
	}
}
