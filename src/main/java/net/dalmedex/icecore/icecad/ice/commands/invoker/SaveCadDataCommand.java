/*
 * Asks the CAD side to save to the named file and returns the success flag it reports under "S".
 * Like the load command, it extends AbstractCommandInvoker directly and turns a proxyDestroyed
 * call into a recoverable exception through IceExceptionHandler.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icecore.icecad.ice.exception.IceCadRecoverableException;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SaveCadDataCommand extends AbstractCommandInvoker {

	private static String TYPE = "SAVECAD";
	
	private static final String FILENAME = "F";
	
	private static final String SUCCESS = "S";
	
	SaveCadDataCommand() { }
	
	/**
	 * A failed invoke propagates as CommandInvokeException, while a false return means the CAD
	 * side answered but reported no success.
	 */
	public boolean save(String filename) throws CommandInvokeException {
		MessageData inputMessageData = new MessageData();
		inputMessageData.putString(FILENAME, filename);
		
		MessageData responseMessageData = getProxy().invoke(inputMessageData);
		return responseMessageData.getBoolean(SUCCESS);
	}
	
	@Override
	public String getType() {
		return TYPE;
	}
	
	@Override
	public void proxyDestroyed() {
		IceExceptionHandler.handleRecoverableException("ICEcad .NET called proxy destroy", new IceCadRecoverableException());
	}
}
