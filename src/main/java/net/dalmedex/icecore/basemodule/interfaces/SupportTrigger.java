package net.dalmedex.icecore.basemodule.interfaces;

/**
 *
 * A trigger that can belong with a support.
 *
 */
public interface SupportTrigger extends Trigger {

	/**
	 * Decides, for each support, whether this trigger belongs with it.
	 */
	public boolean belongsWithSupport(SupportInterface supportInstance);
}
