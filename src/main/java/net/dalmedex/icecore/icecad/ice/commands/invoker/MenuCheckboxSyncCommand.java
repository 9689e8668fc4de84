/*
 * Tells the CAD side to set the menu checkbox identified by the given macro to checked or
 * unchecked. Failures are logged with the macro and not rethrown, so the caller gets no sign that
 * the sync failed.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

public class MenuCheckboxSyncCommand extends AbstractIceCadCommandInvoker {

	MenuCheckboxSyncCommand() {
		// This is the only constructor among these commands that passes an argument to the base
		// class.
		super(false);
	}
	
	private static final String TYPE = "MENU_CHECKBOX_SYNC";
	
	private static final String MACRO_KEY = "MACRO";
	
	private static final String CHECK_KEY = "C";

	private static final Logger LOG = Logger.getLogger(MenuCheckboxSyncCommand.class);
	
	public void sync(String macro, boolean check) {

		try {
			MessageData message = new MessageData();
			message.putString(MACRO_KEY, macro);
			message.putBoolean(CHECK_KEY, check);
			this.getProxy().invoke(message);
		} catch (CommandInvokeException e) {
			LOG.error("Error synching ICEcad menu checkbox item, macro=" + macro, e);
		}
		
	
	}
	
	
	@Override
	public String getType() {
		return TYPE;
	}

	

}
