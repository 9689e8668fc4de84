/*
 * Extends the weighted graph with its own list of electrical edges, so edges can be found by
 * endpoint, type or owning contributor, drawn in 3D, and torn down. addEdge records edges in that
 * list only while debug mode is on. Every lookup, drawing, entity collection and removal here
 * therefore sees only edges recorded that way, or added through the live collection from
 * getAllEdges. destroy releases nodes and edges and leaves the list null, so no other edge method
 * should be called afterwards. Cycle detection marks nodes with check bits and does not count a
 * loop back into a cable that has an infeed.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCable;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Edge;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphNode;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphPath;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Node;
import net.dalmedex.icecore.basemodule.dijkstra.graph.WeightedGraph;

import org.xith3d.scenegraph.Group;

public class ElectricalWeightedGraph extends WeightedGraph {
	/**
	 * Defaults to false, so addEdge records nothing in allEdges until setDebugMode(true) is
	 * called.
	 */
	private boolean IS_DEBUG_MODE = false;
	/**
	 * Source for every edge query, draw and removal in this class; it is set to null by destroy.
	 */
	private Collection<ElectricalGraphEdge> allEdges = new Vector<ElectricalGraphEdge> ();	
	/**
	 * Passed to each edge's draw3D; when it is null each edge picks its own default, which is
	 * yellow for vertical edges.
	 */
	public Color prefferedColor = null;
	
	public ElectricalWeightedGraph(int noOfNodes, String message) {
		super(noOfNodes, message);
	}
	
	/**
	 * Order matters: the nodes are destroyed and cleared first, then the sparse matrix is dropped,
	 * and finally each recorded edge is destroyed and the list is nulled.
	 */
	public void destroy() { 
		if (this.containerOfNodes!=null) {
			for (Node node : this.containerOfNodes) {
				if (node instanceof ElectricalGraphNode) {
					((ElectricalGraphNode)node).destroy();
				}
			}
			this.containerOfNodes.clear();
		}
		clearGraph(); 
		if (this.allEdges!=null) {
			for (ElectricalGraphEdge edge : this.allEdges) {
				edge.destroy();
			}
			this.allEdges.clear();
			this.allEdges = null;
		}
	}
	
	/**
	 * Drops only the inherited sparse matrix; the node container and edge list are left as they
	 * are.
	 */
	public void clearGraph() {
		this.sparseMatrix = null;
	}
	
	@Override
	public boolean addEdge(Edge e) {
		// Only edges the superclass accepts are recorded, and only ElectricalGraphEdge instances;
		// a non-electrical edge is still accepted but never recorded.
		if (super.addEdge(e)) {
			if (isDebugMode()) {	
				if (e instanceof ElectricalGraphEdge) {
					this.allEdges.add((ElectricalGraphEdge) e);	
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Each call returns a fresh Vector in allEdges order, so callers may change it without
	 * affecting the graph.
	 */
	public Collection<ElectricalGraphInternalEdge> getAllInternalEdges() {
		Collection<ElectricalGraphInternalEdge> internalEdges = new Vector<ElectricalGraphInternalEdge>();
		for (ElectricalGraphEdge edge : this.allEdges) {
			if (edge instanceof ElectricalGraphInternalEdge) {
				internalEdges.add((ElectricalGraphInternalEdge)edge);
			}
		}
		return internalEdges;
	}	
	
	public Collection<ElectricalGraphConnectorEdge> getAllConnectorEdges() {
		Collection<ElectricalGraphConnectorEdge> connectorEdges = new Vector<ElectricalGraphConnectorEdge>();		
		for (ElectricalGraphEdge edge : this.allEdges) {
			if (edge instanceof ElectricalGraphConnectorEdge) {
				connectorEdges.add((ElectricalGraphConnectorEdge)edge);
			}
		}
		return connectorEdges;
	}
	
	/**
	 * Vertical edges are also ElectricalGraphConnectorEdges, so they appear in
	 * getAllConnectorEdges as well.
	 */
	public Collection<ElectricalGraphVerticalEdge> getAllVerticalEdges() {
		Collection<ElectricalGraphVerticalEdge> verticalEdges = new Vector<ElectricalGraphVerticalEdge>();		
		for (ElectricalGraphEdge edge : this.allEdges) {
			if (edge instanceof ElectricalGraphVerticalEdge) {
				verticalEdges.add((ElectricalGraphVerticalEdge)edge);
			}
		}
		return verticalEdges;
	}
	
	/**
	 * Linear scan where the first matching edge wins. Each edge is tested forward first, then
	 * reversed if allowed, so a reversed match on an earlier edge beats a forward match on a later
	 * one. Returns null if no edge matches.
	 */
	public ElectricalGraphEdge getEdge(ElectricalGraphNode startNode, ElectricalGraphNode destinationNode, boolean canSearchBothDirections) {
		ElectricalGraphEdge edgeToFind = null;
		for (ElectricalGraphEdge edge : this.allEdges) {
			if (edge==null) {
				continue;
			}
			if (edge.getStartNode().equals(startNode) && edge.getDestinationNode().equals(destinationNode)) {
				edgeToFind = edge;
				break;
			} else if (canSearchBothDirections) { //if we can check both ways
				if (edge.getStartNode().equals(destinationNode) && edge.getDestinationNode().equals(startNode)) {
					edgeToFind = edge;
					break;
				}
				
			}
		}
		return edgeToFind;
	}
		
	/**
	 * Returns the first recorded (or, if isInternalEdge, internal) edge whose destination equals
	 * node, or null for a null node or no match.
	 */
	public ElectricalGraphEdge getEdgeThatEndsWith(ElectricalGraphNode node, boolean isInternalEdge) {
		ElectricalGraphEdge edgeToFind = null;
		if (node!=null) {
			ElectricalGraphContributor interNode = node.getEntity();
			
			Collection<? extends ElectricalGraphEdge> edges = this.allEdges;
			
			if (isInternalEdge) {
				edges = getAllInternalEdges();
			}
			
			for (ElectricalGraphEdge edge : edges) {
				if (edge==null) {
					continue;
				}
				if (edge.getDestinationNode() instanceof ElectricalGraphNode && edge.getDestinationNode().equals(node)) {
					ElectricalGraphContributor interEdge = ((ElectricalGraphNode)edge.getDestinationNode()).getEntity();

					// This is a reference comparison: the matched destination must also belong to
					// the very same contributor object as the given node.
					if (interNode == interEdge) {
						edgeToFind = edge;
						break;
					}
				}
			}
		}
		return edgeToFind;
	}
	
	public ElectricalGraphEdge getEdgeThatEndsWith(ElectricalGraphNode node) {
		return getEdgeThatEndsWith(node, false);
	}
	
	public ElectricalGraphEdge getEdgeThatStartsWith(ElectricalGraphNode node, boolean isInternalEdge) {
		ElectricalGraphEdge edgeToFind = null;
		if (node!=null) {
			ElectricalGraphContributor interNode = node.getEntity();
			
			Collection<? extends ElectricalGraphEdge> edges = this.allEdges;
			
			if (isInternalEdge) {
				edges = getAllInternalEdges();
			}
			
			for (ElectricalGraphEdge edge : edges) {
				if (edge==null) {
					continue;
				}
				if (edge.getStartNode() instanceof ElectricalGraphNode && edge.getStartNode().equals(node)) {
					ElectricalGraphContributor interEdge = ((ElectricalGraphNode)edge.getStartNode()).getEntity();

					if (interNode == interEdge) {
						edgeToFind = edge;
						break;
					}
				}
			}
		}
		return edgeToFind;
	}
	
	/**
	 * Used to step forward without going back: from B with the previous node A, an edge B→A is
	 * skipped and B→C is returned. A null endNodeToIgnore skips nothing.
	 */
	public ElectricalGraphEdge getEdgeThatStartWithAndDontEndWith(ElectricalGraphNode startNode, ElectricalGraphNode endNodeToIgnore) {
		ElectricalGraphEdge edgeToFind = null;
		if (startNode!=null) {
			ElectricalGraphContributor interNode = startNode.getEntity();
						
			for (ElectricalGraphEdge edge : this.allEdges) {
				if (edge==null) {
					continue;
				}
				if (edge.getStartNode() instanceof ElectricalGraphNode && edge.getStartNode().equals(startNode)) {
					
					ElectricalGraphContributor interEdge = ((ElectricalGraphNode)edge.getStartNode()).getEntity();
					
					if (edge.getDestinationNode().equals(endNodeToIgnore)) { //don't go back to the previous node
						continue;
					}

					if (interNode == interEdge) {
						edgeToFind = edge;
						break;
					}
				}
			}
		}
		return edgeToFind;
	}
	
	public ElectricalGraphEdge getEdgeThatStartsWith(ElectricalGraphNode node) {
		return getEdgeThatStartsWith(node, false);
	}
	
	/**
	 * Defaults to matching edges in either direction.
	 */
	public Collection<ElectricalGraphEdge> getEdges(GraphPath path) {
		return getEdges(path, true);
	}
	
	/** returns all the edges used in a graph path in the order that they appear with the Graph Path*/
	public Collection<ElectricalGraphEdge> getEdges(GraphPath path, boolean canSearchBackDirections) {
		Collection<ElectricalGraphEdge> edges = new Vector<ElectricalGraphEdge>();
		if (path!=null && !path.isPathEmpty()) {
			List<Node> allNodes = path.getAllNodes();
			// Pairs consecutive nodes, so a path A, B, C looks up (A,B) and then (B,C); the last
			// index has no successor and is skipped. Pairs with no recorded edge or with
			// non-electrical nodes are dropped, so the result can hold fewer than nodes-1 edges.
			for (int i=0; i<allNodes.size(); i++) {
				if (allNodes.size() > i+1) {
					Node startNode = allNodes.get(i);
					Node endNode= allNodes.get(i+1);
					
					if (startNode instanceof ElectricalGraphNode && endNode instanceof ElectricalGraphNode) {
						ElectricalGraphEdge edge = (getEdge((ElectricalGraphNode)startNode, (ElectricalGraphNode)endNode, canSearchBackDirections));
						if (edge!=null) {
							edges.add(edge);
						}	
					}
				}				
			}
		}
		return edges;
	}
	
	/**
	 * Looks at the neighbours of both ends of edge and, for each neighbour owned by contributor,
	 * adds the edge to every one of that neighbour's own neighbours. The result may hold
	 * duplicates, plus null entries wherever no recorded edge joins a pair. Every adjacent node
	 * must be an ElectricalGraphNode, or the cast throws.
	 */
	public Collection<ElectricalGraphEdge> getEdgesForContributor(ElectricalGraphContributor contributor, ElectricalGraphEdge edge) {
		Collection<ElectricalGraphEdge> relatedEdges = new Vector<ElectricalGraphEdge>();
		if (edge!=null && contributor!=null) {
			List<Node> startNodeAdjacentNodes = edge.getStartNode().getAdjacentNodes();
			List<Node> destinationNodeAdjacentNodes = edge.getDestinationNode().getAdjacentNodes();
			
			Vector<ElectricalGraphEdge> edgesToSee = new Vector<ElectricalGraphEdge>();

			for (Node node : startNodeAdjacentNodes) {
				if (((ElectricalGraphNode)node).getEntity().equals(contributor)) {
					for (Node tempNode : node.getAdjacentNodes()) {
						relatedEdges.add(getEdge((ElectricalGraphNode) node, (ElectricalGraphNode) tempNode, true));
					}
				}
			}
			
			for (Node node : destinationNodeAdjacentNodes) {
				if (((ElectricalGraphNode)node).getEntity().equals(contributor)) {
					for (Node tempNode : node.getAdjacentNodes()) {
						relatedEdges.add(getEdge((ElectricalGraphNode) node, (ElectricalGraphNode) tempNode, true));
					}
				}
			}
			
		}
		
		return relatedEdges;
	}
		
	/**
	 * Writes to standard error and needs both allEdges and containerOfNodes to be non-null.
	 */
	@Override
	public void printGraph() {		
		System.err.println("Number of Edges: " + this.allEdges.size());
		System.err.println("Number of Nodes: " + this.containerOfNodes.size());
		
		System.err.println();
		
		for (ElectricalGraphEdge edge : this.allEdges) {
			System.err.println(edge);
		}
		
		System.err.println();
		
		for (Node node : this.containerOfNodes) {
			System.err.println("Node: " + node);
			System.err.println("\tHas connection to: ");
			List<Node> adjacentNodes = node.getAdjacentNodes();
			for (Node adjacentNode : adjacentNodes) {
				System.err.println("\t" + adjacentNode);
			}
		}
	}	
	
	/**
	 * Returns the live collection, not a copy, so changes to it alter the graph; it is null after
	 * destroy.
	 */
	public Collection<ElectricalGraphEdge> getAllEdges() {
		return this.allEdges;
	}
	
	/**
	 * A shallow copy: the edge objects themselves are shared with the graph.
	 */
	public Collection<ElectricalGraphEdge> getCopyOfEdgesCollection(){
		Collection<ElectricalGraphEdge> nodes = new Vector<ElectricalGraphEdge>();
		for (ElectricalGraphEdge edge : this.allEdges) {
			nodes.add(edge);
		}
		return nodes;
	}
	
	/** in debug mode every added edge is also kept in the edge collection*/
	public boolean isDebugMode() {
		return this.IS_DEBUG_MODE;
	}
	
	/** in debug mode every added edge is also kept in the edge collection*/
	public void setDebugMode(boolean IS_DEBUG_MODE) {
		this.IS_DEBUG_MODE = IS_DEBUG_MODE;
	}
	
	/**
	 * The null check lets this run after destroy without failing.
	 */
	public void draw3D(Group rootNode, int layer) {
		Collection<ElectricalGraphEdge> allEdges = this.getAllEdges();
		if (allEdges!=null) {
			for (ElectricalGraphEdge edge : allEdges) {
				edge.draw3D(rootNode, layer, this.prefferedColor);
			}
		}
	}
	
	public void destroy3D() {
		if (this.allEdges!=null) { 
			for (ElectricalGraphEdge edge : this.allEdges) {
				edge.destroy3D();
			}
		}
	}
	
	public Color getPrefferedColor() {
		return this.prefferedColor;
	}
	
	public void setPrefferedColor(Color color) {
		this.prefferedColor = color;
	}
	
	/**
	 * Gathers the contributors at both ends of each recorded edge; an edge with any non-electrical
	 * endpoint adds neither end. Null contributors can be included.
	 */
	public Collection<ElectricalGraphContributor> getAllEntities() {
		Collection<ElectricalGraphContributor> entities = new NoDuplicateVector<ElectricalGraphContributor>();
		if (this.allEdges!=null) {
			for (ElectricalGraphEdge edge : this.allEdges) {				
				Node startNode = edge.getStartNode();
				Node destinationNode = edge.getDestinationNode();				
				if (startNode instanceof ElectricalGraphNode && destinationNode instanceof ElectricalGraphNode) {
					entities.add(((ElectricalGraphNode)startNode).getEntity());
					entities.add(((ElectricalGraphNode)destinationNode).getEntity());
				}
			}
		}		
		return entities;
	}
	
	/**
	 * Null contributors collected by getAllEntities are skipped here.
	 */
	public void validateBasedOnGraph() {
		Collection<ElectricalGraphContributor> entities = getAllEntities();
		for (ElectricalGraphContributor entity : entities) {
			if (entity!=null) {
				entity.validateBasedOnGraph();
			}
		}
	}
	
	/**
	 * Returns the graph's own instance that equals the given node (the first match), or null if
	 * there is none.
	 */
	public Node getEquivalentNode(Node node) {
		for (Node nodeToCheckAgainst : this.containerOfNodes) {
			if (nodeToCheckAgainst.equals(node)) {
				return nodeToCheckAgainst;
			}
		}
		return null;
	}
	
	/**
	 * Collects edges touching node at either end; the else-if means an edge from node to itself is
	 * added only once.
	 */
	public Vector<ElectricalGraphEdge> getAllEdgesFromNode(ElectricalGraphNode node) {
		Vector<ElectricalGraphEdge> edges = new Vector<ElectricalGraphEdge>();
		if (node!=null) {
			for (ElectricalGraphEdge edge : this.allEdges) {
				if (edge!=null) {
					if (edge.getDestinationNode() instanceof ElectricalGraphNode && edge.getStartNode() instanceof ElectricalGraphNode) {
						if (edge.getDestinationNode().equals(node)) {
							edges.add(edge);
						} else if (edge.getStartNode().equals(node)) {
							edges.add(edge);
						}
					}
				}
			}
		}
		return edges;
	}
	
	/**
	 * Only edges that start at node are kept, meaning those leaving it in the edge's stored
	 * direction.
	 */
	public Vector<ElectricalGraphEdge> getAllEdgesFromNodeWithCurrent(ElectricalGraphNode node) {
		Vector<ElectricalGraphEdge> edges = new Vector<ElectricalGraphEdge>();
		if (node!=null) {
			for (ElectricalGraphEdge edge : this.allEdges) {
				if (edge!=null) {
					if (edge.getDestinationNode() instanceof ElectricalGraphNode && edge.getStartNode() instanceof ElectricalGraphNode) {
						if (edge.getStartNode().equals(node)) { //if it starts with
							edges.add(edge);
						}
					}
				}
			}
		}
		return edges;
	}
	
	public Vector<ElectricalGraphConnectorEdge> getAllConnectorEdgesFromNode(ElectricalGraphNode node) {
		Vector<ElectricalGraphConnectorEdge> edges = new Vector<ElectricalGraphConnectorEdge>();
		if (node!=null) {
			for (ElectricalGraphEdge edge : getAllEdgesFromNode(node)) {
				if (edge instanceof ElectricalGraphConnectorEdge) {
					edges.add((ElectricalGraphConnectorEdge) edge);
				}
			}
		}
		return edges;
	}
	
	public Vector<ElectricalGraphConnectorEdge> getAllConnectorEdgesFromNodeWithCurrent(ElectricalGraphNode node) {
		Vector<ElectricalGraphConnectorEdge> edges = new Vector<ElectricalGraphConnectorEdge>();
		if (node!=null) {
			for (ElectricalGraphEdge edge : getAllEdgesFromNodeWithCurrent(node)) {
				if (edge instanceof ElectricalGraphConnectorEdge) {
					edges.add((ElectricalGraphConnectorEdge) edge);
				}
			}
		}
		return edges;
	}
	
	/** Removes an edge from the adjacent Nodes*/
	public boolean removeEdge(Edge edge) {
		if (edge!=null) {
			for (ElectricalGraphEdge tempEdge : this.allEdges) {
				if (tempEdge.equals(edge)) {
					tempEdge.getDestinationNode().getAdjacentNodes().remove(edge.getDestinationNode());
					tempEdge.getDestinationNode().getAdjacentNodes().remove(edge.getStartNode());
					
					tempEdge.getStartNode().getAdjacentNodes().remove(edge.getDestinationNode());
					tempEdge.getStartNode().getAdjacentNodes().remove(edge.getStartNode());
				}
			}
			this.allEdges.remove(edge);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean doesGraphContainCycle() {		
		// First resets every GraphNode's check bit to -1, then traverses from each node still
		// unvisited. Each traversal uses a new mark, starting at 1, which only increases after a
		// traversal that finds no loop.
		if (getContainerOfNodes().size() > 0) {
			for (Node iteratedNode : getContainerOfNodes()) {
				if (iteratedNode instanceof GraphNode) {
					((GraphNode)iteratedNode).setCheckBit(-1);
				}
			}
			
			int numberOfVisitedNodes = 1;
			ElectricalGraphContributor entityToCheck = null;
			for (Node iteratedNode : getContainerOfNodes()) { //for every node in the graph
				if (iteratedNode instanceof GraphNode) {
					// The cast assumes every GraphNode in this graph is also an
					// ElectricalGraphNode.
					entityToCheck = ((ElectricalGraphNode)iteratedNode).getEntity();
					if (((GraphNode)iteratedNode).getCheckBit() == -1) { //node is not visited
						if (traverseNodesLookingForLoop((GraphNode)iteratedNode, numberOfVisitedNodes, (EntityObject) entityToCheck)) {
							return true;
						} else {
							numberOfVisitedNodes++;
						}						
					}
				}
			}			
		}				
		return false;
	}
			
	@Override
	protected boolean traverseNodesLookingForLoop(GraphNode node, int visitedNum, EntityObject entityToCheck){
		if (node == null){
			return false;
		}
		
		if (node.getCheckBit() != visitedNum){
			node.setCheckBit(visitedNum);

			List<Node> list = node.getAdjacentNodes();
			Iterator<Node> i = list.iterator();
			while (i.hasNext()){
				Node listed = i.next();
				// A loop found through a neighbour owned by the starting entity is dropped when
				// that entity is a cable with an infeed. That return exits at once, so this node's
				// remaining neighbours are not explored.
				if (traverseNodesLookingForLoop((GraphNode) listed, visitedNum, entityToCheck)) { //if child found a loop issue...
					ElectricalGraphContributor entity = ((ElectricalGraphNode)listed).getEntity();
					if (entity!=null && entity.equals(entityToCheck)) {						
						if (entity instanceof BasicElectricalCable) {
							if (((BasicElectricalCable)entity).hasInfeed()) {
								return false; //we have an infeed - so we should start searching from infeed..
							}
						}
					}
					return true;
				}
			}			
			return false; //recursion is false.. since we got this far and found nothing
		}
		// Only reached when this node was already stamped during the current traversal.
		return true;
	}
	
    /**
     * visitedEdges is shared across all starting nodes, so an edge already explored from one start
     * is not walked again from a later one.
     */
    public List<ElectricalGraphEdge> findAllAdjacentEdgesFromNodes(List<Node> nodes, Class<?> ignoreClass) {
    	List<ElectricalGraphEdge> foundEdges = new ArrayList<ElectricalGraphEdge>();
    	List<ElectricalGraphEdge> visitedEdges = new ArrayList<ElectricalGraphEdge>();
    	
    	for(Node gNode : nodes) {
    		if(gNode instanceof ElectricalGraphNode) {
    			findAllAdjacentEdgesForNode(foundEdges, visitedEdges, gNode, ignoreClass);
    		}
    	}
    	return foundEdges;
    }
    
    // stops at the first edge of the given class reached from the current node
    private boolean findAllAdjacentEdgesForNode(List<ElectricalGraphEdge> foundEdges, List<ElectricalGraphEdge> visitedEdges, Node currentNode, Class ignoreClass) {
        ElectricalGraphEdge edge = null;

        // Looks only at the first recorded edge that starts at each neighbour. Edges whose exact
        // class equals ignoreClass are collected; subclasses do not match. A match anywhere below
        // ends the search from this node, including its remaining neighbours.
        for (Node neighborNode : currentNode.getAdjacentNodes()) {
        	if(neighborNode instanceof ElectricalGraphNode) {
        		edge = getEdgeThatStartsWith((ElectricalGraphNode)neighborNode);
        		if(edge != null) {
                    
                	if(edge.getClass().equals(ignoreClass)) {
                		// An already-found edge is not added again, but it still ends the search.
                		if(!foundEdges.contains(edge)) {
                			visitedEdges.add(edge);

                			foundEdges.add(edge);
                		}
                		return true;
            		} else {
            			// The visited check keeps the recursion from going round cycles forever.
            			if(!visitedEdges.contains(edge)) {
            				visitedEdges.add(edge);

		                	if(findAllAdjacentEdgesForNode(foundEdges, visitedEdges, neighborNode, ignoreClass))
		                		return true;
            			}
            		}
                }	
        	}
        }
        return false;
    }
}
