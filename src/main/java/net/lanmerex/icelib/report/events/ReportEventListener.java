package net.lanmerex.icelib.report.events;

/**
 * Interface used to listen to ReportEvents.
 * 
 * 
 */
public interface ReportEventListener {
	
	/**
	 * Called when an event has occurred.
	 * @param event
	 */
	public void reportTreeEventFired(ReportEvent event);

}
