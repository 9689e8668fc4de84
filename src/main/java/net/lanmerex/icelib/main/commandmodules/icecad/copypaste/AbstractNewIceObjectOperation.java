/*
 * Shared base for operations that put a solution into the app's main solution. Each operation
 * enlists itself in the caller's list when constructed, and subclasses supply the solution through
 * getSolutionToAdd. addToMainSolution(delta) solves and prepares that solution and remembers its
 * iline if there is exactly one. It then adds the solution through the main solution's command
 * module at the given offset, and only afterwards merges that iline into the view.
 */
package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.ILineDrawUtility;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CopyCommand;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

public abstract class AbstractNewIceObjectOperation implements NewIceObjectOperation {

    private final IceCadIceApp iceCadIceApp;
    private final CopyCommand copyCommand;


    /**
     * @param iceCadIceApp
     * @param copyCommand
     * @param operationsToExecute
     */
    public AbstractNewIceObjectOperation(IceCadIceApp iceCadIceApp, CopyCommand copyCommand,
                    List<NewIceObjectOperation> operationsToExecute) {
        super();
        this.iceCadIceApp = iceCadIceApp;
        this.copyCommand = copyCommand;
        // Constructing an operation is enough to have it run, because this is the list the parsers
        // fill and the command later executes in order.
        operationsToExecute.add(this);
    }

    protected void addToMainSolution(Point3f delta) {
        //get the solution
        Solution solutionToAdd = getSolutionToAdd();

        solutionToAdd.solve();
        solutionToAdd.refreshSnappableBounds();
        solutionToAdd.solveAllSnapSetsInternalCoincidences();
        Vector<ILineInterface> iLineInterfaces = solutionToAdd.getILineInterfaces();

        BasicILine.updateElevationEntityMarkers(iLineInterfaces);


        ILine pastedILine = null;

        //the copied solution only has one iline.  Use a local variable for the iline for the specific bump
        if(iLineInterfaces.size() == 1) {
            pastedILine = iLineInterfaces.get(0).getILine();
        }

        addToMainSolution(solutionToAdd, delta);

        //bump AFTER the addAddSolutionCommand
        if(pastedILine != null) {
            ILineDrawUtility.handleILineMerge(pastedILine, getIceCadIceApp().getAppView());
        }
    }

    /**
     * The offset is passed through unchanged. Callers whose solution is already placed pass a zero
     * point.
     */
    protected void addToMainSolution(Solution solutionToAdd, Point3f delta) {
        //copy to the projectSolution
        Solution mainSolution = getMainSolution();
        CommandModule commandModule = CommandModule.getInstance(mainSolution);

        //call the CommandModule.executeAddSolutionCommand

        commandModule.executeAddSolutionCommand(mainSolution, solutionToAdd, delta);
    }

    /**
     * The one-argument addToMainSolution calls this once per call, so each call may build a fresh
     * solution.
     */
    protected abstract Solution getSolutionToAdd();

    /**
     * @return the iceCadIceApp
     */
    protected IceCadIceApp getIceCadIceApp() {
        return iceCadIceApp;
    }

    /**
     * @return the copyCommand
     */
    protected CopyCommand getCopyCommand() {
        return copyCommand;
    }

    protected Solution getMainSolution() {
        return iceCadIceApp.getSolution();
    }
}
