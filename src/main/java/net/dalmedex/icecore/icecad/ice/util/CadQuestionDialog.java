/*
 * Asks the user, in a modal option dialog with two radio buttons, whether to use old or new
 * ICEcad; true means new. The buttons are preselected from the flag passed to the constructor.
 * Closing the dialog ends the JVM. main uses the IceCadIceApp default as the preselection and
 * hands the answer to IceCadConfigure, which writes the property files.
 */
package net.dalmedex.icecore.icecad.ice.util;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public class CadQuestionDialog extends JPanel {

	private JRadioButton oldCAD;
	private JRadioButton newCAD;

	public CadQuestionDialog(boolean useNet) {
		initRadioButtons(useNet);
	}

	private void initRadioButtons(boolean useNet) {
		oldCAD = new JRadioButton("Old ICEcad");
		newCAD = new JRadioButton("New ICEcad");
		// Exactly one button starts selected, so the first dialog already holds a valid answer.
		newCAD.setSelected(useNet);
		oldCAD.setSelected(!useNet);
	}

	public static void main(String[] args) {
		try {
			// Look-and-feel failures are only printed; the dialog still opens with the default
			// look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch (InstantiationException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}

		// use the defined default
		CadQuestionDialog cad = new CadQuestionDialog(IceCadIceApp.USE_DOT_NET_ICE_CAD);

		// Blocks until the user answers or closes the dialog, which exits.
		IceCadConfigure cadConfig = new IceCadConfigure(cad.getCADSelectionFromUser());

		cadConfig.configurePropertyFiles();

	}

	public boolean getCADSelectionFromUser() {
		JFrame frame = new JFrame();

		ButtonGroup group = new ButtonGroup();
		group.add(oldCAD);
		group.add(newCAD);

		Object[] msg = { "Which version of ICEcad do you want to use?", oldCAD, newCAD };
		String[] options = new String[] { "OK" };
		// Options is not null, so the single "OK" button replaces the YES/NO set; the result is
		// therefore 0 or CLOSED_OPTION.
		int result = JOptionPane.showOptionDialog(frame, msg, "ICEcad",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null, options, options[0]);
		if (result == JOptionPane.CLOSED_OPTION) {
			System.exit(0);
		}

		// Shows the dialog again while neither button is selected, with the same exit-on-close
		// rule.
		while (!oldCAD.isSelected() && !newCAD.isSelected()) {
						result = JOptionPane.showOptionDialog(frame, msg, "ICEcad",
										JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
										null, options, options[0]);
			if (result == JOptionPane.CLOSED_OPTION) {
				System.exit(0);
			}
		}

		// Stays false, meaning old ICEcad, unless the new button is selected.
		boolean returner = false;

		if (newCAD.isSelected()) {
			returner = true;
		}

		frame.dispose();
		frame = null;

		return returner;
	}
}
