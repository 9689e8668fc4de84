/*
 * Redoes the last undone command on a Solution. AbstractNoCadRepaintCommand supplies the Solution
 * to doInvoke. The CommandModule instance for that Solution performs the redo. The request and
 * response are not used.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class RedoCADCommand extends AbstractNoCadRepaintCommand {

    public RedoCADCommand(IceCadIceApp iceCadIce) {
        super(iceCadIce);
    }
    
    @Override
    public void doInvoke(Solution solution, MessageData request, MessageData response) {
        // The module is looked up per Solution, so the redo applies to the Solution passed in
        // rather than to a global one.
        CommandModule iceCM = CommandModule.getInstance(solution);
        iceCM.executeRedoCommand(solution);        
    }

    @Override
    public String getType() {
        return MessageCreateableType.REDO_CAD_COMMAND.toString();
    }
}
