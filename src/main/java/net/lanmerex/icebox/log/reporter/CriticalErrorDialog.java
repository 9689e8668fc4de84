/*
 * Builds the report dialog for an unexpected error after which the application exits, filling the
 * superclass hooks with titles, an AfterCrash log type, three labels and their grid positions.
 * Unlike CommandErrorDialog, it builds and centers itself in its constructor, answers true to
 * saveUnsentCrashReport, and ends the whole process once its window closes.
 */
package net.lanmerex.icebox.log.reporter;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.icelib.main.Solution;

/**
 * This dialog will allow user to send ICE Log and Solution.
 * 
 */
public final class CriticalErrorDialog extends AbstractLogAndIceFileUploadDialog {
	private static final String UNEXPECTED_ERROR_TEXT = "ICE has encountered an unexpected error and must exit now.";
	private static final String SENDING_ERROR_REPORT_TEXT = "<html><p>Sending the log file generated and a description <br> of what you were doing will help us identify and address this issue.</p></html>";
	private static final String BRIEF_DESCRIPTION_TEXT = "Please briefly explain the last thing you did:";
	private JLabel unExpectedErrorLabel;
	private JLabel sendErrorLabel;
	private JLabel briefDescLabel;
	private static final long serialVersionUID = -965949600462729546L;

	/**
	 * Create the criticalErrorDialog dialog to send log file and ICE solution.
	 */
	public CriticalErrorDialog(Frame parent, boolean modal, Solution iceSolution, Throwable runtimeError) {
		super(parent, modal, iceSolution, runtimeError);
		// createDialog comes from the superclass; setLocationRelativeTo(null) then centers the
		// dialog on the screen.
		createDialog();
		setLocationRelativeTo(null);
	}

	@Override
	protected String getDialogTitle() {
		return "Unexpected Critical Error";
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		unExpectedErrorLabel = createLabel(UNEXPECTED_ERROR_TEXT);

		// Built directly instead of through createLabel so it carries its own bold 12-point font;
		// the br tag forces the line break inside the HTML text.
		sendErrorLabel = new JLabel(SENDING_ERROR_REPORT_TEXT);
		sendErrorLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		briefDescLabel = createLabel(BRIEF_DESCRIPTION_TEXT);
	}

	@Override
	protected int[] getColumnWidths() {
		return new int[] { 20, 10, 40, 10, 20 };
	}

	@Override
	protected int[] getRowHeights() {
		// Fourteen rows indexed by gridy: labels in rows 1, 3 and 5 (row 3 gets 20 for the
		// two-line text), the description scroll pane in row 6 with 280 pixels, row 7 a gap, rows
		// 8 to 11 the checkbox, send choices, buttons and info line, and rows 12 and 13 trailing
		// space.
		return new int[] { 10, 10, 10, 20, 10, 10, 280, 10, 10, 10, 20, 15, 10, 10 };
	}

	@Override
	protected void addToMainPanel(JPanel mainPanel) {
		// The constraints object is reused, so values set for one component carry to the next
		// until changed; gridwidth 3 from the first label spans everything down to the button
		// panel.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(unExpectedErrorLabel, gridBagConstraints);
		gridBagConstraints.gridy = 3;
		mainPanel.add(sendErrorLabel, gridBagConstraints);
		gridBagConstraints.gridy = 5;
		mainPanel.add(briefDescLabel, gridBagConstraints);

		gridBagConstraints.gridy = 6;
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
		gridBagConstraints.gridwidth = 2;
		// The info label spans columns 1 and 2 so the view-info button can take column 3 on the
		// same row.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(getViewErrorInfoLabel(), gridBagConstraints);
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = -1;
		mainPanel.add(getViewInfoButton(), gridBagConstraints);
	}

	@Override
	protected void formWindowClosed(WindowEvent evt) {
		// The message and shutdown must run before System.exit, since nothing after it executes;
		// the nonzero status 1 marks an abnormal end.
		sendAnonymousMessageToServer();
		LogReporter.iceBoxShutdown(false);
		System.exit(1);
	}

	@Override
	protected String getReportTitle() {
		return "Critical Error Report";
	}

	/**
	 * @return String afterCrashType
	 */
	@Override
	protected String getLogType() {
		return "AfterCrash";
	}

	@Override
	protected boolean getUploadLog() {
		return true;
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
		// Answers true where CommandErrorDialog answers false.
		return true;
	}

	@Override
	protected String getAnonymousMessageTitle() {
		return "Anonymous Message for Critical Error";
	}

	public static void main(String args[]) {
		// Builds the dialog with a new frame and a null solution and error, then shows it.
		CriticalErrorDialog criticalError = new CriticalErrorDialog(new JFrame(), true, null, null);
		criticalError.setVisible(true);
	}

}
