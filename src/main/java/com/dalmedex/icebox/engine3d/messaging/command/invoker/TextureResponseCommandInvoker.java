/*
 * Answers with a TEXTURE_RES message sent straight through the base proxy. The message reports
 * whether a texture exists and, if it does, its id, mipmap count, width, height and compressed
 * bytes.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * This class extends AbstractCommandInvoker directly instead of the transmitter-based base, so
 * send lets CommandInvokeException reach the caller.
 */
public class TextureResponseCommandInvoker extends AbstractCommandInvoker {
	public static final String TYPE = "TEXTURE_RES";
	
	public TextureResponseCommandInvoker() {
		super(false);
	}
	
	public void send(RemoteSceneGraphTransmitter.TextureInfo texture) throws CommandInvokeException {
		MessageData msgData = new MessageData();
		// A null texture sends only EXISTS=false and none of the other keys.
		msgData.putBoolean("EXISTS", texture != null);
		if (texture != null) {
			msgData.putLong("ID", texture.id);
			msgData.putInt("MIPMAPS", texture.numMipMaps);
			msgData.putInt("WIDTH", texture.width);
			msgData.putInt("HEIGHT", texture.height);
			msgData.putBytes("DATA", texture.compressedData);
		}
		getProxy().invoke(msgData);
	}

	@Override
	public String getType() {
		return TYPE;
	}
}
