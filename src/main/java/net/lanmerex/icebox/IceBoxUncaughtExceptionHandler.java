/*
 * Sends uncaught throwables from any thread to the crash handler, except those matching a
 * registered ignorable pattern.
 */
package net.lanmerex.icebox;

public class IceBoxUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
  @Override
  public void uncaughtException (Thread thread, Throwable throwable)
  {
    handleException (thread, throwable);
  }
  
  public static void handleException (Thread thread, Throwable throwable)
  {
    if (!IceBoxIgnoredException.isIgnoredException (thread, throwable))
    {
      // An empty message makes the crash log skip its separate message line.
      IceExceptionHandler.handleCrash ("", throwable);
    }
  }
  
}
