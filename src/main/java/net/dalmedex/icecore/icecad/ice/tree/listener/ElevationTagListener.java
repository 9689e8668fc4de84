/*
 * Turns CAD updates of an elevation tag's text node into a tag move command on the tagged entity.
 * Only UPDATE events register anything. Each one registers an inner wrapper that, when later asked
 * for its command, pairs the tag's position at construction with its position at that moment. The
 * other values come from the elevation context in the base class.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.ElevationTagMoveCommand;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;
import net.dalmedex.icecore.icecad.ice.util.IceCadCommandStage;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;

public class ElevationTagListener extends AbstractElevationTagListener implements IceCadListener<TransformableEntity> {
  
  private final CommandWrapperContainer commandWrapperContainer;
  private final IceCadMTextNode tag;
  /**
   * The position is captured once at construction and never changed. Every command measures from
   * this point, not from the last update.
   */
  private final Point3f oldPoint;
  
  public ElevationTagListener(CommandWrapperContainer commandWrapperContainer, IceCadMTextNode tag, Matrix4f elevationOwnerMatrix, int side, TransformableEntity entity, Point3f offsetPoint) {
    super(elevationOwnerMatrix, side, entity, offsetPoint);
    this.commandWrapperContainer = commandWrapperContainer;
    this.tag = tag;
    oldPoint = new Point3f(tag.getPosition());
  }
  
  @Override
  public IceCadCommandWrapper<?> getCopyCommand(EntityObject copy, IceCadEntity original) {
    return null;
  }
  
  @Override
  public Point3f getPasteDelta(EntityObject copy, IceCadEntity original) {
    return null;
  }
  
  @Override
  public void notifyCadEvent(Operation cadEvent) {
    // DELETE and all other operations are ignored. The tagged entity, not the tag node, is the key
    // the command is registered against.
    if (Operation.UPDATE.equals(cadEvent)) {
      commandWrapperContainer.registerCommand(new Wrapper(), getEntity());
    }
  }
  
  private class Wrapper implements IceCadCommandWrapper<ElevationTagMoveCommand> {
    
    @Override
    public ElevationTagMoveCommand getCommand(Solution processingSolution) {
      // The tag position is read when the command is built, not when the event arrived. It
      // therefore shows where the tag is when processing runs.
      Point3f newPoint = tag.getPosition();
      return new ElevationTagMoveCommand(getEntity(), getElevationOwnerMatrix(), getSide(), getOffsetPoint(), oldPoint, newPoint);
    }
    
    /**
     * Every Wrapper equals every other Wrapper and all share hash 7, so any equality-based
     * collection treats them as one entry.
     */
    @Override
    public boolean equals(Object obj) {
      boolean isEqual = false;
      
      if (obj != null && obj instanceof Wrapper) {
        isEqual = true;
      }
      
      return isEqual;
    }
    
    @Override
    public int hashCode() {
      return 7;
    }
    
    /**
     * The wrapper is always assigned command stage TWO.
     */
    @Override
    public IceCadCommandStage getCommandStage() {
      return IceCadCommandStage.TWO;
    }
  }
}
