/*
 * Tells the application that the CAD document has been destroyed when a CAD_DOC_DESTROYED message
 * arrives. It reads no request data and returns an empty response.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadDocumentDestroyed extends AbstractIceCadCommandInvokeable
{
	public IceCadDocumentDestroyed(IceCadIceApp app)
	{
		super(app);
	}

	@Override
	public void invoke(MessageData request, MessageData response) throws Exception
	{
		getIceCadIceApp().cadDocumentDestroyed();
	}

	@Override
	public String getType()
	{
		return MessageCreateableType.CAD_DOC_DESTROYED.toString();
	}

}
