// Stand-in for the JacoZoom COM bridge (com.inzoom.comjni): the part that every COM object wrapper
// shares. No COM server (the CAD host) is reached. Each object keeps the properties set on it, the
// objects added to it (a collection's items, a block's entities) and the event listeners given to it,
// and gives them back; nothing is drawn, sent or fired. An object has a pointer number; wrappers of
// other types made from that pointer share the object's state.
package com.inzoom.comjni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class DispatchStandIn implements IDispatch
{
	private static final Map<Long, DispatchStandIn> objects = new HashMap<Long, DispatchStandIn>();
	private static final Map<String, DispatchStandIn> runningObjects = new HashMap<String, DispatchStandIn>();
	private static long nextPointer = 1;

	/** What a COM object holds; wrappers over the same pointer share it. */
	private static final class State
	{
		final Map<String, Object> properties = new HashMap<String, Object>();
		final List<DispatchStandIn> items = new ArrayList<DispatchStandIn>();
		final List<Object> listeners = new ArrayList<Object>();
		DispatchStandIn owner;
	}

	private long pointer;
	private State state;

	public DispatchStandIn()
	{
		this.state = new State();
		synchronized (objects)
		{
			this.pointer = nextPointer++;
			objects.put(pointer, this);
		}
		state.properties.put("Handle", Long.toHexString(0x200 + pointer).toUpperCase());
		state.properties.put("ObjectID", Integer.valueOf((int)pointer));
	}

	/**
	 * The object behind a pointer, as a wrapper of the given type: the object itself when it is one,
	 * else a new wrapper that shares its state.
	 */
	protected static <T extends DispatchStandIn> T fromPointer(long pointer, Class<T> type, Supplier<T> maker) throws ComJniException
	{
		DispatchStandIn object;
		synchronized (objects)
		{
			object = objects.get(pointer);
		}
		if (object == null)
		{
			throw new ComJniException("No COM object at pointer " + pointer);
		}
		if (type.isInstance(object))
		{
			return type.cast(object);
		}
		T made = maker.get();
		DispatchStandIn wrapper = made;
		synchronized (objects)
		{
			objects.remove(wrapper.pointer);
		}
		wrapper.pointer = object.pointer;
		wrapper.state = object.state;
		return made;
	}

	/** Registers this object as the running one of its class (what ComLib.getActiveObject finds). */
	protected void registerActive(String classId)
	{
		synchronized (runningObjects)
		{
			runningObjects.put(classId, this);
		}
	}

	static DispatchStandIn getActiveObject(String classId)
	{
		synchronized (runningObjects)
		{
			return runningObjects.get(classId);
		}
	}

	/** The object whose property has the given value (e.g. a handle or an object id), or null. */
	protected static DispatchStandIn findByProperty(String name, Object value)
	{
		synchronized (objects)
		{
			for (DispatchStandIn object : objects.values())
			{
				if (value.equals(object.state.properties.get(name)))
				{
					return object;
				}
			}
		}
		return null;
	}

	@Override
	public long getPtr() throws ComJniException
	{
		return pointer;
	}

	@Override
	public long getAddRefPtr() throws ComJniException
	{
		return pointer;
	}

	/** A property kept on this object (null when it was never set). */
	public Object getProperty(String name)
	{
		return state.properties.get(name);
	}

	/** Keeps a property on this object. */
	public void setProperty(String name, Object value)
	{
		state.properties.put(name, value);
	}

	protected String getString(String name)
	{
		Object value = getProperty(name);
		return value == null ? "" : value.toString();
	}

	protected int getInt(String name)
	{
		Object value = getProperty(name);
		return value instanceof Number ? ((Number)value).intValue() : 0;
	}

	protected double getDouble(String name)
	{
		Object value = getProperty(name);
		return value instanceof Number ? ((Number)value).doubleValue() : 0.0;
	}

	protected boolean getBoolean(String name)
	{
		Object value = getProperty(name);
		return value instanceof Boolean && ((Boolean)value).booleanValue();
	}

	/** A kept variant, or an empty one when none was set. */
	protected Variant getVariant(String name)
	{
		Object value = getProperty(name);
		return value instanceof Variant ? (Variant)value : new Variant();
	}

	/** Adds an object to this one's items (e.g. an entity to a block) and returns it. */
	protected <T extends DispatchStandIn> T addItem(T item)
	{
		state.items.add(item);
		((DispatchStandIn)item).state.owner = this;
		return item;
	}

	/**
	 * Inserts an object among this one's items at a position (a number; past the end it is added
	 * last, as a name it is added last too) and returns it.
	 */
	protected <T extends DispatchStandIn> T insertItem(Variant index, T item) throws ComJniException
	{
		int position = state.items.size();
		if (index.getVt() == Variant.VT_I4 || index.getVt() == Variant.VT_I2)
		{
			position = Math.max(0, Math.min(position, Integer.parseInt(index.getString())));
		}
		state.items.add(position, item);
		((DispatchStandIn)item).state.owner = this;
		return item;
	}

	protected int getItemCount()
	{
		return state.items.size();
	}

	/** An item by its position (a number) or by its name (a string). */
	protected DispatchStandIn getItem(Variant index) throws ComJniException
	{
		if (index.getVt() == Variant.VT_I4 || index.getVt() == Variant.VT_I2)
		{
			int position = Integer.parseInt(index.getString());
			if (position < 0 || position >= state.items.size())
			{
				throw new ComJniException("No item at position " + position);
			}
			return state.items.get(position);
		}
		String name = index.getString();
		for (DispatchStandIn item : state.items)
		{
			if (name.equalsIgnoreCase(item.getString("Name")))
			{
				return item;
			}
		}
		throw new ComJniException("No item named " + name);
	}

	/** The items as an array variant of objects. */
	protected Variant getItemsVariant()
	{
		return new Variant(new SafeArray(state.items.toArray(new IDispatch[0])), false);
	}

	/** The object id of the object that holds this one (a block for an entity), or 0. */
	protected int getOwnerObjectId()
	{
		return state.owner == null ? 0 : state.owner.getInt("ObjectID");
	}

	/** Takes this object out of the one that holds it, and out of the pointer table. */
	protected void removeObject()
	{
		if (state.owner != null)
		{
			state.owner.state.items.remove(this);
			state.owner = null;
		}
		synchronized (objects)
		{
			objects.remove(pointer);
		}
	}

	protected void addListener(Object listener)
	{
		state.listeners.add(listener);
	}

	protected void removeListener(Object listener)
	{
		state.listeners.remove(listener);
	}
}
