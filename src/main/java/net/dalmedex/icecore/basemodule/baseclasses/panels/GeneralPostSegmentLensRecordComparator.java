/*
 * Ranks post records, and total height nearest the sub-iline length wins first, as in the panel
 * comparator. When the post sub-iline does not use stacking posts, the record with fewer stacking
 * segments then wins outright (1 against 3 returns 1), and equal counts tie. Otherwise the panel
 * tie-breakers follow, without the taller-than-expected shortcut.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

/**
 * compares records using the total Height as the primary criteria;
 * without stacking posts, fewer stacking segments are preferred.
 */

public class GeneralPostSegmentLensRecordComparator extends
		GeneralPanelSegmentLensRecordComparator {
	boolean useStackingPost;

	public GeneralPostSegmentLensRecordComparator(PostSubILineInterface psili) {
		super(psili);
		useStackingPost = psili.useStackingPost();
	}

	public int compare(PanelSegmentLensRecord rec1, PanelSegmentLensRecord rec2) {
		int ret = compareByTotalHeight(rec1, rec2);
		if (ret != 0)
			return ret;

		if (!useStackingPost) {
			return compareByLessStackingPost(rec1, rec2);
		}

		ret = compareBySimilarityWithExpectedRecord(rec1, rec2);
		if (ret != 0)
			return ret;

		ret = compareByLatestModifiedSegment(rec1, rec2);
		if (ret != 0)
			return ret;

		ret = compareByStackingSize(rec1, rec2);

		return ret;
	}

	protected int compareByLessStackingPost(PanelSegmentLensRecord rec1,
			PanelSegmentLensRecord rec2) {
		int stackSize1 = rec1.getStackSize();
		int stackSize2 = rec2.getStackSize();

		if (stackSize1 < stackSize2)
			return 1;

		if (stackSize1 > stackSize2)
			return -1;

		return 0;
	}
}
