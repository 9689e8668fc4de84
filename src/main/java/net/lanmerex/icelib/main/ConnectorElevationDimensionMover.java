/*
 * Turns the end of a 2D drag of a connector elevation dimension into a
 * ConnectorElevationDimensionMoveCommand. The command gets the owner matrix, side, entity and
 * offset point held by ElevationTagMover, plus the elevation parent kept here. It is scheduled on
 * the application console, and nodeMoved waits for it.
 */
package net.lanmerex.icelib.main;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.ConnectorElevationDimensionMoveCommand;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;

public class ConnectorElevationDimensionMover extends ElevationTagMover
{

	/**
	 * Set once in the constructor and passed to each command this mover creates.
	 */
	private final ElevationPaintable elevationParent;

	public ConnectorElevationDimensionMover (ElevationPaintable elevationParent, Matrix4f elevationOwnerMatrix, int side,
			TransformableEntity tEntity, Point3f offsetPoint)
	{
		super(elevationOwnerMatrix, side, tEntity, offsetPoint);
		this.elevationParent = elevationParent;
	}

	@Override
	public void nodeMoved(Point3f startingLocation, Point3f endingLocation)
	{
		ConnectorElevationDimensionMoveCommand command = new ConnectorElevationDimensionMoveCommand(elevationParent, getEntity(),
				getElevationOwnerMatrix(), getSide(), getOffsetPoint(), startingLocation, endingLocation);
		command.scheduleExecuteAndWait(CommandModule.getInstance().getIceConsole());
	}

}
