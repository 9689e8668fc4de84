package net.lanmerex.icelib.report.events;

/**
 * Interface for new report events.
 * Implement this if your class needs to be notified of newly generated reports.
 * 
 */
public interface NewReportListener {
	
	/**
	 * Called when a new report has been generated.
	 * @param e
	 */
	public void newReportGenerated(NewReportEvent e);

}
