/*
 * Shows the crash-log files that LogReporter reports as unsent and offers three outcomes: Send now
 * hides the dialog and runs UploadLogProgressDialog's delayed-report upload, Send later just
 * disposes the dialog, and Never send deletes each listed file before disposing. The file array is
 * captured once when the object is built and serves both for the count in the first label and for
 * the deletion. The constructor builds the components, lays them out beside an icon, and only then
 * loads the files into the list model, because the list exists only after initComponents has run.
 */
package net.lanmerex.icebox.log.reporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.utilities.IceDialog;

/**
 * Confirms that the unsent crash log report should be uploaded to ICE Server then start UploadLogProgressDialog dialog
 * if "Send now" button is clicked.
 * 
 */
public class ConfirmUploadCrashFileDialog extends IceDialog {
	private static final String ENSURE_PROBLEM_ADDRESSED_TEXT = "<html>Sending this information to ICE support staff will ensure "
			+ "<br/>the problem you encountered is addressed promptly.</html>";
	private static final String UNSENT_ERROR_TEXT = " Unsent error reports were found.";
	private static final String CHOSE_NOT_SEND_TEXT = "You chose not to send these reports at the time they occurred.";
	private static final String SOMETHING_SPECIAL_TEXT = "<html>Our engineers will analyze the cause of this problem and "
			+ "<br/>start working on a solution as soon as possible.</html>";
	private static final String REP_CONTACT_TEXT = "An ICE representative will contact you within one business day.";
	/**
	 * Field initializers run before the constructor body, so this array is ready when createDialog
	 * calls initComponents; it is not read again afterwards.
	 */
	private File[] unsentCrashLogReportList = LogReporter.getUnsentCrashLogReport();
	private JList crashLogFileList;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JScrollPane jScrollPane1;
	private JButton neverUploadButton;
	private JButton uploadLaterButton;
	private JButton uploadNowButton;
	private JPanel buttonPanel;
	/**
	 * Stays at its default 0 when the lookup returns null, giving the label text "0 Unsent error
	 * reports were found."
	 */
	private int unsentCrashLogs;

	/** Creates new form ConfirmUploadCrashFileDialog */
	public ConfirmUploadCrashFileDialog(Frame parent, boolean modal) {
		super(parent, modal);
		// Must run before addCrashLogFileToJList, since initComponents inside it creates
		// crashLogFileList.
		createDialog();
		// A null argument centers the dialog on the screen rather than on the parent frame.
		setLocationRelativeTo(null);
		addCrashLogFileToJList(unsentCrashLogReportList); // init all unsent
															// crash log files
															// to jlist
	}

	private void addCrashLogFileToJList(File[] logFiles) {
		// A fresh model replaces the placeholder one set in initComponents; each File is added as
		// is, so the default list renderer shows its toString path.
		DefaultListModel dlm = new DefaultListModel();
		crashLogFileList.setModel(dlm);
		for (File logFile : logFiles) {
			dlm.addElement(logFile);
		}
	}

	private void uploadNowButtonActionPerformed(ActionEvent evt) {
		uploadLogFiles();
	}

	private void uploadLogFiles() {
		// Hidden before the upload starts so this dialog is off screen while the progress dialog
		// runs; dispose frees it once uploadDelayedCrashReport returns.
		setVisible(false);
		new UploadLogProgressDialog(true, null, false).uploadDelayedCrashReport();
		dispose();
	}

	private void uploadLaterButtonActionPerformed(ActionEvent evt) {
		// Leaves the report files untouched on disk.
		setVisible(false);
		dispose();
	}

	private void neverUploadButtonActionPerformed(ActionEvent evt) {
		neverUpload();
	}

	private void neverUpload() {
		// File.delete reports failure only through its return value, which is ignored here, so a
		// file that cannot be deleted is skipped silently and the dialog still closes.
		for (File file : unsentCrashLogReportList) {
			file.delete();
		}
		setVisible(false);
		dispose();
	}

	/*
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// With 3 files the first label reads "3 Unsent error reports were found.", the constant
		// supplying the space after the number.
		if (unsentCrashLogReportList != null) {
			unsentCrashLogs = unsentCrashLogReportList.length;
		}
		jScrollPane1 = new JScrollPane();
		crashLogFileList = new JList();
		uploadLaterButton = new JButton();
		neverUploadButton = new JButton();
		uploadNowButton = new JButton();
		jLabel1 = new JLabel(unsentCrashLogs + UNSENT_ERROR_TEXT);
		jLabel1.setFont(new Font("Tahoma", Font.PLAIN, 11));
		jLabel2 = new JLabel(CHOSE_NOT_SEND_TEXT);
		jLabel2.setFont(new Font("Tahoma", Font.PLAIN, 11));
		jLabel3 = new JLabel(ENSURE_PROBLEM_ADDRESSED_TEXT);
		jLabel3.setFont(new Font("Tahoma", Font.BOLD, 12));
		jLabel4 = new JLabel(SOMETHING_SPECIAL_TEXT);
		jLabel4.setFont(new Font("Tahoma", Font.BOLD, 12));
		jLabel5 = new JLabel(REP_CONTACT_TEXT);
		jLabel5.setFont(new Font("Tahoma", Font.BOLD, 11));

		// Closing through the window frame disposes the dialog without uploading or deleting, the
		// same result as Send later.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Placeholder items only; the constructor swaps this model for the real files once
		// createDialog returns.
		crashLogFileList.setModel(new AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };

			public int getSize() {
				return strings.length;
			}

			public Object getElementAt(int i) {
				return strings[i];
			}
		});
		jScrollPane1.setViewportView(crashLogFileList);

		uploadLaterButton.setText("Send later");
		uploadLaterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				uploadLaterButtonActionPerformed(evt);
			}
		});

		neverUploadButton.setText("Never send");
		neverUploadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				neverUploadButtonActionPerformed(evt);
			}
		});

		uploadNowButton.setText(" Send now ");
		uploadNowButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				uploadNowButtonActionPerformed(evt);
			}
		});
		buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.WHITE);
		buttonPanel.add(uploadNowButton);
		buttonPanel.add(uploadLaterButton);
		buttonPanel.add(neverUploadButton);
		pack();
	}

	// end of initComponents
	private void createDialog() {

		// Fixed 600 by 340, the icon's 170 plus the main panel's 430 in width; equal minimum and
		// maximum sizes and disabled resizing keep the user from changing it.
		Dimension dimension = new Dimension(600, 340);
		setSize(dimension);
		setMaximumSize(dimension);
		setMinimumSize(dimension);
		setResizable(false);
		// Must come before getMainPanel, which adds the labels and buttonPanel created here.
		initComponents();

		ImageIcon icon = IconConstants.ICE_UNSENT_ERROR_ICON;
		JLabel image = new JLabel(icon);
		image.setSize(new Dimension(170, 340));
		image.setMinimumSize(new Dimension(170, 340));
		image.setOpaque(true);
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		add(image, c);
		c.gridx++;
		// Only the main panel's column has weight, so any extra width goes to it and the icon
		// column keeps its size.
		c.weightx = 4;
		add(getMainPanel(), c);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Unsent Error Reports");

		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent evt) {

			}
		});

		// pack resizes the window to the layout's preferred size, now that every component has
		// been added.
		pack();
	}

	private JPanel getMainPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setPreferredSize(new Dimension(430, 340));
		mainPanel.setBackground(Color.WHITE);

		GridBagLayout layout = new GridBagLayout();

		// Three columns and thirteen rows, all with zero weight, so GridBagLayout leaves any spare
		// space around the grid instead of stretching cells.
		int[] columnWidths = { 10, 50, 10 };
		double[] columnWeights = { 0, 0, 0 };
		// Content goes in odd rows 1 to 11 and the even rows are gaps; row 8 (50) is the widest,
		// separating the bold middle text from the contact line, and row 10 (20) sits above the
		// buttons.
		int[] rowHeights = { 10, 10, 10, 10, 15, 15, 15, 15, 50, 10, 20, 10, 10 };
		layout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		layout.rowHeights = rowHeights;
		layout.columnWeights = columnWeights;
		layout.columnWidths = columnWidths;
		mainPanel.setLayout(layout);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(jLabel1, gridBagConstraints);
		gridBagConstraints.gridy = 3;
		mainPanel.add(jLabel2, gridBagConstraints);
		gridBagConstraints.gridy = 5;
		mainPanel.add(jLabel3, gridBagConstraints);
		gridBagConstraints.gridy = 7;
		mainPanel.add(jLabel4, gridBagConstraints);
		gridBagConstraints.gridy = 9;
		mainPanel.add(jLabel5, gridBagConstraints);
		gridBagConstraints.gridy = 11;
		mainPanel.add(buttonPanel, gridBagConstraints);
		return mainPanel;
	}

	public static void main(String args[]) {
		// Builds the dialog on the event dispatch thread and exits the process with status 0 when
		// the user closes the window.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				ConfirmUploadCrashFileDialog uploadDialog = new ConfirmUploadCrashFileDialog(new JFrame(), true);
				uploadDialog.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				});
				uploadDialog.setVisible(true);
			}
		});
	}

}
