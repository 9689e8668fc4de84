package net.lanmerex.utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * Lets the user pick a color from a modal JColorChooser dialog.
 */
public class IceColorChooser
{
	/**
	 * One chooser and one result field are shared by every call, so the dialog starts from the
	 * chooser's state left by the previous call until the color is reset below.
	 */
	private static JColorChooser colorChooser = new JColorChooser();

	private static Color choosenColor = null;

	private static ActionListener okActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			choosenColor = colorChooser.getColor();
		}
	};
	
	/**
	 * Gets a color from the user.
	 * @param parent component
	 * @param defaultColor color to start with
	 * @return the Color choosen, or null if the dialog was cancelled
	 */
	public static Color chooseColor(Component parent, Color defaultColor)
	{
		// Cleared first so that a cancelled or closed dialog returns null rather than an earlier
		// pick.
		choosenColor = null;
		JDialog dialog = JColorChooser.createDialog(parent, "Choose Color", true, colorChooser, okActionListener, null);
		colorChooser.setColor(defaultColor);
        dialog.setLocationRelativeTo(parent);
        // The dialog is modal, so this blocks until it closes, and the OK listener has set
        // choosenColor by then.
        dialog.setVisible(true);
		return choosenColor;
	}
}
