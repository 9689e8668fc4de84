/*
 * Unit tests for the weighted graph: before each test, setUp builds a graph limited to five nodes,
 * holding nodes A to E and nine weighted directed edges. Each test then probes one behaviour
 * against that fixture: rejecting null or out-of-range input with IllegalArgumentException,
 * rejecting duplicates by returning false, enforcing the node limit, and reporting existence,
 * adjacency, weights and counts. Node F and edge e10 are never added, so they serve as absent
 * values.
 */
package net.dalmedex.icecore.basemodule.dijkstra.tests;

import javax.vecmath.Point3f;

import junit.framework.TestCase;

import net.dalmedex.icecore.basemodule.dijkstra.graph.Graph;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphEdge;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphNode;
import net.dalmedex.icecore.basemodule.dijkstra.graph.WeightedGraph;

public class TestWeightedGraph extends TestCase {

	/**
	 * Although static, this is replaced in every setUp, so a graph changed by one test never
	 * reaches the next.
	 */
	private static Graph weightedGraph = new WeightedGraph(5, "test");

	/**
	 * All nodes sit at the origin; only their names matter here, and those names are what the
	 * adjacency strings in testAddEdges print.
	 */
	private GraphNode nA = new GraphNode("A", new Point3f());
	private GraphNode nB = new GraphNode("B", new Point3f());
	private GraphNode nC = new GraphNode("C", new Point3f());
	private GraphNode nD = new GraphNode("D", new Point3f());
	private GraphNode nE = new GraphNode("E", new Point3f());

	/**
	 * F is left out so that adding it overflows the five-node limit and so that existence and
	 * adjacency checks have a node that is not in the graph.
	 */
	private GraphNode nF = new GraphNode("F", new Point3f());

	/**
	 * Edges run from start to destination with a weight; e3 and e4 join C and D in opposite
	 * directions and count as two edges.
	 */
	private GraphEdge e1 = new GraphEdge(nA, nB, 5f);
	private GraphEdge e2 = new GraphEdge(nB, nC, 4f);
	private GraphEdge e3 = new GraphEdge(nC, nD, 8f);
	private GraphEdge e4 = new GraphEdge(nD, nC, 8f);
	private GraphEdge e5 = new GraphEdge(nD, nE, 6f);
	private GraphEdge e6 = new GraphEdge(nA, nD, 5f);
	private GraphEdge e7 = new GraphEdge(nC, nE, 2f);
	private GraphEdge e8 = new GraphEdge(nE, nB, 3f);
	private GraphEdge e9 = new GraphEdge(nA, nE, 7f);

	/**
	 * e10 points to F and is never added, giving a known missing edge.
	 */
	private GraphEdge e10 = new GraphEdge(nA, nF, 7f);

	/**
	 * Sets up the test fixture.
	 * 
	 * Called before every test case method.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		// Five is exactly the number of nodes added below, so the fixture leaves no spare room.
		weightedGraph = new WeightedGraph(5, "test");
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
		// Adjacency order follows insertion order: A gains B, D and E through e1, e6 and e9 in
		// that sequence.
		weightedGraph.addEdge(e9);

	}

	public void testInstantiateGraphWithZero() {

		try {
			assertNotSame(new WeightedGraph(0, "test"), null);
			// fail() throws AssertionFailedError, which the catch does not take, so the test
			// passes only if the constructor throws first.
			fail();
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}

	}

	public void testInstantiateGraphWithNegative() {

		try {
			assertNotSame(new WeightedGraph(-5, "test"), null);
			fail();
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}

	}

	public void testAddNodeNull() {

		try {
			weightedGraph.addNode(null);
			fail();
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}

	}

	public void testAddNodes() {
		// This works on a fresh graph, so adding five nodes fills the limit exactly without an
		// exception.
		weightedGraph = new WeightedGraph(5, "test");
		weightedGraph.addNode(nA);
		weightedGraph.addNode(nB);
		weightedGraph.addNode(nC);
		weightedGraph.addNode(nD);
		weightedGraph.addNode(nE);
	}

	public void testAddNodeOverMaxCount() {
		try {
			// The setUp graph already holds five nodes, so a sixth must be refused.
			weightedGraph.addNode(nF);
			fail();
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	public void testDoNodesExist() {
		assertTrue(weightedGraph.doesNodeExist(nA));
		assertTrue(weightedGraph.doesNodeExist(nB));
		assertTrue(weightedGraph.doesNodeExist(nC));
		assertTrue(weightedGraph.doesNodeExist(nD));
		assertTrue(weightedGraph.doesNodeExist(nE));
		assertFalse(weightedGraph.doesNodeExist(nF));
	}

	public void testAddNodeAlreadyExists() {
		// A duplicate node is reported by returning false, not by throwing.
		assertFalse(weightedGraph.addNode(nA));
	}

	public void testDoesNullNodeExist() {
		try {
			weightedGraph.doesNodeExist(null);
			fail();
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	public void testDoesNullEdgeExist() {
		try {
			weightedGraph.doesEdgeExist(null);
			fail();
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	public void testAddEdgeNull() {
		try {
			weightedGraph.addEdge(null);
			fail();
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	public void testAddEdges() {
		// Only outgoing edges count: A has e1, e6 and e9, but nothing reaches A, so A appears in
		// no list.
		assertEquals(weightedGraph.getAdjacentNodes(nA).toString(),
				"[B, D, E]");
		assertEquals(weightedGraph.getAdjacentNodes(nB).toString(), "[C]");
		assertEquals(weightedGraph.getAdjacentNodes(nC).toString(), "[D, E]");
		assertEquals(weightedGraph.getAdjacentNodes(nD).toString(), "[C, E]");
		assertEquals(weightedGraph.getAdjacentNodes(nE).toString(), "[B]");
		// An unknown node yields an empty list rather than an exception.
		assertEquals(weightedGraph.getAdjacentNodes(nF).toString(), "[]");
	}

	public void testAddEdgeAlreadyExists() {
		assertFalse(weightedGraph.addEdge(e1));
	}

	public void testDoEdgesExist() {
		assertTrue(weightedGraph.doesEdgeExist(e1));
		assertTrue(weightedGraph.doesEdgeExist(e2));
		assertTrue(weightedGraph.doesEdgeExist(e3));
		assertTrue(weightedGraph.doesEdgeExist(e4));
		assertTrue(weightedGraph.doesEdgeExist(e5));
		assertTrue(weightedGraph.doesEdgeExist(e6));
		assertTrue(weightedGraph.doesEdgeExist(e7));
		assertTrue(weightedGraph.doesEdgeExist(e8));
		assertTrue(weightedGraph.doesEdgeExist(e9));
		assertFalse(weightedGraph.doesEdgeExist(e10));
	}

	public void testGetEdgeWeight() {
		assertEquals(Float.valueOf(weightedGraph.getEdgeWeight(e1.getStartNode(), e1
				.getDestinationNode())), Float.valueOf(5f));
		assertEquals(Float.valueOf(weightedGraph.getEdgeWeight(e2.getStartNode(), e2
				.getDestinationNode())), Float.valueOf(4f));
		assertEquals(Float.valueOf(weightedGraph.getEdgeWeight(e3.getStartNode(), e3
				.getDestinationNode())), Float.valueOf(8f));
		assertEquals(Float.valueOf(weightedGraph.getEdgeWeight(e4.getStartNode(), e4
				.getDestinationNode())), Float.valueOf(8f));
		assertEquals(Float.valueOf(weightedGraph.getEdgeWeight(e5.getStartNode(), e5
				.getDestinationNode())), Float.valueOf(6f));
		assertEquals(Float.valueOf(weightedGraph.getEdgeWeight(e6.getStartNode(), e6
				.getDestinationNode())), Float.valueOf(5f));
		assertEquals(Float.valueOf(weightedGraph.getEdgeWeight(e7.getStartNode(), e7
				.getDestinationNode())), Float.valueOf(2f));
		assertEquals(Float.valueOf(weightedGraph.getEdgeWeight(e8.getStartNode(), e8
				.getDestinationNode())), Float.valueOf(3f));
		assertEquals(Float.valueOf(weightedGraph.getEdgeWeight(e9.getStartNode(), e9
				.getDestinationNode())), Float.valueOf(7f));
		// A pair with no edge between them reports weight 0.
		assertEquals(Float.valueOf(weightedGraph.getEdgeWeight(e10.getStartNode(), e10
				.getDestinationNode())), Float.valueOf(0f));
	}

	public void testGetAdjacentNodesForNull() {
		try {
			weightedGraph.getAdjacentNodes(null);
			fail();
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	public void testGetCountOfEdges() {
		// Five nodes come from setUp.
		assertEquals(weightedGraph.getCountOfNodes(), 5);
	}

	public void testGetCountOfNodes() {
		// Nine edges come from e1 to e9 added in setUp; e10 is left out.
		assertEquals(weightedGraph.getCountOfEdges(), 9);
	}

	public void testGetMaximumCountOfNodes() {
		assertEquals(weightedGraph.getMaxCountOfNodes(), 5);
	}

}
