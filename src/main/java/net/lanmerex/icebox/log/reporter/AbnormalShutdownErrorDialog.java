/*
 * Shows a report dialog for a previous session that ended without a clean shutdown, and asks the
 * user to pick a reason. parseExtraInfo reads header lines of the newest runtime file into three
 * fields: whether the ICE file was modified, the last ICE file path, and the last snapshot time.
 * Those fields then set the bold label's timestamp, the report title and whether the "Include ICE
 * file" panel is laid out, so they must be filled before initComponents and addToMainPanel run.
 * Each reason radio button sets additional message text and toggles shouldSend, which uploadLog
 * checks before delegating to the superclass.
 */
package net.lanmerex.icebox.log.reporter;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Report dialog shown when the previous ICE session did not shut down
 * properly. It asks the user for the reason and can include the last ICE file
 * in the upload.
 */
public class AbnormalShutdownErrorDialog extends AbstractLogUploadDialog
{
    private static final String UNEXPECTED_ERROR_TEXT1 = "The previous session of ICE did not shut down properly";
    private static final String UNEXPECTED_ERROR_TEXT2 = "<html>Choose one of the reasons below:</html>";
    private static final String BRIEF_DESCRIPTION_TEXT = "<html>A short description of what you were doing will help us diagnose this problem.</html>";
    private static final String ANONYMOUS_MESSAGE = "ICE did not shutdown correctly";

    protected JLabel abnormalShutdownLabel1;
    protected JLabel abnormalShutdownLabel2;
    protected JLabel briefDescLabel;
    protected JLabel infoDesc;
    protected JLabel iceFileName;
    protected JCheckBox checkBox;

    private static final long serialVersionUID = -5653326686039686643L;

    /**
     * Formats as hour without leading zero, minutes, AM/PM marker, then month/day/four-digit year;
     * shared by all instances through the static field.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("h:mm a MM/dd/yyyy");
    /**
     * Boxed so null can mean the header line was never found, which getReportTitle treats as a
     * third case next to true and false.
     */
    private Boolean iceFileModified;
    /**
     * Starts true and is changed only by SendEnableListener, so a report is sent unless the user
     * picks the restart reason.
     */
    private boolean shouldSend = true;
    /**
     * Milliseconds parsed from the "Last Snapshot" line; stays null if the line is absent or its
     * number fails to parse, and then no timestamp is shown.
     */
    private Long lastSessionEnded;
    /**
     * Path taken from the "Last Ice File" line; the checkbox panel is added only when this is
     * non-null and the file exists.
     */
    private File lastIceFile;

    /**
     * Creates the dialog and centres it on the screen.
     * @param parent The parent frame.
     * @param modal Whether the dialog is modal.
     */
    public AbnormalShutdownErrorDialog(final Frame parent, final boolean modal)
    {
        // Passes null for the solution and the cause, since this report is built from the previous
        // session's files.
        super(parent, modal, null, null);
        createDialog();
        // A null argument centres the dialog on the screen rather than on the parent.
        setLocationRelativeTo(null);
    }

    @Override
    protected String getDialogTitle()
    {
        return "Abnormal Shutdown Report";
    }

    @Override
    protected void init()
    {
        super.init();
        // Runs after super.init() so the header fields are filled before later steps such as
        // initLabels and addToMainPanel read them.
        parseExtraInfo();
    }

    @Override
    protected File attachLogFiles()
    {
        // Falls back to the last session log when the superclass finds no running file, so the
        // report still carries a log.
        File file = super.attachLogFiles();
        
        //If there was not running file then just get the log file
        if(file == null)
        {
            file = LogReporter.getLastIceSessionLog();
        }
        
        return file;
    }
    
    private void parseExtraInfo()
    {
        try
        {
            //Parse out "Ice File Modified" etc from header info of last runtime
            //file to report on in more detail.
            File[] runtimeFiles = getRuntimeFiles();
            // An empty array leaves all three header fields null; otherwise only the last element
            // is read, and which file that is depends on the order getRuntimeFiles returns.
            if (runtimeFiles.length > 0)
            {
                FileReader fileReader = new FileReader(runtimeFiles[runtimeFiles.length-1]);
                BufferedReader br = new BufferedReader(fileReader);
                String line = br.readLine();
                while (line != null)
                {
                    if (line.contains("Ice File Modified"))
                    {
                        // parseBoolean yields true only for "true" in any case; any other value,
                        // such as "yes", gives false.
                        iceFileModified = Boolean.parseBoolean(line.replaceAll("Ice File Modified:", "").trim());
                    }
                    if (line.contains("Last Ice File"))
                    {
                        // The prefix is removed and surrounding spaces trimmed, so "Last Ice File:
                        // a.ice" gives the path "a.ice".
                        lastIceFile = new File(line.replaceAll("Last Ice File:", "").trim());
                    }
                    if(line.contains("Last Snapshot"))
                    {
                        try
                        {
                            // Takes the text after the last '-', so "Last Snapshot - 12345" gives
                            // 12345. The break ends reading once a timestamp parses, so header
                            // lines after it are not examined.
                            lastSessionEnded = Long.parseLong(line.substring(line.lastIndexOf('-')+1).trim());
                            break;
                        }
                        catch(NumberFormatException nfe)
                        {
                            // A bad number is only printed, and the loop keeps reading in case a
                            // later "Last Snapshot" line parses.
                            nfe.printStackTrace();
                        }
                    }
                    line = br.readLine();
                }
                br.close();
                fileReader.close();
            }
        }
        catch (IOException e)
        {
            // A read failure is only printed; any fields already set before the failure keep their
            // values.
            e.printStackTrace();
        }
    }
    
    @Override
    protected void initComponents()
    {
        super.initComponents();
        initLabels();
    }
    
    protected void initLabels()
    {
        String text1 = UNEXPECTED_ERROR_TEXT1;
        // Adds the "(session ended at ...)" suffix only when parseExtraInfo found a valid snapshot
        // time.
        if(lastSessionEnded != null)
        {
            String date = DATE_FORMAT.format(new Date(lastSessionEnded));
            String timeStamp = "(session ended at " + date + ")";
            text1 += "\n" + timeStamp;
        }
        
        
        abnormalShutdownLabel1 = createLabel(
                "<html><b>" + text1 + "</b></html>");

        abnormalShutdownLabel2 = createLabel(UNEXPECTED_ERROR_TEXT2);

        briefDescLabel = createLabel(BRIEF_DESCRIPTION_TEXT);
    }

    @Override
    protected int[] getColumnWidths()
    {
        // Widths for columns 0 to 4; content in addToMainPanel starts at column 1 and spans three
        // columns, so columns 0 and 4 act as margins.
        return new int[] {20, 10, 40, 10, 20};
    }

    @Override
    protected int[] getRowHeights()
    {
        // Eighteen row heights for rows 0 to 17; content sits mostly on odd rows with even rows as
        // spacers. Row 5 (90) holds the radio panel and row 9 (130) the scroll pane.
        return  new int[] {10, 10, 10, 10, 5, 90, 5, 10, 10, 130, 10, 50, 5, 50, 10, 10, 10, 10};
    }

    @Override
    protected void addToMainPanel(final JPanel mainPanel)
    {
        // One constraints object is reused; settings carry over between components.
        GridBagConstraints gridBagConstraints;
        // Columns 1 to 3 (widths 10, 40, 10) take each full-width element.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        mainPanel.add(abnormalShutdownLabel1, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        mainPanel.add(abnormalShutdownLabel2, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        mainPanel.add(getRadioChoicesPanel(), gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        mainPanel.add(briefDescLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;

        mainPanel.add(getJScrollPane1(), gridBagConstraints);
        
        // The rows below the scroll pane shift with the optional ICE file panel. With the panel,
        // send choices go to row 13, buttons to 14 and the info row to 15; without it they go to
        // 11, 12 and 13. Fill is still BOTH from the scroll pane here.
        int index =11;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = index;
        gridBagConstraints.gridwidth = 3;
        if(lastIceFile != null && lastIceFile.exists())
        {
            mainPanel.add(getUploadIceFilePanel(), gridBagConstraints);
            index+=2;
        }
        
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = index;
        mainPanel.add(getSendChoicesPanel(), gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = index+1;
        // Anchor WEST and fill NONE carry over to the info label and button below.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;

        mainPanel.add(getButtonPanel(), gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = index+2;
        // The label covers columns 1 and 2, leaving column 3 of the same row for the view-info
        // button.
        gridBagConstraints.gridwidth = 2;

        mainPanel.add(getViewErrorInfoLabel(), gridBagConstraints);

        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;

        mainPanel.add(getViewInfoButton(), gridBagConstraints);
    }
    
    /**
     * Built only when lastIceFile exists, so checkBox, infoDesc and iceFileName stay null
     * otherwise; SendEnableListener relies on that.
     */
    private JPanel getUploadIceFilePanel()
    {
        JPanel panel = new JPanel();
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{20,20};
        gridBagLayout.columnWeights = new double[]{0.0,1.0};
        gridBagLayout.rowWeights = new double[]{0.0,1.0};
        gridBagLayout.rowHeights = new int[] {10,40};
        
        panel.setBackground(BACKGROUND_COLOR);
        panel.setLayout(gridBagLayout);
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // A new JCheckBox starts unselected, so the ICE file is attached only after the user ticks
        // it.
        checkBox = new JCheckBox("Include ICE file:");
        // Copies the field into a final local so the anonymous listener can use it.
        final File iceFile = lastIceFile;
        checkBox.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                if(checkBox.isSelected())
                {
                    // Adds or removes the file from the upload list to match the box's state on
                    // each click.
                    addLogFile(iceFile);
                }
                else
                {
                    removeLogFile(iceFile);
                }
            }
        });
        //Let's include the last ice file
        panel.add(checkBox, gridBagConstraints);
        
        gridBagConstraints.gridx = 1;
        iceFileName = createLabel(iceFile.getName());
        panel.add(iceFileName, gridBagConstraints);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridy = 1;
        String info = "<html>The ICE file you were working on can provide useful information for resolving this issue.</html>";
        infoDesc = createLabel(info);
        panel.add(infoDesc, gridBagConstraints);
        
        return panel;
    }
    
    /**
     * Lays out four reasons one per row. Each button gets two listeners: one records its label as
     * additional text, and one sets whether sending is enabled. Only the restart choice passes
     * false.
     */
    protected JPanel getRadioChoicesPanel()
    {
        JPanel panel = new JPanel();
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{20};
        gridBagLayout.columnWeights = new double[]{1.0};
        gridBagLayout.rowWeights = new double[]{0.0,0.0,0.0,0.0};
        gridBagLayout.rowHeights = new int[] {10,10,10,10};

        panel.setBackground(BACKGROUND_COLOR);
        panel.setLayout(gridBagLayout);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;

        JRadioButton radioButton1 = new JRadioButton("ICE disappeared");
        radioButton1.addActionListener(new AddAdditionalMessage(radioButton1));
        radioButton1.addActionListener(new SendEnableListener(true));
        JRadioButton radioButton3 = new JRadioButton("ICE stopped responding");
        radioButton3.addActionListener(new AddAdditionalMessage(radioButton3));
        radioButton3.addActionListener(new SendEnableListener(true));
        JRadioButton radioButton4 = new JRadioButton("Don't know why I'm seeing this message");
        radioButton4.addActionListener(new AddAdditionalMessage(radioButton4));
        radioButton4.addActionListener(new SendEnableListener(true));
        JRadioButton radioButton2 = new JRadioButton("Computer was restarted for reasons unrelated to ICE");
        radioButton2.addActionListener(new AddAdditionalMessage(radioButton2));
        radioButton2.addActionListener(new SendEnableListener(false));

        // The group keeps at most one reason selected; none is selected until the user clicks one.
        final ButtonGroup choices = new ButtonGroup();
        choices.add(radioButton1);
        choices.add(radioButton3);
        choices.add(radioButton4);
        choices.add(radioButton2);
        
        gridBagConstraints.gridy = 0;
        panel.add(radioButton1, gridBagConstraints);

        gridBagConstraints.gridy = 1;
        panel.add(radioButton3, gridBagConstraints);

        gridBagConstraints.gridy = 2;
        panel.add(radioButton4, gridBagConstraints);
        
        gridBagConstraints.gridy = 3;
        panel.add(radioButton2, gridBagConstraints);

        return panel;
    }

    /**
     * Empty override, so closing the window runs no code from this class.
     */
    @Override
    protected void formWindowClosed(final WindowEvent evt)
    {
    }

    @Override
    protected String getReportTitle()
    {
        // A null modified flag leaves the prefix empty. For example true gives "Lost Work Abnormal
        // Shutdown Report" and false gives "No Lost Work Abnormal Shutdown Report".
        String start = "";
        if(iceFileModified != null)
        {
            start = (iceFileModified) ?
                "Lost Work " : "No Lost Work ";
        }
        
        return start + "Abnormal Shutdown Report";
    }

    @Override
    protected boolean getUploadFile()
    {
        return false;
    }

    @Override
    protected String getAnonymousMessage()
    {
        String extraInfo = ANONYMOUS_MESSAGE;
        // With no log files attached, the message becomes "ICE did not shutdown correctly - no
        // previous log found".
        if(getLogFiles().size() == 0)
        {
            extraInfo += " - no previous log found";
        }
        return extraInfo;
    }

    @Override
    protected String getAnonymousMessageTitle()
    {
        return "Anonymous Message for abnormal shutdown";
    }

    @Override
    protected String getLogType()
    {
        return "AbnormalShutdown";
    }

    @Override
    protected boolean getUploadLog()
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
    protected boolean terminate()
    {
        return false;
    }

    protected JLabel getAbnormalShutdownLabel1()
    {
        return abnormalShutdownLabel1;
    }

    protected JLabel getAbnormalShutdownLabel2()
    {
        return abnormalShutdownLabel2;
    }

    protected JLabel getBriefDescLabel()
    {
        return briefDescLabel;
    }

    @Override
    protected void uploadLog()
    {
        // When the restart reason is chosen, shouldSend is false and nothing is uploaded.
        if(shouldSend)
        {
            super.uploadLog();
        }
    }

    /**
     * Captures its button so a click passes that button's label, in parentheses and followed by
     * two HTML line breaks, to setAdditionalText, for example "(ICE disappeared)<br/><br/>".
     */
    class AddAdditionalMessage implements ActionListener
    {
        JRadioButton button;

        AddAdditionalMessage (final JRadioButton button)
        {
            this.button = button;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(final ActionEvent evt)
        {
            setAdditionalText("(" + button.getText() + ")<br/><br/>");
        }
    }
    
    /**
     * Holds a fixed flag per button; on click it stores the flag in shouldSend and enables or
     * disables the send-related controls to match.
     */
    class SendEnableListener implements ActionListener
    {
        boolean shouldEnable;
        SendEnableListener(boolean shouldEnable)
        {
            this.shouldEnable = shouldEnable;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            shouldSend = shouldEnable;
            getSendAndSupportRadioButton().setEnabled(shouldEnable);
            getSendRadioButton().setEnabled(shouldEnable);
            getMessageBodyTextArea().setEnabled(shouldEnable);
            getBriefDescLabel().setEnabled(shouldEnable);
            getViewInfoButton().setEnabled(shouldEnable);
            getViewErrorInfoLabel().setEnabled(shouldEnable);
            // The checkbox, its description and its file name label are created together in
            // getUploadIceFilePanel, so one null check covers all three.
            if(checkBox != null)
            {
                checkBox.setEnabled(shouldEnable);
                infoDesc.setEnabled(shouldEnable);
                iceFileName.setEnabled(shouldEnable);
            }
            // The send button reads "Continue" when sending is disabled and "Send now" when it is
            // enabled.
            String text = "Continue";
            if(shouldEnable)
            {
                text = "Send now";
            }
            getSendButton().setText(text);
        }
    }

    // CHECKSTYLE:OFF
    /**
     * Shows the abnormal shutdown dialog for a test.
     * @param args The command line arguments.
     */
    public static void main(final String[] args)
    {
        // Opens a modal dialog over a new frame, so setVisible blocks until the dialog closes.
        new AbnormalShutdownErrorDialog(new JFrame(), true).setVisible(true);
    }

    // CHECKSTYLE:ON

}
