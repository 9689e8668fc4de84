package net.dalmedex.icecore.basemodule.dijkstra.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3f;

/**
 * The Class GraphNode
 */
public class GraphNode implements Node
{
    /**
     * The float value of shortest path (length of shortest path) connecting source node and this current node
     */
    private float shortestDistanceFromStart = Float.MAX_VALUE;

    /**
     * Represents the state of the Node whether it is settled or not
     */
    private boolean isSettled;

    /**
     * Identifier of the Graph Node Instance -- serves as the key to the nodes
     */
    private String nodeIdentifier = "";

    /**
     * Predecessor Node of this node used to store the predecessor of node -
     * used while back-tracing
     */
    private Node predecessorNode;

    /**
     * A List of adjacent neighbouring nodes connecting this Node
     */
    private List<Node> adjacentNodes;

    /** The int value of checkBit */
    private int checkBit = -1;

    /** The location of position3f. */
    private Point3f location;

    /** Index of this node in each graph, keyed by the graph name */
    final Map<String, Integer> graphIndexes = new HashMap<>();

    /**
     * Public Constructor
     *
     * @param identifier The identifier appended to this node
     * @param location The location of this node
     */
    public GraphNode(final String identifier, final Point3f location)
    {
        // Can't have null identifier - throwing exception if it is true
        if (identifier == null)
        {
            throw new IllegalArgumentException(
                    "GraphNode [Constructor[]] Node identifier cant be null");
        }
        // Can't have empty Node Identifier to differentiate from null and empty
        // String
        else if (identifier != null
                && identifier.trim().equalsIgnoreCase(""))
        {
            // Identifiers that are blank after trimming, such as "   ", are rejected as well as
            // "".
            throw new IllegalArgumentException(
                    "GraphNode [Constructor[]] Node identifier cant be empty");
        }
        if (location == null)
        {
            throw new IllegalArgumentException(
                    "GraphNode [Constructor[]] Location can't be null");
        }

        this.location = location;

        // Each node owns its adjacency list, which starts empty.
        this.adjacentNodes = new ArrayList<>();

        this.nodeIdentifier = identifier;
        // a new node is not settled
        this.isSettled = false;
    }

    /**
     * Getter for shortestDistanceFromStart
     *
     * @return the shortestDistanceFromStart
     */
    @Override
    public float getShortestDistanceFromStart()
    {
        return shortestDistanceFromStart;
    }

    /**
     * Getter for isSettled which dictates whether this node is settled with
     * shortest distance or not
     *
     * @return the isSettled
     */
    @Override
    public boolean isSettled()
    {
        return isSettled;
    }

    /**
     * Returns the identifier of Node
     */
    @Override
    public String getIdentifier()
    {
        return nodeIdentifier;
    }

    /**
     * Returns the Predecessor of the node
     */
    @Override
    public Node getPredecessorNode()
    {
        return predecessorNode;
    }

    /**
     * @return the adjacentNodes
     */
    @Override
    public List<Node> getAdjacentNodes()
    {
        // The live list is returned, so changes made through it bypass the checks in
        // addAdjacentNode.
        return adjacentNodes;
    }

    /**
     * Setter for shortestDistanceFromStart
     *
     * @param shortestDistanceFromStart the shortestDistanceFromStart to set
     */
    @Override
    public void setShortestDistanceFromStart(final float shortestDistanceFromStart)
    {
        this.shortestDistanceFromStart = shortestDistanceFromStart;
    }

    /**
     * Setter for isSettled
     *
     * @param isSettled the isSettled to set
     */
    @Override
    public void setSettled(final boolean isSettled)
    {
        this.isSettled = isSettled;
    }

    /**
     * Setter for identifier
     *
     * @param identifier
     *              the identifier to set
     */
    @Override
    public void setIdentifier(final String identifier)
    {
        if (identifier == null)
        {
            throw new IllegalArgumentException(
                    "GraphNode [Constructor[]] Node identifier cant be null");
        }
        else if (identifier != null
                && identifier.trim().equalsIgnoreCase(""))
        {
            // Same identifier rules as the constructor.
            throw new IllegalArgumentException(
                    "GraphNode [Constructor[]] Node identifier cant be empty");
        }
        this.nodeIdentifier = identifier;
    }

    /**
     * Setter for predecessorNode
     *
     * @param predecessorNode
     *              the predecessorNode to set
     */
    @Override
    public void setPredecessorNode(final Node predecessorNode)
    {
        if (predecessorNode == null)
        {
            // Null and self are both rejected. Once set, a predecessor can be replaced but never
            // cleared through this setter.
            throw new IllegalArgumentException(
                    "GraphNode [setPredecessorNode()] Predecessor node cant be null");
        }
        else if (predecessorNode != null
                && predecessorNode.equals(this))
        {
            // Self is judged by identifier, ignoring case.
            throw new IllegalArgumentException(
                    "GraphNode [setPredecessorNode()] Predecessor node cant equal to this");
        }

        this.predecessorNode = predecessorNode;
    }

    /**
     * Setter for adjacentNodes
     *
     * @param adjacentNode
     *                      the adjacentNode to set
     */
    @Override
    public void addAdjacentNode(final Node adjacentNode)
    {
        if (adjacentNode == null)
        {
            throw new IllegalArgumentException(
                    "GraphNode [addAdjacentNode()] Cant add null adjacent node");
        }
        // COMPULSORY CHECK FOR PREVENTING SELF LOOPING NODE (NODE IS ADJACENT
        // TO ITSELF)
        else if (adjacentNode != null
                && adjacentNode.equals(this))
        {
            throw new IllegalArgumentException(
                    "GraphNode [addAdjacentNode()] Cant become my own adjacent");
        }
        else if (adjacentNode != null
                && adjacentNodes.contains(adjacentNode))
        {
            // Duplicates are found through equals, so "a" and "A" count as the same neighbour.
            throw new IllegalArgumentException(
                    "GraphNode [addAdjacentNode()] already have this adjacent");
        }

        // Add a neighbouring/a valuated/allowed adjacent node
        adjacentNodes.add(adjacentNode);
    }

    /**
     * Common Overriding equals method of Object class to compare two Nodes as
     * true if their identifiers are same
     * Used for String comparison by equalsIgnoreCase method
     *
     * @param object
     *              as Object class
     * @return Value true if the identifiers of both nodes are same
     */
    @Override
    public boolean equals(final Object object)
    {
        // null comparison is done
        if (object == null)
        {
            // Comparing with null throws instead of returning false. An argument that is not a
            // Node fails the cast.
            throw new IllegalArgumentException(
                    "GraphNode [equals()] -- Cant equal to null");
        }

        // Identifiers are compared ignoring case.
        return this.getIdentifier().equalsIgnoreCase(
                ((Node) object).getIdentifier());
    }

    /**
     * Common Overriding method of Object class to generate the hashCode of node
     * from the case-folded String value of the identifier
     *
     * @return Integer value of hashcode
     */
    @Override
    public int hashCode()
    {
        final int seed = 7;
        // For example, identifier "A" is folded to "a" with hash 97, giving 7 * 7 + 97 = 146.
        final int multiplier = 7;

        // COMMON STRING (IDENTIFIER) USED HERE FOR HEAP || HASH-TABLE
        // Characters are folded the same way equalsIgnoreCase compares them.
        int identifierHash = 0;
        for (final char c : getIdentifier().toCharArray())
        {
            identifierHash = 31 * identifierHash
                    + Character.toLowerCase(Character.toUpperCase(c));
        }
        return seed * multiplier + identifierHash;
    }

    /**
     * Common Overriding method of Object class to string the node identifier
     *
     * @return String value of identifier
     */
    @Override
    public String toString()
    {
        return this.nodeIdentifier;
    }

    /**
     * Getter for location
     *
     * @return the location
     */
    @Override
    public Point3f getLocation()
    {
        return location;
    }

    /**
     * Setter for location
     *
     * @param location
     *              the location to set
     */
    public void setLocation(final Point3f location)
    {
        this.location = location;
    }

    /**
     * Getter for checkBit
     *
     * @return the checkBit
     */
    public int getCheckBit()
    {
        return checkBit;
    }

    /**
     * Setter for checkBit
     *
     * @param checkBit
     *              the checkBit to set
     */
    public void setCheckBit(final int checkBit)
    {
        this.checkBit = checkBit;
    }

    @Override
    public void setAddedToGraph(final Graph graph, final int graphIndex)
    {
        // The index is keyed by graph name. Two graphs with the same name share one entry, and the
        // later call overwrites it.
        graphIndexes.put(graph.getName(), graphIndex);
    }

    @Override
    public int getGraphIndex(final Graph graph)
    {
        // -1 marks a graph this node was never added to.
        int graphIndex = -1;
        final Integer objectInt = graphIndexes.get(graph.getName());

        if (objectInt != null)
        {
            graphIndex = objectInt;
        }
        return graphIndex;
    }

    @Override
    public boolean isAddedToGraph(final Graph graph)
    {
        // Index 0 counts as added; only the -1 marker means not added.
        return getGraphIndex(graph) >= 0;
    }

}
