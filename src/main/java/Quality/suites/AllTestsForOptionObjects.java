/*
 * Builds a JUnit suite holding the test methods of InheritanceTest; this class extends TestCase
 * but defines no tests of its own.
 */
package Quality.suites;

import Quality.core.InheritanceTest;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class AllTestsForOptionObjects 
extends TestCase
    {
    public static Test suite()
    	{
        TestSuite suite = new TestSuite("The All Test for net.lanmerex.icelib.main.OptionObject");
 		suite.addTest(new TestSuite(InheritanceTest.class));
 		return suite;
    	}
    }
