/*
 * Keeps the triggers that exist and the requests still waiting for a trigger, and pairs them up.
 * Each added trigger gets this manager as its listener and is checked at once against waiting
 * requests. A lookup that finds nothing files a request instead. Merging moves another manager's
 * requests and triggers into this one and rewires listeners as it goes.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.lanmerex.icelib.main.Solution;

import org.apache.log4j.Logger;

public class TriggerManager implements TriggerListenerInterface {
    private static Logger logger = Logger.getLogger(TriggerManager.class);

    private TriggerCollection triggers = new TriggerCollection();
    private TriggerRequestCollection triggerRequests = new TriggerRequestCollection();

    public void addTrigger(TriggerInterface trigger) {
        triggers.add(trigger);
        // Registering as listener is what lets triggerDestroying drop the trigger from the
        // collection later.
        trigger.addTriggerListener(this);
        // This runs after the add, so any requester filed earlier for a matching trigger is handed
        // this trigger now.
        handleOutstandingRequestsForTrigger(trigger);
    }

    private void handleOutstandingRequestsForTrigger(TriggerInterface trigger) {
        triggerRequests.handleOutstandingRequestsForTrigger(trigger);
    }

    public TriggerInterface requestTrigger(TriggerCompare triggerCompare, TriggerRequesterInterface requester) {
        TriggerInterface to = triggers.get(triggerCompare);
        // A null result files the requester as waiting and is still returned, so callers must
        // handle null. The request collection skips a null requester.
        if (to == null)
            triggerRequests.registerTriggerRequest(triggerCompare, requester);
        return to;
    }

    @Override
    public void triggerDestroying(TriggerInterface trigger) {
        triggers.remove(trigger);
    }

    @Override
    public void listenerWasAddedToTrigger(TriggerInterface anInterface) {}
    @Override
    public void triggerEntityModified(Trigger entity) {}
    @Override
    public void setHasTriggerAttributeReferences() {}

    public void printDebugInfo(String tab) {
        logger.trace(tab + "TriggerManager: " + this.hashCode());
        logger.trace(tab + "\tTriggers:");
        printTriggers(tab + "\t\t");
        logger.trace(tab + "\tRequests");
        printRequests(tab + "\t\t");
    }

    private void printTriggers(String tab) {
        triggers.printDebugInfo(tab);
    }

    private void printRequests(String tab) {
        triggerRequests.printDebugInfo(tab);
    }

    @Override
    public String toString() {
        return "Trigger Manager: " + this.hashCode();
    }

    public void merge(TriggerManager other) {
        // Requests come over first so that the next step can satisfy them with triggers this
        // manager already holds. Triggers from other are then added one by one, and each add
        // checks the pooled requests again.
        triggerRequests.mergeRequests(other.triggerRequests);
        handleOutstandingRequestsForExistingTriggers();
        mergeTriggers(other);
    }

    private void handleOutstandingRequestsForExistingTriggers() {
        // The loop walks a list copied from the grouped map values rather than the map's own
        // views.
        List<TriggerInterface> existing = new ArrayList<TriggerInterface>();
        for (Collection<TriggerInterface> group : triggers.getTriggers().values())
            existing.addAll(group);
        for (TriggerInterface trigger : existing)
            handleOutstandingRequestsForTrigger(trigger);
    }

    private void mergeTriggers(TriggerManager other) {
        Iterator iterator = other.triggers.getTriggers().values().iterator();
        while (iterator.hasNext())
            for (TriggerInterface trigger : (Collection<TriggerInterface>) iterator.next()) {
                addTrigger(trigger);
                // The moved trigger's later events reach this manager and no longer the
                // merged-away one.
                trigger.removeTriggerListener(other); // Removing listener on old triggers.
            }
    }

    public void printPointerCounts() {
        System.err.println(this);
        triggers.printPointerCounts();
        triggerRequests.printPointerCounts();
    }

    public void printLostPointers(Solution solution) {
        System.err.println(this);
        triggers.printLostPointers(solution);
        triggerRequests.printLostPointers(solution);
    }
}
