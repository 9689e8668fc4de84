/*
 * Listener for elevation tag nodes. When a node is moved, nodeMoved bundles the inherited entity,
 * owner matrix, side and offset point with the original and new positions into an
 * ElevationTagMoveCommand. It runs that command through the CommandModule console and waits for
 * completion. ElevationDimensionMover reuses this constructor and overrides nodeMoved to issue a
 * dimension command instead.
 */
package net.lanmerex.icelib.main;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.ElevationTagMoveCommand;
import net.dalmedex.icecore.icecad.ice.tree.listener.AbstractElevationTagListener;

public class ElevationTagMover extends AbstractElevationTagListener implements IceNodeListener {

    public ElevationTagMover(Matrix4f m, int side, TransformableEntity entity, Point3f movementPoint) {
        super(m, side, entity, movementPoint);
    }

    public void nodeMoved(Point3f origPosition, Point3f newPosition) {
        ElevationTagMoveCommand command = new ElevationTagMoveCommand(getEntity(),
                getElevationOwnerMatrix(),
                getSide(),
                getOffsetPoint(),
                origPosition,
                newPosition);
        CommandModule.getInstance();
        command.scheduleExecuteAndWait(CommandModule.getIceConsole());
    }

}
