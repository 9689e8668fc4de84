package com.dalmedex.icebox.engine3d.multiplayer;

import com.dalmedex.icebox.engine3d.entities.AvatarEntity;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UpdateListOfPlayersCommandInvoker;

import java.awt.Color;
import java.util.Map;
import java.util.TreeMap;

import net.lanmerex.IceApp;

import org.apache.log4j.Logger;

/**
 * The class encapsulating all of the network-related information about the player, and the avatar they're representing in the game.
 *
 */
public class Player {
	private static Logger logger = Logger.getLogger(com.dalmedex.icebox.engine3d.multiplayer.Player.class);

	/** Real player name **/
	public final String identifier;

	/** Avatar name **/
	public final String engineName;

	/**
	 * the avatar associated with this player, built in the engine with 3d graphics
	 */
	public AvatarEntity avatar;

	public enum PlayerType {
		/** A player that's only spectating and has no avatar **/
		SPECTATOR,
		/** A player that can move, and receives telemetry updates for rendering in the world, driving their corresponding local avatar entity. **/
		USER_ACTOR,
		/** The presenter, whose position may be overwritten, driving their corresponding local entity.
		 *    No inputs will be taken, but they still get telemetry updates. **/
		PRESENTER_ACTOR,
		/** A special player that represents all of the room-centered tracking devices.  Allows tracking in a separate space**/
		COMPOSITE_MACHINE
	}

	public enum DeviceType {
		Unknown, Computer, Rift, Vive, HoloLens, IPhone, Android, GearVR, Tango
	}

	public enum TelemetrySourceType {
		/**
		 * An unassigned player, which displays as an avatar on the current machine but receives no telemetry data.
		 **/
		NONE,
		/**
		 * Player using local telemetry data, driving their corresponding avatar entity.
		 */
		LOCAL,

		/**
		 * A direct connection to a VRPN connected device, driving their corresponding local avatar
		 * entity.
		 */
		VRPN
	}

	public final long flurryIdentifier;

	public final com.dalmedex.icebox.engine3d.multiplayer.Player.TelemetrySourceType telemetrySourceType;

	public final String directTelemetrySourceLocation;

	public float[] color;

	public final com.dalmedex.icebox.engine3d.multiplayer.Player.PlayerType playerType;

	public final com.dalmedex.icebox.engine3d.multiplayer.Player.DeviceType deviceType;

	public final int playerListUpdateIndex;

	public String trackingAreaName;

	private static Map<Long, Player> players = new TreeMap<Long, Player>();

	public LobbyWindow.AvatarChoice avatarChoice = LobbyWindow.AvatarChoice.None;

	public Player(String identifier, String engineName, long flurryIdentifier, com.dalmedex.icebox.engine3d.multiplayer.Player.TelemetrySourceType telemetrySourceType, String directTelemetrySourceLocation, float[] color,
				  com.dalmedex.icebox.engine3d.multiplayer.Player.PlayerType playerType) {
		this(identifier, engineName, flurryIdentifier, telemetrySourceType, directTelemetrySourceLocation, color, playerType, com.dalmedex.icebox.engine3d.multiplayer.Player.DeviceType.Computer, "Here");
	}

	public Player(String identifier, String engineName, long flurryIdentifier, com.dalmedex.icebox.engine3d.multiplayer.Player.TelemetrySourceType telemetrySourceType, String directTelemetrySourceLocation, float[] color,
				  com.dalmedex.icebox.engine3d.multiplayer.Player.PlayerType playerType, com.dalmedex.icebox.engine3d.multiplayer.Player.DeviceType deviceType,
				  String trackingAreaName) {
		this.identifier = identifier;
		this.engineName = engineName;
		this.flurryIdentifier = flurryIdentifier;
		this.telemetrySourceType = telemetrySourceType;
		this.directTelemetrySourceLocation = directTelemetrySourceLocation;
		if(color != null)
			this.color = color;
		else {
			boolean foundColor = false;
			if(IceApp.AVATAR_COLORS != null && IceApp.AVATAR_COLORS.length() > 0) {
				String[] colors = IceApp.AVATAR_COLORS.split(";");
				for(int i = 0 ; i < colors.length ; ++i) {
					String[] fiddle = colors[i].trim().split("=");
					if(fiddle[0].trim().equals(String.valueOf(flurryIdentifier))) {
						String[] rgb = fiddle[1].trim().split(",");
						int red = 214;
						int green = 154;
						int blue = 154;
						try {
							red = Integer.parseInt(rgb[0].trim());
							green = Integer.parseInt(rgb[1].trim());
							blue = Integer.parseInt(rgb[2].trim());
						} catch (NumberFormatException nfe) {
							red = 214;
							green = 154;
							blue = 154;
						}
						this.color = new float[]{(float)red / (float)255, (float)green / (float)255, (float)blue / (float)255};
						foundColor = true;
					}
				}
			}
			if(!foundColor)
				this.color = getNewPlayerColor(identifier);
		}
		this.playerType = playerType;
		this.playerListUpdateIndex = UpdateListOfPlayersCommandInvoker.currentPlayerListUpdateIndex;
		this.deviceType = deviceType;
		this.trackingAreaName = trackingAreaName;
		avatarChoice = LobbyWindow.AvatarChoice.None;
		// Actors default to the ice cream cone avatar
		if(playerType == PlayerType.USER_ACTOR || playerType == PlayerType.PRESENTER_ACTOR)
			avatarChoice = LobbyWindow.AvatarChoice.IceCreamCone;

		updateHeartBeat();
	}

	public static synchronized void addPlayer(Player p) {
		logger.info("Adding a new player to track: " + p.identifier);

		Map<Long, Player> temp = new TreeMap<Long, Player>(players);
		temp.put(p.flurryIdentifier, p);
		Player.players = temp;
	}

	public static synchronized void removePlayer (long flurryIdentifier) {
		logger.info("Removing a player: " + flurryIdentifier);
		Thread.dumpStack();

		Map<Long, Player> temp = new TreeMap<Long, Player>(players);
		temp.remove(flurryIdentifier);
		Player.players = temp;
	}

	public static synchronized void removePlayer (String identifier) {
		logger.info("Removing a player: " + identifier);
		Thread.dumpStack();

		Map<Long, Player> temp = new TreeMap<Long, Player>(players);

		for(Player p : temp.values()) {
			if(p.identifier.equals(identifier)) {
				temp.remove(p.flurryIdentifier);
				break;
			}
		}

		Player.players = temp;
	}

	public static Map<Long, Player> getPlayers() {
		return players;
	}

	private static float lastHue = (float)Math.random();
	private static synchronized float[] getNewPlayerColor(String identifier) {
		float[] ret = new float[3];
		float[] hsb = new float[3];
		do {
			ret[0] = (float)Math.random();
			ret[1] = (float)Math.random();
			ret[2] = (float)Math.random();
			java.awt.Color.RGBtoHSB((int)(255 * ret[0]),
					(int)(255 * ret[1]),
					(int)(255 * ret[2]),
					hsb);
		}
		//This attempts to make each consecutively-generated color significantly more different
		while (((Math.abs(hsb[0] - lastHue) < 1.0 / 6.0) || (Math.abs(hsb[0] - lastHue) > 5.0 / 6.0))
				//And this ensures no greys
				|| ((ret[0] < 0.1 && ret[1] < 0.1 && ret[2] < 0.1) || (ret[0] > 0.9 && ret[1] > 0.9 && ret[2] > 0.9) || ((Math.abs(ret[0] - ret[1]) < 0.1) && (Math.abs(ret[1] - ret[2]) < 0.1) && (Math.abs(ret[0] - ret[2]) < 0.1))));

		lastHue += 0.27783334f;
		lastHue %= 1.0f;

		return ret;
	}

	public Color getColor() {
		return new Color(color[0], color[1], color[2]);
	}

	public void setColor(Color c) {
		color[0] = (float)c.getRed() / (float)255;
		color[1] = (float)c.getGreen() / (float)255;
		color[2] = (float)c.getBlue() / (float)255;
	}


	public static Player getPlayer(long flurryIdentifier) {
		return players.get(flurryIdentifier);
	}

	public void setAvatarChoice(LobbyWindow.AvatarChoice choice) {
		this.avatarChoice = choice;
	}

	private long heartBeat;
	public void updateHeartBeat() {
		heartBeat = System.currentTimeMillis();
	}
	public boolean hasHeartBeat() {
		return System.currentTimeMillis() - heartBeat < 10 * 1000;
	}

}
