/*
 * Connects a block reference node in CAD to its transformable entity. Position and selection are
 * read from the node. Copying yields a move between the original node's position and the copy's
 * position. Copies that strip their children yield no command.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;

public class BlockRefCadListener extends AbstractPositionCadListener {

  private final IceCadBlockRefNode blockRefNode;
  
  public BlockRefCadListener(CommandWrapperContainer commandWrapperContainer, TransformableEntity equipment, IceCadBlockRefNode blockRefNode) {
    super(commandWrapperContainer, equipment);
    this.blockRefNode = blockRefNode;
  }

  @Override
  protected Point3f getCadPosition() {
    return blockRefNode.getPosition();
  }

  @Override
  protected boolean getSelected() {
    return blockRefNode.isSelected();
  }

  /**
   * The original position goes in as the first argument, so the move is the original node's
   * position minus the copy's position.
   */
  @Override
  public IceCadCommandWrapper<?> getCopyCommand(EntityObject copy, IceCadEntity original) {
    Point3f oldPosition = ((IceCadBlockRefNode) original).getPosition();
    Point3f newPosition = new Point3f(((TransformableEntity) copy).getIceCadPosition());
    
    // Both positions are read before this check, but a copy that strips its children returns null,
    // and no move is produced.
    if(copy.stripTheChildren()){
      return null;
    }
    
    return getCommand(oldPosition, newPosition);
  }
  
  @Override
  public Point3f getPasteDelta(EntityObject copy, IceCadEntity original) {
    // Only block reference nodes carry the position this needs, so any other node type is rejected
    // with its class name in the message.
    if (!(original instanceof IceCadBlockRefNode)) {
      throw new IllegalArgumentException("Cannot calculate delta from non IceCadBlockRefNode: " + original.getClass().getSimpleName());
    }
    final Point3f oldPoint = ((IceCadBlockRefNode) original).getPosition();
    final Point3f newPoint = ((TransformableEntity) copy).getIceCadPosition();
    // The result is the original position minus the copy's position. For example, an original at
    // (5,0,0) and a copy at (2,0,0) give (3,0,0).
    return calculateDelta(oldPoint, newPoint);
  }

}
