/*
 * Factory contract for one trigger geometry: from a space or indicator and a user it builds the
 * trigger, its lookup compare and debug painters, and it names its compare type.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerDebugPainter;

public interface TriggerObjectGenerator {
    public TriggerInterface createTrigger(TriggerSpace triggerSpace, TriggerUser user);

    public TriggerCompare createTriggerCompare(TriggerIndicator triggerIndicator, TriggerUser user);

    public TriggerDebugPainter createTriggerIndicatorDebugPainter(TriggerIndicator triggerIndicator, TriggerUser user);

    public TriggerDebugPainter createTriggerSpaceDebugPainter(TriggerSpace triggerSpace, TriggerUser user);

    public String getCompareType();
}
