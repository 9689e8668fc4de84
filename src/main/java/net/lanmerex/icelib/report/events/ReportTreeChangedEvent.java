package net.lanmerex.icelib.report.events;

import java.util.EventObject;

/**
 * Packages a report tree changed event which can be sent to the {@link ReportEventListener}
 * 
 */
public class ReportTreeChangedEvent extends EventObject implements ReportEvent {
	
	/**
	 * Creates the event for the given source.
	 * @param source
	 */
	public ReportTreeChangedEvent(Object source) {
		// Carries only the source; EventObject rejects a null source with
		// IllegalArgumentException.
		super(source);
		
	}

}
