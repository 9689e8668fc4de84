/*
 * Represents a wall device box in the modular electrical intent layer as a power receiver.
 * Construction and cloning all defer to ModularPowerIntent. Its only behaviour of its own is
 * answering connection-point queries from the backing BasicDeviceBox.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicDeviceBox;

public class ModularWallBoxIntent extends ModularPowerIntent implements PowerReceiver
{
  public ModularWallBoxIntent(String id, TypeObject type)
  {
    super(id, type);
  }

  public ModularWallBoxIntent(String id, TypeObject type, OptionObject currentOption)
  {
    super(id, type, currentOption);
  }

  public ModularWallBoxIntent(String id, String name, TypeObject type, OptionObject currentOption)
  {
    super(id, name, type, currentOption);
  }

  public ModularWallBoxIntent(String id, String name, TypeObject type, OptionObject currentOption, Point3fWithUndo offset)
  {
    super(id, name, type, currentOption, offset);
  }

  public ModularWallBoxIntent buildClone(ModularWallBoxIntent clone)
  {
    super.buildClone(clone);
    
    return clone;
  }

  public ModularWallBoxIntent buildClone2(ModularWallBoxIntent clone)
  {
    super.buildClone2(clone);
    return clone;
  }
  
  public Object clone()
  {
    // Only the id, type and option go to the constructor; buildClone hands the new box to
    // ModularPowerIntent to copy the rest.
    return buildClone(new ModularWallBoxIntent(this.getId(), currentType, currentOption));
  }

  public EntityObject buildFrameClone(ModularWallBoxIntent frameClone, EntityObject sourceClone)
  {
    super.buildFrameClone(frameClone, sourceClone);
    return frameClone;
  }

  

  /**
   * The wire argument is ignored, because the device box picks its point from the aim point alone.
   * When the real entity is not a BasicDeviceBox, the result is null and callers must handle it.
   */
  public Point3f getConnectionPoint(Point3f aimPoint, BasicWireIntent newWire) {
      if(realEntity instanceof BasicDeviceBox)
        return ((BasicDeviceBox) realEntity).getConnectionPoint(aimPoint);
      return null; 
    }
  
}
