/*
 * Tests objects with matches and extracts a K-typed value with get.
 */
package net.lanmerex.utilities;

public interface TypeFilter<K>
{
  public boolean matches(Object entity);

  public K get(Object entity);
}
