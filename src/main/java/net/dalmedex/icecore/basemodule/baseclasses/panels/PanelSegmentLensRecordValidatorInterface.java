package net.dalmedex.icecore.basemodule.baseclasses.panels;

/**
 * Validates the segmentation solution to see if it is valid or not.
 */

public interface PanelSegmentLensRecordValidatorInterface {
    /**
     * is that segment valid.
     * @param rec segment
     * @return is valid
     */
	public boolean isValid(PanelSegmentLensRecord rec);
}
