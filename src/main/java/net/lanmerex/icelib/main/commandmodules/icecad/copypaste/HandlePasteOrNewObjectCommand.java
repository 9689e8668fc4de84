/*
 * Turns the app's copied container into operations on the main solution. Each parser in the fixed
 * list inspects the copies and enlists operations. Every operation then runs in the order it was
 * enlisted. The copied container is cleared afterwards whether or not anything throws.
 */
package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.commandmodules.CopyCommand;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public class HandlePasteOrNewObjectCommand extends CopyCommand {

    private final IceCadIceApp iceCadIceApp;
    private static final List<NewObjectParser> PARSERS;
    static {
        PARSERS = new ArrayList<NewObjectParser>();
        // Order matters here. The standard parser runs first and removes the copies it handles
        // from the copied container, so the main solution parser sees only what remains.
        PARSERS.add(new StandardPasteParser());
        PARSERS.add(new MainSolutionParser());
    }

    /**
     * @param iceCadIceApp
     */
    public HandlePasteOrNewObjectCommand(IceCadIceApp iceCadIceApp) {
        super(iceCadIceApp.getSolution());
        this.iceCadIceApp = iceCadIceApp;
    }

    @Override
    protected boolean doAction() {
        try {
            List<NewIceObjectOperation> operationsToExecute = new ArrayList<NewIceObjectOperation>();
            for (NewObjectParser objectParser : PARSERS) {
                objectParser.parse(iceCadIceApp, this, operationsToExecute);
            }
            for (NewIceObjectOperation newIceObjectOperation : operationsToExecute) {
                newIceObjectOperation.execute();
            }
        } finally {
            //clear happens even on an exception
            iceCadIceApp.getCopiedContainer().clear();
        }
        return true;
    }

    @Override
    public void runPreCommand(List<EntityObject> objectsToRunCopyCommandOn){
        for (EntityObject eo : objectsToRunCopyCommandOn ) {
            eo.setSelected(true);
            eo.preCopyCommand();
        }
    }

}
