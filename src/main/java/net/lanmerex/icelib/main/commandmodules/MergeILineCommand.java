/*
 * Merges overlapping ILines taken from the plan's current selection, as a command that updates the
 * undo stack. doAction filters the selection, merges it, and cuts the lines the merge returned
 * from the tree. It then solves the solution, cleans up those same lines and fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.GeometricEntity;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.industry.walls.FixedWall;

public class MergeILineCommand extends Command {
    private AppView appView = null;
    public static String version = "$Revision: 14481 $";

    public MergeILineCommand(AppView appView) {
        super(appView.getCommandIteractor(), true);
        this.appView = appView;
    }

    public boolean doAction() {
        // The merge returns the lines to remove; the list passed in starts empty.
        ArrayList iLinesToDelete = GeneralSnapSet.mergeOverlappingILines(getIlinesToMerge(appView.getPlanInteractor().getSelectedLines()), true, new ArrayList());
        GeneralSnapSet.cutDeletedILineFromTree(iLinesToDelete);
        appView.getSolution().solve();

        // Cutting happens before the solve and cleanup after it, so the solve runs on a tree that
        // no longer holds the merged-away lines.
        GeneralSnapSet.cleanupILines(iLinesToDelete);
        solution.fireModelEvents();

        return true;
    }

    /**
     * A merge needs at least two eligible lines after filtering, so a selection of one plan line,
     * or of only walls, is not a valid action.
     */
    public static boolean isActionValid(Collection<SimplePlanLine> selectedLines) {
        return (getIlinesToMerge(selectedLines).size() > 1);
    }

    private static Vector<ILineInterface> getIlinesToMerge(Collection<SimplePlanLine> selectedLines) {
        Vector<ILineInterface> iLineCollection = new Vector<ILineInterface>();
        for (SimplePlanLine planLine : selectedLines) {
            // Only ILineInterface lines qualify; fixed walls, arch wall sets and geometric
            // entities are skipped even when they implement that interface.
            if ((planLine instanceof ILineInterface) && !(planLine instanceof FixedWall) && !(planLine instanceof ArchWallSet) && !(planLine instanceof GeometricEntity)) {
                iLineCollection.add((ILineInterface) planLine);
            }
        }

        return iLineCollection;
    }
}
