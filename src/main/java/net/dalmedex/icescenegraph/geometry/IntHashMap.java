package net.dalmedex.icescenegraph.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A hash map keyed by a short run of floats (a vertex position, optionally with its texture
 * coordinates), keeping its values in insertion order.
 */
public class IntHashMap
{
	/**
	 * Up to five floats; unused ones stay 0. A key put into the map is copied, so callers may
	 * reuse theirs.
	 */
	public static class HashKey
	{
		public final float[] keys = new float[5];

		public void clear()
		{
			Arrays.fill(keys, 0.0f);
		}

		HashKey copy()
		{
			HashKey copy = new HashKey();
			System.arraycopy(keys, 0, copy.keys, 0, keys.length);
			return copy;
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof HashKey && Arrays.equals(keys, ((HashKey) o).keys);
		}

		@Override
		public int hashCode()
		{
			return Arrays.hashCode(keys);
		}
	}

	private final HashMap<HashKey, Object> map = new HashMap<HashKey, Object>();
	private final ArrayList<Object> values = new ArrayList<Object>();

	public Object get(HashKey key)
	{
		return map.get(key);
	}

	/**
	 * A key already present gets the new value in place of the old one.
	 */
	public void put(HashKey key, Object value)
	{
		Object old = map.put(key.copy(), value);
		if (old != null)
		{
			values.set(values.indexOf(old), value);
		}
		else
		{
			values.add(value);
		}
	}

	/**
	 * The values in the order their keys were first put.
	 */
	public ArrayList<Object> getValues()
	{
		return values;
	}

	public int size()
	{
		return values.size();
	}
}
