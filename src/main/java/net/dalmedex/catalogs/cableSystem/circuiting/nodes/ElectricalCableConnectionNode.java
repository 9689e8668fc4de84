/*
 * Electrical-tree node for one end of a cable. During a rebuild it links the entity's transform
 * parent and its pathable children, adds the cable's node once, and leaves out the connection
 * paired with this end.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.nodes;

import java.util.Collection;

import javax.swing.tree.TreeNode;

import net.dalmedex.catalogs.cableSystem.CableConnection;
import net.dalmedex.catalogs.cableSystem.ElectricalCable;
import net.dalmedex.catalogs.cableSystem.ElectricalCableConnection;
import net.dalmedex.catalogs.cableSystem.utils.ElectricalPathableEntity;

public class ElectricalCableConnectionNode extends ElectricalNode
{
  /**
   * Holds the same object as the base-class entity under its concrete type, so the
   * connection-specific getters need no cast.
   */
  protected ElectricalCableConnection entity;

  public ElectricalCableConnectionNode(ElectricalCableConnection entity)
  {
    super(entity);
    this.entity = entity;
  }

  protected void getPossibleConnections(Collection<ElectricalNode> possibleConnections)
  {
    TreeNode transformParent = entity.getParent();
    if (transformParent instanceof ElectricalPathableEntity)
    {
      possibleConnections.add(((ElectricalPathableEntity) transformParent).getElectricalNode());
    }
    for (ElectricalPathableEntity child : (Collection<ElectricalPathableEntity>) entity.getChildrenByClass(ElectricalPathableEntity.class, false, true))
    {
      possibleConnections.add(child.getElectricalNode());
    }
    ElectricalCable cable = (ElectricalCable) entity.getCable();
    // The contains check stops the cable node from being listed twice when it already came in as
    // the parent or as a child.
    if (cable != null && !possibleConnections.contains(cable.getElectricalNode()))
    {
      possibleConnections.add(cable.getElectricalNode());
    }

    // The paired connection is dropped so the walk reaches it through the cable node instead of
    // directly; remove takes out only one occurrence.
    CableConnection connection = entity.getConnection();
    if (connection instanceof ElectricalPathableEntity)
    {
      possibleConnections.remove(((ElectricalPathableEntity) connection).getElectricalNode());
    }
  }
}
