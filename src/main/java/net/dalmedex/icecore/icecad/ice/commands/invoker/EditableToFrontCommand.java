package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

import org.apache.log4j.Logger;

/**
 * This brings the Editable ICEcad objects to the front of the drawing, so that 
 * they are not underneath other elements on the drawing.
 */
public class EditableToFrontCommand extends AbstractIceCadCommandInvoker {

	private static final String TYPE = "ED_TO_FRONT";

	private static final Logger LOG = Logger.getLogger(EditableToFrontCommand.class);

	EditableToFrontCommand() {
		super();
	}

	/**
	 * Failure is only logged as a warning. Callers never see an exception.
	 */
	public void invoke() {
		try {
			getProxy().invoke(null);
		}catch(CommandInvokeException ex) {
			LOG.warn("Error performing editable ICEcad objects to front", ex);
		}
	}

	public String getType() {
		return TYPE;
	}

}
