/*
 * Declares one accessor that yields the support contributors acting as an implementer's triggers.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;

import net.dalmedex.icecore.basemodule.interfaces.SupportContributor;

public interface TriggerContributorManager {
	public Collection<? extends SupportContributor> getTriggers();
}
