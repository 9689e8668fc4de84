/*
 * Builds a list of the quote entries that the plugin quote adapters offer and returns it as one
 * delimited string under QTE_LIST. In presentation mode, nothing at all is put in the response,
 * not even an empty list.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;

public class GetQuoteListCommand extends AbstractIceCadCommandInvokeable
{
	private static final String QUOTE_LIST_KEY = "QTE_LIST";
	private static final String QUOTE_SEPERATOR = "|";
	private static final String FIELD_SEPERATOR = ":";
	
	public GetQuoteListCommand(IceCadIceApp app)
	{
		super(app);
	}

	@Override
	public void invoke(MessageData request, MessageData response) throws Exception
	{
		StringBuffer manufacturerList = new StringBuffer();
		if(!IceBoxConfiguration.isPresentationICE())
		{
			// An adapter is listed only when both of its names are non-null, its quote action is
			// non-null, and that action is visible. Any other adapter is skipped without notice.
			for(IceQuoteAdapter quoteAdapter :  PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters())
			{
				String manufacturerQuoteShortName = quoteAdapter.getManufacturerQuoteShortName();
				String quoteMenuName = quoteAdapter.getQuoteMenuName();
				if(manufacturerQuoteShortName != null && quoteMenuName != null)
				{
					IceAction quoteAction = quoteAdapter.getQuoteAction();
					if(quoteAction != null)
					{
						if(quoteAction.isVisible())
						{
								addQuote(manufacturerList, quoteMenuName, manufacturerQuoteShortName);
						}
					}
				}
			}
			// When no adapter qualifies, the value sent is an empty string.
			response.putString(QUOTE_LIST_KEY, manufacturerList.toString());
		}
	}

	/**
	 * Appends one entry as shortName:menuName, with a | in front unless it is the first entry. For
	 * example, short names A and B with menu names QA and QB give A:QA|B:QB. Names are appended as
	 * they are, with no escaping of the separators.
	 */
	private void addQuote(StringBuffer manufacturerList, String quoteMenuName, String manufacturerQuoteShortName)
	{
		if(manufacturerList.length() > 0)
		{
			manufacturerList.append(QUOTE_SEPERATOR);
		}
		manufacturerList.append(manufacturerQuoteShortName);
		manufacturerList.append(FIELD_SEPERATOR);
		manufacturerList.append(quoteMenuName);
	}

	@Override
	public String getType()
	{
		return MessageCreateableType.LIST_QUOTES.toString();
	}

}
