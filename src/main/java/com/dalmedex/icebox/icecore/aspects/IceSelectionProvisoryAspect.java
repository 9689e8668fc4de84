/*
 * Declares a plain boolean selection state with a getter and setter.
 */
package com.dalmedex.icebox.icecore.aspects;

public interface IceSelectionProvisoryAspect extends IceAspect {

  boolean isSelected();

  void setSelected(boolean selected);

}
