/*
 * Lets a settings host be told to redraw itself; the dialog's implementation rebuilds its current
 * page.
 */
package com.dalmedex.icebox.icecore.system.settings.ui;

public interface IceSettingsCallback {
  
  public void refreshHost(Object host);

}
