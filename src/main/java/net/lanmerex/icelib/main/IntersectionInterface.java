package net.lanmerex.icelib.main;

/**
 * Interface for handling intersection types
 */
public interface IntersectionInterface {
  /**
   * Implementations flag their related entities as modified.
   */
  public void setEntitiesModified();
}
