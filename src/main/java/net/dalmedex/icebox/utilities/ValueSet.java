package net.dalmedex.icebox.utilities;

import java.util.AbstractSet;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A Hash set that returns a value instead of boolean for membership checks.
 */
public class ValueSet<E> extends AbstractSet<E> implements Cloneable {

	/**
	 * Capacities stay powers of two, which indexFor's mask relies on.
	 */
	private static final int MAXIMUM_CAPACITY = 1 << 30;
	private static final float DEFAULT_LOAD_FACTOR = 0.75f;
	private static final int DEFAULT_INITIAL_CAPACITY = 16;

	private transient Entry<E>[] table;

	/**
	 * 16 * 0.75 = 12 entries before the first resize.
	 */
	private int threshold = (int) (DEFAULT_INITIAL_CAPACITY * DEFAULT_LOAD_FACTOR);
	private transient int size;
	protected transient int modCount; // same as MODCOUNT in AbstractList

	@SuppressWarnings("unchecked")
	public ValueSet() {
		table = new Entry[DEFAULT_INITIAL_CAPACITY];
		size = 0;
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public ValueSet<? extends E> clone() {
		ValueSet<E> v = null;
		try {
			v = (ValueSet<E>) super.clone();
			// The bucket array and its entry chains are copied, so no entries are shared with the original.
			v.table = new Entry[table.length];
			for(int i = 0; i < table.length; i++) {
				for(Entry<E> e = table[i]; e != null; e = e.next) {
					v.table[i] = new Entry<E>(e.hash, e.key, v.table[i]);
				}
			}
			v.modCount = 0; // fresh modCount for the iterators of the copy
			v.size = size;
			v.threshold = threshold;
		} catch(CloneNotSupportedException e) {
			throw new InternalError();
		}
		return v;
	}

	/**
	 * Returns the element in the set equal to the given key. If there is none,
	 * the key is added and returned.
	 * 
	 * @param key
	 * @return The stored element, the key itself if it was added, or null if the key is null.
	 */
	public E getValue(E key) {
		// Null is never stored. getValue, add and remove all reject it.
		if(key == null) {
			return null;
		}

		// Mixes high bits into the low bits, because indexFor keeps only the low bits.
		int keyHashCode = hash(key.hashCode());
		int hashIndex = indexFor(keyHashCode, table.length);

		Entry<E> entry = table[hashIndex];
		while(entry != null) {
			// The stored hash is compared first so that equals runs only on likely matches.
			if(entry.hash == keyHashCode && (entry.key == key || key.equals(entry.key))) {
				return entry.key;
			}
			entry = entry.next;
		}

		// On a miss the key is stored, so later equal keys get this same instance back.
		addEntry(keyHashCode, key, hashIndex);
		return key;
	}

	/**
	 * Applies a supplemental hash function to the given object hash code.
	 */
	private static int hash(int h) {
		h ^= (h >>> 20) ^ (h >>> 12);
		return h ^ (h >>> 7) ^ (h >>> 4);
	}

	/**
	 * Returns index for hash code h.
	 */
	private static int indexFor(int hash, int length) {
		// Requires a power-of-two length, e.g. hash 37 & (16 - 1) = 5.
		return hash & (length - 1);
	}

	private void addEntry(int hash, E key, int bucketIndex) {
		Entry<E> e = table[bucketIndex];
		table[bucketIndex] = new Entry<E>(hash, key, e);
		// Compares the size before the increment. With a threshold of 12, the 13th entry doubles
		// 16 buckets to 32, with a threshold of 24.
		if(size++ >= threshold) {
			resize(2 * table.length);
		}
		modCount++;
	}

	/**
	 * Rehashes the contents of this map into a new array with a larger
	 * capacity. This method is called automatically when the number of keys in
	 * this map reaches its threshold.
	 * 
	 * If current capacity is MAXIMUM_CAPACITY, this method does not resize the
	 * map, but sets threshold to Integer.MAX_VALUE. This has the effect of
	 * preventing future calls.
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void resize(int newCapacity) {
		// At 2^30 buckets the table stops growing, and the threshold is raised so that this is not
		// retried.
		if(table.length == MAXIMUM_CAPACITY) {
			threshold = Integer.MAX_VALUE;
			return;
		}

		Entry<E>[] newTable = new Entry[newCapacity];
		transfer(newTable);
		table = newTable;
		threshold = (int) (newCapacity * DEFAULT_LOAD_FACTOR);
	}

	/** Transfers all entries from current table to newTable. */
	private void transfer(Entry<E>[] newTable) {
		Entry<E>[] src = table;
		int newCapacity = newTable.length;
		for(int j = 0; j < src.length; j++) {
			Entry<E> e = src[j];
			if(e != null) {
				src[j] = null;
				do {
					Entry<E> next = e.next;
					int i = indexFor(e.hash, newCapacity);
					// Entries are pushed onto the head of their new bucket, so chain order may
					// reverse.
					e.next = newTable[i];
					newTable[i] = e;
					e = next;
				} while(e != null);
			}
		}
	}

	/**
	 * Removes the mapping from this map if present.
	 * 
	 * @param key
	 *            The mapping to be removed.
	 * @return True if successfully removed.
	 */
	@Override
	public boolean remove(Object key) {
		if(key == null) {
			return false;
		}

		int keyHashCode = hash(key.hashCode());
		int hashIndex = indexFor(keyHashCode, table.length);

		Entry<E> entry = table[hashIndex];
		Entry<E> prev = null;
		while(entry != null) {
			if(entry.hash == keyHashCode && (entry.key == key || key.equals(entry.key))) {
				if(prev == null) {
					table[hashIndex] = entry.next;
				} else {
					prev.next = entry.next;
				}
				size--;
				modCount++;
				return true;
			}
			prev = entry;
			entry = entry.next;
		}

		return false;
	}

	/**
	 * Adds the specified element if it is not already present.
	 * 
	 * @param key
	 *            The key of the request.
	 * @return {@code true} if the element was added, {@code false} if it is null or already present.
	 */
	@Override
	public boolean add(E key) {
		if(key == null) {
			return false;
		}

		int keyHashCode = hash(key.hashCode());
		int hashIndex = indexFor(keyHashCode, table.length);

		Entry<E> entry = table[hashIndex];
		while(entry != null) {
			if(entry.hash == keyHashCode && (entry.key == key || key.equals(entry.key))) {
				return false;
			}
			entry = entry.next;
		}
		addEntry(keyHashCode, key, hashIndex);
		return true;
	}

	/**
	 * Returns the element at the specified position.
	 * 
	 * @param index
	 *            The index to be retrieved.
	 * @return The element at the specified index.
	 */
	private E get(int index) {
		checkRange(index);
		return table[index].key;
	}

	private void checkRange(int index) {
		if(index >= table.length) {
			throw new IndexOutOfBoundsException("Index: " + index + ", " + "Size: " + size);
		}
	}

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public Iterator<E> iterator() {
		return new Iter();
	}

	@Override
	public int size() {
		return size;
	}

	private class Iter implements Iterator<E> {
		int cursor = -1;
		int next = -1;
		int lastReturn = -1;
		Entry<E> current;
		/**
		 * add and remove bump modCount, so either makes this iterator throw on its next
		 * check.
		 */
		int expectedModCount = modCount;

		@Override
		public boolean hasNext() {
			// cursor == next means the next occupied bucket has not been looked for yet. Otherwise
			// next already points at a bucket found earlier.
			if(cursor == next) { // doing a 'peek' or at start
				if(current != null && current.next != null) {
					return true;
				}
				for(next++; next < table.length; next++) {
					if(table[next] != null) {
						return true;
					}
				}
			}

			return (next < table.length) ? (table[next] != null) : false;
		}

		@Override
		public E next() {
			checkConcurrentmodification();
			try {
				// Only searches when hasNext has not already been called for this step.
				if(cursor == next && !hasNext()) {
					throw new NoSuchElementException();
				}
				E r;
				if(cursor == next) {
					current = current.next;
					r = current.key;
				} else {
					r = (get(cursor = next));
					current = table[cursor];
				}
				lastReturn = cursor;
				return r;

			} catch(IndexOutOfBoundsException e) {
				checkConcurrentmodification();
				throw new NoSuchElementException();
			}
		}

		@Override
		public void remove() {
			// lastReturn is -1 until next() returns an element, and again after each remove.
			if(lastReturn == -1) {
				throw new IllegalStateException();
			}
			checkConcurrentmodification();

			try {
				ValueSet.this.remove(current.key);
				if(lastReturn < cursor) {
					next = cursor--;
				}
				lastReturn = -1;
				expectedModCount = modCount;
			} catch(IndexOutOfBoundsException e) {
				throw new ConcurrentModificationException();
			}
		}

		/** Checks if a concurrent modification exception has occurred. **/
		final void checkConcurrentmodification() {
			if(modCount != expectedModCount) {
				throw new ConcurrentModificationException();
			}
		}
	}

	private static class Entry<E> {
		protected final E key;
		protected final int hash;
		protected Entry<E> next;

		public Entry(int hash, E key, Entry<E> next) {
			this.key = key;
			this.hash = hash;
			this.next = next;
		}

		@Override
		public final boolean equals(final Object obj) {
			if(!(obj instanceof Entry)) {
				return false;
			}
			Entry<?> entry = (Entry<?>) obj;
			return key == entry.key || (key != null && key.equals(entry.key));
		}

		@Override
		public final int hashCode() {
			// Hashes on the key alone, consistent with equals comparing only keys.
			return key.hashCode();
		}

	}

}
