/*
 * Base for ICEcad-invoked commands that defer model events. invoke registers a fresh
 * IceCadFireModelEventsListener on the app's solution, turns event firing off and runs the
 * subclass's doInvoke. Afterwards it removes the listener and turns firing back on. If any of the
 * listener's three stage flags was set, it calls nestStart on the data model listener's node
 * container, and the solution then fires exactly those stages in one call. invoke is synchronized
 * on the instance.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

public abstract class AbstractFireModelEventsIceCadCommand extends AbstractIceCadCommandInvokeable {

	private static final Logger LOG = Logger.getLogger(CadCommandEndedIceCadCommand.class);
	
  public AbstractFireModelEventsIceCadCommand(IceCadIceApp iceCadIceApp) {
    super(iceCadIceApp);
  }

  @Override
  public synchronized void invoke(MessageData data, MessageData responseData) throws Exception {
    IceCadFireModelEventsListener iceCadFireModelEventsListener = new IceCadFireModelEventsListener();
    Solution solution = getIceCadIceApp().getSolution();
    // collect model events while the command runs and fire them once afterwards
    solution.addFireModelEventsListener(iceCadFireModelEventsListener);
    solution.setFireModelEventsEnabled(false);
    try {
      doInvoke(data, responseData);
    } finally {
      solution.removeFireModelEventsListener(iceCadFireModelEventsListener);
      solution.setFireModelEventsEnabled(true);
    }
    if (iceCadFireModelEventsListener.isFireStageOne() ||
        iceCadFireModelEventsListener.isRunReportStage() ||
        iceCadFireModelEventsListener.isFireStageTwo()) {
      LOG.info("ICEcad command caused model events to fire, running now...");
      getIceCadIceApp().getIceCadDataModelListener().getNodeContainer().nestStart();
      solution.fireModelEvents(iceCadFireModelEventsListener.isFireStageOne(), iceCadFireModelEventsListener.isRunReportStage(), iceCadFireModelEventsListener.isFireStageTwo());
      LOG.info("ICEcad model events to fired");
    }
  }

  protected abstract void doInvoke(MessageData dataRecived, MessageData responseData) throws Exception;

}
