/*
 * Gives every Report method a neutral answer. Name, XML and XSL file names and the configuration
 * file are null. The CSV header list is empty and the extra-information hooks write nothing.
 * Compilation priority is 1, quote type is 0, and reports can be suspended.
 */
package com.dalmedex.icebox.icecore.areatool.reports;

import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;

/**
 * A base implementation of {@link Report} with empty or default answers, so that subclasses only override what
 * they need.
 */
public abstract class ReportAddapter extends Report {

	public ReportAddapter(final String path, final Solution solution) {
		super(path, solution);
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getReportXMLFileName() {
		return null;
	}

	@Override
	public String getReportXSLFileName() {
		return null;
	}

	@Override
	public List<String> getCSVReportHeaders() {
		// A new empty list rather than null, so callers can iterate the headers without a null
		// check.
		return new Vector<>();
	}

	@Override
	public void getExtraCSVHeaders(final StringBuffer b) {
	}

	@Override
	public void getExtraXMLInformation(final StringBuffer b) {
	}

	@Override
	public void getExtraCSVInformation(final int line, final StringBuffer b) {
	}

	@Override
	public String getConfigurationFile() {
		return null;
	}

	@Override
	public int getCompilationPriority() {
		return 1;
	}

	@Override
	public int getQuoteXMLType() {
		return 0;
	}

	@Override
	public boolean isSuspendable() {
		return true;
	}

}
