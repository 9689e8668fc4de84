package net.dalmedex.icecore.basemodule.dijkstra.graph;

import java.util.List;

/**
 * An Interface modelled as HAS-A relationship with Graph to manage the path
 * between of a graph
 */
public interface Path
{

    /**
     * Adds the node to the path.
     * 
     * @param nodeIn
     *            the node to add
     */
    void addNode(Node nodeIn);

    /**
     * Adds/Appends the path to the existing path.
     * 
     * @param pathIn
     *            the path in
     */
    void addPath(Path pathIn);

    /**
     * Gets the first node.
     * 
     * @return the first node
     */
    Node getFirstNode();

    /**
     * Gets the last node.
     * 
     * @return the last node
     */
    Node getLastNode();

    /**
     * Does node exist.
     * 
     * @param nodeIn
     *            the node
     * @return true, if successful
     */
    boolean doesNodeExist(Node nodeIn);

    /**
     * Sets all nodes.
     * 
     * @param allNodesIn
     *            the nodes
     */
    void setNodes(List<Node> allNodesIn);

    /**
     * Gets the all nodes.
     * 
     * @return the nodes
     */
    List<Node> getAllNodes();

    /**
     * Reversed path.
     * 
     * @return the graph object
     */
    Path reversedPath();

    /**
     * True only when there are no nodes. A single-node path is not empty, yet has length 0.
     */
    boolean isPathEmpty();

    /**
     * Counts edges, not nodes. GraphPath returns node count minus one, so an empty path gives -1.
     */
    int getLength();

    /**
     * Gets the total distance.
     * 
     * @param weightedGraph
     *            the graph
     * @return the total distance
     */
    float getTotalDistance(Graph weightedGraph);

    /**
     * Equals.
     * 
     * @param obj
     *            the obj
     * @return true, if successful
     */
    @Override
    boolean equals(Object obj);

    /**
     * Clone.
     * 
     * @return the object
     */
    Object clone();

}
