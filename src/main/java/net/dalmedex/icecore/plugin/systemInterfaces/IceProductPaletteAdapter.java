package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

/**
 * Product plugin adapter to register all the ITE and skel files
 */
public interface IceProductPaletteAdapter {

  /**
   * Locations of the ITE files this product registers.
   */
  public List<String> getITEPaths();

  public List<String> getSkeletonFiles();
}
