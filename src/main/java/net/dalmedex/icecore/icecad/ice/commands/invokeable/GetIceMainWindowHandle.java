/*
 * Returns the application's main window handle to the requester as a long under the H key.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import com.sun.jna.Pointer;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GetIceMainWindowHandle extends AbstractIceCadCommandInvokeable
{
	private static final String HANDLE_KEY = "H";
	public GetIceMainWindowHandle(IceCadIceApp app)
	{
		super(app);
	}

	@Override
	public void invoke(MessageData request, MessageData response) throws Exception
	{
		// Pointer.nativeValue turns the JNA handle's pointer into its raw address, so the handle
		// can travel in the message as a plain long.
		response.putLong(HANDLE_KEY, Pointer.nativeValue(getIceCadIceApp().getIceBoxMainWindowHandle().getPointer()));  
	}

	@Override
	public String getType()
	{
		return MessageCreateableType.GET_ICE_MAIN_WINDOW_HANDLE.toString();
	}

}
