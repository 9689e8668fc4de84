/*
 * Timing debug switches held as public statics. isTimeDebug is read from the debug resource bundle
 * when the class loads. Both flag-taking time getters return System.nanoTime when the passed flag
 * is true and 0 otherwise.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.IceApp;

import org.apache.log4j.Logger;

public class IceTimeDebug {

  private static final Logger logger = Logger.getLogger(IceTimeDebug.class);

  /**
   * Boolean.valueOf gives true only for the text "true" in any letter case; null gives false.
   */
  public static boolean isTimeDebug = Boolean.valueOf(IceApp.getPropertyValue(IceApp.DEBUG_RESOURCE_BUNDLE, "debug.isTimeDebug"));

  public static boolean isWarningTimeDebug = false;

  public static boolean showRender2DTimeDebug = false;

  public static boolean outputToConsole = false;

  public static long getCurrentTime() {
    return System.nanoTime();
  }
  
  public static long getCurrentTime(boolean isTimeDebug, String warningMsg) {
    long time = 0;
    if (isTimeDebug) {
      time = System.nanoTime();
    }

    return time;
  }

  public static long showTimeDifference(boolean isTimeDebug, String warningMsg, long startTime) {

    long time = 0;
    if (isTimeDebug) {
      time = System.nanoTime();
    }
    return time;
  }
}
