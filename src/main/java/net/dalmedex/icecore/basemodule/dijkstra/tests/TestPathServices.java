/*
 * Checks PathServices results on a five-node directed weighted graph. It covers the summed
 * distance of a given route, routes between two nodes with at most or exactly a number of stops,
 * the shortest route found by DijkstraEngine, and all routes under a distance bound. setUp builds
 * a new graph, engine and service for every test by overwriting the static fields. Distances come
 * back as Strings such as 9.0 or NO_PATH, and route lists as Paths whose toString joins node
 * names, so the assertions compare text. F is never added to the graph and no edge leads into A,
 * and the empty-result cases rely on both facts.
 */
package net.dalmedex.icecore.basemodule.dijkstra.tests;

import java.util.List;

import javax.vecmath.Point3f;

import junit.framework.TestCase;

import net.dalmedex.icecore.basemodule.dijkstra.engine.DijkstraEngine;
import net.dalmedex.icecore.basemodule.dijkstra.engine.PathServices;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Graph;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphEdge;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphNode;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphPath;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Path;
import net.dalmedex.icecore.basemodule.dijkstra.graph.WeightedGraph;

public class TestPathServices extends TestCase {

    private  GraphNode nA = new GraphNode("A", new Point3f());
    private  GraphNode nB = new GraphNode("B", new Point3f());
    private  GraphNode nC = new GraphNode("C", new Point3f());
    private  GraphNode nD = new GraphNode("D", new Point3f());
    private  GraphNode nE = new GraphNode("E", new Point3f());
    private  GraphNode nF = new GraphNode("F", new Point3f());

    /**
     * Static, yet reassigned in each setUp, so each test still works on its own graph.
     */
    private static  Graph weightedGraph;

    private static DijkstraEngine dijkstraEngine;
    private static PathServices pathServices;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        weightedGraph = new WeightedGraph(5, "test");

        // The engine and service are created on the empty graph before nodes and edges go in; the
        // assertions expect them to see the graph as it is filled in afterwards.
        dijkstraEngine = new DijkstraEngine(weightedGraph);
        pathServices = new PathServices(weightedGraph, dijkstraEngine);

        // add nodes to the graph
        // always add nodes first
        weightedGraph.addNode(nA);
        weightedGraph.addNode(nB);
        weightedGraph.addNode(nC);
        weightedGraph.addNode(nD);
        weightedGraph.addNode(nE);

        // now add the edges and their weight
        GraphEdge e0 = new GraphEdge(nA, nB, 5);
        GraphEdge e1 = new GraphEdge(nB, nC, 4);
        GraphEdge e2 = new GraphEdge(nC, nD, 8);
        GraphEdge e3 = new GraphEdge(nD, nC, 8);
        GraphEdge e4 = new GraphEdge(nD, nE, 6);
        GraphEdge e5 = new GraphEdge(nA, nD, 5);
        GraphEdge e6 = new GraphEdge(nC, nE, 2);
        GraphEdge e7 = new GraphEdge(nE, nB, 3);
        // C to D and D to C both weigh 8, forming the two-node cycle that the cyclic and
        // stop-count tests walk repeatedly.
        GraphEdge e8 = new GraphEdge(nA, nE, 7);

        // add the edges to the graph
        weightedGraph.addEdge(e0);
        weightedGraph.addEdge(e1);
        weightedGraph.addEdge(e2);
        weightedGraph.addEdge(e3);
        weightedGraph.addEdge(e4);
        weightedGraph.addEdge(e5);
        weightedGraph.addEdge(e6);
        weightedGraph.addEdge(e7);
        weightedGraph.addEdge(e8);
    }

    public void testDistanceOfPath() {
        System.out.println("------------------------------------- SOLUTIONS -------------------------------------------");

        Path path = new GraphPath();

        path.addNode(nA);
        path.addNode(nB);
        path.addNode(nC);
        String distance = pathServices.getPathDistance(path);
        // A to B 5 plus B to C 4 gives 9, returned as the float text 9.0.
        assertEquals(distance, "9.0");
        System.out.println("Output #1: " + distance);

        // output? 2
        Path path2 = new GraphPath();

        path2.addNode(nA);
        path2.addNode(nD);
        String result = pathServices.getPathDistance(path2);
        assertEquals(result, "5.0");
        System.out.println("Output #2: " + result);

        // output? 3
        Path path3 = new GraphPath();
        path3.addNode(nA);
        path3.addNode(nD);
        path3.addNode(nC);
        // A to D 5 plus D to C 8 gives 13.
        result = pathServices.getPathDistance(path3);
        assertEquals(result, "13.0");
        System.out.println("Output #3: " + result);

        // output? 4
        Path path4 = new GraphPath();
        path4.addNode(nA);
        path4.addNode(nE);
        path4.addNode(nB);
        path4.addNode(nC);
        path4.addNode(nD);
        // A to E 7, E to B 3, B to C 4 and C to D 8 sum to 22.
        result = pathServices.getPathDistance(path4);
        assertEquals(result, "22.0");
        System.out.println("Output #4: " + result);

        // output? 5
        Path path5 = new GraphPath();
        path5.addNode(nA);
        path5.addNode(nE);
        path5.addNode(nD);
        // There is no edge from E to D, only D to E, so the route breaks and NO_PATH is returned
        // instead of a number.
        result = pathServices.getPathDistance(path5);
        assertEquals(result, "NO_PATH");
        System.out.println("Output #5: " + result);
    }

    public void testDistanceOfCyclicPaths() {
        // testing cyclic paths
        Path path = new GraphPath();

        path.addNode(nA);
        path.addNode(nB);
        path.addNode(nC);
        path.addNode(nD);
        path.addNode(nC);

        // 5 + 4 + 8 + 8 = 25; revisiting C is allowed.
        assertEquals(pathServices.getPathDistance(path), "25.0");


        Path path2 = new GraphPath();

        path2.addNode(nC);
        path2.addNode(nD);
        path2.addNode(nC);
        path2.addNode(nD);
        path2.addNode(nC);
        path2.addNode(nD);

        // Five hops alternating between C and D, each weighing 8, give 40.
        assertEquals(pathServices.getPathDistance(path2), "40.0");
    }

    public void testUpToMaximumStops() {
        // output? 6
        List<Path> list = pathServices.getAllPathsWithMaximumStops(nC, nC, 3);
        // CDC takes two stops and CEBC three; every other loop from C needs more than three stops.
        assertEquals(list.size(), 2);
        assertEquals(list.toString(), "[CDC, CEBC]");
        System.out.println("Output #6: " + list.size());

        // Negative and zero limits both give an empty list.
        assertEquals(pathServices.getAllPathsWithMaximumStops(nC, nC, -1).size(), 0);
        assertEquals(pathServices.getAllPathsWithMaximumStops(nC, nC, 0).size(), 0);

        // Empty even with five stops because no edge enters A.
        assertEquals(pathServices.getAllPathsWithMaximumStops(nA, nA, 5).size(), 0);
    }

    public void testExactStops() {
        // output? 7
        List<Path> list2 = pathServices.getAllPathsWithExactStops(nA, nC, 4);

        // ABCDC, ADCDC and ADEBC each use exactly four edges, and the comparison also fixes the
        // order in which they are listed.
        assertEquals(list2.size(), 3);
        assertEquals(list2.toString(), "[ABCDC, ADCDC, ADEBC]");

        System.out.println("Output #7: " + list2.size());

        assertEquals(pathServices.getAllPathsWithExactStops(nA, nF, 4).size(), 0);
        // F is not in the graph and nothing reaches A, so both lists are empty.
        assertEquals(pathServices.getAllPathsWithExactStops(nB, nA, 4).size(), 0);

        assertEquals(pathServices.getAllPathsWithExactStops(nC, nC, -4).size(), 0);
        assertEquals(pathServices.getAllPathsWithExactStops(nC, nC, 0).size(), 0);
        assertEquals(pathServices.getAllPathsWithExactStops(nC, nC, 1).size(), 0);
        // C has no edge to itself, so one stop finds nothing, while two stops find only CDC.
        assertEquals(pathServices.getAllPathsWithExactStops(nC, nC, 2).size(), 1);
    }

    public void testShortestDistancePath() {
        // output? 8
        Path path8 = pathServices.getShortestPathBetweenTwoNodes(nA, nC);

        // ABC costs 9, less than ADC at 13 or AEBC at 14.
        assertEquals(path8.getTotalDistance(weightedGraph), 9f);
        assertEquals(path8.toString(), "ABC");

        System.out.println("Output #8: " + path8.getTotalDistance(weightedGraph));

        // A to itself, C to the unreachable A, and A to F outside the graph are all expected to
        // give a path whose total distance is 0.
        assertEquals(pathServices.getShortestPathBetweenTwoNodes(nA, nA).getTotalDistance(weightedGraph), 0f);
        assertEquals(pathServices.getShortestPathBetweenTwoNodes(nC, nA).getTotalDistance(weightedGraph), 0f);

        // output? 9
        Path path9 = pathServices.getShortestPathBetweenTwoNodes(nA, nC);

        // Asking again for the same pair is expected to give the same route and total, so the
        // earlier query must leave nothing behind that changes the answer.
        assertEquals(path9.getTotalDistance(weightedGraph), 9f);
        assertEquals(path9.toString(), "ABC");

        System.out.println("Output #9: " + path9.getTotalDistance(weightedGraph));

        assertEquals(pathServices.getShortestPathBetweenTwoNodes(nA, nF).getTotalDistance(weightedGraph), 0f);
    }

    public void testMaximumDistance() {
        // output? 10
        List<Path> list10 = pathServices.getAllPathsWithDistanceLessThan(nC, nC, 30);
        // The loops are CDC 16, CEBC 9 and their combinations CDEBC 21, CDCEBC 25, CEBCDC 25,
        // CEBCEBC 18 and CEBCEBCEBC 27, all under 30, while CDCDC at 32 is excluded.
        assertEquals(list10.size(), 7);
        assertEquals(list10.toString(), "[CDC, CDCEBC, CDEBC, CEBC, CEBCDC, CEBCEBC, CEBCEBCEBC]");

        System.out.println("Output #10: " + list10.size());


        assertEquals(pathServices.getAllPathsWithDistanceLessThan(nF, nC, 30).size(), 0);
        assertEquals(pathServices.getAllPathsWithDistanceLessThan(nA, nA, 30).size(), 0);

        // Bounds of -1 and 0 admit no route, since every edge weight in this graph is positive.
        assertEquals(pathServices.getAllPathsWithDistanceLessThan(nC, nC, -1).size(), 0);
        assertEquals(pathServices.getAllPathsWithDistanceLessThan(nC, nC, 0).size(), 0);

        System.out.println("------------------------------------- SOLUTIONS FOUND -------------------------------------");

    }

    public void testInstantiatePathServicesWithNull() {
        try {
            // Building the service with a null graph and engine is expected to throw
            // IllegalArgumentException before anything is assigned.
            pathServices = new PathServices(null, null);
            fail();
        } catch (IllegalArgumentException e){
                System.out.println(e);
        }
    }

    public void testDistanceOfNullPath() {
        try {
            // A null path is expected to throw IllegalArgumentException, so the assertNotSame is
            // never reached and fail() marks the case where no exception came.
            assertNotSame(pathServices.getPathDistance(null), null);
            fail();

        } catch (IllegalArgumentException e){
            System.out.println(e);
        }
    }

    public void testDistanceOfOneNodePath() {
        try {
            Path p = new GraphPath();

            p.addNode(nA);
            assertNotSame(pathServices.getPathDistance(null), null);
            fail();

        } catch (IllegalArgumentException e){
            System.out.println(e);
        }
    }

}
