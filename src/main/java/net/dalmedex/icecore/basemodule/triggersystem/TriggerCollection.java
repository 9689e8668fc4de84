/*
 * Indexes triggers by ID, so a lookup scans only the triggers that share the requested ID. Each ID
 * maps to a HashSet. Triggers enter through add and are found through get, where a TriggerCompare
 * decides the final match. The remaining methods print debug output to the console.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.lanmerex.icelib.main.Solution;

public class TriggerCollection {

	/**
	 * Keyed by trigger ID. A set can become empty after remove, because its key is never dropped.
	 */
	private Map<String, Collection<TriggerInterface>> triggers = new HashMap<String, Collection<TriggerInterface>>();
	
	public void printDebugInfo(String indent) {
		System.out.println(indent + "Triggers:");
		for (Iterator iter = triggers.values().iterator(); iter.hasNext();) {
			Collection<TriggerInterface> triggerSet = (Collection<TriggerInterface>) iter.next();
			for (Iterator<TriggerInterface> iter2 = triggerSet.iterator(); iter2.hasNext(); ) {
				TriggerInterface trigger = iter2.next();
				trigger.printDebugInfo(indent + "\t");
			}
		}
	}
	
	public void add(TriggerInterface trigger) {
		// The HashSet holds each trigger once by its equals and hashCode; equalsTrigger plays no
		// part here.
		Collection<TriggerInterface> triggerSet = triggers.get(trigger.getID());
		if (triggerSet == null) {
			triggerSet = new HashSet<TriggerInterface>();
			triggers.put(trigger.getID(), triggerSet);
		}
		triggerSet.add(trigger);
	}
	
	public TriggerInterface get(TriggerCompare compare) {
		// Returns the first trigger that the compare accepts. If several match, HashSet iteration
		// order decides which one comes back. An unknown ID returns null.
		Collection<TriggerInterface> triggerSet = triggers.get(compare.getTriggerID());
		if (triggerSet != null) {
			for (Iterator<TriggerInterface> iter = triggerSet.iterator(); iter.hasNext();) {
				TriggerInterface trigger = iter.next();
				if (compare.matchesTrigger(trigger)) {
					return trigger;
				}
			}
		}
		return null;
	}

	public void remove(TriggerInterface trigger) {
		Collection<TriggerInterface> triggerSet = triggers.get(trigger.getID());
		if (triggerSet != null) {
			triggerSet.remove(trigger);
		}
	}

	/**
	 * Returns the live map, so any change a caller makes alters this collection.
	 */
	public Map<String, Collection<TriggerInterface>> getTriggers() {
		return triggers;
	}
	
	public void printPointerCounts() {
		// Counts all triggers, across every ID, by copying them into one list.
		Collection<TriggerInterface> allTriggers = new ArrayList<TriggerInterface>();
		for (Iterator iter = triggers.values().iterator(); iter.hasNext();) {
			Collection<TriggerInterface> thisTriggerCollection = (Collection<TriggerInterface>) iter.next();
			allTriggers.addAll(thisTriggerCollection);
		}
		System.err.println("Triggers: " + allTriggers.size());
		
	}

	/**
	 * Prints info on any triggers whose entity is not contained by the given solution.
	 * Such entity pointers will lead to a memory leak.
	 */
	public void printLostPointers(Solution solution) {
		System.err.println("------------------ Lost trigger pointers ---------------------------"); 			
		for (Iterator iterator = triggers.keySet().iterator(); iterator.hasNext();) {
			String triggerID = (String) iterator.next();
			Collection<TriggerInterface> triggerSet = triggers.get(triggerID);
			for (Iterator triggerIter = triggerSet.iterator(); triggerIter.hasNext();) {
				TriggerInterface trigger = (TriggerInterface) triggerIter.next();
				// Solutions are compared by reference, so any trigger whose entity reports a
				// different solution object is printed.
				if (trigger.getEntity().getSolution() != solution) {
					System.err.println("Trigger " + triggerID + " - entity not in solution!!!!!!!!!!!!!!!");
					System.err.println("Trigger: " + trigger);
					System.err.println("Entity: " + trigger.getEntity());
				}
			}
		}
	}
	
}
