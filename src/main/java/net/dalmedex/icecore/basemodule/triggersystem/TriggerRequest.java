/*
 * Ties one compare to one requester and to the collection that currently holds it. Matching is
 * delegated to the compare and delivery to the requester. The collection reference is what destroy
 * uses, and it is swapped when requests are merged into another collection.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

/**
 * A pending request for a trigger that could not be found yet. When a trigger matching the compare parameters
 * arrives, the request notifies its requester.
 */
public class TriggerRequest {
    private TriggerCompare compare;
    private TriggerRequestCollection manager;
    private TriggerRequesterInterface requester;

    public TriggerRequest(TriggerCompare compare, TriggerRequestCollection manager, TriggerRequesterInterface requester) {
        this.compare = compare;
        this.manager = manager;
        this.requester = requester;
    }

    public void setManager(TriggerRequestCollection manager) {
        this.manager = manager;
    }

    public void destroy() {
        // Removes this request from whichever collection was last set, either at construction or
        // through setManager.
        manager.remove(this);
    }

    public void triggerHasArrived(TriggerInterface newTrigger) {
        requester.triggerHasArrived(newTrigger);
    }

    public boolean matchesTrigger(TriggerInterface trigger) {
        return compare.matchesTrigger(trigger);
    }

    public String getTriggerID() {
        return compare.getTriggerID();
    }

    public void printDebugInfo(String tab) {
        System.out.println(tab + this);
        printRequesters(tab + "\t");
    }

    public void printRequesters(String tab) {
        System.out.println(tab + "Requesters:");
        // Only one requester is held, so this list always has a single entry.
        System.out.println(tab + "\t" + requester);
    }

    public TriggerUser getRequestingEntity() {
        return compare.getRequestingEntity();
    }
}
