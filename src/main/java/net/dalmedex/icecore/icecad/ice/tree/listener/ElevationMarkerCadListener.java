/*
 * Moves an elevation marker in the plan when its block reference node moves in CAD. The listener
 * keeps the node's last known position. Each update registers a marker move by the change since
 * then, with height ignored, and then stores the new position. Copy, paste and the inherited move
 * command all return null here.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;

public class ElevationMarkerCadListener extends AbstractPositionCadListener {

  private final IceCadBlockRefNode refNode;
  private ElevationEntity elevation;
  /**
   * This is the baseline for the next delta. It starts at the node's position at construction and
   * advances after each update or call to update().
   */
  private Point3f oldPosition = new Point3f();

  public ElevationMarkerCadListener(CommandWrapperContainer commandWrapperContainer, ElevationEntity equipment, IceCadBlockRefNode blockRef) {
    super(commandWrapperContainer, equipment);
    this.refNode = blockRef;
    this.elevation = equipment;
    this.oldPosition = new Point3f(blockRef.getPosition());
  }

  @Override
  protected Point3f getCadPosition() {
    return refNode.getPosition();
  }

  @Override
  protected boolean getSelected() {
    return refNode.isSelected();
  }

  @Override
  protected void processUpdate() {
    // The position is copied so that later changes to the node's point cannot change the delta or
    // the stored baseline.
    Point3f cadPosition = new Point3f(getCadPosition());
    Point3f delta = new Point3f(cadPosition.x - oldPosition.x, cadPosition.y - oldPosition.y, cadPosition.z - oldPosition.z);
    // Z is zeroed so only horizontal movement reaches the marker. For example, a move from (0,0,0)
    // to (3,4,2) gives (3,4,0).
    delta.z = 0;
    getCommandWrapperContainer()
      .registerCommand(
        new MoveElevationMarkerCommandWrapper(elevation, new Point3f(delta)),
        getSelectable()
      );
    // The baseline advances only after the command is registered. Each delta therefore covers just
    // the movement since the last update.
    oldPosition = new Point3f(cadPosition);
  }

  @Override
  protected IceCadCommandWrapper<?> getCommand(Point3f newCadPosition, Point3f oldPosition) {
    return null;
  }

  @Override
  public IceCadCommandWrapper<?> getCopyCommand(EntityObject copy, IceCadEntity original) {
    return null;
  }

  @Override
  public Point3f getPasteDelta(EntityObject copy, IceCadEntity original) {
    return null;
  }

  /**
   * Resets the baseline to the node's current position without registering a command, so the next
   * update measures from here.
   */
  public void update() {
    oldPosition = new Point3f(refNode.getPosition());

  }

}
