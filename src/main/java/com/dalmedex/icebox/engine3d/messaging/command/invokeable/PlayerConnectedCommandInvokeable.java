/*
 * Handles PLAYER_CONNECTED by reading a player's identifiers and options from the message and
 * registering a Player at once. Then, on the ICE event queue, it adds the player to
 * SceneGraphTransmitter and refreshes calibration markers and VR destinations under the solution's
 * read lock. executePlayerConnected is public and static, so the same registration can run without
 * a message.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.multiplayer.Player;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class PlayerConnectedCommandInvokeable extends AbstractCommandInvokeable
{
	public static final String TYPE = "PLAYER_CONNECTED";
	private static final String AVATAR_TYPE = "Avatar_Type";
	
	@Override
	public void invoke(MessageData inputs, MessageData outputs) throws Exception
	{
		final String identifier = inputs.getString("IDENTIFIER");
		final String engineName = inputs.getString("ENG");
		// Only IDENTIFIER and ENG are read unconditionally. Each optional key falls back: FID to
		// 0, telemetry source to LOCAL, external source to "", player type to SPECTATOR, color to
		// null, device type to Unknown and TAN to "".
		final long flurryIdentifier = inputs.containsLong("FID") ? inputs.getLong("FID") : 0;
		// valueOf throws IllegalArgumentException for a string that names no constant, which
		// aborts invoke before the player is registered.
		final Player.TelemetrySourceType telemetrySourceType = inputs.containsString("TELEMETRY_SOURCE_TYPE") ? Player.TelemetrySourceType.valueOf(inputs.getString("TELEMETRY_SOURCE_TYPE")) : Player.TelemetrySourceType.LOCAL;
		final String externalTelemetrySource = inputs.containsString("EXTERNAL_TELEMETRY_SOURCE") ? inputs.getString("EXTERNAL_TELEMETRY_SOURCE") : "";
		final Player.PlayerType playerType = inputs.containsString("PLAYER_TYPE") ? Player.PlayerType.valueOf(inputs.getString("PLAYER_TYPE")) : Player.PlayerType.SPECTATOR;
		final float[] color = inputs.containsFloatArray("COLOR") ? inputs.getFloatArray("COLOR") : null;
		final Player.DeviceType deviceType = inputs.containsString("DT") ? Player.DeviceType.valueOf(inputs.getString("DT")) : Player.DeviceType.Unknown;
		final String userIdentifier = inputs.containsString("TAN") ? inputs.getString("TAN") : "";
		
		executePlayerConnected(identifier, engineName, flurryIdentifier, telemetrySourceType, externalTelemetrySource, playerType, color, deviceType, userIdentifier);
	}
	
	public static void executePlayerConnected(String identifier, String engineName, long flurryIdentifier, Player.TelemetrySourceType telemetrySourceType, String externalTelemetrySource, Player.PlayerType playerType, float[] color, Player.DeviceType deviceType, String userIdentifier)
	{
		//Register this mofo
		Player.addPlayer(new Player(identifier, engineName, flurryIdentifier, telemetrySourceType, externalTelemetrySource, color, playerType, deviceType, userIdentifier));
		
		// Player.addPlayer runs on the calling thread before the scene update is queued, and the
		// scene side is keyed by flurryIdentifier, so a player sent without FID is added with id
		// 0.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("AvatarCreateAction")
		{
			@Override
			public void executeTask()
			{
				SceneGraphTransmitter.addPlayer(flurryIdentifier);
				
				Solution solution = IceBoxApp.getCurrentSolution();
				try
				{
					// Both updates read the solution, so one read lock covers them, and finally
					// releases it even if an update throws.
					solution.getReadLock();
					SceneGraphTransmitter.updateCalibrationMarkers(solution);
					SceneGraphTransmitter.updateVRDestinations(solution);
				}
				finally
				{
					solution.releaseReadLock();
				}
			}
		});
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
}
