package com.dalmedex.icebox.engine3d.multiplayer;

import com.dalmedex.icebox.engine3d.messaging.command.invokeable.PlayerConnectedCommandInvokeable;
import com.dalmedex.icebox.engine3d.messaging.command.invokeable.PlayerDisconnectedCommandInvokeable;
import com.dalmedex.icebox.engine3d.multiplayer.transport.Transport;
import com.dalmedex.icebox.engine3d.multiplayer.transport.UDPTransport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;

import org.apache.log4j.Logger;

public class PlayerTelemetryEndpoint extends Thread {

	private static Logger logger = Logger.getLogger(PlayerTelemetryEndpoint.class);

	/** Thread name */
 	static final String THREAD_NAME = "PlayerTelemetryEndpoint";

	public static final int DEFAULT_PORT = 61221;

	/** Message maximums, excluding UDP headers */
 	static final int MESSAGE_LENGTH_IN = 70_000;

	private static PlayerTelemetryEndpoint instance;

	private final Transport transport;
	private HashMap<Player,PlayerConnectionState> playerConnectionStates = new HashMap<>();
	private Thread iceHeartBeatThread = null;
	private static Thread killer = null;
	private boolean stopped = false;

	public static final byte[] ICE_FLURRY_VERSION = new byte[]{2, 0};
	public static final byte[] PACKET_CLOSE_MAGIC_VALUE = new byte[]{ 0b0011100, (byte)0b11100001, (byte)0b11001110, (byte)0b10111011};
	public boolean hasEncounteredMajorVersionError= false;
	public boolean hasEncounteredMinorVersionError= false;
	private static boolean outputMagicValueError= false;


	/**
	 * Initializes the client connection
	 * @throws IOException
	 */
	public static void initializeClient() throws IOException {

		InetAddress serverAddress = null;

		try {
			serverAddress = InetAddress.getByName(IceApp.REMOTE_COMPOSITE_IP);
		} catch (UnknownHostException e) {
			throw new IOException(e);
		}

		initializeClient(new UDPTransport(serverAddress, DEFAULT_PORT));
	}


	/**
	 * Initializes the client connection with the provided transport
	 * @param transport
	 * @throws IOException
	 */
	public static void initializeClient(Transport transport) throws IOException {

		if(instance != null && !instance.stopped)
			return;

		instance = new PlayerTelemetryEndpoint(transport);
		instance.stopped = false;
		transport.start();

		instance.setDaemon(true);
		instance.start();
		instance.iceHeartBeatThread = new Thread("ICE to ICEflurry heartbeat") {
			@Override
			public void run() {
				while(instance != null && !instance.stopped) {
					instance.sendHeartBeatPacket();
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) { }
				}
			}
		};
		instance.iceHeartBeatThread.setDaemon(true);
		instance.iceHeartBeatThread.start();

		if (killer == null) {
			killer = new Thread("Remove absent players") {
				@Override
				public void run() {
					ArrayList<Player> watchList = new ArrayList<>();
					while (true) {
						for (Player p : Player.getPlayers().values()) {
							if (!p.hasHeartBeat()) {
								if (p.flurryIdentifier != 1L) {
									watchList.add(p);
								}
							}
						}
						for (Player wp : watchList) {
							PlayerDisconnectedCommandInvokeable.executeDisconnectPlayer(wp.flurryIdentifier);
						}
						watchList.clear();
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
						}
					}
				}
			};
			killer.setDaemon(true);
			killer.start();
		}
	}

	public static void shutdown() {

		if(instance != null) {
			instance.stopped = true;
			instance.interrupt();

			if(instance.iceHeartBeatThread != null) {
				instance.iceHeartBeatThread.interrupt();
				instance.iceHeartBeatThread = null;
			}
		}
	}

	/**
	 * Initializes a new client
	 * @param transport the transport to use for communication
	 */
	private PlayerTelemetryEndpoint(Transport transport) throws IOException {
		super(THREAD_NAME);
		this.transport = transport;
	}

	/**
	 * The main loop to handle incoming telemetry packets
	 */
	public void run() {

		byte[] inData = new byte[MESSAGE_LENGTH_IN];

		// Announce ourselves!
		sendHeartBeatPacket();

		while(!stopped) {
			try {
				transport.read(inData, 0, inData.length);
				updatePlayer(inData);
			} catch (IOException e) {
				logger.error("Failed to receive datagram.", e);
			} catch (IndexOutOfBoundsException e) {
				logger.warn("Discarding malformed telemetry packet: " + e.getMessage());
			}
		}

		try {
			transport.close();
		} catch (IOException e) {
			logger.error("Error closing telemetry transport", e);
		}

	}

	private void sendHeartBeatPacket() {

		byte buf[] = createInitialMessage();

		InetAddress serverAddress = null;
		try {
			serverAddress = InetAddress.getByName(IceApp.REMOTE_COMPOSITE_IP);
		} catch (UnknownHostException e) {
			logger.error("Failed to find server address in PlayerTelemetryEndpoint: " + e.getMessage());
		}

		if(serverAddress != null) {
			try {
				transport.write(buf, 0, buf.length);
			} catch (IOException e) {
				logger.debug("Error sending telemetry heartbeat", e);
			}
		}
	}

	private byte[] createInitialMessage() {

		int packetLength =
				4 + // The packet length in bytes describing all sample group headers and samples, not this header and not the trailer
						2 + // ICEflurry version that the packet is written for, 0-65535 major followed by minor
						4 + // The ID of the Experience that all distrubuted machines are running in an instance of
						2 + PACKET_CLOSE_MAGIC_VALUE.length // The magic value to designate a packet termination with correct data
				;
		byte[] byteArray = new byte[packetLength];

		int byteArrayIndex = 0;

		//Write ICEFlurry version (major, minor)
		for (int i = 0; i < ICE_FLURRY_VERSION.length; i++) {
			byteArray[byteArrayIndex++] = ICE_FLURRY_VERSION[i];
		}

		byte[] packetLengthBytes = intToBytes(packetLength, 4);
		for (int i = 0; i < packetLengthBytes.length; i++) {
			byteArray[byteArrayIndex++] = packetLengthBytes[i];
		}

		byte[]  experienceCodeBytes = intToBytes(IceApp.EXPERIENCE_CODE, 4);
		for (int i = 0; i < experienceCodeBytes.length; i++) {
			byteArray[byteArrayIndex++] = experienceCodeBytes[i];
		}

		byte[]  flags = intToBytes(0, 2);
		for (int i = 0; i < flags.length; i++) {
			byteArray[byteArrayIndex++] = flags[i];
		}

		for (int i = 0; i < PACKET_CLOSE_MAGIC_VALUE.length; i++) {
			byteArray[byteArrayIndex++] = PACKET_CLOSE_MAGIC_VALUE[i];
		}
		return byteArray;
	}

	private byte[] intToBytes(long value, int numBytes) {
		byte[] ret = new byte[numBytes];

		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) (((value) >> ((ret.length - i - 1) * 8)) & 0xFF);
		}

		return ret;
	}

	public static long readUInt(byte[] packet, int[] idx, int numBytes) {
		long ret = 0;

		for (int i = 0; (i < numBytes); i++)
			ret |= ((long) (packet[idx[0] + i] & 0xff)) << (((numBytes - i - 1) * 8));

		idx[0] += numBytes;

		return ret;
	}

	private static byte[] readByteArray(byte[] packet, int[] idx, int numBytes)
	{
		byte buffer[] = new byte[numBytes];
		int j = 0;
		for (int i = idx[0]; i < idx[0] + numBytes; ++i) {
			buffer[j++] = packet[i];
		}

		idx[0] += numBytes ;
		return buffer;
	}

	public static String GetVersionNumberAsString(byte[] versionNumber) {
		return (0xFF & versionNumber[0]) + "." + (0xFF & versionNumber[1]);

	}

	private void updatePlayer(byte[] packet) {

		int[] pos = new int[1];

		byte[] packetVersion = readByteArray(packet, pos, 2);
		if (packetVersion[0] > ICE_FLURRY_VERSION[0] && !hasEncounteredMajorVersionError) {
			hasEncounteredMajorVersionError = true;
			logger.error("Encountered at least one ICEflurry packet of a higher major version! (local: " + GetVersionNumberAsString(ICE_FLURRY_VERSION) + ", remote: " + GetVersionNumberAsString(packetVersion));
		}
		if (packetVersion[0] == ICE_FLURRY_VERSION[0] && packetVersion[1] > ICE_FLURRY_VERSION[1] && !hasEncounteredMajorVersionError && !hasEncounteredMinorVersionError) {
			hasEncounteredMinorVersionError = true;
			logger.error("Encountered at least one ICEflurry packet of a higher minor version. (local: " + GetVersionNumberAsString(ICE_FLURRY_VERSION) + ", remote: " + GetVersionNumberAsString(packetVersion));
		}

		long packetLength = readUInt32(packet, pos);

		long ICEExperienceID = readUInt32(packet, pos);

		int numberOfSampleGroups = readUInt16(packet, pos);

		for (int i = 0; i < numberOfSampleGroups; ++i) {
			// The "stop reading, the end" message has been received
			if (processSampleGroup(packet, pos)) return;
		}

		if (!processMagicValueSection(packet, pos) &&
				(IceApp.isDevVersion() || !outputMagicValueError)) {
			outputMagicValueError = true;
			logger.error("An ICEflurry packet ended without the correct magic value; either bad data was given or ICEflurry versions are incompatible.");
		}
	}

	/**
	 *
	 * @param packet
	 * @param pos
	 * @return true if the end of the (final) packet was encountered; otherwise false
	 */
	private boolean processSampleGroup(byte[] packet, int[] pos) {
		long playerID = readLong(packet, pos);
		long remoteTime = readLong(packet, pos);

		SampleGroupHeader sampleGroupHeader = new SampleGroupHeader(playerID, remoteTime);

		int numberOfSamples = readUInt16(packet, pos);

		for (int j = 0; j < numberOfSamples; ++j) {
			// The SampleType of SKELETON has been received
			if (processSample(packet, pos, sampleGroupHeader)) return true;
		}

		return false;
	}

	/**
	 *
	 * @param packet
	 * @param pos
	 * @param sampleGroupHeader
	 * @return true if the end of the (final) packet was encountered; otherwise false
	 */
	private boolean processSample(byte[] packet, int[] pos, SampleGroupHeader sampleGroupHeader) {
		SampleType sampleType = readSampleType(packet, pos);

		if (sampleType == SampleType.PLAYER_EFFECTOR)
			readPlayerEffectorSample(packet, pos, sampleGroupHeader);

		else if (sampleType == SampleType.STAGE)
			readPlayerStageSample(packet, pos);

		else if(sampleType == SampleType.REAL_SPACE_CENTRE)
			readAndProcessRealSpaceCentreSample(packet, pos, sampleGroupHeader);

		// The end of the packet has been encountered
		else if(sampleType == SampleType.SKELETON) return true;

		return false;
	}

	// Reads the sample to advance the position; the values are not used
	private void readAndProcessRealSpaceCentreSample(byte[] packet, int[] pos, SampleGroupHeader sampleGroupHeader) {
		Vector3f position = readVector3D(packet, pos);
		float headingD = readFloat(packet, pos);
	}

	private SampleType readSampleType(byte[] packet, int[] pos) {
		byte[] index = readByteArray(packet, pos, 1);
		SampleType sampleType = index[0] < 0 || index[0] >= SampleType.values().length ? SampleType.UNDEFINED : SampleType.values()[index[0]];
		return sampleType;
	}

	/**
	 *  The sample in the form <PlayerAddress><AvatarPosition><BodyHeading><HeadHeading><HeadPitch>
	 *  e.g. 192.168.0.1 PlayerRoot (0.1, 0.2, 0.3) 30.0 90.0 10.0
	 * @param packet
	 * @param pos
	 */
	private void readPlayerEffectorSample(byte[] packet, int[] pos, SampleGroupHeader sampleGroupHeader) {

		boolean hasUpdated = false;

		Player player = Player.getPlayers().get(sampleGroupHeader.flurryIdentifier);
		if(player == null) {

			PlayerConnectedCommandInvokeable.executePlayerConnected(
					String.valueOf(sampleGroupHeader.flurryIdentifier),
					"",
					sampleGroupHeader.flurryIdentifier,
					Player.TelemetrySourceType.LOCAL,
					"",
					Player.PlayerType.USER_ACTOR,
					new float[] {0.0f,1.0f,0.0f},
					Player.DeviceType.Unknown,
					"");
		}
		else {
			if(player.avatar != null) {
				player.avatar.updateTelemetry(player, packet, pos);
				hasUpdated = true;
			}
		}

		if(!hasUpdated) {
			// need to move the pointer along for the failed update
			pos[0] += 30;
		}

	}

	private long readPlayerStageSample(byte[] packet, int[] pos) {
		return readUInt(packet, pos, 8);
	}

	/**
	 *
	 * @param packet
	 * @param pos
	 * @return true if the final magic value is encountered, otherwise false
	 */
	public boolean processMagicValueSection(byte[] packet, int[] pos) {
		// "<Packet Trailer> <short A, short B, short C, short D>" occurs at the end of every flurry packet after the sample group headers and samples, surrounding the version number of the packet or any constant/useful debugging info.
		// It can be hard-coded to the same magic value you'll look for. If it is ever wrong or does not exist, the packet is either from a different version of ICEflurry or it is corrupted.
		byte[] magicValueRead = readByteArray(packet, pos, PACKET_CLOSE_MAGIC_VALUE.length);
		int index = 0;
		for (byte magicChar : magicValueRead) {
			if (magicChar != PACKET_CLOSE_MAGIC_VALUE[index]) {
				return false;
			}
			++index;
		}
		return true;
	}

	private PlayerConnectionState getOrCreatePlayerConnectionState(Player p) {
		PlayerConnectionState state;
		if(!playerConnectionStates.containsKey(p)) {
			state = new PlayerConnectionState();
			playerConnectionStates.put(p, state);
		}
		else
			state = playerConnectionStates.get(p);
		
		return state;
	}

	public static long readUInt32(byte[] packet, int[] halt) {
		return readUInt(packet, halt, 4) & 0xFFFFFFFFL;
	}

	public static int readUInt16(byte[] packet, int[] halt) {
		return (int) (readUInt(packet, halt, 2) & 0xFFFFL);
	}

	private static long readLong(byte[] packet, int[] halt) {
		return readUInt(packet, halt, 8);
	}

	/**
	 *
	 * @param packet
	 * @param pos
	 * @return Returns an array of 4 elements representing an IPv4 address
	 */
	public static int[] readPlayerAddress(byte[] packet, int[] pos) {
		int[] ret = new int[4];
		ret[0] = packet[pos[0] + 0] & 0xFF;
		ret[1] = packet[pos[0] + 1] & 0xFF;
		ret[2] = packet[pos[0] + 2] & 0xFF;
		ret[3] = packet[pos[0] + 3] & 0xFF;
		pos[0] += 4;
		return ret;
	}

	public static float readFloat(byte[] packet, int[] halt) {
		return Float.intBitsToFloat((int) (readUInt(packet, halt, 4) & 0xFFFFFFFFL));
	}

	public static Vector3f readVector3D(byte[] packet, int[] halt) {
		float x = readFloat(packet, halt);
		float y = readFloat(packet, halt);
		float z = readFloat(packet, halt);
		return new Vector3f(x, y, z);
	}

	public static Quat4f readQuaternion(byte[] packet, int[] halt) {
		float w = readFloat(packet, halt);
		float x = readFloat(packet, halt);
		float y = readFloat(packet, halt);
		float z = readFloat(packet, halt);
		return new Quat4f(w, x, y, z);
	}

	public enum SampleType {
		UNDEFINED,
		PLAYER_EFFECTOR,
		SKELETON_BONE,
		FACE_EXPRESSION,
		ENTITY,
		REAL_SPACE_CENTRE,
		STAGE,
		VOICE,
		SKELETON
	}

	public static class SampleGroupHeader {
		public long flurryIdentifier;
		public long remoteTime;

		public SampleGroupHeader(long flurryIdentifier, long remoteTime) {
			this.flurryIdentifier = flurryIdentifier;
			this.remoteTime = remoteTime;
		}
	}

}
