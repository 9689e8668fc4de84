package net.lanmerex.icelib.report.lightweight.modularity;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.lightweight.DestroyReportException;
import net.lanmerex.icelib.report.lightweight.LightweightReport;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.lanmerex.utilities.IceOptionPane;

/**
 * Subclasses supply the source report and its display name. compileRoot rebuilds the tree from it
 * on each call.
 */
public abstract class ModularityReport extends LightweightReport {

	public ModularityReport(Solution attachedTo) {
		super(attachedTo);
	}

	// ---------- Compile tree ------------------------------------------
	private LightweightReportNode compileReport(Report modularityReport) {
		// use report passed in to create tree of objects
		
		// if original report is not open, close tree and return
		if (modularityReport == null || modularityReport.isSuspended()) {
			// A null or suspended source report shows this message and then aborts with
			// DestroyReportException.
			IceOptionPane.showMessageDialog(IceApp.getAMainWindow(), 
					"You must open the " + getNameOfReportToUse() + " to view the " + getName());
			throw new DestroyReportException("report " + getNameOfReportToUse() + " is not available for the " + getName());
		}
		
		// Levels are root, class bucket, size bucket, then one leaf per assembly.
		ModularityRootBucketNode root = new ModularityRootBucketNode<>(getName());
		
		// get the wall objects (at the bottom of the tree)		
		for (ReportNode report : modularityReport.getAssemblies()) {
			// Assemblies with zero or negative quantity are left out, so a class with none gets no
			// bucket.
			if (report.getTotalBucketQuantity() > 0) {
				// Add updated bucket
				root.addToReport(report);
			}
		}
		
		return root;

	}

	protected abstract Report getReportToUse();
	
	protected abstract String getNameOfReportToUse();

	@Override
	public LightweightReportNode compileRoot() {
		return compileReport(getReportToUse());
	}
}
