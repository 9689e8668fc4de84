package net.dalmedex.test;

import java.lang.reflect.Constructor;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Base of the ICE test suites that are built from named test methods. A suite first calls
 * {@link #configure(String, String)}, then builds its tests with {@link #createTest(Class, String)}
 * and gathers them with {@link #initialize(Class, Test[])}.
 */
public class IceTests extends LoggedTests
{
	private static Logger logger = Logger.getLogger(IceTests.class);

	/** The data source the tests run against, or null for the default one. */
	private static String datasource;

	/**
	 * Sets the data source for the tests that follow (null for the default one) and logs them
	 * under the suite's name.
	 */
	public static void configure(String datasource, String suiteName)
	{
		IceTests.datasource = datasource;
		initLogger(suiteName, "one");
		if (datasource != null)
		{
			System.setProperty("ice.test.datasource", datasource);
		}
	}

	/**
	 * The test that runs one test method of a test case class. The class needs a constructor that
	 * takes the method name, or one without arguments.
	 */
	public static Test createTest(Class<? extends TestCase> testClass, String methodName)
	{
		try
		{
			try
			{
				Constructor<? extends TestCase> named = testClass.getConstructor(String.class);
				return named.newInstance(methodName);
			}
			catch (NoSuchMethodException e)
			{
				TestCase test = testClass.getConstructor().newInstance();
				test.setName(methodName);
				return test;
			}
		}
		catch (Exception e)
		{
			logger.error("Could not create test " + testClass.getName() + "." + methodName, e);
			return TestSuite.warning("Could not create test " + testClass.getName() + "." + methodName + ": " + e);
		}
	}

	/**
	 * A suite named after the suite class holding the tests in the given order.
	 */
	public static Test initialize(Class<?> suiteClass, Test[] tests)
	{
		TestSuite suite = new TestSuite(suiteClass.getName());
		for (Test test : tests)
		{
			if (test != null)
			{
				suite.addTest(test);
			}
		}
		return suite;
	}
}
