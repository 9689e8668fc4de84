// Stand-in for the native Windows registry helper Native.System.Win32.Registry.Simple.
// There is no Windows registry on this machine. The stand-in keeps a registry of its own in memory,
// for this process only: it starts empty, and keys and values are created and read in it; nothing is
// read from or written to the system. A root is the number the callers pass (e.g. 4).
package Native.System.Win32.Registry;

import java.util.HashMap;
import java.util.Map;

public class Simple
{
	/** Root and key path (lower case, as registry paths ignore case) to the key's values. */
	private static final Map<String, Map<String, Object>> keys = new HashMap<String, Map<String, Object>>();

	private static String path(int root, String key)
	{
		return root + ":" + key.toLowerCase();
	}

	public boolean isKeyExist(int root, String key)
	{
		synchronized (keys)
		{
			return keys.containsKey(path(root, key));
		}
	}

	public void CreateKey(int root, String key)
	{
		synchronized (keys)
		{
			keys.putIfAbsent(path(root, key), new HashMap<String, Object>());
		}
	}

	/** A value of a key, or null when the key or the value does not exist. */
	public Object getRegistryValue(int root, String key, String valueName)
	{
		synchronized (keys)
		{
			Map<String, Object> values = keys.get(path(root, key));
			return values == null ? null : values.get(valueName.toLowerCase());
		}
	}

	/** Stores a value in a key; a missing key is created. */
	public void setRegistryValue(int root, String key, String valueName, Object value)
	{
		synchronized (keys)
		{
			keys.computeIfAbsent(path(root, key), k -> new HashMap<String, Object>()).put(valueName.toLowerCase(), value);
		}
	}
}
