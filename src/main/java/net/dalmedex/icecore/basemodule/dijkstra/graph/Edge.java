package net.dalmedex.icecore.basemodule.dijkstra.graph;

/**
 * This interface is modelled from Mathematical Graph Edge
 * Graph Edge is constituted by combination of two nodes
 */
public interface Edge
{
    /**
     * Gets the edge weight
     * @return  Returns the weight of the edge
     */
    float getWeight();

    /**
     * Gets the start node
     * @return Returns the start node
     */
    Node getStartNode();

    /**
     * Gets the destination node
     * @return  Returns the destination node
     */
    Node getDestinationNode();
}
