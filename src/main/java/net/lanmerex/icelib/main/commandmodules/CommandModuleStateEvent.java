/*
 * Carries a command module state change: COMMAND_STARTED or COMMAND_FINISHED, the command involved
 * and, for finishes, whether it succeeded.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.EventObject;

public class CommandModuleStateEvent extends EventObject
{
	public static final int COMMAND_FINISHED = 0;
	public static final int COMMAND_STARTED = 1;

	public int state;
	public Command currentCommand;
	/**
	 * Stays false unless the four-argument constructor is used.
	 */
	public boolean result = false;

    public CommandModuleStateEvent(Object source)
    {
        super(source);
    }

	public CommandModuleStateEvent(Object source, int state, Command currentCommand)
	{
		super(source);
		this.state = state;
		this.currentCommand = currentCommand;
		this.result = false;
	}
	public CommandModuleStateEvent(Object source, int state, Command currentCommand, boolean result)
	{
		super(source);
		this.state = state;
		this.currentCommand = currentCommand;
		this.result = result;
	}


}
