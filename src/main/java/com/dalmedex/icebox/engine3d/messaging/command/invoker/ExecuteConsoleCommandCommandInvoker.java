package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

/**
 * Would execute a Unigine console command on the client. It is not implemented.
 */
public class ExecuteConsoleCommandCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private final static String TYPE = "EXEC_CON";

	public ExecuteConsoleCommandCommandInvoker(RemoteSceneGraphTransmitter transmitter)
	{
		super(transmitter, false, TYPE);
	}
	
    /**
     * The command argument is ignored and nothing is sent.
     */
    public void executeConsoleCommand(String command) {
    }

}
