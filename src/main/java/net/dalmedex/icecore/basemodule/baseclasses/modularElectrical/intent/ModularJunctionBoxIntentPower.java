package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicDeviceBox;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicElectricalEntity;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicSplitter;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.ZoneIntent;

/**
 * Power intent that acts as both a provider and a zone intent. ModularPowerIntent.updateZone and
 * destroy file it in a zone's splitter list, not its receiver list. getZoneBoxes also counts it.
 */
public class ModularJunctionBoxIntentPower extends ModularPowerIntent implements PowerProvider, ZoneIntent
{

  public ModularJunctionBoxIntentPower(String id, TypeObject type)
  {
    super(id, type);
  }// end ModularJunctionBoxIntentPower(...)

  public ModularJunctionBoxIntentPower(String id, TypeObject type, OptionObject option)
  {
    super(id, type, option);
  }// end ModularJunctionBoxIntentPower(...)

  public ModularJunctionBoxIntentPower(String id, String name, TypeObject type, OptionObject option)
  {
    super(id, name, type, option);
  }// end ModularJunctionBoxIntentPower(...)

  public ModularJunctionBoxIntentPower(String id, String name, TypeObject type, OptionObject option,
      Point3fWithUndo location)
  {
    super(id, name, type, option, location);
  }// end ModularJunctionBoxIntentPower(...)

  public ModularJunctionBoxIntentPower buildClone(ModularJunctionBoxIntentPower clone)
  {
    super.buildClone(clone);
    return clone;
  }// end buildClone(...)

  public ModularJunctionBoxIntentPower buildClone2(ModularJunctionBoxIntentPower clone)
  {
    super.buildClone2(clone);
    return clone;
  }// end buildClone2(...)

  @Override
  public Object clone()
  {
    return buildClone(new ModularJunctionBoxIntentPower(getId(), currentType, currentOption));
  }// end clone(...)

  public EntityObject buildFrameClone(ModularJunctionBoxIntentPower entity, EntityObject parent)
  {
    super.buildFrameClone(entity, parent);
    return entity;
  }// end buildFrameClone(...)

  /**
   * Returns the connection point of the real entity for the given wire intent.
   * 
   * @param from
   * @param wire
   * @return the connection point, or null if the real entity is neither a device box nor a splitter
   */
  @Override
  public Point3f getConnectionPoint(Point3f from, BasicWireIntent wire)
  {
    // A splitter's connection point also depends on the wire, while a device box uses only the
    // from point.
    if (realEntity instanceof BasicDeviceBox)
    {
      return ((BasicDeviceBox) realEntity).getConnectionPoint(from);
    }// end if(...)
    else if (realEntity instanceof BasicSplitter)
    {
      return ((BasicSplitter) realEntity).getConnectionPoint(from, wire);
    }// end else if(...)

    return null;
  }// end getConnectionPoint(...)

  @Override
  public void solve()
  {
    // super.solve runs before the real entity is filled in. On a first solve it can therefore
    // still see a null realEntity.
    super.solve();
    validateRealEntity();
  }// end solve(...)

  protected void validateRealEntity()
  {
    // A real entity that is already set is never replaced. The parent is used only while none is
    // set.
    if ((realEntity == null) && (getParent() instanceof PowerIntentinator))
    {
      realEntity = (PowerIntentinator) getParent();
    }// end if(...)
  }// end validateRealEntity(...)

  @Override
  public int getMaxWhips()
  {
    // The limit comes from the nearest BasicElectricalEntity ancestor. It is 1 when there is no
    // such ancestor.
    BasicElectricalEntity entity = getParent(BasicElectricalEntity.class);
    if (entity != null)
    {
      return entity.GetMaxNumberOfConnections();
    }// end if(...)

    return 1;
  }// end getMaxWhips(...)

  @Override
  public boolean connectsToCeiling()
  {
    // Ceiling and floor are exclusive here. Exactly one of connectsToCeiling and connectsToFloor
    // is true.
    return isOnCeiling();
  }// end connectsToCeiling(...)

  @Override
  public boolean connectsToFloor()
  {
    return !isOnCeiling();
  }// end connectsToFloor(...)

}
