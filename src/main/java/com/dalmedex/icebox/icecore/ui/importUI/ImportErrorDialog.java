/*
 * Shows a modal error box for one item whose import failed and reports which of three ways the
 * user chose to go on. The constructor stores the item before building the UI, since the message
 * text, icon and detail lines all read from it; buildUI stacks an alert row, an item row and a
 * button row. showDialog blocks in setVisible until a button listener stores its choice in result
 * and disposes the dialog, then returns that choice. Closing the window any other way leaves
 * result at its CANCEL default.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.dalmedex.icebox.utilities.Path;

public class ImportErrorDialog extends JDialog
{
	private ImportObject failedObject;
	/**
	 * Starts as CANCEL so a dialog closed from the title bar, where no listener runs, reports
	 * cancel.
	 */
	private ImportErrorResult result = ImportErrorResult.CANCEL;
	
	public ImportErrorDialog(Frame owner, ImportObject failedObject)
	{
		super(owner);
		// Modality makes setVisible in showDialog block until the dialog is disposed, so result is
		// read only after the user has acted.
		setModal(true);
		setTitle(failedObject.getDisplayText()+" Import Error");
		
		this.failedObject = failedObject;
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);		
		
		buildUI();
		
		setPreferredSize(new Dimension(500, 400));
		setLocationRelativeTo(owner);
	}
	
	/**
	 * Extra height is split by the row weights 0.3, 0.6 and 1, so of 190 spare pixels the info row
	 * gets about 30, the item row 60 and the button row 100.
	 */
	public void buildUI()
	{
		JPanel contentPanel = new JPanel();
		contentPanel.setBackground(Color.WHITE);
		
		contentPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		//Add the errorPanel
		JPanel errorPanel = buildInfoPanel();

		gbc.insets = new Insets(15,15,0,15);
		gbc.fill  = GridBagConstraints.BOTH;
		gbc.weighty = .3;
		contentPanel.add(errorPanel, gbc);
		
		//Build main import object panel
		JPanel importObjectPanel = buildImportPanel();
		
		// New constraints for each row, so the previous row's insets, fill and weight do not carry
		// over.
		gbc        = new GridBagConstraints(); 
		gbc.insets = new Insets(15,15,10,15);
		gbc.gridy  = 1;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = .6;

		contentPanel.add(importObjectPanel, gbc);
		
		//Build button panel
		JPanel buttonPanel = buildButtonPanel();
		
		gbc             = new GridBagConstraints(); 
		gbc.insets      = new Insets(0, 15, 10, 15);
		gbc.gridy       = 2;
		
		// Only vertical fill with a bottom-right anchor keeps the buttons at natural width against
		// the right edge.
		gbc.anchor      = GridBagConstraints.LAST_LINE_END;
		gbc.fill        = GridBagConstraints.VERTICAL;
		gbc.weighty     = 1;

		contentPanel.add(buttonPanel, gbc);
		
		add(contentPanel);
		
		pack();
	}
	
	private JPanel buildInfoPanel()
	{
		JPanel infoPanel = new JPanel();
		infoPanel.setBackground(Color.WHITE);
		
		infoPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		JLabel warningIconLabel = new JLabel(new ImageIcon(Path.ICE_2D_ICONS + Path.SLASH + "dialog_alert.png"));
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10,10,10,10);
		infoPanel.add(warningIconLabel, gbc);	
		
		// Read-only area holding the three-line message from buildInfoString, placed in column 1
		// to the right of the icon.
		JTextArea infoTextArea = new JTextArea(buildInfoString());
		infoTextArea.setEditable(false);
		
		infoTextArea.setWrapStyleWord(true);
		
		infoTextArea.setOpaque(true);
		infoTextArea.setBackground(Color.WHITE);
		infoTextArea.setFont(ImportDialog.DIALOG_FONT_SMALL);
		
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		
		infoPanel.add(infoTextArea, gbc);
		
		return infoPanel;
	}
	
	/**
	 * The display text appears in the first two lines, so a display text of Image gives a first
	 * line ending "following Image." and a second starting "The Image may be".
	 */
	private String buildInfoString()
	{
		StringBuilder sb = new StringBuilder();
	
		sb.append("ICE encountered an error while importing the following "+failedObject.getDisplayText()+".\n");
		sb.append("The "+failedObject.getDisplayText()+" may be missing, corrupt, or not readable.\n");
		sb.append("Contact support@helpdesk.example for more information.");
		
		return sb.toString();
	}
	
	/**
	 * Icon column weight 0.2 and details column weight 0.8 split spare width 1:4, so 100 extra
	 * pixels go 20 to the icon and 80 to the details.
	 */
	private JPanel buildImportPanel()
	{
		JPanel importPanel = new JPanel();
		importPanel.setBackground(Color.WHITE);
		
		importPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		JLabel importImage = new JLabel(failedObject.getImageIcon());
		
		gbc.gridx = 0;
		gbc.weightx = .2;
		gbc.insets = new Insets(0, 0, 0, 15);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.LINE_START;
		importPanel.add(importImage, gbc);
		
		gbc = new GridBagConstraints();
		
		JPanel importObjectDetailsPanel = buildImportObjectDetailsPanel();
		
		gbc.gridx  = 1;
		gbc.weightx = .8;
		gbc.fill   = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		importPanel.add(importObjectDetailsPanel, gbc);
		
		return importPanel;
	}
	
	/**
	 * Adds one read-only, word-wrapped area per detail string, each in the next row; an empty list
	 * leaves the panel empty.
	 */
	private JPanel buildImportObjectDetailsPanel()
	{
		JPanel textPanel = new JPanel();
		textPanel.setBackground(Color.WHITE);
		
		textPanel.setLayout(new GridBagLayout());
		
		int rowIndex = 0;
		
		GridBagConstraints gbc = new GridBagConstraints(); 
		gbc.gridwidth = 1;
		gbc.gridx     = 0;
		gbc.gridy     = rowIndex;
		
		gbc.weightx   = 1;
		gbc.fill      = GridBagConstraints.HORIZONTAL;
		
		gbc.anchor    = GridBagConstraints.LINE_START;
		
		for(String detail : failedObject.getDetails())
		{
			JTextArea importItemInfoLabel = new JTextArea(detail);
			importItemInfoLabel.setEditable(false);
			
			importItemInfoLabel.setLineWrap(true);
			importItemInfoLabel.setWrapStyleWord(true);
			
			importItemInfoLabel.setOpaque(true);
			importItemInfoLabel.setBackground(Color.WHITE);
			importItemInfoLabel.setFont(ImportDialog.DIALOG_FONT_SMALL);
			
			textPanel.add(importItemInfoLabel, gbc);
			
			rowIndex++;
			
			// The same constraints object is reused because the layout keeps its own copy on each
			// add, so only gridy needs to change.
			gbc.gridy = rowIndex;
		}		
		
		return textPanel;
	}
	
	/**
	 * Each button writes its choice into result before dispose, so the value is in place when
	 * showDialog resumes.
	 */
	private JPanel buildButtonPanel()
	{
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.WHITE);
		
		buttonPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.anchor = GridBagConstraints.LAST_LINE_END;
		
		JButton testLaterButton = new JButton("Try Again"); 
		testLaterButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				result = ImportErrorResult.TRY_AGAIN;
				
				dispose();  
			}
		});
		buttonPanel.add(testLaterButton, gbc);
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 5, 5, 5);
		// gridy 0 with the default relative gridx puts Skip, and later Cancel, in the same row to
		// the right of the previous button.
		gbc.gridwidth = 1;
		gbc.gridy = 0;
		
		gbc.anchor = GridBagConstraints.LAST_LINE_END;
		
		JButton skipButton = new JButton("Skip"); 
		skipButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				result = ImportErrorResult.SKIP;
				
				dispose();  
			}
		});
		buttonPanel.add(skipButton, gbc);
		

		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.gridwidth = 1;
		gbc.gridy = 0;
		
		gbc.anchor = GridBagConstraints.LAST_LINE_END;
		
		JButton cancelButton = new JButton("Cancel"); 
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				result = ImportErrorResult.CANCEL;
				
				dispose();  
			}
		});
		buttonPanel.add(cancelButton, gbc);
		
		return buttonPanel;
	}		
	
	/**
	 * Returns only after the dialog is disposed, because the modal setVisible call blocks until
	 * then.
	 */
	public ImportErrorResult showDialog()
	{
		setVisible(true);
		
		return result;
	}
}
