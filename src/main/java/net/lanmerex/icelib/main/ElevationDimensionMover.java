/*
 * Reacts to a moved elevation dimension node by packing the inherited entity, owner matrix, side
 * and offset point, together with the original and new positions, into an
 * ElevationDimensionMoveCommand. It then runs that command on the command module's console and
 * waits for it.
 */
package net.lanmerex.icelib.main;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.ElevationDimensionMoveCommand;

public class ElevationDimensionMover extends ElevationTagMover {

    public ElevationDimensionMover(Matrix4f m, int side, TransformableEntity entity, Point3f movementPoint) {
        super(m, side, entity, movementPoint);
    }

    public void nodeMoved(Point3f origPosition, Point3f newPosition) {
        ElevationDimensionMoveCommand command = new ElevationDimensionMoveCommand(getEntity(),
                getElevationOwnerMatrix(),
                getSide(),
                getOffsetPoint(),
                origPosition,
                newPosition);
        // The instance returned here is discarded; the call is kept ahead of getIceConsole.
        CommandModule.getInstance();
        command.scheduleExecuteAndWait(CommandModule.getIceConsole());
    }

}
