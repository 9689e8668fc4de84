/*
 * Declares stale flags, addressed by an int index or set as a whole, with an enum that chooses
 * whether setting recurses.
 */
package com.dalmedex.icebox.icecore.aspects;

public interface IceStaleProvisoryAspect extends IceAspect {
  public static enum StaleRecursion {
    NO_RECURSION, RECURSION
  };

  boolean isStale(int i);

  void setStale(int i, boolean stale, StaleRecursion recursion);

  void setStale(boolean stale, StaleRecursion recursion);

}
