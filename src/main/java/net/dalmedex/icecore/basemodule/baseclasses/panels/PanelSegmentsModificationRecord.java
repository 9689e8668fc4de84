/*
 * Holds which segments of a sub-iline were just modified, as a base flag plus flag lists indexed
 * like the stacking and F2C lengths of a PanelSegmentLensRecord. A null stacking list counts as
 * size 0, and F2C is present only when its list is non-empty. The record comparator reads stacking
 * flag i against expected stacking length i.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Vector;

/**
 * This record keeps the record of which segment on the subILine had just been
 * modified and which is not.
 */

public class PanelSegmentsModificationRecord {
	public boolean baseSegmenModified;
	public Vector<Boolean> stackingSegmentModified;
	public Vector<Boolean> f2cSegmentModified;

	public PanelSegmentsModificationRecord(boolean baseSegMod, Vector<Boolean> stackingSegMod, Vector<Boolean> f2cSegMod) {
		baseSegmenModified = baseSegMod;
		stackingSegmentModified = stackingSegMod;
		f2cSegmentModified = f2cSegMod;
	}
	
	public int getStackSize() {
		return (stackingSegmentModified == null) ? 0 : stackingSegmentModified.size();
	}

	public boolean hasF2C() {
		return (f2cSegmentModified != null && f2cSegmentModified.size() > 0);
	}

	public String toString() {
		String ret = "PanelSegmentModifiedRecord: base (" + baseSegmenModified+ ") + stackings: " + getStackSize() + "(";
		if (getStackSize() > 0) {
			for (boolean stackMod : stackingSegmentModified)
				ret += " " + stackMod;
		}
		ret += ") + F2C " + (hasF2C() ? 1 : 0) + " (";
		if (hasF2C()) {
			for (boolean f2cMod : f2cSegmentModified)
				ret += " " + f2cMod;
		}
		ret += ")";

		return ret;
	}
}
