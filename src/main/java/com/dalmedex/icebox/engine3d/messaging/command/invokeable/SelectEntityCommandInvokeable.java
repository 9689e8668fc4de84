/*
 * Selects an entity in the current solution at a remote request. The picked set is cleared first.
 * If the id then resolves to a Selectable entity, that entity becomes the only picked and
 * overlapping entity, and a select command is queued on the ICE event queue to apply the
 * selection.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SelectEntityCommandInvokeable extends AbstractCommandInvokeable {
    public static final String TYPE = "SELECT_ENTITY";

    @Override
    public void invoke(MessageData messageData, MessageData result) throws Exception {
        // The id arrives under the key "E", unlike the "ID" key read by the other request handlers
        // here.
        long uniqueId = messageData.getLong("E");

        final Solution solution = IceBoxApp.getCurrentSolution();
        // Clearing happens before the lookup, so an unknown or non-selectable id leaves nothing
        // picked.
        solution.clearPickedEntities();

        IceEntity e = NodeAspectUtilities.findChildByUniqueId(solution, uniqueId);
        if (e != null && e instanceof Selectable) {
            Selectable selectable = (Selectable) e;
            solution.addPickEntity(selectable);

            // Replaces the overlapping set with just this entity before the queued select runs.
            NoDuplicateVector overlap = new NoDuplicateVector<>();
            overlap.add(selectable);

            solution.setOverLappingEntities(overlap);

            // Only the select command is deferred to the event queue; the solution changes above
            // are made directly on the calling thread.
            ICEEventQueue.scheduleEvent(new IceQueueExecutable("3D Select") {
                @Override
                public void executeTask() {
                    IceBoxApp.getMainPanel().getCommandModule().executeSelectCommand(solution, 4, false, false, false);
                }
            });
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
