/*
 * Electrical-tree node for a device box. Its candidate connections are the electrical nodes of the
 * ElectricalPathableEntity children that the entity's class-filtered child lookup returns.
 * Highlighting passes the colour down to the child nodes and then shows or hides the box's own
 * highlighter.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.nodes;

import java.awt.Color;
import java.util.Collection;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.catalogs.cableSystem.utils.ElectricalPathableEntity;

public class DeviceBoxNode extends ElectricalNode
{
  public DeviceBoxNode(TransformableEntity entity)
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

  @Override
  public void highLightDevices(Color color)
  {
    super.highLightDevices(color);
    // A null colour hides the highlighter and leaves its last colour unchanged.
    entity.setHighlighterVisible(color != null);
    if (color != null)
    {
      entity.setPrimaryHighlighterColor(color);
    }
  }
}
