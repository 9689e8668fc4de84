package net.lanmerex.icebox.iceoutput.core;

/**
 * Applies extra output nodes into the output tree.
 */
public interface ExtraOutputNodeContributor
{
	// the name is anything that the contributor wants to associate with the nodes whose purpose is to enable things like layer filters
	public void addExtraOutputNodes(IceOutputNodeLayerWrapper layerWrapper, String contributorName);
}
