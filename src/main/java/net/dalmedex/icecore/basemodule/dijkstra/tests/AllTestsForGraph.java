package net.dalmedex.icecore.basemodule.dijkstra.tests;

import junit.framework.Test;
import junit.framework.TestSuite;


/**
* All Test Cases For Graphs Project is placed here
*/
public class AllTestsForGraph {
    /**
     * Suite of test classes for the graph
     * @return class suite
     */
    public static Test suite() {
        // The suite name is only a label in test reports; it does not decide which classes run.
        TestSuite suite = new TestSuite("Test for tests.kiwililand.railroad.graph");
		suite.addTestSuite(TestGraphNode.class);
        suite.addTestSuite(TestWeightedGraph.class);
		suite.addTestSuite(TestGraphEdge.class);
        suite.addTestSuite(TestGraphPath.class);
		return suite;
    }
}
