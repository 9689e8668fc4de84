/*
 * Looks up a setting object by plugin name, and the caller must cast the Object it returns.
 */
package net.lanmerex.icelib.report;

public interface ReportSettings {
	
	public Object getSetting(String plugin);
	
}
