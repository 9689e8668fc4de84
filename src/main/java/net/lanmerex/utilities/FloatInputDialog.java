package net.lanmerex.utilities;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs the prompt as a Runnable so it can execute on the event dispatch thread. The result is kept
 * in strValue, which stays null on cancel.
 */
public class FloatInputDialog implements Runnable
{
    private String strValue = null;
    private String message;
    private float defaultValue;
    private Component parentComponent;

    public FloatInputDialog(Component parentComponent, String message,
        float defaultValue)
    {
        this.parentComponent = parentComponent;
        // A null message falls back to a fixed prompt.
        if (message != null)
            this.message = message;
        else
            this.message = "Please enter a value:";
        this.defaultValue = defaultValue;
    }

    public void run()
    {
        String uiValue = null;
        // Re-prompts until the user enters a parseable float or cancels. A null result means
        // Cancel.
        do
        {
            uiValue = IceOptionPane
                .showInputDialog(parentComponent, message, defaultValue);
            if (uiValue == null || validate(uiValue))
            {
                break;
            }
            else
            {
                IceOptionPane.showMessageDialog(parentComponent,
                    "Please enter a valid float value!");
                // Thread.interrupted() also clears the interrupt flag. An interrupt noticed after
                // an invalid entry ends the loop as if cancelled.
                if (Thread.interrupted())
                {
                    uiValue = null;
                    break;
                }
            }

        } while (true);
        strValue = uiValue;
    }

    private boolean validate(String value)
    {
        boolean result = false;
        if (value != null)
        {
            try
            {
                // The parsed value is discarded. Only whether parsing throws matters.
                Float.parseFloat(value);
                result = true;
            }
            catch (NumberFormatException ne)
            {
            }
        }
        return result;
    }

    public boolean isSuccessfulInput()
    {
        return (strValue != null);
    }

    public float getValue()
    {
        if (isSuccessfulInput() == false)
            throw new IllegalStateException("User input was unsuccessful");
        float result = 0;
        try
        {
            // strValue is only ever null or a string that already passed validate, so this parse
            // is expected to succeed.
            result = Float.parseFloat(strValue);
        }
        catch (NumberFormatException ne)
        {
            throw new IllegalStateException(ne);
        }
        return result;
    }

    /**
     * Utility method for launching a generic dialog which prompts the user to
     * input a value
     * 
     * @param parentComponent
     *            may be null (in which case the dialog has no parent (is
     *            modal), not recommended)
     * @param message
     *            is displayed in the dialog window. May be null, in which case
     *            the text "Please enter a value:" will be shown
     * @param defaultValue
     *            will be pre-populated in the text field (must be a valid
     *            float, cannot be null)
     * @return null if the the user pressed Cancel
     */
    public static Float showFloatInputDialog(Component parentComponent,
        String message, float defaultValue)
    {
        Float result = null;
        FloatInputDialog floatInputDialog = new FloatInputDialog(
            parentComponent, message, defaultValue);
        // invokeAndWait blocks until the dialog closes. The Thread is only used as a Runnable and
        // is never started.
        boolean dispatchedThread = SwingUtilities.isEventDispatchThread();
        if (dispatchedThread)
        {
            floatInputDialog.run();
        }
        else
        {
            try
            {
                final Thread thread = new Thread(floatInputDialog,
                    "FloatInputDialog." + message);

                SwingUtilities.invokeAndWait(thread);
            }
            catch (InterruptedException ie)
            {
            }
            catch (InvocationTargetException ite)
            {
            }
        }
        // If invokeAndWait was interrupted or the dialog threw, strValue may still be null, and
        // null is returned as for Cancel.
        if (floatInputDialog.isSuccessfulInput())
            result = new Float(floatInputDialog.getValue());

        return result;
    }
}
