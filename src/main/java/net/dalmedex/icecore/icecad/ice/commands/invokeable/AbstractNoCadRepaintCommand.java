/*
 * Base for ICEcad-invoked commands that change the solution without notifying two of the app's
 * listeners. invoke detaches the app's data model listener and its command-module state listener,
 * runs doInvoke, then attaches both again.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icecore.icecad.ice.IceCadCommandModuleStateListener;
import net.dalmedex.icecore.icecad.ice.IceCadDataModelListener;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public abstract class AbstractNoCadRepaintCommand extends AbstractIceCadCommandInvokeable {
  public AbstractNoCadRepaintCommand(IceCadIceApp iceCadIceApp) {
    super(iceCadIceApp);
  }

  @Override
  public void invoke(MessageData data, MessageData responseData) throws Exception {
    Solution iceSolution = getIceCadIceApp().getSolution();
    IceCadDataModelListener iceCadDataModelListener = getIceCadIceApp().getIceCadDataModelListener();
    IceCadCommandModuleStateListener iceCadCommandModuleStateListener =
      getIceCadIceApp().getIceCadCommandModuleStateListener();
    // The flags record which removals completed, so the finally block re-adds only listeners that
    // were actually taken off. If the first removal throws, nothing is re-added.
    boolean removed = false;
    boolean commandListenerRemoved = false;
    try {
      iceSolution.removeDataModelListener(iceCadDataModelListener);
      removed = true;
      CommandModule.getInstance().removeCommandModuleStateListener(iceCadCommandModuleStateListener);
      commandListenerRemoved = true;
      doInvoke(iceSolution, data, responseData);
    } finally {
      if (removed) {
        iceSolution.addDataModelListener(iceCadDataModelListener);
      }
      if (commandListenerRemoved) {
        CommandModule.getInstance().addComandModuleStateListener(iceCadCommandModuleStateListener);
      }
    }
  }

  protected abstract void doInvoke(Solution iceSolution, MessageData data, MessageData responseData);
}
