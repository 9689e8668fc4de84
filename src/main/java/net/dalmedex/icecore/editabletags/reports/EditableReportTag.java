/*
 * Wraps a ReportNode as an editable tag. The tag and description are read from the node. Setting a
 * tag updates the node, discards any empty bucket filed under the new tag, and records the tag in
 * the report's register. Validation is delegated to the report, using the prefix parsed from the
 * node's current tag.
 */
package net.dalmedex.icecore.editabletags.reports;

import java.util.Map;

import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.TagRegister;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.editabletags.EditableTag;
import net.dalmedex.icecore.editabletags.TagValidationResult;

public class EditableReportTag implements EditableTag {
	
	private ReportNode reportNode;
	/**
	 * Empty placeholder nodes keyed by tag; this is the caller's map object, so removals here
	 * change it too.
	 */
	private Map<String, ReportNode> emptyBuckets;
	/**
	 * Chooses whether setTag registers only the numeric part of the tag or the whole parsed pair.
	 */
	private boolean uidRegister;
	
	public EditableReportTag(ReportNode reportNode, Map<String, ReportNode> emptyBuckets, boolean uidRegister) {
		this.reportNode = reportNode;
		this.emptyBuckets = emptyBuckets;
		this.uidRegister = uidRegister;
	}

	@Override
	public String getTag() {
		return reportNode.getTag();
	}

	@Override
	public String getTagDescription() {
		return reportNode.toString();
	}

	@Override
	public void setTag(String tag) {
		reportNode.setTag(tag);
		reportNode.notifyTagsChanged();

		// check empty buckets
		ReportNode emptyBucket = emptyBuckets.remove(tag);
		// A placeholder bucket filed under the chosen tag is destroyed and detached, and its entry
		// is gone from the map, so a later setTag with the same tag finds nothing.
		if (emptyBucket != null) {
			emptyBucket.destroy();
			emptyBucket.removeFromParent();
		}

		// check report tag register
		ReportRootInterface reportRoot = reportNode.getRoot();
		// Without a root or a report reference, nothing is registered.
		if (reportRoot != null) {
			Report report = reportRoot.getReportReference();
			if (report != null) {
				// parseTag gives a String and Integer pair; the Integer alone is the UID.
				Pair<String, Integer> registryKeys = TagRegister.parseTag(tag);
				if (uidRegister) {
					report.registerUID(registryKeys.second);
				} else {
					report.registerTag(registryKeys);
				}
			}
		}
	}

	@Override
	public TagValidationResult validateTagFormat(String text) {
		// This default result is returned unchanged when there is no root or report.
		TagValidationResult result = new TagValidationResult();
		
		ReportRootInterface reportRoot = reportNode.getRoot();
		if (reportRoot != null) {
			Report report = reportRoot.getReportReference();
			if (report != null) {
				// The prefix comes from the current tag, not from the proposed text, so the
				// proposed text is judged against the existing prefix.
				Pair<String, Integer> registryKeys = TagRegister.parseTag(getTag());
				result = report.validateTagFormat(text, registryKeys.first);
			}
		}
	
		return result;
	}
	
}
