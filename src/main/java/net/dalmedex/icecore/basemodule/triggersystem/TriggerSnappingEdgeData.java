/*
 * Process-wide registry mapping a trigger group, trigger name and side to edge names, held in one
 * static Vector shared by all callers.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.io.PrintStream;
import java.util.Vector;

public class TriggerSnappingEdgeData {

    private static Vector<TriggerToEdgeContainer> data = new Vector<TriggerToEdgeContainer>();

    public static void add(String triggerGroup, String triggerName, String side, String edgeName) {
        // Entries are only appended. Repeating an add stores a duplicate, which lookups then
        // return twice.
        data.addElement(new TriggerToEdgeContainer(triggerGroup, triggerName, side, edgeName));
    }

    public static Vector<String> getSnappingEdgesToCheck(String triggerGroup, String triggerName, String side) {
    	Vector<String> v = new Vector<String>();
        // This is a linear scan in insertion order. With no match the result is an empty Vector,
        // never null.
        for (int i = 0; i < data.size(); i++) {
        	TriggerToEdgeContainer trigger =  data.elementAt(i);
            if (trigger.isMatching(triggerGroup, triggerName, side)) {
                v.addElement(trigger.getEdgeName());
            }
        }
        return v;
    }

    public void printData(PrintStream stream) {
        if(stream == null)
            stream = System.out;

        stream.println("TriggerSnappingEdgeData:");
        stream.println(" - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
        for (TriggerToEdgeContainer container : data) {
				container.printData(stream);
			}
        stream.println(" - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
    }
}
