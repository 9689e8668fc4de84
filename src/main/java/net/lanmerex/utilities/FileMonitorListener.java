/*
 * Callback that FileMonitor calls with a path whose modification time changed.
 */
package net.lanmerex.utilities;

public interface FileMonitorListener
{
	public void fileChanged(String fileName);
}
