/*
 * Asks for an original and a modified SIF file in a modal window, then runs the SIF reconfigure
 * command on them. Both Browse buttons share one action, which tells them apart by event source
 * and stores the chosen file and its path text. Start stays disabled until both files are set; it
 * then hands them to CommandModule and closes the dialog.
 */
package net.lanmerex.icelib.report.reconfiguration;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.Path;

/**
 * This dialog box takes the input SIF files and starts the reconfiguration process once both files are chosen.
 *
 */
public class ReconfigSIFDialogWindow extends IceDialog
{
	private AppView			appView;
	private File				sifFile1;
	private File				sifFile2;
	/**
	 * Folder of the most recently chosen file, shared by both Browse buttons; it stays null until
	 * the first pick, so the first chooser opens in its own default folder.
	 */
	private File				currentDir;

	private JTextField	txtOriginalFile	= new JTextField();
	private JTextField	txtModifiedFile	= new JTextField();
	private JButton			btnBrowseOriginal	= new JButton("Browse...");
	private JButton			btnBrowseModified		= new JButton("Browse...");
	private JButton			btnStart	= new JButton("Start");
	private JButton			btnCancel	= new JButton("Cancel");
	
	/**
	 * These actions are created by field initializers, before the constructor sets appView; they
	 * read appView only when fired.
	 */
	private AbstractAction	openAction	= new AbstractAction("Browse...")
																			{
																				public void actionPerformed(ActionEvent e)
																				{
																					// Launch file chooser
																					IceFileChooser fileChooser = IceFileUtilities.setFilterForFileChooser("sif", "SIF Data File");
																					if (currentDir != null)
																					{
																						fileChooser.setCurrentDirectory(currentDir);
																					}
																					fileChooser.setDialogTitle("Open SIF file...");
																					fileChooser.showOpenDialog(appView.getMainWindow());
																					File fileSelected = fileChooser.getSelectedFile();

																					// When the chooser yields no file, both stored files
																					// and both text fields keep their values.
																					if (fileSelected != null)
																					{
																						currentDir = fileSelected.getParentFile();
																						// save corresponding file:
																						if (e.getSource() == btnBrowseOriginal)
																						{
																							sifFile1 = fileSelected;
																							txtOriginalFile.setText(sifFile1.getAbsolutePath());
																						}
																						else if (e.getSource() == btnBrowseModified)
																						{
																							sifFile2 = fileSelected;
																							txtModifiedFile.setText(sifFile2.getAbsolutePath());
																						}
																						// A file can be replaced but never cleared, so once
																						// Start is enabled here it stays enabled.
																						if (sifFile1 != null && sifFile2 != null)
																						{
																							btnStart.setEnabled(true);
																						}
																					}
																				}
																			};

	private AbstractAction	cancelAction	= new AbstractAction("Cancel")
																			{
																				public void actionPerformed(ActionEvent e)
																				{
																					dispose();
																				}
																			};
	private IceEventAction	startAction	= new IceEventAction("Start")
																			{
																				public void iceEventActionPerformed(ActionEvent e)
																				{
																					// Runs only with both files, and passes them to the
																					// reconfigure command in original-then-modified
																					// order.
																					if (sifFile1 != null && sifFile2 != null)
																					{
																						CommandModule.getInstance(appView.getSolution()).executeReconfigureSIFCommand(appView.getCommandIteractor(), sifFile1, sifFile2);
																						// Closes the dialog by calling the cancel action,
																						// which ignores its event, so a null event is
																						// passed.
																						cancelAction.actionPerformed(null);
																					}
																				}
																			};

	/**
	 * Constructor
	 */
	public ReconfigSIFDialogWindow(AppView appView)
	{
		this.appView = appView;
		init();
	}

	/**
	 * Do initialization
	 */
	private void init()
	{
		Container cont = getContentPane();
		this.setTitle("Reconfigure SIF");
		this.setLayout(new BorderLayout());
		this.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));

		JPanel contP = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(3, 3, 3, 3);

		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridx = 0;
		gc.gridy = 0;
		// Labels span two grid columns and the text fields span four from column 0, with the
		// Browse buttons in column 4; only the fields get weightx 1, so spare width goes to them.
		gc.gridwidth = 2;
		contP.add(new JLabel("Original SIF File:"), gc);
		
		gc.weightx = 1;
		gc.weighty = 0;
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 4;
		txtOriginalFile.setEditable(false);
		contP.add(txtOriginalFile, gc);
		
		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridx = 4;
		gc.gridy = 1;
		gc.gridwidth = 2;
		btnBrowseOriginal.setAction(openAction);
		contP.add(btnBrowseOriginal, gc);

		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridx = 0;
		gc.gridy = 2;
		gc.gridwidth = 2;
		contP.add(new JLabel("Modified SIF File:"), gc);
		
		gc.weightx = 1;
		gc.weighty = 0;
		gc.gridx = 0;
		gc.gridy = 3;
		gc.gridwidth = 4;
		txtModifiedFile.setEditable(false);
		contP.add(txtModifiedFile, gc);
		
		gc.weightx = 0;
		// A weighty of 1 on this last row gives it all spare height, and the NORTHWEST anchor
		// keeps the form at the top.
		gc.weighty = 1;
		gc.gridx = 4;
		gc.gridy = 3;
		gc.gridwidth = 2;
		btnBrowseModified.setAction(openAction);
		contP.add(btnBrowseModified, gc);
		

		JPanel buttonP = new JPanel( new FlowLayout());
		btnStart.setAction(startAction);
		// Disabled after setAction, because setAction copies the action's enabled state onto the
		// button and would otherwise leave Start enabled.
		btnStart.setEnabled(false);
		buttonP.add(btnStart);
		btnCancel.setAction(cancelAction);
		buttonP.add(btnCancel);

		cont.add(contP, BorderLayout.CENTER);
		cont.add(buttonP, BorderLayout.SOUTH);

		// Size, position and close behaviour are set before setVisible, because on a modal dialog
		// setVisible(true) blocks until the dialog closes. The constructor therefore does not
		// return until the dialog closes.
		this.setSize(400, 200);
		this.setLocationRelativeTo(IceBoxApp.getAAppFrame());
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setModal(true);
		this.setVisible(true);
	}
}
