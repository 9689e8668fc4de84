/*
 * Passes entities whose typed aspect's type equals the filter's type.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.TypeObject;

public class TypeObjectFilter implements IceEntityFilter<IceEntity> {
  private TypeObject type;
  
  public TypeObjectFilter(TypeObject type) {
    this.type=type;
  }
  
  @Override
  public boolean passes(IceEntity entity) {
    TypeObject localType=null;
    IceTypedProvisoryAspect typedAspect=entity.findAspect(IceTypedProvisoryAspect.class);
    if (typedAspect!=null) {
      localType=typedAspect.getType();
    }
    // A null filter type matches entities that have no typed aspect or a null type; otherwise the
    // entity's type decides through equals, so an untyped entity fails a non-null filter.
    return ( (localType==null && this.type==null) || (localType!=null && localType.equals(this.type)));
  }

}
