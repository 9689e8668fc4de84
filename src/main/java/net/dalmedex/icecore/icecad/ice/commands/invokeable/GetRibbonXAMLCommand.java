/*
 * Builds the application's ribbon tab and returns it, marshalled by JAXB as XML text, under the
 * XAML key.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.icecad.ice.ribbon.IceCadRibbon;
import net.dalmedex.icecore.icecad.ice.ribbon.RibbonTab;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GetRibbonXAMLCommand extends AbstractIceCadCommandInvokeable
{
	public static final String XAML_KEY = "XAML";
	public GetRibbonXAMLCommand(IceCadIceApp app)
	{
		super(app);
	}

	@Override
	public void invoke(MessageData request, MessageData response) throws Exception
	{
		// buildIceCadRibbon is called on every request, using the application passed in here.
		RibbonTab ribbonTab = IceCadRibbon.buildIceCadRibbon(getIceCadIceApp());
		
		StringWriter writer = new StringWriter();
		
		// The JAXB context is created with RibbonTab as its only root class, so any other class in
		// the output must be reachable from RibbonTab.
		javax.xml.bind.JAXBContext context = JAXBContext.newInstance(RibbonTab.class);
		Marshaller marshaller = context.createMarshaller();
		marshaller.marshal(ribbonTab, writer);

		response.putString(XAML_KEY, writer.toString());

	}

	@Override
	public String getType()
	{
		return MessageCreateableType.GET_RIBBON_XAML.toString();
	}

}
