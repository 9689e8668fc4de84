package com.dalmedex.icebox.icecore.libraries.system.links.usage;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryChangeEventArguments;
import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryChangeListener;
import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryChangeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

/**
 * This is an API portal that manages various items usages and provide valuable information
 * regarding specific library items usages. Major functionalities that this class supports
 * are as follows:
 * <ul>
 * <li>
 * Keeps track of library items usages within libraries. This usage relation represents a sole
 * dependency between two items.
 * </li>
 * <li>
 * Keeps track of library items usages within the solution. In this case, it's relation between
 * an entity that belongs to the solution and an arbitrary library item referenced by this entity.
 * </li>
 * <li>
 * Provides APIs for finding the set of objects that reference the target library
 * item within a subscribed library.
 * </li>
 * <li>
 * Gives notification to subscribers whenever item usage for a subscribed library has been changed.
 * Notification system is supported by clients implementing {@link IceLibraryItemUsageSubscriber}
 * interface.
 * </li>
 * </ul>
 *
 * The solution usage state is recalculated through {@link #update(Solution)} on every data model change
 * notification while at least one subscriber is registered. See {@link #updateForLibrary}
 * for updating the usages of a specific library.
 */
public class IceLibraryItemUsageProvider implements DataModelListener {
   /**
    * Eagerly created shared instance returned by getInstance. The public constructor still allows
    * separate instances with their own state.
    */
   private static final IceLibraryItemUsageProvider instance = new IceLibraryItemUsageProvider();

   private final List<IceLibraryItemUsageSubscriber> subscribers = new ArrayList<>();
   /**
    * Keyed by library ID. A container is created during the library's first solution traversal and
    * dropped when its last subscriber leaves.
    */
   private final Map<String, IceLibraryItemSolutionUsageContainer> itemSolutionUsageContainers = new HashMap<>();
   /**
    * Keyed by the referenced library ID. A container is created lazily once some item of another
    * library uses that library.
    */
   private final Map<String, IceLibraryItemLibraryUsageContainer> itemLibraryUsageContainers = new HashMap<>();
   private final IceLibraryChangeListener referencingLibraryChangeListener;
   /**
    * Libraries that currently carry referencingLibraryChangeListener, so that each one gets the
    * listener only once.
    */
   private final List<IceLibrary> referencingLibraries = new ArrayList<>();
   private int listenerId;

   /**
    * Initializes a new instance of {@link IceLibraryItemUsageProvider} class.
    */
   public IceLibraryItemUsageProvider() {
      // Kept in a field so the same listener object can later be passed to removeChangeListener.
      referencingLibraryChangeListener = this::handleReferencingLibraryChanged;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void dataModelChanged(DataModelChangedEvent event) {
      // Runs on every data model change while registered. addSubscriber registers this listener
      // only for the first subscriber.
      update(event.getRoot());
   }

   /**
    * Updates the state of usages for all registered subscriber libraries. As a result of each call of this
    * method the provider will notify each library subscriber about items with changed usage for them.
    *
    * @param solution The solution whose hierarchy to be processed for the library items usages.
    */
   private void update(Solution solution) {
      updateForLibraries(solution, getSubscribedLibraries());
   }

   /**
    * Updates the state of usages for a specific library immediately, provided that the library
    * has subscribers. Unlike {@link #update}, only the given library is processed.
    *
    * @param solution The solution whose hierarchy to be processed for the library items usages.
    * @param library  The library to notify subscribers.
    */
   public void updateForLibrary(Solution solution, IceLibrary library) {
      // Libraries without subscribers are ignored, so no container is created for them.
      if (getSubscribedLibraries().contains(library)) {
         updateForLibraries(solution, Arrays.asList(library));
      }
   }

   /**
    * Updates the state of usages for provided libraries immediately.
    *
    * @param solution  The solution whose hierarchy to be processed for the library items usages.
    * @param libraries The list of libraries to notify subscribers.
    */
   private void updateForLibraries(Solution solution, List<IceLibrary> libraries) {
      // Must precede the traversal. It marks every entity with usages as a deletion candidate, and
      // processEntity clears the mark for each entity it visits. It runs only on the existing
      // containers of the listed libraries, since only those are traversed.
      libraries.stream().map(l -> itemSolutionUsageContainers.get(l.getLibraryID())).filter(c -> c != null)
         .distinct().forEach(c -> c.startUpdate());

      // The hierarchy is walked under the read lock, and finally releases it even if processing
      // throws.
      solution.getReadLock();
      try {
         processEntity(solution, libraries);
      } finally {
         solution.releaseReadLock();
      }

      // finishUpdate drops unvisited entities and rebuilds back-links before subscribers are
      // notified.
      libraries.stream().map(l -> itemSolutionUsageContainers.get(l.getLibraryID())).filter(c -> c != null)
         .distinct().forEach(c -> c.finishUpdate());

      notifySubscribersOnSolutionChange();
   }

   /**
    * Processes dependencies and usages within libraries for specific library and publishes notification to subscribers.
    *
    * @param library The library to process references for.
    */
   private void processReferencingLibrariesFor(IceLibrary library) {
      // Clears the changed set of every library container before this recomputation.
      itemLibraryUsageContainers.values().forEach(c -> c.startUpdate());

      String sourceLibId = library.getLibraryID();
      for (IceLibrary currentLibrary : IceLibraries.getInstance().getLibraries()) {
         List<String> libDependencies = currentLibrary.getLibraryDependencies();
         // Only libraries that declare the source library as a dependency can reference its items.
         // A null dependency list is skipped.
         if (libDependencies != null && libDependencies.contains(sourceLibId)) {
            processReferencingLibrary(currentLibrary, sourceLibId);
         }
      }

      itemLibraryUsageContainers.values().forEach(c -> c.finishUpdate());

      notifySubscribersOnLibrariesChange();
   }

   private void processReferencingLibrary(IceLibrary currentLibrary, String sourceLibId) {
      for (IceLibraryItemShell currentItem : currentLibrary.getItems()) {
         // Maps library IDs to the items the current item uses; only the entry for the source
         // library matters here.
         Collection<IceLibraryItemShell> usedItems = currentItem.getLibraryDependencies().get(sourceLibId);
         IceLibraryItemLibraryUsageContainer usageContainer = itemLibraryUsageContainers.get(sourceLibId);

         // Items with no usage of the source library are skipped, so a container is created only
         // once a real usage exists.
         if (usedItems != null && !usedItems.isEmpty()) {
            if (usageContainer == null) {
               usageContainer = new IceLibraryItemLibraryUsageContainer();
               // The startUpdate loop above ran before this container existed. Calling it here
               // puts the new container in the same round state.
               usageContainer.startUpdate();
               itemLibraryUsageContainers.put(sourceLibId, usageContainer);
            }

            usageContainer.processLibraryLinks(currentLibrary, currentItem, usedItems);
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setListenerId(int listenerId) {
      this.listenerId = listenerId;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getListenerId() {
      return listenerId;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getStage() {
      return 1;
   }

   /**
    * This method is called to process the solution hierarchy starting from provided entity.
    */
   private void processEntity(IceEntity entity, List<IceLibrary> libraries) {
      // The dirty flag is tracked per listener ID and read once, so every library sees the same
      // value. Only EntityObject instances can be dirty; other entities count as clean.
      boolean isDirty = entity instanceof EntityObject && ((EntityObject) entity).isDirty(getListenerId());

      for (IceLibrary library : libraries) {
         IceLibraryItemSolutionUsageContainer solutionUsageContainer =
            itemSolutionUsageContainers.get(library.getLibraryID());
         // Created on the first traversal for a library, which is when its container's first-round
         // flag forces a full read.
         if (solutionUsageContainer == null) {
            solutionUsageContainer = new IceLibraryItemSolutionUsageContainer(library);
            itemSolutionUsageContainers.put(library.getLibraryID(), solutionUsageContainer);
         }

         solutionUsageContainer.processEntity(entity, isDirty);
      }

      // Recursion depth equals the hierarchy depth.
      for (IceEntity child : NodeAspectUtilities.getChildren(entity)) {
         processEntity(child, libraries);
      }

      // Cleared only after all libraries and all children are processed, so the flag stays set if
      // processing throws first.
      if (isDirty) {
         ((EntityObject) entity).setNotDirty(getListenerId());
      }
   }

   /**
    * Retrieves the instances of {@link IceLibrary} for subscribed clients.
    *
    * @return the instances of {@link IceLibrary} for subscribed clients.
    */
   private List<IceLibrary> getSubscribedLibraries() {
      IceLibraries libManager = IceLibraries.getInstance();
      // Subscriber IDs whose library cannot be found are left out. Two subscribers on the same
      // library yield that library twice.
      return subscribers.stream().map(s -> s.getSubscribedLibraryId())
         .map(libId -> libManager.findLibrary(libId)).filter(lib -> lib != null)
         .collect(Collectors.toList());
   }

   /**
    * Notifies the library subscribers on possible changes to the usage of library items within the solution if
    * there are those.
    */
   private void notifySubscribersOnSolutionChange() {
      // Each subscriber gets the changed set of its own library. Several subscribers on one
      // library receive the same view.
      synchronized (subscribers) {
         for (IceLibraryItemUsageSubscriber subscriber : subscribers) {
            IceLibraryItemSolutionUsageContainer usageContainer =
               itemSolutionUsageContainers.get(subscriber.getSubscribedLibraryId());
            if (usageContainer == null) {
               continue;
            }

            Set<IceLibraryItemShell> itemsWithUsageChanged = usageContainer.getItemsWithUsageChanged();
            // Subscribers are called only when something changed for their library.
            if (!itemsWithUsageChanged.isEmpty()) {
               subscriber.handleLibraryItemUsageChanged(itemsWithUsageChanged);
            }
         }
      }
   }

   /**
    * Notifies the library subscribers on possible changes to the usage of library items within other libraries if
    * there are those.
    */
   private void notifySubscribersOnLibrariesChange() {
      synchronized (subscribers) {
         for (IceLibraryItemUsageSubscriber subscriber : subscribers) {
            IceLibraryItemLibraryUsageContainer usageContainer = itemLibraryUsageContainers.get(subscriber.getSubscribedLibraryId());
            if (usageContainer == null) {
               continue;
            }

            Set<IceLibraryItemShell> itemsWithUsageChanged =
               usageContainer.getItemsWithUsageChanged();
            if (!itemsWithUsageChanged.isEmpty()) {
               subscriber.handleLibraryItemUsageChanged(itemsWithUsageChanged);
            }
         }
      }
   }

   /**
    * Adds a new library subscriber to get notifications on usages changed for library items.
    *
    * @param subscriber The library item users subscriber instance.
    */
   public void addSubscriber(IceLibraryItemUsageSubscriber subscriber) {
      final Solution solution = IceBoxApp.getMainPanel().getSolution();
      // Registers with the solution only for the first subscriber, so this provider is added as a
      // listener at most once.
      if (subscribers.isEmpty()) {
         solution.addDataModelListener(this);
      }

      subscribers.add(subscriber);

      String subscribedLibraryId = subscriber.getSubscribedLibraryId();
      // The initial computation is scheduled only when no solution container exists yet for the
      // library, and it is queued on ICEEventQueue rather than run inline.
      if (!itemSolutionUsageContainers.containsKey(subscribedLibraryId)) {
         final IceLibrary library = IceLibraries.getInstance().findLibrary(subscribedLibraryId);
         if (library != null) {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
               @Override
               public void executeTask() {
                  // Solution usages are computed first, then usages from other libraries, and each
                  // step notifies subscribers.
                  updateForLibrary(solution, library);
                  processReferencingLibrariesFor(library);
               }
            });
         }

         // Registered immediately, not inside the queued task, and even when the library cannot be
         // found.
         subscribeToDependentLibraryChanges(subscribedLibraryId);
      }
   }

   /**
    * Removes an existing library subscriber.
    *
    * @param subscriber The library item usages subscriber instance.
    */
   public void removeSubscriber(IceLibraryItemUsageSubscriber subscriber) {
      // Removes the first equal entry only.
      subscribers.remove(subscriber);

      String subscribedLibraryId = subscriber.getSubscribedLibraryId();
      // Containers are kept while any other subscriber still watches the same library ID.
      boolean remainsSubscribedToLibJustRemoved =
         subscribers.stream().anyMatch(s -> subscribedLibraryId.equals(s.getSubscribedLibraryId()));
      if (!remainsSubscribedToLibJustRemoved) {
         itemSolutionUsageContainers.remove(subscribedLibraryId);
         itemLibraryUsageContainers.remove(subscribedLibraryId);

         unsubscribeFromUnusedDependentLibraryChanges();
      }

      // With the last subscriber gone, listening stops, so data model changes no longer trigger
      // traversals.
      if (subscribers.isEmpty()) {
         final Solution solution = IceBoxApp.getMainPanel().getSolution();
         solution.removeDataModelListener(this);
      }
   }

   /**
    * Retrieves the instance of {@link IceLibraryItemUsageProvider} for this application.
    *
    * @return the instance of {@link IceLibraryItemUsageProvider} for this application.
    */
   public static IceLibraryItemUsageProvider getInstance() {
      return instance;
   }

   /**
    * Retrieves the collection of back-links to the specified library item. These are the hierarchy entities (i.e., the
    * solution entities which are objects and/or properties with values) which have resource usage relations (reference) to the
    * specified library item.
    *
    * @param libraryId  The ID of library to find library item users of.
    * @param targetItem The target item to fetch back-links for. This is the library item which is being referenced.
    * @return The collection of back-links to the specified library item.
    */
   public Collection<IceLibraryItemBackLink<IceEntity>> getSolutionBackLinks(String libraryId,
                                                                             IceLibraryItemShell targetItem) {
      IceLibraryItemSolutionUsageContainer solutionUsageContainer = itemSolutionUsageContainers.get(libraryId);
      if (solutionUsageContainer != null) {
         return solutionUsageContainer.getBackLinks(targetItem).stream()
            .map(e -> new IceLibraryItemBackLink<>(e, 1)).collect(Collectors.toList());
      }

      return Collections.emptyList();
   }

   /**
    * Retrieves the number of hierarchy objects that reference the target library and item.
    *
    * @param libraryId  The ID of library to find library item users of.
    * @param targetItem The target item to fetch back-links for. This is the library item which is being referenced.
    * @return The number of hierarchy objects that reference the target library and item.
    */
   public int getSolutionBackLinksCount(String libraryId, IceLibraryItemShell targetItem) {
      // Example: entries E1, E1 and E2 give 1 + 1 + 1 = 3.
      return getSolutionBackLinks(libraryId, targetItem).stream().mapToInt(l -> l.getNumberOfReferences()).sum();
   }

   /**
    * Retrieves the collection of back-links to the specified library item. These are the library items
    * which have resource usage relations (reference) to the specified library item.
    *
    * @param libraryId  The ID of the library to find library item users of.
    * @param targetItem The target item to fetch back-links for. This is the library item which is being referenced.
    * @return The collection of back-links to the specified library item.
    */
   public Collection<IceLibraryItemBackLink<IceLibraryItemKey>> getLibrariesBackLinks(String libraryId,
                                                                                      IceLibraryItemShell targetItem) {
      IceLibraryItemLibraryUsageContainer libraryUsageContainer = itemLibraryUsageContainers.get(libraryId);
      if (libraryUsageContainer != null) {
         return libraryUsageContainer.getBackLinks(targetItem);
      }

      return Collections.emptyList();
   }

   /**
    * Retrieves the number of references from other libraries' items to the target library and item.
    *
    * @param libraryId  The ID of the library to find library item users of.
    * @param targetItem The target item to fetch back-links for. This is the library item which is being referenced.
    * @return The number of back-links to the specified library item.
    */
   public int getLibrariesBackLinksCount(String libraryId, IceLibraryItemShell targetItem) {
      // Example: back-links with counts 2 and 1 give 3.
      return getLibrariesBackLinks(libraryId, targetItem).stream().mapToInt(l -> l.getNumberOfReferences()).sum();
   }

   /**
    * Retrieves the number of references to the target library and item. This includes
    * everything what {@link #getLibrariesBackLinksCount(String, IceLibraryItemShell)} and
    * {@link #getSolutionBackLinksCount(String, IceLibraryItemShell)} methods find.
    *
    * @param libraryId  The ID of the library to find library item users of.
    * @param targetItem The target item to fetch back-links for. This is the library item which is being referenced.
    * @return The number of references to the target library and item.
    */
   public int getBackLinksCount(String libraryId, IceLibraryItemShell targetItem) {
      // Sum of both sources. For example, 3 solution references plus 2 library references gives 5.
      return getSolutionBackLinksCount(libraryId, targetItem) + getLibrariesBackLinksCount(libraryId, targetItem);
   }

   /**
    * Subscribes to change events of libraries that depend on the subscribed library.
    *
    * @param subscribedLibraryId The subscribed library ID.
    */
   private void subscribeToDependentLibraryChanges(String subscribedLibraryId) {
      // Libraries that are already registered are filtered out so none gets the listener twice.
      List<IceLibrary> subscribedLibraries = IceLibraries.getInstance().getLibraries()
         .stream().filter(l -> l.getLibraryDependencies() != null && l.getLibraryDependencies().contains(subscribedLibraryId))
         .filter(l -> !referencingLibraries.contains(l)).collect(Collectors.toList());

      subscribedLibraries.forEach(lib -> lib.addChangeListener(referencingLibraryChangeListener));
      referencingLibraries.addAll(subscribedLibraries);
   }

   /**
    * Unsubscribes from change events of libraries that no longer depend on any subscribed library.
    */
   private void unsubscribeFromUnusedDependentLibraryChanges() {
      Set<String> subscribedLibIds = subscribers.stream().map(s -> s.getSubscribedLibraryId()).collect(Collectors.toSet());
      List<IceLibrary> libToBeRemoved = new ArrayList<>();

      for (IceLibrary referencingLibrary : referencingLibraries) {
         // A library keeps the listener while any of its dependencies is still subscribed.
         if (!referencingLibrary.getLibraryDependencies().stream().anyMatch(d -> subscribedLibIds.contains(d))) {
            libToBeRemoved.add(referencingLibrary);
         }
      }

      libToBeRemoved.forEach(lib -> lib.removeChangeListener(referencingLibraryChangeListener));
      referencingLibraries.removeAll(libToBeRemoved);
   }

   /**
    * Handles the change of a library that depends on at least one subscribed library. The usages of the
    * changed items are recalculated for every subscribed library the changed library depends on.
    * Otherwise, nothing happens.
    *
    * @param e The event arguments carrying event details.
    */
   private void handleReferencingLibraryChanged(IceLibraryChangeEventArguments e) {
      Set<String> subscribedLibIds = subscribers.stream().map(s -> s.getSubscribedLibraryId()).collect(Collectors.toSet());
      // Keeps only the subscribed libraries that the changed library depends on. With none left,
      // the event is ignored.
      subscribedLibIds.retainAll(e.getSource().getLibraryDependencies());
      if (subscribedLibIds.isEmpty()) {
         return;
      }

      itemLibraryUsageContainers.values().forEach(c -> c.startUpdate());

      for (IceLibraryItemShell referencingItem : e.getChangedItems()) {
         Map<String, Collection<IceLibraryItemShell>> usedItems = referencingItem.getLibraryDependencies();

         for (String subscribedLibraryId : subscribedLibIds) {
            Collection<IceLibraryItemShell> usedSubscribedLibraryItems =
               usedItems.get(subscribedLibraryId);

            IceLibraryItemLibraryUsageContainer usageContainer = itemLibraryUsageContainers.get(subscribedLibraryId);

            // Nothing is done when the item uses nothing from this library and no container exists
            // yet. A null usage with an existing container is treated as empty, which removes the
            // item's old links.
            if (usedSubscribedLibraryItems != null || usageContainer != null) {
               if (usedSubscribedLibraryItems == null) {
                  usedSubscribedLibraryItems = Collections.emptyList();
               }

               if (usageContainer == null) {
                  usageContainer = new IceLibraryItemLibraryUsageContainer();
                  usageContainer.startUpdate();
                  itemLibraryUsageContainers.put(subscribedLibraryId, usageContainer);
               }

               // Deleted items and items with no remaining usage lose their forward links, and all
               // other items are diffed against their stored list.
               if (usedSubscribedLibraryItems.isEmpty() || e.getChangeType() == IceLibraryChangeType.LIBRARY_ITEM_DELETED) {
                  usageContainer.deleteLibraryLinks(e.getSource(), referencingItem);
               } else {
                  usageContainer.processLibraryLinks(e.getSource(), referencingItem, usedSubscribedLibraryItems);
               }
            }
         }
      }

      // Only the changed items were diffed, but finishUpdate rebuilds back-links from all stored
      // links.
      itemLibraryUsageContainers.values().forEach(c -> c.finishUpdate());

      notifySubscribersOnLibrariesChange();
   }
}
