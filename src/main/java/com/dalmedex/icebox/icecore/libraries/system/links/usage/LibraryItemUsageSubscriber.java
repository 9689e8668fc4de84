package com.dalmedex.icebox.icecore.libraries.system.links.usage;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

import java.util.Set;
import java.util.function.Consumer;

/**
 * The default implementation of {@link IceLibraryItemUsageSubscriber} interface.
 * <p>
 * Each instance of this type is associated with a library and event handler that should be called whenever
 * changes occur in library items usage within subscribed library.
 *
 * @see IceLibraryItemUsageSubscriber
 */
public class LibraryItemUsageSubscriber implements IceLibraryItemUsageSubscriber {
   private final String libraryId;
   private final Consumer<Set<IceLibraryItemShell>> usageChangeHandler;

   /**
    * Initializes a new instance of this class with specified subscribed library ID and usage
    * handler to be called (invoked) once notified from subscriber library.
    *
    * @param libraryId          The subscribed library ID. This should be identical with the one returned by
    *                           {@link com.dalmedex.icebox.icecore.libraries.system.IceLibrary#getLibraryID} method.
    * @param usageChangeHandler The callback method to be called once changes happen in the subscribed
    *                           library.
    */
   public LibraryItemUsageSubscriber(String libraryId, Consumer<Set<IceLibraryItemShell>> usageChangeHandler) {
      // trim also rejects whitespace-only IDs such as "  ". A non-null ID keeps the equals calls
      // on subscribed IDs in removeSubscriber from failing.
      if (libraryId == null || libraryId.trim().isEmpty()) {
         throw new IllegalArgumentException("The library Id must not be null or empty.");
      }

      // Checked here so handleLibraryItemUsageChanged can call the handler without a null test.
      if (usageChangeHandler == null) {
         throw new IllegalArgumentException("Library item usage change handler must not be null.");
      }

      this.libraryId = libraryId;
      this.usageChangeHandler = usageChangeHandler;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getSubscribedLibraryId() {
      return libraryId;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void handleLibraryItemUsageChanged(Set<IceLibraryItemShell> itemsWithUsageChanged) {
      // The set is a read-only view of a container's live set, which is emptied at the start of
      // the next update round. A handler that keeps it must copy it.
      usageChangeHandler.accept(itemsWithUsageChanged);
   }
}
