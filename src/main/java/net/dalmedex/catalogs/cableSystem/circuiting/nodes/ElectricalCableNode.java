/*
 * Electrical-tree node for a cable. It connects to the cable connection that is its parent and to
 * that connection's paired end, so a rebuild passes through the cable between the two ends. When
 * highlighted, it recolours the cable's painter.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.nodes;

import java.awt.Color;
import java.util.Collection;

import net.dalmedex.catalogs.cableSystem.ElectricalCable;
import net.dalmedex.catalogs.cableSystem.ElectricalCableConnection;
import net.dalmedex.catalogs.cableSystem.utils.CablePainter;

public class ElectricalCableNode extends ElectricalNode
{
  protected ElectricalCable entity;

  public ElectricalCableNode(ElectricalCable entity)
  {
    super(entity);
    this.entity = entity;
  }

  protected void getPossibleConnections(Collection<ElectricalNode> possibleConnections)
  {
    // The cast requires the parent to be an ElectricalCableConnection or null; a cable with no
    // parent offers no connections.
    ElectricalCableConnection parentCableConnection = (ElectricalCableConnection) entity.getParent();
    if (parentCableConnection != null)
    {
      possibleConnections.add(parentCableConnection.getElectricalNode());
      ElectricalCableConnection otherParent = (ElectricalCableConnection) parentCableConnection.getConnection();
      if (otherParent != null)
      {
        possibleConnections.add(otherParent.getElectricalNode());
      }
    }
  }

  @Override
  public void highLightDevices(Color color)
  {
    super.highLightDevices(color);
    CablePainter cablePainter = entity.getCablePainter();
    // Cables without a painter are skipped, and a null colour is passed on to the painter
    // unchanged.
    if(cablePainter != null)
    {
      cablePainter.setLineColor(color);
    }
  }
}
