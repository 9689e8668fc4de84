/*
 * Shows a dialog for entering a file name pattern, a file extension and a target folder, with
 * Rename and Cancel buttons. The constructor builds, lays out, packs, centers and shows the dialog
 * in one pass. This class handles only Cancel, which disposes the dialog, and the browse button,
 * which fills the target folder from a folder chooser. Rename gets no listener here, so its action
 * comes from code that attaches one through getRenameButton and reads the three fields through
 * their getters.
 */
package net.dalmedex.icebox.catalogWizard.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.utilities.IceDialog;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public class AutoRenamePatternDialog extends IceDialog implements ActionListener {

	private static final long serialVersionUID = 6366521297722818298L;
	
	private JTextField patternText;
	private JTextField extensionText;
	private JTextField copyToText;
	private JButton renameButton;
	private JButton cancelButton;
	private JButton browseButton;
	
	public AutoRenamePatternDialog(String title) {
		this.setTitle(title);
		
		buildComponents();
		addComponents();
		
		this.setSize(128, 128);
		// pack sizes the window to its contents' preferred sizes. The dialog is centered next and
		// made visible last, so it appears complete.
		this.pack();
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}
	
	private void buildComponents() {
		patternText = new JTextField();
		patternText.setColumns(40);
		// The extension field starts as ".jpg". Its 4 columns are a preferred width, not a length
		// limit.
		extensionText = new JTextField(".jpg");
		extensionText.setColumns(4);
		copyToText = new JTextField();
		copyToText.setColumns(40);
		
		
		browseButton = new JButton("...");
		browseButton.addActionListener(this);
		
		renameButton = new JButton("Rename");
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
	}
	
	private void addComponents() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2, 2, 2));
		buttonPanel.add(renameButton);
		buttonPanel.add(cancelButton);
		
		JPanel eastPanel = new JPanel();
		eastPanel.setLayout(new BorderLayout());
		eastPanel.add(buttonPanel, BorderLayout.EAST);
		
		// The pattern row and the copy-to row are stacked in a two-row grid above the
		// right-aligned buttons.
		JPanel pattern = new JPanel();
		pattern.setLayout(new FlowLayout());
		pattern.add(new JLabel("Pattern"));
		pattern.add(patternText);
		pattern.add(new JLabel("Extension"));
		pattern.add(extensionText);
		
		JPanel copyTo = new JPanel();
		copyTo.setLayout(new FlowLayout());
		copyTo.add(new JLabel("Copy To"));
		copyTo.add(copyToText);
		copyTo.add(browseButton);
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1, 2, 2));
		panel.add(pattern);
		panel.add(copyTo);
		
		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
		this.add(eastPanel, BorderLayout.SOUTH);
		
	}

	public JTextField getPatternText() {
		return patternText;
	}

	/**
	 * Swapping in a new field here does not replace the one on screen, so text the user types goes
	 * to the old field.
	 */
	public void setPatternText(JTextField patternText) {
		this.patternText = patternText;
	}

	public JButton getRenameButton() {
		return renameButton;
	}

	public void setRenameButton(JButton renameButton) {
		this.renameButton = renameButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(JButton cancelButton) {
		this.cancelButton = cancelButton;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Event sources are compared by identity against the stored buttons.
		if (e.getSource() == cancelButton) {
			this.dispose();
		} else if (e.getSource() == browseButton) {
			File dir = WizardUtility.getDirectoryFromDialog(this);
			// When the chooser returns null, the field keeps its previous text.
			if (dir != null) {
				copyToText.setText(dir.getAbsolutePath());
			}
		}
	}

	public JTextField getExtensionText() {
		return extensionText;
	}

	public void setExtensionText(JTextField extensionText) {
		this.extensionText = extensionText;
	}

	public JTextField getCopyToText() {
		return copyToText;
	}

	public void setCopyToText(JTextField copyToText) {
		this.copyToText = copyToText;
	}
	

}
