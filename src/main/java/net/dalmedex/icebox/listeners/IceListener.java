/*
 * Callback contract for listeners told about an EntityObject event, identified by the event codes
 * below.
 */
package net.dalmedex.icebox.listeners;

import net.lanmerex.icelib.main.EntityObject;

public interface IceListener
{
  public static final int EVENT_DESELECTED = 1;
  public static final int EVENT_DESTROYED = 2;
  
  public void notify(EntityObject eObject, int eventType);
}
