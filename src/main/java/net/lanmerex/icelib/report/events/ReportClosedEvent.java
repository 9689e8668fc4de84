package net.lanmerex.icelib.report.events;

import java.util.EventObject;

import net.lanmerex.icelib.report.Report;

/**
 * Packages a report closed event.
 * 
 */
public class ReportClosedEvent extends EventObject implements ReportEvent {
	
	/**
	 * Stays null when only the one-argument constructor is used.
	 */
	private Report report;
	
	/**
	 * Default constructor. Do no use directly.
	 * Use {@link #ReportClosedEvent(Object, Report)} instead.
	 * @param source
	 */
	public ReportClosedEvent(Object source) {
		super(source);
	}
	
	/**
	 * Creates the event for the given report.
	 * @param source
	 * @param report
	 */
	public ReportClosedEvent(Object source, Report report) {
		// Chains to the source-only constructor, so EventObject rejects a null source before the
		// report is stored.
		this(source);
		this.report = report;
		
	}
	
	/**
	 * @return The report which has been closed.
	 */
	public Report getReport() {
		return report;
	}

}
