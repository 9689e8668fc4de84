/*
 * Wraps a command and a console as a Runnable so the command can be passed to a thread or
 * executor. run executes the command against that console.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.iceconsole.IceConsole;

public class RunnableCommand implements Runnable
{
	private IceConsole iceConsole;

    private Command command;

    public static String version = "$Revision$";

    public RunnableCommand(IceConsole iceConsole, Command command)
    {
    	this.iceConsole = iceConsole;
        this.command = command;
    }
    
	public void run()
	{
        command.run(iceConsole);
    }
}
