/*
 * Builds the support-request form on the shared log-and-plan upload dialog by overriding its
 * hooks: the title, three instruction labels, the grid's column widths and row heights, where each
 * part goes, and what kind of report is sent. initComponents creates the labels that
 * addToMainPanel places, so it has to run first. The remaining hooks describe a support request
 * that uploads the logs and is not a crash.
 */
package net.lanmerex.icebox.log.reporter;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.IceApp;

/**
 * Lets the user send the ICE log files, a description of a problem and, when chosen, the open
 * plan to ICE support. Nothing is sent unless the user presses the send button; closing the
 * dialog sends nothing and ICE carries on.
 */
public class IceSupportDialog extends AbstractLogAndIceFileUploadDialog {
	private static final String SUPPORT_TEXT = "Send your log files to ICE support.";
	private static final String DESCRIPTION_REQUEST_TEXT = "<html><p>A description of the problem, and of what you were doing <br> when it happened, will help us address it.</p></html>";
	private static final String BRIEF_DESCRIPTION_TEXT = "Please describe the problem:";
	private JLabel supportLabel;
	private JLabel descriptionRequestLabel;
	private JLabel briefDescLabel;
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the dialog for the plan open in ICE.
	 */
	public IceSupportDialog(Frame parent, boolean modal) {
		super(parent, modal, IceApp.getCurrentSolution(), null);
		createDialog();
		// Centres on the parent using the dialog's size as it is now, so it has to follow
		// createDialog.
		setLocationRelativeTo(parent);
	}

	@Override
	protected String getDialogTitle() {
		return "Send Logs to ICE Support";
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		// These three labels stay null until this runs, and addToMainPanel adds them to the panel.
		supportLabel = createLabel(SUPPORT_TEXT);
		descriptionRequestLabel = new JLabel(DESCRIPTION_REQUEST_TEXT);
		descriptionRequestLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		briefDescLabel = createLabel(BRIEF_DESCRIPTION_TEXT);
	}

	@Override
	protected int[] getColumnWidths() {
		// Five columns: the parts sit in columns 1 to 3, with columns 0 and 4 as margins.
		return new int[] { 20, 10, 40, 10, 20 };
	}

	@Override
	protected int[] getRowHeights() {
		// Fourteen rows, counted from 0. Row 6, 280 high, holds the description's scroll pane, and
		// rows 2, 4 and 7 are gaps between parts.
		return new int[] { 10, 10, 10, 20, 10, 10, 280, 10, 10, 10, 20, 15, 10, 10 };
	}

	@Override
	protected void addToMainPanel(JPanel mainPanel) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(supportLabel, gridBagConstraints);
		gridBagConstraints.gridy = 3;
		mainPanel.add(descriptionRequestLabel, gridBagConstraints);
		gridBagConstraints.gridy = 5;
		mainPanel.add(briefDescLabel, gridBagConstraints);

		// Fill BOTH lets the scroll pane take the whole of tall row 6 across columns 1 to 3.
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
		// Row 11 is split: the error-info label spans columns 1 and 2, and the button added after
		// it sits in column 3.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(getViewErrorInfoLabel(), gridBagConstraints);
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = -1;
		mainPanel.add(getViewInfoButton(), gridBagConstraints);
	}

	/**
	 * Closing the dialog without sending sends nothing.
	 */
	@Override
	protected void formWindowClosed(WindowEvent evt) {
	}

	@Override
	protected String getReportTitle() {
		return "Support Request";
	}

	@Override
	protected String getLogType() {
		return "SupportRequest";
	}

	@Override
	protected boolean getUploadLog() {
		// A support request always uploads the logs, while the next three hooks say it neither
		// ends ICE nor counts as a crash.
		return true;
	}

	@Override
	protected boolean terminate() {
		return false;
	}

	@Override
	protected boolean isCrash() {
		return false;
	}

	@Override
	protected boolean saveUnsentCrashReport() {
		return false;
	}

	@Override
	protected String getAnonymousMessageTitle() {
		return "Anonymous Message for Support Request";
	}
}
