package net.dalmedex.icecore.basemodule.dijkstra.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.dalmedex.icecore.basemodule.dijkstra.graph.Graph;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphPath;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Node;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Path;

/**
 * The Class PathServices to manage the global shortest path between two nodes
 */
public class PathServices
{

    /** The weighted graph. */
    private Graph weightedGraph;

    /**
     * Gets the graph.
     * 
     * @return the graph
     */
    public Graph getWeightedGraph()
    {
        return weightedGraph;
    }

    /** The dijkstra engine. */
    private DijkstraEngine dijkstraEngine;

    /**
     * Instantiates a new path services.
     * 
     * @param graph
     *            the graph
     * @param dijkstraEngine
     *            the dijkstra engine
     */
    public PathServices(final Graph graph,
                        final DijkstraEngine dijkstraEngine)
    {
        if (graph == null)
        {
            throw new IllegalArgumentException(
                    "PathServices [PathServices()] Cant instantiate with Graph being null");
        }
        if (dijkstraEngine == null)
        {
            throw new IllegalArgumentException(
                    "PathServices [PathServices()] Cant instantiate with Engine being null");
        }
        this.weightedGraph = graph;
        this.dijkstraEngine = dijkstraEngine;
    }

    /**
     * Gets the shortest path between two nodes if there is any, else zero length
     * Path
     * 
     * @param startNode
     *            the start node
     * @param endNode
     *            the end node
     * @return the shortest path between two nodes
     */
    public GraphPath getShortestPathBetweenTwoNodes(final Node startNode,
            final Node endNode)
    {
        final Vector<Node> vector = new Vector<>();
        vector.add(endNode);
        // A single end node is wrapped in a one-element vector so both overloads share one search.
        return getShortestPathBetweenTwoNodes(startNode, vector);
    }

    /**
     * Gets the shortest path between the start node and the closest of the
     * end nodes if there is any, else zero length Path
     * 
     * @param startNode
     *            the start node
     * @param endNode
     *            the end nodes
     * @return the shortest path between two nodes
     */
    public GraphPath getShortestPathBetweenTwoNodes(final Node startNode,
            final Vector<Node> endNode)
    {
        // Every call resets the engine's settled flags, distances and queue, so nothing from a
        // previous call is reused.
        return dijkstraEngine.getShortestPathBetween(startNode, endNode);
    }

    /**
     * Gets the path distance.
     * 
     * @param path
     *            the path
     * @return the path distance
     */
    public String getPathDistance(final Path path)
    {
        // invalid path entered - Exception is thrown
        if (path == null)
        {
            throw new IllegalArgumentException(
                    "PathServices [getPathDistance()] Cant get distance of null path");
        }

        // Exception only when Path is of length less than 1 -- actually not
        // empty
        // as they have start node with no destination in the path
        if (path != null && path.getLength() < 1)
        {
            // A path needs at least two nodes. getLength is node count minus one, so a single node
            // gives 0 and an empty path gives -1; both are rejected.
            throw new IllegalArgumentException(
                    "PathServices [getPathDistance()] Path has only one node -- No distance is available");
        }
        else
        {
            // Length counts edges, so A, B, C gives 2. The distance is returned only if the given
            // path is among the enumerated paths with exactly that many edges between its ends.
            // That holds only when each consecutive pair is adjacent in the graph.
            final int length = path.getLength();
            // checking all the paths with respect to their length
            final List<Path> pathList = getAllPathsWithExactStops(
                    path.getFirstNode(), path.getLastNode(), length);

            for (Iterator<Path> iterator = pathList.iterator(); iterator
                    .hasNext();)
            {
                // Matching uses list equality of nodes, so identifiers are compared ignoring case.
                final Path currentPath = iterator.next();
                // input path should be matched with the validated path
                if (currentPath.equals(path))
                {
                    // return the total distance of the path at graph level
                    return currentPath.getTotalDistance(getWeightedGraph()) + "";
                }
            }
            // no path exists with the associate length
        }

        // The distance comes back as text, so a total of 9.0f becomes "9.0". Callers must check
        // for this marker before parsing.
        return "NO_PATH";
    }

    /**
     * Gets the all paths with maximum stops.
     * 
     * @param start
     *            the start
     * @param end
     *            the end
     * @param maxStops
     *            the max stops
     * @return the all paths with maximum stops
     */
    public List<Path> getAllPathsWithMaximumStops(final Node start,
                                                  final Node end,
                                                  final int maxStops)
    {
        // An unknown start or end gives an empty list rather than an exception.
        List<Path> allPath = new ArrayList<>();

        if (weightedGraph.doesNodeExist(start)
            && weightedGraph.doesNodeExist(end))
        {
            // The seed path holds only the start node and has length 0.
            Path start_end_path = new GraphPath();
            start_end_path.addNode(start);

            // collect all paths by brute force recursive method
            allPath = collectAllPathsBasedOnLength(
                    allPath, start_end_path, end, maxStops);
        }
        return allPath;
    }

    /**
     * Gets the all paths with exact stops.
     * 
     * @param start
     *            the start node of path
     * @param end
     *            the end node of path
     * @param stops
     *            the no of stops to be found
     * @return the all paths with exact stops
     */
    public List<Path> getAllPathsWithExactStops(final Node start,
                                                final Node end,
                                                final int stops)
    {
        List<Path> paths = getAllPathsWithMaximumStops(start, end, stops);
        // Exact matches are filtered from the full list up to the same bound, so this costs as
        // much as the maximum-stops search.
        return removeNonExactPaths(paths, stops);
    }

    /**
     * Removes the non exact paths.
     * 
     * @param paths
     *            the paths
     * @param stops
     *            the stops
     * @return the list
     */
    private List<Path> removeNonExactPaths(final List<Path> paths,
            final int stops)
    {
        Path len = null;
        // Walking from the end keeps removals from shifting entries not yet visited.
        for (int i = paths.size() - 1; i >= 0; i--)
        {
            len = paths.get(i);

            if (len.getLength() != stops)
            {
                // remove(Object) drops the first equal path, which may sit at another index. Equal
                // paths have equal lengths, so every mismatched length still goes.
                paths.remove(len);
            }
        }

        return paths;
    }

    /**
     * Gets the all paths with distance less than.
     * 
     * @param start
     *            the start node of path
     * @param end
     *            the end node of path
     * @param maxDistance
     *            the distance
     * @return the all paths with distance less than
     */
    public List<Path> getAllPathsWithDistanceLessThan(final Node start,
            final Node end, final int maxDistance)
    {
        List<Path> paths = new ArrayList<>();

        Path start_end_path;
        // add start node
        start_end_path = new GraphPath();
        // Unlike the maximum-stops search, start and end are not checked against the graph here.
        start_end_path.addNode(start);
        paths = collectAllPathsBasedOnDistance(
                paths, start_end_path, end, maxDistance);

        return paths;
    }

    /**
     * Gets the length of shortest distance route.
     * 
     * @param startNode
     *            the start node
     * @param endNode
     *            the end node
     * @return the length of shortest distance route
     */
    public int getLengthOfShortestDistanceRoute(final Node startNode,
            final Node endNode)
    {
        // Returns the edge count of the shortest path. When no path exists, the empty path gives
        // -1.
        return getShortestPathBetweenTwoNodes(startNode, endNode).getLength();
    }

    /**
     * Collect all paths through recursion.
     * 
     * @param allPath
     *            the all possible paths
     * @param parentPath
     *            the path so far computed and transformed for next iterations
     * @param end
     *            the end node of the path
     * @param maxLength
     *            the max length of the path as specified
     * @return the list of all possible paths
     */
    /*
     * Basically generating all permutations
     */
    private List<Path> collectAllPathsBasedOnLength(List<Path> allPath,
                                                    Path parentPath,
                                                    final Node end,
                                                    final int maxLength)
    {
        List<Node> traversalNodes;
        Node tailNode;
        GraphPath traversedPath;
        Node childNode;

        // continue to traverse if parent path is less than the target
        // stops
        if (parentPath.getLength() < maxLength)
        {
            // Paths may revisit nodes because only the edge count bounds the recursion. The number
            // of paths grows roughly as the branching factor to the power of maxLength.
            tailNode = parentPath.getLastNode();
            traversalNodes = weightedGraph.getAdjacentNodes(tailNode);
            traversedPath = null;

            for (int location = 0; location < traversalNodes.size(); location++)
            {
                childNode = traversalNodes.get(location);
                // Each branch works on its own copy, so sibling branches never share one node
                // list.
                traversedPath = (GraphPath) parentPath.clone();
                traversedPath.addNode(childNode);

                // A path that reaches the end is recorded but still extended, so paths that pass
                // through the end and return within the bound are collected too.
                if (childNode.equals(end))
                {
                    allPath.add(traversedPath);
                }

                allPath = collectAllPathsBasedOnLength(
                        allPath, traversedPath, end, maxLength);
            }
        }

        // With maxLength 0 or less the seed path is never extended, and the list comes back
        // unchanged.
        return allPath;
    }

    /**
     * Collect all path based on distance less than.
     * 
     * @param allPath
     *            the all path
     * @param parentPath
     *            the parent path
     * @param end
     *            the end
     * @param maxDistance
     *            the distance
     * @return the list
     */
    private List<Path> collectAllPathsBasedOnDistance(List<Path> allPath,
            Path parentPath, final Node end, final int maxDistance)
    {
        final Node tailNode = parentPath.getLastNode();
        final List<Node> traversalNodes = weightedGraph
                .getAdjacentNodes(tailNode);

        GraphPath traversedPath = null;
        Node childNode;
        // Distance so far plus the shortest remaining distance from the tail bounds every
        // completion from below. For example, 4 travelled plus 3 remaining against a limit of 10
        // gives 7, so the branch is explored. Each evaluation runs a full shortest-path search.
        final float distanceSweep = parentPath
                .getTotalDistance(weightedGraph)
                + getDistanceOfShortestPath(tailNode, end);

        // The comparison is strict, so a route exactly equal to maxDistance is never collected.
        if (distanceSweep < maxDistance)
        {
            // looking beyond adjacent node
            for (int i = 0; i < traversalNodes.size(); i++)
            {
                childNode = traversalNodes.get(i);
                traversedPath = (GraphPath) parentPath.clone();
                traversedPath.addNode(childNode);

                // The limit is checked again on the extended path because the bound above covers
                // only the parent.
                if (childNode.equals(end)
                        && traversedPath.getTotalDistance(weightedGraph) < maxDistance)
                {
                    allPath.add(traversedPath);
                }

                allPath = collectAllPathsBasedOnDistance(allPath,
                        traversedPath, end, maxDistance);
            }
        }

        return allPath;

    }

    /**
     * Gets the distance of shortest path.
     * 
     * @param source
     *            the source
     * @param end
     *            the end
     * @return the distance of shortest path
     */
    public float getDistanceOfShortestPath(final Node source, final Node end)
    {
        // An empty result path totals 0, so an unreachable end and an end equal to the source both
        // give 0.
        return getShortestPathBetweenTwoNodes(
                source, end).getTotalDistance(getWeightedGraph());
    }
}
