/*
 * Contract for entities that can host an LCD wall monitor: they say whether they host, measure
 * distance from a monitor's base point, and accept and position it.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

public interface LCDMonitorHostable {
	
	public boolean isMonitorHost();

	public void adjustMonitorBasePoint(LCDWallMonitorInterface gleimi);
	
	public void acceptMonitor(LCDWallMonitorInterface gleimi);
	
	public float getMonitorDistance(Point3f gleimiBasePoint);
	
	public void adjustWallMonitorBasePoint(Point3f bp, BasicAccessory dri);
	
}
