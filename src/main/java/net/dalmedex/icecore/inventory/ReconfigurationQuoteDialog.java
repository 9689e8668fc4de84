package net.dalmedex.icecore.inventory;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Warns, before a quote of a reconfiguration file is shown, that the quote reuses existing
 * inventory. The user may go on or stop, and may ask not to be warned again until the next file.
 */
public class ReconfigurationQuoteDialog
{
	private static final String TITLE = "Reconfiguration Quote";
	private static final String MESSAGE = "<html>This file is a reconfiguration of existing inventory.<br>"
			+ "The quote lists the existing inventory that is reused and the new products needed.<br>"
			+ "Do you want to continue?</html>";

	private static boolean showMessage = true;

	private ReconfigurationQuoteDialog()
	{
	}

	/**
	 * True while the warning is to be shown.
	 */
	public static boolean isShowMessage()
	{
		return showMessage;
	}

	/**
	 * Shows the warning; true when the user goes on.
	 */
	public static boolean showDialog(JFrame parent)
	{
		JCheckBox dontShow = new JCheckBox("Do not show this message again for this file");
		Object[] message = { MESSAGE, dontShow };
		int answer = JOptionPane.showConfirmDialog(parent, message, TITLE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
		boolean proceed = answer == JOptionPane.OK_OPTION;
		if (proceed && dontShow.isSelected())
		{
			showMessage = false;
		}
		return proceed;
	}

	/**
	 * Shows the warning again, as for a new file.
	 */
	public static void resetFlags()
	{
		showMessage = true;
	}
}
