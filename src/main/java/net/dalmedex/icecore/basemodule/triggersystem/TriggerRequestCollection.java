/*
 * Stores waiting trigger requests grouped by trigger ID in hash sets. A trigger's ID picks the set
 * to search, and the compare inside each request filters further. Each match is removed and then
 * notified. Requests can be pulled in from another collection, and the print methods report counts
 * and requests whose requester belongs to a different solution.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.lanmerex.icelib.main.Solution;

public class TriggerRequestCollection {

    private Map<String, Collection<TriggerRequest>> requests = new HashMap<>();

    public void registerTriggerRequest(TriggerCompare t, TriggerRequesterInterface triggerRequesterInterface) {
        // A null requester files nothing and gets no callback.
        if (triggerRequesterInterface != null) {
            TriggerRequest request = new TriggerRequest(t, this, triggerRequesterInterface);
            Collection<TriggerRequest> collection = requests.get(request.getTriggerID());
            if (collection == null) {
                collection = new HashSet<>();
                requests.put(request.getTriggerID(), collection);
            }
            collection.add(request);
            // The requester receives the request object, through which destroy can later withdraw
            // it.
            triggerRequesterInterface.requestHasBeenRegistered(request);
        }
    }

    public void remove(TriggerRequest request) {
        Collection<TriggerRequest> collection = requests.get(request.getTriggerID());
        if (collection != null)
            collection.remove(request);
    }

    public void handleOutstandingRequestsForTrigger(TriggerInterface trigger) {
        for (TriggerRequest request : getRequestsForTrigger(trigger)) {
            // Removal comes before notifying, so the request is already gone when the requester
            // runs. Iterating a separate list lets the set shrink during the loop without a
            // ConcurrentModificationException.
            remove(request);
            request.triggerHasArrived(trigger);
        }
    }

    private Collection<TriggerRequest> getRequestsForTrigger(TriggerInterface trigger) {
        // Only requests filed under the trigger's own ID are tested. For example, requests under
        // "door" are never checked against a trigger whose ID is "window".
        Collection<TriggerRequest> clones = new ArrayList<>();
        Collection<TriggerRequest> requestsCollection = requests.get(trigger.getID());
        if (requestsCollection != null)
            for (TriggerRequest request : requestsCollection) {
                if (request.matchesTrigger(trigger)) {
                    clones.add(request);
                }
            }
        return clones;
    }

    public void mergeRequests(TriggerRequestCollection other) {
        for (String triggerID : other.requests.keySet()) {
            Collection<TriggerRequest> requestsCollection = requests.get(triggerID);
            if (requestsCollection == null) {
                requestsCollection = new HashSet<>();
                requests.put(triggerID, requestsCollection);
            }
            for (TriggerRequest request : other.requests.get(triggerID)) {
                // Re-pointing the manager makes a later destroy remove the request from this
                // collection rather than from other.
                request.setManager(this);
                // Because these are hash sets, a request already present under that ID is not
                // added twice.
                requestsCollection.add(request);
            }
        }
    }

    public void printDebugInfo(String tab) {
        System.out.println(tab + "Trigger Requests:");
        for (Collection<TriggerRequest> requestCollection : requests.values()) {
            for (TriggerRequest request : requestCollection)
                request.printDebugInfo(tab);
        }
    }

    public void printPointerCounts() {
        Collection<TriggerRequest> all = new ArrayList<>();
        for (Collection<TriggerRequest> requestCollection : requests.values()) {
            all.addAll(requestCollection);
        }
        // Counts across all IDs: two requests under "A" and one under "B" print "Requests: 3".
        System.err.println("Requests: " + all.size());
    }

    public void printLostPointers(Solution solution) {
        System.err.println("------------------ Lost request pointers ---------------------------");
        for (String triggerID : requests.keySet()) {
            for (TriggerRequest request : requests.get(triggerID)) {
                // Solutions are compared by reference, so only the identical solution object
                // counts as a match.
                if(request.getRequestingEntity().getSolution() != solution){
                    System.err.println("Request " + triggerID + " - entity not in solution!!!!!!!!!!!!!!!");
                    System.err.println("Request: " + request);
                    System.err.println("Entity: " + request.getRequestingEntity());
                }
            }
        }
    }
}
