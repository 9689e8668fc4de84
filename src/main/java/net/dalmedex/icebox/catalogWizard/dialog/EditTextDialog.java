/*
 * Shows a dialog with a read-only copy of an existing string beside an editable field that starts
 * with the same text, plus OK and Cancel buttons. The constructor stores the old string before
 * building the components, because buildComponents fills both fields from it. It then lays out,
 * packs, centers and shows the dialog. Only Cancel is handled here, by disposing the dialog. OK
 * has no listener in this class, so code using the dialog attaches one through getOkButton and
 * reads the edit through getNewText.
 */
package net.dalmedex.icebox.catalogWizard.dialog;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.utilities.IceDialog;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public class EditTextDialog extends IceDialog implements ActionListener {

	private static final long serialVersionUID = 8037460736964274802L;
	
	private JTextField oldText;
	private JTextField newText;
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Set from the constructor argument before any field is built.
	 */
	private String old = "";
	
	public EditTextDialog(String title, String oldString) {
		
		this.setTitle(title);
		this.old = oldString;
		
		buildComponents();
		addComponents();
		
		this.setSize(128, 128);
		this.pack();
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}
	
	private void buildComponents() {
		
		// The old value cannot be edited, so it stays as a reference while the user changes the
		// copy below.
		oldText = new JTextField(old);
		oldText.setColumns(30);
		oldText.setEditable(false);
		
		newText = new JTextField(old);
		newText.setColumns(30);
		
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		
		
	}
	
	private void addComponents() {
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2, 2, 2));
		// Cancel is added before OK, so it sits on the left in the one-row grid.
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);
		
		JPanel eastPanel = new JPanel();
		eastPanel.setLayout(new BorderLayout());
		eastPanel.add(buttonPanel, BorderLayout.EAST);
		
		
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new GridBagLayout());
		
		// Labels and fields alternate in this list and are passed with the value 2 to
		// addtoGridBagLayout.
		ArrayList list = new ArrayList();
		list.add(new JLabel("Old text"));
		list.add(oldText);
		list.add(new JLabel("New text"));
		list.add(newText);
		
		WizardUtility.addtoGridBagLayout(centerPanel, 2, list);
		
		
		this.setLayout(new BorderLayout());
		this.add(centerPanel, BorderLayout.CENTER);
		this.add(eastPanel, BorderLayout.SOUTH);
		
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton) {
			this.dispose();
		} 
		
	}

	public JTextField getNewText() {
		return newText;
	}

	/**
	 * Replacing the field here does not change the one shown, so the user's typing stays in the
	 * old field.
	 */
	public void setNewText(JTextField newText) {
		this.newText = newText;
	}

	public JButton getOkButton() {
		return okButton;
	}

	public void setOkButton(JButton okButton) {
		this.okButton = okButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(JButton cancelButton) {
		this.cancelButton = cancelButton;
	}

}
