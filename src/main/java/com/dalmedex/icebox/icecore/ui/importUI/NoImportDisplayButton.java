/*
 * Operation button that shows an empty white panel instead of an item preview. Updating only
 * replaces the stored item, so nothing on screen changes when another item is passed in.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

import java.awt.Color;

import javax.swing.JPanel;

public class NoImportDisplayButton extends UserOperationButton
{
	private static final long serialVersionUID = 1L;

	public NoImportDisplayButton(ImportDialog importDialog, ImportObject importObject, String buttonText, String buttonDescription, ImportOperation importOperation)
	{
		super(importDialog, importObject, buttonText, buttonDescription, importOperation);
		
		buildButtonPanel();
	}
	
	@Override
	protected void updateUIFields(ImportObject importObject)
	{
		setImportObject(importObject);
	}

	@Override
	protected JPanel buildImportObjectPanel()
	{
		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);
		
		return panel;
	}
}
