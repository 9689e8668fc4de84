/*
 * Wraps a HashSet so callers can add entries, remove them by value or by 1-based position, and
 * copy them into a list. Positions follow the HashSet's iteration order, not the order in which
 * entries were added.
 */
package net.dalmedex.icebox.catalogWizard.pojo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

@SuppressWarnings("rawtypes")
public class IceSet<K> {
	@SuppressWarnings("unchecked")
	private HashSet<K> set = new HashSet();

	public void add(K val) {
		set.add(val);
	}

	// index is 1-based
	public void remove(int index) {
		// Counting starts at zero, so an index of 0, a negative index or one above the size
		// matches nothing and removes nothing.
		int count = 0;
		for (Iterator<K> iterator = set.iterator(); iterator.hasNext(); count++) {
			K o = iterator.next();
			if (count + 1 == index) {
				set.remove(o);
				break;
			}
		}

	}

	public void remove(K val) {
		set.remove(val);
	}

	public ArrayList<K> getList() {
		ArrayList<K> list = new ArrayList<K>();
		for (K k : set) {
			list.add(k);
		}
		return list;
	}

	public int size() {
		return set.size();
	}
}
