/*
 * Contract for anything that supplies a collection of graph nodes.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import java.util.Collection;

import net.dalmedex.icecore.basemodule.dijkstra.graph.Node;

public interface GraphContributor {
    public Collection<? extends Node> getNodes();
}
