/*
 * Keeps a named collection of selectable entities that are switched on or off together, and counts
 * as selected when any member is. When selecting, a panel segment member may also deselect its
 * child panel. Static helpers build one group per entity, drop groups already covered by others,
 * concatenate group arrays and order group arrays to follow a sequence of entities.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSegment;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;

/**
 * The main purpose of a selection group is to define a logical grouping of
 * entities which should be selected / deselected together (via the setSelected()
 * method).
 */
public class SelectionGroup
{
   //Members
   protected String name;
   /**
    * This default Vector is used only by the varargs and name-only constructors. The collection
    * constructor and setGroupedEntities put the caller's collection in its place.
    */
   protected Collection<Selectable> groupedEntities = new Vector<Selectable>();

   //Constructors
   public SelectionGroup(String name, Collection<Selectable> groupedEntities)
   {
      this.name = name;
      // Keeps the caller's collection reference itself, so add and remove change that collection.
      // A null here makes add, isSelected and setSelected throw.
      this.groupedEntities = groupedEntities;
   }

   public SelectionGroup(String name, TransformableEntity... entities)
   {
      this.name = name;
      // Unlike add, this loop does not filter out null elements.
      for (TransformableEntity e : entities)
         groupedEntities.add(e);

   }

   public SelectionGroup(String name)
   {
      this.name = name;
   }

   //Getters & Setters
   public Collection<Selectable> getGroupedEntities()
   {
      return groupedEntities;
   }

   public void setGroupedEntities(Collection<Selectable> groupedEntities)
   {
      this.groupedEntities = groupedEntities;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   //Helpers & Utilities
   public void addAll(Selectable... entities)
   {
      // Routes through add, so a null array and null elements are both skipped.
      if (entities != null)
         for (Selectable entity : entities)
            add(entity);
   }

   public void addAll(Collection<? extends TransformableEntity> collection)
   {
      // Adds the elements directly, without the null filtering that add applies.
      if (collection != null)
         groupedEntities.addAll(collection);
   }

   public void add(Selectable entity)
   {
      if (entity != null)
         groupedEntities.add(entity);
   }

   public boolean remove(TransformableEntity entity)
   {
      return groupedEntities.remove(entity);
   }

   public boolean removeAll(Collection<? extends TransformableEntity> collection)
   {
      return groupedEntities.removeAll(collection);
   }

   public void setSelected(boolean s)
   {
      for (Selectable entity : groupedEntities)
      {
         // Every member gets the same state, in iteration order.
         entity.setSelected(s);

         //Check if the panel segment should unselect its children 
         //(ie: it came from a no drilling or recuts selection)
         if (s && entity instanceof BasicPanelSegment
               && ((BasicPanelSegment) entity).unSelectChildrenInSelectionGroup())
         {
            // This runs only while selecting and when the segment asks for it. If the child panel
            // is also a member that comes later in the collection, the loop selects it again
            // afterwards, so member order matters.
            PanelInterface child = ((BasicPanelSegment) entity).getChildPanel();
            if (child != null)
               child.setSelected(false);
         }

      }
   }

   public boolean isSelected()
   {
      // An empty group reports false.
      for (Selectable entity : groupedEntities)
      {
         if (entity.isSelected())
            return true;
      }

      return false;
   }

   //Static helpers
   public static final SelectionGroup createGroup(String name, Selectable... entities)
   {
      SelectionGroup sg = new SelectionGroup(name);
      sg.addAll(entities);

      return sg;
   }

   public static SelectionGroup createGroup(String name,
         Collection<? extends TransformableEntity> collection)
   {
      SelectionGroup sg = new SelectionGroup(name);
      sg.addAll(collection);

      return sg;
   }

   public static final SelectionGroup[] createGroupForEachEntity(String name,
         Collection<Selectable> collection)
   {
      // Each entity gets its own single-member group named "AutoGenGroup". A null entity produces
      // an empty group rather than being skipped, and a null collection gives an empty array.
      Vector<SelectionGroup> sgs = new Vector<SelectionGroup>();

      if (collection != null)
      {
         for (Selectable entity : collection)
            sgs.add(createGroup("AutoGenGroup", entity));
      }

      //copy to array
      SelectionGroup[] createdGroups = new SelectionGroup[sgs.size()];
      for (int i = 0; i < createdGroups.length; i++)
         createdGroups[i] = sgs.elementAt(i);

      return createdGroups;
   }

   /*
    * Constructs string for groups
    */
   @Override
   public String toString()
   {

      String buff = "";
      buff += "Selectiong Group Name: " + getName() + "\n";
      buff += "\tNumber of entities in the group: " + getGroupedEntities().size() + "\n";
      buff += "\tisSelected(): " + isSelected() + "\n";
      buff += "\tEntities: \n";
      for (Selectable coll : getGroupedEntities())
         buff += "\t" + coll + "\n";

      return buff;
   }

   public static SelectionGroup[] filterDuplicates(SelectionGroup[] rejecters,
         SelectionGroup[] candidates)
   {
      // A candidate is dropped only when every one of its entities appears in some rejecter group.
      // Example: with rejecters covering {a, b}, candidate {a} is dropped and {a, c} is kept. An
      // empty candidate is always dropped, because containsAll on an empty collection is true.
      HashSet<Selectable> rejectersSet = new HashSet<Selectable>();
      for (int i = 0; i < rejecters.length; i++)
      {
         rejectersSet.addAll(rejecters[i].getGroupedEntities());
      }

      ArrayList filterResult = new ArrayList();
      for (int i = 0; i < candidates.length; i++)
         if (!rejectersSet.containsAll(candidates[i].getGroupedEntities()))
            filterResult.add(candidates[i]);

      //transfer from arraylist to array of SelectionGroup
      SelectionGroup[] filteredResult = new SelectionGroup[filterResult.size()];
      int runner = 0;
      for (Iterator iterator = filterResult.iterator(); iterator.hasNext(); runner++)
      {
         SelectionGroup group = (SelectionGroup) iterator.next();
         filteredResult[runner] = group;
      }

      return filteredResult;
   }

   public static final SelectionGroup[] mergeArrays(SelectionGroup[] left, SelectionGroup[] right)
   {
      // Returns null if either side is null, rather than the other array. Otherwise left's groups
      // come first, then right's.
      if (left != null && right != null)
      {
         SelectionGroup[] sum = new SelectionGroup[left.length + right.length];

         int count = 0;

         for (int i = 0; i < left.length; i++)
         {
            sum[i] = left[i];
            count++;
         }

         for (int i = 0; i < right.length; i++)
         {
            sum[count] = right[i];
            count++;
         }

         return sum;
      }
      return null;
   }

   public static final SelectionGroup[] createGroupsWithNoDuplicateEntities(String name,
         Collection<Selectable> collection, SelectionGroup... groups)
   {
      Vector<SelectionGroup> sgs = new Vector<SelectionGroup>();

      //loop thru all potential entities
      if (collection != null)
      {
         for (Selectable entity : collection)
         {
            boolean noDuplicates = true;
            // An entity is skipped if any passed group already contains it. Example: with groups
            // {a} and {b}, a collection of a, b, c yields one group, holding c, under the given
            // name.
            for (SelectionGroup group : groups)
            {
               if (group.getGroupedEntities().contains(entity))
               {
                  noDuplicates = false;
                  break;
               }
            }

            if (noDuplicates)
            {
               //create group for it
               sgs.add(SelectionGroup.createGroup(name, entity));
            }
         }
      }

      //copy to array
      SelectionGroup[] createdGroups = new SelectionGroup[sgs.size()];
      for (int i = 0; i < createdGroups.length; i++)
      {
         createdGroups[i] = sgs.elementAt(i);
      }

      return createdGroups;
   }

   /**
    * Sorts the arrays of selection groups in the order that their entities appear in the collection.
    * Arrays that match no entity are appended at the end. For segments and ilines with exactly
    * three groups, those groups are inserted at the front.
    * @param entities the entities giving the order
    * @param groups the selection group arrays to sort
    * @return the sorted selection groups
    */
   public static final SelectionGroup[] sortGroups(Collection<Selectable> entities,
         Collection<SelectionGroup[]> groups)
   {
      // Null groups give an empty array. Null entities skip the matching loop, so every array is
      // appended in its original order.
      if (groups != null)
      {
         //output
         Vector<SelectionGroup> sorted = new Vector<SelectionGroup>();

         //work copy
         Vector<SelectionGroup[]> workCopy = new Vector<SelectionGroup[]>(groups);

         //loop
         if (entities != null)
         {
            for (Selectable entity : entities)
            {

               SelectionGroup[] match = null;
               //look for group containing entity in the groups
               for (int i = 0; i < workCopy.size(); i++)
               {
                  //loop groups
                  for (SelectionGroup selGroup : workCopy.get(i))
                  {
                     if (selGroup.getGroupedEntities().contains(entity))
                     {
                        match = workCopy.get(i);
                        // Removing the array from the working copy lets each array be placed at
                        // most once; the first entity in order that matches it claims it. The
                        // break leaves only the inner loop, and the match check below ends the
                        // outer loop.
                        workCopy.remove(i);
                        break;
                     }
                  }
                  if (match != null)
                  {
                     // For segments and ilines, a three-group match is inserted at indexes 0 to 2,
                     // so each later match of this kind goes ahead of earlier ones. Example:
                     // segments s1 then s2 with arrays [A1, B1, C1] and [A2, B2, C2] end up
                     // ordered A2, B2, C2, A1, B1, C1.
                     if ((entity instanceof BasicSegment || entity instanceof BasicILine)
                           && match.length == 3)
                     {
                        //insert the three groups at the front
                        for (int j = 0; j < 3; j++)
                           sorted.add(j, match[j]);
                        break;
                     }

                     //add match to order
                     for (SelectionGroup selGroup : match)
                        sorted.add(selGroup);
                     break;
                  }
               }
            }
         }

         //now process remaining groups in order
         if (workCopy.size() > 0)
         {
            // Arrays that no entity matched are appended after the rest, in their original order.
            for (SelectionGroup[] sgs : workCopy)
            {
               for (SelectionGroup sg : sgs)
               {
                  sorted.add(sg);
               }

            }

         }

         return sorted.toArray(new SelectionGroup[sorted.size()]);
      }
      return new SelectionGroup[0];
   }
}
