/*
 * Holds one mapping row that ties a trigger group and trigger name to a support attribute, a
 * worksurface attribute and up to three restriction names. All fields are set once in the
 * constructor and only read afterward. isMatching finds the row for a group and trigger, and
 * SupportTrigger reads its attribute and restriction names.
 */
package net.lanmerex.icelib.main.worksurface;

import java.io.PrintStream;

public class TriggerAttributeMappingContainer {

	private String supportAttribute = null;
	private String triggerGroup = null;
	private String triggerName = null;
	private String worksurfaceAttribute = null;
	private String restriction1 = null;
	private String restriction2 = null;
	private String restriction3 = null;
	
	public TriggerAttributeMappingContainer(String group, String trigger, String support, String ws, String r1, String r2, String r3) {
		supportAttribute = support;
		triggerGroup = group;
		triggerName = trigger;
		worksurfaceAttribute = ws;
		restriction1 = r1;
		restriction2= r2;
		restriction3 = r3;
	}

	public String getSupportAttribute() {
		return supportAttribute;
	}

	public String getTriggerGroup() {
		return triggerGroup;
	}
	
	public String getTriggerName() {
		return triggerName;
	}
	
	public String getWorksurfaceAttribute() {
		return worksurfaceAttribute;
	}
	

	public String getRestriction1() {
		return restriction1;
	}

	public String getRestriction2() {
		return restriction2;
	}

	public String getRestriction3() {
		return restriction3;
	}

	
	public boolean isMatching(String group, String trigger) {
		// Both names compare ignoring case; a null stored group or trigger throws
		// NullPointerException.
		return (triggerGroup.equalsIgnoreCase(group) && triggerName.equalsIgnoreCase(trigger));
	}

	public String toString() {
		// Group and trigger are joined with no separator, so "G1" and "T2" print as key=G1T2.
		return "[TriggerAttributeMapping] key=" + triggerGroup + "" + triggerName + "; SupportAtt=" + supportAttribute + "; WSAtt=" + worksurfaceAttribute;
	}
	//! prints the mapping data to the given stream
	public void printData(PrintStream out) {
		out.println("TriggerAttributeMapping: key=" + triggerGroup + "" + triggerName + "; SupportAtt=" + supportAttribute + "; WSAtt=" + worksurfaceAttribute);
	}
}
