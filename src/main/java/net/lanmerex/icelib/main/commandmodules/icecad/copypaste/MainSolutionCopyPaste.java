package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CopyCommand;
import net.lanmerex.icelib.main.commandmodules.icecad.IceCadCopyCommand;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;

/**
 * Groups copies by paste delta. For each group it copies the originals out of the main solution
 * and adds the result back at that delta. A delta within 0.02 of an existing key joins that key's
 * group, so nearly equal offsets are pasted together in one add.
 */
public class MainSolutionCopyPaste extends AbstractMainSolutionNewIceObjectOperation {

    private final Map<Point3f, List<CopyPasteData>> PASTE_DATA;

    /**
     * @param iceCadIceApp
     * @param copyCommand
     * @param operationsToExecute
     */
    public MainSolutionCopyPaste(IceCadIceApp iceCadIceApp, CopyCommand copyCommand,
                    List<NewIceObjectOperation> operationsToExecute) {
        super(iceCadIceApp, copyCommand, operationsToExecute);
        PASTE_DATA = new HashMap<Point3f, List<CopyPasteData>>();
    }

    public void add(Point3f deltaPoint, CopyListener copyListener) {
        // Tolerance lookup: with a key at (1,0,0), a delta of (1.01,0,0) reuses that list. A delta
        // of (1.05,0,0) starts a new list stored under its own exact point.
        List<CopyPasteData> copyDatas = MathUtilities.findValueByPointKeyWithTolerance(deltaPoint, PASTE_DATA, 0.02F);
        if (copyDatas == null) {
            copyDatas = new ArrayList<CopyPasteData>();
            PASTE_DATA.put(deltaPoint, copyDatas);
        }

        copyDatas.add(new CopyPasteData(copyListener.getOriginalEntityObject()));
    }

    @Override
    protected Solution getSolutionToAdd() {
        Solution solution = runCopyCommand();
        //same cleanup as IceCadCopyCommand.doAction()
        IceCadCopyCommand.cleanAndSolvePasteSolution(solution);

        // The caller gets a clone of the cleaned copy, the same form IceCadCopyCommand keeps in
        // the clipboard.
        Solution clonedSolution = (Solution) solution.clone();
        return clonedSolution;
    }

    @Override
    public void execute() {
        // Each group reruns the pre-command so that only its own originals are selected before its
        // copy is made.
        for (Point3f delta : PASTE_DATA.keySet()) {
            List<CopyPasteData> copyPasteDatas = PASTE_DATA.get(delta);
            runPreCommand(copyPasteDatas);
            addToMainSolution(delta);
        }
    }

}
