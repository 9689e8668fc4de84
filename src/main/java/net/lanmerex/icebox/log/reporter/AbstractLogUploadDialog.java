/*
 * Builds a Swing dialog that collects log files for an error report, shows their content and
 * uploads them with the user's message. The constructor reads the runtime files from LogReporter,
 * keeps the solution and throwable, runs the init() hook and then fills the shared logs list
 * through attachLogFiles(). createDialog() lays out the window: it calls initComponents(), then
 * asks the subclass to place widgets through addToMainPanel(), then loads log text on a background
 * thread. The send button runs uploadLog(), which either passes the list and flags to an
 * UploadLogProgressDialog or saves an offline crash report. The sent flag and requiresSupport are
 * shared with sendAnonymousMessageToServer(), and the radio buttons switch requiresSupport.
 */
package net.lanmerex.icebox.log.reporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.ThreadWatcher;

import org.apache.log4j.Logger;

/**
 * Super class that contains common functionality for UI to report problems to ICE Engineering Team.
 */
public abstract class AbstractLogUploadDialog extends IceDialog {
	private static final String VIEW_SENT_INFO_TEXT = "To view the information being sent, click here:";
	private static final String ICE_REP_CONTACT_TEXT = "An ICE representative will contact you within one business day.";
	/**
	 * Placed before each file header after the first when the log viewer text is built, and at the
	 * end of each header line.
	 */
	private static final String LOG_FILES_SEPARATOR = "\n";
	protected static final String SEND_NOW = "Send now";
	protected static final String CONTINUE = "Continue";
	
	// variables declaration
	private JLabel viewErrorInfoLabel;
	private JLabel repContactLabel;
	protected JPanel buttonPanel;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JLabel logContentLabel;
	private JTextArea logContentTextArea;
	private JTextArea messageBodyTextArea;
	private JButton viewInfoButton;
	private JButton sendButton;
	private final Solution solution;
	private final Throwable throwable;
	/**
	 * Set true only once startUpload() returns without throwing; both uploadLog's finally block
	 * and sendAnonymousMessageToServer read it.
	 */
	private boolean sent = false;
	/**
	 * Captured when the dialog is constructed, so a saved offline crash report carries the time of
	 * the error rather than the time Send was pressed.
	 */
	private final Date errorTime = new Date();
	private final File[] runtimeFiles;
	/**
	 * One mutable list for the whole dialog. getLogFiles() returns this list itself, so the viewer
	 * and the upload dialog see later add or remove calls.
	 */
	private final List<File> logs = new ArrayList<File>();
	protected static final Color BACKGROUND_COLOR = Color.WHITE;
	// End of variables declaration
	
	// Radio buttons for selecting whether | how the Ice Support should be involved in this issue
	private JRadioButton sendAndSupportRadioButton;
	private JRadioButton sendRadioButton;
	/**
	 * Starts as the critical-team code, which matches the "Send log file only" radio button that
	 * is selected first. The radio buttons change it, and sendAnonymousMessageToServer overwrites
	 * it.
	 */
	private String requiresSupport = ClientLogConst.EMAIL_CRITICAL_ERROR_TEAM;
	
	private static final long serialVersionUID = 2883270076019825909L;
	private static final Logger logger = Logger.getLogger(AbstractLogUploadDialog.class);

	// Listener supplied from outside the dialog
	private PropertyChangeListener propertyChangeListener;

	// To have text that would be prepended to the text entered by the user in textbox
	// (so it would only be sent to engineering, but won't be visible
	// where textbox is visible)
	private String additionalText = "";

	/**
	 * Creates new dialog form
	 */
	public AbstractLogUploadDialog(Frame parent, boolean modal, Solution solution, Throwable throwable) {
		super(parent, modal);
		// runtimeFiles must be assigned before attachLogFiles() runs, because that method loops
		// over them.
		this.runtimeFiles = LogReporter.getRuntimeFiles();
		this.solution = solution;
		this.throwable = throwable;
		// Runs before attachLogFiles(), so an override sees an empty logs list. By Java rules it
		// also runs before the subclass's own field initializers.
		init();
		
		attachLogFiles();
		pack();
	}
	
	/**
	 * Empty hook for subclasses, called once from the constructor.
	 */
	protected void init() {
	}
	
	public PropertyChangeListener getPropertyChangeListener() {
		return propertyChangeListener;
	}
	
	public void setPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		this.propertyChangeListener = propertyChangeListener;
	}

	/**
	 * This method is called while creating the dialog to
	 * initialize the form components.
	 */
	protected void initComponents() {

		// Creates every widget the getters return. Until this runs they are null, and
		// getMessageBody() would throw.
		viewErrorInfoLabel = createLabel(VIEW_SENT_INFO_TEXT);
		repContactLabel = createLabel(ICE_REP_CONTACT_TEXT);
		repContactLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
		sendButton = new javax.swing.JButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		messageBodyTextArea = new javax.swing.JTextArea();
		jScrollPane2 = new javax.swing.JScrollPane();
		logContentTextArea = new javax.swing.JTextArea();
		logContentLabel = new javax.swing.JLabel();
		viewInfoButton = new JButton("View");
		viewInfoButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				viewInfoButtonActionPerformed(evt);
			}
		});
		sendButton.setText(SEND_NOW);
		sendButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sendButtonActionPerformed(evt);
			}
		});
		buttonPanel = new javax.swing.JPanel();
		buttonPanel.setBackground(BACKGROUND_COLOR);
		buttonPanel.add(sendButton);
		messageBodyTextArea.setColumns(20);
		messageBodyTextArea.setRows(50);
		// The message starts as a single space, and getMessageBody() returns that space along with
		// whatever the user types.
		messageBodyTextArea.setText(" ");
		messageBodyTextArea.setLineWrap(true);
		messageBodyTextArea.setWrapStyleWord(true);
		jScrollPane1.setViewportView(messageBodyTextArea);
		jScrollPane1.setMinimumSize(new java.awt.Dimension(300, 100));
		logContentTextArea.setColumns(20);
		logContentTextArea.setEditable(false);
		logContentTextArea.setRows(50);
		logContentTextArea.setText(" ");
		logContentTextArea.setBackground(BACKGROUND_COLOR);
		jScrollPane2.setViewportView(logContentTextArea);
		jScrollPane2.setMinimumSize(new java.awt.Dimension(300, 100));
		logContentLabel.setText("Log Content");
	}
	
	/**
	 * The files are read in doInBackground() off the event thread, and done() puts the text into
	 * the area on the event thread. For files /a and /b the text is "Log File Name: /a\n<a
	 * content>\nLog File Name: /b\n<b content>".
	 */
	protected void loadLogFileIntoInfoPanel() {
		/* load file into readable format and load it into the textarea */
		SwingWorker< String, Void > worker = new SwingWorker< String, Void >() {
			 @Override 
			 protected String doInBackground() throws Exception {
				StringBuffer buffer = new StringBuffer();
				for (File logFile : getLogFiles()) {
					// add new line only if buffer is not empty (has empty or white spaces only)
					if (buffer.toString().trim().length() > 0) {
						buffer.append(LOG_FILES_SEPARATOR);
					}
					buffer.append("Log File Name: " + logFile.getAbsolutePath() + LOG_FILES_SEPARATOR);
					// Files of 8 MB or more are not displayed in the JTextArea
					if (logFile.length() < 8388608L) {
						buffer.append(FileUtilities.readFileAsString(logFile.getAbsolutePath()));
					} else {
						buffer.append("<Log file too large to display here>");
					}
				}
				return buffer.toString();
			 }
	 
			 @Override 
			 protected void done() {
				 super.done();
				try {
					// get() rethrows any failure from doInBackground() as an ExecutionException.
					// In that case the area keeps its initial single space.
					getLogContentTextArea().setText(get());					
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					logger.error("Error reading log", e);
				}
			 }
		};
		worker.execute();
	}


	protected abstract String getDialogTitle();

	/**
	 * Create dialog
	 */
	protected void createDialog() {
		// The order matters: initComponents() must come before getMainPanel(), because
		// addToMainPanel() places those components, and loading log text comes last because it
		// writes into logContentTextArea.
		setTitle(getDialogTitle());

		Dimension dim = new Dimension(660, 560);
		this.setSize(dim);
		this.setMaximumSize(dim);
		this.setMinimumSize(dim);
		this.setResizable(false);
		initComponents();

		ImageIcon icon = IconConstants.ICE_UNEXPECTED_ERROR_ICON;
		JLabel iconLabel = new JLabel(icon);
		iconLabel.setSize(new Dimension(170, 540));
		iconLabel.setMinimumSize(new Dimension(170, 540));
		iconLabel.setMinimumSize(new Dimension(170, 540));
		iconLabel.setOpaque(true);
		
		
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		this.add(iconLabel, c);
		c.gridx++;
		// The icon column keeps weight 0, so any extra width goes to the main panel.
		c.weightx = 4.0d;
		this.add(getMainPanel(), c);
		
		
		// Disposing fires windowClosed, including the dispose() after Send, so formWindowClosed
		// runs for every way the dialog closes.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosed(java.awt.event.WindowEvent evt) {
				formWindowClosed(evt);
			}
		});
		loadLogFileIntoInfoPanel();
	}

	
	private JPanel getMainPanel() {
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(430, 540));
		panel.setBackground(BACKGROUND_COLOR);
		GridBagLayout layout = new GridBagLayout();
		int[] columnWidths = getColumnWidths();
		// All weights are zero for five columns and sixteen rows, so cells keep the sizes from
		// getColumnWidths() and getRowHeights() and do not share extra space.
		double[] columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0 };  // for each column's width
		int[] rowHeights = getRowHeights();
		double[] rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 }; // for each row's height
		layout.rowWeights = rowWeights;
		layout.rowHeights = rowHeights;
		layout.columnWeights = columnWeights;
		layout.columnWidths = columnWidths;
		panel.setLayout(layout);
		
		addToMainPanel(panel);
		
		return panel;
	}

	protected abstract int[] getColumnWidths();

	protected abstract int[] getRowHeights();

	protected abstract void addToMainPanel(JPanel panel);

	protected JLabel createLabel(String text) {
		HtmlLabel label = new HtmlLabel(text);
		label.setFont(new Font("Tahoma", Font.PLAIN, 11));
		return label;
	}


	protected JTextArea createTextArea(String text) {
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setOpaque(false);
		area.setBackground(Color.white);
		area.setWrapStyleWord(false);
		area.setLineWrap(true);
		area.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
		return area;
	}

	/**
	 * The dialog is hidden and disposed whatever uploadLog() did, which then triggers
	 * formWindowClosed.
	 */
	protected void sendButtonActionPerformed(java.awt.event.ActionEvent evt) {
		uploadLog();
		this.setVisible(false);
		dispose();
	}
	
	private void viewInfoButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// ErrorInfoDialog makes itself visible from its own constructor, so the new instance needs
		// no further call.
		new ErrorInfoDialog(this, true);
	}
	
	/**
	 * Uploads the report with its log files, or saves an unsent crash report when
	 * no upload connection is available. Shows an error dialog if nothing was sent.
	 */
	protected void uploadLog() {

		// Checked once. When it is false, sent stays false, so the error dialog is shown even
		// after a crash report is saved.
		boolean isConnected = LogReporter.isLogUploadConnectionAvailable();
		try {
			if (isConnected) {
				String reportTitle = getReportTitle();
				// For example, title "Critical Error Report" with support chosen ("S") becomes
				// "Critical Error Report (Sent to IceSupport)".
				if (requiresSupport.equals(ClientLogConst.EMAIL_ICE_SUPPORT)) {
					reportTitle += " (Sent to IceSupport)";
				}
				UploadLogProgressDialog uploadLogProgressDialog =
						new UploadLogProgressDialog(true, reportTitle, false);
				
				uploadLogProgressDialog.setSolution(getSolution());
				uploadLogProgressDialog.setMessage(getMessageBody());
				uploadLogProgressDialog.setUploadFile(getUploadFile());
				uploadLogProgressDialog.setThrowable(getThrowable());
				uploadLogProgressDialog.setUploadLog(getUploadLog());
				uploadLogProgressDialog.setLogType(getLogType());
				uploadLogProgressDialog.setCrash(isCrash());
				uploadLogProgressDialog.setTerminate(terminate());
				uploadLogProgressDialog.setLogFiles(getLogFiles());
				uploadLogProgressDialog.setRequiresSupport(requiresSupport);
								
				uploadLogProgressDialog.startUpload();
				sent = true;
			} else {
				// The subclass decides whether an offline report is written; the solution's file
				// name, the message and errorTime go into the crash folder.
				if (saveUnsentCrashReport()) {
					LogReporter.saveCrashReportToCrashFolder(
							getSolution().getAbsoluteIceFileName(), getMessageBody(), errorTime);
				}
			}
		} catch (Exception e) {
			// The exception is dropped, but finally still runs, so a failure before sent = true
			// shows the error dialog.
			return;
		} finally {
			if (!sent) {
				UploadLogErrorDialog dlg = new UploadLogErrorDialog();
				GuiUtilities.centerOnScreen(dlg);
				dlg.setVisible(true);
			}

		}

	}

	protected void sendAnonymousMessageToServer() {
		try {
			if (!sent) {
				// Only runs when nothing was sent and the app flag is on, so a successful upload
				// is never followed by an anonymous message.
				if (IceBoxApp.SEND_ANONYMOUS_CRITICIALS) {

					this.setVisible(false);
					
					String anonymousMsg = getAnonymousMessage();
					// A version string containing "-dev" switches to no email; otherwise it uses
					// the critical-team code. Either way the radio choice is replaced.
					requiresSupport = IceApp.getIceVersion().toString().contains("-dev") ? 
							ClientLogConst.NO_EMAIL : ClientLogConst.EMAIL_CRITICAL_ERROR_TEAM;
					LogReporter.sendMessageToServer(getLogType(),
							getAnonymousMessageTitle(), anonymousMsg, requiresSupport, null, true);
				}
			}
		} catch (Throwable e) {
			// Catches Throwable so that reporting can never propagate an error to the caller.
			e.printStackTrace();
		}
	}

	protected abstract String getReportTitle();

	protected abstract String getAnonymousMessage();
	
	protected abstract void formWindowClosed(java.awt.event.WindowEvent evt);
	
	/**
	 * Attaches the readable runtime files, the PID error files, the most recent agent logs
	 * and the ICEcad logs to the list of log files.
	 *
	 * @return the log file found for the first readable runtime file that has one, or null
	 */
	protected File attachLogFiles() {
		// The return value is the first log that ThreadWatcher finds for a readable runtime file,
		// in runtimeFiles order. The final list order is runtime files, PID error files, readable
		// agent logs, matched ICEcad logs, and then the ThreadWatcher logs.
		File originalRuntimeSelected = null;
		List<File> cadLogs = new ArrayList<File>();
		for (File runtimeFile : runtimeFiles) {
			// An unreadable runtime file is skipped entirely, including its log lookup.
			if (runtimeFile.canRead()) {
				addLogFile(runtimeFile);
				// Look up the log file that belongs to this runtime file
				File iceCadLog = ThreadWatcher.getLogFile(runtimeFile);
				if (iceCadLog != null) {
					cadLogs.add(iceCadLog);
					if (originalRuntimeSelected == null) {
						originalRuntimeSelected = iceCadLog;
					}
				}
			}
		}
		
		// PID files are not checked for readability here; a null entry is logged and skipped by
		// addLogFile().
		for (File pidLog : LogReporter.findPIDErrors()) {
			addLogFile(pidLog);
		}

		// add agent log files
		this.logs.addAll(agentLogs());
		// Add the ICECAD log files
		addCadLogs(cadLogs);
		this.logs.addAll(cadLogs);

		return originalRuntimeSelected;
	}

	private Collection<File> agentLogs() {
		Collection<File> agentLogs = new LinkedList<File>();
		for (File log : LogReporter.getMostRecentAgentLogs()) {

			if (log.canRead()) {
				agentLogs.add(log);
			}
		}

		return agentLogs;
	}

	/**
	 * A candidate is added only when it is readable and its first line names one of the
	 * ThreadWatcher logs. An empty cadLogs list adds nothing.
	 */
	private void addCadLogs(List<File> cadLogs) {
		for (File log : LogReporter.getIceCadLogs()) {

			if (log.canRead()) {
				if (isAssociatedCadLog(log, cadLogs)) {
					logs.add(log);
				}
			}
		}
	}

	/**
	 * 
	 * @param candidate the possible CAD log
	 * @param associatedCads the currently associated CAD logs
	 * @return true if the first line of {@code candidate} contains the name of one of {@code associatedCads}
	 */
	private boolean isAssociatedCadLog(File candidate, List<File> associatedCads) {

		// Stops at the first match, and returns false for an empty list.
		boolean isAssociated = false;

		for (File associatedCad : associatedCads) {

			if (isAssociated(candidate, associatedCad)) {
				isAssociated = true;
				break;
			}

		}

		return isAssociated;
	}

	/**
	 * Only the first line is read, and it is matched by plain substring. A first line "started for
	 * run1.log" matches a file named run1.log. An empty file gives a null line and false, and an
	 * IOException is logged and also gives false.
	 */
	private boolean isAssociated(File candidate, File associatedCad) {
		boolean is = false;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(candidate));
			String line = reader.readLine();

			if (line != null && line.indexOf(associatedCad.getName()) != -1) {
				is = true;
			}

		} catch (IOException e) {
			logger.error("Failed to parse IceBox log file from ICEcad log file " + e.getMessage(), e);
		} finally {
			// Runs on both the success and the failure path, so the reader is closed even when
			// reading fails.
			FileUtilities.close(reader);
		}

		return is;
	}

	public Solution getSolution() {
		return solution;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	protected abstract boolean getUploadFile();

	protected abstract boolean getUploadLog();

	protected abstract String getLogType();

	protected abstract boolean terminate();

	protected abstract boolean isCrash();

	protected abstract boolean saveUnsentCrashReport();

	protected abstract String getAnonymousMessageTitle();

	public JLabel getViewErrorInfoLabel() {
		return viewErrorInfoLabel;
	}

	public JLabel getRepContactLabel() {
		return repContactLabel;
	}

	public JPanel getButtonPanel() {
		return buttonPanel;
	}

	public JScrollPane getJScrollPane1() {
		return jScrollPane1;
	}

	public JScrollPane getJScrollPane2() {
		return jScrollPane2;
	}

	public JLabel getLogContentLabel() {
		return logContentLabel;
	}

	public JTextArea getLogContentTextArea() {
		return logContentTextArea;
	}

	public JTextArea getMessageBodyTextArea() {
		return messageBodyTextArea;
	}

	public String getMessageBody() {
		// The hidden prefix comes first; additionalText "Ctx: " and the typed text " hi" give
		// "Ctx:  hi".
		return additionalText + messageBodyTextArea.getText();
	}
	
	public void setAdditionalText(String additionalText) {
		this.additionalText = additionalText;
	}
	
	public JButton getViewInfoButton() {
		return viewInfoButton;
	}

	public JButton getSendButton() {
		return sendButton;
	}
	
	/**
	 * Each call makes new radio buttons and replaces the fields. The ButtonGroup keeps exactly one
	 * of them selected, and each listener writes its code into requiresSupport.
	 */
	protected JPanel getSendChoicesPanel() {
		
		JPanel panel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		int[] columnWidths = new int[] { 20 };
		double[] columnWeights = new double[] { 1.0 };  // for each column's width
		int[] rowHeights = new int[] { 10, 10 };
		double[] rowWeights = new double[] { 0.0, 0.0 }; // for each row's height
		layout.rowWeights = rowWeights;
		layout.rowHeights = rowHeights;
		layout.columnWeights = columnWeights;
		layout.columnWidths = columnWidths;
		panel.setBackground(BACKGROUND_COLOR);
		panel.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;

		sendAndSupportRadioButton = new HtmlRadioButton("<html><b>Send log file and have ICE Support contact me</b></html>");
		sendAndSupportRadioButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				requiresSupport = ClientLogConst.EMAIL_ICE_SUPPORT;
			}
		});

		sendRadioButton = new JRadioButton("Send log file only", true);
		sendRadioButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				requiresSupport = ClientLogConst.EMAIL_CRITICAL_ERROR_TEAM;
			}
		});

		// Group the radio buttons.
		ButtonGroup group = new ButtonGroup();
		group.add(sendAndSupportRadioButton);
		group.add(sendRadioButton);

		c.gridy = 0;
		panel.add(sendAndSupportRadioButton, c);
		
		c.gridy = 1;
		panel.add(sendRadioButton, c);
				
		return panel;
	}	
	
	protected void addLogFile(File logFile) {
		// A null file is refused and logged instead of being added to the list.
		if (logFile != null) {
			this.logs.add(logFile);
		} else {
			logger.error("Cannot add a 'null' log file to the list of the log files");
		}
	}
	
	protected void removeLogFile(File logFile) {
		// Removes the first element equal to the given file, if there is one.
		this.logs.remove(logFile);
	}

	protected List<File> getLogFiles() {
		return logs;
	}
	
	protected File[] getRuntimeFiles() {
		return runtimeFiles;
	}

	/**
	 * Dialog showing the log content that will be sent.
	 */
	class ErrorInfoDialog extends IceDialog {
		
		private static final String ERROR_INFO_TEXT = "<html>The information below will be sent to ICE support. This information<br/>" 
		+ "Will help us identify the cause of the problem you encountered.</html>";
		
		private Dimension DialogDimension = new Dimension(430, 540);
		private static final long serialVersionUID = -3447502909339113365L;

		ErrorInfoDialog(final JDialog owner, boolean modal) {
			super(owner, modal);
			initDialog();
		}

		private void initDialog() {
			this.setTitle("Error Information");
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			JPanel mainPanel = new JPanel();
			setMaximumSize(DialogDimension);
			setPreferredSize(DialogDimension);
			setSize(DialogDimension);
			mainPanel.setPreferredSize(DialogDimension);
			mainPanel.setMinimumSize(DialogDimension);
			mainPanel.setBackground(BACKGROUND_COLOR);
			jScrollPane2.setBackground(BACKGROUND_COLOR);
			
			JLabel label = createLabel(ERROR_INFO_TEXT);
			JButton okButton = new JButton("Close");
			okButton.addActionListener(new ActionListener() {

				
				@Override
				public void actionPerformed(ActionEvent e) {
					disposeDialig();					
				}
				
			});
			
			JPanel buttonPanel = new JPanel();
			buttonPanel.setBackground(BACKGROUND_COLOR);
			buttonPanel.add(okButton);
			
			GridBagLayout layout = new GridBagLayout();
			int[] columnWidths = new int[] { 20, 300, 20};
			double[] columnWeights = new double[] { 0.0, 1.0, 0.0 };  // for each column's width
			// Rows 1, 3 and 5 hold the label, the log pane and the button, with spacer rows
			// between them. Only row 3 has weight, so it takes any extra height.
			int[] rowHeights = new int[] { 10, 15, 10, 400, 10, 10, 10 };
			double[] rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0 }; // for each row's height
			layout.rowWeights = rowWeights;
			layout.rowHeights = rowHeights;
			layout.columnWeights = columnWeights;
			layout.columnWidths = columnWidths;
			mainPanel.setLayout(layout);
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 1;
			c.fill = GridBagConstraints.BOTH;
			

						
			mainPanel.add(label, c);
			c.gridy = 3;
			mainPanel.add(jScrollPane2, c);
			c.gridy = 5;
			mainPanel.add(buttonPanel, c);
			
			setLayout(new GridBagLayout());
			c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1.0;
			c.weighty = 1.0;
			add(mainPanel, c);
			setVisible(true);
			pack();
		}

		void disposeDialig() {
			this.setVisible(false);
			dispose();			
		}

	}
	
	public class HtmlRadioButton extends JRadioButton {
		 
		 public HtmlRadioButton(String label) {
		    super(label);
		 }
		 
		 /**
		  * Swing sets the "html" client property when the text is HTML. Such text is not greyed
		  * when disabled, so the foreground is switched to the system text colours by hand.
		  */
		 public void setEnabled(boolean enabled) {
			 if (this.getClientProperty("html") != null) { 
				 this.setForeground(enabled ? SystemColor.textText : SystemColor.textInactiveText);
			 }
			 super.setEnabled(enabled);
		 }
	}

	public class HtmlLabel extends JLabel {
		 
		 public HtmlLabel(String label) {
		    super(label);
		 }
		 
		 public void setEnabled(boolean enabled) {
			 // Same greying rule as HtmlRadioButton, applied to HTML labels.
			 if (this.getClientProperty("html") != null) { 
				 this.setForeground(enabled ? SystemColor.textText : SystemColor.textInactiveText);
			 }
			 super.setEnabled(enabled);
		 }
	}

	public JRadioButton getSendAndSupportRadioButton() {
		return sendAndSupportRadioButton;
	}

	public JRadioButton getSendRadioButton() {
		return sendRadioButton;
	}
}
