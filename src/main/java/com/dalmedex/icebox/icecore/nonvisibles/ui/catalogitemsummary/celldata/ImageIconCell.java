/*
 * Table cell that holds an attribute's image as two labels: the full-size icon and a 50 by 50 copy
 * that the table renderer draws.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata;

import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ImageIconCell extends CatalogItemAttributeCell
{
	private JLabel iconLabel;
	private JLabel scaledIcon;
	
	public ImageIconCell(String attributeID, CustomizableCatalogItem cellOwner, ImageIcon image)
	{
		super(attributeID, cellOwner);
		
		ImageIcon validIcon = image;
		// A null image gives two empty labels, so getLabelIconForTable never returns null.
		if(image == null)
		{
			iconLabel = new JLabel();
			scaledIcon = new JLabel();
		}
		else
		{
			iconLabel = new JLabel(validIcon);
			// Scales to exactly 50 by 50, ignoring aspect ratio; a 100 by 40 image is stretched to
			// a square.
			Image scaledImage = validIcon.getImage().getScaledInstance(50, 50, java.awt.Image.SCALE_SMOOTH);
			ImageIcon newImageIcon = new ImageIcon(scaledImage);
			scaledIcon = new JLabel(newImageIcon);
		}
	}
	
	public JLabel getLabelIcon()
	{
		return iconLabel;
	}
	
	public JLabel getLabelIconForTable()
	{
		return scaledIcon;
	}

	@Override
	public int compareTo(PaintableTableCell arg0)
	{
		// Orders by toString text, which this class does not override.
		return toString().compareTo(arg0.toString());
	}
}
