package net.lanmerex.icecad.cadtree;

/**
 * A hash map from int keys (CAD object ids) to objects, without boxing the keys. Collisions are
 * chained; the table doubles when it is three quarters full. A null value is not stored: putting
 * null removes the key.
 */
public class ICadIntHashMap {

	private static final int DEFAULT_CAPACITY = 256;

	private static final class Entry {
		final int key;
		Object value;
		Entry next;

		Entry(int key, Object value, Entry next) {
			this.key = key;
			this.value = value;
			this.next = next;
		}
	}

	private Entry[] table;
	private int size = 0;

	public ICadIntHashMap() {
		this(DEFAULT_CAPACITY);
	}

	public ICadIntHashMap(int initialCapacity) {
		int capacity = 16;
		while (capacity < initialCapacity && capacity < (1 << 30)) {
			capacity <<= 1;
		}
		table = new Entry[capacity];
	}

	private static int indexFor(int key, int length) {
		int hash = key ^ (key >>> 16);
		return hash & (length - 1);
	}

	public synchronized Object get(int key) {
		for (Entry entry = table[indexFor(key, table.length)]; entry != null; entry = entry.next) {
			if (entry.key == key) {
				return entry.value;
			}
		}
		return null;
	}

	/**
	 * @return the value the key had before, or null
	 */
	public synchronized Object put(int key, Object value) {
		if (value == null) {
			return remove(key);
		}
		int index = indexFor(key, table.length);
		for (Entry entry = table[index]; entry != null; entry = entry.next) {
			if (entry.key == key) {
				Object old = entry.value;
				entry.value = value;
				return old;
			}
		}
		table[index] = new Entry(key, value, table[index]);
		if (++size > table.length * 3 / 4) {
			resize();
		}
		return null;
	}

	/**
	 * @return the value the key had, or null
	 */
	public synchronized Object remove(int key) {
		int index = indexFor(key, table.length);
		Entry previous = null;
		for (Entry entry = table[index]; entry != null; previous = entry, entry = entry.next) {
			if (entry.key == key) {
				if (previous == null) {
					table[index] = entry.next;
				} else {
					previous.next = entry.next;
				}
				size--;
				return entry.value;
			}
		}
		return null;
	}

	private void resize() {
		if (table.length >= (1 << 30)) {
			return;
		}
		Entry[] old = table;
		table = new Entry[old.length << 1];
		for (Entry head : old) {
			for (Entry entry = head; entry != null;) {
				Entry next = entry.next;
				int index = indexFor(entry.key, table.length);
				entry.next = table[index];
				table[index] = entry;
				entry = next;
			}
		}
	}
}
