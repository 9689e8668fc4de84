/*
 * Starts a new solution: the current solution's modified flag is cleared first, then a new command
 * is built on the main panel and run through the command queue against the console.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import javax.xml.bind.annotation.XmlType;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.NewCommand;

/**
 * Opens a new solution.
 */
@XmlType(name = "NewFileAction")
public class NewFileAction extends AbstractAction
{
	public void execute()
	{
		IceBoxApp.getCurrentSolution().setIceFileModified(false);
		NewCommand newCmd = new NewCommand(IceBoxApp.getMainPanel());
		newCmd.executeFromCommandQueue(CommandModule.getIceConsole());
	}
}
