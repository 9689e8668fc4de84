/*
 * Asks the CAD side to load the named file and returns the boolean it reports in the reply. Unlike
 * most commands here, it extends AbstractCommandInvoker directly. It overrides proxyDestroyed so
 * that this call is reported as a recoverable exception through IceExceptionHandler.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icecore.icecad.ice.exception.IceCadRecoverableException;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class LoadCadDataCommand extends AbstractCommandInvoker {

	private static String TYPE = "LOADCAD";
	
	private static final String FILENAME = "F";
	
	private static final String CONNECTED_KEY = "C";
	
	LoadCadDataCommand() { }
	
	public boolean load(String filename) throws CommandInvokeException {
		MessageData inputMessageData = new MessageData();
		inputMessageData.putString(FILENAME, filename);
		
		MessageData responseMessageData = getProxy().invoke(inputMessageData);
		// The result flag is read from the key named by CONNECTED_KEY. A failed invoke throws
		// before this line is reached.
		return responseMessageData.getBoolean(CONNECTED_KEY);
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
