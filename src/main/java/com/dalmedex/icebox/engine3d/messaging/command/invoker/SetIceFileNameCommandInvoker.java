/*
 * Builds the FILE_NAME message, which names the file and carries license, experience, layout and
 * machine-id data, then passes it to the inherited invoke. setIceFileName runs the license check
 * first, then fills the message, then looks up a hardware address; firstHardwareAddress is the
 * fallback when the local host's interface gives none. invoke is reached only after every step
 * succeeds. A failed license-version check or address lookup ends in IllegalStateException, and
 * nothing is passed to invoke.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import net.lanmerex.IceApp;
import net.lanmerex.LicenseUtility;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.licensing.IceLicense;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SetIceFileNameCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "FILE_NAME";

	/**
	 * These key strings, not the constant names, are what go into the message, so changing a
	 * string changes the payload.
	 */
	private static final String FILENAME_KEY = "F_NAME";
	private static final String GEOMETRY_SOURCE_ID_KEY = "GS_ID";
	private static final String PRIVATE_EXPERIENCE_KEY = "P";
	private static final String EXPERIENCE_CODE_KEY = "EXP";
	private static final String LAYOUT_ID_KEY = "LAYOUT";
	private static final String TRACKED_AREAS_KEY = "PTA";

	public SetIceFileNameCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}

	public void setIceFileName(String fileName, IceLicense license, boolean privateExperience, ArrayList<String> trackedAreas) {
		try {
			// An AgentVersionException from this check shows an error dialog over the main panel
			// before it is rethrown as IllegalStateException. The dialog therefore appears even if
			// the caller catches the exception.
			LicenseUtility.requireSignatureOrThrow(license);
		} catch (LicenseUtility.AgentVersionException e) {
			IceOptionPane.showMessageDialog(IceBoxApp.getMainPanel(), "Incorrect ICEagent version. Please re-install ICE or contact our info team.", "ICEreality Error", JOptionPane.ERROR_MESSAGE);
			throw new IllegalStateException("Incorrect ICEagent version when connecting to ICEreality", e);
		}

		MessageData msgData = new MessageData();
		msgData.putString(FILENAME_KEY, fileName);
		msgData.putBoolean(PRIVATE_EXPERIENCE_KEY, privateExperience);
		msgData.putInt(EXPERIENCE_CODE_KEY, IceApp.EXPERIENCE_CODE);
		LicenseUtility.putIceLicense(msgData, license);
		// A null list leaves PTA out of the message, while an empty list still sends an empty
		// array.
		if (trackedAreas != null) {
			String[] trackedAreasArr = new String[trackedAreas.size()];
			trackedAreas.toArray(trackedAreasArr);
			msgData.putStringArray(TRACKED_AREAS_KEY, trackedAreasArr);
		}

		// LAYOUT is added only when IceApp.LAYOUT_ID is set.
		if (IceApp.LAYOUT_ID != null) {
			msgData.putString(LAYOUT_ID_KEY, IceApp.LAYOUT_ID);
		}

		// Add Mac Address
		try {
			// The machine id is taken from the interface bound to the local host address, or else
			// from the first non-loopback interface with a hardware address; any lookup failure
			// aborts the send.
			NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
			byte[] macBytes = (ni != null) ? ni.getHardwareAddress() : null;
			if (macBytes == null) {
				macBytes = firstHardwareAddress();
			}
			if (macBytes == null) {
				throw new IllegalStateException("Error querying MAC address");
			}
			StringBuilder sb = new StringBuilder();
			// Each byte becomes two uppercase hex digits, with a dash between bytes and none after
			// the last. Formatter treats a negative byte as unsigned, so the bytes 0x00, 0x1A,
			// 0xFF give 00-1A-FF.
			for (int i = 0; i < macBytes.length; i++) {
				sb.append(String.format("%02X%s", macBytes[i], (i < macBytes.length - 1) ? "-" : ""));
			}
			msgData.putString(GEOMETRY_SOURCE_ID_KEY, sb.toString());
		} catch (SocketException e) {
			throw new IllegalStateException("Error querying MAC address", e);
		} catch (UnknownHostException e) {
			throw new IllegalStateException("Error querying MAC address", e);
		}


		invoke(msgData);
	}

	/**
	 * Scans the interfaces in enumeration order and returns the hardware address of the first one
	 * that is not loopback and has a non-empty address. It returns null when no interface
	 * qualifies or when the enumeration itself is null.
	 */
	private static byte[] firstHardwareAddress() throws SocketException {
		Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
		while (nis != null && nis.hasMoreElements()) {
			NetworkInterface candidate = nis.nextElement();
			byte[] addr = candidate.getHardwareAddress();
			if (!candidate.isLoopback() && addr != null && addr.length > 0) {
				return addr;
			}
		}
		return null;
	}
}
