/*
 * Declares read-only tree navigation: the parent, indexed and iterable children, and typed lookups
 * of aspects on the parent and children by aspect class.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public interface IceNodeAspect extends IceAspect {

  IceEntity getParent();

  <E extends IceAspect> E findParentAspect(Class< E > clazz);

  <E extends IceAspect> E getParentAspect(Class< E > clazz);

  Iterable< IceEntity > getChildren();

  IceEntity getChildAt(int i);

  < E extends IceAspect > Iterable< E > getChildAspects(Class< E > clazz);

}
