/*
 * Keeps name/value pairs in insertion order in a LinkedHashMap and returns them as new ValuePair
 * lists. Adding under a name that already exists replaces the value but keeps the name's first
 * position.
 */
package net.dalmedex.icebox.catalogWizard.pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class IceMap {
	private LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
	private ArrayList<ValuePair> map2 = new ArrayList<ValuePair>();

	public ArrayList<ValuePair> getList() {
		ArrayList<ValuePair> list = new ArrayList<ValuePair>();
		Set<String> keys = map.keySet();
		// Each pass rebuilds the key array and takes element i, so the list comes out in insertion
		// order.
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.toArray()[i].toString();
			list.add(new ValuePair(key, map.get(key)));
		}
		return list;
	}

	public int size() {
		if (map == null) {
			return -1;
		}
		return map.size();
	}

	public void add(String name, Object value) {
		map.put(name, value);
	}

	public void add(ValuePair vp) {
		map.put(vp.getName(), vp.getValue());
	}

	public void remove(String key) {
		map.remove(key);
	}
}
