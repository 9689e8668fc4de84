/*
 * Stores a directed weighted graph of at most maxCountOfNodes nodes: the node set records
 * membership, and a square sparse matrix holds edge weights, indexed by the number each node
 * receives when it is added. addNode must come before addEdge for both endpoints, because addEdge
 * reads each endpoint's per-graph index and writes the weight into that matrix cell. addEdge also
 * records the destination in the start node's adjacency list, which getAdjacentNodes and the cycle
 * search walk. The reset methods clear per-node settled flags and distances so a shortest-path run
 * can start fresh.
 */
package net.dalmedex.icecore.basemodule.dijkstra.graph;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lanmerex.icelib.main.EntityObject;

import no.uib.cipr.matrix.sparse.FlexCompRowMatrix;

/**
 * Represents graph object, which allows to create a graph or a matrix of nodes and edges
 *
 */
public class WeightedGraph implements Graph {

    /**
     * Name given at construction, kept only for identification through getName.
     */
    final String name;
    public final String getName (){
        return this.name;
    }

    /**
     * Next matrix index to hand out; it only grows, so nodes get 0, 1, 2… in the order they are
     * added.
     */
    protected int index = 0;
    protected Set<Node> containerOfNodes = null;
    /**
     * maxCountOfNodes by maxCountOfNodes weights; cell (i, j) holds the weight of the edge from
     * the node with index i to the node with index j, and 0 means no edge.
     */
    protected FlexCompRowMatrix sparseMatrix;
    protected int maxCountOfNodes = 0;

    /**
     * Rejects zero or negative sizes because the matrix dimensions come from this count.
     */
    public WeightedGraph(int maxCountOfNodes, String name) {
        if (maxCountOfNodes <= 0) {
            throw new IllegalArgumentException("WeightedGraph [WeightedGraph()]  Count must be greater than 0");
        }

        this.maxCountOfNodes = maxCountOfNodes;
        this.containerOfNodes = new HashSet<Node>();
        this.sparseMatrix = new FlexCompRowMatrix(maxCountOfNodes, maxCountOfNodes);
        this.name = name;
    }

    public boolean addNode(Node node) {

		if (node == null) {
			throw new IllegalArgumentException("WeightedGraph [addNode()] Cant add null node");
		}

        // A node already registered with this graph, or equal to one in the set, is ignored and
        // keeps its first index.
        if(node.isAddedToGraph(this) || containerOfNodes.contains(node)) // dont do anything if the node already exists
            return false;

        // With a limit of 5, the fifth node gets index 4 and a sixth throws, so every index stays
        // inside the matrix.
        if (containerOfNodes.size() == maxCountOfNodes)
            throw new IllegalArgumentException("WeightedGraph [addNode()] Cant add node, Maximum limit reached");

        containerOfNodes.add(node);

		// The node keeps its index for this graph, so one node can carry different indices in
		// different graphs.
		node.setAddedToGraph(this, index++);

        return true;
    }

    public boolean addEdge(Edge edge) {

		if (edge == null) {
			throw new IllegalArgumentException("WeightedGraph [addEdge()] Cant add null edge");
		}

        // dont ad the edge if it already exists
        if (doesEdgeExist(edge))
    	    return false;

        // An endpoint not added to this graph yields -1; doesEdgeExist above has already returned
        // false in that case.
        int indexOfSource = edge.getStartNode().getGraphIndex(this);
        int indexOfDestination = edge.getDestinationNode().getGraphIndex(this);


        // The adjacency list is kept free of duplicates; traversals read neighbours from here, not
        // from the matrix.
        if (!edge.getStartNode().getAdjacentNodes().contains(edge.getDestinationNode())){
            edge.getStartNode().addAdjacentNode(edge.getDestinationNode());
        }

        // The matrix add sums with the existing cell, so the duplicate check above keeps one cell
        // from collecting two weights.
        sparseMatrix.add(indexOfSource, indexOfDestination, edge.getWeight());

        return true;
    }

    public float getEdgeWeight(Node source, Node destination) {

        int indexOfSource = source.getGraphIndex(this);
        int indexOfDestination = destination.getGraphIndex(this);

		// Returns 0 both for nodes outside the graph and for pairs with no edge, so 0 cannot tell
		// the two apart.
		return (indexOfSource == -1 || indexOfDestination == -1) ? 0 :
									getSparseMatrixValue(indexOfSource, indexOfDestination);
    }

    public boolean doesNodeExist(Node node) {
		if (node == null) {
			throw new IllegalArgumentException("WeightedGraph [doesNodeExist()] Cant find null node");
		}
        return containerOfNodes.contains(node);
    }

    public boolean doesEdgeExist(Edge edge) {
		if (edge == null) {
			throw new IllegalArgumentException("WeightedGraph [doesEdgeExist()] Cant find null edge");
		}
        int indexOfSource = edge.getStartNode().getGraphIndex(this);
        int indexOfDestination = edge.getDestinationNode().getGraphIndex(this);
		
		// Presence means a positive weight in the cell, so a zero weight would read as no edge.
		return (indexOfSource == -1 || indexOfDestination == -1) ? false :
									getSparseMatrixValue(indexOfSource, indexOfDestination) > 0;
    }

    public List<Node> getAdjacentNodes(Node node) {
		if (node == null) {
			throw new IllegalArgumentException("WeightedGraph [getAdjacentNodes()] Cant get adjacent nodes for a null node");
		}
        // Answers from the node's own list, so the result does not depend on whether the node is
        // in this graph.
        return node.getAdjacentNodes();
    }

    public int getCountOfNodes() {
        return containerOfNodes.size();
    }

    /**
     * Scans the top-left square of size getCountOfNodes, which covers every index handed out; 3
     * nodes means 9 cells checked.
     */
    public int getCountOfEdges() {
        int totalCountOfEdges = 0;
        int totalCount = getCountOfNodes();

        for (int i = 0; i < totalCount; i++) {
            for (int j = 0; j < totalCount; j++) {

                float value = getSparseMatrixValue(i, j);

                if (value > 0) {
                    totalCountOfEdges++;
                }
            }
        }
        return totalCountOfEdges;
    }

    public int getMaxCountOfNodes() {
        return maxCountOfNodes;
    }

    /**
     * Clears the settled flag on every node in the set.
     */
    public void resetSettledNodes() {

        for(Node n : containerOfNodes) {
            n.setSettled(false);
        }
    }

    /**
     * Float.MAX_VALUE stands for unreached, so any real path distance compares smaller.
     */
    public void resetShortestDistances() {

        for(Node n : containerOfNodes) {
            n.setShortestDistanceFromStart(Float.MAX_VALUE);
        }
    }

    /**
     * Returns the live matrix itself, so changes made through it change this graph.
     */
    public FlexCompRowMatrix getWeightedGraph() {
        return sparseMatrix;
    }

    public void printGraph() {
        for (int i =0; i < getCountOfNodes(); i ++) {
            for (int j =0; j < getCountOfNodes(); j ++) {
                System.out.println(getSparseMatrixValue(i, j));
            }
            System.out.println("/n");
        }
    }

    /**
     * Return a container that holds all the nodes in this graph
     * @return the set which holds all nodes in this graph
     */
    public Set<Node> getContainerOfNodes() {
        // The live set is returned, so adding to it directly skips the index assignment done by
        // addNode.
        return containerOfNodes;
    }

    /**
     * Only GraphNode instances take part, because the check bit lives on that type.
     */
    public boolean doesGraphContainCycle() {
        int currentCheckValue = 1;
        EntityObject cycleObject = null;

        // reset check bits, prepare to go loop hunting
        if (getContainerOfNodes().size() > 0) {
            // -1 marks a node no traversal has reached yet.
            for (Node node : getContainerOfNodes()) {
                if (node instanceof GraphNode) {
                    ((GraphNode) node).setCheckBit(-1);
                }
            }

            // Each unreached node starts a new traversal with its own check value (1, 2, 3…), so
            // marks left by earlier traversals are never mistaken for the current path.
            for (Node cycleStartNode : getContainerOfNodes()) {
                if (cycleStartNode instanceof GraphNode) {
                    if (((GraphNode)cycleStartNode).getCheckBit() == -1) {
                        if (traverseNodesLookingForLoop((GraphNode)cycleStartNode, currentCheckValue, cycleObject)) {
                            return true;
                        }
                        currentCheckValue ++;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Recursive, traverse the whole shebang looking for nodes with the
     * current checkvalue. if found, return true
     * @param node - node to start at, change check bit
     * @param checkValue - check value we're looking for
     * @param cycleObject - field to change
     * @return true if it found a matching checkBit, false otherwise
     */
    protected boolean traverseNodesLookingForLoop(GraphNode node, int checkValue, EntityObject cycleObject) {
        if (node == null) {
            return false;
        }
        // True as soon as this traversal reaches a node still on its current path; 0 marks a
        // node whose descendants are already fully explored.
        if (node.getCheckBit() == checkValue) {
            return true;
        } else if (node.getCheckBit() == 0) {
            return false;
        } else {
            // Marks the node as on the current path before visiting its neighbours, so reaching it
            // again from below reports a cycle.
            node.setCheckBit(checkValue);
            for (Node nextNode : node.getAdjacentNodes()) {
                if (traverseNodesLookingForLoop((GraphNode)nextNode, checkValue, cycleObject)) {
                    return true;
                }
            }
            // After all neighbours come back clean, 0 records that no cycle passes through this
            // node, so later traversals stop here.
            node.setCheckBit(0);
        }
        return false;
    }

	/**
	 * An index of -1 reads as weight 0 instead of being passed to the matrix; the matrix's double
	 * value is narrowed to float.
	 */
	private float getSparseMatrixValue(int x, int y) {
		float weight = 0;
		if(x != -1 && y != -1) {
			weight = (float) sparseMatrix.get(x, y);
		}
		return weight;
	}

}
