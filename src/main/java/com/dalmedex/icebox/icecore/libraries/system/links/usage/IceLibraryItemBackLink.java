package com.dalmedex.icebox.icecore.libraries.system.links.usage;

/**
 * Represents a value object for keeping the information about the number of references of the target
 * library item and a referencing object. Referencing objects can either be instances of
 * {@link com.dalmedex.icebox.icecore.entity.IceEntity} type located in the solution or instances of
 * {@link IceLibraryItemKey} type that represents library items within different libraries.
 *
 * @param <T> The type of an object that refers to library item.
 */
public class IceLibraryItemBackLink<T> {
   /**
    * Both fields are set only through the constructors; the count can change afterwards but the
    * referencing object cannot.
    */
   private final T referencingObject;
   /**
    * The count only grows through incrementNumberOfReferences and nothing here lowers or resets
    * it. The library usage container rebuilds back-links each round instead of decrementing them.
    */
   private int numberOfReferences;

   /**
    * Initializes a new instance of {@link IceLibraryItemBackLink} class with specified referencing object.
    * The number of the target library item references will be set to zero.
    *
    * @param referencingObject The referencing object for which relation to the target library item exists. This cannot be a null reference.
    */
   public IceLibraryItemBackLink(T referencingObject) {
      // Starts at zero, so the first increment gives a count of one. The library usage container
      // creates a link and increments it in the same pass.
      this(referencingObject, 0);
   }

   /**
    * Initializes a new instance of {@link IceLibraryItemBackLink} class with specified referencing object and
    * the number of relations it has with the target library item.
    *
    * @param referencingObject  The referencing object for which relation to the target library item exists. This cannot be a null reference.
    * @param numberOfReferences The number of relations between the target library item and the referencing object.
    */
   public IceLibraryItemBackLink(T referencingObject, int numberOfReferences) {
      this.referencingObject = referencingObject;
      // The count is stored as given, without checks. The solution back-links pass 1 so that
      // summing counts gives one per back-link entry.
      this.numberOfReferences = numberOfReferences;
   }

   /**
    * Retrieves the target library item referencing object. This is a solution entity or a library item.
    *
    * @return The target library item referencing object.
    */
   public T getReferencingObject() {
      return referencingObject;
   }

   /**
    * Retrieves the number of times the target library item is being referenced by specified referencing object.
    *
    * @return The number of times the target library item is being referenced by specified referencing object.
    */
   public int getNumberOfReferences() {
      return numberOfReferences;
   }

   /**
    * Increments the number of times the target library item is being referenced by specified referencing object.
    */
   public void incrementNumberOfReferences() {
      // Called once per occurrence of the target in a referencing item's usage list. Two
      // occurrences end at 2.
      numberOfReferences++;
   }
}
