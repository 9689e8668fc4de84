/*
 * Exercises GraphPath, the ordered node list used by the Dijkstra package, against a five-node
 * weighted graph. setUp rebuilds the graph and a six-node path A B C D E A before every test, so a
 * test can change path freely without affecting the next. The tests check that null arguments
 * throw IllegalArgumentException. They also cover membership, length, appending another path,
 * replacing the node list, reversal, cloning, and a distance summed from the graph's edge weights.
 */
package net.dalmedex.icecore.basemodule.dijkstra.tests;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import junit.framework.TestCase;

import net.dalmedex.icecore.basemodule.dijkstra.graph.Graph;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphEdge;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphNode;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphPath;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Node;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Path;
import net.dalmedex.icecore.basemodule.dijkstra.graph.WeightedGraph;

public class TestGraphPath extends TestCase {

    /**
     * nF is never added to the graph or to the setUp path, so the tests use it as the absent node
     * for membership, appending and reversal.
     */
    private  GraphNode nA = new GraphNode("A", new Point3f());
    private  GraphNode nB = new GraphNode("B", new Point3f());
    private  GraphNode nC = new GraphNode("C", new Point3f());
    private  GraphNode nD = new GraphNode("D", new Point3f());
    private  GraphNode nE = new GraphNode("E", new Point3f());
    private  GraphNode nF = new GraphNode("F", new Point3f());

    private  Graph weightedGraph = new WeightedGraph(5, "test");

    private  Path path = new GraphPath();

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // A fresh graph per test keeps edges added here from piling up across tests; the instance
        // made by the field initialiser is replaced.
        weightedGraph = new WeightedGraph(5, "test");

        // add nodes to the graph
        // always add nodes first
        weightedGraph.addNode(nA);
        weightedGraph.addNode(nB);
        weightedGraph.addNode(nC);
        weightedGraph.addNode(nD);
        weightedGraph.addNode(nE);

        // now add the edges and their weight
        GraphEdge e0 = new GraphEdge(nA, nB, 5);
        GraphEdge e1 = new GraphEdge(nB, nC, 4);
        GraphEdge e2 = new GraphEdge(nC, nD, 8);
        GraphEdge e3 = new GraphEdge(nD, nC, 8);
        GraphEdge e4 = new GraphEdge(nD, nE, 6);
        GraphEdge e5 = new GraphEdge(nA, nD, 5);
        GraphEdge e6 = new GraphEdge(nC, nE, 2);
        GraphEdge e7 = new GraphEdge(nE, nB, 3);
        // Only A to E exists here; no edge in this graph leads into A, so no hop ending at A has a
        // weight.
        GraphEdge e8 = new GraphEdge(nA, nE, 7);

        // add the edges to the graph
        weightedGraph.addEdge(e0);
        weightedGraph.addEdge(e1);
        weightedGraph.addEdge(e2);
        weightedGraph.addEdge(e3);
        weightedGraph.addEdge(e4);
        weightedGraph.addEdge(e5);
        weightedGraph.addEdge(e6);
        weightedGraph.addEdge(e7);
        weightedGraph.addEdge(e8);

        path = new GraphPath();

        // add nodes to the path
        path.addNode(nA);
        path.addNode(nB);
        path.addNode(nC);
        path.addNode(nD);
        path.addNode(nE);
        // Ending on A again repeats a node and makes the first and last node equal, which toString
        // renders as ABCDEA.
        path.addNode(nA);
    }

    public void testAddNullNode() {
        try {
            path.addNode(null);
            fail();
        } catch (IllegalArgumentException e){
            System.out.println(e);
        }

    }

    /**
     * Appends the same six nodes a second time on top of setUp's path; the test passes as long as
     * no call throws.
     */
    public void testAddNodes() {
        // add nodes to the path
        path.addNode(nA);
        path.addNode(nB);
        path.addNode(nC);
        path.addNode(nD);
        path.addNode(nE);
        path.addNode(nA);
    }

    public void testDoNodesExist() {
        assertTrue(path.doesNodeExist(nA));
        assertTrue(path.doesNodeExist(nB));
        assertTrue(path.doesNodeExist(nC));
        assertTrue(path.doesNodeExist(nD));
        assertTrue(path.doesNodeExist(nE));

        assertFalse(path.doesNodeExist(nF));
    }

    public void testGetLength() {
        // Six nodes are stored yet 5 is expected, which matches the number of steps between
        // consecutive nodes rather than the node count.
        assertEquals(path.getLength(), 5);
    }

    public void testDoesNullNodeExist() {
        try {
            path.doesNodeExist(null);
            fail();
        } catch (IllegalArgumentException e){
            System.out.println(e);
        }
    }

    public void testAddNullPath() {
        try {
            path.addPath(null);
            fail();
        } catch (IllegalArgumentException e){
            System.out.println(e);
        }
    }

    public void testAddPath() {
        Path p = new GraphPath();

        p.addNode(nF);
        p.addNode(nA);

        // Appending F A puts both nodes after the existing final A, so no node is merged and the
        // result is ABCDEAFA.
        assertEquals(path.toString(), "ABCDEA");
        path.addPath(p);

        assertEquals(path.toString(), "ABCDEAFA");
    }

    public void testSetNodesToNull() {
        try {
            path.setNodes(null);
            fail();
        } catch (IllegalArgumentException e){
            System.out.println(e);
        }
    }

    public void testSetNodes() {
        List<Node> list = new ArrayList<Node>();

        list.add(nA);
        list.add(nD);

        assertEquals(path.toString(), "ABCDEA");
        path.setNodes(list);
        // The expected AD shows setNodes replaces the whole sequence rather than appending to it.
        assertEquals(path.toString(), "AD");
    }

    public void testGetFirstLastNodes() {
        assertEquals(path.getFirstNode(), nA);
        assertEquals(path.getLastNode(), nA);
    }

    public void testGetFirstLastOfEmptyPath() {
        Path p = new GraphPath();

        try {
            assertEquals(p.getFirstNode(), nA);
            assertEquals(p.getLastNode(), nA);
        } catch (IndexOutOfBoundsException e) {
            System.out.println(e);

        }
    }

    public void testGetAllNodes() {
        assertEquals(path.getAllNodes().toString(), "[A, B, C, D, E, A]");
        assertNotSame(path.getAllNodes().toString(), "ABCDEA");
    }

    public void testGetTotalDistance() {
        // The hop E to A has no edge in the graph, and the expected total for the whole path is 0
        // rather than the partial sum of the earlier hops.
        assertEquals(path.getTotalDistance(weightedGraph), 0f);


        Path p = new GraphPath();

        // add nodes to the path
        p.addNode(nA);
        p.addNode(nB);
        p.addNode(nC);

        // A to B weighs 5 and B to C weighs 4, so 5 + 4 = 9.
        assertEquals(p.getTotalDistance(weightedGraph), 9f);
    }

    public void testReversePath() {
        // The second call is expected to give back the original order, so the assertions expect
        // each call to flip the order stored in the path itself.
        assertEquals(path.reversedPath().toString(), "AEDCBA");

        assertEquals(path.reversedPath().toString(), "ABCDEA");
    }

    public void testReverseOneNodePath() {
        Path p =  new GraphPath();

        p.addNode(nF);

        assertEquals(p.reversedPath().toString(), "F");
    }

    public void testClonePath() {
        // clone returns Object, hence the cast; the check compares only the printed node sequence.
        Path p = (Path) path.clone();

        assertEquals(path.toString(), p.toString());
    }

    public void testIsPathEmpty() {
        assertFalse(path.isPathEmpty());

        // Assigning a new GraphPath gives an empty path without touching the nodes added in setUp.
        path = new GraphPath();
        assertTrue(path.isPathEmpty());
    }



}
