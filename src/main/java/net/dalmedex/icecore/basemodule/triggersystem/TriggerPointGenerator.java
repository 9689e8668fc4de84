/*
 * Builds the point flavour of each trigger object, reading only point1 from the space or
 * indicator; point2 is never consulted.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerDebugPainter;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerPointDebugPainter;

public class TriggerPointGenerator implements TriggerObjectGenerator {
    @Override
    public TriggerInterface createTrigger(TriggerSpace triggerSpace, TriggerUser user) {
        // Rotation and location are fetched for the given user, and the space's ID becomes the
        // trigger ID.
        return new TriggerPoint(triggerSpace.getID(), triggerSpace.getRotation(user), triggerSpace.getPoint1(user), user);
    }

    @Override
    public TriggerCompare createTriggerCompare(TriggerIndicator triggerIndicator, TriggerUser user) {
        // The indicator's compare2D flag passes straight into the compare and chooses between XY
        // and full point matching.
        return new TriggerPointCompare(triggerIndicator.getTriggerID(), triggerIndicator.getRotation(user), user, triggerIndicator.getPoint1(user), triggerIndicator.isCompare2D());
    }

    @Override
    public TriggerDebugPainter createTriggerIndicatorDebugPainter(TriggerIndicator triggerIndicator, TriggerUser user) {
        // Indicator and space painters are built the same way and differ only in where the ID
        // comes from.
        return new TriggerPointDebugPainter(triggerIndicator.getTriggerID(), triggerIndicator.getRotation(user), triggerIndicator.getPoint1(user));
    }

    @Override
    public TriggerDebugPainter createTriggerSpaceDebugPainter(TriggerSpace triggerSpace, TriggerUser user) {
        return new TriggerPointDebugPainter(triggerSpace.getID(), triggerSpace.getRotation(user), triggerSpace.getPoint1(user));
    }

    @Override
    public String getCompareType() {
        return "Point";
    }
}
