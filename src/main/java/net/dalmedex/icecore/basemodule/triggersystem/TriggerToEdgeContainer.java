/*
 * One row of the snapping-edge registry: a trigger group, trigger name and side mapped to an edge
 * name, matched without regard to case.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.io.PrintStream;

public class TriggerToEdgeContainer {
	private String triggerGroup;
	private String triggerName;
	private String side;
	private String edgeName;

	public TriggerToEdgeContainer(String inTriggerGroup, String inTriggerName, String inSide, String inEdgeName)
	{
		triggerGroup = inTriggerGroup;
		triggerName = inTriggerName;
		side = inSide;
		edgeName = inEdgeName;
	}

	public String getEdgeName() {
		return edgeName;
	}

	public String getSide() {
		return side;
	}

	public String getTriggerGroup() {
		return triggerGroup;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public boolean isMatching(String lookupTriggerGroup, String lookupTriggerName, String lookupSide)
	{
		// Group and name are called on the lookup arguments and side on the stored field, so those
		// must be non-null. A null stored group or name simply fails to match.
		if(lookupTriggerGroup.equalsIgnoreCase(triggerGroup) && lookupTriggerName.equalsIgnoreCase(triggerName) && side.equalsIgnoreCase(lookupSide)) {
			return true;
		} else {
			return false;
		}
	}

	public void printData(PrintStream stream) {
        // The side is left out of this line.
        stream.println("TriggerToEdgeContainer: TRIGGERGROUP: " + getTriggerGroup() + " EDGENAME " + getEdgeName() + " TRIGGERNAME: " + getTriggerName());
	}
}
