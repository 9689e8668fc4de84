/*
 * Opens a quote on request from the CAD side. QuoteName must be present and non-empty. Each
 * IceQuoteAdapter from the plugin main-panel customizer is asked whether it accepts that name.
 * Every adapter that accepts is told to show the quote for the current Solution, so several
 * adapters may each show one.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;

/**
 * Command to open quotes via IceCAD calls.
 * 
 */
public class OpenQuoteCommand extends AbstractIceCadCommandInvokeable {

    public OpenQuoteCommand(IceCadIceApp iceCadIce) {
        super(iceCadIce);
    }

    @Override
    public void invoke(MessageData request, MessageData response) throws Exception {

        String quoteName = request.getString("QuoteName");

        // The check runs before any adapter is consulted, so a bad name causes no plugin calls.
        if (quoteName == null || quoteName.equals(""))
            throw new IllegalArgumentException("QuoteName should not be empty");

        for (IceQuoteAdapter adapter : PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters()) {
            if (adapter.shouldShowQuoteFromOpenCommand(quoteName)) {
                // The adapter receives only the Solution, not the quote name. The name serves only
                // to select which adapters act.
                adapter.showQuoteForOpenCommand(getIceCadIceApp().getSolution());
            }
        }
    }

    @Override
    public String getType() {
        return MessageCreateableType.OPEN_QUOTE.toString();
    }
}
