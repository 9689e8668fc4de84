/*
 * Handles a CAD selection message. It clears the solution's selection, calls handleSelection on
 * the app's selection container, resets the overlapping-entity list to an empty NoDuplicateVector,
 * and then runs a select command on the solution.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class CadSelectionCommandListener extends AbstractIceCadCommandInvokeable {

  public CadSelectionCommandListener(IceCadIceApp iceCadIceApp) {
    super(iceCadIceApp);
  }

  @Override
  public void invoke(MessageData dataSent, MessageData returnData) throws Exception {
    Solution iceSolution = getIceCadIceApp().getSolution();
    // Unselecting first means the previous selection does not carry over unless handleSelection
    // sets it again.
    iceSolution.unSelectAll();
    getIceCadIceApp().getSelectionContainer().handleSelection();
    iceSolution.setOverLappingEntities(new NoDuplicateVector<>());
    CommandModule.getInstance().executeSelectCommand(iceSolution, 5);
  }

  @Override
  public String getType() {
    return MessageCreateableType.CAD_SELECTION_COMMAND_LISTENER.toString();
  }
}
