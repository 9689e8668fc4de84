package net.lanmerex.utilities.jni;

/**
 * This class uses the JNI (Java Native Interface).
 */
public class COMUtils
{
  /**
   * Loads the native library before IsRunning can be called.
   */
  static
  {
    WindowsUtils.loadLibrary();
  }

  private COMUtils()
  {
  }

  public static native boolean IsRunning(String ModuleToFind);
}
