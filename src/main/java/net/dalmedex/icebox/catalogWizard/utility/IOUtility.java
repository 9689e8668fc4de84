package net.dalmedex.icebox.catalogWizard.utility;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Helpers for loading image icons from file paths and renaming files.
 */

public class IOUtility
{
	public static ImageIcon createImageIcon(String path, String description, Class clazz)
	{
		Image img = (Toolkit.getDefaultToolkit().getImage(path));
		img.getWidth(null);
		img.getHeight(null);
		
		// Unlike Toolkit.getImage, ImageIcon(path) waits for loading to finish. A missing file
		// yields an icon without image data rather than an exception.
		Image newImage = new ImageIcon(path).getImage();
		return new ImageIcon(newImage);
	}
	
	/**
	 * renameTo reports failure by returning false, not by throwing. Whether it can move across
	 * file systems depends on the platform.
	 */
	public static boolean renameFile(String importFile, String newFile)
	{
		// Create new file with old file name
		File oldFile = new File(importFile);

		// Create a new file based upon the new file name
		File newUpdateFile = new File(newFile);
		
		//Determine a rename process
		return oldFile.renameTo(newUpdateFile);
	}
}
