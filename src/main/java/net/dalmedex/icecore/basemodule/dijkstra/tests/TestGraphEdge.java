package net.dalmedex.icecore.basemodule.dijkstra.tests;

import javax.vecmath.Point3f;

import junit.framework.TestCase;

import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphEdge;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphNode;

/**
 * Class test cases for class GraphEdge.
 *
 */
public class TestGraphEdge extends TestCase {

    /**
     * These nodes are static and shared by every test in this class.
     */
    private static GraphNode nA = new GraphNode("A", new Point3f());
    private static GraphNode nB = new GraphNode("B", new Point3f());

    /**
     * Default constructor
     */
    public TestGraphEdge() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setUp() throws Exception {
		super.setUp();
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
		super.tearDown();
    }

    /**
	 * Instantiating with null start node
	 */
    public void testInstantiatePassingNullStart() {
        try {
            assertNotSame(new GraphEdge(null, nB, 5), null);
            // fail() throws AssertionFailedError, which this catch does not take, so the test
            // fails only when the constructor returns instead of throwing
            // IllegalArgumentException.
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Instantiating with null dest node
	 */
    public void testInstantiatePassingNullEnd() {
        try {
            assertNotSame(new GraphEdge(nA, null, 5), null);
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Instantiating with negative edge cost
	 */
    public void testInstantiatePassingNegativeWeight() {
        try {
            assertNotSame(new GraphEdge(nA, nB, -1), null);
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Instantiating with the same nodes - Is it ultimately correct?
	 */
    public void testInstantiateWithSameNode() {
        try {
            // An edge from a node to itself is expected to be rejected, just like an invalid
            // weight.
            assertNotSame(new GraphEdge(nB, nB, 5), null);
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Instantiating with positive, but zero, edge cost
	 */
    public void testInstantiatePassingZeroWeight() {
        try {
            // Zero weight must be rejected too, since WeightedGraph reads a weight of 0 as no
            // edge.
            assertNotSame(new GraphEdge(nA, nB, 0), null);
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Getting start node
	 */
    public void testGetStartNode() {
        assertEquals(new GraphEdge(nA, nB, 5).getStartNode(), nA);
    }

    /**
	 * Getting destination node
	 */
    public void testGetDestinationNode() {
        assertEquals(new GraphEdge(nA, nB, 5).getDestinationNode(), nB);
    }

    /**
	 * Getting edge weight
	 */
    public void testGetEdgeWeight() {
        assertEquals(Float.valueOf(new GraphEdge(nA, nB, 5).getWeight()), Float.valueOf(5));
    }

}
