/*
 * Lookup criteria for point triggers: the base checks plus a point match at the stored location,
 * in 2D or 3D as chosen at construction.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import javax.vecmath.Point3f;

public class TriggerPointCompare extends TriggerCompare {
    private boolean compare2D;
    private Point3f location;

    public TriggerPointCompare(String triggerID, Float rotation, TriggerUser requestingEntity, Point3f location, boolean compare2D) {
        super(triggerID, rotation, requestingEntity);
        this.compare2D = compare2D;
        this.location = location;
    }

    @Override
    boolean matchesTrigger(TriggerInterface trigger) {
        return super.matchesTrigger(trigger) && trigger.matchesPoint(location, compare2D);
    }

    @Override
    public String getTriggerFailureReason(boolean outsideSolution) {
        // With outsideSolution true, ID "X" yields "Trigger X was found at location: ...";
        // otherwise it yields "Trigger X could not be found at location: ...". The base reason
        // follows in both cases.
        return "Trigger " + triggerID + (outsideSolution ? " was " : " could not be ") + "found at location: " + location + super.getTriggerFailureReason(outsideSolution);
    }
}
