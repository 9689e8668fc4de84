/*
 * Extends the read-only node aspect with mutators for parent and children, each offered in a plain
 * form and in a form suffixed Reflexive.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public interface IceEditableNodeAspect extends IceNodeAspect {

  void setParent(IceEntity parent);

  void addChild(IceEntity child);

  void removeChild(IceEntity child);

  void setParentReflexive(IceEntity parent);

  void addChildReflexive(IceEntity child);

  void removeChildReflexive(IceEntity child);

}
