package net.lanmerex.icelib.main;

/**
 * validate() returns nothing, so an unsafe state can only be reported by throwing.
 */
public interface IceSafeIterationValidator {

  /**
   * Are we in a safe state?  If not, then this should either fail or return.
   *
   */
  public void validate();

}
