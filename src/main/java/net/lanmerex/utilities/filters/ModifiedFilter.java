/*
 * Wraps another type filter. It passes only entity objects whose modified flag equals the chosen
 * value and which the wrapped filter also accepts.
 */
package net.lanmerex.utilities.filters;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.TypeFilter;

public class ModifiedFilter<K> implements TypeFilter<K>
{
  private TypeFilter<K> filter;
  private boolean modified;

  public ModifiedFilter(TypeFilter<K> filter, boolean modified)
  {
    this.filter = filter;
    this.modified = modified;
  }

  public K get(Object obj)
  {
    return (K)obj;
  }

  public boolean matches(Object obj)
  {
    boolean matches = false;

    // Objects that are not entities never match.
    if(obj instanceof EntityObject)
    {
      // The flag is compared first, so the wrapped filter is consulted only for entities in the
      // wanted state.
      matches = ((EntityObject) obj).isModified() == modified && filter.matches(obj);
    }

    return matches;
  }
}
