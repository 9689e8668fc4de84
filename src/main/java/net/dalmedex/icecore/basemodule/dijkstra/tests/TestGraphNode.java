/*
 * Unit tests for GraphNode that check argument validation, identifier handling, the settled flag,
 * predecessor and adjacency links, and equality. Each validation test builds a node, makes the
 * rejected call inside a try block, calls fail() if no exception escapes, and treats an
 * IllegalArgumentException as success by printing it.
 */
package net.dalmedex.icecore.basemodule.dijkstra.tests;

import javax.vecmath.Point3f;

import junit.framework.TestCase;

import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphNode;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Node;

/**
 * Class test cases for class Graph Node.
 *
 */
public class TestGraphNode extends TestCase {

    /**
     * Default Constructor.
     */
    public TestGraphNode() {
    }

    /**
	 * Instantiating GraphNode with name being null
	 */
    public void testInstantiateNodeNull() {
        try {
            // A null name must make the constructor throw, so the assertion and fail() below are
            // reached only if it does not.
            assertNotSame(new GraphNode(null, new Point3f()), null);
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Instantiating GraphNode with no name
	 */
    public void testInstantiateNodeNoName() {
        try {
            // An empty name is rejected as well as null.
            assertNotSame(new GraphNode("", new Point3f()), null);
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Passing null while setting the identifier
	 */
    public void testSetIdentifierNull() {
        try {
            // setIdentifier applies the same rule as the constructor to null.
            new GraphNode("A", new Point3f()).setIdentifier(null);
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Passing blank while setting the identifier
	 */
    public void testSetIdentifierNoName() {
        try {
            // An empty identifier is rejected after construction too.
            new GraphNode("A", new Point3f()).setIdentifier("");
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Returning identifier from the node
	 */
    public void testGetIdentifier() {
        Node A = new GraphNode("A", new Point3f());
        Node B = new GraphNode("B", new Point3f());

        assertEquals(A.getIdentifier(), "A");
        // assertNotSame compares references, not text, so these lines pass whenever the two
        // strings are different objects.
        assertNotSame(A.getIdentifier(), "a");
        assertNotSame(A.getIdentifier(), "5");

        assertEquals(B.getIdentifier(), "B");
        assertNotSame(B.getIdentifier(), "b");
        assertNotSame(B.getIdentifier(), "5");
    }

    /**
	 * See if it is settled
	 */
    public void testIsSettled() {

        Node A = new GraphNode("A", new Point3f());
        // A new node starts unsettled, and setSettled flips the flag.
        assertEquals(A.isSettled(), false);
        A.setSettled(true);
        assertEquals(A.isSettled(), true);
    }

    /**
	 * Setting predecessor to null
	 */
    public void testSetPredecessorNull() {
        try {
            new GraphNode("A", new Point3f()).setPredecessorNode(null);
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Passing itself as predecessor
	 */
    public void testSetPredecessorItsSelf() {
        try {
            Node A = new GraphNode("A", new Point3f());
            // A node may not be its own predecessor.
            A.setPredecessorNode(A);
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Verify getPredecessor
	 */
    public void testGgetPredecessor() {

        Node A = new GraphNode("A", new Point3f());
        Node B = new GraphNode("B", new Point3f());

        // Two nodes naming each other as predecessor is accepted; only the direct self-link is
        // rejected.
        A.setPredecessorNode(B);
        B.setPredecessorNode(A);

        assertEquals(A.getPredecessorNode(), B);
        assertEquals(B.getPredecessorNode(), A);
    }

    /**
	 * Adding null adjacent node
	 */
    public void testAddAdjacentNodeNull() {
        try {
            new GraphNode("A", new Point3f()).addAdjacentNode(null);
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Adding itself as an adjacent node
	 */
    public void testAddAdjacentNodeItsSelf() {
        try {
            Node A = new GraphNode("A", new Point3f());
            A.addAdjacentNode(A);
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Adding another node with same name as an adjacent node
	 */
    public void testAddAdjacentNodeAnotherNodeSameName() {
        try {
            // A separate instance with the same name counts as the node itself, matching the
            // equality test on name below.
            new GraphNode("A", new Point3f()).addAdjacentNode(new GraphNode("A", new Point3f()));
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * Adding up to 3 adjacent nodes
	 */
    public void testAddAdjacentNodes() {
        Node A = new GraphNode("A", new Point3f());
        GraphNode B = new GraphNode("B", new Point3f());
        GraphNode C = new GraphNode("C", new Point3f());
        GraphNode D = new GraphNode("D", new Point3f());

        A.addAdjacentNode(B);
        A.addAdjacentNode(C);
        A.addAdjacentNode(D);

        // The expected text requires the list to keep insertion order and each node to print as
        // its identifier.
        assertEquals(A.getAdjacentNodes().toString(), "[B, C, D]");
    }

    /**
	 * Compare equality of node to itself
	 */
    public void testCompareNodeToItsSelf() {
        GraphNode A = new GraphNode("A", new Point3f());
        assertEquals(A, A);
    }

    /**
	 * Compare equality of node to another different named node
	 */
    public void testCompareNodeToAnother() {
        // Again a reference check: two new objects are never the same, whatever their names.
        assertNotSame(new GraphNode("A", new Point3f()), new GraphNode("B", new Point3f()));
    }

    /**
	 * Compare equality of node to another exact named node
	 */
    public void testCompareNodeToAnotherWithSameLabel() {
        // Equality follows the name, so distinct instances named "A" are equal.
        assertEquals(new GraphNode("A", new Point3f()), new GraphNode("A", new Point3f()));
    }

    /**
	 * equals() to null
	 */
    public void testEqualsNodeToNull() {
        try {
            // Comparing with null is expected to throw IllegalArgumentException instead of
            // returning false.
            assertTrue(new GraphNode("A", new Point3f()).equals(null));
            fail();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    /**
	 * equals() another node	
	 */
    public void testEqualsNode() {
        Node A = new GraphNode("A", new Point3f());
        GraphNode B = new GraphNode("B", new Point3f());

        // A node equals itself and differs from a node with another name.
        assertTrue(A.equals(A));
        assertFalse(A.equals(B));
    }

}
