package net.dalmedex.icecore.basemodule.interfaces;

/**
 * This interface is to be used for classes which want to implement
 * functionality tied into overheads in terms of overhead position and
 * behavior.
 *
 */
public interface OverheadInterface extends TransformableInterface {

	/**
	 * True when this overhead is a panel mount task light.
	 */
	public boolean isPanelMountTaskLight();
}
