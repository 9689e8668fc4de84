package net.dalmedex.icecore.plugin.systemInterfaces;

/**
 * Save load related things
 */
public interface IceSaveLoadAdapter {
  /**
   * The run-time component name presented to the user.
   * 
   * @return Solution history component
   */
  String getComponentNameForSolutionHistory();


  /**
   * The version label used when saving.
   */
  String getIceVersionTag();
}
