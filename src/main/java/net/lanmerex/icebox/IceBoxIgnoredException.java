/*
 * Keeps a fixed list of known harmless uncaught exceptions and tells callers whether a given
 * thread and throwable match one of them. The static block registers each pattern once, at class
 * initialization, through the private factory. isIgnoredException then walks that list and asks
 * each pattern to compare the thread name, the exception class name and the full stack trace.
 */
package net.lanmerex.icebox;

import java.util.ArrayList;
import java.util.List;

public class IceBoxIgnoredException
{
  private final String threadName;
  private final String exceptionName;
  private final String[] stackTraceElements;
  
  /**
   * Filled only by the private factory, which only the static block below calls. Nothing shown
   * removes entries.
   */
  private static List<IceBoxIgnoredException> ignoredExceptions =
      new ArrayList<IceBoxIgnoredException>();
  
  static
  {
    // NullPointerException thrown by the file chooser's file loading thread
    newIceBoxIgnoredException("Basic L&F File Loading Thread",
                              "java.lang.NullPointerException",
                              new String[] { "java.util.Arrays$ArrayList.<init>",
                                             "java.util.Arrays.asList",
                                             "sun.awt.shell.Win32ShellFolderManager2.isFileSystemRoot",
                                             "sun.awt.shell.ShellFolder.isFileSystemRoot",
                                             "javax.swing.filechooser.FileSystemView.isFileSystemRoot",
                                             "javax.swing.filechooser.FileSystemView.getShellFolder",
                                             "javax.swing.filechooser.FileSystemView.getFiles",
                                             "javax.swing.plaf.basic.BasicDirectoryModel$LoadFilesThread.run0",
                                             "javax.swing.plaf.basic.BasicDirectoryModel$LoadFilesThread.run" });
  }
  
  private IceBoxIgnoredException (String threadName, String string, String[] strings)
  {
    this.threadName = threadName;
    this.exceptionName = string;
    this.stackTraceElements = strings;
  }
  
  /**
   * A match needs all three parts: an equal thread name, an equal fully qualified exception class
   * name, and a stack trace with exactly as many frames as the pattern. Each frame's class name
   * plus "." plus method name must equal the pattern entry at the same index. For example, a frame
   * for class java.util.Arrays and method asList gives java.util.Arrays.asList, and nested classes
   * keep their $ form. Source positions are not compared, and one extra or missing frame fails the
   * match.
   */
  private boolean doesExceptionMatchParameters (
                                                Thread thread,
                                                Throwable throwable)
  {
    boolean matches;
    
    String temp;
    
    // Thread name ?
    if ((temp = thread.getName ()) != null && temp.equals (threadName))
    {
      // Exception Name ?
      if ((temp = throwable.getClass ().getName ()) != null
          && temp.equals (exceptionName))
      {
        // Stack Trace?
        StackTraceElement[] stackTrace = throwable.getStackTrace ();
        if (stackTrace != null)
        {
          if (stackTrace.length == stackTraceElements.length)
          {
            matches = true;
            for (int i = 0; i < stackTraceElements.length; i++)
            {
              if (!(stackTrace[i].getClassName ()
                  + "." + stackTrace[i].getMethodName ())
                  .equals (stackTraceElements[i]))
              {
                matches = false;
                break;
              }
            }
          }
          else
          {
            matches = false;
          }
        }
        else
        {
          matches = false;
        }
      }
      else
      {
        matches = false;
      }
    }
    else
    {
      matches = false;
    }
    
    return matches;
  }
  
  public static boolean isIgnoredException (Thread thread, Throwable throwable)
  {
    boolean ignored = false;
    for (IceBoxIgnoredException iceBoxIgnoredException : ignoredExceptions)
    {
      // The assignment records the result, so the loop stops at the first matching pattern and
      // returns true. An empty list or no match leaves the result false.
      if (ignored = iceBoxIgnoredException.doesExceptionMatchParameters (
                                                                         thread,
                                                                         throwable))
      {
        break;
      }
    }
    
    return ignored;
  }
  
  private static void newIceBoxIgnoredException (
                                                 String threadName,
                                                 String string,
                                                 String[] strings)
  {
    IceBoxIgnoredException iceBoxIgnoredException =
        new IceBoxIgnoredException (threadName, string, strings);
    
    ignoredExceptions.add (iceBoxIgnoredException);
  }
}
