/*
 * Base for operations whose sources live in the main solution, so they copy from it with the
 * shared copy command instead of reading the clipboard. runPreCommand has to come before
 * runCopyCommand. It clears the main solution's selection, then lets the copy command select and
 * prepare each original.
 */
package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CopyCommand;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public abstract class AbstractMainSolutionNewIceObjectOperation extends AbstractNewIceObjectOperation {

    /**
     * @param iceCadIceApp
     * @param copyCommand
     * @param operationsToExecute
     */
    public AbstractMainSolutionNewIceObjectOperation(IceCadIceApp iceCadIceApp, CopyCommand copyCommand,
                    List<NewIceObjectOperation> operationsToExecute) {
        super(iceCadIceApp, copyCommand, operationsToExecute);
    }

    protected Solution runCopyCommand() {
        return getCopyCommand().doCopy(getMainSolution(), true);
    }

    /**
     * Accepts any CopyData, so plain paste data and modify data share the same selection step.
     */
    protected void runPreCommand(Collection<? extends CopyData> copyData) {
        getMainSolution().unSelectAll();

        List<EntityObject> entityObjectsToRunPreCommand = new ArrayList<EntityObject>();
        for (CopyData copy : copyData) {
            entityObjectsToRunPreCommand.add(copy.getOriginalEntityObject());
        }
        getCopyCommand().runPreCommand(entityObjectsToRunPreCommand);
   }
}
