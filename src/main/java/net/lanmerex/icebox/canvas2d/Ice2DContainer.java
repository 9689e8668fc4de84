/*
 * Declares what a holder of 2D nodes offers: adding, checking and removing Ice2DNode instances,
 * and storing and looking up images by key with an optional horizontal scale. It also covers side
 * and frame-mode settings, access to the painted entity and root node, and a write lock taken and
 * released through separate calls.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Image;
import java.awt.image.BufferedImage;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public interface Ice2DContainer
{
    public void add(Ice2DNode node);

    public void addBufferedImage(String key, Image image);

    public void addBufferedImage(String key, Image image, float scaleX);

    public BufferedImage getBufferedImage(String key);

    public BufferedImage getBufferedImage(String key, float scaleX);

    public void setSide(int side);

    public int getSide();

    public void setShowFrameMode(boolean showFrameMode);

    public boolean isShowFrameMode();

    public boolean showSideLabel();

    public Paintable getEntity();

    public void lockWriteLock();

    public void unlockWriteLock();

    public boolean containsNode(Ice2DNode node);

    public void removeNode(Ice2DNode node);

    public Ice2DRootNode getRootNode();
}
