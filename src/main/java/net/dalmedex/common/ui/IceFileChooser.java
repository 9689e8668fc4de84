package net.dalmedex.common.ui;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * ICE's file chooser. When a required file extension is set, a chosen file that lacks it gets
 * it appended.
 */
public class IceFileChooser extends JFileChooser
{
	private String requiredFileExtension = null;

	public IceFileChooser()
	{
		super();
	}

	public IceFileChooser(File currentDirectory)
	{
		super(currentDirectory);
	}

	public IceFileChooser(String currentDirectoryPath)
	{
		super(currentDirectoryPath);
	}

	/**
	 * @param extension the extension with its dot, e.g. ".ilb"; null for none.
	 */
	public void setRequiredFileExtension(String extension)
	{
		if (extension != null && extension.length() > 0 && !extension.startsWith("."))
		{
			extension = "." + extension;
		}
		this.requiredFileExtension = extension;
	}

	@Override
	public File getSelectedFile()
	{
		File file = super.getSelectedFile();
		if (file != null && requiredFileExtension != null && requiredFileExtension.length() > 0 && !file.isDirectory()
				&& !file.getName().toLowerCase().endsWith(requiredFileExtension.toLowerCase()))
		{
			file = new File(file.getParentFile(), file.getName() + requiredFileExtension);
		}
		return file;
	}
}
