/*
 * Fills the application's popup menu from the shared root menu, then sends that menu back as
 * JAXB-marshalled XML text under the MENU_DATA key.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import net.lanmerex.menus.Menus;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenu;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GetCadMenuItemsCommand extends AbstractIceCadCommandInvokeable
{
	private static final String MENU_DATA_KEY = "MENU_DATA"; 
	public GetCadMenuItemsCommand(IceCadIceApp app)
	{
		super(app);
	}

	@Override
	public void invoke(MessageData request, MessageData response) throws Exception
	{
		IceCadPopupMenu menu = this.getIceCadIceApp().getIceCadPopupMenu(); 
		 
		// Fills the application's own menu object in place before it is marshalled, so the XML
		// reflects the entries the root menu holds at call time.
		Menus.getInstance().rootMenu.populateView(menu);
		
		// A new JAXB context bound to IceCadPopupMenu is created on every call, and the
		// marshaller's output is collected in memory and sent as one string.
		JAXBContext jc = JAXBContext.newInstance(IceCadPopupMenu.class);
		Marshaller m = jc.createMarshaller();
		StringWriter writer = new StringWriter();
		m.marshal(menu, writer);
		response.putString(MENU_DATA_KEY, writer.toString());
	}

	@Override
	public String getType()
	{
		return MessageCreateableType.GET_CAD_MENU.toString();
	}

}
