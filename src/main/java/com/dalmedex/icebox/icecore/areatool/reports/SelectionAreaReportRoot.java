/*
 * Acts as the root node of the area report. It accepts a single Solution as its only item and
 * holds the back-reference to the owning report. It hands out increasing UIDs and keeps a changed
 * flag.
 */
package com.dalmedex.icebox.icecore.areatool.reports;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportRootInterface;

public class SelectionAreaReportRoot extends SelectionAreaReportNode implements ReportRootInterface {

	private static final long serialVersionUID = -2656021958341197297L;

	private Report activeReport = null;
	private long nextAvailableUIDPool = 0;
	private boolean changed = false;

	@Override
	public void addItem(EntityObject entity) {
		// Rejects non-Solution entities, and any entity once an item exists, so the root holds at
		// most one solution.
		if (entity instanceof Solution && items.size() == 0) {
			items.addElement(entity);

			this.setRootChanged();
		}
	}

	@Override
	public Report getReportReference() {
		return activeReport;
	}

	@Override
	public void setReportReference(Report report) {
		activeReport = report;
	}

	@Override
	public synchronized long getNextAvailableUID() {
		// Incrementing before returning makes the first UID 1; synchronized stops concurrent
		// callers from receiving the same value.
		nextAvailableUIDPool++;
		return nextAvailableUIDPool;
	}

	@Override
	public void registerUID(long uid) {
		// Raises the pool to a registered UID so later UIDs come after it: registering 10 makes
		// the next UID 11. Lower values leave the pool unchanged.
		if (uid > nextAvailableUIDPool) {
			nextAvailableUIDPool = uid;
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

}
