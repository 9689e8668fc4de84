/*
 * Sends manufacturing text for an entity, with an optional compressed image. It extends the plain
 * command invoker rather than the transmitter base, so it holds no transmitter and uses no shared
 * counter. It also does not turn failures into null when a transmitter is closed. A
 * CommandInvokeException from the proxy reaches the caller unchanged.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

public class DisplayManufacturingInfoCommandInvoker extends AbstractCommandInvoker {
	public final static String TYPE = "DISPMANUINFO";
	public final static String ENTITY_ID = "ID";
	public final static String INFORMATION = "I";
	public final static String HAS_IMAGE = "HI";
	public final static String WIDTH = "W";
	public final static String HEIGHT = "H";
	public final static String IMAGE_DATA = "D";
	
    private static Logger logger = Logger.getLogger(DisplayManufacturingInfoCommandInvoker.class);
	
	public DisplayManufacturingInfoCommandInvoker()
	{
		super(false);
	}
	
	/**
	 * Sends the command to display manufacturing information for an entity.
	 */
	public void send(long entityId, String information, RemoteSceneGraphTransmitter.TextureInfo textureInfo) throws CommandInvokeException
	{
		MessageData data = new MessageData();

        data.putLong(ENTITY_ID, entityId);
        data.putString(INFORMATION, information);
        // The HI flag tells the receiver whether the W, H and D keys are present; they are written
        // only when textureInfo is non-null.
        data.putBoolean(HAS_IMAGE, textureInfo != null);
        if (textureInfo != null)
        {
        	data.putInt(WIDTH, textureInfo.width);
        	data.putInt(HEIGHT, textureInfo.height);
        	data.putBytes(IMAGE_DATA, textureInfo.compressedData);
        }
        
        logger.info("Sending DisplayManufacturingInfoCommand");
        // Sends through the proxy directly and discards any response, since the constructor marks
        // no response as required.
        getProxy().invoke(data);
	}
	
	
	public String getType() {
		return TYPE;
	}

}
