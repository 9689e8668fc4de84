/*
 * Electrical-tree node for an outlet; its only candidate connection is the device box that the
 * entity's getParent returns for a DeviceBoxFilter, and without one it offers none.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.nodes;

import java.util.Collection;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.catalogs.cableSystem.DeviceBox;
import net.dalmedex.catalogs.cableSystem.DeviceBoxFilter;

public class OutletNode extends ElectricalNode
{
  public OutletNode(TransformableEntity entity)
  {
    super(entity);
  }

  protected void getPossibleConnections(Collection<ElectricalNode> possibleConnections)
  {
    DeviceBox deviceBox = entity.getParent(new DeviceBoxFilter());
    if(deviceBox != null)
    {
      possibleConnections.add(deviceBox.getElectricalNode());
    }
  }}
