/*
 * Builds a flat finish-schedule view from the solution's first finish report, and refuses to build
 * when there is none. Each node of that report is visited breadth first, and those with a positive
 * bucket quantity go to a FinishScheduleRootBucketNode, which groups them under one bucket per
 * tag.
 */
package net.lanmerex.icelib.report.lightweight.finishschedule;

import java.util.Enumeration;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.lightweight.DestroyReportException;
import net.lanmerex.icelib.report.lightweight.LightweightReport;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.plugin.util.PluginUtilities;

public class FinishScheduleReport extends LightweightReport {
	
	public FinishScheduleReport(Solution attachedTo) {
		super(attachedTo);

	}

	public LightweightReportNode compileRoot() {
		Report useSchedule = getFinishSchedule();
		// With no source report the user is told to open it and DestroyReportException is thrown,
		// so no tree is returned.
		if (useSchedule == null) {
			IceOptionPane.showMessageDialog(IceApp.getAMainWindow(), 
					"You must open the - FinishSchedule - to view the " + getName());
			throw new DestroyReportException("report - FinishSchedule - is not available for the " + getName());
		}

		
		FinishScheduleRootBucketNode rootNode = new FinishScheduleRootBucketNode<>();
		
		Object finishReportObjects = null;
		Enumeration theEnum = useSchedule.getBreadthFirstEnumeration();
		while (theEnum.hasMoreElements()) {
			ReportNode report = (ReportNode)theEnum.nextElement();
			// Nodes with zero or negative quantity are skipped, so a report with none of them
			// yields an empty root.
			if (report.getTotalBucketQuantity() > 0) {
				// Add all buckets and wallobjects with quantities.
				rootNode.addToReport(report);
			}
		}
		return rootNode;
		
	}
	
	protected Report getFinishSchedule() {
		return PluginUtilities.getFirstFinishReport(getSolution());
	}
	
	@Override
	public FinishScheduleRootBucketNode getRoot() {
		// we can do this because we know we create a FinishScheduleRootBucketNode above
		return (FinishScheduleRootBucketNode)super.getRoot();
	}

}
