/*
 * Handles the command-ended message by running executeIceCadCommandRunner on the CommandModule
 * instance for the app's solution. Because it extends the event-deferring base, model events
 * raised by the runner are collected and fired once after it returns. Both invoke and doInvoke are
 * synchronized on the same instance.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.icecad.ice.exception.IceCadTransactionException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

public class CadCommandEndedIceCadCommand extends AbstractFireModelEventsIceCadCommand {

	private static final Logger LOG = Logger.getLogger(CadCommandEndedIceCadCommand.class);
	
  public CadCommandEndedIceCadCommand(IceCadIceApp iceCadIceApp) {
    super(iceCadIceApp);
  }

  @Override
  public synchronized void doInvoke(MessageData dataSent, MessageData returnData) throws IceCadTransactionException {
    LOG.info("running icecad ended command");
    CommandModule.getInstance(getIceCadIceApp().getSolution()).executeIceCadCommandRunner(getIceCadIceApp());
    LOG.info("icecad ended command complete");
  }

  @Override
  public String getType() {
    return MessageCreateableType.COMMAND_ENDED.toString();
  }
}
