/*
 * Handles a remote request for an entity's manufacturing details and answers later with a
 * DisplayManufacturingInfoCommandInvoker message. invoke only reads the entity id and schedules
 * work on the ICE event queue. That task looks the entity up under the solution read lock, then
 * builds a text block from the entity's current option, dimensions and material, and loads the
 * entity's XML image. LoadAndCompressImageFile turns that image into a mipmapped texture, walks
 * down the mipmap levels until both sides fit within 256 pixels, and packs that level as RGBA
 * bytes. A reply is attempted even when the entity or image is missing, carrying whatever text and
 * texture were gathered.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.DisplayManufacturingInfoCommandInvoker;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.image.BufferedImage;
import java.io.IOException;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;
import org.jagatoo.loaders.textures.PixelBuffer;
import org.jagatoo.opengl.enums.TextureFormat;
import org.xith3d.loaders.texture.TextureCreator;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage2D;

/**
 * Gets the data from the local icebox model.
 */
public class RequestManufacturingInfoCommandInvocable extends AbstractCommandInvokeable {
    /**
     * Type string this handler reports through getType.
     */
    public static final String TYPE = "REQ_MANU_INFO";
    private static final String DWL_CM_TILE_MATERIAL_TYPE = "DWL_CM_TileMaterial_Type";

    private static Logger logger = Logger.getLogger(RequestManufacturingInfoCommandInvocable.class);

    /**
     * Used by the queued task to look up the reply command; invoke itself sends nothing.
     */
    private final MessageService<?> messageService;

    public RequestManufacturingInfoCommandInvocable(MessageService<?> messageService) {
        this.messageService = messageService;
    }

    @Override
    public void invoke(MessageData messageData, MessageData result) throws Exception {
        logger.info("Received RequestManufacturingInfoCommand");
        // Read before scheduling so the final local can be captured by the queued task; invoke
        // then returns at once and leaves result untouched.
        final long entityId = messageData.getLong("ID");

        ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
            @Override
            public void executeTask() {
                StringBuilder infoBuilder = new StringBuilder();

                String imageFilePath = null;
                RemoteSceneGraphTransmitter.TextureInfo textureInfo = null;

                // The read lock is held only for the lookup and is released in finally, so the
                // entity's properties below are read after the lock is dropped.
                Solution solution = IceBoxApp.getCurrentSolution();
                IceEntity entity;
                try {
                    solution.getReadLock();
                    entity = NodeAspectUtilities.findEntityById(solution, entityId);
                } finally {
                    solution.releaseReadLock();
                }

                // A missing entity skips all details, leaving the text empty and textureInfo null
                // for the reply.
                if (entity != null) {
                    TransformableEntity transformableEntity = (TransformableEntity) entity;
                    if (transformableEntity != null) {
                        OptionObject optionObject = transformableEntity.getCurrentOption();
                        if (optionObject != null) {
                            // The option description, when there is one, becomes the first line of
                            // the text.
                            infoBuilder.append(optionObject.getDescription() + System.lineSeparator());
                        }

                        // Each dimension is rounded to two decimals, so a width of 120.456 yields
                        // "Width: 120.46 " followed by the line separator.
                        infoBuilder.append(String.format("Width: %.2f %s", transformableEntity.getWidth(), System.lineSeparator()));
                        infoBuilder.append(String.format("Height: %.2f %s", transformableEntity.getHeight(), System.lineSeparator()));
                        infoBuilder.append(String.format("Thickness: %.2f %s", transformableEntity.getThickness(), System.lineSeparator()));
                    }

                    TypeableEntity typeableEntity = (TypeableEntity) entity;
                    if (typeableEntity != null) {
                        String materialInfo = typeableEntity.getQuoteFormattedMaterialDescriptions();
                        // When the material description holds a <name> element, only its content
                        // is kept. For "<name>Oak</name><code>7</code>" the start index skips the
                        // six characters of "<name>", and the result is "Oak". This relies on a
                        // "</name>" tag coming after the opening tag. Without a <name> tag the
                        // whole description is appended.
                        if (materialInfo.contains("<name>")) {
                            String materialName = materialInfo.substring(materialInfo.indexOf("<name>")+6, materialInfo.indexOf("</name>"));
                            infoBuilder.append(materialName + System.lineSeparator());
                        }
                        else {
                            infoBuilder.append(materialInfo + System.lineSeparator());
                        }

                        // A load failure is only logged and leaves textureInfo null, so the text
                        // is still sent.
                        imageFilePath = typeableEntity.getXMLImage(true);

                        try {
                            textureInfo = LoadAndCompressImageFile(imageFilePath);
                        } catch (IOException e) {
                            logger.info("Error trying to load " + imageFilePath + ": " + e.getMessage());
                        }
                    }
                }

                // Reached on every path through the task, so the requester gets the entity id back
                // with whatever was gathered; a send failure is logged, not rethrown.
                try {
                    DisplayManufacturingInfoCommandInvoker manufacturingInfoCommand = messageService.getCommand(DisplayManufacturingInfoCommandInvoker.class);
                    manufacturingInfoCommand.send(entityId, infoBuilder.toString(), textureInfo);
                    logger.info("Finished sending DisplayManufacturingInfoCommand");

                } catch (CommandInvokeException e) {
                    logger.info("Error sending DisplayManufacturingInfoCommand: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns null when the image pool yields no image for the path. The texture is built with
     * mipmaps so that a smaller level can be picked below without rescaling the image by hand.
     */
    private RemoteSceneGraphTransmitter.TextureInfo LoadAndCompressImageFile(String imageFilePath) throws IOException {
        logger.info("Loading image file: " + imageFilePath);
        BufferedImage bimg = null;
        bimg = ImagePool.getImagePool().getImage(imageFilePath, true);
        if ( bimg == null )
            return null;

        Texture2D returnTexture;

        // Alpha images get an RGBA texture and others an RGB one, yet the copy below writes four
        // bytes per pixel in both cases.
        if (bimg.getColorModel().hasAlpha()) {
            returnTexture = TextureCreator.createTexture(
                    bimg,
                    TextureLoader.FlipMode.NOT_FLIPPED,
                    TextureFormat.RGBA,
                    Texture.MipmapMode.MULTI_LEVEL_MIPMAP,
                    true
            );
        } else {
            returnTexture = TextureCreator.createTexture(
                    bimg,
                    TextureLoader.FlipMode.NOT_FLIPPED,
                    TextureFormat.RGB,
                    Texture.MipmapMode.MULTI_LEVEL_MIPMAP,
                    true
            );

        }

        // Sent as-is in the reply; only the bytes of the one selected level are packed.
        int mipmapLevel = 1;

        // Largest level size that is sent; the loop descends until both sides are within these
        // bounds.
        int maxWidth = 256;
        int maxHeight = 256;

        int width = returnTexture.getWidth();
        int height = returnTexture.getHeight();

        int totalpixels = 0;

        int byteOffset = 0;

        TextureImage2D texImage;
        // Level 0 is the full-size image; if it already fits, the loop is skipped and its bytes
        // are sent.
        texImage = (TextureImage2D) returnTexture.getImage(byteOffset);
        // Counts bytes (4 per pixel), not pixels, for the last level visited.
        totalpixels += (texImage.getWidth()*texImage.getHeight()*4);

        // Each pass moves one mipmap level down. With standard halving, a 1024x512 image goes to
        // 512x256 and then to 256x128, where the loop stops, giving a buffer of 256*128*4 = 131072
        // bytes.
        while ( width > maxWidth || height > maxHeight ) {
            byteOffset++;
            texImage = (TextureImage2D) returnTexture.getImage(byteOffset);
            width = texImage.getWidth();
            height = texImage.getHeight();
            totalpixels = (width*height*4); //4 is for r,b,g,a bytes per pixel

            logger.info("Increasing mipmap level, width is now: " + width);
        }

        // Sized for the chosen level; width and height now match texImage, so the TextureInfo
        // dimensions describe these bytes.
        byte[] byteBuffer = new byte[totalpixels];
        PixelBuffer pixelBuffer = texImage.getDataBuffer();
        int index = 0;
        // Writes four bytes per pixel in red, green, blue, alpha order, one pixel for each
        // position up to the buffer's capacity.
        for ( int i = 0; i < pixelBuffer.capacity(); i++ ){
            byteBuffer[index++] = pixelBuffer.getPixelRedByte(i);
            byteBuffer[index++] = pixelBuffer.getPixelGreenByte(i);
            byteBuffer[index++] = pixelBuffer.getPixelBlueByte(i);
            byteBuffer[index++] = pixelBuffer.getPixelAlphaByte(i);
        }

        RemoteSceneGraphTransmitter.TextureInfo textureInfo = new RemoteSceneGraphTransmitter.TextureInfo(0, mipmapLevel, width, height, byteBuffer);
        return textureInfo;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
