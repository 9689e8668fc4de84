/*
 * Operation button whose preview shows the imported item's icon at the left and its detail lines
 * stacked in a column to the right. The text areas made during the build are kept in
 * importDetails, so updateUIFields rewrites their text in place instead of rebuilding the panel.
 * Their count is fixed by the item present when the panel was built.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SingleImportDisplayButton extends UserOperationButton
{
	JLabel importImage;
	
	/**
	 * Filled in row order by buildImportObjectDetailsPanel; index i holds the area for detail i of
	 * the item shown at build time.
	 */
	List<JTextArea> importDetails = new ArrayList<>();
	
	public SingleImportDisplayButton(ImportDialog importDialog, ImportObject importObject, String buttonText, String buttonDescription, ImportOperation importOperation)
	{
		super(importDialog, importObject, buttonText, buttonDescription, importOperation);
		
		buildButtonPanel();
	}
	
	@Override
	protected JPanel buildImportObjectPanel()
	{
		JPanel importPanel = new JPanel();
		importPanel.setBackground(Color.WHITE);
		
		importPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		importImage = new JLabel(getImportObject().getImageIcon());
		gbc.insets      = new Insets(0, 15, 0, 15);
		gbc.gridwidth = 1;
		gbc.gridx     = 0;
		gbc.gridy     = 0;
		// The icon fills vertically at the left, while the details panel beside it takes all spare
		// width through its weightx of 1.
		gbc.weighty   = .5;

		gbc.anchor    = GridBagConstraints.LINE_START;
		gbc.fill      = GridBagConstraints.VERTICAL;
		
		importPanel.add(importImage, gbc);
		
		gbc = new GridBagConstraints();
		
		JPanel importObjectDetailsPanel = buildImportObjectDetailsPanel();
		
		gbc.gridwidth = 1;
		gbc.weightx   = 1;
		gbc.gridx     = 1;
		gbc.gridy     = 0;
		
		gbc.weighty   = .5;
		gbc.anchor    = GridBagConstraints.CENTER;
		gbc.fill      = GridBagConstraints.HORIZONTAL;
		
		importPanel.add(importObjectDetailsPanel, gbc);
		
		return importPanel;
	}
	
	/**
	 * Each call appends new areas to importDetails, so a second call would add to the list rather
	 * than replace it.
	 */
	protected JPanel buildImportObjectDetailsPanel()
	{
		JPanel textPanel = new JPanel();
		textPanel.setBackground(Color.WHITE);
		
		textPanel.setLayout(new GridBagLayout());
		
		int rowIndex = 0;
		
		GridBagConstraints gbc = new GridBagConstraints(); 
		gbc.gridwidth = 1;
		gbc.weightx   = 1;
		gbc.gridx     = 0;
		gbc.gridy     = rowIndex;
		
		gbc.fill      = GridBagConstraints.HORIZONTAL;
		gbc.anchor    = GridBagConstraints.LINE_START;
		
		for(String detail : getImportObject().getDetails())
		{
			JTextArea importItemInfoLabel = new JTextArea(detail);
			importItemInfoLabel.setMinimumSize(new Dimension(100,15));
			importItemInfoLabel.setSize(new Dimension(400,15));
			importItemInfoLabel.setEditable(false);
			
			importItemInfoLabel.setLineWrap(true);
			importItemInfoLabel.setWrapStyleWord(true);
			
			importItemInfoLabel.setOpaque(true);
			importItemInfoLabel.setBackground(Color.WHITE);
			importItemInfoLabel.setFont(ImportDialog.DIALOG_FONT_SMALL);
			
			importDetails.add(importItemInfoLabel);
			
			textPanel.add(importItemInfoLabel, gbc);
			
			rowIndex++;
			
			gbc.gridy = rowIndex;
		}		
		
		return textPanel;
	}
	
	@Override
	protected void updateUIFields(ImportObject importObject)
	{
		setImportObject(importObject);
		
		importImage.setIcon(importObject.getImageIcon());
		
		int detailIndex = 0;
		
		// Only the areas built at construction are updated. Details beyond them are not shown,
		// and any surplus areas are cleared.
		for(String detailString : importObject.getDetails())
		{
			if(detailIndex >= importDetails.size())
				break;
			
			JTextArea detail = importDetails.get(detailIndex);
			
			detail.setText(detailString);
			
			detailIndex++;
		}
		
		// Continues from where the first loop stopped: with 3 areas and a 1-detail item, areas 1
		// and 2 are blanked; with 5 details detailIndex is already 3 and nothing runs.
		for(; detailIndex < importDetails.size(); detailIndex++)
			importDetails.get(detailIndex).setText("");
	}
}
