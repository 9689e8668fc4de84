/*
 * Accepts a candidate record only when its base segment is longer than 1. If a standard height
 * list was found at construction, its total height must also match one of those heights within
 * 0.001. The list comes from the parent segment, or, when there is none, from the parent
 * intersection. Post sub-ilines skip the lookup, so only the base rule applies to them.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;

/**
 * Validates a solution for a PanelSegmentLensRecord
 */

public class GeneralPanelSegmentLensRecordValidator implements
		PanelSegmentLensRecordValidatorInterface {
	protected PanelSubILineInterface subILine;
	protected Segment segment = null;

	float[] panelStandardHeightArray = null;

	public GeneralPanelSegmentLensRecordValidator(PanelSubILineInterface psili) {
		subILine = psili;
		if (psili instanceof PostSubILineInterface) { // post sub-ilines have no standard height list
			return;
		}
		segment = subILine.getParentSegment();
		if (segment != null) {
			panelStandardHeightArray = segment.getSortedStandardSegmentHeightArray();
		} else {
			BasicIntersection bi = ((EntityObject) subILine).getParent(BasicIntersection.class);
			if (bi!=null)
				panelStandardHeightArray = bi.getChildPanelStandardHeightArray();		
		}
	}

	public boolean isValid(PanelSegmentLensRecord rec) {
		return isBasevalid(rec) && isSegmentHeightInStandardList(rec);
	}

	protected boolean isBasevalid(PanelSegmentLensRecord rec){
		return rec.baseSegmentLen > 1;
	}
	
	/**
	 * validates if a record's total height is one of the standard heights;
	 * always valid when there is no standard height list.
	 */
	protected boolean isSegmentHeightInStandardList(PanelSegmentLensRecord rec) {
		// A null array, from a post sub-iline or a missing parent, accepts any total; an empty
		// array accepts none.
		if (panelStandardHeightArray == null)
			return true;

		float desiredHeight = rec.getTotalHeight();
		for (float availablePanelHeight : panelStandardHeightArray) {
			if (MathUtilities.isSameFloat(desiredHeight,
					availablePanelHeight,
					0.001F))
				return true;
		}

		return false;
	}
}
