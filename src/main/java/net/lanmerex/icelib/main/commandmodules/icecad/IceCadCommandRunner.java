/*
 * Runs pending IceCAD work against the app's solution. If the copied container holds anything, a
 * paste-or-new-object command runs first and is waited for. Then the command wrapper container
 * executes its registered commands. The finally block empties that container even when either step
 * throws.
 */
package net.lanmerex.icelib.main.commandmodules.icecad;

import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.icecad.copypaste.HandlePasteOrNewObjectCommand;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public class IceCadCommandRunner extends Command {

    private final IceCadIceApp iceCadIceApp;

    /**
     * @param iceCadIceApp
     */
    public IceCadCommandRunner(IceCadIceApp iceCadIceApp) {
        super(iceCadIceApp.getSolution(), true);
        this.iceCadIceApp = iceCadIceApp;
    }

    @Override
    protected boolean doAction() {

        try {
            if (iceCadIceApp.getCopiedContainer().getCopied().size() > 0) {
                new HandlePasteOrNewObjectCommand(iceCadIceApp).scheduleExecuteAndWait(null);
            }
            iceCadIceApp.getCommandWrapperContainer().execute();
        } finally {
            iceCadIceApp.getCommandWrapperContainer().clear();
        }

        return true;

    }
}
