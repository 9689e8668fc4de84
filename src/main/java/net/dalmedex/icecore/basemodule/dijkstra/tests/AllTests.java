package net.dalmedex.icecore.basemodule.dijkstra.tests;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
* All test cases for the dijkstra package are placed here
*/
public class AllTests {
    /**
     * Runs all test cases in this package.
     */

    public static Test suite() {
        TestSuite suite = new TestSuite("dijkstra tests");

        // additional test classes
        suite.addTestSuite(TestDijkstraEngine.class);
        suite.addTestSuite(TestPathServices.class);
        // The graph suite is nested as a single test, so running this suite also runs every graph
        // test class.
        suite.addTest(AllTestsForGraph.suite());

        return suite;
    }
}
