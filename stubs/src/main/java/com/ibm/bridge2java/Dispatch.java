// Stand-in for the bridge2java COM bridge (com.ibm.bridge2java). No COM server (the CAD host) is reached:
// a Dispatch keeps the property values set on it, by dispatch id, and gives them back; a call that
// returns an object returns a new Dispatch; nothing is sent anywhere.
package com.ibm.bridge2java;

import java.util.HashMap;
import java.util.Map;

public class Dispatch implements COMconstants
{
	private static final Map<Integer, Dispatch> objects = new HashMap<Integer, Dispatch>();
	private static int nextPointer = 1;

	/** The pointer of this object's dispatch interface; other wrappers are built over it. */
	public int IDispatch;
	private final String classId;
	private final Map<Integer, Object> properties;

	public Dispatch()
	{
		this((String)null);
	}

	public Dispatch(String classId)
	{
		this.classId = classId;
		this.properties = new HashMap<Integer, Object>();
		synchronized(objects)
		{
			IDispatch = nextPointer++;
			objects.put(IDispatch, this);
		}
	}

	public Dispatch(String classId, int pointer)
	{
		this.classId = classId;
		Dispatch other;
		synchronized(objects)
		{
			other = objects.get(pointer);
		}
		if(other == null)
		{
			Dispatch created = new Dispatch(classId);
			this.IDispatch = created.IDispatch;
			this.properties = created.properties;
		}
		else
		{
			this.IDispatch = other.IDispatch;
			this.properties = other.properties;
		}
	}

	public Dispatch(String classId, int pointer, int lcid)
	{
		this(classId, pointer);
	}

	/** A wrapper over an interface pointer: it shares the state of the object behind the pointer. */
	public Dispatch(int pointer)
	{
		this(null, pointer);
	}

	/** A wrapper over an object returned by another call: a Dispatch, a pointer, or anything else. */
	public Dispatch(Object o)
	{
		this(null, o instanceof Dispatch ? ((Dispatch)o).IDispatch : o instanceof Number ? ((Number)o).intValue() : 0);
	}

	/** Returns the pointer of a running server of that class, or 0: no server ever runs here. */
	public static int IsServerRunning(String classId)
	{
		return 0;
	}

	public String getClassId()
	{
		return classId;
	}

	/** Event sinks by interface id; no event is ever raised here. */
	private final Map<String, Object> listeners = new HashMap<String, Object>();

	public void addListener(String interfaceId, Object listener)
	{
		listeners.put(interfaceId, listener);
	}

	public void removeListener(String interfaceId, Object listener)
	{
		listeners.remove(interfaceId, listener);
	}

	public Jvariant invoke_method(Jvariant[] args, int dispid, short autoType)
	{
		synchronized(properties)
		{
			if(autoType == TYPE_SETTER)
			{
				properties.put(dispid, args == null || args.length == 0 ? null : args[args.length - 1].getValue());
				return new Jvariant(null, VT_VARIANT);
			}
			if(autoType == TYPE_GETTER && (args == null || args.length == 0) && properties.containsKey(dispid))
				return new Jvariant(properties.get(dispid), VT_VARIANT);
		}
		return new Jvariant(null, VT_EMPTY);
	}

	public void invoke_method_void(Jvariant[] args, int dispid, short autoType)
	{
		invoke_method(args, dispid, autoType);
	}
}
