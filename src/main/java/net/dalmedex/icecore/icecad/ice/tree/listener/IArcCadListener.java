/*
 * Turns CAD edits of an arc node into commands for its arc entity. If the centre has moved more
 * than the tolerance, only a move by the rounded centre offset is registered. Radius, angle and
 * selection changes in that same update are dropped. Otherwise the node's centre, radius, angles
 * and selection are written onto the arc, and a modify command is registered.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ArcEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.PolyILinePaintable;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.commandwrapper.ModifyArcCommandWrapper;
import net.dalmedex.icecore.icecad.ice.commandwrapper.MoveCommandWrapper;
import net.dalmedex.icecore.icecad.ice.tree.IceCadArcNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;

public class IArcCadListener extends AbstractIceCadListener<PolyILinePaintable> {
  
  /**
   * This is the CAD node that supplies the new centre, radius, angles and selection on each
   * update.
   */
  IceCadArcNode arcNode;
  
  public IArcCadListener(CommandWrapperContainer commandWrapperContainer, ArcEntity selectable, IceCadArcNode node) {
    super(commandWrapperContainer, selectable);
    arcNode = node;
  }
  
  @Override
  protected void processUpdate() {
    
    Point3f newCadCenterPoint = getNewCadCenterPoint();
    
    double newRadius = getNewRadius();
    double newStartAngle = getNewStartAngle();
    double newEndAngle = getNewEndAngle();
    
    boolean selected = getSelected();
    
    // The entity's centre is taken as the first point of its polyline.
    Point3f equipmentCenterPoint3f = getSelectable().getPLine().getStartPoint();
    
    // Example: an entity centre of (0,0,0) and a node centre of (2,0,0) register a move of
    // (2,0,0). A node centre within 0.02 of the entity's centre goes to the modify branch instead.
    if (! MathUtilities.isSamePoint(newCadCenterPoint, equipmentCenterPoint3f, 0.02F)) {
      //center moved, send a move and ignore other changes
      Point3f delta = new Point3f(newCadCenterPoint.x - equipmentCenterPoint3f.x,
        newCadCenterPoint.y - equipmentCenterPoint3f.y,
        newCadCenterPoint.z - equipmentCenterPoint3f.z);
      getCommandWrapperContainer().registerCommand(new MoveCommandWrapper(round(delta)), getSelectable());
    } else {
      // The constructor only accepts an ArcEntity, so this cast matches what was passed in.
      ArcEntity arcEquipment = (ArcEntity) getSelectable();

      arcEquipment.setPointFromCad(0, newCadCenterPoint);
      // The node gives doubles and the entity stores floats, so radius and angles lose precision
      // beyond float range.
      arcEquipment.setRadius((float) newRadius);
      arcEquipment.setStartAngle((float) newStartAngle);
      arcEquipment.setEndAngle((float) newEndAngle);
      
      // Selection is copied only in this branch, so a move-only update leaves the entity's
      // selection unchanged.
      arcEquipment.setSelected(selected);
      
      getCommandWrapperContainer().registerCommand(new ModifyArcCommandWrapper(arcEquipment), getSelectable());
    }
    
  }
  
  protected Point3f getNewCadCenterPoint() {
    return arcNode.getCenterPoint();
  }
  
  protected double getNewRadius() {
    return arcNode.getRadius();
  }

  protected double getNewStartAngle() {
    return arcNode.getStartAngle();
  }
  
  protected double getNewEndAngle() {
    return arcNode.getEndAngle();
  }
  
  @Override
  protected boolean getSelected() {
    return arcNode.isSelected();
  }

  @Override
  public IceCadCommandWrapper<?> getCopyCommand(EntityObject copy, IceCadEntity original) {
    return null;
  }
  
  @Override
  public Point3f getPasteDelta(EntityObject copy, IceCadEntity original) {
    return null;
  }
  
}
