/*
 * Base for commands that ICE sends to CAD over the named-pipe messaging layer. Its invoke wraps
 * the proxy call and routes a CommandInvokeException to handleInvocationError, which by default
 * reports a crash. A destroyed proxy is reported as a recoverable exception. The no-argument
 * constructor makes the invoker asynchronous.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icecore.icecad.ice.exception.IceCadRecoverableException;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public abstract class AbstractIceCadCommandInvoker extends AbstractCommandInvoker {

	public AbstractIceCadCommandInvoker() {
		this(true);
	}
	
	public AbstractIceCadCommandInvoker(boolean async) {
		super(async);		
	}

	protected MessageData invoke(MessageData data) {
		MessageData toReturn = null;
		try{
			toReturn = getProxy().invoke(data);
		}catch(CommandInvokeException e){
			handleInvocationError(e);			
		}
		// After a handled error this returns null.
		return toReturn;
	}
	
	/**
	 * Subclasses can override this to change how a failed call is reported.
	 */
	protected void handleInvocationError(CommandInvokeException e) {
		IceExceptionHandler.handleCrash("ICEcad command error", e);
	}
	
	public void proxyDestroyed() {
		// cad withdrawing proxy to invoke methods on ice, reported as recoverable
		IceExceptionHandler.handleRecoverableException("ICEcad .NET called proxy destroy", new IceCadRecoverableException());
	}

}
