/*
 * Pastes the clipboard's stored paste solution into the main solution at one fixed delta. A fresh
 * clone is taken on every call, so the stored solution itself is never added and can be pasted
 * again.
 */
package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CopyCommand;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public class StandardPaste extends AbstractNewIceObjectOperation {
    private final Point3f delta;
    /**
     * @param iceCadIceApp
     * @param copyCommand
     * @param delta
     * @param operationsToExecute
     */
    public StandardPaste(IceCadIceApp iceCadIceApp, CopyCommand copyCommand, Point3f delta,
                    List<NewIceObjectOperation> operationsToExecute) {
        super(iceCadIceApp, copyCommand, operationsToExecute);
        this.delta = delta;
    }

    @Override
    protected Solution getSolutionToAdd() {
        Solution pasteSolution = getIceCadIceApp().getClipboard().getPasteSolution();
        // This clone is the one that gets solved and added.
        Solution pasteSolutionCopy = (Solution) pasteSolution.clone();

        return pasteSolutionCopy;
    }

    @Override
    public void execute() {
        addToMainSolution(delta);
    }
}
