/*
 * Splits every selected entity that can be split horizontally, passing the configured split count.
 * Then, for each selected BasicTile, it marks elevations modified, re-solves the parent line and
 * gathers its parent segment's intersections when the tile asks for that. Those intersections are
 * marked modified and solved, and last the whole solution is solved and fires model events.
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

public class SplitTileHorizontalCommand extends Command {
    
    /**
     * Defaults to 1; setSplits must be called before execution to change it.
     */
    private int times = 1;



    public SplitTileHorizontalCommand(Solution solution) {
        super(solution, true);
    }

    protected boolean doAction() {
        splitTileHorizontal(solution,times);
        return true;
    }

    public void setSplits(int times){
        this.times = times;
    }

    public static void splitTileHorizontal(Solution solution,int times){
        Collection<Selectable> selectedEntities = solution.getSelectedEntities();
        Vector<GeneralIntersectionInterface> iisToSolve = new Vector<GeneralIntersectionInterface>();

        for (Iterator<Selectable> iter = selectedEntities.iterator(); iter.hasNext();) {
            Selectable entity = iter.next();
            // Only entities the utility reports as horizontally splittable are split, but the tile
            // step below runs for every selected BasicTile.
            if (IEExpertUtilities.horizontallySplitable(entity)) {
                ((Splitable) entity).horizontalSplit(times,true);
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
        // Intersections are solved only after every tile is handled, before the full solution
        // solve.
        for (Iterator<GeneralIntersectionInterface> itGII = iisToSolve.iterator(); itGII.hasNext();) {
            GeneralIntersectionInterface gii = itGII.next();
            gii.setModified(true);
            gii.setChildrenModified(true);
            gii.solve();
        }
        solution.solve();
        solution.fireModelEvents();
    }
}
