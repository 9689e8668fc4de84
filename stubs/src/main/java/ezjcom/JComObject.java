// Stand-in for the EZ JCom COM bridge (ezjcom): a COM object that generated wrappers are built over.
// No COM server (the CAD host) is reached. The object keeps the properties set on it and gives them
// back; a property that holds an object hands out one new object the first time and keeps it; a
// method call that returns an object returns a new object that keeps the call's arguments. Wrappers
// made over the same object share what it keeps. Nothing is sent anywhere.
package ezjcom;

import java.util.HashMap;
import java.util.Map;

public class JComObject
{
	private final Map<String, Object> properties;

	public JComObject()
	{
		this.properties = new HashMap<String, Object>();
	}

	/** Another wrapper over the same COM object. */
	public JComObject(JComObject object)
	{
		this.properties = object.properties;
	}

	protected Object getProperty(String name) throws JComException
	{
		synchronized (properties)
		{
			return properties.get(name);
		}
	}

	protected void setProperty(String name, Object value) throws JComException
	{
		synchronized (properties)
		{
			properties.put(name, value);
		}
	}

	/** An object-valued property: the kept object, or a new one that is kept from then on. */
	protected JComObject getDispatchProperty(String name) throws JComException
	{
		synchronized (properties)
		{
			Object value = properties.get(name);
			if (!(value instanceof JComObject))
			{
				value = new JComObject();
				properties.put(name, value);
			}
			return (JComObject)value;
		}
	}

	/** A method that returns an object: a new object that keeps the arguments ("Arg0", "Arg1"...). */
	protected JComObject invokeDispatch(String method, Object... args) throws JComException
	{
		JComObject result = new JComObject();
		result.setProperty("Method", method);
		for (int i = 0; i < args.length; i++)
		{
			result.setProperty("Arg" + i, args[i]);
		}
		return result;
	}
}
