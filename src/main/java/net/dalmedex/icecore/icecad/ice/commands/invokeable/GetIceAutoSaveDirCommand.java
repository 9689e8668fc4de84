/*
 * Answers a request with the auto-save directory name, which it reads from a static field of
 * AutoSave and puts under the DIR key.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icelib.filehandling.AutoSave;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GetIceAutoSaveDirCommand extends AbstractIceCadCommandInvokeable
{
	private static final String AUTO_SAVE_DIR_KEY = "DIR";
	public GetIceAutoSaveDirCommand(IceCadIceApp app)
	{
		super(app);
	}

	@Override
	public void invoke(MessageData request, MessageData response) throws Exception
	{
		// The request is ignored, and the reply carries whatever the static field holds at the
		// moment of the call.
		response.putString(AUTO_SAVE_DIR_KEY, AutoSave.autoSaveDirName); 
	}

	@Override
	public String getType()
	{
		return MessageCreateableType.AUTO_SAVE_DIR.toString();
	}

}
