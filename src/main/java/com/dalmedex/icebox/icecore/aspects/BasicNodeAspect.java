/*
 * Stores an entity's link to one parent and an ordered list of children, and finds aspects on
 * either side of that link. setParent and addChild are independent, so neither one updates the
 * other side of the link.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BasicNodeAspect extends BasicAspect implements IceNodeAspect, IceNodeModification {

  private IceEntity parentEntity = null;
  private List<IceEntity> childEntities = null;
  /**
   * One shared read-only empty list is returned by getChildren until the first addChild. Callers
   * can iterate without a null check but cannot add through it.
   */
  private static List<IceEntity> emptyList = Collections.unmodifiableList (new ArrayList<IceEntity>());
  
  @Override
  public IceEntity getParent() {
    return parentEntity;
  }

  @Override
  public <E extends IceAspect> E findParentAspect(Class<E> type) {
    if (parentEntity == null) {
      return null;
    }
    return parentEntity.findAspect(type);
  }

  @Override
  public <E extends IceAspect> E getParentAspect(Class<E> type) {
    // Unlike findParentAspect, which returns null here, a missing parent is an error.
    if (parentEntity == null) {
      throw new IllegalArgumentException ("NodeEntity:getParentAspect does not have a parent.");
    }
    return parentEntity.getAspect(type);
  }

  @Override
  public Iterable<IceEntity> getChildren() {
    if (childEntities == null) {
      return emptyList;
    }
    return childEntities;
  }

  @Override
  public <E extends IceAspect> Iterable<E> getChildAspects(Class<E> type) {
    // A new list is built on each call, and children lacking the aspect are skipped.
    ArrayList<E> filteredChildAspects = new ArrayList<E>();
    if (childEntities == null) {
      return filteredChildAspects;
    }
    for (IceEntity child : childEntities) {
      E childAspect = child.findAspect(type);
      if (childAspect != null) {
        filteredChildAspects.add(childAspect);
      }
    }
    return filteredChildAspects;
  }

  @Override
  public IceEntity getChildAt(int index) {
    if (childEntities != null) {
      // Once any child has been added, an out-of-range index throws from List.get; before that,
      // every index gives null.
      return childEntities.get (index);
    }
    return null;
  }

  @Override
  public void addChild(IceEntity ent) {
    if (childEntities == null) {
      // Created lazily on the first add. Duplicates are allowed, and removeChild drops only the
      // first equal entry.
      childEntities = new ArrayList<IceEntity>();
    }
    childEntities.add (ent);
  }

  @Override
  public void removeChild(IceEntity ent) {
    if (childEntities != null) {
      childEntities.remove (ent);
    }
  }

  @Override
  public void setParent(IceEntity ent) {
    this.parentEntity = ent;
  }

}
