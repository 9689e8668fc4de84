/*
 * Wraps BasicPowerIntent as a data-center wire intent: each constructor passes its arguments
 * straight to the matching parent constructor, and the clone helpers call the parent version and
 * then return the given instance with this class's type. It adds no state of its own, and it turns
 * off snapping to a nearby power-intent host.
 */
package net.lanmerex.icelib.generic.intent;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;

public class GenericDataCenterWireIntent extends BasicPowerIntent {
   public GenericDataCenterWireIntent(String id, TypeObject type) {
      super(id, type);
   }

   public GenericDataCenterWireIntent(String id, TypeObject type, OptionObject option) {
      super(id, type, option);
   }

   public GenericDataCenterWireIntent(String id, String shortElectricalLabel, TypeObject type, OptionObject option) {
      super(id, shortElectricalLabel, type, option);
   }

   public GenericDataCenterWireIntent(
      String id,
      String shortElectricalLabel,
      TypeObject type,
      OptionObject option,
      Point3fWithUndo origin) {
      super(id, shortElectricalLabel, type, option, origin);
   }

   public GenericDataCenterWireIntent buildClone(GenericDataCenterWireIntent clone) {
      super.buildClone(clone);
      return clone;
   }

   public GenericDataCenterWireIntent buildClone2(GenericDataCenterWireIntent clone) {
      super.buildClone2(clone);
      return clone;
   }

   /**
    * The new instance gets only the id, current type and current option, not the label or origin;
    * it is then passed to buildClone, which runs the parent's buildClone on it.
    */
   public Object clone() {
      return this.buildClone(new GenericDataCenterWireIntent(this.getId(), this.currentType, this.currentOption));
   }

   /**
    * Passes efcInput unchanged to the parent and returns the given clone as an EntityObject.
    */
   public EntityObject buildFrameClone(GenericDataCenterWireIntent clone, EntityObject efcInput) {
      super.buildFrameClone(clone, efcInput);
      return clone;
   }

   /**
    * Left empty, so this intent never snaps to a nearby host.
    */
   protected void snapToClosePowerIntentHost() {
   }
}
