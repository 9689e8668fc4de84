/*
 * Base class for CAD listeners, each tied to one selectable object and one command container. A
 * DELETE event registers a delete command for that object. Every other operation goes to the
 * subclass's processUpdate. Subclasses also share helpers that compute point deltas and round them
 * to three decimal places before building move commands.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.icecad.ice.commandwrapper.DeleteCommandWrapper;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;

/**
 * Base listener for all cad entity objects
 */
public abstract class AbstractIceCadListener<T extends Selectable> implements IceCadListener<T> {

  /**
   * This is the number of decimal places that round keeps on each coordinate.
   */
  private static final int POINT_PRECISION_DP = 3;

  private final CommandWrapperContainer commandWrapperContainer;
  private final T selectable;

  public AbstractIceCadListener(CommandWrapperContainer commandWrapperContainer, T selectable) {
    this.commandWrapperContainer = commandWrapperContainer;
    this.selectable = selectable;
  }

  @Override
  public void notifyCadEvent(Operation cadEvent) {
    // Only DELETE is handled here. Any other Operation value, including ones added later, goes to
    // processUpdate.
    if (Operation.DELETE.equals(cadEvent)) {
      commandWrapperContainer.registerCommand(new DeleteCommandWrapper(), selectable);
    } else {
      processUpdate();
    }
  }

  protected CommandWrapperContainer getCommandWrapperContainer() {
    return commandWrapperContainer;
  }

  protected T getSelectable() {
    return selectable;
  }

  protected abstract void processUpdate();

  protected abstract boolean getSelected();

  /**
   * Each coordinate is rounded on its own and a new Point3f is returned, so the input is left
   * unchanged.
   */
  protected Point3f round(Point3f input) {
    float xPrecise = MathUtilities.roundFloat(input.x, POINT_PRECISION_DP);
    float yPrecise = MathUtilities.roundFloat(input.y, POINT_PRECISION_DP);
    float zPrecise = MathUtilities.roundFloat(input.z, POINT_PRECISION_DP);
    Point3f output = new Point3f(xPrecise, yPrecise, zPrecise);
    return output;
  }

  /**
   * The delta is new minus old for each axis. For example, new (3,2,0) and old (1,2,0) give
   * (2,0,0).
   */
  protected Point3f calculateDelta(Point3f newPoint, Point3f oldPoint) {
    return new Point3f(newPoint.x - oldPoint.x, newPoint.y - oldPoint.y, newPoint.z - oldPoint.z);
  }

}
