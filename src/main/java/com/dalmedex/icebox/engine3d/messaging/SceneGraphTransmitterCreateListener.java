/*
 * Maps the type string of each incoming message to a new command invokeable that will handle it.
 * Each call makes a fresh object, so no state carries over between messages. The types are
 * distinct literals, so the order of the checks only affects how many comparisons run. A type not
 * listed yields null. The texture, mesh and manufacturing-info requests are the only ones handed
 * the message service from the context.
 */
package com.dalmedex.icebox.engine3d.messaging;

import com.dalmedex.icebox.engine3d.messaging.command.invokeable.GenericCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.GetPaletteTreeHTMLCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.GetWorldPositionCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.GoToDestinationCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.MoveEntityCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.PlayerConnectedCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.PlayerDisconnectedCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.PointingRayClickCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.PointingRayCoordinatesUpdateCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.RequestLevelAndPositionCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.RequestManufacturingInfoCommandInvocable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.RequestMeshCommandInvocable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.RequestTextureCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.RequestTransitionToCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.SelectEntityCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.UpdatePlayerStateCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.UpdateViewConditionCommandInvokeable;

import net.dalmedex.icecore.namedpipe.messaging.MessageCreatableFactory;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.MessageableCreationContext;

public class SceneGraphTransmitterCreateListener implements MessageCreatableFactory
{
	@Override
	public MessageCreateable create(MessageableCreationContext context)
	{
		// Each comparison puts the literal on the left, so a null type cannot throw here; it
		// simply falls through to the null return.
		String messageType = context.getType();
		
		if("WRLD_POS".equals(messageType))
		{
			return new GetWorldPositionCommandInvokeable();
		}
		else if("PLAYER_STATE".equals(messageType))
		{
			return new UpdatePlayerStateCommandInvokeable();
		}
		else if("PLAYER_CONNECTED".equals(messageType))
		{
			return new PlayerConnectedCommandInvokeable();
		}
		else if("PLAYER_DISCONNECTED".equals(messageType))
		{
			return new PlayerDisconnectedCommandInvokeable();
		}
		else if("POINTING_RAY_CLICK".equals(messageType))
		{
			// These wire type names differ from the channel keys in InteractionEvents, such as
			// "Pointing Ray Clicked", so the two must not be mixed up.
			return new PointingRayClickCommandInvokeable();
		}
		else if("POINTING_RAY_COORDINATES_UPDATE".equals(messageType))
		{
			return new PointingRayCoordinatesUpdateCommandInvokeable();
		}
		else if("GET_PALETTE_TREE_HTML".equals(messageType))
		{
			return new GetPaletteTreeHTMLCommandInvokeable();
		}
		else if("VIEW_CONDITION".equals(messageType))
		{
			return new UpdateViewConditionCommandInvokeable();
		}
		else if("SELECT_ENTITY".equals(messageType))
		{
			return new SelectEntityCommandInvokeable();
		}
		else if("REQUEST_TEXTURE".equals(messageType))
		{
			// Built with the message service from the context, which the argument-free handlers
			// above never receive.
			return new RequestTextureCommandInvokeable(context.getMessageService());
		}
		else if("GO_TO_DESTINATION".equals(messageType))
		{
			return new GoToDestinationCommandInvokeable();
		}
		else if("REQUEST_LEVEL".equals(messageType))
		{
			return new RequestLevelAndPositionCommandInvokeable();
		}
		else if("REQ_TRN_TO".equals(messageType))
		{
			return new RequestTransitionToCommandInvokeable();
		}
		else if("GEN_CMD".equals(messageType))
		{
			return new GenericCommandInvokeable();
		}
		else if("REQUEST_MESH".equals(messageType))
		{
			return new RequestMeshCommandInvocable(context.getMessageService());
		}
		else if("REQ_MANU_INFO".equals(messageType))
		{
			return new RequestManufacturingInfoCommandInvocable(context.getMessageService());
		}
		else if("MOVE_ENTITY".equals(messageType))
		{
			return new MoveEntityCommandInvokeable();
		}

		// The caller gets no handler for an unknown type. Adding a new message means adding a
		// branch here with the exact type string the peer sends.
		return null;
	}

}
