package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.dalmedex.icecore.basemodule.interfaces.SupportContainerInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportInterface;

/**
 * Decides whether a leg shares a support in its container and creates new supports.
 */
public interface SupportRequestManager {
	/**
	 * @param support
	 * @return true if the leg should be combined with others in the SupportContainer, and false if it should get its own support
	 */
	public boolean belongsWithSupport(SupportInterface support);

	/**
	 * Creates a support for the given container.
	 */
	public SupportInterface getNewSupport(SupportContainerInterface init);
}
