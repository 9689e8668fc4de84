/*
 * Common contract for the client and server ends: start and close the link and look up a command
 * invoker by class, along with whatever TweakerService requires.
 */
package com.dalmedex.icebox.engine3d.messaging;

import com.dalmedex.icebox.icecore.tweaker.TweakerService;

import net.dalmedex.icecore.namedpipe.messaging.CommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;

public interface RemoteConnection extends TweakerService
{
	public void start() throws MessageException;
	
	public void close();
	
	public <CmdClass extends CommandInvoker> CmdClass getCommand(Class<CmdClass> commandClass);
}
