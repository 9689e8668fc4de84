/*
 * Builds the JUnit suite for the main package by nesting the option-object suite and a suite built
 * from IceEntityIteratorTest.
 */
package Quality.suites;

import Quality.core.IceEntityIteratorTest;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTestsForMain
	{
	public static Test suite()
		{
		TestSuite suite = new TestSuite("The All Test for net.lanmerex.icelib.main");
 		suite.addTest(AllTestsForOptionObjects.suite());
 		suite.addTest(new TestSuite(IceEntityIteratorTest.class));
 		return suite;
		}
	}
