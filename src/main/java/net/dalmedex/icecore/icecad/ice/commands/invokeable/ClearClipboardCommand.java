/*
 * Empties the application's clipboard when a CLEAR_CLIP message arrives. It reads nothing from the
 * request and writes nothing to the response.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class ClearClipboardCommand extends AbstractIceCadCommandInvokeable
{
	public ClearClipboardCommand(IceCadIceApp app)
	{
		super(app);
	}

	@Override
	public void invoke(MessageData request, MessageData response) throws Exception
	{
		getIceCadIceApp().getClipboard().clear();
	}

	@Override
	public String getType()
	{
		return MessageCreateableType.CLEAR_CLIP.toString();
	}

}
