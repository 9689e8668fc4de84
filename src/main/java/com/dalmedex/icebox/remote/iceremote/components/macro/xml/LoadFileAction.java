/*
 * Opens the file named by the file attribute by building an open command for it and running that
 * command through the command queue against the console.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import java.io.File;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;

/**
 * Opens a file. Contains one attribute, file, to tell the server where the
 * file is.
 */
@XmlType(name = "LoadFileAction")
public class LoadFileAction extends AbstractAction
{
	private String file;

	public void execute()
	{
		// Clears the current solution's modified flag before the open command is built, so the
		// command sees that solution as unmodified.
		IceBoxApp.getCurrentSolution().setIceFileModified(false);
		OpenCommand cmd = new OpenCommand(IceBoxApp.getMainPanel(), IceBoxApp.getAAppFrame(), new File(file), false, null, false, true);
		cmd.executeFromCommandQueue(CommandModule.getIceConsole());
	}

	@XmlAttribute(name = "file")
	public String getFile()
	{
		return file;
	}

	public void setFile(String file)
	{
		this.file = file;
	}
}
