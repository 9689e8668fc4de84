package net.dalmedex.icecore.basemodule.dijkstra.graph;

import java.util.List;

import javax.vecmath.Point3f;

/**
 * An Interface modelled from mathematical representation/definition of graph
 * node
 */
public interface Node
{
    /**
     * Getter for shortestDistanceFromStart
     *
     * @return the shortestDistanceFromStart
     */
    float getShortestDistanceFromStart();

    /**
     * Getter for isSettled which dictates whether this node is settled with
     * shortest distance or not
     *
     * @return the isSettled
     */
    boolean isSettled();

    /**
     * Getter for identifier
     *
     * @return the identifier
     */
    String getIdentifier();

    /**
     * Getter for predecessorNode
     *
     * @return the predecessorNode
     */
    Node getPredecessorNode();

    /**
     * Getter for adjacentNodes
     *
     * @return the adjacentNodes
     */
    List<Node> getAdjacentNodes();

    /**
     * Setter for shortestDistanceFromStart
     *
     * @param value the shortestDistanceFromStart to set
     */
    void setShortestDistanceFromStart(float value);

    /**
     * Setter for isSettled
     *
     * @param isSettled the isSettled to set
     */
    void setSettled(boolean isSettled);

    /**
     * Setter for identifier
     *
     * @param identifier the identifier to set
     */
    void setIdentifier(String identifier);

    /**
     * Setter for predecessorNode
     *
     * @param predecessorNode the predecessorNode to set
     */
    void setPredecessorNode(Node predecessorNode);

    /**
     * Setter for adjacentNodes
     *
     * @param adjacentNode the adjacentNode to set
     */
    void addAdjacentNode(Node adjacentNode);

    /**
     * Common Overriding equals method of Object class to compare two Nodes as
     * true if their identifiers are same
     * Used for String comparison by equalsIgnoreCase method
     *
     * @param object as Object class
     * @return Value true if the identifiers of both nodes are same
     */
    @Override
    boolean equals(Object object);

    /**
     * Returns the node location in the graph.
     *
     * @return the location in the graph
     */
    Point3f getLocation();

    /**
     * Records the node's index in the given graph; GraphNode keys this by the graph's name.
     */
    void setAddedToGraph(Graph graph, int graphIndex);

    /**
     * GraphNode returns -1 for a graph the node was not added to.
     */
    int getGraphIndex(Graph graph);

    /**
     * GraphNode treats any index of 0 or more as added.
     */
    boolean isAddedToGraph(Graph graph);

}
