/*
 * An electrical group that adds only constructors and clone plumbing on top of
 * BasicElectricalGroup. Each clone path builds a new BasicHomeRunGroup with the same id, type and
 * option and lets the superclass copy state into it, so copies keep this runtime class.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;

public class BasicHomeRunGroup extends BasicElectricalGroup {

  public BasicHomeRunGroup(String id, TypeObject type, OptionObject option) {
    super(id, type, option);
  }

  public BasicHomeRunGroup(String id, TypeObject type) {
    // Without an explicit option, the type's default option is used.
    this(id, type, type.getDefaultOption());
  }

  // clone stuff starts here

  public EntityObject frameClone(EntityObject entC) {
    // Uses the getters for type and option, where clone reads the fields directly.
    BasicHomeRunGroup newItem = new BasicHomeRunGroup(getId(), getCurrentType(), getCurrentOption());
    return buildFrameClone(newItem, entC);
  }

  /**
   * Returns the instance it was given, after the superclass has filled in its frame copy.
   */
  public EntityObject buildFrameClone(BasicHomeRunGroup fram, EntityObject entC) {
    super.buildFrameClone(fram, entC);
    return fram;
  }

  public Object clone() {
    BasicHomeRunGroup newItem = new BasicHomeRunGroup(getId(), currentType, currentOption);
    return buildClone(newItem);
  }

  public TypeableEntity buildClone(BasicHomeRunGroup that) {
    // Typed overload that delegates the copy to the superclass and returns the same object.
    super.buildClone(that);
    return that;
  }

  // End clone stuff.


}
