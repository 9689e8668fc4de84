/*
 * Gathers snapping data from an entity's subtree. Each child that is an EntityObject is asked to
 * collect its own data, while other children are descended into by the same method, so the entity
 * passed in is never asked itself, only its descendants. The caller-supplied collections are
 * filled in place.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleOccupiedSnapSpace;

public class SimpleSnapAspectUtilities {
  
  public static void collectSimpleOccupiedSpaces(IceEntity entity, Collection<SimpleOccupiedSnapSpace> spaces, Collection<EntityObject> exceptions) {
    IceNodeAspect nodeAspect=entity.getAspect(IceNodeAspect.class);
    for (IceEntity childEntity:nodeAspect.getChildren()) {
      // An EntityObject child handles its own data; this method does not descend below it.
      if (childEntity instanceof EntityObject) {
        ((EntityObject)childEntity).collectSimpleOccupiedSpaces(spaces,exceptions);
      } else {
        collectSimpleOccupiedSpaces(childEntity,spaces,exceptions);
      }
    }
  }
  
  public static void collectSimpleSnappables(IceEntity entity, Collection<SimpleSnapper> toBuild, boolean ignoreHidden) {
    IceNodeAspect nodeAspect=entity.getAspect(IceNodeAspect.class);
    for (IceEntity childEntity:nodeAspect.getChildren()) {
      if (childEntity instanceof EntityObject) {
        ((EntityObject)childEntity).collectSimpleSnappables(toBuild,ignoreHidden);
      } else {
        collectSimpleSnappables(childEntity,toBuild,ignoreHidden);
      }
    }
  }

  /**
   * Unlike the other two methods, which only pass exceptions along, this one skips the whole
   * subtree when the entity itself is in exceptions, checked at every level of the walk, including
   * for children that are not EntityObject.
   */
  public static void collectSimpleSnapTargets(IceEntity entity, SimpleSnapTargetCollection snapTargetCollection, Collection<EntityObject> exceptions) {
    if (!exceptions.contains(entity)) {
      IceNodeAspect nodeAspect=entity.getAspect(IceNodeAspect.class);
      for (IceEntity childEntity:nodeAspect.getChildren()) {
        if (childEntity instanceof EntityObject) {
          ((EntityObject)childEntity).collectSimpleSnapTargets(snapTargetCollection,exceptions);
        } else {
          collectSimpleSnapTargets(childEntity,snapTargetCollection,exceptions);
        }
      }
    }
  }

}
