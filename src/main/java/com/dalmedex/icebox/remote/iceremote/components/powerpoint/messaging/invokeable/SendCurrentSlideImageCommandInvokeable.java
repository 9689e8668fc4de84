/*
 * Handles an incoming slide-image message: it reads the tag and the Base64 image text, decodes
 * them into a BufferedImage and passes both to the PowerPoint component, which queues the texture
 * update.
 */
package com.dalmedex.icebox.remote.iceremote.components.powerpoint.messaging.invokeable;

import com.dalmedex.icebox.remote.iceremote.components.powerpoint.PowerPointDisplayComponent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.commons.codec.binary.Base64;

public class SendCurrentSlideImageCommandInvokeable extends
        AbstractCommandInvokeable {

	public static final String TYPE = "Send PowerPoint Slide";
	
	/**
	 * Component that receives each decoded image; set once by the constructor.
	 */
	private PowerPointDisplayComponent executor;

    public SendCurrentSlideImageCommandInvokeable(
    		PowerPointDisplayComponent component) {
    	this.executor = component;
    }

    /**
     * The reply is left unchanged. Decode and read errors escape as exceptions, while ImageIO.read
     * returns null when no installed reader recognises the bytes, and that null is passed on.
     */
    @Override
    public void invoke(MessageData request, MessageData reply) throws Exception {
    	final String tag = request.getString("TAG");
    	final String base64Image = request.getString("DATA");
    	
    	ByteArrayInputStream bais = new ByteArrayInputStream(
    			Base64.decodeBase64(base64Image.getBytes()));
    	BufferedImage image = ImageIO.read(bais);
    	bais.close();
    	
    	executor.updateCurrentSlideTexture(tag, image);
    }

	@Override
	public String getType() {
		return TYPE;
	}

}
