/*
 * Copies the clipboard's entities into a separate paste solution and points the clipboard at it.
 * doAction selects and pre-copies each clipboard original, copies from the main solution, cleans
 * and solves that copy, and stores a clone of it in the clipboard. Each clipboard entry is then
 * relinked to its object in the clone. The link follows clonedFrom hash codes twice: from the
 * original into the paste solution, and from there into the clone.
 */
package net.lanmerex.icelib.main.commandmodules.icecad;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CopyCommand;
import net.lanmerex.icelib.main.commandmodules.PasteCommand;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;

public class IceCadCopyCommand extends CopyCommand {
    private final IceCadIceApp iceCadIceApp;

    /**
     * @param iceCadIceApp
     */
    public IceCadCopyCommand(IceCadIceApp iceCadIceApp) {
        super(iceCadIceApp.getSolution());
        this.iceCadIceApp = iceCadIceApp;
    }



    @Override
    protected boolean doAction() {
        // Clearing first leaves the selection holding only the clipboard originals that
        // runPreCommand selects below.
        solution.unSelectAll();

        List<EntityObject> entityObjectsToRunPreCommand = new ArrayList<EntityObject>();
        for (CopyListener copy : iceCadIceApp.getClipboard().getData()) {
            entityObjectsToRunPreCommand.add(copy.getOriginalEntityObject());
        }

        runPreCommand(entityObjectsToRunPreCommand);

        Solution pasteSolution = doCopy(solution, true);

        cleanAndSolvePasteSolution(pasteSolution);

        // The clipboard keeps this clone rather than pasteSolution, so each entry must be relinked
        // to an object inside the clone.
        Solution cloneOfPasteSolution = (Solution) pasteSolution.clone();
        //solve again for references within the clonedPasteSolution
        cloneOfPasteSolution.solve();

        iceCadIceApp.getClipboard().setPasteSolution(cloneOfPasteSolution);


        //for all copies, set the entityobjects in the clipboard so that the clipboard will only reference the pastesolution
        for (CopyListener copy : iceCadIceApp.getClipboard().getData()) {
            EntityObject matchingClipboardEntityObject = findCopyInClonedSolution(copy.getOriginalEntityObject(), pasteSolution, cloneOfPasteSolution);

            // An entry whose copy cannot be traced through both solutions keeps whatever clipboard
            // object it had before.
            if(matchingClipboardEntityObject != null) {
                copy.setClipboardEntityObject(matchingClipboardEntityObject);
            }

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

    /**
     * Two-step lookup that returns null if either step fails. For example, an original with hash H
     * matches the paste-solution object cloned from H. That object's own hash H2 then matches the
     * clone's object cloned from H2.
     */
    private EntityObject findCopyInClonedSolution(EntityObject original, Solution pasteSolution, Solution cloneOfPasteSolution) {
        EntityObject matchingClipboardEntityObject = null;

        //find the copy of the original in the paste solution, then the copy of that one in the clone
        EntityObject foundCopyInSourcePasteSolution = findCopy(original, pasteSolution);
        EntityObject foundCopyInClonedPasteSolution = null;

        if(foundCopyInSourcePasteSolution != null) {
            foundCopyInClonedPasteSolution = findCopy(foundCopyInSourcePasteSolution, cloneOfPasteSolution);
        }

        if(foundCopyInClonedPasteSolution != null) {
            matchingClipboardEntityObject = foundCopyInClonedPasteSolution;
        }

        return matchingClipboardEntityObject;
    }

    /**
     * Scans breadth first and returns the first EntityObject whose recorded clonedFrom hash equals
     * the target's hashCode, or null. Nodes that are not EntityObjects are skipped.
     */
    private EntityObject findCopy(EntityObject entityObjectToMatch, Solution solutionToSearch) {
        EntityObject copied = null;
        Enumeration enumeration = solutionToSearch.breadthFirstEnumeration();

        while (enumeration.hasMoreElements()) {
            Object e = enumeration.nextElement();
            if (e instanceof EntityObject) {
                EntityObject entityObjectCandidate = (EntityObject)e;
                if (entityObjectCandidate.getClonedFromEntityHashCode() == entityObjectToMatch.hashCode()) {
                    copied = entityObjectCandidate;
                    break;
                }
            }
        }

        return copied;
    }

    /**
     * Clean and solve a solution that has just been copied so that it can be safely reused.
     * @param solution
     */
    public static void cleanAndSolvePasteSolution(Solution solution) {
        // It is static so other operations can give their own copied solutions the same cleanup;
        // MainSolutionCopyPaste does this.
        PasteCommand.cleanUpPasteSolution(solution);

        solution.solve();
        solution.solveAllSnapSetsInternalCoincidences();
    }
}
