/*
 * Keeps key/value pairs as DoubleLinkItem entries in an insertion-ordered list and looks them up
 * in either direction by a linear scan. put appends without checking for duplicates, so each
 * lookup or removal acts only on the first matching entry. Keys match by reference; values match
 * by reference, or by int value when both sides are Integers. The constructors taking a debug flag
 * and showDebug open a HashMapViewer on the live list.
 */
package net.lanmerex.utilities;

import java.util.ArrayList;
import java.util.Iterator;

import net.lanmerex.icecad.acadbridge.HashMapViewer;

public class DoubleKeyedHashMap
{

	private ArrayList store;

	private boolean debug = false;

	public DoubleKeyedHashMap(boolean debug)
	{
		store = new ArrayList();
		if (debug)
		{
			HashMapViewer hmv = new HashMapViewer(store);
			hmv.setId("Cad Link Table");
		}

	}

	public DoubleKeyedHashMap()
	{
		store = new ArrayList();
		// The debug field is false at this point, so this constructor and the size-only one never
		// open a viewer.
		if (debug)
		{
			HashMapViewer hmv = new HashMapViewer(store);
			hmv.setId("Cad Link Table");
		}

	}

	public DoubleKeyedHashMap(int size, boolean debug)
	{
		store = new ArrayList(size);
		if (debug)
		{
			HashMapViewer hmv = new HashMapViewer(store);
			hmv.setId("Cad Link Table");
		}
	}

	public DoubleKeyedHashMap(int size)
	{
		store = new ArrayList(size);

		if (debug)
		{
			HashMapViewer hmv = new HashMapViewer(store);
			hmv.setId("Cad Link Table");
		}
	}

	// clear
	public void clear()
	{
		store.clear();
	}

	// returns the key for the item
	public Object getKeyByValue(Object value)
	{
		Object returnObj = null;

		Iterator itr = store.iterator();

		while (itr.hasNext())
		{
			DoubleLinkItem mdlItem = (DoubleLinkItem) itr.next();
			// Two distinct Integer objects holding 5 still match here, while any other value type
			// needs the very same reference.
			if (mdlItem.getValue() instanceof Integer &&
				value instanceof Integer)
			{
				Integer mdlInt = (Integer) mdlItem.getValue();
				Integer valInt  = (Integer) value;
				if (valInt.intValue() == mdlInt.intValue())
				{
					returnObj = mdlItem.getKey();
					break;
				}

			}
			else if (mdlItem.getValue() == value)
			{
				returnObj = mdlItem.getKey();
				break;
			}
		}
		return returnObj;
	}

	public Object getValueByKey(Object key)
	{
		Object returnObj = null;

		Iterator itr = store.iterator();

		while (itr.hasNext())
		{
			DoubleLinkItem mdlItem = (DoubleLinkItem) itr.next();
			// An equal but distinct key object is not found, and null is returned, the same result
			// as when no entry exists.
			if (mdlItem.getKey() == key)
			{
				returnObj = mdlItem.getValue();
				break;
			}
		}

		return returnObj;
	}

	public void put(Object key, Object value)
	{
		DoubleLinkItem md = new DoubleLinkItem(key, value);
		store.add(md);
	}

	public void removeByKey(Object key)
	{
		Iterator itr = store.iterator();
		while (itr.hasNext())
		{
			DoubleLinkItem mdlItem = (DoubleLinkItem) itr.next();
			if (mdlItem.getKey() == key)
			{
				// Clearing the entry before removing it leaves no references held by a removed
				// item; the break right after the removal keeps the iterator from being advanced
				// over a list changed beneath it.
				mdlItem.unlink();
				store.remove(mdlItem);
				break;
			}
		}
	}

	public void removeByValue(Object value)
	{
		Iterator itr = store.iterator();
		while (itr.hasNext())
		{
			DoubleLinkItem mdlItem = (DoubleLinkItem) itr.next();
			if (mdlItem.getValue() instanceof Integer &&
				value instanceof Integer)
			{
				Integer mdlInt = (Integer) mdlItem.getValue();
				Integer valInt = (Integer)value;
				if (valInt.intValue() == mdlInt.intValue())
				{
					mdlItem.unlink();
					store.remove(mdlItem);
					// Returning at once, like the break below, stops the iterator before it can
					// see the changed list.
					return;
				}
			}
			else if (mdlItem.getValue() == value)
			{
				mdlItem.unlink();
				store.remove(mdlItem);
				break;
			}
		}
	}

	/**
	 * Builds a separate list of the stored values in insertion order, so later puts or removals do
	 * not show in the returned iterator.
	 */
	public Iterator getCadIDsIterator()
	{
		ArrayList idList = new ArrayList() ;
		Iterator itr = store.iterator();
		while (itr.hasNext())
		{
			DoubleLinkItem mdlItem = (DoubleLinkItem) itr.next();
			idList.add(mdlItem.getValue());
		}
		return idList.iterator();
	}

	/**
	 * Same copying as the values iterator, but over the keys.
	 */
	public Iterator getEntsIterator()
	{
		ArrayList entList = new ArrayList() ;
		Iterator itr = store.iterator();
		while (itr.hasNext())
		{
			DoubleLinkItem mdlItem = (DoubleLinkItem) itr.next();
			entList.add(mdlItem.getKey());
		}
		return entList.iterator();
	}

	public void showDebug()
	{
		HashMapViewer hmv = new HashMapViewer(store);
		hmv.setId("Cad Link Table");
	}

	/**
	 * One stored pair; inner class so it belongs to its map instance.
	 */
	private class DoubleLinkItem
	{
		public DoubleLinkItem(Object key, Object value)
		{
			this.key = key;
			this.value = value;
		}

		public Object getKey()
		{
			return key;
		}

		public void setKey(Object key)
		{
			this.key = key;
		}

		public Object getValue()
		{
			return value;
		}

		public void setValue(Object value)
		{
			this.value = value;
		}

		public void unlink()
		{
			key = null;
			value = null;
		}

		public String toString()
		{
			StringBuffer buffer = new StringBuffer("DoubleLinkItem -> ");
			buffer.append(" Value: ");
			buffer.append(value);
			buffer.append(" Handle: ");
			buffer.append(" Key: ");
			buffer.append(key.getClass());
			return buffer.toString();
		}

		private Object key;
		private Object value;
	}

}
