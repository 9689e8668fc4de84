package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import java.util.Collection;

import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableSolver;

/**
 * An entity that supplies nodes and edges to the electrical graph. getOwnEdges gives its internal
 * edges, and getEdges gives the connector edges for the solver passed in.
 */
public interface ElectricalGraphContributor extends GraphContributor {

	public abstract Collection<ElectricalNode> getNodes();
	public abstract Collection<ElectricalGraphConnectorEdge> getEdges(BasicElectricalCableSolver bec);
	public abstract Collection<ElectricalGraphInternalEdge> getOwnEdges();
	public abstract ElectricalNode getLeftSideNode();
	public abstract ElectricalNode getRightSideNode();
	
	public void calculateGraphNodes();
	public boolean canSpawnEdgesAndNodes();
	
	// this method will validate that the object with this interface correctly
	// reflects what's in the path-finder.
	// classes that implement this should be able to automatically regenerate the graph on their own
	// without much trouble
	public void validateBasedOnGraph();
	public String getRequiredCableSolver();
	
	public boolean applicableToEuroUnionSolveType(String solveName);
}
