package net.dalmedex.icebox.utilities;

import java.lang.ref.SoftReference;
import java.util.Arrays;

/**
 * Maintains soft references to values associated with a particular name. Names are dynamically handled
 * and thus the memory associated with them will only increase. The actual values are stored as soft
 * references, and thus may be recaptured in certain situations by the java garbage collector. It's
 * really only useful to maintain a master set of the values that can then be instantiated again as needed.
 *
 * @param <K> The type of names that will be stored.
 * @param <T> The type of values that will be stored.
 */
public class CacheContainer<K extends Comparable<K>, T> {

  /**
   * Counts soft references found cleared during get, across all containers.
   */
  public static int lostReference = 0;

  /**
   * Kept sorted so binarySearch works. values is kept parallel to it, index for index.
   */
  private K[] names;
  private SoftReference<T>[] values;

  /**
   * Creates a new empty container.
   */
  public CacheContainer() {
    values = createValueArray();
    names = createEnumArray();
  }

  /**
   * Assigns the name to the value. Neither may be null. An existing value with that name is
   * replaced only if allowReplace is true; otherwise an IllegalStateException is thrown.
   */
  public final synchronized T assign(K name, T value, boolean allowReplace) {
    if (value == null || name == null) {
      throw new IllegalArgumentException("Cannot use null name or value");
    }

    int index = Arrays.binarySearch(names, name);
    if (index < 0) {
      // A new name is appended at the end and then moved into place. Because the array was created
      // as Enum[], only enum constants can be stored.
      names = Arrays.copyOf(names, names.length + 1);
      values = Arrays.copyOf(values, values.length + 1);
      
      names[names.length - 1] = name;
      values[values.length - 1] = new SoftReference<T>(value);

      sort();
    } else {
      // A soft reference whose value was collected but not yet seen by get still counts as a value
      // here. A removed name can always be reassigned.
      if (allowReplace == false && values[index] != null) {
        throw new IllegalStateException("Named container already contains value for key " + name);
      }
      values[index] = new SoftReference<T>(value);
    }
    return value;
  }

  /**
   * Removes the value associated with this name. This is done by setting it to null and leaving it in
   * the underlying array.
   */
  public final synchronized void remove(K name) {
    if (name == null) {
      throw new IllegalArgumentException("Cannot remove null name");
    }

    int index = Arrays.binarySearch(names, name);
    if (index >= 0) {
      // The name stays in place so the two arrays stay aligned and sorted.
      values[index] = null;
    }
  }

  /**
   * Gets the value associated with the name or null.
   */
  public final synchronized T get(K name) {
    int index = Arrays.binarySearch(names, name);

    if (index >= 0 && values[index] != null) {
      T value = values[index].get();
      if (value == null) {
        // A collected value clears its slot, so later isEmpty and assign calls treat it as absent.
        values[index] = null;
        lostReference++;
      }
      return value;
    }
    return null;
  }

  /**
   * Returns true if there is not a value for any name.
   */
  public final synchronized boolean isEmpty() {
    // A soft reference whose value was already collected still counts until get clears it.
    for (SoftReference<T> r : values) {
      if (r != null) {
        return false;
      }
    }
    return true;
  }


  /**
   * Destroys all names and values in this container.
   */
  public final synchronized void clear() {
    values = createValueArray();
    names = createEnumArray();
  }

  @SuppressWarnings({"unchecked"})
  private final K[] createEnumArray() {
    return (K[]) new Enum[0];
  }

  @SuppressWarnings("unchecked")
  private final SoftReference<T>[] createValueArray() {
    return new SoftReference[0];
  }

  //Sloppy sort, not sure if we need anything better
  private void sort() {
    for (int i = 0; i < names.length; i++) {
      int j = i;
      while (j > 0 && (names[j - 1].compareTo(names[j]) > 0)) {
        swap(j, j - 1);
        j = j - 1;
      }
    }
  }

  private void swap(int a, int b) {
    K temp = names[a];
    names[a] = names[b];
    names[b] = temp;

    // The value moves with its name so index pairing is preserved.
    SoftReference<T> temp2 = values[a];
    values[a] = values[b];
    values[b] = temp2;
  }
}
