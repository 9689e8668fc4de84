/*
 * Accepts only objects whose runtime class is exactly the given class, and casts accepted objects
 * to it.
 */
package net.lanmerex.utilities.filters;

import net.lanmerex.utilities.TypeFilter;

public class ClassExactMatchFilter<K> implements TypeFilter<K>
{
  private Class<K> clazz;

  public ClassExactMatchFilter(Class<K> clazz)
  {
    this.clazz = clazz;
  }

  public boolean matches(Object obj)
  {
    // Subclass instances fail this check, and a null obj throws NullPointerException.
    return clazz.equals(obj.getClass());
  }

  public K get(Object obj)
  {
    return (K)obj;
  }
}
