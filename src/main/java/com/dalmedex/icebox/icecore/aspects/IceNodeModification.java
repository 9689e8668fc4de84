/*
 * Declares the three tree mutators also found on the editable node aspect, without extending
 * IceAspect.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public interface IceNodeModification {

  void addChild(IceEntity child);

  void removeChild(IceEntity child);

  void setParent(IceEntity parent);

}
