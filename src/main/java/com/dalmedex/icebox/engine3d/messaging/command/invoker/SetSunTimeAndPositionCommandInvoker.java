/*
 * Packs a date, a time of day and a geographic position into one SET_SUN message for the inherited
 * invoke, writing every field on each call.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SetSunTimeAndPositionCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "SET_SUN";

	public SetSunTimeAndPositionCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	/**
	 * Year, month and day go as ints under Y, M and D. Hours, minutes, seconds, offset, latitude
	 * and longitude go as doubles under H, MI, S, G, LAT and LONG.
	 */
	public void setSunTimeAndPosition(int year, int month, int day, double hours, double minutes, double seconds, double offset, double latitude, double longitude) {
		MessageData msgData = new MessageData();
		msgData.putInt("Y", year);
		msgData.putInt("M", month);
		msgData.putInt("D", day);
		msgData.putDouble("H", hours);
		msgData.putDouble("MI", minutes);
		msgData.putDouble("S", seconds);
		msgData.putDouble("G", offset);
		msgData.putDouble("LAT", latitude);
		msgData.putDouble("LONG", longitude);
		invoke(msgData);
	}
}
