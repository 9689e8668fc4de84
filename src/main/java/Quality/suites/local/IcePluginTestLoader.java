package Quality.suites.local;

import junit.framework.Test;

import net.dalmedex.test.PluginTestLoader;

/**
 * Returns the plugin test suite from PluginTestLoader
 *
 */
public class IcePluginTestLoader
	{
	public static Test suite()
		{
		// Passes the same "one" string that AllTestsForIceLib gives LoggedTests.initLogger.
		return PluginTestLoader.suite(true, null, "one");
		}
	}
