/*
 * Forwards a CAD menu selection to the app's ICEcad popup menu. The macro string from the request
 * is logged and passed as-is to actionPerformed. Work happens in doInvoke, as required by
 * AbstractFireModelEventsIceCadCommand.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

public class MenuActionCadCommand extends AbstractFireModelEventsIceCadCommand {

    private static final String MACRO_KEY = "MACRO";
    private static final Logger LOG = Logger.getLogger(MenuActionCadCommand.class);

    public MenuActionCadCommand(IceCadIceApp iceCadIce) {
        super(iceCadIce);
    }

    @Override
    protected void doInvoke(MessageData request, MessageData response) throws Exception {
        String macro = request.getString(MACRO_KEY);

        // The macro is logged before dispatch, so the log records the request even if
        // actionPerformed throws.
        LOG.info("ICEcad menu item " + macro + " invoked");

        getIceCadIceApp().getIceCadPopupMenu().actionPerformed(macro);
    }

    @Override
    public String getType() {
        return MessageCreateableType.ICEMENU.toString();
    }
}
