package net.lanmerex.icelib.report;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

/**
 * All reports that want to keep end nodes or do put extra node info into will use this root.
 * It is meant to be supplied when a report for a class has been determined.
 * 
 *
 */

public class GenericRoot extends ReportNode implements ReportRootInterface {

	private Report reportReference = null;
	/**
	 * This keeps track of what the next UID will be, or what the largest one is thus far, depending on viewpoint.
	 * It starts at 0 and is incremented before each UID is handed out, so the first UID is 1.
	 * When adding portions of a report, the root will also try to register the IDs if there are unique ones.  It will take care to
	 * not use any IDs in other places.
	 */
	private long uidPool = 0;
	private boolean changed = false;
	
	public GenericRoot() {
		super();
	}
	public GenericRoot(ReportNode parent, EntityObject data) {
		// Nothing needed here.  At time of constructing, changes are not valid, that happens after parts are added.
	}
	
	@Override
	public void addItem(EntityObject data) {
		// Only a Solution is added directly to the root; any other entity is ignored here.
		if(data instanceof Solution) {
			super.addItem(data);
		}
	}
	
	public Report getReportReference() {
		return reportReference;
	}
	
	public void setReportReference(Report ref) {
		reportReference = ref;
	}

	public ReportRootInterface getRoot() {
		return this;
	}

	public long getNextAvailableUID() {
		// Increments before returning. From 0 the first UID is 1; after registerUID(10) the next
		// is 11.
		uidPool++;
		return uidPool;
	}
	/**
	 * This is received from a number of other nodes in a tree - when being grafted in, they are added.
	 * Keeps the pool at the largest UID registered so far.
	 * @param uid
	 */
	public void registerUID(long uid) {
		// Only ever raises the pool: registering 5 and then 3 leaves it at 5, so registered IDs
		// are not handed out again.
		if(uid>uidPool) {
			uidPool=uid;
		}
	}

	/**
	 * Returns whether the report has been flagged as changed.
	 */
	@Override
	public boolean hasChanged() {
		return changed;
	}
	
	/** 
	 * This is to be used when a report is between compilations.
	 * @param changed
	 */
	@Override
	public void setChanged(boolean changed) {
		this.changed = changed;// This is used between compiling.
	}
	
	/**
	 * This is pre-set to pick up anything, overwrite if needed.
	 */
	@Override
	public int getReportLevel() {
		// Zero is non-negative, so the root itself is always included at the top level.
		return 0;
	}
}
