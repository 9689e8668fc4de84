/*
 * Named-pipe handler that calls cadDocumentConnected on the IceCadIceApp. It ignores the message
 * and leaves the response untouched, and it reports its type as the name() of CAD_DOC_CONNECTED.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class AutoCADDocumentConnectedCommand extends AbstractIceCadCommandInvokeable {

  public AutoCADDocumentConnectedCommand(IceCadIceApp iceCadIceApp) {
    super(iceCadIceApp);
  }

  public void invoke(MessageData dataSent, MessageData returnData) throws Exception {
    getIceCadIceApp().cadDocumentConnected();
  }

  @Override
  public String getType() {
    return MessageCreateableType.CAD_DOC_CONNECTED.name();
  }
}
