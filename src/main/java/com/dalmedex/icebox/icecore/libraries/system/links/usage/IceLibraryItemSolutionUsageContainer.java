package com.dalmedex.icebox.icecore.libraries.system.links.usage;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.links.IceLibraryLinksHostAspect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for processing library item usages within the solution space. Specifically, it
 * handles the usage objects found in solution layer (entities referencing library items) to allow providing
 * back-links from one library item to other objects located in the solution space for a specific library.
 * <p>
 * The container defines whether library items are used by given hierarchy entity and whether things have been
 * changed after recent iterations over all the solution entities.
 *
 * @see #getItemsWithUsageChanged
 */
public class IceLibraryItemSolutionUsageContainer {
   /**
    * Holds only entities that currently use at least one item, because emptied entries are removed
    * in processEntity.
    */
   private final Map<IceEntity, List<IceLibraryItemShell>> links;
   /**
    * Keyed by item identity and rebuilt from links in finishUpdate.
    */
   private final Map<IceLibraryItemShell, List<IceEntity>> backLinks;
   private final Set<IceLibraryItemShell> itemsWithUsageChanged;
   /**
    * Entities that had usages at startUpdate and have not been visited yet this round. Whatever
    * remains at finishUpdate is treated as deleted.
    */
   private final Set<IceEntity> deletedEntities;
   private final IceLibrary library;
   /**
    * Forces every entity to be read on the first round regardless of its dirty flag, so the
    * initial usage state is complete.
    */
   private boolean isFirstUpdate = true;

   /**
    * Initializes a new instance of {@link IceLibraryItemSolutionUsageContainer} class with
    * given library.
    *
    * @param library The source library for tracking all library items usages for.
    */
   public IceLibraryItemSolutionUsageContainer(IceLibrary library) {
      this.library = library;

      links = new HashMap<>();
      backLinks = new IdentityHashMap<>();
      itemsWithUsageChanged = new HashSet<>();
      deletedEntities = new HashSet<>();
   }

   /**
    * Retrieves the items that have usage-changed during the last update.
    *
    * @return the items that have usage-changed during the last update.
    */
   public Set<IceLibraryItemShell> getItemsWithUsageChanged() {
      return Collections.unmodifiableSet(itemsWithUsageChanged);
   }

   /**
    * Notifies the container that a hierarchy entity has been processed indicating that it
    * should update its state for given entity. The container defines whether changes have happened and will mark
    * the usage of affected items as changed.
    *
    * @param entity  The entity for which the container should perform processing for
    *                and lookup library items usages from.
    * @param isDirty Whether the entity has changed since it was last processed.
    */
   public void processEntity(IceEntity entity, boolean isDirty) {
      // Clean entities keep their previous usages. They still reach deletedEntities.remove below,
      // so they are not treated as deleted.
      if (isFirstUpdate || isDirty) {
         IceLibraryLinksHostAspect linksHostAspect = entity.findAspect(IceLibraryLinksHostAspect.class);
         if (linksHostAspect != null && linksHostAspect.isLinkableToLibrary(library)) {
            List<IceLibraryItemShell> currentEntityUsages = new ArrayList<>(linksHostAspect.getLinks(library));
            List<IceLibraryItemShell> previousEntityUsages = links.get(entity);

            if (previousEntityUsages == null) {
               if (currentEntityUsages.isEmpty()) {
                  // An entity with no previous and no current usages is not stored. Skipping the
                  // removal below is harmless because such an entity was never put into
                  // deletedEntities.
                  return;
               }

               previousEntityUsages = new ArrayList<>();
               links.put(entity, previousEntityUsages);
            }

            // Items that are among the new entity usages but not among the previous ones are added usages.
            List<IceLibraryItemShell> removedItems = new ArrayList<>(previousEntityUsages);
            // Example: previous [A, B] and current [B, C] give added [C], removed [A], stored list
            // [B, C] and changed items {A, C}.
            List<IceLibraryItemShell> addedItems = new ArrayList<>(currentEntityUsages);
            addedItems.removeAll(previousEntityUsages);

            itemsWithUsageChanged.addAll(addedItems);
            previousEntityUsages.addAll(addedItems);

            // Items that were previously used but are no longer among the entity usages are removed usages.
            removedItems.removeAll(currentEntityUsages);
            itemsWithUsageChanged.addAll(removedItems);
            previousEntityUsages.removeAll(removedItems);

            if (previousEntityUsages.isEmpty()) {
               links.remove(entity);
            }
         } else {
            List<IceLibraryItemShell> previousEntityUsages = links.remove(entity);
            if (previousEntityUsages != null) {
               itemsWithUsageChanged.addAll(previousEntityUsages);
            }
         }
      }

      deletedEntities.remove(entity);
   }

   /**
    * Notifies the container that next update round is starting.
    */
   public void startUpdate() {
      itemsWithUsageChanged.clear();
      // Must run before the traversal, because every processEntity call takes its entity back out
      // of this set.
      deletedEntities.addAll(links.keySet());
   }

   /**
    * Notifies the container that next update round has finished.
    */
   public void finishUpdate() {
      isFirstUpdate = false;

      // Entities not visited this round lose their usages, and the items they used are reported as
      // changed.
      for (IceEntity deletedEntity : deletedEntities) {
         List<IceLibraryItemShell> previouslyUsedLibraryItems = links.remove(deletedEntity);
         if (previouslyUsedLibraryItems != null) {
            itemsWithUsageChanged.addAll(previouslyUsedLibraryItems);
         }
      }

      deletedEntities.clear();

      // Now it's time to create back-links.
      synchronized (backLinks) {
         // New lists are built each round, so lists handed out earlier by getBackLinks keep the
         // previous snapshot.
         backLinks.clear();
         for (Map.Entry<IceEntity, List<IceLibraryItemShell>> entry : links.entrySet()) {
            for (IceLibraryItemShell targetItem : entry.getValue()) {
               List<IceEntity> currentTargetItemBackLinks = backLinks.get(targetItem);
               if (currentTargetItemBackLinks == null) {
                  currentTargetItemBackLinks = new ArrayList<>();
                  backLinks.put(targetItem, currentTargetItemBackLinks);
               }

               // An entity appears once per occurrence of the item in its usage list.
               currentTargetItemBackLinks.add(entry.getKey());
            }
         }
      }
   }

   /**
    * Retrieves the collection of back-links to the specified library item. These are the hierarchy entities
    * which have resource usage relations (reference) to the specified library item.
    *
    * @param targetItem The target item to fetch back-links for. This is the library item which is being referenced.
    * @return The collection of back-links to the specified library item.
    */
   public Collection<IceEntity> getBackLinks(IceLibraryItemShell targetItem) {
      List<IceEntity> targetItemBackLinks;
      synchronized (backLinks) {
         targetItemBackLinks = backLinks.get(targetItem);
      }

      return targetItemBackLinks == null ? Collections.<IceEntity>emptyList() :
         Collections.unmodifiableList(targetItemBackLinks);
   }
}
