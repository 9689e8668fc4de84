package net.dalmedex.icecore.versioncontrol;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.installer.common.Version;

/**
 * This class is a gui to display various version control related errors upon initialization from
 * farming out work to the model adapters.
 * 
 */
public class VersionControlErrorDialog extends JPanel implements ClipboardOwner {

	/** serial version id for this class */
	private static final long serialVersionUID = 5220369699844305774L;

	// jbuttons
	private JButton detailsButton = new JButton("Show Details");

	private JButton copyToClipButton = new JButton("Copy to Clipboard");

	// jpanels
	private JPanel buttonButtonPanel = new JPanel(new GridLayout(1, 0));

	private JPanel copyClipButtonPanel = new JPanel(new GridLayout(1, 0));

	private JButton okButton = new JButton("OK");

	private JPanel mainCenterPanel = new JPanel(new BorderLayout());

	private JPanel centerPanel = new JPanel(new BorderLayout());

	private JPanel westPanel = new JPanel(new FlowLayout());

	private JPanel bottomPanel = new JPanel(new GridBagLayout());

	private JPanel bottomCenterPanel = new JPanel(new GridBagLayout());

	// Show details pane
	private boolean showDetails = false;

	/**
	 * This one dialog is shared by every instance. initFrame replaces it before each show, and the
	 * listeners read it when they run. Only one of these dialogs should be open at a time.
	 */
	private static JDialog frame = new JDialog();

	// Text area for messages
	private JTextArea reasonsList = new JTextArea();

	/**
	 * not intended for external use
	 * 
	 * @param title
	 *            the message shown at the top of the dialog
	 */
	private VersionControlErrorDialog(String title, HashMap<String, Version> versions,
			List<FailedVersionMessage> additionalDetails, boolean shutDown) {

		// The title is placed inside HTML, so callers can put markup such as <br/> in it to break
		// long lines.
		String messageBody = "<html>&nbsp &nbsp " + title + "</html>";
		String bodyMessage = "<html><body bgcolor=\"#EEECE4\">";
		if (versions != null) {
			// The ICE entry is listed first. The remaining entries follow in HashMap iteration
			// order, which is unspecified.
			if (versions.get(VersionControlManager.ICE_APPLICATION_NAME) != null) {
				Version version = versions.get(VersionControlManager.ICE_APPLICATION_NAME);
				bodyMessage += "<br/>&nbsp &nbsp &nbsp - "
						+ VersionControlManager.ICE_APPLICATION_NAME + " " + version.toString();
			}
			for (String key : versions.keySet()) {
				if (!key.equals(VersionControlManager.ICE_APPLICATION_NAME)) {
					Version version = versions.get(key);
					// An entry with a null version is listed by name only.
					bodyMessage += "<br/>&nbsp &nbsp &nbsp - " + key
							+ (version != null ? " " + version.toString() : " ");
				}
			}

		}
		bodyMessage += "<br/><br/>&nbsp &nbsp For assistance please contact Ice support at <a href=\"mailto:support@vendor.example\">support@vendor.example</a> <br/>&nbsp &nbsp or call 1-800-555-0100.<br/><br/></body></html>";

		// Setup the top panel - West
		GridBagConstraints gbcIconAdd = createGBC(0, 0);
		Icon icon = UIManager.getIcon("OptionPane.errorIcon");
		westPanel.add(new JLabel(icon), gbcIconAdd);

		// set up top center panel
		JEditorPane editorPane = new JEditorPane("text/html", bodyMessage);
		editorPane.setEditable(false);
		editorPane.setHighlighter(null);
		// Only ACTIVATED events (clicks) open the mail client. Hover enter and exit events are
		// ignored.
		editorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent evt) {
				if (HyperlinkEvent.EventType.ACTIVATED.equals(evt.getEventType())) {

					try {
						Desktop.getDesktop().mail(evt.getURL().toURI());

					} catch (IOException e) {
						/*
						 * Should set up a window here that lets you copy the email address to
						 * clipboard
						 */
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			}
		});
		centerPanel.add(editorPane, BorderLayout.WEST);

		// Setup listeners
		detailsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				detailsAction(e);

			}
		});

		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// The dialog is disposed before any shutdown. shutDown is the constructor argument
				// captured by this listener.
				frame.dispose();
				if (shutDown) {
					VersionControlUtilities.shutdown();
				}

			}
		});

		copyToClipButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				copyToClipboardAction(e);

			}
		});

		// Setup the ButtonButtonPanel
		if (additionalDetails != null) {
			// With details, the details button sits at the left and OK at the right. GridLayout(1,
			// 0) gives the four cells equal width.
			buttonButtonPanel = new JPanel(new GridLayout(1, 0));
			buttonButtonPanel.add(detailsButton);
			buttonButtonPanel.add(new JLabel());
			buttonButtonPanel.add(new JLabel());
			buttonButtonPanel.add(okButton);
		} else {
			// Without details, OK is centred among five equal cells and no details button is
			// shown.
			buttonButtonPanel.add(new JLabel());
			buttonButtonPanel.add(new JLabel());
			buttonButtonPanel.add(okButton);
			buttonButtonPanel.add(new JLabel());
			buttonButtonPanel.add(new JLabel());
		}

		// Setup the main Gui
		int border = 8;
		// An 8 pixel empty border on every side.
		setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
		setLayout(new BorderLayout());
		add(westPanel, BorderLayout.WEST);
		add(mainCenterPanel, BorderLayout.CENTER);
		mainCenterPanel.add(centerPanel, BorderLayout.CENTER);

		// Set up the text component for displaying details
		reasonsList.setLineWrap(true);
		reasonsList.setWrapStyleWord(true);
		reasonsList.setEditable(false);
		reasonsList.setBackground(editorPane.getBackground());
		if (additionalDetails != null) {
			String definingReasonsAndVersions = "";
			// Each entry gets a "- " prefix, and entries are joined by newlines with no trailing
			// newline. An empty list gives empty text, but the details button is still shown.
			for (int i = 0; i < additionalDetails.size(); i++) {
				FailedVersionMessage message = additionalDetails.get(i);
				definingReasonsAndVersions += "- " + message.toString();
				if (i + 1 < additionalDetails.size()) {
					definingReasonsAndVersions += "\n";
				}
			}
			reasonsList.setText(definingReasonsAndVersions);
		}
		// The details and copy button stay hidden until detailsAction toggles them on.
		reasonsList.setVisible(false);

		copyClipButtonPanel.add(new JLabel());
		copyClipButtonPanel.add(new JLabel());
		copyClipButtonPanel.add(copyToClipButton);
		copyToClipButton.setVisible(false);
		copyClipButtonPanel.setVisible(false);
		// Stick all containing content in bottom panel
		bottomCenterPanel.add(reasonsList, createGBC(0, 0));
		// With x = 0 this panel fills horizontally with a left inset. LINE_END keeps the copy
		// button at the right.
		bottomCenterPanel.add(copyClipButtonPanel, createGBCForClipboardButton(0, 1));

		// Add button and details to the bottom Panel
		bottomPanel.add(buttonButtonPanel, createGBC(0, 0));
		bottomPanel.add(bottomCenterPanel, createGBC(0, 1));
		add(bottomPanel, BorderLayout.SOUTH);

		mainCenterPanel.add(new JLabel(messageBody), BorderLayout.NORTH);
	}

	/**
	 * Copies the details text to the host OS clipboard
	 * 
	 * @param e
	 *            the button press action event
	 */
	private void copyToClipboardAction(ActionEvent e) {
		// Copies whatever details text was built in the constructor.
		StringSelection stringSelection = new StringSelection(reasonsList.getText());
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Passing this as owner means lostOwnership is called when another application takes the
		// clipboard.
		clipboard.setContents(stringSelection, this);
	}

	/**
	 * Runs when the details button is pressed it calculates the correct configuration then an
	 * action to repack the frame
	 * 
	 * @param e
	 *            the Action event
	 */
	public void detailsAction(ActionEvent e) {

		// Each call flips visibility, so two calls return to the starting state. postFrameWork
		// relies on this.
		showDetails = !showDetails;
		if (showDetails) {

			detailsButton.setText("Hide Details");
			reasonsList.setVisible(true);
			copyClipButtonPanel.setVisible(true);
			copyToClipButton.setVisible(true);

		} else {

			detailsButton.setText("Show Details");
			reasonsList.setVisible(false);
			copyClipButtonPanel.setVisible(false);
			copyToClipButton.setVisible(false);

		}
		// The dialog is not resizable, so pack is the only thing that changes its height when
		// details appear or disappear.
		frame.pack(); // repack or height wont be calculated

	}

	/**
	 * Builds grid bag constraints for the copy to clipboard button panel
	 */
	private GridBagConstraints createGBCForClipboardButton(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;

		// Argument preparation
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		// Fill BOTH and the right inset apply only to column 1. Every other column fills
		// horizontally.
		gbc.fill = (x == 1) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		gbc.insets = (x == 1) ? new Insets(5, 0, 5, 5) : new Insets(5, 5, 5, 0);
		return gbc;
	}

	/**
	 * Builds grid bag constraints for the given cell
	 */
	private GridBagConstraints createGBC(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;

		// Argument preparation
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// Column 0 is anchored at the start and fills both ways. Other columns anchor at the end
		// and fill horizontally.
		gbc.anchor = (x == 0) ? GridBagConstraints.LINE_START : GridBagConstraints.LINE_END;
		gbc.fill = (x == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		gbc.insets = (x == 0) ? new Insets(5, 0, 5, 5) : new Insets(5, 5, 5, 0);
		return gbc;
	}

	/**
	 * Required by ClipboardOwner. Nothing is held that needs releasing.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		// empty
	}

	/**
	 * Never shuts down and passes no details, so the dialog shows only OK.
	 */
	public static void createAndShowMissingCatalogDialog(HashMap<String, Version> applicationsAndVersions, Component parent) {
		String title = "Cannot open file. The file was created using catalogs that are not  <br/>&nbsp &nbsp"
				+ "    installed, not configured, or not up to date. Please make sure the latest   <br/>&nbsp &nbsp"
				+ "   versions of these catalogs are installed and configured:";
		// Must run before postFrameWork, which adds the panel to the frame this creates.
		initFrame(false);
		postFrameWork(parent, new VersionControlErrorDialog(title, applicationsAndVersions, null,
				false));
	}

	/**
	 * Creates the gui
	 * 
	 * @param applicationsAndVersions
	 *            the information about what versions are listed
	 * @param reasonsForError
	 *            the message objects for why each one is listed and what is its version
	 */
	public static void createAndShowGui(HashMap<String, Version> applicationsAndVersions,
			List<FailedVersionMessage> reasonsForError, boolean shutDown, Component parent) {

		String title = "ICE cannot launch properly based on the current catalog configuration.<br/>&nbsp &nbsp Please update to the following versions:";
		createAndShowGui(title, applicationsAndVersions, reasonsForError, shutDown, parent);

	}

	/**
	 * Creates the gui
	 * 
	 * @param title
	 *            is what is displayed at the top of the dialog
	 * 
	 * @param applicationsAndVersions
	 *            the information about what versions are listed
	 * @param reasonsForError
	 *            the message objects for why each one is listed and what is its version
	 */
	public static void createAndShowGui(String title,
			HashMap<String, Version> applicationsAndVersions,
			List<FailedVersionMessage> reasonsForError, boolean shutDown, Component parent) {

		// The frame must exist before postFrameWork adds the panel. It also sets the close-button
		// shutdown behaviour.
		initFrame(shutDown);

		postFrameWork(parent, new VersionControlErrorDialog(title, applicationsAndVersions,
				reasonsForError, shutDown));

	}

	protected static void postFrameWork(Component parent, VersionControlErrorDialog errorDlg) {
		frame.getContentPane().add(errorDlg);
		frame.setResizable(false);
		// Pack runs before the dialog is positioned and shown, so centring uses the final size.
		frame.pack();
		frame.setLocationRelativeTo(parent);
		// The dialog is modal, so this call blocks the calling thread until the dialog is hidden
		// or disposed.
		frame.setVisible(true);
		// Two toggles leave showDetails false with details hidden, and each toggle repacks.
		errorDlg.detailsAction(null);
		errorDlg.detailsAction(null); // set flipped state
	}

	protected static void initFrame(final boolean shutDown) {
		// A new modal dialog owned by the application frame is created on every call.
		frame = new JDialog(IceBoxApp.getAAppFrame());
		frame.setTitle("ICEBox");
		frame.setModal(true);
		frame.addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
				// Closing through the window decoration also shuts down when requested. JDialog
				// hides on close by default.
				if (shutDown) {
					VersionControlUtilities.shutdown();
				}

			}

			@Override
			public void windowClosed(WindowEvent e) {
			}

			@Override
			public void windowActivated(WindowEvent e) {
			}
		});
	}
}
