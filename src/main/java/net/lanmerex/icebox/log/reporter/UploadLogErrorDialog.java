/*
 * Shows a small modal, always-on-top notice that sending error reports failed. It has a clickable
 * support address that opens the default mail client and a Close button. All components are built
 * once in initDialog on a fixed-size, non-resizable grid, and the dialog is owned by the main
 * application frame.
 */
package net.lanmerex.icebox.log.reporter;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.utilities.IceDialog;

import org.apache.log4j.Logger;

/**
 * Displays a dialog indicating there was an error sending the log files
 * 
 */
public class UploadLogErrorDialog extends IceDialog
{
	private static Logger logger = Logger.getLogger(UploadLogErrorDialog.class);

	private static final String TITLE_TEXT = "Unable To Send Error Reports";

	/**
	 * The spaces pad the caption, which widens the button.
	 */
	private static final String CLOSE = "   Close   ";
	private static final String UNABLE_TEXT = "ICE was unable to send the error report.";
	private static final String ICESUPPORT_EMAIL_TEXT = 
			"<html>" +
					"<font color=\"#000099\"><u>support@vendor.example</u></font>" +
			"</html>.";
	private static final String CONTACT_US_TEXT =
			"If you want to report the error directly, or need immediate assistance, please contact us at: ";

	private JLabel supportEmailLabel;

	private JButton closeButton;

	public UploadLogErrorDialog()
	{
		super(IceApp.getAAppFrame(), true);
		// Keeps the notice above other windows.
		this.setAlwaysOnTop(true);

		initDialog();
	}

	/**
	* Initializes the components for this dialog.
	*/
	private void initDialog()
	{
		// Preferred, minimum and current size all get the same 550x170 dimension, so pack at the
		// end keeps that size.
		Dimension dim = new Dimension(550, 170);
		this.setPreferredSize(dim);
		this.setMinimumSize(dim);
		this.setSize(dim);
		setTitle(TITLE_TEXT);
		setResizable(false);

		final JLabel unableLabel = new JLabel(UNABLE_TEXT);
		JLabel contactLabel = new JLabel(CONTACT_US_TEXT);
		supportEmailLabel = new JLabel(ICESUPPORT_EMAIL_TEXT);

		// A click asks the desktop's default mail client to compose to the support address. If
		// that fails with an IOException, the error is logged and the dialog stays open.
		supportEmailLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
                try
                {
                	Desktop.getDesktop().mail(
                			URI.create("mailto:support@vendor.example"));
                }
                catch (IOException ex)
                {
                	logger.error("Unable to send email", ex);
                }
			}
		});

		closeButton = new JButton(CLOSE);
		closeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				disposeDialog();
			}
		});

		final JPanel buttonPanel = new JPanel();
		buttonPanel.add(closeButton);

		final ImageIcon iceLogo = IconConstants.ERROR_ICON;
		final JLabel errorLabel = new JLabel(iceLogo);

		GridBagLayout gridBagLayout1;

		gridBagLayout1 = new GridBagLayout();
		// Five columns and nine rows, all with zero weight, so extra space is not shared out; the
		// text sits in column 3.
		int colWidths[] = new int[]
		{ 5, 10, 20, 100, 5 };
		double colWeights[] = new double[]
		{ 0, 0, 0, 0, 0 };
		int rowHeights[] = new int[]
		{ 15, 10, 10, 10, 10, 10, 15, 10, 10 };
		gridBagLayout1.rowWeights = new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		gridBagLayout1.rowHeights = rowHeights;
		gridBagLayout1.columnWeights = colWeights;
		gridBagLayout1.columnWidths = colWidths;

		setLayout(gridBagLayout1);

		GridBagConstraints constraints = new GridBagConstraints();
		// The error icon occupies column 1 across rows 1 to 4, to the left of the text lines in
		// column 3.
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridheight = 4;
		constraints.anchor = GridBagConstraints.CENTER;
		add(errorLabel, constraints);

		constraints.gridx = 3;
		constraints.gridheight = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(unableLabel, constraints);

		constraints.gridy = 3;
		add(contactLabel, constraints);

		constraints.gridy = 5;
		add(supportEmailLabel, constraints);

		// The button panel spans all five columns of row 7, so Close is centred under the text.
		constraints.gridx = 0;
		constraints.gridy = 7;
		constraints.gridwidth = 5;
		constraints.anchor = GridBagConstraints.CENTER;
		add(buttonPanel, constraints);

		// pack sizes the window from the preferred size set above.
		pack();
	}

	/**
	* Closes the dialog by hiding and disposing of the dialog.
	*/
	private void disposeDialog()
	{
		// Hiding and then disposing closes the dialog and releases its window resources.
		setVisible(false);
		dispose();
	}

	/**
	* @param args the command line arguments
	*/
	public static void main(String args[])
	{
		UploadLogErrorDialog dialog = new UploadLogErrorDialog();

		// In the standalone demo, closing the window ends the process.
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
		dialog.setVisible(true);
	}
}
