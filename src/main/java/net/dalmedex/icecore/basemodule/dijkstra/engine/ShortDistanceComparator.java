package net.dalmedex.icecore.basemodule.dijkstra.engine;

import java.util.Comparator;

import net.dalmedex.icecore.basemodule.dijkstra.graph.Node;

/**
 * This is a raw Comparator. Both arguments are cast to Node, so any other type fails with
 * ClassCastException.
 */
public class ShortDistanceComparator<T> implements Comparator
{
    /**
     * Holds the value of result of comparison as 0, -1 or 1
     */
    private static final int LESS_THAN = -1;
    private static final int BOTH_EQUAL = 0;
    private static final int GREATER_THAN = 1;

    @Override
    public int compare(Object object1, Object object2)
    {
        // downcasting to Node from Object
        Node nodeOne = (Node) object1;
        Node nodeTwo = (Node) object2;

        // comparing the shortest path of each node

        // shortest path from start node to first node  > shortest path from start node to second node
        if (nodeOne.getShortestDistanceFromStart() > nodeTwo.getShortestDistanceFromStart())
        {
            return GREATER_THAN;
        }
        // shortest path from start node to first node  < shortest path from start node to second node
        else if (nodeOne.getShortestDistanceFromStart() < nodeTwo.getShortestDistanceFromStart())
        {
            return LESS_THAN;
        }
        // shortest path from start node to first node  == shortest path from start node to second node
        else
        {
            // if both nodes are equal only then return 0 else order by hash code
            if(nodeOne.equals(nodeTwo))
            {
                return BOTH_EQUAL;
            }
            else
            {
                // short path is same but nodes are not equal
                return Integer.compare(nodeOne.hashCode(), nodeTwo.hashCode());
            }
        } // end of else
    }
}
