package net.dalmedex.icecore.basemodule.interfaces;

/**
 * Source side of style copying; PanelStylePastable receives the returned style.
 */
public interface PanelStyleCopyable {

	
	/**
	 * This will copy the Styling of the Baseline Panel of a given segment, to be used on the Panels of another segment.
	 * This method will not pass any child joined Panels above the 1st one.
	 * @return PanelStyleInterface, this class can be used to copy the styling of a Panel to be used later.
	 */
	public PanelStyleInterface copyPanelStyle();
}
