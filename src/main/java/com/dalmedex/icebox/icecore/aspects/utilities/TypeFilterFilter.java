/*
 * Adapts a TypeFilter to IceEntityFilter, passing an entity exactly when the wrapped filter
 * matches it; the type parameter T plays no part in passes.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.utilities.TypeFilter;

public class TypeFilterFilter<T extends IceEntity> implements IceEntityFilter<T> {
  TypeFilter<?> internalFilter;
  
  public TypeFilterFilter(TypeFilter<?> internalFilter) {
    this.internalFilter=internalFilter;
  }

  @Override
  public boolean passes(IceEntity entity) {
    return internalFilter.matches(entity);
  }

}
