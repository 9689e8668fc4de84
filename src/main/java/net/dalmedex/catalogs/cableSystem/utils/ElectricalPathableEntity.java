package net.dalmedex.catalogs.cableSystem.utils;

import java.util.HashSet;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.ElectricalNode;

/**
 * ElectricalPathableEntity: Entity that is part of an electrical system or connection. That is power bases and clustes,
 * and any other point nodes  (such as light fixture or stand-off ) that need to be connected to the electricity system.
 *
 */
public interface ElectricalPathableEntity
{
    /**
     * @return ElectricalNode of the entity
     */
    ElectricalNode getElectricalNode();

    boolean isShooter();

    /**
     * The caller passes the entities already visited in the current walk. The set is a HashSet, so
     * whether an entity counts as visited depends on the implementors' equals and hashCode.
     */
    boolean isTarget(HashSet<ElectricalPathableEntity> visitedNodes);

    /**
     * Method used to determine if the object/instance is fully connected that is, if all of it's connection points have at lest one
     * connection object
     * @return true if fully connected.
     */
    boolean isFullyConnected();

    /**
     * Method used to determine if the object trat implements this interface is connected.
     * @return true - if connected. False if not.
     */
    boolean isConnected();

    /**
     * Adds an entity and all it's children to the Electrical tree created by an electrical path tracer operation.
     * @param entity
     */
    void addToTree(EntityObject entity);

    /**
     * Validate children. This method is called by the tree object to which the path nodes to which the current instance belong to.
     * after all the entities that are part of the graph have been created.    At this point the parent tree knows all the children it
     * may not be available due to the sequential nature of the graph creation.
     */
    void validateChildTypes();

    /**
     * Returns an Absolute position (in WS) of the base of the electrical path node.
     * @return Point3f representing the position
     */
    Point3f getBasePointWorldSpace();

    boolean wireToSlab();

    boolean wireToDeck();

}
