/*
 * Reruns the auto-dimension command for its one stored AutoDimensionable whenever the watched node
 * is deleted, passing the stored solution and false for both command flags.
 */
package net.lanmerex.icelib.main;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icelib.main.commandmodules.CommandModule;

public class IceCadDimensionToggle implements IceNodeDeleteListener {

    private final Solution solution;
    private final AutoDimensionable autoDimensionable;

    public IceCadDimensionToggle(Solution solution, AutoDimensionable autoDimensionable) {
        this.solution = solution;
        this.autoDimensionable = autoDimensionable;
    }

    @Override
    public void nodeDeleted() {
        List autoDimensionables = new ArrayList();
        autoDimensionables.add(autoDimensionable);
        CommandModule.getInstance().executeAutoDimensionCommand(solution, autoDimensionables, false, false);
    }
}
