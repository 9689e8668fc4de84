package com.dalmedex.icebox.icecore.libraries.system.links.usage;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

import java.util.Set;

/**
 * This is an interface that allows subscribing to library items usage changed notifications, i.e.
 * getting notified on every library item usage change within a specific library. The usage can be
 * done either from the library items of other libraries or from the entities in a solution.
 */
public interface IceLibraryItemUsageSubscriber {

   /**
    * Retrieves the ID of the library the items of which this subscriber is interested in.
    *
    * @return The ID of the library the items of which this subscriber is interested in.
    */
   String getSubscribedLibraryId();

   /**
    * Handles or gets informed about changed usages of the library items from the library to which this
    * subscriber belongs to.
    *
    * @param itemsWithUsageChanged The items of the library to which this subscriber belongs to
    *                              which usage has been changed.
    */
   void handleLibraryItemUsageChanged(Set<IceLibraryItemShell> itemsWithUsageChanged);
}
