/*
 * Contract for a plug-in that describes its settings layout as an IceSettingsCategoryDefinition
 * and can attach change listeners to single properties.
 */
package com.dalmedex.icebox.icecore.system.settings.plugin;

import net.lanmerex.icelib.ui.userpreferences.IceProperty;

public interface IceFileSettingsAdapter {
  
  
  public IceSettingsCategoryDefinition getCategoryDefinitions();
  
  public void addPropertyChangeListener(IceProperty iceProperty);

}
