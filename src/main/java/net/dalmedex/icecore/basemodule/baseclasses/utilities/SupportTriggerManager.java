/*
 * Interface for anything that can list the support creators acting as its triggers.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;

import net.dalmedex.icecore.basemodule.util.SupportCreator;

public interface SupportTriggerManager {
	public Collection<? extends SupportCreator> getTriggers();
}
