package com.dalmedex.icebox.icecore.libraries.system.links.usage;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

import java.util.Objects;

/**
 * This class represents a key for identifying a library item within solution layer. It gives a
 * straight access to a library to which the item belongs and to the item itself.
 * <p>
 * Two instances of this type are considered equal if both their libraries and their items are equal.
 */
public class IceLibraryItemKey {
   /**
    * Both fields are final, so a key's hash stays fixed while it sits in a HashMap, provided the
    * library's and item's own hashes stay fixed.
    */
   private final IceLibrary library;
   private final IceLibraryItemShell item;

   /**
    * Initializes a new instance of {@link IceLibraryItemKey} class with specified library and library item.
    *
    * @param library The library to which the item belongs to. This cannot be a null reference.
    * @param item    The library item. This cannot be a null reference.
    */
   public IceLibraryItemKey(IceLibrary library, IceLibraryItemShell item) {
      this.library = library;
      this.item = item;
   }

   /**
    * Retrieves the library to which this item belongs to.
    *
    * @return The library to which this item belongs to.
    */
   public IceLibrary getLibrary() {
      return library;
   }

   /**
    * Retrieves the library item that this key represents.
    *
    * @return The library item that this key represents.
    */
   public IceLibraryItemShell getItem() {
      return item;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Null parts hash as 0, matching Objects.equals in equals, so equal keys always hash alike.
      result = prime * result + ((item == null) ? 0 : item.hashCode());
      result = prime * result + ((library == null) ? 0 : library.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      // Compares exact classes, so a subclass instance never equals a plain key. This keeps equals
      // symmetric.
      if (getClass() != obj.getClass()) {
         return false;
      }
      IceLibraryItemKey other = (IceLibraryItemKey) obj;
      if (!Objects.equals(library, other.library)) {
         return false;
      }
      if (!Objects.equals(item, other.item)) {
         return false;
      }
      return true;
   }
}
