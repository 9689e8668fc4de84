/*
 * Sends the CLOSEICEDOC message to CAD with no data and lets a CommandInvokeException reach the
 * caller. It extends the generic invoker directly, so it lacks the ICEcad base's crash reporting,
 * yet it reports a destroyed proxy as recoverable in the same way.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icecore.icecad.ice.exception.IceCadRecoverableException;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

public class CloseIceCadDocumentCommand extends AbstractCommandInvoker {

	private static String TYPE = "CLOSEICEDOC";
	
	 CloseIceCadDocumentCommand() {
		super();
	}

	public String getType() {
		return TYPE;
	}
	
	public void close() throws CommandInvokeException {
		getProxy().invoke(null);
	}

	public void proxyDestroyed() {
		// cad withdrawing proxy to invoke methods on ice, reported as recoverable
		IceExceptionHandler.handleRecoverableException("ICEcad .NET called proxy destroy", new IceCadRecoverableException());
	}

}
