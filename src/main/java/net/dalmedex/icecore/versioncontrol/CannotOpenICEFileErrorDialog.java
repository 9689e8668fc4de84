/*
 * Shows a modal error dialog saying that a given file cannot be opened, with an error icon, an
 * HTML message containing a clickable mail link, and an OK button. createAndShowDialog drives the
 * sequence: initFrame builds the shared static JDialog owned by the application frame, the private
 * constructor lays out this panel, and postFrameWork adds the panel to the dialog and shows it.
 * Because the dialog lives in a static field, initFrame must run before postFrameWork, and the OK
 * button disposes whichever dialog that field holds when it is clicked. In a headless environment
 * no dialog is built and a FatalError is thrown instead.
 */
package net.dalmedex.icecore.versioncontrol;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.test.cluster.FatalError;

public class CannotOpenICEFileErrorDialog extends JPanel implements ClipboardOwner
{
	private static final long serialVersionUID = 5220369699844305774L;
	private JButton okButton = new JButton("OK");
	private JPanel mainCenterPanel = new JPanel(new BorderLayout());
	private JPanel centerPanel = new JPanel(new BorderLayout());
	private JPanel westPanel = new JPanel(new FlowLayout());
	private JPanel bottomPanel = new JPanel(new GridBagLayout());
	/**
	 * Replaced on every initFrame call and read by the static helpers and the OK button listener.
	 */
	private static JDialog frame;

	//
	// Defining Contructors
	//

	private CannotOpenICEFileErrorDialog(String filePath)
	{
		super();
		String text1 = "<html>&nbsp &nbsp" + " Cannot open the following file: </html>";
		// The file path is inserted into the HTML markup as is, between the heading and the
		// contact text appended in text3.
		String text2 = "<html><body bgcolor=\"#EEECE4\">" + "<br/>&nbsp &nbsp - " + filePath;
		String text3 = text2 + "<br/><br/>&nbsp &nbsp For assistance please contact Ice support at <a href=\"mailto:help@support.example\">help@support.example</a> <br/>&nbsp &nbsp or call 1-800-555-0100.<br/><br/></body></html>";
		GridBagConstraints westPanelGBC = createGBC(0, 0);

		Icon icon = UIManager.getIcon("OptionPane.errorIcon");
		westPanel.add(new JLabel(icon), westPanelGBC);

		JEditorPane editPane = new JEditorPane("text/html", text3);
		editPane.setEditable(false);
		// Removing the highlighter stops selected text from being shown highlighted in the
		// read-only message.
		editPane.setHighlighter(null);
		HyperlinkListener hyperlinkListener = new HyperlinkListener()
		{
			public void hyperlinkUpdate(HyperlinkEvent e)
			{
				// Only a click (ACTIVATED) opens the mail client; hover events (ENTERED and
				// EXITED) are ignored.
				if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType()))
				{
					try
					{
						// Desktop.mail hands the mailto URI to the system's default mail client.
						Desktop.getDesktop().mail(e.getURL().toURI());
					}
					catch (IOException e1)
					{
					}
					catch (URISyntaxException e1)
					{
						e1.printStackTrace();
					}

				}
			}
		};

		editPane.addHyperlinkListener(hyperlinkListener);
		centerPanel.add(editPane, BorderLayout.WEST);
	

		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Since the dialog is modal, disposing it here lets the setVisible(true) call in
				// postFrameWork return.
				if (frame != null)
				{
					frame.dispose();
				}
			}
		});
		final int EMPTY = 8;
		this.setBorder(BorderFactory.createEmptyBorder(EMPTY, EMPTY, EMPTY, EMPTY));
		this.setLayout(new BorderLayout());
		this.add(westPanel, BorderLayout.WEST);

		this.add(mainCenterPanel, BorderLayout.CENTER);
		
		mainCenterPanel.add(centerPanel, BorderLayout.CENTER);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(10, 1, 1, 0);
		// These later assignments replace the earlier gridx and insets, so the button ends up in
		// column 1, row 2, anchored east, with a 10-pixel gap above it.
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(10, 0, 1, 1);
		okButton.setPreferredSize(new Dimension(80, 25));
	

		bottomPanel.add(okButton, gridBagConstraints);
		add(bottomPanel, BorderLayout.SOUTH);
		mainCenterPanel.add(new JLabel(text1), BorderLayout.NORTH);
	}

	/**
	 * A cell in column 0 fills both directions, sits at the line start and has a 5-pixel inset on
	 * its right; any other column fills only horizontally, sits at the line end and has its side
	 * inset on the left.
	 */
	private GridBagConstraints createGBC(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = x;
		gbc.gridy = y;

		gbc.gridwidth = 1;
		gbc.gridheight = 1;

		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = (x == 0) ? GridBagConstraints.LINE_START : GridBagConstraints.LINE_END;
		gbc.fill = (x == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;

		gbc.insets = (x == 0) ? new Insets(5, 0, 5, 5) : new Insets(5, 5, 5, 0);

		return gbc;
	}

	/**
	 * Passes false to initFrame, so closing this dialog never triggers a shutdown. Because the
	 * dialog is modal, the call blocks until the dialog is closed.
	 */
	public static void createAndShowDialog(String filePath, Component parentFrame)
	{
		if(!GraphicsEnvironment.isHeadless()){
			initFrame(false);
			CannotOpenICEFileErrorDialog iceBoxCrashFrame = new CannotOpenICEFileErrorDialog(filePath);
			postFrameWork(parentFrame, iceBoxCrashFrame);
		}else{
			throw new FatalError("Unable to open ICE file: "+filePath, new java.lang.IllegalStateException());
		}
	}

	/**
	 * Requires initFrame to have run first; otherwise frame is null and the first line throws a
	 * NullPointerException. pack sizes the dialog to the panel's preferred size before it is
	 * positioned relative to the parent.
	 */
	protected static void postFrameWork(Component parentFrame, CannotOpenICEFileErrorDialog issueTrackerFrame)
	{
		frame.getContentPane().add(issueTrackerFrame);
		frame.setResizable(false);
		frame.pack();
		frame.setLocationRelativeTo(parentFrame);
		frame.setVisible(true);
	}

	/**
	 * When isVersionFile is true, closing the window through its title-bar control calls
	 * VersionControlUtilities.shutdown(). The OK button's dispose produces only windowClosed, not
	 * windowClosing, so clicking OK does not shut anything down.
	 */
	protected static void initFrame(final boolean isVersionFile)
	{
		frame = new JDialog(IceBoxApp.getAAppFrame());
		frame.setTitle("ICEBox");

		frame.setModal(true);
		frame.addWindowListener(new WindowListener()
		{

			public void windowOpened(WindowEvent e)
			{
				
			}

			public void windowIconified(WindowEvent e)
			{
				

			}

			public void windowDeiconified(WindowEvent e)
			{
				

			}

			public void windowDeactivated(WindowEvent e)
			{
				

			}

			public void windowClosing(WindowEvent e)
			{
				if(isVersionFile)
				{
					VersionControlUtilities.shutdown();
				}
			}

			public void windowClosed(WindowEvent e)
			{
				

			}

			public void windowActivated(WindowEvent e)
			{
				

			}

		});
	}


	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

}
