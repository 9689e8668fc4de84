package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

import java.util.List;

import net.lanmerex.icelib.main.commandmodules.CopyCommand;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

/**
 * <p>
 * Parses the copied objects.  If the copied objects result in new objects being added to the Primary Solution, then
 * add the NewIceObjectOperation to the list that will be added to the PS
 */
public interface NewObjectParser {
    /**
     * Called once per paste, in parser order. It may add nothing.
     */
    public void parse(IceCadIceApp iceCadIceApp, CopyCommand copyCommand, List<NewIceObjectOperation> operationsToExecute);
}
