/*
 * Sends the startup settings to the CAD side: the temp file path under "T" and the legacy-save
 * flag under "LS". The reply is ignored, and an invoke failure reaches the caller as
 * CommandInvokeException.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class InitializeCommand extends AbstractIceCadCommandInvoker {

	private static final String TYPE = "INIT";
	
	private static final String TEMP_FILE_PATH_KEY = "T";
	
	private static final String LEGACY_SAVE_KEY = "LS";
	
	InitializeCommand() { }
	
	public void initialize(String tempFilePath, boolean legacySave) throws CommandInvokeException {
		MessageData data = new MessageData();
		data.putString(TEMP_FILE_PATH_KEY, tempFilePath);
		data.putBoolean(LEGACY_SAVE_KEY, legacySave);
		getProxy().invoke(data);
	}
	
	@Override
	public String getType() {
		return TYPE;
	}
	
}
