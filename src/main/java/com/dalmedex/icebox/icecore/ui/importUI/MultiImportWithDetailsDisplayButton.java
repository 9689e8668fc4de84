/*
 * Operation button whose preview compares the existing item, in grid columns 0 and 1, with the
 * imported one, in columns 2 and 3. Each side has a title, a 50-pixel scaled icon, a name label
 * and a details panel of read-only wrapped areas, each trimmed to 300 characters. updateUIFields
 * swaps in another item, rewrites the name labels, empties and refills both details panels and
 * rescales both icons. The imported side's name and details come from getImportItemName and
 * getDetailsList, which subclasses override to choose what that column shows.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.dalmedex.icebox.utilities.ImageUtilities;

public class MultiImportWithDetailsDisplayButton extends UserOperationButton 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * trimText keeps texts up to this length and cuts longer ones to 297 characters plus an
	 * ellipsis, so 300 is never exceeded.
	 */
	private static final int DETAIL_MAX_CHRACTERS_LENGTH = 300;  //amount of characters to display max
	/**
	 * Passed as both width and height to ImageUtilities.getScaledImage in setLabelIcon.
	 */
	private static final int IMAGE_SIZE = 50;            //the imagesize to display in px
	
	private JLabel existingItemImage;
	private JLabel itemImage;
	
	private JLabel existingItemTitle;
	private JLabel existingItemSubtitle;
	
	private JLabel itemTitle;
	private JLabel itemSubtitle;
	
	private JPanel detailsPanel;
	private JPanel existingDetailsPanel;
	
	public MultiImportWithDetailsDisplayButton(ImportDialog importDialog, ImportObject importObject, String buttonText, String buttonDescription, ImportOperation importOperation)
	{
		super(importDialog, importObject, buttonText, buttonDescription, importOperation);
		
		buildButtonPanel();
	}
	
	@Override
	protected void updateUIFields(ImportObject importObject)
	{
		// Stored first so each getImportObject call below reads the new item.
		setImportObject(importObject);
		
		//existing item
		existingItemSubtitle.setText("Current " + getImportObject().getDisplayText());
		
		existingItemSubtitle.setText(getImportObject().getName());
		
		// Emptied before refilling because populateDetailsPanel only adds areas starting at row 0
		// and would otherwise mix them with the old ones.
		existingDetailsPanel.removeAll();
		
		populateDetailsPanel(importObject.getExistingDetails(), existingDetailsPanel);
		
		//item
		itemSubtitle.setText("Current " + getImportObject().getDisplayText());
		
		itemSubtitle.setText(getImportItemName());
		
		detailsPanel.removeAll();
		
		// getDetailsList decides the list: conflict details here, the item's own details in the
		// replace subclass.
		populateDetailsPanel(getDetailsList(), detailsPanel);
			
		//set the icon
		setLabelIcon(existingItemImage, getImportObject().getExistingImage());
		setLabelIcon(itemImage, getImportObject().getImageIcon());
	}

	@Override
	protected JPanel buildImportObjectPanel()
	{
		JPanel importObjectPanel = new JPanel();
		importObjectPanel.setBackground(Color.WHITE);
		
		//the container for all parts
		importObjectPanel.setLayout(new GridBagLayout());
		
		// One constraints object is mutated between adds; the layout keeps a copy per add, so each
		// component keeps the values set before it was added.
		GridBagConstraints gbc = new GridBagConstraints();
		
		//head label for existing item -------------------------
		gbc.gridx = 0;
		gbc.gridy = 0;
		
		gbc.weightx = 1;
		gbc.weighty = 0;
		
		gbc.gridwidth = 2;
		
		// Left indent of 20 for the existing column; the icon in row 1 keeps it, while the name
		// label and details panel change it to 10 and 20 and add a bottom gap of 5.
		gbc.insets = new Insets(0,20,0,0);
		
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		existingItemTitle = new JLabel("Current " + getImportObject().getDisplayText());
		existingItemTitle.setPreferredSize(new Dimension(300,15));
		existingItemTitle.setFont(ImportDialog.DIALOG_FONT_SMALL);
		existingItemTitle.setForeground(ImportDialog.TEXT_COLOR_ICE_BLUE);
		
		importObjectPanel.add(existingItemTitle, gbc);
		//------------------------------------------------------
		
		gbc.gridy++;
		
		//existing image ---------------------------------------------
		gbc.gridwidth = 1;
		
		gbc.weightx = 0;
		
		existingItemImage = new JLabel();
		
		setLabelIcon(existingItemImage, getImportObject().getExistingImage());
		
		importObjectPanel.add(existingItemImage, gbc);
		
//------------------------------------------------------
		
		//existing subtitle
		gbc.gridx = 1;
		
		gbc.weightx = 1.0;
		
		gbc.insets.bottom = 5;
		gbc.insets.left   = 10;
		
		existingItemSubtitle = new JLabel(getImportObject().getName());
		existingItemSubtitle.setFont(ImportDialog.DIALOG_FONT_SMALL);
		
		importObjectPanel.add(existingItemSubtitle, gbc);
		
		gbc.gridy++;
		gbc.gridx = 0;
		//-----------------------
		
		//existing details panel --------------------------------
		gbc.weighty = 1;
		
		gbc.gridwidth = 2;
		
		gbc.insets.left = 20;
		gbc.fill        = GridBagConstraints.BOTH;
		
		existingDetailsPanel = new JPanel();
		existingDetailsPanel.setBackground(Color.WHITE);
		
		populateDetailsPanel(getImportObject().getExistingDetails(), existingDetailsPanel);
		
		importObjectPanel.add(existingDetailsPanel, gbc);
		//--------------------------------
				
		//head label for item -------------------------
		gbc.gridx = 2;
		gbc.gridy = 0;
		
		gbc.weighty = 0;
		
		gbc.gridwidth = 2;
		
		// A new Insets replaces the one edited above, dropping the existing column's bottom gap of
		// 5 and left indent of 20.
		gbc.insets = new Insets(0,0,0,0);
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		itemTitle = new JLabel("Imported " + getImportObject().getDisplayText());
		itemTitle.setPreferredSize(new Dimension(300,15));
		itemTitle.setFont(ImportDialog.DIALOG_FONT_SMALL);
		itemTitle.setForeground(ImportDialog.TEXT_COLOR_ICE_BLUE);
		
		importObjectPanel.add(itemTitle, gbc);
		//------------------------------------------------------
		
		gbc.gridy++;
		
		//image ---------------------------------------------
		gbc.gridwidth = 1;
		
		gbc.weightx = 0;
		
		itemImage = new JLabel();
		
		setLabelIcon(itemImage, getImportObject().getImageIcon());
		
		importObjectPanel.add(itemImage, gbc);
//		------------------------------------------------------
		
		//subtitle
		gbc.gridx = 3;
		
		gbc.weightx = 1;
		
		gbc.insets.bottom = 5;
		gbc.insets.left   = 10;
		
		itemSubtitle = new JLabel(getImportItemName());
		itemSubtitle.setFont(ImportDialog.DIALOG_FONT_SMALL);

		importObjectPanel.add(itemSubtitle, gbc);
		
		gbc.gridy++;
		gbc.gridx = 2;
		//-----------------------
		
		//details panel --------------------------------
		gbc.weighty = 1;
		
		gbc.gridwidth = 2;
		
		gbc.insets.left = 0;
		gbc.fill        = GridBagConstraints.BOTH;
		
		detailsPanel = new JPanel();
		detailsPanel.setBackground(Color.WHITE);
		
		populateDetailsPanel(getDetailsList(), detailsPanel);
		
		importObjectPanel.add(detailsPanel, gbc);
		//--------------------------------
		
		return importObjectPanel;
	}
	
	protected String getImportItemName() {
		return getImportObject().getNewNameOnConflict();
	}

	/**
	 * Null stays null. A 350-character text becomes its first 297 characters plus "...", 300 in
	 * all, while a text of exactly 300 is kept whole.
	 */
	protected String trimText(String text) {
		String trimmed = null;
		
		if (null != text) {
			if (MultiImportWithDetailsDisplayButton.DETAIL_MAX_CHRACTERS_LENGTH >= text.length()) {
				trimmed = text;
			} else {
				trimmed = text.substring(0, MultiImportWithDetailsDisplayButton.DETAIL_MAX_CHRACTERS_LENGTH - 3) + "...";
			}
		}
		return trimmed;
	}
	
	protected List<String> getDetailsList(){
		return getImportObject().getNewDetailsOnConflict();
	}

	/**
	 * Sets a fresh layout, then adds one area per detail in successive rows, each with weight 1 so
	 * rows share spare height equally; a null list throws NullPointerException in the loop.
	 */
	private void populateDetailsPanel(List<String> details, JPanel panel) {
		panel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		
		gbc.weightx = 1;
		gbc.weighty = 1;
		
		gbc.insets = new Insets(0,0,5,0);
		
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.fill = GridBagConstraints.BOTH;
		
		for (String d : details) {
			JTextArea detail = new JTextArea(trimText(d));
			detail.setMinimumSize(new Dimension(100,15));
	
			detail.setEditable(false);
			
			detail.setLineWrap(true);
			detail.setWrapStyleWord(true);
			
			detail.setOpaque(true);
			detail.setBackground(Color.WHITE);
			detail.setFont(ImportDialog.DIALOG_FONT_SMALL);
			
			panel.add(detail, gbc);
			
			gbc.gridy++;
		}
		
	}
	
	/**
	 * A null icon or an icon without an image clears the label; otherwise the image is scaled to
	 * IMAGE_SIZE square and wrapped in a new ImageIcon.
	 */
	private void setLabelIcon(JLabel imageLabel, ImageIcon imageIcon) {
		ImageIcon scaledIcon = null;
		
		if (null != imageIcon) {
			Image srcImage = imageIcon.getImage();

			if (null != srcImage) {
				scaledIcon = new ImageIcon(ImageUtilities.getScaledImage(srcImage,
						MultiImportWithDetailsDisplayButton.IMAGE_SIZE, MultiImportWithDetailsDisplayButton.IMAGE_SIZE));
			}
		}
		
		imageLabel.setIcon(scaledIcon);
	}
}
