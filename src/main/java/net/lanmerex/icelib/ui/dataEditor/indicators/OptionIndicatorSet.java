/*
 * Holds one option's indicator values keyed by attribute ID, together with the type's priority
 * array, and turns them into strings that can be compared. Priority entries are written in
 * priority-array order and the rest in sorted order, so two sets with the same values give equal
 * strings whatever the HashMap iteration order.
 */
package net.lanmerex.icelib.ui.dataEditor.indicators;

import java.util.Collection;
import java.util.HashMap;
import java.util.TreeSet;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;

public class OptionIndicatorSet {
	public Priority[] priorities;
	public OptionObject option;
	public HashMap<String, String> valuepairs = new HashMap<String, String>();

	public OptionIndicatorSet(OptionObject _option, Priority[] _priorities) {
		option = _option;
		priorities = _priorities;
	}

	@Override
	public String toString() {
		return option.getId() + getOrderedList();
	}

	public String getOrderedList() {
		return getOrderedPriorityList() + getOrderedNonPriorityList();
	}

	public String getOrderedPriorityList() {
		StringBuffer ret = new StringBuffer();
		for (int i=0; i<priorities.length; i++) {
			String key = priorities[i].getAttributeID();
			String value = valuepairs.get(key);
			// A priority without an entry prints as null; e.g. priorities a and b with only a=1
			// stored give "|a:1|b:null".
			ret.append("|" + key + ":" + value);
		}
		return ret.toString();
	}

	public String getOrderedNonPriorityList() {
		StringBuffer nonPriorityIndicators = new StringBuffer();
		for (String key : getNonPriorityIndicators()) {
			// Each entry is already "key:value", so the value appears after the "(NP)" marker.
			nonPriorityIndicators.append("|(NP) " + key);
		}
		return nonPriorityIndicators.toString();
	}

	public Collection<String> getNonPriorityIndicators() {
		// The TreeSet sorts the "key:value" strings and drops duplicates, which fixes their order
		// for comparison.
		Collection<String> nonPriorityIndicators = new TreeSet<String>();

		for (String key : valuepairs.keySet()) {
			String value = valuepairs.get(key);
			if (!OptionIndicatorReporter.existsInArray(priorities, key)) {
				nonPriorityIndicators.add(key + ":" + value);
			}
		}

		return nonPriorityIndicators;
	}
}
