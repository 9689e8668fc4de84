/*
 * Turns CAD edits of a line into commands for its ILinePaintable. Both the live update path and
 * the copy path feed start and end points into getCommand. If both ends moved by the same amount,
 * getCommand returns a move. Otherwise it writes the new ends onto the line and returns a modify
 * command. Subclasses supply the current CAD end points and selection state.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.commandwrapper.ModifyILineCommandWrapper;
import net.dalmedex.icecore.icecad.ice.commandwrapper.MoveCommandWrapper;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;

public abstract class AbstractILinePaintableCadListener extends AbstractIceCadListener<ILinePaintable> {

  public AbstractILinePaintableCadListener(CommandWrapperContainer commandWrapperContainer, ILinePaintable selectable) {
    super(commandWrapperContainer, selectable);
  }

  @Override
  protected void processUpdate() {
    // The new ends come from the CAD side through the subclass hooks, and the old ends come from
    // the equipment, so each delta is the CAD change.
    Point3f newCadStartPoint = getNewCadStartPoint();
    Point3f newCadEndPoint = getNewCadEndPoint();
    
    Point3f equipmentStartPoint3f = getSelectable().getStartPoint3f();
    Point3f equipmentEndPoint3f = getSelectable().getEndPoint3f();
    
    IceCadCommandWrapper<?> command = getCommand(getSelectable().getILine(), getSelected(), newCadStartPoint, newCadEndPoint, equipmentStartPoint3f, equipmentEndPoint3f);
    
    // getCommand in this class never returns null, but an override may, so nothing is registered
    // in that case.
    if (command != null) {
      getCommandWrapperContainer().registerCommand(command, getSelectable());
    }
    
  }

  @Override
  public IceCadCommandWrapper<?> getCopyCommand(EntityObject copy, IceCadEntity original) {
    ILinePaintable copiedLinePaintable = (ILinePaintable) copy;
    IceCadLineNode iceCadNode = (IceCadLineNode) original;
    
    // For a copy, the original node's ends count as new and the copy's ends as old. The deltas
    // therefore run from the copy to the original node.
    Point3f newCadStartPoint = iceCadNode.getStartPoint();
    Point3f newCadEndPoint = iceCadNode.getEndPoint();
    
    Point3f equipmentStartPoint3f = copiedLinePaintable.getStartPoint3f();
    Point3f equipmentEndPoint3f = copiedLinePaintable.getEndPoint3f();
    
    boolean selected = false;
    
    return getCommand(copiedLinePaintable.getILine(), selected, newCadStartPoint, newCadEndPoint, equipmentStartPoint3f, equipmentEndPoint3f);
  }

  /**
   * Example: the old start (0,0,0) moves to (1,0,0) and the old end (5,0,0) moves to (6,0,0). Both
   * deltas are (1,0,0), so a move by the rounded (1,0,0) comes back. If the end had stayed at
   * (5,0,0), the deltas would differ and the line would be modified instead.
   */
  protected IceCadCommandWrapper<?> getCommand(ILine equipment, boolean selected, Point3f newCadStartPoint, Point3f newCadEndPoint, Point3f oldStartPoint, Point3f oldEndPoint) {
    Point3f delta;
    
    delta = calculateDelta(newCadStartPoint, oldStartPoint);
    Point3f deltaEnd = calculateDelta(newCadEndPoint, oldEndPoint);
    // The 0.02 tolerance is handed to MathUtilities.isSamePoint, so small float noise between the
    // two deltas still counts as a plain move.
    if (MathUtilities.isSamePoint(delta, deltaEnd, 0.02F)) {
      //both ends moved by the same amount, send a move only
      return new MoveCommandWrapper(round(delta));
    }
    
    // This writes into the passed ILine before the modify wrapper is built, so the wrapper carries
    // the new end points.
    equipment.setStartPoint(newCadStartPoint);
    equipment.setEndPoint(newCadEndPoint);

    return new ModifyILineCommandWrapper(equipment);
  }
  
  protected abstract Point3f getNewCadStartPoint();
  
  protected abstract Point3f getNewCadEndPoint();
  
  @Override
  protected abstract boolean getSelected();
}
