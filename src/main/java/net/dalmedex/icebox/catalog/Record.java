package net.dalmedex.icebox.catalog;

import java.util.LinkedList;
import java.util.List;

/**
 * One record of a structural option: the graphics to use when all of its conditions match the
 * entity. The lists are live; brokers fill them while they read.
 */
public class Record {

	private final int id;
	private final List<Condition> conditions = new LinkedList<Condition>();
	private final List<GraphicOption> graphics = new LinkedList<GraphicOption>();

	public Record (int id) {
		this.id = id;
	}

	public void addCondition (Condition condition) {
		conditions.add(condition);
	}

	public List<Condition> getConditions () {
		return conditions;
	}

	public List<GraphicOption> getGraphics () {
		return graphics;
	}

	@Override
	public String toString () {
		return "Record " + id + ": " + conditions + " -> " + graphics;
	}
}
