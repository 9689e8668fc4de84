/*
 * Offers a dialog that renames every non-directory entry in a chosen folder by applying a set of
 * edits to each name. OK and Apply both run renameFiles, which reads all fields at the moment of
 * the click. It lists the folder through WizardUtility and, for each file, cuts the name to an
 * index range, deletes matches of the remove text, wraps the name in the add template and replaces
 * matches of the replace text, in that order. It then asks IOUtility to rename the file within the
 * same folder. OK then closes the dialog, while Apply leaves it open for another pass.
 */
package net.dalmedex.icebox.catalogWizard.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.lanmerex.utilities.IceDialog;
import net.dalmedex.icebox.catalogWizard.utility.IOUtility;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public class BatchFileRenameDialog extends IceDialog implements ActionListener {

	private static final long serialVersionUID = 281899478388156478L;
	
	private JTextField fileFolderText;
	private JButton browseButton;
	private JTextField copyToText;
	private JButton copyToButton;
	
	private JTextField removeText;
	private JTextField addText;
	
	private JRadioButton toUpperCaseButton;
	private JRadioButton toLowerCaseButton;
	
	private JTextField replaceBaseText;
	private JTextField replaceWithText;
	
	private JButton okButton;
	private JButton cancelButton;
	private JButton applyButton;
	
	private JTextField startIndexText;
	private JTextField endIndexText;
	
	/**
	 * A null path is shown as an empty folder field.
	 */
	public BatchFileRenameDialog(String folderPath) {
		this.setTitle("File Rename");
		
		if (folderPath == null) {
			folderPath = "";
		}
		
		buildComponents(folderPath);
		addComponents();
		
		this.setSize(128, 128);
		this.pack();
		this.setLocationRelativeTo(null);
		this.setVisible(true);
		
	}
	
	/**
	 * The index fields start empty. renameFiles reads empty as -1, meaning that bound is not set.
	 */
	private void buildComponents(String path) {
		
		fileFolderText = new JTextField(path);
		fileFolderText.setColumns(30);
		browseButton = new JButton("...");
		browseButton.addActionListener(this);
		
		removeText = new JTextField("");
		removeText.setColumns(30);
		addText = new JTextField("");
		addText.setColumns(30);
		
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		applyButton = new JButton("Apply");
		applyButton.addActionListener(this);
		
		startIndexText = new JTextField("");
		startIndexText.setColumns(4);
		endIndexText = new JTextField(""); 
		endIndexText.setColumns(4);
		
		replaceBaseText = new JTextField("");
		replaceBaseText.setColumns(15);
		replaceWithText = new JTextField("");
		replaceWithText.setColumns(15);
		
	}
	
	private void addComponents() {
		
		JPanel replaceBasePanel = new JPanel();
		replaceBasePanel.setLayout(new FlowLayout());
		replaceBasePanel.add(replaceBaseText);
		replaceBasePanel.add(new JLabel("with"));
		replaceBasePanel.add(replaceWithText);
		
		JPanel indexPanel = new JPanel();
		indexPanel.setLayout(new FlowLayout());
		indexPanel.add(new JLabel("Start"));
		indexPanel.add(startIndexText);
		indexPanel.add(new JLabel("End"));
		indexPanel.add(endIndexText);
		
		JPanel fileFolderPanel = new JPanel();
		fileFolderPanel.setLayout(new FlowLayout());
		fileFolderPanel.add(new JLabel("File Root Folder"));
		fileFolderPanel.add(fileFolderText);
		fileFolderPanel.add(browseButton);
		
		// Labels and their controls alternate in this list, four pairs in all. The list is passed
		// with the value 2 to addtoGridBagLayout.
		ArrayList list = new ArrayList();
		list.add(new JLabel("Add"));
		list.add(addText);
		list.add(new JLabel("Remove"));
		list.add(removeText);
		list.add(new JLabel("Remove by Index"));
		list.add(indexPanel);
		list.add(new JLabel("Replace"));
		list.add(replaceBasePanel);
		
		JPanel namingPanel = new JPanel();
		namingPanel.setLayout(new GridBagLayout());
		WizardUtility.addtoGridBagLayout(namingPanel, 2, list);
		
		JPanel buttonPanel = new JPanel();
		// A GridLayout with no arguments places all three buttons in one row of equal cells.
		buttonPanel.setLayout(new GridLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(applyButton);
		
		JPanel eastPanel = new JPanel();
		eastPanel.setLayout(new BorderLayout());
		eastPanel.add(buttonPanel, BorderLayout.EAST);
		
		this.setLayout(new BorderLayout());
		this.add(fileFolderPanel, BorderLayout.NORTH);
		this.add(namingPanel, BorderLayout.CENTER);
		this.add(eastPanel, BorderLayout.SOUTH);
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == browseButton) {
			File file = WizardUtility.getFileFromDialog(this);
			if (file != null) {
				// The chosen path is stored as is, and renameFiles treats this field as the folder
				// to list.
				fileFolderText.setText(file.getAbsolutePath());
			}
		} else if (e.getSource() == okButton) {
			// If renameFiles throws, for example on a non-numeric index, dispose is not reached
			// and the dialog stays open.
			renameFiles();
			this.dispose();
		} else if (e.getSource() == cancelButton) {
			this.dispose();
		} else if (e.getSource() == applyButton) {
			renameFiles();
		}
		
	}
	
	private void renameFiles() {
		System.out.println("Looking in: " + fileFolderText.getText());
		// Each listed entry is joined to this folder text with File.separator, so the entries are
		// treated as bare names inside the folder.
		ArrayList<String> files = WizardUtility.listFilesFromDirectory(fileFolderText.getText());
		System.out.println("Found files: " + files.size());
		
		String removeString = removeText.getText();
		String addString = addText.getText(); 
		String extension = "";
		
		String startIndex = "";
		
		// Empty index text becomes -1, the marker for an unset bound.
		if (startIndexText.getText().equals("")) {
			startIndex = "-1";
		} else {
			startIndex = startIndexText.getText();
		}
		
		String endIndex = "";
		
		if (endIndexText.getText().equals("")) {
			endIndex = "-1";
		} else {
			endIndex = endIndexText.getText();
		}
		
		
		
		
		// Both values are parsed before the loop. Text such as "a" or " 5" throws
		// NumberFormatException, and then no file is renamed.
		int indexStart = Integer.parseInt(startIndex);
		int indexEnd = Integer.parseInt(endIndex);
		
		String replaceText = replaceBaseText.getText();
		String replaceWithText = this.replaceWithText.getText();
		
		for (int i = 0; i < files.size(); i++) {
			String orignalFilename = files.get(i);
			File currentFile = new File(fileFolderText.getText() + File.separator + orignalFilename);
			// Directories are skipped. Only plain files get renamed.
			if (!currentFile.isDirectory()) {
				
				String filenameNoExtension = orignalFilename;
				
				// With both bounds set and end above start, the name keeps characters start to
				// end-1. For example, start 2 and end 6 on "AB1234.jpg" gives "1234". With only a
				// start, start 2 gives "1234.jpg". With only an end, or with end not above start,
				// the name is not cut. The cut applies to the whole name, extension included.
				if ((indexStart != -1) && (indexEnd != -1) && (indexEnd > indexStart)) {
					
					filenameNoExtension = filenameNoExtension.substring(indexStart, indexEnd);
						
				} else if ((indexStart != -1) && (indexEnd == -1)) {
					filenameNoExtension = filenameNoExtension.substring(indexStart);
				}
				
				
				// The remove text is a regular expression, so "-" on "AB-12.jpg" gives "AB12.jpg",
				// while "." matches every character. Text made only of spaces counts as empty and
				// is skipped.
				if (!removeString.trim().equals("")) {
					filenameNoExtension = filenameNoExtension.replaceAll(removeString, "");
				}
				if (!addString.trim().equals("")) {
					// Each * in the add text is replaced by the current name, so "new_*" on
					// "1234.jpg" gives "new_1234.jpg". Add text with no * replaces the name
					// entirely, giving every file that same name.
					filenameNoExtension = addString.replace("*", filenameNoExtension);
				}
				
				// The replace step also uses regular expressions. Unlike remove, spaces are not
				// trimmed here, and a $ or \ in the replacement text has special meaning to
				// replaceAll.
				if (!replaceText.equals("")) {
					filenameNoExtension = filenameNoExtension.replaceAll(replaceText, replaceWithText);
				}
				
				System.out.println(filenameNoExtension);
				// The old path uses the listed name and the new path uses the edited one, both in
				// the same folder, so files change name but not location.
				IOUtility.renameFile(fileFolderText.getText() + File.separator + 
						files.get(i),
						fileFolderText.getText() + File.separator +  filenameNoExtension);
					
			}
		}
		
	}

}
