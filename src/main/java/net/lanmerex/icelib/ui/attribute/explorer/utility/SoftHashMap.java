package net.lanmerex.icelib.ui.attribute.explorer.utility;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values are only softly held: the garbage collector may drop a value when memory
 * runs short, and its entry then disappears from the map. Useful as a cache. Null values are not
 * stored.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> {

	private static final class SoftValue<K, V> extends SoftReference<V> {
		private final K key;

		SoftValue(K key, V value, ReferenceQueue<? super V> queue) {
			super(value, queue);
			this.key = key;
		}
	}

	private final Map<K, SoftValue<K, V>> map = new HashMap<K, SoftValue<K, V>>();
	private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

	/**
	 * Removes the entries whose values were collected.
	 */
	@SuppressWarnings("unchecked")
	private void expungeCollected() {
		SoftValue<K, V> collected;
		while ((collected = (SoftValue<K, V>) queue.poll()) != null) {
			if (map.get(collected.key) == collected) {
				map.remove(collected.key);
			}
		}
	}

	@Override
	public synchronized V get(Object key) {
		expungeCollected();
		SoftValue<K, V> reference = map.get(key);
		if (reference == null) {
			return null;
		}
		V value = reference.get();
		if (value == null) {
			map.remove(key);
		}
		return value;
	}

	@Override
	public synchronized V put(K key, V value) {
		expungeCollected();
		if (value == null) {
			return remove(key);
		}
		SoftValue<K, V> old = map.put(key, new SoftValue<K, V>(key, value, queue));
		return (old == null) ? null : old.get();
	}

	@Override
	public synchronized V remove(Object key) {
		expungeCollected();
		SoftValue<K, V> old = map.remove(key);
		return (old == null) ? null : old.get();
	}

	@Override
	public synchronized void clear() {
		map.clear();
		while (queue.poll() != null) {
			// drop what was queued for the cleared entries
		}
	}

	@Override
	public synchronized int size() {
		expungeCollected();
		return map.size();
	}

	/**
	 * @return a snapshot of the entries whose values are still held
	 */
	@Override
	public synchronized Set<Map.Entry<K, V>> entrySet() {
		expungeCollected();
		Set<Map.Entry<K, V>> entries = new LinkedHashSet<Map.Entry<K, V>>();
		for (Map.Entry<K, SoftValue<K, V>> entry : map.entrySet()) {
			V value = entry.getValue().get();
			if (value != null) {
				entries.add(new AbstractMap.SimpleImmutableEntry<K, V>(entry.getKey(), value));
			}
		}
		return entries;
	}
}
