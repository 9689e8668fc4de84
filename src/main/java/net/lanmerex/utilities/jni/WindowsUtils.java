package net.lanmerex.utilities.jni;

import org.apache.log4j.Logger;

/**
 * Loads the native library used by the JNI (Java Native Interface) classes.
 */
public class WindowsUtils
{
  /**
   * Set before loading, so a failed load is never retried.
   */
  private static  boolean tryToLoad = false;

  /**
   * Synchronized so that concurrent static initializers load the library at most once.
   */
  public static synchronized void loadLibrary()
  {
    if(!tryToLoad)
    {
      tryToLoad = true;
      String arch = System.getProperty("os.arch");
      // An os.arch value containing "86" picks "WindowsUtils"; any other value picks
      // "WindowsUtils64".
      String file = arch.contains("86")
              ? "WindowsUtils"
              : "WindowsUtils64";
      try
      {
        System.loadLibrary(file);
      }
      catch(UnsatisfiedLinkError e)
      {
        // Not on Windows, or the library is missing: the native calls are not available.
        Logger.getLogger(WindowsUtils.class).error("Could not load " + file, e);
      }
    }
  }
}
