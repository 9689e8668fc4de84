/*
 * Keeps a process-wide table that links a parent entity description and a support entity
 * description, plus a trigger ID, to an option name. It answers which options apply to a given
 * pair. Rows go into one static Vector through addPossibleOption and are read by
 * getPossibleOptions, so every caller and every instance sees the same table. The constructor
 * creates no state of its own.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Vector;

public class SupportOptionData {
	
	/**
	 * Static, so rows added anywhere stay for the life of the class. No method here removes them.
	 */
	private static Vector<TriggerToPossibleOptionContainer> data = new Vector<TriggerToPossibleOptionContainer>();
	
	public SupportOptionData() {
	}
	
	public static void addPossibleOption(String parentEntityClass, 
										 String parentEntityType,
	                                     String parentEntitySubtype, 
	                                     String parentEntityTypes2,
	                                     String supportEntityClass, 
	                                     String supportEntityType, 
	                                     String supportEntitySubtype, 
	                                     String triggerID, 
	                                     String option) {
		// Rows are appended as given, with no check for an identical row, so the same option may
		// be registered more than once.
		data.addElement(new TriggerToPossibleOptionContainer(parentEntityClass, 
				                                             parentEntityType, 
				                                             parentEntitySubtype, 
				                                             parentEntityTypes2, 
				                                             supportEntityClass, 
				                                             supportEntityType, 
				                                             supportEntitySubtype, 
				                                             triggerID,
				                                             option));
	}
	
	public static Vector<String> getPossibleOptions(String parentEntityClass, 
		                                            String parentEntityType,
	                                                String parentEntitySubtype, 
	                                                String parentEntityTypes2, 
	                                                String supportEntityClass,
	                                                String supportEntityType, 
	                                                String supportEntitySubtype) {
		Vector<String> options = new Vector<String>();
		// Scans every row in insertion order. The matching rule is
		// TriggerToPossibleOptionContainer.isMatching.
		for (int i=0; i<data.size(); i++) {
			TriggerToPossibleOptionContainer info = data.elementAt(i);
			if (info.isMatching(parentEntityClass, 
					            parentEntityType, 
					            parentEntitySubtype, 
					            parentEntityTypes2, 
					            supportEntityClass, 
					            supportEntityType, 
					            supportEntitySubtype)) {
				// Duplicates are dropped and first-seen order is kept, so matching rows with
				// options A, B, A give [A, B]. When nothing matches, the result is an empty
				// Vector, not null.
				if (!options.contains(info.getOption())){
					options.addElement(info.getOption());
				}
			}
		}
		return options;
	}
	
	public static String getInformation() {
		return "Contains " + data.size() + " entries";
	}
	
	/**
	 * An instance method that still prints the shared static table. A null stream falls back to
	 * System.out.
	 */
	public void printData(PrintStream output) {
		if (output == null) {
			output = System.out;
		}
		output.println("SupportOptionData:");
		output.println(" - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
		for (Iterator<TriggerToPossibleOptionContainer> iter = data.iterator(); iter.hasNext();) {
			TriggerToPossibleOptionContainer info = iter.next();
			info.printData(output);
		}
		output.println(" - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

	}
}
