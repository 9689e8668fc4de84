/*
 * Asks CAD to connect to a drawing document, asynchronously as set by the constructor. connect()
 * sends no data and returns the boolean CAD reports under C, or false if the call fails.
 * connect(String) sends the document name when one is given and ignores the reply. Both methods
 * log failures instead of throwing them.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

/**
 * This connects to a cad document.  
 */
public class AutoCADDocumentConnectCommand extends
		AbstractIceCadCommandInvoker {

	private static final String TYPE = "CAD_DOC_CONNECT";

	private static final String CONNECTED_KEY = "C";
	public static final String DOC_NAME_TO_CONNECT_KEY = "DOC";

	private static final Logger LOG = Logger.getLogger(AutoCADDocumentConnectCommand.class);

	AutoCADDocumentConnectCommand() {
		super(true);
	}

	public boolean connect()  {
		boolean connected = false;
		try {
			connected = getProxy().invoke(null).getBoolean(CONNECTED_KEY);
		}catch(CommandInvokeException ex) {
			LOG.error("Error connecting to document", ex);
		}
		return connected;
	}
	
	public void connect(String docName)  {
		try {
			MessageData md = new MessageData();
			// A null or empty name leaves the message empty, so CAD receives no DOC key.
			if (docName != null && docName.length() > 0) {
				md.putString(DOC_NAME_TO_CONNECT_KEY, docName);
			}
			getProxy().invoke(md);
		}catch(CommandInvokeException ex) {
			LOG.error("Error connecting to document", ex);
		}
	}

	public String getType() {
		return TYPE;
	}

}
