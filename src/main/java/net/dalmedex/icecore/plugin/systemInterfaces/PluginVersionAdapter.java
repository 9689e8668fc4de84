package net.dalmedex.icecore.plugin.systemInterfaces;

import java.io.File;

/**
 * Reads a plug-in's version string from the given repository file.
 */
public interface PluginVersionAdapter {
  /**
   * The version found in the given repository file.
   * 
   * @param repositoryFile
   */
  public String getRepositoryVersion(File repositoryFile);
}
