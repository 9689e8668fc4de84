package net.lanmerex.icelib.report.events;

import java.util.EventObject;

import net.lanmerex.icelib.report.Report;

/**
 * Packages a new report event which can be send to the {@link NewReportListener}.
 * 
 */
public class NewReportEvent extends EventObject implements ReportEvent {
	
	/**
	 * Stays null when only the one-argument constructor is used.
	 */
	private Report report;
	
	/**
	 * Default constructor. This should NOT be used directly. Use {@link #NewReportEvent(Object, Report)} instead.
	 * @param source
	 */
	public NewReportEvent(Object source) {
		super(source);
	}
	
	/**
	 * Creates the event for the given report.
	 * @param source
	 * @param report
	 */
	public NewReportEvent(Object source, Report report) {
		// Chains to the source-only constructor, so EventObject rejects a null source before the
		// report is stored.
		this(source);
		this.report = report;
		
	}
	
	/**
	 * @return The report which was generated.
	 */
	public Report getReport() {
		return report;
	}

}
