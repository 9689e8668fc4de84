package net.dalmedex.test;

import java.lang.reflect.Method;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Gathers the tests that plugins offer. A plugin offers tests by naming, in a file
 * META-INF/ice-plugin-tests on the class path, classes with a static suite() method (one class
 * name a line).
 */
public final class PluginTestLoader
{
	private static Logger logger = Logger.getLogger(PluginTestLoader.class);

	public static final String PLUGIN_TESTS_RESOURCE = "META-INF/ice-plugin-tests";

	private PluginTestLoader()
	{
	}

	/**
	 * @param fullTest when false, an empty suite is given.
	 * @param datasource the data source for the tests, or null for the default one.
	 * @param logFrequency how the test log is split (see {@link LoggedTests#initLogger}).
	 */
	public static Test suite(boolean fullTest, String datasource, String logFrequency)
	{
		LoggedTests.initLogger("pluginTests", logFrequency);
		if (datasource != null)
		{
			System.setProperty("ice.test.datasource", datasource);
		}
		TestSuite suite = new TestSuite("Plugin tests");
		if (!fullTest)
		{
			return suite;
		}
		ClassLoader loader = PluginTestLoader.class.getClassLoader();
		try
		{
			java.util.Enumeration<java.net.URL> resources = loader.getResources(PLUGIN_TESTS_RESOURCE);
			while (resources.hasMoreElements())
			{
				java.net.URL resource = resources.nextElement();
				java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(resource.openStream(), "UTF-8"));
				try
				{
					String line;
					while ((line = reader.readLine()) != null)
					{
						line = line.trim();
						if (line.isEmpty() || line.startsWith("#"))
						{
							continue;
						}
						addSuite(suite, loader, line);
					}
				}
				finally
				{
					reader.close();
				}
			}
		}
		catch (java.io.IOException e)
		{
			logger.error("Could not read the plugin test lists", e);
		}
		return suite;
	}

	private static void addSuite(TestSuite suite, ClassLoader loader, String className)
	{
		try
		{
			Class<?> testClass = Class.forName(className, true, loader);
			Method method = testClass.getMethod("suite");
			suite.addTest((Test) method.invoke(null));
		}
		catch (Exception e)
		{
			logger.error("Could not load the plugin tests of " + className, e);
			suite.addTest(TestSuite.warning("Could not load the plugin tests of " + className + ": " + e));
		}
	}
}
