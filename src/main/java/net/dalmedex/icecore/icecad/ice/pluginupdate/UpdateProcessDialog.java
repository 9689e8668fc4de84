/*
 * Hosts the three-step update wizard in a fixed 600 by 365 window, with the image on the left and
 * the current step's page on the right. Each step change moves the counter and rebuilds the whole
 * content pane with a newly built page. Pages therefore keep no state between steps and share
 * results through this dialog.
 */
package net.dalmedex.icecore.icecad.ice.pluginupdate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.dalmedex.icecore.icecad.ice.plugininstall.AbstractPluginProcessDialog;
import net.dalmedex.icecore.icecad.ice.plugininstall.Installer;

public class UpdateProcessDialog extends AbstractPluginProcessDialog {

	private static final long serialVersionUID = -5265640626108511497L;

	private static final String TITLE = "ICEcad plugin updating";

	protected static final Color BACKGROUND_COLOR = Color.WHITE;

	private AbstractUpdateDialogPanel currentPanel;

	private JLabel imageLabel;

	/**
	 * Current wizard step; setCurrentPanel maps 1, 2 and 3 to the intro, progress and result
	 * pages.
	 */
	private int uninstallStep = 1;

	public UpdateProcessDialog(Installer installer) {
		super(installer);
		setTitle(TITLE);
		initComponents();
		createDialog();
	}

	private void initComponents() {
		
		ImageIcon icon = IconConstants.ICECAD_DIALOG_ICON;
		
		imageLabel = new JLabel(icon);
		imageLabel.setSize(new Dimension(170, 340));
		imageLabel.setMinimumSize(new Dimension(170, 340));
		imageLabel.setMinimumSize(new Dimension(170, 340));
		imageLabel.setOpaque(true);
	}

	private void createDialog() {
		Dimension size = new Dimension(600, 365);
		setSize(size);
		setMaximumSize(size);
		setMinimumSize(size);

		setResizable(false);

		// Closing the window disposes it, just as Cancel and Finish do on the pages.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent evt) {
				formWindowClosed(evt);
			}
		});
		rebuild();
	}

	private void rebuild() {

		// Cleared first so the old page and image are not left alongside the new ones.
		getContentPane().removeAll();

		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		// Icon
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		getContentPane().add(imageLabel, constraints);

		constraints.gridx++;
		constraints.weightx = 4;
		// Current panel
		setCurrentPanel();
		// build runs before the panel is added; for step 2, this is where the update starts.
		currentPanel.build();
		getContentPane().add(currentPanel, constraints);

		// validate lays out the replaced children again.
		validate();

	}

	public void showNextStep() {
		uninstallStep++;
		rebuild();
	}

	public void showPreviousStep() {
		uninstallStep--;
		rebuild();
	}

	private void setCurrentPanel() {
		switch (uninstallStep) {
		case 1:
			currentPanel = new UpdateDialogPanel1(this);
			break;
		case 2:
			currentPanel = new UpdateDialogPanel2(this);
			break;
		case 3:
			currentPanel = new UpdateDialogPanel3(this);
			break;

		default:
			break;
		}
	}

	private void formWindowClosed(WindowEvent evt) {

	}

}
