/*
 * Prints counts of trigger references in a solution to standard error. The constructor asks the
 * solution to fill four collections in one pass. printPointerCounts then lets each manager print
 * its own counts and prints the sizes of the three trigger and request lists. Finally it lets each
 * manager print lost pointers against the solution.
 */
package net.dalmedex.icecore.basemodule.triggersystem.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequest;

public class TriggerPointersDebug{
	
	private Solution solution;
	/**
	 * A set, so a manager collected more than once is printed only once. The lists keep
	 * duplicates, so their sizes count every reference.
	 */
	private Collection<TriggerManager> triggerManagers = new HashSet<TriggerManager>();
	private Collection<TriggerInterface> triggers = new ArrayList<TriggerInterface>();
	private Collection<TriggerInterface> triggersListeningTo = new ArrayList<TriggerInterface>();
	private Collection<TriggerRequest> requestsListeningTo = new ArrayList<TriggerRequest>();
	
	public TriggerPointersDebug(Solution solution){
		this.solution = solution;
		solution.collectTriggerDebugInfo(triggerManagers, triggers, triggersListeningTo, requestsListeningTo);
	}

	public void printPointerCounts() {
		System.err.println("--------- Trigger Manager pointers -------");
		for(TriggerManager triggerManager : triggerManagers){
			triggerManager.printPointerCounts();
		}
		
		System.err.println("--------- Entities pointers ------");
		System.err.println("Triggers: "+triggers.size());
		System.err.println("Triggers Listening to: "+triggersListeningTo.size());
		System.err.println("Requests Listening to: "+requestsListeningTo.size());
		
		System.err.println("--------- Lost pointers ----------");
		for(TriggerManager triggerManager : triggerManagers){
			triggerManager.printLostPointers(solution);
		}
	}
}
