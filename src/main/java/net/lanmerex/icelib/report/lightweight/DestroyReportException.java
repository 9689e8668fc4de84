package net.lanmerex.icelib.report.lightweight;

// Exception to alert system that a report must be destroyed. Example, the report is entirely dependant on data points (if the data points change, the report isn't really relevant anymore)
public class DestroyReportException extends RuntimeException
{

	/**
	 * Thrown from compileRoot; LightweightReport.compile catches it and destroys the report.
	 */
	public DestroyReportException(String message)
	{
		super(message);
	}

}
