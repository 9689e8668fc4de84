/*
 * Electrical-tree node for a distribution device; during a rebuild it offers the electrical node
 * of each ElectricalPathableEntity child from the entity's class-filtered child lookup, and it
 * adds no highlighting of its own.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.nodes;

import java.util.Collection;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.catalogs.cableSystem.utils.ElectricalPathableEntity;

public class DistributionDeviceNode extends ElectricalNode
{
  public DistributionDeviceNode(TransformableEntity entity)
  {
    super(entity);
  }

  protected void getPossibleConnections(Collection<ElectricalNode> possibleConnections)
  {
    for (ElectricalPathableEntity child : (Collection<ElectricalPathableEntity>) entity.getChildrenByClass(ElectricalPathableEntity.class, false, true))
    {
      possibleConnections.add(child.getElectricalNode());
    }
  }
}
