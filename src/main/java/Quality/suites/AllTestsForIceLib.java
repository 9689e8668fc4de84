package Quality.suites;

import junit.framework.Test;
import junit.framework.TestSuite;

import net.dalmedex.test.LoggedTests;

public class AllTestsForIceLib
	{
	/**
	 * Default JUnit entry point, using run=true and an empty logger name.
	 */
	public static Test suite()
		{
		return suite(true, "");
		}

	/**
	 * Initializes the LoggedTests logger and returns the Ice Lib test suite.
	 * @param run			not used
	 * @param loggerName	name passed to the logger
	 */
	public static Test suite(boolean run, String loggerName)
		{
		// Runs before any child suite is built or run.
		LoggedTests.initLogger(loggerName, "one");
		TestSuite suite = new TestSuite("All tests for Ice Lib");

		// Main tests are added first, so they run before the quote bucket tests.
		suite.addTest(AllTestsForMain.suite());
		suite.addTest(AllTestsForQuoteBucketCollection.suite());

		return suite;
		}
	}
