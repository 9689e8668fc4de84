/*
 * A BasicExtension subtype whose clone methods create BasicHomeRun instances, so copies keep this
 * class. Its solve runs the option and child-type checks before delegating to
 * BasicExtension.solve. That method repeats them, along with the now empty indicator step, if the
 * entity is still marked modified.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class BasicHomeRun extends BasicExtension {
  public BasicHomeRun(String id, TypeObject type, OptionObject option) {
    super(id, type, option);
  }

  // Clone methods
  public TransformableEntity buildClone(BasicHomeRun that) {
    super.buildClone(that);
    return that;
  }

  public EntityObject frameClone(EntityObject entC) {
    BasicHomeRun newItem = new BasicHomeRun(getId(), getCurrentType(), getCurrentOption());
    return buildFrameClone(newItem, entC);
  }

  public TransformableEntity buildClone2(BasicHomeRun that) {
    super.buildClone2(that);
    return that;
  }

  public Object clone() {
    BasicHomeRun newItem = new BasicHomeRun(getId(), currentType, currentOption);
    return buildClone(newItem);
  }

  public EntityObject buildFrameClone(BasicHomeRun fram, EntityObject entC) {
    super.buildFrameClone(fram, entC);
    return fram;
  }


  public void solve() {

    // When modified, the option and child checks run here first and may run again inside
    // super.solve while the modified flag stays set.
    if (isModified()) {
      // Change the current option if necessary.
      modifyCurrentOption();

      // Check the types of the children.
      validateChildTypes();

    }
    super.solve();

  }

  /**
   * Overridden with an empty body, so the indicator step in BasicExtension.solve does nothing for
   * this type.
   */
  public void validateIndicators() {

  }


}
