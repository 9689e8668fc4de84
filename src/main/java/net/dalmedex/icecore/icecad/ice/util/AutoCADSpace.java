/*
 * Names model or paper space and writes the chosen constant's name into a message under the SPACE
 * key.
 */
package net.dalmedex.icecore.icecad.ice.util;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public enum AutoCADSpace {

	MODEL, PAPER;

	private static final String SPACE_KEY = "SPACE";

	public void addToData(MessageData data) {
		data.putString(SPACE_KEY, name());
	}

}
