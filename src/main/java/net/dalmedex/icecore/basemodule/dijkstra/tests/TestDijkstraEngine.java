package net.dalmedex.icecore.basemodule.dijkstra.tests;

import javax.vecmath.Point3f;

import junit.framework.TestCase;

import net.dalmedex.icecore.basemodule.dijkstra.engine.DijkstraEngine;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Graph;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphEdge;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphNode;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Path;
import net.dalmedex.icecore.basemodule.dijkstra.graph.WeightedGraph;

/**
 * Tests DijkstraEngine implementation to the graph.
 *
 */
public class TestDijkstraEngine extends TestCase {

    private static Graph weightedGraph;
    private DijkstraEngine dijkstraEngine;

    /**
     * Nodes and edges are instance fields, so each test gets fresh ones; the graph field is static
     * but rebuilt in every setUp.
     */
    private GraphNode nA = new GraphNode("A", new Point3f());
    private GraphNode nB = new GraphNode("B", new Point3f());
    private GraphNode nC = new GraphNode("C", new Point3f());
    private GraphNode nD = new GraphNode("D", new Point3f());
    private GraphNode nE = new GraphNode("E", new Point3f());
    // This node is not being attached to the graph
    private GraphNode nF = new GraphNode("F", new Point3f());

    private GraphEdge e1 = new GraphEdge(nA, nB, 5);
    private GraphEdge e2 = new GraphEdge(nB, nC, 4);
    private GraphEdge e3 = new GraphEdge(nC, nD, 8);
    private GraphEdge e4 = new GraphEdge(nD, nC, 8);
    private GraphEdge e5 = new GraphEdge(nD, nE, 6);
    private GraphEdge e6 = new GraphEdge(nA, nD, 5);
    private GraphEdge e7 = new GraphEdge(nC, nE, 2);
    private GraphEdge e8 = new GraphEdge(nE, nB, 3);
    private GraphEdge e9 = new GraphEdge(nA, nE, 7);

    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Capacity 5 matches exactly the five nodes added below; a sixth addNode would throw.
        weightedGraph = new WeightedGraph(5, "test");
		dijkstraEngine = new DijkstraEngine(weightedGraph);
		
        weightedGraph.addNode(nA);
        weightedGraph.addNode(nB);
        weightedGraph.addNode(nC);
        weightedGraph.addNode(nD);
        weightedGraph.addNode(nE);

        weightedGraph.addEdge(e1); 
        weightedGraph.addEdge(e2); 
        weightedGraph.addEdge(e3); 
        weightedGraph.addEdge(e4); 
        weightedGraph.addEdge(e5); 
        weightedGraph.addEdge(e6); 
        weightedGraph.addEdge(e7); 
        weightedGraph.addEdge(e8); 
        weightedGraph.addEdge(e9); 
    }

    /**
	 * See that graph engine first has the added nodes, but
	 * won't "find" non added node F
	 */
    public void testIfNodesFound() {
        assertTrue(dijkstraEngine.doesNodeExist(nA));
        assertTrue(dijkstraEngine.doesNodeExist(nB));
        assertTrue(dijkstraEngine.doesNodeExist(nC));
        assertTrue(dijkstraEngine.doesNodeExist(nD));
        assertTrue(dijkstraEngine.doesNodeExist(nE));
        assertFalse(dijkstraEngine.doesNodeExist(nF));
    }

    /**
	 * Tests if shotest path distance is returned correctly between two nodes. This also tests if
	 * shortest path is successfully computed using Dijkstra Algorithm.
	 */
    public void testShortestPathAlgorithm() {

		// A to C via B costs 5 + 4 = 9, while A-D-C costs 5 + 8 = 13 and A-E-B-C costs 7 + 3 + 4 =
		// 14, so ABC is expected.
		Path shortestPath = dijkstraEngine.getShortestPathBetween(nA, nC);
		
        assertEquals(Float.valueOf(shortestPath.getTotalDistance(weightedGraph)), Float.valueOf(9));

		String pathString = shortestPath.toString();

		assertEquals(pathString, "ABC");
			
        // Start and destination nodes are the same
        assertEquals(Float.valueOf(dijkstraEngine.getShortestPathBetween(nA, nA).
                getTotalDistance(weightedGraph)), Float.valueOf(0));
        // No edge ends at A, so C cannot reach it, and the expected distance is 0, the same as
        // from A to A.
        assertEquals(Float.valueOf(dijkstraEngine.getShortestPathBetween(nC, nA).
                getTotalDistance(weightedGraph)), Float.valueOf(0));

        // Repeated calls to dijkstra algorithm for the same nodes to verify if our engine resets the graph
        // successfully.
		shortestPath = dijkstraEngine.getShortestPathBetween(nA, nC);

        // Expecting 9 again after the earlier runs checks that state left by those runs is reset.
        assertEquals(Float.valueOf(shortestPath.getTotalDistance(weightedGraph)), Float.valueOf(9));

		pathString = shortestPath.toString();

		assertEquals(pathString, "ABC");

        // F was never added to the graph, so a path to it also totals 0.
        assertEquals(Float.valueOf(dijkstraEngine.getShortestPathBetween(nA, nF).
                getTotalDistance(weightedGraph)), Float.valueOf(0));

    }
}
