/*
 * Root of the panel schedule report tree: it holds the report reference, issues increasing UIDs,
 * tracks a changed flag, and groups reportables into child PanelScheduleNode buckets.
 * addReportableToBuckets compares a reportable's compare tree with each bucket's tree and adds the
 * entity to the first match, or to a new bucket keyed by that tree. collectElevationPaintables
 * passes one shared output collection to each bucket in child order.
 */
package net.lanmerex.icelib.report.panelschedule;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;

public class PanelScheduleRootNode extends ReportNode implements ReportRootInterface {
	private Report reportReference = null;
	private long uidPool = 0;				//Used to generate UID's
	private boolean changed = false;

	public PanelScheduleRootNode() {
		super();
		init();
	}

	public PanelScheduleRootNode(ReportNode parent, Reportable prototypeExample) {
		super(parent, prototypeExample);
		init();
	}

	private void init() {
		setCompareTree(new CompareNode());
	}

	@Override
	public Report getReportReference() {
		return reportReference;
	}

	@Override
	public void setReportReference(Report report) {
		reportReference = report;
	}

	@Override
	public long getNextAvailableUID() {
		// Incrementing first makes the first UID 1, so 0 is never issued; registerUID keeps later
		// UIDs above any registered one, e.g. registering 7 makes the next UID 8.
		uidPool += 1;
		
		return uidPool;
	}

	@Override
	public void registerUID(long uid) {
		if(uid > uidPool) {
			uidPool = uid;
		}

	}

	@Override
	public boolean hasChanged() {
		return changed;
	}

	@Override
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void addReportableToBuckets(PanelScheduleReportable node) {
		CompareNode theirCompareTree = node.getCompareTreeForPanelSchedule();
		
		PanelScheduleNode matchingBucket = getMatchingBucketByCompareTree(theirCompareTree);
		if(matchingBucket == null) {
			// The new bucket uses the reportable's own compare tree object as its key.
			matchingBucket = new PanelScheduleNode(this, node, theirCompareTree);
		}
		// The cast requires every PanelScheduleReportable to also be an EntityObject.
		matchingBucket.addItem((EntityObject)node);
	}
	
	private static final Vector<PanelScheduleNode> EMPTY_CHILD_VECTOR = new Vector<PanelScheduleNode>();
	public Vector<PanelScheduleNode> getChildVector() {

		// When children is null, one shared empty vector is returned, so callers must not add to
		// it.
		if(children == null) {
			return EMPTY_CHILD_VECTOR;
		} else {
			// The unchecked cast relies on every child being a PanelScheduleNode; any other child
			// fails when the loops below iterate over it.
			return (Vector) children;
		}

	}

	protected PanelScheduleNode getMatchingBucketByCompareTree(CompareNode theirCompareTree) {
		for(PanelScheduleNode bucket : getChildVector()){
			// The first match wins, so if two buckets' trees compare equal, the later one never
			// receives items.
			if(bucket.getCompareTree().compareTo(theirCompareTree)){
				return bucket;
			}
		}
		return null;
	}

	public void collectElevationPaintables(Collection<Pair<String,ElevationPaintable>> elevationItems) {
		for(PanelScheduleNode bucket : getChildVector()) {
			bucket.collectElevationPaintables(elevationItems);
		}
	}
}
