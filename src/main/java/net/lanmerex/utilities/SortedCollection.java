/*
 * Groups values in buckets per key inside a TreeMap, so iteration yields values in ascending key
 * order and, within one key, in insertion order. With no comparator, keys must be mutually
 * Comparable. The iterator flattens the buckets one after another. Accessors return the first,
 * last or n-th bucket, or a value from it, and the static helper sorts any collection by using
 * each element as its own key.
 */
package net.lanmerex.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import net.lanmerex.icebox.canvas2d.Render2D;

public class SortedCollection<K, V> implements Iterable<V> {

	private TreeMap<K, Vector<V>> sortedMap;
	
	public SortedCollection() {
		super();
		sortedMap = new TreeMap<K, Vector<V>>();
	}

	/**
	 * Creates a bucket on first use of a key; repeated values under the same key are all kept.
	 */
	public void add(K key, V value) {
		Vector<V> vec = sortedMap.get(key);
		if (vec == null) {
			vec = new Vector<V>();
			sortedMap.put(key, vec);
		}
		vec.add(value);
	}
	
	public Iterator<V> iterator() {
		return new SortedMapIterator(sortedMap);
	}

	/**
	 * Reads the live map and buckets, whose fail-fast iterators can throw
	 * ConcurrentModificationException if they change during iteration.
	 */
	private class SortedMapIterator implements Iterator<V> {
		
		private Iterator<Vector<V>> sortedMapIter;
		private Iterator<V> valuesIter;
		
		
		private SortedMapIterator(TreeMap<K, Vector<V>> sortedMap) {
			this.sortedMapIter = sortedMap.values().iterator();
		}



		/**
		 * May advance valuesIter into the next bucket, so a following next() reads from that
		 * bucket.
		 */
		@Override
		public boolean hasNext() {
			if (valuesIter != null && valuesIter.hasNext()) {
				return true;
			}
			if (sortedMapIter.hasNext()) {
				valuesIter = sortedMapIter.next().iterator();
				return valuesIter.hasNext();
			}
			return false;
		}

		@Override
		public V next() {
			if (valuesIter != null && valuesIter.hasNext()) {
				return valuesIter.next();
			}
			if (sortedMapIter.hasNext()) {
				valuesIter = sortedMapIter.next().iterator();
				if (valuesIter.hasNext()) {
					return valuesIter.next();
				}
			}
			throw new NoSuchElementException();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Equal elements share a bucket and are all kept: for 3, 1, 3 the iterator yields 1, 3, 3.
	 */
	public static Iterator getSortedIterator(Collection nonSortedCollection) {
		SortedCollection sorted = new SortedCollection();
		Iterator iter = nonSortedCollection.iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			sorted.add(obj, obj);
		}
		return sorted.iterator();
	}
	
	/**
	 * Counts keys from zero and returns the bucket at that position. For an index past the end or
	 * negative, no key matches: with three keys and element 5, i ends at 3, that count goes to
	 * Render2D.setSnapScrollThrough and the last bucket is returned. An empty map gives null.
	 */
	public Vector<V> getElementAt(int element) {
		int i = 0;
		if (!sortedMap.isEmpty()) {
			K obj = sortedMap.firstKey();
			Set<K> keySet = sortedMap.keySet();
			Iterator<K> iter = keySet.iterator();
			while(iter.hasNext()) {
				obj = iter.next();
				if (i == element) {
					return sortedMap.get(obj);
				}
				i++;
			}
			Render2D.setSnapScrollThrough(i);
			return sortedMap.get(obj);
		}
		return null;
	}
	
	public Vector<V> getFirstElement() {
		if (!sortedMap.isEmpty()) {
			return sortedMap.get(sortedMap.firstKey());
		}
		return null;
	}
	
	public Vector<V> getLastElement() {
		if (!sortedMap.isEmpty()) {
			return sortedMap.get(sortedMap.lastKey());
		}
		return null;
	}
	
	public V getValueAt(int element) {
		Vector<V> array = getElementAt(element);
		if (array != null && !array.isEmpty()) {
			return array.firstElement();
		}
		return null;
	}
	
	public V getFirstValue() {
		Vector<V> array = getFirstElement();
		if (array != null && !array.isEmpty()) {
			return array.firstElement();
		}
		return null;		
	}
	
	/**
	 * Takes the newest value under the largest key.
	 */
	public V getLastValue() {
		Vector<V> array = getLastElement();
		if (array != null && !array.isEmpty()) {
			return array.lastElement();
		}
		return null;		
	}
	
	public K getFirstKey() {
		if (!sortedMap.isEmpty()) {
			return sortedMap.firstKey();
		}
		return null;		
	}
	
	/**
	 * A live view of the map's keys, not a copy.
	 */
	public Set<K> getKeySet() {
		return sortedMap.keySet();
	}

	public Vector<V> getValue(K key) {
		return sortedMap.get(key);
	}
	
	/**
	 * Counts keys, not values: two values under one key give 1.
	 */
	public int size() {
		return sortedMap.size();
	}
	
}
