/*
 * Handles CAD events for entities that are moved as a whole. Each update first copies the CAD
 * selection state onto the entity. It then registers a move by the rounded difference between the
 * CAD position and the entity's current position. Subclasses supply the CAD position and
 * selection.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.commandwrapper.MoveCommandWrapper;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;

public abstract class AbstractPositionCadListener extends AbstractIceCadListener<TransformableEntity> {
  
  public AbstractPositionCadListener(CommandWrapperContainer commandWrapperContainer, TransformableEntity equipment) {
    super(commandWrapperContainer, equipment);
  }
  
  @Override
  protected void processUpdate() {
    boolean selected = getSelected();
    // Selection is set on the entity before the move is registered, so the entity carries the
    // current CAD selection when its command is queued.
    getSelectable().setSelected(selected);
    
    Point3f newCadPosition = getCadPosition();
    Point3f oldPosition = getSelectable().getIceCadPosition();
    
    IceCadCommandWrapper<?> command = getCommand(newCadPosition, oldPosition);
    
    // A command is registered even when the delta is zero.
    getCommandWrapperContainer().registerCommand(command, getSelectable());
  }

  protected IceCadCommandWrapper<?> getCommand(Point3f newCadPosition, Point3f oldPosition) {
    // Example: new (10,5,0) and old (8,5,0) give a move of (2,0,0) after rounding.
    Point3f delta = new Point3f(newCadPosition.x - oldPosition.x, newCadPosition.y - oldPosition.y, newCadPosition.z - oldPosition.z);
    
    return new MoveCommandWrapper(round(delta));
  }

  protected abstract Point3f getCadPosition();
}
