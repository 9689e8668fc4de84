/*
 * Handles copies that have no paste delta. Each IceCAD entity copy gets a fresh, origin-centred
 * copy of its original from the main solution. The original entity's listener then supplies a
 * command that ties the copied object to that entity copy. Copies are grouped into rounds by how
 * often their listener has been seen. Each round selects, copies, runs its listeners' commands,
 * and adds the solution with no offset.
 */
package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CopyCommand;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.IceCadListener;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;

/**
 * <p>
 * When an EntityObject is copy/pasted, for each new copy, a new entity must be created and placed into its parent.
 */
public class MainSolutionCopyPasteModify extends AbstractMainSolutionNewIceObjectOperation {

    /**
     * Per listener, the round index given to its most recent copy.
     */
    private final Map<CopyListener, Integer> COPY_COUNT__DATA;
    /**
     * Maps a round index to that round's data. Each listener contributes at most one entry per
     * round.
     */
    private final Map<Integer, List<CopyPasteModifyData>> PASTE_DATA;

    /**
     * @param iceCadIceApp
     * @param copyCommand
     * @param operationsToExecute
     */
    public MainSolutionCopyPasteModify(IceCadIceApp iceCadIceApp, CopyCommand copyCommand,
                    List<NewIceObjectOperation> operationsToExecute) {
        super(iceCadIceApp, copyCommand, operationsToExecute);
        COPY_COUNT__DATA = new HashMap<CopyListener, Integer>();
        PASTE_DATA = new HashMap<Integer, List<CopyPasteModifyData>>();
    }

    public void add(IceCadEntity iceCadEntity, CopyListener copyListener) {
        int copyCount = 0;
        if (COPY_COUNT__DATA.containsKey(copyListener)) {
            // A listener's first call lands in round 0 and its third call in round 2.
            copyCount = COPY_COUNT__DATA.get(copyListener) + 1;
        }
        COPY_COUNT__DATA.put(copyListener, copyCount);

        List<CopyPasteModifyData> copyDatas = PASTE_DATA.get(copyCount);
        if (copyDatas == null) {
            copyDatas = new ArrayList<CopyPasteModifyData>();
            PASTE_DATA.put(copyCount, copyDatas);
        }
        copyDatas.add(new CopyPasteModifyData(copyListener.getOriginalIceCadEntity(), iceCadEntity, copyListener.getOriginalEntityObject()));
    }

    @Override
    protected Solution getSolutionToAdd() {
        Solution solution = runCopyCommand();

        //center the copied solution on the origin
        Point3f delta = IEExpertUtilities.getGeometricSolutionCenter(solution);
        // Moves the solution by origin minus centre; for example, a centre at (4,2,0) is shifted
        // by (-4,-2,0).
        IEExpertUtilities.moveSolution(solution, MathUtilities.getPoint3fSubtract(new Point3f(), delta));

        return solution;
    }

    @Override
    public void execute() {
        // HashMap value order does not follow round numbers, so the rounds may run in any order.
        for (List<CopyPasteModifyData> iceCadDatas : PASTE_DATA.values()) {
            runPreCommand(iceCadDatas);
            Solution solutionToAdd = getSolutionToAdd();
            runCommandsForCopied(iceCadDatas, solutionToAdd);
            // The commands act on the copy before it is added. The zero point keeps its
            // origin-centred position.
            addToMainSolution(solutionToAdd, new Point3f());
        }
    }

    /**
     * For each copy, runs the copy command for the cloned square/line/etc. through one command wrapper
     * container.
     * @param iceCadDatas
     * @param solutionToAdd
     */
    private void runCommandsForCopied(Collection<CopyPasteModifyData> iceCadDatas, Solution solutionToAdd) {
        // A fresh container per round, executed once after all of that round's commands are
        // registered.
        CommandWrapperContainer commandWrapperContainer = new CommandWrapperContainer(getIceCadIceApp());
        for (CopyPasteModifyData iceCadData : iceCadDatas) {
            IceCadListener iceCadListener = iceCadData.getOriginalIceCadEntity().getCadListener();
            if (iceCadListener != null) {
                // Entries are skipped when their original entity has no listener or their copy
                // cannot be found.
                EntityObject entityObjectToAdd = findCopy(iceCadData.getOriginalEntityObject(), solutionToAdd);
                if (entityObjectToAdd != null) {
                    commandWrapperContainer.registerCommand(iceCadListener.getCopyCommand(entityObjectToAdd, iceCadData.getIceCadEntityCopy()), entityObjectToAdd);
                }
            }
        }
        commandWrapperContainer.execute();
    }

    /**
     * Returns the first node, searched breadth first, whose clonedFrom hash equals the original's
     * hashCode, or null if none does. Every node is cast to EntityObject.
     */
    private EntityObject findCopy(EntityObject original, Solution solutionToAdd) {
        EntityObject copied = null;
        Enumeration enumeration = solutionToAdd.breadthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            EntityObject e = (EntityObject) enumeration.nextElement();
            if (e.getClonedFromEntityHashCode() == original.hashCode()) {
                copied = e;
                break;
            }
        }
        return copied;
    }
}
