/*
 * Splits every selected entity that can be split vertically, always with a count of 1. Then, for
 * each selected BasicTile, it marks elevations modified, re-solves the parent line and gathers its
 * parent segment's intersections when the tile asks for that. Those intersections are marked
 * modified and solved, and last the whole solution is solved and fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IEExpertUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class SplitTileVerticalCommand extends Command {

    public SplitTileVerticalCommand(Solution solution) {
        super(solution, true);
    }

    protected boolean doAction() {
        splitTileVertical(solution);
        return true;
    }

    public static void splitTileVertical(Solution solution){
        Collection<Selectable> selectedEntities = solution.getSelectedEntities();
        Vector<GeneralIntersectionInterface> iisToSolve = new Vector<GeneralIntersectionInterface>();

        for (Iterator<Selectable> iter = selectedEntities.iterator(); iter.hasNext();) {
            Selectable entity = iter.next();
            // Only entities the utility reports as vertically splittable are split; the tile step
            // below runs for every selected BasicTile.
            if (IEExpertUtilities.verticallySplitable(entity)) {
                ((Splitable) entity).verticalSplit(1);
            }
            if(entity instanceof BasicTile){
                BasicTile splitTile = (BasicTile) entity;
                splitTile.setElevationsModified();
                BasicILine parentLine = splitTile.getParentILine();
                if(parentLine!=null){
                    parentLine.solve();
                }
                if (splitTile.needSolveIntersectionWhenSplit()){
                    Segment segment = splitTile.getParentSegment();
                    if (segment!=null){
                        // Assumes the parent segment is a BasicSegment; tiles sharing a segment
                        // add its intersections more than once, so those are solved more than
                        // once.
                        iisToSolve.addAll(((BasicSegment)segment).getIntersectionsForSegment());
                    }

                    
                }
            }
        }
        // Intersections are marked modified with their children and solved only after all tiles
        // are processed.
        for (Iterator<GeneralIntersectionInterface> itGII = iisToSolve.iterator(); itGII.hasNext();) {
            GeneralIntersectionInterface gii = itGII.next();
            gii.setModified(true);
            gii.setChildrenModified(true);
            gii.solve();
        }
        // The full solve and model events come last, so listeners see the state after all splits
        // and intersection solves.
        solution.solve();
        solution.fireModelEvents();
    }

}
