package net.dalmedex.icecore.basemodule.dijkstra.graph;

import java.util.List;

/**
 * An interface modelled to act as a mathematical graph
 */
public interface Graph
{
    /**
     * Adds the Node into the graph nodes
     * @param nodeIn   An Instance of Node to be added to the graph
     * @return  Returns true if the node was added
     */
    boolean addNode(Node nodeIn);

    /**
     * Adds the Edge into the graph edges
     * @param edgeIn    An Instance of Edge to be added to the graph
     * @return  Returns true if the edge was added
     */
    boolean addEdge(Edge edgeIn);

    /**
     * Get the weight between two nodes connected by an edge
     * @param startNode       Start Point of the Node in question
     * @param endNode      End Point of the Node in question
     * @return  Edge-Weight between two connected nodes
     */
    float getEdgeWeight(Node startNode, Node endNode);

    /**
     * Whether the given node exists in the graph
     * @param nodeIn  The instance of node to be searched
     * @return  Returns true if node found else false
     */
    boolean doesNodeExist(Node nodeIn);

    /**
     * Whether the given edge exists in the graph
     * @param edgeIn  The instance of edge to be searched
     * @return  Returns true if edge found else false
     */
    boolean doesEdgeExist(Edge edgeIn);

    /**
     * Get the nodes adjacent to the given node
     * @param nodeIn  The node whose neighbours are requested
     * @return  Returns the adjacent nodes
     */
    List<Node> getAdjacentNodes(Node nodeIn);

    /**
     * Get Count of All nodes in the graph
     * @return  Returns n = number of nodes
     */
    int getCountOfNodes();

    /**
     * Get Count of All edges in the graph
     * @return  Returns m = number of edges
     */
    int getCountOfEdges();

    /**
     * Get Max Count of All nodes in the graph
     * @return  Returns maxLimit of n = number of nodes
     */
    int getMaxCountOfNodes();

    /**
     * Resets the Settled Nodes
     */
    void resetSettledNodes();

    /**
     * Resets the Shortest Distances
     */
    void resetShortestDistances();

    /**
     * @return  the name of the graph
     */
    String getName();
}
