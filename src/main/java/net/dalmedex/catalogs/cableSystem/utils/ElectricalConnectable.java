package net.dalmedex.catalogs.cableSystem.utils;

import java.util.Vector;

/**
 * ElectricalConnectable: Extends ElectricalPathableEntity. Intended to be an entity that can be connected to another
 * ElectricalConnectable trough an ElectricalConnection.
 *
 */
public interface ElectricalConnectable extends ElectricalPathableEntity
{
    /**
     * Filters an vector of ElectricalPathableEntity removing all the entities that are part of the path between the source
     * and the target. Theoretically, we want to prevent cables from forming a parent truck. So we filter out any node in
     * our current tree.
     * If multiple nodes are available, then them we must sort them from closer to farther.
     * @param source : source
     * @param target object
     * @param electricalPathNodes : entities forming the path
     * @return ElectricalPathableEntity - the closes unconnected node between the start and end of the common part of the tree.
     */
    ElectricalPathableEntity findClosestTargetCloserToSource(ElectricalPathableEntity source, ElectricalPathableEntity target,Vector<ElectricalPathableEntity> electricalPathNodes);

    /**
     * Returns the number of available connections for this object
     * @return int > 0 for objects with available connections. <= 0 otherwise.
     */
    int numAvailableConnections();

}
