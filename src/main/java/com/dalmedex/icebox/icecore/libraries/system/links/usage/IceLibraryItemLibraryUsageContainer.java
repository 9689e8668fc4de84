package com.dalmedex.icebox.icecore.libraries.system.links.usage;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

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
 * This class is responsible for processing links specific to library-library level. Specifically,
 * it handles the library items usage within other libraries to allow providing back-links from one library item
 * to the items of other libraries that reference it.
 */
public class IceLibraryItemLibraryUsageContainer {
   /**
    * Forward links from a referencing item key to the target items it uses. They are diffed on
    * every processLibraryLinks call, and keys compare by library and item equality.
    */
   private final Map<IceLibraryItemKey, List<IceLibraryItemShell>> links = new HashMap<>();
   /**
    * Keyed by the identity of the target item, not by equals. Rebuilt wholesale from links in
    * finishUpdate.
    */
   private final Map<IceLibraryItemShell, Map<IceLibraryItemKey, IceLibraryItemBackLink<IceLibraryItemKey>>> backLinks = new IdentityHashMap<>();
   private final Set<IceLibraryItemShell> itemsWithUsageChanged = new HashSet<>();

   /**
    * Notifies the container that next update round is starting.
    */
   public void startUpdate() {
      // getItemsWithUsageChanged returns a view of this set, so clearing it also empties any view
      // a subscriber kept from the previous round.
      itemsWithUsageChanged.clear();
   }

   /**
    * Notifies the container that next update round has finished.
    */
   public void finishUpdate() {
      synchronized (backLinks) {
         // The inner maps are replaced, not cleared, so a collection returned earlier by
         // getBackLinks keeps showing the previous round's snapshot.
         backLinks.clear();

         for (Map.Entry<IceLibraryItemKey, List<IceLibraryItemShell>> entry : links.entrySet()) {
            for (IceLibraryItemShell targetItem : entry.getValue()) {
               Map<IceLibraryItemKey, IceLibraryItemBackLink<IceLibraryItemKey>> currentTargetItemBackLinks =
                  backLinks.get(targetItem);
               if (currentTargetItemBackLinks == null) {
                  currentTargetItemBackLinks = new HashMap<>();
                  backLinks.put(targetItem, currentTargetItemBackLinks);
               }

               IceLibraryItemBackLink<IceLibraryItemKey> currentLink =
                  currentTargetItemBackLinks.get(entry.getKey());
               if (currentLink == null) {
                  currentLink = new IceLibraryItemBackLink<>(entry.getKey());
                  currentTargetItemBackLinks.put(entry.getKey(), currentLink);
               }

               // Each occurrence counts. If a referencing item's list holds the target twice, its
               // back-link ends with 2.
               currentLink.incrementNumberOfReferences();
            }
         }
      }
   }

   /**
    * Notifies the container that a library item has been processed indicating that it should
    * update its state for given library item. The container defines whether changes have happened and will mark
    * the usage of affected items as changed.
    *
    * @param library      The library object of the library item that is being processed.
    * @param item         The library item object that is being processed.
    * @param usedLibItems The items within other libraries that are being used 
    * (i.e., specific object and property values of the processing library item consume resources (references them) from others).
    */
   public void processLibraryLinks(IceLibrary library, IceLibraryItemShell item,
                                   Collection<IceLibraryItemShell> usedLibItems) {
      IceLibraryItemKey itemKey = new IceLibraryItemKey(library, item);
      List<IceLibraryItemShell> existingUsedItems = links.get(itemKey);

      if (existingUsedItems == null) {
         existingUsedItems = new ArrayList<>();
         // A new key adds its whole used collection below, so every used item is marked as changed
         // on first processing.
         links.put(itemKey, existingUsedItems);
      } else {
         // Diff by equals. Example: existing [A, B] and used [B, C] give removed [A], added [C],
         // final list [B, C] and changed items {A, C}. usedLibItems must not be null, since the
         // list copy and removeAll reject null.
         List<IceLibraryItemShell> removedLibItems = new ArrayList<>(existingUsedItems);
         removedLibItems.removeAll(usedLibItems);
         itemsWithUsageChanged.addAll(removedLibItems);
         existingUsedItems.removeAll(removedLibItems);
      }

      List<IceLibraryItemShell> addedLibItems = new ArrayList<>(usedLibItems);
      addedLibItems.removeAll(existingUsedItems);
      itemsWithUsageChanged.addAll(addedLibItems);

      existingUsedItems.addAll(addedLibItems);
   }

   /**
    * Notifies the container that a library item has been deleted from its library. This is
    * to indicate that it should update its state for given library item.
    *
    * @param library The library object to which this library item belonged to.
    * @param item    The library item object to which the removal event happened.
    */
   public void deleteLibraryLinks(IceLibrary library, IceLibraryItemShell item) {
      IceLibraryItemKey itemKey = new IceLibraryItemKey(library, item);
      // Removes the key entirely. The back-links still include it until the next finishUpdate.
      List<IceLibraryItemShell> previouslyUsedLibraryItems = links.remove(itemKey);
      if (previouslyUsedLibraryItems != null) {
         itemsWithUsageChanged.addAll(previouslyUsedLibraryItems);
      }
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
    * Retrieves the collection of back-links for specified library item. These are the items from other libraries
    * which have resource usage relations (reference) to the specified library item.
    * <p>
    * The specified item represents the reference target and provided back-links are the referencing items.
    *
    * @param targetItem The target item or the item which is being referenced.
    * @return The collection of back-links to the specified library item.
    */
   public Collection<IceLibraryItemBackLink<IceLibraryItemKey>> getBackLinks(IceLibraryItemShell targetItem) {
      Collection<IceLibraryItemBackLink<IceLibraryItemKey>> targetItemBackLinks = null;

      synchronized (backLinks) {
         Map<IceLibraryItemKey, IceLibraryItemBackLink<IceLibraryItemKey>> backLinksForTargetItem =
            backLinks.get(targetItem);
         if (backLinksForTargetItem != null) {
            // Read-only view of the inner map's values as of the last finishUpdate. An unknown
            // target yields an empty list.
            targetItemBackLinks = backLinksForTargetItem.values();
         }
      }

      return targetItemBackLinks == null ? Collections.<IceLibraryItemBackLink<IceLibraryItemKey>>emptyList() :
         Collections.unmodifiableCollection(targetItemBackLinks);
   }
}
