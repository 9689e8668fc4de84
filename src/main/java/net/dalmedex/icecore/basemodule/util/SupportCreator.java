package net.dalmedex.icecore.basemodule.util;

import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerWithLocation;
import net.dalmedex.icecore.basemodule.interfaces.SupportContainerInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportTrigger;

/**
 * A located support trigger that can build its own support inside a given container.
 */
public interface SupportCreator extends SupportTrigger, TriggerWithLocation {

	/**
	 * Creates this trigger's support inside the given container.
	 */
	public SupportInterface getNewSupport(SupportContainerInterface sci);

    /**
     * Return the name of the Support Entity that this SupportCreator wants its support embedded below
     * @return String that is the name of the Support Entity that this SupportCreator needs to be in
     */
    public String getSharedSupportContainerTypeName();

}
