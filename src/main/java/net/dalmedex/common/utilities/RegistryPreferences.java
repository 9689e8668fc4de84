package net.dalmedex.common.utilities;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Settings that last from one run to the next, kept in the user's preferences store (the
 * registry on Windows). Without a class, the node of this package is used; with one, the node of
 * that class's package.
 */
public final class RegistryPreferences
{
	private static Logger logger = Logger.getLogger(RegistryPreferences.class);

	private RegistryPreferences()
	{
	}

	private static Preferences node(Class<?> owner)
	{
		return Preferences.userNodeForPackage(owner == null ? RegistryPreferences.class : owner);
	}

	public static String get(String key, String defaultValue)
	{
		try
		{
			return node(null).get(key, defaultValue);
		}
		catch (SecurityException e)
		{
			logger.warn("Could not read preference " + key, e);
			return defaultValue;
		}
	}

	public static void put(String key, String value)
	{
		Preferences node = node(null);
		node.put(key, value);
		flush(node);
	}

	public static int getInt(String key, int defaultValue, Class<?> owner)
	{
		try
		{
			return node(owner).getInt(key, defaultValue);
		}
		catch (SecurityException e)
		{
			logger.warn("Could not read preference " + key, e);
			return defaultValue;
		}
	}

	public static void putInt(String key, int value, Class<?> owner)
	{
		Preferences node = node(owner);
		node.putInt(key, value);
		flush(node);
	}

	private static void flush(Preferences node)
	{
		try
		{
			node.flush();
		}
		catch (BackingStoreException e)
		{
			logger.warn("Could not store preferences in " + node.absolutePath(), e);
		}
	}
}
