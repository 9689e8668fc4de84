// Stand-in for the JTA Windows registry library (at.jta.Regor).
// There is no Windows registry on this machine. The stand-in keeps a registry of its own in memory,
// for this process only: it starts empty, keys and values are created, read and deleted in it, and
// nothing is read from or written to the system.
package at.jta;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Regor
{
	public static final Key HKEY_CURRENT_USER = new Key("HKEY_CURRENT_USER");
	public static final Key HKEY_LOCAL_MACHINE = new Key("HKEY_LOCAL_MACHINE");

	/** Key path (lower case, as registry paths ignore case) to the key's values. */
	private static final Map<String, Map<String, String>> keys = new TreeMap<String, Map<String, String>>();

	private static String path(Key rootKey, String subKey)
	{
		return (rootKey.getPath() + "\\" + subKey).toLowerCase();
	}

	/** The key, or null when it does not exist. */
	public Key openKey(Key rootKey, String subKey) throws RegistryErrorException
	{
		String path = path(rootKey, subKey);
		synchronized (keys)
		{
			return keys.containsKey(path) ? new Key(path) : null;
		}
	}

	/** Creates the key and the keys above it where missing, and opens it. */
	public Key createKey(Key rootKey, String subKey) throws RegistryErrorException
	{
		String path = rootKey.getPath().toLowerCase();
		synchronized (keys)
		{
			for (String part : subKey.split("\\\\"))
			{
				if (part.length() == 0)
				{
					continue;
				}
				path = path + "\\" + part.toLowerCase();
				if (!keys.containsKey(path))
				{
					keys.put(path, new HashMap<String, String>());
				}
			}
		}
		return new Key(path);
	}

	/** Deletes the key and its sub keys; 0 when it existed, 1 when it did not. */
	public int delKey(Key rootKey, String subKey) throws RegistryErrorException
	{
		String path = path(rootKey, subKey);
		synchronized (keys)
		{
			if (!keys.containsKey(path))
			{
				return 1;
			}
			keys.keySet().removeIf(k -> k.equals(path) || k.startsWith(path + "\\"));
			return 0;
		}
	}

	/** Stores a string value in an open key; 0 on success. */
	public int saveValue(Key key, String valueName, String data) throws RegistryErrorException
	{
		values(key).put(valueName.toLowerCase(), data);
		return 0;
	}

	/** Stores a DWORD value, given as hexadecimal text, in an open key. */
	public void saveDword(Key key, String valueName, String hexData) throws RegistryErrorException
	{
		try
		{
			values(key).put(valueName.toLowerCase(), String.valueOf(Long.parseLong(hexData, 16)));
		}
		catch (NumberFormatException e)
		{
			throw new RegistryErrorException("Not a hexadecimal DWORD: " + hexData);
		}
	}

	/** A value of an open key as text, or null when the key has no such value. */
	public String readValueAsString(Key key, String valueName) throws RegistryErrorException
	{
		return values(key).get(valueName.toLowerCase());
	}

	public void closeKey(Key key) throws RegistryErrorException
	{
		// Nothing to release: the key is only a path.
	}

	private static Map<String, String> values(Key key) throws RegistryErrorException
	{
		synchronized (keys)
		{
			Map<String, String> values = keys.get(key.getPath());
			if (values == null)
			{
				throw new RegistryErrorException("The key does not exist: " + key.getPath());
			}
			return values;
		}
	}
}
