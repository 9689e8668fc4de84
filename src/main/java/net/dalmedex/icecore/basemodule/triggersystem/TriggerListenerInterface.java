/*
 * Callbacks a trigger listener receives about registration, trigger teardown, entity changes and
 * attribute references.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

public interface TriggerListenerInterface
{
	public void triggerDestroying(TriggerInterface trigger);
	
	public void listenerWasAddedToTrigger(TriggerInterface trigger);
	
	public void triggerEntityModified(Trigger trigger);
	
	public void setHasTriggerAttributeReferences();
}
