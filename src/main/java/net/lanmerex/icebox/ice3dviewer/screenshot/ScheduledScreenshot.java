/*
 * Holds the settings for one screenshot request and later its rendered result: camera eye, target
 * and up vector, field of view, pixel size, output file, alpha and grid/floor hiding flags, the
 * captured image and a ScreenshotHandler. It does no checking or copying of its own, and
 * SaveScreenshotThread reads the file and image from it when writing to disk.
 */
package net.lanmerex.icebox.ice3dviewer.screenshot;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.dalmedex.icescenegraph.cameras.ScreenshotHandler;

public class ScheduledScreenshot
{
    private Point3f eye;
    private Point3f target;
    private Vector3f up;
    private float fov;
    private int w;
    private int h;
    private File file;
    private boolean alpha;
    private boolean hideGrid;
    private boolean hideFloor;
    private BufferedImage image;
    private ScreenshotHandler ssHandler;

    /**
     * Keeps the given objects themselves, so later changes the caller makes to them show through
     * the getters.
     */
    public void setLocation(Point3f eye, Point3f target, Vector3f up)
    {
        this.eye = eye;
        this.target = target;
        this.up = up;
    }

    public Point3f getEye()
    {
        return eye;
    }

    public Point3f getTarget()
    {
        return target;
    }

    public Vector3f getUp()
    {
        return up;
    }

    public void setFov(float fov)
    {
        this.fov = fov;
    }

    public void setSize(int w, int h)
    {
        this.w = w;
        this.h = h;
    }

    public int getWidth()
    {
        return w;
    }

    public int getHeight()
    {
        return h;
    }

    /**
     * The extension of this file's name later picks the format in SaveScreenshotThread: .jpg in
     * any case gives JPEG, and anything else gives PNG.
     */
    public void setFile(File file)
    {
        this.file = file;
    }
    
    public File getFile()
    {
        return file;
    }

    public boolean getAlpha()
    {
        return alpha;
    }

    public void setAlpha(boolean alpha)
    {
        this.alpha = alpha;
    }

    public boolean getHideGrid()
    {
        return hideGrid;
    }

    public void setHideGrid(boolean hideGrid)
    {
        this.hideGrid = hideGrid;
    }

    public boolean getHideFloor()
    {
        return hideFloor;
    }

    public void setHideFloor(boolean hideFloor)
    {
        this.hideFloor = hideFloor;
    }

    /**
     * Must be set before a SaveScreenshotThread for this object runs, since that thread writes
     * whatever image is held here.
     */
    public void setImage(BufferedImage image)
    {
        this.image = image;
    }

    public BufferedImage getImage()
    {
        return image;
    }

    public ScreenshotHandler getScreenshotHandler()
    {
        return ssHandler;
    }
    public void setScreenshotHandler(ScreenshotHandler ssHandler)
    {
        this.ssHandler = ssHandler;
    }
}
