package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.Map;

import net.lanmerex.icelib.warnings.underwood.WarningDefinition;

/**
 * Populate the definitions for a Underwood traited object
 */
public interface IceWarningLibraryAdapter {

  /**
   * @return the warning definitions, keyed by their class
   */
  public Map<Class<? extends WarningDefinition>, WarningDefinition> populateDefinitions();

}
