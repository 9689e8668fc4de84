package net.dalmedex.icecore.basemodule.baseclasses.electrical.path.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.dijkstra.graph.WeightedGraph;

/**
 * A single shared instance holds a WeightedGraph and a list of collected edges.
 */
public class GraphTest {
	private static GraphTest instance=null;
	
	private WeightedGraph cableDiagram=null;
	int numOfNodes= 1000;
	Solution sol=null;
	private Collection<ElectricalGraphEdge> allEdges = new Vector<ElectricalGraphEdge>();
	
	
	
	
	private GraphTest(int numOfNodes, Solution sol) {
		this.numOfNodes=numOfNodes;
		this.sol=sol;
		
		cableDiagram = new WeightedGraph(numOfNodes, "test");	
	}
	
	/**
	 * The only way to get a an instance of Graph Test
	 * 
	 * @param numOfNodes The number of nodes in the graph
	 * <br>If this is undetermined use 1000 as a default
	 * @param sol	solution we are working within
	 * 
	 * @return instance of GraphTest
	 */
	public static GraphTest getInstance(int numOfNodes, Solution sol){
		// The arguments are used only when no instance exists. Later calls return the existing
		// instance and ignore them.
		if(instance == null){
			instance = new GraphTest(numOfNodes, sol);
		}
		return instance;
	}
	
	/**
	 * Returns the current instance
	 * <br>use getInstance(int numOfNodes, Solution sol) to initialize instance
	 * 
	 * @return the current instance, or null if none has been created
	 */
	public static GraphTest getInstance() {
		return instance;
	}
	
	/**
	 * Reinitializes nodes and edges so we can start over with calculations
	 */
	public void resetGraph(){
		// This clears the shared instance, so the next getInstance(int, Solution) builds a new
		// one. On this object, printGraph then throws NullPointerException.
		cableDiagram = null;
		instance = null;
		allEdges.clear();
	}
	

	
	
	/**
	 * Prints graph data to System.out
	 */
	public void printGraph() {		
		cableDiagram.printGraph();
		
		Iterator<ElectricalGraphEdge> allEdges = this.allEdges.iterator();
		while(allEdges.hasNext()){
			ElectricalGraphEdge edge = allEdges.next();

			System.out.println(edge);
			
		}
	}
	
	/**
	 * Prints all the edges within the tree
	 */
	public void printAllEdges(){
		Iterator<ElectricalGraphEdge> allEdges = this.allEdges.iterator();
		while(allEdges.hasNext()){
			ElectricalGraphEdge edge = allEdges.next();

			System.out.println(edge);
			
		}
	}
	
	public void calculateGraph(){
	}
	
	/**
	 * @return all edges collected for this graph
	 */
	public Collection<ElectricalGraphEdge> getAllEdges(){
		// Returns the live collection, not a copy. Changes made by callers affect this graph.
		return allEdges;
	}

}
