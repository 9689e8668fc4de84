/*
 * Holds a static registry of trigger attribute mappings, each tying a parent and child entity
 * description to a trigger ID, and finds one by trigger ID and child class. Every caller shares
 * the same Vector; size and printData are instance methods over it.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.worksurface.TriggerAttributeMappingContainer;

import org.apache.log4j.Logger;

public class TriggerAttributeMappingData {

	private static final Logger logger = Logger.getLogger(TriggerAttributeMappingData.class);
	private static Vector<TriggerAttributeMappingContainer> data = new Vector<TriggerAttributeMappingContainer>();
	
	public static void add(String parentClass, String parentType, String parentSubtype, 
			String parentSolutionType, String childClass, String childType, String triggerID) {
		data.addElement(new TriggerAttributeMappingContainer(parentClass, parentType, parentSubtype, parentSolutionType, childClass, childType, triggerID));
	}
	
	public static TriggerAttributeMappingContainer getTriggerInfo(String triggerID, String childClass) {
		TriggerAttributeMappingContainer result = null;
		// Returns the first match in insertion order, or null when none matches, so an earlier
		// entry shadows later ones that match the same trigger ID and child class.
		for (int i=0; i<data.size(); i++) {
			TriggerAttributeMappingContainer info = data.elementAt(i);
			if (info.isMatching(triggerID, childClass)) {
				result = info;
				break;
			}
		}
		return result;
	}
	
	public int size(){
		return data.size();
	}
	
	public void printData(PrintStream output) {
		if (output == null) {
			output = System.out;
		}
		for (Iterator<TriggerAttributeMappingContainer> iter = data.iterator(); iter.hasNext();) {
			TriggerAttributeMappingContainer info = iter.next();
			info.printData(output);
		}
	}
 }
