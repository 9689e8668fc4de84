/*
 * Operation button whose preview puts the imported item's icon and the existing item's icon side
 * by side. The quoted replacement name sits under the first icon and the quoted current name under
 * the second. The four labels are created in buildImportObjectPanel and kept in fields, so
 * updateUIFields can swap icons and texts for another item without rebuilding the panel.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MultiImportDisplayButton extends UserOperationButton
{
	JLabel importedImage;
	JLabel existingImage;
	JLabel importedItemNextName;
	JLabel existingItemName;
	
	public MultiImportDisplayButton(ImportDialog importDialog, ImportObject importObject, String buttonText, String buttonDescription, ImportOperation importOperation)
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
		
		int margin = 10;
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		importedImage = new JLabel(getImportObject().getImageIcon());
		gbc.insets      = new Insets(0, margin, 0, margin);
		gbc.gridwidth = 1;
		gbc.gridx     = 0;
		gbc.gridy     = 0;
		gbc.fill      = GridBagConstraints.HORIZONTAL;
		gbc.anchor    = GridBagConstraints.CENTER;
		importPanel.add(importedImage, gbc);
		
		// The constraints from the first icon are reused with only gridx changed, since the layout
		// stores a copy on each add.
		existingImage = new JLabel(getImportObject().getExistingImage());
		gbc.insets      = new Insets(0, margin, 0, margin);
		gbc.gridwidth = 1;
		gbc.gridx     = 1;
		gbc.gridy     = 0;
		gbc.fill      = GridBagConstraints.HORIZONTAL;
		gbc.anchor    = GridBagConstraints.CENTER;
		importPanel.add(existingImage, gbc);
		
		// Fresh constraints leave fill at none and anchor at center, so each name sits centred
		// under its icon in row 1.
		gbc = new GridBagConstraints();
		
		importedItemNextName = new JLabel(getNextNameText());
		importedItemNextName.setFont(ImportDialog.DIALOG_FONT_SMALL);
		
		importedItemNextName.setForeground(ImportDialog.TEXT_COLOR_ICE_BLUE);
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(0, margin, 0, margin);
		
		importPanel.add(importedItemNextName, gbc);		
		
		gbc = new GridBagConstraints();
		
		existingItemName = new JLabel(getExistingNameText());
		existingItemName.setFont(ImportDialog.DIALOG_FONT_SMALL);
		
		existingItemName.setForeground(ImportDialog.TEXT_COLOR_ICE_BLUE);
		
		gbc.gridx  = 1;
		gbc.gridy  = 1;
		gbc.insets = new Insets(0, margin, 0, margin);
		
		importPanel.add(existingItemName, gbc);		
		
		return importPanel;
	}
	
	private String getExistingNameText()
	{
		String existingItemName = getImportObject().getName();
		
		// The char quote joins the String by concatenation, so a name Foo yields "Foo" and a null
		// name yields "null" in quotes.
		return '"'+existingItemName+'"';
	}
	
	private String getNextNameText()
	{
		return '"'+getImportObject().getNewNameOnConflict()+'"';
	}
	
	@Override
	protected void updateUIFields(ImportObject importObject)
	{
		importedImage.setIcon(importObject.getImageIcon());
		
		existingImage.setIcon(importObject.getExistingImage());
		
		importedItemNextName.setText(importObject.getNewNameOnConflict());
		
		existingItemName.setText(importObject.getName());
	}
}
