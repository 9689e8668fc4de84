/*
 * Reports problems collected while loading Typicals & Styles in a dialog that lists each problem
 * and offers to send the log. showErrorDialog takes the pending messages from the shared
 * StampErrorMessagesContainer, builds the dialog, clears the container and shows the dialog on a
 * later event-dispatch turn. The constructor builds the dialog through createDialog and then fills
 * the scroll pane with one HTML list entry per message from formatMessages. Send now writes every
 * message to the logger at warn level before the inherited send handler runs; Close hides and
 * disposes.
 */
package net.lanmerex.icebox.log.reporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.palette.exceptions.StampErrorMessage;
import net.dalmedex.icebox.palette.exceptions.StampErrorMessagesContainer;

import org.apache.log4j.Logger;

public class StampLoadErrorDialog extends AbstractLogAndIceFileUploadDialog
{
    private static final Logger logger = Logger.getLogger(StampLoadErrorDialog.class);

    private static final String COMMAND_ERROR_TEXT1 =
            "<html>The ICE application encountered problems while loading Typicals & Styles. Reporting this error will help us analyze "
                    + "the cause of the problems and improve ICE.</html>";
    private static final String COMMAND_ERROR_TEXT2 =
            "<html>These problems are minor should not affect your work and you should be able to continue working in ICE.</html>";

    private static final String INC_DESCRIPTION_TEXT =
            "<html>The following Typicals & Styles will not be available until the problems are resolved:</html>";

    private JLabel commandErrorLabel1;
    private JLabel commandErrorLabel2;
    private JLabel incDescriptionLabel;

    private JButton closeButton;

    private JButton sendButton;

    protected static final Color BACKGROUND_COLOR = Color.WHITE;

    private static final long serialVersionUID = -2606124159419714321L;
    /**
     * Kept so the send button can log every message when clicked.
     */
    private Collection<StampErrorMessage> errorMessages;
    private JScrollPane errorScroll;

    public StampLoadErrorDialog(Frame parent, boolean modal, Solution solution,
            Collection<StampErrorMessage> commandErrorMessages)
    {
        super(parent, modal, solution, null);
        errorMessages = commandErrorMessages;
        createDialog();
        setLocationRelativeTo(null);
        // errorScroll is only created in initComponents, so filling it has to wait until component
        // setup has run.
        errorScroll.setViewportView(new JList(formatMessages(errorMessages).toArray()));
    }

    @Override
    public String getDialogTitle()
    {
        return "Problems loading Typicals & Styles";
    }

    public static void showErrorDialog()
    {
        showErrorDialog(IceApp.getAAppFrame(), IceBoxApp.getCurrentSolution());
    }

    public static void showErrorDialog(JFrame parent, Solution solution)
    {
        List<StampErrorMessage> msgs =
                StampErrorMessagesContainer.getInstance().getErrorMessages();
        // With no pending messages no dialog is built and the container is left as it is.
        if (msgs.size() > 0)
        {
            final StampLoadErrorDialog dialog =
                    new StampLoadErrorDialog(parent, true, solution, msgs);
            // The dialog turned the messages into list entries in its constructor, so clearing the
            // container here does not change what it shows. A later call then finds no stale
            // messages.
            StampErrorMessagesContainer.getInstance().clearMessages();
            // A modal setVisible blocks until the dialog closes; deferring it lets this method
            // return first and shows the dialog on the event-dispatch thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog.setVisible(true);
                }
            });
        }
    }

    protected void initComponents()
    {
        super.initComponents();
        errorScroll = new JScrollPane();
        // Minimum size keeps the problem list readable when the layout is squeezed.
        errorScroll.setMinimumSize(new Dimension(300, 100));
        closeButton = new JButton();
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {

                setVisible(false);
                dispose();
            }
        });

        sendButton = new JButton();

        sendButton.setText("Send now");
        sendButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Each message goes to the logger before the inherited send handler runs.
                for (StampErrorMessage msg : errorMessages)
                    logger.warn(msg);
                sendButtonActionPerformed(evt);
            }
        });

        commandErrorLabel1 = createLabel(COMMAND_ERROR_TEXT1);
        commandErrorLabel2 = createLabel(COMMAND_ERROR_TEXT2);
        incDescriptionLabel = createLabel(INC_DESCRIPTION_TEXT);

    }

    /**
     * Example: typical name "T1" and message "Bad" give "<html><b>Typical Name: </b>T1<br
     * /><b>Problem: </b>Bad</html>\n", which JList renders as two bold-labelled lines.
     */
    private static Collection<String> formatMessages(Collection<StampErrorMessage> errorMessages2)
    {
        Collection<String> messages = new ArrayList<String>();
        for (StampErrorMessage msg : errorMessages2)
        {
            String commandString = "";
            // A null typical name leaves out the name line, so the entry shows only the problem.
            if (msg.getTypicalName() != null)
                commandString = "<b>Typical Name: </b>" + msg.getTypicalName() + "<br />";
            messages.add(("<html>" + commandString + "<b>Problem: </b>"
                    + msg.getErrorMessage() + "</html>\n"));
        }

        return messages;
    }

    @Override
    protected int[] getColumnWidths()
    {
        return new int[]
                { 20, 10, 40, 10, 20 };
    }

    @Override
    protected int[] getRowHeights()
    {
        // Fourteen rows; row 7 is 240 pixels tall because it holds the problem list.
        return new int[]
                { 10, 10, 10, 10, 10, 10, 10, 240, 10, 10, 10, 20,10 ,5};
    }

    @Override
    protected void addToMainPanel(JPanel mainPanel)
    {
        // Rows used: 1, 3 and 5 for the three texts, 7 for the list, 8 and 9 for the upload
        // choices, 10 for the buttons, 12 for the info label and button.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(commandErrorLabel1, c);
        c.gridy = 3;
        mainPanel.add(commandErrorLabel2, c);
        c.gridy = 5;
        mainPanel.add(incDescriptionLabel, c);

        c.gridy = 7;
        c.fill = GridBagConstraints.BOTH;
        mainPanel.add(errorScroll, c);
        c.gridx = 1;
        c.gridy = 8;
        mainPanel.add(getUploadFileCheckBox(), c);
        c.gridy = 9;
        mainPanel.add(getSendChoicesPanel(), c);
        c.gridx = 1;
        c.gridy = 10;
        // Send now takes column 1 and Close takes column 3 of the same row, each one column wide.
        c.gridwidth = 1;
        mainPanel.add(getSendButton(), c);
        c.gridx = 3;
        c.gridy = 10;
        c.gridwidth = 1;
        mainPanel.add(getCloseButton(), c);
        c.gridx = 1;
        c.gridy = 12;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(getViewErrorInfoLabel(), c);
        c.gridx = 3;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(getViewInfoButton(), c);
    }

    public JButton getCloseButton()
    {
        return closeButton;
    }

    @Override
    public JButton getSendButton()
    {
        return sendButton;
    }

    @Override
    protected String getReportTitle()
    {
        return "Problems loading Typicals & Styles";
    }

    @Override
    protected boolean getUploadLog()
    {
        return true;
    }

    /**
     * Left empty, so closing this dialog sends no anonymous message.
     */
    @Override
    protected void formWindowClosed(WindowEvent evt)
    {

    }

    @Override
    protected String getLogType()
    {
        return "StampError";
    }

    @Override
    protected boolean terminate()
    {
        return false;
    }

    @Override
    protected boolean isCrash()
    {
        // Unlike the recoverable-error dialog, which returns true here, this report is not marked
        // as a crash.
        return false;
    }

    @Override
    protected boolean saveUnsentCrashReport()
    {
        return false;
    }

    @Override
    protected String getAnonymousMessageTitle()
    {
        return "Anonymous Message for Stamp Load Problems";
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[])
    {
        // Standalone demo with one message and no solution.
        StampErrorMessage msg = new StampErrorMessage("", "Stamp Error");
        Collection<StampErrorMessage> msgs = new ArrayList<StampErrorMessage>();
        msgs.add(msg);
        new StampLoadErrorDialog(new JFrame(), true, null, msgs).setVisible(true);
    }

}
