/*
 * A space definition that turns into concrete triggers for a user. Its generator is picked once
 * from which of its two points are present. Its editor keeps a copy of the same strings for
 * database edits.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerDebugPainter;

public class TriggerSpace extends BasicSpace {
    private TriggerObjectGenerator triggerObjectGenerator;
    private TriggerSpaceEditor editor;

    public TriggerSpace(String id, String point1, String point2, String rotation) {
        super(id, point1, point2, rotation);
        editor = new TriggerSpaceEditor(this, id, point1, point2, rotation);

        // The generator is assigned only here, so later point edits through the editor do not
        // change it.
        this.triggerObjectGenerator = TriggerUtilities.getTriggerObjectGenerator(hasPoint1(), hasPoint2());
    }

    public TriggerSpaceEditor getEditor() {
        return editor;
    }

    @Override
    public String toString() {
        return getEditor().toString();
    }

    public TriggerInterface createTrigger(TriggerUser user) {
        return triggerObjectGenerator.createTrigger(this, user);
    }

    @Override
    protected boolean showMissingPoint1Warning() {
        return true;
    }

    @Override
    protected boolean showMissingPoint2Warning() {
        return true;
    }

    public TriggerDebugPainter createDebugPainter(TriggerUser user) {
        return triggerObjectGenerator.createTriggerSpaceDebugPainter(this, user);
    }
}
