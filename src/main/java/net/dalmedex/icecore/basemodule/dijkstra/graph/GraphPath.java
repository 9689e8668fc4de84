/*
 * Holds an ordered list of nodes that forms a walk through a graph. Its length counts edges, not
 * nodes, and its distance is the sum of the graph's edge weights between each pair of neighbouring
 * nodes. clone gives the copy its own node list, so a copy can be extended one node at a time
 * without changing the parent. reversedPath turns the list around in place and returns the same
 * object.
 */
package net.dalmedex.icecore.basemodule.dijkstra.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Class GraphPath to manage the path between of a graph
 */
public class GraphPath implements Path, Cloneable
{

    /**
     * The all nodes of the path
     */
    private ArrayList<Node> allNodes = null;

    /**
     * Instantiates a new graph path.
     */
    public GraphPath()
    {
        // The path starts empty: getFirstNode and getLastNode throw until a node is added, and
        // getLength returns -1.
        allNodes = new ArrayList<>();
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#addNode
     *      (net.dalmedex.icecore.basemodule.dijkstra.graph.Node)
     */
    @Override
    public void addNode(final Node node)
    {
        if (node == null)
        {
            throw new IllegalArgumentException(
                    "GraphPath [addNode()] Cant add null node");
        }

        // Nodes are appended in order with no check for repeats or for an edge from the previous
        // node.
        allNodes.add(node);
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#addPath
     *      (net.dalmedex.icecore.basemodule.dijkstra.graph.Path)
     */
    @Override
    public void addPath(final Path pathIn)
    {
        if (pathIn == null)
        {
            throw new IllegalArgumentException(
                    "GraphPath [addPath()] Cant add null path");
        }

        // Nodes are appended after the existing ones as they are, so a shared joining node appears
        // twice: [A,B] plus [B,C] gives [A,B,B,C].
        allNodes.addAll(pathIn.getAllNodes());
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#getFirstNode()
     */
    @Override
    public Node getFirstNode()
    {
        if (allNodes.isEmpty())
        {
            throw new IndexOutOfBoundsException(
                    "GraphPath [getFirstNode()] Path is empty -- No first node");
        }

        return allNodes.get(0);
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#getLastNode()
     */
    @Override
    public Node getLastNode()
    {
        if (allNodes.isEmpty())
        {
            throw new IndexOutOfBoundsException(
                    "GraphPath [getLastNode()] Path is empty -- No Last node");
        }

        return allNodes.get(allNodes.size() - 1);
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#doesNodeExist
     *      (net.dalmedex.icecore.basemodule.dijkstra.graph.Node)
     */
    @Override
    public boolean doesNodeExist(final Node node)
    {
        if (node == null)
        {
            throw new IllegalArgumentException(
                    "GraphPath [doesNodeExist()] Cant find null node");
        }

        //return true if the node is found else false
        return allNodes.contains(node);
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#setNodes
     *      (java.util.List)
     */
    @Override
    public void setNodes(List<Node> allNodesIn)
    {
        if (allNodesIn == null)
        {
            throw new IllegalArgumentException(
                    "GraphPath [setNodes()] Cant set nodes to null");
        }

        allNodes.clear();
        allNodes.addAll(allNodesIn);
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#getAllNodes()
     */
    @Override
    public List<Node> getAllNodes()
    {
        // Returns the live internal list rather than a copy, so a caller that changes it changes
        // this path.
        return allNodes;
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#reversedPath()
     */
    @Override
    public GraphPath reversedPath()
    {
        // The reversal happens on this path's own list, so the old order is lost: [C,B,A] becomes
        // [A,B,C] and the same object is returned.
        Collections.reverse(allNodes);
        return this;
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#isPathEmpty()
     */
    @Override
    public boolean isPathEmpty()
    {
        return allNodes.isEmpty();
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#getLength()
     */
    @Override
    public int getLength()
    {
        // Counts edges: [A,B,C] gives 2, a single node gives 0 and an empty path gives -1.
        return allNodes.size() - 1;
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#getTotalDistance
     *      (net.dalmedex.icecore.basemodule.dijkstra.graph.Graph)
     */
    @Override
    public float getTotalDistance(final Graph weightedGraph)
    {
        float totalDistance = 0.0f;
        float edgeWeight = 0.0f;
        Node back = null;
        Node front = null;

        // Stopping at size - 1 keeps i + 1 in range, so an empty path or one with a single node
        // skips the loop and returns 0.
        for (int i = 0; i < allNodes.size() - 1; i++)
        {
            // current node of the path
            back = allNodes.get(i);
            // next node of the path
            front = allNodes.get(i + 1);
            edgeWeight = weightedGraph.getEdgeWeight(back, front);

            // path is broken
            if (edgeWeight == 0.0f)
            {
                // A zero weight is taken as a broken link, and the whole result becomes 0 rather
                // than a partial sum: A-B weighing 2 followed by a zero-weight B-C returns 0, not
                // 2.
                return 0.0f;
            }

            totalDistance += edgeWeight;
        }

        return totalDistance;
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        // The argument must be a Path; the node lists are compared in order using Node.equals.
        return this.getAllNodes().equals(((Path) obj).getAllNodes());
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Based on the node count only, so it agrees with equals whatever rule Node uses to compare.
        return allNodes.size();
    }

    /**
     * @see net.dalmedex.icecore.basemodule.dijkstra.graph.Path#clone()
     */
    @Override
    public Object clone()
    {
        GraphPath graphPath = null;
        try
        {
            graphPath = (GraphPath) super.clone();
            // super.clone shares the list reference, so the list is copied to let addNode on the
            // copy leave this path unchanged; the Node objects themselves stay shared.
            graphPath.allNodes = (ArrayList) this.allNodes.clone();
        } catch (CloneNotSupportedException e)
        {
            // The class implements Cloneable, so this branch is not expected to run; if it did,
            // null would be returned.
            e.printStackTrace();
        }
        return graphPath;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        String string = "";

        for (Node pathNode : allNodes)
        {
            // Node strings are joined with no separator, so nodes A, B and C print as "ABC".
            string += pathNode;
        }

        return string;
    }

    /**
     * Print graph path.
     */
    public void printGraphPath()
    {
        if(allNodes != null)
        {
            for(Node node : allNodes)
            {
                System.err.println(node);
            }
        }
    }
}
