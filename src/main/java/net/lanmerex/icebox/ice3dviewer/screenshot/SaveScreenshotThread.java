/*
 * Writes a captured screenshot to disk on its own thread, taking both the image and the target
 * file from the ScheduledScreenshot given to the constructor, so both must be set before start().
 * The file name picks the encoder: a name ending in .jpg, in any letter case, goes through a JPEG
 * ImageWriter at explicit quality 0.90, and any other name is written as PNG. An IOException is
 * logged with the file's absolute path and not rethrown.
 */
package net.lanmerex.icebox.ice3dviewer.screenshot;

import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import org.apache.log4j.Logger;

public class SaveScreenshotThread extends Thread
{
    private static Logger logger = Logger.getLogger(SaveScreenshotThread.class);
    private ScheduledScreenshot ss;

    public SaveScreenshotThread(ScheduledScreenshot ss)
    {
        // ss.getFile() must already be non-null here, because its name becomes part of the thread
        // name.
        super("SaveScreenshotThread " + ss.getFile().getName());
        this.ss = ss;
    }

    public void run()
    {
        try {
            if (ss.getFile().getName().matches(".*\\.[jJ][pP][gG]$")) {
                ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
                ImageWriteParam param = writer.getDefaultWriteParam();
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(0.90f);
                FileImageOutputStream fios = new FileImageOutputStream(ss.getFile());
                writer.setOutput(fios);
                IIOImage iioImage = new IIOImage(ss.getImage(), null, null);
                writer.write(null, iioImage, param);
                writer.dispose();
                fios.close();
            } else {
                ImageIO.write(ss.getImage(), "png", ss.getFile());
            }
        } catch (IOException e) {
            logger.error("Problem saving screenshot: " + ss.getFile().getAbsolutePath());
        }

    }
}
