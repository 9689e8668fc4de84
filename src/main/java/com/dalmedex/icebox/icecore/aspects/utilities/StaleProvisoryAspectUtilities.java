/*
 * Marks entities stale through IceStaleProvisoryAspect. The first aspect found on each branch is
 * handed the flag and recursion mode, and this class itself descends only through entities lacking
 * the aspect, and only when RECURSION is requested. The overloads taking eventType mirror the
 * plain ones.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceStaleProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

public class StaleProvisoryAspectUtilities {
  /**
   * With an aspect present, any further recursion is left to the aspect; without one and without
   * RECURSION, nothing happens.
   */
  public static void setStale(IceEntity entity, boolean isStale, IceStaleProvisoryAspect.StaleRecursion recursion) {
    // search for interface at current layer
    IceStaleProvisoryAspect aspect=entity.findAspect(IceStaleProvisoryAspect.class);
    if (aspect != null) {
      aspect.setStale(isStale, recursion);
    } else {
      if (recursion==IceStaleProvisoryAspect.StaleRecursion.RECURSION) {
        // continue to set down the list
        setStaleOnChildren(entity, isStale, recursion);
      }
    }
  }
  
  public static void setStale(IceEntity entity, int eventType, boolean isStale, IceStaleProvisoryAspect.StaleRecursion recursion) {
    // search for interface at current layer
    IceStaleProvisoryAspect aspect=entity.findAspect(IceStaleProvisoryAspect.class);
    if (aspect != null) {
      aspect.setStale(eventType, isStale, recursion);
    } else {
      if (recursion==IceStaleProvisoryAspect.StaleRecursion.RECURSION) {
        // continue to set down the list
        setStaleOnChildren(entity, eventType, isStale, recursion);
      }
    }
  }
  
  /**
   * Passes true and RECURSION whatever isStale and recursion are, and does nothing when the entity
   * has no aspect, without descending to children.
   */
  public static void setStaleRecursive(IceEntity entity, boolean isStale, int eventType, IceStaleProvisoryAspect.StaleRecursion recursion) {
    // search for interface at current layer
    IceStaleProvisoryAspect aspect=entity.findAspect(IceStaleProvisoryAspect.class);
    if (aspect != null) {
      aspect.setStale(eventType, true, IceStaleProvisoryAspect.StaleRecursion.RECURSION);
    }
  }
  
  /**
   * Each child goes back through setStale, so descent stops again at the next entity that has an
   * aspect.
   */
  public static void setStaleOnChildren(IceEntity entity, boolean isStale, IceStaleProvisoryAspect.StaleRecursion recursion) {
    Iterable<IceEntity> children=NodeAspectUtilities.getChildren(entity);
    for (IceEntity child:children) {
      setStale(child,isStale,recursion);
    }
  }

  public static void setStaleOnChildren(IceEntity entity, int eventType, boolean isStale, IceStaleProvisoryAspect.StaleRecursion recursion) {
    Iterable<IceEntity> children=NodeAspectUtilities.getChildren(entity);
    for (IceEntity child:children) {
      setStale(child,eventType,isStale,recursion);
    }
  }
}
