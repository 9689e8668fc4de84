package net.lanmerex.icelib.main;

import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;

/**
 * Marker for {@link EntityObject EntityObjects} that can perform the Instawall functionality.
 */
public interface InstaWallable {

  /**
   * Checks to see if this element is a valid candidate for Instawall.
   */
  boolean isValidForInstaWall();

  /**
   * Performs Instawall along the given plan line.
   */
  void doInstaWall(SimplePlanLine planLine);

}
