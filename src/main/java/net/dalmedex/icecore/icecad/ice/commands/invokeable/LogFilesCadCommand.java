/*
 * Message handler whose invoke leaves both the request and the response untouched. Receiving this
 * message therefore changes no state.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class LogFilesCadCommand extends AbstractIceCadCommandInvokeable {
    
    public LogFilesCadCommand(IceCadIceApp iceCadIce) {
        super(iceCadIce);
    }

    @Override
    public void invoke(MessageData request, MessageData response) throws Exception {
    }

    @Override
    public String getType() {
        return null;
    }

}
