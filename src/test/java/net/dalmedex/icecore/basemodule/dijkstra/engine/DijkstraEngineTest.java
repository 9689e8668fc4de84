package net.dalmedex.icecore.basemodule.dijkstra.engine;

import static org.junit.Assert.assertEquals;

import javax.vecmath.Point3f;

import org.junit.Test;

import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphEdge;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphNode;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphPath;
import net.dalmedex.icecore.basemodule.dijkstra.graph.WeightedGraph;

/**
 * A start S feeds a chain of junctions J1..J4; each outlet O1..O4 is reached from S and, more
 * cheaply each time, from every junction, so the outlets are queued five times each. The
 * destination D hangs off O1.
 */
public class DijkstraEngineTest {

	@Test
	public void aDestinationBehindNodesQueuedManyTimesIsReached() {
		WeightedGraph graph = new WeightedGraph(10, "trunk");
		GraphNode start = new GraphNode("S", new Point3f());
		GraphNode end = new GraphNode("D", new Point3f());
		GraphNode[] junctions = new GraphNode[4];
		GraphNode[] outlets = new GraphNode[4];
		graph.addNode(start);
		for (int i = 0; i < 4; i++) {
			junctions[i] = new GraphNode("J" + (i + 1), new Point3f());
			outlets[i] = new GraphNode("O" + (i + 1), new Point3f());
			graph.addNode(junctions[i]);
			graph.addNode(outlets[i]);
		}
		graph.addNode(end);
		for (int j = 0; j < 4; j++) {
			graph.addEdge(new GraphEdge(j == 0 ? start : junctions[j - 1], junctions[j], 1));
		}
		for (int i = 0; i < 4; i++) {
			graph.addEdge(new GraphEdge(start, outlets[i], 20));
			for (int j = 0; j < 4; j++) {
				// through junction j + 1 the outlet is 20 - 2 * (j + 1) from S, less each time
				graph.addEdge(new GraphEdge(junctions[j], outlets[i], 20 - 3 * (j + 1)));
			}
		}
		graph.addEdge(new GraphEdge(outlets[0], end, 10));

		GraphPath path = new DijkstraEngine(graph).getShortestPathBetween(start, end);

		assertEquals("SJ1J2J3J4O1D", path.toString());
		assertEquals(22f, path.getTotalDistance(graph), 0f);
	}
}
