package net.dalmedex.icecore.plugin.systemInterfaces;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.header.DataHeader;

/**
 * Template to help with naming and saving solutions through the data header.
 */
public interface IceSolutionHeaderAdapter {

  /**
   * Reads the header of a solution that gets loaded.
   *
   * @param header
   * @param solution
   */
  void loadHeader(DataHeader header, Solution solution);


  /**
   * Fills the header of a solution that is about to be saved.
   *
   * @param header
   * @param solution
   */
  void createHeader(DataHeader header, Solution solution);
}
