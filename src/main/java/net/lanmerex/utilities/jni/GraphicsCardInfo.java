/*
 * Fetches graphics card details through a native call and logs them on a separate background
 * thread, so the caller doesn't wait. The native text is split on ';|' into lines, and each line
 * is logged trimmed, except the '[start]' marker.
 */
package net.lanmerex.utilities.jni;

import org.apache.log4j.Logger;

/**
 * This class provides information about the computer's graphics card.
 * <p>
 * This class uses the JNI (Java Native Interface).
 */
public class GraphicsCardInfo
{
  private static Logger logger = Logger.getLogger(GraphicsCardInfo.class);

  static
  {
    WindowsUtils.loadLibrary();
  }

  private GraphicsCardInfo()
  {
  }

  public static native String getVideoCardInfo();

  public static void logGraphicsCardInfo()
  {
    new Thread("Graphics Card Info")
    {
      public void run()
      {
        try
        {
          logger.info("Retrieving graphics card info from system OS.");
          String info = GraphicsCardInfo.getVideoCardInfo();
          String[] lines = info.split("\\;\\|");
          for(String str : lines)
          {
            if(!str.equals("[start]"))
            {
              logger.info(str.trim());
            }
          }
        }
        catch(Exception | UnsatisfiedLinkError e)
        {
          // UnsatisfiedLinkError is caught as well, because the native library may not have
          // loaded.
          logger.error("Failed to record graphics card information.", e);
        }
      }
    }.start();
  }
}
