/*
 * Supplies an item's label, name, icon and details, plus the existing item's icon and details and
 * the replacement name and details used on a conflict.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

import java.util.List;

import javax.swing.ImageIcon;

public interface ImportObject
{
	String     getDisplayText();
	String     getName();
	List<String> getDetails();
	ImageIcon getImageIcon();
	String     getNewNameOnConflict();
	
	ImageIcon    getExistingImage();
	List<String> getExistingDetails();
	List<String> getNewDetailsOnConflict();
}
