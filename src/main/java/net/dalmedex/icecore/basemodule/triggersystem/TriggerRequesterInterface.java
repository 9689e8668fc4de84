/*
 * Callbacks for a waiting requester: registration first, then delivery when a matching trigger
 * arrives.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

public interface TriggerRequesterInterface {
    void triggerHasArrived(TriggerInterface trigger);
    void requestHasBeenRegistered(TriggerRequest request);
}
