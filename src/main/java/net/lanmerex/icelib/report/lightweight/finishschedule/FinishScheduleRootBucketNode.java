package net.lanmerex.icelib.report.lightweight.finishschedule;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;

import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.GenericGridBagLayout;

/**
 * Top of the finish schedule tree. Each child is a FinishScheduleBucketNode, one per tag.
 */
public class FinishScheduleRootBucketNode<K extends ReportNode> extends LightweightReportNode<K> {

	@Override
	public void paintDetails(JPanel panelToPaintTo) {
		// The map is empty, so the root paints no details.
		HashMap<String, String> valueMap = new HashMap<String, String>();
		GenericGridBagLayout.putMapOnPanel(valueMap, panelToPaintTo);
	}

	public String getCompareKey() {
		return "root";
	}


	public void addToReport(K newBranch) {
		// Nodes that are not material buckets are dropped without notice.
		if (newBranch.isMaterialBucket() ) {
			LightweightReportNode bucket = findChildBucket(newBranch.getTag());
			if (bucket == null) {
				// didn't find bucket. Create one for this bucket
				bucket = new FinishScheduleBucketNode(newBranch);
				add(bucket);
			}
			bucket.addToReport(newBranch);
		}
	}
	
	// TODO: this is awkward getting the children as an iterator - can't we think of another way?
	public Iterator<FinishScheduleBucketNode<K>> getFinishBucketNodes() {
		// The element type is unchecked. It holds only while children are added as
		// FinishScheduleBucketNode, as addToReport does.
		return new EnumerationIterator<>(this.children());
	}

}
