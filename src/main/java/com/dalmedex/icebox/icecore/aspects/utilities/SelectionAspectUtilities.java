/*
 * Walks an entity tree depth-first and adds each entity that has a typed aspect and a selection
 * aspect reporting selected to the solution that entity belongs to. The solution is looked up when
 * the first selected entity is found and is shared through a holder across the whole recursion, so
 * later selected entities reuse it instead of searching again.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.Holder;
import com.dalmedex.icebox.icecore.IceHolder;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.Solution;

import org.apache.log4j.Logger;

public class SelectionAspectUtilities {
  private static Logger logger=Logger.getLogger(SelectionAspectUtilities.class);
  public static void checkAddedEntitySelection(IceEntity entity) {
    // A fresh empty holder starts each public walk, so no solution carries over from an earlier
    // call.
    checkAddedEntitySelection(entity,new Holder<Solution>());
  }
  
  private static void checkAddedEntitySelection(IceEntity entity, IceHolder<Solution> solution) {
    // is this entity selectable
    IceTypedProvisoryAspect typedAspect=entity.findAspect(IceTypedProvisoryAspect.class);
    if (typedAspect!=null) {
      // does it contain selection data marking it as selected
      IceSelectionProvisoryAspect selectionAspect=entity.findAspect(IceSelectionProvisoryAspect.class);
      if (selectionAspect!=null && selectionAspect.isSelected()) {
        // find the solution to which the selected entity belongs
        if (solution.get()==null) {
          solution.set(NodeAspectUtilities.getSolution(entity));
        }
        if (solution.get()!=null) {
          solution.get().addSelectedIceEntity(entity);
        } else {
          logger.warn("A solution could not be found to which to add the selected entity.");
        }
      }
    }
    // check children
    IceNodeAspect nodeAspect=entity.getAspect(IceNodeAspect.class);
    for (IceEntity childEntity:nodeAspect.getChildren()) {
      checkAddedEntitySelection(childEntity,solution);
    }
  }

}
