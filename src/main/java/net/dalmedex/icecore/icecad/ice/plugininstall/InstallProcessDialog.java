/*
 * A fixed-size wizard dialog with an image on the left and the current step panel on the right.
 * The step counter runs from 1 to 5; showNextStep and showPreviousStep change it, and rebuild
 * swaps in a newly created panel for that step. Step 3 is skipped in both directions when the
 * Installer reports an existing install.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.lanmerex.icebox.ice2dViewer.IconConstants;

public class InstallProcessDialog extends AbstractPluginProcessDialog {

	private static final long serialVersionUID = -4634416126085747438L;	
	
	private static final String TITLE = "ICEcad installation";
	
	protected static final Color BACKGROUND_COLOR = Color.WHITE;
	
	private AbstractInstallDialogPanel currentPanel;
	private JLabel imageLabel;
	
	/**
	 * Steps 1 to 5 map to InstallDialogPanel1 to InstallDialogPanel5; any other value leaves the
	 * previous panel shown.
	 */
	private int installStep = 1;
			
	public InstallProcessDialog(Installer installer) {
		super(installer);
		setTitle(TITLE);		
		initComponents();
		createDialog();
	}

	
	private void initComponents() {
		ImageIcon image = IconConstants.ICECAD_DIALOG_ICON;
		imageLabel = new JLabel(image);
		imageLabel.setSize(new Dimension(170,340));
		imageLabel.setMinimumSize(new Dimension(170,340));
		imageLabel.setMinimumSize(new Dimension(170,340));
		imageLabel.setOpaque(true);
	}

	private void createDialog() {
		Dimension size = new Dimension(600,365);
		setSize(size);
		setMaximumSize(size);
		setMinimumSize(size);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				formWindowClosed(e);
			}
		});		
		rebuild();		
	}

	private void rebuild() {
		// Clears the old panel first, otherwise each step's panel would be added next to the
		// previous one.
		getContentPane().removeAll();
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		getContentPane().add(imageLabel, c);
		c.gridx++;
		// The image column keeps weight 0, so any extra width goes to the panel column.
		c.weightx = 4.0;
		// A new panel object is created on every rebuild, so a panel keeps no state when the user
		// moves away and back.
		setCurrentPanel();
		currentPanel.build();
		getContentPane().add(currentPanel, c);
		validate();
	}

	public void showNextStep() {
		installStep++;	
		// Example: with an existing install, moving forward from step 2 gives 3, which is bumped
		// to 4; moving back from 4 likewise lands on 2.
		if(installStep == 3 && getInstaller().isPluginAlreadyInstalled()){
			installStep++;
		}
		rebuild();
	}
	public void showPreviousStep() {
		installStep--;
		if(installStep == 3 && getInstaller().isPluginAlreadyInstalled()){
			installStep--;
		}
		rebuild();
	}	
	
	private void setCurrentPanel() {
		switch (installStep) {
		case 1:
			currentPanel = new InstallDialogPanel1(this);
			break;
		case 2:
			currentPanel = new InstallDialogPanel2(this);
			break;
		case 3:
			currentPanel = new InstallDialogPanel3(this);
			break;
		case 4:
			currentPanel = new InstallDialogPanel4(this);
			break;
		case 5:
			currentPanel = new InstallDialogPanel5(this);
			break;
		// Leaves currentPanel unchanged, so the last panel is built and shown again.
		default:
			break;
		}
	}

	private void formWindowClosed(WindowEvent e) {
	}
	
}
