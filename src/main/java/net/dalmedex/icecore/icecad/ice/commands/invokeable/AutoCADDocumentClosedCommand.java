/*
 * Named-pipe handler that calls cadDocumentClosed on the IceCadIceApp. It reads nothing from the
 * message, writes nothing to the response, and reports its type as the toString value of
 * CAD_DOC_CLOSED.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class AutoCADDocumentClosedCommand extends AbstractIceCadCommandInvokeable {

  public AutoCADDocumentClosedCommand(IceCadIceApp iceCadIceApp) {
    super(iceCadIceApp);
  }

  public void invoke(MessageData dataSent, MessageData returnData) throws Exception {
    getIceCadIceApp().cadDocumentClosed();
  }

  @Override
  public String getType() {
    return MessageCreateableType.CAD_DOC_CLOSED.toString(); 
  }
}
