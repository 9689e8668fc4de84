/*
 * Single hook through which an implementation supplies the splash overlay Image.
 */
package net.dalmedex.icecore.plugin.systemInterfaces;

import java.awt.Image;

/**
 * The splash screen
 */
public interface IceSplashAdapter {

  public Image getSplashOverlayImage();

}
