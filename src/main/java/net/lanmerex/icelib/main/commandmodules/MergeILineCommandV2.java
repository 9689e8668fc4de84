/*
 * Merges overlapping ILines between two caller-supplied collections, as a command that updates the
 * undo stack. It cuts, solves, cleans up and fires model events only when the merge returned lines
 * to delete. Otherwise it reports false.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.ArrayList;
import java.util.Vector;

import net.lanmerex.appviews.AppView;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;

public class MergeILineCommandV2 extends Command {
    private AppView appView = null;

    private Vector<ILineInterface> iLineCollectionA = null;
    private Vector<ILineInterface> iLineCollectionB = null;

    public MergeILineCommandV2(AppView appView, Vector<ILineInterface> iLineCollectionA, Vector<ILineInterface> iLineCollectionB) {
        super(appView.getCommandIteractor(), true);
        this.appView = appView;
        this.iLineCollectionA = iLineCollectionA;
        this.iLineCollectionB = iLineCollectionB;
    }

    public boolean doAction() {
        // Merge ilines
        ArrayList iLinesToDelete = GeneralSnapSet.mergeOverlappingILines(iLineCollectionA, iLineCollectionB, true, new ArrayList());
        // An empty result means no merge happened, so the tree, solution and listeners are left
        // untouched and the command reports failure to its caller.
        if(iLinesToDelete.size() > 0){
            // If any ilines are to be deleted then a merge occurred
            GeneralSnapSet.cutDeletedILineFromTree(iLinesToDelete);
            appView.getSolution().solve();
            GeneralSnapSet.cleanupILines(iLinesToDelete);
            solution.fireModelEvents();
            return true;
        }
        return false;
    }
}
