/*
 * Wraps EntityPlacer.placeEntities as a command on a solution. Placement runs only when both the
 * placer and the entity list are non-null, the command reports success either way, and it fires no
 * model events itself.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Vector;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.util.EntityPlacer;

public class EntityPlacerCommand extends Command {
    EntityPlacer placer = null;
    Vector<? extends TransformableEntity> entities = null;

    public EntityPlacerCommand(Solution s, EntityPlacer placer, Vector<? extends TransformableEntity> entities) {
        super(s, true);
        this.placer = placer;
        this.entities = entities;
    }

    @Override
    protected boolean doAction() {
        if ( placer != null && entities != null )
            placer.placeEntities(entities);
        return true;
    }
}
