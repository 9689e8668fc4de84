/*
 * Asks CAD to show a save dialog and returns the chosen file name. The title, default name,
 * extension and dialog name are sent under short keys. The reply carries either a CANCELLED
 * boolean or the file name under F. Invocation errors propagate to the caller, and a destroyed
 * proxy is reported as recoverable.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icecore.icecad.ice.exception.IceCadRecoverableException;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * This asks cad for a save location.  
 */
public class GetCadSaveLocation extends AbstractCommandInvoker {
	
	private static String TYPE = "GETCADSAVE";

	private static final String TITLE_KEY = "TITLE";
	private static final String DEFAULT_NAME_KEY = "NAME";
	private static final String EXTENSION_KEY = "EXT";
	private static final String DIALOG_NAME_KEY = "DIA_NAME";

	private static final String FILENAME_KEY = "F";
	private static final String CANCELLED_KEY = "CANCELLED";
	
	GetCadSaveLocation() {
		super();
	}

	public String get(String title, String defaultName, String extension, String dialogName) throws CommandInvokeException {
		MessageData md = new MessageData();
		md.putString(TITLE_KEY, title); 
		md.putString(DEFAULT_NAME_KEY, defaultName); 
		md.putString(EXTENSION_KEY, extension);
		md.putString(DIALOG_NAME_KEY, dialogName);
		
		MessageData result = getProxy().invoke(md);
		// Cancellation is signalled by the reply containing a CANCELLED boolean, and the caller
		// then gets null instead of a file name.
		if (result.containsBoolean(CANCELLED_KEY)) {
			return null;
		} else {
			return result.getString(FILENAME_KEY);
		}
	}
	
	public String getType() {
		return TYPE;
	}

	public void proxyDestroyed() {
		// cad withdrawing proxy to get save location, reported as recoverable
		IceExceptionHandler.handleRecoverableException("ICEcad .NET called proxy destroy", new IceCadRecoverableException());
	}

}
