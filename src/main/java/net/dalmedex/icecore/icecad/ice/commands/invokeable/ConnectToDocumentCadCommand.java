/*
 * Connects the application to a CAD document named in the request by calling the application's
 * legacy connect method, and returns an empty response.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class ConnectToDocumentCadCommand extends AbstractIceCadCommandInvokeable
{
	public ConnectToDocumentCadCommand(IceCadIceApp app)
	{
		super(app);
	}

	@Override
	public void invoke(MessageData request, MessageData response) throws Exception
	{
		// Stays null when the request has no DOC string, so the connect call is still made, with
		// null as its argument.
		String doc = null;
		if (request.containsString("DOC"))
			doc = request.getString("DOC");
		getIceCadIceApp().connectToDocumentLegacy(doc);
	}

	@Override
	public String getType()
	{
		return MessageCreateableType.ICE_DOC_CONNECT.toString();
	}

}
