/*
 * Lets a user choose a directory and renames each file beneath it to the upper-case form of its
 * name, within the same folder.
 */
package net.lanmerex.utilities;

import java.io.File;

import javax.swing.JFileChooser;

import net.dalmedex.common.ui.IceFileChooser;

public class FileRenamer {
	/**
	 * Recurses into subdirectories without renaming them; a directory that cannot be listed gives
	 * null and is skipped.
	 */
	public void renameFilesToUpperCase(File directory)
	{
		if(directory!=null)
		{
			String fileName;
			String parentDir;
			File[] children;
			if(directory.isDirectory())
			{
				children = directory.listFiles();
				if(children!=null)
				{
					for (int i = 0; i < children.length; i++) 
					{
						renameFilesToUpperCase( children[i]);
					}
				}
			}
			else
			{
				fileName = directory.getName();
				parentDir = directory.getParent();
				directory.renameTo(new File(parentDir, fileName.toUpperCase()));
			}
		}
	}
	
	/**
	 * A null selection makes the rename do nothing, but the message still appears.
	 */
	public static void main(String[] args) 
	{
		IceFileChooser iceFileChooser;
		File selectedDir; 
		FileRenamer fileRenamer;
		iceFileChooser = new IceFileChooser();
		iceFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		iceFileChooser.showOpenDialog(null);
		selectedDir = iceFileChooser.getSelectedFile();
		fileRenamer = new FileRenamer();
		fileRenamer.renameFilesToUpperCase(selectedDir);
		IceOptionPane.showMessageDialog(null, "Files have been renamed");
	}
}
