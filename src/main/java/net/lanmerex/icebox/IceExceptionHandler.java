/*
 * Handles errors in two ways. Recoverable ones are logged and can be shown in a dialog. Fatal ones
 * are logged, may dump all threads, and then either offer an error report or throw FatalError.
 * Callers pick the path, and handleRecoverableException without a flag also takes the fatal path.
 * The static errorDialog lets repeated user-recoverable errors gather in one dialog instead of
 * opening several.
 */
package net.lanmerex.icebox;

import java.awt.GraphicsEnvironment;
import java.util.ConcurrentModificationException;

import javax.swing.SwingUtilities;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.log.reporter.LogReporter;
import net.lanmerex.icebox.log.reporter.RecoverableErrorDialog;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.warnings.underwood.service.ReviewBoardUtilities;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.ThreadWatcher;
import net.dalmedex.test.cluster.FatalError;

import org.apache.log4j.Logger;

/* Various types of uncaught exceptions are caught and logged in here:
 * fatal crashes, which are logged and reported, and recoverable errors,
 * which are logged and optionally displayed to the user.
 */
public class IceExceptionHandler
{
  private static Logger logger = Logger.getLogger (IceExceptionHandler.class);
  
  /**
   * Set while a dialog waits for, or is inside, setVisible on the event thread. Null means the
   * next error opens a fresh dialog.
   */
  private static RecoverableErrorDialog errorDialog = null;
  
  /**
   * Displays dialog or adds the information to the existing dialog telling the user
   * there was a problem.
   * 
   * @param errorLocation Description of where the error occured
   * @param additionalInformation Additional description of the error
   * @param e the throwable to display
   * @param displayOneSuccess Whether to allow only one successful "Allow One Success" press (such as for display problems)
   */
  public static void handleUserRecoverableException(final String errorLocation, final String additionalInformation, Throwable e, final boolean displayOneSuccess)
  {
    // Nothing is logged or shown when headless, in demo mode, or when the dialog class declines
    // this location.
    if ((!GraphicsEnvironment.isHeadless())
        && (!IceApp.IS_DEMO_ON)
        && (RecoverableErrorDialog.shouldDisplayDialog(errorLocation)))
    {
      logger.error(additionalInformation);
      logger.error(e);
      
      if (errorDialog == null)
      {
        errorDialog = new RecoverableErrorDialog(
                                                 IceApp.getAAppFrame(),
                                                 true,
                                                 errorLocation,
                                                 IceApp.getCurrentSolution(),
                                                 e,
                                                 additionalInformation);
        
        SwingUtilities.invokeLater(new Runnable()
        { public void run()
          {
          errorDialog.setDisplayOneSuccess(displayOneSuccess);
          errorDialog.setVisible(true);
          // Cleared only after setVisible returns, so errors arriving before then are appended to
          // this same dialog by the else branch.
          errorDialog = null;
          }
          });
      }
      else
      {
        SwingUtilities.invokeLater(new Runnable()
        { public void run()
          {
          errorDialog.addAdditionalErrorDescriptionAndUpdateDialog(
                                                                   errorLocation,
                                                                   additionalInformation);
          }
          });
      }
    }
  }
  
  public static void handleRecoverableException(String message, Throwable e)
  {
    // Defaults logAsFatal to true, so this overload ends in handleCrash after the no-popup
    // logging.
    handleRecoverableException(message, e, true);
  }
  
  public static void handleRecoverableException(String message, Throwable e, boolean logAsFatal)
  {
    handleRecoverableExceptionNoPopup(message, e);
    
    if (logAsFatal)
    {
      handleCrash(message, e);
    }
    else
    {
      if (!GraphicsEnvironment.isHeadless())
      {
        // The popup and the server report need a display and both IceApp flags set; otherwise the
        // error is only logged.
        if (IceApp.CATCH_ALL_UNCAUGHT_EXCEPTIONS)
        {
          if (IceApp.SHOW_ALL_RECOVERABLE_ERRORS)
          {
            String text = "ICE encountered a recoverable error:\n\n" + e + "\n" + message + "\n\nCheck the log files for details.";
            Object[] buttons = { "Continue" };
            IceOptionPane.showOptionDialog(IceApp.getAMainWindow(), text, "Recoverable Error", IceOptionPane.DEFAULT_OPTION, IceOptionPane.WARNING_MESSAGE, null,  buttons, buttons[0]);
            
            LogReporter.sendRecoverableErrorToServer(message, e);
          }
        }
      }
    }
  }
  
  public static void handleRecoverableExceptionNoPopup(String message, Throwable e)
  {
    String text = "ICE encountered a recoverable error: " + e;
    logger.error(text);
    logger.error(message, e);
  }
  
  public static void handleCrash(String message, Throwable e)
  {
    handleCrash(message, e, null);
  }
  
  public static void handleCrash(String message, Throwable e, EntityObject object)
  {
    // The review board is closed before logging, so this happens even when logErrorMessage then
    // throws.
    IceExceptionHandler.cleanUp();
    
    IceExceptionHandler.logErrorMessage(message, e, object);
  }
  
  /**
   * Closes the ReviewBoard.
   */
  private static void cleanUp()
  {
    ReviewBoardUtilities.closeReviewBoard();
  }
  
  private static void logErrorMessage(String message, Throwable e, EntityObject object) throws FatalError
  {
    String text = "ICE encountered a fatal error and needs to close: " + e;
    logger.fatal(text);
    
    if ((message != null) && (message.length() > 0))
    {
      logger.fatal(message);
    }
    // Logs the entity as the message when one is given, otherwise the throwable itself. The
    // throwable's trace is attached in both cases.
    logger.fatal((object == null) ? e : object, e);
    
    // For this exception, the stacks of all threads are also logged, built by ThreadWatcher after
    // a leading line break, to show what each thread was doing at the time.
    if (e instanceof ConcurrentModificationException)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("\r\n");
      String value = ThreadWatcher.buildStacktrace(builder, false);
      logger.error("State of all threads during ConcurrentModificationException");
      logger.error(value);
    }
    
    // Without a display, or while a recorded user command is running, FatalError is thrown instead
    // of showing the report dialog. It must be unchecked, because handleCrash does not declare it.
    // It therefore leaves handleCrash and reaches callers such as the uncaught exception handler.
    if ((!GraphicsEnvironment.isHeadless()) && (!UserActionManager.getRecorder().isCommandRunning()))
    {
      GuiUtilities.showSendErrorReport(IceApp.getAAppFrame(), (object == null) ? IceBoxApp.getCurrentSolution()
          : object.getSolution(), e);
    }
    else
    {
      throw new FatalError(text, e);
    }
  }
}
