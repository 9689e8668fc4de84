/*
 * Type filter that accepts any IceEntity instance and returns it cast to that type; matches guards
 * get.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.utilities.TypeFilter;

public class IceEntityTypeFilter implements TypeFilter<IceEntity> {
  @Override
  public boolean matches(Object obj) {
    return obj instanceof IceEntity;
  }

  @Override
  public IceEntity get(Object obj) {
    return (IceEntity)obj;
  }
}
