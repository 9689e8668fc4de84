/*
 * Builds the report dialog for an internal command error by filling in the hooks of
 * AbstractLogAndIceFileUploadDialog: fixed title, report and log-type strings, three explanatory
 * labels, and grid positions for them next to the scroll pane, checkbox, send-choice panel,
 * buttons and info label that the superclass getters supply. Unlike CriticalErrorDialog, closing
 * the window only calls sendAnonymousMessageToServer and leaves the process running.
 */
package net.lanmerex.icebox.log.reporter;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.icelib.main.Solution;

/**
 * Command Error Dialog used for sending command error log and ICE design file.
 * 
 */
public class CommandErrorDialog extends AbstractLogAndIceFileUploadDialog {
	protected static final Color BACKGROUND_COLOR = Color.WHITE;
	private JLabel errorDescriptionLabel;
	private JLabel continueWorkingLabel;
	private JLabel incReproduceStepsLabel;
	/**
	 * The html wrapper makes the JLabel render the text as HTML, so the long sentence can wrap
	 * inside its grid cell instead of staying on one line.
	 */
	private static final String COMMAND_ERROR_TEXT = "<html>The ICE application encountered an internal "
			+ "error. Reporting this error will help us analyze the cause of the error" + " and improve ICE.</html>";
	private static final String CONTINUE_WORKING = "<html>The error should not affect your work "
			+ "and you should be able to continue working in ICE.</html>";
	private static final String INC_REPRODUCE_STEPS = "<html>Please include the steps to reproduce this error. "
			+ "If you cannot reproduce the error, please "
			+ "describe your actions prior to encountering the error.</html>";

	private static final long serialVersionUID = -2606124159419714321L;

	/**
	 * Command Error Dialog
	 * 
	 * @param parent
	 *            Frame parent
	 * @param modal
	 *            boolean, true if the dialog is modal, false otherwise
	 * @param solutionDesign
	 *            IceSolution
	 * @param commandError
	 *            Throwable
	 */
	public CommandErrorDialog(Frame parent, boolean modal, Solution solutionDesign, Throwable commandError) {
		// Passes every argument to the superclass unchanged; main passes null for both the
		// solution and the error.
		super(parent, modal, solutionDesign, commandError);

	}

	@Override
	protected String getDialogTitle() {
		return "Unexpected Command Error";
	}

	@Override
	protected String getReportTitle() {
		return "Command Error Report";
	}

	@Override
	protected String getLogType() {
		return "CommandError";
	}

	@Override
	protected String getAnonymousMessageTitle() {
		return "Anonymous Message for unexpected command error";
	}

	@Override
	protected void initComponents() {
		// Runs the superclass setup before creating this dialog's three labels, which
		// addToMainPanel places later.
		super.initComponents();
		errorDescriptionLabel = createLabel(COMMAND_ERROR_TEXT);
		continueWorkingLabel = createLabel(CONTINUE_WORKING);
		incReproduceStepsLabel = createLabel(INC_REPRODUCE_STEPS);

	}

	@Override
	protected int[] getColumnWidths() {
		// Five columns indexed by gridx in addToMainPanel: content uses columns 1 to 3 (10 + 40 +
		// 10), while columns 0 and 4, 20 each, stay empty as side margins.
		return new int[] { 20, 10, 40, 10, 20 };
	}

	@Override
	protected int[] getRowHeights() {
		// Thirteen rows indexed by gridy: labels sit in rows 1, 3 and 5 with 10-pixel gaps between
		// them, row 7 holds the scroll pane and gets 240, rows 8 to 11 hold the checkbox, send
		// choices, buttons and info line, and row 12 is a trailing 15-pixel margin.
		return new int[] { 10, 10, 10, 10, 10, 10, 10, 240, 10, 10, 10, 10, 15 };
	}

	@Override
	protected void addToMainPanel(JPanel mainPanel) {
		// One constraints object is reused for every add, so each field keeps its last value until
		// reassigned: gridwidth 3 set here spans every component down to the button panel, and the
		// WEST anchor set for the button panel also applies to the info label.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(errorDescriptionLabel, gridBagConstraints);

		gridBagConstraints.gridy = 3;
		mainPanel.add(continueWorkingLabel, gridBagConstraints);

		gridBagConstraints.gridy = 5;
		mainPanel.add(incReproduceStepsLabel, gridBagConstraints);

		gridBagConstraints.gridy = 7;
		// BOTH lets the scroll pane fill the height of its 240-pixel row as well as the width; the
		// checkbox and send-choice panel added next inherit this fill.
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		mainPanel.add(getJScrollPane1(), gridBagConstraints);

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		mainPanel.add(getUploadFileCheckBox(), gridBagConstraints);

		gridBagConstraints.gridy = 9;
		mainPanel.add(getSendChoicesPanel(), gridBagConstraints);

		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = -1;
		mainPanel.add(getButtonPanel(), gridBagConstraints);
		gridBagConstraints.gridy = 11;
		// The info label spans columns 1 and 2, leaving column 3 of the same row for the view-info
		// button placed next.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(getViewErrorInfoLabel(), gridBagConstraints);

		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = -1;
		mainPanel.add(getViewInfoButton(), gridBagConstraints);
	}

	@Override
	protected boolean getUploadLog() {
		return true;
	}

	@Override
	protected void formWindowClosed(WindowEvent evt) {
		// Calls sendAnonymousMessageToServer and nothing else, so the application keeps running
		// after this dialog closes.
		sendAnonymousMessageToServer();
	}

	@Override
	protected boolean terminate() {
		return true;
	}

	@Override
	protected boolean isCrash() {
		return true;
	}

	@Override
	protected boolean saveUnsentCrashReport() {
		// Answers false where CriticalErrorDialog answers true; the other three flags return the
		// same values in both dialogs.
		return false;
	}

	public static void main(String[] args) {
		// Builds the dialog with a new frame and a null solution and error, then shows it.
		CommandErrorDialog commandErrorDialog = new CommandErrorDialog(new JFrame(), true, null, null);
		commandErrorDialog.setVisible(true);
	}
}
