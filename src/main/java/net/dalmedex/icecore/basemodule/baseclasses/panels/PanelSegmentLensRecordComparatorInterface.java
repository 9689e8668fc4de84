package net.dalmedex.icecore.basemodule.baseclasses.panels;

/**
 * Compare two segment length records 
 */

public interface PanelSegmentLensRecordComparatorInterface {
    /**
     * compare record1 with record2.
     * @param rec1 record1
     * @param rec2 record2
     * @return bigger than 0, if record 1 is the better solution, similar below
     */
	public int compare(PanelSegmentLensRecord rec1, PanelSegmentLensRecord rec2);
}
