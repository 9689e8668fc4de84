package net.dalmedex.icecore.basemodule.dijkstra.engine;

import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Vector;

import net.dalmedex.icecore.basemodule.dijkstra.graph.Graph;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphPath;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Node;

/**
 * An implementation of Dijkstra Algorithm
 * <p>
 * The reference to Graph is kept in this class
 * together with a priority queue which maintains all the unsettled nodes with
 * the most optimal node at top of the queue
 * </p>
 */
public class DijkstraEngine
{
    /**
     * Holds the reference to the graph used by Dijkstra Algorithm
     */
    private Graph weightedGraph;

    /**
     * A bag/queue consisting of unsettled nodes
     * which are held in a queue to determine the shortest distance of each node
     * from source node
     */
    private PriorityQueue<Node> unsettledLeftOverNodes;

    /**
     * Distance value treated as infinite (node not reached)
     */
    private final int INFINITE_WEIGHT = Integer.MAX_VALUE;

    /**
     * Holds the value of total no of nodes in the graph
     */
    private int countOfNodes = 1;

    /**
     * Constructor
     *
     * @param weightedGraph Graph is an essential component of this class
     */
    public DijkstraEngine(final Graph weightedGraph)
    {
        // exceptional condition
        if (weightedGraph == null)
        {
            // The engine cannot work without a graph, so construction fails here instead of on the
            // first search.
            throw new IllegalArgumentException( "DijkstraEngine [DijkstraEngine()] Cant instantiate -- Graph is null");
        }

        this.weightedGraph = weightedGraph;

        // The graph's maximum node count sets the queue's starting capacity and later fixes the
        // iteration cap in processGraph. It is read only once, so nodes added after construction
        // do not raise the cap.
        countOfNodes = weightedGraph.getMaxCountOfNodes();

        // initialize the queue sized by the maximum count of nodes
        unsettledLeftOverNodes = new PriorityQueue<>(countOfNodes,
                new ShortDistanceComparator());

    }

    /**
     * Process the graph until one of the destination nodes is reached
     * otherwise return null (no path/not accessible destination/instance)
     *
     * @param startNodeIn Source node or instance
     * @param endNodeIn Destination nodes or instances
     *
     * @return Returns the first destination node reached or
     * returns null (no path/not accessible destination/instance)
     */
    private Node processGraph(final Node startNodeIn,
            final Vector<Node> endNodeIn)
    {
        // Holds the node taken from the queue. It becomes null once the queue is empty, which ends
        // the search.
        Node unsettledNode;
        // Counts settled nodes. A destination hit returns before this counter is raised.
        int iterationCounter = 0;

        // the number of iterations is capped at twice the count of nodes
        final int ALLOWED_ITERATION = countOfNodes * 2;

        // initialize the data structures
        initialize(startNodeIn);
        // The start node is handled directly on the first pass. initialize has also put it in the
        // queue; that entry is skipped below once the start node is settled.
        unsettledNode = startNodeIn;

        // while there are unsettled nodes and the max iteration is not reached
        while (unsettledNode != null
                && iterationCounter <= ALLOWED_ITERATION)
        {
            // a repeat queue entry of an already settled node is skipped and not counted
            if (isNodeSettled(unsettledNode))
            {
                unsettledNode = unsettledLeftOverNodes.poll();
                continue;
            }
            // destination has been found
            if (endNodeIn.contains(unsettledNode))
            {
                // return instantly the closest destination node found
                return unsettledNode;
            }
            // else continue processing the graph to minimize distances
            // as in Dijkstra algorithm
            else
            {
                // process the current node being handled
                setNodeSettled(unsettledNode);
                // The loop runs while the counter is at most twice the node count. With 5 nodes,
                // up to 11 nodes are settled before the search gives up and returns null.
                ++iterationCounter;

                // -- relax neighboring/allowed nodes one by one to get
                // shortest path length
                // each node is a bag consisting of neighbouring nodes in the
                // graph
                relaxAllNeighbourNodes(unsettledNode);

            }// end of else

            // get the top node in the queue/bag
            unsettledNode = unsettledLeftOverNodes.poll();

        }// end of while

        // nothing was reached based on iteration - not accessible
        return null;
    }

    /**
     * This method relaxes the nodes that are accessible through an edge from
     * this node
     *
     * @param originNodeIn This is the origin node whose neighbouring nodes are
     * being relaxed one by one
     */
    private void relaxAllNeighbourNodes(final Node originNodeIn)
    {
        // choose the neighbouring nodes
        final List adjacentNodes = weightedGraph.getAdjacentNodes(originNodeIn);
        Node destinationNode = null;
        float newPathLength = 0;

        // Settled neighbours are skipped. A neighbour is queued each time its distance strictly
        // drops, so the queue can hold the same node more than once. On a tie the earlier
        // predecessor is kept.
        for (int counter = 0; counter < adjacentNodes.size(); ++counter)
        {
            // destination is the node whose length of shortest path from
            // origin is to be found
            destinationNode = (Node) adjacentNodes.get(counter);

            // if the destination is settled - there is no need to relax it
            if (isNodeSettled(destinationNode))
            {
                // terminate the current loop and go to next destination
                continue;
            }

            // get the path length of origin + distance from origin to
            // destination
            newPathLength = originNodeIn.getShortestDistanceFromStart()
                    + weightedGraph.getEdgeWeight(originNodeIn, destinationNode);
            // if the new path length is less than previous path length
            if (destinationNode.getShortestDistanceFromStart() > newPathLength)
            {
                // then set the current path length as the shortest path
                // length
                destinationNode.setShortestDistanceFromStart(newPathLength);

                // origin must be the predecessor of the destination
                destinationNode.setPredecessorNode(originNodeIn);

                // current destination has an unsettled path
                unsettledLeftOverNodes.add(destinationNode);
            }
        }// end of for
    }

    /**
     * Checks wether the given node is settled or not
     *
     * @param nodeIn The node to be checked
     *
     * @return Returns true if the node is settled or else false
     */
    private boolean isNodeSettled(final Node nodeIn)
    {
        return nodeIn.isSettled();
    }

    /**
     * Set the node as settled
     *
     * @param nodeIn The Node to be settled
     */
    private void setNodeSettled(final Node nodeIn)
    {
        nodeIn.setSettled(true);
    }

    /**
     * Initialize the datastructures required by using the start node
     *
     * @param startNodeIn This is the start node or source node
     */
    private void initialize(final Node startNodeIn)
    {
        // Reset the settled nodes
        weightedGraph.resetSettledNodes();

        // Reset the shortest path
        weightedGraph.resetShortestDistances();

        // Empty the queue
        unsettledLeftOverNodes.clear();

        // Set start node path length as zero
        startNodeIn.setShortestDistanceFromStart(0);
        // Lets go with the start node
        unsettledLeftOverNodes.add(startNodeIn);
    }

    /**
     * The actual path is formed here using the start node, destination node
     * using the
     * shortest path held by the nodes in the graph
     *
     * @param startNodeIn The source/start node
     * @param endNodeIn The destination node
     *
     * @return Returns the shortest path between start node and destination node
     */
    private GraphPath createShortestPath(final Node startNodeIn,
            final Node endNodeIn)
    {
        // initialize the graph path
        final GraphPath shortestPath = new GraphPath();

        // initialize the traverser node to null
        Node traverserNode = null;
        // destination node is the final part of the path
        traverserNode = endNodeIn;

        // Putting a check for infinite path length
        if (traverserNode.getShortestDistanceFromStart() != INFINITE_WEIGHT)
        {
            // walk from destination to origin using the predecessor
            while (traverserNode != null)
            {
                // if traverserNode is the initially provided start node or
                // infinite loop is detected on walking back to the origin then break
                if (traverserNode.equals(startNodeIn)
                        || shortestPath.doesNodeExist(traverserNode))
                {
                    // The walk stops at the start node or at a node already collected, so a
                    // predecessor chain that loops cannot run forever. For a chain C→B→A the loop
                    // collects [C, B], A is appended, and the reversal gives [A, B, C]. When the
                    // start is itself the destination, the result is the single start node, with
                    // length 0.
                    break;
                }
                // add the current node to path
                shortestPath.addNode(traverserNode);

                // move to the next node connected
                traverserNode = traverserNode.getPredecessorNode();
            }// end of while

            // start node is the origin
            shortestPath.addNode(startNodeIn);
        }

        // return the reverse a shortest path
        return shortestPath.reversedPath();
    }

    /**
     * The public method to get the shortest path between two nodes, if exists
     *
     * @param startNodeIn A Node in the existing graph
     * @param endNodeIn Another Node in the existing graph
     *
     * @return The shortest path if exists between start node and end node else
     * an empty path which is non-null
     */
    public GraphPath getShortestPathBetween(final Node startNodeIn,
            final Node endNodeIn)
    {
        // A single destination is wrapped in a one-element vector so both overloads share one
        // search.
        final Vector<Node> vector = new Vector<>();
        vector.add(endNodeIn);
        return getShortestPathBetween(startNodeIn, vector);
    }

    /**
     * The public method to get the shortest path between a node and the
     * closest of the given nodes, if exists
     *
     * @param startNodeIn A Node in the existing graph
     * @param endNodeIn Other Nodes in the existing graph
     *
     * @return The shortest path if exists between start node and end node else
     * an empty path which is non-null
     */
    public GraphPath getShortestPathBetween(final Node startNodeIn,
            final Vector<Node> endNodeIn)
    {
        Node nodeFound = null;
        // This is returned when the start or any destination is missing from the graph, or when no
        // destination is reached within the iteration cap. Callers get an empty path, never null.
        final GraphPath nullPath = new GraphPath();

        final boolean startingNodeFound = doesNodeExist(startNodeIn);
        // Every destination must be in the graph. One unknown node rejects the whole request, even
        // if the others are reachable.
        final boolean endingNodeFound = doesNodeExist(endNodeIn);

        // now processing can start
        if (startingNodeFound == true && endingNodeFound == true)
        {
            // find the closest node to start node with stopping criterion
            nodeFound = processGraph(startNodeIn, endNodeIn);
            // found the shortest path
            if (nodeFound != null)
            {
                // return the shortest path formed recently
                return createShortestPath(startNodeIn, nodeFound);
            }
        }

        // no node reachable -- empty path
        return nullPath;
    }

    /**
     * Determines whether all the given nodes exist in the graph
     *
     * @param nodeIn The nodes in question that need to be found
     *
     * @return Returns true if all Nodes are found in the graph else false
     */
    private boolean doesNodeExist(final Vector<Node> nodeIn)
    {
        boolean nodeStatus = false;

        // A null vector counts as not found.
        if (nodeIn != null)
        {
            // An empty vector passes this check because the loop never runs. The search then
            // matches no destination and the caller gets an empty path.
            nodeStatus = true;
            for (Iterator<Node> iterator = nodeIn.iterator(); iterator
                    .hasNext();)
            {
                if (!doesNodeExist(iterator.next()))
                {
                    nodeStatus = false;
                    break;
                }
            }

        }

        return nodeStatus;
    }

    /**
     * The public method to determine whether the given node exists in the graph
     * or not
     *
     * @param nodeIn The node in question that needs to be found
     *
     * @return Returns true if Node Found in the graph else false
     */
    public boolean doesNodeExist(final Node nodeIn)
    {
        // Lookup is left entirely to the graph.
        return weightedGraph.doesNodeExist(nodeIn);
    }
}
