/*
 * Shows a dialog for an error the user can recover from, offers to upload the log, and remembers
 * for each error id whether the dialog should appear again. A static map shared by all instances
 * records each id as shown (true) or suppressed (false). The constructor and
 * addAdditionalErrorDescriptionAndUpdateDialog mark ids true. stopShowingError runs on window
 * close and after uploadLog; it marks every id this dialog holds false when the checkbox is ticked
 * or suppression is forced. Callers can check shouldDisplayDialog before building a dialog, and
 * can fold more errors into an open one, whose label then shows a shortened summary while its
 * tooltip holds the full text.
 */
package net.lanmerex.icebox.log.reporter;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.lanmerex.icelib.main.Solution;

public class RecoverableErrorDialog extends AbstractLogAndIceFileUploadDialog
{
    /**
     * Character limit for the shown error text; longer text is cut to this length and followed by
     * "...". getRowHeights also uses it as a row height.
     */
    private final static int MAX_ERR_DESC_WIDTH = 216;
    private static final long serialVersionUID = -5940089951869615760L;
    public static final String DEFAULT_ERROR_DESCRIPTION =
            "The ICE application encountered an internal error. Reporting this error will help us analyze "
                    + "the cause of the error and improve ICE.";
    private static final String CONTINUE_WORKING =
            "<html>The error should not affect your work and you should be able to continue working in ICE.</html>";

    private static final String INC_REPRODUCE_STEPS =
            "<html>Please include the steps to reproduce this error. If you cannot reproduce the error, "
                    + "please describe your actions prior to encountering the error.</html>";

    private static final String ERROR_WILL_NOT_DISPLAY_MSG =
            "Error will not be displayed after log file is sent.";

    private JTextArea errorDescriptionLabel;
    private JLabel continueWorkingLabel;
    private JLabel incReproduceStepsLabel;
    private JLabel errorNotDisplayLabel;
    private JCheckBox stopShowing;
    private String errorDescription;
    // when set, the shown errors stop being displayed once the log has been sent
    private boolean displayOnlyOneSuccess;
    /**
     * Number of errors folded into this dialog, counting the one given to the constructor;
     * getShortErrorString uses it for the "N errors:" header.
     */
    private int errorCount = 1;
    /**
     * Ids of every error folded into this dialog; stopShowingError suppresses all of them
     * together.
     */
    private List<String> errorsShowing  = new ArrayList<String>();

    /**
     * Static, so suppression lasts as long as the class stays loaded and applies across dialogs;
     * an id that is absent counts as displayable.
     */
    private static HashMap<String, Boolean> displayRecoverableError = new HashMap<String, Boolean>();

    /**
     * Creates new form RecoverableErrorDialog
     */
    public RecoverableErrorDialog(Frame parent, boolean modal, String errorId, Solution sol,
            Throwable throwable)
    {
        this(parent, modal, errorId, sol, throwable,
                DEFAULT_ERROR_DESCRIPTION);
    }

    /**
     * Creates new form RecoverableErrorDialog
     */
    public RecoverableErrorDialog(Frame parent, boolean modal, String errorId, Solution sol,
            Throwable throwable, String errorDescription)
    {
        super(parent, modal, sol, throwable);
        // Overwrites any earlier false for this id, so building a dialog makes the id displayable
        // again.
        displayRecoverableError.put(errorId, true);
        errorsShowing.add(errorId);
        // The description is stored before createDialog so it is available when
        // initErrorDescription reads it through getErrorDescription.
        setErrorDescription(errorDescription);
        createDialog();
        setLocationRelativeTo(null);
        // Forced suppression after a successful upload stays off unless setDisplayOneSuccess turns
        // it on.
        displayOnlyOneSuccess = false;
    }

    public static boolean shouldDisplayDialog(String errorId)
    {
        // True when the id is unknown or mapped to true; false only once stopShowingError has
        // mapped it to false.
        return (displayRecoverableError.containsKey(errorId) && displayRecoverableError
                .get(errorId)) || !displayRecoverableError.containsKey(errorId);
    }

    protected void initComponents()
    {
        super.initComponents();
        initErrorDescription();
        continueWorkingLabel = createLabel(getContinueWorkingText());
        incReproduceStepsLabel = createLabel(getIncludeReproduceText());
        errorNotDisplayLabel = createLabel(ERROR_WILL_NOT_DISPLAY_MSG);
        // Called for its side effect: it creates the checkbox here, so stopShowingError, which
        // reads the field directly, finds it set.
        getStopShowingCheckbox();

    }

    protected void initErrorDescription()
    {
        String err = getErrorDescription();
        // A 300-character description becomes its first 216 characters plus "..." (219
        // characters), with the full text kept in the tooltip; text of 216 characters or fewer is
        // shown whole.
        if (err.length() > MAX_ERR_DESC_WIDTH)
        {
            String shortError = err.substring(0, MAX_ERR_DESC_WIDTH);
            errorDescriptionLabel = createTextArea(shortError + "...");
            errorDescriptionLabel.setToolTipText(err);
        }
        else
            errorDescriptionLabel = createTextArea(err);
    }

    public void addAdditionalErrorDescriptionAndUpdateDialog(String errorId,
            String additionalErrorDescription)
    {
        // The counter and the id list grow together, so the header count and later suppression
        // both cover the new error.
        this.errorCount++;
        this.errorsShowing.add(errorId);
        displayRecoverableError.put(errorId, true);
        // Descriptions are joined by newlines; getShortErrorString counts these newlines to keep
        // only the first two errors.
        setErrorDescription(getErrorDescription() + "\n" + additionalErrorDescription);
        String shortErr = getShortErrorString(getErrorDescription(), errorCount);
        errorDescriptionLabel.setText(shortErr);
        // Tooltips render HTML when the text starts with <html>, so newlines become <br/> and each
        // description appears on its own line.
        String longErrString =
                ("<html>" + getErrorDescription() + "</html>").replace("\n", "<br/>");
        errorDescriptionLabel.setToolTipText(longErrString);
    }


    /**
     * Example: descriptions "A\nB\nC" with count 3 become "3 errors:\nA\nB\nC". The cut at the
     * third newline (index 13) leaves "3 errors:\nA\nB", and no "..." follows because 13 is not
     * shorter than the 5-character input. With count 2 nothing is cut by newline, but text over
     * 216 characters is cut to 216 plus "...".
     */
    public static String getShortErrorString(String errorDesc, int errorCount)
    {
        String retVal = errorDesc;
        if (errorCount > 1) // add N errors to beginning if multiple errors
            retVal = errorCount + " errors:\n" + errorDesc;
        if (errorCount >= 3) // if 3 or more errors, only show the first 2
            retVal = retVal.substring(0, nthOccurrence(retVal, '\n', 2));
        if (retVal.length() > MAX_ERR_DESC_WIDTH && errorCount < 3)
            return retVal.substring(0, MAX_ERR_DESC_WIDTH).concat("...");
        if (retVal.length() > MAX_ERR_DESC_WIDTH && errorCount >= 3)
            retVal = retVal.substring(0, MAX_ERR_DESC_WIDTH).concat("...");
        else if (retVal.length() < errorDesc.length())
            retVal = retVal.concat("...");
        return retVal;
    }

    public static int nthOccurrence(String str, char c, int n)
    {
        // Returns the index of the (n+1)-th occurrence, counting from the first as zero. If fewer
        // occurrences exist, it falls back to the index of the first.
        int pos = str.indexOf(c, 0);
        // Trace for "3 errors:\nA\nB\nC" with n = 2: pos starts at 9, moves to 11, then 13, then
        // the loop stops.
        while (n-- > 0 && pos != -1)
            pos = str.indexOf(c, pos + 1);
        return pos != -1 ? pos : str.indexOf(c, 0);
    }

    protected JCheckBox getStopShowingCheckbox()
    {
        if (stopShowing == null)
            stopShowing = new JCheckBox("Stop displaying this error for current ICE session",
                    false);

        return stopShowing;
    }

    protected String getDialogTitle()
    {
        return "Unexpected Recoverable Error";
    }

    protected String getErrorDescription()
    {
        return this.errorDescription;
    }

    private void setErrorDescription(String errorDescription)
    {
        this.errorDescription = errorDescription;
    }

    protected String getIncludeReproduceText()
    {
        return INC_REPRODUCE_STEPS;
    }

    protected String getContinueWorkingText()
    {
        return CONTINUE_WORKING;
    }

    @Override
    protected int[] getColumnWidths()
    {
        // Five columns; the content spans columns 1 to 3 through gridwidth 3, leaving columns 0
        // and 4 as margins.
        return new int[]
                { 20, 10, 40, 10, 20 };
    }

    @Override
    protected int[] getRowHeights()
    {
        // Thirteen rows; row 7, where addToMainPanel puts the scroll pane, is the tall one.
        return new int[]
                { 0, 10, 10, 10, 10, 10, 10,MAX_ERR_DESC_WIDTH, 10, 10, 10, 10, 15 };
    }

    @Override
    protected void addToMainPanel(JPanel mainPanel)
    {

        GridBagConstraints gridBag = new GridBagConstraints();

        // Rows used: 1 description, 3 continue text, 5 reproduce text, 7 scroll pane, 8 stop
        // checkbox, 9 upload checkbox, 10 send choices, 11 button panel, 12 info label and button.
        // The even rows in between stay as spacing.
        int y = 1;
        gridBag.gridx = 1;
        gridBag.gridy = y;
        gridBag.gridwidth = 3;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(errorDescriptionLabel, gridBag);
        y += 2;
        gridBag.gridy = y;
        mainPanel.add(continueWorkingLabel, gridBag);
        y += 2;
        gridBag.gridy = y;
        mainPanel.add(incReproduceStepsLabel, gridBag);
        y += 2;
        gridBag.gridy = y;
        // BOTH lets the scroll pane grow in both directions within its cell; the labels above only
        // stretch horizontally.
        gridBag.fill = GridBagConstraints.BOTH;
        mainPanel.add(getJScrollPane1(), gridBag);
        y++;
        gridBag.gridy = y;
        mainPanel.add(getStopShowingCheckbox(), gridBag);
        y++;
        gridBag.gridy = y;
        gridBag.gridx = 1;
        mainPanel.add(getUploadFileCheckBox(), gridBag);
        y++;
        gridBag.gridy = y;
        mainPanel.add(getSendChoicesPanel(), gridBag);
        y++;
        gridBag.gridx = 1;
        gridBag.gridy = y;
        // The button panel keeps its natural size and sits at the left of its cell.
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.fill = GridBagConstraints.NONE;
        mainPanel.add(getButtonPanel(), gridBag);
        y++;
        gridBag.gridx = 1;
        gridBag.gridy = y;
        gridBag.gridwidth = 2;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(getViewErrorInfoLabel(), gridBag);
        // The view-info button shares row 12 with the label, in column 3 next to the label's two
        // columns.
        gridBag.gridx = 3;
        gridBag.gridwidth = 1;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.fill = GridBagConstraints.NONE;
        mainPanel.add(getViewInfoButton(), gridBag);
    }

    @Override
    protected String getReportTitle()
    {
        return "User Recoverable Error Report";
    }

    @Override
    protected String getLogType()
    {
        return "UserRecoverableError";
    }

    @Override
    protected String getAnonymousMessageTitle()
    {
        return "Anonymous Message for unexpected user recoverable error";
    }

    @Override
    protected boolean getUploadLog()
    {
        return true;
    }

    /**
     * Sends anonymous message when the dialog is closed
     */
    @Override
    protected void formWindowClosed(WindowEvent evt)
    {
        // Closing always sends the anonymous message. It then suppresses the errors only if the
        // user ticked the checkbox.
        sendAnonymousMessageToServer();
        stopShowingError(false);
    }

    @Override
    protected boolean terminate()
    {
        return false;
    }

    @Override
    protected boolean isCrash()
    {
        return true;
    }

    @Override
    protected boolean saveUnsentCrashReport()
    {
        return false;
    }

    @Override
    protected void uploadLog()
    {
        super.uploadLog();
        // After the upload, suppression is forced when setDisplayOneSuccess enabled it; otherwise
        // it follows the checkbox.
        stopShowingError(displayOnlyOneSuccess);
    }

    protected void stopShowingError(boolean forceStopShowingError)
    {
        // Every id in errorsShowing is suppressed, not just the first one, so all errors folded
        // into this dialog stop appearing together.
        if (stopShowing.isSelected() || forceStopShowingError)
            for (String errorId : errorsShowing)
                displayRecoverableError.put(errorId, false);
    }

    public void setDisplayOneSuccess(boolean displayOneSuccess)
    {
        this.displayOnlyOneSuccess = displayOneSuccess;
        // The isAncestorOf check keeps repeated calls from adding the notice label to the button
        // panel a second time.
        if (displayOnlyOneSuccess && !buttonPanel.isAncestorOf(errorNotDisplayLabel))
            buttonPanel.add(errorNotDisplayLabel);
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[])
    {
        // Standalone demo with no solution and no throwable.
        new RecoverableErrorDialog(new JFrame(), true,"Generic", null, null).setVisible(true);
    }

}
