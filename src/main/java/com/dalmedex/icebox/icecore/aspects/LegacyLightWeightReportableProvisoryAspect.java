/*
 * Adapts a LightWeightSubComponent host to the reportable aspect. Compare trees and report levels
 * come from the host. Bucket references are ignored, children are always skipped, and the quote
 * intent is an empty string.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponent;

public class LegacyLightWeightReportableProvisoryAspect implements IceReportableProvisoryAspect, IceAspectInitialization {

	private LightWeightSubComponent hostObject;

	@Override
	public void assignHost(IceEntity host) {
		if (!(host instanceof LightWeightSubComponent))
			throw new IllegalArgumentException("This legacy reportable aspect can only be applied to LightWeightSubComponents");

		hostObject = (LightWeightSubComponent)host;
	}

	@Override
	public void initialize() {
        // No Action
	}

	protected LightWeightSubComponent getHost() {
		return hostObject;
	}

	@Override
	public void addBucketReference(ReportRootInterface info, ReportNode bucketNode) {
		// No Action
	}

	@Override
	public CompareNode getCompareTree(Class<Reportable> reportable, ReportLevelGetter getter) {
		return getHost().getCompareTree(reportable, getter);
	}

	@Override
	public CompareNode generateCompareTree(Class<Reportable> reportable, int reportLevel, ReportLevelGetter getter) {
		// The reportLevel argument is not passed on, so this returns the same compare tree as
		// getCompareTree.
		return getHost().getCompareTree(reportable, getter);
	}

	@Override
	public int getReportLevel(ReportLevelGetter getter) {
		return getHost().getReportLevel(getter);
	}

	@Override
	public void removeBucketReference(ReportRootInterface rootInfo) {
		// No Action
	}

	@Override
	public boolean shouldIgnoreForCompareTree(Class<Reportable> reportable) {
		// The host itself is never ignored for compare trees, whatever the reportable class.
		return false;
	}

	@Override
	public boolean shouldIgnoreChildren(Class<Reportable> reportable) {
		// Returning true for every reportable class tells callers to skip this host's children.
		return true;
	}

	@Override
	public boolean shouldAlwaysCompareChildren(Class<Reportable> reportable) {
		return false;
	}

	@Override
	public String getQuoteIntent() {
		return "";
	}
}
