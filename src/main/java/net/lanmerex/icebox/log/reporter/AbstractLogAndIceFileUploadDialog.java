package net.lanmerex.icebox.log.reporter;

import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JCheckBox;

import net.lanmerex.icelib.main.Solution;

import org.apache.log4j.Logger;

/**
 * ICE log reporter dialog that includes uploading the ICE file as well as the
 * log files.
 */
public abstract class AbstractLogAndIceFileUploadDialog extends AbstractLogUploadDialog
{
    private JCheckBox uploadFileCheckBox;

    
    private static final Logger logger = Logger
            .getLogger(AbstractLogAndIceFileUploadDialog.class);

    public AbstractLogAndIceFileUploadDialog(final Frame parent,
            final boolean modal, final Solution solution, final Throwable cause)
    {
        super(parent, modal, solution, cause);
    }

    private static final long serialVersionUID = 2993105048971241592L;

    @Override
    protected void initComponents()
    {
        super.initComponents();
        uploadFileCheckBox = new JCheckBox();
        // Selected by default, so the ICE file is uploaded unless the user unticks it.
        // getUploadFile needs initComponents to have run first.
        uploadFileCheckBox.setSelected(true);
        Solution solution = getSolution();
        if (solution != null)
        {
            String iceFileName = solution.getIceFileName();
            // The tooltip keeps the full name, and only the label text is shortened.
            uploadFileCheckBox.setToolTipText(iceFileName);
            iceFileName = shortenFileName(iceFileName);
            uploadFileCheckBox.setText("Include ICE file: " + iceFileName);
        }
        else
        {
            uploadFileCheckBox.setText("Include ICE file.");
        }
    }

    /**
     * A null name is returned as is. Names of up to 50 characters are unchanged. A 60-character
     * name becomes its first 50 characters plus "...", 53 in all.
     */
    protected String shortenFileName(String iceFileName)
    {
        // If the iceFileName is too long just cut it off for display
        if (iceFileName != null && iceFileName.length() > 50)
        {
            iceFileName = iceFileName.substring(0, 50) + "...";
        }

        return iceFileName;
    }

    @Override
    protected boolean getUploadFile()
    {
        return uploadFileCheckBox.isSelected();
    }

    @Override
    protected String getAnonymousMessage()
    {
        // The message is the full stack trace, or an empty string when there is no throwable.
        return getErrorFullMessage(getThrowable());
    }

    /**
     * Collects the full stack trace of an error.
     * 
     * @param throwable
     *            The thrown exception.
     * @return The entire error message, if there is an error, or an empty
     *         string.
     */
    public static String getErrorFullMessage(final Throwable throwable)
    {
        String result;
        if (throwable != null)
        {
            result = stackToString(throwable);
        }
        else
        {
            result = "";
        }
        return result;
    }

    /**
     * Extracts the stack trace from an error.
     * @param e The error to be translated.
     * @return The full stack trace from the error.
     */
    public static String stackToString(final Throwable e)
    {
        // Any failure while printing the trace yields a fixed text instead of an exception.
        try
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return sw.toString();
        }
        catch (Exception e2)
        {
            return "bad stack2string";
        }
    }
    
    public JCheckBox getUploadFileCheckBox()
    {
        return uploadFileCheckBox;
    }

}
