/*
 * Base adapter that gives addPropertyChangeListener an empty body, so subclasses need only supply
 * getCategoryDefinitions.
 */
package com.dalmedex.icebox.icecore.system.settings.plugin;

import net.lanmerex.icelib.ui.userpreferences.IceProperty;

public abstract class DefaultIceFileSettingsAdapter implements IceFileSettingsAdapter{

  public void addPropertyChangeListener(IceProperty iceProperty){}


}
