package net.dalmedex.icecore.basemodule.dijkstra.graph;

/**
 * This class represent the Graph Edge and is modelled to be a part of Graph
 */
public class GraphEdge implements Edge
{
    /**
     * Weight of the Edge which is equivalent to distance between the two
     * nodes which are connected through it (this Edge)
     */
    private float edgeWeight;

    /**
     * Represents the starting or source node of an Edge
     */
    protected Node startNode;

    /**
     * Represents the destination node of an Edge
     */
    protected Node destinationNode;

    /**
     * Parameterized Constructor
     * @param startNodeIn   Start Node of an Edge
     * @param destinationNodeIn Destination Node of an Edge
     * @param edgeWeightIn  Weight of the Edge, must be greater than 0
     */
    public GraphEdge(final Node startNodeIn, final Node destinationNodeIn,
            final float edgeWeightIn)
    {
        //exceptional condition
        //Start Node Can't be null
        if(startNodeIn == null)
        {
            throw new IllegalArgumentException("GraphEdge [GraphEdge()] Cant instantiate -- Start node is null");
        }
        //Destination Node Can't be null
        else if(destinationNodeIn == null)
        {
            throw new IllegalArgumentException("GraphEdge [GraphEdge()] Cant instantiate -- Destination node is null");
        }
        //Invalid edge weight -- avoiding -ve edge weight and 0 edge weight
        else if(edgeWeightIn <= 0)
        {
            // Zero and negative weights such as 0 or -1.5 are rejected. GraphPath.getTotalDistance
            // treats a weight of 0 as a broken path.
            throw new IllegalArgumentException("GraphEdge [GraphEdge()] Cant instantiate -- Weight must be greater than 0");
        }
        // Edge cant connect a node with itself - no self-looping
        else if(startNodeIn.equals(destinationNodeIn))
        {
            // Self-loops are judged by node equality, which ignores case, so an edge from "a" to
            // "A" is rejected too.
            throw new IllegalArgumentException("GraphEdge [GraphEdge()] Cant instantiate -- Start cant equal to Destination");
        }

        // Assigning the parameters to the class level variables
        this.startNode = startNodeIn;
        this.destinationNode = destinationNodeIn;
        this.edgeWeight = edgeWeightIn;
    }

    /**
     * The public method to get the edge weight
     * @return Value of the Edge Weight
     */
    @Override
    public float getWeight()
    {
        return edgeWeight;
    }

    /**
     * @return Value of the Edge Weight
     */
    public float getRealEdgeWeight()
    {
        // Returns the same field as getWeight and getEdgeWeight.
        return edgeWeight;
    }

    /**
     * The public method to get the start node
     * @return Reference to the start node
     */
    @Override
    public Node getStartNode()
    {
        return startNode;
    }

    /**
     * The public method to get the destination node
     * @return Reference to the destination node
     */
    @Override
    public Node getDestinationNode()
    {
        return destinationNode;
    }

    /**
     * For debugging purpose/use: Formatted String with the help of identifiers
     * of nodes associated with the edge
     * @return Formatted String with the help of identifiers
     * of nodes associated with the edge
     */
    @Override
    public String toString()
    {
        // No separators are inserted: nodes A and B with weight 5 print as "Edge: AB5.0".
        return "Edge: "+startNode+destinationNode+edgeWeight;
    }

    /**
     * @return the edgeWeight
     */
    public float getEdgeWeight()
    {
        return edgeWeight;
    }

    /**
     * @param edgeWeight the edgeWeight to set
     */
    public void setEdgeWeight(final float edgeWeight)
    {
        // The constructor's range and null checks are not repeated in the setters.
        this.edgeWeight = edgeWeight;
    }

    /**
     * @param destinationNode the destinationNode to set
     */
    public void setDestinationNode(final Node destinationNode)
    {
        this.destinationNode = destinationNode;
    }

    /**
     * @param startNode the startNode to set
     */
    public void setStartNode(final Node startNode)
    {
        this.startNode = startNode;
    }
}
